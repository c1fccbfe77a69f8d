package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.ADCConst;

/*
 * Define the various constants and clock cycle used
 * by the PIC ADC.
 */
public class ADCPSConst extends ADCConst {

    /**
     * Number of channel associated with the Converter
     */
    public final static int ADC_PS_CHANNELS = 24;
    public final static int ADC_PS_CHANNELS_PAIRS = 12;

    public final static int ADC_MIN_TAD_NSEC_LS = 667; // 1.5MHz
    public final static int ADC_MIN_TAD_NSEC_HS = 154; // 6.5MHz
    public final static int ADC_MIN_TAD_NSEC_1012 = 75; // 13Mhz

    /**
     * Per-pair byte fields in ADCPCx; the same masks shifted left by 8 apply to the odd pair.
     */
    public final static int AD_TRIG_SOURCE_MASK = 0x1F;
    public final static int AD_CPC_SWTRIG_MASK = 0x20;
    public final static int AD_PEND_CONV_MASK = 0x40;
    public final static int AD_CPC_IRQEN_MASK = 0x80;

    public final static int ADCON_SEQSAMP_MASK = 0x20;

    public final static int ADCON_ADCS_MASK = 0x1F;
    /**
     * Only these low ADCS bits set the conversion timing.
     */
    public final static int ADCON_ADCS_PS_MASK = 0x7;

    public final static int ADEIE_MASK = 0x80;
    public final static int ADORDER_MASK = 0x40;

    public final static int ADGSWTRIG_MASK = 0x0400;
}
