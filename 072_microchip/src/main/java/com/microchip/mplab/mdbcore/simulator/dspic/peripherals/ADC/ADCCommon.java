/*
 * Models the common part of a dsPIC/PIC24 A/D converter in the simulator. It finds the module's
 * SFRs, fields and pins, works out which register layout (family reference manual) the device
 * follows, and copies the relevant register fields into protected adc* fields that subclasses
 * read. init runs these discovery steps in a fixed order and ends by building one observer per
 * register that exists. Each observer copies its register when built and refreshes the copies on
 * every SFR_CHANGED event, but only once setupObservers has attached it. All observers share one
 * updating flag, and a processor observer tracks sleep/idle state and the alternate SCL property,
 * which decides whether ADCBUF0 is registered with file injection.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.SimulatorProperties;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjectionSet;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

/**
 * Abstract base holding the register copies, presence flags and lookup tables. setupObservers is
 * never called from init, so the observers built in init receive no events until something invokes
 * it. The clock and state fields are declared here, but nothing in this class advances them.
 */
public abstract class ADCCommon extends PeripheralDefault {

    /**
     * Conversion stages held in adcState, which starts at OFF. Nothing in this class moves it to
     * another stage.
     */
    protected enum ADCState {OFF, WARM_UP, IDLE, SYNC_DELAY, SAMPLING, SAMPLING_EVEN, SAMPLING_ODD, CONVERTING, CONVERTING_EVEN, CONVERTING_ODD}
    /**
     * Register layout families. determineFamilyReferenceManual chooses among DS70321, DS39737,
     * DS70621, DS70064, DS70065, DS39705, DS70225 and DS70183. It never produces DS39739 or
     * DS70178, and UNKNOWN is the value held before init runs.
     */
    protected enum FamilyReferenceManual {UNKNOWN, DS39705, DS39737, DS39739, DS70064, DS70065, DS70178, DS70183, DS70225, DS70321, DS70621};
    /**
     * One constant per trigger source. The int SSRC_* codes below collide (code 3 carries four
     * names), so only a decoded value held in decodedSSRC tells the sources apart.
     */
    protected enum DecodeSSRC {SAMP, AUTO, INT0, INTX, TMR1, TMR3, TMR5, CTMU, MCPWM, MCPWM1, MCPWM2, PWMP, PWMS, PWM2, PWM1P, PWM2P, PWM3P, PWM4P, PWM5P, PWM6P, PWM7P};

    /**
     * Sub type enums chosen per family in determineSubTypes. A family with no case there, or
     * DS70321 for every type except TypeADCS, leaves the matching type field null.
     */
    protected enum TypeADCS {TA_05_32, TA_1_8, TA_1_64, TA_1_256};
    protected enum TypeCHON {TC_VREF_AN1, TC_VREF_AN0_AN6};
    protected enum TypeCHOS {TC_ALL, TC_CTMU_LIMITED};
    protected enum TypeCH123N {T123N_RICH, T123N_LIMITED};
    protected enum TypeVCFG {STANDARD, NO_VREF, SEPARATE};

