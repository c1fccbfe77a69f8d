package com.microchip.mplab.modules.pcg.core.utils;

/**
 * A saved setting or resource: a key and its value, and for resources also their type ("pin",
 * "module"...).
 */
public class KeyValuePair {

    private final String type;
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        // Settings carry no type, so type stays null.
        this(null, key, value);
    }

    public KeyValuePair(String type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // With type null this gives "key=value", otherwise "type:key=value". A null key or value
        // prints as "null".
        return (type == null ? "" : type + ":") + key + "=" + value;
    }
}
