/*
 * Translates between target addresses and source-level debug information: source lines, symbols,
 * labels, struct and array layouts, enumerators, memory usage and call frames. A program file is
 * registered either alone through Program, which keeps one symbol table and one line table, or
 * through MergeProgram, which adds each file's tables to index-keyed maps and sets
 * usingMergedObjects. In merged mode most public queries try the maps' tables in key order. Engage
 * must run before either registration method: it stores the session, and Initialize then looks up
 * the device, the program memory and the register memory used as the stack. Most public queries
 * first validate the active tables, then delegate to a private overload that works on one table
 * and wraps MDBCommonDebugException into TranslatorException. The stack-walking methods refresh
 * target memory through the register memory model and a shared MemoryRangeTable, which they clear
 * before returning.
 */
package com.microchip.mplab.mdbcore.translator;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.GenericResult;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.interfaces.IScopeBlock;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Translator - This class registers memory object files, translates object file
 * information to C/ASM source level and maintains the necessary data formats
 * to provide memory object file contents at the C/ASM source level to object
 * file debugger. Contains the methods to translate addresses to/from labels,
 * and to symbolic C/ASM source line information.
 *
 */
public final class Translator implements ITranslator, Party {
    /**
     * Register memory used to resolve stack-relative symbols and to read frame and stack pointers.
     * Initialize sets it to the NMMR model on PIC32 devices and to file registers otherwise, and
     * leaves it null for the SEE family.
     */
    private MemoryModel m_Stack = null;
    /**
     * Program memory model found through the session lookup in Initialize; stays null for the SEE
     * family, and popCallFrame and the last-line searches refuse to run without it.
     */
    private MemoryModel m_ProgMem = null;
    /**
     * Device taken from the session in Initialize; its family decides which stack memory is used
     * and which call-stack method accepts the target.
     */
    private xPIC m_Device = null;
    /**
     * Session given to Engage and cleared by Dismiss; every memory-model lookup (file registers,
     * program memory, NMMR) goes through its Lookup.
     */
    private Assembly m_Session = null;
    /**
     * Single-program symbol table set by Program. It is consulted only while usingMergedObjects is
     * false, and ClearAllPrograms nulls it.
     */
    private ISymbolTable m_SymbolTable = null;
    /**
     * Single-program line table, set and cleared together with m_SymbolTable and ignored in merged
     * mode.
     */
    private ILineTable m_LineTable = null;
    private MPLABLogger m_Logger = null;
    private ITranslator.LnToAddr LnToAddr;
    /**
     * Most recently registered program file in either mode. A non-null value is the precondition
     * checked by getMemoryUsage, the call-stack methods and getFunctionScopeInfo.
     */
    private IProgramFile m_Program = null;
    /**
     * Scratch list of address ranges to refresh from the target, built in Initialize with the
     * stack memory's word size and increment. The stack methods clear it before they fill it and
     * again before they return.
     */
    private MemoryRangeTable m_RangeTable = null;
    private ICallFrames m_CallFrames = null;

    /**
     * Chooses between the single tables and the merged maps. MergeProgram sets it, and
     * ClearAllPrograms (and so Program) resets it.
     */
    private boolean usingMergedObjects = false;
    /**
     * Symbol tables of merged files keyed by consecutive indices from m_symIdx. Because it is a
     * TreeMap, values() runs in ascending key order, which is registration order, so the earliest
     * registered table that answers a lookup wins.
     */
    private Map<Integer, ISymbolTable> m_UberSymbolsMap = null;
    /**
     * Line tables of merged files keyed by m_lineIdx, iterated in registration order like the
     * symbol map.
     */
    private Map<Integer, ILineTable> m_UberLinesMap = null;
    /**
     * Call-frame tables of merged files. Files without call frames add no entry, so its keys need
     * not line up with those of the symbol and line maps.
     */
    private Map<Integer, ICallFrames> m_UberCallFramesMap = null;
    /**
     * Program file names in merge order, returned by getDebugObjectFileLocations.
     */
    private LinkedList<String> m_UberObjectFileLocationList = null;

    /**
     * Memory ranges per usage type, concatenated across all merged files.
     */
    private TreeMap<eMemUsageTypes, Collection<MemoryRange>> m_UberMemoryUsage = null;
    /**
     * Next key for m_UberSymbolsMap. It is reset to 0 by ClearAllPrograms and by MergeProgram when
     * asked to clear.
     */
    private Integer m_symIdx = 0;
    /**
     * Next key for m_UberLinesMap, advanced together with m_symIdx on every merge.
     */
    private Integer m_lineIdx = 0;
    /**
     * Next key for m_UberCallFramesMap. It advances only when a merged file supplies call frames.
     */
    private Integer m_cfIdx = 0;

    /**
     * Obtains the translator's named logger and sets it to FINE. Construction throws when no
     * logger is returned, so later methods use m_Logger without null checks.
     */
    public Translator() throws TranslatorException {
        m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.translator");

        if (m_Logger != null) {
            m_Logger.setLevel(Level.FINE); //logs the INFOs
        } else {
            throw new TranslatorException(
                    "Error - Initialization of Logger failed.");
        }
    }

    /**
     * Adds one program file to the merged set and returns true, or throws. With clearAllPrograms
     * true, earlier merged files are discarded first. For example, merging A with true and then B
     * and C with false stores their symbol tables under keys 0, 1 and 2. Any table set by an
     * earlier Program call stays assigned but is ignored from here on, because usingMergedObjects
     * is set.
     */
    public boolean MergeProgram(IProgramFile dbgFile, boolean clearAllPrograms) throws TranslatorException {
        if (dbgFile != null) {
            // Same guard as Program: at least one of stack memory, device or session must be set,
            // which in practice means Engage has run.
            if (m_Stack != null || m_Device != null || m_Session != null) {
                usingMergedObjects = true;
                m_Program = dbgFile;

                // Resetting the counters alone would make new entries overwrite keys 0, 1 and so
                // on while leaving higher stale keys in place. The containers are therefore also
                // cleared below when clearing is requested.
                if (clearAllPrograms) {
                    m_symIdx = 0;
                    m_lineIdx = 0;
                    m_cfIdx = 0;
                }

                // Each container is created on first use. ClearAllPrograms sets them back to null,
                // so after a reset they are recreated here rather than cleared.
                if (m_UberObjectFileLocationList == null) {
                    m_UberObjectFileLocationList = new LinkedList<String>();
                } else {
                    if (clearAllPrograms) {
                        m_UberObjectFileLocationList.clear();
                    }
                }

                if (m_UberSymbolsMap == null) {
                    m_UberSymbolsMap = new TreeMap<Integer, ISymbolTable>();
                } else {
                    if (clearAllPrograms) {
                        m_UberSymbolsMap.clear();
                    }
                }

                if (m_UberLinesMap == null) {
                    m_UberLinesMap = new TreeMap<Integer, ILineTable>();
                } else {
                    if (clearAllPrograms) {
                        m_UberLinesMap.clear();
                    }
                }

                if (m_UberCallFramesMap == null) {
                    m_UberCallFramesMap = new TreeMap<Integer, ICallFrames>();
                } else {
                    if (clearAllPrograms) {
                        m_UberCallFramesMap.clear();
                    }
                }

                if (m_UberMemoryUsage == null) {
                    m_UberMemoryUsage = new TreeMap<eMemUsageTypes, Collection<MemoryRange>>();
                } else {
                    if (clearAllPrograms) {
                        m_UberMemoryUsage.clear();
                    }
                }

                assert (m_UberSymbolsMap != null && m_UberLinesMap != null
                        && m_UberCallFramesMap != null && m_UberMemoryUsage != null);

                // Post-increment stores under the current index and then advances the counter, so
                // the first file after a reset gets key 0.
                m_UberSymbolsMap.put(m_symIdx++, dbgFile.getSymbolTable());
                m_UberLinesMap.put(m_lineIdx++, dbgFile.getLineTable());
                m_UberObjectFileLocationList.add(dbgFile.getFileName());

                // For each usage type, the collection returned for the first merged file becomes
                // the stored one, and later files' ranges are appended to that same object.
                // getProxyEnum converts the translator's enum to the value the program file
                // expects.
                Collection<MemoryRange> prevCol = null;
                for (eMemUsageTypes memtype : eMemUsageTypes.values()) {
                    prevCol = m_UberMemoryUsage.get(memtype);
                    if (prevCol != null) {
                        prevCol.addAll(dbgFile.getMemoryUsage(eMemUsageTypes.getProxyEnum(memtype)));
                        // Puts back the same collection object, so the entry is unchanged apart
                        // from the appended ranges.
                        m_UberMemoryUsage.put(memtype, prevCol);
                    } else {
                        m_UberMemoryUsage.put(
                                memtype,
                                dbgFile.getMemoryUsage(eMemUsageTypes.getProxyEnum(memtype)));
                    }
                }
                // Program files without call frame support throw here; continue without call frames.
                try {
                    // A null call-frame result stores nothing and leaves m_cfIdx where it was.
                    if (dbgFile.getCallFrames() != null) {
                        m_UberCallFramesMap.put(m_cfIdx++, dbgFile.getCallFrames());
                    }
                } catch (UnsupportedOperationException ex) {
                }

                // In merged mode these checks only require the maps to exist and hold at least one
                // entry, which the puts above provide.
                if (validateSymbolTable() == false) {
                    throw new TranslatorException(NbBundle.getMessage(
                            TranslatorException.class, "EXC_BAD_SYMBOL_TABLE"));
                }

                if (validateLineTable() == false) {
                    throw new TranslatorException(NbBundle.getMessage(
                            TranslatorException.class, "EXC_BAD_LINE_TABLE"));
                }
            } else {
                throw new TranslatorException(
                        NbBundle.getMessage(TranslatorException.class,
                                        "EXC_IMPROPER_INITIALIZATION")
                );
            }
        } else {
            throw new TranslatorException(
                    "Error - IProgramFile object is null.");
        }
        return true;
    }

    /**
     * Registers a loaded memory object file. Any previously registered
     * programs are cleared and the symbol and line tables of the given file
     * are used for translation.
     *
     * @throws TranslatorException
     *             Translator Exception.
     * @return Success or failure of operation.
     */
    public boolean Program(IProgramFile dbgFile) throws TranslatorException {
        // Switches to single-program mode. ClearAllPrograms runs before the new tables are
        // assigned, so any merged state is dropped.
        if (dbgFile != null) {
            if (m_Stack != null || m_Device != null || m_Session != null) {
                ClearAllPrograms();

                m_Program = dbgFile;

                // The tables are taken straight from the file. If either is null, the validation
                // below throws, but m_Program and the tables have already been replaced.
                m_SymbolTable = dbgFile.getSymbolTable();
                m_LineTable = dbgFile.getLineTable();

                if (validateSymbolTable() == false) {
                    throw new TranslatorException(NbBundle.getMessage(
                            TranslatorException.class, "EXC_BAD_SYMBOL_TABLE"));
                }

                if (validateLineTable() == false) {
                    throw new TranslatorException(NbBundle.getMessage(
                            TranslatorException.class, "EXC_BAD_LINE_TABLE"));
                }
            } else {
                throw new TranslatorException(
                        NbBundle.getMessage(TranslatorException.class,
                                        "EXC_IMPROPER_INITIALIZATION")
                );
            }
        } else {
            throw new TranslatorException(
                    "Error - IProgramFile object is null.");
        }
        return true;
    }

