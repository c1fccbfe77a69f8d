package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eProgramMemoryPartition;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eProgramMemorySlavePartitionIDDefault;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.CommonUtils;
import com.microchip.mplab.mdbcore.common.debug.PointerAddressClassSupport;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eDerivedType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eFundamentalType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eSymbolClasses;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.ElfSectionInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.Dwarf;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.LEB128Result;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfLineEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATE;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.FORM;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.INL;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LANG;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LEOE;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.TAG;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable.eSymType;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ProgramHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.AddressRange;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfArangesSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfAttribute;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfLocationListSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfRangesSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ELFStringTableSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection.eExtendedAttrSectionFlags;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection.eSectionFlags;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection.eSectionSpecialIdx;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection.eSectionTypes;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.LocationEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.section.LocationList;
import com.microchip.mplab.mdbcore.objectfileparsing.section.RangeEntry;
import com.microchip.mplab.mdbcore.program.CallFrameInfo;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.ElfType;
import com.microchip.mplab.mdbcore.program.SourceLine;
import com.microchip.mplab.mdbcore.program.SubProgramInfo;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents.eDebugParsingModes;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IDebugOther;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;
import com.microchip.mplab.mdbcore.program.utils.DwarfLineEntryCharacteristicsEvaluator;
import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.eclipse.collections.api.block.procedure.Procedure;
import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.MutableList;
import org.eclipse.collections.api.map.MutableMap;
import org.eclipse.collections.impl.list.mutable.FastList;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.Pair;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;
import org.openide.util.Utilities;
import org.openide.util.lookup.ServiceProvider;


@ServiceProvider(service = IProgramFileProvider.class)
public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {

    private final int ENABLE_CPP = 1;
    private final int MAX_AVR_CODE_BLOCK_PARTITIONSIZE = 1024;
    /**
     * The AVR flags mark address spaces: data at 0x00800000, EEPROM data at 0x00810000, and
     * read-only data with no offset.
     */
    private final long AVR_DATA_ADDRESS_FLAG = 0x00800000;
    private final long AVR_EEDATA_ADDRESS_FLAG = 0x00810000;
    private final long AVR_RODATA_ADDRESS_FLAG = 0x00000000;
    // Set to true when debugging
    private final boolean ENABLE_DEBUG_ASSERT = false;
    // Track warning count while loading these symbols. Don't display warning if cnt is high
    private final int DWARF3_LOC_LIST_MAX_WARN_COUNT = 10;
    private int dwarf3LocListWarningCnt = 0;
    // Partition Size for Resolved types
    private final int RESOLVED_TYPE_REF_CACHE_PARTITION_SIZE = 50000;
    /**
     * Static, so it is shared by every instance of this class.
     */
    private static RandomAccessFile raf_performance = null;
    // Print extra output - Don't enable if debugging large dwarf files
    private final boolean ENABLE_DEBUG_PRINTF_DW_TAG_MISSING_OUTPUT = false;
    private final boolean ENABLE_DEBUG_FRAME_OUTPUT = false;
    private final boolean ENABLE_DEBUG_PRINTF_OUTPUT = false;
    // System property set by -J-DDumpElfCompUnitsLocation=<location> for debugging
    private final boolean ENABLE_DEBUG_SYMBOL_FILE_DUMP = System.getProperty("DumpElfCompUnitsLocation") != null;
    // System property set by -J-DDumpElfTimeStampsLocation=<location> for performance
    // metrics
    private final boolean ENABLE_DEBUG_LOAD_PERF_DUMP = System.getProperty("DumpElfTimeStampsLocation") != null;
    private final boolean ENABLE_DEBUG_DLE_LINE_TABLE_INFO = (System.getProperty("DumpElfLineTableLocation") != null);
    private final boolean ENABLE_DEBUG_AUGMENTED_LINE_TABLE_INFO = Boolean.getBoolean("DumpAugmentedLineTableInfo");
    private final boolean ENABLE_DEBUG_COMP_UNIT_PATH_INFO = false;
    private final boolean ENABLE_DUMP_LOAD_SECTION_INFO = Boolean.getBoolean("DumpElfSectionInfo");
    private final boolean ENABLE_DUMP_GLOBAL_SYMBOL_INFO = false;
    // Indicate Code Address Lookups ... Only Set True For Development
    private final boolean ENABLE_SYMBOL_ADDRESS_CALCULATION_LOGGING = false;
    private final String PROP_DISABLE_XC16_DWARF_CF_SUPPORT = "disable_xc16_dwarf_cf";
    // System property set :
    // -J-DBackgroundLineTableParsingEnabled=true enables background line table processing
    private boolean ENABLE_BACKGROUND_LINE_TABLE_PROCESSING = Boolean.parseBoolean(System.getProperty("BackgroundLineTableParsingEnabled", "false"));
    // System property set :
    // -Ddisplay.on.demand.symbol.resolve.activity=true will log On Demand Symbol Hit activity
    private boolean ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING = Boolean.parseBoolean(System.getProperty("display.on.demand.symbol.resolve.activity", "false"));

    private TreeMap<Long, Set<ElfSymbolTable>> sectionNameAddressMap = null;
 // section symbols by address
    private MDBObjFileReader m_ElfReader = null;
    private MDBFileMagic m_FileMagic = null;
    private MDBMagic m_Magic = null;
    private int m_nWordSize = 0;
    private int m_nAddrInc = 0;
    private int m_nRegAddrInc = 0;
    private int m_nCodeAlignmentFactor = 1;
    private int m_nTargetAddressSize = 0;
    private int wregNMMRbase = 0;
    private int m_nFramePtr = 0;
    /**
     * -1 until a stack pointer register is known.
     */
    private int m_nStackPtr = -1;
    private int m_nMachine;
    private int m_nElfFlags = 0;
    private long m_lPointerClassArchFlags = 0;
    private boolean m_bSymbol = false;
    private int m_nElfClass = 0;
    private CallFrameInfo m_CallFrameInfo = null;
    private LinkedHashMap<String, IProgramFileProviderProperty> myProperties = new LinkedHashMap<String, IProgramFileProviderProperty>();
    IProgramFileProviderProperty myFileProperty = null;
    private HashMap<String, Long> m_ExtendedSectionAttributes = null;
    // processing interfaces ...
    private final RequestProcessor dwarfStatementsProcessor = new RequestProcessor("MPLAB X Program File Processing DWARF Statements List RP Thread", 1);
    MutableList<ElfSymbolTable> m_ElfSymbolTable = null;
    private ElfDebugInfo m_ElfDebugInfo;
    /**
     * 120000 ms is 2 minutes, the longest a caller waits for background line table processing.
     */
    final int MAX_LT_THREAD_WAIT_MSECS = 120000;
 // max wait time for Elf line table processing - 2 mins
    /**
     * A single permit: held while a line table load runs and released when it finishes.
     */
    final Semaphore lineTableProcessingSemaphore = new Semaphore(1);
    private final String PROGRAM_FILE_ELF_XC16_33A_KEY = "XC16_33A_ELF";
    private final String PROGRAM_FILE_ELF_C30_KEY = "C30_ELF";
    private final String PROGRAM_FILE_ELF_C32_KEY = "C32_ELF";
    private final String PROGRAM_FILE_MCHP_PIC_KEY = "MCHP_PIC_ELF";
    private final String PROGRAM_FILE_ELF_ARM_KEY = "ARM_ELF";
    private final String PROGRAM_FILE_ELF_AVR8_KEY = "AVR8_ELF";
    private final String PROGRAM_FILE_ELF_AVR32_KEY = "AVR32_ELF";

    // internals ...
    private boolean isDebug = false;
    final Object lineTableLockSync = new Object();
 // Sync for the line table semaphore lock
    final Object waitLTReadySync = new Object();
    final Object syncCodeBlocks = new Object();
    final Object syncLoadSymbols = new Object();
    final Object syncLoadOnDemandSymbols = new Object();
    final Object syncLoadCode = new Object();
    final Object syncRetrieveCode = new Object();
    final Object lockSetFileName = new Object();
    final Object loadSync = new Object();
    final Object onDemandLoadSync = new Object();
    final Object syncInitArch = new Object();
    final Object syncCodeBlocksFromSection = new Object();
    final Object syncBuildLineTables = new Object();
    long unresolvedBaseTypeError_1_Count = 0;
    long unresolvedBaseTypeError_2_Count = 0;
    private final int LOAD_SPECIAL_GLOBALS = 0x1;
    private final int LOAD_OTHER_GLOBALS = 0x2;
    /**
     * LOAD_ALL_GLOBALS is the bitwise OR of 0x1 and 0x2, which gives 0x3.
     */
    private final int LOAD_ALL_GLOBALS = 0x3;
 // | of above

    static final ResultData AttributeResult = new ResultData();
    static final ResultData ConstantResult = new ResultData();
    static final ResultData ReferenceResult = new ResultData();

    /**
     * clean() registers the supported ELF kinds, so a new instance is usable as a provider before
     * any file is loaded.
     */
    public ProgramFileElfDefault() {
        boolean debug = false;
        // The local debug flag is always false here, so this property is never set.
        if (debug) { // for local testing
            System.setProperty("DumpElfLineTableLocation", "/Users/developer/Desktop");
        }
        clean();
    }

    /**
     * Called when the background line table task ends. It detaches itself so a reused task won't
     * release the permit twice, then frees the line table semaphore.
     */
    public void taskFinished(Task task) {
        task.removeTaskListener(this);
        setLineTableLockState(false);
    }

    /**
     * Acquires or releases the semaphore used for line table loading.
     *
     * @param lock pass true to lock / false to release
     */
    public void setLineTableLockState(Boolean lock) {
        // Lock and release pass through one monitor so the debug info's lock flag and the
        // semaphore change together. A lock call that blocks on acquire holds this monitor, so a
        // release must not need it from another thread while that call waits.
        synchronized (lineTableLockSync) {
            if (m_ElfDebugInfo != null) {
                m_ElfDebugInfo.setLineTableLockState(lock);
            }
            // The semaphore has a single permit, so a second lock call blocks until taskFinished
            // or a false call releases it. A release with no matching acquire adds an extra
            // permit, and two loaders could then run at once.
            if (lock) {
                try {
                    lineTableProcessingSemaphore.acquire();
                } catch (InterruptedException ex) {
                    MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                }
            } else {
                lineTableProcessingSemaphore.release();
            }
        }
    }

    /**
     * Check Line Table Loading State and Wait Till Ready. A warning is logged when the wait time is exceeded.
     */
    private void waitLineTableReady() {
        int sleepTimeMsecs = 50;
        synchronized (waitLTReadySync) {
            // When background processing is off, this returns at once without waiting, so callers
            // must not assume line table loading has finished.
            if (ENABLE_BACKGROUND_LINE_TABLE_PROCESSING) {
                boolean lockAcquired = false;
                int timeToWaitmsecs = MAX_LT_THREAD_WAIT_MSECS; // bail eventually
                try {
                    // Polls in 50 ms steps rather than blocking, so the wait gives up once
                    // MAX_LT_THREAD_WAIT_MSECS is used up. With 120000 ms that is at most 2400
                    // attempts, after which a warning is logged and the caller goes on without the
                    // table.
                    while (!lockAcquired && (timeToWaitmsecs > 0)) {
                        lockAcquired = lineTableProcessingSemaphore.tryAcquire(sleepTimeMsecs, TimeUnit.MILLISECONDS);
                        // The permit is taken only to learn that no line table load holds it, and
                        // it is handed straight back. Keeping it would block the next
                        // setLineTableLockState(true).
                        if (lockAcquired) { // release
                            lineTableProcessingSemaphore.release();
                        } else {
                            timeToWaitmsecs -= sleepTimeMsecs;
                        }
                    }
                    if (ENABLE_DEBUG_LOAD_PERF_DUMP && lockAcquired && (timeToWaitmsecs < MAX_LT_THREAD_WAIT_MSECS)) {
                        System.out.println(String.format("ProgramFileElfDefault.waitLineTableReady() complete - Total Time (mSec): %d\n", MAX_LT_THREAD_WAIT_MSECS - timeToWaitmsecs));
                    }
                    if (!lockAcquired) {
                        MDBCommonDebugException ex = new MDBCommonDebugException();
                        ex.fillInStackTrace();
                        MDBCommonExceptionTrapLogger.LogException("Warning! Failed semaphore lock attempt. Wait Time Exceeded!", ex, Level.ALL);
                    }
                } catch (InterruptedException ex) {
                    MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                }
            }
        }
    }

    @Override
    public void finalize() {
        // Releases the reader's and file magic's streams when the object is finalized.
        if (m_ElfReader != null) { // release the streams
            m_ElfReader.dispose();
            m_ElfReader.clear();
        }
        if (m_FileMagic != null) {
            m_FileMagic.dispose();
        }
    }

    @Override
    public String getID() {
        return (i18n("ProgramFileElf_ID"));
    }

    public String getName() {
        return (i18n("ProgramFileElf_Name"));
    }

    @Override
    public String getDescription() {
        return (i18n("ProgramFileElf_Description"));
    }

    @Override
    public List<String> getPropertyKeys() {
        // Returns a copy of the keys, so callers cannot change the registered properties through
        // it.
        return (new ArrayList<String>(myProperties.keySet()));
    }

    @Override
    public IProgramFileProviderProperty getProperty(String key) {
        return (myProperties.get(key));
    }

    @Override
    public IProgramFileProviderProperty.eProgramFileType getFileProperty() {
        // Unknown until a file property has been chosen.
        return ((myFileProperty != null) ? myFileProperty.getKind() : IProgramFileProviderProperty.eProgramFileType.Unknown);
    }

    @Override
    public boolean isSupported(IProgramFileProviderProperty.eProgramFileType Kind) {
        boolean result = false;

        for (IProgramFileProviderProperty property : myProperties.values()) {
            if (property.getKind() == Kind) {
                result = true;
            }
        }
        return (result);
    }

    @Override
    public void clean() {
        myProperties.clear();
        myProperties.put(PROGRAM_FILE_ELF_C30_KEY, new IProgramFileProviderProperty() {
            private String Val = null;

            @Override
            public String getName() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Name");
            }

            @Override
            public String getDescription() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Description");
            }

            @Override
            public Object getValue() {
                return Val;
            }

            @Override
            public void setValue(Object value) {
                // Values that are not strings are ignored and the previous value stays.
                if (value instanceof String) {
                    Val = (String) value;
                }
            }

            @Override
            public IProgramFileProviderProperty.eProgramFileType getKind() {
                return IProgramFileProviderProperty.eProgramFileType.ElfFile_C30;
            }
        });
        myProperties.get(PROGRAM_FILE_ELF_C30_KEY).setValue("C30_ELF");
        myProperties.put(PROGRAM_FILE_ELF_XC16_33A_KEY, new IProgramFileProviderProperty() {
            private String Val = null;

            @Override
            public String getName() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Name");
            }

            @Override
            public String getDescription() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Description");
            }

            @Override
            public Object getValue() {
                return Val;
            }

            @Override
            public void setValue(Object value) {
                if (value instanceof String) {
                    Val = (String) value;
                }
            }

            @Override
            public IProgramFileProviderProperty.eProgramFileType getKind() {
                return IProgramFileProviderProperty.eProgramFileType.ElfFile_C33A;
            }
        });
        myProperties.get(PROGRAM_FILE_ELF_XC16_33A_KEY).setValue("XC16_33A_ELF");
        myProperties.put(PROGRAM_FILE_ELF_C32_KEY, new IProgramFileProviderProperty() {
            private String Val = null;

            @Override
            public String getName() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Name");
            }

            @Override
            public String getDescription() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Description");
            }

            @Override
            public Object getValue() {
                return Val;
            }

            @Override
            public void setValue(Object value) {
                if (value instanceof String) {
                    Val = (String) value;
                }
            }

            @Override
            public IProgramFileProviderProperty.eProgramFileType getKind() {
                return IProgramFileProviderProperty.eProgramFileType.ElfFile_C32;
            }
        });
        myProperties.get(PROGRAM_FILE_ELF_C32_KEY).setValue("C32_ELF");
        myProperties.put(PROGRAM_FILE_MCHP_PIC_KEY, new IProgramFileProviderProperty() {
            private String Val = null;

            @Override
            public String getName() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Name");
            }

            @Override
            public String getDescription() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Description");
            }

            @Override
            public Object getValue() {
                return Val;
            }

            @Override
            public void setValue(Object value) {
                if (value instanceof String) {
                    Val = (String) value;
                }
            }

            @Override
            public IProgramFileProviderProperty.eProgramFileType getKind() {
                return IProgramFileProviderProperty.eProgramFileType.ElfFile_MCHP_PIC;
            }
        });
        myProperties.get(PROGRAM_FILE_MCHP_PIC_KEY).setValue("MCHP_PIC_ELF");

        myProperties.put(PROGRAM_FILE_ELF_ARM_KEY, new IProgramFileProviderProperty() {
            private String Val = null;

            @Override
            public String getName() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Name");
            }

            @Override
            public String getDescription() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Description");
            }

            @Override
            public Object getValue() {
                return Val;
            }

            @Override
            public void setValue(Object value) {
                if (value instanceof String) {
                    Val = (String) value;
                }
            }

            @Override
            public IProgramFileProviderProperty.eProgramFileType getKind() {
                return IProgramFileProviderProperty.eProgramFileType.ElfFile_ARM;
            }
        });
        myProperties.get(PROGRAM_FILE_ELF_ARM_KEY).setValue("ARM_ELF");

        myProperties.put(PROGRAM_FILE_ELF_AVR8_KEY, new IProgramFileProviderProperty() {
            private String Val = null;

            @Override
            public String getName() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Name");
            }

            @Override
            public String getDescription() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Description");
            }

            @Override
            public Object getValue() {
                return Val;
            }

            @Override
            public void setValue(Object value) {
                if (value instanceof String) {
                    Val = (String) value;
                }
            }

            @Override
            public IProgramFileProviderProperty.eProgramFileType getKind() {
                return IProgramFileProviderProperty.eProgramFileType.ElfFile_AVR8;
            }
        });
        myProperties.get(PROGRAM_FILE_ELF_AVR8_KEY).setValue("AVR8_ELF");

        myProperties.put(PROGRAM_FILE_ELF_AVR32_KEY, new IProgramFileProviderProperty() {
            private String Val = null;

            @Override
            public String getName() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Name");
            }

            @Override
            public String getDescription() {
                return ProgramFileElfDefault.this.i18n("ProgramFileElf_Description");
            }

            @Override
            public Object getValue() {
                return Val;
            }

            @Override
            public void setValue(Object value) {
                if (value instanceof String) {
                    Val = (String) value;
                }
            }

            @Override
            public IProgramFileProviderProperty.eProgramFileType getKind() {
                return IProgramFileProviderProperty.eProgramFileType.ElfFile_AVR32;
            }
        });
        myProperties.get(PROGRAM_FILE_ELF_AVR32_KEY).setValue("AVR32_ELF");
    }

    // helpers

    private String i18n(String id) {
        return NbBundle.getMessage(ProgramFileElfDefault.class, id);
    }

    /* Implementations */

    @Override
    public long getAttributeFlags() {
        return m_Flags;
    }

    @Override
    public ISymbolTable getSymbolTable() {
        // Null until debug info is loaded and holds a symbol table. The same object serves as
        // symbol table, line table and debug-other view.
        if ((m_ElfDebugInfo != null) && (m_ElfDebugInfo.m_SymbolTable != null)) {
            return (m_ElfDebugInfo);
        } else {
            return null;
        }
    }

    @Override
    public IDebugOther getDebugOther() {
        if (m_ElfDebugInfo != null) {
            return (m_ElfDebugInfo);
        } else {
            return null;
        }
    }

    @Override
    public ILineTable getLineTable() {
        if (m_ElfDebugInfo != null) {
            // Returns the debug info only once a line table exists. The second check calls
            // getSourceLines() first, which may fill m_LineTable before it is tested again.
            if (m_ElfDebugInfo.m_LineTable != null) {
                return (m_ElfDebugInfo);
            }
            if ((m_ElfDebugInfo.getSourceLines() != null) && (m_ElfDebugInfo.m_LineTable != null)) {
                return (m_ElfDebugInfo);
            }
        }
        return null;
    }

    @Override
    public ICallFrames getCallFrames() {
        return m_CallFrameInfo;
    }

    @Override
    public Collection<CODEBLOCK> getCodeBlocks() {
        // Returns a new copy each time, so callers can iterate or change it without holding
        // syncCodeBlocks. Changes to the copy do not reach the stored blocks.
        List<CODEBLOCK> CB;
        synchronized (syncCodeBlocks) {
            CB = new CopyOnWriteArrayList<CODEBLOCK>();
            if (m_CodeBlock != null && !m_CodeBlock.isEmpty()) {
                CB.addAll(m_CodeBlock);
            }
        }
        return (CB);
    }

    @Override
    public void addCodeBlock(CODEBLOCK CB) {
        synchronized (syncCodeBlocks) {
            m_CodeBlock.add(CB);
        }
    }

    @Override
    public void clearCodeBlocks() {
        // Unlike add, get and remove, this clear does not take syncCodeBlocks.
        m_CodeBlock.clear();
    }

    @Override
    protected void removeCodeBlock(Optional<CODEBLOCK> block) { // remove block if it exists
        synchronized (syncCodeBlocks) {
            // An absent Optional removes nothing. With assertions on it fails, and otherwise it is
            // silently ignored.
            if (block.isPresent()) {
                m_CodeBlock.remove(block.get());
            } else {
                // error: Optional is absent
                assert false : "Parameter [block] is null. No code block removed!";
            }
        }
    }

    @Override
    public boolean LoadSymbols() throws ProgramFileProcessingException {
        boolean ret = false;
        // Symbol loads are serialised on their own monitor, apart from on-demand loads, which use
        // syncLoadOnDemandSymbols.
        synchronized (syncLoadSymbols) { // do not allow multiple symbol load calls
            ret = Load(m_DebugFileName, "", false);
        }
        return ret;
    }

    @Override
    public boolean loadOnDemandSymbols() throws ProgramFileProcessingException {
        boolean ret = false;
        synchronized (syncLoadOnDemandSymbols) { // do not allow multiple symbol load calls
            // A null section and -1 ask the on-demand parser to work in on-demand load mode
            // without a section or address filter.
            ret = processOnDemandDebugInfo(m_DebugFileName, null, -1, DebugParsingEvents.eDebugParsingEvents.eModeOnDemandLoad);
        }
        return ret;
    }

    @Override
    @Deprecated
    public boolean LoadSymbols(String strDebugFile) throws ProgramFileProcessingException {
        boolean ret = false;
        synchronized (syncLoadSymbols) { // do not allow multiple symbol load calls
            ret = Load(strDebugFile, "", false);
        }
        return ret;
    }

    @Override
    public boolean Load() throws ProgramFileProcessingException {
        return Load(m_DebugFileName, "");
    }

    @Override
    public boolean Load(String strDebugFile, PIC Device) throws ProgramFileProcessingException {
        return Load(strDebugFile, "");
    }

    /**
     * Retrieve Proc ID from Debug file. ProgramFileElf-specific
     *
     * @param strDebugFile Name of Elf file.
     * @return proc ID or -1 if Unable to retrieve.
     */
    @Override
    public long getProcIDFromDebugFile(String strDebugFile) throws UnsupportedOperationException, ProgramFileProcessingException {
        long procID = -1;
        // Locks on the path string itself, so only callers that pass the same String object are
        // serialised. Equal paths built separately do not block each other.
        synchronized (strDebugFile) {
            MDBFileMagic fileMagic = null;
            MDBMagic magic = null;
            MDBObjFileReader elfReader = null;
            try {
                fileMagic = new MDBFileMagic(strDebugFile, false);
            } catch (ProgramFileParsingException ex) {
                throw new ProgramFileProcessingException(ex.getMessage(), ex);
            }
            if (fileMagic != null) {
                magic = fileMagic.getMagic();
                try {
                    // Reads the whole file, from offset 0 to the reader's length.
                    elfReader = new MDBObjFileReader(fileMagic, 0, fileMagic.getReader().length());
                } catch (IOException ex) {
                    throw new ProgramFileProcessingException(
                            NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION"));
                }
                ElfHeader ElfHdr = elfReader.getELFHeader();
                // A processor ID is only reported for 16 or 32 bit dsPIC images. For any other
                // machine, or with no header, the result stays -1.
                if ((ElfHdr != null) && MDBFileMagic.is16or32bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags)) {
                    procID = ElfHdr.e_flags; // the ELF header flags identify the processor
                }
            }
            // The reader and file magic are local to this call and are released here, so the
            // instance's own reader state is untouched. Throwing while the reader is created skips
            // this release.
            if (elfReader != null) { // release streams
                elfReader.dispose();
                elfReader.clear();
            }
            if (fileMagic != null) {
                fileMagic.dispose();
            }
        }
        return procID;
    }
 // synchronize on reference to non-static final object

	
	public ElfHeader getElfHeaderFromDebugFile(String strDebugFile) throws UnsupportedOperationException, ProgramFileProcessingException
	{
		// Locks on the path string itself, so callers passing the same String instance serialize,
		// while equal strings from different instances do not.
		synchronized(strDebugFile)
		{
			ElfHeader       elfHeader = null;
			MDBFileMagic      fileMagic = null;
			MDBMagic          magic     = null;
			MDBObjFileReader  elfReader = null;
			try{
				fileMagic = new MDBFileMagic(strDebugFile, false);
			}
			catch(ProgramFileParsingException ex){
				throw new ProgramFileProcessingException(ex.getMessage(),ex.getCause()); //NO_I18N
			}
			if(null != fileMagic){
				try{
					elfReader = new MDBObjFileReader(fileMagic,0L,fileMagic.getReader().length());
				}
				catch(IOException ex){
					throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION")); //NO_I18N
				}
				elfHeader = new ElfHeader();
				elfReader.getELFHeader(elfHeader);			
			} //endif _fileMagic
			if(null != elfReader){
				elfReader.dispose();
			}
			if(null != fileMagic){
				fileMagic.dispose();
			}
			return elfHeader;
		}
	}

	
	@Override
	public boolean LoadCode() throws ProgramFileProcessingException 
	{
		synchronized(syncLoadCode)
		{
			// Loading requires a registered debug file; a null or empty name is rejected before
			// any file is opened.
			if(null == m_DebugFileName || m_DebugFileName.isEmpty()){
				throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_CODE_LOAD_WITHOUT_FILE_REG"));
			}
			return processCodeSections(true); //load code
		}
	}
	

	/*
	 * For 16 bit dsPIC debug files, reads the slave image id from the
	 * __SLAVE_ID.sec section and adds the __dspic_slave_id_addr and
	 * __dspic_slave_id special symbols to the debug info, setting its
	 * slave core image id as well.
	 */
	private void setDSPIC33SlaveImageInfo(ElfDebugInfo elfDebugInfo) {
		ISymbol slaveAddrSymbol = null;
		MDBFileMagic fileMagic = null;
		MDBMagic magic = null;
		MDBObjFileReader elfReader = null;
		long FlagFilt = eSectionFlags.SHF_EXECINSTR.value() | eSectionFlags.SHF_ALLOC.value()
				| eSectionFlags.SHF_WRITE.value();

		try {
			fileMagic = new MDBFileMagic(elfDebugInfo.m_DebugFile, false);
			if (fileMagic.is16bitDSPIC()) {
				magic = fileMagic.getMagic();
				elfReader = new MDBObjFileReader(fileMagic, 0L, fileMagic.getReader().length());

				if (null == elfReader)
					throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION")); //NO_I18N
				ElfSection elfSec;
				if(null != (elfSec = elfReader.getELFSection("__SLAVE_ID.sec")))
				{
					ElfSectionHeader elfHdr = elfSec.getHeader();
					long eFlags = elfHdr.sh_flags;
					// The section is used only when it is not marked no-load and carries at least
					// one of the execute, alloc or write flags.
					if (((eFlags & eSectionFlags.SHF_NOLOAD_LEGACY.value()) == 0L)
							&& ((eFlags & FlagFilt) != 0L))
					{
						// The buffer is sized before the size check, so a zero-size section gives
						// an empty array and nothing is read or added.
						byte[] code = new byte[(int) elfHdr.sh_size];
						if (elfHdr.sh_size > 0) {
							elfReader.seek(elfHdr.sh_offset);
							elfReader.readFully(code);
							if (null != code) {
								// instantiate the right kind and add them to lists.
								int size = code.length;
								// At most the first four bytes, read least significant first, form
								// the image id; e.g. bytes 01 02 00 00 give 0x201.
								long value = ConvUtils.BytesToNumber(code, Math.min(size, 4), FormatUtils.eByteOrder.LSB);
								elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfHdr.sh_addr,
										eSymbolClasses.SC_EXT.value(),
										eFundamentalType.ST_NULL.value(),
										Math.min(size, 4),
										ISymbol.eSymbolMemory.PROGRAM,
										"__dspic_slave_id_addr")); //NO_I18N
								elfDebugInfo.m_SpecialSymbols.add(new Symbol(value,
										eSymbolClasses.SC_EXT.value(),
										eFundamentalType.ST_NULL.value(),
										Math.min(size, 4),
										ISymbol.eSymbolMemory.UNKNOWN,
										"__dspic_slave_id")); //NO_I18N
								elfDebugInfo.setSlaveCoreImageId(value);
							}
						}
					}
				} // end __SLAVE_ID.sec section exists
			}
		} catch ( IOException | ProgramFileProcessingException ex) {
			MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
			return;
		} finally {
			if (null != fileMagic) {
				if (null != elfReader) {
					elfReader.dispose();
					elfReader.clear();
				}
				fileMagic.dispose();
			}
		}
	}
	


	/**
	 * When retrieveCode is false only memory usage is gathered; the header check, architecture
	 * constants and code block allocation are skipped.
	 */
	private boolean processCodeSections(boolean retrieveCode) throws ProgramFileProcessingException
	{
		synchronized(syncRetrieveCode){
			MDBFileMagic       fileMagic = null;
			MDBMagic           magic     = null;
			MDBObjFileReader   elfReader = null;
			ElfHeader          elfHdr    = null;

			try {
				fileMagic = new MDBFileMagic(m_DebugFileName, false);
				if(null != fileMagic){
					magic = fileMagic.getMagic();
					elfReader = new MDBObjFileReader(fileMagic,0L,fileMagic.getReader().length());
					if(null == elfReader)
						throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION")); //NO_I18N
					elfHdr = elfReader.getELFHeader();
				}
				//——— load code sections ———
				if(retrieveCode){
					// A missing header is fatal only when code is retrieved, since the
					// architecture constants depend on it.
					if(elfHdr == null)
						throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_HEADER")); //NO_I18N		    	
					initArchitectureSpecificConstants(elfHdr,fileMagic);
					allocateCodeBlockObject();
				}
				allocateMemUsageObject();				
				// Every section is counted toward memory usage, whether or not it later yields a
				// code block.
				for(int i=0; i < elfReader.getNumElfSections(); ++i){
					ElfSectionHeader SecHdr = elfReader.getELFSectionHeader(i);					
					if(ENABLE_DUMP_LOAD_SECTION_INFO && retrieveCode && SecHdr != null){
						// Dump section info ...
						System.out.println("\n" + "Section Name: "  +  SecHdr.getSectionName() + ", Section Flags: " //NO_I18N
								+ stringifyElfSectionFlags(SecHdr.sh_flags) + ", Section Type: " //NO_I18N
								+ stringifyElfSectionType(SecHdr.sh_type) + ", Section Address: " //NO_I18N
								+ ("0x" + Long.toHexString(SecHdr.sh_addr)) + ", Section size: " + Long.toString(SecHdr.sh_size)); //NO_I18N
					}
					addToMemoryUsage(SecHdr,elfHdr);					
					boolean loadedCode = false;
					if(retrieveCode)
						loadedCode = processCodeBlock(SecHdr,i,null,elfReader);

					if(ENABLE_DUMP_LOAD_SECTION_INFO && retrieveCode && SecHdr !=null){
						// Dump section info ...
						if( loadedCode )
							System.out.println("   *** Loaded Code" + " For Section Name: "  +  SecHdr.getSectionName() //NO_I18N
									+ ", Section Flags: " + ("0x"+stringifyElfSectionFlags(SecHdr.sh_flags)) + ", Section Type: " //NO_I18N
									+ ("0x"+stringifyElfSectionType(SecHdr.sh_type)) + ", Section Address: " //NO_I18N
									+ ("0x" + Long.toHexString(SecHdr.sh_addr)) + ", Section size: " + Long.toString(SecHdr.sh_size)); //NO_I18N
						else
							System.out.println("   *** NO Code Loaded" + " For Section Name: "  +  SecHdr.getSectionName() //NO_I18N
									+ ", Section Flags: " + ("0x"+stringifyElfSectionFlags(SecHdr.sh_flags)) + ", Section Type: " //NO_I18N
									+ ("0x"+stringifyElfSectionType(SecHdr.sh_type)) + ", Section Address: " //NO_I18N
									+ ("0x" + Long.toHexString(SecHdr.sh_addr)) + ", Section size: " + Long.toString(SecHdr.sh_size)); //NO_I18N
					} //end if		
				} //endfor             
				if(ENABLE_DUMP_LOAD_SECTION_INFO)System.out.println();				
			} catch (Exception ex){
				MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
				throw new ProgramFileProcessingException(ex.getMessage(),ex);		    	
			} finally{
				if(retrieveCode){
					// Runs in finally so AVR blocks are merged even after an exception, before the
					// original exception propagates; the block list is replaced only when merging
					// produced something.
					Optional.ofNullable(mergeAVRCodeBlocks())
						.ifPresent(mergedBlocks->{
							m_CodeBlock.clear();
							m_CodeBlock.addAll(mergedBlocks);					
					});		    
				}		    
				if(null != fileMagic){
					if(null != elfReader){ 
						elfReader.dispose();
						elfReader.clear();
					}
					fileMagic.dispose();
				}
			}		
			return true;
		} // end sync
	}

	private Collection<CODEBLOCK> mergeAVRCodeBlocks(){
		CODEBLOCK flattenedCB = new CODEBLOCK();
		final int MAX_AVR_CODE_BLOCK_PARTITIONSIZE=1024;
		ArrayList<CODEBLOCK> mergedCodeBlocks = new ArrayList<CODEBLOCK>();
		// Merging applies only to AVR8; every other machine returns null and its code blocks stay
		// as loaded.
		if(MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8){
			boolean debugActive = false;
	        // The assert statement assigns true only when assertions are enabled (-ea), so the
	        // partition size property is published only in that mode.
	        assert debugActive = true; // assign assert to var (side effect)
			if(debugActive)System.setProperty("MAX_AVR_CODE_BLOCK_PARTITIONSIZE", String.format("%d", MAX_AVR_CODE_BLOCK_PARTITIONSIZE)); //NO_I18N 			
			try{
				final Collection<CODEBLOCK> _blocks = getCodeBlocks();
				Optional.ofNullable(_blocks)
				.ifPresent(blocks->{
					blocks.stream()
						.forEachOrdered(block -> {
							// Blocks with address bit 0x800000 set are treated as outside program
							// memory and left out of the flattened size; e.g. 0x800100 is skipped,
							// 0x000100 is counted.
							if( ( block.getAddress() & 0x800000L ) == 0L  ){ // if program memory space
								flattenedCB.incrementFlattenedCodeSize(block,m_nWordSize);
							}
						});
					if(flattenedCB.allocateDataBuffer(Optional.empty())){
						blocks.stream()
						.forEachOrdered(cb -> {
							// Program memory blocks are copied into the flattened block; the
							// others (data space, bit 0x800000 set) are kept as they are.
							if ((cb.getAddress() & 0x800000L) == 0L) {
								flattenedCB.mergeCodeBlock(cb);
							} else {
								mergedCodeBlocks.add(cb);
							}
						});
						// Partitions are no larger than 1024 or the flattened block size,
						// whichever is smaller; a 300-unit image yields one 300-unit partition, a
						// 2500-unit image yields partitions of at most 1024.
						mergedCodeBlocks.addAll(flattenedCB.createPartitionedCodeBlocks(Math.min(flattenedCB.getBlockSize(),MAX_AVR_CODE_BLOCK_PARTITIONSIZE), m_nWordSize));
					}						
				});
			}catch(Exception ex){
				MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL, true);				
			}
		}					
		// Null, not an empty list, signals "nothing merged", so the caller keeps its existing code
		// blocks for non-AVR machines or when merging fails.
		return mergedCodeBlocks.isEmpty()?null:mergedCodeBlocks;		
	}
	


	/**
	 * With blocks null, loaded sections go to the shared code block list; otherwise they are added
	 * to the given collection only.
	 */
	private boolean processCodeBlock(ElfSectionHeader SecHdr, int sectionIdx,Collection<CODEBLOCK> blocks, MDBObjFileReader elfReader) throws ProgramFileProcessingException {
		boolean loadedCode = false;
	   	if(blocks==null && m_CodeBlock==null)
	   		allocateCodeBlockObject();					
    	ElfHeader ElfHdr = elfReader.getELFHeader();
    	long eFlags = SecHdr.sh_flags;
    	long eType = SecHdr.sh_type;
    	long FlagFilt = eSectionFlags.SHF_EXECINSTR.value()| eSectionFlags.SHF_ALLOC.value()
    			| eSectionFlags.SHF_WRITE.value();
    	long ARMExecSection = eSectionFlags.SHF_EXECINSTR.value() | eSectionFlags.SHF_ALLOC.value();
    	long XmemOrRamFuncFilt = eSectionFlags.SHF_ALLOC.value() | eSectionFlags.SHF_XMEM_OR_RAMFUNC.value();
    	boolean isProgType = (eType == eSectionTypes.SHT_PROGBITS.value() 
    						|| eType == eSectionTypes.SHT_UCODE.value());    	
    	boolean ARMRelocateSection = false;
    	// On ARM, allocated relocation and exception-index sections are treated as program
    	// sections too, so they can be loaded.
    	if(!isProgType && MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_ARM){
    		ARMRelocateSection =  ( eType == eSectionTypes.SHT_REL.value() && ( eFlags & eSectionFlags.SHF_ALLOC.value() ) != 0);    			
    		if(ARMRelocateSection)isProgType = true;
    	}
    	boolean ARM_EXIDX_Section= false;
    	if(!isProgType && MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_ARM){
    		ARM_EXIDX_Section = (eType == eSectionTypes.SHT_ARM_EXIDX.value() && ( eFlags & eSectionFlags.SHF_ALLOC.value() ) != 0);    					
    		if(ARM_EXIDX_Section)isProgType = true;
    	}
    	boolean ARM_DATA_Section = false;
    	// An ARM .data section counts as data to load only if it is PROGBITS, allocated, writable
    	// and not marked no-load.
    	if(isProgType && MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_ARM  && 
		   	SecHdr.name.matches("\\.data.*") ){
    		ARM_DATA_Section =   (( eType == eSectionTypes.SHT_PROGBITS.value())
	    				&& ( ( eFlags & eSectionFlags.SHF_NOLOAD_XC32_LEGACY.value() ) == 0L )
	    				&& ( ( eFlags & eSectionFlags.SHF_ALLOC.value() ) != 0L)
	    				&& ( ( eFlags & eSectionFlags.SHF_WRITE.value() ) != 0L) );    						    			    					    		
	    		}
    	boolean ARMSemantic =   ARMRelocateSection || ARM_EXIDX_Section;
    	    	
    	//now ready to switch on architecture and to go to work
    	
    	if(isProgType){
    		try {
        		if(MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_MIPS){
        			// MIPS sections load only if allocated or flagged for external memory or RAM
        			// functions, and also loadable as ELF program sections.
        			if((eFlags & XmemOrRamFuncFilt) != 0L){
    					final CODEBLOCK cb = findCodeBlock(sectionIdx,elfReader);
        				if( cb != null &&  cb.getSize()>0 )
        					if(cb.isLoadableELFProgramSection()){
           						if(blocks==null)
           							addCodeBlock(cb);
           						else
           							blocks.add(cb);
           						loadedCode = true;	        					
        					}
        			}
        		}
        		else if(MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_ARM){
        			// Process a block of code 
    				final CODEBLOCK cb = findCodeBlock(sectionIdx,elfReader);			    				
        			// ARM sections load when executable and allocated, data, relocation, exception
        			// index, or otherwise loadable, and never when empty.
        			if(cb!=null && cb.getSize()>0 && ( ( eFlags & ARMExecSection ) == ARMExecSection ||ARM_DATA_Section||ARMRelocateSection || ARM_EXIDX_Section
    						|| cb.isLoadableELFProgramSection()) ){
       					if(blocks==null)
       						addCodeBlock(cb);
       					else
       						blocks.add(cb);
        					loadedCode = true;	        					
        			}
        		}
        		else if(MDBFileMagic.is16or32bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags)){
        				// dsPIC and PIC sections load unless flagged no-load, and need one of
        				// execute, alloc or write; empty blocks are still added.
        				if( ((eFlags & eSectionFlags.SHF_NOLOAD_LEGACY.value()) == 0L)
        					&& ( ( eFlags & FlagFilt ) != 0L ) ){ 
        					final CODEBLOCK cb = findCodeBlock(sectionIdx,elfReader);			    				
        					if( null != cb ){ 
           						if(blocks==null)
           							addCodeBlock(cb);
           						else
           							blocks.add(cb);
            					loadedCode = true;
        					}
        				}			
        		}
        		else if(MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_MCHP_PIC){
    				if( ((eFlags & eSectionFlags.SHF_NOLOAD_LEGACY.value()) == 0L)
    					&& ( ( eFlags & FlagFilt ) != 0L ) ){ 
    					final CODEBLOCK cb = findCodeBlock(sectionIdx,elfReader);
    					if( null != cb ){
       						if(blocks==null)
       							addCodeBlock(cb);
       						else
       							blocks.add(cb);
        					loadedCode = true;
    					}
    				}			
        		}
        		else if(MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_AVR8){
    				// AVR8 ignores the no-load flag and skips only empty blocks.
    				if( ( eFlags & FlagFilt ) != 0L ){ 
    					final CODEBLOCK cb = findCodeBlock(sectionIdx,elfReader);
    					if( null != cb && cb.getSize()!=0){
       						if(blocks==null)
       							addCodeBlock(cb);
       						else
       							blocks.add(cb);
        					loadedCode = true;
    					}
    				}			
    			}        			
        		else
        			throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_MACHINE_TYPE",ElfHdr.e_machine)); //NO_I18N    		        		
			} catch (IOException ex) {				
				MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
    			throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_MACHINE_TYPE",ElfHdr.e_machine)); //NO_I18N				
			}    		
    	}
    	return loadedCode;
    }

	/**
	 * Generates a string representation of the ELF section flag(s).
	 * 
	 * @param flags Input number to stringify.
	 * @return	Stringified equivalent (could be multiple flags) describing the
	 * 			section flags given in the arg. "0x0" indicates no known
	 * 			flags were set.
	 */
	private String stringifyElfSectionFlags( final long flags ) {

		String flagStr = ""; //NO_I18N

		for( eSectionFlags flag : eSectionFlags.values() )
		{
			// A flag is listed only when all of its bits are present, so multi-bit flags need
			// every bit set.
			if( (flags & flag.value()) == flag.value() )
			{
				if( ! flagStr.isEmpty() )
						flagStr = flagStr.concat(" | "); //NO_I18N

				flagStr = flagStr.concat( flag.name() );
			}
		}

		return flagStr.isEmpty()? "0x0" : "("+flagStr+")";
	}

	private String stringifyElfSectionType(final long type) {

		String typeStr = ""; //NO_I18N

		for( eSectionTypes typeVal : eSectionTypes.values() )
		{
			if( type == typeVal.value() )
			{
				if( ! typeStr.isEmpty() )
					typeStr = typeStr.concat(" | ");  //NO_I18N

				typeStr = typeStr.concat( typeVal.name() );
			}
		}
		// Unknown types print as hex, e.g. 0x70000003; known ones are wrapped in parentheses.
		return typeStr.isEmpty()? String.format("0x%X", type) : "("+typeStr+")";
	}
  


	/**
	 * @param debugFile
	 * @return MDBObjFileReader instance to newly allocated and initialized ELF resources representing the debugFile argument.
	 * @throws ProgramFileProcessingException
	 * A convenience internal wrapper around the allocation and initializing of ELF reader and placing them in private fields safely.
	 */
	private MDBObjFileReader _initELFReaderObjectsSafely(String debugFile) throws ProgramFileProcessingException{
		ElfHeader ElfHdr = null;
		try {
			// The cached reader is rebuilt when missing, disposed or opened on a different file
			// name, and reused otherwise.
			if ( null == m_ElfReader || m_ElfReader.isDisposed() ) {
				m_FileMagic = new MDBFileMagic(debugFile, false);
				m_ElfReader = new MDBObjFileReader(m_FileMagic,0L,m_FileMagic.getReader().length());
			} else {
				if (m_ElfReader.getFileName().compareTo(debugFile)!=0){
					m_FileMagic = new MDBFileMagic(debugFile, false);
					m_ElfReader = new MDBObjFileReader(m_FileMagic,0L,m_FileMagic.getReader().length());
				}
			}						    
			if(null == m_ElfReader)
				throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION")); //NO_I18N
			m_Magic = m_FileMagic.getMagic();
			setFileName(debugFile);
			ElfHdr = m_ElfReader.getELFHeader();
			initArchitectureSpecificConstants(ElfHdr,m_FileMagic);
			// The header is rejected when its sizes disagree with the ELF class or it lists no
			// sections.
			if(ElfHdr.e_ehsize != ElfHdr.getHeaderSize() 
					|| ElfHdr.e_shnum==0 || ElfHdr.e_shentsize != ElfSectionHeader.getSectionHeaderSize(ElfHdr.elfClass))
				throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_HEADER")); //NO_I18N				
		}catch (IOException ex) {
			MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
			throw new ProgramFileProcessingException(ex);			
		}					
		return m_ElfReader;
	}
	
	/**
	 * @param debugFile debugFile path name
	 * @return MDBFileMagic instance for a given debug file.
	 * @throws ProgramFileProcessingException
	 */
	private MDBFileMagic _initPrivateElfFileReference(String debugFile) throws ProgramFileProcessingException{
		MDBFileMagic fileMagic = null;
		try {
			fileMagic = new MDBFileMagic(debugFile, false);
		}catch (IOException ex) {
			MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
			throw new ProgramFileProcessingException(ex);
		}					
		return fileMagic;
	}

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

    /** Parsed representation of a symbol name, possibly file-qualified. */
    private static final class SymbolExpression {
        /** The bare symbol name (e.g. "MyVar"). */
        final String variableName;
        /** The file qualifier (e.g. "main.cpp"), or null if none. */
        final String fileQualifier;

        SymbolExpression(String variableName, String fileQualifier) {
            this.variableName = variableName;
            this.fileQualifier = fileQualifier;
        }

        boolean isFileQualified() {
            return fileQualifier != null;
        }
    }

    private long searchDwarfArangesForCompilationUnit(long pcAddr, ElfDebugInfo elfDebugInfo) throws ProgramFileProcessingException, ProgramFileParsingException, IOException {
        // Both the debug info and its aranges must exist. Otherwise a warning is logged and -1
        // returned as "not found".
        if( ( elfDebugInfo != null ) && ( elfDebugInfo.m_dwarfAranges!=null ) ){
            this._initDwarfDebugInfoReferenceSafely(elfDebugInfo);
            return elfDebugInfo.m_dwarfAranges.getCompilationUnitOffset(pcAddr, Optional.ofNullable(elfDebugInfo.m_dwarfDbg));
        } else {
            MDBCommonDebugException ex = new MDBCommonDebugException("Warning! dwarf ranges is un-initialized. Debug info missing? - Aborting attempt to search compilation unit by PC address.");
            MDBCommonExceptionTrapLogger.LogException(ex, Level.WARNING);
        }
        return -1;
    }

    /**
     * With a PC the resolved status is checked for the range holding that address, and without one
     * for the whole CU. Missing aranges read as unresolved.
     */
    private boolean getCompilationUnitResolvedStatus(long cuOffset, Optional<Long> pcAddr, ElfDebugInfo elfDebugInfo) {
        if(( elfDebugInfo != null ) && ( elfDebugInfo.m_dwarfAranges!=null )){
            if (pcAddr.isPresent()) {
                return elfDebugInfo.m_dwarfAranges.isCompilationUnitRangeResolved(cuOffset, pcAddr.get());
            } else {
                return elfDebugInfo.m_dwarfAranges.getCompilationUnitOffsetResolvedStatus(cuOffset);
            }
        }
        return false;
    }

    /**
     * Returns false without recording anything when the debug info or its aranges are absent.
     */
    private boolean setCompilationUnitResolvedStatus(long cuOffset, ElfDebugInfo elfDebugInfo, boolean status, boolean artificial) {
        return ((( elfDebugInfo != null ) && ( elfDebugInfo.m_dwarfAranges!=null ))) ? elfDebugInfo.m_dwarfAranges.setCompilationUnitResolvedStatus(cuOffset, status, artificial) : false;
    }

    /**
     * Looks up the unresolved compilation unit containing a program counter address.
     *
     * @param pcAddr The program counter address to search for
     * @param debugFile The debug file the compilation unit is read from
     * @param elfDebugInfo The ELF debug information
     * @return The compilation unit containing the address, or null if not found or already resolved
     * @throws ProgramFileProcessingException If an error occurs during processing
     */
    private CompilationUnit lookupCompilationUnitByAddressRange(long pcAddr, String debugFile, ElfDebugInfo elfDebugInfo)
            throws IOException, ProgramFileProcessingException {
        CompilationUnit unresolved_cu = null;

        this._initDwarfDebugInfoReferenceSafely(elfDebugInfo);
        long c_unit_offset = searchDwarfArangesForCompilationUnit(pcAddr, elfDebugInfo);
        // -1 means aranges had no entry or were missing, so the full CU range scan is tried next.
        if( c_unit_offset == -1 ) {
            c_unit_offset = searchAllCompilationUnitRanges(pcAddr, elfDebugInfo);
        }
        if( c_unit_offset != -1 ){
            // An already resolved range returns null, so callers treat "resolved" the same as "not
            // found".
            if (getCompilationUnitResolvedStatus(c_unit_offset, Optional.of(pcAddr), elfDebugInfo) ) {
                if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Symbols and lines already resolved for PC address: 0x%X\n", pcAddr), Optional.of(Color.darkGray), Level.ALL, false, false);
                }
            } else {
                unresolved_cu = getCompunitAtOffset(debugFile, c_unit_offset, false, elfDebugInfo);
                if (unresolved_cu != null) {
                    if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                        String formattedMsg;
                        if (unresolved_cu.isArtificialUnit()) {
                            formattedMsg = "Evaluating symbols and lines for PC address: 0x%X file: %s\n";
                        } else {
                            formattedMsg = "Processing symbols and lines for PC address: 0x%X file: %s\n";
                        }
                        MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format(formattedMsg, pcAddr, unresolved_cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                    }
                } else {
                    if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                        MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Warning! Failed to locate compilation unit for PC address: 0x%X\n", pcAddr), Optional.of(Color.red), Level.ALL, false, true);
                    }
                }
            }
        }
        return unresolved_cu;
    }

    private void collectTypeDefiningCompUnits(MutableList<CompilationUnit> resolvableCUs,
                                               ElfDebugInfo elfDebugInfo) throws IOException, ProgramFileProcessingException {

        // With no DWARF data there are no other CUs to search, and the list is left as it is.
        if (elfDebugInfo.m_dwarfDbg == null) {
            return;
        }

        Set<String> unresolvedTypeNames = new HashSet<>();
        if (elfDebugInfo.m_UnresolvedTypeStacks != null) {
            for (ElfType ut : elfDebugInfo.m_UnresolvedTypeStacks) {
                // An unresolved type stack entry with no members and a non-empty name counts as an
                // incomplete type still waiting for a definition.
                if (ut.members.isEmpty() && ut.name != null && !ut.name.isEmpty()) {
                    unresolvedTypeNames.add(ut.name);
                }
            }
        }

        for (CompilationUnit candidateCU : resolvableCUs) {
            if (candidateCU == null || candidateCU.isArtificialUnit()) {
                continue;
            }
            for (DwarfEntry entry : candidateCU.getChildEntriesWithGrandChildren()) {
                TAG tag = entry.getTag();
                // This gathers struct, union and class entries that are only declarations or have
                // no members. These are incomplete types whose full definition has to come from
                // another CU.
                if ((tag.equals(TAG.DW_TAG_structure_type)
                     || tag.equals(TAG.DW_TAG_union_type)
                     || tag.equals(TAG.DW_TAG_class_type))
                        && !(entry.hasChildren() && !entry.isDeclaration())) {
                    String typeName = entry.getName();
                    if (typeName != null && !typeName.isEmpty()) {
                        unresolvedTypeNames.add(typeName);
                    }
                }
            }
        }

        if (unresolvedTypeNames.isEmpty()) {
            return;
        }

        Set<Long> alreadyQueued = new HashSet<>();
        for (CompilationUnit cu : resolvableCUs) {
            if (cu != null) alreadyQueued.add(cu.unit_offset);
        }

        // Each remaining CU, skipping artificial units, ones already queued and ones already
        // resolved, is scanned for a concrete definition with members of one of those names. The
        // first such hit queues the CU.
        for (CompilationUnit cu : elfDebugInfo.m_dwarfDbg.getCompilationUnits()) {
            if (cu == null || cu.isArtificialUnit()
                    || alreadyQueued.contains(cu.unit_offset)
                    || getCompilationUnitResolvedStatus(cu.unit_offset, Optional.empty(), elfDebugInfo)) {
                continue;
            }

            boolean cuContainsConcreteTypeDef = false;

            for (DwarfEntry entry : cu.getChildEntriesWithGrandChildren()) {
                if (entry == null)
                    continue;
                TAG tag = entry.getTag();
                if ((tag.equals(TAG.DW_TAG_structure_type)
                     || tag.equals(TAG.DW_TAG_union_type)
                     || tag.equals(TAG.DW_TAG_class_type))
                        && entry.hasChildren()
                        && !entry.isDeclaration()) {
                    String entryName = entry.getName();
                    if (entryName != null && !entryName.isEmpty() && unresolvedTypeNames.contains(entryName)) {
                        cuContainsConcreteTypeDef = true;
                        if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                            MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(
                                    String.format("collectTypeDefiningCompUnits: Adding CU '%s' (offset 0x%X) — contains concrete definition of unresolved type '%s'.\n",
                                            cu.getSourceFileAbsolutePath(), cu.unit_offset, entryName),
                                    Optional.of(Color.blue), Level.ALL, false, true);
                        }
                        break;
                    }
                }
            }

            if (cuContainsConcreteTypeDef) {
                // The CU is put at the front so the type definition is resolved before the CUs
                // that use it. alreadyQueued keeps each CU from being added twice.
                resolvableCUs.add(0, cu);
                alreadyQueued.add(cu.unit_offset);
            }
        }
    }

    private static SymbolExpression parseSymbolExpression(String rawExpression) {
        int delimIdx = -1;
        int delimLen = 0;
        String delimPrimary = ";";
        String delimAlt = "::";
        int idxPrimary = rawExpression.indexOf(delimPrimary); 
        int idxAlt = rawExpression.indexOf(delimAlt);
        // A ';' that appears before any '::' wins; otherwise the first '::' splits. Example:
        // "a.c;ns::x" gives file "a.c" and symbol "ns::x", while "ns::x" alone gives file "ns" and
        // symbol "x".
        if ( (idxPrimary >= 0) && ( (idxAlt == -1) || (idxPrimary < idxAlt)) ) {
            delimIdx = idxPrimary;
            delimLen = delimPrimary.length();
        } else if (idxAlt >= 0) {
            delimIdx = idxAlt;
            delimLen = delimAlt.length();
        }

        // No delimiter means the whole input, untrimmed, is the symbol name and there is no file
        // qualifier.
        if (delimIdx == -1) {
            return new SymbolExpression(rawExpression, null);
        }

        String filePart = rawExpression.substring(0, delimIdx).trim();
        String symbolPart = rawExpression.substring(delimIdx + delimLen).trim();

        // An empty file part, as in ";MyVar" or "::MyVar", yields an unqualified expression rather
        // than a qualifier of "".
        String fileQualifier = filePart.isEmpty() ? null : filePart;

        return new SymbolExpression(symbolPart, fileQualifier);
    }

    /**
     * Checks whether a compilation unit's source file matches the given file qualifier.
     *
     * @param cu             The compilation unit to check.
     * @param fileQualifier  The user-specified file name or partial path (e.g. "main.cpp" or "src/main.cpp").
     * @return true if the CU's source file matches the qualifier.
     */
    private static boolean cuSourceFileMatchesQualifier(CompilationUnit cu, String fileQualifier) {
        String cuPath = cu.getSourceFileAbsolutePath();
        // Falls back to the root entry's qualified name when the CU has no absolute source path;
        // with neither, nothing can match.
        if (cuPath == null || cuPath.isEmpty()) {
            cuPath = (cu.getRoot() != null) ? cu.getRoot().getQualifiedName() : "";
        }
        if (cuPath.isEmpty()) {
            return false;
        }

        String qualifierFileName = fileQualifier;
        int lastSepQual = Math.max(fileQualifier.lastIndexOf('/'), fileQualifier.lastIndexOf('\\'));
        if (lastSepQual >= 0) {
            qualifierFileName = fileQualifier.substring(lastSepQual + 1);
        }

        String cuFileName = cuPath;
        int lastSepCU = Math.max(cuPath.lastIndexOf('/'), cuPath.lastIndexOf('\\'));
        if (lastSepCU >= 0) {
            cuFileName = cuPath.substring(lastSepCU + 1);
        }

        // The bare file names must match exactly first, so "main.cpp" never matches "xmain.cpp"
        // even though the full path ends with it.
        if (!cuFileName.equals(qualifierFileName)) {
            return false;
        }

        // Only a qualifier that contains a separator is also checked as a path suffix, after both
        // sides are normalised to '/'. Example: "src\main.cpp" matches "/p/src/main.cpp" but not
        // "/p/lib/main.cpp".
        if (lastSepQual >= 0) {
            String normCuPath = cuPath.replace('\\', '/');
            String normFileQualifier = fileQualifier.replace('\\', '/');
            if (!normCuPath.endsWith(normFileQualifier)) {
                return false;
            }
        }

        return true;
    }

    private MutableList<CompilationUnit> collectCompUnitReferencesForSymbolByName( String inputSymbolName, ElfDebugInfo elfDebugInfo ) throws IOException, ProgramFileProcessingException {
        SymbolExpression symbolExpr = parseSymbolExpression(inputSymbolName);
        String bareSymbol = symbolExpr.variableName;
        String fileQualifier = symbolExpr.fileQualifier;

        boolean isFilePath = CommonUtils.isFullyQualifiedFilePath(bareSymbol);

        MutableList<CompilationUnit> candidate_comp_units = Lists.mutable.empty();
        MutableList<CompilationUnit> resolvable_comp_units = Lists.mutable.empty();
        if (false == elfDebugInfo.isUnresolvableOnDemandSymbol(inputSymbolName)) {
            this._initDwarfDebugInfoReferenceSafely(elfDebugInfo);
            if (  (elfDebugInfo.m_dwarfDbg != null) ){  
            MutableList<CompilationUnit> artificialCompUnits = elfDebugInfo.m_dwarfDbg.getArtificialCompilationUnits();

            for(CompilationUnit cu : elfDebugInfo.m_dwarfDbg.getCompilationUnits()) {
                long file_pref1 = -1; //external declaration, first choice
                long file_pref2 = -1; //external definition
                long file_pref3 = -1; //non-external entry without a concrete location

                long file_pref4 = -1; //non-external definition with a concrete location, last choice
                long unresolved_file_ref = -1;

                // Artificial units are kept even under a file qualifier, because the
                // artificial-unit search further down walks them separately and needs them.
                if (fileQualifier != null && !cu.isArtificialUnit()) {
                    if (!cuSourceFileMatchesQualifier(cu, fileQualifier)) {
                        continue;
                    }
                }

                String compUnitFile = (cu.getRoot() != null) ? cu.getRoot().getQualifiedName() : "";
                // When the bare symbol is itself a full file path, the first CU whose root name
                // equals it is the only candidate, and the scan of all other CUs stops.
                if( isFilePath && (bareSymbol.compareTo(compUnitFile)==0)){
                    candidate_comp_units.add(cu);
                    break;
                } else {
                    for (DwarfEntry entry : cu.getChildEntriesWithGrandChildren()) {
                        if(!isResolveableTag(entry)){
                            continue;
                        }

                        String entryName = entry.getQualifiedName();
                        if (entryName==null) entryName = entry.getName();

                        if ((entryName!=null))
                        {
                            if (entryName.compareTo(bareSymbol)==0)
                            {
                                // An external declaration is the strongest match and ends the scan
                                // of this CU at once. The other preferences keep the last matching
                                // entry seen.
                                if (entry.isExternal() && entry.isDeclaration()) {
                                    file_pref1 = entry.getFileRefference();
                                    break;
                                }
                                if (entry.isExternal()) {
                                    file_pref2 = entry.getFileRefference();
                                }
                                else {
                                    if (!entry.isExternal() && !entry.isDeclaration() && hasConcreteDwarfLocationAttributes(entry)) {
                                        //This entry has a location so it can be resolved.
                                        file_pref4 = entry.getFileRefference();
                                    }
                                    else {
                                        //non-external entry without a concrete location
                                        file_pref3 = entry.getFileRefference();
                                    }
                                }
                            }
                        }
                    }
                    // Preference order is external declaration, then external definition, then
                    // non-external entry without a location, then non-external entry with a
                    // location. file_pref4 is -1 when nothing matched.
                    if (file_pref1 != -1) {
                        unresolved_file_ref = file_pref1;
                    } else if (file_pref2 != -1) {
                        //found an extern
                        unresolved_file_ref = file_pref2;
                    } else if (file_pref3 != -1) {
                        //only found a non extern declared type
                        unresolved_file_ref = file_pref3;
                    } else {
                        unresolved_file_ref = file_pref4;
                    }

                    if ( unresolved_file_ref > -1) {
                        DwarfEntry entry = cu.getEntry(unresolved_file_ref);
                        // If the chosen entry has its own location the CU alone is enough.
                        // Otherwise a concrete instance is looked for among the artificial units.
                        if ((entry != null) && hasConcreteDwarfLocationAttributes(entry)) {
                            candidate_comp_units.add(cu);
                        } else if (!artificialCompUnits.isEmpty()) {

                            for (CompilationUnit artificialCompUnit : artificialCompUnits) {
                                final long unresolved_ref = unresolved_file_ref;
                                /* Look for a variable in the artificial unit whose DW_AT_abstract_origin is the
                                   unresolved entry and which has a concrete location.
                                 */
                                List<DwarfEntry> var = artificialCompUnit.getChildEntriesWithGrandChildren().stream()
                                        .filter(de -> de.getKind().equals(TAG.DW_TAG_variable)
                                                && withNonNullIntegerDefault(de.getAttributeValue(ATTR.DW_AT_abstract_origin),-1) == unresolved_ref
                                                && hasConcreteDwarfLocationAttributes(de))
                                        .collect(Collectors.toList());
                                // When no artificial variable points straight at the entry, the
                                // entry that names it through DW_AT_specification is found, and
                                // artificial variables pointing at that entry are matched instead.
                                if ( var!=null && var.isEmpty() && unresolved_file_ref != -1){
                                    //No direct match: find the entry whose DW_AT_specification refers to the unresolved
                                    // entry and match the artificial variable against that entry instead.
                                    for (DwarfEntry cue : cu.getChildEntriesWithGrandChildren()) {
                                        if(isResolveableTag(cue)) {
                                            ResultData result = this.getReference(cue.getAttributeValue(ATTR.DW_AT_specification), cue.getUnitRefference(), FORM.DW_FORM_ref4);
                                            if (result != null && result.getLongCnt() == 1 && result.getLongResult(0) == unresolved_file_ref) {
                                                var = artificialCompUnit.getChildEntriesWithGrandChildren().stream()
                                                        .filter(ae -> ae.getKind().equals(TAG.DW_TAG_variable)
                                                                && withNonNullIntegerDefault(ae.getAttributeValue(ATTR.DW_AT_abstract_origin),-1) == cue.getFileRefference()
                                                                && hasConcreteDwarfLocationAttributes(ae))
                                                        .collect(Collectors.toList());
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The source CU is added together with the artificial unit. The
                                // matching variable becomes the artificial unit's root, and the
                                // flag records that the root has been changed.
                                if (var != null && !var.isEmpty()) {
                                    //Add the original dwarf entry CU and the artificial one.  Force the artificialRoot as the leaf.
                                    candidate_comp_units.add(cu);
                                    artificialCompUnit.artificialRoot = var.get(0);
                                    artificialCompUnit.artificialRootEntryUpdated = true;

                                    // Several source CUs can share one artificial unit, so it is
                                    // added only once.
                                    if (!candidate_comp_units.contains(artificialCompUnit)){
                                        candidate_comp_units.add(artificialCompUnit);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            }
            // candidate_comp_units is never null here, so the else branch that marks the symbol
            // unresolvable is not reached. An empty list is returned instead.
            if (candidate_comp_units != null) {
                for (CompilationUnit cu : candidate_comp_units) {
                    if (getCompilationUnitResolvedStatus(cu.unit_offset, Optional.empty(), elfDebugInfo)) {
                        if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                            MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand symbol: %s declared in file: %s, is already resolved.\n", inputSymbolName, cu.getSourceFileAbsolutePath()), Optional.of(Color.darkGray), Level.ALL, false, false);
                        }
                    } else {
                        // Real CUs are pushed to the front and artificial units appended, so every
                        // real CU comes before the artificial units that refer to it.
                        if (cu.isArtificialUnit()) {
                            resolvable_comp_units.add(cu);
                        } else {
                            resolvable_comp_units.add(0, cu);
                        }
                        if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                            MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand symbol: %s declared in file: %s.\n", inputSymbolName, cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                        }
                    }
                }
                // Type-defining CUs go in after the symbol's own CUs and are placed ahead of them.
                collectTypeDefiningCompUnits(resolvable_comp_units, elfDebugInfo);
                return resolvable_comp_units;
            } else {
                elfDebugInfo.addUnresolvableOnDemandSymbol(inputSymbolName);
                if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand symbol: Failed to locate compilation unit for symbol: \"%s\"\n", inputSymbolName), Optional.of(Color.red), Level.ALL, false, true);
                }
            }
            return candidate_comp_units;
        }
        // Returns null only when the symbol is already recorded as unresolvable on demand.
        return null;
    }

    private static boolean isResolveableTag( DwarfEntry entry ){
        switch (entry.getTag()) {
            case DW_TAG_variable: //Dwarf entry is a global or locals define within some function/method
            case DW_TAG_lexical_block: //Defines a scoping block inside a function that must be defined
            case DW_TAG_subprogram: //Dwarf entry is a defined function/method
            case DW_TAG_inlined_subroutine: //Dwarf entry is the use of an inlined function
                return true;
            default:
                return false;
        }
    }

    /**
     * Variables count as concrete with a location or a constant value. Code scopes count with any
     * of entry_pc, low_pc, high_pc or ranges.
     */
    private static boolean hasConcreteDwarfLocationAttributes( DwarfEntry entry ){
        switch (entry.getKind()) {
            case DW_TAG_variable:
                return (entry.hasAttribute(ATTR.DW_AT_location) || entry.hasAttribute(ATTR.DW_AT_const_value));
            case DW_TAG_lexical_block:
            case DW_TAG_subprogram:
            case DW_TAG_inlined_subroutine:
                return (entry.hasAttribute(ATTR.DW_AT_entry_pc) || entry.hasAttribute(ATTR.DW_AT_low_pc) || entry.hasAttribute(ATTR.DW_AT_high_pc) || entry.hasAttribute(ATTR.DW_AT_ranges));
            default:
                return false;
        }
    }

    /**
     * Only Integer values are widened. Any other type, including Long or null, gives the default,
     * so a reference held as a Long never equals the unresolved offset.
     */
    long withNonNullIntegerDefault(Object val, long defaultVal) {
        return (val instanceof Integer) ? (long)(int)val : defaultVal;
    }

    /**
     * Returns the entry from the first CU that has one at this offset, or null. dw_tag is not
     * consulted.
     */
    private DwarfEntry lookupDwarfEntryByAbstractReference(int abstractRefference, TAG dw_tag, ElfDebugInfo elfDebugInfo)
            throws IOException, ProgramFileProcessingException {
        DwarfEntry dwarfEntry = null;

        this._initDwarfDebugInfoReferenceSafely(elfDebugInfo);
        if ( (elfDebugInfo.m_dwarfDbg != null)) {
            for (CompilationUnit cu: elfDebugInfo.m_dwarfDbg.getCompilationUnits()) {
                dwarfEntry = cu.getEntry(abstractRefference);
                if (dwarfEntry != null)
                    break;
            }
        }
        return (dwarfEntry);
    }

    private CompilationUnit lookupCompilationUnitBySourceFile(String sourceFile, ElfDebugInfo elfDebugInfo)
            throws IOException, ProgramFileProcessingException {
        CompilationUnit unresolved_cu = null;

        this._initDwarfDebugInfoReferenceSafely(elfDebugInfo);
        // Find the CU whose source file name matches
        if ((elfDebugInfo.m_dwarfDbg != null)) {
            for(CompilationUnit cu : elfDebugInfo.m_dwarfDbg.getCompilationUnits()) {
                // Matches the bare source file name exactly and takes the first CU that fits.
                if (sourceFile.compareTo(cu.getSourceFileName()) == 0) {
                    unresolved_cu = cu;
                    break;
                }
            }
        }
        if (unresolved_cu != null) {
            // This reads m_dwarfAranges without a null check. A CU that is already resolved gives
            // null.
            if (elfDebugInfo.m_dwarfAranges.getCompilationUnitOffsetResolvedStatus(unresolved_cu.unit_offset) ) {
                if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand compilation unit declared in file: %s, is already resolved.\n", unresolved_cu.getSourceFileAbsolutePath()), Optional.of(Color.darkGray), Level.ALL, false, false);
                }
                return null;
            } else {
                if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand compilation unit declared in file: %s.\n", unresolved_cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                }
            }
        }
        return unresolved_cu;
    }
    /**
     * Used to determine if we have a range overlap with the PC value we're
     * inspecting, and whether the entry's range is a less restrictive scope
     * for the PC address we're inspecting.
     *
     * @param entry - debugParser entry being inspected
     * @param pc - program counter address being inspected
     * @param elfDebugInfo - debug info of the ELF file
     * @param block - scope block collecting the ranges
     * @return true if the entry's scope fits the PC address
     */
    private boolean scopeFit(DwarfEntry entry, long pc, ElfDebugInfo elfDebugInfo,
            ElfScopeBlock block) throws ProgramFileProcessingException {

        /**
         * Only subprograms, inlined subroutines and lexical blocks carry
         * the PC ranges that are compared here.
         */
        if (entry.getTag().equals(TAG.DW_TAG_subprogram)
                || entry.getTag().equals(TAG.DW_TAG_inlined_subroutine)
                || entry.getTag().equals(TAG.DW_TAG_lexical_block)) {

            //the testing here is if we haven't even found a range fit
            getCompUnitRanges(entry, elfDebugInfo, block);
            RangeEntry range = block.hasEncapsulatingRange(pc);
            if (range == null) {
                // Repeats the lookup that just returned null, so this branch always yields false;
                // the ranges gathered above stay recorded in the block.
                return (block.hasEncapsulatingRange(pc)) != null;
            } //this scope contains our current pc value; check whether its
            //range offers a less restrictive scope than the one already held
            else if (block.hasLessRestrictiveScope(range.getBegin(),
                    range.getEnd())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Find abstract entries that have context to current compilation unit
     *
     * @param lPC - program counter address being evaluated
     * @param cu_list - compilation units to evaluate
     * @param unresolved_cuList - receives the compilation units to be resolved
     * @param elfDebugInfo - debug info of the ELF file
     * @throws java.io.IOException
     */
    private void evaluateCompilationUnitForm(long lPC, MutableList<CompilationUnit> cu_list, MutableList<CompilationUnit> unresolved_cuList, final ElfDebugInfo elfDebugInfo) throws java.io.IOException, ProgramFileProcessingException {
        // A null list queues nothing; unresolved_cuList is never touched.
        if (cu_list == null) {
            return;
        }
        for (CompilationUnit cu : cu_list) {
            // Artificial units are re-evaluated per PC, so the root from any earlier PC is cleared
            // before searching.
            if ((cu != null) && cu.isArtificialUnit()) {
                cu.artificialRootEntryUpdated = false;
                cu.artificialRoot = null;
                // The block starts with zeroed unit and scope bounds so the first fitting range is
                // taken as the held scope.
                ElfScopeBlock block = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine, cu);
                block.m_lCompUnitStartAddr = 0;
                block.m_lCompUnitEndAddr = 0;
                block.m_lStartAddr = 0;
                block.m_lEndAddr = 0;
                boolean artificialScopeResolved = false;
                DwarfEntry scope = null;
                MutableList<DwarfEntry> importedUnits = Lists.mutable.empty();
                /**
                 * Verify artificial scope has not already been evaluated
                 */
                if (!elfDebugInfo.m_dwarfAranges.isCompilationUnitRangeResolved(cu.unit_offset, lPC)) {
                    if(this.ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING){
                        String formattedMsg = "Evaluating abstract entries for PC address: 0x%X file: %s\n";
                        MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format(formattedMsg, lPC, cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                    }
                    int scopeFitCnt = 0;
                    for (DwarfEntry entry : cu.getEntries()) {
                        if (entry.getTag().equals(TAG.DW_TAG_imported_unit)) {
                            importedUnits.add(entry);
                        }
                        // Every fitting entry replaces the held scope, so the last fit in entry
                        // order wins; each fit must also narrow the block's held range, per
                        // scopeFit.
                        if (this.scopeFit(entry, lPC, elfDebugInfo, block)) {
                            scope = entry;
                            scopeFitCnt++;
                        }
                        // Once a scope is found, this block runs again for every later entry, so
                        // the range set is re-added and imported units may be collected more than
                        // once; duplicates in importedUnits are filtered only by the
                        // resolved-status check in the lookup.
                        if (scope != null) {
                            // Artificial Program Unit
                            cu.artificialRoot = scope;
                            cu.artificialRootEntryUpdated = true;
                            /**
                             * Record an artificial range set covering the
                             * outer scope extent for this PC address.
                             */
                            elfDebugInfo.m_dwarfAranges.addArtificialRangeSet(cu.unit_offset, cu.address_size, true, block.getOuterScopeExtent(), lPC);
                            //collect imported units from the sibling and the children of the scope
                            DwarfEntry sibling = scope.getSibling();
                            if (sibling != null) {
                                // The returned children are discarded; only the sibling's own tag
                                // is checked.
                                sibling.getChildren();
                                if (sibling.getTag().equals(TAG.DW_TAG_imported_unit)) {
                                    importedUnits.add(sibling);
                                }
                            }
                            for (final DwarfEntry de : scope.getChildren()) {
                                if (de.getTag().equals(TAG.DW_TAG_imported_unit)) {
                                    importedUnits.add(de);
                                }
                            }
                            for (final DwarfEntry de : scope.getExpandedChildren()) {
                                if (de.getTag().equals(TAG.DW_TAG_imported_unit)) {
                                    importedUnits.add(de);
                                }
                            }
                            artificialScopeResolved = true;
                        }
                    }
                }
                else{
                   if (this.ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    String formattedMsg = "Abstract entries already processed for PC address: 0x%X file: %s\n";
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format(formattedMsg, lPC, cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                }   
                }
                // Runs even when the unit's range was already resolved, but then importedUnits is
                // empty, so nothing is added.
                for (final DwarfEntry imported : importedUnits) {
                    Object offset = imported.getAttributeValue(ATTR.DW_AT_import);
                    // Only Integer import offsets are followed; any other attribute value type is
                    // skipped.
                    if (offset instanceof Integer) {
                        CompilationUnit unit = lookupCompilationUnitByImportOffset((Integer) offset, elfDebugInfo);
                        if ((unit != null)) {
                            // since we have scopes in this unit, we will process this unit
                            elfDebugInfo.m_dwarfAranges.addArtificialImportRangeSet(unit.unit_offset, true);
                            unresolved_cuList.add(unit);
                        }
                    }
                }
                // An artificial unit is queued only when a scope fitting the PC was found in this
                // pass; otherwise only its imported units are queued.
                if (artificialScopeResolved) {
                    unresolved_cuList.add(cu);
                }
            } else {
                // Null and non-artificial units are queued unchanged, so the list may receive
                // null.
                unresolved_cuList.add(cu);
            }
        }
    }

    /**
     * Returns null both when no unit lives at the offset and when the unit found is already
     * resolved, so callers queue only units not yet processed.
     */
    private CompilationUnit lookupCompilationUnitByImportOffset(long dw_at_import_offset, final ElfDebugInfo elfDebugInfo) throws IOException, ProgramFileProcessingException {
        // look up compilation unit
        CompilationUnit unresolved_cu = null;
        // The DWARF reader may not be set up yet; if it still is null afterwards, no unit is
        // found.
        _initDwarfDebugInfoReferenceSafely(elfDebugInfo);
        if (elfDebugInfo.m_dwarfDbg != null) {
            // imported units are looked up directly by their debug info offset
            CompilationUnit cudirect = elfDebugInfo.m_dwarfDbg.getCompilationUnitFromDebugInfoOffset(dw_at_import_offset);
            if (cudirect != null) {
                unresolved_cu = cudirect;
            }
        }
        if (unresolved_cu != null) {
            if (elfDebugInfo.m_dwarfAranges.getCompilationUnitOffsetResolvedStatus(unresolved_cu.unit_offset)) {
                // this compilation unit has already been processed
                if (this.ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("on-demand artificial import compilation unit: %s, is already resolved.\n", unresolved_cu.getSourceFileAbsolutePath()), Optional.of(Color.darkGray), Level.ALL, false, false);
                }
                return null;
            } else {
                if (this.ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand artificial import compilation unit: %s.\n", unresolved_cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                }
            }
        }
        // return our compilation unit if it was found
        return unresolved_cu;
    }

    /**
     * Gathers the compilation units that own the entry address, the reset
     * handler and main, so they can be parsed before on-demand parsing.
     *
     * @param unresolved_cuList - receives the compilation units to be resolved
     * @param debugFile - path of the debug file
     * @param elfDebugInfo - debug info of the ELF file
     * @throws java.io.IOException
     */
    private void gatherOnDemandPreLoadCompilationUnits(MutableList<CompilationUnit> unresolved_cuList, String debugFile, final ElfDebugInfo elfDebugInfo) throws IOException, ProgramFileProcessingException {
        // load compilation units for initial breakpoints and entry points
        clearElfResolveTypesResources(elfDebugInfo);
        // load all global symbols
        loadGlobalSymbols(3, elfDebugInfo);
        ISymbol entry = elfDebugInfo.getSpecialSymbol("__entry_address");
        // An address of -1 marks a symbol with no usable address and is skipped.
        if (entry != null && entry.Address() != -1) {
            CompilationUnit cu = lookupCompilationUnitByAddressRange(entry.Address(), debugFile, elfDebugInfo);
            if (isValidUnresolvedCompUnit(unresolved_cuList, cu)) {
                unresolved_cuList.add(cu);
            }
        }
        ISymbol startup = elfDebugInfo.getSpecialSymbol("__Reset_Handler");
        if (startup != null && startup.Address() != -1) {
            boolean ignore = false;
            // check to see if this address is already used; if so, ignore it.
            if (entry != null && entry.Address() == startup.Address()) {
                ignore = true;
            }
            if (!ignore) {
                CompilationUnit cu = lookupCompilationUnitByAddressRange(startup.Address(), debugFile, elfDebugInfo);
                if (isValidUnresolvedCompUnit(unresolved_cuList, cu)) {
                    unresolved_cuList.add(cu);
                }
            }
        }
        ISymbol sym_main = elfDebugInfo.getSpecialSymbol("main");
        // Falls back to the underscore-prefixed name when no plain main symbol exists.
        if (sym_main == null) {
            sym_main = elfDebugInfo.getSpecialSymbol("_main");
        }
        if (sym_main != null && sym_main.Address() != -1) {
            CompilationUnit cu = lookupCompilationUnitByAddressRange(sym_main.Address(), debugFile, elfDebugInfo);
            if (isValidUnresolvedCompUnit(unresolved_cuList, cu)) {
                unresolved_cuList.add(cu);
            }
        }
    }
    
    /**
     * Returns false for a null unit or a null list.
     */
    private boolean isValidUnresolvedCompUnit(List<CompilationUnit> cu_list, CompilationUnit cu) {
        if (cu != null && cu_list != null) {
            long unitOffset = cu.unit_offset;
            // The unit qualifies only when no collected unit shares its offset: filtering out
            // equal offsets leaves the count equal to the list size only for a new offset.
            // Artificial units are always rejected here.
            return !cu.isArtificialUnit() && cu_list.stream()
                    .filter(collected_unit -> collected_unit.unit_offset != unitOffset)
                    .count() == cu_list.size();
        }
        return false;
    }

    @Override
    public boolean processOnDemandSymbolRequest(Object elfDebugInfoObject, String symbolName) throws ProgramFileProcessingException {
        // Symbol requests carry no debug file path and always use the exhaustive symbol search
        // mode.
        return processOnDemandDebugRequest(Optional.empty(), elfDebugInfoObject, symbolName, DebugParsingEvents.eDebugParsingEvents.eModeOnDemandExhaustiveSymbolSearch);
    }

    @Override
    public boolean processOnDemandDebugInfo(String debugFilePath, Object elfDebugInfoObject, long lPC, DebugParsingEvents.eDebugParsingEvents mode) throws ProgramFileProcessingException {
        // A null path becomes an empty Optional.
        return processOnDemandDebugRequest(Optional.ofNullable(debugFilePath), elfDebugInfoObject, lPC, mode);
    }

  /**
   * Handles one on-demand request. Load mode opens debugFilePath and builds the debug info from
   * scratch. Debug event update mode resolves the unit covering the Long address in searchKey.
   * Exhaustive symbol search mode resolves the units that refer to the String name in searchKey.
   * Any failure surfaces as ProgramFileProcessingException, and file resources are always disposed
   * in the finally block.
   */
  private boolean processOnDemandDebugRequest(Optional<String> debugFilePath, Object elfDebugInfoObject, Object searchKey, DebugParsingEvents.eDebugParsingEvents mode) throws ProgramFileProcessingException {
    // The whole request holds one lock because it shares m_ElfReader, m_ElfDebugInfo and the
    // reader file pointer with other requests.
    synchronized(onDemandLoadSync) {
        long previousFP = 0;
        MutableList<CompilationUnit> unresolved_cuList = Lists.mutable.empty();
        ElfSection ElfSec = null;
        
        String debugFile = null;
        // A searchKey that is not a Long becomes address 0, so pcAddr is only meaningful in debug
        // event update mode.
        Optional<Long> pcAddr = (searchKey instanceof Long ? Optional.ofNullable( (Long)searchKey ) : Optional.of( (long)0 ));
           
        try {
            if (DebugParsingEvents.eDebugParsingEvents.get(mode).equals(DebugParsingEvents.eDebugParsingEvents.eModeOnDemandLoad)) {
              // Asserts only run when enabled. With them off, an empty debugFilePath makes get()
              // throw, and the catch below rethrows that as ProgramFileProcessingException.
              assert(debugFilePath.isPresent() && debugFilePath.get() != null);
              debugFile = debugFilePath.get();
            }
            else if (DebugParsingEvents.eDebugParsingEvents.get(mode).equals(DebugParsingEvents.eDebugParsingEvents.eModeOnDemandDebugEventUpdate)) {
                assert(ElfDebugInfo.class.isAssignableFrom(elfDebugInfoObject.getClass()));
                assert(Long.class.isAssignableFrom(searchKey.getClass()));
                
                // This replaces the instance's debug info with the caller's object, so later
                // builds in this call work on it.
                m_ElfDebugInfo = (ElfDebugInfo)elfDebugInfoObject;
                debugFile = m_ElfDebugInfo.getDebugFile();
                
                CompilationUnit unresolved_cu = lookupCompilationUnitByAddressRange(pcAddr.get(), debugFile, m_ElfDebugInfo);
                if (unresolved_cu == null) {
                    // No compilation unit covers the address, so there is nothing to parse.
                    // Reporting success keeps the caller going.
                    return true; //unresolved symbols are still unresolved; return true and pretend like everything is ok.
                }

                MutableList<CompilationUnit> unresolved_comp_units = Lists.mutable.empty();
                unresolved_comp_units.add(unresolved_cu);
                // The units found here are collected into unresolved_cuList, which the switch
                // below passes to the symbol and line table builders.
                evaluateCompilationUnitForm(pcAddr.get(), unresolved_comp_units, unresolved_cuList, m_ElfDebugInfo);
            }
            else if (DebugParsingEvents.eDebugParsingEvents.get(mode).equals(DebugParsingEvents.eDebugParsingEvents.eModeOnDemandExhaustiveSymbolSearch)) {
                assert(ElfDebugInfo.class.isAssignableFrom(elfDebugInfoObject.getClass()));
                assert(String.class.isAssignableFrom(searchKey.getClass()));
                
                m_ElfDebugInfo = (ElfDebugInfo)elfDebugInfoObject;
                debugFile = m_ElfDebugInfo.getDebugFile();
                // A null searchKey passes the asserts only when they are disabled; in that case
                // getClass() above throws first.
                String symbolName = String.valueOf((String)searchKey);
                
                // Fast path: if we already attempted resolution for this symbol,
                // return immediately without re-parsing.
                if (m_ElfDebugInfo.isResolvedOnDemandSymbol(symbolName) ||
                    m_ElfDebugInfo.isUnresolvableOnDemandSymbol(symbolName)) {
                    if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                        MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(
                            String.format("On-demand symbol '%s' — fast-path skip (already resolved or unresolvable).\n", symbolName),
                            Optional.of(Color.darkGray), Level.ALL, false, false);
                    }
                    return true;
                }
                
                // An empty result returns before the reader is opened, so an unknown name costs no
                // file access. The name is not recorded as resolved in that case.
                MutableList<CompilationUnit> unresolved_comp_units = collectCompUnitReferencesForSymbolByName(symbolName, m_ElfDebugInfo);
                if (unresolved_comp_units.isEmpty()) {
                    return true;
                }
                
                // The reader may already have been released by an earlier request's cleanup, so it
                // is reopened lazily here.
                if (m_ElfReader == null) { _initELFReaderObjectsSafely(debugFile); } //reopen/init
                
                buildSymbolTables(m_ElfDebugInfo, unresolved_comp_units, DebugParsingEvents.eDebugParsingEvents.eModeOnDemandExhaustiveSymbolSearch);
                // Line tables are built with the debug event update mode rather than the
                // exhaustive search mode that the symbol tables use.
                buildLineTables(unresolved_comp_units, m_ElfDebugInfo, false, DebugParsingEvents.eDebugParsingEvents.eModeOnDemandDebugEventUpdate);
                
                // Recorded only after both builds return; if either throws, the name stays
                // unrecorded and the next call retries.
                m_ElfDebugInfo.addResolvedOnDemandSymbol(symbolName);
                
                if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(
                        String.format("On-demand symbol '%s' resolved and cached for fast-path skip on subsequent calls.\n", symbolName),
                        Optional.of(Color.blue), Level.ALL, false, true);
                }
                
                return true;
            }
            
            // The two other modes need the reader open again after a previous request's disposal.
            _initELFReaderObjectsSafely(debugFile); //reopen
            
            ElfHeader                   ElfHdr = m_ElfReader.getELFHeader();
            ELFStringTableSection       symStrings = m_ElfReader.getELFStringTableSection(".strtab");
            
            // Symbol and line parsing move the shared reader, so its position is saved and
            // restored at the seek below. If an exception is thrown, the restore is skipped.
            previousFP = m_FileMagic.getReader().getFilePointer(); //save file pointer prior to symbol acquisition
            
            if (DebugParsingEvents.eDebugParsingEvents.get(mode).equals(DebugParsingEvents.eDebugParsingEvents.eModeOnDemandLoad)) {            
                m_ElfDebugInfo = initializeELFDebugInfoObject(m_nMachine, 
                        m_DebugFileName, 
                        m_nStackPtr, 
                        m_nFramePtr, 
                        (m_nRegAddrInc * Math.max(m_nCodeAlignmentFactor, 1)),
                        m_nAddrInc, 
                        m_nWordSize,
                        DebugParsingEvents.eDebugParsingModes.eModeOnDemand);
                
                // Without .strtab the load carries on with no ELF symbol table and only logs a
                // warning.
                if(symStrings != null) {
                    m_ElfDebugInfo.m_ElfSymbolTable = Lists.mutable.empty();
                    m_ElfDebugInfo.m_ElfSymbolTable.addAll(m_ElfReader.getELFSymbolTables());
                    m_ElfDebugInfo.m_SymStrings = symStrings;
                }
                else {
                    m_Logger.logp(Level.WARNING, "ProgramFileProcessing()", "Load()", "Error! String table section is missing. Possible cause: Linker configured to strip all symbols?");
                }

                m_CallFrameInfo = new CallFrameInfo();
                m_CallFrameInfo.setDebugOutput(false);
                
                _initDwarfDebugInfoReferenceSafely(m_ElfDebugInfo);
                
                // A missing header or DWARF reference aborts the load; nothing below can run
                // without them.
                if( (ElfHdr == null) || (m_ElfDebugInfo.m_dwarfDbg == null)) {
                    ProgramFileProcessingException ex = new ProgramFileProcessingException();
                    ex.fillInStackTrace();
                    throw ex;
                }

                try {
                    // On-demand processing is only supported for 32-bit targets
                    if( ((m_ElfDebugInfo.m_dwarfDbg == null) || !MDBMagic.is32bitArch(ElfHdr.e_machine)) && !MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
                        ProgramFileProcessingException pfpex = new com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException( NbBundle.getMessage(ProgramFileProcessingException.class, "FORMATTED_ERR_ON_DEMAND_DEBUG_SYMBOL_PROCESSING_NOT_SUPPORTED", MDBMagic.get(m_ElfDebugInfo.m_nMachine).toString() ) );
                        pfpex.fillInStackTrace();
                        throw pfpex;
                    }

                    ElfSec = m_ElfReader.getELFSection(".debug_aranges");
                    // A section index of 0 is treated the same as a missing section.
                    if( (ElfSec != null) && (ElfSec.getSectionIdx() != 0) ) {
                        m_ElfDebugInfo.m_dwarfAranges = new DwarfArangesSection( m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx() );
                        // Address ranges are parsed eagerly only when the new section has none
                        // yet. Address lookups in later update requests depend on them.
                        if( (m_ElfDebugInfo.m_dwarfAranges != null) && (m_ElfDebugInfo.m_dwarfAranges.isEmpty()) ) {
                            m_ElfDebugInfo.m_dwarfAranges.getAddressRangeSets(); //parses ranges
                        }
                    }
                    else if(m_ElfReader.getELFSection(".debug_info") != null && !Boolean.getBoolean("allow-missing-on-demand-debug-info")) {
                        ProgramFileProcessingException ex = new ProgramFileProcessingException( NbBundle.getBundle( ProgramFileProcessingException.class ).getString( "ERR_MISSING_ELF_DEBUG_ARANGES_SECTION" ),
                                                                                          ProgramFileProcessingException.ePFPException.E_ELF_FILE_MISSING_DEBUG_ARANGES_SECTION);
                        ex.fillInStackTrace();
                        throw ex;
                    }
                } 
                catch(Exception ex) {
                    // Logged here and logged again by the outer catch before being rethrown.
                    com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL); throw ex;
                }
                
                DwarfRangesSection ranges = null;
                // The older section name is tried first; the newer list form is used only when it
                // is absent.
                ElfSec = m_ElfReader.getELFSection(".debug_ranges");
                if( (ElfSec != null) && (ElfSec.getSectionIdx() != 0) ) {
                    m_ElfDebugInfo.m_dwarfRanges = new DwarfRangesSection( m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx() );
                }
                else {
                    ElfSec = m_ElfReader.getELFSection(".debug_rnglists");
                    if( (ElfSec != null) && (ElfSec.getSectionIdx() != 0) ) {
                        m_ElfDebugInfo.m_dwarfRanges = new DwarfRangesSection( m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx() );
                    }
                }
                
                ElfSec = m_ElfReader.getELFSection(".debug_loc");
                if( (ElfSec != null) && (ElfSec.getSectionIdx() != 0) ) {
                    m_ElfDebugInfo.m_dwarfLocations = new DwarfLocationListSection( m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx() );
                }
                else {
                    ElfSec = m_ElfReader.getELFSection(".debug_loclists");
                    if( (ElfSec != null) && (ElfSec.getSectionIdx() != 0) ) {
                        m_ElfDebugInfo.m_dwarfLocations = new DwarfLocationListSection( m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx() );
                    }
                }
                
                buildCallFrameTable(m_ElfDebugInfo.m_dwarfDbg, m_FileMagic.getMagic()); // create call frame table
                clearElfResolveTypesResources(m_ElfDebugInfo);
            
                // Collects the compilation units that should be parsed at load time into
                // unresolved_cuList for the switch below.
                gatherOnDemandPreLoadCompilationUnits(unresolved_cuList, debugFile, this.m_ElfDebugInfo);
            }
            
            switch (DebugParsingEvents.eDebugParsingEvents.get(mode)) {
                case eModeOnDemandLoad:
                case eModeOnDemandDebugEventUpdate:   
                    buildSymbolTables(m_ElfDebugInfo, unresolved_cuList, mode);
                    try {
                        // Line table failures are only logged, so symbols stay usable even when
                        // line info could not be built.
                        buildLineTables(unresolved_cuList, m_ElfDebugInfo, false, mode);
                    } catch(ProgramFileProcessingException | IOException ex) {
                        com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                    }
                    break;
                default:
                    break;
            }
            
            m_FileMagic.getReader().seek(previousFP); //restore previous file pointer
            
            if (DebugParsingEvents.eDebugParsingEvents.get(mode).equals(DebugParsingEvents.eDebugParsingEvents.eModeOnDemandLoad)) {
                // Stack and heap sizes are added only on initial load, after the file pointer has
                // been restored.
                addStackSize(m_ElfDebugInfo);
                addHeapSize(m_ElfDebugInfo);
            }
            
            return true;
        }
        catch( Exception ex ) {
            com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            ProgramFileProcessingException pex = null;
            // Exceptions that are already ProgramFileProcessingException keep their identity and
            // type code; anything else is wrapped with its message and cause.
            if( ProgramFileProcessingException.class.isAssignableFrom( ex.getClass() ) ) {
              pex = (ProgramFileProcessingException)ex;
            } 
            else {
              pex = new com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException( ex.getMessage(), ex.getCause() );
              pex.fillInStackTrace();
            }
            throw pex;
        }
        finally {
            // Runs on every exit, including the early returns in the update and search modes.
            deterministicCommonFileResourceDisposal(mode);
        }
    }
  }
  
  
  /**
   * Initializes runtime ELF debug information object.
   * @param machine
   * @param debugFileName
   * @param stackPtr
   * @param framePtr
   * @param frameRegSize
   * @param addrInc
   * @param wordSize
   * @param mode
   * @return Initialized ELF debug info object
   */
  private ElfDebugInfo initializeELFDebugInfoObject(int machine,
                                                    String debugFileName,
                                                    int stackPtr,
                                                    int framePtr,
                                                    int frameRegSize,
                                                    int addrInc,
                                                    int wordSize,
                                                    DebugParsingEvents.eDebugParsingModes mode) {
        ElfDebugInfo elfDebugInfo = new ElfDebugInfo (machine, debugFileName, stackPtr, framePtr, frameRegSize, addrInc, wordSize);

        // The performance dump and background line table flags come from this instance; printf
        // output and asserts are always off.
        elfDebugInfo.ENABLE_DEBUG_LOAD_PERF_DUMP = this.ENABLE_DEBUG_LOAD_PERF_DUMP;
        elfDebugInfo.ENABLE_DEBUG_PRINTF_OUTPUT = false;
        elfDebugInfo.ENABLE_DEBUG_ASSERT = false;
        elfDebugInfo.ENABLE_BACKGROUND_LINE_TABLE_PROCESSING = this.ENABLE_BACKGROUND_LINE_TABLE_PROCESSING;
        elfDebugInfo.debugParsingMode = mode;
        return elfDebugInfo;
    }

    private void initArchitectureSpecificConstants(ElfHeader ElfHdr, MDBFileMagic fileMagic)
            throws ProgramFileProcessingException, MissingResourceException {
        synchronized (syncInitArch) {
            // The state is reset under syncInitArch so that a second file loaded into this
            // instance does not keep the flags or warning count from the previous one.
            dwarf3LocListWarningCnt = 0;

            // clear flags
            m_Flags = (long) 0;

            // Null inputs abort before any field is assigned, so the previous architecture
            // settings stay in place when this throws.
            if ((ElfHdr == null) || (fileMagic == null)) {
                throw new ProgramFileProcessingException(
                        "Error!  file magic object or ELF header object is null! Processing aborted.");
            }

            m_nMachine = ElfHdr.e_machine;
            m_nElfClass = ElfHdr.elfClass;
            m_nElfFlags = ElfHdr.e_flags;
            // The 32-bit dsPIC test must come first: it rewrites m_nMachine to EM_DSPIC33A, and
            // the 16-bit dsPIC branch below would otherwise be the one tested.
            if (MDBFileMagic.is32bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags)) {
                m_nMachine = MDBMagic.EM_DSPIC33A.value();
                m_nCodeAlignmentFactor = 1;
                m_nWordSize = 4;
                m_nAddrInc = 4;
                m_nRegAddrInc = 4;
                
                // These register numbers are used as given for this machine type; they are not
                // derived from the ELF header.
                m_nStackPtr = 3160;
                m_nFramePtr = 3156;
                wregNMMRbase = 3100;

                m_bSymbol = true;

                m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch32bit.value();
                myFileProperty = getProperty("XC16_33A_ELF");

            } else if (MDBFileMagic.is16bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags)) {
                m_nCodeAlignmentFactor = 1;
                m_nWordSize = 4;
                m_nAddrInc = 2;
                m_nRegAddrInc = 2;
                m_nStackPtr = 30;
                m_nFramePtr = 28;
                m_bSymbol = true;
                m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch16bit.value();

                myFileProperty = getProperty("C30_ELF");

            } else if (MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_MIPS) {
                m_nCodeAlignmentFactor = 1;
                m_nWordSize = 4;
                m_nAddrInc = 4;
                m_nRegAddrInc = 4;
                m_nStackPtr = 116;
                m_nFramePtr = 120;
                m_bSymbol = false;
                m_Flags |= IProgramFile.e32BitElfFlags.VIRTUAL.value();
                m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch32bit.value();
                myFileProperty = getProperty("C32_ELF");
                // The MIPS and ARM branches turn background line table parsing on by default. The
                // system property can still turn it off. Every other family keeps the field's
                // initial default of false.
                ENABLE_BACKGROUND_LINE_TABLE_PROCESSING
                        = Boolean.parseBoolean(System.getProperty("BackgroundLineTableParsingEnabled", "true"));

            } else if (MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_ARM) {
                m_nCodeAlignmentFactor = 1;
                m_nWordSize = 4;
                m_nAddrInc = 4;
                m_nRegAddrInc = 4;
                m_nStackPtr = 52;
                m_nFramePtr = -1;
                m_bSymbol = false;
                m_Flags |= IProgramFile.e32BitElfFlags.VIRTUAL.value();
                m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch32bit.value();
                myFileProperty = getProperty("ARM_ELF");
                ENABLE_BACKGROUND_LINE_TABLE_PROCESSING
                        = Boolean.parseBoolean(System.getProperty("BackgroundLineTableParsingEnabled", "true"));

            } else if (MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_MCHP_PIC) {
                m_bSymbol = true;
                m_nStackPtr = -1;
                m_nFramePtr = -1;
                m_nWordSize = 1;
                m_nAddrInc = 1;
                m_nRegAddrInc = 1;
                m_nCodeAlignmentFactor = 1;

                // For EM_MCHP_PIC the OSABI byte selects the family. The word, address and
                // register increments set above are the 8-bit defaults; only the PIC18 and
                // enhanced PIC14 cases widen them.
                switch (fileMagic.getOSABI()) {
                    case EI_OSABI_PIC18:
                    case EI_OSABI_PIC18XV:
                    case EI_OSABI_PIC18X:
                        m_nWordSize = 2;
                        m_nAddrInc = 2;
                        m_nRegAddrInc = 2;
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC18.value();

                        // PIC18_XINST is copied into m_Flags only when every bit of that mask is
                        // set in e_flags.
                        if ((m_nElfFlags & IProgramFile.e8BitElfFlags.PIC18_XINST.value())
                                == IProgramFile.e8BitElfFlags.PIC18_XINST.value()) {
                            m_Flags |= IProgramFile.e8BitElfFlags.PIC18_XINST.value();
                        }
                        break;

                    case EI_OSABI_PIC12:
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC12.value();
                        break;
                    case EI_OSABI_PIC12E:
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC12E.value();
                        break;
                    case EI_OSABI_PIC12IE:
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC12IE.value();
                        break;
                    case EI_OSABI_PIC14:
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC14.value();
                        break;
                    case EI_OSABI_PIC14E: //fall-thru
                    case EI_OSABI_PIC14EX:
                        // The enhanced PIC14 keeps 1-byte word and address increments but uses a
                        // 2-byte register increment.
                        m_nRegAddrInc = 2;
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC14E.value();
                        break;

                    // An OSABI value outside the known PIC families throws before myFileProperty
                    // is set.
                    default:
                        throw new ProgramFileProcessingException(
                                NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_MACHINE_FAMILY_TYPE",
                                        (byte) fileMagic.getOSABIValue()));
                }

                myFileProperty = getProperty("MCHP_PIC_ELF");

            } else if (MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_AVR8) {
                // AVR8 uses a code alignment factor of 2 while stepping addresses by 1. All other
                // families use a factor of 1.
                m_nCodeAlignmentFactor = 2;
                m_nWordSize = 2;
                m_nAddrInc = 1;
                m_nRegAddrInc = 1;
                m_nStackPtr = 28;
                m_nFramePtr = -1;
                m_bSymbol = false;
                m_Flags |= IProgramFile.e8BitElfFlags.VIRTUAL.value();
                m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitAVR.value();

                myFileProperty = getProperty("AVR8_ELF");

            } else {
                String msg = String.format("File: %s\n%s", fileMagic.getFileName(),
                        NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_MACHINE_TYPE", fileMagic.getMagic().value()));
                throw new ProgramFileProcessingException(msg);
            }
        }
    }

    /**
     * Joins a compile directory and a file name taken from debug information, then removes "../"
     * segments from the joined path. Returns null if either argument is null.
     */
    static String fullPathFileName(String path, String file) {
        int idx1 = -1;
        if ((path == null) || (file == null)) {
            return null;
        }

        String full;
        // A drive letter in the second character, as in "C:/x.c", means the file is already
        // absolute, so the path is ignored.
        if (file.charAt(1) == ':') {
            full = file;
        } else if ((file.indexOf("../") == -1) && (file.indexOf("./") != -1)) {

            file = file.replace("./", "/");
            file = file.replace("//", "/");
            full = path + file;
        } else {
            full = path + '/' + file;
        }

        StringBuilder sb = new StringBuilder(full);
        // Each pass removes one "../" and rebuilds the prefix in front of it, so the loop ends
        // once no "../" remains.
        while ((idx1 = sb.indexOf("../")) != -1) {
            final int INDEX_ONE = 1;
            final int LAST_SEPARATOR = INDEX_ONE;

            // remove "/../" from fullpath
            if (sb.charAt(idx1 - INDEX_ONE) == '/') {
                sb = sb.delete(idx1, idx1 + LAST_SEPARATOR + 1);
            } else {
                sb = sb.delete(idx1, idx1 + LAST_SEPARATOR + 2);
            }

            // collapse a doubled separator left by the removal
            if ((sb.charAt(idx1) == '/') && (sb.charAt(idx1 - 1) == '/')) {
                sb = sb.delete(idx1 - 1, idx1);
            }

            StringBuilder sb2 = new StringBuilder(sb);
            sb = sb.delete(0, idx1 - LAST_SEPARATOR);

            // now find the beginning (backwards) of the prev dir
            sb2.delete(idx1, sb2.length());
            // reverse string, find next "/"
            sb2 = sb2.reverse();
            // If the prefix contains no "/", the loop only logs, and the text before the removed
            // segment is put back unchanged.
            idx1 = sb2.indexOf("/");
            if (idx1 > -1) {
                if (idx1 == 0) {
                    sb2.delete(0, 1); // reuse in the next search
                } else {
                    sb2.delete(0, idx1); // reuse in the next search
                }
            } else {
                m_Logger.logp(Level.FINER, "ProgramFileProcessing()", "FullPathFileName()",
                        "Error! Negative index result while searching for \"/\" subdirectory delimit characters.");
            }
            // fix the string and append to the beginning
            sb.insert(0, sb2.reverse());
        }
        return sb.toString();
    }

    /**
     * Rejects any symbol that contains '.', a path separator, ':' or '$', or any character that is
     * neither a letter, a digit nor a valid Java identifier start. An empty symbol is never
     * rejected.
     */
    static boolean isInvalid(String symbol) {
        for (char c : symbol.toCharArray()) {
            if ((c == '.') || ((c == '\\') | (c == '/')) || (c == ':') || (c == '$')) {
                return true;
            }

            if (!Character.isLetterOrDigit(c) && !Character.isJavaIdentifierStart(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isInvalid, except that '.' is allowed.
     */
    static boolean isInvalidLabel(String symbol) {
        for (char c : symbol.toCharArray()) {
            if (((c == '\\') | (c == '/')) || (c == ':') || (c == '$')) {
                return true;
            }

            if (!Character.isLetterOrDigit(c) && !Character.isJavaIdentifierStart(c)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stricter in one way: apart from letters and digits, only '.' and '_' are allowed. Characters
     * such as '$' that could start a Java identifier are refused.
     */
    static boolean isInvalidExecutableLabel(String symbol) {
        for (char c : symbol.toCharArray()) {
            if (((c == '\\') | (c == '/')) || (c == ':') || (c == '$')) {
                return true;
            }

            if (!Character.isLetterOrDigit(c) && (c != '.') && (c != '_')) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes the current entry, then scans the rest of the iterator. The entry is redundant
     * unless a later entry that is not an end of sequence has the same line and file and a depth
     * above zero. The iterator is left at the end.
     */
    private boolean isRedundant(ListIterator<DwarfLineEntry> n) {
        DwarfLineEntry dle = n.next();

        while (n.hasNext()) {
            DwarfLineEntry dle_next = n.next();
            if (!dle_next.end_seq
                    && (dle_next.line == dle.line)
                    && (dle_next.file.compareTo(dle.file) == 0)
                    && (dle_next.depth > 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the inlined subprogram that most narrowly contains the given address.
     *
     * @param address - the target address
     * @param elfDebugInfo - the ElfDebugInfo parent object
     * @return {@link SubProgramInfo}
     */
    private SubProgramInfo locateInlinedSubProgramInfo(long address, ElfDebugInfo elfDebugInfo) {

        SubProgramInfo subprog = null;
        int misses = 0;

        for (SubProgramInfo s : elfDebugInfo.m_subProgramInfo) {
            try {
                // Skips entries that are not inlined, that have an empty name, or that span 0 to
                // 4294967295, the full 32-bit range, which would match every address.
                if (s.isInlined && !((s.loPCAddr == 0L) && (s.hiPCAddr == 4294967295L)) && (!s.isInlined || !s.name.isEmpty())) {
                    if (s.containsAddress(address, true)) {
                        if (subprog != null) {
                            // A later candidate replaces the current match when its ranges are not
                            // less restrictive than the current scope, or when its bounds lie
                            // inside that scope. The result is therefore the narrowest enclosing
                            // subprogram seen.
                            if ((s.m_ranges != null) && !s.m_ranges.HasLessRestrictiveScope(subprog.loPCAddress(address), subprog.hiPCAddress(address))) {
                                subprog = s;
                                misses = 0;
                            } else if ((subprog.loPCAddress(address) <= s.loPCAddr) && (subprog.hiPCAddress(address) >= s.hiPCAddr)) {
                                subprog = s;
                                misses = 0;
                            }
                        } else {
                            subprog = s;
                            misses = 0;
                        }
                    } else {
                        misses++;
                    }
                    // stop once a match was found and several following entries missed
                    if ((subprog != null) && (misses > 5)) {
                        break;
                    }
                }
            } catch (NullPointerException ex) {
                // skip entries with incomplete data
            }
        }
        return subprog;
    }

    /**
     * Opens the file separately from any loaded program, builds code blocks from every section
     * header, and always releases the reader and file magic in finally. Any failure is logged and
     * rethrown as ProgramFileProcessingException with the cause attached.
     */
    private List<CODEBLOCK> getCodeBlocksFromSectionInfo(String debugFileName)
            throws ProgramFileProcessingException {
        List<CODEBLOCK> codeBlocks;

        synchronized (syncCodeBlocksFromSection) {
            codeBlocks = new ArrayList<>();
            ElfSectionHeader SecHdr;
            MDBFileMagic fileMagic = null;
            MDBMagic magic = null;
            MDBObjFileReader elfReader = null;
            ElfHeader elfHdr = null;

            try {
                // initialize the file reader
                fileMagic = new MDBFileMagic(debugFileName, false);

                if (fileMagic != null) {
                    magic = fileMagic.getMagic();
                    elfReader = new MDBObjFileReader(fileMagic, 0L, fileMagic.getReader().length());
                    elfHdr = elfReader.getELFHeader();
                }

                // A missing ELF header is only logged here, and section processing continues after
                // it.
                if (elfHdr == null) {
                    ProgramFileProcessingException ex = new ProgramFileProcessingException(
                            String.format("File: %s,  %s", debugFileName,
                                    NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_HEADER")));

                    ex.fillInStackTrace();
                    MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                }

                // process the ELF Section Headers
                for (int i = 0; i < elfReader.getNumElfSections(); i++) {
                    SecHdr = elfReader.getELFSectionHeader(i);
                    processCodeBlock(SecHdr, i, codeBlocks, elfReader);
                }
            } catch (Exception ex) {
                MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                throw new ProgramFileProcessingException(ex.getMessage(), ex);
            } finally {
                if (elfReader != null) {
                    elfReader.dispose();
                    elfReader.clear();
                }
                if (fileMagic != null) {
                    fileMagic.dispose();
                }
            }
        }
        return codeBlocks;
    }

    private RequestProcessor.Task buildLineTablesThread(final HashSet<CompilationUnit> compUnitList,
            final ElfDebugInfo elfDebugInst,
            final RandomAccessFile raf,
            final boolean disposeResources)
            throws IOException, ProgramFileProcessingException {

        // The line table lock is set before the task is created, so callers see the tables as busy
        // from the moment this returns. The task itself is not scheduled here.
        setLineTableLockState(true);

        RequestProcessor.Task task
                = dwarfStatementsProcessor.create(() -> {
                    try {
                        if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                            System.out.println(String.format("\nBegin line table processing (Backgound Thread)...\n"));
                        }
                        long t1 = System.currentTimeMillis();
                        buildLineTables(compUnitList,
                                elfDebugInst,
                                disposeResources,
                                DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad);
                        long t2 = System.currentTimeMillis();

                        // A backwards clock step skips the timing report instead of printing a
                        // negative time.
                        if (t2 >= t1) {
                            float timeSec = (float) ((t2 - t1) / 1000.0);
                            if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                                System.out.println(String.format("Line Table Processing Complete (Background Thread) - Total Background Processing Time (Sec): %f\n",
                                        timeSec));
                            }
                            // raf is closed after its single write, so the same file cannot be
                            // passed to a second run. Writing under its monitor keeps this line
                            // separate from other writers sharing it.
                            if (Optional.ofNullable(raf).isPresent()) {
                                synchronized (raf) {
                                    raf.writeBytes(String.format("Build Line Tables - Total Background Processing Time (Sec): %f\n",
                                            timeSec));
                                    raf.close();
                                }
                            }
                        }
                    } catch (IOException | ProgramFileProcessingException ex) {
                        MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                    }
                }, false);

        // This object listens for task completion, presumably to release the line table lock.
        task.addTaskListener(this);
        task.setPriority(Thread.MAX_PRIORITY - 5);

        return task;
    }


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
    
    /*
     *  Check if any of the currently defined file dump options is set. 
     *      Return a valid RandomAccessFile pointer if it is or null if not
     */
    private RandomAccessFile createDumpFile(Object key, String sysPropertyForPath, String FileName, boolean flushContents) throws IOException{
        
        // The property name doubles as the default value, so the result is never null and equals
        // the name exactly when the property is unset; the branch below uses that to choose
        // between the configured folder and the desktop fallback.
        String dump_elf_location = System.getProperty(sysPropertyForPath, sysPropertyForPath);
        RandomAccessFile raf = null;
        if(dump_elf_location != null){
           try{
                    // Enter this branch only when the property holds a real path, not the default
                    // that echoes its own name.
                    if (!Optional.ofNullable(dump_elf_location)
                                          .orElse(sysPropertyForPath)
                                          .equals(sysPropertyForPath))
                    {
                        String home = getHOMEPath();
                        // Every "~" in the configured path is replaced by the home path, and only
                        // when a non-empty home path is known.
                        if(home != null && !home.isEmpty() && dump_elf_location.indexOf("~") != -1){
                            final String HOME = home;
                            dump_elf_location = dump_elf_location.replace("~",(HOME));
                        }
                        // Backslashes become forward slashes and one trailing slash is ensured, so
                        // "C:\dumps" becomes "C:/dumps/" before the file name is appended.
                        dump_elf_location = dump_elf_location.replace("\\", "/");
                        dump_elf_location = dump_elf_location + (dump_elf_location.endsWith("/") ? "" : "/");
                        raf = new RandomAccessFile(dump_elf_location + FileName, "rw");
                        // The timestamp dump keeps earlier runs and appends after a newline; other
                        // dumps are truncated to zero length.
                        if(!key.equals(ENABLE_DEBUG_LOAD_PERF_DUMP)){
                            raf.setLength(0);
                        } else if (raf.length() != 0){
                            raf.seek(raf.length());
                            raf.write('\n');
                        }
                    }    
                    else { 
                        //fall back onto a user desktop path
                           if(  (  ENABLE_DEBUG_DLE_LINE_TABLE_INFO && key.equals(ENABLE_DEBUG_DLE_LINE_TABLE_INFO))
                                || (ENABLE_DEBUG_SYMBOL_FILE_DUMP && key.equals(ENABLE_DEBUG_SYMBOL_FILE_DUMP))
                                || (ENABLE_DEBUG_LOAD_PERF_DUMP && key.equals(ENABLE_DEBUG_LOAD_PERF_DUMP))){
                           String homePath = getHOMEPath(); 
                           try{
                           if (homePath != null) {
                                homePath = homePath.replace("\\", "/");
                                // The fallback file is written to the Desktop folder under the
                                // home path, for example "/home/u/Desktop/" plus the file name.
                                raf = new RandomAccessFile(homePath + "/Desktop/" + FileName, "rw");
                                // Here the timestamp dump, or any caller passing flushContents
                                // false, appends; all others start from an empty file.
                                if(key.equals(ENABLE_DEBUG_LOAD_PERF_DUMP) || !flushContents){
                                    if (raf.length() != 0){
                                        raf.seek(raf.length());
                                        raf.write('\n');
                                    }
                                }else {
                                    raf.setLength(0);
                                }
                           }    
                           }
                           catch (FileNotFoundException | NullPointerException noHomeDir){
                               //do nothing
                           }    
                        } else {
                            // When the key's dump flag is off, no file is opened and null is
                            // returned.
                            raf = null;
                        }
                    }
           }
            catch (FileNotFoundException noHomeDir){
                               //do nothing
           }
           catch (NullPointerException noHomeDir){
                               //do nothing
           }


        }
        // Null means no dump file is available, either because the option is off or because the
        // file could not be opened.
        return raf;
    }

    
    private void initLanguageProducer(ElfDebugInfo elfDebugInfo, CompilationUnit cu){
            // Only the first C or C++ producer string is kept; once it is set, later units leave
            // it unchanged.
            if (elfDebugInfo.get_C_LanguageProducer().isEmpty()) // first language
            {
                //read only the first C producer
                try{
                    switch (cu.getLanguage()) {
                        case DW_LANG_C:
                        case DW_LANG_C89:
                        case DW_LANG_C99:
                        case DW_LANG_C11:
                        case DW_LANG_C_plus_plus:
                        case DW_LANG_C_plus_plus_03:
                        case DW_LANG_C_plus_plus_11:
                        case DW_LANG_C_plus_plus_14:
                            elfDebugInfo.set_C_LanguageProducer(cu.getProducer());
                            break;

                        default:
                            break;
                    }   
                } catch (NullPointerException constructFailed) {}
            }  //end C_LanguageProducer
            // The assembler producer is recorded separately, again from the first matching unit
            // only.
            if (elfDebugInfo.get_ASM_LanguageProducer().isEmpty()) // first language
            {
               //read only the first ASM producer
                try{
                    switch (cu.getLanguage()) {
                        case DW_LANG_User_XCxx_ASM:
                            elfDebugInfo.set_ASM_LanguageProducer(cu.getProducer());
                            break;
                        default:
                            break;
                    }//end switch    
                } catch (NullPointerException constructFailed) {}
            }  //end ASM_LanguageProducer
        }

    private boolean ommitableDwarfDeclaration(DwarfEntry entry, MutableList<TAG> optionalIncludefilter){
        // Entries whose declaration flag is not set are never omitted.
        boolean declaration = getFlag(entry.getAttributeValue(ATTR.DW_AT_declaration, false));
        // A declaration is kept when its tag appears in the include filter; an empty filter omits
        // every declaration.
        if(declaration && //keep declarations whose tag is in the include filter
            optionalIncludefilter.stream().
                                       anyMatch(tag -> tag == entry.getTag())){
                declaration = false;
        }
        return declaration; 
    }
    
    
    /**
     * Call this only after type resolution ends, because it empties the lookup maps that
     * resolution depends on.
     */
    private void clearElfResolveTypesResources(ElfDebugInfo elfDebugInfo){
        //resolution finished - clear the maps
            if (elfDebugInfo.m_AbstractEntries != null){
                elfDebugInfo.m_AbstractEntries.clear();
            }
            if (elfDebugInfo.partitionedELFTypeMaps != null){
                elfDebugInfo.partitionedELFTypeMaps.clear();
            }
            // The section address map belongs to this object, not to the debug info, but is
            // cleared together with the other resolution maps.
            if(sectionNameAddressMap != null){
              sectionNameAddressMap.clear();  
            }
            if (elfDebugInfo.m_UnresolvedTypeStacks != null){
                elfDebugInfo.m_UnresolvedTypeStacks.clear();
            }
    }
    
    
    private void deterministicCommonFileResourceDisposal(DebugParsingEvents.eDebugParsingEvents mode) {
        if(m_ElfReader != null){
            m_ElfReader.dispose();
            // The reader is cleared after disposal and then dropped, so a later call skips it and
            // a double dispose cannot happen.
            m_ElfReader.clear(); // enforced clearing
            m_ElfReader = null; //clear the field
        }
        if(m_FileMagic != null){
          m_FileMagic.dispose();
          m_FileMagic = null;
        }
    // On Windows the DWARF reader is always released so the file can be reopened or replaced; the
    // readerDisposed check avoids disposing it twice.
    if(Utilities.isWindows()){
        if (   m_ElfDebugInfo.m_dwarfDbg != null
            && !m_ElfDebugInfo.m_dwarfDbg.readerDisposed()) {
            m_ElfDebugInfo.m_dwarfDbg.dispose();
        }
    } else {
        //elsewhere the DWARF reader is disposed only for the load modes
        switch (mode) {
            case eModeOnDemandLoad:
            case eModePreProcLoad:
                if (   m_ElfDebugInfo.m_dwarfDbg != null
                    && !m_ElfDebugInfo.m_dwarfDbg.readerDisposed()) {
                    m_ElfDebugInfo.m_dwarfDbg.dispose();
                }
                break;
            default:
                  break;
          }
    }
   }

    private void updateResolvedCompilationUnitStatus(DebugParsingEvents.eDebugParsingEvents mode, CompilationUnit cu, ElfDebugInfo elfDebugInfo) throws ProgramFileProcessingException {
        try {
          // Only the on-demand debug event update changes the resolved status; every other mode
          // leaves it as it is.
          switch(mode){       
          case eModeOnDemandDebugEventUpdate: 
                assert(elfDebugInfo.m_dwarfAranges != null);
                //artificial compile units are not marked as resolved
                if (!cu.isArtificialUnit()){
                    setCompilationUnitResolvedStatus(cu.unit_offset, elfDebugInfo, true,  false);
                } else{
                    setCompilationUnitResolvedStatus(cu.unit_offset, elfDebugInfo, false, true);
                }
                 //intentionally no break
            default:
                break;
        }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            // Any failure is logged and then rethrown wrapped, so callers see a single exception
            // type.
            throw new ProgramFileProcessingException(ex);
        }
   }
    
   private void evaluateImplicitInlinedType(DwarfEntry de, ElfScopeBlock Block){
       if (de.getKind().equals(TAG.DW_TAG_inlined_subroutine)) {
            // The DW_AT_inline attribute is read only while the block still holds the not-inlined
            // value, so a value set earlier is kept.
            if (Block.m_nInlineType == INL.DW_INL_not_inlined.value()) {
                // read the inline attribute of the entry
                final Object obj = de.getAttributeValue(ATTR.DW_AT_inline, true);
                // Only a Byte attribute value is accepted; anything else leaves the default.
                if (obj != null && Byte.class.isAssignableFrom(obj.getClass())) {
                    Block.m_nInlineType = ((Byte)obj).byteValue();
                } //else use the default not inlined value 
            }
            // Both inlined and declared-inlined values mark the block as an inlined subroutine;
            // declared-but-not-inlined does not.
            if (   Block.m_nInlineType == INL.DW_INL_inlined.value()
                || Block.m_nInlineType == INL.DW_INL_declared_inlined.value()) {
               Block.m_bInlinedSubroutine = true; //mark for further inlined processing
            }
        }
   }
   
    

   /**
    * The symbol goes into the scope block at index nEnd of the stack, which must be a valid index.
    */
   private void insertSymbolToStack(MutableList<ElfScopeBlock> sstack, int nEnd, Symbol symbol){
       // A symbol spread over several pieces becomes one copy per piece, each placed at that
       // piece's address.
       if (symbol.getLocationList().size() > 1) { //evaluate multiple piece locations
          for (ISymbol.Location loc : symbol.getLocationList()) {
              //skip pieces without an address
              if (loc.addr != 0) {
                  final Symbol sym = new Symbol(symbol);
                  sym.SetAddress(loc.addr);
                  (sstack.get(nEnd)).InsertSymbol(sym);
              }
          }
       } else {//insert the single location as it is
          (sstack.get(nEnd)).InsertSymbol( new Symbol(symbol) ); 
       }
    }

	/**
	 * Walks every entry of every compilation unit. Scopes nest on sstack, where index 0 is always
	 * the innermost open scope and the last index is the base (global) block. Struct, union, class
	 * and enum types whose members are still being gathered sit on tstack. The mode decides
	 * whether declarations are skipped, whether the finished table is stored, and whether global
	 * symbols are loaded before and after the walk.
	 */
	private void buildSymbolTables(
			ElfDebugInfo elfDebugInfo,
			Collection<CompilationUnit> cuList,
			DebugParsingEvents.eDebugParsingEvents mode) throws IOException, ProgramFileProcessingException
	{
		long otherDeclarationsCnt = 0;
		long classtypecnt = 0;
		long lexblockcnt = 0;
		long subprogcnt = 0;
		long labstract = 0;

		int nStackPointer = elfDebugInfo != null ? elfDebugInfo.m_nStackPtr : -1;
		MutableList<ElfScopeBlock> sstack = Lists.mutable.empty();


		assert elfDebugInfo != null;
		assert m_ElfReader != null;

		switch (mode)
		{
			case eModePreProcLoad:
				clearElfResolveTypesResources(elfDebugInfo);
				loadGlobalSymbols(1, elfDebugInfo);
				break;
			case eModeOnDemandLoad:
				break;
		}

		// The base of the scope stack is the existing symbol table when there is one, so an
		// on-demand load adds to it instead of replacing it.
		if (elfDebugInfo.m_SymbolTable != null)
			sstack.add(0, elfDebugInfo.m_SymbolTable);
		else
			sstack.add(0, new ElfScopeBlock(elfDebugInfo.m_nFramePtr, nStackPointer, elfDebugInfo.m_nMachine));

		MutableList<ElfType> tstack = Lists.mutable.empty();
		MutableList<Object> DIE_SiblingObjectStack = Lists.mutable.empty();
		MutableList<ElfScopeBlock> DIE_CallsiteObjectsStack = Lists.mutable.empty();
		MutableList<SubProgramInfo> DIE_CurrentTailCallSubProgram = Lists.mutable.empty();
		// symbol and elfType are scratch objects refilled by each getter call. Whatever is kept is
		// stored as a copy (new Symbol(...), new ElfType(...)), so later entries cannot overwrite
		// data that was already stored.
		Symbol symbol = new Symbol();
		ElfType elfType = new ElfType();

		ElfScopeBlock Block = null;

		MutableList<DwarfEntry> cuEntries;
		DwarfEntry deparent;

		MutableList<TAG> resolvableDwarfDeclarationTypes = Lists.mutable.empty();

		if (mode == DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad)
		{
			resolvableDwarfDeclarationTypes.add(TAG.DW_TAG_class_type);
			resolvableDwarfDeclarationTypes.add(TAG.DW_TAG_structure_type);
		}

		if (mode == DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad || mode == DebugParsingEvents.eDebugParsingEvents.eModeOnDemandLoad)
			_dumpElfCompilationUnits(cuList, true);
		else
			_dumpElfCompilationUnits(cuList, false);

		for (CompilationUnit cu : cuList)
		{

			if (cu == null)
				continue;

			if (mode != DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad)
				updateResolvedCompilationUnitStatus(mode, cu, elfDebugInfo);

			boolean isCPPUnit = cu.getLanguage() != null ? cu.getLanguage() == LANG.DW_LANG_C_plus_plus : false;

			if (isCPPUnit)
			{
				// resolvableDwarfDeclarationTypes lives across all units. Variable declarations
				// become skippable only while a C++ unit is being walked, so the tag is added here
				// and removed again for the next non-C++ unit.
				if (mode == DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad)
				{
					resolvableDwarfDeclarationTypes.add(TAG.DW_TAG_variable);
				}
			}
			else
			{
				if (mode == DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad)
				{
					resolvableDwarfDeclarationTypes.remove(TAG.DW_TAG_variable);
				}
			}

			if (!cu.statmentsProcessed())
				cu.InitDwarfLineEntries();

			m_nTargetAddressSize = cu.address_size;
			// A non-positive address size would break address and size handling later on, so the
			// unit is logged and 4 bytes is assumed.
			if (m_nTargetAddressSize <= 0)
			{
				MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException("Warning!!! Compilation unit target address size reported by compiler is <= 0\n"), Level.ALL);
				m_nTargetAddressSize = 4;
			}

			Block = new ElfScopeBlock(m_nFramePtr, nStackPointer, m_nMachine, cu);
			Block.m_lDebugInfoOffset = cu.unit_offset;

			getCompUnitRanges(cu.root, elfDebugInfo, Block);

			DwarfEntry root;

			// With an artificial root, only that root is placed in the entry list. The rest of the
			// unit is reached by following sibling offsets that are queued while walking (see
			// sibling_offset).
			if (cu.artificialRootEntryUpdated)
			{
				root = cu.artificialRoot;
			}
			else
			{
				root = cu.getRoot();

				if (root != null && root.hasChildren())
				{

					sstack.add(0, Block);
				}
				else
				{
					// A childless unit whose range is still the "undefined" pair (start 0, end
					// 0xffffffff) holds nothing to index and is skipped. A childless unit with a
					// real range is attached to the current scope as an empty block.
					if ((Block.m_lStartAddr == 0 && Block.m_lEndAddr == 0xffffffffL))
					{
						m_Logger.logp(Level.SEVERE, "ProgramFileProcessing", "BuildSymbolTable()", "Assert exception encountered: ELF compilation unit appears to be incomplete and was ignored!\nContinued Processing attempted.");

						continue;
					}
					else
					{
						if (!(sstack.size() - 1 >= 0))
						{
							assert false;
						}
						else
							sstack.get(0).InsertBlock(Block);
					}
				}
			}

			initLanguageProducer(elfDebugInfo, cu);

			if (cu.getSourceFileName() != null && cu.getCompilationDir() != null)
				elfDebugInfo.m_ScopeUnits.put(cu.getSourceFileName(), Block);

			cuEntries = Lists.mutable.empty();
			if (cu.artificialRootEntryUpdated)
				cuEntries.add(root);
			else
				cuEntries.addAll(cu.getEntries());

			DIE_CallsiteObjectsStack.clear();
			DIE_CurrentTailCallSubProgram.clear();

			ListIterator<DwarfEntry> itcu = cuEntries.listIterator();
			MutableList<Long> sibling_offset = Lists.mutable.empty();
			MutableList<DwarfEntry> ParentAndChildrenExpanded = Lists.mutable.empty();

			// The loop keeps going after the list is used up, as long as sibling offsets are still
			// queued. Only in the artificial-root case are those offsets read and turned into new
			// parent entries.
			while (itcu.hasNext() || !sibling_offset.isEmpty())
			{
				deparent = itcu.hasNext() ? itcu.next() : null;

				if (cu.artificialRootEntryUpdated && !sibling_offset.isEmpty() && deparent == null)
				{
					deparent = cu.getEntry(sibling_offset.remove(0));
				}

				ParentAndChildrenExpanded.clear();
				ParentAndChildrenExpanded.add(deparent);
				if (deparent.hasChildren())
					ParentAndChildrenExpanded.addAll(deparent.getExpandedChildren());

				for (ListIterator<DwarfEntry> itde = ParentAndChildrenExpanded.listIterator(); itde != null && itde.hasNext(); )
				{
					DwarfEntry de = itde.next();

					if (cu.artificialRootEntryUpdated)
					{
						DwarfEntry sibling = de.getSibling();
						if (sibling != null)
						{
							sibling_offset.add(sibling.getFileRefference());
						}
					}

					if (mode == DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad)
					{
						if (ommitableDwarfDeclaration(de, resolvableDwarfDeclarationTypes))
						{
							TAG kind = de.getKind();

							if (ENABLE_DEBUG_LOAD_PERF_DUMP)
							{
								if (kind == TAG.DW_TAG_subprogram || kind == TAG.DW_TAG_subroutine_type)
									subprogcnt++;
								else if (kind == TAG.DW_TAG_lexical_block)
									lexblockcnt++;
								else if (kind == TAG.DW_TAG_class_type)
									classtypecnt++;
								else
									otherDeclarationsCnt++;
							}

							// A skipped subprogram or lexical block declaration also takes its
							// expanded children with it. The iterator moves forward up to and
							// including the entry flagged as the last abbreviation-table entry.
							if (kind == TAG.DW_TAG_subprogram || kind == TAG.DW_TAG_subroutine_type || kind == TAG.DW_TAG_lexical_block)
							{
								while (itde.hasNext())
								{
									DwarfEntry dwe = itde.next();
									if (!dwe.bLastAbbreviontblEntry)
									{
										continue;
									}
									else
										break;
								}

								continue;
							}

							// For other skipped declarations, following entries that are also
							// declarations are consumed. The first entry that is not one is
							// stepped back over, so the outer loop processes it next. The entry
							// flagged as the last abbreviation-table entry is consumed and is not
							// stepped back over.
							while (itde.hasNext())
							{
								DwarfEntry dwe = itde.next();
								if (!dwe.bLastAbbreviontblEntry && getFlag(dwe.getAttributeValue(ATTR.DW_AT_declaration, false)))
								{

									continue;
								}
								else
								{
									if (!dwe.bLastAbbreviontblEntry)
										itde.previous();
									break;
								}
							}
							continue;
						}
					}

					try
					{
						switch (de.getKind())
						{
							case DW_TAG_GNU_call_site:
							case DW_TAG_call_site:

								Block = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine, cu);
								getCallSite(de, elfDebugInfo, Block, symbol, isCPPUnit);
								DIE_CallsiteObjectsStack.add(Block);

								// A call site with an abstract origin flushes every call site
								// gathered so far into each pending tail-call subprogram. Call
								// sites without one wait until such a call site is reached.
								if (de.hasAbastractOrigin())
								{
									if (!DIE_CurrentTailCallSubProgram.isEmpty())
									{
										DIE_CallsiteObjectsStack.forEach((Procedure<ElfScopeBlock> & Serializable) callSiteObject -> DIE_CurrentTailCallSubProgram.forEach((Procedure<SubProgramInfo> & Serializable) subprogram ->
												subprogram.insertActualCallSite(callSiteObject)));

										DIE_CallsiteObjectsStack.clear();
									}
								}
								break;
							case DW_TAG_subprogram:
							case DW_TAG_inlined_subroutine:

								Block = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine, cu);
								getSubprogram(de, elfDebugInfo, Block, symbol, isCPPUnit);
								boolean isInlined = Block.m_bInlinedSubroutine;
								boolean isAbstract = !isInlined && (Block.m_nInlineType == INL.DW_INL_inlined.value() || Block.m_nInlineType == INL.DW_INL_declared_inlined.value());
								// The 0 / 0xffffffff pair without ranges marks a subprogram that
								// has no code address. Such entries are not added as
								// SubProgramInfo, although the inlined branch does not check this.
								boolean bScopeUndefined = (Block.m_lStartAddr == 0) && (Block.m_lEndAddr == 0xffffffffL) && (!Block.m_hasRanges);

								boolean shouldAddSubProgram = false;
								if (isInlined)
								{
									// Because && binds tighter than ||, the test is: (a valid
									// address pair with end below 0xffffffff) or (ranges flagged
									// and present).
									shouldAddSubProgram = (Block.m_lStartAddr >= 0) && (Block.m_lEndAddr > 0) && (Block.m_lEndAddr < 0xffffffffL) || Block.m_hasRanges && Block.m_ranges != null;

									if (Block.m_lcallFile > 0)
									{
										try
										{
											if (cu.getStatementList() != null)
											{
												String filePath = cu.getStatementList().getFilePath((int) Block.m_lcallFile);
												Block.m_callFileFullPath = cu.getStatementList().getFileEntryAbsolutePath(cu.getCompilationDir(), filePath);
											}
										}
										catch (NullPointerException ex)
										{
											int i = 0;
										}
									}
								}
								else if (!bScopeUndefined && !isAbstract)
								{
									shouldAddSubProgram = (Block.m_lStartAddr >= 0) && (Block.m_lEndAddr > 0) && (Block.m_lEndAddr < 0xffffffffL) || Block.m_hasRanges && Block.m_ranges != null;
								}

								if (shouldAddSubProgram)
								{
									SubProgramInfo subProg = new SubProgramInfo(symbol, Block, cu, elfDebugInfo.m_gcc_arm_exec_space_symbols_map);
									subProg.debugInfoOffset = de.getFileRefference();

									// Equal SubProgramInfo entries are added only once. Only a
									// newly added entry can receive tail-call sites.
									if (!elfDebugInfo.m_subProgramInfo.contains(subProg))
									{
										elfDebugInfo.m_subProgramInfo.add(subProg);

										if (subProg.gnuAllTailCallSites)
											DIE_CurrentTailCallSubProgram.add(subProg);
									}
								}

								if (!isInlined && (isAbstract))
								{
									if (!symbol.m_Symbol.isEmpty())
									{
										// labstract records the scope stack depth at which an
										// abstract (inline-origin) subprogram was seen. While it
										// is non-zero, parameters, variables and labels go to
										// m_AbstractEntries, keyed by DIE offset, instead of into
										// a scope.
										labstract = sstack.size();

										elfDebugInfo.m_AbstractEntries.put(de.getFileRefference(), new Symbol(symbol));
									}
								}

								int nEnd = sstack.size() - 1;
								if (nEnd < 0)
									assert (false);

								boolean decl = getFlag(de.getAttributeValue(ATTR.DW_AT_declaration, false));
								// A size of 0 is replaced by the unit's address size, so a
								// function symbol has the size of a code address.
								if (symbol.m_lSize == 0)
									symbol.m_lSize = cu.address_size;

								if (Block.m_bInlinedSubroutine || !isAbstract || symbol.m_Symbol.isEmpty())
								{

									// External definitions go to nEnd, the base block, so they are
									// visible everywhere. Other definitions go to the innermost
									// scope. Declarations are not inserted.
									if (symbol.m_lClass == SymbolType.eSymbolClasses.SC_EXT.value())
									{
										if (!decl)
											insertSymbolToStack(sstack, nEnd, symbol);
									}
									else if (!decl)
									{
										sstack.get(0).InsertSymbol(new Symbol(symbol));
									}
								}
								else
								{
									labstract = sstack.size();

									elfDebugInfo.m_AbstractEntries.put(de.getFileRefference(), new Symbol(symbol));
								}

								// A subprogram with children opens a scope. It is pushed on both
								// stacks and popped at its end-of-scope entry. An external
								// declaration is tracked on the sibling stack but not pushed on
								// sstack.
								if (de.hasChildren())
								{
									DIE_SiblingObjectStack.add(0, Block);

									if (symbol.m_lClass == SymbolType.eSymbolClasses.SC_EXT.value())
									{

										if (!decl)
											sstack.add(0, Block);
									}
									else
									{
										sstack.add(0, Block);
									}
								}
								else if (labstract != 0)
								{
									labstract = 0;
								}
								else
								{
									sstack.get(0).InsertBlock(Block);
								}
								break;
							case DW_TAG_lexical_block:
								if (de.hasChildren())
								{
									Block = new ElfScopeBlock(
											elfDebugInfo.m_nFramePtr,
											elfDebugInfo.m_nStackPtr,
											elfDebugInfo.m_nMachine,
											sstack.get(0).m_lFrameBase,
											cu);

									getLexicalBlock(
											de,
											elfDebugInfo,
											Block);

									sstack.add(0, Block);
									DIE_SiblingObjectStack.add(0, Block);
								}
								break;
							case DW_TAG_formal_parameter:
								// For parameters, any declaration attribute (even a false one)
								// makes the entry skipped. This differs from the flag test that
								// variables use.
								if (de.getAttributeValue(ATTR.DW_AT_declaration, false) != null)
								{

									continue;
								}

								getVariable(de, elfDebugInfo, symbol, sstack.get(0));

								boolean artificial = getFlag(de.getAttributeValue(ATTR.DW_AT_artificial));
								// A parameter held in a register becomes SC_REGPARM. Otherwise it
								// is SC_ARTIFICIAL when flagged artificial, and SC_ARG in all
								// other cases.
								if (symbol.m_lClass == SymbolType.eSymbolClasses.SC_REG.value())
									symbol.m_lClass = SymbolType.eSymbolClasses.SC_REGPARM.value();
								else if (artificial)
									symbol.m_lClass = SymbolType.eSymbolClasses.SC_ARTIFICIAL.value();
								else
									symbol.m_lClass = SymbolType.eSymbolClasses.SC_ARG.value();

								if (labstract > 0)
									elfDebugInfo.m_AbstractEntries.put(de.getFileRefference(), new Symbol(symbol));
								else
									sstack.get(0).InsertSymbol(new Symbol(symbol));
								break;
							case DW_TAG_variable:

								// Declarations are skipped unless they are external, so extern
								// variables still reach the global scope.
								if (getFlag(de.getAttributeValue(ATTR.DW_AT_declaration, false)) && !getFlag(de.getAttributeValue(ATTR.DW_AT_external, false)))
								{

									continue;
								}

								getVariable(de, elfDebugInfo, symbol, sstack.get(0));

								nEnd = sstack.size() - 1;
								if (nEnd < 0)
									assert (false);

								if (labstract != 0)
								{
									elfDebugInfo.m_AbstractEntries.put(de.getFileRefference(), new Symbol(symbol));
								}
								else if (symbol.m_lClass == SymbolType.eSymbolClasses.SC_EXT.value())
								{

									// The trailing ';' separates the file name in
									// m_fileScopeFileName.
									symbol.m_fileScopeFileName = cu.getSourceFileName() + ";";
									// With no location list, the address is set to -1. The symbol
									// keeps the unit's begin and end address range.
									if (symbol.getLocationList().isEmpty())
										symbol.SetAddress(-1, cu.getBeginAddress(), cu.getEndAddress());
									else
									{
										symbol.SetAddress(symbol.Address(), cu.getBeginAddress(), cu.getEndAddress());
										// On AVR8, the address of the SP or SPL variable becomes
										// the stack pointer address used by the reader.
										if (MDBMagic.EM_AVR8.equals(MDBMagic.get(m_nMachine)) && (symbol.Name().equals("SP") || symbol.Name().equals("SPL")))
											m_nStackPtr = (int) symbol.Address();

									}
									sstack.get(nEnd).InsertSymbol(new Symbol(symbol));
								}
								else if (symbol.m_lClass != SymbolType.eSymbolClasses.SC_EXTDEF.value())
								{
									Symbol sym = new Symbol(symbol);
									// A static whose compiler-qualified name equals its plain name
									// is treated as file scope. It is inserted into the base block
									// and also into the innermost scope.
									if (symbol.m_lClass == SymbolType.eSymbolClasses.SC_STAT.value() && sym.m_compilerQualifiedName.compareTo(sym.m_Symbol) == 0)
									{
										sym.m_fileScopeFileName = cu.getSourceFileName() + ";";
										sstack.get(nEnd).InsertSymbol(new Symbol(sym));

										sym.SetAddress(sym.Address(), cu.getBeginAddress(), cu.getEndAddress());
										sstack.get(0).InsertSymbol(new Symbol(sym));
									}
									else
									{
										sstack.get(0).InsertSymbol(new Symbol(sym));
									}
								}
								break;
							case DW_TAG_label:

								getLabel(de, elfDebugInfo, symbol);

								if (labstract != 0)
									elfDebugInfo.m_AbstractEntries.put(de.getFileRefference(), new Symbol(symbol));
								else
									sstack.get(0).InsertSymbol(new Symbol(symbol));
								break;
							case DW_TAG_base_type:

								getType(de, elfType);
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_typedef:
							case DW_TAG_volatile_type:
							case DW_TAG_const_type:

								getType(de, elfType);

								if (de.getKind() == TAG.DW_TAG_const_type)
									elfType.isConstType = true;

								if (elfType.bstype != 0)
								{
									if (de.getQualifiedName() != null && !de.getQualifiedName().isEmpty())
									{
										elfType.name = de.getQualifiedName();
									}
									elfType.dvtype = SymbolType.eSymbolClasses.SC_TPDEF.value();
								}

								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_pointer_type:
							case DW_TAG_ptr_to_member_type:

								getType(de, elfType);

								if (elfType.resolved && (elfType.size > 0) && (elfType.bstype == 0))
									elfType.type = SymbolType.eDerivedType.ST_PTR.value() << 5 | SymbolType.eFundamentalType.ST_VOID.value();
								else
									elfType.dvtype = SymbolType.eDerivedType.ST_PTR.value();

								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_array_type:

								getType(de, elfType);

								elfType.dvtype = SymbolType.eDerivedType.ST_ARY.value();
								boolean status;
								if (de.hasChildren())
								{
									status = getArrayDimensions(de, elfType);
									if (status)
									{

										// After the dimensions are read from the subrange
										// children, those children are consumed up to the
										// DW_TAG_null terminator so they are not handled as
										// separate entries.
										while (itde.hasNext())
										{
											if (itde.next().getTag() == TAG.DW_TAG_null)
												break;
										}
									}
								}
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_subroutine_type:

								getType(de, elfType);
								elfType.dvtype = SymbolType.eDerivedType.ST_FCN.value();
								if (elfType.type == 0)
									elfType.type = SymbolType.eFundamentalType.ST_VOID.value();
								if (de.hasChildren())
								{
									while (itde.hasNext())
									{
										if (itde.next().getTag() == TAG.DW_TAG_null)
											break;
									}
								}
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_enumeration_type:

								getType(de, elfType);
								if (elfType.type == 0)
									elfType.type = SymbolType.eFundamentalType.ST_ENUM.value();
								// An enum with an explicit size stops pointing at its underlying
								// base type.
								if (elfType.size != 0)
									elfType.bstype = 0;
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								// The enum itself is stored first. A copy retagged as
								// member-of-enum is pushed so the enumerators that follow collect
								// into it.
								if (de.hasChildren())
								{
									elfType.type = SymbolType.eFundamentalType.ST_MOE.value();
									elfType.sclass = SymbolType.eSymbolClasses.SC_MOE.value();
									elfType.offset = de.getFileRefference();
									elfType.members.clear();
									tstack.add(0, new ElfType(elfType));

									DIE_SiblingObjectStack.add(0, tstack.get(0));
								}
								break;
							case DW_TAG_template_type_param:

								getType(de, elfType);
								if (de.getQualifiedName() != null && !de.getQualifiedName().isEmpty())
									elfType.name = de.getQualifiedName();
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_template_value_param:

								getType(de, elfType);

								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_reference_type:

								getType(de, elfType);

								if (elfType.resolved && (elfType.size > 0) && (elfType.bstype == 0))
									elfType.type = SymbolType.eDerivedType.ST_OBJREF.value() << 5 | SymbolType.eFundamentalType.ST_VOID.value();

								else
									elfType.dvtype = SymbolType.eDerivedType.ST_OBJREF.value();

								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_inheritance:

								getType(de, elfType);
								cu.getEntry(elfType.bstype);
								if (elfType.bstype != 0 && !tstack.isEmpty())
								{
									elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
									Symbol member = getInheritedMemberVariable(de, elfDebugInfo, elfType, cu);
									member.m_lClass = tstack.get(0).sclass;
									tstack.get(0).members.add(member);
								}
								break;
							case DW_TAG_structure_type:

								getType(de, elfType);
								if (elfType.type == 0)
									elfType.type = SymbolType.eFundamentalType.ST_STRUCT.value();
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								// A struct or class declaration is pushed even without children.
								// It then ends with no members and is queued as unresolved for
								// name matching further down.
								if (de.hasChildren() || elfType.declaration)
								{
									elfType.sclass = SymbolType.eSymbolClasses.SC_MOS.value();
									elfType.offset = de.getFileRefference();
									elfType.members.clear();
									tstack.add(0, new ElfType(elfType));
									DIE_SiblingObjectStack.add(0, tstack.get(0));
								}
								break;
							case DW_TAG_union_type:

								getType(de, elfType);
								if (elfType.type == 0)
									elfType.type = SymbolType.eFundamentalType.ST_UNION.value();
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								if (de.hasChildren())
								{
									elfType.sclass = SymbolType.eSymbolClasses.SC_MOU.value();
									elfType.offset = de.getFileRefference();
									elfType.members.clear();
									tstack.add(0, new ElfType(elfType));
									DIE_SiblingObjectStack.add(0, tstack.get(0));
								}
								break;
							case DW_TAG_class_type:

								getType(de, elfType);
								if (elfType.type == 0)
									elfType.type = SymbolType.eFundamentalType.ST_CLASS.value();
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								if (de.hasChildren() || elfType.declaration)
								{
									elfType.sclass = SymbolType.eSymbolClasses.SC_MOC.value();
									elfType.offset = de.getFileRefference();
									elfType.members.clear();
									tstack.add(0, new ElfType(elfType));
									DIE_SiblingObjectStack.add(0, tstack.get(0));
								}
								break;
							case DW_TAG_member:

								getVariable(de, elfDebugInfo, symbol, sstack.get(0));
								if (!tstack.isEmpty())
								{
									if (symbol.m_lClass != SymbolType.eSymbolClasses.SC_FIELD.value())
										symbol.m_lClass = tstack.get(0).sclass;
									tstack.get(0).members.add(new Symbol(symbol));
								}
								break;
							case DW_TAG_enumerator:

								getVariable(de, elfDebugInfo, symbol, sstack.get(0));

								if (!tstack.isEmpty())
								{
									if (symbol.m_lClass != SymbolType.eSymbolClasses.SC_FIELD.value())
									{
										symbol.m_lType = tstack.get(0).type;
										symbol.m_lClass = tstack.get(0).sclass;
										symbol.m_lSize = (int) tstack.get(0).size;
									}
									tstack.get(0).members.add(new Symbol(symbol));
								}
								break;
							default:

								break;
						}

						// The end of a scope closes the most recently opened owner. A scope block
						// is popped and joined to its parent, or dropped when it is the abstract
						// one at depth labstract. A type is popped, and its members are published
						// in m_StructTable under its DIE offset.
						if (de.isEndOfScope() || !itde.hasNext())
						{
							boolean isMethodOrLexicalBlock = !DIE_SiblingObjectStack.isEmpty() && (DIE_SiblingObjectStack.get(0) instanceof ElfScopeBlock);
							if (isMethodOrLexicalBlock)
							{
								assert (sstack.size() >= 1);
								// The base block is never popped here.
								if (sstack.size() > 1)
								{
									Block = sstack.remove(0);
									if (labstract == sstack.size())
										labstract = 0;
									else
										sstack.get(0).InsertBlock(Block);
								}

								DIE_SiblingObjectStack.remove(0);
							}
							else
							{
								if (!tstack.isEmpty())
								{
									elfDebugInfo.m_StructTable.put(tstack.get(0).offset, tstack.get(0).members);
									ElfType currentType = tstack.remove(0);
									// A type without members cannot be resolved yet. It is kept
									// for the name-based pass after all units are processed.
									if (currentType.members.isEmpty())
									{
										elfDebugInfo.m_UnresolvedTypeStacks.add(currentType);
									}
									else
									{
										addResolvedReference(currentType, elfDebugInfo);
										DIE_SiblingObjectStack.remove(currentType);
									}
								}
							}
						}
					}
					catch (IllegalArgumentException ex)
					{
						m_Logger.logp(Level.WARNING, "ProgramFileProcessing", "BuildSymbolTable()", "Exception encountered: " + ex.getMessage() + ". Processing continued.");
					}
				}
			}

			assert (tstack.isEmpty());

			assert (sstack.size() >= 1);
			// Closes this unit's block. The base block always remains at index 0 for the next
			// unit.
			if (sstack.size() > 1)
			{
				Block = sstack.remove(0);
				if (labstract == sstack.size())
					labstract = 0;
				else
					sstack.get(0).InsertBlock(Block);
			}
		}

		long t1, t2;
		t1 = t2 = 0;
		if (ENABLE_DEBUG_LOAD_PERF_DUMP)
		{
			t1 = System.currentTimeMillis();
		}

		// post processing resolve for cases where resolve not possible. Match on type name and type properties then
		// place members on matching type that do not have members that may have been matched with a unique member structure
		// reference.
		if (elfDebugInfo.m_UnresolvedTypeStacks != null && !elfDebugInfo.m_UnresolvedTypeStacks.isEmpty())
		{
			// A member-less type takes the members of a resolved type with the same class, name
			// and type code, and only when that type has a non-zero size.
			if (!elfDebugInfo.partitionedResolvedMemberReference.isEmpty())
			{
				elfDebugInfo.partitionedResolvedMemberReference.stream().forEach(set -> set.forEach(

						resolvedMemberEtype -> elfDebugInfo.m_UnresolvedTypeStacks.stream().forEach(

								missingMembereType ->
								{
									if (missingMembereType instanceof ElfType)
									{
										ElfType unResolvedObj = missingMembereType;

										if (unResolvedObj.members.isEmpty())
										{
											if (unResolvedObj.sclass == resolvedMemberEtype.sclass && unResolvedObj.name.equals(resolvedMemberEtype.name) && unResolvedObj.type == resolvedMemberEtype.type)
											{
												if (resolvedMemberEtype.size > 0)
												{
													unResolvedObj.members.addAll(resolvedMemberEtype.members);
													elfDebugInfo.m_UnresolvedTypeStacks.remove(missingMembereType);
												}
											}
										}
									}
								}
						)));
			}
		}

		if (ENABLE_DEBUG_LOAD_PERF_DUMP)
		{
			t2 = System.currentTimeMillis();
			// Elapsed milliseconds are turned into seconds, for example 2500 ms becomes 2.5.
			float time = (float) ((t2 - t1) / 1000.0);

			String formatstr = "Post resolve processing of missing types from declarations. Total Time (Sec): %f";
			System.out.println(String.format(formatstr, time));
			if (raf_performance != null)
			{
				raf_performance.writeBytes(String.format("Post Resolve missing types from declarations - Total Time (Sec): %f\n", time));
			}
		}

		// Scopes left open by entries without matching end markers are folded into the base block,
		// so their symbols stay reachable.
		if (sstack.size() > 1)
		{
			String msg = String.format("*** Warning! BuildSymbolTables() has %d unmerged scope blocks remaining in sstack. Attempting to merge remaining scope blocks into base stack object to restore symbol scope availability.", sstack.size() - 1);
			MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException(msg), Level.ALL);

			while (sstack.size() > 1)
			{
				Block = sstack.get(0);
				sstack.remove(Block);
				sstack.get(0).InsertBlock(Block);
			}
		}

		assert (sstack.size() == 1);
		// An on-demand load only adds to the existing table, then discards the partial-resolution
		// state. The other modes store the base block as the symbol table.
		switch (mode)
		{
			case eModeOnDemandLoad:
				elfDebugInfo.partitionedResolvedMemberReference.clear();
				elfDebugInfo.m_UnresolvedTypeStacks.clear();
				break;
			case eModePreProcLoad:
			case eModeOnDemandExhaustiveSymbolSearch:
			case eModeOnDemandDebugEventUpdate:
				elfDebugInfo.m_SymbolTable = sstack.get(0);
				break;
		}

		switch (mode)
		{
			case eModePreProcLoad:
				loadGlobalSymbols(2, elfDebugInfo);
				break;
		}

		if (ENABLE_DEBUG_LOAD_PERF_DUMP)
		{
			t1 = System.currentTimeMillis();
		}

		switch (mode)
		{
			case eModeOnDemandLoad:
			case eModePreProcLoad:
			case eModeOnDemandExhaustiveSymbolSearch:
			case eModeOnDemandDebugEventUpdate:

				if (!cuList.isEmpty())
					ResolveTypes(elfDebugInfo);
				break;
		}

		if (ENABLE_DEBUG_LOAD_PERF_DUMP)
		{
			t2 = System.currentTimeMillis();

			float timeSec = 0;
			if (t2 >= t1)
			{
				timeSec = (float) ((t2 - t1) / 1000.0);
				if (ENABLE_DEBUG_LOAD_PERF_DUMP)
				{
					System.out.println(String.format("ResolveTypes() Total Time (Sec): %f", timeSec));
				}
			}

			t1 = System.currentTimeMillis();
		}

		switch (mode)
		{
			case eModeOnDemandLoad:
			case eModePreProcLoad:
			case eModeOnDemandExhaustiveSymbolSearch:
			case eModeOnDemandDebugEventUpdate:

				if (!cuList.isEmpty())
				{
					// The static depth counter is reset before each resolve pass, so the reported
					// deepest depth belongs to this pass.
					ElfDebugInfo.resolveReferencesDepth = 0;
					assert (elfDebugInfo.partitionedELFTypeMaps != null);
					elfDebugInfo.resolveReferences(elfDebugInfo.m_SymbolTable);
				}
				break;
		}

		if (ENABLE_DEBUG_LOAD_PERF_DUMP)
		{
			t2 = System.currentTimeMillis();

			float timeSec = 0;
			if (t2 >= t1)
			{
				timeSec = (float) ((t2 - t1) / 1000.0);
				if (ENABLE_DEBUG_LOAD_PERF_DUMP)
				{
					System.out.println(String.format("ResolveReferences() Total Time (Sec): %f", timeSec));
				}
			}

			System.out.println("\nNumber of class declarations bypassed: " + classtypecnt + "\n");
			System.out.println("Number of sub program declarations bypassed: " + subprogcnt + "\n");
			System.out.println("Number of lexical block declarations bypassed: " + lexblockcnt + "\n");
			System.out.println("All other declarations bypassed: " + otherDeclarationsCnt + "\n");

			if (ElfDebugInfo.resolveReferencesDepth > 0)
			{
				System.out.println("Deepest Scope Node Depth " + ElfDebugInfo.resolveReferencesDepth + "\n");
			}
		}
	}

    
    private void addResolvedReference(ElfType elfType, ElfDebugInfo elfDebugInfo) {
        // Resolved references are kept in partitions of at most 50000 entries; a new partition
        // starts when the list is empty or the last one is full.
        if (elfDebugInfo.partitionedResolvedMemberReference.isEmpty() || elfDebugInfo.partitionedResolvedMemberReference.getLast().size() >= 50000) {
            // Copy-on-write lists let removeResolvedMemberReference remove entries while streaming
            // over the same list.
            List<ElfType> newList = new CopyOnWriteArrayList<>();
            newList.add(elfType);
            elfDebugInfo.partitionedResolvedMemberReference.add(newList);
        } else {
            elfDebugInfo.partitionedResolvedMemberReference.getLast().add(elfType);
        }
    }

    private void removeResolvedMemberReference(ElfType elfType, ElfDebugInfo elfDebugInfo) {
        elfDebugInfo.partitionedResolvedMemberReference.stream().forEach((set) -> {
            set.stream().forEach((type) -> {
                // Entries match on storage class, name, type, base type and size, so every equal
                // duplicate across all partitions is removed.
                if (type.sclass == elfType.sclass && type.name.equals(elfType.name)
                        && type.type == elfType.type
                        && type.bstype == elfType.bstype
                        && type.size == elfType.size) {
                    set.remove(type);
                }
            });
        });
    }

        
        private void _dumpElfCompilationUnits( Collection<CompilationUnit> compUnits, boolean flushContents) throws IOException {

            final RandomAccessFile rafCompUnitDmp = createDumpFile( ENABLE_DEBUG_SYMBOL_FILE_DUMP,
                                                                    "DumpElfCompUnitsLocation",
                                                                    "ELFCompUnit.txt",
                                                                    flushContents  );
            
            try {
                // The dump is written either to the file from createDumpFile or, when enabled but
                // no file was returned, to a file on the desktop under the home path.
                if (rafCompUnitDmp != null || ENABLE_DEBUG_SYMBOL_FILE_DUMP) {
                    try {
                        RandomAccessFile raf = rafCompUnitDmp;
                        if (raf == null) {
                            String homePath = getHOMEPath();
                            if (homePath != null) {
                                homePath = homePath.replace("\\", "/");
                                raf = new RandomAccessFile(homePath + "/Desktop/ELFCompUnit.txt", "rw");

                                //----- ELF Comp Dump File: Reset it at every file load only
                                raf.setLength(0);
                                //-----
                            }
                        }
                        
                        if (raf != null) {
                            // With flushContents false, new dumps are appended after the existing
                            // content.
                            if (!flushContents) {
                                raf.seek(raf.length()); // we want to append without truncating file
                            }
                            for (CompilationUnit cu : compUnits) {
                                String dump = cu.toString();
                                if (dump != null && !dump.isEmpty() && raf!= null) {
                                    raf.writeBytes(dump);
                                    raf.write('\n');
                                    raf.write('\n');
                                }
                            }
                            raf.close();
                        }
                    } catch (FileNotFoundException | NullPointerException ex) {
                        // the dump is optional; failures are ignored
                    }
                }
            } catch (NullPointerException ex)  {
                MDBCommonExceptionTrapLogger.LogException("ProgramFileElfDefault.dumpElfCompilationUnits() - Failed compilation unit dump", ex, Level.ALL);
            }
        }

        private void debug_print_sibling_chain(ElfType et, ElfDebugInfo elfDebugInfo) {
            if(et == null)
                return;
            ElfType ett = elfDebugInfo.getELFType(et.sibling); // get type via stored sibling info
            if(ett == null)
                return;
            String msg = String.format( "Name: %s, sibling: %d, bstype: %d, offset %d, members = %d", ett.name, ett.sibling, ett.bstype, ett.offset, ett.members.size() );
            System.out.println( "\n" +msg );
            ElfType etbs = elfDebugInfo.getELFType(ett.sibling);
            // Recursion stops when the sibling entry points back to the same sibling, or when the
            // chain has no entry.
            if(etbs != null && etbs.sibling != ett.sibling) {
                    debug_print_sibling_chain(etbs, elfDebugInfo);
            }
        }

        /**
         * Counters are reset here so the summary reports only this pass; maps are walked in order,
         * and types already marked resolved by an earlier recursive call are skipped.
         */
        void ResolveTypes(ElfDebugInfo elfDebugInfo) throws FileNotFoundException, IOException {

            assert(elfDebugInfo.partitionedELFTypeMaps != null);

            unresolvedBaseTypeError_1_Count = 0;
            unresolvedBaseTypeError_2_Count = 0;
            
            elfDebugInfo.partitionedELFTypeMaps.stream().forEachOrdered((map)-> {
                
                map.values().forEach(( unresolved_type) -> {
                    if(unresolved_type.resolved == false) {
                        ResolveType(unresolved_type, elfDebugInfo);
                    }
                });
            });

            reportCumulativeElfTypeCacheMisses();
            
        }

        private void _dumpSymbolInfo(ElfDebugInfo elfDebugInfo) {
            
            RandomAccessFile reader;
            try {
                reader = new RandomAccessFile(getHOMEPath() + "/DeskTop/MPLAB_XElfSymboldump.txt", "rws");
                if(reader != null) {
                    reader.setLength(0);
                    Integer nCnt = new Integer(0);
                    String sbsymstr = new String();
                    String typedef = new String();
                    for (ISymbol i : elfDebugInfo.m_SymbolTable.getSymbols()) {
                        if (i.Name().length() != 0) {
                            nCnt++;
                            typedef = i.typeDefName();
                            sbsymstr = nCnt.toString() + ": Symbol Name: " + i.Name() + "  Integral Type: " + i.Type() + "  TypeDef Name: " + ((typedef.isEmpty()) ? "n/a" : typedef) + "\n";
                            reader.writeBytes(sbsymstr);
                        }
                    }
                    reader.close();
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }


        void _dumpTypesLists(ElfDebugInfo elfDebugInfo) {
            RandomAccessFile reader;
            try {
                reader = new RandomAccessFile(getHOMEPath() + "/DeskTop/MPLAB_X_TypeDump.txt", "rws");
                reader.setLength(0);
                Integer ln = 1;
                for (MutableMap<Long, ElfType> map : elfDebugInfo.partitionedELFTypeMaps) {
                    for(Long l : map.keySet()) {
                        StringBuilder sb = new StringBuilder(ln.toString() + " - map key: " + l.toString() + " type: " + elfDebugInfo.getELFType(l).type + " type.bstype: " + elfDebugInfo.getELFType(l).bstype + " type.size: " + elfDebugInfo.getELFType(l).size + " type.dvtype: " + elfDebugInfo.getELFType(l).dvtype + " type.resolved: " + elfDebugInfo.getELFType(l).resolved + "\r\n");
                        reader.writeBytes(sb.toString());
                        ln++;
                    }
                }
                
                reader.close();
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        void ResolveType(ElfType type, ElfDebugInfo elfDebugInfo) {


            int nSC_TPDEF = SymbolType.eSymbolClasses.SC_TPDEF.value();

            boolean isPointerType = false;

            ElfType elfType = elfDebugInfo.getELFType(type.bstype);

            if (elfType != null) {
                isPointerType = (elfType.dvtype == SymbolType.eDerivedType.ST_PTR.value());
                // Const-ness only ever propagates from the base type to this one, never cleared.
                if (elfType.isConstType && !type.isConstType) {
                    type.isConstType = true;
                }
                ElfType elfTypeBase = elfDebugInfo.getELFType(elfType.bstype);
                if (elfTypeBase == null ) {
                    if( elfType.bstype != 0L)  {
                        // Misses are only counted here and reported once per pass by
                        // reportCumulativeElfTypeCacheMisses, so each missing type does not log a
                        // message of its own.
                        unresolvedBaseTypeError_1_Count++;    //accumulate missing base type reference error messages for "compression"
                    }
                } else {
                    elfType = elfTypeBase;  // continue to next deeper references...but only if something was found
                }
            }

            //-- embedded typedef references - continue to resolve from base up the chain until reaching a non-TPDEF
            while( elfType != null && elfType.dvtype == nSC_TPDEF ) {
                type.type = elfType.type;
                ElfType elfTypeNext = elfDebugInfo.getELFType(elfType.bstype);

                if( elfTypeNext != null ) {
                    elfType = elfTypeNext;  //keep moving upward
                } else {
                    if( elfType.bstype != 0L)  {
                        unresolvedBaseTypeError_2_Count++;   //accumulate missing derived type reference error messages for "compression"
                        elfType = null;
                        break;
                    }
                }
            }
            if (elfType == null) { return; }
            // Base types are resolved first, recursively, so their packed type and size are final
            // before being copied; a reference cycle that is never marked resolved would recurse
            // without end.
            if (!elfType.resolved) {
                ResolveType(elfType, elfDebugInfo);
            }
            type.type = elfType.type;
            if (elfType.dvtype != 0) {
                // The base's own derived code sits just above its 5 low base bits.
                type.type |= (elfType.dvtype << 5);
            }
        
            // A size already set on the type wins over the base's size; only zero is filled in.
            if( type.size == 0L ) {
                type.size = elfType.size;
            }

            if (type.dvtype != 0) {
                long dv = 0;
                int cnt = 1;
                // For an array, one derived level is encoded per non-zero dimension; every other
                // derived type encodes exactly one level.
                if ( type.dvtype == SymbolType.eDerivedType.ST_ARY.value() ) {
                    //-- count the non-zero array dimensions
                    cnt = 0;
                    for( long dim : type.dim) {
                        if(dim != 0L) {
                            cnt++;
                        }
                    }
                    // isPointerType comes from the immediate base type, before any typedef chain
                    // is followed, so a pointer to an array keeps its pointer level.
                    if ( isPointerType ) {
                        //-- save room to add ptr when array listed before pointer
                        dv |= (SymbolType.eDerivedType.ST_PTR.value() << 3);
                    }
                }
                // Packs each derived level into type.type above the low 5 base bits: the derived
                // code is ORed in, shifted left 5, then the bits of type.type above 0x1F are
                // shifted 3 more and merged. Example: dvtype 1, type 0x24 gives dv 0x20, then
                // 0x20<<3 = 0x100, and type.type becomes 0x04|0x120 = 0x124.
                for (; cnt != 0; cnt--) {
                    dv |= type.dvtype;
                    dv <<= 5;
                    dv |= (type.type & ~0x1F) << 3;
                    type.type &= 0x1F;
                    type.type |= dv;
                }
            }
            type.resolved = true;
        }

        /**
         * Add Module Message for However Many Type Cache Misses that have occurred
        */
        void reportCumulativeElfTypeCacheMisses() {
            // When both counters are non-zero, the first message ends in a space instead of a
            // newline, so the second message goes on the same line.
            final String LINEBRK_SEP = (unresolvedBaseTypeError_2_Count != 0 ? " " : "\n") ;

            if(unresolvedBaseTypeError_1_Count !=0) {
                String
                msg  = String.format("\nLocation #1 - Detected %d missing ELF base type reference(s) from global Type List%c",
                                     unresolvedBaseTypeError_1_Count,
                                     LINEBRK_SEP.charAt(0));
                MDBCommonExceptionTrapLogger.LogDebugTraceMessage(msg, Optional.of(Color.red), Level.FINER, true);
                       
            }
            
            if(unresolvedBaseTypeError_2_Count !=0) {
                String msg = "";
                if(unresolvedBaseTypeError_1_Count == 0) {
                    msg =
                    String.format("\nLocation #2 - Detected %d missing ELF base type reference(s) from global Type List\n",
                                   unresolvedBaseTypeError_2_Count);
                } else {
                    msg =
                    String.format("Location #2 - Detected %d missing ELF base type reference(s) from global Type List\n",
                                   unresolvedBaseTypeError_2_Count);
                }
                MDBCommonExceptionTrapLogger.LogDebugTraceMessage(msg, Optional.of(Color.red), Level.FINER, true);
             }

        }
///reportCumulativeElfTypeCacheMisses


    /**
     * Verify the files used by the specific compiler is a compatible compiler
     * and version
     * @param dwarfDbg Computed Dwarf object
     * @param machine ELF type pulled from header
     * @param minVersion minimum compiler version acceptable
     * @return if compiler pattern from file is acceptable
     */
    boolean validateSpecificXCCompilerSupport( Dwarf dwarfDbg, MDBMagic machine, float minVersion ) {
        String compilerType = "";
        String pattern      = "";

        ///-- pick the producer pattern for each compiler type
        switch( machine ){
            case EM_DSPIC30F:
            case EM_DSPIC33A:
                compilerType= "(XC16|xc16|xc-dsc|XC-DSC|xcdsc|XCDSC)";
                pattern = String.format(".*\\s*%s\\s*,\\s+Microchip\\s+[v,V](\\d.\\d\\d).*", compilerType);
                break;
            case EM_MIPS:
                compilerType = "XC32";
                pattern = String.format(".*%s.*\\s+Microchip\\s+[v,V](\\d.\\d\\d).*", compilerType);
                break;
            case EM_ARM:
                compilerType = "GNU C11";
                pattern = String.format(".*%s.*\\s+(\\d.\\d.\\d).*", compilerType);
                break;

            case EM_MCHP_PIC:
                compilerType = "XC8";
                pattern = String.format(".*%s.*\\s+Compiler\\s+[v,V](\\d.\\d\\d).*", compilerType);
                break;
        }
        try {
            Object attr_val = null;
            for (CompilationUnit cu : dwarfDbg.getCompilationUnits()) {
                attr_val = cu.root.getAttributeValue(ATTR.DW_AT_producer);
                // With an unlisted machine the pattern stays empty; it only matches an empty
                // producer, whose missing group then throws and ends in the catch.
                Pattern p1 = Pattern.compile(pattern );
                if (attr_val instanceof String) {
                    String producer = attr_val.toString();
                    Matcher matcher1 = p1.matcher(producer);
                    if (matcher1.matches()) {
                        // the version is always the last group of the pattern
                        String ver = matcher1.group(matcher1.groupCount());
                        // Underscores are turned into dots before parsing, so "1_26" reads as
                        // 1.26.
                        if (ver.indexOf("_") != -1) {
                            ver = ver.replace("_", ".");
                        }
                        Float fver = Float.parseFloat(ver);
                        // One compilation unit whose producer matches with a high enough version
                        // is enough to accept the whole file.
                        if (fver >= minVersion) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if( dwarfDbg != null ){
                String msg = String.format( "%s: Error encountered while verifying specific compiler producer and version in file:\n %s", this.getClass().getName() + "::validateSpecificXCCompilerSupport()", dwarfDbg.getFileName() );
                MDBCommonExceptionTrapLogger.LogException( msg, ex, Level.FINER );
            } else {
                MDBCommonExceptionTrapLogger.LogException( ex, Level.FINER );
            }
            return false;
        }
        // Returns false when no compilation unit carried a matching producer.
        return false; ///-- found nothing to verify it's acceptability
    }
   ///-- eof validateSpecificXCCompilerSupport

    void buildCallFrameTable(Dwarf dwarfDbg, MDBMagic magic) {
        long len = 0;
        long refCIE = 0;
        assert(m_CallFrameInfo != null);
        byte[] frameInfo = this.LoadStringTableSection(".debug_frame");
        Boolean flg = false;
        switch (magic) {
            // dsPIC30F falls through to the other frame-capable machines, but only after the
            // producer check passes for version 1.26 or later and the disable_xc16_dwarf_cf system
            // property is not set.
            case EM_DSPIC30F:
                flg = flg | true;
                //---
                boolean ver126 = this.validateSpecificXCCompilerSupport(dwarfDbg, MDBMagic.get(m_nMachine), 1.26F);
                if(!ver126) {
                    return;
                }
                if(Boolean.getBoolean("disable_xc16_dwarf_cf")) {
                    return;
                }
                //----
            case EM_DSPIC33A:
            case EM_MIPS:
            case EM_ARM:
            case EM_AVR8:
                flg = flg | true;
                break;
            // EM_MCHP_PIC, and any machine not listed, leaves flg false, so no call frame table is
            // built.
            case EM_MCHP_PIC:
                break;
        }
        if(!flg){
            return; // no call frame table for this machine
        }
        if (frameInfo == null) {
            if(m_Logger != null) {
                m_Logger.logp(Level.FINER, "ProgramFileElfDefault.class", "BuildCallFrameTable()", "No debug frame section in object file...\n");
            }
            return;
        }
        List<Byte> list = FastList.newList(frameInfo.length);
        CallFrameInfo.CIE cie = CallFrameInfo.getCIE();
        CallFrameInfo.FDE fde = CallFrameInfo.getFDE();
        boolean debug = false;
        // The assignment inside assert only runs when assertions are enabled.
        assert (debug = true); // set only when assertions are enabled
        for (int i = 0; i < frameInfo.length; ++i) {
            list.add(Byte.valueOf(frameInfo[ i]));
        }
        ListIterator<Byte> itFrameLst = list.listIterator();
        int nLastRefIdx = 0;
        while (itFrameLst.hasNext()) {
            nLastRefIdx = itFrameLst.nextIndex();
            len = FormatUtils.BytesToNumberIter(itFrameLst, 4, FormatUtils.eByteOrder.LSB.value());
            refCIE = FormatUtils.BytesToNumberIter(itFrameLst, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
            // Only the low 16 bits are tested for zero, and a length running past the end of the
            // section stops parsing of all remaining records.
            if ((len & 0xffff) == 0 || len > frameInfo.length - nLastRefIdx - 1) {   // Zero Length or Invalid length!!!
                m_Logger.logp(Level.FINER, "ProgramFileElfDefault.class", "BuildCallFrameTable()", "ZERO Length or Invalid Length record encountered!");
                break;
            }
            // A CIE id of all ones marks a CIE record; any other value is the offset of the CIE
            // that an FDE refers to.
            if ((refCIE & 0xffffffff) == 0xffffffff) { // CIE record
                byte CFVer = FormatUtils.BytesToNumberIter(itFrameLst, 1, FormatUtils.eByteOrder.LSB.value()).byteValue();
                // The augmentation string is read up to its zero terminator; more than 1000 bytes
                // would overflow this buffer.
                byte[] augmentations = new byte[1000];
                int idx = 0;
                while (itFrameLst.hasNext()) {
                    byte b = itFrameLst.next().byteValue();
                    if(b == 0) {
                        break;
                    }
                    augmentations[idx++] = b;
                }
                cie.lcaf = FormatUtils.DecodeLEB128Iter(itFrameLst, false).longValue();
                cie.ldaf = FormatUtils.DecodeLEB128Iter(itFrameLst, true).longValue();
                // Before version 3 the return address register is one byte; from version 3 on it
                // is an unsigned LEB128 value.
                if (CFVer < 3) {
                    cie.retaddr = FormatUtils.BytesToNumberIter(itFrameLst, 1, FormatUtils.eByteOrder.LSB.value()).byteValue();
                    if(magic == MDBMagic.EM_DSPIC30F || magic == MDBMagic.EM_DSPIC33A) {
                        assert(cie.retaddr > 16);
                    }
                } else {
                    cie.retaddr = FormatUtils.DecodeLEB128Iter(itFrameLst, false).byteValue();
                    if(magic == MDBMagic.EM_DSPIC30F || magic == MDBMagic.EM_DSPIC33A) {
                        assert(cie.retaddr > 16);
                    }
                }
                // The 4 subtracted is the length field itself, which the length does not include;
                // what is left is the size of the instruction bytes.
                len -= (itFrameLst.nextIndex() - nLastRefIdx - 4);
                cie.lsize = len;
                cie.v_instrs.clear();
                cie.v_instrs.addAll(FormatUtils.getBytesIter(itFrameLst, len));
                // CIEs are stored under their byte offset so FDEs can find them by refCIE.
                m_CallFrameInfo.Add(nLastRefIdx, new CallFrameInfo.CIE(cie));
            } else {    // Create FDE
                fde.lcie = refCIE;
                CallFrameInfo.CIE ref = m_CallFrameInfo.getCIERef(refCIE);
                fde.lstartaddr = FormatUtils.BytesToNumberIter(itFrameLst, 4, FormatUtils.eByteOrder.LSB.value());
                fde.lendaddr = fde.lstartaddr + FormatUtils.BytesToNumberIter(itFrameLst, 4, FormatUtils.eByteOrder.LSB.value());
                // For AVR8, FDE addresses are divided by the code alignment factor of the CIE they
                // reference, when that CIE is known and the factor is non-zero.
                if(MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8 && ref != null && ref.lcaf != 0L) {
                    fde.lstartaddr /= ref.lcaf;
                    fde.lendaddr /= ref.lcaf;
                }
                len -= (itFrameLst.nextIndex() - nLastRefIdx - 4);
                // An FDE with no instruction bytes keeps lsize and v_instrs from the previous FDE,
                // because the same fde object is reused and then copied.
                if(len > 0) {
                    fde.lsize = len;
                    fde.v_instrs.clear();
                    fde.v_instrs.addAll(FormatUtils.getBytesIter(itFrameLst, len));
                    
                }
                m_CallFrameInfo.Add(new CallFrameInfo.FDE(fde));
            }
        }
    }
    
    private void addHeapSize(ElfDebugInfo elfDebugInfo ) {
        Symbol s;
        long heapBase = -1;
        // The heap base is the address of the first special symbol named exactly "_heap".
        if(!elfDebugInfo.m_SpecialSymbols.isEmpty()) {
            Iterator i = elfDebugInfo.m_SpecialSymbols.iterator();
            while(i.hasNext()) {
                s = (Symbol) i.next();
                if(s.m_Symbol.compareTo("_heap") == 0) {
                    heapBase = s.Address();
                    break;
                }
            }

        }
        // A heap range is recorded only when "_heap" was found and the limit is above the base;
        // its length is limit minus base, e.g. 0x1800 - 0x1000 = 0x800 bytes starting at the
        // "_heap" address.
        if(heapBase != -1 && elfDebugInfo.m_lHeapLimit > elfDebugInfo.m_lHeapBase) {
            List<MemoryRange> liMemUsage = null;
            // With no memory usage map, nothing is recorded.
            if(m_MemoryUsage == null)    {
                return;
            } else if((liMemUsage = m_MemoryUsage.get(IProgramFile.ePragmaTypes.PRG_MEM_HEAP.value())) == null ) {
                List<MemoryRange> liMemRange = new ArrayList<> ();
                liMemRange.add( new MemoryRange(0x01, 0x01, heapBase, elfDebugInfo.m_lHeapLimit-elfDebugInfo.m_lHeapBase) );
                m_MemoryUsage.put(IProgramFile.ePragmaTypes.PRG_MEM_HEAP.value(), liMemRange);
            } else {
                liMemUsage.add( new MemoryRange(0x01, 0x01, heapBase, elfDebugInfo.m_lHeapLimit-elfDebugInfo.m_lHeapBase) );
            }
        }
    }


    /**
     * Adds the stack memory range to the memory usage if the stack info is available
     *
     * @param elfDebugInfo
     */
    private void addStackSize(ElfDebugInfo elfDebugInfo) {

        assert (null != elfDebugInfo.m_SpecialSymbols);

        long stackBase = -1;

        // An explicit stack base wins; only when it is zero or negative are the special symbols
        // searched, ARM looking for "_estack" and all others for "_stack".
        if (elfDebugInfo.m_lStackBase > 0) {
            stackBase = elfDebugInfo.m_lStackBase;
        } else if (!elfDebugInfo.m_SpecialSymbols.isEmpty()){
            if (MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM) {
                for(Symbol s : elfDebugInfo.m_SpecialSymbols) {
                    if (s.m_Symbol.compareTo("_estack")==0) {
                        stackBase = s.Address();
                        break;
                    }
                }
            } else {
                for (Symbol s : elfDebugInfo.m_SpecialSymbols) {
                    if (s.m_Symbol.compareTo("_stack")==0) {
                        stackBase = s.Address();
                        break;
                    }
                }    
            }
        }
        
        // A stackBase of zero or below means no base was found, so no stack range is recorded at
        // all.
        if (stackBase > 0) {

            ElfSectionHeader SecHdr = null;
            ElfSection elfSec = m_ElfReader.getELFSection(".stack");

            if (elfSec != null) {
                SecHdr = m_ElfReader.getELFSectionHeader(elfSec.getSectionIdx());
                assert (null != SecHdr);
                List<MemoryRange> liMemUsage = null;

                if (m_MemoryUsage != null) {
                    // The assignment inside the condition keeps any existing stack list so the new
                    // range is appended to it rather than replacing it.
                    if((liMemUsage = m_MemoryUsage.get(IProgramFile.ePragmaTypes.PRG_MEM_STACK.value())) == null) {

                        // Range from the start of the .stack section up to the stack base
                        List<MemoryRange> liMemRange = new ArrayList();

                        // A null header only reaches here with assertions off; skipping the add
                        // avoids dereferencing it, while the append branch below still relies on
                        // it being present.
                        if (SecHdr != null) {
                            // Length is the stack base minus the .stack start, e.g. sh_addr 0x1000
                            // and base 0x1800 give 0x800 bytes; a base below sh_addr yields a
                            // negative length.
                            liMemRange.add(new MemoryRange(1, 1, SecHdr.sh_addr, stackBase - SecHdr.sh_addr));
                            m_MemoryUsage.put(IProgramFile.ePragmaTypes.PRG_MEM_STACK.value(), liMemRange);
                        }
                    } else { // stack memory ranges already present. Appending the stack information.
                        liMemUsage.add(new MemoryRange(1, 1, SecHdr.sh_addr, stackBase - SecHdr.sh_addr));
                    }
                }
            }
        }
    }

    /**
     * Returns the address of the Frame Pointer.
     * -1 if frame pointer address is not available.
     *
     * @return frame pointer address, or -1
     */
    @Override
    public long getFPAddr() {

        // The 16-bit dsPIC check comes before the 32-bit one and both before the plain machine
        // tests, so the first matching family decides the address.
        if (MDBMagic.is16bitDSPIC(m_nMachine)) {
            // A frame pointer of -1 means none was read from the file, and the family default is
            // returned instead; m_nFramePtr starts at 0, so the default applies only once it is
            // set to -1.
            return ((m_nFramePtr != -1) ? m_nFramePtr : 0x1c);
        } else if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
            return ((m_nFramePtr != -1) ? m_nFramePtr : 0xC54);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_MIPS) {
            // MIPS and ARM always return fixed addresses and ignore m_nFramePtr.
            return (0x0078L);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM) {
            return (0x0034L);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8) {
            return ((m_nFramePtr != -1) ? m_nFramePtr : 0x1c);
        }

        // -1 tells callers no frame pointer address is known for this machine.
        return -1;
    }

    /**
     * Returns the address of the Stack Pointer.
     * -1 if stack pointer address is not available.
     *
     * @return stack pointer address, or -1
     */
    @Override
    public long getSPAddr() {
        if (MDBMagic.is16bitDSPIC(m_nMachine)) {
            // m_nStackPtr starts at -1, so until a value is stored the family default is returned.
            return ((m_nStackPtr != -1) ? m_nStackPtr : 0x001e);
        } else if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
            return ((m_nStackPtr != -1) ? m_nStackPtr : 0xC58);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_MIPS) {
            return (0x0074L);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM) {
            return (0x0034L);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8) {
            return ((m_nStackPtr != -1) ? m_nStackPtr : 0x001C);
        }

        // -1 tells callers no stack pointer address is known for this machine.
        return -1;
    }

    /**
     * Returns the debug format, which is always ELF here.
     *
     * @return IObjectInfo.eObjectType enum value
     */
    @Override
    public IObjectInfo.eObjectType getDebugFormat() {
        return IObjectInfo.eObjectType.ELF_TYPE;
    }

    /**
     * Releases the debug info, call frame info, reader and memory usage resources
     */
    @Override
    public void clearAllResources() {
        // Every NullPointerException raised while releasing is swallowed, so a failure part way
        // leaves the later resources uncleared.
        try {
            super.clearAllResources();
            if (null != m_ElfDebugInfo) {
                m_ElfDebugInfo.clean();
            }
            if (null != m_CallFrameInfo) {
                m_CallFrameInfo.Clean();
            }
            if (null != m_ElfReader) {
                m_ElfReader.clear();
            }
            if (null != m_MemoryUsage) {
                m_MemoryUsage.clear();
            }
        } catch (NullPointerException ex) {
        };

    }

    /**
     * Drops lookup tables and symbol strings used only while parsing; the debug info object itself
     * stays, so flash partition and image ID remain readable.
     */
    private void cleanAllParsingRelatedResources() {
        if (null != m_ExtendedSectionAttributes) {
            m_ExtendedSectionAttributes.clear();
        }
        if (null != sectionNameAddressMap) {
            sectionNameAddressMap.clear();
        }

        if (null != m_ElfDebugInfo) {
            // m_ElfSymbolTable is cleared, not nulled, so it must be non-null whenever
            // m_ElfDebugInfo is.
            m_ElfDebugInfo.m_ElfSymbolTable.clear();
            m_ElfDebugInfo.m_SymStrings = null;
            m_ElfDebugInfo.m_dwarfLocations = null;
            m_ElfDebugInfo.m_dwarfRanges = null;
        }
    }


    /**
     *Returns flashParition partition ID for current core
     *
     * @return flashParition; returns eProgramMemoryPartition.eDefaultPartition if not applicable
     */
    @Override
    public CommonEnumerations.eProgramMemoryPartition getFlashPartition() {
        return m_ElfDebugInfo != null ? m_ElfDebugInfo.getFlashPartition() : CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
    }

    /**
     * Returns -1 when no debug info has been loaded.
     */
    @Override
    public long getSlaveCorePartitionImageId() {
        return m_ElfDebugInfo != null ? m_ElfDebugInfo.getSlaveCoreImageID() : -1;
    }

    /**
     * Bit 0 of Filter resets the flash partition and slave core image ID to their defaults before
     * any symbols are loaded.
     */
    private void loadGlobalSymbols(int Filter, ElfDebugInfo elfDebugInfo) {

        if ((Filter & 1) != 0) {
            elfDebugInfo.setProgramMemoryPartition(CommonEnumerations.eProgramMemoryPartition.eDefaultPartition);
            elfDebugInfo.setSlaveCoreImageId(CommonEnumerations.eProgramMemorySlavePartitionIDDefault.eDefaultSlaveID.value());
        }

        // m_Magic must be set before this call; a null value throws from the switch.
        switch (m_Magic) {
            case EM_DSPIC30F:
            case EM_DSPIC33A:
            case EM_MIPS:
            case EM_ARM:
            case EM_AVR32:
                load16and32BitGlobalSymbols(Filter, elfDebugInfo);
                break;
            case EM_MCHP_PIC:
            case EM_AVR8:
                load8BitGlobalSymbols(Filter, elfDebugInfo);
                break;
            // Any other machine loads no global symbols; the assertion flags it only when
            // assertions are on.
            default:
                assert (false) : "Error! unexpected arcbitecture!!!";
                break;
        }
    }


    /**
     * Reads ELF symbols into elfDebugInfo under a bit mask: bit 0 collects special symbols and
     * stack limits, bit 1 fills m_SymbolTable; m_ElfReader must be set before bit 1 is used.
     */
    private void load8BitGlobalSymbols(int filter, ElfDebugInfo elfDebugInfo){
        // A null elfDebugInfo does nothing, and symbols are read only when both the ELF symbol
        // list and its string table are present.
        if (elfDebugInfo != null){
            // Initialize the symbol table
            if (elfDebugInfo.m_SymbolTable == null) {
                // The scope block is created once, using the frame pointer, stack pointer and
                // machine already stored in elfDebugInfo, and is reused when it already exists.
                elfDebugInfo.m_SymbolTable = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine);
            }

            // Extract global 8-bit symbols and place them into the symbol table
            if ((elfDebugInfo.m_ElfSymbolTable != null) && (elfDebugInfo.m_SymStrings != null)) {
                // p1 matches names starting with three underscores; p2 is compiled but never used
                // below.
                Pattern    p1 = Pattern.compile("^\\_{3}.*");
                Pattern    p2 = Pattern.compile("^\\_{2}.*");


                ListIterator<ElfSymbolTable> it = elfDebugInfo.m_ElfSymbolTable.listIterator();
                while (it.hasNext()) {
                    ElfSymbolTable elfSymbol = it.next();

                    // The name is read from the string table at the symbol's st_name offset; the
                    // later null assertion runs only after indexOf has already been called on it.
                    String symbolName = elfDebugInfo.m_SymStrings.getString(elfSymbol.st_name);
                    // Names containing "@" are skipped before any filter is applied, so neither
                    // special symbols nor the table receive them.
                    if(symbolName.indexOf("@") != -1){
                        continue;
                    }

                    assert symbolName != null;


                    // Bit 0 of the filter collects only the named toolchain and runtime symbols
                    // into m_SpecialSymbols; the branches are exclusive, so each name matches at
                    // most the first test that fits.
                    if ((filter & 1) != 0) {
                        if(ElfSymbolTable.ELF32_ST_TYPE(elfSymbol.st_info) == ElfSymbolTable.eSymType.STT_FUNC.value() && symbolName.equals("_main")){
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("__accesstop") == 0){
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("__smallconst") == 0 ||
                                symbolName.compareTo("__mediumconst") == 0){
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("__ramtop") == 0){ // end of the ram
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("fpbase") == 0){ // frame pointer
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("__stringtab") == 0 ||
                                symbolName.compareTo("__stringbase") == 0){ // string table base
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("___latbits") == 0){
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("___extmem_base") == 0){
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.substring(0).compareTo("__SP_L__") == 0 ||
                                symbolName.substring(0).compareTo("__SP_H__") == 0){ // stack pointer registers
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.substring(0).compareTo("__SP_init") == 0 ||
                                symbolName.substring(0).compareTo("__SPLIM_init") == 0 ||
                                symbolName.substring(0).compareTo("_stack") == 0 ||
                                symbolName.substring(0).compareTo("__stack") == 0 ||
                                symbolName.substring(0).compareTo("__data_end") == 0){ // stack pointer initialization
                            // AVR sets an offset of 0x800000 for RAM symbols
                            String symbol = symbolName;
                            long address = elfSymbol.st_value;
                            // On AVR8, "__data_end" becomes the stack limit with the 0x800000 RAM
                            // offset masked off, e.g. 0x800100 becomes 0x100; "__stack" is renamed
                            // to "__SP_init" but keeps its address unchanged.
                            if(MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8){
                                if(symbolName.substring(0).compareTo("__data_end") == 0){
                                    symbol = "__SPLIM_init";
                                    // mask off address offset
                                    address = address & ~0x800000;
                                }
                                else if(symbolName.substring(0).compareTo("__stack") == 0){
                                    symbol = "__SP_init";
                                }
                            }
                            // Tests the possibly renamed symbol, so on AVR8 "__data_end" sets
                            // m_lStackLimit and "__stack" sets m_lStackBase; on other machines
                            // "__stack" and "__data_end" set neither field and are only recorded
                            // as special symbols.
                            if(symbol.substring(0).compareTo("__SPLIM_init") == 0){
                                elfDebugInfo.m_lStackLimit = address;
                            }
                            else if(symbol.substring(0).compareTo("_stack") == 0 ||
                                    symbol.substring(0).compareTo("__SP_init") == 0){
                                // this may not be the real stack base, but it is the default one
                                elfDebugInfo.m_lStackBase = address;
                            }
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(address, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbol));
                        }else if(symbolName.length() >= 7 && symbolName.substring(0,7).compareTo("__MPLAB") == 0 ||
                                symbolName.length() >= 9 && symbolName.substring(0, 9).compareTo("__ICD2RAM") == 0){ // MPLAB specific symbols
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.length() >= 6 && symbolName.contains("_LOG_") ||
                                symbolName.length() >= 8 && symbolName.contains("_TRACE_")) { // logging and trace symbols
                            // Unlike the fixed names above, these symbols take their memory type
                            // from the section index rather than always FILE_REGISTER.
                            Matcher m1 = p1.matcher(symbolName);
                            String sbsym = elfDebugInfo.m_SymStrings.getString(elfSymbol.st_name);
                            // A name with three or more leading underscores has one underscore
                            // stripped, e.g. "___LOG_x" is stored as "__LOG_x"; names with fewer
                            // keep their spelling.
                            if (m1.matches()) {
                                sbsym = sbsym.substring(1);
                            }
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  getMemType(elfSymbol.st_shndx), sbsym));

                        }else if(symbolName.contains("__DCByte") ||
                                symbolName.contains("__DCDelay")) { // buffer vs bank kernel resource

                            String sbsym = elfDebugInfo.m_SymStrings.getString(elfSymbol.st_name);
                            Matcher m1 = p1.matcher(symbolName);
                            if (m1.matches()) {
                                sbsym = sbsym.substring(1);
                            }

                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  getMemType(elfSymbol.st_shndx), sbsym));

                        }else if(symbolName.substring(0).compareTo("private_device_buffer") == 0 ||
                                symbolName.substring(0).compareTo("_text_end") == 0) { // device buffer, so it doesn't get resolved to LAB
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  getMemType(elfSymbol.st_shndx), symbolName));
                        }
                    }  // end 8bit global symbols

                    // Bit 1 of the filter loads the symbol table proper; it runs independently of
                    // bit 0, so one ELF symbol can be both a special symbol and a table entry.
                    if ((filter & 2) != 0) {

                        // Global data objects in a real section (index above SHN_UNDEF and below
                        // SHN_LORESERVE) are added once per name; the section alignment passed for
                        // address adjustment is at least 1, so an sh_addralign of 0 is treated as
                        // 1.
                        if((ElfSymbolTable.ELF32_ST_BIND(elfSymbol.st_info) == ElfSymbolTable.eSymBinding.STB_GLOBAL.value()) &&
                                (ElfSymbolTable.ELF32_ST_TYPE(elfSymbol.st_info) == ElfSymbolTable.eSymType.STT_OBJECT.value()) &&
                                (elfSymbol.st_shndx > ElfSection.eSectionSpecialIdx.SHN_UNDEF.value()) && (elfSymbol.st_shndx < ElfSection.eSectionSpecialIdx.SHN_LORESERVE.value())) {
                            // SymbolExists keeps the first entry for a name; later duplicates,
                            // such as a local with the same name, are skipped in each branch.
                            if (!elfDebugInfo.SymbolExists(symbolName)) {
                                ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(elfSymbol.st_shndx);
                                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(
                                        adjustAVRAddressOffsetOrAlignment(elfSymbol.st_value, Math.max(1, SecHdr.sh_addralign)),
                                                SymbolType.eSymbolClasses.SC_EXT.value(),
                                                SymbolType.eFundamentalType.ST_NULL.value(),
                                                elfSymbol.st_size,
                                                getMemType(SecHdr),
                                                symbolName));
                            }
                        }
                        else if (!isInvalid(symbolName) &&
                                ((ElfSymbolTable.ELF32_ST_BIND(elfSymbol.st_info) == ElfSymbolTable.eSymBinding.STB_LOCAL.value()  ||
                                        (ElfSymbolTable.ELF32_ST_BIND(elfSymbol.st_info) == ElfSymbolTable.eSymBinding.STB_GLOBAL.value()  )) &&
                                (ElfSymbolTable.ELF32_ST_TYPE(elfSymbol.st_info) == ElfSymbolTable.eSymType.STT_FUNC.value() || ElfSymbolTable.ELF32_ST_TYPE(elfSymbol.st_info) == ElfSymbolTable.eSymType.STT_NOTYPE.value())  &&
                                (elfSymbol.st_shndx > ElfSection.eSectionSpecialIdx.SHN_UNDEF.value()) &&
                                (elfSymbol.st_shndx < ElfSection.eSectionSpecialIdx.SHN_LORESERVE.value())))
                        {
                            if (!elfDebugInfo.SymbolExists(symbolName)) {
                                ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(elfSymbol.st_shndx);

                                // Names with exactly one leading underscore are kept as
                                // program-memory labels and also recorded as special symbols;
                                // names with none or with two or more go in only as external
                                // symbols with the section's memory type.
                                if (symbolName.startsWith("_") && !symbolName.startsWith("__")){
                                    Symbol symbol = new Symbol(
                                            adjustAVRAddressOffsetOrAlignment(elfSymbol.st_value, Math.max(1, SecHdr.sh_addralign)),
                                            SymbolType.eSymbolClasses.SC_LABEL.value(),
                                            SymbolType.eFundamentalType.ST_NULL.value(),
                                            elfSymbol.st_size,
                                            ISymbol.eSymbolMemory.PROGRAM,
                                            symbolName);
                                    elfDebugInfo.m_SymbolTable.InsertSymbol(symbol);
                                    elfDebugInfo.m_SpecialSymbols.add(symbol);
                                }else{
                                    Symbol symbol = new Symbol(
                                            adjustAVRAddressOffsetOrAlignment(elfSymbol.st_value, Math.max(1, SecHdr.sh_addralign)),
                                            SymbolType.eSymbolClasses.SC_EXT.value(),
                                            SymbolType.eFundamentalType.ST_NULL.value(),
                                            elfSymbol.st_size,
                                            getMemType(SecHdr),
                                            symbolName);
                                    elfDebugInfo.m_SymbolTable.InsertSymbol(symbol);
                                }
                            }
                        }
                        // Global untyped symbols with section index SHN_ABS, such as special
                        // function registers, are added with their absolute addresses.
                        else if(!isInvalid(symbolName) &&
                                (ElfSymbolTable.ELF32_ST_BIND(elfSymbol.st_info) == ElfSymbolTable.eSymBinding.STB_GLOBAL.value()  ) &&
                                (ElfSymbolTable.ELF32_ST_TYPE(elfSymbol.st_info) == ElfSymbolTable.eSymType.STT_NOTYPE.value() )  &&
                                (elfSymbol.st_shndx == ElfSection.eSectionSpecialIdx.SHN_ABS.value()))
                        {
                            if (!elfDebugInfo.SymbolExists(symbolName)) {
                                // For SHN_ABS symbols the section header is looked up with the
                                // SHN_ABS index itself; when getMemType gives null for it, the
                                // memory type falls back to PROGRAM, and a zero size becomes 1.
                                ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(elfSymbol.st_shndx);
                                // make zero-sized symbols byte-sized
                                Symbol symbol = new Symbol(
                                        adjustAVRAddressOffsetOrAlignment(elfSymbol.st_value, Math.max(1, SecHdr.sh_addralign)),
                                        SymbolType.eSymbolClasses.SC_LABEL.value(),
                                        SymbolType.eFundamentalType.ST_NULL.value(),
                                        Math.max(1, elfSymbol.st_size),
                                        Optional.ofNullable(getMemType(SecHdr)).orElse(ISymbol.eSymbolMemory.PROGRAM),
                                        symbolName);
                                // symbols with two leading underscores
                                // ie "__undefined_vector"
                                if(symbolName.startsWith("__")){
                                    // avoid symbols that share the same address
                                    if(!elfDebugInfo.m_SymbolTable.m_Symbols.stream().anyMatch( currentsym -> {
                                        // Only the first "__" absolute symbol at a given address
                                        // goes into the symbol table, so a later alias at the same
                                        // address is left out of it; it is still added to the
                                        // special symbols below.
                                        return currentsym.Address() == symbol.Address();
                                    })){
                                        elfDebugInfo.m_SymbolTable.InsertSymbol(symbol);
                                    }
                                }
                                else{
                                    elfDebugInfo.m_SymbolTable.InsertSymbol(symbol);
                                }
                                elfDebugInfo.m_SpecialSymbols.add(symbol);
                            }
                        }

                    } // load local symbols + global non 8bit
                }
            }
        }

    }
 // table of custom program section attributes
  
  
  // Utility class for tracking section map entries for register space symbols
  private final class RegSectionEntry implements Comparable<Object> {
    public long secSize = 0;
    public String name;
    public long addr;
    public int derivedSize = 0;
    Symbol symref = null;
    public RegSectionEntry(String name, long addr, long secSize, Symbol symref) {
      this.name = name;
      this.addr = addr;
      this.symref = symref;
      this.secSize = secSize;
    }
    @Override
    public int compareTo(Object t) {
      if (t instanceof RegSectionEntry) {
        // The long address difference is narrowed to int, so the sign of the result gives the
        // order only while two addresses in one section are within int range of each other.
        return (int) (this.addr - ((RegSectionEntry)t).addr);
      }
      return 0;
    }
  }

  // Groups register space symbol entries by the start address of their section
  private final class RegSectionMap {
    Map<Long, ArrayList<RegSectionEntry>> SectionMap = new HashMap();
    public ArrayList<RegSectionEntry> getRegSection(long key) {
      return SectionMap.get(key);
    }
    public int getNumSection() {
      return SectionMap.size();
    }
    public Set<Long> getKeys() {
      return SectionMap.keySet();
    }
    /**
     * The first symbol seen for a section start address creates that address's list. Later symbols
     * are appended in table order and sorted later.
     */
    public void addSectionEntry(String name, long addr, long secBeginAddr, long secSize, Symbol symref) {
      ArrayList<RegSectionEntry> mapList = SectionMap.get(secBeginAddr);
      if (mapList != null) {
        mapList.add(new RegSectionEntry(name, addr, secSize, symref));
      } else {
        SectionMap.put(secBeginAddr, new ArrayList<RegSectionEntry>());
        mapList = SectionMap.get(secBeginAddr);
        mapList.add(new RegSectionEntry(name, addr, secSize, symref));
      }
    }
  }

  /**
   * Walks the ELF symbol table once. Under bit 1 of Filter it collects the special symbols (entry,
   * main, reset, stack, heap, partition, tool markers, ARM mapping symbols). Under bit 2 it fills
   * the scope symbol table and the executable symbol map, then derives sizes for zero-size
   * register variables. It does nothing when elfDebugInfo is null or the symbol table or string
   * table is missing.
   */
  private void load16and32BitGlobalSymbols(int Filter, ElfDebugInfo elfDebugInfo)
  {
      Pattern ARM_GCC_DATA_SYMBOL_PATTERN = Pattern.compile("\\$[d]");
      Pattern ARM_GCC_INSTRUCTION_SYMBOL_PATTERN = Pattern.compile("\\$[at]");
      // Bit 1 of Filter loads the special symbols and bit 2 loads data and executable symbols. The
      // assert accepts only values whose two low bits select at least one of them.
      assert (((Filter & 3) == 1) || ((Filter & 3) == 2) || (Filter == 3)); // Masked off option flags to verify validity of input
      RegSectionMap regSecMap = new RegSectionMap();
      int SecUsedSize;								
      RegSectionEntry prevEntry;
      RegSectionEntry entry;
      if(elfDebugInfo != null) {
        if (elfDebugInfo.m_SymbolTable == null)
        {
            elfDebugInfo.m_SymbolTable = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine);						// Create blank scope table
        }
        // Extended attributes are collected again on every load, so entries from an earlier file
        // cannot leak into this one.
        if(m_ExtendedSectionAttributes != null) {
          m_ExtendedSectionAttributes.clear();
        }
        if(elfDebugInfo.m_ElfSymbolTable != null && elfDebugInfo.m_SymStrings != null) {
          ListIterator<ElfSymbolTable> it = elfDebugInfo.m_ElfSymbolTable.listIterator();
          Pattern p3 = Pattern.compile("^\\_{3}.*");

          Pattern.compile("^\\_{2}.*");
          String sbsymstr;
          if ((Filter & 1) != 0) {
            // The partition and slave image ID start at their defaults here. A __FLASH_PARTITION
            // or __DUAL_PARTITION symbol found later in the table overrides the partition.
            elfDebugInfo.setProgramMemoryPartition(eProgramMemoryPartition.eDefaultPartition);
            elfDebugInfo.setSlaveCoreImageId(eProgramMemorySlavePartitionIDDefault.eDefaultSlaveID.value());
            // set up the dsPIC33 slave core image information
            setDSPIC33SlaveImageInfo(elfDebugInfo);
            // The ARM mapping symbol map is cleared before the walk because it is keyed only by
            // address.
            elfDebugInfo.m_gcc_arm_exec_space_symbols_map.clear();

            // Insert the elf entry address into the special symbol table
            try {
              ElfHeader elfHdr = getElfHeaderFromDebugFile(elfDebugInfo.m_DebugFile);
              if(elfHdr != null) {
                // The entry address is recorded with a size of 4 for 32-bit files and 8 for 64-bit
                // files. If the header cannot be read, the error is logged and the rest of the
                // load goes on without it.
                elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfHdr.e_entry, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), elfHdr.is32Bit()? 4 : 8, eSymbolMemory.UNKNOWN, "__entry_address"));
              }
            } catch (ProgramFileProcessingException ex) {
              MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            }            
          }
            while (it.hasNext()) {
              ElfSymbolTable esb = it.next();
              sbsymstr = elfDebugInfo.m_SymStrings.getString(esb.st_name);
              // Symbols with no name string are of no use in any lookup below, so they are skipped
              // before both filters.
              if (sbsymstr.isEmpty()) {
                continue;
              }
              if ((Filter & 1) != 0) {
                int type = ElfSymbolTable.ELF32_ST_TYPE(esb.st_info);

                // main or _main counts only as a function or untyped symbol at a non-zero address.
                // A function gets derived type 64. An untyped symbol gets ST_NON.
                if (((type == eSymType.STT_FUNC.value()) || (type == ElfSymbolTable.eSymType.STT_NOTYPE.value())) && (esb.st_value != 0)
                        && ((sbsymstr.equals("main")) || (sbsymstr.equals("_main")))) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), type == eSymType.STT_FUNC.value() ? 64L : eDerivedType.ST_NON.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if (sbsymstr.equals("_reset")) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if (((sbsymstr.equals("Reset_Handler")) && MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM) || ((sbsymstr.equalsIgnoreCase("resethandler")) && MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM)) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_LABEL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_LABEL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, "__Reset_Handler"));

                }
                else if (((type == eSymType.STT_FUNC.value()) || (type == ElfSymbolTable.eSymType.STT_NOTYPE.value())) && (esb.st_value != 0)
                        && ((sbsymstr.equals("ProgramPage")) || (sbsymstr.equalsIgnoreCase("ProgramPage")))) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), type == eSymType.STT_FUNC.value() ? 64L : eDerivedType.ST_NON.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if ((sbsymstr.equals("__isr_vector")) && MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if (sbsymstr.substring(0).compareTo("__FLASH_PARTITION") == 0) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsymstr.toString()));
                  // The symbol's value, not its address meaning, selects the program memory
                  // partition.
                  elfDebugInfo.setProgramMemoryPartition(eProgramMemoryPartition.get((int)esb.st_value));
                }
                else if (sbsymstr.substring(0).compareTo("__DUAL_PARTITION") == 0) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsymstr.toString()));
                  elfDebugInfo.setProgramMemoryPartition(eProgramMemoryPartition.get((int)esb.st_value));
                }
                else if ((sbsymstr.substring(0).compareTo("__SP_init") == 0) ||
                        (sbsymstr.substring(0).compareTo("__SPLIM_init") == 0) ||
                        (sbsymstr.substring(0).compareTo("_estack") == 0) ||
                        (sbsymstr.substring(0).compareTo("__StackTop") == 0) ||
                        (sbsymstr.substring(0).compareTo("_stack") == 0) ||
                        (sbsymstr.substring(0).compareTo("_sstack") == 0) ||
                        (sbsymstr.substring(0).compareTo("_cstack") == 0) ||
                        (sbsymstr.substring(0).compareTo("_sysstack") == 0)) {
                  // Stack limit aliases are normalised to __SPLIM_init and stack top aliases to
                  // __SP_init. The symbol is then also added under its own name, so both spellings
                  // resolve.
                  if ((sbsymstr.substring(0).compareTo("__SPLIM_init") == 0)
                          || (sbsymstr.substring(0).compareTo("_sstack") == 0)
                          || (sbsymstr.substring(0).compareTo("_sysstack") == 0)) {
                    elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, "__SPLIM_init"));
                    elfDebugInfo.m_lStackLimit = esb.st_value;
                  } else if ((sbsymstr.substring(0).compareTo("_cstack") == 0)
                          || (sbsymstr.substring(0).compareTo("_stack") == 0)
                          || (sbsymstr.substring(0).compareTo("_estack") == 0)
                          || (sbsymstr.substring(0).compareTo("__StackTop") == 0)
                          || (sbsymstr.substring(0).compareTo("__SP_init") == 0)) {
                    elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, "__SP_init"));
                    elfDebugInfo.m_lStackBase = esb.st_value;
                  }
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if ((sbsymstr.substring(0).contains("_heap"))
                        || (sbsymstr.substring(0).compareTo("_sheap") == 0)
                        || (sbsymstr.substring(0).compareTo("_eheap") == 0)) {
                  String commonName = sbsymstr.toString();
                  if (sbsymstr.substring(0).compareTo("_eheap") == 0
                          || sbsymstr.substring(0).compareTo("__eheap") == 0) {
                    commonName = "_eheap";
                    elfDebugInfo.m_lHeapLimit = esb.st_value;
                  } else if ((sbsymstr.substring(0).compareTo("_heap") == 0)
                          || (sbsymstr.substring(0).compareTo("_sheap") == 0)
                          || (sbsymstr.substring(0).compareTo("__heap") == 0)) {
                    commonName = "_heap";
                    elfDebugInfo.m_lHeapBase = esb.st_value;
                  }
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, commonName));
                }
                else if (sbsymstr.substring(0).contains("__ext_attr_")) {
                  // The map is created lazily, so it stays null for files that have no __ext_attr_
                  // symbols.
                  if(m_ExtendedSectionAttributes == null) {
                    m_ExtendedSectionAttributes = new HashMap<>();
                  }
                  m_ExtendedSectionAttributes.put(sbsymstr.toString(), esb.st_value);
                }
                else if (((sbsymstr.length() >= 7) && (sbsymstr.substring(0, 7).compareTo("__MPLAB") == 0))
                        || ((sbsymstr.length() >= 9) && (sbsymstr.substring(0, 9).compareTo("__ICD2RAM") == 0))) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if ((sbsymstr.substring(0).compareTo("private_device_buffer") == 0)
                        || (sbsymstr.substring(0).compareTo("_text_end") == 0)) {
                  // Unlike the other special symbols, this one stores the section index in the
                  // size slot.
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_shndx, getMemType(esb.st_shndx), sbsymstr.toString()));
                }
                else if (sbsymstr.substring(0).compareTo("__ITMethod") == 0) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsymstr.toString()));
                }
                else if (((sbsymstr.length() >= 6) && (sbsymstr.substring(0, 6).compareTo("__LOG_") == 0))
                        || ((sbsymstr.length() >= 8) && (sbsymstr.substring(0, 8).compareTo("__TRACE_") == 0))) {
                  String sbsym = elfDebugInfo.m_SymStrings.getString(esb.st_name);
                  // A name that starts with three underscores loses one of them, so it is recorded
                  // with two.
                  Matcher match3uscore = p3.matcher(sbsymstr);
                  if (match3uscore.matches()) {
                    sbsym = sbsym.substring(1);
                  }
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsym.toString()));
                }
                else if (sbsymstr.contains("__DCWord") || sbsymstr.contains("__DCDelay")) {
                  String sbsym = elfDebugInfo.m_SymStrings.getString(esb.st_name);
                  Matcher match3uscore = p3.matcher(sbsymstr);
                  if (match3uscore.matches()) {
                    sbsym = sbsym.substring(1);
                  }
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsym.toString()));
                }
                else if ((sbsymstr.substring(0).compareTo("__PCSAMPLING_") == 0)
                        || (sbsymstr.substring(0).compareTo("__FUNCLEVELPROF_") == 0)) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsymstr.toString()));
                }
                else if (sbsymstr.substring(0).compareTo("__tls_base") == 0) {
                  elfDebugInfo.tls_base_address = esb.st_value;
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsymstr.toString()));
                }
                else if (ARM_GCC_DATA_SYMBOL_PATTERN.matcher(sbsymstr).matches()) {
                  //looking for GCC_ARM symbols defined as $d (data symbols for instruction space)
                  if(m_ElfReader == null) {
                    continue;
                  }
                  ElfSectionHeader sec = m_ElfReader.getELFSectionHeader(esb.st_shndx);
                  // ARM $d, $a and $t mapping symbols count only inside executable sections. Each
                  // one is kept with its section's address, alignment and size, keyed by its
                  // value. A later symbol at the same address replaces an earlier one.
                  if (sec.isValidSection() && sec.isExecutableSection()) {
                    //we have a possible data symbol, as defined by ARM GCC compiler
                    ElfSectionInfo secInfo = new ElfSectionInfo(esb.st_shndx, sec.sh_addr, sec.sh_addralign, sec.sh_size);
                    Symbol s = new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.PROGRAM, sbsymstr, secInfo);
                    elfDebugInfo.m_gcc_arm_exec_space_symbols_map.put(esb.st_value, s);
                  }
                }
                //looking for GCC_ARM symbols defined as $a or $t (instruction symbols for instruction space)
                else if (ARM_GCC_INSTRUCTION_SYMBOL_PATTERN.matcher(sbsymstr).matches()) {
                  ElfSectionHeader sec = m_ElfReader.getELFSectionHeader(esb.st_shndx);
                  if (sec.isValidSection() && sec.isExecutableSection()) {
                    //we have a possible instruction symbol, as defined by ARM GCC compiler
                    ElfSectionInfo secInfo = new ElfSectionInfo(esb.st_shndx, sec.sh_addr, sec.sh_addralign, sec.sh_size);
                    Symbol s = new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.PROGRAM, sbsymstr, secInfo);
                    elfDebugInfo.m_gcc_arm_exec_space_symbols_map.put(esb.st_value, s);
                  }
                }
              }

              if ((Filter & 2) != 0) {
                // Global data objects that lie in a real section
                if ((ElfSymbolTable.ELF32_ST_BIND(esb.st_info) == ElfSymbolTable.eSymBinding.STB_GLOBAL.value())
                        && (ElfSymbolTable.ELF32_ST_TYPE(esb.st_info) == ElfSymbolTable.eSymType.STT_OBJECT.value())
                        && ((esb.st_shndx > ElfSection.eSectionSpecialIdx.SHN_UNDEF.value()) && (esb.st_shndx < ElfSection.eSectionSpecialIdx.SHN_LORESERVE.value()))) {

                  // Eliminate those symbols we already have
                  if (!elfDebugInfo.SymbolExists(sbsymstr.toString(), Optional.of(true))) 
                  {
                    ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(esb.st_shndx);
                    if ((SecHdr != null) && (SecHdr.isValidSection()))
                    {
                        // dsPIC symbols outside .text in no-load legacy sections lose their leading underscore
                        String secName = SecHdr.name;
                        if(secName != null) {
                          // On 16- or 32-bit dsPIC, a symbol outside any .text section whose
                          // section carries the legacy no-load flag loses one leading underscore.
                          // For example, _buf becomes buf.
                          if ((MDBFileMagic.is16or32bitDSPIC(m_nMachine, m_nElfFlags)) && (!secName.startsWith(".text"))
                                  && ((SecHdr.sh_flags & eSectionFlags.SHF_NOLOAD_LEGACY.value()) == eSectionFlags.SHF_NOLOAD_LEGACY.value())) {
                            if (sbsymstr.startsWith("_")) {
                              sbsymstr = sbsymstr.substring(1);
                            }
                          }
                        }
                        // The symbol is inserted before the PSV check, so it appears in the table
                        // even when it is not tracked as a register variable.
                        Symbol symref = elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(SecHdr), sbsymstr));

                        // Only symbols in PSV sections or in packed flash go on as register variables
                        if (((SecHdr.sh_flags & eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()) != eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()))
                        {
                            long extAttrFlags = getExtendedAttributeSectionFlags(sbsymstr);
                            if (((extAttrFlags & eExtendedAttrSectionFlags.EXT_SEC_ATTR_PACKED_FLASH.value()) == 0))
                            {
                              continue;
                            }
                        }
                        if (symref.m_Memory == null || symref.m_Memory == eSymbolMemory.UNKNOWN) {
                          evaluateMemoryTypeSettings(symref, elfDebugInfo);
                        }
                        // Only symbols that have no size of their own are queued for size
                        // derivation from their neighbours.
                        if (symref.m_lSize == 0) {
                          regSecMap.addSectionEntry(sbsymstr.toString(), esb.st_value, SecHdr.sh_addr, SecHdr.sh_size, symref);
                        }
                      }
                    }
                  } else if(!isInvalidExecutableLabel(sbsymstr.toString()) && ((ElfSymbolTable.ELF32_ST_BIND(esb.st_info) == ElfSymbolTable.eSymBinding.STB_LOCAL.value())
                          || (ElfSymbolTable.ELF32_ST_BIND(esb.st_info) == ElfSymbolTable.eSymBinding.STB_GLOBAL.value())
                          || (ElfSymbolTable.ELF32_ST_BIND(esb.st_info) == ElfSymbolTable.eSymBinding.STB_WEAK.value()))
                        && ((ElfSymbolTable.ELF32_ST_TYPE(esb.st_info) == ElfSymbolTable.eSymType.STT_FUNC.value())
                        || (ElfSymbolTable.ELF32_ST_TYPE(esb.st_info) == ElfSymbolTable.eSymType.STT_NOTYPE.value()))
                        && ((esb.st_shndx > ElfSection.eSectionSpecialIdx.SHN_UNDEF.value()) && (esb.st_shndx < ElfSection.eSectionSpecialIdx.SHN_LORESERVE.value())) && !elfDebugInfo.SymbolExists(sbsymstr.toString(), Optional.of(true))) {
                      ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(esb.st_shndx);
                      // Labels in executable PROGBITS sections go into the executable map. All
                      // other labels fall through to the data handling below.
                      if ((SecHdr != null) && ((SecHdr.sh_type & eSectionTypes.SHT_PROGBITS.value()) == eSectionTypes.SHT_PROGBITS.value()) &&
                              ((SecHdr.sh_flags & eSectionFlags.SHF_EXECINSTR.value()) == (eSectionFlags.SHF_EXECINSTR.value())))
                      {
                          eSymbolMemory mem = null;
                          mem = getMemType(SecHdr);
                          String name = elfDebugInfo.m_SymStrings.getString(esb.st_name);
                          if( name.length() > 0 ) {
                            Symbol symbol = null;
                            // Several labels at one address share a single entry whose name is the
                            // labels joined by ", ". A name starting with __ goes first. For
                            // example, foo followed by __bar gives "__bar, foo".
                            if((symbol = elfDebugInfo.m_executableSymbolsMap.get(esb.st_value)) != null) {
                              if (name.startsWith("__")) {
                                symbol.m_Symbol = name + ", " + symbol.m_Symbol;
                              } else {
                                symbol.m_Symbol += ", " + name;
                              }
                            } else {
                              elfDebugInfo.m_executableSymbolsMap.put(esb.st_value, new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), SymbolType.setFcnType(eFundamentalType.ST_NULL.value()), esb.st_size, mem, sbsymstr.toString()));
                            }
                          }
                      }
                      else
                      {    
                        if ((SecHdr != null) && (SecHdr.isValidSection()))
                        {
                            String secName = SecHdr.name;
                            if(secName != null) {
                              if ((MDBFileMagic.is16or32bitDSPIC(m_nMachine, m_nElfFlags)) && (!secName.startsWith(".text"))
                                      && ((SecHdr.sh_flags & eSectionFlags.SHF_NOLOAD_LEGACY.value()) == eSectionFlags.SHF_NOLOAD_LEGACY.value())) {
                                if (sbsymstr.startsWith("_")) {
                                  sbsymstr = sbsymstr.substring(1);
                                }
                              }
                            }
                            // Labels outside executable sections are entered as static symbols.
                            Symbol symref = elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(esb.st_value, eSymbolClasses.SC_STAT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(SecHdr), sbsymstr));

                            // Only symbols in PSV sections, in packed flash or in writable sections go on
                            if (((SecHdr.sh_flags & eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()) != eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()))
                            {
                              long extFlags = getExtendedAttributeSectionFlags(sbsymstr);
                              
                              if(((extFlags & eExtendedAttrSectionFlags.EXT_SEC_ATTR_PACKED_FLASH.value()) == 0)
                                      && ((SecHdr.sh_flags & eSectionFlags.SHF_WRITE.value()) != eSectionFlags.SHF_WRITE.value())) 
                              {   
                                continue;
                              } 
                            }
                            // Program memory is re-evaluated here as well, because a label can be
                            // typed by its section as program memory even though it lives in a
                            // register space section.
                            if (symref.m_Memory == null || symref.m_Memory == eSymbolMemory.UNKNOWN 
                                    || (symref.m_Memory == eSymbolMemory.PROGRAM)) {
                              evaluateMemoryTypeSettings(symref, elfDebugInfo);
                            } 
                            if (symref.m_lSize == 0)
                            {
                              regSecMap.addSectionEntry(sbsymstr.toString(), esb.st_value, SecHdr.sh_addr, SecHdr.sh_size, symref);
                            }  
                        }
                      }
                    }
                }
              }
            // Now assign sizes to the labeled variables
            if (regSecMap.getNumSection() != 0) {
              SecUsedSize = 0;
              prevEntry = null;
              entry = null;

              Iterator it2 = regSecMap.getKeys().iterator();
              while (it2.hasNext()) {
                long l1 = (Long) it2.next();
                // The size used so far restarts for each section, because sizes never carry across
                // sections.
                SecUsedSize = 0;
                prevEntry = null;
                entry = null;
                ArrayList<RegSectionEntry> sec = regSecMap.getRegSection(l1);
                if (sec.get(0) instanceof Comparable) {
                  Collections.sort(sec);
                } else {  // for debugging
                  m_Logger.logp(java.util.logging.Level.FINER, this.getClass().getName(),
                          "load16And32BitGlobalSymbols()",
                          "Error! The object registerSectionMap requires sorting by address. It does not appear to implement the [Comparable] interface. Has it been modified");
                }
                ListIterator<RegSectionEntry> lit = null;
                if (sec != null) {
                  lit = sec.listIterator();
                }
                // each entry gets the distance to the next one; the last gets the rest of the section
                while (lit != null && lit.hasNext()) {
                  // Calling previous() and then next() reads the previous entry without moving the
                  // cursor. The first pass only records the first entry.
                  if (lit.hasPrevious()) {
                    prevEntry = lit.previous();
                    entry = lit.next();
                  } else {
                    prevEntry = lit.next();
                    continue;
                  }
                  if (lit.hasNext()) {
                    entry = lit.next();
                    // Entries at equal addresses get no size from each other and add nothing to
                    // the space used.
                    if (entry.addr > prevEntry.addr) {
                      prevEntry.symref.m_lSize = (int) (entry.addr - prevEntry.addr);
                      SecUsedSize += prevEntry.symref.m_lSize;
                    }
                    if (!lit.hasNext() && SecUsedSize > 0) {
                      entry.symref.m_lSize = (int) (entry.secSize - SecUsedSize);
                    }
                  }
                }
              }
            }

            // Register aliases sit at register number times the address increment. ARM uses r13
            // and r14, MIPS uses $29 to $31, and dsPIC uses W15 and W14. For example, with an
            // increment of 4, the ARM __SP is at 52.
            if ((Filter & 2) != 0) {
              if (MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM)
              {
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(13 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__SP"));
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(14 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__RA"));
              } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_MIPS) {
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(29 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__SP"));
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(30 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__FP"));
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(31 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__RA"));
              } else if (MDBMagic.is16bitDSPIC(m_nMachine)) {
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(15 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__SP"));
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(14 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__FP"));
              } else if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
                // 32-bit dsPIC steps by the data address increment, while the other targets step
                // by the instruction word increment.
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(15 * m_nRegAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nRegAddrInc, eSymbolMemory.FILE_REGISTER, "__SP"));
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(14 * m_nRegAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nRegAddrInc, eSymbolMemory.FILE_REGISTER, "__FP"));
              }
            }
        }
      }
  }
	
	
	/**
	 * Merges name, location and call-site attributes of a subprogram or call-site entry into the
	 * block and symbol. A null entry counts as success. A NullPointerException while walking the
	 * attributes returns false, and anything assigned before it stays set.
	 */
	protected boolean importSubProgramOrCallSiteDWARFAttributes(ElfDebugInfo elfDebugInfo, DwarfEntry refEntry, ElfScopeBlock block, Symbol symbol)
	{
		if (refEntry!=null)
		{
			ResultData optionalAttrib;
			try
			{
			for (DwarfAttribute attrib : refEntry.getAllAttributes())
			{
				switch (attrib.attrName)
				{
					case DW_AT_name:
					{
						String qualifiedName = refEntry.getQualifiedName();
						String name = refEntry.getName();
						if (name!=null)
						{
							symbol.m_Symbol = name;
							block.setSubprogramName(symbol.m_Symbol);
						}
						if (qualifiedName != null)
						{
							// The qualified name becomes the displayed name only when the entry
							// has no plain name. The plain name is preferred.
							if (name==null)
							{
								symbol.m_Symbol = qualifiedName;	
								block.setSubprogramName(symbol.m_Symbol);							
							}
							symbol.m_compilerQualifiedName = qualifiedName;
						}
						break;		
					}
					case DW_AT_decl_file:
					{
						optionalAttrib = getConstant(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
						if (optionalAttrib.getLongCnt() == 1)
							symbol.m_snFileIdx = (short)(optionalAttrib.getLongResult(0) & 0xFFFF);
						break;
					}
					case DW_AT_decl_line:
					{
						optionalAttrib = getConstant(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
						if (optionalAttrib.getLongCnt() == 1)
							symbol.m_nLineNo = (int)(optionalAttrib.getLongResult(0) & 0xFFFFFFFF);
						break;
					}
					case DW_AT_inline: 
					{
						// The inline kind is recorded only for blocks already marked as inlined
						// subroutines.
						if (block.m_bInlinedSubroutine)
						{
							optionalAttrib = getConstant (refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
							if (optionalAttrib != null && optionalAttrib.getLongCnt() == 1)
							{
								block.m_nInlineType = INL.get ((int)optionalAttrib.getLongResult(0)).value();
							}
						}
						break;
					}	
					case DW_AT_prototyped: 
					{
						if(getFlag (refEntry.getAttributeValue(attrib.attrName)))
						{
							symbol.proto_decl_reference = true;
						}
						break;
					}
					case  DW_AT_external :
					{
						if(getFlag (refEntry.getAttributeValue(attrib.attrName)))
						{
							block.m_external_reference = true;
						}
						break;
					}
					case DW_AT_ranges:
					{
						optionalAttrib = getConstant(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
						// A missing or out-of-range ranges list is logged at FINE level and
						// skipped. The block then keeps m_hasRanges unset.
						if (optionalAttrib.getLongCnt() == 1)
						{
							int idx;
							try
							{
								idx = (int)optionalAttrib.getLongResult(0) & 0xFFFFFFFF;
								block.m_nRangesIdx = idx;
								block.m_ranges = elfDebugInfo.m_dwarfRanges.getRangeList(idx, block.m_nCompUnitAddressSize, block.m_DWARFVersion);
								if (block.m_ranges != null)
									block.m_hasRanges = true;	
							}
							catch (NullPointerException | ArrayIndexOutOfBoundsException e)
							{
								m_Logger.logp(Level.FINE, this.getClass().getName(), "getLexicalBlock()",  "case DW_AT_ranges: " + NbBundle.getMessage(ProgramFileElfDefault.class,  "ERR_RANGES_NOT_PRESENT"));
							}
						}
						break;	
					}
					case DW_AT_GNU_all_call_sites:
                    case DW_AT_call_all_calls:
					{
						block.gnuAllCallSites = getFlag (refEntry.getAttributeValue(attrib.attrName));
						break;
					}
					case DW_AT_GNU_all_tail_call_sites:
                    case DW_AT_call_all_tail_calls:
					{
						block.gnuAllTailCallSites = getFlag (refEntry.getAttributeValue(attrib.attrName));
						break;
					}
					case DW_AT_GNU_entry_view:
					{
						optionalAttrib = getConstant(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
						if (optionalAttrib.getLongCnt() == 1)
							block.gnuEntryView = optionalAttrib.getLongResult(0) & 0xFFFFFFFFL;
						break;
					}
				}
			}
			}
			catch (NullPointerException npExc)
			{
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Fills only the symbol fields that are still empty (name, type, qualified name), so values
	 * already on the symbol take precedence. It recurses through DW_AT_specification chains for as
	 * long as the name stays empty.
	 */
	private boolean importDWARFAttributesFromVariableReferenceEntry(DwarfEntry refEntry, Symbol symbol, ElfDebugInfo elfDebugInfo) throws IOException, ProgramFileProcessingException 
	{
		if (refEntry!=null)
		{
			try
			{		
				if (symbol.m_compilerQualifiedName == null || symbol.m_compilerQualifiedName.isEmpty())
				{
					String qualifiedName = refEntry.getQualifiedName();							
					if (qualifiedName != null && !qualifiedName.isEmpty())
					{
						symbol.m_compilerQualifiedName = qualifiedName;
					}
				}
				
				for (DwarfAttribute attrib : refEntry.getAllAttributes())
				{
					switch (attrib.attrName)
					{
						case DW_AT_name:
						{
							String name = refEntry.getName();
							// This comes after the early qualified-name copy, so an empty symbol
							// name still gets the plain name here.
							if (symbol.m_Symbol.isEmpty() && name != null)
							{
								symbol.m_Symbol = name;
							}
							break;
						}
						case  DW_AT_external :
						{
							if(getFlag (refEntry.getAttributeValue(attrib.attrName)))
							{
								symbol.m_lClass = eSymbolClasses.SC_EXT.value();
								symbol.glob_reference = true;
							}
							break;
						}							
						
						case DW_AT_specification:
						{
							if (symbol.m_Symbol.isEmpty())
							{
								DwarfEntry specEntry = null;
								try
								{
									specEntry = refEntry.getSpecification();
									if (specEntry == null)
									{
										specEntry = lookupDwarfEntryByAbstractReference((Integer)refEntry.getAttributeValue(ATTR.DW_AT_specification), refEntry.getKind(), elfDebugInfo);
									}
									if (specEntry != null)
									{
										this.importDWARFAttributesFromVariableReferenceEntry(specEntry, symbol, elfDebugInfo);
										if (symbol.m_Symbol.isEmpty() && symbol.m_compilerQualifiedName != null)
										{
											int idx = symbol.m_compilerQualifiedName.lastIndexOf("::");
											if (idx != -1)
											{
												symbol.m_Symbol = symbol.m_compilerQualifiedName.substring(idx + "::".length());
											}
											else
											{
												symbol.m_Symbol = symbol.m_compilerQualifiedName;
											}
										}
									}
								}
								catch (NullPointerException npExc)
								{
									
								}
							}
							break;
						}
						case DW_AT_MIPS_linkage_name:
						{
							symbol.m_mipsLinkageName = getString(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
							break;
						}
						case DW_AT_type:
						{
							if (symbol.m_lType == 0)
							{
								ResultData Reference = getReference(refEntry.getAttributeValue(attrib.attrName), refEntry.getUnitRefference(), attrib.valueForm);
								if (Reference != null && Reference.getLongCnt() == 1)
									symbol.m_lType =  Reference.getLongResult(0);
							}
							break;
						}
						case DW_AT_const_value:
						{
							ResultData Reference = getConstant(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
							if ((Reference.getLongCnt() == 1))
							{
								// A constant value is stored as the symbol's address with a zero
								// register increment. This differs from getVariable, which passes
								// m_nRegAddrInc.
								symbol.SetAddress(Reference.getLongResult(0), 0, 0,0,0, 0, 0x100000000L);
							}
							break;
						}
						case DW_AT_declaration:
						{
							if(getFlag (refEntry.getAttributeValue(attrib.attrName)))
							{
								symbol.decl_reference = true;
							}
							break;
						}
					}
				}
			}
			catch (NullPointerException npExc)
			{
				return false;
			}
		}
		return true;
	}
	
	
	
	/**
	 * Fills the type name and base type reference only when they are not already set. A null entry
	 * returns true, and a NullPointerException returns false.
	 */
	protected boolean importDWARFAttributesFromTypeReferenceEntry(DwarfEntry refEntry, ElfType elfType)
	{
		if (refEntry !=null)
		{
				try
				{
				for (DwarfAttribute attrib : refEntry.getAllAttributes())
				{
					switch (attrib.attrName)
					{
						case DW_AT_name:
						{
							String name = refEntry.getName();
							if (elfType.name.isEmpty() && name !=null)
							{
								elfType.name = name;
							}
							break;
						}
						case DW_AT_type:
						{
							if (elfType.bstype == 0)
							{
								ResultData Reference = getReference(refEntry.getAttributeValue(attrib.attrName), refEntry.getUnitRefference(), attrib.valueForm);
								if (Reference!=null && Reference.getLongCnt() == 1)
									elfType.bstype = Reference.getLongResult(0);
							}
							break;
						}
						
					}
				}
				}
				catch (NullPointerException npExc)
				{
					return false;
				}
		}
		return true;
	}
	
	
	private void getVariable(DwarfEntry entry, ElfDebugInfo elfDebugInfo, Symbol symbol, ElfScopeBlock scope) throws ProgramFileProcessingException, IOException
	{
		assert(entry != null);
		boolean bLocation = false;
		boolean bdecl = false;
		boolean bglobal = false;
		long loffset = 0;
		long lbits = 0;
		long lbytes = 0;
		boolean glob_declaration = false;
		ResultData Result;
		boolean boffset = false;
		if (symbol == null)
		{	throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_OUT_OF_MEMORY"));}
	
		// The symbol is cleared first, because the attribute loop only sets the fields whose
		// attributes are present. Stale values from a reused Symbol would otherwise survive.
		symbol.Clear();
		
		symbol.m_compilerQualifiedName = entry.getQualifiedName();
		
		for (DwarfAttribute attrib : entry.getAllAttributes())
		{
			switch (attrib.attrName)
			{
				case DW_AT_name:
					symbol.m_Symbol = getString(entry.getAttributeValue(attrib.attrName), attrib.valueForm);	
					break;
				case DW_AT_decl_file:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
						symbol.m_snFileIdx = (short)(Result.getLongResult(0) & 0xFFFF);
					break;
				}
				case DW_AT_decl_line:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
						symbol.m_nLineNo = (int)(Result.getLongResult(0) & 0xFFFFFFFF);						
					break;
				}
				case DW_AT_external:
					bglobal = (getFlag (entry.getAttributeValue(attrib.attrName)));
					break;
					
				// The specification is followed only while no name has been set, so a DW_AT_name
				// seen earlier wins. The referenced entry's external and declaration flags then
				// override the local ones.
				case DW_AT_specification:
				{
					if (symbol.m_Symbol.isEmpty())
					{
						DwarfEntry specEntry = null;
						try
						{
							specEntry = entry.getSpecification();
							if (specEntry == null)
							{
								specEntry = lookupDwarfEntryByAbstractReference((Integer)entry.getAttributeValue(ATTR.DW_AT_specification), entry.getKind(), elfDebugInfo);
							}
							if (specEntry != null)
							{
								this.importDWARFAttributesFromVariableReferenceEntry(specEntry, symbol, elfDebugInfo);
								// When the referenced entry supplies only a qualified name, the
								// part after the last "::" becomes the short name. Example:
								// "ns::Cls::v" gives "v", and a name without "::" is used whole.
								if (symbol.m_Symbol.isEmpty() && symbol.m_compilerQualifiedName != null)
								{
									int idx = symbol.m_compilerQualifiedName.lastIndexOf("::");
									if (idx != -1)
									{
										symbol.m_Symbol = symbol.m_compilerQualifiedName.substring(idx + "::".length());
									}
									else
									{
										symbol.m_Symbol = symbol.m_compilerQualifiedName;
									}
								}
								bglobal = symbol.glob_reference;
								bdecl = symbol.decl_reference;
							}
						}
						catch (NullPointerException npExc)
						{}
					}
					break;
				}
				case DW_AT_MIPS_linkage_name:
				{
					symbol.m_mipsLinkageName = getString(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					break;
				}
				case DW_AT_type:
				{
					Result  = getReference(entry.getAttributeValue(attrib.attrName), entry.getUnitRefference(), attrib.valueForm);
					if (Result != null && Result.getLongCnt() == 1)
						symbol.m_lType = Result.getLongResult(0);
					break;
				}
				case DW_AT_const_value:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if ((Result.getLongCnt() == 1))
					{
						// Constants get a fixed address with the register address increment. The
						// variable is also forced to static class, though a later declaration or
						// external check may still reclassify it.
						symbol.SetAddress(Result.getLongResult(0), 0, 0,0,0, m_nRegAddrInc, 0x100000000L);
						symbol.m_lClass = eSymbolClasses.SC_STAT.value();
					}
					break;										
				}
				case DW_AT_declaration:
					bdecl = getFlag (entry.getAttributeValue(attrib.attrName));
					break;
				
				case DW_AT_GNU_call_site_value:
				case DW_AT_call_value:
				case DW_AT_location:
				case DW_AT_data_member_location:
				{
					// Block forms carry an inline location expression, while constant forms are
					// offsets into the location lists. Any other form is only logged and leaves
					// bLocation false.
					if (isBlock (attrib.valueForm))
					{
						bLocation =	decode_variable_location_expression (elfDebugInfo, scope, symbol, attrib, entry);
					}
					else if (isConstant(attrib.valueForm)) 
					{
						bLocation =	decode_variable_debug_location_lists (elfDebugInfo, scope, symbol, attrib, entry);
					}								
					else
					{
						m_Logger.logp(Level.FINER, "ProgramFileElfDefault.class", "getVariable()", "Error! - Unknown Form for DW_AT_location or DW_AT_data_member_location ");
					}								
					break;
				}
				case DW_AT_byte_size:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
						lbytes = Result.getLongResult(0);
					break;
				}
				case DW_AT_bit_offset:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
					{
						boffset = true;
						loffset = Result.getLongResult(0);
					}
					break;
				}
				case DW_AT_bit_size:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
						lbits = Result.getLongResult(0);									
					break;
				}
				// Attributes of the abstract origin are merged in, filling only the fields that
				// are still empty. Its external and declaration flags then override the local
				// values.
				case DW_AT_abstract_origin:
				{
					DwarfEntry abstractOrigin = null;
					
					abstractOrigin = entry.getAbstractOrigin();
					if (abstractOrigin == null)
					{
						abstractOrigin = lookupDwarfEntryByAbstractReference((Integer)entry.getAttributeValue(ATTR.DW_AT_abstract_origin), entry.getKind(), elfDebugInfo);
					}
					if (abstractOrigin != null)
					{
						this.importDWARFAttributesFromVariableReferenceEntry(abstractOrigin, symbol, elfDebugInfo);
						bglobal = symbol.glob_reference;
						bdecl = symbol.decl_reference;								
					}									
					break;
				}
				case DW_AT_accessibility:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
						symbol.m_lAccessibility = Result.getLongResult(0);
					break;
				}
			}
		}
		
		// Only symbols that have both a name and a linkage name are mapped. A later symbol with
		// the same name replaces the earlier mapping.
		if (!symbol.Name().isEmpty() && !symbol.mipsLinkageName().isEmpty())
		{
			elfDebugInfo.symbolNameToMipsLinkedNameMap.put(symbol.Name(),symbol.mipsLinkageName());
		}
		
		// Order matters here. A declaration that is also external becomes SC_EXT and is flagged as
		// a global declaration, which later spares it the no-location flag. A bare declaration
		// becomes SC_EXTDEF and a bare external becomes SC_EXT.
		if (bdecl && bglobal)
		{
			symbol.m_lClass = eSymbolClasses.SC_EXT.value();
			symbol.decl_reference = bdecl;
			glob_declaration = true;
		}
		else if (bdecl)
			symbol.m_lClass = eSymbolClasses.SC_EXTDEF.value();
		else if (bglobal)
			symbol.m_lClass = eSymbolClasses.SC_EXT.value();
		
		// Only on-demand parsing tries to resolve an extern declaration against its definition. If
		// the first sync fails on a 16- or 32-bit dsPIC target, a second sync runs with the
		// alternate flag. A successful sync clears decl_reference.
		if (eDebugParsingModes.get(elfDebugInfo.debugParsingMode).equals(eDebugParsingModes.eModeOnDemand))
		{
			switch (eSymbolClasses.get((int)symbol.m_lClass))
			{
				case SC_EXT:
				case SC_EXTDEF:
				{
					if (bdecl) 	
					{
						if (elfDebugInfo.synchronizeExternalSymbolLocationAndType(symbol, false))
						{
							symbol.decl_reference = false;
						}
						else if (MDBFileMagic.is16or32bitDSPIC(m_nMachine, m_nElfFlags))
						{
							if (elfDebugInfo.synchronizeExternalSymbolLocationAndType(symbol, true))
							{
								symbol.decl_reference = false;
							}
						}
					}	  
					break;
				}
			}
		}
		
		// A bit field needs all three of bit size, byte size and bit offset. If any is missing the
		// symbol keeps its earlier class and gets no bitmask.
		if ((lbits != 0) && (lbytes != 0) && (boffset))
		{
			// The bit offset is reduced modulo the storage unit's width in bits, so an offset
			// counted across several units still lands inside this one. A zero lbytes is excluded
			// by the guard above, so the modulo cannot divide by zero.
			loffset = (loffset % (lbytes * 8));
			
			// bit field: mask of lbits ones, shifted from the MSB side of the storage unit
			long shift = (8*lbytes)-loffset-lbits;
			// Worked example: lbytes=1, lbits=3, loffset=2 gives shift=8-2-3=3, so the mask is
			// 0b111<<3 = 0x38. A negative shift (bit offset past the unit) is clamped to 0 rather
			// than shifting the wrong way. The literal 1 is an int, so the shift is done in 32
			// bits, and the result is then masked to 32 bits.
			symbol.m_lBitmask = (((1 << lbits) - 1) << (shift<0?0:shift)) & 0xFFFFFFFFL;
			symbol.m_lClass = eSymbolClasses.SC_FIELD.value();
		}
		
		if (lbytes != 0)
			symbol.m_lSize = (int)lbytes;	
		
		evaluateMemoryTypeSettings(symbol, elfDebugInfo);
		// If the memory type settings leave no memory kind, it defaults to file register memory.
		if (symbol.m_Memory == null)
			symbol.m_Memory = eSymbolMemory.FILE_REGISTER;			
		
		switch ( entry.getKind() )
		{
			case DW_TAG_variable:
			case DW_TAG_formal_parameter:
			{
				// A variable or parameter with no location, that is not a global declaration and
				// has no propagated constant, gets flag 1024. When it does have a location, AVR8
				// addresses are adjusted instead.
				if (!bLocation && !glob_declaration && !symbol.hasCompilerPropegatedConstValue())
				{
					symbol.setBooleanFlag(1024L);
				}	
				else
				{
					if (bLocation && MDBMagic.get(m_nMachine).equals(MDBMagic.EM_AVR8))
					{
						if (!symbol.getLocationList().isEmpty())
						{
							for (ISymbol.Location loc : symbol.getLocationList())
							{
								// Register-based stack-value locations hold no memory address, so
								// they are left untouched. Others are aligned using the program
								// word size for PROGRAM memory and the register address increment
								// otherwise.
								if (!loc.isRegisterBasedDWARFStackOpExpression((byte)LEOE.DW_OP_stack_value.value()))
								{				
									int wordSize = m_nRegAddrInc;
									if (symbol.Memory() == eSymbolMemory.PROGRAM)
									{
										wordSize = m_nWordSize;
									}							
									loc.addr = adjustAVRAddressOffsetOrAlignment(loc.addr, wordSize);
								}
							}
						}
					}
				}
				break;
			}
		}
		
	}

    /**
     * Decodes a block-form location expression. Frame-base, breg, register and plain address cases
     * each call a different Symbol setter. Returns false only when the expression gives no usable
     * result; non-byte[] values trip the assertion and also return false.
     */
    private boolean decode_variable_location_expression(ElfDebugInfo elfDebugInfo, ElfScopeBlock scope,
                                                        Symbol symbol, DwarfAttribute attrib,
                                                        DwarfEntry entry) throws MissingResourceException {
        Object obj = entry.getAttributeValue(attrib.attrName);
        assert obj != null : "Object reference is null!";

        boolean isValidLocation = false;

        if (obj instanceof byte[]) {
            ResultData Result = calculateAddressFromAttribute(elfDebugInfo, obj);
            isValidLocation = true;
            if (Result.getLongCnt() > 0 && Result.hasSymbolClassResult()) {
                if (symbol.m_lClass == 0L) {
                    symbol.m_lClass = Result.getSymbolClassResult().value();
                }
                int reg_op = Result.getRegOpResult();
                if (scope != null && reg_op != -1) {
                    if (reg_op == LEOE.DW_OP_fbreg.value()) {
                        if ((!MDBMagic.is32bitArch(m_nMachine)) && (!MDBFileMagic.is16or32bitDSPIC(m_nMachine, m_nElfFlags))) {
                            // On architectures that are neither 32-bit nor dsPIC, the fbreg offset
                            // is passed as the address; on the others it is passed as the frame
                            // offset with address 0. Both paths use flag 8589934592.
                            symbol.SetAddress(Result.getLongResult(0), scope.m_lStartAddr, scope.m_lEndAddr, 0L, 0L, m_nRegAddrInc, 8589934592L);
                        } else {
                            symbol.SetAddress(0L, scope.m_lStartAddr, scope.m_lEndAddr, 0L, Result.getLongResult(0), m_nRegAddrInc, 8589934592L);
                        }
                    } else if ((reg_op >= LEOE.DW_OP_breg0.value()) && (reg_op <= LEOE.DW_OP_breg31.value())) {
                        int archSpecificRegAddr = reg_op;
                        if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
                            // For 32-bit dsPIC, register N maps to wregNMMRbase + N *
                            // m_nRegAddrInc. Elsewhere it is N * m_nRegAddrInc with no base; for
                            // example, breg3 with an increment of 2 gives 6.
                            archSpecificRegAddr = wregNMMRbase + ((reg_op - LEOE.DW_OP_breg0.value()) * m_nRegAddrInc);
                        } else {
                            archSpecificRegAddr = ((reg_op - LEOE.DW_OP_breg0.value()) * m_nRegAddrInc);
                        }
                        symbol.SetAddress(Result, scope.m_lStartAddr, scope.m_lEndAddr, archSpecificRegAddr, 0L);
                    } else {
                        if ((Result.getLongCnt() > 0) && (Result.getSymbolClassResult() == SymbolType.eSymbolClasses.SC_REG)) {
                            if (Result.hasFlags(34359738368L)) {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), 0L, 0L, Result.getLocationPieceLength(), Result.getFlags() | 0x800000000L);
                                ResultData piece;
                                while((piece = Result.popFirstLocationPiece()) != null) {
                                    symbol.setCPURegisterLocation(piece.getLongResult(0), 0L, 0L, piece.getLocationPieceLength(), Result.getFlags() | 0x800000000L);
                                }
                            } else {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), 0L, 0L, m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes());
                            }
                        } else {
                            symbol.SetAddress(Result.getLongResult(0));
                        }
                    }
                } else {
                    // The else branch of the scope check is reached when scope is null, yet the
                    // external path reads scope.m_lStartAddr, which requires scope to be non-null
                    // there.
                    if (getFlag(entry.getAttributeValue(ATTR.DW_AT_external))) {
                        if ((Result.getLongCnt() > 0) && (Result.getSymbolClassResult() == SymbolType.eSymbolClasses.SC_REG)) {
                            if (Result.hasFlags(34359738368L)) {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), scope.m_lStartAddr, scope.m_lEndAddr, Result.getLocationPieceLength(), 34359738368L);
                                ResultData piece;
                                while((piece = Result.popFirstLocationPiece()) != null) {
                                    symbol.setCPURegisterLocation(piece.getLongResult(0), scope.m_lStartAddr, scope.m_lEndAddr, piece.getLocationPieceLength(), 34359738368L);
                                }
                            } else {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), scope.m_lStartAddr, scope.m_lEndAddr, m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes());
                            }
                        } else {
                            symbol.SetAddress(Result.getLongResult(0), scope.m_lStartAddr, scope.m_lEndAddr);
                        }
                    } else {
                        if ((Result.getLongCnt() > 0) && (Result.getSymbolClassResult() == SymbolType.eSymbolClasses.SC_REG)) {
                            if (Result.hasFlags(34359738368L)) {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), 0L, 0L, Result.getLocationPieceLength(), Result.getFlags() | 0x800000000L);
                                ResultData piece;
                                // Unlike the other piece loops, this one pops pieces from the last
                                // piece backward.
                                while((piece = Result.popLastLocationPiece()) != null) {
                                    symbol.setCPURegisterLocation(piece.getLongResult(0), 0L, 0L, piece.getLocationPieceLength(), Result.getFlags() | 0x800000000L);
                                }
                            } else {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), 0L, 0L, m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes());
                            }
                        } else {
                            symbol.SetAddress(Result.getLongResult(0));
                        }
                    }
                }
            } else if ((Result.getLongCnt() >= 1) && Result.getResultStatus()) {
                symbol.SetAddress(Result.getLongResult(0));
            } else {
                isValidLocation = false;
                m_Logger.logp(Level.FINER, getClass().getName(), "getVariable()", NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_INCOMPLETE_SYMBOL_LOCATION_INFO"));
            }
        } else {
            assert false : "Object reference has unexpected class instance type!";
        }

        return isValidLocation;
    }

    /**
     * Extended attributes are stored under "__ext_attr_" followed by the section name. A null or
     * empty name, a missing map or a missing key all give 0, which callers treat as "no extended
     * attributes".
     */
    private long getExtendedAttributeSectionFlags(final String secName) {
        if ((secName != null) && !secName.isEmpty() && (m_ExtendedSectionAttributes != null)) {
            Long ret = m_ExtendedSectionAttributes.get("__ext_attr_" + secName);
            if (ret != null) {
                return ret.longValue();
            } else {
                return 0;
            }
        } else
            return 0;
    }

    private boolean decode_variable_debug_location_lists(ElfDebugInfo elfDebugInfo, ElfScopeBlock scope,
                                                         Symbol symbol, DwarfAttribute attrib,
                                                         DwarfEntry entry) {
        boolean isValidLocation = false;
        ResultData Result = null;

        // This condition has an empty body and has no effect.
        if (((elfDebugInfo.m_dwarfLocations != null) && (attrib.attrName.equals(ATTR.DW_AT_GNU_call_site_value))) || (attrib.attrName.equals(ATTR.DW_AT_call_value))) {
        }

        if ((elfDebugInfo.m_dwarfLocations != null) && (attrib.attrName.equals(ATTR.DW_AT_location))) {
            Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
            if (Result.getLongCnt() > 0) {
                isValidLocation = true;
                // The attribute value here is an offset into the location list section, not an
                // address; it is truncated to int.
                int offset = (int) Result.getLongResult(0);

                // the compile unit's address size overrides the architecture default when set
                final byte archAddressSize = ((scope != null) && (scope.m_nCompUnitAddressSize != (byte) 0))	? scope.m_nCompUnitAddressSize
                                                                                                                : (byte) m_nAddrInc;
                // scope is dereferenced here without a null check, although the archAddressSize
                // line above allows scope to be null.
                LocationList locs = elfDebugInfo.m_dwarfLocations.getLocationList(offset, archAddressSize, scope.m_lCompUnitStartAddr, scope.m_DWARFVersion);

                for (LocationEntry loc : locs.getLocations()) {
                    // Range bounds are scaled by the code alignment factor, so with a factor of 2
                    // a raw begin of 0x100 becomes a different address than the raw value.
                    long beg = loc.getBegin(m_nCodeAlignmentFactor);
                    long end = loc.getEnd(m_nCodeAlignmentFactor);
                    Result = calculateAddressFromAttribute(elfDebugInfo, loc.getExpression());
                    int reg_op = Result.getRegOpResult();
                    // Entries that produce no value and no resolved stack value are skipped. The
                    // DW_OP_hi_user marker on a failed result still records the range, with flag
                    // 1024, so the gap stays visible.
                    if (Result.getLongCnt() == 0 && !Result.isDwarfOpStackValueResolved()) {
                        if (!Result.getResultStatus() && Result.getRegOpResult() == LEOE.DW_OP_hi_user.value()) {
                            symbol.SetAddress(0L, beg, end, 0L, 0L, 0, 1024L);
                        }
                        continue; // skip empty/incomplete locations
                    }
                    try {
                        if (Result.hasConstDataRegOpResult()) {
                            symbol.SetAddress(Result.getLongResult(0), beg, end, 0L, 0L, m_nRegAddrInc, Result.getFlags());
                        } else {
                            if ((reg_op >= LEOE.DW_OP_breg0.value()) && (reg_op <= LEOE.DW_OP_breg31.value())) {
                                // breg operands are mapped to an architecture-specific register
                                // address relative to DW_OP_breg0.
                                long archSpecificRegAddr = calcArchSpecificRegAddr(reg_op, LEOE.DW_OP_breg0.value());
                                // When the stack value flag is set and resolved, the register
                                // address is the location and the evaluated value becomes the
                                // offset; otherwise the evaluated value is the address and the
                                // register is the base.
                                if (Result.hasFlags(137438953472L) && Result.isDwarfOpStackValueResolved()) {
                                    symbol.SetAddress(archSpecificRegAddr, beg, end, archSpecificRegAddr, Result.getLongResult(0), m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes(), Result.peekDwarfStackEntry(0));
                                } else {
                                    symbol.SetAddress(Result.getLongResult(0), beg, end, archSpecificRegAddr, 0L, m_nRegAddrInc, Result.getFlags());
                                }
                            } else {
                                if (reg_op == LEOE.DW_OP_fbreg.value()) {
                                    symbol.SetAddress(0L, beg, end, 0L, Result.getLongResult(0), m_nRegAddrInc, 8589934592L);
                                } else {
                                    if ((Result.getLongCnt() > 0) && (Result.getSymbolClassResult() == SymbolType.eSymbolClasses.SC_REG)) {
                                        if (Result.hasFlags(34359738368L)) {
                                            symbol.setCPURegisterLocation(Result.getLongResult(0), beg, end, Result.getLocationPieceLength(), 34359738368L);
                                            ResultData piece;
                                            // Multi-piece register locations are recorded in order
                                            // from the first piece onward, all sharing the same PC
                                            // range.
                                            while((piece = Result.popFirstLocationPiece()) != null) {
                                                symbol.setCPURegisterLocation(piece.getLongResult(0), beg, end, piece.getLocationPieceLength(), 34359738368L);
                                            }
                                        } else {
                                            long addr = 0L;
                                            if (Result.hasFlags(137438953472L) && Result.isDwarfOpStackValueResolved()) {
                                                if (Result.hasFlags(68719476736L) && (Result.getLongCnt() > 0)) {
                                                    addr = Result.getLongResult(0);
                                                }
                                                symbol.SetAddress(addr, beg, end, addr, 0L, m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes(), Result.peekDwarfStackEntry(0));
                                            } else {
                                                symbol.setCPURegisterLocation(Result.getLongResult(0), beg, end, m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes());
                                            }
                                        }
                                    } else {
                                        symbol.SetAddress(Result.getLongResult(0), beg, end);
                                    }
                                }
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        m_Logger.logp(Level.FINER, getClass().getName(), "getVariable()", NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_INVALID_SYMBOL_LOCATION_ADDRESS"));
                        MDBCommonExceptionTrapLogger.LogException(NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_INVALID_SYMBOL_LOCATION_ADDRESS"), ex, Level.ALL);
                    }
                }
            }
        } else {
            boolean skipLog = false;
            if (attrib.attrName.equals(ATTR.DW_AT_data_member_location)) {
                Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
                if (Result.getLongCnt() == 1) {
                    symbol.SetAddress(Result.getLongResult(0));
                    isValidLocation = true; // valid result gotten
                }
                // For dsPIC the member offset path skips the error log. For other machines
                // isValidLocation is forced back to false even after a successful member offset,
                // so only dsPIC callers see true here.
                if (MDBFileMagic.is16or32bitDSPIC(m_nMachine, m_nElfFlags)) {
                    skipLog = true;
                }
            }
            if (!skipLog) {
                isValidLocation = false;
                m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "getVariable()", NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_NULL_DEBUG_INFO"));
            }
        }

        return isValidLocation;
    }

    private boolean isC30SignatureUnifiedMemoryModel() {
        boolean result = false;
        byte[] secData = null;
        final long _UMM_BIT = 0x00000002L; // bit 1

        // Only 16-bit and 32-bit dsPIC files carry this signature check; for every other machine
        // the method returns false without touching the reader.
        if (m_FileMagic.is16bitDSPIC() || m_FileMagic.is32bitDSPIC()) {
            ElfSection elfSec = m_ElfReader.getELFSection("__c30_signature");
            if (elfSec != null) {
                try {
                    final ElfSectionHeader elfSecHeader = elfSec.getHeader();
                    // The whole section is read in one buffer sized from sh_size, which is cast to
                    // int.
                    secData = new byte[(int) elfSecHeader.sh_size];
                    long filepointer = m_ElfReader.getFilePointer();
                    m_ElfReader.seek(elfSecHeader.sh_offset);
                    m_ElfReader.readFully(secData);
                    // Offsets 0, 4 and 8 are fixed, so each signature word is read from a 4-byte
                    // stride whatever m_nWordSize is; with a word size of 4 the section must hold
                    // at least 12 bytes.
                    if (secData.length >= (3 * m_nWordSize)) { // the section holds at least three signature words
                        long word1 = ConvUtils.BytesToNumber(secData, 0/*offset*/, m_nWordSize, FormatUtils.eByteOrder.LSB);
                        long word2 = ConvUtils.BytesToNumber(secData, 4, m_nWordSize, FormatUtils.eByteOrder.LSB);
                        long word3 = ConvUtils.BytesToNumber(secData, 8, m_nWordSize, FormatUtils.eByteOrder.LSB);
                        // The unified memory model is reported only when the first word is nonzero
                        // and bit 1 (value 2) is set in both the second and third words; any other
                        // combination, or a short section, leaves the result false.
                        result = (word1 != 0) && ((word2 & _UMM_BIT) == _UMM_BIT) && ((word3 & _UMM_BIT) == _UMM_BIT);
                    }
                    // The reader's file position is restored so callers that share m_ElfReader
                    // continue from where they were; this is skipped if the seek or read throws.
                    m_ElfReader.seek(filepointer);
                } catch (IOException ex) {
                    MDBCommonExceptionTrapLogger.LogException(ex, Level.FINE);
                }
            }
        }
        return result;
    }

    /**
     * Sets symbol.m_Memory and the memory flags from the section holding the symbol. Returns true
     * only when a memory type was determined; IOException is printed and leaves the result false.
     */
    private boolean evaluateMemoryTypeSettings(Symbol symbol, ElfDebugInfo elfDebugInfo) {
        int nsec = 0;
        boolean bPSV = false;
        boolean bProg = false;
        boolean bPackedFlash = false;
        boolean bExtDataSpace = false;
        boolean bRet = false;

        // Symbols that are neither static nor external get no section lookup and are always placed
        // in file register memory; the result is still false for them.
        if ((symbol.m_lClass != SymbolType.eSymbolClasses.SC_STAT.value()) && (symbol.m_lClass != SymbolType.eSymbolClasses.SC_EXT.value())) {
            symbol.m_Memory = ISymbol.eSymbolMemory.FILE_REGISTER;
            if (isC30SignatureUnifiedMemoryModel()) {
                symbol.setBooleanFlag(512L);
            }
        } else {
            try {
                nsec = findSection(symbol, elfDebugInfo);
                // Only real section indices below SHN_LOPROC are resolved, plus SHN_ABS for
                // EM_MCHP_PIC. SHN_UNDEF and other special indices leave bRet false.
                if (((nsec != ElfSection.eSectionSpecialIdx.SHN_UNDEF.value()) && (nsec < ElfSection.eSectionSpecialIdx.SHN_LOPROC.value())) || ((nsec == ElfSection.eSectionSpecialIdx.SHN_ABS.value()) && (MDBMagic.get(m_nMachine) == MDBMagic.EM_MCHP_PIC))) {
                    assert m_ElfReader != null;
                    long ext_attr_flags = 0;
                    ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(nsec);
                    ElfHeader ElfHdr = m_ElfReader.getELFHeader();
                    ProgramHeader ph = null;
                    if (MDBFileMagic.is16bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags)) {
                        boolean isUnified = false;
                        if (SecHdr != null) {
                            ext_attr_flags = getExtendedAttributeSectionFlags(SecHdr.getSectionName());
                            // bProg and bPSV both start from the processor-specific section flag;
                            // bProg can also be set later from the native PROGBITS and EXECINSTR
                            // flags while bPSV stays false.
                            bProg = bPSV = ((SecHdr.sh_flags & ElfSection.eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()) == ElfSection.eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value());
                            // The extended attribute lookup is consulted first. Packed flash takes
                            // priority over EDS when both bits are set.
                            if (ext_attr_flags > 0) {
                                isUnified = isC30SignatureUnifiedMemoryModel();
                                if (((ext_attr_flags & ElfSection.eExtendedAttrSectionFlags.EXT_SEC_ATTR_PACKED_FLASH.value()) != 0)) {
                                    bPackedFlash = true;
                                } else if (((ext_attr_flags & ElfSection.eExtendedAttrSectionFlags.EXT_SEC_ATTR_EDS.value()) != 0)) {
                                    bExtDataSpace = true;
                                }
                            } else if (((SecHdr.sh_type & ElfSection.eSectionTypes.SHT_PROGBITS.value()) != 0) && ((SecHdr.sh_flags & ElfSection.eSectionFlags.SHF_EXECINSTR.value()) != 0)) {
                                // no extended section attributes: use the native section flags to detect program memory
                                bProg = true;
                            }
                        }
                        if (bProg) {
                            // nsec is reused here and now holds a program header index rather than
                            // a section index.
                            nsec = findProgramHeader(nsec, true, m_ElfReader);
                            if (nsec < m_ElfReader.getNumElfProgramHeaders()) {
                                ph = m_ElfReader.getELFProgramHeader(nsec);
                            }
                            if (ph != null) {
                                symbol.LocList().get(0).addr = symbol.LocList().get(0).Address() - ph.p_vaddr + ph.p_paddr;
                                if (bPSV) {
                                    symbol.setBooleanFlag(32L);
                                    if (isUnified) {
                                        symbol.setBooleanFlag(512L);
                                    }
                                }
                            } else {
                                String msg = NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_NULL_DEBUG_INFO");
                                m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "evaluateMemorytypeSettings()", msg);
                            }
                            symbol.m_Memory = ISymbol.eSymbolMemory.PROGRAM; // the code section - located in PSV/PROGRAM memory
                            bRet = true;
                        } else if (bPackedFlash) {
                            try {
                                symbol.setBooleanFlag(128L);
                            } catch (UnsupportedOperationException ex) {
                                String msg = NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_UNSUPPORTED_OPERATION_EXCEPTION");
                                m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "evaluateMemorytypeSettings()", msg);
                            }
                            symbol.m_Memory = ISymbol.eSymbolMemory.PROGRAM;
                            // resolve physical address of packed flash stored constants
                            nsec = findProgramHeader(nsec, true, m_ElfReader);
                            if (nsec < m_ElfReader.getNumElfProgramHeaders()) {
                                ph = m_ElfReader.getELFProgramHeader(nsec);
                                if (ph != null) {
                                    symbol.SetAddress(ph.p_paddr);
                                    bRet = true;
                                }
                            }
                            // bRet is true for packed flash even when no program header is found,
                            // so the memory type PROGRAM is still reported.
                            bRet = true;
                        } else if (bExtDataSpace) { // the section is located in Extended Data Space (EDS)
                            try {
                                if (isUnified) {
                                    // In the unified model the EDS flag is combined with the
                                    // unified flag: 768 is 256 | 512.
                                    symbol.setBooleanFlag(768L);
                                } else {
                                    symbol.setBooleanFlag(256L);
                                }
                            } catch (UnsupportedOperationException ex) {
                                String msg = NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_UNSUPPORTED_OPERATION_EXCEPTION");
                                m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "evaluateMemorytypeSettings()", msg);
                            }
                            symbol.m_Memory = ISymbol.eSymbolMemory.FILE_REGISTER;
                            bRet = true;
                        } else if (SecHdr != null) {
                            symbol.m_Memory = getMemType(SecHdr);
                            bRet = (symbol.m_Memory != null);
                            if (isUnified) {
                                symbol.setBooleanFlag(512L);
                            }
                        }
                    } else if (SecHdr != null) {
                        symbol.m_Memory = getMemType(SecHdr);
                        bRet = (symbol.m_Memory != null);
                    } else {
                        // The null check on symbol is redundant at this point, because symbol was
                        // already dereferenced above.
                        String name = (symbol != null) ? symbol.Name() : "unknown"; //NOI18N
                        String msg = NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_NO_MEMORY_TYPE_FOR_SECTION", Integer.valueOf(nsec), name);
                        m_Logger.logp(Level.WARNING, "ProgramFileElfDefault.class", "evaluateMemorytypeSettings()", msg);
                    }
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return bRet;
    }

    private int findSection(Symbol symbol, ElfDebugInfo elfDebugInfo) throws IOException {
        int idx = 0;
        ELFStringTableSection SymStrsTbl = null;

        if (elfDebugInfo.m_SymStrings == null) {
            elfDebugInfo.m_SymStrings = m_ElfReader.getELFStringTableSection(".strtab");
        }

        if (elfDebugInfo.m_SymStrings != null) {
            SymStrsTbl = elfDebugInfo.m_SymStrings;
        }
        ListIterator<ElfSymbolTable> lstSymbolTables = null;

        if (elfDebugInfo.m_ElfSymbolTable == null) {
            elfDebugInfo.m_ElfSymbolTable = m_ElfReader.getELFSymbolTables();
        }

        if (elfDebugInfo.m_ElfSymbolTable != null) {
            lstSymbolTables = elfDebugInfo.m_ElfSymbolTable.listIterator();
        }

        // Only the first location's address is used as the lookup key. A symbol with an empty name
        // or no locations gets 0, and 0 is still looked up on the non-von-Neumann path because
        // lAddress >= 0 holds there.
        long lAddress = symbol.m_Symbol.length() > 0 && symbol.LocList().size() > 0 ? symbol.LocList().get(0).addr : 0;

        // The address-to-symbols map is built lazily, once, and then reused by later calls. It is
        // rebuilt only while empty, so a file with no named symbols rescans the table on every
        // call. Each key may map to several entries because symbols can share an address.
        if (sectionNameAddressMap == null || sectionNameAddressMap.isEmpty()) {
            if (sectionNameAddressMap == null) {
                sectionNameAddressMap = new TreeMap<>();
            }
            assert lstSymbolTables != null;
            if (lstSymbolTables != null) {
                ElfSymbolTable est = null;
                while (lstSymbolTables.hasNext()) {
                    est = lstSymbolTables.next();
                    String name = SymStrsTbl.getString(est.st_name);
                    Set<ElfSymbolTable> est_t = null;
                    // Entries with an empty name are never indexed. st_value is the key, and
                    // entries at the same value are collected in one set.
                    if (est.st_value >= 0 && name.length() != 0) {
                        est_t = sectionNameAddressMap.get(est.st_value);
                        if (est_t != null) {
                            est_t.add(est);
                        } else {
                            Set<ElfSymbolTable> st_set = new HashSet<>();
                            st_set.add(est);
                            sectionNameAddressMap.put(est.st_value, st_set);
                        }
                    }
                }
            }
        }

        Set<ElfSymbolTable> est_set = null;
        //if this is a von Neumann image then we can use the ISymbol address as a key into our treemap containing potential matched symbols

        if (MDBMagic.is32bitVonNeumannArch(m_nMachine) && lAddress > 0 && symbol.m_Symbol.length() != 0) {
            est_set = sectionNameAddressMap.get(lAddress);
        } else if (lAddress >= 0 && symbol.m_Symbol.length() != 0) {
            est_set = sectionNameAddressMap.get(lAddress);
        }

        //several symbol table entries may share an address, so compare names
        if (est_set != null) {
            for (ElfSymbolTable est : est_set) {
                String symbolName = SymStrsTbl.getString(est.st_name);

                // When m_bSymbol is set, one leading underscore is dropped from the table name
                // before comparing, so "_foo" matches a debug name "foo".
                if (m_bSymbol && symbolName.startsWith("_")) {
                    symbolName = symbolName.substring(1);
                }
                if (m_FileMagic.getMagic() == MDBMagic.EM_MCHP_PIC && symbolName != null && symbolName.indexOf("@") > -1) {
                    symbolName = symbolName.replace("@", "::");
                }

                // For local data objects the name is cut at the first dot, so a table name like
                // "count.1" compares as "count".
                if (ElfSymbolTable.ELF32_ST_BIND(est.st_info) == ElfSymbolTable.eSymBinding.STB_LOCAL.value() &&
                        ElfSymbolTable.ELF32_ST_TYPE(est.st_info) == ElfSymbolTable.eSymType.STT_OBJECT.value() && (idx = symbolName.indexOf(".")) != -1) {
                    symbolName = symbolName.substring(0, idx);
                }

                if (symbol.m_Symbol.length() > 0) {
                    if (symbol.m_Symbol.equals(symbolName)) {
                        return est.st_shndx;
                    }
                    // sometimes missing leading _ in object name
                    if (symbol.m_Symbol.substring(m_bSymbol ? 1 : 0).equals(symbolName)) {
                        return est.st_shndx;
                    }
                    if (symbol.m_compilerQualifiedName != null && symbol.m_compilerQualifiedName.equals(symbolName)) {
                        return est.st_shndx;
                    }
                }
            }
        }
        // SHN_UNDEF is returned when no entry at the address matches any form of the name.
        return ElfSection.eSectionSpecialIdx.SHN_UNDEF.value();
    }

    private void getCallSite(DwarfEntry entry, ElfDebugInfo elfDebugInfo, ElfScopeBlock Block, Symbol symbol, boolean isCPlusPlus) throws IOException, ProgramFileProcessingException {
        assert Block != null;

        // set the symbol name if available
        String defaultName = entry.getQualifiedName();
        symbol.m_Symbol = defaultName != null ? defaultName : "";
        symbol.m_compilerQualifiedName = symbol.m_Symbol;

        Block.setSubprogramName(defaultName);
        // -1 means no DW_AT_low_pc has been seen yet. An override only applies if low_pc comes
        // before abstract_origin in attribute order. Otherwise the start address is left as
        // getSubprogram set it.
        long overrideLowPC = -1;

        for (DwarfAttribute dwAttr : entry.getAllAttributes()) {
            switch (dwAttr.attrName) {
                case DW_AT_abstract_origin: {
                    // a call to an inlined routine refers to a routine entry point by reference
                    DwarfEntry abstractOrigin = entry.getAbstractOrigin();
                    if (abstractOrigin == null) {
                        abstractOrigin = lookupDwarfEntryByAbstractReference(
                                (Integer) entry.getAttributeValue(ATTR.DW_AT_abstract_origin),
                                entry.getKind(), elfDebugInfo);
                    }
                    if (abstractOrigin != null) {
                        Block.m_lAbstractOrigin = abstractOrigin.getFileRefference();
                        // getSubprogram clears the symbol and reloads it from the origin entry, so
                        // the name and compiler-qualified name set just above can be replaced.
                        getSubprogram(abstractOrigin, elfDebugInfo, Block, symbol, isCPlusPlus);
                        if (overrideLowPC > 0) {
                            Block.m_lStartAddr = overrideLowPC;
                        }
                    }
                    break;
                }
                case DW_AT_low_pc:
                    assert (dwAttr.valueForm == FORM.DW_FORM_addr) || (dwAttr.valueForm == FORM.DW_FORM_data4);
                    overrideLowPC = adjustAVRAddressOffsetOrAlignment(
                            getAddressFromAttribute(entry.getAttributeValue(dwAttr.attrName),
                                    dwAttr.valueForm, elfDebugInfo), m_nWordSize);
                    Block.m_lEntryPC = overrideLowPC;
                    // overriding the end address, too
                    Block.m_lEndAddr = overrideLowPC + m_nWordSize;

                    break;
                default:
                    break;
            }
        }
    }

    private void getSubprogram(DwarfEntry entry, ElfDebugInfo elfDebugInfo, ElfScopeBlock Block, Symbol symbol, boolean isCPlusPlus) throws IOException, ProgramFileProcessingException {
        assert Block != null;

        boolean global = false;
        ResultData Result = null;

        symbol.Clear();
        // The function derived type is placed above the low 5 bits of m_lType. The class defaults
        // to static until DW_AT_external says the symbol is global.
        symbol.m_lType = SymbolType.eDerivedType.ST_FCN.value() << 5;
        symbol.m_lClass = SymbolType.eSymbolClasses.SC_STAT.value();

        // set the symbol name if available
        String defaultName = entry.getQualifiedName();
        // Both names start from the qualified name. DW_AT_name later replaces only m_Symbol, so
        // m_compilerQualifiedName keeps the qualified form that findSection falls back on.
        symbol.m_compilerQualifiedName = symbol.m_Symbol = defaultName != null ? defaultName : "";

        Block.setSubprogramName(defaultName);
        long compile_unit_low_pc = Block.m_lCompUnitStartAddr;

        //candidates for inlined functions based on tag
        evaluateImplicitInlinedType(entry, Block);

        for (DwarfAttribute da : entry.getAllAttributes()) {
            switch (da.attrName) {
                case DW_AT_name:
                    symbol.m_Symbol = getString(entry.getAttributeValue(da.attrName), da.valueForm);
                    Block.setSubprogramName(symbol.m_Symbol);
                    break;
                case DW_AT_abstract_origin: {
                    // a call to an inlined routine refers to a routine entry point by reference
                    DwarfEntry abstractOrigin = entry.getAbstractOrigin();
                    if (abstractOrigin == null) {
                        abstractOrigin = lookupDwarfEntryByAbstractReference(
                                (Integer) entry.getAttributeValue(ATTR.DW_AT_abstract_origin),
                                entry.getKind(), elfDebugInfo);
                    }
                    if (abstractOrigin != null) {
                        importSubProgramOrCallSiteDWARFAttributes(elfDebugInfo, abstractOrigin, Block, symbol);
                    }
                    break;
                }
                case DW_AT_decl_file:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        // Only single-value results are used. The file index is truncated to its
                        // low 16 bits.
                        symbol.m_snFileIdx = (short) (Result.getLongResult(0) & 0xFFFF);
                    }
                    break;
                case DW_AT_decl_line:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        symbol.m_nLineNo = (int) (Result.getLongResult(0) & 0xFFFFFFFF);
                    }
                    break;
                case DW_AT_inline:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result != null && Result.getLongCnt() == 1) {
                        Block.m_nInlineType = INL.get((int) Result.getLongResult(0)).value();
                    }
                    break;
                case DW_AT_prototyped:
                    symbol.proto_decl_reference = this.getFlag(entry.getAttributeValue(da.attrName));
                    break;
                case DW_AT_external:      // DW_FORM_flag
                    global = this.getFlag(entry.getAttributeValue(da.attrName));
                    if (global) {
                        symbol.m_lClass = SymbolType.eSymbolClasses.SC_EXT.value();
                        symbol.glob_reference = true;
                        Block.m_external_reference = true;
                    }

                    break;
                case DW_AT_ranges:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        //range list
                        try {
                            Block.m_nRangesIdx = (int) (Result.getLongResult(0) & 0xFFFFFFFF);
                            Block.m_hasRanges = true;
                            Block.m_ranges = elfDebugInfo.m_dwarfRanges.getRangeList(Block.m_nRangesIdx, Block.m_nCompUnitAddressSize, Block.m_DWARFVersion);
                            // save ranges in symbol too
                            if (Block.m_ranges != null) {
                                // copy ranges from block
                                for (RangeEntry re : Block.m_ranges.getRanges()) {
                                    // Each range becomes a location whose address is its begin
                                    // value, covering begin to end.
                                    ISymbol.Location location = new ISymbol.Location(re.getBegin(), re.getBegin(), re.getEnd());
                                    symbol.getLocationList().add(location);
                                }
                            }
                        } catch (NullPointerException ex) {
                            m_Logger.logp(Level.FINE, getClass().getName(), "getSubProgram()", "case DW_AT_ranges: " + NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_RANGES_NOT_PRESENT"));
                        }
                    }
                    break;

                case DW_AT_GNU_all_call_sites:
                case DW_AT_call_all_calls:
                    Block.gnuAllCallSites = this.getFlag(entry.getAttributeValue(da.attrName));
                    break;

                case DW_AT_GNU_all_tail_call_sites:
                case DW_AT_call_all_tail_calls:
                    Block.gnuAllTailCallSites = this.getFlag(entry.getAttributeValue(da.attrName));
                    break;

                case DW_AT_GNU_entry_view:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        Block.gnuEntryView = (Result.getLongResult(0) & 0xFFFFFFFFL);
                    }
                    break;
                case DW_AT_specification: {
                    // a member subprogram definition refers to its declaration
                    Result = getReference(entry.getAttributeValue(da.attrName), entry.getUnitRefference(), da.valueForm);
                    DwarfEntry specificationEntry = entry.getSpecification();
                    if (specificationEntry == null) {
                        specificationEntry = lookupDwarfEntryByAbstractReference(
                                (Integer) entry.getAttributeValue(ATTR.DW_AT_specification),
                                entry.getKind(), elfDebugInfo);
                    }
                    if (specificationEntry != null) {
                        importSubProgramOrCallSiteDWARFAttributes(elfDebugInfo, specificationEntry, Block, symbol);
                    }
                    break;
                }
                case DW_AT_MIPS_linkage_name:
                    symbol.m_mipsLinkageName = getString(entry.getAttributeValue(da.attrName), da.valueForm);
                    break;
                case DW_AT_declaration: {
                    getFlag(entry.getAttributeValue(da.attrName));
                    break;
                }
                case DW_AT_low_pc:
                    assert (da.valueForm == FORM.DW_FORM_addr || da.valueForm == FORM.DW_FORM_data4);
                    Block.m_lStartAddr = adjustAVRAddressOffsetOrAlignment(
                            getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo), m_nWordSize);
                    symbol.SetAddress(Block.m_lStartAddr);
                    break;
                case DW_AT_high_pc:
                    assert (da.valueForm == FORM.DW_FORM_addr || isConstant(da.valueForm));
                    if (da.valueForm == FORM.DW_FORM_addr) {
                        Block.m_lEndAddr = adjustAVRAddressOffsetOrAlignment(
                                getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo), m_nWordSize);
                    } else if (isConstant(da.valueForm)) {
                        Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                        if (Result.getLongCnt() == 1) {
                            // A constant-form high_pc is an offset from low_pc. This is only
                            // correct if DW_AT_low_pc was processed earlier in attribute order.
                            // For example, a low_pc of 0x1000 and an offset of 0x40 give an end
                            // address of 0x1040 before adjustment.
                            Block.m_lEndAddr = adjustAVRAddressOffsetOrAlignment(Result.getLongResult(0) + Block.m_lStartAddr, m_nWordSize);
                        }
                    }
                    break;
                case DW_AT_frame_base:
                    if (isBlock(da.valueForm)) {
                        Result = calculateAddressFromAttribute(elfDebugInfo, entry.getAttributeValue(da.attrName));
                        if (Result != null && Result.getLongCnt() != 0) {
                            Block.m_lFrameBase = Result.getLongResult(0);
                            // -1 marks the frame pointer as not yet set. The first frame base seen
                            // seeds both the block and, when unset or non-positive, the shared
                            // frame pointer in elfDebugInfo.
                            if (Block.m_lFramePtr == -1) {
                                Block.m_lFramePtr = Block.m_lFrameBase;
                            }
                            if (elfDebugInfo.m_nFramePtr <= 0) {
                                elfDebugInfo.m_nFramePtr = (int) Block.m_lFrameBase;
                            }
                        } else if (Result.getRegOpResult() == LEOE.DW_OP_call_frame_cfa.value()) {
                            Block.m_lFrameBase = m_nFramePtr != -1 ? m_nFramePtr : m_nStackPtr;
                            Block.requires_call_frame_cfa = true;
                        }
                    } else if (isConstant(da.valueForm)) {
                        long beg = 0;
                        long end = 0;

                        if (elfDebugInfo.m_dwarfLocations != null) {
                            Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                            if (Result.getLongCnt() > 0) {
                                int offset = (int) Result.getLongResult(0);
                                // The default address size is the word size times the code
                                // alignment factor, with the factor treated as at least 1. For
                                // example, 2 × 2 gives 4. The compilation unit's own address size
                                // wins when it is non-zero.
                                byte archAddressSize = (byte) (m_nWordSize * Math.max(m_nCodeAlignmentFactor, 1));
                                if (Block != null && Block.m_nCompUnitAddressSize != 0) {
                                    archAddressSize = Block.m_nCompUnitAddressSize;
                                }
                                LocationList locs = elfDebugInfo.m_dwarfLocations.getLocationList(offset,
                                        archAddressSize, compile_unit_low_pc, Block.m_DWARFVersion);

                                for (LocationEntry loc : locs.getLocations()) {
                                    beg = loc.getBegin(m_nCodeAlignmentFactor);
                                    end = loc.getEnd(m_nCodeAlignmentFactor);

                                    Result = calculateAddressFromAttribute(elfDebugInfo, loc.getExpression());
                                    if (Result.getLongCnt() != 0) {
                                        long regOpValue = Result.getRegOpResult();
                                        long archSpecificRegAddr = regOpValue;
                                        // base register: breg0 - breg31
                                        if ((regOpValue >= LEOE.DW_OP_breg0.value()) && (regOpValue <= LEOE.DW_OP_breg31.value())) {
                                            if (MDBMagic.is32bitArch(m_nMachine)) {
                                                archSpecificRegAddr = calcArchSpecificRegAddr(regOpValue, LEOE.DW_OP_breg0.value());
                                            } else if (MDBMagic.is16bitDSPIC(m_nMachine)) {
                                                // On dsPIC targets, breg15 and breg14 use the
                                                // block's current stack and frame pointer values
                                                // instead of a computed register address.
                                                if (regOpValue - LEOE.DW_OP_breg0.value() == 15) {
                                                    archSpecificRegAddr = Block.m_lStackPtr; // W15: stack pointer
                                                } else if (regOpValue - LEOE.DW_OP_breg0.value() == 14) {
                                                    archSpecificRegAddr = Block.m_lFramePtr; // W14: frame pointer
                                                } else {
                                                    archSpecificRegAddr = calcArchSpecificRegAddr(regOpValue, LEOE.DW_OP_breg0.value());
                                                }
                                            } else if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
                                                if (regOpValue - LEOE.DW_OP_breg0.value() == 15) {
                                                    archSpecificRegAddr = Block.m_lStackPtr; // W15: stack pointer
                                                } else if (regOpValue - LEOE.DW_OP_breg0.value() == 14) {
                                                    archSpecificRegAddr = Block.m_lFramePtr; // W14: frame pointer
                                                } else {
                                                    archSpecificRegAddr = calcArchSpecificRegAddr(regOpValue, LEOE.DW_OP_breg0.value());
                                                }
                                            }
                                            // sanity check of frame base begin/end addresses
                                            if (Block.m_hasRanges) {
                                                // Entries outside the block's start and end are only
                                                // logged, and are still added.
                                                if (beg < Block.m_lStartAddr || end > Block.m_lEndAddr) {
                                                    m_Logger.logp(Level.FINE, getClass().getName(), "getSubProgram()", "1: " + NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_INVALID_FRAME_BASE_BEGIN_ADDRESS"));
                                                }
                                                Block.addFrameBaseLocationListEntry(beg, end, archSpecificRegAddr, Result.getLongResult(0));
                                            } else {
                                                Block.addFrameBaseLocationListEntry(beg, end, archSpecificRegAddr, Result.getLongResult(0));
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Without a location section, a constant frame base is taken directly
                            // as the frame pointer.
                            Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                            if (Result != null && Result.getLongCnt() == 1) {
                                Block.m_lFramePtr = Result.getLongResult(0);
                            }
                        }
                    }
                    break;
                case DW_AT_sibling:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result != null && Result.getLongCnt() == 1) {
                        Block.m_lSibling = Result.getLongResult(0);
                    }
                    break;
                case DW_AT_call_line:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result != null && Result.getLongCnt() == 1) {
                        Block.m_lcallLine = (int) (Result.getLongResult(0) & 0xFFFFFFFF);
                    }
                    break;
                case DW_AT_call_file:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result != null && Result.getLongCnt() == 1) {
                        Block.m_lcallFile = (int) (Result.getLongResult(0) & 0xFFFFFFFF);
                    }
                    break;
                default:
                    break;
            }
        }

        // set the memory type of the function symbol
        boolean bypassSetMemType = false;
        // Once the attribute loop ends, the memory type is settled. The finally block sets PROGRAM
        // on every exit path except a RAM-function match, including the early returns for a zero
        // address or a missing usage map and any swallowed exception. A zero address is still
        // classed as PROGRAM.
        long addr = symbol.Address();

        try {
            Collection<MemoryRange> ram_funcs = null;
            if (addr == 0) // no address available yet
            {
                return;
            }
            if (m_MemoryUsage == null) {
                return;
            }

            // check for ram functions
            if (m_MemoryUsage.containsKey(ePragmaTypes.PRG_MEM_DATA_EXEC.value())) {
                ram_funcs = m_MemoryUsage.get(ePragmaTypes.PRG_MEM_DATA_EXEC.value());
                for (MemoryRange ram_range : ram_funcs) {
                    // Ranges are half-open, so an address equal to Address() + Size() is outside.
                    // For example, a range at 0x1000 of size 0x20 holds 0x1000 through 0x101F. A
                    // match marks the function as executing from data memory, and the flag stops
                    // finally from overwriting that with PROGRAM.
                    if (addr >= ram_range.Address() && addr < ram_range.Address() + ram_range.Size()) {
                        symbol.m_Memory = ISymbol.eSymbolMemory.FILE_REGISTER;
                        bypassSetMemType = true;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            if (bypassSetMemType == false) {
                symbol.m_Memory = ISymbol.eSymbolMemory.PROGRAM;
            }
        }
    }

    /*!
     * Scan the DWARF entry (see \a pEntry) for array dimension(s) to assign
     * them to the array \a dim of \a elfType.
     *
     * \param[in] pEntry - Array DWARF entry to search for dimensions
     * \param[in, out] elfType - where array dimensions go.
     * \return it returns TRUE if array dimensions are found.
     */
    private boolean getArrayDimensions(DwarfEntry pEntry, ElfType elfType) {
        assert pEntry.getTag() == TAG.DW_TAG_array_type;


        ResultData num = null;
        boolean done = false;
        int dimelem = 0;
        if (pEntry != null && pEntry.hasChildren()) {
            for (DwarfEntry pChild : pEntry.getChildren()) {
                for (DwarfAttribute attr : pChild.getAllAttributes()) {
                    switch (attr.attrName) {
                        case DW_AT_lower_bound:
                            if (isConstant(attr.valueForm)) {
                                num = getConstant(pChild.getAttributeValue(attr.attrName), attr.valueForm);
                                // The lower bound is parsed but ignored, so every dimension
                                // assumes arrays start at zero.
                                if ((num != null) && (num.getLongCnt() == 1)) {
                                    // The lower bound is read but not applied.
                                }
                            }
                            break;
                        case DW_AT_count:
                        case DW_AT_upper_bound:
                            if (isConstant(attr.valueForm)) {
                                num = getConstant(pChild.getAttributeValue(attr.attrName), attr.valueForm);
                                if ((num != null) && (num.getLongCnt() == 1)) {
                                    // Only four dimensions fit. A fifth and any further dimension
                                    // is logged and dropped, while the four already stored are
                                    // kept.
                                    if (dimelem < 4) {
                                        // Each upper bound or count is stored as bound plus one,
                                        // so an upper bound of 9 gives a dimension of 10. A
                                        // DW_AT_count of 10 also becomes 11, because count and
                                        // upper bound share this branch.
                                        elfType.dim[dimelem++] = num.getLongResult(0) + 1;
                                        done = true;
                                    } else {
                                        String msg = String.format("Array dimension exceeded max index limit of 4. Index value = %d", dimelem);
                                        m_Logger.logp(Level.WARNING, "ProgramFileElfDefault", "getArrayDimensions()", msg);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
            // Children were present but no usable constant bound was found, for example a bound
            // given by reference or expression. The array is flagged so later code knows its
            // dimensions are unknown.
            if (!done) {
                elfType.orphanedArrayBounds = true;
            }
        }
        // False is returned both when no bound was found and when the entry has no children. Only
        // the first case sets orphanedArrayBounds.
        return done;
    }

    /*!
     * Reads in DW_TAG_label instance.
     *
     *
     * \param[in] pEntry - DwarfEntry with the details of the dwarf data structure
     * \param[in] pDwarfData - Pointer to ElfDebugInfo structure
     * \param[out] symbl - Instance of the Symbol
     *
     */
    private void getLabel(DwarfEntry pEntry, ElfDebugInfo pDwarfData, Symbol symbl) throws IOException, ProgramFileProcessingException {
        String structname = null;
        // The symbol is cleared first, so no field from a previous label survives. Type and class
        // are then fixed to label values.
        symbl.Clear();
        symbl.m_lType = eFundamentalType.ST_LABEL.value();
        symbl.m_lClass = eSymbolClasses.SC_LABEL.value();

        for (DwarfAttribute attr : pEntry.getAllAttributes()) {
            switch (attr.attrName) {
                case DW_AT_name:
                    symbl.m_Symbol = getString(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    break;
                case DW_AT_low_pc:
                    // A low PC is expected as an address form or a 4-byte constant, and the
                    // address is resolved through the debug data.
                    assert (attr.valueForm == FORM.DW_FORM_addr) || (attr.valueForm == FORM.DW_FORM_data4);
                    long addr = getAddressFromAttribute(pEntry.getAttributeValue(attr.attrName), attr.valueForm, pDwarfData);
                    symbl.SetAddress(addr);
                    break;
            }
        }
        // A memory type is assigned only when the address falls in a real section. Undefined and
        // processor-specific or reserved indices are skipped.
        int nsec = findSection(symbl, pDwarfData);
        if ((nsec != eSectionSpecialIdx.SHN_UNDEF.value()) && (nsec < eSectionSpecialIdx.SHN_LOPROC.value())) {
            symbl.m_Memory = getMemType(m_ElfReader.getELFSectionHeader(nsec));
        }
    }

    /*!-----------------------------------------------------------------------------
     *  This reads in DW_TAG_xxx_type instances.
     *
     *  \param[in] pEntry - DwarfEntry with the details of the dwarf data structure
     *  \param[in] pType - ElfType - Object to hold the data extracted from the dwarf data
     * -----------------------------------------------------------------------------
     */
    private void getType(DwarfEntry pEntry, ElfType pType) {
          ATE dw_attr_encoding = ATE.DW_ATE_unknown;
         boolean encoding = false;
        ResultData num = null;
        String structname = null;
         // The type is cleared at the start, so fields left over from an earlier reuse of the
         // object do not carry over.
         pType.clear();
         pType.dvtype = eDerivedType.ST_NON.value();
         // Base types have no reference to follow, so they start out resolved.
         if (pEntry.getTag().equals(TAG.DW_TAG_base_type)) {
             pType.resolved = true;
         }
        for (DwarfAttribute attr : pEntry.getAllAttributes()) {
            switch (attr.attrName) {
                case DW_AT_bit_offset:
                    num = getConstant(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    if (num.getLongCnt() == 1) {
                        // Bit offset and bit size are cut to a byte, and the result is not checked
                        // for null. A value above 127 wraps to a negative number.
                        pType.bitoffset = (byte) num.getLongResult(0);
                    }
                    break;
                case DW_AT_bit_size:
                    num = getConstant(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    if (num.getLongCnt() == 1) {
                        pType.bitsize = (byte) num.getLongResult(0);
                    }
                    break;
                case DW_AT_byte_size:
                    num = getConstant(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    if (num != null) {
                        if (num.getLongCnt() == 1) {
                            pType.size = num.getLongResult(0);
                        } else {
                            assert false : "ReadType() - Error! - unexpected data length.";
                        }
                    }
                    break;
                case DW_AT_encoding:
                      // The encoding may be stored as an ATE value or as a constant.
                     Object encodingData  = pEntry.getAttributeValue(attr.attrName);
                     // The attribute value may already be decoded to an ATE. Otherwise it is a raw
                     // constant that is looked up with ATE.get.
                     if (encodingData instanceof ATE) {
                         dw_attr_encoding = (ATE)pEntry.getAttributeValue(attr.attrName);
                         pType.typeencoded = true;
                         encoding = true;
                     } else {
                         num = getConstant(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                         if ((num != null) && (num.getLongCnt() == 1)) {
                             dw_attr_encoding = ATE.get((int) num.getLongResult(0));
                             // This only guards against a null lookup result. Any unknown code
                             // that ATE.get maps to a non-null value still counts as encoded.
                             if (dw_attr_encoding instanceof ATE) {
                                 pType.typeencoded = true;
                                 encoding = true;
                              }
                        } else {
                             assert encodingData instanceof ATE : FormatUtils.formatMessageWithStackTrace("Unexpected object instance for type encoding! expected object class: ATE!");
                        }
                     }
                    break;
                case DW_AT_declaration:
                    boolean decl =  getFlag(pEntry.getAttributeValue(attr.attrName));
                    if (decl) {
                        pType.declaration = true;
                    }
                    break;
                case DW_AT_abstract_origin:
                case DW_AT_type:
                    num = getReference(pEntry.getAttributeValue(attr.attrName), pEntry.getUnitRefference(), attr.valueForm);
                    if (num != null) {
                        if (num.getLongCnt() == 1) {
                            pType.bstype = num.getLongResult(0);
                        } else {
                            String errorMsg = String.format("%s:getType() - Error! - unexpected data length for dwarf attribute: %s with FORM: %s", ProgramFileElfDefault.class.getName(), attr.attrName, attr.valueForm.toString());
                            assert false : errorMsg;
                        }
                    }
                    // Any type or abstract-origin attribute marks the type unresolved, even when
                    // the reference read fails. This also overrides the resolved flag set for base
                    // types.
                    pType.resolved = false;      //!< A type reference to resolve.
                    break;
                case DW_AT_name:
                    structname = getString(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    pType.name = structname;
                    break;
                case DW_AT_specification:
                    DwarfEntry ref = pEntry.getSpecification();
                    // The attributes of the specification entry are merged into this type in the
                    // same pass.
                    importDWARFAttributesFromTypeReferenceEntry(ref, pType);

                    break;
                case DW_AT_sibling:
                    num = getReference(pEntry.getAttributeValue(attr.attrName), pEntry.getUnitRefference(), attr.valueForm);
                    if (num.getLongCnt() == 1) {
                        pType.sibling = num.getLongResult(0);
                         // The sibling attribute marks the type resolved only if no type reference
                         // has been read yet. Because of this, the result depends on the order of
                         // the attributes.
                         if (pType.bstype == 0) {
                            pType.resolved = true;         //!< No base type reference to resolve.
                        }
                    }
                    break;
                case DW_AT_address_class:
                    num = getConstant(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    if (num != null) {
                        if (num.getLongCnt() == 1) {
                            // Architecture flags are ORed into the DWARF address class, so pointer
                            // classes from different targets stay distinct.
                            pType.ptrclass = m_lPointerClassArchFlags | num.getLongResult(0);
                        } else {
                            assert false : "ReadType() - Error! - unexpected data length.";
                        }
                    }
                    break;
                case DW_AT_containing_type:

                    if (pEntry.getKind() == TAG.DW_TAG_ptr_to_member_type) {
                        num = getReference(pEntry.getAttributeValue(attr.attrName), pEntry.getUnitRefference(), attr.valueForm);
                        if (num != null) {
                            // A containing-type reference equal to this entry's own file reference
                            // is skipped, so the type never points at itself.
                            if ( (num.getLongCnt() == 1) && (num.getLongResult(0) != pEntry.getFileRefference()) ) {
                                pType.bstype = num.getLongResult(0);
                            }
                        }
                    }
                    break;
            }
        }
        // The encoding is interpreted only after every attribute has been read. The interpreters
        // depend on size and name, which may come after DW_AT_encoding.
        if (encoding) {
            interpretCompilerTypeEncoding(dw_attr_encoding, structname, pType);
        }
    }

    /**
     * pType.size and the name must already be set before this runs, because the mapping for
     * several encodings depends on both.
     */
    private void interpretCompilerTypeEncoding(ATE dw_attr_encoding, String structname, ElfType pType) {
        // The interpreter is chosen from the ELF machine type. A machine not listed here trips the
        // assert and leaves pType.type unset.
        MDBMagic mag = MDBMagic.get(m_nMachine);
        switch (mag) {
            case EM_MCHP_PIC:
            case EM_AVR8:
                // XC8 compiler
                interpretXC8TypeEncoding(dw_attr_encoding, structname, pType);
                break;
            case EM_MIPS:
            case EM_ARM:
            case EM_DSPIC33A:
            case EM_DSPIC30F:
            case EM_AVR32:
                interpretXC32orXC16TypeEncoding(dw_attr_encoding, structname, pType);
                break;
            default:
                assert false;
        }
    }

    private void interpretXC32orXC16TypeEncoding(ATE dw_attr_encoding, String structname, ElfType pType) {

         switch (dw_attr_encoding) {
                case DW_ATE_unsigned:
                    int tokIdx = 0;
                    if (structname != null) {
                        String[] typeVect = structname.split(" ");
                        int unsignedIdx = -1;
                        if (typeVect == null || typeVect.length == 0) {
                            m_Logger.logp(Level.FINEST, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is zero length, Type: %s\n", dw_attr_encoding.toString()));
                        } else {
                            unsignedIdx = 0;
                            // unsignedIdx counts the words before "unsigned". If the word is
                            // missing, it ends up equal to the word count.
                            for (String typeStr : typeVect) {
                                if (typeStr.compareTo("unsigned") == 0) {
                                    break;
                                }
                                unsignedIdx++;
                            }
                        }

                        // When "unsigned" is the first word, the core type is taken from the
                        // second word, so "unsigned int" reads "int". When it is the second word,
                        // the first word is used, so "short unsigned int" reads "short". In every
                        // other case tokIdx stays 0, so the first word is used.
                        if (unsignedIdx == 0) {
                            // unsigned keyword found in first token
                            tokIdx = 1;
                        } else if (unsignedIdx == 1) {
                            // unsigned keyword found in second token
                            tokIdx = 0;
                        }

                        // tokIdx is only ever 0 or 1 here, so this branch never runs.
                        if (tokIdx == -1) {
                            tokIdx = 0;
                            assert false;
                        }
                        // If the name is the single word "unsigned", tokIdx is 1 and this index is
                        // out of range.
                        String typeCore = typeVect[tokIdx];
                        if (typeCore.startsWith("int")) {
                            pType.type = eFundamentalType.ST_UINT.value();
                        } else if (typeCore.startsWith("short")) {
                            pType.type = eFundamentalType.ST_USHORT.value();
                        } else if (typeCore.startsWith("long")) {
                            // A "long" core type is treated as 32-bit only when its byte size is
                            // exactly 4. Every other size maps to the long long type.
                            pType.type = (pType.size == 4) ? eFundamentalType.ST_ULONG.value() : eFundamentalType.ST_ULONGLONG.value();
                        } else if (typeCore.startsWith("char")) {
                            pType.type = eFundamentalType.ST_UCHAR.value();
                        }
                    } else {
                        m_Logger.logp(Level.FINE, getClass().getName(), "interpretXC32orXC16TypeEncoding()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                    break;
                case DW_ATE_signed:
                    if (structname != null) {
                        if (structname.startsWith("int")) {
                            pType.type = eFundamentalType.ST_INT.value();
                        } else if (structname.startsWith("short")) {
                            pType.type = eFundamentalType.ST_SHORT.value();
                        } else if (structname.startsWith("long")) {
                            pType.type = (pType.size == 4) ? eFundamentalType.ST_LONG.value() : eFundamentalType.ST_LONGLONG.value();
                        } else if (structname.startsWith("char")) {
                            pType.type = eFundamentalType.ST_CHAR.value();
                        }
                    } else {
                        // A signed encoding with no name leaves the type unset. Only the log
                        // records this.
                        m_Logger.logp(Level.INFO, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                    break;
                case DW_ATE_signed_char:
                    pType.type = eFundamentalType.ST_CHAR.value();
                    break;
                case DW_ATE_unsigned_char:
                    pType.type = eFundamentalType.ST_UCHAR.value();
                    break;
                case DW_ATE_float:
                case DW_ATE_complex_float:
                    if (structname != null) {
                        if (structname.startsWith("float")) {
                            pType.type = eFundamentalType.ST_FLOAT.value();
                        } else if (structname.startsWith("double")) {
                            // A "double" of byte size 4 is mapped to float, so debugger display
                            // follows the stored width rather than the name.
                            pType.type = (pType.size == 4) ? eFundamentalType.ST_FLOAT.value() : eFundamentalType.ST_DOUBLE.value();
                        } else if (structname.startsWith("long")) {
                            pType.type = eFundamentalType.ST_LONGDOUBLE.value();
                        }
                    } else {
                        m_Logger.logp(Level.INFO, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                     break;
                case  DW_ATE_boolean:
                    pType.type = eFundamentalType.ST_BOOLEAN.value();
                    break;
                case DW_ATE_unknown:
                    m_Logger.logp(Level.INFO, getClass().getName(), "interpretXC32orXC16TypeEncoding()", String.format("- Unrecognized type encoding value! Type: %s\n", dw_attr_encoding.toString()));
                     break;
            }
        }

    private void interpretXC8TypeEncoding(ATE dw_attr_encoding, String structname, ElfType pType) {
         switch (dw_attr_encoding) {
                case DW_ATE_unsigned:
                    int tokIdx = 0;
                    if (structname != null) {
                        String[] typeVect = structname.split(" ");
                        int unsignedIdx = -1;
                        if (typeVect == null || typeVect.length == 0) {
                            m_Logger.logp(Level.FINEST, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is zero length, Type: %s\n", dw_attr_encoding.toString()));
                        } else {
                            unsignedIdx = 0;
                            for (String typeStr : typeVect) {
                                if (typeStr.compareTo("unsigned") == 0) {
                                    break;
                                }
                                unsignedIdx++;
                            }
                        }

                        if (unsignedIdx == 0) {
                            // unsigned keyword found in first token
                            tokIdx = 1;
                        } else if (unsignedIdx == 1) {
                            // unsigned keyword found in second token
                            tokIdx = 0;
                        }

                        if (tokIdx == -1) {
                            tokIdx = 0;
                            assert false;
                        }
                        String typeCore = typeVect[tokIdx];
                        if (typeCore.startsWith("int")) {
                            pType.type = eFundamentalType.ST_UINT.value();
                        } else if (typeCore.startsWith("short")) {
                            // The 3-byte "short" form maps to its own fundamental type. Any size
                            // other than 2 or 3 leaves the type unset.
                            if (pType.size == 3) {
                                pType.type = eFundamentalType.ST_USLONG.value();
                            } else if (pType.size == 2) {
                                pType.type = eFundamentalType.ST_USHORT.value();
                            }
                        } else if (typeCore.startsWith("long")) {
                            pType.type = (pType.size == 4) ? eFundamentalType.ST_ULONG.value() : eFundamentalType.ST_ULONGLONG.value();
                        } else if (typeCore.startsWith("char")) {
                            pType.type = eFundamentalType.ST_UCHAR.value();
                        }
                    } else {
                        m_Logger.logp(Level.FINE, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                    break;
                case DW_ATE_signed:
                    if (structname != null) {
                        if (structname.startsWith("int")) {
                            pType.type = eFundamentalType.ST_INT.value();
                        } else if (structname.startsWith("short")) {
                            if (pType.size == 3) {
                                pType.type = eFundamentalType.ST_SLONG.value();
                            } else if (pType.size == 2) {
                                pType.type = eFundamentalType.ST_SHORT.value();
                            }
                        } else if (structname.startsWith("long")) {
                            pType.type = (pType.size == 4) ? eFundamentalType.ST_LONG.value() : eFundamentalType.ST_LONGLONG.value();
                        } else if (structname.startsWith("char")) {
                            pType.type = eFundamentalType.ST_CHAR.value();
                        }
                    } else {
                        m_Logger.logp(Level.INFO, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                    break;
                case DW_ATE_signed_char:
                    pType.type = eFundamentalType.ST_CHAR.value();
                    break;
                case DW_ATE_unsigned_char:
                    pType.type = eFundamentalType.ST_UCHAR.value();
                    break;
                case DW_ATE_float:
                case DW_ATE_complex_float:
                    if (structname != null) {
                        // The float kind is chosen from the byte size first and the name second. A
                        // 3-byte type not named double becomes the 24-bit float. Any size other
                        // than 3 or 4 leaves the type unset.
                        if (pType.size == 3) {
                            if (structname.contains("double")) {
                                pType.type = eFundamentalType.ST_DOUBLE.value();
                            } else {
                                pType.type = eFundamentalType.ST_FLOAT24.value();
                            }
                        } else if (pType.size == 4) {
                            if (structname.contains("double")) {
                                pType.type = eFundamentalType.ST_DOUBLE.value();
                            } else {
                                pType.type = eFundamentalType.ST_FLOAT.value();
                            }
                        }
                    } else {
                        m_Logger.logp(Level.INFO, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                    break;
                case  DW_ATE_boolean:
                    pType.type = eFundamentalType.ST_BOOLEAN.value();
                    break;
                case DW_ATE_unknown:
                    // The XC8 path stops on an unknown encoding only when asserts are enabled. The
                    // XC32/XC16 path only logs it.
                    assert false : "interpretXC32orXC16TypeEncoding() - Unrecognized type encoding value!";
                    break;
            }

    }

    private Symbol getInheritedMemberVariable(DwarfEntry entry, ElfDebugInfo elfDebugInfo, ElfType type, CompilationUnit cu) {
        boolean bEncoded = false;
        ResultData Result = null;
        String Name = null;
        ATE encoding = ATE.DW_ATE_unknown;

        Symbol symbol = new Symbol();
        // The base type is looked up before type.clear() below, which resets type.bstype. The
        // parent's name becomes the member's default name, and a later DW_AT_name overrides it.
        ElfType parent = elfDebugInfo.getELFType(type.bstype);
        try {
            if (parent != null && !parent.name.isEmpty()) {
                symbol.m_Symbol = parent.name;
            }
        } catch (NullPointerException ex) {
        }

        // The type is reset and marked resolved, and it stays resolved unless a type or
        // abstract-origin reference is found.
        type.clear();
        type.dvtype = SymbolType.eDerivedType.ST_NON.value();
        type.resolved = true;
        symbol.m_compilerQualifiedName = entry.getQualifiedName();

        for (DwarfAttribute attrib : entry.getAllAttributes()) {
            switch (attrib.attrName) {
                case DW_AT_type:
                case DW_AT_abstract_origin: {

                    Result = getReference(entry.getAttributeValue(attrib.attrName), entry.getUnitRefference(), attrib.valueForm);
                    if (Result != null) {
                        if (Result.getLongCnt() == 1) {
                            type.bstype = Result.getLongResult(0);
                            symbol.m_lType = type.bstype;
                        } else {
                            assert (false) : "ReadType() - Error! - unexpected data length.";
                        }
                    }
                    // defer eval of nested elements
                    type.resolved = false;
                }

                break;
                case DW_AT_name: {
                    symbol.m_Symbol = type.name = getString(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
                }
                break;

                case DW_AT_data_member_location: {

                    if (isBlock(attrib.valueForm)) {
                        Object obj = entry.getAttributeValue(attrib.attrName);
                        assert (obj != null) : "Object reference is null!";
                        if (obj instanceof byte[]) {
                            calculateSymbolFromAttributeAddress(elfDebugInfo, obj, symbol);
                        } else {
                            assert (false) : "Object reference has unexpected class instance type!";
                        }
                    } else if (isConstant(attrib.valueForm)) {

                        // A constant form here is an offset into the location list section.
                        // Without that section, the member gets no address and only a FINER log
                        // entry is written.
                        if (elfDebugInfo.m_dwarfLocations != null) {
                            byte archAddressSize = (byte) m_nAddrInc;
                            long compUnitStartAddr = 0;
                            int compunitVersion = 2;
                            // When there is no compilation unit, or its address size is 0, DWARF
                            // version 2 and start address 0 are used when decoding the list.
                            if (cu != null && cu.address_size != 0) {
                                compunitVersion = cu.version;
                                compUnitStartAddr = cu.getStartAddress();
                            }

                            Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
                            if (Result.getLongCnt() > 0) {
                                int offset = (int) Result.getLongResult(0);
                                LocationList locs = elfDebugInfo.m_dwarfLocations.getLocationList(offset, archAddressSize, compUnitStartAddr, compunitVersion);
                                for (LocationEntry loc : locs.getLocations()) {
                                    // Each location entry's begin and end are scaled down by the
                                    // code alignment factor, with a floor of 1 so the division
                                    // never hits zero. For example, with a factor of 2, a range of
                                    // 0x100 to 0x120 becomes 0x80 to 0x90.
                                    long beg = loc.getBegin(m_nCodeAlignmentFactor);
                                    long end = loc.getEnd(m_nCodeAlignmentFactor);

                                    Result = calculateAddressFromAttribute(elfDebugInfo, loc.getExpression());
                                    if (Result.getLongCnt() != 0) {
                                        assert (m_nCodeAlignmentFactor != 0);
                                        // SetAddress is called once per entry that decoded to an
                                        // address, so every live range of the member gets its own
                                        // address.
                                        symbol.SetAddress(
                                                Result.getLongResult(0),
                                                (beg / Math.max(m_nCodeAlignmentFactor, 1)),
                                                (end / Math.max(m_nCodeAlignmentFactor, 1)));

                                        if (Result.hasSymbolClassResult()) {
                                            symbol.m_lClass = Result.getSymbolClassResult().value();
                                        }

                                    }
                                }
                            }
                        } else {
                            m_Logger.logp(Level.FINER, "ProgramFileElfDefault.class", "getVariable()", NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_NULL_DEBUG_INFO"));
                        }
                    } else {
                        m_Logger.logp(Level.FINER, "ProgramFileElfDefault.class", "getVariable()", "Error! - Unknown Form for DW_AT_location or DW_AT_data_member_location ");
                    }

                }
                break;
                case DW_AT_encoding: {
                    Object obj = entry.getAttributeValue(attrib.attrName);
                    if (obj instanceof ATE) {
                        // The encoding is kept only in the local variable and is not stored on the
                        // symbol or the type; only type.typeencoded records that one was seen.
                        encoding = (ATE) entry.getAttributeValue(attrib.attrName);
                        type.typeencoded = true;
                    } else {
                        Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
                        // A raw constant is mapped through ATE.get, and typeencoded is set only if
                        // the mapping returns an ATE value.
                        if (Result != null && Result.getLongCnt() == 1) {
                            encoding = ATE.get(((int) Result.getLongResult(0)));

                            if (encoding instanceof ATE) {
                                type.typeencoded = true;
                            }
                        } else {
                            assert (obj instanceof ATE) : FormatUtils.formatMessageWithStackTrace("Unexpected object instance for type encoding! expected object class: ATE!");
                        }
                    }
                }
                break;
                case DW_AT_byte_size: {
                    Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
                    if (Result != null) {
                        if (Result.getLongCnt() == 1) {
                            type.size = Result.getLongResult(0);
                            symbol.m_lSize = (int) type.size;
                        } else {
                            assert (false) : "ReadType() - Error! - unexpected data length.";
                        }
                    }
                }
                break;
                case DW_AT_sibling: {
                    Result = getReference(entry.getAttributeValue(attrib.attrName), entry.getUnitRefference(), attrib.valueForm);
                    // Unlike DW_AT_type, the result is not null-checked here, so getReference must
                    // return a non-null result for sibling references.
                    if (Result.getLongCnt() == 1) {
                        type.sibling = Result.getLongResult(0);
                    }
                }
                break;
            }
        }

        evaluateMemoryTypeSettings(symbol, elfDebugInfo);
        // If the memory type settings assign no memory class, the symbol falls back to file
        // register memory.
        if (symbol.m_Memory == null) {
            symbol.m_Memory = ISymbol.eSymbolMemory.FILE_REGISTER;
        }

        return symbol;

    }

    /**
     * Process DW_AT_language in order to determine if we are dealing with
     * C++. For C++ the end addresses of the block are set to the maximal
     * value, otherwise they are reset to zero.
     *
     * @param entry
     * @param block
     */
    private void evaluateCPlusPlusRange(DwarfEntry entry, ElfScopeBlock block) {
        Object obj = entry.getAttributeValue(ATTR.DW_AT_language);
        byte[] b = null;
        // check for C++
        if (obj instanceof LANG && obj == LANG.DW_LANG_C_plus_plus) {
            // Both end fields are set to 0xFFFFFFFF here and may be overwritten by DW_AT_high_pc
            // in getCompUnitRanges, which runs after this call.
            block.m_lEndAddr = 0xFFFFFFFFL;
            block.m_lCompUnitEndAddr = 0xFFFFFFFFL;
        } else {
            block.m_lEndAddr = 0;
            block.m_lCompUnitEndAddr = 0;
        }
    }

    /**
     * Process attributes of a compilation unit entry and obtain DW_AT_ranges,
     * DW_AT_low_pc/DW_AT_entry_pc and DW_AT_high_pc.
     *
     * @param entry
     * @param elfDebugInfo
     * @param block
     * @throws ProgramFileProcessingException
     */
    private void getCompUnitRanges(DwarfEntry entry, ElfDebugInfo elfDebugInfo, ElfScopeBlock block) throws ProgramFileProcessingException {
        ResultData Result;

        // check and evaluate C++ presence
        evaluateCPlusPlusRange(entry, block);

        for (DwarfAttribute da : entry.getAllAttributes()) {
            switch (da.attrName) {
                case DW_AT_low_pc:
                case DW_AT_entry_pc: {
                    assert (da.valueForm == FORM.DW_FORM_addr || da.valueForm == FORM.DW_FORM_data4 || da.valueForm == FORM.DW_FORM_udata) : FormatUtils.formatMessageWithStackTrace(String.format("Unexpected attribute FORM: %s", da.valueForm.toString()));
                    // The compilation unit start and the block start get the same value, so later
                    // scope lookups can use either field.
                    block.m_lCompUnitStartAddr = block.m_lStartAddr = getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo);
                    break;
                }
                case DW_AT_high_pc: {
                    assert (da.valueForm == FORM.DW_FORM_addr || da.valueForm == FORM.DW_FORM_data4 || da.valueForm == FORM.DW_FORM_udata) : FormatUtils.formatMessageWithStackTrace(String.format("Unexpected attribute FORM: %s", da.valueForm.toString()));
                    block.m_lCompUnitEndAddr = block.m_lEndAddr = getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo);

                    // a high pc below the low pc is an offset from the start address
                    if (block.m_lEndAddr < block.m_lStartAddr) {
                        // Per the existing note, a high_pc smaller than low_pc is taken as a
                        // length, so low_pc 0x1000 with high_pc 0x40 gives an end of 0x1040. This
                        // only works if low_pc was seen before high_pc in the attribute order.
                        block.m_lEndAddr += block.m_lStartAddr;
                    }
                    break;
                }
                case DW_AT_ranges: {
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        try {
                            // The offset is cut to 32 bits for m_nRangesIdx. A missing ranges
                            // table or an offset out of bounds throws, and that exception is
                            // caught and logged below, so the block just keeps m_hasRanges false.
                            block.m_nRangesIdx = (int) ((int) Result.getLongResult(0) & 0xffffffffL);
                            block.m_ranges = elfDebugInfo.m_dwarfRanges.getRangeList(block.m_nRangesIdx, block.m_nCompUnitAddressSize, block.m_DWARFVersion);
                            if (block.m_ranges != null) {
                                block.m_hasRanges = true;
                            }
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
                            m_Logger.logp(Level.FINE, this.getClass().getName(), "getCompUnitRanges()", "case DW_AT_ranges: " + NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_RANGES_NOT_PRESENT"));
                        }
                    }
                    break;
                }
            }
        }
    }

    private void getLexicalBlock(DwarfEntry entry, ElfDebugInfo elfDebugInfo, ElfScopeBlock Block) throws ProgramFileProcessingException, IOException {
        ResultData Result;
        for (DwarfAttribute da : entry.getAllAttributes()) {
            switch (da.attrName) {
                case DW_AT_name: {
                    // The name is read but its value is thrown away; blocks keep no name.
                    getString(entry.getAttributeValue(da.attrName), da.valueForm);
                    break;
                }
                case DW_AT_ranges: {
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        try {
                            Block.m_nRangesIdx = (int) ((int) Result.getLongResult(0) & 0xffffffffL);
                            Block.m_ranges = elfDebugInfo.m_dwarfRanges.getRangeList(Block.m_nRangesIdx, Block.m_nCompUnitAddressSize, Block.m_DWARFVersion);
                            if (Block.m_ranges != null) {
                                Block.m_hasRanges = true;
                            }
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
                            m_Logger.logp(Level.FINE, this.getClass().getName(), "getLexicalBlock()", "case DW_AT_ranges: " + NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_RANGES_NOT_PRESENT"));
                        }
                    }
                    break;
                }

                case DW_AT_low_pc: {
                    assert (da.valueForm == FORM.DW_FORM_addr || da.valueForm == FORM.DW_FORM_data4);
                    // Lexical block addresses are passed through the AVR adjustment with the word
                    // size as alignment, so on AVR they are word addresses, unlike the compilation
                    // unit addresses in getCompUnitRanges.
                    Block.m_lStartAddr = adjustAVRAddressOffsetOrAlignment(
                            getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo), m_nWordSize);
                    break;
                }
                case DW_AT_high_pc: {
                    assert (da.valueForm == FORM.DW_FORM_addr || da.valueForm == FORM.DW_FORM_data4);
                    Block.m_lEndAddr = adjustAVRAddressOffsetOrAlignment(
                            getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo), m_nWordSize);
                    break;
                }
            }
        }
    }

    /**
     * Is FORM indicating block process
     *
     * @param form
     * @return true if request is handled as block
     */
    private boolean isBlock(FORM form) {
        boolean result;
        switch (form) {
            case DW_FORM_block:
            case DW_FORM_block1:
            case DW_FORM_block2:
            case DW_FORM_block4:
                result = true;
                break;
            // DW_FORM_exprloc also carries an expression block, so it is read through the same
            // byte-array path as the block forms.
            case DW_FORM_exprloc:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Is FORM indicating constant as value
     *
     * @param form
     * @return true if request is handled as constant
     */
    private boolean isConstant(FORM form) {
        switch (form) {
            case DW_FORM_data1:
            case DW_FORM_data2:
            case DW_FORM_data4:
            case DW_FORM_data8:
            case DW_FORM_sdata:
            case DW_FORM_udata:
            // DW_FORM_sec_offset counts as a constant, so DWARF 4 location and range list offsets
            // are handled by the constant branches.
            case DW_FORM_sec_offset:
                return true;
        }
        return false;
    }

    /**
     * Is FORM indicating reference
     *
     * @param form
     * @return true if request is handled as reference
     */
    private boolean isReference(FORM form) {
        switch (form) {
            case DW_FORM_ref1:
            case DW_FORM_ref2:
            case DW_FORM_ref4:
            case DW_FORM_ref8:
            case DW_FORM_ref_udata:
            case DW_FORM_ref_addr:
                return true;
        }
        return false;
    }

    private long adjustAVRAddressOffsetOrAlignment(long address, long alignment) {

        // For any machine other than AVR8, the address is returned as it is.
        if (MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8) {

            // identify address is in the data/bss section (incl EEPROM)
            if ((address & 0x00800000) == 0x00800000 || alignment == m_nAddrInc) {
                // adjust to SRAM data address
                // strip _EEPROM offset if present
                return address & (~(0x810000));
            } else if (alignment == m_nWordSize) {
                // word addressing
                return address / m_nWordSize;
            } else {
                // The error is only logged and the address is returned unchanged, so the caller
                // still gets a value.
                MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException("Error! Unexpected AVR word size and/or address increment values."), Level.ALL);
            }
        }
        return address;
    }

	/**
	 * Evaluates one DWARF location expression, given as a byte array, and returns the shared
	 * static AttributeResult. The same object is cleared and refilled on every call, so a caller
	 * must read what it needs before the next evaluation. The argument must be a byte[]; that is
	 * checked only by an assertion.
	 */
	private ResultData calculateAddressFromAttribute(ElfDebugInfo elfDebugInfo, Object AttributevalAsObj) {
        assert AttributevalAsObj instanceof byte[];
        int opsLength = ((byte[]) AttributevalAsObj).length;
        // Sized to the whole expression, so no operand read from the remaining bytes can overflow
        // it.
        byte[] btemp = new byte[opsLength];
        ByteBuffer data = ByteBuffer.wrap((byte[]) AttributevalAsObj);
        AttributeResult.Clean();
        // Each pass reads one opcode byte. Every operand read advances the buffer. Moving the
        // position to the limit stops the evaluation.
        while (data.hasRemaining()) {
            data.get(btemp, 0, 1);
            int next_op = (int) ((data.hasRemaining() ? data.array()[data.position()] : (byte) 0) & 0xFFL);
            int dw_op = ConvUtils.BytesToNumber(btemp, 1, FormatUtils.eByteOrder.LSB).intValue();
            if (dw_op >= LEOE.DW_OP_reg0.value() && dw_op <= LEOE.DW_OP_reg31.value()) {
                validateDwarfExpressionCompositionCandidate(data, "CalculateAddressFromAttribute", LEOE.getName(dw_op));
                long dwRegOpVal = dw_op;
                long dwRegOpValBase = LEOE.DW_OP_reg0.value();
                // Converts the DWARF register number into a target-specific register address
                // before it is stored.
                dwRegOpVal = calcArchSpecificRegAddr(dwRegOpVal, dwRegOpValBase);
                // 34359738368L: expression is compiled as a composition of pieces
                if (this.AttributeResult.hasFlags(34359738368L)) {
                    ResultData locPieceResult = new ResultData();
                    locPieceResult.addULongResult(dwRegOpVal);
                    locPieceResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_REG);
                    this.AttributeResult.addLocationPiece(locPieceResult);
                } else {
                    this.AttributeResult.addULongResult(dwRegOpVal);
                    this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_REG);
                }
                continue;
            }
            // The first piece only sets the composition flag and records its size on the top-level
            // result. Later pieces record their size on the most recently added piece, and a size
            // with no piece to hold it is dropped.
            if (dw_op == LEOE.DW_OP_piece.value()) {
                if (this.AttributeResult.hasFlags(34359738368L)) {
                    int byte_len = (int) (FormatUtils.DecodeLEB128Buf(data, false) & 0xFFFFFFFFL);
                    ResultData lastLocPieceResultRef = this.AttributeResult.getLastLocationPieceRef();
                    if (null != lastLocPieceResultRef) {
                        lastLocPieceResultRef.setLocationPieceByteLen(byte_len);
                    }
                } else {
                    this.AttributeResult.setFlags(34359738368L);
                    int byte_len = (int) (FormatUtils.DecodeLEB128Buf(data, false) & 0xFFFFFFFFL);
                    this.AttributeResult.setLocationPieceByteLen(byte_len);
                }
                continue;
            }
            if (dw_op >= LEOE.DW_OP_lit0.value() && dw_op <= LEOE.DW_OP_lit31.value()) {
                this.AttributeResult.addULongResult(Integer.valueOf(dw_op - LEOE.DW_OP_lit0.value()));
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            // DW_OP_regx names the whole location, so any bytes after its LEB128 register number
            // are ignored.
            if (dw_op == LEOE.DW_OP_regx.value()) {
                long dwarf_attr_reg_val = FormatUtils.DecodeLEB128Buf(data, false);
                this.AttributeResult.addULongResult(dwarf_attr_reg_val);
                this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_REG);
                // 274877906944L: expression is compiled as a register
                this.AttributeResult.setFlags(274877906944L);
                validateDwarfExpressionCompositionCandidate(data, "CalculateAddressFromAttribute", LEOE.getName(dw_op));
                data.position(data.limit());// there are no more expressions for this attribute
                continue;
            }
            if (dw_op == LEOE.DW_OP_bregx.value()) {
                long dwarf_attr_val1 = (FormatUtils.DecodeLEB128Buf(data, false)) & 0xFFFFFFFFL;
                long dwarf_attr_val2 = FormatUtils.DecodeLEB128Buf(data, true);
                // The base register number and the signed offset are added together into one
                // value, e.g. register 14 with offset -4 gives 10, and the value is classed as
                // automatic.
                this.AttributeResult.addULongResult(dwarf_attr_val1 + dwarf_attr_val2);
                this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_AUTO);
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            // The frame base and register base forms keep only the signed offset. Which base
            // applies is recorded through setRegOpResult.
            if (dw_op == LEOE.DW_OP_fbreg.value() || (dw_op >= LEOE.DW_OP_breg0.value() && dw_op <= LEOE.DW_OP_breg31.value())) {
                this.AttributeResult.addULongResult(FormatUtils.DecodeLEB128Buf(data, true));
                this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_AUTO);
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            if (dw_op == LEOE.DW_OP_addr.value()) {
                // A known address size is used as given. Otherwise at most 4 bytes, and no more
                // than remain, are read.
                int nMaxAllowedAddrBytes = this.m_nTargetAddressSize;
                if ((nMaxAllowedAddrBytes <= 0)) {
                    MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException("Warning!!! Compilation unit target address size reported by compiler is <= 0 \n"), Level.ALL);
                    nMaxAllowedAddrBytes = Math.min(4, data.remaining());
                }
                try {
                    data.get(btemp, 0, nMaxAllowedAddrBytes);
                } catch (BufferUnderflowException ex) {
                    if (nMaxAllowedAddrBytes >= data.remaining())
                    {
                    	ProgramFileProcessingException pfp = new ProgramFileProcessingException((String.format("CalculateAddressFromAttribute() - Error - LEOE.DW_OP_addr. The target address size is: %d which exceeds the data buffer remaining size: %d bytes", m_nTargetAddressSize, nMaxAllowedAddrBytes)));
                    	pfp.fillInStackTrace();
                    	MDBCommonExceptionTrapLogger.LogException(pfp, Level.ALL);
                    }
                    // When the operand is truncated, the rest of the expression is abandoned, but
                    // a value is still added from btemp.
                    data.position(data.limit());
                }
                this.AttributeResult.addULongResult(this.m_ElfReader.BytesToNumber(btemp, 0, nMaxAllowedAddrBytes));
                this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_STAT);
                continue;
            }
            if (dw_op == LEOE.DW_OP_const1u.value()
                    || dw_op == LEOE.DW_OP_const2u.value()
                    || dw_op == LEOE.DW_OP_const4u.value()
                    || dw_op == LEOE.DW_OP_const8u.value()) {
                byte dw_op_constsize = 0;
                switch (LEOE.get(dw_op)) {
                    case DW_OP_const1u:
                        dw_op_constsize = 1;
                        break;
                    case DW_OP_const2u:
                        dw_op_constsize = 2;
                        break;
                    case DW_OP_const4u:
                        dw_op_constsize = 4;
                        break;
                    case DW_OP_const8u:
                        dw_op_constsize = 8;
                        break;
                    default:
                        break;
                }
                try {
                    data.get(btemp, 0, dw_op_constsize);
                    // A constant that feeds a later stack operation is pushed onto the DWARF
                    // stack. Otherwise it becomes a plain result, and only then is the opcode
                    // recorded.
                    if (!this.AttributeResult.isDwarfStackOp(data)) {
                        this.AttributeResult.addULongResult(this.m_ElfReader.BytesToNumberUnsigned(btemp, 0, dw_op_constsize));
                    } else {
                        this.AttributeResult.pushDwarfStackEntry(this.m_ElfReader.BytesToNumberUnsigned(btemp, 0, dw_op_constsize));
                    }
                } catch (BufferUnderflowException e) {
                    MDBCommonExceptionTrapLogger.LogException(String.format("CalculateAddressFromAttribute() - Error BufferUnderflowException for DWARF location operation : %s", LEOE.getName(dw_op)), e, Level.ALL);
                }
                if (!this.AttributeResult.isDwarfStackOp(data)) {
                    this.AttributeResult.setRegOpResult(dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_const1s.value()
                    || dw_op == LEOE.DW_OP_const2s.value()
                    || dw_op == LEOE.DW_OP_const4s.value()
                    || dw_op == LEOE.DW_OP_const8s.value()) {
                byte dw_op_constsize = 0;
                switch (LEOE.get(dw_op)) {
                    case DW_OP_const1s:
                        dw_op_constsize = 1;
                        break;
                    case DW_OP_const2s:
                        dw_op_constsize = 2;
                        break;
                    case DW_OP_const4s:
                        dw_op_constsize = 4;
                        break;
                    case DW_OP_const8s:
                        dw_op_constsize = 8;
                        break;
                    default:
                        break;
                }
                try {
                    data.get(btemp, 0, dw_op_constsize);
                    this.AttributeResult.addLongResult(this.m_ElfReader.BytesToNumber(btemp, 0, dw_op_constsize));
                } catch (BufferUnderflowException e) {
                    
                	MDBCommonExceptionTrapLogger.LogException(String.format("CalculateAddressFromAttribute() - Error BufferUnderflowException for DWARF location operation : %s", LEOE.getName(dw_op)), e, Level.ALL);
                	
                }
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            if (dw_op == LEOE.DW_OP_constu.value()) {
                // DW_OP_constu and DW_OP_consts differ only in whether the LEB128 operand is read
                // as signed.
                this.AttributeResult.addULongResult(FormatUtils.DecodeLEB128Buf(data, false));
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            if (dw_op == LEOE.DW_OP_consts.value()) {
                this.AttributeResult.addULongResult(FormatUtils.DecodeLEB128Buf(data, true));
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            if (dw_op == LEOE.DW_OP_plus_uconst.value()) {
                long val2 = FormatUtils.DecodeLEB128Buf(data, false);
                // When a single register is the base, the offset counts registers, not bytes. For
                // example, base 0x20 with step 2 and offset 3 gives 0x20 + 3*2 = 0x26. Any other
                // base simply adds the offset.
                if ((this.AttributeResult.getLongCnt() == 1) && (this.AttributeResult.getSymbolClassResult() == SymbolType.eSymbolClasses.SC_REG)) {
                    long val1 = this.AttributeResult.popLongResult();
                    this.AttributeResult.pushLongResult((val2 * this.m_nRegAddrInc) + val1);
                } else {
                    long val1 = this.AttributeResult.popLongResult();
                    this.AttributeResult.pushLongResult(val1 + val2);
                }
                // On 16- and 32-bit dsPIC targets, a top result with bit 31 set is replaced by 0.
                if ((MDBFileMagic.is16or32bitDSPIC(this.m_nMachine, this.m_nElfFlags)) && (this.AttributeResult.getLongResult(0) & 0x80000000L) != 0) {
                    this.AttributeResult.ReplaceLongResult(0, 0L);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_implicit_value.value()) {
                int len = FormatUtils.DecodeLEB128Buf(data, false).intValue();
                // The length is checked before reading so that an oversized implicit value cannot
                // underflow the buffer. When it is too long, the value is skipped and evaluation
                // stops.
                if (len <= data.remaining()) {
                    data.get(btemp, 0, len);
                    this.AttributeResult.addLongResult(this.m_ElfReader.BytesToNumber(btemp, 0, len));
                    this.AttributeResult.setRegOpResult(dw_op);
                    // 4294967296L: implicit value used
                    this.AttributeResult.setFlags(4294967296L);
                } else {
                	
                	ProgramFileProcessingException pfp = new ProgramFileProcessingException((String.format("CalculateAddressFromAttribute() - Error - LEOE.DW_OP_implicit_value length is: %d bytes which exceeds the remaining data buffer size: %d", len, m_nTargetAddressSize)));
                	pfp.fillInStackTrace();
                	MDBCommonExceptionTrapLogger.LogException(pfp, Level.ALL);
                	                	
                	data.position(data.limit());
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_bra.value()) {
                // The operand is a signed 16-bit offset taken from the end of the operand, as
                // DWARF specifies.
                int curPos = data.position();
                data.get(btemp, 0, 2);
                int skip = this.m_ElfReader.BytesToNumber(btemp, 0, 2).shortValue();
                // For a backward branch, the two operand bytes in the shared array are overwritten
                // with DW_OP_unknown. The caller's byte array is therefore changed by this call.
                if (skip < 0) {
                    data.put(curPos, (byte) LEOE.DW_OP_unknown.value());
                    data.put(curPos + 1, (byte) LEOE.DW_OP_unknown.value());
                }
                // The branch is taken only when the popped value is non-zero. A zero value just
                // falls through.
                long val = this.AttributeResult.popLongResult();
                if (val != 0) {
                    curPos = data.position() + skip;
                    // The target must lie strictly inside the buffer. Position 0 and positions at
                    // or past the limit are logged and not taken, and evaluation carries on after
                    // the operand.
                    if (curPos > 0 && curPos < data.limit()) {
                        data.position(curPos);
                    } else {
                        MDBCommonExceptionTrapLogger.LogException(String.format("CalculateAddressFromAttribute() - Error LEOE.DW_OP_bra value = 0x%X results in offset value that is negative or exceeds opcode stack limit", skip), new Exception(), Level.ALL);
                    }
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_skip.value()) {
                // This is an unconditional jump that uses the same offset decoding and bounds rule
                // as DW_OP_bra.
                int curPos = data.position();
                data.get(btemp, 0, 2);
                int skip = this.m_ElfReader.BytesToNumber(btemp, 0, 2).shortValue();
                if (skip < 0) {
                    data.put(curPos, (byte) LEOE.DW_OP_unknown.value());
                    data.put(curPos + 1, (byte) LEOE.DW_OP_unknown.value());
                }
                curPos = data.position() + skip;
                if (curPos > 0 && curPos < data.limit()) {
                    data.position(curPos);
                } else {
                    MDBCommonExceptionTrapLogger.LogException(String.format("CalculateAddressFromAttribute() - Error LEOE.DW_OP_bra value = 0x%X results in offset value that is negative or exceeds opcode stack limit", skip), new Exception(), Level.ALL);
                }
                continue;
            }
            // For binary operators, the first pop is the top of the stack (the right operand) and
            // the second pop is the operand beneath it. An underfilled stack is logged and left
            // unchanged.
            if (dw_op == LEOE.DW_OP_shl.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    int shiftval = (int) this.AttributeResult.popLongResult();
                    long val = this.AttributeResult.popLongResult();
                    val = val << shiftval;
                    this.AttributeResult.pushLongResult(val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_shr.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    int shiftval = (int) this.AttributeResult.popLongResult();
                    long val = this.AttributeResult.popLongResult();
                    // This is a logical shift, so the sign bit is not carried, e.g. -8 >>> 1 is a
                    // large positive value.
                    val = val >>> shiftval;
                    this.AttributeResult.pushLongResult(val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_shra.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    int shiftval = (int) this.AttributeResult.popLongResult();
                    long val = this.AttributeResult.popLongResult();
                    boolean bNegative = ((val < 0L) ? true : false);
                    val = val >> shiftval;
                    if (bNegative) {
                        val = -val;
                    }
                    this.AttributeResult.pushLongResult(val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_abs.value()) {
                if (this.AttributeResult.getLongCnt() >= 1) {
                    long val = this.AttributeResult.popLongResult();
                    if (val < 0L) {
                        val = -val;
                    }
                    this.AttributeResult.pushLongResult(val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_and.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    val1 &= val2;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            // Division and modulo by zero push 0 instead of throwing.
            if (dw_op == LEOE.DW_OP_div.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long divider = this.AttributeResult.popLongResult();
                    long dividend = this.AttributeResult.popLongResult();
                    long val = 0;
                    if (divider != 0) {
                        val = dividend / divider;
                        this.AttributeResult.pushLongResult(val);
                    } else {
                        this.AttributeResult.pushLongResult(0L);
                    }
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_minus.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    // The result is the second entry minus the top entry, matching DWARF's order.
                    // For example, pushing 10 then 3 leaves 7.
                    val1 = val2 - val1;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_mod.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long divider = this.AttributeResult.popLongResult();
                    long dividend = this.AttributeResult.popLongResult();
                    long val = 0;
                    if (divider != 0) {
                        val = dividend % divider;
                        this.AttributeResult.pushLongResult(val);
                    } else {
                        this.AttributeResult.pushLongResult(0L);
                    }
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_mul.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    val1 *= val2;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_neg.value()) {
                if (this.AttributeResult.getLongCnt() >= 1) {
                    long val = this.AttributeResult.popLongResult();
                    this.AttributeResult.pushLongResult(-val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_not.value()) {
                if (this.AttributeResult.getLongCnt() >= 1) {
                    long val = this.AttributeResult.popLongResult();
                    this.AttributeResult.pushLongResult(~val);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_or.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    val1 |= val2;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_plus.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    val1 += val2;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_xor.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    val1 ^= val2;
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            // Comparisons push 1 for true and 0 for false, testing the second entry against the
            // top entry.
            if (dw_op == LEOE.DW_OP_le.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 <= val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_ge.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 >= val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_lt.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 < val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_gt.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 > val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_eq.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 == val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_ne.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long truthValue;
                    long val1 = this.AttributeResult.popLongResult();
                    long val2 = this.AttributeResult.popLongResult();
                    if (val2 != val1) {
                        truthValue = 1L;
                    } else {
                        truthValue = 0L;
                    }
                    this.AttributeResult.pushLongResult(truthValue);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_dup.value()) {
                if (this.AttributeResult.getLongCnt() > 0) {
                    // Index 0 is the top of the stack, so the top entry is copied without being
                    // removed.
                    long val1 = this.AttributeResult.getLongResult(0);
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_drop.value()) {
                if (this.AttributeResult.getLongCnt() > 0) {
                    this.AttributeResult.popLongResult(0);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_pick.value()) {
                data.get(btemp, 0, 1);
                // The index is a signed byte. A negative value passes the size check.
                byte idx = btemp[0];
                if (this.AttributeResult.getLongCnt() > idx) {
                    long val1 = this.AttributeResult.getLongResult(idx);
                    this.AttributeResult.pushLongResult(val1);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            // Copies the second entry onto the top. An underfilled stack is silently ignored here.
            if (dw_op == LEOE.DW_OP_over.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.getLongResult(1);
                    this.AttributeResult.pushLongResult(val1);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_swap.value()) {
                if (this.AttributeResult.getLongCnt() >= 2) {
                    long val1 = this.AttributeResult.popLongResult(0);
                    long val2 = this.AttributeResult.popLongResult(0);
                    this.AttributeResult.pushLongResult(val1);
                    this.AttributeResult.pushLongResult(val2);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_rot.value()) {
                if (this.AttributeResult.getLongCnt() >= 3) {
                    // Rearranges the top three entries, then pushes them back at the top in their
                    // rotated order.
                    ArrayList<Long> swap = new ArrayList<Long>();
                    swap.add(Long.valueOf(this.AttributeResult.popLongResult(0)));
                    swap.add(0, Long.valueOf(this.AttributeResult.popLongResult(0)));
                    swap.add(1, Long.valueOf(this.AttributeResult.popLongResult(0)));
                    this.AttributeResult.pushLongResults(0, swap);
                } else {
                    log_DW_OP_param_exception(this.AttributeResult, data, dw_op);
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_nop.value()) {
                continue;
            }
            if (dw_op == LEOE.DW_OP_deref.value()) {
                // No target memory is read. Evaluation stops, and the address computed so far is
                // left as the result.
                data.position(data.limit());// the address is not dereferenced here
                continue;
            }
            if (dw_op == LEOE.DW_OP_deref_size.value()) {
                data.position(data.limit());// the address is not dereferenced here
                continue;
            }
            if (dw_op == LEOE.DW_OP_stack_value.value()) {
                // the preceding exprs have been evaluated to create an implicit value that is the terminal point of the expression... aka, terminal value
                // lets signal it as such by way of setting a flag for the ResultData for this result
                this.AttributeResult.setFlags(137438953472L);
                // lastly, we must validate this stack_value DW_OP as a candidate for a composition.
                // IF it was used as part of a composition, we don't want to unset the
                // flags having been set for the fundamental composition target expression.
                validateDwarfExpressionCompositionCandidate(data, "CalculateAddressFromAttribute", LEOE.getName(dw_op));
                // here we want to set any dwarf expr opcodes that form items on
                // the stack.
                this.AttributeResult.addDwarfOpCodes(data);
                // now push the value at the top of the stack as that the dwarf post pocessing will be able to interpret correctly
                if (0 != this.AttributeResult.getLongCnt()) {
                    // The top value is copied, not popped, so it stays available as a plain result
                    // as well as a DWARF stack entry.
                    this.AttributeResult.pushDwarfStackEntry(this.AttributeResult.peekLongResult(0));
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_implicit_pointer.value()) {
                data.position(data.limit());
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_parameter_ref.value()) {
                data.position(data.limit());
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_entry_value.value() || dw_op == LEOE.DW_OP_entry_value.value()) {
                // 68719476736L: entry value used
                this.AttributeResult.setFlags(68719476736L);
                // The opcodes around the entry value are recorded before its operand is decoded.
                this.AttributeResult.addDwarfOpCodes(data);
                int len = FormatUtils.DecodeLEB128Buf(data, false).intValue();
                // A one-byte inner expression is taken to be a single DW_OP_regN, giving step * N;
                // for example, with a step of 2, register 5 gives 10. Any other length is
                // evaluated as a whole by calculateDW_OP_EntryExpression, where a result of 0 adds
                // nothing. After that, evaluation stops.
                if (len == 1) {
                    data.get(btemp, 0, len);
                    long dwop = this.m_ElfReader.BytesToNumber(btemp, 0, len);
                    if (dwop >= LEOE.DW_OP_reg0.value() && dwop <= LEOE.DW_OP_reg31.value()) {
                        this.AttributeResult.addLongResult(this.m_nRegAddrInc * (dwop - LEOE.DW_OP_reg0.value()));
                        if (this.AttributeResult.isDwarfStackOp(data)){
                            this.AttributeResult.pushDwarfStackEntry(dwop);
                        }
                        this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_REG);
                    }
                } else {
                    long ret = calculateDW_OP_EntryExpression(data.array());
                    if (ret != 0) {
                        this.AttributeResult.addLongResult(ret);
                        this.AttributeResult.setSymbolClassResult(SymbolType.eSymbolClasses.SC_REG);
                    }
                    data.position(data.limit());
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_push_tls_address.value() || dw_op == LEOE.DW_OP_form_tls_address.value()) {
                // The thread-local base is added to the top value only when debug info is
                // supplied. Otherwise the value is left as it is.
                if (null != elfDebugInfo) {
                    long val1 = this.AttributeResult.popLongResult();
                    val1 += elfDebugInfo.tls_base_address;
                    this.AttributeResult.pushLongResult(val1);
                }
                continue;
            }
            // Only the opcode is recorded. No frame address is computed here.
            if (dw_op == LEOE.DW_OP_call_frame_cfa.value()) {
                this.AttributeResult.setRegOpResult(dw_op);
                continue;
            }
            if (dw_op == LEOE.DW_OP_MIPS_push_1.value()) {
                this.AttributeResult.pushDwarfStackEntry(1L);
                continue;
            }
            if (dw_op == LEOE.DW_OP_convert.value()) {
                // the operand is read but no type conversion is applied to the value
            	int type_offset = FormatUtils.DecodeLEB128Buf(data, false).intValue();
                long value = this.AttributeResult.getLongResult(0);
                if (type_offset == 0 && value > 0L) {
                    int i = 0;
                }
                continue;
            }
            if (dw_op == LEOE.DW_OP_implicit_pointer.value()) {
                // The 4-byte reference and the signed offset are read and discarded, only to step
                // past the operands.
                data.get(btemp, 0, 4);
                this.m_ElfReader.BytesToNumberUnsigned(btemp, 0, 4).longValue();
                FormatUtils.DecodeLEB128Buf(data, true).intValue();
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_const_type.value()) {
                data.position(data.limit());
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_regval_type.value()) {
                // Only the register number is kept, and it is stored as the operation result. The
                // type operand is skipped.
                int regNum = FormatUtils.DecodeLEB128Buf(data, false).intValue();
                FormatUtils.DecodeLEB128Buf(data, false).intValue();
                this.AttributeResult.setRegOpResult(regNum);
                continue;
            }
            if (dw_op == LEOE.DW_OP_GNU_uninit.value()) {
                continue;
            }
            // Vendor opcodes and any unrecognised opcode end the evaluation. The result is marked
            // as non-global, and the operation is recorded as DW_OP_hi_user.
            if (dw_op >= LEOE.DW_OP_lo_user.value() && dw_op <= LEOE.DW_OP_hi_user.value()) {
                this.AttributeResult.setGlobalResult(false);
                this.AttributeResult.setRegOpResult(LEOE.DW_OP_hi_user.value());
                data.position(data.limit());
                continue;
            }
            this.AttributeResult.setGlobalResult(false);
            this.AttributeResult.setRegOpResult(LEOE.DW_OP_hi_user.value());
            data.position(data.limit());
        }
        return this.AttributeResult;
    }

    private long calcArchSpecificRegAddr(long dwRegOp, long dwRegOpBase) {
        long archSpecificRegAddr;
        if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
            // For 32-bit dsPIC the register offset is shifted by wregNMMRbase and narrowed to int,
            // so the result always fits in 32 bits. Example: base 0x1000, register 3 above
            // dwRegOpBase with an increment of 4 gives 0x100C.
            archSpecificRegAddr = (int) (wregNMMRbase + (dwRegOp - dwRegOpBase) * m_nRegAddrInc);
        } else {
            // Other machines use the plain register distance times the increment, with no base and
            // no narrowing to int.
            archSpecificRegAddr = (dwRegOp - dwRegOpBase) * m_nRegAddrInc;
        }

        return archSpecificRegAddr;
    }

    private void log_DW_OP_param_exception(ResultData result, ByteBuffer data, int dw_op) {
        // debugActive becomes true only when assertions are enabled
        boolean debugActive = false;
        // The assignment inside assert runs only when assertions are enabled, so the stack check
        // and trace message cost nothing in normal runs.
        assert debugActive = true;
        if(debugActive && !result.isDwarfStackOp(data)){
            String msg = String.format("Warning! DWARF stack operation: %s, has inssufficient stack elements for operation..., current count: %d,  expected: >= %d %s",
                    LEOE.getName(dw_op), AttributeResult.getLongCnt(), Integer.valueOf(2), System.lineSeparator());
            MDBCommonExceptionTrapLogger.LogDebugTraceMessage(msg, Optional.empty(), Level.ALL, false);
        }
    }

    private boolean validateDwarfExpressionCompositionCandidate(ByteBuffer op_buf, String methodName, String opName) {
        // An operation that is not the last one of the expression may only be
        // followed by DW_OP_piece, DW_OP_bit_piece or DW_OP_GNU_uninit.
        if (op_buf.position() != op_buf.limit()) { // either exact DWCommand or composition
            // check chaining validity:
            int dwop = (op_buf.hasRemaining() ? op_buf.array()[op_buf.position()] : 0x00) & 0xFF;
            if( ! (dwop == LEOE.DW_OP_piece.value() || dwop == LEOE.DW_OP_bit_piece.value() || dwop == LEOE.DW_OP_GNU_uninit.value()) ){
                Exception ex = new ProgramFileProcessingException();
                ex.fillInStackTrace();
                MDBCommonExceptionTrapLogger.LogException(String.format("%s - DWARF2+ expression error: %s operation must be used either alone or in conjunction with DW_OP_piece or DW_OP_bit_piece. Current operation = %s",
                        methodName, opName, LEOE.get(dwop).toString()),
                          ex,
                          Level.ALL);
                return false;
            }
        }
        return true;
    }

    /*
     * Evaluates a DW_OP_entry_value / DW_OP_GNU_entry_value expression that is
     * terminated by DW_OP_stack_value.
     */
    private long calculateDW_OP_EntryExpression(Object data) {
        long ret = 0L;
        assert (data instanceof byte[]);
        ArrayList<Long> retval = new ArrayList<Long>();

        byte[] buff = (byte[]) data;
        // Byte 0 is skipped, so byte 1 is read as the entry-value operation code.
        int attrib = ConvUtils.BytesToNumber(buff, 1, FormatUtils.eByteOrder.LSB).intValue();
        long lastop = m_ElfReader.BytesToNumber(buff, buff.length - 1, 1);

        // check generic pre-conditions
        if (((attrib == LEOE.DW_OP_GNU_entry_value.value())
                || (attrib == LEOE.DW_OP_entry_value.value()))
                && (lastop == LEOE.DW_OP_stack_value.value())
                && (buff.length > 2)) {

            LEB128Result resi = FormatUtils.decodeLEB128Buf(buff, 1, false);
            int nBytes = resi.lebValue.intValue();

            // Byte 2 is the first operation of the inner expression and picks the case below.
            int initialOp = ConvUtils.BytesToNumber(buff, 2, 1, FormatUtils.eByteOrder.LSB).intValue();
            int nInnerBuffPtr = 2; // "inner" buffer starts @ this cmd sequence of the {nByCnt, op, arg1, ... , argn}

            try {
                // LEOE.get returns null for an unknown code, and the switch then throws
                // NullPointerException, which the catch below logs instead of letting it fail.
                switch (LEOE.get(initialOp)) {
                    case DW_OP_GNU_regval_type: {
                        long op1 = FormatUtils.decodeLEB128Buf(buff, nInnerBuffPtr + 1, false).lebValue & 0xFFFFFFFFL;
                        ret = m_nRegAddrInc * op1;
                        long op2 = FormatUtils.decodeLEB128Buf(buff, nInnerBuffPtr + 2, false).lebValue & 0xFFFFFFFFL;
                        break;
                    }
                    case DW_OP_reg_range_val:
                    {
                        // Register operations are numbered from DW_OP_reg0, so the distance from
                        // it is the register number that is scaled by m_nRegAddrInc.
                        ret = m_nRegAddrInc * (initialOp - LEOE.DW_OP_reg0.value());
                        break;
                    }
                    case DW_OP_breg_range_val: {
                        long op1 = FormatUtils.decodeLEB128Buf(buff, nInnerBuffPtr + 1, true).lebValue & 0xFFFFFFFFL;
                        // The signed LEB128 offset is masked to 32 bits before it is added, so a
                        // negative offset turns into a large positive value.
                        ret = (m_nRegAddrInc * (initialOp - LEOE.DW_OP_breg0.value())) + op1;
                        break;
                    }
                    case DW_OP_lit_range_val:
                    {
                        ret = m_nRegAddrInc * (initialOp - LEOE.DW_OP_lit0.value());
                        break;
                    }
                    default:
                        MDBCommonExceptionTrapLogger.LogException(
                                String.format("CalculateDW_OP_EntryExpression() - Unimplemented primary operand for LEOE.DW_OP_entry_value = 0x%X - %s",
                                initialOp, LEOE.get(initialOp).toString()),
                                Level.ALL);
                        break;
                }
            } catch (NullPointerException ex) {
                // unknown operation code
                MDBCommonExceptionTrapLogger.LogException(
                        String.format("CalculateDW_OP_EntryExpression() - Unexpected primary operand for LEOE.DW_OP_entry_value = 0x%X - %s",
                        initialOp, String.valueOf(LEOE.get(initialOp))),
                        Level.ALL);
            }
        }

        return ret;
    }

    private void calculateSymbolFromAttributeAddress(ElfDebugInfo elfDebugInfo, Object obj, Symbol symbol) {
        assert (obj instanceof byte[]);

        // A non-byte[] object fails this cast with ClassCastException even when assertions are
        // off.
        byte[] b = (byte[]) obj;  // forced protection
        ResultData Result = null;

        Result = calculateAddressFromAttribute(elfDebugInfo, obj);
        // A result with no values leaves the symbol's address and class as they were.
        if (Result.getLongCnt() > 0) {
            symbol.SetAddress(Result.getLongResult(0));
            if (Result.hasSymbolClassResult()) {  // When CalculateAddressFromAttribute() returns a Symbol Class value
                // with the address, pass it along to be applied to the Symbol Object
                symbol.m_lClass = Result.getSymbolClassResult().value();
            }
        }

        return;
    }

    private final long getAddressFromAttribute(Object obj, FORM form, ElfDebugInfo elfDebugInfo) throws ProgramFileProcessingException {
        // extracts Address from an address block byte[] or a Constant
        long lResult = 0;
        if (form.equals(FORM.DW_FORM_addr) && (obj instanceof byte[])) {
            byte[] b = (byte[]) obj;  // forced protection!

            // A null reader gives address 0 instead of an exception.
            MDBObjFileReader reader = _initELFReaderObjectsSafely(elfDebugInfo.getDebugFile());
            return ((reader != null) ? reader.BytesToNumber(b, 0, b.length).longValue() : 0);
        } else if (isConstant(form)) {
            ResultData result = getConstant(obj, form);
            // A constant only counts when the status is set and at least one value came back;
            // otherwise 0 is returned.
            if (result != null && result.getResultStatus() && result.getLongCnt() != 0) {
                lResult = result.getLongResult(0);
                return lResult;
            }
        } else {
            assert (false) : "Unrecognized form: " + form.toString();
        }
        return lResult;
    }

    private ResultData getConstant(Object obj, FORM form) {
        if (obj == null) {
            return null;
        }

        byte[] bary = null;
        // ConstantResult is a static shared holder, so each call clears it, and a returned result
        // is overwritten by the next getConstant call from any instance.
        ConstantResult.Clean();

        if (!(obj instanceof byte[]) &&
            !(obj instanceof Byte)   &&
            !(obj instanceof Integer)&&
            !(obj instanceof Short)  &&
            !(obj instanceof String) &&
            !(obj instanceof Long)
           ) {
            // Unknown object types are only logged; the switch below still runs and may add no
            // value.
            m_Logger.logp(Level.INFO, "ProgramFileProcessing", "getConstant(Object obj, FORM form)", "Object passed is not known! Object: %s,", obj.getClass().getName() + "Form: " + form.name());
        }

        if (obj instanceof byte[]) {
            bary = (byte[]) obj;
        }

        switch (form) {
            case DW_FORM_data1:
            case DW_FORM_data2:
            case DW_FORM_data4:
            case DW_FORM_sec_offset: {
                if (bary != null) {
                    // A byte array is read whole with the reader's byte order, so its length sets
                    // the width of the constant.
                    ConstantResult.addULongResult(m_ElfReader.BytesToNumber(bary, 0, bary.length));
                } else {
                    if (obj instanceof Byte) {
                        ConstantResult.addULongResult(((Byte)obj).longValue());
                    }
                    else
                    if (obj instanceof Short) {
                        ConstantResult.addULongResult(((Short)obj).longValue());
                    }
                    else
                    if (obj instanceof Integer) {
                        ConstantResult.addULongResult(((Integer)obj).longValue());
                    }
                    else
                    if (obj instanceof Long) {
                        ConstantResult.addULongResult(((Long)obj).longValue());
                    }
                }
                break;
            }

            case DW_FORM_data8: {
                if (bary != null) {
                    // DW_FORM_data8 always reads 8 bytes, so a shorter array would read past its
                    // end.
                    ConstantResult.addULongLongResult(m_ElfReader.BytesToNumber(bary, 0, 8));
                } else {
                    // A non-byte[] object must be a Long here; any other type throws
                    // ClassCastException.
                    ConstantResult.addULongLongResult(((Long) obj).longValue());
                }
                break;
            }
            case DW_FORM_sdata: {
                if (bary != null) {
                    // sdata byte arrays are signed LEB128, so values can be negative.
                    ConstantResult.addLongResult((FormatUtils.decodeLEB128Buf(bary, 0, true)).lebValue);
                } else {
                    if (obj instanceof Byte) {
                        ConstantResult.addLongResult(((Byte)obj).longValue());
                    }
                    else
                    if (obj instanceof Short) {
                        ConstantResult.addLongResult(((Short)obj).longValue());
                    }
                    else
                    if (obj instanceof Integer) {
                        ConstantResult.addLongResult(((Integer)obj).longValue());
                    }
                }
                break;
            }

            case DW_FORM_udata: {
                if (bary != null) {
                    ConstantResult.addULongResult((FormatUtils.decodeLEB128Buf(bary, 0, false)).lebValue);
                } else {
                    if (obj instanceof Byte) {
                        ConstantResult.addULongResult(((Byte)obj).longValue());
                    }
                    else
                    if (obj instanceof Short) {
                        ConstantResult.addULongResult(((Short)obj).longValue());
                    }
                    else
                    if (obj instanceof Integer) {
                        ConstantResult.addULongResult(((Integer)obj).longValue());
                    }
                }
                break;
            }
            case DW_FORM_ref4:
            case DW_FORM_ref_addr: {
                if (obj instanceof Integer) {
                    Integer nConv = (Integer) obj;
                    ConstantResult.addULongResult((nConv != null) ? nConv.longValue() : 0L);
                }
                else
                if (obj instanceof byte[]) {
                    // bary is set only for byte arrays, which this branch has already checked.
                    ConstantResult.addULongResult(m_ElfReader.BytesToNumber(bary,0,bary.length));
                }
                else {
                    assert (false) : "ReadReference() - Error! Object pararmeter is not Integer type as expected.";
                    m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "getReference(Object obj, long refoffset, FORM form)", "Expected obj instance to be Integer but it is %s", obj.getClass().getName());
                }
                break;
            }

            case DW_FORM_implicit_const: {
                if (obj instanceof Integer) {
                    // Only Integer values are taken; any other object leaves the result empty.
                    ConstantResult.addULongResult((int) obj);
                }
                break;
            }

            default:
                break;
        }
        return ConstantResult;
    }

    private Object findAttribute(DwarfEntry de, ATTR attrib) {
        // Only the first expanded child entry is searched; a null is returned when the entry has
        // none.
        Iterator iterator = de.getExpandedChildren().iterator();
        if (iterator.hasNext()) {
            final DwarfEntry entry = (DwarfEntry) iterator.next();
            return entry.getAttributeValue(attrib);
        }
        return null;
    }

    // Flag Present always returns false for Objects of other than Boolean true value,
    // which means object is expected to be Boolean type!
    private boolean getFlag(Object obj) {
        Boolean boolref = null;
        if (obj == null) {
            return false;
        }

        // An exact class comparison is used, so only Boolean objects pass.
        if (obj.getClass() == Boolean.class) {
            boolref = (Boolean) obj;
        } else {
            return false;
        }

        return boolref;
    }

    // Decodes a DWARF reference attribute value; refoffset is added to unit relative references.
    protected ResultData getReference(Object refObject, long refoffset, FORM form) {

        if (refObject == null) {
            return null;
        }

        // ReferenceResult is a static shared holder; it is cleared and then refilled, so callers
        // must read it before the next call.
        ReferenceResult.Clean();
        byte[] b = null;

        switch (form) {
            case DW_FORM_sdata: {
                if (refObject.getClass() == Integer.class) {
                    Integer nConv = (Integer) refObject;
                    // sdata references are signed, so refoffset is added with addLongResult rather
                    // than the unsigned form.
                    ReferenceResult.addLongResult((nConv != null) ? (nConv + refoffset) : 0L);
                }
                break;
            }

            case DW_FORM_ref1:
            case DW_FORM_ref2:
            case DW_FORM_ref4: {

                if (refObject instanceof Integer) {
                    Integer nConv = (Integer) refObject;
                    ReferenceResult.addULongResult((nConv != null) ? (nConv + refoffset) : 0L);
                } else {
                    assert (false) : "ReadReference() - Error! Object pararmeter is not Integer type as expected.";
                    m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "getReference(Object obj, long refoffset, FORM form)", "Expected obj instance to be Integer but it is %s", refObject.getClass().getName());
                }
                break;
            }
            case DW_FORM_ref8: {
                if (refObject instanceof byte[]) {
                    b = (byte[]) refObject;
                    // An 8-byte reference becomes two values: the low 4 bytes plus refoffset, and
                    // then the high 4 bytes as they are.
                    if ((b != null) && (b.length == 8)) {
                        Long Converted = m_ElfReader.BytesToNumber(b, 0, 4);
                        ReferenceResult.addULongResult((Converted != null) ? (Converted + refoffset) : 0L);
                        Converted = m_ElfReader.BytesToNumber(b, 4, 4);
                        ReferenceResult.addULongResult((Converted != null) ? Converted : 0L);
                    }
                }
                break;
            }
            case DW_FORM_ref_udata: {
                if (refObject.getClass() == Integer.class) {
                    Integer nConv = (Integer) refObject;
                    ReferenceResult.addULongResult((nConv != null) ? (nConv + refoffset) : 0L);
                }
                break;
            }
            case DW_FORM_ref_addr: {
                if (refObject instanceof Integer) {
                    Integer nConv = (Integer) refObject;
                    // DW_FORM_ref_addr is an absolute offset, so refoffset is not added.
                    ReferenceResult.addULongResult((nConv != null) ? nConv.longValue() : 0L);
                } else {
                    assert (false) : "ReadReference() - Error! Object pararmeter is not Integer type as expected.";
                }
                break;
            }
            case DW_FORM_ref_sig8: {
                if (refObject.getClass() == Long.class) {
                    Long lConv = (Long) refObject;
                    ReferenceResult.addULongLongResult((lConv != null) ? lConv : 0L);
                }
                break;
            }

            case DW_FORM_indirect: {

                if (refObject instanceof Integer) {
                    // Only the low byte of the Integer is decoded; a value needing more than one
                    // LEB128 byte adds no result.
                    byte value = ((Integer) refObject).byteValue();
                    byte[] btemp = {value};
                    LEB128Result res = FormatUtils.decodeLEB128Buf(btemp, 0, false);
                    if (res.lebLength == 1) {
                        ReferenceResult.addLongResult(res.lebValue);
                    }
                }
                break;
            }

            default:
                break;
        }

        return ReferenceResult;
    }

    protected String getString(Object obj, FORM form) {
        FORM inform = null;
        long size = 0;
        // The form is looked up again by its numeric value before the switch.
        inform = FORM.get(form.value());

        switch (inform) {
            case DW_FORM_string:
            case DW_FORM_strp: {
                if (obj instanceof String) {
                    return (String) obj;
                } else {
                    assert (false);
                }

                break;
            }
            default: {
                assert (false) : "ReadString() - Error unexpected object type passed as argument [obj]";
                break;
            }

        }
        return null;
    }

    private byte[] LoadStringTableSection(String SectionName) {
        ElfHeader ElfHdr = null;
        byte[] tableData = null;
        ELFStringTableSection stbl = null;
        assert m_ElfReader != null : "LoadStringTableSection() - Error! ElfReader is not initialized";
        if(m_ElfReader==null){ return null; }
        // The reader's padding state is saved so the finally block can put it back even when
        // reading fails.
        boolean bPrevDataPadState = m_ElfReader.isDataPadded();    // read original value in order to reset back later
        try {
            // Read the ELF header to select the data padding of the reader:
            ElfHdr = m_ElfReader.getELFHeader();

            // Look for DWARF section:
            ElfSection ElfSec = m_ElfReader.getELFSection(SectionName);

            // Only these DWARF sections are loaded, with data padding set for 16-bit dsPIC:
            if ( 0== SectionName.compareTo(".debug_loc")
                    || 0 == SectionName.compareTo(".debug_loclists")
                || 0 == SectionName.compareTo(".debug_frame")
                || 0 == SectionName.compareTo(".debug_aranges")
                || 0 == SectionName.compareTo(".debug_ranges")
                || 0 == SectionName.compareTo(".debug_rnglists")
               ){
                // Data padding is switched on only for 16-bit dsPIC and is restored in the finally
                // block.
                m_ElfReader.setDataPadded(MDBFileMagic.is16bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags));
                if (ElfSec != null) {
                    stbl = new ELFStringTableSection(m_ElfReader, ElfSec.getSectionIdx());
                }
                // A missing section leaves stbl null, so null is returned.
                tableData = (byte[]) ((stbl != null) ? stbl.getStringTable() : stbl);
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex,Level.ALL);
        } finally {
            m_ElfReader.setDataPadded(bPrevDataPadState);
        }
        return tableData;
    }

    private CODEBLOCK findCodeBlock(int nSecIdx, MDBObjFileReader elfReader)
            throws IOException {

        long address;
        long virtualAddress;
        CODEBLOCK cb = null;

        // sanity check
        assert elfReader != null;

        ElfHeader ElfHdr = elfReader.getELFHeader();

        ElfSectionHeader sh = elfReader.getELFSectionHeader(nSecIdx);
        if (sh == null) {
            MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException("Error! ELF section object cannot be Null"),Level.ALL);
            return null;
        }

        int nNumPgh = elfReader.getNumElfProgramHeaders();
        // findProgramHeader returns an index; a value not below the header count means no segment
        // holds the section.
        int nPghIdx = findProgramHeader(nSecIdx, false, elfReader);

        // The header is fetched before the range check, and ph is used only when the index is in
        // range.
        ProgramHeader ph = elfReader.getELFProgramHeader(nPghIdx);

        cb = new CODEBLOCK();
        if (nPghIdx < nNumPgh) {

            //
            // p_paddr -physical address code or data is loaded in
            // p_vaddr - address of code or data during execution/debugging
            //
            address = (ph.p_paddr + ((sh.sh_addr - ph.p_vaddr)) & 0x7FFFFFFFFFFFFFFFL);
            virtualAddress = (ph.p_vaddr + ((sh.sh_addr - ph.p_vaddr)) & 0x7FFFFFFFFFFFFFFFL);

            // AVR checks only log alignment problems; they never stop the code block from being
            // built.
            if (MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_AVR8) {
                //
                // 1: ProgramHeader is executable, section is ProgBits, section is not writable
                //                and it is not on virtual address 0x800000: nothing to check
                // 2: ProgramHeader is not executable, section is ProgBits and named .rodata:
                //                check its alignment value
                // 3: section is ProgBits, readable, writable and not at 0x800000: nothing to check
                // 4: section is ProgBits and allocated at 0x800000: check its alignment value
                //
                if ((ProgramHeader.eProgHdrFlags.hasExecutableFlag(ph.p_flags))    // 1
                        && (ElfSection.eSectionTypes.isProgramBits(sh.sh_type))
                        && (ProgramHeader.eProgHdrFlags.hasWritableFlag(ph.p_flags) == false
                        && (ph.p_vaddr & 0x800000L) == 0L)) {
                } else if ((ProgramHeader.eProgHdrFlags.hasExecutableFlag(ph.p_flags) == false)    // 2
                        && ElfSection.eSectionTypes.isProgramBits(sh.sh_type)
                        && sh.name != null
                        && sh.name.matches(".rodata\\d?")) {
                    // .rodata alignment is expected to be 1 byte
                    if (sh.sh_addralign != 1) {
                        MDBCommonExceptionTrapLogger.LogException(
                                new ProgramFileProcessingException("Unexpected AVR ELF Section header address alignment value != 1 byte"),
                                Level.ALL);
                    }

                } else if ((ElfSection.eSectionTypes.isProgramBits(sh.sh_type)  // 3
                        && ProgramHeader.eProgHdrFlags.hasReadableFlag(ph.p_flags))
                        && (ProgramHeader.eProgHdrFlags.hasWritableFlag(ph.p_flags))
                        && ((address & 0x800000L) == 0L)) {
                    // fine
                } else if ((ElfSection.eSectionTypes.isProgramBits(sh.sh_type)) // 4
                        && ((address & 0x800000L) == 0x800000L)
                        && ((sh.sh_addr & 0x800000L) == 0x800000L)) {
                    // alignment is expected to be 1 byte
                    if (sh.sh_addralign != 1) {
                        MDBCommonExceptionTrapLogger.LogException(
                                new ProgramFileProcessingException("Unexpected AVR ELF Section header address alignment value != 1 byte"),
                                Level.ALL);
                    }
                }
            }

            cb.setElfSectionAllocationStatus(isLoadableELFSection(sh));
            cb.setProgramHeaderType(ph.p_type);
            cb.setProgramHeaderFlags(ph.p_flags);
            cb.setAddress(address);
            if (MDBMagic.is32bitVonNeumannArch(ElfHdr.e_machine)) {
                cb.setVirtualAddress(virtualAddress);
            }
        } else {
            // With no matching program header, the section's own address is used with bit 63
            // cleared.
            cb.setAddress(sh.sh_addr & (0x7FFFFFFFFFFFFFFFL));
        }

        // Sizes above Integer.MAX_VALUE cannot back a Java array, so they are rejected before
        // allocation.
        if (sh.sh_size < 0 || sh.sh_size > Integer.MAX_VALUE) {
            throw new IOException("Invalid ELF section size: " + sh.sh_size);
        }

        byte[] code = new byte[(int) sh.sh_size];
        assert code != null;

        // An empty section gets a zero-length code array and no seek or read.
        if (sh.sh_size > 0) {
            elfReader.seek(sh.sh_offset);

            // read section containing instructions & constants
            elfReader.readFully(code);

            if (Optional.ofNullable(sh.name).isPresent()) {
                cb.setSourceObjectName(sh.name);
            }
        }

        cb.setCode(code);
        return cb;
    }

    /**
     * A section is loadable if it is SHT_PROGBITS and either has ALLOC set
     * without a NOLOAD flag, or has the processor specific, ALLOC and WRITE
     * flags all set.
     * @param sec Pass ELF section header
     * @return True if the section is loadable
     */
    private boolean isLoadableELFSection(ElfSectionHeader sec) {

        // A section passes this mask only when ALLOC is set and both legacy NOLOAD flags are
        // clear, because the masked value must equal ALLOC alone.
        final long progbitsAllocOnlyMask
                = ElfSection.eSectionFlags.SHF_NOLOAD_XC32_LEGACY.value() |
                  ElfSection.eSectionFlags.SHF_NOLOAD_LEGACY.value() |
                  ElfSection.eSectionFlags.SHF_ALLOC.value();
        // All three of these flags must be set together. The NOLOAD bits are left out of this
        // mask, so a section carrying them still counts as loadable.
        final long processorSpecificAllocIgnoreNoLoadMask
                = ElfSection.eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value() |
                  ElfSection.eSectionFlags.SHF_ALLOC.value() |
                  ElfSection.eSectionFlags.SHF_WRITE.value();

        boolean loadableTypeProgbitsAndAlloc = (sec.sh_type == ElfSection.eSectionTypes.SHT_PROGBITS.value()) &&
                (sec.sh_flags & progbitsAllocOnlyMask) == (ElfSection.eSectionFlags.SHF_ALLOC.value());

        boolean loadableTypeProgbits_Proc_OS_Specific_NoLoad_Overridden = (sec.sh_type == ElfSection.eSectionTypes.SHT_PROGBITS.value()) &&
                (sec.sh_flags & processorSpecificAllocIgnoreNoLoadMask) == (processorSpecificAllocIgnoreNoLoadMask);

        return (loadableTypeProgbitsAndAlloc || loadableTypeProgbits_Proc_OS_Specific_NoLoad_Overridden);
    }

    /**
     * @param nSecIdx
     * @param includeNonLoadable
     * @param elfReader
     * @return index of the program header that holds the section, or e_phnum if none does
     */
    private int findProgramHeader(int nSecIdx, boolean includeNonLoadable, MDBObjFileReader elfReader) {
        int idx = 0;
        ProgramHeader ph;
        // Identify loadable executable sections (alloc flag has to be there)
        long eFlagFiltExec = ElfSection.eSectionFlags.SHF_EXECINSTR.value() | ElfSection.eSectionFlags.SHF_ALLOC.value();
        // identify no load sections
        long eFlagFiltNoLoad = ElfSection.eSectionFlags.SHF_NOLOAD_LEGACY.value() | ElfSection.eSectionFlags.SHF_ALLOC.value();

        ElfHeader elfh = elfReader.getELFHeader();
        ElfSectionHeader sh = elfReader.getELFSectionHeader(nSecIdx);

        // this method tries to find the right program header for the section using different criteria
        // depending on the architecture under which the program was compiled

        // Criteria:
        // p_offset <= sh_offset <= p_offset + p_filesize

        if (MDBFileMagic.is16bitDSPIC(elfh.e_machine, elfh.e_flags)){
            for (idx = 0; idx < elfh.e_phnum; ++idx) {
                ph = elfReader.getELFProgramHeader(idx);
                // Executable allocated sections must lie in memory inside a segment flagged PF_X.
                // They are compared by virtual address and p_memsz, not by file offset.
                if ((sh.sh_flags & eFlagFiltExec) == eFlagFiltExec) {
                    if ((ph.p_flags & ProgramHeader.eProgHdrFlags.PF_X.value()) == ProgramHeader.eProgHdrFlags.PF_X.value()
                            && (sh.sh_addr >= ph.p_vaddr
                            && (sh.sh_addr + sh.sh_size) <= (ph.p_vaddr + ph.p_memsz)))
                    {
                        // Stop with idx at the matching header, so the caller gets its index; if
                        // no header matches, the loop ends with idx equal to e_phnum.
                        break; // idx is pointer of program header matched for section header
                    }
                } else if (includeNonLoadable && ((sh.sh_flags & eFlagFiltNoLoad) == eFlagFiltNoLoad)) {
                    if (sh.sh_addr >= ph.p_vaddr && (sh.sh_addr + sh.sh_size) <= (ph.p_vaddr + ph.p_memsz)) {
                        break; // idx is pointer of program header matched for section header
                    }
                } else {
                    // All other sections are matched by file position against p_offset and
                    // p_filesz.
                    if (sh.sh_offset >= ph.p_offset && (sh.sh_offset + sh.sh_size) <= (ph.p_offset + ph.p_filesz)) {
                        break; // idx is pointer of program header matched for section header
                    }
                }
            }
        } else if (MDBFileMagic.is32bitDSPIC(elfh.e_machine, elfh.e_flags)){

            long section_start = sh.sh_offset;  // Start of the section
            long section_end = section_start + sh.sh_size; // End of the section

            // Since PT_GNU_STACK will be empty so we should ignore that program header.
            for (idx = 0; idx < elfh.e_phnum; ++idx) {
                ph = elfReader.getELFProgramHeader(idx);
                long segment_start = ph.p_offset; // Start of Segment
                long segment_end = segment_start + ph.p_filesz; // End of Segment

                // A segment with p_filesz of 0, such as PT_GNU_STACK, has equal start and end. It
                // can contain only a zero-sized section that sits exactly at its offset.
                if (section_start >= segment_start && section_end <= segment_end) {
                    if (isDebug) {
                        System.out.println(String.format("Section: %s,  Segment type: %s, Segment offset: 0x%X, at Segment index: %d, Segment fileSize/memSize: 0x%X/0x%X", sh.name, ph.p_type, ph.p_offset, idx, ph.p_filesz, ph.p_memsz));
                    }
                    break;

                }
            }
        } else if (MDBMagic.is32bitVonNeumannArch(elfh.e_machine)){

            long section_start = sh.sh_offset;  // Start of the section
            long section_end = section_start + sh.sh_size; // End of the section

            // Since PT_GNU_STACK will be empty so we should ignore that program header.
            // This criterion is the same as for 32-bit dsPIC.
            for (idx = 0; idx < elfh.e_phnum; ++idx) {
                ph = elfReader.getELFProgramHeader(idx);
                long segment_start = ph.p_offset; // Start of Segment
                long segment_end = segment_start + ph.p_filesz; // End of Segment

                if (section_start >= segment_start && section_end <= segment_end) {
                    if (isDebug) {
                        System.out.println(String.format("Section: %s,  Segment type: %s, Segment offset: 0x%X, at Segment index: %d, Segment fileSize/memSize: 0x%X/0x%X", sh.name, ph.p_type, ph.p_offset, idx, ph.p_filesz, ph.p_memsz));
                    }
                    break;

                }
            }
        } else if (MDBMagic.get(elfh.e_machine) == MDBMagic.EM_MCHP_PIC) {
            for (idx = 0; idx < elfh.e_phnum; ++idx) {
                ph = elfReader.getELFProgramHeader(idx);

                // Skip segments that have no file bytes. Containment is then checked by address
                // against p_memsz, which can be larger than p_filesz.
                if (ph.p_filesz != 0
                        && (sh.sh_addr >= ph.p_vaddr) && ((sh.sh_addr + sh.sh_size) <= (ph.p_vaddr + ph.p_memsz))) {
                    break; // idx is pointer of program header matched for section header
                }
            }
        } else if (MDBMagic.get(elfh.e_machine) == MDBMagic.EM_AVR8) {
            for (idx = 0; idx < elfh.e_phnum; ++idx) {
                ph = elfReader.getELFProgramHeader(idx);

                if (ph.p_filesz != 0
                        && (sh.sh_addr >= ph.p_vaddr) && ((sh.sh_addr + sh.sh_size) <= (ph.p_vaddr + ph.p_memsz))) {
                    break; // idx is pointer of program header matched for section header
                }
            }
        } else {
            assert false : String.format("FindProgramHeader() - Unhandled ELF e_machine architecture type: %d", elfh.e_machine);
        }
        return idx;
    }

    private ISymbol.eSymbolMemory getMemType(int index) {
        // Indices at or above SHN_LORESERVE are reserved special values with no section header, so
        // they give no memory type.
        if (index < ElfSection.eSectionSpecialIdx.SHN_LORESERVE.value()) {
            ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(index);
            return getMemType(SecHdr);
        }
        return null;
    }

    private ISymbol.eSymbolMemory getMemType(ElfSectionHeader hdr) {
        if (hdr != null) {
            // Only the low four flag bits are compared, and they must match WRITE|ALLOC exactly.
            // Higher, processor-specific bits do not affect this test.
            if ((hdr.sh_flags & 0x0F) == (ElfSection.eSectionFlags.SHF_WRITE.value() | ElfSection.eSectionFlags.SHF_ALLOC.value())) {
                if (ElfSection.eSectionFlagSpecific.isProgramConstData(hdr.sh_flags, hdr.sh_type, m_nMachine)) {
                    // constant data placed in program memory
                    return ISymbol.eSymbolMemory.PROGRAM;
                } else if (ElfSection.eSectionFlagSpecific.isEEPROMData(hdr, m_nMachine)) {
                    return ISymbol.eSymbolMemory.EEPROM;
                } else if (hdr.sh_type == ElfSection.eSectionTypes.SHT_NOBITS.value()) {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                }  else if (m_nMachine == MDBMagic.EM_AVR8.value() && hdr.isAVRFusesOrLocks()) {
                    return null; // avr fuses and locks should not appear in datastore
                } else {
                    return ISymbol.eSymbolMemory.IFILE_REGISTER;
                }
            } else if ((hdr.sh_flags & 0x0F) == (ElfSection.eSectionFlags.SHF_ALLOC.value() | ElfSection.eSectionFlags.SHF_EXECINSTR.value())) {
                return ElfSection.eSectionFlagSpecific.isMIPSRamFunc(hdr.sh_flags, m_nMachine) ? ISymbol.eSymbolMemory.FILE_REGISTER : ISymbol.eSymbolMemory.PROGRAM;
            } else if ((hdr.sh_flags & 0x0f) == ElfSection.eSectionFlags.SHF_ALLOC.value()) {
                // TODO: the address threshold for auto PSV program data is hardcoded
                if ((hdr.sh_flags & ElfSection.eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()) == ElfSection.eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()
                        && hdr.sh_addr >= 0x8000L) {
                    return ISymbol.eSymbolMemory.PROGRAM;
                } else if ((hdr.sh_flags & ElfSection.eSectionFlags.SHF_EEDATA.value()) == ElfSection.eSectionFlags.SHF_EEDATA.value()) {
                    return ISymbol.eSymbolMemory.EEPROM;
                } else if (m_nMachine == MDBMagic.EM_AVR8.value() && hdr.isAVRROData()) {
                    return ISymbol.eSymbolMemory.PROGRAM; // this is a exception for avr, read only after linking for fuses and locks.
                }
            } else {
                if (ElfSection.eSectionFlagSpecific.isMIPSRamFunc(hdr.sh_flags, m_nMachine)) {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                } else if (ElfSection.eSectionFlagSpecific.isDSPICXmem(hdr.sh_flags, m_nMachine)) {
                    // dsPIC X-memory sections get no memory type
                } else if ((hdr.sh_flags & 0x0f) == ElfSection.eSectionFlags.SHF_WRITE.value()) {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                } else if (ENABLE_DEBUG_SYMBOL_FILE_DUMP) {
                }
            }
        }
        return null;
    }

    private void addToMemoryUsage(ElfSectionHeader hdr, ElfHeader elfHdr) {
        int addrInc;
        ISymbol.eSymbolMemory memType = null;  // null means we do not add it to the memory
        Integer type = 0;

        // Sections that are empty or have no memory type are never recorded. The assignment inside
        // the condition also sets memType for the switch below.
        if (hdr != null && hdr.sh_size != 0 && (memType = getMemType(hdr)) != null) {
            if (ENABLE_DUMP_LOAD_SECTION_INFO) {
                System.out.println("   *** Added To Memory Usage - Section Name: " + hdr.getSectionName() + ", Section Flags: 0x" + Long.toHexString(hdr.sh_flags) + ", Section Type: 0x" + Long.toHexString(hdr.sh_type) +
                        ", Section Address: 0x" + Long.toHexString(hdr.sh_addr) + ", Section size: " + Long.toString(hdr.sh_size));
            }

            // Data section sizes are halved on 16-bit dsPIC
            int padfactor = MDBFileMagic.is16bitDSPIC(elfHdr.e_machine, elfHdr.e_flags) && (memType == ISymbol.eSymbolMemory.IFILE_REGISTER || memType == ISymbol.eSymbolMemory.FILE_REGISTER) ? 2 : 1;
            switch (memType) {
                case FILE_REGISTER:
                    addrInc = m_nRegAddrInc; // Set Reg Width Increment
                    if (ElfSection.eSectionFlagSpecific.isMIPSRamFunc(hdr.sh_flags, m_nMachine)) {
                        type = IProgramFile.ePragmaTypes.PRG_MEM_DATA_EXEC.value(); // This is ramfuncs for mips
                    } else {
                        // All other data sections are counted as data.
                        type = IProgramFile.ePragmaTypes.PRG_MEM_DATA.value();
                    }
                    break;
                case IFILE_REGISTER:
                    addrInc = m_nRegAddrInc; // Set Reg Width Increment
                    type = IProgramFile.ePragmaTypes.PRG_MEM_IDATA.value();
                    break;
                case PROGRAM:
                    addrInc = m_nAddrInc; // Set Address Increment
                    type = IProgramFile.ePragmaTypes.PRG_MEM_TEXT.value();
                    break;
                case EEPROM:
                    addrInc = m_nRegAddrInc; // Set Reg Width Increment

                    type = IProgramFile.ePragmaTypes.PRG_MEM_ROM_DATA.value();
                    break;
                default:
                    addrInc = m_nAddrInc; // Set Address Increment
                    assert false;
                    break;
            }
            List<MemoryRange> Ranges = m_MemoryUsage.get(type);
            if (Ranges != null) {
                Ranges.add(new MemoryRange(m_nWordSize, addrInc, hdr.sh_addr, hdr.sh_size / padfactor));
            } else { // Need new List..
                List<MemoryRange> r = new ArrayList<>();
                r.add(new MemoryRange(m_nWordSize, addrInc, hdr.sh_addr, hdr.sh_size / padfactor));
                m_MemoryUsage.put(type, r);
            }
        } else if (ENABLE_DUMP_LOAD_SECTION_INFO && hdr != null) {
            System.out.println("   *** NOT Added To Memory Usage - Section Name: " + hdr.getSectionName() + ", Section Flags: 0x" + Long.toHexString(hdr.sh_flags) + ", Section Type: 0x" + Long.toHexString(hdr.sh_type) +
                    ", Section Address: 0x" + Long.toHexString(hdr.sh_addr) + ", Section size: " + Long.toString(hdr.sh_size));
        }

    }

    // Records a call site in the innermost tail call subprogram.
    private static void putCallSiteEntry(MutableList<SubProgramInfo> tailCallSubProgram, ElfScopeBlock callsite) {
        // The entry goes into the last, innermost subprogram, so the list must not be empty. A
        // later call site with the same begin address replaces the earlier one.
        tailCallSubProgram.getLast().gccCallSiteEntries.put(callsite.getBeginAddress(), callsite);
    }

    // Blocks with address bit 23 set are kept as separate copies; others are merged.
    private void mergeOrCloneBlock(CODEBLOCK flattenedCB, ArrayList<CODEBLOCK> mergedCodeBlocks, CODEBLOCK block) {
        // Bit 23 is mask 0x800000. When it is set, the block is cloned into the list instead of
        // being merged.
        if ((block.getAddress() & 0x800000) == 0) {
            flattenedCB.mergeCodeBlock(block);
        } else {
            mergedCodeBlocks.add(block.clone());
        }
    }
}
