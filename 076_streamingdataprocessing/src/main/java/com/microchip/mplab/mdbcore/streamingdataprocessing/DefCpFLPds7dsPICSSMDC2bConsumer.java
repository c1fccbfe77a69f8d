package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives a byte buffer of tagged entries holding an address and a count, optionally with a timestamp.
 * Either counts the addresses into a map or sends the byte buffer unchanged to the data consumers.
 */

public class DefCpFLPds7dsPICSSMDC2bConsumer extends DefCpPCSds1dsPICDC2bConsumer implements OutputDataFormatInterface, OverrunHandlingInterface 
{
    protected boolean cIsDone = true;
    /**
     * Entry size in bytes when no timestamp is included; three address bytes sit at offsets 1, 2
     * and 4.
     */
    public static final int SSMFLP6_ENTRY_SIZE = 0x06;
    /**
     * Entry size in bytes when a timestamp is included; six more bytes are added when cRequest is
     * 0.
     */
    public static final int SSMFLP12_ENTRY_SIZE = 0x0C;
    /**
     * Trailing bytes of an incomplete 6-byte entry, held until the next receive call.
     */
    protected byte[] cOverrun = null;
    private Map<Long,Long> cAddressMap;
    private boolean cUseMap;
    
    private boolean cIncludesTimeStamp = false;
    private int cRequest = -1;

        
    public DefCpFLPds7dsPICSSMDC2bConsumer(TdcUtilitiesInterface tdcUtils)
    {
        super(tdcUtils); 
        setupMapUsage(false);
    }
    
