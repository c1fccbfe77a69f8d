/*
 * Two statement table types, linear 0x00 and paged 0x01.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingStatementTableTypeBits {
    public static final int HOUSEKEEPING_STATEMENT_TABLE_TYPE_LINEAR = 0x00;
    public static final int HOUSEKEEPING_STATEMENT_TABLE_TYPE_PAGED = 0x01;
}
