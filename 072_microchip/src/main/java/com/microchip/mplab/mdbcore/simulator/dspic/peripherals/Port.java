package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Peripheral class that implements the port peripheral for simulation
 */
public class Port extends PeripheralDefault {
    /**
     * READY passes updates through. LOCKED is entered on deep sleep and freezes pins and PORT.
     * RECEIVED_RESET follows a power-on reset from LOCKED and waits for DSCON.RELEASE to be
     * cleared.
     */
    private enum PortState {
        READY,
        RECEIVED_RESET,
        LOCKED
    };
    /** Bit masks for each bit of a 32-bit word */
    protected static final long[] PIN_MASKS =
            {0x1L, 0x2L, 0x4L, 0x8L, 0x10L, 0x20L, 0x40L, 0x80L,
             0x100L, 0x200L, 0x400L, 0x800L, 0x1000L, 0x2000L, 0x4000L, 0x8000L,
             0x10000L, 0x20000L, 0x40000L, 0x80000L, 0x100000L, 0x200000L,
             0x400000L, 0x800000L, 0x1000000L, 0x2000000L, 0x4000000L,
             0x8000000L, 0x10000000L, 0x20000000L, 0x40000000L,
             0xFFFFFFFF80000000L };
    
    /** Maximum number of pins on this port */
    protected int MAX_PINS = Integer.MAX_VALUE;
    /** SFR that is the latch for this port */
    protected SFR lat = null;
    /** Array of pins on this port */
    protected Pin pins[] = null;
    /** Array of pin observers on this port */
    protected PortPinObserver[] pinObservers = null;
    /** SFR that contains the state of this port */
    protected SFR port = null;
    /** The id of this port */
    protected String portID = null;
    /** the port SFR observer */
    protected PortObserver portObserver = null;
    /** indicates if something in this port is in the update method */
    protected boolean portInUpdateMethod = false;
    
    private PortState currentState = PortState.READY;
    
    /**
     * Creates a new Port Object
     * @param name Name of the peripheral
     */
    public Port(String name) {
        super(name);
    }
    
    
    /**
     * Initializes peripheral.  Called after device is loaded and peripheral class is created
     * @param DS Reference to the SimulatorDataStore object
     * @param PD Reference to the peripheral descriptor
     */
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        
        //open pointers and add observers to the ones we want to observe
        Processor processor = dataStore.getProcessor();
        PinSet pinSet = processor.getPinSet(); //get pins
        processor.getSFRSet(); //get sfrs
        this.lat = getSFR("LAT");  //hook for later
        this.port = getSFR("PORT");  //hook for later
        this.lat.addObserver(new Port.LatObserver());
        this.port.addObserver(this.new PortObserver());  //observe PORT sfr
        getSFR("TRIS").addObserver(this.new TrisObserver());  //observe TRIS sfr
        
        // DSCON register has the release bit in it
        SFR dsconSFR = processor.getSFRSet().getSFR("DSCON");
        if (dsconSFR != null) {
            dsconSFR.addObserver(this.new DSCONObserver());
        }

        //observe the processor state
        processor.addObserver(this.new PortProcessorObserver());

        //gather pins
        portID = PD.getParam(0).getPattern();
        // One pin slot per bit of an SFR word, e.g. a 2-byte word gives 16 slots, named "R" + port
        // ID + index.
        MAX_PINS = dataStore.getSFRMemory().GetMemoryModel().WordSize() * 8;
        pins = new Pin[MAX_PINS];  //Max number of pins allowed per port
        for (int p=0; p< MAX_PINS; p++) {
            // Missing pin numbers stay null, and every loop over the pins skips them.
            pins[p] = pinSet.getPin("R" + this.portID + p);
        }
        
        //observe the pins
        this.pinObservers = new Port.PortPinObserver[this.MAX_PINS];
        for (int p=0; p< this.MAX_PINS; p++) {
            if (this.pins[p] != null) {
                this.pinObservers[p] = new Port.PortPinObserver(p);
                this.pins[p].addObserver(this.pinObservers[p]);
            } else {
                this.pinObservers[p] = null;
            }
        }
        
