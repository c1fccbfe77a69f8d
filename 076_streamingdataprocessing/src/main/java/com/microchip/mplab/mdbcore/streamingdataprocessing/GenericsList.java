/*
 * Holds four public fields that tie a wrapped data request to its requestor selection, its data
 * consumer and a configuration object of any type.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

class GenericsList
{
    public WrapGenericDataRequest               cSDO;
    public StreamingDataEnums.eSDRequestSelect  cRequestor;
    public DataConsumerInterface                cConsumer;
    public Object                               cConfiguration;
}
