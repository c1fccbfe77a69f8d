/*
 * Defines the named bit fields of a multichannel ADC and the registers that contain them, so
 * register values can be handled field by field through the peripheral interfaces. Each register
 * constant carries its own set of fields. Every field and register accepts any owner, and every
 * field is non-optional. Keys are the constant names.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADC.Multichannel;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public enum ADCMCField implements PeripheralField {
	WHOLE(false),
	ACONV(false),
	ACSCH(false),
	ACMOD(false),
	GO_DONE(false),
	ADON(false),
	VCFG(false),
	FIFOEN(false),	// queue enable
	BFEMT(false),	// queue empty
	BFOVFL(false),	// queue overran
	ADPNT(false),	// queue pointer
	ADFM(false),	// justification bit
	ACQT(false),
	ADCS(false),
	ADRS(false),
	SSRC(false),
	GDSEL(false),
	GBSEL(false),
	GCSEL(false),
	GASEL(false),
	ADIF(false);
	
	private boolean optional;
	
	public boolean ownerMatches(String owner) { return true; }
	
	@Override public boolean optional() { return optional; }
	
	private ADCMCField(boolean opt) { optional = opt; }
	@Override public String key() { return name(); }

	public enum ADCMCSFR implements PeripheralSFR<ADCMCField> {
		PIR(ADCMCField.ADIF),	
		/**
		 * ADRESL and ADRESH share the WHOLE field, covering the full register value.
		 */
		ADRESL(ADCMCField.WHOLE),	
		ADRESH(ADCMCField.WHOLE),	
		ADCON0(ADCMCField.ACONV, ADCMCField.ACSCH, ADCMCField.ACMOD, ADCMCField.GO_DONE, ADCMCField.ADON),	
		ADCON1(ADCMCField.VCFG, ADCMCField.FIFOEN, ADCMCField.BFEMT, ADCMCField.BFOVFL, ADCMCField.ADPNT),
		ADCON2(ADCMCField.ADFM, ADCMCField.ACQT, ADCMCField.ADCS),
		ADCON3(ADCMCField.ADRS, ADCMCField.SSRC),
		ADCHS(ADCMCField.GDSEL, ADCMCField.GBSEL, ADCMCField.GCSEL, ADCMCField.GASEL);
		private final Set<ADCMCField> fieldSet;
		
		/**
		 * EnumSet.copyOf on a list throws when the list is empty, so each constant must name at
		 * least one field; iteration follows enum declaration order.
		 */
		private ADCMCSFR(ADCMCField... bits) { fieldSet = EnumSet.copyOf(Arrays.asList(bits)); }

		@Override public String key() { return name(); }
		@Override public boolean ownerMatches(String owner) { return true; }
		@Override public Set<ADCMCField> fieldSet() { return fieldSet; }
		
		/**
		 * ownerMatches always returns true here, so the owner argument filters nothing.
		 */
		@Override public void printMembers(String owner) {
			if(ownerMatches(owner)) {
				System.out.println("SFR: " + name());
				for(ADCMCField f : fieldSet()) {
					if(f.ownerMatches(owner)) { System.out.println("Field: " + f.name()); }
				}
			}
		}
	}
}
