/*
 * Describes one debug-information scope block: its address extent as a start/end pair or a
 * RangeList, its symbols, its frame base location entries, call site blocks keyed by address, and
 * compilation unit data copied at construction. Blocks are linked into a binary tree. InsertBlock,
 * called on the root, places a new block into a free child slot. AggregateAllSymbols walks the
 * tree in order and collects symbols from every node, or, given a PC, only from nodes whose range
 * contains it. Constructors map the ELF machine number to the architecture type reported through
 * IObjectInfo.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.INL;
import com.microchip.mplab.mdbcore.objectfileparsing.section.AddressRange;
import com.microchip.mplab.mdbcore.objectfileparsing.section.RangeEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.section.RangeList;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IScopeBlock;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

import org.eclipse.collections.api.list.MutableList;
import org.eclipse.collections.api.map.MutableMap;
import org.eclipse.collections.impl.list.mutable.ArrayListAdapter;
import org.eclipse.collections.impl.map.mutable.UnifiedMap;

/*
 * Scope blocks are organised as an unbalanced binary tree. The root represents the
 * first level of scope and the child nodes (left and right) represent further scope blocks.
 * 
 * Each node holds a list of symbols and a start and end address (or a range list).
 * New blocks are inserted into the first free child slot found in the tree.
 * 
 * */
public final class ElfScopeBlock implements IScopeBlock, IObjectInfo
{
	
	/**
	 * Maps the machine number through MDBMagic to the architecture later returned by
	 * getObjectArchitecture; any value not listed in the cases yields UNKNOWN_TYPE.
	 */
	private IObjectInfo.eObjectArchType getArchType( int nMachine)
	{
		switch( MDBMagic.get(nMachine))
		{
		    case EM_MCHP_PIC:
		        return IObjectInfo.eObjectArchType.ELF_PIC8;
		    case EM_DSPIC30F:
				return IObjectInfo.eObjectArchType.ELF_PIC16;
		    case EM_DSPIC33A:
				return IObjectInfo.eObjectArchType.ELF_PIC16A;
		    case EM_MIPS:
				return IObjectInfo.eObjectArchType.ELF_PIC32;
			case EM_ARM:
				return IObjectInfo.eObjectArchType.ELF_ARM;
			case EM_AVR8:
		        return IObjectInfo.eObjectArchType.ELF_AVR8;
			case EM_AVR32:
		        return IObjectInfo.eObjectArchType.ELF_AVR32;
			default:
				return IObjectInfo.eObjectArchType.UNKNOWN_TYPE;
		}
	}
		
	public boolean m_bInlinedSubroutine = false; // flags that this scope
											// block has inlined members
											// details
	public int m_nInlineType = INL.DW_INL_not_inlined.value(); // holds the
																// inline type
																// of the DIE
	public boolean m_hasRanges = false;

	/**
	 * Set by the compilation unit constructors only when the unit has ranges and its range offset
	 * comes back as an Integer; any other offset type leaves -1.
	 */
	public int 	m_nRangesIdx = -1; // only if hasRanges true
	
	public long	m_lCompUnitStartAddr = 0x00000000L;
	public long	m_lCompUnitEndAddr = 0x00000000L;
	public long 	m_lDebugInfoOffset = -1L;
	/**
	 * Stays 4, and m_DWARFVersion stays 2, when no compilation unit is given to the constructor.
	 */
	public byte	m_nCompUnitAddressSize = 4;
	

	public long	m_lStartAddr = 0x00000000L; // this is either the range or
											// start address depending on the
											// usage of ranges
	public long	m_lEndAddr = 0xFFFFFFFFL; // this is either the range or end
										// address depending on the usage of
										// ranges

    public long m_lEntryPC = 0L;

	
	public long m_lcallLine = -1L; // DW_AT_call_line
	public long m_lcallFile = -1L; // DW_AT_call_file
	public String m_callFileFullPath = null; // DW_AT_call_file
	
