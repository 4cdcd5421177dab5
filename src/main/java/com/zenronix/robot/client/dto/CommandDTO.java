/*
 * Command as RobotService takes it, holding the same single string field as CommandBO.
 */
package com.zenronix.robot.client.dto;

/**
 * 机器人会话指令
 */
public class CommandDTO {

    private String commandContent;

    public String getCommandContent() {
        return commandContent;
    }

    public void setCommandContent(String commandContent) {
        this.commandContent = commandContent;
    }
}
