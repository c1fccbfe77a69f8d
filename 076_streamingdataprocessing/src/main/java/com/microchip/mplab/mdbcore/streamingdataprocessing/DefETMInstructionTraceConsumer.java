/*
 * Two paths share this object. The receive overloads append incoming bytes to cCircularBuffer, and
 * the TraceFileAccessorInterface methods expose that buffer as a file of one-byte entries.
 * translateAndSend decodes the byte array it is given, not the circular buffer, into the
 * preallocated cRitb entries. It flushes them in batches to every consumer of the resource-10
 * stream objects. cQIndex carries the fill level between translateAndSend, setRIEntry and
 * sendToConsumers; the public entry points to that state are synchronized on this instance. open
 * and close must alternate, and reset replaces the buffer and its open state.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.MessageMediator.BusyMessageHandler;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the raw ETM instruction trace byte stream (resource 10) in a circular buffer and, on
 * translateAndSend, decodes its packets with DefETMInstructionTraceDecoder into trace buffer
 * entries of type RI_ETM_INSTR for the consumers of the ETM trace stream objects.
 */
public class DefETMInstructionTraceConsumer implements ConsumerChainInterface, TraceFileAccessorInterface {

    /**
     * Batch size: setRIEntry flushes as soon as cQIndex reaches this value, so a consumer receives
     * at most 8192 entries per call.
     */
    public static final int MAX_RICE_ENTRIES = 8192;
    public static final int RICE_ENTRY_SIZE = RealICETraceBufferEntry.RI_TRACE_ENTRY_SIZE;

    /**
     * Because an entry is one byte, entry counts and limits equal byte counts. With the default
     * size of 2000000, getEntryLimit returns 2000000.
     */
    public static final int ETMTRACE_ENTRY_SIZE = 1;

    // resource of the ETM instruction trace stream objects (see WrapETMInstructionTrace)
    private static final int ETM_RESOURCE = 10;

    private CircularBuffer cCircularBuffer;
    private int cMaxBufferSize;
    /**
     * Tracks whether open has run without a matching close.
     */
    private boolean cCircularBufferInUse;

    private ArrayList<DataConsumerInterface> cConsumerList;
    /**
     * Holds the useLimits flag of each consumer, and is kept in step with cConsumerList by
     * addConsumer and removeConsumer.
     */
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;
    private Object cLimits;

    protected TdcUtilitiesInterface cTdcUtils;

    private boolean cIsDone;

    /**
     * Next free slot in cRitb. It is back at 0 after every flush and at the end of
     * translateAndSend.
     */
    int cQIndex;

    RealICETraceBufferEntry[] cRitb;
    /**
     * Sized for one full batch, 8192 entries of RICE_ENTRY_SIZE bytes each, so a flush never
     * writes past its end.
     */
    byte[] cRitByteBuffer;

    private DefETMInstructionTraceDecoder cDecoder;

