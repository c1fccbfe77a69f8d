/*
 * Holds one subprogram read from DWARF debug data and answers address and source line questions
 * about it. The second constructor copies the name, call site data, flags and PC span from a
 * Symbol, an ElfScopeBlock and a CompilationUnit. It then scans the unit's line table for the
 * first and last source lines, either for the whole span or for each range entry. When loPCAddr is
 * 0, hiPCAddr is 0xFFFFFFFF and a RangeList is present, the address queries consult the ranges
 * instead of the span. Equality and ordering go through the comparable value, which is the block's
 * start address.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ComparableBase;
import com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfLineEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.section.RangeEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.section.RangeList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.TreeSet;
import java.util.logging.Level;

import org.eclipse.collections.api.list.MutableList;
import org.eclipse.collections.api.map.MutableMap;
import org.eclipse.collections.impl.list.mutable.ArrayListAdapter;
import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.eclipse.collections.impl.map.sorted.mutable.TreeSortedMap;
import org.openide.util.Pair;

/**
 * Neither constructor sets boolFlags beyond 0 or fills the ISA symbol lists, so callers must set
 * these public fields before the flag and ISA mode queries give meaningful answers.
 */
public class SubProgramInfo implements MIPS16SubProgramInfo
{
    /**
     * Set from the block's abstract origin in the second constructor, and -1 when unknown.
     */
    public long debugInfoOffset;
    public String name;
    public String file;
    public int lineNo;
    /**
     * Stays -1 unless the constructor finds line table entries inside loPCAddr..hiPCAddr; when
     * ranges are used, the lines are stored on each RangeEntry instead.
     */
    public int firstSourceLine;
    public int lastSourceLine;
    public int lineTableFileIdx;

	//flag bit values
	public static final int MICRO_MIPS_INSTRUCTIONS_FLAG = 0x01;
	public static final int MIPS16_INSTRUCTIONS_FLAG = 0x02;//flags for MIPS only
	public static final int ARM_THUMB_INSTRUCTIONS_FLAG = 0x04;//ARM Cortex flag for 16bit encodings

	/**
	 * Bit set of the *_FLAG constants above, read by isMIPSCompressedCode,
	 * isMicroMIPSCompressedCode and has16bitInstructions.
	 */
	public int boolFlags;

	public boolean isInlined;

    //<editor-fold defaultstate="collapsed" desc="GNU DIE Tail Call Fields">
	public boolean gnuAllTailCallSites;// DW_AT_GNU_all_tail_call_sites
	public boolean allCallSites;// DW_AT_GNU_all_call_sites
	public long gnuEntryView;//DW_AT_GNU_entry_view
    //</editor-fold>

    public ArrayList<ISourceLine> inlinedLines;
    /**
     * Call line and call file index copied from the scope block, and -1 when not set.
     */
    public long m_lcallLine;
    public long m_lcallFile;
    /**
     * Filled only when the call file index is above zero, otherwise null.
     */
    public String m_callFileFullPath;

	// longs are plenty big enough to hold an address, and we have at least 32 bits in Java.
	public long loPCAddr;
    public long gccDataBeginAddress;// used by function symbols, shows $d mapping symbol

	public long hiPCAddr;
	
    /**
     * Start address of the scope block and the key used by getComparableValue, equals and
     * compareTo; it stays 0 after the default constructor.
     */
    private long comparableDefault;
	public RangeList m_ranges; // null when this sub program has no ranges, see "hasRanges()"

    //<editor-fold defaultstate="collapsed" desc="Information for Stepping Over/Out/Into SubProgram Calls">
	public long framePointer, stackPointer;
    //</editor-fold>

	
    public SubProgramInfo() 
	{
        // Builds an empty record with empty name and file, no ranges, and loPCAddr and hiPCAddr
        // both 0, so containsAddress is false for every address.
        debugInfoOffset = -1;
        lineNo = 1;
        firstSourceLine = lastSourceLine = -1;
        lineTableFileIdx = 0;
		boolFlags = 0x00;
		isInlined = false;
        gnuAllTailCallSites = false;
        gnuEntryView = -1;
        inlinedLines = null;
        m_lcallLine = -1;
        m_lcallFile = -1;
        m_callFileFullPath = null;
		framePointer = 0; stackPointer = 0;
		m_ranges = null;
        gccDataBeginAddress = -1L;
        mipsISA32SymbolEntries = ArrayListAdapter.newList();
        mipsISA16SymbolEntries = ArrayListAdapter.newList();
		gccCallSiteEntries = (MutableMap<Long, ElfScopeBlock>)new UnifiedMap();
		
        this.name = "";
        this.file = "";
	}

