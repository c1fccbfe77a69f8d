/*
 * Maps a descriptor type byte to a named constant, with UNKNOWN as the fallback for codes not
 * listed here.
 */
package com.microchip.mplab.libs.usb.utils.descriptors;

/**
 * The DescriptorType enum describes the descriptor types that are possible.
 *
 */
public enum DescriptorType {

    DEVICE(0x01, "Device"),
    CONFIGURATION(0x02, "Configuration"),
    INTERFACE(0x04, "Interface"),
    ENDPOINT(0x05, "Endpoint"),
    UNKNOWN(0xFF, "Unknown");

    private final int type;
    private final String name;

    private DescriptorType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return this.type;
    }

    public String getTypeName() {
        return this.name;
    }

    /**
     * Linear search on the int code. A code not listed, such as 0x03, or a negative value from a
     * sign-extended byte, returns UNKNOWN.
     */
    public static DescriptorType getDescriptorType(int type) {
        for (DescriptorType dt : DescriptorType.values()) {
            if (dt.getType() == type) {
                return dt;
            }
        }
        return UNKNOWN;
    }
}
