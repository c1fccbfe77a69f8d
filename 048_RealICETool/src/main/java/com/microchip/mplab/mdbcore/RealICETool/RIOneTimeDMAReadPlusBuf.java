/*
 * Pairs one RIOneTimeDMARead with a byte array and an int index into it, all set by the
 * constructor.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class RIOneTimeDMAReadPlusBuf {
    RIOneTimeDMARead Read;
    int Index;
    byte[] DataBuf;
    public RIOneTimeDMAReadPlusBuf(RIOneTimeDMARead DMARead, int BufIndex, byte[] Buf)
    {
        Read = DMARead;
        Index = BufIndex;
        DataBuf = Buf;
    }
}
