/*
 * Adds a 32-bit mode flag to Timer1: setting it then calls delayedRemovePeripheral, and clearing
 * it then calls configure.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer;

public class Timer3 extends Timer1 {


	public Timer3(String name) {
		super(name);
	}

	public void set32BitMode() {
		mode32Bit = true;
		delayedRemovePeripheral();
	}

	public void clear32BitMode() {
		mode32Bit = false;
		configure();
	}

	protected boolean mode32Bit = false;

}
