package com.microchip.mplab.mdbcore.ControlPointMediator;

/**
 * ControlPoint support for Enhanced Midrange devices
 */
public class TargetEmulationAdapterEnhancedMidrangeV6 
																  extends TargetEmulationAdapterEnhancedMidrangeV3 {
	/**
	 * Builds on the V3 register layout and changes only how the upper break-address bits are
	 * mapped.
	 */
	public TargetEmulationAdapterEnhancedMidrangeV6(){
		// The superclass constructor runs first so that ICDBKH and the other V3 fields exist
		// before BKA14_8 is redefined against them.
		super();		
		//  This field is in ICDBKH
		//  Break Address 0:7 of [14:8]
		BKA14_8 = new Field(ICDBKH,0,0x7f);
	}
}
