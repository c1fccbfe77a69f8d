/*
 * Stores a byte stream in a fixed-size file used as a ring buffer, so that once the data region is
 * full the newest bytes overwrite the oldest. The file starts with a 24-byte header of six ints:
 * type marker, write position, read position, wrap flag, bytes available and maximum size.
 * openCircularFile reads or recreates this header and closeCircularFile writes it back; data runs
 * from byte 24 up to the maximum size. A writer opens for writing, appends and closes; a reader
 * then reopens the file for reading and drains it from the oldest byte recorded in the header.
 * Failures come back as CFH_RESULT codes or byte counts rather than exceptions.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.io.File;
import java.io.RandomAccessFile;

public class CircularFileHandler 
{
//<editor-fold defaultstate="collapsed" desc=" constants definition">
    public static final int CFH_ACCESSMODE_CLOSED                = -1;
    public static final int CFH_ACCESSMODE_OPEN_FOR_READING      =  0;
    public static final int CFH_ACCESSMODE_OPEN_FOR_WRITING      =  1;  
    public static final int CFH_RESULT_NO_ERROR                  =  0; 
    public static final int CFH_RESULT_ALREADY_OPEN              = -101; 
    public static final int CFH_RESULT_OPEN_ERROR                = -102;    
    public static final int CFH_RESULT_INVALID_PARAMETER         = -103;
    public static final int CFH_RESULT_NO_FILENAME               = -104;
    public static final int CFH_RESULT_NOT_OPEN                  = -105;
    public static final int CFH_RESULT_CLOSE_ERROR               = -106;    
    public static final int CFH_RESULT_WRITE_ERROR               = -107;    
    public static final int CFH_RESULT_READ_ERROR                = -108;    
    public static final int CFH_RESULT_ACCESS_ERROR              = -109;    
    public static final int CFH_RESULT_OUT_OF_BOUNDS             = -110;    
    public static final int CFH_RESULT_NOT_IMPLEMENTED           = -111;    
    public static final int CFH_RESULT_FILE_MUST_BE_CLOSED       = -114;
    public static final int CFH_RESULT_INVALID_ACCESS_MODE       = -201;
    public static final int CFH_RESULT_INVALID_FILE_FORMAT       = -202;
    public static final int CFH_RESULT_FILE_DELETE_ERROR         = -203;
//</editor-fold>            
//<editor-fold defaultstate="collapsed" desc=" Local constants definition">
    private static final int CFH_INTERNAL_DATA_START = 24;
    /**
     * Stored as the first header int, and an existing file with a different first int is rejected
     * on open. It also forms part of the default file name.
     */
    private static final int CFH_FILE_TYPE = 113143;
//</editor-fold>             
//<editor-fold defaultstate="collapsed" desc=" Local variables definition">
    private RandomAccessFile cFile;
    private String cFileName;
    private int cFileType;
    /**
     * File offset for the next written byte, kept between 24 and cMaxFileSize.
     */
    private int cNextWriteAccess;
    /**
     * File offset of the oldest unread byte.
     */
    private int cNextReadAccess;
    /**
     * Becomes 1 once a write has run past the end of the file and restarted at byte 24.
     */
    private int cFileWrapped;
    /**
     * Count of unread bytes, capped at cMaxFileSize minus 24.
     */
    private int cTotalBytesAvailable;
    /**
     * Total file size including the header, not just the data region.
     */
    private int cMaxFileSize;
    private int cCurrentAccessMode;
