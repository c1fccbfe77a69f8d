/*
 * Plain holder for one trace record: the pm, dmSrc, dmDst and dmSrcY address and data pairs, plus
 * cycleCount and status, all as longs.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class TraceContentSimulatorTraceBufferEntry
{
    public long pmAddress;
    public long pmData;
    public long dmSrcAddress;
    public long dmSrcData;
    public long dmDstAddress;
    public long dmDstData;
    public long dmSrcYAddress;
    public long dmSrcYData;
    public long cycleCount;
    public long status;
}
