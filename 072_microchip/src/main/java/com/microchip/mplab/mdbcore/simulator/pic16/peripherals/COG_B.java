/*
 * Simulates a peripheral that turns rising and falling input events into timed level changes on
 * four output pins, A to D. Observers on the configuration registers copy fields into flags, delay
 * buffers and a mode number; observers on two comparator registers and three input pins set
 * risingEvent and fallingEvent, raise COGActive, or force a shutdown. Each update call advances
 * phase delay, blanking and dead band counters by one instruction period and drives the pins for
 * the current mode, or the shutdown levels while inactive. init must run first, as everything else
 * uses the registers, pins and clock periods it stores.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.IOState;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * All timing and pin state lives in the instance fields below. The inner observer classes write
 * them when a register or input pin notifies, and update reads them and advances the counters, so
 * a flag set by an observer takes effect on the next update call.
 */
public class COG_B extends PeripheralDefault {

        // SFR and pin lookup keys
        private static final String KEY_COGxPHR  = "COGxPHR";
        private static final String KEY_COGxPHF  = "COGxPHF";
        private static final String KEY_COGxBLKR = "COGxBLKR";
        private static final String KEY_COGxBLKF = "COGxBLKF";
        private static final String KEY_COGxDBR  = "COGxDBR";
        private static final String KEY_COGxDBF  = "COGxDBF";
        private static final String KEY_COGxRIS  = "COGxRIS";
        private static final String KEY_COGxRSIM = "COGxRSIM";
        private static final String KEY_COGxFIS  = "COGxFIS";
        private static final String KEY_COGxFSIM = "COGxFSIM";
        private static final String KEY_COGxCON0 = "COGxCON0";
        private static final String KEY_COGxCON1 = "COGxCON1";
        private static final String KEY_COGxASD0 = "COGxASD0";
        private static final String KEY_COGxASD1 = "COGxASD1";
        private static final String KEY_COGxSTR  = "COGxSTR";

        /**
         * A to D are the driven outputs; COGIN is only read, both as an event source and as a
         * shutdown source.
         */
        private static final String KEY_COGxA    = "COGxA";
        private static final String KEY_COGxB    = "COGxB";
        private static final String KEY_COGxC    = "COGxC";
        private static final String KEY_COGxD    = "COGxD";
        private static final String KEY_COGIN    = "COGIN";

        // SFR field names
        private static final String FIELD_GxCS    = "G1CS";
        private static final String FIELD_GxLD    = "G1LD";

        private static final String FIELD_GxMD    = "G1MD";
        private static final String FIELD_GxPOLA  = "G1POLA";
        private static final String FIELD_GxPOLB  = "G1POLB";
        private static final String FIELD_GxPOLC  = "G1POLC";
        private static final String FIELD_GxPOLD  = "G1POLD";
        private static final String FIELD_GxFDBS  = "G1FDBS";
        private static final String FIELD_GxRDBS  = "G1RDBS";
        private static final String FIELD_GxEN    = "G1EN";

        private static final String FIELD_GxAS0E  = "G1AS0E";
        private static final String FIELD_GxAS1E  = "G1AS1E";
        private static final String FIELD_GxAS2E  = "G1AS2E";
        private static final String FIELD_GxAS3E  = "G1AS3E";
        private static final String FIELD_GxASDAC = "G1ASDAC";
        private static final String FIELD_GxASDBD = "G1ASDBD";
        private static final String FIELD_GxARSEN = "G1ARSEN";
        private static final String FIELD_GxASE   = "G1ASE";

        private static final String FIELD_GxSDATD = "G1SDATD";
        private static final String FIELD_GxSDATC = "G1SDATC";
        private static final String FIELD_GxSDATB = "G1SDATB";
        private static final String FIELD_GxSDATA = "G1SDATA";
        private static final String FIELD_GxSTRD  = "G1STRD";
        private static final String FIELD_GxSTRC  = "G1STRC";
        private static final String FIELD_GxSTRB  = "G1STRB";
        private static final String FIELD_GxSTRA  = "G1STRA";

        private static final String FIELD_GxRIS0  = "G1RIS0";
        private static final String FIELD_GxRIS1  = "G1RIS1";
        private static final String FIELD_GxRIS2  = "G1RIS2";
        private static final String FIELD_GxRIS3  = "G1RIS3";
        private static final String FIELD_GxRIS4  = "G1RIS4";
        private static final String FIELD_GxRIS5  = "G1RIS5";
        private static final String FIELD_GxRIS6  = "G1RIS6";

        private static final String FIELD_GxRSIM0 = "G1RSIM0";
        private static final String FIELD_GxRSIM1 = "G1RSIM1";
        private static final String FIELD_GxRSIM2 = "G1RSIM2";
        private static final String FIELD_GxRSIM3 = "G1RSIM3";
        private static final String FIELD_GxRSIM4 = "G1RSIM4";
        private static final String FIELD_GxRSIM5 = "G1RSIM5";
        private static final String FIELD_GxRSIM6 = "G1RSIM6";

        private static final String FIELD_GxFIS0  = "G1FIS0";
        private static final String FIELD_GxFIS1  = "G1FIS1";
        private static final String FIELD_GxFIS2  = "G1FIS2";
        private static final String FIELD_GxFIS3  = "G1FIS3";
        private static final String FIELD_GxFIS4  = "G1FIS4";
        private static final String FIELD_GxFIS5  = "G1FIS5";
        private static final String FIELD_GxFIS6  = "G1FIS6";

        private static final String FIELD_GxFSIM0 = "G1FSIM0";
        private static final String FIELD_GxFSIM1 = "G1FSIM1";
        private static final String FIELD_GxFSIM2 = "G1FSIM2";
        private static final String FIELD_GxFSIM3 = "G1FSIM3";
        private static final String FIELD_GxFSIM4 = "G1FSIM4";
        private static final String FIELD_GxFSIM5 = "G1FSIM5";
        private static final String FIELD_GxFSIM6 = "G1FSIM6";

        /**
         * The comparator observers compare these fields with 1 for a high output and with 0 for a
         * low one, and remember the last value for edge detection.
         */
        private static final String FIELD_C1OUT = "C1OUT";        // SFR : CM1CON0
        private static final String FIELD_C2OUT = "C2OUT";        // SFR : CM2CON0

        /**
         * Used as the COG clock period when the CON0 observer sees G1CS equal to 2.
         */
        private long nanosPerHFINT                  = 122L; // hardcoded HFINT period

        /**
         * The instruction period is read once in init, and the system clock period is a quarter of
         * it. nanosPerCOGClock stays 0 until the CON0 observer sees a G1CS value of 0, 1 or 2.
         * While it is 0, every phase and blanking limit is 0 and those stages end on the first
         * update call.
         */
        private long nanosPerInstructionCycle       = 0L;
        private long nanosPerSystemClock            = 0L;
        private long nanosPerCOGClock               = 0L;
        /**
         * Dead band unit when G1RDBS or G1FDBS selects the delay chain: a dead band register of 4
         * then gives 4 * 5 = 20 ns, against 4 COG clock periods otherwise.
         */
        private long nanosPerDelayElement           = 5L;

        /**
         * Copies of the phase, blanking and dead band registers that update times against. While
         * the peripheral is disabled, the register observers copy writes in at once. While it is
         * enabled, the copies change only when update reloads them because G1LD is set. In both
         * places risingBlankingBuffer is taken from BLKF and fallingBlankingBuffer from BLKR.
         */
        private long phaseDelayREBuffer             = 0L;
        private long phaseDelayFEBuffer             = 0L;
        private long risingBlankingBuffer           = 0L;
        private long fallingBlankingBuffer          = 0L;
        private long risingDeadBandBuffer           = 0L;
        private long fallingDeadBandBuffer          = 0L;
        /**
         * Previous input values for edge detection. The Val pair is shared by both comparator
         * observers, and the State pair by the CCP1, CCP2 and COGIN observers, so an edge is
         * judged against whichever input of that group last reported.
         */
        private long preFallingInputVal             = 0L;
        private long preRisingInputVal              = 0L;
        private PinState preFallingInputState		= Pin.PinState.LOW;
        private PinState preRisingInputState		= Pin.PinState.LOW;

        /**
         * Real pin names for the four outputs, used to acquire and release ownership when G1EN
         * changes.
         */
        private String pinNameCOGxA                 = null;
        private String pinNameCOGxB                 = null;
        private String pinNameCOGxC                 = null;
        private String pinNameCOGxD                 = null;
        private String pinNameCOGIN                 = null;

        /**
         * Which inputs may start a rising or falling event, set from the RIS and FIS registers. An
         * input observer only touches risingEvent or fallingEvent when its flag is set.
         */
        private boolean COGINRisingSource           = false;
        private boolean COGINFallingSource          = false;
        private boolean C1RisingSource              = false;
        private boolean C1FallingSource             = false;
        private boolean C2RisingSource              = false;
        private boolean C2FallingSource             = false;
        private boolean CCP1RisingSource            = false;
        private boolean CCP2RisingSource            = false;
        private boolean CCP1FallingSource           = false;
        private boolean CCP2FallingSource           = false;

