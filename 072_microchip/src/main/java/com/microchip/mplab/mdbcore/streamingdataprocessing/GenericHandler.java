package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.util.ArrayList;

/**
 * This class implements a pass-through handler for generic data blocks
 *
 */
public class GenericHandler implements DataConsumerInterface {

	/**
	 * Set and cleared inside the synchronized receive, so it reads false only while a block is
	 * being passed on.
	 */
	private boolean cIsDone = true;
        private ArrayList<DataConsumerInterface> cConsumerList;
        /**
         * Stays null when the no-argument constructor is used, until submitRequest supplies one;
         * receive with an empty list needs it set.
         */
        private TdcUtilitiesInterface cTdcUtils;

        /**
         * Constructor.
         */
	public GenericHandler() {
                cConsumerList = new ArrayList<DataConsumerInterface>();
                cTdcUtils = null;
	}

	/**
	 * Constructor.
         * 
         * @param tdcUtils Low-level interface to MPLAB X
	 */
	public GenericHandler(TdcUtilitiesInterface tdcUtils) {
                cConsumerList = new ArrayList<DataConsumerInterface>();
                cTdcUtils = tdcUtils;
	}

        /**
         * This method receives a request to set up. This method should be called
         * as part of the setup validation method to allow conflict detection
         * and retrieval of a valid PacketDecoder if one is required.
         * @param streamingDataObj The streaming data object for which the
         * consumer is involved.
         * @param tdcUtils Low-level interface to MPLAB X
         * @return 0 for success
         */
	public int submitRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
            int result = 0;
            cTdcUtils = tdcUtils;
            DataConsumerInterface sdci = streamingDataObj.getConsumer();
            if (sdci != null) {
                boolean inList = false;
                // Compares by identity, so the same consumer is added only once even if it is
                // submitted again.
                for (DataConsumerInterface dci : cConsumerList) {              
                    if (dci == sdci) {
                       inList = true;
                       break;
                    }
                }
                if (!inList) {
                   cConsumerList.add(sdci);
                }                
            }
            // This handler becomes the primary consumer even when the request names no consumer of
            // its own.
            streamingDataObj.setPrimaryConsumer(this);
            if (tdcUtils.debugGetDebugFlag()) {
                tdcUtils.debugSetPrimaryConsumer(this);
            }
            //
            // In some cases a default consumer gets used, so we have to get one to get the
            // buffer size correct.
            //
            DefTraceConsumer defTraceConsumer = tdcUtils.getDefTraceConsumer(true);
            if (defTraceConsumer != null) {
                //
                // The default consumer operates on single bytes
                //
                defTraceConsumer.setEntrySize(1);
            }
            return result;
	}

        /**
         * This method receives a request to remove an existing condition. This method should be called
         * as part of the setup validation method to allow conflict detection
         * and retrieval of a valid PacketDecoder if one is required.
         * @param streamingDataObj The streaming data object for which the
         * consumer is involved.
         * @param tdcUtils Low-level interface to MPLAB X
         * @return 0 for success
         */
	public int removeRequest(StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {
            int result = 0;
            DataConsumerInterface sdci = streamingDataObj.getConsumer();
            if (sdci != null) {
                boolean inList = false;
                for (DataConsumerInterface dci : cConsumerList) {              
                    if (dci == sdci) {
                       inList = true;
                       break;
                    }
                }
                if (inList) {
                   // Removed only when the same instance is in the list; a consumer that was never
                   // added is ignored and 0 is still returned.
                   cConsumerList.remove(sdci);
                } 
            }
            return result;
	}

	/**
	 * This method receives a block of data.
         * This method passes the data to all consumers in the list. If no consumers are in
         * the list the method calls the default consumer.
         * 
	 * @param destination This is the destination of this data stream (usually an address)
	 * @param count The number of bytes received, should match the size of data.
	 * @param data A byte array of data from the requested destination, the number of entries
	 * must match count.
	 * @param originator The object which is passing the data
	 * @return 0 for success
	 */
	@Override
	public synchronized int receive(long destination, int count, byte[] data, Object originator) {
            cIsDone = false;
            // With no registered consumers, data goes to the default trace consumer on this
            // thread; if none exists the block is dropped.
            if (cConsumerList.isEmpty()) {
                DefTraceConsumer defTraceConsumer = cTdcUtils.getDefTraceConsumer(false);
                if (defTraceConsumer != null) {
                    defTraceConsumer.receiveNoThreading(destination, count, data, originator);
                }                            
            } else {
                for (DataConsumerInterface dci : cConsumerList) {              
                    // Return codes of the consumers are ignored, so this method always returns 0.
                    dci.receive(destination, count, data, originator);
                } 
            }
            cIsDone = true;
            return 0;
	}

	/**
	 * This method receives a block of data. This method does not spawn a thread.
         * This method passes the data to all consumers in the list. If no consumers are in
         * the list the method calls the default consumer.
	 * @param connectionId This is the id of the incoming connection not necessarily
	 * the resource.
	 * @param destination This is the destination of this data stream (usually an address)
	 * @param count The number of bytes received, should match the size of data.
	 * @param data A byte array of data from the requested destination, the number of entries
	 * must match count.
	 * @param originator The object which is passing the data
	 * @return 0 for success
	 */
	@Override
	public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator) {
		return receive(destination, count, data, originator);
	}

        /**
         * This method receives a block of data without spawning a thread for
         * deeper processing.
         * @param destination This is the destination of this data stream (usually an address)
	 * @param count The number of bytes received, should match the size of data.
	 * @param data A byte array of data from the requested destination, the number of entries
	 * must match count.
	 * @param originator The object which is passing the data
	 * @return 0 for success
         */
        @Override
	public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
            // Same as receive, which never starts a thread of its own.
            return receive(destination, count, data, originator);
	}

	/**
	 * This method receives a block of data without spawning a thread for
         * deeper processing.
	 * @param connectionId This is the id of the incoming connection not necessarily
	 * the resource.
	 * @param destination This is the destination of this data stream (usually an address)
	 * @param count The number of bytes received, should match the size of data.
	 * @param data A byte array of data from the requested destination, the number of entries
	 * must match count.
	 * @param originator The object which is passing the data
	 * @return 0 for success
	 */
	@Override
	public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator) {
		return receiveNoThreading(destination, count, data, originator);
	}

        /**
         * This method is unsupported
         * @param destination This is the destination of this data stream (usually an address)
	 * @param count The number of bytes received, should match the size of data.
	 * @param data A byte array of data from the requested destination, the number of entries
	 * must match count.
	 * @param originator The object which is passing the data
	 * @return -4
         */
        @Override
	public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) {
            return -4;
	}

        /**
         * This method is unsupported
	 * @param connectionId This is the id of the incoming connection not necessarily
	 * the resource.
         * @param destination This is the destination of this data stream (usually an address)
	 * @param count The number of bytes received, should match the size of data.
	 * @param data A byte array of data from the requested destination, the number of entries
	 * must match count.
	 * @param originator The object which is passing the data
	 * @return -4
         */
        @Override
	public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator) {
            return -4;
	}

	/**
	 * This method is unsupported
	 * @param data The object which contains limit data for the trigger
	 * @param originator The object which is passing the limit data for the trigger
	 * @return -4
	 */
        @Override
	public synchronized int receive(Object data, Object originator) {
            return -4;
	}

		/**
	 * This method is unsupported
	 * @param data The object which contains limit data for the trigger
	 * @param originator The object which is passing the limit data for the trigger
	 * @return -4
	 */
        @Override
	public synchronized int receiveNoThreading(Object data, Object originator) {
            return -4;
	}

		/**
	 * This method is unsupported
	 * @param data The object which contains limit data for the trigger
	 * @param originator The object which is passing the limit data for the trigger
	 * @return -4
	 */
        @Override
	public synchronized int receiveClone(Object data, Object originator) {
            return -4;
	}
	
	/**
	 * This method does nothing
	 * @return null
	 */
        @Override
	public Object getLimits() {
            return null;
	}
	
	/**
	 * This method returns true if this consumer is done processing incoming data.
	 * @return true if this consumer is done processing incoming data
	 */
        @Override
	public boolean isDone() {
            return cIsDone;
	}

	/**
	 * This method is unsupported
	 * @return -4
	 */
        @Override
	public int reset() {
            return -4;
	}
	
}
