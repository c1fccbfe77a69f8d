/*
 * Holds the int context numbers that select what a housekeeping set or get reads or writes;
 * nothing in this class uses them. Mk3HousekeepingProtocol.get and set cast a context to byte, so
 * values from 128 up travel as their low eight bits, for example 0x96 becomes the byte -106.
 */
package com.microchip.mplab.comm.avr;

public final class Jtagice3HousekeepingSetGetContexts {

    public static final int HOUSEKEEPING_CONTEXT_CONFIG = 0;
    public static final int HOUSEKEEPING_CONTEXT_ANALOG = 1;
    public static final int HOUSEKEEPING_CONTEXT_STATEMENT = 2;
    public static final int HOUSEKEEPING_CONTEXT_USB = 3;
    /**
     * 128 and 129 are 0x80 and 0x81, so the network contexts below begin at 0x82, right after
     * them.
     */
    public static final int HOUSEKEEPING_CONTEXT_STATISTICS = 128;
    public static final int HOUSEKEEPING_CONTEXT_DIAGNOSTICS = 129;

    /* Network configuration contexts */
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_USB_DEVICE_DESCRIPTOR = 0x82;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_USB_CONFIGURATION_DESCRIPTOR = 0x83;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_MANUFACTURER_ASCIIZ_STRING = 0x84;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_PRODUCT_ASCIIZ_STRING = 0x85;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_SERIAL_NUMBER_ASCIIZ_STRING = 0x86;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_TOOL_TRANSPORT_MODE = 0x87;
    /**
     * Values 0x88 through 0x8F are skipped between the transport mode context and this one.
     */
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_WIFI_STA_SSID = 0x90;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_WIFI_SEC_TYPE = 0x91;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_WIFI_STA_USERNAME = 0x92;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_WIFI_STA_PASSWORD = 0x93;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_ETHERNET_STATIC_IP = 0x94;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_ETHERNET_SUBNET_MASK = 0x95;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_ETHERNET_GATEWAY = 0x96;

}
