package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;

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

   /**
    * Forgets the ranges loaded into one memory.
    */
   public void clearHistory(MemoryModel model);

   /**
    * Forgets the ranges loaded into every memory (before a new load).
    */
   public void clearAllHistory();

   /**
    * Records a range loaded into a memory.
    * @return whether the range was recorded
    */
   public boolean addMemoryRange(MemoryModel model, MemoryRange range);

   /**
    * Records the ranges of a table loaded into a memory.
    * @return whether the ranges were recorded
    */
   public boolean addMemoryRanges(MemoryModel model, MemoryRangeTable rangeTable);
   
}
