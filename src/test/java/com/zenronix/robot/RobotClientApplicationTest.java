/*
 * Spring Boot test on a random web port that talks to RobotServerStub, which is started once with
 * WebSocket port 8778 before any test. One test checks the root greeting. The other opens a
 * dialogue through RobotService, sends two commands and checks that the command and voice
 * callbacks see both. CallbackService is a spy, so its real methods run while verify can still
 * check what was called.
 */
package com.zenronix.robot;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.zenronix.robot.client.CallbackService;
import com.zenronix.robot.client.RobotService;
import com.zenronix.robot.client.dto.CommandDTO;

import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;

import robotserver.RobotServerStub;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RobotClientApplicationTest {

    @Autowired
    private TestRestTemplate restTemplate;

    @Autowired
    private RobotService robotService;

    @MockitoSpyBean
    private CallbackService callbackService;

    @BeforeAll
    static void startRobotServer() throws InterruptedException {
        // A second call in the same JVM, such as from WebSocketManagementTest, returns without
        // binding again.
        RobotServerStub.main(new String[]{"8778"});
    }

    @Test
    void rootAnswersTheGreeting() {
        assertEquals("Hello Word！", restTemplate.getForObject("/", String.class));
    }

    @Test
    void robotDialogueDeliversCommandsAndVoiceToTheCallback() throws Exception {
        BlockingQueue<InputStream> voices = new LinkedBlockingQueue<>();
        // Replaces the real outputVoiceSteam with collecting the streams, so they can be read back
        // in arrival order.
        doAnswer(invocation -> voices.add(invocation.getArgument(0))).when(callbackService).outputVoiceSteam(any());
        robotService.openRobotDialogue();
        robotService.sendSessionCommand(command("hello"));
        robotService.sendSessionCommand(command("bye"));
        // timeout(5000) waits up to five seconds, since commands come back asynchronously over the
        // WebSocket.
        verify(callbackService, timeout(5000)).command(argThat(c -> "hello".equals(c.getCommandContent())));
        verify(callbackService, timeout(5000)).command(argThat(c -> "bye".equals(c.getCommandContent())));
        // RobotServerStub answers each command with its content as voice bytes; a null from poll
        // after five seconds fails the test.
        assertEquals("hello", new String(voices.poll(5, SECONDS).readAllBytes()));
        assertEquals("bye", new String(voices.poll(5, SECONDS).readAllBytes()));
        robotService.closeRobotDialogue();
    }

    private static CommandDTO command(String content) {
        CommandDTO commandDTO = new CommandDTO();
        commandDTO.setCommandContent(content);
        return commandDTO;
    }
}
