/*
 * Write-to-clear access to a register. Each write clears exactly the bits set in the written value
 * and leaves the other bits unchanged. Halfword and byte writes first shift the value into their
 * lane. Reads always return 0.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class PIC32SFRClr implements PIC32SFR{
    protected SFR sfr;
    protected PIC32Processor processor;

    public PIC32SFRClr(SFR sfr, PIC32Processor processor) {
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
        // The value is shifted into the halfword lane selected by the index.
        write((value & 0xFFFFL) << (index * 16));
    }

    @Override
    public void writeByte(int index, long value) {
        // For example, index 1 with value 0x01 clears only bit 8.
        write((value & 0xFFL) << (index * 8));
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

    /**
     * current & ~value clears the marked bits. For example, current 0xFF and value 0x0F give 0xF0,
     * and a value of 0 leaves the register unchanged.
     */
    void write(long value) {
        long currentValue = sfr.read();

        long newValue = currentValue & ~value;
        sfr.write(newValue);
    }
}
