package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 *
 * Wrapper for Function Level Profiling (FLP) data.
 *
 *
 */
public class WrapFunctionLevelProfilingData extends StreamingDataObject {

    /**
     * Constructor
     *
     * @param consumer DataConsumerInterface primary data consumer
     * @param resource
     * @param subSelection
     */
    public WrapFunctionLevelProfilingData(DataConsumerInterface consumer, int resource, int subSelection) {
        // function level profiling stream
        setStreamType(8);
        // The stream type is repeated as the first TraceAccessInfo argument (8), so both must
        // change together.
        setResource(resource);
        setConsumer(consumer);
        setAccessInfo(new TraceAccessInfo(8, resource, subSelection));
    }

}
