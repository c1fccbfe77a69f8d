/*
 * Converts between memory and code blocks laid out in four-byte groups, two data bytes followed by
 * two zero pads. Load strips the pads and Save adds them, with the inherited offset applied both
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

// Each two-byte memory word is stored in the code block as four bytes: the word followed by two zero pad bytes.
class MemLoadSaveWordPadded extends MemLoadSave {

    protected MemLoadSaveWordPadded(MemoryModel memory, xPIC device)
    {
        super(memory, device);
    }

    @Override
    boolean Load(CODEBLOCK cb)
    {
        byte[] buff = new byte[2];
        long address = cb.getAddress() - offset;
        boolean ret = true;
        // Steps i by 2 over half the block size, so for a 16-byte block code[0..1], code[4..5],
        // code[8..9] and code[12..13] go to address, address+2, address+4 and address+6.
        for (int i = 0; i < cb.getSize()/2; i+=2)
        {
            System.arraycopy(cb.getCode(), 2*i, buff, 0, 2);
            if(memory.GetVirtualMemory().Write(address + i, 2, buff) != 2)
                ret = false;
        }
        return ret;
    }

    @Override
    List<CODEBLOCK> Save(Collection<MemoryRange> ranges)
    {
        LinkedList<CODEBLOCK> cbs = new LinkedList<CODEBLOCK>();
        byte[] buff = new byte[4];
        // The pads are zeroed once, and Read fills only buff[0] and buff[1], so each copy places
        // two data bytes and two zeros.
        buff[3] = 0;
        buff[2] = 0;

        for(MemoryRange r : ranges)
        {
            long address = r.Address();
            // With r.Size() 8 and WordSize 2, size is 8, which gives one 16-byte block covering
            // addresses 0 to 6 in steps of 2.
            long size    = 2*r.Size()/memory.WordSize();
            long total   = 0;
            while(total < size)
            {
                int cbsize = Math.min(2*(int)(size - total), CODEBLOCK_DATA_SIZE);
                byte[] code = new byte[cbsize];
                for(int i = 0; i < cbsize/2; i+=2)
                {
                    // When a read fails the group stays zero in code and the block is still added.
                    if(memory.GetVirtualMemory().Read(address + i, 2, buff) == 2)
                    {
                        System.arraycopy(buff, 0, code, 2*i, 4);
                    }
                    total += 2;
                }
                cbs.add(new CODEBLOCK(address + offset, code));
                // The address advances by half the block length, matching the i+=2 steps taken up
                // to cbsize/2.
                address += cbsize/2;
            }
        }
        return cbs;
    }

}
