package com.microchip.mplab.mdbcore.PICKit3Tool;

/**
 * Fixed byte buffer with helpers for the PK3 length field, which sits at offset 60 of the first
 * report.
 */
public class TXRXBuffer {
	byte[] buffer = null;

	//PK3 buffer has max size of 64
	//but the end of the buffer conains the length
	static final int MAX_SIZE_PER_REPORT = 64;
	//size of the int which will contain length
	static final int LEN_OF_LEN = 4;

	//the space meant for use by the user after stripping off the length
	static final int FIRST_REPORT_AVAILABLE_SPACE = (MAX_SIZE_PER_REPORT - LEN_OF_LEN);
	//where the length is within the first report
	static final int OFFSET_TO_LEN = MAX_SIZE_PER_REPORT - LEN_OF_LEN;
	
	public TXRXBuffer(int size) {
		assert (size >= MAX_SIZE_PER_REPORT);
		buffer = new byte[size];
		assert(buffer != null);
	}
	
	public int getLength() {
		byte[] lengthBuffer = new byte[LEN_OF_LEN];
		System.arraycopy(buffer, OFFSET_TO_LEN, lengthBuffer, 0, LEN_OF_LEN);
		// Rebuilds a little-endian int; byte 3 is not shifted here, so its mask keeps only the
		// sign bits, not the top byte.
		int len = lengthBuffer[0] & 0xff;
		len |= (lengthBuffer[1] << 8) & 0xff00;
		len |= (lengthBuffer[2] << 16) & 0xff0000;
		len |= lengthBuffer[3] & 0xff000000;
		return len;
	}

	public void setLength(int len) {
		byte[] lengthBuffer = new byte[LEN_OF_LEN];
		
		// Writes the length little-endian: 100 is stored as 64 00 00 00 at offsets 60 to 63.
		lengthBuffer[0] = (byte)(len & 0xff);
		lengthBuffer[1] = (byte)((len >> 8) & 0xff);
		lengthBuffer[2] = (byte)((len >> 16) & 0xff);
		lengthBuffer[3] = (byte)((len >> 24) & 0xff);
		System.arraycopy(lengthBuffer, 0, buffer, OFFSET_TO_LEN, LEN_OF_LEN);
	}
	
	public byte[] getBuffer() { return this.buffer; }
	
	/**
	 * Returns a new copy, so changes to the chunk never reach the buffer.
	 */
	public byte[] getChunkOfBuffer(int address, int len) {
		byte[] chunk = new byte[len];
		assert(chunk != null);
		
		System.arraycopy(buffer, address, chunk, 0, len);

		return chunk;
	}
}
