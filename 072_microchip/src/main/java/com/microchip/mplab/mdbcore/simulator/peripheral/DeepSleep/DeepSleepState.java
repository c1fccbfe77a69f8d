package com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep;

/**
 * States of the Deep Sleep module.
 */
public enum DeepSleepState {

    /**
     * Entry state; update keeps running while here.
     */
    COUNTER_CHECK,         //progress until the instruction cycle window is met or exceeded
    /**
     * Not ticked in this state.
     */
    IDLE,                              //return and remove from active list... not in low power mode
    /**
     * Stays ticked and is re-checked every update.
     */
    READY_FOR_POWER_SAVE       //the instruction cycle window has been met
}
