/*
 * Stores a ring of bytes or fixed-size records in a file whose usable length, workingFileSize, is
 * maxFileSize rounded down to a whole number of records. The setters work only while the file is
 * closed. open then selects write or read: write/writeRecord add data and wrap to the file start
 * over the oldest data, while read/readRecord address bytes counted from the oldest one. A sidecar
 * index file holds the wrap flag, write offset, record type, record size and extended info, so a
 * later open can find where the oldest data begins. In read mode an optional byte pattern is
 * searched for at open, and readRecord then counts records from the first match.
 */
package com.microchip.mplab.open.util.circularfilebuffer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.IntStream;

public class CircularFileBuffer 
{
    private RandomAccessFile file = null;
    private String fileName;
    private long maxFileSize = 1024 * 1024;
    /**
     * Capacity at which writes wrap; calculateWorkingFileSize keeps it in step with maxFileSize
     * and recordSize.
     */
    private long workingFileSize = 1024 * 1024;
    /**
     * Byte offset where the next write lands; once fileWrapped is set it is also the offset of the
     * oldest byte, which read treats as logical index 0.
     */
    private long nextWriteAccess = 0;
    private int options = 0;
    private boolean fileWrapped = false;
    private int recordType = CFB_RECORD_TYPE_DEFAULT;
    private int recordSize = 1;
    /**
     * Like recordType, a caller-defined value that is only stored, returned and saved in the index
     * file; it starts at -1.
     */
    private long extendedRecordInfo = -1;

    private final boolean isBuffered = false;
    private final int maxBufferSize = 1024 * 1024;
    private int bufferCount = 0;
    private byte[] buffer = null;
    /**
     * Mode of the current or last open; read, write and their record forms refuse to run unless it
     * matches.
     */
    private int accessMode = CFB_NOT_OPEN;

    /**
     * Bytes skipped at open before the first pattern match; readRecord adds it to every record's
     * byte index.
     */
    private long matchPatternOffset = 0;
    private int matchPatternLength = 0;
    /**
     * Keys are byte offsets within the match window and values are the expected bytes, compared
     * against signed Java bytes, so a value of -1 matches byte 0xFF.
     */
    private Map<Integer,Integer> matchPattern = null;

    public CircularFileBuffer(String filePathAndName)
    {
        fileName = filePathAndName;
    }

    public CircularFileBuffer(String filePathAndName, long maxFileSize) 
    {
        this(filePathAndName);
        this.maxFileSize = maxFileSize;
        workingFileSize = maxFileSize;
    }    

    /**
     * A record size outside 1..maxFileSize is ignored, leaving the size at 1. Example: maxFileSize
     * 1000 with 24-byte records gives a working size of 984, because 1000 % 24 is 16.
     */
    public CircularFileBuffer(String filePathAndName, long maxFileSize, int recordSize) 
    {
        this(filePathAndName, maxFileSize);
        if(recordSize <= this.maxFileSize && recordSize >= 1)
        {
            this.recordSize = recordSize;
        }
        calculateWorkingFileSize();
    }
    
    public int setFileName(String filePathAndName)
    {
        if(file != null)
        {
            return CFB_ALREADY_OPEN;
        }
        fileName = filePathAndName;
        return CFB_NO_ERROR;
    }

    /**
     * Refuses while a file is open, then recomputes the working size.
     */
    public int setMaxFileSize(long maxFileSize)
    {
        if(file != null)
        {
            return CFB_ALREADY_OPEN;
        }
        this.maxFileSize = maxFileSize;
        calculateWorkingFileSize();
        return CFB_NO_ERROR;
    }

    public int setRecordSize(int recordSize)
    {
        if(file != null)
        {
            return CFB_ALREADY_OPEN;
        }
        if(recordSize > maxFileSize || recordSize < 1)
        {
            return CFB_INVALID_PARAMETER;
        }
        this.recordSize = recordSize;
        calculateWorkingFileSize();
        return CFB_NO_ERROR;
    }

