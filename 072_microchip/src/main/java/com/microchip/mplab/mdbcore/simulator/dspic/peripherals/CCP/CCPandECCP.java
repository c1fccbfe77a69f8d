/*
 * Simulates one capture/compare/PWM module, or its enhanced variant when the peripheral parameter
 * starts with "E", on top of the simulator's SFR and pin model. init resolves this module's
 * registers, timers, pins and interrupt flag name, checks that the required ones exist, and then
 * registers observers. The register observers decode written fields into plain fields of this
 * object (mode, output mode, polarity, steering, shutdown sources, dead-band delay, timebase). The
 * pin observers record capture edges and fault levels in those same fields. update() dispatches on
 * the decoded mode to a compare helper, a capture, or a PWM state machine that steps PWMState
 * through 0, 1, 2 and back once per timer period. deInit detaches the observers that init
 * registered.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

/**
 * Creates a Capture/Compare/PWM or Enhanced Capture/Compare/PWM peripheral.
 * <br />
 * A peripheral parameter starting with "E" selects the enhanced (ECCP)
 * variant; otherwise a plain CCP module is simulated.
 * <ul>
 * <li>SFRs:
 * <ul>
 * <li>{@code CCPxCON}</li>
 * <li>{@code CCPRxH}</li>
 * <li>{@code CCPRxL}</li>
 * <li>{@code ECCPxAS}</li>
 * <li>{@code ECCPxDEL}</li>
 * <li>{@code PSTRxCON}</li>
 * </ul>
 * </li>
 * <li>Observes Pins:
 * <ul>
 * <li>{@code CCPx}</li>
 * <li>{@code PxA}</li>
 * <li>{@code FLT0}</li>
 * </ul>
 * </li>
 * </ul>
 *
 */
public class CCPandECCP extends PeripheralDefault {

    /* CCPxCON SFR key. */
    private static final String KEY_CCPxCON = "CCPxCON";
    /* PxM field key. */
    private static final String FIELD_PxM = "PM";
    /* DCxB1:DCxB0 field key. */
    private static final String FIELD_DCxB = "DCB";
    /* CCPxM3:CCPxM0 field key. */
    private static final String FIELD_CCPxM = "CCPM";
    /* CCPRxH: the most significant byte of the 16-bit capture/compare/PWM
     * SFR. */
    private static final String KEY_CCPRxH = "CCPRxH";
    /* CCPRxL: the least significant byte of the 16-bit capture/compare/PWM
     * SFR. */
    private static final String KEY_CCPRxL = "CCPRxL";
    /* ECCPxAS SFR key. */
    private static final String KEY_ECCPxAS = "ECCPxAS";
    /* ECCPxASE field key. */
    private static final String FIELD_ECCPxASE = "ECCPASE";
    /* ECCPxAS2:ECCPxAS0 field key. */
    private static final String FIELD_ECCPxAS = "ECCPAS";
    /* PSSxAC field key. */
    private static final String FIELD_PSSxAC = "PSSAC";
    /* PSSxBD field key. */
    private static final String FIELD_PSSxBD = "PSSBD";
    /* ECCPxDEL SFR key. */
    private static final String KEY_ECCPxDEL = "ECCPxDEL";
    /* PxRSEN field key. */
    private static final String FIELD_PxRSEN = "PRSEN";
    /* PxDC field key. */
    private static final String FIELD_PxDC = "PDC";
    /* PSTRxCON SFR key. */
    private static final String KEY_PSTRxCON = "PSTRxCON";
    /* CPML1:CPML0 field key. (Not used by all devices.) */
    private static final String FIELD_CPML = "CPML";
    /* STRSYNC field key. */
    private static final String FIELD_STRSYNC = "STRSYNC";
    /* STRD field key. */
    private static final String FIELD_STRD = "STRD";
    /* STRC field key. */
    private static final String FIELD_STRC = "STRC";
    /* STRB field key. */
    private static final String FIELD_STRB = "STRB";
    /* STRA field key. */
    private static final String FIELD_STRA = "STRA";
    private Processor processor = null;
    private PeripheralSet periphSet = null;
    /**
     * Reference to this module, used by the inner observer classes when they add it to or remove
     * it from the peripheral set's active list.
     */
    private CCPandECCP thisPeripheral = null;
    private PinSet pinSet = null;
    private Pin pinCCPx = null;
    /**
     * Built in init from the module number, for example "CCP2" for owner "2"; it is also the tag
     * passed when acquiring or releasing ownership of the pin.
     */
    private String pinCCPxName = null;
    private Pin pinPxA = null;
    private String pinPxAName = null;
    private Pin pinPxB = null;
    private String pinPxBName = null;
    private Pin pinPxC = null;
    private String pinPxCName = null;
    private Pin pinPxD = null;
    private String pinPxDName = null;
    private Pin pinFLT0 = null;
    private SFRSet sfrSet = null;
    private SFR sfrCCPxCON = null;
    private String sfrCCPxCONName = null;
    private SFR sfrCCPRxH = null;
    private SFR sfrCCPRxL = null;
    private SFR sfrECCPxAS = null;
    private String sfrECCPxASName = null;
    private SFR sfrECCPxDEL = null;
    private String sfrECCPxDELName = null;
    private SFR sfrPSTRxCON = null;
    private String sfrPSTRxCONName = null;
    /**
     * Stays null on devices without a timer select register; PWMUsesTMR2 then keeps its initial
     * value true.
     */
    private SFR sfrCCPTMRS0 = null;
    private SFR sfrT2CON = null;
    private SFR sfrTMR2 = null;
    private SFR sfrPR2 = null;
    /**
     * Timebase for every compare and capture helper below; the 16-bit compare value is matched
     * against it and captures copy it.
     */
    private SFR sfrTMR3 = null;
    private SFR sfrT4CON = null;
    private SFR sfrTMR4 = null;
    private SFR sfrPR4 = null;
    private SFR sfrIFS0 = null;
    private SFR sfrIFS1 = null;
    private SFR sfrCMSTAT = null;
    private SFR.SFRObserver observerCCPxCON = null;
    private SFR.SFRObserver observerECCPxAS = null;
    private SFR.SFRObserver observerECCPxDEL = null;
    private SFR.SFRObserver observerPSTRxCON = null;
    private SFR.SFRObserver observerCCPTMRS0 = null;
    private SFR.SFRObserver observerCMSTAT = null;
    private Pin.PinObserver observerInputCapturePin = null;
    private Pin.PinObserver observerFLT0Pin = null;
    /**
     * Set in init when the parameter pattern begins with "E"; it selects the PxA to PxD pins and
     * the enhanced registers instead of the single CCPx pin.
     */
    private boolean ECCP = false;
    /**
     * Which enhanced outputs carry the PWM signal in single-output mode (PM 0); recomputed from
     * PSTRxCON on each write to it.
     */
    private boolean PxASteering = false;
    private boolean PxBSteering = false;
    private boolean PxCSteering = false;
    private boolean PxDSteering = false;
    /**
     * Output polarity for PxA; update() sets all four polarity flags on every call in modes 12 to
     * 15, before running the enhanced state machine.
     */
    private boolean PAActiveLow = false;
    private boolean PBActiveLow = false;
    private boolean PCActiveLow = false;
    private boolean PDActiveLow = false;
    /**
     * Edge flags set by InputCapturePinObserver and consumed, then cleared, by update() in the
     * capture modes.
     */
    private boolean fallingEdge = false;
    private boolean risingEdge = false;
    /**
     * Mirrors ECCPxASE as last seen by the ECCPxAS observer; while true, update() holds the
     * enhanced outputs at their shutdown levels.
     */
    private boolean PWMShutdown = false;
    private boolean enableAutoShutdown = false;
    private boolean enablePWMRestart = false;
    private boolean steeringSync = false;
    /**
     * True once steering() has applied the current steering selection; a PSTRxCON write with
     * STRSYNC set clears it so enhancedPWMMode applies steering at the next period match.
     */
    private boolean isSteering = false;
    /**
     * Shutdown sources selected by the ECCPAS field: comparator 1 output, comparator 2 output, and
     * the FLT0 pin.
     */
    private boolean ASSC1OUT = false;
    private boolean ASSC2OUT = false;
    private boolean ASSFLT0 = false;
    /**
     * Which selected sources are asserting shutdown right now; PWM restart clears ECCPxASE only
     * when all three are false.
     */
    private boolean C1OUTSD = false;
    private boolean C2OUTSD = false;
    private boolean FLT0SD = false;
    /**
     * True uses TMR2, PR2 and T2CON as the PWM timebase; false uses TMR4, PR4 and T4CON.
     */
    private boolean PWMUsesTMR2 = true;
    /**
     * Set when PM switches between 1 and 3; the full-bridge state machines clear it at the next
     * period match, and until then they leave the modulated output alone.
     */
    private boolean directionChange = false;
    /**
     * Result of the previous compare check, so toggleOutputOnMatch reacts only to the first
     * update() of a match.
     */
    private boolean compareMatched = false;
    /**
     * Rising edges on the capture pin since the last CCPxCON write; the prescaled capture modes
     * test it against multiples of 4 or 16.
     */
    private int risingEdgeCount = 0;
    private int CCPMode = 0;
    /**
     * PWM phase: 0 waits for the period match, 1 starts a new period for a single update() call, 2
     * keeps the duty cycle active until the duty match.
     */
    private int PWMState = 0;
    private int PM = 0;
    /**
     * PM as decoded at the previous CCPxCON write, compared with the new PM to detect a
     * full-bridge direction change.
     */
    private int previousPM = 0;
    /**
     * Value of the CPML field; 0 steers PxA to PxD independently from the STRx bits, while 1, 2 or
     * 3 pair PxA with PxB, PxC or PxD as a complementary output.
     */
    private int CMPL = 0;
    /**
     * Shutdown levels: a value of 1 drives the pin pair high during shutdown, and any other value
     * drives it low.
     */
    private long PSSAC = 0;
    private long PSSBD = 0;
    /**
     * Dead-band delay from the PxDC field, counted in update() calls by the half-bridge delay
     * helpers.
     */
    private long PWMDelayCount = 0;
    private long periphOwnerNum = 0;
    /**
     * The two low duty-cycle bits latched at the start of each period, and a fractional counter
     * that stretches the duty match by latch/4 of a timer tick.
     */
    private double twoBitInternalLatch = 0.0;
    private double twoBitInternalClock = 0.0;
    /**
     * Update() calls counted since the half-bridge active edge or inactive edge began; each helper
     * drives its pin when its counter equals PWMDelayCount.
     */
    private long DutyCycleStartDelay = 0;
    private long DutyCycleEndDelay = 0;
    private String periphOwner = null;
    /**
     * Interrupt flag field name such as "CCP1IF", looked up in IFS0 and then IFS1 by setFlag.
     */
    private String CCPFlagField = null;

