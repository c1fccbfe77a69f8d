/*
 * Groups property elements into a two-level map. The outer key is the type attribute, or "general"
 * when it is absent, and the inner key is the property name. Only property start tags are
 * accepted, while end tags always return 1.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PropertyElementHandler extends PCGBaseHandler {

    /**
     * Created on the first property tag, so it stays null when none is seen; FamilyElementHandler
     * checks for that null.
     */
    private Map<String, Map<String, Property>> propertyMap;
    @Override
    public void cleanUp() {
        propertyMap = null;
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        return 1;
    }

    public Map<String, Map<String, Property>> getPropertyMap() {
        return propertyMap;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("property")) {
            if (propertyMap == null) {
                propertyMap = new HashMap<>();
            }
            String type = attributes.getValue("type");
            Property prop = new Property(attributes.getValue("name"),
                    attributes.getValue("alias"),
                    attributes.getValue("value"));
            // A later property with the same type and name replaces the earlier one; two name="X"
            // entries without a type leave only the second under "general".
            if (type != null) {
                Map<String, Property> typeMap = propertyMap.get(type);
                if (typeMap != null) {
                    typeMap.put(prop.getName(), prop);
                } else {
                    typeMap = new HashMap<>();
                    typeMap.put(prop.getName(), prop);
                    propertyMap.put(type, typeMap);
                }
            } else {
                Map<String, Property> typeMap = propertyMap.get("general");
                if (typeMap != null) {
                    typeMap.put(prop.getName(), prop);
                } else {
                    typeMap = new HashMap<>();
                    typeMap.put(prop.getName(), prop);
                    propertyMap.put("general", typeMap);
                }
            }
            return 1;
        }

        return -1;
    }
}
