package com.microchip.mplab.mdbcore.powerdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;

/**
 * PowerMonDataConsumer used to process streaming power monitoring data in little endian byte order
 * which doesn't rely on commands to recognize tag, read count and program counter (PC)
 * information.
 * <p>
 *
 */
public class PowerMonDataConsumer_NoTag_LsbToMsb extends PowerMonDataConsumer{

	/**
	 * PowerMonDataConsumer constructor
	 * @param fileName
	 * @param dataPowerRegion
	 * @param streamingDataFormatInfo
	 *          StreamingDataExtendedFormatInfo object for the streaming data
	 * @param pcSelect
	 *          '1' or other: controls parse offset for pc
	 * @param is16Bit
	 */
	public PowerMonDataConsumer_NoTag_LsbToMsb(String fileName, int dataPowerRegion,
			StreamingDataExtendedFormatInfo streamingDataFormatInfo, String pcSelect, boolean is16Bit ) {
		super(fileName, dataPowerRegion, pcSelect, is16Bit);
		// Must be set before cEntrySize is computed, because the computation reads cRecordSize.
		this.streamingDataFormatInfo = streamingDataFormatInfo;

		// size of entry in CircularFileBuffer is equal to the size of one sample of power monitor data
		//  (= streamingDataFormatInfo.cRecordSize) plus the size of a PowerMonEntry's metadata
		cEntrySize = DATAMON_ENTRY_SIZE_ASYNC + streamingDataFormatInfo.cRecordSize;
		// Recomputed because the base constructor sized the file for 12-byte entries.
		cMaxByteSize = cMaxEntries * cEntrySize;

		// initialize pattern map for pattern check when opening file
		dataPattern.clear();
		// Pattern positions sit after the sample bytes, at the start of the metadata.
		dataPattern.put(streamingDataFormatInfo.cRecordSize, 0); // PC LSB locator
		dataPattern.put(streamingDataFormatInfo.cRecordSize + 3, 1);  // read count

		reset();
	}
	
	// assembles len bytes starting at beginPos into a value, first byte as least significant
	private long byteToLongMSBToLSB(byte[] b, int beginPos, int len) {
		long res = 0l;
		int shift = 0;
		int end = beginPos + len;
		for (int i = beginPos; i < end; i++) {
			// Byte i goes to bit 8*(i-beginPos). For example, bytes 34 12 give 0x1234. XOR acts
			// like OR because the shifted bytes never overlap.
			res ^= (long)(b[i] & 0xFF) << shift;
			shift += 8;
		}
		return res;
	}
	
	// parse pc starting at beginPos
	private long parsePC(byte[] b, int beginPos) {
		long pc = 0;
		// The width is cRecordSize bytes; more than 8 bytes would shift past the width of a long.
		return byteToLongMSBToLSB(b, beginPos, streamingDataFormatInfo.cRecordSize);
	}
	
	/**
	 * Returns the Entry at the specified index. e.g. circularFile[i]
	 * @param i
	 *          index
	 * @return
	 *          entry at index i
	 */
	@Override
	public PowerMonEntry getPowerMonEntry(int i) {
		byte[] byteData = new byte[cEntrySize];
		getEntry(byteData, 0, i, 1);
		long pc = parsePC(byteData, pcDataParseBeginPos);
		if (is16Bit) {
			// Clears bit 0 only, so the address is rounded down to an even value.
			pc &=  ~1; // zero out LSB to realign to 16bit instruction
		}
		return new PowerMonEntry(byteData, streamingDataFormatInfo.cRecordSize, dataPowerRegion, pc);
	}
}
