/*
 * Exposes a device's peripheral register space as one memory model. Initialize turns every SFR
 * region into a range with 4-byte words and an address increment of 4, and backs all of them with
 * an address-mapped composite memory bound to the VATT from the assembly's lookup. A device whose
 * family code is not 32, or that has no SFRs, gets a MemoryException instead. WordSize and
 * WordIncrement report the device's data word traits.
 */
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.crownking.edc.Region;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({@ServiceProvider(service = PeripheralMemory.class), @ServiceProvider(service = MemoryModel.class)})
public class PeripheralMemory extends MCMemoryModel {
    
    @Override
    protected void Initialize() throws MemoryException {
        if(pic.getFamilyCode() == 32 && pic.hasSFR()) {
            List<MemoryRange> addrs = new LinkedList<> ();
            for(Node n : pic.getSFRRegions()) {
                Region r = new Region(n);
                // The span is used unscaled as the byte size, which matches the fixed 4/4 word
                // geometry; for example a region from 0x1000 to 0x1100 gives 0x100 bytes.
                long size = (r.getEndAddr() - r.getBeginAddr());
                addrs.add(new MemoryRange(4, 4, r.getBeginAddr(), size));
            }
            byte[] init = WordToBytes(pic.getMemTraits().getPeriphWordTraits().getInitValue(), 4);
            VATT vatt = assembly.getLookup().lookup(VATT.class);
            memory = new MCAddressMappedCompositeMemory(4, 4, init, addrs, this, vatt);        
        }   
        else {
             String msg = String.format("%s does not have peripheral memory",pic.getName());
             throw new MemoryException(msg);
        }   
    }
    
    public int WordSize()
    {
        return(int) pic.getMemTraits().getDataLocSize();
    }
    
    public int WordIncrement()
    {
        return (int)pic.getMemTraits().getDataAddrInc();
    }
}
