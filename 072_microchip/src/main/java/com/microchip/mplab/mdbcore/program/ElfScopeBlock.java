/*
 * Models an address-range scope from ELF debug data as a node in a first-child/next-sibling tree.
 * The left field points to the first nested block and right links siblings, so InsertBlock appends
 * to the end of that chain, and the count and aggregate methods walk it one level deep. Each node
 * keeps its own symbols and a list of frame-base entries looked up by program counter. Containment
 * tests use either an explicit RangeList or the node's single start/end pair. Constructors derive
 * the architecture from the ELF machine number and, given a CompilationUnit, copy its version,
 * bounds, address size and range index.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.section.RangeEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.section.RangeList;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IScopeBlock;

import java.util.Collection;
import java.util.LinkedList;

public class ElfScopeBlock implements Comparable<Object>, IScopeBlock, IObjectInfo {
    //    Maximum program memory address, represented as a double word.

    public final long MAX_END_ADDRESS = 0xffffffffL;



	/**
	 * Pairs a program-counter range, inclusive at both ends, with a register address and offset
	 * that getFrameBaseLocationList hands back to its caller.
	 */
	public class LocationListEntry {
	   	public long subProgBeginAddr = 0;
    	public long subProgEndAddr = 0;
    	public long regOffset = 0;
    	public long regAddr = 0;

    	public LocationListEntry(long addrBegin, long addrEnd, long regAddr, long regOffset ) {
    		// Masking keeps only the low 32 bits, so a sign-extended -1 is stored as 0xffffffff
    		// (4294967295).
    		subProgBeginAddr = addrBegin & 0xffffffffL;
    		subProgEndAddr = addrEnd & 0xffffffffL;
    		this.regOffset = regOffset;
    		this.regAddr = regAddr;
    	}
    }

    public boolean m_hasRanges = false;
    /**
     * Stays -1 unless the compilation unit reports ranges and its range offset is an Integer.
     */
    public int m_nRangesIdx = -1;

    public long m_lCompUnitStartAddr = 0;
    public long m_lCompUnitEndAddr = 0;
    public byte m_nCompUnitAddressSize = 4;

    public Long m_lStartAddr = new Long(0L);
    /**
     * Starting with the full range means a block whose bounds are never set contains every address
     * in the scope tests below.
     */
    public Long m_lEndAddr = new Long(MAX_END_ADDRESS);
    public long m_lFrameBase = 0;
    public Long m_lFramePtr = new Long(0L);
    public Long m_lStackPtr = new Long(0L);
    public Long m_lReturnAddr = new Long(0L);
    public long m_lSibling = 0;
	/**
	 * -1 means no specification reference, which is the value hasSpecification tests for.
	 */
	public long m_lSpecification = -1;
    public int m_DWARFVersion = 2;

    public LinkedList<Symbol> m_Symbols = new LinkedList<Symbol>();
	public LinkedList<LocationListEntry> m_FrameBasedLocationList = new LinkedList<LocationListEntry>();

    public RangeList m_ranges = null;


    /**
     * First nested block; further children hang off its right link.
     */
    public ElfScopeBlock left =  null;
    /**
     * Next sibling under the same parent.
     */
    public ElfScopeBlock right = null;

    /**
     * Maps the ELF machine number through MDBMagic to one of three PIC families; any other machine
     * value yields UNKNOWN_TYPE.
     */
    private eObjectArchType getArchType(int nMachine) {
        eObjectArchType retArch;
         switch( MDBMagic.get(nMachine)) {
             case EM_MCHP_PIC:
                retArch = eObjectArchType.ELF_PIC8;
                break;
             case EM_DSPIC30F:
                retArch = eObjectArchType.ELF_PIC16;
                break;
             case EM_MIPS:
                 retArch = eObjectArchType.ELF_PIC32;
                 break;
             default:
                 retArch = eObjectArchType.UNKNOWN_TYPE;
                 break;
         }
         return retArch;
    }

    private eObjectArchType architecture = eObjectArchType.UNKNOWN_TYPE;

    public ElfScopeBlock(long fp, int nMachine) {
        architecture = this.getArchType(nMachine);
        m_lStartAddr = 0L;
        m_lEndAddr = MAX_END_ADDRESS;
        m_lFramePtr = fp;
    }
    
    public ElfScopeBlock(long fp, long sp, int nMachine) {
        architecture = this.getArchType(nMachine);
        m_lStartAddr = 0L;
        m_lEndAddr = MAX_END_ADDRESS;
        m_lFramePtr = fp;
        m_lStackPtr = sp;

    }

    /**
     * Requires a non-null compUnit, which it reads at once; unlike the other constructors it also
     * records the frame base.
     */
    public ElfScopeBlock(long fp, long sp, int nMachine, long fbase, CompilationUnit compUnit) {
         architecture = this.getArchType(nMachine);
        m_DWARFVersion = compUnit.version;
        m_lCompUnitStartAddr = compUnit.getStartAddress();
        m_lCompUnitEndAddr = compUnit.getEndAddress();
        m_nCompUnitAddressSize = compUnit.address_size;
        m_hasRanges = compUnit.hasRanges();
        if(m_hasRanges) {
            Object range = compUnit.getRangeOffset();
            if(range instanceof Integer) {
                m_nRangesIdx = ((Integer)range).intValue();
            }

        }
        m_lStartAddr = 0L;
        m_lEndAddr = MAX_END_ADDRESS;
        m_lFramePtr = fp;
        m_lStackPtr = sp;
        m_lFrameBase = fbase;
    }

    public ElfScopeBlock(long fp, long sp, int nMachine, CompilationUnit compUnit) {

        // A null compilation unit keeps the field defaults: DWARF version 2, address size 4, no
        // ranges and range index -1.
        if(compUnit != null) {
            m_DWARFVersion = compUnit.version;
            m_lCompUnitStartAddr = compUnit.getStartAddress();
            m_lCompUnitEndAddr = compUnit.getEndAddress();
            m_nCompUnitAddressSize = compUnit.address_size;
             m_hasRanges = compUnit.hasRanges();
            if(m_hasRanges) {
                Object range = compUnit.getRangeOffset();
                if(range instanceof Integer) {
                    m_nRangesIdx = ((Integer)range).intValue();
                }
            }
        }
       
         architecture = this.getArchType(nMachine);
        m_lStartAddr = 0L;
        m_lEndAddr = MAX_END_ADDRESS;
        m_lFramePtr = fp;
        m_lStackPtr = sp;
    }

    public boolean hasFrameBasedLocationLists() {
    	return (m_FrameBasedLocationList != null && m_FrameBasedLocationList.isEmpty() == false);
    }

	public boolean hasSpecification() {
		return m_lSpecification != -1;
	}
    public void addFrameBaseLocationListEntry(long addrBegin, long addrEnd, long regAddr, long regOffset) {
    	m_FrameBasedLocationList.add(new LocationListEntry(addrBegin, addrEnd, regAddr, regOffset));
    }

    /**
     * Scans entries in insertion order and returns the first whose inclusive range holds lPC, or
     * null when none does. If entries overlap, the one added earlier wins.
     */
    public LocationListEntry getFrameBaseLocationList(long lPC) {
    	if(!m_FrameBasedLocationList.isEmpty()) {
    		for(LocationListEntry lle : m_FrameBasedLocationList) {
    			if(lPC >= lle.subProgBeginAddr && lPC <= lle.subProgEndAddr) {
    				return lle;
    			}
    		}
    	}
    	return null;
    }

    public long getMaxAddress() {
        return MAX_END_ADDRESS;
    }
    

    
    public final void InsertBlockOld(ElfScopeBlock Block) {
        assert (Block != null);
        ElfScopeBlock prevChild = null;
        ElfScopeBlock child = left;
        while( child != null ) {
            prevChild = child;
            child = child.right;
        }

        if( left == null ) {
            left = Block;
        }
        else {
            assert( prevChild != null );
            prevChild.right = Block;
        }
    }
    
    /**
     * Appends Block as the last child: the first becomes left, the second becomes left.right, and
     * later ones go after the node reached by following right links. Example: with children A→B→C,
     * inserting D walks through B and C and sets C.right = D.
     */
    public final void InsertBlock(ElfScopeBlock Block) {
        assert (Block != null);
        ElfScopeBlock prevChild = null;
        if( left == null ) {
            left = Block;
        }
        else if( left.right == null ) {
            left.right = Block;
        }
        else {
            ElfScopeBlock child = left.right;
            prevChild = child;
            while( child != null ) {
                prevChild = child;
                child = child.right;
            }
            prevChild.right = Block;
        }
    }

    /**
     * Counts direct children only, by following right links from left; grandchildren are not
     * counted.
     */
    public int getNumScopeBlocks() {
        int nBlks = 0;
        ElfScopeBlock child = left;
        while( child != null ) {
            child = child.right;
            nBlks++;
        }
        return nBlks;
    }

    /**
     * Returns this block's symbols followed by those of each direct child whose start and end,
     * both inclusive, contain pmaddr; deeper blocks are not visited. Example: a child spanning
     * 0x100 to 0x1FF contributes for pmaddr 0x1FF but not for 0x200.
     */
    public LinkedList<Symbol> AggregateSymbolsByScope(long pmaddr) {
        LinkedList<Symbol> symbols = new LinkedList<Symbol>();
        if(!m_Symbols.isEmpty()) {
            symbols.addAll(m_Symbols);
        }

        ElfScopeBlock child = left;
        while( child != null ) {
            if( (pmaddr >= child.m_lStartAddr) && (pmaddr <= child.m_lEndAddr) ) {
                if(!child.m_Symbols.isEmpty()) {
                    symbols.addAll(child.m_Symbols);
                }
            }
            child = child.right;
        }

        return symbols;
    }

    /**
     * Same as AggregateSymbolsByScope without the address filter: own symbols first, then every
     * direct child's, in child order.
     */
    public LinkedList<Symbol> AggregateAllSymbols() {
        LinkedList<Symbol> symbols = new LinkedList<Symbol>();
        if(!m_Symbols.isEmpty()) {
            symbols.addAll(m_Symbols);
        }
        ElfScopeBlock child = left;
        while( child != null ) {
            if(!child.m_Symbols.isEmpty()) {
                symbols.addAll(child.m_Symbols);
            }
            child = child.right;
        }
        return symbols;
    }

    public Symbol InsertSymbol(Symbol symbol) {
        m_Symbols.add(symbol);
        return m_Symbols.getLast();
    }

    @Override
    public int compareTo(Object o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public long getBeginAddress() {
        return this.m_lStartAddr;
    }

    @Override
    public long getEndAddress() {
        return this.m_lEndAddr;
    }

    @Override
    public long getFramePointer() {
        return this.m_lFramePtr;
    }

    public long getStackPointer() {
        return this.m_lStackPtr;
    }

    public long getSibling() {
        return this.m_lSibling;
    }

    @Override
    public Collection<? extends ISymbol> getSymbols() {
        return this.m_Symbols;
    }

    @Override
    public eObjectType getObjectType() {
        return eObjectType.ELF_TYPE;
    }

    @Override
    public eObjectArchType getObjectArchitecture() {
        return architecture;
    }

    /**
     * An explicit range list, when present, decides alone. Otherwise the block's own span is
     * tested with an exclusive end. Example: with start 0x100 and end 0x200, lPC 0x1FF returns a
     * new entry and 0x200 returns null.
     */
    public RangeEntry hasEncapsulatingRange(long lPC) {
        if(m_ranges != null) {
            return m_ranges.FindEncapsulatingRange(lPC);
        }
        if((lPC >= this.m_lStartAddr) && (lPC < this.m_lEndAddr)) {
            return new RangeEntry(this.m_lStartAddr, this.m_lEndAddr);
        }
        return null;
    }

    /**
     * Without a range list, this is true only when the given span lies inside this block's span
     * and neither bound is the unset value (begin 0 or end MAX_END_ADDRESS). Example: for block
     * 0x100 to 0x300, span 0x180 to 0x200 gives true, while span 0 to 0x200 gives false.
     */
    public boolean hasLessRestrictiveScope(long beginAddr, long endAddr) {
        if(m_ranges != null) {
            return m_ranges.HasLessRestrictiveScope(beginAddr, endAddr);
        }

        if((beginAddr != 0) && (beginAddr >= this.m_lStartAddr) && (endAddr != MAX_END_ADDRESS) && (endAddr <= this.m_lEndAddr)) {
            return true;
        }
        return false;
    }
    
}
