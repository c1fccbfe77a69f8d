/*
 * Parses one item element into a list of ModeXMLData, one per nested mode, and keeps the item's
 * version and sub_version attributes. An item start tag sets up a ParsingLock and two delegates, a
 * PinMaskHandler and a ModeElementHandler. Each later start tag that no delegate holds is offered
 * to them in that order, and the first to return 1 stays locked in until its element closes. Each
 * finished mode is appended to the list, and at the item end tag the item-level pin patterns are
 * added to every mode. Character data goes to both delegates, which filter it themselves.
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

public class ItemElementHandler extends PCGBaseHandler {

    ArrayList<ModeXMLData> modes;
    private String version, subversion;
    private PinMaskHandler pinMaskHandler;
    private ModeElementHandler modeDelegate;
    /**
     * Null outside an item; created at the item start tag and cleared at the item end tag, so a
     * following item starts over.
     */
    private ParsingLock lock;
    ArrayList<PCGBaseHandler> delegates;

    public void characters(char ch[], int start, int length) throws SAXException {
        if (delegates != null) {
            // Text is sent to every delegate, whichever one holds the lock.
            for (PCGBaseHandler h : delegates) {
                h.characters(ch, start, length);
            }
        }
    }

    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = 1;
        if (qName.equals("item")) {
            // One PinMaskHandler serves every pin_mask of the item, so this list holds patterns
            // from all of them; null means none were found and nothing is added.
            for (ModeXMLData data : modes) {
                ArrayList<PinPattern> pinPatterns = pinMaskHandler.getPinPatterns();
                if (pinPatterns != null) {
                    data.addPinPatterns(pinPatterns);
                }
            }
            pinMaskHandler = null;
            lock = null;
        } else if (lock != null) {
            if (lock.isLocked()) {
                returnValue = lock.getHandler().endElementPCG(uri, localName, qName);

                lock.countEndTag(qName);
                // The code relies on the lock reporting unlocked once the locked element's own end
                // tag has been counted; only then is the mode complete.
                if (!lock.isLocked()) { //End tag of the handler
                    if (lock.getHandler() == modeDelegate) //we are the mode delegate
                    {
                        // modeDelegate is reused for every mode, but it creates a new ModeXMLData
                        // at each mode start, so each appended entry is a distinct object.
                        modes.add(modeDelegate.getMode());
                    }
                }


            } else
                returnValue = -1;
        } else {
            returnValue = -1;
        }
        return returnValue;
    }

    public ArrayList<ModeXMLData> getModes() {
        return modes;
    }

    public String getSubversion() {
        return subversion;
    }

    public String getVersion() {
        return version;
    }

    public int startElementPCG(String uri, String localName, String name, Attributes attributes) throws SAXException {
        int returnValue = 1;
        if (lock == null && name.equals("item")) {
            lock = new ParsingLock();
            pinMaskHandler = new PinMaskHandler();
            modeDelegate = new ModeElementHandler();
            delegates = new ArrayList<>();
            delegates.add(pinMaskHandler);
            delegates.add(modeDelegate);
            modes = new ArrayList<ModeXMLData>();
            version = attributes.getValue("version");
            subversion = attributes.getValue("sub_version");
            return 1;
        }

        if (lock != null) {
            if (!lock.isLocked()) {
                PCGBaseHandler delegate;
                // Order matters: the pin mask handler is asked before the mode handler, and the
                // first one returning 1 wins.
                for (Iterator iterator = delegates.iterator(); iterator.hasNext(); ) {
                    delegate = (PCGBaseHandler) iterator.next();
                    returnValue = delegate.startElementPCG(uri, localName, name, attributes);
                    if (returnValue == 1) {
                        lock.lock(delegate, name); //The delegate has accepted the request, so let's lock it
                        break;
                    }
                }
                return returnValue;
            }
            // Nested start tags are counted before forwarding so the lock can pair them with their
            // end tags.
            lock.countStartTag(name);
            returnValue = lock.getHandler().startElementPCG(uri, localName, name, attributes);
        } else {
            returnValue = -1;
        }

        return (returnValue);
    }
}
