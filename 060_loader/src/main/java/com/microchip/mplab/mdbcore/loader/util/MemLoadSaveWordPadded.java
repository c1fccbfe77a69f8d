package com.microchip.mplab.mdbcore.loader.util;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * This creates a mapping of 16 bit words to word addresses
 * for loading and saving. Each 2-byte memory word corresponds to
 * 4 bytes in the code block, the upper two of which are padding.
 */
class MemLoadSaveWordPadded extends MemLoadSave {

    /**
     * C'tor.
     *
     * @param memory The memory model to load into and save from.
     * @param device xPIC within device
     */
    protected MemLoadSaveWordPadded(MemoryModel memory, xPIC device) {
        super(memory, device);
    }

    @Override
    public int Load(CODEBLOCK cb) {
        byte[] buff = new byte[2];
        long address = cb.getAddress() - offset;
        int total = 0;
        // i steps in memory address units; each word takes 4 code block bytes, of which only the
        // low 2 are written.
        for (int i = 0; i < winc * cb.getSize() / 4; i = i + winc) {
            // For winc 2, memory step i maps to code byte 2*i, so i = 0, 2, 4 reads code bytes 0,
            // 4, 8.
            System.arraycopy(cb.getCode(), 4 * i / winc, buff, 0, 2);
            if (memory.Write(address + i, 2, buff) == 2) {
                total += 4;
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
        byte[] buff = new byte[4];
        // The top two bytes of each 4-byte group are zero padding.
        buff[3] = 0;
        buff[2] = 0;

        for (MemoryRange r : ranges) {
            address = r.Address();
            // The range becomes a count of 2-byte data halves; each half takes 2 code block bytes,
            // so at most 8 fill one block.
            size = (2 * r.Size()) / wsize;
            total = 0;
            while (total < size) {
                cbsize = Math.min(2 * (int) (size - total), CODEBLOCK_DATA_SIZE);
                byte[] code = new byte[cbsize];
                for (int i = 0; i < winc * cbsize / 4; i = i + winc) {
                    if (memory.Read(address + i, 2, buff) == 2) {
                        // Copies all 4 bytes, including the zeroed padding; a failed read leaves
                        // that slot zero.
                        System.arraycopy(buff, 0, code, 4 * i / winc, 4);
                    }
                    total += 2;
                }
                cbs.add(new CODEBLOCK(address + offset, code));
                address += winc * cbsize / 4;
            }
        }
        return cbs;
    }
}