        /**
         * LoadBuffers mirrors G1LD; while it is true, each update that handles an event reloads
         * all six buffers and writes G1LD back to 0. The two DelayChain flags mirror G1RDBS and
         * G1FDBS and pick nanosPerDelayElement instead of nanosPerCOGClock as the dead band unit.
         */
        private boolean LoadBuffers                 = false;
        private boolean RDBSDelayChain              = false;
        private boolean FDBSDelayChain              = false;

        /**
         * Polarity from G1POLx. When set, the pin's active level is LOW and its inactive level
         * HIGH wherever update or the CON0 observer drives it. Static levels and the explicit
         * shutdown levels 0 and 1 ignore it.
         */
        private boolean COGxAInverted               = false;
        private boolean COGxBInverted               = false;
        private boolean COGxCInverted               = false;
        private boolean COGxDInverted               = false;

        /**
         * True while the pin's G1STRx bit is 0. Every drive in update and the CON0 observer skips
         * a static pin, so it keeps the level the STR observer wrote. Because these start true, no
         * output follows events until STR is written with steering bits set.
         */
        private boolean COGxAStatic                 = true;
        private boolean COGxBStatic                 = true;
        private boolean COGxCStatic                 = true;
        private boolean COGxDStatic                 = true;

        /**
         * Static levels from G1SDATx, written to the pins only at the moment the STR observer
         * runs.
         */
        private boolean COGxAStaticHigh             = false;
        private boolean COGxBStaticHigh             = false;
        private boolean COGxCStaticHigh             = false;
        private boolean COGxDStaticHigh             = false;

        /**
         * Levels that update writes to all four pins on every call while COGActive is false. The
         * ASD0 observer works them out from G1ASDAC for A and C and from G1ASDBD for B and D.
         */
        private boolean SDCOGxAHigh                 = false;
        private boolean SDCOGxBHigh                 = false;
        private boolean SDCOGxCHigh                 = false;
        private boolean SDCOGxDHigh                 = false;

        /**
         * COGEnable mirrors G1EN and gates the direct register-to-buffer copies. COGActive picks
         * between event timing and shutdown levels in update, and COGShutDown stops the input
         * observers from setting COGActive again. risingEvent and fallingEvent are levels, not
         * pulses: each stays true until an input observer with that source enabled clears it, and
         * update advances the matching sequence on every call while it holds.
         */
        private boolean COGEnable                   = false;
        private boolean autoRestart                 = false;
        private boolean COGShutDown                 = false;
        private boolean COGActive                   = false;
        private boolean risingEvent                 = false;
        private boolean fallingEvent                = false;
        /**
         * Progress of the two sequences. The rising sequence sets fallingEventBlankingDone when
         * its blanking ends, and the falling sequence sets risingEventBlankingDone. DBRCountDone
         * and DBFCountDone start true, so the first dead band of either sequence carries no time
         * over from the other.
         */
        private boolean REphaseDelayDone            = false;
        private boolean FEphaseDelayDone            = false;
        private boolean fallingEventBlankingDone    = false;
        private boolean risingEventBlankingDone     = false;
        private boolean DBRCountDone                = true;
        private boolean DBFCountDone                = true;
        /**
         * True means level-sensitive and false means edge-sensitive detection for that input. The
         * RSIM and FSIM observers set the COGIN, C1 and C2 flags from bits 0 to 2, where a bit of
         * 0 selects level.
         */
        private boolean COGINFSIMLevel              = true;
        private boolean COGINRSIMLevel              = true;
        private boolean C1FSIMLevel                 = true;
        private boolean C1RSIMLevel                 = true;
        private boolean C2FSIMLevel                 = true;
        private boolean C2RSIMLevel                 = true;
        private boolean CCP1FSIMLevel               = true;
        private boolean CCP2FSIMLevel               = true;
        private boolean CCP1RSIMLevel               = true;
        private boolean CCP2RSIMLevel               = true;

        /**
         * Shutdown sources from G1AS0E, G1AS1E and G1AS2E. When one is set, a LOW COGIN pin or a
         * C1OUT or C2OUT of 0 shuts the outputs down.
         */
        private boolean ASDCOGIN                    = false;
        private boolean ASDC1OUT                    = false;
        private boolean ASDC2OUT                    = false;

        /**
         * Observer instances kept so deInit can detach them; each stays null when init found no
         * register or pin to attach it to.
         */
        private ObserverCOGxPHR observerCOGxPHR     = null;
        private ObserverCOGxPHF observerCOGxPHF     = null;
        private ObserverCOGxBLKR observerCOGxBLKR   = null;
        private ObserverCOGxBLKF observerCOGxBLKF   = null;
        private ObserverCOGxDBR observerCOGxDBR     = null;
        private ObserverCOGxDBF observerCOGxDBF     = null;
        private ObserverCOGxRIS observerCOGxRIS     = null;
        private ObserverCOGxRSIM observerCOGxRSIM   = null;
        private ObserverCOGxFIS observerCOGxFIS     = null;
        private ObserverCOGxFSIM observerCOGxFSIM   = null;

        private ObserverCOGxCON0 observerCOGxCON0   = null;
        private ObserverCOGxCON1 observerCOGxCON1   = null;
        private ObserverCOGxASD0 observerCOGxASD0   = null;
        private ObserverCOGxASD1 observerCOGxASD1   = null;
        private ObserverCOGxSTR observerCOGxSTR     = null;

        private ObserverCM1CON0 observerCM1CON0     = null;     // Instance for Comparator 1
        private ObserverCM2CON0 observerCM2CON0     = null;     // Instance for Comparator 2
        private ObserverCCP1Pin observerCCP1Pin     = null;     // Instance for CCP1 pin
        private ObserverCCP2Pin observerCCP2Pin     = null;     // Instance for CCP2 pin
        private ObserverCOGINPin observerCOGINPin   = null;     // Instance for COGIN pin

        /**
         * Processor-wide sets fetched once in init. periphSet is where the CON0 observer adds this
         * peripheral to, and removes it from, the active list.
         */
        private PeripheralSet periphSet             = null;
        private PinSet pinSet                       = null;

        private Pin pinCOGxA                        = null;
        private Pin pinCOGxB                        = null;
        private Pin pinCOGxC                        = null;
        private Pin pinCOGxD                        = null;
        private Pin pinCOGIN                        = null;

        /**
         * Looked up by fixed name in init and possibly null; only observed, never driven.
         */
        private Pin pinCCP1                         = null;
        private Pin pinCCP2                         = null;

        private SFRSet sfrSet                       = null;
        /**
         * The comparator registers are fetched by fixed name so their observers can watch C1OUT
         * and C2OUT. The rest are this instance's registers, found by key.
         */
        private SFR sfrCM1CON0                      = null;
        private SFR sfrCM2CON0                      = null;
        private SFR sfrCOGxPHR                      = null;
        private SFR sfrCOGxPHF                      = null;
        private SFR sfrCOGxBLKR                     = null;
        private SFR sfrCOGxBLKF                     = null;
        private SFR sfrCOGxDBR                      = null;
        private SFR sfrCOGxDBF                      = null;
        private SFR sfrCOGxRIS                      = null;
        private SFR sfrCOGxRSIM                     = null;
        private SFR sfrCOGxFIS                      = null;
        private SFR sfrCOGxFSIM                     = null;
        private SFR sfrCOGxCON0                     = null;
        private SFR sfrCOGxCON1                     = null;
        private SFR sfrCOGxASD0                     = null;
        private SFR sfrCOGxASD1                     = null;
        private SFR sfrCOGxSTR                      = null;

        private Processor processor                 = null;
        /**
         * The outer instance, stored so the inner observer classes can pass it to the active
         * peripheral list, since inside them this would name the observer.
         */
        private COG_B thisPeripheral                = null;

        /**
         * Elapsed nanoseconds for each stage. Each is raised by nanosPerInstructionCycle per
         * update call and compared with a register value times its unit. The Left values hold what
         * was still to run of a dead band after its last step, and the Total values are dead band
         * limits recomputed on every call.
         */
        private long REPDCount                      = 0L;
        private long FEPDCount                      = 0L;
        private long BLKFCount                      = 0L;
        private long BLKRCount                      = 0L;
        private long DBFCount                       = 0L;
        private long DBRCount                       = 0L;
        private long DBFCountLeft                   = 0L;
        private long DBRCountLeft                   = 0L;
        private long DBFTotal							= 0L;
        private long DBRTotal							= 0L;
        /**
         * COGMode is set only by the CON0 observer, to a value from 0 to 5. In mode 5,
         * PPModeOutputPin selects the A and C pair (0) or the B and D pair (1), and PPModeSetHigh
         * records whether that pair is currently driven active.
         */
        private int COGMode                         = 0;
        private int PPModeOutputPin                 = 0;
        private boolean PPModeSetHigh               = false;

        /**
         * Only stores the id through the superclass; registers, pins and observers are set up
         * later in init.
         */
        public COG_B(String peripheralId){
            super(peripheralId);
        }

        /**
         * Caches the processor, its sets and its clock periods, then looks up this instance's
         * registers and pins. It attaches one observer to each register or input pin that was
         * found. The outputs A to D are never observed, only driven.
         */
        @Override
        public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
            super.init(ds, pd);
            thisPeripheral = this;

