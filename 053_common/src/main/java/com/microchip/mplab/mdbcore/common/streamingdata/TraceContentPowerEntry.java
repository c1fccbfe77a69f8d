/*
 * Plain holder pairing a program counter with current and voltage readings and a timestamp.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class TraceContentPowerEntry
{
    public long cPC;
    public long cCurrent;
    public long cVoltage;
    public long cTimeStamp; 
}
