package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

public class ADCConst {

    // length of ADResult array
    public static final int MAX_AD_CHANNELS = 32;

    // Data shift/mask
    public static final int ADCON0_CHS_SHIFT = 2;         
    public static final int ADAQU_SHIFT = 3;
    public static final long ADPCFG_BITPIN_MASK = 0x07;

    // Bit masks for register ADCON0
    public static long ADCON0_CHS_MASK  = 0x000F << ADCON0_CHS_SHIFT ; // bit2  ch select
    public static final long ADON_MASK        = 0x0001;   // bit0  module enable

    // Bit masks for register ADCON?
    public static final long ADGO_DONE_MASK   = 0x0002;   // bit1  Go/clear is done
    /**
     * Low nibble of the config register, the PCFG pin-configuration field.
     */
    public static final long ADPCFG_MASK      = 0x000F;      // bit0-3, pin config for pins 0~3
    public static final long ADAQU_MASK       = 0x0078;      // bit3-6, analog input acquisition
    public static final long ADCON1_ADAQU_MASK = 0x0038;    // bit3-5

    public static final long ADCSRC_MASK      = 0x0007;      // bit0-2, A/D conversion rate select
    public static final long ADFORM_MASK      = 0x0080;      // bit7    A/D format, 0-straight binary
    /**
     * Shares bit 7 with ADFORM_MASK, so which meaning applies depends on the register it is
     * applied to.
     */
    public static final long AD_SEVTEN_MASK   = 0x0080;   // bit7    A/D Special Event trigger enable bit
    public static final long ADINT_MODE_MASK  = 0x00C0;      // bit6-7
    public static final long ADTRIG_SRC_MASK  = 0x001F;   // bit0-4

    public static final long EXTINT_TRIG      = 0x0001;   // a possible trigger
    public static final long TMR5_TRIG        = 0x0002;   // a possible trigger
    public static final long IC1_TRIG         = 0x0004;   // a possible trigger
    public static final long CCP2_TRIG        = 0x0008;   // a possible trigger
    public static final long PWM_TRIG         = 0x0010;   // a possible trigger

    /**
     * Example: ADCON1=0x80 gives (0x80 & 0xC0) >> 6 = 2, which is ADCON1_TRIGSEL_TIMER1.
     */
    public static final long ADCON1_TRIGSEL_MASK   = 0xC0;   // bit6-7
    public static final int  ADCON1_TRIGSEL_SHIFT = 6;
    public static final long ADCON1_TRIGSEL_ECCP1  = 0;
    public static final long ADCON1_TRIGSEL_CTMU   = 1;
    public static final long ADCON1_TRIGSEL_TIMER1 = 2;    
    public static final long ADCON1_TRIGSEL_CCP2  = 3;    

    /**
     * These are field values, not masks, compared after extracting the trigger selection.
     */
    public static final long ADCTRIG_ECCP2 = 0;
    public static final long ADCTRIG_CTMU  = 1;
    public static final long ADCTRIG_TRM1  = 2;
    public static final long ADCTRIG_RTCC = 3;

    // FIFO
    public static final long FIFO_MT_MASK     = 0x0008;   // 3
    public static final long FIFO_PTR_MASK    = 0x0003;   // 0-1
    public static final long FIFO_OV_MASK     = 0x0004;   // 2
    public static final long FIFO_EN_MASK     = 0x0010;   // 4 fifo
    /**
     * FIFO_PTR_MASK spans 2 bits, which indexes exactly these 4 entries.
     */
    public static final int AD_FIFO_SIZE      = 4;        // ADRESH:ADRESL 4-level deep FIFO
    //----------------------------------------------------------------------

    //Bits for ACCON register
    public static final long ACSCH_MASK          = 0x0010;
    public static final long ACMOD1_MASK         = 0x0008;
    public static final long ACMOD0_MASK         = 0x0004;
    public static final long ACMOD_MASK          = 0x000C;  //ACMOD1 and ACMOD0 together
    public static final long ACONV_MASK          = 0x0020;

    public static final long ADMIDRANGE_ADCS2_MASK = 0x0040;
    public static final long ADMIDRANGE_ADCS_MASK  = 0x00C0;
    public static final int ADMIDRANGE_ADCS2_SHIFT  = 4;
    public static final int ADMIDRANGE_ADCS_SHIFT   = 6;
    /**
     * Configuration-word address that holds the PBADEN bit (AD_PBADEN mask 2).
     */
    public static final long PBADEN_CONFIG_WD_ADDRESS = 0x300005;
    public static final long AD_PBADEN = 2;
    public static final long AD_POR_PBDIG_PCFG = 0x07;


}