            processor = dataStore.getProcessor();

            periphSet = processor.getPeripheralSet();

            pinSet    = processor.getPinSet();
            sfrSet    = processor.getSFRSet();

            nanosPerInstructionCycle = processor.getNanoSecondsPerInstruction();
            // Integer division: an instruction period of 250 ns gives 62 ns, and one of 125 ns
            // gives 31 ns.
            nanosPerSystemClock = nanosPerInstructionCycle/4;

            // Now extract the SFR objects from the SFR Tree.
            sfrCOGxPHR  = getSFR(KEY_COGxPHR);
            sfrCOGxPHF  = getSFR(KEY_COGxPHF);
            sfrCOGxBLKR = getSFR(KEY_COGxBLKR);
            sfrCOGxBLKF = getSFR(KEY_COGxBLKF);
            sfrCOGxDBR  = getSFR(KEY_COGxDBR);
            sfrCOGxDBF  = getSFR(KEY_COGxDBF);
            sfrCOGxRIS  = getSFR(KEY_COGxRIS);
            sfrCOGxRSIM = getSFR(KEY_COGxRSIM);
            sfrCOGxFIS  = getSFR(KEY_COGxFIS);
            sfrCOGxFSIM = getSFR(KEY_COGxFSIM);
            sfrCOGxCON0 = getSFR(KEY_COGxCON0);
            sfrCOGxCON1 = getSFR(KEY_COGxCON1);
            sfrCOGxASD0 = getSFR(KEY_COGxASD0);
            sfrCOGxASD1 = getSFR(KEY_COGxASD1);
            sfrCOGxSTR = getSFR(KEY_COGxSTR);

            // Now extract the Pin objects from the Pin Tree.
            pinCOGxA = getPin(KEY_COGxA);
            // The real name matters because the CON0 observer takes and releases pin ownership by
            // name.
            pinNameCOGxA = getRealPinNameFromKeyValue(KEY_COGxA);
            pinCOGxB = getPin(KEY_COGxB);
            pinNameCOGxB = getRealPinNameFromKeyValue(KEY_COGxB);
            pinCOGxC = getPin(KEY_COGxC);
            pinNameCOGxC = getRealPinNameFromKeyValue(KEY_COGxC);
            pinCOGxD = getPin(KEY_COGxD);
            pinNameCOGxD = getRealPinNameFromKeyValue(KEY_COGxD);
            pinCOGIN = getPin(KEY_COGIN);
            pinNameCOGIN = getRealPinNameFromKeyValue(KEY_COGIN);

            // Fetched by fixed name rather than by key; either may be null, which the registration
            // below checks.
            pinCCP1 = pinSet.getPin("CCP1");
            pinCCP2 = pinSet.getPin("CCP2");

            // Need the following to monitor the output of the comparators.
            sfrCM1CON0 = sfrSet.getSFR("CM1CON0");
            sfrCM2CON0 = sfrSet.getSFR("CM2CON0");

