package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.MemoryRangeAccessor;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessCompletionInterface;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Interface for all StreamingDataMediator implementations.
 *
 */
public interface StreamingDataMediatorInterface
{
   /**
    * Device type is an REAL_ICE. Use this in the method getStreamingDataFormatInfo to
    * indicate the source of streaming data.
    */
   public static final int SDM_REALICE_TRACE = 0;
   /**
    * Device type is an Simulator. Use this in the method getStreamingDataFormatInfo to
    * indicate the source of streaming data.
    */
   public static final int SDM_SIMULATOR_TRACE = 1;
   /**
    * Device type is a REALICE Power Monitor. Use this in the method getStreamingDataFormatInfo to
    * indicate the source of streaming data for the Power Monitor data stream.
    */
   public static final int SDM_REALICE_POWER_MONITOR = 2;
   /**
    * Device type is a ICD3. Use this in the method getStreamingDataFormatInfo to
    * indicate the source of streaming data.
    */
   public static final int SDM_ICD3 = 3;
   
   /**
    * Resets buffer contents for all trace file data. Use this in the setTraceFileResetType method 
    */
   public static final int SDM_RESET_TRACE_NORMAL = 0;
   
   /**
    * Resets buffer contents upon new run for all trace file data. Use this in the setTraceFileResetType method 
    */
   public static final int SDM_RESET_TRACE_ON_START = 1;

   /**
    * Submit the streamingDataObject to the device to start the stream
    * @param streamingDataObj object used to stream in the data
    *
    * @return error code which can be converted to text
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int submit(StreamingDataObject streamingDataObj);

   /**
    * Remove the streamingDataObject from the device to stop the stream
    * @param streamingDataObj  object used to stream in the data
    *
    * @return error code which can be converted to text
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int remove(StreamingDataObject streamingDataObj);

   /**
    * Remove all streamingDataObjects from the device to stop the stream
    *
    * @return error code which can be converted to text
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int removeAll();

   /**
    * Start a program running that emits streaming data.
    * @param requester that is starting the streaming data. This
    * is used to setup who to notify in StreamingDataMediator. This way only the
    * requester receives messages from StreamingDataMediator.
    * @return error code which can be converted to text
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int start(StreamingDataNotificationInterface requester);

   /**
    * Stop a program running that emits streaming data.
    * @param requester that is stopping the streaming data. This
    * is used to setup who to notify in StreamingDataMediator. This way only the
    * requester receives messages from StreamingDataMediator.
    * @return error code which can be converted to text
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int stop(StreamingDataNotificationInterface requester);

   /**
    * Send data to the target. This can be used for App in streams.
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @param resource which is one of StreamingDataCapabilities' SDC_RESOURCES
    * @param request which is one of StreamingDataCapabilities SDC_GENERIC_REQUEST
    * @param data array of data
    * @param numBytes number of bytes to send
    * @return error code which can be converted to text
    *
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   int sendDataToTarget(int streamType, int resource, int request, byte[] data, 
                        int numBytes);

   /**
    * Gets the memory ranges from the target 
    * @param memoryRanges array of memory ranges (address, length) to acquire
    * @param bInvalidateCache forces a cache invalidate
    * @param callback called when the data is ready and messages should be sent
    * @return error code which can be converted to text
    *
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int readMemoryOnTarget(Collection<MemoryRangeAccessor> memoryRanges, 
                                 boolean bInvalidateCache,
                                 MemoryRangeAccessCompletionInterface callback);

   /**
    * Write the data to the target memory
    * @param memoryRanges data to write on the target
    * @param callback when the write to the target is 
    *                 complete the status of the write to target can be found here.
    * @return error code which can be converted to text
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int writeMemoryOnTarget(Collection<MemoryRangeAccessor> memoryRanges,
                                  MemoryRangeAccessCompletionInterface callback);

   /**
    * Open the trace file for this stream
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @return error code which can be converted to text
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int openTraceFile(int streamType);

   /**
    * Close the trace file
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @return Error Code.  To get description: getErrorDescription(int errorCode)
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int closeTraceFile(int streamType);

   /**
    * Delete the contents of the trace file
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @return error code which can be converted to text
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public int resetTraceFile(int streamType);

   /**
    * It is possible for streamType to have entries of variable sizes.
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @return the entry size of the trace file or 0 if the entry size is variable
    */
   public int getTraceFileEntrySize(int streamType);

   /**
    * Trace file contains entries
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @return returns the number of entries in the trace file
    */
   public long getTraceFileEntryCount(int streamType);

   /**
    * Get a entry from the trace file. If num entries is 0 then return
    * how many entries there are. When filter is set on the UI,
    * this function must be called again to filter the entries.
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @param buffer is filled with the entry
    * @param entrySize size of the entry, this must fit in the array
    * @param traceRecordNumber the record number in the trace file
    * @param numEntries  the number of entries to get
    * @return how many entries were retrieved, or size of total tracefile if
    *                             numEntries==0 and a return value >= 0 occurs
    */
   public int getTraceFileEntry(int streamType, byte[] buffer,
                                   int entrySize, long traceRecordNumber,
                                   int numEntries);

