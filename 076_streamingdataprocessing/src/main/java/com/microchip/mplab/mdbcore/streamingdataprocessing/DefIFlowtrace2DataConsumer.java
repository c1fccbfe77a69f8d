package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This is a streaming data consumer specifically targeting Instruction Flow Trace but updated for v2.
 * It accumulates pairs of long words (trace frames) received from the data stream and keeps
 * the capture sources assigned by the producing CP in a map keyed by hardware tag.
 */
public class DefIFlowtrace2DataConsumer implements ConsumerChainInterface, ControlPointObserver {


    public static final int MAX_RICE_ENTRIES = 64;
    public static final int RICE_ENTRY_SIZE = 13;

    public static final int IFLOWTRACE_ENTRY_SIZE = 8;
    public static final int TRACE_FRAME_BUFFER_SIZE = 10000;

    protected ArrayList<Long> cTraceFrameBuffer;
    protected int cTraceFrameBufferIn;
    protected int cTraceFrameBufferOut;
    protected boolean cTraceFrameBufferFull;
    protected int cTraceFramesReady;

    // The following variable used for on the fly receiving
    protected long[] cWorkingTraceFrames;   // working pair of frames
    protected boolean cWorkingTraceWait;

    public static final int MESSAGE_BUFFER_SIZE = 1000;
    protected ArrayList<Long> cMessageBuffer;
    protected int cMessageBufferIn;
    protected int cMessageBufferOut;
    protected boolean cMessageBufferFull;


    private ProcessFDMT cProcessFDMT;
    private Thread cProcessFDMTThread;

    public Map<Integer, StreamingDataObject> cDataCaptureMap; // Map of captures currently enabled by hardware tag
    protected ArrayList<DataConsumerInterface> cConsumerList;
    protected Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;
    protected Object cLimits;

    protected TdcUtilitiesInterface cTdcUtils;
    protected boolean cIsDone;
    protected Map<DataConsumerInterface, Long> cConsumerTimeThrottle;
    protected int cSubmitReference;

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


    public DefIFlowtrace2DataConsumer(TdcUtilitiesInterface tdcUtils) {

        // Pre-filled to full size because insertTraceFrame writes by index with set().
        cTraceFrameBuffer = new ArrayList<Long>(TRACE_FRAME_BUFFER_SIZE);
        while (cTraceFrameBuffer.size() < TRACE_FRAME_BUFFER_SIZE) {
            cTraceFrameBuffer.add(0L);
        }
        cTraceFrameBufferIn = 0;
        cTraceFrameBufferOut = 0;
        cTraceFrameBufferFull = false;
        cTraceFramesReady = 0;
        cWorkingTraceFrames = new long[2];
        cWorkingTraceWait = false;


        // Pre-filled for the same reason as the trace frame buffer.
        cMessageBuffer = new ArrayList<Long>(MESSAGE_BUFFER_SIZE);
        while (cMessageBuffer.size() < MESSAGE_BUFFER_SIZE) {
            cMessageBuffer.add(0L);
        }
        cMessageBufferIn = 0;
        cMessageBufferOut = 0;
        cMessageBufferFull = false;

        
        cLimits = null;
        cTdcUtils = tdcUtils;
        cConsumerList = new ArrayList<DataConsumerInterface>();
        cUseConsumerLimitsMap = new HashMap<DataConsumerInterface, Boolean>();
        cProcessFDMT = null;
        cDataCaptureMap = new HashMap<Integer, StreamingDataObject>();
        cConsumerTimeThrottle = new HashMap<DataConsumerInterface, Long>();
        cSubmitReference = 0;

    }

