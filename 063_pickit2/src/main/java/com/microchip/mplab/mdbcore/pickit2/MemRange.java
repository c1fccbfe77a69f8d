/*
 * Holds an address pair A1 and A2 with a range type, defaulting to zero addresses and MRT_NORMAL.
 */
package com.microchip.mplab.mdbcore.pickit2;

public class MemRange {
    public long A1;
    public long A2;
    Enums.MemRangeType MRT;

    public MemRange(){
        A1 = 0;
        A2 = 0;
        MRT = Enums.MemRangeType.MRT_NORMAL;
    }

    public MemRange(long T1, long T2, Enums.MemRangeType T){
        A1 = T1;
        A2 = T2;
        MRT = T;
    }
}
