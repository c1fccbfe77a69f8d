/*
 * Opens, closes, resets, reads and configures trace files, with every call keyed by an
 * eSDTraceFileSourceSelect. A caller can ask for the entry size and count, then copy entries into
 * a byte array. File and buffer entry limits can be read and set. The file name, reset type, and
 * basic or extended format and record info are also set or read through here.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;

public interface TraceFileAccessInterface {
    public StreamingDataEnums.eSDResult openTraceFile(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource);
    public StreamingDataEnums.eSDResult closeTraceFile(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource);
    public StreamingDataEnums.eSDResult resetTraceFile(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource);

    /**
     * Entry size is an int, while entry counts, indexes and limits are longs.
     */
    public int getTraceFileEntrySize(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource);
    public long getTraceFileEntryCount(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource);
    /**
     * The caller supplies the byte array along with entrySize, a long starting entryIndex and an
     * entryCount, and the call returns an int.
     */
    public int getTraceFileEntry(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource, byte[] entry, int entrySize, long entryIndex, int entryCount);

    public long getTraceFileEntryLimit(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource);
    public long getTraceBufferEntryLimit(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource);


    public StreamingDataFormatInfo getTraceFileDataFormat(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource);
    public StreamingDataExtendedFormatInfo getTraceFileExtendedDataFormat(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource);

    public StreamingDataEnums.eSDResult setTraceFileName(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource, String traceFileName);
    /**
     * These setters return a value of the same type they take rather than an eSDResult status.
     */
    public StreamingDataEnums.eSDTraceFileResetSelect setTraceFileResetType(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource, StreamingDataEnums.eSDTraceFileResetSelect traceFileResetSelection);
    public long setTraceFileEntryLimit (StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource, long entryLimit);

    public long setTraceBufferEntryLimit (StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource, long entryLimit);

    /**
     * The two overloads differ only in the trailing traceRecordSize int.
     */
    public StreamingDataEnums.eSDResult setTraceFileExtendedRecordInfo (StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource, StreamingDataEnums.eSDTraceSelect traceSelection, StreamingDataEnums.eSDTraceSubselect traceSubSelection, StreamingDataEnums.eSDTraceRecordFormat traceRecordFormat, int traceRecordSize);
    public StreamingDataEnums.eSDResult setTraceFileExtendedRecordInfo(StreamingDataEnums.eSDTraceFileSourceSelect traceFileSource, StreamingDataEnums.eSDTraceSelect traceSelection, StreamingDataEnums.eSDTraceSubselect traceSubSelection, StreamingDataEnums.eSDTraceRecordFormat traceRecordFormat);
}
