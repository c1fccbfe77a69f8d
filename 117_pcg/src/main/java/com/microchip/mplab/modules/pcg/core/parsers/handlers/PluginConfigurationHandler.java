/*
 * Reads a pluginConfiguration element by passing each child element to one of three delegates:
 * simple properties, family properties and supported devices, tried in that order. Instead of a
 * ParsingLock it keeps its own lock state: the accepting delegate, the tag name that opened it and
 * a depth counter for that name. getConfigurationMap merges the two property maps, and
 * getSupportedDevice returns the devices handler's list.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.FamilyElementHandler;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.PropertyElementHandler;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.SupportedDeviceHandler;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PluginConfigurationHandler extends PCGBaseHandler {

    private List<PCGBaseHandler> delegates;
    private SupportedDeviceHandler devicesHandler;
    private FamilyElementHandler familyHandler;
    private boolean foundRoot;
    private int lockCounter = 0;
    private PCGBaseHandler lockHandler;
    private String lockTag;
    private PropertyElementHandler simplePropertyHandler = new PropertyElementHandler();

    public PluginConfigurationHandler() {
        familyHandler = new FamilyElementHandler();
        devicesHandler = new SupportedDeviceHandler();
        delegates = new ArrayList<>();
        delegates.add(simplePropertyHandler);
        delegates.add(familyHandler);
        delegates.add(devicesHandler);
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = 1;
        if (foundRoot && qName.equals("pluginConfiguration")) {
            // Closing the root does not release a delegate that still holds the lock.
            foundRoot = false;
            return returnValue;
        }
        if (foundRoot) {
            if (lockHandler != null) {
                returnValue = lockHandler.endElementPCG(uri, localName, qName);
                // Only end tags with the locking tag name change the depth, and they count whether
                // or not the delegate accepted the matching start. For example, with lockTag
                // property, an accepted nested property start raises the counter to 2, and two
                // property end tags bring it to 0 and release the delegate.
                if (qName.equals(lockTag)) {
                    lockCounter--;
                    if (lockCounter == 0) {
                        lockHandler = null;
                        lockTag = null;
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

    public Map<String, Map<String, Property>> getConfigurationMap() {
        Map<String, Map<String, Property>> pMap = simplePropertyHandler.getPropertyMap();
        if (pMap != null) {
            // putAll lets family entries replace simple property entries under the same key, and
            // it writes into the map returned by the property handler.
            pMap.putAll(familyHandler.getFamilyProperties());
        } else {
            pMap = familyHandler.getFamilyProperties();
        }
        return pMap;
    }

    public List<Pair<String, String>> getSupportedDevice() {
        return devicesHandler.getSupportedDevices();
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        int returnValue = 1;
        if (!foundRoot && qName.equals("pluginConfiguration")) {
            foundRoot = true;
        } else if (foundRoot) {
            if (lockHandler == null) {
                for (PCGBaseHandler delegate : delegates) {
                    // If no delegate returns 1, the element is not locked, and returnValue keeps
                    // whatever the devices handler returned.
                    returnValue = delegate.startElementPCG(uri, localName, qName, attributes);
                    if (returnValue == 1) {
                        lockHandler = delegate;
                        lockTag = qName;
                        lockCounter++;
                        break;
                    }
                }
            } else {
                returnValue = lockHandler.startElementPCG(uri, localName, qName, attributes);
                // A nested tag with the locking name deepens the lock only when the delegate
                // accepts it.
                if (returnValue == 1) {
                    if (qName.equals(lockTag)) {
                        lockCounter++;
                    }
                }
            }
        } else {
            returnValue = -1;
        }
        return returnValue;
    }
}
