package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRInterceptorDefault;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.pic18.ProcessorPIC18;

/**
 * Simulates the Pulse Width Modulation (PWM) peripheral.
 *
 */
public class PWM extends PeripheralDefault {

    //<editor-fold defaultstate="collapsed" desc="- constants -">

    //-- CONSTANTS --

    private static final int MAX_FLTS = 2;
    /**
     * Pins are paired by index: pair p owns the odd pin 2p+1, driven from the duty cycle, and the
     * even pin 2p, which copies or complements it, so MAX_PINS is MAX_PWMS times two.
     */
    private static final int MAX_PINS = 8;
    private static final int MAX_PWMS = 4;
    private static final int PINS_PER_PWM = 2;

    /**
     * field keys
     */
    private static final String FIELD_BRFEN = "BRFEN";
    /**
     * Only the A dead-time fields are read, so one dead-time length (pwmDTTarget) applies to every
     * complementary channel.
     */
    private static final String FIELD_DT = "DTA";
    private static final String FIELD_DTPS = "DTAPS";
    /**
     * Indexed by fault number, in step with KEY_FLT, pinFLT and the pwmFLT* arrays: index 0 is
     * fault A and index 1 is fault B.
     */
    private static final String[] FIELD_FLTEN = {"FLTAEN", "FLTBEN",};
    private static final String[] FIELD_FLTMOD = {"FLTAMOD", "FLTBMOD",};
    private static final String[] FIELD_FLTS = {"FLTAS", "FLTBS",};
    private static final String FIELD_FLTCON = "FLTCON";
    private static final String FIELD_HPOL = "HPOL";
    private static final String FIELD_LPOL = "LPOL";
    private static final String FIELD_OSYNC = "OSYNC";
    private static final String FIELD_PMOD = "PMOD";
    private static final String FIELD_PTCKPS = "PTCKPS";
    private static final String FIELD_PTDIR = "PTDIR";
    private static final String FIELD_PTEN = "PTEN";
    private static final String FIELD_PTIF = "PTIF";
    private static final String FIELD_PTMOD = "PTMOD";
    private static final String FIELD_POUT = "POUT";
    private static final String FIELD_POVD = "POVD";
    private static final String FIELD_PTOPS = "PTOPS";
    private static final String FIELD_PWMEN = "PWMEN";
    private static final String FIELD_PWMPIN = "PWMPIN";
    private static final String FIELD_SEVOPS = "SEVOPS";
    private static final String FIELD_SEVTDIR = "SEVTDIR";
    private static final String FIELD_UDIS = "UDIS";

    /**
     * configuration bit keys
     */
    private static final String KEY_CONFIG = "CONFIG[1-9]?[H,L]?";

    /**
     * SFR keys
     */
    private static final String KEY_DTCON = "DTCON";
    private static final String[] KEY_FLT = {"FLTA", "FLTB",};
    private static final String KEY_FLTCONFIG = "FLTCONFIG";
    private static final String KEY_OVDCOND = "OVDCOND";
    private static final String KEY_OVDCONS = "OVDCONS";
    /**
     * Duty-cycle register names indexed by pair; init looks each one up and may get null for a
     * pair the device lacks.
     */
    private static final String[] KEY_PDCxH = {"PDC0H", "PDC1H", "PDC2H", "PDC3H",};
    private static final String[] KEY_PDCxL = {"PDC0L", "PDC1L", "PDC2L", "PDC3L",};
    /**
     * A regular expression matching PIR with or without one trailing digit; init hands it to
     * retrieveSFR together with FIELD_PTIF to pick the register that carries the timer interrupt
     * flag.
     */
    private static final String KEY_PIRx = "PIR[1-9]?";
    private static final String KEY_PTCON0 = "PTCON0";
    private static final String KEY_PTCON1 = "PTCON1";
    private static final String KEY_PTMRH = "PTMRH";
    private static final String KEY_PTMRL = "PTMRL";
    private static final String KEY_PTPERH = "PTPERH";
    private static final String KEY_PTPERL = "PTPERL";

    /**
     * pin keys
     */
    private static final String[] KEY_PWM = {"PWM0", "PWM1", "PWM2", "PWM3", "PWM4", "PWM5", "PWM6", "PWM7",};
    private static final String KEY_PWMCON0 = "PWMCON0";
    private static final String KEY_PWMCON1 = "PWMCON1";
    private static final String KEY_SEVTCMPH = "SEVTCMPH";
    private static final String KEY_SEVTCMPL = "SEVTCMPL";

    /**
     * peripheral events
     */
    private static final String EVENT_SEVTCMP = "SEVTCMP";

    private static final int FLTMOD_INACTIVE = 0;
    /**
     * In FLTMOD_CYCLE a fault clears itself at the next period start once its input is high again;
     * in any other mode it also waits for firmware to clear the FLTS latch (see checkFaults).
     */
    private static final int FLTMOD_CYCLE = 1;

    /**
     * pin pair modes
     */
    private static final int PMOD_COMPLEMENTARY = 0;
    /**
     * There is one PMOD bit per pair. In an independent pair the even pin copies the odd pin's
     * level. In a complementary pair (0) the even pin is driven to the opposite level, and only
     * these pairs get dead time.
     */
    private static final int PMOD_INDEPENDENT = 1;

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="- variables -">

    //-- VARIABLES --

    /**
     * configuration bits
     */
    private Config configHPOL = null;
    /**
     * A configuration bit may not exist on the device; retrieveConfigValues then leaves the
     * matching pwm* default of 1 in place.
     */
    private Config configLPOL = null;
    private Config configPWMPIN = null;

    /**
     * latched current pin states - these only change in the peripheral update method
     */
    private Pin.PinState[] curPinState = {Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW,
        Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW,};

    /**
     * interceptors
     */
    private InterceptorPTPERH interceptorPTPERH = null;
    private InterceptorPTPERL interceptorPTPERL = null;
    private InterceptorPDCxH[] interceptorPDCxH = {null, null, null, null,};
    /**
     * One interceptor per duty-cycle byte register, created only when that register exists.
     */
    private InterceptorPDCxL[] interceptorPDCxL = {null, null, null, null,};

    /**
     * new pin states - these change frequently during the PWM calculations
     */
    private Pin.PinState[] newPinState = {Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW,
        Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW,};

    /**
     * observers
     */
    private ObserverDTCON observerDTCON = null;
    /**
     * One observer per fault pin, attached only when the pin exists; a missing pin leaves its
     * pwmFLT entry at HIGH, the inactive level.
     */
    private ObserverFLT[] observerFLT = {null, null,};
    private ObserverFLTCONFIG observerFLTCONFIG = null;
    private ObserverOVDCOND observerOVDCOND = null;
    private ObserverOVDCONS observerOVDCONS = null;
    private ObserverPDCxH[] observerPDCxH = {null, null, null, null,};
    private ObserverPDCxL[] observerPDCxL = {null, null, null, null,};
    private ObserverPTCON0 observerPTCON0 = null;
    private ObserverPTCON1 observerPTCON1 = null;
    private ObserverPTMRH observerPTMRH = null;
    private ObserverPTMRL observerPTMRL = null;
    private ObserverPTPERH observerPTPERH = null;
    private ObserverPTPERL observerPTPERL = null;
    private ObserverPWMCON0 observerPWMCON0 = null;
    private ObserverPWMCON1 observerPWMCON1 = null;
    private ObserverSEVTCMPH observerSEVTCMPH = null;
    private ObserverSEVTCMPL observerSEVTCMPL = null;

    /**
     * peripheral set, pin set and SFR set
     */
    private PeripheralSet periphSet = null;
    private Pin[] pinFLT = {null, null,};
    private PinSet pinSet = null;
    /**
     * Output pins looked up by KEY_PWM; sanityCheck requires only PWM0 to PWM2, so the other
     * entries may stay null.
     */
    private Pin[] pinPWM = {null, null, null, null, null, null, null, null,};
    /**
     * The duty-cycle level of each pin from the previous update(), recorded by checkDeadTimes
     * before it forces a channel low; a dead-time count starts only when this value was LOW and
     * the new duty level is HIGH.
     */
    private Pin.PinState[] prevNewPinState = {Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW,
        Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW, Pin.PinState.LOW,};
    private Processor processor = null;

    /**
     * PWM SFR buffers
     */
    private int pwmBRFEN = 0;
    /**
     * Last raw byte written to each duty-cycle register, stored by the interceptors on firmware
     * writes so that writes held back while UDIS is 1 can be written again when ObserverPWMCON1
     * sees UDIS return to 0.
     */
    private long[] pwmBufPDCxH = {0, 0, 0, 0,};
    private long[] pwmBufPDCxL = {0, 0, 0, 0,};
    /**
     * The same buffering for the period high and low bytes.
     */
    private long pwmBufPTPERH = 0;
    private long pwmBufPTPERL = 0;

