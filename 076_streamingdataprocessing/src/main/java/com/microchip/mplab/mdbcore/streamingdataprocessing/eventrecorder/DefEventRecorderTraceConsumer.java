/*
 * Passes trace data objects from the streaming consumer chain to the event recorder mediator,
 * which hands each one to its registered listeners. Only the two-argument receive does this, and
 * it unpacks a List into its elements first; every other receive variant, and reset, returns -4
 * without handling anything. A busy flag is set for the length of that dispatch, and isDone
 * reports its inverse.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing.eventrecorder;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.ConsumerChainInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataObject;
import com.microchip.mplab.mdbcore.streamingdataprocessing.TdcUtilitiesInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.openide.util.Lookup;

// passes received data objects on to the event recorder mediator
public class DefEventRecorderTraceConsumer implements ConsumerChainInterface{
    /**
     * Found through the default Lookup, so handled objects reach whichever listeners are
     * registered on that mediator.
     */
    private final EventRecorderEventMediator messageMediator;
    private final Set<DataConsumerInterface> consumers = new HashSet<>();
    /**
     * Per-consumer useLimits flag, filled only by the two-argument addConsumer and cleared by
     * removeConsumer.
     */
    private final Map<DataConsumerInterface, Boolean> limits  = new HashMap<>();

    /**
     * True only while receive(Object, Object) is dispatching.
     */
    private final AtomicBoolean busy = new AtomicBoolean();

    public DefEventRecorderTraceConsumer(TdcUtilitiesInterface tdcUtils) {
        tdcUtils.debugGetDebugFlag();
        // requireNonNull makes construction fail with a NullPointerException when no mediator is
        // registered in the lookup.
        messageMediator = Objects.requireNonNull(Lookup.getDefault().lookup(EventRecorderEventMediator.class));
    }

    public int submitRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
        // Gives the object a fresh tag and makes this consumer its primary consumer; nothing else
        // is queued, and removeRequest undoes neither step.
        streamingDataObj.setTag(StreamingDataObject.GetNextAvailableTagID());
        streamingDataObj.setPrimaryConsumer(this);
        return 0;
    }

    public int removeRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
        return 0;
    }

    public int addConsumer(DataConsumerInterface c) {
        if (!consumers.contains(c)) {
            consumers.add(c);
        }
        return 0;
    }

    public int addConsumer(DataConsumerInterface c, boolean useLimits) {
        // The flag is stored even when c is already present, so a repeated call overwrites the
        // earlier useLimits value.
        limits.put(c, useLimits);
        return this.addConsumer(c);
    }

    public int removeConsumer(DataConsumerInterface c) {
        if ( !consumers.contains(c) ) {
            // Returns -5 for a consumer that was never added, and leaves the limits map untouched.
            return -5;
        }
        consumers.remove(c);
        limits.remove(c);
        return 0;
    }

    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) { return 0; }
    public int receive(long destination, int size, byte[] data, Object o) { return -4; }

    protected void handle(Object obj){
        messageMediator.handle(obj);
    }

    public int receive(int destination, long startingRow, int count, byte[] data, Object o) {
        // Forwards to the four-argument byte-array receive, so this overload also returns -4.
        return receive(startingRow, count, data, o);
        }
    
    public int receive(Object data, Object o) {
        busy.set(true);
        // A List is dispatched element by element in list order, so listeners never see the list
        // itself.
        if (data instanceof List) {
            List<Object> objs = List.class.cast(data);
            objs.forEach(this::handle);
        } else {
        handle(data);
        }
        busy.set(false);
        return 0;
    }

    public int receiveNoThreading(long startingRow, int count, byte[] payload, Object o) {
        return -4;
    }

    public int receiveNoThreading(int destination, long startingRow, int count, byte[] payload, Object o) {
        return -4;
    }

    public int receiveNoThreading(Object payloadObject, Object o) {
        return -4;
    }

    public int receiveClone(long startingRow, int count, byte[] payload, Object o) {
        return -4;
    }

    public int receiveClone(int destination, long startingRow, int count, byte[] payload, Object o) {
        return -4;
    }

    public int receiveClone(Object payloadObject, Object o) {
        return -4;
    }

    /**
     * Returns the live map rather than a copy, so later add and remove calls show through it.
     */
    public Object getLimits() {
        return limits;
    }

    public boolean isDone() {
        return !busy.get();
    }

    public int reset() {
        return -4;
    }
}
