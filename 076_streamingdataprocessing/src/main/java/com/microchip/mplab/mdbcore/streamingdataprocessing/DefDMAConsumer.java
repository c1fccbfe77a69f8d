/*
 * Routes DMA data packets from a debug tool to the consumers registered on each request.
 * submitRequest gives each request a tag in 0x10–0xFF and stores it in a tag-to-request map, and
 * removeRequest takes it out again. receive reads the tag from the first byte of a packet and
 * looks up the matching request. A background thread then feeds the payload to that request's
 * consumers one at a time, applying each consumer's time throttle and limits. A done flag shared
 * by receive and its worker makes receive refuse new packets while a worker is still running.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The consumers fed by receive are the ones listed on each StreamingDataObject, and the address
 * they get comes from the request, not from the caller's destination.
 */
public class DefDMAConsumer implements ConsumerChainInterface {
    private ArrayList<DataConsumerInterface> cConsumerList;
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;

    private Object cLimits;

    /**
     * Next free tag to hand out, kept in 0x10–0xFF so that it fits the single tag byte that
     * receive masks out of data[0].
     */
    private int cDMATag;
    /**
     * Open requests by tag; submitRequest fills it, removeRequest empties it, and receive and its
     * worker read it.
     */
    private Map<Integer, StreamingDataObject> cDMATransaction;

    /**
     * True when no worker is running; receive clears it, the worker sets it again in its finally
     * block, and isDone reports it.
     */
    private boolean cIsDone;

    /**
     * Holds, per consumer, the earliest System.currentTimeMillis() at which its next packet may be
     * delivered; only consumers with a nonzero time delay get an entry.
     */
    Map<DataConsumerInterface, Long> cConsumerTimeThrottle;

    private TdcUtilitiesInterface cTdcUtils;

    /**
     * Starts with no consumers and no limits, with tags beginning at 0x10.
     */
    public DefDMAConsumer(TdcUtilitiesInterface tdcUtils) {
        cLimits = null;

        cConsumerList = new ArrayList<>();
        cUseConsumerLimitsMap = new HashMap<>();

        cDMATag = 0x10;
        cDMATransaction = new HashMap<>();

        cConsumerTimeThrottle = new HashMap<>();

        cTdcUtils = tdcUtils;

        cIsDone = true;
    }

    /**
     * Registers the consumer with limit use off and keeps its limits.
     */
    public DefDMAConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        cLimits = consumer.getLimits();

        cConsumerList = new ArrayList<>();
        cConsumerList.add(consumer);

        cUseConsumerLimitsMap = new HashMap<>();
        cUseConsumerLimitsMap.put(consumer, false);

        cDMATag = 0x10;
        cDMATransaction = new HashMap<>();

        cConsumerTimeThrottle = new HashMap<>();

        cTdcUtils = tdcUtils;

