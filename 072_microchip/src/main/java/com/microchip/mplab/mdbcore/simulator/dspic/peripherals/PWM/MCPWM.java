/*
 * Simulates a motor control PWM peripheral with up to two time bases of up to four H/L output
 * pairs each. Register observers turn software writes into cached state such as prescale, timer
 * mode, period, duty cycle, dead times, overrides and fault setup. Period and duty cycle are
 * staged in buffered copies and reach the live values at period boundaries, unless immediate
 * update or update-disable applies. On each simulated cycle update() steps the timer, checks the
 * special event compare, releases faults at sync points, counts down dead times and drives the
 * pins through updatePin. A key state machine with a one-cycle unlock window gates writes to
 * PWMxCON1 and the fault control registers, and a shared updating flag stops several observers
 * from reacting to writes the peripheral makes itself.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.PWM;

import com.microchip.mplab.mdbcore.simulator.Config;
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
 * Motor control PWM peripheral with up to two time bases of four channels each.
 */
public class MCPWM extends PeripheralDefault {

    /**
     * Per-channel pairing read from PMOD: updatePin drives L to the opposite level of H in
     * COMPLEMENTARY mode and to the same level in INDEPENDANT mode.
     */
    protected enum IOPairMode {
        INDEPENDANT, COMPLEMENTARY
    }

    /**
     * Write-lock state per time base, advanced by ObserverPWMKEY; writes to PWMxCON1 and PxFLTyCON
     * are kept only in UNLOCKED or while overriddingPWMLock is set, otherwise they are rolled
     * back.
     */
    protected enum PWMKEYState {

        WAITING_FOR_ABCD, WAITING_FOR_4321, UNLOCKED
    }

    /**
     * Decoded from PTMOD values 0 to 3 in ObserverPTCON; an out-of-range value falls through the
     * default label into case 0 and gives FREE_RUNNING.
     */
    protected enum TimerMode {

        FREE_RUNNING, SINGLE_EVENT, UP_DOWN, UP_DOWN_WITH_DOUBLE_UPDATE
    }

    // Step 1: common properties /////////////////////////////////////////////
    final protected int[] DEAD_TIME_PRESCALE = new int[]{1, 2, 4, 8};
    /**
     * Indexed by fault input (FLTA = 0, FLTB = 1) and used only to build the names in
     * sanityCheck's exception messages.
     */
    final protected String[] FAULT_LETTER = new String[]{"A", "B"};
    final protected String FIELD_DTA = "DTA";
    final protected String FIELD_DTAPS = "DTAPS";
    final protected String FIELD_DTB = "DTB";
    final protected String FIELD_DTBPS = "DTBPS";
    /**
     * Per-channel dead time source selectors: DTSxA chooses the dead time loaded on an
     * inactive-to-active edge and DTSxI the one loaded on an active-to-inactive edge; 0 selects
     * unit A, anything else unit B.
     */
    final protected String[] FIELD_DTSA = new String[]{"DTS1A", "DTS2A", "DTS3A", "DTS4A"};
    final protected String[] FIELD_DTSI = new String[]{"DTS1I", "DTS2I", "DTS3I", "DTS4I"};
    /**
     * Indexed [channel][fault], for example FIELD_FEN[2][FLTB] is "FBEN3", the bit that enables
     * fault input B for channel 3.
     */
    final protected String[][] FIELD_FEN = new String[][]{{"FAEN1", "FBEN1"}, {"FAEN2", "FBEN2"},
        {"FAEN3", "FBEN3"}, {"FAEN4", "FBEN4"}};
    final protected String[][] FIELD_FOVH = new String[][]{{"FAOV1H", "FBOV1H"}, {"FAOV2H",
        "FBOV2H"}, {"FAOV3H", "FBOV3H"}, {"FAOV4H", "FBOV4H"}};
    final protected String[][] FIELD_FOVL = new String[][]{{"FAOV1L", "FBOV1L"}, {"FAOV2L",
        "FBOV2L"}, {"FAOV3L", "FBOV3L"}, {"FAOV4L", "FBOV4L"}};
    /**
     * Indexed [time base][fault]; an entry containing "|" is an alternation, so one table matches
     * devices that name the flag with or without a time base number.
     */
    final protected String[][] FIELD_FLTIF = new String[][]{{"FLTA1IF|FLTAIF", "FLTB1IF|FLTBIF"},
        {"FLTA2IF", "FLTB2IF"}};
    final protected String[] FIELD_FLTM = new String[]{"FLTAM", "FLTBM"};
    final protected String FIELD_IUE = "IUE";
    final protected String FIELD_OSYNC = "OSYNC";
    final protected String[] FIELD_PENH = new String[]{"PEN1H", "PEN2H", "PEN3H", "PEN4H"};
    final protected String[] FIELD_PENL = new String[]{"PEN1L", "PEN2L", "PEN3L", "PEN4L"};
    /**
     * Alternation patterns, not field names; init resolves them inside PWMxCON1 into fieldPMOD,
     * and a null result marks a channel the device lacks.
     */
    final protected String[] PATTERN_PMOD = new String[]{"PMOD1|PTMOD1", "PMOD2|PTMOD2", "PMOD3|PTMOD3",
        "PMOD4|PTMOD4"};
    final protected String[] FIELD_POUTH = new String[]{"POUT1H", "POUT2H", "POUT3H", "POUT4H"};
    final protected String[] FIELD_POUTL = new String[]{"POUT1L", "POUT2L", "POUT3L", "POUT4L"};
    final protected String[] FIELD_POVDH = new String[]{"POVD1H", "POVD2H", "POVD3H", "POVD4H"};
    final protected String[] FIELD_POVDL = new String[]{"POVD1L", "POVD2L", "POVD3L", "POVD4L"};
    final protected String FIELD_PTCKPS = "PTCKPS";
    final protected String FIELD_PTDIR = "PTDIR";
    final protected String FIELD_PTEN = "PTEN";
    final protected String FIELD_PTMOD = "PTMOD";
    final protected String FIELD_PTMR = "PTMR";
    final protected String FIELD_PTOPS = "PTOPS";
    final protected String FIELD_PTPER = "PTPER";
    final protected String FIELD_PTSIDL = "PTSIDL";
    /**
     * Resolved in init into fieldPWMIF, the real flag name inside whichever IFS register holds it.
     */
    final protected String[] PATTERN_PWMIF = new String[]{"PWM1IF|PWMIF", "PWM2IF"};
    final protected String FIELD_SEVOPS = "SEVOPS";
    final protected String FIELD_UDIS = "UDIS";
    /**
     * Index of each fault input in every [..][MAX_FLT_PINS] array; sanityCheck lets FLTB have a
     * control register without a pin.
     */
    final protected int FLTA = 0;
    final protected int FLTB = 1;
    /**
     * Sizes of every per-time-base, per-channel and per-fault array; the name tables above are
     * indexed by loops bounded by these values.
     */
    final protected int MAX_CHANNELS = 4;
    final protected int MAX_FLT_PINS = 2;
    final protected int MAX_PWMS = 2;
    final protected String[] PATTERN_PDTCON1 = new String[]{"P1DTCON1|DTCON1", "P2DTCON1"};
    final protected String[] PATTERN_PDTCON2 = new String[]{"P1DTCON2|DTCON2", "P2DTCON2"};
    final protected String[][] PATTERN_FLTCON = new String[][]{{"P1FLTACON|FLTACON",
        "P1FLTBCON|FLTBCON"}, {"P2FLTACON", "P2FLTBCON"}};
    final protected String[] PATTERN_PWMCON1 = new String[]{"PWM1CON1|PWMCON1", "PWM2CON1"};
    final protected String[] PATTERN_PWMCON2 = new String[]{"PWM1CON2|PWMCON2", "PWM2CON2"};
    final protected String[][] PATTERN_FLT = new String[][]{{"FLT1A|FLTA1|FLTA", "FLT1B|FLTB1|FLTB"},
        {"FLT2A|FLTA2", "FLT2B|FLTB2"}};
    /**
     * Matches IFS with an optional single digit; combined with a field pattern, retrieveSFR picks
     * the one IFS register that holds the wanted flag.
     */
    final protected String PATTERN_IFS = "IFS[1-9]?";
    final protected String[][] PATTERN_PDC = new String[][]{{"P1DC1|PDC1", "P1DC2|PDC2",
        "P1DC3|PDC3", "P1DC4|PDC4"}, {"P2DC1", "P2DC2", "P2DC3", "P2DC4"}};
    final protected String[] PATTERN_PSECMP = new String[]{"SEVTCMP|P1SECMP", "P2SECMP"};
    final protected String[] PATTERN_PTCON = new String[]{"PTCON|P1TCON", "P2TCON"};
    final protected String[] PATTERN_PTMR = new String[]{"PTMR|P1TMR", "P2TMR"};
    final protected String[] PATTERN_PTPER = new String[]{"PTPER|P1TPER", "P2TPER"};
    /**
     * Rows are time bases and columns are channels; each entry is an alternation so both numbering
     * styles of pin names resolve.
     */
    final protected String[][] PATTERN_PINH = new String[][]{{"PWM1H1|PWM1H", "PWM1H2|PWM2H",
        "PWM1H3|PWM3H", "PWM1H4|PWM4H"}, {"PWM2H1", "PWM2H2", "PWM2H3", "PWM2H4"}, {"PWM3H1", "PWM3H2",
            "PWM3H3", "PWM3H4"}, {"PWM4H1", "PWM4H2", "PWM4H3", "PWM4H4"}};
    final protected String[][] PATTERN_PINL = new String[][]{{"PWM1L1|PWM1L", "PWM1L2|PWM2L",
        "PWM1L3|PWM3L", "PWM1L4|PWM4L"}, {"PWM2L1", "PWM2L2", "PWM2L3", "PWM2L4"}, {"PWM3L1", "PWM3L2",
            "PWM3L3", "PWM3L4"}, {"PWM4L1", "PWM4L2", "PWM4L3", "PWM4L4"}};
    final protected String[] PATTERN_POVDCON = new String[]{"P1OVDCON|OVDCON|POVDCON", "P2OVDCON"};
    /**
     * Boxed 1-based time base numbers sent as the payload of the special event notification in
     * checkForSpecialEvent.
     */
    final protected Integer[] PWMOBJ = new Integer[]{1, 2, 3, 4};

