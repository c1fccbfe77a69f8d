package com.microchip.mplab.mdbcore.ToolExecMediator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Turns a raw binary image into one LoadRecord at address 0; dataStore is set through Init and is
 * not read by the shown methods.
 */
public class BinLoader {
    protected static final String MEMORY_CLASS_QUALIFIED_NAME_OFFSET = "com.microchip.mplab.mdbcore.memory.memorytypes."; //$NON-NLS-1$
    protected static final int BUF_SIZE = 8192;

    protected static DataStore dataStore = null;
    
    public static void Init(DataStore dataStore) {
    	BinLoader.dataStore = dataStore;
    }

    /**
     * Reads a bin file specified with the given filename and adds the parsed
 file to the given vector of load records. The contents of the file will
 be loaded into a program memory site with a start address of 0x000000.
     * @param fileName the bin file to be parsed.
     * @param vector a vector of load records to hold the records parsed from
 the file.
     */
    public static void readBinFile(String fileName, Vector<LoadRecord> vector) {
        // Kept outside the try so the finally block can close it; it stays null when opening
        // fails, which the null check covers.
        java.io.FileInputStream fis = null;
        File binFile;
        try {
            binFile = new File(fileName);
            fis = new java.io.FileInputStream(binFile);
            BinLoader.readBinFile(fis, vector);
        } catch (FileNotFoundException fnfEx) {
            // A missing or unreadable file surfaces as an unchecked TEMException carrying the file
            // name, not as a checked exception.
            throw new TEMException(TEMException.FailType.FAILED_TO_OPEN_FILE, 
                                   fileName, 
                                   fnfEx);
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException ioEx) {
                // A failure to close also becomes TEMException, and thrown from finally it
                // replaces any exception already in flight.
                throw new TEMException(TEMException.FailType.FAILED_TO_READ_EXEC,
                                       fileName,
                                       ioEx);
            }
        }
    }
    
    /**
     * Reads a bin file using the given input stream and adds the parsed file
 to the given vector of load records. The contents of the file will be
 loaded into a program memory site with a start address of 0x000000.
     * @param inStream the input stream to be used to access the bin file's
 contents.
     * @param vector a vector of load records to hold the records parsed from
 the file.
     */
    public static void readBinFile(java.io.InputStream inStream,
                                       Vector<LoadRecord> vector) {
        // The whole stream is read to its end before the record is built, because the record size
        // must be known up front; an empty stream gives a record of size 0.
        try {        	
        	ArrayList<Byte> tempBuffer = new ArrayList<Byte>();

        	int tempInt = 0;
           
        	int total = 0;
        	// Reads one byte per call, so an unbuffered stream costs one read per byte; values
        	// 0..255 are cast to signed bytes, so 200 is stored as -56.
        	for(tempInt = inStream.read(); tempInt != -1; tempInt = inStream.read()) {
        		tempBuffer.add((byte)tempInt);
        	}
            
            int size = tempBuffer.size();
            // The start address is always 0, whatever the file holds.
            LoadRecord newLoadRecord = new LoadRecord(0L, size);
            byte[] buffer = newLoadRecord.getByteBuffer();
            for(int i = 0; i < tempBuffer.size(); i++) {
            		buffer[i] = tempBuffer.get(i);
            }
            // Copies the filled array back into the record; the loop above already wrote into the
            // array the record returned.
            newLoadRecord.fillBuffer(buffer);
            vector.add(newLoadRecord);
        } catch (IOException ioEx) {
            throw new TEMException(TEMException.FailType.FAILED_TO_READ_EXEC,
                                   inStream.toString(),
                                   ioEx);
        }
    }
   

}