    /**
     * PWM deadtime parameters
     */
    private int pwmDT = 0;
    /**
     * Remaining dead-time ticks per pin; while a count is nonzero, checkDeadTimes forces that pin
     * LOW and counts it down.
     */
    private int[] pwmDTCounter = {0, 0, 0, 0, 0, 0, 0, 0,};
    private int pwmDTPS = 0;
    /**
     * Dead-time length in update() calls, computed by ObserverDTCON as DTA scaled by the DTAPS
     * prescaler.
     */
    private int pwmDTTarget = 0;

    /**
     * PWM fault flags
     */
    private boolean[] pwmFaulting = {false, false,};
    /**
     * Last level reported by each fault pin; LOW means the fault input is active, and the HIGH
     * start value keeps faults inactive until a pin reports otherwise.
     */
    private Pin.PinState[] pwmFLT = {Pin.PinState.HIGH, Pin.PinState.HIGH,};
    /**
     * FLTEN, FLTMOD and FLTS copies per fault, refreshed by ObserverFLTCONFIG; pwmFLTS is the
     * latch that non-cycle faults wait on before they clear.
     */
    private int[] pwmFLTEN = {0, 0,};
    private int[] pwmFLTMOD = {0, 0,};
    private int[] pwmFLTS = {0, 0,};
    /**
     * With FLTCON 0 a fault forces only pins 0 to 5 low; otherwise it forces all eight (see
     * checkFaults).
     */
    private int pwmFLTCON = 0;

    /**
     * polarity configuration bits
     */
    private int pwmHPOL = 1;
    /**
     * HPOL and LPOL start at 1 (active high); checkPolarity inverts the odd pins when HPOL is 0
     * and the even pins when LPOL is 0.
     */
    private int pwmLPOL = 1;

    /**
     * output override synchronization bit
     */
    private int pwmOSYNC = 0;

