/*
 * Models the shared part of a PIC16 analog-to-digital converter peripheral in the simulator. init
 * looks up the ADC's SFRs, bit fields and pins by name pattern, records which features the device
 * has in has* flags and field* names, and builds one observer per SFR it found. Each observer
 * copies its register's fields into the shared adc* integers, keeps the values from before each
 * change in its prev* fields, and shares one updating flag that blocks nested updates. A processor
 * observer adds or removes SCL file injection for the result register at session start, and
 * sclInjection returns injected results. init must run before setupObservers, and deInit detaches
 * every observer.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.Processor.ProcessorObserver;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.SimulatorException.FailType;
import com.microchip.mplab.mdbcore.simulator.SimulatorProperties;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjectionSet;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

/**
 * init runs the protected steps retrievesNanosPer, retrieveSFRs, retrievePins, determineFields,
 * sanityCheck and createObservers in that order. A subclass that overrides one of them must keep
 * that chain intact, because each step reads what the earlier steps set.
 */
abstract public class ADCCommon extends PeripheralDefault {

    protected enum ADCState {
        OFF, IDLE, PRE_CHARGE, SAMPLING, CONVERTING, DELAY;
    }
    // Fields
    // Bits
    protected final int ADON_OFF = 2;
    protected final int ADON_ON = 1;

    protected final int ADFM_LEFT = 0;

    /**
     * These are aliases: the ADFM reading 0 or 1 can be named either as a justification
     * (left/right) or as a number format (sign-magnitude/two's complement), and both names test
     * against the same value.
     */
    protected final int ADFM_SIGNMAG = ADFM_LEFT;

    protected final int ADFM_RIGHT = 1;

    protected final int ADFM_2SCOMP = ADFM_RIGHT;

    protected final int ADDSEN_SINGLE = 0;
    protected final int ADDSEN_DOUBLE = 1;

    protected final int ADIPEN_NORMAL = 0;
    protected final int ADIPEN_INVERT = 1;

    // Timing - All in nanoseconds
    protected final long DEFAULT_MIN_TAD = 1600L;
    protected final long DEFAULT_MIN_SAMPLE = 5000L;
    /**
     * This is only the starting value. retrievesNanosPer sets 125 ns when the IOSCFS config bit
     * reads 1 and 250 ns for any other reading, and leaves it alone when no IOSCFS config is
     * found.
     */
    protected final long DEFAULT_NANOS_PER_INTOSC = 250L;

    protected final int DEFAULT_TAD_CONV = 11;

    protected final int GODONE_NOT_IN_PROGRESS = 0;
    protected final int GODONE_IN_PROGRESS = 1;

    /**
     * Each MAX_*X bound equals the length of the matching PATTERN_*X array and also sizes the
     * matching field*X array. determineFields indexes the pattern arrays up to these bounds, so
     * changing one without the other throws ArrayIndexOutOfBoundsException. MAX_PINS likewise
     * matches the 16 entries of PATTERN_AN.
     */
    protected final int MAX_ADACQX = 7;
    protected final int MAX_ADCSX = 3;
    protected final int MAX_ADDCAPX = 3;
    protected final int MAX_ADFVRX = 2;
    protected final int MAX_ADPREX = 7;
    protected final int MAX_ADPREFX = 2;
    protected final int MAX_ADREFX = 3;
    protected final int MAX_ADSTGX = 2;
    protected final int MAX_CDAFVRX = 2;
    protected final int MAX_CHSNX = 4;
    protected final int MAX_CHSX = 5;
    protected final int MAX_PCFGX = 4;
    protected final int MAX_PINS = 16;
    protected final int MAX_TRIGSELX = 4;
    protected final int MAX_VCFGX = 2;

    /**
     * The name patterns are regular expressions given to the retrieve* lookups. An alternation
     * such as ADCON1|AADCON1 lets one pattern find a register under either naming used by devices.
     */
    protected final String PATTERN_AADACQ = "AADACQ";
    protected final String PATTERN_AADCAP = "AADCAP";
    protected final String PATTERN_AADGRD = "AADGRD";
    protected final String PATTERN_AADPRE = "AADPRE";
    protected final String PATTERN_AADSTAT = "AADSTAT";
    protected final String PATTERN_ADACQ = "ADACQ";
    protected final String[] PATTERN_ADACQX = {"ADACQ0","ADACQ1","ADACQ2","ADACQ3","ADACQ4","ADACQ5","ADACQ6"};
    /**
     * ADCON[0]? matches both ADCON and ADCON0, so a device with a single unnumbered control
     * register goes through the same ADCON0 path.
     */
    protected final String PATTERN_ADCON0 = "ADCON[0]?";
    protected final String PATTERN_ADCON1 = "ADCON1|AADCON1";
    protected final String PATTERN_ADCON2 = "ADCON2|AADCON2";
    protected final String PATTERN_ADCON3 = "ADCON3|AADCON3";
    protected final String PATTERN_ADCONV = "ADCONV";
    protected final String PATTERN_ADCS = "ADCS";
    protected final String[] PATTERN_ADCSX = {"ADCS0","ADCS1","ADCS2"};
    protected final String PATTERN_ADDCAP = "ADDCAP";
    protected final String[] PATTERN_ADDCAPX = {"ADDCAP0","ADDCAP1","ADDCAP2"};
    protected final String PATTERN_ADDSEN = "ADDSEN";
    protected final String PATTERN_ADEPPOL = "ADEPPOL";
    protected final String PATTERN_ADIPPOL = "ADIPPOL";
    protected final String PATTERN_ADFM = "ADFM";
    protected final String PATTERN_ADFVR = "ADFVR";
    protected final String PATTERN_ADGRDA = "ADGRDA";
    protected final String PATTERN_ADGRDB = "ADGRDB";
    protected final String[] PATTERN_ADFVRX = {"ADFVR0","ADFVR1"};
    protected final String PATTERN_ADIF = "ADIF";
    protected final String PATTERN_ADIPEN = "ADIPEN";
    protected final String PATTERN_ADNREF = "ADNREF";
    protected final String PATTERN_ADOEN = "ADOEN";
    protected final String PATTERN_ADON = "ADON";
    protected final String PATTERN_ADOOEN = "ADOOEN";
    protected final String PATTERN_ADPRE = "ADPRE";
    protected final String[] PATTERN_ADPREX = {"ADPRE0","ADPRE1","ADPRE2","ADPRE3","ADPRE4","ADPRE5","ADPRE6"};
    protected final String PATTERN_ADPREF = "ADPREF";
    protected final String[] PATTERN_ADPREFX = {"ADPREF0","ADPREF1"};
    protected final String PATTERN_ADREF = "ADREF";
    protected final String[] PATTERN_ADREFX = {"ADREF0","ADREF1","ADREF2"};
    /**
     * ADRES is the single wide result register. ADRESH and ADRESL also accept the ADRES0H/ADRES0L
     * names, and the ADRES1 pair is looked up on its own.
     */
    protected final String PATTERN_ADRES = "ADRES";
    protected final String PATTERN_ADRESH = "ADRESH|ADRES0H";
    protected final String PATTERN_ADRESL = "ADRESL|ADRES0L";
    protected final String PATTERN_ADRES1H = "AADRES1H|ADRES1H";
    protected final String PATTERN_ADRES1L = "AADRES1L|ADRES1L";
    protected final String PATTERN_ADSTG = "ADSTG";
    protected final String[] PATTERN_ADSTGX = {"ADSTG0","ADSTG1"};
    /**
     * This array is indexed by channel number: PATTERN_AN[i] names pin ANi, and retrievePins
     * stores that pin in pinAN[i].
     */
    protected final String[] PATTERN_AN = {"AN0","AN1","AN2","AN3","AN4","AN5","AN6","AN7","AN8","AN9","AN10","AN11","AN12","AN13","AN14","AN15"};
    protected final String PATTERN_ANSEL = "ANSEL[0]?";
    protected final String PATTERN_AVDD = "AVDD";
    protected final String PATTERN_AVSS = "AVSS";
    protected final String PATTERN_CDAFVR = "CDAFVR";
    protected final String[] PATTERN_CDAFVRX = {"CDAFVR0","CDAFVR1"};
    protected final String PATTERN_CHS = "CHS";
    protected final String PATTERN_CHSN = "CHSN";
    protected final String[] PATTERN_CHSNX = {"CHSN0","CHSN1","CHSN2","CHSN3"};
    protected final String[] PATTERN_CHSX = {"CHS0","CHS1","CHS2","CHS3","CHS4"};
    protected final String PATTERN_CONFIG = "CONFIG[0-9]?";
    protected final String PATTERN_FVRCON = "FVRCON";
    /**
     * GO_nDONE and plain GO are accepted as other names for the same GO_DONE field.
     */
    protected final String PATTERN_GODONE = "GO_DONE|GO_nDONE|GO";
    protected final String PATTERN_GRDAOE = "GRDAOE";
    protected final String PATTERN_GRDBOE = "GRDBOE";
    protected final String PATTERN_GRDPOL = "GRDPOL";
    protected final String PATTERN_IOSCFS = "IOSCFS";
    protected final String PATTERN_PCFG = "PCFG";
    protected final String[] PATTERN_PCFGX = {"PCFG0","PCFG1","PCFG2","PCFG3"};
    /**
     * ADCON/ADCON0 is included because retrieveSFRs searches with this pattern together with ADIF.
     * The register holding ADIF may therefore be a PIR register or the ADC control register
     * itself.
     */
    protected final String PATTERN_PIR = "PIR[0-9]?|ADCON[0]?";
    protected final String PATTERN_RC_NANOS = "";
    protected final String PATTERN_TRIGSEL = "TRIGSEL";
    protected final String[] PATTERN_TRIGSELX = {"TRIGSEL0","TRIGSEL1","TRIGSEL2","TRIGSEL3"};
    protected final String PATTERN_VCFG = "VCFG";
    protected final String[] PATTERN_VCFGX = {"VCFG0","VCFG1"};
    protected final String PATTERN_VDD="VDD";
    /**
     * The + in the VREF names is escaped because these are regular expressions. VREF+ADC and
     * VREF1+ are matched as well.
     */
    protected final String PATTERN_VREF="VREF|VREFP|VREF1|VREF1P|VREF\\+|VREF1\\+|VREF\\+ADC";
    protected final String PATTERN_VREFN="VREFN|VREF1N|VREF-";
    protected final String PATTERN_VREF2="VREF2|VREF2P|VREF2\\+";
    /**
     * VR[H]? matches both VR and VRH.
     */
    protected final String PATTERN_VRH="VR[H]?";
    protected final String PATTERN_VRL="VRL";
    protected final String PATTERN_VSS="VSS|GND";

