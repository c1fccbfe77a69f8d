/*
 * Adds submitting and removing an untyped request, each returning an int status.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

public interface GenericStreamingDataNotificationInterface
        extends StreamingDataNotificationInterface 
{   
    int submitRequest(Object request);              
    
    int removeRequest(Object request);              
}
