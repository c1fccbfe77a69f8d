/*
 * Plain holder for one trace buffer record: a program counter address, an int type and the raw
 * data bytes, with the RI_ type codes declared alongside.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

public class TraceContentRealICETraceBufferEntry
{
    public static final int RI_STANDARD = 0;
    public static final int RI_PC_SAMPLE = 100;
    public static final int RI_FL_PROFILING = 101;
    public static final int RI_ME2_OVERFLOW = 102;
    public static final int RI_ME2_BSR = 103;
    public static final int RI_ETM_INSTR = 104;
    
    public long pcAddress;
    public int type;
    public byte [] data;
}
