/*
 * Submits or removes a request chosen by an eSDRequestSelect and an eSDResource, carrying an
 * untyped requestObject and the consumer that gets its data. Removal takes the same four
 * arguments.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;

public interface GenericDataTransferInterface {
    public StreamingDataEnums.eSDResult submitGenericRequest(StreamingDataEnums.eSDRequestSelect requestSelection, StreamingDataEnums.eSDResource requestID, DataConsumerInterface dataConsumerInterface, Object requestObject);
    public StreamingDataEnums.eSDResult removeGenericRequest(StreamingDataEnums.eSDRequestSelect requestSelection, StreamingDataEnums.eSDResource requestID, DataConsumerInterface dataConsumerInterface, Object requestObject);
}
