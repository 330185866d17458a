package com.melsatec.roadexame.obd.exceptions;

/**
 * An error reply of the ELM327 adapter. The message is the reply text (or, with regex true, a
 * pattern of it) that this error stands for.
 */
public class ResponseException extends RuntimeException {
    private final boolean regex;

    public ResponseException(String message) {
        this(message, false);
    }

    public ResponseException(String message, boolean regex) {
        super(message);
        this.regex = regex;
    }

    /** Whether the reply, compared without spaces, dots, colons and case, is this error. */
    public boolean isError(String response) {
        String reply = response.replaceAll("[\\s.:]", "").toUpperCase();
        String text = getMessage().replaceAll("[\\s.:]", "");
        return regex ? reply.matches(".*" + text + ".*") : reply.contains(text);
    }
}
