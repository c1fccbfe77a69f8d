/*
 * Splits a raw byte stream from a debug tool into fixed-size data-capture records and hands them
 * to registered consumers. submitRequest and removeRequest keep the list of active requests,
 * choose the record size (data bytes plus an optional tag) from the device's capture settings, and
 * set per-consumer throttle deadlines, while update maps hardware tags to requests when an
 * emulation slot is assigned. receive joins bytes left over from the previous call onto the new
 * data, passes whole records to stream-list-0 consumers and starts rtwReceive, whose background
 * thread decodes each record into an address and delivers the newest sample per address to
 * stream-list-1 consumers under their throttles. The tag map, record size and flags are shared
 * under this object's monitor, and submitRequest must run before receive because only
 * submitRequest and removeRequest set the record size.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.SDOObserverInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Default Data Consumer Chain interface
 *
 *
 */
public class DefICDV3Consumer implements ConsumerChainInterface, ControlPointObserver{
    
    /**
     * Consumers added through the constructors or addConsumer; addConsumer ignores duplicates and
     * removeConsumer reports -5 for unknown ones.
     */
    private ArrayList<DataConsumerInterface> cConsumerList;
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;//TODO:  consumer limits need to be used in this class?
    private Object cLimits;
    private boolean cIsDone;
    private boolean cRTWIsDone;
    private boolean cOutOfSequenceOccurred;
    private boolean cOutOfSequenceResult;
    /**
     * Hardware tag to request, filled by update (slot*32) or, with the debug flag, by
     * submitRequest (tag%2), and read by the rtwReceive thread to turn a tag byte into an address.
     */
    private Map<Integer,StreamingDataObject> cDataCaptureMap;
    /**
     * Requests accepted by submitRequest; in tag mode 0 its size decides whether records carry a
     * tag.
     */
    private ArrayList<StreamingDataObject> cSDObjList;
    private TdcUtilitiesInterface cTdcUtils;
    /**
     * Trailing bytes of an incomplete record from the last receive call, prepended to the next
     * call's data; null when the last call ended on a record boundary.
     */
    private byte [] cOverrun;
    /**
     * Capture settings copied from the device by updateCapabilities; they reach the record size
     * only at the next submitRequest or removeRequest.
     */
    private int cDataCaptureIdUse;
    private int cDataCaptureIdSize;
    private int cDataCaptureDataSize;
    /**
     * Bytes per record, data plus tag when tagged; stays 0 until the first successful
     * submitRequest.
     */
    private int cTotalBytesPerDataCapture;
    
    /**
     * Per-consumer deadline in System.currentTimeMillis terms; rtwReceive skips a consumer until
     * its deadline passes, then moves the deadline on by the consumer's time delay.
     */
    Map<DataConsumerInterface, Long> cConsumerTimeThrottle;
    
    /**
     * Builds a chain with no consumers and no limits; record-size settings come from the device
     * through updateCapabilities.
     */
    public DefICDV3Consumer(TdcUtilitiesInterface a_TdcUtils){
        this.cLimits = null;
        this.cConsumerList = new ArrayList<>();
        this.cUseConsumerLimitsMap = new HashMap<>();
        this.cDataCaptureMap = new HashMap<>();
        this.cSDObjList = new ArrayList<>();
        this.cIsDone = true;
        this.cRTWIsDone = true;
        this.cOutOfSequenceOccurred = false;
        this.cOutOfSequenceResult = false;
        this.cTdcUtils = a_TdcUtils;
        this.cOverrun = null;
        this.cConsumerTimeThrottle = new HashMap<>();
        updateCapabilities(a_TdcUtils);
    }
    
    /**
     * Starts with one consumer whose limits are kept but flagged as not used.
     */
    public DefICDV3Consumer(TdcUtilitiesInterface a_TdcUtils, DataConsumerInterface a_consumer){
        this.cLimits = a_consumer.getLimits();
        this.cConsumerList = new ArrayList<>();
        this.cConsumerList.add(a_consumer);
        this.cUseConsumerLimitsMap = new HashMap<>();
        this.cUseConsumerLimitsMap.put(a_consumer,false);
        this.cDataCaptureMap = new HashMap<>();
        this.cSDObjList = new ArrayList<>();
        this.cIsDone = true;
        this.cRTWIsDone = true;
        this.cOutOfSequenceOccurred = false;
        this.cOutOfSequenceResult = false;
        this.cTdcUtils = a_TdcUtils;
        this.cOverrun = null;
        this.cConsumerTimeThrottle = new HashMap<>();
        updateCapabilities(a_TdcUtils);
    }
    
