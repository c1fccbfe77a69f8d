/*
 * Simulates a high-speed PWM peripheral with up to nine modules, each driving a high and a low
 * output pin, plus two master timebases, triggers, special events, fault and current-limit inputs,
 * dead time, leading-edge blanking, chopping, overrides and swap. init looks up the SFRs and pins
 * by name and attaches observers. When software writes a register, its observer copies the fields
 * into the pwm* arrays, and pin observers on the SYNCI and fault pins react to external edges.
 * Once PTEN is set the peripheral joins the active list, and each update() turns elapsed
 * instruction time into PWM clock ticks, running timers, events, fault clearing and pin
 * computation once per tick. Every SFR observer ignores change events while the shared updating
 * flag is set.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.PWM;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

import java.util.List;

/**
 * The per-tick code reads only the plain arrays below, never the SFRs, and those arrays change
 * only when an observer sees a write. The arrays are indexed by module (0 to 8), by timer
 * (TIMER_PRIMARY/TIMER_SECONDARY), by trigger (TRIG_PRIM/TRIG_SEC) or by pin (PIN_HI/PIN_LO).
 */
public class HSPWM extends PeripheralDefault {

    /**
     * Bitfield names passed to hasField and getFieldValue on the SFRs. Where a read is guarded by
     * hasField, a field the device lacks leaves the stored value unchanged.
     */
    protected final String FIELD_BCH = "BCH";
    protected final String FIELD_BCL = "BCL";
    protected final String FIELD_BLANKSEL = "BLANKSEL";
    protected final String FIELD_BPHH = "BPHH";
    protected final String FIELD_BPHL = "BPHL";
    protected final String FIELD_BPLH = "BPLH";
    protected final String FIELD_BPLL = "BPLL";
    protected final String FIELD_CAM = "CAM";
    protected final String FIELD_CHOP = "CHOP";
    /**
     * Alternate name for the chop period field. ObserverCHOP reads it only when the SFR has no
     * CHOP field.
     */
    protected final String FIELD_CHOP_ALT = "CHOPCLK";
    protected final String FIELD_CHOPHEN = "CHOPHEN";
    protected final String FIELD_CHOPLEN = "CHOPLEN";
    protected final String FIELD_CHOPSEL = "CHOPSEL";
    protected final String FIELD_CHPCLKEN = "CHPCLKEN";
    protected final String FIELD_CLDAT = "CLDAT";
    protected final String FIELD_CLIEN = "CLIEN";
    protected final String FIELD_CLLEBEN = "CLLEBEN";
    protected final String FIELD_CLMOD = "CLMOD";
    protected final String FIELD_CLPOL = "CLPOL";
    protected final String FIELD_CLSRC = "CLSRC";
    protected final String FIELD_CLSTAT = "CLSTAT";
    protected final String FIELD_DTC = "DTC";
    protected final String FIELD_DTCP = "DTCP";
    protected final String FIELD_DTM = "DTM";
    protected final String FIELD_FLTDAT = "FLTDAT";
    protected final String FIELD_FLTIEN = "FLTIEN";
    protected final String FIELD_FLTLEBEN = "FLTLEBEN";
    protected final String FIELD_FLTMOD = "FLTMOD";
    protected final String FIELD_FLTPOL = "FLTPOL";
    protected final String FIELD_FLTSRC = "FLTSRC";
    protected final String FIELD_FLTSTAT = "FLTSTAT";
    protected final String FIELD_HRDDIS = "HRDDIS";
    protected final String FIELD_HRPDIS = "HRPDIS";
    protected final String FIELD_IFLTMOD = "IFLTMOD";
    protected final String FIELD_ITB = "ITB";
    protected final String FIELD_LEB = "LEB";
    protected final String FIELD_MDCS = "MDCS";
    protected final String FIELD_MTBS = "MTBS";
    protected final String FIELD_OSYNC = "OSYNC";
    protected final String FIELD_OVRDAT = "OVRDAT";
    /**
     * Two-element field arrays are indexed by PIN_HI (0) and PIN_LO (1), so entry 0 always names
     * the high-side bit.
     */
    protected final String[] FIELD_OVREN = {"OVRENH", "OVRENL"};
    protected final String FIELD_PCLKDIV = "PCLKDIV";
    protected final String[] FIELD_PEN = {"PENH", "PENL"};
    protected final String FIELD_PHF = "PHF";
    protected final String FIELD_PHR = "PHR";
    protected final String FIELD_PLF = "PLF";
    protected final String FIELD_PLR = "PLR";
    protected final String FIELD_PMOD = "PMOD";
    protected final String[] FIELD_POL = {"POLH", "POLL"};
    /**
     * Indexed by timebase: entry 0 is the primary special event interrupt flag and entry 1 the
     * secondary one.
     */
    protected final String[] FIELD_PSEMIF = {"PSEMIF", "PSESMIF"};
    protected final String FIELD_PTEN = "PTEN";
    /**
     * Interrupt flag field per module. retrieveSFR finds whichever IFS register holds it, and
     * checkForFault, checkForCurrentLimit and checkTriggers all set this same flag.
     */
    protected final String[] FIELD_PWMIF = {"PWM1IF", "PWM2IF", "PWM3IF", "PWM4IF", "PWM5IF", "PWM6IF", "PWM7IF", "PWM8IF", "PWM9IF"};
    protected final String FIELD_SEIEN = "SEIEN";
    protected final String FIELD_SESTAT = "SESTAT";
    protected final String FIELD_SEVTPS = "SEVTPS";
    protected final String FIELD_SWAP = "SWAP";
    protected final String FIELD_SYNCEN = "SYNCEN";
    protected final String FIELD_SYNCOEN = "SYNCOEN";
    protected final String FIELD_SYNCPOL = "SYNCPOL";
    protected final String FIELD_SYNCSRC = "SYNCSRC";
    protected final String FIELD_TRGDIV = "TRGDIV";
    protected final String FIELD_TRGIEN = "TRGIEN";
    protected final String FIELD_TRGSTAT = "TRGSTAT";
    protected final String FIELD_TRGSTRT = "TRGSTRT";
    /**
     * SFR and pin names. Two-element arrays are indexed by timebase or trigger, and nested arrays
     * by module first.
     */
    protected final String PATTERN_ACLKCON = "ACLKCON";
    protected final String[] PATTERN_ALTDTR = {"ALTDTR1", "ALTDTR2", "ALTDTR3", "ALTDTR4", "ALTDTR5", "ALTDTR6", "ALTDTR7", "ALTDTR8", "ALTDTR9"};
    protected final String[] PATTERN_AUXCON = {"AUXCON1", "AUXCON2", "AUXCON3", "AUXCON4", "AUXCON5", "AUXCON6", "AUXCON7", "AUXCON8", "AUXCON9"};
    protected final String PATTERN_CHOP = "CHOP";
    protected final String[] PATTERN_DTR = {"DTR1", "DTR2", "DTR3", "DTR4", "DTR5", "DTR6", "DTR7", "DTR8", "DTR9"};
    protected final String[] PATTERN_FCLCON = {"FCLCON1", "FCLCON2", "FCLCON3", "FCLCON4", "FCLCON5", "FCLCON6", "FCLCON7", "FCLCON8", "FCLCON9"};
    /**
     * Twenty-three fault pin names, one per MAX_FLT_PINS slot. getFLTPinNumber turns an FLTSRC or
     * CLSRC code into an index into this list.
     */
    protected final String[] PATTERN_FLT = {"FLT1", "FLT2", "FLT3", "FLT4", "FLT5", "FLT6", "FLT7", "FLT8", "FLT9", "FLT10", "FLT11", "FLT12", "FLT13", "FLT14", "FLT15", "FLT16", "FLT17", "FLT18", "FLT19", "FLT20", "FLT21", "FLT22", "FLT23"};
    /**
     * Regular expression handed to getSFRsMatchingPattern together with a field name, so any one
     * of IFS1 to IFS9 can be the register that holds the wanted flag.
     */
    protected final String PATTERN_IFS = "IFS[1-9]";
    /**
     * Used only to test whether any RPINR register exists; the answer sets remappablePinsPresent.
     */
    protected final String PATTERN_INPUT_SFR = "RPINR[0-9]*";
    protected final String[] PATTERN_IOCON = {"IOCON1", "IOCON2", "IOCON3", "IOCON4", "IOCON5", "IOCON6", "IOCON7", "IOCON8", "IOCON9"};
    protected final String[] PATTERN_LEBCON = {"LEBCON1", "LEBCON2", "LEBCON3", "LEBCON4", "LEBCON5", "LEBCON6", "LEBCON7", "LEBCON8", "LEBCON9"};
    protected final String[] PATTERN_LEBDLY = {"LEBDLY1", "LEBDLY2", "LEBDLY3", "LEBDLY4", "LEBDLY5", "LEBDLY6", "LEBDLY7", "LEBDLY8", "LEBDLY9"};
    protected final String PATTERN_MDC = "MDC";
    /**
     * For each module, the PIN_HI entry is the primary duty register and the PIN_LO entry the
     * secondary one. getDutyCycle chooses between them.
     */
    protected final String[][] PATTERN_PDC = {{"PDC1", "SDC1"}, {"PDC2", "SDC2"}, {"PDC3", "SDC3"}, {"PDC4", "SDC4"}, {"PDC5", "SDC5"}, {"PDC6", "SDC6"}, {"PDC7", "SDC7"}, {"PDC8", "SDC8"}, {"PDC9", "SDC9"}};
    protected final String[][] PATTERN_PHASE = {{"PHASE1", "SPHASE1"}, {"PHASE2", "SPHASE2"}, {"PHASE3", "SPHASE3"}, {"PHASE4", "SPHASE4"}, {"PHASE5", "SPHASE5"}, {"PHASE6", "SPHASE6"}, {"PHASE7", "SPHASE7"}, {"PHASE8", "SPHASE8"}, {"PHASE9", "SPHASE9"}};
    protected final String[] PATTERN_PTCON = {"PTCON", "STCON"};
    protected final String[] PATTERN_PTCON2 = {"PTCON2", "STCON2"};
    protected final String[] PATTERN_PTPER = {"PTPER", "STPER"};
    protected final String[] PATTERN_PWMCAP = {"PWMCAP1", "PWMCAP2", "PWMCAP3", "PWMCAP4", "PWMCAP5", "PWMCAP6", "PWMCAP7", "PWMCAP8", "PWMCAP9"};
    protected final String[] PATTERN_PWMCON = {"PWMCON1", "PWMCON2", "PWMCON3", "PWMCON4", "PWMCON5", "PWMCON6", "PWMCON7", "PWMCON8", "PWMCON9"};
    /**
     * Each entry holds two alternative pin names separated by a bar; retrievePin resolves the
     * entry in init.
     */
    protected final String[][] PATTERN_PWMPIN = {{"PWM1H|PWM1H1", "PWM1L|PWM1L1"}, {"PWM2H|PWM1H2", "PWM2L|PWM1L2"}, {"PWM3H|PWM1H3", "PWM3L|PWM1L3"}, {"PWM4H|PWM1H4", "PWM4L|PWM1L4"}, {"PWM5H|PWM1H5", "PWM5L|PWM1L5"}, {"PWM6H|PWM1H6", "PWM6L|PWM1L6"}, {"PWM7H|PWM1H7", "PWM7L|PWM1L7"}, {"PWM8H|PWM1H8", "PWM8L|PWM1L8"}, {"PWM9H|PWM1H9", "PWM9L|PWM1L9"}};
    protected final String[] PATTERN_SEVTCMP = {"SEVTCMP", "SSEVTCMP"};
    protected final String[] PATTERN_SYNCI = {"SYNCI1", "SYNCI2", "SYNCI3", "SYNCI4"};
    protected final String PATTERN_SYNCI_ALTERNATE = "SYNCI";
    protected final String[] PATTERN_SYNCO = {"SYNCO1", "SYNCO2"};
    protected final String[] PATTERN_TRGCMP = {"TRGCMP", "STRGCMP"};
    protected final String[] PATTERN_TRGCON = {"TRGCON1", "TRGCON2", "TRGCON3", "TRGCON4", "TRGCON5", "TRGCON6", "TRGCON7", "TRGCON8", "TRGCON9"};
    protected final String[][] PATTERN_TRIG = {{"TRIG1", "STRIG1"}, {"TRIG2", "STRIG2"}, {"TRIG3", "STRIG3"}, {"TRIG4", "STRIG4"}, {"TRIG5", "STRIG5"}, {"TRIG6", "STRIG6"}, {"TRIG7", "STRIG7"}, {"TRIG8", "STRIG8"}, {"TRIG9", "STRIG9"}};
    /**
     * Event names passed to notifyAllObservers, so other peripherals can react to current limits,
     * faults, special events and triggers.
     */
    protected final String[] PERIPH_EVENT_CL = {"CURRENT_LIMIT1", "CURRENT_LIMIT2", "CURRENT_LIMIT3", "CURRENT_LIMIT4", "CURRENT_LIMIT5", "CURRENT_LIMIT6", "CURRENT_LIMIT7", "CURRENT_LIMIT8", "CURRENT_LIMIT9"};
    protected final String[] PERIPH_EVENT_FAULT = {"FAULT1", "FAULT2", "FAULT3", "FAULT4", "FAULT5", "FAULT6", "FAULT7", "FAULT8", "FAULT9"};
    protected final String[] PERIPH_EVENT_SEVTCMP = {"SEVTCMP", "SSEVTCMP"};
    protected final String[] PERIPH_EVENT_TRIG = {"PWMTRIG1", "PWMTRIG2", "PWMTRIG3", "PWMTRIG4", "PWMTRIG5", "PWMTRIG6", "PWMTRIG7", "PWMTRIG8", "PWMTRIG9"};
    /**
     * Separate event for the secondary trigger, raised only when dual trigger mode (DTM) is off.
     */
    protected final String[] PERIPH_EVENT_TRIGL = {"PWMTRIG1L", "PWMTRIG2L", "PWMTRIG3L", "PWMTRIG4L", "PWMTRIG5L", "PWMTRIG6L", "PWMTRIG7L", "PWMTRIG8L", "PWMTRIG9L"};
    /**
     * Field codes compared against the values stored in the pwm* arrays.
     */
    protected final int CAM_EDGE = 0;
    protected final int CAM_CENTER = 1;
    protected final int CHOPSEL_CLOCK = 0;
    protected final int CHOPSEL_PWM1H = 1;
    protected final int CHOPSEL_PWM2H = 2;
    protected final int CHOPSEL_PWM3H = 3;
    protected final int CHOPSEL_PWM4H = 4;
    protected final int CHOPSEL_PWM5H = 5;
    protected final int CHOPSEL_PWM6H = 6;
    protected final int CHOPSEL_PWM7H = 7;
    protected final int CHOPSEL_PWM8H = 8;
    protected final int CHOPSEL_PWM9H = 9;
    /**
     * Code 2 has no constant. ObserverFCLCON handles it through the same default branch as
     * DISABLE, and checkForCurrentLimit never activates on it.
     */
    protected final int CLMOD_LATCHED = 0;
    protected final int CLMOD_CYCLE = 1;
    protected final int CLMOD_DISABLE = 3;
    protected final int CLPOL_ACTIVE_HIGH = 0;
    protected final int CLPOL_ACTIVE_LOW = 1;
    protected final int DTC_POSITIVE = 0;
    protected final int DTC_NEGATIVE = 1;
    protected final int DTC_DISABLED = 2;
    protected final int DTC_COMPENSATION = 3;
    /**
     * As with the current-limit codes, code 2 falls into the disable branch in ObserverFCLCON, and
     * checkForFault never activates on it.
     */
    protected final int FLTMOD_LATCHED = 0;
    protected final int FLTMOD_CYCLE = 1;
    protected final int FLTMOD_DISABLE = 3;
    protected final int FLTPOL_ACTIVE_HIGH = 0;
    protected final int FLTPOL_ACTIVE_LOW = 1;
    protected final int IFLTMOD_NORMAL = 0;
    protected final int IFLTMOD_INDEPENDENT = 1;
    protected final int ITB_MASTER = 0;
    protected final int ITB_INDEPENDENT = 1;
    protected final int MTBS_PRIMARY = 0;
    protected final int MTBS_SECONDARY = 1;
    /**
     * PCLKDIV field codes. ObserverPTCON2 turns code n into a divisor of 2 to the power n, so code
     * 6 gives 64.
     */
    protected final int PCLKDIV_1 = 0;
    protected final int PCLKDIV_2 = 1;
    protected final int PCLKDIV_4 = 2;
    protected final int PCLKDIV_8 = 3;
    protected final int PCLKDIV_16 = 4;
    protected final int PCLKDIV_32 = 5;
    protected final int PCLKDIV_64 = 6;
    protected final int PMOD_COMPLEMENTARY = 0;
    protected final int PMOD_REDUNDANT = 1;
    protected final int PMOD_PUSH_PULL = 2;
    protected final int PMOD_INDEPENDENT = 3;
    protected final int PTEN_DISABLED = 0;
    protected final int PTEN_ENABLED = 1;
    /**
     * Second array index for pins: PIN_HI is 0 and PIN_LO is 1. The index also selects the bit
     * taken from OVRDAT in updatePins.
     */
    protected final int PIN_HI = 0;
    protected final int PIN_LO = 1;
    protected final int TIMER_PRIMARY = 0;
    protected final int TIMER_SECONDARY = 1;
    protected final int MDCS_INDEPENDENT = 0;
    protected final int MDCS_MASTER = 1;
    protected final int DIR_UP = 0;
    protected final int DIR_DOWN = 1;
    protected final int TRIG_PRIM = 0;
    protected final int TRIG_SEC = 1;
    protected final int MAX_FLT_PINS = 23;
    /**
     * Derived from PIN_LO, so loops from PIN_HI run exactly twice. Its value 2 also serves as the
     * bit mask for the high-side override bit.
     */
    protected final int MAX_PINS_PER_PWM = PIN_LO + 1;
    protected final int MAX_PWMS = 9;
    protected final int MAX_SYNCI_PINS = 4;
    protected final int MAX_SYNCO_PINS = 2;
    protected final int MAX_TIMERS = TIMER_SECONDARY + 1;
    protected final int MAX_TRIGGERS = TRIG_SEC + 1;