	/**
	 * blok is read without a null check and must be non-null. A null sym keeps the default name,
	 * line and file index; a null compUnit gives a null file and no source lines; a null
	 * gccDataLocations skips the $d scan.
	 */
	public SubProgramInfo(Symbol sym, ElfScopeBlock blok, CompilationUnit compUnit, TreeSortedMap<Long, Symbol> gccDataLocations)
	{
        debugInfoOffset = -1;
        lineNo = 1;
        firstSourceLine = lastSourceLine = -1;
        lineTableFileIdx = 0;
		boolFlags = 0x00;
		isInlined = false;
        gnuAllTailCallSites = false;
        inlinedLines = null;
        gccDataBeginAddress = -1L;
        m_lcallLine = -1;
        m_lcallFile = -1;
        m_callFileFullPath = null;
		framePointer = 0; stackPointer = 0;
        mipsISA32SymbolEntries = ArrayListAdapter.newList();
        mipsISA16SymbolEntries = ArrayListAdapter.newList();
        gccCallSiteEntries = (MutableMap<Long, ElfScopeBlock>)new UnifiedMap();

		if(sym != null)
		{
			// Prefers the compiler qualified name and falls back to the plain symbol name when
			// that is null or empty.
			this.name = (sym.m_compilerQualifiedName == null || sym.m_compilerQualifiedName.isEmpty())?sym.m_Symbol:sym.m_compilerQualifiedName;
			this.lineNo = sym.m_nLineNo;
			this.lineTableFileIdx = sym.m_snFileIdx;
    	}
		this.file = (compUnit == null)? null : compUnit.getSourceFileFullName();

		// Inline state, GNU call site flags and entry view come straight from the block.
		isInlined = blok.m_bInlinedSubroutine;
		gnuAllTailCallSites = blok.gnuAllTailCallSites;
		allCallSites = blok.gnuAllCallSites;
		gnuEntryView = blok.gnuEntryView;
        debugInfoOffset = blok.m_lAbstractOrigin;
        m_lcallFile = blok.m_lcallFile;
        m_lcallLine = blok.m_lcallLine;
        if(blok.m_lcallFile > 0)
        {
            m_callFileFullPath = blok.m_callFileFullPath;
        }

        loPCAddr = comparableDefault = blok.m_lStartAddr;
		hiPCAddr = blok.m_lEndAddr;
        if((gccDataLocations != null))
        {
            try
            {
                // Scans the $d mapping symbols strictly inside the span. forEachOrdered walks the
                // sorted map in key order, so the last match wins, and gccDataBeginAddress stays
                // -1 when none match.
                gccDataLocations.values().stream()
                    .filter(sym1 -> ((sym1.Address() > loPCAddr) && (sym1.Address() < hiPCAddr))
                                    && (sym1.m_Symbol.equals("$d")))
                    .forEachOrdered(sym1 -> {
                        gccDataBeginAddress = sym1.Address();
                    });
            }
            catch(NullPointerException ex)
            {
                MDBCommonExceptionTrapLogger.LogException("SubProgramInfo() - Error Determining ARM $d data range", ex, Level.ALL, false);
            }
        }
		framePointer = blok.m_lFramePtr; stackPointer = blok.m_lStackPtr;


        // Determine first and last source lines
        TreeSet<Integer> lines = new TreeSet<>();
		m_ranges = null;
		
		if(blok.m_hasRanges && (null!=blok.m_ranges))
		{
			m_ranges = new RangeList(blok.m_ranges);
			// The entry PC adjustment applies only to inlined blocks whose entry PC is nonzero.
			if(isInlined && (blok.m_lEntryPC != 0))
			{
				m_ranges.adjustRangesForEntryPC(blok.m_lCompUnitStartAddr);
			}
			
			List<DwarfLineEntry> lineEntries = null;
			if(compUnit != null)
			{
				lineEntries = compUnit.getDwarfLineEntries(false);
			}
			if(lineEntries != null)
			{
				// Each range entry gets its own first and last line, taken from the line entries
				// whose address is in [begin, end). The set is cleared after each entry so its
				// lines do not carry into the next.
				for(RangeEntry re: m_ranges.getRanges())
				{
					long begin = re.getBegin(),end = re.getEnd();
					
					for(DwarfLineEntry dle : lineEntries)
					{
						if((dle.addr >= begin) && (dle.addr < end))
						{
							lines.add((int)dle.line);
						}
					}
                    // Determine first and last source lines for m_ranges
					NavigableSet<Integer> InvertedLines = lines.descendingSet();
                    if(InvertedLines.size() >= 2)
                    {
                        // These are a PAIR so FirstSourceLine is the LAST
                        // element of the inverted set
                        re.setFirstLineNumber(InvertedLines.last());
                        // These are a PAIR so LastSourceLine is the FIRST
                        // element of the inverted set
                        re.setLastLineNumber(InvertedLines.first());
                    }
					else if(InvertedLines.size() == 1)
					{
						re.setFirstLineNumber(InvertedLines.first());
                        re.setLastLineNumber(InvertedLines.first());
                    }
					lines.clear();
				}
			}
		}
        else if (loPCAddr != 0 && hiPCAddr != 0xFFFFFFFFL)
        {
            List<DwarfLineEntry> lineEntries = null;
            if(compUnit != null)
			{
				lineEntries = compUnit.getDwarfLineEntries();
			}
            if(lineEntries != null)
			{
                for(DwarfLineEntry dle : lineEntries)
                {
                    if((dle.addr >= loPCAddr) && (dle.addr < hiPCAddr))
                    {
                        lines.add((int)dle.line);
                    }
                }
                // Determine first and last source lines
                NavigableSet<Integer> InvertedLines = lines.descendingSet();
                if(InvertedLines.size() >= 2)
                {
                    // These are a PAIR so FirstSourceLine is the LAST
                    // element of the inverted set
                    this.firstSourceLine = InvertedLines.last();
                    // These are a PAIR so LastSourceLine is the FIRST
                    // element of the inverted set
                    this.lastSourceLine = InvertedLines.first();
                }
                else if(InvertedLines.size() == 1)
                {
                    this.firstSourceLine = InvertedLines.first();
                    this.lastSourceLine = InvertedLines.first();
                }
                lines.clear();
            }
		}
	}

