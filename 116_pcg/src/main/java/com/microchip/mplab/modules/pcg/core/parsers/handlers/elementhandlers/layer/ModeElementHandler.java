/*
 * Parses one mode element into a ModeXMLData created from its instanceof attribute and gathers pin
 * patterns from its pin_mask children. A mode start tag sets up a ParsingLock and a single
 * PinMaskHandler delegate. Later start tags are offered to that delegate, and if it accepts, it
 * stays locked until its element closes. At the mode end tag the collected patterns are added to
 * the mode and the lock is cleared, so the next mode start builds a new ModeXMLData. Tags it does
 * not take return -1.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.layer;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.parsers.ModeXMLData;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ModeElementHandler extends PCGBaseHandler {

    private PinMaskHandler pinMaskDelegate;
    private ParsingLock lock;
    /**
     * Replaced at every mode start tag; callers read it through getMode once the end tag has been
     * seen.
     */
    private ModeXMLData data;
    ArrayList<PCGBaseHandler> delegates;

    public void characters(char ch[], int start, int length) throws SAXException {
        if (delegates != null) {
            for (PCGBaseHandler h : delegates) {
                h.characters(ch, start, length);
            }
        }
    }

    /**
     * Clean up resources such as lists when they are no longer needed
     */
    public void cleanUp() {
        // pinMaskDelegate is null after a mode end tag or before any mode start tag.
        if (pinMaskDelegate != null) {
            pinMaskDelegate.cleanUp();
        }
        pinMaskDelegate = null;
    }

    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = 1;
        // The mode end tag is handled first, and only while a mode is open.
        if (lock != null && qName.equals("mode")) {
            // One PinMaskHandler serves every pin_mask in the mode, so its list holds patterns
            // from all of them; null means none.
            ArrayList<PinPattern> pinPatterns = pinMaskDelegate.getPinPatterns();
            if (pinPatterns != null) {
                data.addPinPatterns(pinPatterns);
            }
            pinMaskDelegate = null;
            lock = null;
        } else if (lock != null) {
            // An end tag seen while unlocked belongs to no claimed child and is refused with -1.
            if (lock.isLocked()) {
                returnValue = lock.getHandler().endElementPCG(uri, localName, qName);

                lock.countEndTag(qName);
                if (!lock.isLocked()) { //End tag of the handler
                }


            } else
                returnValue = -1;
        } else {
            returnValue = -1;
        }
        return returnValue;
    }

    public ModeXMLData getMode() {
        // Returns the most recently started mode, even before its end tag, and null before any
        // mode.
        return data;
    }

    public int startElementPCG(String uri, String localName, String name,
                               Attributes attributes)
            throws SAXException {
        int returnValue = 1;

        //we are not locked and need to check if we care about the current element
        if (lock == null && name.equals("mode")) {
            delegates = new ArrayList<>();
            pinMaskDelegate = new PinMaskHandler();
            delegates.add(pinMaskDelegate);
            lock = new ParsingLock();

            data = new ModeXMLData(attributes.getValue("instanceof"));
            return 1;
        }

        if (lock != null) {
            // A start tag no child holds is offered to the pin mask delegate, and its return value
            // is passed back whether it accepts or not.
            if (!lock.isLocked()) {
                PCGBaseHandler delegate;
                for (Iterator iterator = delegates.iterator(); iterator.hasNext(); ) {
                    delegate = (PCGBaseHandler) iterator.next();
                    returnValue = delegate.startElementPCG(uri, localName, name,
                            attributes);
                    if (returnValue == 1) {
                        lock.lock(delegate, name); //The delegate has accepted the request, so let's lock it
                        break;
                    }
                }
                return returnValue;
            }
            // Counting before forwarding lets the lock pair nested start tags with their end tags.
            lock.countStartTag(name);
            returnValue = lock.getHandler().startElementPCG(uri, localName, name,
                    attributes);
        } else {
            returnValue = -1;
        }

        return (returnValue);

    }
}
