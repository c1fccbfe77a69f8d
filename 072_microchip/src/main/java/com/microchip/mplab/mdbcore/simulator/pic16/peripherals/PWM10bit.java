/*
 * Simulates one 10-bit PWM channel driven by Timer2, where the peripheral's name (PWM1 to PWM4)
 * selects the register field names. init caches the control register, the duty-cycle registers,
 * the Timer2 registers and the output pin, decodes the Timer2 prescale, and attaches observers to
 * the control register and T2CON. The control-register observer sets the polarity and the pin
 * direction, and adds or removes the peripheral from the active list according to the enable bit.
 * Each update compares TMR2 with PR2 to find period boundaries and latches the duty cycle when the
 * new period starts. It then drives the active level and switches to the inactive level once
 * accumulated time reaches the pulse width.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PWM10bit extends PeripheralDefault
{

    /**
     * Key looked up through getPin; the real pin name used for the ownership calls is also
     * resolved from this key.
     */
    private static final String KEY_PWMx                = "PWMx";

    private static final String KEY_PWMxCON             = "PWMxCON";
    private static final String KEY_PWMxDCH             = "PWMxDCH";
    private static final String KEY_PWMxDCL             = "PWMxDCL";

    /**
     * Per-channel field names; ObserverPWMxCON reads the EN, OE and POL names of the channel that
     * matches this peripheral's name.
     */
    private static final String FIELD_PWM1EN            = "PWM1EN";
    private static final String FIELD_PWM1OE            = "PWM1OE";
    private static final String FIELD_PWM1OUT           = "PWM1OUT";
    private static final String FIELD_PWM1POL           = "PWM1POL";
    private static final String FIELD_PWM2EN            = "PWM2EN";
    private static final String FIELD_PWM2OE            = "PWM2OE";
    private static final String FIELD_PWM2OUT           = "PWM2OUT";
    private static final String FIELD_PWM2POL           = "PWM2POL";
    private static final String FIELD_PWM3EN            = "PWM3EN";
    private static final String FIELD_PWM3OE            = "PWM3OE";
    private static final String FIELD_PWM3OUT           = "PWM3OUT";
    private static final String FIELD_PWM3POL           = "PWM3POL";
    private static final String FIELD_PWM4EN            = "PWM4EN";
    private static final String FIELD_PWM4OE            = "PWM4OE";
    private static final String FIELD_PWM4OUT           = "PWM4OUT";
    private static final String FIELD_PWM4POL           = "PWM4POL";


    /**
     * Set in init to a quarter of the instruction time by integer division, e.g. 1000 ns per
     * instruction gives 250 ns; a time not divisible by 4 is truncated.
     */
    private long    nanosPerSystemClock                 = 0;
    private long    nanosPerInstructionCycle            = 0;
    /**
     * Active-level time in nanoseconds, recomputed on every update from the latched duty cycle and
     * the current prescale.
     */
    private long    pulseWidth                          = 0;

    /**
     * Duty-cycle values latched only when TMR2 wraps to 0 after a PR2 match, so writes to the duty
     * registers mid-period take effect at the next period.
     */
    private long    PWMxDCHBuffer                       = 0;
    private long    PWMxDCLBuffer                       = 0;
    private long    count                               = 0;
    /**
     * Nanoseconds of the current pulse elapsed so far; zeroed at each PR2 match and advanced by
     * one instruction time per update while counting.
     */
    private long    countPW                             = 0;
    /**
     * Timer2 prescale factor from updatePerScale; it starts at 0, and a T2CON with none of the
     * known prescale fields leaves it unchanged, so a value of 0 makes pulseWidth 0.
     */
    private long    perScale                            = 0;

    /**
     * Set from the POL field by ObserverPWMxCON; true makes the active level 0/LOW and the
     * inactive level 1/HIGH.
     */
    private boolean PWMxOutputActiveLow                 = false;
    /**
     * True only while OE is 1 and the pin exists; the OUT bit is written either way, but the pin
     * is driven only when this is true.
     */
    private boolean PWMxOutputEnable                    = false;

    /**
     * Latched on the update where TMR2 equals PR2 and cleared when TMR2 next reads 0, so the match
     * is handled once even if several updates see TMR2 equal to PR2.
     */
    private boolean TMR2EqPR2                           = false;
    /**
     * True from the PR2 match until the wrap to 0; during that time the output level is left as it
     * is and no pulse time accumulates.
     */
    private boolean newPeriod                           = false;

    private PeripheralSet   periphSet                   = null;
    private PinSet          pinSet                      = null;
    private Pin             pinPWMx                     = null;
    private String  pinNamePWMx                         = null;
    private SFRSet          sfrSet                      = null;
    private SFR             sfrPWMxCON                  = null;
    private SFR             sfrPWMxDCH                  = null;
    private SFR             sfrPWMxDCL                  = null;
    private SFR             sfrT2CON                    = null;
    private SFR             sfrPR2                      = null;
    private SFR             sfrTMR2                     = null;

    private Processor       processor                   = null;
    /**
     * Refers to this instance; update and the observers compare its name with PWM1 to PWM4, and a
     * name that matches none of them leaves every channel field untouched.
     */
    private PWM10bit        thisPeripheral              = null;

    private ObserverPWMxCON observerPWMxCON             = null;
    private ObserverT2CON   observerT2CON               = null;


    public PWM10bit(String name)
    {
        super(name);
    }


    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc)
    {
        super.init(dataStore, periphDesc);

        this.thisPeripheral = this;
        this.processor = this.dataStore.getProcessor();
        this.periphSet = this.processor.getPeripheralSet();
        this.pinSet = this.processor.getPinSet();
        this.sfrSet = this.processor.getSFRSet();

        nanosPerInstructionCycle = this.processor.getNanoSecondsPerInstruction();
        nanosPerSystemClock = this.processor.getNanoSecondsPerInstruction() / 4;

        this.sfrPWMxCON = getSFR(KEY_PWMxCON);
        this.sfrPWMxDCH = getSFR(KEY_PWMxDCH);
        this.sfrPWMxDCL = getSFR(KEY_PWMxDCL);

        this.pinPWMx = getPin(KEY_PWMx);
        this.pinNamePWMx = getRealPinNameFromKeyValue(KEY_PWMx);
        // Timer2 registers are fetched by fixed names rather than by key, so every channel
        // instance reads and observes the same T2CON, PR2 and TMR2.
        this.sfrT2CON = this.sfrSet.getSFR("T2CON");
        this.sfrPR2   = this.sfrSet.getSFR("PR2");
        this.sfrTMR2  = this.sfrSet.getSFR("TMR2");
    
        // The prescale is decoded here once from the current T2CON, and again by ObserverT2CON on
        // each later T2CON change.
        updatePerScale();

        // Observers are attached only to registers that were found; without the PWMxCON observer,
        // nothing in this class adds the peripheral to the active list.
        if (sfrPWMxCON != null)
        {
            observerPWMxCON = new ObserverPWMxCON();
            sfrPWMxCON.addObserver(observerPWMxCON);
        }

        if (sfrT2CON != null)
        {
            observerT2CON = new ObserverT2CON();
            sfrT2CON.addObserver(observerT2CON);
        }
        
        return;
    }

    /**
     * Decodes the Timer2 prescale from T2CON for this part into perScale.
     */
    private void updatePerScale()
    {
        // Parts matched here by processor name use only three decodings of T2CKPS: 0 gives 1, 1
        // gives 4, and any other value gives 64.
        if (processor.toString().equalsIgnoreCase("PIC10F320") ||
            processor.toString().equalsIgnoreCase("PIC10LF320") ||
            processor.toString().equalsIgnoreCase("PIC10F322") ||
            processor.toString().equalsIgnoreCase("PIC10LF322")
        )
        {
            if (sfrT2CON.getFieldValue("T2CKPS") == 0x00)
                this.perScale = 1;
            else if (sfrT2CON.getFieldValue("T2CKPS") == 0x01)
                this.perScale = 4;
            else
                this.perScale = 64;
        }
        else
        {
            // Other parts use a combined T2CKPS field when present, mapping 0, 1 and 2 to 1, 4 and
            // 16, and any other value to 64.
            if (sfrT2CON.hasField("T2CKPS"))
            {
                if (sfrT2CON.getFieldValue("T2CKPS") == 0x00)
                    this.perScale = 1;
                else if (sfrT2CON.getFieldValue("T2CKPS") == 0x01)
                    this.perScale = 4;
                else if (sfrT2CON.getFieldValue("T2CKPS") == 0x02)
                    this.perScale = 16;
                else
                    this.perScale = 64;
            }
            else if (sfrT2CON.hasField("T2CKPS0") && sfrT2CON.hasField("T2CKPS1"))
            {
                // With split bits the higher bit takes precedence: T2CKPS1=1 with T2CKPS0=0 gives
                // 16, and both bits set gives 64.
                if (sfrT2CON.getFieldValue("T2CKPS0") == 0x01 && sfrT2CON.getFieldValue("T2CKPS1") == 0x01)
                    this.perScale = 64;
                else if (sfrT2CON.getFieldValue("T2CKPS1") == 0x01)
                    this.perScale = 16;
                else if (sfrT2CON.getFieldValue("T2CKPS0") == 0x01)
                    this.perScale = 4;
                else
                    this.perScale = 1;
            }
        }
    }


    @Override
    public void deInit()
    {
        return;
    }


    @Override
    public void update()
    {
        /*
         * Period is defined to end when the timer is equal to the specified
         * value in the period register PRx for PWMx and the timer is cleared
         * on the next clock, effectively having a period of PRx + 1. The timer
         * begins in the next period with the new period count.
         */
        if (TMR2EqPR2 == false && sfrTMR2.read() == sfrPR2.read())
        {
            // Clearing countPW restarts pulse timing for the new period. If PR2 is 0, TMR2 is also
            // 0 here, so the block below runs in this same call and the duty cycle is latched at
            // once.
            TMR2EqPR2 = true;
            count = 0;
            countPW = 0;
            newPeriod = true;
        }

        // Reached on the first update after the match that sees TMR2 at 0, which marks the start
        // of the new period.
        if (TMR2EqPR2 == true && sfrTMR2.read() == 0)
        {
            newPeriod = false;
            TMR2EqPR2 = false;

            /*
             * Latch the duty cycle registers at the start of the new period.
             */
            if (thisPeripheral.name.equalsIgnoreCase("PWM1"))
            {
                this.PWMxDCHBuffer = sfrPWMxDCH.getFieldValue("PWM1DCH");
                this.PWMxDCLBuffer = sfrPWMxDCL.getFieldValue("PWM1DCL");
            }
            if (thisPeripheral.name.equalsIgnoreCase("PWM2"))
            {
                this.PWMxDCHBuffer = sfrPWMxDCH.getFieldValue("PWM2DCH");
                this.PWMxDCLBuffer = sfrPWMxDCL.getFieldValue("PWM2DCL");
            }
            if (thisPeripheral.name.equalsIgnoreCase("PWM3"))
            {
                this.PWMxDCHBuffer = sfrPWMxDCH.getFieldValue("PWM3DCH");
                this.PWMxDCLBuffer = sfrPWMxDCL.getFieldValue("PWM3DCL");
            }
            if (thisPeripheral.name.equalsIgnoreCase("PWM4"))
            {
                this.PWMxDCHBuffer = sfrPWMxDCH.getFieldValue("PWM4DCH");
                this.PWMxDCLBuffer = sfrPWMxDCL.getFieldValue("PWM4DCL");
            }

            /*
             * The output is *NOT* driven to its active level when the duty
             * cycle (DC) value is zero.
             */
            if (this.PWMxDCHBuffer != 0 || this.PWMxDCLBuffer != 0)
            {
                // A non-zero duty cycle drives the active level at period start. A duty of zero
                // skips this, and because pulseWidth is then 0, the inactive branch below runs in
                // this same call.
                if (this.PWMxOutputActiveLow == false)
                {
                    if (thisPeripheral.name.equalsIgnoreCase("PWM1"))
                        sfrPWMxCON.setFieldValue("PWM1OUT", 1);
                    if (thisPeripheral.name.equalsIgnoreCase("PWM2"))
                        sfrPWMxCON.setFieldValue("PWM2OUT", 1);
                    if (thisPeripheral.name.equalsIgnoreCase("PWM3"))
                        sfrPWMxCON.setFieldValue("PWM3OUT", 1);
                    if (thisPeripheral.name.equalsIgnoreCase("PWM4"))
                        sfrPWMxCON.setFieldValue("PWM4OUT", 1);

                    if (PWMxOutputEnable)
                        pinPWMx.set(Pin.PinState.HIGH);
                }
                else
                {
                    if (thisPeripheral.name.equalsIgnoreCase("PWM1"))
                        sfrPWMxCON.setFieldValue("PWM1OUT", 0);
                    if (thisPeripheral.name.equalsIgnoreCase("PWM2"))
                        sfrPWMxCON.setFieldValue("PWM2OUT", 0);
                    if (thisPeripheral.name.equalsIgnoreCase("PWM3"))
                        sfrPWMxCON.setFieldValue("PWM3OUT", 0);
                    if (thisPeripheral.name.equalsIgnoreCase("PWM4"))
                        sfrPWMxCON.setFieldValue("PWM4OUT", 0);

                    if (PWMxOutputEnable)
                        pinPWMx.set(Pin.PinState.LOW);
                }
            }
        }

        // E.g. DCH=2, DCL=1, 1000 ns per instruction (250 ns system clock) and prescale 4 give
        // (2*4+1)*250*4 = 9000 ns; countPW climbs 1000 per call, reaching 9000 after nine calls
        // counting the latching one, and the tenth call drives the inactive level.
        pulseWidth = (this.PWMxDCHBuffer * 4 + this.PWMxDCLBuffer) * nanosPerSystemClock * this.perScale;

        // Skipped from the PR2 match until the wrap, so the last driven level holds through that
        // interval. Once countPW reaches pulseWidth, the inactive level is rewritten on every
        // remaining call of the period.
        if (newPeriod == false)
        {
            /*
             * Once the pulse width has elapsed the PWMxOUT bit goes to its
             * inactive level
             */
            if (countPW < pulseWidth)
                countPW = countPW + nanosPerInstructionCycle;
            else if (this.PWMxOutputActiveLow == false)
            {
                if (thisPeripheral.name.equalsIgnoreCase("PWM1"))
                    sfrPWMxCON.setFieldValue("PWM1OUT", 0);
                if (thisPeripheral.name.equalsIgnoreCase("PWM2"))
                    sfrPWMxCON.setFieldValue("PWM2OUT", 0);
                if (thisPeripheral.name.equalsIgnoreCase("PWM3"))
                    sfrPWMxCON.setFieldValue("PWM3OUT", 0);
                if (thisPeripheral.name.equalsIgnoreCase("PWM4"))
                    sfrPWMxCON.setFieldValue("PWM4OUT", 0);

                if (PWMxOutputEnable)
                    pinPWMx.set(Pin.PinState.LOW);
            }
            else
            {
                // Active-low polarity, so the inactive level written here is 1 and HIGH.
                if (thisPeripheral.name.equalsIgnoreCase("PWM1"))
                    sfrPWMxCON.setFieldValue("PWM1OUT", 1);
                if (thisPeripheral.name.equalsIgnoreCase("PWM2"))
                    sfrPWMxCON.setFieldValue("PWM2OUT", 1);
                if (thisPeripheral.name.equalsIgnoreCase("PWM3"))
                    sfrPWMxCON.setFieldValue("PWM3OUT", 1);
                if (thisPeripheral.name.equalsIgnoreCase("PWM4"))
                    sfrPWMxCON.setFieldValue("PWM4OUT", 1);

                if (PWMxOutputEnable)
                    pinPWMx.set(Pin.PinState.HIGH);
            }
        }

        return;
    }


    /**
     * ObserverPWMxCON
     */
    private class ObserverPWMxCON implements SFR.SFRObserver
    {
        /**
         * Only SFR_CHANGED is handled. Each such change re-derives polarity, pin direction and
         * enable from the current field values, adding the peripheral to the active list when EN
         * is 1 and removing it otherwise.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
        {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED)
            {
                // These default to 0, so a peripheral name outside PWM1 to PWM4 reads as
                // active-high with output disabled, and the peripheral is removed from the active
                // list.
                long PWMxPOL = 0;
                long PWMxOE = 0;
                long PWMxEN = 0;

                if (thisPeripheral.name.equalsIgnoreCase("PWM1"))
                {
                    PWMxPOL = sfrPWMxCON.getFieldValue(FIELD_PWM1POL);
                    PWMxOE  = sfrPWMxCON.getFieldValue(FIELD_PWM1OE);
                    PWMxEN  = sfrPWMxCON.getFieldValue(FIELD_PWM1EN);
                }
                if (thisPeripheral.name.equalsIgnoreCase("PWM2"))
                {
                    PWMxPOL = sfrPWMxCON.getFieldValue(FIELD_PWM2POL);
                    PWMxOE  = sfrPWMxCON.getFieldValue(FIELD_PWM2OE);
                    PWMxEN  = sfrPWMxCON.getFieldValue(FIELD_PWM2EN);
                }
                if (thisPeripheral.name.equalsIgnoreCase("PWM3"))
                {
                    PWMxPOL = sfrPWMxCON.getFieldValue(FIELD_PWM3POL);
                    PWMxOE  = sfrPWMxCON.getFieldValue(FIELD_PWM3OE);
                    PWMxEN  = sfrPWMxCON.getFieldValue(FIELD_PWM3EN);
                }
                if (thisPeripheral.name.equalsIgnoreCase("PWM4"))
                {
                    PWMxPOL = sfrPWMxCON.getFieldValue(FIELD_PWM4POL);
                    PWMxOE  = sfrPWMxCON.getFieldValue(FIELD_PWM4OE);
                    PWMxEN  = sfrPWMxCON.getFieldValue(FIELD_PWM4EN);
                }


                /*
                 * Use PWMxPOL bit to control the polarity of the PWMx output signal
                 */
                if (PWMxPOL == 1)
                    PWMxOutputActiveLow = true;
                else
                    PWMxOutputActiveLow = false;

                /*
                 * Set pin direction according to PWMxOE value
                 */
                if (PWMxOE == 0x01)
                {
                    // Ownership is taken before the pin is switched to OUTPUT, and is requested
                    // again on every PWMxCON change while OE stays 1; on disable, the pin returns
                    // to INPUT before ownership is released.
                    if (pinPWMx != null)
                    {
                        PWMxOutputEnable = true;

                        // Acquire ownership, this call will let MPLAB know the pin is owned by
                        // this class and cause a warning if overlaid.
                        pinPWMx.acquireOwnership(pinNamePWMx);

                        // Modify the IO state of the pin.
                        pinPWMx.setIOState(Pin.IOState.OUTPUT);                        
                    }
                }
                else
                {
                    if (pinPWMx != null)
                    {
                        PWMxOutputEnable = false;
                        
                        // Set the pin's state back to INPUT.
                        pinPWMx.setIOState(Pin.IOState.INPUT);
                        
                        // Release ownership
                        pinPWMx.releaseOwnership(pinNamePWMx);
                    }
                }

                /*
                 * Add(ReAdd)/Remove peripheral to/from the ActivePeripheralList
                 */
                if (PWMxEN == 0x01)
                    periphSet.addToActivePeripheralList(thisPeripheral);
                else
                    periphSet.removeFromActivePeripheralList(thisPeripheral);

            }

            return;
        }
    }


    /**
     * ObserverT2CON
     */
    private class ObserverT2CON implements SFR.SFRObserver
    {
        /**
         * A new prescale affects the output from the next update, because pulseWidth is recomputed
         * there on every call; countPW already accumulated in the current period is kept.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
        {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED)
            {
        
                // Every T2CON change recomputes the prescale the same way init does.
                updatePerScale();
                
            }

            return;
        }
    }


}
