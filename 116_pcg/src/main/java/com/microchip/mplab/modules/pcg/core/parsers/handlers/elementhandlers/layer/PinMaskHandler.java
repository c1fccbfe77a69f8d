/*
 * Collects PinPattern objects from the pattern children of pin_mask elements. A pin_mask start tag
 * creates a ParsingLock and a PatternHandler, and a later start tag that the pattern handler
 * accepts locks it in. When the lock releases after the pattern end tag, that pattern, if any, is
 * appended. The pattern list is created lazily and is not reset at a new pin_mask, so one handler
 * accumulates patterns over every pin_mask it sees.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.layer;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PinMaskHandler extends PCGBaseHandler {

    /**
     * Null until the first non-null pattern is collected, so getPinPatterns returns null when no
     * pattern text was found.
     */
    private ArrayList<PinPattern> patterns;
    private PatternHandler patternDelegate;
    ParsingLock lock;
    /**
     * Holds only the pattern delegate; it is used to route start tags and character data.
     */
    private ArrayList<PCGBaseHandler> delegates;

    public void characters(char ch[], int start, int length) throws SAXException {
        if (delegates != null) {
            for (PCGBaseHandler h : delegates) {
                h.characters(ch, start, length);
            }
        }
    }

    public void cleanUp() {
        // clear empties the same list object that getPinPatterns returned, so a caller still
        // holding that reference sees it empty.
        if (patterns != null) {
            patterns.clear();
            patterns = null;
        }

        if (patternDelegate != null) {
            patternDelegate.cleanUp();
            patternDelegate = null;
        }
    }

    public int endElementPCG(String uri, String localName,
                             String qName) throws SAXException {
        // End tags that are neither the pin_mask end nor inside a locked pattern keep this value
        // and return 1, not -1.
        int returnValue = 1;

        // The lock is cleared here, so a later pin_mask start tag starts fresh delegates.
        if (lock != null && qName.equals("pin_mask")) {
            patternDelegate = null;
            lock = null;

        } else if (lock != null && lock.isLocked()) {
            returnValue = patternDelegate.endElementPCG(uri, localName, qName);
            lock.countEndTag(qName);
            if (!lock.isLocked()) {
                // Read only after the lock releases at the pattern end tag, so all text chunks
                // have been appended.
                PinPattern pp = patternDelegate.getPinPattern();
                if (pp != null) {
                    if (patterns == null) {
                        patterns = new ArrayList<PinPattern>();
                    }
                    patterns.add(pp);
                }
            }
        }
        return returnValue;
    }

    public ArrayList<PinPattern> getPinPatterns() {
        return patterns;
    }

    public int startElementPCG(String uri, String localName,
                               String qName, Attributes attrs) throws SAXException {
        int returnValue = 1;

        if (lock == null && qName.equals("pin_mask")) {
            lock = new ParsingLock();
            patternDelegate = new PatternHandler();

            delegates = new ArrayList<PCGBaseHandler>();
            delegates.add(patternDelegate);

            return 1;
        }

        if (lock != null) {
            // A start tag inside pin_mask that the pattern handler refuses returns -1 and leaves
            // the lock open.
            if (!lock.isLocked()) {
                PCGBaseHandler delegate;
                for (Iterator iterator = delegates.iterator(); iterator.hasNext(); ) {
                    delegate = (PCGBaseHandler) iterator.next();
                    returnValue = delegate.startElementPCG(uri, localName, qName, attrs);
                    if (returnValue == 1) {
                        lock.lock(delegate, qName); //The delegate has accepted the request, so let's lock it
                        break;
                    }
                }
                return returnValue;
            }

            returnValue = lock.getHandler().startElementPCG(uri, localName, qName, attrs);
            lock.countStartTag(qName);
        } else {
            returnValue = -1;
        }

        return returnValue;
    }


}
