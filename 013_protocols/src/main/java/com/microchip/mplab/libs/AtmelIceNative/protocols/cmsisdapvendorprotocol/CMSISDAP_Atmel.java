package com.microchip.mplab.libs.AtmelIceNative.protocols.cmsisdapvendorprotocol;

/**
 * Constants used with the CMSIS-DAP Connector Protocol
 * 
 */
public final class CMSISDAP_Atmel {
    
	// Vendor commands
	// Vendor command for device control
	public static final int AVR_CMD              		= 0x80;
	// Vendor commands for AVR Response
	public static final int AVR_RSP              		= 0x81;
	// Vendor commands for AVR Event
	public static final int AVR_EVT              		= 0x82;
	// Vendor command for Get target configuration
	public static final int AVR_GET_CONFIG       		= 0x83;
	// Vendor command for Set target configuration
	public static final int AVR_SET_CONFIG       		= 0x84;
	// Vendor command for custom reset configuration
	public static final int AVR_CUSTOM_RESET     		= 0x85;
	// Vendor command for custom erase pin configuration
	public static final int AVR_CUSTOM_ERASE_PIN 		= 0x86;
	// Vendor command for Serial Trace
    public static final int SERIAL_TRACE         		= 0x87;
	// Vendor command for EDBG Get Request
    public static final int EDBG_GET_REQUEST    		= 0x88;
    // Vendor command for EDBG Set Request
    public static final int EDBG_SET_REQUEST    		= 0x89;
    // Vendor command for Data Polling Service
    public static final int DATA_POLLING_SERVICE 		= 0x8A;
    // Vendor command for Macro Functions
    public static final int MACRO_FUNCTIONS      		= 0x8B;
    // Vendor command for ATI Scripting Interface
    public static final int ATI_SCRIPTING_INTERFACE    	= 0x94;
    // Vendor command for AVR boot
    public static final int AVR_BOOT              		= 0x9F;
    
}
