/*
 * Turns the tables parsed from an ELF file's symbol and DWARF sections into answers for a
 * debugger: symbols by name or address, struct members, source lines for an address, and addresses
 * for a file line. Most program-counter queries first build a scope stack from the scope-block
 * tree and the aranges section, innermost block first, cache it for that PC and search it outward;
 * locals then get live addresses from registers read through the supplied register memory. Line
 * queries read the address-keyed line table, which a background builder may still be filling, so
 * readers call waitLineTableReady first. File/line queries fill a per-file DWARF entry list and an
 * address cache on demand. Types are resolved lazily from partitioned ElfType maps, and clean()
 * empties the tables and releases the DWARF reader.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.CommonUtils;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.PointerAddressClassSupport;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoEntry;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoStore;
import com.microchip.mplab.mdbcore.common.debug.interfaces.DebuggerUnifiedRegisterMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.Dwarf;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfLineEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfStateMachine;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LEOE;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.DwarfReader;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.AddressRangeSet;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfArangesSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfLocationListSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfMacroInfoSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfRangesSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ELFStringTableSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.RangeEntry;
import com.microchip.mplab.mdbcore.program.ccinfo.CCInfoBagImpl;
import com.microchip.mplab.mdbcore.program.ccinfo.CCInfoEntryImpl;
import com.microchip.mplab.mdbcore.program.ccinfo.CCInfoHdrImpl;
import com.microchip.mplab.mdbcore.program.ccinfo.CCInfoRangeImpl;
import com.microchip.mplab.mdbcore.program.ccinfo.CCInfoSectionImpl;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IDebugOther;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.interfaces.IScopeBlock;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderFactory;
import com.microchip.mplab.mdbcore.program.utils.MultiTreeMap;
import com.microchip.mplab.util.observers.Observer;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Spliterators;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.eclipse.collections.api.list.MutableList;
import org.eclipse.collections.api.map.MutableMap;
import org.eclipse.collections.api.map.primitive.MutableLongLongMap;
import org.eclipse.collections.impl.list.mutable.ArrayListAdapter;
import org.eclipse.collections.impl.map.mutable.MapAdapter;
import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.eclipse.collections.impl.map.sorted.mutable.TreeSortedMap;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * <b>class ElfDebugInfo</b>
 *
 * <p>
 * This class implements the symbol table and line table interfaces and</p>
 * provides integration of classes used for symbol and line table lookups
 *
 */
public class ElfDebugInfo implements ISymbolTable, ILineTable, IDebugOther, Observer
{

    /**
     * Public diagnostic switches. LOAD_PERF_DUMP enables the timing print in waitLineTableReady
     * and depth tracking in resolveReferences. PRINTF_OUTPUT and ASSERT choose how
     * resolveReference reports a missing typedef type. BACKGROUND_LINE_TABLE_PROCESSING makes
     * waitLineTableReady block on the line table semaphore; while it is false, readers do not wait
     * at all.
     */
    public boolean           ENABLE_DEBUG_LOAD_PERF_DUMP                  = false;
    public boolean           ENABLE_DEBUG_PRINTF_OUTPUT                   = false;
    public boolean           ENABLE_DEBUG_ASSERT                          = false;
    public boolean           ENABLE_BACKGROUND_LINE_TABLE_PROCESSING      = false;
    /**
     * Separator between a function name and a local name in compiler-qualified names. findSymbol
     * appends it to the innermost subprogram name, so main becomes main:: and a local count must
     * then have a qualified name ending in main::count.
     */
    private final String     SCOPE_DELIMIT                                = "::";
    /**
     * Number of keys one ElfType partition map may hold before putELFType starts a new map.
     */
    private final int        ELF_TYPE_CACHE_PARTITION_SIZE                = 200_000;
    /**
     * Static, so shared by every instance; records the deepest scope-block nodeDepth that
     * resolveReferences has visited, and is updated only while ENABLE_DEBUG_LOAD_PERF_DUMP is set.
     */
    public static long       resolveReferencesDepth                       = 0;

    /**
     * Member lists of structs, unions, classes and enums, keyed by the type index held in
     * ISymbol.StructInfo.m_Index. findStruct and makeAnonymousMembersUnique read members from here
     * and resolve their types on demand.
     */
    public TreeSortedMap<Long, ArrayList<Symbol>> m_StructTable = new TreeSortedMap<>();
    public CopyOnWriteArrayList<ElfType>     m_UnresolvedTypeStacks       = new CopyOnWriteArrayList<>();
    /**
     * Source line rows keyed by address. One address can carry several rows (different views or
     * inlining depths), which sourceLinesFromAddress has to narrow down.
     */
    public MultiTreeMap<Long, ISourceLine> m_LineTable                    = new MultiTreeMap<>();
    /**
     * Copy of m_LineTable without the rows whose boolean flag 2 is set, built lazily by
     * initializeIntrinsicLineTable for queries that omit artificial entries.
     */
    public MultiTreeMap<Long, ISourceLine> m_IntrinsicLineTable           = new MultiTreeMap<>();
    /**
     * Source file path mapped to its base file name, with forward slashes in keys on Windows;
     * filled by addSourceFileEntry, either directly or lazily from the DWARF directory maps.
     */
    MutableMap<String, String>               m_SourceFileMap              = new UnifiedMap<>();
    /**
     * Scope blocks keyed by file scope name, consulted by findStruct for file-qualified
     * expressions; retrieveSourceFilesMapFromDebugInfo does nothing while this map is empty.
     */
    public MutableMap<String, ElfScopeBlock> m_ScopeUnits                 = new UnifiedMap<>();
    /**
     * Symbols kept outside the scope tree: searched by address in findSymbol's fallback, by name
     * in getSpecialSymbol and getSymbolForMainFunction, and summed for pointer-class base offsets.
     */
    public MutableList<Symbol>               m_SpecialSymbols             = ArrayListAdapter.newList();
    /**
     * Executable symbols keyed by start address. findSymbol tries an exact key first and then the
     * first symbol whose [Address, Address + ByteLength] span holds the address.
     */
    public TreeMap<Long, Symbol>             m_executableSymbolsMap       = new TreeMap<>();
    /**
     * Symbols keyed by address; those named $d, $t and $a are returned by getSymbols for the data,
     * Thumb and ARM location scopes, and findSymbol reads this map by exact address as its last
     * resort.
     */
    public TreeSortedMap<Long, Symbol>       m_gcc_arm_exec_space_symbols_map = new TreeSortedMap<>();
    /**
     * Subprogram records in insertion order. The order matters, because locateSubProgramInfo and
     * searchTailCallHistory stop scanning after a run of misses once they hold a candidate.
     */
    public Set<SubProgramInfo>               m_subProgramInfo             = new LinkedHashSet<>();
    /**
     * Subset of m_subProgramInfo with 16-bit instructions, filled on the first strict search and
     * reused until clean() empties it.
     */
    public Set<SubProgramInfo>               m_subProgram16bitSubset      = new LinkedHashSet<>();
    public DwarfArangesSection               m_dwarfAranges               = null;
    public DwarfMacroInfoSection             m_dwarfMACInfo               = null;
    public ArrayList<AddressRangeSet>        addressRangeSets             = null;
    /**
     * Result of the last buildScopeStack call, valid for m_recentPCAddress, with the innermost
     * block at index 0.
     */
    private final MutableList<ElfScopeBlock> m_globalScopeStack           = ArrayListAdapter.newList();
    private final MutableMap<String, MutableLongLongMap>      m_addressFromSourceLineCacheMap  = new UnifiedMap<>();
    /**
     * Per normalized file, a map from line number to sorted breakpoint addresses; the set {-1}
     * records a line that was searched and has no address.
     */
    private final MutableMap<String, MutableMap<Long, Set<Long>>> m_addressesFromSourceLineCacheMap = new UnifiedMap<>();
    /**
     * DWARF line entries gathered per normalized file by addressesFromFileLine; entries outside
     * the code ranges have addr set to -1.
     */
    private final MutableMap<String, List<DwarfLineEntry>> m_processedDwarfLines = new UnifiedMap<>();
    /**
     * For each program counter, the names an on-demand symbol fetch has already failed to find
     * there.
     */
    public final MutableMap<Long, Set<String>>                onDemandSymbolFetchFailHistory = new UnifiedMap<>();

    public long                              m_recentPCAddress = -1L;       // Contains the recent pc value used to build the scope stack
    public long                              m_lStackBase, m_lStackLimit; // Stack Limits
    public long                              m_lHeapBase, m_lHeapLimit;   // Heap Limits
    public int                               m_nStackPtr, m_nFramePtr, m_nRegSize,
                                                 m_nWordInc, m_nWordSize, m_nMachine;
    public String                            m_DebugFile                  = "";
    public long                              tls_base_address             = 0;
    public Dwarf                             m_dwarfDbg                   = null;
    private IProgramFile                     m_DebugFileProvider          = null;

    public String                            dwarf_attribute_DW_AT_Producer_C = "";
    public String                            dwarf_attribute_DW_AT_Producer_ASM = "";

    private MemoryRangeTable                 m_CodeRanges                 = null;
    private MemoryRangeTable                 m_RangeTable                 = null;        // Stores the stack range
    public ElfScopeBlock                     m_SymbolTable                = null;        // Single node that is the root of the symbol trees
    /**
     * Program counter set through updateCurrentDebugSessionProgramCounter. SymbolFromName
     * refreshes a frame-base location list entry with live register values only when the queried
     * PC equals this value.
     */
    private long                             currentDebugSessionProgramCounter = -1L;
    /**
     * Scratch buffer reused in SymbolFromName for reading the base register, frame pointer and
     * stack pointer in turn; its size is the frame register size.
     */
    private byte[]                           framePointerRegBuf           = null;
    /**
     * True when the DumpAddressFromSourceLineActivity system property exists, whatever its value;
     * turns on console tracing of the file/line address cache.
     */
    private final boolean                    ENABLE_DUMP_ADDRESS_FROM_SOURCE_LINE_ACTIVITY = System
                                                                          .getProperty("DumpAddressFromSourceLineActivity") != null ? true : false;
    /**
     * Partition this image belongs to. addressesFromFileLine returns its miss set when this is
     * neither the default partition nor the requested one.
     */
    private CommonEnumerations.eProgramMemoryPartition programMemoryPartition = CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
    private long                             slaveCorePramImageId         = CommonEnumerations.eProgramMemorySlavePartitionIDDefault.eDefaultSlaveID
                                                                          .value();
    /**
     * True when the use.v2.elf.scope.blocks system property is true or the machine is AVR8;
     * selects addEncapsulatingScopeBlocksv2 over v1 for every scope-stack build.
     */
    final boolean                            m_buseV2ScopeBlockBuilding;

    /**
     * ElfType partitions, searched in order by getELFType and grown by putELFType.
     */
    public final MutableList<MutableMap<Long, ElfType>> partitionedELFTypeMaps = ArrayListAdapter.newList();
    /**
     * Symbol name to linked name, read by hasMipsLinkedName and getMipsLinkedName.
     */
    public final MutableMap<String, String>  symbolNameToMipsLinkedNameMap = MapAdapter.adapt(new HashMap<>());
    public MutableList<List<ElfType>>        partitionedResolvedMemberReference = ArrayListAdapter.newList();
    /**
     * Abstract DWARF entries keyed by offset. resolveReference copies name, class, type, bitmask,
     * struct and array info from here into each symbol that refers to one.
     */
    public final Map<Long, Symbol>           m_AbstractEntries            = new TreeMap<>();
    public MutableList<ElfSymbolTable> m_ElfSymbolTable                     = null;        // Symbol table for the Elf
    public ELFStringTableSection                 m_SymStrings                 = null;        // Symbols String Table
    /**
     * Limit in milliseconds, two minutes, for which waitLineTableReady polls the line table
     * semaphore.
     */
    final int                                MAX_LT_THREAD_WAIT_MSECS     = 120_000;

    /**
     * Single permit held while the line table is built in the background;
     * setLineTableLockState(true) takes it and setLineTableLockState(false) gives it back.
     */
    private final Semaphore                  lineTableProcessingSemaphore = new Semaphore(1);
    public DwarfRangesSection                m_dwarfRanges                = null;
    public DwarfLocationListSection          m_dwarfLocations             = null;
    public DebugParsingEvents.eDebugParsingModes debugParsingMode             = DebugParsingEvents.eDebugParsingModes.eDefault;
    /**
     * Names known to fail or to succeed in on-demand resolution; both sets are read and filled
     * only in eModeOnDemand.
     */
    public HashSet<String>                   unresolveable_on_demand_symbol_names;
    public HashSet<String>                   resolved_on_demand_symbol_names;

    /////////////////////////////////////////////////////////////////
    // Constructor
    // Inputs : nWordSize - Size of native word
    //          nWordInc - Minimum increment for addressing
    //
    public ElfDebugInfo( int e_machine,
                         String debugFile,
                         int nStackPointer,
                         int nFramePointer,
                         int nframeRegSize,
                         int nWordInc,
                         int nWordSize )
    {
        // A stack base of -1 means unknown; updateStack refreshes the whole stack only once the
        // base is above zero.
        m_lStackBase = -1L;
        m_nMachine = e_machine;
        m_lHeapLimit = m_lHeapBase = 0;
        m_nStackPtr = nStackPointer;
        m_nFramePtr = nFramePointer;
        m_nWordInc = nWordInc;
        m_nRegSize = nframeRegSize;
        m_nWordSize = nWordSize;
        this.m_DebugFile = debugFile;
        this.debugParsingMode = DebugParsingEvents.eDebugParsingModes.eDefault;
        // Creates the register range table and a frame register buffer of nframeRegSize bytes.
        initResources( nWordSize, nWordInc, nframeRegSize );

        // Boolean.getBoolean is true only when the property's value is true, ignoring case; AVR8
        // images use the v2 scope-block walk regardless.
        m_buseV2ScopeBlockBuilding = Boolean.getBoolean( "use.v2.elf.scope.blocks" )
                || MDBMagic.get( e_machine ) == MDBMagic.EM_AVR8;
        this.unresolveable_on_demand_symbol_names = new HashSet<>();
        this.resolved_on_demand_symbol_names = new HashSet<>();
        tls_base_address = 0;
    };

    public ElfDebugInfo( ElfDebugInfo obj )
    {

        // Tables and collections assigned here are the same objects as in obj, so clearing them
        // through either instance, as clean() does, empties them for both. partitionedELFTypeMaps
        // receives obj's partition maps themselves, while m_AbstractEntries, the on-demand name
        // sets and the fail history are copied into this instance's own containers. Fields not
        // assigned here, such as m_SourceFileMap, m_dwarfAranges, m_SymStrings and the partition
        // settings, keep their defaults.
        this.m_lStackBase = obj.m_lStackBase;
        this.m_lStackLimit = obj.m_lStackLimit;
        this.m_lHeapBase = obj.m_lHeapBase;
        this.m_lHeapLimit = obj.m_lHeapLimit;
        this.m_ScopeUnits = obj.m_ScopeUnits;
        this.m_LineTable = obj.m_LineTable;
        this.m_IntrinsicLineTable = obj.m_IntrinsicLineTable;
        this.m_RangeTable = obj.m_RangeTable;
        this.m_SpecialSymbols = obj.m_SpecialSymbols;
        this.m_executableSymbolsMap = obj.m_executableSymbolsMap;
        this.m_gcc_arm_exec_space_symbols_map = obj.m_gcc_arm_exec_space_symbols_map;
        this.m_subProgramInfo = obj.m_subProgramInfo;
        this.m_subProgram16bitSubset = obj.m_subProgram16bitSubset;
        this.m_StructTable = obj.m_StructTable;
        this.m_UnresolvedTypeStacks = obj.m_UnresolvedTypeStacks;
        this.m_SymbolTable = obj.m_SymbolTable;
        this.m_ElfSymbolTable = obj.m_ElfSymbolTable;
        this.m_nFramePtr = obj.m_nFramePtr;
        this.m_nRegSize = obj.m_nRegSize;
        this.m_nStackPtr = obj.m_nStackPtr;
        this.m_nWordInc = obj.m_nWordInc;
        this.m_nWordSize = obj.m_nWordSize;
        this.m_nMachine = obj.m_nMachine;
        this.m_DebugFile = obj.m_DebugFile;
        this.m_CodeRanges = obj.m_CodeRanges;
        this.m_dwarfLocations = obj.m_dwarfLocations;
        this.m_dwarfRanges = obj.m_dwarfRanges;
        this.debugParsingMode = obj.debugParsingMode;
        this.m_dwarfDbg = obj.m_dwarfDbg;
        this.partitionedELFTypeMaps.addAll( obj.partitionedELFTypeMaps );
        this.m_AbstractEntries.putAll( obj.m_AbstractEntries );
        this.dwarf_attribute_DW_AT_Producer_C = obj.dwarf_attribute_DW_AT_Producer_C;
        this.dwarf_attribute_DW_AT_Producer_ASM = obj.dwarf_attribute_DW_AT_Producer_ASM;

        // Gives the copy its own register range table and frame register buffer instead of sharing
        // obj's.
        initResources( m_nWordSize, m_nWordInc, m_nRegSize );
        m_buseV2ScopeBlockBuilding = Boolean.getBoolean( "use.v2.elf.scope.blocks" )
                || MDBMagic.get( obj.m_nMachine ) == MDBMagic.EM_AVR8;
        this.unresolveable_on_demand_symbol_names = new HashSet<>(
                obj.unresolveable_on_demand_symbol_names );
        this.resolved_on_demand_symbol_names = new HashSet<>(
                obj.resolved_on_demand_symbol_names );
        this.onDemandSymbolFetchFailHistory.putAll( obj.onDemandSymbolFetchFailHistory );
        this.tls_base_address = obj.tls_base_address;
    }

    /**
     * Runs clean() when the object is collected; clean first waits for any background line table
     * work.
     */
    @Override
    @SuppressWarnings(value = "FinalizeDeclaration")
    protected void finalize() throws Throwable
    {
        try {
            clean();
        } finally {
            super.finalize();
        }
    }

    public boolean isUnresolvableOnDemandSymbol( String symbolName )
    {
        // Outside eModeOnDemand the answer is false whatever the set holds.
        if (debugParsingMode.equals(DebugParsingEvents.eDebugParsingModes.eModeOnDemand)) {
            return unresolveable_on_demand_symbol_names.contains( symbolName );
        }
        return false;
    }

    public void addUnresolvableOnDemandSymbol( String symbolName )
    {
        // Records the name only in eModeOnDemand; other modes ignore the call.
        if (debugParsingMode.equals(DebugParsingEvents.eDebugParsingModes.eModeOnDemand) &&
                 !unresolveable_on_demand_symbol_names.contains( symbolName )) {
            unresolveable_on_demand_symbol_names.add( symbolName );
        }
    }

    public boolean isResolvedOnDemandSymbol( String symbolName )
    {
        // Like the unresolvable set, the resolved set is consulted and filled only in
        // eModeOnDemand.
        if (debugParsingMode.equals(DebugParsingEvents.eDebugParsingModes.eModeOnDemand)) {
            return resolved_on_demand_symbol_names.contains( symbolName );
        }
        return false;
    }

    public void addResolvedOnDemandSymbol( String symbolName )
    {
        if (debugParsingMode.equals(DebugParsingEvents.eDebugParsingModes.eModeOnDemand)) {
            resolved_on_demand_symbol_names.add( symbolName );
        }
    }

    /**
     * Stores an ElfType under its offset. A collection of maps is used to
     * avoid having to support a single map object with an unknown and
     * potentially large number of entries; a new partition is started once
     * the last one holds ELF_TYPE_CACHE_PARTITION_SIZE entries.
     *
     * @param offset key of the ElfType
     * @param elfType ElfType to store
     */
    public void putELFType( Long offset, ElfType elfType )
    {
        // A new partition starts when there is none or the last holds 200,000 keys, so the
        // 200,001st distinct offset opens a second map. An offset already stored in an earlier
        // partition is not checked for here: putting it again adds another entry to the last map,
        // and getELFType still returns the earlier one.
        if ((!partitionedELFTypeMaps.isEmpty())
                 && (partitionedELFTypeMaps.getLast().keySet().size()
                        < ELF_TYPE_CACHE_PARTITION_SIZE)) {
            partitionedELFTypeMaps.getLast().put( offset, elfType );
        } else {
            MutableMap<Long, ElfType> newMap = new UnifiedMap<>();
            newMap.put( offset, elfType );
            partitionedELFTypeMaps.add( newMap );
        }
    }

    /**
     * Searches through the partitioned ElfType maps in order until a hit is
     * found.
     *
     * @param offset key of the ElfType
     * @return ElfType Object corresponding to supplied key
     */
    public ElfType getELFType( Long offset )
    {
        // Null when no partition holds the offset; resolveReference treats that as the end of a
        // type chain.
        ElfType elfType = null;
        for (MutableMap<Long, ElfType> map : partitionedELFTypeMaps) {
            if (map.keySet().contains( offset )) {
                elfType = map.get( offset );
                break;
            }
        }
        return elfType;
    }

    /**
     * Zero-size blocks are skipped, and a block with a virtual range is added a second time at its
     * virtual address with the same size. The table is created on first use, and the result
     * reports whether the table holds anything afterwards, not whether this call added a range; a
     * null or empty collection returns false and leaves the table untouched.
     */
    public boolean addCodeRanges( Collection<CODEBLOCK> blocks )
    {
        if (blocks != null && !blocks.isEmpty()) {
            if (m_CodeRanges == null) {
                m_CodeRanges = new MemoryRangeTable( m_nWordSize, m_nWordInc );
            }
            blocks.stream().filter( cb -> (cb.getSize() > 0) ).forEachOrdered( cb -> {

                m_CodeRanges.Add( cb.getAddress(), cb.getSize() );
                if (cb.hasVirtualRange()) {
                    m_CodeRanges.Add( cb.getVirtualAddress(), cb.getSize() );
                }
            } );
            return !m_CodeRanges.IsEmpty();
        }
        return false;
    }

