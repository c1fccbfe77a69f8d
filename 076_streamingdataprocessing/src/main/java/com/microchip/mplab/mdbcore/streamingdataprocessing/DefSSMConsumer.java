/*
 * Receives raw byte packets from a debug tool's streaming channel, splits them into tagged
 * data-capture records and AppOut records, and forwards each decoded value to the consumers
 * registered on the matching StreamingDataObject lists. Requests are registered with
 * submitRequest, which also sizes records from the device's id and data sizes. Slot-assignment
 * events arriving through update map a hardware tag byte to its StreamingDataObject in
 * cDataCaptureMap. receive reassembles records split across calls and hands whole records to
 * rtwReceive (a worker thread per batch), appReceive and raw consumers, while rtwappReceive and
 * xrtwappReceive decode both record kinds in one pass. Busy flags refuse re-entry, and
 * per-consumer deadlines in cConsumerTimeThrottle drop data-capture values that arrive before a
 * consumer's time delay has passed.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.SDOObserverInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Most entry points are synchronized on this instance, so decoding, registration and slot updates
 * for one connection run one at a time; the rtwReceive worker thread runs outside that lock.
 */
public class DefSSMConsumer implements ConsumerChainInterface, ControlPointObserver {

    /**
     * Consumers added through the constructors or addConsumer; each appears at most once because
     * both add paths check contains first.
     */
    private ArrayList<DataConsumerInterface> cConsumerList;
    /**
     * Per-consumer useLimits flag kept in step with cConsumerList: put by the constructors and
     * addConsumer, removed by removeConsumer.
     */
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;
    /**
     * Limits object of the consumer given to a constructor, or null for the first constructor;
     * getLimits does not return it.
     */
    private Object cLimits;
    /**
     * False only while receive is running; since receive is synchronized, a call that finds it
     * false comes from the same thread, for example a consumer calling back, and is refused with
     * -11.
     */
    private boolean cIsDone;
    /**
     * True when no rtwappReceive or xrtwappReceive decode is in progress; a same-thread call made
     * while it is false skips decoding, though xrtwappReceive still queues its packet first.
     */
    private boolean cRTWIsDone;
    /**
     * Set by rtwReceive before it starts its worker and cleared by that worker, so while it is set
     * a new rtwReceive call is turned away with -11 and at most one worker decodes at a time.
     */
    protected volatile boolean cRTWIsBusy;
    /**
     * Maps a hardware tag byte to the StreamingDataObject whose values carry that tag; only tags 1
     * to 6 are decoded. Filled by update on slot assignment and, in debug mode, by submitRequest.
     */
    private Map<Integer, StreamingDataObject> cDataCaptureMap;
    /**
     * Requests accepted by submitRequest; its size decides whether records carry an id when an
     * IdUse mode is 0.
     */
    private ArrayList<StreamingDataObject> cSDObjList;
    private TdcUtilitiesInterface cTdcUtils;
    /**
     * Tail bytes of the last receive call that did not fill a whole data-capture record; null when
     * that call ended on a record boundary.
     */
    private byte[] cOverrun;
    //*********************************
    // Device Info for this connection
    private int cDataCaptureIdUse;   // 0: DataCapture Slot Identifier is WaveForm Dependent
    // 1: Always used
    // 2: Never used
    private int cDataCaptureIdSize;
    /**
     * Byte count of one data-capture value; 2 and 4 are the only sizes the byte reversal handles.
     */
    private int cDataCaptureDataSize;
    /**
     * Bytes one data-capture record spans in the stream, id plus data or data only, set by
     * submitRequest; receive divides by it and the decoders step by it.
     */
    private int cTotalBytesPerDataCapture;
    private int cAppOutIdUse;   // 0: AppOut Slot Identifier is WaveForm Dependent
    // 1: Always used
    // 2: Never used
    private int cAppOutIdSize;
    /**
     * Byte count of one AppOut payload, copied from the byte after the AppOut header.
     */
    private int cAppOutDataSize;
    /**
     * Bytes one AppOut record spans in the stream, set by submitRequest; appReceive and the
     * combined decoders step by it.
     */
    private int cTotalBytesPerAppOut;

    private int cAppInIdUse;   // 0: AppIn Slot Identifier is WaveForm Dependent
    // 1: Always used
    // 2: Never used
    private int cAppInIdSize;
    /**
     * Byte count of one AppIn value, read from the device.
     */
    private int cAppInDataSize;
    /**
     * Computed in submitRequest by the same id-mode rule as the data-capture and AppOut totals.
     */
    private int cTotalBytesPerAppIn;

    /**
     * Emulation slot number that maps to hardware tag 1 in update; read from the control point
     * mediator by updateCapabilities.
     */
    private int cDataBPOffset;


    //**********************************
    public static final int APP_OUT_DATA_HEADER = 8;
    /**
     * Tag bytes 1 to 6 start data-capture records; any other byte that is not the AppOut header is
     * treated as unrecognized or out of sequence.
     */
    public static final int SSM_DATA_CAPTURE_NUM1 = 1;
    public static final int SSM_DATA_CAPTURE_NUM2 = 2;
    public static final int SSM_DATA_CAPTURE_NUM3 = 3;
    public static final int SSM_DATA_CAPTURE_NUM4 = 4;
    public static final int SSM_DATA_CAPTURE_NUM5 = 5;
    public static final int SSM_DATA_CAPTURE_NUM6 = 6;

    /**
     * Earliest wall-clock time in milliseconds at which each throttled consumer may get its next
     * data-capture value; consumers with no entry are never held back.
     */
    Map<DataConsumerInterface, Long> cConsumerTimeThrottle;
    /**
     * Packets waiting for xrtwappReceive, keyed by a sequence number that wraps from 10000 back to
     * 0.
     */
    public Map<Integer, IncomingDataQueue> cIncomingDataQueue;
    /**
     * Key the next queued packet will get.
     */
    public int cIncomingDataQueueNextIn;
    /**
     * Key of the oldest packet still queued; the drain loop takes packets in this order.
     */
    public int cIncomingDataQueueNextOut;

