/*
 * Base class for trace consumers that turn raw streamed trace bytes into fixed-size entries for
 * downstream consumers. The constructors, addConsumer and removeConsumer keep cConsumerList and
 * cUseConsumerLimitsMap in step, so each listed consumer has one limits flag. Subclasses implement
 * the framed receive and GetNextRecordSize, and use the helpers here to strip ID bytes, swap byte
 * pairs and read little-endian values. cOverrun carries an incomplete trailing record from one
 * receive into the next, and preRun clears it. Apart from the connection-id receive, which
 * delegates, every receive variant here returns -4 without reading its data.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class DefITConsumer
        implements ConsumerChainInterface, ControlPointObserver {

    /**
     * Consumers registered by a constructor or addConsumer; additions check contains first, so a
     * consumer appears at most once.
     */
    protected ArrayList<DataConsumerInterface> cConsumerList;

    /**
     * Per-consumer flag taken from the useLimits argument; consumers added without one get FALSE.
     */
    protected Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;
    /**
     * Limits of the consumer given to a constructor, or null when none was given; getLimits does
     * not return this value.
     */
    protected Object cLimits;

    protected TdcUtilitiesInterface cTdcUtils;
    protected TypeMapConstants cTypeMap;

    /**
     * Bytes of a record that did not fit in the last receive call, prepended to the next call's
     * data; null when nothing is pending.
     */
    protected byte[] cOverrun;
    /**
     * True while no receive is running; receive sets it false for the length of its work and back
     * to true at the end.
     */
    protected boolean cIsDone;

    /**
     * Starts with no consumers and no limits; the updateCapabilities call runs the subclass
     * override before the subclass constructor body runs.
     */
    public DefITConsumer(TdcUtilitiesInterface tdcUtils) {
        // no limits
        cLimits = null;

        cConsumerList = new ArrayList<>();
        cUseConsumerLimitsMap = new HashMap<>();

        cTdcUtils = tdcUtils;
        cTypeMap = cTdcUtils.getTypeMapConstants();
        cOverrun = null;
        cIsDone = true;

        // get current capabilities
        this.updateCapabilities(tdcUtils);
    }

    /**
     * Registers the consumer with its limits flag off and adopts its limits.
     */
    public DefITConsumer(
            TdcUtilitiesInterface tdcUtils,
            DataConsumerInterface consumer) {

        // get limits from specified consumer
        cLimits = consumer.getLimits();

        cConsumerList = new ArrayList<>();
        cConsumerList.add(consumer);

        cUseConsumerLimitsMap = new HashMap<>();
        cUseConsumerLimitsMap.put(consumer, Boolean.FALSE);

        cTdcUtils = tdcUtils;
        cTypeMap = cTdcUtils.getTypeMapConstants();
        cOverrun = null;
        cIsDone = true;

        // get current capabilities
        this.updateCapabilities(tdcUtils);
    }

    /**
     * Same as the two-argument constructor, but the caller picks the limits flag.
     */
    public DefITConsumer(
            TdcUtilitiesInterface tdcUtils,
            DataConsumerInterface consumer,
            boolean useLimits) {
        
        // get limits from specified consumer
        cLimits = consumer.getLimits();

        cConsumerList = new ArrayList<>();
        cConsumerList.add(consumer);

        cUseConsumerLimitsMap = new HashMap<>();
        cUseConsumerLimitsMap.put(consumer,useLimits);

        cTdcUtils = tdcUtils;
        cTypeMap = cTdcUtils.getTypeMapConstants();
        cOverrun = null;
        cIsDone = true;

        // get current capabilities
        this.updateCapabilities(tdcUtils);
    }

    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        // A consumer already in the list is left alone and keeps its earlier limits flag; the call
        // still returns 0.
        if (! cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer,Boolean.FALSE);
        }
        return 0;
    }

    @Override
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
         if (! cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer,useLimits);
        }
        return 0;
    }

    @Override
    public int removeConsumer(DataConsumerInterface consumer) {

        // -5 reports that the consumer was not registered.
        int result = -5;

        if (cConsumerList.contains(consumer)) {
            cConsumerList.remove(consumer);
            cUseConsumerLimitsMap.remove(consumer);
            result = 0;
        }
        return result;
    }
    
    // connection id is ignored; delegates to the connection-less receive
    public synchronized int receive(
            int connectionId, long destination,
            int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        // Direct non-threaded delivery is not handled by this class and reports -4.
        return -4;
    }

    public synchronized int receiveNoThreading(
            int connectionId, long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) {
        return -4;
    }

    public synchronized int receiveClone(
            int connectionId, long destination, int count, byte[] data, Object originator) {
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
        // Returns null even when cLimits holds a consumer's limits.
        return null;
    }

    @Override
    public boolean isDone() {
        return cIsDone;
    }

    public int reset() {
        // Reports -4 and leaves cOverrun and cIsDone as they are.
        return -4;
    }

    public int preRun() {
        // Drops any partial record left from an earlier run so the next receive starts on a record
        // boundary.
        cOverrun = null;
        return 0;
    }

    public void update(ControlPoint generatingCP, ControlPointEvent event) {

        // Other events are ignored; for a slot assignment the same slot number becomes both the
        // slot and the hardware tag of the StreamingDataObject found by the control point's UUID.
        if (event == ControlPointEvent.CP_EMUL_SLOT_ASSIGNED) {
            // store the assigned emulation slot on the SDO of this control point

            StreamingDataObject sdo = StreamingDataObject.GetSDOFromUUID(generatingCP.getUUID());
            int slot = generatingCP.getEmulationSlot();
            sdo.setSlot(slot);
            sdo.setHWTag(slot);
        }

    }
    /**
     * Returns the byte length of the record at startIndex, or -1 when too few bytes remain to
     * tell; subclass receive methods keep the rest in cOverrun on -1 or on a length past the end.
     */
    protected abstract int GetNextRecordSize(byte[] datar, int startIndex, int count);

    // keeps the first two bytes of every three-byte group
    protected byte[] RemoveIDByteFromTraceData(byte[] data, int startIndex, int count) {

        // For count 9 the result has 6 bytes, taken from input offsets 0, 1, 3, 4, 6 and 7; the
        // calls in receive pass a multiple of three, since GetNextRecordSize there returns 3/2 of
        // an even size.
        byte[] newBuffer = new byte[count * 2 / 3];
        int j = 0;

        for (int i = 0; i < count; i += 3) {
            newBuffer[j] = data[startIndex + i];
            newBuffer[j+1] = data[startIndex + i + 1];
            j += 2;
        }

        return newBuffer;
    }

    protected void SwapBytes(byte[] newBuffer, int offset, int typeSize) {

        // Swaps each adjacent pair in place, e.g. size 4 turns A B C D into B A D C; an odd size
        // leaves the bytes unchanged.
        if (typeSize%2==0) {
            for (int i = 0; i < typeSize; i+=2) {
                byte b = newBuffer[i + offset];
                newBuffer[i + offset] = newBuffer[i + 1 + offset];
                newBuffer[i + 1 + offset] = b;
            }
        }
    }
    
    /**
     * Builds a little-endian value, masking each byte to 0..255 so sign extension does not spill
     * into higher bits, e.g. bytes 0x34, 0x12 with size 2 give 0x1234.
     */
    protected long getValueFromBuffer(byte[] buf, int offset, int size) {

        long v = 0;

        for (int i = 0; i < size; i++) {
            int byteVal = buf[offset + i];
            long longVal = byteVal & 0xff;
            v |= (longVal << (8 *i));
        }

        return v;
    }
}