    /**
     * Check if we have a valid loaded symbol table or collection of valid loaded symbol tables
     *
     * @return Success or failure of symbol table validation.
     */
    private boolean validateSymbolTable() {
        // In merged mode the single table is ignored; the check only needs the map to be non-null
        // and non-empty. An entry whose value is null still counts.
        if (usingMergedObjects) {
            return (m_UberSymbolsMap != null && (m_UberSymbolsMap.isEmpty() != true));
        } else {
            return (m_SymbolTable != null);
        }
    }

    /**
     * Mirrors validateSymbolTable for line tables: a non-empty map in merged mode, otherwise a
     * non-null m_LineTable.
     */
    private boolean validateLineTable() {
        if (usingMergedObjects) {
            return (m_UberLinesMap != null && (m_UberLinesMap.isEmpty() != true));
        } else {
            return (m_LineTable != null);
        }
    }

    /**
     * Resets the Translator object.
     */
    public void ClearAllPrograms() {
        // Returns the translator to the unregistered state. Afterwards both validations fail, so
        // every validating query throws until Program or MergeProgram runs again. Session, device
        // and memory models are not touched, so no new Engage is needed.
        m_Program = null;
        m_SymbolTable = null;
        m_LineTable = null;
        usingMergedObjects = false;
        m_symIdx = 0;
        m_lineIdx = 0;
        m_cfIdx = 0;

        // The merged containers are cleared and then nulled, which makes the next MergeProgram
        // allocate fresh ones.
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
    }

