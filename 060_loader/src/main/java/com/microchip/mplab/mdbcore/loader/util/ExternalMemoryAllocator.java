package com.microchip.mplab.mdbcore.loader.util;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.collections.impl.list.mutable.ArrayListAdapter;

/**
 * This class adjusts (or 'allocates') external memory partitions according to the 
 * code blocks loaded. Only a certain amount of external memory range is available
 * and only some of it is used. The EDC specifies the available external memory ranges
 * but it does not specify which ones are actually being used. 
 */
public class ExternalMemoryAllocator {

    /**
     * Held weakly so this allocator does not keep the device alive; it may read null once the
     * device is collected.
     */
    private final WeakReference<xPIC> pic;

    public ExternalMemoryAllocator(xPIC pic) {
        this.pic = new WeakReference<>(pic);
    }
    
    /**
     * Adjusts the memory model data to the actual usage defined by the code blocks.
     * The ranges used by the code blocks are collected and, if the model supports
     * dynamic external memory and can be adjusted to them, the model is reduced
     * to fit these ranges.
     * 
     * @param program the current program to analyze
     * @param model the current memory model
     */
    public void adjustModelToFitUsedRanges(IProgramFile program, MemoryModel model) {
        
        // A null model, or one without dynamic external memory, is left untouched.
        Optional.ofNullable(model)
                .filter(mem -> mem.SupportsDynamicExternalMemory())
                .ifPresent(externalMem -> {
                    ArrayListAdapter.newList();
                    Collection<CODEBLOCK> blocks = program.getCodeBlocks();
                    // The table uses the model's word size and increment so block ranges line up
                    // with the model's addressing.
                    MemoryRangeTable programRangesTable = new MemoryRangeTable(model.WordSize(), model.WordIncrement());
                    blocks.stream()
                            .forEach(block -> programRangesTable.Add(new MemoryRange(model.WordSize(), model.WordIncrement(), block.getAddress(), block.getSize())));
                    // The model is only reduced when it reports it can fit the used ranges;
                    // otherwise it keeps its full EDC ranges.
                    if (externalMem.CanAdjustModelToFitExternalRanges(programRangesTable)) {
                        externalMem.AdjustModelToFitExternalRanges(programRangesTable, false);
                    }
                });
    }

}
