package com.microchip.mplab.mdbcore.common.debug.interfaces;

/**
 * MIPS32 related subprogram attributes and methods
 * The interface hosts DWARF information from specific DW_TAG_SUBPROGRAM
 */
public interface MIPS16SubProgramInfo extends GenericSubProgramInfo
{
    
    /**
     * True when the instruction at this address runs in 32-bit ISA mode.
     */
    boolean isMipsISA32InstructionModeLocation(long address);
    boolean isMIPSCompressedCode();
    boolean isMicroMIPSCompressedCode();
    
}
