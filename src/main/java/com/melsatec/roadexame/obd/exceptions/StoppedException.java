package com.melsatec.roadexame.obd.exceptions;

/**
 * This exception is thrown when we encounter a 'STOPPED' response.
 */
public class StoppedException extends ResponseException {

    /**
     * Instantiates a new StoppedException.
     */
    public StoppedException() {
        // The message is the literal adapter response this exception stands for.
        super("STOPPED");
    }

}
