package com.microchip.mplab.mdbcore.RI4Tool;

public class RI4PIC24_33_WormHandler extends WormHandlerBase {

    public RI4PIC24_33_WormHandler(RI4DataInterface RData, ProgramHandler PHandler) {
        super(RData, PHandler);
    }

    @Override
    protected void CopyConfigData(byte CfgSource[], byte CfgDest[], int DestIndex) {
       int SI = 0;

        // At 4 bytes per config word the source is already in target layout and is copied as one
        // block.
        int BytesPerWord = Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_CFG);

        if(BytesPerWord == 4){
            System.arraycopy(CfgSource, 0, CfgDest, DestIndex, CfgSource.length);
        }
        else{
            // Each 2-byte source word becomes a 4-byte slot: bytes A, B become A, B, 0xFF, 0x00;
            // when the source runs out, slots are still padded with 0xFF, 0x00 until the
            // destination is full.
            while (DestIndex < CfgDest.length) {
                if (SI < CfgSource.length) {
                    // Reads two bytes per pass, so the source length must be even; an odd length
                    // overruns the source array.
                    CfgDest[DestIndex++] = CfgSource[SI++]; // Copy the first byte of data
                    CfgDest[DestIndex++] = CfgSource[SI++]; // Copy the second byte of data
                }
                CfgDest[DestIndex++] = (byte) 0xff;   // Add a 0xff above the lower 16 bit data
                CfgDest[DestIndex++] = 0;           // Add a 0x00 in for the MSB
            }
        }
    }
}
