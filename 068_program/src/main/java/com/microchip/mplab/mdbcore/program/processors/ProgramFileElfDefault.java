package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.program.CallFrameInfo;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IDebugOther;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import org.eclipse.collections.api.list.MutableList;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;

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

    private TreeMap<Long, Set<ElfSymbolTable>> sectionNameAddressMap = null; // section symbols by address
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
    final int MAX_LT_THREAD_WAIT_MSECS = 120000; // max wait time for Elf line table processing - 2 mins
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
    final Object lineTableLockSync = new Object(); // Sync for the line table semaphore lock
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
    private final int LOAD_ALL_GLOBALS = 0x3; // | of above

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

}