    // Step 2: class variables ///////////////////////////////////////////////
    protected Config configHPOL = null;
    protected Config configLPOL = null;
    protected Config configPWMLOCK = null;
    /**
     * Real IFS field names, resolved once in init so the runtime paths use them without pattern
     * matching.
     */
    protected String[][] fieldFLTIF = new String[MAX_PWMS][MAX_FLT_PINS];
    protected String[] fieldPWMIF = new String[MAX_PWMS];
    protected String[][] fieldPMOD = new String[MAX_PWMS][MAX_CHANNELS];
    protected Config configPWMPIN = null;
    /**
     * The startup flag makes update() skip the first cycle after PTEN goes to 1; the stop flag
     * keeps the time base running for one more cycle after PTEN goes to 0, after which update()
     * clears pwmEnabled.
     */
    protected boolean[] delayOneCycleForStartup = new boolean[MAX_PWMS];
    protected boolean[] delayOneCycleForStop = new boolean[MAX_PWMS];
    /**
     * Created in init only where the fault pin exists, and attached to the pin only while at least
     * one channel enables that fault (see ObserverPFLTCON).
     */
    protected MCPWM.ObserverFLT[][] observerFLT = new MCPWM.ObserverFLT[MAX_PWMS][MAX_FLT_PINS];
    /**
     * While true, the lock-gated observers accept writes even when the key state is not UNLOCKED;
     * reset and checkConfigFields set it around their own register writes.
     */
    protected boolean overriddingPWMLock = false;
    protected PeripheralSet peripheralSet = null;
    protected Processor processor = null;
    protected Pin[][] pinFLT = new Pin[MAX_PWMS][MAX_FLT_PINS];
    protected Pin[][] pinH = new Pin[MAX_PWMS][MAX_CHANNELS];
    protected String[][] pinHName = new String[MAX_PWMS][MAX_CHANNELS];
    protected Pin[][] pinL = new Pin[MAX_PWMS][MAX_CHANNELS];
    protected String[][] pinLName = new String[MAX_PWMS][MAX_CHANNELS];
    protected PinSet pinSet = null;
    /**
     * Records whether PTDIR was 1 when PTEN changed, so the extra stop cycle can restore it and
     * update() can clear it again once that cycle is done.
     */
    protected boolean[] ptdirClearNeeded = new boolean[MAX_PWMS];
    /**
     * Duty cycle as written by software, held here until updateBufferedRegisters copies it into
     * pwmDutyCycle; it is the PDC value shifted right by one.
     */
    protected long[][] pwmBufferedDutyCycle = new long[MAX_PWMS][MAX_CHANNELS];
    /**
     * Period as written to PTPER, copied into pwmPeriod at a period boundary or at once when the
     * time base is off or IUE is set.
     */
    protected int[] pwmBufferedPeriod = new int[MAX_PWMS];
    /**
     * Dead time of units A and B in timer cycles, already multiplied by the DTAPS/DTBPS prescale.
     */
    protected int[] pwmDeadTimeA = new int[MAX_PWMS];
    protected int[] pwmDeadTimeB = new int[MAX_PWMS];
    /**
     * Remaining cycles of active-edge (A) and inactive-edge (I) dead time per channel; while
     * non-zero, updatePin holds H or L respectively at its current level.
     */
    protected int[][] pwmDeadTimeACounter = new int[MAX_PWMS][MAX_CHANNELS];
    protected int[][] pwmDeadTimeICounter = new int[MAX_PWMS][MAX_CHANNELS];
    /**
     * Cached DTSxA/DTSxI selectors: 0 loads pwmDeadTimeA, any other value pwmDeadTimeB.
     */
    protected int[][] pwmDeadTimeASource = new int[MAX_PWMS][MAX_CHANNELS];
    protected int[][] pwmDeadTimeISource = new int[MAX_PWMS][MAX_CHANNELS];
    /**
     * Live duty cycle compared against PTMR by pwmInDutyCycle; 0 means the channel never enters
     * its duty cycle and both outputs rest inactive unless overridden.
     */
    protected long[][] pwmDutyCycle = new long[MAX_PWMS][MAX_CHANNELS];
    protected boolean[] pwmEnabled = new boolean[MAX_PWMS];
    /**
     * Latched by ObserverFLT when the fault pin goes LOW, and cleared only at a sync point by
     * updateFaultMode.
     */
    protected boolean[][] pwmFaultActive = new boolean[MAX_PWMS][MAX_FLT_PINS];
    protected boolean[][][] pwmFaultEnabled = new boolean[MAX_PWMS][MAX_CHANNELS][MAX_FLT_PINS];
    /**
     * FLTM value per fault; 1 lets the fault clear as soon as the pin is no longer LOW, any other
     * value also waits for software to clear the fault flag.
     */
    protected int[][] pwmFaultMode = new int[MAX_PWMS][MAX_FLT_PINS];
    /**
     * FxOVyH/FxOVyL bits: while the fault is active, 1 drives that output active and 0 drives it
     * inactive.
     */
    protected int[][][] pwmFaultTargetH = new int[MAX_PWMS][MAX_CHANNELS][MAX_FLT_PINS];
    protected int[][][] pwmFaultTargetL = new int[MAX_PWMS][MAX_CHANNELS][MAX_FLT_PINS];
    protected boolean[] pwmHaltOnIdle = new boolean[MAX_PWMS];
    /**
     * True means active high; updatePin uses it for both pins on the duty-cycle, single-event-end
     * and fault paths, and uses pwmLowPolarity only for L override outputs.
     */
    protected boolean pwmHighPolarity = true;
    protected boolean[] pwmImmediateUpdate = new boolean[MAX_PWMS];
    /**
     * Postscale is PTOPS + 1; pwmInterruptTimer counts the period ends still needed before PWMxIF
     * is set and is zeroed for all time bases when any one is enabled.
     */
    protected int[] pwmInterruptPostscale = new int[MAX_PWMS];
    protected int[] pwmInterruptTimer = new int[MAX_PWMS];
    protected MCPWM.IOPairMode[][] pwmIOPairMode = new MCPWM.IOPairMode[MAX_PWMS][MAX_CHANNELS];
    /**
     * Simulation cycle at or after which updateLock moves an UNLOCKED state back to
     * WAITING_FOR_ABCD; set one cycle past the second key word.
     */
    protected MCPWM.PWMKEYState[] pwmkeyState = new MCPWM.PWMKEYState[MAX_PWMS];
    protected long[] pwmkeyRelockAt = new long[MAX_PWMS];
    protected boolean pwmLowPolarity = true;
    /**
     * True when the POVDxH/POVDxL bit is 0, meaning the output follows POUTxH/POUTxL instead of
     * the duty cycle.
     */
    protected boolean[][] pwmOverrideEnableHigh = new boolean[MAX_PWMS][MAX_CHANNELS];
    protected boolean[][] pwmOverrideEnableLow = new boolean[MAX_PWMS][MAX_CHANNELS];
    protected int[][] pwmOverrideOutHigh = new int[MAX_PWMS][MAX_CHANNELS];
    protected int[][] pwmOverrideOutLow = new int[MAX_PWMS][MAX_CHANNELS];
    /**
     * Set when OSYNC is on and an override enable bit changes while the time base runs; updatePin
     * keeps the output as it is until updateOverridePending clears the flag at the next sync
     * point.
     */
    protected boolean[][] pwmOverridePendingHigh = new boolean[MAX_PWMS][MAX_CHANNELS];
    protected boolean[][] pwmOverridePendingLow = new boolean[MAX_PWMS][MAX_CHANNELS];
    /**
     * OSYNC from PWMxCON2: whether override enable changes wait for a sync point.
     */
    protected boolean[] pwmOverrideSynch = new boolean[MAX_PWMS];
    protected int[] pwmPeriod = new int[MAX_PWMS];
    protected boolean[][] pwmPinHEnabled = new boolean[MAX_PWMS][MAX_CHANNELS];
    protected boolean[][] pwmPinLEnabled = new boolean[MAX_PWMS][MAX_CHANNELS];
    protected int[] pwmPrescale = new int[MAX_PWMS];
    /**
     * Counts update() calls up to pwmPrescale; PTMR moves only on the call where it reaches the
     * prescale, and it is restarted when PTMR or PTCON is written internally.
     */
    protected int[] pwmPrescaleCounter = new int[MAX_PWMS];
    /**
     * Duty-cycle state seen at the last updatePin with a non-zero duty, used by checkForDeadTimes
     * to detect edges.
     */
    protected boolean[][] pwmPrevActive = new boolean[MAX_PWMS][MAX_CHANNELS];
    /**
     * Cleared when PTMR matches the compare register and set again once they differ, so a PTMR
     * held on the compare value during prescaled cycles counts as one match.
     */
    protected boolean[] pwmSpecEventArmed = new boolean[MAX_PWMS];
    /**
     * Matches per special event (SEVOPS + 1), with pwmSpecEventTimer counting the matches still
     * needed.
     */
    protected int[] pwmSpecEventPreScale = new int[MAX_PWMS];
    protected int[] pwmSpecEventTimer = new int[MAX_PWMS];
    protected TimerMode[] pwmTimerMode = new TimerMode[MAX_PWMS];
    protected boolean[] pwmUpdateDisable = new boolean[MAX_PWMS];
    protected SFR[][] sfrFLTIF = new SFR[MAX_PWMS][MAX_FLT_PINS];
    /**
     * Registers resolved in init; an entry stays null where the device has no such register.
     */
    protected SFR[] sfrIFS = new SFR[MAX_PWMS];
    protected SFR[][] sfrPDC = new SFR[MAX_PWMS][MAX_CHANNELS];
    protected SFR[] sfrPDTCON1 = new SFR[MAX_PWMS];
    protected SFR[] sfrPDTCON2 = new SFR[MAX_PWMS];
    protected SFR[][] sfrPFLTCON = new SFR[MAX_PWMS][MAX_FLT_PINS];
    protected SFR[] sfrPOVDCON = new SFR[MAX_PWMS];
    protected SFR[] sfrPSECMP = new SFR[MAX_PWMS];
    protected SFR[] sfrPTCON = new SFR[MAX_PWMS];
    protected SFR[] sfrPTMR = new SFR[MAX_PWMS];
    protected SFR[] sfrPTPER = new SFR[MAX_PWMS];
    protected SFR[] sfrPWMCON1 = new SFR[MAX_PWMS];
    protected SFR[] sfrPWMCON2 = new SFR[MAX_PWMS];
    /**
     * With one key register shared by both time bases, init sets every entry after the first to
     * null.
     */
    protected SFR[] sfrPWMKEY = new SFR[MAX_PWMS];
    protected SFRSet sfrSet = null;
    /**
     * True when one key register serves both time bases; setPWMKEYState then copies every state
     * change to all of them.
     */
    protected boolean singlePWMKEY = false;
    /**
     * Re-entrancy guard shared by the PTCON, PWMCON1, PTMR and PFLTCON observers: register writes
     * made while one of them runs, including lock rollbacks, do not re-enter those handlers.
     */
    protected boolean updating = false;
    /**
     * In the up/down modes, true for the single prescaled step at the top of the count where PTMR
     * holds at the period (increment 0) before counting down.
     */
    protected boolean[] pwmUpDownTurnAround = new boolean[MAX_PWMS];

