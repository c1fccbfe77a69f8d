/*
 * Decides, for each DWARF line entry, which function it belongs to and what address increment
 * applies, using the ELF function symbol at the entry's address, and on MIPS records ISA-mode
 * marker symbols on the matching subprogram. The constructor scans the symbol table once, mapping
 * function addresses to symbol indexes and, for MIPS, collecting _ISA16 and _ISA32 marker symbols
 * by address. evaluateFunctionNameAndIncrementSize is called per entry and leaves its results in
 * two fields. The retrieve methods read those fields, so they must be called after evaluate for
 * the same entry, before the next evaluate resets them.
 */
package com.microchip.mplab.mdbcore.program.utils;

import com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfLineEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.SubProgramInfo;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;

import org.eclipse.collections.api.map.MutableMap;
import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.openide.util.Pair;

public final class DwarfLineEntryCharacteristicsEvaluator {
    /**
     * -1 means no increment was decided for the current entry, so retrieveLineIncrementResult
     * falls back to the caller's value.
     */
    long lineIncrementResult;
    /**
     * Empty means no name was found, so retrieveFunctionNameResult falls back to the caller's
     * name.
     */
    String lineFunctionName;
    
    /**
     * When true, one is added to every st_name offset before the name is read from the string
     * table.
     */
    boolean symbol;
    ElfDebugInfo elfDebugInfo;
    /**
     * Running symbol-table position used during construction; after the scan it equals the number
     * of symbols in the table.
     */
    long idx;
    
    /**
     * Function start address, even-masked by EVENSIZE, mapped to its index in m_ElfSymbolTable; if
     * two functions share an address, the later symbol replaces the earlier one.
     */
    Map<Long, Long> functionSymbolsMap;
    /**
     * Address of each _ISA32 marker symbol mapped to its name; filled only for MIPS.
     */
    MutableMap<Long, String> mipsISA32;
    MutableMap<Long, String> mipsISA16;
    
    /**
     * addrInc is used only to decide whether function addresses are even-masked, and machine only
     * to decide whether MIPS marker symbols are collected.
     */
    public DwarfLineEntryCharacteristicsEvaluator(ElfDebugInfo elfDebugInfo, int machine, int addrInc, boolean symbol){
        lineIncrementResult = -1;
        lineFunctionName = "";
        idx = 0L;
        this.symbol = false;
        
        functionSymbolsMap = new HashMap<>();
        mipsISA32 = new UnifiedMap<>();
        mipsISA16 = new UnifiedMap<>();
        
        this.elfDebugInfo = elfDebugInfo;
        this.symbol = symbol;
        
        // Without a symbol table the maps stay empty, and every evaluate call takes the
        // address-only lookup branch.
        if(elfDebugInfo.m_ElfSymbolTable != null) {
            final boolean isMIPSArch = (MDBMagic.get(machine) == MDBMagic.EM_MIPS);
            final ListIterator<ElfSymbolTable> it = elfDebugInfo.m_ElfSymbolTable.listIterator();
            while( it.hasNext() ) {
                ElfSymbolTable est = it.next();
                // Only symbols that are not functions are considered as ISA markers, and only on
                // MIPS.
                if( ElfSymbolTable.ELF32_ST_TYPE(est.st_info) == ElfSymbolTable.eSymType.STT_FUNC.value() ) {
                    // Place only even address symbols in dictionary when even address increments are used
                    functionSymbolsMap.put(EVENSIZE(est.st_value, addrInc), Long.valueOf(idx));
                }
                else if( isMIPSArch ) {
                    // idx equals the position of est in the list, so this reads the name of the
                    // same symbol.
                    String name = elfDebugInfo.m_SymStrings.getString(elfDebugInfo.m_ElfSymbolTable.get( (int)idx ).st_name + (symbol ? 1 : 0));
                    // _ISA16 markers are kept only when st_other marks compressed code (microMIPS
                    // or MIPS16), and _ISA32 markers only when the ISA bits are zero; for example
                    // st_other 0x80 counts as compressed.
                    if( (name != null) && name.startsWith("_ISA16") && ELF_ST_IS_COMPRESSED(est.st_other) ) { mipsISA16.put(est.st_value, name); }
                    if( (name != null) && name.startsWith("_ISA32") && ELF_ST_IS_MIPS(est.st_other) )       { mipsISA32.put(est.st_value, name); }
                }
                // Advanced for every symbol, function or not, so that idx stays equal to the list
                // position.
                ++idx;
            }
        }
    }

