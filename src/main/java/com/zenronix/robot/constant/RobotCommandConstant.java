package com.zenronix.robot.constant;

/**
 * @title: RobotCommandConstant
 * @description: 机器人指令常量
 */
public class RobotCommandConstant {
    /**
     * 机器人通道关闭
     */
    public static final String CHANNEL_CLOSE = "CHANNEL_CLOSE";

}
