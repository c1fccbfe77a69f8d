/*
 * Names the interrupt states: request received, handler running, or none.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

public enum InterruptState {
    IRQ_RECEIVED, ISR_IN_PROGRESS, NO_INTERRUPT;
}
