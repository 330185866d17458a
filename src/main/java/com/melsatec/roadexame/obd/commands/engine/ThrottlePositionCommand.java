/*
 * Asks for throttle position with "01 11" and scales the first data byte to a 0–100 percentage.
 */
package com.melsatec.roadexame.obd.commands.engine;

import com.melsatec.roadexame.obd.commands.ObdCommand;

/** Throttle position, PID 11: % = A * 100 / 255. */
public class ThrottlePositionCommand extends ObdCommand {
    private float percentage;

    public ThrottlePositionCommand() {
        super("01 11");
    }

    @Override
    protected void performCalculations() {
        // Byte 0x33 = 51 gives 51 * 100 / 255 = 20.0, shown as "20.0%".
        percentage = data(0) * 100f / 255;
    }

    @Override
    public String getFormattedResult() {
        return String.format("%.1f%%", percentage);
    }

    @Override
    public String getName() {
        // A literal name, not one of the AvailableCommandNames values.
        return "Throttle Position";
    }
}
