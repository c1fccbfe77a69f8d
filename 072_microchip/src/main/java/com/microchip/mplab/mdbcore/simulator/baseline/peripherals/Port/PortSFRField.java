/*
 * Defines the PORT register key and its single WHOLE field for baseline ports. Each carries a
 * regular expression tested by full match against an argument string. printMembers writes the
 * register name and each field it owns to standard output.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Port;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum PortSFRField implements PeripheralField {
	WHOLE("", false);
	
	private Pattern ownerMatch;
	private boolean optional;    
	
	PortSFRField(String ownerExp, boolean optional){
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
	
	
	public enum PortSFR implements PeripheralSFR<PortSFRField>{
		/**
		 * The owner pattern accepts a single character, 1 or A through F. For example "C" matches,
		 * while "c" and "1A" do not.
		 */
		PORT("[1A-F]", WHOLE);
		
		private Pattern owner;
		private Set<PortSFRField> fieldset;
		
		private PortSFR(String ownerExp, PortSFRField... bits){
			this.owner = Pattern.compile(ownerExp);
			// copyOf on a list throws when the list is empty, so every constant must pass at least
			// one field.
			this.fieldset = EnumSet.copyOf(Arrays.asList(bits));
		}

		@Override
		public Set<PortSFRField> fieldSet() {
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
			// Fields are listed only when the register itself owns arg, and each field must also
			// match arg.
			if(this.ownerMatches(arg)){
				System.out.println("SFR: " + this.name());
				for(PortSFRField f : this.fieldSet()){
					if(f.ownerMatches(arg)){
						System.out.println("Field: " + f.name());
					}
				}
			}
			
		}
		
	}
}