    public int setBufferedWrite(boolean enabled, int bufferSize)
    {
        return CFB_NOT_IMPLEMENTED;
    }

    /**
     * Returns the previous value so a caller can restore it.
     */
    public int setRecordType(int recordType)
    {
        int former = this.recordType;
        this.recordType = recordType;
        return former;
    }

    public long setExtendedRecordInfo(long info)
    {
        long former = extendedRecordInfo;
        extendedRecordInfo = info;
        return former;
    }

    /**
     * Opens the data file and returns CFB_NO_ERROR or a negative code; an IOException from any
     * file call becomes CFB_OPEN_ERROR.
     */
    public int open(int access, boolean reset, int options)
    {
        if(file != null)
        {
            return CFB_ALREADY_OPEN;
        }
        accessMode = access;
        int result = CFB_NO_ERROR;
        this.options = options;
        try
        {
            if(access == CFB_WRITE)
            {
                // Mode "rw" creates the data file if it is missing.
                file = new RandomAccessFile(fileName, "rw");
                if(reset)
                {
                    file.setLength(0);
                    nextWriteAccess = 0;
                    fileWrapped = false;
                }
                else
                {
                    // The index is read here whatever the options, and its result is not checked.
                    // If the index cannot be read, readLogIndex itself truncates the data file and
                    // restarts at offset 0.
                    readLogIndex(access);
                    if((options & CFB_OPTION_AUTO_ADJUST_FILE_INDEX) != 0)
                    {
                        // If the data file is empty or shorter than the saved offset, writing
                        // resumes at its current end and the data is treated as unwrapped.
                        long length = file.length();
                        if((length == 0) || (length < nextWriteAccess))
                        {
                            nextWriteAccess = length;
                            fileWrapped = false;
                        }
                    }
                    // writeToFile writes at the file's current pointer, so the pointer must sit on
                    // nextWriteAccess.
                    file.seek(nextWriteAccess);
                }
            }
            else
            {
                // Mode "r" throws when the file is missing, which the catch turns into
                // CFB_OPEN_ERROR. Without the persist option, fileWrapped and nextWriteAccess keep
                // the values this object already holds.
                file = new RandomAccessFile(fileName, "r");
                
                if((options & CFB_OPTION_PERSIST_FILE_INDEX) != 0)
                {
                    // Reading the index can also replace recordType and recordSize and recompute
                    // workingFileSize.
                    result = readLogIndex(access);
                }
                
                // A wrapped file begins at its oldest byte, which is the saved write position;
                // read() counts from there, so the search starts at logical index 0 either way.
                if(fileWrapped && ((options & CFB_OPTION_PERSIST_FILE_INDEX) != 0))
                {
                    file.seek(nextWriteAccess);
                }
                else
                {
                    file.seek(0);
                }
                
                if(matchPattern != null)
                {
                    // The codes are negative, so the minimum keeps an index-read error even when
                    // the search succeeds. A failed search has already closed the file.
                    result = Math.min(result, findMatchPatternOffset(0));
                }
            }
        }
        catch (IOException e)
        {
            result = CFB_OPEN_ERROR;
        }
        return result;
    }
    
    /**
     * Closes the data file and then, for a write session with the persist option, saves the index.
     * nextWriteAccess is first rounded down to a whole record (21 becomes 16 with 8-byte records),
     * and the object keeps that rounded value.
     */
    public int close()
    {
        if(file == null)
        {
            return CFB_NOT_OPEN;
        }
        int result = CFB_NO_ERROR;
        try 
        {
            file.close();
            file = null;
            if((accessMode == CFB_WRITE) && ((options & CFB_OPTION_PERSIST_FILE_INDEX) != 0) && (recordSize != 0))
            {
                nextWriteAccess = (nextWriteAccess - (nextWriteAccess % recordSize));
                result = writeLogIndex();
            }
        }
        catch (IOException e)
        {
            result = CFB_CLOSE_ERROR;
        }
        return result;
    }

    public boolean isOpen()
    {
        return file != null;
    }

