/*
 * Models the common part of a 12-bit ADC peripheral for the PIC32 simulator. It locates the analog
 * pins, the peripherals that can trigger a conversion, and the ADC's special function registers,
 * then keeps a long-valued copy of each register field current. init runs a fixed chain: pins,
 * peripherals, SFRs, field names, observer creation, a check hook, then observer registration, and
 * each step reads arrays the step before it filled. Each bit field has three parallel members: its
 * field name (field*), an existence flag (has*) and its latest value (adc*). Inner observers, one
 * per register instance, react to SFR_CHANGED by saving the old holding values and re-reading
 * their fields, guarded by one shared updating flag; deInit detaches them again.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

/**
 * Analog-to-Digital Converter (ADC) Module Generic - Common functionality
 */
public class ADC12Common extends PeripheralDefault {
    /**
     * Generic off/on codes shared by the single-bit enable style fields below.
     */
    protected static final int DISABLED = 0;
    protected static final int ENABLED = 1;
    /**
     * Number of calibration registers; retrieveSFRs looks each one up into sfrAD1CAL, but no
     * fields or observer are set up for them here.
     */
    protected static final int MAX_AD1CAL = 5;
    /**
     * Number of trigger registers. Each holds four TRGSRC fields, so the twelve TRGSRC slots are 3
     * registers × 4 fields, matching MAX_TRGSRC.
     */
    protected static final int MAX_AD1TRGR = 3;
    /**
     * Full-scale count of a 12-bit conversion; the largest result code is ADC_MAX - 1 = 4095, the
     * value of RESULT_MASK.
     */
    protected static final long ADC_MAX = 4096; // ADC_MAX = 2^12
    /**
     * Count of analog pin names. retrievePins fills AN0 to AN49 into pinAN, which is more than the
     * 45 inputs (MAX_ANS_INPUTS) that have data, flag, scan, ready and enable slots.
     */
    protected static final int MAX_ANS = 50;
    /**
     * Bound for every per-input array (data, interrupt flags, scan select, ready, group enable).
     * Index 0 to 31 lives in the first register of a pair and 32 to 44, thirteen entries, in the
     * second.
     */
    protected static final int MAX_ANS_INPUTS = 45;
    /**
     * Comparator count. The per-comparator loops in retrieveSFRs, determineFields,
     * createObservers, setupObservers and deInit also walk the AD1FLTR arrays, which are sized by
     * MAX_OVERSAMPLERS; those loops rely on both counts being 6.
     */
    protected static final int MAX_COMPARATORS = 6;
    /**
     * Bits per AD1CMPEN register, CMPE0 to CMPE31; it is the second dimension of adcCMPE,
     * fieldCMPE and hasCMPE.
     */
    protected static final int MAX_COMPARATOR_INPUTS = 32;
    /**
     * SHALT has one slot fewer than SHMOD: SH0ALT to SH4ALT versus SH0MOD to SH5MOD.
     */
    protected static final int MAX_DED_SAMP_AND_HOLD = 5;
    protected static final int MAX_OVERSAMPLERS = 6;
    protected static final int MAX_SAMP_AND_HOLD = 6;
    /**
     * Total TRGSRC slots across all trigger registers, 3 × 4 = 12.
     */
    protected static final int MAX_TRGSRC = 12;
    protected static final long MIN_TAD = 36;
    protected static final long NANOS_PER_FRC = 125; // 1/8000000 = 125E-9
    /**
     * Keeps only the low 12 bits of a value; for example 0x1234 & RESULT_MASK gives 0x234.
     */
    protected static final long RESULT_MASK = 0x0FFF; // 0b0000_1111_1111_1111
    protected static final int SH_TO_CONV_XFER_TIME = 1;
    protected static final int SHARED_NEG_INPUT = 10;
    protected static final int SHARED_SAMP_AND_HOLD = 5;
    /**
     * Converter pipeline length; its last valid index, 10 - 1 = 9, is PIPELINE_HEAD.
     */
    protected static final int SIZE_CONVERTER_PIPELINE= 10;
    protected static final int PIPELINE_HEAD= 9;            // index of current head

    protected static final long TAD_CAL = 160;
    protected static final int ADCEN_OFF = 0;
    protected static final int ADCEN_ON = 1;
    /**
     * Codes of the ADCSEL clock-source field, compared against adcADCSEL as read from AD1CON2.
     */
    protected static final int ADCSEL_RESERVED = 0;
    protected static final int ADCSEL_TCY = 1;
    protected static final int ADCSEL_REFCLK3 = 2;
    protected static final int ADCSEL_FRC = 3;
    protected static final int AFEN_OFF = 0;
    protected static final int AFEN_ON = 1;
    protected static final int CMPE_OFF = 0;
    protected static final int CMPE_ON = 1;
    protected static final int CSS_SKIP = 0;
    protected static final int CSS_SCAN = 1;
    protected static final int ENDCMP_OFF = 0;
    protected static final int ENDCMP_ON = 1;
    protected static final int FRACT_INT = 0;
    protected static final int FRACT_FRAC = 1;
    /**
     * Codes of the OVRSAM field. Going by the names the ratio is not monotonic in the code: 0 to 3
     * select 4, 16, 64 and 256, while 4 to 7 select 2, 8, 32 and 128; for example code 5 means 8.
     */
    protected static final int OVERSAM_4 = 0;
    protected static final int OVERSAM_16 = 1;
    protected static final int OVERSAM_64 = 2;
    protected static final int OVERSAM_256 = 3;
    protected static final int OVERSAM_2 = 4;
    protected static final int OVERSAM_8 = 5;
    protected static final int OVERSAM_32 = 6;
    protected static final int OVERSAM_128 = 7;

