package com.microchip.mplab.mdbcore.pickit2;

/**
 * Programming controller for PIC24H and dsPIC33F devices. They program like the PIC24FJ, but
 * their configuration registers are 8 bits wide (see PKMemoryConfig33F), so only the low byte of
 * each configuration word read back is kept.
 */
class ProgCont24HJ extends ProgCont24FJ {

    public ProgCont24HJ() {
        super();
    }

    @Override
    public void ReadConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        // pBuffer holds two bytes per word, low byte first, so index 2 * I + 1 is the high byte of
        // each word.
        super.ReadConfiguration(StartAddress, NumWords, pBuffer);
        // Zeroing the high byte leaves only the 8-bit register value in each word.
        for (int I = 0; I < NumWords; I++) {
            pBuffer[2 * I + 1] = 0;
        }
    }
}
