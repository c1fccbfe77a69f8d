package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * Wrapper for PC Sampling data.
 *
 *
 */
public class WrapPCSamplingData extends StreamingDataObject {

    /**
     * Constructor
     *
     * @param consumer DataConsumerInterface primary data consumer
     * @param resource
     * @param subSelection
     */
    public WrapPCSamplingData(DataConsumerInterface consumer, int resource, int subSelection) {
        // PC sampling stream
        setStreamType(7);
        setResource(resource);
        setConsumer(consumer);
        // The stream type 7 is repeated in the access info and must match setStreamType.
        setAccessInfo(new TraceAccessInfo(7, resource, subSelection));
    }

}