    public DefETMInstructionTraceConsumer(TdcUtilitiesInterface tdcUtils) {
        this.cCircularBuffer = null;
        this.cMaxBufferSize = 2000000;
        this.cLimits = null;
        cTdcUtils = tdcUtils;
        this.cConsumerList = new ArrayList<DataConsumerInterface>();
        this.cUseConsumerLimitsMap = new HashMap<DataConsumerInterface, Boolean>();
        // The entries are allocated once and reused by every decode.
        this.cRitb = new RealICETraceBufferEntry[MAX_RICE_ENTRIES];
        for (int i = 0; i < MAX_RICE_ENTRIES; i++) {
            cRitb[i] = new RealICETraceBufferEntry();
        }
        this.cRitByteBuffer = new byte[(MAX_RICE_ENTRIES * RICE_ENTRY_SIZE)];
        this.cDecoder = new DefETMInstructionTraceDecoder(MAX_RICE_ENTRIES);
        // reset creates the circular buffer from cMaxBufferSize, so that size has to be set before
        // this call.
        this.reset();
    }

    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        // Each submitted stream object gets a fresh tag and this consumer as its primary consumer.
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


    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        // A consumer that is already registered is ignored, and the useLimits value from its first
        // registration is kept.
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        return 0;
    }

    @Override
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, useLimits);
        }
        return 0;
    }

    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        // -5 is returned when the consumer was never registered.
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
        int result = 0;
        //TODO - this may not need to do anything

        return result;
    }

    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        // Writes count bytes from index 0 of data. The destination and originator are not used.
        cCircularBuffer.write(data, 0, count);
        return 0;
    }

    /**
     * The connectionId is ignored, so this behaves like the overload without it.
     */
    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    /**
     * -4 is returned by operations this consumer does not support, such as clones and object
     * payloads.
     */
    public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public synchronized int receive(Object data, Object originator) {
        return -4;
    }

    public synchronized int receiveNoThreading(Object data, Object originator) {
        return -4;
    }

    public synchronized int receiveClone(Object data, Object originator) {
        return -4;
    }

    @Override
    public Object getLimits() {
        //TODO figure out what this is for
        return null;
    }

    @Override
    public boolean isDone() {
        //TODO is this valid here?
        return cIsDone;
    }

    public int reset() {
        this.cIsDone = true;        //TODO determine what this means in this context
        this.cQIndex = 0;
        cCircularBufferInUse = false;
        // A new buffer replaces the old one, so reset discards all recorded bytes and clears the
        // open state.
        cCircularBuffer = new CircularBuffer(cMaxBufferSize, 1);
        return 0;
    }

    @Override
    public int open(int access, boolean reset) {
        int result = 0;
        // Opening a second time without close returns -101 and leaves the buffer as it is.
        if (!cCircularBufferInUse) {
            cCircularBuffer.open(access, reset);
            cCircularBufferInUse = true;
        } else {
            result = -101;
        }
        return result;
    }

    @Override
    public int close() {
        int result = 0;
        // close without a prior open returns -105.
        if (cCircularBufferInUse) {
            cCircularBuffer.close();
            cCircularBufferInUse = false;
        } else {
            result = -105;
        }
        return result;
    }

    @Override
    public int getEntrySize() {
        return ETMTRACE_ENTRY_SIZE;
    }

    @Override
    public long getEntryCount() {
        long result = -12;
        if (cCircularBuffer != null) {
            result = cCircularBuffer.getRecordCount();
        }
        return result;
    }

    @Override
    public long getEntryLimit() {
        return cMaxBufferSize / ETMTRACE_ENTRY_SIZE;
    }

    @Override
    public int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
        int result = -12;
        if (cCircularBuffer != null) {
            // CircularBuffer takes an int index, so an index past Integer.MAX_VALUE is rejected
            // with -0x19 rather than truncated.
            if (entryIndex > Integer.MAX_VALUE) {
                result = -0x19;
            } else {
                result = cCircularBuffer.readRecord(dstBuf, dstStart, (int) entryIndex, entryCount);
            }
        }
        return result;
    }

    @Override
    public int getRecordType() {
        return -4;
    }

    @Override
    public long getExtendedRecordType() {
        //use default
        return -4;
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
        //not settable
        return ETMTRACE_ENTRY_SIZE;
    }

    @Override
    public long setMaxFileSize(long numberOfBytes) {
        //record count is in bytes
        if (numberOfBytes < 1) {
            return -1;
        } else if (numberOfBytes > Integer.MAX_VALUE) {
            //too big, out of range
            return -0x19;
        }
        long oldSize = cMaxBufferSize;
        cMaxBufferSize = (int) numberOfBytes;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return oldSize;
    }

    @Override
    public long getMaxFileSize() {
        return cMaxBufferSize;
    }

    @Override
    public long setEntryLimit(long numberOfEntries) {
        // Since entries are one byte, byteSize equals numberOfEntries. The result is the entry
        // limit that was in force before the change.
        long byteSize = numberOfEntries * ETMTRACE_ENTRY_SIZE;
        if (byteSize > Integer.MAX_VALUE) {
            //bad size, results too big, out of range 
            return -0x19;
        }
        int number = cMaxBufferSize / ETMTRACE_ENTRY_SIZE;
        cMaxBufferSize = (int) numberOfEntries * ETMTRACE_ENTRY_SIZE;
        if (cCircularBuffer != null) {
            cCircularBuffer.setMaxBufferSize(cMaxBufferSize);
        }
        return number;
    }

    @Override
    public int setFileName(String filePathName) {
        //N/A
        return -4;
    }

    @Override
    public String getFileName() {
        //N/A
        return null;
    }

    @Override
    public int setRecordType(int recordType) {
        //not settable
        return -4;
    }

    @Override
    public long setExtendedRecordType(long extendedRecordType) {
        return -4;
    }

    /**
     * Decodes mCount raw ETM bytes packet by packet. Packets that give an instruction address
     * (address and exception packets) become RI_ETM_INSTR entries holding the address and the
     * packet type; overflow and discard packets become entries with no address. A packet cut off
     * at the end of the data ends the decode.
     */
    public synchronized int translateAndSend(int mCount, byte[] mData, BusyMessageHandler bmh, String sMes) {
        // soi carries the progress values that setRIEntry needs to report a percentage on each
        // flush.
        StatusOutInfo soi = new StatusOutInfo();
        soi.cBMH = bmh;
        soi.cSMes = sMes;
        soi.cCnt = mCount;
        soi.cI = 0;

        // The decoder is initialized on every call, so no packet state carries over from an
        // earlier decode.
        cDecoder.initialize(true);
        Map<Integer, ETMPacketHandlerInterface> handlers = cDecoder.getPacketToMethodMap();
        ETMPacketInfoObject prevPio = null;
        int i = 0;
        while (i < mCount) {
            soi.cI = i;
            // The handler is chosen by the first byte of the packet. The mask maps bytes of 0x80
            // and above to keys from 128 to 255 instead of negative values.
            ETMPacketHandlerInterface handler = handlers.get(mData[i] & 0xFF);
            // The previous packet's info object is passed in, so a handler can build on state from
            // the packet before it.
            ArrayList<ETMPacketInfoObject> pios = handler.processPacket(mData, mCount, i, prevPio);
            if (pios == null || pios.isEmpty()) {
                break;
            }
            ETMPacketInfoObject last = pios.get(pios.size() - 1);
            // A negative result or a next index that does not move forward ends the decode, which
            // also prevents an endless loop on a handler that consumes nothing.
            if (last.cResult < 0 || last.cNextSrcIndex <= i) {
                break;
            }
            for (ETMPacketInfoObject pio : pios) {
                switch (pio.cType) {
                    case ETMPacketInfoObject.ETMPIO_TYPE_IS_ADDRESS:
                        setRIEntry(pio.cLastAddress[0], pio.cType, soi);
                        break;
                    case ETMPacketInfoObject.ETMPIO_TYPE_IS_EXCEPTION:
                        setRIEntry(pio.cXAddress, pio.cType, soi);
                        break;
                    case ETMPacketInfoObject.ETMPIO_TYPE_IS_OVERFLOW:
                    case ETMPacketInfoObject.ETMPIO_TYPE_IS_DISCARD:
                        setRIEntry(-1, pio.cType, soi);
                        break;
                    default:
                        break;
                }
            }
            prevPio = last;
            // The next packet starts where the last info object of this packet says it ends.
            i = last.cNextSrcIndex;
        }
        // Sends the partial last batch. With 10000 entries, for example, setRIEntry sends 8192 and
        // this call sends the remaining 1808.
        if (cQIndex != 0) {
            sendToConsumers(cQIndex);
            cQIndex = 0;
        }
        if (bmh != null) {
            bmh.setMessage(sMes + "100%", null);
        }
        return 0;
    }

    private void setRIEntry(long pc, int data, StatusOutInfo soi) {
        cRitb[cQIndex].setType(RealICETraceBufferEntry.RI_ETM_INSTR);
        cRitb[cQIndex].setPCAddress(pc);
        cRitb[cQIndex].setData(data);
        cQIndex++;
        // When the batch is full it is sent. The percentage is computed in long so that cI*100
        // cannot overflow; cI 500 of cCnt 2000 shows 25%.
        if (cQIndex == MAX_RICE_ENTRIES) {
            sendToConsumers(cQIndex);
            cQIndex = 0;
            if (soi != null && soi.cBMH != null && soi.cCnt > 0) {
                soi.cBMH.setMessage(soi.cSMes + ((soi.cI * 100L) / soi.cCnt) + "%", null);
            }
        }
    }

    private void sendToConsumers(int numberOfEntries) {
        // The stream objects are looked up on every flush. If none exist, the batch is dropped,
        // and the callers still reset cQIndex.
        ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectList(ETM_RESOURCE);
        if (sdoList != null && !sdoList.isEmpty()) {
            int k = 0;
            for (int i = 0; i < numberOfEntries; i++) {
                // Entries are packed back to back, so entry i starts at byte i*RICE_ENTRY_SIZE.
                System.arraycopy(cRitb[i].cData, 0, cRitByteBuffer, k, RICE_ENTRY_SIZE);
                k += RICE_ENTRY_SIZE;
            }
            for (StreamingDataObject sdo : sdoList) {
                for (DataConsumerInterface ci : sdo.getConsumerList()) {
                    // Every consumer of every stream object gets the same buffer with a length in
                    // bytes. The next flush overwrites cRitByteBuffer.
                    ci.receiveNoThreading(0, numberOfEntries * RICE_ENTRY_SIZE, cRitByteBuffer, null);
                }
            }
        }
    }
}
