package com.zenronix.robot.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenronix.nicc.robot.scoketcommon.bo.CommandBO;
import com.zenronix.nicc.robot.scoketcommon.vo.AccessTokenVO;
import com.zenronix.robot.constant.RobotCommandConstant;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.io.InputStream;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketManagement {
    /**
     * Shared by all send methods; it is reused by a later connect call while it is still active.
     */
    private Channel channel = null;
    /**
     * Used only for the WebSocket URI; the token request always goes to port 8777.
     */
    private String port;
    private String serviceIp;
    private WebSocketListener webSocketListener;
    private static final Logger logger = LoggerFactory.getLogger(WebSocketManagement.class);

    public WebSocketManagement(String port, String serviceIp, WebSocketListener webSocketListener) {
        this.port = port;
        this.serviceIp = serviceIp;
        this.webSocketListener = webSocketListener;
    }

    /**
     * 创建连接
     *
     * @param appKey
     * @param secretKey
     * @param robotId
     */
    public void createWebSocketConnection(String appKey, String secretKey, String robotId) {
        Bootstrap boot = new Bootstrap();
        // A new group is made on every call; it is shut down when the channel closes or when setup
        // throws.
        EventLoopGroup group = new NioEventLoopGroup();
        AccessTokenVO accessTokenVO = new AccessTokenVO();
        accessTokenVO.setAppKey(appKey);
        accessTokenVO.setSecretKey(secretKey);
        // Runs before the try block, so a failed token request propagates straight from
        // sendHttpPost; the parsed response replaces the request object and supplies the token.
        String rsp = sendHttpPost(JSON.toJSONString(accessTokenVO), "http://" + serviceIp + ":8777/Robot/authorizeToken");
        accessTokenVO = JSONObject.parseObject(rsp, AccessTokenVO.class);
        try {
            boot.option(ChannelOption.SO_KEEPALIVE, true)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.SO_BACKLOG, 10485760)
                    .group(group)
                    .handler(new LoggingHandler(LogLevel.INFO))
                    .channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel socketChannel) {
                            ChannelPipeline p = socketChannel.pipeline();
                            // The aggregator merges HTTP parts of up to 10 * 1024 * 1024 =
                            // 10485760 bytes into one message, so the handler gets the handshake
                            // response whole.
                            p.addLast(new HttpClientCodec(),
                                    new HttpObjectAggregator(10 * 1024 * 1024));
                            // This name is the key used after connecting to fetch the handler from
                            // the pipeline.
                            p.addLast("hookedHandler", new WebSocketClientHandler());
                        }
                    });
            URI websocketURI = new URI("ws://" + serviceIp + ":" + port + "/ws");
            HttpHeaders httpHeaders = new DefaultHttpHeaders();
            httpHeaders.set("NLS_TOKEN", accessTokenVO.getToken());
            httpHeaders.set("ROBOT_ID", robotId);
            WebSocketClientHandshaker webSocketClientHandshaker =
                    WebSocketClientHandshakerFactory.newHandshaker(
                            websocketURI, WebSocketVersion.V13, null, true, httpHeaders);
            // Connects only when there is no live channel; otherwise the existing channel is
            // handshaken again.
            if (channel == null || !channel.isActive()) {
                channel = boot.connect(websocketURI.getHost(), websocketURI.getPort()).sync().channel();
                // Ties the event loop's lifetime to the channel, so its threads are released once
                // the connection closes.
                channel.closeFuture().addListener(future -> group.shutdownGracefully());
            }
            WebSocketClientHandler handler =
                    (WebSocketClientHandler) channel.pipeline().
                            get("hookedHandler");
            // The listener and handshaker are set before the upgrade request is sent.
            handler.setWebSocketListener(webSocketListener);
            handler.setHandShaker(webSocketClientHandshaker);
            // Waits until the upgrade request is written; the next line then blocks on the
            // handler's handshake future, so the method returns only after the handshake
            // completes.
            webSocketClientHandshaker.handshake(channel).sync();
            handler.handshakeFuture().sync();
        } catch (Exception e) {
            // Any failure, including interruption or a bad URI, releases the group and is rethrown
            // unchecked.
            group.shutdownGracefully();
            throw new IllegalStateException(e);
        }
    }

    /**
     * 关闭通道
     */
    public void closeWebSocketConnection() {
        // Closing is asked of the server by sending CHANNEL_CLOSE as a command; the channel is not
        // closed locally here.
        CommandBO commandBO = new CommandBO();
        commandBO.setCommandContent(RobotCommandConstant.CHANNEL_CLOSE);
        sendCommand(commandBO);
    }

    /**
     * 发送指令
     *
     * @param commandBO
     */
    public void sendCommand(CommandBO commandBO) {
        // The result is only logged asynchronously, so the method can return before the frame is
        // written.
        TextWebSocketFrame textWebSocketFrame = new TextWebSocketFrame(JSON.toJSONString(commandBO));
        channel.writeAndFlush(textWebSocketFrame).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFuture) {
                if (channelFuture.isSuccess()) {
                    logger.info("command send success");
                } else {
                    logger.error("command send failed  " + channelFuture.cause().getMessage());
                }
            }
        });
    }

    /**
     * 发送语音流
     *
     * @param inputStream
     */
    public void sendVoice(InputStream inputStream) {
        // The stream is sent as binary frames of at most 6400 bytes each; for example, 16000 bytes
        // read in full chunks give frames of 6400, 6400 and 3200.
        byte[] buffer = new byte[6400];
        try {
            int len;
            // The loop ends when read returns -1 or 0; the stream is not closed here.
            while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) {
                // The bytes are copied into a fresh buffer because the array is overwritten by the
                // next read.
                ByteBuf bf = Unpooled.buffer().writeBytes(buffer, 0, len);
                BinaryWebSocketFrame binaryWebSocketFrame = new BinaryWebSocketFrame(bf);
                channel.writeAndFlush(binaryWebSocketFrame).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture channelFuture) {
                        if (channelFuture.isSuccess()) {
                            logger.info("asr send success");
                        } else {
                            logger.error("asr send failed  " + channelFuture.cause().toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A read error is only logged; frames already written stay sent.
            logger.error(e.getMessage());
        }

    }

    /**
     * Blocking POST of params as the request body, returning the whole response decoded as UTF-8;
     * getBytes uses the platform default charset, and Content-length is that byte count.
     */
    public String sendHttpPost(String params, String requestUrl) {
        logger.info("请求地址：" + requestUrl);
        byte[] paramsData = params.getBytes();
        InputStream instr = null;
        java.io.ByteArrayOutputStream swapStream = new java.io.ByteArrayOutputStream();
        try {
            java.net.URL url = new java.net.URL(requestUrl);
            java.net.URLConnection urlCon = url.openConnection();
            urlCon.setDoOutput(true);
            urlCon.setDoInput(true);
            urlCon.setUseCaches(false);
            urlCon.setRequestProperty("content-Type", "application/json");
            urlCon.setRequestProperty("charset", "utf-8");
            urlCon.setRequestProperty("Content-length", String.valueOf(paramsData.length));
            // The body is written and closed before getInputStream, which is where the response is
            // fetched.
            java.io.DataOutputStream printout = new java.io.DataOutputStream(urlCon.getOutputStream());
            printout.write(paramsData);
            printout.flush();
            printout.close();
            // 获取输入流
            instr = urlCon.getInputStream();
            byte[] buff = new byte[1024];
            int rc = 0;
            // Each read takes at most 100 bytes into the 1024-byte buffer and appends them until
            // the end of the stream.
            while ((rc = instr.read(buff, 0, 100)) > 0) {
                swapStream.write(buff, 0, rc);
            }
            byte[] bis = swapStream.toByteArray();
            // 字节数组转换为字符串
            String ResponseString = new String(bis, "UTF-8");
            if (null == ResponseString || "".equals(ResponseString.trim()))
                logger.error("返回数据为null！");
            {
                logger.info("返回数据长度:" + ResponseString.length());
            }
            return ResponseString;
        } catch (Exception e) {
            // URL, connection and I/O errors are rethrown unchecked.
            throw new IllegalStateException(e);
        } finally {
            try {
                if (instr != null) instr.close();
                swapStream.close();
            } catch (Exception ex) {
                // If closing the streams throws, this return replaces the method's result with
                // "0".
                return "0";
            }
        }
    }

}
