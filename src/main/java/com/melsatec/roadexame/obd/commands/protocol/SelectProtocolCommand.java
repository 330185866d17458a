package com.melsatec.roadexame.obd.commands.protocol;

import com.melsatec.roadexame.obd.commands.ObdCommand;
import com.melsatec.roadexame.obd.enums.ObdProtocols;

/** ELM327 "AT SP n": selects the OBD protocol (0 = automatic search). */
public class SelectProtocolCommand extends ObdCommand {
    public SelectProtocolCommand(ObdProtocols protocol) {
        super("AT SP " + protocol.getValue());
    }

    @Override
    public String getName() {
        return "Select Protocol";
    }
}
