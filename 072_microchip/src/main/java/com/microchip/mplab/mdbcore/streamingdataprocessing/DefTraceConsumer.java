package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.open.util.circularfilebuffer.CircularFileBuffer;

import java.io.File;

/**
 * This class implements a default consumer of trace data used in case a user
 * does not specify a consumer or one of the handler does not find a suitable
 * consumer.
 *
 */
public class DefTraceConsumer implements DataConsumerInterface,
        TraceFileAccessorInterface {

    private boolean cInitialized = false;
    private boolean cIsDone = true;
    private CircularFileBuffer cCircularFile = null;
    /**
     * The default file lives in the user's home directory and is replaced whenever setFileName is
     * called.
     */
    private String cFileName = System.getProperty("user.home") + File.separatorChar + "defRITraceFile.bin";
    private long cMaxEntries = 10000;
    private int cEntrySize = RealICETraceBufferEntry.RI_TRACE_ENTRY_SIZE;
    /**
     * Computed once from the field defaults, so 10000 entries of 13 bytes give 130000 bytes; the
     * entry-size constructor does not recompute it.
     */
    private long cMaxByteSize = cMaxEntries * cEntrySize;

    /**
     * Constructor.
     */
    public DefTraceConsumer() {
    }

    /**
     * Constructor.
     *
     * @param entrySize The number of bytes contained in an entry
     */
    public DefTraceConsumer(int entrySize) {
        this();
        // Only the entry size changes here; cMaxEntries and cMaxByteSize keep the values derived
        // from the default entry size.
        cEntrySize = entrySize;
    }

    /**
     * This method receives a block of data from the mid-level handler. The
     * method returns immediately (without writing to the file) if this consumer
     * is currently processing a previous data block. The data is written to the
     * circular file on a separate thread.
     * @param destination This is the destination of this data stream (usually
     * an address)
     * @param count The number of bytes received, should match the size of data.
     * @param data A byte array of data, the number of entries must match count.
     * @param originator The object which is passing the data
     * @return 0 on success, -11 if a previous block is still being processed,
     * -6 if the consumer is not initialized
     */
    @Override
    public synchronized int receive(long destination,
            int count, byte[] data, Object originator) {
        // The busy check comes before the initialization check, so a busy consumer reports -11
        // even if it were uninitialized.
        if (!cIsDone) {
            return -11;
        }
        if (!cInitialized) {
            return -6;
        }
        // Cleared under the monitor so a second receive sees the block as pending and returns -11
        // instead of starting a parallel write.
        cIsDone = false;
        final int mCount = count;
        // The caller may reuse its array after this returns, so the worker thread writes from a
        // private copy.
        final byte[] mData = data.clone();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    cCircularFile.write(mData, 0, mCount);
                } finally {
                    // Set by the worker without holding the monitor; receive, isDone and close read
                    // this flag to see that the write has finished.
                    cIsDone = true;
                }
            }
        });
        t.start();
        return 0;
    }

    /**
     * This method receives a block of data from the mid-level handler. The
     * method returns immediately (without writing to the file) if this consumer
     * is currently processing a previous data block.
     * @param connectionId This is the id of the incoming connection not
     * necessarily the resource.
     * @param destination This is the destination of this data stream (usually
     * an address)
     * @param count The number of bytes received, should match the size of data.
     * @param data A byte array of data, the number of entries must match count.
     * @param originator The object which is passing the data
     * @return 0 on success, otherwise an error code
     */
    @Override
    public synchronized int receive(int connectionId, long  destination,
            int count, byte[] data, Object originator) {
        return receive(destination, count, data, originator);
    }

    /**
     * This method receives a block of data from the mid-level handler. The
     * method just writes the data array to the end of the circular file buffer.
     * @param destination This is the destination of this data stream (usually
     * an address)
     * @param count The number of bytes received, should match the size of data.
     * @param data A byte array of data, the number of entries must match count.
     * @param originator The object which is passing the data
     * @return 0 on success, -6 if the consumer is not initialized
     */
    @Override
    public synchronized int receiveNoThreading(long destination,
            int count, byte[] data, Object originator) {
        if (!cInitialized) {
            return -6;
        }
        // Writes on the caller's thread, and unlike receive it does not check or set cIsDone, so
        // it can run while a threaded write is still pending.
        cCircularFile.write(data, 0, count);
        return 0;
    }

    /**
     * This method receives a block of data from the mid-level handler. The
     * method just writes the data array to the end of the circular file buffer.
     * @param connectionId This is the id of the incoming connection not
     * necessarily the resource.
     * @param destination This is the destination of this data stream (usually
     * an address)
     * @param count The number of bytes received, should match the size of data.
     * @param data A byte array of data, the number of entries must match count.
     * @param originator The object which is passing the data
     * @return 0 on success, -6 if the consumer is not initialized
     */
    @Override
     public synchronized int receiveNoThreading(int connectionId, long destination,
            int count, byte[] data, Object originator) {
        return receiveNoThreading(destination, count, data, originator);
    }

    /**
     * This method receives and clones a block of data from the mid-level handler. 
     * This method currently returns -4.
     * @param destination This is the destination of this data stream (usually
     * an address)
     * @param count The number of bytes received, should match the size of data.
     * @param data A byte array of data, the number of entries must match count.
     * @param originator The object which is passing the data
     * @return -4
     */
    @Override
    public synchronized int receiveClone(long  destination,
            int count, byte[] data, Object originator) {
        return -4;
    }

    /**
     * This method receives and clones a block of data from the mid-level
     * handler. This method currently returns -4.
     * @param connectionId This is the id of the incoming connection not
     * necessarily the resource.
     * @param destination This is the destination of this data stream (usually
     * an address)
     * @param count The number of bytes received, should match the size of data.
     * @param data A byte array of data, the number of entries must match count.
     * @param originator The object which is passing the data
     * @return -4
     */
    @Override
    public synchronized int receiveClone(int connectionId, long  destination,
            int count, byte[] data, Object originator) {
        return -4;
    }

    /**
     * This method receives a trigger from the mid-level handler. This method currently returns
     * -4.
     * @param data The data for the trigger event
     * @param originator The object which is passing the data for this trigger event
     * @return -4
     */
    @Override
    public synchronized int receive(Object data, Object originator) {
        return -4;
    }

    /**
     * This method receives a trigger from the mid-level handler. This method currently returns
     * -4.
     * @param data The data for the trigger event
     * @param originator The object which is passing the data for this trigger event
     * @return -4
     */
    @Override
    public synchronized int receiveNoThreading(Object data, Object originator) {
        return -4;
    }

    /**
     * This method receives a trigger from the mid-level handler. This method currently returns
     * -4.
     * @param data The data for the trigger event
     * @param originator The object which is passing the data for this trigger event
     * @return -4
     */
    @Override
    public synchronized int receiveClone(Object data, Object originator) {
        return -4;
    }

    /**
     * This method does not currently return a meaningful result
     * @return null
     */
    @Override
    public Object getLimits() {
        return null;
    }

    /**
     * This method returns true if this consumer is done processing its data and
     * false if it has not completed processing a block of data.
     * @return True if the consumer is done, false if not
     */
    @Override
    public boolean isDone() {
        return cIsDone;
    }

    /**
     * This method is not supported.
     * @return -4
     */
    @Override
    public int reset() {
        return -4;
    }

    /**
     * This method opens the circular file.
     * @param access The access mode used to open the file
     * @param reset If true reset the file
     * @return The result of opening the file, or -109 if there is no circular
     * file.
     */
    @Override
    public int open(int access, boolean reset) {
        int result = -109;
        if (cCircularFile != null) {
                // The third argument is always 1 here, while reInitialize reopens with the options
                // from the previous open.
                result = cCircularFile.open(access, reset, 1);
        }
        return result;
    }

    /**
     * This method flushes any newly written data to the file and closes the file.
     * @return The result of closing the file, or -109 if there is no circular file
     */
    @Override
    public int close() {
        int result = -109;
        //
        // Wait for the CircularFileBuffer to flush any currently pending write requests
        //
        try {
            // Pending threaded writes must finish before the file is closed, otherwise the worker
            // would write to a closed buffer.
            while (cIsDone == false) {
                Thread.sleep(50);
            }
        } catch (Exception e) {
        }
        if (cCircularFile != null) {
                result = cCircularFile.close();
        }
        return result;
    }

    /**
     * This method returns the number of bytes in a trace entry
     * @return The number of bytes in a trace entry
     */
    @Override
    public int getEntrySize() {
        return cEntrySize;
    }

    /**
     * This method returns the unwrapped count of trace entries in the circular file.
     * @return The unwrapped count of entries in the trace file or -12 if there
     * is no circular file
     */
    @Override
    public long getEntryCount() {
        long result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.getActiveRecordCount();
        }
        return result;
    }

    /**
     * This method returns the number of trace entries allowed in a trace file.
     * The entry limit and the entry size determine the trace file size
     * @return The maximum number of entries allowed in the trace file
     */
    @Override
    public long getEntryLimit() {
        return cMaxEntries;
    }

    /**
     * This method returns trace entries from the trace file. The requested
     * entries must fall within the temporal/wrapped order range originating from
     * zero.
     * @param dstBuf The buffer into which the entries are placed. Must contain
     * at least entryCount * entrySize bytes.
     * @param dstStart The starting index into dstBuf
     * @param entryIndex The entry number to get. The order of the entries is
     * defined by the temporal order of the trace file which may wrap, entries
     * start at zero.
     * @param entryCount The number of entries to return, dstBuf must be
     * large enough to contain the entries.
     * @return The result of reading the entries, or -12 if there is no circular file
     */
    @Override
    public int getEntry(byte[] dstBuf, int dstStart, long entryIndex, int entryCount) {
        int result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.readRecord(dstBuf, dstStart, entryIndex, entryCount);
        }
        return result;
    }

    /**
     * This method returns the type of the entries in the circular file
     * @return The type of the entries in the circular file, or -12 if there is
     * no circular file
     */
    @Override
    public int getRecordType() {
        int result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.getRecordType();
        }
        return result;
    }

    /**
     * This method returns the extended type of the entries in the circular file
     * @return The extended type of the entries in the circular file, or -12 if
     * there is no circular file
     */
    @Override
    public long getExtendedRecordType() {
        long result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.getExtendedRecordInfo();
        }
        return result;
    }

    /**
     * This method is used to clear the circular file, all existing data is lost.
     * The currently set maximum size is retained.
     * @return The result of clearing the file, or -12 if there is no circular file
     */
    @Override
    public int resetFile() {
        int result = -12;
        if (cCircularFile != null) {
                result = cCircularFile.clear();
        }
        return result;
    }

    /**
     * This method sets the entrySize.
     * @param entrySize The trace entry size in bytes.
     * @return The old trace entry size in bytes.
     */
    @Override
    public int setEntrySize(int entrySize) {
        int oldSize = cEntrySize;
        cEntrySize = entrySize;
        // The byte limit is kept and the entry limit follows it, e.g. 130000 bytes with entry size
        // 1 gives 130000 entries.
        cMaxEntries = cMaxByteSize / cEntrySize;
        reInitialize();
        return oldSize;
    }

    /**
     * This method sets the number of bytes allowed in a trace file.
     * @param numberOfBytes The number of bytes allowed in a trace file.
     * @return The old maximum bytes allowed in a trace file, or -1 if
     * numberOfBytes is smaller than the entry size.
     */
    @Override
    public long setMaxFileSize(long numberOfBytes) {
        // At least one entry must fit; a smaller limit is refused without changing any state.
        if (numberOfBytes < cEntrySize) {
            return -1;
        }
        long oldSize = cMaxByteSize;
        cMaxByteSize = numberOfBytes;
        // Integer division drops a partial trailing entry, e.g. 100 bytes of 13-byte entries gives
        // 7 entries.
        cMaxEntries = cMaxByteSize / cEntrySize;
        reInitialize();
        return oldSize;
    }

    /**
     * This method gets the number of bytes allowed in a trace file. 
     * @return The number of bytes allowed in a trace file.
     */
    @Override
    public long getMaxFileSize() {
        return cMaxByteSize;
    }

    /**
     * This method sets the number of entries allowed in a trace file.
     * @param numberOfEntries The maximum sample count allowed in a trace file.
     * @return The old maximum sample count allowed in a trace file.
     */
    @Override
    public long setEntryLimit(long numberOfEntries) {
        long count = cMaxEntries;
        cMaxEntries = numberOfEntries;
        // Here the entry limit is kept and the byte limit follows it, the reverse of
        // setMaxFileSize.
        cMaxByteSize = cMaxEntries * cEntrySize;
        reInitialize();
        return count;
    }

    /**
     * This method sets the full path of the file used by the Circular File.
     * @param filePathName The full path of the file used by the Circular File.
     * @return 0
     */
    @Override
    public int setFileName(String filePathName) {
        cFileName = filePathName.substring(0);
        reInitialize();
        return 0;
    }

    /**
     * This method retrieves the full path of the file used by the Circular File.
     * @return The full path of the file used by the Circular File.
     */
    @Override
    public String getFileName() {
        return cFileName;
    }


    /**
     * This method sets the entry type
     * 
     * @param recordType The entry type
     * @return The result from the circular file, or -12 if there is no circular file
     */
    @Override
    public int setRecordType(int recordType) {
        int result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.setRecordType(recordType);
        }
        return result;
    }

    /**
     * This method sets the extended entry type
     * 
     * @param extendedRecordType The extended entry type
     * @return The result from the circular file, or -12 if there is no circular file
     */
    @Override
    public long setExtendedRecordType(long extendedRecordType) {
        long result = -12;
        if (cCircularFile != null) {
            result = cCircularFile.setExtendedRecordInfo(extendedRecordType);
        }
        return result;
    }

    /**
     * This method initializes the default consumer for use. It must be called
     * before use. It can be called multiple times, but the initialization only
     * occurs once.
     * 
     * @return 0
     */
    public int initialize() {
        if (cCircularFile == null) {
                // The buffer size is taken from cMaxEntries * cEntrySize rather than cMaxByteSize,
                // so after setMaxFileSize the size is rounded down to whole entries.
                cCircularFile = new CircularFileBuffer(cFileName, cMaxEntries * cEntrySize, cEntrySize);
            cInitialized = true;
        }
        return 0;
    }

    /**
     * This method re-initializes the default consumer for use, maintaining the file
     * open status.
     */
    protected void reInitialize() {
        boolean wasOpen = false;
        int lastAccess = 0;
        int lastOptions = 0;
        // Used as the record type when no buffer exists yet.
        int recordType = RealICETraceBufferEntry.RI_STANDARD;
        // State of the old buffer is saved before it is dropped so the new one can keep its record
        // type and open mode.
        if (cCircularFile != null) {
            recordType = cCircularFile.getRecordType();
            if (cCircularFile.isOpen()) {
                lastAccess = cCircularFile.getLastOpenAccess();
                lastOptions = cCircularFile.getLastOpenOptions();
                cCircularFile.close();
                wasOpen = true;
            }
        }
        // Cleared so that initialize builds a new buffer with the current name and sizes instead
        // of keeping the old one.
        cCircularFile = null;
        initialize();
        cCircularFile.setRecordType(recordType);
        cCircularFile.setRecordSize(cEntrySize);
        if (wasOpen && (cCircularFile != null)) {
            // Reopened with reset set to true, so the data held before the size or name change is
            // cleared.
            cCircularFile.open(lastAccess, true, lastOptions);
        }
    }
}