    /**
     * Same as the single-consumer constructor, but the caller chooses the use-limits flag.
     */
    public DefICDV3Consumer(TdcUtilitiesInterface a_TdcUtils, DataConsumerInterface a_consumer, boolean a_useConsumerLimits){
        this.cLimits = a_consumer.getLimits();
        this.cConsumerList = new ArrayList<>();
        this.cConsumerList.add(a_consumer);
        this.cUseConsumerLimitsMap = new HashMap<>();
        this.cUseConsumerLimitsMap.put(a_consumer,a_useConsumerLimits);
        this.cDataCaptureMap = new HashMap<>();
        this.cSDObjList = new ArrayList<>();
        this.cIsDone = true;
        this.cRTWIsDone = true;
        this.cOutOfSequenceOccurred = false;
        this.cOutOfSequenceResult = false;
        this.cTdcUtils = a_TdcUtils;
        this.cOverrun = null;
        this.cConsumerTimeThrottle = new HashMap<>();
        updateCapabilities(a_TdcUtils);
    }
    
    @Override
    public synchronized int submitRequest(StreamingDataObject a_sdObj,
            TdcUtilitiesInterface a_TdcUtils) {
        
        // Clearing both flags drops any out-of-sequence report still pending from the previous
        // request set, so the next receive will not return -24 for it.
        this.cOutOfSequenceOccurred = false;
        this.cOutOfSequenceResult = false;
        // A non-zero result from the capture point is returned as is and nothing below runs, so
        // the request is neither listed nor throttled.
        int result = DataCapturePoint.SubmitRequest(a_sdObj, a_TdcUtils, this);
        
        if (result != 0) {
            return result;
        }
        
        // Resubmitting the same object does not duplicate it, so the count used by tag mode 0
        // stays correct.
        if (!this.cSDObjList.contains(a_sdObj)) {
            this.cSDObjList.add(a_sdObj);
        }
        
        // Example with 2 data bytes and a 1-byte tag: in mode 0 one request gives 2-byte records
        // and a second request makes them 3 bytes; mode 1 gives 3 and mode 2 gives 2 whatever the
        // count, and an unknown mode keeps the previous size.
        switch (this.cDataCaptureIdUse) {
            case 0:     // tag only when more than one request
                if (this.cSDObjList.size() == 1) {
                    this.cTotalBytesPerDataCapture = this.cDataCaptureDataSize;
                } else {
                    this.cTotalBytesPerDataCapture = this.cDataCaptureIdSize + this.cDataCaptureDataSize;
                }
                break;
            
            case 1:     // always have tag
                this.cTotalBytesPerDataCapture = this.cDataCaptureIdSize + this.cDataCaptureDataSize;
                break;
                    
            case 2:     // never have tag
                this.cTotalBytesPerDataCapture = this.cDataCaptureDataSize;
                break;
              
            default:
                break;
        }
        
        // In debug mode the hardware tag is the request's tag modulo 2, e.g. tag 5 gives 1, and
        // the request is mapped under it, replacing any request already there.
        if(a_TdcUtils.debugGetDebugFlag()) {
            int tag = a_sdObj.getTag();
            //@Swap between 'hwid' vs mod(2)
            int hwTag = tag%2;
            a_sdObj.setHWTag(hwTag);
            this.cDataCaptureMap.put(hwTag, a_sdObj);
        }
        
        // Set 'current' TDelay value.
        DataConsumerInterface dci = a_sdObj.getConsumer ();
  
        // The first deadline is submit time plus the consumer's time delay, so with a 100 ms delay
        // no sample reaches it through rtwReceive for the first 100 ms; a zero delay or no limits
        // leaves it unthrottled.
        if (dci != null)
        {
          ConsumerLimits cLimit = (ConsumerLimits)dci.getLimits();

          if (cLimit != null)
          {
            long td = cLimit.getTimeDelay ();

            if (td != 0) {
              this.cConsumerTimeThrottle.put (dci, System.currentTimeMillis() + td);
            }
          }
        }
        return result;
    }

    @Override
    public synchronized int removeRequest(StreamingDataObject a_sdObj,
            TdcUtilitiesInterface a_TdcUtils) {
        
        this.cOutOfSequenceOccurred = false;
        this.cOutOfSequenceResult = false;
        
        // The capture point's result is returned but does not stop the local clean-up below.
        int result = DataCapturePoint.RemoveRequest(a_sdObj, a_TdcUtils);
        
        if (this.cSDObjList.contains(a_sdObj)) {
            this.cSDObjList.remove(a_sdObj);
        }
        
        // Only the step down to a single request changes the size here; going to zero requests or
        // staying above one leaves size and tag map as they were.
        if (this.cDataCaptureIdUse == 0 && this.cSDObjList.size() == 1) {
            this.cTotalBytesPerDataCapture = this.cDataCaptureDataSize;
            // untagged records belong to the one request left, so only its entry may stay
            this.cDataCaptureMap.values().retainAll(this.cSDObjList);
        }
        
        DataConsumerInterface dci = a_sdObj.getConsumer ();

        if (dci != null) {
          // Dropping the deadline means rtwReceive no longer throttles this consumer.
          this.cConsumerTimeThrottle.remove (dci);
        }
        return result;
    }

