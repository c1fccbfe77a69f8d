/*
 * Parses one "mode" element into a ModeXMLData record named by its instanceof attribute. Its only
 * child handler is a pin-mask handler. Once that handler accepts a pin_mask start tag, the
 * ParsingLock sends later tags to it until that element closes. At the mode's end tag the
 * collected pin patterns are attached to the record, which the caller then reads through getMode.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.layer;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.parsers.ModeXMLData;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ModeElementHandler extends PCGBaseHandler {
    
    private List<PCGBaseHandler> delegates;
    private PinMaskHandler pinMaskDelegate;
    /**
     * Replaced with a new record on every mode start, so callers read getMode after the end tag
     * and before the next mode begins.
     */
    private ModeXMLData data;
    private ParsingLock lock;
    
    
    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {        
        if (this.delegates != null) for (PCGBaseHandler h : this.delegates) h.characters(ch, start, length);    
    }

    @Override
    public void cleanUp() {
        // pinMaskDelegate is null once the mode has ended, because the end tag nulls it.
        if (pinMaskDelegate != null) pinMaskDelegate.cleanUp();
        pinMaskDelegate = null;        
    }
        
        
    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = 1;
        if (lock != null && qName.equals("mode")) {
            // pinMaskDelegate holds the patterns of every pin_mask in this mode, because
            // PinMaskHandler keeps one list across them; it is null when none were found.
            List<PinPattern> pinPatterns = pinMaskDelegate.getPinPatterns();
            if (pinPatterns != null) data.addPinPatterns(pinPatterns);
            pinMaskDelegate = null;
            // With lock null, end tags outside a mode return -1 and the next "mode" start tag is
            // accepted.
            lock = null;
            
        } else if (lock == null) {
            returnValue = -1;
        } else if (lock.isLocked()) {
            returnValue = lock.getHandler().endElementPCG(uri, localName, qName);
            lock.countEndTag(qName);
            
            if (!lock.isLocked()) {
                
            }
        } else {
            returnValue = -1;
        }
        
        return returnValue;
    }
    
    
    /**
     * Returns the record of the latest mode, or null before any mode has started.
     */
    public ModeXMLData getMode() {
        return this.data;
    }
    
    
    @Override
    public int startElementPCG(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        int returnValue = 1;
        if (lock == null && qName.equals("mode")) {
            delegates = new ArrayList<>();
            pinMaskDelegate = new PinMaskHandler();
            delegates.add(pinMaskDelegate);
            lock = new ParsingLock();
            // SAX getValue returns null when instanceof is absent, and that null is passed to
            // ModeXMLData unchanged.
            data = new ModeXMLData(attributes.getValue("instanceof"));
            returnValue = 1;
        } else if (lock == null) {
            returnValue = -1;
        } else if (!lock.isLocked()) {
            // the first delegate that accepts the element owns it until its end tag
            for (PCGBaseHandler delegate : delegates) {
                // With a single delegate, a tag it rejects makes this method return that rejection
                // unchanged.
                returnValue = delegate.startElementPCG(uri, localName, qName, attributes);

                if (returnValue == 1) {
                    lock.lock(delegate, qName);
                    break;
                }
            }
        } else {
            // Counted before forwarding, the same order as in ItemElementHandler.
            lock.countStartTag(qName);
            returnValue = lock.getHandler().startElementPCG(uri, localName, qName, attributes);
        }
        
        return returnValue;
    }
    
}
