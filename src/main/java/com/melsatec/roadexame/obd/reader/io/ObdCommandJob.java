package com.melsatec.roadexame.obd.reader.io;

import com.melsatec.roadexame.obd.commands.ObdCommand;

/** A queued OBD command with its queue id and state. */
public class ObdCommandJob {
    private Long id;
    private final ObdCommand command;
    private ObdCommandJobState state = ObdCommandJobState.NEW;

    public ObdCommandJob(ObdCommand command) {
        this.command = command;
    }

    /** delay: ms to wait between sending the request and reading its reply. */
    public ObdCommandJob(ObdCommand command, int delay) {
        this(command);
        command.setResponseDelay(delay);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ObdCommand getCommand() {
        return command;
    }

    public ObdCommandJobState getState() {
        return state;
    }

    public void setState(ObdCommandJobState state) {
        this.state = state;
    }

    public enum ObdCommandJobState {
        NEW, RUNNING, FINISHED, EXECUTION_ERROR, QUEUE_ERROR
    }
}