    /**
     * Per-instance name arrays that are numbered from 1 are still indexed from 0, so
     * PATTERN_AD1CAL[0] is "AD1CAL1" and the same holds for AD1CMP, AD1CMPEN, AD1CMPCON, AD1FLTR,
     * AD1DCIF, AD1DFIF and AD1TRGR.
     */
    protected static final String[] PATTERN_AD1CAL ={"AD1CAL1", "AD1CAL2", "AD1CAL3", "AD1CAL4", "AD1CAL5"};
    protected static final String[] PATTERN_AD1CMP ={"AD1CMP1", "AD1CMP2", "AD1CMP3", "AD1CMP4", "AD1CMP5", "AD1CMP6"};
    protected static final String[] PATTERN_AD1CMPEN ={"AD1CMPEN1", "AD1CMPEN2", "AD1CMPEN3", "AD1CMPEN4", "AD1CMPEN5", "AD1CMPEN6"};
    protected static final String[] PATTERN_AD1CMPCON ={"AD1CMPCON1", "AD1CMPCON2", "AD1CMPCON3", "AD1CMPCON4", "AD1CMPCON5", "AD1CMPCON6"};
    protected static final String PATTERN_AD1CON1 ="AD1CON1";
    protected static final String PATTERN_AD1CON2 ="AD1CON2";
    protected static final String PATTERN_AD1CON3 ="AD1CON3";
    protected static final String PATTERN_AD1CSS1 ="AD1CSS1";
    protected static final String PATTERN_AD1CSS2 ="AD1CSS2";
    /**
     * Data register names numbered from 0, so index d names AD1DATA<d>; the 45 entries line up
     * with MAX_ANS_INPUTS.
     */
    protected static final String[] PATTERN_AD1DATA = {"AD1DATA0", "AD1DATA1", "AD1DATA2", "AD1DATA3", "AD1DATA4", "AD1DATA5", "AD1DATA6",
            "AD1DATA7", "AD1DATA8", "AD1DATA9", "AD1DATA10", "AD1DATA11", "AD1DATA12", "AD1DATA13", "AD1DATA14", "AD1DATA15", "AD1DATA16",
            "AD1DATA17", "AD1DATA18", "AD1DATA19", "AD1DATA20", "AD1DATA21", "AD1DATA22", "AD1DATA23", "AD1DATA24", "AD1DATA25", "AD1DATA26",
            "AD1DATA27", "AD1DATA28", "AD1DATA29", "AD1DATA30", "AD1DATA31", "AD1DATA32", "AD1DATA33", "AD1DATA34", "AD1DATA35", "AD1DATA36",
            "AD1DATA37", "AD1DATA38", "AD1DATA39", "AD1DATA40", "AD1DATA41", "AD1DATA42", "AD1DATA43", "AD1DATA44"};
    /**
     * Per-input conversion flag names, numbered from 0 like the data registers. They are fields of
     * an interrupt flag register matched by PATTERN_IFS, not registers of their own.
     */
    protected static final String[] PATTERN_AD1DIF ={"AD1D0IF", "AD1D1IF", "AD1D2IF", "AD1D3IF", "AD1D4IF", "AD1D5IF", "AD1D6IF",
            "AD1D7IF", "AD1D8IF", "AD1D9IF", "AD1D10IF", "AD1D11IF", "AD1D12IF", "AD1D13IF", "AD1D14IF", "AD1D15IF", "AD1D16IF",
            "AD1D17IF", "AD1D18IF", "AD1D19IF", "AD1D20IF", "AD1D21IF", "AD1D22IF", "AD1D23IF", "AD1D24IF", "AD1D25IF", "AD1D26IF",
            "AD1D27IF", "AD1D28IF", "AD1D29IF", "AD1D30IF", "AD1D31IF", "AD1D32IF", "AD1D33IF", "AD1D34IF", "AD1D35IF", "AD1D36IF",
            "AD1D37IF", "AD1D38IF", "AD1D39IF", "AD1D40IF", "AD1D41IF", "AD1D42IF", "AD1D43IF", "AD1D44IF"};
    /**
     * Comparator and filter flag names are numbered from 1, so index 0 holds AD1DC1IF and AD1DF1IF
     * respectively.
     */
    protected static final String[] PATTERN_AD1DCIF ={"AD1DC1IF", "AD1DC2IF", "AD1DC3IF", "AD1DC4IF", "AD1DC5IF", "AD1DC6IF"};
    protected static final String[] PATTERN_AD1DFIF ={"AD1DF1IF", "AD1DF2IF", "AD1DF3IF", "AD1DF4IF", "AD1DF5IF", "AD1DF6IF"};
    protected static final String PATTERN_AD1IF ="AD1IF";
    protected static final String[] PATTERN_AD1FLTR ={"AD1FLTR1", "AD1FLTR2", "AD1FLTR3", "AD1FLTR4", "AD1FLTR5", "AD1FLTR6"};
    /**
     * Read as a regular expression, the optional [G] lets one pattern match the register name with
     * or without the G, for example AD1IRQEN1 or AD1GIRQEN1.
     */
    protected static final String PATTERN_AD1GIRQEN1 ="AD1[G]?IRQEN1";
    protected static final String PATTERN_AD1GIRQEN2 ="AD1[G]?IRQEN2";
    protected static final String PATTERN_AD1IMOD ="AD1[I]?MOD";
    protected static final String PATTERN_AD1STAT1 ="AD1[D|I]?STAT1";
    protected static final String PATTERN_AD1STAT2 ="AD1[D|I]?STAT2";
    /**
     * The optional R in each pattern accepts both AD1TRG1 and AD1TRGR1 style names; index t is
     * trigger register t + 1.
     */
    protected static final String[] PATTERN_AD1TRGR ={"AD1TRG[R]?1", "AD1TRG[R]?2", "AD1TRG[R]?3"};
    protected static final String PATTERN_ADCDIV ="ADCDIV";
    protected static final String PATTERN_ADCEN ="ADCEN";
    protected static final String PATTERN_ADCMPHI ="ADCMPHI";
    protected static final String PATTERN_ADCMPLO ="ADCMPLO";
    protected static final String PATTERN_ADCRDY ="ADCRDY";
    protected static final String PATTERN_ADCSEL ="ADCSEL";
    /**
     * Group interrupt enable names for inputs 0 to 44; indices 0 to 31 are read from AD1GIRQEN1
     * and 32 to 44 from AD1GIRQEN2.
     */
    protected static final String[] PATTERN_ADGIEN ={"ADGIEN0", "ADGIEN1", "ADGIEN2", "ADGIEN3", "ADGIEN4", "ADGIEN5", "ADGIEN6", "ADGIEN7", "ADGIEN8", "ADGIEN9", "ADGIEN10",
            "ADGIEN11", "ADGIEN12", "ADGIEN13", "ADGIEN14", "ADGIEN15", "ADGIEN16", "ADGIEN17", "ADGIEN18", "ADGIEN19", "ADGIEN20", "ADGIEN21", "ADGIEN22", "ADGIEN23",
            "ADGIEN24", "ADGIEN25", "ADGIEN26", "ADGIEN27", "ADGIEN28", "ADGIEN29", "ADGIEN30", "ADGIEN31", "ADGIEN32", "ADGIEN33", "ADGIEN34", "ADGIEN35", "ADGIEN36",
            "ADGIEN37", "ADGIEN38", "ADGIEN39", "ADGIEN40", "ADGIEN41", "ADGIEN42", "ADGIEN43", "ADGIEN44"};
    protected static final String PATTERN_ADINSEL ="ADINSEL";
    protected static final String PATTERN_ADSIDL ="ADSIDL";
    protected static final String PATTERN_AFEN ="AFEN";
    protected static final String PATTERN_AFGIEN ="AFGIEN";
    protected static final String PATTERN_AFRDY ="AFRDY";
    protected static final String PATTERN_AINID ="AINID";
    /**
     * Pin names for all 50 analog pins, used only by retrievePins.
     */
    protected static final String[] PATTERN_AN ={"AN0", "AN1", "AN2", "AN3", "AN4", "AN5", "AN6", "AN7", "AN8", "AN9", "AN10", "AN11", "AN12", "AN13", "AN14", "AN15",
            "AN16", "AN17", "AN18", "AN19", "AN20", "AN21", "AN22", "AN23", "AN24", "AN25", "AN26", "AN27", "AN28", "AN29",
            "AN30", "AN31", "AN32", "AN33", "AN34", "AN35", "AN36", "AN37", "AN38", "AN39", "AN40", "AN41", "AN42", "AN43",
            "AN44", "AN45", "AN46", "AN47", "AN48", "AN49"};
    /**
     * Ready bit names for inputs 0 to 44, split across AD1STAT1 (0 to 31) and AD1STAT2 (32 to 44).
     */
    protected static final String[] PATTERN_ARDY ={"ARDY0", "ARDY1", "ARDY2", "ARDY3", "ARDY4", "ARDY5", "ARDY6", "ARDY7", "ARDY8", "ARDY9", "ARDY10", "ARDY11", "ARDY12",
            "ARDY13", "ARDY14", "ARDY15", "ARDY16", "ARDY17", "ARDY18", "ARDY19", "ARDY20", "ARDY21", "ARDY22", "ARDY23", "ARDY24",
            "ARDY25", "ARDY26", "ARDY27", "ARDY28", "ARDY29", "ARDY30", "ARDY31", "ARDY32", "ARDY33", "ARDY34", "ARDY35", "ARDY36",
            "ARDY37", "ARDY38", "ARDY39", "ARDY40", "ARDY41", "ARDY42", "ARDY43", "ARDY44"};
    protected static final String PATTERN_AVDD ="AVDD";
    protected static final String PATTERN_AVSS ="AVSS";
    protected static final String PATTERN_BOOST ="BOOST";
    protected static final String PATTERN_CAL ="CAL";
    protected static final String PATTERN_CHNLID ="CHNLID";
    /**
     * The same 32 bit names are looked up in every comparator's AD1CMPEN register, giving
     * fieldCMPE[c][i] for comparator c and bit i.
     */
    protected static final String[] PATTERN_CMPE ={"CMPE0", "CMPE1", "CMPE2", "CMPE3", "CMPE4", "CMPE5", "CMPE6", "CMPE7", "CMPE8", "CMPE9", "CMPE10", "CMPE11", "CMPE12",
            "CMPE13", "CMPE14", "CMPE15", "CMPE16", "CMPE17", "CMPE18", "CMPE19", "CMPE20", "CMPE21", "CMPE22", "CMPE23", "CMPE24",
            "CMPE25", "CMPE26", "CMPE27", "CMPE28", "CMPE29", "CMPE30", "CMPE31"};
    protected static final String PATTERN_COMP1 ="COMP1";
    protected static final String PATTERN_COMP2 ="COMP2";
    /**
     * Scan select bit names for inputs 0 to 44, split across AD1CSS1 (0 to 31) and AD1CSS2 (32 to
     * 44).
     */
    protected static final String[] PATTERN_CSS ={"CSS0", "CSS1", "CSS2", "CSS3", "CSS4", "CSS5", "CSS6", "CSS7", "CSS8", "CSS9",
            "CSS10", "CSS11", "CSS12", "CSS13", "CSS14", "CSS15", "CSS16", "CSS17", "CSS18", "CSS19",
            "CSS20", "CSS21", "CSS22", "CSS23", "CSS24", "CSS25", "CSS26", "CSS27", "CSS28", "CSS29",
            "CSS30", "CSS31", "CSS32", "CSS33", "CSS34", "CSS35", "CSS36", "CSS37", "CSS38", "CSS39",
            "CSS40", "CSS41", "CSS42", "CSS43", "CSS44"};
    protected static final String PATTERN_DCMPED ="DCMPED";
    protected static final String PATTERN_DCMPGIEN ="DCMPGIEN";
    protected static final String PATTERN_EIE ="EIE";
    protected static final String PATTERN_ENDCMP ="ENDCMP";
    protected static final String PATTERN_FRACT ="FRACT";
    protected static final String PATTERN_FILTRDLY ="FILTRDLY";
    protected static final String PATTERN_FLTRDATA ="FLTRDATA";
    protected static final String PATTERN_GSWTRG ="GSWTRG";
    protected static final String PATTERN_IEBTWN ="IEBTWN";
    protected static final String PATTERN_IEHIHI ="IEHIHI";
    protected static final String PATTERN_IEHILO ="IEHILO";
    protected static final String PATTERN_IELOHI ="IELOHI";
    protected static final String PATTERN_IELOLO ="IELOLO";
    /**
     * Interrupt flag register pattern passed together with a flag name to retrieveSFR and
     * retrieveSFRField, so each flag is found in whichever IFS register matching it contains that
     * field.
     */
    protected static final String PATTERN_IFS ="IFS[0-9]";
    protected static final String PATTERN_INT0 ="INT0";
    protected static final String PATTERN_LOWPWR ="LOWPWR";
    protected static final String PATTERN_OC1 ="OC1";
    protected static final String PATTERN_OC3 ="OC3";
    protected static final String PATTERN_OC5 ="OC5";
    protected static final String PATTERN_OVRSAM ="OVRSAM";
    protected static final String PATTERN_RQCONVRT ="RQCONVRT";
    protected static final String PATTERN_SAMC ="SAMC";
    /**
     * Alternate-input select names for the dedicated sample-and-hold circuits, read from AD1IMOD.
     */
    protected static final String[] PATTERN_SHALT =
            {"SH0ALT", "SH1ALT", "SH2ALT", "SH3ALT", "SH4ALT"};
    /**
     * Mode names for all sample-and-hold circuits, read from AD1IMOD; their values are the SHMOD_*
     * codes below.
     */
    protected static final String[] PATTERN_SHMOD =
            {"SH0MOD", "SH1MOD", "SH2MOD", "SH3MOD", "SH4MOD", "SH5MOD"};
    protected static final String PATTERN_STRGSRC ="STRGSRC";
    protected static final String PATTERN_TMR1 ="TMR1";
    protected static final String PATTERN_TMR3 ="TMR3";
    protected static final String PATTERN_TMR5 ="TMR5";
    /**
     * Slot u belongs to trigger register u / 4 (integer division), so TRGSRC5 is in the second
     * register, PATTERN_AD1TRGR[1].
     */
    protected static final String[] PATTERN_TRGSRC ={"TRGSRC0", "TRGSRC1", "TRGSRC2", "TRGSRC3",
            "TRGSRC4", "TRGSRC5", "TRGSRC6", "TRGSRC7", "TRGSRC8",  "TRGSRC9", "TRGSRC10", "TRGSRC11"}; //indexed by TRGR channel
    protected static final String PATTERN_VREFSEL ="VREFSEL";
    /**
     * Alternatives for the reference pins, so a pin named VREFN, Vref- or VREF- is accepted; the
     * minus and plus signs are escaped because they are part of the name.
     */
    protected static final String PATTERN_VREFN ="VREFN|Vref\\-|VREF\\-";
    protected static final String PATTERN_VREFP ="VREFP|Vref\\+|VREF\\+";

    /**
     * Values of an SHALT field: 0 keeps the default input and 1 selects the alternate one.
     */
    protected static final long SHALT_DEFAULT = 0;
    protected static final long SHALT_ALTERNATE = 1;
    /**
     * SHMOD codes: bit 0 picks signed over unsigned and bit 1 picks differential over
     * single-ended, so 3 is differential signed.
     */
    protected static final int SHMOD_SINGLE_UNSIGNED = 0;
    protected static final int SHMOD_SINGLE_SIGNED = 1;
    protected static final int SHMOD_DIFF_UNSIGNED = 2;
    protected static final int SHMOD_DIFF_SIGNED = 3;
    /**
     * TRGSRC field value meaning no trigger source for that slot.
     */
    protected static final long TRGSRC_NONE= 0;

    /**
     * Trigger source codes held in adcTRGSRC; code 2 has no constant here, and codes 4 to 12 match
     * the nine peripherals fetched in retrievePeripherals.
     */
    protected static final long TRGSRC_GSWTRG = 1; // GSWTRG bit
    protected static final long TRGSRC_STRIG = 3; // Manual start conversion
    protected static final long TRGSRC_INT0 = 4; // /INT0 External interrupt
    protected static final long TRGSRC_TMR1 = 5; // Timer1 Period match
    protected static final long TRGSRC_TMR3 = 6; // Timer3 Period match
    protected static final long TRGSRC_TMR5 = 7; // Timer5 Period match
    protected static final long TRGSRC_OCMP1= 8; // OC1 interrupt
    protected static final long TRGSRC_OCMP3= 9; // OC3 interrupt
    protected static final long TRGSRC_OCMP5= 10; // OC5 interrupt
    protected static final long TRGSRC_C1OUT= 11; // output of comparator 1
    protected static final long TRGSRC_C2OUT= 12; // output of comparator 2
    protected static final long TRGSRC_RQCONVRT= 99; // RQCONVRT bit

    /**
     * Bit 0 of VREFSEL selects the external Vref+ pin and bit 1 the external Vref- pin, per the
     * listed mappings: codes 1 and 3 use external Vref+, codes 2 and 3 external Vref-.
     */
    protected static final int VREFSEL_AVDD_AVSS = 0; // Vref+ = AVdd, Vref- = AVss
    protected static final int VREFSEL_VREFP_AVSS = 1; // Vref+ = External Vref+ Pin, Vref- = AVss
    protected static final int VREFSEL_AVDD_VREFN = 2; // Vref+ = AVdd, Vref- = External Vref- Pin
    protected static final int VREFSEL_VREFP_VREFN = 3; // Vref+ = External Vref+ Pin, Vref- = External Vref- Pin

