/*
 * Lists the timer input pins; its single constant, TXCKI, uses its own name as its key.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer;

public enum Timer1Pin implements TimerPin {
	TXCKI("TXCKI");
	private Timer1Pin(String key) {
		this.key = key;
	}
	public String key() {
		return key;
	}
	private String key;
}