    /**
     * Set when the peripheral is enabled, so the first update() after that returns before any
     * tick.
     */
    protected boolean delayOneCycleForStartup = false;
    /**
     * Master counter per timebase. updateTimers advances it once every PCLKDIV ticks and wraps it
     * after PTPER; checkSpecialEvent compares it with SEVTCMP.
     */
    protected long[] isfrMTMR = {0, 0};
    /**
     * Per-module counters for the primary and secondary timer. These counters, not the master
     * ones, drive the duty compare, triggers, push-pull phase and fault clearing.
     */
    protected long[][] isfrTMR = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Accumulated instruction time and accumulated PWM time in nanoseconds. update() runs ticks
     * while PWM time can advance without passing instruction time, and resetMainTimers zeroes
     * both.
     */
    protected double nanoSecsProc = 0;
    protected double nanoSecsPWM = 0;
    /**
     * One SYNCI observer per timebase; ObserverPTCON moves it between SYNCI pins when SYNCSRC
     * changes.
     */
    protected ObserverSYNCI[] observerSYNCI = {new ObserverSYNCI(0), new ObserverSYNCI(1)};
    protected PeripheralSet peripheralSet = null;
    protected PinSet pinSet = null;
    protected Pin[] pinFLT = {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};
    protected Pin[][] pinPWM = {{null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}};
    /**
     * Signal names of the resolved PWM pins. ObserverIOCON uses them as the ownership key when it
     * acquires or releases a pin.
     */
    protected String[][] pinNamePWM = new String[9][2];
    protected Pin[] pinSYNCI = {null, null, null, null};
    protected Pin[] pinSYNCO = {null, null};
    protected Processor processor = null;
    /**
     * Push-pull phase per module, 0 or 1. updatePushPullPhase flips it at the start of each module
     * cycle.
     */
    protected int[] pushPullPhase = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected long[] pwmALTDTR = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmBCH = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmBCL = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmBLANKSEL = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmBPHH = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmBPHL = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmBPLH = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmBPLL = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmCAM = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int pwmCHOP = 0;
    protected int[] pwmCHOPClock = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmCHOPHEN = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmCHOPLEN = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmCHOPSEL = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * A chop state of 1 means the outputs pass unchanged; updatePins forces pins LOW only while
     * the state is 0.
     */
    protected int[] pwmCHOPState = {1, 1, 1, 1, 1, 1, 1, 1, 1};
    protected int pwmCHPCLKEN = 0;
    /**
     * Level of the current-limit or fault source pin, sampled when ObserverFCLCON attaches the pin
     * observer.
     */
    protected Pin.PinState[] pwmCL = {Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW};
    protected int[] pwmCLDAT = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmCLIEN = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected ObserverCL[] pwmCLObserver = {null, null, null, null, null, null, null, null, null};
    protected int[] pwmCLLEBEN = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmCLMOD = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmCLPOL = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmCLSRC = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Active marks an asserted limit, Ending marks that its input has gone inactive again, and
     * Latched marks that it must stay until software clears it. checkFaultAndCurrentLimitEnd
     * clears Active only at a cycle start, and only when Ending is set and Latched is not.
     */
    protected boolean[] pwmCurrentLimitActive = {false, false, false, false, false, false, false, false, false};
    protected boolean[] pwmCurrentLimitEnding = {false, false, false, false, false, false, false, false, false};
    protected boolean[] pwmCurrentLimitLatched = {false, false, false, false, false, false, false, false, false};
    protected long[][] pwmDC = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Remaining dead-time ticks for each side. While a count is nonzero, updatePins holds that pin
     * at its current level.
     */
    protected int[] pwmDeadTimerHi = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmDeadTimerLo = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmDTC = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmDTCP = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected long[] pwmDTR = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Counting direction of each module timer. It changes only in center-aligned mode with an
     * independent timebase.
     */
    protected int[][] pwmDirection = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Mirrors PTEN. Only ObserverPTCON changes it, and each change runs the full reset sequence.
     */
    protected boolean pwmEnabled = false;
    protected boolean[] pwmFaultActive = {false, false, false, false, false, false, false, false, false};
    protected boolean[] pwmFaultEnding = {false, false, false, false, false, false, false, false, false};
    protected boolean[] pwmFaultLatched = {false, false, false, false, false, false, false, false, false};
    protected Pin.PinState[] pwmFLT = {Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW};
    protected int[] pwmFLTDAT = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmFLTIEN = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmFLTLEBEN = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmFLTMOD = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmFLTPOL = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmFLTSRC = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmIFLTMOD = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmHRDDIS = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmHRPDIS = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected ObserverFLT[] pwmFLTObserver = {null, null, null, null, null, null, null, null, null};
    protected int[] pwmITB = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmLEB = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmLEBCLTimer = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmLEBFLTTimer = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected long pwmMDC = 0;
    protected int[] pwmMDCS = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmMTBS = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmOSYNC = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmOVRDAT = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[][] pwmOVREN = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Set by ObserverIOCON when OSYNC is 1 and an override enable changes. updatePins applies the
     * change at the next primary cycle start and then clears the flag.
     */
    protected boolean[][] pwmOVRPending = {{false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false}};
    protected int[][] pwmPEN = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    protected long[][] pwmPHASE = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    protected int[] pwmPHF = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmPHR = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmPLF = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmPLR = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmPMOD = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[][] pwmPOL = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Prescale counter per timebase, compared with the divisor in pwmPCLKDIV. getPrescaler reads
     * it so callers can detect the first tick of a prescaled step.
     */
    protected int[] pwmPrescaler = {0, 0};
    /**
     * Holds the divisor itself (1 to 64), not the field code. Until PTCON2 is written it stays 0,
     * so updateTimers advances the counters on every tick.
     */
    protected int[] pwmPCLKDIV = {0, 0};
    protected int[] pwmTPER = {0, 0};
    protected int[] pwmSecondaryDirection = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int pwmSecondaryPrescaler = 0;
    protected int[] pwmSEIEN = {0, 0};
    protected long[] pwmSEVTCMP = {0, 0};
    protected int[] pwmSEVTPS = {0, 0};
    /**
     * Special event postscale count per timebase. checkSpecialEvent fires the event once the count
     * exceeds pwmSEVTPS.
     */
    protected int[] pwmSpecEventPS = {0, 0};
    protected int[] pwmSWAP = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Set whenever SWAP changes. The swap then follows the same OSYNC timing rule as pending
     * overrides.
     */
    protected boolean[] pwmSWAPPending = {false, false, false, false, false, false, false, false, false};
    protected int[] pwmSYNCEN = {0, 0};
    protected Pin.PinState[] pwmSYNCIState = {Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW};
    protected int[] pwmSYNCOEN = {0, 0};
    protected int[] pwmSYNCPOL = {0, 0};
    protected int[] pwmSYNCSRC = {0, 0};
    /**
     * Set in updateTimers when a master counter wraps and cleared at the start of each update().
     * processSyncOut reads it to decide which SYNCO pins to pulse.
     */
    protected boolean[] pwmTimerReset = {false, false};
    /**
     * TRGDIV and TRGSTRT are stored as the field value plus one. A TRGDIV field of 0 therefore
     * fires on every match, and a TRGSTRT field of 0 means a single match of start delay.
     */
    protected int[] pwmTRGDIV = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmTRGDTM = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmTRGIEN = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[] pwmTRGSTRT = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int[][] pwmTRIG = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Countdowns per module and trigger: the start delay is consumed first, then the divider.
     * resetTriggerScalers loads both, and checkTriggers reloads only the divider.
     */
    protected int[][] pwmTrigDelay = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    protected int[][] pwmTrigPrescale = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * True when the device has RPINR input-mapping registers. It selects which code range
     * getFLTPinNumber accepts.
     */
    protected boolean remappablePinsPresent = false;
    protected SFR sfrACLKCON = null;
    protected SFR[] sfrALTDTR = {null, null, null, null, null, null, null, null, null};
    protected SFR[] sfrAUXCON = {null, null, null, null, null, null, null, null, null};
    protected SFR sfrCHOP = null;
    protected SFR[] sfrDTR = {null, null, null, null, null, null, null, null, null};
    protected SFR[] sfrFCLCON = {null, null, null, null, null, null, null, null, null};
    /**
     * IFS registers located by field name. An entry is null when zero registers, or more than one,
     * matched.
     */
    protected SFR[] sfrIFSSpecEvent = {null, null};
    protected SFR[] sfrIFSTrigger = {null, null, null, null, null, null, null, null, null};
    protected SFR[] sfrIOCON = {null, null, null, null, null, null, null, null, null};
    protected SFR[] sfrLEBCON = {null, null, null, null, null, null, null, null, null};
    protected SFR[] sfrLEBDLY = {null, null, null, null, null, null, null, null, null};
    protected SFR sfrMDC = null;
    protected SFR[][] sfrDC = {{null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}};
    protected SFR[][] sfrPHASE = {{null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}};
    protected SFR[] sfrPTCON = {null, null};
    protected SFR[] sfrPTCON2 = {null, null};
    protected SFR[] sfrPTPER = {null, null};
    protected SFR[] sfrPWMCAP = {null, null, null, null, null, null, null, null, null};
    protected SFR[] sfrPWMCON = {null, null, null, null, null, null, null, null, null};
    protected SFRSet sfrSet = null;
    protected SFR[] sfrSEVTCMP = {null, null};
    protected SFR[] sfrTRGCON = {null, null, null, null, null, null, null, null, null};
    protected SFR[][] sfrTRIG = {{null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}, {null, null}};
    /**
     * Shared guard for all SFR observers: each ignores SFR_CHANGED while it is true. Each handler
     * sets it around its own work, and the fault and current-limit checks set it around their
     * status writes.
     */
    protected boolean updating = false;

