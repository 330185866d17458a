/*
 * Sends "AT L0", which tells the adapter to stop adding line feeds to replies; the reply gets only
 * the base class's error checks and no calculation.
 */
package com.melsatec.roadexame.obd.commands.protocol;

import com.melsatec.roadexame.obd.commands.ObdCommand;

/** ELM327 "AT L0". */
public class LineFeedOffCommand extends ObdCommand {
    public LineFeedOffCommand() {
        super("AT L0");
    }

    @Override
    public String getName() {
        return "Line Feed Off";
    }
}
