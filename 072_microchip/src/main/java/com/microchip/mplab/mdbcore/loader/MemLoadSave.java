/*
 * Moves data between a memory model's virtual memory and CODEBLOCK records, in both directions.
 * Create picks the class from the memory type and the device family. The base class copies bytes
 * one to one, and the padded subclasses spread the data across pad bytes. Load writes a block in,
 * and Save cuts ranges into blocks. Both shift addresses by the same offset, so a saved block
 * loads back to where it came from.
 */
package com.microchip.mplab.mdbcore.loader;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class MemLoadSave {

    protected MemoryModel memory;
    /**
     * Subtracted from block addresses on load and added on save; stays zero unless the constructor
     * finds EEData memory on a device with the EEData magic trait.
     */
    protected long offset = 0;
    protected final int CODEBLOCK_DATA_SIZE = 16;

    protected MemLoadSave(MemoryModel memory, xPIC device)
    {
        this.memory = memory;
        if(memory.Type() == EEData.class)
            if(device.getMemTraits().hasEEDataMagic())
            {
                offset = device.getMemTraits().getEEDataMagicOffset();
            }
    }

    boolean Contains(CODEBLOCK cb)
    {
        // The block address is moved into memory coordinates before the overlap test, so a block
        // at offset plus N matches memory address N.
        return memory.GetVirtualMemory().Intersects(cb.getAddress() - offset, cb.getSize());
    }

    MemoryModel Memory()
    {
        return memory;
    }

    boolean Load(CODEBLOCK cb)
    {

        // Succeeds only when Write reports the full block size; on a partial write it returns
        // false, and whatever was written stays in memory.
        if(memory.GetVirtualMemory().Write(cb.getAddress() - offset, cb.getSize(), cb.getCode()) == cb.getSize())
            return true;
        else
            return false;
    }

    List<CODEBLOCK> Save(Collection<MemoryRange> ranges)
    {
        LinkedList<CODEBLOCK> cbs = new LinkedList<CODEBLOCK>();

        for(MemoryRange r : ranges)
        {
            long address = r.Address();
            long size    = r.Size();
            long total   = 0;
            while(total < size)
            {
                // The last block of a range may be shorter; a 20-byte range gives blocks of 16 and
                // 4 bytes.
                int cbsize = (int)Math.min(size - total, CODEBLOCK_DATA_SIZE);
                byte[] code = new byte[cbsize];
                // A chunk whose Read returns zero is left out, yet the address still moves past
                // it.
                if(memory.GetVirtualMemory().Read(address, cbsize, code) != 0)
                {
                    cbs.add(new CODEBLOCK(address + offset, code));
                }
                total += cbsize;
                // Converts the byte count to address units; with a WordIncrement of 2 and a
                // WordSize of 4, a 16-byte chunk advances the address by 8.
                address += (cbsize * memory.WordIncrement())/memory.WordSize();
            }
        }
        return cbs;
    }

    static MemLoadSave Create(MemoryModel memory, xPIC device)
    {
        MemLoadSave mem = null;

        if(memory.Type() == ConfigurationBits.class)
        {
            switch(device.getFamily())
            {
                case PIC24:
                case DSPIC30:
                case DSPIC33:
                    mem = new MemLoadSaveWordPadded(memory, device);
                    break;
                default:
                    mem = new MemLoadSave(memory, device);
                    break;
            }
        }
        else if(memory.Type() == UserID.class)
        {
            // For user IDs only PIC24 and DSPIC33 take word padding, and DSPIC30 falls to the
            // plain copy.
            switch(device.getFamily())
            {
                case PIC24:
                case DSPIC33:
                    mem = new MemLoadSaveWordPadded(memory, device);
                    break;
                default:
                    mem = new MemLoadSave(memory, device);
                    break;
            }
        }
        else if((memory.Type() == EEData.class) ||
                (memory.Type() == FlashData.class))
        {
            switch(device.getFamily())
            {
                case PIC24:
                case DSPIC30:
                case DSPIC33:
                    mem = new MemLoadSaveWordPadded(memory, device);
                    break;
                case Midrange:
                case Baseline:
                    mem = new MemLoadSaveBytePadded(memory, device);
                    break;
                default:
                    mem = new MemLoadSave(memory, device);
                    break;
            }
        }
        else
        {
            mem = new MemLoadSave(memory, device);
        }


        return mem;
    }
}