    public int getLastOpenAccess()
    {
        return accessMode;
    }

    public int getLastOpenOptions()
    {
        return options;
    }

    /**
     * After a wrap this offset is where the oldest data starts.
     */
    public long getStartIndex()
    {
        return nextWriteAccess;
    }

    /**
     * Reports the physical file length, not workingFileSize, or a negative code.
     */
    public long getSize()
    {
        if(file == null)
        {
            return CFB_NOT_OPEN;
        }
        long result;
        try
        {
            result = file.length();
        } 
        catch (IOException e)
        {
            result = CFB_ACCESS_ERROR;
        }
        return result;
    }

    public int getRecordSize()
    {
        return recordSize;
    }

    /**
     * Passes negative codes through; otherwise it counts whole records in the file, dropping a
     * trailing partial one.
     */
    public long getRecordCount()
    {
        long result = getSize();
        if((result >= 0) && (recordSize > 1))
        {
            result /= recordSize;
        }        
        return result;
    }

    public int getRecordType()
    {
        return recordType;
    }

    public long getExtendedRecordInfo()
    {
        return extendedRecordInfo;
    }

    /**
     * A wrapped file counts every record in it; otherwise only the records written before
     * nextWriteAccess are counted.
     */
    public long getActiveRecordCount()
    {
        long result = getSize();
        if((result >= 0) && (recordSize > 0))
        {
            if(fileWrapped)
            {
                result = getSize() / recordSize;
            }
            else
            {
                result = nextWriteAccess / recordSize;
            }
        }
        return result;
    }
    
    /**
     * Stores a copy of the pattern for the next read open and clears any earlier match offset;
     * null removes the pattern. An empty map is rejected and leaves no pattern. The window length
     * is the highest key plus one, so keys {0, 3} give a 4-byte window.
     */
    public int setMatchPatternOnOpenForRead(Map<Integer,Integer> pattern)
    {
        if(file != null)
        {
            return CFB_FILE_MUST_BE_CLOSED;
        }        
        matchPattern = pattern != null ? new HashMap<>(pattern) : null;
        matchPatternLength = 0;
        matchPatternOffset = 0;
        if(matchPattern != null)
        {
            if(matchPattern.isEmpty())
            {
                matchPattern = null;
                return CFB_PATTERN_EMPTY;                
            }
            matchPatternLength = Collections.max(matchPattern.keySet()) + 1;
        }
        return CFB_NO_ERROR;
    }
    
    public Map<Integer,Integer> getMatchPatternOnOpenForRead()
    {
        return matchPattern;
    }

    /**
     * Returns the first index from srcIndex at which every pattern offset holds its expected byte,
     * or CFB_PATTERN_NOT_FOUND. maxIndex keeps idx plus the largest key inside srcData: with 10
     * bytes and largest key 3, idx runs from srcIndex up to 6.
     */
    public static long FindMatchPatternInBuffer(byte[] srcData, int srcIndex, Map<Integer,Integer> matchPattern) 
    {
        if(matchPattern == null || matchPattern.isEmpty())
        {
            return CFB_PATTERN_EMPTY;
        }
        
        int maxIndex = srcData.length - Collections.max(matchPattern.keySet());
        
        OptionalInt foundIndex = IntStream.range(srcIndex, maxIndex).filter(idx -> { return matchPattern.entrySet().stream()
                .allMatch(e -> {
                    // all need to match
                    return srcData[idx + e.getKey().intValue()] == e.getValue().intValue();                            
                });
            }).findFirst();
        
        return foundIndex.isPresent() ? foundIndex.getAsInt() : CFB_PATTERN_NOT_FOUND;
    }
    
    /**
     * The broad catch turns any exception escaping writeToFile, such as one from invalid array
     * bounds, into CFB_WRITE_ERROR.
     */
    public int write(byte[] srcData, int srcStart, int count)
    {
        if((file == null) || (accessMode != CFB_WRITE))
        {
            return CFB_NOT_OPEN;
        }
        
        int result = count;
        try
        {
            result = writeToFile(srcData, srcStart, count);
        } 
        catch(Exception e)
        {
            result = CFB_WRITE_ERROR;
        }
        return result;
    }
    
