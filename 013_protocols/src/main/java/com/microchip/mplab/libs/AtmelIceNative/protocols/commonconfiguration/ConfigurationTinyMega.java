/*
 * Byte offsets of fields in one tiny/mega configuration block, laid out so most fields begin where
 * the previous one ends.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.commonconfiguration;

// TINYMEGA - common
public final class ConfigurationTinyMega {
	
		// 16-bit
		public final static int TMEGA_FLASH_PAGE_BYTES = 0;
		
		// 32-bit
		public final static int TMEGA_FLASH_BYTES = 2;
		/**
		 * 32-bit fields take four bytes each: 2 + 4 = 6 here, then 10, then 14.
		 */
		public final static int TMEGA_FLASH_BASE = 6;
		public final static int TMEGA_SMALLEST_BOOT_START = 10;
		
		// 16-bit
		public final static int TMEGA_SRAM_START = 14;
		
		/**
		 * Begins at 16 because the 16-bit SRAM start occupies bytes 14 and 15.
		 */
		public final static int TMEGA_EEPROM_BYTES = 16;
		public final static int TMEGA_EEPROM_PAGE_SIZE = 18;
		public final static int TMEGA_OCD_REV = 19;
		public final static int TMEGA_PAGEBUFFERS_PER_FLASH_BLOCK = 20;
		public final static int TMEGA_FULLPAGE_BITSTREAM = 21;
		/**
		 * Offset 23 has no name here, so the IO address block starts at 24.
		 */
		public final static int TMEGA_DEBUGWIRE_HARDWARE_BREAKPOINTS = 22;
		
		// IO Addresses
		public final static int TMEGA_OCDREG_ADDR = 24;
		public final static int TMEGA_EEARH_ADDR = 25;
		public final static int TMEGA_EEARL_ADDR = 26;
		public final static int TMEGA_EECR_ADDR = 27;
		public final static int TMEGA_EEDR_ADDR = 28;
		public final static int TMEGA_SPMCR_ADDR = 29;
		public final static int TMEGA_OSCCAL_ADDR = 30;
}
