package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.RegisterTraceRequest;

/**
 * Access info of a register trace stream: the register trace request it was created for.
 */
public class RegisterTraceAccessInfo {

    private final RegisterTraceRequest cRequest;

    /**
     * The request is fixed at construction and is returned by getRequest as given.
     */
    public RegisterTraceAccessInfo(RegisterTraceRequest request) {
        cRequest = request;
    }

    public RegisterTraceRequest getRequest() {
        return cRequest;
    }
}
