/*
 * Keeps a map from address to stored word in front of the simulator memory. store() updates the
 * existing entry for an address or adds one. load() returns the mapped value and otherwise reads
 * the word from memory. A miss is never added to the map, so only addresses that were stored can
 * hit. Two counters record hits and misses.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;

public class MemCache {

    MemCache(SimulatorDataStore dataStore){
        hm = new HashMap<Long, Integer2>();
        this.dataStore = dataStore;
    }

    long load(long adress){
        long value = 0;
        if(hm.containsKey(adress)){
            count_loadhit++;
            if(count_loadhit > 100000){
                value = hm.size();
            }

            Integer2 valueobj =  hm.get(adress);
            value = valueobj.value();
        }else{
            // The memory word read on a miss is returned but not cached.
            value=loadRamWord(adress) ;
            count_loadmissed++;
        }
        return value;
    }

    void store(long adress, long value){
        if(hm.containsKey(adress)){
            Integer2 valueobj =  hm.get(adress);
            valueobj.set(value);
        }else{
           Integer2 integer= new Integer2(value);
           hm.put(adress,integer);
        }
    }
    
    /**
     * Returns 0 when no memory object covers the address.
     */
    public long loadRamWord(long addr)
    {
        long value = 0;
        {
            Memory memory = dataStore.getMemory_PIC32(addr);
            if (memory != null) {
                value = memory.ReadWord(addr);
            }
        }
        return (value);
    }

    HashMap<Long, Integer2> hm;
    protected SimulatorDataStore dataStore = null;
    long count_loadhit    =0;
    long count_loadmissed =0;
}
