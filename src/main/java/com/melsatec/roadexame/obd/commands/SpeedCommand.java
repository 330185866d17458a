/*
 * Asks for vehicle speed with "01 0D" and keeps the first data byte as km/h; errors from the reply
 * propagate out of run before metricSpeed changes.
 */
package com.melsatec.roadexame.obd.commands;

import com.melsatec.roadexame.obd.enums.AvailableCommandNames;

/** Vehicle speed, PID 0D: km/h = A. */
public class SpeedCommand extends ObdCommand {
    private int metricSpeed;

    public SpeedCommand() {
        super("01 0D");
    }

    @Override
    protected void performCalculations() {
        // The byte is the speed itself: reply "41 0D 32" gives 0x32 = 50 km/h.
        metricSpeed = data(0);
    }

    public int getMetricSpeed() {
        return metricSpeed;
    }

    @Override
    public String getFormattedResult() {
        // Reads 0 until the first run succeeds.
        return metricSpeed + "km/h";
    }

    @Override
    public String getName() {
        return AvailableCommandNames.SPEED.getValue();
    }
}
