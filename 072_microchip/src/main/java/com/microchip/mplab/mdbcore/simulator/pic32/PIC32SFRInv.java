/*
 * Write-to-invert access to a register. Each write toggles the bits set in the written value, and
 * halfword and byte writes shift the value into their lane first. Reads always return 0.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class PIC32SFRInv implements PIC32SFR{
    protected SFR sfr;
    protected PIC32Processor processor;

    public PIC32SFRInv(SFR sfr, PIC32Processor processor) {
        this.sfr = sfr;
        this.processor = processor;
    }

    @Override
    public SFR getSFR() {
       return sfr;
    }

    @Override
    public void writeWord(long value) {
        write(value);
    }

    @Override
    public void writeHalfWord(int index, long value) {
        // The value is shifted into the indexed halfword lane.
        write((value & 0xFFFFL) << (16 * index));
    }

    @Override
    public void writeByte(int index, long value) {
        write((value & 0xFFL) << (8 * index));
    }

    @Override
    public long readeWord() {
        return 0;
    }

    @Override
    public long readHalfWord(int index) {
        return 0;
    }

    @Override
    public long readByte(int index) {
       return 0;
    }

    public void write(long value) {
        long currentValue = sfr.read();

        // The first term keeps the value's bits that were clear in current, and the second keeps
        // current's bits outside the value, so the result equals current XOR value. For example,
        // 0b1100 with value 0b1010 gives 0b0110.
        long newValue = (currentValue & value) ^ value | (currentValue & ~value);
        sfr.write(newValue);
    }
}
