package com.melsatec.roadexame.obd.exceptions;

/**
 * This exception is thrown when we encounter an 'Unable To Connect' response
 * for a command.
 */
public class UnableToConnectException extends ResponseException {

    /**
     * Instantiates a new Unable To Connect exception.
     */
    public UnableToConnectException() {
        // The message is the literal adapter response this exception stands for.
        super("UNABLE TO CONNECT");
    }

}
