/*
 * Holds ADC bit masks; ADGO_DONE_MASK is not final because the ADCON0 handlers reassign it.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC;

public class ADCConst
{

	public static final int ADON_MASK = (1<<0);
	public static long ADGO_DONE_MASK = (1<<1); 
	public static final long ADMIDRANGE_ADCS2_MASK = (1<<6); 
}
