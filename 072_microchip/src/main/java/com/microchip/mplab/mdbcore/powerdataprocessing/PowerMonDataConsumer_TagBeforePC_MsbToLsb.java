package com.microchip.mplab.mdbcore.powerdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;

/**
 * PowerMonDataConsumer used to process streaming power monitoring data in big endian byte order.
 * 
 * Streaming software trace format: tag bytes before PC
 * <p>
 *  
 */
public class PowerMonDataConsumer_TagBeforePC_MsbToLsb extends PowerMonDataConsumer{
	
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
	public PowerMonDataConsumer_TagBeforePC_MsbToLsb(String fileName, int dataPowerRegion,
			StreamingDataExtendedFormatInfo streamingDataFormatInfo, String pcSelect, boolean is16Bit ) {
		super(fileName, dataPowerRegion, pcSelect, is16Bit);
		// Must be set before cEntrySize is computed, because the computation reads cRecordSize.
		this.streamingDataFormatInfo = streamingDataFormatInfo;

		// each entry in the CircularFileBuffer is the size of one sample of power monitor data (= streamingDataFormatInfo.cRecordSize)
		//  plus the size of a PowerMonEntry's metadata
		cEntrySize = DATAMON_ENTRY_SIZE_ASYNC + streamingDataFormatInfo.cRecordSize;
		// Recomputed because the base constructor sized the file for 12-byte entries.
		cMaxByteSize = cMaxEntries * cEntrySize;

		// initialize pattern map for pattern check when opening file
		dataPattern.clear();
		// These positions are fixed and are not derived from the tag or data lengths.
		dataPattern.put(0, 1); // PC MSB locator
		dataPattern.put(3, 1);
		dataPattern.put(streamingDataFormatInfo.cRecordSize, 0); // PC LSB locator
		dataPattern.put(streamingDataFormatInfo.cRecordSize + 3, 1);  // read count

		reset();
	}

	
	// parse pc starting at beginPos
	private long parsePC(byte[] b, int beginPos) {
		long pc = 0;
		int beginPowerData = beginPos + streamingDataFormatInfo.cRecordSize;

		// streaming software trace format: tag bytes before PC
		int row = 0;
		int shiftUp = (8 * streamingDataFormatInfo.cDataLength);
		// The index advances only inside the body, by the tag length and then the data length.
		for (int index = beginPos; index < beginPowerData; ) {
			long pcRow = 0;
			index += streamingDataFormatInfo.cTagLength;
			for (int i = 0; i < streamingDataFormatInfo.cDataLength; i++) {
				pcRow = (pcRow << 8) + (b[index++] & 0xFF);
			}
			// Row 0 is least significant, and each row is read big endian after skipping its tag
			// bytes.
			pc ^= pcRow << (shiftUp * row++);
		}
		return pc;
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
