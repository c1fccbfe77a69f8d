/*
 * Masks and shifts for the channel 1 to 3 select fields that EventHandler_ADxCHS123 decodes;
 * ADCHS123_MASK is their union (0x600 | 0x100 | 0x06 | 0x01 = 0x707).
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

public class DSPIC_ADCConst
{
    public static final int ADCH123_32NB_MASK = 0x600;
    public static final int ADCH123_32NB_SHIFT = 9;
    public static final int ADCH123_32SB_MASK = 0x100;

    public static final int ADCH123_32NA_MASK = 0x06;
    public static final int ADCH123_32NA_SHIFT = 1;
    public static final int ADCH123_32SA_MASK = 0x01;

    public static final int ADCHS123_MASK = 0x707;
}
