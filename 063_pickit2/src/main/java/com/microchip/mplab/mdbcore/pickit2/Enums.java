/*
 * Groups the fixed codes used by this package into nested enums. Some are plain lists of states,
 * identified only by name and declaration order. The rest give each constant a fixed byte, read
 * back through getValue (getVal for MemObjType). Each byte field is assigned only in its
 * constant's constructor, so no state changes at run time. Java bytes are signed, so any code
 * written from 0x80 up reads back negative, and callers that need the 0..255 number must mask it
 * with 0xFF.
 */
package com.microchip.mplab.mdbcore.pickit2;

/*
* Description	   	: This class models the different enumnerations required by PicKit2
*/

public class Enums
{
//------------------------------------------------------------
// TOOL TYPE
//------------------------------------------------------------

	enum ToolInstanceType
	{
		/**
		 * Stored as (byte)0xFF, so getValue returns -1, not 255, and comparing it with an int 255
		 * without masking fails.
		 */
		TT_UNITIALIZED	((byte)0xFF),
		TT_DEBUGGER		((byte) 0),
		TT_PROGRAMMER	((byte) 1),
		/**
		 * TT_SIZE's value 2 equals the number of constants before it that have real values, 0 and
		 * 1.
		 */
		TT_SIZE			((byte) 2);

		private byte value;
		ToolInstanceType(byte x)
		{
			 value = x;
		}
		public byte getValue()
		{
			return value;
		}
	}

//------------------------------------------------------------
// COMMON CONTINUATION TYPEs
//------------------------------------------------------------

	static enum CommonContType
	{
		/**
		 * Has no byte value, so only its name and ordinal 0 identify it.
		 */
		CCT_BASIC
	}
//------------------------------------------------------------
// COMMAND ORGIN IDs
//------------------------------------------------------------

	static enum CommandID
	{
		/**
		 * Values run from 0 to 19 with no gaps, in declaration order, so for these twenty
		 * constants ordinal() and getValue() agree.
		 */
		CID_PROGRAM			((byte) 0),
		CID_READ			((byte) 1),
		CID_VERIFY			((byte) 2),
		CID_ERASE			((byte) 3),
		CID_BLANK_CHECK		((byte) 4),
		CID_SETTINGS		((byte) 5),

		CID_RUN				((byte) 6),
		CID_STEP			((byte) 7),
		CID_STEP_OVER		((byte) 8),
		CID_RESET			((byte) 9),
		CID_HALT            ((byte) 10),
		CID_MCLR_UP         ((byte) 11),
		CID_MCLR_DN         ((byte) 12),
		CID_READ_EEDATA     ((byte) 13),

		CID_ABORT			((byte) 14),
		CID_DOWNLOAD_OS     ((byte) 15),
		CID_CONNECT			((byte) 16),
		CID_ADV_BPS			((byte) 17),
		
		CID_VDD_ON			((byte) 18),
		CID_VDD_OFF			((byte) 19),

		/**
		 * CID_SIZE is 20, one past the highest value, while CID_FIRST and CID_LAST repeat 0 and
		 * 19. A lookup that scans values() for byte 0 finds CID_PROGRAM before CID_FIRST, and
		 * CID_FIRST's ordinal is 21 while its value is 0.
		 */
		CID_SIZE			((byte) 20),
		
		CID_FIRST			((byte) 0),
		CID_LAST			((byte) 19);

		private byte value;
		CommandID(byte x)
		{
			 value = x;
		}
		public byte getValue()
		{
			return value;
		}
	}

//------------------------------------------------------------
// Data objecy type
//------------------------------------------------------------

    public static enum MemObjType
	{
        MOT_STANDARD            ((byte) 0x00), // normal data read/written
        MOT_PROGRAM             ((byte) 0x01), // program memory
        MOT_CONFIG              ((byte) 0x02), // config settings
        MOT_FILE_REGISTER       ((byte) 0x03), // file register data
        MOT_PROGRAM_TMSC        ((byte) 0x04), // program memory, TMSC devices
        MOT_FILE_REGISTER16     ((byte) 0x05), // file register data, 16-bit
        MOT_CONFIG33F           ((byte) 0x06); // config settings 33F style

        private byte val;
        /**
         * Codes 0x00 to 0x06 match the ordinals. This enum is public, and its accessor is named
         * getVal rather than getValue.
         */
        MemObjType (byte x){ val = x; }
        public byte getVal() { return val; }
    }

//------------------------------------------------------------
// range type
//------------------------------------------------------------

	enum RangeType
	{
		/**
		 * This enum, like MemRangeType, TargetState and MCLRState, holds no explicit code.
		 * ordinal() follows declaration order, so inserting or reordering constants shifts the
		 * numbers of every constant after them.
		 */
		RT_FULL_RANGE			,
		RT_USED					,
		RT_FULL_RANGE_IF_USED	
	}


//------------------------------------------------------------
// memory range type
//------------------------------------------------------------