    /**
     * Rejects a negative address or a size of zero or below with false; otherwise returns the
     * table's own Add result.
     */
    public boolean addCodeRange( long address, long size )
    {
        if (address >= 0 && size > 0) {
            if (m_CodeRanges == null) {
                m_CodeRanges = new MemoryRangeTable( m_nWordSize, m_nWordInc );
            }
            return m_CodeRanges.Add( address, size );
        }
        return false;
    }

    public MemoryRangeTable getCodeRangesTable()
    {
        return (m_CodeRanges != null) ? m_CodeRanges : null;
    }

    public Collection<MemoryRange> getCodeRanges()
    {
        // Null when no code range has ever been added.
        return (m_CodeRanges != null) ? m_CodeRanges.GetMemoryRanges() : null;
    }

    public void addProcessedDwarfLineEntries( String compunitFile, List<DwarfLineEntry> dleList )
    {
        // Replaces any entry list already stored for the file.
        m_processedDwarfLines.put( compunitFile, dleList );
    }

    /**
     * On Windows backslashes become forward slashes in both arguments before the lookup. The first
     * entry for a path wins: C:\src\a.c with a.c is stored as C:/src/a.c mapped to a.c and returns
     * true, and a second call for that path returns false. A null or empty file name stores the
     * path as its own value; a null or empty path adds nothing.
     */
    public boolean addSourceFileEntry( String path, String fileName )
    {
        String normalizedpath = path;
        String normalizedfile = fileName;
        if (path != null && !path.isEmpty()) {
            if (Utilities.isWindows()) {
                if (path != null) {
                    normalizedpath = path.replace( "\\", "/" );
                }
                if (fileName != null) {
                    normalizedfile = fileName.replace( "\\", "/" );
                }
            }
            if (m_SourceFileMap.get( normalizedpath ) == null) {
                m_SourceFileMap.put( normalizedpath,
                        (normalizedfile == null || normalizedfile.isEmpty())
                                ? normalizedpath : normalizedfile );
                return true;
            }
        }
        return false;
    }

    /////////////////////////////////////////////////////////////////
    // Allocate memory for tables etc. Auto called by the constructor
    //
    public void initResources( int nWordSize, int nWordInc, int frameRegSize )
    {
        m_RangeTable = new MemoryRangeTable( nWordSize, nWordInc );
        framePointerRegBuf = new byte[ frameRegSize ];
    }

    //////////////////////////////////////////////////////////////
    // Remove allocated memory for tables. Auto called by the destructor.
    // NOTE! Be careful of over cleaning.
    public void clean()
    {
        // Waits for background line table work first, so the tables are not cleared while the
        // builder is still filling them.
        waitLineTableReady();

        // Disposing drops the DWARF reader; a later query recreates it through
        // _safelyInitDwarfDebugInst.
        if (m_dwarfDbg != null) {
            m_dwarfDbg.dispose();
            m_dwarfDbg = null;
        }

        // Be careful not to over-clean - otherwise  it can lead to fatal exceptions
        if (m_SymbolTable != null && m_SymbolTable.m_Symbols != null) {
            m_SymbolTable.m_Symbols.clear();
        }
        if (m_RangeTable != null) {
            m_RangeTable.Clear();
        }
        if (m_dwarfAranges != null) {
            m_dwarfAranges.clean();
        }
        if (m_globalScopeStack != null) {
            m_globalScopeStack.clear();
        }
        if (m_CodeRanges != null) {
            m_CodeRanges.Clear();
        }
        if (m_ElfSymbolTable != null) {
            m_ElfSymbolTable.clear();
        }
        m_dwarfRanges = null;
        m_dwarfLocations = null;
        dwarf_attribute_DW_AT_Producer_C = "";
        dwarf_attribute_DW_AT_Producer_ASM = "";

        // A NullPointerException here is logged, and the clears after the failing one are skipped.
        try {
            m_StructTable.clear();
            m_UnresolvedTypeStacks.clear();
            m_LineTable.clear();
            m_IntrinsicLineTable.clear();
            m_ScopeUnits.clear();
            m_SpecialSymbols.clear();
            m_executableSymbolsMap.clear();
            m_gcc_arm_exec_space_symbols_map.clear();
            m_subProgramInfo.clear();
            m_subProgram16bitSubset.clear();
            m_SourceFileMap.clear();
            m_addressFromSourceLineCacheMap.clear();
            m_processedDwarfLines.clear();
            partitionedELFTypeMaps.clear();
            m_AbstractEntries.clear();
            symbolNameToMipsLinkedNameMap.clear();
            onDemandSymbolFetchFailHistory.clear();
            resolved_on_demand_symbol_names.clear();
            unresolveable_on_demand_symbol_names.clear();
        } catch (NullPointerException ex) {
            MDBCommonExceptionTrapLogger.LogException(
                    "Error! ElfDebugInfo Object clear() method. - Encountered Null refference for crucial working objects."
                    , ex, Level.ALL);
        }

        // Zeroed register addresses mean updateStack adds no register ranges afterwards, since it
        // adds only addresses above zero.
        m_lStackBase = 0;
        m_nRegSize = 0;
        m_nFramePtr = 0;
        m_nStackPtr = 0;
    }

    /////////////////////////////////////////////////////////////////
    // Determine if a symbol name exists
    // Inputs : Name - name of symbol
    //
    public boolean SymbolExists( String name )
    {
        // Same as the two-argument form without address verification.
        return SymbolExists( name, Optional.empty() );
    }

    public boolean SymbolExists( String name, Optional<Boolean> verifyAddress )
    {
        // Searches only the symbols held directly by the root block m_SymbolTable, not its child
        // blocks. One leading * or & is taken as a dereference or address-of marker, but replace
        // removes every occurrence of that character, so **p looks up p. A symbol matches on its
        // name or its compiler-qualified name; with verifyAddress true the first match decides,
        // giving false when its address is -1.
        ListIterator<Symbol> simIter;

        ArrayList<ElfScopeBlock> ScopeStack = new ArrayList<>();

        if (m_SymbolTable == null) {
            return false;
        }

        ScopeStack.add( m_SymbolTable );
        String strippedName = name;
        if (strippedName.startsWith( "*" )) {
            strippedName = strippedName.replace( "*", "" );
        } else if (strippedName.startsWith( "&" )) {
            strippedName = strippedName.replace( "&", "" );
        }

        simIter = ScopeStack.get( 0 ).m_Symbols.listIterator();
        while (simIter.hasNext()) {
            Symbol sym = simIter.next();
            if (sym != null && (sym.Name().compareTo( strippedName ) == 0
                     || (sym.m_compilerQualifiedName != null
                            && sym.m_compilerQualifiedName.compareTo( strippedName ) == 0))) {

                if (verifyAddress.orElse( false )) {
                    return (sym.Address() != -1L);
                }
                return true;
            }
        }

        return false;
    }

    public void removeUnresolvedDuplicateSymbol( Symbol symbol )
    {
        // Removes from the root block every symbol with the same name after stripping a leading *
        // or &, and symbols whose qualified name matches only while their type is still 0. Matches
        // are collected first and removed afterwards, so the list is not changed while it is being
        // iterated.
        ListIterator<Symbol> simIter;
        MutableList<ElfScopeBlock> ScopeStack = ArrayListAdapter.newList();
        MutableList<Symbol> removeList = ArrayListAdapter.newList();

        if (m_SymbolTable == null) {
            return;
        }

        ScopeStack.add( m_SymbolTable );
        String strippedName = symbol.Name();
        if (strippedName.startsWith( "*" )) {
            strippedName = strippedName.replace( "*", "" );
        } else if (strippedName.startsWith( "&" )) {
            strippedName = strippedName.replace( "&", "" );
        }

        simIter = ScopeStack.get( 0 ).m_Symbols.listIterator();
        while (simIter.hasNext()) {
            Symbol sym = simIter.next();
            if (sym != null && (sym.Name().compareTo( strippedName ) == 0
                     || (sym.m_compilerQualifiedName != null
                            && sym.m_compilerQualifiedName.compareTo( strippedName ) == 0
                            && sym.m_lType == 0L))) {
                removeList.add( sym );
            }
        }
        if (!removeList.isEmpty()) {
            removeList.stream().filter( pred -> (pred != null) )
                    .forEach( sym -> m_SymbolTable.m_Symbols.remove( sym ) );
        }
    }

    // strip prefix and search for possible match in symbol table
    public boolean synchronizeExternalSymbolLocationAndType( Symbol symbol,
                                                             boolean stripInternalSymbolPrefixes )
    {
        ListIterator<Symbol> simIter;
        MutableList<ElfScopeBlock> ScopeStack = ArrayListAdapter.newList();
        boolean found = false;
        long address = (symbol != null) ? symbol.Address() : -1L;

        // Works only in eModeOnDemand; other modes return false without searching. The first
        // root-block symbol matching the stripped name is reconciled with the given symbol. With
        // stripInternalSymbolPrefixes one leading underscore is dropped from the table name, so
        // _foo matches foo; a match through the qualified name additionally needs class SC_EXT or
        // SC_EXTDEF.
        if (DebugParsingEvents.eDebugParsingModes.get( debugParsingMode ).
                equals( DebugParsingEvents.eDebugParsingModes.eModeOnDemand )) {
            String strippedName = symbol.Name();
            if (strippedName.startsWith( "*" )) {
                strippedName = strippedName.replace( "*", "" );
            } else if (strippedName.startsWith( "&" )) {
                strippedName = strippedName.replace( "&", "" );
            }

            if ( m_SymbolTable == null ) {
                return false;
            }

            ScopeStack.add( m_SymbolTable );

            simIter = ScopeStack.get( 0 ).m_Symbols.listIterator();

            while ( simIter.hasNext() ) {
                Symbol sym = simIter.next();
                if ( sym == null ) {
                    continue;
                }
                String symbolTableName = sym.Name();
                if (stripInternalSymbolPrefixes ) {
                    symbolTableName = ( symbolTableName.startsWith( "_" ) )
                            ? symbolTableName.substring( 1 ) : symbolTableName;
                }

                if ( symbolTableName.compareTo( strippedName ) == 0
                         || (sym.m_compilerQualifiedName != null
                                && sym.m_compilerQualifiedName.compareTo( strippedName ) == 0
                      && (SymbolType.eSymbolClasses.get((int)sym.Class()).equals(SymbolType.eSymbolClasses.SC_EXT) ||
                      SymbolType.eSymbolClasses.get((int)sym.Class()).equals(SymbolType.eSymbolClasses.SC_EXTDEF)))) {

                    // A missing type on the table entry is filled from the given symbol; only this
                    // direction is filled.
                    if ((sym.m_lType == 0 && symbol.m_lType != 0)) {
                        sym.m_lType = symbol.m_lType;
                    }

                    // A nonzero table address replaces an incoming address of zero or below, so
                    // 0x2000 in the table overrides -1, and a zero table address takes any nonzero
                    // incoming value. When both are nonzero, or both zero, neither changes.
                    if ((sym.Address() != 0x0000_0000_0000_0000L
                             && address <= 0x0000_0000_0000_0000L)) {
                        symbol.SetAddress( sym.Address() );
                    } else if (sym.Address() == 0x0000_0000_0000_0000L
                                    && address != 0x0000_0000_0000_0000L) {
                        sym.SetAddress( address );
                    }
                    found = true;
                    return found;
                }
            }
        }
        return found;
    }

    private ElfScopeBlock findRootScopeBlockForCompUnit( ElfScopeBlock block,
                                                         long compUnitOffset )
    {
        // In-order walk (left subtree, node, right subtree) returning the first block with the
        // compilation unit's debug info offset that holds valid symbols, or null. A very deep tree
        // can overflow the call stack, which buildScopeStack catches.
        ElfScopeBlock b = null;

        if (block != null) {
            b = findRootScopeBlockForCompUnit( block.left, compUnitOffset );
            if (b == null) {
                if ((block.m_lDebugInfoOffset == compUnitOffset) && block.hasValidSymbols()) {
                    return block;
                }
            }
            if (b == null) {
                b = findRootScopeBlockForCompUnit( block.right, compUnitOffset );
            }
        }
        return b;
    }

