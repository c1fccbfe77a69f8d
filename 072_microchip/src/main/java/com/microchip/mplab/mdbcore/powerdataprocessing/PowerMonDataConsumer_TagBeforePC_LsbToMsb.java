package com.microchip.mplab.mdbcore.powerdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;

/**
 * PowerMonDataConsumer used to process streaming power monitoring data in little endian byte order.
 * 
 * Streaming software trace format: tag bytes before PC
 * <p>
 *   
 */
public class PowerMonDataConsumer_TagBeforePC_LsbToMsb extends PowerMonDataConsumer{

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
	public PowerMonDataConsumer_TagBeforePC_LsbToMsb(String fileName, int dataPowerRegion,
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
		// Marks the first tag byte of each row. The step is tag length plus data length, so for 1
		// and 2 the positions are 0 and 3.
		for (int pos = 0; pos < streamingDataFormatInfo.cRecordSize; pos += streamingDataFormatInfo.cTagLength) {
			dataPattern.put(pos, 1); // tag locator
			pos += streamingDataFormatInfo.cDataLength;
		}
		dataPattern.put(streamingDataFormatInfo.cRecordSize, 0); // PC LSB locator
		dataPattern.put(streamingDataFormatInfo.cRecordSize + 3, 1);  // read count

		reset();
	}
	
	// parse pc starting at beginPos
	private long parsePC(byte[] b, int beginPos) {
		long pc = 0;
		int end = beginPos + streamingDataFormatInfo.cRecordSize;

		// streaming software trace format: tag bytes before PC
		int shift = 0;
		int index = beginPos;
		while (index < end) {
			// Skips the tag so the loop reads only that row's data bytes.
			index += streamingDataFormatInfo.cTagLength;
			for (int i = 0; i < streamingDataFormatInfo.cDataLength; i++) {
				// The shift keeps growing across rows, so the whole record forms one little-endian
				// value with the tags removed.
				pc ^= (long)(b[index] & 0xFF) << shift;
				shift += 8;
				index++;
			}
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
