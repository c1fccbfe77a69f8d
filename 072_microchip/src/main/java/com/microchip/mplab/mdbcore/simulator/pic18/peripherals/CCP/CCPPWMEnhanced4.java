/*
 * Simulates the enhanced PWM mode of a CCP module: a CCPXCON value passed to processCCPCON selects
 * a handler from a sixteen-entry mode map, and the PWM handlers run a three-step state machine
 * (wait for the period, start the period, wait for the duty match) that advances once per change
 * notification of the selected timer register. Output patterns follow the CCPXCON output bits for
 * single output, half bridge, and full bridge forward and reverse, with single-output pins chosen
 * through PWMSTEER. Observers on ECCPxAS, the comparator registers and the FLT0 pin feed
 * handleAutoShutdownEvent, whose shared flags make the next timer step force pins to their
 * shutdown levels and hold them there until a restart at a period start. configure must run before
 * processCCPCON, and a PWM handler's init must run before timer updates can arrive.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the pwm mode
 */
@SuppressWarnings({"UnusedAssignment", "unused"})
public class CCPPWMEnhanced4 extends PeripheralDefault {
    // Basic timer related data
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    // Low four bits of the last CCPXCON value that mapped to a handler; it starts at 0 and is
    // compared against each new write in processCCPCON.
    protected int cMode;
    protected int cState = 0;

    // Interface to the other parts of the simulator
    // ------------------------------------------------------------------------------
    String cPinCCPXName;
    // Pin registered under the CCPX key; the single-output machine drives it for steering bit 0,
    // and Mode0_Handler releases it.
    protected Pin cPinCCPX;

    // Interface to the other parts of the simulator
    // ------------------------------------------------------------------------------
    protected SFR cSfrPIRX;
    protected SFR cSfrCCPXCON;
    protected SFR cSfrCCPRXH;
    protected SFR cSfrCCPRXL;
    protected SFR cSfrTMRControl;
    // Timer, its control register and its period register start as TMR2, T2CON and PR2, then
    // setTimerUsageAndObservation and TMRControlObserver replace them with the timer chosen by
    // CCPTimerScheme.
    protected SFR cSfrTMRX;
    protected SFR cSfrTXCON;
    protected SFR cSfrPRX;
    // Interrupt flag bit copied from the configuration at the end of configure.
    protected long CCP_PINBIT_CCPXIF;
    // Observer on the selected TMR register; each notification steps the active mode handler. It
    // is null while no PWM mode is active.
    protected TimerObserver cTimerObserver;
    protected TMRControlObserver cTMRControlObserver;

    // Re-entrancy guards: each is set false while its observer runs, so a notification raised
    // during that run is dropped, and a finally block restores it even if the handler throws.
    protected boolean cCanAccessTimer;
    protected boolean cCanAccessTMRControl;

    // Interface to the other parts of the simulator, extend to all trigger and to all indirectly used timers
    // ------------------------------------------------------------------------------
    Map<Integer, CCPModeHandler> cModeHandlerMap; // cModeActionMap for EPWM
    CCPModeHandler cModeHandler; // cModeAction for EPWM
    CCPConfiguration cConfiguration;
    CCPTimerScheme cTimer;
    // Direction switch flag: 0 idle, 1 requested by processCCPCON, 2 armed by a full-bridge
    // machine at the period match and applied at the next period start.
    protected int cPWMDirectionChange;
    // Last accepted CCPXCON bits 7:6, one of 0x00, 0x40, 0x80 or 0xC0.
    protected int cPWMpm;

    // Interface to pins for EPWM
    // ------------------------------------------------------------------------------
    protected Pin.PinState cPXAactive;
    protected Pin.PinState cPXAnotactive;
    protected Pin.PinState cPXCactive;
    protected Pin.PinState cPXCnotactive;
    protected Pin.PinState cPXBactive;
    protected Pin.PinState cPXBnotactive;
    protected Pin.PinState cPXDactive;
    protected Pin.PinState cPXDnotactive;

    // Names and pins for the four outputs. Each is null when its lookup throws in configure, and
    // the handlers test PXC and PXD for null before using them.
    protected String cPinPXAName;
    protected String cPinPXCName;
    protected String cPinPXBName;
    protected String cPinPXDName;
    protected Pin cPinPXA;
    protected Pin cPinPXC;
    protected Pin cPinPXB;
    protected Pin cPinPXD;

    // Interface to Auto Shutdown and FLT0 Pin
    // ------------------------------------------------------------------------------
    protected SFR cSfrECCPxAS; // auto-shutdown control register
    protected SFR cSfrECCPxDEL;
    // FLT0 pin, observed only while ECCPxAS selects it as a shutdown source.
    protected Pin cPinFLT0;
    protected SFR cSfrCM1CON;
    // Bit number and shifted mask of the comparator output fields, read from field descriptors in
    // configure; the masks 0x40 and 0x80 are kept when the register or field lookup does not get
    // as far as assigning them.
    protected long cBitNumC1OUT;
    protected long cBitMaskC1OUT;
    protected SFR cSfrCM2CON;
    protected long cBitNumC2OUT;
    protected long cBitMaskC2OUT;
    protected SFR cSfrPWMSteer;
    // When false, comparator outputs are inverted before being passed on as shutdown levels.
    // ECCPXASObserver clears it whenever FLT0 is selected as a source and sets it otherwise.
    protected boolean cCompLevelHigh;

    // One guard per auto-shutdown and steering observer, used the same way as the timer guards.
    protected boolean cCanAccessCM1CON;
    protected boolean cCanAccessCM2CON;
    protected boolean cCanAccessINT0;
    protected boolean cCanAccessECCPxAS;
    protected boolean cCanAccessPWMSteer;

    // Interface to Auto Shutdown Observers
    // ------------------------------------------------------------------------------
    protected CM1CONObserver cCM1CONObserver;
    protected CM2CONObserver cCM2CONObserver;
    protected FLT0PinObserver cFLT0PinObserver;
    protected ECCPXASObserver cECCPXASObserver;
    protected PWMSteerObserver cPWMSteerObserver;

    /* Auto Shutdown Events */
    protected boolean cAutoShutdownRestart;
    protected int cAutoShutdownEventInProcess; //0 is no autoshutdown still active after event, 1 event started needs pin shutdown in process, 2 is pin shutdown in process no events active
    protected int cAutoShutdownSourceActive; // 0 means no source active otherwise 1, 2, 4 depending on comp1, comp2 or pin flt selected
    protected int cAutoShutdownSourceBits; // copy of bits of selected trigger sources from ECCPxAS register
    // Two-bit shutdown levels from ECCPxAS bits 3:2 (PXA, PXC) and bits 1:0 (PXB, PXD): 0 drives
    // low, 1 drives high, and other values leave the pin as it is.
    protected int cAutoShutdownACPinState;
    protected int cAutoShutdownBDPinState;
    protected int cActivePins; /*Bit[0,3] of bits corresponding to active pins: 0 is PXA, 1 is PXB, 2 is PXC, 3 is PXD*/

    // State Machine Data
    // ------------------------------------------------------------------------------
    protected int cPinSteeringChangeState; /*0 is normal state, used as state variable*/
    protected int cPinSteeringUpdateTiming; /*0 is steer update immediately, 1 is steer update at beg of new pwm cycle*/
    protected int cPinSteeringActivePins; /*Bit[0,3] of bit corresponding to pins currently being used*/
    protected int cPinSteeringPendingPins; /*Bit[0,3] of bit corresponding to pins to start using if appropriate*/
    protected long cPinSteeringPXABitMask; /*Bit Mask in PWMSteer SFR*/
    protected long cPinSteeringPXBBitMask; /*Bit Mask in PWMSteer SFR*/
    protected long cPinSteeringPXCBitMask; /*Bit Mask in PWMSteer SFR*/
    protected long cPinSteeringPXDBitMask; /*Bit Mask in PWMSteer SFR*/
    protected long cPinSteeringSyncBitMask; /*Bit Mask in PWMSteer SFR*/

