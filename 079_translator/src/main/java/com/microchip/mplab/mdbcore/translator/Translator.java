/*
 * Answers debugger queries about a loaded program by delegating to the symbol tables, line tables
 * and call-frame data of one or more IProgramFile objects: address to source line and back,
 * symbols, labels, types, struct members, arrays, enumerators, function scope bounds and
 * call-stack frames. Program() loads a single file into m_SymbolTable and m_LineTable.
 * MergeProgram() switches to merged mode, where each file's tables go into TreeMaps keyed by a
 * running index, and queries then walk those maps in merge order, either stopping at the first hit
 * or combining results. Program and MergeProgram refuse to run while session, device and stack
 * model are all unset, so Engage() is expected first; it fetches the device and memory models that
 * the stack-walking and scope-resolving code reads. The call-stack methods share m_RangeTable as
 * scratch space, clear it around each use, and refresh target memory before reading frame pointer,
 * stack pointer and return addresses.
 */
package com.microchip.mplab.mdbcore.translator;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.GenericResult;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eFundamentalType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eSymbolClasses;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.DebuggerUnifiedRegisterMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolScope;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.interfaces.IScopeBlock;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderFactory;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException.eTranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackSupport;
import com.microchip.mplab.mdbcore.translator.interfaces.TranslatorExtension;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Registers the class with the NetBeans lookup under both ITranslator and TranslatorExtension, so
 * code asking the default lookup for either interface can find it.
 */
@ServiceProviders({
    @ServiceProvider(service = ITranslator.class),
    @ServiceProvider(service = TranslatorExtension.class)
})
public final class Translator implements TranslatorExtension, Party {

    // Memory model the call-stack code reads the frame pointer, stack pointer and stack contents
    // through. Initialize sets it to the NMMR model for Family.PIC32 and to the file-register
    // model for other families; it stays null for SEE and HCS devices, which makes the call-stack
    // methods throw.
    private MemoryModel m_Stack = null;
    // Register memory handed to symbol-table and line-table lookups so they can resolve locations
    // that depend on the current PC or registers; it is whatever the session lookup supplies,
    // possibly null.
    private DebuggerUnifiedRegisterMemory m_RegMem = null;
    // Program memory model. popCallFrame reads the first instruction word of a function from it,
    // and the last-line finders refuse to run while it is null.
    private MemoryModel m_ProgMem = null;
    private xPIC m_Device = null;
    // Session stored by Engage; its lookup supplies the device, the memory models and the file
    // registers that getCallFrame hands to the call-frame tables.
    private Assembly m_Session = null;
    // Single-file symbol table, set by Program and nulled by ClearAllPrograms; merged mode leaves
    // it as it was and reads m_UberSymbolsMap instead.
    private ISymbolTable m_SymbolTable = null;
    private ILineTable m_LineTable = null;
    private MPLABLogger m_Logger = null;
    private LnToAddr LnToAddr = null;
    // In single-file mode the loaded program; in merged mode the file merged last, so its FP and
    // SP register addresses, debug-other data and file name are the ones the call-stack and
    // code-coverage methods use.
    private IProgramFile m_Program = null;
    // Scratch list of address ranges that the call-stack methods fill, hand to RefreshFromTarget
    // and clear again. Initialize replaces this default instance with one built from the stack
    // model's word size and word increment.
    private MemoryRangeTable m_RangeTable = new MemoryRangeTable();
    // Call-stack support provider built on first request by getCallStackSupportProvider;
    // ClearAllPrograms and releaseCachedDebugFileReferences drop it so it is rebuilt.
    private CallStackSupport m_CSSP = null;
    // Canonical frame address last computed by updateCurrentCallFrameCFA and pushed to the loaded
    // symbol tables; a failed update leaves the previous value.
    private long m_CurrentCFA = 0;

    // Structure holding info for object files with merged symbols and 
    // merged line tables
    private boolean usingMergedObjects = false;
    // Symbol tables of merged files keyed by m_symIdx. Being a TreeMap, values() yields them in
    // ascending key order, which is the merge order, so the first-hit lookups below prefer earlier
    // files.
    private Map<Integer, ISymbolTable> m_UberSymbolsMap = null;
    private Map<Integer, ILineTable> m_UberLinesMap = null;
    private Map<Integer, ICallFrames> m_UberCallFramesMap = null;
    // The maps have separate key counters, and call frames and MIPS16 info are stored only when a
    // file has them, so keys need not line up: if the second of three files has no call frames,
    // the third file's frames get key 1 while its symbol table gets key 2.
    private Map<Integer, Collection<MIPS16SubProgramInfo>> m_UberMIPS16SubProgramMap = null;
    // List of all object files merged
    private LinkedList<String> m_UberObjectFileLocationList = null;
    // tree map holding merged memory usage for *multiple* IProgramfile objects
    private TreeMap<eMemUsageTypes, Collection<MemoryRange>> m_UberMemoryUsage = null;
    // Next free key for each merged map; each put post-increments its counter, and a clearing
    // merge or ClearAllPrograms resets all four to 0.
    private Integer m_symIdx = 0;
    private Integer m_lineIdx = 0;
    private Integer m_cfIdx = 0;
    private Integer m_mips16spiIdx = 0;


    // Creation fails with TranslatorException when the logger cannot be obtained, since the error
    // paths below log through m_Logger. No program is loaded yet; Engage and then Program or
    // MergeProgram must follow.
    public Translator() throws TranslatorException {
        m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.translator");
        if (m_Logger == null) {
            throw new TranslatorException("Error - Initialization of Logger failed.");
        }

        m_Logger.setLevel(Level.FINE);
    }