    /**
     * Numeric values a register field can take, compared against the adc* copy of that field. Each
     * pair or group is named after the field it encodes.
     */
    protected final int AD12B_10_BIT = 0; // modes for ADCON1.AD12B
    protected final int AD12B_12_BIT = 1; // modes for ADCON1.AD12B
    protected final int ADDMABM_SCAT_GATH = 0; // modes for ADCON1.ADDMABM
    protected final int ADDMABM_CONVERSION = 1; // modes for ADCON1.ADDMABM
    protected final int ADRC_TOSC = 0; // modes for ADCON3.ADRC
    protected final int ADRC_TRC = 1; // modes for ADCON3.ADRC
    protected final int ADSIDL_CONT_ON_IDLE = 0; // modes for ADCON1.ADSIDL
    protected final int ADSIDL_HALT_ON_IDLE = 1; // modes for ADCON1.ADSIDL
    protected final int ALT_A = 0; // modes for ADCON2.ALT
    protected final int ALT_B = 1; // modes for ADCON2.ALT
    protected final int ALTS_A = 0; // modes for ADCON2.ALTS
    protected final int ALTS_AB = 1; // modes for ADCON2.ALTS
    protected final int ASAM_MANUAL = 0; // modes for ADCON1.ASAM
    protected final int ASAM_AUTO = 1; // modes for ADCON1.ASAM
    protected final int ASYNCSAMP_SYNC = 0; // modes for ADCON1.ASYNCSAMP
    protected final int ASYNCSAMP_ASYNC = 1; // modes for ADCON1.ASYNCSAMP
    protected final int BUFM_FULL = 0; // modes for ADCON2.BUFM
    protected final int BUFM_HALF = 1; // modes for ADCON2.BUFM
    /**
     * Values of ADCON2.BUFS as held in adcBUFS.
     */
    protected final int BUFS_FIRST_HALF = 0;
    protected final int BUFS_SECOND_HALF = 1;
    protected final int CHAN_0 = 0;
    protected final int CHAN_1 = 1;
    protected final int CHAN_2 = 2;
    protected final int CHAN_3 = 3;
    protected final int CHPS_CHAN_0 = 0; // modes for ADCON2.CHPS
    protected final int CHPS_CHAN_01 = 1; // modes for ADCON2.CHPS
    protected final int CHPS_CHAN_0123 = 2; // modes for ADCON2.CHPS
    protected final int CHPS_CHAN_0123B = 3; // modes for ADCON2.CHPS
    protected final int CSCNA_NO_SCAN = 0; // modes for ADCON2.CSCNA
    protected final int CSCNA_SCAN = 1; // modes for ADCON2.CSCNA
    /**
     * 250 ns per RC clock cycle; this is the starting value of nanosPerRC.
     */
    protected final long DEFAULT_TRC = 250;
    /**
     * 20000 ns is 20 µs; this is the starting value of adcWarmup.
     */
    protected final long DEFAULT_WARM_UP = 20000; // typical (from data sheet) in nanoseconds
    protected final int EIE_LATE = 0; // modes for ADCON1.EIE
    protected final int EIE_EARLY = 1; // modes for ADCON1.EIE
    protected final int FORM_INT = 0; // modes for ADCON1.FORM
    protected final int FORM_SIGNED_INT = 1; // modes for ADCON1.FORM
    protected final int FORM_FRAC = 2; // modes for ADCON1.FORM
    protected final int FORM_SIGNED_FRAC = 3; // modes for ADCON1.FORM
    /**
     * MAX_ADCPC_REGS is 7, and each ADCPC register serves two input pairs, which would give 14
     * slots. Every per-pair loop also stops at MAX_IRES (13), so the last register, ADCPC6, serves
     * only pair 12.
     */
    protected final int MAX_ADCPC_REGS = 7;
    /**
     * Two modules, matching the two rows of PATTERN_ADCBUF and the two entries of every per-module
     * pattern array. That limits the adc index to 0 or 1.
     */
    protected final int MAX_ADCS = 2; // number of ADC modules
    protected final int MAX_ANALOG_INPUT_PAIRS = 13;
    /**
     * Analog inputs AN0 to AN31. Selection bits 0–15 are looked up in ADCSSL and bits 16–31 in
     * ADCSSH.
     */
    protected final int MAX_ANS = 32;
    protected final int MAX_BUFS = 26;
    protected final int MAX_CH123SX = 3;
    protected final int MAX_CHANNELS = 4;
    protected final int MAX_CPCS = 7;
    /**
     * 13 input pairs, matching the 13 names in each of PATTERN_ADCPIF, PATTERN_IRQEN,
     * PATTERN_PEND, PATTERN_SWTRG and PATTERN_TRGSRC.
     */
    protected final int MAX_IRES = 13;
    protected final int MAX_PCFG_BITS = 32; // number of PCFG bits (allows for pins up to AN31)
    protected final int MAX_RDY_BITS = 16;
    protected final int ORDER_NORM = 0; // modes for ADCON1.ORDER
    protected final int ORDER_REVERSE = 1; // modes for ADCON1.ORDER
    /**
     * The name patterns are regular expressions, as the (?i) flags further down show, and '|'
     * separates names that stand for the same SFR or field. retrieveSFRField returns the name that
     * matched, or null, and determineFields turns that into the has* flags.
     */
    protected final String PATTERN_AD12B = "AD12B|MODE12"; // ADCON1 field names
    protected final String PATTERN_ADBASE = "ADBASE";
    /**
     * Indexed [adc][buffer], with MAX_BUFS (26) entries per row. Row 0 also accepts the unnumbered
     * ADCBUFn names, and both rows accept hex suffixes A–F for buffers 10–15, so "ADC1BUFA" and
     * "ADCBUF10" select the same slot.
     */
    protected final String[][] PATTERN_ADCBUF = {{ // ADCBUF SFR names
                    "ADCBUF0|ADC1BUF0", "ADCBUF1|ADC1BUF1", "ADCBUF2|ADC1BUF2", "ADCBUF3|ADC1BUF3",
                    "ADCBUF4|ADC1BUF4", "ADCBUF5|ADC1BUF5", "ADCBUF6|ADC1BUF6", "ADCBUF7|ADC1BUF7",
                    "ADCBUF8|ADC1BUF8", "ADCBUF9|ADC1BUF9", "ADCBUF10|ADC1BUF10|ADCBUFA|ADC1BUFA",
                    "ADCBUF11|ADC1BUF11|ADCBUFB|ADC1BUFB", "ADCBUF12|ADC1BUF12|ADCBUFC|ADC1BUFC",
                    "ADCBUF13|ADC1BUF13|ADCBUFD|ADC1BUFD", "ADCBUF14|ADC1BUF14|ADCBUFE|ADC1BUFE",
                    "ADCBUF15|ADC1BUF15|ADCBUFF|ADC1BUFF", "ADCBUF16|ADC1BUF16", "ADCBUF17|ADC1BUF17", "ADCBUF18|ADC1BUF18",
                    "ADCBUF19|ADC1BUF19", "ADCBUF20|ADC1BUF20", "ADCBUF21|ADC1BUF21", "ADCBUF22|ADC1BUF22",
                    "ADCBUF23|ADC1BUF23", "ADCBUF24|ADC1BUF24", "ADCBUF25|ADC1BUF25"},
                    {"ADC2BUF0","ADC2BUF1","ADC2BUF2","ADC2BUF3","ADC2BUF4","ADC2BUF5","ADC2BUF6","ADC2BUF7",
                    "ADC2BUF8","ADC2BUF9","ADC2BUF10|ADC2BUFA","ADC2BUF11|ADC2BUFB","ADC2BUF12|ADC2BUFC",
                    "ADC2BUF13|ADC2BUFD","ADC2BUF14|ADC2BUFE","ADC2BUF15|ADC2BUFF","ADC2BUF16",
                    "ADC2BUF17","ADC2BUF18","ADC2BUF19","ADC2BUF20","ADC2BUF21","ADC2BUF22",
                    "ADC2BUF23","ADC2BUF24","ADC2BUF25"
                    }
    };
    /**
     * Per-module patterns indexed by adc. Entry 0 accepts the ADC1 names together with the older
     * unnumbered or shorter names, and entry 1 accepts the ADC2 names only.
     */
    protected final String [] PATTERN_ADCHS0 = {"AD1CHS0|AD1CHS|ADCHS", "AD2CHS0"}; // ADCHS0 SFR names
    protected final String [] PATTERN_ADCHS123 = {"AD1CHS123","AD2CHS123"}; // ADCHS123 SFR names
    protected final String [] PATTERN_ADCON1 = {"AD1CON1|ADCON1|ADCON","AD2CON1"}; // ADCON1 SFR names
    protected final String [] PATTERN_ADCON2 = {"AD1CON2|ADCON2","AD2CON2"}; // ADCON2 SFR names
    protected final String [] PATTERN_ADCON3 = {"AD1CON3|ADCON3","AD2CON3"}; // ADCON3 SFR names
    protected final String [] PATTERN_ADCON4 = {"AD1CON4|ADCON4","AD2CON4"}; // ADCON4 SFR names
    protected final String [] PATTERN_ADCON5 = {"AD1CON5|ADCON5","AD2CON5"}; // ADCON5 SFR names
    /**
     * ADCPC0–ADCPC6; register c holds the fields of pairs 2c and 2c+1.
     */
    protected final String[] PATTERN_ADCPC = { // ADCPC SFR names
        "ADCPC0", "ADCPC1", "ADCPC2", "ADCPC3", "ADCPC4", "ADCPC5", "ADCPC6"
    };
    protected final String PATTERN_ADCS = "ADCS"; // ADCON3 field names
    protected final String [] PATTERN_ADCSSH = {"AD1CSSH","AD2CSSH"}; // ADCSSH SFR names
    protected final String [] PATTERN_ADCSSL = {"AD1CSSL|ADCSSL","AD2CSSL"};// ADCSSL SFR names
    protected final String PATTERN_ADDMABM = "ADDMABM|DMABM"; // ADCON1 field names
    /**
     * Used together with PATTERN_IFS to find both sfrIFS and the matched ADIF field name for this
     * module.
     */
    protected final String [] PATTERN_ADIF = {"AD1IF|ADIF","AD2IF"}; // IFS field names
    protected final String PATTERN_ADON = "ADON"; // ADCON1 field names
    protected final String PATTERN_ADPCFG = "ADPCFG"; // ADPCFG SFR name
    protected final String PATTERN_ADPCFG2 = "ADPCFG2"; // ADPCFG2 SFR name
    protected final String PATTERN_ADSTAT = "ADSTAT"; // ADSTAT SFR name
    protected final String PATTERN_ADRC = "ADRC"; // ADCON3 field names
    protected final String PATTERN_ADSIDL = "ADSIDL"; // ADCON1 field names
    /**
     * One flag per input pair 0–12. Each has its own entry in sfrADCPIF, so the flags may sit in
     * different IFS registers.
     */
    protected final String[] PATTERN_ADCPIF = { // IFS SFR field names for ADCPxIF
        "ADCP0IF", "ADCP1IF", "ADCP2IF", "ADCP3IF", "ADCP4IF", "ADCP5IF",
        "ADCP6IF", "ADCP7IF", "ADCP8IF", "ADCP9IF", "ADCP10IF", "ADCP11IF",
        "ADCP12IF"
    };
    protected final String PATTERN_ALTS = "ALTS"; // ADCON2 field name
    /**
     * Index a is analog input ANa; retrievePins fills pinAN[a] from entry a.
     */
    protected final String[] PATTERN_AN = { // analog inputs
        "AN0", "AN1", "AN2", "AN3", "AN4", "AN5", "AN6", "AN7", "AN8",
        "AN9", "AN10","AN11","AN12","AN13","AN14","AN15","AN16","AN17",
        "AN18","AN19","AN20","AN21","AN22","AN23","AN24","AN25","AN26",
        "AN27","AN28","AN29","AN30","AN31"
    };
    protected final String PATTERN_ASAM = "ASAM"; // ADCON1 field name
    protected final String PATTERN_ASEN = "ASEN"; // ADCON5 field name
    protected final String PATTERN_ASINT = "ASINT"; // ADCON5 field name
    protected final String PATTERN_ASYNCSAMP = "ASYNCSAMP"; // ADCON1 field name
    protected final String PATTERN_AVDD = "(?i)AVDD"; // (?i) -> case insensitive
    protected final String PATTERN_AVSS = "(?i)AVSS"; // (?i) -> case insensitive
    protected final String PATTERN_BGREQ = "BGREQ"; // ADCON5 field name
    protected final String PATTERN_BUFM = "BUFM"; // ADCON2 field name
    protected final String PATTERN_BUFREGEN = "BUFREGEN"; // ADCON2 field name
    protected final String PATTERN_BUFS = "BUFS"; // ADCON2 field name
    protected final String PATTERN_CH123NA = "CH123NA"; // ADCHS123 field name
    protected final String PATTERN_CH123NB = "CH123NB"; // ADCHS123 field name
    protected final String PATTERN_CH123SA = "CH123SA"; // ADCHS123 field name
    protected final String[] PATTERN_CH123SAX = { // ADCHS123 field names
        "CH123SA0", "CH123SA1", "CH123SA2"
    };
    protected final String PATTERN_CH123SB = "CH123SB"; // ADCHS123 field name
    protected final String[] PATTERN_CH123SBX = {
        "CH123SB0", "CH123SB1", "CH123SB2" // ADCHS123 field names
    };
    protected final String PATTERN_CH0NA = "CH0NA"; // ADCHS0 field name
    /**
     * The spelling with a letter O, CHONB, is accepted alongside CH0NB, and fieldCH0NB keeps
     * whichever one matched.
     */
    protected final String PATTERN_CH0NB = "CH0NB|CHONB"; // ADCHS0 field name
    protected final String PATTERN_CH0SA = "CH0SA"; // ADCHS0 field name
    protected final String PATTERN_CH0SB = "CH0SB"; // ADCHS0 field name
    protected final String PATTERN_CHPS = "CHPS"; // ADCON2 field name
    protected final String PATTERN_CM = "CM"; // ADCON5 field name
    protected final String PATTERN_CSCNA = "CSCNA"; // ADCON2 field name
    /**
     * Index c is analog input c. The names CSSLn and, from 16 up, CSSHn are accepted as well as
     * CSSn; the ADCSSL lookup tries entries 0–15 and the ADCSSH lookup tries entries 16–31.
     */
    protected final String[] PATTERN_CSS = { // ADCSSL/ADCSSH field names
        "CSS0|CSSL0", "CSS1|CSSL1", "CSS2|CSSL2", "CSS3|CSSL3", "CSS4|CSSL4",
        "CSS5|CSSL5", "CSS6|CSSL6", "CSS7|CSSL7", "CSS8|CSSL8", 
        "CSS9|CSSL9", "CSS10|CSSL10","CSS11|CSSL11","CSS12|CSSL12","CSS13|CSSL13","CSS14|CSSL14","CSS15|CSSL15",
        "CSS16|CSSH16|CSSL16","CSS17|CSSH17|CSSL17","CSS18|CSSH18|CSSL18","CSS19|CSSH19|CSSL19","CSS20|CSSH20|CSSL20",
        "CSS21|CSSH21|CSSL21","CSS22|CSSH22|CSSL22","CSS23|CSSH23|CSSL23","CSS24|CSSH24|CSSL24","CSS25|CSSH25|CSSL25",
        "CSS26|CSSH26|CSSL26","CSS27|CSSH27|CSSL27","CSS28|CSSH28|CSSL28","CSS29|CSSH29|CSSL29","CSS30|CSSH30|CSSL30",
        "CSS31|CSSH31|CSSL31"
    };
    protected final String PATTERN_CSSH = "CSSH"; // ADCSSH field name
    protected final String PATTERN_CSSL = "CSSL"; // ADCSSL field name
    protected final String PATTERN_CTMREQ = "CTMREQ|CTMUREQ"; // ADCON5 field name
    protected final String PATTERN_DMA = "DMA"; // DMA peripheral name
    protected final String PATTERN_DMABL = "DMABL"; // ADCON4 field name
    protected final String PATTERN_DMABM = "DMABM"; // ADCON1 field name
    protected final String PATTERN_DMAEN = "DMAEN"; // ADCON1 field name
    protected final String PATTERN_DONE = "DONE"; // ADCON1 field name
    protected final String PATTERN_EXTSAM = "EXTSAM"; // ADCON3 field name
    protected final String PATTERN_EIE = "EIE"; // ADCON1 field name
    protected final String PATTERN_FORM = "FORM"; // ADCON1 field name
    protected final String PATTERN_GSWTRG = "GSWTRG"; // ADCON1 field name
    /**
     * Matches IFS0 through IFS9.
     */
    protected final String PATTERN_IFS = "IFS[0-9]"; // IFS SFR name
    protected final String[] PATTERN_IRQEN = { // ADCPCx IRQEN field names
        "IRQEN0", "IRQEN1", "IRQEN2", "IRQEN3", "IRQEN4", "IRQEN5",
        "IRQEN6", "IRQEN7", "IRQEN8", "IRQEN9",
        "IRQEN10","IRQEN11","IRQEN12"
    };
    protected final String PATTERN_LPEN = "LPEN"; // ADCON5 field name
    protected final String PATTERN_NVCFG = "NVCFG"; // ADCON2 field name
    protected final String PATTERN_OFFCAL = "OFFCAL"; // ADCON2 field name
    protected final String PATTERN_ORDER = "ORDER"; // ADCON1 field name
    protected final String[] PATTERN_PCFG = {
        "PCFG0", "PCFG1", "PCFG2", "PCFG3", "PCFG4", "PCFG5",
        "PCFG6", "PCFG7", "PCFG8", "PCFG9", "PCFG10", "PCFG11",
        "PCFG12", "PCFG13", "PCFG14", "PCFG15","PCFG16",
        "PCFG17","PCFG18", "PCFG19", "PCFG20",
        "PCFG21","PCFG22","PCFG23",
        "PCFG24","PCFG25","PCFG26","PCFG27",
        "PCFG28","PCFG29", "PCFG30", "PCFG31"
    }; // PCFG field names
    protected final String [] PATTERN_PEND = {
        "PEND0","PEND1","PEND2","PEND3","PEND4","PEND5","PEND6","PEND7",
        "PEND8","PEND9","PEND10","PEND11","PEND12"
    }; // names of PEND fields within ADCPCx
    /**
     * Per-bit ready flags P0RDY–P15RDY. When the device instead has one combined field,
     * PATTERN_PXRDY finds it and ObserverADSTATCommon splits it bit by bit.
     */
    protected final String [] PATTERN_PRDY = {
        "P0RDY","P1RDY","P2RDY","P3RDY","P4RDY","P5RDY","P6RDY","P7RDY",
        "P8RDY","P9RDY","P10RDY","P11RDY","P12RDY","P13RDY","P14RDY","P15RDY"
    }; // names of PRDY fields within ADSTAT
    protected final String PATTERN_PUMPEN = "PUMPEN"; // ADCON3 field name
    /**
     * Both spellings of the combined ready field, with a lowercase or uppercase x, are accepted.
     */
    protected final String PATTERN_PXRDY = "PxRDY|PXRDY"; // ADSTAT field name
    protected final String PATTERN_SAMC = "SAMC"; // ADCON3 field name
    protected final String PATTERN_SAMP = "SAMP"; // ADCON1 field name
    protected final String PATTERN_SEQSAMP = "SEQSAMP"; // ADCON1 field name
    protected final String PATTERN_SIMSAM = "SIMSAM"; // ADCON1 field name
    protected final String PATTERN_SLOWCLK = "SLOWCLK"; // ADCON1 field name
    protected final String PATTERN_SMPI = "SMPI"; // ADCON2 field name
    protected final String PATTERN_SSRC = "SSRC"; // ADCON1 field name
    protected final String PATTERN_SSRCG = "SSRCG"; // ADCON1 field name
    protected final String[] PATTERN_SWTRG = {
        "SWTRG0", "SWTRG1", "SWTRG2",
        "SWTRG3", "SWTRG4", "SWTRG5",
        "SWTRG6", "SWTRG7", "SWTRG8",
        "SWTRG9","SWTRG10","SWTRG11","SWTRG12"
    }; // ADCPCx field names
    protected final String [] PATTERN_TRGSRC = {
        "TRGSRC0","TRGSRC1","TRGSRC2","TRGSRC3","TRGSRC4","TRGSRC5","TRGSRC6",
        "TRGSRC7","TRGSRC8","TRGSRC9","TRGSRC10","TRGSRC11","TRGSRC12"
    }; // field names of TRGSRC in the ADCPCx
    protected final String PATTERN_VCFG = "VCFG|PVCFG"; // ADCON2 field name
    /**
     * The brackets form a character class, so VREF- and VREFN match in any letter case;
     * PATTERN_VREFP works the same way for VREF+ and VREFP.
     */
    protected final String PATTERN_VREFN = "(?i)VREF[-|N]"; // (?i) -> case insenstive
    protected final String PATTERN_VREFP = "(?i)VREF[+|P]"; // (?i) -> case insenstive
    protected final String PATTERN_VRSREQ = "VRSREQ"; // ADCON5 field name
    protected final String PATTERN_WM = "WM"; // ADCON5 field name
    /**
     * Values of one PCFG bit as copied into adcPCFG: 0 marks the pin analog, 1 digital.
     */
    protected final int PCFG_ANALOG = 0;
    protected final int PCFG_DIGITAL = 1;
    /**
     * Simulator property names indexed by adc; ObserverProcessor reads the one for this module at
     * each session start.
     */
    protected final String[] PROPERTY_ALTSCL = { // names of the alternate SCL properties
        "periphADC1.altscl", "periphADC2.altscl"
    };
    protected final int SAMP_HOLDING = 0; // modes for ADCON1.SAMP
    protected final int SAMP_SAMPLING = 1; // modes for ADCON1.SAMP
    protected final int SEQSAMP_SIMUL = 0; // modes for ADCON1.SEQSAMP
    protected final int SEQSAMP_SEQ = 1; // modes for ADCON1.SEQSAMP
    protected final int SIMSAM_SEQUENCED = 0; // modes for ADCON1.SIMSAM
    protected final int SIMSAM_SIMULTANEOUS = 1; // modes for ADCON1.SIMSAM
    /**
     * ADCON1.SSRC codes. Codes 1 to 5 each carry more than one name: 3 alone is SSRC_TMR5,
     * SSRC_MCPWM1, SSRC_MCPWM and SSRC_PWM_P. A code therefore only identifies its source together
     * with the device family; 7 is SSRC_AUTO and 8 to 14 are the per-generator PWM primary
     * triggers.
     */
    protected final int SSRC_SAMP = 0; // modes for ADCON1.SSRC
    protected final int SSRC_INT0 = 1; // modes for ADCON1.SSRC
    protected final int SSRC_INTX = 1; // modes for ADCON1.SSRC - conflict
    protected final int SSRC_TMR3 = 2; // modes for ADCON1.SSRC
    protected final int SSRC_TMR3_5 = 2; // modes for ADCON1.SSRC - conflict
    protected final int SSRC_TMR5 = 3; // modes for ADCON1.SSRC
    protected final int SSRC_MCPWM1 = 3; // modes for ADCON1.SSRC - conflict
    protected final int SSRC_MCPWM = 3; // modes for ADCON1.SSRC
    protected final int SSRC_PWM_P = 3; // modes for ADCON1.SSRC
    protected final int SSRC_CTMU = 4; // modes for ADCON1.SSRC
    protected final int SSRC_TMR5_3 = 4; // modes for ADCON1.SSRC - conflict
    protected final int SSRC_TMR5_2 = 4; // modes for ADCON1.SSRC - conflict
    protected final int SSRC_TMR1 = 5; // modes for ADCON1.SSRC
    protected final int SSRC_MCPWM2 = 5; // modes for ADCON1.SSRC - conflict
    protected final int SSRC_PWM_S = 5; // modes for ADCON1.SSRC
    protected final int SSRC_CTMU_2 = 6; // modes for ADCON1.SSRC
    protected final int SSRC_AUTO = 7; // modes for ADCON1.SSRC - conflict
    protected final int SSRC_PWM1_P = 8; // modes for ADCON1.SSRC
    protected final int SSRC_PWM2_P = 9; // modes for ADCON1.SSRC
    protected final int SSRC_PWM3_P = 10; // modes for ADCON1.SSRC
    protected final int SSRC_PWM4_P = 11; // modes for ADCON1.SSRC
    protected final int SSRC_PWM5_P = 12; // modes for ADCON1.SSRC
    protected final int SSRC_PWM6_P = 13; // modes for ADCON1.SSRC
    protected final int SSRC_PWM7_P = 14; // modes for ADCON1.SSRC
    /**
     * Codes for the ADCPCx TRGSRC fields copied into adcTRGSRC. 13 is reserved, and 31
     * (TRGSRC_TMR2) is the highest code listed.
     */
    protected final int TRGSRC_NONE = 0;
    protected final int TRGSRC_INDIVIDUAL = 1;
    protected final int TRGSRC_GLOBAL = 2;
    protected final int TRGSRC_PWM_SPEC_EVENT = 3;
    protected final int TRGSRC_PWM1_PRIM = 4;
    protected final int TRGSRC_PWM2_PRIM = 5;
    protected final int TRGSRC_PWM3_PRIM = 6;
    protected final int TRGSRC_PWM4_PRIM = 7;
    protected final int TRGSRC_PWM5_PRIM = 8;
    protected final int TRGSRC_PWM6_PRIM = 9;
    protected final int TRGSRC_PWM7_PRIM = 10;
    protected final int TRGSRC_PWM8_PRIM = 11;
    protected final int TRGSRC_TMR1 = 12;
    protected final int TRGSRC_RESERVED = 13;
    protected final int TRGSRC_PWM1_SEC = 14;
    protected final int TRGSRC_PWM2_SEC = 15;
    protected final int TRGSRC_PWM3_SEC = 16;
    protected final int TRGSRC_PWM4_SEC = 17;
    protected final int TRGSRC_PWM5_SEC = 18;
    protected final int TRGSRC_PWM6_SEC = 19;
    protected final int TRGSRC_PWM7_SEC = 20;
    protected final int TRGSRC_PWM8_SEC = 21;
    protected final int TRGSRC_PWM9_SEC = 22;
    protected final int TRGSRC_PWM1_LIM = 23;
    protected final int TRGSRC_PWM2_LIM = 24;
    protected final int TRGSRC_PWM3_LIM = 25;
    protected final int TRGSRC_PWM4_LIM = 26;
    protected final int TRGSRC_PWM5_LIM = 27;
    protected final int TRGSRC_PWM6_LIM = 28;
    protected final int TRGSRC_PWM7_LIM = 29;
    protected final int TRGSRC_PWM8_LIM = 30;
    protected final int TRGSRC_TMR2 = 31;
    /**
     * Bit width of one data word.
     */
    protected final int WORD_SIZE = 16; // size of a word in bits