    /**
     * Converts records to bytes for write and back again; a partly written record is not counted.
     */
    public int writeRecord(byte[] srcData, int srcStart, int recordCount)
    {
        if((file == null) || (accessMode != CFB_WRITE))
        {
            return CFB_NOT_OPEN;
        }
        int count = write(srcData, srcStart, recordCount * recordSize);
        if(count >= 0)
        {
            if(recordSize > 0)
            {
                count /= recordSize;
            }
        }        
        return count;
    }
    
    /**
     * Reads up to count bytes from logical index into dstBuf and returns the clipped length or a
     * negative code. Indexes at or past workingFileSize are out of bounds.
     */
    public int read(byte[] dstBuf, int dstStart, long index, int count)
    {
        long nextAccess;
        
        if((file == null) || (accessMode != CFB_READ))
        {
            return CFB_NOT_OPEN;
        }
        
        if(index >= workingFileSize)
        {
            return CFB_OUT_OF_BOUNDS;
        }
        
        int result;
        if(fileWrapped)
        {
            int bytes = count;
            if((index + bytes) > workingFileSize)
            {
                bytes = (int) (workingFileSize - index);
            }
            // Offsets the logical index from the oldest byte and wraps past the end. Example:
            // working size 100, nextWriteAccess 30, index 60, count 20 gives offset 90; because 90
            // + 20 passes 100, 10 bytes come from 90..99 and 10 from 0..9.
            nextAccess = (nextWriteAccess + index > workingFileSize) ? (nextWriteAccess + index - workingFileSize) : (nextWriteAccess + index);
            try
            {
                file.seek(nextAccess);
                if((nextAccess + bytes) > workingFileSize)
                {
                    int n = (int) (workingFileSize - nextAccess);
                    file.read(dstBuf, dstStart, n);
                    file.seek(0);
                    file.read(dstBuf, (dstStart + n), (bytes - n));
                }
                else
                {
                    file.read(dstBuf, dstStart, bytes);
                }
                result = bytes;
            }
            catch (IOException e)
            {
                result = CFB_READ_ERROR;
            }
        }
        else 
        {
            try
            {
                int bytes = count;
                // Unwrapped data ends at nextWriteAccess, so a later index gives
                // CFB_OUT_OF_BOUNDS; the count is trimmed against the file length.
                if(index < nextWriteAccess)
                {
                    file.seek(index);
                    if((index + bytes) > getSize())
                    {
                        bytes = (int) (getSize() - index);
                    }            
                    file.read(dstBuf, dstStart, bytes);
                    result = bytes;
                }   
                else
                {
                    result = CFB_OUT_OF_BOUNDS;
                }
            }
            catch(IOException e)
            {
                result = CFB_READ_ERROR;
            }
        }
        
        return result;
    }

    public int readRecord(byte[] dstBuf, int dstStart, long recordIndex, int recordCount)
    {
        if((file == null) || (accessMode != CFB_READ))
        {
            return CFB_NOT_OPEN;
        }
        // Adding matchPatternOffset makes record 0 start at the first pattern match found at open.
        int count = read(dstBuf, dstStart, recordIndex * recordSize + matchPatternOffset, recordCount * recordSize);
        if(count >= 0)
        {
            if(recordSize > 0)
            {
                count /= recordSize;
            }
        }                
        return count;
    }
    
    /**
     * Works only while open for write. It closes the file, which may save the index, then reopens
     * with truncation and the same options.
     */
    public int reset()
    {
        if((file == null) || (accessMode != CFB_WRITE))
        {
            return CFB_NOT_OPEN;
        }
        close();
        return open(CFB_WRITE, true, options);
    }

    /**
     * Works only while closed. A truncating write open empties the file, and with the persist
     * option the close that follows saves an unwrapped index at offset 0. The open result is
     * returned.
     */
    public int clear()
    {
        if(file != null)
        {
            return CFB_FILE_MUST_BE_CLOSED;
        }
        int result = open(CFB_WRITE, true, options);
        close();
        return result;
    }

