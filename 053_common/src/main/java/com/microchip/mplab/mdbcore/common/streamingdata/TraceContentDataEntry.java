/*
 * Plain holder for one traced data record: tag value, data and timestamp.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class TraceContentDataEntry
{
    public long cTagValue;
    public long cData;
    public long cTimeStamp;    
}
