/*
 * Backs a Swing program-memory table: each row is filled from words read out of the session's
 * memory model, with disassembly or interrupt-vector symbol text, a label and, in the PSV mixed
 * view, PSV offset and data columns. The constructor resolves the debugger, translator,
 * disassembler, symbols and control points through updateProjectAssembly, then sizes the table and
 * the PIC16 vector ranges in initProgramTableModelData. Observer callbacks for memory changes,
 * loading, visibility and run state either clear the row cache or call updateRows, which must run
 * on the event thread and re-posts itself when it is called from another thread. Cell edits are
 * parsed and masked, then written through WriteProgramWord, which sets m_bSkipEditUpdate so that
 * the model ignores the memory-changed notification caused by its own write.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellEditorString;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.cell.TCellStatusRenderer;
import com.microchip.mplab.nbide.displays.data.ControlPoints;
import com.microchip.mplab.nbide.displays.data.ProgramSymbols;
import com.microchip.mplab.nbide.displays.memory.MCHPAccess;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MemoryComponents;
import com.microchip.mplab.nbide.displays.memory.MemorySegments;
import com.microchip.mplab.util.observers.Subject;

import java.awt.EventQueue;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.w3c.dom.Node;

public class TModelProgBase extends TModelBase {

    /**
     * Ordinals serve directly as model column indices for the standard views (colStatus is 0
     * through colDisAsm at 5); ColumnValid and the format code depend on this order.
     */
    static enum eColDefines {
        colStatus,
        colLines,
        colAddress,
        colOpcode,
        colLabel,
        colDisAsm
    };

    /**
     * Column layout of the eCProgPSVMix view; colPSVAddress shares ordinal 2 with colAddress, so
     * one address branch in formatProgMemRow covers both layouts.
     */
    static enum eColPSVDefines {
        colPSVStatus,
        colPSVLines,
        colPSVAddress,
        colPSVAddrOffset,
        colPSVData,
        colPSVOpcode,
        colPSVLabel,
        colPSVDisAssySymbol
    }
    /**
     * Turns on console output of each label found in getLabelSymbol.
     */
    private boolean DEBUG_SYMBOLS = false;
    protected TCellEditorString m_cellEditorText;
    protected TCellStatusRenderer m_ColStatusRender;
    /**
     * Looked up from the session in updateProjectAssembly; while it is null,
     * getDisAssemblyOrIntVector returns an empty instruction.
     */
    DisAsm m_DisAsm = null;
    /**
     * Set by invokeScrollPCPosition; updateScrollPCPosition returns it, so a caller off the event
     * thread gets the value from the previous scroll.
     */
    long m_lPCAddress;
    int m_nPCRow;
    /**
     * Lets the first successful updateRows scroll to the PC and size the columns, once for the
     * life of the model.
     */
    boolean m_bFirstScrollRedraw = true;
    ProgramSymbols m_ProgramSymbols;
    /**
     * When true, updateTCShowing clears it and re-resolves the assembly the next time the
     * component becomes visible.
     */
    protected boolean m_bLoaderWaitingTCShowing;
    /**
     * Static, so every instance shares one translator: updateProjectAssembly in any instance
     * replaces it and deInit in any instance nulls it.
     */
    static ITranslator m_Translator = null;
    /**
     * Set true when a translator lookup succeeds and reset only in deInit;
     * getDisAssemblyOrIntVector also checks m_Translator itself.
     */
    boolean m_bTransOK = false;
    /**
     * Inclusive vector ranges that getDisAssemblyOrIntVector tests; all four start at
     * getAddressEnd()+2 so that, unless changed, each range holds one address past program memory.
     */
    long m_lIntVecStart;
    long m_lIntVecEnd;
    long m_lIntVecAltStart;
    long m_lIntVecAltEnd;

    /**
     * Puts the tab-switch position on the opcode column, then resolves session services before
     * sizing rows, because row sizing reads the device and memory that the base class set up.
     */
    public TModelProgBase(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
        m_TabSwitchPos = new TCellPos(0, eColDefines.colOpcode.ordinal());
        updateProjectAssembly();
        initProgramTableModelData();
    }

    /**
     * Computes the interrupt-vector ranges, the row count and whether changed cells are coloured;
     * always returns true and marks the model initialized.
     */
    protected boolean initProgramTableModelData() {
        long l = getAddressEnd() + 2;
        m_lIntVecAltEnd = l;
        m_lIntVecAltStart = l;
        m_lIntVecEnd = l;
        m_lIntVecStart = l;
        // Only the PIC16 path with a device reads the vector sectors from the device's instruction
        // regions.
        if (m_bPIC16 && (m_MCHPDevice instanceof MCHPDevice)) {
            for (Node n : m_MCHPDevice.getXPIC().getInstRegions()) {
                Region r = new Region(n);
                if (n.getLocalName().equals("VectorSector")) {
                    m_lIntVecStart = r.getBeginAddr();
                    // One is subtracted from the region end so that the range can be tested with
                    // <= like the start.
                    m_lIntVecEnd = (r.getEndAddr() - 1);
                } else if (n.getLocalName().equals("AltVectorSector")) {
                    m_lIntVecAltStart = r.getBeginAddr();
                    m_lIntVecAltEnd = (r.getEndAddr() - 1);
                }
            }
            // Start is capped at 4 and end at 127 for DSPIC30 or 255 otherwise; with no
            // VectorSector region the sentinel values become 4 and 255, so addresses 4..255 still
            // count as the vector range.
            m_lIntVecStart = Math.min(4,      m_lIntVecStart);
            if (getFamily() == FamilyDefinitions.Family.DSPIC30) {
                m_lIntVecEnd   = Math.min(127,    m_lIntVecEnd);
            } else {
                m_lIntVecEnd   = Math.min(255,    m_lIntVecEnd);
            }
        }
        // Multi-component devices take the row count from the component list; otherwise there is
        // one row per word, e.g. a memory size of 0x8000 with word size 2 gives 0x4000 rows.
        if ((m_MCHPDevice instanceof MCHPDevice) && m_MCHPDevice.m_bMultiMemoryComponents) {
            MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
            if (mc instanceof MemoryComponents) {
                m_nRowCount = mc.m_nListItemCount;
            }
        } else {
            m_nRowCount = (int) (getMemorySize() / getWordSize());
        }
        // Only file-code, VN-hex and PSV-mix views highlight cells whose value changed between
        // refreshes.
        m_bEnableColorChange = false;
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        if (tableKind == TableModelKind.eModelKind.eCFileCode || tableKind == TableModelKind.eModelKind.eCVNHex || tableKind == TableModelKind.eModelKind.eCProgPSVMix) {
            m_bEnableColorChange = true;
        }
        m_bInitialized = true;
        return true;
    }

    @Override
    public boolean updateFromObserverMemoryChanged(long startAddress, long size) {
        // Lazily attaches to the session if no debugger was found yet.
        if (m_Debugger == null) {
            updateProjectAssembly();
        }
        // Set during this model's own writes so that their notifications do not trigger a second
        // refresh.
        if (m_bSkipEditUpdate) {
            return true;
        }
        // PIC32MZ addresses are mapped to the cache address form before the range test, matching
        // how getAddressFromPos reports row addresses.
        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            startAddress = getPIC32MZCacheAddress(startAddress);
        }
        // Matches either a start inside the cache or a span that overlaps it, e.g. cache
        // 0x100..0x1FF with start 0xF0 and size 0x20 fails the first test but passes the second
        // because 0x110 >= 0x100.
        if (((startAddress >= m_cacheFirstAddress) && (startAddress <= m_cacheLastAddress))
                || ((startAddress <= m_cacheLastAddress) && (startAddress + size >= m_cacheFirstAddress))) {
            if (DEBUG) {
                String str = String.format("TModelProgBase:updateFromMemoryChanged In Range- %X : %d", startAddress, size);
                System.out.println(str);
            }
            // Colour-change views on hardware re-read the cached rows with comparison so that
            // changed cells get highlighted; simulator runs and the other views drop the whole
            // cache instead.
            if (m_bEnableColorChange) {
                if (m_bSimulator) {
                    refreshTableClearCache();
                } else {
                    updateRows(m_cacheFirstRow, m_cacheLastRow, true);
                    if (m_table instanceof JXTable) {
                        m_table.repaint();
                    }
                }
            } else {
                refreshTableClearCache();
            }
        }
        return true;
    }

    @Override
    public boolean updateTCShowing(boolean bIsTCShowing) {
        m_bIsTCShowing = bIsTCShowing;
        if (m_bIsTCShowing == true) {
            if (m_bLoaderWaitingTCShowing) {
                m_bLoaderWaitingTCShowing = false;
                updateProjectAssembly();
                if (m_bFirstLoadedImage) {
                    adjustColumns();
                }
            }
            updateFromObserverMemoryOutOfSync(0, 0);
        }
        return m_bIsTCShowing;
    }

    @Override
    public boolean updateFromObserverLoader() {
        updateProjectAssembly();
        refreshTableClearCache();
        if (m_bFirstLoadedImage) {
            m_bFirstLoadedImage = false;
            adjustColumns();
        }
        return true;
    }

    @Override
    public boolean updateProgramVerboseLabels() {
        if ((m_ProgramSymbols instanceof ProgramSymbols) && !m_ProgramSymbols.m_mapSymbols.isEmpty()) {
            m_ProgramSymbols.deInit();
            m_ProgramSymbols = null;
        }
        m_ProgramSymbols = new ProgramSymbols(m_Session, m_bVerboseLabels);
        refreshTableClearCache();
        return true;
    }

    /**
     * Does nothing without a session; returns the current run flag rather than a success value.
     * The debugger is attached first, and the control points are recreated with this model as
     * their owner.
     */
    protected boolean updateProjectAssembly() {
        if (m_Session instanceof Assembly) {
            attachDebugger();
            m_Translator = null;
            m_Translator = m_Session.getLookup().lookup(ITranslator.class);
            if (m_Translator instanceof ITranslator) {
                m_bTransOK = true;
            }
            m_DisAsm = null;
            m_DisAsm = m_Session.getLookup().lookup(DisAsm.class);
            if ((m_ProgramSymbols instanceof ProgramSymbols) && !m_ProgramSymbols.m_mapSymbols.isEmpty()) {
                m_ProgramSymbols.deInit();
                m_ProgramSymbols = null;
            }
            m_ProgramSymbols = new ProgramSymbols(m_Session, m_bVerboseLabels);
            if (m_ControlPoints instanceof ControlPoints) {
                m_ControlPoints.deInit();
                m_ControlPoints = null;
            }
            m_ControlPoints = new ControlPoints(this, m_Session);
        }
        return m_bDebugRun;
    }

    @Override
    public long updateDebugRunState(ToolEvent.EVENTS what) {
        switch (what) {
            case RESET:
            case HALT:
                m_bDebugRun = false;
                break;
            case RUN:
                m_bDebugRun = true;
                if (m_bEnableColorChange) {
                    clearAllChanges();
                }
                break;
            default:
                break;
        }
        if ((what == ToolEvent.EVENTS.HALT || what == ToolEvent.EVENTS.RUN) && (m_ControlPoints instanceof ControlPoints)) {
            m_ControlPoints.setDebuggerRunning(m_bDebugRun);
        }
        return 0;
    }

    @Override
    public long updateScrollPCPosition() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    invokeScrollPCPosition();
                }
            });
        } else {
            invokeScrollPCPosition();
        }
        return m_lPCAddress;
    }

    public long invokeScrollPCPosition() {
        // File-code and VN-hex views are never scrolled and return 0. An out-of-range PC falls
        // back to the first address, and a negative row is clamped to 0 before centring.
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        if ((tableKind != TableModelKind.eModelKind.eCFileCode) && (tableKind != TableModelKind.eModelKind.eCVNHex)) {
            m_lPCAddress = getPCAddress();
            if (!isAddressValidRange(m_lPCAddress)) {
                m_lPCAddress = getAddressBegin();
            }
            TCellPos pos = getPosFromAddress(m_lPCAddress);
            m_nPCRow = pos.row;
            if (m_nPCRow < 0) {
                m_nPCRow = 0;
            }
            scrollToCenter(m_nPCRow, pos.col);
            return m_lPCAddress;
        }
        return 0;
    }

    @Override
    public void menuCenterDebugLocation() {
        if (m_Debugger == null) {
            updateProjectAssembly();
        }
        updateScrollPCPosition();
    }

    public long getPCAddress() {
        // Returns the first table address when no debugger can be found; the debugger is looked up
        // lazily, and a PIC32 PC is converted to its physical address because rows are laid out by
        // physical address.
        long lAddress = getAddressBegin();
        if (!(m_Debugger instanceof Debugger) && (m_Session instanceof Assembly)) {
            m_Debugger = m_Session.getLookup().lookup(Debugger.class);
        }
        if (m_Debugger instanceof Debugger) {
            lAddress = m_Debugger.GetPC();
            if (m_bPIC32) {
                lAddress = getPhysicalAddress(lAddress);
            }
        }
        return lAddress;
    }

    public int getPCAddressRow() {
        return m_nPCRow;
    }

    public boolean isDebuggerRunning() {
        return m_bDebugRun;
    }

    /**
     * Installs a fresh status renderer on the given column of the table's column model; always
     * returns true.
     */
    protected boolean setStatusColumnRenderer(int col) {
        TableColumn tableCol = m_table.getColumnModel().getColumn(col);
        if (tableCol instanceof TableColumn) {
            m_ColStatusRender = new TCellStatusRenderer(this, m_table);
            tableCol.setCellRenderer(m_ColStatusRender);
        }
        return true;
    }

    @Override
    public boolean deInit() {
        super.deInit();
        m_nRowCount = 0;
        m_cellEditorText = null;
        if (m_Translator instanceof ITranslator) {
            m_Translator = null;
            m_bTransOK = false;
        }
        if (m_ProgramSymbols instanceof ProgramSymbols) {
            m_ProgramSymbols.deInit();
        }
        if (m_ControlPoints instanceof ControlPoints) {
            m_ControlPoints.deInit();
            m_ControlPoints = null;
        }
        if (m_ColStatusRender instanceof TCellStatusRenderer) {
            m_ColStatusRender.deInit();
        }
        m_ColStatusRender = null;
        m_DisAsm = null;
        m_DebugObserver = null;
        m_Debugger = null;
        return true;
    }

    @Override
    public long getAddressFromPos(TCellPos pos) {
        long lAddress = 0;
        if (pos.row > -1) {
            if ((m_MCHPDevice instanceof MCHPDevice) && (m_MCHPDevice.m_bMultiMemoryComponents)) {
                int nSeg = 0;
                MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                if (mc instanceof MemoryComponents) {
                    // get address from row
                    lAddress = mc.LookupAddressFromListLine(nSeg, pos.row);
                    // A -1 marks a component header row, so the address of the following row is
                    // used.
                    if (lAddress == -1) {
                        lAddress = mc.LookupAddressFromListLine(nSeg, pos.row + 1);
                    }

                }
            } else {
                // Linear layout: begin + row * wordSize / factor, e.g. begin 0, row 10, word size
                // 4 and factor 2 give 0x14.
                lAddress = getAddressBegin() + (pos.row * getWordSize()) / getTargetAddressFactor();
            }
        }
        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            lAddress = getPIC32MZCacheAddress(lAddress);
        }
        return lAddress;
    }

    @Override
    public TCellPos getPosFromAddress(long lAddress) {
        TCellPos pos = new TCellPos();
        if ((m_MCHPDevice instanceof MCHPDevice) && (m_MCHPDevice.m_bMultiMemoryComponents)) {
            int nSeg = 0;
            MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
            if (mc instanceof MemoryComponents) {
                // get row from address
                int nListLine = mc.LookupListLineFromAddress(nSeg, lAddress);
                if (nListLine <= -1) {
                    return pos;
                }
                pos.row = nListLine;
            }
        } else {
            if (is32Family()) {
                lAddress = getPhysicalAddress(lAddress);
            }
            // e.g. begin 0x1D000000, address 0x1D000010 and an increment of 4 give row 4.
            pos.row = (int) ((lAddress - getAddressBegin()) / getWordIncrement());
            pos.col = eColDefines.colAddress.ordinal();
        }
        return pos;
    }

    protected long ReadProgramWord(long lAddress) {
        // PIC32MZ reads go through virtual memory at the cache address; an out-of-bounds read is
        // logged and yields 0, as does a missing memory object.
        long lValue = 0;
        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            long lVirtAddr = lAddress;
            lVirtAddr = getPIC32MZCacheAddress(lAddress);
            VirtualMemory mem = m_Memory.GetVirtualMemory();
            if (mem instanceof VirtualMemory) {
                try {
                    lValue = mem.ReadWord(lVirtAddr);
                } catch (java.lang.ArrayIndexOutOfBoundsException obe) {
                    String strFormat = String.format("TModelProgMemory:ReadProgramWord %X ", lAddress);
                    System.out.println(strFormat);
                }
            }
        } else {
            PhysicalMemory mem = m_Memory.GetPhysicalMemory();
            if (mem instanceof PhysicalMemory) {
                lValue = mem.ReadWord(lAddress);
            }
        }
        return lValue;
    }

    /**
     * The flag is raised around each write so that updateFromObserverMemoryChanged returns early
     * for this model; always returns true. On PIC32MZ the address is written as given, and the
     * virtual memory is committed to the target only when an event is requested.
     */
    boolean WriteProgramWord(long lAddress, long lValue, boolean bSendChangeEvent) {
        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            long lVirtAddr = lAddress;
            VirtualMemory mem = m_Memory.GetVirtualMemory();
            if (mem instanceof VirtualMemory) {
                try {
                    m_bSkipEditUpdate = true;
                    // write to virtual memory
                    mem.WriteWord(lVirtAddr, lValue);
                    if (bSendChangeEvent) {
                        mem.CommitToTarget();
                    }
                    m_bSkipEditUpdate = false;
                } catch (java.lang.ArrayIndexOutOfBoundsException obe) {
                    m_bSkipEditUpdate = false;
                    String strFormat = String.format("TModelProgBase:WriteProgramWord %X ", lAddress);
                    System.out.println(strFormat);
                }
            }
        } else {
            PhysicalMemory mem = m_Memory.GetPhysicalMemory();
            m_bSkipEditUpdate = true;   // Bypass TModelProgBase::updateFromObserverMemoryChanged
            try {
                mem.WriteWord(lAddress, lValue);
                // The change event goes out only on request, through the memory's Subject
                // interface, so other observers refresh.
                if (bSendChangeEvent) {
                    MemoryEvent e = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED);
                    ((Subject) mem).Notify(e);
                }
            } finally {
                m_bSkipEditUpdate = false;
            }
        }
        return true;
    }

    /**
     * Only the column is set: the PSV data column in the mixed view, the opcode column otherwise.
     * The row is left as it is, and the method always returns true.
     */
    boolean getFillPos(TCellPos pos) {
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        if (tableKind == TableModelKind.eModelKind.eCProgPSVMix) {
            pos.col = eColPSVDefines.colPSVData.ordinal();

        } else {
            pos.col = eColDefines.colOpcode.ordinal();
        }
        return true;
    }

    /**
     * ProgSym-based views accept only opcode (3) and disassembly (5); all other views accept
     * columns 3..5, i.e. opcode, label and disassembly.
     */
    boolean ColumnValid(int nColumn) {
        TableModelKind.eModelKind baseTableKind = m_TableKind.getModelBaseKind();
        if (baseTableKind == TableModelKind.eModelKind.eCProgSym) {
            return ((nColumn == eColDefines.colOpcode.ordinal()) || (nColumn == eColDefines.colDisAsm.ordinal()));
        } else {
            return ((nColumn > eColDefines.colAddress.ordinal()) && (nColumn <= eColDefines.colDisAsm.ordinal()));
        }
    }

    @Override
    public String updateCellEditing(String sValue, int nEditRow, int nEditCol) {
        String retString = "";
        nEditCol = m_table.convertColumnIndexToModel(nEditCol);
        retString = sValue;
        TCellPos pos = new TCellPos();
        pos.row = nEditRow;
        long lAddress = getAddressFromPos(pos);
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        if ((((tableKind == TableModelKind.eModelKind.eCProgSym) && (nEditCol == eColDefines.colOpcode.ordinal()))
                || ((tableKind == TableModelKind.eModelKind.eCFileCode) && (nEditCol == eColDefines.colOpcode.ordinal()))
                || ((tableKind == TableModelKind.eModelKind.eCVNSym) && (nEditCol == eColDefines.colOpcode.ordinal()))
                || ((tableKind == TableModelKind.eModelKind.eCProgPSVMix) && (nEditCol == eColPSVDefines.colPSVOpcode.ordinal())))) {
            int start = 0;
            int len = sValue.length();
            // Only the rightmost opcode-width characters are parsed, e.g. width 6 and input
            // "12345678" give start 2 and "345678", i.e. 0x345678; a shorter input is used whole.
            int lenOpcode = getDispOpcodeCharCnt();
            long lValue = 0;
            if (len >= lenOpcode) {
                start = len - lenOpcode;
            }

            String maskedValue = sValue.substring(start, len);

            try {
                // Text that is not hex is logged; nothing is written and the cell keeps its text.
                lValue = Long.parseLong(maskedValue, 16);
            } catch (NumberFormatException nx) {
                System.out.println(nx.getMessage());
                TCellData cur = getCellData(nEditRow, nEditCol);
                return (cur instanceof TCellData) ? cur.GetText() : retString;
            }
            // Masked to the editable word width before formatting and writing, so the cell shows
            // exactly what was written.
            lValue &= getEditWordMask();
            retString = formatOpcode(lValue);
            WriteProgramWord(lAddress, lValue, true);
            // The previous row is refreshed as well, since a multi-word instruction starting there
            // can change its text.
            int FirstItem = nEditRow;
            if (nEditRow > 0) {
                FirstItem--;
            }
            updateRows(FirstItem, nEditRow, true);

        } else if ((((tableKind == TableModelKind.eModelKind.eCProgPSVMix) && (nEditCol == eColPSVDefines.colPSVDisAssySymbol.ordinal()))
                || ((tableKind == TableModelKind.eModelKind.eCFileCode) && (nEditCol == eColDefines.colOpcode.ordinal()))
                || ((tableKind == TableModelKind.eModelKind.eCVNSym) && (nEditCol == eColDefines.colOpcode.ordinal()))
                || (((tableKind != TableModelKind.eModelKind.eCProgPSVMix))
                && ((nEditCol == eColDefines.colLabel.ordinal())
                || (nEditCol == eColDefines.colDisAsm.ordinal()))))) {
            // With these fixed values the condition holds, so the word at the row address is set
            // to lData1 (zero) without a change event, provided it is not past getAddressEnd.
            boolean hr = true;
            int lData1 = 0;
            int lData2 = 0;
            int uInstrLen = 1;
            if ((hr != false) && ((uInstrLen <= 1) || (nEditRow != (this.getRowCount() - 1)))) {
                if (lAddress <= getAddressEnd()) {
                    WriteProgramWord(lAddress, lData1, false);
                }
                if (uInstrLen > 1) {
                    lAddress += getWordIncrement();
                    if (lAddress < getAddressEnd()) {
                        WriteProgramWord(lAddress, lData2, true);
                    }
                }
            }
            int FirstItem = nEditRow;
            if (nEditRow > 0) {
                FirstItem--;
            }
            // Rows from the previous one through the next are refreshed.
            updateRows(FirstItem, nEditRow + 1, true);
        }
        // Clears the cache after every edit, including edits to columns no branch handles; those
        // return the input text unchanged.
        refreshTableClearCache();

        return retString;

    }

    @Override
    synchronized boolean updateRows(int iFrom, int iTo, boolean bCompare) {
        if (!EventQueue.isDispatchThread()) {
            final int ilFrom = iFrom;
            final int ilTo = iTo;
            final boolean ilCompare = bCompare;
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateRows(ilFrom, ilTo, ilCompare);
                }
            });
            return false;
        }
        // An empty cache window adopts the requested range.
        if ((m_cacheFirstRow == -1) || (m_cacheLastRow == -1)) {
            m_cacheFirstRow = iFrom;
            m_cacheLastRow = iTo;
        }
        if (!(m_MCHPDevice instanceof MCHPDevice)) {
            return false;
        }
        if (!(m_Memory instanceof MemoryModel)) {
            return false;
        }

        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        int OpcodeColumn = eColDefines.colOpcode.ordinal();
        if (tableKind == TableModelKind.eModelKind.eCProgPSVMix) {
            OpcodeColumn = eColPSVDefines.colPSVOpcode.ordinal();
        }
        long ulWordSize = getWordSize();
        long ulWordIncr = getWordIncrement();
        int nSeg = 0;   // for non-extended memory segments
        for (int row = iFrom; row <= iTo; row++) {
            long lData1;
            long lData2;
            lData1 = lData2 = 0;
            MCHPAccess.eAccessType accessType = MCHPAccess.eAccessType.eAccessNormal;
            long lAddress, DisplayAddress;

            // Default linear address; the segment and component lookups below replace it in their
            // layouts.
            lAddress = DisplayAddress = getAddressBegin() + (row * ulWordIncr);
            if (m_bPIC32 && (tableKind == TableModelKind.eModelKind.eCVNSym)) {
                if (m_VNSegments instanceof MemorySegments) {
                    lAddress = m_VNSegments.LookupAddressFromListLine(nSeg, row);
                }
                // A -1 from the list marks a segment header row; DisplayAddress then carries the
                // segment index, and nSeg stays at that segment for the rest of this call.
                if (lAddress == -1) {
                    if (m_VNSegments instanceof MemorySegments) {
                        nSeg = m_VNSegments.LookupSegmentFromListLine(row);
                    }
                    DisplayAddress = nSeg;
                    // format segment rows
                    accessType = MCHPAccess.eAccessType.eAccessBlankLine;
                } else {
                    DisplayAddress = lAddress;
                }

            } else if ((m_MCHPDevice instanceof MCHPDevice) && (m_MCHPDevice.m_bMultiMemoryComponents)) {   // extended memory segments have true addresses
                MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                if (mc instanceof MemoryComponents) {
                    // get address from row
                    lAddress = mc.LookupAddressFromListLine(nSeg, row);
                    // Same header-row scheme for components: DisplayAddress carries the component
                    // index that formatProgMemRow uses for the header text.
                    if (lAddress == -1) {
                        nSeg = mc.LookupComponentFromListLine(row);
                        DisplayAddress = nSeg;
                        // format segment rows
                        accessType = MCHPAccess.eAccessType.eAccessBlankLine;
                    } else {
                        DisplayAddress = lAddress;
                    }
                }
            }
            if (accessType != MCHPAccess.eAccessType.eAccessBlankLine) {
                if ((m_MCHPAccess instanceof MCHPAccess) && (accessType == MCHPAccess.eAccessType.eAccessNormal)) {
                    long ulAddress = lAddress;
                    // In the PIC32MZ physical view only the access check uses the cache address;
                    // the read still uses lAddress.
                    if ((m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ)
                            && (m_ePIC32ViewAddressVirtualMode == TModelBase.ePIC32ViewAddressMode.Physical)) {
                        ulAddress = getPIC32MZCacheAddress(ulAddress);
                    }
                    accessType = m_MCHPAccess.getAddressAccess(ulAddress);
                    if (accessType == MCHPAccess.eAccessType.eAccessNormal) {
                        lData1 = ReadProgramWord(lAddress);
                    }
                }

                // The second word has its own access check and is read only inside the valid
                // range; otherwise it stays 0.
                lAddress += ulWordIncr;
                if (isAddressValidRange(lAddress)) {
                    MCHPAccess.eAccessType secondWordAccess = MCHPAccess.eAccessType.eAccessNormal;
                    if (m_MCHPAccess instanceof MCHPAccess) {
                        secondWordAccess = m_MCHPAccess.getAddressAccess(lAddress);
                    }
                    if (secondWordAccess == MCHPAccess.eAccessType.eAccessNormal) {
                        lData2 = ReadProgramWord(lAddress);
                    }
                }
            }

            formatProgMemRow(row, DisplayAddress, ulWordSize, lData1, lData2, accessType);
            if (m_bPIC32) {
                lAddress += ulWordIncr;
            }
        }
        // The scroll and column sizing wait for the first filled rows.
        if (m_bFirstScrollRedraw) {
            m_bFirstScrollRedraw = false;
            updateScrollPCPosition();
            adjustColumns();
        }
        return true;
    }

    /**
     * Inside a PIC16 vector range the vector word is shown as the name of the program symbol at
     * its low 24 bits; elsewhere, or when no symbol matches, the disassembler is used. Any
     * disassembly failure returns the empty instruction built first.
     */
    DisAsm.Instruction getDisAssemblyOrIntVector(long lAddress, long lData1, long lData2) {
        DisAsm.Instruction instruct = new DisAsm.Instruction();
        boolean bIntVector = false;
        // PIC16 Interrupt vector symbols
        if ((m_bPIC16) && m_bTransOK  && (lData1 != 0xFFFFFF) && (m_Translator instanceof ITranslator) &&
            ((m_lIntVecStart <= lAddress && lAddress <= m_lIntVecEnd) ||
             (m_lIntVecAltStart <= lAddress && lAddress <= m_lIntVecAltEnd))){
            lData1 &= 0x00FFFFFF;
            ISymbol sym = null;
            try {
                sym = m_Translator.symbolFromAddress(lData1, ISymbol.eSymbolMemory.PROGRAM);
            } catch (TranslatorException ex) {
                // A translator failure leaves sym null, so disassembly runs instead.
                ex.getInternalErrValue();
            }
            if (sym instanceof ISymbol) {
                instruct.instruction = sym.Name();
                bIntVector = true;
            }
        }
        try {
            if (!bIntVector && (m_DisAsm instanceof DisAsm)) {
                // Symbolic mode asks the disassembler for full symbol names instead of raw values.
                DisAsm.OPTIONS symbolic = DisAsm.OPTIONS.NO_SYMBOLS;
                if (m_bSymbolicMode) {
                    symbolic = DisAsm.OPTIONS.FULL_SYMBOLS;
                }
                instruct = m_DisAsm.Disassemble(lData1, lData2, lAddress, symbolic, null);
            }
        } catch (java.lang.NullPointerException np) {
            ;
        } catch (InvalidInstructionException ex) {
            ;
        }
        return instruct;
    }

    /**
     * Returns the symbol name only for program memory, unknown memory, or file-register symbols on
     * PIC32; any other address or memory kind yields an empty string.
     */
    String getLabelSymbol(long lAddress) {
        String szLabel = "";
        ISymbol symbol = null;
        if (m_ProgramSymbols instanceof ProgramSymbols) {
            symbol = m_ProgramSymbols.findAddress(lAddress);
        }
        if (symbol instanceof ISymbol) {
            szLabel = "";
            ISymbol.eSymbolMemory sMemory = symbol.Memory();
            if (sMemory == ISymbol.eSymbolMemory.PROGRAM
                    || (sMemory == ISymbol.eSymbolMemory.FILE_REGISTER && m_bPIC32)
                    || sMemory == ISymbol.eSymbolMemory.UNKNOWN) {
                szLabel = symbol.Name();
                if (DEBUG_SYMBOLS) {
                    String dbgStr = String.format("ProgramSymbols %8X %8s", lAddress, szLabel);
                    System.out.println(dbgStr);
                }
            }
        }
        return szLabel;
    }

    /**
     * Writes the text and values for every column of one row; disassembly and label are worked out
     * once per row, only for normal access. cellText is not reset per column, so a column that no
     * branch sets shows the previous column's text. Always returns 0.
     */
    long formatProgMemRow(int row, long displayAddress, long ulWordSize, long lData1, long lData2, MCHPAccess.eAccessType accessType) {
        int uInstrLen = 0;
        String szInstruction = "";
        String szLabel = "";
        String cellText = "";
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        TableModelKind.eModelKind baseKind = m_TableKind.getModelBaseKind();

        if (row >= getRowCount()) {
            System.out.println("TModelProgBase:FormatRow 1:reSizeCache");
        }

        boolean bNormalAccess = accessType == MCHPAccess.eAccessType.eAccessNormal;
        if (bNormalAccess) {
            DisAsm.Instruction instruct = getDisAssemblyOrIntVector(displayAddress, lData1, lData2);

            if (instruct instanceof DisAsm.Instruction) {
                szInstruction = instruct.instruction;
            }

            if (m_bPIC32) {
                // On PIC32 the label is looked up by the virtual form of the address.
                long lVirtualAddress = getVirtualAddress(displayAddress);
                szLabel = getLabelSymbol(lVirtualAddress);
            } else {
                szLabel = getLabelSymbol(displayAddress);
            }
        }
        MemoryComponents mc = null;
        if ((m_MCHPDevice instanceof MCHPDevice) && m_MCHPDevice.m_bMultiMemoryComponents) {
            mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
        }
        TCellData tcd = null;
        int LastColumn = getColumnCount();
        for (int iCol = 0; iCol < LastColumn; iCol++) {
            tcd = getCellData(row, iCol);
            // A missing cell is replaced by a new object so formatting can go on.
            if (!(tcd instanceof TCellData)) {
                System.out.println("TModelProgBase:FormatRow 2:reSizeCache - MUST CALL");
                tcd = new TCellData();

            }
            // Header rows show the component name, indexed by displayAddress, in the disassembly
            // column, and three spaces as the address.
            if (m_MCHPDevice.m_bMultiMemoryComponents && (accessType == MCHPAccess.eAccessType.eAccessBlankLine)) {
                if (iCol == eColDefines.colLines.ordinal()) {
                    cellText = "";
                } else if (iCol == eColDefines.colAddress.ordinal()) {
                    cellText = "   ";
                } else if (iCol == eColDefines.colDisAsm.ordinal()) {
                    int index = (int) displayAddress;
                    if (mc instanceof MemoryComponents) {
                        cellText = mc.getComponentNameAtIndex(index);
                    }
                }
            } else {
                if (iCol == eColDefines.colStatus.ordinal()) {
                    // drawn by the status column renderer
                } else if (iCol == eColDefines.colLines.ordinal()) {
                    cellText = String.format("%d", row + 1);
                } else if ((iCol == eColDefines.colAddress.ordinal()) || (iCol == eColPSVDefines.colPSVAddress.ordinal())) {
                    tcd.setValue(displayAddress);
                    if (m_bPIC32) {
                        if (m_ePIC32ViewAddressVirtualMode == TModelBase.ePIC32ViewAddressMode.Physical) {
                            if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                                displayAddress = getPIC32MZCacheAddress(displayAddress);
                            }
                            cellText = formatAddress(displayAddress);
                        } else {
                            // In virtual mode the text shows only when the virtual address differs
                            // from the physical one; the value holds the virtual address either
                            // way.
                            long lVirtAddr = displayAddress;
                            lVirtAddr = getVirtualAddress(displayAddress);
                            tcd.setValue(lVirtAddr);
                            if (lVirtAddr != displayAddress) {
                                cellText = formatAddress(lVirtAddr);
                            } else {
                                cellText = "";
                            }
                        }
                    } else {
                        cellText = formatAddress(displayAddress);
                    }
                    tcd.setText(cellText);
                } else if (((iCol == eColDefines.colOpcode.ordinal()) && ((tableKind == TableModelKind.eModelKind.eCFileCode) || (baseKind == TableModelKind.eModelKind.eCProgSym)))
                        || (((tableKind == TableModelKind.eModelKind.eCProgPSVMix) && (iCol == eColPSVDefines.colPSVOpcode.ordinal())))) {
                    if (!bNormalAccess && (m_MCHPAccess instanceof MCHPAccess)) {
                        // Non-normal access shows the access-type text, sized to twice the word
                        // size in characters.
                        cellText = m_MCHPAccess.formatAccessType(ulWordSize << 1, accessType);
                    } else if (!m_bPIC32) {
                        cellText = formatOpcode(lData1);
                    } else {
                        long lValue = 0;
                        long ulSize = ulWordSize;
                        // uInstrLen is 0 here, so word size 4 shows lData1 and smaller words join
                        // two 16-bit words, e.g. 0x1234 and 0x5678 show as 12345678 via "%08X".
                        if (uInstrLen == 2) {
                            lValue = lData1 & 0xFFFF;
                        } else if (ulWordSize == 4) {
                            lValue = lData1;
                        } else {
                            lValue = ((lData1 << 16) | lData2);
                            ulSize = 4;
                        }
                        String fmt = String.format("%c0%dX", '%', ulSize << 1);
                        cellText = String.format(fmt, lValue);
                    }
                    // The old value is compared with the new one, and the cell is marked changed
                    // only in colour-change views.
                    long OldValue = tcd.getValue();
                    tcd.setValue(lData1);
                    if (m_bEnableColorChange && (OldValue != lData1)) {
                        tcd.setCellColorChanged();
                    }
                } else if (((baseKind == TableModelKind.eModelKind.eCProgSym) && (iCol == eColDefines.colLabel.ordinal()))
                        || ((tableKind == TableModelKind.eModelKind.eCFileCode) && (iCol == eColDefines.colLabel.ordinal()))
                        || ((tableKind == TableModelKind.eModelKind.eCProgPSVMix) && (iCol == eColPSVDefines.colPSVLabel.ordinal()))) {

                    if (bNormalAccess && (szLabel != null)) {
                        cellText = szLabel;
                    }
                } else {
                    if (((((iCol == eColDefines.colDisAsm.ordinal())) || ((tableKind == TableModelKind.eModelKind.eCProgPSVMix)
                            && (iCol == eColPSVDefines.colPSVDisAssySymbol.ordinal())))) && bNormalAccess && szInstruction != null) {
                        cellText = szInstruction;
                    } else if (tableKind == TableModelKind.eModelKind.eCProgPSVMix) {
                        // PSV columns show "----" outside the PSV window.
                        boolean bPSVActive = m_controlPSV.isValidPSVAddress(displayAddress);
                        if (iCol == eColPSVDefines.colPSVAddrOffset.ordinal()) {
                            if (bPSVActive) {
                                // The offset maps the PSV window onto 0x8000, e.g. start 0x4000
                                // and address 0x4010 give 0x8010.
                                long PSVaddr = displayAddress - m_controlPSV.getPSVStartAddress() + 0x08000;
                                cellText = formatAddress(PSVaddr);
                                tcd.setValue(PSVaddr);
                            } else {
                                cellText = "----";
                            }
                        } else if (iCol == eColPSVDefines.colPSVData.ordinal()) {
                            if (bPSVActive) {
                                // Data shows the low 16 bits of the word as four hex digits, while
                                // the value keeps the full word.
                                cellText = String.format("%04X", lData1 & 0xFFFF);
                                tcd.setValue(lData1);
                            } else {
                                cellText = "----";
                            }
                        }
                    }
                }
            }
            tcd.setText(cellText);
        }
        return 0;
    }

    /**
     * Ignores its arguments and always returns true.
     */
    boolean formatRow(int iCol, long displayAddress, long uData1) {
        return true;
    }
}
