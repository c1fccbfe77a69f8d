/*
 * Models the device's hardware stack as memory. Initialize rejects a device without one with a
 * MemoryException; otherwise it builds a single range at address 0 whose byte size is the stack
 * depth scaled by the stack word's size over its increment, and backs it with a composite memory
 * filled with the stack word's init value. WordSize and WordIncrement read the stack word traits,
 * and IsRAMRange reports every range as RAM.
 */
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.memories.MCCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.LinkedList;
import java.util.List;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({@ServiceProvider(service = Stack.class), @ServiceProvider(service = MemoryModel.class)})
public class Stack extends MCMemoryModel {
    
    @Override
    protected void Initialize() throws MemoryException {
        if(!pic.getMemTraits().hasHWStack()) {
            String msg = String.format("%s does not have a hardware stack", pic.getName());
            throw new MemoryException(msg);
        }
        List<MemoryRange> addrs = new LinkedList<> ();
        int wsize = WordSize();
        int winc = WordIncrement();
        // Multiplied before dividing, so e.g. depth 16 with wsize 2 and winc 1 gives 16*2/1 = 32
        // bytes.
        long size = pic.getMemTraits().getHWStackDepth() * wsize/winc;
        addrs.add(new MemoryRange(wsize, winc, 0, size));
        byte[] init = WordToBytes(pic.getMemTraits().getHWStackWordTraits().getInitValue(), wsize);
        memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
    }
    
    public int WordSize()
    {
        return(int) pic.getMemTraits().getHWStackWordTraits().getWordSize();
    }
    
    public int WordIncrement()
    {
        return (int)pic.getMemTraits().getHWStackWordTraits().getAddrInc();
    }

    /**
     * Registers are RAM throughout.
     */
    @Override
    protected boolean IsRAMRange(long address, long size) {
        return true;
    }
}
