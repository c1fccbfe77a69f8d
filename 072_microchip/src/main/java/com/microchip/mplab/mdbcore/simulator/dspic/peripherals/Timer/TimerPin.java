/*
 * A marker interface with no methods, implemented by Timer1Pin.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer;

public interface TimerPin {
}
