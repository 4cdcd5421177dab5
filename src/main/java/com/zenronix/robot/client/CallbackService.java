/*
 * Interface for callbacks that receive a voice stream and commands pushed back.
 */
package com.zenronix.robot.client;

import com.zenronix.robot.client.dto.CommandDTO;

import java.io.InputStream;

public interface CallbackService {

    void outputVoiceSteam(InputStream inputStream);

    void command(CommandDTO commandDTO);

}
