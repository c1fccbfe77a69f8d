package com.microchip.mplab.mdbcore.loader.util;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * This creates a mapping of bytes to a word addresses for loading and retrieving data.
 * <p>
 * Each memory byte corresponds to two bytes in the code block: the first holds the data,
 * the second is padding.
 */
class MemLoadSaveBytePadded extends MemLoadSave {

    /**
     * C'tor.
     *
     * @param memory The memory model to load into and save from.
     * @param device xPIC within device
     */
    protected MemLoadSaveBytePadded(MemoryModel memory, xPIC device) {
        super(memory, device);
    }

    @Override
    public int Load(CODEBLOCK cb) {
        byte[] buff = new byte[1];
        long address = cb.getAddress() - offset;
        int total = 0;
        // Only every second code block byte is data; the padding byte is skipped, so the memory
        // address advances by i/2.
        for (int i = 0; i < cb.getSize(); i = i + 2) {
            buff[0] = cb.getCode()[i];
            if (memory.Write(address + i / 2, 1, buff) == 1) {
                // Two code block bytes count per data byte written, matching the padded size the
                // caller expects.
                total += 2;
            }
        }
        return total;
    }

    @Override
    public List<CODEBLOCK> Save(Collection<MemoryRange> ranges) {
        LinkedList<CODEBLOCK> cbs = new LinkedList<>();

        long address;
        long size;
        long total;
        int cbsize;
        byte[] buff = new byte[2];
        // The padding byte stays zero; only buff[0] is overwritten by reads.
        buff[1] = 0;

        for (MemoryRange r : ranges) {
            address = r.Address();
            // Range size is converted to memory units; each unit becomes two code block bytes, so
            // at most 8 units fill one block.
            size = r.Size() / wsize;
            total = 0;
            while (total < size) {
                cbsize = Math.min(2 * (int) (size - total), CODEBLOCK_DATA_SIZE);
                byte[] code = new byte[cbsize];
                for (int i = 0; i < (cbsize / 2); i++) {
                    if (memory.Read(address + i, 1, buff) == 1) {
                        // A failed read leaves that slot as zeros in the block, and the block is
                        // still emitted.
                        System.arraycopy(buff, 0, code, 2 * i, 2);
                    }
                    total++;
                }
                cbs.add(new CODEBLOCK(address + offset, code));
                address += cbsize / 2;
            }
        }
        return cbs;
    }
}