//</editor-fold>         
//<editor-fold defaultstate="collapsed" desc="Instantiation methods">
    /**
     * Creates a new instance of CircularFileHandler
     */
    public CircularFileHandler(String fullPathAndFileName)
    {
        // Default used when no name is given: a file in the user's home directory whose name
        // includes the file type constant.
        String filename = System.getProperty("user.home")+File.separator+
                          "cfhtemp"+CFH_FILE_TYPE+".bin";
        cFile = null;
        if((fullPathAndFileName!=null)&&(!fullPathAndFileName.isEmpty()))
            filename = fullPathAndFileName.substring(0);
        cFileName = filename.substring(0);
        cFileType = -1;
        cNextWriteAccess = CFH_INTERNAL_DATA_START;
        cNextReadAccess = CFH_INTERNAL_DATA_START;
        cFileWrapped = 0;
        cTotalBytesAvailable = 0;
        // Default total size of 20,000,000 bytes.
        cMaxFileSize = 20*1000*1000;
        cCurrentAccessMode = CFH_ACCESSMODE_CLOSED;
    }
    public CircularFileHandler(String fullPathAndFileName, int maxFileSize)
    {
        this( fullPathAndFileName );
        int mfs = maxFileSize;
        // Non-positive sizes fall back to the 20,000,000 default and sizes above 2,000,000,000 are
        // clamped, which stays inside int range. Reopening an existing file without reset replaces
        // this value with the size stored in its header.
        if( mfs <= 0 )
            mfs = 20*1000*1000;
        if( mfs > 2000*1000*1000 )
            mfs = 2000*1000*1000;
        cMaxFileSize = mfs;
    }
