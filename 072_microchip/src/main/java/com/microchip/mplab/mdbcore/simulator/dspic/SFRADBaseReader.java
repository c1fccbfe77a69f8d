/*
 * Computes a value from ADBASE, offset by four times the index of the lowest set bit in ADSTAT,
 * and serves byte reads of it. The constructor resolves both registers once from the processor's
 * SFR set.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;

public class SFRADBaseReader {
	Processor16Bits processor;
	SFR sfrADBASE;
	SFR sfrADSTAT;
	
	public SFRADBaseReader(Processor16Bits processor) {
		this.processor = processor;
		init_SFRs();
	}
	
	void init_SFRs() {
		SFRSet sfrSet = processor.getSFRSet();
		this.sfrADBASE = sfrSet.getSFR("ADBASE");
		this.sfrADSTAT = sfrSet.getSFR("ADSTAT");
	}
	
	long getAddress() {
		return sfrADBASE.getAddress();
	}
	
	long read() {
		long base = this.sfrADBASE.read();
		long stat = this.sfrADSTAT.read();
		// A zero ADSTAT would make the bit scan loop forever, so base is returned unchanged.
		// Example: stat 0b1000 gives i = 3, so base grows by 12.
		if (stat != 0) {
			long i = 0;
			while ((stat & 1) == 0) {
				stat >>= 1;
				i++;
			}
			base += (i << 2);
		}
		
		return base;
	}
	long readByte(long address) {
		long value = read();	
		// Odd addresses yield bits 8 to 15 and even addresses yield bits 0 to 7.
		if ((address & 1) != 0) {
			value = ((value >> 8) & 0xFF);
		} else {
			value &= 0xFF;
		}
		return value;
	}
}