    protected long adcClock; // ADC-local simulation time in ns
    protected long adcClockTarget; // adcClock value at which the current step (warm-up, sample, conversion) ends

    // variables associated to ADCON1-5 fields
    protected int adc;
    protected int adcAD12B; // 1 -> 12 bit mode, 0 -> 10 bit mode
    protected int adcADBASE; // ADBASE field
    /**
     * ObserverADCON1Common writes this field when ADCON1 has an ADCS field, and
     * ObserverADCON3Common writes it when ADCON3 has one. With both present, the ADCON3 observer
     * is built later and so sets the initial value; after that, the register changed most recently
     * wins.
     */
    protected int adcADCS; // A/D module current clock period in TAD
    protected int adcADDMABM;
    protected int adcADON;
    protected int adcADRC; // TAD clock source
    protected int adcADSIDL; // 1 -> in idle mode A/D module stops clocking
    protected int adcALTS;
    protected int adcASAM; // 1 -> automatic sampling bit
    protected int adcASEN; // Auto-scan enable bit
    protected int adcASINT; // Auto-scan interrupt sampling bits
    protected int adcASYNCSAMP;
    protected int adcBGREQ; // band gap request bit
    protected int adcBUFM;
    protected int adcBUFS;
    protected int adcBUFREGEN;
    protected int adcCH0NA;
    protected int adcCH0NB;
    protected int adcCH0SA;
    protected int adcCH0SB;
    protected int adcCH123NA;
    protected int adcCH123NB;

    protected int adcCH123SA;
    protected int adcCH123SB;
    protected int adcCHPS;
    protected int adcCM; // compare mode
    protected int adcCSCNA;
    /**
     * One 0/1 entry per analog input, so adcCSS[5] == 1 means AN5 is selected. Entries 0–15 are
     * filled from ADCSSL and 16–31 from ADCSSH.
     */
    protected int[] adcCSS = new int[MAX_ANS]; // ADCxCSSH/L
    protected int adcCTMREQ;
    protected int adcDMABL;
    protected int adcDMABM;
    protected int adcDMAEN;
    protected int adcDONE; // 1->conversion done, 0->conversion in progress
    protected int adcEIE; // 1 -> higher priority channel gets to interrupt first
    protected int adcFORM;
    protected int adcGSWTRG;
    /**
     * Indexed by input pair 0–12, not by register. The ADCPC observer for register c writes only
     * entries 2c and 2c+1; the same holds for adcPEND, adcSWTRG and adcTRGSRC.
     */
    protected int[] adcIRQEN = new int[MAX_IRES]; // ADCPCx
    protected int adcLPEN;
    protected int adcNVCFG; // negative reference voltage select
    protected int adcOFFCAL; // offset calibration mode select
    protected int adcORDER;
    /**
     * Indexed by PCFG bit number. Entries 0–15 come from ADPCFG and 16–31 from ADPCFG2, and a bit
     * the device lacks stays 0, which is PCFG_ANALOG.
     */
    protected int[] adcPCFG = new int[MAX_PCFG_BITS]; // pin configuration field AD<n>PCFG
    protected int[] adcPEND = new int[MAX_IRES]; // ADCPCx PEND status field
    protected int adcPUMPEN;
    protected int[] adcPRDY = new int[MAX_RDY_BITS]; // array of PxRDY
    protected int adcSAMC;
    protected int adcSEQSAMP;
    protected int adcSAMP; // 0 -> adc input deselected and holding capacitor in hold mode
    protected int adcSIMSAM;
    protected int adcSLOWCLK;
    protected int adcSMPI;
    protected int adcSSRC;
    protected int adcSSRCG;
    /**
     * Starts at OFF; nothing in this class changes it.
     */
    protected ADCState adcState = ADCState.OFF;
    protected int[] adcSWTRG = new int[MAX_IRES]; // ADCPCx software trigger field
    protected int[] adcTRGSRC = new int[MAX_IRES]; // ADCPCx trigger source select fields
    protected int adcVCFG;
    protected int adcVRSREQ;
    protected long adcWarmup = DEFAULT_WARM_UP; // initially set to a default
    protected int adcWM;
    // variables (constant) associated to SFRs
    // ADCBUFs
    protected long addressADCBUF; // start address of ADCBUFs
    /**
     * Value of the periphADCn.altscl property as of the last session start; false until the first
     * one.
     */
    protected boolean altSCL;
    /**
     * Datasheet number from the data store; determineFamilyReferenceManual only compares it with
     * 70175 and 70592.
     */
    protected int datasheet;
    /**
     * Decoded trigger source. No method in this class assigns it.
     */
    protected DecodeSSRC decodedSSRC;
    /**
     * Set once in init by determineFamilyReferenceManual; it selects the branches of
     * determineSubTypes and hardInits.
     */
    protected FamilyReferenceManual famRefMan = FamilyReferenceManual.UNKNOWN;
    // variables associated to fields
    protected String fieldAD12B;
    /**
     * Resolved field names: each entry holds the alternative that matched, or null, and the
     * matching has* flag is derived from it. Keeping the resolved name lets the observers call
     * getFieldValue with the exact name the device uses.
     */
    protected String[] fieldADCPIF = new String[MAX_IRES]; // IFS ADCPxIF fields
    protected String fieldADDMABM;
    protected String fieldADIF;
    protected String fieldCH123SA;
    protected String fieldCH123SB;
    protected String[] fieldCH123SAX = new String[MAX_CH123SX];
    protected String[] fieldCH123SBX = new String[MAX_CH123SX];
    protected String fieldCH0NB;
    protected String[] fieldCSS = new String[MAX_ANS]; // ADCxCSSH/L
    protected String fieldCTMREQ;
    protected String fieldPxRDY; // if single bitfield "PxRDY"
    protected String fieldVCFG; // voltage configuration field, could be PVCFG
    /**
     * Fetched in init only when SCL is present; while it is null, sclInjection returns 0.
     */
    protected FileInjectionSet fileInjectionSet;
    // variables associated to SFRs
    protected boolean hasAD12B;
    protected boolean hasADBASE;
    protected boolean hasADCS;
    protected boolean hasADCS_1; // SFR ADCON1 has a field ADCS
    protected boolean[] hasADCPIF = new boolean[MAX_IRES];
    protected boolean hasADDMABM;
    protected boolean hasADIF;
    protected boolean hasADON;
    protected boolean hasADRC;
    protected boolean hasADSIDL;
    protected boolean hasALTS;
    protected boolean hasASAM;
    protected boolean hasASEN;
    protected boolean hasASINT;
    protected boolean hasASYNCSAMP;
    protected boolean hasBGREQ;
    protected boolean hasBUFM;
    protected boolean hasBUFREGEN;
    protected boolean hasBUFS;
    protected boolean hasCH0NA;
    protected boolean hasCH0NB;
    protected boolean hasCH0SA;
    protected boolean hasCH0SB;
    protected boolean hasCH123NA;
    protected boolean hasCH123NB;
    protected boolean hasCH123SA;
    protected boolean hasCH123SB;
    protected boolean hasCHPS;
    protected boolean hasCM;
    protected boolean hasCSCNA;
    protected boolean[] hasCSS = new boolean[MAX_ANS];
    protected boolean hasCSSL;
    protected boolean hasCSSH;
    protected boolean hasCTMREQ;
    protected boolean hasDONE;
    protected boolean hasDMA;
    protected boolean hasDMABL;
    protected boolean hasDMABM;
    protected boolean hasDMAEN;
    protected boolean hasEXTSAM;
    protected boolean hasEIE;
    protected boolean hasFORM;
    protected boolean hasGSWTRG;
    protected boolean[] hasIRQEN = new boolean[MAX_IRES]; // ADCPCx IRQ enable field
    protected boolean hasLPEN;
    protected boolean hasNVCFG;
    protected boolean hasOFFCAL;
    protected boolean hasORDER;
    protected boolean[] hasPCFG = new boolean[MAX_PCFG_BITS];
    protected boolean[] hasPEND = new boolean[MAX_IRES]; // ADCPCx IRQ status field
    protected boolean[] hasPRDY = new boolean[MAX_RDY_BITS];
    protected boolean hasPxRDY; // if single field "PxRDY"
    protected boolean hasPUMPEN;
    protected boolean hasSAMC;
    protected boolean hasSEQSAMP;
    protected boolean hasSAMP;
    protected boolean hasSIMSAM;
    protected boolean hasSLOWCLK;
    protected boolean hasSMPI;
    protected boolean hasSSRC;
    protected boolean hasSSRCG;
    protected boolean[] hasSWTRG = new boolean[MAX_IRES]; // ADCPCx software trigger field
    protected boolean[] hasTRGSRC = new boolean[MAX_IRES]; // ADCPCx trigger source select field
    protected boolean hasVCFG;
    protected boolean hasVRSREQ;
    protected boolean hasWM;
    /**
     * Set by ObserverProcessor when the processor enters IDLE or SLEEP; the next WAKEUP clears
     * both flags together.
     */
    protected boolean inIdle; // true when in Idle mode
    protected boolean inSleep; // true when in Sleep mode
    protected MessageHandler msgHandler;
    // variables associated to timing
    protected long nanosPerCycle; // nanoseconds per instruction
    protected long nanosPerRC = DEFAULT_TRC; // nanoseconds per RC cycle (250 nanoseconds default)
    protected long nanosPerTAD; // nanoseconds per TAD
    protected ObserverADBASECommon observerADBASE;
    protected ObserverADCHS0Common observerADCHS0;
    protected ObserverADCHS123Common observerADCHS123;
    protected ObserverADCON1Common observerADCON1;
    protected ObserverADCON2Common observerADCON2;
    protected ObserverADCON3Common observerADCON3;
    protected ObserverADCON4Common observerADCON4;
    protected ObserverADCON5Common observerADCON5;
    /**
     * One slot per ADCPC register, with index c matching sfrADCPC[c]; a slot stays null when its
     * register does not exist.
     */
    protected ObserverADCPCCommon[] observerADCPC = new ObserverADCPCCommon[MAX_ADCPC_REGS];
    protected ObserverADCSSLCommon observerADCSSL;
    protected ObserverADCSSHCommon observerADCSSH;
    protected ObserverADPCFGCommon observerADPCFG;
    protected ObserverADPCFG2Common observerADPCFG2;
    protected ObserverADSTATCommon observerADSTAT;
    protected Processor.ProcessorObserver observerProcessor;
    protected PeripheralSet periphSet;
    protected Pin[] pinAN = new Pin[MAX_ANS]; // array of pins AN0-AN31
    protected Pin pinAVDD;
    protected Pin pinAVREFN;
    protected Pin pinAVREFP;
    protected Pin pinAVSS;
    protected Pin pinVREFN; // DS70321 pins
    protected Pin pinVREFP; // DS70321 pins
    protected Pin[] pinVN = new Pin[MAX_CHANNELS]; // negative voltage pins DS70064/5
    protected Pin[] pinVP = new Pin[MAX_CHANNELS]; // positive voltage pins DS70064/5
    protected Processor processor;
    protected SimulatorProperties properties;
    protected SCL scl;
    /**
     * Last value delivered by file injection for ADCBUF0. sclInjection returns it again when the
     * source yields nothing new, so it starts at 0 before the first injected value.
     */
    protected long sclADCBUF;
    protected SFR sfrADBASE;
    protected SFR[] sfrADCBUF = new SFR[MAX_BUFS]; // array of SFRs ADCBUF0-ADCBUF25
    protected SFR sfrADCHS0;
    protected SFR sfrADCHS123;
    protected SFR sfrADCON1; // A/D Conversion Control Register 1
    protected SFR sfrADCON2; // A/D Conversion Control Register 2
    protected SFR sfrADCON3; // A/D Conversion Control Register 3
    protected SFR sfrADCON4;
    protected SFR sfrADCON5;
    /**
     * Index c holds ADCPCc or null; determineFields and the ADCPC observers treat null as
     * "register absent" and skip it.
     */
    protected SFR[] sfrADCPC = new SFR[MAX_ADCPC_REGS]; // ADCPX
    protected SFR[] sfrADCPIF = new SFR[MAX_IRES];
    protected SFR sfrADCSSH;
    protected SFR sfrADCSSL;
    protected SFR sfrADPCFG; // Port configuration AN0-15 if 16 possible analog inputs
    protected SFR sfrADPCFG2; // Port configuration AN16-31 if there are indeed such analog inputs
    protected SFR sfrADSTAT;
    protected SFR sfrIFS; // Interrupt Flag Status register holding ADIF
    protected SimulatorDataStore simDataStore;
    protected TypeADCS typeADCS;
    protected TypeCHON typeCHON;
    protected TypeCHOS typeCHOS;
    protected TypeCH123N typeCH123N;
    protected TypeVCFG typeVCFG;
    /**
     * Shared by every observer and by setOffset. Each update handler sets it for the length of its
     * work and ignores events that arrive while it is set. A change to any of this module's
     * registers is therefore not copied while another observer, or setOffset, is running.
     */
    protected boolean updating; // set true when update is in progress