    /**
     * The key uses the caller's current increment: with increment 2, address 0x1001 becomes key
     * 0x1000, while with increment 1 the address is used unchanged.
     */
    public GenericSubProgramInfo evaluateFunctionNameAndIncrementSize(DwarfLineEntry dle, long currentlineIncrement){
        
        GenericSubProgramInfo subProgInfo = null;
        // check if current address is a function call obtained from symbol table 
        Long f;
        // Reset here so a result from the previous entry cannot leak into this one.
        lineIncrementResult = -1;
        lineFunctionName = "";

        if( (f = functionSymbolsMap.get(EVENSIZE(dle.addr,currentlineIncrement))) != null  ) {

            lineFunctionName = elfDebugInfo.m_SymStrings.getString(elfDebugInfo.m_ElfSymbolTable.get( f.intValue() ).st_name + (symbol ? 1 : 0));
            
            // Tries the lookup with flag false first and then true; the fallback branch below uses
            // the opposite order.
            subProgInfo =  elfDebugInfo.locateSubProgramInfo(dle.addr,lineFunctionName,false);
            
            if(subProgInfo == null){
                subProgInfo = elfDebugInfo.locateSubProgramInfo(dle.addr,lineFunctionName,true);
            }
            //case arm architecture
            if( MDBMagic.get(elfDebugInfo.m_nMachine) == MDBMagic.EM_ARM ){
                // On ARM, bit 0 of a function symbol's value marks Thumb code, which gets
                // increment 2 and flag bit 4; without that bit the increment stays -1, so the
                // caller's value is kept.
                if( (elfDebugInfo.m_ElfSymbolTable.get( f.intValue() ).st_value & 0x1) != 0 ) {
                    lineIncrementResult = 2;
                    Optional.ofNullable(subProgInfo).ifPresent(x ->  ((SubProgramInfo) x).boolFlags |= 4);
                }
            }
            // case mips architecture
            else if( ELF_ST_IS_MIPS16(elfDebugInfo.m_ElfSymbolTable.get( f.intValue() ).st_other) ) {
                lineIncrementResult = 2;
                if (subProgInfo != null) {
                    ((SubProgramInfo) subProgInfo).boolFlags |= 2; // 2-byte page wordsize 
                    update_ISA32_InstructionRanges((SubProgramInfo) subProgInfo, mipsISA32, mipsISA16);
                }
            }
            else if( ELF_ST_IS_MICROMIPS(elfDebugInfo.m_ElfSymbolTable.get( f.intValue() ).st_other) ) {
                lineIncrementResult = 2;
                if (subProgInfo != null) {
                    ((SubProgramInfo) subProgInfo).boolFlags |= 1; // 2-byte page wordsize 
                    update_ISA32_InstructionRanges((SubProgramInfo) subProgInfo, mipsISA32, mipsISA16);
                }
            }
            else{
                // Symbols in the standard ISA, and non-ARM machines, take the word increment from
                // the debug info.
                lineIncrementResult = elfDebugInfo.m_nWordInc;
            }
        }
        else {
            // With no function symbol at the address, the subprogram is found by address alone and
            // supplies the name; the increment stays -1.
            if( (subProgInfo = elfDebugInfo.locateSubProgramInfo(dle.addr, null, true)) == null ) {
                subProgInfo = elfDebugInfo.locateSubProgramInfo(dle.addr, null, false);
            }
            if( subProgInfo != null ) {
                    lineFunctionName = subProgInfo.getFunctionName();
            }
        }
       return subProgInfo;
    }
    
