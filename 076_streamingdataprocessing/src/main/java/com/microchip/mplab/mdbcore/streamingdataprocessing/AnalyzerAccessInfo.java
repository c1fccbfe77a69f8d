package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;

/**
 * Access info of an analyzer data stream: the analyzer request it was created for.
 */
public class AnalyzerAccessInfo {

    private final AnalyzerRequest cRequest;

    /**
     * The request is fixed at construction, and there is no setter.
     */
    public AnalyzerAccessInfo(AnalyzerRequest request) {
        cRequest = request;
    }

    public AnalyzerRequest getRequest() {
        return cRequest;
    }
}