    /**
     * Holding fields (adc*) are assigned in this class only by the observers' update methods, so
     * before the first change event on their register they keep Java's default of 0.
     */
    protected long adcADCDIV;                   // holding variable for field contents
    protected long adcADCEN;                    // holding variable for field contents
    /**
     * Per-comparator holding arrays are indexed from 0, so comparator register AD1CMP1 fills index
     * 0.
     */
    protected long[] adcADCMPHI = new long[MAX_COMPARATORS];    // holding array for field contents
    protected long[] adcADCMPLO = new long[MAX_COMPARATORS];    // holding array for field contents
    protected long adcADCRDY;                   // holding variable for field contents
    protected long adcADCSEL;                   // holding variable for field contents
    /**
     * One group interrupt enable per input 0 to 44, filled from AD1GIRQEN1 and AD1GIRQEN2 by two
     * separate observers.
     */
    protected long[] adcADGIEN = new long[MAX_ANS_INPUTS];    // holding array for field contents
    protected long adcADINSEL;                  // holding variable for field contents
    protected long[] adcAFEN = new long[MAX_OVERSAMPLERS];      // holding array for field contents
    protected long[] adcAFGIEN = new long[MAX_OVERSAMPLERS];    // holding array for field contents
    protected long[] adcAFRDY = new long[MAX_OVERSAMPLERS];     // holding array for field contents
    /**
     * SHALT values for the five dedicated circuits and SHMOD values for all six, both from
     * AD1IMOD.
     */
    protected long[] adcSHALT = new long[MAX_DED_SAMP_AND_HOLD];   // holding array for field contents
    protected long[] adcSHMOD = new long[MAX_SAMP_AND_HOLD];       // holding array for field contents
    protected long adcADSIDL;                   // holding variable for field contents
    protected long[] adcAINID = new long[MAX_OVERSAMPLERS];     // holding array for field contents
    /**
     * Ready bits per input, filled by the AD1STAT1 and AD1STAT2 observers.
     */
    protected long[] adcARDY = new long[MAX_ANS_INPUTS];   // holding array for field contents
    protected long adcBOOST;                    // holding variable for field contents
    protected long adcCAL;                      // holding variable for field contents
    /**
     * Filter channel selection per AD1FLTR register, read by ObserverAD1FLTRCommon.
     */
    protected long[] adcCHNLID = new long[MAX_OVERSAMPLERS]; //channel that comparator and/or oversampler compares
    /**
     * Compare enable bits indexed [comparator][input], refreshed as a whole row when that
     * comparator's AD1CMPEN changes.
     */
    protected long[][] adcCMPE = new long[MAX_COMPARATORS][MAX_COMPARATOR_INPUTS];    // holding array for field contents
    /**
     * Scan select bits per input, filled from AD1CSS1 and AD1CSS2.
     */
    protected long[] adcCSS = new long[MAX_ANS_INPUTS];       // holding array for field contents
    protected long[] adcDCMPED = new long[MAX_COMPARATORS];     // holding array for field contents
    protected long[] adcDCMPGIEN = new long[MAX_COMPARATORS];   // holding array for field contents
    protected long adcEIE;                      // holding variable for field contents
    protected long[] adcENDCMP = new long[MAX_COMPARATORS];     // holding array for field contents
    protected long adcFRACT;                    // holding variable for field contents
    protected long adcFILTRDLY;                 // holding variable for field contents
    protected long[] adcFLTRDATA = new long[MAX_OVERSAMPLERS];    // holding array for field contents
    protected long adcGSWTRG;                   // holding variable for field contents
    protected long[] adcIEBTWN = new long[MAX_COMPARATORS];     // holding array for field contents
    protected long[] adcIEHIHI = new long[MAX_COMPARATORS];     // holding array for field contents
    protected long[] adcIEHILO = new long[MAX_COMPARATORS];     // holding array for field contents
    protected long[] adcIELOHI = new long[MAX_COMPARATORS];     // holding array for field contents
    protected long[] adcIELOLO = new long[MAX_COMPARATORS];     // holding array for field contents
    protected long adcLOWPWR;                   // holding variable for field contents
    protected long[] adcOVRSAM = new long[MAX_OVERSAMPLERS];     // holding array for field contents
    protected long adcRQCONVRT;                 // holding variable for field contents
    protected long adcSAMC;                     // holding variable for field contents
    protected long adcSTRGSRC;                  // holding variable for field contents

    // innately indexed by trigger, not finely indicated in the TRGR register (e.g. TRGSRC0)
    protected long[] adcTRGSRC = new long[MAX_TRGSRC];       // holding array for field contents
    /**
     * VREFSEL value from AD1CON3; its codes are the VREFSEL_* constants.
     */
    protected long adcVREFSEL;                  // holding variable for field contents
    /**
     * Field names (field*) come from retrieveSFRField and stay null when the register or field is
     * absent; has* is set from that null test.
     */
    protected String fieldADCDIV;            // field name
    protected String fieldADCEN;             // field name
    protected String[] fieldADCMPHI = new String[MAX_COMPARATORS];   // field name
    protected String[] fieldADCMPLO = new String[MAX_COMPARATORS];   // field name
    protected String fieldADCRDY;            // field name
    protected String fieldADCSEL;            // field name
    protected String[] fieldADGIEN = new String[MAX_ANS_INPUTS]; // field name
    /**
     * Per-input conversion flag field names; each is searched in the IFS registers, not in an ADC
     * register.
     */
    protected String[] fieldAD1DIF = new String[MAX_ANS_INPUTS]; // field name
    protected String[] fieldAD1DCIF = new String[MAX_COMPARATORS]; // field name
    protected String[] fieldAD1DFIF = new String[MAX_OVERSAMPLERS]; // field name
    protected String fieldAD1IF;             // field name
    protected String fieldADINSEL;           // field name
    protected String fieldADSIDL;            // field name
    protected String[] fieldAFEN = new String[MAX_OVERSAMPLERS];     // field name
    protected String[] fieldAFGIEN = new String[MAX_OVERSAMPLERS];   // field name
    protected String[] fieldAFRDY = new String[MAX_OVERSAMPLERS];    // field name
    protected String[] fieldAINID = new String[MAX_OVERSAMPLERS];    // field name
    protected String[] fieldARDY = new String[MAX_ANS_INPUTS];  // field name
    protected String fieldBOOST;             // field name
    protected String fieldCAL;               // field name
    protected String[] fieldCHNLID = new String[MAX_OVERSAMPLERS];  // field name
    /**
     * Compare enable field names indexed [comparator][input], like adcCMPE.
     */
    protected String[][] fieldCMPE = new String[MAX_COMPARATORS][MAX_COMPARATOR_INPUTS]; // field name
    protected String[] fieldCSS = new String[MAX_ANS_INPUTS];      // field name
    protected String[] fieldDCMPED = new String[MAX_COMPARATORS];    // field name
    protected String[] fieldDCMPGIEN = new String[MAX_COMPARATORS];  // field name
    protected String fieldEIE;               // field name
    protected String[] fieldENDCMP = new String[MAX_COMPARATORS];    // field name
    protected String fieldFRACT;             // field name
    protected String fieldFILTRDLY;          // field name
    protected String[] fieldFLTRDATA = new String[MAX_OVERSAMPLERS];   // field name
    protected String fieldGSWTRG;            // field name
    protected String[] fieldIEBTWN = new String[MAX_COMPARATORS];    // field name
    protected String[] fieldIEHIHI = new String[MAX_COMPARATORS];    // field name
    protected String[] fieldIEHILO = new String[MAX_COMPARATORS];    // field name
    protected String[] fieldIELOHI = new String[MAX_COMPARATORS];    // field name
    protected String[] fieldIELOLO = new String[MAX_COMPARATORS];    // field name
    protected String fieldLOWPWR;            // field name
    protected String[] fieldOVRSAM = new String[MAX_OVERSAMPLERS];    // field name
    protected String fieldRQCONVRT;          // field name
    protected String fieldSAMC;              // field name
    protected String[] fieldSHALT = new String[MAX_DED_SAMP_AND_HOLD];   // field name
    protected String[] fieldSHMOD = new String[MAX_SAMP_AND_HOLD];       // field name
    protected String fieldSTRGSRC;           // field name

    // innately indexed by trigger, not finely indicated in the TRGR register (e.g. TRGSRC0)
    protected String[] fieldTRGSRC = new String[MAX_TRGSRC];       // field name
    protected String fieldVREFSEL;           // field name
    /**
     * Existence flags (has*) are set only in determineFields and only for registers that were
     * found, so a missing register leaves its flags false. Every observer tests these flags before
     * calling readField.
     */
    protected boolean hasADCDIV;             // flag for field existence
    protected boolean hasADCEN;              // flag for field existence
    protected boolean[] hasADCMPHI = new boolean[MAX_COMPARATORS];   // flag for field existence
    protected boolean[] hasADCMPLO = new boolean[MAX_COMPARATORS];   // flag for field existence
    protected boolean hasADCRDY;             // flag for field existence
    protected boolean hasADCSEL;             // flag for field existence
    protected boolean[] hasAD1DIF = new boolean[MAX_ANS_INPUTS];  // flag for field existence
    protected boolean[] hasAD1DCIF = new boolean[MAX_COMPARATORS];  // flag for field existence
    protected boolean[] hasAD1DFIF = new boolean[MAX_COMPARATORS];  // flag for field existence
    protected boolean hasAD1IF;              // flag for field existence
    /**
     * Declared with the brackets after the name; this is the same boolean array type as its
     * neighbours.
     */
    protected boolean hasADGIEN[] = new boolean[MAX_ANS_INPUTS]; // flag for field existence
    protected boolean hasADINSEL;            // flag for field existence
    protected boolean hasADSIDL;             // flag for field existence
    protected boolean[] hasAFEN = new boolean[MAX_OVERSAMPLERS];      // flag for field existence
    protected boolean[] hasAFGIEN = new boolean[MAX_OVERSAMPLERS];    // flag for field existence
    protected boolean[] hasAFRDY = new boolean[MAX_OVERSAMPLERS];     // flag for field existence
    protected boolean[] hasAINID = new boolean[MAX_OVERSAMPLERS];     // flag for field existence
    protected boolean[] hasARDY = new boolean[MAX_ANS_INPUTS];   // flag for field existence
    protected boolean hasBOOST;              // flag for field existence
    protected boolean hasCAL;                // flag for field existence
    protected boolean[] hasCHNLID = new boolean[MAX_OVERSAMPLERS];   // flag for field existence
    protected boolean[][] hasCMPE = new boolean[MAX_COMPARATORS][MAX_COMPARATOR_INPUTS]; // flag for field existence
    protected boolean[] hasCSS = new boolean[MAX_ANS_INPUTS];       // flag for field existence
    protected boolean[] hasDCMPED = new boolean[MAX_COMPARATORS];     // flag for field existence
    protected boolean[] hasDCMPGIEN = new boolean[MAX_COMPARATORS];   // flag for field existence
    protected boolean hasEIE;                // flag for field existence
    protected boolean[] hasENDCMP = new boolean[MAX_COMPARATORS];     // flag for field existence
    protected boolean hasFRACT;              // flag for field existence
    protected boolean hasFILTRDLY;           // flag for field existence
    protected boolean[] hasFLTRDATA = new boolean[MAX_OVERSAMPLERS];    // flag for field existence
    protected boolean hasGSWTRG;             // flag for field existence
    protected boolean[] hasIEBTWN = new boolean[MAX_COMPARATORS];     // flag for field existence
    protected boolean[] hasIEHIHI = new boolean[MAX_COMPARATORS];     // flag for field existence
    protected boolean[] hasIEHILO = new boolean[MAX_COMPARATORS];     // flag for field existence
    protected boolean[] hasIELOHI = new boolean[MAX_COMPARATORS];     // flag for field existence
    protected boolean[] hasIELOLO = new boolean[MAX_COMPARATORS];     // flag for field existence
    protected boolean hasLOWPWR;             // flag for field existence
    protected boolean[] hasOVRSAM = new boolean[MAX_OVERSAMPLERS];     // flag for field existence
    protected boolean hasRQCONVRT;           // flag for field existence
    protected boolean hasSAMC;               // flag for field existence
    protected boolean[] hasSHALT = new boolean[MAX_DED_SAMP_AND_HOLD];    // flag for field existence
    protected boolean[] hasSHMOD = new boolean[MAX_SAMP_AND_HOLD];        // flag for field existence
    protected boolean hasSTRGSRC;            // flag for field existence
    protected boolean[] hasTRGSRC = new boolean[MAX_TRGSRC];       // flag for field existence
    protected boolean hasVREFSEL;            // flag for field existence
    /**
     * Message handler taken from the data store in init.
     */
    protected MessageHandler msgHandler;
    /**
     * Refreshed from the processor in reset; until reset runs it stays 0.
     */
    protected long nanosPerCycle;  //nanoseconds to execute one instruction cycle
    protected long nanosPerTAD;  //nanoseconds per TAD
    protected long nanosPerRC;  //nanoseconds per RC clock
    /**
     * Observer references are non-null only where createObservers found the register; deInit sets
     * them back to null after removing them.
     */
    protected SFR.SFRObserver[] observerAD1CMP = new SFR.SFRObserver[MAX_COMPARATORS];
    protected SFR.SFRObserver[] observerAD1CMPEN = new SFR.SFRObserver[MAX_COMPARATORS];
    protected SFR.SFRObserver[] observerAD1CMPCON = new SFR.SFRObserver[MAX_COMPARATORS];
    protected SFR.SFRObserver observerAD1CON1;
    protected SFR.SFRObserver observerAD1CON2;
    protected SFR.SFRObserver observerAD1CON3;
    protected SFR.SFRObserver observerAD1CSS1;
    protected SFR.SFRObserver observerAD1CSS2;
    protected SFR.SFRObserver[] observerAD1FLTR = new SFR.SFRObserver[MAX_OVERSAMPLERS];
    protected SFR.SFRObserver observerAD1GIRQEN1;
    protected SFR.SFRObserver observerAD1GIRQEN2;
    protected SFR.SFRObserver observerAD1IMOD;
    protected SFR.SFRObserver observerAD1STAT1;
    protected SFR.SFRObserver observerAD1STAT2;
    protected SFR.SFRObserver[] observerAD1TRGR = new SFR.SFRObserver[MAX_AD1TRGR];
    /**
     * Peripheral set of the processor, used by retrievePeripherals to find the trigger peripherals
     * by name.
     */
    protected PeripheralSet periphSet;
    protected Peripheral periphCOMP1;
    protected Peripheral periphCOMP2;
    protected Peripheral periphINT0;
    protected Peripheral periphOC1;
    protected Peripheral periphOC3;
    protected Peripheral periphOC5;
    protected Peripheral periphTMR1;
    protected Peripheral periphTMR3;
    protected Peripheral periphTMR5;
    /**
     * Analog pins AN0 to AN49 by index, as returned by retrievePin.
     */
    protected Pin[] pinAN = new Pin[MAX_ANS];
    protected Pin pinAVDD;
    protected Pin pinAVSS;
    protected Pin pinVREFN;
    protected Pin pinVREFP;
    protected Processor processor;
    /**
     * Register references are null where retrieveSFR found no match; most later steps test for
     * null before using them.
     */
    protected SFR[] sfrAD1CAL = new SFR[MAX_AD1CAL];
    protected SFR[] sfrAD1CMP = new SFR[MAX_COMPARATORS];
    protected SFR[] sfrAD1CMPEN = new SFR[MAX_COMPARATORS];
    protected SFR[] sfrAD1CMPCON = new SFR[MAX_COMPARATORS];
    protected SFR sfrAD1CON1;
    protected SFR sfrAD1CON2;
    protected SFR sfrAD1CON3;
    protected SFR sfrAD1CSS1;
    protected SFR sfrAD1CSS2;
    /**
     * Data registers for inputs 0 to 44; they are looked up but have no observer here.
     */
    protected SFR[] sfrAD1DATA = new SFR[MAX_ANS_INPUTS]; // ADC Data Register
    /**
     * Each entry is the IFS register holding that input's conversion flag, not a register of its
     * own.
     */
    protected SFR[] sfrAD1DIF = new SFR[MAX_ANS_INPUTS]; // signals completion of conversion to interrupt controller
    protected SFR[] sfrAD1DCIF = new SFR[MAX_COMPARATORS]; // signals completion of comparison to interrupt controller
    protected SFR[] sfrAD1DFIF = new SFR[MAX_OVERSAMPLERS]; // signals when new filtered oversampled result available
    /**
     * IFS register that holds the AD1IF field.
     */
    protected SFR sfrAD1IF; //A/D Interrupt flag status register (not the interrupt)
    protected SFR[] sfrAD1FLTR = new SFR[MAX_OVERSAMPLERS];
    protected SFR sfrAD1GIRQEN1;
    protected SFR sfrAD1GIRQEN2;
    protected SFR sfrAD1IMOD;
    protected SFR sfrAD1STAT1;
    protected SFR sfrAD1STAT2;
    protected SFR[] sfrAD1TRGR = new SFR[MAX_AD1TRGR];
    /**
     * One re-entry guard shared by every observer of this instance. While any update is running,
     * every further SFR_CHANGED event reaching any of these observers is ignored rather than
     * queued.
     */
    protected boolean updating;

