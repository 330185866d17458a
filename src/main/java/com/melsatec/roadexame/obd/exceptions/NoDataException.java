package com.melsatec.roadexame.obd.exceptions;

/**
 * This exception is thrown when we encounter a 'NO DATA' response.
 */
public class NoDataException extends ResponseException {

    /**
     * Instantiates a new NoDataException.
     */
    public NoDataException() {
        // The message is the literal adapter response this exception stands for.
        super("NO DATA");
    }

}
