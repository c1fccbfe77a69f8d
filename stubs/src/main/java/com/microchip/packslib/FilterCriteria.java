// Stands in for the outside pack library com.microchip.packslib (not available): only the members
// the pack manager service calls, reading device packs from the pack folders on disk.
package com.microchip.packslib;

/**
 * One filter of a component search: an attribute and the value it must match.
 */
public class FilterCriteria {

    private final FilterAttribute attribute;
    private final String value;

    public FilterCriteria(FilterAttribute attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    public FilterAttribute getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }
}
