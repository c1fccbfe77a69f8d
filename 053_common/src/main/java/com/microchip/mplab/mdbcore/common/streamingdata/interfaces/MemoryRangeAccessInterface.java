/*
 * Reserves or releases memory access by range block number and resource, then reads or writes
 * target memory for a collection of MemoryRangeAccessor objects.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.MemoryRangeAccessor;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;

import java.util.Collection;

public interface MemoryRangeAccessInterface {
    public StreamingDataEnums.eSDResult setMemoryAccess(int RangeBlockNumber, StreamingDataEnums.eSDResource memoryReference);
    public StreamingDataEnums.eSDResult removeMemoryAccess(int RangeBlockNumber, StreamingDataEnums.eSDResource memoryReference);

    /**
     * The eSDResult comes back from the call itself, while the completion interface passed in gets
     * the accessors through readComplete or writeComplete. Only reads take an atomic flag.
     */
    public StreamingDataEnums.eSDResult readTargetMemory(Collection<MemoryRangeAccessor> accessors, boolean atomic, MemoryRangeAccessCompletionInterface memoryRangeAccessCompletionInterface);
    public StreamingDataEnums.eSDResult writeTargetMemory(Collection<MemoryRangeAccessor> accessors, MemoryRangeAccessCompletionInterface memoryRangeAccessCompletionInterface);
}