    /**
     * Slides a matchPatternLength-byte window forward one byte at a time through read, so logical
     * order and wrapping apply. It stops when every pattern offset matches or read returns no
     * data. On a match, the number of bytes skipped becomes matchPatternOffset.
     */
    private int findMatchPatternOffset(long startIndex) throws IOException
    {
        long index = startIndex;
        int result = CFB_NO_ERROR;
        int reslen;
        byte[] temp = new byte[matchPatternLength];
        boolean fpnf = true;
        long offset = 0L;
        boolean fd;
        
        do
        {
            reslen = read(temp, 0, index, matchPatternLength);
            if(reslen > 0)
            {
                fd = true;
                for(Integer key : matchPattern.keySet())
                {
                    if(temp[key.intValue()] != matchPattern.get(key).intValue())
                    {
                        fd = false;
                        break;
                    }
                }
                if(fd)
                {
                    fpnf = false;
                }
                else
                {
                    index++;
                    offset++;
                }
            }
        }
        while((reslen > 0) && (fpnf));
        
        // A negative read result means the window passed the readable data. The file is closed
        // here, so open returns CFB_PATTERN_NOT_FOUND and isOpen reports false.
        if(reslen < 0)
        {
            file.close();
            file = null;
            result = CFB_PATTERN_NOT_FOUND;            
        }
        
        else
        {
            matchPatternOffset = offset;
        }
            
        return result;
    }
    
    /**
     * Reads the index fields in the order writeLogIndex writes them: wrap flag, write offset,
     * record type, record size, extended info.
     */
    private int readLogIndex(int access) throws IOException
    {
        int result = CFB_NO_ERROR;
        
        try (RandomAccessFile fa = new RandomAccessFile(indexFileName(),"r"))
        {            
            fa.seek(0);
            fileWrapped = fa.readBoolean();
            nextWriteAccess = fa.readLong();
            // An index holding only the first two fields is accepted; fields that cannot be read
            // keep their current values.
            try
            {
                recordType = fa.readInt();
                recordSize = fa.readInt();
                // A stored size of 0 becomes 1, so calculateWorkingFileSize never takes a
                // remainder by zero.
                if(recordSize == 0)
                {
                    recordSize = 1;
                }
                calculateWorkingFileSize();
                extendedRecordInfo = fa.readLong();
            } catch(IOException e)
            {
                // do not require additional fields
            }
        }
        
        catch (IOException e)
        {
            // A missing or short index leaves the position unknown. A write open then starts over
            // with an empty data file, while a read open reports CFB_OPEN_INDEX_ERROR.
            if(access == CFB_WRITE)
            {
                file.setLength(0);
                nextWriteAccess = 0;
                fileWrapped = false;
            }
            else
            {
                result = CFB_OPEN_INDEX_ERROR;
            }
        }
        return result;
    }
    
    private int writeLogIndex()
    {
        int result = CFB_NO_ERROR;
        try (RandomAccessFile fa = new RandomAccessFile(indexFileName(),"rw"))
        {
            // Truncates first so the file holds exactly this record: 1 + 8 + 4 + 4 + 8 = 25 bytes.
            fa.setLength(0);
            fa.writeBoolean(fileWrapped);
            fa.writeLong(nextWriteAccess);
            fa.writeInt(recordType);
            fa.writeInt(recordSize);
            fa.writeLong(extendedRecordInfo);
        }
        catch (IOException e)
        {
            result = CFB_CLOSE_INDEX_ERROR;
        }
        return result;
    }
    
