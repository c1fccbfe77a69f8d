/*
 * Passes incoming trace data to the registered consumers or, when none are registered, stores it
 * in the default trace consumer. submitRequest registers the request's consumer once and makes
 * this handler the primary consumer. It also picks jump-trace or raw mode from the request info
 * and sizes the default consumer's entries to 13 or 1 bytes to match. In raw mode receive writes
 * bytes straight through; in jump-trace mode it turns a type-9 payload into 13-byte
 * RealICETraceBufferEntry records holding PC addresses. cTdcUtils must be set, by the second
 * constructor or by submitRequest, before receive runs with no consumers.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.util.ArrayList;
import java.util.Arrays;

public class GenericHandler implements DataConsumerInterface {
    private boolean cIsDone = true;
    private ArrayList<DataConsumerInterface> cConsumerList 
            = new ArrayList<DataConsumerInterface>();
    
    private TdcUtilitiesInterface cTdcUtils;
    /**
     * Overwritten by each submitRequest, so the most recent request decides the mode for all later
     * data.
     */
    private boolean cIsJumpTrace;
    
    public GenericHandler() {
        this.cTdcUtils = null;       
        this.cIsJumpTrace = false;
    }
    
    public GenericHandler(TdcUtilitiesInterface tdcUtils) {
        this.cTdcUtils = tdcUtils;
        this.cIsJumpTrace = false;
    }
    
    public int submitRequest (StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {        
        int result = 0;
       
        this.cTdcUtils = tdcUtils;       
        // Request info 1 selects jump trace; any other value selects raw mode.
        if(streamingDataObj.getRequestInfo() == 1)
            cIsJumpTrace = true;
        else 
            cIsJumpTrace = false;
                        
        DataConsumerInterface sdci = streamingDataObj.getConsumer();
        if (sdci != null) {
            // add it to cConsumerList if it isn't already there
            boolean inList = false;
            // Compares by identity, so the same consumer object is added only once, while an equal
            // but distinct object is added again.
            for (DataConsumerInterface dci : cConsumerList) {
                if (dci == sdci) {
                    inList = true;
                    break;
                }
            }
            if (!inList)
                cConsumerList.add(sdci); 
        }
        
        // set "this" as primary consumer for subsequent steps
        streamingDataObj.setPrimaryConsumer(this);
        
        // if running the debugger... 
        if (tdcUtils.debugGetDebugFlag()) {
            // update the debugger interface with the GenericHandler's location within the pipeline
            tdcUtils.debugSetPrimaryConsumer(this);
        }

        // size the default trace consumer's entries for jump trace or raw data
        DefTraceConsumer defTraceConsumer = tdcUtils.getDefTraceConsumer(true);
        if(defTraceConsumer != null) {
            // setEntrySize rebuilds the default trace file, so each submitRequest recreates it,
            // reopening it if it was open.
            if(cIsJumpTrace)
                defTraceConsumer.setEntrySize(13);
            else
                defTraceConsumer.setEntrySize(1);
        }
        
        return result;
    }
    
    public int removeRequest (StreamingDataObject streamingDataObj, TdcUtilitiesInterface tdcUtils) {        
        // Returns 0 on every path, whether or not the consumer was found.
        int result = 0;
       
        DataConsumerInterface sdci = streamingDataObj.getConsumer();
        if (sdci != null) {
            // remove it from cConsumerList if it is there
            boolean inList = false;
            for (DataConsumerInterface dci : cConsumerList) {
                if (dci == sdci) {
                    inList = true;
                    break;
                }
            }
            if (inList)
                 cConsumerList.remove(sdci);
        }
        else return result;                        
        
        return result;
    }
    
    @Override
    public synchronized int receive (
            long destination, int count, byte[] data, Object originator) {      
        
        // Both the false and true settings happen inside this synchronized body.
        cIsDone = false;        
        if (cConsumerList.isEmpty()) { 
            if(!cIsJumpTrace) {
                DefTraceConsumer defTraceConsumer = cTdcUtils.getDefTraceConsumer(false);
                if(defTraceConsumer != null)
                    defTraceConsumer.receiveNoThreading(destination, count, data, originator);
            } else {
                // Only payloads whose first byte is 9, the same type number used to look up
                // requests below, are decoded; other payloads in jump-trace mode with no consumers
                // are dropped.
                if(data[0] == 9) {
                    // data[1] is a signed byte: 7 gives k = 8, so with 4-byte PCs i takes 0 and 4
                    // and reads data[2..4] and data[6..8]. A value of 0x80 or more is negative, so
                    // no entries are built.
                    int k = data[1] + 1;
                    // Only PC sizes 2 and 4 are decoded; any other size leaves the address at 0.
                    int pcs = cTdcUtils.getDeviceInfo().getPCRepSize();
                    int bk = 0;
                    // Room for 16 entries to start. The buffer grows when a payload yields more
                    // PCs.
                    byte[] buf = new byte[16 * 13];
                    
                    for(int i=0; i<k; i+=pcs) {
                        RealICETraceBufferEntry riEntry = new RealICETraceBufferEntry();
                        long address = 0;
                        
                        switch(pcs) {
                            case 2:
                                // Bytes are little-endian: 0x34 then 0x12 gives 0x1234. For size 4
                                // only three bytes are read, so bits 24–31 stay zero.
                                address = ((long)data[i+2] & 0xFF);
                                address |= ((long)data[i+3] & 0xFF) << 8;
                                break;
                            case 4:
                                address = ((long)data[i+2] & 0xFF);
                                address |= ((long)data[i+3] & 0xFF) << 8;
                                address |= ((long)data[i+4] & 0xFF) << 16;
                                break;
                            default:
                                break;
                        }
                        riEntry.setPCAddress(address);
                        // Starts at 16 × 13 = 208 bytes; the 17th entry doubles the buffer to 416.
                        if(bk + 13 > buf.length)
                            buf = Arrays.copyOf(buf, buf.length * 2);
                        System.arraycopy(riEntry.cData, 0, buf, bk, 13);
                        bk += 13;
                    }
                    
                    // The buffer is written once for each listed request whose info is 1, and only
                    // the first bk bytes are passed.
                    ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectList(9);
                    if(!sdoList.isEmpty()) {
                        for(StreamingDataObject sdo : sdoList) {
                            if(sdo.getRequestInfo() == 1) {
                               DefTraceConsumer defTraceConsumer = cTdcUtils.getDefTraceConsumer(false);
                               if(defTraceConsumer != null)
                                    defTraceConsumer.receiveNoThreading(0, bk, buf, null);
                            }   
                        }
                    }
                }
            }                  
        } else {            
            // With any consumer registered, data goes only to the consumers and the default trace
            // consumer receives nothing.
            for (DataConsumerInterface dci : cConsumerList) {
                // The consumers' return codes are ignored, and receive always returns 0.
                dci.receive(destination, count, data, originator);
            }
        }
        
        cIsDone = true;
        
        return 0;        
    }
    
    public synchronized int receive (int connectionId, 
            long destination, int count, byte[] data, Object originator) 
    {    
        return receive(destination, count, data, originator);
    }     
    
    @Override
    public synchronized int receiveNoThreading (
            long destination, int count, byte[] data, Object originator) {        
        // treat requests for no threading as a direct call to receive instead
        return receive(destination, count, data, originator);
    }
    
    public synchronized int receiveNoThreading (int connectionId, 
            long destination, int count, byte[] data, Object originator) 
    {        
        return receiveNoThreading(destination, count, data, originator);
    }
       
    // not used, so ignore
    public synchronized int receiveClone (
            long destination, int count, byte[] data, Object originator) { 
        
        return -4;
    }
    
    public synchronized int receiveClone (int connectionId, 
            long destination, int count, byte[] data, Object originator) 
    {  
        // not used, so ignore
        return -4;
    }
    
    //These processing types are not supported, so they always
    //return an error (-4 is not supported).
    // not used, so ignore    
    public synchronized int receive(Object data, Object originator) {
        return -4;
    }
    
    // not used, so ignore
    public synchronized int receiveNoThreading(Object data, Object originator) {
        return -4;
    }
    
    // not used, so ignore
    public synchronized int receiveClone(Object data, Object originator) {
        return -4;
    }
    
    //No limits are reported.
    @Override
    public Object getLimits() {
        return null;
    }
    
    @Override
    //Indicates if a previous call to receive (...) finished 
    public boolean isDone() {
        return cIsDone;
    }
    
    //Reset is not supported (-4).
    public int reset() {
        return -4;
    }
    
}