	private String m_SubprogramName = null; // subprogram name
	
	
	public boolean gnuAllCallSites = false;
	public boolean gnuAllTailCallSites = false;
	public long gnuEntryView = -1;

	/**
	 * Keyed by call site address and read by getCallSite. The copy constructor puts the same
	 * entries into its own new map, so both blocks refer to the same call site block objects.
	 */
	public MutableMap<Long, ElfScopeBlock> gccCallSiteEntries = new UnifiedMap();
	
	public boolean requires_call_frame_cfa = false;
	public long DW_OP_call_frame_cfa = 0L;
	
	
	// unbalanced binary tree pointers
	public ElfScopeBlock parent = null;
	/**
	 * The root stays at 0; each insertion sets the child's depth to its parent's depth plus one.
	 */
	public int	nodeDepth = 0;
	public ElfScopeBlock left = null;
	public ElfScopeBlock right = null;

	public long	m_lFrameBase = 0x00000000L;
	public long	m_lFramePtr = 0x00000000L;
	public long	m_lStackPtr = 0x00000000L;
	public long	m_lReturnAddr = 0x00000000L;
	public long	m_lSibling = 0x00000000L;
	public long    m_lSpecification = -1L;
	public long    m_lAbstractOrigin = -1L;

	public int	m_DWARFVersion = 2;

	public boolean	m_external_reference = false;
	
	public MutableList<Symbol>	m_Symbols = ArrayListAdapter.<Symbol>newList();
	

	// frame base location list containing register and offset based data
	public MutableList<LocationListEntry> m_FrameBasedLocationList = ArrayListAdapter.<ElfScopeBlock.LocationListEntry>newList();
	

	/**
	 * When non-null, hasEncapsulatingRange and hasLessRestrictiveScope use this list instead of
	 * m_lStartAddr/m_lEndAddr. The extent methods also fall back to the pair when the list holds
	 * no ranges.
	 */
	public RangeList m_ranges = null;
	
	
	public class LocationListEntry
	{
		public long subProgBeginAddr;
		public long subProgEndAddr;
		public long regOffset;
		public long regAddr;
		public boolean isValid;

		// there can be several base locations; the caller must query the
		// current scope block whether the address is in range

		// -1 marks a value that is not available
		public long regValue;
		public long regOffsetValue;
		public long framePtrValue;
		
		/**
		 * Copies every field as is, including any -1 markers for values not available.
		 */
		public LocationListEntry(LocationListEntry locEntry) {
			this.subProgBeginAddr = locEntry.subProgBeginAddr;
			this.subProgEndAddr = locEntry.subProgEndAddr;
			this.regOffset = locEntry.regOffset;
			this.regAddr = locEntry.regAddr;
			this.isValid = locEntry.isValid;
			this.regValue = locEntry.regValue;
			this.regOffsetValue = locEntry.regOffsetValue;
			this.framePtrValue = locEntry.framePtrValue;
		}
		
		/**
		 * All fields are first reset and then overwritten. Only the two addresses are masked to
		 * their low 32 bits, so addrEnd -1L becomes 0xFFFFFFFF, while regAddr and regOffset are
		 * stored unchanged. The value fields stay -1 and isValid stays false until a caller sets
		 * them.
		 */
		public LocationListEntry( long addrBegin, long addrEnd, long regAddr, long regOffset)
		{
			this.subProgBeginAddr = 0L;
			this.subProgEndAddr = 0L;
			this.regOffset = 0L;
			this.regAddr = 0L;
			this.isValid = false;
			this.regValue = -1;
			this.framePtrValue = -1;
			this.regOffsetValue = -1;
			subProgBeginAddr = addrBegin & 0xFFFFFFFFL;
			subProgEndAddr = addrEnd & 0xFFFFFFFFL;
			this.regOffset = regOffset;
			this.regAddr = regAddr;
		}
	}

