package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 *
 * Wrapper for application output window data.
 *
 */
public class WrapApplicationOut extends StreamingDataObject
{
    /**
     * Constructor
     * 
     * @param consumer DataConsumerInterface primary data consumer 
     */
    public WrapApplicationOut(DataConsumerInterface consumer)
    {
        // application output stream
        setStreamType(4);
        // Application output always uses resource 1.
        setResource(1);
        setConsumer(consumer);
    }
    
}
