package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 *
 * Wrapper for iFlowtrace data.
 *
 */
public class WrapIFlowtrace extends StreamingDataObject
{
    /**
     * Constructor
     * @param consumer DataConsumerInterface primary data consumer 
     */
    public WrapIFlowtrace(DataConsumerInterface consumer)
    {
        // trace stream, iFlowtrace source
        setStreamType(3);
        // iFlowtrace uses resource 6 on the shared trace stream type 3.
        setResource(6);
        setConsumer(consumer);
    }
    
}
