package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularBuffer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>Title: DefCpFLPiFlowtrace2Consumer</p>
 * <p>Description: Class to interpret Flow PIC raw iFlowtrace2 trace data
 * <br>
 * 
 *
 */
public class DefCpFLPiFlowtrace2Consumer extends DefITConsumer
implements
OutputDataFormatInterface,
OverrunHandlingInterface
{
	public static final int IFLOWTRACE_ENTRY_SIZE =				8;
		
	public static final int FLP_IFLOWTRACE2_ENTRY_SIZE =		28;
	
	private CircularBuffer cCircularBuffer = null;
	private int cMaxBufferSize =	640000;
	private boolean cCircularBufferInUse;
	
	int cIFTState;
	int cDIndex;
	int cQIndex;
	long cOffset;

	long cIFTAddress;
	long cLastIFTAddress;
	long cAddressIncrement;
	boolean cSyncd;
	
	int cInstrCount;
	int cInstrSync;
	RealICETraceBufferEntry[] cRitb;
	byte[] cRitByteBuffer;
	
	public int cIFlowtraceDecodeScheme;

	/**
	 * Constructor using parent
	 * 
	 * @param tdcUtils utility class for streaming data processing
	 */
	public DefCpFLPiFlowtrace2Consumer(TdcUtilitiesInterface tdcUtils) {
		super(tdcUtils);
		this.cLimits = null;
		this.cTdcUtils = tdcUtils;
		this.cConsumerList = new ArrayList<DataConsumerInterface>();
		this.cUseConsumerLimitsMap = new HashMap<DataConsumerInterface, Boolean>();
		this.cIFlowtraceDecodeScheme = -1;
		reset();
	}

	/**
	 * Constructor using parent and one consumer
	 * 
	 * @param tdcUtils utility class for streaming data processing
	 * @param consumer
	 */
	public DefCpFLPiFlowtrace2Consumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
		this(tdcUtils);
		// The consumer is added without an entry in cUseConsumerLimitsMap.
		this.cConsumerList.add(consumer);
	}

	/**
	 * Constructor using parent and one consumer
	 * 
	 * @param tdcUtils utility class for streaming data processing
	 * @param consumer
	 */
	public DefCpFLPiFlowtrace2Consumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
		// useLimits is ignored here, unlike in addConsumer, and the consumer is not put in
		// cUseConsumerLimitsMap.
		this(tdcUtils);
		this.cConsumerList.add(consumer);
	}

	/*
	 * DataConsumerInterface methods
	 * *******************************************************************************************************************************
	 */
	
	/**
	 * Add a new streaming request. 
	 * <p>Assigns a new tag to the streaming data object and sets this object as its primary consumer.
	 * 
	 * @param sdObj object containing the data source and destination
	 * @param tdcUtils utility class for streaming data processing
	 * 
	 * @return <p>	0	always
	 * 
	 * @see removeRequest
	 */
	public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
		int		result;
		
		result = 0;
		
		// Create a unique tag for the object
		sdObj.setTag( StreamingDataObject.GetNextAvailableTagID());
		
		// Set the primary consumer for the streaming data object which should be this object
		sdObj.setPrimaryConsumer(this);

		if ( tdcUtils.debugGetDebugFlag() == true) {
			tdcUtils.debugSetPrimaryConsumer(this);
		}
		
		return result;
	}
	
	/**
	 * Remove an existing streaming request. 
	 * <p>This object has no streaming requests so nothing is done.
	 * 
	 * @param sdObj object containing the data source and destination
	 * @param tdcUtils utility class for streaming data processing
	 * 
	 * @return <p>	0	always
	 * 
	 * @see submitRequest
	 */
	public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
		int		result;
		
		result = 0;
		
		return result;
	}
	
	/**
	 * addConsumer - adds a receiver (consumer) of receive data from this object. The receiving consumer
	 * uses a receive() method to process data received.
	 * 
	 * @param consumer - receiving consumer
	 * @return  - returns 0
	 * 
	 * @see receive()
	 * @see removeConsumer 
	 */
	public int addConsumer(DataConsumerInterface consumer) {
		int result = 0;
		
		// Duplicates are ignored, so each consumer appears once.
		if (cConsumerList.contains(consumer) == false) {
			// Consumer not already in list
			cConsumerList.add(consumer);
			this.cUseConsumerLimitsMap.put(consumer, false);
		}
		
		return result;
	}
	
	/**
	 * addConsumer - adds a receiver (consumer) of receive data from this object. The receiving consumer
	 * uses a receive() method to process data received.
	 * 
	 * @param consumer - receiving consumer
	 * @return  - returns 0
	 * 
	 * @see receive()
	 * @see removeConsumer 
	 */
	public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
		int result = 0;
		
		if (cConsumerList.contains(consumer) == false) {
			// Consumer not already in list
			cConsumerList.add(consumer);
			this.cUseConsumerLimitsMap.put(consumer, useLimits);
		}
		
		return result;
	}

	/**
	 * removeConsumer - removes a receiver (consumer) of receive data from this object. 
	 * 
	 * @param consumer - consumer to remove
	 * @return  - returns 0 if successful
	 * <p>   - returns -5 if consumer not found
	 * 
	 * @see receive()
	 * @see addConsumer
	 */
	public int removeConsumer(DataConsumerInterface consumer) {
		int result = -5;  // Consumer not found in consumer list
		
		if (cConsumerList.contains(consumer) == true) {
			cConsumerList.remove(consumer);
			this.cUseConsumerLimitsMap.remove(consumer);
			result = 0;
		}
		
		return result;
	}


	/**
	 * Check streaming capabilities. Nothing is done for this consumer.
	 * 
	 * @param tdcUtils utility class for streaming data processing
	 * 
	 * @return 0
	 */
	public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
		// Empty return	
		return 0;
	}
		
		
	////////////////////////////////////////////////////////////////////////////
	// Receive routines
	////////////////////////////////////////////////////////////////////////////
	// synchronized calls to receive()
	////////////////////////////////////////////////////////////////////////////
		
	/**
	 * receive - receive data from a sending object. The received data is written
	 * to the circular buffer.
	 * 
	 * @param data - block of data to send to this object
	 * 
	 * @param originator - data originator (who sent data to this object)
	 */
	public synchronized int receive(long destination, int count, byte[] data, Object originator) { 
		int returnCode;
		
		// Raw frames are stored in the circular buffer in 8-byte records. They are decoded only by
		// translateAndSend, not here.
		cCircularBuffer.write(data, 0, count);
				
		returnCode = 0;
		
		return returnCode;
	}

	/**
	 * receive - receive data from a sending object. Forwards to receive() without connection id.
	 * 
	 * @param data - block of data to send to this object
	 * 
	 * @param originator - data originator (who sent data to this object)
	 */
	public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) { 
		int returnCode;

		returnCode = receive(destination, count, data, originator);
		
		return returnCode;
	}

	/**
	 * receiveNoThreading - receive data from a sending object. Forwards to receive().
	 * 
	 * @param data - block of data to send to this object
	 * 
	 * @param originator - data originator (who sent data to this object)
	 */
	public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) { 
		int returnCode;

		returnCode = receive(destination, count, data, originator);
		
		return returnCode;
	}
	
	/**
	 * receiveNoThreading - receive data from a sending object. Forwards to receive().
	 * 
	 * @param data - block of data to send to this object
	 * 
	 * @param originator - data originator (who sent data to this object)
	 */
	public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) { 
		int returnCode;

		returnCode = receive(destination, count, data, originator);
		
		return returnCode;
	}


	/**
	 * receiveClone - not supported for this consumer.
	 * 
	 * @param data - block of data to send to this object - NOT USED
	 * 
	 * @param originator - data originator (who sent data to this object)
	 * 
	 * @return -4
	 */
	public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) { 
		// Method not supported
		return -4;
	}
	
	/**
	 * receiveClone - not supported for this consumer.
	 * 
	 * @param data - block of data to send to this object - NOT USED
	 * 
	 * @param originator - data originator (who sent data to this object)
	 * 
	 * @return -4
	 */
	public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) { 
		// Method not supported
		return -4;
	}

	////////////////////////////////////////////////////////////////////////////
	// Object receive routines only
	////////////////////////////////////////////////////////////////////////////
	// NOT supported for this consumer
	////////////////////////////////////////////////////////////////////////////
		
	/**
	 * receive - receive an object from another object. Not supported.
	 * 
	 * @param data - object to send to this object
	 * 
	 * @param originator - object originator (who sent object to this object)
	 */
	
	 public synchronized int receive(Object data, Object originator) { 
		 // Method not supported
		 return -4;
	 }
	 	
	 /**
	  * receiveNoThreading - receive an object from another object. Not supported.
	  * 
	  * @param data - object to send to this object
	  * 
	  * @param originator - object originator (who sent object to this object)
	  */
	 public synchronized int receiveNoThreading (Object data, Object originator) { 
		 // Method not supported
		 return -4;
	 }
	 	 
	 /**
	  * receiveClone - receive an object from another object. Not supported.
	  * 
	  * @param data - object to send to this object
	  * 
	  * @param originator - object originator (who sent object to this object)
	  */
	 public synchronized int receiveClone (Object data, Object originator) { 
		 // Method not supported
		 return -4;
	 }

	public Object getLimits() {
		return null;
	}

	/**
	 * isDone - indicates if streaming consumer has finished
	 * 
	 * @return <p>	true	if streaming consumer is done
	 * 
	 * <p>			false	if streaming consumer is not done
	 */
	public boolean isDone() {
		return cIsDone;
	}

	/**
	 * reset - reset the streaming consumer
	 * 
	 * @return <p>	0	if successful
	 * 	
	 */
	public int reset() {
		cIsDone = true;
		cIFTState = 0;
		cDIndex = 0;
		cQIndex = 0;
		cOffset = 0;
		cIFTAddress = 0;
		// Starting sentinel for cLastIFTAddress, chosen to be unlike any real address.
		cLastIFTAddress = 0xFFFFFFFFFFFF0000L;
		cAddressIncrement = 4;
		cSyncd = false;
		cInstrCount = 0;
		cInstrSync = 0;

		cCircularBufferInUse = false;
		// Reset discards the old buffer and all stored records and replaces it with a new,
		// unopened one. The in-use flag is cleared to match, so open() must be called again.
		cCircularBuffer = new CircularBuffer(this.cMaxBufferSize, IFLOWTRACE_ENTRY_SIZE);


		return 0;
	}

	/*
	 * RecordConsumerInterface methods
	 * *******************************************************************************************************************************
	 */

	/**
	 * open - open the consumer with optional reset
	 * 
	 * @param access - type of access
	 * @param reset boolean setting to reset the consumer when opened
	 * true - reset the consumer<BR>
	 * false - do not reset the consumer<BR>
	 * 
	 * @return <p>	possible values<BR><br>
	 * <p>	0				if successful<BR><br>
	 * <p>	-101			consumer already in use<BR><br>
	 */
	public int open(int access, boolean reset) {
		int result;
		
		result = 0;
		
		// Only one open at a time is allowed. A second open returns -101 until close() is called.
		if (cCircularBufferInUse == false) { 
			cCircularBuffer.open(access, reset);
			cCircularBufferInUse = true;
		}
		else {
			result = -101;		// Consumer already in use
		}
		
		return result;
	}
	
	/**
	 * close - close the consumer
	 * 
	 * @return <p>	0		if successful<BR><br>
	 * <p>	-105	consumer not open
	 */
	public int close() {
		int result;
		
		result = 0;
		
		if (cCircularBufferInUse == true) { 
			cCircularBuffer.close();
			cCircularBufferInUse = false;
		}
		else {
			result = -105;		// Consumer not open
		}
		
		return result;
	}
	
	/**
	 * getEntrySize - get the size of the consumer entry in bytes
	 * 
	 * @return the entry size in bytes <br>
	 * 
	 */
	public int getEntrySize() {
		return IFLOWTRACE_ENTRY_SIZE;
	}

	/**
	 * getEntryCount - return the number of record entries in the consumer (file).
	 * 
	 * @return <br>
	 * <p>	= [0,LONG.MAX]    	number of entries in consumer
	 *  
	 * <p>	-12	object not initialized
	 */
	public long getEntryCount() {
		long result;
		
		result = -12;
		
		if (cCircularBuffer != null) {
			result = cCircularBuffer.getRecordCount();
		}
		
		return result;
		
	}

	/**
	 * getEntryLimit - get the consumer maximum size in entries<BR>
	 * 
	 * @return - number of entries the consumer can contain 
	 */
	public long getEntryLimit() {
		// With the default 640000 bytes this gives 80000 eight-byte entries.
		return (this.cMaxBufferSize / IFLOWTRACE_ENTRY_SIZE);
	}
	
	/**
	 * getEntry - retrieve record entries from the circular buffer.
	 * 
	 * @param dstBuf - destination entry buffer
	 * @param dstStart - offset to start of entry in buffer
	 * @param entryIndex - consumer entry index
	 * @param entryCount - number of entries requested
	 * 
	 * @return <br>
	 * <p>	result of the circular buffer read
	 * 
	 * <p>	-25	entry index too large
	 *  
	 * <p>	-12	object not initialized
	 */
	public int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
		int result;
		
		result = -12;
		
		if (cCircularBuffer != null) {
			// CircularBuffer indexes records with int, so indices above Integer.MAX_VALUE are
			// rejected.
			if (entryIndex > Integer.MAX_VALUE) {
				result = -25;			// Record index limit exceeded
			}
			else {
				result = cCircularBuffer.readRecord(dstBuf, dstStart, (int)entryIndex, entryCount);
			}
		}
		
		return result;
	}
	
	/**
	 * getRecordType - get the record type for the consumer. Not supported.
	 * 
	 * @return -4
	 */
	public int getRecordType() {
		return -4;		// Not supported
	}

	/**
	 * getExtendedRecordType - get the extended record type for the consumer. Not supported.
	 * 
	 * @return -4
	 */
	public long getExtendedRecordType() {
		return -4;		// Not supported
	}

	/**
	 * resetFile - reset the circular buffer to no entries
	 * 
	 * @return	possible values<BR><br>
	 * <p>		result of the circular buffer reset,<BR><br>
	 * <p>		-12	object not initialized
	 */
	public int resetFile() {
		int result;
		
		result = -12;
		
		if (this.cCircularBuffer != null) {
			result = this.cCircularBuffer.reset();
		}
		
		return result;
	}
	
	/**
	 * setEntrySize - set the size of an entry for the consumer. The entry size is fixed.
	 * 
	 * @param entrySize - the size of the entry in bytes (ignored)
	 * 
	 * @return - the fixed entry size<br>
	 */
	public int setEntrySize(int entrySize) {
		// Method not supported
		return IFLOWTRACE_ENTRY_SIZE;
	}
	
	/**
	 * setMaxFileSize - set the maximum consumer size in bytes
	 * 
	 * @param numberOfBytes - maximum size of the consumer in bytes
	 * 
	 * @return - previous maximum size<br>
	 * 
	 * 			-25		maximum size larger than limit<br>
	 * 			-1		maximum size smaller than lower limit
	 */
	public long  setMaxFileSize(long numberOfBytes) {
		long	oldSize;
		
		// The size must hold at least one 8-byte raw entry and fit in an int.
		if (numberOfBytes < IFLOWTRACE_ENTRY_SIZE) {
			return -1;
		}
		// Larger than an int can hold?
		if (numberOfBytes > Integer.MAX_VALUE) {
			return -25;
		}
		
		oldSize = this.cMaxBufferSize;
		this.cMaxBufferSize = (int)numberOfBytes;
		if (cCircularBuffer != null) {
			this.cCircularBuffer.setMaxBufferSize(this.cMaxBufferSize);
		}
		
		return oldSize;
	}
	
	/**
	 * getMaxFileSize - get the maximum consumer size in bytes<BR>
	 * 
	 * @return - maximum size of the consumer in bytes
	 */
	public long getMaxFileSize() {
		return this.cMaxBufferSize;
	}
	
	/**
	 * setEntryLimit - set the maximum consumer size in entries
	 * 
	 * @param numberOfEntries - maximum size of the consumer in entries
	 * 
	 * @return - previous maximum size entries
	 *
	 * 			-25		maximum size larger than limit<br>
	 */
 	public long setEntryLimit(long numberOfEntries) {
		// The product can overflow a long for very large entry counts and wrap to a small or
		// negative value that passes this check.
		long byteSize = numberOfEntries * IFLOWTRACE_ENTRY_SIZE;

		// Larger than an int can hold?
		if (byteSize > Integer.MAX_VALUE) {
			return -25;
		}

 		int number = this.cMaxBufferSize / IFLOWTRACE_ENTRY_SIZE;
		// Example: 80000 entries set the buffer size to 640000 bytes. The value returned is the
		// previous limit in entries.
		this.cMaxBufferSize = (int)numberOfEntries * IFLOWTRACE_ENTRY_SIZE; 

		if (cCircularBuffer != null) {
			this.cCircularBuffer.setMaxBufferSize(this.cMaxBufferSize);
		}

		return number;
	}
	
	/**
	 * setFileName - set the full path and file name. Not supported.
	 * 
	 * @param filePathName - full path and file name
	 * 
	 * @return	-4		not supported
	 */
	public int setFileName(String filePathName) {
		// Method not supported
		return -4;
	}

	/**
	 * getFileName - get the full path and file name. Not supported.
	 * 
	 * @return null
	 * 
	 * @see setFileName
	 */
	public String getFileName() {
		// Method not supported
		return null;
	}
	
	/**
	 * setRecordType - set the type of records. Not supported.
	 * 
	 * @param recordType - type of record
	 * 
	 * @return		-4
	 */
	public int setRecordType(int recordType) {
		// Method not supported
		return -4;
	}
	
	/**
	 * setExtendedRecordType - set the extended type of records. Not supported.
	 * 
	 * @param extendedRecordType - unique identifier of type of records.
	 * 
	 * @return		-4
	 * 
	 */
	public long setExtendedRecordType(long extendedRecordType) {
		// Method not supported
		return -4;
	}
	
	/**
	 * GetNextRecordSize - return the size of the next record contained in the byte array
	 * <p>
	 * This method always returns the output entry size (28 bytes).
	 * 
	 * @param data - source data array
	 * 
	 * @param index - start index for bytes in the array to check
	 * 
	 * @param count - number of bytes to check for the next record size
	 * 
	 * @return	FLP_IFLOWTRACE2_ENTRY_SIZE
	 *  
	 */
	protected int GetNextRecordSize(byte data[], int index, int count) {
		// Calculate size of next record in byte array
		return FLP_IFLOWTRACE2_ENTRY_SIZE;
	}

	/* 
	 * OutputDataFormatInterface methods
	 * *******************************************************************************************************************************
	 */
	public Object getOutputDataMap() {
		return null;
	}
	public void clearOutputDataMap() {

	}

	public int getOutputDataType() {
		// Unformatted data - set initial value
		int frm = (StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG.getValue() << 28) |
				(StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE.getValue() << 20);
		// Low bits hold format code 3, matching the value given to setAll in getOutputDataFormat.
		// The two must be kept in step.
		frm |= 3;
		
		return frm;
	}

	public int getOutputDataEntrySize() {
		return FLP_IFLOWTRACE2_ENTRY_SIZE;
	}

	public StreamingDataFormatInfo getOutputDataFormat() {
		StreamingDataFormatInfo sdfi = new StreamingDataFormatInfo();
		
		sdfi.setAll(	null, 										// List of Vectors containing the data blocks if supported
						-1L,										// Data tag count
						-1, 										// Data block size
						-1, 										// Data block count
						FLP_IFLOWTRACE2_ENTRY_SIZE,
						StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE,
						0, 											// Tag index
						StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG,
						3,
						FLP_IFLOWTRACE2_ENTRY_SIZE
						);
		
		return sdfi;
	}

	/*
	 * OverrunHandlingInterface methods
	 * *******************************************************************************************************************************
	 */
	/**
	 * clearOverrunCondition - clear any overrun condition.
	 * 
	 * @param none
	 * 
	 * @return none
	 *  
	 * 
	 */
	public void clearOverrunCondition() {

	}
	
	public void setIFlowtraceDecodeScheme(int scheme) {
		// Only decode scheme 26 is accepted; anything else clears the setting
		if (scheme == 26) {
			cIFlowtraceDecodeScheme = scheme;
		}
		else {
			cIFlowtraceDecodeScheme = -1;
		}
		
		return;
	}
	
	// Debug trace hook; intentionally does nothing
	public void DEBUG_DumpTrace(int line, int index, long incomingFrame, int header, int nrBit, int infshift, boolean firstPass,
						 long nextWorkingMessageFrame, int workingShift, long workingMessageFrame,  
						 int remBits, int tagValue, int mesLen, int mes, int type,
						 long address, long cycles, long totalCycles) {
	}
	
	public synchronized int translateAndSend(int mCount, byte[] mData) {
		final int		INTMSG_END = 7;
		final int		LCD_MSG = 00;
		
		long incomingFrame;
		int header;
		int i;
		int mes;
		int mesLen;
		int remBits;
		int nrBit;
		int infshift;
		boolean firstPass;
		long workingMessageFrame;
		long nextWorkingMessageFrame;
		int workingShift;
		int workingMessageType;
		long workingMessageAddress;
		long workingMessageCycles;
		long totalCycles;
		int tagValue;
		
		// Dump the raw input data when the debug key file is present
		try {
			File f = new File("C:\\Temp\\iflow2debugkeyfile.txt");
			if (f != null) {
				if (f.exists() == true) {
					RandomAccessFile kd = new RandomAccessFile("C:\\Temp\\iflow2debugdatafile.txt", "rw");
					if (kd != null) {
						kd.setLength(0);
						kd.write(mData, 0, mCount);
						kd.close();
					}
				}
			}
		}
		catch (Exception e) {
		}
		
		incomingFrame = 0;
		header = -1;
		i = -1;
		mes = -1;
		mesLen = -1;
		remBits = -1;
		nrBit = -1;
		infshift = -1;
		firstPass = true;
		workingMessageFrame = 0;
		nextWorkingMessageFrame = 0;
		workingShift = 0;
		workingMessageType = 0;
		workingMessageAddress = 0;
		workingMessageCycles = 0;
		totalCycles = 0;
		tagValue = -1;

		ArrayList<MzMessageMap> specialModeMap;
		
		infshift = -1;
		workingMessageFrame = 0;
		nextWorkingMessageFrame = 0;
		workingShift = 0;
		workingMessageType = 0;
		workingMessageAddress = 0;
		workingMessageCycles = 0;
		
		specialModeMap = new ArrayList<MzMessageMap>();
		specialModeMap.add(new MzMessageMap(15, 15, 4, 4));
		specialModeMap.add(new MzMessageMap(3, 0, 2, 2));
		specialModeMap.add(new MzMessageMap(7, 6, 3, 3));
		specialModeMap.add(new MzMessageMap(15, 7, 4, 49));
		
		totalCycles = -1;
		
		int count = (mCount / 8) * 8;
		DEBUG_DumpTrace(876, 0, 0, mCount, count, 0, false,
				0, 0, 0, 0,  0, 0, 0, 0,
				0, 0, 0);
		// Only whole 8-byte frames are decoded; a trailing partial frame (for example 3 of 19
		// bytes) is dropped because count rounds mCount down to a multiple of 8. Decoder state is
		// local, so nothing carries over between calls.
		for (i = 0; i < count; i += 8) {
			// Each frame is assembled little-endian: byte i is bits 0-7 and byte i+7 is bits
			// 56-63. The & 0xFF stops a negative byte from sign-extending into the upper bits.
			incomingFrame = ((long)mData[i] & 0xFF);
			incomingFrame |= (((long)mData[i + 1] & 0xFF) << 8);
			incomingFrame |= (((long)mData[i + 2] & 0xFF) << 16);
			incomingFrame |= (((long)mData[i + 3] & 0xFF) << 24);
			incomingFrame |= (((long)mData[i + 4] & 0xFF) << 32);
			incomingFrame |= (((long)mData[i + 5] & 0xFF) << 40);
			incomingFrame |= (((long)mData[i + 6] & 0xFF) << 48);
			incomingFrame |= (((long)mData[i + 7] & 0xFF) << 56);
		
			DEBUG_DumpTrace(890, i, incomingFrame, header, nrBit, infshift, firstPass,
											nextWorkingMessageFrame, workingShift, workingMessageFrame, 
											remBits, tagValue, mesLen, mes, workingMessageType,
											workingMessageAddress, workingMessageCycles, totalCycles);
			// The low 6 bits of each frame are a header that sets how many leading bits to skip
			// before payload. Values 0x3A to 0x3D map to 6, 22, 38 and 54; any other nonzero value
			// h maps to 6 + h, so header 2 gives 8.
			header = (int)incomingFrame & 0x3F;
			DEBUG_DumpTrace(898, i, incomingFrame, header, nrBit, infshift, firstPass,
					nextWorkingMessageFrame, workingShift, workingMessageFrame, 
					remBits, tagValue, mesLen, mes, workingMessageType,
					workingMessageAddress, workingMessageCycles, totalCycles);
			if (header == 0x3A) {
				nrBit = 6;
			}
			else if (header == 0x3B) {
				nrBit = 22;
			}
			else if (header == 0x3C) {
				nrBit = 38;
			}
			else if (header == 0x3D) {
				nrBit = 54;
			}
			else if (header == 0) {
				// Empty header ends processing of the block
				i = count;
				continue;
			}
			else {
				nrBit = 6 + header;
			}
			
			// Only the first frame decoded in this call skips nrBit bits; every later frame skips
			// just its 6 header bits. This assumes later frames continue a message that is already
			// aligned.
			if (infshift == -1) {
				infshift = nrBit;
			}
			else {
				infshift = 6;
			}
			
			DEBUG_DumpTrace(922, i, incomingFrame, header, nrBit, infshift, firstPass,
					nextWorkingMessageFrame, workingShift, workingMessageFrame, 
					remBits, tagValue, mesLen, mes, workingMessageType,
					workingMessageAddress, workingMessageCycles, totalCycles);

			// Unsigned shift, so a frame with bit 63 set does not fill the payload with ones.
			nextWorkingMessageFrame = incomingFrame >>> infshift;
			DEBUG_DumpTrace(930, i, incomingFrame, header, nrBit, infshift, firstPass,
					nextWorkingMessageFrame, workingShift, workingMessageFrame, 
					remBits, tagValue, mesLen, mes, workingMessageType,
					workingMessageAddress, workingMessageCycles, totalCycles);
			// Payload bits are appended above the workingShift bits left over from the previous
			// frame. With 10 leftover bits, the new payload starts at bit 10 of
			// workingMessageFrame.
			workingMessageFrame = workingMessageFrame | (nextWorkingMessageFrame << workingShift);
			DEBUG_DumpTrace(938, i, incomingFrame, header, nrBit, infshift, firstPass,
					nextWorkingMessageFrame, workingShift, workingMessageFrame, 
					remBits, tagValue, mesLen, mes, workingMessageType,
					workingMessageAddress, workingMessageCycles, totalCycles);

			firstPass = true;
			// Number of payload bits this frame adds. For example 58 when infshift is 6.
			remBits = 64 - infshift;
			DEBUG_DumpTrace(947, i, incomingFrame, header, nrBit, infshift, firstPass,
					nextWorkingMessageFrame, workingShift, workingMessageFrame, 
					remBits, tagValue, mesLen, mes, workingMessageType,
					workingMessageAddress, workingMessageCycles, totalCycles);

			// Each pass tries to take one message off the low end of workingMessageFrame, until
			// this frame's bits are used up or the next message would run past them.
			while (remBits > 0) {
				mes = -1;
				mesLen = remBits;
				boolean foundMessage = false;
				// The table is searched in order and the first (mask, tag) match wins. The most
				// specific mask (15, tag 15) is checked before broader ones, so reordering changes
				// which message is recognised.
				Iterator<MzMessageMap> mzMessageItr = specialModeMap.iterator();
				while (mzMessageItr.hasNext()) {
					MzMessageMap mm = mzMessageItr.next();

					// Only the low 32 bits take part in the tag match, which is enough for the
					// masks used here (at most 4 bits).
					mes = (int)workingMessageFrame & mm.cMask;
					if ( mes == mm.cTagVal ) {
						tagValue = mm.cTagVal;
						mesLen = mm.cBitLen;
						foundMessage = true;
						DEBUG_DumpTrace(965, i, incomingFrame, header, nrBit, infshift, firstPass,
								nextWorkingMessageFrame, workingShift, workingMessageFrame, 
								remBits, tagValue, mesLen, mes, workingMessageType,
								workingMessageAddress, workingMessageCycles, totalCycles);
						break;
					}
				}
				
				DEBUG_DumpTrace(972, i, incomingFrame, header, nrBit, infshift, firstPass,
						nextWorkingMessageFrame, workingShift, workingMessageFrame, 
						remBits, tagValue, mesLen, mes, workingMessageType,
						workingMessageAddress, workingMessageCycles, totalCycles);
				// A recognised message longer than the bits remaining must wait for the next
				// frame. The partial bits stay in workingMessageFrame and are counted in
				// workingShift.
				if ((remBits < mesLen) && (foundMessage == true)) {
					DEBUG_DumpTrace(986, i, incomingFrame, header, nrBit, infshift, firstPass,
							nextWorkingMessageFrame, workingShift, workingMessageFrame, 
							remBits, tagValue, mesLen, mes, workingMessageType,
							workingMessageAddress, workingMessageCycles, totalCycles);
					break;
				}
				else if ((remBits <= mesLen) && (foundMessage == false)) {
					DEBUG_DumpTrace(986, i, incomingFrame, header, nrBit, infshift, firstPass,
							nextWorkingMessageFrame, workingShift, workingMessageFrame, 
							remBits, tagValue, mesLen, mes, workingMessageType,
							workingMessageAddress, workingMessageCycles, totalCycles);
					break;
				}
				
				// nextWorkingMessageFrame holds only this frame's payload, so it is shifted by the
				// message length less the leftover bits that came before it. After the shift its
				// low bit is the first bit after the current message.
				nextWorkingMessageFrame = nextWorkingMessageFrame >>> (mesLen - workingShift);
				DEBUG_DumpTrace(995, i, incomingFrame, header, nrBit, infshift, firstPass,
						nextWorkingMessageFrame, workingShift, workingMessageFrame, 
						remBits, tagValue, mesLen, mes, workingMessageType,
						workingMessageAddress, workingMessageCycles, totalCycles);
				// An end message carries the decoded fields, read from fixed bit positions of the
				// assembled frame: bits 4-6 give a type (4 maps to 1, anything else to 0), bits
				// 6-37 give an address with bit 0 cleared, and bits 39-48 give a 10-bit cycle
				// count.
				if (mes == INTMSG_END) {
					int t = (int)(workingMessageFrame >>> 4) & 0x7;
					workingMessageType = t == 4 ? 1 : 0;
					workingMessageAddress = (workingMessageFrame >>> 6) & 0xFFFFFFFEL;
					workingMessageCycles = (workingMessageFrame >>> 39) & 0x3FF;
					// totalCycles starts at -1, and the first end or LCD_MSG only sets it to 0.
					// That first message's cycles are not added, so counting begins from it.
					if (totalCycles != -1) {
						totalCycles += workingMessageCycles;
					}
					else {
						totalCycles = 0;
					}
					
					DEBUG_DumpTrace(1013, i, incomingFrame, header, nrBit, infshift, firstPass,
							nextWorkingMessageFrame, workingShift, workingMessageFrame, 
							remBits, tagValue, mesLen, mes, workingMessageType,
							workingMessageAddress, workingMessageCycles, totalCycles);
					sendToConsumers(workingMessageType, workingMessageAddress, workingMessageCycles, totalCycles);
				}				
				else if (mes == LCD_MSG) {
					if (totalCycles != -1) {
						totalCycles += 1024;
					}
					else {
						totalCycles = 0;
					}
					DEBUG_DumpTrace(1026, i, incomingFrame, header, nrBit, infshift, firstPass,
							nextWorkingMessageFrame, workingShift, workingMessageFrame, 
							remBits, tagValue, mesLen, mes, workingMessageType,
							workingMessageAddress, workingMessageCycles, totalCycles);
				}
				
				// Leftover bits are consumed by the first message, so workingShift drops to 0 and
				// later messages in this frame are measured from this frame's bits only.
				workingMessageFrame = nextWorkingMessageFrame;
				remBits = remBits - (mesLen - workingShift);
				workingShift = 0;

				DEBUG_DumpTrace(1037, i, incomingFrame, header, nrBit, infshift, firstPass,
						nextWorkingMessageFrame, workingShift, workingMessageFrame, 
						remBits, tagValue, mesLen, mes, workingMessageType,
						workingMessageAddress, workingMessageCycles, totalCycles);
			}
			
			// A nonzero remainder carries into the next frame as the bit offset at which that
			// frame's payload is appended.
			workingShift = remBits;
			DEBUG_DumpTrace(1047, i, incomingFrame, header, nrBit, infshift, firstPass,
					nextWorkingMessageFrame, workingShift, workingMessageFrame, 
					remBits, tagValue, mesLen, mes, workingMessageType,
					workingMessageAddress, workingMessageCycles, totalCycles);
			// Clears stale bits when the frame ended exactly on a message boundary, so nothing is
			// ORed into the next frame's assembly.
			if (remBits == 0) {
				workingMessageFrame = 0;
			}
			DEBUG_DumpTrace(1053, i, incomingFrame, header, nrBit, infshift, firstPass,
					nextWorkingMessageFrame, workingShift, workingMessageFrame, 
					remBits, tagValue, mesLen, mes, workingMessageType,
					workingMessageAddress, workingMessageCycles, totalCycles);
		}

		DEBUG_DumpTrace(1058, i, incomingFrame, header, nrBit, infshift, firstPass,
				nextWorkingMessageFrame, workingShift, workingMessageFrame, 
				remBits, tagValue, mesLen, mes, workingMessageType,
				workingMessageAddress, workingMessageCycles, totalCycles);

		return 0;		
	}
	
	/**
	 * Output record layout, 28 bytes little-endian: type as 4 bytes at 0-3, address as 8 bytes at
	 * 4-11, last cycles as 8 bytes at 12-19, and total cycles as 8 bytes at 20-27.
	 */
	private void sendToConsumers(int type, long address, long lastCycles, long totalCycles) {
		byte[] b;
		
		b = new byte[FLP_IFLOWTRACE2_ENTRY_SIZE];
		
		b[0] = (byte)((type) & 0xFF);
		b[1] = (byte)((type >> 8) & 0xFF);
		b[2] = (byte)((type >> 16) & 0xFF);
		b[3] = (byte)((type >> 24) & 0xFF);
		b[4] = (byte)((address) & 0xFF);
		b[5] = (byte)((address >> 8) & 0xFF);
		b[6] = (byte)((address >> 16) & 0xFF);
		b[7] = (byte)((address >> 24) & 0xFF);
		b[8] = (byte)((address >> 32) & 0xFF);
		b[9] = (byte)((address >> 40) & 0xFF);
		b[10] = (byte)((address >> 48) & 0xFF);
		b[11] = (byte)((address >> 56) & 0xFF);
		b[12] = (byte)((lastCycles) & 0xFF);
		b[13] = (byte)((lastCycles >> 8) & 0xFF);
		b[14] = (byte)((lastCycles >> 16) & 0xFF);
		b[15] = (byte)((lastCycles >> 24) & 0xFF);
		b[16] = (byte)((lastCycles >> 32) & 0xFF);
		b[17] = (byte)((lastCycles >> 40) & 0xFF);
		b[18] = (byte)((lastCycles >> 48) & 0xFF);
		b[19] = (byte)((lastCycles >> 56) & 0xFF);
		b[20] = (byte)((totalCycles) & 0xFF);
		b[21] = (byte)((totalCycles >> 8) & 0xFF);
		b[22] = (byte)((totalCycles >> 16) & 0xFF);
		b[23] = (byte)((totalCycles >> 24) & 0xFF);
		b[24] = (byte)((totalCycles >> 32) & 0xFF);
		b[25] = (byte)((totalCycles >> 40) & 0xFF);
		b[26] = (byte)((totalCycles >> 48) & 0xFF);
		b[27] = (byte)((totalCycles >> 56) & 0xFF);
		
		// Records go to every consumer of every streaming object registered for decode scheme 26.
		// This is not cConsumerList, and it does not depend on the cIFlowtraceDecodeScheme
		// setting.
		ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectListFromDecodeScheme(26);
		if (sdoList.isEmpty() == false) {
			for (StreamingDataObject sdo : sdoList) {
				ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
				for (DataConsumerInterface ci : cil) {
					// Delivered synchronously on the decoding thread, one call per record per
					// consumer.
					ci.receiveNoThreading(0, b.length, b, null);
				}
			}
		}

	}

}