    /**
     * Whether data-capture values are byte-reversed before delivery; overwritten from device info
     * on every submitRequest, so the last request decides.
     */
    public boolean cReverseBytes;
    /**
     * Handshake flag for appioThread: the caller spins until the new worker sets it.
     */
    public boolean cThreadStarted;
    public long cThreadCurrent;
    public long cThreadNext;

    /**
     * Creates a consumer with no downstream consumers and no limits; all busy flags start idle and
     * device sizes are read at once, but the per-record totals stay 0 until submitRequest runs.
     */
    public DefSSMConsumer(TdcUtilitiesInterface tdcUtils) {
        cLimits = null;
        cConsumerList = new ArrayList<>();
        cUseConsumerLimitsMap = new HashMap<>();
        cDataCaptureMap = new HashMap<>();
        cSDObjList = new ArrayList<>();
        cIsDone = true;
        cRTWIsDone = true;
        cRTWIsBusy = false;
        cTdcUtils = tdcUtils;
        cOverrun = null;

        cConsumerTimeThrottle = new HashMap<>();
        cIncomingDataQueue = new HashMap<>();
        cIncomingDataQueueNextIn = 0;
        cIncomingDataQueueNextOut = 0;

        cThreadCurrent = 1;
        cThreadNext = 1;

        // Loads id modes and sizes from the device; the totals derived from them are computed
        // later, in submitRequest.
        updateCapabilities(tdcUtils);
    }

    /**
     * Same as the first constructor but seeds the consumer list with one consumer, flagged
     * useLimits false, and keeps its limits object.
     */
    public DefSSMConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        cLimits = consumer.getLimits();
        cConsumerList = new ArrayList<>();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap = new HashMap<>();
        cUseConsumerLimitsMap.put(consumer, false);
        cDataCaptureMap = new HashMap<>();
        cSDObjList = new ArrayList<>();
        cIsDone = true;
        cRTWIsDone = true;
        cRTWIsBusy = false;
        cTdcUtils = tdcUtils;
        cOverrun = null;

        cConsumerTimeThrottle = new HashMap<>();
        cIncomingDataQueue = new HashMap<>();
        cIncomingDataQueueNextIn = 0;
        cIncomingDataQueueNextOut = 0;

        cThreadCurrent = 1;
        cThreadNext = 1;

