package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.SDOObserverInterface;

/**
 *
 * Wrapper for Watch Variable data.
 *
 *
 */
public class WrapDataCapture extends StreamingDataObject {

    /**
     * Constructor
     *
     * @param memoryType Class type of memory
     * @param address Address (raw)
     * @param consumer DataConsumerInterface primary data consumer
     */
    public WrapDataCapture(Class memoryType, long address, DataConsumerInterface consumer) {
        // An address-based capture uses resource 0, and a name-based capture uses resource -1.
        setCommonItems(consumer, 0);
        setAccessInfo(new MemoryAccessInfo(memoryType, address));
    }

    /**
     * Constructor
     *
     * @param memoryType Class type of memory
     * @param address Address (raw)
     * @param consumer DataConsumerInterface primary data consumer
     * @param observer observer to add, may be null
     */
    public WrapDataCapture(Class memoryType, long address, DataConsumerInterface consumer, SDOObserverInterface observer) {
        setCommonItems(consumer, 0);
        setAccessInfo(new MemoryAccessInfo(memoryType, address));
        // A null observer is allowed and simply not added.
        if (observer != null) {
            addSDOObserver(observer);
        }
    }

    /**
     * Constructor
     *
     * @param memoryType Class type of memory
     * @param name Name of variable
     * @param consumer DataConsumerInterface primary data consumer
     */
    public WrapDataCapture(Class memoryType, String name, DataConsumerInterface consumer) {
        // Resource -1 marks a lookup by variable name rather than by address.
        setCommonItems(consumer, -1);
        setAccessInfo(new MemoryAccessInfo(memoryType, name));
    }

    /**
     * Constructor
     *
     * @param memoryType Class type of memory
     * @param name Name of variable
     * @param consumer DataConsumerInterface primary data consumer
     * @param observer observer to add, may be null
     */
    public WrapDataCapture(Class memoryType, String name, DataConsumerInterface consumer, SDOObserverInterface observer) {
        setCommonItems(consumer, -1);
        setAccessInfo(new MemoryAccessInfo(memoryType, name));
        // A null observer is skipped, as in the address constructor.
        if (observer != null) {
            addSDOObserver(observer);
        }
    }

    private void setCommonItems(DataConsumerInterface consumer, int resource) {
        // data capture stream
        setStreamType(0);
        setResource(resource);
        setConsumer(consumer);
    }

}
