/*
 * Models a pin that is shared between MCLR and a port signal, using the MCLRE setting found in
 * CONFIG3H. init looks up that setting, the MCLR pin and the first R-prefixed signal on the pin
 * named MCLR. It then registers a config observer and a pin observer, and applies the current
 * setting once so the pin starts with the right owner. The config observer gives the pin to the
 * port signal as an input when the setting reads zero, and otherwise gives it back to MCLR as an
 * input. deInit removes both observers.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MCLRE extends PeripheralDefault {

    /* Named Constants
     */
    private final static String PATTERN_CONFIG = "CONFIG3H";
    private final static String KEY_MCLRE = "MCLRE";
    /**
     * Used both as the pin name for lookups and as the owner name when MCLR acquires or releases
     * the pin.
     */
    private final static String KEY_MCLR = "MCLR";

    /* Instance Attributes
     */
    private Config configMCLRE;
    private Pin pinMCLR;
    private Pin pinRXy;
    private String RXyName;
    /**
     * Shared between the two observers: set only by the config observer, and true only while the
     * setting reads zero, so the pin observer acts only while the port signal owns the pin.
     */
    private boolean pinRXyEnabled;

    /* Observers
     */
    private ObserverMCLRE observerMCLRE;
    private ObserverPinRXy observerPinRXy;

    /**
     * Constructor
     * @param name
     */
    public MCLRE(String name) {
        super(name);
    }

    /**
     * init()
     * @param DS
     * @param PD
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        // Find the config
        configMCLRE = retrieveConfig(PATTERN_CONFIG, KEY_MCLRE);
        if(configMCLRE == null) {
            missingConfig(PATTERN_CONFIG, KEY_MCLRE);
        }

        // Find the MCLR pin
        pinMCLR = dataStore.getProcessor().getPinSet().getPin(KEY_MCLR);
        if (pinMCLR == null) {
            missingPin(KEY_MCLR);
        }

        // Find the RXy pin: iterate through all the pins until the one named MCLR,
        // then take its first R prefixed signal name
        int pinNum = dataStore.getProcessor().getPinSet().getNumPins();
        // The scan stops at the first pin named MCLR and takes the first of its signals whose name
        // starts with R. For example, signals MCLR, VPP, RE3 give RE3. If no such signal exists,
        // RXyName stays null.
        for (int i = 0; i < pinNum; ++i) {
            if (dataStore.getProcessor().getPinSet().getPin(i).isNamed(KEY_MCLR)) {
                int SignalNum = dataStore.getProcessor().getPinSet().getPin(i).getNumSignals();
                for (int j = 0; j < SignalNum; ++j) {
                    if (dataStore.getProcessor().getPinSet().getPin(i).getSignal(j).getName().startsWith("R")) {
                        RXyName = dataStore.getProcessor().getPinSet().getPin(i).getSignal(j).getName();
                        break;
                    }
                }
                // Leaves the outer loop after the first matching pin, whether or not an R signal
                // was found on it.
                break;
            }
        }
        pinRXy = dataStore.getProcessor().getPinSet().getPin(RXyName);

        // Add the config and pin observers
        if(configMCLRE != null) {
            observerMCLRE = new ObserverMCLRE();
            configMCLRE.addObserver(observerMCLRE);
        }
        if(pinRXy != null) {
            observerPinRXy = new ObserverPinRXy();
            pinRXy.addObserver(observerPinRXy);
        }
        // the configuration the device starts with gives the pin its owner
        if(configMCLRE != null) {
            // Calls update directly to apply the startup setting, since no change event arrives at
            // init. It must follow the observer's creation just above, or observerMCLRE would
            // still be null.
            observerMCLRE.update(Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED);
        }
    }   // End: init()

    /**
     * deInit()
     */
    @Override
    public void deInit() {
        if(configMCLRE != null) {
            configMCLRE.removeObserver(observerMCLRE);
        }
        if(pinRXy != null) {
            pinRXy.removeObserver(observerPinRXy);
        }
    }

    /* Observers
     */
    /**
     * MCLRE config observer
     */
    protected class ObserverMCLRE implements Config.ConfigObserver {

        /**
         * update()
         * @param event
         */
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (event == Config.ConfigObserver.ConfigEvent.CONFIG_CHANGED) {
                // A zero setting hands the pin to the port signal, and any other value hands it to
                // MCLR. In both branches the current owner releases the pin before the other owner
                // acquires it and sets it as an input.
                if (configMCLRE.get() == 0x00) {
                    /* MCLR released
                     * RXy as input
                     */
                    pinRXyEnabled = true;
                    pinMCLR.releaseOwnership(KEY_MCLR);
                    if (pinRXy != null) {
                        pinRXy.acquireOwnership(RXyName);
                        pinRXy.setIOState(Pin.IOState.INPUT);
                    }
                } else {
                    /* RXy released
                     * MCLR as input
                     */
                    pinRXyEnabled = false;
                    if (pinRXy != null) {
                        pinRXy.releaseOwnership(RXyName);
                    }
                    pinMCLR.acquireOwnership(KEY_MCLR);
                    pinMCLR.setIOState(Pin.IOState.INPUT);
                }
            }
        }
    }   // end: class ObserverMCLRE

    /**
     * Pin observer
     */
    private class ObserverPinRXy implements Pin.PinObserver {

        /**
         * Guards against re-entry. If setIOState below notifies this observer again, the nested
         * call sees the flag set and returns at once.
         */
        boolean pinUpdate = false;

        /**
         * update()
         * @param generator
         * @param event
         */
        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (!pinUpdate && pinRXyEnabled) {
                pinUpdate = true;

                // Only I/O state changes are undone, by forcing the pin back to input. Every other
                // event is ignored.
                if (event == Pin.PinObserver.PinEvent.IO_STATE_CHANGED) {
                    pinRXy.setIOState(Pin.IOState.INPUT);
                }

                pinUpdate = false;
            }
        }
    }   // end: class ObserverPinRXy
}
