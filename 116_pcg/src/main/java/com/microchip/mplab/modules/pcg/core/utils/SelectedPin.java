package com.microchip.mplab.modules.pcg.core.utils;

/**
 * A class that wraps a pin number. It is used to retain which pin number was assigned on each (peripheral module) signal
 * */
public class SelectedPin {

	/**
	 * Constructor
	 * @param pinNumber The Pin number
	 * @param moduleNumber The Module number
	 * @param modulePinName The Pin signal name
	 */
	public SelectedPin(int pinNumber, int moduleNumber, String modulePinName) {
		// Plain immutable holder; modulePinName may be null.
		this.pinNumber = pinNumber;
		this.moduleNumber = moduleNumber;
		this.modulePinName = modulePinName;
	}

	/**
	 * @return The Module number
	 */
	public int getModuleNumber() {
		return moduleNumber;
	}

	/**
	 * @return The Pin signal name
	 */
	public String getModulePinName() {
		return modulePinName;
	}

	/**
	 * @return The Pin number
	 */
	public int getPinNumber() {
		return pinNumber;
	}

	private int pinNumber;
	private int moduleNumber;
	private String modulePinName;

}
