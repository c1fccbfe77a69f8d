/*
 * Five consecutive statement parameter codes, 0x00 through 0x04.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingStatementContextParameters {
    public static final int HOUSEKEEPING_STATEMENT_TABLE_TYPES = 0x00;
    public static final int HOUSEKEEPING_STATEMENT_PAGE_SIZE = 0x01;
    public static final int HOUSEKEEPING_STATEMENT_PROG_BYTES_LINEAR = 0x02;
    public static final int HOUSEKEEPING_STATEMENT_PROG_BYTES_PAGED = 0x03;
    public static final int HOUSEKEEPING_STATEMENT_SIZE = 0x04;
}