    /**
     * Each pass fills the file to workingFileSize, seeks to 0 and marks the file wrapped. Example:
     * working size 100, nextWriteAccess 90, count 25 writes 10 bytes, wraps, writes 15, leaves
     * nextWriteAccess at 15 and returns 25.
     */
    private int writeToFile(byte[] srcData, int start, int count)
    {
        int bytesToWrite = count;
        int bytesWritten = 0;
        int writeOffset = start;
        try
        {
            while((nextWriteAccess + bytesToWrite) > workingFileSize)
            {
                int n = (int) (workingFileSize - nextWriteAccess);
                file.write(srcData, writeOffset, n);
                file.seek(0);
                bytesToWrite -= n;
                writeOffset += n;
                bytesWritten += n;
                nextWriteAccess = 0;
                fileWrapped = true;
            }
            if(bytesToWrite > 0)
            {
                file.write(srcData, writeOffset, bytesToWrite);
                nextWriteAccess += bytesToWrite;
                bytesWritten += bytesToWrite;
            }
        }
        catch (IOException e)
        {
            // Bytes written and pointer moves made before the IOException stay in place; only the
            // error code is returned.
            bytesWritten = CFB_WRITE_ERROR;
        }
        return bytesWritten;
    }
    
    private void calculateWorkingFileSize()
    {
        // Dropping the remainder makes every wrap fall on a record boundary.
        workingFileSize = maxFileSize - (maxFileSize % recordSize);
    }
    
    private String indexFileName()
    {
        // The index sits beside the data file, with ".inx" appended to its name.
        return fileName + ".inx";
    }
  
    protected String getFileName()
    {
        return fileName;
    }
    
    protected long getMaxFileSize()
    {
        return maxFileSize;
    }

    // *********************************************************************************** Error Values
    public static final int CFB_NO_ERROR = 0;
    /**
     * Every code except CFB_NO_ERROR is negative, so count-returning methods return them in the
     * same value, and a result of zero or more means success.
     */
    public static final int CFB_ALREADY_OPEN = -101;
    public static final int CFB_OPEN_ERROR = -102;
    public static final int CFB_INVALID_PARAMETER = -103;
    public static final int CFB_NO_FILENAME = -104;
    public static final int CFB_NOT_OPEN = -105;
    public static final int CFB_CLOSE_ERROR = -106;
    public static final int CFB_WRITE_ERROR = -107;
    public static final int CFB_READ_ERROR = -108;
    public static final int CFB_ACCESS_ERROR = -109;
    public static final int CFB_OUT_OF_BOUNDS = -110;
    public static final int CFB_NOT_IMPLEMENTED = -111;
    public static final int CFB_OPEN_INDEX_ERROR = -112;
    public static final int CFB_CLOSE_INDEX_ERROR = -113;
    public static final int CFB_FILE_MUST_BE_CLOSED = -114;
    public static final int CFB_PATTERN_NOT_FOUND = -115;
    public static final int CFB_PATTERN_EMPTY = -116;
    
    // ******************************************** Enable/Disable Options for Configurable Settings
    public static final int CFB_OPTION_PERSIST_FILE_INDEX = 1;
    /**
     * Options are single bits, so a caller can OR them into open's options argument; the class
     * tests each one with &.
     */
    public static final int CFB_OPTION_AUTO_ADJUST_FILE_INDEX = 2;

    // ***************************************** Access Mode for Write Buffer versus Read Buffer
    public static final int CFB_READ = 0;
    public static final int CFB_WRITE = 1;

    // ************************************************* Record Type LSB Values / Extended Record Value
    public static final int CFB_RECORD_TYPE_LO_MASK = 0x0000FFFF;   
    /**
     * These masks split a record type into its low and high 16 bits; this class only stores and
     * persists recordType.
     */
    public static final int CFB_RECORD_TYPE_HI_MASK = 0xFFFF0000;   
    
    public static final int CFB_RECORD_TYPE_DEFAULT = 0x0000;
    public static final int CFB_RECORD_TYPE_RAW_LONG = 0x0001;
    public static final int CFB_RECORD_TYPE_RAW_INT = 0x0002;
    public static final int CFB_RECORD_TYPE_RAW_BYTE= 0x0003;
    public static final int CFB_RECORD_TYPE_OBJECT = 0x0004;
    
}
