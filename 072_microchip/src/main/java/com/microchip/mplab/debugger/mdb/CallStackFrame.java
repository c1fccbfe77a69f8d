package com.microchip.mplab.debugger.mdb;

/**
 * One frame of the debugger's call stack, as the call stack view and the actions see it: its
 * number (0 = innermost), its source position and address. The debugger's frame class gives the
 * values; making a frame current makes the views show its context.
 */
public abstract class CallStackFrame {

    /**
     * @return the frame's number, 0 for the innermost (current) one
     */
    public abstract int getFrameNumber();

    /**
     * @return the full path of the frame's source file, or null when it has none
     */
    public abstract String getFullname();

    /**
     * @return the frame's source line, or a negative number when it has none
     */
    public abstract int getLineNumber();

    /**
     * @return the frame's address as text
     */
    public abstract String getAddr();

    /**
     * @return the frame's address as text when the frame is valid
     */
    public abstract String getValidatedAddr();

    /**
     * @return whether the frame could be resolved (address and scope known)
     */
    public abstract boolean isValid();

    /**
     * Makes this frame the debugger's current one.
     */
    public abstract void makeCurrent();
}
