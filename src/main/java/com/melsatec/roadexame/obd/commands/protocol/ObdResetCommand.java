/*
 * Sends "AT Z", which resets the adapter; like the other setup commands it keeps only the raw
 * reply after the base class's error checks.
 */
package com.melsatec.roadexame.obd.commands.protocol;

import com.melsatec.roadexame.obd.commands.ObdCommand;

/** ELM327 "AT Z". */
public class ObdResetCommand extends ObdCommand {
    public ObdResetCommand() {
        super("AT Z");
    }

    @Override
    public String getName() {
        return "Reset OBD";
    }
}