	/**
	 * The copy shares the tree links, m_ranges and the call site blocks with the source. It points
	 * at the same parent and children, and those still point back at the source. The symbol and
	 * location lists are new lists that hold the same elements.
	 */
	public ElfScopeBlock(ElfScopeBlock block) {
		this.m_bInlinedSubroutine = block.m_bInlinedSubroutine; 
		this.m_nInlineType = block.m_nInlineType;
		this.m_hasRanges = block.m_hasRanges;
		this.m_nRangesIdx = block.m_nRangesIdx;
		this.m_lCompUnitStartAddr = block.m_lCompUnitStartAddr;
		this.m_lCompUnitEndAddr = block.m_lCompUnitEndAddr;
		this.m_lDebugInfoOffset = block.m_lDebugInfoOffset;
		this.m_nCompUnitAddressSize = block.m_nCompUnitAddressSize;
		this.m_lStartAddr = block.m_lStartAddr;
		this.m_lEndAddr = block.m_lEndAddr;
		this.gnuAllCallSites = block.gnuAllCallSites;
		this.gnuAllTailCallSites = block.gnuAllTailCallSites;
		this.gccCallSiteEntries.putAll(block.gccCallSiteEntries);
		this.requires_call_frame_cfa = block.requires_call_frame_cfa;
		this.DW_OP_call_frame_cfa = block.DW_OP_call_frame_cfa;
		this.m_lFrameBase = block.m_lFrameBase;
		this.m_lFramePtr = block.m_lFramePtr;
		this.m_lStackPtr = block.m_lStackPtr;
		this.m_lReturnAddr = block.m_lReturnAddr;
		this.m_lSibling = block.m_lSibling;
		this.m_lSpecification = block.m_lSpecification;
		this.m_lAbstractOrigin = block.m_lAbstractOrigin;
		this.m_DWARFVersion = block.m_DWARFVersion;
		this.m_external_reference = block.m_external_reference;
		this.m_lcallLine = block.m_lcallLine;
		this.m_lcallFile = block.m_lcallFile;
		this.m_callFileFullPath = block.m_callFileFullPath;
		this.m_SubprogramName = block.m_SubprogramName;
		this.m_Symbols.addAll(block.m_Symbols);
		this.m_FrameBasedLocationList.addAll(block.m_FrameBasedLocationList);
		this.m_ranges = block.m_ranges;
		this.left = block.left;
		this.right = block.right;
		this.parent = block.parent;
		this.nodeDepth = block.nodeDepth;
		this.architecture = block.architecture;
	}
	
	/**
	 * The block covers 0 to 0xFFFFFFFF. hasEncapsulatingRange treats that span as half-open, so
	 * every PC from 0 to 0xFFFFFFFE matches until a caller narrows the addresses.
	 */
	public ElfScopeBlock( long fp, int nMachine)
	{
		architecture = getArchType( nMachine);
		this.m_lStartAddr = 0;
		this.m_lEndAddr = 0xFFFFFFFFL;
		this.m_lFramePtr = fp;
	}
	
	public ElfScopeBlock( long fp, long sp, int nMachine)
	{
		architecture = getArchType( nMachine);
		this.m_lStartAddr = 0;
		this.m_lEndAddr = 0xFFFFFFFFL;
		this.m_lFramePtr = fp;
		this.m_lStackPtr = sp;
	}
	
