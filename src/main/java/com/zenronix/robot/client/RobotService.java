/*
 * Interface for opening and closing a robot dialogue session and sending commands into it while it
 * is open.
 */
package com.zenronix.robot.client;

import com.zenronix.robot.client.dto.CommandDTO;

public interface RobotService {

    /**
     * 打开机器人会话
     */
    void openRobotDialogue();

    /**
     * 关闭机器人会话
     */
    void closeRobotDialogue();

    /**
     * 发送机器人会话指令
     */
    void sendSessionCommand(CommandDTO commandDTO);
}
