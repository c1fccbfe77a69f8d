package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**   
 * Universal constants that apply to both ATI and EDBG Protocol
 * 
 */
public interface rootConstants { 
	
	///Delimiter used to seperate consecutive messages when sent back over the HID API
	int TOKEN0 = 27;
	///Delimiter used to seperate consecutive messages when sent back over the HID API
	int TOKEN1 = 14;
	///Delimiter that is used to mark the end of a message	
	int EOP = 0x0D;
	
}