        cIsDone = true;
    }

    /**
     * Like the two-argument constructor, but records useLimits for the consumer.
     */
    public DefDMAConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        cLimits = consumer.getLimits();

        cConsumerList = new ArrayList<>();
        cConsumerList.add(consumer);

        cUseConsumerLimitsMap = new HashMap<>();
        cUseConsumerLimitsMap.put(consumer, useLimits);

        cDMATag = 0x10;
        cDMATransaction = new HashMap<>();

        cConsumerTimeThrottle = new HashMap<>();

        cTdcUtils = tdcUtils;

        cIsDone = true;
    }

    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;

        // Gives the current free tag to the request as its tag, slot and hardware tag, and makes
        // this chain its primary consumer; the result is always 0.
        int tag = cDMATag;

        sdObj.setPrimaryConsumer(this);

        sdObj.setTag(tag);
        sdObj.setSlot(tag);
        sdObj.setHWTag(tag);

        cDMATransaction.put(cDMATag, sdObj);

        // Advances to the next tag not in use and wraps from 0xFF back to 0x10; with 0x10 and 0x11
        // open and cDMATag at 0x10, it stops at 0x12.
        while (cDMATransaction.containsKey(cDMATag)) {
            cDMATag++;

            if (cDMATag == 0x100) {
                cDMATag = 0x10;
            }
        }

        // Starts the request consumer's throttle: with a 100 ms delay submitted at 900 ms, its
        // first packet is held back until 1000 ms.
        DataConsumerInterface dci = sdObj.getConsumer();

        if (dci != null) {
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
     * An unknown tag is not an error, so the result is always 0; the request is left marked with
     * -1000 in tag, slot and hardware tag.
     */
    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int tag = sdObj.getTag();

        int result = 0;

        if (cDMATransaction.containsKey(tag)) {
            cDMATransaction.remove(tag);
        }

        sdObj.setTag(-1000);
        sdObj.setSlot(-1000);
        sdObj.setHWTag(-1000);

        DataConsumerInterface dci = sdObj.getConsumer();

        if (dci != null) {
            cConsumerTimeThrottle.remove(dci);
        }

        return result;
    }

    /**
     * A duplicate is ignored and still returns 0, and a new consumer starts with limit use off.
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
     * A consumer that is already registered keeps its earlier flag, and the new useLimits value is
     * not stored.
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
     * Returns -5 when the consumer is not registered, and 0 after removing it and its limit flag.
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
     * This chain has nothing to refresh, so the result is always 0.
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        return 0;
    }

    /**
     * Returns -11 while a previous packet is still being delivered and -5 when data[0] holds no
     * open tag; otherwise it starts the worker and returns 0 before any consumer has been fed.
     */
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        if (!cIsDone) {
            return -11;
        }

        cIsDone = false;

        // Masking maps a negative byte such as 0x90 to tag 144 instead of -112.
        int tag = 0xFF & data[0];

        if (!cDMATransaction.containsKey(tag)) {
            cIsDone = true;
            return -5;
        }

        final long mDestination = destination;
        final int mCount = count;
        // The data is cloned because delivery goes on after this method returns and the caller may
        // reuse its array.
        final byte[] mData = data.clone();
        final Object mOriginator = originator;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                StreamingDataObject sdo = cDMATransaction.get(tag);

                long address = sdo.getMemoryAccessInfo().getAddress();

                ArrayList<DataConsumerInterface> consumerList = sdo.getConsumerList();

                for (DataConsumerInterface c : consumerList) {
                    // Bytes 0 and 1 are header, so the payload is count - 2 bytes starting at
                    // data[2]; with count 6 that is data[2..5]. Each consumer gets its own copy.
                    int k = mCount - 2;
                    byte[] tempData = new byte[k];
                    System.arraycopy(mData, 2, tempData, 0, k);

                    ConsumerLimits cLimit = (ConsumerLimits) c.getLimits();

                    if (cLimit != null) {
                        long td = cLimit.getTimeDelay();

                        int stream = sdo.getStreamType();
                        int resource = sdo.getResource();
                        int connectionId = sdo.getConnectionId();

                        // Pushes the consumer's time delay to the debug tool as the provider's
                        // current poll time, but only when the two differ.
                        ProviderLimits pl = (ProviderLimits) cTdcUtils.getDebugTool().getLimits(stream, resource, connectionId);

                        if (pl != null) {
                            if (td != pl.cCurrentPollTime) {
                                pl.cCurrentPollTime = td;
                                cTdcUtils.getDebugTool().setLimits(stream, resource, connectionId, pl);
                            }
                        }

                        if (td != 0) {
                            // A consumer without an entry, which only submitRequest creates, is
                            // never throttled. With a 100 ms delay and a deadline at 1000 ms, a
                            // packet at 950 ms is skipped, while one at 1010 ms is delivered and
                            // moves the deadline to 1110 ms.
                            if (cConsumerTimeThrottle.containsKey(c)) {
                                long cd = cConsumerTimeThrottle.get(c);

                                if (System.currentTimeMillis() < cd) {
                                    continue;
                                }
                                cConsumerTimeThrottle.put(c, System.currentTimeMillis() + td);
                            }
                        }

                        // applyLimits may return a replacement buffer, and its length then becomes
                        // the count; a null result keeps the payload as it is.
                        byte[] newDst = cLimit.applyLimits(k, tempData);
                        if (newDst != null) {
                            tempData = newDst;
                            k = newDst.length;
                        }
                    }
                    c.receive(address, k, tempData, mOriginator);

                    try {
                        // Polls every 5 ms until the consumer is done, so consumers are fed one
                        // after another in list order; an interrupt ends the wait and moves on to
                        // the next consumer.
                        while (!c.isDone()) {
                            Thread.sleep(5);
                        }
                    } catch (Exception e) {
                        // nothing.. just continue
                    }
                }

                } finally {
                // Cleared when the worker ends, whether or not every consumer was fed, which
                // releases the -11 gate in receive.
                cIsDone = true;
                }
            }
        });

        t.start();

        return 0;
    }

    /**
     * The connection id is ignored and the call goes to the four-argument receive.
     */
    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    /**
     * This variant and the receive variants below it are not supported and return -4.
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
     * This chain offers no limits of its own.
     */
    @Override
    public Object getLimits() {
        return null;
    }

    @Override
    public boolean isDone() {
        return (cIsDone);
    }

    /**
     * Reset is not supported and returns -4.
     */
    public int reset() {
        return -4;
    }

}