    private void buildScopeStack( long lPC,
                                  DebuggerUnifiedRegisterMemory Mem,
                                  ArrayList<ElfScopeBlock> sstack )
    {
        // Fills sstack with the scope blocks that enclose lPC, innermost at index 0. A PC of 0
        // yields only the root block. The result is cached in m_globalScopeStack for
        // m_recentPCAddress, so repeated queries at one PC reuse it; callers receive their own
        // list, but the blocks in it are shared.
        ISourceLine sl;

        assert sstack != null;
        sstack.clear();

        // If no program counter has been specified then
        // just add the global symbol block
        if (lPC == 0) {
            sstack.add( 0, m_SymbolTable );
            return;
        }
        if (lPC == this.m_recentPCAddress && !this.m_globalScopeStack.isEmpty()) {
            sstack.addAll( m_globalScopeStack );
            return;
        }

        // The cache key is the PC as passed in, recorded before the inlined-line remapping below
        // can change lPC.
        m_recentPCAddress = lPC; // if no valid scope stack is constructed, this is the best-guess value
        try {
            ILineTable.ProgLinesFromAddr lstsl;
            // For a row marked out of line, lPC moves to the address of the depth-0 row with the
            // same file and line, and the stack is built there. This happens only when register
            // memory is supplied; E_NOT_FOUND, thrown when no row exists at lPC, is expected and
            // ignored.
            if (Mem != null && (lstsl = this.sourceLinesFromAddress( lPC, Mem )) != null) {
                for (Iterator li = lstsl.result.iterator(); li.hasNext();) {
                    sl = (ISourceLine) li.next();
                    if (sl.OutOfLine()) {
                        for (ISourceLine lt : m_LineTable.values()) {
                            if (lt.File().equals( sl.File() ) && (lt.Line() == sl.Line())
                                     && (lt.Depth() == 0L)) {
                                lPC = lt.Address();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (MDBCommonDebugException ex) {
            if (ex.getInternalErrValue() != MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND) {
                MDBCommonExceptionTrapLogger.LogException( ex, Level.ALL );
                assert false;
            }
        }

        ElfScopeBlock Scope = null;
        ElfScopeBlock rootScope = null;
        boolean globalScopeAdded = false;
        boolean appendRootScope = false;
        // The aranges section maps lPC to the offset of its compilation unit, with -1 meaning no
        // unit covers it. On Windows the DWARF reader is disposed straight after this lookup and
        // reopened on its next use.
        if (m_dwarfAranges != null) {
            long compUnitOffset = -1L;
            try {
                _safelyInitDwarfDebugInst();
                compUnitOffset = m_dwarfAranges.getCompilationUnitOffset( lPC,
                        Optional.ofNullable( m_dwarfDbg ) );
            } finally {
                if (Utilities.isWindows() && m_dwarfDbg != null
                         && !m_dwarfDbg.readerDisposed()) {
                    m_dwarfDbg.dispose();
                }
            }
            Scope = m_SymbolTable;
            if (compUnitOffset != -1L) {
                try {
                    rootScope = findRootScopeBlockForCompUnit( m_SymbolTable, compUnitOffset );
                } catch (java.lang.StackOverflowError ex) {
                    // too deep a tree - continue without a root scope
                }
            }
        }

        // A compilation-unit root with child blocks becomes the start of the walk, and the global
        // block is appended last afterwards. Otherwise the walk starts from the global block, and
        // a root with an address range and symbols but no children is put on top at index 0.
        if (rootScope != null && (rootScope.left != null || rootScope.right != null)) {
            Scope = rootScope;
        } else {
            globalScopeAdded = true;
            Scope = m_SymbolTable; // to catch global variables
            if (rootScope != null && rootScope.m_lStartAddr >= 0 && rootScope.m_lEndAddr != 0
                     && !rootScope.getSymbols().isEmpty()) {
                // also put the compilation unit's root scope on top of the stack
                appendRootScope = true;
            }
        }

        m_globalScopeStack.clear();
        addEncapsulatingScopeBlocksToStack( Scope, m_globalScopeStack, lPC );
        if (!globalScopeAdded) {
            m_globalScopeStack.add( m_SymbolTable );
        } else if (appendRootScope) {
            m_globalScopeStack.add( 0, rootScope );
        }
        sstack.addAll( m_globalScopeStack );
    }

    private void _safelyInitDwarfDebugInst()
    {
        // Creates the DWARF reader on first use, or reopens its file references after a dispose. A
        // missing or unreadable file is only logged at FINE, leaving m_dwarfDbg null or disposed,
        // so callers must handle that case.
        try {
            if (m_dwarfDbg == null) {
                m_dwarfDbg = new Dwarf( this.m_DebugFile );
            } else if (m_dwarfDbg.readerDisposed()) {
                m_dwarfDbg.safelyInitFileReferences( this.m_DebugFile );
            }
        } catch (FileNotFoundException ex) {
            MDBCommonExceptionTrapLogger.LogException(
                    "File Not Found while attempting to initialize DWARF debug information object..."
                    , Level.FINE, false );
        } catch (IOException ex) {
            MDBCommonExceptionTrapLogger.LogException(
                    "Error initializing DWARF debug information object..." ,
                    Level.FINE, false );
        }
    }

    // traverse the scope block tree and add the blocks whose ranges enclose lPC
    private void addEncapsulatingScopeBlocksToStack( ElfScopeBlock block,
                                                     List<ElfScopeBlock> stack,
                                                     long lPC )
    {
        // Both variants push onto index 0, so the innermost enclosing block ends up first.
        if (m_buseV2ScopeBlockBuilding) {
            addEncapsulatingScopeBlocksv2( block, stack, lPC );
        } else {
            addEncapsulatingScopeBlocksv1( block, stack, lPC );
        }
    }

    private void addEncapsulatingScopeBlocksv1( ElfScopeBlock block,
                                                List<ElfScopeBlock> stack, long lPC )
    {
        // Adds block at index 0 when its range holds lPC and either the stack is empty or the
        // current top has a less restrictive scope than the block's range. A child is visited only
        // while the top block differs from it; while nothing has been pushed, no children are
        // visited at all.
        if (block != null) {
            RangeEntry range;
            range = block.hasEncapsulatingRange( lPC );
            if (range != null) {
                if (stack.isEmpty()) {
                    stack.add( 0, block );
                } else {
                    ElfScopeBlock baseBlock = stack.get( 0 );
                    if (baseBlock != null
                             && baseBlock.hasLessRestrictiveScope( range.getBegin(),
                                     range.getEnd() )) {
                        stack.add( 0, block );
                    }
                }
            }
            if (!stack.isEmpty()) {
                ElfScopeBlock topBlock = stack.get( 0 );
                if (topBlock != null && block.left != null && !topBlock.isEqual( block.left )) {
                    addEncapsulatingScopeBlocksv1( block.left, stack, lPC );
                }
            }
            if (!stack.isEmpty()) {
                ElfScopeBlock topBlock = stack.get( 0 );
                if (topBlock != null && block.right != null && !topBlock.isEqual( block.right )) {
                    addEncapsulatingScopeBlocksv1( block.right, stack, lPC );
                }
            }
        }
    }

    private void addEncapsulatingScopeBlocksv2( ElfScopeBlock block,
                                                List<ElfScopeBlock> stack, long lPC )
    {
        // Unlike v1, both subtrees are visited for every block. A block enclosing lPC goes to
        // index 0 when the stack is empty or the top has a less restrictive scope than the block's
        // range. Otherwise a block with symbols is inserted at index 1 when the stack holds two or
        // more blocks, and at index 0 when it holds one; e.g. [A, G] with such a block B becomes
        // [A, B, G]. Blocks without symbols are dropped in that case.
        if (block != null) {
            RangeEntry range;
            range = block.hasEncapsulatingRange( lPC );
            if (range != null) {
                if (!stack.isEmpty()) {
                    if (stack.get( 0 ).hasLessRestrictiveScope( range.getBegin(),
                            range.getEnd() )) {
                        stack.add( 0, block );
                    } else {
                        if (!block.m_Symbols.isEmpty()) {
                            if (stack.size() == 2) { // it's ok insert here
                                stack.add( stack.size() - 1, block );
                            } else if (stack.size() > 2) { // maybe insert not in the main method's scope
                                stack.add( 1, block );
                            } else {
                                stack.add( 0, block );
                            }
                        }
                    }
                } else {
                    stack.add( 0, block );
                }
            }
            addEncapsulatingScopeBlocksv2( block.left, stack, lPC );
            addEncapsulatingScopeBlocksv2( block.right, stack, lPC );
        }
    }

    //////////////////////////////////////////////////////////////
    // Search For Symbol
    private Symbol findSymbol( long addr,
                               ISymbol.eSymbolMemory memType, // possibly null when there does not appear to be a specfic memory space associated with the symbol lookup operation
                               ElfScopeBlock scope,
                               boolean isRecursiveEntry )
    {
        // Depth-first search of the scope tree (node, right subtree, left subtree) for a symbol
        // with a location whose addr equals addr, restricted to memType unless it is null. Only
        // the outermost call, with isRecursiveEntry false, falls back to the flat maps when the
        // tree has no hit. A StackOverflowError from a very deep tree ends the search and returns
        // whatever sym holds.
        Symbol sym = null;
        ISymbol.Location Loc = null;
        try {
            if (scope != null) {
                ListIterator<Symbol> iit = scope.m_Symbols.listIterator();
                // Both loops stop at the first null symbol or location, so entries after a null in
                // either list are not examined.
                while (iit.hasNext() && (sym = iit.next()) != null) {
                    ListIterator<ISymbol.Location> jit = sym.getLocationList().listIterator();
                    while (jit.hasNext() && (Loc = jit.next()) != null) {
                        if (Loc.addr == addr && (memType == null || sym.m_Memory == memType)) {
                            return sym;
                        }
                    }
                }

                if ((sym = findSymbol( addr, memType, scope.right, true )) != null) {
                    return sym;
                }

                if ((sym = findSymbol( addr, memType, scope.left, true )) != null) {
                    return sym;
                }
            }

            // Fallback order: an executable symbol at exactly addr, else the first executable
            // symbol whose span holds addr, inclusive at both ends, so 0x1000 with length 0x20
            // matches 0x1020. A found executable symbol is returned only if memType is null or
            // equals its memory; otherwise the result stays null and the other maps are not tried.
            // With no executable symbol, special symbols are tried by exact or span match and then
            // the ARM map by exact address.
            if (!isRecursiveEntry && sym == null) {
                // Ultimate fail-safe to handle return value hits
                Optional<Symbol> executableSym = Optional
                        .ofNullable( m_executableSymbolsMap.get( addr ) );
                if (!executableSym.isPresent()) {
                    executableSym = m_executableSymbolsMap.values().stream()
                            .filter( symbol -> ((symbol.Address() <= addr
                                     && addr <= symbol.Address() + symbol.ByteLength())) )
                            .findFirst();
                }

                if (executableSym.isPresent() && memType != null) {
                    if (memType.equals( executableSym.get().Memory() )) {
                        sym = executableSym.get();
                    }
                } else if (executableSym.isPresent()) {
                    sym = executableSym.get();
                } else {
                    // look through the special (memory section) symbols before
                    // falling back to the ARM execution space symbols
                    Optional<Symbol> special = m_SpecialSymbols.stream().filter(
                            symbol -> ((addr == symbol.Address()
                                       || ((symbol.Address() <= addr
                                               && addr <= symbol.Address() + symbol.ByteLength())))) )
                            .findFirst();

                    if (special.isPresent()) {
                        sym = special.get();
                    } else {
                        sym = m_gcc_arm_exec_space_symbols_map.get( addr );
                    }
                }
            }
        } catch (java.lang.StackOverflowError ex) {
            // too deep a tree - ignored
        }
        return sym;
    }

    //////////////////////////////////////////////////////////////
    // Find the first frame base location list entry in the scope stack
    private ElfScopeBlock.LocationListEntry locateDebugLocationList( ArrayList<ElfScopeBlock> stack,
                                                                     long lPC )
    {
        // Walks the stack from the innermost block outward and returns the first frame-base
        // location list entry covering lPC; null for a null or empty stack or when no block has
        // one.
        if (stack != null && !stack.isEmpty()) {
            ListIterator<ElfScopeBlock> li = stack.listIterator();
            while (li.hasNext()) {
                ElfScopeBlock.LocationListEntry lle = li.next().getFrameBaseLocationList( lPC );
                if (lle != null) {
                    return lle;
                }
            }
        }
        return null;
    }

    /**
     * Looks a name up through the scope stack for pmaddr, innermost block first, and returns at
     * the first acceptable match a ResultData holding one long and a Symbol copy. The long is the
     * register from the symbol's current location for locals and arguments, or a frame or stack
     * base for other symbols. Returns null when no block yields a match. Stack may be null; the
     * scope stack is then built without inlined-line remapping.
     */
    private ResultData
            findSymbol( String name,
                        long pmaddr,
                        DebuggerUnifiedRegisterMemory Stack )
    {
        ListIterator<Symbol> simIter;
        ArrayList<ElfScopeBlock> ScopeStack = new ArrayList<>();

        buildScopeStack( pmaddr, Stack, ScopeStack );
        // Only one leading * or & is removed: *p and &p both look up p, while **p looks up *p.
        String strippedName = name.replaceFirst( "^[*&]", "" );
        String scopeFuncName = "";

        // The innermost block's subprogram name plus :: is the qualifier local symbols must carry,
        // e.g. main becomes main::; a name already containing :: is used as it is.
        if (pmaddr > 0 && ScopeStack != null && !ScopeStack.isEmpty()
                 && ScopeStack.get( 0 ).getSubprogramName() != null) {
            scopeFuncName = ScopeStack.get( 0 ).getSubprogramName();
            if (scopeFuncName != null && !scopeFuncName.isEmpty()
                     && !scopeFuncName.contains( SCOPE_DELIMIT )) {
                scopeFuncName = scopeFuncName.trim().concat( SCOPE_DELIMIT );
            }
        }
        ResultData Result = new ResultData();
        while (!ScopeStack.isEmpty()) {
            simIter = ScopeStack.get( 0 ).m_Symbols.listIterator();
            while (simIter.hasNext()) {
                Symbol sym = simIter.next();
                if (sym != null && (sym.Name().compareTo( strippedName ) == 0
                         || (sym.m_compilerQualifiedName != null
                                && sym.m_compilerQualifiedName.compareTo( strippedName ) == 0))) {
                    if (symbolIsCurrentScopeSearchCandidate( sym, scopeFuncName )) {
                        // With a nonzero PC, global or static symbols using a location list are
                        // screened by their first location: inside that location's [begin, end]
                        // the symbol is skipped when the location address is -1, and outside it
                        // also when the symbol is static or untyped. On 32-bit Von Neumann targets
                        // such a symbol at address 0 is skipped outright.
                        if (pmaddr != 0L) {
                            if (((sym.Class() == SymbolType.eSymbolClasses.SC_EXT.value())
                                     || (sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value()))
                                     && sym.usesLocationList()) {
                                if (sym.Address() != 0L || ((sym.Address() == 0L)
                                                && !MDBMagic.is32bitVonNeumannArch( m_nMachine ))) {
                                    try {
                                        // Handle address classes as well as address
                                        List<ISymbol.Location> loclst = sym.getLocationList();
                                        if (loclst != null && !loclst.isEmpty()) {
                                            ISymbol.Location loc = loclst.get( 0 );
                                            if ((pmaddr >= loc.begin && pmaddr <= loc.end)
                                                           ? loc.Address() == -1L
                                                           : loc.Address() == -1L
                                                    || ((sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value()
                                                            || sym.Type() == 0L))) {
                                                // not the pm location
                                                continue;
                                            }
                                        }
                                    } catch (NullPointerException ex) {

                                    }
                                } else {
                                    continue;
                                }
                            } else if (((sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value())
                                              || (sym.Class() == SymbolType.eSymbolClasses.SC_EXT.value()))
                                               && sym.Type() == 0L) // handle extern vars in revolving variable watch
                            {
                                continue;
                            }
                        }

                        Symbol symbol = new Symbol( sym );// need a copy
                        // handle auto vars...
                        ElfScopeBlock.LocationListEntry lle = null;

                        // Locals, arguments, register and artificial symbols are handled here only
                        // when some block in the stack has a frame-base entry covering pmaddr;
                        // without one they take the else branch like any other symbol.
                        if ((sym.Class() == SymbolType.eSymbolClasses.SC_AUTO.value()
                                 || sym.Class() == SymbolType.eSymbolClasses.SC_ARG.value()
                                 || sym.Class() == SymbolType.eSymbolClasses.SC_REG.value()
                                 || sym.Class() == SymbolType.eSymbolClasses.SC_AUTOARG.value()
                                 || sym.Class() == SymbolType.eSymbolClasses.SC_ARTIFICIAL.value())
                                        && ((lle = locateDebugLocationList( ScopeStack, pmaddr ))
                                               != null)) {
                            ISymbol.Location loc;

                            long reg = 0L;
                            // When a location of the symbol covers pmaddr, begin inclusive and end
                            // exclusive, the copy's list is cut to that one location. A location
                            // with the flag tested here is rebased on the frame-base entry: its
                            // offset, masked to 32 bits, becomes the address, the subprogram range
                            // and register come from the entry, and that register is reported.
                            // Otherwise the location's own register is reported. If no location
                            // covers pmaddr, 0 is pushed.
                            if (((loc = symbol.findLocationEntry( pmaddr, 0L )) != null
                                       && (pmaddr >= loc.begin && pmaddr < loc.end))) {
                                /* first location is also the current location */
                                symbol.m_LocList.clear();
                                ISymbol.Location currLocContext = new ISymbol.Location( loc );
                                if (currLocContext.hasLocationFlags( 8589934592L )) {
                                    currLocContext.addr = loc.registerLocOffset & 0xFFFF_FFFFL;
                                    currLocContext.begin = lle.subProgBeginAddr;
                                    currLocContext.end = lle.subProgEndAddr;
                                    currLocContext.registerLoc = lle.regAddr;
                                    currLocContext.registerLocOffset = lle.regOffset;
                                    symbol.makeLocationCurrent( currLocContext );
                                    reg = lle.regAddr; // used to flag a return by parameter...
                                } else {
                                    currLocContext.addr = loc.addr & 0xFFFF_FFFFL;
                                    symbol.makeLocationCurrent( currLocContext );
                                    reg = currLocContext.registerLoc;
                                }
                            }
                            Result.pushULongResult( reg ); // return register extracted
                        } // end local and inlined vars
                        else {
                            if (sym.isExternDeclaration()) {
                                // skip declarations and look for a concrete instance of this symbol
                                continue;
                            }
                            // Base selection: a FrameBase of 0 pushes the frame pointer, or the
                            // stack pointer when the frame pointer is -1. A FrameBase equal to
                            // either pointer is pushed as it is; any other FrameBase is replaced
                            // by the frame or stack pointer in the same way.
                            long framePtr = ScopeStack.get( 0 ).m_lFramePtr;
                            long stackPtr = ScopeStack.get( 0 ).m_lStackPtr;
                            long FrameBase = ScopeStack.get( 0 ).m_lFrameBase;
                            if (FrameBase != 0) {
                                if ((FrameBase != ScopeStack.get( 0 ).m_lStackPtr)
                                         && (FrameBase != ScopeStack.get( 0 ).m_lFramePtr)) {
                                    // Return ptr to Fame or Stack Base Otherwise
                                    Result.pushULongResult(
                                            (framePtr != -1L) ? framePtr : stackPtr );
                                } else {
                                    // Return the frame base captured as an element of the scope stack
                                    Result.pushULongResult( FrameBase );
                                }
                            } else {
                                // Return ptr to Fame or Stack
                                Result.pushULongResult( (framePtr != -1L) ? framePtr : stackPtr );
                            }
                        }
                        Result.pushObjectResult( symbol );
                        return Result;
                    }
                }
            }
            // No acceptable match in this block, so it is dropped and the next outer block is
            // searched.
            ScopeStack.remove( 0 );
        }
        // Every successful path returns inside the loop, so reaching this line yields null.
        return (Result.getObjCnt() != 0) ? Result : null;
    }

    private boolean evaluate32bitVonNeumannGlobalSymbol( Symbol sym, ResultData Result )
    {
        if (sym == null || Result == null) {
            return false;
        }

        if (!MDBMagic.is32bitVonNeumannArch( m_nMachine )
                 && !MDBFileMagic.is32bitDSPIC( m_nMachine, m_nRegSize )) {
            return false;
        }

        if (SymbolType.eSymbolClasses.get( (int) sym.Class() ) == SymbolType.eSymbolClasses.SC_STAT
                 || SymbolType.eSymbolClasses.get( (int) sym.Class() ) == SymbolType.eSymbolClasses.SC_EXT) {
            if (this.getDebugParsingMode().equals( DebugParsingEvents.eDebugParsingModes.eModeOnDemand ) &&
                     sym.Address() > 0x0000_0000_0000_0000L) {
                // make an acceptable guess...
                if (sym.ByteLength() == 0) {
                    sym.m_lSize = m_nWordSize;
                }
                Result.pushULongResult( sym.Address() );
                Result.addObjectResult( sym );
                return sym.Type() == SymbolType.eFundamentalType.ST_NULL.value();
            } else if ( sym.Address() == 0x0000_0000_0000_0000L && sym.Type() == 0L ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact name search over every concrete symbol of the scope tree (node, then left, then right
     * subtree) followed by the special symbols; returns a copy of the first hit, or null. Unlike
     * the other lookups no * or & is stripped and compiler-qualified names are not compared.
     */
    @Override
    public ISymbol FindFirstOccurenceOfSymbol( String name )
    {
        LinkedList<ISymbol> allSymbols = new LinkedList<>();
        ISymbol symbol = null;

        enumerateSymbols( m_SymbolTable, allSymbols );
        if (m_SpecialSymbols != null && !m_SpecialSymbols.isEmpty()) {
            allSymbols.addAll( m_SpecialSymbols );
        }

        for (ISymbol s : allSymbols) {
            if (s != null && (s.Name().compareTo( name ) == 0)) {
                symbol = new Symbol( (Symbol) s );
                return symbol;
            }
        }

        return null;
    }

    /**
     * Non-automatic symbols are always candidates. An automatic one is a candidate when no
     * function qualifier is known or its qualified name contains no ::; otherwise its qualified
     * name must end with the qualifier plus its name, e.g. main::count for count inside main. A
     * null qualified name in that last case ends in the caught NullPointerException and false.
     */
    protected boolean
            symbolIsCurrentScopeSearchCandidate( Symbol symbol,
                                                 String funcName )
    {

        try {
            if (!SymbolType.eSymbolClasses.isAutoClassSymbol( symbol.Class() )
                     || (funcName.isEmpty() || !symbol.m_compilerQualifiedName.contains(
                            SCOPE_DELIMIT ))) {
                return true;
            }
            return (symbol.m_compilerQualifiedName
                            .endsWith( funcName.concat( symbol.Name() ) ));
        } catch (NullPointerException ex) {
            // not a candidate
        }
        return false;
    }

    /**
     * Splits an expression at ., at -> and at an index followed by . or ->: a.b->c gives a, b, c
     * and arr[2].x gives arr, x. An index at the very end stays attached, as in s.arr[3] giving s,
     * arr[3].
     */
    private static final Pattern STRUCT_FIELD_SPLIT_PATTERN = Pattern
            .compile( "\\[[0-9,a-z,A-Z].*?\\]\\.|\\[[0-9,a-z,A-Z].*?\\]\\->|\\.|->" );
    /**
     * Matches a field ending in one index, such as arr[3]; group 1 is the name part and group 2
     * the bracketed index.
     */
    private static final Pattern ARRAY_FIELD_PATTERN        = Pattern
            .compile( "(.*)(\\[\\d*\\])" );

    /**
     * Resolves a member path, possibly file-qualified, to the Symbol of its last field. With file
     * syntax the instance must be a static symbol of that file's scope block; otherwise, or when
     * that finds nothing, the instance name goes through findSymbol at addr without register
     * memory. Each later field is then looked up among the members of the current symbol's struct
     * type.
     */
    Symbol findStruct( String qualifiedName, long addr )
    {
        String sname = null;
        Symbol symbol = null;
        /*extract global instance name using '.' as a delimiter*/
        ElfScopeBlock scope = null;
        String[] sfields = null;
        /*get file scope (if exists)*/
        int fsDelimIdx = CommonUtils
                .getFileScopeDelimitIndexFromExpression( qualifiedName );
        String fileScope = "";
        String structName = "";

        // The file part is used only when text follows the delimiter; the part before the
        // delimiter names the scope unit and the trimmed part after it is the member path.
        if (fsDelimIdx != -1) { // File syntax specified, get scope and add it to the search
            int delimSize = CommonUtils.getFileScopeDelimitLength( qualifiedName );
            String afterDelim = qualifiedName.substring( fsDelimIdx + delimSize ).trim();

            if (!afterDelim.isEmpty()) {
                fileScope = qualifiedName.substring( 0, fsDelimIdx ).trim();
                structName = afterDelim;
            }

            if (fileScope.length() > 0 && structName.length() > 0) {
                scope = m_ScopeUnits.get( fileScope );

                if (scope != null && structName.length() > 0) {

                    sfields = STRUCT_FIELD_SPLIT_PATTERN.split( structName );
                    if (sfields != null && sfields.length > 0) {
                        sname = sfields[ 0 ];
                        // Index 0 is the instance name; nulling it makes the member loop below
                        // skip it.
                        sfields[ 0 ] = null;
                    } else {
                        sname = qualifiedName.substring( 0, qualifiedName.length() );
                    }

                    for (ISymbol sym : scope.m_Symbols) {
                        /*must be a struct instance static to file*/
                        if (sym.Name().compareTo( sname ) == 0
                                 && sym.Class() == SymbolType.eSymbolClasses.SC_STAT
                                            .value()) {
                            symbol = (Symbol) sym;
                            break;
                        }
                    }
                }
            }
        }

        if (symbol == null) {
            // Parse just structure instance and member info
            if (fsDelimIdx != -1) {
                sfields = STRUCT_FIELD_SPLIT_PATTERN.split( structName );
            } else {
                sfields = STRUCT_FIELD_SPLIT_PATTERN.split( qualifiedName );
            }

            if (sfields != null && sfields.length > 0) {
                sname = sfields[ 0 ];
                sfields[ 0 ] = null;
            } else {
                sname = qualifiedName.substring( 0, qualifiedName.length() );
            }

            // try the supplied scope block(s) first
            ResultData Result = null;
            {

                if ((Result = findSymbol( sname, addr, null )) != null) {
                    symbol = (Symbol) Result.getObjectResult( Symbol.class );
                }
            }
        }

        // Each remaining field is searched in the member list of the struct type reached so far,
        // with member types resolved first. A match replaces symbol, so the next field is looked
        // up in that member's type. A field matches by exact name or, for an array member, when it
        // carries an index suffix and starts with the member's name, as arr[3] against member arr.
        // A field with no match leaves symbol unchanged.
        if (symbol != null && symbol.m_sInfo != null && sfields != null
                 && sfields.length > 1) {

            for (String subfield : sfields) {
                if (subfield == null || subfield.isEmpty()) {
                    continue;
                }
                Collection<Symbol> syms = m_StructTable.get(
                        symbol.m_sInfo.m_Index );

                resolveReferences( syms );

                if (syms != null) {
                    for (Symbol sym : syms) {
                        Matcher arrayFieldMatcher = ARRAY_FIELD_PATTERN.matcher( subfield );
                        // Matches array string pattern...
                        if ((arrayFieldMatcher.groupCount() == 2
                                         && arrayFieldMatcher.matches()
                                         && SymbolType.IsAry( sym.Type() )
                                         && subfield.startsWith( sym.Name() ))
                                || (subfield.compareTo( sym.Name() ) == 0)) {
                            symbol = sym;
                            break;
                        }
                    }
                }
            }
        }

        return symbol;
    }

    /**
     * Pre-order collection: a block's concrete symbols, then its left subtree, then its right
     * subtree.
     */
    private void enumerateSymbols( ElfScopeBlock scope, LinkedList<ISymbol> symbols )
    {
        assert symbols != null;

        if (scope != null) {
            List<ISymbol> concreteSymbols = stripDeclarations( scope.m_Symbols );
            symbols.addAll( concreteSymbols );

            enumerateSymbols( scope.left, symbols );
            enumerateSymbols( scope.right, symbols );
        }
    }

    /**
     * Drops the symbols that are extern declarations and keeps the order of the rest.
     */
    private List<ISymbol> stripDeclarations( List<Symbol> symbols )
    {
        List<ISymbol> concreteSymbols = new LinkedList<>();

        for (ISymbol symbol : symbols) {
            // remove all declarations...
            // they are otherwise indistiguishable from symbols on the device...
            if (((Symbol) symbol).isExternDeclaration()) {
                continue;
            }
            concreteSymbols.add( symbol );
        }

        return concreteSymbols;
    }

    /**
     * Array details of the symbol findStruct resolves for Name at lPC; null when it is not found
     * or its type is not an array.
     */
    @Override
    public ISymbol.ArrayInfo ArrayInfo( String Name, long lPC )
    {

        Symbol Sym = findStruct( Name, lPC );

        if (Sym != null && SymbolType.IsAry( (int) Sym.m_lType )) {
            return Sym.m_aryInfo;
        }
        return null;
    }

    /**
     * Address lookup over the whole scope tree with the flat-map fallback; a miss throws
     * E_NOT_FOUND instead of returning null.
     */
    @Override
    public ISymbol SymbolFromAddress( long lAddress,
                                      ISymbol.eSymbolMemory memType ) throws MDBCommonDebugException
    {

        Symbol symbol = this.findSymbol( lAddress, memType, this.m_SymbolTable, false );
        if (symbol == null) {
            throw new MDBCommonDebugException( "No Symbol Found",
                    MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND );
        }
        return (ISymbol) symbol;
    }

    /**
     * True when the scope-stack name search yields a symbol; findSymbol pushes one long and one
     * object on success, which matches this count check.
     */
    @Override
    public boolean symbolExists( String Name,
                                 long lPC,
                                 DebuggerUnifiedRegisterMemory Stack )
    {

        ResultData Result = this.findSymbol( Name, lPC, Stack );
        if (Result != null && Result.getLongCnt() >= 1 && Result.getObjCnt() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the location carries either of the two flags tested here; SymbolFromName uses such
     * locations as they are instead of rebasing them on a frame pointer.
     */
    private boolean isCPURegisterOrCompilerAssignedConstant( ISymbol.Location loc )
    {
        return loc.hasLocationFlags( 17179869184L )
                       || loc.hasLocationFlags( 4294967296L );
    }

    /**
     * Stores the CFA in every block of the scope stack for lPC that requires one, for
     * checkCallFrameCFA to read back.
     */
    @Override
    public void updateCallFrameCFA( long lPC, DebuggerUnifiedRegisterMemory memStack,
                                    long CFA )
    {

        ArrayList<ElfScopeBlock> sstack = new ArrayList<>();
        buildScopeStack( lPC, memStack, sstack );
        if (!sstack.isEmpty()) {
            sstack.stream().filter( scope -> (scope.requires_call_frame_cfa) )
                    .forEach( scope -> {
                        scope.DW_OP_call_frame_cfa = CFA;
                    } );
        }
    }

    /**
     * Returns the stored CFA of the innermost block that requires one, holds a nonzero value and
     * has DWARF version 3 or later; defaultValue otherwise.
     */
    private long
            checkCallFrameCFA( long lPC,
                               DebuggerUnifiedRegisterMemory memStack,
                               long defaultValue )
    {
        ArrayList<ElfScopeBlock> sstack = new ArrayList<>();
        buildScopeStack( lPC, memStack, sstack );
        return sstack.stream()
                .filter( block -> (block.requires_call_frame_cfa
                                           && block.DW_OP_call_frame_cfa != 0L
                                           && block.m_DWARFVersion >= 0x0000_0003) ).map(
                        block -> block.DW_OP_call_frame_cfa ).findFirst()
                .orElse( defaultValue );
    }

    /**
     * Resolves a name to a Symbol at lPC, handling pseudo register names, file-qualified names and
     * ordinary names; for locals it reads live register values through memStack to compute a
     * current address. File-qualified hits return the table symbol, other hits a new copy. A name
     * the ordinary search cannot find throws E_NOT_FOUND, and one that is found but not usable at
     * lPC throws E_OUTOFSCOPE.
     */
    @Override
    public ISymbol SymbolFromName( String name,
                                   long lPC,
                                   DebuggerUnifiedRegisterMemory memStack ) throws MDBCommonDebugException
    {

        Symbol symbol = null;
        ArrayList<ElfScopeBlock> sstack = new ArrayList<>();
        ResultData Result;

        if (name == null) {
            throw new MDBCommonDebugException( String.format( "Symbol not found in scope %d", lPC ),
                    MDBCommonDebugException.eCommonDbgException.E_OUTOFSCOPE );
        }

        int fsDelimIdx = CommonUtils.getFileScopeDelimitIndexFromExpression( name );
        // A name starting with __FP yields a synthetic SC_REG symbol at the innermost block's
        // frame pointer register; when that block has none (-1), the name goes through the
        // ordinary lookup, which may give null. __SP below works the same way with the stack
        // pointer, and __RA always uses the ordinary lookup.
        if (name.length() >= 4 && name.substring( 0, 4 ).compareTo( "__FP" ) == 0) {
            buildScopeStack( lPC, memStack, sstack );
            symbol = null;

            if (sstack.get( 0 ).m_lFramePtr == -1L) {
                if ((Result = findSymbol( name, lPC, memStack )) != null
                         && (Result.getLongCnt() >= 1 && Result.getObjCnt() == 1)) {
                    symbol = (Symbol) Result.getObjectResult( Symbol.class, 0 );
                }
            } else {
                symbol = new Symbol( sstack.get( 0 ).m_lFramePtr, SymbolType.eSymbolClasses.SC_REG.value(),
                        SymbolType.eFundamentalType.ST_VOID.value(), m_nRegSize,
                        ISymbol.eSymbolMemory.FILE_REGISTER, "__FP" );
            }
            return symbol;
        } else if (name.length() >= 4 && name.substring( 0, 4 ).compareTo( "__SP" ) == 0) {
            buildScopeStack( lPC, memStack, sstack );
            symbol = null;

            if (sstack.get( 0 ).m_lStackPtr == -1L) {
                if ((Result = findSymbol( name, lPC, memStack )) != null
                         && (Result.getLongCnt() >= 1 && Result.getObjCnt() == 1)) {
                    symbol = (Symbol) Result.getObjectResult( Symbol.class, 0 );
                }
            } else {
                symbol = new Symbol( sstack.get( 0 ).m_lStackPtr, SymbolType.eSymbolClasses.SC_REG.value(),
                        SymbolType.eFundamentalType.ST_VOID.value(), m_nRegSize,
                        ISymbol.eSymbolMemory.FILE_REGISTER, "__SP" );
            }
            return symbol;
        } else if (name.length() >= 4 && name.substring( 0, 4 ).compareTo( "__RA" ) == 0) {
            symbol = null;
            if ((Result = findSymbol( name, lPC, memStack )) != null
                     && (Result.getLongCnt() >= 1 && Result.getObjCnt() == 1)) {
                symbol = (Symbol) Result.getObjectResult( Symbol.class, 0 );
            }
            return symbol;

        } else if (fsDelimIdx != -1) { // File syntax specified, get scope and add it to the search
            // File-qualified form: trailing blanks are cut from the file part and leading ones
            // from the name. Only static or global root-block symbols whose file scope name
            // contains the file part match; extern declarations are skipped, and on 32-bit Von
            // Neumann targets so is a match at address 0. No match ends in E_OUTOFSCOPE.
            String file = name.substring( 0, fsDelimIdx ).replaceAll( "\\s+$",
                    "" );
            int delimSize = CommonUtils.getFileScopeDelimitLength( name );
            String symbolName = name.substring( fsDelimIdx + delimSize ).replaceAll(
                    "^\\s+", "" ).trim();
            //Search through global vars
            for (Symbol sym : m_SymbolTable.m_Symbols) {
                if ((sym.Class() == SymbolType.eSymbolClasses.SC_STAT
                                     .value() || sym.Class() == SymbolType.eSymbolClasses.SC_EXT
                                     .value()) && sym.fileScopeFileName().contains(
                                file ) && sym.Name().compareTo( symbolName ) == 0) {
                    if (!sym.isExternDeclaration()) {
                        if (!MDBMagic.is32bitVonNeumannArch( m_nMachine )
                                 || sym.Address() != 0x0000_0000_0000_0000L) {
                            return sym;
                        }
                    }
                }
            }
        } else {
            if ((Result = findSymbol( name, lPC, memStack )) != null
                     && (Result.getLongCnt() >= 1 && Result.getObjCnt() >= 1)) {
                symbol = (Symbol) Result.getObjectResult( Symbol.class,
                        0 );
                // The first pushed long is the register or base address from findSymbol; 0 and
                // 0xFFFF_FFFF are both treated as absent and become -1.
                long r0 = Result.getLongResult( 0 );
                r0 = ((r0 != 0xFFFF_FFFFL) && (r0 != 0L)) ? r0 : -1L;
                long fpVal = 0;
                long framePtrVal = -1L;
                long stackPtrVal = -1L;

                if (symbol != null) {
                    if (symbol.Class() == SymbolType.eSymbolClasses.SC_REGPARM.value()) {
                        return symbol; // Return address in r0
                    }
                    if (symbol.Class() == SymbolType.eSymbolClasses.SC_REG.value()
                             || symbol.Class()
                                        == SymbolType.eSymbolClasses.SC_ARTIFICIAL.value()
                             || symbol.Class() == SymbolType.eSymbolClasses.SC_AUTO.value()
                             || (symbol.Class() == SymbolType.eSymbolClasses.SC_ARG.value())
                             || (symbol.Class()
                                        == SymbolType.eSymbolClasses.SC_AUTOARG.value())) {
                        // updateStack first refreshes the frame and stack pointer registers from
                        // the target. The base register r0, the frame pointer and the stack
                        // pointer are then read in turn into the shared buffer and decoded least
                        // significant byte first, so bytes 00 01 00 20 give 0x2000_0100. If
                        // updateStack fails, fpVal stays 0 and both pointer values stay -1.
                        if (updateStack( memStack )) {
                            if (r0 != -1L) {
                                if (framePointerRegBuf == null || framePointerRegBuf.length
                                        < m_nRegSize) {
                                    framePointerRegBuf = new byte[ m_nRegSize ];
                                }
                                memStack.refreshFromTarget( r0, m_nRegSize,
                                        DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
                                memStack.readMemory( r0, framePointerRegBuf.length,
                                        framePointerRegBuf, DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
                                fpVal = ConvUtils.BytesToNumber( framePointerRegBuf,
                                        framePointerRegBuf.length,
                                        ConvUtils.eByteOrder.LSB );
                            }
                            if (m_nFramePtr != 0) {
                                memStack.refreshFromTarget( m_nFramePtr, m_nRegSize,
                                        DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
                                memStack.readMemory( m_nFramePtr, framePointerRegBuf.length,
                                        framePointerRegBuf, DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
                                framePtrVal = ConvUtils.BytesToNumber( framePointerRegBuf,
                                        framePointerRegBuf.length,
                                        ConvUtils.eByteOrder.LSB );
                            }
                            if (m_nStackPtr != 0) {
                                memStack.refreshFromTarget( m_nStackPtr, m_nRegSize,
                                        DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
                                memStack.readMemory( m_nStackPtr, framePointerRegBuf.length,
                                        framePointerRegBuf, DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
                                stackPtrVal = ConvUtils.BytesToNumber( framePointerRegBuf,
                                        framePointerRegBuf.length,
                                        ConvUtils.eByteOrder.LSB );
                            }
                        }

                        // A location with the flag tested here is placed relative to a base
                        // register value, offset by registerLocOffset plus addr and masked to 32
                        // bits; this path needs a usable r0.
                        ISymbol.Location frameBaseLocEntry = symbol.findLocationEntry( lPC,
                                8589934592L );
                        ElfScopeBlock.LocationListEntry fblle;
                        if (frameBaseLocEntry != null && r0 != -1L) {
                            buildScopeStack( lPC, memStack, sstack );
                            fblle = this.locateDebugLocationList( sstack, lPC );

                            boolean fblleInitialized = ((fblle != null) ? fblle.isValid : false);
                            boolean fblleFrame = (this.currentDebugSessionProgramCounter == lPC);
                            Symbol locsymbol = new Symbol( symbol ); // cannot destructively use symbol...
                            // The scope stack's frame-base entry supplies the base register value
                            // when lPC is the session's current PC, in which case it is first
                            // refreshed from the registers just read, or when it was already
                            // marked valid. Example: regValue 0x2000_0100 with registerLocOffset
                            // 0x10 and addr 0x4 places the variable at 0x2000_0114.
                            if (fblle != null && (fblleFrame || fblleInitialized)) {
                                if (fblleFrame) {
                                    // Reset the frame base details as required by the current program counter value
                                    fblle.isValid = true;
                                    fblle.framePtrValue = (framePtrVal != -1L) ? framePtrVal
                                            : stackPtrVal;
                                    fblle.regValue = fpVal;
                                    fblle.regOffsetValue = ((frameBaseLocEntry.registerLocOffset
                                                                    + frameBaseLocEntry.addr)
                                                                    & 0xFFFF_FFFFL);
                                }
                                // update the variable...
                                locsymbol.SetAddress( (fblle.regValue
                                                                     + (frameBaseLocEntry.registerLocOffset
                                                                                + frameBaseLocEntry.addr))
                                                              & 0xFFFF_FFFFL,
                                        frameBaseLocEntry.begin,
                                        frameBaseLocEntry.end,
                                        frameBaseLocEntry.registerLoc,
                                        (frameBaseLocEntry.registerLocOffset
                                                        + frameBaseLocEntry.addr)
                                                & 0xFFFF_FFFFL,
                                        frameBaseLocEntry.cpuRegSize,
                                        frameBaseLocEntry.lBoolFlags );
                                // The copy's first location then records the base register value,
                                // the frame address and whether the frame entry was initialized.
                                frameBaseLocEntry = locsymbol.getLocationList().getFirst();
                                frameBaseLocEntry.frameBaseLocRegValue = fblle.regValue;
                                frameBaseLocEntry.frameAddress = fblle.framePtrValue;
                                frameBaseLocEntry.frameInitialized = fblle.isValid;
                            } else {
                                // Use the call frame CFA value (DWARF version 3 and up)
                                // as the base of the local storage when available
                                fpVal = checkCallFrameCFA( lPC, memStack, fpVal );
                                locsymbol.SetAddress(
                                        (fpVal + frameBaseLocEntry.registerLocOffset
                                                        + frameBaseLocEntry.addr)
                                                & 0xFFFF_FFFFL,
                                        frameBaseLocEntry.begin,
                                        frameBaseLocEntry.end,
                                        frameBaseLocEntry.registerLoc,
                                        (frameBaseLocEntry.registerLocOffset
                                                        + frameBaseLocEntry.addr)
                                                & 0xFFFF_FFFFL,
                                        frameBaseLocEntry.cpuRegSize,
                                        frameBaseLocEntry.lBoolFlags );
                                frameBaseLocEntry = locsymbol.getLocationList().getFirst();
                                frameBaseLocEntry.frameBaseLocRegValue = fpVal;
                                frameBaseLocEntry.frameAddress = (framePtrVal != -1L)
                                        ? framePtrVal : stackPtrVal;
                            }
                            return locsymbol;
                        } else {
                            // Without a flagged frame-base location or a usable r0, the location
                            // covering lPC decides. Register or constant locations are made
                            // current as they are; DWARF stack-value expressions keep their
                            // register or address with the expression bytes attached; a location
                            // with a register and a nonzero fpVal is rebased to fpVal plus its
                            // address; any other location is made current unchanged.
                            ISymbol.Location locEntry;
                            locEntry = symbol.findLocationEntry( lPC, 0L );
                            Symbol locsymbol = new Symbol( symbol );
                            if (locEntry != null) {
                                if (isCPURegisterOrCompilerAssignedConstant( locEntry )) {
                                    locsymbol.makeLocationCurrent( locEntry );
                                } else if (locEntry.hasDwarfStackValueResult()) {
                                    ByteBuffer dwOpCodes = ByteBuffer
                                            .wrap( locEntry.getDwarfExpressionOpCodes() );
                                    if (isRegisterBasedDWARFStackOpExpression( locEntry )) {
                                        locsymbol.SetAddress( locEntry.registerLoc,
                                                locEntry.begin, locEntry.end,
                                                locEntry.registerLoc,
                                                locEntry.registerLocOffset,
                                                locEntry.cpuRegSize,
                                                locEntry.lBoolFlags, dwOpCodes,
                                                locEntry.peekDwarfOpStackValue( 0 ) );
                                    } else {
                                        locsymbol.SetAddress( locEntry.addr, locEntry.begin,
                                                locEntry.end, locEntry.registerLoc,
                                                (long) 0,
                                                locEntry.cpuRegSize,
                                                locEntry.lBoolFlags, dwOpCodes,
                                                locEntry.peekDwarfOpStackValue( 0 ) );
                                    }
                                } else if (locEntry.registerLoc != 0L && fpVal != 0L) {
                                    locsymbol.m_LocList.clear();
                                    locsymbol.SetAddress( (fpVal + locEntry.Address())
                                                    & 0xFFFF_FFFFL, locEntry.begin,
                                            locEntry.end,
                                            0L, 0L,
                                            locEntry.cpuRegSize, locEntry.lBoolFlags );
                                } else {
                                    locsymbol.makeLocationCurrent( locEntry );
                                }
                            } else {
                                // No location covers lPC. A first location with begin and end both
                                // 0 has no range limit and is used, rebased on fpVal when it names
                                // a register. Otherwise the symbol is out of scope unless it
                                // carries boolean flag 1024, in which case the unchanged copy is
                                // returned.
                                locEntry = symbol.getLocationList().isEmpty() ? null
                                                   : symbol.getLocationList()
                                                           .getFirst();
                                if (locEntry != null && locEntry.begin == 0L
                                            && locEntry.end == 0L) {
                                    if (!isCPURegisterOrCompilerAssignedConstant( locEntry )) {
                                        if (locEntry.registerLoc != 0L) {
                                            // frame pointer assignment - no place location
                                            locsymbol.m_LocList.clear();
                                            locsymbol.SetAddress(
                                                    (fpVal + locEntry.Address())
                                                            & 0xFFFF_FFFFL,
                                                    0L, 0L, 0L, 0L, locEntry.cpuRegSize,
                                                    locEntry.lBoolFlags );
                                        } else {
                                            // the symbol does have a valid / current location entry
                                            // But it's location is not "in scope" as defined by the
                                            // program counter
                                            locsymbol.makeLocationCurrent( locEntry );
                                        }
                                    }
                                } else if (!symbol.hasBooleanFlags( 1024L )) {
                                    // "static const" symbols yield a null location list -
                                    // there simply is no storage
                                    throw new MDBCommonDebugException(
                                            String.format( "Symbol not found in scope %d",
                                                    lPC ),
                                            MDBCommonDebugException.eCommonDbgException.E_OUTOFSCOPE );
                                }
                            }
                            return locsymbol;
                        }
                    }
                    // Non-local symbols: a location covering a nonzero lPC is made current on a
                    // copy. Without one, a symbol with no location list, a global one, or a static
                    // one at lPC 0 is returned as an unchanged copy; anything else falls through
                    // to E_OUTOFSCOPE.
                    ISymbol.Location locEntry;

                    if (lPC != 0L && (locEntry = symbol.findLocationEntry( lPC, 0L )) != null) {
                        Symbol locsymbol = new Symbol( symbol );
                        ISymbol.Location currLocContext = new ISymbol.Location( locEntry );
                        locsymbol.makeLocationCurrent( currLocContext );
                        return locsymbol;
                    } else {
                        Symbol locsymbol = new Symbol( symbol );
                        if (!symbol.usesLocationList()) { // no location list case
                            return locsymbol;
                        }
                        if (symbol.Class()
                                   == SymbolType.eSymbolClasses.SC_EXT.value()) {
                            return locsymbol;
                        } else if (lPC == 0x0000_0000_0000_0000L
                                           && symbol.Class()
                                                      == SymbolType.eSymbolClasses.SC_STAT
                                                                 .value()) {
                            return locsymbol;
                        }
                    }
                }
            } else if (Result == null) {
                throw new MDBCommonDebugException(
                        String.format( "Symbol not found in scope %d", lPC ),
                        MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND );
            }
        }
        throw new MDBCommonDebugException( String.format( "Symbol not found in scope %d", lPC ),
                MDBCommonDebugException.eCommonDbgException.E_OUTOFSCOPE );
    }

    /**
     * True when the expression is longer than 2 bytes, its last opcode is DW_OP_stack_value and
     * the location names a nonzero register.
     */
    private boolean
            isRegisterBasedDWARFStackOpExpression( ISymbol.Location loc )
    {
        boolean result = false;
        byte[] dwOps = loc.getDwarfExpressionOpCodes();
        if (dwOps != null) {
            ByteBuffer dwExpression = ByteBuffer.wrap( dwOps );
            int limit = dwExpression.limit();
            result = (((limit > 2)
                               && (LEOE.get( dwExpression.get( limit - 1 ) & 0xFF ).equals(
                                               LEOE.DW_OP_stack_value )))
                              && loc.registerLoc != 0L);
        }
        return result;
    }

    /**
     * Classifies symbols for the local filter in getSymbols: automatic, argument and register
     * classes are local, and static ones are local unless untyped or functions. A symbol of class
     * SC_NULL is changed in place to SC_REG and counted as local.
     */
    private boolean isLocalSymbol( ISymbol sym )
    {
        if (sym == null) {
            return false;
        }

        switch (SymbolType.eSymbolClasses
                .get( (int) sym.Class() )) {
        case SC_ARTIFICIAL:
        case SC_AUTO:
        case SC_AUTOARG:
        case SC_ARG:
        case SC_REGPARM:
        case SC_REG:
            return true;
        case SC_STAT:
            if (SymbolType.BaseType( sym.Type() ) == 0L
                     || SymbolType.IsFcn( sym.Type() )) {
                return false;
            } else {
                return true;
            }
        case SC_NULL:
            /*do some sleuthing on our own for variables that do not have a valid symbol type*/
            if (sym instanceof Symbol) {
                ((Symbol) sym).m_lClass = SymbolType.eSymbolClasses.SC_REG.value();
                return true;
            }

            return false;
        default:
            return false;
        }
    }

    /**
     * Builds a symbol list from lScope flags. A value equal to the single special, ARM mapping or
     * executable flag returns just that group, and 0 returns every concrete symbol of the tree.
     * Other values combine executable and mapping symbols with blocks of the scope stack for lPC,
     * then apply the local filter and append special symbols.
     */
    @Override
    public LinkedList<ISymbol> getSymbols( long lScope, long lPC )
    {

        LinkedList<ISymbol> symbols = new LinkedList<>();

        if (lScope == ISymbol.eSymbolScope.SYMBOLS_SPECIAL.value()) {
            symbols.addAll( m_SpecialSymbols );
            return symbols;
        }

        if (lScope == ISymbol.eSymbolScope.SYMBOLS_PROGRAM_DATA_LOCATIONS.value()) {
            m_gcc_arm_exec_space_symbols_map.values().stream()
                    .filter( s -> s.Name().equals( "$d" ) )
                    .forEachOrdered( dsym -> symbols.add( dsym ) );

            return symbols;
        }

        if (lScope == ISymbol.eSymbolScope.SYMBOLS_PROGRAM_THUMB_INSTR_LOCATIONS.value()) {
            m_gcc_arm_exec_space_symbols_map.values().stream()
                    .filter( s -> s.Name().equals( "$t" ) )
                    .forEachOrdered( dsym -> symbols.add( dsym ) );
            return symbols;
        }

        if (lScope == ISymbol.eSymbolScope.SYMBOLS_PROGRAM_ARM_INSTR_LOCATIONS.value()) {
            m_gcc_arm_exec_space_symbols_map.values().stream()
                    .filter( s -> s.Name().equals( "$a" ) )
                    .forEachOrdered( dsym -> symbols.add( dsym ) );
            return symbols;
        }

        if (lScope == ISymbol.eSymbolScope.SYMBOLS_PROGRAM_EXEC.value()) {
            symbols.addAll( m_executableSymbolsMap.values() );
            return symbols;
        }

        // The scope stack here is built without register memory, so inlined rows are not remapped.
        if (lScope != 0L) {
            ArrayList<ElfScopeBlock> sstack = new ArrayList<>();
            buildScopeStack( lPC, null, sstack );
            if ((lScope & ISymbol.eSymbolScope.SYMBOLS_PROGRAM_EXEC.value()) != 0L) {
                symbols.addAll( m_executableSymbolsMap.values() );
            }

            // add the requested ARM mapping symbols ($d, $t, $a)
            if (((ISymbol.eSymbolScope.SYMBOLS_PROGRAM_DATA_LOCATIONS.value()
                          | ISymbol.eSymbolScope.SYMBOLS_PROGRAM_THUMB_INSTR_LOCATIONS.value()
                          | ISymbol.eSymbolScope.SYMBOLS_PROGRAM_ARM_INSTR_LOCATIONS.value())
                         & lScope) != 0L) {
                if ((lScope & ISymbol.eSymbolScope.SYMBOLS_PROGRAM_DATA_LOCATIONS
                                      .value()) == ISymbol.eSymbolScope.SYMBOLS_PROGRAM_DATA_LOCATIONS
                                      .value()) {
                    m_gcc_arm_exec_space_symbols_map.values().stream().filter(
                            s -> (s.Name().equals( "$d" )) ).forEachOrdered(
                                    dsym -> symbols.add( dsym ) );
                }
                if ((lScope & ISymbol.eSymbolScope.SYMBOLS_PROGRAM_THUMB_INSTR_LOCATIONS
                                      .value()) != 0L) {
                    m_gcc_arm_exec_space_symbols_map.values().stream().filter(
                            s -> (s.Name().equals( "$t" )) )
                            .forEachOrdered( dsym -> symbols.add( dsym ) );
                }
                if ((lScope & ISymbol.eSymbolScope.SYMBOLS_PROGRAM_ARM_INSTR_LOCATIONS
                                              .value()) != 0L) {
                    m_gcc_arm_exec_space_symbols_map.values().stream().filter(
                            s -> (s.Name().equals( "$a" )) )
                            .forEachOrdered( dsym -> symbols.add( dsym ) );
                }
                // the merged symbols are sorted by address
                symbols.sort( Comparator.comparing( ISymbol::Address ) );
            }

            // Blocks are consumed from the innermost outward while the stack shrinks: LOCAL takes
            // every block while two or more remain, FILE the block met when two remain, GLOBAL the
            // last one. For [inner, func, G] with LOCAL|GLOBAL, inner and func come in through
            // LOCAL and G through GLOBAL.
            switch (MDBMagic.get( m_nMachine )) {
            case EM_MCHP_PIC:
                while (!sstack.isEmpty()) {
                    if ((sstack.size() >= 2 && (lScope & ISymbol.eSymbolScope.SYMBOLS_LOCAL.value()) != 0L)
                                   || (sstack.size() == 2) && (lScope
                                                                       & ISymbol.eSymbolScope.SYMBOLS_FILE
                                                                               .value()) != 0L
                                   || (sstack.size() == 1) && (lScope
                                                                       & ISymbol.eSymbolScope.SYMBOLS_GLOBAL
                                                                               .value()) != 0L) {
                        List<ISymbol> concreteSymbols = stripDeclarations( sstack.get( 0 ).m_Symbols );
                        symbols.addAll( concreteSymbols );
                    }
                    sstack.remove( 0 );
                }
                break;
            case EM_ARM:
            case EM_MIPS:
            case EM_AVR8:
            case EM_AVR32:
            default: {
                while (!sstack.isEmpty()) {
                    if ((sstack.size() >= 2
                                 && (lScope & ISymbol.eSymbolScope.SYMBOLS_LOCAL.value()) != 0L)
                                || (sstack.size() == 2)
                                && (lScope
                                            & ISymbol.eSymbolScope.SYMBOLS_FILE
                                                    .value()) != 0L
                                || (sstack.size() == 1)
                                && (lScope
                                            & ISymbol.eSymbolScope.SYMBOLS_GLOBAL
                                                    .value()) != 0L) {
                        List<ISymbol> concreteSymbols = stripDeclarations( sstack.get( 0 ).m_Symbols );
                        // On 32-bit Von Neumann targets, when GLOBAL is requested, static symbols
                        // at address 0 are left out.
                        if (MDBMagic.is32bitVonNeumannArch( m_nMachine )) {
                            for (ISymbol symbol : concreteSymbols) {
                                if (symbol.Class() == SymbolType.eSymbolClasses.SC_STAT.value()
                                                && (lScope & ISymbol.eSymbolScope.SYMBOLS_GLOBAL.value()) != 0L) {
                                    if (symbol.Address() == 0L) {
                                        continue;
                                    }
                                }
                                symbols.add( symbol );
                            }
                        } else {
                            symbols.addAll( concreteSymbols );
                        }
                    }
                    sstack.remove( 0 );
                }
            }
            break;
            }
            // enumerate local symbols based on current scope/lPC value
            if ((lScope & ISymbol.eSymbolScope.SYMBOLS_LOCAL.value()) != 0L) {
                // With LOCAL set, everything gathered so far, including executable, mapping and
                // global symbols, is filtered down to local classes, and duplicates are dropped by
                // isEqual; special symbols are appended after this filter.
                LinkedList<ISymbol> tempSymbols = new LinkedList<>( symbols );
                symbols.clear();
                for (ISymbol symbol : tempSymbols) {
                    if (isLocalSymbol( symbol ) && symbols.stream().noneMatch(
                            a -> a.isEqual( symbol ) )) {
                        symbols.add( symbol );
                    }
                }
            }

            if ((lScope & ISymbol.eSymbolScope.SYMBOLS_SPECIAL.value()) != 0L) {
                symbols.addAll( m_SpecialSymbols );
            }
        } else {
            enumerateSymbols( m_SymbolTable, symbols );
        }

        return symbols;
    }

    /**
     * Returns a copy of the struct info of the first symbol whose struct type name or typedef name
     * equals typeName. When the struct type name is empty, a typedef match first writes the
     * typedef name into the shared StructInfo, so later calls see it as the struct type name.
     */
    @Override
    public ISymbol.StructInfo getStructInfoByName( String typeName )
    {
        LinkedList<ISymbol> symbols = new LinkedList<>();
        ISymbol.StructInfo stinfo;

        enumerateSymbols( m_SymbolTable, symbols );
        if (symbols != null) {
            for (ISymbol s : symbols) {
                if ((stinfo = s.getStructInfo()) != null) {
                    if (!stinfo.m_SType.isEmpty()) {
                        if ( stinfo.m_SType.equals( typeName ) || (s.isTypedef() && s.typeDefName().equals( typeName ) )) {
                            return new ISymbol.StructInfo( stinfo );
                        }
                    } else if (s.isTypedef() && s.typeDefName().equals( typeName )) {
                        // use typename
                        stinfo.m_SType = s.typeDefName();
                        return new ISymbol.StructInfo( stinfo );
                    }
                }
            }
        }
        return null;
    }

    /**
     * Prefix taken from the MSG_ANONYMOUS_FIELD bundle entry; ANONYMOUS_ is used only when no
     * bundle is returned.
     */
    @Override
    public String getLocalizedAnonymousFieldNamePrefix()
    {
        ResourceBundle bundle = NbBundle.getBundle( SymbolType.class );
        return (bundle != null) ? bundle.getString( "MSG_ANONYMOUS_FIELD" )
                       : "ANONYMOUS_";// default value
    }

    /**
     * Returns copies of the members of stinfo's struct type after resolving their types. Unnamed
     * members are renamed in the stored table with the prefix and a counter local to this call, so
     * with prefix ANONYMOUS_ two unnamed members become ANONYMOUS_0 and ANONYMOUS_1 and keep those
     * names in later calls. Members whose memory differs from a known parent memory take the
     * parent's. Index 0 or no members gives an empty list.
     */
    private LinkedList<ISymbol> makeAnonymousMembersUnique( ISymbol.StructInfo stinfo )
    {
        LinkedList<ISymbol> symbols = new LinkedList<>();
        String aliasFieldName = this.getLocalizedAnonymousFieldNamePrefix();
        long unnamedIdx = 0;
        if (stinfo != null && stinfo.m_Index != 0L) {
            Collection<Symbol> members = m_StructTable.get( stinfo.m_Index );
            if (members != null && !members.isEmpty()) {
                // unresolved anonymous struct (aggregate) members
                resolveReferences( members );
                for (Symbol sym : members) {
                    if (sym != null) {
                        if (sym.Name().isEmpty()) {
                            sym.m_Symbol = aliasFieldName + unnamedIdx++;
                        }

                        if (stinfo.m_parentMemory != ISymbol.eSymbolMemory.UNKNOWN
                                && sym.m_Memory != stinfo.m_parentMemory) {
                            sym.m_Memory = stinfo.m_parentMemory;
                        }

                        symbols.add( new Symbol( sym ) );
                    }
                }
            }
        }
        return symbols;
    }

    /**
     * Members of the struct findStruct reaches for Name, after the struct's memory is recorded as
     * their parent memory. No members throws E_INVALID_STRUCTURE; no struct info or an index of 0
     * throws E_OUTOFSCOPE.
     */
    @Override
    public Collection<ISymbol> getTypeInfo( String Name,
                                            long lPMAddress ) throws MDBCommonDebugException
    {

        LinkedList<ISymbol> symbols = null;
        Symbol symbol = this.findStruct( Name, lPMAddress );
        if (symbol != null && symbol.m_sInfo != null && symbol.m_sInfo.m_Index != 0L) {
            symbol.m_sInfo.m_parentMemory = symbol.m_Memory;
            if (symbol.m_Memory != ISymbol.eSymbolMemory.UNKNOWN) {
                symbol.m_sInfo.m_parentMemory = symbol.m_Memory;
            }
            symbols = this.makeAnonymousMembersUnique( symbol.m_sInfo );
            if (symbols.isEmpty()) {
                throw new MDBCommonDebugException( NbBundle.getMessage(
                        ProgramFileProcessingException.class, "ERR_INVALID_STRUCTURE" ),
                        MDBCommonDebugException.eCommonDbgException.E_INVALID_STRUCTURE );
            }
        } else {
            throw new MDBCommonDebugException( NbBundle.getMessage(
                    ProgramFileProcessingException.class, "ERR_INVALID_STRUCTURE" ),
                    MDBCommonDebugException.eCommonDbgException.E_OUTOFSCOPE );
        }
        return symbols;
    }

    /**
     * Same member listing and errors as getTypeInfo, starting from a StructInfo the caller already
     * holds.
     */
    @Override
    public Collection<ISymbol> getStructMembers( ISymbol.StructInfo sInfo ) throws MDBCommonDebugException
    {
        LinkedList<ISymbol> symbols = null;
        if (sInfo != null && sInfo.m_Index != 0L) {
            symbols = this.makeAnonymousMembersUnique( sInfo );
            if (symbols.isEmpty()) {
                throw new MDBCommonDebugException( NbBundle.getMessage(
                        ProgramFileProcessingException.class, "ERR_INVALID_STRUCTURE" ),
                        MDBCommonDebugException.eCommonDbgException.E_INVALID_STRUCTURE );
            }
        } else {
            throw new MDBCommonDebugException( NbBundle.getMessage(
                    ProgramFileProcessingException.class, "ERR_INVALID_STRUCTURE" ),
                    MDBCommonDebugException.eCommonDbgException.E_OUTOFSCOPE );
        }
        return symbols;
    }

    @Override
    public Collection<ISourceLine> getSourceLines()
    {
        return getSourceLines( false, false );
    }

    @Override
    public Collection<ISourceLine> getSourceLines(boolean omitArtificialLines)
    {
        return getSourceLines( omitArtificialLines, false );
    }

    /**
     * Waits for the line table, takes its rows sorted, optionally without rows flagged 2, removes
     * duplicate rows by Key and, when asked, drops rows whose view is not 0. Returns a new list,
     * empty when the table is empty.
     */
    @Override
    public Collection<ISourceLine> getSourceLines(boolean omitArtificialLines, boolean omitMultipleViews)
    {
        Collection<ISourceLine> csl = new ArrayList<>();
        waitLineTableReady();
        if (m_LineTable != null && !m_LineTable.isEmpty()) {
            if (omitArtificialLines) {
                Collection<ISourceLine> lines = m_LineTable.getSortedValues();
                // flag 2 marks artificial lines
                csl.addAll( lines.stream()
                        .filter( p -> (p.getBooleanFlags() & 2L)
                                      == 0L)
                        .collect( Collectors.toList() ) );
            } else {
                csl.addAll( m_LineTable.getSortedValues() );
            }
        }
        csl = removeDuplicates( csl );
        if (omitMultipleViews) {
            csl = removeMultipleViews( csl );
        }
        return csl;
    }

    /**
     * Primes the register memory cache: the frame and stack pointer register ranges are refreshed
     * from the target. When the register size is not 4 and the stack base is known, the stack from
     * the base up to the current pointer is refreshed too, e.g. base 0x0800 and pointer 0x0840
     * refresh 0x40 bytes. Returns false for null memory or when both pointer registers are
     * negative.
     */
    private boolean updateStack( DebuggerUnifiedRegisterMemory Stack )
    {
        if (Stack == null) {
            return (false);         // Must be a valid memory object
        }

        if ((m_nFramePtr < 0) && (m_nStackPtr < 0)) {
            return (false);     // Must have one or the other
        }

        // Setup and Prime the Stack Cache
        if (m_RangeTable == null) {
            initResources( m_nWordSize, m_nWordInc, m_nRegSize );
            assert m_RangeTable != null;
        }

        m_RangeTable.Clear();

        if (m_nFramePtr > 0) {
            m_RangeTable.Add( m_nFramePtr, m_nRegSize );
        }

        // Stack Ptr or Frame Ptr is Required
        if (m_nStackPtr > 0) {
            m_RangeTable.Add( m_nStackPtr, m_nRegSize );
        }

        Stack.refreshFromTarget( m_RangeTable.GetMemoryRanges(), DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );

        // If we know the stack base then refresh the whole stack
        if (m_nRegSize != 4) {
            if (m_lStackBase > 0) {
                long sp = Stack.readMemoryWord( (m_nStackPtr > 0) ? m_nStackPtr : m_nFramePtr,
                        DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
                m_RangeTable.Clear();                       // Remove the old range
                m_RangeTable.Add( m_lStackBase, sp - m_lStackBase );
                Stack.refreshFromTarget( m_RangeTable.GetMemoryRanges(), DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
            }
        }

        return (true);
    }

    /**
     * Collects into addrStack the addresses sourceLinesFromAddress uses to filter candidates for
     * an inlined row at lAddress. Return addresses are popped from the target stack only on 16-bit
     * dsPIC; elsewhere the walk follows only the rows at lAddress. The loop runs while the current
     * row has a depth above 0 and ends when a range has no further rows.
     */
    private void buildNormalizedStack( long lAddress,
                                       DebuggerUnifiedRegisterMemory Stack,
                                       List<Long> addrStack,
                                       MultiTreeMap<Long, ISourceLine> lineTable )
    {
        assert addrStack != null;

        long addr = 0, sp = 0, highWord = 0, depth = 0;

        addrStack.clear();

        if (Stack != null && this.updateStack( Stack )) {
            if (m_nStackPtr > 0) {
                sp = Stack.readMemoryWord( m_nStackPtr, DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
            }
        }
        MultiTreeMap.Pair<ListIterator<ISourceLine>, ListIterator<ISourceLine>> range;
        if ((range = lineTable.equalRange( lAddress )) != null && !range.first.equals( range.second )) {
            ISourceLine first = range.first.next();
            while (first != null && first.Depth() > 0) {
                try {
                    // On 16-bit dsPIC each step reads two words below sp: the low byte of the
                    // first word read gives bits 16 to 23 and the second word the low part. With a
                    // word increment of 2, words 0x0012 and then 0x3456 give 0x12_3456, and
                    // subtracting 2 gives 0x12_3454, whose rows are looked up next.
                    if (Stack != null && MDBMagic.is16bitDSPIC( m_nMachine )) {
                        sp -= m_nWordInc;
                        addr = Stack.readMemoryWord( sp, DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
                        addr &= 0xFF;
                        highWord = (addr << 16);

                        sp -= m_nWordInc;
                        addr = Stack.readMemoryWord( sp, DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL );
                        addr |= highWord;

                        addr -= m_nWordInc;

                        range = lineTable.equalRange( addr );
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                }
                if (range != null && !range.first.equals( range.second )) {
                    if (range.first.hasNext()) {
                        first = range.first.next();
                    } else {
                        if ((Stack != null && depth > 0) && addrStack.isEmpty()) {
                            MDBCommonExceptionTrapLogger.LogException(
                                    String.format(
                                            "%s - BuildNormalizedStack() - Unable to determine address stack fo branch abstraction"
                                            , ElfDebugInfo.class.getCanonicalName() )
                                    , Level.WARNING );
                        }
                        break;
                    }
                    // When the depth does not step down by one, the address of a row in the whole
                    // table with the same file and line as the range's last row, at one depth
                    // less, is added.
                    if ((first.Depth() == 0 && depth > 2) ||
                             (first.Depth() > 0 && first.Depth() != (depth - 1))) {
                        if (range.second.hasPrevious()) {
                            ISourceLine second = range.second.previous();
                            Collection<ISourceLine> lines = lineTable.values();
                            for (ISourceLine itsl : lines) {
                                if (itsl.File().compareTo( second.File() ) == 0) {
                                    if (itsl.Line() == second.Line()) {
                                        if (itsl.Depth() == (depth - 1)) {
                                            addrStack.add( itsl.Address() );
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (addr != 0L) {
                        addrStack.add( addr );
                    }
                    // Setup next iteration
                    if (range.first != null && range.first.hasNext()) {
                        depth = range.first.next().Depth();
                    }
                } else {
                    break; // Exit
                }
            }
        }
    }

    /**
     * Puts each statement row reached from range.first into mCandidates keyed by line number, as
     * SourceLine copies; a later row with the same line replaces an earlier one.
     */
    private void extractCandidates( long lAddress, TreeMap mCandidates,
                                    MultiTreeMap lineTable )
    {

        mCandidates.clear();

        MultiTreeMap.Pair<ListIterator<ISourceLine>, ListIterator<ISourceLine>> range = lineTable.equalRange( lAddress );

        if (range != null) {
            StreamSupport.stream( Spliterators.spliteratorUnknownSize( range.first,
                    0 ), false ).
                    filter( ISourceLine::isStatement ).
                    forEach( itsl -> mCandidates.put( itsl.Line(),
                            new SourceLine( itsl ) ) );
        }
    }

    /**
     * true blocks until the single permit is taken and false gives it back; the calls must pair,
     * or waitLineTableReady cannot acquire the permit later.
     */
    public void setLineTableLockState( Boolean lock )
    {
        synchronized (lock) {
            if (lock) {
                try {
                    this.lineTableProcessingSemaphore.acquire();
                } catch (InterruptedException ex) {
                    MDBCommonExceptionTrapLogger.LogException( ex, Level.ALL );
                }
            } else {
                this.lineTableProcessingSemaphore.release();
            }
        }
    }

    final Object waitLTReadySync = new Object();

    /**
     * With background processing enabled, polls the semaphore in 50 ms attempts for up to
     * MAX_LT_THREAD_WAIT_MSECS, 2400 attempts, and releases the permit as soon as it gets it, so
     * it waits for the builder to finish without holding anything. A timeout is logged and the
     * caller goes on with the table as it is; with background processing off it returns at once.
     */
    private void waitLineTableReady()
    {
        int sleepTimeMsecs = 50;
        synchronized (waitLTReadySync) {
            if (ENABLE_BACKGROUND_LINE_TABLE_PROCESSING) {
                int timeToWaitmsecs = MAX_LT_THREAD_WAIT_MSECS;
                try {
                    boolean lockAcquired = false;
                    while (!lockAcquired && (timeToWaitmsecs > 0)) {
                        lockAcquired = this.lineTableProcessingSemaphore.
                                tryAcquire( sleepTimeMsecs, TimeUnit.MILLISECONDS );
                        if (lockAcquired) {
                            this.lineTableProcessingSemaphore.release();
                        } else {
                            timeToWaitmsecs -= sleepTimeMsecs;
                        }
                    }
                    if (ENABLE_DEBUG_LOAD_PERF_DUMP && lockAcquired
                             && timeToWaitmsecs < MAX_LT_THREAD_WAIT_MSECS) {
                        System.out.println( String.format(
                                "ElfDebugInfo.waitLineTableReady() complete - Total Time (mSec): %d\n"
                                , MAX_LT_THREAD_WAIT_MSECS - timeToWaitmsecs ) );
                    }
                    if (!lockAcquired) {
                        MDBCommonDebugException ex
                                = new MDBCommonDebugException();
                        ex.fillInStackTrace();
                        MDBCommonExceptionTrapLogger.LogException( "Warning! Failed semaphore lock attempt. Wait Time Exceeded!", ex, Level.ALL );
                    }
                } catch (InterruptedException ex) {
                    MDBCommonExceptionTrapLogger.LogException( ex, Level.ALL );
                }
            }
        }
    }

    private boolean initializeIntrinsicLineTable( boolean sortEntries )
    {
        // Fills m_IntrinsicLineTable from m_LineTable without rows flagged 2. Outside on-demand
        // mode an already filled copy is reused; in on-demand mode rows are inserted again on each
        // call. Returns whether the copy holds any rows.
        if (this.getDebugParsingMode() != DebugParsingEvents.eDebugParsingModes.eModeOnDemand &&
                 !m_IntrinsicLineTable.isEmpty()) {
            return true;
        }
        for (long addr : m_LineTable.keySet()) {
            m_LineTable.getValues( addr ).forEach( sl -> {
                // skip artificial lines (flag 2)
                if ((sl.getBooleanFlags() & 2L) == 0L) {
                    m_IntrinsicLineTable.insert( addr, sl );
                }
            } );
        }

        if (sortEntries) {
            // Called only to get the entries sorted; the returned values are discarded.
            m_IntrinsicLineTable.getSortedValues();
        }
        return !m_IntrinsicLineTable.isEmpty();
    }

    @Override
    public ILineTable.ProgLinesFromAddr
            sourceLinesFromAddress( long lAddress,
                                    DebuggerUnifiedRegisterMemory Stack ) throws MDBCommonDebugException
    {
        return sourceLinesFromAddress( lAddress, Stack, false );
    }

    /**
     * Resolves an address to its source rows. No row throws E_NOT_FOUND. One row is returned with
     * bFirstAddr telling whether it starts a line. Several rows are narrowed to one using caller
     * addresses from the target stack, or, with no stack, all statement rows are returned. The
     * collection is null when no candidate remains.
     */
    @Override
    public ILineTable.ProgLinesFromAddr
            sourceLinesFromAddress( long lAddress,
                                    DebuggerUnifiedRegisterMemory Stack, boolean omitArtificialEntries ) throws MDBCommonDebugException
    {
        // Find all source lines that match this address and
        // return a pointer to the first element in the list
        boolean bFirstAddr = false;
        TreeMap<Long, ISourceLine> candidates = new TreeMap<>();
        TreeMap<Long, ISourceLine> candr = new TreeMap<>();

        MultiTreeMap<Long, ISourceLine> lineTableReference = this.m_LineTable;

        waitLineTableReady();

        // Sorting before the lookup lets getListIterator and the previous-row check below see rows
        // in address order.
        if (!m_LineTable.entriesSorted()) {
            m_LineTable.getSortedValues();
        }

        if (omitArtificialEntries && initializeIntrinsicLineTable( false )) {
            lineTableReference = this.m_IntrinsicLineTable;
        }

        long cnt;
        ListIterator<ISourceLine> it;
        if ((cnt = lineTableReference.getValues( lAddress ).size()) == 0) {
            throw new MDBCommonDebugException( NbBundle.getMessage(
                    ProgramFileProcessingException.class, "ERR_INVALID_LINE_ADDR" ),
                    MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND );
        } else if (cnt == 1) {
            if ((it = lineTableReference.getListIterator( lAddress )) != null && it.hasNext()) {
                ISourceLine line, prevLine;
                prevLine = it.hasPrevious() ? it.previous() : null;
                if (prevLine != null) {
                    it.next();
                }
                line = it.next();
                bFirstAddr = true;
                if (prevLine != null) {
                    bFirstAddr = line.Function().compareTo( prevLine.Function() ) != 0
                                         || line.Line() != prevLine.Line();
                }
                candidates.put( lAddress, line );
            }
        } else if (Stack != null) {

            // at least one source statement corresponds to this address. In this scenario, we retrieve an array
            // of addresses representing the current structure of the executing stack. Once this array has been
            // captured, we use the most recent function invocation (at the bottom of the stack) for searching
            // through the list of address match candidates in order to remove any candidates that do not appear
            // to match

            List<Long> addrStack = new LinkedList<>();
            // Candidates are the statement rows at lAddress keyed by line; addrStack supplies the
            // caller addresses they are checked against.
            buildNormalizedStack( lAddress, Stack, addrStack, lineTableReference );
            extractCandidates( lAddress, candidates, lineTableReference );
            if (!candidates.isEmpty()) {
                Iterator<ISourceLine> li = candidates.values().iterator();
                if (li.hasNext()) {
                    ISourceLine sl = li.next();
                    long depth = sl.Depth();
                    if (depth > 0) {
                        depth -= 1;
                    }
                    // At each inlining level, candidates whose line does not appear among the
                    // statement rows at the next caller address are dropped; the level count comes
                    // from the first candidate's depth minus one.
                    while (depth > 0 && candidates.size() > 1) {
                        // When addrStack runs out, the remaining levels are counted down without
                        // filtering.
                        if (!addrStack.isEmpty()) {
                            extractCandidates( addrStack.get( 0 ), candr,
                                    lineTableReference );
                            li = candidates.values().iterator();
                            while (li.hasNext()) {
                                sl = li.next();
                                if (candr.get( sl.Line() ) == null) {
                                    li.remove();
                                }
                            }
                            addrStack.remove( 0 );
                        }
                        depth -= 1;
                    }

                    // remove all but the first candidate
                    if (candidates.isEmpty()) {
                        throw new MDBCommonDebugException( NbBundle.getMessage(
                                ProgramFileProcessingException.class,
                                "ERR_INVALID_LINE_ADDR" ), MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND );
                    }

                    // Only the first (lowest line) candidate is kept. Candidates are keyed by line
                    // and the others are removed through the iterator.
                    li = candidates.values().iterator();
                    if (li.hasNext()) {
                        li.next(); // Skip First
                    }
                    while (li.hasNext()) {
                        li.next();
                        li.remove();
                    }

                    bFirstAddr = true;
                }
            }
        } else {
            // use leader if we cannot determine full context
            this.extractCandidates( lAddress, candidates, lineTableReference );
            bFirstAddr = true;
        }

        // A null collection reaches callers when no candidate was found, for instance several rows
        // at the address with none marked as a statement.
        Collection<ISourceLine> csl = null;
        if (!candidates.isEmpty()) {
            csl = new LinkedList<>();
            if (csl != null) {
                csl.addAll( candidates.values() );
            }
        }
        return new ILineTable.ProgLinesFromAddr( csl, bFirstAddr, getProgramMemoryPartition() );
    }

    /**
     * Matches rows by base file name when the caller gives no directory. A table name is split at
     * its last /, or after the drive colon when it has none: C:/proj/main.c gives C:/proj and
     * main.c, and C:main.c gives main.c. A negative line number matches every line of the file. A
     * name found under more than one directory throws E_MULTIPLE_PATHS_FOR_FILE_LINE; no match
     * throws E_NOT_FOUND.
     */
    private Collection<ISourceLine> SourceLinesFromAbsoluteFileNameLine( String fileName,
                                                                         long lLineNumber ) throws MDBCommonDebugException
    {

        // Find all source lines that match the file name and line
        Iterator<ISourceLine> lit = this.getSourceLines().iterator();
        LinkedList<ISourceLine> lines = new LinkedList<>();
        HashMap<String, String> dupPaths = new HashMap<>();

        assert (!CommonUtils.fileHasPath( fileName ));

        String Path = "", File = "";
        while (lit.hasNext()) {
            ISourceLine sl = lit.next();
            String tblFile = sl.File();
            int drvpos = tblFile.indexOf( ':' );
            int filepos = tblFile.lastIndexOf( '/' );
            if (drvpos != -1 && filepos != -1) {
                Path = tblFile.substring( 0, filepos );
                File = tblFile.substring( filepos + 1 );
            } else if (drvpos != -1) {
                Path = tblFile;
                File = tblFile.substring( drvpos + 1 );
            } else if (filepos != -1) {
                Path = tblFile.substring( 0, filepos );
                File = tblFile.substring( filepos + 1 );
            } else {
                File = Path = tblFile;
            }

            if ((lLineNumber < 0 && File.compareTo( fileName ) == 0)
                         || (sl.Line() == lLineNumber && File.compareTo( fileName ) == 0)) {
                dupPaths.put( Path, fileName );
                lines.add( new SourceLine( sl ) );
            }
        }
        if (dupPaths.size() > 1) {
            throw new MDBCommonDebugException( NbBundle.getMessage(
                    ProgramFileProcessingException.class, "ERR_NON_UNIQUE_FILE_PATH" ),
                    MDBCommonDebugException.eCommonDbgException.E_MULTIPLE_PATHS_FOR_FILE_LINE );
        }

        if (lines.isEmpty()) {
            throw new MDBCommonDebugException( NbBundle.getMessage(
                    ProgramFileProcessingException.class, "ERR_INVALID_LINE_FILE" ),
                    MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND );
        }

        return (lines);
    }

    /**
     * Sets addr to -1 on every entry outside all code ranges, so address searches skip it; does
     * nothing when no code ranges are known or the list is empty.
     */
    public void markInvalidLineEntries( String cuFileName, List<DwarfLineEntry> lineEntries )
    {
        if (lineEntries != null && !lineEntries.isEmpty()) {
            if (m_CodeRanges != null) {
                if (m_processedDwarfLines != null) {
                    Iterator<DwarfLineEntry> it = lineEntries.iterator();
                    while (it.hasNext()) {
                        DwarfLineEntry dle = it.next();
                        if (dle.addr == -1) {
                            continue;
                        }
                        try {
                            if (!codeContainsControlPointAddress( dle )) {
                                dle.addr = -1L;
                            }
                        } catch (NullPointerException ex) {
                        }
                    }
                }
            }
        }
    }

    /**
     * AVR8 line addresses are doubled before the comparison, e.g. 0x100 becomes 0x200. The range
     * end is inclusive: a range at 0x0 of size 0x100 accepts 0x100.
     */
    private boolean codeContainsControlPointAddress( DwarfLineEntry dle )
    {
        long lnAddr = dle.addr;

        if (this.getObjectArchitecture().equals( IObjectInfo.eObjectArchType.ELF_AVR8 )) {
            lnAddr <<= 1;
        }

        for (MemoryRange r : m_CodeRanges.GetMemoryRanges()) {
            if (lnAddr >= r.Address() && lnAddr <= r.Address() + r.Size()) {
                return true;
            }
        }

        return false;
    }

    /**
     * First address of the line in the default partition, the lowest one since every set here is a
     * TreeSet; a miss gives -1, which is also what the {-1} miss set yields.
     */
    @Override
    public long addressFromFileLine( String fileName,
                                     long lLineNumber,
                                     boolean cacheCheckOnly ) throws MDBCommonDebugException
    {
        Collection<Long> address = this.addressesFromFileLine(
                CommonEnumerations.eProgramMemoryPartition.eDefaultPartition, fileName, lLineNumber,
                cacheCheckOnly );
        if (Optional.ofNullable( address ).isPresent() && !address.isEmpty()
                 && address.iterator().hasNext()) {
            return address.iterator().next().longValue();
        }
        return -1L;
    }

    @Override
    public Collection<Long> addressesFromFileLine( String fileName,
                                                   long lLineNumber,
                                                   boolean cacheCheckOnly ) throws MDBCommonDebugException
    {
        return this.addressesFromFileLine(
                CommonEnumerations.eProgramMemoryPartition.eDefaultPartition, fileName, lLineNumber,
                cacheCheckOnly );
    }

    /**
     * Returns the breakpoint addresses of a file line, cached per normalized file and line; the
     * returned set is the cache's own object. {-1} stands for no address, a cache-only miss or a
     * partition that does not match. -2 is only an internal marker for a line not yet in the cache
     * and is never returned.
     */
    @Override
    public Collection<Long>
            addressesFromFileLine( CommonEnumerations.eProgramMemoryPartition activePartition,
                                   String fileName,
                                   long lLineNumber,
                                   boolean cacheCheckOnly ) throws MDBCommonDebugException
    {

        Set<Long> cacheAbsent = new TreeSet<>();
        Set<Long> cacheOnlyMiss = new TreeSet<>();
        Set<Long> partitionMiss = new TreeSet<>();
        try {
            cacheAbsent.add( -2L );
            cacheOnlyMiss.add( -1L );
            partitionMiss.add( -1L );

            CommonEnumerations.eProgramMemoryPartition partition = this.getProgramMemoryPartition();
            // A non-default image answers only for its own partition.
            if (!partition.equals( CommonEnumerations.eProgramMemoryPartition.eDefaultPartition ) && !partition.equals( activePartition )) {
                return partitionMiss;
            }

            String normalizedFile = this.normalizePath( fileName );
            // The key is used only in trace output.
            String cacheKey = normalizedFile + ':' + lLineNumber;
            synchronized (m_addressesFromSourceLineCacheMap) {
                MutableMap<Long, Set<Long>> perFileEntriesCache;
                perFileEntriesCache = m_addressesFromSourceLineCacheMap.
                        get( normalizedFile );

                Set<Long> cachedAddrs;
                // getIfAbsentValue returns the cacheAbsent set for an unknown line, so anything
                // else, including a stored {-1} miss, counts as a hit and is returned without
                // searching.
                if (perFileEntriesCache != null && !(cachedAddrs = perFileEntriesCache.
                        getIfAbsentValue( lLineNumber, cacheAbsent ))
                        .equals( cacheAbsent )) {

                    if (this.ENABLE_DUMP_ADDRESS_FROM_SOURCE_LINE_ACTIVITY) {
                        System.out.println(
                                "Hitting Cache: " + cacheKey + ", Addresses: " + cachedAddrs.toString() );
                    }

                    return cachedAddrs;
                } else if (cacheCheckOnly) {
                    return cacheOnlyMiss;
                }

                if (perFileEntriesCache == null) {
                    perFileEntriesCache = new UnifiedMap();
                    m_addressesFromSourceLineCacheMap.put( normalizedFile,
                            perFileEntriesCache );
                    if (this.ENABLE_DUMP_ADDRESS_FROM_SOURCE_LINE_ACTIVITY) {
                        System.out.println( "Searching file: " + m_DebugFile + ", for source line: " + cacheKey );
                    }
                } else {
                    if (this.ENABLE_DUMP_ADDRESS_FROM_SOURCE_LINE_ACTIVITY) {
                        System.out.println( "Searching file: " + m_DebugFile + ", for source line: " + cacheKey );
                    }
                }

                try {

                    boolean fileHasPath = normalizedFile.contains( "/" );
                    // A file's line entries are gathered once, or again while the stored list is
                    // empty: from the compilation units for the file plus any artificial units, or
                    // from every unit when none match. Each unit's entries are checked against the
                    // code ranges, cut to base file names when the request has no /, and appended
                    // to the list stored for the file.
                    if (!m_processedDwarfLines.containsKey( normalizedFile ) ||
                             (m_processedDwarfLines.get( normalizedFile ).size() == 0)) {
                        // initialize DWARF for further search and document processing...
                        _safelyInitDwarfDebugInst();
                        if (m_dwarfDbg != null) {
                            // first determine compilation unit that corresponds to the supplied file name
                            Collection<CompilationUnit> compUnits = m_dwarfDbg.getCompilationUnit( normalizedFile );
                            if (m_dwarfDbg.hasArtificialCompUnits()) {
                                // extend the range of compilation unit objects to search, if necessary
                                compUnits.addAll( m_dwarfDbg.getArtificialCompilationUnits() );
                            }
                            // fall back to all compilation units if no CompileUnit object is found... those matching normalizedfile
                            // will still be used and the set of lines will be limited to that particular file...
                            if (compUnits.isEmpty()) {
                                compUnits = m_dwarfDbg.getCompilationUnits();
                            }

                            Optional.ofNullable( compUnits ).ifPresent( units -> {
                                units.forEach( cu -> {
                                    if (cu.statementOpCodesExecuted() || cu.InitDwarfLineEntries()) {
                                        List<DwarfLineEntry> lineEntries = cu.getDwarfLineEntries( true );
                                        this.markInvalidLineEntries( normalizedFile, lineEntries );

                                        if (!fileHasPath) {
                                            lineEntries.forEach( de -> {
                                                de.file = de.file.substring( de.file.lastIndexOf( "/" ) + 1 );
                                            } );
                                        }

                                        if (m_processedDwarfLines.containsKey( normalizedFile )) {
                                            List<DwarfLineEntry> existingLineEntries = m_processedDwarfLines.
                                                    get( normalizedFile );
                                            if (existingLineEntries != null) {
                                                lineEntries = Stream.concat( existingLineEntries.stream(),
                                                        lineEntries.stream() ).collect( Collectors.toList() );
                                            }
                                        }

                                        m_processedDwarfLines.put( normalizedFile, lineEntries );
                                    }
                                } );
                            } );
                        } else {
                            MDBCommonExceptionTrapLogger.LogException( "addressFromFileLine() Compilation unit object is null!", Level.SEVERE );
                        }
                    }
                    List<DwarfLineEntry> lineEntries;
                    if ((lineEntries = m_processedDwarfLines.get( normalizedFile )) != null) {
                        boolean iswindows = Utilities.isWindows();
                        // Fallback cache for non-is_stmt entries per line
                        Map<Long, Set<Long>> nonStmtFallbackCache = new HashMap<>();
                        ListIterator lit;
                        lit = lineEntries.listIterator();

                        // Single pass: look for is_stmt matches and cache-able non-stmt addresses...
                        while (lit != null && lit.hasNext()) {
                            DwarfLineEntry dle = (DwarfLineEntry) lit.next();
                            if (dle.addr < 0) {
                                continue;
                            }
                            // One pass over the file's entries: statement rows of the requested
                            // line give the result, non-statement rows of that line are kept as a
                            // fallback, and statement rows of nearby lines are cached on the way.
                            // Every address goes through ConvUtils.EVEN_ADDRESS with the word
                            // increment.
                            if (dle.isLineEqual( normalizedFile, lLineNumber, iswindows ) && dle.isStatement) {

                                long fixedAddr = ConvUtils.EVEN_ADDRESS(
                                        dle.addr,
                                        m_nWordInc );

                                try {
                                    Set<Long> bpAddrs = new TreeSet();
                                    if (!perFileEntriesCache.containsKey( dle.line )) {
                                        bpAddrs.add( fixedAddr );
                                        perFileEntriesCache.put( dle.line, bpAddrs );
                                        if (this.ENABLE_DUMP_ADDRESS_FROM_SOURCE_LINE_ACTIVITY) {
                                            System.out.println(
                                                    "File Search - Add Matched Line To Cache: " + normalizedFile + ":" + dle.line );
                                        }
                                    } else {
                                        bpAddrs = perFileEntriesCache.get( dle.line );
                                        bpAddrs.add( fixedAddr );
                                        if (this.ENABLE_DUMP_ADDRESS_FROM_SOURCE_LINE_ACTIVITY) {
                                            System.out.println(
                                                    String.format(
                                                            "File Search - Add additional address: 0x%X to matched Line To Cached addresses set: "
                                                            + normalizedFile + ":" + dle.line
                                                            , fixedAddr ) );
                                        }
                                    }
                                } catch (NullPointerException ex) {
                                    // ignore
                                }
                            } else if (dle.isLineEqual( normalizedFile, lLineNumber, iswindows )
                                               && !dle.isStatement) {
                                // A line EQUAL to a dwarf line entry row that is NOT a statement - part of a multi-row line
                                long fixedAddr = ConvUtils.EVEN_ADDRESS(
                                        dle.addr,
                                        m_nWordInc );
                                try {
                                    Set<Long> nonStmtFallback = nonStmtFallbackCache.computeIfAbsent(
                                            dle.line, k -> new TreeSet<>()
                                            );
                                    nonStmtFallback.add( fixedAddr );
                                } catch (NullPointerException ex) {
                                }
                            } else {
                                // Cache statement lines within the margin around the requested line
                                if (dle.isLineEqual( normalizedFile, iswindows )
                                           && dle.isStatement) {
                                    long cacheMargin = 10L;
                                    long before = (lLineNumber > cacheMargin) ? lLineNumber - cacheMargin : 1L;
                                    long after = lLineNumber + cacheMargin;
                                    if (!perFileEntriesCache.containsKey( dle.line ) &&
                                             ((dle.line > before && dle.line < lLineNumber) || (dle.line > lLineNumber && dle.line <= after))) {
                                        // add if not already in cache...
                                        Set<Long> bpAddrs = new TreeSet();
                                        bpAddrs.add( ConvUtils.EVEN_ADDRESS( dle.addr, m_nWordInc ) );
                                        perFileEntriesCache.put( dle.line, bpAddrs );
                                        if (this.ENABLE_DUMP_ADDRESS_FROM_SOURCE_LINE_ACTIVITY) {
                                            System.out.println(
                                                    "Added Non-match Line To Cache: " + normalizedFile + ":" + dle.line );
                                        }
                                    } else if (perFileEntriesCache.containsKey( dle.line ) &&
                                                       ((dle.line > before && dle.line < lLineNumber) || (dle.line > lLineNumber && dle.line <= after))) {
                                        Set<Long> bpAddrs = perFileEntriesCache.get( dle.line );
                                        bpAddrs.add( ConvUtils.EVEN_ADDRESS( dle.addr, m_nWordInc ) );
                                        perFileEntriesCache.put( dle.line, bpAddrs );
                                        if (this.ENABLE_DUMP_ADDRESS_FROM_SOURCE_LINE_ACTIVITY) {
                                            System.out.println(
                                                    "Added additional address to matched Line in Cache: " + normalizedFile + ":" + dle.line + ':' + dle.addr );
                                        }
                                    }
                                }
                            }
                        }

                        // Non-statement rows are used only when the line has no statement address.
                        if (!perFileEntriesCache.containsKey( lLineNumber )
                                 || perFileEntriesCache.get( lLineNumber ).isEmpty()) {
                            if (nonStmtFallbackCache.containsKey( lLineNumber )) {
                                // Use the non-stmt rows as fallback addresses
                                perFileEntriesCache.put( lLineNumber,
                                        nonStmtFallbackCache.get( lLineNumber ) );
                                if (this.ENABLE_DUMP_ADDRESS_FROM_SOURCE_LINE_ACTIVITY) {
                                    System.out.println(
                                            "File Search - Fallback to non-is_stmt entry for line: " + normalizedFile + ":" + lLineNumber );
                                }
                            }
                        }

                        if (perFileEntriesCache.containsKey( lLineNumber )) {
                            return perFileEntriesCache.get( lLineNumber );
                        }
                        // remember the miss for this line
                        perFileEntriesCache.put( lLineNumber, cacheOnlyMiss );
                    }
                } catch (IOException ex) {
                    throw new MDBCommonDebugException(
                            NbBundle.getMessage( ProgramFileProcessingException.class,
                                    "ERR_READER_CREATION" ) );
                }
            }

        } catch (NullPointerException ex) {
            throw new MDBCommonDebugException( ex.getMessage(), ex.getCause() );
        } finally {
            // On Windows the DWARF reader is disposed after every search.
            if (Utilities.isWindows() && m_dwarfDbg != null
                     && !m_dwarfDbg.readerDisposed()) {
                m_dwarfDbg.dispose();
            }
        }
        return cacheOnlyMiss;
    }

    /**
     * Runs a file/line lookup for its side effect of filling m_processedDwarfLines; true when any
     * file's entries are stored afterwards, even if the line itself had no address.
     */
    private boolean tryDwarfLineEntryUpdate( String filePath, long lineNo )
    {
        try {
            this.addressFromFileLine( filePath, lineNo, false );
        } catch (MDBCommonDebugException ex) {
            return false;
        }

        return !m_processedDwarfLines.isEmpty();
    }

    /**
     * Builds SourceLine rows for the DWARF entries of filePath at addr, either all views or view 0
     * only. filePath is used as the key into m_processedDwarfLines, which addressesFromFileLine
     * fills under normalized paths, so it must already be in that form. Entries are loaded on
     * demand through tryDwarfLineEntryUpdate, and an empty list comes back when nothing can be
     * loaded.
     */
    @Override
    public Collection<ISourceLine>
            sourceLinesFromDwarfLineEntries( String filePath, long addr,
                                             long lineNo,
                                             boolean includeAllSourceLineViews )
    {

        if (m_processedDwarfLines.isEmpty()) {
            if (!this.tryDwarfLineEntryUpdate( filePath, lineNo )) {
                return Collections.emptyList();
            }
        }
        Collection<DwarfLineEntry> dwarfLines = m_processedDwarfLines.get( filePath );
        if (dwarfLines == null || dwarfLines.isEmpty()) {
            if (!this.tryDwarfLineEntryUpdate( filePath, lineNo )) {
                return Collections.emptyList();
            }
            dwarfLines = m_processedDwarfLines.get( filePath );
            if (dwarfLines == null) {
                return Collections.emptyList();
            }
        }

        if (includeAllSourceLineViews) {
            return dwarfLines.stream().filter( dle -> (dle.addr
                                                                  == addr) ).
                    map( dle -> new SourceLine( dle ) ).
                    collect( Collectors.toList() );
        } else {
            return dwarfLines.stream().filter( dle -> (dle.addr == addr
                                                                  && dle.view == 0L) ).
                    map( dle -> new SourceLine( dle ) )
                    .collect( Collectors.toList() );
        }
    }

    /**
     * Reads code coverage data from the ELF file: the first header-type section gives the header,
     * then every CCINFO section is read as entries until its end. Any exception is logged; a bag
     * with unknown magic is returned when no bag was created.
     */
    @Override
    public CCInfoStore getCCInfoBag( Optional<String> debugFile )
    {
        CCInfoBagImpl ccInfoBag = null;
        MDBObjFileReader reader = null;
        try {
            reader = this._initELFReader( debugFile.orElse( m_DebugFile ), true );
            List<ElfSectionHeader> ccInfoSections = Optional.ofNullable(
                    reader.getELFSectionHeadersByType(
                            ElfSection.eSectionTypes.SHT_CCINFO_HDR, false ) ).get();
            if (Optional.ofNullable( ccInfoSections ).isPresent() && !ccInfoSections.isEmpty()) {
                ElfSectionHeader ccInfoSec = ccInfoSections.get( 0 );
                ccInfoBag = new CCInfoBagImpl( reader.getMagic() );
                reader.seek( ccInfoSec.sh_offset );
                CCInfoHdrImpl hdr = (CCInfoHdrImpl) ccInfoBag.getCCHeader();
                // Header layout, read in order: size byte, 4-byte version, point size, unit size
                // and flags bytes, then the reserved bytes.
                hdr.size = reader.readByte();
                hdr.version = (int) reader.readUnsignedNumber( 4 );
                hdr.pointSize = reader.readByte();
                hdr.unitSize = reader.readByte();
                hdr.flags = reader.readByte();
                reader.readFully( hdr.reserved );

                ccInfoSections.clear(); // start over
                ccInfoSections = Optional.ofNullable(
                        reader.getELFSectionHeadersByType(
                                ElfSection.eSectionTypes.SHT_CCINFO, true ) ).get();

                if (Optional.ofNullable( ccInfoBag ).isPresent()) {
                    // All sections of type CCINFO get enumerated here...
                    for (ElfSectionHeader sec : ccInfoSections) {
                        CCInfoSectionImpl ccInfoSection = ccInfoBag.allocateCCInfoSection();
                        reader.seek( sec.sh_offset );
                        long end = reader.getFilePointer() + sec.sh_size;

                        while (reader.getFilePointer() < end) {
                            // Entry layout: 4-byte address space, a variable location read by
                            // read3264, 4-byte point count, 4-byte offset and reserved bytes;
                            // then, for each point, a 4-byte range space and range count followed
                            // by start and end address pairs.
                            CCInfoEntryImpl ccInfoEntry = ccInfoSection.allocateCCInfoEntry();
                            ccInfoEntry.addressSpace = CCInfoEntry.eCCInfoAddressSpace.get(
                                    reader.readUnsignedNumber( 4 ) );
                            ccInfoEntry.setCodeCoverageVariableLocation(
                                    reader.read3264() );
                            ccInfoEntry.numpoints = reader.readUnsignedNumber( 4 );
                            ccInfoEntry.offset = reader.readUnsignedNumber( 4 );
                            reader.readFully( ccInfoEntry.reserved );

                            for (long i = 0; i < ccInfoEntry.getNumpoints(); i++) {
                                CCInfoRangeImpl ccInfoRange = (CCInfoRangeImpl) ccInfoEntry.allocateCCInfoRange(
                                        i );
                                ccInfoRange.rangeSpace = reader.readUnsignedNumber( 4 );
                                ccInfoRange.numRanges = reader.readUnsignedNumber( 4 );
                                for (long j = 0; j < ccInfoRange.getNumRanges(); j++) {
                                    long startAddr = reader.read3264();
                                    long endAddr = reader.read3264();
                                    ccInfoRange.addAddressRange( startAddr, endAddr );
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException( ex, Level.ALL );
        } finally {
            // The reader is cleared and disposed on every exit path.
            if (reader != null) {
                reader.clear();
                reader.dispose();
            }
        }
        return Optional.ofNullable( ccInfoBag )
                .orElse( new CCInfoBagImpl( MDBMagic.Elf_Unknown ) );
    }

    final Object sourceFilesMapLock = new Object();

    /**
     * Fills m_SourceFileMap from the directory maps of every compilation unit, keyed by full path
     * with the base name as value. Returns at once while no scope units exist; the DWARF objects
     * are disposed on every exit, and I/O, null and parsing errors are rethrown as
     * MDBCommonDebugException.
     */
    private void retrieveSourceFilesMapFromDebugInfo() throws MDBCommonDebugException
    {
        MDBFileMagic debugFileMagic = null;
        Dwarf dwarfDbg = null;
        DwarfReader dwarfReader = null;
        // use DWARF debug Data to find source file paths for source files
        if (this.m_ScopeUnits == null || this.m_ScopeUnits
                .isEmpty()) {
            return;
        }

        try {
            synchronized (sourceFilesMapLock) {
                debugFileMagic = new MDBFileMagic( m_DebugFile, false );
                if (debugFileMagic != null) {
                    try {
                        dwarfDbg = new Dwarf( debugFileMagic,
                                debugFileMagic.is16bitDSPIC() );
                        dwarfDbg.getCompilationUnits().forEach(
                                cu -> {
                                    cu.getDirectoryMap().forEach(
                                            (compunitFileEntryPath,
                                             compilationDir) -> {
                                                if (!(compunitFileEntryPath
                                                              == null
                                                              || compunitFileEntryPath
                                                                         .isEmpty()
                                                              || compilationDir
                                                                         == null
                                                              || compilationDir
                                                                         .isEmpty())) {
                                                    String full = compunitFileEntryPath;
                                                    // With a compilation directory, a path starting with
                                                    // ../ or ./ or containing / is joined by
                                                    // DwarfStateMachine.FullPathFileName, and a bare
                                                    // name is appended: directory /home/p with a.c gives
                                                    // /home/p/a.c mapped to a.c.
                                                    if (compunitFileEntryPath
                                                                .startsWith( "../" )
                                                                || compunitFileEntryPath
                                                                           .startsWith( "./" )
                                                                || (compunitFileEntryPath
                                                                            .contains( "/" )
                                                                            && !compilationDir
                                                                                        .isEmpty())) {
                                                        full = DwarfStateMachine.
                                                                FullPathFileName(
                                                                        compilationDir,
                                                                        compunitFileEntryPath );
                                                    } else if (!compunitFileEntryPath
                                                                        .contains( "/" )) {
                                                        full = compilationDir
                                                                + '/'
                                                                + compunitFileEntryPath;
                                                    } else {
                                                        full = compunitFileEntryPath;
                                                    }
                                                    if (full != null
                                                                && !full.isEmpty()) {
                                                        if (compunitFileEntryPath
                                                                    .contains( "/" )) {
                                                            compunitFileEntryPath = compunitFileEntryPath
                                                                    .substring(
                                                                            compunitFileEntryPath
                                                                                    .lastIndexOf(
                                                                                            '/' )
                                                                                    + 1 );
                                                        }
                                                        this.addSourceFileEntry(
                                                                full,
                                                                compunitFileEntryPath );
                                                    }
                                                } else if (!(compunitFileEntryPath
                                                                             == null
                                                                     || compunitFileEntryPath
                                                                                .isEmpty())) {
                                                    String full = compunitFileEntryPath;
                                                    if (compunitFileEntryPath
                                                                .contains( "/" )) {
                                                        compunitFileEntryPath = compunitFileEntryPath
                                                                .substring(
                                                                        compunitFileEntryPath
                                                                                .lastIndexOf(
                                                                                        '/' )
                                                                                + 1 );
                                                    }
                                                    this.addSourceFileEntry( full,
                                                            compunitFileEntryPath );
                                                }
                                            } );
                                } );
                    } catch (IOException ex) {
                        throw new MDBCommonDebugException(
                                NbBundle.getMessage( ProgramFileProcessingException.class,
                                        "ERR_READER_CREATION" ) );
                    }
                }
            }
        } catch (NullPointerException | ProgramFileParsingException ex) {
            throw new MDBCommonDebugException( ex.getMessage(), ex.getCause() );
        } finally {
            if (dwarfReader != null) {
                dwarfReader.clear();
                dwarfReader = null;
            }
            if (dwarfDbg != null) {
                dwarfDbg.dispose();
                dwarfDbg = null;
            }
            if (debugFileMagic != null) {
                debugFileMagic.dispose();
                debugFileMagic = null;
            }
        }
    }

    /**
     * Turns backslashes into slashes, collapses // into /, and applies Unicode NFD decomposition,
     * so C:\src\main.c becomes C:/src/main.c. Null or empty input gives an empty string.
     */
    private String normalizePath( String path )
    {
        if (path != null && !path.isEmpty()) {
            String TempFile = path;
            TempFile = TempFile.replace( "\\", "/" );// replace \ w/ /
            TempFile = TempFile.replace( "//", "/" );// replace // w/ /
            if (!Normalizer.isNormalized( TempFile, Normalizer.Form.NFD )) {
                TempFile = Normalizer.
                        normalize( TempFile, Normalizer.Form.NFD );
            }
            return TempFile;
        }
        return ("");
    }

    /**
     * Opens the file and checks that the header size, a nonzero section count and the section
     * header entry size fit the ELF class, throwing ERR_UNRECOGNIZED_HEADER otherwise. Padded data
     * reading is turned on only when asked for and the header marks a 16-bit dsPIC. I/O and null
     * errors are logged and rethrown wrapped.
     */
    private MDBObjFileReader _initELFReader( String debugFile,
                                             boolean checkPhantomPadNeeded ) throws ProgramFileProcessingException
    {

        MDBObjFileReader elfReader = null;
        try {
            MDBFileMagic magic = new MDBFileMagic(
                    debugFile,
                    false );
            elfReader = new MDBObjFileReader( magic,
                    0L, magic.getReader().length() );
            // check that most of the elf header fields match expected values...
            ElfHeader elfHdr = elfReader.getELFHeader();
            if (elfHdr.e_ehsize != elfHdr.getHeaderSize()
                         || elfHdr.e_shnum == 0
                         || elfHdr.e_shentsize
                                    != ElfSectionHeader
                                            .getSectionHeaderSize(
                                                    elfHdr.elfClass )) {
                throw new ProgramFileProcessingException(
                        NbBundle.getMessage( ProgramFileProcessingException.class,
                                "ERR_UNRECOGNIZED_HEADER" ) );
            }
            elfReader.setDataPadded( checkPhantomPadNeeded
                                             && MDBFileMagic.is16bitDSPIC(
                                                     elfHdr.e_machine,
                                                     elfHdr.e_flags ) );
        } catch (IOException | NullPointerException ex) {
            MDBCommonExceptionTrapLogger.LogException(
                    ex, Level.ALL );
            throw new ProgramFileProcessingException( ex );
        }
        return elfReader;
    }

    /**
     * A name without a directory goes to the base-name search. Otherwise the normalized path is
     * compared with each row through SourceLine.isLineEqual, and a negative line selects every
     * line of the file. No match throws E_NOT_FOUND.
     */
    @Override
    public Collection<ISourceLine> sourceLinesFromFileLine(
            String File, long lLineNumber ) throws MDBCommonDebugException
    {

        // Find all source lines that match the file and line
        Iterator<ISourceLine> lit = this.getSourceLines().iterator();
        LinkedList<ISourceLine> lines = new LinkedList<>();

        waitLineTableReady();
        if (!CommonUtils.fileHasPath( File )) {
            return this.SourceLinesFromAbsoluteFileNameLine( File, lLineNumber );
        }

        String TempFile = normalizePath( File );
        boolean isWindows = Utilities.isWindows();
        while (lit.hasNext()) {
            ISourceLine sl = lit.next();
            if ((lLineNumber < 0
                         && ((SourceLine) sl).
                            isLineEqual( TempFile, isWindows ))
                        || (sl.Line() == lLineNumber && ((SourceLine) sl).isLineEqual(
                                TempFile, isWindows ))) {

                lines.add( new SourceLine( sl ) );
            }
        }

        if (lines.isEmpty()) {
            throw new MDBCommonDebugException( NbBundle.getMessage(
                    ProgramFileProcessingException.class, "ERR_INVALID_LINE_FILE" ),
                    MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND );
        }

        return lines;
    }

    /**
     * Keeps the first row of each Key in encounter order.
     */
    private Collection<ISourceLine> removeDuplicates( Collection<ISourceLine> sourceLines )
    {
        Set<Object> seen = new HashSet<>();
        return sourceLines.stream()
                .filter( e -> (seen.add( createKey( e ) )) )
                .collect( Collectors.toList() );
    }

    /**
     * Rows whose view is not 0 are dropped before deduplication.
     */
    private Collection<ISourceLine> removeMultipleViews( Collection<ISourceLine> sourceLines )
    {
        Set<Object> seen = new HashSet<>();
        return sourceLines.stream()
                .filter( e -> (e.view() == 0L) )
                .filter( e -> (seen.add( createKey( e ) )) )
                .collect( Collectors.toList() );
    }

    private Object createKey( ISourceLine sourceLine )
    {
        return new Key( sourceLine.Line(), sourceLine.Address(), sourceLine.view(),
                sourceLine.Depth(),
                sourceLine.AddressIncrement(), sourceLine.Function(),
                sourceLine.File() );
    }

    /**
     * Identity of a source row for deduplication. equals compares line, address, address
     * increment, function and file; view and depth are held but not compared, so rows differing
     * only in those collapse into the first. hashCode uses line and address, both part of equals.
     */
    private static class Key {

        private final long lineNumber;
        private final Long address;
        private final Long view;
        private final Long depth;
        private final int  addrIncrement;
        private final String file;
        private final String function;

        Key( long lineNumber, long address, long view, long depth, int addressIncrement,
             String function, String file )
        {
            this.lineNumber = lineNumber;
            this.address = address;
            this.view = view;
            this.depth = depth;
            this.addrIncrement = addressIncrement;
            this.function = function;
            this.file = file;
        }

        @Override
        public boolean equals( Object o )
        {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Key key = (Key) o;
            return (lineNumber == key.lineNumber &&
                            addrIncrement == key.addrIncrement &&
                            (address.equals( key.address )) &&
                            function.equals( key.function ) &&
                            file.equals( key.file ));
        }

        @Override
        public int hashCode()
        {
            int result = Integer.hashCode( (int) lineNumber );
            result = 31 * result + address.hashCode();
            return result;
        }
    }

    @Override
    public Collection<ISourceLine> sourceLinesFromFile(
            String File ) throws MDBCommonDebugException
    {
        return this.sourceLinesFromFileLine( File, -1 );
    }

    /**
     * Loads the source file map on first use and logs any failure. On Windows paths compare
     * ignoring case after backslashes become slashes; elsewhere the key must match exactly.
     */
    @Override
    public boolean hasSourceLineWithFilePath( String file )
    {
        if (file == null || file.isEmpty()) {
            return false;
        }
        if (this.m_SourceFileMap.isEmpty()) {
            try {
                this.retrieveSourceFilesMapFromDebugInfo();
            } catch (Exception ex) {
                // log it and carry on
                MDBCommonExceptionTrapLogger.LogException( ex, Level.WARNING );
            }
        }
        if (Utilities.isWindows()) {
            Set<String> paths = this.m_SourceFileMap.keySet();
            if (paths != null && !paths.isEmpty()) {
                String normalized = file.replace( "\\", "/" );
                Iterator<String> it = paths.iterator();
                while (it.hasNext()) {
                    // case-insensitive comparison on windows
                    if (it.next().compareToIgnoreCase( normalized ) == 0) {
                        return true;
                    }
                }
            }
            return false;
        }
        // non windows...
        return (m_SourceFileMap != null && !m_SourceFileMap.isEmpty()
                        ? m_SourceFileMap.containsKey( file )
                        : false);
    }

    /**
     * Loads the map on first use and returns the live map itself.
     */
    @Override
    public Map<String, String> getSourceFileMap()
    {
        if (this.m_SourceFileMap.isEmpty()) {
            try {
                this.retrieveSourceFilesMapFromDebugInfo();
            } catch (Exception ex) {
                // log it and carry on
                MDBCommonExceptionTrapLogger.LogException( ex, Level.ALL );
            }
        }
        return m_SourceFileMap;
    }

    /**
     * Scope stack for lPC as built by buildScopeStack, innermost block first.
     */
    @Override
    public Collection<? extends IScopeBlock> getScopeStack(
            long lPC,
            DebuggerUnifiedRegisterMemory m_Stack ) throws MDBCommonDebugException
    {

        ArrayList<ElfScopeBlock> esb = new ArrayList<>();
        buildScopeStack( lPC, m_Stack, esb );
        return esb;
    }

    public void Update( Object what )
    {
        MemoryEvent e = (MemoryEvent) what;

        if (e.HasAddresses()) {
            Iterator<MemoryRange> i = e.AffectedAddresses().iterator();
            MemoryRange range = i.next();
        }
    }

    @Override
    public IObjectInfo.eObjectType getObjectType()
    {
        return IObjectInfo.eObjectType.ELF_TYPE;
    }

    /**
     * Maps the ELF machine number to an architecture kind; unlisted machines give UNKNOWN_TYPE.
     */
    @Override
    public IObjectInfo.eObjectArchType getObjectArchitecture()
    {

        switch (MDBMagic.get( m_nMachine )) {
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

    /**
     * First special symbol named _main or main with a nonzero address, or null.
     */
    @Override
    public ISymbol getSymbolForMainFunction()
    {

        Iterator<Symbol> it;
        Symbol s;
        if (m_SpecialSymbols != null && !m_SpecialSymbols.isEmpty()) {
            it = m_SpecialSymbols.iterator();
            while (it.hasNext()) {
                s = it.next();
                if ((s.m_Symbol.equals( "_main" )
                             || s.m_Symbol.equals( "main" )) && s.Address() != 0) {
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * SymbolFromName compares queried PCs with this value to decide whether frame-base entries are
     * refreshed from live registers.
     */
    @Override
    public void updateCurrentDebugSessionProgramCounter( long pc )
    {
        this.currentDebugSessionProgramCounter = pc;
    }

    /**
     * First special symbol with exactly this name and a nonzero address, or null.
     */
    public ISymbol getSpecialSymbol( String name )
    {

        Iterator<Symbol> it;
        Symbol s;
        if (m_SpecialSymbols != null && !m_SpecialSymbols.isEmpty()) {
            it = m_SpecialSymbols.iterator();
            while (it.hasNext()) {
                s = it.next();
                if (s.m_Symbol.equals( name ) && s.Address() != 0) {
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * Subprograms flagged as compressed MIPS code, after the line table is ready; empty for other
     * machines.
     */
    @Override
    public ArrayList<MIPS16SubProgramInfo> getMIPSCompressedSubProgramInfo()
    {
        ArrayList<MIPS16SubProgramInfo> mips16subPrograms
                = new ArrayList<>();

        waitLineTableReady();
        if (!m_subProgramInfo.isEmpty() && MDBMagic.get( m_nMachine ) == MDBMagic.EM_MIPS) {
            for (MIPS16SubProgramInfo subprog : m_subProgramInfo) {
                if (subprog.isMIPSCompressedCode()) {
                    mips16subPrograms.add( subprog );
                }
            }
        }
        return mips16subPrograms;
    }

    /**
     * All subprograms in insertion order, after the line table is ready.
     */
    @Override
    public ArrayList<GenericSubProgramInfo> getSubProgramInfo() {
        ArrayList<GenericSubProgramInfo> subPrograms
                = new ArrayList<>();

        waitLineTableReady();
        if (!m_subProgramInfo.isEmpty()) {
            for (GenericSubProgramInfo subprog : m_subProgramInfo) {
                    subPrograms.add( subprog );
            }
        }
        return subPrograms;
        
    }

    @Override
    public GenericSubProgramInfo locateSubProgramInfo(
            long laddress, boolean preferInlined )
    {
        waitLineTableReady();
        return locateSubProgramInfo( laddress, null, preferInlined );
    }

    @Override
    public MutableList<GenericSubProgramInfo> locateTailCallHistory(
            long laddress, GenericSubProgramInfo subprog, boolean preferInlined, boolean strict_thumb_mips16 )
    {
        waitLineTableReady();
        return searchTailCallHistory( laddress, subprog, preferInlined, strict_thumb_mips16 );
    }

    /**
     * True when some subprogram with 16-bit instructions contains the address.
     */
    @Override
    public boolean isCompressedSubProgramLocation( long laddress )
    {
        waitLineTableReady();
        return (locateSubProgramInfo( laddress, null, false, true ) != null);
    }

    public GenericSubProgramInfo locateSubProgramInfo(
            long laddress, String funcName, boolean preferInlined )
    {
        return locateSubProgramInfo( laddress, funcName, preferInlined, false );
    }

    /**
     * Picks the subprogram that best covers laddress. Placeholders spanning 0 to 0xFFFF_FFFF
     * without ranges and unnamed inlined entries are skipped, and with funcName only entries of
     * that name compete. A containing entry replaces the pick when it lacks a less restrictive
     * scope than the pick's range at laddress, when it lies inside that range, or when it is
     * inlined, inlined ones are preferred and the pick is not. Once a pick exists, more than 5
     * consecutive non-containing entries end the scan.
     */
    private GenericSubProgramInfo locateSubProgramInfo(
            long laddress, String funcName, boolean preferInlined, boolean strict_thumb_mips16 )
    {
        SubProgramInfo subprog = null;
        int misses = 0;
        Set<SubProgramInfo> subProgramSource = this.m_subProgramInfo;
        // The 16-bit subset is built on the first strict call and reused afterwards.
        if (strict_thumb_mips16) {
            if (m_subProgram16bitSubset.isEmpty()) {
                this.m_subProgramInfo.stream().filter( subProg -> (subProg.has16bitInstructions()) )
                        .forEachOrdered( thumbProg -> {
                            m_subProgram16bitSubset.add( thumbProg );
                        } );
            }
            subProgramSource = m_subProgram16bitSubset;
        }
        for (SubProgramInfo s : subProgramSource) {
            try {
                if ((s.loPCAddr == 0L && s.hiPCAddr == 0xFFFF_FFFFL && !s.hasRanges())
                        || s.isInlined && s.name.isEmpty()) {
                    continue;
                }

                if (funcName != null && !funcName.isEmpty()) {
                    if (s.containsAddress( laddress )) {
                        if (s.name.equals( funcName )) {
                            if (subprog != null) {
                                if (!s.HasLessRestrictiveScope(
                                        subprog.loPCAddress( laddress ),
                                        subprog.hiPCAddress( laddress ) )) {
                                    subprog = s;
                                    misses = 0;
                                } else {
                                    if ((subprog.loPCAddress( laddress ) <= s.loPCAddr)
                                            && (subprog.hiPCAddress( laddress ) >= s.hiPCAddr)) {
                                        subprog = s;
                                        misses = 0;
                                    } else {
                                        if ((s.isInlined && preferInlined) && !subprog.isInlined) {
                                            subprog = s;
                                            misses = 0;
                                        }
                                    }
                                }
                            } else {
                                subprog = s;
                                misses = 0;
                            }
                        }
                    } else {
                        misses += 1;
                    }
                } else if (s.containsAddress( laddress )) {
                    if (subprog != null) {
                        if (!s.HasLessRestrictiveScope(
                                subprog.loPCAddress( laddress ),
                                subprog.hiPCAddress( laddress ) )) {
                            subprog = s;
                            misses = 0;
                        } else {
                            if ((subprog.loPCAddress( laddress ) <= s.loPCAddr)
                                    && (subprog.hiPCAddress( laddress ) >= s.hiPCAddr)) {
                                subprog = s;
                                misses = 0;
                            } else {
                                if ((s.isInlined && preferInlined) && !subprog.isInlined) {
                                    subprog = s;
                                    misses = 0;
                                }
                            }
                        }
                    } else {
                        subprog = s;
                        misses = 0;
                    }
                } else {
                    misses += 1;
                }
                if (subprog != null) {
                    if (misses > 5) {
                        break;
                    }
                }
            } catch (NullPointerException ex) {
                // skip this entry
            }

        }

        return subprog;
    }

    /**
     * Walks the subprograms containing address with the same choice rules as locateSubProgramInfo
     * and records each pick that is inlined or has only tail calls, other than subprog itself, at
     * the front of the list, so the latest pick comes first. The scan stops after more than 10
     * consecutive misses unless the current pick's low PC at address equals address.
     */
    private MutableList<GenericSubProgramInfo> searchTailCallHistory(
            long address, GenericSubProgramInfo subprog,
            boolean preferInlined, boolean strict_thumb_mips16 )
    {
        final MutableList<GenericSubProgramInfo> inlinedTailCalls
                = ArrayListAdapter.newList();
        SubProgramInfo subprogCandidate = null;
        int misses = 0;
        Set<SubProgramInfo> subProgramSource = m_subProgramInfo;
        if ( strict_thumb_mips16 ) {
            if (m_subProgram16bitSubset.isEmpty()) {
                this.m_subProgramInfo.stream().filter( subProg -> (subProg.has16bitInstructions()) )
                        .forEachOrdered( thumbProg -> {
                            // The 16-bit subset is built once and cached for later calls.
                            m_subProgram16bitSubset.add( thumbProg );
                        } );
            }
            subProgramSource = m_subProgram16bitSubset;
        }
        
        for (SubProgramInfo s : subProgramSource) {
            
            try {
                if ((s.loPCAddr == 0L && s.hiPCAddr == 0xFFFF_FFFFL && !s.hasRanges())
                        || s.isInlined && s.name.isEmpty()) {
                    continue;
                }

                if (s.containsAddress( address )) {
                    if (subprogCandidate != null) {
                        if (!s.HasLessRestrictiveScope(
                                subprogCandidate.loPCAddress( address ),
                                subprogCandidate.hiPCAddress( address ) )) {
                            subprogCandidate = s;
                            misses = 0;
                        } else {
                            if ((subprogCandidate.loPCAddress( address ) <= s.loPCAddr)
                                    && (subprogCandidate.hiPCAddress( address )
                                               >= s.hiPCAddr)) {
                                subprogCandidate = s;
                                misses = 0;
                            } else {
                                if ((s.isInlined && preferInlined) && !subprogCandidate.isInlined) {
                                    subprogCandidate = s;
                                    misses = 0;
                                }
                            }
                        }
                    } else {
                        subprogCandidate = s;
                        misses = 0;
                    }
                    // inlined subprograms and subprograms whose calls are all
                    // tail calls are recorded as tail call history

                    if (subprogCandidate.isInlined || subprogCandidate.hasAllTailCalls()) {
                        if (!subprogCandidate.equals( subprog )) {
                            if (!inlinedTailCalls.contains( subprogCandidate )) {
                                inlinedTailCalls.add( 0, subprogCandidate );
                            }
                        }
                    }
                } else {
                    misses += 1;
                }
                if (subprogCandidate != null) {
                    if (misses > 10) {
                        if (subprogCandidate.loPCAddress( address ) != address) {
                            break;
                        } // alt case... look a little further..
                    }
                }
            } catch (NullPointerException ex) {
                // skip this entry
            }

        }

        return (inlinedTailCalls);
    }

    /**
     * Partition of this image; addressesFromFileLine answers only for this partition unless it is
     * the default one.
     */
    public void setProgramMemoryPartition( CommonEnumerations.eProgramMemoryPartition partition )
    {
        this.programMemoryPartition = partition;
    }

    @Override
    @Deprecated
    public CommonEnumerations.eProgramMemoryPartition getFlashPartition()
    {
        return this.programMemoryPartition;
    }

    @Override
    public CommonEnumerations.eProgramMemoryPartition getProgramMemoryPartition()
    {
        return this.programMemoryPartition;
    }

    public void setSlaveCoreImageId( long id )
    {
        this.slaveCorePramImageId = id;
    }

    @Override
    public long getSlaveCoreImageID()
    {
        return this.slaveCorePramImageId;
    }

    public void set_C_LanguageProducer( String dw_at_producer )
    {
        dwarf_attribute_DW_AT_Producer_C = dw_at_producer;
    }

    public void set_ASM_LanguageProducer( String dw_at_producer )
    {
        dwarf_attribute_DW_AT_Producer_ASM = dw_at_producer;
    }

    @Override
    public String get_C_LanguageProducer()
    {
        // Both producer getters give an empty string rather than null.
        return ((dwarf_attribute_DW_AT_Producer_C != null
                         && !dwarf_attribute_DW_AT_Producer_C.isEmpty())
                        ? dwarf_attribute_DW_AT_Producer_C : "");
    }

    @Override
    public String get_ASM_LanguageProducer()
    {
        return ((dwarf_attribute_DW_AT_Producer_ASM != null
                         && !dwarf_attribute_DW_AT_Producer_ASM.isEmpty())
                        ? dwarf_attribute_DW_AT_Producer_ASM : "");
    }

    @Override
    public String getDebugFile()
    {
        return this.m_DebugFile;
    }

    /**
     * Looks the provider factory up through the global Lookup once and caches the provider for
     * later calls.
     */
    @Override
    public IProgramFile
            getDebugFileProvider() throws IOException, ProgramFileProcessingException
    {

        if (this.m_DebugFileProvider == null) {
            IProgramFileProviderFactory progfact = Lookup.getDefault().
                    lookup( IProgramFileProviderFactory.class );
            this.m_DebugFileProvider = progfact.getProvider(
                    this.m_DebugFile, "" );
        }
        return m_DebugFileProvider;
    }

    @Override
    public DebugParsingEvents.eDebugParsingModes getDebugParsingMode()
    {
        return this.debugParsingMode;
    }

    /**
     * Resolves the types of every symbol in the tree in order: left subtree, the block, right
     * subtree.
     */
    public void resolveReferences( ElfScopeBlock Block )
    {
        if (Block != null) {
            resolveReferences( Block.left );
            resolveReferences( Block.m_Symbols );
            if (ENABLE_DEBUG_LOAD_PERF_DUMP && Block.nodeDepth > resolveReferencesDepth) {
                resolveReferencesDepth = Block.nodeDepth;
            }
            resolveReferences( Block.right );
        }
    }

    /**
     * Resolves each member that is not yet resolved in every struct list.
     */
    public void resolveReferences( Map<Long, ArrayList<Symbol>> Structs )
    {
        Structs.values().stream()
                .forEachOrdered( struct -> {
                    struct.stream()
                            .filter( sym -> (!sym.m_bTypeReferencesResolved) )
                            .forEachOrdered( unresolvedSym -> {
                                resolveReference( unresolvedSym );
                            } );
                } );
    }

    void resolveReferences( Collection<Symbol> Symbols )
    {
        Symbols.stream()
                .filter( sym -> (!sym.m_bTypeReferencesResolved) )
                .forEachOrdered( unresolvedSym -> resolveReference(
                        unresolvedSym ) );
    }

    /**
     * Fills a symbol's type details from the ElfType maps: abstract-origin data first, then the
     * typedef chain, pointer levels, struct and array info and bit fields. The symbol is marked
     * resolved only when a type entry was found and the final type is nonzero, so an unresolved
     * symbol is retried by the next resolveReferences call.
     */
    void resolveReference( Symbol symbol )
    {
        // Set up member vars that we want to already be present

        Symbol absym = m_AbstractEntries.get( symbol.m_AbstractEntry );

        if (absym != null) { // These all have been fully resolved, so just copy them
            symbol.m_Symbol = absym.m_Symbol;
            symbol.m_lClass = absym.m_lClass;
            symbol.m_lType = absym.m_lType;
            symbol.m_lBitmask = absym.m_lBitmask;
            symbol.m_sInfo = absym.m_sInfo;
            symbol.m_aryInfo = absym.m_aryInfo;
            symbol.m_compilerQualifiedName = absym.m_compilerQualifiedName;
        }

        ElfType elfType = null;
        // Follows typedefs from m_lType: each typedef records its name and moves to its base type,
        // and a const type sets boolean flag 1. A zero-size symbol whose entry has type 0 is
        // treated as one typedef step. The loop ends at the first other entry, left in elfType, or
        // with null when the chain reaches an unknown offset.
        while ((elfType = this.getELFType( symbol.m_lType )) != null) {
            if (elfType.isConstType) {
                symbol.setBooleanFlag( 1L );
            }

            // Note: There can be more than two typedef stacks tied to a symbol!
            if (elfType.dvtype == SymbolType.eSymbolClasses.SC_TPDEF.value()) {
                symbol.m_lType = elfType.bstype;
                if (!(elfType.name == null || elfType.name.isEmpty())) {
                    symbol.m_typeDefInfo.typedefName = elfType.name;
                    symbol.m_typeDefFlag = true;
                }
                continue;
            }
            // There are cases where the node in the tree is a typedef but its dvtype field is empty
            if (symbol.m_lSize == 0 && elfType.type == 0L
                             && !symbol.m_typeDefFlag) {
                symbol.m_lType = elfType.bstype;
                if (!(elfType.name == null || elfType.name.isEmpty())) {
                    symbol.m_typeDefInfo.typedefName = elfType.name;
                    symbol.m_typeDefFlag = true;
                }
            }
            break;
        }
        // Dereference to actual type, record pointer info along the way
        long t_type = symbol.m_lType;
        ElfType t_elfType = null;
        // elfType is non-null whenever this loop body runs, because it starts from the type the
        // first loop ended on. Pointer-class levels add their class, target size and base offset
        // to the pointer-class info; plain pointers raise m_ptrDepth and set m_ptrSize; other
        // entries are followed until their base type is 0.
        while ((t_elfType = this.getELFType( t_type )) != null) {
            if (t_elfType.ptrclass != 0L) {
                try {
                    if ( symbol.m_elfPointerClassInfo == null ) {
                        symbol.m_elfPointerClassInfo = new ELFPointerClassInfoDefault();
                    }
                    symbol.m_elfPointerClassInfo.numLevels++;
                    symbol.m_elfPointerClassInfo.pointerClasses.add( t_elfType.ptrclass );
                    symbol.m_elfPointerClassInfo.pointerClassTargetSizes.add( (int) t_elfType.size );
                    symbol.m_elfPointerClassInfo.pointerClassBaseOffsets.add( getPointerClassSymbolBasedOffset( t_elfType.ptrclass ) );
                } catch (NullPointerException ex) {
                    MDBCommonExceptionTrapLogger.LogDebugTraceMessage(
                            String.format(
                                    "ElfDebugInfo::ResolveReference(Symbol symbol Error!"
                                    + " - NullPointerException ignored while capturing Pointer Class information for symbol: %s"
                                    , symbol.m_Symbol )
                            , Optional.of( Color.red ), Level.FINER, true );
                }
                t_type = t_elfType.bstype;
            } else if (t_elfType.dvtype == SymbolType.eDerivedType.ST_PTR.value()) {
                // record pointer size and depth
                symbol.m_ptrSize = (int) t_elfType.size;
                symbol.m_ptrDepth++;
                t_type = t_elfType.bstype;
            } else {
                t_type = t_elfType.bstype;
                if (t_type != 0L) {
                    continue;
                }
                if (t_elfType.typeencoded && t_elfType.size != 0L) {
                    // Note! This is a non-pointer type of some sort...
                    // the non-pointer type level supplies the size information for the symbol
                    symbol.m_lSize = (int) t_elfType.size;
                }
                // An unnamed type entry borrows the name of the final untyped entry as typedef
                // name, when none was recorded yet.
                if (elfType.name.isEmpty() && t_elfType.type == 0
                                       && !t_elfType.name.isEmpty()) {
                    // take the typedef name from the referenced type
                    if (!symbol.m_typeDefFlag) {
                        if (!(t_elfType.name == null || t_elfType.name.isEmpty())) {
                            symbol.m_typeDefInfo.typedefName = t_elfType.name;
                            symbol.m_typeDefFlag = true;
                        }
                    }
                } else if (t_elfType.typeencoded && elfType.name.isEmpty()
                                   && t_elfType.type != 0
                                   && elfType.bstype != 0L
                                   && elfType.dvtype == SymbolType.eDerivedType.ST_ARY.value()
                                   && !t_elfType.name.isEmpty()) {
                    // typedef'd array: the typedef name is found via the array's base type reference
                    ElfType elfTypeDef = this.getELFType( elfType.bstype );
                    if (Optional.ofNullable( elfTypeDef ).isPresent()) {
                        if (elfTypeDef.dvtype == SymbolType.eSymbolClasses.SC_TPDEF.value()) {
                            symbol.m_typeDefInfo.typedefName = elfTypeDef.name;
                            symbol.m_typeDefFlag = true;
                        }
                    }
                }
                break;
            }
        }

        // A typedef'd symbol takes its size from the entry the typedef chain ended on.
        if (symbol.m_typeDefFlag) {
            if (symbol != null && elfType != null
                           && Optional.ofNullable( elfType ).isPresent()) {
                symbol.m_lSize = (int) elfType.size;
            } else if (symbol.m_lType == 0 && symbol.m_sInfo != null
                               && symbol.m_sInfo.m_Index == 0) {
                if (ENABLE_DEBUG_PRINTF_OUTPUT) {
                    System.out.println( "#1 Error in ElfDebugInfo::ResolveReference(Symbol symbol) - ElfType related to typedef does not exist!" );
                }
                if (ENABLE_DEBUG_ASSERT) {
                    assert false : "#1 Error in ElfDebugInfo::ResolveReference(Symbol symbol) - ElfType related to typedef does not exist!";
                } else {
                    MDBCommonExceptionTrapLogger.LogDebugTraceMessage(
                            "ElfDebugInfo::ResolveReference(Symbol symbol" +
                                     " #1 Error in ResolveReference(Symbol symbol)" +
                                     " - ElfType related to typedef does not exist!"
                            , Optional.of( Color.red ), Level.FINER, true );

                }
            }
        }

        ElfType elfTypeIdx = null;
        if (elfType != null) {

            // For aggregates and enums the struct index follows base types through typedefs and
            // pointers to the final entry, whose name becomes m_SType and, when no typedef name
            // was set, the typedef name as well.
            switch (SymbolType.eFundamentalType.get( SymbolType.BaseType( elfType.type ) )) {
            case ST_ENUM:
            case ST_STRUCT:
            case ST_UNION:
            case ST_CLASS:
                if (symbol.m_sInfo == null) {
                    symbol.m_sInfo = new ISymbol.StructInfo();
                }
                symbol.m_sInfo.m_Index = symbol.m_lType;
                symbol.m_sInfo.m_BaseType = SymbolType.BaseType( elfType.type );
                symbol.m_sInfo.m_parentMemory = symbol.m_Memory;

                while ((elfTypeIdx = this.getELFType( symbol.m_sInfo.m_Index )) != null) {
                    if (elfTypeIdx.bstype != 0) {
                        if (elfTypeIdx.dvtype == SymbolType.eSymbolClasses.SC_TPDEF.value()) {
                            symbol.m_lType = elfTypeIdx.bstype;
                            symbol.m_typeDefInfo.typedefName = elfTypeIdx.name;
                            if (!elfTypeIdx.name.isEmpty()) {
                                symbol.m_typeDefFlag = true;
                            }
                        }
                        if (SymbolType.IsPtr( elfTypeIdx.type )) {
                            symbol.m_sInfo.pointerTypeReferenceDetected = true;
                        }
                        symbol.m_sInfo.m_Index = elfTypeIdx.bstype;
                        continue;
                    }
                    break;
                }
                if (elfTypeIdx != null) {
                    symbol.m_sInfo.m_SType = elfTypeIdx.name;
                    if (!(elfTypeIdx.name == null || elfTypeIdx.name.isEmpty())) {
                        if (!symbol.m_typeDefFlag) {
                            symbol.m_typeDefInfo.typedefName = elfTypeIdx.name;
                            symbol.m_typeDefFlag = true;
                        }
                    }
                }
                break;
            default:
                break;
            }

            // Array dimensions keep their low 31 bits; the total is 1 times each nonzero dimension
            // times elfType.size, so dimensions 3 and 4 with size 2 give 24.
            if (elfType.dvtype == SymbolType.eDerivedType.ST_ARY.value()) {
                symbol.m_aryInfo = new ISymbol.ArrayInfo();
                symbol.m_aryInfo.m_lSize = 1L;
                for (int idx = 0; idx < symbol.m_aryInfo.m_lDim.length; idx++) {
                    if ((symbol.m_aryInfo.m_lDim[ idx ] = elfType.dim[ idx ] & 0x7FFF_FFFFL) != 0) {
                        symbol.m_aryInfo.m_lSize *= elfType.dim[ idx ];
                    }
                }
                symbol.m_aryInfo.m_lSize *= elfType.size;
                symbol.m_aryInfo.orphanedDimBounds = elfType.orphanedArrayBounds;
            }

            symbol.m_lType = elfType.type;
            // A bit field gets bitsize shifted left by bitoffset as its mask and class SC_FIELD,
            // unless a mask is already set or it already is a field.
            if (elfType.bitsize != 0 && symbol.m_lBitmask == 0
                           && symbol.m_lClass != SymbolType.eSymbolClasses.SC_FIELD.value()) {
                symbol.m_lBitmask = elfType.bitsize << elfType.bitoffset;
                symbol.m_lClass = SymbolType.eSymbolClasses.SC_FIELD.value();
            }
        } // end if ( elfType != null )
        else if (ENABLE_DEBUG_PRINTF_OUTPUT
                         && (((m_nMachine == MDBMagic.EM_MCHP_PIC.value())
                                      || m_nMachine == MDBMagic.EM_AVR8.value())
                                     && (!SymbolType.IsFcn( symbol.m_lType )
                                                   || (SymbolType.BaseType( symbol.m_lType ) >= SymbolType.eFundamentalType.ST_NOT_DEFINED_1.value())))) {
            symbol.m_lType = SymbolType.eFundamentalType.ST_UNRECOGNIZED.value();
            MDBCommonExceptionTrapLogger.LogDebugTraceMessage(
                    String.format(
                            "Failed to resolve type reference"
                            + " for symbol: %s\n", symbol.Name() )
                    , Optional.empty(), Level.FINE, false, true );
        }

        // resolved once a type could be taken from the ElfType
        if (symbol.m_lType != 0 && elfType != null) {
            symbol.m_bTypeReferencesResolved = true;
        }
    }

    /**
     * Adds up the addresses of every special symbol named by the compiler offset symbol for the
     * pointer class; 0 when the class has none or no such symbol exists.
     */
    private long
            getPointerClassSymbolBasedOffset( long lAddressClass )
    {
        String compilerSymbol;
        long value = 0L;
        if ((compilerSymbol = PointerAddressClassSupport.getCompilerMemOffsetSymbols(
                lAddressClass )) != null && !compilerSymbol.isEmpty()) {
            for (Symbol s : m_SpecialSymbols) {
                if (s.m_Symbol.compareTo( compilerSymbol ) == 0) {
                    value += s.Address();
                }
            }
        }
        return value;
    }

    @Override
    public boolean hasMipsLinkedName( String name )
    {
        return this.symbolNameToMipsLinkedNameMap.get( name ) != null;
    }

    @Override
    public String getMipsLinkedName( String name )
    {
        return this.symbolNameToMipsLinkedNameMap.get( name );
    }

    /**
     * True when an on-demand fetch of name at pc has already failed, as recorded by
     * updateExhaustiveSymbolSearchMap.
     */
    @Override
    public boolean hasSymbolBeenSearchedExhaustively( long pc, String name )
    {
        if (Objects.nonNull( onDemandSymbolFetchFailHistory )) {
            Set<String> names = onDemandSymbolFetchFailHistory.get( pc );
            if (Objects.nonNull( names )) {
                return names.contains( name );
            }
        }
        return false;
    }

    @Override
    public void updateExhaustiveSymbolSearchMap( long pc, String name )
    {
        if (Objects.nonNull( onDemandSymbolFetchFailHistory )) {
            onDemandSymbolFetchFailHistory.computeIfAbsent( pc,
                    k -> new HashSet<>() ).add( name );

        }
    }

    /**
     * Drops the DWARF reader; the next DWARF query recreates it.
     */
    @Override
    public void clearDebugFileReferences()
    {
        if (m_dwarfDbg != null) {
            m_dwarfDbg.dispose();
            m_dwarfDbg = null;
        }
    }

}
