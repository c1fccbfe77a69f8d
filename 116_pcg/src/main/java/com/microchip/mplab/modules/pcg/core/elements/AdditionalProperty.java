/*
 * Named tree of attribute maps: each property holds its attributes and an ordered list of child
 * properties, and getSubProperty picks out the children with a given name.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Map;

public class AdditionalProperty {

    String name;
    Map<String, String> attributes;
    ArrayList<AdditionalProperty> subPropertyList;

    public AdditionalProperty(String name, Map<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
        this.subPropertyList = new ArrayList<AdditionalProperty>();
    }

    public String getAttributeValue(String attribute) {
        return attributes.get(attribute);
    }

    public String getName() {
        return name;
    }

    public void addSubProperty(AdditionalProperty property) {
        subPropertyList.add(property);
    }

    /**
     * Builds a new list on each call, in insertion order; every child with that name is included,
     * and no match gives an empty list rather than null.
     */
    public ArrayList<AdditionalProperty> getSubProperty(String subPropertyName) {
        ArrayList<AdditionalProperty> list = new ArrayList<AdditionalProperty>();
        for (AdditionalProperty property : subPropertyList) {
            if (property.getName().equals(subPropertyName)) {
                list.add(property);
            }
        }
        return list;
    }
}
