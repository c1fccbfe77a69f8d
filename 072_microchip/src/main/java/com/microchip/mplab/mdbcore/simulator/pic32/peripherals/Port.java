/*
 * Models a digital I/O port. init finds the LAT, PORT and TRIS SFRs and the pins named "R" +
 * portID + bit number, then attaches observers to the SFRs and to each pin found. Changes to LAT,
 * PORT and TRIS all end by calling outputLatchToPins, which drives LAT bits onto digital output
 * pins, and then inputPortFromPins, which copies pin levels back into PORT. A PORT write is first
 * copied into LAT, and a TRIS write first sets pin directions. Pin events re-drive a pin from LAT
 * if it is now a digital output, then refresh PORT. The portInUpdateMethod flag, reset in finally
 * blocks, stops the SFR and pin writes made here from re-entering any observer.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class Port extends PeripheralDefault
{
    public Port(String peripheralName) {
        super(peripheralName);
    }

	/***************************************************************************
	 * Store references to pins and lat/port sfr's
	 * @param DS        - SimulatorDataStore for this simulator
	 * @param PD        - Peripheral Description
    ***************************************************************************/
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        Processor processor = dataStore.getProcessor();
        PinSet pinSet = processor.getPinSet();
        processor.getSFRSet();

        //
        // Collect references to and store away Lat and Port
        //
        lat  = getSFR("LAT");
        port = getSFR("PORT");
        lat.addObserver(new LatObserver());
        port.addObserver(new PortObserver());

        // Only the observer is attached to TRIS; the value is read from the event's generator, so
        // no reference is kept.
        SFR sfr = getSFR("TRIS");
        sfr.addObserver(new TrisObserver());

        //
        // Get pin id and create pin observers
        //
        portID = PD.getParam(0).getPattern();
        // One pin slot per bit of an SFR word; for example, a WordSize of 4 gives 32 slots.
        MAX_PINS = dataStore.getSFRMemory().GetMemoryModel().WordSize() * 8;
        pins = new Pin[MAX_PINS];
        for(int p = 0; p < MAX_PINS; ++p) {
            // Bits without a matching pin stay null, and every later loop skips null entries.
            pins[p] = pinSet.getPin("R" + portID + p);
        }
        // Parallel to pins: an observer exists only where a pin exists.
        pinObservers = new PortPinObserver[MAX_PINS];
        for(int p = 0; p < MAX_PINS; ++p) {
            if(pins[p] != null) {
                pinObservers[p] = new PortPinObserver(p);
                pins[p].addObserver(pinObservers[p]);
            } else {
                pinObservers[p] = null;
            }//pins[]
        }//for
        portInUpdateMethod = false;
    }

	/***************************************************************************
	 * No op.
	***************************************************************************/
    @Override
    public void update() {
    }

	/***************************************************************************
	 * Check signals from peripherals and update values in Port.
	 ***************************************************************************/
    protected void inputPortFromPins() {
        // Starts from the current PORT value, so bits with no pin, and pins whose state is neither
        // LOW nor HIGH, keep their old bits. An analog pin always reads as 0, whatever its level.
        long newValue = port.read();
        for(int p = 0; p < MAX_PINS; ++p) {
            long pinMask = PIN_MASKS[p];
            if(pins[p] != null) {
                Pin.PinState ps = pins[p].get();
                if(ps == Pin.PinState.LOW ||
                    pins[p].getADState() == Pin.ADState.ANALOG) {
                    // For example, a pin at index 2 that is LOW or analog clears bit 2 of the
                    // value written back to PORT.
                    newValue &= ~pinMask;
                } else if(ps == Pin.PinState.HIGH) {
                    newValue |= pinMask;
                }
            }//pins[]
        }
        // Writing PORT fires PortObserver, but callers hold portInUpdateMethod, so that event is
        // ignored.
        port.write(newValue);
    }//inputPortFromPins

	/***************************************************************************
	 * Output value latch onto pins
	***************************************************************************/
    protected void outputLatchToPins() {
        // Only digital output pins are driven; input and analog pins are left alone.
        long latValue = lat.read();
        for(int p = 0; p < MAX_PINS; ++p) {
            if(pins[p] != null) {
                long pinMask = PIN_MASKS[p];
                if(pins[p].getADState() != Pin.ADState.DIGITAL ||
                    pins[p].getIOState() != Pin.IOState.OUTPUT) {
                    // do nothing;
                } else if((latValue & pinMask) == 0) {
                    pins[p].set(Pin.PinState.LOW);
                } else {
                    pins[p].set(Pin.PinState.HIGH);
                }
            }//pins[]
        }
    }//outputLatchToPins

	/***************************************************************************
	 * Observer on LAT SFR responds to LAT SFR_CHANGED events.  Updates pins
	 * with changed LAT values
	 ***************************************************************************/
    protected class LatObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // Skips events caused by this port's own writes to pins, LAT or PORT.
            if(!portInUpdateMethod) {
                try {
                    portInUpdateMethod = true;
                    switch(event) {
                        case SFR_CHANGED:
                        MPLABLogger.mplog.fine("Peripheral " + name +
                            " received changed notice for " + generator.getName());
                            // Pins are driven before PORT is read, so PORT reflects the new output
                            // levels.
                            outputLatchToPins();
                            inputPortFromPins();
                            break;
                        default:
                            break;
                    }//switch(event)
                } finally {
                    portInUpdateMethod = false;
                }
            }//!portInUpdateMethod
        }//update
    }//class LatObserver

	/***************************************************************************
	 * Observer on PORT SFR responds to PORT SFR_CHANGED events.  Updates LAT
	 * value and pins with changed PORT values
	 ***************************************************************************/
    protected class PortObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if(!portInUpdateMethod) {
                try {
                    portInUpdateMethod = true;
                    switch(event) {
                        case SFR_CHANGED:
                        MPLABLogger.mplog.fine("Peripheral " + name +
                            " received changed notice for " + generator.getName());
                            // A write to PORT is treated as a write to LAT: the value is copied
                            // into LAT and then driven like a LAT change.
                            lat.write(port.read());
                            outputLatchToPins();
                            inputPortFromPins();
                            break;
                        default:
                            break;
                    }//switch(event)
                } finally {
                    portInUpdateMethod = false;
                }
            }//!portInUpdateMethod
        }//update
    }//class PortObserver

	/***************************************************************************
	 * Observer on TRIS SFR responds to TRIS SFR_CHANGED events.  Updates pin
	 * directions to match TRIS SFR values.
	 ***************************************************************************/
    protected class TrisObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if(!portInUpdateMethod) {
                try {
                    portInUpdateMethod = true;
                    switch(event) {
                        case SFR_CHANGED:
                            // A clear TRIS bit makes the pin an output and a set bit makes it an
                            // input. For example, bit 3 clear on an input pin switches it to
                            // output.
                            long trisValue = generator.read();
                            MPLABLogger.mplog.fine("Peripheral " + name +
                                " received changed notice for " + generator.getName());
                            for(int p = 0; p < MAX_PINS; ++p) {
                                Pin pin = pins[p];
                                if(pin != null) {
                                    long trisState = trisValue & PIN_MASKS[p];
                                    Pin.IOState ioState = pin.getIOState();

                                    // Direction is changed only on a mismatch, so pins already in
                                    // the right state get no setIOState call.
                                    if(ioState == Pin.IOState.INPUT && trisState == 0) {
                                        pin.setIOState(Pin.IOState.OUTPUT);
                                    } else if(ioState == Pin.IOState.OUTPUT && trisState != 0) {
                                        pin.setIOState(Pin.IOState.INPUT);
                                    }
                                }//pins[]
                            }//by pin
                            // Pins that just became outputs take their LAT level, and PORT is then
                            // refreshed.
                            outputLatchToPins();
                            inputPortFromPins();
                            break;
                        default:
                            break;
                    }//switch(event)
                } finally {
                    portInUpdateMethod = false;
                }
            }//!portInUpdateMethod
        }//update
    }//class TrisObserver

	/***************************************************************************
	 * Observer on pins.  Updates port and lat values appropriately based on
	 * changed values on pins
	 ***************************************************************************/
    protected class PortPinObserver implements Pin.PinObserver {
        protected int pin = Integer.MAX_VALUE;
        protected long pinMask = Long.MAX_VALUE;

		/***************************************************************************
		 * Constructor
		 * @param pinNum - pin # to observe
		 ***************************************************************************/
        public PortPinObserver(int pinNum) {
            pin = pinNum;
            // Mask for this pin's bit, used to read its LAT bit when re-driving it.
            pinMask = PIN_MASKS[pin];
        }

		/***************************************************************************
		 * Update method for Pin.Pin Observers.  Handle signal state updates from
		 * owner/drivers of Pins associated with this Port.
		 *
		 * @param generator - PinObserver that prompted update
		 * @param event     - PinObserver event that prompted update
		 ***************************************************************************/
        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if(!portInUpdateMethod) {
                try {
                    MPLABLogger.mplog.fine("Peripheral " + name +
                        " received changed notice for " + generator.toString());
                    portInUpdateMethod = true;

                    // A pin that becomes digital output after an analog or owner change is
                    // re-driven from its LAT bit. Other events only refresh PORT.
                    if((event == Pin.PinObserver.PinEvent.ANALOG_STATE_CHANGED ||
                        event == Pin.PinObserver.PinEvent.OWNER_CHANGE) &&
                        generator.getADState() == Pin.ADState.DIGITAL &&
                        generator.getIOState() == Pin.IOState.OUTPUT) {
                        if((lat.read() & pinMask) == 0) {
                            pins[pin].set(Pin.PinState.LOW);
                        } else {
                            pins[pin].set(Pin.PinState.HIGH);
                        }
                    }//Pin.Analog change or Pin.Owner Change

                    inputPortFromPins();  // read the new values now, taking into account if the pin is digital or analog
				//	so Port represents the actual value of the pins
                } finally {
                    portInUpdateMethod = false;
                }
            }//!portInUpdateMethod
        }//update
    }//class PortPinObserver

    /**
     * Indexed by pin number; each entry is the mask used to test, set or clear that pin's bit in
     * LAT, PORT and TRIS values.
     */
    protected static final long[] PIN_MASKS = {
        0x00000001, 0x00000002, 0x00000004, 0x00000008,
        0x00000010, 0x00000020, 0x00000040, 0x00000080,
        0x00000100, 0x00000200, 0x00000400, 0x00000800,
        0x00001000, 0x00002000, 0x00004000, 0x00008000,
        0x00010000, 0x00020000, 0x00040000, 0x00080000,
        0x00100000, 0x00200000, 0x00400000, 0x00800000,
        0x01000000, 0x02000000, 0x04000000, 0x08000000,
        0x10000000, 0x20000000, 0x40000000, 0x80000000
    };
    /**
     * Replaced in init by the bit count of an SFR word; every per-pin loop runs up to this value.
     */
    protected int MAX_PINS = Integer.MAX_VALUE;
    protected SFR lat = null;
    protected Pin[] pins = null;
    protected PortPinObserver[] pinObservers = null;
    protected SFR port = null;
    protected String portID = null;
    protected PortObserver portObserver = null;
    /**
     * Shared by all observers of this port; set on entry and cleared in finally, so it resets even
     * if an update throws.
     */
    protected boolean portInUpdateMethod = false;
}
