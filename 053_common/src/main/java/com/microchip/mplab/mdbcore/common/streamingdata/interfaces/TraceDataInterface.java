/*
 * Submits or removes a TraceRequest and switches instrumented trace macros on or off, each call
 * reporting an eSDResult.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.TraceRequest;

public interface TraceDataInterface {
    public StreamingDataEnums.eSDResult submitTrace(TraceRequest traceRequest);
    public StreamingDataEnums.eSDResult rmoveTrace(TraceRequest traceRequest);

    public StreamingDataEnums.eSDResult enableInstrumentedTraceMacros();
    public StreamingDataEnums.eSDResult disableInstrumentedTraceMacros();
}
