package com.microchip.mplab.comm;

/** * This class manages the descriptor field for the Serial I/O as described
 * in MPLABComm.h header file StructSDI2_DEVICESTATUS_ . */
public class MPLABCommSerialDescriptor {

    // format of the descriptor is: (see MPLABComm.h for the authoritative definition)
	/*
	 typedef struct _SDI2_DEVICESTATUS_
	 {
		Hdr h; <<< 4 bytes
		U32			bitsPerByte;      // required (7 or 8) (bits 0 thru 5 ) <<< 4 bytes
		U32			baudsPerSecond;   // required (valid baud rates in Serial.c) <<< 4 bytes
		U32			stopBitsSelect:   // required (1,1.5,2)( bits 6 & 7) <<< 4 bytes
		U32			parityCheckingOn: // required (if odd or even is selected) (bit 8)
		U32			parityScheme;     // required (odd or even) (bits 9 & 10)
		U32			CTSValue;         // optional (driving value 0 or >1(high) ) (bits 11 & 12)
	}
	*/

	public static final int MPLABCOMM_BAUD_RATE_110    = 110;
	public static final int MPLABCOMM_BAUD_RATE_300    = 300;
	public static final int MPLABCOMM_BAUD_RATE_600    = 600;
	public static final int MPLABCOMM_BAUD_RATE_1200   = 1200;
	public static final int MPLABCOMM_BAUD_RATE_2400   = 2400;
	public static final int MPLABCOMM_BAUD_RATE_4800   = 4800;
	public static final int MPLABCOMM_BAUD_RATE_9600   = 9600;
	public static final int MPLABCOMM_BAUD_RATE_14400  = 14400;
	public static final int MPLABCOMM_BAUD_RATE_19200  = 19200;
	public static final int MPLABCOMM_BAUD_RATE_38400  = 38400;
	public static final int MPLABCOMM_BAUD_RATE_56000  = 56000;
	public static final int MPLABCOMM_BAUD_RATE_57600  = 57600;
	public static final int MPLABCOMM_BAUD_RATE_115200 = 115200;
	public static final int MPLABCOMM_BAUD_RATE_128000 = 128000;
	public static final int MPLABCOMM_BAUD_RATE_230400 = 230400;
	public static final int MPLABCOMM_BAUD_RATE_256000 = 256000;
	public static final int MPLABCOMM_BAUD_RATE_460800 = 460800;
	public static final int MPLABCOMM_BAUD_RATE_921600 = 921600;

	public static final int MPLABCOMM_PARITY_OFF   = 0;
	public static final int MPLABCOMM_PARITY_NONE  = 0;
	public static final int MPLABCOMM_PARITY_ODD   = 1;
	public static final int MPLABCOMM_PARITY_EVEN  = 2;
	public static final int MPLABCOMM_PARITY_MARK  = 3;
	public static final int MPLABCOMM_PARITY_SPACE = 4;

	public static final int MPLABCOMM_STOPBITS_1   = 0;
	public static final int MPLABCOMM_STOPBITS_1_5 = 1;
	public static final int MPLABCOMM_STOPBITS_2   = 2;

	/**
	 * Selector values for getValue/setValue: 0 means little-endian, and every other value is taken
	 * as big-endian.
	 */
	public static final int MPLABCOMM_LEND         = 0;
	public static final int MPLABCOMM_BEND         = 1;

	public int cBitsPerByte;
	public int cBaudRate;
	public int cStopBitsSelect;
	/**
	 * Kept separate from cParityScheme, which holds one of the MPLABCOMM_PARITY_ values.
	 */
	public boolean cParityCheckingOn;
	public int cParityScheme;
	public int cCTSValue;
	public int cRTSValue;
	public int cDTRValue;

	/**
	 * This is used to access and decode the 4-byte words of a byte array
	 * in the given endian mode.
	 * This implementation chooses endian-ness at run-time.  This allows
	 * for the preferred endian state of a host device to be abstracted
	 * away from this class.
	 * @param buf byte array
	 * @param offset into buf
	 * @param endianess
	 * @return 32-bit integer value
	 */
	public static int getValue( byte[] buf, int offset, int endianess) {
		// Reads four bytes starting at offset, so the buffer must hold offset + 4 bytes or an
		// index exception is thrown.
		int ret = 0;
		if(endianess == MPLABCOMM_LEND) {
			for(int i = 3; i >= 0; i--) {
				// The mask stops sign extension of negative bytes. Little-endian example: bytes 00
				// C2 01 00 build 0x0001C200 = 115200.
				ret = (ret << 8) | ((int)buf[offset + i] & 0x000000ff);
			}
		} else {
			for(int i = 0; i <= 3; i++) {
				// Big-endian takes the first byte as most significant: bytes 00 01 C2 00 give
				// 115200.
				ret = (ret << 8) | ((int)buf[offset + i] & 0x000000ff);
			}
		}
		return ret;
	}

	/**
	 * This is used to set 4-byte values into an emulated Big/Little Endian buffer.
	 *
	 * @param value
	 * @param buf
	 * @param offset into buf
	 * @param endianess
	 */
	public static void setValue(int value, byte[] buf, int offset, int endianess) {
		// Writes exactly four bytes at offset..offset+3; setValue followed by getValue with the
		// same selector returns the original int.
		if(endianess == MPLABCOMM_LEND) {
			for(int i = 0; i <= 3;  i++) {
				buf[offset +i] = (byte)(value & 0x000000ff);
				// The unsigned shift brings zeros in from the left, so negative values are split
				// into bytes without extra sign bits.
				value = value >>> 8;
			}
		} else {
			// Big-endian fills from the last byte backward, so the lowest byte lands at offset+3.
			for(int i = 3; i>= 0;  i--) {
				buf[offset +i] = (byte)(value & 0x000000ff);
				value = value >>> 8;
			}
		}
	}
}
