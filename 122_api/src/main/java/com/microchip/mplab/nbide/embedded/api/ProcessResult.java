package com.microchip.mplab.nbide.embedded.api;

import java.util.List;

/**
 * What a finished process printed (standard output and standard error, one entry a line) and its
 * exit status.
 */
public class ProcessResult {

    /**
     * Lists stay null and status 0 until their setters run.
     */
    private List<String> output;
    private List<String> error;
    private int status;

    public List<String> getOutput() {
        return output;
    }

    public void setOutput(List<String> output) {
        this.output = output;
    }

    public List<String> getError() {
        return error;
    }

    public void setError(List<String> error) {
        this.error = error;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
