package com.microchip.mplab.mdbcore.simulator.breakpoint;

/**
 * Processor events a control point can break on (besides program and data addresses).
 */
public enum BreakpointEvent {
    /**
     * The declaration order fixes each event's ordinal, so inserting a constant shifts the
     * ordinals of those after it.
     */
    STACK_CONDITION,
    RESET_INSTRUCTION,
    SLEEP_INSTRUCTION,
    PROCESSOR_WAKE_UP,
    WDT_EXPIRED,
    MCLR_RESET,
    TRIGGER_IN_SIGNAL,
    EXECUTION_OUT_OF
}
