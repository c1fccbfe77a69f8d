package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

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
 * A node in the chain of consumers of streaming data </p>
 * <p>
 * A consumer of Streaming Data with the MPLAB Connectivity DataConsumerInterface implemented</p>
 * <p>
 * Description of the processed data:</p>
 * <p>
 * </p>
 * <table border="1" style="border-spacing:0;" >
 * <tr><td>Field Size  </td><td width=80>Field</td><td>Description</td></tr>
 * <tr><td>4 bytes </td><td width=80>address</td><td>uint32_t little endian</td></tr>
 * <tr><td>2 bytes </td><td width=80>dataSize</td><td>uint16_t little endian</td></tr>
 * <tr><td>dataSize bytes </td><td width=80>dataArray</td><td>dataSize number of bytes</td></tr>
 * </table>
 * <p>
 * </p>
 */
public class DefSimulatorRTWConsumer implements ConsumerChainInterface {
    // Internal Things
    private Object cLimits;
    
    /** Registered consumers and their settings */
    private ArrayList<DataConsumerInterface> cConsumerList;
    /**
     * Maps each registered consumer to the useLimits flag it was added with; kept in step with
     * cConsumerList by the add and remove methods.
     */
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;
    /**
     * Per consumer, the wall-clock time in milliseconds before which its next delivery is skipped;
     * an entry exists only for consumers whose limit has a nonzero time delay.
     */
    private Map<DataConsumerInterface, Long>    cConsumerTimeThrottle;
    private boolean cIsDone;
    /**
     * Separate from cIsDone because rtwReceive hands its work to a background thread, so this flag
     * stays false until that thread finishes, not until receive returns.
     */
    private boolean cRTWIsDone;
    private int     cDataSize;
    
    /** TDC Utils used for Debugging and Trace*/
    protected TdcUtilitiesInterface cTdcUtils;
    
    /**
     * Constructor:
     * <p>
     * Creates an instance of DefSimulatorRTWConsumer</p>
     * 
     * @param tdcUtils interface to the mdbcore services
     */
    public DefSimulatorRTWConsumer(TdcUtilitiesInterface tdcUtils) {
        cTdcUtils = tdcUtils;
        cLimits = null;
        cConsumerList = new ArrayList<>();
        cUseConsumerLimitsMap = new HashMap<>();
        cConsumerTimeThrottle = new HashMap<>();
        cIsDone = true;
        cRTWIsDone = true;
        // Every record carries a byte count, so one unit of data is one byte.
        cDataSize = 1; // all data is byte oriented;
        updateCapabilities(tdcUtils);
    }

