/*
 * Raw record bytes, with a length field stored separately from the array.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class TraceContentUnrecognizedFormat
{
    public long cRecordLength;
    public byte [] cEntryData;      
}
