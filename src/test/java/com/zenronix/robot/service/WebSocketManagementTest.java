/*
 * Tests WebSocketManagement directly against RobotServerStub, without Spring. The anonymous
 * listener records commands and voice streams in queues and counts down latches on close and on
 * error. Each test waits on these for at most five seconds. JUnit makes a new instance per test
 * method, so every test gets fresh queues, latches and a fresh management object.
 */
package com.zenronix.robot.service;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenronix.nicc.robot.scoketcommon.bo.CommandBO;

import io.netty.channel.ChannelHandlerContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import robotserver.RobotServerStub;

class WebSocketManagementTest {
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
    private final BlockingQueue<InputStream> voices = new LinkedBlockingQueue<>();
    private final CountDownLatch closed = new CountDownLatch(1);
    private final CountDownLatch failed = new CountDownLatch(1);
    private final WebSocketManagement management = new WebSocketManagement("8778", "localhost", new WebSocketListener() {
        @Override
        public void outputVoiceSteam(InputStream inputStream) {
            voices.add(inputStream);
        }

        @Override
        public void command(CommandBO commandBO) {
            commands.add(commandBO.getCommandContent());
        }

        @Override
        public void close() {
            closed.countDown();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            failed.countDown();
        }
    });

    @BeforeAll
    static void startRobotServer() throws InterruptedException {
        RobotServerStub.main(new String[]{"8778"});
    }

    private static CommandBO command(String content) {
        CommandBO commandBO = new CommandBO();
        commandBO.setCommandContent(content);
        return commandBO;
    }

    @Test
    void sentCommandsComeBackToTheListener() throws InterruptedException {
        // Key, secret and robot id are all non-empty; the last test shows that an empty robot id
        // is refused.
        management.createWebSocketConnection("key", "secret", "robot-1");
        management.sendCommand(command("hello"));
        management.sendCommand(command("bye"));
        assertEquals("hello", commands.poll(5, SECONDS));
        assertEquals("bye", commands.poll(5, SECONDS));
    }

    @Test
    void voiceOverOneFrameComesBackWholeAndInOrder() throws Exception {
        // 6400 * 2 + 100 = 12900 random bytes, a size the test name takes to need more than one
        // frame.
        byte[] sent = new byte[6400 * 2 + 100];
        new Random().nextBytes(sent);
        management.createWebSocketConnection("key", "secret", "robot-1");
        management.sendVoice(new ByteArrayInputStream(sent));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // RobotServerStub echoes each binary frame separately, so streams are joined until all
        // 12900 bytes are back; a timeout gives null and a NullPointerException.
        while (received.size() < sent.length) {
            voices.poll(5, SECONDS).transferTo(received);
        }
        // The exact comparison checks both that no bytes are lost and that the pieces came in
        // order.
        assertArrayEquals(sent, received.toByteArray());
    }

    @Test
    void closingTheConnectionReachesTheListener() throws InterruptedException {
        management.createWebSocketConnection("key", "secret", "robot-1");
        management.closeWebSocketConnection();
        assertTrue(closed.await(5, SECONDS));
    }

    @Test
    void handshakeWithoutRobotIdIsRefused() throws InterruptedException {
        // With an empty robot id the handshake is refused, and the connection call must throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> management.createWebSocketConnection("key", "secret", ""));
        assertTrue(failed.await(5, SECONDS));
        // Both latches must fire: the failure reaches exceptionCaught, and the channel closing
        // reaches close.
        assertTrue(closed.await(5, SECONDS));
    }
}
