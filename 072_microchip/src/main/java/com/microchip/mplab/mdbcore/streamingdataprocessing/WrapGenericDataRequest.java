/*
 * Turns a generic caller request into a streaming data object, recording caller id, resource and
 * primary consumer before setting the stream type. The first overload fixes the stream type at 9;
 * the second takes it from the caller.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

public class WrapGenericDataRequest extends StreamingDataObject {

  public WrapGenericDataRequest(int IdForCaller,
          int resourceForSDO,
          DataConsumerInterface primaryDestination,
          Object optionalCollaterals) {
    set_common_items(IdForCaller,
            resourceForSDO,
            primaryDestination);
    setStreamType(9);
  }

  public WrapGenericDataRequest(int IdForCaller,
          int resourceForSDO,
          int streamType,
          DataConsumerInterface primaryDestination,
          Object optionalCollaterals) {
    set_common_items(IdForCaller,
            resourceForSDO,
            primaryDestination);
    // Only caller id 0 with stream type 8 gets trace access info: (0, 4, 8) yields
    // TraceAccessInfo(8, 4, 2), while (1, 4, 8) gets none.
    if (IdForCaller == 0 && 
            streamType == 8) {
      super.setAccessInfo(new TraceAccessInfo(
              8,
              resourceForSDO,
              2));
    }
    setStreamType(streamType);
  }

  private void set_common_items(int IdForCaller,
          int resourceForSDO,
          DataConsumerInterface primaryDestination) {
    setRequestInfo(IdForCaller);
    setResource(resourceForSDO);
    // The same destination is stored both as the consumer and as the primary consumer.
    setConsumer(primaryDestination);
    setPrimaryConsumer(primaryDestination);
  }

}
