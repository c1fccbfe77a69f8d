package com.microchip.mplab.open.util.circularfilebuffer;

import java.io.RandomAccessFile;

/**
 * The LinearFileBuffer class implements a linear file buffer that can be 
 * written to a file or read from a file.
 */
public class LinearFileBuffer {

    // Values for open mode access field
    public static final int LFB_READ = 0;
    public static final int LFB_WRITE = 1;

    // LFB error codes
    public static final int LFB_NO_ERROR = 0;
    /**
     * LFB codes start at -101, so they do not overlap the circular buffer codes -1 to -5.
     */
    public static final int LFB_ALREADY_OPEN = -101;
    public static final int LFB_OPEN_ERROR = -102;
    public static final int LFB_INVALID_PARAMETER = -103;
    public static final int LFB_NO_FILENAME = -104;
    public static final int LFB_NOT_OPEN = -105;
    public static final int LFB_CLOSE_ERROR = -106;
    public static final int LFB_WRITE_ERROR = -107;
    public static final int LFB_READ_ERROR = -108;
    public static final int LFB_ACCESS_ERROR = -109;
    public static final int LFB_OUT_OF_BOUNDS = -110;
	public static final int LFB_NOT_IMPLEMENTED = -111;
    public static final int LFB_OPEN_INDEX_ERROR = -112;
    public static final int LFB_CLOSE_INDEX_ERROR = -113;
    public static final int LFB_FILE_MUST_BE_CLOSED = -114;
	public static final int LFB_FILE_OVERFLOWED = -115;

    private RandomAccessFile cFile = null;
	
	private String cFileName;
    private long cMaxFileSize;
    /**
     * Max size rounded down to a whole number of records; writes past it set the overflow flag,
     * and reads at or past it are out of bounds.
     */
    private long cWorkingFileSize;
    private int cSelect;
    /**
     * Write position in bytes; in read mode it holds the file length at open and caps readable
     * indexes.
     */
    private long cNextWriteAccess;
	private int cRecordSize;
	private boolean cFileOverflow;
    private int cOptions;

	/**
	 * Constructor - Creates a new LinearFileBuffer instance using the filename.  See 
	 * {@link #LinearFileBuffer(String, long, int)} for setting other parameters.
	 *
	 * @param filePathAndName the filename to be used by the buffer
	 */
    public LinearFileBuffer(String filePathAndName) {
		// A null filename throws here.
		cFileName = filePathAndName.substring(0);
		// Default limit is 4 * 1024 * 1024 = 4194304 bytes.
		cMaxFileSize = 4 * 1024 * 1024; // 4 megabytes
		cWorkingFileSize = cMaxFileSize;
		cNextWriteAccess = 0;
		cRecordSize = 1;
		cFileOverflow = false;
        cOptions = 0;
    }

	/**
	 * Constructor - Creates a new LinearFileBuffer instance using the filename and 
	 * specifying the file size.
	 * @param filePathAndName the filename to be used for the buffer file
	 * @param maxFileSize the maximum buffer file size in bytes
	 */
	public LinearFileBuffer(String filePathAndName, long maxFileSize) {
        this(filePathAndName);
		cMaxFileSize = maxFileSize;
		cWorkingFileSize = cMaxFileSize;
	}

	/**
	 * Constructor - Creates a new LinearFileBuffer instance using the filename and 
	 * specifying the file size and record size.  Record size is a number of bytes 
	 * comprising a data element.  For binary data use record size of 1.  For ASCII 
	 * record size may be set to match the size in bytes of a log entry.
	 * @param filePathAndName the filename to be used for the buffer file
	 * @param maxFileSize the maximum buffer file size in bytes
	 * @param recordSize an integer indicating the length of a record in bytes
	 */
	public LinearFileBuffer(String filePathAndName, long maxFileSize, int recordSize) {
        this(filePathAndName);
		cMaxFileSize = maxFileSize;
		// A record larger than the max size is ignored and the record size stays 1.
		if (recordSize <= cMaxFileSize) {
			cRecordSize = recordSize;
		}
		// Rounds down to whole records: max 1000 with record 64 gives 1000 - 40 = 960.
		cWorkingFileSize = cMaxFileSize - (cMaxFileSize % cRecordSize);
	}

	/**
	 * Used to set or change the filename to be used for the buffer file after instance creation but before calling 
	 * {@link #open(int, boolean, int)}.
     * @param filePathAndName the filename for the buffer
     * @return error codes
	 */
    public int setFileName(String filePathAndName) {
      if (cFile != null) {
        return LFB_ALREADY_OPEN;
      }
      
      cFileName = filePathAndName.substring(0);
      return LFB_NO_ERROR;
    }
  