    /**
     * The name goes to the base peripheral; all device-specific setup happens in init.
     */
    public CCPandECCP(String name) {
        super(name);
    }

    /**
     * Order matters here: the owner is parsed first because the pin names and flag name are built
     * from it, and sanityCheck runs before any observer is attached.
     */
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        thisPeripheral = this;
        // For example a pattern "E1" gives ECCP true and owner "1", and a pattern "2" gives a
        // plain module with owner "2".
        periphOwner = pd.getParam(0).getPattern();
        if (periphOwner.startsWith("E")) {
            ECCP = true;
            periphOwner = periphOwner.substring(1);
        }
        // Long.parseLong throws NumberFormatException if the text left after removing "E" is not a
        // decimal number.
        periphOwnerNum = Long.parseLong(periphOwner);
        /* Get peripheral set, SFR set and SFRs */
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        sfrCCPxCON = getSFR(KEY_CCPxCON);
        sfrCCPxCONName = sfrCCPxCON.getName();
        sfrCCPRxH = getSFR(KEY_CCPRxH);
        sfrCCPRxL = getSFR(KEY_CCPRxL);
        // These shared registers are fetched by fixed names and any of them can come back null on
        // a given device; the PWM and flag helpers test several of them for null before use.
        sfrT2CON = sfrSet.getSFR("T2CON");
        sfrTMR2 = sfrSet.getSFR("TMR2");
        sfrPR2 = sfrSet.getSFR("PR2");
        sfrTMR3 = sfrSet.getSFR("TMR3");
        sfrT4CON = sfrSet.getSFR("T4CON");
        sfrTMR4 = sfrSet.getSFR("TMR4");
        sfrPR4 = sfrSet.getSFR("PR4");
        sfrIFS0 = sfrSet.getSFR("IFS0");
        sfrIFS1 = sfrSet.getSFR("IFS1");
        sfrCMSTAT = sfrSet.getSFR("CMSTAT");
        // The enhanced registers are fetched only for the enhanced variant; for a plain module
        // they stay null, so their observers are never created below.
        if (ECCP) {
            sfrECCPxAS = getSFR(KEY_ECCPxAS);
            sfrECCPxASName = sfrECCPxAS.getName();
            sfrECCPxDEL = getSFR(KEY_ECCPxDEL);
            sfrECCPxDELName = sfrECCPxDEL.getName();
            sfrPSTRxCON = getSFR(KEY_PSTRxCON);
            sfrPSTRxCONName = sfrPSTRxCON.getName();
        }
        /* Some CCP enabled devices do not implement the Timer Select register. */
        sfrCCPTMRS0 = sfrSet.getSFR("CCPTMRS0");
        /* Get pins for CCP and ECCP peripherals. */
        if (!ECCP) {
            // The plain module has a single pin named after its number, for example "CCP3".
            pinCCPxName = "CCP" + periphOwner;
            pinCCPx = pinSet.getPin(pinCCPxName);
        } else {
            // The enhanced outputs follow the pattern P<n>A to P<n>D, for example "P1A".
            pinPxAName = "P" + periphOwner + "A";
            pinPxA = pinSet.getPin(pinPxAName);
            pinPxBName = "P" + periphOwner + "B";
            pinPxB = pinSet.getPin(pinPxBName);
            pinPxCName = "P" + periphOwner + "C";
            pinPxC = pinSet.getPin(pinPxCName);
            pinPxDName = "P" + periphOwner + "D";
            pinPxD = pinSet.getPin(pinPxDName);
            // The fault input has one fixed name and is not numbered per module.
            pinFLT0 = pinSet.getPin("FLT0");
        }

        // Built once here so that setFlag can set the flag without rebuilding the name on each
        // event.
        CCPFlagField = "CCP" + periphOwner + "IF";

        // A missing control register or required pin throws SimulatorException here, before any
        // observer is attached.
        sanityCheck();

        /* SFR Observers */
        /* Observe CCPxCON SFR */
        if (sfrCCPxCON != null) {
            observerCCPxCON = new ObserverCCPxCON();
            sfrCCPxCON.addObserver(observerCCPxCON);
        }
        /* Observe ECCPxAS SFR */
        if (sfrECCPxAS != null) {
            observerECCPxAS = new ObserverECCPxAS();
            sfrECCPxAS.addObserver(observerECCPxAS);
        }
        /* Observe ECCPxDEL SFR */
        if (sfrECCPxDEL != null) {
            observerECCPxDEL = new ObserverECCPxDEL();
            sfrECCPxDEL.addObserver(observerECCPxDEL);
        }
        /* Observe PSTRxCON SFR */
        if (sfrPSTRxCON != null) {
            observerPSTRxCON = new ObserverPSTRxCON();
            sfrPSTRxCON.addObserver(observerPSTRxCON);
        }
        /* Observe CCPTMRS0 */
        if (sfrCCPTMRS0 != null) {
            observerCCPTMRS0 = new ObserverCCPTMRS0();
            sfrCCPTMRS0.addObserver(observerCCPTMRS0);
        }
        // CMSTAT is observed whenever it exists, but its handler does nothing until the ECCPxAS
        // observer has set enableAutoShutdown.
        if (sfrCMSTAT != null) {
            observerCMSTAT = new ObserverCMSTAT();
            sfrCMSTAT.addObserver(observerCMSTAT);
        }

