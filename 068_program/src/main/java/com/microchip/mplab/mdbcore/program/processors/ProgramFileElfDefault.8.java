package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfLineEntry;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.SourceLine;
import com.microchip.mplab.mdbcore.program.SubProgramInfo;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.utils.DwarfLineEntryCharacteristicsEvaluator;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;
import java.util.logging.Level;
import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.MutableList;
import org.eclipse.collections.api.map.MutableMap;
import org.openide.util.Pair;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault>
        implements IProgramFile, IProgramFileProvider, TaskListener {

    /**
     * Line table dumping turns on when the property is present at all. The augmented dump needs
     * its own property set to "true".
     */
    private final boolean ENABLE_DEBUG_DLE_LINE_TABLE_INFO = System.getProperty("DumpElfLineTableLocation") != null;
    private final boolean ENABLE_DEBUG_AUGMENTED_LINE_TABLE_INFO = Boolean.getBoolean("DumpAugmentedLineTableInfo");
    private int m_nAddrInc = 0;
    private int m_nMachine;

    private boolean m_bSymbol = false;
    final Object syncBuildLineTables = new Object();


    /**
     * Builds the line table of `elfDebugInst` from the DWARF line entries of each compilation
     * unit. Gaps between entries are filled inside a function's code range. When
     * `disposeResources` is set, parsing resources are released at the end, even after a failure.
     */
    private void buildLineTables(Collection<CompilationUnit> compUnitList, ElfDebugInfo elfDebugInst, boolean disposeResources, DebugParsingEvents.eDebugParsingEvents mode) throws IOException, ProgramFileProcessingException {

        RandomAccessFile linetable_raf = null;
        RandomAccessFile alt_linetable_raf = null;
        
        assert (elfDebugInst != null);

        try {
            linetable_raf = this.createDumpFile(ENABLE_DEBUG_DLE_LINE_TABLE_INFO, "DumpElfLineTableLocation", "ELFLineTable.txt",true);
           // The augmented dump file is opened only when both flags are set. Otherwise it stays
           // null and all its writes are skipped.
           alt_linetable_raf = ((ENABLE_DEBUG_DLE_LINE_TABLE_INFO && ENABLE_DEBUG_AUGMENTED_LINE_TABLE_INFO) ? this.createDumpFile(ENABLE_DEBUG_DLE_LINE_TABLE_INFO, "DumpElfLineTableLocation", "Alt_ELFLineTable.txt",true) : null);

            // Line table building on the shared debug info runs one caller at a time for this
            // instance. The dump files are opened outside this lock.
            synchronized (syncBuildLineTables) {
                DwarfLineEntryCharacteristicsEvaluator dwarfLineEntryEvaluator = new DwarfLineEntryCharacteristicsEvaluator(elfDebugInst, m_nMachine, m_nAddrInc, m_bSymbol);
                MutableList<DwarfLineEntry> invalidLineEntries = Lists.mutable.empty();
                MutableList<DwarfLineEntry> redundantLineEntries = Lists.mutable.empty();
                MutableList<DwarfLineEntry> lineEntries = Lists.mutable.empty();

                // Before fetching the code range file for the elf file, make sure
                // we have located all the code ranges all at once rather than on 
                // demand.
                if (elfDebugInst != null && elfDebugInst.getCodeRangesTable() == null) {

                    Collection<CODEBLOCK> blocks = this.getCodeBlocksFromSectionInfo(elfDebugInst.m_DebugFile);
                    elfDebugInst.addCodeRanges(blocks);

                    // This is a check to ensure that we constructed the range list before 
                    // proceeding with building the line table.
                    if (elfDebugInst.getCodeRangesTable() == null || elfDebugInst.getCodeRangesTable().IsEmpty()) {
                        String msg = String.format("SourceClass: %s\n %s - %s", this.getClass().getName(), "SourceMethod: BuildLineTableTable()", "Failed to add Code Ranges before building line table entries!");
                        MDBCommonExceptionTrapLogger.LogException(msg, Level.ALL);
                    }
                }

                // for each file, get compilation unit information 
                for (CompilationUnit cu : compUnitList) {

                    // A unit is handled only when its statement program has run and it is not yet
                    // marked processed.
                    if (cu != null && cu.statementOpCodesExecuted() && !cu.statmentsProcessed()) {

                        // The per-unit entry lists are reset here, because their contents are
                        // reused across compilation units.
                        lineEntries.clear();
                        invalidLineEntries.clear();
                        if (!cu.getDwarfLineEntries().isEmpty()) {

                            if (linetable_raf != null) {
                                try {
                                    linetable_raf.writeBytes(String.format("\n---> BEGIN Compilation unit statement processing (file): %s\n", cu.getSourceFileFullName()));
                                } catch (IOException e) {
                                }
                            }

                            lineEntries.addAll(cu.getDwarfLineEntries(true));
                            redundantLineEntries.addAll(cu.getStatementList().getRedundantDwarfLineEntries());

                            if (linetable_raf != null) {
                                for (DwarfLineEntry dle : redundantLineEntries) {
                                    try {
                                        linetable_raf.writeBytes("Removing Redundant Line - DLE address: 0x" + Long.toHexString(dle.addr) + ", Depth: " + dle.depth + ", file: " + dle.file + ", Line: " + dle.line + "\n");
                                    } catch (IOException e) {
                                    }
                                }
                            }

                            Iterator<DwarfLineEntry> li = lineEntries.iterator();
                            DwarfLineEntry dle = null;
                            DwarfLineEntry dle_next = null;
                            if (li.hasNext()) {
                                dle_next = li.next();
                            }

                            // This uses the same lookahead pairing. `dle_next` is taken before
                            // `dle` is examined, so the loop body runs once for each entry except
                            // the last.
                            while (li.hasNext()) {
                                dle = dle_next;
                                dle_next = li.next();
                                // Filtering by code range happens only for ARM targets that have a
                                // range table. Entries whose address falls outside every range are
                                // dropped before lines are built.
                                if (MDBMagic.get(elfDebugInst.m_nMachine) == MDBMagic.EM_ARM
                                        && elfDebugInst != null
                                        && elfDebugInst.getCodeRangesTable() != null) {

                                    try {
                                        if (!elfDebugInst.getCodeRangesTable().Contains(dle.addr)) {
                                            invalidLineEntries.add(dle);

                                            if (linetable_raf != null) {
                                                linetable_raf.writeBytes("* Removing Invalid Line - DLE address: 0x" + Long.toHexString(dle.addr) + ", Depth: " + dle.depth + ", file: " + dle.file + ", Line: " + dle.line + "\n");
                                            }
                                        }
                                    } catch (NullPointerException e) {
                                    }
                                }
                            }

                            // Entries are removed only after iteration, since the list cannot be
                            // changed while `li` walks it.
                            if (!lineEntries.isEmpty() && !invalidLineEntries.isEmpty()) {
                                lineEntries.removeAll(invalidLineEntries);
                            }

                            if (Optional.ofNullable(linetable_raf).isPresent()) {
                                if (!invalidLineEntries.isEmpty() || !redundantLineEntries.isEmpty()) {
                                    linetable_raf.writeBytes("End Redundant/Invalid Line Table Entry Processing...\n\n");
                                }

                                for (DwarfLineEntry le : lineEntries) {
                                    linetable_raf.writeBytes("Compiler DLE Entries - DLE address: 0x" + Long.toHexString(le.addr) + ", Depth: " + le.depth + ", file: " + le.file + ", Line: " + le.line + "\n");
                                }
                            }

                            // we have SYMBOL strings
                            if (elfDebugInst.m_SymStrings != null) {
                                boolean is8BitFamily = MDBMagic.get(elfDebugInst.m_nMachine) == MDBMagic.EM_MCHP_PIC;
                                long lAddrInc = elfDebugInst.m_nWordInc;
                                GenericSubProgramInfo subProgInfo = null;

                                // The list iterator restarts at the first entry. Each pass handles
                                // `dle` and only looks ahead at `dle_next`, so the last entry is
                                // never processed as `dle` itself. It is reached only through the
                                // final-entry handling further down.
                                li = lineEntries.listIterator(0);

                                dle_next = li.next(); // start processing at the first line position.

                                // need this to test for an extra entry at end of line iteration
                                while (li.hasNext()) // need to end on second to last element
                                {
                                    String func = "";

                                    dle = dle_next;
                                    dle_next = li.next();

                                    // End-of-sequence entries add no line. They only restore the
                                    // address increment, because an earlier entry in the sequence
                                    // may have changed it through the evaluator.
                                    if (dle.end_seq) {
                                        if (alt_linetable_raf != null && (dle.addr != 0)) {

                                            alt_linetable_raf.writeBytes("DLE (End Of Sequence): PC: 0x" + Long.toHexString(dle.addr) + " File: " + dle.file + ", Line: " + dle.line + "\n\n");
                                        }

                                        // reset to default at end of sequence
                                        lAddrInc = m_nAddrInc;
                                        continue;
                                    }

                                    // Locate a matching sub program info instance and/or function prototype
                                    // name for the current code section address.
                                    subProgInfo = dwarfLineEntryEvaluator.evaluateFunctionNameAndIncrementSize(dle, lAddrInc);
                                    // Both retrieve calls pass the current value, so `func` and
                                    // `lAddrInc` keep their prior values when the evaluator offers
                                    // nothing new.
                                    func = dwarfLineEntryEvaluator.retrieveFunctionNameResult(func);
                                    lAddrInc = dwarfLineEntryEvaluator.retrieveLineIncrementResult(lAddrInc);

                                    // Outside pre-load mode, skip the compiler generated (artificial) entries that have no
                                    // function name or that already have a matching line table entry.
                                    if (mode != DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad && cu.isArtificialUnit()) {
                                        if (func.isEmpty()) { // Skip over compiler generated sequence entry points
                                            continue;
                                        }


                                        ISourceLine ln = elfDebugInst.m_LineTable.get(dle.addr);
                                          if (ln != null &&
                                            ln.Address() == dle.addr &&
                                            ln.Line() == dle.line &&
                                            ln.File().equals(dle.file)) {
                                                continue; // Skip over information we have already setup previously.
                                          }
                                    }


                                    // This is the table key of the current entry. Gap filling
                                    // below steps it forward by `lAddrInc` from here.
                                    long key = EVENSIZE(dle.addr, lAddrInc);

                                    Iterator<ISourceLine> lineIter = this.addNewLine(subProgInfo, dle, lAddrInc, func, elfDebugInst);

                                    if (Optional.ofNullable(alt_linetable_raf).isPresent()) {

                                        boolean inlined = (subProgInfo != null && subProgInfo instanceof SubProgramInfo && ((SubProgramInfo) subProgInfo).isInlined);
                                        alt_linetable_raf.writeBytes("Resolved Line - DLE Info:    PC: 0x" + Long.toHexString(dle.addr) + (inlined ? ", (inlined) Function: " : ", Function: ") + func + ", Depth: " + dle.depth + ", File: " + dle.file + ", Line: " + dle.line + "\n");

                                    }

                                    // The code below addresses the scenario where in the code rolls into the
                                    // next line entry natually and we wish to fill in the gaps for the basic blocks
                                    // currently available for a particular source line.
                                    long hiPCAddr = 0;
                                    // `func` starts as an empty string and is never null here, so
                                    // this branch runs whenever no sub program was found. In that
                                    // case `hiPCAddr` stays 0.
                                    if ((func != null && subProgInfo == null)) {
                                        m_Logger.logp(Level.FINER, "ProgramFileProcessing", "BuildLineTableTable()",
                                                "Sub Program information missing for function: %s", func);
                                    } else if (subProgInfo != null
                                            && !(subProgInfo.isIsInlined())) {
                                        hiPCAddr = EVENSIZE(subProgInfo.hiPCAddress(dle.addr), lAddrInc);
                                    }

                                    // Gaps are filled only when the next entry lies at or below
                                    // the function's high PC. An end-of-sequence entry is accepted
                                    // only when it lands exactly on the high PC.
                                    long next_addr = EVENSIZE(dle_next.addr, lAddrInc);
                                    if ((next_addr <= hiPCAddr && !dle_next.end_seq)
                                            || (hiPCAddr == next_addr && dle_next.end_seq)) {
                                        boolean gapFilled = false;
                                        // Each step inserts a copy of the current line one
                                        // increment further on, until the address just below the
                                        // next entry. For example, with key 0x100, increment 2 and
                                        // next entry 0x106, lines are added at 0x102 and 0x104.
                                        while (lineIter.hasNext()
                                                && (key + lAddrInc < EVENSIZE(dle_next.addr, lAddrInc))) {
                                            gapFilled = true;
                                            key += lAddrInc;

                                            // The copy comes from the iterator returned by the
                                            // previous insert. That iterator is replaced after
                                            // every insert, so each copy is taken from the entry
                                            // that insert returned.
                                            ISourceLine sl = new SourceLine(lineIter.next());
                                            SubProgramInfo subProgInf = this.locateInlinedSubProgramInfo(key, elfDebugInst);
                                            // Addresses inside an inlined sub program get a new
                                            // line carrying that function's name and flag 1. Other
                                            // addresses keep the copied line with only its address
                                            // moved.
                                            if (subProgInf != null && subProgInf.isInlined) {

                                                // Mark the entry as inlined by overlaying the function name.
                                                sl = new SourceLine(sl.File(), subProgInf.name, sl.Line(), key, lAddrInc, sl.Depth());
                                                ((SourceLine) sl).internalSetBooleanFlags(1L);
                                            } else {
                                                    sl.SetAddress(key);
                                            }

                                            ((SourceLine) sl).internalSetBooleanFlags(2L);

                                            // Added line back into the line table.
                                            lineIter = elfDebugInst.m_LineTable.insert(key, sl);

                                            if (Optional.ofNullable(alt_linetable_raf).isPresent()) {

                                                alt_linetable_raf.writeBytes("  *Artificial Line - Created PC: 0x" + Long.toHexString(sl.Address()) + (sl.inlinedFunction() ? ", (inlined) Function: " : ", Function: ") + sl.Function() + ", Depth: " + sl.Depth() + ", File: " + sl.File() + ", Line: " + sl.Line() + "\n");

                                            }
                                        }

                                        // For 8-bit PIC and AVR families, when the last entry is reached without
                                        // filling a gap, populate the line table entries up to hiPC instead of
                                        // adding a new line for the last entry.
                                        if ((elfDebugInst.m_nMachine == MDBMagic.EM_MCHP_PIC.value() || elfDebugInst.m_nMachine == MDBMagic.EM_AVR8.value()) &&
                                                (!li.hasNext() && !gapFilled)) {
                                            // Carrying forward starts only when the next entry
                                            // sits exactly one increment past the key.
                                            if ((key + lAddrInc == EVENSIZE(dle_next.addr, lAddrInc)) &&
                                                    (hiPCAddr != 0xFFFFFFFFL)) {

                                                // Copy the current line to each following address below hiPC.
                                                while (lineIter.hasNext() && (key + lAddrInc) < EVENSIZE(hiPCAddr, lAddrInc)) {

                                                    ISourceLine sl = new SourceLine(lineIter.next());
                                                    key += lAddrInc;
                                                    sl.SetAddress(key);
                                                    lineIter = elfDebugInst.m_LineTable.insert(key, sl);
                                                }
                                            }
                                        } else if (!li.hasNext() && !gapFilled) {
                                            // Guarantee that the 
                                            // current iterator 
                                            // (not the listiterator)
                                            //  iterator is in the 
                                            // last entry.
                                            lineIter = this.addNewLine(subProgInfo, dle_next, lAddrInc, func, elfDebugInst);
                                        }
                                    }
                                }

                                if (Optional.ofNullable(linetable_raf).isPresent()) {
                                    try {
                                        linetable_raf.writeBytes(String.format("\n<--- END Compilation unit statement processing (file): %s\n", cu.getSourceFileFullName()));
                                    } catch (IOException e) {
                                    }
                                }

                                subProgInfo = null; // Get the garbage 
                                // collector to 
                                // remove the unused 
                                // reference.

                                // Mark the compilation unit as processed.
                                if (!cu.isArtificialUnit()) {
                                    // Only non-artificial units are marked, so a later call skips
                                    // them through the check on `statmentsProcessed`.
                                    cu.setStatmentsProcessed(true);
                                }

                            } else {
                                MDBCommonExceptionTrapLogger.LogException("ProgramFileProcessing::BuildLineTableTables() - String table is null!!!", Level.ALL);
                            }
                        }
                    } // end of dwarf statement program aggregation
                } // end if CompliationUnitList Iteration
            } // end synchronized statement
        } catch (IOException | ProgramFileProcessingException ex) {
            // I/O and processing failures are logged rather than thrown, so callers see a normal
            // return either way.
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        } finally {
            try {
                // The source file list is written on every call while dumping is on, even when
                // line building failed.
                if (ENABLE_DEBUG_DLE_LINE_TABLE_INFO) {

                    RandomAccessFile sourceFiles_raf = null;
                    sourceFiles_raf = this.createDumpFile(ENABLE_DEBUG_DLE_LINE_TABLE_INFO, "DumpElfLineTableLocation", "SourceFileTable.txt",true);
                    if (sourceFiles_raf != null) {
                        for (String file : elfDebugInst.getSourceFileMap().keySet()) {
                            sourceFiles_raf.writeBytes(file + "\n");
                        }
                        sourceFiles_raf.close();
                    }                    
                }


                if (Optional.ofNullable(linetable_raf).isPresent()) {
                    linetable_raf.close();
                }

                if (Optional.ofNullable(alt_linetable_raf).isPresent()) {
                    alt_linetable_raf.close();
                }
                
                // Resources are released only after the dump files are closed. Any error here is
                // logged at a low level and not propagated.
                if (disposeResources) {
                    cleanAllParsingRelatedResources();
                }
             } catch (Exception ex) {
                MDBCommonExceptionTrapLogger.LogException(ex, Level.FINE);
            }
        }
    }


    /**
     * Inserts one line for `dle` at its keyed address and returns the table iterator positioned by
     * that insert. Callers continue walking forward from it.
     */
    private Iterator<ISourceLine> addNewLine(GenericSubProgramInfo subProgInfo, DwarfLineEntry dle, long lAddrInc, String func, ElfDebugInfo elfDebugInst) {

        boolean inlined = (subProgInfo != null && subProgInfo instanceof SubProgramInfo && ((SubProgramInfo) subProgInfo).isInlined);
        Iterator<ISourceLine> lineIter = null;
        long key = EVENSIZE(dle.addr, lAddrInc);

        if (inlined && subProgInfo instanceof SubProgramInfo) {

            // Inlined flag, plus flag 64 for statement or end of sequence entries.
            long flags = (1L |
                    ((dle.isStatement || dle.end_seq) ? 64L : 0L));


            // Set up an inlined source line entry that keeps its call site information.
            ISourceLine sl = new SourceLine(dle, func, key, lAddrInc,
                    ((SubProgramInfo) subProgInfo).m_lcallFile,
                    ((SubProgramInfo) subProgInfo).m_lcallLine,
                    ((SubProgramInfo) subProgInfo).m_callFileFullPath,flags);
            lineIter = elfDebugInst.m_LineTable.insert(key, sl);


            // Keep a reference of this inlined line in the sub program info which contains it.
             ((SubProgramInfo) subProgInfo).addInlinedSourceLineBPReference(sl);

        } else {
            // Insert information into line table
            SourceLine line = new SourceLine(dle, func, key, lAddrInc);
            lineIter = elfDebugInst.m_LineTable.insert(EVENSIZE(dle.addr, lAddrInc), line);
        }
        return lineIter;
    }

    /**
     * Scans each code range of the sub program in 2-byte steps. It records addresses whose symbol
     * name starts with "_ISA32" or "_ISA16". Range ends are exclusive.
     */
    private void update_ISA32_InstructionRanges(SubProgramInfo subProgInfo,
            MutableMap<Long, String> mipsISA32,
            MutableMap<Long, String> mipsISA16) {

        if (subProgInfo.hasRanges()) {

            subProgInfo.m_ranges.getRanges().stream().forEach(r -> {
                long address1 = r.getBegin();
                while (address1 < r.getEnd()) {
                    String name1 = mipsISA32.get(address1);
                    if (name1 != null && name1.startsWith("_ISA32")) {
                        subProgInfo.mipsISA32SymbolEntries.add(Pair.of(address1, name1));
                    }

                    name1 = mipsISA16.get(address1);
                    if (name1 != null && name1.startsWith("_ISA16")) {
                        subProgInfo.mipsISA16SymbolEntries.add(Pair.of(address1, name1));
                    }

                    address1 += 2L;
                }
            });

        } else {
            // When the sub program has no explicit ranges, the single low-to-high PC span is
            // scanned instead, with the high end excluded.
            long address = subProgInfo.loPCAddress();
            while (address < subProgInfo.hiPCAddress()) {
                String name = mipsISA32.get(address);
                if (name != null && name.startsWith("_ISA32")) {
                    subProgInfo.mipsISA32SymbolEntries.add(Pair.of(address, name));
                }

                name = mipsISA16.get(address);
                if (name != null && name.startsWith("_ISA16")) {
                    subProgInfo.mipsISA16SymbolEntries.add(Pair.of(address, name));
                }
                address += 2L;
            }
        }
    }

    /**
     * `HOME` is used when set. Otherwise the result is `HOMEDRIVE` joined with `HOMEPATH`. If only
     * `HOMEPATH` exists it is returned alone, and if neither `HOME` nor `HOMEPATH` is set the
     * result is null.
     */
    private String getHOMEPath() {
        String home = System.getenv("HOME");
        if (home == null) {

            String drive = System.getenv("HOMEDRIVE");
            home = System.getenv("HOMEPATH");

            if (home != null && drive != null) {
                home = drive + home; // Get home path
            }
        }
        return home;
    }
}
