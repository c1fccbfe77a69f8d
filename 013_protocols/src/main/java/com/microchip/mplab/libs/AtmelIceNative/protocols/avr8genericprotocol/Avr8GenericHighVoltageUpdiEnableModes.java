package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * High voltage enable modes for UPDI.  HV UPDI allows UPDI to be enabled
 * on a RESET pin configured as I/O.
 * It is a device specific attribute, so when applied it must match
 * the device being debugged.
 */
public final class Avr8GenericHighVoltageUpdiEnableModes {
        
    /** High voltage UPDI mode none. */
    public static final int UPDI_HV_MODE_NONE = 0;

    /** High voltage UPDI mode simple pulse. */
    public static final int UPDI_HV_MODE_SIMPLE_PULSE = 1;

    /** High voltage UPDI mode automatic power toggle. */
    public static final int UPDI_HV_MODE_AUTO_POWER_TOGGLE = 2;

    /** High voltage UPDI mode user power toggle. */
    public static final int UPDI_HV_MODE_USER_POWER_TOGGLE = 3;

    /** High voltage UPDI mode reset toggle. */
    public static final int UPDI_HV_MODE_RESET_TOGGLE = 4;

} // end Avr8GenericHighVoltageUpdiEnableModes class
