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
 * Implements a memory provider for the data flash memory space (when applicable)
 *
 */
@ServiceProviders({@ServiceProvider(service = DataFlash.class), @ServiceProvider(service = MemoryModel.class)})
public class DataFlash extends MCMemoryModel {

    /**
     * Builds a single-range composite memory over the data flash space; throws MemoryException
     * when the device has none.
     */
    @Override
    protected void Initialize() throws MemoryException {
        // Without data flash space no model can be built, so the else branch throws instead of
        // leaving memory unset.
        if (pic.getMainPartition().hasDataFlashSpace()) {

            List<MemoryRange> addrs = new LinkedList<>();
            int wsize = this.WordSize(), winc = this.WordIncrement();

            Pair<Long, Long> range = pic.getMainPartition().getDataFlashSpaceRange();
            // Converts the address span into a byte count, multiplying before dividing so that
            // nothing is truncated, e.g. span 0x400, word size 4, increment 2: 0x400 * 4 / 2 =
            // 0x800 bytes.
            long size = (range.second - range.first) * wsize / winc;
            addrs.add(new MemoryRange(wsize, winc, range.first, size));

            // create a composite memory as a data flash consists of only one range
            byte[] init = this.WordToBytes(pic.getMemTraits().getDataFlashWordTraits().getInitValue(), wsize);
            memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
        } else {
            String msg = String.format("%s does not have data flash memory", pic.getName());
            throw new MemoryException(msg);
        }
    }

    /**
     * Data flash takes word size and step from its own word traits.
     */
    public int WordSize() {
        // The word traits hold wider values; word size and increment are narrowed to int here.
        return (int)pic.getMemTraits().getDataFlashWordTraits().getWordSize();
    }

    public int WordIncrement() {
        return (int)pic.getMemTraits().getDataFlashWordTraits().getAddrInc();
    }
}
