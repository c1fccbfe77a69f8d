package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * Wrapper for ITM Trace data.
 *
 *
 */
public class WrapItmTrace extends StreamingDataObject
{
    /**
     * Constructor
     *
     * @param consumer DataConsumerInterface primary data consumer
     */
    public WrapItmTrace(DataConsumerInterface consumer)
    {
        // trace stream, ITM source
        setStreamType(3);
        // ITM uses resource 11 on trace stream type 3.
        setResource(11);
        setConsumer(consumer);
    }

}