    public DefCpFLPds7dsPICSSMDC2bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer)
    {
        super(tdcUtils, consumer); 
        setupMapUsage(false);
    }
    
    public DefCpFLPds7dsPICSSMDC2bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits)
    {
        super(tdcUtils, consumer, useLimits); 
        setupMapUsage(false);
    }
    
    private void setupMapUsage(boolean useMap)
    {
        // A new map is created on every call, so each submitRequest discards any counts gathered
        // before it.
        cAddressMap = new HashMap<>();
        if (useMap) 
            cUseMap = true; 
        else 
            cUseMap = false;
    }
     
    
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) 
    {
        // Describe the source: File Registers, with the symbol name supplied by the device info
        String symbolName = tdcUtils.getDeviceInfo().getResourceSymbolName(8,0);
        sdObj.setAccessInfo(new MemoryAccessInfo(FileRegisters.class, symbolName));
        
        // The request is submitted before the mode is set up, so the mode fields below still hold
        // their old values while SubmitRequest runs.
        int result = DataCapturePoint.SubmitRequest(sdObj, tdcUtils, this);
        // Stale partial bytes from an earlier request must not be joined to the first packet of
        // the new one.
        cOverrun = null;

        // Determine the output data type and format
        int ssSel;
        TraceAccessInfo tai = sdObj.getTraceAccessInfo();
        if (tai != null) 
            ssSel = tai.GetSubSelection();
        else
            ssSel = 0;
        // Sub-selection 1 counts addresses into the map, 2 passes timestamped entries through, and
        // any other value, including a missing TraceAccessInfo, passes plain entries through.
        setupMapUsage(ssSel == 1);
        
        cIncludesTimeStamp = ssSel == 2;  
        
        cRequest = sdObj.getRequestInfo();
        return result;
    }
    
    

    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils) 
    {
        int result = 0;
        
        result = DataCapturePoint.RemoveRequest(sdObj, tdcUtils);
        
        cOverrun = null;
        return result;
    }


    public int updateCapabilities(TdcUtilitiesInterface tdcUtils)
    {
        return 0;
    }

    
    // Receive a byte buffer of fixed length entries.
    // In map mode the addresses are counted and no data is passed on.
        
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) 
    {
        // The flag guards against nested calls from the same thread while consumers run, since
        // synchronized is reentrant; other callers get -11 while it is set.
        if (!cIsDone)
            return -11;
        cIsDone = false;   // use this for semaphore so that we don't re-enter this routine again
        
        long mDestination = destination;
        int mCount = count;
        byte[] mData = data;
        byte[] newBuffer = null;
        
        if (cUseMap)
        {
            int len;
            
            // deal with partial entries in previous data packet
            if (cOverrun != null)
            {
                len = cOverrun.length;
                // The combined buffer is sized with count, which matches mCount at this point, so
                // it holds the leftover bytes followed by the whole packet.
                newBuffer = new byte[len + count];
                System.arraycopy(cOverrun, 0, newBuffer, 0, len);
                System.arraycopy(mData, 0, newBuffer, len, mCount);
                mCount += len;
                mData = newBuffer;
                cOverrun = null;
            }
            
            // Only whole 6-byte entries are counted; for example 20 bytes gives 3 entries and 2
            // bytes carried over.
            len = mCount % SSMFLP6_ENTRY_SIZE;
            if (len != 0)
            {
                // we have some leftover bytes so save them for the next window.
                cOverrun = new byte[len];
                System.arraycopy(mData, mCount - len, cOverrun, 0, len);
                mCount -= len;
            }

            // cycle through all the accesses in the window and count each address. 
            if (mCount > 0)
            {
                for (int i = 0; i < mCount; i += SSMFLP6_ENTRY_SIZE)
                {
                    // address bytes are at 1 (low), 2 and 4 (high)
                    long address = mData[i + 1] & 0xff;
                    address = address | ((mData[i+2] & 0xff) << 8);
                    address = address | ((mData[i+4] & 0xff) << 16);
                    // An address of zero is never counted.
                    if (address != 0)
                    {
                        if ( cAddressMap.containsKey(address) )
                        {
                            long cnt = cAddressMap.get(address);
                            cAddressMap.put(address, cnt + 1);
                        } 
                        else 
                        {
                            cAddressMap.put(address, 1L);
                        }
                    }
                }
            }
            // The map is the only output in this mode; read it through getOutputDataMap.
            mCount = 0;   // we actually return no data 
        }
        

        // If we have any data, send to consumers                
        if (mCount > 0) 
        {
            // determine if the upload has data for more than one  consumer
            ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectList(8);
            if (!sdoList.isEmpty())
            {
                for (StreamingDataObject sdo : sdoList) 
                    {
                        // send to all the consumers for this upload request.
                        ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                        for (DataConsumerInterface ci : cil) {
                            ci.receiveNoThreading(0, mCount, mData, null);
                        }   
                    }
            }   
        }
        // This line is skipped if a consumer throws, which leaves the flag false so that every
        // later call returns -11.
        cIsDone = true;
        return 0;
    }

 
    // Receive a byte buffer and pass it unchanged to all consumers
    public synchronized int xreceive(long destination, int count, byte[] data, Object originator) 
    {
        if (!cIsDone)
            return -11;
        cIsDone = false;   // use this for semaphore so that we don't re-enter this routine again
        
        long mDestination = destination;
        int mCount = count;
        byte[] mData = data;
        
        // If we have any data, send to consumers                
        if (mCount > 0) 
        {
            // determine if the upload has data for more than one  consumer
            ArrayList<StreamingDataObject> sdoList = cTdcUtils.getStreamingDataObjectList(8);
            if (!sdoList.isEmpty())
            {
                for (StreamingDataObject sdo : sdoList) 
                    {
                        // send to all the consumers for this upload request.
                        ArrayList<DataConsumerInterface> cil = sdo.getConsumerList();
                        for (DataConsumerInterface ci : cil) {
                            ci.receiveNoThreading(0, mCount, mData, null);
                        }   
                    }
            }   
        }
        cIsDone = true;
        return 0;
    }

    /**
     * Discards any pending partial entry, so the next packet has to start on an entry boundary.
     */
    public void clearOverrunCondition() 
    {
        cOverrun = null;
    }

    @Override
    public Object getOutputDataMap() 
    {
        // The live map is returned rather than a copy, so later receive calls keep changing what
        // the caller holds.
        if (cUseMap) return cAddressMap;
        return null;
    }    

    @Override
    public void clearOutputDataMap() 
    {
        if (!cUseMap) return;
        if (cAddressMap != null) cAddressMap.clear();
    } 
    
    @Override
    public int getOutputDataType() 
    {
        if (cUseMap) 
        {
            // result is a single # which represents the entire buffer
            int frm = (StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG.getValue()) << 28 | 
                      (StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE.getValue() << 20) | 0x080000;
            frm = 4 | frm;
            return frm;
        }
        else
        {    
            // results are tagged address-count entries
            int frm = (StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_BEFORE_DATA.getValue()) << 28 | 
                      (StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE.getValue() << 20) | 0x1020000;
            frm = 3 | frm;
            return frm;
        }
    }
    
    
    @Override
    public int getOutputDataEntrySize() 
    {
        if (cUseMap)
        {
            // Map mode always reports 16, matching the entry size given in getOutputDataFormat.
            return 16;
        }
        else
        {
            // depends whether the upload included timestamp
            if (cIncludesTimeStamp) 
            {
                // Request 0 adds six bytes, giving 18-byte records; these size rules must stay the
                // same as in getOutputDataFormat and GetNextRecordSize.
                if (cRequest == 0) 
                    return SSMFLP12_ENTRY_SIZE + 6;
                else
                    return SSMFLP12_ENTRY_SIZE;
            }
            else 
                return SSMFLP6_ENTRY_SIZE;
        }
    }
    
    @Override
    public StreamingDataFormatInfo getOutputDataFormat() 
    {
        // Populate the StreamingDataFormatInfo object with details on the data format
        StreamingDataFormatInfo sdfi = new StreamingDataFormatInfo();
        int entrySize; 
        
        // result is a single # which represents the entire buffer (all the data entries)
        if (cUseMap) 
        {
            sdfi.setAll( null,
                         -1L,
                         -1,
                         -1,
                         8,
                         StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE,
                         0,  // no Tag
                         StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_NO_TAG,
                         4, 
                         16  );
            return sdfi;
        }        
        else
        {
            // determine entry size based on whether the upload includes timestamp
            if (cIncludesTimeStamp) 
            {
                entrySize = SSMFLP12_ENTRY_SIZE;
                if (cRequest == 0) 
                    entrySize += 6;
            }
            else 
                entrySize = SSMFLP6_ENTRY_SIZE;
            
           sdfi.setAll( null,
                         -1L,
                         -1,
                         0,
                         2,
                         StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE,
                         1,  // a Tag is present
                         StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_BEFORE_DATA, 
                         3, 
                         entrySize  );
            return sdfi;        
            
        }
    }
    
    
     
    // Scans 3-byte groups for the 0xFF 0xEE marker at offsets 1 and 2; each match yields
    // 4 output bytes (input offsets 4, 5, 7 and a zero) and skips 9 input bytes.
    protected int RemoveIDandTagBytesFromTraceData(byte[] data, byte[] outData, int count)
    {
        // The loop stops while f is still below count minus 7, so groups too short to read offset
        // 7 are never examined.
        int k = count;
        int f = 0;             // current input position
        int t = 0;             // target insertion point
        // Input offsets up to f+7 are read, so the loop keeps f+7 below count.
        while(f < k-7)
        {
            if((data[f+1]==(byte)0xFF)&&(data[f+2]==(byte)0xEE)){
                outData[t] = data[f+4];
                outData[t+1] = data[f+5];
                outData[t+2] = data[f+7];
                outData[t+3] = (byte)0x00;
                t = t+4;
                f = f + 9;
            } 
            else 
                f = f+3;
        }
        // Returns the number of bytes written to outData, always a multiple of 4; outData needs
        // room for 4 bytes per match.
        return t;
     }
    
    // Drops the first (ID) byte of every 3-byte group, keeping the other two.
    protected byte[] RemoveIDByteFromTraceData(byte[] data, int count){
        int i=1;
        int k=count;
        int t=0;
        byte[] newBuffer;
        // For example a count of 9 gives 6 output bytes; count should be a multiple of 3 so that
        // the last two-byte copy stays inside both buffers.
        newBuffer = new byte[k*2/3];
        
        for(i=1;i<k;i=i+3)
        {
            System.arraycopy(data, i, newBuffer, t, 2);
            t=t+2;
        }
        return newBuffer;
     }
    
    
        
    /**
     * The size does not depend on the data or the index; it is set entirely by the mode chosen in
     * submitRequest.
     */
    protected int GetNextRecordSize(byte[] data, int index, int count)
    {
        if (cIncludesTimeStamp) 
        {
            if (cRequest == 0) 
                return SSMFLP12_ENTRY_SIZE + 6;
            else
                return SSMFLP12_ENTRY_SIZE;
        }
        else 
            return SSMFLP6_ENTRY_SIZE;
    }
  
    protected void DEBUG_DumpBufferToScreen(byte[] data, int count)
    {
        System.out.println("#### DEBUG: Dump Buffer");
        for(int i=0;i<count;i++)
        {
            System.out.print(String.format("%02X ", data[i]));
            if ((i+1) % 16 == 0) System.out.println(" ");
        }
        System.out.println(" ");
    }
     protected void DEBUG_WriteToFile(byte[] data, int offset, int count)
    {
        try {
            RandomAccessFile fh = new RandomAccessFile("c:\\Temp4\\p32dump.txt","rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            fh.write(data, offset, count);
            fh.close();
        } catch (Exception e) {}
    }
    protected void DEBUG_WriteIntToFile(int value)
    {
        try {
            RandomAccessFile fh = new RandomAccessFile("c:\\Temp4\\p32dump.txt","rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            fh.writeInt(value);
            fh.close();
        } catch (Exception e) {}
    }
    
     protected void DEBUG_WriteNoteToFile(int noteSelect)
    {
        try {
            RandomAccessFile fh = new RandomAccessFile("c:\\Temp4\\p32dump.txt","rw");
            fh.seek(fh.length());
            fh.writeChars("==\r\n");
            switch (noteSelect)
            {
                case 1:
                    fh.writeChars("RAW");
                    break;
                case 2:
                    fh.writeChars("NOTAG");
                    break;
                case 3:
                    fh.writeChars("OVER");
                    break;
                case 4:
                    fh.writeChars("RSIZE");
                    break;
                case 5:
                    fh.writeChars("ITEM");
                    break;
                default:  // busy
                    fh.writeChars("BUSY");
                    break;
            }
            fh.close();
        } catch (Exception e) {}
    } 
    

}