    /**
     * PWM duty cycle parameters
     */
    private int[] pwmPDC = {0, 0, 0, 0,};
    /**
     * Integer.MAX_VALUE marks that nothing is pending for that pair. Values written while PTEN is
     * 1 wait here until updatePeriodAndDutyCycle applies them at a period boundary.
     */
    private int[] pwmPendingPDC = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,};
    /**
     * Pending period, using the same marker; it is applied only when the timer count is 0.
     */
    private int pwmPendingPTPER = Integer.MAX_VALUE;

    /**
     * PWM pin and timer parameters
     */
    private boolean[] pwmPinEnabled = {false, false, false, false, false, false, false, false,};
    /**
     * PMOD bit per pair, 0 for complementary and 1 for independent, unpacked by ObserverPWMCON0.
     */
    private int[] pwmPMOD = {0, 0, 0, 0,};
    private int pwmPTCKPS = 0;
    private int pwmPTDIR = 0;
    private int pwmPTEN = 0;
    private int pwmPTMOD = 0;
    /**
     * Timer count, assembled from PTMRL and PTMRH by their observers and written back to them
     * after each timer step.
     */
    private int pwmPTMR = 0;
    private int pwmPTOPS = 0;
    private int pwmPTPER = 0;
    /**
     * Counts update() calls between timer steps. It is 0 right after a step, and several stages
     * read pwmPTScaler == 0 as the moment to act.
     */
    private int pwmPTScaler = 0;
    /**
     * Number of update() calls per timer step; it starts at 1, so the timer steps on every call
     * until PTCON0 is written.
     */
    private int pwmPTScalerTarget = 1;

    /**
     * override parameters
     */
    private int[] pwmPOUT = {0, 0, 0, 0, 0, 0, 0, 0,};
    /**
     * Per-pin override disable bits from OVDCOND: 1 lets the pin follow the PWM logic, and 0
     * forces it to the matching POUT bit.
     */
    private int[] pwmPOVD = {1, 1, 1, 1, 1, 1, 1, 1,};
    /**
     * Set when OSYNC is 1 and a pin's POVD bit goes from 1 to 0; the override then waits in
     * checkOverrides until the timer reaches 0.
     */
    private boolean[] pwmOVRDPending = {false, false, false, false, false, false, false, false,};

    /**
     * PWM configuration bits
     */
    private int pwmPWMEN = 0;
    private int pwmPWMPIN = 1;

    /**
     * special event trigger parameters
     */
    private int pwmSEVOPS = 0;
    /**
     * Special event compare value, built from SEVTCMPH and SEVTCMPL.
     */
    private int pwmSEVTCMP = 0;
    private int pwmSEVTDIR = 0;
    /**
     * Counts compare matches for the SEVOPS postscaler in checkSpecialEvents.
     */
    private int pwmSEVScaler = 0;
    /**
     * While this is 1, the period and duty-cycle interceptors report firmware writes as
     * intercepted but still buffer them.
     */
    private int pwmUDIS = 0;

    /**
     * SFRs
     */
    private SFR sfrDTCON = null;
    private SFR sfrFLTCONFIG = null;
    private SFR sfrOVDCOND = null;
    private SFR sfrOVDCONS = null;
    private SFR[] sfrPDCxH = {null, null, null, null,};
    private SFR[] sfrPDCxL = {null, null, null, null,};
    /**
     * Found by pattern rather than by a fixed name, so it may be null; checkInterrupts tests it
     * before setting PTIF.
     */
    private SFR sfrPIR = null;
    private SFR sfrPTCON0 = null;
    private SFR sfrPTCON1 = null;
    private SFR sfrPTMRH = null;
    private SFR sfrPTMRL = null;
    private SFR sfrPTPERH = null;
    private SFR sfrPTPERL = null;
    private SFR sfrPWMCON0 = null;
    private SFR sfrPWMCON1 = null;
    private SFR sfrSEVTCMPH = null;
    private SFR sfrSEVTCMPL = null;
    private SFRSet sfrSet = null;
    /**
     * The outer instance, passed to the peripheral set when ObserverPTCON1 and updateTimer add
     * this peripheral to or remove it from the active list.
     */
    private PWM thisPeripheral = null;

    /**
     * prevents observer recursion
     */
    private boolean updating = false;

    /**
     * PTMOD values. Free-running and single-shot modes count up and wrap to 0 at PTPER, and
     * single-shot then stops. Continuous and double modes count up to PTPER and back down to 0.
     */
    private static final int PTMOD_FREE_RUNNING = 0;
    private static final int PTMOD_SINGLE_SHOT = 1;
    private static final int PTMOD_CONTINUOUS = 2;
    private static final int PTMOD_DOUBLE = 3;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="- observers -">

    //-- OBSERVERS --
    protected class ObserverDTCON implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Every observer and interceptor returns at once while updating is set, so SFR writes
            // made by the peripheral itself, and the notifications they cause, are not handled as
            // new firmware values.
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    // Keeping updating set for the whole handler stops nested notifications from
                    // re-entering any observer of this peripheral.
                    updating = true;

                    // update for DTAPS
                    if (generator.hasField(FIELD_DTPS)) {
                        // A field missing on the device leaves the previous copy unchanged; the
                        // other observers follow the same rule.
                        pwmDTPS = (int) generator.getFieldValue(FIELD_DTPS);
                    }

                    // update for DTA
                    if (generator.hasField(FIELD_DT)) {
                        pwmDT = (int) generator.getFieldValue(FIELD_DT);
                    }

                    // calculate the target
                    pwmDTTarget = pwmDT;
                    switch (pwmDTPS) {
                        case 0:
                            pwmDTTarget *= 2;
                            break;
                        case 1:
                            pwmDTTarget *= 4;
                            break;
                        case 2:
                            pwmDTTarget *= 8;
                            break;
                        case 3:
                            pwmDTTarget *= 16;
                            break;
                    }

                    // reset the dead time counters
                    resetDTCounters();

                }
                // Cleared for every event that reaches this point, changed or not, so the guard
                // does not stay set after the handler.
                updating = false;
            }
        }
    }

    /**
     * Copies FLTCONFIG fields into the fault state that checkFaults reads on each update().
     */
    protected class ObserverFLTCONFIG implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;

                    // update BRFEN and FLTCON
                    if (generator.hasField(FIELD_BRFEN)) {
                        pwmBRFEN = (int) generator.getFieldValue(FIELD_BRFEN);
                    }
                    if (generator.hasField(FIELD_FLTCON)) {
                        // FLTCON decides whether faults also force the last pin pair low.
                        pwmFLTCON = (int) generator.getFieldValue(FIELD_FLTCON);
                    }

                    // update faults
                    for (int f = 0; f < MAX_FLTS; f++) {
                        // Each fault's enable, mode and latch bits are read separately, so a
                        // device without the B fields keeps the defaults for fault B.
                        if (generator.hasField(FIELD_FLTEN[f])) {
                            pwmFLTEN[f] = (int) generator.getFieldValue(FIELD_FLTEN[f]);
                        }
                        if (generator.hasField(FIELD_FLTMOD[f])) {
                            pwmFLTMOD[f] = (int) generator.getFieldValue(FIELD_FLTMOD[f]);
                        }
                        if (generator.hasField(FIELD_FLTS[f])) {
                            pwmFLTS[f] = (int) generator.getFieldValue(FIELD_FLTS[f]);
                        }
                    }

                }
                updating = false;
            }
        }
    }

    /**
     * Unpacks OVDCOND into one override-disable bit per pin and marks pins for a synchronized
     * override.
     */
    protected class ObserverOVDCOND implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;
                    // A snapshot of the old bits, needed to find which pins change from following
                    // the PWM to being overridden.
                    int[] curPOVD = pwmPOVD.clone();
                    
                    //update POVD
                    if (generator.hasField(FIELD_POVD)) {
                        int newPOVD = (int) generator.getFieldValue(FIELD_POVD);
                        // Bit p of POVD belongs to pin p; for example, POVD 0xFD clears only bit
                        // 1, so pin 1 is overridden and the other pins follow the PWM logic.
                        for (int p = 0; p < MAX_PINS; p++) {
                            pwmPOVD[p] = newPOVD & 0x1;
                            newPOVD >>= 1;
                            
                            //if bit goes from 1 to 0 sync pin if enabled
                            if ((pwmPOVD[p] == 0) && (curPOVD[p] == 1) && (pwmOSYNC == 1)) {
                                pwmOVRDPending[p] = true;
                            }
                        }
                    }
                }
                updating = false;
            }
        }
    }

    /**
     * Unpacks OVDCONS into the forced level for each pin.
     */
    protected class ObserverOVDCONS implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;
                    //update POUT
                    if (generator.hasField(FIELD_POUT)) {
                        int newPOUT = (int) generator.getFieldValue(FIELD_POUT);
                        // Bit p of POUT is the level of pin p while its POVD bit is 0.
                        for (int p = 0; p < MAX_PINS; p++) {
                            pwmPOUT[p] = newPOUT & 0x1;
                            newPOUT >>= 1;
                        }
                    }
                }
                updating = false;
            }
        }
    }

    /**
     * Recomputes one pair's 16-bit duty value when its high byte changes.
     */
    protected class ObserverPDCxH implements SFR.SFRObserver {

        /**
         * The pair index, 0 to 3, that this observer serves.
         */
        private int pwm = 0;

        public ObserverPDCxH(int p) {
            pwm = p;
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;

                    // Both bytes are read from the registers whichever one changed; for example,
                    // PDCxH 0x01 and PDCxL 0x2C give 300.
                    int newPDC = (int) ((sfrPDCxH[pwm].read() << 8) | sfrPDCxL[pwm].read());

                    // while the timer runs the new PDC stays pending
                    if (pwmPTEN == 1) {
                        // Applied by updatePeriodAndDutyCycle at the next period boundary allowed
                        // by the current PTMOD.
                        pwmPendingPDC[pwm] = newPDC;
                    } else {
                        // With the timer stopped the value takes effect at once, so the first
                        // period after PTEN is set already uses it.
                        pwmPDC[pwm] = newPDC;
                    }
                }
                updating = false;
            }
        }
    }

    /**
     * Handles firmware writes to one duty-cycle high byte: while updating is clear the value is
     * buffered, and the write is reported as intercepted only if UDIS is 1.
     */
    protected class InterceptorPDCxH extends SFRInterceptorDefault {

        private int pwm = 0;

        public InterceptorPDCxH(int p) {
            pwm = p;
        }

        @Override
        public boolean write(long newValue) {
            boolean intercepted = false;
            // A write made while updating is set is neither buffered nor reported as intercepted.
            if (!updating) {
                updating = true;
                pwmBufPDCxH[pwm] = newValue;
                if (pwmUDIS == 1) {
                    intercepted = true;
                }
                updating = false;
            }
            return intercepted;
        }

        /**
         * Silent writes get the same buffering and UDIS check as normal writes.
         */
        @Override
        public boolean writeWithoutNotify(long newValue) {
            return write(newValue);
        }
    }

    /**
     * Low-byte counterpart of ObserverPDCxH; a write to either byte recomputes the full duty
     * value.
     */
    protected class ObserverPDCxL implements SFR.SFRObserver {

        private int pwm = 0;

        public ObserverPDCxL(int p) {
            pwm = p;
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;

                    // Same combination as in the high-byte observer, read back from both
                    // registers.
                    int newPDC = (int) ((sfrPDCxH[pwm].read() << 8) | sfrPDCxL[pwm].read());

                    // while the timer runs the new PDC stays pending
                    if (pwmPTEN == 1) {
                        pwmPendingPDC[pwm] = newPDC;
                    } else {
                        pwmPDC[pwm] = newPDC;
                    }
                }
                updating = false;
            }
        }
    }

    /**
     * Low-byte counterpart of InterceptorPDCxH, buffering into pwmBufPDCxL.
     */
    protected class InterceptorPDCxL extends SFRInterceptorDefault {

        private int pwm = 0;

        public InterceptorPDCxL(int p) {
            pwm = p;
        }

        @Override
        public boolean write(long newValue) {
            boolean intercepted = false;
            if (!updating) {
                updating = true;
                pwmBufPDCxL[pwm] = newValue;
                if (pwmUDIS == 1) {
                    intercepted = true;
                }
                updating = false;
            }
            return intercepted;
        }

        @Override
        public boolean writeWithoutNotify(long newValue) {
            return write(newValue);
        }
    }

    /**
     * Derives the timer mode and the number of update() calls per timer step from PTCON0.
     */
    protected class ObserverPTCON0 implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;

                    // update PTOPS
                    if (generator.hasField(FIELD_PTOPS)) {
                        // PTOPS and PTCKPS together set how many update() calls pass between timer
                        // steps.
                        pwmPTOPS = (int) generator.getFieldValue(FIELD_PTOPS);
                    }

                    // update PTCKPS
                    if (generator.hasField(FIELD_PTCKPS)) {
                        pwmPTCKPS = (int) generator.getFieldValue(FIELD_PTCKPS);
                    }

                    // get the current PT MODE setting
                    if (generator.hasField(FIELD_PTMOD)) {
                        pwmPTMOD = (int) generator.getFieldValue(FIELD_PTMOD);
                    }

                    // calculate and set the PT scaler target
                    pwmPTScalerTarget = pwmPTOPS + 1;

                    // calculate and set the PT prescale target
                    switch (pwmPTCKPS) {
                        // Prescale factors are 1, 4, 16 and 64; for example, PTOPS 2 with PTCKPS 1
                        // gives (2 + 1) * 4 = 12 update() calls per timer step, and the scaler
                        // then restarts from 0.
                        case 0:
                            pwmPTScalerTarget *= 1;
                            break;
                        case 1:
                            pwmPTScalerTarget *= 4;
                            break;
                        case 2:
                            pwmPTScalerTarget *= 16;
                            break;
                        case 3:
                            pwmPTScalerTarget *= 64;
                            break;
                    }

                    // reset the scaler
                    pwmPTScaler = 0;
                }
                updating = false;
            }
        }

    }

    /**
     * Starts or stops the timer when PTEN changes and tracks the counting direction.
     */
    protected class ObserverPTCON1 implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;
                    // The previous PTEN, compared below so that the active list changes only on a
                    // real transition.
                    int curPTEN = pwmPTEN;
                    if (generator.hasField(FIELD_PTEN)) {
                        pwmPTEN = (int) generator.getFieldValue(FIELD_PTEN);
                    }
                    if (generator.hasField(FIELD_PTDIR)) {
                        pwmPTDIR = (int) generator.getFieldValue(FIELD_PTDIR);
                    }
                    
                    // if changed, add or remove peripheral from active list
                    if (pwmPTEN != curPTEN) {
                        if (pwmPTEN == 1) {
                            // On a 0 to 1 transition the peripheral joins the active list, the
                            // scaler restarts and the direction is forced to count up, in both the
                            // copy and the register.
                            periphSet.addToActivePeripheralList(thisPeripheral);
                            pwmPTScaler = 0;
                            pwmPTDIR = 0; //force the direction to count up
                            generator.privilegedSetFieldValue("PTDIR", 0);
                        } else {
                            // On a 1 to 0 transition the peripheral leaves the active list;
                            // updatePins also drives nothing while PTEN is 0.
                            periphSet.removeFromActivePeripheralList(thisPeripheral);
                        }
                    }
                    // Any PTCON1 write, including one that leaves PTEN unchanged, restarts the
                    // prescaler count.
                    pwmPTScaler = 0;
                }
                updating = false;
            }
        }
    }

    /**
     * Loads a firmware write to the timer high byte into the count.
     */
    protected class ObserverPTMRH implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    // The new high byte replaces bits 8 to 15 and the low byte is kept; for
                    // example, count 0x0134 with 0x02 written becomes 0x0234. The scaler restarts,
                    // so the next step comes a full prescale period after the write.
                    updating = true;
                    // update the timer
                    pwmPTMR = (pwmPTMR & 0xFF) | ((int) generator.read() << 8);
                    // reset the scaler
                    pwmPTScaler = 0;
                }
                updating = false;
            }
        }
    }

    /**
     * Loads a firmware write to the timer low byte into the count.
     */
    protected class ObserverPTMRL implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    // The low byte replaces bits 0 to 7 and the high byte is kept; for example,
                    // count 0x0134 with 0x56 written becomes 0x0156.
                    updating = true;
                    // update the timer
                    pwmPTMR = (pwmPTMR & 0xFF00) | (int) generator.read();
                    // reset the scaler
                    pwmPTScaler = 0;
                }
                updating = false;
            }
        }
    }

    /**
     * Rebuilds the 16-bit period when PTPERH changes.
     */
    protected class ObserverPTPERH implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    // Both bytes are taken from the registers on a write to either byte, so the
                    // value is complete only once both bytes have been written.
                    updating = true;

                    //calculate the new pending PTPER
                    int newPTPER = (int) ((generator.read() << 8) | sfrPTPERL.read());

                    // if PTEN is set, update the pending period
                    if (pwmPTEN == 1) {
                        // Kept pending until the timer next reaches 0 in updatePeriodAndDutyCycle.
                        pwmPendingPTPER = newPTPER;
                    } else { // update now
                        // With the timer stopped the new period is used at once.
                        pwmPTPER = newPTPER;
                    }
                }
                updating = false;
            }
        }
    }

    /**
     * Buffers each firmware write to the period high byte into pwmBufPTPERH, and reports it as
     * intercepted only while UDIS is 1.
     */
    protected class InterceptorPTPERH extends SFRInterceptorDefault {

        @Override
        public boolean write(long newValue) {
            boolean intercepted = false;
            if (!updating) {
                updating = true;
                pwmBufPTPERH = newValue;
                if (pwmUDIS == 1) {
                    intercepted = true;
                }
                updating = false;
            }
            return intercepted;
        }

        @Override
        public boolean writeWithoutNotify(long newValue) {
            return write(newValue);
        }
    }

    /**
     * Low-byte counterpart of ObserverPTPERH.
     */
    protected class ObserverPTPERL implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;
                    //calculate the new pending PTPER
                    int newPTPER = (int) ((sfrPTPERH.read() << 8) | generator.read());

                    // if PTEN is set, update the pending period
                    if (pwmPTEN == 1) {
                        pwmPendingPTPER = newPTPER;
                    } else { // update now
                        pwmPTPER = newPTPER;
                    }
                }
                updating = false;
            }
        }
    }

    /**
     * Low-byte counterpart of InterceptorPTPERH, buffering into pwmBufPTPERL.
     */
    protected class InterceptorPTPERL extends SFRInterceptorDefault {

        @Override
        public boolean write(long newValue) {
            boolean intercepted = false;
            if (!updating) {
                updating = true;
                pwmBufPTPERL = newValue;
                if (pwmUDIS == 1) {
                    intercepted = true;
                }
                updating = false;
            }
            return intercepted;
        }

        @Override
        public boolean writeWithoutNotify(long newValue) {
            return write(newValue);
        }
    }

    /**
     * Reads the pin-enable selection and the per-pair modes from PWMCON0.
     */
    protected class ObserverPWMCON0 implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;
                    // The previous PWMEN, so pin ownership is reassigned only when the enable
                    // selection changes.
                    int curPWMEN = pwmPWMEN;

                    if (generator.hasField(FIELD_PWMEN)) {
                        pwmPWMEN = (int) generator.getFieldValue(FIELD_PWMEN);
                    }
                    if (generator.hasField(FIELD_PMOD)) {
                        int newPMOD = (int) generator.getFieldValue(FIELD_PMOD);
                        for (int p = 0; p < MAX_PWMS; p++) {
                            // Bit p of PMOD sets pair p's mode; for example, PMOD 0b0101 makes
                            // pairs 0 and 2 independent and pairs 1 and 3 complementary.
                            pwmPMOD[p] = (newPMOD >> p) & 0x1;
                        }
                    }

                    // update the pin enabled list if needed
                    if (pwmPWMEN != curPWMEN) {
                        // A change to PMOD alone does not touch pin ownership.
                        updatePinsEnabled();
                    }
                }
                updating = false;
            }
        }
    }

    /**
     * Reads the special event, update-disable and override-sync settings from PWMCON1, and
     * releases buffered writes when UDIS is cleared.
     */
    protected class ObserverPWMCON1 implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;
                    // The previous UDIS, used to detect the 1 to 0 transition that releases
                    // buffered writes.
                    int prevUDIS = pwmUDIS;
                    if (generator.hasField(FIELD_SEVOPS)) {
                        pwmSEVOPS = (int) generator.getFieldValue(FIELD_SEVOPS);
                    }
                    if (generator.hasField(FIELD_SEVTDIR)) {
                        pwmSEVTDIR = (int) generator.getFieldValue(FIELD_SEVTDIR);
                    }
                    if (generator.hasField(FIELD_UDIS)) {
                        pwmUDIS = (int) generator.getFieldValue(FIELD_UDIS);
                    }
                    if (generator.hasField(FIELD_OSYNC)) {
                        pwmOSYNC = (int) generator.getFieldValue(FIELD_OSYNC);
                    }
                    // With OSYNC cleared, an override still waiting for a period start applies on
                    // the next update() instead.
                    if (pwmOSYNC == 0) {
                        for (int p = 0; p < MAX_PINS; p++) {
                            pwmOVRDPending[p] = false;
                        }
                    }
                    // if UDIS changed from 1 to 0, set all the buffered values
                    if ((pwmUDIS == 0) && (prevUDIS == 1)) {
                        // updating is cleared so the writes below run the interceptors, which pass
                        // them through now that UDIS is 0, and the PTPER and PDC observers, which
                        // move the values into the active or pending fields.
                        updating = false;
                        // High bytes are written before low bytes; each write rebuilds the 16-bit
                        // value from both registers, so the low-byte write completes it.
                        sfrPTPERH.write(pwmBufPTPERH);
                        sfrPTPERL.write(pwmBufPTPERL);
                        for (int p = 0; p < MAX_PWMS; p++) {
                            // Pair 3 registers may be absent, hence the null checks.
                            if (sfrPDCxH[p] != null) {
                                sfrPDCxH[p].write(pwmBufPDCxH[p]);
                            }
                            if (sfrPDCxL[p] != null) {
                                sfrPDCxL[p].write(pwmBufPDCxL[p]);
                            }
                        }
                        updating = true;
                    }
                }
                updating = false;
            }
        }
    }

    /**
     * Loads the high byte of the special event compare value.
     */
    protected class ObserverSEVTCMPH implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;
                    // The new byte replaces the high byte of the compare value and the low byte is
                    // kept.
                    pwmSEVTCMP = (pwmSEVTCMP & 0xFF) | ((int) generator.read() << 8);
                }
                updating = false;
            }
        }
    }

    protected class ObserverSEVTCMPL implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (!updating) {
                if (event == SFREvent.SFR_CHANGED) {
                    updating = true;
                    // The new byte replaces the low byte and the high byte is kept.
                    pwmSEVTCMP = (pwmSEVTCMP & 0xFF00) | ((int) generator.read() << 0);
                }
                updating = false;
            }
        }
    }

    /**
     * Tracks the level on one fault input pin.
     */
    protected class ObserverFLT implements Pin.PinObserver {

        int fltNum = 0;

        public ObserverFLT(int f) {
            fltNum = f;
        }

        @Override
        public void update(Pin generator, PinEvent event) {
            // Only the level is stored; checkFaults reads it on the next update(), so the fault
            // takes effect there and not in this callback.
            pwmFLT[fltNum] = generator.get();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="- peripheral methods -">

    //-- PERIPHERAL METHODS --

    public PWM(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);

        // keep a reference for the active peripheral list
        thisPeripheral = this;

        // set pointers to central processor objects
        processor = (ProcessorPIC18) dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();

        // get SFRs
        sfrDTCON = sfrSet.getSFR(KEY_DTCON);
        sfrFLTCONFIG = sfrSet.getSFR(KEY_FLTCONFIG);
        sfrOVDCOND = sfrSet.getSFR(KEY_OVDCOND);
        sfrOVDCONS = sfrSet.getSFR(KEY_OVDCONS);
        sfrPIR = retrieveSFR(KEY_PIRx, FIELD_PTIF);
        sfrPTCON0 = sfrSet.getSFR(KEY_PTCON0);
        sfrPTCON1 = sfrSet.getSFR(KEY_PTCON1);
        sfrPTMRH = sfrSet.getSFR(KEY_PTMRH);
        sfrPTMRL = sfrSet.getSFR(KEY_PTMRL);
        sfrPTPERH = sfrSet.getSFR(KEY_PTPERH);
        sfrPTPERL = sfrSet.getSFR(KEY_PTPERL);
        sfrPWMCON0 = sfrSet.getSFR(KEY_PWMCON0);
        sfrPWMCON1 = sfrSet.getSFR(KEY_PWMCON1);
        sfrSEVTCMPH = sfrSet.getSFR(KEY_SEVTCMPH);
        sfrSEVTCMPL = sfrSet.getSFR(KEY_SEVTCMPL);
        for (int p = 0; p < MAX_PWMS; p++) {
            sfrPDCxH[p] = sfrSet.getSFR(KEY_PDCxH[p]);
            sfrPDCxL[p] = sfrSet.getSFR(KEY_PDCxL[p]);
        }

        // get pins
        for (int p = 0; p < MAX_PINS; p++) {
            // A pin absent from the device gives null; latchCurrentPinStates and updatePinsEnabled
            // skip null pins.
            pinPWM[p] = pinSet.getPin(KEY_PWM[p]);
        }
        for (int p = 0; p < MAX_FLTS; p++) {
            pinFLT[p] = pinSet.getPin(KEY_FLT[p]);
        }

        // get configuration bits
        configHPOL = retrieveConfig(KEY_CONFIG, FIELD_HPOL);
        configLPOL = retrieveConfig(KEY_CONFIG, FIELD_LPOL);
        configPWMPIN = retrieveConfig(KEY_CONFIG, FIELD_PWMPIN);
        // Copies the configuration bit values so the polarity is known before the first update().
        retrieveConfigValues();

        // verify all required hardware is present
        sanityCheck();

        // add observers and interceptors
        if (sfrDTCON != null) {
            // Observers and interceptors are attached only after sanityCheck has passed, so a
            // missing register aborts init with nothing registered.
            observerDTCON = new ObserverDTCON();
            sfrDTCON.addObserver(observerDTCON);
        }
        if (sfrFLTCONFIG != null) {
            observerFLTCONFIG = new ObserverFLTCONFIG();
            sfrFLTCONFIG.addObserver(observerFLTCONFIG);
        }
        if (sfrOVDCOND != null) {
            observerOVDCOND = new ObserverOVDCOND();
            sfrOVDCOND.addObserver(observerOVDCOND);
        }
        if (sfrOVDCONS != null) {
            observerOVDCONS = new ObserverOVDCONS();
            sfrOVDCONS.addObserver(observerOVDCONS);
        }
        if (sfrPTCON0 != null) {
            observerPTCON0 = new ObserverPTCON0();
            sfrPTCON0.addObserver(observerPTCON0);
        }
        if (sfrPTCON1 != null) {
            observerPTCON1 = new ObserverPTCON1();
            sfrPTCON1.addObserver(observerPTCON1);
        }
        if (sfrPTMRH != null) {
            observerPTMRH = new ObserverPTMRH();
            sfrPTMRH.addObserver(observerPTMRH);
        }
        if (sfrPTMRL != null) {
            observerPTMRL = new ObserverPTMRL();
            sfrPTMRL.addObserver(observerPTMRL);
        }
        if (sfrPTPERH != null) {
            observerPTPERH = new ObserverPTPERH();
            sfrPTPERH.addObserver(observerPTPERH);
            // The period and duty-cycle registers get an interceptor as well as an observer, so
            // firmware writes can be buffered and held back while UDIS is 1.
            interceptorPTPERH = new InterceptorPTPERH();
            sfrPTPERH.addInterceptor(interceptorPTPERH);
        }
        if (sfrPTPERL != null) {
            observerPTPERL = new ObserverPTPERL();
            sfrPTPERL.addObserver(observerPTPERL);
            interceptorPTPERL = new InterceptorPTPERL();
            sfrPTPERL.addInterceptor(interceptorPTPERL);
        }
        if (sfrPWMCON0 != null) {
            observerPWMCON0 = new ObserverPWMCON0();
            sfrPWMCON0.addObserver(observerPWMCON0);
        }
        if (sfrPWMCON1 != null) {
            observerPWMCON1 = new ObserverPWMCON1();
            sfrPWMCON1.addObserver(observerPWMCON1);
        }
        if (sfrSEVTCMPH != null) {
            observerSEVTCMPH = new ObserverSEVTCMPH();
            sfrSEVTCMPH.addObserver(observerSEVTCMPH);
        }
        if (sfrSEVTCMPL != null) {
            observerSEVTCMPL = new ObserverSEVTCMPL();
            sfrSEVTCMPL.addObserver(observerSEVTCMPL);
        }
        for (int p = 0; p < MAX_PWMS; p++) {
            // sanityCheck requires only pairs 0 to 2, so the pair 3 registers may be null here.
            if (sfrPDCxH[p] != null) {
                observerPDCxH[p] = new ObserverPDCxH(p);
                sfrPDCxH[p].addObserver(observerPDCxH[p]);
                interceptorPDCxH[p] = new InterceptorPDCxH(p);
                sfrPDCxH[p].addInterceptor(interceptorPDCxH[p]);
            }
            if (sfrPDCxL[p] != null) {
                observerPDCxL[p] = new ObserverPDCxL(p);
                sfrPDCxL[p].addObserver(observerPDCxL[p]);
                interceptorPDCxL[p] = new InterceptorPDCxL(p);
                sfrPDCxL[p].addInterceptor(interceptorPDCxL[p]);
            }
        }
        for (int p = 0; p < MAX_FLTS; p++) {
            // Fault pins are optional; without one, that fault input stays at its inactive HIGH
            // level.
            if (pinFLT[p] != null) {
                observerFLT[p] = new ObserverFLT(p);
                pinFLT[p].addObserver(observerFLT[p]);
            }
        }
    }

    /**
     * Detaches each observer and interceptor that init attached, clears the matching SFR and
     * fault-pin references, and then runs the base deInit; the pwm* copies are not reset.
     */
    @Override
    public void deInit() {

        // remove observers and interceptors
        if (sfrDTCON != null) {
            if (observerDTCON != null) {
                sfrDTCON.removeObserver(observerDTCON);
                observerDTCON = null;
            }

            sfrDTCON = null;
        }
        if (sfrFLTCONFIG != null) {
            if (observerFLTCONFIG != null) {
                sfrFLTCONFIG.removeObserver(observerFLTCONFIG);
                observerFLTCONFIG = null;
            }

            sfrFLTCONFIG = null;
        }
        if (sfrOVDCOND != null) {
            if (observerOVDCOND != null) {
                sfrOVDCOND.removeObserver(observerOVDCOND);
                observerOVDCOND = null;
            }

            sfrOVDCOND = null;
        }
        if (sfrOVDCONS != null) {
            if (observerOVDCONS != null) {
                sfrOVDCONS.removeObserver(observerOVDCONS);
                observerOVDCONS = null;
            }

            sfrOVDCONS = null;
        }
        if (sfrPTCON0 != null) {
            if (observerPTCON0 != null) {
                sfrPTCON0.removeObserver(observerPTCON0);
                observerPTCON0 = null;
            }

            sfrPTCON0 = null;

        }
        if (sfrPTCON1 != null) {
            if (observerPTCON1 != null) {
                sfrPTCON1.removeObserver(observerPTCON1);
                observerPTCON1 = null;
            }

            sfrPTCON1 = null;
        }
        if (sfrPTMRH != null) {
            if (observerPTMRH != null) {
                sfrPTMRH.removeObserver(observerPTMRH);
                observerPTMRH = null;
            }

            sfrPTMRH = null;
        }
        if (sfrPTMRL != null) {
            if (observerPTMRL != null) {
                sfrPTMRL.removeObserver(observerPTMRL);
                observerPTMRL = null;
            }

            sfrPTMRL = null;
        }
        if (sfrPTPERH != null) {
            if (observerPTPERH != null) {
                sfrPTPERH.removeObserver(observerPTPERH);
                observerPTPERH = null;
            }
            if (interceptorPTPERH != null) {
                sfrPTPERH.removeInterceptor(interceptorPTPERH);
                interceptorPTPERH = null;
            }

            sfrPTPERH = null;
        }
        if (sfrPTPERL != null) {
            if (observerPTPERL != null) {
                sfrPTPERL.removeObserver(observerPTPERL);
                observerPTPERL = null;
            }
            if (interceptorPTPERL != null) {
                sfrPTPERL.removeInterceptor(interceptorPTPERL);
                interceptorPTPERL = null;
            }

            sfrPTPERL = null;
        }
        if (sfrPWMCON0 != null) {
            if (observerPWMCON0 != null) {
                sfrPWMCON0.removeObserver(observerPWMCON0);
                observerPWMCON0 = null;
            }

            sfrPWMCON0 = null;
        }
        if (sfrPWMCON1 != null) {
            if (observerPWMCON1 != null) {
                sfrPWMCON1.removeObserver(observerPWMCON1);
                observerPWMCON1 = null;
            }

            sfrPWMCON1 = null;
        }
        if (sfrSEVTCMPH != null) {
            if (observerSEVTCMPH != null) {
                sfrSEVTCMPH.removeObserver(observerSEVTCMPH);
                observerSEVTCMPH = null;
            }

            sfrSEVTCMPH = null;
        }
        if (sfrSEVTCMPL != null) {
            if (observerSEVTCMPL != null) {
                sfrSEVTCMPL.removeObserver(observerSEVTCMPL);
                observerSEVTCMPL = null;
            }

            sfrSEVTCMPL = null;
        }
        for (int p = 0; p < MAX_PWMS; p++) {
            if (sfrPDCxH[p] != null) {
                if (observerPDCxH[p] != null) {
                    sfrPDCxH[p].removeObserver(observerPDCxH[p]);
                    observerPDCxH[p] = null;
                }
                if (interceptorPDCxH[p] != null) {
                    sfrPDCxH[p].removeInterceptor(interceptorPDCxH[p]);
                    interceptorPDCxH[p] = null;
                }

                sfrPDCxH[p] = null;
            }
            if (sfrPDCxL[p] != null) {
                if (observerPDCxL[p] != null) {
                    sfrPDCxL[p].removeObserver(observerPDCxL[p]);
                    observerPDCxL[p] = null;
                }
                if (interceptorPDCxL[p] != null) {
                    sfrPDCxL[p].removeInterceptor(interceptorPDCxL[p]);
                    interceptorPDCxL[p] = null;
                }

                sfrPDCxL[p] = null;
            }
        }
        for (int p = 0; p < MAX_FLTS; p++) {
            if (pinFLT[p] != null) {
                if (observerFLT[p] != null) {
                    pinFLT[p].removeObserver(observerFLT[p]);
                    observerFLT[p] = null;
                }

                pinFLT[p] = null;
            }
        }

        // call base deinit
        super.deInit();
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="- private methods -">

    //-- PRIVATE METHODS --
    private void sanityCheck() {
        // check necessary sfrs
        if (sfrDTCON == null) {
            // Each missing required register aborts init with a SIM006 SimulatorException that
            // names it.
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_DTCON);
        }
        if (sfrFLTCONFIG == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_FLTCONFIG);
        }
        if (sfrOVDCOND == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_OVDCOND);
        }
        if (sfrOVDCONS == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_OVDCONS);
        }
        if (sfrPTCON0 == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PTCON0);
        }
        if (sfrPTCON1 == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PTCON1);
        }
        if (sfrPTMRH == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PTMRH);
        }
        if (sfrPTMRL == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PTMRL);
        }
        if (sfrPTPERH == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PTPERH);
        }
        if (sfrPTPERL == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PTPERL);
        }
        if (sfrPWMCON0 == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PWMCON0);
        }
        if (sfrPWMCON1 == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PWMCON1);
        }
        if (sfrSEVTCMPH == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_SEVTCMPH);
        }
        if (sfrSEVTCMPL == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_SEVTCMPL);
        }
        // The duty-cycle registers are required for pairs 0 to 2 only.
        for (int p = 0; p < MAX_PWMS - 1; p++) {
            if (sfrPDCxH[p] == null) {
                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PDCxH[p]);
            }
            if (sfrPDCxL[p] == null) {
                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PDCxL[p]);
            }
        }

        //check sfr fields
        if (!sfrPTCON1.hasField(FIELD_PTEN)) {
            // PTEN and PTDIR are required because updateTimer writes both without checking
            // hasField.
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field " + FIELD_PTEN);
        }
        if (!sfrPTCON1.hasField(FIELD_PTDIR)) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field " + FIELD_PTDIR);
        }

        // check necessary pins
        for (int p = 0; p < 3; p++) {
            // Only PWM0 to PWM2 are required; the other output pins may be absent.
            if (pinPWM[p] == null) {
                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin " + KEY_PWM[p]);
            }
        }

    }

    //-- NEW METHODS SPECIFIC TO THIS PERIPHERAL --
    private void updateTimer() {

        // check the PTMR prescaler
        pwmPTScaler++;
        // The timer steps only when the scaler reaches its target; with a target of 12, the count
        // changes on update() calls 12, 24 and so on. pwmPTScaler is 0 right after each step,
        // which the later stages use to act once per step.
        if (pwmPTScaler == pwmPTScalerTarget) {
            pwmPTScaler = 0;
            if (pwmPTDIR == 1) { // count down
                pwmPTMR--;
                // In the down-counting phase, reaching 0 turns the count back up.
                if (pwmPTMR == 0) {
                    pwmPTDIR = 0;
                }
            } else { // count up
                pwmPTMR++;
                // Only an exact match with PTPER ends the upward count. For example, with PTPER 4
                // in free-running mode the count runs 0, 1, 2, 3 and wraps to 0 on the fourth
                // step.
                if (pwmPTMR == pwmPTPER) {
                    switch (pwmPTMOD) {
                        case PTMOD_FREE_RUNNING:
                            pwmPTMR = 0;
                            break;
                        case PTMOD_SINGLE_SHOT:
                            pwmPTMR = 0;
                            // Single-shot mode ends the run itself: the peripheral leaves the
                            // active list and PTEN is cleared, which the PTCON1 write below makes
                            // visible to firmware.
                            periphSet.removeFromActivePeripheralList(thisPeripheral);
                            pwmPTEN = 0;
                            break;
                        case PTMOD_CONTINUOUS:
                            // Continuous and double modes turn around at PTPER and count back
                            // down; they differ only in when interrupts and duty updates happen.
                            pwmPTDIR = 1;
                            break;
                        case PTMOD_DOUBLE:
                            pwmPTDIR = 1;
                            break;
                    }
                }
            }

            // flag updating
            updating = true;

            // update the SFRs
            sfrPTCON1.setFieldValue(FIELD_PTEN, pwmPTEN);
            // These writes happen with updating set, so the PTCON1 and PTMR observers ignore them
            // instead of treating the peripheral's own writes as firmware writes and applying them
            // again.
            sfrPTCON1.privilegedSetFieldValue(FIELD_PTDIR, pwmPTDIR);
            // The count is split into the high and low register bytes.
            sfrPTMRH.write(pwmPTMR >> 8);
            sfrPTMRL.write(pwmPTMR & 0xFF);

            // flag not updating
            updating = false;

        }
    }

    /**
     * Sets PTIF when the timer has just stepped to 0, in every mode, and in double mode also when
     * it has just reached PTPER. Between steps pwmPTScaler is nonzero, so nothing is raised.
     */
    private void checkInterrupts() {
        boolean intNeeded = false;
        // For example, in free-running mode with PTPER 4, PTIF is set once every four steps, when
        // the count wraps to 0.
        switch (pwmPTMOD) {
            case PTMOD_FREE_RUNNING:
            case PTMOD_SINGLE_SHOT:
            case PTMOD_CONTINUOUS:
                if (pwmPTMR == 0 && (pwmPTScaler == 0)) {
                    intNeeded = true;
                }
                break;
            case PTMOD_DOUBLE:
                if (pwmPTMR == 0 && (pwmPTScaler == 0)) {
                    intNeeded = true;
                    break;
                }
                // This is double mode's second interrupt point; the break above ends the case once
                // the first condition has matched.
                if (pwmPTMR == pwmPTPER && (pwmPTScaler == 0)) {
                    intNeeded = true;
                }
                break;
        }

        //flag interrupt if needed
        if (intNeeded) {
            // PTIF is only set here; nothing in this class clears it.
            if (sfrPIR != null) {
                if (sfrPIR.hasField(FIELD_PTIF)) {
                    sfrPIR.setFieldValue(FIELD_PTIF, 1);
                }
            }
        }
    }

    /**
     * Applies pending values only right after a timer step: a pending period when the count is 0,
     * and pending duty cycles at 0 or, in double mode, also at PTPER. For example, writing PTPER
     * 200 while the timer runs stores 200 as pending, and the old period stays in use until the
     * count wraps to 0.
     */
    private void updatePeriodAndDutyCycle() {
        // see if it is time to update period or duty cycle
        // does not depend on prescaler
        if (pwmPTScaler == 0) {

            //-- UPDATE PERIOD --
            // if the period needs to be updated, do so
            if ((pwmPTMR == 0) && (pwmPendingPTPER != Integer.MAX_VALUE)) {
                // Because this runs after updateTimer, the new period governs the comparison from
                // the next step on.
                pwmPTPER = pwmPendingPTPER;
                pwmPendingPTPER = Integer.MAX_VALUE;
            }

            //-- UPDATE DUTY CYCLE --
            // if the duty cycle needs to be updated, do so
            for (int p = 0; p < MAX_PWMS; p++) {
                if (pwmPendingPDC[p] != Integer.MAX_VALUE) {
                    switch (pwmPTMOD) {
                        case PTMOD_FREE_RUNNING:
                        case PTMOD_SINGLE_SHOT:
                        case PTMOD_CONTINUOUS:
                            if ((pwmPTMR == 0) && (pwmPTScaler == 0)) {
                                pwmPDC[p] = pwmPendingPDC[p];
                                pwmPendingPDC[p] = Integer.MAX_VALUE;
                            }
                            break;
                        case PTMOD_DOUBLE:
                            // set whenever pwmPTMR == 0
                            if ((pwmPTMR == 0) && (pwmPTScaler == 0)) {
                                pwmPDC[p] = pwmPendingPDC[p];
                                pwmPendingPDC[p] = Integer.MAX_VALUE;
                                break;
                            }
                            // set whenever pwmPTMR == pwmPTPER
                            if ((pwmPTMR == pwmPTPER) && (pwmPTScaler == 0)) {
                                // Double mode also takes pending duty cycles at the top of the
                                // count, giving two update points per up-down period.
                                pwmPDC[p] = pwmPendingPDC[p];
                                pwmPendingPDC[p] = Integer.MAX_VALUE;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reads the real pin levels into curPinState and seeds newPinState with them, so updatePins
     * compares against each pin's actual level even if it was changed elsewhere since the last
     * call; missing pins keep their old entries.
     */
    private void latchCurrentPinStates() {
        for (int p = 0; p < MAX_PINS; p++) {
            if (pinPWM[p] != null) {
                curPinState[p] = pinPWM[p].get();
                newPinState[p] = curPinState[p];
            }
        }
    }

    /**
     * The odd pin of pair p is HIGH while the count is below that pair's duty value. For example,
     * PDC 100 gives HIGH for counts 0 to 99 and LOW from 100 on, and PDC 0 keeps the pin LOW. The
     * even pin then copies the odd pin in independent mode or takes the opposite level in
     * complementary mode.
     */
    private void checkDutyCycles() {
        // figure out the new pin state
        for (int p = 0; p < MAX_PWMS; p++) {
            int evenPin = p * 2;
            int oddPin = evenPin + 1;

            // set odd pin (pwmpin) state based on duty cycle
            if (pwmPTMR < pwmPDC[p]) {
                newPinState[oddPin] = Pin.PinState.HIGH;
            } else {
                newPinState[oddPin] = Pin.PinState.LOW;
            }

            // set even pin (pwm1pin) state based on mode
            if (pwmPMOD[p] == PMOD_INDEPENDENT) {
                newPinState[evenPin] = newPinState[oddPin];
            } else { // complementary
                if (newPinState[oddPin] == Pin.PinState.HIGH) {
                    newPinState[evenPin] = Pin.PinState.LOW;
                } else {
                    newPinState[evenPin] = Pin.PinState.HIGH;
                }
            }
        }
    }

    /**
     * Inverts the odd pins when HPOL is 0 and the even pins when LPOL is 0. This runs after
     * overrides and faults, so a fault-forced LOW on an active-low pin ends up HIGH.
     */
    private void checkPolarity() {
        // check for polarity
        for (int p = 0; p < MAX_PWMS; p++) {
            int evenPin = p * 2;
            int oddPin = evenPin + 1;

            // check the polarity for the odd pin as needed
            if (pwmHPOL == 0) { // active low
                if (newPinState[oddPin] == Pin.PinState.HIGH) {
                    newPinState[oddPin] = Pin.PinState.LOW;
                } else {
                    newPinState[oddPin] = Pin.PinState.HIGH;
                }
            }

            // check the polarity for the even pin as needed
            if (pwmLPOL == 0) { // active low
                if (newPinState[evenPin] == Pin.PinState.HIGH) {
                    newPinState[evenPin] = Pin.PinState.LOW;
                } else {
                    newPinState[evenPin] = Pin.PinState.HIGH;
                }
            }
        }
    }

    /**
     * Maps PWMEN to the output pins this peripheral owns: 0 none, 1 pin 1, 2 pins 0 and 1, 3 pins
     * 0 to 3, 4 pins 0 to 5, 5 all eight, 6 pins 1 and 3, 7 the odd pins. Enabled pins are claimed
     * and made outputs and the others are released; any other PWMEN value leaves ownership and
     * pwmPinEnabled unchanged.
     */
    private void updatePinsEnabled() {
        switch (pwmPWMEN) {
            case 0:
                // all PWM pins are disabled
                for (int p = 0; p < MAX_PINS; p++) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = false;
                        pinPWM[p].releaseOwnership(KEY_PWM[p]);
                    }
                }
                break;
            case 1:
                // all PWM pins are disabled
                for (int p = 0; p < MAX_PINS; p++) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = false;
                        pinPWM[p].releaseOwnership(KEY_PWM[p]);
                    }
                }

                // only pwm output channel 1 is enabled
                if (pinPWM[1] != null) {
                    pwmPinEnabled[1] = true;
                    // Ownership is requested under the pin's own PWM key, the same key used when
                    // it is released.
                    pinPWM[1].acquireOwnership(KEY_PWM[1]);
                    pinPWM[1].setIOState(Pin.IOState.OUTPUT);
                }

                break;
            case 2:
                // only PWM output channels 0 to 1 are enabled
                for (int p = 0; p < 2; p++) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = true;
                        pinPWM[p].acquireOwnership(KEY_PWM[p]);
                        pinPWM[p].setIOState(Pin.IOState.OUTPUT);
                    }
                }

                // all other PWM pins are disabled
                for (int p = 2; p < MAX_PINS; p++) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = false;
                        pinPWM[p].releaseOwnership(KEY_PWM[p]);
                    }
                }

                break;
            case 3:
                // only PWM output channels 0 to 3 are enabled
                for (int p = 0; p < 4; p++) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = true;
                        pinPWM[p].acquireOwnership(KEY_PWM[p]);
                        pinPWM[p].setIOState(Pin.IOState.OUTPUT);
                    }
                }

                // all other PWM pins are disabled
                for (int p = 4; p < MAX_PINS; p++) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = false;
                        pinPWM[p].releaseOwnership(KEY_PWM[p]);
                    }
                }

                break;
            case 4:
                // only PWM output channels 0 to 5 are enabled
                for (int p = 0; p < 6; p++) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = true;
                        pinPWM[p].acquireOwnership(KEY_PWM[p]);
                        pinPWM[p].setIOState(Pin.IOState.OUTPUT);
                    }
                }

                // all other PWM pins are disabled
                for (int p = 6; p < MAX_PINS; p++) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = false;
                        pinPWM[p].releaseOwnership(KEY_PWM[p]);
                    }
                }

                break;
            case 5:
                // all PWM pins are enabled
                for (int p = 0; p < MAX_PINS; p++) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = true;
                        pinPWM[p].acquireOwnership(KEY_PWM[p]);
                        pinPWM[p].setIOState(Pin.IOState.OUTPUT);
                    }
                }

                break;
            case 6:
                // all PWM pins are disabled
                for (int p = 0; p < MAX_PINS; p++) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = false;
                        pinPWM[p].releaseOwnership(KEY_PWM[p]);
                    }
                }

                // only channels 1 and 3 are enabled
                if (pinPWM[1] != null) {
                    pwmPinEnabled[1] = true;
                    pinPWM[1].acquireOwnership(KEY_PWM[1]);
                    pinPWM[1].setIOState(Pin.IOState.OUTPUT);
                }
                if (pinPWM[3] != null) {
                    pwmPinEnabled[3] = true;
                    pinPWM[3].acquireOwnership(KEY_PWM[3]);
                    pinPWM[3].setIOState(Pin.IOState.OUTPUT);
                }

                break;
            case 7:
                // the even pin channels are disabled
                for (int p = 0; p < MAX_PINS; p += 2) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = false;
                        pinPWM[p].releaseOwnership(KEY_PWM[p]);
                    }
                }

                // only the odd (pwm1pin) pin channels enabled
                for (int p = 1; p < MAX_PINS; p += 2) {
                    if (pinPWM[p] != null) {
                        pwmPinEnabled[p] = true;
                        pinPWM[p].acquireOwnership(KEY_PWM[p]);
                        pinPWM[p].setIOState(Pin.IOState.OUTPUT);
                    }
                }

                break;
        }
    }

    /**
     * Drives only enabled pins, only while PTEN is 1, and only when the computed level differs
     * from the level latched at the start of the call, so unchanged pins get no set() call.
     */
    private void updatePins() {
        if (pwmPTEN == 1) { // pwm timer is enabled
            // update each pin that needs to change states
            for (int p = 0; p < MAX_PINS; p++) {
                if (pwmPinEnabled[p]) {
                    if (newPinState[p] != curPinState[p]) { // pin should change states
                        // pinPWM[p] is non-null here because updatePinsEnabled enables only pins
                        // it found.
                        pinPWM[p].set(newPinState[p]);
                    }
                }
            }
        }
    }

    /**
     * Dead time applies only to complementary pairs. A pin starts a count when its duty level
     * rises to HIGH while both its latched level and the previous call's duty level are LOW, and
     * it is held LOW while the count runs. numDecs is 2 unless PTOPS or DTPS is nonzero, in which
     * case it is 1; for example, pwmDTTarget 20 with numDecs 2 holds the pin LOW for 10 calls.
     */
    private void checkDeadTimes() {
        // holds complementary-mode channels low for the dead time after a rising edge
        int numDecs = 2;
        if ((pwmPTOPS != 0) || (pwmDTPS != 0)) {
            numDecs = 1;
        }
        for (int p = 0; p < MAX_PINS; p++) {
            if (pwmPMOD[p / 2] == PMOD_COMPLEMENTARY) {
                if ((newPinState[p] == Pin.PinState.HIGH) && (curPinState[p] == Pin.PinState.LOW) && (prevNewPinState[p] == Pin.PinState.LOW)) {
                    // A count that is already running is not restarted by another edge.
                    if (pwmDTCounter[p] == 0) {
                        pwmDTCounter[p] = pwmDTTarget;
                    }
                }
                // Stored before the pin is forced LOW, so the next call sees the duty level rather
                // than the held level and does not treat the end of the dead time as a new edge.
                prevNewPinState[p] = newPinState[p];

                if (pwmDTCounter[p] > 0) {
                    // The loop stops at 0, so a count of 1 with numDecs 2 does not go negative.
                    for (int d = 0; ((d < numDecs) && (pwmDTCounter[p] > 0)); d++) {
                        pwmDTCounter[p]--;
                    }
                    newPinState[p] = Pin.PinState.LOW; // keep this channel low during deadtime
                }
            }
        }
    }

    /**
     * Called by init and reset; a configuration bit that was not found keeps its current value,
     * which starts at 1.
     */
    private void retrieveConfigValues() {
        // get configuration bits
        if (configHPOL != null) {
            pwmHPOL = (int) configHPOL.get();
        }
        if (configLPOL != null) {
            pwmLPOL = (int) configLPOL.get();
        }
        if (configPWMPIN != null) {
            pwmPWMPIN = (int) configPWMPIN.get();
        }
    }

    /**
     * Called when DTCON changes and on reset, so no dead-time hold carries over from the previous
     * settings.
     */
    private void resetDTCounters() {
        for (int p = 0; p < MAX_PWMS; p++) {
            pwmDTCounter[p] = 0;
        }
    }

    /**
     * Pins whose POVD bit is 0 take their POUT level, replacing the duty and dead-time result. A
     * pin marked pending by OSYNC keeps its computed level until the call right after the timer
     * steps to 0; the override then starts and the mark is cleared. In a complementary pair, an
     * override of the odd pin also sets the even pin to the opposite level, after the even pin's
     * own override. For example, with POVD bits 0 and 1 clear and both POUT bits 1, pin 1 goes
     * HIGH and pin 0 LOW.
     */
    private void checkOverrides() {
        boolean overrideOn = true;
        for (int p = 0; p < MAX_PINS; p++) {
            if (pwmPOVD[p] == 0) { // pin is overridden
                overrideOn = true;
                if (pwmOVRDPending[p]) {
                    overrideOn = false;
                    // The period start is the count at 0 right after a timer step.
                    if ((pwmPTMR == 0) && (pwmPTScaler == 0)) { // reached the end of the period
                        overrideOn = true;
                        pwmOVRDPending[p] = false;
                    }
                }

                if (overrideOn) {
                    // set the new state according to pout
                    newPinState[p] = (pwmPOUT[p] == 1) ? Pin.PinState.HIGH : Pin.PinState.LOW;

                    // also, set the complement channel if needed
                    if ((pwmPMOD[p / 2] == PMOD_COMPLEMENTARY) && (p % 2 == 1)) { // odd channel that needs a complement channel
                        newPinState[p - 1] = (newPinState[p] == Pin.PinState.HIGH) ? Pin.PinState.LOW : Pin.PinState.HIGH;
                    }
                }
            }
        }
    }

    /**
     * A fault is active while its enabled input pin is LOW; it then latches pwmFaulting, sets FLTS
     * and forces the pins LOW. It clears only in a call right after the timer steps to 0 with the
     * input HIGH: at once in cycle mode, otherwise only when pwmFLTS, the copy ObserverFLTCONFIG
     * keeps of the register, is 0. A disabled fault has its latch and FLTS cleared on every call.
     * Faults run after overrides, so an active fault wins over an override.
     */
    private void checkFaults() {
        int maxPins = MAX_PINS;
        
        // with FLTCON clear, the last pin pair is not forced low by faults
        if (pwmFLTCON == 0) maxPins -= MAX_FLTS;
            
        for (int f = 0; f < 2; f++) {
            if (pwmFLTEN[f] == 1) { // enabled
                // check to see if any pin needs to be set low
                if (pwmFLT[f] == Pin.PinState.LOW) { // fault input is active
                    pwmFaulting[f] = true;
                    // FLTS is written only if the register has that field; the pwmFaulting latch
                    // works either way.
                    if (sfrFLTCONFIG.hasField(FIELD_FLTS[f])) {
                        sfrFLTCONFIG.setFieldValue(FIELD_FLTS[f], 1);
                    }
                } else {
                    // check to see if the fault needs to be cleared
                    if (pwmFaulting[f]) {
                        if ((pwmPTMR == 0) && (pwmPTScaler == 0)) {
                            if (pwmFLTMOD[f] == FLTMOD_CYCLE) {
                                pwmFaulting[f] = false;
                                if (sfrFLTCONFIG.hasField(FIELD_FLTS[f])) {
                                    sfrFLTCONFIG.setFieldValue(FIELD_FLTS[f], 0);
                                }
                            } else {
                                if (pwmFLTS[f] == 0) { // clear fault if latch is cleared by fw and fault input is high
                                    pwmFaulting[f] = false;
                                    if (sfrFLTCONFIG.hasField(FIELD_FLTS[f])) {
                                        sfrFLTCONFIG.setFieldValue(FIELD_FLTS[f], 0);
                                    }
                                }
                            }
                        }
                    }
                }

                // clear pins if faulting
                if (pwmFaulting[f]) {
                    for (int p = 0; p < maxPins; p++) {
                        newPinState[p] = Pin.PinState.LOW;
                    }
                }
            } else {
                pwmFaulting[f] = false; // ensure not flagged if not enabled
                if (sfrFLTCONFIG.hasField(FIELD_FLTS[f])) {
                    sfrFLTCONFIG.setFieldValue(FIELD_FLTS[f], 0);
                }
            }
        }
    }

    /**
     * Raises a special event when the count equals SEVTCMP right after a timer step. In continuous
     * and double modes the counting direction must also match SEVTDIR, and the SEVOPS postscaler
     * passes only every (SEVOPS + 1)th match.
     */
    private void checkSpecialEvents() {
        boolean specialEvent = false;

        // check for equal values
        if ((pwmPTMR == pwmSEVTCMP) && (pwmPTScaler == 0)) {
            specialEvent = true;
            // In the up-down modes the compare value is passed twice per period, so SEVTDIR
            // selects the counting direction that triggers.
            if ((pwmPTMOD == PTMOD_CONTINUOUS) || (pwmPTMOD == PTMOD_DOUBLE)) {
                if (pwmSEVTDIR != pwmPTDIR) {
                    specialEvent = false; // do not generate an event if direction does not match
                }
            }
        }

        // calculate the sevops
        if (specialEvent) { // increment the scaler as needed
            // With SEVOPS 2, the first two matches are swallowed, and the third fires and restarts
            // the count. If the scaler is already at or above SEVOPS + 1, for instance after
            // SEVOPS was lowered, the match fires without counting and the scaler is not reset.
            if (pwmSEVScaler < (pwmSEVOPS + 1)) {
                pwmSEVScaler++;
                if (pwmSEVScaler < (pwmSEVOPS + 1)) {
                    specialEvent = false; // only generate an event when the prescale target is met
                } else {
                    pwmSEVScaler = 0; // reset the scaler if an event is generated
                }
            }
        }

        // notify observers of the special event
        if (specialEvent) {
            // Observers of this peripheral receive PERIPH_EVENT with the SEVTCMP key.
            notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, EVENT_SEVTCMP);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="- public methods -">

    //-- PUBLIC METHODS --
    @Override
    public void update() {

        // get the current pin states for pins that were set by the PWMs peripheral
        // in case they changed in the last clock cycle
        latchCurrentPinStates();

        // update the PWM timer
        updateTimer();

        // update period and duty cycle
        updatePeriodAndDutyCycle();

        // check for pwm timer interrupts
        checkInterrupts();

        // check for special event triggers
        checkSpecialEvents();
        
        // check each channel
        checkDutyCycles();

        // scale the current settings for deadtime
        checkDeadTimes();

        // check for overrides
        checkOverrides();

        // check for faults
        checkFaults();   

        // check the polarity of pins
        checkPolarity();

        // update the pins
        updatePins();

    }

    /**
     * Reloads the configuration bits and clears the dead-time counters; the timer, period, duty
     * cycles, fault latches and pin ownership are left as they are.
     */
    @Override
    public void reset() {
        // retrieve the default config bit values
        retrieveConfigValues();

        // reset dead time counters
        resetDTCounters();
    }
    //</editor-fold>
 
}
