/*
 * Asks for engine speed with "01 0C" and combines the first two data bytes into revolutions per
 * minute.
 */
package com.melsatec.roadexame.obd.commands.engine;

import com.melsatec.roadexame.obd.commands.ObdCommand;
import com.melsatec.roadexame.obd.enums.AvailableCommandNames;

/** Engine speed, PID 0C: rpm = (256A + B) / 4. */
public class RPMCommand extends ObdCommand {
    private int rpm;

    public RPMCommand() {
        super("01 0C");
    }

    @Override
    protected void performCalculations() {
        // A is the high byte and B the low one, in quarter rpm: "41 0C 1A F8" gives (256 * 26 +
        // 248) / 4 = 1726, and integer division drops any remainder.
        rpm = (256 * data(0) + data(1)) / 4;
    }

    public int getRPM() {
        return rpm;
    }

    @Override
    public String getFormattedResult() {
        return rpm + "RPM";
    }

    @Override
    public String getName() {
        return AvailableCommandNames.ENGINE_RPM.getValue();
    }
}