//</editor-fold>    
//<editor-fold defaultstate="collapsed" desc="Access methods">
    public int deleteCircularFile()
    {
        int result = CFH_RESULT_FILE_MUST_BE_CLOSED;
        // Deletion is attempted only while the file is closed and a name is set; otherwise
        // FILE_MUST_BE_CLOSED is returned.
        if( (cFile==null)&&
            (cFileName!=null)&&
            (!cFileName.isEmpty()) )
        {
            result = CFH_RESULT_NO_ERROR;
            try
            {
                new File( cFileName ).delete();
            }
            catch( Exception E )
            {
                result = CFH_RESULT_FILE_DELETE_ERROR;
            }
        }
        return( result );
    }
    /**
     * openCircularFile returns one of the CFH_RESULT_XXXX constants. Note that
     * in this case CFH_RESULT_NO_ERROR is a 0 (zero) value.
     */
    public int openCircularFile(int accessMode, boolean reset )
    {
        if( cFile!=null )
            return( CFH_RESULT_ALREADY_OPEN );
        if((accessMode!=CFH_ACCESSMODE_OPEN_FOR_READING)&&
           (accessMode!=CFH_ACCESSMODE_OPEN_FOR_WRITING))
            return( CFH_RESULT_INVALID_PARAMETER );
        cCurrentAccessMode = accessMode;
        int result = CFH_RESULT_NO_ERROR;
        try
        {
            if( cCurrentAccessMode == CFH_ACCESSMODE_OPEN_FOR_WRITING )
            {
                cFile = new RandomAccessFile( cFileName, "rw" );
                // A reset request, or a file too short to hold a header, starts an empty buffer.
                // The header is written at once so the file is valid before any data arrives.
                if( (reset==true)||(cFile.length()<CFH_INTERNAL_DATA_START) )
                {
                    cFile.setLength( 0 );
                    cFileType = CFH_FILE_TYPE;
                    cNextWriteAccess = CFH_INTERNAL_DATA_START;
                    cNextReadAccess = CFH_INTERNAL_DATA_START;
                    cFileWrapped = 0;
                    cTotalBytesAvailable = 0;
                    writeFileHeader();
                }
                else
                {
                    // Resumes an existing buffer: the header restores positions, wrap state, count
                    // and maximum size, and writing continues at the stored write offset.
                    readFileHeader();
                    if( cFileType != CFH_FILE_TYPE )
                    {
                        cFile.close();
                        cFile = null;
                        result = CFH_RESULT_INVALID_FILE_FORMAT;
                    }
                    else
                        cFile.seek( cNextWriteAccess );
                }
            }
            else
            {
                // Read mode only opens an existing file; one shorter than the header or with the
                // wrong marker is closed and rejected with INVALID_FILE_FORMAT.
                cFile = new RandomAccessFile( cFileName, "r" );
                if( cFile.length()>=CFH_INTERNAL_DATA_START )
                {
                    readFileHeader();
                    if( cFileType != CFH_FILE_TYPE )
                    {
                        cFile.close();
                        cFile = null;
                        result = CFH_RESULT_INVALID_FILE_FORMAT;
                    }
                    else
                        cFile.seek( cNextReadAccess );
                }
                else
                {
                    cFile.close();
                    cFile = null;
                    result = CFH_RESULT_INVALID_FILE_FORMAT;
                }
            }
        }
        catch( Exception oe )
        {
            try
            {
                // The inner catch also covers cFile still being null when the RandomAccessFile
                // constructor itself threw.
                cFile.close();
            }
            catch( Exception ce )
            {}
            cFile = null;
            result = CFH_RESULT_OPEN_ERROR;
        }
        return( result );
    }
    /**
     * closeCircularFile returns one of the CFH_RESULT_XXXX constants. Note that
     * in this case CFH_RESULT_NO_ERROR is a 0 (zero) value.
     */
    public int closeCircularFile()
    {
        if( cFile==null )
            return( CFH_RESULT_NOT_OPEN );
        int result = CFH_RESULT_NO_ERROR;
        try
        {
            // Saves positions and counts so a later open continues from them. In read mode the
            // file was opened with "r", so this write throws inside writeFileHeader, where the
            // exception is swallowed and the header stays as it was.
            writeFileHeader();
            cFile.close();
            cFile = null;
            cCurrentAccessMode = CFH_ACCESSMODE_CLOSED;
        }
        catch( Exception ce )
        {
            result = CFH_RESULT_CLOSE_ERROR;
        }
        return( result );
    }
    public boolean isCircularFileOpen()
    {
        return( cFile != null );
    }
    /**
     * If the File was only used for writing up to the moment, 
     * getCircularFileDataLength returns the still available data 
     * size.
     * If the File was used for writing, and it has already been closed,
     * again it returns the still available data size.
     */
    public int getCircularFileDataLength()
    {
        // Falls as readFromCircularFile consumes bytes while the file is open for reading.
        return( cTotalBytesAvailable );
    }
    public int getCircularFileMaxDataLength()
    {
        // Usable data capacity; with the default size this is 20,000,000 − 24 = 19,999,976 bytes.
        return( cMaxFileSize - CFH_INTERNAL_DATA_START );
    }
    public int getCurrentAccessMode()
    {
        return( cCurrentAccessMode );
    }
    /**
     * getDataStartIndex returns the file position in bytes on where the data
     * stored in this file begins.
     */
    public int getDataStartIndex()
    {
        return( CFH_INTERNAL_DATA_START );
    }
    /**
     * 
     * @param srcBuf the source data
     * @param srcStart the starting index in srcBuf
     * @param count the number of bytes to process
     * @return an error code or the number of written bytes
     */
    public int writeToCircularFile( byte[] srcBuf, int srcStart, int count )
    {
        if( cFile==null )
            return( CFH_RESULT_NOT_OPEN );
        if( cCurrentAccessMode != CFH_ACCESSMODE_OPEN_FOR_WRITING )
            return( CFH_RESULT_INVALID_ACCESS_MODE );
        int result = count;
        try
        {
            int bytesToWrite = count;
            int bytesWritten = 0;
            int srcOffset = srcStart;
            // Each pass fills up to the end of the file and wraps to byte 24. With max 100, write
            // offset 90 and count 15: 10 bytes go to 90–99, the offset resets to 24, and the
            // remaining 5 bytes land at 24–28, leaving the offset at 29. The >= means a write
            // ending exactly at the end also wraps.
            while( (cNextWriteAccess + bytesToWrite) >= cMaxFileSize )
            {
                int n = cMaxFileSize - cNextWriteAccess;
                cFile.write( srcBuf, srcOffset, n );
                cFile.seek( CFH_INTERNAL_DATA_START );
                bytesToWrite -= n;
                srcOffset += n;
                bytesWritten += n;
                cNextWriteAccess = CFH_INTERNAL_DATA_START;
                cFileWrapped = 1;
            }
            if( bytesToWrite>0 )
            {
                cFile.write( srcBuf, srcOffset, bytesToWrite );
                cNextWriteAccess += bytesToWrite;
                bytesWritten += bytesToWrite;
            }
            cTotalBytesAvailable += bytesWritten;
            // Overwritten bytes are no longer unread, so the count never exceeds the data region
            // size.
            if( cTotalBytesAvailable > cMaxFileSize-CFH_INTERNAL_DATA_START )
                cTotalBytesAvailable = cMaxFileSize-CFH_INTERNAL_DATA_START;
            // After a wrap the oldest byte sits just past the newest one, at the write offset;
            // before any wrap the data starts at byte 24.
            if( cFileWrapped==1 )
                cNextReadAccess = cNextWriteAccess;
            else
                cNextReadAccess = CFH_INTERNAL_DATA_START;
            result = bytesWritten;
        }
        catch( Exception we )
        {
            result = CFH_RESULT_WRITE_ERROR;
        }
        return( result );
    }
    /**
     * 
     * @param dstBuf the destination buffer
     * @param dstStart the starting index in dstBuf
     * @param count the number of bytes to process
     * @return an error code or the number of read bytes
     */
    public int readFromCircularFile( byte[] dstBuf, int dstStart, int count ) 
    {
        if( cFile==null )
            return( CFH_RESULT_NOT_OPEN );
        if( cCurrentAccessMode != CFH_ACCESSMODE_OPEN_FOR_READING )
            return( CFH_RESULT_INVALID_ACCESS_MODE );
        if( cTotalBytesAvailable==0 )
            return( 0 );
        int result = count;
        try
        {
            int bytesToRead = count;
            // Requests larger than the unread count are cut down, so the return value can be less
            // than count.
            if( bytesToRead > cTotalBytesAvailable )
                bytesToRead = cTotalBytesAvailable;
            int bytesRead = 0;
            int dstOffset = dstStart;
            // Wraps the same way as writing: with max 100, read offset 90 and 15 bytes wanted,
            // bytes 90–99 are read, then 24–28, and the read offset ends at 29.
            while( (cNextReadAccess + bytesToRead) >= cMaxFileSize )
            {
                int n = cMaxFileSize - cNextReadAccess;
                cFile.read( dstBuf, dstOffset, n );
                cFile.seek( CFH_INTERNAL_DATA_START );
                bytesToRead -= n;
                dstOffset += n;
                bytesRead += n;
                cNextReadAccess = CFH_INTERNAL_DATA_START;
            }
            if( bytesToRead>0 )
            {
                cFile.read( dstBuf, dstOffset, bytesToRead );
                cNextReadAccess += bytesToRead;
                bytesRead += bytesToRead;
            }
            // Consumed bytes are removed from the unread count, so repeated reads eventually
            // return 0.
            cTotalBytesAvailable -= bytesRead;
            result = bytesRead;
        }
        catch( Exception re )
        {
            result = CFH_RESULT_READ_ERROR;
        }
        return( result );
    }    
//</editor-fold>      
//<editor-fold defaultstate="collapsed" desc="Local Methods">
    private void writeFileHeader()
    {
        try
        {
            // The field order here must match readFileHeader exactly; any exception is swallowed,
            // so a failed write gives no error code.
            cFile.seek( 0 );
            cFile.writeInt( cFileType );
            cFile.writeInt( cNextWriteAccess );
            cFile.writeInt( cNextReadAccess );
            cFile.writeInt( cFileWrapped );
            cFile.writeInt( cTotalBytesAvailable );
            cFile.writeInt( cMaxFileSize );
        }
        catch( Exception we )
        {}
    }
    private void readFileHeader()
    {
        try
        {
            cFile.seek( 0 );
            // Fields are read in the order writeFileHeader wrote them. If a read fails partway,
            // the fields already read keep their new values and the rest keep their old ones.
            cFileType = cFile.readInt();
            cNextWriteAccess = cFile.readInt();
            cNextReadAccess = cFile.readInt();
            cFileWrapped = cFile.readInt();
            cTotalBytesAvailable = cFile.readInt();
            cMaxFileSize = cFile.readInt();
        }
        catch( Exception we )
        {}
    }
//</editor-fold>  
}
