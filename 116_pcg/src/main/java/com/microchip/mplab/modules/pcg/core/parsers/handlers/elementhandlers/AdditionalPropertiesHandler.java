/*
 * Turns the children of an additional_properties element into a tree of AdditionalProperty objects
 * and hands out the top-level ones as an array. Only children that carry attributes become
 * properties. list works as a stack of the open recorded elements, and recorded keeps one flag per
 * open child saying whether it was pushed, so each end tag pops in step. A finished property
 * either becomes a top-level entry, when it is the only one open, or is attached to the property
 * below it. For example, element a with attribute x holding b with attribute y yields one entry a
 * with sub-property b.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.AdditionalProperty;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AdditionalPropertiesHandler extends PCGBaseHandler {

    /**
     * Starts empty at the root tag and grows by one slot per finished top-level property.
     */
    AdditionalProperty[] additionalProperties;
    ArrayList<AdditionalProperty> list;

    private boolean foundRoot = false;

    private ArrayList<Boolean> recorded;
   
    @Override
    public void cleanUp() {
        // Only the result array is dropped, so getAdditionalProperties returns null afterwards and
        // callers must read it before calling this.
        additionalProperties = null;
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("additional_properties")) {
            foundRoot = false;
            return 1;
        } else if (foundRoot) {
            // Elements that were not recorded at their start tag have nothing on the stack to close
            if (!recorded.remove(recorded.size() - 1)) {
                return 1;
            }
            // A single entry means the finishing property has no recorded ancestor. A child
            // without attributes that sits between two recorded elements was never pushed, so its
            // recorded children attach to the nearest recorded ancestor.
            if (list.size() == 1) {
                additionalProperties = Arrays.copyOf(additionalProperties, additionalProperties.length + 1);
                additionalProperties[additionalProperties.length - 1] = list.remove(0);
            } else {
                // Structure to handle multiple levels of subproperties
                AdditionalProperty childProperty = list.remove(list.size() - 1);
                AdditionalProperty parentProperty = list.get(list.size() - 1);
                parentProperty.addSubProperty(childProperty);
            }
            return 1;
        }
        return -1;
    }

    public AdditionalProperty[] getAdditionalProperties() {
        return additionalProperties;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("additional_properties")) {
            foundRoot = true;
            // Each root start tag resets all three collections, so properties from an earlier
            // additional_properties element are discarded.
            additionalProperties = new AdditionalProperty[0];
            list = new ArrayList<>();
            recorded = new ArrayList<>();
            return 1;
        } else if (foundRoot) {
            // Only elements that carry attributes are recorded as properties
            if (attributes.getLength() > 0) {
                HashMap<String, String> attributesMap = new HashMap<>();
                for (int i = 0; i < attributes.getLength(); i++) {
                    attributesMap.put(attributes.getQName(i), attributes.getValue(i));
                }
                list.add(new AdditionalProperty(qName, attributesMap));
            }
            // A flag is pushed for every child, recorded or not, so endElementPCG can pop exactly
            // one flag per end tag.
            recorded.add(attributes.getLength() > 0);
        }

        // Start tags inside the root return -1, while endElementPCG returns 1 for every end tag
        // seen inside the root.
        return -1;
    }    
}
