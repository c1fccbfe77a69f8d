package com.microchip.mplab.mdbcore.powerdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;

/**
 * PowerMonDataConsumer used to process streaming power monitoring data in big endian byte order.
 * 
 * Streaming software trace format: tag bytes after PC
 * <p>
 *  
 */
public class PowerMonDataConsumer_TagAfterPC_MsbToLsb extends PowerMonDataConsumer{
	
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
	public PowerMonDataConsumer_TagAfterPC_MsbToLsb(String fileName, int dataPowerRegion,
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
		dataPattern.put(2, 0); // PC LSB locator
		dataPattern.put(5, 0);
		dataPattern.put(streamingDataFormatInfo.cRecordSize, 0); // PC LSB locator
		dataPattern.put(streamingDataFormatInfo.cRecordSize + 3, 1);  // read count

		reset();
	}

	
	// parse pc starting at beginPos
	private long parsePC(byte[] b, int beginPos) {
		long pc = 0;
		int beginPowerData = beginPos + streamingDataFormatInfo.cRecordSize;

		// streaming software trace format: tag bytes after PC
		int row = 0;
		// Each row contributes cDataLength bytes, so row n is shifted up by n times that many
		// bits.
		int shiftUp = (8 * streamingDataFormatInfo.cDataLength);
		// The inner loop advances index over the data bytes, and this step skips the tag. Record
		// bytes are assumed to divide evenly into rows.
		for (int index = beginPos; index < beginPowerData; index += streamingDataFormatInfo.cTagLength) {
			long pcRow = 0;
			for (int i = 0; i < streamingDataFormatInfo.cDataLength; i++) {
				pcRow = (pcRow << 8) + (b[index++] & 0xFF);
			}
			// Rows are stacked low first, so row 0 holds the least significant part; within a row
			// the bytes are big endian. For example, rows 12 34 and 56 78 give 0x56781234.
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
