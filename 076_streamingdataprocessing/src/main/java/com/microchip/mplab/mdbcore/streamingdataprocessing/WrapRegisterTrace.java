/*
 * Wraps a register trace request as a streaming data object of stream type 11. It takes the
 * resource number from the request's resource value, sets the given consumer as both consumer and
 * primary consumer, then attaches the request as access info. A null request, or a null resource
 * from it, makes construction fail with a NullPointerException.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.RegisterTraceRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * Wrapper for register trace data.
 *
 * 
 */
public class WrapRegisterTrace extends StreamingDataObject {
    /**
     * Constructor
     *
     * @param registerTraceRequest RegisterTraceRequest
     * @param consumer DataConsumerInterface primary data consumer
     */
    public WrapRegisterTrace(RegisterTraceRequest registerTraceRequest, DataConsumerInterface consumer) {
        setCommonItems(consumer, registerTraceRequest.getResource().getValue());
        setAccessInfo(new RegisterTraceAccessInfo(registerTraceRequest));
    }

    private void setCommonItems(DataConsumerInterface consumer, int resource) {
        // register trace stream
        setStreamType(11);
        setResource(resource);
        setConsumer(consumer);
        setPrimaryConsumer(consumer);
    }
}