    @Override
    public int addConsumer(DataConsumerInterface a_consumer) {
        if(!this.cConsumerList.contains(a_consumer)){
            this.cConsumerList.add(a_consumer);
            this.cUseConsumerLimitsMap.put(a_consumer,false);
        }
        return 0;
    }

    @Override
    public int addConsumer(DataConsumerInterface a_consumer,
            boolean a_useConsumerLimits) {
        if(!this.cConsumerList.contains(a_consumer)){
            this.cConsumerList.add(a_consumer);
            this.cUseConsumerLimitsMap.put(a_consumer,a_useConsumerLimits);
        }
        return 0;
    }

    @Override
    public int removeConsumer(DataConsumerInterface a_consumer) {
        // -5 marks a consumer that was never added.
        int result = -5;
        if(this.cConsumerList.contains(a_consumer)){
            this.cConsumerList.remove(a_consumer);
            this.cUseConsumerLimitsMap.remove(a_consumer);
            result = 0;
        }
        return result;
    }

    /**
     * Only caches the three device settings; cTotalBytesPerDataCapture is not recomputed until the
     * next submitRequest or removeRequest.
     */
    @Override
    public int updateCapabilities(TdcUtilitiesInterface a_TdcUtils) {
        this.cDataCaptureIdUse = a_TdcUtils.getDeviceInfo().getDataCaptureIdUse();
        this.cDataCaptureIdSize = a_TdcUtils.getDeviceInfo().getDataCaptureIdSize();
        this.cDataCaptureDataSize = a_TdcUtils.getDeviceInfo().getDataCaptureDataSize();
        return 0;
    }

    @Override
    synchronized public int receive(long a_destination, int a_count, byte[] a_data, Object a_originator) {
        // The method is synchronized, so this only turns away a call made on the same thread while
        // an earlier call is still running, for example from a consumer it is feeding.
        if (!this.cIsDone)
            return -11; //busy
        
        // An unknown tag seen by the last rtwReceive thread is reported once as -24; this call's
        // bytes are neither delivered nor kept in the overrun buffer.
        if (this.cOutOfSequenceResult) {
            this.cOutOfSequenceResult = false;
            return -24;
        }
        
        this.cIsDone = false;
        try {
        
        long mDestination = a_destination;
        
        Object mOriginator = a_originator;
        
        byte [] mData;
        int mCount;
            
        // Leftover bytes from the previous call go first, so a record split across two calls is
        // put back together.
        if (this.cOverrun != null) {
            int len = this.cOverrun.length;
            mData = new byte[len + a_count];
            System.arraycopy(this.cOverrun,0,mData,0,len);
            System.arraycopy(a_data,0,mData,len,a_count);
            mCount = len + a_count;
            this.cOverrun = null;
        }
        else {
            // The copy keeps the buffer handed to the threaded rtwReceive apart from the caller's
            // array.
            mData = a_data.clone();
            mCount = a_count;
        }
        
        // Example with 3-byte records: 10 bytes give leftOver 1 and total 9, the last byte is
        // saved, and a following 8-byte call becomes 9 bytes with no remainder.
        int leftOver = mCount % this.cTotalBytesPerDataCapture;
        int total = mCount - leftOver;

        if (leftOver !=0) {
            this.cOverrun = new byte[leftOver];
            System.arraycopy(mData,mCount-leftOver,this.cOverrun,0,leftOver);
        }
        
        // rtwReceive's -11 busy result is ignored, so a chunk arriving while the previous decoding
        // thread still runs is never decoded for stream-list-1 consumers.
        ArrayList<StreamingDataObject> rtwSDO = this.cTdcUtils.getStreamingDataObjectList(1);
        if (!rtwSDO.isEmpty()) {
            rtwReceive(0,total,mData,null);
        }
        
        // normal observers
        rtwSDO = this.cTdcUtils.getStreamingDataObjectList(0);
        // Stream-list-0 consumers get the whole buffer unsplit with the count cut to complete
        // records; bytes past that count, including the saved remainder, are still in the array.
        if (!rtwSDO.isEmpty()) {
            for (StreamingDataObject sdo  : rtwSDO) {
                ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                for (DataConsumerInterface ci : cil) {
                    ci.receive(mDestination, total, mData,mOriginator);
                }
            }
        }
        
        } finally {
            // Reset in finally so an exception from a consumer does not leave the chain reporting
            // busy.
            this.cIsDone = true;
        }
        return 0;
    }
    