    // Adds one debug file to the merged set, or replaces the set when clearAllPrograms is true.
    // The file's symbol table, line table, call frames, MIPS16 info and memory ranges are appended
    // to the uber maps, its name is added to the object-file list and it becomes m_Program.
    // Returns the ProgramFileInfoImpl actually stored, which is the argument itself when it
    // already is one. A null argument throws.
    @Override
    public IProgramFile MergeProgram(IProgramFile dbgFile, boolean clearAllPrograms) throws TranslatorException {
        if (dbgFile != null) {
            // Throws only while session, device and stack model are all unset, which is the state
            // before Engage has run.
            if ((m_Stack == null) && (m_Device == null) && (m_Session == null)) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_IMPROPER_INITIALIZATION"));
            }

            
            ProgramFileInfoImpl progInfo = null;
            // A ProgramFileInfoImpl is used as is; any other IProgramFile is wrapped by copying
            // its references into a new ProgramFileInfoImpl, so in merged mode m_Program always
            // ends up a ProgramFileInfoImpl.
            if(dbgFile instanceof ProgramFileInfoImpl){
                progInfo = (ProgramFileInfoImpl)dbgFile;
            }
            else{
                try {
                    progInfo = new ProgramFileInfoImpl();
                    progInfo.setSymbolTableReference(dbgFile.getSymbolTable());
                    progInfo.setLineTableReference(dbgFile.getLineTable());
                    progInfo.setFlashPartitionReference(dbgFile.getFlashPartition());
                    progInfo.setDebugFormat(dbgFile.getDebugFormat());
                    progInfo.setLastModifiedFileStamp(dbgFile.getLastModifiedFileStamp());
                    progInfo.setFileName(dbgFile.getFileName());
                    // Memory usage is taken from the source file through addMemoryUsage; the loop
                    // further down reads it back per eMemUsageTypes value.
                    progInfo.addMemoryUsage(dbgFile);
                    progInfo.setAttributeFlags(dbgFile.getAttributeFlags());
                    progInfo.setCodeBlocksReference(dbgFile.getCodeBlocks());

                    // The subordinate-core image id, the other debug information, call frames, MIPS16
                    // info and the FP/SP addresses are optional. A provider that throws
                    // UnsupportedOperationException (e.g. COFF) gets null, or 0 for the id and the
                    // addresses, instead of failing the merge.
                    try {
                        progInfo.setSlaveCorePartitionImageId(dbgFile.getSlaveCorePartitionImageId());
                    } catch (java.lang.UnsupportedOperationException ex) {
                        progInfo.setSlaveCorePartitionImageId(0);
                    }
                    try {
                        progInfo.setDebugOtherReference(dbgFile.getDebugOther());
                    } catch (java.lang.UnsupportedOperationException ex) {
                        progInfo.setDebugOtherReference(null);
                    }
                    try {
                        progInfo.setCallFramesTableReference(dbgFile.getCallFrames());
                    } catch (java.lang.UnsupportedOperationException ex) {
                        progInfo.setCallFramesTableReference(null);
                    }
                    try {
                        progInfo.setMIPS16SubProgramInfoReference(dbgFile.getDebugOther() != null ? dbgFile.getDebugOther().getMIPSCompressedSubProgramInfo() : null);
                    } catch (java.lang.UnsupportedOperationException ex) {
                        progInfo.setMIPS16SubProgramInfoReference(null);
                    }
                    try {
                        progInfo.setFramePointer(dbgFile.getFPAddr());
                        progInfo.setStackPointer(dbgFile.getSPAddr());
                    } catch (java.lang.UnsupportedOperationException ex) {
                        progInfo.setFramePointer(0);
                        progInfo.setStackPointer(0);
                    }   
                        
                    } catch (Exception ex) {
                        // A failure in any of the mandatory getters above aborts the merge before
                        // any translator state has changed, so the previously loaded program set
                        // stays usable.
                        m_Logger.logp(Level.INFO, this.getClass().getName(),
                            "MergeProgram()", "Operation Failed -  Unable to create IProgramFile object handle.");
                    throw new TranslatorException("Error - Unable to create IProgramFile object handle.");
                }
            }
                
            // From here on queries read the uber maps rather than m_SymbolTable and m_LineTable,
            // and m_Program points at this newest file.
            usingMergedObjects = true;  
            m_Program = progInfo;

            // Restarting the counters makes this file key 0 in each map once the maps are cleared
            // below; without clearing, keys continue from the previous merges.
            if(clearAllPrograms == true){
                m_symIdx = 0;
                m_lineIdx = 0;
                m_cfIdx = 0;
                m_mips16spiIdx = 0;
            }
            // After ClearAllPrograms the collections are null and are rebuilt here; an existing
            // collection is emptied only when clearAllPrograms is true, otherwise earlier files
            // stay in it.
            if (m_UberObjectFileLocationList == null) {
                m_UberObjectFileLocationList = new LinkedList<String>();
            }
            else if(clearAllPrograms == true) {
                m_UberObjectFileLocationList.clear();
            }

            if(m_UberObjectFileLocationList != null && m_Program != null){
                m_UberObjectFileLocationList.add(m_Program.getFileName());
            }
            
            if (m_UberSymbolsMap == null) {
                m_UberSymbolsMap = new TreeMap<Integer, ISymbolTable>();
            } else if (clearAllPrograms == true) {
                m_UberSymbolsMap.clear();
            }
            if (m_UberLinesMap == null) {
                m_UberLinesMap = new TreeMap<Integer, ILineTable>();
            } else if (clearAllPrograms == true) {
                m_UberLinesMap.clear();
            }
            if (m_UberCallFramesMap == null) {
                m_UberCallFramesMap = new TreeMap<Integer, ICallFrames>();
            } else if (clearAllPrograms == true) {
                m_UberCallFramesMap.clear();
            }
            if (m_UberMemoryUsage == null) {
                m_UberMemoryUsage = new TreeMap<eMemUsageTypes, Collection<MemoryRange>>();
            } else if (clearAllPrograms == true) {
                m_UberMemoryUsage.clear();
            }
            if (m_UberMIPS16SubProgramMap == null) {
                m_UberMIPS16SubProgramMap = new TreeMap<Integer, Collection<MIPS16SubProgramInfo>>();
            } else if (clearAllPrograms == true) {
                m_UberMIPS16SubProgramMap.clear();
            }
            
            assert ((m_UberSymbolsMap != null) && (m_UberLinesMap != null) && (m_UberCallFramesMap != null) &&
                    (m_UberMemoryUsage != null) && (m_UberMIPS16SubProgramMap != null));

            // Add the symbol table of the current file to our Symbol Table map
            m_UberSymbolsMap.put(m_symIdx++, progInfo.getSymbolTable());

            // Add the line table of the current file to our Line table map
            m_UberLinesMap.put(m_lineIdx++, progInfo.getLineTable());

            // MIPS16 sub-program info is optional: a null list or an UnsupportedOperationException
            // leaves this file out of m_UberMIPS16SubProgramMap without using up a key.
            try {
                ArrayList<MIPS16SubProgramInfo> mips16Instructions = progInfo.getMIPSCompressedSubProgramInfo();
                if (mips16Instructions != null) {
                    m_UberMIPS16SubProgramMap.put(m_mips16spiIdx++, mips16Instructions);
                }
            } catch (java.lang.UnsupportedOperationException ex) {
            }

            // Now add memoryranges for element in all eMemUsageTypes mem usages
            // maps
            Collection<MemoryRange> mmap = null;
            // Per memory-usage type, the collection returned for the first file is stored by
            // reference and each later file's ranges are added into that stored collection with
            // addAll. eMemUsageTypes.getProxyEnum maps the translator's type to the one the
            // program file takes.
            for (eMemUsageTypes memtype : eMemUsageTypes.values()) {
                mmap = m_UberMemoryUsage.get(memtype);
                if (mmap != null) {
                    mmap.addAll(
                            progInfo.getMemoryUsage(eMemUsageTypes.getProxyEnum(memtype)));
                    m_UberMemoryUsage.put(memtype, mmap);
                } else {
                    m_UberMemoryUsage.put(memtype,
                            progInfo.getMemoryUsage(eMemUsageTypes.getProxyEnum(memtype)));
                }
            }
            // Add current file's call frames
            try {
                // Call frames are stored only when the file has them; getCallFrame then simply has
                // fewer tables to try.
                if (progInfo.getCallFrames() != null) {
                    m_UberCallFramesMap.put(m_cfIdx++, progInfo.getCallFrames());
                }
            } catch (java.lang.UnsupportedOperationException ex) {
            }
            if (!validateSymbolTable()) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_BAD_SYMBOL_TABLE"));
            }
            if (!validateLineTable()) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_BAD_LINE_TABLE"));
            }
            return progInfo;

        } else {
            throw new TranslatorException("Error - IProgramFile object is null.");
        }
    }

    // Loads one debug file in single-file mode, discarding any merged or previous program first.
    // Returns true on success; throws when the file is null, Engage has not run, or the file's
    // symbol table or line table is null.
    @Override
    public boolean Program(IProgramFile dbgFile) throws TranslatorException {
        if (dbgFile != null) {
            if ((m_Stack == null) && (m_Device == null) && (m_Session == null)) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_IMPROPER_INITIALIZATION"));
            }

            // Clear any previous debug files if we have any before programming
            // the new one
            ClearAllPrograms();

            // Single-file mode reads these two fields directly; the uber maps were nulled by
            // ClearAllPrograms just above.
            m_Program = dbgFile;
            m_SymbolTable = dbgFile.getSymbolTable();
            m_LineTable = dbgFile.getLineTable();

            if (!validateSymbolTable()) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_BAD_SYMBOL_TABLE"));
            }
            if (!validateLineTable()) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_BAD_LINE_TABLE"));
            }
            return true;
        } else {
            throw new TranslatorException("Error - IProgramFile object is null.");
        }
    }

    // Whether a symbol table is available for the current mode: at least one merged table in
    // merged mode, else a non-null m_SymbolTable. Symbol queries call this before touching a
    // table.
    private boolean validateSymbolTable() {
        if (usingMergedObjects == true) {
            return (m_UberSymbolsMap != null) && (!m_UberSymbolsMap.isEmpty());
        } else {
            return (m_SymbolTable != null);
        }
    }

    // Line-table counterpart of validateSymbolTable, with the same mode split.
    private boolean validateLineTable() {
        if (usingMergedObjects == true) {
            return (m_UberLinesMap != null) && (!m_UberLinesMap.isEmpty());
        } else {
            return (m_LineTable != null);
        }
    }

    // Returns the translator to its unloaded state: drops the single-file program and tables,
    // leaves merged mode, resets key counters, empties and nulls each merged collection, and
    // discards the cached call-stack provider. Device, session and memory models set by Engage are
    // kept, so a new Program or MergeProgram can follow directly.
    @Override
    public void ClearAllPrograms() {

        m_Program = null;
        m_SymbolTable = null;
        m_LineTable = null;
        m_CSSP = null;

        usingMergedObjects = false;
        m_symIdx = 0;
        m_lineIdx = 0;
        m_cfIdx = 0;
        m_mips16spiIdx = 0;

        if (m_UberObjectFileLocationList != null) {
            m_UberObjectFileLocationList.clear();
            m_UberObjectFileLocationList = null;
        }
        if (m_UberSymbolsMap != null) {
            m_UberSymbolsMap.clear();
            m_UberSymbolsMap = null;
        }
        if (m_UberLinesMap != null) {
            m_UberLinesMap.clear();
            m_UberLinesMap = null;
        }
        if (m_UberCallFramesMap != null) {
            m_UberCallFramesMap.clear();
            m_UberCallFramesMap = null;
        }
        if (m_UberMemoryUsage != null) {
            m_UberMemoryUsage.clear();
            m_UberMemoryUsage = null;
        }
        if (m_UberMIPS16SubProgramMap != null) {
            m_UberMIPS16SubProgramMap.clear();
            m_UberMIPS16SubProgramMap = null;
        }

    }

    // Maps a code address to the file, function and line of its first source-line entry. In merged
    // mode the line tables are tried in merge order and the first that yields a result wins;
    // per-table failures are swallowed and only the overall miss is reported as E_NOT_FOUND.
    @Override
    public synchronized AddrToLn addressToSourceLine(long lAddress) throws TranslatorException {
        AddrToLn Result = null;

        if (!validateLineTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "sourceLinesToAddress()", "*** Operation Failed - Global member m_LineTable is null. Object may not be initialized");
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }
        if (usingMergedObjects == true) {
            for (ILineTable lineTbl : m_UberLinesMap.values()) {
                try {
                    Result = addressToSourceLine(lAddress, lineTbl);
                    if (Result != null) { 
                        return Result;
                    }
                } catch (TranslatorException ex) {
                    // Try next line table
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        } else {
            Result = addressToSourceLine(lAddress, m_LineTable);
        }

        return Result;
    }

    // Looks the address up without register memory, so abstractions are not resolved, and converts
    // only the first returned line. A null or empty result becomes E_NOT_FOUND, and table errors
    // are rewrapped as TranslatorException.
    private AddrToLn addressToSourceLine(long lAddress, final ILineTable lineTable)
            throws TranslatorException {

        AddrToLn Result = null;

        try {
            ILineTable.ProgLinesFromAddr lines
                    = lineTable.sourceLinesFromAddress(lAddress, null);

            if (lines == null || !(lines.result.iterator().hasNext())) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                        eTranslatorException.E_NOT_FOUND);
            } else {
                ISourceLine line = lines.result.iterator().next();
                Result = new AddrToLn();
                Result.file = line.File();
                Result.function = line.Function();
                Result.lLine = line.Line();
                Result.bSuccess = true;
            }
            return Result;
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }
    }

    // Gives the address span of a source line. In merged mode the first line table whose result
    // has bSuccess set wins; in single-file mode a line with no entries comes back with bSuccess
    // false instead of an exception.
    @Override
    public synchronized LnToAddr sourceLineToAddress(String File, long lLine) throws TranslatorException {

        LnToAddr sl2Addr = null;

        if (!validateLineTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "sourceLinesToAddress()", "*** Operation Failed - Global member m_LineTable is null. Object may not be initialized");
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (usingMergedObjects == true) {
            for (ILineTable lineTbl : m_UberLinesMap.values()) {
                try {
                    sl2Addr = sourceLineToAddress(lineTbl, File, lLine);
                    if (sl2Addr.bSuccess) {
                        return sl2Addr;
                    }
                } catch (TranslatorException ex) {
                    // Try next line table
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        } else {
            sl2Addr = sourceLineToAddress(m_LineTable, File, lLine);
        }
        return sl2Addr;
    }

    // The span runs from the address of the first returned entry to that of the last, in the order
    // the table returns them. For entries at 0x200, 0x204 and 0x208 the result is start 0x200, end
    // 0x208; a single entry at 0x300 gives start and end 0x300.
    private LnToAddr sourceLineToAddress(final ILineTable lineTbl,
            String File, long lLine)
            throws TranslatorException {

        Collection<ISourceLine> lines = null;
        LnToAddr Result = new LnToAddr();
        Result.bSuccess = false;

        try {
            lines = lineTbl.sourceLinesFromFileLine(File, lLine);
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }

        if (lines != null) {
            Iterator<ISourceLine> it = lines.iterator();
            if (it.hasNext()) {
                Result.lStartAddr = it.next().Address();
                Result.lEndAddr = Result.lStartAddr;
                Result.bSuccess = true;
                while (it.hasNext()) {
                    Result.lEndAddr = it.next().Address();
                }
            }
        }
        return Result;
    }

    // Returns the members of the struct named Name with each member's address turned into an
    // absolute address. In merged mode tables are tried in order and the first non-empty member
    // list wins; per-table errors are ignored and a total miss throws E_INVALID_STRUCTURE.
    @Override
    public synchronized Collection<ISymbol> getStructMemberInfo(String Name, long lPMAddress, long lStructAddress) throws TranslatorException {

        eTranslatorException excHist = null;
        Collection<ISymbol> stMemInfo = null;

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getStructMemberInfo()",
                    (NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE")));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    stMemInfo = getStructMemberInfo(symbolTbl, Name, lPMAddress, lStructAddress);
                    if (!stMemInfo.isEmpty()) {
                        return stMemInfo;
                    }
                } catch (TranslatorException ex) {
                    // Try next symbol table
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_STRUCTURE"),
                    eTranslatorException.E_INVALID_STRUCTURE);
        } else {
            stMemInfo = getStructMemberInfo(m_SymbolTable, Name, lPMAddress, lStructAddress);
        }
        return stMemInfo;
    }

    // getTypeInfo yields member offsets, and SetAddress adds the base address to each. With
    // lStructAddress 0 the base comes from resolveScope on Name, so dotted names resolve through
    // the struct fields; otherwise the given address is the base. Example: base 0x1000 and a
    // member at offset 4 gives 0x1004. A null member list is returned unchanged.
    private Collection<ISymbol> getStructMemberInfo(final ISymbolTable symbolTbl,
            String Name, long lPMAddress, long lStructAddress)
            throws TranslatorException {

        Collection<ISymbol> members = new ArrayList<ISymbol>();
        long lAddress = lStructAddress;

        try {
            members = symbolTbl.getTypeInfo(Name, lPMAddress);

            if (members != null) {
                if (lStructAddress == 0) {
                    lAddress = resolveScope(symbolTbl, Name, lPMAddress, lStructAddress);
                }
                for (ISymbol sym : members) {
                    sym.SetAddress(sym.Address() + lAddress);
                }
            }
            return members;
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }
    }

    // Collects each symbol whose class is SC_LABEL and whose fundamental type is ST_LABEL, across
    // all loaded tables in merged mode. A lookup error, including having no program, is logged at
    // FINE and yields an empty list instead of an exception.
    @Override
    public Collection<ISymbol> getLabels() {
        LinkedList<ISymbol> labels = new LinkedList<ISymbol>();
        try {
            for (ISymbol s : this.getSymbols()) {
                if (s.Class() == eSymbolClasses.SC_LABEL.value()
                        && s.Type() == eFundamentalType.ST_LABEL.value()) {
                    labels.add(s);
                }
            }
        } catch (TranslatorException ex) {
            m_Logger.logp(Level.FINE, this.getClass().getName(),
                    "getLabels()", ex.getMessage());
        }
        return labels;
    }


    // Returns array information for Name at the given PC. In merged mode the first table with
    // array info wins; an out-of-scope error moves on to the next table, any other error ends the
    // search, and a total miss throws E_OUTOFSCOPE.
    @Override
    public ISymbol.ArrayInfo getArrayInfo(String Name, long lPMAddress) throws TranslatorException {

        ISymbol.ArrayInfo aryInfo = null;

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getArrayInfo()",
                    (NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE")));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    aryInfo = getArrayInfo(symbolTbl, Name, lPMAddress);
                    if (aryInfo != null) {
                        return aryInfo;
                    }

                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() != TranslatorException.eTranslatorException.E_OUTOFSCOPE) {
                        throw new TranslatorException(ex.getMessage(), ex);
                    }
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    eTranslatorException.E_OUTOFSCOPE);
        } else {
            aryInfo = getArrayInfo(m_SymbolTable, Name, lPMAddress);
        }
        return aryInfo;
    }

    // The array info comes from the table, and its m_lAddress is then overwritten with the
    // symbol's address at this PC. When the symbol lookup reports out of scope or finds nothing,
    // the address the table supplied is kept.
    private ISymbol.ArrayInfo getArrayInfo(final ISymbolTable symbolTbl, String Name, long lPMAddress)
            throws TranslatorException {

        ISymbol.ArrayInfo aryInfo = null;

        aryInfo = symbolTbl.ArrayInfo(Name, lPMAddress);
        if (aryInfo != null) {

            try {
                ISymbol sym = symbolTbl.SymbolFromName(Name, lPMAddress, m_RegMem);
                if (sym != null) {
                    aryInfo.m_lAddress = sym.Address();
                }
            } catch (MDBCommonDebugException ex) {
                if (ex.getInternalErrValue() != MDBCommonDebugException.eCommonDbgException.E_OUTOFSCOPE) {
                    throw new TranslatorException(ex.getMessage(), ex);
                }
            }
        }
        return aryInfo;
    }

    // Returns the name of the symbol at an address. Merged mode stops at the first table that
    // returns a name; out-of-scope errors try the next table, other errors abort, and a total miss
    // throws E_NOT_FOUND.
    @Override
    public synchronized String getLabel(long lAddress) throws TranslatorException {

        String Name = null;

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getLabel()",
                    (NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE")));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    Name = getLabel(symbolTbl, lAddress);
                    if (Name != null) {
                        return Name;
                    }

                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() != TranslatorException.eTranslatorException.E_OUTOFSCOPE) {
                        throw new TranslatorException(ex.getMessage(), ex);
                    }
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        } else {
            Name = getLabel(m_SymbolTable, lAddress);
        }
        return Name;
    }

    // The program-memory lookup comes first; its failure is ignored, and a null symbol triggers a
    // second lookup with no memory type, whose errors are rethrown. A null from both lookups
    // returns null instead of throwing.
    private String getLabel(final ISymbolTable symbolTbl, long lAddress)
            throws TranslatorException {

        ISymbol symbol = null;
        try {
            symbol = symbolTbl.SymbolFromAddress(lAddress, ISymbol.eSymbolMemory.PROGRAM);
        } catch (MDBCommonDebugException ex) {
            // Don't return right away. Try data memory. Data RAM memory is getting
            // mapped to Program memory somewhere in the symbol table parsing
            // and searches by program memory address will fail for ram labels
        }
        if (symbol == null) {

            try {
                symbol = symbolTbl.SymbolFromAddress(lAddress, null);
            } catch (MDBCommonDebugException ex) {
                throw new TranslatorException(ex.getMessage(), ex);
            }
        }
        return (symbol != null) ? symbol.Name() : null;

    }

    /**
     * Resolves the address of a symbol name that may contain struct fields.
     *
     * @param SymbolName String (input)
     * @param lPMAddress long (input)
     * @param lSymbolAddress long (input)
     * @return the resolved address
     */
    @Override
    public long resolveScope(String SymbolName, long lPMAddress, long lSymbolAddress) throws TranslatorException {
        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "resolveScope()", (NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE")));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }

        // The first table whose resolution does not throw supplies the result. An out-of-scope
        // error ends the search at once, while not-found and other errors fall through to the next
        // table.
        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    return resolveScope(symbolTbl, SymbolName, lPMAddress, lSymbolAddress);
                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() == eTranslatorException.E_OUTOFSCOPE) {
                        throw new TranslatorException(ex);
                    }
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        } else {
            return resolveScope(m_SymbolTable, SymbolName, lPMAddress, lSymbolAddress);
        }
    }

    // Splits SymbolName at '.', '->' and at an index expression followed by either, then adds the
    // root symbol's address and, per field, the matching member offset to lSymbolAddress. Example:
    // "a.b->c" gives a, b and c; with lSymbolAddress 0, a at 0x800, b at offset 4 in a's type and
    // c at offset 2 in the type of a.b, the result is 0x806. For "arr[2].x" the index text is
    // dropped, giving arr and x.
    private long resolveScope(final ISymbolTable symbolTbl, String SymbolName, long lPMAddress, long lSymbolAddress)
            throws TranslatorException {

        long lScopeAddress = lSymbolAddress;
        ISymbol symbol = null;
        Collection<ISymbol> colStruct = null;
        String qualifiedName = "";
        // Regex to split a name into its distinct fields, separated by '.',
        // '->' or an index expression followed by either of them
        String sfields[] = (SymbolName.split("\\[[0-9,a-z,A-Z].*?\\]\\.|\\[[0-9,a-z,A-Z].*?\\]\\->|\\.|->"));

        if ((sfields != null) && (sfields.length > 0)) {
            qualifiedName = sfields[0];
            // Nulling the root entry makes the field loop below skip it, since its address is
            // added separately.
            sfields[0] = null;
        } else {
            qualifiedName = SymbolName.substring(0, SymbolName.length());
        }

        try {
            symbol = symbolTbl.SymbolFromName(qualifiedName, lPMAddress, m_RegMem);
        } catch (MDBCommonDebugException ex) {
            m_Logger.logp(Level.FINE, this.getClass().getName(),
                    "resolveScope()", NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"), ex);
            throw new TranslatorException(ex.getMessage(), ex);
        }


        if (symbol == null) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        }
        // lSymbolAddress acts as an extra offset, so passing 0 yields the plain symbol address
        // plus field offsets.
        lScopeAddress += symbol.Address();

        if (sfields.length > 1) {
            for (String subfield : sfields) {
                if (subfield != null && !subfield.isEmpty()) {
                    try {
                        // Type info is looked up by the qualified name built so far, so each field
                        // is searched in the type reached through the previous fields.
                        colStruct = symbolTbl.getTypeInfo(qualifiedName, lPMAddress);
                    } catch (MDBCommonDebugException ex) {
                        throw new TranslatorException(ex.getMessage(), ex);
                    }

                    if (colStruct != null) {
                        for (ISymbol sym : colStruct) {
                            // Member names are compared exactly; when none matches, no offset is
                            // added but the qualified name is still extended and the walk
                            // continues.
                            if (subfield.compareTo(sym.Name()) == 0) {

                                lScopeAddress += sym.Address();
                                break;
                            }
                        }
                        qualifiedName += ("." + subfield);
                    } else {
                        throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_FAILED"),
                                eTranslatorException.E_FAILED);
                    }
                }
            }
        }
        return lScopeAddress;
    }

    // Returns the address of Name from the first table whose lookup does not throw. The helper
    // returns 0, not an exception, when a table has no symbol for the name, and that result also
    // ends the merged search at that table.
    @Override
    public long getAddressFromSymbol(String Name) throws TranslatorException {

        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    return getAddressFromSymbol(symbolTbl, Name);
                } catch (TranslatorException ex) {
                    // Try next symbol table
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        } else {
            return getAddressFromSymbol(m_SymbolTable, Name);
        }
    }

    // Looks the name up with PC 0. An E_NULL_MEM_PARAM error from the table is tolerated and leads
    // to a result of 0; other table errors are rethrown.
    private synchronized long getAddressFromSymbol(final ISymbolTable symbolTbl, String Name)
            throws TranslatorException {

        long lAddress = 0;
        try {
            if (!validateSymbolTable()) {
                m_Logger.logp(Level.INFO, this.getClass().getName(),
                        "getAddressFromSymbol()", (NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE")));
                throw new TranslatorException((NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE")));
            }

            ISymbol symbol = symbolTbl.SymbolFromName(Name, 0, m_RegMem);

            if (symbol != null) {
                lAddress = symbol.Address();
            }

        } catch (MDBCommonDebugException ex) {
            MDBCommonDebugException.eCommonDbgException internalErrValue = ex.getInternalErrValue();
            MDBCommonDebugException.eCommonDbgException eErrors = ex.eErrors;
            if (internalErrValue != MDBCommonDebugException.eCommonDbgException.E_NULL_MEM_PARAM) {
                throw new TranslatorException(ex.getMessage(), ex);
            }
        }
        return lAddress;
    }

    // Returns the address of the symbol whose name equals Label exactly. Merged mode takes the
    // first table that holds the label; a total miss throws E_NOT_FOUND.
    @Override
    public synchronized long getAddressFromLabel(String Label) throws TranslatorException {

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getAddressFromLabel()",
                    (NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE")));
            throw new TranslatorException((NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE")));
        }

        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    return getAddressFromLabel(symbolTbl, Label);
                } catch (TranslatorException ex) {
                    // Try next symbol table
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        } else {
            return getAddressFromLabel(m_SymbolTable, Label);
        }
    }

    // The scan runs through all symbols without an early exit, so when several symbols share the
    // name, the last one in the table's order supplies the address.
    private long getAddressFromLabel(final ISymbolTable symbolTbl, String Label)
            throws TranslatorException {

        ISymbol symbol = null;

        // We need to iterate through all the symbols and search names explicitly
        // to ensure we find a symbol to match.
        Collection<ISymbol> symbols
                = symbolTbl.getSymbols(eSymbolScope.SYMBOLS_ALL.value(), 0);

        for (ISymbol s : symbols) {
            if (s.Name().compareTo(Label) == 0) {
                symbol = s;
            }
        }

        if (symbol == null) {
            m_Logger.logp(Level.FINE, this.getClass().getName(),
                    "getAddressFromLabel()", NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"));

            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        }
        return symbol.Address();

    }

    // Returns all source lines. Merged mode concatenates each table's lines in merge order,
    // skipping tables that fail or are empty, and throws E_NOT_FOUND only when none contributes
    // anything.
    @Override
    public synchronized Collection<ISourceLine> getSourceLines() throws TranslatorException {

        LinkedList<ISourceLine> lines = new LinkedList<ISourceLine>();

        if (!this.validateLineTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getSourceLines()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (usingMergedObjects == true) {
            for (ILineTable lineTbl : m_UberLinesMap.values()) {
                try {
                    lines.addAll(getSourceLines(lineTbl));
                } catch (TranslatorException ex) {
                    // Try next file symbol info
                }
            }
            if (lines.isEmpty()) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                        eTranslatorException.E_NOT_FOUND);
            }
            return lines;
        } else {
            return getSourceLines(m_LineTable);
        }
    }

    // A null collection from the table throws E_FAILED and an empty one throws E_NOT_FOUND, so
    // this helper never hands back an empty collection.
    private Collection<ISourceLine> getSourceLines(final ILineTable lineTbl)
            throws TranslatorException {

        Collection<ISourceLine> lines = lineTbl.getSourceLines();

        if (lines == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getSourceLines()", NbBundle.getMessage(TranslatorException.class, "EXC_BAD_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_BAD_LINE_TABLE"), eTranslatorException.E_FAILED);
        } else if (lines.isEmpty()) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        }
        return lines;
    }

    // Finds the enumerator of type Name whose value equals lValue. Enumerators flagged as
    // compiler-propagated constants are matched on their constant, cut to the bit width of lValue
    // with a sign check; other enumerators are matched by comparing their address field with
    // lValue. No match throws E_NOT_FOUND.
    @Override
    public synchronized String getEnumeratorFromValue(String Name, long lPMAddress, long lValue) throws TranslatorException {

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "symbolFromAddress()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }
        TreeMap<Long, String> map = new TreeMap<Long, String>();

        Collection<ISymbol> TypeInfo = getTypeInfo(Name, lPMAddress);

        long lMsbBit = 0;
        // mask gets a 1 for each bit up to the highest set bit of lValue. For lValue 5 the highest
        // bit is 4, the loop shifts three times, mask becomes 8 and then 7. For lValue 0 or a
        // negative value the loop is skipped and mask stays 1.
        long ltemp = lMsbBit = Long.highestOneBit(lValue);
        long lBitCount = Long.bitCount(lValue);
        long mask = 1;
        if (ltemp > 0) {
            while (ltemp != 0) {
                ltemp = ltemp >> 1;
                mask <<= 1;
            }
            mask--;
        }
        // The sign bit sets the width used to read constants: 16-bit without a device, otherwise
        // from the file-register word size, widened when lValue's highest bit lies above the word.
        // For word size 1 and lValue 0x1FF, the highest bit 0x100 exceeds 0x80, so signBit becomes
        // 0x8000.
        long wordSize = 2;//default 2-bytes.
        long signBit = 0x8000;//default 16 bit.
        long constMask = 0x7FFF;
        if (m_Device != null) {
            wordSize = m_Device.getMemTraits().getFileRegsWordTraits().getWordSize();
            if (wordSize == 1) {
                signBit = 0x80;
                if (lMsbBit > 0x8000) {
                    signBit = 0x80000000L;
                    constMask = 0x7FFFFFFF;
                } else if (lMsbBit > 0x80) {
                    signBit = 0x8000;
                    constMask = 0x7FFF;
                } else {
                    signBit = 0x80;
                    constMask = 0x7F;
                }

            } else if (wordSize == 2) {
                if (lMsbBit > 0x8000) {
                    signBit = 0x80000000L;
                    constMask = 0x7FFFFFFF;
                } else {
                    signBit = 0x8000;
                    constMask = 0x7FFF;
                }
            } else if (wordSize == 4) {
                signBit = 0x80000000L;
                constMask = 0x7FFFFFFF;
            }
        }

        for (ISymbol sym : TypeInfo) {
            // flag bit 0 marks a compiler propagated constant value
            if ((sym.getBooleanFlags() & 1L) != 0) {
                long constVal = sym.getCompilerPropegatedConstValue();
                long lConstMsbBit = Long.highestOneBit(constVal);
                // A constant with the sign bit set matches when lValue carries the same sign bit
                // and the constant cut to lValue's bits equals lValue. Example: word size 2 and
                // lValue 0xFFFF give signBit 0x8000 and mask 0xFFFF; a constant of -1 has that bit
                // set and -1 & 0xFFFF is 0xFFFF, so it matches.
                if (((signBit & constVal) == signBit)) {//sign bit is set.
                    if (((signBit & constVal) == (signBit & lValue))//is sign bits are equivalent
                            && (constVal & mask) == lValue) {//and is constant matches magnitude of input value.
                        return sym.Name();
                    }
                } else {//sign bit is not set.   
                    // A constant without the sign bit also needs the same highest set bit as
                    // lValue: constant 3 matches lValue 3 (both top out at bit value 2, and 3 & 3
                    // is 3), while constant 7 does not match lValue 3.
                    if ((lMsbBit == lConstMsbBit)//are the msb bits equivalent
                            && (constVal & mask) == lValue) {//and is constant matches magnitude of input value.                                   
                        return sym.Name();
                    }

                }
            } else if (sym.Address() == lValue) {
                // Enumerators without the constant flag hold their value in the address field.
                return sym.Name();
            }
        }
        throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_ENUM_NOT_FOUND"),
                eTranslatorException.E_NOT_FOUND);

    }

    // Returns the source lines for an address; with bResolveAbstractions the register memory is
    // passed so the line table can resolve PC-dependent entries. Merged mode returns the first
    // table with a non-empty result and throws E_NOT_FOUND otherwise; single-file mode may return
    // an empty result.
    @Override
    public synchronized SrcLinesFromAddr sourceLinesFromAddress(long lAddress, boolean bResolveAbstractions) throws TranslatorException {

        SrcLinesFromAddr slFromAddr = null;

        if (!validateLineTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "sourceLinesFromAddress()",
                    NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }
        if (usingMergedObjects == true) {
            for (ILineTable lineTbl : m_UberLinesMap.values()) {
                try {
                    slFromAddr = sourceLinesFromAddress(lineTbl, lAddress, bResolveAbstractions);
                    if (!slFromAddr.result.isEmpty()) {
                        return slFromAddr;
                    }

                } catch (TranslatorException ex) {
                    // Try next file symbol info
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        } else {
            slFromAddr = sourceLinesFromAddress(m_LineTable, lAddress, bResolveAbstractions);
        }
        return slFromAddr;
    }

    // A null result from the table is treated as a bad line table and thrown; an empty one is
    // wrapped and returned as is.
    private SrcLinesFromAddr sourceLinesFromAddress(final ILineTable lineTbl, long lAddress, boolean bResolveAbstractions)
            throws TranslatorException {

        SrcLinesFromAddr result = null;
        ILineTable.ProgLinesFromAddr lines = null;

        try {
            lines = lineTbl.sourceLinesFromAddress(lAddress,
                    (bResolveAbstractions ? m_RegMem : null));

        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }

        if (lines == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "SourceLinesFromAddress()",
                    NbBundle.getMessage(TranslatorException.class, "EXC_BAD_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_BAD_LINE_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }
        result = new ITranslator.SrcLinesFromAddr(lines);
        return result;
    }

    // Returns the entries for a file and line. Merged mode returns the first non-empty collection
    // and throws E_NOT_FOUND when no table has any; single-file mode may return an empty
    // collection.
    @Override
    public synchronized Collection<ISourceLine> sourceLinesFromFileLine(String File, long lLine) throws TranslatorException {

        Collection<ISourceLine> slFromfl = null;

        if (!validateLineTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "sourceLinesFromFileLine()", (NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE")));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (usingMergedObjects == true) {
            for (ILineTable lineTbl : m_UberLinesMap.values()) {
                try {
                    slFromfl = sourceLinesFromFileLine(lineTbl, File, lLine);

                    if (!slFromfl.isEmpty()) {
                        return slFromfl;
                    }

                } catch (TranslatorException ex) {
                    // Try next file symbol info
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_LINE_NOT_FOUND"), eTranslatorException.E_NOT_FOUND);
        } else {
            slFromfl = sourceLinesFromFileLine(m_LineTable, File, lLine);
        }
        return slFromfl;
    }

    // Table errors are rewrapped, and a null collection throws as a bad line table; an empty one
    // passes through.
    private Collection<ISourceLine> sourceLinesFromFileLine(final ILineTable lineTbl, String File, long lLine)
            throws TranslatorException {

        Collection<ISourceLine> lines = null;

        try {
            lines = lineTbl.sourceLinesFromFileLine(File, lLine);
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }

        if (lines == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "sourceLinesFromFileLine()",
                    NbBundle.getMessage(TranslatorException.class, "EXC_BAD_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_BAD_LINE_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        return lines;
    }

    // Returns the symbol at an address in the given memory. Merged mode returns the result of the
    // first table that does not throw; since the helper throws for a missing symbol, that is the
    // first table holding one.
    @Override
    public ISymbol symbolFromAddress(long lAddress, ISymbol.eSymbolMemory memType) throws TranslatorException {

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "symbolFromAddress()", (NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE")));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }
        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    return symbolFromAddress(symbolTbl, lAddress, memType);
                } catch (TranslatorException ex) {
                    // Try next symbol table
                }
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"), eTranslatorException.E_NOT_FOUND);
        } else {
            return symbolFromAddress(m_SymbolTable, lAddress, memType);
        }
    }

    // Each miss throws: table errors are rewrapped and a null symbol becomes E_NOT_FOUND. Only
    // errors other than E_NOT_FOUND are logged, keeping routine misses out of the log.
    private ISymbol symbolFromAddress(final ISymbolTable symbolTbl, long lAddress, ISymbol.eSymbolMemory memType)
            throws TranslatorException {

        ISymbol symbol;

        try {
            symbol = symbolTbl.SymbolFromAddress(lAddress, memType);
        } catch (MDBCommonDebugException ex) {

            if (ex.getInternalErrValue() != MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND) {
                m_Logger.logp(Level.FINE, this.getClass().getName(),
                        "GetSymbolFromAddress()", ex.getMessage());
            }
            throw new TranslatorException(ex.getMessage(), ex);
        }
        if (symbol == null) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        }

        return symbol;
    }

    // Looks up a symbol by name at PC lPC. Merged mode returns the first non-null symbol. An
    // out-of-scope error from any table is kept and thrown if no table has the symbol, so a caller
    // can tell a symbol that exists but is out of scope from one that is absent; otherwise the
    // miss is E_NOT_FOUND.
    @Override
    public synchronized ISymbol symbolFromName(String Name, long lPC) throws TranslatorException {

        ISymbol symbol = null;
        TranslatorException pendingExc = null;

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "symbolFromName()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTable : m_UberSymbolsMap.values()) {
                try {
                    symbol = symbolFromName(symbolTable, Name, lPC);
                    if (symbol != null) {
                        return symbol;
                    }
                } catch (TranslatorException ex) {
                    // Keep an out of scope error to report if no symbol table
                    // has the symbol; other errors move on to the next table.
                    if (ex.getInternalErrValue() == eTranslatorException.E_OUTOFSCOPE) {
                        pendingExc = new TranslatorException(ex);
                    }
                }
            }
            if (pendingExc != null) {
                throw pendingExc;
            }
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        } else {
            symbol = symbolFromName(m_SymbolTable, Name, lPC);
        }
        return symbol;
    }

    // For the name main the table's dedicated main-function symbol is preferred; failing that,
    // main is looked up if it exists, else _main. Any other name is a plain lookup. A missing
    // symbol is logged and returned as null, not thrown.
    private ISymbol symbolFromName(final ISymbolTable symbolTable, String Name, long lPC)
            throws TranslatorException {

        ISymbol symbol = null;

        try {
            if (Name.compareTo("main") == 0) {
                if ((symbol = symbolTable.getSymbolForMainFunction()) == null) {
                    if (symbolTable.symbolExists("main", lPC, m_RegMem)) {
                        symbol = symbolTable.SymbolFromName("main", lPC, m_RegMem);
                    } else {
                        symbol = symbolTable.SymbolFromName("_main", lPC, m_RegMem);
                    }
                }
            } else {
                symbol = symbolTable.SymbolFromName(Name, lPC, m_RegMem);
            }

            if (symbol == null) {
                m_Logger.logp(Level.INFO, this.getClass().getName(),
                        "symbolFromName()", (NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND")), eTranslatorException.E_NOT_FOUND);
            }
            return symbol;
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }
    }

    // Shorthand for all symbols regardless of scope, with PC 0.
    @Override
    public synchronized Collection<ISymbol> getSymbols() throws TranslatorException {

        return getSymbols(eSymbolScope.SYMBOLS_ALL.value(), 0);
    }

    // Merged mode unions the symbols of each table whose lookup succeeds, in merge order; tables
    // that fail or return none are skipped, and only an empty union throws E_NOT_FOUND.
    @Override
    public synchronized Collection<ISymbol> getSymbols(long lScope, long lPC) throws TranslatorException {

        Collection<ISymbol> allSymbols = new LinkedList<ISymbol>();

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getSymbols()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }

        if (usingMergedObjects == true) {
            Collection<ISymbol> symbols = null;
            for (ISymbolTable symbolTable : m_UberSymbolsMap.values()) {
                try {
                    symbols = getSymbols(symbolTable, lScope, lPC);
                    if (symbols != null) {
                        allSymbols.addAll(symbols);
                    }
                } catch (TranslatorException ex) {
                    // Try next file symbol info
                }
            }
            if (allSymbols.isEmpty()) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"), eTranslatorException.E_NOT_FOUND);
            }
            return allSymbols;
        } else {
            return getSymbols(m_SymbolTable, lScope, lPC);
        }
    }

    // Finds a symbol by exact name among the SYMBOLS_SPECIAL scope, searching tables in merge
    // order; tables that fail are skipped and a total miss throws E_NOT_FOUND.
    @Override
    public synchronized ISymbol getSpecialSymbol(final String Name)
            throws TranslatorException {
        Collection<ISymbol> symbols;
        ISymbol symbol = null;

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getSymbols()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }

        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTable : m_UberSymbolsMap.values()) {
                try {
                    if ((symbols = getSymbols(symbolTable, eSymbolScope.SYMBOLS_SPECIAL.value(),
                            0)) == null) {
                        continue;
                    }
                    for (ISymbol s : symbols) {
                        if (s != null && s.Name().equals(Name)) {
                            return s;
                        }
                    }
                } catch (TranslatorException ex) {
                    // Try next file symbol info
                }
            }
        } else {
            if ((symbols = getSymbols(m_SymbolTable, eSymbolScope.SYMBOLS_SPECIAL.value(),
                    0)) != null) {
                for (ISymbol s : symbols) {
                    if (s != null && s.Name().equals(Name)) {
                        return s;
                    }
                }
            }

        }
        throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"), eTranslatorException.E_NOT_FOUND);
    }

    // Throws for a null collection and E_NOT_FOUND for an empty one, so callers get only non-empty
    // results.
    private Collection<ISymbol> getSymbols(final ISymbolTable symbolTable, long lScope, long lPC)
            throws TranslatorException {

        Collection<ISymbol> symbols = null;

        symbols = symbolTable.getSymbols(lScope, lPC);
        if (symbols == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getSymbols()", NbBundle.getMessage(TranslatorException.class, "EXC_BAD_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_BAD_SYMBOL_TABLE"));
        } else if (symbols.isEmpty()) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        }

        return symbols;
    }

    // Returns the struct description for a type name from the first table that has one, or null
    // when none has; here a miss is not an exception.
    @Override
    public synchronized ISymbol.StructInfo getStructInfoByName(String typeName) throws TranslatorException {

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getTypeInfo()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }


        if (usingMergedObjects == true) {
            ISymbol.StructInfo stinfo = null;
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                if ((stinfo = getStructInfoByName(symbolTbl, typeName)) != null) {
                    return stinfo;
                }
            }
            return null;
        } else {
          return getStructInfoByName(m_SymbolTable, typeName);
        }
    }
    
    // Returns the members of a struct with absolute addresses based at structAddr. Merged mode
    // copies the first non-empty member list into a new ArrayList and returns it, or null when no
    // table has members; table errors are not caught here and end the search.
    @Override
    public synchronized Collection<ISymbol> getStructMembers(ISymbol.StructInfo stinfo, long structAddr) throws TranslatorException {

        ArrayList<ISymbol> typeInfo = new ArrayList<ISymbol>();
        Collection<ISymbol> members = null;
        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getTypeInfo()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }
        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                members = getStructMembers(symbolTbl, stinfo, structAddr);
                if (members != null && !members.isEmpty()) {
                    typeInfo.addAll(members);
                    return typeInfo;
                }
            }
            return null;
        } else {
            return getStructMembers(m_SymbolTable, stinfo, structAddr);

        }
    }

    // Returns the type information for Name at lPC; the same data serves as struct members in
    // getStructMemberInfo and as enumerators in getEnumeratorFromValue. Merged mode unions the
    // results of all tables, an out-of-scope error aborts, and an empty union throws E_NOT_FOUND.
    @Override
    public synchronized Collection<ISymbol> getTypeInfo(String Name, long lPC) throws TranslatorException {

        ArrayList<ISymbol> typeInfo = new ArrayList<ISymbol>();

        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getTypeInfo()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }


        if (usingMergedObjects == true) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    typeInfo.addAll(getTypeInfo(symbolTbl, Name, lPC));
                } catch (TranslatorException ex) {
                    // An out of scope error ends the search; others move on
                    // to the next symbol table.
                    if (ex.getInternalErrValue() == eTranslatorException.E_OUTOFSCOPE) {
                        throw new TranslatorException(ex);
                    }
                }
            }
            if (typeInfo == null || typeInfo.isEmpty()) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                        eTranslatorException.E_NOT_FOUND);
            } else {
                return typeInfo;
            }
        } else {
            return getTypeInfo(m_SymbolTable, Name, lPC);

        }
    }

    private ISymbol.StructInfo getStructInfoByName(final ISymbolTable symbolTbl,
            String typeName) throws TranslatorException {
        Collection<ISymbol> symbols = null;
        return symbolTbl.getStructInfoByName(typeName);
    }

    // Adds structAddr to each member's address via SetAddress; null or empty results are returned
    // unchanged.
    private Collection<ISymbol> getStructMembers(final ISymbolTable symbolTbl,
            ISymbol.StructInfo stinfo, long structAddr) throws TranslatorException {
        Collection<ISymbol> symbols = null;

        try {
            symbols = symbolTbl.getStructMembers(stinfo);
            if (symbols != null && !symbols.isEmpty()) {
                for (ISymbol s : symbols) {
                    s.SetAddress(structAddr + s.Address());
                }
            }
            return symbols;
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }
    }

    // Null and empty results both throw E_NOT_FOUND, so merged callers can skip a table simply by
    // catching.
    private Collection<ISymbol> getTypeInfo(final ISymbolTable symbolTbl,
            String Name, long lPC) throws TranslatorException {
        Collection<ISymbol> symbols = null;

        try {
            symbols = symbolTbl.getTypeInfo(Name, lPC);
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }

        if (symbols == null || symbols.isEmpty()) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    eTranslatorException.E_NOT_FOUND);
        }
        return symbols;
    }

    // Returns the address ranges a program uses for one memory-usage type. Merged mode returns the
    // combined collection built by MergeProgram, which may be null for a type no file reported;
    // single-file mode asks m_Program through the proxy enum. No program throws.
    @Override
    public synchronized Collection<MemoryRange> getMemoryUsage(eMemUsageTypes memType) throws TranslatorException {

        Collection<ISymbol> symbols = null;

        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getMemoryUsage()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }
        if (usingMergedObjects == true) {
            return (m_UberMemoryUsage != null ? m_UberMemoryUsage.get(memType) : null);
        }
        return (m_Program.getMemoryUsage(eMemUsageTypes.getProxyEnum(memType)));
    }

    // Same as the three-argument form with the stack refresh enabled.
    @Override
    public ICallFrames.DWARFCallFrameInfo updateMIPSCallStack(long lPC, int numRegs)
            throws TranslatorException {
        return updateMIPSCallStack(lPC, numRegs, false);
    }
    
    // Builds the starting DWARF call-frame state for Family.PIC32: it reads the FP and SP register
    // contents, optionally refreshes the used stack area into file registers, then reads numRegs
    // core registers from the NMMR model into alCoreRegs. m_Device must be set, as it is read
    // before any check. Throws for a missing program, stack model or range table, a missing _stack
    // symbol, or a zero FP or SP value.
    @Override
    public ICallFrames.DWARFCallFrameInfo updateMIPSCallStack(long lPC, int numRegs, boolean skipStackUpdate)
            throws TranslatorException {
        
        ICallFrames.DWARFCallFrameInfo cfd = new ICallFrames.DWARFCallFrameInfo(numRegs, m_Device.getFamily(), null);
        ISymbol spInit = null;

        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "updateMIPSCallStack()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
        }
        if (m_Stack == null) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                    "EXC_UNINITIALIZED_REGISTER_MEMORY"));
        }

        if (m_Device.getFamily() != Family.PIC32) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_DEVICE_FAMILY"));
        }

        if (m_RangeTable == null) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_RANGE_TABLE"));
        }
        // Starts from an empty range table, since it is scratch space shared by the call-stack
        // methods.
        m_RangeTable.Clear();

        long base = 0;
        long fp = 0;
        long sp = 0;
        int winc = m_Stack.WordIncrement();
        int wsize = m_Stack.WordSize();

        Family family = m_Device.getFamily();

        // 1. Check for the _stack symbol
        if (family == Family.PIC32) {
            // The _stack symbol is taken from the special symbols visible at lPC; its address is
            // the stack start used as base below.
            for (ISymbol s : getSymbols(eSymbolScope.SYMBOLS_SPECIAL.value(), lPC)) {
                if (s.Name().compareTo("_stack") == 0) {
                    spInit = s;
                    break;
                }
            }
        }
        if (spInit != null) {
            base = spInit.Address();            // get stack start address

            // 2. Read the frame pointer $fp and stack pointer $sp
            fp = m_Program.getFPAddr();
            sp = m_Program.getSPAddr();

            // 3. Read the initial top of stack address, validate the
            // frame pointer and the stack pointer address ranges
            m_RangeTable.Add(fp, wsize);
            // getFPAddr and getSPAddr give register locations, not values; both are refreshed from
            // the target in one call and then read to obtain the actual frame and stack pointers.
            m_RangeTable.Add(sp, wsize);
            m_Stack.GetVirtualMemory().RefreshFromTarget(m_RangeTable.GetMemoryRanges());
            cfd.fp = m_Stack.GetVirtualMemory().ReadWord(fp);
            // A zero frame pointer ends the call with E_FAILED; the stack pointer below is checked
            // the same way.
            if (cfd.fp == 0) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                        "EXC_INVALID_FRAME_POINTER_ADDRESS"), eTranslatorException.E_FAILED);
            }
            cfd.sp = m_Stack.GetVirtualMemory().ReadWord(sp);
            if (cfd.sp == 0) {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                        "EXC_INVALID_STACK_POINTER_ADDRESS"), eTranslatorException.E_FAILED);
            }

            m_RangeTable.Clear();
            if (family == Family.PIC32) {
                // Here the used stack lies between sp and base, below base, so it is refreshed
                // only when base is above sp. Example: base 0xA0008000, sp 0xA0007F00, word size 4
                // and increment 4 give a 0x100-long range starting at sp.
                if(!skipStackUpdate && (base > cfd.sp)){
                    m_RangeTable.Add(cfd.sp, (base - cfd.sp) * (wsize / winc));
                    // Refresh the file registers covering the used part of the stack
                    FileRegisters fileReg = m_Session.getLookup().lookup(FileRegisters.class);
                    if(fileReg != null){
                        fileReg.GetVirtualMemory().RefreshFromTarget(m_RangeTable.GetMemoryRanges());
                    }
                }
                // Read NMMR registers necessary for call stack unwind
                assert (m_Stack instanceof NMMR);
                // The NMMR refresh length is numRegs times the increment, capped at the upper
                // bound of the core NMMR range, and core registers are read only when the full
                // request fits below that bound. Example: 32 registers with increment 4 need 128,
                // so a bound of 256 refreshes and reads all 32, while a bound of 100 refreshes 100
                // and reads none.
                Pair<Long, Long> nmmrBounds = m_Device.getMainPartition().getRegisterMap().getCoreNMMRIDBounds();
                m_Stack.GetVirtualMemory().RefreshFromTarget(0, (numRegs * winc) <
                        nmmrBounds.second ? (numRegs * winc) : nmmrBounds.second);
                if (numRegs * winc < nmmrBounds.second) {
                    for (int i = 0; i < numRegs; i++) {
                        cfd.alCoreRegs[i] = m_Stack.GetVirtualMemory().ReadWord(i * winc);
                    }
                }
            }
            // Leaves the range table empty for the next user.
            m_RangeTable.Clear();

        } else {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_STACK_INIT_ADDRESS"),
                    eTranslatorException.E_FAILED);
        }
        return cfd;
    }

    // Fills cfd with the DWARF call frame for lPC, reading memory through the session's file
    // registers. Merged mode tries each file's call-frame table in merge order and returns true at
    // the first that resolves the frame; a table error is rethrown rather than skipped. Returns
    // false when no table resolves it.
    @Override
    public synchronized boolean getCallFrame(long lPC, ICallFrames.DWARFCallFrameInfo cfd) throws TranslatorException {

        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getCallFrame()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
        }
        
        // Looked up once, so each merged call-frame table reads through the same file-register
        // model.
        MemoryModel fileRegisters = m_Session.getLookup().lookup(FileRegisters.class);

        // Handles look-up through multiple ICallFrames objects based on file
        // merged lineTables
        if (usingMergedObjects == true) {
            for (ICallFrames cf : m_UberCallFramesMap.values()) {
                if (cf != null) {
                    try {
                        if (cf.GetCallFrame(lPC, fileRegisters, cfd) == true) {
                            return true;
                        }
                    } catch (MDBCommonDebugException ex) {
                        throw new TranslatorException(ex.getMessage(), ex);
                    }
                }
            }
            return false;
        } else {
            return getCallFrame(m_Program.getCallFrames(), lPC, cfd);
        }
    }

    // A program without call-frame data yields false instead of an error.
    private boolean getCallFrame(final ICallFrames callFrames, long lPC, ICallFrames.DWARFCallFrameInfo cfd) throws TranslatorException {

        if (callFrames != null) {
            try {
                return callFrames.GetCallFrame(lPC,
                        m_Session.getLookup().lookup(FileRegisters.class), cfd);
            } catch (MDBCommonDebugException ex) {
                throw new TranslatorException(ex.getMessage(), ex);
            }
        }
        return false;
    }

    // Same as the two-argument form with the stack refresh enabled.
    @Override
    public ITranslator.CallStackInfo updateCallStack(long lPC) throws TranslatorException {
        return updateCallStack(lPC, false);
    }
    
    // Builds the initial call-stack state for families other than Family.PIC32: stack base and
    // limit from linker symbols, the FP and SP contents read from the target, and the PC. The used
    // part of the stack is then refreshed so popCallFrame reads frames from current data. Throws
    // for a missing program or stack model, a PIC32 device, no stack start symbol, or a zero FP or
    // SP value.
    @Override
    public ITranslator.CallStackInfo updateCallStack(long lPC, boolean skipStackUpdate) throws TranslatorException {

        ITranslator.CallStackInfo cfd = new ITranslator.CallStackInfo();
        ISymbol spInit = null;
        ISymbol spLimit = null;

        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "updateCallStackInfo()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
        }
        if (m_Stack == null) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                    "EXC_UNINITIALIZED_REGISTER_MEMORY"));
        }

        if (m_Device.getFamily() == Family.PIC32) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_DEVICE_FAMILY"));
        }

        if (m_RangeTable == null) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_RANGE_TABLE"));
        }
        m_RangeTable.Clear();

        long base = 0;
        long top = 0;
        long fp = 0;
        long sp = 0;
        int winc = m_Stack.WordIncrement();
        int wsize = m_Stack.WordSize();

        // 1. Check for __SP_init and __SPLIM_init symbols
        for (ISymbol s : getSymbols(eSymbolScope.SYMBOLS_SPECIAL.value(), lPC)) {
            // __SP_init must match exactly, while any special symbol whose name contains
            // __SPLIM_init is accepted as the limit; the scan stops once both are found.
            if (s.Name().compareTo("__SP_init") == 0) {
                spInit = s;
            }
            // The limit symbol is taken as the end of the stack; without it a
            // fixed size is assumed below
            if (s.Name().contains("__SPLIM_init")) {
                spLimit = s;
            }
            if ((spInit != null) && (spLimit != null)) {
                break;
            }
        }

        // Without __SP_init, a _stack symbol from the full symbol set is used as the base; with
        // neither, the stack cannot be located and the call throws.
        if (spInit == null) {
            for (ISymbol s : getSymbols(eSymbolScope.SYMBOLS_ALL.value(), lPC)) {
                if (s.Name().compareTo("_stack") == 0) {
                    spInit = s;
                    break;
                }
            }
            if (spInit != null) {
                base = spInit.Address();
            } else {
                throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_STACK_INIT_ADDRESS"),
                        eTranslatorException.E_FAILED);
            }
        } else {
            base = spInit.Address();
        }
        if (spLimit != null) {
            top = spLimit.Address();
        } else {
            // Without a limit symbol the top defaults to 0x2000 above the base and the gap is
            // logged. For base 0x1000 the limit becomes 0x3000.
            top = base + (0x2000);//sets base address + stack size greater than stack.
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "updateCallStackInfo()", NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_STACK_END_ADDRESS"));
        }
        // SPLIM bounds the frame pointers that popCallFrame accepts.
        cfd.SPLIM = top;

        // 2. Read the frame pointer $fp and stack pointer $sp
        fp = m_Program.getFPAddr();
        sp = m_Program.getSPAddr();

        // 3. Read the initial top of stack address, validate the
        // frame pointer and the stack pointer address ranges
        m_RangeTable.Add(fp, wsize);
        // These are register locations; the words stored there are the current frame and stack
        // pointers.
        m_RangeTable.Add(sp, wsize);
        m_Stack.GetVirtualMemory().RefreshFromTarget(m_RangeTable.GetMemoryRanges());
        cfd.pc = lPC;
        cfd.fp = m_Stack.GetVirtualMemory().ReadWord(fp);
        if (cfd.fp == 0) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                    "EXC_INVALID_FRAME_POINTER_ADDRESS"), eTranslatorException.E_FAILED);
        }
        cfd.sp = m_Stack.GetVirtualMemory().ReadWord(sp);
        if (cfd.sp == 0) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                    "EXC_INVALID_STACK_POINTER_ADDRESS"), eTranslatorException.E_FAILED);
        }

        m_RangeTable.Clear();
        // Refresh the used part of the stack, limited to its maximum size,
        // unless the caller asked to skip it
        if (!skipStackUpdate && (cfd.sp > base)) {
            // Here the stack grows upward from base, and the refreshed length is the used part
            // capped at the whole stack. Example: base 0x1000, sp 0x1040, top 0x1800, word size 2
            // and increment 2 give 0x40; with sp 0x1900 the length is capped at 0x800.
            long maxStackSize = ((((top - base) * (wsize / winc))));
            long stackSize = (((cfd.sp - base) * (wsize / winc)));
            if (stackSize > maxStackSize){
                stackSize = maxStackSize;
            }
            m_RangeTable.Add(base, stackSize);

            m_Stack.GetVirtualMemory().RefreshFromTarget(m_RangeTable.GetMemoryRanges());
        }

        m_RangeTable.Clear();

        return cfd;
    }

    /**
     * Finds the symbol of the function whose source lines contain lPC.
     *
     * @param lPC long (input)
     * @return the function symbol, or null if none is found
     */
    private ISymbol getFunctionInfo(long lPC) {
        // Uses the function name of the first line at lPC, resolved with register memory. In
        // merged mode each table is asked for that name, and among symbols at or below lPC the one
        // with the highest address wins: for candidates at 0x100 and 0x300 and lPC 0x320 the
        // result is the one at 0x300, for lPC 0x200 the one at 0x100. Lookup errors are logged and
        // give null.
        ISymbol funcInfo = null;
        ISymbol TmpfuncInfo = null;

        try {
            SrcLinesFromAddr slines = sourceLinesFromAddress(lPC, true);
            if (slines != null) {
                ISourceLine line = slines.result.getFirst();
                if (line != null) {
                    if (usingMergedObjects == true) {
                        for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                            try {
                                TmpfuncInfo = symbolTbl.SymbolFromName(line.Function(), lPC, m_RegMem);
                                if (TmpfuncInfo != null && TmpfuncInfo.Address() <= lPC) {
                                    if ((funcInfo != null) && (TmpfuncInfo.Address() > funcInfo.Address())) {
                                        funcInfo = TmpfuncInfo;
                                    } else if (funcInfo == null) {
                                        funcInfo = TmpfuncInfo;
                                    }
                                }
                            } catch (MDBCommonDebugException exx) {
                                // Do nothing, try next SymbolTable
                            }
                        }
                    } else {
                        funcInfo = symbolFromName(line.Function(), lPC);
                    }
                }
            }
        } catch (TranslatorException ex) {
            m_Logger.logp(Level.INFO, "Translator", "getFunctionAddress()", ex.getMessage());
        }
        return funcInfo;
    }

    // Unwinds one frame on file-register stacks: from lPC and the frame state in cfd it recovers
    // the caller's PC, frame pointer and stack pointer, updating cfd in place. Returns true when a
    // caller function was found; false when the frame chain ends, no function covers the return
    // address, or the function start lacks the prolog pattern, in which case frameInfo says why.
    @Override
    public synchronized boolean popCallFrame(long lPC, ITranslator.CallStackInfo cfd) throws TranslatorException {

        long fcnAddr = 0;
        long retAddr = 0;
        long instr = 0;

        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "popCallFrame()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
        }
        if (m_Stack == null) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                    "EXC_UNINITIALIZED_REGISTER_MEMORY"));
        }
        // The frame layout read below lives in file registers, so NMMR-based stacks (Family.PIC32)
        // are rejected.
        if (!(m_Stack instanceof FileRegisters)) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_FILE"));
        }
        if (m_ProgMem == null) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_MEMORY"));
        }

        // Get the address of function we're returning to . . .
        ISymbol funcInfo = getFunctionInfo(lPC);
        if (funcInfo != null) {
            fcnAddr = funcInfo.Address();
        }
        VirtualMemory fileReg = m_Stack.GetVirtualMemory();
        VirtualMemory progMem = m_ProgMem.GetVirtualMemory();
        // in the case where we are sitting at a prolog address, we are not yet setup
        // the stack frame so we just need to pick up the saved PC from the top of the
        // stack . . .
        if (lPC == fcnAddr) {
            // At the function's first instruction no frame exists yet, so the return address is
            // the pair of words just below sp.
            if (fileReg != null) {
                // no check for _SPLIM_ needed in this case, the function
                // prolog has not run yet
                fileReg.RefreshFromTarget(cfd.sp - (2 * m_Stack.WordIncrement()),
                        2 * m_Stack.WordSize());
                // The word one increment below sp gives the upper 16 bits and the word two
                // increments below gives the lower 16 bits; one increment is then subtracted to
                // get the caller's PC. Example with increment 2 and sp 0x1000: 0x0001 at 0xFFE and
                // 0x2344 at 0xFFC give 0x12344 and PC 0x12342.
                retAddr = fileReg.ReadWord(cfd.sp - m_Stack.WordIncrement());
                retAddr = retAddr << 16;
                retAddr |= (fileReg.ReadWord(cfd.sp - (2 * m_Stack.WordIncrement())) & 0xFFFF);
                cfd.pc = retAddr - m_Stack.WordIncrement();
                // Bad return address return false
                if (cfd.pc == fcnAddr) {
                    return false;
                }
            }
        } // Not in prolog - let's figure out where we are
        // we either have a function prolog or a function epilog . . .
        else {
            if (progMem != null) {
                // The word at the function's start must match the pattern the code treats as a
                // prolog; otherwise the frame cannot be unwound and a frame-optimization message
                // is reported instead. Example: 0xFA0010 masked with 0xFFC001 is 0xFA0000, a
                // match.
                instr = progMem.ReadWord(fcnAddr);
                // check for prolog . . . could it be something else ?
                if ((instr & 0xFFC001) != 0xFA0000) {
                    cfd.bSuccess = false;
                    cfd.frameInfo = NbBundle.getMessage(Translator.class, "ERR_FRAME_OPTIMIZATION");
                    return false;
                }
            }

            if (fileReg != null) {
                long wordInc = m_Stack.WordIncrement();
                long wordSize = m_Stack.WordSize();

                // A zero frame pointer or one above the stack limit cannot address a frame, so
                // unwinding stops with an error.
                if ((cfd.fp == 0) || (cfd.fp > cfd.SPLIM)) {
                    m_Logger.logp(Level.INFO, this.getClass().getName(), "popCallFrame(long, CallStackInfo):boolean",
                            NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_FRAME_POINTER_ADDRESS"));
                    throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                            "EXC_INVALID_FRAME_POINTER_ADDRESS"), eTranslatorException.E_FAILED);
                }

                m_RangeTable.Clear();
                // retrieve return address from a frame . . .
                m_RangeTable.Add(cfd.fp - (2 * wordInc), wordSize);
                // Inside an established frame the return address sits two and three increments
                // below fp and is assembled as in the prolog case; for fp 0x1020 and increment 2
                // the high word is at 0x101C and the low word at 0x101A.
                m_RangeTable.Add(cfd.fp - (3 * wordInc), wordSize);
                fileReg.RefreshFromTarget(m_RangeTable.GetMemoryRanges());
                retAddr = fileReg.ReadWord(cfd.fp - (2 * wordInc));
                retAddr = retAddr << 16;
                retAddr |= (fileReg.ReadWord(cfd.fp - (3 * wordInc)) & 0xFFFF);
                cfd.pc = retAddr - wordInc;
                // The word one increment below fp holds the caller's frame pointer. Zero ends the
                // chain, and a value not below the current fp would not move toward the stack
                // base, so both end the walk.
                retAddr = fileReg.ReadWord(cfd.fp - wordInc);
                if ((retAddr == 0) || (retAddr >= cfd.fp)) {
                    return (false);
                }
                cfd.fp = retAddr;
            }
        }
        fcnAddr = 0;
        funcInfo = getFunctionInfo(cfd.pc);
        
        // For the two subfamilies checked here, an odd PC with no function is retried with bit 0
        // cleared: 0x12343 becomes 0x12342.
        boolean isEPDevice = (m_Device != null) ? (m_Device.getFamily().hasSubFamily(SubFamily.DSPIC33LIGHT) ||
                m_Device.getFamily().hasSubFamily(SubFamily.PIC24EP)) : false;
        // On EP devices the return address may be odd; align it and retry.
        if(isEPDevice && funcInfo == null && cfd.pc % 2 != 0){
            cfd.pc &= ~1L;
            funcInfo = getFunctionInfo(cfd.pc);
        }
        if (funcInfo != null) {
            fcnAddr = funcInfo.Address();
        }
        if (fcnAddr == 0) {
            return false;       // no function information -> done return failure . . .
        }

        // we are still executing in the function so our return address is in a frame
        // and sp should be fp + stack frame size . . .
        if (progMem != null) {
            // When the caller function starts with the prolog pattern, its field masked with
            // 0x3FFE is the frame size added to fp to get sp: with 0xFA0010 the size is 0x10, so
            // fp 0x1000 gives sp 0x1010. Otherwise sp keeps its value.
            instr = progMem.ReadWord(fcnAddr);
            // check for prolog . . . could it be something else ?
            if ((instr & 0xFFC001) == 0xFA0000) {
                cfd.sp = cfd.fp + (instr & 0x3FFE);
            }
        }
        return true;
    }

    // Reports the word increment and word size of the memory model registered under the class that
    // memory.value() gives; with no session or no such model the defaults of a fresh MemoryInfo
    // are returned.
    @Override
    public synchronized MemoryInfo getSymbolMemoryInfo(eSymbolMemory memory) throws TranslatorException {

        MemoryInfo meminf = new MemoryInfo();
        MemoryModel mem;

        if (m_Session != null) {
            mem = (MemoryModel) m_Session.getLookup().lookup(memory.value());
            if (mem != null) {
                meminf.wordInc = mem.WordIncrement();
                meminf.wordSize = mem.WordSize();
            }
        }

        return (meminf);
    }

    // Returns the innermost sub-program covering Address: among entries whose range contains it,
    // the one with the smallest hi-minus-lo span. Example: spans 0x100–0x200 and 0x140–0x160 both
    // holding 0x150 give the second. Null without a program or its debug-other data, or when none
    // matches. Only m_Program is searched, which in merged mode is the file merged last.
    @Override
    public synchronized com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo getSubProgramInfo(long Address, boolean execution) throws TranslatorException {
        if (m_Program == null || m_Program.getDebugOther() == null) {
            return null;
        }
        com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo best = null;
        for (com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo sub : m_Program.getDebugOther().getSubProgramInfo()) {
            // The smallest span holding the address is the innermost (e.g. an inlined) function.
            if (sub.containsAddress(Address, execution)
                    && (best == null || sub.hiPCAddress() - sub.loPCAddress() < best.hiPCAddress() - best.loPCAddress())) {
                best = sub;
            }
        }
        return best;
    }

    // Describes the function holding lPC: its name, file, first and last lines and addresses, and
    // the scope's symbols. The function symbol comes from getFunctionInfo; merged mode returns the
    // result of the first line table whose scope evaluation does not throw, or null when all
    // throw.
    @Override
    public synchronized FunctionScopeInfo getFunctionScopeInfo(long lPC) throws TranslatorException
    {
        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getMemoryUsage()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }
        ISymbol symbol = getFunctionInfo(lPC);

        if (symbol != null) {
            if (usingMergedObjects == true) {
                for (ILineTable lineTbl : m_UberLinesMap.values()) {
                    try {
                        return getFunctionScopeInfo(lineTbl, lPC, symbol);
                    } catch (TranslatorException ex) {
                        // try next line table
                    }
                }
                return null;
            } else {
                return getFunctionScopeInfo(m_LineTable, lPC, symbol);
            }
        } else {
            // Without a function symbol m_LineTable is used in either mode; when it is null the
            // helper returns an empty FunctionScopeInfo.
            return getFunctionScopeInfo(m_LineTable, lPC, symbol);
        }
    }

    private GenericResult deriveFirstAndLastLineInfoFromLineTable(String file, long firstLine, ILineTable lineTbl) {
        GenericResult result = new GenericResult();

        if (lineTbl == null) {
            return result;
        }

        long first = -1;
        if (firstLine > 0) {
            first = firstLine;
        }
        long last = 0;

        for (ISourceLine line : lineTbl.getSourceLines()) {
            if (line.File().compareTo(file) == 0) {
                if (first < 0) {
                    first = line.Line();
                }
                if (line.Line() > last) {
                    last = line.Line();
                }
            }
        }
        if (!(first == -1 || last <= 0)) {
            result.setLongResult(0, first);
            result.setLongResult(1, last);

            try {
                // The cast requires sourceLinesFromFileLine to return a LinkedList; a table error
                // is printed and slots 0 and 1 stay set.
                LinkedList<ISourceLine> lines = (LinkedList<ISourceLine>) lineTbl.sourceLinesFromFileLine(file, last);
                if (lines != null) {
                    ISourceLine line = lines.getLast();
                    if (line != null) {
                        result.setLongResult(2, line.Address());
                    }
                }
            } catch (MDBCommonDebugException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return result;
    }

    // The scope stack at lPC must be non-empty. The anchor line is the first line at the function
    // symbol's address, or at lPC without a symbol; when the line at lPC comes from a different
    // file, inline code is assumed and the lPC line with its file is used. The deepest scope
    // containing the anchor then drives the COFF or ELF filling of bounds; bSuccess is set only
    // when a last line was found for a known function.
    private FunctionScopeInfo getFunctionScopeInfo(final ILineTable lineTbl, long lPC, ISymbol symbol)
            throws TranslatorException {

        FunctionScopeInfo funcBounds = new FunctionScopeInfo();
        ISourceLine line = null;
        ISourceLine lineAtPC = null;

        if (lineTbl != null) {
            IScopeBlock scope;
            try {
                if (symbol != null) {
                    funcBounds.funcName = symbol.Name();
                }
                // The cast requires the table to return an ArrayList of scope blocks; null or
                // empty means lPC is outside any scope, reported as E_OUTOFSCOPE.
                ArrayList<IScopeBlock> ess = (ArrayList<IScopeBlock>) lineTbl.getScopeStack(lPC, m_RegMem);
                if (ess == null || ess.isEmpty()) {
                    throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_SCOPE"),
                            eTranslatorException.E_OUTOFSCOPE);
                }

                ILineTable.ProgLinesFromAddr lines = null;
                ILineTable.ProgLinesFromAddr linesAtPC = null;

                if (symbol != null) {
                    lines = lineTbl.sourceLinesFromAddress(
                            symbol.Address(), m_RegMem);
                    // A failing lookup at lPC leaves linesAtPC null, and the file comparison below
                    // then falls back to the anchor line's own file.
                    try {
                        linesAtPC = lineTbl.sourceLinesFromAddress(lPC, m_RegMem);
                    } catch (MDBCommonDebugException ex) {
                        // null linesAtPC. Don't throw anything
                    }
                } else {
                    lines = lineTbl.sourceLinesFromAddress(lPC, m_RegMem);
                }

                line = null;
                scope = null;
                if ((lines != null) && ((line = lines.result.getFirst()) != null)) {
                    String inlineFileCandidate;
                    funcBounds.fileName = line.File();
                    
                    if (linesAtPC != null && (linesAtPC.result.isEmpty() == false)) {
                        inlineFileCandidate = linesAtPC.result.getFirst().File();
                        lineAtPC = linesAtPC.result.getFirst();
                    }
                    else{
                        inlineFileCandidate = line.File();
                    }
                    
                    if(inlineFileCandidate != null &&
                            inlineFileCandidate.compareTo(line.File()) != 0){
                        //This implies inline assembly/declare block
                        line = lineAtPC;
                        funcBounds.fileName = inlineFileCandidate;
                    }
                    
                    // COFF scope blocks are matched by line number and ELF blocks by address, so
                    // both values of the anchor line are passed.
                    scope = findFunctionScopeBlock(ess.iterator(),
                            line.Line(), line.Address());
                }
                if (scope == null) {
                    throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_SCOPE"),
                            eTranslatorException.E_OUTOFSCOPE);
                } else {
                    if (scope.getSymbols() != null) {
                        funcBounds.symbols.addAll(scope.getSymbols());
                    }

                    if (scope.getObjectType() == IObjectInfo.eObjectType.COFF_TYPE) {
                        // For COFF the scope block holds line numbers
                        funcBounds.lineFirst = scope.getBeginAddress();
                        funcBounds.addrStart = line.Address();
                        // Check if we have symbol. If we do not then we have no
                        // function info and the file line info might be '.asm' file.
                        if ((symbol == null) && (funcBounds.funcName.compareTo("Unknown") == 0)) {
                            // try to derive first and last line from the line table 
                            GenericResult result = deriveFirstAndLastLineInfoFromLineTable(line.File(), 0, lineTbl);
                            // Without function info, first and last lines come from scanning the
                            // file's entries in this line table, and bSuccess stays false.
                            if (result != null && result.getLongCnt() >= 2) {
                                funcBounds.lineFirst = result.getLongResult(0);
                                funcBounds.lineLast = result.getLongResult(1);
                                if (result.getLongCnt() > 2) {
                                    funcBounds.addrLast = result.getLongResult(2);
                                }
                            }
                        } // Process info by COFF
                        else {
                            // For a known function the last line is searched backward from the
                            // scope end; finding none leaves bSuccess false and the last line and
                            // address unset.
                            ISourceLine slfl = findLastCoffFunctionLineFromScope(scope, funcBounds);
                            if (slfl != null) {
                                funcBounds.bSuccess = true;
                                funcBounds.addrLast = slfl.Address();
                                funcBounds.lineLast = slfl.Line();
                            }
                        }
                    } else {
                        // Check if we have symbol. If we do not then we have no function info and 
                        // the file line info might be '.asm' file.
                        // get the opcodes from source lines.
                        if ((symbol == null) && (funcBounds.funcName.compareTo("Unknown") == 0)) {
                            // try to derive first and last line from the line table 
                            GenericResult result = deriveFirstAndLastLineInfoFromLineTable(line.File(), 0, lineTbl);
                            if (result != null && result.getLongCnt() >= 2) {
                                funcBounds.lineFirst = result.getLongResult(0);
                                funcBounds.addrStart = line.Address();
                                funcBounds.lineLast = result.getLongResult(1);
                                if (result.getLongCnt() > 2) {
                                    funcBounds.addrLast = result.getLongResult(2);
                                }
                            }
                        } // Process info by ELF
                        else {
                            // For ELF the end address is the scope's end, and the last line is the
                            // highest-numbered line of the same function and file.
                            funcBounds.lineFirst = line.Line();
                            funcBounds.addrStart = line.Address();
                            funcBounds.addrLast = scope.getEndAddress();                            

                            line = findLastOrdinalFunctionLine(line);

                            if (line != null) {
                                funcBounds.bSuccess = true;
                                funcBounds.lineLast = line.Line();
                            }
                        }
                    }
                }
            } catch (MDBCommonDebugException ex) {
                throw new TranslatorException(ex);
            }
        }
        return funcBounds;
    }

    // Returns the most deeply nested block containing the line (COFF) or address (ELF) in its
    // half-open range [begin, end). A block replaces the current choice only when strictly inside
    // it on both sides, so one sharing a begin or end does not. Example: blocks 0x100–0x200 and
    // 0x120–0x180 with address 0x130 give the second. With no containing block the first block is
    // returned; an empty iterator gives null.
    private IScopeBlock findFunctionScopeBlock(Iterator<IScopeBlock> itScopeBlock, long lFirstLine, long lLineAddr) {
        IScopeBlock deepestSB = null;
        IScopeBlock firstSB = null;

        while (itScopeBlock.hasNext()) {
            IScopeBlock sb = itScopeBlock.next();
            if (firstSB == null) {
                firstSB = sb;
            }
            switch (sb.getObjectType()) {
                case COFF_TYPE:
                    if (lFirstLine >= sb.getBeginAddress()
                            && lFirstLine < sb.getEndAddress()) {
                        // if multiple scopes are found choose the deepest nested one
                        if (deepestSB == null || (sb.getBeginAddress() > deepestSB.getBeginAddress()
                                && sb.getEndAddress() < deepestSB.getEndAddress())) {
                            deepestSB = sb;
                        }
                    }
                    break;
                case ELF_TYPE:
                    if (lLineAddr >= sb.getBeginAddress()
                            && lLineAddr < sb.getEndAddress()) {
                        // if multiple scopes are found choose the deepest nested one
                        if (deepestSB == null || (sb.getBeginAddress() > deepestSB.getBeginAddress()
                                && sb.getEndAddress() < deepestSB.getEndAddress())) {
                            deepestSB = sb;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if (deepestSB == null) {
            deepestSB = firstSB;
        }
        return deepestSB;
    }

    private ISourceLine findLastOrdinalFunctionLine(ISourceLine lastLine)
            throws TranslatorException {

        LinkedList<ISourceLine> lines = null;
        if (m_ProgMem == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getMemoryUsage()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_MEMORY"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }
        String funcName = lastLine.Function();
        String fileName = lastLine.File();
        ISourceLine line = null;
        ISourceLine lastLineCandidate = lastLine;

        try {
            try {
                // getSourceLines covers each merged table, and the cast needs a LinkedList, which
                // merged mode builds itself. Having no lines at all is not an error here.
                lines = (LinkedList<ISourceLine>) getSourceLines();
            } catch (TranslatorException ex) {
                if (ex.getInternalErrValue() != eTranslatorException.E_NOT_FOUND) {
                    throw new TranslatorException(ex);
                }
            }

            if (lines != null) {
                for (ISourceLine l : lines) {
                    line = l;
                    if ((line != null) && (line.Function().compareTo(funcName) == 0)
                            && (line.File().compareTo(fileName) == 0)
                            && (line.Line() > lastLineCandidate.Line())) {
                        lastLineCandidate = line;
                    }
                }
            }
        } catch (TranslatorException ex) {
            m_Logger.logp(Level.FINE, "Translator",
                    "findLastFunctionLineFromScopeEnd()", ex.getMessage());
        }

        return lastLineCandidate;
    }

    @Deprecated
    private ISourceLine findLastFunctionLineFromElfScope(IScopeBlock scope,
            long lPC, String funcName)
            throws TranslatorException {
        if (m_ProgMem == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getMemoryUsage()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_MEMORY"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }
        SrcLinesFromAddr lines = null;
        ISourceLine line = null;
        long endAddr = scope.getEndAddress();
        int defaultWInc = m_ProgMem.WordIncrement();
        m_Device.getInstRange();
        ISourceLine lineAtPC = null;

        // For PIC8 ELF objects the scope address range can be unreliable, so
        // the line at the PC is used to skip lines before it.
        if (scope.getObjectArchitecture() == IObjectInfo.eObjectArchType.ELF_PIC8) {
            try {                    
                SrcLinesFromAddr linesAtPC = sourceLinesFromAddress(lPC, true);
                if (linesAtPC != null) {
                    lineAtPC = linesAtPC.result.getLast();                        
                }
                    
            } catch (TranslatorException ex) {
                if (ex.getInternalErrValue() != eTranslatorException.E_NOT_FOUND) {
                    throw new TranslatorException(ex);
                }
            }
        }

        try {
            // We need to iterate from the high address so we can pick
            // the last line. The Line table is organized from lowest to highest
            // addresses
            int maxSearchCnt = 0;
            while (true) {
                try {
                    lines = sourceLinesFromAddress(endAddr, true);
                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() != eTranslatorException.E_NOT_FOUND) {
                        throw new TranslatorException(ex);
                    }
                }

                if (lines != null) {
                    line = lines.result.getLast();

                    if (line != null && line.Function().compareTo(funcName) == 0) {
                        
                        // A line before the one at the PC: keep stepping back
                        if ((lineAtPC != null) && (line.Line() < lineAtPC.Line())
                             && (lineAtPC.Function().compareTo(funcName) == 0)) {
                            endAddr -= lineAtPC.AddressIncrement();
                            continue;
                        }
                        
                        break;
                    } // Did we exceed beginning of a function?
                    else if (endAddr > scope.getBeginAddress()) {
                        // Still within Function Scope, keep looking backward
                        endAddr -= line.AddressIncrement();
                    } else {
                        line = null;
                        break;
                    }
                } else if (endAddr > scope.getBeginAddress() 
                           && maxSearchCnt < 1500 // bounds the search
                           ) {
                    // Still within Function Scope, keep looking backward
                    endAddr -= defaultWInc;
                    maxSearchCnt++;
                } else {
                    line = null;
                    break;
                }
            }
        } catch (TranslatorException ex) {
            line = null;
            m_Logger.logp(Level.FINE, "Translator",
                    "findLastFunctionLineFromScopeEnd()", ex.getMessage());
        }
        return line;
    }

    // Walks the scope's end value downward one step at a time, using it as a line number in the
    // function's file, until a line entry belongs to the function; the last entry for that line is
    // returned. Reaching the scope's begin value without a match returns null, as does any lookup
    // error other than not found.
    private ISourceLine findLastCoffFunctionLineFromScope(
            IScopeBlock scope, FunctionScopeInfo funcInfo)
            throws TranslatorException {
        if (m_ProgMem == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getMemoryUsage()", NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_MEMORY"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }
        LinkedList<ISourceLine> lines = null;
        ISourceLine line = null;
        long endAddr = scope.getEndAddress();

        try {
            // We need to iterate from the high address so we can pick
            // the last line from out intended function . The Line table is organized from lowest to highest
            while (true) {
                try {
                    lines = (LinkedList<ISourceLine>) sourceLinesFromFileLine(funcInfo.fileName, endAddr);
                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() != eTranslatorException.E_NOT_FOUND) {
                        throw new TranslatorException(ex);
                    }
                }

                if (lines != null) {
                    line = lines.getLast();

                    if (line != null && line.Function().compareTo(funcInfo.funcName) == 0) {
                        break;
                    } // Did we exceed beginning of a function?
                    else if (endAddr > scope.getBeginAddress()) {
                        // Still within Function Scope, keep looking backward
                        endAddr -= 1;
                    } else {
                        line = null;
                        break;
                    }
                } else if (endAddr > scope.getBeginAddress()) {
                    // Still backward looking for line with function within
                    // scope's address range 
                    endAddr -= 1;
                } else {
                    line = null;
                    break;
                }
            }
        } catch (TranslatorException ex) {
            line = null;
            m_Logger.logp(Level.FINE, "Translator",
                    "findLastCOFFFunctionLineFromScope()", ex.getMessage());
        }
        return line;
    }

    // Called by the assembly when the translator joins a session; stores it and loads the device
    // and memory models. A null assembly throws PartyException.
    @Override
    public void Engage(Assembly assembly) throws PartyException {

        m_Session = assembly;
        if (m_Session == null) {
            throw new PartyException("Assembly Session object is null. Engage() method must be called by Assembly first");
        }

        Initialize();
    }

    // Unloads all programs and forgets the session; device and memory models stay set until the
    // next Engage.
    @Override
    public void Dismiss() {
        ClearAllPrograms();
        m_Session = null;
    }

    // Reads the device, then for families other than SEE and HCS looks up program memory, the
    // stack model and register memory in the session, failing with PartyException when program
    // memory or the stack model is missing. SEE and HCS return early, leaving these unset.
    private void Initialize() throws PartyException {
        if (m_Session != null) {
            try {
                m_Device = m_Session.GetDevice();
            } catch (Exception ex) {
                throw new PartyException(String.format("Unable to access device information database for %s", m_Session.GetDevice()), ex);
            }

            Family family = m_Device.getFamily();
            switch (family) {
                case SEE:
                case HCS:
                    return;
                default: // PIC1x/PIC24/dsPIC/PIC32
                    break;
            }

            m_ProgMem = (MemoryModel) m_Session.getLookup().lookup(ProgramMemory.class);
            if (m_ProgMem == null) {
                throw new PartyException("Unable to create program memory object");
            }
            // Family.PIC32 reads stack-walk data through the NMMR model, other families through
            // file registers.
            if (m_Device.getFamily() == Family.PIC32) {
                m_Stack = (MemoryModel) m_Session.getLookup().lookup(NMMR.class);
            } else {
                m_Stack = (MemoryModel) m_Session.getLookup().lookup(FileRegisters.class);
            }
            if (m_Stack == null) {
                throw new PartyException("Unable to create register memory object");
            }
            m_RegMem = m_Session.getLookup().lookup(DebuggerUnifiedRegisterMemory.class);
            // Rebuilds the range table so its ranges use the stack model's word size and
            // increment.
            m_RangeTable = new MemoryRangeTable(m_Stack.WordSize(), m_Stack.WordIncrement());
        } else {
            throw new PartyException("Assembly Session object is null. Engage() method must be called by Assembly first");
        }
    }

    private long Type() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // Returns the first hit for name, searching merged tables in merge order; a total miss returns
    // null rather than throwing.
    @Override
    public ISymbol FindFirstOccurrenceOfSymbol(String name)
            throws TranslatorException {
        ISymbol symbol = null;
        if (!validateSymbolTable()) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "FindFirstOccurrenceOfSymbol()",
                    NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class,
                    "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }
        if (usingMergedObjects == true) {
            for (ISymbolTable symTable : m_UberSymbolsMap.values()) {
                symbol = FindFirstOccurrenceOfSymbol(symTable, name);
                if (symbol != null) {
                    return symbol;
                }
            }
            return null;
        } else {
            symbol = FindFirstOccurrenceOfSymbol(m_SymbolTable, name);
        }

        return symbol;
    }

    private ISymbol FindFirstOccurrenceOfSymbol(final ISymbolTable symbolTable, String name) {
        return symbolTable.FindFirstOccurenceOfSymbol(name);
    }


    // Returns a new list: the names of all merged files in merge order, or the single program's
    // file name. Any failure, such as having no program loaded, yields an empty list.
    @Override
    public LinkedList<String> getDebugObjectFileLocations() {
        LinkedList<String> objectPaths = new LinkedList<String>();
        try {
            if (usingMergedObjects == true) {
                objectPaths.addAll(m_UberObjectFileLocationList);
            } else {
                objectPaths.add(m_Program.getFileName());
            }
        } catch (Exception ex) {
            //Do nothing
        }

        return objectPaths;
    }

    /**
     * The symbol tables of the loaded programs: every merged one, else the single one.
     */
    private Collection<ISymbolTable> loadedSymbolTables() {
        // Null entries in the merged map are skipped; with nothing loaded the list is empty.
        Collection<ISymbolTable> tables = new ArrayList<ISymbolTable>();
        if (usingMergedObjects && m_UberSymbolsMap != null) {
            for (ISymbolTable t : m_UberSymbolsMap.values()) {
                if (t != null) {
                    tables.add(t);
                }
            }
        } else if (m_SymbolTable != null) {
            tables.add(m_SymbolTable);
        }
        return tables;
    }

    // Passes the new PC to each loaded symbol table.
    @Override
    public void updateCurrentDebugSessionProgramCounter(long pc) {
        for (ISymbolTable t : loadedSymbolTables()) {
            t.updateCurrentDebugSessionProgramCounter(pc);
        }
    }

    // Recomputes the canonical frame address at pc and pushes it, with register memory, to each
    // loaded symbol table. For Family.PIC32 the value is the lCFA of the MIPS call-stack state for
    // 32 registers; for other families it is the current frame pointer. Without a program or
    // device, or when the call-stack read fails, the tables are not updated.
    @Override
    public void updateCurrentCallFrameCFA(long pc) {
        if (m_Program == null || m_Device == null) {
            return;
        }
        try {
            if (m_Device.getFamily() == Family.PIC32) {
                m_CurrentCFA = updateMIPSCallStack(pc, 32).lCFA;
            } else {
                m_CurrentCFA = updateCallStack(pc).fp;
            }
        } catch (TranslatorException ex) {
            m_Logger.logp(Level.FINE, this.getClass().getName(), "updateCurrentCallFrameCFA()", ex.getMessage());
            return;
        }
        for (ISymbolTable t : loadedSymbolTables()) {
            try {
                t.updateCallFrameCFA(pc, m_RegMem, m_CurrentCFA);
            } catch (UnsupportedOperationException ex) {
                // this symbol table keeps no frame-relative state
            }
        }
    }

    // Returns the address of the Reset_Handler symbol when it lies in the device's file-register
    // range [first, second), else -1. Example: range 0x20000000–0x20010000 and a handler at
    // 0x20000400 give 0x20000400; a handler at 0x400 gives -1. Lookup errors and a missing program
    // or device also give -1.
    @Override
    public long getArmSramResetHandlerAddress() {
        if (m_Program == null || m_Device == null) {
            return -1L;
        }
        try {
            ISymbol handler = symbolFromName("Reset_Handler", 0L);
            Pair<Long, Long> ram = m_Device.getFileRange();
            if (handler != null && ram != null && handler.Address() >= ram.first && handler.Address() < ram.second) {
                return handler.Address();
            }
        } catch (Exception ex) {
            m_Logger.logp(Level.FINE, this.getClass().getName(), "getArmSramResetHandlerAddress()", ex.getMessage());
        }
        return -1L;
    }

    // Drops only the cached call-stack provider; loaded tables stay.
    @Override
    public void releaseCachedDebugFileReferences() {
        // the call stack provider is rebuilt on the next request
        m_CSSP = null;
    }

    // Same as updateCurrentDebugSessionProgramCounter.
    @Override
    public void onDemandDebugSymbolUpdate(long pc) {
        updateCurrentDebugSessionProgramCounter(pc);
    }

    // Creates the call-stack provider on first use and caches it. If construction throws, the
    // trace is printed, null is returned and the cache stays empty, so the next call retries.
    @Override
    public CallStackSupport getCallStackSupportProvider() {
        try {
            CallStackSupport support;
            if (m_CSSP == null) {
                m_CSSP = support = new CallStackSupportDefault(m_Session);
            } else {
                support = m_CSSP;
            }

            return support;
        } catch (TranslatorException ex) {
            Exceptions.printStackTrace(ex);
        }

        return null;
    }

    // Returns MIPS16 sub-program info for Family.PIC32 programs: in merged mode a new list
    // concatenating each file's entries in merge order, or null when none was stored; in
    // single-file mode the program's own list. A known non-PIC32 device gives null; no program
    // throws.
    @Override
    public ArrayList<MIPS16SubProgramInfo> getMIPS16SubProgramInfo() throws TranslatorException {

        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getMIPS16SubProgramInfo()",
                    NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (m_Device != null && m_Device.getFamily() != Family.PIC32) {
            return null;
        }
        
        if (usingMergedObjects == true) {

                if (m_UberMIPS16SubProgramMap != null && !m_UberMIPS16SubProgramMap.isEmpty()) {

                    ArrayList<MIPS16SubProgramInfo> mips16SubProgramInfo = new ArrayList<MIPS16SubProgramInfo>();
                    for (Collection<MIPS16SubProgramInfo> spcol : m_UberMIPS16SubProgramMap.values()) {
                        if (spcol != null) {
                            mips16SubProgramInfo.addAll(spcol);
                        }
                    }
                    return mips16SubProgramInfo;
                }
                return null;
        } else {
            return (m_Program.getDebugOther() != null ? m_Program.getDebugOther().getMIPSCompressedSubProgramInfo() : null);
        }
    }

    // Returns the prefix the symbol tables use for anonymous field names. Merged mode returns the
    // first non-empty prefix; failing that it falls back to m_SymbolTable and then to the empty
    // string.
    @Override
    public String getLocalizedAnonymousFieldNamePrefix() throws TranslatorException {
        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getLocalizedAnonymousFieldNamePrefix()",
                    NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (usingMergedObjects == true) {
            String name = null;
            if (m_UberSymbolsMap != null && !m_UberSymbolsMap.isEmpty()) {
                for (ISymbolTable symTab : m_UberSymbolsMap.values()) {
                    name = symTab.getLocalizedAnonymousFieldNamePrefix();
                    if (name != null && !name.isEmpty()) {
                        return name;
                    }
                }
                return (m_SymbolTable != null ? m_SymbolTable.getLocalizedAnonymousFieldNamePrefix() : "");
            }
            return "";
        } else {
            return m_SymbolTable.getLocalizedAnonymousFieldNamePrefix();
        }
    }

    // True when any loaded line table has an entry for the absolute path; merged mode with no
    // tables gives false.
    @Override
    public boolean containsSourceLineWithFilePath(String absoluteFilePath) throws TranslatorException {
        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "containsSourceLineWithFilePath()",
                    NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (usingMergedObjects == true) {
            if (m_UberLinesMap != null && !m_UberLinesMap.isEmpty()) {
                for (ILineTable lineTable : m_UberLinesMap.values()) {
                    if (lineTable.hasSourceLineWithFilePath(absoluteFilePath) == true) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return m_LineTable.hasSourceLineWithFilePath(absoluteFilePath);
        }

    }

    // Merges the source-file maps of all line tables into a new HashMap; for a key present in
    // several tables the later file's value wins. Null in merged mode without tables.
    @Override
    public Map<String, String> getSourceFilesMap() throws TranslatorException {
        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getSourceFilesMap()",
                    NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_UNINITIALIZED_PROGRAM_FILE"),
                    eTranslatorException.E_INITIALIZATION_ERROR);
        }

        if (usingMergedObjects == true) {
            if (m_UberLinesMap != null && !m_UberLinesMap.isEmpty()) {
                Map<String, String> filesMap = new HashMap<String, String>();
                for (ILineTable lineTable : m_UberLinesMap.values()) {
                    filesMap.putAll(lineTable.getSourceFileMap());
                }
                return filesMap;
            }
            return null;
        } else {
            return m_LineTable.getSourceFileMap();
        }

    }

    /**
     * Get the ProcID information from the debug file passed (ie *.cof/.coff,
     * *.elf file).
     *
     * @param strDebugFile debug file to check
     * @return if the procID exists, the procID, else (ie the procID is not
     * defined in the debug file or no debug file found) return -1
     * @throws com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException
     */
    @Override
    public long getProcIDFromDebugFile(String strDebugFile) throws TranslatorException {
        // Works on the named file regardless of what is loaded: a provider is opened for it
        // through the default lookup, and -1 is returned when none can be created. Unsupported
        // operations and processing or I/O errors become E_FAILED exceptions carrying the original
        // cause.
        IProgramFile program;

        try {
            IProgramFileProviderFactory ProgramFileProviderFactory = Lookup.getDefault().lookup(IProgramFileProviderFactory.class);
            program = ProgramFileProviderFactory.getProvider(strDebugFile, "");
            if (program == null) {
                return -1;
            }

            return program.getProcIDFromDebugFile(strDebugFile);
        } catch (java.lang.UnsupportedOperationException ex) {
            throw new TranslatorException(NbBundle.getMessage(MDBCommonDebugException.class,
                    "EXC_UNIMPLEMENTED_MSG"), ex.getCause(), eTranslatorException.E_FAILED);
        } catch (ProgramFileProcessingException ex) {
            throw new TranslatorException(ex.getMessage(), ex.getCause(), eTranslatorException.E_FAILED);
        } catch (IOException ex) {
            throw new TranslatorException(ex.getMessage(), ex.getCause(), eTranslatorException.E_FAILED);
        }
    }

    // Returns at most one code-coverage entry, taken from m_Program's debug-other data under its
    // file name; in merged mode that is the file merged last. Empty when there is no program or no
    // data.
    @Override
    public java.util.List<com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoStore> retrieveCodeCoverageSectionInfo() {
        java.util.List<com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoStore> info = new java.util.ArrayList<>();
        if (m_Program != null && m_Program.getDebugOther() != null) {
            com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoStore bag =
                    m_Program.getDebugOther().getCCInfoBag(java.util.Optional.ofNullable(m_Program.getFileName()));
            if (bag != null)
                info.add(bag);
        }
        return info;
    }

    // True unless file names the loaded program and its timestamp on disk still equals the one
    // recorded at load. Example: with x.elf loaded, asking for y.elf or null gives true.
    @Override
    public boolean isDebugObjectFileModified(String file) {
        if (m_Program == null || file == null || !file.equals(m_Program.getFileName()))
            return true;
        return new java.io.File(file).lastModified() != m_Program.getLastModifiedFileStamp();
    }
}
