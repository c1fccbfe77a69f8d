package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <b>
 * INTERNAL USE ONLY
 * </b>
 * <p>
 * NOT an optimized consumer
 * </p>
 * <p>
 * Provides a consumer of a trace stream with essential recast functions and a
 * trace buffer provided by the CircularBuffer class.</p>
 * <p>
 * Instantiate this class to record Trace Data in the format that is used
 * by the simulator.</p>
 */

public class DefSimulatorTraceConsumer implements ConsumerChainInterface, TraceFileAccessorInterface {
    // Static data
    public final static int SIMULATOR_ENTRY_SIZE = 42;

    // Internal Things
    private CircularBuffer cCircularBuffer = null;
    /**
     * The default capacity is 1000 entries of SIMULATOR_ENTRY_SIZE bytes each, which is 42000
     * bytes.
     */
    private int cMaxBufferSize = DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE * 1000; // 42K
    private boolean cCircularBufferInUse;

    // Consumer control data
    private ArrayList<DataConsumerInterface> cConsumerList;
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;
    /**
     * Holds the limits of the consumer passed to the constructor; getLimits does not return it.
     */
    private Object cLimits = null;

    /**
     * TDC Utils used for Debugging and Trace
     */
    protected TdcUtilitiesInterface cTdcUtils;
    private boolean cIsDone;

    /**
     * Constructor:
     * <p>
     * Creates an instance of DefSimulatorTraceConsumer. This class implements
     * the ConsumerChainInterface and the
     * TraceFileAccessorInterface.</p>
     *
     * @param tdcUtils global utilities
     */
    public DefSimulatorTraceConsumer(TdcUtilitiesInterface tdcUtils) {
        cTdcUtils = tdcUtils;
        cConsumerList = new ArrayList<>();
        cUseConsumerLimitsMap = new HashMap<>();
        // reset creates the circular buffer, so this class never holds a null buffer after
        // construction.
        reset();
    }