	enum MemRangeType
	{
		MRT_NORMAL				,
		MRT_RESERVED			,
		MRT_REMAP
	}

//------------------------------------------------------------
// Target State
//------------------------------------------------------------

	enum TargetState
	{
		TS_RESET				,
		TS_RUN					,
		TS_HALT                  ,
		TS_PROG
	}

//------------------------------------------------------------
// MCLR State
//------------------------------------------------------------

	enum MCLRState
	{
		MS_VLL					,
		MS_VDD					,
		MS_VPP
	}


//---------------------------------------------------------------
// FW commands
//---------------------------------------------------------------

	enum FWCommands
	{
		/**
		 * The codes are not contiguous: three single codes, then 0xA0 through 0xAF in steps of
		 * one, then 0xB2, leaving 0xB0 and 0xB1 unused. Every code from 0xA0 up is negative as a
		 * Java byte, for example 0xA0 reads back as -96.
		 */
		FWCMD_ENTER_BOOTLOADER          ((byte) 0x42),
		FWCMD_NO_OPERATION              ((byte) 0x5A),
		FWCMD_FIRMWARE_VERSION          ((byte) 0x76),

		FWCMD_SETVDD                    ((byte) 0xA0),
		FWCMD_SETVPP                    ((byte) 0xA1),
		FWCMD_READ_STATUS               ((byte) 0xA2),
		FWCMD_READ_VOLTAGES             ((byte) 0xA3),
		FWCMD_DOWNLOAD_SCRIPT           ((byte) 0xA4),
		FWCMD_RUN_SCRIPT                ((byte) 0xA5),
		FWCMD_EXECUTE_SCRIPT            ((byte) 0xA6),
		FWCMD_CLR_DOWNLOAD_BUFFER       ((byte) 0xA7),
		FWCMD_DOWNLOAD_DATA             ((byte) 0xA8),
		FWCMD_CLR_UPLOAD_BUFFER         ((byte) 0xA9),
		FWCMD_UPLOAD_DATA               ((byte) 0xAA),
		FWCMD_CLR_SCRIPT_BUFFER         ((byte) 0xAB),
		FWCMD_UPLOAD_DATA_NOLEN         ((byte) 0xAC),
		FWCMD_END_OF_BUFFER             ((byte) 0xAD),
		FWCMD_RESET                     ((byte) 0xAE),
		FWCMD_SCRIPT_BUFFER_CHKSM       ((byte) 0xAF),
        FWCMD_RD_INTERNAL_EE            ((byte) 0xB2),
		;

		private byte value;
		FWCommands(byte x)
		{
			 value = x;
		}
		public byte getValue()
		{
			return value;
		}
	}


//---------------------------------------------------------------
// BL commands
//---------------------------------------------------------------

	enum BLCommands
	{
		BLCMD_READ_FW_FLASH         ((byte) 0x01),
		BLCMD_WRITE_FW_FLASH        ((byte) 0x02),
		BLCMD_ERASE_FW_FLASH        ((byte) 0x03),
		/**
		 * 0xFF makes getValue return -1, the same byte as TT_UNITIALIZED and SCMD_VDD_ON, so a raw
		 * byte alone does not show which enum it came from.
		 */
		BLCMD_EXIT_BOOTLOAD         ((byte) 0xFF),
		;

		private byte value;
		BLCommands(byte x)
		{
			 value = x;
		}
		public byte getValue()
		{
			return value;
		}
	}
//---------------------------------------------------------------
// Script Commands
//---------------------------------------------------------------

