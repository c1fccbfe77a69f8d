/*
 * Models the device's test memory as one range taken from the device's test range, sized in bytes
 * by scaling the address span by the test word's size over its increment and backed by a composite
 * memory filled with the test word's init value; a device without test memory gets a
 * MemoryException. WordSize and WordIncrement read the test word traits.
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

@ServiceProviders({@ServiceProvider(service = TestMemory.class), @ServiceProvider(service = MemoryModel.class)})
public class TestMemory extends MCMemoryModel {
    
    @Override
    protected void Initialize() throws MemoryException {
        if(!pic.hasTestMemory()) {
             String msg = String.format("%s does not have test memory",pic.getName());
             throw new MemoryException(msg);
        }
        
        List<MemoryRange> addrs = new LinkedList<> ();
        int wsize = WordSize();
        int winc = WordIncrement();
        Pair<Long, Long> p = pic.getTestRange();
        // For example, a range from 0x100 to 0x140 with wsize 2 and winc 1 gives (0x140-0x100)*2/1
        // = 0x80 bytes.
        long size = (p.second - p.first) * wsize/winc;
        addrs.add(new MemoryRange(wsize, winc, p.first, size));
        byte[] init = WordToBytes(pic.getMemTraits().getTestWordTraits().getInitValue(), wsize);
        memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
    }
    
    public int WordSize()
    {
        return(int) pic.getMemTraits().getTestWordTraits().getWordSize();
    }
    
    public int WordIncrement()
    {
        return (int)pic.getMemTraits().getTestWordTraits().getAddrInc();
    }
}
