/*
 * Decodes a byte stream of trace packets into one-byte values, each keyed by a tag, and hands
 * those values to consumers. receive joins any partial packet left over from the previous buffer
 * with the new bytes and runs translateAndSend when list 1 holds streaming objects. It keeps the
 * unfinished tail in cOverrun and then passes the completed bytes to the consumers of every object
 * in list 0. translateAndSend's state machine collects tag/value pairs, and sendToConsumers sends
 * each value to the consumers of the object that update registered for that tag, throttling them
 * by time.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.logger.MPLABLogger;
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
import java.util.concurrent.ConcurrentHashMap;

public class DefME2RtwDcConsumer implements ConsumerChainInterface, ControlPointObserver {

    public static final int MAX_RICE_ENTRIES = 64;
    public static final int RICE_ENTRY_SIZE = 13;
    public static final int ME2TRACE_ENTRY_SIZE = 1;
  
    private static final byte ME2T_RESYNC = 125; //(byte)0x7D;
    private static final byte ME2T_END    = 127; //(byte)0x7F;

    private static final byte ME2T_WATCH_MASK     = (byte)0xC0;
    private static final byte ME2T_WATCH_TAG_MASK = (byte)0x3E;
    private static final byte ME2T_UPPER_MASK     = (byte)0x70;
    private static final byte ME2T_LOWER_EXD_MASK = (byte)0x0E;
    private static final byte ME2T_LOWER_MASK     = (byte)0x0F;

    private static final byte ME2T_FPC                 = (byte)0x40;
    private static final byte ME2T_UPC                 = (byte)0x60;
    private static final byte ME2T_SYNC_ERROR_CHECK    = (byte)0x70;
    private static final byte ME2T_EXD                 = (byte)0x00;
    private static final byte ME2T_EX                  = (byte)0x04;
    private static final byte ME2T_SKIP                = (byte)0x06;
    private static final byte ME2T_INT                 = (byte)0x08;
    private static final byte ME2T_RESET_ERROR         = (byte)0x0A;
    private static final byte ME2T_OVERFLOW            = (byte)0x07;
    private static final byte ME2T_END_DONE            = (byte)0x0F;
    private static final byte ME2T_SLEEP               = (byte)0x0C;
    private static final byte ME2T_STALL               = (byte)0x05;
    private static final byte ME2T_IDLE                = (byte)0x0E;
    private static final byte ME2T_TRIGGER             = (byte)0x0B;

    private ArrayList<DataConsumerInterface> cConsumerList;
    private Map<DataConsumerInterface, Boolean> cUseConsumerLimitsMap;
    protected TdcUtilitiesInterface cTdcUtils;
    private boolean cIsDone;
    /**
     * Maps each consumer to the earliest time, in System.currentTimeMillis terms, at which
     * sendToConsumers may deliver to it next. submitRequest adds an entry and removeRequest drops
     * it.
     */
    Map<DataConsumerInterface, Long> cConsumerTimeThrottle;
    protected boolean cRTWIsBusy;
    /**
     * Tag to value pairs decoded from the current buffer only. A later packet with the same tag
     * overwrites an earlier one, and the map is cleared after each send.
     */
    Map <Integer, Integer> cRTWEntries;
    /**
     * Hardware tag to streaming object, filled by update when an emulation slot is assigned, so
     * decoded tags can be routed back to their request.
     */
    protected Map <Integer, StreamingDataObject> cDataCaptureMap;
    /**
     * Bytes of a packet cut off at the end of the last buffer. They are prefixed to the next
     * buffer so the packet can be decoded whole.
     */
    protected byte [] cOverrun;

    /**
     * reset at the end leaves cIsDone true, so the first receive call is accepted rather than
     * refused with -11.
     */
    public DefME2RtwDcConsumer(TdcUtilitiesInterface tdcUtils){
        cTdcUtils = tdcUtils;
        cConsumerList = new ArrayList();
        cUseConsumerLimitsMap = new HashMap<>();
        cConsumerTimeThrottle = new HashMap<>();
        cRTWIsBusy = false;
        cRTWEntries = new ConcurrentHashMap<>();
        cDataCaptureMap = new HashMap<>();
        cOverrun = null;
        gState=0;
        cRTWEntries.clear();
        reset();
    }
    
    public DefME2RtwDcConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer){
        this(tdcUtils);
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, false);
    }

    public DefME2RtwDcConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits) {
        this(tdcUtils);
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, useLimits);
    }

    @Override
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result =0;
        // After registration, a consumer with a nonzero time delay gets its first deadline. For
        // example, td = 500 means no value reaches it until 500 ms after submission.
        result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);

        DataConsumerInterface dci = sdObj.getConsumer();
        if(dci != null) {
            ConsumerLimits cLimit = (ConsumerLimits) dci.getLimits();
            if(cLimit != null){
                long td = cLimit.getTimeDelay();
                if( td != 0){
                    cConsumerTimeThrottle.put( dci, (System.currentTimeMillis() + td));                    
                }
            }
        }
        return result;
    }

    @Override
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) {
        int result = 0;

        result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);

        DataConsumerInterface dci = sdObj.getConsumer();
        if(dci != null) {
            cConsumerTimeThrottle.remove(dci);
        }
        
        // Clearing the parser state and carried bytes stops a partial packet from an earlier
        // stream being prefixed onto data that arrives after the request is gone.
        gState = 0;
        cOverrun = null;
        
        return result;
    }

  @Override
    public int addConsumer(DataConsumerInterface consumer) {
        // A consumer already in the list is left as is, keeping its original limits flag.
        if(!cConsumerList.contains(consumer)){
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        

        return 0;

    }

    @Override
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits) {
        if(!cConsumerList.contains(consumer)){
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, useLimits);
        }
        
        return 0;

    }

    @Override
    public int removeConsumer(DataConsumerInterface consumer) {

        // Stays -5 when the consumer was never added. Otherwise the consumer and its limits flag
        // are both removed and 0 is returned.
        int result = -5;

        if(cConsumerList.contains(consumer)){
            cConsumerList.remove(consumer);
            cUseConsumerLimitsMap.remove(consumer);
            result = 0;
        }

        return result;
    }

    @Override
    public int updateCapabilities(TdcUtilitiesInterface tdcUtils) {
        return 0;
    }


    @Override
    public synchronized int receive(long destination, int count, byte [] data, Object originator) {

        // cIsDone is false only while a receive is in progress, so an overlapping call is refused
        // with -11 and its data is not processed.
        if(!cIsDone){
            return -11;
        }
        
        cIsDone = false;
        
        int rRes = 0;
        int mCount;
        byte [] mData;
        
        // Decoding runs only when the utility reports streaming objects in list 1. Otherwise the
        // buffer goes unchanged to the list 0 consumers below.
        ArrayList<StreamingDataObject> rtwSDO = cTdcUtils.getStreamingDataObjectList(1);
        if (!rtwSDO.isEmpty()) {
            if(cOverrun != null){
                int len = cOverrun.length;
                mData = new byte[len+count];
                System.arraycopy(cOverrun, 0, mData, 0, len);
                System.arraycopy(data, 0, mData, len, count);
                mCount = len + count;
                cOverrun = null;
            }else{
                // Works on a copy, so the carry-over step below never writes into the caller's
                // array.
                mData = data.clone();
                mCount = count;
            }
            
            int indx  = translateAndSend(mCount, mData);
            if(indx != -1){
                // The tail from indx onward is kept for the next call. For example, with mCount =
                // 10 and indx = 8, bytes 8 and 9 go to cOverrun and only 8 bytes are forwarded
                // now.
                int len = mCount - indx;
                cOverrun = new byte[len];
                System.arraycopy(mData, indx ,cOverrun, 0, len);
                mCount -= len;
            }    
            
        }else{
            mCount = count;
            mData = data;
        }

        // List 0 consumers get the raw bytes minus any carried tail. Those tail bytes reach them
        // on the next call, after the prefixing above.
        rtwSDO = cTdcUtils.getStreamingDataObjectList(0);
        if (!rtwSDO.isEmpty()) {
            for( StreamingDataObject sdo : rtwSDO) {
                ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                for ( DataConsumerInterface ci : cil){
                    ci.receive(destination, mCount, mData, originator);
                }
            }
        }
        
        cIsDone = true;
        return rRes;
    }

    /**
     * The connection id is ignored. This and the receiveNoThreading overloads all run the same
     * receive path.
     */
    public synchronized int receive(int connectionId, long destination, int count, byte [] data, Object originator) {

        return receive(destination, count, data, originator);

    }


    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte [] data, Object originator) {

        return receive(destination, count, data, originator);

    }

    public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte [] data, Object originator) {

        return receive(destination, count, data, originator);

    }

    /**
     * The clone and Object-based receive variants return -4 and do nothing with the data.
     */
    public synchronized int receiveClone(long destination, int count, byte [] data, Object originator) {

        return -4;

    }

    public synchronized int receiveClone(int connectionId, long destination, int count, byte [] data, Object originator) {

        return -4;

    }

    public synchronized int receive(Object data, Object originator) {

        return -4;

    }

    public synchronized int receiveNoThreading(Object data, Object originator) {

        return -4;

    }

    public synchronized int receiveClone(Object data, Object originator) {

        return -4;
    }


    @Override
    public Object getLimits() {
        return null;
    }

    @Override
    public boolean isDone() {
        return cIsDone;
    }

    /**
     * Sets the idle flag and drops decoded entries, parser state and carried bytes, so the next
     * buffer is decoded from a clean start.
     */
    public int reset() {
        cIsDone = true;
        cRTWEntries.clear();
        gState=0;
        cOverrun = null;
        return 0;
    }

    /**
     * Parser state. 0 reads a packet header, 1 and 2 skip the two bytes after an FPC header, 5
     * skips one byte after a reset-error header, and 6 waits for the second byte of a watch
     * packet.
     */
    int gState = 0;
    public synchronized int translateAndSend(int mCount, byte [] mData) {
        // gnbIncr counts END bytes. It goes back to zero only at the start of the byte after one
        // that sets clrIncr, so watch packet bytes in between do not break the count.
        boolean clrIncr = true;
        int data=0, tag=0, gnbIncr = 0;; 
        
        for (int i = 0; i < mCount; i++) {

            if(clrIncr){
                clrIncr = false;
                    gnbIncr = 0;
            }

            
            byte gnb = mData[i];
            switch (gState) {
               
                case 0:
                    
                    // A header with both top bits clear starts a watch packet. For example, 0x0B
                    // gives tag (0x0A >>> 1) = 5, and its low bit moves to bit 7, so data = 0x80.
                    byte temp = (byte) ((gnb) & (ME2T_WATCH_MASK));
                    if (temp == 0) {
                        tag = (byte) (((gnb) & (ME2T_WATCH_TAG_MASK)) >>> 1);
                        data = ((gnb) << 7) & 0xFF;
                        gState = 6;
                        break;
                    }
                    
                    // A second END byte before any byte that resets the count stops parsing of the
                    // rest of the buffer.
                    if ((gnb) == ME2T_END){
                        gnbIncr++;
                        if(gnbIncr >= 2){
                            i=mCount;
                        }
                        break;
                    }
                    
                    if ((gnb) == ME2T_RESYNC) {
                        clrIncr = true;
                        break;
                    }
                    
                    // Every remaining header resets the END count on the next byte.
                    clrIncr = true;
                    temp = (byte) ((gnb) & (ME2T_UPPER_MASK));
                    // The FPC header is followed by two payload bytes, which states 1 and 2
                    // consume and discard.
                    if (temp == ME2T_FPC) {
                       gState = 1;
                       break;
                    }

                    // Headers whose upper bits are neither FPC nor the sync/error group are
                    // ignored one byte at a time.
                    if (temp != ME2T_SYNC_ERROR_CHECK) {
                       break;
                    }
                    
                    temp = (byte) ((gnb) & (ME2T_LOWER_MASK));
                    
                    // A reset-error header skips exactly one following byte through state 5.
                    if (temp == ME2T_RESET_ERROR) {
                       gState = 5;
                       break;
                    }
                    
                    if (temp == ME2T_OVERFLOW) {
                       clrIncr = true;
                       gState = 0;
                    }
                    break;
                case 1:
                    gState=2;
                    break;
                 
                case 2:
                    gState=0;
                    break;  
                case 5:
                    gState=0;
                    break;      
                // The second byte supplies the low seven bits. Continuing the example, 0x23 gives
                // data = 0x80 | 0x23 = 0xA3, which is stored under tag 5.
                case 6:
                    data |= ((gnb) & 127);
                    gState = 0;
                    cRTWEntries.put(tag, data);
                    break;
            }
        }
        
        // All tags decoded from this buffer are delivered in one pass before the map is emptied.
        if(!cRTWEntries.isEmpty()){
            sendToConsumers();
            cRTWEntries.clear();
        }
        
        //index of an incomplete packet at the end of the buffer, -1 if none
        int indx = -1;
        // States 1 and 6 mean the last byte began an unfinished packet, so it is carried. State 2
        // means the last two bytes are the header and first payload byte.
        if(gState == 6 || gState == 1){
            indx = mCount-1;
        }else if(gState == 2){
            indx = mCount-2;
        }
        // The state is reset because any carried tail is reparsed from its header on the next
        // call. A pending state 5 skip is therefore not kept across buffers.
        gState=0;
        return indx;
    }

    private void sendToConsumers() {

        byte [] b = new byte [1];

        Set<Integer> tset = cRTWEntries.keySet();


        // A tag that no registered streaming object claims is only logged, and its value is
        // dropped.
        for (int tag : tset) {

            StreamingDataObject sdo = cDataCaptureMap.get(tag);
            if (sdo != null) {

                ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();

                for (DataConsumerInterface ci : cil) {

                    ConsumerLimits cLimit = (ConsumerLimits) ci.getLimits();
                    if (cLimit != null) {

                        // tres stays -4 unless setLimits is called below, and only a -4 result
                        // lets the time throttle apply.
                        int tres = -4;

                        long td = cLimit.getTimeDelay();

                        //validate consumer is not pushing pull limit on emulator. Always get the correct pull requested.
                        int stream = sdo.getStreamType();
                        int resource = sdo.getResource();
                        int connectionId = sdo.getConnectionId();

                        ProviderLimits pl = (ProviderLimits) cTdcUtils.getDebugTool().getLimits(stream, resource, connectionId);

                        // When the consumer's delay differs from the provider's current poll time,
                        // the provider limits are updated to the consumer's value before
                        // throttling is decided.
                        if (pl != null) {
                            //If time delay from consumer is different 
                            if (td != pl.cCurrentPollTime) {

                                //Always use the consumers specified time delay
                                pl.cCurrentPollTime = td;
                                tres = cTdcUtils.getDebugTool().setLimits(stream, resource, connectionId, pl);
                            }
                        }


                        // A zero delay means no throttling. Otherwise a consumer whose deadline is
                        // still in the future is skipped for this tag, and a consumer past its
                        // deadline gets a new one td ms from now. Consumers without limits, or
                        // without a throttle entry, always receive.
                        if (td == 0) {

                        } else if (tres == -4) {

                            //throttle the sending
                            if (cConsumerTimeThrottle.containsKey(ci)) {
                                long cd = cConsumerTimeThrottle.get(ci);

                                if (System.currentTimeMillis() < cd) {
                                    continue;
                                } else {
                                    cConsumerTimeThrottle.put(ci, (System.currentTimeMillis() + td));
                                }
                            }
                        }
                    }

                    long address = sdo.getMemoryAccessInfo().getAddress();
                    // Each delivery is a single byte, the low 8 bits of the decoded value, sent to
                    // the streaming object's memory address.
                    b[0] = cRTWEntries.get(tag).byteValue();
                    ci.receive(address, 1, b, null);
                }

            } 
            else {
                MPLABLogger.mplog.info(String.format("DefME2RtwDc sdo==null, tag was %d ", tag));
            }
            // Yields after each tag, giving other threads a chance to run between deliveries.
            Thread.yield();
        }
    }

    @Override
    public void update(ControlPoint generatingCP, ControlPointEvent event) {

        // Only slot assignment events are handled. The slot doubles as the hardware tag that watch
        // packets carry, and recording it in cDataCaptureMap links decoded tags to this request.
        if (event == ControlPointEvent.CP_EMUL_SLOT_ASSIGNED) {
            StreamingDataObject sdo = StreamingDataObject.GetSDOFromUUID(generatingCP.getUUID());
            int slot = generatingCP.getEmulationSlot();
            sdo.setSlot(slot);
            int hwtag = slot;
            sdo.setHWTag(hwtag);

            cDataCaptureMap.put(hwtag, sdo);

            //Inform observers of the slot assigned to this stream
            if ((sdo.getStreamType() == 0)
                    && (sdo.getResource() == 9)) {
                // Observers of a stream with type 0 and resource 9 are told the symbol, address,
                // slot and tag, so they can interpret the tagged values they receive.
                if (!sdo.getSDOObserverList().isEmpty()) {

                    StreamingDataFormatInfo sdfi = new StreamingDataFormatInfo();
                    sdfi.setAll(sdo.getMemoryAccessInfo().getSymbolName(),
                            sdo.getMemoryAccessInfo().getAddress(),
                            slot,
                            hwtag,
                            1,
                            StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_MSBYTE_TO_LSBYTE,
                            1,
                            StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_BEFORE_DATA);

                    for (SDOObserverInterface oi : sdo.getSDOObserverList()) {
                        oi.inform(sdfi);
                    }
                }

            }
        }
    }


}
