package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.OutputCompare;

/**
 * This enum defines the pins that the Output Compare peripherals will use in the simulator
 */
public enum OutputComparePin_FLTABC {

	/**
	 * This variant has only the fault A pin. Its owner matches only "A".
	 */
	OCFA("OCFA", "^A$"), OCx("OCx", "^(1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16)$");

	OutputComparePin_FLTABC(String key, String owner) {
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
