/*
 * Checked exception carrying a Reason; NoHashAlg is the only value and also the default.
 */
package com.microchip.mplab.mdbcore.RI4Tool.MemoryModifiers;

public class PgmEfficiencyException extends Exception {
	
	public enum Reason {
		NoHashAlg
	}
	private Reason           exReason = Reason.NoHashAlg;

	public PgmEfficiencyException(Reason reason) {
		exReason = reason;
	}
	
	public Reason getReason()  {
		return (exReason);
	}
	
}