    /**
     * The template string goes unchanged to PeripheralDefault.
     */
    public ADCCommon(String template) {
        super(template);
    }

    // initialization 

    @Override
    public void init(SimulatorDataStore simulatorDataStore, 
            SimulatorDataStore.PeriphDesc periphDesc) {
        // Runs first because the rest of init reads dataStore, which this class does not declare.
        // The steps below depend on each other in order. Registers are found before fields, and
        // fields before family detection, which reads hasDMABM, hasSSRCG and hasCHPS. The family
        // is fixed before sub types and hard inits, and all of these come before the observers,
        // whose constructors read the has* flags and resolved field names.
        super.init(simulatorDataStore, periphDesc);
        // retrieve the adc number from the periphDesc
        if (periphDesc.getNumParams() > 0) {
            // Integer.decode accepts decimal, 0x-prefixed hex or leading-zero octal, so "1" and
            // "0x1" both select the second module. A non-numeric parameter throws
            // NumberFormatException.
            adc = Integer.decode(periphDesc.getParam(0).getPattern());
        }
        // get the simulator data
        msgHandler = dataStore.getMessageHandler();
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        // Read once here; nothing in this class refreshes it later.
        nanosPerCycle = processor.getNanoSecondsPerInstruction();
        properties = dataStore.getSimulatorProperties();
        scl = dataStore.getSCL();
        // Without SCL, fileInjectionSet stays null, and sclInjection and the altscl handling do
        // nothing.
        if (scl != null) {
            fileInjectionSet = scl.getFileInjectionSet();
        }
        datasheet = dataStore.getDatasheet();
        // get SFR, fields and pins
        retrieveSFRs();
        retrievePins();
        determineFields();
        // Empty in this class; it runs after the field lookups and before anything uses their
        // results.
        sanityCheck();
        // extra variables
        addressADCBUF = sfrADCBUF[0].getAddress();
        hasDMA = periphSet.HasPeripheral(PATTERN_DMA);
        // determine DS number, sub types and extra parameters
        determineFamilyReferenceManual();
        // family specific overrides
        determineSubTypes();
        // hard wired device specific inits
        hardInits();
        // create the observers; they are registered in setupObservers
        createObservers();
    }

    @Override
    public void deInit() {
        // Observers are detached first, while the SFR and processor references they hang on are
        // still held, and only then does the base class tear down.
        removeObservers();
        super.deInit();
    }

    // observer creation and removal

    protected void createObservers() {
        // Only builds the observers. Each constructor immediately copies the current field values
        // into the adc* fields, but no observer receives events until setupObservers attaches it.
        // Building order matters where two observers write the same field: ADCON1 is built before
        // ADCON3, so an ADCS value in ADCON3 overrides the one from ADCON1 at this point.
        if (sfrADBASE != null) {
            observerADBASE = new ObserverADBASECommon();
        }
        if (sfrADCHS0 != null) {
            observerADCHS0 = new ObserverADCHS0Common();
        }
        if (sfrADCHS123 != null) {
            observerADCHS123 = new ObserverADCHS123Common();
        }
        if (sfrADCON1 != null) {
            observerADCON1 = new ObserverADCON1Common();
        }
        if (sfrADCON2 != null) {
            observerADCON2 = new ObserverADCON2Common();
        }
        if (sfrADCON3 != null) {
            observerADCON3 = new ObserverADCON3Common();
        }
        if (sfrADCON4 != null) {
            observerADCON4 = new ObserverADCON4Common();
        }
        if (sfrADCON5 != null) {
            observerADCON5 = new ObserverADCON5Common();
        }
        if (sfrADCSSL != null) {
            observerADCSSL = new ObserverADCSSLCommon();
        }
        if (sfrADCSSH != null) {
            observerADCSSH = new ObserverADCSSHCommon();
        }
        if (sfrADPCFG != null) {
            observerADPCFG = new ObserverADPCFGCommon();
        }
        if (sfrADPCFG2 != null) {
            observerADPCFG2 = new ObserverADPCFG2Common();
        }
        if (sfrADSTAT != null) {
            observerADSTAT = new ObserverADSTATCommon();
        }
        // CPCs indexed by c
        for (int c = 0; c < MAX_ADCPC_REGS; c++) {
            if (sfrADCPC[c] != null) {
                observerADCPC[c] = new ObserverADCPCCommon(c);
            }
        }
        // processor has already been used in init, so this check guards only direct calls made
        // outside init.
        if (processor != null) {
            observerProcessor = new ObserverProcessor();
        }
    }

    protected void removeObservers() {
        // Each observer is detached and then set to null, so a second call finds nothing to
        // remove. The paired null checks let this run when a register never existed or
        // createObservers never ran.
        if (sfrADBASE != null && observerADBASE != null) {
            sfrADBASE.removeObserver(observerADBASE);
            observerADBASE = null;
        }
        if (sfrADCHS0 != null && observerADCHS0 != null) {
            sfrADCHS0.removeObserver(observerADCHS0);
            observerADCHS0 = null;
        }
        if (sfrADCHS123 != null && observerADCHS123 != null) {
            sfrADCHS123.removeObserver(observerADCHS123);
            observerADCHS123 = null;
        }
        if (sfrADCON1 != null && observerADCON1 != null) {
            sfrADCON1.removeObserver(observerADCON1);
            observerADCON1 = null;
        }
        if (sfrADCON2 != null && observerADCON2 != null) {
            sfrADCON2.removeObserver(observerADCON2);
            observerADCON2 = null;
        }
        if (sfrADCON3 != null && observerADCON3 != null) {
            sfrADCON3.removeObserver(observerADCON3);
            observerADCON3 = null;
        }
        if (sfrADCON4 != null && observerADCON4 != null) {
            sfrADCON4.removeObserver(observerADCON4);
            observerADCON4 = null;
        }
        if (sfrADCON5 != null && observerADCON5 != null) {
            sfrADCON5.removeObserver(observerADCON5);
            observerADCON5 = null;
        }
        if (sfrADCSSL != null && observerADCSSL != null) {
            sfrADCSSL.removeObserver(observerADCSSL);
            observerADCSSL = null;
        }
        if (sfrADCSSH != null && observerADCSSH != null) {
            sfrADCSSH.removeObserver(observerADCSSH);
            observerADCSSH = null;
        }
        for (int c = 0; c < MAX_ADCPC_REGS; c++) {
            if (sfrADCPC[c] != null && observerADCPC[c] != null) {
                sfrADCPC[c].removeObserver(observerADCPC[c]);
                observerADCPC[c] = null;
            }
        }
        if (sfrADPCFG != null && observerADPCFG != null) {
            sfrADPCFG.removeObserver(observerADPCFG);
            observerADPCFG = null;
        }
        if (sfrADPCFG2 != null && observerADPCFG2 != null) {
            sfrADPCFG2.removeObserver(observerADPCFG2);
            observerADPCFG2 = null;
        }
        if (sfrADSTAT != null && observerADSTAT != null) {
            sfrADSTAT.removeObserver(observerADSTAT);
            observerADSTAT = null;
        }
        // The processor observer is handled in the same way as the SFR observers.
        if (processor != null && observerProcessor != null) {
            processor.removeObserver(observerProcessor);
            observerProcessor = null;
        }
    }

    // SFR retrieval

    protected void retrieveSFRs() {
        // Per-module registers use the adc row of their pattern array, while ADBASE, ADPCFG,
        // ADPCFG2 and ADSTAT use one name for both modules. Later code mostly treats each result
        // as possibly null and skips absent registers.
        sfrADBASE = retrieveSFR(PATTERN_ADBASE);
        sfrADCHS0 = retrieveSFR(PATTERN_ADCHS0[adc]);
        sfrADCHS123 = retrieveSFR(PATTERN_ADCHS123[adc]);
        sfrADCON1 = retrieveSFR(PATTERN_ADCON1[adc]);
        sfrADCON2 = retrieveSFR(PATTERN_ADCON2[adc]);
        sfrADCON3 = retrieveSFR(PATTERN_ADCON3[adc]);
        sfrADCON4 = retrieveSFR(PATTERN_ADCON4[adc]);
        sfrADCON5 = retrieveSFR(PATTERN_ADCON5[adc]);
        sfrADCSSH = retrieveSFR(PATTERN_ADCSSH[adc]);
        sfrADCSSL = retrieveSFR(PATTERN_ADCSSL[adc]);
        sfrADPCFG = retrieveSFR(PATTERN_ADPCFG);
        sfrADPCFG2 = retrieveSFR(PATTERN_ADPCFG2);
        sfrADSTAT = retrieveSFR(PATTERN_ADSTAT);
        // The IFS register is found from the IFS name pattern together with this module's ADIF
        // field pattern.
        sfrIFS = retrieveSFR(PATTERN_IFS, PATTERN_ADIF[adc]);
        // create array of sfrADCBUFx
        for (int b = 0; b < (MAX_BUFS); b++) {
            // Buffer b of module adc; all 26 slots are looked up whatever the device actually has.
            sfrADCBUF[b] = retrieveSFR(PATTERN_ADCBUF[adc][b]);
        }
        // each A/D interrupt priority level has an event interrupt
        for (int i = 0; i < MAX_IRES; i++) {
            // One IFS lookup per input pair, so the 13 ADCPxIF flags may come from different IFS
            // registers.
            sfrADCPIF[i] = retrieveSFR(PATTERN_IFS, PATTERN_ADCPIF[i]);
        }
        // create array of sfrADCPCx
        for (int c = 0; c < MAX_ADCPC_REGS; c++) {
            // Index c of sfrADCPC matches PATTERN_ADCPC[c] and, later, observerADCPC[c].
            sfrADCPC[c] = retrieveSFR(PATTERN_ADCPC[c]);
        }
    }

    // Pin retrieval

    protected void retrievePins() {
        // pinAN[a] is the pin named ANa; all 32 names are tried.
        for (int a = 0; a < MAX_ANS; a++) {
            pinAN[a] = retrievePin(PATTERN_AN[a]);
        }
        // Supply and reference pins use case-insensitive patterns, so any letter case of AVDD,
        // AVSS or VREF± is found.
        pinAVDD = retrievePin(PATTERN_AVDD);
        pinAVSS = retrievePin(PATTERN_AVSS);
            pinVREFN = retrievePin(PATTERN_VREFN);
            pinVREFP = retrievePin(PATTERN_VREFP);
    }

    // Field determination and familiarization for all possible field names
    