    /**
     * Returns 0 as soon as the worker thread starts; decoding problems reach callers only through
     * cOutOfSequenceResult on a later receive.
     */
    synchronized public int rtwReceive(long a_destination, int a_count, byte[] a_data, Object a_originator) {
        if (!this.cRTWIsDone)
            return -11; //busy


        // Stays false until the worker thread finishes, so a second call in the meantime gets -11
        // and its data is not decoded.
        this.cRTWIsDone = false;
        
        int mCount = a_count;
        byte[] mData = a_data;

        Thread t = new Thread (new Runnable()
          {
            @Override
            public void run ()
            {
              try {
              int dcCount = 0;

              Map <Long,Integer> avMap = new HashMap <> ();

              // When called from receive, this waits until receive returns and releases the
              // monitor, so parsing sees a settled tag map and record size.
              synchronized (DefICDV3Consumer.this) {
              for (int i = 0;  i < mCount; i += cTotalBytesPerDataCapture) {
                // For untagged records, every record is attributed to the first request the tag
                // map yields.
                if (cTotalBytesPerDataCapture == cDataCaptureDataSize)
                {
                      // avMap keeps one offset per address, so a later record for the same address
                      // replaces an earlier one and only the newest sample is delivered.
                      avMap.put (cDataCaptureMap.entrySet().iterator().next().getValue().getMemoryAccessInfo().getAddress(), i);
                      dcCount++;
                }
                else
                {
                  // The tag sits right after the data bytes and only its first byte is read,
                  // giving 0 to 255; with 2 data bytes the tag of the record at offset 6 is byte
                  // 8.
                  int hwTag = (mData[i + cDataCaptureDataSize] & 0xFF); // & 0xFF in order to avoid negative values.

                if (!cDataCaptureMap.containsKey(hwTag))
                {
                  // Parsing stops at the first unknown tag; records already collected are still
                  // delivered, and the flag becomes a -24 for the next receive.
                  cOutOfSequenceOccurred = true;
                  break;
                }
                else
                {
                  avMap.put (cDataCaptureMap.get(hwTag).getMemoryAccessInfo().getAddress(), i);
                  dcCount++;
                }
                }
              }
              }
              // dcCount only tells whether any record was collected.
              if (dcCount > 0)
              {
                // rtw observers
                ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(1);

                if (!rtwSDO.isEmpty())
                {
                  // One buffer is refilled for each address and passed to that address's
                  // consumers.
                  byte[] b = new byte[cDataCaptureDataSize];

                  Set<Long> aset = avMap.keySet();

                  for (long address : aset)
                  {

                    System.arraycopy (mData, avMap.get(address), b, 0, cDataCaptureDataSize);

                    // Two-byte samples have their bytes reversed, e.g. 0x34, 0x12 becomes 0x12,
                    // 0x34.
                    if (cDataCaptureDataSize == 2) {
                      byte t = b [0];
                      b[0] = b [1];
                      b [1] = t;
                    }

                    for (StreamingDataObject sdo  : rtwSDO)
                    {
                      // A sample reaches only the requests whose memory address matches the
                      // decoded one.
                      if (sdo.getMemoryAccessInfo().getAddress() == address)
                      {
                        ArrayList<DataConsumerInterface> cil = sdo.getConsumerList ();

                        for (DataConsumerInterface ci : cil)
                        {
                          ConsumerLimits cLimit = (ConsumerLimits)ci.getLimits();

                          if (cLimit != null)
                          {
                            long td = cLimit.getTimeDelay ();

                            int stream = sdo.getStreamType ();
                            int resource = sdo.getResource ();
                            int connectionId = sdo.getConnectionId ();

                            // The consumer's time delay is pushed to the debug tool as its poll
                            // time whenever the two differ.
                            ProviderLimits pl = (ProviderLimits)cTdcUtils.getDebugTool ().getLimits (stream, resource, connectionId);

                            if (pl != null)
                            {
                              if (td != pl.cCurrentPollTime) {
                                pl.cCurrentPollTime = td;
                                cTdcUtils.getDebugTool ().setLimits (stream, resource, connectionId, pl);
                              }
                            }

                            synchronized (DefICDV3Consumer.this) {
                            // Example with a 100 ms delay: a deadline at 1100 skips a sample at
                            // 1050 and delivers one at 1120, moving the deadline to 1220; a
                            // consumer with no deadline entry is not throttled.
                            if ((td != 0) && cConsumerTimeThrottle.containsKey (ci)) {
                              long cd = cConsumerTimeThrottle.get (ci);

                              if (System.currentTimeMillis() < cd) {
                                // Skips only this consumer; the others of the same request still
                                // receive the sample.
                                continue;
                              }
                              else {
                                cConsumerTimeThrottle.put (ci, System.currentTimeMillis () + td);
                              }
                            }
                            }
                          }
                          // Consumers without limits reach this call for every sample.
                          ci.receive(address, cDataCaptureDataSize, b,null);
                        }
                      }
                    }
                  }
                }
              }
              // Turns the in-thread flag into the pending result that the next receive returns as
              // -24.
              if (cOutOfSequenceOccurred) {
                cOutOfSequenceOccurred = false;
                cOutOfSequenceResult = true;
              }
              } finally {
              // In finally so a failing consumer does not block later rtwReceive calls.
              cRTWIsDone = true;
              }
            }
          });
          t.start();
          return 0;
        }

