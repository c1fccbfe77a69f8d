package com.microchip.mplab.libs.AtmelIceNative.protocols.commonconfiguration;

/**
 * Tiny Ocd Revisions
 */
public final class TinyOcdRevisions {
	
	/** OCD revision 1, Early ATTinys */
	public static final int DEBUGWIRE_OCD_REV_1 = 0x00;
    /** OCD revision 2, ATTiny with 2 breakpoints */
	public static final int DEBUGWIRE_OCD_REV_2 = 0x01;
	/** OCD revision 3, ATTiny with 3 breakpoints */
	public static final int DEBUGWIRE_OCD_REV_3 = 0x02;
	
}
