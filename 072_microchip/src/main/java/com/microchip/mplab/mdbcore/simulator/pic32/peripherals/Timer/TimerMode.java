/*
 * Declares TimerMode, an interface with no members, in the PIC32 timer package.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.Timer;

public interface TimerMode
{
}