    /**
     * When the selected SYNCI pin changes to the active level given by SYNCPOL of this observer's
     * timebase, it restarts the master counters, the time accumulators and all module timers.
     * SYNCPOL 0 acts on a change to HIGH, and 1 on a change to LOW.
     */
    protected class ObserverSYNCI implements Pin.PinObserver {
        protected int timer = 0;

        public ObserverSYNCI(int timer) {
            this.timer = timer;
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {

            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                String pinName = ((PinDefault) generator).getSignal().getName();
                // SYNCI pins are told apart by the last character of their signal name, so
                // "SYNCI3" maps to index 2; this only works while there are at most nine such pins.
                // A name without a final digit, such as plain SYNCI, maps to index 0.
                int pinNum = Character.isDigit(pinName.charAt(pinName.length() - 1)) ? Integer.parseInt(pinName.substring(pinName.length() - 1)) - 1 : 0;
                Pin.PinState newState = generator.get();
                // Only real level changes count. The comparison is against the level latched by
                // latchInitValues or stored by the previous event.
                if (newState != pwmSYNCIState[pinNum]) {
                    // process new state, e.g. reset main timers
                    if ((pwmSYNCPOL[timer] == 0 && newState == Pin.PinState.HIGH) || (pwmSYNCPOL[timer] == 1 && newState == Pin.PinState.LOW)) {
                        // trigger
                        resetMainTimers();
                        // Module timers restart at their phase value when they follow a master
                        // timebase, and at 0 when they run an independent timebase.
                        resetPWMTimers();
                    }
                    // The new level is stored even for an inactive edge, so the next comparison
                    // starts from this level.
                    pwmSYNCIState[pinNum] = newState;
                }
            }
        }
    }

    /**
     * Re-evaluates one module's fault state whenever its selected fault source pin changes level.
     */
    protected class ObserverFLT implements Pin.PinObserver {
        protected int pwm = 0;