    /**
     * Creates the list on first use, so inlinedLines stays null until a line is added.
     */
    public void addInlinedSourceLineBPReference(ISourceLine breakableSrcLine)
    {
		if(inlinedLines == null)
		{
			inlinedLines = new ArrayList<ISourceLine>();
		}
        try
        {
            inlinedLines.add(breakableSrcLine);
        }
        catch(NullPointerException xcept)
        {

        }
    }
	@Override
	public boolean isIsInlined()
	{
		return isInlined;
	}
    public long getCallLine()
	{
        return m_lcallLine;
    }
    public long getCallFile()
	{
        return m_lcallFile;
    }
    public String getCallFileFullPath()
    {
		return m_callFileFullPath;
	}
    /**
     * Returns a fresh empty list when nothing was added, so adding to that result stores nothing
     * in this object.
     */
    public ArrayList<ISourceLine> getInlinedSourceLines()
	{
		return inlinedLines != null ? inlinedLines : new ArrayList<ISourceLine>();
	}
    
	@Override
	public long getComparableValue() 
	{
		return comparableDefault;
	}
	
	public boolean containsAddress(long addr)
	{
		return containsAddress(addr,  false);
	}
	
	/**
	 * Half open check: with loPCAddr 0x100 and hiPCAddr 0x120, 0x11F is inside and 0x120 is not.
	 * With isInlineInstance true, a subprogram that is not inlined contains no address.
	 */
	public boolean containsAddress(long addr, boolean isInlineInstance)
	{
		/*Using loPCAddr/hiPCAddr is valid for any region because there is continuity, and this due avoid iterating through all the ranges found.
			Only if this Subprogram has ranges that are not continuous we have to iterate through the ranges list*/
		if((loPCAddr == 0x0L && hiPCAddr == 0xFFFFFFFFL) && m_ranges != null)
		{
			return isInlineInstance ? isInlined && m_ranges.FindEncapsulatingRange(addr) != null :
									   m_ranges.FindEncapsulatingRange(addr) != null;
		}
        
		return (isInlineInstance? (isInlined && (addr >= loPCAddr) && (addr < hiPCAddr)) : (addr >= loPCAddr) && (addr < hiPCAddr));
	}


