/*
 * Builds the memory for a device's background debugger vector when the device description has one.
 * Initialize turns the device's single vector address range into one MemoryRange and wraps it in a
 * composite memory filled with the background debug word's initial value. WordSize and
 * WordIncrement both read program memory traits, so the range is sized in program words.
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
 * Implements a memory provider for the background debugger vector memory device
 * (when applicable)
 *
 */
@ServiceProviders({@ServiceProvider(service = BKBUGVector.class), @ServiceProvider(service = MemoryModel.class)})
public class BKBUGVector extends MCMemoryModel {

    @Override
    protected void Initialize() throws MemoryException {
        if (pic.hasBKBUGVector()) {
            List<MemoryRange> addrs = new LinkedList<>();
            int wsize = this.WordSize(), winc = this.WordIncrement();

            Pair<Long, Long> range = pic.getBKBUGVectorRange();
            // Converts the address span to bytes: span / winc is the word count, and each word is
            // wsize bytes. For example, a span of 8 addresses with winc 2 and wsize 3 gives 8 * 3
            // / 2 = 12 bytes.
            long size = (range.second - range.first) * wsize / winc;
            addrs.add(new MemoryRange(wsize, winc, range.first, size));
            // create a composite memory as a bkbugvector consists of only one range
            byte[] init = this.WordToBytes(pic.getMemTraits().getBackgroundDebugWordTraits().getInitValue(), wsize);
            memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
        } else {
            String msg = String.format("%s does not have bkbug vector memory", pic.getName());
            // A device without the vector gets an exception instead of an empty memory.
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
