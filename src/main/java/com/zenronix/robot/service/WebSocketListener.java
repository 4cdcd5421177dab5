/*
 * Callback base for a WebSocket connection: each hook (voice stream, command, close, exception)
 * does nothing by default, so subclasses override only the events they need.
 */
package com.zenronix.robot.service;

import com.zenronix.nicc.robot.scoketcommon.bo.CommandBO;

import io.netty.channel.ChannelHandlerContext;

import java.io.InputStream;

public abstract class WebSocketListener {
    public void outputVoiceSteam(InputStream inputStream) {
    }

    public void command(CommandBO commandBO) {
    }

    public void close() {
    }

    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    }
}
