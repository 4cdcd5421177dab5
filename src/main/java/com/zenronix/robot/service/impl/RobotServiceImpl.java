package com.zenronix.robot.service.impl;

import com.zenronix.robot.client.RobotService;
import com.zenronix.robot.client.dto.CommandDTO;

import org.springframework.stereotype.Service;

@Service
public class RobotServiceImpl implements RobotService {


    @Override
    public void openRobotDialogue() {

    }

    @Override
    public void closeRobotDialogue() {

    }

    @Override
    public void sendSessionCommand(CommandDTO commandDTO) {

    }
}