	/**
	 * compUnit must not be null here, because its fields are read directly. The block's own start
	 * and end still get the full default span, kept apart from the unit's addresses in
	 * m_lCompUnitStartAddr/EndAddr.
	 */
	public ElfScopeBlock( long fp, long sp, int nMachine, long fbase, CompilationUnit compUnit)
	{
		architecture = getArchType( nMachine);
		m_DWARFVersion = compUnit.version;
		m_lCompUnitStartAddr = compUnit.getStartAddress();
		m_lCompUnitEndAddr = compUnit.getEndAddress();
		m_nCompUnitAddressSize = compUnit.address_size;
        m_hasRanges = compUnit.hasRanges();
        if (m_hasRanges) {
            Object range = compUnit.getRangeOffset();
            if(range instanceof Integer){
                m_nRangesIdx = ((Integer)range).intValue();
            }   
        }
        
		this.m_lStartAddr = 0;
		this.m_lEndAddr = 0xFFFFFFFFL;
		this.m_lFramePtr = fp;
		this.m_lStackPtr = sp;
		this.m_lFrameBase = fbase;
	}
	
	/**
	 * A null compUnit is accepted and leaves the compilation unit fields at their defaults; the
	 * architecture, span and frame values are set either way.
	 */
	public ElfScopeBlock( long fp, long sp, int nMachine, CompilationUnit compUnit)
	{
		if(compUnit != null) {
			
			m_DWARFVersion = compUnit.version;
			m_lCompUnitStartAddr = compUnit.getStartAddress();
			m_lCompUnitEndAddr = compUnit.getEndAddress();
			m_nCompUnitAddressSize = compUnit.address_size;
	        m_hasRanges = compUnit.hasRanges();
	        if (m_hasRanges) {
	            Object range = compUnit.getRangeOffset();
	            if(range instanceof Integer){
	                m_nRangesIdx = ((Integer)range).intValue();
	            }   
	        }
	    
		}

		architecture = getArchType( nMachine);
		this.m_lStartAddr = 0;
		this.m_lEndAddr = 0xFFFFFFFFL;
		this.m_lFramePtr = fp;
		this.m_lStackPtr = sp;
	}
	

	/**
	 * Returns the call site scope block registered for the given address.
	 * 
	 * @param pc : call site address to look up in gccCallSiteEntries
	 * @return the matching call site block, or null if there is none
	 * */
	public ElfScopeBlock getCallSite(long pc) {
		ElfScopeBlock m_callSite = null;
		if (Objects.nonNull(this.gccCallSiteEntries)) {
			m_callSite = this.gccCallSiteEntries.get(pc);
			
		}
		return m_callSite;
	}
	
	
	public void setSubprogramName( String funcName)
	{
		this.m_SubprogramName = funcName;
	}

	public String getSubprogramName()
	{
		return this.m_SubprogramName;
	}
	
	
	// scope block access / insertion / update
	public boolean hasFrameBasedLocationLists()
	{
		return m_FrameBasedLocationList != null && !m_FrameBasedLocationList.isEmpty();
	}
	
	
	public boolean hasSpecification()
	{
		// -1 is the unset marker, so any other value, including 0, counts as a specification.
		return this.m_lSpecification != -1L;
	}
	
	
	public void addFrameBaseLocationListEntry( long addrBegin, long addrEnd, long regAddr, long regOffset)
	{
		this.m_FrameBasedLocationList.add( new LocationListEntry( addrBegin, addrEnd, regAddr, regOffset));
	}
	
	/**
	 * Returns the first entry, in insertion order, whose begin and end strictly bracket lPC. With
	 * an entry 0x100..0x200, PC 0x150 matches, but 0x100 and 0x200 do not; no match gives null.
	 */
	public LocationListEntry getFrameBaseLocationList( long lPC)
	{
		if(!m_FrameBasedLocationList.isEmpty())
		{
			for (LocationListEntry lle : m_FrameBasedLocationList) {
				if (lPC > lle.subProgBeginAddr && lPC < lle.subProgEndAddr) {
					return lle;
				}
			}
		}

		return null;
	}
	
	public long getMaxAddress()
	{
		// Fixed 32-bit upper bound, the same value the constructors put in m_lEndAddr.
		return 0xFFFFFFFFL;
	}
	
	
	
	/**
	 * Holds the block being placed by InsertBlock. findAvailableTreeNode clears it once the block
	 * is attached, which stops every further placement in the same search.
	 */
	private ElfScopeBlock insertableScopeBlock;
	
