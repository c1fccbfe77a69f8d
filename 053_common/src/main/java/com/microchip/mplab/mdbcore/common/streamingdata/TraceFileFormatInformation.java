/*
 * Plain holder describing a trace file: its source selection, trace type and subtype, record
 * format, entry object type and record length. It has no constructor or methods, so the enum
 * fields start null and the length starts 0 until a caller assigns them.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceEntryObjectType;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceFileSourceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceRecordFormat;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSubselect;

public class TraceFileFormatInformation
{
    public eSDTraceFileSourceSelect cTraceSource;
    public eSDTraceSelect cTraceType;
    public eSDTraceSubselect cTraceSubtype;
    public eSDTraceRecordFormat cTraceRecordFormat;
    public eSDTraceEntryObjectType cTraceEntryObjectType;
    public long            cTraceRecordLength;
}
