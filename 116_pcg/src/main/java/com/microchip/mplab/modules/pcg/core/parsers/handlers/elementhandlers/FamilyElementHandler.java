/*
 * Collects, for each family element, the untyped ("general") properties of its children into a map
 * keyed by the lower-cased family name. A family start tag creates a fresh PropertyElementHandler,
 * and every other tag inside the family is forwarded to it. The family end tag harvests that
 * handler's result and discards the handler. Outside a family, tags are refused with -1.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.PCGParserInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FamilyElementHandler extends PCGBaseHandler {
    /**
     * Keyed by lower-cased family name; entries from every family seen accumulate and are never
     * removed.
     */
    Map<String, Map<String, Property>> map = new HashMap<>();
    PropertyElementHandler propertyHandler;
    private String currentFamily;
    private boolean foundFamily;
    

    @Override
    public void cleanUp() {
        if (propertyHandler != null) {
            propertyHandler.cleanUp();
        }
        propertyHandler = null;
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        if (foundFamily && qName.equals("family")) {
            foundFamily = false;

            Map<String, Map<String, Property>> propertyMap;
            if ((propertyMap = propertyHandler.getPropertyMap()) != null) {
                /*
                 * family property map is null when the family has no properties
                 */
                map.put(currentFamily.toLowerCase(Locale.ENGLISH), propertyMap.get("general"));
            }
            propertyHandler.cleanUp();
            propertyHandler = null;
            return 1;
        }else if (foundFamily) {
            // End tags of children pass straight to the property handler, which returns 1 for any
            // tag.
            return propertyHandler.endElementPCG(uri, localName, qName);
        }
        return -1;
    }

    public Map<String, Map<String, Property>> getFamilyProperties() {
        return map;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (!foundFamily && qName.equals("family")) {
            propertyHandler = new PropertyElementHandler();
            currentFamily = attributes.getValue("name");
            foundFamily = true;
        } else {
            if (!foundFamily) {
                return -1;
            }else {
                int retVal = propertyHandler.startElementPCG(uri, localName, qName, attributes);
                // Unclaimed children are only logged; this method still returns 1, so the caller
                // treats them as consumed.
                if (retVal == -1) {
                    Logger.getLogger("MCCLog").log(PCGParserInterface.WARNING, "Element of type {0} not supported as child of family element", qName);
                }
            }
        }
        return 1;
    }
}
