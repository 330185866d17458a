package com.melsatec.roadexame.obd.exceptions;

/**
 * This exception is thrown when we encounter a '7F 0x 12' response.
 */
public class UnsupportedCommandException extends ResponseException {

    /**
     * Instantiates a new UnsupportedCommandException.
     */
    public UnsupportedCommandException() {
        // Unlike its siblings, this message holds a character class and is passed with the flag
        // true.
        super("7F 0[0-9] 12", true);
    }

}
