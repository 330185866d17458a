/*
 * Asks for engine load with "01 04" and scales the first data byte from 0–255 to a 0–100
 * percentage that the formatted result shows to one decimal.
 */
package com.melsatec.roadexame.obd.commands.engine;

import com.melsatec.roadexame.obd.commands.ObdCommand;
import com.melsatec.roadexame.obd.enums.AvailableCommandNames;

/** Calculated engine load, PID 04: % = A * 100 / 255. */
public class LoadCommand extends ObdCommand {
    private float percentage;

    public LoadCommand() {
        super("01 04");
    }

    @Override
    protected void performCalculations() {
        // 100f makes the division float; byte 0x80 = 128 gives 128 * 100 / 255 ≈ 50.196.
        percentage = data(0) * 100f / 255;
    }

    public float getPercentage() {
        return percentage;
    }

    @Override
    public String getFormattedResult() {
        // Rounds to one decimal, so 50.196 shows as "50.2%"; the decimal separator follows the
        // default locale.
        return String.format("%.1f%%", percentage);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.ENGINE_LOAD.getValue();
    }
}
