package com.microchip.mplab.mdbcore.streamingdataprocessing;

//********************************************************************
// Class Name: RealICETraceBufferElements
// Description:
//  This class holds a single instantiation of a Real ICE 
//  trace buffer entry providing easier access to the members
//  than the raw socket bytes.
//
//********************************************************************
public class RealICETraceBufferElements {
    public long pcAddress;
    public long type;
    public long data;
    
    /**
     * Reads a 13-byte entry at entryIndex: a 4-byte little-endian PC, one type byte, then 8
     * little-endian data bytes. The array needs entryIndex+12 in range.
     */
    public RealICETraceBufferElements(byte[] traceData, int entryIndex) {
        pcAddress = traceData[entryIndex] & 0xffL;
        pcAddress = pcAddress | ((traceData[entryIndex+1] & 0xffL) << 8);
        pcAddress = pcAddress | ((traceData[entryIndex+2] & 0xffL) << 16);
        pcAddress = pcAddress | ((traceData[entryIndex+3] & 0xffL) << 24);
        type = traceData[entryIndex+4] & 0xffL;
        // Each byte is masked with 0xff before shifting so sign extension cannot set the upper
        // bits.
        data = traceData[entryIndex+5] & 0xffL;
        data = data | (traceData[entryIndex+6] & 0xffL) << 8;
        data = data | (traceData[entryIndex+7] & 0xffL) << 16;
        data = data | (traceData[entryIndex+8] & 0xffL) << 24;
        data = data | (traceData[entryIndex+9] & 0xffL) << 32;
        data = data | (traceData[entryIndex+10] & 0xffL) << 40;
        data = data | ((traceData[entryIndex+11] & 0xffL) << 48);
        data = data | ((traceData[entryIndex+12] & 0xffL) << 56);
    }
}
