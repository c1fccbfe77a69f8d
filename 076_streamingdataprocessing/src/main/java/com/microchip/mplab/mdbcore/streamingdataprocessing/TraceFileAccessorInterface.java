/*
 * Declares access to a trace file of fixed-size entries: open, close or reset it, read count
 * entries starting at an index into a buffer, and get or set its name, entry size, maximum size,
 * entry limit and record types.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

public interface TraceFileAccessorInterface {
    public int open(int writeFlag, boolean emptyIt);
    public int close();
    public int resetFile();
    public int getEntrySize();
    public long getEntryCount();
    public int getEntry(byte[] buf, int offs, long index, int count);
    public long getEntryLimit();
    public int getRecordType();
    public long getExtendedRecordType();
    
    public int setFileName(String newFileName);
    public String getFileName();
    public int setEntrySize(int newEntrySize);
    public long setMaxFileSize(long newSize);
    public long getMaxFileSize();
    public long setEntryLimit(long newRecordLimit);
    public int setRecordType(int newRecordType);
    public long setExtendedRecordType(long newEntryType);
}
