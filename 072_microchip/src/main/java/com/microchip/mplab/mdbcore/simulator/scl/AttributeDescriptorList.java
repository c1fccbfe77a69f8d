/*
 * Holds the fixed table of known boolean attribute descriptors and finds entries by name, by id or
 * by domain, each time by a linear scan in table order.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;

public class AttributeDescriptorList {
    protected ArrayList<AttributeDescriptor> list = null;

    /**
     * Builds nine entries: six in the signal domain, one type-object entry (high) and two
     * shared-variable entries. Every entry's type is null, and no entry has the LIMIT id.
     */
    public AttributeDescriptorList() {
        list = new ArrayList<AttributeDescriptor>();
        list.add(new AttributeDescriptor("readonly", Attribute.AttributeDomain.SIGNAL, Attribute.AttributeID.READONLY, null));
        list.add(new AttributeDescriptor("accessin", Attribute.AttributeDomain.SIGNAL, Attribute.AttributeID.ACCESSIN, null));
        list.add(new AttributeDescriptor("accessout", Attribute.AttributeDomain.SIGNAL, Attribute.AttributeID.ACCESSOUT, null));
        list.add(new AttributeDescriptor("triggerin", Attribute.AttributeDomain.SIGNAL, Attribute.AttributeID.TRIGGERIN, null));
        list.add(new AttributeDescriptor("triggerout", Attribute.AttributeDomain.SIGNAL, Attribute.AttributeID.TRIGGEROUT, null));
        list.add(new AttributeDescriptor("packetin", Attribute.AttributeDomain.SIGNAL, Attribute.AttributeID.PACKETIN, null));
        list.add(new AttributeDescriptor("high", Attribute.AttributeDomain.TYPEOBJ, Attribute.AttributeID.HIGH, null));
        list.add(new AttributeDescriptor("triggeringpr", Attribute.AttributeDomain.SHAREDVAR, Attribute.AttributeID.TRIGGERINGPR, null));
        list.add(new AttributeDescriptor("triggeroutgpr", Attribute.AttributeDomain.SHAREDVAR, Attribute.AttributeID.TRIGGEROUTGPR, null));
    }

    /**
     * Name matching ignores case, so "ReadOnly" finds readonly; the first match wins, and an
     * unknown or null name returns null.
     */
    public AttributeDescriptor getAttributeDescriptor(String name) {
        AttributeDescriptor retVal = null;
        for (AttributeDescriptor attributeDescriptor : list) {
            if (attributeDescriptor.getName().equalsIgnoreCase(name)) {
                retVal = attributeDescriptor;
                break;
            }
        }
        return retVal;
    }
    
    /**
     * Enum ids are compared by identity; an id with no entry returns null.
     */
    public AttributeDescriptor getAttributeDescriptor(Attribute.AttributeID id) {
        AttributeDescriptor retVal = null;
        for (AttributeDescriptor attributeDescriptor : list) {
            if (attributeDescriptor.getId() == id) {
                retVal = attributeDescriptor;
                break;
            }
        }
        return retVal;
    }
    
    /**
     * Builds a new list on each call, in table order, so changing it leaves the table untouched.
     * For example, SHAREDVAR gives triggeringpr then triggeroutgpr, and a domain with no entries
     * gives an empty list.
     */
    public ArrayList<AttributeDescriptor> getAttributeDescriptors(Attribute.AttributeDomain domain) {
        ArrayList<AttributeDescriptor> retVal = new ArrayList<AttributeDescriptor>();
        for (AttributeDescriptor attributeDescriptor : list) {
            if (attributeDescriptor.getDomain() == domain) {
                retVal.add(attributeDescriptor);
            }
        }
        return retVal;
    }
}
