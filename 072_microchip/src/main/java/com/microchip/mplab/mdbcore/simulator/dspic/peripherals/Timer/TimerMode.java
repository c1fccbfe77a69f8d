/*
 * A marker interface with no methods; Timer.setMode accepts enum constants that implement it.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer;

public interface TimerMode {
}
