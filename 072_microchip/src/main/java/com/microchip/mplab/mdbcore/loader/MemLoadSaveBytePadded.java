/*
 * Converts between byte-wide memory and code blocks in which only the even-indexed bytes carry
 * data. Load drops the pad bytes and Save inserts them, with the inherited offset applied both
 * ways.
 */
package com.microchip.mplab.mdbcore.loader;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

// Each memory byte is stored in the code block as two bytes: the data byte followed by a zero pad byte.
class MemLoadSaveBytePadded extends MemLoadSave {

    protected MemLoadSaveBytePadded(MemoryModel memory, xPIC device)
    {
        super(memory, device);
    }

    @Override
    boolean Load(CODEBLOCK cb)
    {

        byte[] buff = new byte[1];
        long address = cb.getAddress() - offset;
        boolean ret = true;
        // Only even indexes are read, so code[0], code[2] and code[4] land at address, address+1
        // and address+2; a failed write makes the result false but the loop keeps going.
        for (int i = 0; i < cb.getSize(); i+=2)
        {
            buff[0] = cb.getCode()[i];
            if(memory.GetVirtualMemory().Write(address + i/2, 1, buff) != 1)
                ret = false;
        }
        return ret;
    }

    @Override
    List<CODEBLOCK> Save(Collection<MemoryRange> ranges)
    {
        LinkedList<CODEBLOCK> cbs = new LinkedList<CODEBLOCK>();
        byte[] buff = new byte[2];
        buff[1] = 0;

        for(MemoryRange r : ranges)
        {
            long address = r.Address();
            // Turns the range size into a count of memory bytes.
            long size    = r.Size()/memory.WordSize();
            long total   = 0;
            while(total < size)
            {
                // Each block holds at most 8 memory bytes; 10 remaining bytes give a 16-byte block
                // and then a 4-byte block.
                int cbsize = Math.min(2*(int)(size - total), CODEBLOCK_DATA_SIZE);
                byte[] code = new byte[cbsize];
                for(int i = 0; i < cbsize/2; ++i)
                {
                    // buff[1] stays zero from setup, so each copy writes the data byte plus a zero
                    // pad; if a read fails the pair stays zero and the block is still added.
                    if(memory.GetVirtualMemory().Read(address + i, 1, buff) == 1)
                    {
                        System.arraycopy(buff, 0, code, 2*i, 2);
                    }
                    total += 1;
                }
                cbs.add(new CODEBLOCK(address + offset, code));
                address += cbsize/2;
            }
        }
        return cbs;
    }

}
