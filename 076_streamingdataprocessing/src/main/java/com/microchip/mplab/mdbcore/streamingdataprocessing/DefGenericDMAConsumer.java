/*
 * Splits packed DMA data buffers into per-request records and hands each record to consumers, all
 * on the caller's thread. submitRequest gives each request a tag in 0x10–0xFF. receive walks the
 * buffer record by record: it reads a tag, skips a header of the device's DMA id size, and cuts
 * out as many payload bytes as the request's memory access info gives. Each payload goes first to
 * the request's own consumers, then to the consumers added to this chain, and skipConsumer applies
 * the time throttles. A record cut off at the end of a buffer is kept as overrun and joined to the
 * front of the next buffer.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DefGenericDMAConsumer implements ConsumerChainInterface {
    private ArrayList<DataConsumerInterface> cConsumerList;
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;

    private Object cLimits;

    /**
     * Next free tag, kept in 0x10–0xFF because receive reads each record's tag from one byte.
     */
    private int cDMATag;
    /**
     * Open requests by tag; receive takes each record's length, address and consumers from here.
     */
    private Map<Integer, StreamingDataObject> cDMATransaction;

    /**
     * False only while receive runs. Since receive is synchronized, other threads wait for the
     * lock, so -11 is returned only to a call made from inside a consumer on the same thread.
     */
    private boolean cIsDone;
    /**
     * Tail of a buffer whose last record was incomplete, starting at its tag byte; null when
     * nothing is pending.
     */
    private byte[] cOverrun;

    /**
     * Holds, per consumer, the earliest System.currentTimeMillis() at which it may be fed again.
     */
    Map<DataConsumerInterface, Long> cConsumerTimeThrottle;

    private TdcUtilitiesInterface cTdcUtils;

    private int cDMAIdUse;
    /**
     * Header bytes per record, tag byte included; they are skipped before the payload.
     */
    private int cDMAIdSize;
    private int cDMADataSize;


    /**
     * updateCapabilities reads device info at once, so tdcUtils must not be null.
     */
    public DefGenericDMAConsumer(TdcUtilitiesInterface tdcUtils) {
        cLimits = null;

        cConsumerList = new ArrayList<>();
        cUseConsumerLimitsMap = new HashMap<>();

        cDMATag = 0x10;
        cDMATransaction = new HashMap<>();

        cConsumerTimeThrottle = new HashMap<>();

        cTdcUtils = tdcUtils;

        cOverrun = null;
        cIsDone = true;

        updateCapabilities(tdcUtils);

    }

    /**
     * Registers the consumer with limit use off and loads the header sizes from device info.
     */
    public DefGenericDMAConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        cLimits = consumer.getLimits();

        cConsumerList = new ArrayList<>();
        cConsumerList.add(consumer);

        cUseConsumerLimitsMap = new HashMap<>();
        cUseConsumerLimitsMap.put(consumer, false);

        cDMATag = 0x10;
        cDMATransaction = new HashMap<>();

        cConsumerTimeThrottle = new HashMap<>();

        cTdcUtils = tdcUtils;

        cOverrun = null;
        cIsDone = true;
        updateCapabilities(tdcUtils);

    }

    /**
     * Like the two-argument constructor, but records useLimits for the consumer.
     */
    public DefGenericDMAConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        cLimits = consumer.getLimits();

        cConsumerList = new ArrayList<>();
        cConsumerList.add(consumer);

        cUseConsumerLimitsMap = new HashMap<>();
        cUseConsumerLimitsMap.put(consumer, useLimits);

        cDMATag = 0x10;
        cDMATransaction = new HashMap<>();

        cConsumerTimeThrottle = new HashMap<>();

        cTdcUtils = tdcUtils;

        cOverrun = null;
        cIsDone = true;

        updateCapabilities(tdcUtils);

    }

    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;

        // Gives the current free tag to the request as its tag, slot and hardware tag; the result
        // is always 0.
        int tag = cDMATag;

        sdObj.setPrimaryConsumer(this);

        sdObj.setTag(tag);
        sdObj.setSlot(tag);
        sdObj.setHWTag(tag);

        cDMATransaction.put(cDMATag, sdObj);

        // Advances to the next free tag and wraps from 0xFF back to 0x10.
        while (cDMATransaction.containsKey(cDMATag)) {
            cDMATag++;

            if (cDMATag == 0x100) {
                cDMATag = 0x10;
            }
        }

        // Starts the throttle of the request's consumer: its first record is held back until the
        // time delay has passed.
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
     * An unknown tag is not an error; the request is marked with -1000 and its consumer's throttle
     * is dropped.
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
     * A duplicate is ignored and still returns 0.
     */
    @Override
    public int addConsumer(DataConsumerInterface consumer) {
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

    /**
     * Returns -5 when the consumer is not registered, otherwise 0.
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
     * Reloads the DMA id use, id size and data size from the tool's device info and always returns
     * 0.
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {

        cDMAIdUse = tdcUtils.getDeviceInfo().getDMAIdUse();
        cDMAIdSize = tdcUtils.getDeviceInfo().getDMAIdSize();
        cDMADataSize = tdcUtils.getDeviceInfo().getDMADataSize();

        return 0;
    }

    /**
     * With id size 1 and tags 0x10 and 0x11 of 4 bytes each, the 10-byte buffer
     * [0x10,a,b,c,d,0x11,e,f,g,h] yields two records, with payloads starting at offsets 1 and 6.
     */
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        if (!cIsDone) {
            return -11;
        }

        cIsDone = false;
        try {

        byte[] mData = data;
        int mCount = count;

        for (int mIndex = 0; mIndex < mCount; ) {
            // Puts the pending overrun in front of the new buffer so parsing starts at its saved
            // tag. This only happens on the first pass, because cOverrun is cleared here and set
            // again only just before a return. A count of 0 skips the loop and leaves the overrun
            // pending.
            if (cOverrun != null) {
                int len = cOverrun.length;
                mData = new byte[len + count];
                System.arraycopy(cOverrun, 0, mData, 0, len);
                System.arraycopy(data, 0, mData, len, count);
                mCount = len + count;
                cOverrun = null;
            }

            int mTag = 0xFF & mData[mIndex];

            // An unknown tag stops parsing with -5, and the rest of the buffer, including any
            // merged overrun, is dropped.
            if (!cDMATransaction.containsKey(mTag)) {
                return -5;
            }

            mIndex += cDMAIdSize;

            StreamingDataObject mSDO = cDMATransaction.get(mTag);

            // The payload length comes from the request, not from the buffer.
            int mDataLength = mSDO.getMemoryAccessInfo().getByteCount();

            // This compares the bytes left after mIndex with the data length.
            if (mCount - mIndex < mDataLength) {
                // Saves this record, from its tag on, as overrun.
                int mStart = mIndex - cDMAIdSize;
                // With id size 1 and a 4-byte record whose tag sits at index 5 of a 7-byte buffer,
                // mIndex becomes 6 and only 1 byte is left, so bytes 5 and 6 are saved.
                cOverrun = new byte[mCount - mStart];
                System.arraycopy(mData, mStart, cOverrun, 0, mCount - mStart);
                return 0;
            }

            long mAddress = mSDO.getMemoryAccessInfo().getAddress();
            ArrayList<DataConsumerInterface> mConsumerList = mSDO.getConsumerList();

            // One copy per record, shared by every consumer that receives it.
            byte[] tempData = new byte[mDataLength];
            System.arraycopy(mData, mIndex, tempData, 0, mDataLength);

            // The request's consumers come first, and each is awaited with yield so that delivery
            // happens one consumer at a time.
            for (DataConsumerInterface c : mConsumerList) {
                if (skipConsumer(mSDO, c))
                    continue;

                c.receive(mAddress, mDataLength, tempData, originator);

                try {
                    while (!c.isDone()) {
                        Thread.yield();
                    }
                } catch (Exception e) {
                    // nothing.. just continue
                }
            }

            // Then the chain's own consumers get the same record, throttled the same way.
            for (DataConsumerInterface c : cConsumerList) {
                if (skipConsumer(mSDO, c))
                    continue;

                c.receive(mAddress, mDataLength, tempData, originator);
                try {
                    while (!c.isDone()) {
                        Thread.yield();
                    }
                } catch (Exception e) {
                    // nothing.. just continue
                }
            }

            // Moves past the payload to the next record's tag.
            mIndex += mDataLength;

        }

        return 0;
        } finally {
            // Runs on every exit, including the -5 and overrun returns, so the gate always
            // reopens.
            cIsDone = true;
        }
    }

    /**
     * The connection id is ignored.
     */
    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    /**
     * This variant and the other receive variants below it are not supported and return -4.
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

    /**
     * Also pushes the consumer's delay to the provider limits as the current poll time. With a 100
     * ms delay and a deadline at 1000 ms, it returns true at 950 ms; at 1010 ms it moves the
     * deadline to 1110 ms and returns false. A consumer with no limits, or with no throttle entry,
     * is never skipped.
     */
    protected boolean skipConsumer(StreamingDataObject sdo, DataConsumerInterface c) {
        ConsumerLimits cLimit = (ConsumerLimits) c.getLimits();
        if (cLimit != null) {
            long td = cLimit.getTimeDelay();

            int stream = sdo.getStreamType();
            int resource = sdo.getResource();
            int connectionId = sdo.getConnectionId();

            ProviderLimits pl = (ProviderLimits) cTdcUtils.getDebugTool().getLimits(stream, resource, connectionId);

            if (pl != null) {
                if (td != pl.cCurrentPollTime) {
                    pl.cCurrentPollTime = td;
                    cTdcUtils.getDebugTool().setLimits(stream, resource, connectionId, pl);
                }
            }

            if (td != 0) {
                if (cConsumerTimeThrottle.containsKey(c)) {
                    long cd = cConsumerTimeThrottle.get(c);

                    if (System.currentTimeMillis() < cd) {
                        return true;
                    }
                    cConsumerTimeThrottle.put(c, System.currentTimeMillis() + td);
                }
            }
        }
        return false;
    }


}
