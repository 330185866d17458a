package com.melsatec.roadexame.obd.exceptions;

/**
 * This exception is thrown when we encounter a '?' response.
 */
public class MisunderstoodCommandException extends ResponseException {

    /**
     * Instantiates a new MisunderstoodCommandException.
     */
    public MisunderstoodCommandException() {
        // The message is the literal adapter response this exception stands for.
        super("?");
    }

}
