package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

/**
 * A class to hold constant values and masks used by the ADC modules.
 */
public class ADCConst {
    /**
     * ADON bit
     */
    static public final int ADON_MASK = 0x01;

    /**
     * GO/DONE bit
     */
    static public long ADGO_DONE_MASK = 0x02;

    /**
     * ADCS2 bit mask
     */
    static public final long ADMIDRANGE_ADCS2_MASK = 0x40;

}
