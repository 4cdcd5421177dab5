/*
 * Netty inbound handler for one client WebSocket channel. Before the handshake completes, the
 * first message is taken as the server's HTTP upgrade response and finishes the handshake, which
 * completes the promise from handshakeFuture(). After that, text frames go to the listener as
 * JSON-parsed CommandBO, binary frames go as voice streams, and a close frame closes the channel.
 * Both setters must run before any message arrives.
 */
package com.zenronix.robot.service;

import com.alibaba.fastjson.JSON;
import com.zenronix.nicc.robot.scoketcommon.bo.CommandBO;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;

import java.io.ByteArrayInputStream;

/**
 * 完成握手，并把机器人发来的指令与语音交给 WebSocketListener
 */
public class WebSocketClientHandler extends SimpleChannelInboundHandler<Object> {
    private WebSocketClientHandshaker handShaker;
    private WebSocketListener webSocketListener;
    private ChannelPromise handshakeFuture;

    public void setHandShaker(WebSocketClientHandshaker handShaker) {
        this.handShaker = handShaker;
    }

    public void setWebSocketListener(WebSocketListener webSocketListener) {
        this.webSocketListener = webSocketListener;
    }

    public ChannelFuture handshakeFuture() {
        return handshakeFuture;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        handshakeFuture = ctx.newPromise();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
        // Any message other than a FullHttpResponse fails the cast here, and Netty passes that
        // exception to exceptionCaught, the same path a refused handshake takes.
        if (!handShaker.isHandshakeComplete()) {
            // 握手被拒时抛出异常，由 exceptionCaught 处理
            handShaker.finishHandshake(ctx.channel(), (FullHttpResponse) msg);
            handshakeFuture.setSuccess();
        } else if (msg instanceof TextWebSocketFrame frame) {
            webSocketListener.command(JSON.parseObject(frame.text(), CommandBO.class));
        } else if (msg instanceof BinaryWebSocketFrame frame) {
            // The bytes are copied because SimpleChannelInboundHandler releases the frame once
            // this method returns.
            webSocketListener.outputVoiceSteam(new ByteArrayInputStream(ByteBufUtil.getBytes(frame.content())));
        } else if (msg instanceof CloseWebSocketFrame) {
            ctx.channel().close();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        webSocketListener.close();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Only a pending promise is failed, since setFailure on a completed promise throws; errors
        // after the handshake only reach the listener.
        if (!handshakeFuture.isDone()) {
            handshakeFuture.setFailure(cause);
        }
        webSocketListener.exceptionCaught(ctx, cause);
        // Closing fires channelInactive, so the listener gets close after exceptionCaught.
        ctx.close();
    }
}
