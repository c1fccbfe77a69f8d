/*
 * Groups a wrapped generic data request with its requestor selection, the consumer that receives
 * the data and a configuration object, all as public fields.
 */
package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapGenericDataRequest;

class GenericsList {


    // public data
    public WrapGenericDataRequest cSDO;
    public StreamingDataEnums.eSDRequestSelect cRequestor;
    public DataConsumerInterface cConsumer;
    public Object cConfiguration;
}
