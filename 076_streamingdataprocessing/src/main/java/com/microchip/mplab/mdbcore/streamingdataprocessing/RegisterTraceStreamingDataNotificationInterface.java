package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.RegisterTraceRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

//********************************************************************
// Interface Name: RegisterTraceStreamingDataNotificationInterface
// Description:
//  This interface description provides a common set of API's for use when
//  processing StreamingDataNotification list operations.
//
//********************************************************************
public interface RegisterTraceStreamingDataNotificationInterface extends StreamingDataNotificationInterface {
    
    /**
     * Selection and the returned status codes are defined by implementers; the consumer receives
     * the data for the register trace request.
     */
    public int submitRequest(int selection, RegisterTraceRequest request, DataConsumerInterface consumer);
    
    /**
     * Limits are typed as Object so each implementation can choose its own limits class.
     */
    public int setLimits(RegisterTraceRequest request, Object limits);
    
    public Object getLimits(RegisterTraceRequest request);
} // end interface definition
