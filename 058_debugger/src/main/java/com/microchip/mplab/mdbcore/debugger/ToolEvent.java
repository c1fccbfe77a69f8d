/*
 * Event object for one debug-tool occurrence, optionally carrying the DebugException behind it or
 * the ControlPoint where execution halted. It also holds at most one requested post-event action,
 * and it accepts such a request only while the event type is HALT or MEM_SYNC_DONE.
 */
package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;

public class ToolEvent extends ToolEventActionExtensions {
    public enum EVENTS {
        RUN,
        ANIMATE_STEP,
        HALT,
        RESET,
        DISCONNECT,
        KILL,
        PROGRAM_START,
        PROGRAM_DONE,
        UPLOAD_START,
        UPLOAD_DONE,
        CONNECTED,
        DISCONNECTED,
        MEM_SYNC_START,
        MEM_SYNC_DONE
    }

    public ToolEvent(EVENTS eventType) {
        this.event = eventType;
    }

    public ToolEvent(EVENTS eventType, DebugException ex) {
        this.event = eventType;
        this.error = ex;
    }

    public ToolEvent(EVENTS eventType, ControlPoint cp) {
        this.event = eventType;
        this.cp = cp;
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

    public ControlPoint GetHaltCause() {
        return cp;
    }

    public void SetHaltCause(ControlPoint cp) {
        this.cp = cp;
    }

    /**
     * Returns true and stores the action only when it is RESUME_EXECUTION, SCRIPT_NOTIFICATION or
     * DISPATCH_MANAGED_DEBUG_HALT_OPERATIONS and the event is HALT or MEM_SYNC_DONE. For example,
     * SCRIPT_NOTIFICATION on a RUN event returns false and leaves any earlier request in place. A
     * later accepted call replaces the stored one.
     */
    @Override
    public boolean registerPostEventAction(ToolEventActionExtensions.ePostEventActionRequest action) {
        var result = false;

        switch (action) {
            // Delayed actions
            case RESUME_EXECUTION:
            case SCRIPT_NOTIFICATION:
            case DISPATCH_MANAGED_DEBUG_HALT_OPERATIONS: {
                if (event == EVENTS.HALT || event == EVENTS.MEM_SYNC_DONE) {
                    requestedAction = action;
                    result = true;
                }
            }
            break;


        }

        return result;
    }

    @Override
    public void clearEventAction() {
        this.requestedAction = ePostEventActionRequest.DO_NOTHING;
    }

    @Override
    public ePostEventActionRequest getRequestedAction() {
        return requestedAction;
    }

    private ControlPoint cp = null;
    private DebugException error = null;
    private EVENTS event;
}
