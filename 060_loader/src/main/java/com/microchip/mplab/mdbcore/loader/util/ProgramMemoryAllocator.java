/*
 * Resizes a program memory model so it can hold every program-memory range that a program file
 * uses. The model is cast to ProgramMemorySupport and handled only when it reports that it needs
 * dynamic allocation. The program's PRG_MEM_ALL usage is then gathered into a MemoryRangeTable and
 * passed to AdjustModelToFitRanges.
 */
package com.microchip.mplab.mdbcore.loader.util;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.ProgramMemorySupport;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;

import java.util.Collection;
import java.util.Optional;

/**
 *  This class offers a service to adjust a memory model so that it can
 *  allocate the memory ranges used by a program file.
 */
public class ProgramMemoryAllocator {
    
    public void adjustModelToFitUsedRanges(IProgramFile program, MemoryModel model) {
        
        // A null model does nothing, while a non-null model that does not implement
        // ProgramMemorySupport throws ClassCastException at the cast.
        Optional.ofNullable((ProgramMemorySupport)model)
                .filter(mem -> mem.NeedsDynamicAllocation())
                .ifPresent(progMem ->
            {
                Collection<MemoryRange> programRanges = 
                        program.getMemoryUsage(IProgramFile.ePragmaTypes.PRG_MEM_ALL);
                
                // The table uses the model's word size and increment, so the adjust step sees the
                // ranges in that model's units.
                MemoryRangeTable programRangesTable = 
                        new MemoryRangeTable(model.WordSize(), model.WordIncrement());
                programRanges.stream().forEach((range) -> {
                    programRangesTable.Add(range.Address(), range.Size());
                });
                
                progMem.AdjustModelToFitRanges(programRangesTable, false);
            }
        );
        
    }
}
