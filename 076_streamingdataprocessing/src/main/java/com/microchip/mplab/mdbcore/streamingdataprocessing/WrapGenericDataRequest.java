package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * Generic wrapper for data
 *
 *
 */
public class WrapGenericDataRequest extends StreamingDataObject {

    /**
     * Constructor.  This form forces the type to the generic data type.
     *
     * @param requestor
     * @param resource
     * @param consumer DataConsumerInterface primary data consumer
     * @param configuration Object containing details of request
     */
    public WrapGenericDataRequest(int requestor, int resource, DataConsumerInterface consumer, Object configuration) {
        // The common items are set first, then the stream type is forced to 9.
        setCommonItems(requestor, resource, consumer, configuration);
        // generic data type = 9
        setStreamType(9);
    }

    /**
     * Constructor
     *
     * @param requestor
     * @param resource
     * @param alternateStream The data type for this SDO (overrides the named data type)
     * @param consumer DataConsumerInterface primary data consumer
     * @param configuration Object containing details of request
     */
    public WrapGenericDataRequest(int requestor, int resource, int alternateStream, DataConsumerInterface consumer, Object configuration) {
        setCommonItems(requestor, resource, consumer, configuration);
        // Only requestor 0 with stream 8 gets trace access info, and it is built with a fixed
        // subselection of 2; every other combination has no access info set here.
        if (requestor == 0 && alternateStream == 8) {//We know we are dealing with FLP
            setAccessInfo(new TraceAccessInfo(8, resource, 2));
        }
        // Set last, so the caller's alternateStream always wins over any value set earlier.
        setStreamType(alternateStream);
    }

    private void setCommonItems(int requestor, int resource, DataConsumerInterface consumer, Object reqObj) {
        setRequestInfo(requestor);
        setRequestObject(reqObj);
        setResource(resource);
        setConsumer(consumer);
        setPrimaryConsumer(consumer);
    }

}
