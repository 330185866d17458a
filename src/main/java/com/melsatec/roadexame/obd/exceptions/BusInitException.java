package com.melsatec.roadexame.obd.exceptions;

/**
 * This exception is thrown when we encounter a 'BUS INIT' response.
 */
public class BusInitException extends ResponseException {

    /**
     * Instantiates a new BUS INIT exception.
     */
    public BusInitException() {
        // The message is the literal adapter response this exception stands for.
        super("BUS INIT... ERROR");
    }

}