	/**
	 * Fills the node's left slot first, then its right. When both are taken, it recurses into the
	 * left child and then the right. A finite left subtree always has a free slot, so the block
	 * lands there, and the right-hand call returns at once because insertableScopeBlock is already
	 * null. Example: a root with both children set, whose left child has no children, gets the new
	 * block as that left child's left child.
	 */
	private ElfScopeBlock findAvailableTreeNode(ElfScopeBlock block) {
		if (block != null && this.insertableScopeBlock != null) {
			if (block.left == null) {

				block.left = insertableScopeBlock;
				block.left.nodeDepth = block.nodeDepth +1;
				block.left.parent = block;
				insertableScopeBlock = null;
			} else if (block.right == null) {

				block.right = insertableScopeBlock;
				block.right.nodeDepth = block.nodeDepth +1;
				block.right.parent = block;
				insertableScopeBlock = null;
			} else {
				findAvailableTreeNode( block.left);
				findAvailableTreeNode( block.right);
			}
		}

		return block;
	}
	
	
	/**
	 * Call on the root, where the search starts. The assert only checks the node returned by the
	 * search, which is this.
	 */
	public final void InsertBlock( ElfScopeBlock Block) {
		this.insertableScopeBlock = Block;
		ElfScopeBlock block = findAvailableTreeNode(this);
		assert block != null;
	}
	
	@Deprecated
	public final void InsertBlock_deprecated( ElfScopeBlock Block)
	{
		assert Block != null;
		
		ElfScopeBlock Lchild = null;
		ElfScopeBlock Rchild = null;
		ElfScopeBlock Lparent = null;
		ElfScopeBlock Rparent = null;
		
		int Ldepth = 0;
		int Rdepth = 0;

		if( this.left == null)
		{
			Block.nodeDepth++;
			Block.parent = this;
			this.left = Block;
		}
		else if( this.right == null)
		{
			Block.nodeDepth++;
			Block.parent = this;
			this.right = Block;
		}
		else
		{
			// Both slots are taken. The code follows left links from the left child and right
			// links from the right child to the end of each chain. The block becomes the left
			// child of the left end only if the right end is strictly deeper; otherwise it becomes
			// the right child of the right end. For example, a left end at depth 2 and a right end
			// at depth 3 puts it under the left end at depth 3.
			Lchild = this.left;
			Rchild = this.right;

			// search to the ends of the binary tree to detect which is the lower
			// leaf to reduce the number of depths
			do
			{
				Lparent = Lchild;
				Ldepth = Lchild.nodeDepth;
				Lchild = Lchild.left;
			} while (Lchild != null);

			do
			{
				Rparent = Rchild;
				Rdepth = Rchild.nodeDepth;
				Rchild = Rchild.right;
			} while (Rchild != null);

			if( (Lparent != null) && (Rdepth > Ldepth))
			{
				Block.nodeDepth = Lparent.nodeDepth + 1;
				Block.parent = Lparent;
				Lparent.left = Block;
			}
			else if( Rparent != null)
			{
				Block.nodeDepth = Rparent.nodeDepth + 1;
				Block.parent = Rparent;
				Rparent.right = Block;
			}
		}
	}
	
	/**
	 * Pre-order count: pass the subtree root and 0. Each non-null node adds one, so a root with
	 * one child gives 2, and a null block returns cnt unchanged.
	 */
	public int getNumScopeBlocks( ElfScopeBlock block, int cnt)
	{
		if(block != null)
		{
			cnt++;
			cnt = getNumScopeBlocks( block.left, cnt);
			cnt = getNumScopeBlocks( block.right, cnt);
		}
		
		return cnt;
	}

	
	/**
	 * Passing -1 turns off the PC filter. The cast holds because the helper returns the LinkedList
	 * passed to it.
	 */
	public LinkedList<Symbol> AggregateAllSymbols()
	{
		LinkedList<Symbol> symbols = new LinkedList<Symbol>();
		return (LinkedList<Symbol>) AggregateAllChildSymbols( this, -1L, symbols);
	}
	
	
	public LinkedList<Symbol> AggregateAllSymbols(long lPC)
	{
		LinkedList<Symbol> symbols = new LinkedList<Symbol>();
		return (LinkedList<Symbol>) AggregateAllChildSymbols( this, lPC, symbols);
	}
	
