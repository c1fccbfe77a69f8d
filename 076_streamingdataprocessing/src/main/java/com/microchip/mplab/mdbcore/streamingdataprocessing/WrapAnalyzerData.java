/*
 * Wraps an analyzer request as a streaming data object of stream type 6. It takes the resource
 * number from the request, sets the given consumer as both consumer and primary consumer, then
 * attaches the request as access info. A null request, or one whose getResource returns null,
 * makes construction fail with a NullPointerException.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * Wrapper for Analyzer data.
 *
 *
 */
public class WrapAnalyzerData extends StreamingDataObject
{
    /**
     * Constructor
     * @param analyzerRequest AnalyzerRequest
     * @param consumer DataConsumerInterface primary data consumer
     */
    public WrapAnalyzerData(AnalyzerRequest analyzerRequest, DataConsumerInterface consumer)
    {
        setCommonItems(consumer, analyzerRequest.getResource().getValue());
        setAccessInfo(new AnalyzerAccessInfo(analyzerRequest));
    }

    private void setCommonItems(DataConsumerInterface consumer, int resource)
    {
        // analyzer data stream
        setStreamType(6);
        setResource(resource);
        setConsumer(consumer);
        setPrimaryConsumer(consumer);
    }

}
