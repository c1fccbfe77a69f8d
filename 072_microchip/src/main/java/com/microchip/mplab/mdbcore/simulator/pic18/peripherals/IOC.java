/*
 * Simulates interrupt-on-change for port A and port B pins. init finds the change flag register
 * and field and the IOCA and IOCB registers, then picks which pins to watch using one of three
 * layouts. Two named devices watch RA0–RA1 and RB2–RB3. Devices with an IOCA or IOCB register
 * watch all eight pins of each port whose register exists. Any other device watches RB4–RB7. After
 * sanityCheck, each selected pin gets an IOCPinObserver. On a change of a digital input pin that
 * is not masked, the observer sets the change flag and requests RUN mode with a peripheral wake
 * source.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

import java.util.Arrays;

public class IOC extends PeripheralDefault {

    private static final String KEY_FLAG = "FLAG";
    private static final String[] KEY_IOC = new String[]{"IOCA", "IOCB"};
    /**
     * Pin names are built by appending a bit number, so KEY_PIN[RB] plus 4 gives "RB4".
     */
    private static final String[] KEY_PIN = new String[]{"RA", "RB"};

    /**
     * Index into the first dimension of pins, pinObservers and sfrIOC; KEY_IOC and KEY_PIN are
     * ordered to match.
     */
    private static final int RA = 0;
    private static final int RB = 1;

    private String fieldFLAG = null;
    private PeripheralSet periphSet = null;
    /**
     * A 2×8 grid indexed by port and bit number; entries that are not selected stay null and get
     * no observer.
     */
    private Pin[][] pins = {
        {null, null, null, null, null, null, null, null,},
        {null, null, null, null, null, null, null, null,},};
    private IOCPinObserver[][] pinObservers = {
        {null, null, null, null, null, null, null, null,},
        {null, null, null, null, null, null, null, null,},};
    private PinSet pinSet = null;
    private Processor processor = null;
    private SFR sfrFLAG = null;
    private SFR[] sfrIOC = {null, null,};
    private SFRSet sfrSet;

    public IOC(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
        super.init(dataStore, periphDesc);
        processor = this.dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();

        sfrFLAG = getSFR(KEY_FLAG);
        fieldFLAG = getFieldString(KEY_FLAG);

        for (int i = 0; i < KEY_IOC.length; i++) {
            // Looked up by exact name; a missing register stays null, which affects both the
            // layout choice in IOCDevice and masking in the observer.
            sfrIOC[i] = sfrSet.getSFR(KEY_IOC[i]);
        }

        // The named-device test comes first, so those two devices use their fixed pins even if IOC
        // registers exist.
        if (specialCaseDevice()) {
            for (int a = 0; a < 2; a++) {
                pins[RA][a] = pinSet.getPin(KEY_PIN[RA] + a);
            }
            for (int b = 2; b < 4; b++) {
                pins[RB][b] = pinSet.getPin(KEY_PIN[RB] + b);
            }
        } else if (IOCDevice()) {
            // Only ports whose IOC register exists get pins; with only IOCB present, RB0–RB7 are
            // watched and no port A pin is.
            for (int i = 0; i < sfrIOC.length; i++) {
                if (sfrIOC[i] != null) {
                    for (int p = 0; p < 8; p++) {
                        pins[i][p] = pinSet.getPin(KEY_PIN[i] + p);
                    }
                }
            }
        } else {
            // Fallback layout for devices with neither IOC register.
            for (int b = 4; b < 8; b++) {
                pins[RB][b] = pinSet.getPin(KEY_PIN[RB] + b);
            }
        }

        // Runs before any observer is attached, so a failed check throws without leaving observers
        // registered on pins.
        sanityCheck();

        for (int p = 0; p < 2; p++) {
            for (int q = 0; q < 8; q++) {
                if (pins[p][q] != null) {
                    pinObservers[p][q] = new IOCPinObserver(p, q);
                    pins[p][q].addObserver(pinObservers[p][q]);
                }
            }
        }

    }

    /**
     * Throws SIM006 if the flag register is missing, or if no pin at all was resolved for the
     * chosen layout.
     */
    private void sanityCheck() {
        if (sfrFLAG == null) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_FLAG);
        }

        int numPins = 0;
        for (int p = 0; p < pins.length; p++) {
            for (int q = 0; q < 8; q++) {
                if (pins[p][q] != null) {
                    numPins++;
                }
            }
        }

        // For example, a device whose pin set has none of the selected names, such as RB4–RB7,
        // ends up here.
        if (numPins == 0) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pins " + Arrays.toString(KEY_PIN));
        }
    }

    // 1230 and 1330 watch RA1:RA0 and RB3:RB2
    private boolean specialCaseDevice() {
        String deviceName = this.dataStore.getDeviceName();
        return deviceName.equals("PIC18F1230") || deviceName.equals("PIC18F1330");
        
    }
    
    // if we have discovered IOC(A|B)... use these  
    private boolean IOCDevice() {
        boolean retVal = false;
        for (SFR s : sfrIOC) {
            // True if at least one of IOCA or IOCB was found.
            retVal |= s != null;
        }
        return retVal;
    }

    // port pin change observer
    private class IOCPinObserver implements Pin.PinObserver {

        private int pinNum = 0;
        private int portNum = 0;

        public IOCPinObserver(int portNum, int pinNum) {
            this.portNum = portNum;
            this.pinNum = pinNum;
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                boolean IOCEventOccurred = false;
                // Analog pins and output pins raise no change event.
                if (generator.getADState() == Pin.ADState.DIGITAL
                        && generator.getIOState() == Pin.IOState.INPUT) {
                    if (sfrIOC[portNum] != null) {
                        // Bit pinNum of the port's IOC register works as a per-pin enable; for
                        // example, IOCB = 0x10 lets only RB4 set the flag.
                        IOCEventOccurred = sfrIOC[portNum].isBitSet(pinNum);
                    } else {  // devices without an IOC register have no masking
                        IOCEventOccurred = true;
                    }

                    // The wake request is made on every qualifying change, without reading the
                    // current operating mode first.
                    if (IOCEventOccurred) {
                        // set change flag
                        sfrFLAG.setFieldValue(fieldFLAG, 1);
                        // set wake from sleep
                        processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.PERIPHERAL);
                    }
                }
            }
        }
    }
}
