/*
 * Defines the TRIS register key and its single WHOLE field for baseline ports. Each carries a
 * regular expression that decides which argument strings own it. Owner checks use a full match,
 * and printMembers prints the register and every field it owns to standard output.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Port;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralNMMR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum PortNMMRField implements PeripheralField {
	WHOLE("", false);
	
	private Pattern ownerMatch;
	private boolean optional;    
	
	PortNMMRField(String ownerExp, boolean optional){
		this.ownerMatch = Pattern.compile(ownerExp); 
		this.optional = optional;
	}

	@Override
	public String key() {
		return this.name();
	}

	@Override
	public boolean ownerMatches(String o) {
		return ownerMatch.matcher(o).matches();
	}

	@Override
	public boolean optional() {
		return optional;
	}
	
	
	public enum PortNMMR implements PeripheralNMMR<PortNMMRField>{
		/**
		 * The owner pattern fully matches exactly one character, 1 or A through F. "B" matches,
		 * while "G" and "AB" do not.
		 */
		TRIS("[1A-F]", WHOLE);
		
		private Pattern owner;
		private Set<PortNMMRField> fieldset;
		
		private PortNMMR(String ownerExp, PortNMMRField... bits){
			this.owner = Pattern.compile(ownerExp);
			// EnumSet.copyOf throws on an empty list, so each constant must name at least one
			// field.
			this.fieldset = EnumSet.copyOf(Arrays.asList(bits));
		}

		@Override
		public Set<PortNMMRField> fieldSet() {
			return fieldset;
		}
		@Override
		public String key() {
			return this.name();
		}

		@Override
		public boolean ownerMatches(String s) {
			return this.owner.matcher(s).matches();
		}

		@Override
		public void printMembers(String arg) {
			// Nothing is printed unless the register owns arg. Each field is then tested against
			// the same arg.
			if(this.ownerMatches(arg)){
				System.out.println("NMMR: " + this.name());
				for(PortNMMRField f : this.fieldSet()){
					if(f.ownerMatches(arg)){
						System.out.println("Field: " + f.name());
					}
				}
			}
			
		}
		
	}
}
