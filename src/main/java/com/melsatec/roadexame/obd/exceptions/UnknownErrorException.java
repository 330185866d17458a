package com.melsatec.roadexame.obd.exceptions;

/**
 * This exception is thrown when we encounter an 'ERROR' response.
 */
public class UnknownErrorException extends ResponseException {

    /**
     * Instantiates a new UnknownErrorException.
     */
    public UnknownErrorException() {
        // The message is the literal adapter response this exception stands for.
        super("ERROR");
    }

}
