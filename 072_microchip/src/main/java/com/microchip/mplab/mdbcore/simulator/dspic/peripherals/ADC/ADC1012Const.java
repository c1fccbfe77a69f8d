/*
 * Constants for the dual-width ADC: the ADCON1 12-bit mode bit, the SIMSAM bit and a result mask
 * for each width.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.ADCConst;

public class ADC1012Const extends ADCConst{
	public static final long AD_12BITMODE = 0x00000400;
	public static final int ADC_12BIT_MASK = 0x0FFF;
	public static final int ADC_10BIT_MASK = 0x03FF;
	public static final int ADSIMSAM_MASK = 0x0008;
}