    public DefSimulatorTraceConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        this(tdcUtils);
        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, false);
    }

    public DefSimulatorTraceConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        this(tdcUtils);
        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, useLimits);
    }

    /**
     * When this this is called, the ConsumerChainInterface (CCI) tells the MCI
     * that it can provide a service including a stream that can be consumed.
     * The MCI will call this CCI after the Provider has started its stream. The
     * data now arriving is the data in the last request submitted. If no data
     * stream exists when this is called, it is the CCI's responsibility to
     * start one with the MCI ASAP.
     *
     * @param sdObj streaming data object
     * @param tdcUtils interface to the mdbcore services
     * @return 0 on success or an error less than 0
     */
    @Override
    synchronized public int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        sdObj.setTag(StreamingDataObject.GetNextAvailableTagID());
        sdObj.setPrimaryConsumer(this);
        // Trace Setup
        if (tdcUtils.debugGetDebugFlag()) {
            tdcUtils.debugSetPrimaryConsumer(this);
        }
        // Implement Consumer Specific Requests Here
        return result;
    }

    /**
     * When this this is called, the ConsumerChainInterface (CCI) tells the MCI
     * that it can provide a service including a stream that can be consumed. If
     * the stream is already running and this Consumer does not need it anymore,
     * then it is the responsibility of the Consumer to make sure the stream is
     * no longer sending data is tells the MCI that he is done with the stream.
     * The MCI will call this CCI after the Provider has stopped its stream.
     *
     * @param sdObj streaming data object
     * @param tdcUtils interface to the mdbcore services
     * @return 0 on success or an error less than 0
     */
    @Override
    synchronized public int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        // Implement Consumer Specific Requests Here
        return result;
    }

    /**
     * When this this is called, the ConsumerChainInterface (CCI) Adds this
     * Consumer and shares the service. This allow multiple Consumers of a given
     * Service
     *
     * @param consumer consumer object 
     * @return 0
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        return (0);
    }

    /**
     * When this this is called, the ConsumerChainInterface (CCI) Adds this
     * Consumer and shares the service. This allow multiple Consumers of a given
     * Service
     *
     * @param consumer consumer object
     * @param useLimits boolean switch 
     * @return 0
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, useLimits);
        }
        return (0);
    }

    /**
     * When this is called, the ConsumerChainInterface (CCI) removes this
     * Consumer.
     *
     * @param consumer consumer object to be removed
     * @return 0 on successful consumer removal, -5 otherwise
     */
    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        int result = -5;
        if (cConsumerList.contains(consumer)) {
            cConsumerList.remove(consumer);
            cUseConsumerLimitsMap.remove(consumer);
            result = 0;
        }
        return (result);
    }

    /**
     * When this this is called, the ConsumerChainInterface (CCI) tells the MCI
     * that it has become aware of Provider/Tool Capabilities and it may want to
     * adjust its own internal capabilities. This function allows notification
     * of new capability objects as well as reminding the CCI when the MCI
     * CapabilitiesManager has changed the Tool Capabilities - this should NOT
     * be something one would want to often see or expect.
     * 
     * @param tdcUtils interface to the mdbcore services
     * @return 0 on success or < 0 error code
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        // Implement Consumer Specific Capability Update Here
        return (result);
    }

    /**
     * @param destination unused
     * @param count number of bytes to write
     * @param data bytes to write
     * @param originator unused
     * @return 0 on success or an error less than 0
     */
    @Override
    synchronized public int receive(long destination, int count, byte[] data, Object originator) {
        // Stores the raw bytes with no check against entry boundaries; a count that is not a
        // multiple of SIMULATOR_ENTRY_SIZE leaves the following records misaligned.
        cCircularBuffer.write(data, 0, count);
        return 0;
    }

    /**
     * @param connectionId NOT USED
     * @param destination  NOT USED
     * @param count number of bytes to write
     * @param data arrays of data
     * @param originator NOT USED
     * @return - result of receive
     */
    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return this.receive(destination, count, data, originator);
    }

    /**
     * @param destination NOT USED
     * @param count number of bytes to write
     * @param data  array of data
     * @param originator NOT USED
     * @return result of receive
     */
    @Override
    synchronized public int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    /**
     * @param connectionId NOT USED
     * @param destination  NOT USED
     * @param count number of bytes to write
     * @param data array of data
     * @param originator NOT USED
     * @return result of receive
     */
    synchronized public int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    /**
     * @param destination NOT USED
     * @param count  NOT USED
     * @param data array of data
     * @param originator  NOT USED
     * @return -4
     */
    synchronized public int receiveClone(long destination, int count, byte[] data, Object originator) {
        return (-4);
    }

    /**
     *
     * @param connectionId NOT USED
     * @param destination  NOT USED
     * @param count number of bytes to write
     * @param data array of data
     * @param originator NOT USED
     * @return -4
     */
    synchronized public int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
        return (-4);
    }

    /**
     * @param data array of data
     * @param originator NOT USED
     * @return -4
     */
    synchronized public int receive(Object data, Object originator) {
        return (-4);
    }

    /**
     * @param data array of data
     * @param originator NOT USED
     * @return -4
     */
    synchronized public int receiveNoThreading(Object data, Object originator) {
        return (-4);
    }

    /**
     * @param data array of data
     * @param originator NOT USED
     * @return -4
     */
    synchronized public int receiveClone(Object data, Object originator) {
        return (-4);
    }

    /**
     * @return null
     */
    @Override
    public Object getLimits() {
        return (null);
    }

    /**
     * 
     * @return Returns cIsDone
     */
    @Override
    public boolean isDone() {
        return (cIsDone);
    }

    /**
     * Resets the consumer state and creates a new circular buffer
     *
     * @return 0
     */
    public int reset() {
        cIsDone = true;
        cCircularBufferInUse = false;
        // A new buffer replaces the old one, so all earlier trace data is lost, and any open state
        // on the old buffer is abandoned without close being called.
        cCircularBuffer = new CircularBuffer(cMaxBufferSize, DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE);
        return 0;
    }

    // TraceFileAccessorInterface methods
    /**
     * Open the trace buffer. Delegated to the CircularBuffer class. 
     * @param access file access mode
     * @param reset reset the buffer if true
     * @return 0 or error < 0
     */ 
    @Override
    public int open(int access, boolean reset) {
        int result = 0;
        // Only one open at a time is allowed; a second open returns -101 until close is called.
        if (!cCircularBufferInUse) {
            cCircularBuffer.open(access, reset);
            cCircularBufferInUse = true;
        } else {
            result = -101;
        }
        return result;
    }

    /**
     * Close the trace buffer. Delegated to the CircularBuffer class. 
     * @return 0 or error < 0
     */
    @Override
    public int close() {
        int result = 0;
        if (cCircularBufferInUse) {
            cCircularBuffer.close();
            cCircularBufferInUse = false;
        } else {
            // Closing a buffer that is not open returns -105 and changes nothing.
            result = -105;
        }
        return result;
    }

    /**
     * Read the entry size of the trace buffer. 
     * @return The trace buffer entry size 
     */
    @Override
    public int getEntrySize() {
        return DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE;
    }

    /**
     * Read the number of records in the trace buffer. 
     * @return the record count of the buffer
     * or an error < 0
     */
    @Override
    public long getEntryCount() {
        long result = -12;
        if (cCircularBuffer != null) {
            result = cCircularBuffer.getRecordCount();
        }
        return result;
    }

    /**
     * Read the maximum number of entries in the buffer
     * @return The maximum number of entries 
     */
    @Override
    public long getEntryLimit() {
        // The result is rounded down to whole entries; for example, the default 42000 bytes gives
        // a limit of 1000 entries.
        return (cMaxBufferSize / DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE);
    }

    /**
     * Reads entries from the trace buffer. Delegated to the CircularBuffer class. 
     * @param entryIndex - Start index
     * @param entryCount - Number of entries to read starting at entryIndex
     * @param dstBuf destination buffer
     * @param dstStart destination buffer start address.
     * @return result of the read or an error < 0
     */
    @Override
    public int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
        int result = -12;
        if (cCircularBuffer != null) {
            // readRecord takes an int index, so indexes that do not fit in an int are rejected
            // with -25 instead of being truncated.
            if (entryIndex > (long) Integer.MAX_VALUE) {
                return -25;
            }
            result = cCircularBuffer.readRecord(dstBuf, dstStart, (int) entryIndex, entryCount);
        }
        return result;
    }
    /**
     * Get the record type used by this recorder. In this case is -4 (not defined).
     * @return the record type
     */
    @Override
    public int getRecordType() {
        return -4;
    }

    /**
     * Get the extended record type
     * @return -4 (not defined)
     */
    @Override
    public long getExtendedRecordType() {
        return -4;
    }

    /**
     * Reset the trace buffer
     * @return returns the buffer's reset result or an error < 0
     */
    @Override
    public int resetFile() {
        int result = -12;
        if (cCircularBuffer != null) {
            result = cCircularBuffer.reset();
        }
        return result;
    }

    /**
     * Set the trace entry size. The circular buffer know only this entry size.
     * @param entrySize the entry size
     * @return the entry size
     */
    @Override
    public int setEntrySize(int entrySize) {
        // The entry size is fixed; the argument is ignored and the constant is always returned.
        return DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE;
    }

    /**
     * @param numberOfBytes
     * @return -1 if smaller than one entry, -25 if overflow, or old cMaxBufferSize
     */
    @Override
    public long setMaxFileSize(long numberOfBytes) {
        if (numberOfBytes < DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE) {
            return -1;
        }

        // Sizes are stored as int, so anything above Integer.MAX_VALUE is rejected with -25 before
        // the cast.
        if (numberOfBytes > Integer.MAX_VALUE) {
            return -25;
        }
        int oldSize = cMaxBufferSize;
        // Rounds down to a whole number of entries; for example, a request for 100 bytes yields 2
        // entries, which is 84 bytes.
        int numberOfEntries = (int) numberOfBytes / DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE;
        cMaxBufferSize = numberOfEntries * DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return ((long) oldSize);
    }

    /**
     * @return the cMaxBufferSize
     */
    @Override
    public long getMaxFileSize() {
        return ((long) cMaxBufferSize);
    }

    /**
     * @param numberOfEntries
     * @return -25 if the resulting size is larger than 32 bits or the old
     * cMaxBufferSize in entries
     */
    @Override
    public long setEntryLimit(long numberOfEntries) {
        // The multiplication is done in long so that the overflow check sees the true size; for
        // example, 60000000 entries times 42 bytes exceeds the int range.
        long byteSize = numberOfEntries * DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE;
        if (byteSize > Integer.MAX_VALUE) {
            return -25; // overflow
        }
        // Returns the previous limit in entries, unlike setMaxFileSize, which returns the previous
        // limit in bytes.
        long number = cMaxBufferSize / DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE;
        cMaxBufferSize = ((int) numberOfEntries) * DefSimulatorTraceConsumer.SIMULATOR_ENTRY_SIZE;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return number;
    }

    /**
     * File name selection method. This recorder does not use files. Therefore
     * this method does nothing.
     * @param filePathName path name of the file
     * @return -4, not defined
     */
    @Override
    public int setFileName(String filePathName) {
        return -4;
    }

    /**
     * File name selection method. This recorder does not use files. Therefore
     * this method does nothing.
     * @return null, not defined
     */
    @Override
    public String getFileName() {
        return null;
    }

    /**
     * Record type selection method. This recorder does not have this 
     * capability. Therefore this method does nothing.
     * @param recordType ignored in this case
     * @return -4, not defined 
     */
    @Override
    public int setRecordType(int recordType) {
        return -4;
    }

    /**
     * Set Extended Record Type. This recorder does not have this 
     * capability. Therefore this method does nothing.
     * @param extendedRecordType ignored in this case
     * @return -4, not defined 
     */
    @Override
    public long setExtendedRecordType(long extendedRecordType) {
        return -4;
    }

    synchronized public int translateAndSend(int mCount, byte[] mData) {

        // Forwards the data unchanged to every consumer of every streaming data object found for
        // decode scheme 13, all on the calling thread.
        ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectListFromDecodeScheme(13);
        if (!sdoList.isEmpty()) {
            for (StreamingDataObject sdo : sdoList) {
                ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                for (DataConsumerInterface ci : cil) {
                    ci.receiveNoThreading(0L, mCount, mData, null);
                }
            }
        }
        return 0;
    }

}
