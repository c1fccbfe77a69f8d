/*
 * Streaming data object built with stream type 12 and resource 12, bound to the given consumer at
 * construction.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing.eventrecorder;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataObject;

public class WrapEventRecorderTrace extends StreamingDataObject {
    public WrapEventRecorderTrace(DataConsumerInterface consumer) {
        super();
        setStreamType(12);
        setResource(12);
        setConsumer(consumer);
    }

}
