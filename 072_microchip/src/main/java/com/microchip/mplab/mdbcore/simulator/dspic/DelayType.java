package com.microchip.mplab.mdbcore.simulator.dspic;

/**
 * Kinds of pending delay the core can be waiting on.
 */
public enum DelayType {

    // interrupt delay
    INTERRUPT_DELAY,
    // regular instruction delay
    INSTRUCTION_DELAY,
    // regular instruction followed by interrupt delay
    INSTRUCTION_WITH_INTERRUPT_DELAY,
    // trace interrupt delay
    TRACE_DELAY

}
