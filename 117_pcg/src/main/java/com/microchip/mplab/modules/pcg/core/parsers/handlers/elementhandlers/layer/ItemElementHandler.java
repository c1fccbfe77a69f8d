/*
 * Parses one "item" element into a list of mode records and keeps its version and sub_version
 * attributes. Start tags inside the item go to a pin-mask handler or a mode handler, whichever
 * accepts first. The ParsingLock then keeps later tags with that delegate until its element
 * closes. Each finished mode is appended to the list, and at the item's end tag the item-level pin
 * patterns are added to every collected mode.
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

public class ItemElementHandler extends PCGBaseHandler {
    
    
    /**
     * Fixed order, pin mask first and then mode: the first delegate that returns 1 for a start tag
     * gets the element.
     */
    private List<PCGBaseHandler> delegates;
    /**
     * A new list is made for each item, so a list already taken through getModes does not receive
     * the next item's modes.
     */
    private List<ModeXMLData> modes;
    /**
     * Null outside an item; both start and end use null to tell whether an "item" element is open.
     */
    private ParsingLock lock;
    /**
     * Reused for every mode of the item; it builds a new ModeXMLData on each mode start, so
     * getMode is read right after that mode ends.
     */
    private ModeElementHandler modeDelegate;
    private PinMaskHandler pinMaskHandler;
    private String subversion;
    private String version;
    

    
    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {        
        // Text is passed to every delegate, whichever one holds the lock.
        if (this.delegates != null) for (PCGBaseHandler h : this.delegates) h.characters(ch, start, length);    
    }
    
    
    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = 1;
        if (qName.equals("item")) {
            // Item-level patterns go after each mode's own pin_mask patterns, which
            // ModeElementHandler added when the mode ended; with no modes nothing is added.
            for (ModeXMLData data : modes) {
                List<PinPattern> pinPatterns = pinMaskHandler.getPinPatterns();
                if (pinPatterns != null) data.addPinPatterns(pinPatterns);
            }
            pinMaskHandler = null;
            // Resetting lock to null lets the next "item" start tag be accepted by
            // startElementPCG.
            lock = null;            
        } else if (lock == null) {
            returnValue = -1;
        } else if (lock.isLocked()) {
            returnValue = lock.getHandler().endElementPCG(uri, localName, qName);
            lock.countEndTag(qName);
            
            // The delegate's element has just closed; only a finished mode is collected, while a
            // finished pin_mask keeps its patterns in pinMaskHandler until the item ends.
            if (!lock.isLocked()) {
                if (lock.getHandler() == modeDelegate) {
                    modes.add(modeDelegate.getMode());
                }
            }
        } else {
            returnValue = -1;
        }
        
        return returnValue;
    }
    
        
    public List<ModeXMLData> getModes() {
        return modes;
    }
    
    
    public String getSubversion() {
        return subversion;
    }
    
    
    public String getVersion() {
        return version;
    }
    
    
    @Override
    public int startElementPCG(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        // Returns 1 to accept a tag; -1 tells the caller it does not belong here, for example any
        // tag before the first "item".
        int returnValue = 1;
        if (lock == null && qName.equals("item")) {
            lock = new ParsingLock();
            pinMaskHandler = new PinMaskHandler();
            modeDelegate = new ModeElementHandler();
            
            delegates = new ArrayList<>();
            delegates.add(pinMaskHandler);
            delegates.add(modeDelegate);
            
            modes = new ArrayList<>();
            
            // SAX getValue returns null for a missing attribute, and that null is kept as is.
            version = attributes.getValue("version");
            subversion = attributes.getValue("sub_version");
            
            returnValue = 1;
        } else if (lock == null) {
            returnValue = -1;
        } else if (!lock.isLocked()) {
            // the first delegate that accepts the element owns it until its end tag
            for (PCGBaseHandler delegate : delegates) {
                // If no delegate returns 1, the last delegate's result is returned and nothing is
                // locked.
                returnValue = delegate.startElementPCG(uri, localName, qName, attributes);
                

                if (returnValue == 1) {
                    lock.lock(delegate, qName);
                    break;
                }
            }
        } else {
            // A nested tag is counted with the lock before it is forwarded to the delegate that
            // owns the current element.
            lock.countStartTag(qName);
            returnValue = lock.getHandler().startElementPCG(uri, localName, qName, attributes);
        }
        
        return returnValue;
    }
}