    public DefSimulatorRTWConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        this(tdcUtils);
        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, false);
    }

    public DefSimulatorRTWConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        this(tdcUtils);
        cLimits = consumer.getLimits();
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, useLimits);
    }

    /**
     * When this this is called, the ConsumerChainInterface (CCI) tells the MCI
     * that it can provide a service including a stream that can be consumed.
     * 
     * The MCI will call this CCI after the Provider has started its stream. The
     * data now arriving is the data in the last request submitted. If no data
     * stream exists when this is called, it is the CCI's responsibility to
     * start one with the MCI ASAP.
     * 
     * @param sdObj
     * @param tdcUtils
     * @return 
     */
    @Override
    public int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        // Each submitted request gets a fresh tag, and this consumer becomes its primary consumer
        // before any data is routed to it.
        sdObj.setTag(StreamingDataObject.GetNextAvailableTagID());
        sdObj.setPrimaryConsumer(this);
        // Trace Setup
        if (tdcUtils.debugGetDebugFlag()) {
            tdcUtils.debugSetPrimaryConsumer(this);
        }
        // Init the Time Management Map
        DataConsumerInterface dci = sdObj.getConsumer();
        if (dci != null) {
            ConsumerLimits cLimit = (ConsumerLimits) dci.getLimits(); 
            if (cLimit != null) {
                long td = cLimit.getTimeDelay();
                if (td != 0) {
                    // Seeds the throttle so the first delivery to this consumer happens no sooner
                    // than td milliseconds after the request; a delay of 0 leaves the consumer
                    // unthrottled.
                    cConsumerTimeThrottle.put(dci, System.currentTimeMillis() + td);
                }
            }
        }
        // Implement Consumer Specific Requests Here
        return (result);
    }

    /**
     * When this this is called, the ConsumerChainInterface (CCI) tells the MCI
     * that it can provide a service including a stream that can be consumed. If
     * the stream is alseady running and this Consumer does not need it anymore,
     * then it is the responsibility of the Consumer to make sure the stream is
     * no longer sending data is tells the MCI that he is done with the stream.
     * 
     * The MCI will call this CCI after the Provider has stopped its stream.
     * 
     * @param streamingDataObj
     * @param tdcUtils
     * @return 
     */
    @Override
    public int removeRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        // Implement Consumer Specific Requests Here
        return (result);
    }

    /**
     * When this this is called, the ConsumerChainInterface (CCI) Adds this
     * Consumer and shares the service. This allow multiple Consumers of a given
     * Service
     * 
     * @param consumer
     * @return 
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        // A consumer already in the list is not added twice, and its existing useLimits flag is
        // kept.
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
     * @param consumer
     * @param useLimits
     * @return 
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
     * @param consumer
     * @return 
     */
    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        // -5 tells the caller the consumer was never registered; nothing is changed in that case.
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
     * @return 
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        int result = 0;
        // Implement Consumer Specific Capability Update Here
        return (result);
    }

    /**
     * Consume the data stream: This function is used to receive data in a
     * blocking method. This function protects itself from reentry by checking
     * the isDone() return. If the CCI is busy processing data, the data is
     * dropped and a BUSY error (-11) is returned as soon as possible.
     * 
     * @param destination 
     * @param count
     * @param data
     * @param originator
     * @return 
     */
    @Override
    public int receive(long destination, int count, byte[] data, Object originator) {
        // Returns the busy code at once instead of waiting, so data arriving while a previous call
        // is still running is dropped, not queued.
        if (!cIsDone) {
            return -11;                                                         // Busy
        }
        cIsDone = false;
        int mCount = count;
        // Copies the caller's bytes so the background parse in rtwReceive never sees the caller
        // reuse or overwrite its array; count must not exceed data.length.
        byte[] mData = new byte[count];
        System.arraycopy(data, 0, mData, 0, count);
        ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(1);
        // When no streaming data objects exist for type 1, no thread is started and the data is
        // discarded.
        if (!rtwSDO.isEmpty()) {
            rtwReceive(0, mCount, mData, null);
        }
        cIsDone = true;
        return 0;
    }
    
    /**
     * Synchronized so that checking and setting cRTWIsDone happens as one step across threads; the
     * parsing itself runs outside the lock on its own thread.
     */
    public synchronized int rtwReceive(long destination, int count, byte[] data, Object originator) {
        if (!cRTWIsDone) {
            return -11; // Busy
        }
        cRTWIsDone = false;
        
        // Copying Work
        final int   mCount = count;
        // Not copied here; receive already passes a private copy, so the thread can use it
        // directly.
        final byte[] mData = data;
        
        // Run this in the background
        // So if we are in the polling thread we never block
        //  on a consumer
        // If we don't complete within the next poll, we do not
        //  run it again
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                // A new map per call, so each thread parses and delivers only its own records.
                // When two records share an address, the later one replaces the earlier one.
                Map<Long, ItemMap> imm = new HashMap<>();

                // Unpack the data
                // Make this local as each return is tied to its selection context that is controlled
                //  independently in each instance that requests a receive.
                int i = 0;
                // Each record is a 6-byte header followed by its payload. Example: bytes 00 10 00
                // 20 02 00 AA BB give address 0x20001000, size 2, data AA BB, and the next record
                // starts 8 bytes on. A trailing partial record runs past mData and throws; the
                // finally block below still sets cRTWIsDone back.
                while (i < mCount) {
                    ItemMap im = new ItemMap();
                    // The & 0xff masks keep sign extension out of each byte, so the assembled
                    // address stays within 0 to 0xFFFFFFFF.
                    im.cAddress = ((long) (mData[i] & 0xff));
                    im.cAddress |= ((long) (mData[i + 1] & 0xff)) << 8;
                    im.cAddress |= ((long) (mData[i + 2] & 0xff)) << 16;
                    im.cAddress |= ((long) (mData[i + 3] & 0xff)) << 24;
                    im.cSize = mData[i + 4] & 0xff;
                    im.cSize |= (mData[i + 5] & 0xff) << 8;
                    im.cData = new byte[im.cSize];
                    System.arraycopy(mData, i + 6, im.cData, 0, im.cSize);
                    i += 6 + im.cSize;
                    imm.put(im.cAddress, im);
                }
                if (!imm.isEmpty()) {
                    ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(1);
                    if (!rtwSDO.isEmpty()) {
                        for (StreamingDataObject sdo : rtwSDO) {
                            long addr = sdo.getMemoryAccessInfo().getAddress();
                            // Only records whose address matches a requested memory location are
                            // delivered; all other records are ignored.
                            if (imm.containsKey(addr)) {
                                ItemMap ima = imm.get(addr);
                                ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                                for (DataConsumerInterface ci : cil) {
                                    ConsumerLimits cLimit = (ConsumerLimits) ci.getLimits();
                                    if (cLimit != null) {
                                        long td = cLimit.getTimeDelay();
                                        // We are limiting the period between consumption streams if
                                        //   the limit is set
                                        int stream = sdo.getStreamType();
                                        int resource = sdo.getResource();
                                        int connectionId = sdo.getConnectionId();
                                        ProviderLimits pl = null;
                                        try {
                                            // Any failure while fetching provider limits is
                                            // treated as "no provider limits", so delivery still
                                            // goes ahead.
                                            pl = (ProviderLimits) cTdcUtils.getDebugToolWhileRunning().getLimits(stream, resource, connectionId);
                                        } catch (Exception e) {
                                            pl = null;
                                        }
                                        if (pl != null) {
                                            // The provider's poll time is set to follow the
                                            // consumer's time delay, and is written back only when
                                            // it has changed.
                                            if (td != pl.cCurrentPollTime) {
                                                // If Different
                                                //  save in Provider
                                                pl.cCurrentPollTime = td;
                                                cTdcUtils.getDebugTool().setLimits(stream, resource, connectionId, pl);
                                            }
                                        }
                                        if (td != 0) {
                                            if (cConsumerTimeThrottle.containsKey(ci)) {
                                                long cd = cConsumerTimeThrottle.get(ci);
                                                if (System.currentTimeMillis() < cd) {
                                                    // The consumer is still inside its throttle window,
                                                    // so this record is skipped for that consumer only;
                                                    // the other consumers still receive it.
                                                    continue;  // don't do anything (i.e. continue to next record)
                                                } else {
                                                    cConsumerTimeThrottle.put(ci, System.currentTimeMillis() + td);
                                                }
                                            }
                                        }
                                    }
                                    // Consumers without limits, and consumers past their throttle
                                    // window, receive the record here on the background thread.
                                    ci.receive(ima.cAddress, ima.cSize, ima.cData, null);
                                }
                            }
                        }
                    }
                }
                } finally {
                // Set only at the end of the thread. Until then, every rtwReceive call returns -11
                // without doing anything.
                cRTWIsDone = true;
                }
            }
        });
        t.start();
        
        // Returns 0 as soon as the thread has started, not when delivery is complete.
        return 0;
    }
    
    /**
     * Consume the data stream: This function is used to receive data in a
     * blocking method. This function protects itself from reentry by checking
     * the isDone() return. If the CCI is busy processing data, the data is
     * dropped and a BUSY error (-11) is returned as soon as possible.
     * 
     * @param connectionId
     * @param destination 
     * @param count
     * @param data
     * @param originator
     * @return 
     */
    public int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return(receive(destination, count, data, originator));
    }
    
    public int receive(Object data, Object originator) {
        // -4 is the not-supported result used by every unimplemented receive variant in these
        // classes.
        return (-4);
    }

    /**
     * Consume the data stream: This function is used to receive data in a
     * non-blocking method. This function protects itself from reentry by
     * checking the isDone() return. If the CCI is busy processing data, the
     * data is dropped and a BUSY error (-11) is returned as soon as possible.
     * 
     * @param destination 
     * @param count
     * @param data
     * @param originator
     * @return 
     */
    @Override
    public int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        // Despite its name, this runs the same code path as receive, including the background
        // thread inside rtwReceive.
        return(receive(destination, count, data, originator));
    }
    
    /**
     * Consume the data stream: This function is used to receive data in a
     * non-blocking method. This function protects itself from reentry by
     * checking the isDone() return. If the CCI is busy processing data, the
     * data is dropped and a BUSY error (-11) is returned as soon as possible.
     * 
     * @param connectionId 
     * @param destination 
     * @param count
     * @param data
     * @param originator
     * @return 
     */
    public int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
        return(receive(destination, count, data, originator));
    }
    
    public int receiveNoThreading(Object data, Object originator) {
        return (-4);
    }
    
    public int receiveClone(long destination, int count, byte[] data, Object originator) {
        return (-4);
    }
    
    public int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
        return (-4);
    }
    
    public int receiveClone(Object data, Object originator) {
        return (-4);
    }
    
    @Override
    public Object getLimits() {
        return (null);
    }

    @Override
    public boolean isDone() {
        return (cIsDone);
    }

    public int reset() {
        return -4;
    }
}