    protected void determineFields() {
        // Runs after retrieveSFRs. Each block is skipped when its register is absent, which leaves
        // its flags false. Fields with alternative names go through retrieveSFRField so the
        // matched name can be reused by the observers; the others only need hasField.
        if (sfrADBASE != null) {
            hasADBASE = sfrADBASE.hasField(PATTERN_ADBASE);
        }
        // AD12B/MODE12 and ADDMABM/DMABM are resolved to names; all other ADCON1 fields are just
        // tested for presence.
        if (sfrADCON1 != null) {
            // fields that have alternative names
            fieldAD12B = retrieveSFRField(PATTERN_ADCON1[adc], PATTERN_AD12B);
            fieldADDMABM = retrieveSFRField(PATTERN_ADCON1[adc], PATTERN_ADDMABM);
            hasAD12B = fieldAD12B != null;
            hasADDMABM = fieldADDMABM != null;
            // ADCS may sit in ADCON1 on some devices; hasADCS_1 is kept apart from hasADCS, which
            // refers to ADCON3.
            hasADCS_1 = sfrADCON1.hasField(PATTERN_ADCS);
            hasADON = sfrADCON1.hasField(PATTERN_ADON);
            hasADSIDL = sfrADCON1.hasField(PATTERN_ADSIDL);
            hasASAM = sfrADCON1.hasField(PATTERN_ASAM);
            hasASYNCSAMP = sfrADCON1.hasField(PATTERN_ASYNCSAMP);
            hasDMABM = sfrADCON1.hasField(PATTERN_DMABM);
            hasDMAEN = sfrADCON1.hasField(PATTERN_DMAEN);
            hasDONE = sfrADCON1.hasField(PATTERN_DONE);
            hasEIE = sfrADCON1.hasField(PATTERN_EIE);
            hasFORM = sfrADCON1.hasField(PATTERN_FORM);
            hasGSWTRG = sfrADCON1.hasField(PATTERN_GSWTRG);
            hasORDER = sfrADCON1.hasField(PATTERN_ORDER);
            hasSAMP = sfrADCON1.hasField(PATTERN_SAMP);
            hasSEQSAMP = sfrADCON1.hasField(PATTERN_SEQSAMP);
            hasSIMSAM = sfrADCON1.hasField(PATTERN_SIMSAM);
            hasSLOWCLK = sfrADCON1.hasField(PATTERN_SLOWCLK);
            hasSSRC = sfrADCON1.hasField(PATTERN_SSRC);
            hasSSRCG = sfrADCON1.hasField(PATTERN_SSRCG);
        }
        // VCFG or PVCFG is resolved to a name into fieldVCFG; the other ADCON2 fields are presence
        // checks.
        if (sfrADCON2 != null) {
            // fields that have alternative names
            fieldVCFG = retrieveSFRField(PATTERN_ADCON2[adc], PATTERN_VCFG);
            hasALTS = sfrADCON2.hasField(PATTERN_ALTS);
            hasBUFM = sfrADCON2.hasField(PATTERN_BUFM);
            hasBUFREGEN = sfrADCON2.hasField(PATTERN_BUFREGEN);
            hasBUFS = sfrADCON2.hasField(PATTERN_BUFS);
            hasCHPS = sfrADCON2.hasField(PATTERN_CHPS);
            hasCSCNA = sfrADCON2.hasField(PATTERN_CSCNA);
            hasNVCFG = sfrADCON2.hasField(PATTERN_NVCFG);
            hasOFFCAL = sfrADCON2.hasField(PATTERN_OFFCAL);
            hasSMPI = sfrADCON2.hasField(PATTERN_SMPI);
            hasVCFG = fieldVCFG != null;
        }
        if (sfrADCON3 != null) {
            // ADCON3 holds the clock fields; its ADCS shares adcADCS with ADCON1's.
            hasADCS = sfrADCON3.hasField(PATTERN_ADCS);
            hasADRC = sfrADCON3.hasField(PATTERN_ADRC);
            hasEXTSAM = sfrADCON3.hasField(PATTERN_EXTSAM);
            hasPUMPEN = sfrADCON3.hasField(PATTERN_PUMPEN);
            hasSAMC = sfrADCON3.hasField(PATTERN_SAMC);
        }
        if (sfrADCON4 != null) {
            hasDMABL = sfrADCON4.hasField(PATTERN_DMABL);
        }
        // CTMREQ or CTMUREQ is resolved to a name into fieldCTMREQ.
        if (sfrADCON5 != null) {
            // fields that have alternative names
            fieldCTMREQ = retrieveSFRField(PATTERN_ADCON5[adc], PATTERN_CTMREQ);
            hasASEN = sfrADCON5.hasField(PATTERN_ASEN);
            hasASINT = sfrADCON5.hasField(PATTERN_ASINT);
            hasBGREQ = sfrADCON5.hasField(PATTERN_BGREQ);
            hasCM = sfrADCON5.hasField(PATTERN_CM);
            hasCTMREQ = fieldCTMREQ != null;
            hasLPEN = sfrADCON5.hasField(PATTERN_LPEN);
            hasVRSREQ = sfrADCON5.hasField(PATTERN_VRSREQ);
            hasWM = sfrADCON5.hasField(PATTERN_WM);
        }
        if (sfrADCHS123 != null) {
            // select fields may be a single field or split into bit fields
            fieldCH123SA = retrieveSFRField(PATTERN_ADCHS123[adc], PATTERN_CH123SA);
            // Fills fieldCH123SAX with the CH123SA0–CH123SA2 names for devices that split the
            // select field into bits. hasField then derives hasCH123SA from the single name and
            // these split names together; the same is done for CH123SB.
            retrieveSFRFields(fieldCH123SAX, PATTERN_ADCHS123[adc], PATTERN_CH123SAX);
            hasCH123SA = hasField(fieldCH123SA, fieldCH123SAX);
            fieldCH123SB = retrieveSFRField(PATTERN_ADCHS123[adc], PATTERN_CH123SB);
            retrieveSFRFields(fieldCH123SBX, PATTERN_ADCHS123[adc], PATTERN_CH123SBX);
            hasCH123SB = hasField(fieldCH123SB, fieldCH123SBX);
            hasCH123NA = sfrADCHS123.hasField(PATTERN_CH123NA);
            hasCH123NB = sfrADCHS123.hasField(PATTERN_CH123NB);
        }
        // After the CH0 fields, the CH123 select and negative fields are also looked for in
        // ADCHS0. This happens only for flags the ADCHS123 lookup left false, so a device with
        // CH123 fields in ADCHS123 keeps that result.
        if (sfrADCHS0 != null) {
            // fields that have alternative names
            fieldCH0NB = retrieveSFRField(PATTERN_ADCHS0[adc], PATTERN_CH0NB);
            hasCH0NA = sfrADCHS0.hasField(PATTERN_CH0NA);
            hasCH0NB = fieldCH0NB != null;
            hasCH0SA = sfrADCHS0.hasField(PATTERN_CH0SA);
            hasCH0SB = sfrADCHS0.hasField(PATTERN_CH0SB);
            // the following can replace the select bits if there is no separate
            // SFR for these select bits - like the ADCHS123 SFR in DS70321
            if (!hasCH123SA) {
                hasCH123SA = sfrADCHS0.hasField(PATTERN_CH123SA);
            }
            if (!hasCH123SB) {
                hasCH123SB = sfrADCHS0.hasField(PATTERN_CH123SB);
            }
            if (!hasCH123NA) {
                hasCH123NA = sfrADCHS0.hasField(PATTERN_CH123NA);
            }
            if (!hasCH123NB) {
                hasCH123NB = sfrADCHS0.hasField(PATTERN_CH123NB);
            }
        }
        // Register c covers pairs p = 2c and 2c+1. For c = 6 the bound p < MAX_IRES stops after p
        // = 12, because pair 13 has no name.
        for (int c = 0; c < MAX_ADCPC_REGS; c++) {
            if (sfrADCPC[c] != null) {
                for (int p = c * 2; p < (c * 2 + 2) && p < MAX_IRES; p++) {
                    hasIRQEN[p] = sfrADCPC[c].hasField(PATTERN_IRQEN[p]);
                    hasPEND[p] = sfrADCPC[c].hasField(PATTERN_PEND[p]);
                    hasSWTRG[p] = sfrADCPC[c].hasField(PATTERN_SWTRG[p]);
                    hasTRGSRC[p] = sfrADCPC[c].hasField(PATTERN_TRGSRC[p]);
                }
            }
        }
        if (sfrADCSSL != null) {
            // Only entries 0–15 of PATTERN_CSS are tried in ADCSSL, and hasCSS[c] stays false when
            // no alternative matched. hasCSSL separately marks a register with one whole CSSL
            // field, which the observer prefers.
            for (int c = 0; c < MAX_ANS / 2; c++) {
                fieldCSS[c] = retrieveSFRField(PATTERN_ADCSSL[adc], PATTERN_CSS[c]);
                if (fieldCSS[c] != null) {
                    hasCSS[c] = sfrADCSSL.hasField(fieldCSS[c]);
                }
            }
            hasCSSL = sfrADCSSL.hasField(PATTERN_CSSL);
        }
        if (sfrADCSSH != null) {
            // Entries 16–31 are tried in ADCSSH; hasCSSH marks one whole CSSH field.
            for (int c = MAX_ANS / 2; c < MAX_ANS; c++) {
                fieldCSS[c] = retrieveSFRField(PATTERN_ADCSSH[adc], PATTERN_CSS[c]);
                if (fieldCSS[c] != null) {
                    hasCSS[c] = sfrADCSSH.hasField(fieldCSS[c]);
                }
            }
            hasCSSH = sfrADCSSH.hasField(PATTERN_CSSH);
        }
        // PCFG0–PCFG15 are tested in ADPCFG, and PCFG16–PCFG31 below in ADPCFG2.
        if (sfrADPCFG != null) {
            // PCFG0-PCFG15 are in ADPCFG
            for (int p = 0; p < MAX_PCFG_BITS / 2; p++) {
                hasPCFG[p] = sfrADPCFG.hasField(PATTERN_PCFG[p]);
            }
        }
        if (sfrADPCFG2 != null) {
            for (int p = MAX_PCFG_BITS / 2; p < MAX_PCFG_BITS; p++) {
                hasPCFG[p] = sfrADPCFG2.hasField(PATTERN_PCFG[p]);
            }
        }
        // Per-bit names P0RDY–P15RDY are tested first, then the combined PxRDY field.
        // ObserverADSTATCommon uses the combined field whenever it exists, even if per-bit flags
        // were also found.
        if (sfrADSTAT != null) {
            for (int p = 0; p < MAX_RDY_BITS; p++) {
                hasPRDY[p] = sfrADSTAT.hasField(PATTERN_PRDY[p]);
            }
            // if there is just one field representing all ready bits
            fieldPxRDY = retrieveSFRField(PATTERN_ADSTAT, PATTERN_PXRDY);
            hasPxRDY = fieldPxRDY != null;
        }
        if (sfrIFS != null) { // for all devices with sfrIFS
            // fieldADIF keeps whichever of this module's ADIF names matched inside the IFS
            // register.
            fieldADIF = retrieveSFRField(PATTERN_IFS, PATTERN_ADIF[adc]);
            hasADIF = fieldADIF != null;
        }
        // Only pairs whose IFS register was found get a name; the rest keep null and hasADCPIF
        // false.
        for (int i = 0; i < MAX_IRES; i++) {
            if (sfrADCPIF[i] != null) {
                fieldADCPIF[i] = retrieveSFRField(PATTERN_IFS, PATTERN_ADCPIF[i]);
                hasADCPIF[i] = fieldADCPIF[i] != null;
            }
        }
    }

    // Verify that things retrieve in determineFields are good.

    protected void sanityCheck() {
    }

    /**
     * The missing-SFR, missing-field and missing-pin hooks each throw
     * SIM006_FAILED_TO_INIT_PERIPHERAL. Wherever the base class reports one of these, peripheral
     * initialisation is aborted with the name in the message.
     */
    @Override
    protected void missingSFR(String sfrName) {
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr" + sfrName);
    }

