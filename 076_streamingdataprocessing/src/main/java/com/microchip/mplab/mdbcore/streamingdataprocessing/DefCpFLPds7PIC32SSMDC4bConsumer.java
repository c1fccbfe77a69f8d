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
 * Full Logic Points consumer for PIC32.
 * Receives a byte buffer of tagged entries holding an Address (4 bytes) and a count, optionally with a timestamp.
 * Either counts the addresses into a map or sends the byte buffer unchanged to the data consumers.
 */

public class DefCpFLPds7PIC32SSMDC4bConsumer extends DefITConsumer implements OutputDataFormatInterface, OverrunHandlingInterface 
{
    protected boolean cIsDone = true;
    /**
     * Entry size in bytes when no timestamp is included: one tag byte followed by four address
     * bytes.
     */
    public static final int SSMFLP5_ENTRY_SIZE = 0x05;
    /**
     * Entry size in bytes when a timestamp is included; GetNextRecordSize adds six more when
     * cRequest is 0.
     */
    public static final int SSMFLP11_ENTRY_SIZE = 0x0B;
    /**
     * Trailing bytes of an incomplete entry, held until the next receive call; set to null on
     * submit, remove and clearOverrunCondition.
     */
    protected byte[] cOverrun = null;
    /**
     * Keys are 32-bit addresses and values are hit counts; it is filled only while cUseMap is
     * true.
     */
    private Map<Long,Long> cAddressMap;
    private boolean cUseMap;
    private boolean cIncludesTimeStamp = false;
    /**
     * Takes the request info from the last submitRequest; -1 means no request has been submitted.
     */
    private int cRequest = -1;
        
    public DefCpFLPds7PIC32SSMDC4bConsumer(TdcUtilitiesInterface tdcUtils)
    {
        super(tdcUtils); 
        setupMapUsage(false);
    }
    
    public DefCpFLPds7PIC32SSMDC4bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer)
    {
        super(tdcUtils, consumer); 
        setupMapUsage(false);
    }
    
    public DefCpFLPds7PIC32SSMDC4bConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits)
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
        // any other value, including a missing TraceAccessInfo, passes plain 5-byte entries
        // through.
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

    
    // Receive a byte array representing Address & Count pairs or Address, Count, Timestamp, dependent on consumer selection 
    // Format is determined by specific consumer.
    
    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) 
    {
        // The flag guards against nested calls from the same thread while consumers run;
        // synchronized alone would allow those because Java locks are reentrant.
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
                // The combined buffer is sized with count, which matches mCount at this point; for
                // example 3 leftover bytes plus a 12-byte packet give 15 bytes, exactly 3 entries.
                newBuffer = new byte[len + count];
                System.arraycopy(cOverrun, 0, newBuffer, 0, len);
                System.arraycopy(mData, 0, newBuffer, len, mCount);
                mCount += len;
                mData = newBuffer;
                cOverrun = null;
            }
            // Only whole 5-byte entries are counted; for example 23 bytes gives 4 entries and 3
            // bytes carried over.
            len = mCount % SSMFLP5_ENTRY_SIZE;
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
                for (int i = 0; i < mCount; i += SSMFLP5_ENTRY_SIZE)
                {
                    // byte 0 is skipped; bytes 1 - 4 hold the address, LSB first
                    long address = mData[i + 1] & 0xffL;
                    address = address | ((mData[i+2] & 0xffL) << 8);
                    address = address | ((mData[i+3] & 0xffL) << 16);
                    address = address | ((mData[i+4] & 0xffL) << 24);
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
            mCount = 0;  // we actually return no data ;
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
                        // get all the consumers for this upload request and send the data to them.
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
        // The map is cleared only in map mode; other modes leave it alone.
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
                      (StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE.getValue() << 20) | 0x1040000;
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
                if (cRequest == 0) 
                    return SSMFLP11_ENTRY_SIZE + 6;
                else
                    return SSMFLP11_ENTRY_SIZE;
            }
            else 
                return SSMFLP5_ENTRY_SIZE;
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
                entrySize = SSMFLP11_ENTRY_SIZE;
                if (cRequest == 0) 
                    entrySize += 6;
            }
            else 
                entrySize = SSMFLP5_ENTRY_SIZE;
            
           sdfi.setAll( null,
                         -1L,
                         -1,
                         0,
                         4,
                         StreamingDataEnums.eSDDataOrder.SD_DATA_ORDER_LSBYTE_TO_MSBYTE,
                         1,  // a Tag is present
                         StreamingDataEnums.eSDTagOrder.SD_TAG_ORDER_BEFORE_DATA, 
                         3, 
                         entrySize  );
            return sdfi;        
        }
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
                return SSMFLP11_ENTRY_SIZE + 6;
            else
                return SSMFLP11_ENTRY_SIZE;
        }
        else 
            return SSMFLP5_ENTRY_SIZE;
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
