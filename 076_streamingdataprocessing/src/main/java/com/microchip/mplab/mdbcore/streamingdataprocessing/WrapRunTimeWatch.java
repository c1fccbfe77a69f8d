package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * Wrapper for runtime watch data.
 *
 * 
 */
public class WrapRunTimeWatch extends StreamingDataObject {

    /**
     * Constructor
     *
     * @param memoryType Class type of memory
     * @param address Address (raw)
     * @param byteCount Number of bytes to retrieve
     * @param consumer DataConsumerInterface primary data consumer
     * @param resource resource used for this watch
     */
    public WrapRunTimeWatch(Class memoryType, long address, int byteCount, DataConsumerInterface consumer, int resource) {
        setCommonItems(consumer, resource);
        MemoryAccessInfo mai = new MemoryAccessInfo(memoryType, address);
        // The byte count is stored without a range check; only this address form sets it.
        mai.setByteCount(byteCount);
        setAccessInfo(mai);

    }

    /**
     * Constructor
     *
     * @param memoryType Class type of memory
     * @param name Name of variable
     * @param consumer DataConsumerInterface primary data consumer
     * @param resource resource used for this watch
     */
    public WrapRunTimeWatch(Class memoryType, String name, DataConsumerInterface consumer, int resource) {
        setCommonItems(consumer, resource);
        // The name form leaves the byte count at whatever MemoryAccessInfo starts with.
        setAccessInfo(new MemoryAccessInfo(memoryType, name));
    }

    private void setCommonItems(DataConsumerInterface consumer, int resource) {
        // runtime watch stream
        setStreamType(1);
        setResource(resource);
        setConsumer(consumer);
    }

}