	/**
	 * In-order walk (left subtree, this node, right subtree), so symbols are added in that order.
	 * The PC test is made per node: a child whose range holds lPC adds its symbols even when its
	 * parent's range does not.
	 */
	private Collection <Symbol> AggregateAllChildSymbols( ElfScopeBlock Block, long lPC, Collection <Symbol> col)
	{	
		if(Block != null)
		{
			this.AggregateAllChildSymbols(Block.left, lPC, col);

			if( (lPC == -1L) || (Block.hasEncapsulatingRange(lPC) != null))
			{
				col.addAll(Block.m_Symbols);
			}

			this.AggregateAllChildSymbols(Block.right, lPC, col);
		}
		
		return col;
	}

	// add a symbol to the internal list
	public Symbol InsertSymbol( Symbol Symbol1)
	{
		this.m_Symbols.add(Symbol1);
		// getLast returns the element just appended, which is the argument.
		return this.m_Symbols.getLast();
	}
	
	
	
	/**
	 * Compares compilation unit and block addresses and the subprogram name, but only the counts
	 * of symbols and frame base entries, not their contents. A null name on this block gives false
	 * even when the other block's name is also null.
	 */
	public boolean isEqual( ElfScopeBlock o) {		
		if(o != null) {
			if(
					((this.m_lCompUnitStartAddr == o.m_lCompUnitStartAddr) &&
				   (this.m_lCompUnitEndAddr == o.m_lCompUnitEndAddr) &&
				   (this.m_lStartAddr == o.m_lStartAddr) &&	 
				   (this.m_lEndAddr == o.m_lEndAddr)) &&
				   this.m_Symbols.size() == o.m_Symbols.size() &&
				   this.m_FrameBasedLocationList.size() == o.m_FrameBasedLocationList.size() &&
				   this.m_SubprogramName != null &&
				   this.m_SubprogramName.equals(o.m_SubprogramName)					)
				return true;		
		}
		return false;
	}
	
	
	
	@Override 
	public long getBeginAddress()
	{
		return this.m_lStartAddr;
	}
	
	@Override 
	public long getEndAddress()
	{
		return this.m_lEndAddr;
	}
	
	@Override
	public long getFramePointer()
	{
		return this.m_lFramePtr;
	}
	
	public long getStackPointer()
	{
		return this.m_lStackPtr;
	}
	
	public long getSibling()
	{
		return this.m_lSibling;
	}
	
	@Override
	public Collection<? extends ISymbol> getSymbols(){
		return this.m_Symbols; 
	}
	
	/**
	 * True when there is at least one symbol and not every name is empty. Names "" and "x" give
	 * true; a list holding only empty names gives false.
	 */
	public boolean hasValidSymbols(){
		//validating symbols if it has no name, then it no longer valid symbol
		return (!this.m_Symbols.isEmpty() && !this.m_Symbols.allSatisfy(sym->sym.Name().isEmpty())) ? true : false;
	}
    
	@Override
	public eObjectType getObjectType() {
		return eObjectType.ELF_TYPE;
	}

