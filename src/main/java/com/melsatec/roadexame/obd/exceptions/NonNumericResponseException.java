package com.melsatec.roadexame.obd.exceptions;

/**
 * This exception is thrown when a parser receives a response it cannot parse
 * into an integer.
 */
public class NonNumericResponseException extends RuntimeException {

    /**
     * Instantiates a new non-numeric response exception.
     *
     * @param message
     *            the message
     */
    public NonNumericResponseException(String message) {
        // Unchecked, so parsers can throw it without declaring it; the message gets a fixed
        // prefix.
        super("Error reading response: " + message);
    }
}
