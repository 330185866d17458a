package com.melsatec.roadexame.obd.commands.protocol;

import com.melsatec.roadexame.obd.commands.ObdCommand;

/** ELM327 "AT ST hh": reply timeout in steps of 4 ms. */
public class TimeoutCommand extends ObdCommand {
    public TimeoutCommand(int timeout) {
        super("AT ST " + Integer.toHexString(0xFF & timeout));
    }

    @Override
    public String getName() {
        return "Timeout";
    }
}
