/*
 * Bridges RobotService calls to a WebSocketManagement connection built from the robot.*
 * configuration properties. Opening a dialogue creates the connection with a listener that
 * converts incoming CommandBO objects into CommandDTO and passes them, along with voice streams,
 * to the injected CallbackService. Sending a command does the reverse conversion.
 */
package com.zenronix.robot.service.impl;

import com.zenronix.nicc.robot.scoketcommon.bo.CommandBO;
import com.zenronix.robot.client.CallbackService;
import com.zenronix.robot.client.RobotService;
import com.zenronix.robot.client.dto.CommandDTO;
import com.zenronix.robot.service.WebSocketListener;
import com.zenronix.robot.service.WebSocketManagement;

import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RobotServiceImpl implements RobotService {

    @Value("${robot.service-ip}")
    private String serviceIp;

    @Value("${robot.port}")
    private String port;

    @Value("${robot.app-key}")
    private String appKey;

    @Value("${robot.secret-key}")
    private String secretKey;

    @Value("${robot.robot-id}")
    private String robotId;

    @Autowired
    private CallbackService callbackService;

    /**
     * Null until openRobotDialogue runs, so closeRobotDialogue and sendSessionCommand must only be
     * called after it; each open replaces the previous instance.
     */
    private WebSocketManagement webSocketManagement;

    @Override
    public void openRobotDialogue() {
        // The port comes before the service IP in this constructor's arguments.
        webSocketManagement = new WebSocketManagement(port, serviceIp, new WebSocketListener() {
            @Override
            public void outputVoiceSteam(InputStream inputStream) {
                callbackService.outputVoiceSteam(inputStream);
            }

            @Override
            public void command(CommandBO commandBO) {
                CommandDTO commandDTO = new CommandDTO();
                commandDTO.setCommandContent(commandBO.getCommandContent());
                callbackService.command(commandDTO);
            }
        });
        // The app key, secret key and robot id are passed here rather than to the constructor.
        webSocketManagement.createWebSocketConnection(appKey, secretKey, robotId);
    }

    @Override
    public void closeRobotDialogue() {
        webSocketManagement.closeWebSocketConnection();
    }

    /**
     * Only the command content is copied into the CommandBO before it is sent.
     */
    @Override
    public void sendSessionCommand(CommandDTO commandDTO) {
        CommandBO commandBO = new CommandBO();
        commandBO.setCommandContent(commandDTO.getCommandContent());
        webSocketManagement.sendCommand(commandBO);
    }
}
