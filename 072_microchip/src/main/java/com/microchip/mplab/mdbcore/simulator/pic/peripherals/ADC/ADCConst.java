/*
 * Holds the fixed numbers the simulated ADC peripheral uses: buffer and channel counts, analog
 * input indices, bit masks with matching shifts for fields of the ADC control registers, and
 * trigger-source codes. Every value is a compile-time constant that other classes compare against
 * or combine with register values.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

public class ADCConst {
    
    public static final int ADC_NBUFS = 16;
    public static final int ADC_MIN_TAD_NSEC_1012 = 83;
    public static final int ADC_MAXSIMSAM = 4;
    public static final int MAX_ADC_CONTROLLED_PERIPHERALS = 33;
    public static final int ADC_AN0		= 0;
    public static final int ADC_AN1		= 1;
    public static final int ADC_AN2		= 2;
    public static final int ADC_AN3		= 3;
    public static final int ADC_AN4		= 4;
    public static final int ADC_AN5		= 5;
    public static final int ADC_AN6		= 6;
    public static final int ADC_AN7		= 7;
    public static final int ADC_AN8		= 8;
    public static final int ADC_AN9		= 9;
    public static final int ADC_ANA		= 10;
    public static final int ADC_ANB		= 11;
    /**
     * ADC_NO_ANX is 32, past the twelve input indices above (0 to 11), so it never equals any of
     * them.
     */
    public static final int ADC_NO_ANX	= 32;
    public static final int ADC_MUXA_SIZE = 35;
    public static final int ADC_MUXB_SIZE = 4;
    public static final int ADC_MUXA	= 1;
    public static final int ADC_MUXB	= 2;
    
    public static final long ADON_MASK = 0x8000;
    public static final long ADSIDL_MASK = 0x2000;
    public static final long ADFORM_MASK = 0x700;
    /**
     * SSRC is a three-bit field: 0x00E0 shifted right by ADSSRC_SHIFT (5) gives 0x7, so a decoded
     * value runs 0 to 7.
     */
    public static final long ADSSRC_MASK = 0x00E0;
    public static final long ADSSRC_SHIFT = 5;
    public static final long ADSIMSAM_MASK = 0x8;
    public static final long AD_DMABM_MASK = 0x1000;
    public static final long AD_12BITMODE = 0x0;
    public static final long ADASAM_MASK = 0x4;
    public static final long ADSAMP_MASK = 0x2;
    public static final long ADDONE_MASK = 0x1;
    public static final long ADVCFG_MASK = 0xE000;
    public static final long ADOFFCAL_MASK = 0x0800;
    public static final long ADCSCNA_MASK = 0x0400;
    /**
     * 0x0300 >> 8 gives 0x3, so a decoded CHPS value runs 0 to 3.
     */
    public static final long ADCHPS_MASK = 0x0300;
    public static final long ADCHPS_SHIFT = 8;
    public static final long ADBUFS_MASK = 0x0080;
    /**
     * 0x003C >> 2 gives 0xF, so a decoded SMPI value runs 0 to 15.
     */
    public static final long ADSMPI_MASK = 0x003C;
    public static final long ADSMPI_SHIFT = 2;
    public static final long ADBUFM_MASK = 0x2;
    public static final long ADALTS_MASK = 0x1;
    /**
     * 0x1F00 >> 8 gives 0x1F, a five-bit SAMC count of 0 to 31.
     */
    public static final long ADSAMC_MASK = 0x1F00;
    public static final long ADSAMC_SHIFT = 8;
    public static final long AD1012ADRC_MASK = 0x8000;
    public static final long AD1012ADCS_MASK = 0xFF;
    public static final long ADDMABL_MASK = 0x0007;
    public static final int ADCH0NB_MASK        = 0x8000;
    public static final long ADCH0SB_MASK        = 0x0F00;
    /**
     * The _32 variants widen channel select by one bit: 0x1F00 against 0x0F00 here and 0x001F
     * against 0x000F below, so select values reach 31 instead of 15.
     */
    public static final int ADCH0SB_32_MASK     = 0x1F00;
    public static final long ADCH0SB_SHIFT      = 8;
    public static final int ADCH0NA_MASK        = 0x0080;
    public static final long ADCH0SA_MASK        = 0x000F;
    public static final int ADCH0SA_32_MASK     = 0x001F;
    public static final long ADCH0SA_SHIFT      = 0;
    /**
     * 0xC000 >> 14 leaves a two-bit value 0 to 3; ADCH123NA does the same with 0x00C0 >> 6.
     */
    public static final long ADCH123NB_MASK     = 0xC000;
    public static final long ADCH123NB_SHIFT    = 14;
    public static final long ADCH123SB_MASK     = 0x2000;
    public static final long ADCH123NA_MASK     = 0x00C0;
    public static final long ADCH123NA_SHIFT    = 6;
    public static final long ADCH123SA_MASK     = 0x0020;
    public static final long ADCH123_32NB_MASK  = 0x0600;
    /**
     * 0x0600 >> 9 gives 0x3, a two-bit value.
     */
    public static final long DCH123_32NB_SHIFT  = 9;
    public static final long ADCH123_32SB_MASK  = 0x0100;
    public static final long ADCH123_32NA_MASK  = 0x0006;
    public static final long ADCH123_32NA_SHIFT = 1;
    public static final long ADCH123_32SA_MASK  = 0x0001;
    /**
     * The _32 CH123 fields sit in bits 8 to 10 (NB 0x0600, SB 0x0100) and bits 0 to 2 (NA 0x0006,
     * SA 0x0001), which is exactly what 0x0707 covers.
     */
    public static final long ADCHS123_MASK      = 0x0707;
    
    // SSRC modes
    public static final int ADC_SSRC_SAMP	= 0x0;
    /**
     * These codes are already in register position, so they compare directly against adcon &
     * ADSSRC_MASK; for example 0x40 >> 5 is field value 2, and 0xE0 is field value 7.
     */
    public static final int ADC_SSRC_INT0	= 0x20;
    public static final int ADC_SSRC_TIMER3 = 0x40;
    public static final int ADC_SSRC_PWM	= 0x60;
    public static final int ADC_SSRC_TIMER5 = 0x80;
    public static final int ADC_SSRC_AUTO	= 0xE0;   
    
}
