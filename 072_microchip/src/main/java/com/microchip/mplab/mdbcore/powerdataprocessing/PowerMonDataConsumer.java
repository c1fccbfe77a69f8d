package com.microchip.mplab.mdbcore.powerdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularFileBuffer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Data consumer used by power monitoring. Uses CircularFileBuffer to store power monitoring data
 * offloaded from the tool.
 *
 */
public class PowerMonDataConsumer implements DataConsumerInterface, DataFileAccessorInterface,
		PowerMonDataAccessor {

	// indicates whether the data consumer is initialized and ready to use
	private boolean cInitialized = false;

	/**
	 * Starts true so the first receive call is accepted; close() polls this flag until it is true
	 * again.
	 */
	private boolean cIsDone = true;

	/**
	 * Stays null until initialize() runs, so every accessor falls back to an error code until
	 * then.
	 */
	private CircularFileBuffer cCircularFile = null;

	private String cFileName;

	protected long cMaxEntries; // defines the number of entries that should be ideally fit in the circular file

	protected int cEntrySize;   // defines the size of one entry in the circular file

	protected long cMaxByteSize; // indicates the max byte size of the circular file

	public static final int DATAMON_ENTRY_SIZE_ASYNC = 12; // used by default in the base class

	protected PowerMonProfiling.PowerMonSampleType type = PowerMonProfiling.PowerMonSampleType.POWERMON_ASYNC; // type of the sample rate and size

	protected StreamingDataExtendedFormatInfo streamingDataFormatInfo; // information about the specifics of the streaming data format that is processed

	// stores power region of power monitoring data file for processing
	protected int dataPowerRegion;

	// begin position when parsing the program counter from the data
	protected int pcDataParseBeginPos;

	// controls 16 bit alignment of pc when 16 bit modules
	protected boolean is16Bit;

	// default number of entries of the circular file
	private static final int DEF_MAX_ENTRIES = 10000;

	// used to perform a pattern-based check when opening the data file: checks for zero at specific
	// positions and for 0xFF on other positions which would indicate enough empty space for a new entry
	protected HashMap<Integer, Integer> dataPattern;

	// true when the circular file supports matchPattern check on file open, otherwise false
	protected boolean patternCheckAvailable;

	/**
	 * PowerMonDataConsumer constructor
	 * @param fileName
	 * @param dataPowerRegion
	 * @param pcSelect
	 *          '1' or other: controls parse offset for pc
	 * @param is16Bit
	 */
	public PowerMonDataConsumer(String fileName, int dataPowerRegion, String pcSelect, boolean is16Bit) {
		// Any subclass constructor runs this body first, so subclasses overwrite the entry size
		// and pattern set here.
		super();
		cFileName = fileName;	
		this.dataPowerRegion = dataPowerRegion;		
		
		// initialize values
		cMaxEntries = DEF_MAX_ENTRIES;
		cEntrySize = DATAMON_ENTRY_SIZE_ASYNC;
		// With the defaults this is 10000 entries of 12 bytes, giving 120000 bytes.
		cMaxByteSize = cMaxEntries * cEntrySize;

		// Only the exact string "1" selects offset 3; any other value, including an empty string,
		// selects offset 0. A null pcSelect throws here.
		pcDataParseBeginPos = pcSelect.equals("1") ?	3 : 0;

		this.is16Bit = is16Bit;
		// initialize hashmap with values for pattern check
		dataPattern = new HashMap<>();
		// Keys are byte positions within an entry; values are 0 or 1 as passed on to the circular
		// file's pattern check on open for read.
		dataPattern.put(0, 0);   // program counter: 00
		dataPattern.put(3, 1); // read count: ff

		// reset() only returns a status code, so the buffer is still null after construction until
		// initialize() or a setter runs.
		reset();
	}

	/**
	 * This method can be used to receive data from the streaming interface
	 *
	 * @param destination
	 *          the numerical address of the streamer
	 * @param count
	 *          the number of bytes contained in data
	 * @param data
	 *          the actual data bytes
	 * @param originator
	 *          the numerical index of the sender
	 * @return
	 */
	public int receive(long destination, int count, byte[] data, Object originator) {

		// A call that arrives while another write is in progress is rejected rather than queued.
		if (!cIsDone) {
			return StreamingDataEnums.eSDResult.SD_RESULT_BUSY.getValue(); 	// system is still busy
		}
		// the destination address is not evaluated: all received data goes to the file buffer
		cIsDone = false;

		// Returning here restores cIsDone so isDone() and close() are not left waiting.
		if (!cInitialized) {
			cIsDone = true;
			return StreamingDataEnums.eSDResult.SD_RESULT_SETUP_FAILED.getValue(); 	// setup failed
		}

		// Writes count bytes from the start of data; data must hold at least count bytes.
		cCircularFile.write(data, 0, count);

		cIsDone = true;
		return 0;
	}

	public int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
		return StreamingDataEnums.eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
	}

	public int receive(Object data, Object originator) {
		return StreamingDataEnums.eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
	}

	public int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
		// Not used (And thus, not implemented)
		return StreamingDataEnums.eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
	}

	public int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
		// Not used (And thus, not implemented)
		return StreamingDataEnums.eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
	}

	public int receiveNoThreading(Object data, Object originator) {
		// Not used (And thus, not implemented)
		return StreamingDataEnums.eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
	}

	public int receiveClone(long destination, int count, byte[] data, Object originator) {
		// Not used (And thus, not implemented)
		return StreamingDataEnums.eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
	}

	public int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
		// Not used (And thus, not implemented)
		return StreamingDataEnums.eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
	}

	public int receiveClone(Object data, Object originator) {
		// Not used (And thus, not implemented)
		return StreamingDataEnums.eSDResult.SD_RESULT_NOT_IMPLEMENTED.getValue();
	}

	/**
	 * If there is a need to get informed of limits and there is no additional data that is sent to the
	 * PowerMonDataConsumer, the implementation of getLimits should return 'null' (but should not throw
	 * an exception)
	 */
	public Object getLimits() {
		return null;
	}

	/**
	 * Indicates to the TraceDataProcessorManager whether a PowerMonDataConsumer is still processing
	 * data or not. TraceDataProcessorManager can only replace/remove data consumers when this function
	 * returns true.
	 */
	public boolean isDone() {
		return cIsDone;
	}

	/**
	 * Does nothing for this data consumer and always reports success.
	 */
	public int reset() {
		return StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR.getValue();
	}

	@Override
	public int open(int accessMode, boolean shareWrite) {
		int result;
		if (cCircularFile != null) {
			if (patternCheckAvailable) {
				// set data pattern for checking on opening file for read
				cCircularFile.setMatchPatternOnOpenForRead(dataPattern);
			}

			// The third argument is passed as the open options; reInitialize() later reopens with
			// whatever getLastOpenOptions() reports.
			result = cCircularFile.open(accessMode, shareWrite, 3);
		} else {
			// Returned when no buffer has been created yet, that is, before initialize() or a
			// setter has run.
			result = -109;
		}
		return result;
	}

	@Override
	public int close() {
		// Stays -109 when there is no buffer, which matches the code open() returns in the same
		// case.
		int result = -109;
		// Any exception from the sleep, including an interrupt, ends the wait and the file is
		// closed anyway.
		try { // give queue a moment to empty (if data is still being taken in)
			while (!cIsDone) {
				Thread.sleep(50);
			}
		} catch (Exception e) {
		}
		if (cCircularFile != null) {
			if (patternCheckAvailable) {
				// remove data pattern from circular file
				cCircularFile.setMatchPatternOnOpenForRead(null);
			}

			result = cCircularFile.close();
		}
		return result;
	}

	@Override
	public int resetFile() {
		int result = StreamingDataEnums.eSDResult.SD_RESULT_NOT_DEFINED.getValue();
		if (cCircularFile != null) {
			result = cCircularFile.clear();
		}
		return result;
	}

	@Override
	public int getEntrySize() {
		return cEntrySize;
	}

	@Override
	public long getEntryCount() {
		long result = StreamingDataEnums.eSDResult.SD_RESULT_NOT_DEFINED.getValue();
		if (cCircularFile != null) {
			result = cCircularFile.getActiveRecordCount();
		}
		return result;
	}

	@Override
	public int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
		int result = StreamingDataEnums.eSDResult.SD_RESULT_NOT_DEFINED.getValue();
		if (cCircularFile != null) {
			result = cCircularFile.readRecord(dstBuf, dstStart, entryIndex, entryCount);
		}
		return result;
	}

	@Override
	public long getEntryLimit() {
		return cMaxEntries;
	}

	// Note: cCircularFile must have been opened successfully before using this function
	@Override
	public int getRecordType() {
		int result = StreamingDataEnums.eSDResult.SD_RESULT_NOT_DEFINED.getValue();
		if (cCircularFile != null) {
			result = cCircularFile.getRecordType();
		}
		return result;
	}

	/**
	 * Set new file name. Will re-initialize the data consumer to support new file name.
	 */
	@Override
	public int setFileName(String filePathName) {
		// reInitialize() closes the previous buffer and carries its record type and open state
		// over to the new file.
		cFileName = filePathName.substring(0);
		reInitialize();
		return 0;
	}

	@Override
	public String getFileName() {
		return cFileName;
	}

	@Override
	public int setEntrySize(int entrySize) { // preferential options: use defaults, set max number of entries or set max file size
		int oldSize = cEntrySize;
		cEntrySize = entrySize;
		// This keeps the byte budget fixed. For example, 120000 bytes with a new entry size of 16
		// gives 7500 entries. An entry size of 0 throws ArithmeticException here.
		cMaxEntries = cMaxByteSize / cEntrySize; // ensure old file size is not lost.
		reInitialize();
		return oldSize;
	}

	@Override
	public long setMaxFileSize(long numberOfBytes) {
		// Rejects a size that cannot hold even a single entry; on rejection the state is left
		// unchanged.
		if (numberOfBytes < cEntrySize) {
			return -1;
		}
		long oldSize = cMaxByteSize;
		cMaxByteSize = numberOfBytes;
		cMaxEntries = cMaxByteSize / cEntrySize; // ensure old file size is not lost.
		reInitialize();
		return oldSize;
	}

	@Override
	public long getMaxFileSize() {
		return cMaxByteSize;
	}

	@Override
	public long setEntryLimit(long numberOfEntries) {
		/* Setting a new record limit will raise the Storage Max to accommodate. */

		long count = cMaxEntries;
		cMaxEntries = numberOfEntries;
		// Here the entry count is the fixed value and the byte size follows from it, the reverse
		// of setMaxFileSize.
		cMaxByteSize = (cMaxEntries * cEntrySize);
		reInitialize();
		return count;
	}

	// Note: cCircularFile must have been opened successfully before using this function
	@Override
	public int setRecordType(int recordType) {
		// Returned when no buffer exists yet.
		int result = -12; // no memory
		if (cCircularFile != null) {
			result = cCircularFile.setRecordType(recordType);
			// Packs four selector values into successive bytes, bits 0, 8, 16 and 24. These shifts
			// are done in int before widening to long.
			long extInfo = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_POWER_MONITOR_TRACE.getValue() |
					StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_POWER_MODULE.getValue() << 8 |
					StreamingDataEnums.eSDTraceSubselect.SD_TRACE_SUBSELECT_NONE.getValue() << 16 |
					StreamingDataEnums.eSDTraceRecordFormat.SD_TRACE_RECORD_RAW.getValue() << 24;
			cCircularFile.setExtendedRecordInfo(extInfo);
		}
		return result;
	}

	/**
	 * Will initialize a new circular file or re-initialize only if a CircularFileBuffer was not present
	 * before the call.
	 *
	 * @return SD_RESULT_NO_ERROR
	 */
	public int initialize() {
		if (cCircularFile == null) {
			// Capacity is recomputed from entries times entry size, so it can fall below
			// cMaxByteSize when that value is not an exact multiple.
			cCircularFile = new CircularFileBuffer(cFileName, cMaxEntries * cEntrySize, cEntrySize);
			cInitialized = true;
		}

		// Determine at runtime whether Circular File Buffer supports pattern matching on open for read
		Class[] signature = new Class[] { Map.class };
		Class circularFileBufferClass = CircularFileBuffer.class;
		try {
			// Uses reflection so this code also works with CircularFileBuffer builds that lack the
			// method; a missing method throws and lands in the catch.
			Method method = circularFileBufferClass.getDeclaredMethod("setMatchPatternOnOpenForRead", signature);
			patternCheckAvailable = (method != null);
		} catch (Exception ex) {
			patternCheckAvailable = false;
		}

		return StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR.getValue();
	}


	/**
	 * Returns streaming data format information for this power monitoring trace data.
	 * @return
	 *         Streaming data extended format info
	 */
	public StreamingDataExtendedFormatInfo getStreamingDataFormatInfo(){
		return streamingDataFormatInfo;
	}

	/**
	 * Returns the power monitoring sample type the data in this power monitoring data consumer is composed of.
	 * @return
	 *         power monitoring sample type
	 */
	public PowerMonProfiling.PowerMonSampleType getSampleType(){
		return type;
	}

	protected void reInitialize() {
		boolean f = false;
		int lastAccess = 0;
		int lastOptions = 0;
		int recordType = 0;

		if (cCircularFile != null) {
			// Captured before the buffer is dropped so the new buffer keeps the same record type.
			recordType = cCircularFile.getRecordType(); // i.e. what type of data that the circularFile was instantiated with
			if (cCircularFile.isOpen()) {
				lastAccess = cCircularFile.getLastOpenAccess();
				lastOptions = cCircularFile.getLastOpenOptions();
				// The file is closed before a new buffer is created on the same name.
				cCircularFile.close(); // File will shut down and accept a new name
				f = true; // used to persist type of access, so that state is preserved
			}
		}

		cCircularFile = null;
		initialize();
		// If no buffer existed before, record type 0 is applied.
		cCircularFile.setRecordType(recordType);
		cCircularFile.setRecordSize(cEntrySize);
		if (f && (cCircularFile != null)) { // reopen the file with the same attributes as before
			// Reopens with write sharing always enabled, whatever sharing the previous open used.
			cCircularFile.open(lastAccess, true, lastOptions);
		}
	}

	/**
	 * Returns the Entry at the specified index. e.g. circularFile[i]
	 * @param i
	 *          index
	 * @return
	 *          entry at index
	 */
	@Override
	public PowerMonEntry getPowerMonEntry(int i) {
		byte[] byteData = new byte[cEntrySize];
		// The read result is ignored, so on failure the entry is built from a zeroed array.
		getEntry(byteData, 0, i, 1);
		return new PowerMonEntry(byteData, dataPowerRegion);
	}
}
