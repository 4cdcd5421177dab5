package com.zenronix.robot.service.impl;

import com.zenronix.robot.client.CallbackService;
import com.zenronix.robot.client.dto.CommandDTO;

import java.io.InputStream;

import org.springframework.stereotype.Service;

@Service
public class CallbackServiceImpl implements CallbackService {


    @Override
    public void outputVoiceSteam(InputStream entryList) {

    }

    @Override
    public void command(CommandDTO commandDTO) {

    }
}
