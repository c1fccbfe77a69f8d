/*
 * Declares a named peripheral that adds nothing to PeripheralDefault; its constructor only passes
 * the name to the superclass.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.PWM;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;

public class PSPWM extends PeripheralDefault {
	public PSPWM(String name) {
		super(name);
	}
}
