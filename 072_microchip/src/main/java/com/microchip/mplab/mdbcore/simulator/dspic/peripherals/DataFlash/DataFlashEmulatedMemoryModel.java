/*
 * Memory model behind the data flash: 2-byte words stepped by 2, with 1022 plus one word, 1024
 * bytes, of storage. That covers word offsets 0 to 511 accepted by DataFlash.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DataFlash;

import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory22;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

public class DataFlashEmulatedMemoryModel extends MCMemoryModel 
{
    
    /**
     * Builds the backing store from the byte form of word 0, sized in bytes.
     */
    protected void Initialize() throws MemoryException {
        // allocate 1022 bytes plus one word
        int memSize = 1022 + WordSize();
        byte[] init = WordToBytes(0,WordSize());
        memory = new MCMemory22(memSize,init,this);
    }
    
     @Override
    public int WordSize() {
        return 2;
    }
    
    @Override
    public int WordIncrement() {
        return 2;
    }
}
