/*
 * Passed to the mediator's start and stop. It accepts data requests that name a stream, resource
 * and request and deliver to a DataConsumerInterface, with an optional target address. Requests
 * are removed one at a time by id or all at once. It also gets and sets limits, forwards data
 * sends and memory reads and writes toward the target, and reports why an event happened.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.MemoryRangeAccessor;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessCompletionInterface;

import java.util.Collection;

public interface StreamingDataNotificationInterface
{
    /**
     * Zero means success and every error code is negative. -23 and -1 equal
     * SDC_UNSUPPORTED_RESOURCE and SDC_INVALID_PARAMETER in StreamingDataCapabilities, so results
     * from the two can be compared directly.
     */
    public static final int SDNI_NO_ERROR                   = 0;
    public static final int SDNI_INVALID_REQUEST            = -20;
    public static final int SDNI_NO_SUCH_ENTRY              = -21;
    public static final int SDNI_NOT_IMPLEMENTED            = -4;
    public static final int SDNI_UNSUPPORTED_STREAM         = -22;
    public static final int SDNI_UNSUPPORTED_RESOURCE       = -23;
    public static final int SDNI_OUT_OF_RESOURCES           = -9;
    public static final int SDNI_NOT_RUNNING                = -18;
    public static final int SDNI_DATA_NOT_EXPECTED          = -19;
    public static final int SDNI_INVALID_PARAMETER          = -1;

    /**
     * Selector values 0 to 2 for the limits argument; the Object passed in or returned has no
     * fixed type in this interface.
     */
    public static final int SDNI_DATA                 = 0; // SetLimits and GetLimits
    public static final int SDNI_PROGRAM              = 1;
    public static final int SDNI_TRACE                = 2;

    public static final int SDNI_PROCESS_NONE             = 0; // Process return value.
    public static final int SDNI_PROCESS_FLUSH_TRACE      = 1;

    public static final int SDNI_EVENT_STOP = 0;  // Event processing.

    public static final int SDNI_CAUSE_UNKNOWN      = 0; // Returned by eventCause()
    public static final int SDNI_CAUSE_STOP_PAUSE   = 1;
    public static final int SDNI_CAUSE_STOP_HALT    = 2;

    /**
     * The address form adds dataAddress and dataAddresSpaceId; both forms deliver to consumer and
     * take a count.
     */
    public int submitRequest(int stream, int resource, int request, long dataAddress,
            int dataAddresSpaceId, DataConsumerInterface consumer,
            int count);
    public int submitRequest(int stream, int resource, int request,
            DataConsumerInterface consumer,
            int count);
    public int removeRequest(int requestId);
    public int removeAllRequests();

    public int setLimits(int stream, int resource, int limits, Object o);
    public Object getLimits(int stream, int resource, int limits);

    public boolean process(int request);

    public int sendDataToTarget(int stream, int resource, int index, byte data[], int length);

    public int readMemoryOnTarget(Collection<MemoryRangeAccessor> memoryRangesToRead,
            MemoryRangeAccessCompletionInterface accessCompletionObject);

    public int writeMemoryOnTarget(Collection<MemoryRangeAccessor> memoryRangesToWrite,
            MemoryRangeAccessCompletionInterface accessCompletionObject);

    public int eventCause(int eventType);
}
; // StreamingDataNotificationInterface interface.
