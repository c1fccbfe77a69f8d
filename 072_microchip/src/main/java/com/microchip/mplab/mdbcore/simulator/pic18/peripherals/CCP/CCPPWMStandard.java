/*
 * Simulates the standard PWM behaviour of a CCP peripheral by reacting to writes on its registers.
 * `configure` binds the CCP pin and registers and builds a table from the 4-bit mode field to a
 * handler. `processCCPCON` switches handlers when that field changes. The PWM handler attaches a
 * `TimerObserver` to the selected timer register, so each timer change steps a state machine that
 * drives the pin. It also attaches a `TMRControlObserver` to the timer-control register, when one
 * exists, to follow which timer the PWM uses.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

public class CCPPWMStandard extends PeripheralDefault {

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;

    protected int cMode;
    protected int cState = 0;
    String cPinCCPXName;
    protected Pin cPinCCPX;
    protected SFR cSfrPIRX;
    protected SFR cSfrCCPXCON;
    protected SFR cSfrCCPRXH;
    protected SFR cSfrCCPRXL;
    protected SFR cSfrTMRControl;
    protected SFR cSfrTMRX;
    protected SFR cSfrTXCON;
    protected SFR cSfrPRX;
    protected long CCP_PINBIT_CCPXIF;
    protected TimerObserver cTimerObserver;
    protected TMRControlObserver cTMRControlObserver;
    /**
     * Re-entrancy guards: while an observer is running, a nested notification of the same kind is
     * dropped instead of re-entering the handler.
     */
    protected boolean cCanAccessTimer = true;
    protected boolean cCanAccessTMRControl = true;
    /**
     * Fraction of a timer count accumulated while `CCPRxH` equals the timer; it persists across
     * calls and is cleared only when a match is reported.
     */
    protected double twoBitInternalClock;
    protected boolean isPIC18;
    Map<Integer, CCPModeHandler> cModeHandlerMap;
    CCPModeHandler cModeHandler;
    CCPConfiguration cConfiguration;
    CCPTimerScheme cTimer;

    public CCPPWMStandard(String name) {
        super(name);
        cMode = 0;
    }

    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);

        cDataStore = dStore;
        cPeriphDesc = pDesc;
        // Decided from the device-name prefix; it changes the prescale used for prescaler setting
        // 3 in `CCPRxHAndTMRcMatch`.
        isPIC18 = dStore.getDeviceName().startsWith("PIC18");
    }

    public void configure(CCPConfiguration cfg) {
        cConfiguration = cfg;
        cTimer = new CCPTimerScheme(cConfiguration);

        cPinCCPXName = getRealPinNameFromKeyValue("CCPX");
        cPinCCPX = getPin("CCPX");
        cSfrPIRX = getSFR("CCPXIF");
        cSfrCCPXCON = getSFR("CCPXCON");
        cSfrCCPRXH = getSFR("CCPRXH");
        cSfrCCPRXL = getSFR("CCPRXL");
        // Timer 2 is the default until the PWM handler's `init` picks the timer from `cTimer`.
        cSfrTXCON = getSFR("T2CON");
        cSfrTMRX = getSFR("TMR2");
        cSfrPRX = getSFR("PR2");

        // Some devices have no timer-control register; `getSFR` failing leaves this null, and
        // every later use checks for null.
        try {
            cSfrTMRControl = getSFR("TMRCON");
        } catch (Exception e) {
            cSfrTMRControl = null;
        }

        cTimerObserver = null;
        cTMRControlObserver = null;

        cModeHandler = null;
        cModeHandlerMap = new HashMap<>();
        // Every 4-bit mode gets a key; modes 1 and 3 stay null, so `processCCPCON` ignores them
        // and keeps the current mode.
        for (int i = 0; i < 16; ++i) {
            cModeHandlerMap.put(i,null);
        }
        cModeHandlerMap.put(0, new Mode0_Handler());
        cModeHandlerMap.put(2, new Mode0_Handler());
        cModeHandlerMap.put(4, new Mode0_Handler());
        cModeHandlerMap.put(5, new Mode0_Handler());
        cModeHandlerMap.put(6, new Mode0_Handler());
        cModeHandlerMap.put(7, new Mode0_Handler());
        cModeHandlerMap.put(8, new Mode0_Handler());
        cModeHandlerMap.put(9, new Mode0_Handler());
        cModeHandlerMap.put(10, new Mode0_Handler());
        cModeHandlerMap.put(11, new Mode0_Handler());
        // Modes 12 to 15 (binary 11xx) all select PWM; the other listed modes turn the PWM off.
        cModeHandlerMap.put(12, new Mode12_Handler());
        cModeHandlerMap.put(13, new Mode12_Handler());
        cModeHandlerMap.put(14, new  Mode12_Handler());
        cModeHandlerMap.put(15,  new Mode12_Handler());

        CCP_PINBIT_CCPXIF = cConfiguration.cPinBitCCPxIF;
    }

    public void processCCPCON(int ccpconValue) {
        // Only the low nibble of `CCPxCON` selects the mode, e.g. 0x2C gives 12. `init` runs only
        // on a change, so rewriting the same mode does not restart the PWM cycle.
        int mode = ccpconValue & 0x0F;
        if (mode != cMode) {
            CCPModeHandler modeHandler = cModeHandlerMap.get(mode);
            if (modeHandler != null) {
                cMode = mode;
                cModeHandler = modeHandler;
                cModeHandler.init();
            }
        }
    }

    /**
     * On every timer change, steps the current mode handler once.
     */
    protected class TimerObserver implements SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessTimer){
                try {
                    cCanAccessTimer = false;
                    switch (event) {
                        case SFR_CHANGED: {
                            cModeHandler.update();
                            break;
                        }
                    }
                } finally {
                    cCanAccessTimer = true;
                }
            }
        }
    }

    protected class TMRControlObserver implements SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessTMRControl) {
                try {
                    cCanAccessTMRControl = false;
                    switch (event) {
                        case SFR_CHANGED: {
                            // The timer selection may have changed, so the observer is detached
                            // from the old timer register before the references are replaced, then
                            // attached to the new one.
                            int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
                            cSfrTMRX.removeObserver(cTimerObserver);
                            cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
                            cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
                            cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel);
                            cSfrTMRX.addObserver(cTimerObserver);

                            break;
                        }
                    }

                } finally {
                    cCanAccessTMRControl = true;
                }
            }
        }
    }

    protected class Mode0_Handler extends CCPModeHandler {

        @Override
        public void init() {
            // Turning PWM off hands the pin back. The observers are detached and nulled so that a
            // later `setTimerUsageAndObservation` does not remove them a second time.
            cPinCCPX.releaseOwnership(cPinCCPXName);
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
        }
    }

    protected class Mode12_Handler extends CCPModeHandler {

        /**
         * 0 waits for the period match, 1 starts a new period, 2 waits for the duty-cycle match.
         */
        private int cHandlerState;

        @Override
        public void init() {
            cHandlerState = 0;

            cPinCCPX.acquireOwnership(cPinCCPXName);
            // The pin starts low and the cycle starts in state 0, so the first period begins only
            // after the timer reaches `PRx`.
            cPinCCPX.set(Pin.PinState.LOW);

            setTimerUsageAndObservation();
        }

        @Override
        public void update() {
            // Each call corresponds to one timer change. State 1 is entered on the `PRx` match but
            // acts on the next change.
            switch (cHandlerState) {
                case 0: {
                    // check if PRX and TMRX are equal
                    if (comparePRXandTimerXMatch()) {
                        cHandlerState = 1;
                    }
                    break;
                }
                case 1: {
                    cHandlerState = 2;
                    // reset the timer and latch the duty cycle from CCPRXL into CCPRXH
                    cSfrTMRX.writeWithoutNotify(0x0);
                    cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());

                    // A 10-bit duty of zero leaves the pin low for the whole period.
                    if (getDutyCycle() != 0x0000) {
                        cPinCCPX.set(Pin.PinState.HIGH);
                    }
                    break;
                }
                case 2: {
                    if (CCPRxHAndTMRcMatch()) {
                        cHandlerState = 0;
                        cPinCCPX.set(Pin.PinState.LOW);
                    }

                    break;
                }
            }
        }
    }

    protected void setTimerUsageAndObservation() {
        int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);

        // Old observers are removed from the registers they were attached to before those
        // references are reassigned below.
        if (cTimerObserver != null && cSfrTMRX != null) {
            cSfrTMRX.removeObserver(cTimerObserver);
        }
        if (cTMRControlObserver != null && cSfrTMRControl != null) {
            cSfrTMRControl.removeObserver(cTMRControlObserver);
        }

        cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
        cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
        cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel);

        if (cSfrTMRControl != null) {
            cTMRControlObserver = new TMRControlObserver();
            cSfrTMRControl.addObserver(cTMRControlObserver);
        }
        // A fresh observer is created each time, and only the timer register is observed for the
        // PWM steps.
        cTimerObserver = new TimerObserver();
        cSfrTMRX.addObserver(cTimerObserver);
    }

    protected boolean comparePRXandTimerXMatch() {
        if (cSfrPRX.readWithNotify() == cSfrTMRX.readWithNotify()) {
            return true;
        }
        return false;
    }

    protected long getDutyCycle() {
        // Builds the 10-bit duty from `CCPRxL` (upper 8 bits) and `CCPxCON` bits 5:4. For example,
        // `CCPRxL`=0x40 with bits 5:4 = 2 gives 0x100|2 = 258.
        return (cSfrCCPRXL.readWithNotify() << 2) | ((cSfrCCPXCON.readWithNotify() >> 4) & 0x03);
    }

    protected long getCCPRH10Bit() {
        return (cSfrCCPRXH.readWithNotify() << 2) | ((cSfrCCPXCON.readWithNotify() >> 4) & 0x03);
    }

    protected long getTMRX10Bit() {
        // Appends the low two bits of `TxCON` below the 8-bit timer value.
        return (cSfrTMRX.readWithNotify() << 2) | (cSfrTXCON.readWithNotify() & 0x03);
    }

    protected boolean CCPRxHAndTMRcMatch() {
        boolean match = false;

        // Prescale by `TxCON` bits 1:0 is: 0 gives 1, 1 gives 4, 2 gives 16, and 3 gives 16 on
        // PIC18 or 64 otherwise.
        double prescale = 1;
        double twoBitInternalLatch = (cSfrCCPXCON.read() >> 4) & 0x03;
        
        if ((cSfrTXCON.read() & 0x03) == 3) {
            if (isPIC18) {
                prescale = 16;
            } else {
                prescale = 64;
            }
        } else {
            if ((cSfrTXCON.read() & 0x03) == 2) {
                prescale = 16;
            } else {
                if ((cSfrTXCON.read() & 0x03) == 1) {
                    prescale = 4;
                }
            }

        }

        // While `CCPRxH` equals the timer, each call adds 1/prescale until the clock equals
        // latch/4. For example, latch 2 with prescale 4 gives a target of 0.5, reached at the
        // third call (0, 0.25, 0.5). A latch of 0 matches on the first equal call.
        if (cSfrCCPRXH.read() == cSfrTMRX.read()) {
            if ((twoBitInternalLatch / 4) == twoBitInternalClock) { // 1 clock = 4 Q's
                match = true;
                twoBitInternalClock = 0;
            } else {
                twoBitInternalClock += 1 / prescale;
            }
        } else {
            // Once the timer has passed `CCPRxH`, a match is reported even if the fractional
            // target was never hit.
            if (cSfrCCPRXH.read() < cSfrTMRX.read()) {
                match = true;
                twoBitInternalClock = 0;
            }
        }

        return match;
    }
}
