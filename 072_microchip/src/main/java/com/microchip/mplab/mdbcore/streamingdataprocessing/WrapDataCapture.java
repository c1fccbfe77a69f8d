/*
 * Builds a streaming data object that captures memory contents for a data consumer, locating the
 * memory either by memory type plus numeric offset or by memory type plus named segment. Each
 * constructor first runs the shared setup (stream type 0, resource 0, consumer) and then attaches
 * the memory access info. Two of the overloads also register an observer when one is supplied.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.SDOObserverInterface;

public class WrapDataCapture extends StreamingDataObject {

  public WrapDataCapture(Class memoryType, long memoryOffset, DataConsumerInterface dataDestination) {
    super();
    setCommonItems(dataDestination, 0);
    super.setAccessInfo(new MemoryAccessInfo(memoryType, memoryOffset));
  }

  public WrapDataCapture(Class memoryType, long memoryOffset,
          DataConsumerInterface dataDestination, SDOObserverInterface sdoOwner) {
    super();
    setCommonItems(dataDestination, 0);
    super.setAccessInfo(new MemoryAccessInfo(memoryType, memoryOffset));
    // A null owner is skipped, so an observer is only added when the caller passes one.
    if (sdoOwner != null) {
      addSDOObserver(sdoOwner);
    }
  }

  public WrapDataCapture(Class memoryType, String memorySegment, DataConsumerInterface dataDestination) {
    super();
    setCommonItems(dataDestination, 0);
    super.setAccessInfo(new MemoryAccessInfo(memoryType, memorySegment));
  }

  public WrapDataCapture(Class memoryType, String memorySegment,
          DataConsumerInterface dataDestination, SDOObserverInterface sdoOwner) {
    super();
    setCommonItems(dataDestination, 0);
    super.setAccessInfo(new MemoryAccessInfo(memoryType, memorySegment));
    if (sdoOwner != null) {
      addSDOObserver(sdoOwner);
    }
  }

  /**
   * Every constructor passes 0 for availableResource, so capture objects always start with
   * resource 0.
   */
  private void setCommonItems(DataConsumerInterface dataDestination, int availableResource) {
    setStreamType(0);
    setResource(availableResource);
    setConsumer(dataDestination);
  }

}