	@Override
	public String getFunctionName() { return name; }
	public String getFunctionSourceFile() {	return file; }
	
	public long loPCAddress() { return loPCAddr; }

	/**
	 * When the span is the 0..0xFFFFFFFF pair and ranges exist, returns the begin of the range
	 * holding addr; if no range holds it, or there are no ranges, it returns loPCAddr.
	 */
	public long loPCAddress(long addr)
	{
		if((loPCAddr == 0x0L && hiPCAddr == 0xFFFFFFFFL) && hasRanges())
		{
			RangeEntry re = m_ranges.FindEncapsulatingRange(addr);
			if(re == null)return loPCAddr;
			else return re.getBegin();
		}
		
		return loPCAddr;	

	}

    public long dataBeginAddress() { return gccDataBeginAddress; }

	public long hiPCAddress() { return hiPCAddr; }

	/**
	 * Mirrors loPCAddress(long) but returns the end of the matching range, falling back to
	 * hiPCAddr.
	 */
	@Override
	public long hiPCAddress(long addr)
	{
		if((loPCAddr == 0x0L && hiPCAddr == 0xFFFFFFFFL) && hasRanges())
		{
			RangeEntry re = m_ranges.FindEncapsulatingRange(addr);
			if(re == null)return hiPCAddr;
			else return re.getEnd();
		}
		
		return hiPCAddr;	
	}

	public int getLineNumber() {return lineNo;}
	
	/**
	 * True when either the microMIPS bit or the MIPS16 bit is set in boolFlags.
	 */
	@Override
	public boolean isMIPSCompressedCode() { return (((boolFlags & MICRO_MIPS_INSTRUCTIONS_FLAG) != 0) || ((boolFlags & MIPS16_INSTRUCTIONS_FLAG) != 0)); }

	public boolean isMicroMIPSCompressedCode() { return ((boolFlags & MICRO_MIPS_INSTRUCTIONS_FLAG) != 0); }

	public boolean hasRanges() {return(null!=m_ranges);}
	
	/**
	 * Returns two elements, first then last line, or an empty list when ranges exist but none
	 * holds addr. Without ranges the span values are returned, which are -1 when no line entries
	 * were found.
	 */
	public List<Integer> getFirstAndLastSourceLines(long addr)
	{
		ArrayList<Integer> lines = new ArrayList<>();
		
		if(hasRanges())
		{
			RangeEntry re = m_ranges.FindEncapsulatingRange(addr);
			if(re != null)
			{
				lines.add(re.getFirstLineNumber());
				lines.add(re.getLastLineNumber());
			}
		}
		else
		{
			lines.add(firstSourceLine);
			lines.add(lastSourceLine);
		}
		
		return lines;
	}


	/**
	 * True when the microMIPS, MIPS16 or ARM Thumb bit is set.
	 */
	public boolean has16bitInstructions() {return (isMIPSCompressedCode() || ((boolFlags & ARM_THUMB_INSTRUCTIONS_FLAG) == ARM_THUMB_INSTRUCTIONS_FLAG));}
	
	/**
	 * Matches any ComparableBase with the same comparable value, so two subprograms starting at
	 * the same address are equal whatever their names.
	 */
	@Override
	public boolean equals(Object otherSubprogram)
	{
        if ((otherSubprogram instanceof ComparableBase))
        {
            return (((ComparableBase)otherSubprogram).getComparableValue() == this.getComparableValue());
		}
		return false;
	}
	
	/**
	 * Overload chosen at compile time for GenericSubProgramInfo arguments; it also requires equal
	 * function names, compared null-safely through Objects.equals.
	 */
	public boolean equals(GenericSubProgramInfo otherSubprogram)
	{
		return ((otherSubprogram.getComparableValue() == this.getComparableValue()) && Objects.equals(otherSubprogram.getFunctionName(), this.getFunctionName()));
	}

