package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * Wrapper for simulator trace data.
 *
 *
 */
public class WrapSimTrace extends StreamingDataObject {
    /**
     * Constructor
     *
     * @param consumer DataConsumerInterface primary data consumer
     */
    public WrapSimTrace(DataConsumerInterface consumer) {
        // trace stream, simulator source
        setStreamType(3);
        // The simulator uses resource 7 on trace stream type 3.
        setResource(7);
        setConsumer(consumer);
    }

}
