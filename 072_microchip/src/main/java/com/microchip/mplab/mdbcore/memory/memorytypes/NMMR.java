/*
 * Builds the backing memory for a device's NMMRs, refusing devices that have neither core NMMRs
 * nor shadow SFRs. The register ID bounds and the NMMR word traits set the total byte size and the
 * fill value. IDs that start above zero get a composite memory holding one range. IDs that start
 * at zero get a flat memory class chosen by word size and address increment. Word size and
 * increment are read from the device's NMMR word traits on each call.
 */
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.memories.MCCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory11;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory12;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory22;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory24;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory44;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.LinkedList;
import java.util.List;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({@ServiceProvider(service = NMMR.class), @ServiceProvider(service = MemoryModel.class)})
public class NMMR extends MCMemoryModel {  
    @Override
    protected void Initialize() throws MemoryException {
        if (!pic.hasCoreNMMRs() && !pic.hasShadowSFRs()) {
            String msg = String.format("%s does not have NMMRs", pic.getName());
            throw new MemoryException(msg);
        }
        // NMMRs are addressed by ID, from the lower to the upper ID bound
        Pair<Long, Long> bounds;
        int wsize, winc;
        wsize = WordSize();
        winc = WordIncrement();
        bounds = pic.getNMMRIDBounds();
        assert(bounds != null);
        // The bounds are inclusive, so IDs 0..15 with a word size of 2 give (15 - 0 + 1) * 2 = 32
        // bytes.
        int size = (int)((bounds.second - bounds.first + 1) * wsize);   
        // The traits' initial word value is turned into a word-width byte pattern, which the
        // chosen memory uses as its initial contents.
        byte[] init = WordToBytes(pic.getMemTraits().getNMMRWordTraits().getInitValue(), wsize);
        if (bounds.first != 0) {
            List<MemoryRange> addrs = new LinkedList<>();
            // The single range begins at the lower ID, so addresses below it have no backing
            // bytes.
            addrs.add(new MemoryRange(wsize, winc, bounds.first, size)); // pick up the starting ID to end
            memory =  new MCCompositeMemory(wsize, winc, init, addrs, this);
        }
        else { // starting gate of ID is 0            
            // Each branch matches one size/increment pair; for example, 4-byte words advancing by
            // 2 select MCMemory24.
            if (wsize == 1 && winc == 1)
                memory = new MCMemory11(size, init, this);
            else if (wsize == 2 && winc == 1)
                memory = new MCMemory12(size, init, this);
            else if (wsize == 2 && winc == 2)
                memory = new MCMemory22(size, init, this);
            else if (wsize == 4 && winc == 2)
                memory = new MCMemory24(size, init, this);
            else if (wsize == 4 && winc == 4)
                memory = new MCMemory44(size, init, this);
        }
    }

    @Override
    public int WordSize() {
        return (int)pic.getMemTraits().getNMMRWordTraits().getWordSize();
    }

    @Override
    public int WordIncrement() {
        return (int)pic.getMemTraits().getNMMRWordTraits().getAddrInc();
    } 

    /**
     * Registers are RAM throughout.
     */
    @Override
    protected boolean IsRAMRange(long address, long size) {
        return true;
    }
}