        // Shared by all observers of this port, so the writes made while handling one event do not
        // re-enter any other observer.
        this.portInUpdateMethod = false;  //setup update method flag
        this.currentState = PortState.READY;
    }
    
    private class PortProcessorObserver implements Processor.ProcessorObserver {
        public void notify(final ProcessorEvent event, final Object eventObject) {
            switch (event) {
                case POWER_SAVE_ENTERED:
                    if (eventObject instanceof OperatingMode) {
                        // Only deep sleep locks the port; other power-save modes leave it in the
                        // state it was in.
                        if (eventObject == OperatingMode.DEEP_SLEEP) {
                            currentState = PortState.LOCKED;
                        }
                    }
                    break;
                case RESET_MCLR:
                    if (currentState == PortState.LOCKED) {
                        currentState = PortState.READY;
                        // Leaving the locked state at MCLR reset pushes the latch out and reads
                        // the pins back at once, since changes made while locked were ignored.
                        outputLatchToPins();
                        inputPortFromPins();
                    }
                    break;
                case RESET_POR:
                    if (currentState == PortState.LOCKED) {
                        // A power-on reset from the locked state keeps the pins frozen until the
                        // RELEASE bit is cleared internally.
                        currentState = PortState.RECEIVED_RESET;
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    private class DSCONObserver implements SFR.SFRObserver {
        public void update(SFR generator, SFREvent event,
                SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                // Only internal changes are acted on; a RELEASE value written from another source
                // does not release the port.
                if (source == SFREventSource.INTERNAL) {
                    long val = generator.getFieldValue("RELEASE");
                    if (val == 0) {
                        if (currentState == PortState.RECEIVED_RESET) {
                            currentState = PortState.READY;
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Class to implement LAT register observer
     */
    protected class LatObserver implements SFR.SFRObserver {
        
        /**
         * When the LAT register is written, the PORT needs to be
         *   written to the pins
         * @param generator Object generating the event
         * @param event SFREvent
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Events arriving while locked or mid-update are dropped, not queued.
            if ((!portInUpdateMethod) && (currentState == PortState.READY)) {
                try {
                    portInUpdateMethod = true;
                    switch (event) {
                        case SFR_CHANGED:
                            MPLABLogger.mplog.fine("Peripheral " + name + " received changed notice for " + generator.getName());
                            //The peripheral always overrides the digital IO so map the bit into the pin state
                            outputLatchToPins();
                            inputPortFromPins();
                            break;
                        default:
                            break;
                    }
                } finally {
                    portInUpdateMethod = false;
                }
            }
        }
    }
    
    /**
     * Class to watch the PORT SFR
     */
    protected class PortObserver implements SFR.SFRObserver {
        
        /**
         * Move the value in the PORT SFR into the LAT register and then to pins
         *   for any pins that are enabled, as inputs
         * @param generator Object generating the event
         * @param event SFREvent
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((!portInUpdateMethod) && (currentState == PortState.READY)) {
                try {
                    portInUpdateMethod = true;
                    switch (event) {
                        case SFR_CHANGED:
                            MPLABLogger.mplog.fine("Peripheral " + name + " received changed notice for " + generator.getName());
                            // A write to PORT is treated as a write to LAT, then driven out and
                            // read back.
                            lat.write(port.read());
                            outputLatchToPins();
                            inputPortFromPins();
                            break;
                        default:
                            break;
                    }
                } finally {
                    portInUpdateMethod = false;
                }
            }
        }
    }
    
    /**
     * Observer to watch TRIS register for direction changes so the pin can
     *   be reconfigured as an input or output
     */
    protected class TrisObserver implements SFR.SFRObserver {
        
        /**
         * When the TRIS register changes a bit, the pin needs to be changed
         *   to input or output
         * @param generator Object generating the event
         * @param event SFREvent
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if ((!portInUpdateMethod) && (currentState == PortState.READY)) {
                try {
                    portInUpdateMethod = true;
                    switch (event) {
                        case SFR_CHANGED:
                            long trisValue = generator.read();
                            MPLABLogger.mplog.fine("Peripheral " + name + " received changed notice for " + generator.getName());
                            for (int p=0; p<MAX_PINS; p++) {
                                Pin pin = pins[p];
                                if (pin != null) {
                                    // A clear TRIS bit means output, a set bit means input; only
                                    // pins whose direction actually differs are changed.
                                    long trisState = (trisValue & PIN_MASKS[p]);
                                    Pin.IOState ioState = pin.getIOState();
                                    if ( (ioState == Pin.IOState.INPUT) && (trisState == 0)) {
                                        pin.setIOState(Pin.IOState.OUTPUT);
                                    } else if ( (ioState == Pin.IOState.OUTPUT) && (trisState != 0)) {
                                        pin.setIOState(Pin.IOState.INPUT);
                                    }
                                }
                            }
                            // Re-driving after direction changes lets pins that became outputs
                            // take their latch value.
                            outputLatchToPins();
                            inputPortFromPins();
                            break;
                        default:
                            break;
                    }
                } finally {
                    portInUpdateMethod = false;
                }
            }
        }
    }
    
    /**
     * Watches for pin changes for pins associated with the port
     */
    protected class PortPinObserver implements Pin.PinObserver {
        /** Number of the pin being observed */ 
        protected int pin = Integer.MAX_VALUE;
        /**
         * Max value until the constructor runs; afterwards holds the single bit for this pin.
         */
        protected long pinMask = Long.MAX_VALUE;

        /**
         * CTor
         * @param pinNum -- number of the pin being observed
         */
        public PortPinObserver(int pinNum) {
            super();
            this.pin = pinNum;
            this.pinMask = PIN_MASKS[this.pin];
        }

        public void update(Pin generator, PinEvent event) {
            if ((!portInUpdateMethod) && (currentState == PortState.READY)) {
                try {
                    MPLABLogger.mplog.fine("Peripheral " + name + " received changed notice for " + generator.toString());
                    portInUpdateMethod = true;
                    // Only an analog/digital change or an owner change re-drives the latch; other
                    // pin events just refresh PORT.
                    if ( (event == Pin.PinObserver.PinEvent.ANALOG_STATE_CHANGED)
                         ||
                         (event == Pin.PinObserver.PinEvent.OWNER_CHANGE) )
                    { //only changes in AN state or owner drive the latch onto the pin
                        //If there's a change to A/D from analog into digital, 
                        //the latched value should be driven onto the pin.
                        if (
                            (generator.getADState() == Pin.ADState.DIGITAL) &&
                            (generator.getIOState() == Pin.IOState.OUTPUT)
                           )
                        {
                            // if pin is cleared, store low level in simulator
                            if ((lat.read() & pinMask) == 0) {
                                pins[pin].set(Pin.PinState.LOW);
                            } else {
                                // else store high level in simulator
                                pins[pin].set(Pin.PinState.HIGH);
                            }
                        }
                    }
                    // write pin state into port
                    inputPortFromPins();
                } finally {
                    portInUpdateMethod = false;
                }
            }
        }
    }
    
    /**
     * Update this peripheral
     */
    public void update() {
    }
    
    /** 
     * Moves the state of the pins to the state of the PORT SFR subject to
     *   the AN state of each pin.
     */
    protected void inputPortFromPins() {
        // Bits with no pin, or with a pin that is neither LOW nor HIGH and is digital, keep their
        // current PORT value.
        long newValue = port.read();
        for (int p=0; p<MAX_PINS; p++) {
            long pinMask = PIN_MASKS[p];
            if ( pins[p] != null ) {
                Pin.PinState ps = pins[p].get();
                // if pin is analog or low, bit is zero
                if ((ps == Pin.PinState.LOW) || (pins[p].getADState() == Pin.ADState.ANALOG)) {
                    //pin is low
                    newValue &= (~pinMask);
                } else if (ps == Pin.PinState.HIGH) {
                    newValue |= pinMask;
                }
            }
        }
        this.port.write(newValue);
    }
    
    /**
     * Only digital pins set as outputs are driven; analog pins and inputs are left untouched.
     */
    protected void outputLatchToPins() {
        long latValue = this.lat.read();
        for (int p=0; p<MAX_PINS; p++) {
            //The latch has control with PPS outputs being the override.
            //If the pin exists:
            if (this.pins[p] != null) {
                long pinMask = PIN_MASKS[p];
                if (this.pins[p].getADState() == Pin.ADState.DIGITAL) {
                    //It is digital.
                    //If the port is an output port:
                    if (this.pins[p].getIOState() == Pin.IOState.OUTPUT) {
                        //The pin is set to low if the lat bit is zero.  Otherwise,
                        //it is set to high.
                        if ( (latValue & pinMask) == 0) {
                            this.pins[p].set(Pin.PinState.LOW);
                        } else {
                            this.pins[p].set(Pin.PinState.HIGH);
                        }
                    }
                }
            }
        }
    }
}
