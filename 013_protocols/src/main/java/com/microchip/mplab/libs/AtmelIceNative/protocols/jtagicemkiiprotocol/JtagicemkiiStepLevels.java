/*
 * Holds two step level codes, 0x01 and 0x02; zero matches neither.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public final class JtagicemkiiStepLevels {
public static final int LOW_LEVEL = 0x01;
public static final int HIGH_LEVEL = 0x02;
}
