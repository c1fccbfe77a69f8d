/*
 * Wraps one public, mutable field that names the streaming-data information type.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class InformationObject {
    public StreamingDataEnums.eSDInfoType cInfoObjectType;

    public InformationObject(StreamingDataEnums.eSDInfoType infoType) {
        cInfoObjectType = infoType;
    }
}