	private IObjectInfo.eObjectArchType architecture = eObjectArchType.UNKNOWN_TYPE;
	@Override
	public eObjectArchType getObjectArchitecture() {
		return architecture;
	}
	
	
	// widest address range covered by this scope block
	public AddressRange getOuterScopeExtent() {
		// Starts from an empty extent (begin MAX, end MIN), so the first range qualifies unless
		// its bounds are the long extremes. A later range replaces the current one only if it
		// extends it strictly on both sides. With 0x100-0x200, 0x80-0x180 and 0x50-0x300 in that
		// order, the result is 0x100-0x200, stays unchanged, then becomes 0x50-0x300, returned as
		// begin 0x50 and size 0x2B0. Without ranges, the start/end pair is used.
		RangeEntry range = new RangeEntry(Long.MAX_VALUE, Long.MIN_VALUE);
			
		if (this.m_ranges == null || this.m_ranges.getRanges().isEmpty()) {
			range.updateBeginAddress(this.m_lStartAddr);
			range.updateEndAddress(this.m_lEndAddr);
		} else {
			this.m_ranges.getRanges().stream().forEach(r -> {
				//keep the range that encloses the current one
				if (r.getBegin() < range.getBegin() && r.getEnd() > range.getEnd()) {
					range.updateBeginAddress( r.getBegin());
					range.updateEndAddress( r.getEnd());
				}
			});
		}
		
		return new AddressRange( range.getBegin(), range.getEnd() - range.getBegin());
	}
	
	
	// narrowest address range covered by this scope block
	public AddressRange getInnerMostScopeExtent() {
		// Starts from the widest possible extent. A range replaces the current one when its begin
		// is not lower and its end is strictly lower. With 0x100-0x200 then 0x120-0x180, the
		// result narrows to begin 0x120, size 0x60. A later 0x80-0x150 is skipped because it
		// begins below 0x120.
		RangeEntry range = new RangeEntry(Long.MIN_VALUE, Long.MAX_VALUE);
		
		if (this.m_ranges == null || this.m_ranges.getRanges().isEmpty()) {
			range.updateBeginAddress(this.m_lStartAddr);
			range.updateEndAddress(this.m_lEndAddr);
		} else {

			this.m_ranges.getRanges().stream().forEach(r -> {
				//keep the range that lies inside the current one
				if (r.getBegin() >= range.getBegin() && r.getEnd() < range.getEnd()) {
					range.updateBeginAddress( r.getBegin());
					range.updateEndAddress( r.getEnd());
				}
			});
		}
		return new AddressRange( range.getBegin(), range.getEnd() - range.getBegin());
	}
	
	// returns the range that encloses the given address, or null if there is none
	public RangeEntry hasEncapsulatingRange( long lPC)
	{

		// A RangeList, when present, alone decides. Otherwise the test uses the half-open span
		// from start to end: with 0x100..0x200, PC 0x1FF gets a new RangeEntry and PC 0x200 gets
		// null.
		if( this.m_ranges != null)
		{
			return this.m_ranges.FindEncapsulatingRange( lPC);
		}
		else
		{
			if( (lPC >= this.m_lStartAddr) && (lPC < this.m_lEndAddr))
			{
				return new RangeEntry(this.m_lStartAddr, this.m_lEndAddr);
			}	
		}
		return null;
	}
	
	
	// return true if the point address range is within the start and end address of the scope block
	// and is less restrictive, i.e. a wider range than the current scope block
	public boolean hasLessRestrictiveScope( long beginAddr, long endAddr)
	{
		// Without a RangeList, this is true when the given span lies inside the block's start and
		// end, except that a begin of 0 or an end of 0xFFFFFFFF always gives false. For a block
		// 0x100..0x200, the spans (0x120, 0x180) and (0x100, 0x200) give true, while (0, 0x180)
		// gives false.
		if( this.m_ranges != null)
		{
			return this.m_ranges.HasLessRestrictiveScope( beginAddr, endAddr);
		}
		else
		{
			return ( ((beginAddr != 0) && (beginAddr >= this.m_lStartAddr)) && 
					( (endAddr != 0xFFFFFFFFL) && (endAddr <= this.m_lEndAddr)));
		}
	}
}
