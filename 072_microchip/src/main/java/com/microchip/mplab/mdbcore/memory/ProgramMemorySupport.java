package com.microchip.mplab.mdbcore.memory;

/**
 * A program memory model whose ranges are set from the program being loaded.
 */
public interface ProgramMemorySupport {

    /**
     * Whether the model takes its ranges from the loaded program rather than the device alone.
     */
    boolean NeedsDynamicAllocation();

    /**
     * Fits the model to the given ranges; notify tells observers of the change.
     */
    void AdjustModelToFitRanges(MemoryRangeTable ranges, boolean notify);
}