    /**
     * Gets the source file name, function and line for a given hex address.
     *
     * @param lAddress
     *            Address Hex address.
     * @return Returns the source file name, function and line number.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized AddrToLn addressToSourceLine(long lAddress)
            throws TranslatorException {
        // Finds the first source line recorded for an address. An uninitialized line table throws
        // E_INITIALIZATION_ERROR.
        AddrToLn Result = null;

        if (validateLineTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "sourceLinesToAddress()", "*** Operation Failed - Global member " + "m_LineTable is null. Object may not be initialized");
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        // Tries each merged line table in key order and returns the first result. Tables that
        // throw or find nothing are skipped; if none has the address, E_NOT_FOUND is thrown.
        if (usingMergedObjects) {
            for (ILineTable lineTbl : m_UberLinesMap.values()) {
                try {
                    Result = addressToSourceLine(lAddress, lineTbl);
                    if (Result == null) {
                        continue;
                    }
                    return Result;
                } catch (TranslatorException ex) {
                    continue;
                }
            }

            throw new TranslatorException(
                    NbBundle.getMessage(TranslatorException.class,
                                    "EXC_LINE_NOT_FOUND"),
                            TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            // In single mode, exceptions from the one table propagate unchanged.
            return addressToSourceLine(lAddress, m_LineTable);
        }
    }

    /**
     * Looks up the lines at the address with a null stack model, so abstractions are not resolved,
     * and copies file, function and line number from the first line returned. A null or empty
     * result throws E_NOT_FOUND, so this overload never returns null.
     */
    private AddrToLn addressToSourceLine(long lAddress, ILineTable lineTable) throws TranslatorException {
        AddrToLn Result = null;
        try {
            ILineTable.ProgLinesFromAddr lines = lineTable.sourceLinesFromAddress(lAddress, null);  // null means don't resolve abstractions
            if (lines != null && lines.result.iterator().hasNext()) {
                ISourceLine line = lines.result.iterator().next();
                Result = new AddrToLn();
                Result.file = line.File();
                Result.function = line.Function();
                Result.lLine = line.Line();
                Result.bSuccess = true;
            } else {
                throw new TranslatorException(
                        NbBundle.getMessage(TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                                TranslatorException.eTranslatorException.E_NOT_FOUND);
            }
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }
        return Result;
    }

    /**
     * Gets the Start and end hex addresses for a given C/ASM source filename
     * and line number.
     *
     * @param File
     *            String File name.
     * @param lLine
     *            long line.
     * @return Returns the Start, End Addresses and other related information.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized LnToAddr sourceLineToAddress(String File, long lLine)
            throws TranslatorException {

        // Maps a file and line number to a start and end address. Missing line tables throw
        // E_INITIALIZATION_ERROR.
        LnToAddr sl2Addr = null;

        if (validateLineTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "sourceLinesToAddress()", "*** Operation Failed - Global member " + "m_LineTable is null. Object may not be initialized");
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        // Returns the first merged table whose result has bSuccess set. Both an unsuccessful
        // result and an exception move on to the next table, and E_NOT_FOUND is thrown after the
        // last one.
        if (usingMergedObjects) {
            for (ILineTable lineTbl : m_UberLinesMap.values()) {
                try {
                    sl2Addr = sourceLineToAddress(lineTbl, File, lLine);
                    if (sl2Addr.bSuccess == false) {
                        continue;
                    }
                    return sl2Addr;

                } catch (TranslatorException ex) {
                    continue;
                }
            }
            throw new TranslatorException(
                    NbBundle.getMessage(TranslatorException.class,
                                    "EXC_LINE_NOT_FOUND"),
                            TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            return sourceLineToAddress(m_LineTable, File, lLine);
        }
    }

    /**
     * The start address is the first returned line's address and the end address is the last
     * one's, in the order the table returns them rather than numeric order. For example, lines at
     * 0x200, 0x204 and 0x20A give start 0x200 and end 0x20A. A null or empty result comes back
     * with bSuccess false instead of throwing.
     */
    private LnToAddr sourceLineToAddress(ILineTable lineTbl, String File, long lLine) throws TranslatorException {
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

    /**
     * Gets information for a specified structure, array.
     *
     * @param Name
     *            Name String Structure name.
     * @param lPMAddress
     *            long PC address.
     * @param lStructAddress
     *            long Start address of structure.
     * @return Returns structure related information in a collection.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized Collection<ISymbol> getStructMemberInfo(String Name,
            long lPMAddress, long lStructAddress) throws TranslatorException {
        // Returns the members of a struct or array with absolute addresses. An uninitialized
        // symbol table throws E_INITIALIZATION_ERROR.
        TranslatorException.eTranslatorException excHist = null;
        Collection<ISymbol> stMemInfo = null;
        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getStructMemberInfo()", NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        // Returns the first merged table that yields a non-empty member list. Throwing tables are
        // skipped, and E_INVALID_STRUCTURE is thrown when none matches.
        if (usingMergedObjects) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    stMemInfo = getStructMemberInfo(symbolTbl, Name, lPMAddress, lStructAddress);
                    if (stMemInfo.isEmpty()) {
                        continue;
                    }
                    return stMemInfo;
                } catch (TranslatorException ex) {
                    continue;
                }
            }
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_INVALID_STRUCTURE"),
                    TranslatorException.eTranslatorException.E_INVALID_STRUCTURE);
        } else {
            return getStructMemberInfo(m_SymbolTable, Name, lPMAddress, lStructAddress);
        }
    }

    /**
     * Fetches the member list of a type at the given PC and turns each member's Address into an
     * absolute address by adding the struct's base. For example, base 0x1000 and a member at 4
     * give 0x1004. A base of 0 is resolved first through resolveScope on the struct name. The
     * member symbols are modified with SetAddress before being returned, and a null member list is
     * returned as null.
     */
    private Collection<ISymbol> getStructMemberInfo(ISymbolTable symbolTbl, String Name, long lPMAddress, long lStructAddress) throws TranslatorException {
        Collection<ISymbol> members = new LinkedList<ISymbol>();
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
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }
        return members;
    }

    /**
     * Return the collection of symbols corresponding to program labels.
     *
     * @return Collection of ISymbol.
     */
    public Collection<ISymbol> getLabels() {
        // Filters getSymbols() (all scopes, PC 0) to entries whose class is SC_LABEL and whose
        // type is ST_LABEL.
        LinkedList<ISymbol> labels = new LinkedList<ISymbol>();

        try {
            Collection<ISymbol> syms = getSymbols();
            for (ISymbol s : syms) {
                if (s.Class() == SymbolType.eSymbolClasses.SC_LABEL.value()
                        && s.Type() == SymbolType.eFundamentalType.ST_LABEL.value()) {
                    labels.add(s);
                }
            }
        } catch (TranslatorException ex) {
            // just print message and return empty list
            m_Logger.logp(Level.FINE, this.getClass().getName(), "getLabels()", ex.getMessage());
        }

        return labels;
    }

    /**
     * Provides information about the whereabouts of array elements.
     *
     * @param Name
     *            Name String array name.
     * @param lPMAddress
     *            long PC address.
     * @return Array related data.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public ISymbol.ArrayInfo getArrayInfo(String Name, long lPMAddress)
            throws TranslatorException {
        // Returns array layout data for a name at a PC. An uninitialized symbol table throws
        // E_INITIALIZATION_ERROR.
        ISymbol.ArrayInfo aryInfo = null;

        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getArrayInfo()",
                    NbBundle.getMessage(TranslatorException.class,
                            "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        // In merged mode an E_OUTOFSCOPE failure in one table moves on to the next, while any
        // other failure aborts the whole lookup, re-wrapped. E_OUTOFSCOPE is thrown when no table
        // returns array data.
        if (usingMergedObjects) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    aryInfo = getArrayInfo(symbolTbl, Name, lPMAddress);
                    if (aryInfo == null) {
                        continue;
                    } else {
                        return aryInfo;
                    }
                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() == TranslatorException.eTranslatorException.E_OUTOFSCOPE) {
                        continue;
                    } else {
                        throw new TranslatorException(ex.getMessage(), ex);
                    }
                }
            }

            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    TranslatorException.eTranslatorException.E_OUTOFSCOPE);
        } else {
            return getArrayInfo(m_SymbolTable, Name, lPMAddress);
        }
    }

    /**
     * The layout comes from the table, and its m_lAddress is then replaced by the address of the
     * symbol resolved at the PC through the stack memory. If the symbol is out of scope, the
     * table's address is kept; any other lookup failure is rethrown. A null layout is returned as
     * null without the second lookup.
     */
    private ISymbol.ArrayInfo getArrayInfo(ISymbolTable symbolTbl, String Name, long lPMAddress) throws TranslatorException {
        ISymbol.ArrayInfo aryInfo = null;

        aryInfo = symbolTbl.ArrayInfo(Name, lPMAddress);

        if (aryInfo != null) {
            try {
                ISymbol sym = symbolTbl.SymbolFromName(Name, lPMAddress, m_Stack);
                if (sym != null) {
                    aryInfo.m_lAddress = sym.Address();
                }
            } catch (MDBCommonDebugException ex) {
                if (ex.getInternalErrValue() == MDBCommonDebugException.eCommonDbgException.E_OUTOFSCOPE) {
                    // no problem
                } else {
                    throw new TranslatorException(ex.getMessage(), ex);
                }
            }
        }
        return aryInfo;
    }

    /**
     * Gets the label for a given hex address.
     *
     * @param lAddress
     *            long Hex address.
     * @return Returns the label string.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized String getLabel(long lAddress) throws TranslatorException {
        // Returns the symbol name at an address. An uninitialized symbol table throws
        // E_INITIALIZATION_ERROR.
        String Name = null;
        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getLabel()", NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        // A null name moves on to the next merged table, E_OUTOFSCOPE is tolerated, and any other
        // error stops the search. E_NOT_FOUND is thrown when no table names the address.
        if (usingMergedObjects) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    Name = getLabel(symbolTbl, lAddress);
                    if (Name == null) {
                        continue;
                    }
                    return Name;

                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() == TranslatorException.eTranslatorException.E_OUTOFSCOPE) {
                        continue; // no problem
                    } else {
                        throw new TranslatorException(ex.getMessage(), ex);
                    }
                }
            }

            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            return getLabel(m_SymbolTable, lAddress);
        }
    }

    /**
     * Program memory is searched first, and any exception there is dropped. A null result falls
     * back to a lookup with no memory type, whose exceptions do propagate. Returns null when
     * neither lookup finds a symbol.
     */
    private String getLabel(ISymbolTable symbolTbl, long lAddress) throws TranslatorException {
        ISymbol symbol = null;
        try {
            symbol = symbolTbl.SymbolFromAddress(lAddress, ISymbol.eSymbolMemory.PROGRAM);
        } catch (MDBCommonDebugException ex) {
            // fall back to a lookup in any memory below
        }

        if (symbol == null) {
            try {
                symbol = symbolTbl.SymbolFromAddress(lAddress, null);
            } catch (MDBCommonDebugException ex) {
                throw new TranslatorException(ex.getMessage(), ex);
            }
        }
        return (symbol != null ? symbol.Name() : null);
    }

    /**
     * Translates/resolves the address information by analyzing C/ASM language
     * specific scope expressions.
     *
     * @param SymbolName
     *            String Symbol name.
     * @param lPMAddress
     *            long PC address.
     * @param lSymbolAddress
     *            long Symbol Address.
     * @return long Address.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public long resolveScope(String SymbolName, long lPMAddress, long lSymbolAddress) throws TranslatorException {
        // Returns the address of a symbol expression such as "s.a" at a PC. An uninitialized
        // symbol table throws a TranslatorException without an error code.
        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "resolveScope()", NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }

        // Returns the address computed by the first merged table that resolves the expression.
        if (usingMergedObjects) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    return resolveScope(symbolTbl, SymbolName, lPMAddress, lSymbolAddress);
                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() != TranslatorException.eTranslatorException.E_OUTOFSCOPE) {
                        continue;
                    } else {
                        throw new TranslatorException(ex);
                    }
                }
            }

            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            return resolveScope(m_SymbolTable, SymbolName, lPMAddress, lSymbolAddress);
        }
    }

    /**
     * Resolves a symbol expression to an address. The result is lSymbolAddress plus the root
     * symbol's address plus, for each member in the path, the offset of the member with that name.
     * For example, "s.a" with s at 0x800 and a at offset 6 gives 0x806 when lSymbolAddress is 0. A
     * root symbol that cannot be found throws E_NOT_FOUND.
     */
    private long resolveScope(ISymbolTable symbolTbl, String SymbolName, long lPMAddress, long lSymbolAddress) throws TranslatorException {
        long lScopeAddress = lSymbolAddress;
        ISymbol symbol = null;
        Collection<ISymbol> colStruct = null;
        String qualifiedName = "";
        // split on member access: "[..].", "[..]->", "." and "->"
        String[] sfields = SymbolName.split("\\[[0-9,a-z,A-Z].*?\\]\\.|\\[[0-9,a-z,A-Z].*?\\]\\->|\\.|->");

        if (sfields != null && sfields.length > 0) {
            qualifiedName = sfields[0];
            // The root name is taken out of the array and its slot is set to null, so the member
            // loop below skips it.
            sfields[0] = null;
        } else {
            // Reached when split returns no elements, which happens when the name consists only of
            // separators such as "->". The whole string is then used as the root name.
            qualifiedName = SymbolName.substring(0, SymbolName.length());
        }

        try {
            symbol = symbolTbl.SymbolFromName(qualifiedName, lPMAddress, m_Stack);
        } catch (MDBCommonDebugException ex) {
            m_Logger.logp(Level.FINE, this.getClass().getName(), "resolveScope()",
                    NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"), ex);
            throw new TranslatorException(ex.getMessage(), ex);
        }

        if (symbol == null) {
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    TranslatorException.eTranslatorException.E_NOT_FOUND);
        }
        // The caller's address is added rather than replaced, so a non-zero lSymbolAddress acts as
        // an extra offset on top of the symbol's address.
        lScopeAddress += symbol.Address();

        // For each member, the type info of the path resolved so far is fetched and the offset of
        // the first member with a matching name is added. A name with no match adds nothing, but
        // the path still grows. Null type info throws E_FAILED.
        if (sfields.length > 1) {
            for (String subfield : sfields) {
                if (subfield == null || subfield.isEmpty()) {
                    continue;
                }

                try {
                    colStruct = (LinkedList) symbolTbl.getTypeInfo(
                            qualifiedName, lPMAddress);
                } catch (MDBCommonDebugException ex) {
                    throw new TranslatorException(ex.getMessage(), ex);
                }

                if (colStruct != null) {
                    for (ISymbol sym : colStruct) {
                        if (subfield.compareTo(sym.Name()) == 0) {
                            lScopeAddress += sym.Address();
                            break;
                        }
                    }
                } else {
                    throw new TranslatorException(
                            NbBundle.getMessage(TranslatorException.class,
                                            "EXC_FAILED"),
                                    TranslatorException.eTranslatorException.E_FAILED);
                }
                // The path is always rebuilt with ".", even where the expression used "->", so
                // later getTypeInfo calls see a dotted name.
                qualifiedName += "." + subfield;
            }
        }
        return lScopeAddress;
    }

    /**
     * Gets the hex address for a given symbol name.
     *
     * @param Name
     *            String Symbol name.
     * @return long address
     * @throws TranslatorException
     *             Translator Exception.
     */
    public long getAddressFromSymbol(String Name) throws TranslatorException {

        // Unlike most queries, this one does not validate the tables up front; the private
        // overload validates on each call. In merged mode the first table that does not throw
        // wins, and E_NOT_FOUND is thrown when all of them fail.
        if (usingMergedObjects) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    return getAddressFromSymbol(symbolTbl, Name);
                } catch (TranslatorException ex) {
                    continue;
                }
            }

            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            return getAddressFromSymbol(m_SymbolTable, Name);
        }
    }

    /**
     * Looks the name up at PC 0 through the stack memory. An E_NULL_MEM_PARAM error and a null
     * symbol both give 0, so a result of 0 can mean the symbol was not found as well as address 0.
     */
    private synchronized long getAddressFromSymbol(ISymbolTable symbolTbl, String Name) throws TranslatorException {
        ISymbol symbol = null;
        long lAddress = 0;

        try {
            if (validateSymbolTable() == false) {
                m_Logger.logp(Level.INFO, this.getClass().getName(), "getAddressFromSymbol()", NbBundle.getMessage(
                        TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
                throw new TranslatorException(NbBundle.getMessage(
                        TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            }
            symbol = symbolTbl.SymbolFromName(Name, 0, m_Stack);

        } catch (MDBCommonDebugException ex) {
            MDBCommonDebugException.eCommonDbgException excVal = ex.getInternalErrValue();
            if (excVal == MDBCommonDebugException.eCommonDbgException.E_NULL_MEM_PARAM) {
                // a missing memory parameter is tolerated; the address stays 0
            } else {
                throw new TranslatorException(ex.getMessage(), ex);
            }
        }

        if (symbol != null) {
            lAddress = symbol.Address();
        }
        return lAddress;
    }

    /**
     * Gets the hex address for a given label name.
     *
     * @param Label
     *            String label.
     * @return long address
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized long getAddressFromLabel(String Label) throws TranslatorException {
        // Returns the address of a label by exact name. An uninitialized symbol table throws a
        // TranslatorException.
        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getAddressFromLabel()", NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }

        // Returns the first merged table's address; tables that throw (including not-found) are
        // skipped, and E_NOT_FOUND is thrown at the end.
        if (usingMergedObjects) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    return getAddressFromLabel(symbolTbl, Label);
                } catch (TranslatorException ex) {
                    continue;
                }
            }

            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            return getAddressFromLabel(m_SymbolTable, Label);
        }
    }

    /**
     * Scans every symbol of all scopes at PC 0 for an exact name match. The loop has no break, so
     * when names repeat the last match in the collection is used; for example, two symbols named
     * "loop" give the second one's address. No match is logged at FINE and throws E_NOT_FOUND.
     */
    private long getAddressFromLabel(ISymbolTable symbolTbl, String Label) throws TranslatorException {

        ISymbol symbol = null;
        Collection<ISymbol> symbols = symbolTbl.getSymbols(
                ISymbol.eSymbolScope.SYMBOLS_ALL.value(), 0);
        for (ISymbol s : symbols) {
            if (s.Name().compareTo(Label) == 0) {
                symbol = s;
            }
        }

        if (symbol == null) {
            m_Logger.logp(Level.FINE, this.getClass().getName(), "getAddressFromLabel()", NbBundle.getMessage(
                    TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"));

            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    TranslatorException.eTranslatorException.E_NOT_FOUND);
        }
        return symbol.Address();
    }

    /**
     * Gets source lines using global line table.
     *
     * @return List of ISourceLine.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized Collection<ISourceLine> getSourceLines()
            throws TranslatorException {
        // Returns every source line known to the active line tables; an uninitialized line table
        // throws E_INITIALIZATION_ERROR.
        LinkedList<ISourceLine> lines = new LinkedList<ISourceLine>();

        if (validateLineTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getSourceLines()", NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        // Merged mode concatenates the lines of all tables in key order, skipping tables that fail
        // or are empty. It throws E_NOT_FOUND only when the combined list is empty.
        if (usingMergedObjects) {
            for (ILineTable lineTbl : m_UberLinesMap.values()) {
                try {
                    lines.addAll(getSourceLines(lineTbl));
                } catch (TranslatorException ex) {
                    continue;
                }
            }
            if (lines.isEmpty()) {
                throw new TranslatorException(NbBundle.getMessage(
                        TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                        TranslatorException.eTranslatorException.E_NOT_FOUND);
            } else {
                return lines;
            }
        } else {
            return getSourceLines(m_LineTable);
        }
    }

    /**
     * A null line list throws E_FAILED and an empty one throws E_NOT_FOUND, so a successful return
     * is never empty.
     */
    private Collection<ISourceLine> getSourceLines(ILineTable lineTbl) throws TranslatorException {
        Collection<ISourceLine> lines = lineTbl.getSourceLines();

        if (lines == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getSourceLines()", NbBundle.getMessage(
                    TranslatorException.class, "EXC_BAD_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_BAD_LINE_TABLE"),
                    TranslatorException.eTranslatorException.E_FAILED);
        }

        if (lines.isEmpty()) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                    TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            return lines;
        }
    }

    /**
     * Given the name of an enumerator type and a value, the corresponding
     * enumerator name is returned.
     *
     * @param Name
     *            String enumerator name.
     * @param lPMAddress
     *            long PC address.
     * @param lValue
     *            long value.
     * @return Associated enumerator name.
     * @throws TranslatorException
     *             Translator Exception, also when no enumerator matches.
     */
    public synchronized String getEnumeratorFromValue(String Name,
            long lPMAddress, long lValue) throws TranslatorException {
        // Finds an enumerator name for lValue in two stages. First, an enumerator whose value,
        // held in its Address, equals lValue is returned directly. If none matches and the last
        // enumerator's value is below lValue, lValue is treated as a data address: the enum's
        // bytes are read from file registers and the value read is looked up instead. For example,
        // with enumerators 0, 1, 2 and lValue 0x820, the bytes 01 00 at 0x820 yield the name of
        // enumerator 1.
        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "symbolFromAddress()", NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }

        Map<Long, ISymbol> enumMap = new TreeMap<Long, ISymbol>();
        // getTypeInfo throws when nothing is found, so reaching the loop means at least one
        // enumerator exists.
        LinkedList<ISymbol> TypeInfo = (LinkedList) getTypeInfo(Name, lPMAddress);

        // mode ends up as the value of the last enumerator in list order, not necessarily the
        // largest, and size as that enumerator's byte length.
        Long mode = -1l;
        int size = 1;

        for (ISymbol sym : TypeInfo) {
            if (sym.Address() == lValue) {
                return sym.Name();
            }
            mode = sym.Address();
            size = sym.ByteLength();
            // Keyed by enumerator value; when two enumerators share a value, the later one
            // replaces the earlier in the map.
            enumMap.put(mode, sym);
        }

        if (TypeInfo != null) {
            if (mode < lValue && m_Session != null) {
                // the value may be an address; read the enumerator value from file registers
                MemoryModel fileReg = (MemoryModel) m_Session.getLookup().lookup(FileRegisters.class);
                if (fileReg != null) {
                    VirtualMemory regMem = fileReg.GetVirtualMemory();
                    if (regMem != null && regMem.IsValidAddress(lValue)) {
                        // The byte count is kept only when it is above zero and below the file
                        // registers' word size; otherwise a single byte is read.
                        size = (size > 0 && size < fileReg.WordSize()) ? size : 1;
                        byte[] data = new byte[size];
                        // The value is used only when the full byte count was read, and the bytes
                        // are decoded least significant first.
                        int nRead = regMem.Read(lValue, size, data);
                        if (nRead == size) {
                            Long enumVal = ConvUtils.BytesToNumber(data, data.length, ConvUtils.eByteOrder.LSB);
                            ISymbol sym = enumMap.get(enumVal);
                            if (sym != null) {
                                return sym.Name();
                            }
                        }
                    }
                }
            }
        }

        // Thrown for every miss: no direct match, no session, no readable address, or a read value
        // that matches no enumerator.
        throw new TranslatorException(NbBundle.getMessage(
                TranslatorException.class, "EXC_ENUM_NOT_FOUND"),
                TranslatorException.eTranslatorException.E_NOT_FOUND);
    }

    /**
     * Translates hex address to Source line information. This is a direct
     * wrapper of call to line table object.
     *
     * @param lAddress
     *            long Address.
     * @return Line information
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized SrcLinesFromAddr sourceLinesFromAddress(
            long lAddress, boolean bResolveAbstractions) throws TranslatorException {

        // Returns all source lines at an address, optionally resolving abstractions. An
        // uninitialized line table throws E_INITIALIZATION_ERROR.
        SrcLinesFromAddr slFromAddr = null;

        if (validateLineTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "sourceLinesFromAddress()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }
        // Returns the first merged table with a non-empty result. Empty results and exceptions
        // move on to the next table, and E_NOT_FOUND is thrown after the last one.
        if (usingMergedObjects) {
            for (ILineTable lineTbl : m_UberLinesMap.values()) {
                try {
                    slFromAddr = sourceLinesFromAddress(lineTbl, lAddress, bResolveAbstractions);

                    if (slFromAddr.result.isEmpty() == true) {
                        continue;
                    }
                    return slFromAddr;
                } catch (TranslatorException ex) {
                    continue;
                }
            }
            throw new TranslatorException(
                    NbBundle.getMessage(TranslatorException.class,
                                    "EXC_LINE_NOT_FOUND"),
                            TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            return sourceLinesFromAddress(m_LineTable, lAddress, bResolveAbstractions);
        }
    }

    /**
     * Resolving abstractions passes the stack memory model to the line table; otherwise null is
     * passed. A null result throws with the E_INITIALIZATION_ERROR code, so this overload never
     * returns null.
     */
    private SrcLinesFromAddr sourceLinesFromAddress(ILineTable lineTbl, long lAddress, boolean bResolveAbstractions) throws TranslatorException {
        ILineTable.ProgLinesFromAddr lines = null;

        try {
            lines = lineTbl.sourceLinesFromAddress(lAddress, (bResolveAbstractions ? m_Stack : null));
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }

        if (lines == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "SourceLinesFromAddress()", NbBundle.getMessage(
                            TranslatorException.class, "EXC_BAD_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_BAD_LINE_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        SrcLinesFromAddr result = new SrcLinesFromAddr(lines);

        return result;
    }

    /**
     * Translates source line information to hex addresses. This is a direct
     * wrapper of call to line table object.
     *
     * @param File
     *            String File name.
     * @param lLine
     *            long Line number.
     * @return Line information for given source file and line.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized Collection<ISourceLine> sourceLinesFromFileLine(
            String File, long lLine) throws TranslatorException {
        // Returns the lines recorded for a file and line number. An uninitialized line table
        // throws E_INITIALIZATION_ERROR.
        Collection<ISourceLine> slFromfl = null;

        if (validateLineTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "sourceLinesFromFileLine()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_LINE_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        // Merged mode returns the first table with a non-empty result and throws E_NOT_FOUND when
        // none has one.
        if (usingMergedObjects) {
            for (ILineTable lineTbl : m_UberLinesMap.values()) {
                try {
                    slFromfl = sourceLinesFromFileLine(lineTbl, File, lLine);
                    if (slFromfl.isEmpty() == true) {
                        continue;
                    }
                    return slFromfl;
                } catch (TranslatorException ex) {
                    continue;
                }
            }
            throw new TranslatorException(
                    NbBundle.getMessage(TranslatorException.class,
                                    "EXC_LINE_NOT_FOUND"),
                            TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            return sourceLinesFromFileLine(m_LineTable, File, lLine);
        }
    }

    /**
     * Table errors are wrapped, and a null list throws E_INITIALIZATION_ERROR. An empty list is
     * returned as it is, which the merged loop treats as a miss.
     */
    private Collection<ISourceLine> sourceLinesFromFileLine(ILineTable lineTbl, String File, long lLine) throws TranslatorException {
        Collection<ISourceLine> lines = null;
        try {
            lines = lineTbl.sourceLinesFromFileLine(File, lLine);
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }

        if (lines == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "sourceLinesFromFileLine()", NbBundle.getMessage(
                            TranslatorException.class, "EXC_BAD_LINE_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_BAD_LINE_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }
        return lines;
    }

    /**
     * Given a hex address and type of memory, returns the associated symbol
     * information. This is a direct wrapper of call to symbol table object.
     *
     * @param lAddress
     *            long Address.
     * @param memType
     *            eSymbolMemory Indicates if data or program memory.
     * @return Symbol Information for given address
     * @throws TranslatorException
     *             Translator Exception.
     */
    public ISymbol symbolFromAddress(long lAddress,
            ISymbol.eSymbolMemory memType) throws TranslatorException {
        // Returns the symbol at an address in the given memory. Unlike most queries it is not
        // synchronized, and an uninitialized table throws a TranslatorException without an error
        // code.
        ISymbol Result = null;
        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "symbolFromAddress()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }
        // Returns the first merged table's symbol. Every exception from a table is dropped and the
        // search moves on, and E_NOT_FOUND is thrown when all tables miss.
        if (usingMergedObjects) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    Result = symbolFromAddress(symbolTbl, lAddress, memType);
                    return Result;
                } catch (TranslatorException ex) {
                    // not in this table; try the next one
                }
            }
            throw new TranslatorException(
                    NbBundle.getMessage(TranslatorException.class,
                                    "EXC_SYMBOL_NOT_FOUND"),
                            TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            return symbolFromAddress(m_SymbolTable, lAddress, memType);
        }
    }

    /**
     * Lookup errors other than E_NOT_FOUND are logged at FINE, and every lookup error is rethrown
     * wrapped. A null symbol is turned into E_NOT_FOUND, so the return value is never null.
     */
    private ISymbol symbolFromAddress(ISymbolTable symbolTbl, long lAddress, ISymbol.eSymbolMemory memType) throws TranslatorException {
        ISymbol Result = null;
        try {
            Result = symbolTbl.SymbolFromAddress(lAddress, memType);
        } catch (MDBCommonDebugException ex) {
            if (ex.getInternalErrValue() != MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND) {
                m_Logger.logp(Level.FINE, this.getClass().getName(),
                        "GetSymbolFromAddress()", ex.getMessage());
            }
            throw new TranslatorException(ex.getMessage(), ex);
        }

        if (Result == null) {   // will occur if result not found
            throw new TranslatorException(
                    NbBundle.getMessage(TranslatorException.class,
                                    "EXC_SYMBOL_NOT_FOUND"),
                            TranslatorException.eTranslatorException.E_NOT_FOUND);
        }
        return Result;
    }

    /**
     * Given the symbol name, algorithms identify the context.
     *
     * @param Name
     *            String Symbol Name.
     * @param lPC
     *            long PC address.
     * @return SymbolInfo containing symbol information.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized ISymbol symbolFromName(String Name, long lPC)
            throws TranslatorException {
        // Resolves a symbol name in the scope of a PC. An uninitialized symbol table throws
        // E_INITIALIZATION_ERROR.
        ISymbol symbol = null;
        TranslatorException pendingExc = null;
        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "symbolFromName()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        // Returns the first non-null symbol across merged tables. An out-of-scope error is kept as
        // pendingExc and the search goes on; other errors are skipped. If nothing is found, the
        // last out-of-scope error is thrown if there was one, otherwise E_NOT_FOUND.
        if (usingMergedObjects) {
            for (ISymbolTable symbolTable : m_UberSymbolsMap.values()) {
                try {
                    symbol = symbolFromName(symbolTable, Name, lPC);
                    if (symbol == null) {
                        continue;
                    }
                    return symbol;
                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() == TranslatorException.eTranslatorException.E_OUTOFSCOPE) {
                        pendingExc = new TranslatorException(ex);
                        // A symbol of the same name may be in other tables, so the exception is deferred
                        // and only thrown if no other table has the symbol.
                        continue;
                    }
                    continue;
                }
            }

            if (pendingExc != null) {
                throw pendingExc;
            }
            throw new TranslatorException(
                    NbBundle.getMessage(TranslatorException.class,
                                    "EXC_LINE_NOT_FOUND"),
                            TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else { // single object file
            return symbolFromName(m_SymbolTable, Name, lPC);
        }
    }

    /**
     * When the table has no "main" visible at the PC, a request for "main" is answered with
     * "_main". A missing symbol is logged and returned as null rather than thrown.
     */
    private ISymbol symbolFromName(ISymbolTable symbolTable, String Name, long lPC) throws TranslatorException {
        ISymbol symbol = null;
        try {
            if (Name.compareTo("main") == 0) {
                if (symbolTable.symbolExists("main", lPC, m_Stack)) {
                    symbol = symbolTable.SymbolFromName("main", lPC, m_Stack);
                } else {
                    symbol = symbolTable.SymbolFromName("_main", lPC, m_Stack);
                }
            } else {
                symbol = symbolTable.SymbolFromName(Name, lPC, m_Stack);
            }
            if (symbol == null) {
                m_Logger.logp(Level.INFO, this.getClass().getName(), "symbolFromName()", NbBundle.getMessage(
                        TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"), TranslatorException.eTranslatorException.E_NOT_FOUND);
            }
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }

        return symbol;
    }

    /**
     * Retrieves all the symbols for the entire debug data. This is a direct
     * wrapper of call to symbol table object.
     *
     * @return List of symbol table information.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized Collection<ISymbol> getSymbols()
            throws TranslatorException {
        // Shorthand for every scope at PC 0.
        return getSymbols(ISymbol.eSymbolScope.SYMBOLS_ALL.value(), 0);
    }

    /**
     * Retrieves all the symbols for the given PC.. This is a direct wrapper of
     * call to symbol table object.
     *
     * @param lScope
     *            Scope.
     * @param lPC
     *            long PC address.
     * @return List of symbol table information.
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized Collection<ISymbol> getSymbols(long lScope, long lPC)
            throws TranslatorException {
        // Returns the symbols visible at a PC for the given scope. An uninitialized table throws a
        // TranslatorException without an error code.
        Collection<ISymbol> allSymbols = new LinkedList<ISymbol>();

        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getSymbols()", NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }

        // Merged mode concatenates the symbols of all tables, skipping tables that throw, and
        // throws E_NOT_FOUND when the combined collection is empty.
        if (usingMergedObjects) {
            for (ISymbolTable symbolTable : m_UberSymbolsMap.values()) {
                try {
                    Collection<ISymbol> symbols = getSymbols(symbolTable, lScope, lPC);
                    if (symbols != null) {
                        allSymbols.addAll(symbols);
                    }
                } catch (TranslatorException ex) {
                    continue;
                }
            }
            if (allSymbols.isEmpty()) {
                throw new TranslatorException(NbBundle.getMessage(
                        TranslatorException.class, "EXC_LINE_NOT_FOUND"),
                        TranslatorException.eTranslatorException.E_NOT_FOUND);
            } else {
                return allSymbols;
            }
        } else {
            return getSymbols(m_SymbolTable, lScope, lPC);
        }
    }

    /**
     * A null collection throws without an error code and an empty one throws E_NOT_FOUND, so the
     * merged loop skips empty tables through its catch.
     */
    private Collection<ISymbol> getSymbols(ISymbolTable symbolTable, long lScope, long lPC) throws TranslatorException {
        Collection<ISymbol> symbols = null;
        symbols = symbolTable.getSymbols(lScope, lPC);
        if (symbols == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getSymbols()", NbBundle.getMessage(
                    TranslatorException.class, "EXC_BAD_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_BAD_SYMBOL_TABLE"));
        }

        if (symbols.isEmpty()) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    TranslatorException.eTranslatorException.E_NOT_FOUND);
        } else {
            return symbols;
        }
    }

    /**
     * Gets type information (like structures, enumerators etc) using symbol
     * name. This is a direct wrapper of call to symbol table object.
     *
     * @param Name
     *            String Type name.
     * @param lPC
     *            long PC address.
     * @return List of ISymbolInformation structures
     * @throws TranslatorException
     *             Translator Exception
     */
    public synchronized Collection<ISymbol> getTypeInfo(String Name, long lPC) throws TranslatorException {
        // Returns the members of a named type at a PC. An uninitialized table throws a
        // TranslatorException without an error code.
        LinkedList<ISymbol> typeInfo = new LinkedList<ISymbol>();

        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getTypeInfo()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }

        // Merged mode concatenates type info from every table. E_OUTOFSCOPE from any table aborts
        // the whole call; other failures, including not-found, only skip that table. An empty
        // combined result throws E_NOT_FOUND.
        if (usingMergedObjects) {
            for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                try {
                    typeInfo.addAll(getTypeInfo(symbolTbl, Name, lPC));
                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() == TranslatorException.eTranslatorException.E_OUTOFSCOPE) {
                        throw new TranslatorException(ex);
                    }
                }
            }
            if ((typeInfo == null) || typeInfo.isEmpty()) { // exception not thrown, but empty - assume not found then
                throw new TranslatorException(NbBundle.getMessage(
                        TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                        TranslatorException.eTranslatorException.E_NOT_FOUND);
            } else {
                return typeInfo;
            }

        } else {
            return getTypeInfo(m_SymbolTable, Name, lPC);
        }
    }

    /**
     * Table errors are wrapped, and a null or empty result throws E_NOT_FOUND, so a returned
     * collection always has at least one member.
     */
    private Collection<ISymbol> getTypeInfo(ISymbolTable symbolTbl, String Name, long lPC) throws TranslatorException {
        Collection<ISymbol> symbols = null;

        try {
            symbols = symbolTbl.getTypeInfo(Name, lPC);
        } catch (MDBCommonDebugException ex) {
            throw new TranslatorException(ex.getMessage(), ex);
        }

        if ((symbols == null) || symbols.isEmpty()) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_SYMBOL_NOT_FOUND"),
                    TranslatorException.eTranslatorException.E_NOT_FOUND);
        }
        return symbols;
    }

    /**
     * Gets the memory usage for program, data, config and eeprom. This is a
     * direct wrapper of call to program file object.
     *
     * @param memType
     *            eMemUsageTypes could be data or program.
     * @return Collection of MemoryRange.
     * @throws TranslatorException
     *             Translator Exception
     */
    public synchronized Collection<MemoryRange> getMemoryUsage(
            eMemUsageTypes memType) throws TranslatorException {
        // Returns address ranges used for one memory type. It needs a registered program and
        // throws E_INITIALIZATION_ERROR otherwise.
        Collection<ISymbol> symbols = null;

        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getMemoryUsage()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_FILE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        // Merged mode returns the collection accumulated by MergeProgram; single mode asks the
        // program file each time, converting the enum with getProxyEnum.
        if (usingMergedObjects) {
            return (m_UberMemoryUsage != null ? m_UberMemoryUsage.get(memType) : null);
        } else {
            return m_Program.getMemoryUsage(eMemUsageTypes.getProxyEnum(memType));
        }
    }

    /**
     * Builds a DWARF call-frame record for a PIC32 target. It reads the frame and stack pointer
     * registers, refreshes the stack area between the stack pointer and the "_stack" symbol into
     * file registers, then reads the first numRegs core registers from NMMR. A missing program,
     * stack memory or range table, a different family, a missing "_stack" symbol, or a zero frame
     * or stack pointer each throws.
     */
    public ICallFrames.DWARFCallFrameInfo updateMIPSCallStack(long lPC, int numRegs) throws TranslatorException {
        ICallFrames.DWARFCallFrameInfo cfd = new ICallFrames.DWARFCallFrameInfo(numRegs);
        ISymbol spInit = null;
        long base = 0;
        long fp = 0;
        long sp = 0;

        Collection<ISymbol> specialSymbolsAtPC = null;

        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "updateMIPSCallStack()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_FILE"));
        }
        // The stack memory is tested before the device because Initialize assigns m_Device before
        // m_Stack, so a non-null stack implies a device is set.
        if (m_Stack == null) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_REGISTER_MEMORY"));
        } else if (m_Device.getFamily() != FamilyDefinitions.Family.PIC32) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_INVALID_DEVICE_FAMILY"));
        } else if (m_RangeTable == null) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_RANGE_TABLE"));
        }

        m_RangeTable.Clear();

        int winc = m_Stack.WordIncrement();
        int wsize = m_Stack.WordSize();

        if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) {
            specialSymbolsAtPC = getSymbols(
                    ISymbol.eSymbolScope.SYMBOLS_SPECIAL.value(), lPC);

            String tmp = "_stack";
            for (ISymbol s : specialSymbolsAtPC) {
                if (s.Name().compareTo(tmp) == 0) {
                    spInit = s;
                    break;
                }
            }
        }

        if (spInit != null) {
            base = spInit.Address();
        } else {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_INVALID_STACK_INIT_ADDRESS"),
                    TranslatorException.eTranslatorException.E_FAILED);
        }

        // These are the register addresses of the frame and stack pointers; their contents are
        // read below after the refresh.
        fp = m_Program.getFPAddr();
        sp = m_Program.getSPAddr();

        m_RangeTable.Add(fp, wsize);
        m_RangeTable.Add(sp, wsize);

        // Only the two pointer words are pulled from the target, so ReadWord returns current
        // values rather than cached ones.
        m_Stack.GetVirtualMemory().RefreshFromTarget(m_RangeTable.GetMemoryRanges());
        cfd.fp = m_Stack.GetVirtualMemory().ReadWord(fp);
        if (cfd.fp == 0) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_INVALID_FRAME_POINTER_ADDRESS"),
                    TranslatorException.eTranslatorException.E_FAILED);
        }
        cfd.sp = m_Stack.GetVirtualMemory().ReadWord(sp);
        if (cfd.sp == 0) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_INVALID_STACK_POINTER_ADDRESS"),
                    TranslatorException.eTranslatorException.E_FAILED);
        }

        m_RangeTable.Clear();

        if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) {
        	// The stack is refreshed only when the stack pointer lies below the base. Its length
        	// is base minus sp, times wsize/winc (integer division). For example, base 0xA0008000,
        	// sp 0xA0007F00 and word size equal to increment give 0x100.
        	if (base > cfd.sp) {
	            m_RangeTable.Add(cfd.sp, (base - cfd.sp)
	                   * (wsize / winc));
	            MemoryModel fileReg = (MemoryModel) m_Session.getLookup().lookup(
	                FileRegisters.class);
	            if (fileReg != null) {
	                fileReg.GetVirtualMemory().RefreshFromTarget(
	                    m_RangeTable.GetMemoryRanges());
	            }
        	}
            assert (m_Stack instanceof NMMR);

            // Registers sit at offsets 0, winc, 2·winc and so on in NMMR. The refresh is capped at
            // the NMMR upper bound, and alRegs is filled only when numRegs·winc is below that
            // bound; for example, 32 registers with winc 4 need 128.
            Pair<Long, Long> nmmrBounds = m_Device.getCoreNMMRIDBounds();
            m_Stack.GetVirtualMemory().RefreshFromTarget(0,
                numRegs * winc < nmmrBounds.second ? numRegs * winc : nmmrBounds.second);
            if ((long) (numRegs * winc) < nmmrBounds.second) {
                for (int i = 0; i < numRegs; i++) {
                    cfd.alRegs[i] = m_Stack.GetVirtualMemory().ReadWord(i * winc);
                }
            }
        }

        // Cleared so that the next user of the shared range table starts empty.
        m_RangeTable.Clear();
        return cfd;
    }

    /**
     * Looks up the DWARF call frame for a PC, passing the file registers found through the
     * session. Requires a registered program and throws otherwise.
     */
    public synchronized boolean getCallFrame(long lPC, ICallFrames.DWARFCallFrameInfo cfd) throws TranslatorException {
        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getCallFrame()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_FILE"));
        }

        MemoryModel fileRegisters = (MemoryModel) m_Session.getLookup().lookup(
                FileRegisters.class);

        // Merged mode asks each call-frame table in key order and returns true at the first hit. A
        // table error aborts the search with an exception rather than skipping the table. false is
        // returned when no table has the PC.
        if (usingMergedObjects) {
            for (ICallFrames cf : m_UberCallFramesMap.values()) {
                if (cf != null) {
                    try {
                        if (cf.GetCallFrame(lPC, fileRegisters, cfd)) {
                            return true;
                        }
                    } catch (MDBCommonDebugException ex) {
                        throw new TranslatorException(ex.getMessage(), ex);
                    }
                }
            }
        } else {
            return getCallFrame(m_Program.getCallFrames(), lPC, cfd);
        }
        return false;
    }

    /**
     * A program without call frames yields false; table errors are wrapped.
     */
    private boolean getCallFrame(ICallFrames callFrames, long lPC, ICallFrames.DWARFCallFrameInfo cfd) throws TranslatorException {
        if (callFrames != null) {
            try {
                return callFrames.GetCallFrame(lPC, (MemoryModel) m_Session.getLookup().lookup(FileRegisters.class), cfd);
            } catch (MDBCommonDebugException ex) {
                throw new TranslatorException(ex.getMessage(), ex);
            }
        }
        return false;
    }

    /**
     * Records pc, frame pointer and stack pointer for a non-PIC32 target, whose stack grows upward
     * from a base, and refreshes the used part of the stack. The base comes from "__SP_init" or,
     * failing that, "__stack"; the limit comes from a name containing "__SPLIM_init" and defaults
     * to 8192. Zero pointer values, a missing base symbol, a PIC32 device or missing memories
     * throw.
     */
    public CallStackInfo updateCallStack(long lPC) throws TranslatorException {
        CallStackInfo cfd = new CallStackInfo();
        ISymbol spInit = null;
        ISymbol spLimit = null;
        long base = 0;
        long top = 0;
        long fp = 0;
        long sp = 0;

        Collection<ISymbol> specialSymbolsAtPC = null;

        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "updateCallStackInfo()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_FILE"));
        }
        if (m_Stack == null) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_REGISTER_MEMORY"));
        } else if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_INVALID_DEVICE_FAMILY"));
        } else if (m_RangeTable == null) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_RANGE_TABLE"));
        }

        m_RangeTable.Clear();

        int winc = m_Stack.WordIncrement();
        int wsize = m_Stack.WordSize();
        final int BIG = 8192;

        specialSymbolsAtPC = getSymbols(
                ISymbol.eSymbolScope.SYMBOLS_SPECIAL.value(), lPC);
        // Exact match for the base symbol but substring match for the limit; the loop stops once
        // both are found.
        for (ISymbol s : specialSymbolsAtPC) {
            if (s.Name().compareTo("__SP_init") == 0) {
                spInit = s;
            }

            if (s.Name().contains("__SPLIM_init")) {
                spLimit = s;
            }

            if (spInit != null && spLimit != null) {
                break;
            }
        }

        // The fallback searches every symbol visible at the PC for "__stack".
        if (spInit == null) {
            Collection<ISymbol> allsymbols = getSymbols(
                    ISymbol.eSymbolScope.SYMBOLS_ALL.value(), lPC);
            for (ISymbol s : allsymbols) {
                if (s.Name().compareTo("__stack") == 0) {
                    spInit = s;
                    break;
                }
            }
            if (spInit == null) {
                throw new TranslatorException(NbBundle.getMessage(
                        TranslatorException.class,
                        "EXC_INVALID_STACK_INIT_ADDRESS"),
                        TranslatorException.eTranslatorException.E_FAILED);
            } else {
                base = spInit.Address();
            }
        } else {
            base = spInit.Address();
        }

        if (spLimit != null) {
            top = spLimit.Address();
        } else {
            top = BIG;  // possible to continue with improper stack limit address
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "updateCallStackInfo()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_INVALID_STACK_END_ADDRESS"));
        }

        fp = m_Program.getFPAddr();
        sp = m_Program.getSPAddr();

        m_RangeTable.Add(fp, wsize);
        m_RangeTable.Add(sp, wsize);

        m_Stack.GetVirtualMemory().RefreshFromTarget(
                m_RangeTable.GetMemoryRanges());

        cfd.pc = lPC;

        cfd.fp = m_Stack.GetVirtualMemory().ReadWord(fp);
        if (cfd.fp == 0) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_INVALID_FRAME_POINTER_ADDRESS"),
                    TranslatorException.eTranslatorException.E_FAILED);
        }
        cfd.sp = m_Stack.GetVirtualMemory().ReadWord(sp);
        if (cfd.sp == 0) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_INVALID_STACK_POINTER_ADDRESS"),
                    TranslatorException.eTranslatorException.E_FAILED);
        }

        m_RangeTable.Clear();

        // Nothing is refreshed unless the stack pointer lies above the base. The length is (sp −
        // base) scaled by wsize/winc and capped at (top − base) scaled the same way. For example,
        // base 0x1000, sp 0x1040, top 0x2000 and a ratio of 1 refresh 0x40 bytes.
        if (cfd.sp > base) {

            long maxStackSize = (top - base) * (wsize / winc);
            long stackSize = (cfd.sp - base) * (wsize / winc);

            if (stackSize > maxStackSize) {
                stackSize = maxStackSize;
            }

            m_RangeTable.Add(base, stackSize);
            m_Stack.GetVirtualMemory().RefreshFromTarget(m_RangeTable.GetMemoryRanges());
        }

        m_RangeTable.Clear();
        return cfd;
    }

    /**
     * Finds the function symbol containing a PC. It takes the function name of the first source
     * line at the PC (abstractions resolved) and looks that name up. Any TranslatorException is
     * logged and null is returned.
     */
    private ISymbol getFunctionInfo(long lPC) {
        ISymbol funcInfo = null;
        ISymbol TmpfuncInfo = null;
        try {
            SrcLinesFromAddr slines = sourceLinesFromAddress(lPC, true); // true to resolve abstractions
            if (slines != null) {
                ISourceLine line = slines.result.getFirst();
                if (line != null) {
                    // A function name can exist in several merged tables, so the symbol kept is
                    // the one with the highest address not above lPC. For example, candidates at
                    // 0x300 and 0x280 for PC 0x310 keep 0x300. Lookup errors in one table are
                    // ignored.
                    if (usingMergedObjects) {
                        // keep the closest function start at or below lPC across all tables
                        for (ISymbolTable symbolTbl : m_UberSymbolsMap.values()) {
                            try {
                                TmpfuncInfo = symbolTbl.SymbolFromName(
                                        line.Function(), lPC, m_Stack);
                                if (TmpfuncInfo != null && TmpfuncInfo.Address() <= lPC) {
                                    if (funcInfo != null && TmpfuncInfo.Address() > funcInfo.Address()) {
                                        funcInfo = TmpfuncInfo;
                                    } else if (funcInfo == null) {
                                        funcInfo = TmpfuncInfo;
                                    }
                                }
                            } catch (MDBCommonDebugException exx) {
                                // swallow, next table may have it
                            }
                        }
                    } else {
                        funcInfo = symbolFromName(line.Function(), lPC);
                    }
                }
            }
        } catch (TranslatorException ex) {
            m_Logger.logp(Level.INFO, "Translator", "getFunctionAddress()",
                    ex.getMessage());
        }
        return funcInfo;
    }

    /**
     * Attempts to update the argument call stack information for the given PC.
     *
     * @param lPC
     *            long Program counter address.
     * @param cfd
     *            CallStackInfo Call stack information for given PC or calling PC
     *            to be returned
     * @return boolean Returns success or failure of operation.
     */
    public synchronized boolean popCallFrame(long lPC, CallStackInfo cfd) throws TranslatorException {
        // Unwinds one frame on a file-register stack, overwriting cfd.pc, cfd.fp and cfd.sp with
        // the caller's values. It returns false when no caller can be derived. At the first
        // address of a function the return address is taken from below the stack pointer;
        // elsewhere it is taken from the frame saved below the frame pointer. In both cases the
        // caller's PC is the return address minus one word increment.
        long fcnAddr = 0;
        long retAddr = 0;
        long instr = 0;

        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "popCallFrame()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_FILE"));
        }

        if (m_Stack == null) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_REGISTER_MEMORY"));
        } else if (!(m_Stack instanceof FileRegisters)) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_FILE"));
        }

        if (m_ProgMem == null) {
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_MEMORY"));
        }

        // If no function is found, fcnAddr stays 0, so only a PC of 0 can take the function-entry
        // branch.
        ISymbol funcInfo = getFunctionInfo(lPC);

        if (funcInfo != null) {
            fcnAddr = funcInfo.Address();
        }

        VirtualMemory fileReg = m_Stack.GetVirtualMemory();
        VirtualMemory progMem = m_ProgMem.GetVirtualMemory();

        // at the beginning of a function the return address sits just below the stack pointer
        if (lPC == fcnAddr) {
            if (fileReg != null) {
                // The return address is split across two words: the high word at sp − winc and the
                // low 16 bits at sp − 2·winc. For example, words 0x0001 and 0x2340 give 0x12340,
                // and with winc 2 the caller PC becomes 0x1233E.
                fileReg.RefreshFromTarget(cfd.sp - 2 * m_Stack.WordIncrement(), 2 * m_Stack.WordSize());
                retAddr = fileReg.ReadWord(cfd.sp - m_Stack.WordIncrement());
                retAddr <<= 16;
                retAddr |= (fileReg.ReadWord(cfd.sp - 2 * m_Stack.WordIncrement())) & 0xffff;
                cfd.pc = retAddr - m_Stack.WordIncrement();
                // A caller PC equal to the function start means no further caller can be derived,
                // so the walk stops.
                if (cfd.pc == fcnAddr) {
                    return false;
                }

            }
        } else { // use the frame pointer
            if (progMem != null) {
                // The first word of the function must match the masked pattern for a frame to be
                // present; otherwise the result is marked unsuccessful with the frame-optimization
                // message and false is returned.
                instr = progMem.ReadWord(fcnAddr);
                if ((instr & 0xffc001) != 0x00fa0000) {
                    cfd.bSuccess = false;
                    cfd.frameInfo = NbBundle.getMessage(Translator.class, "ERR_FRAME_OPTIMIZATION");
                    return false;
                }
            }

            if (fileReg != null) {
                long wordInc = m_Stack.WordIncrement();
                long wordSize = m_Stack.WordSize();
                if (cfd.fp == 0) {
                    m_Logger.logp(Level.INFO, this.getClass().getName(), "popCallFrame(long, CallStackInfo):boolean", NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_FRAME_POINTER_ADDRESS"));
                    throw new TranslatorException(
                            NbBundle.getMessage(TranslatorException.class,
                                            "EXC_INVALID_FRAME_POINTER_ADDRESS"),
                                    TranslatorException.eTranslatorException.E_FAILED);
                }
                m_RangeTable.Clear();

                // Below the frame pointer sit the saved previous frame pointer at fp − winc, the
                // return address's high word at fp − 2·winc and its low word at fp − 3·winc. For
                // example, with fp 0x0900 and winc 2 these are 0x08FE, 0x08FC and 0x08FA. Only the
                // two return-address words are refreshed here.
                m_RangeTable.Add(cfd.fp - 2 * wordInc, wordSize);
                m_RangeTable.Add(cfd.fp - 3 * wordInc, wordSize);

                fileReg.RefreshFromTarget(m_RangeTable.GetMemoryRanges());

                retAddr = fileReg.ReadWord(cfd.fp - wordInc * 2);
                retAddr = retAddr << 16;
                retAddr |= fileReg.ReadWord(cfd.fp - wordInc * 3) & 0xffff;
                cfd.pc = retAddr - wordInc;

                // retrieve the frame pointer
                retAddr = fileReg.ReadWord(cfd.fp - wordInc);
                if (retAddr == 0 || retAddr >= cfd.fp) {
                    return false;  // the saved frame pointer is zero or not below the current one: end of the chain
                }
                cfd.fp = retAddr;

            }
        }

        // the caller's stack pointer follows from its frame setup instruction, if present
        fcnAddr = 0;
        funcInfo = getFunctionInfo(cfd.pc);
        if (funcInfo != null) {
            fcnAddr = funcInfo.Address();
        }

        if (fcnAddr == 0) {
            return false;
        }

        if (progMem != null) {
            instr = progMem.ReadWord(fcnAddr);
            // When the caller's first word matches the pattern, its masked low bits are added to
            // the new frame pointer to give the caller's stack pointer; for example, bits 0x10
            // give sp = fp + 0x10. Otherwise sp keeps its previous value and true is still
            // returned.
            if ((instr & 0xffc001) == 0x00fa0000) {
                cfd.sp = cfd.fp + (instr & 0x3ffe);
            }
        }

        return true;
    }

    /**
     * This method returns the memory automation info.
     *
     * @param memory
     *            eSymbolMemory of file registers or program memory type
     * @return MemoryInfo Holds the information of memory word size and
     *         WordIncrement
     * @throws TranslatorException
     *             Translator Exception.
     */
    public synchronized MemoryInfo getSymbolMemoryInfo(
            ISymbol.eSymbolMemory memory) throws TranslatorException {

        // Looks up the memory model whose class the enum value names and copies its word increment
        // and size. With no session or no model, the MemoryInfo is returned as constructed.
        MemoryModel mem = null;
        MemoryInfo meminf = new MemoryInfo();

        if (m_Session != null) {
            Class memType = memory.value();
            mem = (MemoryModel) m_Session.getLookup().lookup(memType);

            if (mem != null) {
                meminf.wordInc = mem.WordIncrement();
                meminf.wordSize = mem.WordSize();
            }
        }
        return meminf;
    }

    /**
     * This method gets the function's scope information
     *
     * @param lPC
     *            - the program counter
     * @return A FunctionScopeInfo object containing information about the
     *         function scope
     */
    public synchronized FunctionScopeInfo getFunctionScopeInfo(long lPC) throws TranslatorException {
        // Finds the bounds of the function containing a PC: name, file, first and last line, start
        // and end address, and the symbols in scope. It requires a registered program and throws
        // E_INITIALIZATION_ERROR otherwise.
        if (m_Program == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getMemoryUsage()", NbBundle.getMessage(
                            TranslatorException.class,
                            "EXC_UNINITIALIZED_PROGRAM_FILE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_FILE"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        // Resolve Function name via SymbolTable.
        ISymbol symbol = getFunctionInfo(lPC);

        // With a function symbol, merged mode returns the first line table whose scope lookup does
        // not throw, and null when all of them throw. Without a symbol, the single m_LineTable is
        // used whatever the mode.
        if (symbol != null) {
            // Find corresponding debug object associated with this symbol/function
            if (usingMergedObjects) {
                for (ILineTable lineTbl : m_UberLinesMap.values()) {
                    try {
                        return getFunctionScopeInfo(lineTbl, lPC, symbol);
                    } catch (TranslatorException ex) {
                        continue;
                    }
                }
            } else {
                return getFunctionScopeInfo(m_LineTable, lPC, symbol);
            }
        } else {
            return getFunctionScopeInfo(m_LineTable, lPC, symbol);
        }
        return null;
    }

    /**
     * Finds the line range of a file within one line table and returns first, last and the address
     * of the last line in slots 0, 1 and 2. first is firstLine when positive, otherwise the first
     * line number met in table order, not the smallest; last is the largest. For example, lines
     * for "a.s" in order 12, 10, 30 give first 12 and last 30. Nothing is set when the file has no
     * lines, and slot 2 is skipped when that lookup fails.
     */
    private GenericResult deriveFirstAndLastLineInfoFromLineTable(String file, long firstLine, ILineTable lineTbl) {
        long first = -1;
        long last = 0;

        GenericResult result = new GenericResult();

        if (firstLine > 0) {
            first = firstLine;
        }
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
        if (first != -1l && last > 0) {
            result.setLongResult(0, first);
            result.setLongResult(1, last);

            try {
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

    /**
     * Fills the function bounds from one line table. The scope stack at the PC is fetched, the
     * function's first line is located (at the symbol's address, or at the PC when there is no
     * symbol) and the innermost matching scope block is chosen. The last line is then searched
     * differently for COFF and ELF objects. An empty scope stack or no matching block throws
     * E_OUTOFSCOPE. bSuccess is set only when the last line of a named function is found.
     */
    private FunctionScopeInfo getFunctionScopeInfo(ILineTable lineTbl, long lPC, ISymbol symbol) throws TranslatorException {
        FunctionScopeInfo funcBounds = new FunctionScopeInfo();
        ISourceLine line = null;
        IScopeBlock scope = null;

        if (lineTbl != null) {
            try {

                if (symbol != null) {
                    funcBounds.funcName = symbol.Name();
                }

                LinkedList<IScopeBlock> ess = (LinkedList<IScopeBlock>) lineTbl.getScopeStack(lPC, m_Stack);

                if ((ess == null) || ess.isEmpty() == true) {
                    throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_SCOPE"), TranslatorException.eTranslatorException.E_OUTOFSCOPE);
                }

                ILineTable.ProgLinesFromAddr lines = null;

                if (symbol != null) {
                    lines = lineTbl.sourceLinesFromAddress(symbol.Address(), m_Stack);
                } else {
                    lines = lineTbl.sourceLinesFromAddress(lPC, m_Stack); // could be function address itself
                }

                if (lines != null) {
                    // the first line of the function's source code
                    line = lines.result.getFirst();
                    if (line != null) {
                        funcBounds.fileName = line.File();
                        scope = findFunctionScopeBlock(ess.iterator(), line.Line(), line.Address());
                    }
                }

                if (scope == null) { // scope is null!
                    throw new TranslatorException(NbBundle.getMessage(TranslatorException.class, "EXC_INVALID_SCOPE"), TranslatorException.eTranslatorException.E_OUTOFSCOPE);
                }

                if (scope.getSymbols() != null) {
                    funcBounds.symbols.addAll(scope.getSymbols());
                }

                // COFF scope blocks hold line numbers in their begin and end fields, so the begin
                // value becomes the first line number and the start address comes from the source
                // line.
                if (scope.getObjectType() == IObjectInfo.eObjectType.COFF_TYPE) {
                    // COFF scope blocks hold line numbers rather than addresses
                    funcBounds.lineFirst = scope.getBeginAddress();
                    funcBounds.addrStart = line.Address();

                    // With no function symbol and the name "Unknown", the code is treated as an
                    // assembly file, and the first and last lines and the last address span that
                    // whole file in this table.
                    if (symbol == null && funcBounds.funcName.compareTo("Unknown") == 0) {
                        // We're looking for first/last line#s of asm file
                        GenericResult result = deriveFirstAndLastLineInfoFromLineTable(line.File(), 0, lineTbl);

                        if (result != null && result.getLongCnt() >= 2) {
                            funcBounds.lineFirst = result.getLongResult(0);
                            funcBounds.lineLast = result.getLongResult(1);

                            if (result.getLongCnt() > 2) {
                                funcBounds.addrLast = result.getLongResult(2);
                            }
                        }
                    } else {
                        // The last line is searched backward by line number from the scope end;
                        // see findLastCoffFunctionLineFromScope.
                        ISourceLine slfl = findLastCoffFunctionLineFromScope(scope, funcBounds);
                        if (slfl != null) {
                            funcBounds.bSuccess = true;
                            funcBounds.addrLast = slfl.Address();
                            funcBounds.lineLast = slfl.Line();
                        }
                    }
                } else {
                    // If looking for ASM file/function...
                    if (symbol == null && funcBounds.funcName.compareTo("Unknown") == 0) {
                        GenericResult result = deriveFirstAndLastLineInfoFromLineTable(line.File(), 0, lineTbl);

                        if (result != null && result.getLongCnt() >= 2) {
                            funcBounds.lineFirst = result.getLongResult(0);
                            funcBounds.lineLast = result.getLongResult(1);

                            if (result.getLongCnt() > 2) {
                                funcBounds.addrLast = result.getLongResult(2);
                            }
                        }
                    } else { // Default path
                        // For ELF objects the start is the function's first line and address, and
                        // the end address is the scope end. The last line is then searched
                        // backward by address.
                        funcBounds.lineFirst = line.Line();
                        funcBounds.addrStart = line.Address();
                        funcBounds.addrLast = scope.getEndAddress();

                        line = findLastFunctionLineFromScope(scope, funcBounds.funcName);

                        if (line != null) {
                            funcBounds.bSuccess = true;
                            funcBounds.lineLast = line.Line();
                        }
                    }

                }

            } catch (MDBCommonDebugException ex) {
                throw new TranslatorException(ex);
            }
        }
        return funcBounds;
    }

    /**
     * Returns the innermost scope block that contains the first line's address (ELF) or its line
     * number (COFF, whose bounds are line numbers). Ranges include the begin and exclude the end.
     * A later block replaces the current choice only when it is strictly nested at both ends; for
     * example, address 0x130 picks [0x120,0x180) over [0x100,0x200). When nothing contains the
     * point, the first block in the stack is returned, and null only for an empty stack.
     */
    private IScopeBlock findFunctionScopeBlock(Iterator<IScopeBlock> itScopeBlock, long lFirstLine, long lLineAddr) {
        IScopeBlock firstSB = null;
        IScopeBlock deepestSB = null;

        while (itScopeBlock.hasNext()) {
            IScopeBlock sb = itScopeBlock.next();
            if (firstSB == null) {
                firstSB = sb;
            }
            switch (sb.getObjectType()) {
                case ELF_TYPE:
                    if (lLineAddr >= sb.getBeginAddress() && lLineAddr < sb.getEndAddress()) {
                        if (deepestSB == null || (sb.getBeginAddress() > deepestSB.getBeginAddress()
                                && sb.getEndAddress() < deepestSB.getEndAddress())) {
                            deepestSB = sb;
                        }
                    }
                    break;
                case COFF_TYPE:
                    if (lFirstLine >= sb.getBeginAddress() && lFirstLine < sb.getEndAddress()) {
                        if (deepestSB == null || (sb.getBeginAddress() > deepestSB.getBeginAddress()
                                && sb.getEndAddress() < deepestSB.getEndAddress())) {
                            deepestSB = sb;
                        }
                    }
                    break;
            }
        }

        if (deepestSB == null) {
            deepestSB = firstSB;
        }
        return deepestSB;
    }

    /**
     * Walks backward from the scope's end address until a line of the named function is found. A
     * hit of another function steps back by that line's AddressIncrement. A miss steps back one
     * program-memory word, for at most 1500 consecutive misses. The walk stops at the scope's
     * begin address. Errors other than not-found end the search and are logged at FINE, and null
     * is returned when nothing matched.
     */
    private ISourceLine findLastFunctionLineFromScope(IScopeBlock scope, String funcName) throws TranslatorException {

        if (m_ProgMem == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getMemoryUsage()",
                    NbBundle.getMessage(TranslatorException.class,
                                    "EXC_UNINITIALIZED_PROGRAM_FILE")
            );
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_MEMORY"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        SrcLinesFromAddr lines = null;
        ISourceLine line = null;
        long endAddr = scope.getEndAddress();
        int defaultWInc = m_ProgMem.WordIncrement();
        m_Device.getInstRange();

        int maxSearchCnt = 0;

        try {
            do {
                try {
                    lines = sourceLinesFromAddress(endAddr, true); // true for resolve abstractions
                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() != TranslatorException.eTranslatorException.E_NOT_FOUND) {
                        throw new TranslatorException(ex);
                    }
                }
                if (lines != null) {
                    line = lines.result.getLast();
                    if (line != null && line.Function().compareTo(funcName) == 0) {
                        return line; // we found the last line
                    }
                    if (endAddr > scope.getBeginAddress()) {
                        endAddr -= line.AddressIncrement(); // step back by the last line's address increment
                    } else {
                        break; // no more to search, end of scope
                    }
                } else {
                    if (endAddr > scope.getBeginAddress() && maxSearchCnt < 1500) {
                        endAddr -= defaultWInc; // move back one word
                        maxSearchCnt++;
                    } else {
                        break; // just give up
                    }
                }
            } while (true);
        } catch (TranslatorException ex) {
            m_Logger.logp(Level.FINE, "Translator",
                    "findLastFunctionLineFromScopeEnd()", ex.getMessage());
        }

        return null;
    }

    /**
     * COFF counterpart of the address walk: it queries the function's file by line number,
     * starting from the scope end (a line number for COFF) and stepping back one line at a time
     * until a line of the function is found or the scope begin is reached. There is no count cap
     * here; the scope begin bounds the walk.
     */
    private ISourceLine findLastCoffFunctionLineFromScope(IScopeBlock scope, FunctionScopeInfo funcInfo) throws TranslatorException {

        if (m_ProgMem == null) {
            m_Logger.logp(Level.INFO, this.getClass().getName(),
                    "getMemoryUsage()",
                    NbBundle.getMessage(TranslatorException.class,
                                    "EXC_UNINITIALIZED_PROGRAM_FILE")
            );
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class,
                    "EXC_UNINITIALIZED_PROGRAM_MEMORY"),
                    TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR);
        }

        LinkedList<ISourceLine> lines = null;
        ISourceLine line = null;
        long endAddr = scope.getEndAddress();

        try {
            do {
                try {
                    lines = (LinkedList<ISourceLine>) sourceLinesFromFileLine(funcInfo.fileName, endAddr);
                } catch (TranslatorException ex) {
                    if (ex.getInternalErrValue() != TranslatorException.eTranslatorException.E_NOT_FOUND) {
                        throw new TranslatorException(ex);
                    }
                }
                if (lines != null) {
                    line = lines.getLast();
                    if (line != null && line.Function().compareTo(funcInfo.funcName) == 0) {
                        return line; // we found the last line
                    } else if (endAddr > scope.getBeginAddress()) {
                        endAddr -= 1; // COFF scope ends are line numbers, so step back one line
                    } else {
                        break; // no more to search, end of scope
                    }
                } else if (endAddr > scope.getBeginAddress()) {
                    endAddr -= 1;
                } else {
                    break; // just give up
                }
            } while (true);
        } catch (TranslatorException ex) {
            m_Logger.logp(Level.FINE, "Translator",
                    "findLastCOFFFunctionLineFromScope()", ex.getMessage());
        }

        return null;
    }

    /**
     * Assembly Session Engage method is called to execute handshake between
     * Assembly and Party.
     *
     * @param assembly
     *            Assembly parameter passed is the same object from the IDE
     * @throws PartyException
     */
    public void Engage(Assembly assembly) throws PartyException {
        // The session is stored before the null check, so a null argument also clears any earlier
        // session before the exception. A non-null session triggers Initialize, which sets up the
        // device and memory models.
        m_Session = assembly;
        if (m_Session == null) {
            throw new PartyException(
                    "Assembly Session object is null. Engage() method must be called by Assembly first");
        } else {
            Initialize();
        }
    }

    /**
     * Assembly Session Dismiss method is called to execute handshake between
     * Assembly and Party.
     */
    public void Dismiss() {
        // Only the session is dropped; device, memory models and registered programs remain, so
        // the setup guard in Program and MergeProgram still passes through m_Stack or m_Device.
        m_Session = null;
    }

    /**
     * Initialization of all the Party members.
     *
     * @throws PartyException
     */
    private void Initialize() throws PartyException {
        // Reads the device and, except for the SEE family, the program memory, the stack memory
        // and a range table sized to the stack memory's words. For SEE devices these three stay
        // null, so the stack methods throw their uninitialized errors.
        if (m_Session != null) {
            try {
                m_Device = m_Session.GetDevice(); // Updates m_Device
            } catch (Exception ex) {
                throw new PartyException(String.format("Unable to access device information database for %s", m_Session.GetDevice()), ex);
            }
            if (m_Device.getFamily() != FamilyDefinitions.Family.SEE) {
                m_ProgMem = (MemoryModel) m_Session.getLookup().lookup(ProgramMemory.class);
                if (m_ProgMem == null) {
                    throw new PartyException("Unable to create program memory object");
                }
                // PIC32 registers live in NMMR, which updateMIPSCallStack reads; other families
                // use file registers, which popCallFrame requires.
                if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) {
                    m_Stack = (MemoryModel) m_Session.getLookup().lookup(NMMR.class);
                } else {
                    m_Stack = (MemoryModel) m_Session.getLookup().lookup(FileRegisters.class);
                }

                if (m_Stack == null) {
                    throw new PartyException(
                            "Unable to create register memory object");
                }
                m_RangeTable = new MemoryRangeTable(m_Stack.WordSize(),m_Stack.WordIncrement());
            }
        } else {
            throw new PartyException(
                    "Assembly Session object is null. Engage() method must be called by Assembly first");
        }
    }

    /**
     * Identifies the Party type. Not implemented.
     */
    private long Type() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Returns the first symbol with the given name without PC scoping. Merged mode returns the
     * first non-null result in key order and null when no table has it, rather than throwing;
     * exceptions from a table propagate.
     */
    public ISymbol FindFirstOccurrenceOfSymbol(String name)
            throws TranslatorException {
        ISymbol symbol = null;

        if (validateSymbolTable() == false) {
            m_Logger.logp(Level.INFO, this.getClass().getName(), "getSymbols()",
                    NbBundle.getMessage(TranslatorException.class,
                            "EXC_UNINITIALIZED_SYMBOL_TABLE"));
            throw new TranslatorException(NbBundle.getMessage(
                    TranslatorException.class, "EXC_UNINITIALIZED_SYMBOL_TABLE"));
        }

        if (usingMergedObjects) {
            for (ISymbolTable symTable : m_UberSymbolsMap.values()) {
                symbol = FindFirstOccurrenceOfSymbol(symTable, name);
                if (symbol == null) {
                    continue;
                }
                return symbol;
            }
            return null;
        } else { // single object file
            return FindFirstOccurrenceOfSymbol(m_SymbolTable, name);
        }
    }

    private ISymbol FindFirstOccurrenceOfSymbol(ISymbolTable symbolTable, String name) {
        return symbolTable.FindFirstOccurenceOfSymbol(name);
    }

    public LinkedList<String> getDebugObjectFileLocations() {
        // Builds a new list each call: the merged file names in merge order, or the single
        // program's file name. Any exception, such as no registered program, results in an empty
        // list.
        LinkedList<String> objectPaths = new LinkedList<String>();
        try {
            if (usingMergedObjects) {
                objectPaths.addAll(m_UberObjectFileLocationList);
            } else {
                objectPaths.add(m_Program.getFileName());
            }
        } catch (Exception ex) {
            //swallow
        }
        return objectPaths;
    }
}
