/*
 * Builds the flash data memory when the device has one. The device's single flash data range
 * becomes one MemoryRange and is wrapped in a composite memory filled with the flash data word's
 * initial value. WordSize and WordIncrement come from the flash data word traits rather than
 * program memory traits, so the byte size follows flash data geometry.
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
 * Implements a memory provider for the flash data memory device (when applicable)
 *
 */
@ServiceProviders({@ServiceProvider(service = FlashData.class), @ServiceProvider(service = MemoryModel.class)})
public class FlashData extends MCMemoryModel {

    @Override
    protected void Initialize() throws MemoryException {
        if (pic.hasFlashData()) {

            List<MemoryRange> addrs = new LinkedList<>();
            int wsize = this.WordSize(), winc = this.WordIncrement();

            Pair<Long, Long> range = pic.getFlashDataRange();
            // Byte size is span * wsize / winc. For example, a span of 0x400 addresses with wsize
            // 1 and winc 1 gives 1024 bytes; with wsize 2 and winc 1 it would be 2048 bytes.
            long size = (range.second - range.first) * wsize / winc;
            addrs.add(new MemoryRange(wsize, winc, range.first, size));

            // create a composite memory as a Flash data consists of only one range
            byte[] init = this.WordToBytes(pic.getMemTraits().getFlashDataWordTraits().getInitValue(), wsize);
            memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
        } else {
            String msg = String.format("%s does not have flash data memory", pic.getName());
            // A device without flash data gets an exception, so callers never receive an empty
            // flash data memory.
            throw new MemoryException(msg);
        }
    }

    public int WordSize() {
        return(int)pic.getMemTraits().getFlashDataWordTraits().getWordSize();
    }

    public int WordIncrement() {
        return (int)pic.getMemTraits().getFlashDataWordTraits().getAddrInc();
    }
}
