/*
 * Supplies the shared model behind debugger trace tables. It looks up the session's trace-file,
 * translator, disassembler, symbol and memory services, reads fixed-size trace records and turns
 * them into table rows. updateInterfaces must run before any read. Both the sizing pass and the
 * row read open the trace file, use it and close it again. A refresh goes from updateTraceFile, to
 * invokeupdateTraceFile on the event thread to size the table, to updateRows for the cached row
 * window, which calls UpdateLine for each row. When a step fails, formatErrorTable switches the
 * table into a one-row error mode that updateRows then paints with UpdateErrorLine.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceFileAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorTraceBufferElements;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.common.MessageNotifyUtil;
import com.microchip.mplab.nbide.displays.data.ProgramSymbols;
import com.microchip.mplab.nbide.displays.memory.DebuggerObserver;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.openide.cookies.LineCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.text.Line;

/**
 * Base model class for the trace display tables of the Debugger
 *
 */
public class TModelTraceBase extends TModelBase {

    /**
     * Program memory view created in updateInterfaces and released in releaseInterfaces, where it
     * is de-initialized and then set to null.
     */
    MCHPMemory m_MCHPMemoryProgram; //PM memory

    //added for PIC32
    MCHPMemory m_MCHPMemoryBootPIC32; //Boot memory

    /**
     * Trace file service taken from the session lookup and passed the tool type on every call; it
     * is null when the session offers none.
     */
    TraceFileAccessInterface m_TFAI;

    /**
     * Static, so one value is shared by every instance of this model; each updateInterfaces call
     * overwrites it and each releaseInterfaces call clears it.
     */
    static ITranslator m_Translator = null;
    ProgramSymbols m_ProgramSymbols;
    DisAsm m_DisAsm = null;

    /**
     * Set true by updateInterfaces when the session lookup returns a translator.
     */
    boolean m_bTransOK = false;

    boolean m_bShowSource;

    //BSR bank register, maintained from instruction to instruction.
    int cBSRbank = 0;
    /**
     * Together with cEnhancedCoreBanks, selects the disassembly path that passes the bank register
     * in cBSRbank and updates it in getDisAssemblyOrIntVector.
     */
    boolean c_USE_BANK_REG = true;
    /**
     * Set by updateInterfaces for the BaselineEnh and MidrangeEnh subfamilies only.
     */
    boolean cEnhancedCoreBanks = false;

    /**
     * Tool the trace file belongs to, chosen from the session's tool name.
     */
    StreamingDataEnums.eSDTraceFileSourceSelect m_DebugToolType;
    /**
     * This field and the two select fields below are filled from the file's extended format info
     * in invokeupdateTraceFile; they are left unchanged when that info is missing.
     */
    StreamingDataEnums.eSDTraceFileSourceSelect m_TraceSourceSelect;

    StreamingDataEnums.eSDTraceSelect m_TraceSelect;
    StreamingDataEnums.eSDTraceSubselect m_TraceSubSelect;
    /**
     * Minimum bytes per trace entry that updateRows accepts; it equals the simulator record length
     * required in invokeupdateTraceFile.
     */
    int m_expectedBufferLength = 42;

    /**
     * Text shown in cell (0,0) while the table is in error mode; built by formatErrorTable and
     * cleared before each new read.
     */
    String m_strErrorResult = "";

    /**
     * Lets the "Trace is disabled" error appear once per model, because updateTraceFile clears it
     * the first time it shows the error.
     */
    protected boolean m_bSingleShowTraceDisabled = true;

    boolean m_bAdjustColumns;

    /**
     * True while the table shows an error row instead of trace records; updateRows then only
     * repaints error lines.
     */
    boolean m_bErrorTraceFile;

    DefaultTableModel m_tbmDefault;
    MouseAdapter m_MouseAdapter;

    /**
     * Debug switches; USE_DUMP_TRACE_FILE makes updateRows print the records it reads through
     * DumpTraceFile.
     */
    boolean DEBUG_BUFFER_BASE = false;
    boolean USE_DUMP_TRACE_FILE = false;
    boolean DEBUG_TRACE = false;

    /**
     * Selects how WriteTime renders a cycle count: as hex cycles, seconds, engineering notation or
     * decimal cycles.
     */
    public static enum TimeDisplayFormat {

        CYCLECOUNT,

        ABS_TIME,

        ABS_TIME_ENG,

        DEC_CYCLECOUNT,

        eLastTimeFmt

    }

    /**
     * Decimal cycle counts are shown until the user picks another format.
     */
    TimeDisplayFormat m_TimeFmt = TimeDisplayFormat.DEC_CYCLECOUNT;

    /**
     * Targets for GoToTraceValue; only TRIGGER, TOP and BOTTOM move the view.
     */
    public static enum TraceGoToValues {

        TRIGGER,
        TOP,
        BOTTOM,
        TRACE_LINE,
        SOURCE_LINE,

        eLastTraceGoTO

    }

    /**
     * Cycle number of row 0; getPosFromCycle subtracts it to get a row index.
     */
    int m_nFirstCycle = 0;

    /**
     * Multiplied by a cycle count in WriteTime to get nanoseconds; replaced by the simulator
     * processor's value when one is available.
     */
    long m_lCycleTime = 100;  // ns per instruction cycle

    /**
     * Decoded simulator record of the row being rebuilt, recreated by updateRows before each
     * UpdateLine call.
     */
    SimulatorTraceBufferElements m_SimTraceBufferElements;
    /**
     * Raw bytes of rows m_TraceBufferFrom..m_TraceBufferTo, m_TraceRecordLength bytes per row,
     * with row m_TraceBufferFrom at offset 0.
     */
    byte[] m_TraceBuffer;
    int m_TraceRecordLength;
    int m_TraceBufferSize;
    int m_TraceBufferFrom;  // for range checking
    int m_TraceBufferTo;    // for range checking
    /**
     * Caps the number of scale-by-1000 steps in the engineering time format.
     */
    final int FieldLength = 4;

    /**
     * Opcode and status of the record after the current one, set by updateRows for the simulator;
     * both are 0 when the current row is the last one in the buffer.
     */
    long m_NextRowOpcode;
    long m_NextRowStatus;

    /**
     * Registers the double-click handler first, then acquires the session services.
     */
    public TModelTraceBase(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);

        setMouseListener();

