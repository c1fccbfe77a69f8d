package com.microchip.mplab.libs.RI4ToolsController.interfaces;

/**
 * Result of one command sent to the tool: the status word the tool reported (0 means success) and
 * the status data that came with it (null when the tool sent none).
 */
public class CommandResult {

    private final int status;
    private final byte[] data;

    public CommandResult(int status, byte[] data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The array itself is returned, not a copy.
     */
    public byte[] getData() {
        return data;
    }
}
