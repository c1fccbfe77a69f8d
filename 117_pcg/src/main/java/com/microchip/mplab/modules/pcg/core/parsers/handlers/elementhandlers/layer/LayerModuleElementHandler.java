/*
 * Parses one "module" element into a map from an item key to that item's modes. Start tags inside
 * the module go to a pin-mask handler or an item handler, whichever accepts first, and the
 * ParsingLock keeps later tags with that delegate until its element closes. When an item closes,
 * its mode list is stored under a key built from the module's type and the item's version and
 * sub_version. At the module's end tag the module-level pin patterns are appended to every mode in
 * every stored list.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.layer;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.parsers.ModeXMLData;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LayerModuleElementHandler extends PCGBaseHandler {
    

    private List<PCGBaseHandler> delegates;
    private ParsingLock lock;
    /**
     * A key is type.version.subversion: type "UART", version "2" and sub_version "1" give
     * "uart.2.1". A later item with the same key replaces the earlier list.
     */
    private Map<String, List<ModeXMLData>> map;
    /**
     * Read from the module start tag and used in the key of every item in that module.
     */
    private String type = null;
    /**
     * Reused for each item; it starts a new mode list for every item, so lists already stored in
     * map stay as they are.
     */
    private ItemElementHandler itemDelegate;
    private PinMaskHandler pinMaskHandler;
    
 
    
    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {        
        if (this.delegates != null) for (PCGBaseHandler h : this.delegates) h.characters(ch, start, length);    
    }
    
    
    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = 1;
        // The module end tag counts only while a module is open.
        if (lock != null && qName.equals("module")) {
            lock = null;
            // Runs after all items have closed, so module patterns come after each mode's own
            // patterns and its item's patterns.
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                List<ModeXMLData> get = map.get(iterator.next());
                if (get != null) {
                    // The same module pattern list is added to every mode; with no pin_mask in the
                    // module getPinPatterns is null and nothing is added.
                    List<PinPattern> pinPatterns = pinMaskHandler.getPinPatterns();
                    if (pinPatterns != null) {
                        for (ModeXMLData data : get) {
                            data.addPinPatterns(pinPatterns);
                        }
                    }
                }
            }
            // lock is already null here, so the next "module" start tag opens a new map and new
            // delegates.
            pinMaskHandler = null;
        } else if (lock == null){
            returnValue = -1; //illegal state
        } else if (lock.isLocked()) {
            returnValue = lock.getHandler().endElementPCG(uri, localName, qName);
            lock.countEndTag(qName);
            
            if (!lock.isLocked()) {
                if (lock.getHandler() == itemDelegate) {
                    // String concatenation turns a missing version or sub_version into the text
                    // "null", e.g. "uart.null.null"; Locale.ENGLISH keeps the lowercasing
                    // independent of the default locale.
                    map.put(type.toLowerCase(Locale.ENGLISH) + "." + itemDelegate.getVersion() + "." + itemDelegate.getSubversion(), itemDelegate.getModes());
                }
            }
        } else {
            returnValue = -1;
        }
        
        return returnValue;
    }
    
    
    /**
     * Null until the first module start tag; a later module replaces the map this returns.
     */
    public Map<String, List<ModeXMLData>> getModes() {
        return this.map;
    }
    
    
    @Override
    public int startElementPCG(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        int returnValue = 1;
        if (lock == null && qName.equals("module")) {
            lock = new ParsingLock();
            pinMaskHandler = new PinMaskHandler();
            itemDelegate = new ItemElementHandler();
            delegates = new ArrayList<>();
            delegates.add(pinMaskHandler);
            delegates.add(itemDelegate);
            
            map = new HashMap<>();
            type = attributes.getValue("type");
            
            returnValue = 1;
        } else if (lock == null){
            returnValue = -1;
        } else if (!lock.isLocked()) {
            // the first delegate that accepts the element owns it until its end tag
            for (PCGBaseHandler delegate : delegates) {
                returnValue = delegate.startElementPCG(uri, localName, qName, attributes);

                if (returnValue == 1) {
                    lock.lock(delegate, qName);
                    break;
                }
            }
            
        } else {
            // The owning delegate handles the nested start tag first, then the lock counts it.
            returnValue = lock.getHandler().startElementPCG(uri, localName, qName, attributes);
            lock.countStartTag(qName);
        }
        
        return returnValue;
        
    }
    
    
}
