/*
 * Plain holder pairing one program counter value with its timestamp.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class TraceContentPCEntry
{
    public long cPC;
    public long cTimeStamp;  
}
