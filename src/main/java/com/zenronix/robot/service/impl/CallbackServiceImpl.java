/*
 * Handles callbacks by logging them only: the byte count of each voice stream and the content of
 * each command.
 */
package com.zenronix.robot.service.impl;

import com.zenronix.robot.client.CallbackService;
import com.zenronix.robot.client.dto.CommandDTO;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CallbackServiceImpl implements CallbackService {
    private static final Logger logger = LoggerFactory.getLogger(CallbackServiceImpl.class);

    @Override
    public void outputVoiceSteam(InputStream inputStream) {
        try {
            // readAllBytes reads the stream to its end, so the data cannot be read again
            // afterwards; only its length is logged.
            logger.info("voice received: " + inputStream.readAllBytes().length + " bytes");
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

    @Override
    public void command(CommandDTO commandDTO) {
        logger.info("command received: " + commandDTO.getCommandContent());
    }
}
