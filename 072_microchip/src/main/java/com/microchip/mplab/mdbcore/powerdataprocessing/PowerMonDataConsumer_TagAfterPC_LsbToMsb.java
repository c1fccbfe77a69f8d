package com.microchip.mplab.mdbcore.powerdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;

/**
 * PowerMonDataConsumer used to process streaming power monitoring data in little endian byte order.
 * 
 * Streaming software trace format: tag bytes after PC
 * <p>
 *   
 */
public class PowerMonDataConsumer_TagAfterPC_LsbToMsb extends PowerMonDataConsumer{
	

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
	public PowerMonDataConsumer_TagAfterPC_LsbToMsb(String fileName, int dataPowerRegion,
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
		// Fixed offsets within the sample area, added alongside the two metadata positions below.
		dataPattern.put(2, 0); // PC LSB locator
		dataPattern.put(5, 0);
		dataPattern.put(streamingDataFormatInfo.cRecordSize, 0); // PC LSB locator
		dataPattern.put(streamingDataFormatInfo.cRecordSize + 3, 1);  // read count

		reset();
	}
	
	// parse pc starting at beginPos
	private long parsePC(byte[] b, int beginPos) {
		long pc = 0x8000000000000000L;

		// streaming software trace format: tag bytes after PC
		int index = beginPos;
		// Each row holds cDataLength PC bytes followed by cTagLength tag bytes. For example, an
		// 8-byte record with 2 and 2 gives 2 rows.
		int rowNum = streamingDataFormatInfo.cRecordSize / (streamingDataFormatInfo.cTagLength + streamingDataFormatInfo.cDataLength);
		int shift = 0;
		// The initial "no PC" value stays only when the record has no row.
		if (rowNum > 0) {
			pc = 0;
		}
		for (int row = 0; row < rowNum; row++) {
			// Each row's bytes are combined into pc above the previous rows' bytes.
			pc ^= (long)(b[index++] & 0xFF) << shift;
			shift += 8;
			for (int i = 1; i < streamingDataFormatInfo.cDataLength; i++) {
				pc ^= (long)(b[index++] & 0xFF) << shift;
				shift += 8;
			}
			// Skips this row's tag bytes so the next row starts at its PC bytes.
			index += streamingDataFormatInfo.cTagLength;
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
