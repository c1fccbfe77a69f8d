/*
 * One value kept as a long, a double or both, each with its own validity flag.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class TraceContentRealICETraceEntryValue
{
    public boolean cLongValid;
    public boolean cDoubleValid;
    public long    cLongValue;
    public double  cDoubleValue;  
}