    public DefIFlowtrace2DataConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        this(tdcUtils);
        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, false);
    }

    /**
     *submitRequest - inform the producer '_this' that you (this data consumer) desires to receive data
     * from it.
     *
     * @param sdObj
     * @param tdcUtils
     * @return
     */
    @Override
    public

                    synchronized

    int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        // Registration with the capture point comes first; a non-zero result is returned at once,
        // without counting the submission or starting the worker.
        result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);
        if (result != 0) {
            return result;
        }

        DataConsumerInterface dci = sdObj.getConsumer();
        if (dci != null) {
            ConsumerLimits cLimit = (ConsumerLimits) dci.getLimits();
            if (cLimit != null) {
                // A non-zero time delay records the earliest time, in milliseconds since the
                // epoch, at which this consumer is next due; e.g. a delay of 500 stores now + 500.
                long td = cLimit.getTimeDelay();
                if (td != 0) {
                    cConsumerTimeThrottle.put(dci, (System.currentTimeMillis() + td));
                }
            }
        }
        // Create our internal processing runnable
        if (cProcessFDMT == null) {
            cProcessFDMT = new ProcessFDMT(this);
            if (cProcessFDMT != null) {
                cProcessFDMTThread = new Thread(cProcessFDMT);
                if (cProcessFDMTThread != null) {
                    try {
                        cProcessFDMTThread.start();
                    } catch (IllegalThreadStateException e) {
                        result = -18;
                    } catch (Exception e) {
                        result = -18;
                    }
                } else
                    result = -9;
            } else
                result = -10;
        }
        // The count is raised even when thread start failed, so each submit must be matched by a
        // removeRequest.
        cSubmitReference++;
        return result;
    }

    /**
     * Remove source and halt data delivery
     *
     * @param sdObj - source to remove
     * @return status
     */
    @Override
    public
                    synchronized

    int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {

        int result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);

        DataConsumerInterface dci = sdObj.getConsumer();
        if (dci != null) {
            cConsumerTimeThrottle.remove(dci);
        }
        // The worker is stopped only when the last outstanding submission is removed.
        if (cSubmitReference > 0) {
            cSubmitReference--;
            if (cSubmitReference == 0) {
                if (cProcessFDMT != null) {
                    cProcessFDMT.cancelProcess();
                    try {
                        // Waits, polling every 20 ms, until the worker clears its cancel flag,
                        // then 20 ms more; this blocks while holding the object lock, so receive
                        // calls wait too.
                        while (cProcessFDMT.getCancel())
                            Thread.sleep(20);
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                    cProcessFDMT = null;
                }
                // Clearing the partial pair and the ready count lets the next submission accept
                // fresh frames.
                cWorkingTraceWait = false;
                cTraceFramesReady = 0;
            }
        }

        return result;
    }

    /**
     * Add a consumer to list of possible recipients for data
     *
     * @param consumer new consumer
     * @return status of operation
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        // Duplicates are ignored, so the limits flag set on first add is kept.
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        return 0;
    }

    /**
     * Add a consumer to list of possible recipients for data
     *
     * @param consumer  new consumer
     * @param useLimits whether the consumer's limits are to be used
     * @return status of operation
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, useLimits);
        }
        return 0;
    }

    /**
     * Remove a consumer from our possible recipients of data
     *
     * @param consumer - consumer to remove
     * @return status of operation
     */
    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        // -5 is returned when the consumer was not registered.
        int result = -5;

        if (cConsumerList.contains(consumer)) {
            cConsumerList.remove(consumer);
            cUseConsumerLimitsMap.remove(consumer);
            result = 0;
        }
        return result;
    }

    /**
     * update the capabilities of consumer (generally used on creation) as the consumer might
     * need some info from you to properly update it's limits
     *
     * @param tdcUtils  - utility interface to use
     * @return 0 for success, or an error value
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        return 0;
    }

    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        // receive from the data stream from the created sources
        // This pipeline is purely an inline data accumulation to feed to specific consumers
        if (cTraceFramesReady < 2) {
            // With 16 or more bytes and no half-built pair, only the last 16 bytes are used, as
            // two little-endian longs; any earlier bytes in the block are dropped.
            if ((count >= 16) && (!cWorkingTraceWait)) {
                int i = count - 16;
                int j = 0;
                while (i < count) {
                    // Little-endian assembly: bytes 01 00 00 00 00 00 00 00 give the value 1; the
                    // 0xff mask stops sign extension of negative bytes.
                    long value = data[i] & 0xffL;
                    value |= (data[i + 1] & 0xffL) << 8;
                    value |= (data[i + 2] & 0xffL) << 16;
                    value |= (data[i + 3] & 0xffL) << 24;
                    value |= (data[i + 4] & 0xffL) << 32;
                    value |= (data[i + 5] & 0xffL) << 40;
                    value |= (data[i + 6] & 0xffL) << 48;
                    value |= (data[i + 7] & 0xffL) << 56;
                    cWorkingTraceFrames[j] = value;
                    i += 8;
                    j++;
                }
                cTraceFramesReady = 2;
            } else if (count >= 8) {
                if (!cWorkingTraceWait) {
                    long value = data[0] & 0xffL;
                    value |= (data[1] & 0xffL) << 8;
                    value |= (data[2] & 0xffL) << 16;
                    value |= (data[3] & 0xffL) << 24;
                    value |= (data[4] & 0xffL) << 32;
                    value |= (data[5] & 0xffL) << 40;
                    value |= (data[6] & 0xffL) << 48;
                    value |= (data[7] & 0xffL) << 56;
                    cWorkingTraceFrames[0] = value;
                    cWorkingTraceWait = true;
                } else {
                    long value = data[0] & 0xffL;
                    value |= (data[1] & 0xffL) << 8;
                    value |= (data[2] & 0xffL) << 16;
                    value |= (data[3] & 0xffL) << 24;
                    value |= (data[4] & 0xffL) << 32;
                    value |= (data[5] & 0xffL) << 40;
                    value |= (data[6] & 0xffL) << 48;
                    value |= (data[7] & 0xffL) << 56;
                    cWorkingTraceFrames[1] = value;
                    cWorkingTraceWait = false;
                    cTraceFramesReady = 2;
                }
            }
        }

        return 0;
    }

    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return this.receive(destination, count, data, originator);

    }

    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        return this.receive(destination, count, data, originator);
    }

    public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {


        return this.receive(destination, count, data, originator);
    }

    /**
     * Returning -4 signals the manager to copy the data itself.
     */
    public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) {
        // Not streaming class so -4 to let manager do our copying for us
        return -4;

    }

    public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {

        // Not streaming class so -4 to let manager do our copying for us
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

    /**
     * This consumer has no specialized limits of its own.
     *
     * @return always null
     */
    @Override
    public Object getLimits() {
        return null;
    }

    @Override
    public boolean isDone() {
        return cIsDone;

    }

    public void resetTraceFrameBuffer() {
        // The list is pre-filled with zeros so set() on any index below TRACE_FRAME_BUFFER_SIZE is
        // valid; an empty ArrayList of that capacity would throw.
        cTraceFrameBuffer = new ArrayList<Long>(TRACE_FRAME_BUFFER_SIZE);
        while (cTraceFrameBuffer.size() < TRACE_FRAME_BUFFER_SIZE) {
            cTraceFrameBuffer.add(0L);
        }
        cTraceFrameBufferIn = 0;
        cTraceFrameBufferOut = 0;

    }

    public void resetMessageBuffer() {
        cMessageBuffer = new ArrayList<Long>(MESSAGE_BUFFER_SIZE);
        while (cMessageBuffer.size() < MESSAGE_BUFFER_SIZE) {
            cMessageBuffer.add(0L);
        }
        cMessageBufferIn = 0;
        cMessageBufferOut = 0;

    }

    /**
     * Reset is not supported by this consumer.
     *
     * @return always -4
     */
    public int reset() {
        return -4;
    }

    /**
     * Clear any arrays associated with receiving packets of raw trace.
     */
    public synchronized void resetTraceFrame() {

        // Only the indexes are reset; old values stay in the list but are unreachable, and the
        // full flag is left as it was.
        cTraceFrameBufferOut = 0;
        cTraceFrameBufferIn = 0;
    }

    /**
     * Store a trace frame in the ring buffer; sets the full flag instead when there is no room.
     *
     * @param traceFrame
     */
    public synchronized void insertTraceFrame(long traceFrame) {
        // The slot after cTraceFrameBufferIn is written, so one slot always stays empty to tell
        // full from empty; at most TRACE_FRAME_BUFFER_SIZE - 1 (9999) frames are held.
        int tempNextWrite = (cTraceFrameBufferIn + 1) % TRACE_FRAME_BUFFER_SIZE;
        // When full, the new frame is dropped and only the full flag records the loss.
        if (tempNextWrite != cTraceFrameBufferOut) {
            cTraceFrameBuffer.set(tempNextWrite, traceFrame);
            cTraceFrameBufferIn = tempNextWrite;
            cTraceFrameBufferFull = false;
        } else {
            cTraceFrameBufferFull = true;
        }
    }

    public synchronized long extractTraceFrame() {
        // -1 is returned when the buffer is empty, so a stored frame equal to -1 cannot be told
        // apart from "nothing to read".
        long frame = -1L;
        if (cTraceFrameBufferIn != cTraceFrameBufferOut) {
            // Reads advance the same way writes do, so frames come out in insertion order.
            int tempNextRead = (cTraceFrameBufferOut + 1) % TRACE_FRAME_BUFFER_SIZE;
            frame = cTraceFrameBuffer.get(tempNextRead);

            cTraceFrameBufferOut = tempNextRead;
        }

        return frame;
    }

    /**
     * Assembles 8 bytes starting at start as a little-endian long; data must hold start + 7.
     */
    private long byteArrayToLong(byte[] data, int start) {
        long val = 0;
        int n = 0;

        while (n < 64) {
            val |= (((long) data[start]) & 0xffL) << n;
            n += 8;
            start++;
        }
        return val;

    }

    //**********************************************************
    // DEBUG METHODS

    private long DEBUG_GetNextAddress(long currentAddress) {
        String line;
        long address;
        long nextAddress = -1;

        try {
BufferedReader br = new BufferedReader(new FileReader("/home/devuser/MPLAB_X/_SDMTestData/Trace3.txt"));
            // Each line is a hex address; the line after the matching one gives the next address;
            // -1 is returned if none matches or on any error.
            while ((line = br.readLine()) != null) {
                address = Long.parseLong(line, 16);
                if (address == currentAddress) {
                    line = br.readLine();
                    nextAddress = Long.parseLong(line, 16);
                    break;
                }
            }
        } catch (Exception e) {
        }

        return nextAddress;
    }

    public void update(ControlPoint generatingCP, ControlPointEvent event) {
        if (event == ControlPointEvent.CP_EMUL_SLOT_ASSIGNED) {
            // Only slot-assignment events are acted on; all others are ignored.
            UUID uuid = generatingCP.getUUID();
            // The SDO is looked up from the control point's UUID and assumed present; a missing
            // one would throw here.
            StreamingDataObject sdo = StreamingDataObject.GetSDOFromUUID(uuid);
            int slot = generatingCP.getEmulationSlot();

            // Update the slot information of the source object
            sdo.setSlot(slot);
            // Update the hw trigger tag information from the source object
            int hwtag = slot & 7;  // 3 bits available
            sdo.setHWTag(hwtag);
            //Place this source in a convenient map keyed by hardware tag for future reference
            cDataCaptureMap.put(hwtag, sdo);
        }
    }
}
