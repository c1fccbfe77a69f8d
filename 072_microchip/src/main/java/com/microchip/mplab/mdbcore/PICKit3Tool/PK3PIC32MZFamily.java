package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.mdbcore.RealICETool.RIPIC32MZFamily;

public class PK3PIC32MZFamily extends RIPIC32MZFamily {

    //------------------------------------------------------------------
    // Chunk size used for writes: 2k at a time.
    //------------------------------------------------------------------
    @Override
    public int GetChunkSizeOverride()
    {
        // 0x800 is 2048 bytes per write chunk.
        return(0x00000800);
    }

    //------------------------------------------------------------------
    // Chunk size used for reads.
    //------------------------------------------------------------------
    @Override
    public int GetReadChunkSizeOverride()
    {
        // 0x600 is 1536 bytes per read chunk, smaller than the write chunk.
        return (0x0000600);
    }

}
