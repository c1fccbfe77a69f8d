package com.microchip.mplab.mdbcore.streamingdataprocessing;

/**
 * The User View structure
 * An instance of this class stores the unpacked information about the record.
 *
 */
public class UserView
{

    /**
     * The trace source selection.
     */
    public int cTraceSourceSelect = 0;
    /**
     * The trace selection.
     */
    public int cTraceSelect = 0;

    /**
     * The trace subselection.
     */
    public int cTraceSubselect = 0;

    /**
     * The record format.
     */
    public int cTraceRecordFormat = 0;

    /**
     * The timestamp format.
     */
    public int cTraceTimestampFormat = 0;

    /**
     * Default constructor; all values start at 0.
     */
    public UserView()
    {
    }

    /**
     * Construct an extended record.
     *
     * The information is encoded as follows:
     * Source - Trace - Subselect - RecordFormat - TimestampFormat
     *
     * Source - bit 0
     * Trace - from bit 8
     * Subselect - from bit 16
     * RecordFormat - from bit 24
     * Timestamp Format - from bit 32
     *
     * @return The 64 bit extended record.
     */
    public long getExtendedRecord()
    {
        // Each field takes 8 bits except the last. For example, source 1, trace 2, subselect 0,
        // format 3 and timestamp 4 give 0x0403000201.
        long r;
        // A negative source value sign-extends into every higher field; other fields wider than 8
        // bits also overlap their neighbours.
        r = cTraceSourceSelect;
        // Casting to long before shifting matters most for the timestamp field: an int shift by 32
        // wraps to a shift of 0 and would corrupt the low bits.
        r |= ((long)cTraceSelect) << 8;
        r |= ((long)cTraceSubselect) << 16;
        r |= ((long)cTraceRecordFormat) << 24;
        r |= ((long)cTraceTimestampFormat) << 32;
        return r;
    }

}
