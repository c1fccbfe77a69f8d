/*
 * Stores incoming byte streams in a circular file buffer on disk and exposes that file as
 * fixed-size entries for reading. receive copies the data and writes it on a new background
 * thread, and it refuses new data while an earlier write is still pending; receiveNoThreading
 * writes on the caller's thread instead. Until initialize, or a setter that calls reInitialize,
 * has built the buffer, both receive paths return -6. Changing the entry size, byte size, entry
 * limit or file name rebuilds the buffer, carrying over its record type and reopening it if it was
 * open. Query methods return a negative code when no buffer exists.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularFileBuffer;

import java.io.File;

public class DefTraceConsumer implements DataConsumerInterface, TraceFileAccessorInterface {

    private boolean cInitialized = false;
    /**
     * Starts true so the first receive is accepted. It is false only while a background write
     * started by receive is running, and close polls it.
     */
    private boolean cIsDone = true;
    private CircularFileBuffer cCircularFile = null;
    private String cFileName = System.getProperty("user.home")
            + File.separatorChar + "defRITraceFile.bin";
    private long cMaxEntries = 10 * 1000;
    private int cEntrySize = 13;
    /**
     * Field initializers run before any constructor body, so this is 10,000 entries × 13 bytes =
     * 130,000 bytes, even when DefTraceConsumer(int) later changes cEntrySize.
     */
    private long cMaxByteSize = cMaxEntries * cEntrySize;

    public DefTraceConsumer() {
    }

    /**
     * Only the entry size changes here; cMaxEntries and cMaxByteSize keep the values derived from
     * 13-byte entries.
     */
    public DefTraceConsumer(int entrySize) {
        this();
        cEntrySize = entrySize;
    }

    @Override
    //returns 0 for success or an error value < 0.
    public synchronized int receive(
            long destination, int count, byte[] data, Object originator) {

        // The busy check comes first, so a pending write reports -11 before the initialization
        // check is reached.
        if (!cIsDone) {
            return -11;
        }
        if (!cInitialized) {
            return -6;
        }
        cIsDone = false;
        final int mCount = count;
        // The thread writes after receive has returned, so it works on a copy and later changes
        // the caller makes to data do not reach the file.
        final byte[] mData = data.clone();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cCircularFile.write(mData, 0, mCount);
                } finally {
                    // Runs even if the write throws; otherwise every later receive would return
                    // -11 and close would wait forever.
                    cIsDone = true;
                }
            }
        });
        t.start();
        return 0;
    }

    public synchronized int receive(int connectionId,
            long destination, int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    @Override
    //returns 0 for success or an error value < 0.
    public synchronized int receiveNoThreading(
            long destination, int count, byte[] data, Object originator) {
        if (!cInitialized) {
            return -6;
        }
        // Does not check or set cIsDone, so it can run while a background write from receive is
        // still pending.
        cCircularFile.write(data, 0, count);
        return 0;
    }

    public synchronized int receiveNoThreading(int connectionId,
            long destination, int count, byte[] data, Object originator) {
        return receiveNoThreading(destination, count, data, originator);
    }

    public synchronized int receiveClone(
            long destination, int count, byte[] data, Object originator) {
        //not used, so ignore
        return -4;
    }

    public synchronized int receiveClone(int connectionId,
            long destination, int count, byte[] data, Object originator) {
        //not used, so ignore
        return -4;
    }

    //These processing types are not supported, so they always
    //return an error (-4 is not supported).
    public synchronized int receive(Object data, Object originator) {
        //not used, so ignore
        return -4;
    }

    public synchronized int receiveNoThreading(Object data, Object originator) {
        //not used, so ignore
        return -4;
    }

    public synchronized int receiveClone(Object data, Object originator) {
        //not used, so ignore
        return -4;
    }

    @Override
    //No limits are reported.
    public Object getLimits() {
        return null;
    }

    @Override
    //Indicates if a previous call to receive (...) finished
    public boolean isDone() {
        return cIsDone;
    }

    //Reset is not supported (-4).
    public int reset() {
        return -4;
    }

    @Override
    public int open(int access, boolean reset) {
        // -109 is returned when no buffer has been created yet.
        int result = -109;
        if (cCircularFile != null) {
            result = cCircularFile.open(access, reset, 1);
        }
        return result;
    }

    @Override
    public int close() {
        int result = -109;
        try {
            // Waits in 50 ms steps for a pending background write so the file is not closed under
            // it; an exception such as an interrupt is swallowed and the close goes ahead.
            while (!cIsDone) {
                Thread.sleep(50);
            }
        } catch (Exception e) {
        }
        if (cCircularFile != null) {
            result = cCircularFile.close();
        }
        return result;
    }

    @Override
    //returns the size of each consumable entry in bytes
    public int getEntrySize() {
        return cEntrySize;
    }

    @Override
    //returns the number of active entries
    public long getEntryCount() {
        long result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.getActiveRecordCount();
        }
        return result;
    }

    @Override
    //returns the maximum number of entries that the circular file can hold
    public long getEntryLimit() {
        return cMaxEntries;
    }

    @Override
    //reads entries from the file into dstBuf
    //returns query errors < 0
    public int getEntry(byte[] dstBuf, int dstStart,
            long entryIndex, int entryCount) {
        int result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.readRecord(
                    dstBuf, dstStart, entryIndex, entryCount);
        }
        return result;
    }

    @Override
    //returns the file's record type tag
    public int getRecordType() {
        int result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.getRecordType();
        }
        return result;
    }

    @Override
    //returns the file's long record type tag
    public long getExtendedRecordType() {
        long result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.getExtendedRecordInfo();
        }
        return result;
    }

    @Override
    //resets the file as if it had just been created
    public int resetFile() {
        int result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.clear();
        }
        return result;
    }

    //Config stuff below here
    @Override
    public int setEntrySize(int entrySize) {
        int oldSize = cEntrySize;
        cEntrySize = entrySize;
        // The byte size stays fixed and the entry count is derived with integer division, e.g.
        // 130,000 / 7 = 18,571 entries. An entry size of zero throws ArithmeticException here.
        cMaxEntries = cMaxByteSize / cEntrySize;

        reInitialize();
        return oldSize;
    }

    @Override
    public long setMaxFileSize(long numberOfBytes) {
        // Rejects sizes smaller than one entry with -1, so cMaxEntries stays at least 1.
        if (numberOfBytes < cEntrySize) {
            return -1;
        }
        long oldSize = cMaxByteSize;
        cMaxByteSize = numberOfBytes;
        // For example, 1000 bytes with 13-byte entries gives 76 entries, and initialize then
        // builds the buffer with 76 × 13 = 988 bytes, while cMaxByteSize keeps 1000.
        cMaxEntries = cMaxByteSize / cEntrySize;

        reInitialize();
        return oldSize;
    }

    @Override
    public long getMaxFileSize() {
        return cMaxByteSize;
    }

    @Override
    public long setEntryLimit(long numberOfEntries) {
        long count = cMaxEntries;
        cMaxEntries = numberOfEntries;
        // Here the byte size is derived from the count instead, e.g. 500 entries × 13 = 6,500
        // bytes.
        cMaxByteSize = cMaxEntries * cEntrySize;
        reInitialize();
        return count;
    }

    @Override
    public int setFileName(String filePathName) {
        cFileName = filePathName.substring(0);
        reInitialize();
        return 0;
    }

    @Override
    public String getFileName() {
        return cFileName;
    }

    @Override
    public int setRecordType(int recordType) {
        int result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.setRecordType(recordType);
        }
        return result;
    }

    @Override
    public long setExtendedRecordType(long extendedRecordType) {
        long result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.setExtendedRecordInfo(extendedRecordType);
        }
        return result;
    }

    //creates the circular file buffer if it does not exist yet
    public int initialize() {
        // A buffer is built only when none exists, so a second call keeps the old buffer and
        // ignores the new settings; reInitialize clears the field first for that reason.
        if (cCircularFile == null) {
            cCircularFile = new CircularFileBuffer(
                    cFileName, (cMaxEntries * cEntrySize), cEntrySize);

            // Set only here and never cleared, so receive keeps accepting data once any buffer has
            // been built.
            cInitialized = true;
        }
        return 0;
    }

    //recreates the file with the current settings, reopening it if it was open
    protected void reInitialize() {
        boolean wasOpen = false;
        int lastAccess = 0;
        int lastOptions = 0;
        int recordType = 0;
        if (cCircularFile != null) {
            // The record type is read before the old buffer is discarded so that the new buffer
            // gets the same tag.
            recordType = cCircularFile.getRecordType();
            if (cCircularFile.isOpen()) {
                lastAccess = cCircularFile.getLastOpenAccess();
                lastOptions = cCircularFile.getLastOpenOptions();
                cCircularFile.close();
                wasOpen = true;
            }
        }
        cCircularFile = null;

        initialize();
        // cCircularFile was just cleared, so initialize has built a new buffer with the current
        // name and sizes before these calls.
        cCircularFile.setRecordType(recordType);
        cCircularFile.setRecordSize(cEntrySize);

        if (wasOpen && (cCircularFile != null)) {
            // Reopens with the saved access and options, but always passes true for the reset
            // flag, unlike open, where the caller chooses it.
            cCircularFile.open(lastAccess, true, lastOptions);
        }

    }
}
