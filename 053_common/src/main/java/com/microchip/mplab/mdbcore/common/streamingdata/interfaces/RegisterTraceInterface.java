/*
 * Submits and removes a RegisterTraceRequest for a DataConsumerInterface, each reporting an
 * eSDResult. Removal takes the same request and consumer pair used to submit it.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.RegisterTraceRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;

public interface RegisterTraceInterface {
    public StreamingDataEnums.eSDResult submitRegisterTraceRequest(RegisterTraceRequest registerTraceRequest, DataConsumerInterface dataConsumerInterface);
    public StreamingDataEnums.eSDResult removeRegisterTraceRequest(RegisterTraceRequest registerTraceRequest, DataConsumerInterface dataConsumerInterface);
}
