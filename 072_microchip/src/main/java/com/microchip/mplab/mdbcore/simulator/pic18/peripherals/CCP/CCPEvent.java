package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

/**
 * The special event a CCP module in compare mode sends to its observers: which module it targets
 * (a timer number, or 10 for the A/D converter) and the trigger value.
 */
public class CCPEvent {

    /** Number of the targeted module: the selected timer, or 10 for the A/D converter. */
    public final int cTarget;

    /** Trigger value sent with the event. */
    public final int cValue;

    /**
     * Both fields are final, so one event can be passed to every observer unchanged.
     */
    public CCPEvent(int target, int value) {
        cTarget = target;
        cValue = value;
    }
}