        updateInterfaces();
    }

    /**
     * Drops the mouse handler reference and the row count, then releases the services, which also
     * closes the trace file.
     */
    @Override
    public boolean deInit() {
        super.deInit();
        m_MouseAdapter = null;
        m_nRowCount = 0;
        releaseInterfaces();
        return true;
    }

    private void setMouseListener() {
        // double click jumps to the source line of the selected row
        m_MouseAdapter = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Requires at least one data row, so an empty table never asks for a source line;
                // passing false makes GoToSourceLine open the editor.
                if (e.getClickCount() == 2 && m_nRowCount > 0) {
                    GoToSourceLine(false);
                }
            }
        };

        // add mouse listener to table
        m_table.addMouseListener(m_MouseAdapter);

    }

    //Do not allow overwriting data in the trace table.
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Undoes updateInterfaces: detaches the debugger observer, de-initializes the symbols and
     * memory views, closes the trace file and drops every reference. Later reads find no services
     * until updateInterfaces runs again. Returns true in all cases.
     */
    public synchronized boolean releaseInterfaces() {
        if (m_Translator instanceof ITranslator) {
            m_Translator = null;
        }

        if (m_Debugger instanceof Debugger && m_DebugObserver instanceof DebuggerObserver) {
            m_Debugger.Detach(m_DebugObserver, this);
        }

        if (m_ProgramSymbols instanceof ProgramSymbols) {
            m_ProgramSymbols.deInit();
        }

        if (m_MCHPMemoryProgram instanceof MCHPMemory) {
            m_MCHPMemoryProgram.deInit();
        }

        // we are no longer intialized so we lose access
        m_MCHPMemoryProgram = null;

        if (m_MCHPMemoryBootPIC32 instanceof MCHPMemory) {
            m_MCHPMemoryBootPIC32.deInit();

        }
        // we are no longer intialized so we lose access
        m_MCHPMemoryBootPIC32 = null;

        if (m_TFAI instanceof TraceFileAccessInterface) {
            m_TFAI.closeTraceFile(m_DebugToolType);
            m_TFAI = null;
        }

        m_SimTraceBufferElements = null;
        m_TraceBuffer = null;
        m_DisAsm = null;

        m_DebugObserver = null;
        m_Debugger = null;

        return true;
    }

    /**
     * Reports true only for simulator sessions, where m_lCycleTime can come from the processor.
     */
    public boolean getTraceSupportsTimeFormat() {
        return m_bSimulator;
    }

    public TimeDisplayFormat getTraceTimeFormat() {
        return m_TimeFmt;
    }

    /**
     * Clears the cache so every visible time cell is rebuilt in the new format.
     */
    public void setTraceTimeFormat(TimeDisplayFormat timeFmt) {
        m_TimeFmt = timeFmt;
        refreshTableClearCache();
    }

    @Override
    public void menuSetSymbolicMode(boolean bSymbolic) {

        // Read by getDisAssemblyOrIntVector and TranslatorGetSymbol when the rows are rebuilt.
        m_bSymbolicMode = bSymbolic;

        // need a row or cell reference to scroll and to send ActionEvent on
        m_CurrentPos = getCurrentPosition();
        refreshTableClearCache();
    }

    /**
     * Empties the tool's trace file and then rereads it through updateTraceFile, so an emptied
     * file ends up as the "Empty TraceFile" error row.
     */
    public void ClearTraceFile() {

        // need a row or cell reference to scroll and to send ActionEvent on
        m_CurrentPos = getCurrentPosition();

        if (m_TFAI instanceof TraceFileAccessInterface) {
            m_TFAI.resetTraceFile(m_DebugToolType);
        }

        updateTraceFile();
    }

    /**
     * Reacquires every service before rereading, so a changed session or tool is picked up.
     */
    @Override
    public void refreshTableClearColors() {

        updateInterfaces();
        updateTraceFile();
    }

    /**
     * Trace rows have no memory address, so the row index serves as the address; a negative row
     * gives 0.
     */
    @Override
    public long getAddressFromPos(TCellPos pos) {
        long lRowAddr = 0;

        if (pos.row > -1) {
            lRowAddr = pos.row;
        }

        return (lRowAddr);
    }

    /**
     * Returns whether the debugger is running, after reacquiring the services.
     */
    @Override
    public boolean updateFromObserverLoader() {

        updateInterfaces();
        return this.m_bDebugRun;
    }

    /**
     * Always starts from releaseInterfaces so no stale reference survives; with no session only
     * the enhanced-core check runs. Returns true in every case.
     */
    protected synchronized boolean updateInterfaces() {

        releaseInterfaces();

        if (m_Session instanceof Assembly) {
            attachDebugger();

            m_DebugToolName = m_Session.GetToolName();
            // Any tool name other than this one is treated as the simulator.
            if (m_DebugToolName.equalsIgnoreCase("RealICEPlatformTool")) {
                m_DebugToolType = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE;
            } else {
                m_bSimulator = true;
                m_DebugToolType = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_SIMULATOR_TRACE;
                // Attempt to get simulator reference from the session
                Simulator sim = m_Session.getLookup().lookup(Simulator.class);

                if (sim instanceof Simulator) {
                    try {
                        SimulatorDataStore sds = sim.getDataStore();
                        if (sds instanceof SimulatorDataStore) {

                            Processor proc = sds.getProcessor();
                            if (proc instanceof Processor) {
                                // The cycle time read here feeds WriteTime; a
                                // NumberFormatException keeps the 100 ns default.
                                m_lCycleTime = proc.getNanoSecondsPerInstruction();
                            }
                        }

                    } catch (NumberFormatException nfexc) {
                        m_lCycleTime = 100; // default ns per cycle
                        MPLABLogger.mplog.log(Level.SEVERE, "Trace Error:getNanoSecondsPerInstruction()");
                    }
                }
                sim = null;
            }
            // Obtain TraceFileAccessInterface from the session
            m_TFAI = m_Session.getLookup().lookup(TraceFileAccessInterface.class);

            m_Translator = m_Session.getLookup().lookup(ITranslator.class);

            if (m_Translator instanceof ITranslator) {
                m_bTransOK = true;
            }

            // A fresh symbol table is built on each call, using the current verbose-label setting.
            m_ProgramSymbols = new ProgramSymbols(m_Session, m_bVerboseLabels);

            m_DisAsm = m_Session.getLookup().lookup(DisAsm.class);

            if (m_MCHPMemoryProgram instanceof MCHPMemory) {
                m_MCHPMemoryProgram = null;

            }

            // Boot memory is created only for 32-bit families; for the others
            // m_MCHPMemoryBootPIC32 stays null after the release above.
            m_MCHPMemoryProgram = new MCHPMemory(m_Session, ProgramMemory.class, this, m_FDFamily);

            if (is32Family()) {
                m_MCHPMemoryBootPIC32 = new MCHPMemory(m_Session, BootMemory.class, this, m_FDFamily);
            }

        }

        // Only these two subfamilies turn on bank tracking in getDisAssemblyOrIntVector.
        if (m_SubFamily == FamilyDefinitions.SubFamily.BaselineEnh || m_SubFamily == FamilyDefinitions.SubFamily.MidrangeEnh) {
            cEnhancedCoreBanks = true;
        }

        return true;
    }

    //this is for changing verbose label
    @Override
    public boolean updateProgramVerboseLabels() {

        // Rebuilds the symbol table so labels follow the new verbose setting; an existing table is
        // de-initialized first only when it holds symbols.
        if (m_ProgramSymbols instanceof ProgramSymbols && !m_ProgramSymbols.m_mapSymbols.isEmpty()) {
            m_ProgramSymbols.deInit();
            m_ProgramSymbols = null;
        }

        m_ProgramSymbols = new ProgramSymbols(m_Session, m_bVerboseLabels);

        refreshTableClearCache();
        return true;
    }

    /**
     * Only a change from running to halted rereads the trace; a HALT while already halted does
     * nothing, and RUN just records the state and falls through. Returns 0 in all cases.
     */
    @Override
    public long updateDebugRunState(ToolEvent.EVENTS what) {

        switch (what) {
            case HALT: {
                if (m_bDebugRun) {
                    m_bDebugRun = false;
                    // running --> not running: update the trace table
                    updateTraceFile();

                }
                break;
            }
            case RUN: {
                m_bDebugRun = true;
            }
            // fall thru to end
            default:
                break;
        }
        return 0;
    }

    // checks if trace is enabled
    protected boolean isTraceEnabled() {

        // True only for an enabled instruction, jump or user-instrumented trace; any other
        // selection, a missing setup service or no session gives false.
        boolean bRet = false;
        if (m_Session instanceof Assembly) {
            TraceSetupInformationInterface tsi = m_Session.getLookup().lookup(TraceSetupInformationInterface.class);
            if (tsi instanceof TraceSetupInformationInterface) {
                StreamingDataEnums.eSDTraceSelect select = tsi.getTraceSelect();
                boolean bTraceEnabled = tsi.isTraceEnabled();

                if (bTraceEnabled && (select == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_INSTRUCTION_TRACE
                        || select == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_JUMP_TRACE
                        || select == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE)) {
                    bRet = true;
                }

            }
            return bRet;
        }

        return bRet;
    }

    /**
     * Puts the table into error mode with one row, whose first cell shows errorMsg, the result and
     * resVal. An example is errorMsg "Empty TraceFile" with resVal 0. Always returns false.
     */
    protected boolean formatErrorTable(String func, int fun, String errorMsg, int resVal, StreamingDataEnums.eSDResult res) {
        boolean status = false;

        m_nRowCount = 1;    // init count
        m_bErrorTraceFile = true;

        String errorHint = "";
        res.getValue();
        String strRes = res.toString();
        // The layout is "<errorMsg> res = <res> <resVal>\r <hint>", and the hint is empty here.
        m_strErrorResult = String.format("%s res = %s %d\r %s", errorMsg, strRes, resVal, errorHint);
        UpdateErrorLine(0); // setup row 0
        m_bAdjustColumns = true;

        return status;
    }

    /**
     * Creates the empty one-column default model once, and installs it in the table on every call.
     */
    protected boolean setupDefaultTableModel() {

        // need to use a default table model so we can adjust the table width
        if (!(m_tbmDefault instanceof DefaultTableModel)) {
            m_tbmDefault = new DefaultTableModel();

            m_tbmDefault.setRowCount(0);
            m_tbmDefault.addColumn("");
        }

        if (m_tbmDefault instanceof DefaultTableModel) {
            m_table.setModel(m_tbmDefault);
        }
        return true;
    }

    /**
     * Does nothing while the window is hidden and not being refreshed. When trace is disabled, the
     * error row and warning appear once, and later calls go on to the normal read. The read itself
     * runs later on the event thread and is followed by a repaint.
     */
    protected boolean updateTraceFile() {

        if (!this.getTopComponentShowing() && !m_bIsTCShowingUpdating) {
            return true;
        }

        if (!isTraceEnabled() && m_bSingleShowTraceDisabled) {
            m_bSingleShowTraceDisabled = false; // show just once
            StreamingDataEnums.eSDResult res = StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR;
            this.formatErrorTable("updateTraceFile", 1, "Trace is disabled", -30, res);

            String strInfo = String.format("Enable Trace in Project Properties");

            String title = "Trace is disabled";
            MessageNotifyUtil.warn(title, strInfo, false);
            return false;
        }

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                invokeupdateTraceFile();
                if (m_table instanceof JXTable) {
                    m_table.repaint();
                }
            }
        });

        return true;
    }

    /**
     * Sizes the table from the trace file. It opens the file, closing first and retrying once on
     * failure, takes the record format, size and count, and closes it again. A simulator file must
     * use 42-byte records. That mismatch, an open failure or zero entries switch to the error row.
     * On success it loads the cache and centers the last row, which holds the trigger. Returns
     * true only when rows exist.
     */
    protected boolean invokeupdateTraceFile() {

        boolean status = false;

        if (m_TFAI instanceof TraceFileAccessInterface) {

            m_strErrorResult = "";
            m_bErrorTraceFile = false;

            // Closing first means the open below always starts from a closed file.
            StreamingDataEnums.eSDResult close = m_TFAI.closeTraceFile(m_DebugToolType);
            StreamingDataEnums.eSDResult res = m_TFAI.openTraceFile(m_DebugToolType);

            if (res != StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR) {
                close = m_TFAI.closeTraceFile(m_DebugToolType);
                res = m_TFAI.openTraceFile(m_DebugToolType);
            }

            if (res != StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR) {
                if (DEBUG_TRACE) {
                    System.out.println("updateTraceFile res= " + res);
                }

                close = m_TFAI.closeTraceFile(m_DebugToolType);

                formatErrorTable("updateTraceFile", 1, "Open TraceFile Error", res.getValue(), res);
                return (status);
            }

            StreamingDataExtendedFormatInfo sdefi = m_TFAI.getTraceFileExtendedDataFormat(m_DebugToolType);

            if (sdefi instanceof StreamingDataExtendedFormatInfo) {
                m_TraceSelect = sdefi.cTraceSelect;
                m_TraceSubSelect = sdefi.cSubselect;
                m_TraceSourceSelect = sdefi.cTraceSourceSelect;

            }

            m_TraceRecordLength = m_TFAI.getTraceFileEntrySize(m_DebugToolType);
            m_nRowCount = (int) m_TFAI.getTraceFileEntryCount(m_DebugToolType);

            close = m_TFAI.closeTraceFile(m_DebugToolType);

            status = m_nRowCount > 0;

            if (m_bSimulator && m_TraceRecordLength != 42) {

                String strInfo = String.format("Record Length mismatch %d vs %d", m_TraceRecordLength, 42);
                String title = "Simulator Trace Record Length";
                MessageNotifyUtil.warn(title, strInfo, false);

                res = StreamingDataEnums.eSDResult.SD_RESULT_UNSUPPORTED_STREAM;
                formatErrorTable("updateTraceFile", 1, "Record Length mismatch", m_TraceRecordLength, res);
                return (status);
            }

            if (m_nRowCount <= 0) {
                if (DEBUG_TRACE) {
                    System.out.println("updateTraceFile m_nRowCount= " + m_nRowCount);
                }

                formatErrorTable("updateTraceFile", 1, "Empty TraceFile", m_nRowCount, res);
                return (status);
            }

            setTraceCache();

            m_bInitialized = true;
            m_CurrentPos = getPosFromCycle(m_nFirstCycle + m_nRowCount - 1);  //last row of data so TRIGGER is visible
            setCurrentPosition(m_CurrentPos);
            scrollToCenter(m_CurrentPos.row, m_CurrentPos.col);

            if (m_bAdjustColumns) {
                m_bAdjustColumns = false;
            }
        }

        return status;
    }

    // can be called recursively; always runs on the EDT
    @Override
    synchronized boolean updateRows(final int iFrom, final int iTo, boolean bCompare) {

        // Reads the records for rows iFrom..iTo into m_TraceBuffer and rebuilds each row. The
        // first call seeds the cache window with its own range. Calls from other threads are
        // reposted and return false. A range outside 0..m_nRowCount-1, a reversed range or a short
        // buffer returns false without reading. An open failure switches to error mode.
        if (m_cacheFirstRow == -1 || m_cacheLastRow == -1) {
            m_cacheFirstRow = iFrom;
            m_cacheLastRow = iTo;
        }

        // called from a non AWT thread: reschedule on the EDT
        if (!EventQueue.isDispatchThread()) {

            final int ilFrom = iFrom;
            final int ilTo = iTo;
            final boolean ilCompare = bCompare;

            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG_TRACE) {
                        System.out.println("Displays:TModelTraceBase:updateRows 3");
                    }
                    updateRows(ilFrom, ilTo, ilCompare);

                }

            });

            return false;

        }

        if (m_bErrorTraceFile) {

            for (int row = iFrom; row <= iTo; row++) {
                UpdateErrorLine(row);
            }
            return true;
        }

        int dstStart = 0;
        int entryIndex = iFrom;
        // Example: with 42-byte records, rows 10..19 give 10 entries and a 420-byte buffer.
        int entryCount = iTo - iFrom + 1;

        // buffer must be setup properly !
        m_TraceBufferSize = m_TraceRecordLength * entryCount;

        if (iFrom >= m_nRowCount || iTo >= m_nRowCount || iTo < iFrom) {
            return false;
        }

        if (entryCount <= 0) {
            return false;
        }

        if (m_TraceBufferSize <= 0) {
            return false;
        }

        StreamingDataEnums.eSDResult resBufsize = StreamingDataEnums.eSDResult.SD_RESULT_UNRECOGNIZED; //NOT SD_RESULT_NO_ERROR

        if (m_TraceBufferSize < m_expectedBufferLength) {
            if (DEBUG_TRACE) {
                System.out.println("updateRows TraceBufferSize= " + m_TraceBufferSize);
            }

            formatErrorTable("updateRows", 2, "TraceBufferSize= ", 0, resBufsize);

            return false;
        }
        // Fails whenever m_TraceRecordLength is below m_expectedBufferLength, e.g. 40-byte records
        // for 10 rows give 400 < 420.
        if (m_TraceBufferSize < (m_expectedBufferLength * entryCount)) {
            formatErrorTable("updateRows", 2, "m_TraceBufferSize", 0, resBufsize);

            return false;
        }

        StreamingDataEnums.eSDResult res;

        int TraceBufferEntries = 0;

        if (m_TFAI instanceof TraceFileAccessInterface) {
            m_strErrorResult = "";

            // The open is retried once after a close, as in invokeupdateTraceFile; the file is
            // closed again after the read whether or not it opened.
            m_TFAI.closeTraceFile(m_DebugToolType);

            res = m_TFAI.openTraceFile(m_DebugToolType);

            if (res != StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR) {
                m_TFAI.closeTraceFile(m_DebugToolType);
                res = m_TFAI.openTraceFile(m_DebugToolType);
            }

            if (res == StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR) {

                if (USE_DUMP_TRACE_FILE) {
                    DumpTraceFile(entryIndex, entryCount, false);
                }

                // A new buffer is made for each call, sized for the whole range, and filled from
                // offset 0 with entryCount records starting at entryIndex.
                m_TraceBuffer = new byte[m_TraceBufferSize];

                TraceBufferEntries = m_TFAI.getTraceFileEntry(m_DebugToolType, m_TraceBuffer, dstStart, entryIndex, entryCount);
            }

            m_TFAI.closeTraceFile(m_DebugToolType);

            if (res != StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR) {
                if (DEBUG_TRACE) {
                    System.out.println("updateRows res= " + res);
                }

                formatErrorTable("updateRows", 2, "Open TraceFile Error", res.getValue(), res);

                return false;
            }

        }

        // Records which rows the buffer holds, for the offset math below.
        m_TraceBufferFrom = iFrom;
        m_TraceBufferTo = iTo;

        for (int row = iFrom; row <= iTo; row++) {
            // Byte offset of the row in the buffer, e.g. row 12 with m_TraceBufferFrom 10 and
            // 42-byte records gives 84.
            int traceBufIndex = (row - m_TraceBufferFrom) * m_TraceRecordLength;

            if (traceBufIndex >= m_TraceBufferSize) {
                if (DEBUG) {
                    String message = String.format("TModelTraceBase:updateRows:traceBufIndex > Size %d %d %d %d", traceBufIndex, m_TraceBufferSize, row, m_nRowCount);
                    System.out.println(message);
                }

                continue;
            }

            // Simulator rows also look one record ahead; for the last row of the range that record
            // lies outside the buffer, so m_NextRowOpcode and m_NextRowStatus stay 0.
            if (m_bSimulator) {
                int traceNextIndex = 0;
                try {
                    m_SimTraceBufferElements = null;
                    m_SimTraceBufferElements = new SimulatorTraceBufferElements(m_TraceBuffer, traceBufIndex);
                    m_NextRowOpcode = 0;
                    m_NextRowStatus = 0;
                    traceNextIndex = traceBufIndex + m_TraceRecordLength;
                    if (traceNextIndex < m_TraceBufferSize) {
                        SimulatorTraceBufferElements SimTraceBufferNext = new SimulatorTraceBufferElements(m_TraceBuffer, traceNextIndex);
                        m_NextRowOpcode = SimTraceBufferNext.pmData;
                        m_NextRowStatus = SimTraceBufferNext.status;
                    }
                } catch (java.lang.ArrayIndexOutOfBoundsException aryEx) {
                    System.out.println("ArrayIndexOutOfBoundsExceptio " + row + traceNextIndex);
                }
            }

            UpdateLine(row);
        }

        return true;

    }

    /**
     * Resets the colors and clears the text of every cached cell in the row; only cell (0,0) gets
     * m_strErrorResult, and only when it is not empty. Cells missing from the cache are skipped.
     * Returns true.
     */
    boolean UpdateErrorLine(int nRow) {
        int LAST_COL = this.getColumnCount();

        String CellText = "";
        CellText = "";

        // setup columns per row
        for (int nCol = 0; nCol < LAST_COL; nCol++) {

            TCellData tcd = getCellData(nRow, nCol);
            if (tcd == null) { // cache cleared
                if (DEBUG) {
                    System.out.println("TModelTraceRealICEMIPS:UpdateLine:reSizeCache " + nRow);
                }
                continue;
            }

            tcd.setCellColorDefaults();

            if (nRow == 0 && nCol == 0) {
                // the error message is shown in the first cell only
                if (!m_strErrorResult.isEmpty() && tcd instanceof TCellData) {
                    tcd.setText(m_strErrorResult);
                }
            } else {
                tcd.setText(CellText);
            }
        }

        return true;
    }

    /**
     * Per-row hook that updateRows calls after decoding a record; in this class it leaves the
     * cells unchanged and returns true.
     */
    boolean UpdateLine(int nRow) {

        return true;
    }

    /**
     * Decodes the leading bytes of value, least significant first, as the fundamental type
     * numbered by type. Unsigned types print zero-padded hex with two digits per byte, e.g.
     * ST_USHORT bytes {0x34,0x12} give "0x1234"; signed types print decimal. Int and unsigned int
     * take 4 bytes on 32-bit families and 2 otherwise. Unknown types give "Def <type>".
     */
    String FormatData(int type, byte[] value) {

        String strData = "";

        SymbolType.eFundamentalType eType = SymbolType.eFundamentalType.get(type);
        int offset = 0, size = 1;

        switch (eType) {

            case ST_UCHAR:
            case ST_USHORT:
            case ST_UINT:
            case ST_ULONG:
            case ST_ULONGLONG: {
                // dependent on actual bytes in the uint specific to platform
                switch (eType) {
                    case ST_UCHAR:
                        size = 1;
                        break;
                    case ST_USHORT:
                        size = 2;
                        break;

                    case ST_UINT:
                        // on 32bit target it is 4 bytes
                        size = this.is32Family() ? 4 : 2;
                        break;

                    case ST_ULONG:
                        size = 4;
                        break;
                    case ST_ULONGLONG:
                        size = 8;
                        break;
                }

                long lval = ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).longValue();

                // The format is built at run time, e.g. size 4 gives "0x%08X".
                String szFormat = String.format("0x%c0%dX", '%', size << 1);
                strData = String.format(szFormat, lval);
                break;

            }

            case ST_NULL: {
                strData = "-";
                break;
            }

            case ST_CHAR: {
                // A single byte is shown as a character in single quotes, e.g. 0x41 gives "'A'".
                strData = "'" + new Character((char) Integer.parseInt(ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).toString())) + "'";
                break;

            }
            case ST_SHORT: {
                size = 2;
                strData = Short.toString(ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).shortValue());
                break;

            }

            case ST_INT: {
                if (this.is32Family()) {
                    size = 4;
                    strData = Integer.toString(ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).intValue());
                } else {
                    size = 2;
                    strData = Short.toString(ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).shortValue());
                }

                break;

            }
            case ST_LONG: {
                size = 4;
                strData = Integer.toString(ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).intValue());
                break;

            }
            case ST_LONGLONG: {
                size = 8;
                strData = Long.toString(ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).longValue());
                break;

            }

            case ST_FLOAT: {
                size = 4;
                strData = Float.toString(Float.intBitsToFloat((ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).intValue())));
                break;
            }
            case ST_FLOAT24: {
                // Any exception during the conversion leaves the result as an empty string.
                try {
                    size = 3;

                    Float fval = 0f;
                    if (size > 3) {
                        fval = Float.intBitsToFloat((ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).intValue()));
                    } else {
                        // 24 bit float: shift into the upper bytes of a 32 bit float
                        fval = Float.intBitsToFloat(((ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).intValue()) << 8));
                    }

                    strData = (fval != null) ? fval.toString() : " ";

                } catch (Exception ex) {
                    String msg = ("ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                }
                break;
            }

            // Both double kinds read 8 bytes as IEEE double bits.
            case ST_DOUBLE:
            case ST_LONGDOUBLE: {
                size = 8;
                strData = Double.toString(Double.longBitsToDouble((ConvUtils.BytesToNumber(value, offset, size, ConvUtils.eByteOrder.LSB).longValue())));
                break;
            }

            default:
                strData = String.format("Def %d", type);
        }

        return strData;
    }

    /**
     * Disassembles the instruction words lData1 and lData2 at lAddress, with full symbols only in
     * symbolic mode. Returns "" when there is no disassembler, the instruction is invalid or a
     * null is hit.
     */
    String getDisAssemblyOrIntVector(long lAddress, long lData1, long lData2) {

        String szInstruction = "";
        DisAsm.Instruction instruct = new DisAsm.Instruction();
        DisAsm.OPTIONS opt = DisAsm.OPTIONS.NO_SYMBOLS;

        if (m_bSymbolicMode) {
            opt = DisAsm.OPTIONS.FULL_SYMBOLS;
        }

        try {
            if (m_DisAsm instanceof DisAsm) {

                // On enhanced cores the bank left by the last disassembled instruction is passed
                // on, so the result depends on which row was disassembled before. A stored bank of
                // -1 means registers only, with bank 0. Each instruction that reports a bank
                // replaces cBSRbank.
                if (c_USE_BANK_REG && cEnhancedCoreBanks) {
                    int bankReg = cBSRbank;

                    if (-1 == bankReg) {
                        opt = DisAsm.OPTIONS.REGISTERS_ONLY;
                        bankReg = 0;

                    }
                    instruct = m_DisAsm.Disassemble(lData1, lData2, lAddress, bankReg, opt, null);
                    if (c_USE_BANK_REG && instruct instanceof DisAsm.Instruction && instruct.bank != -1) {
                        cBSRbank = (int) instruct.bank; // save for enhanced core only
                    }

                } else {
                    instruct = m_DisAsm.Disassemble(lData1, lData2, lAddress, opt, null);
                }
            }
        } catch (NullPointerException np) {
            return szInstruction;
        } catch (InvalidInstructionException ex) {
            return szInstruction;
        }

        if (instruct instanceof DisAsm.Instruction) {
            szInstruction = instruct.instruction;
        }

        return szInstruction;
    }

    /**
     * Name of the file-register symbol at lAddress; gives "" outside symbolic mode, without a
     * translator or when the translator fails.
     */
    String TranslatorGetSymbol(long lAddress) {
        String strLabel = "";

        if (m_bSymbolicMode && m_Translator instanceof ITranslator) {
            try {
                ISymbol pSym = m_Translator.symbolFromAddress(lAddress, ISymbol.eSymbolMemory.FILE_REGISTER);
                if (pSym instanceof ISymbol) {
                    strLabel = pSym.Name();
                }
            } catch (TranslatorException ex) {
            }

        }

        return strLabel;
    }

    /**
     * Name of the program-memory symbol at lAddress, looked up even outside symbolic mode; gives
     * "" when there is none or on failure.
     */
    String TranslatorGetLabel(long lAddress) {
        String strLabel = "";

        if (m_Translator instanceof ITranslator) {
            try {
                ISymbol pSym = m_Translator.symbolFromAddress(lAddress, ISymbol.eSymbolMemory.PROGRAM);
                if (pSym instanceof ISymbol) {
                    strLabel = pSym.Name();
                }

            } catch (TranslatorException ex) {
            }
        }

        return strLabel;
    }

    /**
     * An empty or null name becomes e.g. "[0x1F0] func" for pc 0x1F0; the name "Unknown" becomes
     * "".
     */
    public String getFunctionNameFromAddressFormatted(long pc) {
        String fn = getFunctionNameFromAddress(pc);

        if (fn == null || fn.isEmpty()) {
            return String.format("[0x%X] func", pc);
        }

        if (0 == fn.compareTo("Unknown")) {
            fn = "";
        }

        return fn;
    }

    /**
     * Any exception, including a missing translator or missing scope info, gives "".
     */
    private String getFunctionNameFromAddress(long address) {
        String fn = "";

        try {

            ITranslator.FunctionScopeInfo fsi = m_Translator.getFunctionScopeInfo(address);
            String s = fsi.funcName; //get function full name
            fn = s.substring(0); //just name

        } catch (TranslatorException te) {
            if (te.getInternalErrValue() == TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR) {
            }

        } catch (Exception e) {
        }
        return fn;
    }

    /**
     * Returns null when the translator is missing or fails.
     */
    protected ITranslator.FunctionScopeInfo getFunctionScopeInfoFromAddress(long address) {
        ITranslator.FunctionScopeInfo fsi = null;
        try {

            fsi = m_Translator.getFunctionScopeInfo(address);
            long start = fsi.addrStart;
        } catch (TranslatorException te) {
            if (te.getInternalErrValue() == TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR) {
            }

        } catch (Exception e) {
        }
        return fsi;
    }

    /**
     * Uses the local symbol table, not the translator; a symbol outside program memory gives "".
     */
    String getLabelSymbol(long lAddress) {
        String szLabel = "";
        ISymbol symbol = null;

        if (m_ProgramSymbols instanceof ProgramSymbols) {
            symbol = m_ProgramSymbols.findAddress(lAddress);
        }
        if (symbol instanceof ISymbol) {
            ISymbol.eSymbolMemory eSym = symbol.Memory();
            if (eSym == ISymbol.eSymbolMemory.PROGRAM) {
                szLabel = symbol.Name();
            }
        }

        return szLabel;
    }

    /**
     * Sets the format that WriteTime uses without clearing the cache, unlike setTraceTimeFormat.
     */
    void SetTimeFormat(TimeDisplayFormat TimeFmt) {
        String colText;

        m_TimeFmt = TimeFmt;

        colText = "";

        colText = BundleMessages.getBundleMessage("Column_Header_TraceTime", "Time");

        if (TimeDisplayFormat.CYCLECOUNT == m_TimeFmt || TimeDisplayFormat.DEC_CYCLECOUNT == m_TimeFmt) {
            colText = BundleMessages.getBundleMessage("Column_Header_TraceCycles", "Cycles");
        }
    }

    /**
     * Formats a cycle count per m_TimeFmt. CYCLECOUNT gives 12 hex digits (255 gives
     * "0000000000FF") and DEC_CYCLECOUNT 10 decimal digits ("0000000255"). ABS_TIME gives seconds
     * with 9 decimals and ABS_TIME_ENG engineering notation. eLastTimeFmt gives "".
     */
    String WriteTime(long lTimeValue) {
        String strTime = "";
        String tempStr = "";

        if ((TimeDisplayFormat.CYCLECOUNT == m_TimeFmt) || (TimeDisplayFormat.DEC_CYCLECOUNT == m_TimeFmt)) {
            int base = TimeDisplayFormat.CYCLECOUNT == m_TimeFmt ? 16 : 10;
            if (base == 16) {
                String szFormat = String.format("%c0%dX", '%', 12);
                tempStr = String.format(szFormat, lTimeValue);
                strTime = tempStr.toUpperCase();
            } else {
                String szFormat = String.format("%c0%dd", '%', 10);
                strTime = String.format(szFormat, lTimeValue);
            }

        } else {

            double EngFactor = 1000.0F;
            int EngDigit = 0;
            int FieldWidth = 9;
            double tempTime;

            // Example: 1500 cycles at 100 ns make 150000 ns, or 0.00015 s, which ABS_TIME shows as
            // " 0.000150000".
            double d = (double) lTimeValue * m_lCycleTime; // time in ns
            tempTime = d;
            d /= 1000000000.0f; // time in seconds

            if (TimeDisplayFormat.ABS_TIME == m_TimeFmt) {
                strTime = String.format("%12.9f", d);
            } else if (TimeDisplayFormat.ABS_TIME_ENG == m_TimeFmt) {

                // A zero time prints as "0.000000".
                if (tempTime == 0.0f) {
                    strTime = String.format("%03f", d);
                    return strTime;

                }

                tempTime = d;

                int I = 1;
                for (int J = 0; J < FieldLength; J++) {
                    if (d <= 1.0f) {
                        // multiply by 1000 until the value is at least 1
                        tempTime *= EngFactor;

                        if (tempTime >= 1.0f) {
                            break;
                        }

                    } else {
                        if (tempTime > EngFactor) {
                            tempTime /= EngFactor;
                        } else {
                            break;
                        }

                    }

                    I++;
                }

                // Example: 0.00015 s gives EngDigit -6, while 2.5 s stops at once, giving 0 and
                // leaving tempTime at 2.5.
                if (d <= 1.0f) {
                    EngDigit = -I * 3; // negative power of 1000
                } else {
                    EngDigit = (I - 1) * 3; // positive power of 1000
                    if (EngDigit > 0) {
                        tempTime = d / Math.pow(10.0f, EngDigit);
                    }
                }

                // Smaller exponents get fewer decimals: EngDigit -6 leaves 3, so 0.00015 s prints
                // "  150.000e-6".
                FieldWidth += EngDigit; // set the digits after "."

                // tempTime is printed with EngDigit as exponent
                String szFormat = String.format("%%9.%dfe%d", FieldWidth, EngDigit);
                strTime = String.format(szFormat, tempTime);
                return strTime;

            }

        }
        return strTime;
    }

    public int getRowFromLine(int nLine) {

        int nRow = Math.max(0, nLine - 1); //for no simulator just one row one line

        if (m_bSimulator) // in reverse order
        {
            nRow = m_nRowCount + nLine - 1;
        }

        return nRow;
    }

    /**
     * For the simulator with 100 rows, row 99 gives line -1 and row 0 gives -99, since the +1
     * applies to row 0 only; for other tools the line is the row plus 1.
     */
    public int getLineFromRow(int nRow) {
        int nLine = nRow;

        if (m_bSimulator) {
            nLine = -m_nRowCount + nRow + ((nRow == 0) ? 1 : 0);
        } else {
            nLine++;
        }
        return nLine;
    }

    /**
     * Cycles from m_nFirstCycle through m_nFirstCycle + m_nRowCount map to row cycle -
     * m_nFirstCycle in column 0, e.g. first cycle 0 and cycle 99 give row 99. Other cycles return
     * a new TCellPos unchanged.
     */
    private TCellPos getPosFromCycle(int cycle) {
        TCellPos pos = new TCellPos();
        // assume that the max/min cycle is top/bottom row
        if (cycle >= m_nFirstCycle && cycle <= (m_nFirstCycle + m_nRowCount)) {

            pos.row = cycle - m_nFirstCycle; // 0 based index
            pos.col = 0;
            return pos;
        }
        return pos;
    }

    // Go to trigger(last value in cycle count), top or bottom of trace buffer.
    public boolean GoToTraceValue(TraceGoToValues traceValue) {

        // TRIGGER and BOTTOM both go to the last row and TOP to row 0; other values leave pos
        // null, so nothing moves. Always returns true.
        TCellPos pos = null;

        if (traceValue == TraceGoToValues.TRIGGER) {
            pos = getPosFromCycle(m_nFirstCycle + m_nRowCount - 1);
        } else if (traceValue == TraceGoToValues.TOP) {
            pos = getPosFromCycle(m_nFirstCycle + 0);
        } else if (traceValue == TraceGoToValues.BOTTOM) {
            pos = getPosFromCycle(m_nFirstCycle + m_nRowCount - 1);
        }

        if (pos instanceof TCellPos) {
            scrollToCenter(pos.row, pos.col);
            setCurrentPosition(pos);
        }

        return true;
    }

    /**
     * Runs the source lookup in test mode, so the menu only learns whether a line exists and
     * nothing opens.
     */
    public boolean menuGetSourceLineAvailable() {
        boolean bRes = false;
        bRes = GoToSourceLine(true);
        return bRes;
    }

    /**
     * Takes the address from column 1 of the current row, asks the translator for its source lines
     * and uses the first one. With bTestAvailable set it only checks that the file and line can be
     * found. Returns false for an empty table, a missing cell, no translator, no line info or a
     * translator failure.
     */
    public boolean GoToSourceLine(boolean bTestAvailable) {
        boolean bRes = false;

        if (m_nRowCount < 1) {
            return bRes;
        }

        m_CurrentPos = getCurrentPosition();

        int row = m_CurrentPos.row;
        int col = 1;
        TCellData tcd = getCellData(row, col);
        if (!(tcd instanceof TCellData)) {
            return bRes;
        }

        long lAddress = tcd.getValue();

        if (m_Translator instanceof ITranslator) {
            try {
                boolean bResolveAbstractions = false;

                ITranslator.SrcLinesFromAddr srcLines = m_Translator.sourceLinesFromAddress(lAddress, bResolveAbstractions);

                if (srcLines instanceof ITranslator.SrcLinesFromAddr) {

                    try {
                        LinkedList<ISourceLine> lst = srcLines.result;

                        if ((lst instanceof LinkedList) && lst.size() > 0) {

                            ISourceLine srcLine = lst.getFirst();
                            if (srcLine instanceof ISourceLine) {
                                String file = srcLine.File();
                                long line = srcLine.Line();

                                bRes = showSourcefile(file, line, bTestAvailable);
                            }
                        }
                    } catch (NoSuchElementException noelex) {
                        // no line info available
                    }

                }

            } catch (TranslatorException ex) {
                ex.getInternalErrValue();
            }
        }

        return bRes;
    }

    /**
     * Resolves the file through the IDE's file and data objects to its 1-based line, passed to the
     * line set as lineNumber - 1. Unless only testing, it opens that line with focus. Any missing
     * step logs and returns false.
     */
    public boolean showSourcefile(String fileName, long lineNumber, boolean bTestAvailable) {
        boolean bRes = false;

        if (fileName == null || "".equalsIgnoreCase(fileName) || lineNumber < 0) {
            MPLABLogger.mplog.log(Level.SEVERE, "Not able to retrieve filename or line number");
            return bRes;

        }

        File myFile = new File(fileName);
        if (myFile == null) {
            MPLABLogger.mplog.log(Level.FINEST, "File cannot be opened; does not exist - null");
            return bRes;
        }

        FileObject myFO = FileUtil.toFileObject(myFile);

        if (myFO == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "File object == null");
            return bRes;
        }

        DataObject myDO = null;
        try {
            myDO = DataObject.find(myFO);
        } catch (DataObjectNotFoundException ex) {
        }

        if (myDO == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "DataObject == null");
            return bRes;
        }

        LineCookie lc = myDO.getCookie(LineCookie.class);

        if (lc == null) {
            MPLABLogger.mplog.log(Level.FINEST, "LineCookies == null");
            return bRes;
        }

        Line l = lc.getLineSet().getOriginal((int) lineNumber - 1);

        if (l == null) {
            MPLABLogger.mplog.log(Level.FINEST, "Line == null");
            return bRes;
        }
        bRes = true;
        if (!bTestAvailable) {
            l.show(Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS);
        }

        return bRes;
    }

    /**
     * Does nothing while hidden and not updating; while the window is being shown the whole file
     * is reread, otherwise the cached row window is refreshed.
     */
    @Override
    public boolean updateFromObserverMemoryOutOfSync(long startAddress, long size) {

        if (!this.getTopComponentShowing() && !m_bIsTCShowingUpdating) {
            return true;
        }

        if (m_bIsTCShowingUpdating) {

            updateTraceFile();
        } else {
            refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
        }

        return true;
    }

    /**
     * Ignores the range and clears the whole cache.
     */
    @Override
    protected boolean refreshAddressesFromRows(int iFrom, int iTo) {
        refreshTableClearCache();

        return true;
    }

    /**
     * Clearing the cache here means rereading the cached rows from the trace file.
     */
    @Override
    public void invokeRefreshTableClearCache() {
        invokeUpdateLines();
    }

    /**
     * Nothing is posted before the trace has been sized once (m_bInitialized); after that the
     * cached window is reread on the event thread and the table repainted.
     */
    @Override
    protected boolean invokeUpdateLines() {

        if (m_bInitialized) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateRows(m_cacheFirstRow, m_cacheLastRow, true);
                    if (m_table instanceof JXTable) {
                        m_table.repaint();
                    }
                }

            });
        }
        return true;
    }

    // the scrollbar will be scrolled to the row, will get row from cache
    @Override
    public boolean updateFromScrollBar(int nScrollThumbPos, boolean bAttach) {

        // Rows are reread only when calcRowsToCache returns true for the new thumb position.
        boolean bRefresh = calcRowsToCache(nScrollThumbPos, false);

        if (DEBUG) {
            String dbgStr = String.format("TModelTraceBase:updateFromScrollBar ThumbRow %d  cacheFirstRow %d cacheLastRow %d", nScrollThumbPos, m_cacheFirstRow, m_cacheLastRow);
            System.out.println(dbgStr);
        }

        if (bRefresh) {
            invokeUpdateLines();
        }
        return true;
    }

    /**
     * Prints simulator records to standard output for debugging; it returns false in all cases and
     * prints nothing for other tools or a negative entry count. It does not open the trace file
     * itself, and its only call, in updateRows, runs while the file is open. It overwrites
     * m_SimTraceBufferElements and zeroes the next-row fields, which updateRows sets again for
     * each row.
     */
    protected boolean DumpTraceFile(int entryIndex, int entryCount, boolean bAllRecords) {
        boolean bRet = false;
        int traceRecordLength = m_TFAI.getTraceFileEntrySize(m_DebugToolType);
        int traceFileEntryCount = (int) m_TFAI.getTraceFileEntryCount(m_DebugToolType);

        if (!m_bSimulator || traceFileEntryCount < 0) {
            return bRet;
        }

        final int MAXRECORDS = 1000;
        int dstStart = 0;
        if (bAllRecords) {
            // read from the start of the trace log file, at most MAXRECORDS records
            entryIndex = 0;
            // For example, a 5000-entry file dumps entries 0..999.
            entryCount = Math.min(traceFileEntryCount, MAXRECORDS);
        }

        int traceBufferSize = traceRecordLength * entryCount;
        byte[] TraceBuffer = new byte[traceBufferSize];

        int TraceBufferEntries = m_TFAI.getTraceFileEntry(m_DebugToolType, TraceBuffer, dstStart, entryIndex, entryCount);

        String text = String.format("TModelTraceBase:DumpTraceFile:traceBufIndex %d %d %d %d", entryCount, TraceBufferEntries, traceBufferSize, traceFileEntryCount);
        System.out.println(text);
        text = String.format("REC#  Index  Addr Data SrcA SrcD DstA DstD SrcY SrcY    Cycle  Status");
        System.out.println(text);

        for (int J = 0; J < TraceBufferEntries; J++) {
            int traceBufIndex = J * traceRecordLength;

            try {
                m_SimTraceBufferElements = null;
                m_SimTraceBufferElements = new SimulatorTraceBufferElements(TraceBuffer, traceBufIndex);
                m_NextRowOpcode = 0;
                m_NextRowStatus = 0;
                text = String.format("%4d %6d  %4X %4X %4X %4X %4X %4X %4X %4X %8d  %4X", J,
                        traceBufIndex,
                        m_SimTraceBufferElements.pmAddress,
                        m_SimTraceBufferElements.pmData,
                        m_SimTraceBufferElements.dmSrcAddress,
                        m_SimTraceBufferElements.dmSrcData,
                        m_SimTraceBufferElements.dmDstAddress,
                        m_SimTraceBufferElements.dmDstData,
                        m_SimTraceBufferElements.dmSrcYAddress,
                        m_SimTraceBufferElements.dmSrcYData,
                        m_SimTraceBufferElements.cycleCount,
                        m_SimTraceBufferElements.status);
                System.out.println(text);

            } catch (java.lang.ArrayIndexOutOfBoundsException aryEx) {
                System.out.println("ArrayIndexOutOfBoundsException " + J);
            }

        }
        TraceBuffer = null;
        return bRet;
    }
}
