package com.melsatec.roadexame.obd.enums;

/** ELM327 protocol numbers for "AT SP". */
public enum ObdProtocols {
    AUTO('0');

    private final char value;

    ObdProtocols(char value) {
        this.value = value;
    }

    public char getValue() {
        return value;
    }
}