        /* Pin Observers */
        /* Observe CCP pin. */
        if (!ECCP && pinCCPx != null) {
            observerInputCapturePin = new InputCapturePinObserver();
            pinCCPx.addObserver(observerInputCapturePin);
        } /* Observe PxA in input capture modes. */ else if (ECCP && pinPxA != null) {
            observerInputCapturePin = new InputCapturePinObserver();
            pinPxA.addObserver(observerInputCapturePin);
        }
        /* Observe FLT0 pin. (ECCP only.) */
        if (ECCP && pinFLT0 != null) {
            observerFLT0Pin = new FLT0PinObserver();
            pinFLT0.addObserver(observerFLT0Pin);
        }
    }

    /**
     * Removes each observer that init registered; the null checks let this run even when init
     * created only some of them.
     */
    @Override
    public void deInit() {
        if (sfrCCPxCON != null && observerCCPxCON != null) {
            sfrCCPxCON.removeObserver(observerCCPxCON);
        }
        if (sfrECCPxAS != null && observerECCPxAS != null) {
            sfrECCPxAS.removeObserver(observerECCPxAS);
        }
        if (sfrECCPxDEL != null && observerECCPxDEL != null) {
            sfrECCPxDEL.removeObserver(observerECCPxDEL);
        }
        if (sfrPSTRxCON != null && observerPSTRxCON != null) {
            sfrPSTRxCON.removeObserver(observerPSTRxCON);
        }
        if (sfrCCPTMRS0 != null && observerCCPTMRS0 != null) {
            sfrCCPTMRS0.removeObserver(observerCCPTMRS0);
        }
        if (sfrCMSTAT != null && observerCMSTAT != null) {
            sfrCMSTAT.removeObserver(observerCMSTAT);
        }
        if (!ECCP && pinCCPx != null && observerInputCapturePin != null) {
            pinCCPx.removeObserver(observerInputCapturePin);
        } else if (ECCP && pinPxA != null && observerInputCapturePin != null) {
            pinPxA.removeObserver(observerInputCapturePin);
        }
        if (ECCP && pinFLT0 != null && observerFLT0Pin != null) {
            pinFLT0.removeObserver(observerFLT0Pin);
        }
    }

    /**
     * Only the control register is required for both variants; the enhanced variant also needs its
     * three extra registers and the PxA, PxC, PxD and FLT0 pins. PxB is not required, and the uses
     * of pinPxB elsewhere are null-guarded.
     */
    protected void sanityCheck() {
        if (sfrCCPxCON == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
                    "missing control register");
        }

        if (ECCP) {
            if (sfrECCPxAS == null) {
                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
                        "missing auto-shutdown control register");
            }
            if (sfrECCPxDEL == null) {
                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
                        "missing enhanced PWM control register");
            }
            if (sfrPSTRxCON == null) {
                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
                        "missing pulse steering control register");
            }
            if (pinPxA == null || pinPxC == null || pinPxD == null || pinFLT0 == null) {
                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
                        "missing pin");
            }
        } else {
            if (pinCCPx == null) {
                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin");
            }
        }
    }

    /**
     * Runs the behaviour of the mode last decoded from CCPxCON; modes 0, 1 and 3 and any other
     * value do nothing here.
     */
    @Override
    public void update() {
        switch (CCPMode) {
            /* Compare; toggle output on match. */
            case 2:
                // Fires once at the start of each match and not on later calls while TMR3 stays
                // equal.
                toggleOutputOnMatch();
                break;
            /* Capture every falling edge. */
            case 4:
                // fallingEdge and risingEdge are cleared once used, so in these modes capture()
                // runs once per edge.
                if (fallingEdge) {
                    capture();
                    fallingEdge = false;
                }
                break;
            /* Capture every rising edge. */
            case 5:
                if (risingEdge) {
                    capture();
                    risingEdge = false;
                }
                break;
            /* Capture every 4th rising edge. */
            case 6:
                if (risingEdge) {
                    // risingEdgeCount is not reset after a capture, so with a nonzero count this
                    // fires on edges 4, 8, 12 and so on. The count is cleared only when CCPxCON is
                    // written. The risingEdge flag is cleared after use, so each edge is checked
                    // only once.
                    if (risingEdgeCount != 0 && risingEdgeCount % 4 == 0) {
                        capture();
                    }
                    risingEdge = false;
                }
                break;
            /* Capture every 16th rising edge. */
            case 7:
                if (risingEdge) {
                    // Same as mode 6 with a period of 16: captures happen on edges 16, 32, 48 and
                    // so on since the last CCPxCON write.
                    if (risingEdgeCount != 0 && risingEdgeCount % 16 == 0) {
                        capture();
                    }
                    risingEdge = false;
                }
                break;
            /* Compare; make pin a high output. */
            case 8:
                setCCPxHighOnCompareMatch();
                break;
            /* Compare; make pin a low output. */
            case 9:
                setCCPxLowOnCompareMatch();
                break;
            /* Compare; flag events, no pin output. */
            case 10:
                setFlagOnCompareMatch();
                break;
            /* Compare; reset timer, flag events, no pin output. */
            case 11:
                resetTimerOnCCPxMatch();
                break;
            /* PWM mode; enhanced PWM with all outputs active high. */
            case 12:
                // A plain module in mode 12 runs the single-pin PWMMode, where the polarity flags
                // are not used; the enhanced variant runs with all four outputs active high.
                if (ECCP) {
                    if (!PWMShutdown) {
                        PAActiveLow = false;
                        PBActiveLow = false;
                        PCActiveLow = false;
                        PDActiveLow = false;
                        enhancedPWMMode();
                    } else {
                        // Shutdown holds the outputs at their PSSAC and PSSBD levels; resetting
                        // PWMState makes PWM resume at a period boundary once ECCPxASE clears.
                        setPinsShutdownState();
                        PWMState = 0;
                    }
                } else {
                    PWMMode();
                }
                break;
            /* Enhanced PWM mode, PxA/PxC active high, PxB/PxD active low. */
            case 13:
                // Same pattern as mode 12 with a different polarity set for the enhanced outputs.
                if (!PWMShutdown) {
                    PAActiveLow = false;
                    PBActiveLow = true;
                    PCActiveLow = false;
                    PDActiveLow = true;
                    enhancedPWMMode();
                } else {
                    setPinsShutdownState();
                    PWMState = 0;
                }
                break;
            /* Enhanced PWM mode, PxA/PxC active low, PxB/PxD active high. */
            case 14:
                if (!PWMShutdown) {
                    PAActiveLow = true;
                    PBActiveLow = false;
                    PCActiveLow = true;
                    PDActiveLow = false;
                    enhancedPWMMode();
                } else {
                    setPinsShutdownState();
                    PWMState = 0;
                }
                break;
            /* Enhanced PWM mode, all outputs active low. */
            case 15:
                if (!PWMShutdown) {
                    PAActiveLow = true;
                    PBActiveLow = true;
                    PCActiveLow = true;
                    PDActiveLow = true;
                    enhancedPWMMode();
                } else {
                    setPinsShutdownState();
                    PWMState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * On each CCPxCON write this releases the module's pins, decodes CCPM and PM, then acquires
     * and presets only the pins the new mode drives and adds the module to the active list or
     * removes it.
     */
    private class ObserverCCPxCON implements SFR.SFRObserver {
        /* Set CCP and ECCP pins as output. */

        @Override
        public void update(SFR generator, SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // Reacts only to this module's own control register.
            if (generator.getName().equals(sfrCCPxCONName)) {
                /* Release pin ownership. */
                if (pinCCPx != null) {
                    pinCCPx.releaseOwnership(pinCCPxName);
                }
                if (pinPxA != null) {
                    pinPxA.releaseOwnership(pinPxAName);
                }
                if (pinPxB != null) {
                    pinPxB.releaseOwnership(pinPxBName);
                }
                if (pinPxC != null) {
                    pinPxC.releaseOwnership(pinPxCName);
                }
                if (pinPxD != null) {
                    pinPxD.releaseOwnership(pinPxDName);
                }
                // Any CCPxCON write restarts the prescaled capture count, even one that keeps the
                // same mode.
                risingEdgeCount = 0;
                // If a field is absent the previous value is kept, so CCPMode and PM change only
                // when the register provides them.
                if (generator.hasField(FIELD_CCPxM)) {
                    CCPMode = (int) generator.getFieldValue(FIELD_CCPxM);
                }
                if (generator.hasField(FIELD_PxM)) {
                    PM = (int) generator.getFieldValue(FIELD_PxM);
                }

                /* Save the previous value of PM for direction change. */
                if ((previousPM == 1 && PM == 3) || (previousPM == 3 && PM == 1)) {
                    directionChange = true;
                }
                previousPM = PM;

                switch (CCPMode) {
                    /* Turn off CCP. */
                    case 0:
                        // Off mode leaves the active list, so update() stops being called.
                        periphSet.removeFromActivePeripheralList(thisPeripheral);
                        break;
                    /* Compare; toggle output on match. */
                    case 2:
                    /* Capture every falling edge. */
                    case 4:
                    /* Capture every rising edge. */
                    case 5:
                    /* Capture every 4th rising edge. */
                    case 6:
                    /* Capture every 16th rising edge. */
                    case 7:
                    /* Compare; make pin a high output. */
                    case 8:
                    /* Compare; make pin a low output. */
                    case 9:
                        // Compare and capture modes take the output pin; modes 8 and 9 preset it
                        // to the level opposite to the one a match drives, for example mode 8
                        // starts LOW and a match drives it HIGH.
                        if (ECCP) {
                            pinPxA.acquireOwnership(pinPxAName);
                            if (CCPMode == 8) {
                                pinPxA.set(Pin.PinState.LOW);
                            }
                            if (CCPMode == 9) {
                                pinPxA.set(Pin.PinState.HIGH);
                            }
                        } else {
                            pinCCPx.acquireOwnership(pinCCPxName);
                            if (CCPMode == 8) {
                                pinCCPx.set(Pin.PinState.LOW);
                            }
                            if (CCPMode == 9) {
                                pinCCPx.set(Pin.PinState.HIGH);
                            }
                        }
                    /* Compare; flag events, no pin output. */
                    case 10:
                    /* Compare; reset timer, flag events, no pin output. */
                    case 11:
                        periphSet.addToActivePeripheralList(thisPeripheral);
                        break;
                    /* PWM mode; enhanced PWM with all outputs active high. */
                    case 12:
                        // Restarting at state 0 makes the first period begin at the next
                        // timer-to-period match.
                        PWMState = 0;
                        if (!ECCP) {
                            pinCCPx.acquireOwnership(pinCCPxName);
                            pinCCPx.set(Pin.PinState.LOW);
                            periphSet.addToActivePeripheralList(thisPeripheral);
                        } else {
                            initEnhancedPWMOutputPins();
                            periphSet.addToActivePeripheralList(thisPeripheral);
                        }
                        break;
                    /* Enhanced PWM mode, PxA/PxC active high, PxB/PxD active low. */
                    case 13:
                    /* Enhanced PWM mode, PxA/PxC active low, PxB/PxD active high. */
                    case 14:
                    /* Enhanced PWM mode, all outputs active low. */
                    case 15:
                        // Modes 13 to 15 preset the enhanced pins to their idle levels and
                        // activate the module; PWMState is not reset here.
                        initEnhancedPWMOutputPins();
                        periphSet.addToActivePeripheralList(thisPeripheral);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * On each ECCPxAS write this decodes ECCPxASE, the source select and the shutdown levels, then
     * checks whether a selected source is already asserted.
     */
    private class ObserverECCPxAS implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (generator.getName().equals(sfrECCPxASName)) {
                // With no ECCPAS field the selection stays 0, which disables auto-shutdown.
                int ECCPAS = 0;
                if (generator.hasField(FIELD_ECCPxASE)) {
                    PWMShutdown = (generator.getFieldValue(FIELD_ECCPxASE) == 1);
                }
                if (generator.hasField(FIELD_ECCPxAS)) {
                    ECCPAS = (int) generator.getFieldValue(FIELD_ECCPxAS);
                }
                // All source flags are cleared first so that only the sources chosen by this write
                // remain selected.
                ASSC1OUT = false;
                ASSC2OUT = false;
                ASSFLT0 = false;
                // Assumed enabled and switched off only for selection 0; a value outside 0 to 7
                // leaves it enabled with no source selected.
                enableAutoShutdown = true;
                switch (ECCPAS) {
                    /* Auto-shutdown is disabled */
                    case 0:
                        enableAutoShutdown = false;
                        break;
                    /* C1OUT */
                    case 1:
                        ASSC1OUT = true;
                        break;
                    /* C2OUT */
                    case 2:
                        ASSC2OUT = true;
                        break;
                    /* C1OUT or C2OUT */
                    case 3:
                        ASSC1OUT = true;
                        ASSC2OUT = true;
                        break;
                    /* FLT0 */
                    case 4:
                        ASSFLT0 = true;
                        break;
                    /* FLT0 or C1OUT */
                    case 5:
                        ASSFLT0 = true;
                        ASSC1OUT = true;
                        break;
                    /* FLT0 or C2OUT */
                    case 6:
                        ASSFLT0 = true;
                        ASSC2OUT = true;
                        break;
                    /* FLT0, C1OUT or C2OUT */
                    case 7:
                        ASSFLT0 = true;
                        ASSC1OUT = true;
                        ASSC2OUT = true;
                        break;
                    default:
                        break;
                }
                if (generator.hasField(FIELD_PSSxAC)) {
                    PSSAC = generator.getFieldValue(FIELD_PSSxAC);
                }
                if (generator.hasField(FIELD_PSSxBD)) {
                    PSSBD = generator.getFieldValue(FIELD_PSSxBD);
                }
                // Skipped while already shut down. Otherwise each selected source is sampled now,
                // so a comparator output or FLT0 level that was already active when the register
                // was written triggers shutdown at once.
                if (!PWMShutdown && enableAutoShutdown) {
                    /* Check if C1OUT generates auto-shutdown event. */
                    if (sfrCMSTAT != null && sfrCMSTAT.hasField("C1OUT") && sfrCMSTAT.getFieldValue("C1OUT") == 1 && ASSC1OUT) {
                        C1OUTSD = true;
                        // ECCPxASE is written only when it is not already 1, so repeated events do
                        // not rewrite it.
                        if (sfrECCPxAS.hasField(FIELD_ECCPxASE) && sfrECCPxAS.getFieldValue(FIELD_ECCPxASE) != 1) {
                            sfrECCPxAS.privilegedSetFieldValue(FIELD_ECCPxASE, 1);
                        }
                    }
                    /* Check if C2OUT generates auto-shutdown event. */
                    if (sfrCMSTAT != null && sfrCMSTAT.hasField("C2OUT") && sfrCMSTAT.getFieldValue("C2OUT") == 1 && ASSC2OUT) {
                        C2OUTSD = true;
                        if (sfrECCPxAS.hasField(FIELD_ECCPxASE) && sfrECCPxAS.getFieldValue(FIELD_ECCPxASE) != 1) {
                            sfrECCPxAS.privilegedSetFieldValue(FIELD_ECCPxASE, 1);
                        }
                    }
                    /* Check if FLT0 generates auto-shutdown event. */
                    if (pinFLT0 != null && pinFLT0.get() == Pin.PinState.LOW
                            && ASSFLT0) {
                        FLT0SD = true;
                        if (sfrECCPxAS.hasField(FIELD_ECCPxASE) && sfrECCPxAS.getFieldValue(FIELD_ECCPxASE) != 1) {
                            sfrECCPxAS.privilegedSetFieldValue(FIELD_ECCPxASE, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Restart stays disabled when PRSEN is absent or not 1; PWMDelayCount keeps its previous value
     * when PDC is absent.
     */
    private class ObserverECCPxDEL implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (generator.getName().equals(sfrECCPxDELName)) {
                long PRSEN = 0;
                if (generator.hasField(FIELD_PxRSEN)) {
                    PRSEN = generator.getFieldValue(FIELD_PxRSEN);
                }
                enablePWMRestart = (PRSEN == 1);
                if (generator.hasField(FIELD_PxDC)) {
                    PWMDelayCount = generator.getFieldValue(FIELD_PxDC);
                }
            }
        }
    }

    /**
     * Decodes the steering fields, chooses which enhanced outputs carry the PWM signal, and either
     * applies the choice immediately or, with STRSYNC set, defers it to the next period match.
     */
    private class ObserverPSTRxCON implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (generator.getName().equals(sfrPSTRxCONName)) {
                // Any STRx field missing from the register reads as 0, so that output is not
                // steered.
                long STRA = 0;
                long STRB = 0;
                long STRC = 0;
                long STRD = 0;
                if (generator.hasField(FIELD_CPML)) {
                    CMPL = (int) generator.getFieldValue(FIELD_CPML);
                }
                if (generator.hasField(FIELD_STRSYNC)) {
                    steeringSync = generator.getFieldValue(FIELD_STRSYNC) == 1;
                }
                if (generator.hasField(FIELD_STRA)) {
                    STRA = generator.getFieldValue(FIELD_STRA);
                }
                if (generator.hasField(FIELD_STRB)) {
                    STRB = generator.getFieldValue(FIELD_STRB);
                }
                if (generator.hasField(FIELD_STRC)) {
                    STRC = generator.getFieldValue(FIELD_STRC);
                }
                if (generator.hasField(FIELD_STRD)) {
                    STRD = generator.getFieldValue(FIELD_STRD);
                }
                /* Enable pulse steering. */
                PxASteering = false;
                PxBSteering = false;
                PxCSteering = false;
                PxDSteering = false;
                isSteering = true;
                if (CMPL == 3) {
                    PxASteering = true;
                    PxDSteering = true;
                } else if (CMPL == 2) {
                    PxASteering = true;
                    PxCSteering = true;
                } else if (CMPL == 1) {
                    PxASteering = true;
                    PxBSteering = true;
                } else {
                    if (STRA == 1) {
                        PxASteering = true;
                    }
                    if (STRB == 1) {
                        PxBSteering = true;
                    }
                    if (STRC == 1) {
                        PxCSteering = true;
                    }
                    if (STRD == 1) {
                        PxDSteering = true;
                    }
                }
                /* Pulse steering mode. */
                if (!steeringSync) {
                    steering();
                    resumePinsState();
                } else {
                    // With synchronisation, clearing isSteering lets enhancedPWMMode call
                    // steering() at the next period match in PM 0.
                    isSteering = false;
                }
            }
        }
    }

    /**
     * Picks the PWM timebase for modules 1 to 3 from CCPTMRS0; a select value of 1 chooses timer
     * 4, for example module 2 with C2TSEL 1. Any other module number always uses timer 2.
     */
    private class ObserverCCPTMRS0 implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFR.SFRObserver.SFREventSource source) {
            long C1TSEL = 0;
            long C2TSEL = 0;
            long C3TSEL = 0;

            // Devices name the select field either CxTSEL or CxTSEL0; the first name found is
            // used, and 0 applies when neither exists.
            if (generator.hasField("C1TSEL")) {
                C1TSEL = generator.getFieldValue("C1TSEL");
            } else if (generator.hasField("C1TSEL0")) {
                C1TSEL = generator.getFieldValue("C1TSEL0");
            }
            if (generator.hasField("C2TSEL")) {
                C2TSEL = generator.getFieldValue("C2TSEL");
            } else if (generator.hasField("C2TSEL0")) {
                C2TSEL = generator.getFieldValue("C2TSEL0");
            }
            if (generator.hasField("C3TSEL")) {
                C3TSEL = generator.getFieldValue("C3TSEL");
            } else if (generator.hasField("C3TSEL0")) {
                C3TSEL = generator.getFieldValue("C3TSEL0");
            }
            if (periphOwnerNum == 1 && C1TSEL == 1) {
                PWMUsesTMR2 = false;
            } else if (periphOwnerNum == 2 && C2TSEL == 1) {
                PWMUsesTMR2 = false;
            } else if (periphOwnerNum == 3 && C3TSEL == 1) {
                PWMUsesTMR2 = false;
            } else {
                PWMUsesTMR2 = true;
            }
        }
    }

    /**
     * Re-evaluates the comparator shutdown sources on each CMSTAT notification while auto-shutdown
     * is enabled, then performs the automatic restart if it is allowed.
     */
    private class ObserverCMSTAT implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (enableAutoShutdown) {
                long C1OUT = 0;
                long C2OUT = 0;
                if (generator.hasField("C1OUT")) {
                    C1OUT = generator.getFieldValue("C1OUT");
                }
                if (generator.hasField("C2OUT")) {
                    C2OUT = generator.getFieldValue("C2OUT");
                }

                // A comparator that is low or not selected stops counting as an active source,
                // which is what lets the restart check below succeed.
                if (C1OUT == 1 && ASSC1OUT) {
                    C1OUTSD = true;
                    if (sfrECCPxAS.hasField(FIELD_ECCPxASE) && sfrECCPxAS.getFieldValue(FIELD_ECCPxASE) != 1) {
                        sfrECCPxAS.privilegedSetFieldValue(FIELD_ECCPxASE, 1);
                    }
                } else {
                    C1OUTSD = false;
                }
                if (C2OUT == 1 && ASSC2OUT) {
                    C2OUTSD = true;
                    if (sfrECCPxAS.hasField(FIELD_ECCPxASE) && sfrECCPxAS.getFieldValue(FIELD_ECCPxASE) != 1) {
                        sfrECCPxAS.privilegedSetFieldValue(FIELD_ECCPxASE, 1);
                    }
                } else {
                    C2OUTSD = false;
                }
                /* Check if PWM restart is enabled. */
                if (enablePWMRestart && !C1OUTSD && !C2OUTSD
                        && !FLT0SD && sfrECCPxAS.hasField(FIELD_ECCPxASE) && sfrECCPxAS.getFieldValue(FIELD_ECCPxASE) != 0) {
                    sfrECCPxAS.privilegedSetFieldValue(FIELD_ECCPxASE, 0);
                }
            }
        }
    }

    /**
     * If input capture is enabled on the CCPx pin, mark whether a negative or
     * positive edge was detected; if a positive edge was detected, increment the
     * rising edge counter.
     */
    protected class InputCapturePinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, PinEvent event) {
            if (ECCP) {
                // Edges are recorded only on PIN_CHANGED events while the pin is an input, so an
                // output this module drives in compare or PWM mode produces none. The edge
                // direction comes from the new level: LOW means a falling edge.
                if (generator.isNamed(pinPxAName)
                        && pinPxA.getIOState() == Pin.IOState.INPUT
                        && event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                    if (generator.get() == Pin.PinState.LOW) {
                        fallingEdge = true;
                        risingEdge = false;
                    } else {
                        fallingEdge = false;
                        risingEdge = true;
                        // Counted in every mode, but the count is reset only by a CCPxCON write.
                        risingEdgeCount++;
                    }
                }
            } else {
                if (generator.isNamed(pinCCPxName)
                        && pinCCPx.getIOState() == Pin.IOState.INPUT
                        && event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                    if (generator.get() == Pin.PinState.LOW) {
                        fallingEdge = true;
                        risingEdge = false;
                    } else {
                        fallingEdge = false;
                        risingEdge = true;
                        risingEdgeCount++;
                    }
                }
            }
        }

    }

    /**
     * While auto-shutdown is enabled, a logic 0 on the FLT0 pin generates a
     * PWM auto-shutdown (sets ECCPxASE) if FLT0 is a selected shutdown source.
     * If PWM restart (PxRSEN in ECCPxDEL) is enabled and no shutdown source is
     * still active, ECCPxASE is cleared again.
     */
    protected class FLT0PinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, PinEvent event) {
            // Does nothing until the ECCPxAS observer has enabled auto-shutdown.
            if (enableAutoShutdown && event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                /* Check if FLT0 generates auto-shutdown event. */
                if (generator.get() == Pin.PinState.LOW
                        && ASSFLT0) {
                    FLT0SD = true;
                    if (sfrECCPxAS.hasField(FIELD_ECCPxASE) && sfrECCPxAS.getFieldValue(FIELD_ECCPxASE) != 1) {
                        sfrECCPxAS.privilegedSetFieldValue(FIELD_ECCPxASE, 1);
                    }
                } else {
                    // A high level, or a low level while FLT0 is not a selected source, clears
                    // this module's fault flag.
                    FLT0SD = false;
                }
                /* Check if PWM restart is enabled. */
                if (enablePWMRestart && !C1OUTSD && !C2OUTSD
                        && !FLT0SD && sfrECCPxAS.hasField(FIELD_ECCPxASE) && sfrECCPxAS.getFieldValue(FIELD_ECCPxASE) != 0) {
                    sfrECCPxAS.privilegedSetFieldValue(FIELD_ECCPxASE, 0);
                }
            }
        }

    }

    /**
     * Acquires the outputs that the current PM or steering uses (half bridge, PM 2, never takes
     * PxC and PxD) and drives each to its starting level. In PM 0 the steered pins start inactive;
     * in the bridge modes one output starts at its active level and the rest inactive.
     */
    private void initEnhancedPWMOutputPins() {
        if (pinFLT0 != null) {
            // The fault pin is acquired too, whenever it exists.
            pinFLT0.acquireOwnership("FLT0");
        }
        if (PM != 0 || PxASteering) {
            pinPxA.acquireOwnership(pinPxAName);
        }
        if ((PM != 0 || PxBSteering) && pinPxB != null) {
            pinPxB.acquireOwnership(pinPxBName);
        }
        if ((PM != 0 || PxCSteering) && PM != 2) {
            pinPxC.acquireOwnership(pinPxCName);
        }
        if ((PM != 0 || PxDSteering) && PM != 2) {
            pinPxD.acquireOwnership(pinPxDName);
        }
        if (PM == 0) {
            if (PxASteering) {
                if (CCPMode == 12 || CCPMode == 13) {
                    pinPxA.set(Pin.PinState.LOW);
                } else {
                    pinPxA.set(Pin.PinState.HIGH);
                }
            }
            // Example for CCPMode 12, which is active high: with CPML 0 every steered pin starts
            // LOW. With CPML 1, PxB is the complement of PxA and starts HIGH.
            if (CMPL == 0) {
                if (PxBSteering && pinPxB != null) {
                    if (CCPMode == 12 || CCPMode == 14) {
                        pinPxB.set(Pin.PinState.LOW);
                    } else {
                        pinPxB.set(Pin.PinState.HIGH);
                    }
                }
                if (PxCSteering) {
                    if (CCPMode == 12 || CCPMode == 13) {
                        pinPxC.set(Pin.PinState.LOW);
                    } else {
                        pinPxC.set(Pin.PinState.HIGH);
                    }
                }
                if (PxDSteering) {
                    if (CCPMode == 12 || CCPMode == 14) {
                        pinPxD.set(Pin.PinState.LOW);
                    } else {
                        pinPxD.set(Pin.PinState.HIGH);
                    }
                }
            } else if (CMPL == 1) {
                if (PxBSteering && pinPxB != null) {
                    if (CCPMode == 12 || CCPMode == 14) {
                        pinPxB.set(Pin.PinState.HIGH);
                    } else {
                        pinPxB.set(Pin.PinState.LOW);
                    }
                }
            } else if (CMPL == 2) {
                if (PxCSteering) {
                    if (CCPMode == 12 || CCPMode == 13) {
                        pinPxC.set(Pin.PinState.HIGH);
                    } else {
                        pinPxC.set(Pin.PinState.LOW);
                    }
                }
            } else if (CMPL == 3) {
                if (PxDSteering) {
                    if (CCPMode == 12 || CCPMode == 14) {
                        pinPxD.set(Pin.PinState.HIGH);
                    } else {
                        pinPxD.set(Pin.PinState.LOW);
                    }
                }
            }
        } else if (PM == 1) {
            if (CCPMode == 12) {
                pinPxA.set(Pin.PinState.HIGH);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.LOW);
                }
                pinPxC.set(Pin.PinState.LOW);
                pinPxD.set(Pin.PinState.LOW);
            } else if (CCPMode == 13) {
                pinPxA.set(Pin.PinState.HIGH);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.HIGH);
                }
                pinPxC.set(Pin.PinState.LOW);
                pinPxD.set(Pin.PinState.HIGH);
            } else if (CCPMode == 14) {
                pinPxA.set(Pin.PinState.LOW);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.LOW);
                }
                pinPxC.set(Pin.PinState.HIGH);
                pinPxD.set(Pin.PinState.LOW);
            } else if (CCPMode == 15) {
                pinPxA.set(Pin.PinState.LOW);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.HIGH);
                }
                pinPxC.set(Pin.PinState.HIGH);
                pinPxD.set(Pin.PinState.HIGH);
            }
        } else if (PM == 2) {
            if (CCPMode == 12) {
                pinPxA.set(Pin.PinState.LOW);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.HIGH);
                }
            } else if (CCPMode == 13) {
                pinPxA.set(Pin.PinState.LOW);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.LOW);
                }
            } else if (CCPMode == 14) {
                pinPxA.set(Pin.PinState.HIGH);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.HIGH);
                }
            } else if (CCPMode == 15) {
                pinPxA.set(Pin.PinState.HIGH);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.LOW);
                }
            }
        } else {
            if (CCPMode == 12) {
                pinPxA.set(Pin.PinState.LOW);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.LOW);
                }
                pinPxC.set(Pin.PinState.HIGH);
                pinPxD.set(Pin.PinState.LOW);
            } else if (CCPMode == 13) {
                pinPxA.set(Pin.PinState.LOW);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.HIGH);
                }
                pinPxC.set(Pin.PinState.HIGH);
                pinPxD.set(Pin.PinState.HIGH);
            } else if (CCPMode == 14) {
                pinPxA.set(Pin.PinState.HIGH);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.LOW);
                }
                pinPxC.set(Pin.PinState.LOW);
                pinPxD.set(Pin.PinState.LOW);
            } else if (CCPMode == 15) {
                pinPxA.set(Pin.PinState.HIGH);
                if (pinPxB != null) {
                    pinPxB.set(Pin.PinState.HIGH);
                }
                pinPxC.set(Pin.PinState.LOW);
                pinPxD.set(Pin.PinState.HIGH);
            }
        }
    }

    /**
     * Uses the same pin selection as initEnhancedPWMOutputPins but only in PWM modes (12 and
     * above). Setting isSteering stops the synchronised path in enhancedPWMMode from calling this
     * again until PSTRxCON is rewritten with STRSYNC.
     */
    private void steering() {
        if (CCPMode >= 12 && (PM != 0 || PxASteering)) {
            pinPxA.acquireOwnership(pinPxAName);
        }
        if (CCPMode >= 12 && (PM != 0 || PxBSteering) && pinPxB != null) {
            pinPxB.acquireOwnership(pinPxBName);
        }
        if (CCPMode >= 12 && (PM != 0 || PxCSteering) && PM != 2) {
            pinPxC.acquireOwnership(pinPxCName);
        }
        if (CCPMode >= 12 && (PM != 0 || PxDSteering) && PM != 2) {
            pinPxD.acquireOwnership(pinPxDName);
        }
        isSteering = true;
    }

    /**
     * After an immediate steering change, drives each owned output to the level of the current
     * phase: PWMState 2 means inside the duty cycle and 0 means outside it. State 1 lasts only one
     * update() call and is not handled. Example: PM 0, PWMState 2, PAActiveLow false gives PxA
     * HIGH.
     */
    private void resumePinsState() {
        if (CCPMode >= 12 && (PM != 0 || PxASteering)) {
            if (PM == 0 && PWMState == 2) {
                if (!PAActiveLow) {
                    pinPxA.set(Pin.PinState.HIGH);
                } else {
                    pinPxA.set(Pin.PinState.LOW);
                }
            } else if (PM == 0 && PWMState == 0) {
                if (!PAActiveLow) {
                    pinPxA.set(Pin.PinState.LOW);
                } else {
                    pinPxA.set(Pin.PinState.HIGH);
                }
            } else if (PM == 1 && (PWMState == 0 || PWMState == 2)) {
                if (PAActiveLow) {
                    pinPxA.set(Pin.PinState.LOW);
                } else {
                    pinPxA.set(Pin.PinState.HIGH);
                }
            } else if (PM == 2 && PWMState == 2) {
                // In half bridge the start-delay helper decides PxA; the decrement cancels the
                // helper's increment, so this does not advance the dead-band count.
                DutyCycleStartDelayChecking();
                DutyCycleStartDelay -= 1;
            } else if (PM == 2 && PWMState == 0) {
                if (!PAActiveLow) {
                    pinPxA.set(Pin.PinState.LOW);
                } else {
                    pinPxA.set(Pin.PinState.HIGH);
                }
            } else if (PM == 3 && (PWMState == 0 || PWMState == 2)) {
                if (PAActiveLow) {
                    pinPxA.set(Pin.PinState.HIGH);
                } else {
                    pinPxA.set(Pin.PinState.LOW);
                }
            }
        }
        if (CCPMode >= 12 && (PM != 0 || PxBSteering) && pinPxB != null) {
            if (PM == 0 && PWMState == 2) {
                if (CMPL == 0) {
                    if (!PBActiveLow) {
                        pinPxB.set(Pin.PinState.HIGH);
                    } else {
                        pinPxB.set(Pin.PinState.LOW);
                    }
                } else if (CMPL == 1) {
                    if (!PBActiveLow) {
                        pinPxB.set(Pin.PinState.LOW);
                    } else {
                        pinPxB.set(Pin.PinState.HIGH);
                    }
                }
            } else if (PM == 0 && PWMState == 0) {
                if (CMPL == 0) {
                    if (!PBActiveLow) {
                        pinPxB.set(Pin.PinState.LOW);
                    } else {
                        pinPxB.set(Pin.PinState.HIGH);
                    }
                } else if (CMPL == 1) {
                    if (!PBActiveLow) {
                        pinPxB.set(Pin.PinState.HIGH);
                    } else {
                        pinPxB.set(Pin.PinState.LOW);
                    }
                }
            } else if (PM == 1 && (PWMState == 0 || PWMState == 2)) {
                if (PBActiveLow) {
                    pinPxB.set(Pin.PinState.HIGH);
                } else {
                    pinPxB.set(Pin.PinState.LOW);
                }
            } else if (PM == 2 && PWMState == 2) {
                if (!PBActiveLow) {
                    pinPxB.set(Pin.PinState.LOW);
                } else {
                    pinPxB.set(Pin.PinState.HIGH);
                }
            } else if (PM == 2 && PWMState == 0) {
                DutyCycleEndDelayChecking();
                DutyCycleEndDelay -= 1;
            } else if (PM == 3 && PWMState == 2) {
                // In reverse mode PxB is the modulated output; while a direction change is pending
                // it is held inactive for the rest of the period.
                if (!directionChange) {
                    if (PBActiveLow) {
                        pinPxB.set(Pin.PinState.LOW);
                    } else {
                        pinPxB.set(Pin.PinState.HIGH);
                    }
                } else {
                    if (PBActiveLow) {
                        pinPxB.set(Pin.PinState.HIGH);
                    } else {
                        pinPxB.set(Pin.PinState.LOW);
                    }
                }
            } else if (PM == 3 && PWMState == 0) {
                if (PBActiveLow) {
                    pinPxB.set(Pin.PinState.HIGH);
                } else {
                    pinPxB.set(Pin.PinState.LOW);
                }
            }
        }
        // PxC is fixed in the full-bridge modes: inactive in forward (PM 1) and active in reverse
        // (PM 3).
        if (CCPMode >= 12 && (PM != 0 || PxCSteering) && PM != 2) {
            if (PM == 0 && PWMState == 2) {
                if (CMPL == 0) {
                    if (!PCActiveLow) {
                        pinPxC.set(Pin.PinState.HIGH);
                    } else {
                        pinPxC.set(Pin.PinState.LOW);
                    }
                } else if (CMPL == 2) {
                    if (!PCActiveLow) {
                        pinPxC.set(Pin.PinState.LOW);
                    } else {
                        pinPxC.set(Pin.PinState.HIGH);
                    }
                }
            } else if (PM == 0 && PWMState == 0) {
                if (CMPL == 0) {
                    if (!PCActiveLow) {
                        pinPxC.set(Pin.PinState.LOW);
                    } else {
                        pinPxC.set(Pin.PinState.HIGH);
                    }
                } else if (CMPL == 2) {
                    if (!PCActiveLow) {
                        pinPxC.set(Pin.PinState.HIGH);
                    } else {
                        pinPxC.set(Pin.PinState.LOW);
                    }
                }
            } else if (PM == 1 && (PWMState == 0 || PWMState == 2)) {
                if (PCActiveLow) {
                    pinPxC.set(Pin.PinState.HIGH);
                } else {
                    pinPxC.set(Pin.PinState.LOW);
                }
            } else if (PM == 3 && (PWMState == 0 || PWMState == 2)) {
                if (PCActiveLow) {
                    pinPxC.set(Pin.PinState.LOW);
                } else {
                    pinPxC.set(Pin.PinState.HIGH);
                }
            }
        }
        if (CCPMode >= 12 && (PM != 0 || PxDSteering) && PM != 2) {
            if (PM == 0 && PWMState == 2) {
                if (CMPL == 0) {
                    if (!PDActiveLow) {
                        pinPxD.set(Pin.PinState.HIGH);
                    } else {
                        pinPxD.set(Pin.PinState.LOW);
                    }
                } else if (CMPL == 3) {
                    if (!PDActiveLow) {
                        pinPxD.set(Pin.PinState.LOW);
                    } else {
                        pinPxD.set(Pin.PinState.HIGH);
                    }
                }
            } else if (PM == 0 && PWMState == 0) {
                if (CMPL == 0) {
                    if (!PDActiveLow) {
                        pinPxD.set(Pin.PinState.LOW);
                    } else {
                        pinPxD.set(Pin.PinState.HIGH);
                    }
                } else if (CMPL == 3) {
                    if (!PDActiveLow) {
                        pinPxD.set(Pin.PinState.HIGH);
                    } else {
                        pinPxD.set(Pin.PinState.LOW);
                    }
                }
            } else if (PM == 1 && PWMState == 2) {
                if (!directionChange) {
                    if (PDActiveLow) {
                        pinPxD.set(Pin.PinState.LOW);
                    } else {
                        pinPxD.set(Pin.PinState.HIGH);
                    }
                } else {
                    if (PDActiveLow) {
                        pinPxD.set(Pin.PinState.HIGH);
                    } else {
                        pinPxD.set(Pin.PinState.LOW);
                    }
                }
            } else if (PM == 1 && PWMState == 0) {
                if (PDActiveLow) {
                    pinPxD.set(Pin.PinState.HIGH);
                } else {
                    pinPxD.set(Pin.PinState.LOW);
                }
            } else if (PM == 3 && (PWMState == 0 || PWMState == 2)) {
                if (PDActiveLow) {
                    pinPxD.set(Pin.PinState.HIGH);
                } else {
                    pinPxD.set(Pin.PinState.LOW);
                }
            }
        }
    }

    /**
     * A value of 1 drives the pair high and any other value drives it low. For example, PSSAC 0
     * with PSSBD 1 gives A and C LOW and B and D HIGH. PxC and PxD are driven in every PM, which
     * relies on sanityCheck having required them.
     */
    private void setPinsShutdownState() {
        if (PSSAC == 1) {
            pinPxA.set(Pin.PinState.HIGH);
            pinPxC.set(Pin.PinState.HIGH);
        } else {
            pinPxA.set(Pin.PinState.LOW);
            pinPxC.set(Pin.PinState.LOW);
        }
        if (PSSBD == 1) {
            if (pinPxB != null) {
                pinPxB.set(Pin.PinState.HIGH);
            }
            pinPxD.set(Pin.PinState.HIGH);
        } else {
            if (pinPxB != null) {
                pinPxB.set(Pin.PinState.LOW);
            }
            pinPxD.set(Pin.PinState.LOW);
        }
    }

    private void toggleOutputOnMatch() {
        // The 16-bit compare value is rebuilt as CCPRxL + (CCPRxH << 8) and compared against TMR3
        // on every update() call. Example: H = 0x12 and L = 0x34 match TMR3 = 0x1234. A match
        // that lasts several calls toggles the pin only once.
        boolean match = sfrCCPRxL.read() + (sfrCCPRxH.read() << 8) == sfrTMR3.read();
        // The new level is the inverse of the level read from the pin, and the interrupt flag is
        // set once per match.
        if (match && !compareMatched) {
            if (ECCP) {
                if (pinPxA.get() == Pin.PinState.LOW) {
                    pinPxA.set(Pin.PinState.HIGH);
                } else {
                    pinPxA.set(Pin.PinState.LOW);
                }
            } else {
                if (pinCCPx.get() == Pin.PinState.LOW) {
                    pinCCPx.set(Pin.PinState.HIGH);
                } else {
                    pinCCPx.set(Pin.PinState.LOW);
                }
            }
            setFlag();
        }
        // Saving the result means the pin toggles again only after TMR3 has left the compare value
        // and matched it once more.
        compareMatched = match;
    }

    /**
     * Splits TMR3 into the two 8-bit halves, for example TMR3 0x1234 gives CCPRxL 0x34 and CCPRxH
     * 0x12, then raises the interrupt flag.
     */
    private void capture() {
        sfrCCPRxL.write(sfrTMR3.read() & 0xFF);
        sfrCCPRxH.write(sfrTMR3.read() >> 8);
        setFlag();
    }

    /**
     * There is no edge detection here: on every update() while TMR3 equals the compare value, the
     * pin is driven again and the flag is set again.
     */
    private void setCCPxHighOnCompareMatch() {
        if (sfrCCPRxL.read() + (sfrCCPRxH.read() << 8) == sfrTMR3.read()) {
            if (ECCP) {
                pinPxA.set(Pin.PinState.HIGH);
            } else {
                pinCCPx.set(Pin.PinState.HIGH);
            }
            setFlag();
        }
    }

    private void setCCPxLowOnCompareMatch() {
        if (sfrCCPRxL.read() + (sfrCCPRxH.read() << 8) == sfrTMR3.read()) {
            if (ECCP) {
                pinPxA.set(Pin.PinState.LOW);
            } else {
                pinCCPx.set(Pin.PinState.LOW);
            }
            setFlag();
        }
    }

    private void setFlagOnCompareMatch() {
        if (sfrCCPRxL.read() + (sfrCCPRxH.read() << 8) == sfrTMR3.read()) {
            setFlag();
        }
    }

    private void resetTimerOnCCPxMatch() {
        if (sfrCCPRxL.read() + (sfrCCPRxH.read() << 8) == sfrTMR3.read()) {
            // Clearing TMR3 moves it off the compare value, so one match produces one flag unless
            // the compare value is 0.
            sfrTMR3.write(0);
            setFlag();
        }
    }

    /**
     * Single-pin PWM for the plain module: state 0 waits for the period match, state 1 reloads the
     * timer and duty and raises the pin, and state 2 lowers the pin at the duty match.
     */
    private void PWMMode() {
        switch (PWMState) {
            case 0:
                if (TMRcAndPRcMatch()) {
                    PWMState = 1;
                }
                break;
            case 1:
                updateTMRcAndCCPRxH();
                // The 10-bit duty is CCPRxL shifted left by 2, ORed with bits 5:4 of CCPxCON (the
                // shift binds tighter than the mask). A duty of 0 keeps the pin low for the whole
                // period; for example CCPRxL 0x40 with bits 01 gives 0x101 and the pin goes high.
                if (((sfrCCPxCON.read() >> 4 & 0b11) | (sfrCCPRxL.read() << 2)) != 0) {
                    pinCCPx.set(Pin.PinState.HIGH);
                }
                PWMState = 2;
                twoBitInternalClock = 0;
                break;
            case 2:
                if (CCPRxHAndTMRcMatch()) {
                    pinCCPx.set(Pin.PinState.LOW);
                    PWMState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs one step of the enhanced PWM state machine for the current PM: 0 single output with
     * steering, 1 full bridge forward, 2 half bridge with dead band, and any other value full
     * bridge reverse.
     */
    private void enhancedPWMMode() {
        /* Enhanced PWM mode, single output. */
        if (PM == 0) {
            switch (PWMState) {
                case 0:
                    if (TMRcAndPRcMatch()) {
                        // This is where a steering change that was deferred by STRSYNC takes
                        // effect, at the period boundary.
                        if (steeringSync && !isSteering) {
                            steering();
                        }
                        PWMState = 1;
                    }
                    break;
                case 1:
                    updateTMRcAndCCPRxH();
                    if (((sfrCCPxCON.read() >> 4 & 0b11) | (sfrCCPRxL.read() << 2)) != 0) {
                        if (PxASteering) {
                            if (!PAActiveLow) {
                                pinPxA.set(Pin.PinState.HIGH);
                            } else {
                                pinPxA.set(Pin.PinState.LOW);
                            }
                        }
                        // With CPML 0 every steered pin goes active. With CPML 1 to 3 only PxA
                        // goes active, and its paired pin is driven to its inactive level as the
                        // complement.
                        if (CMPL == 0) {
                            if (PxBSteering && pinPxB != null) {
                                if (!PBActiveLow) {
                                    pinPxB.set(Pin.PinState.HIGH);
                                } else {
                                    pinPxB.set(Pin.PinState.LOW);
                                }
                            }
                            if (PxCSteering) {
                                if (!PCActiveLow) {
                                    pinPxC.set(Pin.PinState.HIGH);
                                } else {
                                    pinPxC.set(Pin.PinState.LOW);
                                }
                            }
                            if (PxDSteering) {
                                if (!PDActiveLow) {
                                    pinPxD.set(Pin.PinState.HIGH);
                                } else {
                                    pinPxD.set(Pin.PinState.LOW);
                                }
                            }
                        } else if (CMPL == 1) {
                            if (PxBSteering && pinPxB != null) {
                                if (!PBActiveLow) {
                                    pinPxB.set(Pin.PinState.LOW);
                                } else {
                                    pinPxB.set(Pin.PinState.HIGH);
                                }
                            }
                        } else if (CMPL == 2) {
                            if (PxCSteering) {
                                if (!PCActiveLow) {
                                    pinPxC.set(Pin.PinState.LOW);
                                } else {
                                    pinPxC.set(Pin.PinState.HIGH);
                                }
                            }
                        } else if (CMPL == 3) {
                            if (PxDSteering) {
                                if (!PDActiveLow) {
                                    pinPxD.set(Pin.PinState.LOW);
                                } else {
                                    pinPxD.set(Pin.PinState.HIGH);
                                }
                            }
                        }
                    }
                    PWMState = 2;
                    twoBitInternalClock = 0;
                    break;
                case 2:
                    if (CCPRxHAndTMRcMatch()) {
                        // At the duty match each output from the start of the period is driven the
                        // opposite way: steered pins inactive and the complementary pin active.
                        if (PxASteering) {
                            if (!PAActiveLow) {
                                pinPxA.set(Pin.PinState.LOW);
                            } else {
                                pinPxA.set(Pin.PinState.HIGH);
                            }
                        }
                        if (CMPL == 0) {
                            if (PxBSteering && pinPxB != null) {
                                if (!PBActiveLow) {
                                    pinPxB.set(Pin.PinState.LOW);
                                } else {
                                    pinPxB.set(Pin.PinState.HIGH);
                                }
                            }
                            if (PxCSteering) {
                                if (!PCActiveLow) {
                                    pinPxC.set(Pin.PinState.LOW);
                                } else {
                                    pinPxC.set(Pin.PinState.HIGH);
                                }
                            }
                            if (PxDSteering) {
                                if (!PDActiveLow) {
                                    pinPxD.set(Pin.PinState.LOW);
                                } else {
                                    pinPxD.set(Pin.PinState.HIGH);
                                }
                            }

                        } else if (CMPL == 1) {
                            if (PxBSteering && pinPxB != null) {
                                if (!PBActiveLow) {
                                    pinPxB.set(Pin.PinState.HIGH);
                                } else {
                                    pinPxB.set(Pin.PinState.LOW);
                                }
                            }
                        } else if (CMPL == 2) {
                            if (PxCSteering) {
                                if (!PCActiveLow) {
                                    pinPxC.set(Pin.PinState.HIGH);
                                } else {
                                    pinPxC.set(Pin.PinState.LOW);
                                }
                            }
                        } else if (CMPL == 3) {
                            if (PxDSteering) {
                                if (!PDActiveLow) {
                                    pinPxD.set(Pin.PinState.HIGH);
                                } else {
                                    pinPxD.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        PWMState = 0;
                    }
                    break;
                default:
                    break;
            }
        } /* Enhanced PWM mode, full bridge forward. */ else if (PM == 1) {
            switch (PWMState) {
                case 0:
                    if (TMRcAndPRcMatch()) {
                        // The direction change is cleared at the period boundary, so from this
                        // period on PxD is modulated again.
                        if (directionChange) {
                            directionChange = false;
                        }
                        PWMState = 1;
                    }
                    break;
                case 1:
                    updateTMRcAndCCPRxH();
                    // In forward mode only PxD is modulated; PxA was set active when the pins were
                    // initialised and stays there.
                    if (!directionChange) {
                        if (PDActiveLow) {
                            pinPxD.set(Pin.PinState.LOW);
                        } else {
                            pinPxD.set(Pin.PinState.HIGH);
                        }
                    }
                    PWMState = 2;
                    twoBitInternalClock = 0;
                    break;
                case 2:
                    if (CCPRxHAndTMRcMatch()) {
                        if (!directionChange) {
                            if (PDActiveLow) {
                                pinPxD.set(Pin.PinState.HIGH);
                            } else {
                                pinPxD.set(Pin.PinState.LOW);
                            }
                        }
                        PWMState = 0;
                    }
                    break;
                default:
                    break;
            }
        } /* Enhanced PWM mode, half bridge. */ else if (PM == 2) {
            switch (PWMState) {
                case 0:
                    // Counts the dead band after PxA turned off; PxB turns on once the count
                    // reaches PWMDelayCount.
                    DutyCycleEndDelayChecking();
                    if (TMRcAndPRcMatch()) {
                        PWMState = 1;
                        // Restarts the PxA turn-on delay for the new period.
                        DutyCycleStartDelay = 0;
                    }
                    break;
                case 1:
                    updateTMRcAndCCPRxH();
                    // Example with PWMDelayCount 3: this call sees count 0, and PxA goes active on
                    // the third call in state 2, when the count reaches 3. If the duty match comes
                    // first, PxA stays inactive for that period.
                    DutyCycleStartDelayChecking();
                    if (pinPxB != null) {
                        if (!PBActiveLow) {
                            // PxB goes inactive at once at the period start, so the dead band sits
                            // between PxB off and PxA on.
                            pinPxB.set(Pin.PinState.LOW);
                        } else {
                            pinPxB.set(Pin.PinState.HIGH);
                        }
                    }
                    PWMState = 2;
                    DutyCycleEndDelay = 0;
                    twoBitInternalClock = 0;
                    break;
                case 2:
                    DutyCycleStartDelayChecking();
                    if (CCPRxHAndTMRcMatch()) {
                        // PxB's turn-on delay begins at the duty match; with a delay of 0 PxB goes
                        // active in this same call.
                        DutyCycleEndDelayChecking();
                        if (!PAActiveLow) {
                            pinPxA.set(Pin.PinState.LOW);
                        } else {
                            pinPxA.set(Pin.PinState.HIGH);
                        }
                        PWMState = 0;
                    }
                    break;
                default:
                    break;
            }
        } /* Enhanced PWM mode, full bridge reverse. */ else {
            switch (PWMState) {
                case 0:
                    if (TMRcAndPRcMatch()) {
                        if (directionChange) {
                            directionChange = false;
                        }
                        PWMState = 1;
                    }
                    break;
                case 1:
                    updateTMRcAndCCPRxH();
                    // Reverse mode modulates only PxB, with the same direction-change rule as
                    // forward mode.
                    if (!directionChange && pinPxB != null) {
                        if (PBActiveLow) {
                            pinPxB.set(Pin.PinState.LOW);
                        } else {
                            pinPxB.set(Pin.PinState.HIGH);
                        }
                    }
                    PWMState = 2;
                    twoBitInternalClock = 0;
                    break;
                case 2:
                    if (CCPRxHAndTMRcMatch()) {
                        if (!directionChange && pinPxB != null) {
                            if (PBActiveLow) {
                                pinPxB.set(Pin.PinState.HIGH);
                            } else {
                                pinPxB.set(Pin.PinState.LOW);
                            }
                        }
                        PWMState = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Equality, not greater-or-equal, so the pin is driven once per reset of the counter; the
     * counter keeps rising afterwards, for example 0, 1, 2, 3, 4 with a delay of 3 fires only at
     * 3.
     */
    private void DutyCycleStartDelayChecking() {
        if (DutyCycleStartDelay == PWMDelayCount) {
            if (!PAActiveLow) {
                pinPxA.set(Pin.PinState.HIGH);
            } else {
                pinPxA.set(Pin.PinState.LOW);
            }
        }
        DutyCycleStartDelay += 1;
    }

    /**
     * Same counting scheme for PxB, and it does nothing if PxB is absent.
     */
    private void DutyCycleEndDelayChecking() {
        if (DutyCycleEndDelay == PWMDelayCount && pinPxB != null) {
            if (!PBActiveLow) {
                pinPxB.set(Pin.PinState.HIGH);
            } else {
                pinPxB.set(Pin.PinState.LOW);
            }
        }
        DutyCycleEndDelay += 1;
    }

    /**
     * IFS0 is checked before IFS1; if neither register has the field, no flag is set.
     */
    private void setFlag() {
        if (sfrIFS0 != null && sfrIFS0.hasField(CCPFlagField)) {
            sfrIFS0.privilegedSetFieldValue(CCPFlagField, 1);
        } else if (sfrIFS1 != null && sfrIFS1.hasField(CCPFlagField)) {
            sfrIFS1.privilegedSetFieldValue(CCPFlagField, 1);
        }
    }

    /**
     * Compares the selected timer with its period register; on the timer 4 path a missing TMR4 or
     * PR4 gives no match, so the PWM stays in state 0.
     */
    private boolean TMRcAndPRcMatch() {
        boolean match = false;
        if (PWMUsesTMR2) {
            if (sfrTMR2.read() == sfrPR2.read()) {
                match = true;
            }
        } else {
            if (sfrTMR4 != null && sfrPR4 != null && sfrTMR4.read() == sfrPR4.read()) {
                match = true;
            }
        }
        return match;
    }

    /**
     * Starts a new period: clears the selected timer, copies CCPRxL into CCPRxH as this period's
     * duty value, and latches the two low duty bits. For example CCPxCON 0x3C latches 3.
     */
    private void updateTMRcAndCCPRxH() {
        if (PWMUsesTMR2) {
            sfrTMR2.writeWithoutNotify(0);
        } else {
            if (sfrTMR4 != null) {
                sfrTMR4.writeWithoutNotify(0);
            }
        }
        sfrCCPRxH.writeWithoutNotify(sfrCCPRxL.read());
        twoBitInternalLatch = sfrCCPxCON.read() >> 4 & 0b11;
    }

    /**
     * Matches when the timer equals CCPRxH and the fractional clock has reached latch/4, or when
     * the timer has already passed CCPRxH. Prescaler values 1 and 2 give 4 and 16 steps per tick;
     * anything else gives 1.
     */
    private boolean CCPRxHAndTMRcMatch() {
        boolean match = false;
        double prescaleT2 = 1.0;
        double prescaleT4 = 1.0;
        if (sfrT2CON != null && sfrT2CON.hasField("T2CKPS")) {
            if (sfrT2CON.getFieldValue("T2CKPS") == 2) {
                prescaleT2 = 16.0;
            } else if (sfrT2CON.getFieldValue("T2CKPS") == 1) {
                prescaleT2 = 4.0;
            }
        }
        if (sfrT4CON != null && sfrT4CON.hasField("T4CKPS")) {
            if (sfrT4CON.getFieldValue("T4CKPS") == 2) {
                prescaleT4 = 16.0;
            } else if (sfrT4CON.getFieldValue("T4CKPS") == 1) {
                prescaleT4 = 4.0;
            }
        }
        if (PWMUsesTMR2) {
            if (sfrCCPRxH.read() == sfrTMR2.read()) {
                // Example: latch 2 with prescale 4 means a target of 0.5; the clock goes 0, 0.25,
                // 0.5, so the match comes on the third call at equality. With prescale 1 and latch
                // 2 the clock steps 0, 1 and never equals 0.5, so the match waits for the timer to
                // pass CCPRxH.
                if (twoBitInternalLatch / 4.0 == twoBitInternalClock) {
                    match = true;
                } else {
                    twoBitInternalClock += (1.0 / prescaleT2);
                }
            } else if (sfrCCPRxH.read() < sfrTMR2.read()) {
                match = true;
            }
        } else {
            if (sfrCCPRxH.read() == sfrTMR4.read()) {
                if (twoBitInternalLatch / 4.0 == twoBitInternalClock) {
                    match = true;
                } else {
                    twoBitInternalClock += (1.0 / prescaleT4);
                }
            } else if (sfrCCPRxH.read() < sfrTMR4.read()) {
                match = true;
            }
        }
        return match;
    }
}