   /**
    * Get the maximum size of a trace file based on streamtype.
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @return the maximum number of entries that can be captured. -1 if there is no
    * maximum, -2 returned if there is an error.
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public long getTraceFileEntryLimit(int streamType);

   /**
    * Get the maximum size of a trace buffer based on streamtype.
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @return the maximum number of entries that can be captured. -1 if there is no
    * maximum, -2 returned if there is an error.
    * @see StreamingDataMediator#getErrorDescription(int) getErrorDescription
    */
   public long getTraceBufferEntryLimit(int streamType);

   /**
    * Set the extended record info that is included in the trace entries for
    * this streamType.
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @param sourceSelect the source select value
    * @param traceSelect the trace select value
    * @param traceSubselect the trace subselect value
    * @return error code for streamType
    * @see com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataObject
    *
    */
   public int setTraceFileExtendedRecordInfo(int streamType, int sourceSelect,
                                             int traceSelect, int traceSubselect);

   /**
    * Set the trace file name for this streamType.
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @param traceFileName the name of the file of file pathname
    * @return error code for streamType
    */
   public int setTraceFileName(int streamType, String traceFileName);

   /**
    * Get the name of the trace file for the specified streamType
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @return the file name associated with the streamType
    */
   public String getTraceFileName(int streamType);
   
   /**
    * Set the behavior of the trace file buffer
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @param resetType which is one of StreamingDataMediator's SDM_RESET_TRACE upon startup.
    *
    * @return error code for streamType
    */
   public int setTraceFileResetType(int streamType, int resetType);

   /**
    * Sets the maximum size of the trace file in bytes. Values of zero or 
    * maximum value disables truncation upon run
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @param truncateSize the maximum size in bytes of the trace file
    *
    * @return previous truncate size
    */
   public long setTraceFileMaximumByteSize(int streamType, long truncateSize);

   /**
    * Gets the maximum size in bytes of the trace file (truncated size on run)
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    *
    * @return previous size in bytes of trace file. Returns zero if not truncated.
    */
   public long getTraceFileMaximumByteSize(int streamType);

   
   // Inteded for debug only. Internals may be changed, use at own risk.
   /**
    * Intended for debug. Set the maximum size of the trace file (truncated size on run)
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @param entryLimit the maximum number of entries that can be captured. 0 
    *  signifies no maximum
    *
    * @return the previous maximum number of entries that can be captured.
    */
   public long setTraceFileEntryLimit(int streamType, long entryLimit);

   // Inteded for debug only. Internals may be changed, use at own risk.
   /**
    * Intended for debug. Sets the maximum size of the trace buffer in bytes. Buffer that can be 
    * captured by the tool. Values of zero or maximum value disables truncation 
    * upon run
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @param truncateSize the maximum size in bytes of the trace buffer
    *
    * @return previous maximum size in bytes of the trace buffer. maximum value if not limited.
    */
   public long setTraceBufferMaximumByteSize(int streamType, long truncateSize);

   // Inteded for debug only. Internals may be changed, use at own risk.
   /**
    * Intended for debug. Set the maximum size of trace entries that can be captured 
    * based on streamtype. Values of zero or maximum value disables truncation 
    * upon run
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    * @param entryLimit the maximum number of entries that can be captured. 0 
    *  signifies no maximum
    *
    * @return the previous maximum number of entries that can be captured.
    */
   public long setTraceBufferEntryLimit(int streamType, long entryLimit);

   /**
    * Returns information about the stream data format used for a specific data 
    * source and stream.
    *
    * @param streamType which is one of StreamingDataCapabilities' SDC_STREAM_TYPES
    *
    * @return the StreamingDataFormatInfo that contains format data of the trace/streaming 
    * data.
    */
   public StreamingDataFormatInfo getStreamingDataFormatInfo(int streamType);

   /**
    * Provides the capabilities to refine the user interface based on what can be supported
    * by the device and processor. Note these capabilities can change, when the
    * target or compiler changes.
    *
    * @return the StreamingDataCapabilities that describes how the device supports streams
    */
   public StreamingDataCapabilities getStreamingDataCapabilities();

   /**
    * Get the TDC objects for a specific stream type and resource
    * @param streamType specify a specific streamType
    * @param sourceSelect specify a specific source
    *
    * @return the array of streaming data objects that exist, if streamType sourceSelect is -1 
    * all streams and source are returned We're returning more than one because there
    * could be multiple instances of PC Sample or Function Profile
    */
   public ArrayList<StreamingDataObject> getStreamingDataObjects(int streamType, int sourceSelect);

   /**
    * Get the error description of the errorcode. Use this to present
    * a meaningful user message based on errorCode.
    *
    * @param errorCode the error code returned from a MMDM function.
    *
    * @return the error description
    */
   public String getErrorDescription(int errorCode);

}
