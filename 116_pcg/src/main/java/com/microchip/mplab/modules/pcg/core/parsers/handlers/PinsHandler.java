/*
 * Builds an array of Pin objects from a "pins" element. The opening tag creates a
 * PinElementHandler and a lock. A child tag the handler accepts takes the lock, and later nested
 * start tags go straight to the handler. Each time the lock frees on an end tag, the handler's
 * current pin is stored. getPins trims the array to the stored count.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.PinElementHandler;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PinsHandler extends PCGBaseHandler {

	private Pin[] pins;
	int currentPins;

	private ParsingLock lock;
	private PinElementHandler pinDelegate;

	PinsHandler() {
		// Starts with room for 16 pins; storing the 17th pin grows it to 26 slots.
		this.pins = new Pin[16];
		this.currentPins = 0;
	}

	@Override
	public void cleanUp() {
		pinDelegate.cleanUp();
		pinDelegate = null;

	}

	@Override
	public int endElementPCG(String uri, String localName, String qName)
			throws SAXException {
		int returnValue = 1;

		// The closing "pins" tag only drops the lock, so stored pins and the delegate survive for
		// getPins.
		if (this.lock != null && qName.equals("pins")) {
			this.lock = null;
		} else {

			if (this.lock != null) {
				if (this.lock.isLocked()) {
					returnValue = lock.getHandler().endElementPCG(uri,
							localName, qName);
					lock.countEndTag(qName);
					if (!lock.isLocked()) {
						// Stores the pin when the outer pin element closes; a full array (also one
						// that getPins trimmed) grows first, so the store always has a free slot.
						// grow the array once it is full
						if (this.currentPins == this.pins.length)
							pins = Arrays.copyOf(this.pins, this.currentPins
									+ 10);
						this.pins[this.currentPins++] = this.pinDelegate
								.getPin();
					}
				} else
					returnValue = -1;
			} else
				returnValue = -1;

		}
		return returnValue;
	}

	public Pin[] getPins() {
		if (this.pins.length > this.currentPins)
			this.pins = Arrays.copyOf(this.pins, this.currentPins);
		return this.pins;
	}

	@Override
	public int startElementPCG(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		int returnValue = 1;
		if (this.lock == null && qName.equals("pins")) {
			this.pinDelegate = new PinElementHandler();
			this.lock = new ParsingLock();
		} else {
			if (this.lock != null) {
				if (!this.lock.isLocked()) {
					returnValue = this.pinDelegate.startElementPCG(uri,
							localName, qName, attributes);
					if (returnValue == 1) {
						this.lock.lock(this.pinDelegate, qName);
					}
				} else {
					returnValue = lock.getHandler().startElementPCG(uri,
							localName, qName, attributes);
				}

			} else
				returnValue = -1;

		}
		return returnValue;
	}
}
