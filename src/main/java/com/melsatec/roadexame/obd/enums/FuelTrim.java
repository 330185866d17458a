package com.melsatec.roadexame.obd.enums;

/** Fuel trim PIDs, named as their commands are. */
public enum FuelTrim {
    LONG_TERM_BANK_1("Long Term Fuel Trim Bank 1");

    private final String bank;

    FuelTrim(String bank) {
        this.bank = bank;
    }

    public String getBank() {
        return bank;
    }
}