	/**
	 * Mixes name, line, file index, flags, inline state and both PC bounds with multiplier 29;
	 * each long is folded to an int by XOR of its high and low halves.
	 */
	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 29 * hash + Objects.hashCode(this.name);
		hash = 29 * hash + this.lineNo;
		hash = 29 * hash + this.lineTableFileIdx;
		hash = 29 * hash + this.boolFlags;
		hash = 29 * hash + ((this.isInlined) ? 1 : 0);
		hash = 29 * hash + (int)(this.loPCAddr ^ (this.loPCAddr >>> 32));
		hash = 29 * hash + (int)(this.hiPCAddr ^ (this.hiPCAddr >>> 32));
		return hash;
	}
	
	@Override
	public String toString() 
	{
		return (name + '@' + Integer.toHexString(hashCode()));
	}

	/**
	 * Calls containsAddress first, so any address inside this subprogram gives 0; an object that
	 * is not a ComparableBase also gives 0.
	 */
	public int compareTo(Object otherComparableObj)
	{
		int result = 0;
		long compAddress = 0;
		if(ComparableBase.class.isAssignableFrom(otherComparableObj.getClass()))
		{
			compAddress = ((ComparableBase)otherComparableObj).getComparableValue();
			long loPC = hiPCAddress(), hiPC = loPCAddress();
			if(containsAddress(compAddress))
			{
				result = 0;
			}
			else if(compAddress < loPC)
			{
				result = -1;
			}
			else if(compAddress > hiPC)
			{
				result = 1;
			}
		}
		return result;
	}
    
    /**
     * True when [beginAddr, endAddr] fits inside a single range entry, with endAddr allowed to
     * equal the entry end. False when there are no ranges or no single entry holds both ends.
     */
    public boolean HasLessRestrictiveScope(long beginAddr, long endAddr)
    {
        if (m_ranges != null)
        {
            Iterator<RangeEntry> it = m_ranges.getRanges().iterator();
            while (it.hasNext())
            {
                RangeEntry entry = it.next();
                if((entry != null) && (beginAddr >= entry.getBegin() && endAddr <= entry.getEnd()))
                {
                    return true;
                }
            }
        }
        return false;
     }

    ////////////////////////////////////////////////////////////////////////////
	// Start addresses of the 32bit and 16bit instruction mode mapping symbols.
	// Entries are paired by index: a 32bit entry starts a region that ends at
	// the 16bit entry with the same index.
	public MutableList<Pair<Long/*startAddress*/, String/*startSymbol*/>> mipsISA32SymbolEntries;	
	public MutableList<Pair<Long/*startAddress*/, String/*startSymbol*/>> mipsISA16SymbolEntries;
	/**
	 * Checks the 32bit regions only for MIPS16 code and only when both lists are equally long.
	 * Example: a 32bit start of 0x200 paired with a 16bit start of 0x240 makes 0x200..0x23F a
	 * 32bit location.
	 */
	public boolean isMipsISA32InstructionModeLocation(long address_to_check)
	{
		boolean result = false;
		if(isMIPS16CodeContext() && (mipsISA32SymbolEntries.size() == mipsISA16SymbolEntries.size()))
		{
			for(int idx = 0; idx < mipsISA32SymbolEntries.size(); idx++)
			{
				long begin = mipsISA32SymbolEntries.get(idx).first();
				long end = mipsISA16SymbolEntries.get(idx).first();
				if((address_to_check >= begin) && (address_to_check < end))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The result follows the flags: true only when the MIPS16 bit is set and the microMIPS bit is
	 * clear.
	 */
	private boolean isMIPS16CodeContext()
	{
		boolean result = false;
		if(MIPS16SubProgramInfo.class.isAssignableFrom(this.getClass()))
		{
			result = !isMicroMIPSCompressedCode() && isMIPSCompressedCode();
		}
		return result;
	}
	////////////////////////////////////////////////////////////////////////////
	
	//<editor-fold defaultstate="collapsed" desc="GNU DIE Tail Call Data and Methods">
    //TODO - Link call site target addresses to actual instructions by examining the loaded module and matching dwarf callee address to actual callee address
    
    // GNU call site entries of this sub program
	public MutableMap<Long, ElfScopeBlock> gccCallSiteEntries;
    
    public boolean hasAllTailCalls()
    {
        return gnuAllTailCallSites;
    }
	/**
	 * True once insertActualCallSite has stored at least one entry.
	 */
	public boolean hasCallSites() {return (!gccCallSiteEntries.isEmpty());}

	/** Records a call site of this subprogram under its begin address. */
	public void insertActualCallSite(ElfScopeBlock callSite) {
		// Keyed by the call site's begin address, so a later call site with the same begin
		// replaces the earlier one.
		gccCallSiteEntries.put(callSite.getBeginAddress(), callSite);
	}
	//</editor-fold>
}
