/*
 * Context codes for set and get. The low values 0x00 to 0x03 name config, analog, statement and
 * USB contexts; from 0x80 the codes have the high bit set, covering statistics, diagnostics, USB
 * descriptors and strings at 0x80 to 0x87, then network settings at 0x90 to 0x96.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingSetGetContexts {
    public static final int HOUSEKEEPING_CONTEXT_CONFIG             = 0x00;
    public static final int HOUSEKEEPING_CONTEXT_ANALOG             = 0x01;
    public static final int HOUSEKEEPING_CONTEXT_STATEMENT          = 0x02;
    public static final int HOUSEKEEPING_CONTEXT_USB                = 0x03;
    /**
     * Codes 0x04 to 0x7F have no name here; statistics starts the high-bit range at 0x80.
     */
    public static final int HOUSEKEEPING_CONTEXT_STATISTICS         = 0x80;
    public static final int HOUSEKEEPING_CONTEXT_DIAGNOSTICS        = 0x81;

    /**
     * The NETWORK names continue the same run right after diagnostics, 0x82 to 0x87.
     */
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_USB_DEVICE_DESCRIPTOR = 0x82;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_USB_CONFIGURATION_DESCRIPTOR = 0x83;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_MANUFACTURER_ASCIIZ_STRING = 0x84;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_PRODUCT_ASCIIZ_STRING = 0x85;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_SERIAL_NUMBER_ASCIIZ_STRING = 0x86;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_TOOL_TRANSPORT_MODE = 0x87;

    /**
     * Wi-Fi and Ethernet settings take their own run, 0x90 to 0x96.
     */
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_WIFI_STA_SSID = 0x90;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_WIFI_SEC_TYPE = 0x91;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_WIFI_STA_USERNAME = 0x92;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_WIFI_STA_PASSWORD = 0x93;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_ETHERNET_STATIC_IP = 0x94;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_ETHERNET_SUBNET_MASK = 0x95;
    public static final int HOUSEKEEPING_CONTEXT_NETWORK_ETHERNET_GATEWAY = 0x96;

}
