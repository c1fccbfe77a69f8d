/*
 * Describes the port peripheral's register fields and SFRs through enums: each PortField and
 * PortSFR constant holds a regex that must fully match a port name argument for that constant to
 * apply. PortSFR ties TRIS, LAT and PORT to their field sets, and printMembers uses both matchers
 * to list what belongs to a given name.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Port;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum PortField implements PeripheralField {

	WHOLE(""),
	TCCP("PT"),
	DCCP("PT"),
	TTCK("PT"),
	DTCK("PT"),
	;

	/**
	 * Matched in full, not searched: the "PT" fields apply only to the argument "PT", and WHOLE's
	 * empty pattern matches only an empty string.
	 */
	private Pattern ownerMatch;
	private boolean optional;

	PortField(String ownerExp) {
		this(ownerExp, false);
	}

	PortField(String ownerExp, boolean optional) {
		this.ownerMatch = Pattern.compile(ownerExp);
		this.optional = optional;
	}

	@Override
	public String key() {
		return this.name();
	}

	@Override
	public boolean ownerMatches(String o) {
		return this.ownerMatch.matcher(o).matches();
	}

	@Override
	public boolean optional() {
		return this.optional;
	}

	
	/**
	 * Defined SFRs used by this peripheral
	 */	
	public static enum PortSFR implements PeripheralSFR<PortField> {

		/**
		 * Example: "ATL" matches all three patterns; "PT" matches TRIS and PORT but not LAT; "A"
		 * matches only PORT.
		 */
		TRIS("[A-GP]TL?",TCCP,TTCK),
		LAT("[A-G]TL",WHOLE),
		PORT("[A-GP]T?L?",DCCP,DTCK),
		;


		private Pattern owner;
		private Set<PortField> fieldset;

		PortSFR(String ownerExp, PortField... bits) {
			this.owner = Pattern.compile(ownerExp);
			// EnumSet.copyOf throws on an empty list, so each constant must name at least one
			// field.
			this.fieldset = EnumSet.copyOf(Arrays.asList(bits));
		}

		@Override
		public Set<PortField> fieldSet() {
			return fieldset;
		}
		
		@Override
		public String key() {return this.name();}

		@Override
		public boolean ownerMatches(String s) {
			return owner.matcher(s).matches();
		}

		@Override
		public void printMembers(String arg) {
			if (ownerMatches(arg)) {

				System.out.println("SFR: " + name());
				for (PortField f : fieldSet()) {
					if (f.ownerMatches(arg)) {
						System.out.println("Field: " + f.name());
					}
				}
			}
		}
	}

	
}
