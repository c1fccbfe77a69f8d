/*
 * Names the 32 CMSIS-DAP vendor command IDs, 0x80 through 0x9F, the block the CMSIS-DAP standard
 * sets aside for vendor commands; the constant with suffix n always equals 0x80 + n.
 * CMSISDAP_Atmel gives meanings to several of these same values.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.cmsisdapvendorprotocol;

/*
 * Constants used with the CMSIS-DAP Connector Protocol
 */
public final class CMSISDAP_vendor_commands {
	/**
	 * Vendor 0 is the start of the block, 0x80, the same value as CMSISDAP_Atmel.AVR_CMD.
	 */
	public static final int CMSISDAP_VENDOR_0 			= 0x80;
	public static final int CMSISDAP_VENDOR_1 			= 0x81;
	public static final int CMSISDAP_VENDOR_2 			= 0x82;
	public static final int CMSISDAP_VENDOR_3 			= 0x83;
	public static final int CMSISDAP_VENDOR_4 			= 0x84;
	public static final int CMSISDAP_VENDOR_5 			= 0x85;
	public static final int CMSISDAP_VENDOR_6 			= 0x86;
	public static final int CMSISDAP_VENDOR_7 			= 0x87;
	public static final int CMSISDAP_VENDOR_8 			= 0x88;
	public static final int CMSISDAP_VENDOR_9 			= 0x89;
	/**
	 * Suffixes are decimal while values are hex: 0x80 + 10 = 0x8A, matching
	 * CMSISDAP_Atmel.DATA_POLLING_SERVICE.
	 */
	public static final int CMSISDAP_VENDOR_10 			= 0x8A;
	public static final int CMSISDAP_VENDOR_11 			= 0x8B;
	public static final int CMSISDAP_VENDOR_12 			= 0x8C;
	public static final int CMSISDAP_VENDOR_13 			= 0x8D;
	public static final int CMSISDAP_VENDOR_14 			= 0x8E;
	public static final int CMSISDAP_VENDOR_15 			= 0x8F;
	public static final int CMSISDAP_VENDOR_16 			= 0x90;
	public static final int CMSISDAP_VENDOR_17 			= 0x91;
	public static final int CMSISDAP_VENDOR_18 			= 0x92;
	public static final int CMSISDAP_VENDOR_19 			= 0x93;
	/**
	 * 0x80 + 20 = 0x94, the value CMSISDAP_Atmel uses for ATI_SCRIPTING_INTERFACE.
	 */
	public static final int CMSISDAP_VENDOR_20 			= 0x94;
	public static final int CMSISDAP_VENDOR_21 			= 0x95;
	public static final int CMSISDAP_VENDOR_22 			= 0x96;
	public static final int CMSISDAP_VENDOR_23 			= 0x97;
	public static final int CMSISDAP_VENDOR_24 			= 0x98;
	public static final int CMSISDAP_VENDOR_25 			= 0x99;
	public static final int CMSISDAP_VENDOR_26 			= 0x9A;
	public static final int CMSISDAP_VENDOR_27 			= 0x9B;
	public static final int CMSISDAP_VENDOR_28 			= 0x9C;
	public static final int CMSISDAP_VENDOR_29 			= 0x9D;
	public static final int CMSISDAP_VENDOR_30 			= 0x9E;
	/**
	 * 0x80 + 31 = 0x9F ends the vendor range; it equals CMSISDAP_Atmel.AVR_BOOT.
	 */
	public static final int CMSISDAP_VENDOR_31 			= 0x9F;
}
