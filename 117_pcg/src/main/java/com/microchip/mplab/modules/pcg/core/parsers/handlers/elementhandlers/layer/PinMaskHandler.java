/*
 * Collects PinPattern objects from the pattern elements inside one or more "pin_mask" elements. A
 * PatternHandler is the only delegate. When it accepts a start tag the ParsingLock holds it, and
 * when the lock releases at that element's end tag the finished pattern is appended to the list.
 * The list is created on the first pattern, so getPinPatterns stays null until a pattern is found,
 * and cleanUp empties it.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.layer;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PinMaskHandler extends PCGBaseHandler {

    
    private List<PCGBaseHandler> delegates;
    /**
     * Package-private, unlike the other fields; null outside a pin_mask element.
     */
    ParsingLock lock;
    private PatternHandler patternDelegate;
    /**
     * Created on the first non-null pattern, which is why callers null-check getPinPatterns.
     */
    private ArrayList<PinPattern> patterns;

    
    
    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {        
        if (this.delegates != null) for (PCGBaseHandler h : this.delegates) h.characters(ch, start, length);    
    }

    
    @Override
    public void cleanUp() {
        if (this.patterns != null) {
            // A list returned earlier by getPinPatterns is this same object, so it is emptied too.
            this.patterns.clear();
            this.patterns = null;
        }
        if (this.patternDelegate != null) {
            this.patternDelegate.cleanUp();
            this.patternDelegate = null;
        }
    }
    
    
    @Override
    public int endElementPCG(final String uri, final String localName, final String qName) throws SAXException {
        int returnValue = 1;
        
        // The lock is released after the pin_mask end tag, so a second "pin_mask" is accepted as a
        // start; patterns is not reset.
        if (lock != null && qName.equals("pin_mask")) {
            patternDelegate = null;
            lock = null;
        } else if (lock == null || !lock.isLocked()) return 1;
        else {
            // Sent straight to patternDelegate, since it is the only delegate that can hold the
            // lock.
            returnValue = patternDelegate.endElementPCG(uri, localName, qName);
            lock.countEndTag(qName);
            if (!lock.isLocked()) {
                // Read only once the lock releases, so the pattern is complete; a null pattern is
                // skipped.
                PinPattern pinPattern = patternDelegate.getPinPattern();
                if (pinPattern != null) {
                    if (this.patterns == null) patterns = new ArrayList<>();
                    patterns.add(pinPattern);
                }
            }
        }
        
        return returnValue; 
    }
    
    
    /**
     * Returns the live list, not a copy, or null if no pattern was collected.
     */
    public List<PinPattern> getPinPatterns() {
        return this.patterns;
    }
    
    @Override
    public int startElementPCG(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        int returnValue = 1;
        if (lock == null && qName.equals("pin_mask")) {
            lock = new ParsingLock();
            patternDelegate = new PatternHandler();
            delegates = new ArrayList<>();
            delegates.add(patternDelegate);
            returnValue = 1;
        } else if (lock == null) {
            // -1 rejects tags before pin_mask, so ItemElementHandler, LayerModuleElementHandler or
            // ModeElementHandler can try its next delegate.
            returnValue = -1;
        } else if (!lock.isLocked()) {
            // the first delegate that accepts the element owns it until its end tag
            for (PCGBaseHandler delegate : delegates) {
                // If PatternHandler rejects the tag, its result is returned and nothing is locked.
                returnValue = delegate.startElementPCG(uri, localName, qName, attributes);

                if (returnValue == 1) {
                    lock.lock(delegate, qName);
                    break;
                }
            }
        } else {
            returnValue = lock.getHandler().startElementPCG(uri, localName, qName, attributes);
            lock.countStartTag(qName);
        }
        
        return returnValue;
    }
}