	/**
	 * Used to set or change the maximum file size to be used for the buffer file after instance creation but before calling 
	 * {@link #open(int, boolean, int)}.
     * @param maxFileSize the maximum size of the buffer file
     * @return error codes
	 */
    public int setMaxFileSize(long maxFileSize) {
      if (cFile != null) {
        return LFB_ALREADY_OPEN;
      }
      
      cMaxFileSize = maxFileSize;
      // Uses the current record size, so setting size and record size in either order gives the
      // same result.
      cWorkingFileSize = cMaxFileSize - cMaxFileSize % cRecordSize;
      return LFB_NO_ERROR;
    }
  
	/**
	 * Used to set or change the record size for the buffer file after instance creation but before calling 
	 * {@link #open(int, boolean, int)}.
     * @param recordSize the length of a record in bytes
     * @return error codes
	 */
    public int setRecordSize(int recordSize) {
      int result = LFB_ALREADY_OPEN;
      if (cFile == null) {
          result = LFB_NO_ERROR;
          // A too-large record size is refused and earlier settings are kept.
          if (recordSize > cMaxFileSize) {
				result = LFB_INVALID_PARAMETER;
          } else {
              cRecordSize = recordSize;
              // Example: max 100 with record 30 gives a working size of 90.
              cWorkingFileSize = cMaxFileSize - (cMaxFileSize % cRecordSize);
          }
      }
      
      return result;
    }
  
	
    public int setBufferedWrite(boolean enabled, int bufferSize) {
		return LFB_NOT_IMPLEMENTED;
    }
  
	
	/**
	 * Opens the buffer file for reading or writing.
     * @param access Either LFB_READ or LFB_WRITE
     * @param reset Reset buffer index after opening, before reading and writing.  Make write index equal to zero.  Has 
     *     no effect for reading.
     * @param options not used
     * @return error codes
	 */
    public int open(int access, boolean reset, int options) {
        int result = LFB_NO_ERROR;
        if (cFile != null) {
            result = LFB_ALREADY_OPEN;
        } else {
            cOptions = options;
            try {
                cSelect = access;
                if (access == LFB_WRITE) {
                  // Mode "rw" creates the file if it is missing.
                  cFile = new RandomAccessFile(cFileName, "rw"); 
                    if (reset) {
                      // clear the buffer
                      cFile.setLength(0);
                      cNextWriteAccess = 0;
                      cFileOverflow = false;
                    } else {
                      // not cleared
                      cNextWriteAccess = cFile.length();
                      // An existing file longer than the working size is flagged at once, so no
                      // write is accepted until reset.
                      if (cNextWriteAccess > cWorkingFileSize) {
                        cFileOverflow = true;
                      } else {
                        cFileOverflow = false;
                      }
                      // Appends to existing content instead of overwriting from the start.
                      cFile.seek(cNextWriteAccess);
                    }
                } else {
                    cFile = new RandomAccessFile(cFileName, "r");
                    // Reads are limited to data already in the file when it was opened.
                    cNextWriteAccess = cFile.length();
                    cFile.seek(cNextWriteAccess);
                }
            } catch (Exception e) {
                // On failure cFile stays null, so open may be called again.
                result = LFB_OPEN_ERROR;
            }
        }
        return result;
    }

	/**
	 * Closes the buffer file.
     * @return error codes
	 */
    public int close() {
        int result = LFB_NO_ERROR;
        if (cFile == null) {
            result = LFB_NOT_OPEN;
        } else {
            try {
                cFile.close();
                cFile = null;
				// Cleared so a later open starts from the state set by open itself.
				cFileOverflow = false;
            } catch (Exception e) {
                result = LFB_CLOSE_ERROR;
            }
        }
        return result;
    }

	/**
	 * Returns the index of the first retrievable byte.
     * @return index of first retrievable byte
	 */
    public long getStartIndex() {
      return 0;
	}
	/**
	 * Returns the size of the buffer file in bytes.
     * @return size of the buffer file or a LFB error code
	 */
    public long getSize() {
        long result;
        if (cFile == null) {
            result = LFB_NOT_OPEN;
        } else {
            try {
                result = cFile.length();
            } catch (Exception e){
                result = LFB_ACCESS_ERROR;
            }
        }
        return result;
    }

	/**
	 * Returns the number of records in the buffer.
     * @return the number of records in the buffer
	 */
    public long getRecordCount() {
        long result = getSize();
        if (result >= 0) {
            // Partial trailing records are not counted: 130 bytes with record 64 gives 2.
            result = getSize() / cRecordSize;
        }
        return result;
	}
	
	/**
	 * Queries whether more data has been written than allowed of the buffer file.
	 * @return true - the file is full and no more data is allowed to be written
	 */
	public boolean getFileOverflow() {
		return cFileOverflow;
	}

