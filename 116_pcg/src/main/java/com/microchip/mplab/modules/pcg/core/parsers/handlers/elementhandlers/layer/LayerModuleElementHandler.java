/*
 * Parses a module element into a map that links a key, built from the module type and each item's
 * version and sub_version, to that item's list of ModeXMLData. It uses the same lock-and-delegate
 * scheme as ItemElementHandler, one level up. A module start tag creates a ParsingLock, a
 * PinMaskHandler and an ItemElementHandler. Later start tags are offered to those two in that
 * order, and the one that accepts keeps the lock until its element closes. When an item closes,
 * its modes are stored in the map, and at the module end tag the module-level pin patterns are
 * added to every stored mode.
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

    /**
     * Module type attribute, read at the module start tag and used in every map key.
     */
    String type = null;
    HashMap<String, List<ModeXMLData>> map;
    private PinMaskHandler pinMaskHandler;
    private ItemElementHandler itemDelegate;
    ParsingLock lock;
    ArrayList<PCGBaseHandler> delegates;

    public void characters(char ch[], int start, int length) throws SAXException {
        if (delegates != null) {
            for (PCGBaseHandler h : delegates) {
                h.characters(ch, start, length);
            }
        }
    }

    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = 1;
        if (lock != null) {
            // The module end tag is only recognised while a module is open, since lock is null
            // otherwise; it is checked before the locked case.
            if (qName.equals("module")) {
                lock = null;
                // Every item's list receives the same module-level pattern list; a null list or a
                // null pattern list is skipped.
                for (String elementName : map.keySet()) {
                    List<ModeXMLData> tree = map.get(elementName);
                    if (tree != null) {
                        ArrayList<PinPattern> pps = pinMaskHandler.getPinPatterns();
                        if (pps != null) {
                            for (ModeXMLData xml : tree) {
                                xml.addPinPatterns(pps);
                            }
                        }
                    }
                }
                pinMaskHandler = null;
            } else if (lock.isLocked()) {
                returnValue = lock.getHandler().endElementPCG(uri, localName, qName);

                lock.countEndTag(qName);
                if (!lock.isLocked()) { //End tag of the handler
                    if (lock.getHandler() == itemDelegate) //we are the item delegate
                    {
                        // Example: type "PWM", version "2" and sub_version "1" give the key
                        // "pwm.2.1", while a missing version becomes "null" through concatenation.
                        // Locale.ENGLISH keeps lower-casing independent of the default locale.
                        // This relies on the type attribute being present. A later item with the
                        // same key replaces the earlier entry. Each item start creates a new modes
                        // list, so entries never share a list.
                        map.put(this.type.toLowerCase(Locale.ENGLISH) + "." + itemDelegate.getVersion() + "." +
                                itemDelegate.getSubversion(), itemDelegate.getModes());
                    }
                }


            } else
                returnValue = -1;
        } else {
            returnValue = -1;
        }
        return returnValue;
    }

    /**
     * Returns null before any module start tag.
     */
    public Map<String, List<ModeXMLData>> getModes() {
        return map;
    }

    public int startElementPCG(String uri, String localName, String name, Attributes attributes) throws SAXException {
        int returnValue = 1;
        if (lock == null && name.equals("module")) {
            lock = new ParsingLock();
            pinMaskHandler = new PinMaskHandler();
            itemDelegate = new ItemElementHandler();
            delegates = new ArrayList<>();
            delegates.add(pinMaskHandler);
            delegates.add(itemDelegate);
            map = new HashMap<>();
            type = attributes.getValue("type");
            return 1;
        }

        if (lock != null) {
            if (!lock.isLocked()) {
                PCGBaseHandler delegate;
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
            returnValue = lock.getHandler().startElementPCG(uri, localName, name, attributes);
            lock.countStartTag(name);
        } else {
            returnValue = -1;
        }

        return (returnValue);
    }
}