        updateCapabilities(tdcUtils);
    }

    /**
     * Like the previous constructor, with the consumer's useLimits flag taken from the argument.
     */
    public DefSSMConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        cLimits = consumer.getLimits();
        cConsumerList = new ArrayList<>();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap = new HashMap<>();
        cUseConsumerLimitsMap.put(consumer, useLimits);
        cDataCaptureMap = new HashMap<>();
        cSDObjList = new ArrayList<>();
        cIsDone = true;
        cRTWIsDone = true;
        cRTWIsBusy = false;
        cTdcUtils = tdcUtils;
        cOverrun = null;

        cConsumerTimeThrottle = new HashMap<>();
        cIncomingDataQueue = new HashMap<>();
        cIncomingDataQueueNextIn = 0;
        cIncomingDataQueueNextOut = 0;

        cThreadCurrent = 1;
        cThreadNext = 1;

        updateCapabilities(tdcUtils);
    }

    /**
     * Registers a request and recomputes the record sizes every decoder steps by. Resource 0 is
     * handed to DataCapturePoint, whose nonzero result is returned at once without registering;
     * other resources get a fresh tag and this object as primary consumer here. Returns 0 on
     * success.
     */
    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;

        int streamType = sdObj.getStreamType();
        int resourceType = sdObj.getResource();

        cReverseBytes = cTdcUtils.getDeviceInfo().isDataReversed(streamType, resourceType);

        if (resourceType == 0) {
            result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);
        } else {
            int tag = StreamingDataObject.GetNextAvailableTagID();

            if (tdcUtils.debugGetDebugFlag()) {    // If in debug mode
                tdcUtils.debugSetPrimaryConsumer(this);
            }
            sdObj.setPrimaryConsumer(this);
            sdObj.setTag(tag);
            sdObj.setUUID(null);
        }

        if (result != 0) {
            return result;
        }

        // Submitting the same object again does not add it twice, so the list size below counts
        // distinct requests.
        if (!cSDObjList.contains(sdObj)) {
            cSDObjList.add(sdObj);
        }

        // Calculate Total Bytes Per Data Capture using the current capture Id and Data setting in the Device.
        switch (cDataCaptureIdUse) {
            // Mode 0: a single request needs no id, so a record is data only; with two or more
            // requests each record is prefixed by its id. Example: id size 1 and data size 4 give
            // 4 bytes for one request and 5 for two. A mode other than 0 to 2 leaves the previous
            // total in place.
            case 0:
                if (cSDObjList.size() == 1) {
                    cTotalBytesPerDataCapture = cDataCaptureDataSize;
                } else {
                    cTotalBytesPerDataCapture = cDataCaptureIdSize + cDataCaptureDataSize;
                }
                break;
            case 1:
                cTotalBytesPerDataCapture = cDataCaptureIdSize + cDataCaptureDataSize;
                break;
            case 2:
                cTotalBytesPerDataCapture = cDataCaptureDataSize;
                break;
        }

        // Calculate Total Bytes Per AppOut using the current AppOut Id and Data setting in the Device.
        switch (cAppOutIdUse) {
            // Same rule for AppOut records: the id bytes are counted only once a second request is
            // registered.
            case 0:
                if (cSDObjList.size() == 1) {
                    cTotalBytesPerAppOut = cAppOutDataSize;
                } else {
                    cTotalBytesPerAppOut = cAppOutIdSize + cAppOutDataSize;
                }
                break;
            case 1:
                cTotalBytesPerAppOut = cAppOutIdSize + cAppOutDataSize;
                break;
            case 2:
                cTotalBytesPerAppOut = cAppOutDataSize;
                break;
        }

        // Calculate Total Bytes Per AppIn using the current AppIn Id and Data setting in the Device.
        switch (cAppInIdUse) {
            // Same rule again for AppIn records.
            case 0:
                if (cSDObjList.size() == 1) {
                    cTotalBytesPerAppIn = cAppInDataSize;
                } else {
                    cTotalBytesPerAppIn = cAppInIdSize + cAppInDataSize;
                }
                break;
            case 1:
                cTotalBytesPerAppIn = cAppInIdSize + cAppInDataSize;
                break;
            case 2:
                cTotalBytesPerAppIn = cAppInDataSize;
                break;
        }

        // In debug mode the software tag doubles as the hardware tag, so the decoders find this
        // object by its own tag without waiting for a slot-assignment event.
        if (tdcUtils.debugGetDebugFlag()) {    // If in debug mode
            int tag = sdObj.getTag();
            sdObj.setHWTag(tag);
            cDataCaptureMap.put(tag, sdObj);
        }

        DataConsumerInterface dci = sdObj.getConsumer();
        if (dci != null) {
            // The limits object is cast to ConsumerLimits; a nonzero time delay opens the
            // consumer's throttle window now, so data-capture values reaching it within the first
            // td milliseconds are dropped.
            ConsumerLimits cLimit = (ConsumerLimits) dci.getLimits();
            if (cLimit != null) {
                long td = cLimit.getTimeDelay();
                if (td != 0) {
                    cConsumerTimeThrottle.put(dci, System.currentTimeMillis() + td);
                }
            }
        }

        return result;
    }

    /**
     * Unregisters a request; resource 0 is also removed from DataCapturePoint, whose result is
     * returned. The consumer's throttle entry is dropped, so its next value is delivered without
     * delay. The byte totals keep their values until the next submitRequest.
     */
    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;

        if (sdObj.getResource() == 0) {
            result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);
        }

        if (cSDObjList.contains(sdObj)) {
            cSDObjList.remove(sdObj);
        }

        DataConsumerInterface dci = sdObj.getConsumer();
        if (dci != null) {
            cConsumerTimeThrottle.remove(dci);
        }

        return result;
    }

    /**
     * Adds a consumer once with useLimits false; a duplicate is ignored and the call still returns
     * 0.
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        if (!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        return 0;
    }

    /**
     * Same as the one-argument form with an explicit flag; for a consumer already present the
     * stored flag is left unchanged.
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
     * Returns 0 after removing the consumer and its flag, or -5 when it was not registered.
     */
    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        int result = -5;

        if (cConsumerList.contains(consumer)) {
            cConsumerList.remove(consumer);
            cUseConsumerLimitsMap.remove(consumer);
            result = 0;
        }

        return result;
    }

    /**
     * Copies id modes and sizes for data capture, AppOut and AppIn from the device, plus the slot
     * offset update uses. It does not recompute the per-record totals; they change only at the
     * next submitRequest.
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        cDataCaptureIdUse = tdcUtils.getDeviceInfo().getDataCaptureIdUse();
        cDataCaptureIdSize = tdcUtils.getDeviceInfo().getDataCaptureIdSize();
        cDataCaptureDataSize = tdcUtils.getDeviceInfo().getDataCaptureDataSize();

        cAppOutIdUse = tdcUtils.getDeviceInfo().getAppOutIdUse();
        cAppOutIdSize = tdcUtils.getDeviceInfo().getAppOutIdSize();
        cAppOutDataSize = tdcUtils.getDeviceInfo().getAppOutDataSize();

        cAppInIdUse = tdcUtils.getDeviceInfo().getAppInIdUse();
        cAppInIdSize = tdcUtils.getDeviceInfo().getAppInIdSize();
        cAppInDataSize = tdcUtils.getDeviceInfo().getAppInDataSize();

        cDataBPOffset = tdcUtils.getControlPointMediatorDataBPOffset();

        return 0;
    }

    /**
     * Entry point for raw stream packets. Refuses a nested call with -11, joins leftover bytes
     * from the last call to the front of this packet, saves the new incomplete tail, then passes
     * only whole records to the RTW, App-In and raw consumer paths. Needs a prior submitRequest so
     * the record size used as divisor is nonzero.
     */
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {

        if (!cIsDone) {
            return -11;
        }

        int rRes = 0;
        // Cleared before work starts and restored in the finally block, so an exception from a
        // consumer does not leave the object refusing every later packet.
        cIsDone = false;
        try {

        // Prepend any partial data capture left over from the previous call
        long mDestination = destination;
        Object mOriginator = originator;
        byte[] mData;
        int mCount;
        // Example: a 2-byte overrun and count 8 give a 10-byte working array with the saved bytes
        // first; the overrun is consumed here.
        if (cOverrun != null) {
            int len = cOverrun.length;
            mData = new byte[len + count];
            System.arraycopy(cOverrun, 0, mData, 0, len);
            System.arraycopy(data, 0, mData, len, count);
            mCount = len + count;
            cOverrun = null;

        } else {
            // Without an overrun the whole caller array is cloned, so mData may be longer than
            // count; only mCount bytes are treated as data.
            mData = data.clone();
            mCount = count;
        }

        // Keep a trailing partial data capture for the next call
        int leftOver = mCount % cTotalBytesPerDataCapture;
        int total = mCount - leftOver;
        if (leftOver != 0) {
            cOverrun = new byte[leftOver];
            System.arraycopy(mData, mCount - leftOver, cOverrun, 0, leftOver);
        }

        // List 1 holds the data-capture requests; rtwReceive returns at once and decodes on its
        // own thread, or returns -11, ignored here, while a previous batch is still being decoded.
        ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(1);
        if (!rtwSDO.isEmpty()) {
            // there is at least one RTW consumer
            rtwReceive(0, total, mData, null);
        }

        // List 4 holds the App-In requests; appReceive extracts and packs the AppOut payloads
        // before delivery.
        ArrayList<StreamingDataObject> appSDO = cTdcUtils.getStreamingDataObjectList(4);
        if (!appSDO.isEmpty()) {
            // there is at least one App-In consumer
            // send the complete packet to each consumer in the App-in map
            appReceive(0, total, mData, null);
        }

        // List 0 consumers get the whole aligned block unparsed, with the caller's destination and
        // originator passed through.
        rtwSDO = cTdcUtils.getStreamingDataObjectList(0);
        if (!rtwSDO.isEmpty()) {
            for (StreamingDataObject sdo : rtwSDO) {
                // send the data to every consumer
                ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                for (DataConsumerInterface ci : cil) {
                    ci.receive(mDestination, total, mData, mOriginator);
                }
            }
        }

        } finally {
            cIsDone = true;
        }
        // 0 for every accepted packet; results of the delegated paths are not reported.
        return rRes;
    }

    /**
     * Decodes one block of whole records on a new worker thread and returns 0 at once, or -11
     * while the previous worker is still running. For each tag 1 to 6 registered in
     * cDataCaptureMap the worker takes the first record with that tag and delivers its value to
     * consumers of every list-1 request with the same memory address.
     */
    public synchronized int rtwReceive(long destination, int count, byte[] data, Object originator) {

        if (cRTWIsBusy) {
            return -11;
        }
        cRTWIsBusy = true;
        final int mCount = count;
        // The worker reads tag bytes from this copy.
        final byte[] mData = data.clone();
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                int dcCount = 0;
                int incr = 0;
                int mCount1 = count;
                // Setup aligned data map
                Map<Integer, Integer> avTagMap = new HashMap<>();
                // Setup Tally Flags (here we only work the first 6 data captures)
                boolean t1 = cDataCaptureMap.containsKey(SSM_DATA_CAPTURE_NUM1);
                boolean t2 = cDataCaptureMap.containsKey(SSM_DATA_CAPTURE_NUM2);
                boolean t3 = cDataCaptureMap.containsKey(SSM_DATA_CAPTURE_NUM3);
                boolean t4 = cDataCaptureMap.containsKey(SSM_DATA_CAPTURE_NUM4);
                boolean t5 = cDataCaptureMap.containsKey(SSM_DATA_CAPTURE_NUM5);
                boolean t6 = cDataCaptureMap.containsKey(SSM_DATA_CAPTURE_NUM6);
                // Tally total
                int total = 0;
                if (t1) {
                    total++;
                }
                if (t2) {
                    total++;
                }
                if (t3) {
                    total++;
                }
                if (t4) {
                    total++;
                }
                if (t5) {
                    total++;
                }
                if (t6) {
                    total++;
                }
                // Walk through the data and align data captures to the data capture map
                incr = cTotalBytesPerDataCapture;
                // Ends at the block end or when every registered tag is found; later records with
                // an already-seen tag are passed over, so each tag delivers at most one value per
                // block.
                for (int i = 0; i < mCount1 && total != 0; i += incr) {
                    // The byte is sign-extended to int; tags 1 to 6 are unaffected.
                    int hwTag = mData[i];
                    switch (hwTag) {
                        case SSM_DATA_CAPTURE_NUM1:
                            if (t1) {
                                t1 = false;
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                                total--;
                            }
                            break;
                        case SSM_DATA_CAPTURE_NUM2:
                            if (t2) {
                                t2 = false;
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                                total--;
                            }
                            break;
                        case SSM_DATA_CAPTURE_NUM3:
                            if (t3) {
                                t3 = false;
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                                total--;
                            }
                            break;
                        case SSM_DATA_CAPTURE_NUM4:
                            if (t4) {
                                t4 = false;
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                                total--;
                            }
                            break;
                        case SSM_DATA_CAPTURE_NUM5:
                            if (t5) {
                                t5 = false;
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                                total--;
                            }
                            break;
                        case SSM_DATA_CAPTURE_NUM6:
                            if (t6) {
                                t6 = false;
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                                total--;
                            }
                            break;
                        // An unrecognized byte is logged at FINER and the step switches to the
                        // AppOut record size for the rest of this scan.
                        default:
                            String err = "SDM SSM Unrecognized Tag (" + data[i] + ") or Out-of-Sequence Data";
                            MPLABLogger.mplog.log(Level.FINER, err);

                            incr = cTotalBytesPerAppOut;
                            break;
                    }
                }
                //********************************************************************
                // If there are any valid data to be sent to data capture consumers,
                if (dcCount > 0) {
                    // Walk through the list and send data to all appropriate DataCaptureConsumers
                    ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(1);
                    // Only list-1 requests receive these values; with none registered, the found
                    // tags are discarded.
                    if (!rtwSDO.isEmpty()) {
                        // there is at least one RTW consumer
                        byte[] b = new byte[cDataCaptureDataSize];
                        // One value buffer is reused for all tags, so each consumer is handed the
                        // same array that the next tag overwrites.
                        Set<Integer> tset = avTagMap.keySet();
                        for (int tag : tset) {
                            // The tag's registered object gives the memory address that selects
                            // which requests receive the value.
                            long address = cDataCaptureMap.get(tag).getMemoryAccessInfo().getAddress();
                            // for each tag, add the start of data (remember, the tag is the one byte before data).
                            System.arraycopy(data, avTagMap.get(tag), b, 0, cDataCaptureDataSize);
                            // reverse data byte order if reverseBytes is True
                            if (cReverseBytes) {
                                // Reversal covers 2- and 4-byte values only; other sizes are
                                // delivered in stream order. Example for 4 bytes: A B C D becomes
                                // D C B A.
                                if (cDataCaptureDataSize == 2) {
                                    byte t = b[0];
                                    b[0] = b[1];
                                    b[1] = t;
                                } else if (cDataCaptureDataSize == 4) {
                                    byte t = b[0];
                                    b[0] = b[3];
                                    b[3] = t;
                                    t = b[1];
                                    b[1] = b[2];
                                    b[2] = t;
                                }
                            }
                            // for each stream object in a datacap stream list matching this tag, send the data from this tag to all consumers in the consumer list
                            for (StreamingDataObject sdo : rtwSDO) {
                                // Several requests may watch the same address; each match delivers
                                // the value to all of its consumers.
                                if (sdo.getMemoryAccessInfo().getAddress() == address) {
                                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                                    for (DataConsumerInterface ci : cil) {
                                        //************************************************
                                        // Dynamic usage of Consumer Limits here ...
                                        ConsumerLimits cLimit = (ConsumerLimits) ci.getLimits();
                                        // When a consumer has limits, its time delay is pushed to
                                        // the provider as poll time whenever the two differ, so
                                        // the tool's poll time follows the consumer handled last.
                                        if (cLimit != null) {
                                            long td = cLimit.getTimeDelay();
                                            int stream = sdo.getStreamType();
                                            int resource = sdo.getResource();
                                            int connectionId = sdo.getConnectionId();
                                            //*****************************
                                            // Dynamic Adjust Consumer's Poll Time to Match
                                            ProviderLimits pl = (ProviderLimits) cTdcUtils.getDebugTool().getLimits(stream, resource, connectionId);
                                            if (pl != null) {
                                                if (td != pl.cCurrentPollTime) {
                                                    pl.cCurrentPollTime = td;
                                                    cTdcUtils.getDebugTool().setLimits(stream, resource, connectionId, pl);
                                                }
                                            }
                                            //*****************************
                                            if (td != 0) {
                                                // Throttling applies only to consumers given a
                                                // deadline by submitRequest. Example: td 100 and
                                                // deadline 1000: a value at time 950 is skipped, one
                                                // at 1010 is delivered and the deadline moves to
                                                // 1110.
                                                if (cConsumerTimeThrottle.containsKey(ci)) {
                                                    long cd = cConsumerTimeThrottle.get(ci);
                                                    if (System.currentTimeMillis() < cd) {
                                                        // Too soon, we have to wait to send this data ...
                                                        continue;
                                                    } else {
                                                        cConsumerTimeThrottle.put(ci, System.currentTimeMillis() + td);
                                                    }
                                                }
                                            }
                                        }
                                        //************************************************
                                        ci.receive(address, cDataCaptureDataSize, b, null);
                                    }
                                }
                                // Yields between requests and between tags so a long dispatch lets
                                // other threads run.
                                Thread.yield();
                            }
                            Thread.yield();
                        }
                    }
                }
                } finally {
                    // cRTWIsBusy is written from the worker thread, outside the lock; it is
                    // volatile so the change is seen by later callers.
                    cRTWIsBusy = false;
                }
            }
        });

        // The caller does not wait for delivery; it ends when cRTWIsBusy returns to false.
        t.start();
        return 0;
    }

    /**
     * Packs the payload of every AppOut record in a block and delivers the packed bytes to each
     * list-4 consumer; returns 0 whether or not anything was sent.
     */
    public synchronized int appReceive(long destination, int count, byte[] data, Object originator) {

        // Sized from count plus ten bytes; the packed output fits as long as each AppOut payload
        // is no longer than the record step.
        byte[] appoutBuffer = new byte[count + 10];    // create maximum appBuff Length
        int appoutIndex = 0;

        // format appout data
        // for each packet strip all headers but AppOuts. Keep and pack only AppOuts.
        int i = 0;
        // Steps by the AppOut record size and skips records whose first byte is not the AppOut
        // header. Example: payload 2, record size 3, bytes 8 a b 1 x y 8 c d give a b c d and
        // appoutIndex 4.
        while (i < count) {
            // if there is an App Out, else strip out packet (not processed)
            if (data[i] == APP_OUT_DATA_HEADER) {  // AppOut Detected
                // extract data and increment appoutIndex by the data size
                System.arraycopy(data, i + 1, appoutBuffer, appoutIndex, cAppOutDataSize);
                appoutIndex += cAppOutDataSize;
            }
            // advance by the total bytes per AppOut
            i += cTotalBytesPerAppOut;
        }

        if (appoutIndex > 0) {
            ArrayList<StreamingDataObject> appSDO = cTdcUtils.getStreamingDataObjectList(4);
            if (!appSDO.isEmpty()) {
                // there is at least one App consumer
                for (StreamingDataObject sdo : appSDO) {
                    // send the data to each consumer in the app list
                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                    for (DataConsumerInterface ci : cil) {
                        // Consumers get the larger buffer with appoutIndex as the count of valid
                        // bytes.
                        ci.receive(0, appoutIndex, appoutBuffer, null);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Forwards a block unchanged to every list-4 consumer on a new thread. The caller, still
     * holding this object's lock, spins until the worker has started, so the method returns once
     * delivery has begun, not when it ends.
     */
    public synchronized void appioThread(int count, byte[] data) {
        final int mCount = count;
        // The array is handed to the worker without copying, so the caller must not reuse it until
        // delivery ends.
        final byte[] mData = data;
        // Reset before the start so the spin below waits for this worker rather than a previous
        // one.
        cThreadStarted = false;
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                cThreadStarted = true;
                ArrayList<StreamingDataObject> appSDO = cTdcUtils.getStreamingDataObjectList(4);
                if (!appSDO.isEmpty()) {
                    // there is at least one App consumer
                    for (StreamingDataObject sdo : appSDO) {
                        // send the data to each consumer in the app list
                        ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                        for (DataConsumerInterface ci : cil) {
                            ci.receive(0, mCount, mData, null);
                        }
                    }
                }
            }
        });

        t.start();
        while (!cThreadStarted) {
            Thread.yield();
        }
    }

    /**
     * Decodes data-capture and AppOut records in one synchronous pass over a cloned block. A call
     * made while a decode is already in progress on this thread returns 0 and does nothing.
     * Returns -3 when at least one unrecognized tag byte was met, otherwise 0.
     */
    public synchronized int rtwappReceive(long destination, int xcount, byte[] xdata, Object originator) {
        int rtRes = 0;

        if (cRTWIsDone) {
            cRTWIsDone = false;
            try {

            // Clone Incoming Data, all decoding will be done on the cloned data
            byte[] data = xdata.clone();
            int count = xcount;

            //***********************************************************************************************************
            //***********************************************************************************************************
            // Parse through the data stream to find all valid datacapture data and appout data ...
            int dcCount = 0;
            // Twice the block length, so the packed AppOut payloads of one block fit.
            byte[] appoutBuffer = new byte[data.length * 2];    // create maximum appBuff Length
            int appoutIndex = 0;
            int incr = 0;
            int mCount = count;

            // Setup aligned data map 
            Map<Integer, Integer> avTagMap = new HashMap<>();

            // Setup Tally Flags (here we only work the first 6 data captures)
            boolean t1 = true;
            boolean t2 = true;
            boolean t3 = true;
            boolean t4 = true;
            boolean t5 = true;
            boolean t6 = true;

            // Walk through data packet
            for (int i = 0; i < mCount; i += incr) {
                // Extract each byte from the stream as "hwTag"
                switch (data[i]) {
                    case SSM_DATA_CAPTURE_NUM1:
                        if (t1) {
                            t1 = false;
                            int hwTag = data[i];
                            if (cDataCaptureMap.containsKey(hwTag)) {
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                            }
                        }
                        incr = cTotalBytesPerDataCapture;
                        break;
                    case SSM_DATA_CAPTURE_NUM2:
                        if (t2) {
                            t2 = false;
                            int hwTag = data[i];
                            if (cDataCaptureMap.containsKey(hwTag)) {
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                            }
                        }
                        incr = cTotalBytesPerDataCapture;
                        break;
                    case SSM_DATA_CAPTURE_NUM3:
                        if (t3) {
                            t3 = false;
                            int hwTag = data[i];
                            if (cDataCaptureMap.containsKey(hwTag)) {
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                            }
                        }
                        incr = cTotalBytesPerDataCapture;
                        break;
                    case SSM_DATA_CAPTURE_NUM4:
                        if (t4) {
                            t4 = false;
                            int hwTag = data[i];
                            if (cDataCaptureMap.containsKey(hwTag)) {
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                            }
                        }
                        incr = cTotalBytesPerDataCapture;
                        break;
                    case SSM_DATA_CAPTURE_NUM5:
                        if (t5) {
                            t5 = false;
                            int hwTag = data[i];
                            if (cDataCaptureMap.containsKey(hwTag)) {
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                            }
                        }
                        incr = cTotalBytesPerDataCapture;
                        break;
                    case SSM_DATA_CAPTURE_NUM6:
                        if (t6) {
                            t6 = false;
                            int hwTag = data[i];
                            if (cDataCaptureMap.containsKey(hwTag)) {
                                avTagMap.put(hwTag, i + 1);
                                dcCount++;
                            }
                        }
                        incr = cTotalBytesPerDataCapture;
                        break;
                    // AppOut payloads are appended in stream order, without the header byte.
                    case APP_OUT_DATA_HEADER:
                        System.arraycopy(data, i + 1, appoutBuffer, appoutIndex, cAppOutDataSize);
                        appoutIndex += cAppOutDataSize;
                        incr = cTotalBytesPerAppOut;
                        break;
                    // An unrecognized byte is logged, turns the result into -3 and is skipped by
                    // one AppOut record; the scan goes on.
                    default:
                        // Error - Out of Sequence Data
                        String err = "SDM SSM Unrecognized Tag (" + data[i] + ") or Out-of-Sequence Data";
                        MPLABLogger.mplog.log(Level.FINER, err);

                        incr = cTotalBytesPerAppOut;
                        rtRes = -3;
                        break;
                }
            }

            //***********************************************************************************************************
            //********************************************************************
            // If there are any valid data to be sent to data capture consumers,
            if (dcCount > 0) {
                // Walk through the list and send data to all appropriate DataCaptureConsumers
                ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(1);
                // Delivery repeats rtwReceive's rules: one shared value buffer, optional byte
                // reversal, poll-time sync and per-consumer throttle.
                if (!rtwSDO.isEmpty()) {
                    // there is at least one RTW consumer
                    byte[] b = new byte[cDataCaptureDataSize];
                    Set<Integer> tset = avTagMap.keySet();
                    for (int tag : tset) {
                        long address = cDataCaptureMap.get(tag).getMemoryAccessInfo().getAddress();
                        // for each tag, add the start of data (remember, the tag is the one byte before data).
                        System.arraycopy(data, avTagMap.get(tag), b, 0, cDataCaptureDataSize);
                        // reverse data byte order if reverseBytes is True
                        if (cReverseBytes) {
                            if (cDataCaptureDataSize == 2) {
                                byte t = b[0];
                                b[0] = b[1];
                                b[1] = t;
                            } else if (cDataCaptureDataSize == 4) {
                                byte t = b[0];
                                b[0] = b[3];
                                b[3] = t;
                                t = b[1];
                                b[1] = b[2];
                                b[2] = t;
                            }
                        }
                        // for each stream object in a datacap stream list matching this tag, send the data from this tag to all consumers in the consumer list
                        for (StreamingDataObject sdo : rtwSDO) {
                            if (sdo.getMemoryAccessInfo().getAddress() == address) {
                                ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                                for (DataConsumerInterface ci : cil) {
                                    //************************************************
                                    // Dynamic usage of Consumer Limits here ...
                                    ConsumerLimits cLimit = (ConsumerLimits) ci.getLimits();
                                    if (cLimit != null) {
                                        long td = cLimit.getTimeDelay();
                                        int stream = sdo.getStreamType();
                                        int resource = sdo.getResource();
                                        int connectionId = sdo.getConnectionId();
                                        //*****************************
                                        // Dynamic Adjust Consumer's Poll Time to Match
                                        ProviderLimits pl = (ProviderLimits) cTdcUtils.getDebugTool().getLimits(stream, resource, connectionId);
                                        if (pl != null) {
                                            if (td != pl.cCurrentPollTime) {
                                                pl.cCurrentPollTime = td;
                                                cTdcUtils.getDebugTool().setLimits(stream, resource, connectionId, pl);
                                            }
                                        }
                                        //*****************************
                                        if (td != 0) {
                                            if (cConsumerTimeThrottle.containsKey(ci)) {
                                                long cd = cConsumerTimeThrottle.get(ci);
                                                if (System.currentTimeMillis() < cd) {
                                                    // Too soon, we have to wait to send this data ...
                                                    continue;
                                                } else {
                                                    cConsumerTimeThrottle.put(ci, System.currentTimeMillis() + td);
                                                }
                                            }
                                        }
                                    }
                                    //************************************************
                                    ci.receive(address, cDataCaptureDataSize, b, null);
                                }
                            }
                            Thread.yield();
                        }
                        Thread.yield();
                    }
                }
            }

            // send the App Out data to the application
            if (appoutIndex > 0) {
                // App consumers get all AppOut payloads of the block as one packed array.
                ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(4);
                if (!rtwSDO.isEmpty()) {
                    // there is at least one App consumer
                    for (StreamingDataObject sdo : rtwSDO) {
                        // send the data to each consumer in the app list
                        ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                        for (DataConsumerInterface ci : cil) {
                            // A failing consumer is logged at FINER and the remaining consumers
                            // still receive the data.
                            try {
                                ci.receive(0, appoutIndex, appoutBuffer, null);
                            } catch (Exception e) {
                                String err = "SDM SSM AppIO Exeception (" + e.toString() + ")";
                                MPLABLogger.mplog.log(Level.FINER, err);
                            }
                        }
                    }
                }
            }
            } finally {
                // Restored in finally so a failure during delivery does not block later calls.
                cRTWIsDone = true;
            }
        }
        //********************************************************************

        return rtRes;
    }

    /**
     * Queues each block and, when no drain is running, decodes queued blocks oldest first until
     * the queue is empty. A nested call from a consumer on the same thread only enqueues, and the
     * running drain picks that block up. Returns 0; an unrecognized tag byte throws
     * StreamingDataException.
     */
    public synchronized int xrtwappReceive(long destination, int count, byte[] data, Object originator) {
        cIncomingDataQueue.put(cIncomingDataQueueNextIn, new IncomingDataQueue(count, data));
        cIncomingDataQueueNextIn++;
        // Keys wrap after 10000, giving 10001 distinct keys; NextOut wraps the same way and stays
        // in step.
        if (cIncomingDataQueueNextIn > 10000) {
            cIncomingDataQueueNextIn = 0;
        }

        if (cRTWIsDone) {
            cRTWIsDone = false;

            while (!cIncomingDataQueue.isEmpty()) {

                // Blocks are taken by the NextOut key, which follows insertion order because both
                // counters advance and wrap alike.
                IncomingDataQueue idq = cIncomingDataQueue.get(cIncomingDataQueueNextOut);
                int mCount = idq.cCount;
                byte[] mData = idq.cData;
                cIncomingDataQueue.remove(cIncomingDataQueueNextOut);
                cIncomingDataQueueNextOut++;
                if (cIncomingDataQueueNextOut > 10000) {
                    cIncomingDataQueueNextOut = 0;
                }


                //***********************************************************************************************************
                //***********************************************************************************************************
                // Parse through the data stream to find all valid datacapture data and appout data ...
                int dcCount = 0;
                byte[] dcBuffer = new byte[mData.length * 2];    // create maximum dcBuff Length
                byte[] appoutBuffer = new byte[mData.length * 2];    // create maximum appBuff Length
                int dcIndex = 0;
                int appoutIndex = 0;
                int incr = 0;


                // Setup aligned data map 
                Map<Long, Integer> avMap = new HashMap<>();


                // The value map is keyed by memory address, not tag, and every record of a
                // registered tag overwrites the offset, so the last value in the block for each
                // address is the one delivered.
                for (int i = 0; i < mCount; i += incr) {
                    switch (mData[i]) {
                        case SSM_DATA_CAPTURE_NUM1:
                        case SSM_DATA_CAPTURE_NUM2:
                        case SSM_DATA_CAPTURE_NUM3:
                        case SSM_DATA_CAPTURE_NUM4:
                        case SSM_DATA_CAPTURE_NUM5:
                        case SSM_DATA_CAPTURE_NUM6:
                            int hwTag = mData[i];
                            if (cDataCaptureMap.containsKey(hwTag)) {
                                avMap.put(cDataCaptureMap.get(hwTag).getMemoryAccessInfo().getAddress(), i + 1);
                                System.arraycopy(mData, i, dcBuffer, dcIndex, cTotalBytesPerDataCapture);
                                dcIndex += cTotalBytesPerDataCapture;
                                dcCount++;
                            }
                            incr = cTotalBytesPerDataCapture;
                            break;
                        case APP_OUT_DATA_HEADER:
                            // Append the App Out data to the buffer
                            System.arraycopy(mData, i + 1, appoutBuffer, appoutIndex, cAppOutDataSize);
                            appoutIndex += cAppOutDataSize;
                            incr = cTotalBytesPerAppOut;
                            break;
                        // Out-of-sequence data ends the drain: both flags are reset so later calls
                        // are accepted, and blocks still queued wait for the next drain.
                        default:
                            // Error - Packets out-of-sequence
                            cIsDone = true;
                            cRTWIsDone = true;
                            throw new StreamingDataException(StreamingDataException.ErrorType.UNRECOGNIZED_TAG);
                    }
                }

                //********************************************************************
                // If there are any valid data to be sent to data capture consumers,
                if (dcCount > 0) {
                    // Walk through the list and send data to all appropriate DataCaptureConsumers
                    ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(1);
                    // Delivery follows the same buffer-reuse, byte-reversal, poll-time and
                    // throttle rules as rtwReceive, without yields.
                    if (!rtwSDO.isEmpty()) {
                        // there is at least one RTW consumer
                        byte[] b = new byte[cDataCaptureDataSize];
                        Set<Long> aset = avMap.keySet();
                        for (long address : aset) {
                            System.arraycopy(mData, avMap.get(address), b, 0, cDataCaptureDataSize);
                            // reverse data byte order if reverseBytes is True
                            if (cReverseBytes) {
                                if (cDataCaptureDataSize == 2) {
                                    byte t = b[0];
                                    b[0] = b[1];
                                    b[1] = t;
                                } else if (cDataCaptureDataSize == 4) {
                                    byte t = b[0];
                                    b[0] = b[3];
                                    b[3] = t;
                                    t = b[1];
                                    b[1] = b[2];
                                    b[2] = t;
                                }
                            }
                            // for each stream object in a datacap stream list matching this tag, send the data from this tag to all consumers in the consumer list
                            for (StreamingDataObject sdo : rtwSDO) {
                                if (sdo.getMemoryAccessInfo().getAddress() == address) {
                                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                                    for (DataConsumerInterface ci : cil) {
                                        //************************************************
                                        // Dynamic usage of Consumer Limits here ...
                                        ConsumerLimits cLimit = (ConsumerLimits) ci.getLimits();
                                        if (cLimit != null) {
                                            long td = cLimit.getTimeDelay();
                                            int stream = sdo.getStreamType();
                                            int resource = sdo.getResource();
                                            int connectionId = sdo.getConnectionId();
                                            //*****************************
                                            // Dynamic Adjust Consumer's Poll Time to Match
                                            ProviderLimits pl = (ProviderLimits) cTdcUtils.getDebugTool().getLimits(stream, resource, connectionId);
                                            if (pl != null) {
                                                if (td != pl.cCurrentPollTime) {
                                                    pl.cCurrentPollTime = td;
                                                    cTdcUtils.getDebugTool().setLimits(stream, resource, connectionId, pl);
                                                }
                                            }
                                            //*****************************
                                            if (td != 0) {
                                                if (cConsumerTimeThrottle.containsKey(ci)) {
                                                    long cd = cConsumerTimeThrottle.get(ci);
                                                    if (System.currentTimeMillis() < cd) {
                                                        // Too soon, we have to wait to send this data ...
                                                        continue;
                                                    } else {
                                                        cConsumerTimeThrottle.put(ci, System.currentTimeMillis() + td);
                                                    }
                                                }
                                            }
                                        }
                                        //************************************************
                                        ci.receive(address, cDataCaptureDataSize, b, null);
                                    }
                                }
                            }
                        }
                    }
                }


                // send the App Out data to the application and wait until each consumer is done
                if (appoutIndex > 0) {
                    // After each App consumer's receive the drain polls isDone every 5 ms while
                    // holding this object's lock, so consumers are served one after another and
                    // the next block waits; an interrupt or other exception just ends the wait.
                    ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(4);
                    if (!rtwSDO.isEmpty()) {
                        // there is at least one App consumer
                        for (StreamingDataObject sdo : rtwSDO) {
                            // send the data to each consumer in the app list
                            ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                            for (DataConsumerInterface ci : cil) {
                                ci.receive(0, appoutIndex, appoutBuffer, null);
                                try {
                                    while (!ci.isDone()) {
                                        Thread.sleep(5);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
            // Set once the queue is empty so the next call drains again.
            cRTWIsDone = true;
        }
        return 0;
    }

    
    
    /**
     * connectionId is ignored; the packet goes through the ordinary receive path.
     */
    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    /**
     * This variant and the other receive overloads below return -4 and leave the data untouched.
     */
    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
        return -4;
    }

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

    /**
     * Always null; constructor limits stay in cLimits.
     */
    @Override
    public Object getLimits() {
        return null;
    }

    /**
     * False only while receive is handling a packet.
     */
    @Override
    public boolean isDone() {
        return cIsDone;
    }

    /**
     * Returns -4; no state is reset.
     */
    public int reset() {
        return -4;
    }

    /**
     * Acts only on slot assignment. The assigned slot is stored on the request and turned into the
     * hardware tag the stream will carry, and the request is registered under that tag in
     * cDataCaptureMap, where the decoders look it up.
     */
    public void update(ControlPoint generatingCP, ControlPointObserver.ControlPointEvent event) {

        if (event == ControlPointObserver.ControlPointEvent.CP_EMUL_SLOT_ASSIGNED) {
            // Now add the DataConsumer to the DataCaptureMap

            StreamingDataObject sdo = StreamingDataObject.GetSDOFromUUID(generatingCP.getUUID());
            int slot = generatingCP.getEmulationSlot();

            sdo.setSlot(slot);
            // Example: offset 4 and slot 4 give tag 1; slot 9 gives tag 6, the last tag the
            // decoders handle.
            int hwtag = slot - cDataBPOffset + 1;
            sdo.setHWTag(hwtag);
            cDataCaptureMap.put(hwtag, sdo);

            // Only data-capture requests with observers are told the record layout: value size,
            // least-significant byte first, id size, and tag placed before the data.
            if (sdo.getStreamType() == 0
                    && sdo.getResource() == 0
                    && !sdo.getSDOObserverList().isEmpty()) {
                StreamingDataFormatInfo sdfi = new StreamingDataFormatInfo();
                sdfi.setAll(sdo.getMemoryAccessInfo().getSymbolName(),
                        sdo.getMemoryAccessInfo().getAddress(),
                        slot,
                        hwtag,
                        cDataCaptureDataSize,
                        StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE,
                        cDataCaptureIdSize,
                        StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_BEFORE_DATA);
                for (SDOObserverInterface oi : sdo.getSDOObserverList()) {
                    oi.inform(sdfi);
                }
            }
        }
    }
}
