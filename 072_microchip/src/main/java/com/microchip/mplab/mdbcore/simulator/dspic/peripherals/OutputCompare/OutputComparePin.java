package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare;

/**
 * This enum defines the pins that the Output Compare peripherals will use in the simulator
 */
public enum OutputComparePin {

	/**
	 * Fault pins are owned by the letters A to C, and output pins by module numbers 1 to 16.
	 */
	OCFx("OCFx", "^(A|B|C)$"), OCx("OCx", "^(1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16)$");

	OutputComparePin(String key, String owner) {
		this.key = key;
		this.owner = owner;
	}

	public String key() {
		return key;
	}

	public String owner() {
		return owner;
	}

	private String key;
	private String owner;
}
