/*
 * Carries one trace record as nine package-visible longs, four address/data pairs and a cycle
 * count, with no behavior.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

public class TRACE_BODY_ENTRY
{
    long pmAddress;
    long pmData;
    long dmSrcAddr;
    long dmSrcData;
    long dmDstAddr;
    long dmDstData;
    long dmSrcYAddr;
    long dmSrcYData;
    long CycleCount;
}