    /**
     * Only stores the name through the base class; pins, registers and observers are wired up
     * later by init.
     */
    public ADC12Common( String name ){
        super( name );
    }

    /*
    Connect to peripheral.
   @param ds is the simulator configuration database
   @param pd is the info about this peripheral
    */
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd ){
        // The base init runs first because the next line reads the processor from dataStore.
        super.init( ds, pd );
        processor = dataStore.getProcessor();
        // The peripheral set comes from the processor, so this must follow the processor lookup.
        periphSet = processor.getPeripheralSet();
        msgHandler = dataStore.getMessageHandler();
        // Pins and peripherals do not depend on the registers, but they are gathered before the
        // register lookups.
        retrievePins();
        retrievePeripherals();
        // Registers must be found before determineFields, which looks up fields only in registers
        // that are non-null.
        retrieveSFRs();
        determineFields();
        // Observer constructors read has* and field* to seed their previous values, so creation
        // must follow determineFields.
        createObservers();
        // The check hook runs after observers exist but before they are registered, so no change
        // event can reach an observer while it runs.
        sanityCheck();
        // Registration comes last, so no observer can be called before its fields and seed values
        // are in place.
        setupObservers();
    }

    /*
    Disconnect from peripheral: remove all registered observers.
    */
    @Override
    public void deInit(){
        // Each branch removes an observer only if both the register and the observer exist, then
        // nulls the reference so a second deInit skips it.
        super.deInit();
        // One loop index covers the comparator registers and the filter registers together, using
        // the equal counts of comparators and oversamplers.
        for ( int c = 0; c < MAX_COMPARATORS; c++ ) {
            if(sfrAD1CMP[c] != null && observerAD1CMP[c] != null){
                sfrAD1CMP[c].removeObserver(observerAD1CMP[c]);
                observerAD1CMP[c] = null;
            }
            if(sfrAD1CMPEN[c] != null && observerAD1CMPEN[c] != null){
                sfrAD1CMPEN[c].removeObserver(observerAD1CMPEN[c]);
                observerAD1CMPEN[c] = null;
            }
            if(sfrAD1CMPCON[c] != null && observerAD1CMPCON[c] != null){
                sfrAD1CMPCON[c].removeObserver(observerAD1CMPCON[c]);
                observerAD1CMPCON[c] = null;
            }
            if(sfrAD1FLTR[c] != null && observerAD1FLTR[c] != null){
                sfrAD1FLTR[c].removeObserver(observerAD1FLTR[c]);
                observerAD1FLTR[c] = null;
            }
        }
        if(sfrAD1CON1 != null && observerAD1CON1 != null){
            sfrAD1CON1.removeObserver(observerAD1CON1);
            observerAD1CON1 = null;
        }
        if(sfrAD1CON2 != null && observerAD1CON2 != null){
            sfrAD1CON2.removeObserver(observerAD1CON2);
            observerAD1CON2 = null;
        }
        if(sfrAD1CON3 != null && observerAD1CON3 != null){
            sfrAD1CON3.removeObserver(observerAD1CON3);
            observerAD1CON3 = null;
        }
        if(sfrAD1CSS1 != null && observerAD1CSS1 != null){
            sfrAD1CSS1.removeObserver(observerAD1CSS1);
            observerAD1CSS1 = null;
        }
        if(sfrAD1CSS2 != null && observerAD1CSS2 != null){
            sfrAD1CSS2.removeObserver(observerAD1CSS2);
            observerAD1CSS2 = null;
        }
        if(sfrAD1GIRQEN1 != null && observerAD1GIRQEN1 != null){
            sfrAD1GIRQEN1.removeObserver(observerAD1GIRQEN1);
            observerAD1GIRQEN1 = null;
        }
        if(sfrAD1GIRQEN2 != null && observerAD1GIRQEN2 != null){
            sfrAD1GIRQEN2.removeObserver(observerAD1GIRQEN2);
            observerAD1GIRQEN2 = null;
        }
        if(sfrAD1IMOD != null && observerAD1IMOD != null){
            sfrAD1IMOD.removeObserver(observerAD1IMOD);
            observerAD1IMOD = null;
        }
        if(sfrAD1STAT1 != null && observerAD1STAT1 != null){
            sfrAD1STAT1.removeObserver(observerAD1STAT1);
            observerAD1STAT1 = null;
        }
        if(sfrAD1STAT2 != null && observerAD1STAT2 != null){
            sfrAD1STAT2.removeObserver(observerAD1STAT2);
            observerAD1STAT2 = null;
        }
        for ( int t = 0; t < MAX_AD1TRGR; t++ ) {
            if(sfrAD1TRGR[t] != null && observerAD1TRGR[t] != null){
                sfrAD1TRGR[t].removeObserver(observerAD1TRGR[t]);
                observerAD1TRGR[t] = null;
            }
        }
    }


    /*
    Reset peripheral
    */
    @Override
    public void reset(){
        // Reset only refreshes the instruction-cycle time from the processor; the held field
        // values are not cleared here.
        nanosPerCycle = processor.getNanoSecondsPerInstruction();
    }


    //______________CONNECTIONS___________________________
    /*
    Retrieve ADC external pins
     */
    protected void retrievePins() {
        // Pin i gets the name ANi, for i from 0 to 49.
        for ( int a = 0; a < MAX_ANS; a++ ) {
            pinAN[a] = retrievePin(PATTERN_AN[a]);
        }
        pinAVDD = retrievePin(PATTERN_AVDD);
        pinAVSS = retrievePin(PATTERN_AVSS);
        // The reference pins use the alternative patterns, so any of the accepted spellings finds
        // the pin.
        pinVREFN = retrievePin(PATTERN_VREFN);
        pinVREFP = retrievePin(PATTERN_VREFP);
    }

    /*
    Retrieve Peripherals that are connected to the ADC
     */
    protected  void retrievePeripherals(){
        // Looks up each trigger peripheral by its plain name; they correspond to trigger codes
        // INT0, TMR1/3/5, OC1/3/5 and the two comparator outputs.
        periphCOMP1 = periphSet.getPeripheral(PATTERN_COMP1);
        periphCOMP2 = periphSet.getPeripheral(PATTERN_COMP2);
        periphINT0 = periphSet.getPeripheral(PATTERN_INT0);
        periphOC1 = periphSet.getPeripheral(PATTERN_OC1);
        periphOC3 = periphSet.getPeripheral(PATTERN_OC3);
        periphOC5 = periphSet.getPeripheral(PATTERN_OC5);
        periphTMR1 = periphSet.getPeripheral(PATTERN_TMR1);
        periphTMR3 = periphSet.getPeripheral(PATTERN_TMR3);
        periphTMR5 = periphSet.getPeripheral(PATTERN_TMR5);
    }


    //______________SFR REGISTER FIELD SPECIFIC_________
    /*
    Utility method to get SFR's for this module.
     */
    protected void retrieveSFRs(){
        // The flag register is found by the IFS pattern plus the field it must contain, unlike the
        // ADC registers, which are found by their own names.
        sfrAD1IF = retrieveSFR( PATTERN_IFS, PATTERN_AD1IF );
        for ( int c = 0; c < MAX_AD1CAL; c++ ) {
            sfrAD1CAL[c] = retrieveSFR(PATTERN_AD1CAL[c]);
        }
        // For each index c this gathers comparator c + 1's compare, enable and control registers,
        // filter register c + 1 and that comparator's flag register.
        for ( int c = 0; c < MAX_COMPARATORS; c++ ) {
            sfrAD1CMP[c] = retrieveSFR(PATTERN_AD1CMP[c]);
            sfrAD1CMPEN [c] = retrieveSFR(PATTERN_AD1CMPEN[c]);
            sfrAD1CMPCON [c] = retrieveSFR(PATTERN_AD1CMPCON[c]);
            sfrAD1FLTR[c] = retrieveSFR(PATTERN_AD1FLTR[c]);
            sfrAD1DCIF[c] = retrieveSFR( PATTERN_IFS, PATTERN_AD1DCIF[c] );

        }
        sfrAD1CON1 = retrieveSFR(PATTERN_AD1CON1);
        sfrAD1CON2 = retrieveSFR(PATTERN_AD1CON2);
        sfrAD1CON3 = retrieveSFR(PATTERN_AD1CON3);
        sfrAD1CSS1 = retrieveSFR(PATTERN_AD1CSS1);
        // Data register d and the IFS register holding conversion flag d are found in the same
        // pass for inputs 0 to 44.
        for ( int d = 0; d < MAX_ANS_INPUTS; d++ ) {
            sfrAD1DATA[d]=retrieveSFR( PATTERN_AD1DATA[d] );
            sfrAD1DIF[d] = retrieveSFR( PATTERN_IFS, PATTERN_AD1DIF[d] );
        }
        sfrAD1CSS2 = retrieveSFR(PATTERN_AD1CSS2);
        sfrAD1GIRQEN1 = retrieveSFR(PATTERN_AD1GIRQEN1);
        sfrAD1GIRQEN2 = retrieveSFR(PATTERN_AD1GIRQEN2);
        sfrAD1IMOD = retrieveSFR(PATTERN_AD1IMOD);
        sfrAD1STAT1 = retrieveSFR(PATTERN_AD1STAT1);
        sfrAD1STAT2 = retrieveSFR(PATTERN_AD1STAT2);
        // Trigger register t + 1 goes to index t, for t from 0 to 2.
        for ( int t = 0; t < MAX_AD1TRGR; t++ ) {
            sfrAD1TRGR[t] = retrieveSFR(PATTERN_AD1TRGR[t]);
        }
        // Filter flag registers are found by IFS pattern plus flag name, like the other flags.
        for ( int o = 0; o < MAX_OVERSAMPLERS; o++ ) {
            sfrAD1DFIF[o] = retrieveSFR( PATTERN_IFS, PATTERN_AD1DFIF[o] );
        }
    }

    /**
     * Looks up each field only inside a register found by retrieveSFRs and records its existence
     * in the matching has* flag; fields of a missing register keep null names and false flags.
     */
    protected void determineFields() {
        if(sfrAD1IF != null){
            // The flag field name is looked up with the same IFS pattern and flag name that found
            // the register.
            fieldAD1IF = retrieveSFRField( PATTERN_IFS, PATTERN_AD1IF );
            hasAD1IF = fieldAD1IF != null;
        }
        for ( int c = 0; c < MAX_COMPARATORS; c++ ) {
            if(sfrAD1CMP[c] != null){
                fieldADCMPHI[c] = retrieveSFRField( PATTERN_AD1CMP[c], PATTERN_ADCMPHI );
                hasADCMPHI[c] = fieldADCMPHI[c] != null;
                fieldADCMPLO[c] = retrieveSFRField( PATTERN_AD1CMP[c], PATTERN_ADCMPLO );
                hasADCMPLO[c] = fieldADCMPLO[c] != null;
            }
            if(sfrAD1CMPEN[c] != null){
                // All 32 compare enable bits are sought in this comparator's AD1CMPEN; an absent
                // bit leaves only its own flag false.
                for (int i = 0; i < MAX_COMPARATOR_INPUTS; i++) {
                    fieldCMPE[c][i] = retrieveSFRField(PATTERN_AD1CMPEN[c], PATTERN_CMPE[i]);
                    hasCMPE[c][i] = fieldCMPE[c][i] != null;
                }
            }
            if(sfrAD1CMPCON[c] != null){
                fieldAINID[c] = retrieveSFRField( PATTERN_AD1CMPCON[c], PATTERN_AINID );
                hasAINID[c] = fieldAINID[c] != null;
                fieldDCMPED[c] = retrieveSFRField( PATTERN_AD1CMPCON[c], PATTERN_DCMPED );
                hasDCMPED[c] = fieldDCMPED[c] != null;
                fieldDCMPGIEN[c] = retrieveSFRField( PATTERN_AD1CMPCON[c], PATTERN_DCMPGIEN );
                hasDCMPGIEN[c] = fieldDCMPGIEN[c] != null;
                fieldENDCMP[c] = retrieveSFRField( PATTERN_AD1CMPCON[c], PATTERN_ENDCMP );
                hasENDCMP[c] = fieldENDCMP[c] != null;
                fieldIEBTWN[c] = retrieveSFRField( PATTERN_AD1CMPCON[c], PATTERN_IEBTWN );
                hasIEBTWN[c] = fieldIEBTWN[c] != null;
                fieldIEHIHI[c] = retrieveSFRField( PATTERN_AD1CMPCON[c], PATTERN_IEHIHI );
                hasIEHIHI[c] = fieldIEHIHI[c] != null;
                fieldIEHILO[c] = retrieveSFRField( PATTERN_AD1CMPCON[c], PATTERN_IEHILO );
                hasIEHILO[c] = fieldIEHILO[c] != null;
                fieldIELOHI[c] = retrieveSFRField( PATTERN_AD1CMPCON[c], PATTERN_IELOHI );
                hasIELOHI[c] = fieldIELOHI[c] != null;
                fieldIELOLO[c] = retrieveSFRField( PATTERN_AD1CMPCON[c], PATTERN_IELOLO );
                hasIELOLO[c] = fieldIELOLO[c] != null;
            }
            // Filter fields are looked up per filter register c, reusing the comparator loop
            // index.
            if(sfrAD1FLTR[c] != null){
                fieldAFEN[c] = retrieveSFRField( PATTERN_AD1FLTR[c], PATTERN_AFEN );
                hasAFEN[c] = fieldAFEN[c] != null;
                fieldAFGIEN[c] = retrieveSFRField( PATTERN_AD1FLTR[c], PATTERN_AFGIEN );
                hasAFGIEN[c] = fieldAFGIEN[c] != null;
                fieldAFRDY[c] = retrieveSFRField( PATTERN_AD1FLTR[c], PATTERN_AFRDY );
                hasAFRDY[c] = fieldAFRDY[c] != null;
                fieldCHNLID[c] = retrieveSFRField( PATTERN_AD1FLTR[c], PATTERN_CHNLID );
                hasCHNLID[c] = fieldCHNLID[c] != null;
                fieldFLTRDATA[c] = retrieveSFRField( PATTERN_AD1FLTR[c], PATTERN_FLTRDATA );
                hasFLTRDATA[c] = fieldFLTRDATA[c] != null;
                fieldOVRSAM[c] = retrieveSFRField( PATTERN_AD1FLTR[c], PATTERN_OVRSAM );
                hasOVRSAM[c] = fieldOVRSAM[c] != null;
            }
            if(sfrAD1DCIF[c] != null){
                fieldAD1DCIF[c] = retrieveSFRField( PATTERN_IFS, PATTERN_AD1DCIF[c]);
                hasAD1DCIF[c] = fieldAD1DCIF[c] != null;
            }
        }
        // AD1CON1 supplies ADCEN, ADSIDL, EIE, FRACT, FILTRDLY and STRGSRC; AD1CON2 and AD1CON3
        // follow the same pattern below.
        if(sfrAD1CON1 != null){
            fieldADCEN = retrieveSFRField( PATTERN_AD1CON1, PATTERN_ADCEN );
            hasADCEN = fieldADCEN != null;
            fieldADSIDL = retrieveSFRField( PATTERN_AD1CON1, PATTERN_ADSIDL );
            hasADSIDL = fieldADSIDL != null;
            fieldEIE = retrieveSFRField( PATTERN_AD1CON1, PATTERN_EIE );
            hasEIE = fieldEIE != null;
            fieldFRACT = retrieveSFRField( PATTERN_AD1CON1, PATTERN_FRACT );
            hasFRACT = fieldFRACT != null;
            fieldFILTRDLY = retrieveSFRField( PATTERN_AD1CON1, PATTERN_FILTRDLY );
            hasFILTRDLY = fieldFILTRDLY != null;
            fieldSTRGSRC = retrieveSFRField( PATTERN_AD1CON1, PATTERN_STRGSRC );
            hasSTRGSRC = fieldSTRGSRC != null;
        }
        if(sfrAD1CON2 != null){
            fieldADCDIV = retrieveSFRField( PATTERN_AD1CON2, PATTERN_ADCDIV );
            hasADCDIV = fieldADCDIV != null;
            fieldADCRDY = retrieveSFRField( PATTERN_AD1CON2, PATTERN_ADCRDY );
            hasADCRDY = fieldADCRDY != null;
            fieldADCSEL = retrieveSFRField( PATTERN_AD1CON2, PATTERN_ADCSEL );
            hasADCSEL = fieldADCSEL != null;
            fieldBOOST = retrieveSFRField( PATTERN_AD1CON2, PATTERN_BOOST );
            hasBOOST = fieldBOOST != null;
            fieldLOWPWR = retrieveSFRField( PATTERN_AD1CON2, PATTERN_LOWPWR );
            hasLOWPWR = fieldLOWPWR != null;
            fieldSAMC = retrieveSFRField( PATTERN_AD1CON2, PATTERN_SAMC );
            hasSAMC = fieldSAMC != null;
        }
        if(sfrAD1CON3 != null){
            fieldADINSEL = retrieveSFRField( PATTERN_AD1CON3, PATTERN_ADINSEL );
            hasADINSEL = fieldADINSEL != null;
            fieldCAL = retrieveSFRField( PATTERN_AD1CON3, PATTERN_CAL );
            hasCAL = fieldCAL != null;
            fieldGSWTRG = retrieveSFRField( PATTERN_AD1CON3, PATTERN_GSWTRG );
            hasGSWTRG = fieldGSWTRG != null;
            fieldRQCONVRT = retrieveSFRField( PATTERN_AD1CON3, PATTERN_RQCONVRT );
            hasRQCONVRT = fieldRQCONVRT != null;
            fieldVREFSEL = retrieveSFRField( PATTERN_AD1CON3, PATTERN_VREFSEL );
            hasVREFSEL = fieldVREFSEL != null;
        }
        if(sfrAD1CSS1 != null){
            // AD1CSS1 carries scan bits 0 to 31 only; bits 32 and up are sought in AD1CSS2 below.
            for ( int c = 0; c < 32; c++ ) {
                fieldCSS[c] = retrieveSFRField( PATTERN_AD1CSS1, PATTERN_CSS[c] );
                hasCSS[c] = fieldCSS[c] != null;
            }
        }
        if(sfrAD1CSS2 != null){
            // Continues from 32 up to 44, so the two loops together cover each of the 45 inputs
            // exactly once.
            for ( int c = 32; c < MAX_ANS_INPUTS; c++ ) {
                fieldCSS[c] = retrieveSFRField( PATTERN_AD1CSS2, PATTERN_CSS[c] );
                hasCSS[c] = fieldCSS[c] != null;
            }
        }
        // Each input's flag field is sought only if its IFS register was found; input a uses the
        // name AD1D<a>IF.
        for ( int a = 0; a < MAX_ANS_INPUTS; a++ ) {
            if(sfrAD1DIF[a] != null){
                fieldAD1DIF[a] = retrieveSFRField( PATTERN_IFS, PATTERN_AD1DIF[a] );  // AD1D0IF...AD1D[MAX_ANS_INPUTS -1]IF
                hasAD1DIF[a] = fieldAD1DIF[a] != null;
            }
        }

        if(sfrAD1GIRQEN1 != null){
            // Same 0 to 31 versus 32 to 44 split as the scan select registers.
            for ( int a = 0; a < 32; a++ ) {
                fieldADGIEN[a] = retrieveSFRField( PATTERN_AD1GIRQEN1, PATTERN_ADGIEN[a] );
                hasADGIEN[a] = fieldADGIEN[a] != null;
            }
        }
        if(sfrAD1GIRQEN2 != null){
            for ( int a = 32; a < MAX_ANS_INPUTS; a++ ) {
                fieldADGIEN[a] = retrieveSFRField( PATTERN_AD1GIRQEN2, PATTERN_ADGIEN[a] );
                hasADGIEN[a] = fieldADGIEN[a] != null;
            }
        }

        // AD1IMOD holds both the five SHALT fields and the six SHMOD fields, so both loops depend
        // on the same register.
        if(sfrAD1IMOD != null){
            for ( int s = 0; s < MAX_DED_SAMP_AND_HOLD; s++ ) {
                fieldSHALT[s] = retrieveSFRField( PATTERN_AD1IMOD, PATTERN_SHALT[s] );
                hasSHALT[s] = fieldSHALT[s] != null;
            }
            for ( int s = 0; s < MAX_SAMP_AND_HOLD; s++ ) {
                fieldSHMOD[s] = retrieveSFRField( PATTERN_AD1IMOD, PATTERN_SHMOD[s] );
                hasSHMOD[s] = fieldSHMOD[s] != null;
            }
        }
        if(sfrAD1STAT1 != null){
            // Ready bits split like the scan bits: AD1STAT1 for 0 to 31, AD1STAT2 for 32 to 44.
            for ( int a = 0; a < 32; a++ ) {
                fieldARDY[a] = retrieveSFRField( PATTERN_AD1STAT1, PATTERN_ARDY[a] );
                hasARDY[a] = fieldARDY[a] != null;
            }
        }
        if(sfrAD1STAT2 != null){
            for ( int a = 32; a < MAX_ANS_INPUTS; a++ ) {
                fieldARDY[a] = retrieveSFRField( PATTERN_AD1STAT2, PATTERN_ARDY[a] );
                hasARDY[a] = fieldARDY[a] != null;
            }
        }
        for ( int t = 0; t < MAX_AD1TRGR; t++ ) {
            if(sfrAD1TRGR[t] != null) {
                // Register t covers slots 4t to 4t + 3: t = 0 gives TRGSRC0 to 3, t = 1 gives 4 to
                // 7, t = 2 gives 8 to 11.
                for (int u = t * 4; u < (t + 1) * 4; u++) {
                    //each TRGR register holds four TRGSRC fields
                    fieldTRGSRC[u] = retrieveSFRField(PATTERN_AD1TRGR[t], PATTERN_TRGSRC[u]);
                    hasTRGSRC[u] = fieldTRGSRC[u] != null;
                }
            }
        }
        // Filter flag o uses name AD1DF<o+1>IF, found in the IFS registers.
        for ( int o = 0; o < MAX_OVERSAMPLERS; o++ ) {
            if(sfrAD1DFIF[o] != null){
                fieldAD1DFIF[o] = retrieveSFRField( PATTERN_IFS, PATTERN_AD1DFIF[o] );  // AD1DF1IF...AD1DF6IF
                hasAD1DFIF[o] = fieldAD1DFIF[o] != null;
            }
        }

    }


    //_____________OBSERVERS_______________________________
    /*
    Create Observers
     */
    protected void createObservers(){
        // An observer is created only for a register that exists; its constructor seeds previous
        // values from the fields determineFields found.
        for ( int c = 0; c < MAX_COMPARATORS; c++ ) {
            if(sfrAD1CMP[c] != null){
                // The index passed in is the array index, so comparator register AD1CMP1 gets
                // observer 0.
                observerAD1CMP[c] = new ObserverAD1CMPCommon(c);
            }
            if(sfrAD1CMPEN[c] != null){
                observerAD1CMPEN[c] = new ObserverAD1CMPENCommon(c);
            }
            if(sfrAD1CMPCON[c] != null){
                observerAD1CMPCON[c] = new ObserverAD1CMPCONCommon(c);
            }
            if(sfrAD1FLTR[c] != null){
                observerAD1FLTR[c] = new ObserverAD1FLTRCommon(c);
            }
        }
        if(sfrAD1CON1 != null){
            observerAD1CON1 = new ObserverAD1CON1Common();
        }
        if(sfrAD1CON2 != null){
            observerAD1CON2 = new ObserverAD1CON2Common();
        }
        if(sfrAD1CON3 != null){
            observerAD1CON3 = new ObserverAD1CON3Common();
        }
        if(sfrAD1CSS1 != null){
            observerAD1CSS1 = new ObserverAD1CSS1Common();
        }
        if(sfrAD1CSS2 != null){
            observerAD1CSS2 = new ObserverAD1CSS2Common();
        }
        if(sfrAD1GIRQEN1 != null){
            observerAD1GIRQEN1 = new ObserverAD1GIRQEN1Common();
        }
        if(sfrAD1GIRQEN2 != null){
            observerAD1GIRQEN2 = new ObserverAD1GIRQEN2Common();
        }
        if(sfrAD1IMOD != null){
            observerAD1IMOD = new ObserverAD1IMODCommon();
        }
        if(sfrAD1STAT1 != null){
            observerAD1STAT1 = new ObserverAD1STAT1Common();
        }
        if(sfrAD1STAT2 != null){
            observerAD1STAT2 = new ObserverAD1STAT2Common();
        }
        // Trigger register t gets an observer that owns TRGSRC slots 4t to 4t + 3.
        for ( int t = 0; t < MAX_AD1TRGR; t++ ) {
            if(sfrAD1TRGR[t] != null){
                observerAD1TRGR[t] = new ObserverAD1TRGRCommon(t);
            }
        }
    }


    /*
    Configure observers
     */
    protected void setupObservers(){
        // Attaches each observer created above to its own register; a null register or observer is
        // skipped.
        for ( int c = 0; c < MAX_COMPARATORS; c++ ) {
            if(sfrAD1CMP[c] != null && observerAD1CMP[c] != null){
                // Only the comparator value registers are registered with observer type BOTH;
                // every other register uses the single-argument addObserver.
                sfrAD1CMP[c].addObserver( observerAD1CMP[c], SFR.SFRObserver.SFRObserverType.BOTH );
            }
            if(sfrAD1CMPEN[c] != null && observerAD1CMPEN[c] != null){
                sfrAD1CMPEN[c].addObserver( observerAD1CMPEN[c] );
            }
            if(sfrAD1CMPCON[c] != null && observerAD1CMPCON[c] != null){
                sfrAD1CMPCON[c].addObserver( observerAD1CMPCON[c] );
            }
            if(sfrAD1FLTR[c] != null && observerAD1FLTR[c] != null){
                sfrAD1FLTR[c].addObserver( observerAD1FLTR[c] );
            }
        }
        if(sfrAD1CON1 != null && observerAD1CON1 != null){
            sfrAD1CON1.addObserver( observerAD1CON1 );
        }
        if(sfrAD1CON2 != null && observerAD1CON2 != null){
            sfrAD1CON2.addObserver( observerAD1CON2 );
        }
        if(sfrAD1CON3 != null && observerAD1CON3 != null){
            sfrAD1CON3.addObserver( observerAD1CON3 );
        }
        if(sfrAD1CSS1 != null && observerAD1CSS1 != null){
            sfrAD1CSS1.addObserver( observerAD1CSS1 );
        }
        if(sfrAD1CSS2 != null && observerAD1CSS2 != null){
            sfrAD1CSS2.addObserver( observerAD1CSS2 );
        }
        if(sfrAD1GIRQEN1 != null && observerAD1GIRQEN1 != null){
            sfrAD1GIRQEN1.addObserver( observerAD1GIRQEN1 );
        }
        if(sfrAD1GIRQEN2 != null && observerAD1GIRQEN2 != null){
            sfrAD1GIRQEN2.addObserver( observerAD1GIRQEN2 );
        }
        if(sfrAD1IMOD != null && observerAD1IMOD != null){
            sfrAD1IMOD.addObserver( observerAD1IMOD );
        }
        if(sfrAD1STAT1 != null && observerAD1STAT1 != null){
            sfrAD1STAT1.addObserver( observerAD1STAT1 );
        }
        if(sfrAD1STAT2 != null && observerAD1STAT2 != null){
            sfrAD1STAT2.addObserver( observerAD1STAT2 );
        }
        for ( int t = 0; t < MAX_AD1TRGR; t++ ) {
            if(sfrAD1TRGR[t] != null && observerAD1TRGR[t] != null){
                sfrAD1TRGR[t].addObserver( observerAD1TRGR[t] );
            }
        }
    }

    /**
     * Empty hook that init calls between creating and registering observers; subclasses can
     * override it to check the has* flags.
     */
    protected void sanityCheck(){
    }

    /*
    Throw a SimulatorException when an SFR is missing.
    @param sfrName is the missing sfr
     */
    @Override
    protected void missingSFR(String sfrName ){
        // Reports a missing register as a SimulatorException of type SIM006; the name is appended
        // directly, so "AD1CON1" gives the message "missing sfrAD1CON1".
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr" + sfrName);
    }

    /*
    Throw a SimulatorException when an SFR field is missing.
    @param sfrName is the sfr
    @param fieldName is the missing field
     */
    @Override
    protected void missingSFRField(String sfrName,String fieldName ){
        // Same exception type; the text joins register and field with a dot, so AD1CON1 and ADCEN
        // give "missing sfr fieldAD1CON1.ADCEN".
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + sfrName + "." + fieldName);
    }

    /*
    Throw a SimulatorException when a pin is missing.
    @param pinName is the missing pin
     */
    @Override
    protected void missingPin(String pinName ){
        // Same exception type for a pin; the name follows the text with no separator.
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin" + pinName);
    }