    // Step 3: peripheral observers //////////////////////////////////////////
    protected class ObserverPTCON implements SFR.SFRObserver {

        protected int pwm = Integer.MAX_VALUE;

        public ObserverPTCON(int pwm) {
            this.pwm = pwm;
        }

        /**
         * Decodes PTCON into prescale, timer mode, idle halt and interrupt postscale, then handles
         * a PTEN change: enabling activates the peripheral, re-reads the L pin enables and loads
         * buffered values for all time bases, while disabling keeps the time base running one more
         * cycle. Dead times and pins are refreshed at once on either change.
         */
        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && (!updating)) {
                updating = true;
                // Only internally sourced writes restart the prescale count; a write from any
                // other source keeps the current count.
                if (source == SFR.SFRObserver.SFREventSource.INTERNAL) {
                    pwmPrescaleCounter[pwm] = 0;
                }
                // PTCKPS 0..3 selects 1:1, 1:4, 1:16 or 1:64; the default label falls into case 0,
                // so any other value gives 1:1.
                switch ((int) sfrPTCON[pwm].getFieldValue(FIELD_PTCKPS)) {
                default:

                case 0:
                    pwmPrescale[pwm] = 1;
                    break;

                case 1:
                    pwmPrescale[pwm] = 4;
                    break;

                case 2:
                    pwmPrescale[pwm] = 16;
                    break;

                case 3:
                    pwmPrescale[pwm] = 64;
                    break;
                }

                TimerMode prevTimerMode = pwmTimerMode[pwm];
                switch ((int) sfrPTCON[pwm].getFieldValue(FIELD_PTMOD)) {
                default:

                case 0:
                    pwmTimerMode[pwm] = TimerMode.FREE_RUNNING;
                    break;

                case 1:
                    pwmTimerMode[pwm] = TimerMode.SINGLE_EVENT;
                    break;

                case 2:
                    pwmTimerMode[pwm] = TimerMode.UP_DOWN;
                    break;

                case 3:
                    pwmTimerMode[pwm] = TimerMode.UP_DOWN_WITH_DOUBLE_UPDATE;
                    break;
                }
                pwmHaltOnIdle[pwm] = (sfrPTCON[pwm].getFieldValue(FIELD_PTSIDL) == 1);
                // PTOPS 0 sets the interrupt flag at every period end, PTOPS 3 at every fourth
                // (see performInterrupt).
                pwmInterruptPostscale[pwm] = (int) sfrPTCON[pwm].getFieldValue(FIELD_PTOPS) + 1;

                boolean prevEnabled = pwmEnabled[pwm];
                boolean newEnabled = sfrPTCON[pwm].getFieldValue(FIELD_PTEN) == 1;
                // Clearing PTDIR on a mode change makes a newly chosen up/down mode start counting
                // up.
                if (prevTimerMode != pwmTimerMode[pwm]) {
                    sfrPTMR[pwm].privilegedSetFieldValue(FIELD_PTDIR, 0);  // Reset on mode change
                }
                if (prevEnabled != newEnabled) {
                    // Captured before the clear below so the extra stop cycle can put PTDIR back
                    // and update() can clear it afterwards.
                    ptdirClearNeeded[pwm] = sfrPTMR[pwm].getFieldValue(FIELD_PTDIR) == 1; // Remember whether PTDIR was set
                    sfrPTMR[pwm].privilegedSetFieldValue(FIELD_PTDIR, 0);  // Reset on time base enable/disable
                }

                if (prevEnabled != newEnabled) {
                    pwmEnabled[pwm] = newEnabled;
                    delayOneCycleForStartup[pwm] = newEnabled;
                    delayOneCycleForStop[pwm] = prevEnabled;
                    // updatePin clears pwmPinLEnabled while a time base is off, so the PENxL bits
                    // are read again here on enable.
                    if (newEnabled) {
                        activatePWM();
                        for (int c = 0; c < MAX_CHANNELS; c++) {
                            if (sfrPWMCON1[pwm].hasField(FIELD_PENL[c])) {
                                pwmPinLEnabled[pwm][c] = sfrPWMCON1[pwm].getFieldValue(FIELD_PENL[c]) == 1;
                            }
                        }
                        // Postscale counters and buffered registers are reset for every time base,
                        // not only the one being enabled.
                        for (int p = 0; p < MAX_PWMS; p++) {
                            pwmInterruptTimer[p] = 0;
                            updateBufferedRegisters(p);
                        }  // For all PWMS
                    } // PWM enabled

                    // pwmEnabled is put back to true so update() runs one more cycle; update()
                    // sets it to false after that cycle.
                    if (delayOneCycleForStop[pwm]) {
                        pwmEnabled[pwm] = true;
                        // Keep running for one more cycle with PTDIR restored
                        if (ptdirClearNeeded[pwm]) {
                            sfrPTMR[pwm].privilegedSetFieldValue(FIELD_PTDIR, 1);
                        }
                    } // Disable after next clock cycle

                    // Dead time counters and pins are brought in line with the new enable state
                    // now rather than on the next update().
                    for (int c = 0; c < MAX_CHANNELS; c++) {
                        checkForDeadTimes(pwm, c, false); // Re-evaluate dead times on turn on or turn off
                        updatePin(pwm, c);
                    }
                } // PWM enabled/disabled
                updating = false;
            }
        }
    }

    protected class ObserverPTPER implements SFR.SFRObserver {

        protected int pwm = Integer.MAX_VALUE;

        public ObserverPTPER(int pwm) {
            this.pwm = pwm;
        }

        /**
         * Writes always land in the buffer; the live period changes at once only while the time
         * base is off or IUE is set, otherwise it waits for updateBufferedRegisters at a period
         * boundary.
         */
        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                pwmBufferedPeriod[pwm] = (int) sfrPTPER[pwm].getFieldValue(FIELD_PTPER);
                if ((!pwmEnabled[pwm]) || (pwmImmediateUpdate[pwm])) {
                    pwmPeriod[pwm] = pwmBufferedPeriod[pwm];
                }
            }
        }
    }

    protected class ObserverPWMCON1 implements SFR.SFRObserver {

        /**
         * Last accepted register value, written back when a write arrives while the key state is
         * locked.
         */
        protected long prevVal = 0L;
        protected int pwm = Integer.MAX_VALUE;

        public ObserverPWMCON1(int pwm) {
            this.pwm = pwm;
            // Reads the register in the constructor, so init must create this observer only after
            // the register is resolved and checkConfigFields has set the PEN bits.
            prevVal = sfrPWMCON1[pwm].read();
        }

        /**
         * While unlocked or while the lock is overridden, accepts the write by decoding PMOD and
         * the PENxH/PENxL bits and reassigning pin ownership; otherwise it rolls the register back
         * to prevVal.
         */
        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && (!updating)) {
                updating = true;
                if ((pwmkeyState[pwm] == MCPWM.PWMKEYState.UNLOCKED) || (overriddingPWMLock == true)) {
                    prevVal = sfrPWMCON1[pwm].read();
                    for (int c = 0; c < MAX_CHANNELS; c++) {
                        if (fieldPMOD[pwm][c] != null) {
                            // PMOD 1 selects independent outputs and 0 complementary; channels
                            // with no resolved PMOD field keep their previous mode.
                            if (sfrPWMCON1[pwm].getFieldValue(fieldPMOD[pwm][c]) == 1) {
                                pwmIOPairMode[pwm][c] = MCPWM.IOPairMode.INDEPENDANT;
                            } else {
                                pwmIOPairMode[pwm][c] = MCPWM.IOPairMode.COMPLEMENTARY;
                            }
                        }
                        if (sfrPWMCON1[pwm].hasField(FIELD_PENH[c])) {
                            pwmPinHEnabled[pwm][c] = sfrPWMCON1[pwm].getFieldValue(FIELD_PENH[c]) == 1;
                        }
                        if (sfrPWMCON1[pwm].hasField(FIELD_PENL[c])) {
                            pwmPinLEnabled[pwm][c] = sfrPWMCON1[pwm].getFieldValue(FIELD_PENL[c]) == 1;
                        }
                    }
                    // Ownership is recomputed only after every channel's enable bits are decoded.
                    for (int c = 0; c < MAX_CHANNELS; c++) {
                        updatePinOwnership(pwm, c);
                    }
                } else {
                    // The rollback is itself a change event; the updating flag set above keeps
                    // this handler from reacting to it.
                    sfrPWMCON1[pwm].write(prevVal);
                }
                updating = false;
            }
        }
    }

    protected class ObserverPWMCON2 implements SFR.SFRObserver {

        protected int pwm = Integer.MAX_VALUE;

        public ObserverPWMCON2(int pwm) {
            this.pwm = pwm;
        }

        /**
         * PWMxCON2 is not lock-gated: SEVOPS, IUE, OSYNC and UDIS take effect from the next check
         * that reads them.
         */
        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                // SEVOPS 0 gives an event on every compare match, SEVOPS 1 on every second match.
                pwmSpecEventPreScale[pwm] = (int) sfrPWMCON2[pwm].getFieldValue(FIELD_SEVOPS) + 1;
                pwmImmediateUpdate[pwm] = sfrPWMCON2[pwm].getFieldValue(FIELD_IUE) == 1;
                pwmOverrideSynch[pwm] = sfrPWMCON2[pwm].getFieldValue(FIELD_OSYNC) == 1;
                pwmUpdateDisable[pwm] = sfrPWMCON2[pwm].getFieldValue(FIELD_UDIS) == 1;
            }
        }
    }

    protected class ObserverPTMR implements SFR.SFRObserver {

        protected int pwm = Integer.MAX_VALUE;

        public ObserverPTMR(int pwm) {
            this.pwm = pwm;
        }

        /**
         * Only internally sourced PTMR writes restart the prescale count, so the next timer step
         * comes a full prescale period after such a write.
         */
        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) 
                    && (source == SFR.SFRObserver.SFREventSource.INTERNAL)
                    && (!updating)) {
                updating = true;
                pwmPrescaleCounter[pwm] = 0;
                updating = false;
            }
        }
    }

    protected class ObserverPWMKEY implements SFR.SFRObserver {

        protected int pwm = Integer.MAX_VALUE;

        public ObserverPWMKEY(int pwm) {
            this.pwm = pwm;
        }

        /**
         * When the PWMLOCK config bit reads 0, any event simply unlocks. Otherwise writes walk the
         * sequence: 0xABCD then 0x4321 unlocks until the next simulation cycle, 0xABCD followed by
         * any other value starts over, and any write while unlocked locks again.
         */
        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            PWMKEYState newState = pwmkeyState[pwm];
            if ((configPWMLOCK != null) && (configPWMLOCK.get() == 0)) {
                setPWMKEYState(pwm, MCPWM.PWMKEYState.UNLOCKED);
            } else if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                long curVal = sfrPWMKEY[pwm].read();
                switch (pwmkeyState[pwm]) {
                case WAITING_FOR_ABCD:
                    if (curVal == 0xABCD) {
                        setPWMKEYState(pwm, MCPWM.PWMKEYState.WAITING_FOR_4321);
                    }
                    break;

                case WAITING_FOR_4321:
                    if (curVal == 0x4321) {
                        setPWMKEYState(pwm, MCPWM.PWMKEYState.UNLOCKED);
                        // updateLock relocks once the cycle counter reaches this value, leaving
                        // one cycle in which the lock-gated registers can be written.
                        pwmkeyRelockAt[pwm] = processor.getSimulationCycle() + 1;
                        // Unlocking adds the peripheral to the active list, so update() runs and
                        // updateLock can relock even when no time base is running.
                        activatePWM();
                    } else {
                        setPWMKEYState(pwm, MCPWM.PWMKEYState.WAITING_FOR_ABCD);
                    }
                    break;

                case UNLOCKED:
                    setPWMKEYState(pwm, MCPWM.PWMKEYState.WAITING_FOR_ABCD);
                    activatePWM();
                    break;

                default:
                    break;
                }
            }
        }
    }

    protected class ObserverPDC implements SFR.SFRObserver {

        protected int channel = Integer.MAX_VALUE;
        protected int pwm = Integer.MAX_VALUE;

        public ObserverPDC(int pwm, int channel) {
            this.channel = channel;
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                // The stored value is PDC >> 1, so PDC = 200 keeps the channel active while PTMR <
                // 100.
                pwmBufferedDutyCycle[pwm][channel] = (sfrPDC[pwm][channel].read() >> 1);
                // As with the period, the live duty cycle changes at once only while the time base
                // is off or IUE is set.
                if ((!pwmEnabled[pwm]) || (pwmImmediateUpdate[pwm])) {
                    pwmDutyCycle[pwm][channel] = pwmBufferedDutyCycle[pwm][channel];
                }
            }
        }
    }

    protected class ObserverPDTCON1 implements SFR.SFRObserver {

        protected int pwm = Integer.MAX_VALUE;

        public ObserverPDTCON1(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            // Both a dead time field and its prescale field must exist before the unit is
            // recomputed; otherwise the previous value is kept.
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                if ((sfrPDTCON1[pwm].hasField(FIELD_DTA)) && (sfrPDTCON1[pwm].hasField(FIELD_DTAPS))) {
                    // DTAPS indexes DEAD_TIME_PRESCALE directly, for example DTA = 10 with DTAPS =
                    // 2 gives 10 * 4 = 40 cycles.
                    pwmDeadTimeA[pwm] = (int) (sfrPDTCON1[pwm].getFieldValue(FIELD_DTA)
                            * DEAD_TIME_PRESCALE[(int) sfrPDTCON1[pwm].getFieldValue(FIELD_DTAPS)]);
                }
                if ((sfrPDTCON1[pwm].hasField(FIELD_DTB)) && (sfrPDTCON1[pwm].hasField(FIELD_DTBPS))) {
                    pwmDeadTimeB[pwm] = (int) (sfrPDTCON1[pwm].getFieldValue(FIELD_DTB)
                            * DEAD_TIME_PRESCALE[(int) sfrPDTCON1[pwm].getFieldValue(FIELD_DTBPS)]);
                }
            }
        }
    }

    protected class ObserverPDTCON2 implements SFR.SFRObserver {

        protected int pwm = Integer.MAX_VALUE;

        public ObserverPDTCON2(int pwm) {
            this.pwm = pwm;
        }

        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            // The selectors are only cached here; checkForDeadTimes reads them when it next loads
            // a counter.
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                for (int c = 0; c < MAX_CHANNELS; c++) {
                    if (sfrPDTCON2[pwm].hasField(FIELD_DTSA[c])) {
                        pwmDeadTimeASource[pwm][c] = (int) sfrPDTCON2[pwm].getFieldValue(FIELD_DTSA[c]);
                    }
                    if (sfrPDTCON2[pwm].hasField(FIELD_DTSI[c])) {
                        pwmDeadTimeISource[pwm][c] = (int) sfrPDTCON2[pwm].getFieldValue(FIELD_DTSI[c]);
                    }
                }
            }
        }
    }

    protected class ObserverPFLTCON implements SFR.SFRObserver {

        /**
         * Fault input index (FLTA or FLTB) that this observer's register controls.
         */
        protected int fault = 0;
        protected int pwm = Integer.MAX_VALUE;
        /**
         * Last accepted register value, restored when a write arrives while locked.
         */
        protected long prevVal = 0L;

        public ObserverPFLTCON(int pwm, int fault) {
            this.pwm = pwm;
            this.fault = fault;
            prevVal = sfrPFLTCON[pwm][fault].read();
        }

        /**
         * Lock-gated like PWMxCON1: an accepted write decodes the fault mode and, for each
         * implemented channel, the override targets and enable bit, then attaches or detaches the
         * fault pin observer when the set of enabled channels goes from empty to non-empty or
         * back.
         */
        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && (!updating)) {
                updating = true;
                if ((pwmkeyState[pwm] == MCPWM.PWMKEYState.UNLOCKED) || (overriddingPWMLock == true)) {
                    prevVal = sfrPFLTCON[pwm][fault].read();
                    boolean prevObserving = false;
                    boolean newObserving = false;
                    pwmFaultMode[pwm][fault] = (int) sfrPFLTCON[pwm][fault].getFieldValue(FIELD_FLTM[fault]);
                    for (int c = 0; c < MAX_CHANNELS; c++) {
                        // A channel counts as implemented here when its duty cycle register
                        // exists.
                        if (sfrPDC[pwm][c] != null) {
                            prevObserving |= pwmFaultEnabled[pwm][c][fault];
                            pwmFaultTargetL[pwm][c][fault] = (int) sfrPFLTCON[pwm][fault]
                                    .getFieldValue(FIELD_FOVL[c][fault]);
                            pwmFaultTargetH[pwm][c][fault] = (int) sfrPFLTCON[pwm][fault]
                                    .getFieldValue(FIELD_FOVH[c][fault]);
                            pwmFaultEnabled[pwm][c][fault] =
                                    sfrPFLTCON[pwm][fault].getFieldValue(FIELD_FEN[c][fault]) == 1;
                            newObserving |= pwmFaultEnabled[pwm][c][fault];
                        }
                    }
                    // For example, setting FAEN1 while no other channel enables fault A turns
                    // prevObserving false and newObserving true, so the observer is added;
                    // clearing the last enable removes it.
                    if ((pinFLT[pwm][fault] != null) && (newObserving != prevObserving)) {
                        if (newObserving) {
                            pinFLT[pwm][fault].addObserver(observerFLT[pwm][fault]);
                        } else {
                            pinFLT[pwm][fault].removeObserver(observerFLT[pwm][fault]);
                        }
                    }
                } else { // Write protection enabled
                    sfrPFLTCON[pwm][fault].write(prevVal);
                }
                updating = false;
            }
        }
    }

    protected class ObserverPOVDCON implements SFR.SFRObserver {

        protected int pwm = Integer.MAX_VALUE;

        public ObserverPOVDCON(int pwm) {
            this.pwm = pwm;
        }

        /**
         * Not lock-gated. For each channel it caches the POUT levels and override enables, marks
         * enable changes as pending when OSYNC is on and the time base runs, and then refreshes
         * the channel's dead times and pins.
         */
        @Override
        public void update(SFR generator,
                SFR.SFRObserver.SFREvent event,
                SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                boolean oldValue = false;
                boolean newValue = false;
                for (int c = 0; c < MAX_CHANNELS; c++) {
                    if (sfrPOVDCON[pwm].hasField(FIELD_POUTH[c])) {
                        pwmOverrideOutHigh[pwm][c] = (int) sfrPOVDCON[pwm].getFieldValue(FIELD_POUTH[c]);
                    }
                    if (sfrPOVDCON[pwm].hasField(FIELD_POUTL[c])) {
                        pwmOverrideOutLow[pwm][c] = (int) sfrPOVDCON[pwm].getFieldValue(FIELD_POUTL[c]);
                    }
                    if (sfrPOVDCON[pwm].hasField(FIELD_POVDH[c])) {
                        oldValue = pwmOverrideEnableHigh[pwm][c];
                        // POVD bit 0 means the output is overridden, so the enable flag is the
                        // inverse of the bit.
                        newValue = sfrPOVDCON[pwm].getFieldValue(FIELD_POVDH[c]) == 0;
                        pwmOverrideEnableHigh[pwm][c] = newValue;
                        if ((pwmOverrideSynch[pwm]) && (newValue != oldValue) && (pwmEnabled[pwm])) {
                            pwmOverridePendingHigh[pwm][c] = true; // Enabling/disabling
                        }
                    }
                    if (sfrPOVDCON[pwm].hasField(FIELD_POVDL[c])) {
                        oldValue = pwmOverrideEnableLow[pwm][c];
                        newValue = sfrPOVDCON[pwm].getFieldValue(FIELD_POVDL[c]) == 0;
                        pwmOverrideEnableLow[pwm][c] = newValue;
                        if ((pwmOverrideSynch[pwm]) && (newValue != oldValue) && (pwmEnabled[pwm])) {
                            pwmOverridePendingLow[pwm][c] = true; // Enabling/disabling
                        }
                    }
                    // The refresh is skipped only when both H and L changes are pending;
                    // useManualOverride = true lets an override that drives an output active start
                    // dead time as a duty-cycle edge would.
                    if (((!pwmOverridePendingHigh[pwm][c]) || (!pwmOverridePendingLow[pwm][c])) && (pwmEnabled[pwm])) {
                        checkForDeadTimes(pwm, c, true);
                        updatePin(pwm, c);
                    }
                }
            }
        }
    }

    protected class ObserverFLT implements Pin.PinObserver {

        protected int fault = Integer.MAX_VALUE;
        protected int pwm = Integer.MAX_VALUE;

        public ObserverFLT(int pwm, int fault) {
            this.pwm = pwm;
            this.fault = fault;
        }

        /**
         * Fault pins are active low. Only a change to LOW while the time base runs and the fault
         * is not yet latched does anything: it latches the fault, sets FLTxIF when that flag
         * exists and pushes the fault outputs to every channel at once. Release is left to
         * updateFaultMode at a sync point.
         */
        @Override
        public void update(Pin generator,
                Pin.PinObserver.PinEvent event) {
            if ((event == Pin.PinObserver.PinEvent.PIN_CHANGED) && (pwmEnabled[pwm])) {
                boolean newFault = (pinFLT[pwm][fault].get() == Pin.PinState.LOW);
                if ((newFault) && (!pwmFaultActive[pwm][fault])) {
                    pwmFaultActive[pwm][fault] = newFault;
                    if ((sfrFLTIF[pwm][fault] != null) && (fieldFLTIF[pwm][fault] != null)) {
                        sfrFLTIF[pwm][fault].setFieldValue(fieldFLTIF[pwm][fault], 1);
                    }
                    for (int c = 0; c < MAX_CHANNELS; c++) {
                        updatePin(pwm, c);
                    }
                }
            }
        }
    }

    // Step 4: constructor & initialization //////////////////////////////////
    public MCPWM(String name) {
        super(name);
    }

    /**
     * Resolves registers, fields, pins and config bits by pattern, validates them, sets default
     * state and lock state, and attaches observers last. The lock-gated observers read their
     * register when constructed, so they take the values left by checkConfigFields as their last
     * accepted values.
     */
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        SFR sfr = null;
        super.init(ds, pd);
        processor = dataStore.getProcessor();
        peripheralSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();

        for (int p = 0; p < MAX_PWMS; p++) {
            // The IFS register is located by the flag field it contains, because the flag can sit
            // in any IFSn.
            sfrIFS[p] = retrieveSFR(PATTERN_IFS, PATTERN_PWMIF[p]); //IFSx
            sfrPDTCON1[p] = retrieveSFR(PATTERN_PDTCON1[p]);
            sfrPDTCON2[p] = retrieveSFR(PATTERN_PDTCON2[p]);
            sfrPOVDCON[p] = retrieveSFR(PATTERN_POVDCON[p]);
            sfrPSECMP[p] = retrieveSFR(PATTERN_PSECMP[p]);
            sfrPTCON[p] = retrieveSFR(PATTERN_PTCON[p]);
            sfrPTMR[p] = retrieveSFR(PATTERN_PTMR[p]);
            sfrPTPER[p] = retrieveSFR(PATTERN_PTPER[p]);
            sfrPWMCON1[p] = retrieveSFR(PATTERN_PWMCON1[p]);
            sfrPWMCON2[p] = retrieveSFR(PATTERN_PWMCON2[p]);
            // For a device with only PWMKEY, both time bases resolve the same register, which the
            // check after the pin loop detects.
            sfrPWMKEY[p] = retrieveSFR("PWM" + (p + 1) + "?KEY"); // Matches PWMxKEY, where x is pwm index, or PWMKEY.
            for (int f = 0; f < MAX_FLT_PINS; f++) {
                sfrFLTIF[p][f] = retrieveSFR(PATTERN_IFS, FIELD_FLTIF[p][f]); //IFSx
                fieldFLTIF[p][f] = retrieveSFRField(PATTERN_IFS, FIELD_FLTIF[p][f]); // Store field separately for speed at runtime.
                sfrPFLTCON[p][f] = retrieveSFR(PATTERN_FLTCON[p][f]);
            }
            for (int c = 0; c < MAX_CHANNELS; c++) {
                sfrPDC[p][c] = retrieveSFR(PATTERN_PDC[p][c]);
            }
            // fieldPMOD stays null for channels the device lacks; sanityCheck and ObserverPWMCON1
            // use that null to skip the channel.
            if (sfrPWMCON1[p] != null) {
                for (int c = 0; c < MAX_CHANNELS; c++) {
                    fieldPMOD[p][c] = retrieveSFRField(PATTERN_PWMCON1[p], PATTERN_PMOD[c]);
                }
            }
            if (sfrIFS[p] != null) {
                fieldPWMIF[p] = retrieveSFRField(PATTERN_IFS, PATTERN_PWMIF[p]); //PWMxIF field
            }
        } // For all PWMs

        for (int p = 0; p < MAX_PWMS; p++) {
            for (int f = 0; f < MAX_FLT_PINS; f++) {
                pinFLT[p][f] = retrievePin(PATTERN_FLT[p][f]); // One pin for each fault input
            }
            for (int c = 0; c < MAX_CHANNELS; c++) {
                pinH[p][c] = retrievePin(PATTERN_PINH[p][c]);
                if (pinH[p][c] != null) {
                    // The signal name is the owner tag passed when updatePinOwnership acquires or
                    // releases the pin.
                    pinHName[p][c] = ((PinDefault) pinH[p][c]).getSignal().getName();
                }
                pinL[p][c] = retrievePin(PATTERN_PINL[p][c]);
                if (pinL[p][c] != null) {
                    pinLName[p][c] = ((PinDefault) pinL[p][c]).getSignal().getName();
                }
            }
        } // For all PWMs

        // Configuration fields for polarity, write lock and pin enable.
        configHPOL = retrieveConfig("FPOR|FBORPOR", "HPOL");
        configLPOL = retrieveConfig("FPOR|FBORPOR", "LPOL");
        configPWMLOCK = retrieveConfig("FOSCSEL|CONFIG[1-9]?", "PWMLOCK");
        configPWMPIN = retrieveConfig("FPOR|FBORPOR", "PWMPIN");

        // Dropping the duplicate reference leaves one ObserverPWMKEY and one relock check, with
        // setPWMKEYState keeping both time bases in the same state.
        if (sfrPWMKEY[0] != null) {
            for (int s = 1; s < MAX_PWMS; s++) {
                if ((sfrPWMKEY[s] != null) && (sfrPWMKEY[s] == sfrPWMKEY[0])) {
                    // single instance of PWMxKEY to control all PWM instances.
                    singlePWMKEY = true;
                    sfrPWMKEY[s] = null;
                }
            }
        }

        // Throws SimulatorException before any observer is attached if a required register, field
        // or pin is missing.
        sanityCheck();
        // Sets the PEN bits and polarity flags from the config bits before pin ownership is
        // assigned just below.
        checkConfigFields(); // Checks polarity and PWMPIN

        for (int p = 0; p < MAX_PWMS; p++) {
            pwmPrescale[p] = 1;
            pwmTimerMode[p] = TimerMode.FREE_RUNNING;
            pwmkeyState[p] = PWMKEYState.UNLOCKED;
            pwmSpecEventArmed[p] = true; // Start armed.
            for (int c = 0; c < MAX_CHANNELS; c++) {
                // Ownership follows the PEN flags that checkConfigFields has just set.
                updatePinOwnership(p, c);
            }
            // The lock engages only when PWMLOCK reads 1 and this time base still holds a key
            // register reference.
            if ((configPWMLOCK != null) && (configPWMLOCK.get() == 1) && (sfrPWMKEY[p] != null)) {
                pwmkeyState[p] = MCPWM.PWMKEYState.WAITING_FOR_ABCD; // Locked until the unlock sequence is written.
            }
        }

        for (int p = 0; p < MAX_PWMS; p++) {
            // A time base counts as present when PTCON resolved; its core registers are observed
            // unconditionally and the optional ones only when resolved.
            if (sfrPTCON[p] != null) {
                sfrPTCON[p].addObserver(new MCPWM.ObserverPTCON(p));
                sfrPTMR[p].addObserver(new MCPWM.ObserverPTMR(p));
                sfrPWMCON1[p].addObserver(new MCPWM.ObserverPWMCON1(p));
                sfrPWMCON2[p].addObserver(new MCPWM.ObserverPWMCON2(p));
                sfrPTPER[p].addObserver(new MCPWM.ObserverPTPER(p));
                sfrPDTCON1[p].addObserver(new MCPWM.ObserverPDTCON1(p));
                sfrPDTCON2[p].addObserver(new MCPWM.ObserverPDTCON2(p));
                if (sfrPOVDCON[p] != null) {
                    sfrPOVDCON[p].addObserver(new MCPWM.ObserverPOVDCON(p));
                }
                for (int f = 0; f < MAX_FLT_PINS; f++) {
                    if (sfrPFLTCON[p][f] != null) {
                        sfrPFLTCON[p][f].addObserver(new MCPWM.ObserverPFLTCON(p, f));
                    }
                }
                for (int c = 0; c < MAX_CHANNELS; c++) {
                    if (sfrPDC[p][c] != null) {
                        sfrPDC[p][c].addObserver(new MCPWM.ObserverPDC(p, c));
                    }
                }
            }
            if (sfrPWMKEY[p] != null) {
                sfrPWMKEY[p].addObserver(new MCPWM.ObserverPWMKEY(p));
            }
            for (int f = 0; f < MAX_FLT_PINS; f++) {
                if (pinFLT[p][f] != null) {
                    // Fault pin observers are only created here; ObserverPFLTCON attaches one when
                    // a channel enables that fault.
                    observerFLT[p][f] = new MCPWM.ObserverFLT(p, f);
                }
            }
        }
    }

    /**
     * For each present time base, checks that PTCON and PTMR have their timing fields, that
     * PWMxCON1 exists, that each channel with an H pin also has an L pin, a PMOD field and PEN
     * bits, that fault pins and fault control registers come in pairs, and that each fault
     * register has the override and enable bits of every implemented channel. Throws SIM006 naming
     * the first missing item.
     */
    protected void sanityCheck() {
        for (int p = 0; p < MAX_PWMS; p++) {
            if (sfrPTCON[p] != null) {
                if (!sfrPTCON[p].hasField(FIELD_PTEN)) {
                    throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing P" + (p + 1) + "TCON." + FIELD_PTEN);
                }
                if (!sfrPTCON[p].hasField(FIELD_PTCKPS)) {
                    throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing P" + (p + 1) + "TCON." + FIELD_PTCKPS);
                }
                if (!sfrPTCON[p].hasField(FIELD_PTMOD)) {
                    throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing P" + (p + 1) + "TCON." + FIELD_PTMOD);
                }
                if (sfrPTMR[p] == null) {
                    throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing P" + (p + 1) + "TMR");
                }
                if (!sfrPTMR[p].hasField(FIELD_PTDIR)) {
                    throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing P" + (p + 1) + "TMR." + FIELD_PTDIR);
                }
                if (!sfrPTMR[p].hasField(FIELD_PTMR)) {
                    throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing P" + (p + 1) + "TMR." + FIELD_PTMR);
                }
                if (sfrPWMCON1[p] == null) {
                    throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing PWM" + (p + 1) + "CON1");
                }
                for (int c = 0; c < MAX_CHANNELS; c++) {
                    if (pinH[p][c] != null) {
                        if (pinL[p][c] == null) {
                            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin PWM" + (p + 1) + "L" + (c + 1));
                        }
                        if ((fieldPMOD[p][c] == null) || (!sfrPWMCON1[p].hasField(fieldPMOD[p][c]))) {
                            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing PWM" + (p + 1) + "CON1.PMOD" + (c + 1));
                        }
                        if (!sfrPWMCON1[p].hasField(FIELD_PENH[c])) {
                            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing PWM" + (p + 1) + "CON1." + FIELD_PENH[c]);
                        }
                        if (!sfrPWMCON1[p].hasField(FIELD_PENL[c])) {
                            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing PWM" + (p + 1) + "CON1." + FIELD_PENL[c]);
                        }
                    }
                }
                for (int f = 0; f < MAX_FLT_PINS; f++) {
                    if ((sfrPFLTCON[p][f] != null) && (pinFLT[p][f] == null) && (f != FLTB)) { // FLTB may have a control register without a pin.
                        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin FLT" + FAULT_LETTER[f] + (p + 1));
                    }
                    if ((pinFLT[p][f] != null) && (sfrPFLTCON[p][f] == null)) {
                        throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing P" + (p + 1) + "FLT" + FAULT_LETTER[f] + "CON");
                    }
                }
                for (int c = 0; c < MAX_CHANNELS; c++) {
                    if (fieldPMOD[p][c] != null) { // this PWM has this channel, have other requirements.
                        for (int f = 0; f < MAX_FLT_PINS; f++) {
                            if (sfrPFLTCON[p][f] != null) {
                                if (!sfrPFLTCON[p][f].hasField(FIELD_FOVH[c][f])) {
                                    throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing F" + FAULT_LETTER[f] + "OV" + (c + 1) + "H");
                                }
                                if (!sfrPFLTCON[p][f].hasField(FIELD_FOVL[c][f])) {
                                    throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing F" + FAULT_LETTER[f] + "OV" + (c + 1) + "L");
                                }
                                if (!sfrPFLTCON[p][f].hasField(FIELD_FEN[c][f])) {
                                    throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing F" + FAULT_LETTER[f] + "EN" + (c + 1));
                                }
                            }
                        }
                    }
                }
            }
        }
        if ((configPWMLOCK != null) && (sfrPWMKEY == null)) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing PWMKEY");
        }
    }

    // Step 5: update methods ////////////////////////////////////////////////
    @Override
    public void update() {
        long curTimerVal = 0;
        long prevTimerVal = 0;

        // Per-cycle tick. For each time base, the first cycle after enabling is skipped;
        // otherwise, unless halted in idle, the timer steps first so that special event, fault
        // release, override release, dead time and pins all see the new PTMR. A pending stop is
        // then completed, and the active list is recomputed at the end.
        for (int p = 0; p < MAX_PWMS; p++) {
            if (delayOneCycleForStartup[p]) {
                delayOneCycleForStartup[p] = false;
            } else {
                if (sfrPTCON[p] != null) {
                    if ((pwmHaltOnIdle[p] == false) || (processor.getOperatingMode() != OperatingMode.IDLE)) {
                        updateTimer(p);
                        checkForSpecialEvent(p);
                        updateFaultMode(p);
                        for (int c = 0; c < MAX_CHANNELS; c++) {
                            updateOverridePending(p, c);
                            // Counters are decremented before updatePin, so a counter reaching 0
                            // releases its output in the same cycle.
                            decrementDeadTimeCounters(p, c);
                            updatePin(p, c);
                        }
                    }
                    // Outside the idle check, so an unlock window still closes while the time base
                    // is halted in idle.
                    updateLock(p);
                }
            }
            if (delayOneCycleForStop[p]) {
                // The extra cycle after disabling is done, stop the time base now.
                delayOneCycleForStop[p] = false;
                // The extra cycle after a disable ends here, and the up/down hold state is cleared
                // so a later enable starts without a pending hold.
                pwmEnabled[p] = false;
                pwmUpDownTurnAround[p] = false;
                if (ptdirClearNeeded[p]) {
                    sfrPTMR[p].privilegedSetFieldValue(FIELD_PTDIR, 0);
                }
            }
        }
        // Recomputed every cycle so the peripheral leaves the active list once time bases stop,
        // keys relock and faults clear.
        activatePWM();
    }

    /**
     * Fires a peripheral event once per SEVOPS + 1 compare matches. With SEVOPS = 1 the first
     * match loads the timer to 2 and decrements it to 1, so there is no event; the next match
     * decrements it to 0 and fires. Each match disarms until PTMR and the compare register differ
     * again.
     */
    protected void checkForSpecialEvent(int pwm) {
        if (pwmEnabled[pwm]) {
            if (pwmSpecEventArmed[pwm]) {
                if (sfrPSECMP[pwm].read() == sfrPTMR[pwm].read()) {
                    if (pwmSpecEventTimer[pwm] == 0) {
                        pwmSpecEventTimer[pwm] = pwmSpecEventPreScale[pwm];
                    }
                    if (pwmSpecEventTimer[pwm] > 0) {
                        pwmSpecEventTimer[pwm]--;
                    }
                    if (pwmSpecEventTimer[pwm] == 0) {
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, PWMOBJ[pwm]);
                    }
                    pwmSpecEventArmed[pwm] = false;
                }
            } else {
                if (sfrPSECMP[pwm].read() != sfrPTMR[pwm].read()) {
                    pwmSpecEventArmed[pwm] = true;
                }
            }
        }
    }

    /**
     * Adds or removes the peripheral from the processor's active list, which decides whether
     * update() is called.
     */
    protected void activatePWM() {
        if (shouldPWMBeEnabled()) {
            peripheralSet.addToActivePeripheralList(this);
        } else {
            peripheralSet.removeFromActivePeripheralList(this);
        }
    }

    /**
     * True if any time base is running, has its own key register in the UNLOCKED state, or has a
     * latched fault.
     */
    protected boolean shouldPWMBeEnabled() {
        for (int p = 0; p < MAX_PWMS; p++) {
            if (pwmEnabled[p]) {
                return true;
            }
            if ((pwmkeyState[p] == MCPWM.PWMKEYState.UNLOCKED) && (sfrPWMKEY[p] != null)) {
                return true;
            }
            if ((pwmFaultActive[p][FLTA]) || (pwmFaultActive[p][FLTB])) {
                return true;
            }
        }
        return false;
    }

    // Step 6: PIC simulator side methods ////////////////////////////////////
    @Override
    protected SFR retrieveSFR(String pattern) {
        // Returns null unless exactly one SFR matches, so an ambiguous pattern is treated like a
        // missing register.
        SFR retVal = null;
        List<SimulatorDataStore.SFRDesc> sfrDescs = dataStore.getSFRsMatchingPattern(pattern, null);
        if ((sfrDescs != null) && (sfrDescs.size() == 1)) {
            retVal = sfrSet.getSFR(sfrDescs.get(0).getName());
        }
        return retVal;
    }

    @Override
    protected SFR retrieveSFR(String pattern, String field) {
        SFR retVal = null;
        List<SimulatorDataStore.SFRDesc> sfrDescs = dataStore.getSFRsMatchingPattern(pattern, field);
        if ((sfrDescs != null) && (sfrDescs.size() == 1)) {
            retVal = sfrSet.getSFR(sfrDescs.get(0).getName());
        }
        return retVal;
    }

    @Override
    protected Config retrieveConfig(String word, String field) {
        Config retVal = null;
        java.util.List<SimulatorDataStore.ConfigFieldDesc> configDescs;

        configDescs = configDescs = dataStore.getConfigFieldMatchingPattern(word, field);
        if ((configDescs != null) && (configDescs.size() == 1)) {
            retVal = new Config(dataStore, configDescs.get(0));
        }
        return retVal;
    }

    /**
     * Does nothing while the time base is off or the period is 0. Otherwise PTMR moves once per
     * pwmPrescale calls, up or down according to PTDIR, and the mode switch handles the period
     * end: reload and rollover, single-shot stop, or turnaround in the up/down modes.
     */
    protected void updateTimer(int pwm) {
        if ((pwmEnabled[pwm]) && (pwmPeriod[pwm] != 0)) {
            long prevTimerVal = sfrPTMR[pwm].getFieldValue(FIELD_PTMR);

            // With prescale 4, PTMR moves on every fourth call; the counter is also restarted by
            // the PTCON and PTMR observers on internal writes.
            pwmPrescaleCounter[pwm]++;
            if (pwmPrescaleCounter[pwm] >= pwmPrescale[pwm]) {
                pwmPrescaleCounter[pwm] = 0;

                int inc = 1;
                // Count down while PTDIR is set, turning back up at zero.
                if (sfrPTMR[pwm].getFieldValue(FIELD_PTDIR) == 1) {
                    inc = -1;
                    if (sfrPTMR[pwm].getFieldValue(FIELD_PTMR) == 0) {
                        inc = 1;
                        sfrPTMR[pwm].privilegedSetFieldValue(FIELD_PTDIR, 0);
                    }
                }
                // Holds PTMR at the top for one step; the mode switch below then sets PTDIR so the
                // next step counts down.
                if (pwmUpDownTurnAround[pwm]) {
                    inc = 0;
                }
                sfrPTMR[pwm].setFieldValue(FIELD_PTMR, sfrPTMR[pwm].getFieldValue(FIELD_PTMR) + inc);
            }

            long curTimerVal = sfrPTMR[pwm].getFieldValue(FIELD_PTMR);
            switch (pwmTimerMode[pwm]) {
            // With period 3 and prescale 1, PTMR reads 1, 2, 3, then reaches 4 and is replaced by
            // 0 in the same call, so one period lasts period + 1 steps.
            case FREE_RUNNING:
                if (curTimerVal > pwmPeriod[pwm]) {
                    sfrPTMR[pwm].setFieldValue(FIELD_PTMR, 0L);
                    updateBufferedRegisters(pwm);
                    performInterrupt(pwm);
                }
                break;

            case SINGLE_EVENT:
                if (curTimerVal > pwmPeriod[pwm]) {
                    sfrPTMR[pwm].setFieldValue(FIELD_PTMR, 0L);
                    // After clearing PTEN, updatePin drives both outputs inactive because it
                    // checks for SINGLE_EVENT with PTEN = 0.
                    sfrPTCON[pwm].setFieldValue(FIELD_PTEN, 0L); // Disable single event mode.
                    updateBufferedRegisters(pwm);
                    sfrIFS[pwm].setFieldValue(fieldPWMIF[pwm], 1);  // No post scale for single mode.
                }
                break;

            // With period 3 and prescale 1, PTMR runs 0, 1, 2, 3, 3, 2, 1, 0, 1; buffered values
            // load and the postscaled interrupt counts only at the bottom.
            case UP_DOWN:
                // The prescale counter test also accepts the hold step at the top, where PTMR did
                // not change but a prescaled step did happen.
                if (((curTimerVal > prevTimerVal) || (pwmPrescaleCounter[pwm] == 0)) && (curTimerVal >= pwmPeriod[pwm])) {
                    sfrPTMR[pwm].privilegedSetFieldValue(FIELD_PTDIR, pwmUpDownTurnAround[pwm] ? 1 : 0); // Switch direction
                    pwmUpDownTurnAround[pwm] = (!pwmUpDownTurnAround[pwm]);
                } else if ((curTimerVal < prevTimerVal) && (curTimerVal <= 0L)) {
                    sfrPTMR[pwm].privilegedSetFieldValue(FIELD_PTDIR, 0); // Switch direction
                    updateBufferedRegisters(pwm);
                    updateBufferedRegisters(pwm);
                    performInterrupt(pwm);
                }
                break;

            // Buffered values load on entering and on leaving the top hold and again at the
            // bottom; PWMxIF is set on leaving the hold and at the bottom, with no postscale in
            // this mode.
            case UP_DOWN_WITH_DOUBLE_UPDATE:
                if (((curTimerVal > prevTimerVal) || (pwmPrescaleCounter[pwm] == 0)) && (curTimerVal >= pwmPeriod[pwm])) {
                    sfrPTMR[pwm].privilegedSetFieldValue(FIELD_PTDIR, pwmUpDownTurnAround[pwm] ? 1 : 0); // Switch direction
                    updateBufferedRegisters(pwm);
                    if (pwmUpDownTurnAround[pwm]) {
                        sfrIFS[pwm].setFieldValue(fieldPWMIF[pwm], 1);
                    }
                    pwmUpDownTurnAround[pwm] = (!pwmUpDownTurnAround[pwm]);
                } else if ((curTimerVal < prevTimerVal) && (curTimerVal <= 0L)) {
                    sfrPTMR[pwm].privilegedSetFieldValue(FIELD_PTDIR, 0); // Switch direction
                    updateBufferedRegisters(pwm);
                    sfrIFS[pwm].setFieldValue(fieldPWMIF[pwm], 1);
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Copies buffered period and duty cycles into the live values only when UDIS and IUE are both
     * clear; with IUE set the observers already wrote the live values, and with UDIS set the old
     * values stay.
     */
    protected void updateBufferedRegisters(int pwm) {
        if ((!pwmUpdateDisable[pwm]) && (!pwmImmediateUpdate[pwm])) {
            pwmPeriod[pwm] = pwmBufferedPeriod[pwm];
            for (int c = 0; c < MAX_CHANNELS; c++) {
                pwmDutyCycle[pwm][c] = pwmBufferedDutyCycle[pwm][c];
            }
        }
    }

    /**
     * With PTOPS = 2 the postscale is 3: the first call loads 3 and decrements it to 2, the third
     * call reaches 0 and sets PWMxIF, and the following call reloads. So the flag is set on every
     * third period end.
     */
    protected void performInterrupt(int pwm) {
        if (pwmInterruptTimer[pwm] == 0) {
            pwmInterruptTimer[pwm] = pwmInterruptPostscale[pwm];
        }
        if (pwmInterruptTimer[pwm] > 0) {
            pwmInterruptTimer[pwm]--;
        }
        if (pwmInterruptTimer[pwm] == 0) {
            sfrIFS[pwm].setFieldValue(fieldPWMIF[pwm], 1);
        }
    }

    /**
     * Pending override changes are released once PTMR is at a sync point: 0, or also the period in
     * double-update mode.
     */
    protected void updateOverridePending(int pwm, int channel) {
        if (clockAtSyncPoint(pwm)) {
            pwmOverridePendingHigh[pwm][channel] = false;
            pwmOverridePendingLow[pwm][channel] = false;
        }
    }

    /**
     * Builds each output in layers, each able to replace the one before: duty cycle and pair mode,
     * single-event end, override, pending holds, dead time holds, then faults. Only pins whose PEN
     * is set and whose level changes are written. With duty 0 both outputs rest inactive unless
     * overridden; with the time base off both are driven LOW.
     */
    protected void updatePin(int pwm, int channel) {
        if ((pinH[pwm][channel] != null) && (pinL[pwm][channel] != null)) {
            if (pwmEnabled[pwm]) {
                Pin.PinState curPinStateH = pinH[pwm][channel].get();
                Pin.PinState curPinStateL = pinL[pwm][channel].get();
                Pin.PinState newPinStateH = curPinStateH; // Start with current in case pin is manually set (or override)
                Pin.PinState newPinStateL = curPinStateL;
                if (pwmDutyCycle[pwm][channel] != 0) {
                    boolean inDutyCycle = pwmInDutyCycle(pwm, channel);
                    if (inDutyCycle) {
                        newPinStateH = (pwmHighPolarity ? Pin.PinState.HIGH : Pin.PinState.LOW);
                    } else {
                        newPinStateH = (pwmHighPolarity ? Pin.PinState.LOW : Pin.PinState.HIGH);
                    }
                    switch (newPinStateH) {
                        case HIGH:
                            // Complementary mode puts L at the opposite level of H, independent
                            // mode at the same level.
                            if (pwmIOPairMode[pwm][channel] == MCPWM.IOPairMode.COMPLEMENTARY) {
                                newPinStateL = Pin.PinState.LOW;
                            } else {
                                newPinStateL = Pin.PinState.HIGH;
                            }
                            break;

                        case LOW:
                            if (pwmIOPairMode[pwm][channel] == MCPWM.IOPairMode.COMPLEMENTARY) {
                                newPinStateL = Pin.PinState.HIGH;
                            } else {
                                newPinStateL = Pin.PinState.LOW;
                            }
                            break;

                        default:
                            break;
                    }

                    if ((pwmTimerMode[pwm] == MCPWM.TimerMode.SINGLE_EVENT)
                            && (sfrPTCON[pwm].getFieldValue(FIELD_PTEN) == 0)) { // Single event finished
                        newPinStateH = pwmHighPolarity ? Pin.PinState.LOW : Pin.PinState.HIGH; // Both inactive when disabled.
                        newPinStateL = pwmHighPolarity ? Pin.PinState.LOW : Pin.PinState.HIGH;
                    }

                    if ((pwmOverrideEnableHigh[pwm][channel]) && (!pwmOverridePendingHigh[pwm][channel])) {
                        if (pwmOverrideOutHigh[pwm][channel] == 1) {
                            newPinStateH = pwmHighPolarity ? Pin.PinState.HIGH : Pin.PinState.LOW;
                        } else {
                            newPinStateH = pwmHighPolarity ? Pin.PinState.LOW : Pin.PinState.HIGH;
                        }
                    }

                    if ((pwmOverrideEnableLow[pwm][channel]) && (!pwmOverridePendingLow[pwm][channel])) {
                        if (pwmOverrideOutLow[pwm][channel] == 1) {
                            newPinStateL = pwmLowPolarity ? Pin.PinState.HIGH : Pin.PinState.LOW;
                        } else {
                            newPinStateL = pwmLowPolarity ? Pin.PinState.LOW : Pin.PinState.HIGH;
                        }
                    }

                    // A pending override change keeps the output as it was, whichever way the
                    // enable changed.
                    if ((!pwmOverrideEnableHigh[pwm][channel]) && (pwmOverridePendingHigh[pwm][channel])) {
                        newPinStateH = curPinStateH;
                    }

                    if ((!pwmOverrideEnableLow[pwm][channel]) && (pwmOverridePendingLow[pwm][channel])) {
                        newPinStateL = curPinStateL;
                    }

                    // Each dead time counter freezes only its own side: the active-edge counter
                    // holds H and the inactive-edge counter holds L.
                    if (pwmDeadTimeACounter[pwm][channel] != 0) {
                        newPinStateH = curPinStateH;
                    }

                    if (pwmDeadTimeICounter[pwm][channel] != 0) {
                        newPinStateL = curPinStateL;
                    }

                    // Fault B is applied first and fault A last, so fault A's targets win when
                    // both are active.
                    for (int f = MAX_FLT_PINS - 1; f >= 0; f--) {
                        if (pwmFaultActive[pwm][f]) {
                            if (pwmFaultTargetH[pwm][channel][f] == 1) {
                                newPinStateH = pwmHighPolarity ? Pin.PinState.HIGH : Pin.PinState.LOW;
                            } else {
                                newPinStateH = pwmHighPolarity ? Pin.PinState.LOW : Pin.PinState.HIGH;
                            }
                            if (pwmFaultTargetL[pwm][channel][f] == 1) {
                                newPinStateL = pwmHighPolarity ? Pin.PinState.HIGH : Pin.PinState.LOW;
                            } else {
                                newPinStateL = pwmHighPolarity ? Pin.PinState.LOW : Pin.PinState.HIGH;
                            }
                        }
                    }

                    if (pwmPinHEnabled[pwm][channel] && (newPinStateH != curPinStateH)) {
                        pinH[pwm][channel].set(newPinStateH);
                    }
                    if (pwmPinLEnabled[pwm][channel] && (newPinStateL != curPinStateL)) {
                        pinL[pwm][channel].set(newPinStateL);
                    }
                    // Updated only on the non-zero duty path; checkForDeadTimes compares against
                    // it to detect an edge.
                    pwmPrevActive[pwm][channel] = inDutyCycle;
                } else {
                    newPinStateH = newPinStateL = (pwmHighPolarity ? Pin.PinState.LOW : Pin.PinState.HIGH); // Inactive unless overridden

                    if ((pwmOverrideEnableHigh[pwm][channel]) && (!pwmOverridePendingHigh[pwm][channel])) {
                        if (pwmOverrideOutHigh[pwm][channel] == 1) {
                            newPinStateH = pwmHighPolarity ? Pin.PinState.HIGH : Pin.PinState.LOW;
                        } else {
                            newPinStateH = pwmHighPolarity ? Pin.PinState.LOW : Pin.PinState.HIGH;
                        }
                    }

                    if ((pwmOverrideEnableLow[pwm][channel]) && (!pwmOverridePendingLow[pwm][channel])) {
                        if (pwmOverrideOutLow[pwm][channel] == 1) {
                            newPinStateL = pwmLowPolarity ? Pin.PinState.HIGH : Pin.PinState.LOW;
                        } else {
                            newPinStateL = pwmLowPolarity ? Pin.PinState.LOW : Pin.PinState.HIGH;
                        }
                    }

                    if ((!pwmOverrideEnableHigh[pwm][channel]) && (pwmOverridePendingHigh[pwm][channel])) {
                        newPinStateH = curPinStateH;
                    }

                    if ((!pwmOverrideEnableLow[pwm][channel]) && (pwmOverridePendingLow[pwm][channel])) {
                        newPinStateL = curPinStateL;
                    }
                    if (pwmPinHEnabled[pwm][channel] && (newPinStateH != curPinStateH)) {
                        pinH[pwm][channel].set(newPinStateH);
                    }

                    if (pwmPinLEnabled[pwm][channel] && (newPinStateL != curPinStateL)) {
                        pinL[pwm][channel].set(newPinStateL);
                    }
                }
            } else {
                // ObserverPTCON reads PENxL again when the time base is next enabled.
                pwmPinLEnabled[pwm][channel] = false;
                pinH[pwm][channel].set(Pin.PinState.LOW); // Low when disabled
                pinL[pwm][channel].set(Pin.PinState.LOW);
            }
        }
    }

    /**
     * Counters stop at 0; the check afterwards can reload a counter when an edge happens in this
     * cycle.
     */
    protected void decrementDeadTimeCounters(int pwm, int channel) {
        if (pwmDeadTimeACounter[pwm][channel] > 0) {
            pwmDeadTimeACounter[pwm][channel]--;
        }
        if (pwmDeadTimeICounter[pwm][channel] > 0) {
            pwmDeadTimeICounter[pwm][channel]--;
        }
        checkForDeadTimes(pwm, channel, false);
    }

    /**
     * Applies only to complementary pairs with both pins while the time base runs. An
     * inactive-to-active edge loads the active counter from unit A or B per DTSxA, and an
     * active-to-inactive edge loads the inactive counter per DTSxI. With useManualOverride, an
     * override driving an output active is treated as such an edge.
     */
    protected void checkForDeadTimes(int pwm, int channel, boolean useManualOverride) {
        boolean inDutyCycle = pwmInDutyCycle(pwm, channel);
        boolean manualOverride = false;
        if ((pinH[pwm][channel] != null) && (pinL[pwm][channel] != null)
                && (pwmEnabled[pwm])
                && (pwmIOPairMode[pwm][channel] == MCPWM.IOPairMode.COMPLEMENTARY)) {
            if ((pwmOverrideEnableHigh[pwm][channel]) && (!pwmOverridePendingHigh[pwm][channel])) {
                // Both operands are booleans, so the result is true only when the override outputs
                // active and the caller asked for overrides to count.
                manualOverride = ((pwmOverrideOutHigh[pwm][channel] == 1) & useManualOverride);
            }
            if ((inDutyCycle || manualOverride) && (!pwmPrevActive[pwm][channel])) {
                if (pwmDeadTimeASource[pwm][channel] == 0) {
                    pwmDeadTimeACounter[pwm][channel] = pwmDeadTimeA[pwm];
                } else {
                    pwmDeadTimeACounter[pwm][channel] = pwmDeadTimeB[pwm];
                }
            }
            if ((pwmOverrideEnableLow[pwm][channel]) && (!pwmOverridePendingLow[pwm][channel])) {
                manualOverride = ((pwmOverrideOutLow[pwm][channel] == 1) & useManualOverride);
            }
            if ((!inDutyCycle || manualOverride) && (pwmPrevActive[pwm][channel])) {
                if (pwmDeadTimeISource[pwm][channel] == 0) {
                    pwmDeadTimeICounter[pwm][channel] = pwmDeadTimeA[pwm];
                } else {
                    pwmDeadTimeICounter[pwm][channel] = pwmDeadTimeB[pwm];
                }
            }
        }
    }

    /**
     * With a live duty of 100 the channel is active while PTMR is 0..99; a duty of 0 is never
     * active.
     */
    protected boolean pwmInDutyCycle(int pwm, int channel) {
        return sfrPTMR[pwm].getFieldValue(MCPWM.this.FIELD_PTMR) < pwmDutyCycle[pwm][channel];
    }

    /**
     * Runs only at a sync point. A fault in mode 1 clears as soon as its pin is no longer LOW; in
     * any other mode it also needs software to have cleared FLTxIF. A fault never clears between
     * sync points.
     */
    protected void updateFaultMode(int pwm) {
        boolean intFlagged = false;
        boolean atSyncPoint = false;
        boolean pinFaulting = false;

        atSyncPoint = clockAtSyncPoint(pwm);
        if (atSyncPoint) {
            for (int f = 0; f < MAX_FLT_PINS; f++) {
                if (pwmFaultActive[pwm][f]) {
                    // pwmFaultActive is set only by ObserverFLT, which exists only where the fault
                    // pin resolved, so the pin is present here.
                    pinFaulting = pinFLT[pwm][f].get() == Pin.PinState.LOW;
                    intFlagged = sfrFLTIF[pwm][f].getFieldValue(fieldFLTIF[pwm][f]) == 1;
                    if (pwmFaultMode[pwm][f] == 1) {
                        if (!pinFaulting) {
                            pwmFaultActive[pwm][f] = false;
                        }
                    } else {
                        if (!pinFaulting && !intFlagged) {
                            pwmFaultActive[pwm][f] = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * PTMR = 0 is always a sync point; in double-update mode PTMR = period is one too.
     */
    protected boolean clockAtSyncPoint(int pwm) {
        boolean atSyncPoint = false;
        atSyncPoint = sfrPTMR[pwm].getFieldValue(FIELD_PTMR) == 0L;
        if ((pwmTimerMode[pwm] == MCPWM.TimerMode.UP_DOWN_WITH_DOUBLE_UPDATE) && (!atSyncPoint)) {
            atSyncPoint = (sfrPTMR[pwm].getFieldValue(FIELD_PTMR) == pwmPeriod[pwm]);
        }
        return atSyncPoint;
    }

    /**
     * With one key register shared by both time bases, init drops the duplicate reference, so
     * only time base 0 has the key observer and relocks. Every state change is therefore copied to
     * both time bases.
     */
    protected void setPWMKEYState(int pwm, MCPWM.PWMKEYState newState) {
        if (!singlePWMKEY) {
            pwmkeyState[pwm] = newState;
        } else {
            // If have single PWMKEY, then all PWMs follow same state.
            for (int s = 0; s < MAX_PWMS; s++) {
                pwmkeyState[s] = newState;
            }
        }
    }

    protected void updateLock(int pwm) {
        // Relock once the unlock window has passed.
        if (sfrPWMKEY[pwm] != null) {
            // Without its own key register reference, a time base is never relocked here; with a
            // shared key the copy in setPWMKEYState keeps it in step.
            if ((pwmkeyState[pwm] == MCPWM.PWMKEYState.UNLOCKED)
                    && (processor.getSimulationCycle() >= pwmkeyRelockAt[pwm])) {
                setPWMKEYState(pwm, MCPWM.PWMKEYState.WAITING_FOR_ABCD);
            }
        }
    }

    @Override
    public void reset() { // Bypass the PWM lock while PWMxCON1 is reset to its default.
        // The lock-gated PWMCON1 observer would otherwise roll back the reset value while the key
        // is locked.
        overriddingPWMLock = true;
        for (int p = 0; p < MAX_PWMS; p++) {
            if (sfrPWMCON1[p] != null) {
                sfrPWMCON1[p].mclrReset();
                pwmSpecEventArmed[p] = true; // Start armed.
            }
        }
        overriddingPWMLock = false;
        // Applied after the register reset so the PEN bits and polarity follow the config bits
        // rather than the register defaults.
        checkConfigFields(); // On MCLR reset, take various settings from config bits.
    }

    /**
     * PWMPIN 0 sets every PENxH/PENxL bit and enable flag, any other value clears them; HPOL and
     * LPOL equal to 1 select active-high outputs. Nothing changes for a config bit that did not
     * resolve.
     */
    protected void checkConfigFields() {
        overriddingPWMLock = true; // Update config bit independent of PWM lock state.
        if (configPWMPIN != null) {
            for (int p = 0; p < MAX_PWMS; p++) {
                for (int c = 0; c < MAX_CHANNELS; c++) {
                    if (configPWMPIN.get() == 0) {
                        // two pins active
                        if ((sfrPWMCON1[p] != null) && (sfrPWMCON1[p].hasField(FIELD_PENH[c]))) {
                            sfrPWMCON1[p].privilegedSetFieldValue(FIELD_PENH[c], 1);
                        }
                        if ((sfrPWMCON1[p] != null) && (sfrPWMCON1[p].hasField(FIELD_PENL[c]))) {
                            sfrPWMCON1[p].privilegedSetFieldValue(FIELD_PENL[c], 1);
                        }
                        pwmPinHEnabled[p][c] = true;
                        pwmPinLEnabled[p][c] = true;
                    } else {
                        // tristate
                        if ((sfrPWMCON1[p] != null) && (sfrPWMCON1[p].hasField(FIELD_PENH[c]))) {
                            sfrPWMCON1[p].privilegedSetFieldValue(FIELD_PENH[c], 0);
                        }
                        if ((sfrPWMCON1[p] != null) && (sfrPWMCON1[p].hasField(FIELD_PENL[c]))) {
                            sfrPWMCON1[p].privilegedSetFieldValue(FIELD_PENL[c], 0);
                        }
                        pwmPinHEnabled[p][c] = false;
                        pwmPinLEnabled[p][c] = false;
                    }
                }
            }
        }
        if (configHPOL != null) {
            pwmHighPolarity = configHPOL.get() == 1;
        }
        if (configLPOL != null) {
            pwmLowPolarity = configLPOL.get() == 1;
        }
        overriddingPWMLock = false;
    }

    /**
     * An enabled output is acquired under its signal name and set to output direction; a disabled
     * one is released.
     */
    protected void updatePinOwnership(int pwm, int channel) {
        if (pinH[pwm][channel] != null) {
            if (pwmPinHEnabled[pwm][channel]) {
                pinH[pwm][channel].acquireOwnership(pinHName[pwm][channel]);
                pinH[pwm][channel].setIOState(Pin.IOState.OUTPUT);
            } else {
                pinH[pwm][channel].releaseOwnership(pinHName[pwm][channel]);
            }
        }
        if (pinL[pwm][channel] != null) {
            if (pwmPinLEnabled[pwm][channel]) {
                pinL[pwm][channel].acquireOwnership(pinLName[pwm][channel]);
                pinL[pwm][channel].setIOState(Pin.IOState.OUTPUT);
            } else {
                pinL[pwm][channel].releaseOwnership(pinLName[pwm][channel]);
            }
        }
    }

    /**
     * Enables or disables bypassing the PWM write lock.
     */
    public void overridePWMLock(boolean override) {
        // reset() and checkConfigFields() set this flag back to false when they finish, so an
        // override set here ends at the next reset.
        overriddingPWMLock = override;
    }
}
