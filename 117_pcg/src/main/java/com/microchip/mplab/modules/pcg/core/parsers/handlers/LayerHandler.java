/*
 * Collects the modes declared inside one layer element and attaches that layer's pin patterns to
 * each of them. A layer start tag resets all state: a new ParsingLock, a PinMaskHandler and a
 * LayerModuleElementHandler, offered tags in that order, and an empty mode map. While the layer is
 * open, each child tag goes to the first delegate that accepts it and stays with that delegate
 * until the lock releases. Each time the module delegate is released, its modes are merged into
 * the map by key. The layer end tag copies the pin patterns onto every collected mode, and
 * getModes returns the map.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.parsers.ModeXMLData;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.layer.LayerModuleElementHandler;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.layer.PinMaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LayerHandler extends PCGBaseHandler {

    List<PCGBaseHandler> delegates;
    ParsingLock lock;
    Map<String, List<ModeXMLData>> map;
    private LayerModuleElementHandler moduleDelegate;
    private PinMaskHandler pinMaskHandler;

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        if (delegates != null) {
            for (PCGBaseHandler h : delegates) {
                h.characters(chars, start, length);
            }
        }
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = 1;
        if (lock != null && qName.equals("layer")) {
            lock = null;
            // The lock is dropped before the patterns are applied, so a later layer start tag
            // opens a new layer. The same pin pattern list from the mask handler is added to every
            // mode under every key; with an empty map, getPinPatterns is never called.
            for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                List<ModeXMLData> get = map.get(key);
                if (get == null) {
                    continue;
                }
                List<PinPattern> pinPatterns = pinMaskHandler.getPinPatterns();
                if (pinPatterns == null) {
                    continue;
                }
                for (ModeXMLData data: get) {
                    data.addPinPatterns(pinPatterns);
                }
            }
            pinMaskHandler = null;
            return returnValue;
        }
        if (lock != null) {
            if (lock.isLocked()) {
                returnValue = lock.getHandler().endElementPCG(uri, localName, qName);
                lock.countEndTag(qName);
                // Merging happens only at the moment the module delegate releases the lock; a
                // release by the pin mask handler merges nothing.
                if (!lock.isLocked() && lock.getHandler() == moduleDelegate) {
                    Map<String, List<ModeXMLData>> modes = moduleDelegate.getModes();
                    if (modes != null) {
                        Set<Map.Entry<String, List<ModeXMLData>>> set = modes.entrySet();
                        if (set != null) {
                            for (Iterator<Map.Entry<String, List<ModeXMLData>>> it = set.iterator(); it.hasNext();) {
                                Map.Entry<String, List<ModeXMLData>> e = it.next();
                                // A new key stores the delegate's own list object, so a later
                                // addAll under that key grows that same list; for example, two
                                // modes stored under a key plus one more from the next release
                                // give a list of three.
                                if (map.get(e.getKey()) == null) {
                                    map.put(e.getKey(), e.getValue());
                                } else {
                                    map.get(e.getKey()).addAll(e.getValue());
                                }
                            }
                        }
                    }
                }
            } else {
                returnValue = -1;
            }
        } else {
            returnValue = -1;
        }
        return returnValue;
    }

    public Map<String, List<ModeXMLData>> getModes() {
        return map;
    }

    @Override
    public int startElementPCG(String uri, String loaclName, String qName, Attributes attributes) throws SAXException {
        int returnValue = 1;
        if (lock == null && qName.equals("layer")) {
            lock = new ParsingLock();
            pinMaskHandler = new PinMaskHandler();
            moduleDelegate = new LayerModuleElementHandler();
            delegates = new ArrayList<PCGBaseHandler>();
            delegates.add(pinMaskHandler);
            delegates.add(moduleDelegate);
            map = new HashMap<String, List<ModeXMLData>>();
            return returnValue;
        }
        if (lock != null) {
            if (!lock.isLocked()) {
                // If no delegate accepts the tag, nothing is locked and returnValue keeps the last
                // delegate's result rather than a fixed value.
                for (PCGBaseHandler delegate : delegates) {
                    returnValue = delegate.startElementPCG(uri, loaclName, qName, attributes);
                    if (returnValue == 1) {
                        lock.lock(delegate, qName);
                        break;
                    }
                }
            } else {
                returnValue = lock.getHandler().startElementPCG(uri, loaclName, qName, attributes);
                lock.countStartTag(qName);
            }

        } else {
            returnValue = -1;
        }
        return returnValue;
    }

}
