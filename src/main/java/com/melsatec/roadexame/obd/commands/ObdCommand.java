/*
 * Runs one ELM327 request over a pair of streams. run writes the command, waits if a delay was
 * set, reads bytes up to the '>' prompt and cleans the text into rawData. It throws the first
 * matching adapter error from the ResponseException list, and otherwise calls performCalculations,
 * where subclasses use data(i) to pull hex bytes out of a mode 01 reply. rawData and the run time
 * stay on the instance, so getFormattedResult and toLog show the latest run.
 */
package com.melsatec.roadexame.obd.commands;

import com.melsatec.roadexame.obd.exceptions.BusInitException;
import com.melsatec.roadexame.obd.exceptions.MisunderstoodCommandException;
import com.melsatec.roadexame.obd.exceptions.NoDataException;
import com.melsatec.roadexame.obd.exceptions.NonNumericResponseException;
import com.melsatec.roadexame.obd.exceptions.ResponseException;
import com.melsatec.roadexame.obd.exceptions.StoppedException;
import com.melsatec.roadexame.obd.exceptions.UnableToConnectException;
import com.melsatec.roadexame.obd.exceptions.UnexpectResponseException;
import com.melsatec.roadexame.obd.exceptions.UnknownErrorException;
import com.melsatec.roadexame.obd.exceptions.UnsupportedCommandException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One ELM327 request: sends the command text, reads the reply up to the '>' prompt, raises the
 * adapter's error replies and lets subclasses compute their value.
 */
public abstract class ObdCommand {
    protected final String cmd;
    protected String rawData = "";
    private long responseDelay;
    private long runTime;

    public ObdCommand(String command) {
        this.cmd = command;
    }

    public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {
        long start = System.currentTimeMillis();
        // The adapter treats a carriage return as the end of a command; the text becomes bytes in
        // the platform's default charset.
        out.write((cmd + "\r").getBytes());
        out.flush();
        if (responseDelay > 0) {
            Thread.sleep(responseDelay);
        }
        StringBuilder res = new StringBuilder();
        int b;
        // Reads one byte at a time, because the adapter marks the end of a reply only with its '>'
        // prompt; the prompt itself is left out.
        while ((b = in.read()) != '>') {
            // A closed stream returns -1 before any prompt, which would otherwise loop forever
            // appending the same char.
            if (b == -1) {
                throw new IOException("OBD stream closed");
            }
            res.append((char) b);
        }
        // Drops the automatic protocol search notice and turns line breaks into spaces; for
        // example "SEARCHING...\r41 0D 32\r\r" becomes "41 0D 32".
        rawData = res.toString().replace("SEARCHING...", "").replace('\r', ' ').replace('\n', ' ').trim();
        // Measured from before the write, so the run time includes any response delay.
        runTime = System.currentTimeMillis() - start;
        // Checks run in this order and the first match is thrown, so performCalculations runs only
        // on a reply that matches none of them.
        ResponseException[] errors = {new UnableToConnectException(), new BusInitException(),
                new MisunderstoodCommandException(), new NoDataException(), new StoppedException(),
                new UnknownErrorException(), new UnsupportedCommandException()};
        for (ResponseException e : errors) {
            if (e.isError(rawData)) {
                throw e;
            }
        }
        performCalculations();
    }

    /** Sets the wait between sending the request and reading its reply. */
    public void setResponseDelay(long ms) {
        responseDelay = ms;
    }

    /**
     * Does nothing by default, so setup commands keep only the raw reply.
     */
    protected void performCalculations() {
    }

    /**
     * Data byte i of a mode 01 reply ("41 pid A B ..."): A is 0, B is 1.
     */
    protected int data(int i) {
        // Removes all whitespace so the bytes can be located by character offset.
        String hex = rawData.replaceAll("\\s", "").toUpperCase();
        if (!hex.matches("[0-9A-F]+")) {
            throw new NonNumericResponseException(rawData);
        }
        // Builds the expected reply head from the command: for "01 0D" it is "4" + "10D" = "410D".
        String head = "4" + cmd.replace(" ", "").substring(1);
        // Each data byte is two hex chars after the head; for "410D32" and i = 0, p is 4 and the
        // byte is "32", which is 50.
        int p = head.length() + 2 * i;
        // Rejects replies for another command and replies too short to hold byte i.
        if (!hex.startsWith(head) || hex.length() < p + 2) {
            throw new UnexpectResponseException(rawData);
        }
        return Integer.parseInt(hex.substring(p, p + 2), 16);
    }

    public String getFormattedResult() {
        return rawData;
    }

    public abstract String getName();

    /**
     * Gives name, command, cleaned reply and run time, e.g. "Vehicle Speed [01 0D] -> 41 0D 32
     * (120ms)".
     */
    public String toLog() {
        return getName() + " [" + cmd + "] -> " + rawData + " (" + runTime + "ms)";
    }
}
