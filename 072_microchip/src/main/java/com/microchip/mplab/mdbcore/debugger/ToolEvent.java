/*
 * Holds an event kind from EVENTS together with an optional DebugException, and setters can change
 * both after construction.
 */
package com.microchip.mplab.mdbcore.debugger;

public class ToolEvent {

    public static enum EVENTS {

        RUN, ANIMATE_STEP, HALT, RESET, DISCONNECT,
        KILL, PROGRAM_START, PROGRAM_DONE,
        UPLOAD_START, UPLOAD_DONE,
        CONNECTED,DISCONNECTED}

    public ToolEvent(EVENTS newEvent) {
        event = newEvent;
    }

    public ToolEvent(EVENTS newEvent, DebugException newError) {
        event = newEvent;
        error = newError;
    }

    public EVENTS GetEvent() {
        return event;
    }

    public void SetEvent(EVENTS newEvent) {
        event = newEvent;
    }

    public DebugException GetLastError() {
        return error;
    }

    public void SetLastError(DebugException newError) {
        error = newError;
    }

    /**
     * Stays null when the one-argument constructor is used, so GetLastError returns null unless an
     * error was passed in or set.
     */
    private DebugException error = null;

    private EVENTS event;
}
