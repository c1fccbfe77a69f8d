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
import java.util.UUID;

public class DefICDV2Consumer implements ConsumerChainInterface, ControlPointObserver {

    private ArrayList<DataConsumerInterface> cConsumerList;
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;
    private Object cLimits;
    private boolean cIsDone;
    private boolean cRTWIsDone;
    private boolean cOutOfSequenceOccurred;
    private boolean cOutOfSequenceResult;
    private Map<Integer, StreamingDataObject> cDataCaptureMap;       // HW TagId, SDObj
    private ArrayList<StreamingDataObject> cSDObjList;
    private TdcUtilitiesInterface cTdcUtils;
    private byte [] cOverrun;
    private int cDataCaptureIdUse;
    private int cDataCaptureIdSize;
    private int cDataCaptureDataSize;
    private int cTotalBytesPerDataCapture;

    Map<DataConsumerInterface, Long> cConsumerTimeThrottle;

    public DefICDV2Consumer(TdcUtilitiesInterface tdcUtils) {
        this.cLimits = null;
        this.cConsumerList = new ArrayList<>();
        this.cUseConsumerLimitsMap = new HashMap<>();
        this.cDataCaptureMap = new HashMap<>();
        this.cSDObjList = new ArrayList<>();
        this.cIsDone = true;
        this.cRTWIsDone = true;
        this.cOutOfSequenceOccurred = false;
        this.cOutOfSequenceResult = false;
        this.cTdcUtils = tdcUtils;
        this.cOverrun = null;
        this.cConsumerTimeThrottle = new HashMap<>();
        updateCapabilities(tdcUtils);
    }

