/*
 * Registers or drops a DataConsumerInterface on an eSDResource selector, and pushes a byte buffer
 * toward another resource selector; each call reports an eSDResult.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;

public interface AppInputOutputInterface {
    public StreamingDataEnums.eSDResult setAppOut(DataConsumerInterface dataConsumerInterface, StreamingDataEnums.eSDResource appOutReference);
    public StreamingDataEnums.eSDResult removeAppOut(DataConsumerInterface dataConsumerInterface, StreamingDataEnums.eSDResource appOutReference);

    /**
     * The byte count is passed as its own argument rather than read from the array's length.
     */
    public StreamingDataEnums.eSDResult sendDataToApp(byte [] inData, int dataSize, StreamingDataEnums.eSDResource appInReference);
}
