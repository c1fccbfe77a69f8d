/*
 * Builds the EE data memory for devices that have one. The device's single EE data range becomes
 * one MemoryRange inside a composite memory filled with the EE data word's initial value. Unlike
 * the program-word memories, WordSize and WordIncrement here come from the EE data word traits, so
 * sizing follows that memory's own geometry.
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
 * Implements a memory provider for the EE data memory device (when applicable)
 *
 */
@ServiceProviders({@ServiceProvider(service = EEData.class), @ServiceProvider(service = MemoryModel.class)})
public class EEData extends MCMemoryModel {

    @Override
    protected void Initialize() throws MemoryException {
        if (pic.hasEEData()) {
            List<MemoryRange> addrs = new LinkedList<>();
            int wsize = this.WordSize(), winc = this.WordIncrement();

            Pair<Long, Long> range = pic.getMagicEEDataRange();
            // Byte size is span * wsize / winc, using the EE data word geometry. For example, a
            // span of 256 addresses with wsize 1 and winc 1 is 256 bytes.
            long size = (range.second - range.first) * wsize / winc;
            addrs.add(new MemoryRange(wsize, winc, range.first, size));

            // create a composite memory as a mc_data consists of only one range
            byte[] init = this.WordToBytes(pic.getMemTraits().getEEDataWordTraits().getInitValue(), wsize);
            memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
        } else {
            String msg = String.format("%s does not have EE data memory", pic.getName());
            // A device without EE data gets an exception instead of a memory.
            throw new MemoryException(msg);
        }
    }

    public int WordSize() {
        return (int)pic.getMemTraits().getEEDataWordTraits().getWordSize();
    }

    public int WordIncrement() {
        return (int)pic.getMemTraits().getEEDataWordTraits().getAddrInc();
    }
}
