package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * Wrapper for Instrumented trace data.
 *
 *
 */
public class WrapInstrumentedTrace extends StreamingDataObject {

    /**
     * Constructor
     *
     * @param consumer DataConsumerInterface primary data consumer
     * @param resource
     * @param subSelection
     */
    public WrapInstrumentedTrace(DataConsumerInterface consumer, int resource, int subSelection) {
        // instrumented trace stream
        setStreamType(2);
        setResource(resource);
        setConsumer(consumer);
        // The stream type 2 is repeated in the access info and must stay in step with
        // setStreamType.
        setAccessInfo(new TraceAccessInfo(2, resource, subSelection));
    }

}
