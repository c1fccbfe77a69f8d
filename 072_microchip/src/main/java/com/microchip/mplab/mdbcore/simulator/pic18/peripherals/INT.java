/*
 * Simulates the external interrupt pins INT0 to INT3 of a PIC18 device as four independent
 * channels. init finds each channel's enable, flag and polarity register and field by pattern
 * search in INTCON-named registers, looks up the pin, and attaches an INTPinObserver to every pin
 * it finds. On each pin level change the observer compares the new level with the channel's
 * polarity and sets the flag on a matching edge. If both the channel enable and the global enable
 * read 1, it also sets a wake source in the deep sleep modes and notifies the peripheral
 * observers. deInit detaches the observers that init attached.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

import java.util.ArrayList;

public class INT extends PeripheralDefault {

    // normalized key names
    private static final String KEY_GENABLE = "GENABLE";
    /**
     * Entry i holds two alternative field-name patterns separated by '|' for channel INTi;
     * KEY_FLAG follows the same layout, and both are searched only within registers that match
     * KEY_INTCON.
     */
    private static final String[] KEY_ENABLE = new String[]{"INT0E|INT0IE", "INT1E|INT1IE", "INT2E|INT2IE", "INT3E|INT3IE"};
    private static final String[] KEY_FLAG = new String[]{"INT0F|INT0IF", "INT1F|INT1IF", "INT2F|INT2IF", "INT3F|INT3IF"};
    private static final String[] KEY_INT = new String[]{"INT0", "INT1", "INT2", "INT3"};
    /**
     * Register-name pattern matching INTCON alone or INTCON followed by one digit, such as
     * INTCON2.
     */
    private static final String KEY_INTCON = "INTCON[0-9]?";
    private static final String[] KEY_POLARITY = new String[]{"INTEDG0", "INTEDG1", "INTEDG2", "INTEDG3"};

    /**
     * Every per-channel array below has exactly this length, and both loops in init and the loop
     * in deInit run over it.
     */
    private static final int MAX_INTS = 4;

    private String[] fieldENABLE = {null, null, null, null};
    private String[] fieldFLAG = {null, null, null, null};
    private String fieldGENABLE = null;
    private String[] fieldPOLARITY = {null, null, null, null};
    private INTPinObserver[] intPinObserver = {null, null, null, null};
    private PeripheralSet periphSet = null;
    private Pin[] pinINT = {null, null, null, null};

    private PinSet pinSet = null;
    private Processor processor = null;
    private SFR[] sfrENABLE = {null, null, null, null};
    private SFR[] sfrFLAG = {null, null, null, null};
    private SFR sfrGENABLE = null;
    private SFR[] sfrPOLARITY = {null, null, null, null};
    private SFRSet sfrSet = null;

    public INT(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
        super.init(dataStore, periphDesc);
        processor = this.dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();

        // The global enable is found by the description key rather than by pattern search, so it
        // can be null; the observer checks for null before reading it.
        sfrGENABLE = getSFR(KEY_GENABLE);
        fieldGENABLE = getFieldString(KEY_GENABLE); 

        for (int i = 0; i < MAX_INTS; i++) {
            // create SFR arrays
            ArrayList<SimulatorDataStore.SFRDesc> sfrDescs;
            // The first matching register is used; if none matches, sfrENABLE[i] stays null, and
            // the observer then treats the channel as disabled.
            sfrDescs = this.dataStore.getSFRsMatchingPattern(KEY_INTCON, KEY_ENABLE[i]);
            if (!sfrDescs.isEmpty()) {
                sfrENABLE[i] = sfrSet.getSFR(sfrDescs.get(0).getName());

                // set the field if we have a corresponding field
                ArrayList<SimulatorDataStore.SFRFieldDesc> fieldDescs = this.dataStore.getSFRFieldsMatchingPattern(KEY_INTCON, KEY_ENABLE[i]);
                // The field is looked up separately, so a register found without a matching field
                // leaves the field name null.
                if (!fieldDescs.isEmpty()) {
                    fieldENABLE[i] = fieldDescs.get(0).getName();
                }
            }

            sfrDescs = this.dataStore.getSFRsMatchingPattern(KEY_INTCON, KEY_FLAG[i]);
            if (!sfrDescs.isEmpty()) {
                sfrFLAG[i] = sfrSet.getSFR(sfrDescs.get(0).getName());

                // set the field if we have a corresponding field
                ArrayList<SimulatorDataStore.SFRFieldDesc> fieldDescs = this.dataStore.getSFRFieldsMatchingPattern(KEY_INTCON, KEY_FLAG[i]);
                if (!fieldDescs.isEmpty()) {
                    fieldFLAG[i] = fieldDescs.get(0).getName();
                }
            }
            // The polarity bit uses the same lookup, and the observer reads it on every pin change
            // for this channel.
            sfrDescs = this.dataStore.getSFRsMatchingPattern(KEY_INTCON, KEY_POLARITY[i]);
            if (!sfrDescs.isEmpty()) {
                sfrPOLARITY[i] = sfrSet.getSFR(sfrDescs.get(0).getName());
                // set the field if we have a corresponding field
                ArrayList<SimulatorDataStore.SFRFieldDesc> fieldDescs = this.dataStore.getSFRFieldsMatchingPattern(KEY_INTCON, KEY_POLARITY[i]);
                if (!fieldDescs.isEmpty()) {
                    fieldPOLARITY[i] = fieldDescs.get(0).getName();
                }
            }

            // make pins
            pinINT[i] = pinSet.getPin(KEY_INT[i]);
        }

        // set each pin listener 
        for (int i = 0; i < MAX_INTS; i++) {
            // pinSet.getPin returned null for a missing pin, so that channel gets no observer and
            // never raises an event.
            if (pinINT[i] != null) {
                intPinObserver[i] = new INTPinObserver(i);
                pinINT[i].addObserver(intPinObserver[i]);
            }
        }

    }

    @Override
    public void deInit() {
        // kill off pin listener
        for (int i = 0; i < MAX_INTS; i++) {
            if (pinINT[i] != null) {
                // Removes the exact observer instances created in init, so this depends on init
                // having run against the same pins.
                pinINT[i].removeObserver(intPinObserver[i]);
            }
        }
    }

    // simple internal class to catch Pin.PinState changes
    private class INTPinObserver implements Pin.PinObserver {

        /**
         * Placeholder value until the constructor stores the channel index.
         */
        int pinNum = Integer.MAX_VALUE;
        Pin.PinState pinState = Pin.PinState.LOW;

        public INTPinObserver(int pinNum) {
            this.pinNum = pinNum;
            // Seeds the last known level from the pin itself, so the first PIN_CHANGED event is
            // compared with the real level rather than the LOW default.
            pinState = pinINT[pinNum].get();
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                Pin.PinState newPinState = generator.get();
                // Repeated change events at the same level are ignored, so only true transitions
                // are tested against the polarity.
                if (newPinState != pinState) {
                    // check polarity
                    int polarity = (int) sfrPOLARITY[pinNum].getFieldValue(fieldPOLARITY[pinNum]);
                    // Example: with polarity 1, a LOW to HIGH transition sets the flag; with
                    // polarity 0 that transition is ignored, and the later HIGH to LOW transition
                    // sets it instead.
                    if ((polarity == 1 && newPinState == Pin.PinState.HIGH)
                            || (polarity == 0 && newPinState == Pin.PinState.LOW)) {

                        // set INTxF
                        sfrFLAG[pinNum].setFieldValue(fieldFLAG[pinNum], 1);

                        // check INTxE and GIE
                        if (sfrENABLE[pinNum] != null
                                && sfrENABLE[pinNum].getFieldValue(fieldENABLE[pinNum]) == 1
                                && sfrGENABLE != null
                                && sfrGENABLE.getFieldValue(fieldGENABLE) == 1) {

                            // do this if we are in sleep
                            if (processor.getOperatingMode() == OperatingMode.DEEP_SLEEP
                                    || processor.getOperatingMode() == OperatingMode.RETENTION_DEEP_SLEEP) {
                                // The wake source is set only in the two deep sleep modes; in
                                // other modes only the notification below happens.
                                processor.setWakeSource(ProcessorWakeSource.INT0_INTERRUPT);
                            }

                            // only actually cause an interrupt if itz enabled  
                            notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, this);
                        }
                    }
                    // The stored level is updated whether or not the edge matched, so the next
                    // transition is compared with this level.
                    pinState = newPinState;
                }
            }
        }
    }
}