    // SCL related
    protected final String PROPERTY_ALTSCL = "periphADC1.altscl";


    // Contained classes

    protected class ObserverAADCAPCommon implements SFRObserver {
        /**
         * prevADDCAP holds the ADDCAP value from before the latest SFR_CHANGED. The constructor
         * seeds both the mirror and prevADDCAP from the current register, so they are valid before
         * any write.
         */
        protected int prevADDCAP;

        public ObserverAADCAPCommon() {
            if (hasADDCAP) {
                adcADDCAP = prevADDCAP = readField(sfrAADCAP, fieldADDCAP, fieldADDCAPX);
            }
        }

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Only SFR_CHANGED is handled. The updating flag is shared by every observer in this
            // class, so an SFR_CHANGED that arrives while any observer is still reading registers
            // is ignored instead of starting a nested update.
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                // The old value is saved before the new one is read, so after this call prevADDCAP
                // and adcADDCAP together describe exactly this change.
                prevADDCAP = adcADDCAP;
                if (hasADDCAP) {
                    adcADDCAP = readField(generator, fieldADDCAP, fieldADDCAPX);
                }
                updating = false;
            }
        }
    }

    /**
     * Mirrors the ADACQ field of AADACQ into adcADACQ. Only the whole field name is passed to
     * readField, never the ADACQ0..ADACQ6 sub-field names that determineFields also records.
     */
    protected class ObserverAADACQCommon implements SFRObserver {
        protected int prevADACQ;

        public ObserverAADACQCommon() {
            if (hasADACQ) {
                adcADACQ = prevADACQ = readField(sfrAADACQ, fieldADACQ, null);
            }
        }

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                prevADACQ = adcADACQ;
                if (hasADACQ) {
                    adcADACQ = readField(generator, fieldADACQ, null);
                }
                updating = false;
            }
        }
    }

    /**
     * Mirrors the three guard bits of AADGRD. Each bit is read only if determineFields found it,
     * so a bit the device lacks keeps its last mirrored value, which is zero initially.
     */
    protected class ObserverAADGRDCommon implements SFRObserver {
        protected int prevGRDAOE;
        protected int prevGRDBOE;
        protected int prevGRDPOL;

        public ObserverAADGRDCommon() {
            if (hasGRDAOE) {
                adcGRDAOE = prevGRDAOE = readField(sfrAADGRD, fieldGRDAOE, null);
            }
            if (hasGRDBOE) {
                adcGRDBOE = prevGRDBOE = readField(sfrAADGRD, fieldGRDBOE, null);
            }
            if (hasGRDPOL) {
                adcGRDPOL = prevGRDPOL = readField(sfrAADGRD, fieldGRDPOL, null);
            }
        }

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                // All three prev values are copied even for absent bits, so each prev/adc pair
                // stays equal for any feature the device does not have.
                prevGRDAOE = adcGRDAOE;
                prevGRDBOE = adcGRDBOE;
                prevGRDPOL = adcGRDPOL;
                if (hasGRDAOE) {
                    adcGRDAOE = readField(generator, fieldGRDAOE, null);
                }
                if (hasGRDBOE) {
                    adcGRDBOE = readField(generator, fieldGRDBOE, null);
                }
                if (hasGRDPOL) {
                    adcGRDPOL = readField(generator, fieldGRDPOL, null);
                }
                updating = false;
            }
        }
    }

    /**
     * Mirrors the ADPRE field of AADPRE into adcADPRE, reading only the whole field name, the same
     * way the AADACQ observer does.
     */
    protected class ObserverAADPRECommon implements SFRObserver {
        protected int prevADPRE;

        public ObserverAADPRECommon() {
            if (hasADPRE) {
                adcADPRE = prevADPRE = readField(sfrAADPRE, fieldADPRE, null);
            }
        }

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                prevADPRE = adcADPRE;
                if (hasADPRE) {
                    adcADPRE = readField(generator, fieldADPRE, null);
                }
                updating = false;
            }
        }
    }

    /**
     * Mirrors AADSTAT: the single ADCONV bit by its field name, and the ADSTG field together with
     * its ADSTG0/ADSTG1 sub-field names.
     */
    protected class ObserverAADSTATCommon implements SFRObserver {
        protected int prevADCONV;
        protected int prevADSTG;

        public ObserverAADSTATCommon() {
            if (hasADCONV) {
                adcADCONV = prevADCONV = readField(sfrAADSTAT, fieldADCONV, null);
            }
            if (hasADSTG) {
                adcADSTG = prevADSTG = readField(sfrAADSTAT, fieldADSTG, fieldADSTGX);
            }
        }

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                prevADCONV = adcADCONV;
                prevADSTG = adcADSTG;
                if (hasADCONV) {
                    adcADCONV = readField(generator, fieldADCONV, null);
                }
                if (hasADSTG) {
                    adcADSTG = readField(generator, fieldADSTG, fieldADSTGX);
                }
                updating = false;
            }
        }
    }

    /**
     * The has* flags only say that a feature exists in ADCON0 or ADCON1. The reallyHas* flags
     * computed here say whether ADCON0 itself holds it, so this observer reads only fields it
     * owns. ADCS, CHS, GODONE and ADON are set by determineFields only from ADCON0, which is why
     * CHS, GODONE and ADON need no such check.
     */
    protected class ObserverADCON0Common implements SFRObserver {
        protected boolean reallyHasADCS;
        protected boolean reallyHasADFM;
        protected boolean reallyHasVCFG;
        protected int adcsWidth;
        protected int prevADCS;
        protected int prevADFM;
        protected int prevCHS;
        protected int prevGODONE;
        protected int prevVCFG;
        protected int prevADON;

        public ObserverADCON0Common() {
            // Any one ADCS sub-field present in ADCON0 is enough to count ADCS as present here.
            // The loop stops at the first sub-field it finds.
            if (hasADCS) {
                if (fieldADCS != null) {
                    reallyHasADCS = sfrADCON0.hasField(fieldADCS);
                }
                for (int i = 0; (i < MAX_ADCSX) && !reallyHasADCS; i++) {
                    if (fieldADCSX[i] != null) {
                        reallyHasADCS |= sfrADCON0.hasField(fieldADCSX[i]);
                    }
                }
                // adcsWidth is the size of the whole ADCS field from the register description when
                // that name exists. Otherwise it is the count of non-null ADCS sub-field names,
                // wherever they were found; for example, ADCS0 and ADCS1 give 2.
                if (reallyHasADCS) {
                    if (fieldADCS != null) {
                        adcsWidth = ((int) sfrADCON0.getDesc().getField(fieldADCS).getSize());
                    } else {
                        for (int i = 0; i < MAX_ADCSX; i++) {
                            if (fieldADCSX[i] != null) {
                                adcsWidth++;
                            }
                        }
                    }
                }
            }
            if (hasADFM) {
                if (fieldADFM != null) {
                    reallyHasADFM = sfrADCON0.hasField(fieldADFM);
                }
            }
            // VCFG0 is checked before the whole VCFG name. The device may use either naming, and
            // this check only decides whether ADCON0 holds VCFG at all.
            if (hasVCFG) {
                if (fieldVCFGX[0] != null ){
                    reallyHasVCFG = sfrADCON0.hasField(fieldVCFGX[0]);
                } else if (fieldVCFG != null) {
                    reallyHasVCFG = sfrADCON0.hasField(fieldVCFG);
                }
            }
            // When ADCS is split, the mask clears the bits this register supplies and keeps the
            // bits from ADCON1. Width 1 keeps bits 1-2, width 2 keeps bit 2, and width 3 keeps
            // none; any other width leaves adcADCS unchanged. For example, 0b100 from ADCON1 with
            // width 2 and both ADCON0 sub-fields reading 1 gives 0b100 | 0b011 = 0b111.
            if (reallyHasADCS) {
                if (adcsIsSplit) {
                    switch (adcsWidth) {
                        case 1: {
                            adcADCS &= 0x6;
                            break;
                        }
                        case 2: {
                            adcADCS &= 0x4;
                            break;
                        }
                        case 3: {
                            adcADCS &= 0x0;
                            break;
                        }
                    }
                    // A whole ADCS field is ORed in unshifted into the low bits. Otherwise each
                    // sub-field ADCSi present in ADCON0 is shifted to bit i; for example, ADCS0=1
                    // and ADCS2=1 give 0b101.
                    if (reallyHasADCS && (fieldADCS != null) && sfrADCON0.hasField(fieldADCS)) {
                        adcADCS = ((int) (adcADCS | sfrADCON0.getFieldValue(fieldADCS)));
                    } else {
                        for (int i = 0; i < MAX_ADCSX; i++) {
                            if ((fieldADCSX[i] != null) && sfrADCON0.hasField(fieldADCSX[i])) {
                                adcADCS = ((int) (adcADCS | sfrADCON0.getFieldValue(fieldADCSX[i]) << i));
                            }
                        }
                    }
                } else {
                    // When not split, ADCS lives only in ADCON0, so the mirror is replaced
                    // outright.
                    adcADCS = readField(sfrADCON0, fieldADCS, fieldADCSX);
                }
                prevADCS = adcADCS;
            }
            if (reallyHasADFM) {
                adcADFM = prevADFM = readField(sfrADCON0, fieldADFM, null);
            }
            if (hasCHS) {
                adcCHS = prevCHS = readField(sfrADCON0, fieldCHS, fieldCHSX);
            }
            if (hasGODONE) {
                adcGODONE = prevGODONE = readField(sfrADCON0, fieldGODONE, null);
            }
            if (reallyHasVCFG) {
                adcVCFG = prevVCFG = readField(sfrADCON0, fieldVCFG, fieldVCFGX);
            }
            if (hasADON) {
                adcADON = prevADON = readField(sfrADCON0, fieldADON, null);
            }
        }

        /**
         * Repeats the constructor's reads on each change. The split ADCS merge is done again so
         * that a write to ADCON0 keeps the ADCS bits that ADCON1 supplied under the mask.
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                // Every prev* value is taken before any read, so each pair spans exactly this
                // change, including for features this register does not hold.
                prevADCS = adcADCS;
                prevADFM = adcADFM;
                prevCHS = adcCHS;
                prevGODONE = adcGODONE;
                prevVCFG = adcVCFG;
                prevADON = adcADON;
                if (reallyHasADCS) {
                    if (adcsIsSplit) {
                        switch (adcsWidth) {
                            case 1: {
                                adcADCS &= 0x6;
                                break;
                            }
                            case 2: {
                                adcADCS &= 0x4;
                                break;
                            }
                            case 3: {
                                adcADCS &= 0x0;
                                break;
                            }
                        }
                        if ((fieldADCS != null) && sfrADCON0.hasField(fieldADCS)) {
                            adcADCS = ((int) (adcADCS | sfrADCON0.getFieldValue(fieldADCS)));
                        } else {
                            for (int i = 0; i < MAX_ADCSX; i++) {
                                if ((fieldADCSX[i] != null) && sfrADCON0.hasField(fieldADCSX[i])) {
                                    adcADCS = ((int) (adcADCS | sfrADCON0.getFieldValue(fieldADCSX[i]) << i));
                                }
                            }
                        }
                    } else {
                        adcADCS = readField(sfrADCON0, fieldADCS, fieldADCSX);
                    }
                }
                if (reallyHasADFM) {
                    adcADFM = readField(sfrADCON0, fieldADFM, null);
                }
                if (hasCHS) {
                    adcCHS = readField(sfrADCON0, fieldCHS, fieldCHSX);
                }
                if (hasGODONE) {
                    adcGODONE = readField(sfrADCON0, fieldGODONE, null);
                }
                if (reallyHasVCFG) {
                    adcVCFG = readField(sfrADCON0, fieldVCFG, fieldVCFGX);
                }
                if (hasADON) {
                    adcADON = readField(sfrADCON0, fieldADON, null);
                }
                updating = false;
            }
        }
    }

    /**
     * The ADCON1 counterpart of the ADCON0 observer. It mirrors ADREF, ADNREF, ADPREF and PCFG,
     * plus ADCS, ADFM and VCFG whenever ADCON1 itself holds them. It does not read ADON.
     */
    protected class ObserverADCON1Common implements SFRObserver {
        protected boolean reallyHasADCS;
        protected boolean reallyHasADFM;
        protected boolean reallyHasVCFG;
        protected int adcsWidth;
        protected int prevADCS;
        protected int prevADFM;
        protected int prevADNREF;
        protected int prevADPREF;
        protected int prevADREF;
        protected int prevPCFG;
        protected int prevVCFG;
        protected int prevADON;

        /**
         * Presence is re-checked against ADCON1, because the has* flags may have come from ADCON0,
         * and the names may have been filled in from either register.
         */
        public ObserverADCON1Common() {
            if (hasADCS) {
                if (fieldADCS != null) {
                    reallyHasADCS = sfrADCON1.hasField(fieldADCS);
                }
                for (int i = 0; (i < MAX_ADCSX) && !reallyHasADCS; i++) {
                    if (fieldADCSX[i] != null) {
                        reallyHasADCS |= sfrADCON1.hasField(fieldADCSX[i]);
                    }
                }
                if (reallyHasADCS) {
                    // When ADCS is split, the width here is always the count of sub-field names,
                    // even if a whole ADCS field exists. The ADCON0 observer uses the field size
                    // in that case instead.
                    if ((fieldADCS != null) && !adcsIsSplit) {
                        adcsWidth = ((int) sfrADCON1.getDesc().getField(fieldADCS).getSize());
                    } else {
                        for (int i = 0; i < MAX_ADCSX; i++) {
                            if (fieldADCSX[i] != null) {
                                adcsWidth++;
                            }
                        }
                    }
                }
            }
            if (hasADFM) {
                if (fieldADFM != null) {
                    reallyHasADFM = sfrADCON1.hasField(fieldADFM);
                }
            }
            if (hasVCFG) {
                if (fieldVCFGX[0] != null ){
                    reallyHasVCFG = sfrADCON1.hasField(fieldVCFGX[0]);
                } else if (fieldVCFG != null) {
                    reallyHasVCFG = sfrADCON1.hasField(fieldVCFG);
                }
            }

            if (reallyHasADCS) {
                // These masks mirror the ones in the ADCON0 observer, but they keep the low bits
                // instead. For example, with width 1, adcADCS &= 0x3 keeps bits 0-1, and this
                // register's value is then ORed in. The loop below reads only the bits that this
                // register has.
                if (adcsIsSplit) {
                    switch (adcsWidth) {
                        case 1: {
                            adcADCS &= 0x3;
                            break;
                        }
                        case 2: {
                            adcADCS &= 0x1;
                            break;
                        }
                        case 3: {
                            adcADCS &= 0x0;
                            break;
                        }
                    }
                    if ((fieldADCS != null) && sfrADCON1.hasField(fieldADCS)) {
                        adcADCS |= readField(sfrADCON1, fieldADCS, fieldADCSX);
                    } else {
                        for (int i = 0; i < MAX_ADCSX; i++) {
                            if ((fieldADCSX[i] != null) && sfrADCON1.hasField(fieldADCSX[i])) {
                                adcADCS = ((int) (adcADCS | sfrADCON1.getFieldValue(fieldADCSX[i]) << i));
                            }
                        }
                    }
                } else {
                    adcADCS = readField(sfrADCON1, fieldADCS, fieldADCSX);
                }
                prevADCS = adcADCS;
            }
            if (reallyHasADFM) {
                adcADFM = prevADFM = readField(sfrADCON1, fieldADFM, null);
            }
            // ADREF, ADNREF, ADPREF and PCFG are set by determineFields only from ADCON1, so their
            // has* flags need no extra presence check against this register.
            if (hasADREF) {
                adcADREF = prevADREF = readField(sfrADCON1, fieldADREF, fieldADREFX);
            }
            if (hasADNREF) {
                adcADNREF = prevADNREF = readField(sfrADCON1, fieldADNREF, null);
            }
            if (hasADPREF) {
                adcADPREF = prevADPREF = readField(sfrADCON1, fieldADPREF, fieldADPREFX);
            }
            if (hasPCFG) {
                adcPCFG = prevPCFG = readField(sfrADCON1, fieldPCFG, fieldPCFGX);
            }
            if (reallyHasVCFG) {
                adcVCFG = prevVCFG = readField(sfrADCON1, fieldVCFG, fieldVCFGX);
            }
        }

        /**
         * Mirrors the constructor's reads. The ADCS merge keeps the bits that ADCON0 supplied,
         * under the masks described above.
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                prevADCS = adcADCS;
                prevADFM = adcADFM;
                prevADREF = adcADREF;
                prevADNREF = adcADNREF;
                prevADPREF = adcADPREF;
                prevPCFG = adcPCFG;
                prevVCFG = adcVCFG;
                if (reallyHasADCS) {
                    if (adcsIsSplit) {
                        switch (adcsWidth) {
                            case 1: {
                                adcADCS &= 0x3;
                                break;
                            }
                            case 2: {
                                adcADCS &= 0x1;
                                break;
                            }
                            case 3: {
                                adcADCS &= 0x0;
                                break;
                            }
                        }
                        if (reallyHasADCS && (fieldADCS != null) && sfrADCON1.hasField(fieldADCS)) {
                            adcADCS |= readField(sfrADCON1, fieldADCS, fieldADCSX);
                        } else {
                            for (int i = 0; i < MAX_ADCSX; i++) {
                                if ((fieldADCSX[i] != null) && sfrADCON1.hasField(fieldADCSX[i])) {
                                    adcADCS = ((int) (adcADCS | sfrADCON1.getFieldValue(fieldADCSX[i]) << i));
                                }
                            }
                        }
                    } else {
                        adcADCS = readField(sfrADCON1, fieldADCS, fieldADCSX);
                    }
                }
                if (reallyHasADFM) {
                    adcADFM = readField(sfrADCON1, fieldADFM, null);
                }
                if (hasADREF) {
                    adcADREF = readField(sfrADCON1, fieldADREF, fieldADREFX);
                }
                if (hasADNREF) {
                    adcADNREF = readField(sfrADCON1, fieldADNREF, null);
                }
                if (hasADPREF) {
                    adcADPREF = readField(sfrADCON1, fieldADPREF, fieldADPREFX);
                }
                if (hasPCFG) {
                    adcPCFG = readField(sfrADCON1, fieldPCFG, fieldPCFGX);
                }
                if (reallyHasVCFG) {
                    adcVCFG = readField(sfrADCON1, fieldVCFG, fieldVCFGX);
                }
                updating = false;
            }
        }
    }

    protected class ObserverADCON2Common implements SFRObserver {

        protected int prevCHSN;
        protected int prevTRIGSEL;

        /**
         * Mirrors CHSN and TRIGSEL of ADCON2, each read with its whole-field name and its numbered
         * sub-field names.
         */
        public ObserverADCON2Common() {
            if (hasCHSN) {
                adcCHSN = prevCHSN = readField(sfrADCON2, fieldCHSN, fieldCHSNX);
            }
            if (hasTRIGSEL) {
                adcTRIGSEL = prevTRIGSEL = readField(sfrADCON2, fieldTRIGSEL, fieldTRIGSELX);
            }
        }

        /**
         * Reads sfrADCON2 rather than the event's generator. The two are the same register,
         * because setupObservers attaches this observer only to ADCON2.
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                prevCHSN = adcCHSN;
                prevTRIGSEL = adcTRIGSEL;
                if (hasCHSN) {
                    adcCHSN = readField(sfrADCON2, fieldCHSN, fieldCHSNX);
                }
                if (hasTRIGSEL) {
                    adcTRIGSEL = readField(sfrADCON2, fieldTRIGSEL, fieldTRIGSELX);
                }
                updating = false;
            }
        }
    }

    protected class ObserverADCON3Common implements SFRObserver {

        protected int prevADEPPOL;
        protected int prevADIPPOL;
        protected int prevADOEN;
        protected int prevADOOEN;
        protected int prevADIPEN;
        protected int prevADDSEN;

        /**
         * Mirrors six single-bit fields of ADCON3. Each one is read only if determineFields found
         * it in ADCON3.
         */
        public ObserverADCON3Common() {
            if (hasADEPPOL) {
                adcADEPPOL = prevADEPPOL = readField(sfrADCON3, fieldADEPPOL, null);
            }
            if (hasADIPPOL) {
                adcADIPPOL = prevADIPPOL = readField(sfrADCON3, fieldADIPPOL, null);
            }
            if (hasADOEN) {
                adcADOEN = prevADOEN = readField(sfrADCON3, fieldADOEN, null);
            }
            if (hasADOOEN) {
                adcADOOEN = prevADOOEN = readField(sfrADCON3, fieldADOOEN, null);
            }
            if (hasADIPEN) {
                adcADIPEN = prevADIPEN = readField(sfrADCON3, fieldADIPEN, null);
            }
            if (hasADDSEN) {
                adcADDSEN = prevADDSEN = readField(sfrADCON3, fieldADDSEN, null);
            }
        }

        /**
         * All six prev values are saved before any read. The new values then come from the
         * generator, which is ADCON3.
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                prevADEPPOL = adcADEPPOL;
                prevADIPPOL = adcADIPPOL;
                prevADOEN = adcADOEN;
                prevADOOEN = adcADOOEN;
                prevADIPEN = adcADIPEN;
                prevADDSEN = adcADDSEN;
                if (hasADEPPOL) {
                    adcADEPPOL = readField(generator, fieldADEPPOL, null);
                }
                if (hasADIPPOL) {
                    adcADIPPOL = readField(generator, fieldADIPPOL, null);
                }
                if (hasADOEN) {
                    adcADOEN = readField(generator, fieldADOEN, null);
                }
                if (hasADOOEN) {
                    adcADOOEN = readField(generator, fieldADOOEN, null);
                }
                if (hasADIPEN) {
                    adcADIPEN = readField(generator, fieldADIPEN, null);
                }
                if (hasADDSEN) {
                    adcADDSEN = readField(generator, fieldADDSEN, null);
                }
                updating = false;
            }
        }
    }

    protected class ObserverANSELCommon implements SFRObserver {
        protected int prevADCS; // Use where there is no analog adc on device

        /**
         * This observer is built only when determineFields kept sfrANSEL. That happens only when
         * neither ADCON0 nor ADCON1 provided ADCS but ANSEL does, and ANSEL's ADCS then feeds
         * adcADCS.
         */
        public ObserverANSELCommon() {
            if (hasADCS) {
                adcADCS = prevADCS = readField(sfrANSEL, fieldADCS, fieldADCSX);
            }
        }

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                prevADCS = adcADCS;  // Use where there is no analog adc on device
                if (hasADCS) {
                    adcADCS = readField(sfrANSEL, fieldADCS, fieldADCSX); // Use where there is no analog adc on device
                }
                updating = false;
            }
        }
    }

    protected class ObserverFVRCONCommon implements SFRObserver {

        protected int prevADFVR;
        protected int prevCDAFVR;

        /**
         * Mirrors the ADFVR and CDAFVR selections of FVRCON, using the whole-field and sub-field
         * names found by determineFields.
         */
        public ObserverFVRCONCommon() {
            if (hasADFVR) {
                adcADFVR = prevADFVR = readField(sfrFVRCON, fieldADFVR, fieldADFVRX);
            }
            if (hasCDAFVR) {
                adcCDAFVR = prevCDAFVR = readField(sfrFVRCON, fieldCDAFVR, fieldCDAFVRX);
            }
        }

        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((event == SFREvent.SFR_CHANGED) && !updating) {
                updating = true;
                prevADFVR = adcADFVR;
                prevCDAFVR = adcCDAFVR;
                if (hasADFVR) {
                    adcADFVR = readField(sfrFVRCON, fieldADFVR, fieldADFVRX);
                }
                if (hasCDAFVR) {
                    adcCDAFVR = readField(sfrFVRCON, fieldCDAFVR, fieldCDAFVRX);
                }
                updating = false;
            }
        }
    }

    protected class ObserverProcessor implements ProcessorObserver {

        /**
         * Only SESSION_START is handled. The periphADC1.altscl property is read again at every
         * session start, so a change takes effect at the next session. Only the case-insensitive
         * text true enables it, and an absent property counts as false.
         */
        public void notify(ProcessorEvent event, Object eventObject) {
            switch (event) {
                case SESSION_START: {
                    boolean prevAltSCL = altSCL;
                    altSCL = properties.get(PROPERTY_ALTSCL, "false").equalsIgnoreCase("true");

                    // Only an actual change in the setting is acted on, so repeated sessions do
                    // not add or remove the ADRES address twice. Without SCL nothing is
                    // registered, but altSCL still records the new setting.
                    if ((prevAltSCL != altSCL) && (scl != null)) {
                        if (altSCL) {
                            // addressADRES was set at the end of init from ADRES or ADRESL, so the
                            // peripheral-only registration uses the result register's address.
                            fileInjectionSet.addPeripheralOnlySFR(addressADRES);
                        } else {
                            fileInjectionSet.removePeripheralOnlySFR(addressADRES);
                        }
                    }
                    break;
                }
            }
        }
    }

    // Fields settings

    // ADC configuration
    protected int adcADACQ;
    /**
     * These mirror the register fields and are kept current by the observers. A feature the device
     * lacks keeps its last value, which is zero initially.
     */
    protected int adcADCONV;
    protected int adcADCS;
    protected int adcADDCAP;
    protected int adcADDSEN;
    protected int adcADEPPOL;
    protected int adcADFM;
    protected int adcADFVR;
    protected int adcADIPEN;
    protected int adcADIPPOL;
    protected int adcADNREF;
    protected int adcADOEN;
    protected int adcADON;
    protected int adcADOOEN;
    protected int adcADPRE;
    protected int adcADPREF;
    protected int adcADREF;
    protected int adcADSTG;
    protected int adcCDAFVR;
    protected int adcCHS;
    protected int adcCHSN;
    protected int adcGODONE;
    protected int adcGRDAOE;
    protected int adcGRDBOE;
    protected int adcGRDPOL;
    protected int adcPCFG;
    protected int adcTRIGSEL;
    protected int adcVCFG;

    /**
     * Set in determineFields when ADCON0 already had ADCS and a whole ADCS field name is known
     * once ADCON1 has been searched. It is only ORed there, never cleared.
     */
    protected boolean adcsIsSplit;    // Split across parts of ADCON0/1 Used by ObserverADCON0Common & ObserverADCON1Common

    // ADC bit is here
    protected SFR sfrPIR;   // sfr with ADIF bit

    // Other bits are here
    protected SFR sfrADCON0;
    // Other bits are here
    protected SFR sfrADCON1; // Not seen on all devices
    // Other bits are here
    protected SFR sfrADCON2; // Not seen on all devices
    // Other bits are here
    protected SFR sfrADCON3;  // Not seen on all devices

    // Result registers
    protected SFR sfrADRES;
    /**
     * init takes addressADRES from sfrADRES when that register exists, and otherwise from
     * sfrADRESL.
     */
    protected SFR sfrADRESH;
    protected SFR sfrADRESL;
    protected SFR sfrADRES1H;
    protected SFR sfrADRES1L;

    // AlternateADC Sequencer, pre-charge, acquisition, sample and hold
    protected SFR sfrAADACQ;  // Not seen on all devices
    protected SFR sfrAADCAP;  // Not seen on all devices
    protected SFR sfrAADGRD;  // Not seen on all devices
    protected SFR sfrAADPRE;  // Not seen on all devices
    protected SFR sfrAADSTAT; // Not seen on all devices

    // Other ADC interactions
    // ANSEL macro - more likely ANS
    protected SFR sfrANSEL; // May have more than one

    // ADC hardware can also use FVR
    protected SFR sfrFVRCON; // Not seen on all devices
    // Other bits are here - CDAFVR, & ADFVR are used by ADCCommon

    protected boolean hasADCS;
    protected boolean hasADCONV;
    protected boolean hasCHSN; // Not seen on all devices
    protected String fieldADCS;    // A/D Conversion clock select bits
    /**
     * Index i holds the name of sub-field ADCSi, or null when that sub-field was not found. The
     * other field*X arrays follow the same layout.
     */
    protected String[] fieldADCSX = new String[MAX_ADCSX];
    protected String fieldADCONV; // A/D Conversion Status bit
    protected String fieldCHSN; // Negative input for ADC

    protected String fieldADON;
    protected String fieldCHS;
    protected String fieldGODONE;
    protected String fieldADFM; // Result Format Left or Right justified

    protected boolean hasADON;
    protected boolean hasADFM;
    protected boolean hasCHS;
    protected boolean hasGODONE;

    protected boolean hasPCFG;
    protected String fieldPCFG;
    protected String[] fieldPCFGX = new String[MAX_PCFGX];

    protected boolean hasTRIGSEL;
    protected String fieldTRIGSEL; // Hardware auto-trigger source
    protected String[] fieldTRIGSELX = new String[MAX_TRIGSELX];

    protected String fieldGRDAOE;
    protected String fieldGRDBOE;
    protected String fieldGRDPOL;

    protected String fieldCHSNX[] = new String[MAX_CHSNX];
    protected String fieldCHSX[] = new String[MAX_CHSX];
    protected String fieldCDAFVR;
    protected String[] fieldCDAFVRX = new String[MAX_CDAFVRX];
    protected String fieldADIF;
    protected String fieldADFVR;
    protected String[] fieldADFVRX = new String[MAX_ADFVRX];

    protected String fieldADREF; // Positive Reference
    protected String[] fieldADREFX = new String[MAX_ADREFX];
    protected String fieldADNREF; // Negative Reference - Not on all PICs
    protected String fieldADPREF;
    protected String[] fieldADPREFX = new String[MAX_ADPREFX];

    protected String fieldVCFG;
    protected String[] fieldVCFGX = new String[MAX_VCFGX];


    // For Alternate ADCs
    protected String fieldADACQ;
    protected String[] fieldADACQX = new String[MAX_ADACQX];
    protected String fieldADPRE;
    protected String[] fieldADPREX = new String[MAX_ADPREX];

    protected String fieldADDCAP;
    protected String[] fieldADDCAPX = new String[MAX_ADDCAPX];

    protected String fieldADSTG;
    protected String[] fieldADSTGX = new String[MAX_ADSTGX];

    protected String fieldADEPPOL;
    protected String fieldADIPPOL;
    protected String fieldADOEN;
    protected String fieldADOOEN;
    protected String fieldADIPEN;
    protected String fieldADDSEN;

    protected boolean hasADACQ;
    protected boolean hasADPRE;
    protected boolean hasADDCAP;
    protected boolean hasVCFG;
    protected boolean hasADFVR;
    protected boolean hasCDAFVR;
    protected boolean hasADIF;
    protected boolean hasADPREF;
    protected boolean hasADREF;
    protected boolean hasADNREF;
    protected boolean hasADSTG;
    protected boolean hasADEPPOL;
    protected boolean hasADIPPOL;
    protected boolean hasADOEN;
    protected boolean hasADOOEN;
    protected boolean hasADIPEN;
    protected boolean hasADDSEN; // single/double sampling
    protected boolean hasGRDAOE;
    protected boolean hasGRDBOE;
    protected boolean hasGRDPOL;

    protected Pin pinADGRDA, pinADGRDB;
    /**
     * Slot i holds the pin looked up under the name ANi.
     */
    protected Pin[] pinAN = new Pin[MAX_PINS];
    protected Pin pinAVDD, pinAVSS;
    protected Pin pinVDD;
    protected Pin pinVSS;
    protected Pin pinVREF, pinVREFN, pinVREF2;
    protected Pin pinVRH, pinVRL; // Positive and Negative  -  may not always be there
    /**
     * nanosPerCycle is the instruction time in ns, read from the processor both in init and in
     * retrievesNanosPer.
     */
    protected long nanosPerTAD;
    protected long nanosPerCycle;
    protected long nanosPerINTOSC = DEFAULT_NANOS_PER_INTOSC;

    /**
     * nanosPerRC is 1,000,000,000 divided by the data store's RC cycles per second, using integer
     * division; for example, 4,000,000 cycles per second give 250 ns.
     */
    protected long nanosPerRC;
    protected long minTAD = DEFAULT_MIN_TAD;
    protected long minSample = DEFAULT_MIN_SAMPLE;
    protected int datasheet;
    protected int tadConv = DEFAULT_TAD_CONV;

    protected ObserverADCON0Common observerADCON0;
    protected ObserverADCON1Common observerADCON1;
    protected ObserverADCON2Common observerADCON2;
    protected ObserverADCON3Common observerADCON3;
    protected ObserverAADCAPCommon observerAADCAP;
    protected ObserverAADACQCommon observerAADACQ;
    protected ObserverAADGRDCommon observerAADGRD;
    protected ObserverAADPRECommon observerAADPRE;
    protected ObserverAADSTATCommon observerAADSTAT;
    protected ObserverANSELCommon observerANSEL;
    protected ObserverFVRCONCommon observerFVRCON;

    /**
     * The simulator properties, consulted for periphADC1.altscl at each session start.
     */
    private SimulatorProperties properties;
    protected MessageHandler msgHandler;
    protected PeripheralSet periphSet;
    protected Processor processor;
    protected ProcessorObserver observerProcessor;

    protected SCL scl;
    protected FileInjectionSet fileInjectionSet;
    /**
     * The last seen altscl setting, false until the first session start. ObserverProcessor
     * compares against it to detect a change.
     */
    protected boolean altSCL;

    /**
     * Re-entrancy guard shared by every SFR observer. It is true only while one of them is reading
     * registers.
     */
    protected boolean updating;
    /**
     * The key used for SCL file injection and peripheral-only registration. It stays 0 if neither
     * ADRES nor ADRESL exists.
     */
    protected long addressADRES;
    protected long adcClockTarget;
    protected long adcClock;
    protected long adcMinSampleTarget;
    /**
     * The last value injected for the result register. sclInjection returns it again when no new
     * value is available; it is 0 before the first injection.
     */
    protected long sclADRES;

    /**
     * Generic constructor
     *
     * @param name of the peripheral
     */
    public ADCCommon(String name) {
        super(name);
        updating = false;
    }

    /**
     * Collects the simulator services and then discovers and mirrors the ADC registers. Observers
     * are constructed here but are attached only by setupObservers.
     */
    @Override
    public void init(SimulatorDataStore dataStorageObj, PeriphDesc pd) {
        super.init(dataStorageObj, pd);
        // The processor must be fetched first, because the peripheral set, nanosPerCycle and the
        // processor observer all depend on it.
        processor = dataStore.getProcessor();
        datasheet = dataStore.getDatasheet();
        properties = dataStore.getSimulatorProperties();
        msgHandler = dataStore.getMessageHandler();
        periphSet = processor.getPeripheralSet();

        /* SCL related */
        scl = dataStore.getSCL();
        // Without SCL, fileInjectionSet stays null. sclInjection then returns 0, and
        // ObserverProcessor registers nothing.
        if(scl != null)
            fileInjectionSet = scl.getFileInjectionSet();

        nanosPerCycle = processor.getNanoSecondsPerInstruction();

        // Find the Config settings
        Config tempConfig = retrieveConfig(PATTERN_CONFIG, PATTERN_IOSCFS);
        if (tempConfig != null) {
            if (tempConfig.get() == 1L) {
                nanosPerINTOSC = 125L;
            } else {
                nanosPerINTOSC = 250L;
            }
        }
        nanosPerINTOSC = 0;
        nanosPerRC = 0;

        // retrievesNanosPer recomputes nanosPerCycle, nanosPerINTOSC and nanosPerRC from the
        // processor, the IOSCFS config bit and the data store's RC rate.
        retrievesNanosPer();
        retrieveSFRs();
        retrievePins();

        // Order matters here. determineFields needs the SFRs from retrieveSFRs, and
        // createObservers needs the field names and has* flags, because each observer's
        // constructor reads its register right away.
        determineFields();
        sanityCheck();
        createObservers();

        // SCL related
        if (sfrADRES != null) {
            // ADRES is preferred, and ADRESL is the fallback for devices that name only the split
            // result bytes.
            addressADRES = sfrADRES.getAddress();
        } else if (sfrADRESL != null) {
            addressADRES = sfrADRESL.getAddress();
        }
    }

    /**
     * Observers are detached before the base class tears down, so this peripheral's observers
     * receive no further SFR or processor events.
     */
    @Override
    public void deInit() {
        removeObservers();
        super.deInit();
    }

    /**
     * A hook called by init after determineFields and before createObservers. It is empty here, so
     * a subclass can reject a configuration before any observer reads a register.
     */
    protected void sanityCheck() {
    }

    /**
     * Every SFR the later steps use is first tested for null, so a register that is not found just
     * disables the features that depend on it.
     */
    protected void retrieveSFRs() {
        // Alternate ADC
        sfrAADACQ = retrieveSFR(PATTERN_AADACQ);
        sfrAADCAP = retrieveSFR(PATTERN_AADCAP);
        sfrAADGRD = retrieveSFR(PATTERN_AADGRD);
        sfrAADPRE = retrieveSFR(PATTERN_AADPRE);
        sfrAADSTAT = retrieveSFR(PATTERN_AADSTAT);

        // ADC Config
        sfrADCON0 = retrieveSFR(PATTERN_ADCON0);
        sfrADCON1 = retrieveSFR(PATTERN_ADCON1);
        sfrADCON2 = retrieveSFR(PATTERN_ADCON2);
        sfrADCON3 = retrieveSFR(PATTERN_ADCON3);

        // ADC Result
        sfrADRES = retrieveSFR(PATTERN_ADRES);
        sfrADRESH = retrieveSFR(PATTERN_ADRESH);
        sfrADRESL = retrieveSFR(PATTERN_ADRESL);
        sfrADRES1H = retrieveSFR(PATTERN_ADRES1H);
        sfrADRES1L = retrieveSFR(PATTERN_ADRES1L);

        sfrANSEL = retrieveSFR(PATTERN_ANSEL);
        sfrFVRCON = retrieveSFR(PATTERN_FVRCON);
        sfrPIR = retrieveSFR(PATTERN_PIR, PATTERN_ADIF);
    }

    /**
     * Looks up every named pin, storing each channel pin in pinAN under its AN index.
     */
    protected void retrievePins() {
        pinADGRDA = retrievePin(PATTERN_ADGRDA);
        pinADGRDB = retrievePin(PATTERN_ADGRDB);
        for (int i = 0; i < MAX_PINS; i++) {
            pinAN[i] = retrievePin(PATTERN_AN[i]);
        }
        pinAVDD = retrievePin(PATTERN_AVDD);
        pinAVSS = retrievePin(PATTERN_AVSS);
        pinVDD = retrievePin(PATTERN_VDD);
        pinVREF = retrievePin(PATTERN_VREF);
        pinVREFN = retrievePin(PATTERN_VREFN);
        pinVREF2 = retrievePin(PATTERN_VREF2);
        pinVRH = retrievePin(PATTERN_VRH);
        pinVRL = retrievePin(PATTERN_VRL);
        pinVSS = retrievePin(PATTERN_VSS);
    }

    /**
     * For each SFR found, this records the whole-field name and the numbered sub-field names. A
     * has* flag is set when either the whole field or sub-field 0 exists, so a device that names
     * only CHS0..CHS4 still counts as having CHS. ADCON1 is searched after ADCON0 and only fills
     * in what ADCON0 lacked.
     */
    protected void determineFields() {
        if (sfrAADACQ != null) {
            fieldADACQ = retrieveSFRField(PATTERN_AADACQ, PATTERN_ADACQ);
            for (int i = 0; i < MAX_ADACQX; i++) {
                fieldADACQX[i] = retrieveSFRField(PATTERN_AADACQ, PATTERN_ADACQX[i]);
            }
            hasADACQ = ((fieldADACQ != null) || (fieldADACQX[0] != null));
        }
        if (sfrAADCAP != null) {
            fieldADDCAP = retrieveSFRField(PATTERN_AADCAP,PATTERN_ADDCAP);
            for (int i = 0; i < MAX_ADDCAPX; ++i) {
                fieldADDCAPX[i] = retrieveSFRField(PATTERN_AADCAP,PATTERN_ADDCAPX[i]);
            }
            hasADDCAP = (fieldADDCAP != null) || (fieldADDCAPX[0] != null);
        }
        if (sfrAADGRD != null) {
            fieldGRDAOE = retrieveSFRField(PATTERN_AADGRD,PATTERN_GRDAOE);
            hasGRDAOE = (fieldGRDAOE != null) ;
            fieldGRDBOE = retrieveSFRField(PATTERN_AADGRD,PATTERN_GRDBOE);
            hasGRDBOE = (fieldGRDBOE != null) ;
            fieldGRDPOL = retrieveSFRField(PATTERN_AADGRD,PATTERN_GRDPOL);
            hasGRDPOL = (fieldGRDPOL != null) ;
        }

        if (sfrAADPRE != null) {
            fieldADPRE = retrieveSFRField(PATTERN_AADPRE,PATTERN_ADPRE);
            for (int i = 0; i < MAX_ADPREX; ++i) {
                fieldADPREX[i] = retrieveSFRField(PATTERN_AADPRE,PATTERN_ADPREX[i]);
            }
            hasADPRE = (fieldADPRE != null) || (fieldADPREX[0] != null);
        }

        if (sfrAADSTAT != null) {
            fieldADCONV = retrieveSFRField(PATTERN_AADSTAT,PATTERN_ADCONV);
            hasADCONV = (fieldADCONV != null);
            fieldADSTG = retrieveSFRField(PATTERN_AADSTAT,PATTERN_ADSTG);
            for (int i = 0; i < MAX_ADSTGX; ++i) {
                fieldADSTGX[i] = retrieveSFRField(PATTERN_AADSTAT, PATTERN_ADSTGX[i]);
            }
            hasADSTG = (fieldADSTG != null) || (fieldADSTGX[0] != null);
        }



        if (sfrADCON0 != null) {
            // tempFieldName holds the SFR pattern, which is passed as the register to search for
            // each field.
            String tempFieldName = PATTERN_ADCON0;
            fieldADCS = retrieveSFRField(tempFieldName,PATTERN_ADCS);
            for (int i=0; i<MAX_ADCSX;++i) {
                fieldADCSX[i]=retrieveSFRField(tempFieldName,PATTERN_ADCSX[i]);
            }
            hasADCS = (fieldADCS!=null) || (fieldADCSX[0]!=null);

            fieldADFM = retrieveSFRField(tempFieldName,PATTERN_ADFM);
            hasADFM = (fieldADFM != null);

            fieldADON = retrieveSFRField(tempFieldName,PATTERN_ADON);
            hasADON = (fieldADON != null);

            fieldCHS = retrieveSFRField(tempFieldName,PATTERN_CHS);
            for (int i=0; i<MAX_CHSX; ++i) {
                fieldCHSX[i] = retrieveSFRField(tempFieldName,PATTERN_CHSX[i]);
            }
            hasCHS = (fieldCHS != null) || (fieldCHSX[0] != null);
            fieldGODONE = retrieveSFRField(tempFieldName,PATTERN_GODONE);

            hasGODONE = (fieldGODONE != null);

            fieldVCFG = retrieveSFRField(tempFieldName,PATTERN_VCFG);
            for (int i = 0; i < MAX_VCFGX; ++i) {
                fieldVCFGX[i] = retrieveSFRField(tempFieldName,PATTERN_VCFGX[i]);
            }
            hasVCFG = (fieldVCFG != null) || (fieldVCFGX[0] != null);
        }
        if (sfrADCON1 != null) {
            // Just in case it wasn't discovered
            String tempFieldName=PATTERN_ADCON1;
            // Only names that are still null are looked up, so ADCON0's names take precedence when
            // both registers define them.
            if (fieldADCS == null) {
                fieldADCS = retrieveSFRField(tempFieldName,PATTERN_ADCS);
            }
            for (int i=0; i<MAX_ADCSX; ++i) {
                if (fieldADCSX[i] == null) {
                    fieldADCSX[i]=retrieveSFRField(tempFieldName,PATTERN_ADCSX[i]);
                }
            }

            // If ADCON0 already had ADCS, a whole ADCS name known now marks ADCS as split between
            // the registers. Otherwise ADCS found only in ADCON1 sets hasADCS, with the loop
            // stopping at the first sub-field name found.
            if (hasADCS) {
                adcsIsSplit |= (fieldADCS != null);
                for (int i = 0; (i < MAX_ADCSX) && !hasADCS; i++) {
                    adcsIsSplit |= (fieldADCSX[i] != null);
                }
            } else {
                hasADCS = (fieldADCS!=null);
                for (int i = 0; (i < MAX_ADCSX) && !hasADCS; ++i) {
                    hasADCS |= (fieldADCSX[i]!=null);
                }
            }
            // ADFM is taken from ADCON1 only when ADCON0 had none.
            if (!hasADFM) {
                fieldADFM = retrieveSFRField(tempFieldName,PATTERN_ADFM);
                hasADFM = (fieldADFM != null);
            }

            fieldADNREF = retrieveSFRField(tempFieldName,PATTERN_ADNREF);
            hasADNREF = (fieldADNREF != null);

            fieldADPREF = retrieveSFRField(tempFieldName,PATTERN_ADPREF);
            for (int i = 0; i < MAX_ADPREFX; ++i) {
                fieldADPREFX[i] = retrieveSFRField(tempFieldName,PATTERN_ADPREFX[i]);
            }
            hasADPREF = (fieldADPREF != null) || (fieldADPREFX[0] != null);

            fieldADREF = retrieveSFRField(tempFieldName,PATTERN_ADREF);
            for (int i=0; i<MAX_ADREFX; ++i) {
                fieldADREFX[i] = retrieveSFRField(tempFieldName,PATTERN_ADREFX[i]);
            }
            hasADREF = (fieldADREF != null) || (fieldADREFX[0] != null);

            fieldPCFG = retrieveSFRField(tempFieldName,PATTERN_PCFG);
            for(int i=0;i<MAX_PCFGX;++i) {
                fieldPCFGX[i] = retrieveSFRField(tempFieldName,PATTERN_PCFGX[i]);
            }
            hasPCFG = (fieldPCFG!=null) || (fieldPCFGX[0]!=null);

            // May not have a common ADCON0
            if (!hasVCFG) {
                 fieldVCFG = retrieveSFRField(tempFieldName,PATTERN_VCFG);
                for (int i=0;i<MAX_VCFGX;++i) {
                    fieldVCFGX[i] = retrieveSFRField(tempFieldName,PATTERN_VCFGX[i]);
                }
                hasVCFG = (fieldVCFG!=null) || (fieldVCFGX[0]!=null);
            }
        }


        if (sfrADCON2 != null) {
            String tempFieldName = PATTERN_ADCON2;

            fieldCHSN = retrieveSFRField(tempFieldName,PATTERN_CHSN);
            for (int i=0;i<MAX_CHSNX;++i) {
                fieldCHSNX[i] = retrieveSFRField(tempFieldName,PATTERN_CHSNX[i]);
            }
            hasCHSN = (fieldCHSN!=null) || (fieldCHSNX[0]!=null);

            fieldTRIGSEL = retrieveSFRField(tempFieldName,PATTERN_TRIGSEL);
            for (int i=0;i<MAX_TRIGSELX;++i) {
                fieldTRIGSELX[i] = retrieveSFRField(tempFieldName,PATTERN_TRIGSELX[i]);
            }
            hasTRIGSEL = (fieldTRIGSEL!=null) || (fieldTRIGSELX[0]!=null);
        }
        if (sfrADCON3 != null) {
            String tempFieldName = PATTERN_ADCON3;

            fieldADEPPOL = retrieveSFRField(tempFieldName,PATTERN_ADEPPOL);
            hasADEPPOL = (fieldADEPPOL!=null);

            fieldADIPPOL = retrieveSFRField(tempFieldName,PATTERN_ADIPPOL);
            hasADIPPOL = (fieldADIPPOL!=null);

            fieldADOEN = retrieveSFRField(tempFieldName,PATTERN_ADOEN);
            hasADOEN = (fieldADOEN!=null);

            fieldADOOEN = retrieveSFRField(tempFieldName,PATTERN_ADOOEN);
            hasADOOEN = (fieldADOOEN!=null);

            fieldADIPEN = retrieveSFRField(tempFieldName,PATTERN_ADIPEN);
            hasADIPEN = (fieldADIPEN!=null);

            fieldADDSEN = retrieveSFRField(tempFieldName,PATTERN_ADDSEN);
            hasADDSEN = (fieldADDSEN!=null);
        }
        // Some devices that appear to have an analog channel, may not have an ADC.
        // Thus throw out the ANSEL SFR as we will get no value out of it
        if (sfrANSEL != null) {
            String tempFieldName = PATTERN_ANSEL;
            // Dropping sfrANSEL here also means createObservers builds no ANSEL observer, so only
            // one register ever feeds adcADCS.
            if (hasADCS) {
                // Anything they do here was already done by the observerADCON.
                // So we ignore it by throwing it out
                sfrANSEL = null;
            } else {
                // To work out if there is are ADC.
                // We'll use the ADCS field
                fieldADCS = retrieveSFRField(tempFieldName, PATTERN_ADCS);
                for(int i=0;i<MAX_ADCSX;++i) {
                    fieldADCSX[i] = retrieveSFRField(tempFieldName,PATTERN_ADCSX[i]);
                }
                hasADCS = (fieldADCS!=null)||(fieldADCSX[0]!=null);
                if (!hasADCS) {
                    // We don't have an ADC - so we throw out ANSEL
                    sfrANSEL = null;
                }
            }
        }
        // FVRCON is searched for the ADC's and the DAC's reference selections, with whole-field
        // names and numbered sub-field names handled the same way as for the ADC registers.
        if (sfrFVRCON != null) {
            fieldADFVR = retrieveSFRField(PATTERN_FVRCON,PATTERN_ADFVR);
            for (int i=0;i<MAX_ADFVRX;++i) {
                fieldADFVRX[i] = retrieveSFRField(PATTERN_FVRCON,PATTERN_ADFVRX[i]);
            }
            hasADFVR = (fieldADFVR != null) || (fieldADFVRX[0] != null);

            fieldCDAFVR = retrieveSFRField(PATTERN_FVRCON,PATTERN_CDAFVR);
            for (int i=0;i<MAX_CDAFVRX;++i) {
                fieldCDAFVRX[i] = retrieveSFRField(PATTERN_FVRCON, PATTERN_CDAFVRX[i]);
            }
            hasCDAFVR = (fieldCDAFVR != null) || (fieldCDAFVRX[0] != null);
        }

        /*  Extract fields from SFRS we expect to find on specific devices.
         *  Doesn't matter if we don't find them as those probably won't be needed
         */
        if (sfrPIR != null) {
            fieldADIF = retrieveSFRField(PATTERN_PIR,PATTERN_ADIF); // This might be in some other SFR
            // sfrPIR was chosen by searching for ADIF, so the same pattern is used to find the
            // field name. When hasADIF is false, the ADIF-related settings are left unset.
            hasADIF = (fieldADIF != null);
        }
    }

    /**
     * The three missing* overrides turn a report of a missing SFR, SFR field or pin into a
     * SimulatorException of type SIM006_FAILED_TO_INIT_PERIPHERAL, aborting peripheral
     * initialization.
     */
    @Override
    protected void missingSFR(String sfrName) {
        throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr" + sfrName);
    }

    @Override
    protected void missingSFRField(String sfrName, String fieldName) {
        throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
                "missing sfr field" + sfrName + "." + fieldName);
    }

    @Override
    protected void missingPin(String pinName) {
        throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin" + pinName);
    }

    /**
     * nanosPerINTOSC changes only when an IOSCFS config exists: 125 ns when it reads 1, and 250 ns
     * for any other reading. nanosPerRC comes from the data store's RC rate; a rate of zero would
     * throw ArithmeticException from the long division.
     */
    protected void retrievesNanosPer() {
        nanosPerCycle = processor.getNanoSecondsPerInstruction();
        Config tempConfig = retrieveConfig(PATTERN_CONFIG, PATTERN_IOSCFS);
        if (tempConfig != null) {
            if (tempConfig.get() == 1L) {
                nanosPerINTOSC = 125L;
            } else {
                nanosPerINTOSC = 250L;
            }
        }
        nanosPerRC = 1000000000L / dataStore.getRCCyclesPerSecond();
    }

    /**
     * Builds one observer per SFR that is still non-null after determineFields, plus the processor
     * observer. Constructing an observer reads its register into the adc* mirrors at once, so
     * createObservers must run after determineFields.
     */
    protected void createObservers() {
        // ADC and pins
        if (sfrAADACQ != null) {
            observerAADACQ = new ObserverAADACQCommon();
        }
        if (sfrAADCAP != null) {
            observerAADCAP = new ObserverAADCAPCommon();
        }
        if (sfrAADGRD != null) {
            observerAADGRD = new ObserverAADGRDCommon();
        }
        if (sfrAADPRE != null) {
            observerAADPRE = new ObserverAADPRECommon();
        }
        if (sfrAADSTAT != null) {
            observerAADSTAT = new ObserverAADSTATCommon();
        }
        if (sfrADCON0 != null) {
            observerADCON0 = new ObserverADCON0Common();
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
        // determineFields set sfrANSEL to null when ADCON0/ADCON1 already supplied ADCS or when
        // ANSEL has no ADCS, so this observer exists only in the ANSEL-only case.
        if (sfrANSEL != null) {
            observerANSEL = new ObserverANSELCommon();
        }
        if (sfrFVRCON !=null) {
            observerFVRCON = new ObserverFVRCONCommon();
        }
        if (processor != null) {
            observerProcessor = new ObserverProcessor();
        }
    }

    /**
     * Attaches each built observer to its own SFR and the processor observer to the processor. The
     * inner null checks skip any observer createObservers did not build, and the mirrors follow
     * register writes only after this call.
     */
    protected void setupObservers() {
        if (sfrAADACQ != null) {
            if (observerAADACQ != null) {
                sfrAADACQ.addObserver(observerAADACQ);
            }
        }
        if (sfrAADCAP != null) {
           if (observerAADCAP != null) {
               sfrAADCAP.addObserver(observerAADCAP);
            }
        }
        if (sfrAADGRD != null) {
            if (observerAADGRD != null) {
                sfrAADGRD.addObserver(observerAADGRD);
            }
        }
        if (sfrAADPRE != null) {
            if (observerAADPRE != null) {
                sfrAADPRE.addObserver(observerAADPRE);
            }
        }
        if (sfrAADSTAT != null) {
            if (observerAADSTAT != null) {
                sfrAADSTAT.addObserver(observerAADSTAT);
            }
        }
        if (sfrADCON0 != null) {
            if (observerADCON0 != null) {
                sfrADCON0.addObserver(observerADCON0);
            }
        }
        if (sfrADCON1 != null) {
            if (observerADCON1 != null) {
                sfrADCON1.addObserver(observerADCON1);
            }
        }
        if (sfrADCON2 != null) {
            if (observerADCON2 != null) {
                sfrADCON2.addObserver(observerADCON2);
            }
        }
        if (sfrADCON3 != null) {
            if (observerADCON3 != null) {
                sfrADCON3.addObserver(observerADCON3);
            }
        }
        if (sfrANSEL != null) {
            if (observerANSEL != null) {
                sfrANSEL.addObserver(observerANSEL);
            }
        }
        if (sfrFVRCON !=null) {
            if (observerFVRCON != null) {
                sfrFVRCON.addObserver(observerFVRCON);
            }
        }
        if (processor != null) {
            if (observerProcessor != null) {
                processor.addObserver(observerProcessor);
            }
        }
    }

    /**
     * Detaches each observer and sets it to null, so a second call, or a setupObservers call
     * without a new createObservers, finds nothing to do.
     */
    protected void removeObservers() {
        if (sfrAADACQ != null) {
            if (observerAADACQ != null) {
                sfrAADACQ.removeObserver(observerAADACQ);
                observerAADACQ = null;
            }
        }
        if (sfrAADCAP != null) {
              if (observerAADCAP != null) {
                  sfrAADCAP.removeObserver(observerAADCAP);
                  observerAADCAP = null;
            }
        }
        if (sfrAADGRD != null) {
            if (observerAADGRD != null) {
                sfrAADGRD.removeObserver(observerAADGRD);
                observerAADGRD = null;
            }
        }
        if (sfrAADPRE != null) {
            if (observerAADPRE != null) {
                sfrAADPRE.removeObserver(observerAADPRE);
                observerAADPRE = null;
            }
        }
        if (sfrAADSTAT != null) {
            if (observerAADSTAT != null) {
                sfrAADSTAT.removeObserver(observerAADSTAT);
                observerAADSTAT = null;
            }
        }
        if (sfrADCON0 != null) {
            if (observerADCON0 != null) {
                sfrADCON0.removeObserver(observerADCON0);
                observerADCON0 = null;
            }
        }
        if (sfrADCON1 != null) {
            if (observerADCON1 != null) {
                sfrADCON1.removeObserver(observerADCON1);
                observerADCON1 = null;
            }
        }
        if (sfrADCON2 != null) {
            if (observerADCON2 != null) {
                sfrADCON2.removeObserver(observerADCON2);
                observerADCON2 = null;
            }
        }
        if (sfrADCON3 != null) {
            if (observerADCON3 != null) {
                sfrADCON3.removeObserver(observerADCON3);
                observerADCON3 = null;
            }
        }
        if (sfrANSEL != null) {
            if (observerANSEL != null) {
                sfrANSEL.removeObserver(observerANSEL);
                observerANSEL = null;
            }
        }
        if (sfrFVRCON !=null) {
            if (observerFVRCON !=null) {
                sfrFVRCON.removeObserver(observerFVRCON);
                observerFVRCON = null;
            }
        }
        if (processor != null) {
            if (observerProcessor != null) {
                processor.removeObserver(observerProcessor);
                observerProcessor = null;
            }
        }
    }

    /**
     * Counterpart of readField: writes value into the field, or, when sub-fields exist, bit s of
     * value into sub-field s. The module sets its status fields this way, so read-only bits are
     * written too.
     */
    protected void writeField(SFR sfr, String field, String[] subFields, int value) {
        // subFieldValid is true when at least one sub-field name is non-null. A sub-field array
        // that holds only nulls falls back to the whole field.
        boolean subFieldValid = false;
        if (subFields != null) {
            for (int s = 0; s < subFields.length; s++) {
                if (subFields[s] != null) {
                    subFieldValid = true;
                    break;
                }
            }
        }
        // For example, subFields {ADSTG0, ADSTG1} with value 2 writes 0 to ADSTG0 and 1 to ADSTG1.
        // Null entries are skipped, so their bits are dropped. When there are no usable names at
        // all, nothing is written.
        if (subFieldValid) {
            for (int s = 0; s < subFields.length; s++) {
                if (subFields[s] != null) {
                    sfr.privilegedSetFieldValue(subFields[s], (value >> s) & 1);
                }
            }
        } else if (field != null) {
            sfr.privilegedSetFieldValue(field, value);
        }
    }

    /**
     * Returns 0 unless SCL has an injection registered for addressADRES. Long.MAX_VALUE marks that
     * no new value is available: it stays set when getNextInjectionValue throws, and a returned
     * MAX_VALUE is treated the same way.
     */
    protected long sclInjection() {
         long result = 0L;
         if(fileInjectionSet != null) {
            FileInjection fileInjection = fileInjectionSet.get(addressADRES);
            if(fileInjection != null) {
                long newVal = Long.MAX_VALUE;
                try {
                    newVal = fileInjection.getNextInjectionValue();
                } catch (Exception e) { }
                // When no new value arrives, the previous one is repeated. For example, once 512
                // has been injected, a failing source keeps returning 512.
                if(newVal != Long.MAX_VALUE) {
                    sclADRES = newVal;
                    result = newVal;
                } else {
                    result = sclADRES;
                }
            }
        }
         return result;
    }
}
