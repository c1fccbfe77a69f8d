package com.microchip.mplab.modules.pcg.core.elements;

/**
 * A named property of a device or module, read from the device description: a name, an optional
 * alias and a value.
 */
public class Property {

    private final String name;
    private final String alias;
    private final String value;

    public Property(String name, String alias, String value) {
        this.name = name;
        this.alias = alias;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getValue() {
        return value;
    }

    /**
     * The alias is not shown. Name "A" and value "1" give "A=1"; a null value prints as "null".
     */
    @Override
    public String toString() {
        return name + "=" + value;
    }
}
