/*
 * Register access at word, halfword or byte width, where index picks the lane and each
 * implementation decides the write effect.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.SFR;

public interface PIC32SFR {
    SFR getSFR();
    void writeWord(long value);
    void writeHalfWord(int index, long value);
    void writeByte(int index, long value);
    
    long readeWord();
    long readHalfWord(int index);
    long readByte(int index);
}
