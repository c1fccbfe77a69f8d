/*
 * Wraps one W register with optional modulo start and end registers. inc and dec change the
 * register, and moduloAdjust folds an address back into the window from MODSRT to MODEND. A
 * missing MODSRT or MODEND reads as 0.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class WDag {

	long rawWMask;
	Processor16Bits pr;

	SFR sfrWREG;

	SFR sfrMODSRT;

	SFR sfrMODEND;

	int wRegID;

	protected static final long MAX_MODULO_MASK = 0xFFFF; // 65535;

	protected static final long MAX_REVERSE_MASK = 0x7FFF; // 32767;

	WDag(Processor16Bits pr, int wRegID, SFR sfrWREG, SFR sfrMODSRT, SFR sfrMODEND) {
		this.pr = pr;
		this.wRegID = wRegID;
		this.sfrWREG = sfrWREG;
		this.sfrMODSRT = sfrMODSRT;
		this.sfrMODEND = sfrMODEND;
	}

	long getMODSRT() {
		long v = 0;
		if (sfrMODSRT != null) {
			v = sfrMODSRT.read();
		}
		return v;
	}

	long getMODEND() {
		long v = 0;
		if (sfrMODEND != null) {
			v = sfrMODEND.read();
		}
		return v;
	}

	void setWREG(long w) {
		sfrWREG.write(w);
	}

	void inc(long nModify) {
		setWREG(getWREG() + nModify);
	}

	void dec(long nModify) {
		setWREG(getWREG() - nModify);
	}

	void setDagRAWMask(long mask) {
		// Only the low 16 bits are kept, and getDagRAWMask narrows them to a short, so masks above
		// 0x7FFF come back negative.
		rawWMask = (mask & 0xFFFF);
	}

	/**
	 * Upward: with start 0x100 and end 0x10F, 0x112 overshoots by 2 and becomes 0x102. Downward:
	 * 0xFE is 2 below start and becomes 0x10E. Addresses inside the window pass through unchanged.
	 */
	public long moduloAdjust(long usAddress, boolean bPositive) {
		long usS2 = getMODSRT() & MAX_MODULO_MASK;
		long usE2 = getMODEND() & MAX_MODULO_MASK;

		if (bPositive) {
			long result2 = usAddress - usE2 - 1;
			if (result2 >= 0) {
				usAddress = usS2 + result2;
			}
		} else {
			long result2 = usAddress - usS2;
			if (result2 < 0) {
				usAddress = usE2 + 1 + result2;
			}
		}

		return usAddress;
	}

	/**
	 * Applies the same wrap to the current W value and writes the result back before returning it.
	 */
	public long moduloAdjust(boolean bPositive) {
		long u1 = getWREG();
		long usS1 = u1;
		long usS2 = getMODSRT() & MAX_MODULO_MASK;
		long usE2 = getMODEND() & MAX_MODULO_MASK;

		if (bPositive) {
			long result2 = u1 - usE2 - 1;
			if (result2 >= 0) {
				usS1 = usS2 + result2;
			}
		} else {
			long result2 = u1 - usS2;
			if (result2 < 0) {
				usS1 = usE2 + 1 + result2;
			}
		}
		setWREG(usS1);
		return usS1;
	}

	boolean checkAddressTrap(long loc, boolean loadSrc) {
		return pr.CheckAddressTrap(loc, loadSrc);
	}

	long getWREG() {
		return sfrWREG.read();
	}

	public short getDagRAWMask() {
		return (short) rawWMask;
	}

}
