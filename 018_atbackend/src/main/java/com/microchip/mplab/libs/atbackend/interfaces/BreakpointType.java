package com.microchip.mplab.libs.atbackend.interfaces;

/**
 * Kind of breakpoint to set: let the back end choose, or force a hardware or software breakpoint.
 * getValue() is the number sent to the back end as the breakpoint's "BreakpointType" property.
 */
public enum BreakpointType {
    /**
     * These numbers are what the back end receives, so keep them fixed; getValue(), not the
     * constant order, supplies them.
     */
    Auto(0),
    Hardware(1),
    Software(2);
    private final int value;
    private BreakpointType(int value) {
        this.value = value;
    }
    public int getValue() {
        return this.value;
    }
}
