package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

/**
 * One mode of a CCP module, picked by the mode bits of CCPxCON. init runs when the module enters
 * the mode (taking or releasing its pin and timer observers); update runs on each timer event
 * while the mode is active. A mode that needs no action on one of them leaves it empty.
 */
public abstract class CCPModeHandler {

    public void init() {
    }

    /**
     * The capture handlers in CCPCaptureStandard call update on pin changes, not timer events.
     */
    public void update() {
    }
}
