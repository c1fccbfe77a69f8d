/*
 * Builds the calibration data memory when the device has one. The device's single calibration
 * address range becomes one MemoryRange, sized in program words because WordSize and WordIncrement
 * read program memory traits. That range is wrapped in a composite memory filled with the
 * calibration word's initial value.
 */
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.memories.MCCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.LinkedList;
import java.util.List;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Implements a memory provider for the calibration data memory device
 * (when applicable)
 *
 */
@ServiceProviders({@ServiceProvider(service = CalibrationMemory.class), @ServiceProvider(service = MemoryModel.class)})
public class CalibrationMemory extends MCMemoryModel {

    @Override
    protected void Initialize() throws MemoryException {
        if (pic.hasCalibrationMemory()) {
            List<MemoryRange> addrs = new LinkedList<>();
            int wsize = this.WordSize(), winc = this.WordIncrement();

            Pair<Long, Long> range = pic.getCalibrationRange();
            // Byte size is span * wsize / winc. For example, a span of 4 addresses with wsize 2
            // and winc 2 gives 4 bytes, which is two words.
            long size = (range.second - range.first) * wsize / winc;
            addrs.add(new MemoryRange(wsize, winc, range.first, size));

            // create a composite memory as a mc_data consists of only one range
            byte[] init = this.WordToBytes(pic.getMemTraits().getCalDataWordTraits().getInitValue(), wsize);
            memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
        } else {
            String msg = String.format("%s does not have calibration memory", pic.getName());
            // Devices without calibration memory are rejected with an exception, so no memory
            // object is built.
            throw new MemoryException(msg);
        }
    }

    public int WordSize() {
        return (int)pic.getMemTraits().getProgLocSize();
    }

    public int WordIncrement() {
        return (int)pic.getMemTraits().getProgAddrInc();
    }
}
