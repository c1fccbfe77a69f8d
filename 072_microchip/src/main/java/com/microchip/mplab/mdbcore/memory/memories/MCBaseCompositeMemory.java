package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class implements a variable size memory mechanism that wraps
 * a number of MCComponentMemory memories that are assumed to be mutually exclusive.
 */
public abstract class MCBaseCompositeMemory extends MCMemory implements Observer {   
    // MCMemory implementation
    @Override
    void Destroy() {
      // Each component memory is detached from this observer before the list is cleared, so none
      // keeps a reference back to a destroyed composite.
      for (ComponentMemory mem : memories) ((Subject)mem).Detach(this, null);
      memories.clear();
      model = null;
    }

    // MCMemory implementation
    @Override
    public List<ComponentMemory> GetComponentMemories() {
      // Returns the live list, not a copy; callers that modify it change this composite's
      // components.
      return memories;
    }

    public void AddComponentMemory(long address, int size) {

        // taken before the loop, which may remove every existing memory
        byte[] initval = memories.get(0).GetInitializationValue();
        Iterator<ComponentMemory> i = memories.iterator();
        while (i.hasNext()) {
            ComponentMemory cm = i.next();
            long base = cm.BaseAddress();
            // Addresses advance by wordinc per wordsize bytes, so a size in bytes spans
            // size*wordinc/wordsize addresses; with wordsize 2 and wordinc 1, 8 bytes span 4
            // addresses.
            if ((address < base && address + (size * wordinc/wordsize) > base) // range to be added overlaps the start of existing range
                    || (address >= base && address <= (base + (cm.Size() * wordinc/wordsize) - wordinc))) { // existing range contains the start of range to be added
                // A range that already lies wholly inside an existing memory leaves the list
                // unchanged and creates nothing.
                if (cm.Contains(address, size)) return; // if existing contains new range, returns
                if (address < base) // expand size to the left if necessary
                  size = (int)Math.max(size, (base - address)*wordsize/wordinc + cm.Size()) ;
                else if (address + (size * wordinc/wordsize) > base + (cm.Size() * wordinc/wordsize)) // expand size to the right if necessary
                  size += (address - base)*wordsize/wordinc ;
                // Once the merged range is sized, its start moves to the lower of the two bases,
                // so later iterations compare against the merged range.
                if (address > base) address = base ;
                // Every overlapped memory is removed and absorbed into one new memory, which keeps
                // the components mutually exclusive.
                i.remove() ; // removes existing memory
            }
        }
        // The merged memory starts filled with the initialization value, so data held in the
        // removed memories is not carried over.
        MCComponentMemory mem = new MCComponentMemory(wordsize, wordinc, address, size, initval) ;
        // The composite must observe each component it adds, matching the Detach in Destroy.
        mem.Attach(this, null); // make this observe the new component memory
        mem.model = model;
        memories.add(mem) ;
    }

    // Helpers to convert words to bytes and vice-versa
    protected byte[] WordToBytes(long word, int wsize) {
        byte[] bytes = new byte[wsize] ;
        // Big-endian: the highest byte of word goes to index 0 and the lowest to index wsize-1;
        // word 0x1234 with wsize 2 gives {0x12, 0x34}.
        int shift = 8*(wsize - 1) ;
        while (wsize-- > 0) {
            bytes[wsize] = (byte)(word >> shift) ;
            shift -= 8 ;
        }
        return bytes ;
    }

    protected long BytesToWord(byte[] bytes, int wsize) {
        long word = 0 ;
        // Limits each shifted byte to the low 8*wsize bits; a byte is sign-extended to int before
        // shifting, so the mask keeps the extra ones out of the result.
        long mask = ~(0xFFFFFFFFFFFFFFFFL << 8*wsize) ;
        int shift = 8*(wsize - 1) ;
        while (wsize-- > 0) {
            word |= ((bytes[wsize] << shift) & mask) ;
            shift -= 8 ;
            mask = mask >> 8 ;
        }
        return word ;
    }
    
    public MCBaseCompositeMemory(int wordsize, int wordinc, MemoryModel model) {
        super();
        this.model = model;
        this.wordsize = wordsize;
        this.wordinc = wordinc;
        tempmrt = new MemoryRangeTable(wordsize, wordinc) ;
        REFRESH = new MemoryEvent(MemoryEvent.EVENTS.REFRESH_REQUESTED,this,null,model);
        CHANGED = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED,this,null,model);
        // Scratch buffer of one word, sized by wordsize.
        data = new byte[wordsize] ;
    }

    protected List<ComponentMemory> memories = new LinkedList<ComponentMemory>(); // component memories that comprise us

    protected byte[] data ;
    protected int wordsize ;
    protected int wordinc ;
    protected MemoryModel model ;
    protected MemoryRangeTable tempmrt ;
    protected MemoryEvent REFRESH ;
    protected MemoryEvent CHANGED ;
}
