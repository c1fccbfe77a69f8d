package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * Wrapper for ETM instruction trace data.
 *
 *
 */
public class WrapETMInstructionTrace extends StreamingDataObject
{
    /**
     * Constructor
     *
     * @param consumer DataConsumerInterface primary data consumer
     */
    public WrapETMInstructionTrace(DataConsumerInterface consumer)
    {
        // trace stream, ETM instruction trace source
        setStreamType(3);
        // ETM trace uses stream type 3 with resource 10; other trace wrappers use the same stream
        // type and differ only by resource.
        setResource(10);
        setConsumer(consumer);
    }

}
