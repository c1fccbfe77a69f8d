/*
 * Simulates interrupt-on-change for up to eight pins. init looks up the FLAG, IOCF, IOCN and IOCP
 * registers and the pins IOC0 through IOC7, then observes each pin found and IOCF. When a digital
 * input pin changes to low with its IOCN bit set, or to high with its IOCP bit set, the pin
 * observer sets that pin's IOCF bit and IOCIF, adds the peripheral to the active list and requests
 * RUN mode. An IOCF change that leaves it reading zero clears the pending event and IOCIF and
 * takes the peripheral off the active list.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

public class IOC_NP extends PeripheralDefault {

    /**
     * Field in the FLAG register that update and both observers write.
     */
    private static final String FIELD_FLAG = "IOCIF";

    private static final String KEY_FLAG = "FLAG";
    private static final String KEY_IOCF = "IOCF";
    private static final String KEY_IOCN = "IOCN";
    private static final String KEY_IOCP = "IOCP";
    private static final String KEY_PINIOC = "IOC";
    /**
     * Both pin arrays are sized to match this count.
     */
    private static final int MAX_PINS = 8;

    /**
     * Set by a pin trigger and cleared only by the IOCF observer once IOCF reads zero.
     */
    private boolean IOCEventOccurred = false;
    private Processor processor = null;
    private PeripheralSet periphSet = null;
    private Pin[] pinIOC = {null, null, null, null, null, null, null, null};
    private PinSet pinSet = null;
    private IOCPinObserver[] pinIOCObservers = {null, null, null, null, null, null, null, null};
    private SFR sfrFLAG = null;
    private SFR sfrIOCF = null;
    private SFR sfrIOCN = null;
    private SFR sfrIOCP = null;
    private SFR.SFRObserver IOCFObserver = null;
    /**
     * Lets the inner observers pass the outer peripheral to the active peripheral list.
     */
    private IOC_NP thisPeripheral = null;

    public IOC_NP(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        thisPeripheral = this;
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrFLAG = this.getSFR(KEY_FLAG);
        sfrIOCF = this.getSFR(KEY_IOCF);
        sfrIOCN = this.getSFR(KEY_IOCN);
        sfrIOCP = this.getSFR(KEY_IOCP);
        // Pins absent from the pin set stay null and get no observer.
        for (int p = 0; p < MAX_PINS; p++) {
            pinIOC[p] = pinSet.getPin(KEY_PINIOC + p);
        }
        for (int p = 0; p < MAX_PINS; p++) {
            if (pinIOC[p] != null) {
                pinIOCObservers[p] = new IOCPinObserver(p);
                pinIOC[p].addObserver(pinIOCObservers[p]);
            }
        }
        if (sfrIOCF != null) {
            IOCFObserver = new IOCFObserver();
            sfrIOCF.addObserver(IOCFObserver);
        }
    }

    @Override
    public void deInit() {
        // Removes only observers that init created, skipping null pins.
        for (int p = 0; p < MAX_PINS; p++) {
            if (pinIOC[p] != null) {
                if (pinIOCObservers[p] != null) {
                    pinIOC[p].removeObserver(pinIOCObservers[p]);
                }
            }
        }
        if (sfrIOCF != null) {
            sfrIOCF.removeObserver(IOCFObserver);
        }
    }

    @Override
    public void update() {
        // Re-asserts IOCIF on each update while an event is pending, so it stays 1 even if the
        // field is written to 0 before IOCF is cleared.
        if (IOCEventOccurred) {
            sfrFLAG.privilegedSetFieldValue(FIELD_FLAG, 1);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // pin observer
    //
    ////////////////////////////////////////////////////////////////////////////
    private class IOCPinObserver implements Pin.PinObserver {

        private int pinNum = 0;

        public IOCPinObserver(int pinNum) {
            this.pinNum = pinNum;
        }

        @Override
        public void update(Pin generator, PinEvent event) {
            // Changes on analog pins or on outputs are ignored.
            if (event == PinEvent.PIN_CHANGED && generator.getADState() == Pin.ADState.DIGITAL
                    && generator.getIOState() == Pin.IOState.INPUT) {
                // only the edge on this pin decides whether its IOCF bit is set
                boolean pinTriggered = false;
                // The level after the change gives the edge: with IOCN equal to 0x08, pin 3 going
                // low sets IOCF bit 3.
                if (sfrIOCN != null && sfrIOCN.isBitSet(pinNum) && generator.get() == Pin.PinState.LOW) {
                    pinTriggered = true;
                }
                if (sfrIOCP != null && sfrIOCP.isBitSet(pinNum) && generator.get() == Pin.PinState.HIGH) {
                    pinTriggered = true;
                }
                if (pinTriggered) {
                    IOCEventOccurred = true;
                    if (sfrIOCF != null) {
                        // Uses a named field such as IOCF3 when the register defines it, otherwise
                        // the raw bit at pinNum.
                        if (sfrIOCF.hasField(KEY_IOCF + pinNum)) {
                            sfrIOCF.privilegedSetFieldValue(KEY_IOCF + pinNum, 1);
                        } else {
                            sfrIOCF.privilegedSetBit(pinNum);
                        }
                    }
                    sfrFLAG.privilegedSetFieldValue(FIELD_FLAG, 1);
                    periphSet.addToActivePeripheralList(thisPeripheral);
                    // Requests RUN mode with a peripheral wake source, so an edge also wakes the
                    // processor.
                    processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.PERIPHERAL);
                }
            }
        }
    }

    private class IOCFObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Events other than SFR_CHANGED leave the state untouched.
            boolean clearFlag = true;
            if (event == SFREvent.SFR_CHANGED) {
                // Any remaining bit keeps the event pending: if IOCF held 0x0C and bit 2 is
                // cleared, it reads 0x08 and IOCIF stays set.
                if (sfrIOCF.read() != 0) {
                    clearFlag = false;
                }
                if (clearFlag) {
                    IOCEventOccurred = false;
                    sfrFLAG.privilegedSetFieldValue(FIELD_FLAG, 0);
                    periphSet.removeFromActivePeripheralList(thisPeripheral);
                }
            }
        }
    }
}