            // Register observers on the COG registers, comparators and input pins.
            if (sfrCOGxPHR  != null) { observerCOGxPHR  = new ObserverCOGxPHR();  sfrCOGxPHR.addObserver(observerCOGxPHR);  }
            if (sfrCOGxPHF  != null) { observerCOGxPHF  = new ObserverCOGxPHF();  sfrCOGxPHF.addObserver(observerCOGxPHF);  }
            if (sfrCOGxBLKR != null) { observerCOGxBLKR = new ObserverCOGxBLKR(); sfrCOGxBLKR.addObserver(observerCOGxBLKR); }
            if (sfrCOGxBLKF != null) { observerCOGxBLKF = new ObserverCOGxBLKF(); sfrCOGxBLKF.addObserver(observerCOGxBLKF); }
            if (sfrCOGxDBR  != null) { observerCOGxDBR  = new ObserverCOGxDBR();  sfrCOGxDBR.addObserver(observerCOGxDBR);  }
            if (sfrCOGxDBF  != null) { observerCOGxDBF  = new ObserverCOGxDBF();  sfrCOGxDBF.addObserver(observerCOGxDBF);  }
            if (sfrCOGxRIS  != null) { observerCOGxRIS  = new ObserverCOGxRIS();  sfrCOGxRIS.addObserver(observerCOGxRIS);  }
            if (sfrCOGxRSIM != null) { observerCOGxRSIM = new ObserverCOGxRSIM(); sfrCOGxRSIM.addObserver(observerCOGxRSIM); }
            if (sfrCOGxFIS  != null) { observerCOGxFIS  = new ObserverCOGxFIS();  sfrCOGxFIS.addObserver(observerCOGxFIS);  }
            if (sfrCOGxFSIM != null) { observerCOGxFSIM = new ObserverCOGxFSIM(); sfrCOGxFSIM.addObserver(observerCOGxFSIM); }
            if (sfrCOGxCON0 != null) { observerCOGxCON0 = new ObserverCOGxCON0(); sfrCOGxCON0.addObserver(observerCOGxCON0); }
            if (sfrCOGxCON1 != null) { observerCOGxCON1 = new ObserverCOGxCON1(); sfrCOGxCON1.addObserver(observerCOGxCON1); }
            if (sfrCOGxASD0 != null) { observerCOGxASD0 = new ObserverCOGxASD0(); sfrCOGxASD0.addObserver(observerCOGxASD0); }
            if (sfrCOGxASD1 != null) { observerCOGxASD1 = new ObserverCOGxASD1(); sfrCOGxASD1.addObserver(observerCOGxASD1); }
            if (sfrCOGxSTR != null) { observerCOGxSTR = new ObserverCOGxSTR(); sfrCOGxSTR.addObserver(observerCOGxSTR); }
            if (sfrCM1CON0 != null) { observerCM1CON0 = new ObserverCM1CON0(); sfrCM1CON0.addObserver(observerCM1CON0); }
            if (sfrCM2CON0 != null) { observerCM2CON0 = new ObserverCM2CON0(); sfrCM2CON0.addObserver(observerCM2CON0); }
            if (pinCCP1    != null) { observerCCP1Pin = new ObserverCCP1Pin(); pinCCP1.addObserver(observerCCP1Pin); }
            if (pinCCP2    != null) { observerCCP2Pin = new ObserverCCP2Pin(); pinCCP2.addObserver(observerCCP2Pin); }
            if (pinCOGIN   != null) { observerCOGINPin = new ObserverCOGINPin(); pinCOGIN.addObserver(observerCOGINPin); }
        }

        /**
         * Detaches the observers listed below from their registers and from the COGIN pin,
         * skipping any observer left null in init. Counters and flags keep their values.
         */
        @Override
        public void deInit() {
            // Clean up our listeners
            if (observerCOGxPHR  != null) { sfrCOGxPHR.removeObserver(observerCOGxPHR);  }
            if (observerCOGxPHF  != null) { sfrCOGxPHF.removeObserver(observerCOGxPHF);  }
            if (observerCOGxBLKR != null) { sfrCOGxBLKR.removeObserver(observerCOGxBLKR); }
            if (observerCOGxBLKF != null) { sfrCOGxBLKF.removeObserver(observerCOGxBLKF); }
            if (observerCOGxDBR  != null) { sfrCOGxDBR.removeObserver(observerCOGxDBR);  }
            if (observerCOGxDBF  != null) { sfrCOGxDBF.removeObserver(observerCOGxDBF);  }
            if (observerCOGxRIS  != null) { sfrCOGxRIS.removeObserver(observerCOGxRIS);  }
            if (observerCOGxCON0 != null) { sfrCOGxCON0.removeObserver(observerCOGxCON0); }
            if (observerCOGxCON1 != null) { sfrCOGxCON1.removeObserver(observerCOGxCON1); }
            if (observerCOGxASD0 != null) { sfrCOGxASD0.removeObserver(observerCOGxASD0); }
            if (observerCOGxASD1 != null) { sfrCOGxASD1.removeObserver(observerCOGxASD1);}
            if (observerCOGxSTR != null) { sfrCOGxSTR.removeObserver(observerCOGxSTR);}
            if (observerCM1CON0 != null) { sfrCM1CON0.removeObserver(observerCM1CON0); }
            if (observerCM2CON0 != null) { sfrCM2CON0.removeObserver(observerCM2CON0); }
            if (observerCOGINPin != null) { pinCOGIN.removeObserver(observerCOGINPin); }
        }

        /**
         * Advances the event sequences by one step. Each call moves every running counter forward
         * by nanosPerInstructionCycle, so a delay ends on the first call at which its counter has
         * reached the limit. The CON0 observer adds this peripheral to the active peripheral list
         * when G1EN is set and removes it when G1EN is cleared.
         */
        @Override
        public void update() {
        	// Rising work runs before falling work in one call. When both event flags are set,
        	// both sequences advance and the falling one writes the pins last.
        	if (COGActive) {
            if (risingEvent){
                // A pending load takes all six registers at once and clears G1LD, so later calls
                // of this branch or the falling branch use the same values until G1LD is set
                // again.
                if (LoadBuffers) {
                    phaseDelayREBuffer = sfrCOGxPHR.read();
                    phaseDelayFEBuffer = sfrCOGxPHF.read();
                    risingBlankingBuffer = sfrCOGxBLKF.read();
                    fallingBlankingBuffer = sfrCOGxBLKR.read();
                    risingDeadBandBuffer = sfrCOGxDBR.read();
                    fallingDeadBandBuffer = sfrCOGxDBF.read();
                    sfrCOGxCON0.setFieldValue(FIELD_GxLD, 0);
                }

                // Running the rising sequence zeroes the falling phase and blanking counters, so
                // the next falling event times from scratch; the falling branch does the same to
                // the rising counters. The dead band counters are not zeroed here, so an
                // unfinished falling dead band can be carried over below.
                FEPDCount = 0L;
                BLKRCount = 0L;
                risingEventBlankingDone = false;

                // Phase delay. For example, PHR 2 with a 62 ns COG clock gives a 124 ns limit.
                // With a 250 ns instruction period, the first call raises REPDCount from 0 to 250,
                // and the second finds 250 >= 124 and marks the delay done. REPDCount is not reset
                // once done, so the flag stays true while risingEvent holds.
                if (REPDCount < phaseDelayREBuffer*nanosPerCOGClock)
                {
                    REphaseDelayDone = false;
                    REPDCount += nanosPerInstructionCycle;
                } else
                {
                    REphaseDelayDone = true;
                    // In mode 4, the end of the rising phase delay immediately releases B and D to
                    // their inactive level, before blanking and dead band run for A and C.
                    if (COGMode == 4) {
                        if ((!COGxBStatic) && (!COGxBInverted))
                        	pinCOGxB.set(PinState.LOW);
                        else if (!COGxBStatic)
                        	pinCOGxB.set(PinState.HIGH);
                        if ((!COGxDStatic) && (!COGxDInverted))
                        	pinCOGxD.set(PinState.LOW);
                        else if (!COGxDStatic)
                        	pinCOGxD.set(PinState.HIGH);
                    }
                }

                // Blanking starts counting in the same call in which the phase delay ends. With
                // every delay at 0, the phase, blanking and dead band all finish in the first call
                // and the pins change at once.
                if (REphaseDelayDone) {
                    if (BLKFCount < risingBlankingBuffer*nanosPerCOGClock)
                        BLKFCount += nanosPerInstructionCycle;
                    else
                        fallingEventBlankingDone = true;
                }

                // Dead band limit: if the falling dead band was still running when this sequence
                // took over, its remaining nanoseconds are added. For example, DBR 4 with a 62 ns
                // clock and 300 ns left over gives 248 + 300 = 548 ns. With the delay chain
                // selected, it would be 4 * 5 + 300 = 320 ns.
                if (fallingEventBlankingDone) {
                    if (!DBFCountDone)
                    {
                        if (RDBSDelayChain)
                            DBRTotal = risingDeadBandBuffer*nanosPerDelayElement+DBFCountLeft;
                        else
                       		DBRTotal = risingDeadBandBuffer*nanosPerCOGClock+DBFCountLeft;
                    } else
                    {
                        if (RDBSDelayChain)
                    	    DBRTotal = risingDeadBandBuffer*nanosPerDelayElement;
                        else
                    	    DBRTotal = risingDeadBandBuffer*nanosPerCOGClock;
                    }

                    // Zeroing DBFCount means the next falling dead band counts from 0 rather than
                    // from where it stopped.
                    DBFCount = 0L;

                    // With the 548 ns limit and a 250 ns instruction period, DBRCount goes to 250,
                    // 500 and 750 over three calls, and the fourth call finds 750 >= 548 and
                    // drives the pins. DBRCountLeft records what remained after each step, for use
                    // by a falling sequence that interrupts.
                    if (DBRCount < DBRTotal)
                    {
                        DBRCount += nanosPerInstructionCycle;
                        DBRCountLeft = DBRTotal - DBRCount;
                        DBRCountDone = false;
                    }
                    else
                    {
                    	DBRCountDone = true;
                        // Modes 0 and 1 drive all four steered pins to their active level, HIGH
                        // unless inverted. This repeats on every call while risingEvent holds.
                        if (COGMode == 0 || COGMode == 1) {
                            if (! COGxAStatic) {
                                if (!COGxAInverted)
                                	pinCOGxA.set(PinState.HIGH);
                                else
                                	pinCOGxA.set(PinState.LOW);
                            }
                            if (! COGxBStatic) {
                                if (!COGxBInverted)
                                	pinCOGxB.set(PinState.HIGH);
                                else
                                	pinCOGxB.set(PinState.LOW);
                            }
                            if (! COGxCStatic) {
                                if (!COGxCInverted)
                                	pinCOGxC.set(PinState.HIGH);
                                else
                                	pinCOGxC.set(PinState.LOW);
                            }
                            if (! COGxDStatic) {
                                if (!COGxDInverted)
                                	pinCOGxD.set(PinState.HIGH);
                                else
                                	pinCOGxD.set(PinState.LOW);
                            }
                        } else if (COGMode == 2) {
                            // Mode 2 drives only D active here. A was set active when the CON0
                            // observer chose the mode, and the event sequences do not touch it.
                            if (! COGxDStatic) {
                                if (!COGxDInverted)
                                	pinCOGxD.set(PinState.HIGH);
                                else
                                	pinCOGxD.set(PinState.LOW);
                            }
                        } else if (COGMode == 3) {
                            // Mode 3 drives only B active here. The CON0 observer set C active and
                            // A and D inactive when the mode was chosen, and the sequences leave
                            // those three alone.
                            if (! COGxBStatic) {
                                if (!COGxBInverted)
                                	pinCOGxB.set(PinState.HIGH);
                                else
                                	pinCOGxB.set(PinState.LOW);
                            }
                        } else if (COGMode == 4) {
                            // Mode 4 drives A and C active after the dead band; B and D were
                            // already released when the rising phase delay ended.
                            if (! COGxAStatic) {
                                if (!COGxAInverted)
                                	pinCOGxA.set(PinState.HIGH);
                                else
                                	pinCOGxA.set(PinState.LOW);
                            }
                            if (! COGxCStatic) {
                                if (!COGxCInverted)
                                	pinCOGxC.set(PinState.HIGH);
                                else
                                	pinCOGxC.set(PinState.LOW);
                            }
                        } else {
                            // Push-pull: drive the currently selected output pair
                            if (!PPModeSetHigh) {
                                // PPModeSetHigh keeps the pair from being driven again on later
                                // calls while risingEvent holds. Starting from pin 0, the first
                                // rising sequence drives A and C and the next drives B and D.
                                if (PPModeOutputPin == 0) {
                                    if (! COGxAStatic) {
                                        if (!COGxAInverted)
                                        	pinCOGxA.set(PinState.HIGH);
                                        else
                                        	pinCOGxA.set(PinState.LOW);
                                    }
                                    if (! COGxCStatic) {
                                        if (!COGxCInverted)
                                        	pinCOGxC.set(PinState.HIGH);
                                        else
                                        	pinCOGxC.set(PinState.LOW);
                                    }
                                } else {
                                    if (! COGxBStatic) {
                                        if (!COGxBInverted)
                                        	pinCOGxB.set(PinState.HIGH);
                                        else
                                        	pinCOGxB.set(PinState.LOW);
                                    }
                                    if (! COGxDStatic) {
                                        if (!COGxDInverted)
                                        	pinCOGxD.set(PinState.HIGH);
                                        else
                                        	pinCOGxD.set(PinState.LOW);
                                    }
                                }
                                // Marks the pair as driven, which the falling branch requires
                                // before it releases the pair and switches.
                                PPModeSetHigh = true;
                        	}
                        }
                    }
                } // if (fallingEventBlankingDone)
            } // if (risingEvent) {

            // Falling sequence, the mirror of the rising one: a phase delay from PHF, blanking
            // from fallingBlankingBuffer, then a falling dead band that can absorb what remained
            // of an interrupted rising dead band.
            if (fallingEvent) {
                if (LoadBuffers) {
                    phaseDelayREBuffer = sfrCOGxPHR.read();
                    phaseDelayFEBuffer = sfrCOGxPHF.read();
                    risingBlankingBuffer = sfrCOGxBLKF.read();
                    fallingBlankingBuffer = sfrCOGxBLKR.read();
                    risingDeadBandBuffer = sfrCOGxDBR.read();
                    fallingDeadBandBuffer = sfrCOGxDBF.read();
                    sfrCOGxCON0.setFieldValue(FIELD_GxLD, 0);
                }

                REPDCount = 0L;
                BLKFCount = 0L;
                fallingEventBlankingDone = false;

                // Counts the same way as the rising phase delay: the delay is done on the first
                // call at which FEPDCount already reaches PHF times the COG clock period.
                if (FEPDCount < (phaseDelayFEBuffer*nanosPerCOGClock))
                {
                    FEphaseDelayDone = false;
                    FEPDCount += nanosPerInstructionCycle;
                }
                else
                {
                    FEphaseDelayDone = true;
                    // In mode 4, the end of the falling phase delay releases A and C at once,
                    // before the dead band that precedes driving B and D.
                    if (COGMode == 4) {
                        if (!COGxAStatic) {
                            if (!COGxAInverted)
                            	pinCOGxA.set(PinState.LOW);
                            else
                            	pinCOGxA.set(PinState.HIGH);
                        }
                        if (!COGxCStatic) {
                            if (!COGxCInverted)
                            	pinCOGxC.set(PinState.LOW);
                            else
                            	pinCOGxC.set(PinState.HIGH);
                        }
                    }
                }

                if (FEphaseDelayDone) {
                    if (BLKRCount < fallingBlankingBuffer*nanosPerCOGClock)
                        BLKRCount += nanosPerInstructionCycle;
                    else
                        risingEventBlankingDone = true;
                }

                // If the rising dead band had not finished, what remained of it (DBRCountLeft) is
                // added to the falling limit. For example, DBF 2 with a 62 ns clock and 48 ns left
                // gives 124 + 48 = 172 ns.
                if (risingEventBlankingDone) {
                    if (!DBRCountDone)
                    {
                        if (FDBSDelayChain)
                            DBFTotal = fallingDeadBandBuffer*nanosPerDelayElement+DBRCountLeft;
                        else
                        	DBFTotal = fallingDeadBandBuffer*nanosPerCOGClock+DBRCountLeft;
                    } else
                    {
                        if (FDBSDelayChain)
                        	DBFTotal = fallingDeadBandBuffer*nanosPerDelayElement;
                        else
                        	DBFTotal = fallingDeadBandBuffer*nanosPerCOGClock;
                    }

                    DBRCount = 0L;

                    // Each call adds one instruction period. With a 172 ns limit and 250 ns per
                    // call, the first call brings DBFCount to 250 and the second drives the pins.
                    if (DBFCount < DBFTotal)
                    {
                        DBFCount += nanosPerInstructionCycle;
                        DBFCountLeft = DBFTotal - DBFCount;
                        DBFCountDone = false;
                    }
                    else
                    {
                    	DBFCountDone = true;
                        // Modes 0 and 1 return all four steered pins to their inactive level, LOW
                        // unless inverted.
                        if (COGMode == 0 || COGMode == 1) {
                            if (!COGxAStatic) {
                                if (!COGxAInverted)
                                	pinCOGxA.set(PinState.LOW);
                                else
                                	pinCOGxA.set(PinState.HIGH);
                            }
                            if (!COGxBStatic) {
                                if (!COGxBInverted)
                                	pinCOGxB.set(PinState.LOW);
                                else
                                	pinCOGxB.set(PinState.HIGH);
                            }
                            if (!COGxCStatic)  {
                                if(!COGxCInverted)
                                	pinCOGxC.set(PinState.LOW);
                                else
                                	pinCOGxC.set(PinState.HIGH);
                            }
                            if (!COGxDStatic)  {
                                if (!COGxDInverted)
                                	pinCOGxD.set(PinState.LOW);
                                else
                                	pinCOGxD.set(PinState.HIGH);
                            }
                        } else if (COGMode == 2) {
                            // Modes 2 and 3 release only the pin that their rising sequence drove:
                            // D in mode 2 and B in mode 3.
                            if ((!COGxDStatic) && (!COGxDInverted))
                            	pinCOGxD.set(PinState.LOW);
                            else if (!COGxDStatic)
                            	pinCOGxD.set(PinState.HIGH);
                        } else if (COGMode == 3) {
                            if ((!COGxBStatic) && (!COGxBInverted))
                            	pinCOGxB.set(PinState.LOW);
                            else if (!COGxBStatic)
                            	pinCOGxB.set(PinState.HIGH);
                        } else if (COGMode == 4)  {
                            // Mode 4 drives B and D active, HIGH unless inverted, completing the
                            // swap that began when the falling phase delay released A and C.
                            if ((!COGxBStatic) && (!COGxBInverted))
                            	pinCOGxB.set(PinState.HIGH);
                            else if (!COGxBStatic)
                            	pinCOGxB.set(PinState.LOW);
                            if ((!COGxDStatic) && (!COGxDInverted))
                            	pinCOGxD.set(PinState.HIGH);
                            else if (!COGxDStatic)
                            	pinCOGxD.set(PinState.LOW);
                        } else {
                            // Push-pull: release the active pair and switch to the other one
                            if (PPModeSetHigh) {
                                // Releases only a pair that is marked as driven, then switches to
                                // the other pair, so rising events take turns between A and C and
                                // B and D.
                                if (PPModeOutputPin == 0) {
                                    if (! COGxAStatic) {
                                        if (! COGxAInverted)
                                        	pinCOGxA.set(PinState.LOW);
                                        else
                                        	pinCOGxA.set(PinState.HIGH);
                                    }
                                    if (! COGxCStatic) {
                                        if (! COGxCInverted)
                                        	pinCOGxC.set(PinState.LOW);
                                        else
                                        	pinCOGxC.set(PinState.HIGH);
                                    }
                                } else {
                                    if (! COGxBStatic) {
                                        if (!COGxBInverted)
                                        	pinCOGxB.set(PinState.LOW);
                                        else
                                        	pinCOGxB.set(PinState.HIGH);
                                    }
                                    if (! COGxDStatic) {
                                        if (!COGxDInverted)
                                        	pinCOGxD.set(PinState.LOW);
                                        else
                                        	pinCOGxD.set(PinState.HIGH);
                                    }
                                }
                                // (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0. Clearing PPModeSetHigh lets
                                // the next rising sequence drive the new pair.
                                PPModeOutputPin = (PPModeOutputPin+1)%2;
                                PPModeSetHigh = false;
                        	}
                        }
                    }
                } // if (risingEventBlankingDone)
            } // if (fallingEvent)
        	} // if (COGActive)
        	else {
                // While inactive, each call forces all four pins to the shutdown levels from the
                // ASD0 observer, including static pins, so shutdown levels replace the static
                // levels too.
                if (SDCOGxAHigh)
                	pinCOGxA.set(PinState.HIGH);
                else
                	pinCOGxA.set(PinState.LOW);

                if (SDCOGxBHigh)
                	pinCOGxB.set(PinState.HIGH);
                else
                	pinCOGxB.set(PinState.LOW);

                if (SDCOGxCHigh)
                	pinCOGxC.set(PinState.HIGH);
                else
                	pinCOGxC.set(PinState.LOW);

                if (SDCOGxDHigh)
                	pinCOGxD.set(PinState.HIGH);
                else
                	pinCOGxD.set(PinState.LOW);
        	}
        }

        /**
         * Applies G1EN, G1MD, G1CS and G1LD on every CON0 notification, whatever the event.
         * Enabling takes the four output pins and sets initial levels for the chosen mode;
         * disabling gives the pins back.
         */
        private class ObserverCOGxCON0 implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {

                long COGxMode = generator.getFieldValue(FIELD_GxMD);
                long COGxClockSource = generator.getFieldValue(FIELD_GxCS);
                long COGxLoadBuffers = generator.getFieldValue(FIELD_GxLD);
                long EnableCOG = generator.getFieldValue(FIELD_GxEN);

				// LoadBuffers follows G1LD on each notification. For G1CS, only 0, 1 and 2 change
				// the COG clock period; any other value keeps the previous one.
				if (COGxLoadBuffers == 1){
   					LoadBuffers = true;
				} else
					LoadBuffers = false;

                // Determine the Clock source
   				if (COGxClockSource == 0) nanosPerCOGClock = nanosPerSystemClock;
   				else if (COGxClockSource == 1) nanosPerCOGClock = nanosPerInstructionCycle;
   				else if (COGxClockSource == 2) nanosPerCOGClock = nanosPerHFINT;

   				// Because this runs on every CON0 notification, a write with G1EN still 1 repeats
   				// the list entry, the ownership calls and the initial levels below.
   				if (EnableCOG == 1) {

   					COGEnable = true;
   					// An active shutdown keeps the outputs inactive even after enabling. COGActive
   					// is then raised only by a later input event, once COGShutDown has been
   					// cleared.
   					if (!COGShutDown) COGActive = true;

                    periphSet.addToActivePeripheralList(thisPeripheral);
                    pinCOGxA.acquireOwnership(pinNameCOGxA);
                    pinCOGxB.acquireOwnership(pinNameCOGxB);
                    pinCOGxC.acquireOwnership(pinNameCOGxC);
                    pinCOGxD.acquireOwnership(pinNameCOGxD);

                    pinCOGxA.setIOState(IOState.OUTPUT);
                    pinCOGxB.setIOState(IOState.OUTPUT);
                    pinCOGxC.setIOState(IOState.OUTPUT);
                    pinCOGxD.setIOState(IOState.OUTPUT);

					// The initial levels for each mode use the current Inverted and Static flags,
					// so CON1 and STR must be written before G1EN for the levels to reflect them.
					// Mode 5 starts with A and B inactive and leaves PPModeOutputPin as it was.
					if(COGxMode == 5){
						COGMode = 5;
                    	if (!COGxAStatic)
                    	{
                        	if (COGxAInverted)
                        		pinCOGxA.set(PinState.HIGH);
                        	else
                        		pinCOGxA.set(PinState.LOW);
                    	}
                    	if (! COGxBStatic) {
                        	if (COGxBInverted)
                        		pinCOGxB.set(PinState.HIGH);
                        	else
                            	pinCOGxB.set(PinState.LOW);
                    	}
                	} else if (COGxMode == 4)  {
						// Mode 4 starts with B and D active, HIGH unless inverted, and leaves A
						// and C untouched.
						COGMode = 4;
                    	if (!COGxBStatic) {
                        	if (COGxBInverted)
                            	pinCOGxB.set(PinState.LOW);
                        	else
                            	pinCOGxB.set(PinState.HIGH);
                    	}
                    	if (!COGxDStatic) {
                        	if (COGxDInverted)
								pinCOGxD.set(PinState.LOW);
                        	else
								pinCOGxD.set(PinState.HIGH);
                    	}
                	} else if (COGxMode == 3) {
						// Mode 3 starts with C active and A, B and D inactive.
						COGMode = 3;
                    	if (!COGxBStatic) {
                        	if (COGxBInverted)
                        		pinCOGxB.set(PinState.HIGH);
                        	else
                            	pinCOGxB.set(PinState.LOW);
                    	}
                    	if (!COGxCStatic) {
                        	if (COGxCInverted)
                            	pinCOGxC.set(PinState.LOW);
                        	else
                            	pinCOGxC.set(PinState.HIGH);
                    	}
						if (!COGxAStatic) {
                            if (COGxAInverted)
                            	pinCOGxA.set(PinState.HIGH);
                            else
                            	pinCOGxA.set(PinState.LOW);
                        }
                        if (!COGxDStatic)  {
                            if (COGxDInverted)
                            	pinCOGxD.set(PinState.HIGH);
                            else
                            	pinCOGxD.set(PinState.LOW);
                        }
                	} else if (COGxMode == 2) {
						// Mode 2 starts with A active and B, C and D inactive.
						COGMode = 2;
                    	if (!COGxDStatic) {
                        	if (COGxDInverted)
                            	pinCOGxD.set(PinState.HIGH);
                        	else
                            	pinCOGxD.set(PinState.LOW);
                    	}
                    	if (! COGxAStatic) {
                        	if (COGxAInverted)
                        		pinCOGxA.set(PinState.LOW);
                        	else
                            	pinCOGxA.set(PinState.HIGH);
                    	}
                    	if (! COGxBStatic) {
                        	if (COGxBInverted)
                            	pinCOGxB.set(PinState.HIGH);
                        	else
                            	pinCOGxB.set(PinState.LOW);
                    	}
                    	if (! COGxCStatic) {
                        	if (COGxCInverted)
                            	pinCOGxC.set(PinState.HIGH);
                        	else
                            	pinCOGxC.set(PinState.LOW);
                    	}
                	} else if (COGxMode == 1) {
						// Modes 1 and 0 set no initial levels; any G1MD value other than 1 to 5 is
						// handled as mode 0.
						COGMode = 1;
                	} else {
						COGMode = 0;
                    }
				} else {
					// Disabling clears COGEnable, so the register observers again copy writes
					// straight into the buffers, and releases the pins. COGActive and the event
					// flags are left as they are.
					COGEnable = false;
                    periphSet.removeFromActivePeripheralList(thisPeripheral);
                    pinCOGxA.releaseOwnership(pinNameCOGxA);
                    pinCOGxB.releaseOwnership(pinNameCOGxB);
                    pinCOGxC.releaseOwnership(pinNameCOGxC);
                    pinCOGxD.releaseOwnership(pinNameCOGxD);
				}
            }
        }

		/**
		 * Copies the dead band unit selects and the four polarity bits into flags; only a field
		 * value of exactly 1 sets a flag. New polarities take effect at the next pin drive, and
		 * the shutdown levels that ASD0 derived from polarity are not recomputed here.
		 */
		private class ObserverCOGxCON1 implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {

                long COGxRDBS = generator.getFieldValue(FIELD_GxRDBS);
                long COGxFDBS = generator.getFieldValue(FIELD_GxFDBS);
                long COGxAPolarity = generator.getFieldValue(FIELD_GxPOLA);
                long COGxBPolarity = generator.getFieldValue(FIELD_GxPOLB);
                long COGxCPolarity = generator.getFieldValue(FIELD_GxPOLC);
                long COGxDPolarity = generator.getFieldValue(FIELD_GxPOLD);

				if (COGxRDBS == 1)
   					RDBSDelayChain = true;
				else
					RDBSDelayChain = false;

				if (COGxFDBS == 1)
   					FDBSDelayChain = true;
				else
					FDBSDelayChain = false;

				if (COGxAPolarity == 1)
   					COGxAInverted = true;
				else
					COGxAInverted = false;

				if (COGxBPolarity == 1)
   					COGxBInverted = true;
				else
					COGxBInverted = false;

				if (COGxCPolarity == 1)
   					COGxCInverted = true;
				else
					COGxCInverted = false;

				if (COGxDPolarity == 1)
   					COGxDInverted = true;
				else
					COGxDInverted = false;
            }
        }

		/**
		 * Turns the G1ASDAC and G1ASDBD selections into shutdown levels and applies G1ARSEN and
		 * G1ASE. Values 0 and 1 give LOW and HIGH, 2 gives each pin its inactive level from its
		 * current polarity, and any other value gives LOW. For example, with A non-inverted and C
		 * inverted, ASDAC 2 gives A LOW and C HIGH.
		 */
		private class ObserverCOGxASD0 implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {

                // Read ASDE Register
                long ASDE        = generator.getFieldValue(FIELD_GxASE);
                // Read ARSEN Register
                long ARSEN       = generator.getFieldValue(FIELD_GxARSEN);
				// Read ASDBD Register
                long ASDBD       = generator.getFieldValue(FIELD_GxASDBD);
				// Read ASDAC Register
                long ASDAC       = generator.getFieldValue(FIELD_GxASDAC);

				if (ASDAC == 0){
					SDCOGxAHigh = false;
					SDCOGxCHigh = false;
				}
				else if (ASDAC == 1){
					SDCOGxAHigh = true;
					SDCOGxCHigh = true;
				}
				else if (ASDAC == 2 ){
					if (COGxAInverted)
						SDCOGxAHigh = true;
					else
						SDCOGxAHigh = false;

					if (COGxCInverted)
						SDCOGxCHigh = true;
					else
						SDCOGxCHigh = false;
				}
				else {
					SDCOGxAHigh = false;
					SDCOGxCHigh = false;
				}

				if (ASDBD == 0){
					SDCOGxBHigh = false;
					SDCOGxDHigh = false;
				}
				else if (ASDBD == 1){
					SDCOGxBHigh = true;
					SDCOGxDHigh = true;
				}
				else if (ASDBD == 2 ){
					if (COGxBInverted)
						SDCOGxBHigh = true;
					else
						SDCOGxBHigh = false;

					if (COGxDInverted)
						SDCOGxDHigh = true;
					else
						SDCOGxDHigh = false;
				}
				else {
						SDCOGxBHigh = false;
						SDCOGxDHigh = false;
				}

                if (ARSEN == 0)
                	autoRestart = false;
                else
                	autoRestart = true;

                // Setting G1ASE shuts down at once. Clearing it only clears COGShutDown and leaves
                // COGActive false, so the outputs stay at shutdown levels until a rising event
                // from an input observer raises COGActive.
                if (ASDE == 0)
                	COGShutDown = false;
                else {
                	COGShutDown = true;
                	COGActive = false;
                }
            }
        }

        /**
         * Records which inputs can force a shutdown: G1AS0E for the COGIN pin, G1AS1E for C1OUT
         * and G1AS2E for C2OUT. Any nonzero field counts as set.
         */
        private class ObserverCOGxASD1 implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {

                long AS0E       = generator.getFieldValue(FIELD_GxAS0E);
				long AS1E       = generator.getFieldValue(FIELD_GxAS1E);
				long AS2E       = generator.getFieldValue(FIELD_GxAS2E);
				long AS3E       = generator.getFieldValue(FIELD_GxAS3E);

                if (AS0E == 0)
                	ASDCOGIN = false;
                else
                	ASDCOGIN = true;

				if (AS1E == 0)
                        ASDC1OUT = false;
                else
                        ASDC1OUT = true;

				if (AS2E == 0)
                        ASDC2OUT = false;
                else
                        ASDC2OUT = true;
            }
        }

		/**
		 * Applies the G1SDATx static levels and the G1STRx steering. A pin whose STR bit is 0
		 * becomes static and is driven to its SDAT level right away, without polarity. A pin whose
		 * STR bit is set only loses the static flag and gets its next level from update or the
		 * CON0 observer.
		 */
		private class ObserverCOGxSTR implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {

                long GxSDATD = generator.getFieldValue(FIELD_GxSDATD);
                long GxSDATC = generator.getFieldValue(FIELD_GxSDATC);
                long GxSDATB = generator.getFieldValue(FIELD_GxSDATB);
                long GxSDATA = generator.getFieldValue(FIELD_GxSDATA);
				long GxSTRD  = generator.getFieldValue(FIELD_GxSTRD);
				long GxSTRC  = generator.getFieldValue(FIELD_GxSTRC);
				long GxSTRB  = generator.getFieldValue(FIELD_GxSTRB);
				long GxSTRA  = generator.getFieldValue(FIELD_GxSTRA);

                // An SDAT bit of 1 gives a high static level and 0 gives low.
                if (GxSDATD != 0)
                	COGxDStaticHigh = true;
                else
                	COGxDStaticHigh = false;

				if (GxSDATC != 0)
					COGxCStaticHigh = true;
				else
					COGxCStaticHigh = false;

				if (GxSDATB != 0)
					COGxBStaticHigh = true;
				else
					COGxBStaticHigh = false;

				if (GxSDATA != 0)
					COGxAStaticHigh = true;
				else
					COGxAStaticHigh = false;


				if (GxSTRD == 0){
	                COGxDStatic = true;

					if (COGxDStaticHigh)
						pinCOGxD.set(PinState.HIGH);
					else
						pinCOGxD.set(PinState.LOW);

				} else
					COGxDStatic = false;

				if (GxSTRC == 0){
	                COGxCStatic = true;

					if (COGxCStaticHigh)
						pinCOGxC.set(PinState.HIGH);
					else
						pinCOGxC.set(PinState.LOW);

				} else
					COGxCStatic = false;

				if (GxSTRB == 0){
	                COGxBStatic = true;

					if (COGxBStaticHigh)
						pinCOGxB.set(PinState.HIGH);
					else
						pinCOGxB.set(PinState.LOW);

				} else
					COGxBStatic = false;

				if (GxSTRA == 0){
	                COGxAStatic = true;

					if (COGxAStaticHigh)
						pinCOGxA.set(PinState.HIGH);
					else
						pinCOGxA.set(PinState.LOW);

				} else
					COGxAStatic = false;
            }
        }

        /**
         * While the peripheral is disabled, a change to DBR goes straight into the dead band
         * buffer; while it is enabled, the change waits for a G1LD load in update. Only
         * SFR_CHANGED events are acted on. The other five buffer observers below follow the same
         * rule.
         */
        private class ObserverCOGxDBR implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                	if (!COGEnable) {
                        risingDeadBandBuffer = generator.read();
                   }
                }
            }
        }

        private class ObserverCOGxDBF implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                	if (!COGEnable) {
                        fallingDeadBandBuffer = generator.read();
                   }
                }
            }
        }

        /**
         * BLKR feeds fallingBlankingBuffer, which times the blanking of the falling sequence in
         * update.
         */
        private class ObserverCOGxBLKR implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                	if (!COGEnable) {
                        fallingBlankingBuffer = generator.read();
                   }
                }
            }
        }

        /**
         * BLKF feeds risingBlankingBuffer, which times the blanking of the rising sequence in
         * update.
         */
        private class ObserverCOGxBLKF implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                	if (!COGEnable) {
                        risingBlankingBuffer = (generator.read());
                   }
                }
            }
        }

        private class ObserverCOGxPHR implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                	if (!COGEnable){
                        phaseDelayREBuffer = generator.read();
                	}
                }
            }
        }

        private class ObserverCOGxPHF implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                	if (!COGEnable){
                    phaseDelayFEBuffer = (generator.read());
                 	}
                }
            }
        }

		/**
		 * Sets the rising source flags from bits 0, 1, 2, 4 and 5, for COGIN, C1, C2, CCP1 and
		 * CCP2. Each field is read only if the register has it, so a field the register lacks
		 * leaves that source off; any nonzero value turns it on.
		 */
		private class ObserverCOGxRIS implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                long GxRIS0 = 0;
				long GxRIS1 = 0;
				long GxRIS2 = 0;
				long GxRIS3 = 0;
				long GxRIS4 = 0;
				long GxRIS5 = 0;
				long GxRIS6 = 0;

				if (generator.hasField(FIELD_GxRIS0))
		            GxRIS0 = generator.getFieldValue(FIELD_GxRIS0);
		        if (generator.hasField(FIELD_GxRIS1))
		            GxRIS1 = generator.getFieldValue(FIELD_GxRIS1);
		        if (generator.hasField(FIELD_GxRIS2))
		            GxRIS2 = generator.getFieldValue(FIELD_GxRIS2);
		        if (generator.hasField(FIELD_GxRIS4))
		        	GxRIS4 = generator.getFieldValue(FIELD_GxRIS4);
		        if (generator.hasField(FIELD_GxRIS5))
					GxRIS5 = generator.getFieldValue(FIELD_GxRIS5);

				if (GxRIS0 == 0)
					COGINRisingSource = false;
				else
					COGINRisingSource = true;

				if (GxRIS1 == 0)
					C1RisingSource = false;
				else
					C1RisingSource = true;

				if (GxRIS2 == 0)
					C2RisingSource = false;
				else
					C2RisingSource = true;

				if (GxRIS4 == 0)
					CCP1RisingSource = false;
				else
					CCP1RisingSource = true;

				if (GxRIS5 == 0)
					CCP2RisingSource = false;
				else
					CCP2RisingSource = true;
            }
        }

		/**
		 * Sets edge or level detection for rising events on COGIN, C1 and C2 from bits 0 to 2. A
		 * bit of 0, or a field the register lacks, means level; a nonzero bit means edge.
		 */
		private class ObserverCOGxRSIM implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                long GxRSIM0 = 0;
				long GxRSIM1 = 0;
				long GxRSIM2 = 0;
				long GxRSIM3 = 0;
				long GxRSIM4 = 0;
				long GxRSIM5 = 0;
				long GxRSIM6 = 0;

				if (generator.hasField(FIELD_GxRSIM0))
		            GxRSIM0 = generator.getFieldValue(FIELD_GxRSIM0);
		        if (generator.hasField(FIELD_GxRSIM1))
		            GxRSIM1 = generator.getFieldValue(FIELD_GxRSIM1);
		        if (generator.hasField(FIELD_GxRSIM2))
		            GxRSIM2 = generator.getFieldValue(FIELD_GxRSIM2);

				if (GxRSIM0 == 0)
					COGINRSIMLevel = true;
				else
					COGINRSIMLevel = false;

				if (GxRSIM1 == 0)
					C1RSIMLevel = true;
				else
					C1RSIMLevel = false;

				if (GxRSIM2 == 0)
					C2RSIMLevel = true;
				else
					C2RSIMLevel = false;
            }
        }

		/**
		 * Mirrors the RIS observer for falling sources, with the same bit numbering and the same
		 * handling of fields the register lacks.
		 */
		private class ObserverCOGxFIS implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                long GxFIS0 = 0;
				long GxFIS1 = 0;
				long GxFIS2 = 0;
				long GxFIS3 = 0;
				long GxFIS4 = 0;
				long GxFIS5 = 0;
				long GxFIS6 = 0;

				if (generator.hasField(FIELD_GxFIS0))
		            GxFIS0 = generator.getFieldValue(FIELD_GxFIS0);
		        if (generator.hasField(FIELD_GxFIS1))
		            GxFIS1 = generator.getFieldValue(FIELD_GxFIS1);
		        if (generator.hasField(FIELD_GxFIS2))
		            GxFIS2 = generator.getFieldValue(FIELD_GxFIS2);
		        if (generator.hasField(FIELD_GxFIS4))
		        	GxFIS4 = generator.getFieldValue(FIELD_GxFIS4);
		        if (generator.hasField(FIELD_GxFIS5))
					GxFIS5 = generator.getFieldValue(FIELD_GxFIS5);

				if (GxFIS0 == 0)
					COGINFallingSource = false;
				else
					COGINFallingSource = true;

				if (GxFIS1 == 0)
					C1FallingSource = false;
				else
					C1FallingSource = true;

				if (GxFIS2 == 0)
					C2FallingSource = false;
				else
					C2FallingSource = true;

				if (GxFIS4 == 0)
					CCP1FallingSource = false;
				else
					CCP1FallingSource = true;

				if (GxFIS5 == 0)
					CCP2FallingSource = false;
				else
					CCP2FallingSource = true;
            }
        }

        /**
         * Mirrors the RSIM observer for falling events: a bit of 0, or a field the register lacks,
         * gives level detection, and a nonzero bit gives edge detection.
         */
        private class ObserverCOGxFSIM implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                long GxFSIM0 = 0;
				long GxFSIM1 = 0;
				long GxFSIM2 = 0;
				long GxFSIM3 = 0;
				long GxFSIM4 = 0;
				long GxFSIM5 = 0;
				long GxFSIM6 = 0;

				if (generator.hasField(FIELD_GxFSIM0))
		            GxFSIM0 = generator.getFieldValue(FIELD_GxFSIM0);
		        if (generator.hasField(FIELD_GxFSIM1))
		            GxFSIM1 = generator.getFieldValue(FIELD_GxFSIM1);
		        if (generator.hasField(FIELD_GxFSIM2))
		            GxFSIM2 = generator.getFieldValue(FIELD_GxFSIM2);

				if (GxFSIM0 == 0)
					COGINFSIMLevel = true;
				else
					COGINFSIMLevel = false;

				if (GxFSIM1 == 0)
					C1FSIMLevel = true;
				else
					C1FSIMLevel = false;

				if (GxFSIM2 == 0)
					C2FSIMLevel = true;
				else
					C2FSIMLevel = false;
            }
        }

		/**
		 * Runs on every CM1CON0 notification, not only SFR_CHANGED, and derives rising, falling
		 * and shutdown actions from C1OUT alone.
		 */
		private class ObserverCM1CON0 implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                long valC1OUT = generator.getFieldValue(FIELD_C1OUT);

                if (C1RisingSource) {
                    // In level mode, each notification with C1OUT at 1 sets risingEvent and each
                    // with C1OUT at 0 clears it. A rising event also raises COGActive unless a
                    // shutdown is active.
                    if (C1RSIMLevel) {
                        if (valC1OUT == 1) {
							risingEvent = true;

							if (!COGShutDown)
				            	COGActive = true;
                        } else
							risingEvent = false;
                    } else {
                        // In edge mode, only a change from 0 to 1 sets risingEvent. A later
                        // notification with C1OUT still at 1 clears it, since the stored previous
                        // value is then 1.
                        if ((valC1OUT == 1) && (preRisingInputVal == 0)) {
                            risingEvent = true;
						if (!COGShutDown)
				            COGActive = true;
                        } else
							risingEvent = false;
                    }
                    // Stored after the test so that the next notification compares with this
                    // value; the CM2CON0 observer writes the same field.
                    preRisingInputVal = valC1OUT;
                }

                // Falling events never raise COGActive; they only set fallingEvent, in level mode
                // while C1OUT is 0 and in edge mode on a change from 1 to 0.
                if (C1FallingSource) {
                    if (C1FSIMLevel) {
                        if (valC1OUT == 0)
							fallingEvent = true;
						else
							fallingEvent = false;
                    } else {
                        if ((valC1OUT == 0) && (preFallingInputVal == 1))
							fallingEvent = true;
						else
							fallingEvent = false;
                    }
                    preFallingInputVal = valC1OUT;
                }

                // With G1AS1E set, a C1OUT of 0 shuts down at once and sets G1ASE through a
                // privileged write. A C1OUT of 1 clears G1ASE only when auto-restart is on.
                if (ASDC1OUT){
                    if (valC1OUT == 0){
				        COGShutDown = true;
						COGActive = false;
				        if(sfrCOGxASD0.hasField(FIELD_GxASE)) {
				            sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASE, 1);
				        }
					} else if (autoRestart){
				        if(sfrCOGxASD0.hasField(FIELD_GxASE)) {
				            sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASE, 0);
				        }
					}
                }
            }
        }

		/**
		 * Same handling as the CM1CON0 observer, applied to C2OUT with the C2 source, detection
		 * and G1AS2E shutdown flags. It shares preRisingInputVal and preFallingInputVal with that
		 * observer.
		 */
		private class ObserverCM2CON0 implements SFR.SFRObserver {
            @Override
            public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
                long valC2OUT = generator.getFieldValue(FIELD_C2OUT);

                if (C2RisingSource) {
                    if (C2RSIMLevel) {
                        if (valC2OUT == 1) {
							risingEvent = true;
						if (!COGShutDown)
				            COGActive = true;
                        } else
							risingEvent = false;
                    } else {
                        if ((valC2OUT == 1) && (preRisingInputVal == 0)) {
                            risingEvent = true;
						if (!COGShutDown)
				            COGActive = true;
                        } else
							risingEvent = false;
                    }
                    preRisingInputVal = valC2OUT;
                }

                if (C2FallingSource) {
                    if (C2FSIMLevel) {
                        if (valC2OUT == 0)
							fallingEvent = true;
						else
							fallingEvent = false;
                    } else {
                        if ((valC2OUT == 0) && (preFallingInputVal == 1))
							fallingEvent = true;
						else
							fallingEvent = false;
                    }
                    preFallingInputVal = valC2OUT;
                }

				if (ASDC2OUT){
					if (valC2OUT == 0){
					    COGShutDown = true;
						COGActive = false;
					    if(sfrCOGxASD0.hasField(FIELD_GxASE)) {
					        sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASE, 1);
					    }
					} else if (autoRestart){
					    if(sfrCOGxASD0.hasField(FIELD_GxASE)) {
					        sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASE, 0);
					    }
					}
                }
            }
        }

		/**
		 * Only PIN_CHANGED events count. As a rising source, CCP1 sets risingEvent while HIGH in
		 * level mode, or on a LOW to HIGH change in edge mode, and raises COGActive unless shut
		 * down. As a falling source, it sets fallingEvent while LOW or on a HIGH to LOW change.
		 */
		private class ObserverCCP1Pin implements Pin.PinObserver {
			@Override
			public void update(Pin generator, PinObserver.PinEvent event) {
				if (event == PinObserver.PinEvent.PIN_CHANGED) {
					if (CCP1RisingSource) {
                        if (CCP1RSIMLevel) {
                            if (generator.get() == PinState.HIGH) {
                                risingEvent = true;

		                		if (!COGShutDown)
			                		COGActive = true;
                            }
                            else
                                risingEvent = false;
                        } else {
                            if ((generator.get() == PinState.HIGH) && (preRisingInputState == PinState.LOW)) {
                                risingEvent = true;

				                if (!COGShutDown)
					                COGActive = true;
                            } else
                                risingEvent = false;
                        }
                        // The previous state is shared with the CCP2 and COGIN observers, so the
                        // edge test compares against whichever of those three pins last updated
                        // it.
                        preRisingInputState = generator.get();
                    }
					if (CCP1FallingSource) {
                        if (CCP1FSIMLevel) {
                            if (generator.get() == PinState.LOW)
                                fallingEvent = true;
                            else
                                fallingEvent = false;
                        } else {
                            if ((generator.get() == PinState.LOW) && (preFallingInputState == PinState.HIGH))
                                fallingEvent = true;
                            else
                                fallingEvent = false;
                        }
                        preFallingInputState = generator.get();
                    }
                }
            }
        }

		/**
		 * Same detection as the CCP1 observer, using the CCP2 source and detection flags and the
		 * shared previous pin states.
		 */
		private class ObserverCCP2Pin implements Pin.PinObserver {
			@Override
			public void update(Pin generator, PinObserver.PinEvent event) {
				if (event == PinObserver.PinEvent.PIN_CHANGED) {
					if (CCP2RisingSource) {
                        if (CCP2RSIMLevel) {
                            if (generator.get() == PinState.HIGH) {
                                risingEvent = true;
				                if (!COGShutDown)
					                COGActive = true;
                            }
                            else
                                risingEvent = false;
                        } else {
                            if ((generator.get() == PinState.HIGH) && (preRisingInputState == PinState.LOW)) {
                                risingEvent = true;

				                if (!COGShutDown)
					                COGActive = true;
                            } else
                                risingEvent = false;
                        }
                        preRisingInputState = generator.get();
                    }
					if (CCP2FallingSource) {
                        if (CCP2FSIMLevel) {
                            if (generator.get() == PinState.LOW)
                                fallingEvent = true;
                            else
                                fallingEvent = false;
                        } else {
                            if ((generator.get() == PinState.LOW) && (preFallingInputState == PinState.HIGH))
                                fallingEvent = true;
                            else
                                fallingEvent = false;
                        }
                        preFallingInputState = generator.get();
                    }
                }
            }
        }

		/**
		 * Same detection as the CCP pin observers, using the COGIN flags, plus the COGIN shutdown
		 * source.
		 */
		private class ObserverCOGINPin implements Pin.PinObserver {
			@Override
			public void update(Pin generator, PinObserver.PinEvent event) {
				if (event == PinObserver.PinEvent.PIN_CHANGED) {
					if (COGINRisingSource) {
                        if (COGINRSIMLevel) {
                            if (generator.get() == PinState.HIGH) {
                                risingEvent = true;
								if (!COGShutDown)
									COGActive = true;
                            }
                            else
                                risingEvent = false;
                        } else {
                            if ((generator.get() == PinState.HIGH) && (preRisingInputState == PinState.LOW)) {
                                risingEvent = true;
								if (!COGShutDown)
									COGActive = true;
                            } else
                                risingEvent = false;
                        }
						preRisingInputState = generator.get();
                    }
					if (COGINFallingSource) {
						if (COGINFSIMLevel) {
							if (generator.get() == PinState.LOW)
								fallingEvent = true;
							else
								fallingEvent = false;
						} else {
							if ((generator.get() == PinState.LOW) && (preFallingInputState == PinState.HIGH))
								fallingEvent = true;
							else
								fallingEvent = false;
						}
						preFallingInputState = generator.get();
					}
                    // With G1AS0E set, a LOW COGIN shuts down at once and sets G1ASE through a
                    // privileged write. A HIGH COGIN clears G1ASE only when auto-restart is on.
                    if (ASDCOGIN) {
                        if (generator.get() == PinState.LOW) {
				            COGShutDown = true;
							COGActive = false;
				            if(sfrCOGxASD0.hasField(FIELD_GxASE)) {
					            sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASE, 1);
					        }
                    	} else if (autoRestart){
				            if(sfrCOGxASD0.hasField(FIELD_GxASE)) {
					            sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASE, 0);
					        }
				        }
                    }
                }
            }
        }
    }
