package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

/**
 * A consumer that also routes requests and consumers to the rest of its chain.
 */
public interface ConsumerChainInterface extends DataConsumerInterface {

  // This interface method is used to submit a streaming data request
  public int submitRequest( StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils );
    
  // This interface method is used to remove a streaming data request
  public int removeRequest( StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils );
    
  // This interface method is used to add a consumer to the consumer chain
  public int addConsumer( DataConsumerInterface consumer );
  /**
   * The primary flag selects how the consumer is added; its meaning depends on the implementation.
   */
  public int addConsumer( DataConsumerInterface consumer, boolean primary );
  
  // This interface method is used to remove a consumer from the consumer chain
  public int removeConsumer( DataConsumerInterface consumer );
  
  // this method updates the consumer chain's view of the data source capabilities
  public int updateCapabilities( TdcUtilitiesInterface tdcUtils );
  }
