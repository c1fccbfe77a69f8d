package com.microchip.mplab.libs.AtmelIceNative.protocols.commonconfiguration;

/**
 * ATmega Ocd Revisions
 */
public final class MegaOcdRevisions {
	/** JTAG OCD revision A */
    public static final int JTAG_OCD_REVA = 0x00;
    /** JTAG OCD revision B */
    public static final int JTAG_OCD_REVB = 0x01;
    /** JTAG OCD revision C */
    public static final int JTAG_OCD_REVC = 0x02;
    /** JTAG OCD revision D version 1 */
    public static final int JTAG_OCD_REVD1 = 0x03;
    /** JTAG OCD revision D version 2 */
    public static final int JTAG_OCD_REVD2 = 0x04;
}
