/*
 * Holds three CRC range codes, where XMEGA_CRC_ALL 0x03 equals XMEGA_CRC_APP | XMEGA_CRC_BOOT.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public final class JtagicemkiiCrcRanges {

public static final int XMEGA_CRC_APP = 0x01;
public static final int XMEGA_CRC_BOOT = 0x02;
public static final int XMEGA_CRC_ALL = 0x03;
}
