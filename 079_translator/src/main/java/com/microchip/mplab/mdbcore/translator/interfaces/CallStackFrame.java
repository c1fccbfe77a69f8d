package com.microchip.mplab.mdbcore.translator.interfaces;

/**
 * A call stack frame as seen from its caller: the function, where it returns to, and whether
 * unwinding it hit a hardware stack limit.
 */
public class CallStackFrame {

    /**
     * Function of the frame.
     */
    public String func = "";

    public long pcAddr = 0;

    public long cfAddr = 0;

    /**
     * Address the frame returns to; negative when it could not be resolved.
     */
    public long retAddr = -1;

    public boolean hwStackOverFlow = false;

    public boolean hwStackUnderFlow = false;

    /**
     * Problems met while unwinding this frame, empty when there were none.
     */
    public String frameInfo = "";

    /**
     * A frame built this way has an empty func and a retAddr of -1, which means no resolved return
     * address.
     */
    public CallStackFrame() {
    }

    public CallStackFrame(String func, long pcAddr, long cfAddr, long retAddr) {
        // A null func is stored as "", so this constructor never leaves func null.
        this.func = func == null ? "" : func;
        this.pcAddr = pcAddr;
        this.cfAddr = cfAddr;
        this.retAddr = retAddr;
    }
}