    public String retrieveFunctionNameResult(String functionName){
        return  !lineFunctionName.isEmpty() ? lineFunctionName : functionName;
    }
    
    public long retrieveLineIncrementResult(long lineIncrement){
        return lineIncrementResult != -1  ? lineIncrementResult : lineIncrement;
    }
    
    /**
     * STO Macro functions for Elf32 Symbol Table's st_other field
     */
    private final byte STO_MIPS   = 0x0;
    private final byte STO_MIPS16 = (byte)0xf0;
    private final boolean 
    ELF_ST_IS_MIPS(byte other) {
        // Standard MIPS when both ISA bits (0xc0) are clear; for example st_other 0x80 gives
        // false.
        return(((other) & STO_MIPS_ISA) == STO_MIPS);
    }

    private final boolean
    ELF_ST_IS_MIPS16(byte other) {
        return(((other) & STO_MIPS16) == STO_MIPS16);
    }
    
    private final byte STO_MIPS_ISA = (byte)0xc0;
    private final byte STO_MIPS_PIC = (byte)0x20;
    private final byte STO_MICROMIPS  = (byte)0x80;

    private final boolean
    ELF_ST_IS_MICROMIPS(byte other) {
        // True only when the ISA bits equal 0x80; for example 0xc0 gives false.
        return (((other) & STO_MIPS_ISA) == STO_MICROMIPS);
    }

    private final boolean
    ELF_ST_IS_COMPRESSED(byte other) {
        return (ELF_ST_IS_MICROMIPS(other) || ELF_ST_IS_MIPS16(other));
    }
    
    /**
     * Example: with addrInc 2, address 0x1003 becomes 0x1002, and with addrInc 1 it stays 0x1003;
     * the mask also keeps only the low 32 bits.
     */
    private final long EVENSIZE (long addr, long addrInc) { return( (addrInc % 2) == 0 ) ? (addr & 0xfffffffeL) : addr; }

    // Called only for MIPS architectures
    private void update_ISA32_InstructionRanges(final SubProgramInfo subProgInfo, final MutableMap<Long, String> mipsISA32, final MutableMap<Long, String> mipsISA16) {
        // Marker lookups cover either each recorded range or, when there are none, the span from
        // low to high PC, with the end excluded in both cases.
        if( subProgInfo.hasRanges() ) {
            subProgInfo.m_ranges.getRanges().stream().forEach( range -> {
                // Only begin, begin+2, and so on are probed, so a marker at an odd offset from the
                // start of the range is not found.
                for( long s = range.getBegin() ; s < range.getEnd() ; s += 2 ) {
                    String name;
                    name = mipsISA32.get(s);
                    if ((name != null) && (name.startsWith("_ISA32"))) {
                        subProgInfo.mipsISA32SymbolEntries.add(Pair.of(s, name));
                    }
                    name = mipsISA16.get(s);
                    if ((name != null) && (name.startsWith("_ISA16"))) {
                        subProgInfo.mipsISA16SymbolEntries.add(Pair.of(s, name));
                    }
                }
            } );
        }
        else {
            for( long s = subProgInfo.loPCAddress() ; s < subProgInfo.hiPCAddress() ; s += 2 ) {
                String name;
                name = mipsISA32.get(s);
                if ((name != null) && (name.startsWith("_ISA32"))) {
                    subProgInfo.mipsISA32SymbolEntries.add(Pair.of(s, name));
                }
                name = mipsISA16.get(s);
                if ((name != null) && (name.startsWith("_ISA16"))) {
                    subProgInfo.mipsISA16SymbolEntries.add(Pair.of(s, name));
                }
            }
        }
    }
}
