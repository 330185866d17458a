/*
 * Sends "AT E0", which tells the adapter to stop echoing commands; the reply goes through the base
 * class's error checks and nothing is computed from it.
 */
package com.melsatec.roadexame.obd.commands.protocol;

import com.melsatec.roadexame.obd.commands.ObdCommand;

/** ELM327 "AT E0". */
public class EchoOffCommand extends ObdCommand {
    public EchoOffCommand() {
        super("AT E0");
    }

    @Override
    public String getName() {
        return "Echo Off";
    }
}
