package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCBaseCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory11;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory12;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory22;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory24;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

import org.openide.util.lookup.ServiceProvider;

/**
 * Program memory model, built from the instruction regions of the part.
 */
@ServiceProvider(service = ProgramMemory.class)
public class ProgramMemory extends MCMemoryModel {
    
    @Override
    protected void Initialize() throws MemoryException {
        if(!pic.hasCode()) {
             String msg = String.format("%s does not have program memory",pic.getName());
             throw new MemoryException(msg);
        }
        
        LinkedList<MemoryRange> addrs = new LinkedList<> ();
        int wsize = WordSize();
        int winc = WordIncrement();

        List<Node> regs = pic.getInstRegions();
        // Regions are sorted by begin address so the merge loop below only has to compare against
        // the running end.
        if(regs.size() > 1)
            Collections.sort(regs, new Comparator<Node> () {
                @Override
                public int compare(Node n1, Node n2) {
                    Region r1 = new Region(n1);
                    Region r2 = new Region(n2);
                    return Long.compare(r1.getBeginAddr(), r2.getBeginAddr());
                }
            });
            
        long begin = 0;
        long end = 0;
        Iterator<Node> i = regs.iterator();
        // An empty region list leaves begin and end at zero, so a single zero-size range is still
        // added below.
        if(i.hasNext()) {
            Region r = new Region(i.next());
            begin = r.getBeginAddr();
            end = r.getEndAddr();
        }
        
        while(i.hasNext()) {
            Region r = new Region(i.next());
            // is there a gap between regions?
            if(r.getBeginAddr() > end) {
                // set new MemoryRange (from begin to end)
                addrs.add(new MemoryRange(wsize, winc, begin, (end-begin)*wsize/winc));
                // A gap closes the current range and starts a new one at this region.
                begin = r.getBeginAddr();
                end = r.getEndAddr();
            }
            else
                end = r.getEndAddr();
        }
        // Size is in bytes: address span times word size over increment, e.g. span 0x100 with
        // wsize 2, winc 1 gives 0x200 bytes.
        addrs.add(new MemoryRange(wsize, winc, begin, (end-begin)*wsize/winc));
        
        byte[] init = WordToBytes(pic.getMemTraits().getCodeWordTraits().getInitValue(), wsize);
        if(pic.getFamily() == FamilyDefinitions.Family.PIC32) {
            VATT vatt = assembly.getLookup().lookup(VATT.class);
            // A single PIC32 range uses the plain address-mapped memory; its size is cast to int.
            if(addrs.size() == 1)
                memory = new MCAddressMappedMemory(addrs.getFirst().Address(), (int)addrs.getFirst().Size(), init, this, vatt);
            else
                memory = new MCAddressMappedCompositeMemory(wsize, winc, init, addrs, this, vatt);
        }
        else if(addrs.size() > 1)
            memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
        else if(wsize == 1 && winc == 1)
            memory = new MCMemory11((int)addrs.getFirst().Size(), init, this);
            else if(wsize == 2 && winc == 1)
                memory = new MCMemory12((int)addrs.getFirst().Size(), init, this);
                else if(wsize == 2 && winc ==2)
                    memory = new MCMemory22((int)addrs.getFirst().Size(), init, this);
                    else if(wsize == 4 && winc ==2)
                        memory = new MCMemory24((int)addrs.getFirst().Size(), init, this);

    }
    
    @Override
    public void AddComponentMemory(long address, int size) {
        if(pic.getFamily() == FamilyDefinitions.Family.PIC32) {
            if(!(memory instanceof MCAddressMappedCompositeMemory)) {
                VATT vatt = assembly.getLookup().lookup(VATT.class);
                memory = new MCAddressMappedCompositeMemory(WordSize(), WordIncrement(), (ComponentMemory)GetComponentMemories().iterator().next(), this, vatt);
            }
        }
        else {
            if(!(memory instanceof MCCompositeMemory))
                memory = new MCCompositeMemory(WordSize(), WordIncrement(), (ComponentMemory)GetComponentMemories().iterator().next(), this);
        }
        ((MCBaseCompositeMemory)memory).AddComponentMemory(address, size);
    }
    
    public int WordSize() {
        return (int)pic.getMemTraits().getCodeWordTraits().getWordSize();
    }
    
    public int WordIncrement() {
        return (int)pic.getMemTraits().getCodeWordTraits().getAddrInc();
    }
}