    /**
     * The connection id is ignored.
     */
    synchronized public int receive(int a_connectionId, long a_destination, int a_count, byte[] a_data, Object a_originator) {
        return receive(a_destination, a_count, a_data, a_originator);
    }

    /**
     * Like the other variants below, returns -4 without handling the data.
     */
    @Override
    synchronized public int receiveNoThreading(long a_destination, int a_count, byte[] a_data, Object a_originator) {
        // TODO implement non-threading
        return -4;
    }

    synchronized public int receiveNoThreading(int a_connectionId, long a_destination, int a_count, byte[] a_data, Object a_originator) {
        // TODO implement non-threading
        return -4;
    }

    synchronized public int receiveClone(long a_destination, int a_count, byte[] a_data, Object a_originator) {
        // TODO implement clone
        return -4;
    }

    synchronized public int receiveClone(int a_connectionId, long a_destination, int a_count, byte[] a_data, Object a_originator) {
        // TODO implement clone
        return -4;
    }

    synchronized public int receive(Object a_data, Object a_originator) {
        // TODO implement Object receive
        return -4;
    }

    synchronized public int receiveNoThreading(Object a_data, Object a_originator) {
        // TODO implement Object receive with no threading
        return -4;
    }

    synchronized public int receiveClone(Object a_data, Object a_originator) {
        // TODO implement Object receive with clone
        return -4;
    }

    @Override
    public Object getLimits() {
        return null;
    }

    /**
     * Not synchronized, so another thread can see false while receive is running.
     */
    @Override
    public boolean isDone() {
        return this.cIsDone;
    }

    public int reset() {
        return -4;
    }

    /**
     * Only CP_EMUL_SLOT_ASSIGNED is handled; other events are ignored.
     */
    public void update(ControlPoint generatingCP, ControlPointEvent event) {
        if(event==ControlPointEvent.CP_EMUL_SLOT_ASSIGNED){
            StreamingDataObject sdo = StreamingDataObject.GetSDOFromUUID(generatingCP.getUUID());
            int slot = generatingCP.getEmulationSlot();
            sdo.setSlot(slot);
            // Each slot gets a tag of slot*32, e.g. slot 3 gives 96; since rtwReceive reads one
            // tag byte, only slots 0 to 7 give tags it can match.
            int hwtag = slot*32;
            sdo.setHWTag(hwtag);
            // Guarded because the rtwReceive thread reads the map under the same monitor.
            synchronized (this) {
                this.cDataCaptureMap.put(hwtag, sdo);
            }
            //now inform each of the gui SDO_Observers
            if(sdo.getStreamType()==0 && sdo.getResource()==0){
                // Observers hear of the slot only for stream type 0 and resource 0, through a
                // format description of a data field followed by its tag, sized from the cached
                // device settings.
                if(!sdo.getSDOObserverList().isEmpty()){
                    StreamingDataFormatInfo sdfi = new StreamingDataFormatInfo();
                    sdfi.setAll(sdo.getMemoryAccessInfo().getSymbolName(),
                            sdo.getMemoryAccessInfo().getAddress(),
                            slot,
                            hwtag,
                            this.cDataCaptureDataSize,
                            StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_MSBYTE_TO_LSBYTE,
                            this.cDataCaptureIdSize,
                            StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_AFTER_DATA);
                    for(SDOObserverInterface oi : sdo.getSDOObserverList()){
                        oi.inform(sdfi);
                    }
                }
            }
        }
    }
    
}