//__________Inner Classes_____________________________
    protected class ObserverAD1CMPCommon implements SFR.SFRObserver {
        /**
         * Observer for one comparator's AD1CMP register; comp is its array index and picks which
         * entries of adcADCMPHI and adcADCMPLO it updates.
         */
        protected int comp;
        protected long prevADCMPHI;
        protected long prevADCMPLO;
        /**
         * Seeds the previous values straight from the register, while the matching holding values
         * stay 0 until the first change.
         */
        public ObserverAD1CMPCommon( int comp ) {
            this.comp = comp;
            if ( hasADCMPHI[comp] ) {
                prevADCMPHI = readField( sfrAD1CMP[comp], fieldADCMPHI[comp], null );
            }
            if ( hasADCMPLO[comp] ) {
                prevADCMPLO = readField( sfrAD1CMP[comp], fieldADCMPLO[comp], null );
            }
        }

        /**
         * On a change, moves the current holding values into prev and reads the high and low
         * compare limits again.
         */
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            // Events other than SFR_CHANGED are ignored, as is any event arriving while an update
            // on this instance is already running.
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            // Setting the shared flag before reading keeps a nested change event from starting a
            // second update.
            updating = true;
            // Previous values are taken from the holding fields, not the register, so they reflect
            // what the last update read.
            prevADCMPHI = adcADCMPHI[comp];
            prevADCMPLO = adcADCMPLO[comp];
            // A field missing on this device is skipped, and its holding value stays as it was.
            if ( hasADCMPHI[comp] ) {
                adcADCMPHI[comp] = readField( sfrAD1CMP[comp], fieldADCMPHI[comp], null );
            }
            if ( hasADCMPLO[comp] ) {
                adcADCMPLO[comp] = readField( sfrAD1CMP[comp], fieldADCMPLO[comp], null );
            }
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for one comparator's AD1CMPEN register, keeping the 32 compare enable bits of row
     * comp in adcCMPE.
     */
    protected class ObserverAD1CMPENCommon implements SFR.SFRObserver {
        protected int comp;
        protected long[] prevCMPE = new long[MAX_COMPARATOR_INPUTS];
        public ObserverAD1CMPENCommon( int comp ) {
            this.comp = comp;
            // Seeds only bits that exist; the rest of prevCMPE keeps 0.
            for ( int i=0; i < MAX_COMPARATOR_INPUTS; i++ ) {
                if ( hasCMPE[comp][i] ) {
                    prevCMPE[i] = readField( sfrAD1CMPEN[comp], fieldCMPE[comp][i], null );
                }
            }
        }

        /**
         * Copies the whole row of 32 bits into prevCMPE, then re-reads each bit that exists.
         */
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // The copy runs before the reads, so prevCMPE holds the row as it was before this
            // change.
            System.arraycopy(adcCMPE[comp], 0, prevCMPE, 0, MAX_COMPARATOR_INPUTS);
            for ( int i = 0; i < MAX_COMPARATOR_INPUTS; i++ ) {
                if ( hasCMPE[comp][i] ) {
                    adcCMPE[comp][i] = readField( sfrAD1CMPEN[comp], fieldCMPE[comp][i], null );
                }
            }
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for one comparator's AD1CMPCON register, covering its channel, enable, interrupt
     * enable and the five event condition fields.
     */
    protected class ObserverAD1CMPCONCommon implements SFR.SFRObserver {
        protected int comp;
        protected long prevAINID;
        protected long prevDCMPED;
        protected long prevDCMPGIEN;
        protected long prevENDCMP;
        protected long prevIEBTWN;
        protected long prevIEHIHI;
        protected long prevIEHILO;
        protected long prevIELOHI;
        protected long prevIELOLO;
        /**
         * Seeds each previous value from the register for fields that exist.
         */
        public ObserverAD1CMPCONCommon( int comp ) {
            this.comp = comp;
            if ( hasAINID[comp] ) {
                prevAINID = readField( sfrAD1CMPCON[comp], fieldAINID[comp], null );
            }
            if ( hasDCMPED[comp] ) {
                prevDCMPED = readField( sfrAD1CMPCON[comp], fieldDCMPED[comp], null );
            }
            if ( hasDCMPGIEN[comp] ) {
                prevDCMPGIEN = readField( sfrAD1CMPCON[comp], fieldDCMPGIEN[comp], null );
            }
            if ( hasENDCMP[comp] ) {
                prevENDCMP = readField( sfrAD1CMPCON[comp], fieldENDCMP[comp], null );
            }
            if ( hasIEBTWN[comp] ) {
                prevIEBTWN = readField( sfrAD1CMPCON[comp], fieldIEBTWN[comp], null );
            }
            if ( hasIEHIHI[comp] ) {
                prevIEHIHI = readField( sfrAD1CMPCON[comp], fieldIEHIHI[comp], null );
            }
            if ( hasIEHILO[comp] ) {
                prevIEHILO = readField( sfrAD1CMPCON[comp], fieldIEHILO[comp], null );
            }
            if ( hasIELOHI[comp] ) {
                prevIELOHI = readField( sfrAD1CMPCON[comp], fieldIELOHI[comp], null );
            }
            if ( hasIELOLO[comp] ) {
                prevIELOLO = readField( sfrAD1CMPCON[comp], fieldIELOLO[comp], null );
            }
        }

        /**
         * Saves all nine holding values and then re-reads each field that exists, under the shared
         * updating guard.
         */
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // All nine previous values are saved before any read, so they describe the state
            // before this change.
            prevAINID = adcAINID[comp];
            prevDCMPED = adcDCMPED[comp];
            prevDCMPGIEN = adcDCMPGIEN[comp];
            prevENDCMP = adcENDCMP[comp];
            prevIEBTWN = adcIEBTWN[comp];
            prevIEHIHI = adcIEHIHI[comp];
            prevIEHILO = adcIEHILO[comp];
            prevIELOHI = adcIELOHI[comp];
            prevIELOLO = adcIELOLO[comp];
            if ( hasAINID[comp] ) {
                adcAINID[comp] = readField( sfrAD1CMPCON[comp], fieldAINID[comp], null );
            }
            if ( hasDCMPED[comp] ) {
                adcDCMPED[comp] = readField( sfrAD1CMPCON[comp], fieldDCMPED[comp], null );
            }
            if ( hasDCMPGIEN[comp] ) {
                adcDCMPGIEN[comp] = readField( sfrAD1CMPCON[comp], fieldDCMPGIEN[comp], null );
            }
            if ( hasENDCMP[comp] ) {
                adcENDCMP[comp] = readField( sfrAD1CMPCON[comp], fieldENDCMP[comp], null );
            }
            if ( hasIEBTWN[comp] ) {
                adcIEBTWN[comp] = readField( sfrAD1CMPCON[comp], fieldIEBTWN[comp], null );
            }
            if ( hasIEHIHI[comp] ) {
                adcIEHIHI[comp] = readField( sfrAD1CMPCON[comp], fieldIEHIHI[comp], null );
            }
            if ( hasIEHILO[comp] ) {
                adcIEHILO[comp] = readField( sfrAD1CMPCON[comp], fieldIEHILO[comp], null );
            }
            if ( hasIELOHI[comp] ) {
                adcIELOHI[comp] = readField( sfrAD1CMPCON[comp], fieldIELOHI[comp], null );
            }
            if ( hasIELOLO[comp] ) {
                adcIELOLO[comp] = readField( sfrAD1CMPCON[comp], fieldIELOLO[comp], null );
            }

            // Clearing the flag last lets the next change event on any observer be processed.
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }


    /**
     * Observer for filter register comp, holding its enable, interrupt enable, ready, channel and
     * oversampling ratio fields.
     */
    protected class ObserverAD1FLTRCommon implements SFR.SFRObserver {
        protected int comp;
        protected long prevAFEN;
        protected long prevAFGIEN;
        protected long prevAFRDY;
        protected long prevCHNLID;
        protected long prevFLTRDATA;
        protected long prevOVRSAM;
        /**
         * Seeds all six previous values, FLTRDATA included, from the register for fields that
         * exist.
         */
        public ObserverAD1FLTRCommon( int comp ) {
            this.comp = comp;
            if ( hasAFEN[comp] ) {
                prevAFEN = readField( sfrAD1FLTR[comp], fieldAFEN[comp], null );
            }
            if ( hasAFGIEN[comp] ) {
                prevAFGIEN = readField( sfrAD1FLTR[comp], fieldAFGIEN[comp], null );
            }
            if ( hasAFRDY[comp] ) {
                prevAFRDY = readField( sfrAD1FLTR[comp], fieldAFRDY[comp], null );
            }
            if ( hasCHNLID[comp] ) {
                prevCHNLID = readField( sfrAD1FLTR[comp], fieldCHNLID[comp], null );
            }
            if ( hasFLTRDATA[comp] ) {
                prevFLTRDATA = readField( sfrAD1FLTR[comp], fieldFLTRDATA[comp], null );
            }
            if ( hasOVRSAM[comp] ) {
                prevOVRSAM = readField( sfrAD1FLTR[comp], fieldOVRSAM[comp], null );
            }
        }

        /**
         * Saves previous values and re-reads the fields of filter register comp; FLTRDATA is not
         * re-read here, so adcFLTRDATA is left as it was.
         */
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // Five previous values are refreshed from holding fields before the reads below.
            prevAFEN = adcAFEN[comp];
            prevAFGIEN = adcAFGIEN[comp];
            prevAFRDY = adcAFRDY[comp];
            prevCHNLID = adcCHNLID[comp];
            prevOVRSAM = adcOVRSAM[comp];
            if ( hasAFEN[comp] ) {
                adcAFEN[comp] = readField( sfrAD1FLTR[comp], fieldAFEN[comp], null );
            }
            if ( hasAFGIEN[comp] ) {
                adcAFGIEN[comp] = readField( sfrAD1FLTR[comp], fieldAFGIEN[comp], null );
            }
            if ( hasAFRDY[comp] ) {
                adcAFRDY[comp] = readField( sfrAD1FLTR[comp], fieldAFRDY[comp], null );
            }
            if ( hasCHNLID[comp] ) {
                adcCHNLID[comp] = readField( sfrAD1FLTR[comp], fieldCHNLID[comp], null );
            }
            if ( hasOVRSAM[comp] ) {
                adcOVRSAM[comp] = readField( sfrAD1FLTR[comp], fieldOVRSAM[comp], null );
            }

            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for AD1CON1, holding the enable, idle stop, EIE, FRACT, filter delay and STRGSRC
     * fields in single holding variables.
     */
    protected class ObserverAD1CON1Common implements SFR.SFRObserver {
        protected long prevADCEN;
        protected long prevADSIDL;
        protected long prevEIE;
        protected long prevFRACT;
        protected long prevFILTRDLY;
        protected long prevSTRGSRC;
        /**
         * Seeds previous values from AD1CON1 for fields that exist.
         */
        public ObserverAD1CON1Common() {
            if ( hasADCEN ) {
                prevADCEN = readField( sfrAD1CON1, fieldADCEN, null );
            }
            if ( hasADSIDL ) {
                prevADSIDL = readField( sfrAD1CON1, fieldADSIDL, null );
            }
            if ( hasEIE ) {
                prevEIE = readField( sfrAD1CON1, fieldEIE, null );
            }
            if ( hasFRACT ) {
                prevFRACT = readField( sfrAD1CON1, fieldFRACT, null );
            }
            if ( hasFILTRDLY ) {
                prevFILTRDLY = readField( sfrAD1CON1, fieldFILTRDLY, null );
            }
            if ( hasSTRGSRC ) {
                prevSTRGSRC = readField( sfrAD1CON1, fieldSTRGSRC, null );
            }
        }

        /**
         * Saves the six holding values as previous values, then re-reads each field that exists.
         */
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            prevADCEN = adcADCEN;
            prevADSIDL = adcADSIDL;
            prevEIE = adcEIE;
            prevFRACT = adcFRACT;
            prevFILTRDLY = adcFILTRDLY;
            prevSTRGSRC = adcSTRGSRC;
            if ( hasADCEN ) {
                adcADCEN = readField( sfrAD1CON1, fieldADCEN, null );
            }
            if ( hasADSIDL ) {
                adcADSIDL = readField( sfrAD1CON1, fieldADSIDL, null );
            }
            if ( hasEIE ) {
                adcEIE = readField( sfrAD1CON1, fieldEIE, null );
            }
            if ( hasFRACT ) {
                adcFRACT = readField( sfrAD1CON1, fieldFRACT, null );
            }
            if ( hasFILTRDLY ) {
                adcFILTRDLY = readField( sfrAD1CON1, fieldFILTRDLY, null );
            }
            if ( hasSTRGSRC ) {
                adcSTRGSRC = readField( sfrAD1CON1, fieldSTRGSRC, null );
            }

            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for AD1CON2, holding clock divider, ready, clock select, BOOST, low power and SAMC.
     */
    protected class ObserverAD1CON2Common implements SFR.SFRObserver {
        protected long prevADCDIV;
        protected long prevADCRDY;
        protected long prevADCSEL;
        protected long prevBOOST;
        protected long prevLOWPWR;
        protected long prevSAMC;
        /**
         * Seeds previous values from AD1CON2 for fields that exist.
         */
        public ObserverAD1CON2Common() {
            if ( hasADCDIV ) {
                prevADCDIV = readField( sfrAD1CON2, fieldADCDIV, null );
            }
            if ( hasADCRDY ) {
                prevADCRDY = readField( sfrAD1CON2, fieldADCRDY, null );
            }
            if ( hasADCSEL ) {
                prevADCSEL = readField( sfrAD1CON2, fieldADCSEL, null );
            }
            if ( hasBOOST ) {
                prevBOOST = readField( sfrAD1CON2, fieldBOOST, null );
            }
            if ( hasLOWPWR ) {
                prevLOWPWR = readField( sfrAD1CON2, fieldLOWPWR, null );
            }
            if ( hasSAMC ) {
                prevSAMC = readField( sfrAD1CON2, fieldSAMC, null );
            }
        }

        /**
         * Same save-then-read steps as the other observers, applied to the six AD1CON2 fields.
         */
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            prevADCDIV = adcADCDIV;
            prevADCRDY = adcADCRDY;
            prevADCSEL = adcADCSEL;
            prevBOOST = adcBOOST;
            prevLOWPWR = adcLOWPWR;
            prevSAMC = adcSAMC;
            if ( hasADCDIV ) {
                adcADCDIV = readField( sfrAD1CON2, fieldADCDIV, null );
            }
            if ( hasADCRDY ) {
                adcADCRDY = readField( sfrAD1CON2, fieldADCRDY, null );
            }
            if ( hasADCSEL ) {
                adcADCSEL = readField( sfrAD1CON2, fieldADCSEL, null );
            }
            if ( hasBOOST ) {
                adcBOOST = readField( sfrAD1CON2, fieldBOOST, null );
            }
            if ( hasLOWPWR ) {
                adcLOWPWR = readField( sfrAD1CON2, fieldLOWPWR, null );
            }
            if ( hasSAMC ) {
                adcSAMC = readField( sfrAD1CON2, fieldSAMC, null );
            }

            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for AD1CON3, holding the input select, CAL, GSWTRG, RQCONVRT and VREFSEL fields.
     */
    protected class ObserverAD1CON3Common implements SFR.SFRObserver {
        protected long prevADINSEL;
        protected long prevCAL;
        protected long prevGSWTRG;
        protected long prevRQCONVRT;
        protected long prevVREFSEL;
        /**
         * Seeds previous values from AD1CON3 for fields that exist.
         */
        public ObserverAD1CON3Common() {
            if ( hasADINSEL ) {
                prevADINSEL = readField( sfrAD1CON3, fieldADINSEL, null );
            }
            if ( hasCAL ) {
                prevCAL = readField( sfrAD1CON3, fieldCAL, null );
            }
            if ( hasGSWTRG ) {
                prevGSWTRG = readField( sfrAD1CON3, fieldGSWTRG, null );
            }
            if ( hasRQCONVRT ) {
                prevRQCONVRT = readField( sfrAD1CON3, fieldRQCONVRT, null );
            }
            if ( hasVREFSEL ) {
                prevVREFSEL = readField( sfrAD1CON3, fieldVREFSEL, null );
            }
        }

        /**
         * Saves the five holding values, then re-reads each AD1CON3 field that exists.
         */
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            prevADINSEL = adcADINSEL;
            prevCAL = adcCAL;
            prevGSWTRG = adcGSWTRG;
            prevRQCONVRT = adcRQCONVRT;
            prevVREFSEL = adcVREFSEL;
            if ( hasADINSEL ) {
                adcADINSEL = readField( sfrAD1CON3, fieldADINSEL, null );
            }
            if ( hasCAL ) {
                adcCAL = readField( sfrAD1CON3, fieldCAL, null );
            }
            if ( hasGSWTRG ) {
                adcGSWTRG = readField( sfrAD1CON3, fieldGSWTRG, null );
            }
            if ( hasRQCONVRT ) {
                adcRQCONVRT = readField( sfrAD1CON3, fieldRQCONVRT, null );
            }
            if ( hasVREFSEL ) {
                adcVREFSEL = readField( sfrAD1CON3, fieldVREFSEL, null );
            }

            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for AD1CSS1; prevCSS is sized for all 45 inputs but only indices 0 to 31 are used
     * here.
     */
    protected class ObserverAD1CSS1Common implements SFR.SFRObserver {
        protected long[] prevCSS = new long[MAX_ANS_INPUTS];
        public ObserverAD1CSS1Common() {
            // Seeds scan bits 0 to 31 from AD1CSS1.
            for ( int c = 0; c < 32; c++ ) {
                if ( hasCSS[c] ) {
                    prevCSS[c] = readField( sfrAD1CSS1, fieldCSS[c], null );
                }
            }
        }

        /**
         * For each bit 0 to 31 it saves the held value and then re-reads it, one bit at a time.
         */
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // The saved value is copied even for a missing bit, so prevCSS matches adcCSS for
            // every index in range.
            for ( int c = 0; c < 32; c++ ) {
                prevCSS[c] = adcCSS[c];
                if ( hasCSS[c] ) {
                    adcCSS[c] = readField( sfrAD1CSS1, fieldCSS[c], null );
                }
            }
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for AD1CSS2, working only on indices 32 to 44 of the shared adcCSS array.
     */
    protected class ObserverAD1CSS2Common implements SFR.SFRObserver {
        protected long[] prevCSS = new long[MAX_ANS_INPUTS];
        public ObserverAD1CSS2Common() {
            for ( int c = 32; c < MAX_ANS_INPUTS; c++ ) {
                if ( hasCSS[c] ) {
                    prevCSS[c] = readField( sfrAD1CSS2, fieldCSS[c], null );
                }
            }
        }

        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // Copies the 45 - 32 = 13 held values starting at index 32 into the same positions of
            // prevCSS before re-reading.
            System.arraycopy(adcCSS, 32, prevCSS, 32, MAX_ANS_INPUTS - 32);
            for ( int c = 32; c < MAX_ANS_INPUTS; c++ ) {
                if ( hasCSS[c] ) {
                    adcCSS[c] = readField( sfrAD1CSS2, fieldCSS[c], null );
                }
            }
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }


    /**
     * Observer for AD1GIRQEN1, covering group interrupt enables 0 to 31.
     */
    protected class ObserverAD1GIRQEN1Common implements SFR.SFRObserver {
        protected long[] prevADGIEN = new long[MAX_ANS_INPUTS];
        public ObserverAD1GIRQEN1Common() {
            for ( int a = 0; a < 32; a++ ) {
                if ( hasADGIEN[a] ) {
                    prevADGIEN[a] = readField( sfrAD1GIRQEN1, fieldADGIEN[a], null );
                }
            }
        }

        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // Saves and then re-reads each enable 0 to 31; a missing enable keeps its held value.
            for ( int a = 0; a < 32; a++ ) {
                prevADGIEN[a] = adcADGIEN[a];
                if ( hasADGIEN[a] ) {
                    adcADGIEN[a] = readField( sfrAD1GIRQEN1, fieldADGIEN[a], null );
                }
            }
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }


    /**
     * Observer for AD1GIRQEN2, covering group interrupt enables 32 to 44.
     */
    protected class ObserverAD1GIRQEN2Common implements SFR.SFRObserver {
        protected long[] prevADGIEN = new long[MAX_ANS_INPUTS];
        public ObserverAD1GIRQEN2Common() {
            for ( int a = 32; a < MAX_ANS_INPUTS; a++ ) {
                if ( hasADGIEN[a] ) {
                    prevADGIEN[a] = readField( sfrAD1GIRQEN2, fieldADGIEN[a], null );
                }
            }
        }

        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // Saves the thirteen held enables from index 32 before reading new values.
            System.arraycopy(adcADGIEN, 32, prevADGIEN, 32, MAX_ANS_INPUTS - 32);
            for ( int a = 32; a < MAX_ANS_INPUTS; a++ ) {
                if ( hasADGIEN[a] ) {
                    adcADGIEN[a] = readField( sfrAD1GIRQEN2, fieldADGIEN[a], null );
                }
            }
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for AD1IMOD, which holds both the SHALT and the SHMOD fields.
     */
    protected class ObserverAD1IMODCommon implements SFR.SFRObserver {
        protected long[] prevSHALT = new long[MAX_DED_SAMP_AND_HOLD];
        protected long[] prevSHMOD = new long[MAX_SAMP_AND_HOLD];
        /**
         * Seeds the five SHALT and six SHMOD previous values from AD1IMOD.
         */
        public ObserverAD1IMODCommon() {
            for ( int s = 0; s < MAX_DED_SAMP_AND_HOLD; s++ ) {
                if ( hasSHALT[s] ) {
                    prevSHALT[s] = readField( sfrAD1IMOD, fieldSHALT[s], null );
                }
            }
            for ( int s = 0; s < MAX_SAMP_AND_HOLD; s++ ) {
                if ( hasSHMOD[s] ) {
                    prevSHMOD[s] = readField( sfrAD1IMOD, fieldSHMOD[s], null );
                }
            }
        }

        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // Both holding arrays are copied whole before either is re-read, so one change to
            // AD1IMOD refreshes all eleven fields together.
            System.arraycopy(adcSHALT, 0, prevSHALT, 0, MAX_DED_SAMP_AND_HOLD);
            System.arraycopy(adcSHMOD, 0, prevSHMOD, 0, MAX_SAMP_AND_HOLD);
            for ( int s = 0; s < MAX_DED_SAMP_AND_HOLD; s++ ) {
                if ( hasSHALT[s] ) {
                    adcSHALT[s] = readField( sfrAD1IMOD, fieldSHALT[s], null );
                }
            }
            for ( int s = 0; s < MAX_SAMP_AND_HOLD; s++ ) {
                if ( hasSHMOD[s] ) {
                    adcSHMOD[s] = readField( sfrAD1IMOD, fieldSHMOD[s], null );
                }
            }
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for AD1STAT1, covering ready bits 0 to 31.
     */
    protected class ObserverAD1STAT1Common implements SFR.SFRObserver {
        protected long[] prevARDY = new long[MAX_ANS_INPUTS];
        public ObserverAD1STAT1Common() {
            for ( int a = 0; a < 32; a++ ) {
                if ( hasARDY[a] ) {
                    prevARDY[a] = readField( sfrAD1STAT1, fieldARDY[a], null );
                }
            }
        }

        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // Saves held bits 0 to 31, then re-reads each bit that exists.
            System.arraycopy(adcARDY, 0, prevARDY, 0, 32);
            for ( int a = 0; a < 32; a++ ) {
                if ( hasARDY[a] ) {
                    adcARDY[a] = readField( sfrAD1STAT1, fieldARDY[a], null );
                }
            }
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for AD1STAT2, covering ready bits 32 to 44.
     */
    protected class ObserverAD1STAT2Common implements SFR.SFRObserver {
        protected long[] prevARDY = new long[MAX_ANS_INPUTS];
        public ObserverAD1STAT2Common() {
            for ( int a = 32; a < MAX_ANS_INPUTS; a++ ) {
                if ( hasARDY[a] ) {
                    prevARDY[a] = readField( sfrAD1STAT2, fieldARDY[a], null );
                }
            }
        }

        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // Saves the thirteen held bits from index 32, then re-reads each bit that exists.
            System.arraycopy(adcARDY, 32, prevARDY, 32, MAX_ANS_INPUTS - 32);
            for ( int a = 32; a < MAX_ANS_INPUTS; a++ ) {
                if ( hasARDY[a] ) {
                    adcARDY[a] = readField( sfrAD1STAT2, fieldARDY[a], null );
                }
            }
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }

    /**
     * Observer for one trigger register; trig is its array index and selects TRGSRC slots 4 × trig
     * to 4 × trig + 3.
     */
    protected class ObserverAD1TRGRCommon implements SFR.SFRObserver {
        protected long[] prevTRGSRC = new long[MAX_TRGSRC];
        protected int trig;
        /**
         * For t = 1 the constructor seeds slots 4 to 7 from trigger register 2.
         */
        public ObserverAD1TRGRCommon( int t ) {
            trig = t;
            // Seeds only existing slots; other entries of prevTRGSRC stay 0.
            for ( int u = trig * 4; u < (trig+1) * 4; u++ ) {
                if ( hasTRGSRC[u] ) {
                    prevTRGSRC[u] = readField( sfrAD1TRGR[trig], fieldTRGSRC[u], null );
                }
            }
        }

        /**
         * Saves this register's four held trigger sources, then re-reads each one that exists.
         */
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            if ( event != SFREvent.SFR_CHANGED || updating) {
                return;
            }
            updating = true;
            // The length works out to 4, so for trig = 2 this copies slots 8 to 11 and leaves the
            // other registers' slots untouched.
            System.arraycopy(adcTRGSRC, trig * 4, prevTRGSRC, trig * 4, (trig+1) * 4 - trig * 4);
            for ( int u = trig * 4; u < (trig+1) * 4; u++ ) {
                if ( hasTRGSRC[u] ) {
                    adcTRGSRC[u] = readField( sfrAD1TRGR[trig], fieldTRGSRC[u], null );
                }
            }
            updating = false;
        }  // end of update( SFR, SFREvent, SFREventSource )

    }


} // end of class ADC12Common
