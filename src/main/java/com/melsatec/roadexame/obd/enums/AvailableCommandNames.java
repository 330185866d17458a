package com.melsatec.roadexame.obd.enums;

/** Names of the OBD commands, as ObdCommand.getName() gives them. */
public enum AvailableCommandNames {
    ENGINE_LOAD("Engine Load"),
    ENGINE_RPM("Engine RPM"),
    EQUIV_RATIO("Command Equivalence Ratio"),
    MAF("Mass Air Flow"),
    SPEED("Vehicle Speed");

    private final String value;

    AvailableCommandNames(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
