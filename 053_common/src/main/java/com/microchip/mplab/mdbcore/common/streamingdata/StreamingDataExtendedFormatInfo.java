/*
 * Describes how the records of one data stream are laid out. It covers tag placement and length,
 * byte order and data length, buffer format, record format and size, the trace selection,
 * subselection and source that produced the records, and whether each record carries a timestamp.
 * Both constructors tag the object with SD_INFO_TYPE_STREAMING_DATA_FORMAT through
 * InformationObject and copy their arguments into public mutable fields. They differ only in
 * whether the timestamp format is supplied or set to 0.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class StreamingDataExtendedFormatInfo extends InformationObject  {

    /**
     * The timestamp format is one packed int: bits 0-3 hold the timestamp length, bit 4 whether a
     * timestamp is present, bit 5 its byte order, and bit 6 whether it comes before or after the
     * data. The NO, LSB_TO_MSB and APPENDED flags are 0, so they apply whenever their bit is
     * clear. Example: INCLUDED_YES | LOCATION_PREPENDED | 4 = 0x54, which the masks decode as
     * length 4, present, least significant byte first, prepended.
     */
    public static final int TIMESTAMP_FORMAT_INCLUDED_NO    = 0;
    public static final int TIMESTAMP_FORMAT_INCLUDED_YES   = 0b00010000;
    public static final int TIMESTAMP_FORMAT_ORDER_LSB_TO_MSB = 0b00000000;
    public static final int TIMESTAMP_FORMAT_ORDER_MSB_TO_LSB = 0b00100000;
    public static final int TIMESTAMP_FORMAT_LOCATION_APPENDED = 0b00000000;
    public static final int TIMESTAMP_FORMAT_LOCATION_PREPENDED = 0b01000000;

    public static final int TIMESTAMP_MASK_LENGTH       = 0b00001111;
    public static final int TIMESTAMP_MASK_INCLUDED     = 0b00010000;
    public static final int TIMESTAMP_MASK_ORDER        = 0b00100000;
    public static final int TIMESTAMP_MASK_LOCATION     = 0b01000000;

    public int cTimestampFormat;
    public int cRecordSize;
    public StreamingDataEnums.eSDTraceRecordFormat cRecordFormat;
    public StreamingDataEnums.eSDTraceSubselect cSubselect;
    public StreamingDataEnums.eSDTraceSelect cTraceSelect;
    public StreamingDataEnums.eSDTraceFileSourceSelect cTraceSourceSelect;
    public StreamingDataEnums.eSDTagOrder cTagOrder;
    public int cTagLength;
    public StreamingDataEnums.eSDDataOrder cDataOrder;
    public int cDataLength;
    public int cBufferFormat;

    /**
     * Leaves cTimestampFormat at 0, which the masks decode as no timestamp, length 0, least
     * significant byte first, appended.
     */
    public StreamingDataExtendedFormatInfo(
            StreamingDataEnums.eSDTagOrder tagOrder,
            int tagLength,
            StreamingDataEnums.eSDDataOrder dataOrder,
            int dataLength,
            int bufferFormat,
            StreamingDataEnums.eSDTraceRecordFormat recordFormat,
            StreamingDataEnums.eSDTraceSubselect subSelect,
            StreamingDataEnums.eSDTraceSelect traceSelect,
            StreamingDataEnums.eSDTraceFileSourceSelect traceSourceSelect,
            int recordSize
    ) {
        super(StreamingDataEnums.eSDInfoType.SD_INFO_TYPE_STREAMING_DATA_FORMAT);
        this.cTagOrder = tagOrder;
        this.cTagLength = tagLength;
        this.cDataOrder = dataOrder;
        this.cDataLength = dataLength;
        this.cBufferFormat = bufferFormat;
        this.cRecordFormat = recordFormat;
        this.cSubselect = subSelect;
        this.cTraceSelect = traceSelect;
        this.cTraceSourceSelect = traceSourceSelect;
        this.cTimestampFormat = 0; // no timestamp included
        this.cRecordSize = recordSize;
    }

    /**
     * Stores the timestamp format as given; bits above bit 6 are kept, but none of the masks reads
     * them.
     */
    public StreamingDataExtendedFormatInfo(
            StreamingDataEnums.eSDTagOrder tagOrder,
            int tagLength,
            StreamingDataEnums.eSDDataOrder dataOrder,
            int dataLength,
            int bufferFormat,
            StreamingDataEnums.eSDTraceRecordFormat recordFormat,
            StreamingDataEnums.eSDTraceSubselect subSelect,
            StreamingDataEnums.eSDTraceSelect traceSelect,
            StreamingDataEnums.eSDTraceFileSourceSelect traceSourceSelect,
            int recordSize,
            int timestampFormat
    ) {
        super(StreamingDataEnums.eSDInfoType.SD_INFO_TYPE_STREAMING_DATA_FORMAT);
        this.cTagOrder = tagOrder;
        this.cTagLength = tagLength;
        this.cDataOrder = dataOrder;
        this.cDataLength = dataLength;
        this.cBufferFormat = bufferFormat;
        this.cRecordFormat = recordFormat;
        this.cSubselect = subSelect;
        this.cTraceSelect = traceSelect;
        this.cTraceSourceSelect = traceSourceSelect;
        this.cTimestampFormat = timestampFormat;
        this.cRecordSize = recordSize;
    }
}