    @Override
    protected void missingSFRField(String sfrName, String fieldName) {
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + sfrName + "." + fieldName);
    }

    @Override
    protected void missingPin(String pinName) {
        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin" + pinName);
    }

    // determine the Family Reference Manual

    protected void determineFamilyReferenceManual() {
        // The tests run in a fixed order and the first match wins. An ADSTAT register means
        // DS70321; then DMABM means DS39737, and SSRCG means DS70621. An ADCON2 named exactly
        // ADCON2 splits on CHPS into DS70064 or DS70065, and no CHPS means DS39705. No ADCON4
        // means DS39737, datasheet 70175 or 70592 means DS70225, and anything else is DS70183. For
        // example, AD1CON2 with CHPS, an ADCON4 and datasheet 70592 ends at DS70225. sfrADCON2
        // must be non-null once the first three tests fail.
        if (sfrADSTAT != null) {
            famRefMan = FamilyReferenceManual.DS70321;
        } else if (hasDMABM) {
            famRefMan = FamilyReferenceManual.DS39737;
        } else if (hasSSRCG) {
            famRefMan = FamilyReferenceManual.DS70621;
        } else if (sfrADCON2.getName().equalsIgnoreCase("ADCON2")) {
            // The comparison ignores case but needs the whole name, so AD1CON2 fails it and falls
            // through to the CHPS and ADCON4 tests.
            if (hasCHPS) {
                famRefMan = FamilyReferenceManual.DS70064;
            } else {
                famRefMan = FamilyReferenceManual.DS70065;
            }
        } else if (!hasCHPS) {
            famRefMan = FamilyReferenceManual.DS39705;
        } else if (sfrADCON4 == null) {
            famRefMan = FamilyReferenceManual.DS39737;
        } else if ((datasheet == 70175) || (datasheet == 70592)) {
            // Only these two datasheet numbers reach DS70225; every other device that gets this
            // far becomes DS70183.
            famRefMan = FamilyReferenceManual.DS70225;
        } else {
            famRefMan = FamilyReferenceManual.DS70183;
        }
    }

    // Determine the sub types

    // [DS39705, DS39737, DS39739, DS70064, DS70065, DS70178, DS70183, DS70225, DS70321, DS70621]
    // enum TypeADCS {TA_05_32, TA_1_8, TA_1_64, TA_1_256};
    // enum TypeCHON {TC_VREF_AN1, TC_VREF_AN0_AN6};
    // enum TypeCHOS {TC_ALL, TC_CTMU_LIMITED};
    // enum TypeCH123N {T123N_RICH, T123N_LIMITED};
    // enum TypeVCFG {STANDARD, NO_VREF, SEPARATE};
    protected void determineSubTypes() {
        // Only the five sub type fields are set here. For DS70321 only typeADCS is set, and for
        // UNKNOWN or DS70178 all five stay null.
        switch (famRefMan) {
            case DS39705: // PIC24H, PIC24F
                typeADCS = TypeADCS.TA_1_64;
                typeCHON = TypeCHON.TC_VREF_AN1;
                typeCHOS = TypeCHOS.TC_ALL;
                typeCH123N = TypeCH123N.T123N_RICH;
                typeVCFG = TypeVCFG.STANDARD;
                break;
            case DS39737: // PIC24H, dsPIC33/PIC24E
                typeADCS = TypeADCS.TA_1_64;
                typeCHON = TypeCHON.TC_VREF_AN1;
                typeCHOS = TypeCHOS.TC_ALL;
                typeCH123N = TypeCH123N.T123N_LIMITED;
                typeVCFG = TypeVCFG.NO_VREF;
                break;
            case DS39739: // dsPIC33F with CTMU
                typeADCS = TypeADCS.TA_1_64;
                typeCHON = TypeCHON.TC_VREF_AN0_AN6;
                typeCHOS = TypeCHOS.TC_CTMU_LIMITED;
                typeCH123N = TypeCH123N.T123N_RICH;
                typeVCFG = TypeVCFG.SEPARATE;
                break;
            case DS70064:
                typeADCS = TypeADCS.TA_05_32;
                typeCHON = TypeCHON.TC_VREF_AN1;
                typeCHOS = TypeCHOS.TC_ALL;
                typeCH123N = TypeCH123N.T123N_RICH;
                typeVCFG = TypeVCFG.STANDARD;
                break;
            case DS70065:
                typeADCS = TypeADCS.TA_05_32;
                typeCHON = TypeCHON.TC_VREF_AN1;
                typeCHOS = TypeCHOS.TC_ALL;
                typeCH123N = TypeCH123N.T123N_RICH;
                typeVCFG = TypeVCFG.STANDARD;
                break;
            case DS70183:
                typeADCS = TypeADCS.TA_1_64;
                typeCHON = TypeCHON.TC_VREF_AN1;
                typeCHOS = TypeCHOS.TC_ALL;
                typeCH123N = TypeCH123N.T123N_RICH;
                typeVCFG = TypeVCFG.STANDARD;
                break;
            case DS70225:
                typeADCS = TypeADCS.TA_1_256;
                typeCHON = TypeCHON.TC_VREF_AN1;
                typeCHOS = TypeCHOS.TC_ALL;
                typeCH123N = TypeCH123N.T123N_RICH;
                typeVCFG = TypeVCFG.STANDARD;
                break;
            // Only the clock divider type is chosen for DS70321; typeCHON, typeCHOS, typeCH123N
            // and typeVCFG keep their earlier value, null after a first init.
            case DS70321: // has ADBASE
                typeADCS = TypeADCS.TA_1_8;
                break;
            case DS70621:
                typeADCS = TypeADCS.TA_1_256;
                typeCHON = TypeCHON.TC_VREF_AN1;
                typeCHOS = TypeCHOS.TC_ALL;
                typeCH123N = TypeCH123N.T123N_RICH;
                typeVCFG = TypeVCFG.STANDARD;
                break;
            // No sub type is assigned for UNKNOWN, DS70178 or any other family without a case.
            default:
                break;
        }
    }

    // inits specific to a device

    protected void hardInits() {
        // These 12-bit defaults last only where ADCON1 has no AD12B or MODE12 field.
        // createObservers runs next, and ObserverADCON1Common overwrites adcAD12B whenever
        // hasAD12B is set.
        switch (famRefMan) {
            case DS39739: // dsPIC33F with CTMU
                adcAD12B = AD12B_12_BIT;
                break;
            case DS70065:
                adcAD12B = AD12B_12_BIT;
                break;
            default:
                break;
        }
    }

    /**
     * Attaches every observer that createObservers built. init does not call this, so until it
     * runs the adc* fields keep the values copied at construction. The processor observer is
     * attached after all SFR observers.
     */
    protected void setupObservers() {
        if (sfrADBASE != null && observerADBASE != null) {
            sfrADBASE.addObserver(observerADBASE);
        }
        if (sfrADCON1 != null && observerADCON1 != null) {
            sfrADCON1.addObserver(observerADCON1);
        }
        if (sfrADCON2 != null && observerADCON2 != null) {
            sfrADCON2.addObserver(observerADCON2);
        }
        if (sfrADCON3 != null && observerADCON3 != null) {
            sfrADCON3.addObserver(observerADCON3);
        }
        if (sfrADCON4 != null && observerADCON4 != null) {
            sfrADCON4.addObserver(observerADCON4);
        }
        if (sfrADCON5 != null && observerADCON5 != null) {
            sfrADCON5.addObserver(observerADCON5);
        }
        if (sfrADCHS0 != null && observerADCHS0 != null) {
            sfrADCHS0.addObserver(observerADCHS0);
        }
        if (sfrADCHS123 != null && observerADCHS123 != null) {
            sfrADCHS123.addObserver(observerADCHS123);
        }
        if (sfrADCSSL != null && observerADCSSL != null) {
            sfrADCSSL.addObserver(observerADCSSL);
        }
        // Each ADCPC observer is attached to the register whose index it was built with.
        for (int c = 0; c < MAX_ADCPC_REGS; c++) {
            if (sfrADCPC[c] != null && observerADCPC[c] != null) {
                sfrADCPC[c].addObserver(observerADCPC[c]);
            }
        }
        if (sfrADPCFG != null && observerADPCFG != null) {
            sfrADPCFG.addObserver(observerADPCFG);
        }
        if (sfrADPCFG2 != null && observerADPCFG2 != null) {
            sfrADPCFG2.addObserver(observerADPCFG2);
        }
        if (sfrADCSSH != null && observerADCSSH != null) {
            sfrADCSSH.addObserver(observerADCSSH);
        }
        if (sfrADSTAT != null && observerADSTAT != null) {
            sfrADSTAT.addObserver(observerADSTAT);
        }
        //processor observer
        if (processor != null && observerProcessor != null) {
            processor.addObserver(observerProcessor);
        }
    }

    /**
     * Returns the next file injection value for ADCBUF0. It returns 0 when there is no injection
     * set or no injection on that address. When the source has nothing new, it repeats the last
     * value delivered. For example, a source yielding 512 and then failing gives 512 on both
     * calls.
     */
    protected long sclInjection() {
        long result = 0;
        if (fileInjectionSet != null) {
            FileInjection fileInjection = fileInjectionSet.get(addressADCBUF);
            if (fileInjection != null) { // ADCBUF0 has a file injection associated to it
                // Long.MAX_VALUE marks "no new value", so an injected value equal to
                // Long.MAX_VALUE is also treated as no new data.
                long newVal = Long.MAX_VALUE;
                try {
                    // Any exception from the injection source is caught and ignored, which leaves
                    // the marker in place so the previous value is reused.
                    newVal = fileInjection.getNextInjectionValue();
                } catch (Exception e) {
                }
                if (newVal != Long.MAX_VALUE) {
                    sclADCBUF = newVal; // get the updated value
                    result = newVal;
                } else {
                    // sclADCBUF starts at 0, so this branch gives 0 until the first value arrives.
                    result = sclADCBUF; // persist old value if no new data
                }
            }
        }
        return result;
    }

    // observers for SFRs
    // Each observer mirrors the fields of its SFR and keeps their previous values.
    protected class ObserverADBASECommon implements SFR.SFRObserver {

        /**
         * Value before the latest change; initially equal to adcADBASE.
         */
        protected int prevADBASE;

        /**
         * Copies the register value into both the shared field and the previous value, so the
         * first change is compared against the state at creation.
         */
        public ObserverADBASECommon() {
            if (hasADBASE) {
                adcADBASE = prevADBASE = (int) sfrADBASE.getFieldValue(PATTERN_ADBASE);
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // The old value is copied into prevADBASE before the read. When the device has no
            // ADBASE field, both keep their current values.
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                prevADBASE = adcADBASE;
                if (hasADBASE) {
                    adcADBASE = (int) generator.getFieldValue(PATTERN_ADBASE);
                }
                updating = false;
            }
        }

        /**
         * Writes ADBASE plus four bytes per offset. Any SFR_CHANGED delivered during the write is
         * ignored by every observer, and adcADBASE is not updated here, so each call adds to the
         * same base. With adcADBASE 0x100, offset 3 writes 0x10C, and a later offset 5 writes
         * 0x114, not 0x120.
         */
        public void setOffset(long offset) {
            updating = true;
            // * 4 because a CPCx is in a 4-byte region
            sfrADBASE.write(adcADBASE + (offset * 4));
            updating = false;
        }
    };

    // track stuff in ADCON1
    protected class ObserverADCON1Common implements SFR.SFRObserver {

        /**
         * One previous value per copied ADCON1 field. Each starts equal to its copy and is
         * refreshed at the start of every handled change.
         */
        protected int prevAD12B;
        protected int prevADCS; // holds value of presently set internal clock divider
        protected int prevADDMABM;
        protected int prevADON;
        protected int prevADSIDL;
        protected int prevASAM;
        protected int prevASYNCSAMP;
        protected int prevDMABM;
        protected int prevDMAEN;
        protected int prevDONE;
        protected int prevEIE;
        protected int prevFORM;
        protected int prevGSWTRG;
        protected int prevORDER;
        protected int prevSAMP;
        protected int prevSEQSAMP;
        protected int prevSIMSAM;
        protected int prevSLOWCLK;
        protected int prevSSRC;
        protected int prevSSRCG;



        /**
         * Seeds each field's copy and previous value from the register. Fields the device lacks
         * are left alone, which keeps a value set earlier by hardInits.
         */
        public ObserverADCON1Common() {
            if (hasAD12B) {
                adcAD12B = prevAD12B = (int) sfrADCON1.getFieldValue(fieldAD12B);
            }
            if (hasADCS_1) {
                adcADCS = prevADCS = (int) sfrADCON1.getFieldValue(PATTERN_ADCS);
            }
            if (hasADDMABM) {
                adcADDMABM = prevADDMABM = (int) sfrADCON1.getFieldValue(fieldADDMABM);
            }
            if (hasADON) {
                adcADON = prevADON = (int) sfrADCON1.getFieldValue(PATTERN_ADON);
            }
            if (hasADSIDL) {
                adcADSIDL = prevADSIDL = (int) sfrADCON1.getFieldValue(PATTERN_ADSIDL);
            }
            if (hasASAM) {
                adcASAM = prevASAM = (int) sfrADCON1.getFieldValue(PATTERN_ASAM);
            }
            if (hasASYNCSAMP) {
                adcASYNCSAMP = prevASYNCSAMP = (int) sfrADCON1.getFieldValue(PATTERN_ASYNCSAMP);
            }
            if (hasDMABM) {
                adcDMABM = prevDMABM = (int) sfrADCON1.getFieldValue(PATTERN_DMABM);
            }
            if (hasDMAEN) {
                adcDMAEN = prevDMAEN = (int) sfrADCON1.getFieldValue(PATTERN_DMAEN);
            }
            if (hasDONE) {
                adcDONE = prevDONE = (int) sfrADCON1.getFieldValue(PATTERN_DONE);
            }
            if (hasEIE) {
                adcEIE = prevEIE = (int) sfrADCON1.getFieldValue(PATTERN_EIE);
            }
            if (hasFORM) {
                adcFORM = prevFORM = (int) sfrADCON1.getFieldValue(PATTERN_FORM);
            }
            if (hasGSWTRG) {
                adcGSWTRG = prevGSWTRG = (int) sfrADCON1.getFieldValue(PATTERN_GSWTRG);
            }
            if (hasORDER) {
                adcORDER = prevORDER = (int) sfrADCON1.getFieldValue(PATTERN_ORDER);
            }
            if (hasSAMP) {
                adcSAMP = prevSAMP = (int) sfrADCON1.getFieldValue(PATTERN_SAMP);
            }
            if (hasSEQSAMP) {
                adcSEQSAMP = prevSEQSAMP = (int) sfrADCON1.getFieldValue(PATTERN_SEQSAMP);
            }
            if (hasSIMSAM) {
                adcSIMSAM = prevSIMSAM = (int) sfrADCON1.getFieldValue(PATTERN_SIMSAM);
            }
            if (hasSLOWCLK) {
                adcSLOWCLK = prevSLOWCLK = (int) sfrADCON1.getFieldValue(PATTERN_SLOWCLK);
            }
            if (hasSSRC) {
                adcSSRC = prevSSRC = (int) sfrADCON1.getFieldValue(PATTERN_SSRC);
            }
            if (hasSSRCG) {
                adcSSRCG = prevSSRCG = (int) sfrADCON1.getFieldValue(PATTERN_SSRCG);
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // All prev* copies are taken before any new value is read, so each prevX holds the
            // value adcX had just before this change. That holds even when adcX was last written
            // by another observer, as adcADCS can be.
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                prevAD12B = adcAD12B;
                prevADCS = adcADCS;
                prevADDMABM = adcADDMABM;
                prevADON = adcADON;
                prevADSIDL = adcADSIDL;
                prevASAM = adcASAM;
                prevASYNCSAMP = adcASYNCSAMP;
                prevDMABM = adcDMABM;
                prevDMAEN = adcDMAEN;
                prevDONE = adcDONE;
                prevEIE = adcEIE;
                prevFORM = adcFORM;
                prevGSWTRG = adcGSWTRG;
                prevORDER = adcORDER;
                prevSAMP = adcSAMP;
                prevSEQSAMP = adcSEQSAMP;
                prevSIMSAM = adcSIMSAM;
                prevSLOWCLK = adcSLOWCLK;
                prevSSRC = adcSSRC;
                prevSSRCG = adcSSRCG;
                // set values from field data
                if (hasAD12B) {
                    // fieldAD12B is the name that matched, AD12B or MODE12.
                    adcAD12B = (int) generator.getFieldValue(fieldAD12B);
                }
                if (hasADCS_1) {
                    // Overwrites adcADCS, which ADCON3's observer also writes.
                    adcADCS = (int) generator.getFieldValue(PATTERN_ADCS);
                }
                if (hasADDMABM) {
                    adcADDMABM = (int) generator.getFieldValue(fieldADDMABM);
                }
                if (hasADON) {
                    adcADON = (int) generator.getFieldValue(PATTERN_ADON);
                }
                if (hasADSIDL) {
                    adcADSIDL = (int) generator.getFieldValue(PATTERN_ADSIDL);
                }
                if (hasASAM) {
                    adcASAM = (int) generator.getFieldValue(PATTERN_ASAM);
                }
                if (hasASYNCSAMP) {
                    adcASYNCSAMP = (int) generator.getFieldValue(PATTERN_ASYNCSAMP);
                }
                if (hasDMABM) {
                    adcDMABM = (int) generator.getFieldValue(PATTERN_DMABM);
                }
                if (hasDMAEN) {
                    adcDMAEN = (int) generator.getFieldValue(PATTERN_DMAEN);
                }
                if (hasDONE) {
                    adcDONE = (int) generator.getFieldValue(PATTERN_DONE);
                }
                if (hasEIE) {
                    adcEIE = (int) generator.getFieldValue(PATTERN_EIE);
                }
                if (hasFORM) {
                    adcFORM = (int) generator.getFieldValue(PATTERN_FORM);
                }
                if (hasGSWTRG) {
                    adcGSWTRG = (int) generator.getFieldValue(PATTERN_GSWTRG);
                }
                if (hasORDER) {
                    adcORDER = (int) generator.getFieldValue(PATTERN_ORDER);
                }
                if (hasSAMP) {
                    adcSAMP = (int) generator.getFieldValue(PATTERN_SAMP);
                }
                if (hasSEQSAMP) {
                    adcSEQSAMP = (int) generator.getFieldValue(PATTERN_SEQSAMP);
                }
                if (hasSIMSAM) {
                    adcSIMSAM = (int) generator.getFieldValue(PATTERN_SIMSAM);
                }
                if (hasSLOWCLK) {
                    adcSLOWCLK = (int) generator.getFieldValue(PATTERN_SLOWCLK);
                }
                if (hasSSRC) {
                    adcSSRC = (int) generator.getFieldValue(PATTERN_SSRC);
                }
                if (hasSSRCG) {
                    adcSSRCG = (int) generator.getFieldValue(PATTERN_SSRCG);
                }
                updating = false;
            }
        }
    }; // end of ObserverADCON1Common

    // track stuff in ADCON2
    protected class ObserverADCON2Common implements SFR.SFRObserver {

        protected int prevALTS;
        protected int prevBUFM;
        protected int prevBUFS;
        protected int prevBUFREGEN;
        protected int prevCHPS;
        protected int prevCSCNA;
        protected int prevNVCFG;
        protected int prevOFFCAL;
        protected int prevSMPI;
        protected int prevVCFG;

        /**
         * Seeds the ADCON2 copies and previous values; fields the device lacks stay at 0.
         */
        public ObserverADCON2Common() {
            if (hasALTS) {
                adcALTS = prevALTS = (int) sfrADCON2.getFieldValue(PATTERN_ALTS);
            }
            if (hasBUFM) {
                adcBUFM = prevBUFM = (int) sfrADCON2.getFieldValue(PATTERN_BUFM);
            }
            if (hasBUFS) {
                adcBUFS = prevBUFS = (int) sfrADCON2.getFieldValue(PATTERN_BUFS);
            }
            if (hasBUFREGEN) {
                adcBUFREGEN = prevBUFREGEN = (int) sfrADCON2.getFieldValue(PATTERN_BUFREGEN);
            }
            if (hasCHPS) {
                adcCHPS = prevCHPS = (int) sfrADCON2.getFieldValue(PATTERN_CHPS);
            }
            if (hasCSCNA) {
                adcCSCNA = prevCSCNA = (int) sfrADCON2.getFieldValue(PATTERN_CSCNA);
            }
            if (hasNVCFG) {
                adcNVCFG = prevNVCFG = (int) sfrADCON2.getFieldValue(PATTERN_NVCFG);
            }
            if (hasOFFCAL) {
                adcOFFCAL = prevOFFCAL = (int) sfrADCON2.getFieldValue(PATTERN_OFFCAL);
            }
            if (hasSMPI) {
                adcSMPI = prevSMPI = (int) sfrADCON2.getFieldValue(PATTERN_SMPI);
            }
            if (hasVCFG) {
                adcVCFG = prevVCFG = (int) sfrADCON2.getFieldValue(fieldVCFG);
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Previous values are saved first, then each present field is read from the changed
            // register.
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                prevALTS = adcALTS;
                prevBUFM = adcBUFM;
                prevBUFS = adcBUFS;
                prevBUFREGEN = adcBUFREGEN;
                prevCHPS = adcCHPS;
                prevCSCNA = adcCSCNA;
                prevNVCFG = adcNVCFG;
                prevOFFCAL = adcOFFCAL;
                prevSMPI = adcSMPI;
                prevVCFG = adcVCFG;
                if (hasALTS) {
                    adcALTS = (int) generator.getFieldValue(PATTERN_ALTS);
                }
                if (hasBUFM) {
                    adcBUFM = (int) generator.getFieldValue(PATTERN_BUFM);
                }
                if (hasBUFS) {
                    adcBUFS = (int) generator.getFieldValue(PATTERN_BUFS);
                }
                if (hasBUFREGEN) {
                    adcBUFREGEN = (int) generator.getFieldValue(PATTERN_BUFREGEN);
                }
                if (hasCHPS) {
                    adcCHPS = (int) generator.getFieldValue(PATTERN_CHPS);
                }
                if (hasCSCNA) {
                    adcCSCNA = (int) generator.getFieldValue(PATTERN_CSCNA);
                }
                if (hasNVCFG) {
                    adcNVCFG = (int) generator.getFieldValue(PATTERN_NVCFG);
                }
                if (hasOFFCAL) {
                    adcOFFCAL = (int) generator.getFieldValue(PATTERN_OFFCAL);
                }
                if (hasSMPI) {
                    adcSMPI = (int) generator.getFieldValue(PATTERN_SMPI);
                }
                if (hasVCFG) {
                    // fieldVCFG is VCFG or PVCFG, whichever matched in determineFields.
                    adcVCFG = (int) generator.getFieldValue(fieldVCFG);
                }
                updating = false;
            }
        }
    }; // end of ObserverADCON2Common

    // track stuff in ADCON3
    protected class ObserverADCON3Common implements SFR.SFRObserver {

        protected int prevADCS;
        protected int prevADRC;
        protected int prevPUMPEN;
        protected int prevSAMC;

        /**
         * ADCS from ADCON3 is copied after the ADCON1 observer has run, so it is the initial
         * adcADCS when both registers have the field.
         */
        public ObserverADCON3Common() {
            if (hasADCS) {
                adcADCS = prevADCS = (int) sfrADCON3.getFieldValue(PATTERN_ADCS);
            }
            if (hasADRC) {
                adcADRC = prevADRC = (int) sfrADCON3.getFieldValue(PATTERN_ADRC);
            }
            if (hasPUMPEN) {
                adcPUMPEN = prevPUMPEN = (int) sfrADCON3.getFieldValue(PATTERN_PUMPEN);
            }
            if (hasSAMC) {
                adcSAMC = prevSAMC = (int) sfrADCON3.getFieldValue(PATTERN_SAMC);
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                prevADCS = adcADCS;
                prevADRC = adcADRC;
                prevPUMPEN = adcPUMPEN;
                prevSAMC = adcSAMC;
                // Overwrites adcADCS, which ADCON1's observer also writes.
                if (hasADCS) {
                    adcADCS = (int) generator.getFieldValue(PATTERN_ADCS);
                }
                if (hasADRC) {
                    adcADRC = (int) generator.getFieldValue(PATTERN_ADRC);
                }
                if (hasPUMPEN) {
                    adcPUMPEN = (int) generator.getFieldValue(PATTERN_PUMPEN);
                }
                if (hasSAMC) {
                    adcSAMC = (int) generator.getFieldValue(PATTERN_SAMC);
                }
                updating = false;
            }
        }
    }; // end of ObserverADCON3Common

    // track stuff in ADCON4
    protected class ObserverADCON4Common implements SFR.SFRObserver {

        protected int prevDMABL;

        /**
         * Copies the single DMABL field; the observer does nothing else.
         */
        public ObserverADCON4Common() {
            if (hasDMABL) {
                adcDMABL = prevDMABL = (int) sfrADCON4.getFieldValue(PATTERN_DMABL);
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                prevDMABL = adcDMABL;
                if (hasDMABL) {
                    adcDMABL = (int) generator.getFieldValue(PATTERN_DMABL);
                }
                updating = false;
            }
        }
    }; // end of ObserverADCON4Common

    // track stuff in ADCON5
    protected class ObserverADCON5Common implements SFR.SFRObserver {

        protected int prevASEN;
        protected int prevASINT;
        protected int prevBGREQ;
        protected int prevCM;
        protected int prevCTMREQ;
        protected int prevLPEN;
        protected int prevVRSREQ;
        protected int prevWM;

        /**
         * Seeds the ADCON5 copies and previous values; fields the device lacks stay at 0.
         */
        public ObserverADCON5Common() {
            if (hasASEN) {
                adcASEN = prevASEN = (int) sfrADCON5.getFieldValue(PATTERN_ASEN);
            }
            if (hasASINT) {
                adcASINT = prevASINT = (int) sfrADCON5.getFieldValue(PATTERN_ASINT);
            }
            if (hasBGREQ) {
                adcBGREQ = prevBGREQ = (int) sfrADCON5.getFieldValue(PATTERN_BGREQ);
            }
            if (hasCM) {
                adcCM = prevCM = (int) sfrADCON5.getFieldValue(PATTERN_CM);
            }
            if (hasCTMREQ) {
                adcCTMREQ = prevCTMREQ = (int) sfrADCON5.getFieldValue(fieldCTMREQ);
            }
            if (hasLPEN) {
                adcLPEN = prevLPEN = (int) sfrADCON5.getFieldValue(PATTERN_LPEN);
            }
            if (hasVRSREQ) {
                adcVRSREQ = prevVRSREQ = (int) sfrADCON5.getFieldValue(PATTERN_VRSREQ);
            }
            if (hasWM) {
                adcWM = prevWM = (int) sfrADCON5.getFieldValue(PATTERN_WM);
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                prevASEN = adcASEN;
                prevASINT = adcASINT;
                prevBGREQ = adcBGREQ;
                prevCM = adcCM;
                prevCTMREQ = adcCTMREQ;
                prevLPEN = adcLPEN;
                prevVRSREQ = adcVRSREQ;
                prevWM = adcWM;
                if (hasASEN) {
                    adcASEN = (int) generator.getFieldValue(PATTERN_ASEN);
                }
                if (hasASINT) {
                    adcASINT = (int) generator.getFieldValue(PATTERN_ASINT);
                }
                if (hasBGREQ) {
                    adcBGREQ = (int) generator.getFieldValue(PATTERN_BGREQ);
                }
                if (hasCM) {
                    adcCM = (int) generator.getFieldValue(PATTERN_CM);
                }
                if (hasCTMREQ) {
                    // fieldCTMREQ is CTMREQ or CTMUREQ, whichever matched.
                    adcCTMREQ = (int) generator.getFieldValue(fieldCTMREQ);
                }
                if (hasLPEN) {
                    adcLPEN = (int) generator.getFieldValue(PATTERN_LPEN);
                }
                if (hasVRSREQ) {
                    adcVRSREQ = (int) generator.getFieldValue(PATTERN_VRSREQ);
                }
                if (hasWM) {
                    adcWM = (int) generator.getFieldValue(PATTERN_WM);
                }
                updating = false;
            }
        }
    }; // end of ObserverADCON5Common

    // track stuff in ADCHS123
    protected class ObserverADCHS123Common implements SFR.SFRObserver {

        protected int prevCH123SA;
        protected int prevCH123SB;
        protected int prevCH123NA;
        protected int prevCH123NB;

        public ObserverADCHS123Common() {
            if (hasCH123SA) {
                // readField receives the single field name together with the split bit names
                // gathered in determineFields, matching how hasCH123SA was found.
                adcCH123SA = prevCH123SA = readField(sfrADCHS123, fieldCH123SA, fieldCH123SAX);
            }
            if (hasCH123SB) {
                adcCH123SB = prevCH123SB = readField(sfrADCHS123, fieldCH123SB, fieldCH123SBX);
            }
            if (hasCH123NA) {
                adcCH123NA = prevCH123NA = (int) sfrADCHS123.getFieldValue(PATTERN_CH123NA);
            }
            if (hasCH123NB) {
                adcCH123NB = prevCH123NB = (int) sfrADCHS123.getFieldValue(PATTERN_CH123NB);
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                prevCH123SA = adcCH123SA;
                prevCH123SB = adcCH123SB;
                prevCH123NA = adcCH123NA;
                prevCH123NB = adcCH123NB;
                if (hasCH123SA) {
                    // The value is read again through sfrADCHS123, the same register as generator
                    // once this observer is attached.
                    adcCH123SA = readField(sfrADCHS123, fieldCH123SA, fieldCH123SAX);
                }
                if (hasCH123SB) {
                    adcCH123SB = readField(sfrADCHS123, fieldCH123SB, fieldCH123SBX);
                }
                if (hasCH123NA) {
                    adcCH123NA = (int) generator.getFieldValue(PATTERN_CH123NA);
                }
                if (hasCH123NB) {
                    adcCH123NB = (int) generator.getFieldValue(PATTERN_CH123NB);
                }
                updating = false;
            }
        }
    }; // end of ObserverADCHS123Common

    // track stuff in ADCHS0, including CH123 select fields located there
    protected class ObserverADCHS0Common implements SFR.SFRObserver {

        /**
         * These shadow the outer hasCH123* flags inside this class. They record whether ADCHS0
         * itself has the CH123 fields, whereas the outer flags may have come from ADCHS123.
         */
        protected boolean hasCH123NA;
        protected boolean hasCH123NB;
        protected boolean hasCH123SA;
        protected boolean hasCH123SB;
        protected int prevCH123NA;
        protected int prevCH123NB;
        protected int prevCH123SA;
        protected int prevCH123SB;
        protected int prevCH0NA;
        protected int prevCH0NB;
        protected int prevCH0SA;
        protected int prevCH0SB;

        /**
         * Only the CH0 fields are copied here. The CH123 fields found in ADCHS0 are just recorded,
         * and their values are first read on the next ADCHS0 change; until then adcCH123* keep
         * what ObserverADCHS123Common or the defaults gave them.
         */
        public ObserverADCHS0Common() {
            if (hasCH0NA) {
                adcCH0NA = prevCH0NA = (int) sfrADCHS0.getFieldValue(PATTERN_CH0NA);
            }
            if (hasCH0NB) {
                adcCH0NB = prevCH0NB = (int) sfrADCHS0.getFieldValue(fieldCH0NB);
            }
            if (hasCH0SA) {
                adcCH0SA = prevCH0SA = (int) sfrADCHS0.getFieldValue(PATTERN_CH0SA);
            }
            if (hasCH0SB) {
                adcCH0SB = prevCH0SB = (int) sfrADCHS0.getFieldValue(PATTERN_CH0SB);
            }
            // duplicate watches on CH123xx select fields if there 
            // are no separate SFRs for these fields
            hasCH123NA = sfrADCHS0.hasField(PATTERN_CH123NA); // DS70321
            hasCH123NB = sfrADCHS0.hasField(PATTERN_CH123NB); // DS70321
            hasCH123SA = sfrADCHS0.hasField(PATTERN_CH123SA); // DS70321
            hasCH123SB = sfrADCHS0.hasField(PATTERN_CH123SB); // DS70321
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                prevCH0NA = adcCH0NA;
                prevCH0NB = adcCH0NB;
                prevCH0SA = adcCH0SA;
                prevCH0SB = adcCH0SB;
                if (hasCH0NA) {
                    adcCH0NA = (int) generator.getFieldValue(PATTERN_CH0NA);
                }
                if (hasCH0NB) {
                    adcCH0NB = (int) generator.getFieldValue(fieldCH0NB);
                }
                if (hasCH0SA) {
                    adcCH0SA = (int) generator.getFieldValue(PATTERN_CH0SA);
                }
                if (hasCH0SB) {
                    adcCH0SB = (int) generator.getFieldValue(PATTERN_CH0SB);
                }
                // The CH123 values are read as single fields, without the split-bit handling
                // ObserverADCHS123Common uses, and only fields ADCHS0 has get their previous value
                // refreshed.
                if (hasCH123NA) {
                    prevCH123NA = adcCH123NA;
                    adcCH123NA = (int) generator.getFieldValue(PATTERN_CH123NA);
                }
                if (hasCH123NB) {
                    prevCH123NB = adcCH123NB;
                    adcCH123NB = (int) generator.getFieldValue(PATTERN_CH123NB);
                }
                if (hasCH123SA) {
                    prevCH123SA = adcCH123SA;
                    adcCH123SA = (int) generator.getFieldValue(PATTERN_CH123SA);
                }
                if (hasCH123SB) {
                    prevCH123SB = adcCH123SB;
                    adcCH123SB = (int) generator.getFieldValue(PATTERN_CH123SB);
                }
                updating = false;
            }
        }
    }; // end of ObserverADCHS0Common

    // ADCSSL tracking (AN0-AN15)
    protected class ObserverADCSSLCommon implements SFR.SFRObserver {

        /**
         * Sized for bits 0–15 only, matching the half of adcCSS this register feeds.
         */
        protected int[] prevCSS = new int[MAX_ANS / 2];
        protected int prevCSSL;

        public ObserverADCSSLCommon() {
            // With a whole CSSL field, bit b of its value becomes adcCSS[b]. In this branch
            // prevCSS is left at 0, and only prevCSSL records the value.
            if (hasCSSL) {
                prevCSSL = (int) sfrADCSSL.getFieldValue(PATTERN_CSSL);
                for (int b = 0; b < MAX_ANS / 2; b++) {
                    adcCSS[b] = (prevCSSL >> b) & 0x01;
                }
            } else {
                for (int c = 0; c < MAX_ANS / 2; c++) {
                    if (hasCSS[c]) {
                        adcCSS[c] = prevCSS[c] = (int) sfrADCSSL.getFieldValue(fieldCSS[c]);
                    }
                }
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                for (int c = 0; c < MAX_ANS / 2; c++) {
                    prevCSS[c] = adcCSS[c];
                }
                if (hasCSSL) {
                    // Reads the whole register rather than the CSSL field and keeps bits 0–15. A
                    // value of 0x0005 sets adcCSS[0] and adcCSS[2] to 1 and the other fourteen
                    // entries to 0.
                    int newVal = (int) generator.read();
                    for (int b = 0; b < MAX_ANS / 2; b++) {
                        adcCSS[b] = (newVal >> b) & 0x01;
                    }
                } else {
                    for (int c = 0; c < MAX_ANS / 2; c++) {
                        if (hasCSS[c]) {
                            adcCSS[c] = (int) generator.getFieldValue(fieldCSS[c]);
                        }
                    }
                }
                updating = false;
            }
        }
    }; // end of ObserverADCSSLCommon

    // ADPCFG tracking (PCFG0-PCFG15); fields missing on the device are skipped
    protected class ObserverADPCFGCommon implements SFR.SFRObserver {

        /**
         * Sized 32, but only indices 0–15 are used.
         */
        protected int[] prevPCFG = new int[MAX_PCFG_BITS];

        public ObserverADPCFGCommon() {
            for (int p = 0; p < MAX_PCFG_BITS / 2; p++) {
                if (hasPCFG[p]) {
                    adcPCFG[p] = prevPCFG[p] = (int) sfrADPCFG.getFieldValue(PATTERN_PCFG[p]);
                }
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                for (int p = 0; p < MAX_PCFG_BITS / 2; p++) {
                    prevPCFG[p] = adcPCFG[p];
                }
                // Bits the device lacks keep their old value, which after creation is 0,
                // PCFG_ANALOG.
                for (int p = 0; p < MAX_PCFG_BITS / 2; p++) {
                    if (hasPCFG[p]) {
                        adcPCFG[p] = (int) generator.getFieldValue(PATTERN_PCFG[p]);
                    }
                }
                updating = false;
            }
        }
    }; // end of ObserverADPCFGCommon

    // ADPCFG2 tracking (PCFG16-PCFG31); fields missing on the device are skipped
    protected class ObserverADPCFG2Common implements SFR.SFRObserver {

        /**
         * Sized 32 so indices 16–31 line up with adcPCFG.
         */
        protected int[] prevPCFG = new int[MAX_PCFG_BITS];

        public ObserverADPCFG2Common() {
            for (int p = MAX_PCFG_BITS / 2; p < MAX_PCFG_BITS; p++) {
                if (hasPCFG[p]) {
                    adcPCFG[p] = prevPCFG[p] = (int) sfrADPCFG2.getFieldValue(PATTERN_PCFG[p]);
                }
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                // Previous values are saved for all of 16–31, then only the present bits are read
                // again.
                for (int p = MAX_PCFG_BITS / 2; p < MAX_PCFG_BITS; p++) {
                    prevPCFG[p] = adcPCFG[p];
                }
                for (int p = MAX_PCFG_BITS / 2; p < MAX_PCFG_BITS; p++) {
                    if (hasPCFG[p]) {
                        adcPCFG[p] = (int) generator.getFieldValue(PATTERN_PCFG[p]);
                    }
                }
                updating = false;
            }
        }
    }; // end of ObserverADPCFG2Common

    // ADCPCx tracking - each register holds the fields of two input pairs

    protected class ObserverADCPCCommon implements SFR.SFRObserver {

        /**
         * Index of the watched ADCPC register; it serves pairs 2·cpc and 2·cpc+1, so cpc 2 serves
         * pairs 4 and 5.
         */
        protected int cpc;
        protected int[] prevIRQEN = new int[MAX_IRES];
        protected int[] prevPEND = new int[MAX_IRES];
        protected int[] prevSWTRG = new int[MAX_IRES];
        protected int[] prevTRGSRC = new int[MAX_IRES];

        public ObserverADCPCCommon(int index) {
            cpc = index;
            // Same pair bounds as determineFields: for cpc 6 only pair 12 is handled.
            for (int i = cpc * 2; i < (cpc * 2 + 2) && i < MAX_IRES; i++) {
                if (hasIRQEN[i]) {
                    adcIRQEN[i] = prevIRQEN[i] = (int) sfrADCPC[cpc].getFieldValue(PATTERN_IRQEN[i]);
                }
                if (hasPEND[i]) {
                    adcPEND[i] = prevPEND[i] = (int) sfrADCPC[cpc].getFieldValue(PATTERN_PEND[i]);
                }
                if (hasSWTRG[i]) {
                    adcSWTRG[i] = prevSWTRG[i] = (int) sfrADCPC[cpc].getFieldValue(PATTERN_SWTRG[i]);
                }
                if (hasTRGSRC[i]) {
                    adcTRGSRC[i] = prevTRGSRC[i] = (int) sfrADCPC[cpc].getFieldValue(PATTERN_TRGSRC[i]);
                }
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                // All four previous arrays are refreshed for both pairs before any new value is
                // read. Values come from sfrADCPC[cpc], the register this observer is attached to.
                for (int i = cpc * 2; i < (cpc * 2 + 2) && i < MAX_IRES; i++) {
                    prevIRQEN[i] = adcIRQEN[i];
                    prevPEND[i] = adcPEND[i];
                    prevSWTRG[i] = adcSWTRG[i];
                    prevTRGSRC[i] = adcTRGSRC[i];
                }
                for (int i = cpc * 2; i < (cpc * 2 + 2) && i < MAX_IRES; i++) {
                    if (hasIRQEN[i]) {
                        adcIRQEN[i] = (int) sfrADCPC[cpc].getFieldValue(PATTERN_IRQEN[i]);
                    }
                    if (hasPEND[i]) {
                        adcPEND[i] = (int) sfrADCPC[cpc].getFieldValue(PATTERN_PEND[i]);
                    }
                    if (hasSWTRG[i]) {
                        adcSWTRG[i] = (int) sfrADCPC[cpc].getFieldValue(PATTERN_SWTRG[i]);
                    }
                    if (hasTRGSRC[i]) {
                        adcTRGSRC[i] = (int) sfrADCPC[cpc].getFieldValue(PATTERN_TRGSRC[i]);
                    }
                }
                updating = false;
            }
        }
    }; // end of ObserverADCPCCommon

    // ADCSSH tracking (AN16-AN31)
    protected class ObserverADCSSHCommon implements SFR.SFRObserver {

        /**
         * Sized 32 so indices 16–31 line up with adcCSS.
         */
        protected int[] prevCSS = new int[MAX_ANS];
        protected int prevCSSH;

        public ObserverADCSSHCommon() {
            if (hasCSSH) {
                // Bit b of the CSSH field lands in adcCSS[b + 16]. In this branch only prevCSSH
                // records the value.
                prevCSSH = (int) sfrADCSSH.getFieldValue(PATTERN_CSSH);
                for (int b = 0; b < MAX_ANS / 2; b++) {
                    adcCSS[b + MAX_ANS / 2] = (prevCSSH >> b) & 0x01;
                }
            } else {
                for (int c = MAX_ANS / 2; c < MAX_ANS; c++) {
                    if (hasCSS[c]) {
                        adcCSS[c] = prevCSS[c] = (int) sfrADCSSH.getFieldValue(fieldCSS[c]);
                    }
                }
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                for (int c = MAX_ANS / 2; c < MAX_ANS; c++) {
                    prevCSS[c] = adcCSS[c]; // should track <16> -> <31>
                }
                if (hasCSSH) {
                    // Reads the whole register, and its low 16 bits map to inputs 16–31. A value
                    // of 0x8001 sets adcCSS[16] and adcCSS[31] and clears the rest of that half.
                    int newVal = (int) generator.read();
                    for (int b = 0; b < MAX_ANS / 2; b++) {
                        adcCSS[b + MAX_ANS / 2] = (newVal >> b) & 0x01;
                    }
                } else {
                    for (int c = MAX_ANS / 2; c < MAX_ANS; c++) {
                        if (hasCSS[c]) {
                            adcCSS[c] = (int) generator.getFieldValue(fieldCSS[c]);
                        }
                    }
                }
                updating = false;
            }
        }
    }; // end of ObserverADCSSHCommon

    // For tracking the PRDY bits

    protected class ObserverADSTATCommon implements SFR.SFRObserver {

        /**
         * One previous value per ready bit; initially equal to adcPRDY.
         */
        protected int[] prevPRDY = new int[MAX_RDY_BITS];

        public ObserverADSTATCommon() {
            if (hasPxRDY) {
                // The combined field is split from its lowest bit upward, so 0x0006 sets
                // adcPRDY[1] and adcPRDY[2] and clears the other fourteen entries.
                int pxrdy = (int) sfrADSTAT.getFieldValue(fieldPxRDY);
                for (int p = 0; p < MAX_RDY_BITS; p++) {
                    adcPRDY[p] = prevPRDY[p] = pxrdy & 0x01;
                    pxrdy >>= 1;
                }
            } else {
                for (int p = 0; p < MAX_RDY_BITS; p++) {
                    if (hasPRDY[p]) {
                        adcPRDY[p] = prevPRDY[p] = (int) sfrADSTAT.getFieldValue(PATTERN_PRDY[p]);
                    }
                }
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                for (int p = 0; p < MAX_RDY_BITS; p++) {
                    prevPRDY[p] = adcPRDY[p];
                }
                if (hasPxRDY) {
                    // Reads sfrADSTAT, the register that generator refers to once this observer is
                    // attached. The value is split in the same way as in the constructor.
                    int pxrdy = (int) sfrADSTAT.getFieldValue(fieldPxRDY);
                    for (int p = 0; p < MAX_RDY_BITS; p++) {
                        adcPRDY[p] = pxrdy & 0x01;
                        pxrdy >>= 1;
                    }
                } else {
                    for (int p = 0; p < MAX_RDY_BITS; p++) {
                        if (hasPRDY[p]) {
                            adcPRDY[p] = (int) generator.getFieldValue(PATTERN_PRDY[p]);
                        }
                    }
                }
                updating = false;
            }
        }
    }; // end of ObserverADSTATCommon

    // processor observer

    protected class ObserverProcessor implements Processor.ProcessorObserver {

        /**
         * Reacts to three processor events: session start, power-save entry and wake-up. Each is
         * tested with its own if, and one event matches at most one test.
         */
        @Override
        public void notify(ProcessorEvent event, Object eventObject) {
            // determine the alternate SCL setting at session start
            if (event == ProcessorEvent.SESSION_START) {
                // Kept so the file injection set is changed only when the setting differs from the
                // previous session.
                boolean prevAltSCL = altSCL;
                // Only the string true, in any letter case, turns the setting on; an absent
                // property reads as false.
                altSCL = properties.get(PROPERTY_ALTSCL[adc], "false").equalsIgnoreCase("true");
                // A non-null scl is the same condition under which init fetched fileInjectionSet.
                // Turning the setting on registers ADCBUF0's address as peripheral-only, and
                // turning it off removes it.
                if (prevAltSCL != altSCL && scl != null) {
                    if (altSCL) {
                        fileInjectionSet.addPeripheralOnlySFR(addressADCBUF);
                    } else {
                        fileInjectionSet.removePeripheralOnlySFR(addressADCBUF);
                    }
                }
            }
            // determine sleep and idle entries
            if (event == ProcessorEvent.POWER_SAVE_ENTERED &&
                    (eventObject instanceof OperatingMode)) {
                // Only IDLE and SLEEP are recorded. Entering one mode does not clear the other
                // flag; only a WAKEUP does.
                switch ((OperatingMode) eventObject) {
                    case IDLE:
                        inIdle = true;
                        break;
                    case SLEEP:
                        inSleep = true;
                        break;
                    default:
                        break;
                }
            }
            // determine exits from an idle or sleep
            if ((inIdle || inSleep)
                    && event == ProcessorEvent.WAKEUP) {
                // A WAKEUP clears both flags at once, whichever mode was entered. It is ignored
                // when neither flag is set.
                inIdle = false;
                inSleep = false;
            }
        }
    } // end of ObserverProcessor
} // end of class ADCCommon