    // Fields for the not really satisfying 2-bit In-Module-Time handling
    // ------------------------------------------------------------------------------
    protected double twoBitInternalClock;
    // Set from the device name in init; it selects a prescale of 16 instead of 64 for timer
    // prescaler code 3.
    protected boolean isPIC18;

    // Starts in mode 0 with the timer guards open; pins, registers and handlers stay unset until
    // configure runs.
    public CCPPWMEnhanced4(String name) {
        super(name);
        cMode = 0;
        cCanAccessTimer = true;
        cCanAccessTMRControl = true;
    }

    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        isPIC18 = dStore.getDeviceName().startsWith("PIC18");
    }

    // Resolves every register and pin the module may use, builds the mode handler map, and
    // registers the ECCPxAS and PWMSTEER observers. Optional parts are looked up inside try
    // blocks, so a device without them leaves the field null instead of failing configuration.
    public void configure(CCPConfiguration cfg) {
        cConfiguration = cfg;
        cTimer = new CCPTimerScheme(cConfiguration);
        cPinCCPXName = getRealPinNameFromKeyValue("CCPX");
        cPinCCPX = getPin("CCPX");

        cSfrPIRX = getSFR("CCPXIF");
        cSfrCCPXCON = getSFR("CCPXCON");
        cSfrCCPRXH = getSFR("CCPRXH");
        cSfrCCPRXL = getSFR("CCPRXL");
        cSfrTXCON = getSFR("T2CON"); // Assuming T2 as default, but only a non dangerous assumption because dynamically changed later
        cSfrTMRX = getSFR("TMR2");
        cSfrPRX = getSFR("PR2");
        // Not every device has a timer control register
        try {
            cSfrTMRControl = getSFR("TMRCON");
        } catch (Exception e) {
            cSfrTMRControl = null;
        }
        // Timer observers start detached; setTimerUsageAndObservation creates them when a PWM
        // handler initialises.
        cTimerObserver = null;
        cTMRControlObserver = null;
        // Setup of the PWM Variable
        cPWMDirectionChange = 0; // Inactive
        // Because cPWMpm starts at 0, a first write of a full-bridge configuration is never
        // treated as a direction change.
        cPWMpm = 0;

        //Setup Auto Shutdown Data
        cCanAccessCM1CON = true;
        cCanAccessCM2CON = true;
        cCanAccessINT0 = true;
        cCanAccessECCPxAS = true;
        cCanAccessPWMSteer = true;
        cAutoShutdownRestart = false;
        cAutoShutdownSourceActive = 0;
        cAutoShutdownSourceBits = 0;
        cAutoShutdownACPinState = 0;
        cAutoShutdownBDPinState = 0;
        cActivePins = 0; /*Initially connections made in init_mode*/
        cAutoShutdownEventInProcess = 0;

        //Set up Pins
        try {
            cPinPXAName = getRealPinNameFromKeyValue("PXA");
            cPinPXA = getPin("PXA");
        } catch (Exception e) {
            cPinPXAName = null;
            cPinPXA = null;
        }
        try {
            cPinPXCName = getRealPinNameFromKeyValue("PXC");
            cPinPXC = getPin("PXC");
        } catch (Exception e) {
            cPinPXCName = null;
            cPinPXC = null;
        }
        try {
            cPinPXBName = getRealPinNameFromKeyValue("PXB");
            cPinPXB = getPin("PXB");
        } catch (Exception e) {
            cPinPXBName = null;
            cPinPXB = null;
        }
        try {
            cPinPXDName = getRealPinNameFromKeyValue("PXD");
            cPinPXD = getPin("PXD");
        } catch (Exception e) {
            cPinPXDName = null;
            cPinPXD = null;
        }
        try {
            cSfrECCPxAS = getSFR("ECCPXAS");
        } catch (Exception e) {
            cSfrECCPxAS = null;
        }
        try {
            cSfrECCPxDEL = getSFR("ECCPXDEL");
        } catch (Exception e) {
            cSfrECCPxDEL = null;
        }
        try {
            cPinFLT0 = getPin("FLT0");
        } catch (Exception e) {
            cPinFLT0 = null;
        }

        //Get C1OUT
        cCompLevelHigh = true; // default
        cBitMaskC1OUT = 0x40; //default value can change based on device
        try {
            cSfrCM1CON = getSFR("CM1CON");
            if (cSfrCM1CON != null) {
                // The descriptor mask is shifted left by the field's bit number, so a mask of 1 at
                // bit 6 gives 0x40.
                SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("CM1CON", "C1OUT");
                cBitNumC1OUT = fieldDesc.getBit();
                cBitMaskC1OUT = fieldDesc.getMask() << (int) cBitNumC1OUT;
            }
        } catch (Exception e) {
            cSfrCM1CON = null;
        }

        //Get C2OUT
        cBitMaskC2OUT = 0x80; //default value can change based on device
        try {
            cSfrCM2CON = getSFR("CM2CON");
            if (cSfrCM2CON != null) {
                SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("CM2CON", "C2OUT");
                cBitNumC2OUT = fieldDesc.getBit();
                cBitMaskC2OUT = fieldDesc.getMask() << (int) cBitNumC2OUT;
            }
        } catch (Exception e) {
            cSfrCM2CON = null;
        }

        //Handling PWM Steering
        try {
            cSfrPWMSteer = getSFR("PWMSTEER");
            if (cSfrPWMSteer != null) {
                SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("PWMSTEER", "STRSYNC");
                long bitNum = fieldDesc.getBit();
                cPinSteeringSyncBitMask = fieldDesc.getMask() << (int) bitNum;

                fieldDesc = getSFRFieldDesc("PWMSTEER", "STRA");
                bitNum = fieldDesc.getBit();
                cPinSteeringPXABitMask = fieldDesc.getMask() << (int) bitNum;

                fieldDesc = getSFRFieldDesc("PWMSTEER", "STRB");
                bitNum = fieldDesc.getBit();
                cPinSteeringPXBBitMask = fieldDesc.getMask() << (int) bitNum;

                fieldDesc = getSFRFieldDesc("PWMSTEER", "STRC");
                bitNum = fieldDesc.getBit();
                cPinSteeringPXCBitMask = fieldDesc.getMask() << (int) bitNum;

                fieldDesc = getSFRFieldDesc("PWMSTEER", "STRD");
                bitNum = fieldDesc.getBit();
                cPinSteeringPXDBitMask = fieldDesc.getMask() << (int) bitNum;
            }
        } catch (Exception e) {
            cSfrPWMSteer = null;
        }
        if (cSfrPWMSteer == null) {
            // Retry with the CCP number embedded in the steering field names
            try {
                cSfrPWMSteer = getSFR("PWMSTEER");
                if (cSfrPWMSteer != null) {
                    // With cCCPNumber 1, for example, the names looked up are STR1SYNC, STR1A,
                    // STR1B, STR1C and STR1D. If these also fail, no steering observer is
                    // registered and the pending pins keep their default.
                    SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("PWMSTEER", "STR" + cConfiguration.cCCPNumber + "SYNC");
                    long bitNum = fieldDesc.getBit();
                    cPinSteeringSyncBitMask = fieldDesc.getMask() << (int) bitNum;

                    fieldDesc = getSFRFieldDesc("PWMSTEER", "STR" + cConfiguration.cCCPNumber + "A");
                    bitNum = fieldDesc.getBit();
                    cPinSteeringPXABitMask = fieldDesc.getMask() << (int) bitNum;

                    fieldDesc = getSFRFieldDesc("PWMSTEER", "STR" + cConfiguration.cCCPNumber + "B");
                    bitNum = fieldDesc.getBit();
                    cPinSteeringPXBBitMask = fieldDesc.getMask() << (int) bitNum;

                    fieldDesc = getSFRFieldDesc("PWMSTEER", "STR" + cConfiguration.cCCPNumber + "C");
                    bitNum = fieldDesc.getBit();
                    cPinSteeringPXCBitMask = fieldDesc.getMask() << (int) bitNum;

                    fieldDesc = getSFRFieldDesc("PWMSTEER", "STR" + cConfiguration.cCCPNumber + "D");
                    bitNum = fieldDesc.getBit();
                    cPinSteeringPXDBitMask = fieldDesc.getMask() << (int) bitNum;
                }
            } catch (Exception e) {
                cSfrPWMSteer = null;
            }
        }
        // Steering starts idle with immediate timing and only PXA (bit 0) both active and pending,
        // so no change is pending at the first period.
        cPinSteeringChangeState = 0;
        cPinSteeringUpdateTiming = 0;
        cPinSteeringPendingPins = 1; /*Default PWM Output Pin PXA*/
        cPinSteeringActivePins = cPinSteeringPendingPins;

        // Only ECCPxAS and PWMSTEER are observed from the start; the comparator and FLT0 observers
        // depend on the source bits written to ECCPxAS later.
        if (cSfrECCPxAS != null) {
            cECCPXASObserver = new ECCPXASObserver();
            cSfrECCPxAS.addObserver(cECCPXASObserver);
        }

        if (cSfrPWMSteer != null) {
            cPWMSteerObserver = new PWMSteerObserver();
            cSfrPWMSteer.addObserver(cPWMSteerObserver);
        }

        cCM1CONObserver = null;
        cCM2CONObserver = null;
        cFLT0PinObserver = null;
        cModeHandler = null; // will be assigned through processCCPCON or temporary null assigned 
        // Register Modes in the map
        cModeHandlerMap = new HashMap<>(); // Extend if necessary
        // All sixteen keys are filled first so every mode nibble has an entry; the puts below
        // overwrite every key except 1 and 3.
        for (int i = 0; i < 16; i++) {
            cModeHandlerMap.put(i, null);
        }

        // Non-PWM modes release the pins and timers
        cModeHandlerMap.put(0x0, new Mode0_Handler());
        cModeHandlerMap.put(0x2, new Mode0_Handler());
        cModeHandlerMap.put(0x4, new Mode0_Handler());
        cModeHandlerMap.put(0x5, new Mode0_Handler());
        cModeHandlerMap.put(0x6, new Mode0_Handler());
        cModeHandlerMap.put(0x7, new Mode0_Handler());
        cModeHandlerMap.put(0x8, new Mode0_Handler());
        cModeHandlerMap.put(0x9, new Mode0_Handler());
        cModeHandlerMap.put(0xA, new Mode0_Handler());
        cModeHandlerMap.put(0xB, new Mode0_Handler());
        // Modes 0xC to 0xF share the PWM state machine and differ only in the active levels of the
        // four outputs.
        cModeHandlerMap.put(0xC, new Mode12_Handler());
        cModeHandlerMap.put(0xD, new Mode13_Handler());
        cModeHandlerMap.put(0xE, new Mode14_Handler());
        cModeHandlerMap.put(0xF, new Mode15_Handler());

        // Some Initialization that directly depends on the config file data
        // ------------------------------------------------------------------------------     
        CCP_PINBIT_CCPXIF = cConfiguration.cPinBitCCPxIF;
    }

    // Applies a CCPXCON value: bits 7:6 are the output configuration and bits 3:0 the mode. A
    // switch between full-bridge forward and reverse while the current mode has bit 2 or 3 set is
    // recorded as a pending direction change rather than a re-initialisation, so the bridge turns
    // at a period boundary. A new mode with a handler replaces the handler and runs its init.
    // Example: in mode 0xC with 0x40 stored, writing 0xCC gives pwmpm 0xC0 and mode 0xC, so only
    // cPWMDirectionChange becomes 1.
    public void processCCPCON(int ccpconValue) {
        int pwmpm = ccpconValue & 0xC0;
        int mode = ccpconValue & 0xF;
        // Change of direction: in a PWM mode, switching between full bridge forward (0x40)
        // and full bridge reverse (0xC0)
        if (((cMode & 0xC) != 0) && (pwmpm != cPWMpm) && ((cPWMpm == 0x40) || (cPWMpm == 0xC0)) && ((pwmpm == 0x40) || (pwmpm == 0xC0))) // active PWM cycle
        {
            cPWMDirectionChange = 1; /*Set to begin*/
            cPWMpm = pwmpm;
        }
        // Other output-configuration changes under an unchanged mode pass neither test and leave
        // cPWMpm and the handler as they are.
        if (mode != cMode) {
            CCPModeHandler modeHandler = cModeHandlerMap.get(mode); // Extend if necessary
            // A null entry (mode 1 or 3) leaves cMode, cPWMpm and the handler unchanged; a real
            // switch also clears any pending direction change.
            if (modeHandler != null) {
                cPWMpm = pwmpm;
                cMode = mode;
                cModeHandler = modeHandler;
                cModeHandler.init();
                cPWMDirectionChange = 0;
            }
        }
    }

    // Observer Handling
    // ------------------------------------------------------------------------------
    protected class TimerObserver implements SFR.SFRObserver {

        /**
         * Steps the current mode handler once per TMR change. The observer is attached only from a
         * handler's init, after cModeHandler is assigned, and the guard drops any notification
         * raised while the handler runs.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessTimer) {
                try {
                    cCanAccessTimer = false;
                    switch (event) {
                        case SFR_CHANGED:
                            cModeHandler.update();
                            break;
                        default:
                    }
                } finally {
                    cCanAccessTimer = true;
                }
            }
        }
    }

    // Observer Handling
    // ------------------------------------------------------------------------------
    protected class TMRControlObserver implements SFR.SFRObserver {

        /**
         * When the timer control register changes, asks CCPTimerScheme which timer now serves this
         * CCP and moves the timer observer to that TMR, also switching the TnCON and PRn registers
         * used for prescale and period. Example: tSel 4 selects TMR4, T4CON and PR4.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessTMRControl) {
                try {
                    cCanAccessTMRControl = false;

                    switch (event) {
                        case SFR_CHANGED:
                            int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
                            cSfrTMRX.removeObserver(cTimerObserver);
                            cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
                            cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
                            cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel);
                            cSfrTMRX.addObserver(cTimerObserver);
                            break;
                        default:
                    }
                } finally {
                    cCanAccessTMRControl = true;
                }
            }
        }
    }

    // Comparator 1 output as auto-shutdown source
    protected class CM1CONObserver implements SFR.SFRObserver {

        /**
         * Starts at -1, so the first comparator reading always counts as a change and is reported.
         */
        private int cC1OUT = -1;

        public CM1CONObserver() {
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessCM1CON) {
                try {
                    cCanAccessCM1CON = false;
                    switch (event) {
                        case SFR_CHANGED:
                            // Only changes of the output bit are forwarded. With cCompLevelHigh
                            // false the level is inverted, so a C1OUT of 0 becomes a shutdown
                            // level of 1.
                            int cout = ((int) cSfrCM1CON.readWithNotify() & (int) cBitMaskC1OUT) != 0 ? 1 : 0;
                            if (cout != cC1OUT) {
                                cC1OUT = cout;
                                int c1Level = cCompLevelHigh ? cC1OUT : cC1OUT == 1 ? 0 : 1;
                                handleAutoShutdownEvent(0x1, c1Level, false);
                            }
                            break;
                        default:
                    }
                } finally {
                    cCanAccessCM1CON = true;
                }
            }
        }
    }

    // Comparator 2 output as auto-shutdown source
    protected class CM2CONObserver implements SFR.SFRObserver {

        private int cC2OUT = -1;

        public CM2CONObserver() {
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessCM2CON) {
                try {
                    cCanAccessCM2CON = false;
                    switch (event) {
                        case SFR_CHANGED:
                            // Same edge detection as comparator 1, reported with source mask 0x2.
                            int cout = ((int) cSfrCM2CON.readWithNotify() & (int) cBitMaskC2OUT) != 0 ? 1 : 0;
                            if (cout != cC2OUT) {
                                cC2OUT = cout;
                                int c2Level = cCompLevelHigh ? cC2OUT : cC2OUT == 1 ? 0 : 1;
                                handleAutoShutdownEvent(0x2, c2Level, false);
                            }
                            break;
                        default:
                    }
                } finally {
                    cCanAccessCM2CON = true;
                }
            }
        }
    }

    protected class FLT0PinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            // FLT0 low is the shutdown condition
            if (cCanAccessINT0) {
                try {
                    cCanAccessINT0 = false;
                    switch (event) {
                        case PIN_CHANGED:
                            // Passes 1 (shut down) while FLT0 reads LOW and 0 otherwise, under
                            // source mask 0x4.
                            handleAutoShutdownEvent(0x4, cPinFLT0.get() == Pin.PinState.LOW ? 1 : 0, false);
                            break;
                        default:
                    }
                } finally {
                    cCanAccessINT0 = true;
                }
            }
        }
    }

    protected class ECCPXASObserver implements SFR.SFRObserver {

        /**
         * Decodes ECCPxAS: bits 6:4 select sources (0x1 comparator 1, 0x2 comparator 2, 0x4 FLT0),
         * and bits 3:2 and 1:0 give the shutdown levels. Example: 0x45 gives sources 0x4, AC level
         * 1 and BD level 1. Observers are attached for newly selected sources and removed for
         * dropped ones, so events reach handleAutoShutdownEvent only from selected sources.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessECCPxAS) {
                try {
                    cCanAccessECCPxAS = false;

                    switch (event) {
                        case SFR_CHANGED:
                            int asValue = (int) cSfrECCPxAS.readWithNotify();
                            int asSB = (asValue >>> 4) & 0x7;
                            int acPinState = (asValue >>> 2) & 0x3;
                            int bdPinState = asValue & 0x3;
                            cAutoShutdownACPinState = acPinState;
                            cAutoShutdownBDPinState = bdPinState;
                            if ((asSB & 0x1) != 0) {
                                if (cCM1CONObserver == null) {
                                    cCM1CONObserver = new CM1CONObserver();
                                    cSfrCM1CON.addObserver(cCM1CONObserver);
                                }
                            } else if (cCM1CONObserver != null) {
                                cSfrCM1CON.removeObserver(cCM1CONObserver);
                                cCM1CONObserver = null;
                            }
                            if ((asSB & 0x2) != 0) {
                                if (cCM2CONObserver == null) {
                                    cCM2CONObserver = new CM2CONObserver();
                                    cSfrCM2CON.addObserver(cCM2CONObserver);
                                }
                            } else if (cCM2CONObserver != null) {
                                cSfrCM2CON.removeObserver(cCM2CONObserver);
                                cCM2CONObserver = null;
                            }
                            if ((asSB & 0x4) != 0) {
                                if (cFLT0PinObserver == null) {
                                    cFLT0PinObserver = new FLT0PinObserver();
                                    cPinFLT0.addObserver(cFLT0PinObserver);
                                }
                                // Selecting FLT0 flips comparator polarity for every comparator
                                // event reported after this point.
                                cCompLevelHigh = false;
                            } else {
                                if (cFLT0PinObserver != null) {
                                    cPinFLT0.removeObserver(cFLT0PinObserver);
                                    cFLT0PinObserver = null;
                                }
                                cCompLevelHigh = true;
                            }
                            // Stored after the observers are in place; handleAutoShutdownEvent
                            // filters every event against these bits.
                            cAutoShutdownSourceBits = asSB;
                            break;
                        default:
                    }
                } finally {
                    cCanAccessECCPxAS = true;
                }
            }
        }
    }

    protected class PWMSteerObserver implements SFR.SFRObserver {

        /**
         * Rebuilds the pending pin set from PWMSTEER without applying it, with bit 0 for PXA, 1
         * for PXB, 2 for PXC and 3 for PXD. The sync bit picks the timing: 1 waits for the next
         * period start and 0 applies at the next timer step. Example: STRA and STRC set with
         * STRSYNC clear give pending 5 and timing 0. The single-output machine compares pending
         * with active pins and performs the switch.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessPWMSteer) {
                try {
                    cCanAccessPWMSteer = false;

                    switch (event) {
                        case SFR_CHANGED:
                            int steerValue = (int) cSfrPWMSteer.read();
                            cPinSteeringPendingPins = ((steerValue & cPinSteeringPXABitMask) != 0L) ? 1 : 0;
                            cPinSteeringPendingPins |= ((steerValue & cPinSteeringPXBBitMask) != 0L) ? 2 : 0;
                            cPinSteeringPendingPins |= ((steerValue & cPinSteeringPXCBitMask) != 0L) ? 4 : 0;
                            cPinSteeringPendingPins |= ((steerValue & cPinSteeringPXDBitMask) != 0L) ? 8 : 0;
                            cPinSteeringUpdateTiming = ((steerValue & cPinSteeringSyncBitMask) != 0L) ? 1 : 0;
                            break;
                        default:
                    }
                } finally {
                    cCanAccessPWMSteer = true;
                }
            }
        }
    }

    protected class Mode0_Handler extends CCPModeHandler {

        /**
         * Turns PWM off: releases CCPX and every present output pin and detaches both timer
         * observers, so timer changes no longer step any handler.
         */
        @Override
        public void init() {
            cPinCCPX.releaseOwnership(cPinCCPXName); //This pin needs to be associated with ccpx (default for ccpx configuration)
            if (cTMRControlObserver != null) {
                if (cSfrTMRControl != null) {
                    cSfrTMRControl.removeObserver(cTMRControlObserver);
                }
                cTMRControlObserver = null;
            }
            if (cTimerObserver != null) {
                if (cSfrTMRX != null) {
                    cSfrTMRX.removeObserver(cTimerObserver);
                }
                cTimerObserver = null;
            }
            if (cPinPXA != null) {
                cPinPXA.releaseOwnership(cPinPXAName);
            }
            if (cPinPXC != null) {
                cPinPXC.releaseOwnership(cPinPXCName);
            }
            if (cPinPXB != null) {
                cPinPXB.releaseOwnership(cPinPXBName);
            }
            if (cPinPXD != null) {
                cPinPXD.releaseOwnership(cPinPXDName);
            }
        }
    }

    protected class Mode12_Handler extends CCPModeHandler {

        /**
         * Step returned by the last update call, matching cStateSelect.cState.
         */
        private int cHandlerState;
        /**
         * Output configuration (CCPXCON bits 7:6) in use; a full-bridge direction change may swap
         * it between 1 and 3.
         */
        private int cPMConfigSelect;
        /**
         * Shadows the outer cMode; the subclasses overwrite it in their constructors to pick the
         * active levels in init.
         */
        private int cMode = 0xC;
        public StateSelect cStateSelect;

        public Mode12_Handler() {
            cStateSelect = new StateSelect();
        }

        /**
         * Sets the on and off level of each pin from the mode, then starts the state machine for
         * the output configuration read from CCPXCON bits 7:6.
         */
        @Override
        public void init() {
            // Assign active and not active for the pins used
            switch (cMode) {
                case 0xC: {
                    cPXAactive = Pin.PinState.HIGH;
                    cPXAnotactive = Pin.PinState.LOW;
                    cPXCactive = Pin.PinState.HIGH;
                    cPXCnotactive = Pin.PinState.LOW;
                    cPXBactive = Pin.PinState.HIGH;
                    cPXBnotactive = Pin.PinState.LOW;
                    cPXDactive = Pin.PinState.HIGH;
                    cPXDnotactive = Pin.PinState.LOW;
                    break;
                }
                case 0xD: {
                    cPXAactive = Pin.PinState.HIGH;
                    cPXAnotactive = Pin.PinState.LOW;
                    cPXCactive = Pin.PinState.HIGH;
                    cPXCnotactive = Pin.PinState.LOW;
                    cPXBactive = Pin.PinState.LOW;
                    cPXBnotactive = Pin.PinState.HIGH;
                    cPXDactive = Pin.PinState.LOW;
                    cPXDnotactive = Pin.PinState.HIGH;
                    break;
                }
                case 0xE: {
                    cPXAactive = Pin.PinState.LOW;
                    cPXAnotactive = Pin.PinState.HIGH;
                    cPXCactive = Pin.PinState.LOW;
                    cPXCnotactive = Pin.PinState.HIGH;
                    cPXBactive = Pin.PinState.HIGH;
                    cPXBnotactive = Pin.PinState.LOW;
                    cPXDactive = Pin.PinState.HIGH;
                    cPXDnotactive = Pin.PinState.LOW;
                    break;
                }
                case 0xF: {
                    cPXAactive = Pin.PinState.LOW;
                    cPXAnotactive = Pin.PinState.HIGH;
                    cPXCactive = Pin.PinState.LOW;
                    cPXCnotactive = Pin.PinState.HIGH;
                    cPXBactive = Pin.PinState.LOW;
                    cPXBnotactive = Pin.PinState.HIGH;
                    cPXDactive = Pin.PinState.LOW;
                    cPXDnotactive = Pin.PinState.HIGH;
                    break;
                }
            }
            // Call the necessary initialization for the present PRxM state
            cPMConfigSelect = ((int) cSfrCCPXCON.readWithNotify()) >>> 6;
            if ((cPinPXC != null) && (cPinPXD != null)) // For Systems with all 4 pins for PWM operation
            {
                if (cPMConfigSelect == 0) {
                    cHandlerState = init_single();
                } else if (cPMConfigSelect == 1) {
                    cHandlerState = init_fullbridgeforward();
                } else if (cPMConfigSelect == 2) {
                    cHandlerState = init_halfbridge();
                } else {
                    cHandlerState = init_fullbridgereverse();
                }
            } else if ((cPMConfigSelect == 0) || (cPMConfigSelect == 1)) {
                cHandlerState = init_single();
            } else {
                cHandlerState = init_halfbridge();
            }
            // The shared StateSelect is reset to the new configuration and to the step returned by
            // the init function, which is 0 for each of them.
            cStateSelect.cSelect = cPMConfigSelect; //select the initial state machine
            cStateSelect.cState = cHandlerState; //matching init update_single      
        }

        @Override
        public void update() {

            // Dispatches one timer step to the machine for the current configuration, using the
            // same four-pin test as init.
            if ((cPinPXC != null) && (cPinPXD != null)) // For Systems with all 4 pins for PWM operation
            {
                switch (cPMConfigSelect) {
                    case 0:
                        cHandlerState = update_single(cStateSelect);
                        break;
                    case 1:
                        cHandlerState = update_fullbridgeforward(cStateSelect);
                        // Read back because update_fullbridgeforward may set cSelect to 3 at the
                        // period match of a direction change; the next step then runs the reverse
                        // machine, which finishes the switch at the period start.
                        cPMConfigSelect = cStateSelect.cSelect;
                        break;
                    case 2:
                        cHandlerState = update_halfbridge(cStateSelect);
                        break;
                    case 3:
                        cHandlerState = update_fullbridgereverse(cStateSelect);
                        cPMConfigSelect = cStateSelect.cSelect;
                        break;
                }
            } else {
                switch (cPMConfigSelect) {
                    case 0:
                    case 1:
                        cHandlerState = update_single(cStateSelect);
                        break;
                    case 2:
                    case 3:
                        cHandlerState = update_halfbridge(cStateSelect);
                        break;

                }
            }
        }
    }

    protected class Mode13_Handler extends Mode12_Handler {

        /**
         * Reuses the PWM handler with mode 0xD levels by setting the inherited cMode before init
         * reads it.
         */
        public Mode13_Handler() {
            super();
            super.cMode = 0xD;
        }
    }

    protected class Mode14_Handler extends Mode12_Handler {

        /**
         * Same as above, with mode 0xE levels.
         */
        public Mode14_Handler() {
            super();
            super.cMode = 0xE;
        }
    }

    protected class Mode15_Handler extends Mode12_Handler {

        /**
         * Same as above, with mode 0xF levels, where every output is active low.
         */
        public Mode15_Handler() {
            super();
            super.cMode = 0xF;
        }
    }

    // Mutable holder passed to the update functions, so they can hand back the next step and, for
    // full bridge, a new configuration through the same object.
    protected class StateSelect {

        public int cState;
        public int cSelect;
    }

