/*
 * Reuses the single-breakpoint adapter on a 19-word block, moving its enable and address fields to
 * words 16, 17 and 18; the constructor sets static values, so they apply class-wide.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public class TargetEmulationAdapterEnhancedMidrangeV3 extends TargetEmulationAdapterEnhancedMidrangeV1 {
	protected static int      ICDBK0CON        = 16;

	public TargetEmulationAdapterEnhancedMidrangeV3(){
		EMUL_MEM_BUF_SIZE = 19;
		ICDBKL   = 17;
		ICDBKH   = 18;
		BKEN      = new Field(ICDBK0CON,        7,            0x80L);
		BKA14_8   = new Field(ICDBKH,           0,            0x7FL);
		BKA7_0    = new Field(ICDBKL,           0,            0xFFL);
	}
}
