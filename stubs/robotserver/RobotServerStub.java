package robotserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenronix.nicc.robot.scoketcommon.bo.CommandBO;
import com.zenronix.robot.constant.RobotCommandConstant;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the voice robot server, which cannot be had here; not the real server.
 * POST /Robot/authorizeToken on port 8777 issues a token for a non-empty appKey and secretKey.
 * WebSocket /ws on the port given as argument accepts an issued NLS_TOKEN with a non-empty ROBOT_ID;
 * it answers a command with the same command and its content's UTF-8 bytes as voice, echoes voice,
 * and closes the connection on CHANNEL_CLOSE.
 */
public class RobotServerStub extends SimpleChannelInboundHandler<Object> {
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static boolean started;

    /**
     * Starts once per JVM, so that several test classes can share it.
     */
    public static synchronized void main(String[] args) throws InterruptedException {
        if (started) {
            return;
        }
        ServerBootstrap boot = new ServerBootstrap()
                .group(new NioEventLoopGroup())
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel socketChannel) {
                        socketChannel.pipeline().addLast(new HttpServerCodec(),
                                new HttpObjectAggregator(10 * 1024 * 1024), new RobotServerStub());
                    }
                });
        boot.bind(8777).sync();
        boot.bind(Integer.parseInt(args[0])).sync();
        started = true;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof FullHttpRequest request) {
            handleHttp(ctx, request);
        } else if (msg instanceof TextWebSocketFrame frame) {
            CommandBO commandBO = JSON.parseObject(frame.text(), CommandBO.class);
            if (RobotCommandConstant.CHANNEL_CLOSE.equals(commandBO.getCommandContent())) {
                ctx.close();
                return;
            }
            ctx.write(new TextWebSocketFrame(frame.text()));
            ctx.writeAndFlush(new BinaryWebSocketFrame(
                    Unpooled.copiedBuffer(commandBO.getCommandContent(), StandardCharsets.UTF_8)));
        } else if (msg instanceof BinaryWebSocketFrame frame) {
            ctx.writeAndFlush(new BinaryWebSocketFrame(frame.content().retain()));
        }
    }

    private void handleHttp(ChannelHandlerContext ctx, FullHttpRequest request) {
        if (request.method() == HttpMethod.POST && "/Robot/authorizeToken".equals(request.uri())) {
            JSONObject accessToken = JSON.parseObject(request.content().toString(StandardCharsets.UTF_8));
            if (isEmpty(accessToken.getString("appKey")) || isEmpty(accessToken.getString("secretKey"))) {
                respond(ctx, HttpResponseStatus.UNAUTHORIZED, "");
                return;
            }
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            accessToken.put("token", token);
            respond(ctx, HttpResponseStatus.OK, accessToken.toJSONString());
        } else if ("/ws".equals(request.uri()) && TOKENS.contains(request.headers().get("NLS_TOKEN"))
                && !isEmpty(request.headers().get("ROBOT_ID"))) {
            new WebSocketServerHandshakerFactory("ws://" + request.headers().get(HttpHeaderNames.HOST) + "/ws",
                    null, true).newHandshaker(request).handshake(ctx.channel(), request);
        } else {
            respond(ctx, HttpResponseStatus.UNAUTHORIZED, "");
        }
    }

    private static void respond(ChannelHandlerContext ctx, HttpResponseStatus status, String body) {
        DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.copiedBuffer(body, StandardCharsets.UTF_8));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json");
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
