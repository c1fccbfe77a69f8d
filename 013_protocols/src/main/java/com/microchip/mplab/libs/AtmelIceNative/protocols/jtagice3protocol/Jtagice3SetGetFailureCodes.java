/*
 * Lists results of set and get commands grouped by high nibble: 0x00 is OK, 0x1_ not implemented
 * or not supported, 0x2_ clock speed, state, JTAGM init or value errors, 0x30 handler error and
 * 0x4_ serial EEPROM read or write errors.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3protocol;

public final class Jtagice3SetGetFailureCodes {
    public static final int SETGET_FAILURE_OK                         = 0x00;

    /**
     * 0x10 equals DISCOVERY_FAILED_NOT_SUPPORTED, while the not-supported code here is 0x11, so
     * reading a code against the other class gives a different name.
     */
    public static final int SETGET_FAILURE_NOT_IMPLEMENTED            = 0x10; // 10
    public static final int SETGET_FAILURE_NOT_SUPPORTED              = 0x11;

    public static final int SETGET_FAILURE_INVALID_CLOCK_SPEED        = 0x20; // 20
    public static final int SETGET_FAILURE_ILLEGAL_STATE              = 0x21;
    public static final int SETGET_FAILURE_JTAGM_INIT_ERROR           = 0x22;
    public static final int SETGET_FAILURE_INVALID_VALUE              = 0x23;

    public static final int SETGET_FAILURE_HANDLER_ERROR              = 0x30; // 30

    public static final int SETGET_FAILURE_SERIAL_EEPROM_READ_ERROR   = 0x40; // 40
    public static final int SETGET_FAILURE_SERIAL_EEPROM_WRITE_ERROR  = 0x41;
}
