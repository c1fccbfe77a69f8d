/*
 * Plain holder for a program counter, a count and a timestamp.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class TraceContentPCMapEntry
{
    public long cPC;
    public long cCount;
    public long cTimeStamp; 
}
