package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Port;

import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Port.PortField.PortSFR;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the port peripheral for port P.
 */
public class PortP extends Port {

	/**
	 * Maps each pin-descriptor key to the PORT field that gives that pin's bit mask.
	 */
	private enum PinAndField {

		CCP(PortField.DCCP),
		TTCK(PortField.DTCK)
		;

		private final PortField field;
		PinAndField(PortField field) {
			this.field = field;
		}

		public PortField field() { return field; }

	}
    /**
     * Constructs a PortP instance
     * @param name name of the peripheral
     */
    public PortP(String name) {
        super(name);
    }

	@Override
	protected void initPins() {
		Processor processor = dataStore.getProcessor();
		PinSet pinSet = processor.getPinSet();

		// Port P gets its pins from named signals rather than from a pin index, so the base pin
		// map is replaced.
		pinMap = new HashMap<Integer,PinAggregate>();
		pinIterator = new PinIterable();
		
		// Collect up the pin data.
		// Look through all ports for all pins that are associated with this port and collect the data to create a PinAggregate:
		for (PinAndField pinExp : PinAndField.values()) {//Get all Pins and Feilds

			// Build a regex so we can check each pin to see if that pin belongs to this port ...
			Pattern pinPattern = Pattern.compile(periphDesc.getPinWithKey(pinExp.name()).getPattern());

			// Walk through all the pins of the device ...
			for (int p = 0; p < dataStore.getNumPins(); p++) {
				SimulatorDataStore.PinDesc pinDesc = dataStore.getPinDesc(p);

				// Look through each signal associated with each pin to see if there is a match ...
				for (SimulatorDataStore.SignalDesc signalDesc : pinDesc) {
					Matcher m = pinPattern.matcher(signalDesc.getName());
					// Only the first matching signal on each pin counts; the pin itself is still
					// checked for every PinAndField.
					if (m.find()) {
						// We have pin related to the port ...
						String pinName = signalDesc.getName();
						int pinMask = (int) sfrData.getMask(PortSFR.PORT,pinExp.field());
						// Bit position taken from a single-bit mask, so a mask of 0x04 gives pin
						// 2; a mask with several bits set yields its highest bit.
						int pinNum = (int) Math.floor(Math.log(pinMask)/Math.log(2));
						PinAggregate pag = new PinAggregate(pinSet.getPin(pinName),pinMask,pinNum,pinName);
						// Two entries that share a bit number overwrite each other and the later
						// one wins.
						pinMap.put(pinNum,pag);
						break;//signalDesc
					}
				}
			}//PinDesc
		}//pinExp

		// Attach a observer to each to keep the port data up to date
		for (PinAggregate pag : pinIterator) {
			if (pag != null ) {
				Pin pin = pag.getPin();
				PortPinObserver po = new PortPinObserver(pag.getNumber());
				pin.addObserver(po);
			}
		}
	}
}