    public DefICDV2Consumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer) {
        this.cLimits = consumer.getLimits();
        this.cConsumerList = new ArrayList<>();
        this.cConsumerList.add(consumer);
        this.cUseConsumerLimitsMap = new HashMap<>();
        this.cUseConsumerLimitsMap.put(consumer, false);
        this.cDataCaptureMap = new HashMap<>();
        this.cSDObjList = new ArrayList<>();
        this.cIsDone = true;
        this.cRTWIsDone = true;
        this.cOutOfSequenceOccurred = false;
        this.cOutOfSequenceResult = false;
        this.cTdcUtils = tdcUtils;
        this.cOverrun = null;
        this.cConsumerTimeThrottle = new HashMap<>();
        updateCapabilities(tdcUtils);
    }

    public DefICDV2Consumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        this.cLimits = consumer.getLimits();
        this.cConsumerList = new ArrayList<>();
        this.cConsumerList.add(consumer);
        this.cUseConsumerLimitsMap = new HashMap<>();
        this.cUseConsumerLimitsMap.put(consumer, useLimits);
        this.cDataCaptureMap = new HashMap<>();
        this.cSDObjList = new ArrayList<>();
        this.cIsDone = true;
        this.cRTWIsDone = true;
        this.cOutOfSequenceOccurred = false;
        this.cOutOfSequenceResult = false;
        this.cTdcUtils = tdcUtils;
        this.cOverrun = null;
        this.cConsumerTimeThrottle = new HashMap<>();
        updateCapabilities(tdcUtils);
    }

    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        cOutOfSequenceOccurred = false;
        cOutOfSequenceResult = false;
        // On failure, nothing is recorded for this request: no list entry, no tag mapping and no
        // throttle entry.
        int result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);
        if(result != 0) {
            return result;
        }
        // The same SDO submitted twice is listed once, so the mode 0 count of requests stays
        // correct.
        if(!cSDObjList.contains(sdObj)) {
            cSDObjList.add(sdObj);
        }
        // work out how many bytes each data capture takes, depending on how the HW tag ID is used
        switch(cDataCaptureIdUse) {
            case 0:     // not used
                if(cSDObjList.size() == 1) {
                    cTotalBytesPerDataCapture = cDataCaptureDataSize;     // don't have a tag (yet) so just get data
                } else {
                    cTotalBytesPerDataCapture = cDataCaptureIdSize + cDataCaptureDataSize;
                }
                break;
            case 1:     // used optionally
                    cTotalBytesPerDataCapture = cDataCaptureIdSize + cDataCaptureDataSize;
                break;
            case 2:     // used for all
                cTotalBytesPerDataCapture = cDataCaptureDataSize;
                break;
        }

        // we want to be able to track each to a HW tag ID (which is assigned) so set up this map
        if (tdcUtils.debugGetDebugFlag() == true) {
            sdObj.getTag();
            int hwtag = 0;      // fix me
            sdObj.setHWTag(hwtag);
            cDataCaptureMap.put(hwtag, sdObj);
        }

        // start the throttle timer for this consumer if it has a time delay
        DataConsumerInterface dci = sdObj.getConsumer();
        if(dci != null) {
            ConsumerLimits cLimit = (ConsumerLimits)dci.getLimits();
            if(cLimit != null) {
                long td = cLimit.getTimeDelay();
                if(td != 0) {
                    // The first delivery to this consumer is held back until one full time delay
                    // after it is submitted.
                    cConsumerTimeThrottle.put(dci, System.currentTimeMillis() + td);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        cOutOfSequenceOccurred = false;
        cOutOfSequenceResult = false;
        int result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);
        if(cSDObjList.contains(sdObj)) {
            cSDObjList.remove(sdObj);
        }
        // with one request left in mode 0 the captures carry no tag and belong to that request
        if(cDataCaptureIdUse == 0 && cSDObjList.size() == 1) {
            cTotalBytesPerDataCapture = cDataCaptureDataSize;
            cDataCaptureMap.values().retainAll(cSDObjList);
        }
        DataConsumerInterface dci = sdObj.getConsumer();    
        if(dci != null) {
            // With the throttle entry gone, a consumer that comes back is not throttled until it
            // is submitted again.
            cConsumerTimeThrottle.remove(dci);    
        }
        return result;
    }

    @Override
    public int addConsumer(DataConsumerInterface consumer) {
        // Adding the same consumer twice is ignored, and its first useLimits setting is kept.
        if(!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        return 0;
        
    }
    @Override
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
        if(!cConsumerList.contains(consumer)) {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, useLimits);
        }
        return 0;
    }
    
    @Override
    public int removeConsumer(DataConsumerInterface consumer) {
        // -5 is returned when the consumer was never added.
        int result = -5;    // consumer not in list
        if(cConsumerList.contains(consumer)) {
            cConsumerList.remove(consumer);
            cUseConsumerLimitsMap.remove(consumer);
            result = 0;
        }
        return result;
    }
    
    @Override
    public boolean isDone() {
        return cIsDone;
    }

    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        cDataCaptureIdUse = tdcUtils.getDeviceInfo().getDataCaptureIdUse();
        cDataCaptureIdSize = tdcUtils.getDeviceInfo().getDataCaptureIdSize();
        cDataCaptureDataSize = tdcUtils.getDeviceInfo().getDataCaptureDataSize();
        return 0;
    }

    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        // cIsDone is false only while a receive is in progress.
        if(!cIsDone) {
            return -11;     // not done with last request yet
        }
        // A sequence error from the previous RTW pass is reported once, on the next call, and then
        // cleared. The data passed to this call is dropped and not stored in cOverrun.
        if(cOutOfSequenceResult == true) {
            cOutOfSequenceResult = false;
            return -24;
        }
        cIsDone = false;
        try {
        byte[] mData;
        int mCount;
        long mDestination = destination;
        Object mOriginator = originator;
        // Leftover bytes from the previous call come first, so a capture split across two chunks
        // is joined back together. cOverrun is cleared here and only set again below if the new
        // total also ends in a partial capture.
        if(cOverrun != null) {
            int len = cOverrun.length; 
            mData = new byte [len + count];
            System.arraycopy(cOverrun, 0, mData, 0, len);
            System.arraycopy(data, 0, mData, len, count);
            mCount = len + count;
            cOverrun = null;
        } else {
            // The caller's array is cloned, so later work, including the background RTW thread,
            // never reads a buffer the caller may reuse.
            mData = data.clone();
            mCount = count;
        }

        // - we need to ensure that all SDOs get updates from the provider above where we
        //   begin processing data for complete data captures
        // - data could arrive in chunks and there may be partial data captures so be sure
        //   to only process complete data captures and to save off partial data for
        //   when more data streams in to complete the captures 
        
        // RTW ones
        int leftOver = mCount % cTotalBytesPerDataCapture;     // e.g. 61 % 16 = 13
        int total = mCount - leftOver;                                      // 61 - 13 = 48
        if(leftOver != 0) {
            cOverrun = new byte[leftOver];
            System.arraycopy(mData, mCount - leftOver, cOverrun, 0, leftOver);
        }

        ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(1);
        if (rtwSDO.isEmpty() != true) {
            // Only the first 'total' bytes are complete captures, and only those are handed on.
            // The RTW work runs on its own thread, so this call returns before that data is
            // routed.
            rtwReceive(0, total, mData, null);
        }
        
        // non-RTW ones
        rtwSDO = cTdcUtils.getStreamingDataObjectList(0);
        if (rtwSDO.isEmpty() != true) {
            for(StreamingDataObject sdo:rtwSDO) {
                ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                for(DataConsumerInterface ci:cil) {
                    // just do what we're told to do
                    ci.receive(mDestination, total, mData, mOriginator);
                }
            }
        }
        } finally {
        cIsDone = true;
        }
        return 0;
    }

    
    /*------------------------------------------------------------------------------------------------
     * RTW update stuff
     */
    public synchronized int rtwReceive(long destination, int count, byte[] data, Object originator) {
        // Only one RTW pass runs at a time. A chunk that arrives while a pass is running is
        // dropped with -11, and receive() ignores that result.
        if(!cRTWIsDone) {
            return -11;     // not done with last request yet
        }
        cRTWIsDone = false;
        final int mCount = count;
        final byte[] mData = data;
        Thread t = new Thread(new Runnable() {
            @Override public void run() {
              synchronized(DefICDV2Consumer.this) {
               try {
                int dcCount = 0;
                Map<Long,Integer> avMap = new HashMap<>();      // updated address, data offset
                // Each step covers one capture. The data comes first, followed by the tag byte
                // when a tag is present, so the tag is at offset i + cDataCaptureDataSize.
                for(int i = 0; i < mCount; i += cTotalBytesPerDataCapture) {
                    // With no tag in the stream, every capture belongs to the only mapped SDO. The
                    // map must already hold one entry, or next() throws.
                    if(cTotalBytesPerDataCapture == cDataCaptureDataSize) {     // only data is in return so we didn't set up a HW tagID
                        // only one SDO per register
                        avMap.put(cDataCaptureMap.entrySet().iterator().next().getValue().getMemoryAccessInfo().getAddress(), i);
                        dcCount++;
                    } else {
                        // Only one tag byte is read, taken as unsigned, so it ranges from 0 to
                        // 255.
                        int hwTag = ((int)mData[i + cDataCaptureDataSize] & 0x00FF);      // got our hwtag
                        if(cDataCaptureMap.containsKey(hwTag) == true) {
                            // If the same address appears more than once, the later offset
                            // replaces the earlier one, so only the newest value in a chunk is
                            // delivered.
                            avMap.put(cDataCaptureMap.get(hwTag).getMemoryAccessInfo().getAddress(), i);
                            dcCount++;
                        } else {
                            // unknown HW tag, the data can't be placed so flag a sequence error
                            cOutOfSequenceOccurred = true;
                            // Captures after an unknown tag are not parsed. Any captures already
                            // matched are still delivered below.
                            break;
                        }
                    }
                }
                if(dcCount > 0) {
                    // we're good so route data
                    ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(1);
                    if (rtwSDO.isEmpty() != true) {
                        // One buffer is reused for every address and every consumer. A consumer
                        // that keeps the array sees it overwritten.
                        byte [] b = new byte[cDataCaptureDataSize];
                        Set<Long> aset = avMap.keySet();                // addresses that have data
                        for(long address : aset) {
                            int offset = avMap.get(address);
                            System.arraycopy(mData, offset, b, 0, cDataCaptureDataSize);
                            // Two-byte values arrive low byte first and are swapped before
                            // delivery. Other sizes are passed on as they are.
                            if(cDataCaptureDataSize == 2) {
                               byte t = b[0];
                               b[0] = b[1];
                               b[1] = t;
                            }
                            // we probably have more than one SDO for this updated address
                            for(StreamingDataObject sdo:rtwSDO) {
                                if(sdo.getMemoryAccessInfo().getAddress() == address) {
                                    ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                                    for(DataConsumerInterface ci:cil) {
                                        // retrieve limits of the consumer and control the cadence of data returned
                                        ConsumerLimits cLimit = (ConsumerLimits)ci.getLimits();
                                        if(cLimit != null) {
                                            long td = cLimit.getTimeDelay();
                                            int stream = sdo.getStreamType();
                                            int resource = sdo.getResource();
                                            int connectionId = sdo.getConnectionId();
                                            ProviderLimits pl = (ProviderLimits)cTdcUtils.getDebugTool().getLimits(stream, resource, connectionId);
                                            if(pl != null) {
                                                // The provider's poll time follows the delay of the
                                                // consumer seen most recently. With several
                                                // consumers, the last one checked decides it.
                                                if(td != pl.cCurrentPollTime) {
                                                    pl.cCurrentPollTime = td;
                                                    // we ignore the return value
                                                    cTdcUtils.getDebugTool().setLimits(stream, resource, connectionId, pl);
                                                }
                                            }
                                            // A delay of 0 means data is never throttled. A
                                            // consumer with a delay but no entry in the throttle
                                            // map is also delivered every time.
                                            if(td != 0) {
                                                // means someone cares about the delay (throttle)
                                                if(cConsumerTimeThrottle.containsKey(ci)) {
                                                    // retrieve the earliest time this consumer may get data again
                                                    long cd = cConsumerTimeThrottle.get(ci);
                                                    // A consumer still inside its delay window skips
                                                    // only this address. Its next due time moves forward
                                                    // only when data is actually delivered.
                                                    if(System.currentTimeMillis() < cd) {
                                                        continue;
                                                    }
                                                    cConsumerTimeThrottle.put(ci, System.currentTimeMillis() + td);
                                                }
                                                // drop through
                                            } 
                                        }
                                        ci.receive(address, cDataCaptureDataSize, b, null);
                                    }
                                }
                            }
                        }
                    }
                }
                // The error is turned into cOutOfSequenceResult, which the next receive() reports
                // as -24. Both flags are reset by submitRequest and removeRequest.
                if(cOutOfSequenceOccurred) {
                    cOutOfSequenceOccurred = false;
                    cOutOfSequenceResult = true;
                }
               } finally {
                cRTWIsDone = true;
               }
              }
            }
        });
        t.start();
        return 0;
    }


    public synchronized int receive(int comIndex, long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator) {
        // This consumer only accepts the threaded, byte-array receive. All of these other entry
        // points return -4.
        return -4;      // invalid operation
    }

    public synchronized int receiveNoThreading(int comInterface, long destination, int count, byte[] data, Object originator) {
        return -4;      // invalid operation
    }

    public synchronized int receiveClone(long destination, int count, byte[] data, Object originator) {
        return -4;      // invalid operation
    }

    public synchronized int receiveClone(int comInterface, long destination, int count, byte[] data, Object originator) {
        return -4;      // invalid operation
    }

    public synchronized int receive(Object data, Object originator) {
        return -4;      // invalid operation
    }

    public synchronized int receiveNoThreading(Object data, Object originator) {
        return -4;      // invalid operation
    }

    public synchronized int receiveClone(Object data, Object originator) {
        return -4;      // invalid operation
    }

    @Override
    public Object getLimits() {
        // This chain has no limits of its own. Limits are read from each consumer.
        return null;       // invalid operation
    }

    public int reset() {
        return -4;      // invalid operation
    }

    /*------------------------------------------------------------------------------------------------
     * The code below is for ICDv2 control point allocations
     */
    public synchronized void update(ControlPoint generatingCP, ControlPointEvent event) {
        // we're actually only interested in a cp allocation for this
        if(event == ControlPointEvent.CP_EMUL_SLOT_ASSIGNED) {
            // look up the SDO this CP was set up for
            UUID uuid = generatingCP.getUUID();
            // This is not null-checked. A UUID with no registered SDO makes setSlot throw.
            StreamingDataObject sdo = StreamingDataObject.GetSDOFromUUID(uuid);
            
            // the HW tag is slot*32
            int slot = generatingCP.getEmulationSlot();
            sdo.setSlot(slot);
            // The hardware tag is slot times 32, so slot 2 gives tag 64. This is the key that
            // rtwReceive compares with the tag byte in each capture.
            int hwtag = slot * 32;
            sdo.setHWTag(hwtag);
            cDataCaptureMap.put(hwtag, sdo);

            // for stream type 0 on resource 0 with observers, send an inform for the format
            if(sdo.getStreamType() == 0 && 
                sdo.getResource() == 0 && 
                    sdo.getSDOObserverList().isEmpty() == false) 
            {
                // The format sent to observers states the data size and ID size, that data is
                // ordered low byte first, and that the tag comes after the data. This matches what
                // rtwReceive reads.
                StreamingDataFormatInfo sdfi = new StreamingDataFormatInfo();
                sdfi.setAll(sdo.getMemoryAccessInfo().getSymbolName(), 
                    sdo.getMemoryAccessInfo().getAddress(), slot, hwtag, cDataCaptureDataSize, StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE, 
                    cDataCaptureIdSize, StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_AFTER_DATA);
                 for(SDOObserverInterface oi:sdo.getSDOObserverList()) {
                     oi.inform(sdfi);
                 }
            }
        }
    }
}
