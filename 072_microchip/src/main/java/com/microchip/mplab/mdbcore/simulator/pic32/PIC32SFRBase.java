/*
 * Gives plain access to a register. Halfword and byte writes replace only the selected lane by
 * reading, masking and writing back the whole value. Each read first triggers an on-demand SCL
 * injection for the register's address, then notifies the read-notification manager, and only then
 * reads the value. Word reads return it whole; halfword and byte reads extract the lane. The
 * constructor takes the notification manager from the processor's data store and the SCL from the
 * processor.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.ReadNotificationManager;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.scl.FileInjection;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

public class PIC32SFRBase implements PIC32SFR{
    protected SFR sfr;
    protected PIC32Processor processor;

    public PIC32SFRBase(SFR sfr, PIC32Processor processor) {
        this.sfr = sfr;
        this.processor = processor;
        readNotificationManager = processor.getDataStore().getReadNotificationManager();
        scl = processor.getSCL();
    }

    @Override
    public SFR getSFR() {
       return sfr;
    }

    @Override
    public void writeWord(long value) {
        sfr.write(value);
    }

    /**
     * Replaces one 16-bit lane and keeps the other bits. For example, current 0x12345678, index 1
     * and value 0xABCD give mask 0xffff0000 and result 0xABCD5678. Bits of the value above 16 are
     * discarded.
     */
    @Override
    public void writeHalfWord(int index, long value) {
        long currentValue = sfr.read();
        final int bitToShift = index * 16;
        value = (value & 0xffffL) << bitToShift;
        final long mask = 0xffffL << bitToShift;
        long newValue = (currentValue & ~mask) | value;

        sfr.write(newValue);


    }

    /**
     * Replaces one byte lane. For example, current 0x12345678, index 2 and value 0xEE give
     * 0x12EE5678.
     */
    @Override
    public void writeByte(int index, long value) {
        long currentValue = sfr.read();
        final int bitToShift = index*8;
        value = (value & 0xffL) << bitToShift;
        final long mask = 0xffL << bitToShift;
        long newValue = (currentValue & ~mask) | value;
        sfr.write(newValue);
    }

    @Override
    public long readeWord() {
        // Injection and notification both happen before the register is read.
        scl.performInjection(sfr.getAddress(), FileInjection.TriggerMode.ON_DEMAND);
        readNotificationManager.notify(sfr.getAddress());
        return sfr.read();
    }

    @Override
    public long readHalfWord(int index) {
        final int bitToShift = index*16;
        scl.performInjection(sfr.getAddress(), FileInjection.TriggerMode.ON_DEMAND);

        readNotificationManager.notify(sfr.getAddress());

        long value = sfr.read();

        // Shifts the lane down and masks it. For example, index 1 of 0x12345678 gives 0x1234.
        value = (value >> bitToShift) & 0xffffL;
        return value;
    }

    @Override
    public long readByte(int index) {
        final int bitToShift = index*8;
        scl.performInjection(sfr.getAddress(), FileInjection.TriggerMode.ON_DEMAND);
        readNotificationManager.notify(sfr.getAddress());
        long value = sfr.read();
        value = (value >> bitToShift) & 0xffL;
        
        return value;
    }
 
    protected ReadNotificationManager readNotificationManager = null;
    protected SCL scl ;
}
