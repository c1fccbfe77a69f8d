package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * Wrapper for ME2 trace data.
 *
 *
 */
public class WrapME2Trace extends StreamingDataObject
{
    /**
     * Constructor
     *
     * @param consumer DataConsumerInterface primary data consumer
     */
    public WrapME2Trace(DataConsumerInterface consumer)
    {
        // trace stream, ME2 source
        setStreamType(3);
        // ME2 uses resource 9 on trace stream type 3.
        setResource(9);
        setConsumer(consumer);
    }

}
