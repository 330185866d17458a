package com.melsatec.roadexame.obd.exceptions;

/**
 * This exception is thrown when we receive a response that we were not
 * expecting.
 */
public class UnexpectResponseException extends RuntimeException {

    /**
     * Instantiates a new unexpected response exception.
     *
     * @param message
     *            the message
     */
    public UnexpectResponseException(String message) {
        // Same prefix as NonNumericResponseException, so the message alone does not tell them
        // apart.
        super("Error reading response: " + message);
    }
}
