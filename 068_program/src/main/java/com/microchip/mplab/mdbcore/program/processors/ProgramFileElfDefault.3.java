package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.Dwarf;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.AddressRange;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfLocationListSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfRangesSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ELFStringTableSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.program.CallFrameInfo;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.MutableList;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;

/* LongLine_On */
/* IndentStyle_On */
/**
 *
 * Provider implementation type for ELF files.<br>
 *
 */
public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile,
        IProgramFileProvider, TaskListener {

    /**
     * The dump file handle is static, so it is shared by every instance.
     */
    private static RandomAccessFile raf_performance;
    /**
     * Timing dumps are on whenever the DumpElfTimeStampsLocation property is set, whatever its
     * value.
     */
    private final boolean ENABLE_DEBUG_LOAD_PERF_DUMP = (System.getProperty("DumpElfTimeStampsLocation") != null);
    /**
     * Line tables are built on a background task only when this property parses as true. By
     * default they are built inline during Load.
     */
    private boolean ENABLE_BACKGROUND_LINE_TABLE_PROCESSING = Boolean.parseBoolean(System.getProperty("BackgroundLineTableParsingEnabled", "false"));
    private MDBObjFileReader m_ElfReader = null;
    private MDBFileMagic m_FileMagic = null;
    private int m_nWordSize = 0;
    private int m_nAddrInc = 0;
    private int m_nRegAddrInc = 0;
    private int m_nCodeAlignmentFactor = 1;
    private int m_nFramePtr = 0;
    private int m_nStackPtr = -1;
    private int m_nMachine;
    private CallFrameInfo m_CallFrameInfo = null;
    MutableList<ElfSymbolTable> m_ElfSymbolTable = null;
    private ElfDebugInfo m_ElfDebugInfo;

    final Object lockSetFileName = new Object();
    final Object loadSync = new Object();

    /**
     * Makes sure the ELF reader and the DWARF object exist for this debug info. A new Dwarf object
     * is created only when none exists. A disposed one keeps its parsed state and only gets fresh
     * file references. Any failure is logged and rethrown wrapped.
     */
    private  void _initDwarfDebugInfoReferenceSafely(ElfDebugInfo elfDebugInfo) throws ProgramFileProcessingException,
                ProgramFileParsingException, IOException {
        ElfHeader elfHdr = null;
        try {
            if (m_ElfReader == null) {
                _initELFReaderObjectsSafely(elfDebugInfo.getDebugFile());
                elfHdr = m_ElfReader.getELFHeader();
            } else {
                elfHdr = m_ElfReader.getELFHeader();
            }

            if (elfDebugInfo.m_dwarfDbg == null) {
                // The 16-bit dsPIC flag comes from the debug info's machine value combined with
                // the header flags.
                elfDebugInfo.m_dwarfDbg = new Dwarf(_initPrivateElfFileReference(elfDebugInfo.getDebugFile()),
                        MDBFileMagic.is16bitDSPIC(elfDebugInfo.m_nMachine, elfHdr.e_flags));
            } else if (elfDebugInfo.m_dwarfDbg.readerDisposed()) /* need to recycle the Dwarf object */ {
                // just recycle the file references when already instantiated...

                elfDebugInfo.m_dwarfDbg.safelyInitFileReferences(_initPrivateElfFileReference(elfDebugInfo.getDebugFile()),
                        MDBFileMagic.is16bitDSPIC(elfDebugInfo.m_nMachine, elfHdr.e_flags));
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            throw new ProgramFileProcessingException(ex);
        }
    }

    @Override
    public String getFileName() {
        // An empty name is returned as a new empty literal, not as the stored field.
        if (m_DebugFileName.length() == 0) {
            return "";
        }
        return m_DebugFileName;
    }

    @Override
    public long getLastModifiedFileStamp() {
        return m_DebugFileModifiedStamp;
    }

    @Override
    public void setFileName(String DebugFile) {
        if (DebugFile.length() == 0) {
            throw new IllegalArgumentException("Internal: File name is 0 length!");
        }
        if ((DebugFile != null) && (m_DebugFileName != null)) {
            if (DebugFile.compareTo(m_DebugFileName) != 0) {
                // Switching to a different file first waits for any pending line table build, so
                // it never runs against a changed file name.
                waitLineTableReady();
            }
        }
        synchronized(lockSetFileName)
        {
            m_DebugFileName = DebugFile;
        try {
            File file = new File(m_DebugFileName);
            // The modification stamp is taken when the name is set, so it reflects the file as it
            // was then.
            m_DebugFileModifiedStamp = file.lastModified();
        } catch (NullPointerException ignored) {
        }
    }
    }

    @Override
    public void setDevice(PIC Device) {
        // A null device leaves the current device unchanged.
        if (Device != null) {
            m_Device = Device;
        }
    }

    @Override
    public void setDevice(String Device) {
        // An empty device string leaves the current device name unchanged.
        if (!Device.isEmpty()) {
            m_strDevice = Device;
        }
    }

    @Override
    public boolean Load(String strDebugFile, String Device) throws ProgramFileProcessingException {
        return Load(strDebugFile, Device, true);
    }

    private boolean Load(String strDebugFile, String Device, boolean retrieveCode) throws ProgramFileProcessingException {
        // Before load, any pending line table building is required to complete, so wait here.
        waitLineTableReady();
        synchronized (loadSync) {
            try {
                if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                    // A failure to create the dump file is ignored. The load goes on without the
                    // file.
                    raf_performance = createDumpFile(ENABLE_DEBUG_LOAD_PERF_DUMP, "DumpElfTimeStampsLocation", "ELFLoadTimeStamps.txt", true);
                }
            } catch (IOException ignored) {
            }
            long initialStartTime = 0;
            try {
                if ((raf_performance != null) || ENABLE_DEBUG_LOAD_PERF_DUMP) {
                    initialStartTime = System.currentTimeMillis();
                }

                // Initialize objects
                _initELFReaderObjectsSafely(strDebugFile);
                ElfHeader ElfHdr = m_ElfReader.getELFHeader();
                // Retrieve static code
                processCodeSections(retrieveCode);
                // String table initialization
                ELFStringTableSection symStrings = m_ElfReader.getELFStringTableSection(".strtab");
                // The register address increment is scaled by the code alignment factor, which is
                // clamped to at least 1 so an unset or zero factor cannot zero the product. For
                // example, an increment of 2 with a factor of 0 gives 2, and with a factor of 4
                // gives 8.
                m_ElfDebugInfo = initializeELFDebugInfoObject(m_nMachine, m_DebugFileName, m_nStackPtr, m_nFramePtr, m_nRegAddrInc * Math.max(m_nCodeAlignmentFactor, 1), m_nAddrInc,
                        m_nWordSize, DebugParsingEvents.eDebugParsingModes.eModePreProc);
                // Without a .strtab section, no symbol tables are copied. The load continues and
                // only logs a warning.
                if (symStrings != null) {
                    m_ElfSymbolTable = m_ElfReader.getELFSymbolTables();
                    // The debug info gets its own list holding the reader's symbol tables,
                    // separate from the field kept on this object.
                    m_ElfDebugInfo.m_ElfSymbolTable = Lists.mutable.empty();
                    m_ElfDebugInfo.m_ElfSymbolTable.addAll(m_ElfSymbolTable);

                    m_ElfDebugInfo.m_SymStrings = m_ElfReader.getELFStringTableSection(".strtab");
                } else {
                    m_Logger.logp(Level.WARNING, "ProgramFileProcessing()", "Load()", "Error! String table section is missing. Possible cause: Linker configured to strip all symbols?");
                }
                // Call Frame Information Initialization
                m_CallFrameInfo = new CallFrameInfo();
                m_CallFrameInfo.setDebugOutput(false);

                assert m_ElfDebugInfo != null;
                assert m_CallFrameInfo != null;
                // The reader's file position is saved before the DWARF work, which reads through
                // the same file. It is restored further down, once symbol and line table parsing
                // is done.
                long currentFP = m_FileMagic.getReader().getFilePointer();
                // Create the DWARF reader when the ELF header is available.
                if (ElfHdr != null) {
                    m_ElfDebugInfo.m_dwarfDbg = new Dwarf(_initPrivateElfFileReference(strDebugFile), MDBFileMagic.is16bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags));
                }

                if ((raf_performance != null) || ENABLE_DEBUG_LOAD_PERF_DUMP) {
                    long finalFirstStageTime = System.currentTimeMillis();
                    // Timings are skipped when the wall clock moved backwards between samples, so
                    // negative durations are never reported.
                    if (finalFirstStageTime >= initialStartTime) {
                        float time = finalFirstStageTime - initialStartTime;
                        if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                            Optional.ofNullable(m_FileMagic).ifPresent(magic -> Optional.ofNullable(magic.getReader()).ifPresent(reader -> {
                                try {
                                    String fileSize;
                                    long length = reader.length();

                                    String fileName = (String.format("File Name: %s\n", reader.getFileName(true)));

                                    // @formatter:off
                                    if ((length > 1024) && (length < 1000*1024)) {
                                        fileSize = (String.format("File Size: (%.3f) KBytes\n", (float) ((float)length / (1024.0))));
                                    } else if(length < 1024) {
                                        fileSize = (String.format("File Size: (%d) Bytes\n", length));
                                    } else {
                                        fileSize = (String.format("File Size: (%.3f) MBytes\n", ((float)length / (1000.0f*1024.0f))));
                                    }
                                    // @formatter:on
                                    System.out.println(fileName);
                                    System.out.println(fileSize);
                                    if (raf_performance != null) {
                                        raf_performance.writeBytes(fileName);
                                        raf_performance.writeBytes(fileSize);
                                    }
                                } catch (IOException ex) {
                                    MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                                }
                            }));
                            System.out.println(String.format("Initial record processing - Total Time (mSec): %f", time));
                        }
                        if (raf_performance != null) {
                            raf_performance.writeBytes(String.format("Initial record processing - Total Time (mSec): %f\n", time));
                        }
                    }
                }

                ElfSection ElfSec = null;

                // Initialize debug_range offsets when present in ELF
                ElfSec = m_ElfReader.getELFSection(".debug_ranges");
                DwarfRangesSection ranges = null;
                // A section index of 0 is treated the same as a missing section.
                if ((ElfSec != null) && (ElfSec.getSectionIdx() != 0)) {
                    m_ElfDebugInfo.m_dwarfRanges = new DwarfRangesSection(m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx());
                } else {
                    // When .debug_ranges is absent, .debug_rnglists is used as the ranges source.
                    // Only one of the two is ever read.
                    ElfSec = m_ElfReader.getELFSection(".debug_rnglists");
                    if ((ElfSec != null) && (ElfSec.getSectionIdx() != 0)) {
                        m_ElfDebugInfo.m_dwarfRanges = new DwarfRangesSection(m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx());
                    }
                }

                // Initialize location lists when present in ELF
                ElfSec = m_ElfReader.getELFSection(".debug_loc");
                if ((ElfSec != null) && (ElfSec.getSectionIdx() != 0)) {
                    m_ElfDebugInfo.m_dwarfLocations = new DwarfLocationListSection(m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx());
                } else {
                    // In the same way, .debug_loclists is used only when .debug_loc is absent.
                    ElfSec = m_ElfReader.getELFSection(".debug_loclists");
                    if ((ElfSec != null) && (ElfSec.getSectionIdx() != 0)) {
                        m_ElfDebugInfo.m_dwarfLocations = new DwarfLocationListSection(m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx());
                    }
                }

                RequestProcessor.Task backgroundLineTableParsingTask = null;

                // Extract symbols/subprograms/variables/types and compilation units
                if ((raf_performance != null) || ENABLE_DEBUG_LOAD_PERF_DUMP) {
                    if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                        System.out.println(String.format("\nProcessing symbols...\n"));
                    }
                    long t1 = System.currentTimeMillis();

                    buildSymbolTables(m_ElfDebugInfo, m_ElfDebugInfo.m_dwarfDbg.getCompilationUnits(),
                            DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad);


                    long t2 = System.currentTimeMillis();
                    float timeSec = 0;

                    if (t2 >= t1) {
                        timeSec = (float) ((t2 - t1) / 1000.0);
                        if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                            System.out.println(String.format("Processing symbols Complete - Total Time (Sec): %f\n", timeSec));
                        }
                        if (raf_performance != null) {
                            raf_performance.writeBytes(String.format("Build Symbol Tables - Total Time (Sec): %f\n", timeSec));
                        }
                    }
                    try {
                        // extract Line Table information
                        HashSet<CompilationUnit> cuList = null;
                        if (m_ElfDebugInfo.m_dwarfDbg != null) {
                            cuList = m_ElfDebugInfo.m_dwarfDbg.getCompilationUnits();
                        }
                        // Line tables are built only when at least one compilation unit exists.
                        if (!cuList.isEmpty()) {
                            if (ENABLE_BACKGROUND_LINE_TABLE_PROCESSING) {
                                backgroundLineTableParsingTask = buildLineTablesThread(cuList, m_ElfDebugInfo, raf_performance, true);
                            } else {
                                if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                                    System.out.println(String.format("\nProcessing line tables...\n"));
                                }
                                t1 = System.currentTimeMillis();
                                buildLineTables(cuList, m_ElfDebugInfo, false, DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad);
                                t2 = System.currentTimeMillis();
                                if (t2 >= t1) {
                                    timeSec = (float) ((t2 - t1) / 1000.0);
                                    if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                                        System.out.println(String.format("Line Table Processing Complete - Total Time (Sec): %f\n", timeSec));
                                    }
                                    if (raf_performance != null) {
                                        raf_performance.writeBytes(String.format("Build Line Tables - Total Time (Sec): %f\n", timeSec));
                                    }
                                }
                            }
                        }
                    } catch (IOException ex) {
                        MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                    }
                } else {
                    buildSymbolTables(m_ElfDebugInfo, m_ElfDebugInfo.m_dwarfDbg.getCompilationUnits(),
                            DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad);
                    // extract Line Table information
                    HashSet<CompilationUnit> cuList = null;
                    if (m_ElfDebugInfo.m_dwarfDbg != null) {
                        cuList = m_ElfDebugInfo.m_dwarfDbg.getCompilationUnits();
                    }
                    if (!cuList.isEmpty()) {
                        try {
                            if (ENABLE_BACKGROUND_LINE_TABLE_PROCESSING) {
                                backgroundLineTableParsingTask = buildLineTablesThread(cuList, m_ElfDebugInfo, raf_performance, true);
                            } else {
                                buildLineTables(cuList, m_ElfDebugInfo, false, DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad);
                            }
                        } catch (ProgramFileProcessingException | IOException ignored) {
                        }
                    }
                }

                if (m_ElfDebugInfo.m_dwarfDbg != null) {
                    // Reading resumes at the position saved before the DWARF reader was created.
                    // This way the call frame table build does not start at wherever symbol or
                    // line table parsing left off.
                    m_FileMagic.getReader().seek(currentFP);
                }

                // Build the call frame table
                buildCallFrameTable(m_ElfDebugInfo.m_dwarfDbg, m_FileMagic.getMagic());

                // Add stack size information
                if ((raf_performance != null) || ENABLE_DEBUG_LOAD_PERF_DUMP) {
                    long t1 = System.currentTimeMillis();
                    long nano1 = System.nanoTime();

                    addStackSize(m_ElfDebugInfo);

                    long t2 = System.currentTimeMillis();
                    long nano2 = System.nanoTime();

                    float timeSec = 0;
                    if (t2 >= t1) {
                        String stackSizeFormatMsg = "add Stack Size() Total Time (mSec): %f\n";
                        timeSec = (float) (t2 - t1);
                        boolean showNano = false;
                        // Durations of a second or more are reported in seconds. A millisecond
                        // reading of 0 falls back to the nanosecond difference.
                        if (timeSec >= 1000) {
                            stackSizeFormatMsg = "add Stack Size() Total Time (Sec): %f\n";
                            timeSec = (float) (timeSec / 1000.0);
                        } else if (timeSec == 0) {
                            showNano = true;
                        }
                        if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                            if (!showNano) {
                                System.out.println(String.format(stackSizeFormatMsg, timeSec));
                            } else {
                                System.out.println(String.format("add Stack Size() Total Time (Nano Sec): %d", (nano2 - nano1)));
                            }
                        }
                        if (raf_performance != null) {
                            // Writes to the shared dump file are serialized, because a background
                            // line table task can write to the same file.
                            synchronized (raf_performance) {
                                if (!showNano) {
                                    raf_performance.writeBytes(String.format(stackSizeFormatMsg, timeSec));
                                } else {
                                    raf_performance.writeBytes(String.format("addStackSize() Total Time (Nano Sec): %d\n", (nano2 - nano1)));
                                }
                            }
                        }
                    }
                } else {
                    addStackSize(m_ElfDebugInfo);
                }
                // Add heap size information
                addHeapSize(m_ElfDebugInfo);

                if ((raf_performance != null) || ENABLE_DEBUG_LOAD_PERF_DUMP) {
                    long t1 = System.currentTimeMillis();
                    float timeSec = (float) ((t1 - initialStartTime) / 1000.0);
                    if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                        System.out.println(String.format("Total Elapsed Load Time (Sec): %f\n", timeSec));
                    }
                    if (raf_performance != null) {
                        synchronized (raf_performance) {
                            raf_performance.writeBytes(String.format("\nTotal Elapsed Load Time (Sec): %f\n", timeSec));
                        }
                    }
                }

                if (ENABLE_BACKGROUND_LINE_TABLE_PROCESSING) {
                    // The background task is scheduled only after every other load step has
                    // finished, with no delay. It may run after the load lock is released.
                    Optional.ofNullable(backgroundLineTableParsingTask).ifPresent(task -> task.schedule(0));
                }

            } catch (Exception ex) {
                MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                // The original exception is rewrapped using its message and its cause. The
                // original itself is not passed on, so its own stack is only in the log written
                // above.
                ProgramFileProcessingException pfpex = new ProgramFileProcessingException(ex.getMessage(), ex.getCause());
                pfpex.fillInStackTrace();
                throw pfpex;
            } finally
            {
                // The finally block runs on both success and failure, so file resources are always
                // released.
                deterministicCommonFileResourceDisposal(DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad);
                // With background line table parsing on, the dump file and parsing resources stay
                // open, because the task scheduled above still uses them after Load returns.
                if(! ENABLE_BACKGROUND_LINE_TABLE_PROCESSING) {
                    if(Optional.ofNullable(raf_performance).isPresent()) {
                        try {
                            raf_performance.close();
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                    cleanAllParsingRelatedResources();
                }
            }
        }
        return true;
    }

    /**
     * Returns null when cuOffset is -1. Otherwise it makes sure the DWARF reader exists before the
     * lookup, and throws IOException if it still cannot be created.
     */
    CompilationUnit getCompunitAtOffset(String debugFile, long cuOffset, boolean closeOpenedFileResources, ElfDebugInfo elfDebugInfo) throws IOException, ProgramFileProcessingException {
        CompilationUnit compUnit = null;
        if (cuOffset != -1) {
            _initDwarfDebugInfoReferenceSafely(elfDebugInfo);
            if (elfDebugInfo.m_dwarfDbg == null) {
                IOException ex = new IOException();
                ex.fillInStackTrace();
                throw ex;
            }
            compUnit = elfDebugInfo.m_dwarfDbg.getCompilationUnit(cuOffset);
        }
        return compUnit;
    }

    /**
     * Scans every compilation unit for one covering pcAddr and returns its offset, or -1 if none
     * covers it. A hit is also recorded in the aranges table so later lookups can find it.
     */
    private long searchAllCompilationUnitRanges(long pcAddr, ElfDebugInfo elfDebugInfo) throws ProgramFileProcessingException, IOException {
        long cuOffset = -1;
        _initDwarfDebugInfoReferenceSafely(elfDebugInfo);
        if (elfDebugInfo.m_dwarfDbg != null) {
            CompilationUnit foundCu = null;
            ElfScopeBlock foundBlock = null;
            for (CompilationUnit cu : elfDebugInfo.m_dwarfDbg.getCompilationUnits()) {
                ElfScopeBlock Block = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine, cu);
                getCompUnitRanges(cu.root, elfDebugInfo, Block);
                // Explicit range lists take precedence over the unit's start and end addresses.
                // The fallback test is half-open: the start is included and the end is excluded.
                if ((Block.m_hasRanges) && (Block.hasEncapsulatingRange(pcAddr) != null)) {
                    cuOffset = cu.unit_offset;
                } else if ((pcAddr >= Block.m_lCompUnitStartAddr) && (pcAddr < Block.m_lCompUnitEndAddr)) {
                    cuOffset = cu.unit_offset;
                }

                // The search stops at the first unit that covers the address. When units overlap,
                // iteration order decides which one is returned.
                if (cuOffset != -1) {
                    foundCu = cu;
                    foundBlock = Block;
                    break;
                }
            }
            if (cuOffset != -1) {
                // Register the found unit's ranges when no matching aranges entry exists yet
                if (searchDwarfArangesForCompilationUnit(pcAddr, elfDebugInfo) == -1) {
                    List<AddressRange> addressRanges = new ArrayList<>();

                    if (foundBlock.m_hasRanges) {
                        // Each range end is treated as inclusive when turned into a length. For
                        // example, begin 0x100 and end 0x1FF give a length of 0x100.
                        foundBlock.m_ranges.getRanges().forEach(re -> addressRanges.add(new AddressRange(re.getBegin(), re.getEnd() - re.getBegin() + 1)));
                        elfDebugInfo.m_dwarfAranges.addDerivedRangeSets(foundCu.unit_offset, foundCu.address_size, false, addressRanges);
                    } else {
                        // Without explicit ranges, the unit's begin and end addresses are
                        // converted the same way: length = end - begin + 1.
                        addressRanges.add(new AddressRange(foundBlock.getBeginAddress(), foundBlock.getEndAddress() - foundBlock.getBeginAddress() + 1));
                        elfDebugInfo.m_dwarfAranges.addDerivedRangeSets(foundCu.unit_offset, foundCu.address_size, false, addressRanges);
                    }
                }
            }

        }

        return cuOffset;
    }
}
/* IndentSyle_Off */
/* LongLine_Off */
