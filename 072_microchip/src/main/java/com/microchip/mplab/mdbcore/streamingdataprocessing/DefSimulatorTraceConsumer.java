/*
 * Stores simulator trace data as 42-byte records in a circular buffer and forwards raw trace bytes
 * to downstream consumers. Byte-array receive calls append to the buffer, and the
 * TraceFileAccessorInterface methods size, open, read and reset it, keeping sizes to whole 42-byte
 * records. translateAndSend does no decoding: it passes each call's bytes unchanged to the
 * consumers of the streaming data objects for decode scheme 13. open and close must alternate, and
 * reset swaps in a new, empty buffer.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Default consumer for simulator trace data
 *
 */
public class DefSimulatorTraceConsumer implements ConsumerChainInterface
, TraceFileAccessorInterface
{
    /**
     * Every record is 42 bytes; all byte sizes and record limits below convert with it.
     */
    public final static int     SIMULATOR_ENTRY_SIZE     = 42;


    // member variables
    private CircularBuffer                                  cCircularBuffer                = null;
    /**
     * Starts at 42,000 bytes, or 1,000 records; field initializers run before the constructor
     * body, so reset sees this value.
     */
    private int                                             cMaxBufferSize                  = 42000;
    private boolean                                         cCircularBufferInUse;
    private ArrayList<DataConsumerInterface>                cConsumerList;
    private Map<DataConsumerInterface, Boolean>              cUseConsumerLimitsMap;
    private Object                                          cLimits = null;

    protected TdcUtilitiesInterface                         cTdcUtils;
    /**
     * Set true by reset and returned by isDone; nothing else in this class changes it.
     */
    private boolean                                         cIsDone;



    /**
     * Constructor
     */
    public DefSimulatorTraceConsumer(TdcUtilitiesInterface tdcUtils) {
        cTdcUtils = tdcUtils;
        cConsumerList = new ArrayList<DataConsumerInterface>();
        cUseConsumerLimitsMap = new HashMap<DataConsumerInterface,Boolean>();

        // reset builds the initial circular buffer from the 42,000-byte default.
        reset();
    }


    /**
     * Constructor
     * @param consumer
     */
    public DefSimulatorTraceConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        this(tdcUtils);
        // The consumer's limits are kept and it is registered with useLimits false; the list is
        // empty at this point.
        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, false);
    }

    /**
     * Constructor
     * @param consumer
     * @param useLimits
     */
    public DefSimulatorTraceConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        this(tdcUtils);
        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, useLimits);
    }


    /**
     * Tags the request, makes this object its primary consumer, registers it for debugging only
     * when the debug flag is on, and always returns 0.
     */
    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        sdObj.setTag(StreamingDataObject.GetNextAvailableTagID());
        sdObj.setPrimaryConsumer(this);
        if (tdcUtils.debugGetDebugFlag()) {
            tdcUtils.debugSetPrimaryConsumer(this);
        }
        return result;
    }

    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        return 0;
    }

    /**
     * Add a downstream consumer.
     *
     * @return int - an error code
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        // Duplicates are ignored without changing their useLimits flag; 0 is returned either way.
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        return 0;
    }

    /**
     * Add a downstream consumer.  It may or may NOT be forced to reset based on a limit reached event.
     *
     * @return int - an error code
     */
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, useLimits);
        }
        return 0;
    }

    /**
     * Remove a downstream consumer.
     */
    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        // -5 is returned when the consumer was never added.
        int result = -5;
        if (cConsumerList.contains(consumer)) {
            cConsumerList.remove(consumer);
            cUseConsumerLimitsMap.remove(consumer);
            result = 0;
        }
        return result;
    }

    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        return 0;
    }


    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        // Appends the first count bytes to the circular buffer; destination and originator are
        // unused, and the other byte-array receive variants route here.
        cCircularBuffer.write(data, 0, count);
        return 0;
    }
    @Override
    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }
    @Override
    public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    /**
     * Clone and Object-based receives return -4, the same code used by the Unsupported Methods.
     */
    @Override
    public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) {
        return -4;
    }
    @Override
    public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    @Override
    public synchronized int receive(Object data, Object originator) {
        return -4;
    }
    @Override
    public synchronized int receiveNoThreading(Object data, Object originator) {
        return -4;
    }
    @Override
    public synchronized int receiveClone(Object data, Object originator) {
        return -4;
    }

    @Override
    public Object getLimits() {
        // Always null, whatever limits a constructor stored in cLimits.
        return null;
    }

    @Override
    public boolean isDone() {
        return cIsDone;
    }




    // TraceFileAccessorInterface Methods
    @Override
    public int reset() {
        // Replaces the buffer with an empty one of the current size and clears the in-use flag, so
        // open can be called again.
        cIsDone = true;
        cCircularBufferInUse = false;
        cCircularBuffer = new CircularBuffer(cMaxBufferSize , SIMULATOR_ENTRY_SIZE);
        return 0;
    }

    @Override
    public int open(int access, boolean reset) {
        int result = 0;

        // A second open before close returns -101.
        if (cCircularBufferInUse == false) {
            cCircularBuffer.open(access, reset);
            cCircularBufferInUse = true;
        }
        else {
            result = -101;
        }
        return result;
    }

    @Override
    public int close() {
        int result = 0;

        // Closing when not open returns -105.
        if (cCircularBufferInUse == true) {
            cCircularBuffer.close();
            cCircularBufferInUse = false;
        }
        else {
            result = -105;
        }
        return result;
    }

    @Override
    public int getEntrySize() {
        return SIMULATOR_ENTRY_SIZE;
    }
    @Override
    public long getEntryCount() {
        // -12 when there is no circular buffer.
        long result = -12;
        if (cCircularBuffer != null) {
            result = cCircularBuffer.getRecordCount();
        }
        return result;
    }
    public long getEntryLimit() {
        // 42,000 / 42 gives 1,000 records by default.
        return ((long) (cMaxBufferSize / SIMULATOR_ENTRY_SIZE));
    }
    @Override
    public int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
        int result = -12;
        if (cCircularBuffer != null) {
            // readRecord takes an int index, so indices beyond int range return -25 at once.
            if (entryIndex > Integer.MAX_VALUE) {
                return -25;
            }
            result = cCircularBuffer.readRecord(dstBuf, dstStart, (int) entryIndex, entryCount);
        }
        return result;
    }
    @Override
    public int getRecordType() {
        return -4;
    }
    @Override
    public long getExtendedRecordType() {
        return -4L;
    }

    @Override
    public int resetFile() {
        int result = -12;
        if (cCircularBuffer != null) {
            result = cCircularBuffer.reset();
        }
        return result;
    }



    @Override
    public int setEntrySize(int entrySize) {
        // The record size is fixed; the argument is ignored.
        return SIMULATOR_ENTRY_SIZE;
    }

    @Override
    public long setMaxFileSize(long numberOfBytes) {
        // Anything smaller than one record returns -1, and anything beyond int range returns -25.
        if (numberOfBytes < SIMULATOR_ENTRY_SIZE) {
            return  -1;
        }
        if (numberOfBytes > Integer.MAX_VALUE) {
            return -25;
        }
        int oldSize = cMaxBufferSize;
        // Rounds down to whole records, e.g. 100 bytes gives 2 records and an 84-byte buffer; the
        // previous byte size is returned.
        int numberOfEntries = ((int) numberOfBytes) / SIMULATOR_ENTRY_SIZE;
        cMaxBufferSize = numberOfEntries * SIMULATOR_ENTRY_SIZE;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return (long) oldSize;
    }
    @Override
    public long getMaxFileSize() {
        return  cMaxBufferSize;
    }

    @Override
    public long setEntryLimit(long numberOfEntries) {
        // Converts records to bytes, e.g. 500 records give 21,000 bytes, and returns the previous
        // record limit, 1,000 by default.
        long byteSize = numberOfEntries * SIMULATOR_ENTRY_SIZE;
        if (byteSize > Integer.MAX_VALUE) {
            return -25;
        }
        long number = cMaxBufferSize / SIMULATOR_ENTRY_SIZE;
        cMaxBufferSize = ((int) numberOfEntries) * SIMULATOR_ENTRY_SIZE;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return  number;
    }



    // Unsupported Methods
    @Override
    public int setFileName(String filePathName) {
        return -4;
    }
    @Override
    public String getFileName() {
        return null;
    }
    @Override
    public int setRecordType(int recordType) {
        return -4;
    }
    @Override
    public long setExtendedRecordType(long extendedRecordType) {
        return -4L;
    }



  public synchronized int translateAndSend(int mCount, byte[] mData) {
    // Sends mCount bytes of mData unchanged to every consumer of the streaming data objects for
    // decode scheme 13, not to cConsumerList; nothing is buffered here, and the result is always
    // 0.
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
