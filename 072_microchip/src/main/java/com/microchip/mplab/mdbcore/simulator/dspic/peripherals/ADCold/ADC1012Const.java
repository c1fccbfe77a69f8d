package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.ADCConst;

public class ADC1012Const extends ADCConst
{
	public static final int ADC_12BIT_MASK = 0x0fff;			//12 bit mask for result buffers
	public static final int ADC_10BIT_MASK = 0x03ff;			//10 bit mask for result buffers
        
	/**
	 * ADCON1 bit that selects 12-bit mode when set and 10-bit mode when clear.
	 */
	public static final long AD_12BITMODE = 0x0400;		
	// 1 - 12 bit
	// 0 - 10bit

	public static final int ADSIMSAM_MASK = 8;
	// 1 - simultaneous sampling of S&H
	// 0 - sequential sampling of S&H
}
