/*
 * Holds a named property with a map of string attributes and a list of child properties, so
 * properties can nest into a tree; children are appended with addSubProperty and read back by name
 * with getSubProperty.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A common implementation of an additional property element.
 */

public class AdditionalProperty {
    String name;
    /**
     * Kept as the caller passed it, not copied; getAttributeValue returns null for a key the map
     * has no entry for.
     */
    Map<String, String> attributes;
    List<AdditionalProperty> subPropertyList;

    public AdditionalProperty(final String name, final Map<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
        this.subPropertyList = new ArrayList<AdditionalProperty>();
    }

    public String getAttributeValue(final String attribute) {
        return attributes.get(attribute);
    }

    public String getName() {
        return name;
    }

    public void addSubProperty(final AdditionalProperty property) {
        subPropertyList.add(property);
    }

    /**
     * Scans only the direct children, comparing names case-sensitively, and returns a new list in
     * insertion order, empty when nothing matches.
     */
    public List<AdditionalProperty> getSubProperty(final String subPropertyName) {
        List<AdditionalProperty> list = new ArrayList<AdditionalProperty>();
        for (AdditionalProperty property : this.subPropertyList) {
            if (property.getName().equals(subPropertyName)) {
                list.add(property);
            }
        }
        return list;
    }

}
