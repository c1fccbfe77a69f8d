/*
 * Keeps a fixed-size in-memory ring of bytes that can be written and read as raw bytes or as
 * fixed-size records. A caller opens it for write or read with open, moves data with
 * write/writeRecord or read/readRecord, and then calls close. Content survives close, so data
 * written in one session can be read in the next. A write that runs past the end wraps to index 0
 * and overwrites the oldest bytes; once that has happened, read indexes count from the oldest
 * byte. Results use the CircularFileBuffer constants, which are negative except CFB_NO_ERROR, so
 * count-returning methods can return them in the same int.
 */
package com.microchip.mplab.open.util.circularfilebuffer;

public class CircularBuffer 
{
    private boolean cIsOpen = false;
    private int cSelect;
    /**
     * Array position of the next write; after a wrap it is also the position of the oldest stored
     * byte, which read treats as logical index 0.
     */
    private int cNextWriteIndex = 0;
    private int cRecordSize = 1;
    private int cMaxBufferSize = 32768;
    /**
     * Bytes held; it is set to cMaxBufferSize on the first wrap and stops growing after that.
     */
    private int cBufferCount = 0;
    /**
     * Set by the first write that runs past the end and cleared only by reset; it switches read
     * and getActiveRecordCount to wrap-aware logic.
     */
    private boolean cBufferWrapped;
    private byte[] cBuffer = null;
   
    public CircularBuffer()
    {
        reset();
    }
    /**
     * this() allocates at the default size first; reset() then reallocates the array at the given
     * size.
     */
    public CircularBuffer(int maxBufferSize) 
    {
        this();
        this.cMaxBufferSize = maxBufferSize;
        reset();
    }    

    /**
     * A record size larger than the buffer is ignored, leaving the size at 1; reset then
     * reallocates and empties the buffer.
     */
    public CircularBuffer(int maxBufferSize, int recordSize) 
    {
        this(maxBufferSize);
        if(recordSize <= this.cMaxBufferSize)
        {        
            this.cRecordSize = recordSize;
        }
        reset();
    }    

    /**
     * Changing the size empties the buffer through reset; if reset cannot allocate, the old size
     * value is put back and the error code is returned.
     */
    public int setMaxBufferSize(int maxBufferSize) 
    {
        if(maxBufferSize < cRecordSize)
        {
            return CircularFileBuffer.CFB_INVALID_PARAMETER;
        }        
        int temp = cMaxBufferSize;
        cMaxBufferSize = maxBufferSize;    

        int result = reset();
        if(result != CircularFileBuffer.CFB_NO_ERROR)
        {
            cMaxBufferSize = temp;
        }        
        return result;
    }    

    /**
     * Follows the same steps as setMaxBufferSize: it rejects a record larger than the buffer,
     * empties the buffer, and restores the old record size if reset fails.
     */
    public int setRecordSize(int recordSize) 
    {
        if(recordSize > cMaxBufferSize)
        {
            return CircularFileBuffer.CFB_INVALID_PARAMETER;
        }
        int temp = cRecordSize;
        cRecordSize = recordSize;
        int result = reset();
        if(result != CircularFileBuffer.CFB_NO_ERROR)
        {
            cRecordSize = temp;
        }        
        return result;
    }    
    
    /**
     * Only a write open with reset true empties the buffer; a read open keeps what was written.
     * Opening again without closing returns CFB_ALREADY_OPEN and leaves the earlier mode in place.
     */
    public int open(int select, boolean reset)
    {
        if(cIsOpen)
        {
            return CircularFileBuffer.CFB_ALREADY_OPEN;
        }
        cSelect = select;
        if((select == CircularFileBuffer.CFB_WRITE) && reset)
        {
            reset();
        }
        cIsOpen = true;
        return CircularFileBuffer.CFB_NO_ERROR;
    }
    
    public int close()
    {
        if(cIsOpen)
        {
            cIsOpen = false;
        }
        else
        {
            return CircularFileBuffer.CFB_NOT_OPEN;
        }
        return CircularFileBuffer.CFB_NO_ERROR;
    }
    
    /**
     * The closed case returns a negative code, which is why getRecordCount and
     * getActiveRecordCount divide only a result of at least zero.
     */
    public int getSize()
    {
        if(!cIsOpen)
        {
            return CircularFileBuffer.CFB_NOT_OPEN;
        }
        return cBufferCount;
    }
    
    public int getRecordLength()
    {
        if(!cIsOpen)
        {
            return CircularFileBuffer.CFB_NOT_OPEN;
        }
        return cRecordSize;
    }

    /**
     * Integer division drops a trailing partial record, e.g. 25 bytes with 8-byte records gives 3.
     */
    public int getRecordCount()
    {
        int result = getSize();
        if(result >= 0)
        {
            result /= cRecordSize;
        }      
        return result;
    }
    
    public int getActiveRecordCount()
    {
        int result = getSize();
        if(result >= 0)
        {
            if(cBufferWrapped)
            {
                result /= cRecordSize;
            }
            else
            {
                result = cNextWriteIndex / cRecordSize;
            }
        }
        return result;
    }