        public ObserverFLT(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                checkForFault(pwm);
            }
        }
    }

    /**
     * checks for fault on specific pwm module
     *
     * @param pwm
     */
    public void checkForFault(int pwm) {
        // Works in two phases. While inactive, a source pin at the FLTPOL active level (HIGH for
        // 0, LOW for 1) sets Active, and also Latched in latched mode. While active, a pin back at
        // the inactive level only sets Ending, so the fault data stays applied until
        // checkFaultAndCurrentLimitEnd reaches a cycle start. A source code out of range gives -1
        // and skips the sampling.
        int fltPinNum = getFLTPinNumber(pwmFLTSRC[pwm]);
        if (!pwmFaultActive[pwm]) {
            // state is currently inactive
            // is "off" or "on cycle boundary" mode
            if (pwmFLTMOD[pwm] == FLTMOD_LATCHED || pwmFLTMOD[pwm] == FLTMOD_CYCLE) {
                // An invalid source code or a missing pin leaves the fault inactive, however the
                // pins are driven.
                if ((fltPinNum != -1) && (pinFLT[fltPinNum] != null)) {
                    Pin.PinState newPinState = pinFLT[fltPinNum].get();
                    switch (pwmFLTPOL[pwm]) {
                        case FLTPOL_ACTIVE_HIGH:
                            if (newPinState == Pin.PinState.HIGH) {
                                pwmFaultActive[pwm] = true;
                            }
                            break;
                        case FLTPOL_ACTIVE_LOW:
                            if (newPinState == Pin.PinState.LOW) {
                                pwmFaultActive[pwm] = true;
                            }
                            break;
                        default:
                            // TODO: need to handle invalid values
                            break;
                    }
                    if (pwmFaultActive[pwm]) {
                        if (pwmFLTMOD[pwm] == FLTMOD_LATCHED) {
                            pwmFaultLatched[pwm] = true;
                        }
                        // FLTIEN controls both the interrupt flag and FLTSTAT. FLTSTAT is written
                        // with updating set, so ObserverPWMCON ignores any change event the write
                        // raises.
                        if (pwmFLTIEN[pwm] == 1) {
                            sfrIFSTrigger[pwm].setFieldValue(FIELD_PWMIF[pwm], 1L);
                            updating = true;
                            sfrPWMCON[pwm].privilegedSetFieldValue(FIELD_FLTSTAT, 1L);
                            updating = false;
                        }
                        // The FAULT event goes out on every activation, whether or not FLTIEN is
                        // set.
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, PERIPH_EVENT_FAULT[pwm]);
                    }
                }
            }
        } else {
            // state is active
            if ((fltPinNum != -1) && (pinFLT[fltPinNum] != null)) {
                Pin.PinState newPinState = pinFLT[fltPinNum].get();
                switch (pwmFLTPOL[pwm]) {
                    case FLTPOL_ACTIVE_HIGH:
                        if (newPinState == Pin.PinState.LOW) {
                            pwmFaultEnding[pwm] = true;
                        }
                        break;
                    case FLTPOL_ACTIVE_LOW:
                        if (newPinState == Pin.PinState.HIGH) {
                            pwmFaultEnding[pwm] = true;
                        }
                        break;
                    default:
                        // TODO: need to handle invalid values
                        break;
                }
            } else {
                // If the source pin cannot be sampled while a fault is active, the fault is marked
                // as ending. It then clears at the next cycle start unless latched.
                pwmFaultEnding[pwm] = true;
            }
        }
    }

    /**
     * Re-evaluates one module's current-limit state whenever its selected source pin changes
     * level.
     */
    protected class ObserverCL implements Pin.PinObserver {
        protected int pwm = 0;

        public ObserverCL(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                checkForCurrentLimit(pwm);
            }
        }
    }

    /**
     * checks for current_limit on specific pwm module
     *
     * @param pwm
     */
    public void checkForCurrentLimit(int pwm) {
        // Follows the same two-phase flow as checkForFault, but with the CL fields, CLSTAT and the
        // CURRENT_LIMIT event. The source code indexes the same pinFLT table through
        // getFLTPinNumber, so a fault and a current limit can watch the same pin.
        int clPinNum = getFLTPinNumber(pwmCLSRC[pwm]);
        if (!pwmCurrentLimitActive[pwm]) {
            // state is currently inactive
            // is "off" or "on cycle boundary" mode
            if (pwmCLMOD[pwm] == CLMOD_LATCHED || pwmCLMOD[pwm] == CLMOD_CYCLE) {
                if ((clPinNum != -1) && (pinFLT[clPinNum] != null)) {
                    Pin.PinState newPinState = pinFLT[clPinNum].get();
                    switch (pwmCLPOL[pwm]) {
                        case CLPOL_ACTIVE_HIGH:
                            if (newPinState == Pin.PinState.HIGH) {
                                pwmCurrentLimitActive[pwm] = true;
                            }
                            break;
                        case CLPOL_ACTIVE_LOW:
                            if (newPinState == Pin.PinState.LOW) {
                                pwmCurrentLimitActive[pwm] = true;
                            }
                            break;
                        default:
                            // TODO: need to handle invalid values
                            break;
                    }
                    if (pwmCurrentLimitActive[pwm]) {
                        if (pwmCLMOD[pwm] == CLMOD_LATCHED) {
                            pwmCurrentLimitLatched[pwm] = true;
                        }
                        if (pwmCLIEN[pwm] == 1) {
                            sfrIFSTrigger[pwm].setFieldValue(FIELD_PWMIF[pwm], 1L);
                            updating = true;
                            sfrPWMCON[pwm].privilegedSetFieldValue(FIELD_CLSTAT, 1L);
                            updating = false;
                        }
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, PERIPH_EVENT_CL[pwm]);
                        // Capture stores the module's primary timer value at the moment the limit
                        // became active; for example, a timer at 37 writes 37 into PWMCAP.
                        if (sfrPWMCAP[pwm] != null) {
                            sfrPWMCAP[pwm].privilegedWrite(getTimer(pwm, TIMER_PRIMARY));
                        }
                    }
                }
            }
        } else {
            // state is active
            if ((clPinNum != -1) && (pinFLT[clPinNum] != null)) {
                Pin.PinState newPinState = pinFLT[clPinNum].get();
                switch (pwmCLPOL[pwm]) {
                    case CLPOL_ACTIVE_HIGH:
                        if (newPinState == Pin.PinState.LOW) {
                            pwmCurrentLimitEnding[pwm] = true;
                        }
                        break;
                    case CLPOL_ACTIVE_LOW:
                        if (newPinState == Pin.PinState.HIGH) {
                            pwmCurrentLimitEnding[pwm] = true;
                        }
                        break;
                    default:
                        // TODO: need to handle invalid values
                        break;
                }
            } else {
                pwmCurrentLimitEnding[pwm] = true;
            }
        }
    }


    /**
     * Copies the PTCON or STCON fields for one timebase and manages SYNCI and SYNCO pins. A change
     * of PTEN runs the reset sequence in a fixed order: counters, scalers and latched levels are
     * cleared before processPWMActiveState joins or leaves the active list, and fault state is
     * cleared last.
     */
    protected class ObserverPTCON implements SFR.SFRObserver {
        protected int timer = 0;

        public ObserverPTCON(int timer) {
            this.timer = timer;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                // The previous enable and sync source are kept so their changes can be detected
                // after the fields are re-read.
                boolean prevEnabled = pwmEnabled;
                int prevSYNCSRC = pwmSYNCSRC[timer];
                // Only a register that has a PTEN field changes pwmEnabled; a control register
                // without one leaves the enable state as it was.
                if (generator.hasField(FIELD_PTEN)) {
                    pwmEnabled = generator.getFieldValue(FIELD_PTEN) == PTEN_ENABLED;
                }
                pwmSEIEN[timer] = (int) generator.getFieldValue(FIELD_SEIEN);
                pwmSEVTPS[timer] = (int) generator.getFieldValue(FIELD_SEVTPS);
                pwmSYNCEN[timer] = (int) generator.getFieldValue(FIELD_SYNCEN);
                pwmSYNCOEN[timer] = (int) generator.getFieldValue(FIELD_SYNCOEN);
                pwmSYNCPOL[timer] = (int) generator.getFieldValue(FIELD_SYNCPOL);
                pwmSYNCSRC[timer] = (int) generator.getFieldValue(FIELD_SYNCSRC);
                // The sequence runs on disable too, so turning PTEN off also zeroes the timers and
                // clears fault and current-limit state.
                if (pwmEnabled != prevEnabled) {
                    // reset timers
                    resetMainTimers();
                    resetPWMTimers();
                    resetSpecEventPostcalers();
                    resetTriggerScalers();
                    latchInitValues();
                    if (pwmEnabled) {
                        // toggle SYNCOs
                        initSyncOut();
                    }
                    processPWMActiveState();
                    resetFaultValues();
                }
                // The SYNCI observer moves only when both the old and the new source pin exist,
                // and it is attached only while enabled with SYNCEN set. For example, changing
                // SYNCSRC from 0 to 1 with SYNCEN 1 removes it from the first SYNCI pin and adds
                // it to the second.
                if (pinSYNCI[prevSYNCSRC] != null && pinSYNCI[pwmSYNCSRC[timer]] != null) {
                    // change observers
                    pinSYNCI[prevSYNCSRC].removeObserver(observerSYNCI[timer]);
                    if (pwmEnabled && pwmSYNCEN[timer] == 1) {
                        pinSYNCI[pwmSYNCSRC[timer]].addObserver(observerSYNCI[timer]);
                    }
                }
                // Each SYNCO pin that exists is acquired or released according to this timebase's
                // SYNCOEN and the enable state, with the pin's pattern name as the ownership key.
                for (int p = 0; p < MAX_SYNCO_PINS; p++) {
                    if (pinSYNCO[p] != null) {
                        if (pwmSYNCOEN[timer] == 1 && pwmEnabled) {
                            // acquire pin
                            pinSYNCO[p].acquireOwnership(PATTERN_SYNCO[p]);
                        } else {
                            // release pin
                            pinSYNCO[p].releaseOwnership(PATTERN_SYNCO[p]);
                        }
                    }
                }
                updating = false;
            }
        }
    }

    /**
     * Turns the PCLKDIV code into a divisor, and unknown codes fall through to divide-by-1. For
     * example, code 3 stores 8, so the master counter then advances once every 8 PWM ticks.
     */
    protected class ObserverPTCON2 implements SFR.SFRObserver {
        protected int timer = 0;

        public ObserverPTCON2(int timer) {
            this.timer = timer;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                switch ((int) generator.getFieldValue(FIELD_PCLKDIV)) {
                    default:
                    case PCLKDIV_1:
                        pwmPCLKDIV[timer] = 1;
                        break;
                    case PCLKDIV_2:
                        pwmPCLKDIV[timer] = 2;
                        break;
                    case PCLKDIV_4:
                        pwmPCLKDIV[timer] = 4;
                        break;
                    case PCLKDIV_8:
                        pwmPCLKDIV[timer] = 8;
                        break;
                    case PCLKDIV_16:
                        pwmPCLKDIV[timer] = 16;
                        break;
                    case PCLKDIV_32:
                        pwmPCLKDIV[timer] = 32;
                        break;
                    case PCLKDIV_64:
                        pwmPCLKDIV[timer] = 64;
                        break;
                }
                updating = false;
            }
        }
    }

    /**
     * Clears the Active and Latched flags of every module for both faults and current limits. The
     * Ending flags are not touched.
     */
    protected void resetFaultValues() {
        for (int p = 0; p < MAX_PWMS; p++) {
            pwmCurrentLimitActive[p] = false;
            pwmCurrentLimitLatched[p] = false;
            pwmFaultActive[p] = false;
            pwmFaultLatched[p] = false;
        }
    }

    /**
     * Primary and secondary timers
     */
    protected class ObserverPTPER implements SFR.SFRObserver {
        protected int timer = 0;

        public ObserverPTPER(int timer) {
            this.timer = timer;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                // PTPER is the last count before the wrap: a value of 99 gives master counts 0 to
                // 99, so one cycle is 100 prescaled steps.
                pwmTPER[timer] = (int) generator.read();
                updating = false;
            }
        }
    }

    /**
     * Copies the per-module control fields. Optional fields are read only when the SFR has them;
     * otherwise the previous value stays.
     */
    protected class ObserverPWMCON implements SFR.SFRObserver {
        protected int pwm = 0;

        public ObserverPWMCON(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                int curTRGIEN = pwmTRGIEN[pwm];
                if (generator.hasField(FIELD_CAM)) {
                    pwmCAM[pwm] = (int) generator.getFieldValue(FIELD_CAM);
                }
                if (generator.hasField(FIELD_CLIEN)) {
                    pwmCLIEN[pwm] = (int) generator.getFieldValue(FIELD_CLIEN);
                }
                pwmDTC[pwm] = (int) generator.getFieldValue(FIELD_DTC);
                if (generator.hasField(FIELD_DTCP)) {
                    pwmDTCP[pwm] = (int) generator.getFieldValue(FIELD_DTCP);
                }
                if (generator.hasField(FIELD_FLTIEN)) {
                    pwmFLTIEN[pwm] = (int) generator.getFieldValue(FIELD_FLTIEN);
                }
                pwmITB[pwm] = (int) generator.getFieldValue(FIELD_ITB);
                pwmMDCS[pwm] = (int) generator.getFieldValue(FIELD_MDCS);
                if (generator.hasField(FIELD_MTBS)) {
                    pwmMTBS[pwm] = (int) generator.getFieldValue(FIELD_MTBS);
                }
                pwmTRGIEN[pwm] = (int) generator.getFieldValue(FIELD_TRGIEN);
                // TRGSTAT is cleared only on a 1-to-0 change of the stored TRGIEN, not on every
                // write with TRGIEN at 0.
                if (pwmTRGIEN[pwm] == 0 && curTRGIEN == 1) {
                    generator.privilegedSetFieldValue(FIELD_TRGSTAT, 0L);
                }
                updating = false;
            }
        }
    }

    /**
     * A PHASE value has two roles. It is the start value of a module's timers when the module
     * follows a master timebase, and the period when the module runs an independent timebase (see
     * resetPWMTimers and getPeriod).
     */
    protected class ObserverPHASE implements SFR.SFRObserver {
        protected int pwm = 0;
        protected int timer = 0;

        public ObserverPHASE(int pwm, int timer) {
            this.pwm = pwm;
            this.timer = timer;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                pwmPHASE[pwm][timer] = generator.read();
                updating = false;
            }
        }
    }

    /**
     * Compare value that checkSpecialEvent matches against this timebase's master counter.
     */
    protected class ObserverSEVTCMP implements SFR.SFRObserver {
        protected int timer = 0;

        public ObserverSEVTCMP(int timer) {
            this.timer = timer;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                pwmSEVTCMP[timer] = generator.read();
                updating = false;
            }
        }
    }

    /**
     * Shared duty value used for both timers of every module whose MDCS selects master duty.
     */
    protected class ObserverMDC implements SFR.SFRObserver {
        public ObserverMDC() {
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                pwmMDC = generator.read();
                updating = false;
            }
        }
    }

    /**
     * The pin index selects the primary (PDC) or secondary (SDC) duty slot; getDutyCycle decides
     * which one a timer uses.
     */
    protected class ObserverDC implements SFR.SFRObserver {
        protected int pwm = 0;
        protected int pin = 0;

        public ObserverDC(int pwm, int pin) {
            this.pwm = pwm;
            this.pin = pin;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                pwmDC[pwm][pin] = generator.read();
                updating = false;
            }
        }
    }

    /**
     * Copies the output control fields, acquires or releases pin ownership per PEN bit, and turns
     * SWAP and override changes into pending flags that updatePins applies.
     */
    protected class ObserverIOCON implements SFR.SFRObserver {
        protected int pwm = 0;

        public ObserverIOCON(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                // The old SWAP and override enables are captured before the re-read, so the
                // changes can be detected afterwards.
                int oldSWAP = pwmSWAP[pwm];
                int oldOVRENH = pwmOVREN[pwm][PIN_HI];
                int oldOVRENL = pwmOVREN[pwm][PIN_LO];
                pwmPMOD[pwm] = (int) generator.getFieldValue(FIELD_PMOD);
                pwmCLDAT[pwm] = (int) generator.getFieldValue(FIELD_CLDAT);
                pwmFLTDAT[pwm] = (int) generator.getFieldValue(FIELD_FLTDAT);
                pwmOSYNC[pwm] = (int) generator.getFieldValue(FIELD_OSYNC);
                pwmOVRDAT[pwm] = (int) generator.getFieldValue(FIELD_OVRDAT);
                if (generator.hasField(FIELD_SWAP)) {
                    pwmSWAP[pwm] = (int) generator.getFieldValue(FIELD_SWAP);
                }
                for (int p = PIN_HI; p < MAX_PINS_PER_PWM; p++) {
                    pwmPEN[pwm][p] = (int) generator.getFieldValue(FIELD_PEN[p]);
                    pwmPOL[pwm][p] = (int) generator.getFieldValue(FIELD_POL[p]);
                    pwmOVREN[pwm][p] = (int) generator.getFieldValue(FIELD_OVREN[p]);
                }
                for (int p = PIN_HI; p < MAX_PINS_PER_PWM; p++) {
                    // set pin io state per PENH / PENL
                    if (pwmPEN[pwm][p] == 1) {
                        pinPWM[pwm][p].acquireOwnership(pinNamePWM[pwm][p]);
                        pinPWM[pwm][p].setIOState(Pin.IOState.OUTPUT);
                    } else {
                        pinPWM[pwm][p].releaseOwnership(pinNamePWM[pwm][p]);
                    }
                }
                // The |= keeps an earlier pending change until updatePins consumes it, even if
                // SWAP is written back to its old value in the meantime.
                pwmSWAPPending[pwm] |= pwmSWAP[pwm] != oldSWAP;
                // Override changes are deferred only with OSYNC set. Without it, the new enable
                // takes effect on the next tick through the non-pending branch in updatePins.
                if (pwmOSYNC[pwm] == 1) {
                    pwmOVRPending[pwm][PIN_HI] |= pwmOVREN[pwm][PIN_HI] != oldOVRENH;
                    pwmOVRPending[pwm][PIN_LO] |= pwmOVREN[pwm][PIN_LO] != oldOVRENL;
                }
                updating = false;
            }
        }
    }

    /**
     * Stores TRGDIV and TRGSTRT plus one as reload values. A new value reaches the running
     * countdowns only when the divider next reloads in checkTriggers or when resetTriggerScalers
     * runs on an enable change.
     */
    protected class ObserverTRGCON implements SFR.SFRObserver {
        protected int pwm = 0;

        public ObserverTRGCON(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                pwmTRGDIV[pwm] = (int) generator.getFieldValue(FIELD_TRGDIV) + 1;
                if (generator.hasField(FIELD_DTM)) {
                    pwmTRGDTM[pwm] = (int) generator.getFieldValue(FIELD_DTM);
                }
                pwmTRGSTRT[pwm] = (int) generator.getFieldValue(FIELD_TRGSTRT) + 1;
                updating = false;
            }
        }
    }

    /**
     * Compare value per module and trigger. checkTriggers matches it against the module's own
     * timer, not the master counter.
     */
    protected class ObserverTRIG implements SFR.SFRObserver {
        protected int pwm = 0;
        protected int trig = 0;

        public ObserverTRIG(int pwm, int trig) {
            this.pwm = pwm;
            this.trig = trig;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                pwmTRIG[pwm][trig] = (int) generator.read();
                updating = false;
            }
        }
    }

    /**
     * Dead time used for a rising high edge in positive mode and for a falling low edge in
     * negative mode.
     */
    protected class ObserverDTR implements SFR.SFRObserver {
        protected int pwm = 0;

        public ObserverDTR(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                pwmDTR[pwm] = generator.read();
                updating = false;
            }
        }
    }

    /**
     * Dead time for the opposite edges, and the only dead time used in center-aligned
     * complementary mode.
     */
    protected class ObserverALTDTR implements SFR.SFRObserver {
        protected int pwm = 0;

        public ObserverALTDTR(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                pwmALTDTR[pwm] = generator.read();
                updating = false;
            }
        }
    }

    /**
     * Computes all new fault and current-limit settings first and commits them only at the end.
     * Re-attaching a pin observer compares the new source with the old one still held in pwmFLTSRC
     * or pwmCLSRC, so committing earlier would hide the change.
     */
    protected class ObserverFCLCON implements SFR.SFRObserver {
        protected int pwm = 0;

        public ObserverFCLCON(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                int newCLMOD = pwmCLMOD[pwm];
                if (generator.hasField(FIELD_CLMOD)) {
                    newCLMOD = (int) generator.getFieldValue(FIELD_CLMOD);
                }
                int newCLPOL = (int) generator.getFieldValue(FIELD_CLPOL);
                int newCLSRC = (int) generator.getFieldValue(FIELD_CLSRC);
                int newFLTMOD = (int) generator.getFieldValue(FIELD_FLTMOD);
                int newFLTPOL = (int) generator.getFieldValue(FIELD_FLTPOL);
                int newFLTSRC = (int) generator.getFieldValue(FIELD_FLTSRC);
                int newIFLTMOD = pwmIFLTMOD[pwm];
                if (generator.hasField(FIELD_IFLTMOD)) {
                    newIFLTMOD = (int) generator.getFieldValue(FIELD_IFLTMOD);
                }

                switch (newFLTMOD) {
                    case FLTMOD_LATCHED:
                    case FLTMOD_CYCLE:
                        // are they mapping to a different pin... update pointers as needed
                        if (pwmFLTObserver[pwm] != null && newFLTSRC != pwmFLTSRC[pwm]) {
                            int oldFltPinNum = getFLTPinNumber(pwmFLTSRC[pwm]);
                            if ((oldFltPinNum != -1) && (pinFLT[oldFltPinNum] != null)) {
                                // remove old observer
                                pinFLT[oldFltPinNum].removeObserver(pwmFLTObserver[pwm]);
                            }
                            pwmFLTObserver[pwm] = null;
                        }
                        // This also runs on the first write in an enabled mode, when no observer
                        // exists yet. If the new source has no pin, the observer stays null and
                        // nothing is sampled.
                        if (pwmFLTObserver[pwm] == null) {
                            // add to new fltpin
                            int newFltPinNum = getFLTPinNumber(newFLTSRC);
                            if ((newFltPinNum != -1) && (pinFLT[newFltPinNum] != null)) {
                                pwmFLTObserver[pwm] = new ObserverFLT(pwm);
                                pinFLT[newFltPinNum].addObserver(pwmFLTObserver[pwm]);
                                pwmFLT[pwm] = pinFLT[newFltPinNum].get();
                            }
                        }
                        break;
                    case FLTMOD_DISABLE:
                    default:
                        // In disable mode a latched fault is released only after software has
                        // cleared the module interrupt flag. The pin observer stays attached, but
                        // checkForFault no longer activates because the mode is neither latched
                        // nor cycle.
                        if (pwmFaultLatched[pwm]) {
                            if (sfrIFSTrigger[pwm].getFieldValue(FIELD_PWMIF[pwm]) == 0L) {
                                pwmFaultLatched[pwm] = false;
                            }
                        }
                        break;
                }
                switch (newCLMOD) {
                    case CLMOD_LATCHED:
                    case CLMOD_CYCLE:
                        // are they mapping to a different pin... update pointers as needed
                        if (pwmCLObserver[pwm] != null && newCLSRC != pwmCLSRC[pwm]) {
                            int oldClPinNum = getFLTPinNumber(pwmCLSRC[pwm]);
                            if ((oldClPinNum != -1) && (pinFLT[oldClPinNum] != null)) {
                                // remove old observer
                                pinFLT[oldClPinNum].removeObserver(pwmCLObserver[pwm]);
                            }
                            pwmCLObserver[pwm] = null;
                        }
                        if (pwmCLObserver[pwm] == null) {
                            // add to new fltpin
                            int newClPinNum = getFLTPinNumber(newCLSRC);
                            if ((newClPinNum != -1) && (pinFLT[newClPinNum] != null)) {
                                pwmCLObserver[pwm] = new ObserverCL(pwm);
                                pinFLT[newClPinNum].addObserver(pwmCLObserver[pwm]);
                                pwmCL[pwm] = pinFLT[newClPinNum].get();
                            }
                        }
                        break;
                    case CLMOD_DISABLE:
                    default:
                        // Same release rule as for a latched fault: the latch drops only when the
                        // module interrupt flag reads 0 at the time of this write.
                        if (pwmCurrentLimitLatched[pwm]) {
                            if (sfrIFSTrigger[pwm].getFieldValue(FIELD_PWMIF[pwm]) == 0L) {
                                pwmCurrentLimitLatched[pwm] = false;
                            }
                        }
                        break;
                }
                // Committed only after both switches, so the comparisons above saw the old
                // sources.
                pwmCLMOD[pwm] = newCLMOD;
                pwmCLPOL[pwm] = newCLPOL;
                pwmCLSRC[pwm] = newCLSRC;
                pwmFLTMOD[pwm] = newFLTMOD;
                pwmFLTPOL[pwm] = newFLTPOL;
                pwmFLTSRC[pwm] = newFLTSRC;
                pwmIFLTMOD[pwm] = newIFLTMOD;

                updating = false;
            }
        }
    }

    /**
     * Copies the edge triggers and blanking selections. Turning off FLTLEBEN or CLLEBEN also stops
     * any blanking countdown running for that input.
     */
    protected class ObserverLEBCON implements SFR.SFRObserver {
        protected int pwm = 0;

        public ObserverLEBCON(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                if (generator.hasField(FIELD_PHR)) {
                    pwmPHR[pwm] = (int) generator.getFieldValue(FIELD_PHR);
                }
                if (generator.hasField(FIELD_PHF)) {
                    pwmPHF[pwm] = (int) generator.getFieldValue(FIELD_PHF);
                }
                if (generator.hasField(FIELD_PLR)) {
                    pwmPLR[pwm] = (int) generator.getFieldValue(FIELD_PLR);
                }
                if (generator.hasField(FIELD_PLF)) {
                    pwmPLF[pwm] = (int) generator.getFieldValue(FIELD_PLF);
                }
                if (generator.hasField(FIELD_FLTLEBEN)) {
                    pwmFLTLEBEN[pwm] = (int) generator.getFieldValue(FIELD_FLTLEBEN);
                }
                if (generator.hasField(FIELD_CLLEBEN)) {
                    pwmCLLEBEN[pwm] = (int) generator.getFieldValue(FIELD_CLLEBEN);
                }
                if (generator.hasField(FIELD_BCH)) {
                    pwmBCH[pwm] = (int) generator.getFieldValue(FIELD_BCH);
                }
                if (generator.hasField(FIELD_BCL)) {
                    pwmBCL[pwm] = (int) generator.getFieldValue(FIELD_BCL);
                }
                if (generator.hasField(FIELD_BPHH)) {
                    pwmBPHH[pwm] = (int) generator.getFieldValue(FIELD_BPHH);
                }
                if (generator.hasField(FIELD_BPHL)) {
                    pwmBPHL[pwm] = (int) generator.getFieldValue(FIELD_BPHL);
                }
                if (generator.hasField(FIELD_BPLH)) {
                    pwmBPLH[pwm] = (int) generator.getFieldValue(FIELD_BPLH);
                }
                if (generator.hasField(FIELD_BPLL)) {
                    pwmBPLL[pwm] = (int) generator.getFieldValue(FIELD_BPLL);
                }
                if (generator.hasField(FIELD_LEB)) {
                    pwmLEB[pwm] = (int) generator.getFieldValue(FIELD_LEB);
                }
                if (pwmFLTLEBEN[pwm] == 0) {
                    pwmLEBFLTTimer[pwm] = 0;
                }
                if (pwmCLLEBEN[pwm] == 0) {
                    pwmLEBCLTimer[pwm] = 0;
                }

                updating = false;
            }
        }
    }

    /**
     * Writes the same pwmLEB slot as the LEB field of LEBCON, so whichever of the two registers
     * was written last sets the blanking length.
     */
    protected class ObserverLEBDLY implements SFR.SFRObserver {
        protected int pwm = 0;

        public ObserverLEBDLY(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                if (generator.hasField(FIELD_LEB)) {
                    pwmLEB[pwm] = (int) generator.getFieldValue(FIELD_LEB);
                }
                updating = false;
            }
        }
    }

    /**
     * BLANKSEL picks the module whose high pin feeds the blanking conditions, CHOPSEL picks the
     * chop source, and CHOPHEN and CHOPLEN pick which outputs are chopped.
     */
    protected class ObserverAUXCON implements SFR.SFRObserver {
        protected int pwm = 0;

        public ObserverAUXCON(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                if (generator.hasField(FIELD_HRPDIS)) {
                    pwmHRPDIS[pwm] = (int) generator.getFieldValue(FIELD_HRPDIS);
                }
                if (generator.hasField(FIELD_HRDDIS)) {
                    pwmHRDDIS[pwm] = (int) generator.getFieldValue(FIELD_HRDDIS);
                }
                if (generator.hasField(FIELD_BLANKSEL)) {
                    pwmBLANKSEL[pwm] = (int) generator.getFieldValue(FIELD_BLANKSEL);
                }
                if (generator.hasField(FIELD_CHOPSEL)) {
                    pwmCHOPSEL[pwm] = (int) generator.getFieldValue(FIELD_CHOPSEL);
                }
                if (generator.hasField(FIELD_CHOPHEN)) {
                    pwmCHOPHEN[pwm] = (int) generator.getFieldValue(FIELD_CHOPHEN);
                }
                if (generator.hasField(FIELD_CHOPLEN)) {
                    pwmCHOPLEN[pwm] = (int) generator.getFieldValue(FIELD_CHOPLEN);
                }
                updating = false;
            }
        }
    }

    /**
     * Maps an FLTSRC or CLSRC code to an index into pinFLT, or -1 if the code is out of range.
     * With remappable pins, codes 0 to 7 map to indexes 1 to 8 (code 3 gives FLT5). Without them,
     * codes 8 to 30 map to 0 to 22 (code 8 gives FLT1, code 30 gives FLT23).
     */
    protected int getFLTPinNumber(int FLTSRC) {
        int fltPinNumber = -1;
        if (remappablePinsPresent) {
            if (FLTSRC < 8 && FLTSRC >= 0) {
                fltPinNumber = FLTSRC + 1;
            }
        } else {
            // device doesn't have remappable pins
            if (FLTSRC > 7 && FLTSRC < 31) {
                fltPinNumber = FLTSRC - 8;
            }
        }
        return fltPinNumber;
    }

    /**
     * Reads the chop clock enable and period shared by all modules. The period comes from the CHOP
     * field or, when that is absent, from CHOPCLK.
     */
    protected class ObserverCHOP implements SFR.SFRObserver {
        public ObserverCHOP() {
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
                updating = true;
                if (generator.hasField(FIELD_CHPCLKEN)) {
                    pwmCHPCLKEN = (int) generator.getFieldValue(FIELD_CHPCLKEN);
                }
                if (generator.hasField(FIELD_CHOP)) {
                    pwmCHOP = (int) generator.getFieldValue(FIELD_CHOP);
                } else if (generator.hasField(FIELD_CHOP_ALT)) {
                    pwmCHOP = (int) generator.getFieldValue(FIELD_CHOP_ALT);
                }
                updating = false;
            }
        }
    }


    /**
     * Constructor for the HSPWM object
     *
     * @param name
     */
    public HSPWM(String name) {
        super(name);
    }


    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {

        // Looks up every register and pin by name, then attaches observers. Anything a device
        // lacks stays null and is skipped by the null tests later; sanityCheck rejects only a
        // module that has a PWMCON register but lacks an output pin.
        super.init(ds, pd);

        processor = dataStore.getProcessor();
        peripheralSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        sfrACLKCON = sfrSet.getSFR("ACLKCON");

        sfrCHOP = sfrSet.getSFR(PATTERN_CHOP);
        sfrMDC = sfrSet.getSFR(PATTERN_MDC);
        for (int t = TIMER_PRIMARY; t < MAX_TIMERS; t++) {
            // IFS registers are found by the field they hold rather than by name, because which
            // IFS register holds a given flag is not fixed here.
            sfrIFSSpecEvent[t] = retrieveSFR(PATTERN_IFS, FIELD_PSEMIF[t]);
            sfrPTCON[t] = sfrSet.getSFR(PATTERN_PTCON[t]);
            sfrPTCON2[t] = sfrSet.getSFR(PATTERN_PTCON2[t]);
            sfrPTPER[t] = sfrSet.getSFR(PATTERN_PTPER[t]);
            sfrSEVTCMP[t] = sfrSet.getSFR(PATTERN_SEVTCMP[t]);
        }
        for (int p = 0; p < MAX_PWMS; p++) {
            sfrALTDTR[p] = sfrSet.getSFR(PATTERN_ALTDTR[p]);
            sfrAUXCON[p] = sfrSet.getSFR(PATTERN_AUXCON[p]);
            sfrDTR[p] = sfrSet.getSFR(PATTERN_DTR[p]);
            sfrFCLCON[p] = sfrSet.getSFR(PATTERN_FCLCON[p]);
            sfrIFSTrigger[p] = retrieveSFR(PATTERN_IFS, FIELD_PWMIF[p]);
            sfrIOCON[p] = sfrSet.getSFR(PATTERN_IOCON[p]);
            sfrLEBCON[p] = sfrSet.getSFR(PATTERN_LEBCON[p]);
            sfrLEBDLY[p] = sfrSet.getSFR(PATTERN_LEBDLY[p]);
            sfrPWMCAP[p] = sfrSet.getSFR(PATTERN_PWMCAP[p]);
            sfrPWMCON[p] = sfrSet.getSFR(PATTERN_PWMCON[p]);
            sfrTRGCON[p] = sfrSet.getSFR(PATTERN_TRGCON[p]);
            for (int t = TIMER_PRIMARY; t < MAX_TIMERS; t++) {
                sfrPHASE[p][t] = sfrSet.getSFR(PATTERN_PHASE[p][t]);
            }
            for (int q = PIN_HI; q < MAX_PINS_PER_PWM; q++) {
                sfrDC[p][q] = sfrSet.getSFR(PATTERN_PDC[p][q]);
            }
            for (int t = TRIG_PRIM; t < MAX_TRIGGERS; t++) {
                sfrTRIG[p][t] = sfrSet.getSFR(PATTERN_TRIG[p][t]);
            }
        }


        // A pin entry's signal name is recorded only when the pin was found; sanityCheck later
        // checks the entries that updatePins needs.
        for (int p = 0; p < MAX_PWMS; p++) {
            for (int q = 0; q < MAX_PINS_PER_PWM; q++) {
                pinPWM[p][q] = retrievePin(PATTERN_PWMPIN[p][q]);
                if (pinPWM[p][q] != null) {
                    pinNamePWM[p][q] = ((PinDefault) pinPWM[p][q]).getSignal().getName();
                }
            }
        }

        for (int p = 0; p < MAX_SYNCI_PINS; p++) {
            pinSYNCI[p] = pinSet.getPin(PATTERN_SYNCI[p]);
            // If the first SYNCI pin is missing, the first slot falls back to a pin simply named
            // SYNCI.
            if (p == 0 && pinSYNCI[p] == null) {
                pinSYNCI[p] = pinSet.getPin(PATTERN_SYNCI_ALTERNATE);
            }
        }

        for (int p = 0; p < MAX_SYNCO_PINS; p++) {
            pinSYNCO[p] = pinSet.getPin(PATTERN_SYNCO[p]);
        }

        for (int f = 0; f < MAX_FLT_PINS; f++) {
            pinFLT[f] = pinSet.getPin(PATTERN_FLT[f]);
        }

        // Any RPINR register switches getFLTPinNumber to the remappable numbering of fault
        // sources.
        List<SimulatorDataStore.SFRDesc> sfrDescs = dataStore.getSFRsMatchingPattern(PATTERN_INPUT_SFR, null);
        if (sfrDescs != null && !sfrDescs.isEmpty()) {
            remappablePinsPresent = true;
        }

        // Runs after the pins are resolved and before any observer is attached, so a module with a
        // missing pin fails init with SIM006 instead of failing later in updatePins.
        sanityCheck();

        if (sfrMDC != null) {
            sfrMDC.addObserver(new ObserverMDC());
        }

        if (sfrCHOP != null) {
            sfrCHOP.addObserver(new ObserverCHOP());
        }

        // Observers are attached only to registers that exist. Fields behind a missing register
        // keep their initial zero values in the arrays.
        for (int t = TIMER_PRIMARY; t < MAX_TIMERS; t++) {
            if (sfrPTCON[t] != null) {
                sfrPTCON[t].addObserver(new ObserverPTCON(t));
            }
            if (sfrPTCON2[t] != null) {
                sfrPTCON2[t].addObserver(new ObserverPTCON2(t));
            }
            if (sfrPTPER[t] != null) {
                sfrPTPER[t].addObserver(new ObserverPTPER(t));
            }
            if (sfrSEVTCMP[t] != null) {
                sfrSEVTCMP[t].addObserver(new ObserverSEVTCMP(t));
            }
        }
        for (int p = 0; p < MAX_PWMS; p++) {
            if (sfrPWMCON[p] != null) {
                sfrPWMCON[p].addObserver(new ObserverPWMCON(p));
            }
            if (sfrAUXCON[p] != null) {
                sfrAUXCON[p].addObserver(new ObserverAUXCON(p));
            }
            if (sfrFCLCON[p] != null) {
                sfrFCLCON[p].addObserver(new ObserverFCLCON(p));
            }
            if (sfrIOCON[p] != null) {
                sfrIOCON[p].addObserver(new ObserverIOCON(p));
            }
            if (sfrTRGCON[p] != null) {
                sfrTRGCON[p].addObserver(new ObserverTRGCON(p));
            }
            if (sfrDTR[p] != null) {
                sfrDTR[p].addObserver(new ObserverDTR(p));
            }
            if (sfrALTDTR[p] != null) {
                sfrALTDTR[p].addObserver(new ObserverALTDTR(p));
            }
            if (sfrLEBCON[p] != null) {
                sfrLEBCON[p].addObserver(new ObserverLEBCON(p));
            }
            if (sfrLEBDLY[p] != null) {
                sfrLEBDLY[p].addObserver(new ObserverLEBDLY(p));
            }
            for (int t = TIMER_PRIMARY; t < MAX_TIMERS; t++) {
                if (sfrPHASE[p][t] != null) {
                    sfrPHASE[p][t].addObserver(new ObserverPHASE(p, t));
                }
            }
            for (int q = PIN_HI; q < MAX_PINS_PER_PWM; q++) {
                if (sfrDC[p][q] != null) {
                    sfrDC[p][q].addObserver(new ObserverDC(p, q));
                }
            }
            for (int t = TRIG_PRIM; t < MAX_TRIGGERS; t++) {
                if (sfrTRIG[p][t] != null) {
                    sfrTRIG[p][t].addObserver(new ObserverTRIG(p, t));
                }
            }
        }
    }


    /**
     * Throws when a module has a PWMCON register but either output pin is missing. updatePins
     * reads both pins of every module that has a PWMCON.
     */
    protected void sanityCheck() {
        for (int p = 0; p < MAX_PWMS; p++) {
            if (sfrPWMCON[p] != null) {
                for (int q = 0; q < MAX_PINS_PER_PWM; q++) {
                    if (pinPWM[p][q] == null) {
                        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin" + PATTERN_PWMPIN[p][q]);
                    }
                }
            }
        }
    }


    @Override
    public void update() {
        // While the core is in IDLE or SLEEP, no time accumulates and no tick runs.
        if (processor.getOperatingMode() != OperatingMode.IDLE && processor.getOperatingMode() != OperatingMode.SLEEP) {
            // The first call after enabling returns before any tick, so counting starts on the
            // next call.
            if (delayOneCycleForStartup) {
                delayOneCycleForStartup = false;
                return;
            }
            // SYNCO pins are set to their inactive level on every call, and processSyncOut drives
            // the active level after a wrap. A sync pulse therefore lasts until the next call.
            initSyncOut();
            for (int t = TIMER_PRIMARY; t < MAX_TIMERS; t++) {
                pwmTimerReset[t] = false;
            }
            double nanoSecsPerIns = processor.getNanoSecondsPerInstruction();
            // The tick length comes from the data store's auxiliary clock rate. A fixed length
            // replaces it when no ACLKCON register was found.
            double nanoSecsPerPWM = 1E09 / dataStore.getAuxCyclesPerSecond();
            if (sfrPTCON2 != null && sfrACLKCON == null) {
                nanoSecsPerPWM = 8.333333333333334;
            }
            // One instruction time is added per call. For example, 25 ns per instruction and a 10
            // ns tick give 2 ticks with 5 ns carried over, and the next call then runs 3 ticks.
            nanoSecsProc += nanoSecsPerIns;
            while (nanoSecsPWM + nanoSecsPerPWM <= nanoSecsProc) {
                // Timers move first in each tick, so the events, fault clearing and pin levels all
                // see this tick's counts.
                updateTimers();
                updateChopClocks();
                updatePushPullPhase();
                checkSpecialEvent();
                checkTriggers();
                checkFaultAndCurrentLimitEnd();
                updatePins();
                nanoSecsPWM += nanoSecsPerPWM;
            }
            processSyncOut();
        }
    }

    /**
     * Each master timebase advances once every PCLKDIV ticks and wraps once it passes PTPER. On
     * that same prescaled step, each module's counter for that timebase advances too. In edge mode
     * a module counter wraps after passing getPeriod; in center-aligned independent mode it
     * bounces between 0 and the period.
     */
    protected void updateTimers() {
        long period = 0;
        long prevTimerVal = 0;
        for (int t = TIMER_PRIMARY; t < MAX_TIMERS; t++) {
            pwmPrescaler[t]++;
            if (pwmPrescaler[t] >= pwmPCLKDIV[t]) {
                pwmPrescaler[t] = 0;
                isfrMTMR[t]++;
                if (isfrMTMR[t] > pwmTPER[t]) {
                    isfrMTMR[t] = 0;
                    pwmTimerReset[t] = true;
                }
                for (int p = 0; p < MAX_PWMS; p++) {
                    if (sfrPWMCON[p] != null) {
                        prevTimerVal = isfrTMR[p][t];

                        //  update module timer
                        if (pwmDirection[p][t] == DIR_UP) {
                            isfrTMR[p][t]++;
                        } else {
                            isfrTMR[p][t]--;
                        }
                        period = getPeriod(p, t);
                        if (pwmCAM[p] == CAM_CENTER && pwmITB[p] == ITB_INDEPENDENT) {
                            // center aligned mode is enabled for pwm and we are unlocking the two edges (primary/secondary timers do not share edges)
                            if (isfrTMR[p][t] > prevTimerVal && isfrTMR[p][t] >= period) {
                                // With period 4 the counter runs 0, 1, 2, 3, 4, turns down at 4,
                                // runs 3, 2, 1, 0, and turns up again at 0.
                                pwmDirection[p][t] = DIR_DOWN;
                            } else if (isfrTMR[p][t] < prevTimerVal && isfrTMR[p][t] <= 0) {
                                pwmDirection[p][t] = DIR_UP;
                            }
                        } else {
                            // only using single timer per pwm module in "edge aligned fashion", or two timers are unlocked and locked as timers
                            if (isfrTMR[p][t] > period) {
                                // Edge mode with period 4 counts 0 to 4 and then restarts at 0, so
                                // a cycle spans period plus one steps.
                                isfrTMR[p][t] = 0;
                            }
                        }
                    }
                }
            }
        }
        // update LEB timers
        for (int p = 0; p < MAX_PWMS; p++) {
            // Blanking countdowns drop once per PWM tick, regardless of the prescaler.
            if (pwmLEBFLTTimer[p] > 0) {
                pwmLEBFLTTimer[p]--;
            }
            if (pwmLEBCLTimer[p] > 0) {
                pwmLEBCLTimer[p]--;
            }
        }
    }

    /**
     * With the chop clock enabled, each module's counter toggles the chop state when it reaches
     * pwmCHOP. For example, CHOP 3 flips the state every 3 ticks, a 6-tick cycle, and CHOP 0 flips
     * it every tick. With the clock disabled, the state is held at 1, so nothing is chopped.
     */
    protected void updateChopClocks() {
        for (int p = 0; p < MAX_PWMS; p++) {
            if (pwmCHPCLKEN == 1) {
                pwmCHOPClock[p]++;
                if (pwmCHOPClock[p] >= pwmCHOP) {
                    pwmCHOPClock[p] = 0;
                    pwmCHOPState[p] = 1 - pwmCHOPState[p];
                }
            } else {
                pwmCHOPClock[p] = 0;
                pwmCHOPState[p] = 1;
            }
        }
    }

    /**
     * Returns 1 to pass the outputs or 0 to force chopped outputs LOW. Source 0 is the chop clock.
     * Sources 1 to 9 follow the live high pin of module source minus one, so CHOPSEL 2 follows
     * module index 1. Other codes, or a missing pin, give 1.
     */
    protected int getChopState(int pwm) {
        int chopState = 1;
        switch (pwmCHOPSEL[pwm]) {
            case CHOPSEL_CLOCK:
                chopState = pwmCHOPState[pwm];
                break;
            case CHOPSEL_PWM1H:
            case CHOPSEL_PWM2H:
            case CHOPSEL_PWM3H:
            case CHOPSEL_PWM4H:
            case CHOPSEL_PWM5H:
            case CHOPSEL_PWM6H:
            case CHOPSEL_PWM7H:
            case CHOPSEL_PWM8H:
            case CHOPSEL_PWM9H:
                if (pinPWM[pwmCHOPSEL[pwm] - 1][PIN_HI] != null) {
                    chopState = pinPWM[pwmCHOPSEL[pwm] - 1][PIN_HI].get() == Pin.PinState.HIGH ? 1 : 0;
                }
                break;
            default:
                break;
        }
        return chopState;
    }

    /**
     * gets period based on module
     *
     * @param pwm
     * @param timer
     * @return
     */
    protected long getPeriod(int pwm, int timer) {
        // On a master timebase the period is the PTPER of the timebase chosen by MTBS. On an
        // independent timebase PHASE acts as the period, and the secondary timer uses SPHASE only
        // in independent output mode.
        long period = 0;
        if (pwmITB[pwm] == ITB_MASTER) {
            period = pwmTPER[pwmMTBS[pwm]];
        } else {
            period = pwmPHASE[pwm][TIMER_PRIMARY];
            if (timer == TIMER_SECONDARY && pwmPMOD[pwm] == PMOD_INDEPENDENT) {
                period = pwmPHASE[pwm][TIMER_SECONDARY];
            }
        }
        return period;
    }

    /**
     * gets current timer value for module
     *
     * @param pwm
     * @param timer
     * @return
     */
    protected long getTimer(int pwm, int timer) {
        long curTimer = 0;
        curTimer = isfrTMR[pwm][timer];
        return curTimer;
    }

    protected long getPrescaler(int pwm, int timer) {
        // Makes the same timebase choice as getPeriod. Callers test for 0 together with a module
        // timer at 0 to detect the first tick of a module cycle.
        long prescaler = 0;
        if (pwmITB[pwm] == ITB_MASTER) {
            prescaler = pwmPrescaler[pwmMTBS[pwm]];
        } else {
            prescaler = pwmPrescaler[TIMER_PRIMARY];
            if (timer == TIMER_SECONDARY && pwmPMOD[pwm] == PMOD_INDEPENDENT) {
                prescaler = pwmPrescaler[TIMER_SECONDARY];
            }
        }
        return prescaler;
    }


    /**
     * gets this module's current duty cycle value
     *
     * @param pwm
     * @param timer
     * @return
     */
    protected long getDutyCycle(int pwm, int timer) {
        // With MDCS set, MDC is the duty for both timers. Otherwise the duty is PDC, and the
        // secondary timer uses SDC only in independent output mode.
        long dutyCycle = 0;
        dutyCycle = pwmMDC;
        if (pwmMDCS[pwm] == MDCS_INDEPENDENT) {
            dutyCycle = pwmDC[pwm][PIN_HI];
            if (pwmPMOD[pwm] == PMOD_INDEPENDENT && timer == TIMER_SECONDARY) {
                dutyCycle = pwmDC[pwm][PIN_LO];
            }
        }
        return dutyCycle;
    }

    /**
     * update() runs only while the peripheral is on the active list. Enabling also arms the
     * one-call startup delay, and disabling clears it.
     */
    protected void processPWMActiveState() {
        delayOneCycleForStartup = false;
        if (pwmEnabled) {
            peripheralSet.addToActivePeripheralList(this);
            delayOneCycleForStartup = true;
        } else {
            peripheralSet.removeFromActivePeripheralList(this);
        }
    }

    public long getMTMR(int timer) {
        // Returns the raw master counter, with no timebase selection applied.
        return isfrMTMR[timer];
    }

    public long getTMR(int pwm, int timer) {
        // Returns the raw module counter for the given timer index.
        return isfrTMR[pwm][timer];
    }


    protected void resetMainTimers() {
        // Zeroing both accumulators drops any part-tick carried between calls, so tick timing
        // restarts from this point.
        nanoSecsProc = 0;
        nanoSecsPWM = 0;
        for (int t = TIMER_PRIMARY; t < MAX_TIMERS; t++) {
            isfrMTMR[t] = 0;
        }
    }

    protected void resetPWMTimers() {
        for (int p = 0; p < MAX_PWMS; p++) {
            for (int t = TIMER_PRIMARY; t < MAX_TIMERS; t++) {
                // A module on a master timebase restarts at its PHASE value (SPHASE for the
                // secondary timer in independent output mode), which offsets it from the other
                // modules. An independent module restarts at 0.
                if (pwmITB[p] == ITB_MASTER) {
                    isfrTMR[p][t] = pwmPHASE[p][TIMER_PRIMARY];
                    if (pwmPMOD[p] == PMOD_INDEPENDENT && t == TIMER_SECONDARY) {
                        isfrTMR[p][t] = pwmPHASE[p][TIMER_SECONDARY];
                    }
                } else {
                    isfrTMR[p][t] = 0;
                }
            }
        }
    }

    protected void resetSpecEventPostcalers() {
        for (int t = TIMER_PRIMARY; t < MAX_TIMERS; t++) {
            pwmSpecEventPS[t] = 0;
        }
    }

    protected void latchInitValues() {
        // latch initial values for sync input pin states
        for (int p = 0; p < MAX_SYNCI_PINS; p++) {
            if (pinSYNCI[p] != null) {
                pwmSYNCIState[p] = pinSYNCI[p].get();
            }
        }
        // latch dead times
        for (int p = 0; p < MAX_PWMS; p++) {
            // Any dead time in progress is cancelled, so the first edges after enabling are judged
            // from scratch.
            pwmDeadTimerHi[p] = 0;
            pwmDeadTimerLo[p] = 0;
        }
    }


    /**
     * starts sync out pulse
     */
    protected void processSyncOut() {
        // Drives the active SYNCO level (LOW when SYNCPOL is 1, HIGH otherwise) for each timebase
        // that wrapped during this call. The SYNCO index matches the timebase index.
        for (int p = TIMER_PRIMARY; p < MAX_TIMERS; p++) {
            if (pwmTimerReset[p] && pinSYNCO[p] != null) {
                pinSYNCO[p].set(pwmSYNCPOL[p] == 1 ? Pin.PinState.LOW : Pin.PinState.HIGH);
            }
        }
    }

    protected void initSyncOut() {
        for (int p = TIMER_PRIMARY; p < MAX_TIMERS; p++) {
            // The inactive level is driven only where SYNCOEN is set and the pin exists, so a
            // disabled sync output is left alone.
            if (pwmSYNCOEN[p] == 1 && pinSYNCO[p] != null) {
                pinSYNCO[p].set(pwmSYNCPOL[p] == 1 ? Pin.PinState.HIGH : Pin.PinState.LOW);
            }
        }
    }

    /**
     * When a master counter equals SEVTCMP, the postscaler counts; the event fires once the count
     * exceeds SEVTPS, so SEVTPS 2 fires on every third match. Firing sets SESTAT, sends the event
     * and, with SEIEN, sets the special event interrupt flag. A divisor above 1 holds the counter
     * at one value for several ticks, and each of those ticks counts as a match.
     */
    protected void checkSpecialEvent() {
        for (int t = TIMER_PRIMARY; t < MAX_TIMERS; t++) {
            if (sfrPTCON[t] != null) {
                if (isfrMTMR[t] == pwmSEVTCMP[t]) {
                    pwmSpecEventPS[t]++;
                    if (pwmSpecEventPS[t] > pwmSEVTPS[t]) {
                        pwmSpecEventPS[t] = 0;
                        sfrPTCON[t].setFieldValue(FIELD_SESTAT, 1L);
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, PERIPH_EVENT_SEVTCMP[t]);
                        if (pwmSEIEN[t] == 1) {
                            sfrIFSSpecEvent[t].setFieldValue(FIELD_PSEMIF[t], 1L);
                        }
                    }
                }
            }
        }
    }

    /**
     * When a module timer matches TRIG or STRIG, the start delay counts down first; once it is 0,
     * the divider counts down and fires on reaching 0, then reloads TRGDIV plus one. For example,
     * with TRGDIV field 1 (stored 2) and TRGSTRT field 0 (stored 1), the first match clears the
     * delay and takes the divider from 2 to 1, the second match fires, and every second match
     * fires after that.
     */
    protected void checkTriggers() {
        // Cleared per module before its triggers are checked; index 0 is the primary trigger and 1
        // the secondary.
        boolean triggerFired[] = {false, false};

        for (int p = 0; p < MAX_PWMS; p++) {
            if (sfrPWMCON[p] != null) {
                for (int t = TRIG_PRIM; t < MAX_TRIGGERS; t++) {
                    triggerFired[t] = false;
                    if (isfrTMR[p][t] == pwmTRIG[p][t]) {
                        // first apply "trigger start" --  if the current timer should contribute
                        if (pwmTrigDelay[p][t] > 0) {
                            pwmTrigDelay[p][t]--;
                        }
                        if (pwmTrigDelay[p][t] == 0) {
                            //do postscaler
                            if (pwmTrigPrescale[p][t] > 0) {
                                pwmTrigPrescale[p][t]--;
                            }
                            if (pwmTrigPrescale[p][t] == 0) {
                                pwmTrigPrescale[p][t] = pwmTRGDIV[p];
                                triggerFired[t] = true;
                            }
                        }
                    }
                }
                // trigger dual mode if necessary
                if (pwmTRGDTM[p] == 1) {
                    if (triggerFired[TRIG_PRIM] || triggerFired[TRIG_SEC]) {
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, PERIPH_EVENT_TRIG[p]);
                    }
                } else {
                    if (triggerFired[TRIG_PRIM]) {
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, PERIPH_EVENT_TRIG[p]);
                    }
                    if (triggerFired[TRIG_SEC]) {
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, PERIPH_EVENT_TRIGL[p]);
                    }
                }
                // Only the primary trigger sets TRGSTAT and, with TRGIEN, the module interrupt
                // flag; the secondary trigger only raises its event.
                if (triggerFired[TRIG_PRIM]) {
                    sfrPWMCON[p].privilegedSetFieldValue(FIELD_TRGSTAT, 1L);
                    if (pwmTRGIEN[p] == 1) {
                        sfrIFSTrigger[p].setFieldValue(FIELD_PWMIF[p], 1L);
                    }
                }
            }
        }
    }

    protected void resetTriggerScalers() {
        // reset trigger counters
        for (int p = 0; p < MAX_PWMS; p++) {
            for (int q = TRIG_PRIM; q < MAX_TRIGGERS; q++) {
                // Countdowns are loaded from the stored plus-one values. This method and the
                // divider reload in checkTriggers are the only places that load them, so the start
                // delay is consumed once per enable.
                pwmTrigPrescale[p][q] = pwmTRGDIV[p];
                pwmTrigDelay[p][q] = pwmTRGSTRT[p];
            }
        }
    }

    /**
     * Retrieves the single SFR matching the pattern that holds the given field.
     *
     * @param pattern the SFR name pattern
     * @param field   the field of interest
     * @return the retrieved SFR or null if none or more than one matched
     */
    @Override
    protected SFR retrieveSFR(String pattern, String field) {
        // Returns a register only when exactly one SFR matches both the pattern and the field; no
        // match, or several matches, yields null.
        SFR retVal = null;

        List<SimulatorDataStore.SFRDesc> sfrDescs = dataStore.getSFRsMatchingPattern(pattern, field);
        if (sfrDescs != null && sfrDescs.size() == 1) {
            retVal = sfrSet.getSFR(sfrDescs.get(0).getName());
        }
        return retVal;
    }

    @Override
    public void reset() {
        // Only the special event postscalers are cleared here; timers and fault state are reset
        // when PTEN changes.
        resetSpecEventPostcalers();
    }


    /**
     * computes and drives the PWM output pin states for the current PWM clock tick
     */
    protected void updatePins() {
        // Computes both outputs of each module that has a PWMCON, in a fixed order where each step
        // can override the ones before it. The steps are: duty compare, output mode, current-limit
        // data, fault data, overrides, swap, dead-time hold, blanking start and chop. Only pins
        // whose level changed are written.
        Pin.PinState curPinStateHi = Pin.PinState.LOW;
        Pin.PinState curPinStateLo = Pin.PinState.LOW;
        int dat = 0;
        long dutyCycleHi = 0;
        long dutyCycleLo = 0;
        Pin.PinState newPinStateHi = Pin.PinState.LOW;
        Pin.PinState newPinStateLo = Pin.PinState.LOW;
        Pin.PinState newPinStateHiTemp = Pin.PinState.LOW;
        Pin.PinState newPinStateLoTemp = Pin.PinState.LOW;
        int pol = 0;
        int shift = 0;
        Pin.PinState tempPinState = Pin.PinState.LOW;
        long timerHi = 0;
        long timerLo = 0;

        for (int p = 0; p < MAX_PWMS; p++) {
            if (sfrPWMCON[p] != null) {
                // The current levels are read from the pins themselves, so dead time and blanking
                // judge edges against what was driven on the last tick.
                curPinStateHi = pinPWM[p][PIN_HI].get();
                curPinStateLo = pinPWM[p][PIN_LO].get();
                dutyCycleHi = getDutyCycle(p, TIMER_PRIMARY);
                dutyCycleLo = getDutyCycle(p, TIMER_SECONDARY);
                newPinStateHi = curPinStateHi;
                newPinStateLo = curPinStateLo;
                timerHi = getTimer(p, TIMER_PRIMARY);
                timerLo = getTimer(p, TIMER_SECONDARY);
                //  set up new pin state high (timer < duty cycle: ON else OFF, inverted per polarity)
                if (timerHi < dutyCycleHi) {
                    // With timer 30, duty 50 and POLH 0 the pin is HIGH, and with timer 50 it is
                    // LOW. A duty of 0 keeps the output inactive, and in edge mode a duty above
                    // the period keeps it active.
                    newPinStateHi = pwmPOL[p][PIN_HI] == 0 ? Pin.PinState.HIGH : Pin.PinState.LOW;
                } else {
                    newPinStateHi = pwmPOL[p][PIN_HI] == 0 ? Pin.PinState.LOW : Pin.PinState.HIGH;
                }
                // if we're in push-pull mode and this is the secondary phase of the PWM, override the high side and have it off
                if (pwmPMOD[p] == PMOD_PUSH_PULL && pushPullPhase[p] == 1) {
                    newPinStateHi = Pin.PinState.LOW;
                }
                //  Now handle different PMOD's (if necessary):
                switch (pwmPMOD[p]) {
                    case PMOD_PUSH_PULL:
                        if (pushPullPhase[p] == 0) {
                            // Phase 0 drives only the high side from the compare, and phase 1
                            // drives only the low side from the secondary duty.
                            newPinStateLo = Pin.PinState.LOW;
                        } else {
                            if (timerLo < dutyCycleLo) {
                                newPinStateLo = pwmPOL[p][PIN_LO] == 0 ? Pin.PinState.HIGH : Pin.PinState.LOW;
                            } else {
                                newPinStateLo = pwmPOL[p][PIN_LO] == 0 ? Pin.PinState.LOW : Pin.PinState.HIGH;
                            }
                        }
                        break;
                    case PMOD_INDEPENDENT:
                        if (timerLo < dutyCycleLo) {
                            newPinStateLo = pwmPOL[p][PIN_LO] == 0 ? Pin.PinState.HIGH : Pin.PinState.LOW;
                        } else {
                            newPinStateLo = pwmPOL[p][PIN_LO] == 0 ? Pin.PinState.LOW : Pin.PinState.HIGH;
                        }
                        break;
                    case PMOD_REDUNDANT:
                        // In redundant mode both pins carry the same level as the high side.
                        newPinStateLo = newPinStateHi;
                        break;
                    case PMOD_COMPLEMENTARY:
                        // Complementary mode inverts the already polarity-adjusted high level, so
                        // POLL does not affect the low pin in this mode.
                        newPinStateLo = (newPinStateHi == Pin.PinState.HIGH) ? Pin.PinState.LOW : Pin.PinState.HIGH;
                        break;
                    default:
                        break;
                }
                // Current-limit data replaces the outputs only while no current-limit blanking
                // countdown is running.
                if (pwmLEBCLTimer[p] == 0) {
                    newPinStateHiTemp = newPinStateHi;
                    newPinStateLoTemp = newPinStateLo;
                    // clDat should be sampled here
                    if (pwmIFLTMOD[p] == IFLTMOD_NORMAL) {
                        if (pwmCurrentLimitActive[p]) {
                            // CLDAT bit 1 sets the high pin and bit 0 the low pin; for example,
                            // CLDAT 2 gives high HIGH and low LOW.
                            newPinStateHiTemp = pinStateFromInt(pwmCLDAT[p] >> 1);
                            newPinStateLoTemp = pinStateFromInt(pwmCLDAT[p] & 1);
                        }
                    } else {
                        // independent
                        if (pwmCurrentLimitActive[p]) {
                            // In independent fault mode, an active current limit changes only the
                            // high pin, taking bit 1 of FLTDAT.
                            newPinStateHiTemp = pinStateFromInt(pwmFLTDAT[p] >> 1);
                        }
                    }
                    if ((newPinStateHiTemp != newPinStateHi) || (newPinStateLoTemp != newPinStateLo)) {
                        // A change caused by the limit data can itself start blanking. The data is
                        // applied only if the countdown is still 0 after that check.
                        checkLeadingEdgeBlankCondition(p, newPinStateHiTemp, newPinStateLoTemp);
                        if (pwmLEBCLTimer[p] == 0) {
                            newPinStateHi = newPinStateHiTemp;
                            newPinStateLo = newPinStateLoTemp;
                        }
                    }
                }
                if (pwmLEBFLTTimer[p] == 0) {
                    newPinStateHiTemp = newPinStateHi;
                    newPinStateLoTemp = newPinStateLo;
                    // fltDat should be sampled here
                    if (pwmIFLTMOD[p] == IFLTMOD_NORMAL) {
                        if (pwmFaultActive[p]) {
                            newPinStateHiTemp = pinStateFromInt(pwmFLTDAT[p] >> 1);
                            newPinStateLoTemp = pinStateFromInt(pwmFLTDAT[p] & 1);
                        }
                    } else {
                        // independent
                        if (pwmFaultActive[p]) {
                            // In independent fault mode, an active fault changes only the low pin,
                            // taking bit 0 of FLTDAT.
                            newPinStateLoTemp = pinStateFromInt(pwmFLTDAT[p] & 1);
                        }
                    }
                    if ((newPinStateHiTemp != newPinStateHi) || (newPinStateLoTemp != newPinStateLo)) {
                        checkLeadingEdgeBlankCondition(p, newPinStateHiTemp, newPinStateLoTemp);
                        if (pwmLEBFLTTimer[p] == 0) {
                            newPinStateHi = newPinStateHiTemp;
                            newPinStateLo = newPinStateLoTemp;
                        }
                    }
                }
                for (int q = PIN_HI; q < MAX_PINS_PER_PWM; q++) {
                    //  check for override dat
                    if (pwmOVRPending[p][q]) {
                        //  apply immediately, or at timer rollover when OSYNC is set
                        if (pwmOSYNC[p] == 0 || (getTimer(p, TIMER_PRIMARY) == 0 && getPrescaler(p, TIMER_PRIMARY) == 0)) {
                            pwmOVRPending[p][q] = false;
                            if (pwmOVREN[p][q] == 1) {
                                // For PIN_HI the mask is 2 and the shift 1, giving bit 1; for
                                // PIN_LO the mask is 1 and the shift 0, giving bit 0. The bit is
                                // XORed with the polarity, so OVRDAT 2 drives the high pin HIGH
                                // with POLH 0 and LOW with POLH 1.
                                dat = (pwmOVRDAT[p] & (MAX_PINS_PER_PWM - q)) >> (MAX_PINS_PER_PWM - (1 + q));
                                pol = pwmPOL[p][q];
                                tempPinState = (dat ^ pol) != 0 ? Pin.PinState.HIGH : Pin.PinState.LOW;
                                if (q == PIN_HI) {
                                    newPinStateHi = tempPinState;
                                } else {
                                    newPinStateLo = tempPinState;
                                }
                            }
                        }
                    } else if (pwmOVREN[p][q] == 1) {
                        //  check for override dat
                        dat = (pwmOVRDAT[p] & (MAX_PINS_PER_PWM - q)) >> (MAX_PINS_PER_PWM - (1 + q));
                        // A settled override applies on every tick after the fault and limit data,
                        // so an enabled override wins over both.
                        pol = pwmPOL[p][q];
                        tempPinState = (dat ^ pol) != 0 ? Pin.PinState.HIGH : Pin.PinState.LOW;
                        if (q == PIN_HI) {
                            newPinStateHi = tempPinState;
                        } else {
                            newPinStateLo = tempPinState;
                        }
                    }
                }
                if (pwmSWAPPending[p]) {
                    //  apply immediately, or at timer rollover when OSYNC is set
                    if (pwmOSYNC[p] == 0 || (getTimer(p, TIMER_PRIMARY) == 0 && getPrescaler(p, TIMER_PRIMARY) == 0)) {
                        pwmSWAPPending[p] = false;
                        // The pending flag is cleared even when SWAP is now 0, and in that case no
                        // swap happens.
                        if (pwmSWAP[p] == 1) {
                            tempPinState = newPinStateHi;
                            newPinStateHi = newPinStateLo;
                            newPinStateLo = tempPinState;
                        }
                    }
                } else if (pwmSWAP[p] == 1) {
                    //  check if SWAP is enabled
                    tempPinState = newPinStateHi;
                    newPinStateHi = newPinStateLo;
                    newPinStateLo = tempPinState;
                }
                // Dead timers are armed from the edges that the final, swapped levels would make
                // against the current pin levels.
                checkForDeadTimes(p, newPinStateHi, newPinStateLo, curPinStateHi, curPinStateLo);
                if (pwmDeadTimerHi[p] != 0) {
                    // don't allow new edges until expired
                    newPinStateHi = curPinStateHi;
                }
                if (pwmDeadTimerLo[p] != 0) {
                    // if the timers are evenly aligned, the duty cycle is 100% and the user is expecting the low pin to be low... force it low
                    if (pwmCAM[p] == CAM_CENTER && pwmPMOD[p] == PMOD_COMPLEMENTARY && pwmDirection[p][TIMER_PRIMARY] == DIR_DOWN && newPinStateLo == Pin.PinState.HIGH) {
                        newPinStateLo = Pin.PinState.LOW;
                    } else {
                        // The low pin keeps its current level until its dead time ends.
                        newPinStateLo = curPinStateLo;
                    }
                }
                // blanking for leading edge is applied after dead-time cares are checked for
                checkLeadingEdgeBlankCondition(p, newPinStateHi, newPinStateLo);
                //  check chop settings
                if (getChopState(p) == 0) {
                    if (pwmCHOPHEN[p] == 1) {
                        newPinStateHi = Pin.PinState.LOW;
                    }
                    if (pwmCHOPLEN[p] == 1) {
                        newPinStateLo = Pin.PinState.LOW;
                    }
                }
                //  finally, assign the new pin states (if they changed)
                if (newPinStateHi != curPinStateHi) {
                    // Pins are written only when their level changes, so set is called only for
                    // real transitions.
                    pinPWM[p][PIN_HI].set(newPinStateHi);
                }
                if (newPinStateLo != curPinStateLo) {
                    pinPWM[p][PIN_LO].set(newPinStateLo);
                }
            }
        }
    }

    /**
     * Starts the fault or current-limit blanking countdown, or both, at pwmLEB ticks when any
     * selected condition holds. The conditions are a chosen edge between the current and the
     * proposed level, a level of the high pin of the module picked by BLANKSEL, or a level of a
     * proposed output. Each trigger restarts the countdown at full length rather than extending
     * it. When neither kind of blanking is enabled, both countdowns are cleared.
     */
    protected void checkLeadingEdgeBlankCondition(int pwm, Pin.PinState newPinHi, Pin.PinState newPinLo) {
        // this should only be done if fault or current limit leading edge blanking is enabled
        if (pwmFLTLEBEN[pwm] == 1 || pwmCLLEBEN[pwm] == 1) {
            boolean triggerOccurred = false;
            Pin.PinState curPinHi = newPinHi;
            Pin.PinState curPinLo = newPinLo;
            // Without a pin, the proposed level is taken as the current one, so no edge is seen on
            // that side.
            if (pinPWM[pwm][PIN_HI] != null) {
                curPinHi = pinPWM[pwm][PIN_HI].get();
            }
            if (pinPWM[pwm][PIN_LO] != null) {
                curPinLo = pinPWM[pwm][PIN_LO].get();
            }
            // check for pin transitions
            if (pwmPHR[pwm] == 1) {
                triggerOccurred |= (newPinHi == Pin.PinState.HIGH) && (curPinHi == Pin.PinState.LOW);
            }
            if (pwmPHF[pwm] == 1) {
                triggerOccurred |= (newPinHi == Pin.PinState.LOW) && (curPinHi == Pin.PinState.HIGH);
            }
            if (pwmPLR[pwm] == 1) {
                triggerOccurred |= (newPinLo == Pin.PinState.HIGH) && (curPinLo == Pin.PinState.LOW);
            }
            if (pwmPLF[pwm] == 1) {
                triggerOccurred |= (newPinLo == Pin.PinState.LOW) && (curPinLo == Pin.PinState.HIGH);
            }


            // check for blanking select
            if (pwmBCH[pwm] == 1) {
                // blanking a high phase signal
                int pinNum = pwmBLANKSEL[pwm] - 1;
                if (pinNum != -1 && pinPWM[pinNum][PIN_HI] != null) {
                    triggerOccurred |= (pinPWM[pinNum][PIN_HI].get() == Pin.PinState.HIGH);
                }
            }
            if (pwmBCL[pwm] == 1) {
                // blanking a low phase signal
                int pinNum = pwmBLANKSEL[pwm] - 1;
                if (pinNum != -1 && pinPWM[pinNum][PIN_HI] != null) {
                    triggerOccurred |= (pinPWM[pinNum][PIN_HI].get() == Pin.PinState.LOW);
                }
            }
            if (pwmBPHH[pwm] == 1) {
                // Level conditions hold on every tick the proposed level matches, so they keep
                // reloading the countdown for as long as the level lasts.
                triggerOccurred |= (newPinHi == Pin.PinState.HIGH);
            }
            if (pwmBPHL[pwm] == 1) {
                triggerOccurred |= (newPinHi == Pin.PinState.LOW);
            }

            if (pwmBPLH[pwm] == 1) {
                triggerOccurred |= (newPinLo == Pin.PinState.HIGH);
            }
            if (pwmBPLL[pwm] == 1) {
                triggerOccurred |= (newPinLo == Pin.PinState.LOW);
            }
            if (pwmFLTLEBEN[pwm] == 1) {
                if (triggerOccurred) {
                    pwmLEBFLTTimer[pwm] = pwmLEB[pwm];
                }
            } else {
                // When only current-limit blanking is enabled, the fault countdown is kept at 0,
                // and the same holds for the current-limit countdown below.
                pwmLEBFLTTimer[pwm] = 0;
            }

            if (pwmCLLEBEN[pwm] == 1) {
                if (triggerOccurred) {
                    pwmLEBCLTimer[pwm] = pwmLEB[pwm];
                }
            } else {
                pwmLEBCLTimer[pwm] = 0;
            }
        } else {
            pwmLEBCLTimer[pwm] = 0;
            pwmLEBFLTTimer[pwm] = 0;
        }
    }

    protected Pin.PinState pinStateFromInt(int ps) {
        // Any nonzero value gives HIGH, so callers pass a single bit extracted from a data field.
        Pin.PinState newPinState = Pin.PinState.LOW;
        if (ps != 0) {
            newPinState = Pin.PinState.HIGH;
        }
        return newPinState;
    }

    // dead times
    protected void checkForDeadTimes(int pwm, Pin.PinState newPinStateHi, Pin.PinState newPinStateLo, Pin.PinState curPinStateHi, Pin.PinState curPinStateLo) {
        // Counts running dead timers down, then arms new ones from the edges between the current
        // and proposed levels. The expired flags stop a timer that reached 0 on this tick from
        // being re-armed by the same edge, which still lets the edge pass. For example, in
        // positive mode with DTR 5, a rising high edge arms 5; the pin is held on that tick and
        // the next four, and rises on the fifth.
        boolean deadTimerHiExpired = false;
        boolean deadTimerLoExpired = false;

        if (pwmPMOD[pwm] == PMOD_INDEPENDENT) {
            // in independent output mode, all dead-time options and features are disabled
            return;
        }
        // Decrement dead timers (if necessary)
        if (pwmDeadTimerHi[pwm] > 0) {
            pwmDeadTimerHi[pwm]--;
            if (pwmDeadTimerHi[pwm] == 0) {
                deadTimerHiExpired = true;
            }
        }
        if (pwmDeadTimerLo[pwm] > 0) {
            pwmDeadTimerLo[pwm]--;
            if (pwmDeadTimerLo[pwm] == 0) {
                deadTimerLoExpired = true;
            }
        }
        // Center-aligned complementary mode uses only the low-side timer with ALTDTR. It arms on a
        // rising low edge, or, while counting down, when the timer minus ALTDTR falls below the
        // duty. The high side gets no new dead time in this branch.
        if (pwmCAM[pwm] == CAM_CENTER && pwmPMOD[pwm] == PMOD_COMPLEMENTARY && pwmDeadTimerLo[pwm] == 0 && !deadTimerLoExpired) {
            if (newPinStateLo == Pin.PinState.HIGH && curPinStateLo == Pin.PinState.LOW) {
                // low transition relative to top
                pwmDeadTimerLo[pwm] = (int) pwmALTDTR[pwm];
            } else if (pwmDirection[pwm][TIMER_PRIMARY] == DIR_DOWN && (getTimer(pwm, TIMER_PRIMARY) - pwmALTDTR[pwm] < getDutyCycle(pwm, TIMER_PRIMARY))) {
                // corner case where the user lowered duty cycle a lot relative to the current timer value... less than altdtr
                pwmDeadTimerLo[pwm] = (int) pwmALTDTR[pwm];
            }
        } else {
            switch (pwmDTC[pwm]) {
                // Both compensation and disabled cancel any dead time in progress.
                case DTC_COMPENSATION:
                    pwmDeadTimerHi[pwm] = 0;
                    pwmDeadTimerLo[pwm] = 0;
                    break;
                case DTC_DISABLED:
                    pwmDeadTimerHi[pwm] = 0;
                    pwmDeadTimerLo[pwm] = 0;
                    break;
                case DTC_NEGATIVE:
                    // Negative mode delays falling edges, by ALTDTR on the high pin and DTR on the
                    // low pin, and only in complementary mode.
                    if (pwmPMOD[pwm] == PMOD_COMPLEMENTARY) {
                        // check for negative edge with dead timer disabled
                        if (newPinStateHi == Pin.PinState.LOW && curPinStateHi == Pin.PinState.HIGH && pwmDeadTimerHi[pwm] == 0 && !deadTimerHiExpired) {
                            pwmDeadTimerHi[pwm] = (int) pwmALTDTR[pwm];
                        }
                        if (newPinStateLo == Pin.PinState.LOW && curPinStateLo == Pin.PinState.HIGH && pwmDeadTimerLo[pwm] == 0 && !deadTimerLoExpired) {
                            pwmDeadTimerLo[pwm] = (int) pwmDTR[pwm];
                        }
                    } else {
                        // redundant or push-pull
                        pwmDeadTimerHi[pwm] = 0;
                        pwmDeadTimerLo[pwm] = 0;
                    }
                    break;
                case DTC_POSITIVE:
                    // check for positive edge with dead timer disabled
                    if (newPinStateHi == Pin.PinState.HIGH && curPinStateHi == Pin.PinState.LOW && pwmDeadTimerHi[pwm] == 0 && !deadTimerHiExpired) {
                        // Positive mode delays rising edges, by DTR on the high pin and ALTDTR on
                        // the low pin. It applies in every output mode except independent, which
                        // returned early.
                        pwmDeadTimerHi[pwm] = (int) pwmDTR[pwm];
                    }
                    if (newPinStateLo == Pin.PinState.HIGH && curPinStateLo == Pin.PinState.LOW && pwmDeadTimerLo[pwm] == 0 && !deadTimerLoExpired) {
                        pwmDeadTimerLo[pwm] = (int) pwmALTDTR[pwm];
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Flips the phase when a module's primary timer is 0 on the first tick of a prescaled step,
     * which happens once per module cycle, so in push-pull mode the high and low sides take turns
     * by cycle. In every other mode the phase is held at 0.
     */
    protected void updatePushPullPhase() {
        for (int p = 0; p < MAX_PWMS; p++) {
            if (pwmPMOD[p] == PMOD_PUSH_PULL) {
                if (getTimer(p, TIMER_PRIMARY) == 0 && getPrescaler(p, TIMER_PRIMARY) == 0) {
                    pushPullPhase[p] = 1 - pushPullPhase[p];
                }
            } else {
                pushPullPhase[p] = 0;
            }
        }

    }

    /**
     * A fault or current limit ends only at the start of a module cycle (primary timer 0 on the
     * first tick of a prescaled step), and only when its input has gone inactive and it is not
     * latched. In cycle mode the outputs are therefore restored at the first cycle start after the
     * input clears.
     */
    protected void checkFaultAndCurrentLimitEnd() {
        for (int p = 0; p < MAX_PWMS; p++) {
            if (getTimer(p, TIMER_PRIMARY) == 0 && getPrescaler(p, TIMER_PRIMARY) == 0) {
                if (pwmFaultEnding[p] && !pwmFaultLatched[p]) {
                    pwmFaultActive[p] = false;
                    pwmFaultEnding[p] = false;
                }
                if (pwmCurrentLimitEnding[p] && !pwmCurrentLimitLatched[p]) {
                    pwmCurrentLimitActive[p] = false;
                    pwmCurrentLimitEnding[p] = false;
                }
            }
        }
    }

}
