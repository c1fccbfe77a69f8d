/*
 * Drives the comparator output pin. Initialization finds the control register, the COUT pin and
 * the pin's output-enable field. Each update refreshes the enable state and, while output is
 * enabled, takes ownership of the pin and drives it to the latest comparator level. When output is
 * disabled it gives the pin back. cPinCxOUTAcquired keeps acquire and release paired across
 * re-initialization, removal and updates. The handler shares the configuration's gate with the
 * interrupt handler and does nothing while the gate is 1.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

//Comparator Output Handler
public class ComparatorOutputHandler implements ComparatorIntermoduleInterface {

    /**
     * Peripheral Data Store for saving/using peripheral data
     */
    protected SimulatorDataStore cDataStore;

    /**
     * Peripheral Description from Peripheral Configuration File
     */
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;

    /**
     * Peripheral default handler used for setting correct simulator state
     */
    protected PeripheralDefault cPeriphDefault;

    /**
     * Assigned by initializeComparatorComponent; updates read the gate through it.
     */
    ComparatorConfiguration cCompConfig;

    // SFR and related values
    protected SFR cSfrCMCON;
    protected long cBitNumCxOUTEN;      // cmcon
    protected long cBitMaskCxOUTEN;     // cmcon

    /**
     * A null reference turns off all pin handling in updates. It is null when the output setting
     * is 0 or when any pin or enable-field lookup fails.
     */
    protected Pin cPinCxOUT;
    protected String cPinCxOUTName;
    /**
     * True only between a successful acquireOwnership and the matching releaseOwnership, so the
     * pin is never released twice.
     */
    protected boolean cPinCxOUTAcquired;

    protected ComparatorUpdateEvent cCompUpdateEvent;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;

    /**
     * Output starts disabled, so the pin is not driven until the enable bit is read as 1.
     */
    protected boolean cCOUTEnabled;
    protected Pin.PinState cCurrentCOUTState;

    public ComparatorOutputHandler(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef) {
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        cPeriphDefault = pDef;
        cCOUTEnabled = false;
        cPinCxOUT = null;
        cPinCxOUTAcquired = false;
        cCurrentCOUTState = Pin.PinState.LOW;
    }

    @Override
    public void initializeComparatorComponent(ComparatorConfiguration compConfig, ArrayList<ComparatorIntermoduleInterface> feedFrom, ArrayList<ComparatorIntermoduleInterface> feedTo, boolean internalUpdate) {
        String sCmxcon, fCouten;

        cCompConfig = compConfig;

        cFeedFrom = feedFrom;
        cFeedTo = feedTo;

        // A pin held from an earlier initialization is released before its reference is dropped,
        // so ownership is not left behind.
        if (cPinCxOUTAcquired && cPinCxOUT != null) {
            cPinCxOUT.releaseOwnership(cPinCxOUTName);
        }
        cPinCxOUTAcquired = false;
        cPinCxOUT = null;
        cBitNumCxOUTEN = -1;
        cBitMaskCxOUTEN = -1;

        // If no Output (None) better leave
        if (cCompConfig.cCompOutput == 0) {
            // Returning here leaves cPinCxOUT null, so updates never touch a pin.
            return;
        }

        // Get Registers we need for this module
        sCmxcon = "KEY_SFR_CMXCON";
        fCouten = "KEY_SFR_CMXCON_PINOUTEN";

        // Required Registers
        cSfrCMCON = cCompConfig.getSFRFromKey(sCmxcon);

        // Required Pins
        try {
            // A failure at any step, including a missing enable field, drops the pin reference and
            // disables output handling entirely.
            cPinCxOUT = cCompConfig.getPinFromKey("KEY_PIN_COUT");
            cPinCxOUTName = cCompConfig.getPinNameFromKeyValue("KEY_PIN_COUT");

            // Optional Registers
            fCouten = cCompConfig.cCompCallback.getFieldName(fCouten);
            cBitNumCxOUTEN = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, fCouten);
            cBitMaskCxOUTEN = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, fCouten);
        } catch (Exception e) {
            cPinCxOUT = null;
            cBitNumCxOUTEN = -1;
            cBitMaskCxOUTEN = -1;
        }

        cCompUpdateEvent = new ComparatorUpdateEvent(cCompConfig.cCompNumber);
    }

    @Override
    public void removeComparatorComponent(ComparatorConfiguration compConfig) {
        // Required Pins
        if (cPinCxOUT != null) {
            if (cPinCxOUTAcquired) {
                cPinCxOUT.releaseOwnership(cPinCxOUTName);
                cPinCxOUTAcquired = false;
            }
            cPinCxOUT = null;
        }
    }

    @Override
    public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {
        Pin.PinState coutState;

        // Gate state 1: SFRs are being updated by a comparator module
        if (cCompConfig.getGateReference().getState() == 1) {
            // Skipping the rest keeps the pin from being driven while the interrupt handler writes
            // its bits.
            return;
        }

        // Set any needed Config values using compUpdateEvent
        switch (compUpdateEvent.cEventType) {
            case ComparatorUpdateEvent.COMP_EVENT_INIT:
                break;
            case ComparatorUpdateEvent.COMP_EVENT_COMPCON_CHANGED:
                // The enable bit is taken from the register value carried in the event, not
                // re-read. If the field was not found, the previous enable state is kept.
                if (cBitNumCxOUTEN != -1) {
                    cCOUTEnabled = (((compUpdateEvent.cSfrValue & cBitMaskCxOUTEN) >>> cBitNumCxOUTEN) == 1);
                }
                break;
            case ComparatorUpdateEvent.COMP_EVENT_RCON_CHANGED:
                // A reset-control change returns before pin handling, so the pin keeps its current
                // level and ownership.
                return;
            case ComparatorUpdateEvent.COMP_EVENT_COUT_CHANGED:
                // An output change re-reads the enable bit from the register and records the new
                // level that the pin handling below will drive.
                updateInternalFlags();
                cCurrentCOUTState = compUpdateEvent.cPinValue;
                break;
            default:
                break;
        }

        // Do Pin Handling for COUT output
        if (cPinCxOUT != null) {
            coutState = cCurrentCOUTState;
            if (cCOUTEnabled) {
                // Ownership is acquired once and then held across updates for as long as output
                // stays enabled.
                if (!cPinCxOUTAcquired) {
                    cPinCxOUT.acquireOwnership(cPinCxOUTName);
                    cPinCxOUTAcquired = true;
                }
                // The pin is set on every update while enabled, even when the level has not
                // changed.
                cPinCxOUT.set(coutState);
            } else if (cPinCxOUTAcquired) {
                cPinCxOUT.releaseOwnership(cPinCxOUTName);
                cPinCxOUTAcquired = false;
            }
        }
    }

    /**
     * Re-reads the output-enable bit straight from the control register. When the field was not
     * found, cCOUTEnabled is left unchanged.
     */
    protected void updateInternalFlags() {
        long v;
        // Read the output enable bit from the control register

        if (cBitNumCxOUTEN != -1) {
            v = cSfrCMCON.read();
            cCOUTEnabled = (((v & cBitMaskCxOUTEN) >>> cBitNumCxOUTEN) == 1);
        }
    }

}