	/**
	 * Writes data in to the buffer file.
	 * @param srcData the data array to be buffered
	 * @param srcStart the starting position within the array of the data to be written
	 * @param count the number of bytes to be buffered
	 * @return number of bytes written or a negative error code
	 */
    public int write(byte[] srcData, int srcStart, int count) {
        final int RETURN_ERROR = LFB_WRITE_ERROR;
        int bytesWritten = 0;
        
        if ((cFile == null) || (cSelect != LFB_WRITE)) {
            bytesWritten = LFB_NOT_OPEN;
        } else {
			if (cFileOverflow) {
				// don't write at all, have already written max amount
				bytesWritten = LFB_FILE_OVERFLOWED;
			} else {
				try {
					if (count > 0) {
						cFile.write(srcData, srcStart, count);
						cNextWriteAccess += count;
						bytesWritten += count;
						// The write that crosses the limit is still done in full; only later
						// writes are refused. Example: limit 960 at 950, writing 64 ends at 1014.
						if (cNextWriteAccess > cWorkingFileSize) {
							cFileOverflow = true;
						}
					}
				} catch (Exception e) {
					bytesWritten = RETURN_ERROR;
				}
			}
        }
        return bytesWritten;
    }
  
	/**
	 * Writes a specified number of records in to the buffer file.
	 * @param srcData the data array to be buffered
	 * @param srcStart the starting position within the array of the data to be written
	 * @param recordCount the number of records to be written
     * @return number of records written or a LFB error code
	 */
    public int writeRecord(byte[] srcData, int srcStart, int recordCount) {
        int count;
        
        if ((cFile == null) || (cSelect != LFB_WRITE)) {
            count = LFB_NOT_OPEN;
        } else {
            // The byte count is recordCount * cRecordSize; the result is divided back to records.
            count = write(srcData, srcStart, recordCount * cRecordSize);
            if (count >= 0) {
                count /= cRecordSize;
            }
        }
        return count;
    }
  
	/**
	 * Reads data from the buffer beginning at a specified index. 
	 * @param dstBuf the array into which retrieved bytes will be stored
	 * @param dstStart the starting position within the array to start storing retrieved data
	 * @param index the starting position in the file from which to begin extracting buffer data
	 * @param count the number of bytes requested to be extracted
	 * @return the number of bytes read or a LFB error code
	 */
    public int read(byte[] dstBuf, int dstStart, long index, int count) {
        if ((cFile == null) || (cSelect != LFB_READ)) {
            count = LFB_NOT_OPEN;
        } else {
          // Checked against the working size, not the file length; a larger old file cannot be
          // read past this limit.
          if (index >= cWorkingFileSize) {
            count = LFB_OUT_OF_BOUNDS;
          } else {
            try {
              if (index < cNextWriteAccess) {
                // proceed..., else end of file
                cFile.seek(index);
                if ((index + count) > getSize()) {
                    // Clips the request at end of file: size 100, index 90, count 20 reads 10.
                    count = (int)(getSize() - index);
                }
                // The actual number of bytes read is not returned; the clipped count is returned
                // instead.
                cFile.read(dstBuf, dstStart, count);
              } else {
                // index for data not yet buffered
                count = LFB_OUT_OF_BOUNDS;
              }
            }
            catch (Exception e){
              count = LFB_READ_ERROR;
            }
          }
        }
        return count;
    }
  
	/**
	 * Reads a specified number of records from the buffer beginning at a specified index. 
	 * @param dstBuf the array into which retrieved bytes will be stored
	 * @param dstStart the starting position within the array to start storing retrieved data
	 * @param recordIndex the starting position (record) in the file from which to begin extracting buffer data
	 * @param recordCount the number of records requested to be extracted
     * @return the number of records actually extracted or a LFB error code
	 */
    public int readRecord(byte[] dstBuf, int dstStart, long recordIndex, int recordCount) {
        int count;
        
        if ((cFile == null) || (cSelect != LFB_READ)) {
            count = LFB_NOT_OPEN;
        } else {
            // Record index and count become byte offsets: record 3 of 64 bytes starts at byte 192.
            count = read(dstBuf, dstStart, recordIndex * cRecordSize, recordCount * cRecordSize);
            if (count >= 0) {
                count /= cRecordSize;
            }
        }
        return count;
    }
  
	/**
	 * Resets the buffer file to allow new data to be collected in the buffer file.
     * @return LFB_NO_ERROR or a LFB error code
	 */
    public int reset() {
      int result;
      if ((cFile == null) || (cSelect != LFB_WRITE)) {
        result = LFB_NOT_OPEN;
      } else {
        // reset clears the buffer
        close();
        result = open(LFB_WRITE, true, cOptions);
      }
      
      return result;
    }

	/**
	 * Clears the contents of buffer file.
     * @return LFB_NO_ERROR or a LFB error code
	 */
    
    public int clear() {
      int result;
      if (cFile != null) {
        result = LFB_FILE_MUST_BE_CLOSED;
      } else {
        // Opening for write with reset truncates the file to zero length, then it is closed again.
        result = open(LFB_WRITE, true, cOptions);
        close();
      }
      
      return result;
    }
}