	enum ScriptCommands
	{
		/**
		 * Codes descend by one from 0xFF with no gap, so the constant at ordinal i holds 0xFF - i:
		 * SCMD_CONST_WRITE_DL, at ordinal 45, holds 0xD2. Every code is 0x80 or above and so
		 * negative as a Java byte, for example 0xD2 reads back as -46.
		 */
		SCMD_VDD_ON             ((byte) 0xFF),
		SCMD_VDD_OFF            ((byte) 0xFE),
		SCMD_VDD_GND_ON         ((byte) 0xFD),
		SCMD_VDD_GND_OFF        ((byte) 0xFC),
		SCMD_VPP_ON             ((byte) 0xFB),
		SCMD_VPP_OFF            ((byte) 0xFA),
		SCMD_VPP_PWM_ON         ((byte) 0xF9),
		SCMD_VPP_PWM_OFF        ((byte) 0xF8),
		SCMD_MCLR_GND_ON        ((byte) 0xF7),
		SCMD_MCLR_GND_OFF       ((byte) 0xF6),
		SCMD_BUSY_LED_ON        ((byte) 0xF5),
		SCMD_BUSY_LED_OFF       ((byte) 0xF4),
		SCMD_SET_ICSP_PINS      ((byte) 0xF3),
		SCMD_WRITE_BYTE_LITERAL ((byte) 0xF2),
		SCMD_WRITE_BYTE_BUFFER  ((byte) 0xF1),
		SCMD_READ_BYTE_BUFFER   ((byte) 0xF0),
		SCMD_READ_BYTE          ((byte) 0xEF),
		SCMD_WRITE_BITS_LITERAL ((byte) 0xEE),
		SCMD_WRITE_BITS_BUFFER  ((byte) 0xED),
		SCMD_READ_BITS_BUFFER   ((byte) 0xEC),
		SCMD_READ_BITS          ((byte) 0xEB),
		SCMD_SET_ICSP_SPEED     ((byte) 0xEA),
		SCMD_LOOP               ((byte) 0xE9),
		SCMD_DELAY_LONG         ((byte) 0xE8),
		SCMD_DELAY_SHORT        ((byte) 0xE7),
		SCMD_IF_EQ_GOTO         ((byte) 0xE6),
		SCMD_IF_GT_GOTO         ((byte) 0xE5),
		SCMD_GOTO_INDEX         ((byte) 0xE4), 
		SCMD_EXIT_SCRIPT        ((byte) 0xE3), 
		SCMD_PEEK_SFR           ((byte) 0xE2), 
		SCMD_POKE_SFR           ((byte) 0xE1), 
		SCMD_ICDSLAVE_RX        ((byte) 0xE0), 
		SCMD_ICDSLAVE_TX_LIT    ((byte) 0xDF), 
		SCMD_ICDSLAVE_TX_BUF    ((byte) 0xDE), 
		SCMD_LOOP_BUFFER        ((byte) 0xDD), 
		SCMD_ICSP_STATES_BUFFER ((byte) 0xDC), 
		SCMD_POP_DOWNLOAD		((byte) 0xDB),
		SCMD_COREINST18			((byte) 0xDA), 
		SCMD_COREINST24			((byte) 0xD9), 
		SCMD_NOP24				((byte) 0xD8), 
		SCMD_VISI24				((byte) 0xD7), 
		SCMD_RD2_BYTE_BUFFER   ((byte) 0xD6),
		SCMD_RD2_BITS_BUFFER   ((byte) 0xD5),
		SCMD_WRITE_BUFWORD_W	((byte) 0xD4),
		
		SCMD_WRITE_BUFBYTE_W	((byte) 0xD3),
		SCMD_CONST_WRITE_DL		((byte) 0xD2),

		;

		private byte value;
		ScriptCommands(byte x)
		{
			 value = x;
		}
		public byte getValue()
		{
			return value;
		}
	}

//------------------------------------------------------------
// DBG CONTINUATION TYPEs
//------------------------------------------------------------

	static enum DbgContType
	{
		/**
		 * Codes 0x00 to 0x0C equal the ordinals. The numbering is separate from ProgContType's:
		 * 18F is 0x04 here but 0x03 there, so a byte from one enum cannot be decoded with the
		 * other.
		 */
		DCT_BASIC               ((byte) 0x00),
		DCT_MIDRANGE            ((byte) 0x01),
		DCT_H_MIDRANGE          ((byte) 0x02),
		DCT_H_16F716            ((byte) 0x03),
		DCT_18F                 ((byte) 0x04),
		DCT_18F_EGG             ((byte) 0x05),
		DCT_H_BASELINE          ((byte) 0x06),
		DCT_24FJ                ((byte) 0x07),
		DCT_33FJ                ((byte) 0x08),
		DCT_30F                 ((byte) 0x09),
		DCT_18F_V2              ((byte) 0x0A),
		DCT_18J					((byte) 0x0B),
		DCT_18J_V2				((byte) 0x0C),
		;

		private byte value;
		DbgContType(byte x)
		{
			 value = x;
		}
		public byte getValue()
		{
			return value;
		}
	}

//------------------------------------------------------------
// PROG CONTINUATION TYPEs
//------------------------------------------------------------

	static enum ProgContType
	{
		/**
		 * Codes 0x00 to 0x09 equal the ordinals.
		 */
		PCT_BASIC               ((byte) 0x00),
		PCT_MIDRANGE            ((byte) 0x01),
		PCT_BASELINE            ((byte) 0x02),
		PCT_18F                 ((byte) 0x03),
		PCT_24FJ                ((byte) 0x04),
		PCT_18J					((byte) 0x05),
		PCT_24HJ                ((byte) 0x06),
		PCT_30F                 ((byte) 0x07),
		PCT_18V2                ((byte) 0x08),
		PCT_24FKA               ((byte) 0x09),
		;

		private byte value;
		ProgContType(byte x)
		{
			 value = x;
		}
		public byte getValue()
		{
			return value;
		}
	}


}