    /**
     * Copies count bytes from srcData at srcStart and returns count, or CFB_NOT_OPEN unless open
     * for write. The loop fills to the end of the array, wraps to 0 and repeats while the rest
     * still overruns, so a write longer than the buffer laps it. Example: size 10, cNextWriteIndex
     * 8, count 5 copies 2 bytes to 8..9, wraps, copies 3 to 0..2 and leaves cNextWriteIndex at 3.
     */
    public int write(byte[] srcData, int srcStart, int count)
    {
        if(!cIsOpen || (cSelect != CircularFileBuffer.CFB_WRITE))
        {
            return CircularFileBuffer.CFB_NOT_OPEN;
        }
        
        int bytesWritten = 0;
        while((cNextWriteIndex + count) > cMaxBufferSize)
        {
            int n = (cMaxBufferSize - cNextWriteIndex);
            System.arraycopy(srcData, srcStart, cBuffer, cNextWriteIndex, n);
            cNextWriteIndex = 0;
            count -= n;
            srcStart += n;
            bytesWritten += n;
            cBufferCount = cMaxBufferSize;
            cBufferWrapped = true;
        }

        if(count > 0)
        {
            System.arraycopy(srcData, srcStart, cBuffer, cNextWriteIndex, count);
            cNextWriteIndex += count;
            bytesWritten += count;
            if(!cBufferWrapped)
            {
                cBufferCount += count;
            }
        }
        
        return bytesWritten;
    }
    
    /**
     * Turns records into bytes for write, then turns the bytes written back into whole records.
     */
    public int writeRecord(byte[] srcData, int srcStart, int recordCount)
    {
        if(!cIsOpen || (cSelect != CircularFileBuffer.CFB_WRITE))
        {
            return CircularFileBuffer.CFB_NOT_OPEN;
        }
        int count = write(srcData, srcStart, recordCount * cRecordSize);
        if(count >= 0)
        {
            count /= cRecordSize;
        }        
        return count;
    }
    
    /**
     * Copies up to count bytes from logical index into dstBuf at dstStart and returns the clipped
     * count. It returns CFB_NOT_OPEN unless open for read, and CFB_OUT_OF_BOUNDS when an unwrapped
     * buffer holds nothing at index.
     */
    public int read(byte[] dstBuf, int dstStart, int index, int count)
    {
        int nextAccess;
        if(!cIsOpen || (cSelect != CircularFileBuffer.CFB_READ))
        {
            return CircularFileBuffer.CFB_NOT_OPEN;
        }
        
        if(cBufferWrapped)
        {
            if((index + count) > cMaxBufferSize)
            {
                count = cMaxBufferSize - index;
            }
            
            // Offsets the logical index from the oldest byte and wraps past the end. Example: size
            // 10, cNextWriteIndex 3, index 5, count 4 gives position 8; because 8 + 4 passes 10,
            // bytes 8..9 and then 0..1 are copied.
            nextAccess = (cNextWriteIndex + index > cMaxBufferSize) ? (cNextWriteIndex + index - cMaxBufferSize) : (cNextWriteIndex + index);
                       
            if((nextAccess + count) > cMaxBufferSize)
            {
                int n = (cMaxBufferSize - nextAccess);
                System.arraycopy(cBuffer, nextAccess, dstBuf, dstStart, n);
                System.arraycopy(cBuffer, 0, dstBuf, (dstStart + n), (count - n));
            }
            else
            {
                System.arraycopy(cBuffer, nextAccess, dstBuf, dstStart, count);
            }
        }
        else 
        {
            // Unwrapped data runs from 0 to cNextWriteIndex, so only an index below that is
            // readable, and the count is trimmed to the bytes stored.
            if(index < cNextWriteIndex)
            {
                if((index + count) > getSize())
                {
                    count = (getSize() - index);
                }            
                System.arraycopy(cBuffer, index, dstBuf, dstStart, count);                    
            }   
            else
            {
                count = CircularFileBuffer.CFB_OUT_OF_BOUNDS;
            }
        }
        
        return count;
    }

    /**
     * Scales record index and count to bytes, then divides the result back, so a partly read
     * record is not counted.
     */
    public int readRecord(byte[] dstBuf, int dstStart, int recordIndex, int recordCount)
    {
        if(!cIsOpen || (cSelect != CircularFileBuffer.CFB_READ))
        {
            return CircularFileBuffer.CFB_NOT_OPEN;
        }
        int count = read(dstBuf, dstStart, recordIndex * cRecordSize, recordCount * cRecordSize);
        if(count >= 0)
        {
            count /= cRecordSize;
        }                
        return count;
    }
    
    /**
     * Clears the counters and wrap flag before allocating a new zeroed array, so they are cleared
     * even when allocation fails.
     */
    public int reset()
    {
        int result = CircularFileBuffer.CFB_NO_ERROR;
        cNextWriteIndex = 0;
        cBufferCount = 0;
        cBufferWrapped = false;
        try
        {
            cBuffer = new byte[cMaxBufferSize];
        }
        catch(OutOfMemoryError e)
        {
            result = CircularFileBuffer.CFB_OUT_OF_BOUNDS;
        }
        catch(Exception e)
        {
            result = CircularFileBuffer.CFB_OUT_OF_BOUNDS;                
        }
        return result;
    }

}
