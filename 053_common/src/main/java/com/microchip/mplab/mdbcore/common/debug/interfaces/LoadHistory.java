package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;

import java.util.Collection;

/**
 * This interface provides access to items that were loaded into the device at
 * a specific point in time.
 */
public interface LoadHistory
{

   /**
    * Return the ranges that were loadable upto a point in time.
    * @param memtype
    * @return 
    */   
   public Collection <MemoryRange> getLoadedRanges(Class<? extends MemoryModel>memtype);
   
}
