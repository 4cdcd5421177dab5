/*
 * Single command string that WebSocketClientHandler and RobotServerStub parse from a text frame's
 * JSON.
 */
package com.zenronix.nicc.robot.scoketcommon.bo;

/**
 * 机器人指令，以 JSON 文本帧收发
 */
public class CommandBO {

    private String commandContent;

    public String getCommandContent() {
        return commandContent;
    }

    public void setCommandContent(String commandContent) {
        this.commandContent = commandContent;
    }
}
