/*
 * Keeps a first-in, first-out ring of bytes in memory. initialize allocates it once, insertData
 * appends at cBufferIn, extractData removes from cBufferOut in the same order, and
 * resetBufferPointers empties it. Each pointer is advanced before use, so it names the slot last
 * written or last read. An insert is accepted only while the stored count stays below the array
 * size, so an array of n bytes holds at most n - 1.
 */
package com.microchip.mplab.open.util.circularfilebuffer;

public class CircularMemoryByteBuffer 
{
    public static final int CMB_BYTE_NO_ERROR = 0;
    public static final int CMB_BYTE_NOT_INITIALIZED = -1;
    public static final int CMB_BYTE_ALREADY_INITIALIZED = -2;
    public static final int CMB_BYTE_ALLOCATION_FAILURE = -3;
    public static final int CMB_BYTE_BUFFER_FULL = -4;
    public static final int CMB_BYTE_BUFFER_EMPTY = -5;    

    private boolean cInitialized = false;
    /**
     * Inserts and extracts lock on cLock, while initialize, reset and count lock on this. Reset
     * also takes cLock; otherwise the two groups don't exclude each other.
     */
    private final Object cLock;
    protected byte [] cDataBuffer;
    /**
     * Slot of the most recent insert; it equals cBufferOut only when the buffer is empty.
     */
    protected int cBufferIn;
    protected int cBufferOut;
    protected int cBufferSize = 0;
    protected int cBufferCount = 0;

    public CircularMemoryByteBuffer() 
    {
        cLock = new Object();
    }

    /**
     * Allocates only once; later calls return CMB_BYTE_ALREADY_INITIALIZED. A negative size throws
     * NegativeArraySizeException, reported as CMB_BYTE_ALLOCATION_FAILURE. A size of 0 succeeds,
     * but every insert then reports full.
     */
    public synchronized int initialize(int bufferSize) 
    {
        if(cInitialized)
        {
            return CMB_BYTE_ALREADY_INITIALIZED;
        }
        int result = CMB_BYTE_NO_ERROR;
        try 
        {
            cDataBuffer = new byte[bufferSize];
            cBufferIn = 0;
            cBufferOut = 0;
            cBufferCount = 0;
            cBufferSize = bufferSize;
            cInitialized = true;
        } 
        catch(Exception e)
        {
            result = CMB_BYTE_ALLOCATION_FAILURE;
        }
        return result;
    }

    /**
     * Empties the buffer by resetting the pointers and count; stored bytes stay until later
     * inserts overwrite them.
     */
    public synchronized int resetBufferPointers() 
    {
        int result = CMB_BYTE_NOT_INITIALIZED;
        if(cInitialized)
        {
            synchronized(cLock)
            {
                cBufferIn = 0;
                cBufferOut = 0;
                cBufferCount = 0;
            }
            result = CMB_BYTE_NO_ERROR;
        }
        return result;
    }

    public synchronized int getBufferCount()
    {
        if(cInitialized)
        {
            return cBufferCount;
        }
        return CMB_BYTE_NOT_INITIALIZED;        
    }
    
    public int insertData(byte data)
    {
        if(!cInitialized)
        {
            return CMB_BYTE_NOT_INITIALIZED;
        }
        synchronized(cLock)
        {
            // Example: with an array of 4, the third byte brings the count to 3 and a fourth is
            // refused as full.
            if((cBufferCount + 1) < cBufferSize)
            {
                int tempNextWrite = (cBufferIn + 1) % cBufferSize;
                cDataBuffer[tempNextWrite] = data;
                cBufferCount += 1;
                cBufferIn = tempNextWrite;
            }
            else
            {
                return CMB_BYTE_BUFFER_FULL;
            }
        }
        return CMB_BYTE_NO_ERROR;
    }

    /**
     * All or nothing: either all count bytes from data[0] fit or none are written. Example: an
     * array of 8 holding 3 bytes accepts 4 more (7 < 8) but refuses 5.
     */
    public int insertData(byte [] data, int count)
    {
        if(!cInitialized)
        {
            return CMB_BYTE_NOT_INITIALIZED;
        }
        synchronized(cLock)
        {
            if((count + cBufferCount) < cBufferSize)
            {
                int tempNextWrite = cBufferIn;
                for(int i = 0; i < count; i++)
                {
                    tempNextWrite = (tempNextWrite + 1) % cBufferSize;
                    cDataBuffer[tempNextWrite] = data[i];
                }
                cBufferCount += count;
                cBufferIn = tempNextWrite;
            }
            else
            {
                return CMB_BYTE_BUFFER_FULL;
            }
        }
        return CMB_BYTE_NO_ERROR;
    }
    
    /**
     * Works like the two-argument form but reads data from index start.
     */
    public int insertData(byte [] data, int start, int count)
    {
        if(!cInitialized)
        {
            return CMB_BYTE_NOT_INITIALIZED;
        }
        synchronized(cLock)
        {
            if((count + cBufferCount) < cBufferSize)
            {
                int tempNextWrite = cBufferIn;
                for(int i = 0; i < count; i++)
                {
                    tempNextWrite = (tempNextWrite + 1) % cBufferSize;
                    cDataBuffer[tempNextWrite] = data[i + start];
                }
                cBufferCount += count;
                cBufferIn = tempNextWrite;
            }
            else
            {
                return CMB_BYTE_BUFFER_FULL;
            }
        }
        return CMB_BYTE_NO_ERROR;
    }

    /**
     * Copies up to count bytes, oldest first, into dstData from index 0 and returns how many were
     * copied; an empty buffer returns CMB_BYTE_BUFFER_EMPTY.
     */
    public int extractData(byte [] dstData, int count)
    {
        if(!cInitialized)
        {
            return CMB_BYTE_NOT_INITIALIZED;
        }
        int actCount;
        synchronized(cLock)
        {
            if(cBufferIn != cBufferOut)
            {
                actCount = count;
                // A request larger than the stored count is clipped, e.g. asking for 10 with 3
                // stored copies 3.
                if(actCount > cBufferCount)
                {
                    actCount = cBufferCount;
                }
                int tempNextRead = cBufferOut;
                for(int i = 0; i < actCount; i++)
                {
                    tempNextRead = (tempNextRead + 1) % cBufferSize;
                    dstData[i] = cDataBuffer[tempNextRead];
                    cBufferCount--;
                }
                cBufferOut = tempNextRead;
            }
            else
            {
                return CMB_BYTE_BUFFER_EMPTY;
            }
        }
        return actCount;
    }

    /**
     * Works like the two-argument form but fills dstData from index start.
     */
    public int extractData(byte[] dstData, int start, int count)
    {
        if(!cInitialized)
        {
            return CMB_BYTE_NOT_INITIALIZED;
        }
        int actCount;
        synchronized(cLock)
        {
            if(cBufferIn != cBufferOut)
            {
                actCount = count;
                if(actCount > cBufferCount)
                {
                    actCount = cBufferCount;
                }
                int tempNextRead = cBufferOut;
                for(int i = 0; i < actCount; i++)
                {
                    tempNextRead = (tempNextRead + 1) % cBufferSize;
                    dstData[i + start] = cDataBuffer[tempNextRead];
                    cBufferCount--;
                }
                cBufferOut = tempNextRead;
            }
            else
            {
                return CMB_BYTE_BUFFER_EMPTY;
            }
        }
        return actCount;
    }
}
