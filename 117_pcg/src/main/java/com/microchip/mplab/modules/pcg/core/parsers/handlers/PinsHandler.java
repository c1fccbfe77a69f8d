/*
 * Gathers the pins of a pins element into a growable array. The pins start tag creates a
 * PinElementHandler and a ParsingLock. Each child tag that the handler accepts locks it, and when
 * the end tags release the lock, pinDelegate.getPin() is stored. getPins trims the array to the
 * stored count.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.PinElementHandler;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PinsHandler extends PCGBaseHandler {

    int currentPins = 0;
    private ParsingLock lock;
    private PinElementHandler pinDelegate;
    /**
     * Slots 0 to currentPins - 1 hold stored pins; the rest are spare capacity.
     */
    private PinImpl[] pins = new PinImpl[16];

    PinsHandler() {
        super();
        this.currentPins = 0;
    }

    @Override
    public void cleanUp() {
        // Needs a prior pins start tag, since pinDelegate is only created there.
        pinDelegate.cleanUp();
        pinDelegate = null;
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = 1;
        if (lock != null && qName.equals("pins")) {
            // Ending the pins element drops the lock but keeps the stored pins, so a second pins
            // element appends to them.
            lock = null;
            return returnValue;
        }
        if (lock != null) {
            if (lock.isLocked()) {
                returnValue = lock.getHandler().endElementPCG(uri, localName, qName);
                lock.countEndTag(qName);
                if (!lock.isLocked()) {
                    // When the locked pin element closes, its pin is stored and the count is
                    // incremented; a full array (also one that getPins trimmed) grows first, so the
                    // index is in range. For example, the 17th pin raises the size to 26.
                    if (this.currentPins == this.pins.length) {
                        pins = Arrays.copyOf(pins, this.currentPins + 10);
                    }
                    this.pins[this.currentPins++] = pinDelegate.getPin();

                }
            } else {
                returnValue = -1;
            }
        } else {
            returnValue = -1;
        }
        return returnValue;
    }

    public PinImpl[] getPins() {
        // Trims in place: with 3 pins, the 16-slot array is replaced by a 3-slot one, which is
        // also the array returned, so callers share it with this handler.
        if (pins.length > this.currentPins) {
            pins = Arrays.copyOf(pins, currentPins);
        }
        return pins;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        int returnValue = 1;
        if (lock == null && qName.equals("pins")) {
            pinDelegate = new PinElementHandler();
            lock = new ParsingLock();
        } else if (lock != null) {
            if (!lock.isLocked()) {
                returnValue = pinDelegate.startElementPCG(uri, localName, qName, attributes);
                if (returnValue == 1) {
                    lock.lock(pinDelegate, qName);
                }
            } else {
                // Nested start tags are only forwarded here, with no countStartTag call, unlike
                // the other handlers.
                returnValue = lock.getHandler().startElementPCG(uri, localName, qName, attributes);
            }
        } else {
            returnValue = -1;
        }
        return returnValue;
    }
}
