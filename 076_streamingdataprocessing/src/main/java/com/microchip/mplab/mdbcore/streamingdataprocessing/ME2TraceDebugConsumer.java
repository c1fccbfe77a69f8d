/*
 * Captures raw trace bytes into a size-capped circular file so they can be read back as one-byte
 * entries. Construction calls reset, which builds the circular file buffer from the current file
 * name and size cap; every receive overload that takes a byte array and a count ends in one
 * synchronized method that appends to that buffer. open and close pair up through an in-use flag,
 * while setFileName and setMaxFileSize go through reInitialize, which replaces the buffer and
 * restores its record type and open state. A list of data consumers with a per-consumer limits
 * flag is kept alongside.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularFileBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ME2TraceDebugConsumer extends DefME2TraceConsumer 
{
    /**
     * Replaced by reset and reInitialize; after construction it is null only inside reInitialize,
     * between clearing it and calling initialize.
     */
    private CircularFileBuffer cCircularFile = null;
    /**
     * The long literal keeps the product, 50,000,000 bytes, in long arithmetic; it doubles as the
     * entry limit because entries are one byte.
     */
    private long               cMaxFileSize = 50 * 1000000L;       // (50MB)
    /**
     * Set by open and cleared by close and reset, so a second open returns -101 and a close
     * without an open returns -105.
     */
    private boolean            cCircularFileInUse = false;
    /**
     * Default path in the user's home directory; setFileName replaces it and rebuilds the buffer.
     */
    private String             cFileName = System.getProperty("user.home") + File.separatorChar + "rawME2TraceFile.bin";
    /**
     * Set by reset; receive refuses data with -6 until it is true.
     */
    private boolean            cFileInitialized = false;

    /**
     * Kept in step with cUseConsumerLimitsMap: each add and remove touches both.
     */
    private ArrayList<DataConsumerInterface> cConsumerList;
    private Map<DataConsumerInterface,Boolean> cUseConsumerLimitsMap;
    
    // A reference to the streaming data utilities
    protected TdcUtilitiesInterface       cTdcUtils;

    private boolean           cIsDone;
    
    /**
     * Calling reset here means the buffer exists and receive accepts data as soon as the object is
     * built.
     */
    public ME2TraceDebugConsumer(TdcUtilitiesInterface tdcUtils)
    {
        super(false);
        cTdcUtils = tdcUtils;
        cConsumerList = new ArrayList<DataConsumerInterface>();
        cUseConsumerLimitsMap = new HashMap<DataConsumerInterface,Boolean>();
                
        reset();
    }

    /**
     * No duplicate check is needed because the list is always empty right after the delegated
     * constructor.
     */
    public ME2TraceDebugConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer)
    {
        this(tdcUtils);
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, false);
    }
    
    public ME2TraceDebugConsumer(TdcUtilitiesInterface tdcUtils, DataConsumerInterface consumer, boolean useLimits)
    {
        this(tdcUtils);
        cConsumerList.add(consumer);
        cUseConsumerLimitsMap.put(consumer, useLimits);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //      INTERFACE
    //
    ///////////////////////////////////////////////////////////////////////////
    
    public synchronized int submitRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils)
    {
        int result = 0;
        
        // The request gets a fresh tag and this object as its primary consumer before any
        // rerouting below.
        sdObj.setTag(StreamingDataObject.GetNextAvailableTagID());
        sdObj.setPrimaryConsumer(this);
        
        // If debug data streaming is active, reconfigure it to route all data to the
        // debug primary consumer rather than the primary consumer that was previously set.
        if ( tdcUtils.debugGetDebugFlag() )
        {
            tdcUtils.debugSetPrimaryConsumer(this);
        }
        
        return result;
    }

    /**
     * Returns 0 without changing any state.
     */
    public synchronized int removeRequest(StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils)
    {
        int result = 0;

        return result;
    }

    public int addConsumer(DataConsumerInterface consumer)
    {
        // A consumer already in the list is left alone, so a second add with a different useLimits
        // value keeps the first value.
        if ( !cConsumerList.contains(consumer) )
        {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, false);
        }
        return 0;
    }
    public int addConsumer(DataConsumerInterface consumer, boolean useLimits)
    {
        if ( !cConsumerList.contains(consumer) )
        {
            cConsumerList.add(consumer);
            cUseConsumerLimitsMap.put(consumer, useLimits);
        }
        return 0;
    }
    public int removeConsumer(DataConsumerInterface consumer)
    {
        // Returns -5 when the consumer was never added, 0 once it and its limits entry are
        // removed.
        int result = -5;
        
        if ( cConsumerList.contains(consumer) )
        {
            cConsumerList.remove(consumer);
            cUseConsumerLimitsMap.remove(consumer);
            result = 0;
        }
        return result;
    }

    public int updateCapabilities(TdcUtilitiesInterface tdcUtils)
    {
        return 0;
    }

    public synchronized int receive(long destination, int count, byte[] data, Object originator)
    {
        // Reports -6 when the buffer has not yet been built by reset.
        if (!cFileInitialized)
        {
            return -6;
        }
        
        // Only the first count bytes of data, starting at index 0, are written; destination and
        // originator play no part.
        cCircularFile.write(data, 0, count);
        
        return 0;
    }

    public synchronized int receive(int connectionId, long destination, int count, byte[] data, Object originator)
    {
        // These overloads drop the connection id and the threading choice and reuse the
        // synchronized receive; Java monitors are reentrant, so the nested call does not block.
        return this.receive(destination, count, data, originator);
    }

    public synchronized int receiveNoThreading(long destination, int count, byte[] data, Object originator)
    {
        return this.receive(destination, count, data, originator);
    }

    public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data, Object originator)
    {
        return this.receive(destination, count, data, originator);
    }

    public synchronized int receiveClone(long destination, int count, byte[] data, Object originator)
    {
        // The clone forms and the Object forms all return -4 and store nothing.
        int result = -4;
               
        return result;
    }
    
    public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data, Object originator)
    {
        int result = -4;
               
        return result;
    }
    
    public synchronized int receive(Object data, Object originator)
    {
        int result = -4;
           
        return result;
    }
    
    public synchronized int receiveNoThreading(Object data, Object originator)
    {
        int result = -4;
                
        return result;
    }
    
    public synchronized int receiveClone(Object data, Object originator)
    {
        int result = -4;
        
        return result;
    }

    public Object getLimits() 
    {
        return null;
    }

    public boolean isDone()
    {        
        return cIsDone;
    }

    /**
     * Marks the consumer done and not in use, then builds a new buffer from the current cFileName
     * and cMaxFileSize.
     */
    public int reset()
    {
         cIsDone = true;
         cCircularFileInUse = false;
         
         // The new buffer is created closed, which is why cCircularFileInUse is cleared above and
         // reInitialize reopens it itself.
         cCircularFile = new CircularFileBuffer(cFileName, cMaxFileSize, 1);
         cFileInitialized = true;
         
         return 0;
    }

    public int open(int access, boolean reset)
    {
        int result = 0;
        
        // Only one open is allowed at a time; the third argument 1 is passed as the open options
        // on every call.
        if ( !cCircularFileInUse )
        {
            cCircularFile.open(access, reset, 1);
            cCircularFileInUse = true;
        }
        else
        {
            result = -101;
        }
        
        return result;
    }

    public int close()
    {
        int result = 0;
        
        if ( cCircularFileInUse )
        {
            cCircularFile.close();
            cCircularFileInUse = false;
        }
        else
        {
            result = -105;
        }
        
        return result;
    }

    @Override
    public int getEntrySize()
    {
        // Each entry is a single byte, matching the record size of 1 set in reInitialize.
        return 1;
    }

    @Override
    public long getEntryCount()
    {
        // -12 is returned when no buffer exists.
        long result = -12;
        
        if ( cCircularFile != null )
        {
            result = cCircularFile.getRecordCount();
        }
        
        return result;
    }

    @Override
    public long getEntryLimit()
    {
        // With one-byte entries the entry limit equals the byte cap, for example 50,000,000
        // entries for the default 50,000,000 bytes.
        return cMaxFileSize;
    }

    @Override
    public int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount)
    {
        int result = -12;
        
        if ( cCircularFile != null )
        {
            // Copies entryCount entries starting at entryIndex into dstBuf from dstStart,
            // returning whatever the buffer reports.
            result = cCircularFile.readRecord(dstBuf, dstStart, entryIndex, entryCount);
        }
        
        return result;
    }

    @Override
    public int getRecordType()
    {
        return -4;
    }

    @Override
    public int resetFile()
    {
        int result = -12;
        
        if ( cCircularFile != null )
        {
            result = cCircularFile.clear();
        }
        
        return result;
    }

    @Override
    public int setEntrySize(int i)
    {
        return -4;
    }

    @Override
    public long setMaxFileSize(long numberOfBytes)
    {
        // The old size is returned, so changing from the default to 10,000,000 returns 50,000,000.
        long oldSize = cMaxFileSize;
        
        cMaxFileSize = numberOfBytes;
        
        if (cCircularFile != null)
        {
            cCircularFile.setMaxFileSize(cMaxFileSize);
        }
        
        // reInitialize builds a fresh buffer from the updated cMaxFileSize, so the new cap holds
        // even for the replacement file.
        this.reInitialize();
        
        return oldSize;
    }

    @Override
    public long getMaxFileSize()
    {
        return cMaxFileSize;
    }

    @Override
    public long setEntryLimit(long l)
    {
        return -4;
    }

    @Override
    public int setFileName(String filePathName)
    {
        this.cFileName = filePathName.substring(0);
        // The buffer is rebuilt at the new path; if the old file was open, the new one is reopened
        // the same way.
        this.reInitialize();
        return 0;
    }

    @Override
    public String getFileName()
    {
        return this.cFileName;
    }

    @Override
    public int setRecordType(int i)
    {
        int result = -12;
        
        if ( cCircularFile != null )
        {
            result = cCircularFile.setRecordType(i);
        }
                
        return result;
    }

    public int initialize()
    {
        // Builds the buffer only when none exists, so calling it twice does not replace a live
        // buffer.
        if ( cCircularFile == null )
        {
            this.reset();
        }
        
        return 0;
    }

    protected void reInitialize()
    {
        // f records whether the old buffer was open, so the new one is reopened only in that case.
        boolean f = false;
        int lastAccess = 0;
        int lastOptions = 0;
        int recordType  = 0;
        
        if ( cCircularFile != null )
        {
            // Record type and open settings must be read before the reference is cleared, or they
            // would be lost.
            recordType = cCircularFile.getRecordType();

            if ( cCircularFile.isOpen() )
            {
                lastAccess = cCircularFile.getLastOpenAccess();
                lastOptions = cCircularFile.getLastOpenOptions();
                cCircularFile.close();
                f = true;
            }
        }
        // Clearing the field makes initialize fall through to reset, which creates a buffer at the
        // current name and size.
        cCircularFile = null;
        
        this.initialize();
        
        // reset does not carry these over, so the saved record type and a record size of 1 are
        // applied to the new buffer.
        cCircularFile.setRecordType(recordType);
        cCircularFile.setRecordSize(1);

        // reopen the new file the way the old one was open
        if ( f && (cCircularFile != null) )
        {
            // reset left cCircularFileInUse false, so it is set back to true after reopening with
            // the saved access and options and true for the reset argument.
            cCircularFile.open(lastAccess, true, lastOptions);
            cCircularFileInUse = true;
        }
    }
}
