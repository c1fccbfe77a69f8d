/*
 * Maps the USB interface class byte to a named constant for display, with UNKNOWN as the fallback
 * for codes not listed.
 */
package com.microchip.mplab.libs.usb.utils.descriptors;

/**
 * The USB interface base class codes.
 */
public enum InterfaceBaseClass {
    AUDIO(0x01, "Audio"),
    CDC(0x02, "CDC"),
    HID(0x03, "Human Interface Device (HID)"),
    PHYSICAL(0x05, "Physical"),
    IMAGE(0x06, "Image"),
    PRINTER(0x07, "Printer"),
    MASS_STORAGE(0x08, "Mass Storage"),
    CDC_DATA(0x0A, "CDC Data"),
    SMART_CARD(0x0B, "Smart Card"),
    CONTENT_SECURITY(0x0D, "Content Security"),
    VIDEO(0x0E, "Video"),
    PERSONAL_HEALTHCARE(0x0F, "Presonal Healthcare"),
    AUDIO_VIDEO_DEVICES(0x11, "Audio/Video Devices"),
    USB_TYPE_C_BRIDGE_CLASS(0x12, "USB Type C Bridge"),
    DIAGNOSTIC_DEVICE(0xDC, "Diagnostic Device"),
    WIRELESS_CONTROLLER(0xE0, "Wireless Controller"),
    MISCELLANOUS(0xEF, "Miscellanous"),
    APPLICATION_SPECIFIC(0xFE, "Applicatoin Specific"),
    VENDOR_SPECIFIC(0xFF, "Vendor Specific"),
    /**
     * 0x1FF lies outside any masked byte, so no lookup matches it, and UNKNOWN is returned only as
     * the fallback.
     */
    UNKNOWN(0xFF | 0x100, "Unknown"); // Note this is a fake

    private final int value;
    private final String name;

    private InterfaceBaseClass(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

    public static InterfaceBaseClass getInterfaceBaseClass(int clazz) {
        // Masking undoes sign extension, so a byte of 0xFF, passed as -1, matches VENDOR_SPECIFIC
        // and not UNKNOWN.
        clazz = clazz & 0xFF;
        for (InterfaceBaseClass ibc : values()) {
            if (clazz == ibc.value) {
                return ibc;
            }
        }
        return UNKNOWN;
    }
}
