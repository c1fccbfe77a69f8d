/*
 * Holds one streaming-data request as public fields; SimulatorStreamingDataMediator keys these by
 * cTag and treats a cStream of 3 as a trace request.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 *
 * Internal structure for bookeeping SSDRequest calls
 */
class SSDRequest {
    public int cTag;
    public int cStream;
    public int cResource;
    public long cAddress;
    public int cCount;
    public DataConsumerInterface cConsumer;
    public int cCconnection;

    /**
     * Sentinel defaults: -1000 for the int ids, -1 for the address, a zero count and no consumer.
     */
    public SSDRequest() {
        cTag = -1000;
        cStream = -1000;
        cResource = -1000;
        cAddress = -1;
        cCount = 0;
        cConsumer = null;
        cCconnection = -1000;
    }
    public SSDRequest(int aTag, int aStream, int aResource,
            long aAddress, int aCount, DataConsumerInterface aConsumer,
            int aClockConnection) {
        cTag = aTag;
        cStream = aStream;
        cResource = aResource;
        cAddress = aAddress;
        cCount = aCount;
        cConsumer = aConsumer;
        cCconnection = aClockConnection;
    }
    public SSDRequest(int aTag, int aStream, int aResource,
            DataConsumerInterface aConsumer,
            int aClockConnection) {
        // Runs the default constructor first, so cAddress stays -1 and cCount stays 0 for requests
        // without a memory range.
        this();
        cTag = aTag;
        cStream = aStream;
        cResource = aResource;
        cConsumer = aConsumer;
        cCconnection = aClockConnection;
    }
}
