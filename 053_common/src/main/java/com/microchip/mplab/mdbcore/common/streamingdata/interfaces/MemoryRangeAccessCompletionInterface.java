/*
 * Callback pair that receives the collection of MemoryRangeAccessor objects when a read or a write
 * finishes.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.MemoryRangeAccessor;

import java.util.Collection;

public interface MemoryRangeAccessCompletionInterface {
    public void readComplete(Collection<MemoryRangeAccessor> accessors);
    public void writeComplete(Collection<MemoryRangeAccessor> accessors);
}