// Auto Shutdown Helper Functions
    // This function handles whether an auto-shutdown event is to occur and sets the next states of the CCP for that case
    public void handleAutoShutdownEvent(int mask, int value, boolean toggle) {
        // mask is 0x1, 0x2, 0x4 for Comp 1, Comp 2 or FLT0pin respectively
        // value presents the normalized signal at the source
        // if toggle is true the mask is for Comp1 or Comp2 and toggling
        if ((mask & cAutoShutdownSourceBits) != 0) // process mask only if source is selected
        {
            // Toggle mode flips the source's active bit on each call and ignores value: a call for
            // an active source clears it and may arm a restart, and a call for an inactive one
            // starts a shutdown.
            if (toggle) {
                int activeBits = cAutoShutdownSourceActive & mask;
                cAutoShutdownSourceActive = cAutoShutdownSourceActive ^ mask;
                if (activeBits != 0) {
                    if (((cSfrECCPxDEL.readWithNotify() & 0x80L) != 0L) && (cAutoShutdownSourceActive == 0)) {
                        cAutoShutdownRestart = true;
                        cSfrECCPxAS.clearBit(0x07);
                    }
                } else {
                    cAutoShutdownRestart = false;
                    cAutoShutdownEventInProcess = 1;
                    cSfrECCPxAS.setBit(0x07);
                }
            } else {
                // Level mode: an active source clears only on value 0, and an inactive one starts
                // a shutdown only on a non-zero value, so repeated equal levels change nothing.
                // Example: with FLT0 selected (bits 4), the pin going low gives value 1, active 4
                // and event state 1; the pin returning high gives value 0 and active 0.
                int activeBits = cAutoShutdownSourceActive & mask;
                if (activeBits != 0) {
                    if (value == 0) {
                        cAutoShutdownSourceActive = cAutoShutdownSourceActive ^ mask;
                        // A restart is armed only when no selected source remains active and
                        // ECCPxDEL bit 0x80 is set; otherwise the shutdown persists.
                        if (((cSfrECCPxDEL.readWithNotify() & 0x80L) != 0L) && (cAutoShutdownSourceActive == 0)) {
                            cAutoShutdownRestart = true;
                            cSfrECCPxAS.clearBit(0x07);
                        }
                    }
                } else {
                    if (value != 0) {
                        cAutoShutdownSourceActive |= mask;
                        cAutoShutdownRestart = false;
                        // Event state 1 makes the next update call drive the pins to their
                        // shutdown levels.
                        cAutoShutdownEventInProcess = 1;
                        cSfrECCPxAS.setBit(0x07);
                    }
                }
            }
        }
    }

    /*Perform the shutdown and setting of cAutoShutdownEventInProcess = 2 locks update to this i.e.
    * entire FSM enters a holding state until released by restart*/
    public void handlePinShutdown() {

        // Only pins recorded in cActivePins are forced. PXA and PXC take the AC level and PXB and
        // PXD the BD level; a level of 0 drives LOW, 1 drives HIGH, and 2 or 3 leave the pin as it
        // is.
        if ((cActivePins & 1) != 0) {
            if (cAutoShutdownACPinState == 0) {
                cPinPXA.set(Pin.PinState.LOW);
            } else if (cAutoShutdownACPinState == 1) {
                cPinPXA.set(Pin.PinState.HIGH);
            }
        }

        if ((cActivePins & 2) != 0) {
            if (cAutoShutdownBDPinState == 0) {
                cPinPXB.set(Pin.PinState.LOW);
            } else if (cAutoShutdownBDPinState == 1) {
                cPinPXB.set(Pin.PinState.HIGH);
            }
        }

        if ((cActivePins & 4) != 0) {
            if ((cAutoShutdownACPinState == 0) && (cPinPXC != null)) {
                cPinPXC.set(Pin.PinState.LOW);
            } else if ((cAutoShutdownACPinState == 1) && (cPinPXC != null)) {
                cPinPXC.set(Pin.PinState.HIGH);
            }
        }

        if ((cActivePins & 8) != 0) {
            if ((cAutoShutdownBDPinState == 0) && (cPinPXD != null)) {
                cPinPXD.set(Pin.PinState.LOW);
            } else if ((cAutoShutdownBDPinState == 1) && (cPinPXD != null)) {
                cPinPXD.set(Pin.PinState.HIGH);
            }
        }

        // State 2 makes every state machine skip its pin writes. Outside configure, only a
        // period-start step that sees cAutoShutdownRestart sets it back to 0.
        cAutoShutdownEventInProcess = 2;
    }

    /*Single PWM Output cMode Handler*/
    public int init_single() {
        // Claims the steered pins and attaches to the PWM timer; the machine starts in step 0,
        // waiting for the period match.
        setSteeringPinStates();
        setTimerUsageAndObservation();
        return 0;
    }

    // One timer step of the single-output machine: step 0 waits for TMR to equal PR, step 1 starts
    // the period, and step 2 waits for the duty match. Steering changes are staged through
    // cPinSteeringChangeState: 2 applies at the next visit to step 0 or step 2, and 1 waits for
    // step 1. Newly claimed pins get the level that the current phase of the cycle calls for.
    // Every steered pin uses PXA's levels, and steering bit 0 drives the CCPX pin.
    public int update_single(StateSelect select) {

        if ((cAutoShutdownEventInProcess == 1)) // Auto Shutdown Handling Code
        {
            handlePinShutdown(); // this locks the update once called once
        }
        switch (select.cState) {
            case 0:
                // Check for change to Pin Steering Register if timing is select for change ASAP
                if (cPinSteeringChangeState == 2) // ASAP
                {
                    cPinSteeringChangeState = 0;
                    cPinSteeringActivePins = cPinSteeringPendingPins;
                    setSteeringPinStates();
                    // New Pins must be correspondingly set to current status with
                    if (cAutoShutdownEventInProcess != 2) {
                        if ((cPinSteeringActivePins & 1) != 0) {
                            cPinCCPX.set(cPXAnotactive);
                        }
                        if ((cPinSteeringActivePins & 2) != 0) {
                            cPinPXB.set(cPXAnotactive);
                        }
                        if (((cPinSteeringActivePins & 4) != 0) && (cPinPXC != null)) {
                            cPinPXC.set(cPXAnotactive);
                        }
                        if (((cPinSteeringActivePins & 8) != 0) && (cPinPXD != null)) {
                            cPinPXD.set(cPXAnotactive);
                        }
                    }

                }
                // Check for PStrx change and set for start of the PWM cycle
                if ((cPinSteeringChangeState == 0) & (cPinSteeringPendingPins != cPinSteeringActivePins)) {
                    if (cPinSteeringUpdateTiming == 0) {
                        cPinSteeringChangeState = 2;
                    } else {
                        cPinSteeringChangeState = 1;
                    }
                }
                // Step 1 runs on the timer step after the one where TMR equals PR, not on this
                // one.
                if (!comparePRXandTimerXMatch()) {
                    break;
                }
                select.cState = 1;
                break;
            case 1:
                if (cPinSteeringChangeState != 0) // At Beginning
                {
                    cPinSteeringChangeState = 0;
                    cPinSteeringActivePins = cPinSteeringPendingPins;
                    setSteeringPinStates();
                }
                // A pending restart ends the shutdown only here, at the start of a period, so the
                // pins resume on a cycle boundary.
                if ((cAutoShutdownEventInProcess == 2) && (cAutoShutdownRestart)) {
                    cAutoShutdownRestart = false;
                    cAutoShutdownEventInProcess = 0;
                }
                select.cState = 2;
                // Restart the period and latch the duty cycle; a duty cycle of 0 keeps the pins inactive
                cSfrTMRX.writeWithoutNotify(0);
                // CCPRXL is copied into CCPRXH here, so a duty value written mid-period takes
                // effect only from the next period; the non-zero test uses the 10-bit value from
                // getDutyCycle.
                cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());
                if (getDutyCycle() != 0) {
                    if (cAutoShutdownEventInProcess != 2) {
                        if ((cPinSteeringActivePins & 1) != 0) {
                            cPinCCPX.set(cPXAactive);
                        }
                        if ((cPinSteeringActivePins & 2) != 0) {
                            cPinPXB.set(cPXAactive);
                        }
                        if (((cPinSteeringActivePins & 4) != 0) && (cPinPXC != null)) {
                            cPinPXC.set(cPXAactive);
                        }
                        if (((cPinSteeringActivePins & 8) != 0) && (cPinPXD != null)) {
                            cPinPXD.set(cPXAactive);
                        }
                    }
                }
                break;

            case 2:
                // Wait for equality TMR and DC then move up
                if (cPinSteeringChangeState == 2) // ASAP
                {
                    cPinSteeringChangeState = 0;
                    cPinSteeringActivePins = cPinSteeringPendingPins;
                    setSteeringPinStates();
                    // New Pins must be correspondingly set to current status with
                    // Pins must be set for active state of the PWM cycle
                    if (cAutoShutdownEventInProcess != 2) {
                        if ((cPinSteeringActivePins & 1) != 0) {
                            cPinCCPX.set(cPXAactive);
                        }
                        if ((cPinSteeringActivePins & 2) != 0) {
                            cPinPXB.set(cPXAactive);
                        }
                        if (((cPinSteeringActivePins & 4) != 0) && (cPinPXC != null)) {
                            cPinPXC.set(cPXAactive);
                        }
                        if (((cPinSteeringActivePins & 8) != 0) && (cPinPXD != null)) {
                            cPinPXD.set(cPXAactive);
                        }
                    }

                }

                if ((cPinSteeringChangeState == 0) & (cPinSteeringPendingPins != cPinSteeringActivePins)) {
                    if (cPinSteeringUpdateTiming == 0) {
                        cPinSteeringChangeState = 2;
                    } else {
                        cPinSteeringChangeState = 1;
                    }
                }
                // check Condition for shutting off active PWM pins. Note cAutoShutdownRestart ignored here
                if (CCPRxHAndTMRcMatch()) {
                    select.cState = 0;
                    // New Pins must be correspondingly set to current status with
                    // Pins must be set for disabling state of the PWM cycle
                    if (cAutoShutdownEventInProcess != 2) {
                        if ((cPinSteeringActivePins & 1) != 0) {
                            cPinCCPX.set(cPXAnotactive);
                        }
                        if ((cPinSteeringActivePins & 2) != 0) {
                            cPinPXB.set(cPXAnotactive);
                        }
                        if (((cPinSteeringActivePins & 4) != 0) && (cPinPXC != null)) {
                            cPinPXC.set(cPXAnotactive);
                        }
                        if (((cPinSteeringActivePins & 8) != 0) && (cPinPXD != null)) {
                            cPinPXD.set(cPXAnotactive);
                        }
                    }
                }
                break;
        }

        return select.cState;
    }

    // Rebuilds cActivePins from cPinSteeringActivePins by releasing each pin and reacquiring it if
    // its bit is set. Example: a steering mask of 6 releases CCPX (and PXD if present) and claims
    // PXB and PXC, leaving cActivePins at 6; callers set the pin levels afterwards.
    public void setSteeringPinStates() {
        cActivePins = 0; // pins are set as inactive states as ownership release/acquire marks as no longer controlled.
        cPinCCPX.releaseOwnership(cPinCCPXName);
        if ((cPinSteeringActivePins & 1) != 0) {
            cPinCCPX.acquireOwnership(cPinCCPXName);
            cActivePins |= 1;
        }
        cPinPXB.releaseOwnership(cPinPXBName);
        if ((cPinSteeringActivePins & 2) != 0) {
            cPinPXB.acquireOwnership(cPinPXBName);
            cActivePins |= 2;
        }
        if (cPinPXC != null) // Pin C only if available on this package
        {
            cPinPXC.releaseOwnership(cPinPXCName);
            if ((cPinSteeringActivePins & 4) != 0) {
                cPinPXC.acquireOwnership(cPinPXCName);
                cActivePins |= 4;
            }

        }

        if (cPinPXD != null) // Pin D only if available on this package
        {
            cPinPXD.releaseOwnership(cPinPXDName);
            if ((cPinSteeringActivePins & 8) != 0) {
                cPinPXD.acquireOwnership(cPinPXDName);
                cActivePins |= 8;
            }
        }
    }

    /*Two PWM Output cMode Handler*/
    public int init_halfbridge() {
        // Claims PXA and PXB and drives them as a complementary pair starting in the off phase,
        // PXA inactive and PXB active; cActivePins 3 makes handlePinShutdown cover both.
        cPinPXA.acquireOwnership(cPinPXAName);
        cPinPXB.acquireOwnership(cPinPXBName);
        cPinPXA.set(cPXAnotactive);
        cPinPXB.set(cPXBactive);
        cActivePins = 3;
        setTimerUsageAndObservation();
        return 0;
    }

    // Half-bridge timer step with the same three steps as single output: at the period start PXA
    // goes active and PXB inactive if the duty is non-zero, and at the duty match they swap back.
    public int update_halfbridge(StateSelect select) {
        if (cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }
        switch (select.cState) {
            case 0:
                if (!comparePRXandTimerXMatch()) {
                    break;
                }
                select.cState = 1;
                break;
            case 1:

                // On restart the pair returns to its off-phase pattern before the duty check below
                // may switch it on.
                if ((cAutoShutdownEventInProcess == 2) && (cAutoShutdownRestart)) {
                    cAutoShutdownRestart = false;
                    cAutoShutdownEventInProcess = 0;
                    cPinPXA.set(cPXAnotactive);
                    cPinPXB.set(cPXBactive);
                }
                select.cState = 2;
                // Restart the period and latch the duty cycle; a duty cycle of 0 keeps the pins inactive
                cSfrTMRX.writeWithoutNotify(0);
                cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());
                if (getDutyCycle() != 0) {
                    // Set the pins but again only if auto shutdown is not in process
                    if (cAutoShutdownEventInProcess != 2) {
                        cPinPXA.set(cPXAactive);
                        cPinPXB.set(cPXBnotactive);
                    }
                }
                break;

            case 2:
                // check Condition for shutting off active PWM pins. Note cAutoShutdownRestart ignored here
                if (CCPRxHAndTMRcMatch()) {
                    select.cState = 0;
                    // Pins must be set for disabling state of the PWM cycle
                    if (cAutoShutdownEventInProcess != 2) {
                        cPinPXA.set(cPXAnotactive);
                        cPinPXB.set(cPXBactive);
                    }
                }
                break;
        }
        return select.cState;
    }

    /*Full Bridge Forward Output cMode Handler*/
    public int init_fullbridgeforward() {
        // Claims all four outputs. In forward drive PXA stays active, PXB and PXC stay inactive,
        // and only PXD is modulated by the duty cycle.
        cPinPXA.acquireOwnership(cPinPXAName);
        cPinPXB.acquireOwnership(cPinPXBName);
        cPinPXC.acquireOwnership(cPinPXCName);
        cPinPXD.acquireOwnership(cPinPXDName);
        cPinPXA.set(cPXAactive);
        cPinPXB.set(cPXBnotactive);
        cPinPXC.set(cPXCnotactive);
        cPinPXD.set(cPXDnotactive);
        cActivePins = 0xF;
        setTimerUsageAndObservation();
        return 0;
    }

    public int update_fullbridgeforward(StateSelect select) {

        if (cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }

        switch (select.cState) {
            case 0:
                if (!comparePRXandTimerXMatch()) {
                    break;
                }
                select.cState = 1;
                // A pending direction change is armed at the period match: cSelect 3 makes the
                // handler's next step run update_fullbridgereverse, whose step 1 sets the reverse
                // pattern.
                if (cPWMDirectionChange == 1) { // cAutoShutdownEventInProcess deal with later as ignored for now
                    cPWMDirectionChange = 2;
                    select.cSelect = 3;
                }
                break;
            case 1:
                if ((cAutoShutdownEventInProcess == 2) && (cAutoShutdownRestart)) {
                    cAutoShutdownRestart = false;
                    cAutoShutdownEventInProcess = 0;
                    cPinPXA.set(cPXAactive);
                    cPinPXB.set(cPXBnotactive);
                    cPinPXC.set(cPXCnotactive);
                    cPinPXD.set(cPXDnotactive);
                }
                select.cState = 2;
                // Applies the forward pattern when the reverse machine handed over with a
                // direction change; while a shutdown is in progress this is skipped and
                // cPWMDirectionChange stays at 2.
                if ((cPWMDirectionChange == 2) && (cAutoShutdownEventInProcess == 0)) {
                    cPWMDirectionChange = 0;
                    cPinPXA.set(cPXAactive);
                    cPinPXB.set(cPXBnotactive);
                    cPinPXC.set(cPXCnotactive);
                    cPinPXD.set(cPXDnotactive);
                }
                // Restart the period and latch the duty cycle; a duty cycle of 0 keeps the pins inactive
                cSfrTMRX.writeWithoutNotify(0);
                cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());
                if (getDutyCycle() != 0) {
                    // Set the pins but again only if auto shutdown is not in process
                    if (cAutoShutdownEventInProcess != 2) {
                        cPinPXD.set(cPXDactive);
                    }
                }
                break;

            case 2:
                // check Condition for shutting off active PWM pins. Note cAutoShutdownRestart ignored here
                if (CCPRxHAndTMRcMatch()) {
                    select.cState = 0;
                    // Pins must be set for disabling state of the PWM cycle
                    if (cAutoShutdownEventInProcess != 2) {
                        cPinPXD.set(cPXDnotactive);
                    }
                }
                break;
        }
        return select.cState;
    }

    /*Full Bridge Reverse Output cMode Handler*/
    public int init_fullbridgereverse() {
        // Reverse drive mirrors forward: PXC stays active, PXA and PXD stay inactive, and PXB
        // carries the duty cycle.
        cPinPXA.acquireOwnership(cPinPXAName);
        cPinPXB.acquireOwnership(cPinPXBName);
        cPinPXC.acquireOwnership(cPinPXCName);
        cPinPXD.acquireOwnership(cPinPXDName);
        cPinPXA.set(cPXAnotactive);
        cPinPXB.set(cPXBnotactive);
        cPinPXC.set(cPXCactive);
        cPinPXD.set(cPXDnotactive);
        cActivePins = 0xF;
        setTimerUsageAndObservation();
        return 0;
    }

    public int update_fullbridgereverse(StateSelect select) {

        if (cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }
        switch (select.cState) {
            case 0:
                if (!comparePRXandTimerXMatch()) {
                    break;
                }
                select.cState = 1;
                // Arms the switch back to forward by setting cSelect to 1, mirroring the forward
                // machine.
                if (cPWMDirectionChange == 1) { // cAutoShutdownEventInProcess deal with later as ignored for now
                    cPWMDirectionChange = 2;
                    select.cSelect = 1;
                }
                break;
            case 1:
                if ((cAutoShutdownEventInProcess == 2) && (cAutoShutdownRestart)) {
                    cAutoShutdownRestart = false;
                    cAutoShutdownEventInProcess = 0;
                    cPinPXA.set(cPXAnotactive);
                    cPinPXB.set(cPXBnotactive);
                    cPinPXC.set(cPXCactive);
                    cPinPXD.set(cPXDnotactive);
                }
                select.cState = 2;
                if ((cPWMDirectionChange == 2) && (cAutoShutdownEventInProcess == 0)) {
                    cPWMDirectionChange = 0;
                    cPinPXA.set(cPXAnotactive);
                    cPinPXB.set(cPXBnotactive);
                    cPinPXC.set(cPXCactive);
                    cPinPXD.set(cPXDnotactive);
                }
                // Restart the period and latch the duty cycle; a duty cycle of 0 keeps the pins inactive
                cSfrTMRX.writeWithoutNotify(0);
                cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());
                if (getDutyCycle() != 0) {
                    // Set the pins but again only if auto shutdown is not in process
                    if (cAutoShutdownEventInProcess != 2) {
                        cPinPXB.set(cPXBactive);
                    }
                }
                break;

            case 2:
                // check Condition for shutting off active PWM pins. Note cAutoShutdownRestart ignored here
                if (CCPRxHAndTMRcMatch()) {
                    select.cState = 0;
                    // Pins must be set for disabling state of the PWM cycle
                    if (cAutoShutdownEventInProcess != 2) {
                        cPinPXB.set(cPXBnotactive);
                    }
                }
                break;
        }
        return select.cState;
    }

    // Supporting Functions
    // ------------------------------------------------------------------------------
    protected void setTimerUsageAndObservation() {
        // Removes the observers attached by an earlier call, then resolves the timer from
        // CCPTimerScheme by CCP number and attaches fresh observers. Example: timer 2 selects
        // TMR2, T2CON and PR2.
        if ((cTMRControlObserver != null) && (cSfrTMRControl != null)) {
            cSfrTMRControl.removeObserver(cTMRControlObserver);
        }
        if ((cTimerObserver != null) && (cSfrTMRX != null)) {
            cSfrTMRX.removeObserver(cTimerObserver);
        }
        int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
        cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
        cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
        cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel);
        if (cSfrTMRControl != null) // Systems with a timer control register
        {
            cTMRControlObserver = new TMRControlObserver();
            cSfrTMRControl.addObserver(cTMRControlObserver);
        }
        cTimerObserver = new TimerObserver();
        cSfrTMRX.addObserver(cTimerObserver);
    }

    // Ten-bit duty value: CCPRXL shifted left by two, plus CCPXCON bits 5:4. Example: CCPRXL 0x20
    // and CCPXCON 0x2C give 0x80 | 2 = 130.
    protected long getDutyCycle() {
        return ((cSfrCCPRXL.readWithNotify() << 2) | ((cSfrCCPXCON.readWithNotify() >> 4) & 0x3));
    }

    // Same layout, built from the latched CCPRXH instead of CCPRXL.
    protected long getCCPRH10Bit() {
        return ((cSfrCCPRXH.readWithNotify() << 2) | ((cSfrCCPXCON.readWithNotify() >> 4) & 0x3));
    }

    // True when TMR equals PR, which marks the end of a period for step 0 of every state machine.
    protected boolean comparePRXandTimerXMatch() {
        if (cSfrPRX.readWithNotify() == cSfrTMRX.readWithNotify()) {
            return true;
        } else {
            return false;
        }

    }

    // Ten-bit timer value: TMR shifted left by two, plus the low two bits of TnCON. Example: TMR
    // 0x10 with TnCON low bits 1 gives 65.
    protected long getTMRX10Bit() {
        return ((cSfrTMRX.readWithNotify() << 2) | (cSfrTXCON.readWithNotify() & 0x3));
    }

    // Detects the duty match with sub-count resolution. The prescale comes from TnCON bits 1:0: 1,
    // 4 or 16, and for code 3 either 16 on PIC18 or 64 otherwise. While CCPRXH equals TMR, each
    // call adds 1/prescale to twoBitInternalClock until it equals the fractional duty bits divided
    // by 4. Example: prescale 4 and duty bits 2 match on the third call at the equal count (0,
    // then 0.25, then 0.5).
    protected boolean CCPRxHAndTMRcMatch() {

        boolean match = false;
        double prescale = 1.0;
        double twoBitInternalLatch;
        twoBitInternalLatch = ((cSfrCCPXCON.read() >> 4) & 0x3);
        if ((cSfrTXCON.read() & 0x3) == 3) {
            if (isPIC18) {
                prescale = 16.0;
            } else {
                prescale = 64.0;
            }
        } else if ((cSfrTXCON.read() & 0x3) == 2) {
            prescale = 16.0;
        } else if ((cSfrTXCON.read() & 0x3) == 1) {
            prescale = 4.0;
        }
        if (cSfrCCPRXH.read() == cSfrTMRX.read()) {
            // The two low duty cycle bits are matched against the fractional timer count
            if (twoBitInternalLatch / 4.0 == twoBitInternalClock)
            {
                match = true;
                // Reset on every match, so the next period counts its fraction from zero.
                twoBitInternalClock = 0.0;
            } else {
                twoBitInternalClock = twoBitInternalClock + (1 / prescale);
            }
        } else if (cSfrCCPRXH.read() < cSfrTMRX.read()) {
            match = true;
            twoBitInternalClock = 0.0;
        }
        return match;
    }
}
