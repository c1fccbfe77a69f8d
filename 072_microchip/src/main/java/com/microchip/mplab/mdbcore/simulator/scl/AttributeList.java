/*
 * Keeps attributes in insertion order and returns the first one whose descriptor matches a given
 * name or id.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;

public class AttributeList {
    ArrayList<Attribute> list  = new ArrayList<Attribute>();
    public AttributeList() {
    }
    
    /**
     * Duplicates are kept, and lookups return the earliest one added.
     */
    public void addAttribute(Attribute attribute) {
        list.add(attribute);
    }
    /**
     * Name comparison ignores case and returns null when nothing matches; every stored attribute
     * needs a non-null descriptor, since both lookups dereference it.
     */
    public Attribute getAttribute(String attributeName) {
        Attribute retVal = null;
        for (Attribute attribute : list) {
            if (attribute.getDescriptor().getName().equalsIgnoreCase(attributeName)) {
                retVal = attribute;
                break;
            }
        }
        return retVal;
    }

    public Attribute getAttribute(Attribute.AttributeID id) {
        Attribute retVal = null;
        for (Attribute attribute : list) {
            if (attribute.getDescriptor().getId() == id) {
                retVal = attribute;
                break;
            }
        }
        return retVal;
    }

    public int size() {
        return list.size();
    }
}
