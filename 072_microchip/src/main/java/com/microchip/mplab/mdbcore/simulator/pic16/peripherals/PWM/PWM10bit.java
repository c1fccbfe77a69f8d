/*
 * Simulates one 10-bit PWM channel timed by Timer2, driving an output bit in PWMxCON and, when
 * output is enabled, the PWM pin. init looks up the channel's SFRs and pin plus the shared T2CON,
 * PR2 and TMR2, computes clock periods and the prescale, and registers observers on PWMxCON and
 * T2CON; init must run before update, which uses those references without checks. The PWMxCON
 * observer latches polarity and output enable, claims or releases the pin, and adds or removes
 * this peripheral from the peripheral set's active list. update detects the PR2 match and the TMR2
 * rollover to latch the duty cycle, asserts the output, then deasserts it once the pulse width has
 * elapsed. The instance name (PWM1 to PWM4) picks which numbered register fields are read and
 * written.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.PWM;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PWM10bit extends PeripheralDefault {
    private static final String KEY_PWMx = "PWMx";
    private static final String KEY_PWMxCON = "PWMxCON";
    private static final String KEY_PWMxDCH = "PWMxDCH";
    private static final String KEY_PWMxDCL = "PWMxDCL";
    private static final String FIELD_PWM1EN = "PWM1EN";
    private static final String FIELD_PWM1OE = "PWM1OE";
    private static final String FIELD_PWM1OUT = "PWM1OUT";
    private static final String FIELD_PWM1POL = "PWM1POL";
    private static final String FIELD_PWM2EN = "PWM2EN";
    private static final String FIELD_PWM2OE = "PWM2OE";
    private static final String FIELD_PWM2OUT = "PWM2OUT";
    private static final String FIELD_PWM2POL = "PWM2POL";
    private static final String FIELD_PWM3EN = "PWM3EN";
    private static final String FIELD_PWM3OE = "PWM3OE";
    private static final String FIELD_PWM3OUT = "PWM3OUT";
    private static final String FIELD_PWM3POL = "PWM3POL";
    private static final String FIELD_PWM4EN = "PWM4EN";
    private static final String FIELD_PWM4OE = "PWM4OE";
    private static final String FIELD_PWM4OUT = "PWM4OUT";
    private static final String FIELD_PWM4POL = "PWM4POL";
    /**
     * Quarter of the instruction time, set in init; for example 1000 ns per instruction gives 250
     * ns.
     */
    private long nanosPerSystemClock = 0;
    private long nanosPerInstructionCycle = 0;
    /**
     * Active-phase length in nanoseconds, recomputed on every update from the latched duty cycle.
     */
    private long pulseWidth = 0;
    /**
     * Duty-cycle value latched only at TMR2 rollover, so writes to PWMxDCH/PWMxDCL mid-period take
     * effect in the next period.
     */
    private long PWMxDCHBuffer = 0;
    private long PWMxDCLBuffer = 0;
    private long count = 0;
    /**
     * Nanoseconds counted so far in the current active phase; reset at the PR2 match and advanced
     * one instruction cycle per update call.
     */
    private long countPW = 0;
    private long perScale = 0;
    /**
     * Mirror of the POL field, set by the PWMxCON observer; when true the asserted level is low.
     */
    private boolean PWMxOutputActiveLow = false;
    /**
     * Only when true does update drive the pin; the OUT field in PWMxCON is written either way.
     */
    private boolean PWMxOutputEnable = false;
    /**
     * Set on the first TMR2 == PR2 match and cleared at rollover to zero, so each match and each
     * rollover is handled once per period.
     */
    private boolean TMR2EqPR2 = false;
    /**
     * True from the PR2 match until rollover; while set, update skips pulse-width counting.
     */
    private boolean newPeriod = false;
    private PeripheralSet periphSet = null;
    private PinSet pinSet = null;
    private Pin pinPWMx = null;
    private String pinNamePWMx = null;
    private SFRSet sfrSet = null;
    private SFR sfrPWMxCON = null;
    private SFR sfrPWMxDCH = null;
    private SFR sfrPWMxDCL = null;
    private SFR sfrT2CON = null;
    private SFR sfrPR2 = null;
    private SFR sfrTMR2 = null;
    private Processor processor = null;
    /**
     * Always equals this; the inner observers use it to pass this peripheral and read its name.
     */
    private PWM10bit thisPeripheral = null;
    private ObserverPWMxCON observerPWMxCON = null;
    private ObserverT2CON observerT2CON = null;

    public PWM10bit(String name) {
        super(name);
    }

    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        this.thisPeripheral = this;
        this.processor = this.dataStore.getProcessor();
        this.periphSet = this.processor.getPeripheralSet();
        this.pinSet = this.processor.getPinSet();
        this.sfrSet = this.processor.getSFRSet();
        this.nanosPerInstructionCycle = this.processor.getNanoSecondsPerInstruction();
        // Integer division truncates, so 125 ns per instruction gives 31 ns here.
        this.nanosPerSystemClock = this.processor.getNanoSecondsPerInstruction() / 4L;
        this.sfrPWMxCON = this.getSFR("PWMxCON");
        this.sfrPWMxDCH = this.getSFR("PWMxDCH");
        this.sfrPWMxDCL = this.getSFR("PWMxDCL");
        this.pinPWMx = this.getPin("PWMx");
        // The real pin name is the owner key passed when the observer acquires and releases the
        // pin.
        this.pinNamePWMx = this.getRealPinNameFromKeyValue("PWMx");
        // Timer2 registers come from the processor-wide SFR set rather than the peripheral's key
        // mapping.
        this.sfrT2CON = this.sfrSet.getSFR("T2CON");
        this.sfrPR2 = this.sfrSet.getSFR("PR2");
        this.sfrTMR2 = this.sfrSet.getSFR("TMR2");
        // Computed once here so update has a prescale before the first T2CON write triggers the
        // observer.
        this.updatePerScale();

        if (this.sfrPWMxCON != null) {
            this.observerPWMxCON = new ObserverPWMxCON();
            this.sfrPWMxCON.addObserver(this.observerPWMxCON);
        }

        if (this.sfrT2CON != null) {
            this.observerT2CON = new ObserverT2CON();
            this.sfrT2CON.addObserver(this.observerT2CON);
        }

    }

    /**
     * Decodes the Timer2 prescale from T2CON for this part into perScale.
     */
    private void updatePerScale() {
        // Parts other than the PIC10(L)F320/322 decode either a combined T2CKPS field or separate
        // T2CKPS0/T2CKPS1 bits.
        if (!this.processor.toString().equalsIgnoreCase("PIC10F320") && !this.processor.toString().equalsIgnoreCase("PIC10LF320") && !this.processor.toString().equalsIgnoreCase("PIC10F322") && !this.processor.toString().equalsIgnoreCase("PIC10LF322")) {
            // Combined field maps 0, 1, 2 to 1, 4, 16; any other value gives 64.
            if (this.sfrT2CON.hasField("T2CKPS")) {
                if (this.sfrT2CON.getFieldValue("T2CKPS") == 0L) {
                    this.perScale = 1L;
                } else if (this.sfrT2CON.getFieldValue("T2CKPS") == 1L) {
                    this.perScale = 4L;
                } else if (this.sfrT2CON.getFieldValue("T2CKPS") == 2L) {
                    this.perScale = 16L;
                } else {
                    this.perScale = 64L;
                }
            } else if (this.sfrT2CON.hasField("T2CKPS0") && this.sfrT2CON.hasField("T2CKPS1")) {
                if (this.sfrT2CON.getFieldValue("T2CKPS0") == 1L && this.sfrT2CON.getFieldValue("T2CKPS1") == 1L) {
                    this.perScale = 64L;
                } else if (this.sfrT2CON.getFieldValue("T2CKPS1") == 1L) {
                    this.perScale = 16L;
                } else if (this.sfrT2CON.getFieldValue("T2CKPS0") == 1L) {
                    this.perScale = 4L;
                } else {
                    this.perScale = 1L;
                }
            }
        // PIC10(L)F320/322: any T2CKPS value above 1 selects a 1:64 prescale
        } else if (this.sfrT2CON.getFieldValue("T2CKPS") == 0L) {
            this.perScale = 1L;
        } else if (this.sfrT2CON.getFieldValue("T2CKPS") == 1L) {
            this.perScale = 4L;
        } else {
            this.perScale = 64L;
        }
    }

    public void deInit() {
    }

    public void update() {
        // The first update seeing TMR2 equal PR2 zeroes the counters and pauses counting until
        // rollover; for PR2 = 3, TMR2 runs 0, 1, 2, 3, and the match is taken at 3.
        if (!this.TMR2EqPR2 && this.sfrTMR2.read() == this.sfrPR2.read()) {
            this.TMR2EqPR2 = true;
            this.count = 0L;
            this.countPW = 0L;
            this.newPeriod = true;
        }

        // After a match, TMR2 reading zero marks a new period: the duty cycle is latched and the
        // active phase starts.
        if (this.TMR2EqPR2 && this.sfrTMR2.read() == 0L) {
            this.newPeriod = false;
            this.TMR2EqPR2 = false;
            // Only the block matching the instance name loads the buffers; any other name keeps
            // the previous values.
            if (this.thisPeripheral.name.equalsIgnoreCase("PWM1")) {
                this.PWMxDCHBuffer = this.sfrPWMxDCH.getFieldValue("PWM1DCH");
                this.PWMxDCLBuffer = this.sfrPWMxDCL.getFieldValue("PWM1DCL");
            }

            if (this.thisPeripheral.name.equalsIgnoreCase("PWM2")) {
                this.PWMxDCHBuffer = this.sfrPWMxDCH.getFieldValue("PWM2DCH");
                this.PWMxDCLBuffer = this.sfrPWMxDCL.getFieldValue("PWM2DCL");
            }

            if (this.thisPeripheral.name.equalsIgnoreCase("PWM3")) {
                this.PWMxDCHBuffer = this.sfrPWMxDCH.getFieldValue("PWM3DCH");
                this.PWMxDCLBuffer = this.sfrPWMxDCL.getFieldValue("PWM3DCL");
            }

            if (this.thisPeripheral.name.equalsIgnoreCase("PWM4")) {
                this.PWMxDCHBuffer = this.sfrPWMxDCH.getFieldValue("PWM4DCH");
                this.PWMxDCLBuffer = this.sfrPWMxDCL.getFieldValue("PWM4DCL");
            }

            // With a zero duty cycle the output is not asserted, and since pulseWidth is then zero
            // the counting branch below drives it inactive on every call, giving a constant
            // inactive output.
            if (this.PWMxDCHBuffer != 0L || this.PWMxDCLBuffer != 0L) {
                // Active-high asserts by setting OUT to 1 and the pin HIGH; the active-low branch
                // below writes 0 and LOW.
                if (!this.PWMxOutputActiveLow) {
                    if (this.thisPeripheral.name.equalsIgnoreCase("PWM1")) {
                        this.sfrPWMxCON.setFieldValue("PWM1OUT", 1L);
                    }

                    if (this.thisPeripheral.name.equalsIgnoreCase("PWM2")) {
                        this.sfrPWMxCON.setFieldValue("PWM2OUT", 1L);
                    }

                    if (this.thisPeripheral.name.equalsIgnoreCase("PWM3")) {
                        this.sfrPWMxCON.setFieldValue("PWM3OUT", 1L);
                    }

                    if (this.thisPeripheral.name.equalsIgnoreCase("PWM4")) {
                        this.sfrPWMxCON.setFieldValue("PWM4OUT", 1L);
                    }

                    if (this.PWMxOutputEnable) {
                        this.pinPWMx.set(Pin.PinState.HIGH);
                    }
                } else {
                    if (this.thisPeripheral.name.equalsIgnoreCase("PWM1")) {
                        this.sfrPWMxCON.setFieldValue("PWM1OUT", 0L);
                    }

                    if (this.thisPeripheral.name.equalsIgnoreCase("PWM2")) {
                        this.sfrPWMxCON.setFieldValue("PWM2OUT", 0L);
                    }

                    if (this.thisPeripheral.name.equalsIgnoreCase("PWM3")) {
                        this.sfrPWMxCON.setFieldValue("PWM3OUT", 0L);
                    }

                    if (this.thisPeripheral.name.equalsIgnoreCase("PWM4")) {
                        this.sfrPWMxCON.setFieldValue("PWM4OUT", 0L);
                    }

                    if (this.PWMxOutputEnable) {
                        this.pinPWMx.set(Pin.PinState.LOW);
                    }
                }
            }
        }

        // DCH is weighted by four and DCL added, then scaled by system clock and prescale; DCH =
        // 2, DCL = 1, 250 ns and prescale 4 give 9 * 250 * 4 = 9000 ns.
        this.pulseWidth = (4L * this.PWMxDCHBuffer + this.PWMxDCLBuffer) * this.nanosPerSystemClock * this.perScale;
        // Runs in the same call that handled rollover, so counting starts at once; with 9000 ns
        // and 1000 ns per instruction, nine calls bring countPW to 9000 and the tenth deasserts.
        if (!this.newPeriod) {
            if (this.countPW < this.pulseWidth) {
                this.countPW += this.nanosPerInstructionCycle;
            } else if (!this.PWMxOutputActiveLow) {
                if (this.thisPeripheral.name.equalsIgnoreCase("PWM1")) {
                    this.sfrPWMxCON.setFieldValue("PWM1OUT", 0L);
                }

                if (this.thisPeripheral.name.equalsIgnoreCase("PWM2")) {
                    this.sfrPWMxCON.setFieldValue("PWM2OUT", 0L);
                }

                if (this.thisPeripheral.name.equalsIgnoreCase("PWM3")) {
                    this.sfrPWMxCON.setFieldValue("PWM3OUT", 0L);
                }

                if (this.thisPeripheral.name.equalsIgnoreCase("PWM4")) {
                    this.sfrPWMxCON.setFieldValue("PWM4OUT", 0L);
                }

                if (this.PWMxOutputEnable) {
                    this.pinPWMx.set(Pin.PinState.LOW);
                }
            } else {
                if (this.thisPeripheral.name.equalsIgnoreCase("PWM1")) {
                    this.sfrPWMxCON.setFieldValue("PWM1OUT", 1L);
                }

                if (this.thisPeripheral.name.equalsIgnoreCase("PWM2")) {
                    this.sfrPWMxCON.setFieldValue("PWM2OUT", 1L);
                }

                if (this.thisPeripheral.name.equalsIgnoreCase("PWM3")) {
                    this.sfrPWMxCON.setFieldValue("PWM3OUT", 1L);
                }

                if (this.thisPeripheral.name.equalsIgnoreCase("PWM4")) {
                    this.sfrPWMxCON.setFieldValue("PWM4OUT", 1L);
                }

                if (this.PWMxOutputEnable) {
                    this.pinPWMx.set(Pin.PinState.HIGH);
                }
            }
        }

    }

    /**
     * Recomputes the prescale whenever T2CON changes, decoding it the same way as the init code.
     */
    private class ObserverT2CON implements SFR.SFRObserver {
        private ObserverT2CON() {
        }

        public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource type) {
            // Only SFR_CHANGED events recompute the prescale; any other event is ignored.
            if (event != SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                return;
            }

            PWM10bit.this.updatePerScale();

        }
    }

    /**
     * Reacts to PWMxCON writes by copying polarity and output enable into the outer fields and
     * updating pin ownership and active-list membership.
     */
    private class ObserverPWMxCON implements SFR.SFRObserver {
        private ObserverPWMxCON() {
        }

        public void update(SFR sfr, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource type) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                // Zero defaults mean an unrecognised instance name yields active-high polarity, a
                // released pin and removal from the active list.
                long PWMxPOL = 0L;
                long PWMxOE = 0L;
                long PWMxEN = 0L;
                if (PWM10bit.this.thisPeripheral.name.equalsIgnoreCase("PWM1")) {
                    PWMxPOL = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM1POL");
                    // Parts whose PWMxCON lacks an OE field are treated as always driving the pin.
                    if (sfr.hasField("PWM1OE")) {
                        PWMxOE = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM1OE");
                    } else {
                        PWMxOE = 1L;
                    }

                    PWMxEN = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM1EN");
                }

                if (PWM10bit.this.thisPeripheral.name.equalsIgnoreCase("PWM2")) {
                    PWMxPOL = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM2POL");
                    if (sfr.hasField("PWM2OE")) {
                        PWMxOE = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM2OE");
                    } else {
                        PWMxOE = 1L;
                    }

                    PWMxEN = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM2EN");
                }

                if (PWM10bit.this.thisPeripheral.name.equalsIgnoreCase("PWM3")) {
                    PWMxPOL = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM3POL");
                    if (sfr.hasField("PWM3OE")) {
                        PWMxOE = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM3OE");
                    } else {
                        PWMxOE = 1L;
                    }

                    PWMxEN = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM3EN");
                }

                if (PWM10bit.this.thisPeripheral.name.equalsIgnoreCase("PWM4")) {
                    PWMxPOL = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM4POL");
                    if (sfr.hasField("PWM4OE")) {
                        PWMxOE = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM4OE");
                    } else {
                        PWMxOE = 1L;
                    }

                    PWMxEN = PWM10bit.this.sfrPWMxCON.getFieldValue("PWM4EN");
                }

                if (PWMxPOL == 1L) {
                    PWM10bit.this.PWMxOutputActiveLow = true;
                } else {
                    PWM10bit.this.PWMxOutputActiveLow = false;
                }

                // With no pin mapped, neither branch runs and PWMxOutputEnable keeps its previous
                // value.
                if (PWMxOE == 1L) {
                    if (PWM10bit.this.pinPWMx != null) {
                        PWM10bit.this.PWMxOutputEnable = true;
                        // Ownership is taken before the pin is switched to output; disabling does
                        // the reverse, setting input before releasing ownership.
                        PWM10bit.this.pinPWMx.acquireOwnership(PWM10bit.this.pinNamePWMx);
                        PWM10bit.this.pinPWMx.setIOState(Pin.IOState.OUTPUT);
                    }
                } else if (PWM10bit.this.pinPWMx != null) {
                    PWM10bit.this.PWMxOutputEnable = false;
                    PWM10bit.this.pinPWMx.setIOState(Pin.IOState.INPUT);
                    PWM10bit.this.pinPWMx.releaseOwnership(PWM10bit.this.pinNamePWMx);
                }

                // The EN bit decides whether this peripheral is in the peripheral set's active
                // list, rechecked on every PWMxCON change.
                if (PWMxEN == 1L) {
                    PWM10bit.this.periphSet.addToActivePeripheralList(PWM10bit.this.thisPeripheral);
                } else {
                    PWM10bit.this.periphSet.removeFromActivePeripheralList(PWM10bit.this.thisPeripheral);
                }

            }
        }
    }
}
