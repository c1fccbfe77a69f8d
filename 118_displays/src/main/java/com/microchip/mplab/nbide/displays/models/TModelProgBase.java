/*
 * Table model for program-memory views: each row shows one program word with its line number,
 * address, opcode, label and disassembly, plus PSV offset and data columns in the PSV-mix layout.
 * updateRows reads the words for a row range, checks access rights, and passes them to
 * formatProgMemRow, which fills the cached cells using getDisAssemblyOrIntVector and
 * getLabelSymbol. Loader, memory-change, tool-show and debug run/halt notifications re-read the
 * session services, refresh the cached rows or scroll to the PC. Cell edits are parsed, masked and
 * written back through WriteProgramWord. WriteProgramWord raises m_bSkipEditUpdate so the
 * memory-change handler ignores the model's own writes. The constructor must call
 * updateProjectAssembly before initProgramTableModelData.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.IllegalFormatConversionException;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.w3c.dom.Node;

/**
 * Base model for the program-memory tables. Subclasses choose the layout through the
 * TableModelKind passed in, and the column checks below compare model column indexes against the
 * ordinals of the two enums.
 */
public class TModelProgBase extends TModelBase {

    /**
     * Text editor for cells. deInit drops it; nothing here creates it.
     */
    protected TCellEditorString     m_cellEditorText;
    /**
     * Renderer for the status column, built by setStatusColumnRenderer and shut down in deInit.
     */
    protected TCellStatusRenderer   m_ColStatusRender;

    /**
     * Program symbol lookup used for the label column. It is rebuilt on every session update and
     * whenever the verbose-label option changes.
     */
    ProgramSymbols                  m_ProgramSymbols;

    /**
     * Model column order for the plain program layout; the ordinals are used directly as model
     * column indexes.
     */
    enum eColDefines {
        colStatus,      // 0
        colLines,       // 1
        colAddress,     // 2
        colOpcode,      // 3 
        colLabel,       // 4
        colDisAsm       // 5
    };

    /**
     * Model column order for the PSV-mix layout. Several ordinals match the other enum (address 2,
     * offset 3 = opcode, data 4 = label, PSV opcode 5 = disassembly), so the order of the column
     * tests in formatProgMemRow decides which branch fills a given column.
     */
    enum eColPSVDefines {
        colPSVStatus,          // 0
        colPSVLines,           // 1
        colPSVAddress,         // 2
        colPSVAddrOffset,      // 3
        colPSVData,            // 4
        colPSVOpcode,          // 5
        colPSVLabel,           // 6
        colPSVDisAssySymbol    // 7
    };

    /**
     * When true, getLabelSymbol prints every label it finds.
     */
    private boolean DEBUG_SYMBOLS = false;

    /**
     * Bank value carried from one disassembled instruction to the next on enhanced cores. -1 means
     * unknown: it is set on each loader update, and getDisAssemblyOrIntVector then disassembles
     * with registers only and bank 0.
     */
    int                        cBSRbank = 0;
    /**
     * Enables bank tracking during disassembly; it takes effect only together with
     * cEnhancedCoreBanks.
     */
    boolean                     c_USE_BANK_REG = true;
    /**
     * Set by initProgramTableModelData for the BaselineEnh and MidrangeEnh subfamilies, and
     * selects the bank-aware Disassemble call.
     */
    boolean                     cEnhancedCoreBanks = false;

    /**
     * Disassembler taken from the session lookup in updateProjectAssembly. When it is null,
     * instructions come back empty.
     */
    DisAsm                      m_DisAsm = null;

    /**
     * Last PC address computed by invokeScrollPCPosition. updateScrollPCPosition returns this
     * value even when the scroll itself has been posted to run later, so the caller may get the
     * previous PC.
     */
    long            m_lPCAddress;
    /**
     * Row of the PC, clamped to zero or above, and exposed through getPCAddressRow.
     */
    int             m_nPCRow;
    /**
     * The first updateRows call clears this, then scrolls to the PC and adjusts columns, so that
     * happens once per model.
     */
    boolean         m_bFirstScrollRedraw = true;
    /**
     * When true, the next updateTCShowing(true) refreshes the session and may adjust columns, then
     * clears it.
     */
    protected boolean         m_bLoaderWaitingTCShowing;
    
    /**
     * printf pattern for the line-number column, sized to the row count digits, such as "%4d".
     */
    String          m_strLineFormat = "";
    /**
     * Text shown in the PSV offset and data columns for addresses outside the PSV window.
     */
    String          m_strPSVInactive = "----";

    /**
     * Static, so one translator reference is shared by every instance. Each updateProjectAssembly
     * replaces it, and any instance's deInit clears it for all.
     */
    static ITranslator    m_Translator = null;
    /**
     * True when the device reports named partitions. It also enables the alternate-vector
     * config-bit read in updateProjectAssembly.
     */
    protected boolean       m_bhasPartitions;
    /**
     * Set when an AuxVectorSector region exists. Together with m_bhasPartitions it enables the
     * search through m_IntVectorRange.
     */
    protected boolean       m_bhasAuxVectorSector;
    /**
     * Lower bound of the regular interrupt vector range. It is seeded at 4 and only lowered by
     * VectorSector or AltVectorSector regions.
     */
    long    m_lRegIntVecStart;
    /**
     * Upper bound of the regular range, inclusive. It is seeded at 4 and only raised by region
     * ends.
     */
    long    m_lRegIntVecEnd;
    /**
     * All vector ranges found: vector sectors, the partition block and alternate tables read from
     * config bits.
     */
    ArrayList<IntVectorRange>   m_IntVectorRange;

    /**
     * One address range with both bounds inclusive, as tested in getDisAssemblyOrIntVector.
     */
    class IntVectorRange {

        public long    lIntVecStart;
        public long    lIntVecEnd;

        public IntVectorRange(long intVecStart, long intVecEnd) {
            lIntVecStart = intVecStart;
            lIntVecEnd = intVecEnd;
        }
    }

    /**
     * Constructor.
     *
     * @param table
     * @param session
     * @param tableKind - Enum column List layout.
     */
    public TModelProgBase(JXTable table, Assembly session, TableModelKind tableKind) {
        // The parent sets up the session, device and memory fields that both calls below read.
        super(table, session, tableKind);
        // Tab navigation starts at row 0 in the opcode column, ordinal 3.
        m_TabSwitchPos = new TCellPos(0, eColDefines.colOpcode.ordinal());
        // Looks up the debugger, translator, disassembler, symbols and control points first.
        // m_bhasPartitions is still false here, so the config-bit read inside is skipped;
        // setupAltVectorTables does that read instead.
        updateProjectAssembly();
        initProgramTableModelData();
    }


    /**
     * Sets the row count, line-number format, colour-change mode and bank mode, then marks the
     * model initialised. It always returns true.
     */
    protected boolean initProgramTableModelData() {
        // Vector ranges only matter for PIC16 devices, where vector entries are shown as symbols
        // instead of disassembly.
        if (m_bPIC16) {
            setupAltVectorTables();
        }

        // With valid multi-memory components the rows come from the component list, which includes
        // separator lines. Otherwise there is one row per word: a memory size of 0x1000 with word
        // size 4 gives 1024 rows.
        if ((m_MCHPDevice instanceof MCHPDevice) && m_MCHPDevice.hasValidMultiMemoryComponents()) {
            MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
            if (mc instanceof MemoryComponents) {
                m_nRowCount = mc.m_nListItemCount;
            }
        } else {
            m_nRowCount = (int) (getMemorySize() / getWordSize());
        }

        // The line-number width comes from the digit count of the row count. 1024 rows gives
        // "1024", length 4, so the format becomes "%4d"; the '%' is passed as a char so the format
        // string can be built with String.format.
        int ulRowCharCount = 1;
        // Set up the minimum number of chars for formatting line numbers.
        String rowCountChars = String.format("%d", m_nRowCount);
        ulRowCharCount = rowCountChars.length();
        String szFormat = String.format("%c%dd", '%', ulRowCharCount);
        m_strLineFormat = szFormat;

        // Changed-value colouring stays off unless the layout is file code, VN hex or PSV mix. The
        // memory-change handler and the RUN event read this flag.
        m_bEnableColorChange = false;

        TableModelKind.eModelKind    tableKind = m_TableKind.getModelKind();
        if (   tableKind == TableModelKind.eModelKind.eCFileCode
            || tableKind == TableModelKind.eModelKind.eCVNHex
            || tableKind == TableModelKind.eModelKind.eCProgPSVMix) {
            m_bEnableColorChange = true;
        }

        // Enhanced baseline and midrange cores use banked disassembly, carrying the bank between
        // rows.
        if (m_SubFamily == FamilyDefinitions.SubFamily.BaselineEnh
                || m_SubFamily == FamilyDefinitions.SubFamily.MidrangeEnh) {
            cEnhancedCoreBanks = true;
        }

        // Set last, after the row count and format are ready.
        m_bInitialized = true;
        return true;
    }

    // Collect the interrupt vector ranges from the device's memory regions
    private boolean setupAltVectorTables() {
        if (m_bPIC16
            && m_MCHPDevice instanceof MCHPDevice) {

            xMemoryPartition    xmp = null;

            xPIC    pic = m_MCHPDevice.getXPIC();
            if (pic instanceof xPIC) {
                xmp = pic.getMainPartition();
            }

            if (xmp instanceof xMemoryPartition) {

                // The old list is dropped and a new one made, so repeated calls do not build up
                // duplicate ranges.
                if (m_IntVectorRange instanceof ArrayList) {
                    m_IntVectorRange.clear();
                    m_IntVectorRange = null;
                }
                m_IntVectorRange = new ArrayList<>();

                // Both bounds start at 4. Math.min and Math.max then only widen from there: a
                // VectorSector from 0x4 to 0x200 gives 4 and 0x1FF.
                m_lRegIntVecEnd = 4;
                m_lRegIntVecStart = 4;

                // An empty partition map means a single-partition device, and the main partition's
                // regions are used.
                m_bhasPartitions = !pic.getIDOntoPartition().isEmpty();

                List<Node>  regions;

                if (m_bhasPartitions) {
                    xmp = (xMemoryPartition)pic.getIDOntoPartition().get ("only");
                    regions = xmp.getInstRegions();
                }
                else {
                    regions = xmp.getInstRegions();
                }

                // Only regions named VectorSector, AuxVectorSector or AltVectorSector are used.
                // Each one's end address minus one is stored as the inclusive end.
                for (Node n : regions) {
                    Region  r = new Region(n);
                    String  name = n.getLocalName();

                    if (name.equals("VectorSector")
                        || name.equals("AuxVectorSector")
                        || name.equals("AltVectorSector")) {

                        long   lIntVecStart = r.getBeginAddr();
                        long   lIntVecEnd = r.getEndAddr() - 1;

                        IntVectorRange  ivss = new IntVectorRange(lIntVecStart, lIntVecEnd);
                        m_IntVectorRange.add(ivss);

                        // Aux sectors go into the list only and never widen the regular range; the
                        // flag makes getDisAssemblyOrIntVector search the list.
                        if (name.equals("AuxVectorSector")) {
                            m_bhasAuxVectorSector = true;
                        } else {
                            m_lRegIntVecStart = Math.min(lIntVecStart, m_lRegIntVecStart);
                            m_lRegIntVecEnd = Math.max(lIntVecEnd, m_lRegIntVecEnd);
                        }
                    }
                }
                if (m_bhasPartitions) {
                    // Use the range between 0x400004 and 0x4007FF
                    long   lIntVecStart = 0x400004;
                    long   lIntVecEnd = 0x4007FF;

                    IntVectorRange  ivss = new IntVectorRange(lIntVecStart, lIntVecEnd);
                    m_IntVectorRange.add(ivss);

                    // Needs m_bhasPartitions already set above, because it returns false without
                    // it.
                    readAltVectorConfigBits();
                }
            }
        }
        return true;
    }

    // Read the alternate interrupt vector config bits and add the alternate vector range
    private boolean readAltVectorConfigBits() {
        boolean     bRet = false;
        if (!m_bhasPartitions) {
            return bRet;
        }
        // When this bit of the config word is clear, the alternate table is taken as enabled and
        // its offset is computed from the word 0x10 bytes above it.
        long    maskAIVTDIS = 0x8000;

        // Called before m_nPartitionMode is read; its return value is not used.
        getProgramActivePartition();

        int index = 0;
        if (MultiPartition.MODE.UNIFIED == m_nPartitionMode) {
            index = 0;
        }
        else if (MultiPartition.MODE.UNIFIED == m_nPartitionMode) {
            index = 1;
        }

        // Each step checks for null via instanceof, so a missing service or memory just returns
        // false.
        if (m_Session instanceof Assembly) {
            ConfigurationBits mem = m_Session.getLookup().lookup(ConfigurationBits.class);
            if (mem instanceof ConfigurationBits) {
                PhysicalMemory  memory = mem.GetPhysicalMemory();
                if (memory instanceof PhysicalMemory) {
                    Collection<ComponentMemory>   collCM = mem.GetComponentMemories();
                    if (collCM instanceof Collection) {
                        Iterator<ComponentMemory> it =  collCM.iterator();
                        if (it instanceof Iterator) {
                            while (it.hasNext ()) {
                                ComponentMemory  cm = it.next();
                                // Read the data for the addresses.
                                long        lAddress = cm.BaseAddress();
                                // Components with a base above 0x800000 are skipped.
                                if (lAddress > 0x800000)
                                    continue;

                                try {
                                    long    lValue = memory.ReadWord(lAddress);
                                    if (0 == (lValue & maskAIVTDIS)) {
                                        lAddress += 0x10;
                                        long       lBSLIM = memory.ReadWord(lAddress);

                                        // The offset takes the low 13 bits, inverts them within 13
                                        // bits, multiplies by decimal 10, subtracts 512 and keeps
                                        // 24 bits. For 0x1F00: masked 0x1F00, inverted 0xFF (255),
                                        // times 10 is 2550, minus 512 is 2038 (0x7F6).
                                        long    mask13BSLIM = (lBSLIM & 0x1FFF);
                                        long   inverseBSLIM = ( ~mask13BSLIM & 0x1FFF);
                                        long      multBSLIM = (inverseBSLIM * 10);
                                        long      minusBSLIM = (multBSLIM - 512);
                                        long      AIVT_Offset = ((minusBSLIM) & 0xFFFFFF);

                                        long    endAddress = getAddressEnd();

                                        // Offsets below 0x100 or inside the last 0x100 of program
                                        // memory are rejected. 0x1FC0 gives 63*10-512 = 118, which
                                        // is rejected; a negative result wraps to a large 24-bit
                                        // value and is rejected near the top.
                                        if (   AIVT_Offset < 0x100
                                            || AIVT_Offset > (endAddress - 0x100))
                                            continue;


                                        if (m_IntVectorRange instanceof ArrayList) {
                                            long   lIntVecStart = AIVT_Offset;
                                            // The alternate table covers 0xFE addresses from its
                                            // offset: 0x7F6 gives 0x7F6 to 0x8F4, both inclusive.
                                            long   lIntVecEnd = lIntVecStart + 0xFE;

                                            IntVectorRange  ivss = new IntVectorRange(lIntVecStart, lIntVecEnd);
                                            m_IntVectorRange.add(ivss);

                                            bRet = true;

                                        }
                                    }
                                } catch (Exception obe) {
                                }
                            }
                        }
                    }
                }
            }
        }
        return bRet;
    }


    /**
     * Refreshes the table when a changed memory block overlaps the rows currently cached. It
     * always returns true.
     */
    @Override
    public boolean updateFromObserverMemoryChanged(long startAddress, long size) {

        // Attaches lazily if the model was built before a debugger existed.
        if (m_Debugger == null) {
            updateProjectAssembly();
        }
        // Set by WriteProgramWord while this model writes, so its own edits do not trigger a
        // second refresh.
        if (m_bSkipEditUpdate) {
            return true;
        }

        // PIC32MZ addresses are mapped into the same space as the cached addresses before
        // comparing.
        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            startAddress = getPIC32MZCacheAddress(startAddress);
        }
        // The first test catches a block starting inside the cache. The second catches a block
        // that starts earlier and reaches into it: with a cache from 0x100 to 0x1FF, a block at
        // 0x80 of size 0x100 ends at 0x180, which is at least 0x100, so it refreshes. A block at
        // 0x200 does not.
        if ( (   startAddress >= m_cacheFirstAddress
              && startAddress <= m_cacheLastAddress)
            ||
             (   startAddress <= m_cacheLastAddress
              && (startAddress + size) >= m_cacheFirstAddress))
        {
            if (DEBUG) {
                String  str = String.format("TModelProgBase:updateFromMemoryChanged In Range- %X : %d"
                        , startAddress, size);
                System.out.println(str);
            }

            // With colouring on a hardware tool, the cached rows are re-read in place so
            // formatProgMemRow can compare old and new values. The simulator and non-colouring
            // layouts clear the cache and rebuild instead.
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

    /**
     * Runs when the tool window's visibility changes. Work deferred while it was hidden is done on
     * the first showing, and every showing re-syncs memory.
     */
    @Override
    public boolean updateTCShowing(boolean bIsTCShowing) {
        if (bIsTCShowing) {
            if (m_bLoaderWaitingTCShowing) {
                m_bLoaderWaitingTCShowing = false;
                updateProjectAssembly();
                // Adjust Columns only on first image
                if (m_bFirstLoadedImage) {
                    adjustColumns();
                }
            }
            // A zero start and size is passed on every showing.
            updateFromObserverMemoryOutOfSync(0, 0);
        }

        return bIsTCShowing;
    }

    @Override
    public boolean updateFromObserverLoader() {
        // A new image invalidates the carried bank, so disassembly falls back to registers-only
        // until an instruction reports a bank.
        cBSRbank = -1;

        updateProjectAssembly();

        // Cached rows hold data from the previous image and are cleared before addresses are
        // recomputed.
        if ( m_MD instanceof TableModelALDataCache) {
            m_MD.clearCache();
        }
        refreshMemoryAddresses();
        invokeUpdateLines();

        // Adjust Columns only on first image
        if (m_bFirstLoadedImage) {
            // Cleared before adjusting, so columns are sized only for the first image;
            // updateTCShowing reads the same flag.
            m_bFirstLoadedImage = false;
            adjustColumns ();
        }
        return true;
    }


    /**
     * Rebuilds the symbol table with the current verbose-label setting, then redraws every row so
     * the labels follow it.
     */
    @Override
    public boolean updateProgramVerboseLabels() {

        // The old table is shut down only when it holds symbols; an empty one is simply replaced.
        if (   (m_ProgramSymbols instanceof ProgramSymbols)
            && !m_ProgramSymbols.m_mapSymbols.isEmpty()) {
            m_ProgramSymbols.deInit();
            m_ProgramSymbols = null;
        }

        m_ProgramSymbols = new ProgramSymbols(m_Session, m_bVerboseLabels);
        refreshTableClearCache();
        return true;
    }


    // =========================================================================
    // Project session
    // =========================================================================

    protected boolean updateProjectAssembly() {
        // Refresh the window on new session.
        if (m_Session instanceof Assembly) {
            // Steps run in order: attach the debugger, re-fetch the translator and disassembler,
            // and rebuild symbols and control points. When partitions are known, the alternate
            // vector tables are re-read because config bits may differ in the new session. It
            // returns the current run state.
            attachDebugger();

            m_Translator = null;
            m_Translator = m_Session.getLookup().lookup(ITranslator.class);

            m_DisAsm = null;
            m_DisAsm = m_Session.getLookup().lookup(DisAsm.class);

            if (   (m_ProgramSymbols instanceof ProgramSymbols)
                && !m_ProgramSymbols.m_mapSymbols.isEmpty()) {
                m_ProgramSymbols.deInit();
                m_ProgramSymbols = null;
            }
            m_ProgramSymbols = new ProgramSymbols(m_Session, m_bVerboseLabels);

            // The old control points are shut down before replacement so they stop observing the
            // session.
            if (m_ControlPoints instanceof ControlPoints) {
                m_ControlPoints.deInit();
                m_ControlPoints = null;
            }
            m_ControlPoints = new ControlPoints(this, m_Session);

            if (m_bhasPartitions) {
                readAltVectorConfigBits();
            }
        }
        return m_bDebugRun;
    }


    // =========================================================================
    // ToolEvent events
    // =========================================================================
    @Override
    public long updateDebugRunState(ToolEvent.EVENTS what) {
        // RESET and HALT mark the target stopped and RUN marks it running. Other events leave the
        // state unchanged, and the method always returns 0.
        switch (what) {

            case RESET:
            case HALT:
                m_bDebugRun = false;
                break;

            case RUN:
                m_bDebugRun = true;
                // Starting a run clears the changed-value highlights, so only changes made during
                // the next run are coloured.
                if (m_bEnableColorChange) {
                    clearAllChanges();
                }
                break;

            default:
                break;
        }

        // Only HALT and RUN reach the control points; RESET changes m_bDebugRun without notifying
        // them.
        if (    (what == ToolEvent.EVENTS.HALT   || what == ToolEvent.EVENTS.RUN)
            &&  (m_ControlPoints instanceof ControlPoints)) {
            m_ControlPoints.setDebuggerRunning(m_bDebugRun);
        }

        return 0;
    }


    // =========================================================================
    // Menu options
    // =========================================================================
    @Override
    public long updateScrollPCPosition() {

        // Scrolling touches Swing, so calls from other threads are posted to the event thread. The
        // returned address is then the one from the previous scroll.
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


    /**
     * Computes the PC, falls back to the first address when it is out of range, maps it to a row
     * and centres that row. File-code and VN-hex layouts return 0 without scrolling.
     */
    public long invokeScrollPCPosition() {

        TableModelKind.eModelKind    tableKind = m_TableKind.getModelKind();
        if (   tableKind == TableModelKind.eModelKind.eCFileCode
            || tableKind == TableModelKind.eModelKind.eCVNHex) {
            return 0;
        }

        m_lPCAddress = getPCAddress();
        if (!isAddressValidRange(m_lPCAddress)) {
            m_lPCAddress = getAddressBegin ();
        }
        TCellPos    pos = getPosFromAddress(m_lPCAddress);
        m_nPCRow = pos.row;
        // getPosFromAddress can leave the row negative, for example when an address is not in the
        // component list; it is clamped to row 0.
        if (m_nPCRow < 0) {
            m_nPCRow = 0;
        }
        // centre the PC address in window
        scrollToCenter(m_nPCRow, pos.col);

        return m_lPCAddress;
    }


    @Override
    public void menuCenterDebugLocation() {
        // Attaches first if needed, so the menu works before any debugger event.
        if (m_Debugger == null) {
            updateProjectAssembly();
        }
        updateScrollPCPosition();
    }


    /**
     * Returns the first address when no debugger is available. On PIC32 the debugger's PC is
     * converted to a physical address to match the table rows.
     */
    public long getPCAddress() {
        long lAddress = getAddressBegin();
        // The debugger is looked up on demand and kept for later calls.
        if (!(m_Debugger instanceof Debugger)) {
            if (m_Session instanceof Assembly) {
                m_Debugger = m_Session.getLookup().lookup(Debugger.class);
            }
        }

        if (m_Debugger instanceof Debugger) {
            lAddress = m_Debugger.GetPC();
            if (m_bPIC32) {
                lAddress = getPhysicalAddress(lAddress);
            }
        }

        return lAddress;
    }

    /**
     * Row of the PC as of the last scroll, not re-read from the target.
     */
    public int  getPCAddressRow() {
        return m_nPCRow;
    }

    /**
     * Reflects the last RUN, HALT or RESET event seen by updateDebugRunState.
     */
    public boolean isDebuggerRunning() {
        return m_bDebugRun;
    }


    // =========================================================================
    // Status column Render and Deinit
    // =========================================================================

    protected boolean setStatusColumnRenderer(int col) {
        // The column index is taken through the table's column model, so it is a view index. A new
        // renderer is created on every call.
        TableColumn tableCol = m_table.getColumnModel().getColumn(col);
        if (tableCol instanceof TableColumn) {
            // set the renderer for the PC line into the given column
            m_ColStatusRender = new TCellStatusRenderer(this, m_table);
            tableCol.setCellRenderer(m_ColStatusRender);
        }
        return true;
    }

    
    /**
     * Parent cleanup runs first, then the row count, editors, static translator, symbols, control
     * points, renderer, disassembler and debugger references are released. It always returns true.
     */
    @Override
    public boolean deInit() {

        super.deInit();

        m_nRowCount = 0;

        m_cellEditorText = null;

        // The translator is static, so this clears it for every other instance of the model as
        // well.
        if (m_Translator instanceof ITranslator) {
            m_Translator = null;
        }

        // The symbol table is shut down but the reference is kept. The next updateProjectAssembly
        // checks whether its map is empty before shutting it down again.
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


    // =========================================================================
    // Address Positions
    // =========================================================================
    @Override
    public long getAddressFromPos(TCellPos pos) {
        // A negative row gives address 0, which PIC32MZ mapping may still change below.
        long lAddress = 0;
        if (pos.row > -1) {
            if ((m_MCHPDevice instanceof MCHPDevice) && m_MCHPDevice.hasValidMultiMemoryComponents()) {
                
                //TODO MultiPartition getProgramActivePartition () could be called here.
                int nSeg = 0;

                MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                if (mc instanceof MemoryComponents) {
                    // -1 marks a separator line between components, so the address of the next
                    // list line is used.
                    lAddress = mc.LookupAddressFromListLine(nSeg, pos.row);
                    if (lAddress == -1) {
                        lAddress = mc.LookupAddressFromListLine(nSeg, pos.row + 1);
                    }
                }
            } else {
                // Linear layout with one word per row: first address 0, row 10, word size 4 and
                // target address factor 1 give 40 (0x28). Only pos.row is used.
                lAddress = getAddressBegin() + (pos.row * getWordSize()) / getTargetAddressFactor();
            }
        }
        // PIC32MZ addresses are mapped the same way as in the memory-change handler.
        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            lAddress = getPIC32MZCacheAddress(lAddress);
        }
        return lAddress;
    }

    // get cell position from an address
    @Override
    public TCellPos getPosFromAddress(long lAddress) {
        // In the component branch only the row is set. An address not found in the list returns
        // the position exactly as newly constructed.
        TCellPos pos = new TCellPos();
                
        if (   (m_MCHPDevice instanceof MCHPDevice)
            && m_MCHPDevice.hasValidMultiMemoryComponents()) {
            int nSeg = 0;

            MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
            if (mc instanceof MemoryComponents) {

                int nListLine = mc.LookupListLineFromAddress(nSeg, lAddress);

                if (nListLine > -1) {
                    pos.row = nListLine;
                } 
                else
                    return pos;
            }
        } else {
            // 32-bit families display physical addresses, so the address is converted before the
            // row is computed.
            if (is32Family()) {
                lAddress = getPhysicalAddress (lAddress);
            }

            // Need to trap for out of range address and make a legal selection.
            pos.row = (int) ((lAddress - getAddressBegin()) / getWordIncrement());
            // The row is not clamped. The linear branch divides by getWordIncrement, which may
            // differ from the getWordSize used in getAddressFromPos. An address 0x100 above the
            // first address with an increment of 2 gives row 128.
            pos.col = eColDefines.colAddress.ordinal();
        }

        return pos;
    }


    // =========================================================================
    // Program table data
    // =========================================================================

    protected long ReadProgramWord(long lAddress) {
        // Reads one program word, returning 0 for an address outside the memory array. PIC32MZ
        // reads virtual memory at the mapped cache address; other devices read physical memory.
        long lValue = 0;

        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            long    lVirtAddr = lAddress;

            lVirtAddr = getPIC32MZCacheAddress(lAddress);

            VirtualMemory mem = m_Memory.GetVirtualMemory();
            if (mem instanceof VirtualMemory) {
                try {
                    lValue = mem.ReadWord(lVirtAddr);
                } catch (ArrayIndexOutOfBoundsException obe) {
                    // The PIC32MZ path prints the failing address, while the physical path returns
                    // 0 silently.
                    String  strFormat = String.format("TModelProgMemory:ReadProgramWord %X ", lAddress);
                    System.out.println(strFormat);
                }
            }
        } else {
            PhysicalMemory mem = m_Memory.GetPhysicalMemory();
            if (mem instanceof PhysicalMemory) {
                try {
                    lValue = mem.ReadWord(lAddress);
                } catch (ArrayIndexOutOfBoundsException aex) {
                }
            }
        }
        return lValue;
    }

    /**
     * For PIC32MZ use Virtual Memory, otherwise Physical Memory.
     *
     * @param lAddress
     * @param lValue
     * @param bSendChangeEvent
     * @return true
     */
    boolean WriteProgramWord(long lAddress, long lValue, boolean bSendChangeEvent) {
        // The PIC32MZ path writes virtual memory at the address as given, with no cache mapping.
        // It pushes the write to the target only when bSendChangeEvent is set.
        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            long    lVirtAddr = lAddress;

            VirtualMemory mem = m_Memory.GetVirtualMemory();             
            if (mem instanceof VirtualMemory) {
                try {
                    // skip update from MemoryChanged Event
                    m_bSkipEditUpdate = true;
                    mem.WriteWord(lVirtAddr, lValue);

                    if (bSendChangeEvent) {
                        mem.CommitToTarget();
                    }
                    m_bSkipEditUpdate = false;
                } catch (ArrayIndexOutOfBoundsException obe) {
                    m_bSkipEditUpdate = false;
                    String  strFormat = String.format("TModelProgBase:WriteProgramWord %X ", lAddress);
                    System.out.println(strFormat);
                }
            }
        } else {
            PhysicalMemory mem = m_Memory.GetPhysicalMemory();
            // The flag stays raised through the MEMORY_CHANGED notification, so other observers
            // refresh while this model skips its own update.
            m_bSkipEditUpdate = true;
            try {
                mem.WriteWord(lAddress, lValue);
                if (bSendChangeEvent) {
                    MemoryEvent  e = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED);
                    ((Subject)mem).Notify(e);
                }
            } catch (ArrayIndexOutOfBoundsException aex) {
            }
            // Lowered after the try/catch, so an out-of-range write still leaves the flag clear.
            m_bSkipEditUpdate = false;
        }
        return true;
    }

    /**
     * After update edit put Fill cell in the correct column. colOpcode or
     * colPSVData
     *
     * @param pos
     * @return
     */
    boolean getFillPos(TCellPos pos) {
        // Sets only the column, leaving the row untouched: PSV data in the PSV-mix layout, opcode
        // otherwise. It always returns true.
        TableModelKind.eModelKind    tableKind = m_TableKind.getModelKind();
        if (tableKind == TableModelKind.eModelKind.eCProgPSVMix) {
            pos.col = eColPSVDefines.colPSVData.ordinal();
        } else {
            pos.col = eColDefines.colOpcode.ordinal();
        }
        return true;
    }

    /**
     * Symbol-based tables accept only the opcode (3) and disassembly (5) columns. Other layouts
     * accept 3 to 5: opcode, label and disassembly.
     */
    boolean ColumnValid(int nColumn) {
        TableModelKind.eModelKind    baseTableKind = m_TableKind.getModelBaseKind();
        if (baseTableKind == TableModelKind.eModelKind.eCProgSym) {
            return (   nColumn == eColDefines.colOpcode.ordinal()
                    || nColumn == eColDefines.colDisAsm.ordinal());
        } else {
            return (   nColumn > eColDefines.colAddress.ordinal()
                    && nColumn <= eColDefines.colDisAsm.ordinal());
        }
    }

    // Parse the edited hex value and write it to program memory.
    @Override
    public String updateCellEditing(String sValue, int nEditRow, int nEditCol) {
        // Returns the text the cell should show after the edit. Valid hex in an opcode column is
        // written to memory and returned reformatted. Text that is not hex returns the cell's
        // current text, and edits to other columns return their input unchanged.
        String  retString = "";

        // The table passes a view column, while every test below uses model ordinals.
        nEditCol = m_table.convertColumnIndexToModel(nEditCol);

        retString = sValue;

        TCellPos pos = new TCellPos();
        pos.row = nEditRow;
        // Only the row is set, so the address comes from the row alone, whatever column was
        // edited.
        long  lAddress = getAddressFromPos(pos);

        TableModelKind.eModelKind    tableKind = m_TableKind.getModelKind();
        
        if (  (tableKind == TableModelKind.eModelKind.eCProgSym && nEditCol == eColDefines.colOpcode.ordinal())
            ||(tableKind == TableModelKind.eModelKind.eCFileCode && nEditCol == eColDefines.colOpcode.ordinal())
            ||(tableKind == TableModelKind.eModelKind.eCVNSym && nEditCol == eColDefines.colOpcode.ordinal())
            ||(tableKind == TableModelKind.eModelKind.eCProgPSVMix && nEditCol == eColPSVDefines.colPSVOpcode.ordinal())) {

            // Only the last getDispOpcodeCharCnt characters are parsed. With 6, the input
            // "12ABCDEF" (length 8) starts at 2 and yields "ABCDEF". Shorter input is parsed
            // whole.
            int start = 0;
            int len = sValue.length();
            int lenOpcode = getDispOpcodeCharCnt();

            long    lValue = 0;
            if (len >= lenOpcode) {
                start = len - lenOpcode;
            }
            String maskedValue = sValue.substring(start, len);
            try {
                // Input that is not hex writes nothing and keeps the cell's current text.
                lValue = Long.parseLong(maskedValue, 16);
            } catch (NumberFormatException nx) {
                System.out.println(nx.getMessage());
                TCellData cur = getCellData(nEditRow, nEditCol);
                return (cur instanceof TCellData) ? cur.GetText() : retString;
            }
            // Masking keeps the value within the editable bits of a word before it is written and
            // shown.
            lValue &= getEditWordMask();

            // reformat after masking
            String strOpcode = formatOpcode(lValue);
            retString = strOpcode;

            // The change event is sent here, and the memory-change handler skips it while the
            // write flag is raised.
            WriteProgramWord(lAddress, lValue, true);

            // The row above is refreshed too, because its disassembly may include this word as its
            // second word.
            int FirstItem = nEditRow;
            if (nEditRow > 0) {
                FirstItem--;
            }

            updateRows(FirstItem, nEditRow, true);
        } else if ((tableKind == TableModelKind.eModelKind.eCProgPSVMix && nEditCol == eColPSVDefines.colPSVDisAssySymbol.ordinal())
                    || (tableKind == TableModelKind.eModelKind.eCFileCode   && nEditCol == eColDefines.colOpcode.ordinal())
                    || (tableKind == TableModelKind.eModelKind.eCVNSym      && nEditCol == eColDefines.colOpcode.ordinal())
                    || (tableKind != TableModelKind.eModelKind.eCProgPSVMix && (nEditCol == eColDefines.colLabel.ordinal() || nEditCol == eColDefines.colDisAsm.ordinal()))) {

            // This branch writes lData1 at the row address when the address is within range. A
            // second word is written only when uInstrLen is above 1.
            boolean hr = true;
            int  lData1 = 0;
            int  lData2 = 0;
            int  uInstrLen = 1;

            if (hr != false) {
                // early break
                if (uInstrLen > 1) {
                    if (nEditRow == getRowCount() - 1) {
                        hr = false;
                    }
                }
            }

            if (hr != false) {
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

            // Refresh the previous, current and next rows.
            int FirstItem = nEditRow;
            if (nEditRow > 0) {
                FirstItem--;
            }

            // The refresh runs from the row above through the row below the edit, since a two-word
            // write spans the next row.
            updateRows(FirstItem, nEditRow + 1, true);
        }
        // Every edit ends with a full cache refresh, including edits to columns that matched
        // neither branch.
        refreshTableClearCache();

        return retString;
    }
        
    @Override
    synchronized boolean updateRows(int iFrom, int iTo, boolean bCompare) {

        // Not on the event dispatch thread: repost the update there
        if (!EventQueue.isDispatchThread()) {
            {
                    // Parameters are copied into locals so the anonymous Runnable can capture
                    // them. The false return tells the caller the work was deferred, not done.
                    int ilFrom = iFrom;
                    int ilTo = iTo;
                    boolean ilCompare = bCompare;
                    EventQueue.invokeLater(new Runnable () {
                        public void run() {

                            updateRows(ilFrom, ilTo, ilCompare);
                        }
                    });
                    return false;
                }
        }

        // The cached range is seeded only while unset, so later calls for other ranges do not move
        // it.
        if (m_cacheFirstRow == -1 || m_cacheLastRow == -1) {
            m_cacheFirstRow = iFrom;
            m_cacheLastRow = iTo;
        }
        if (!(m_MCHPDevice instanceof MCHPDevice)) {
            return false;
        }
        if (!(m_Memory instanceof MemoryModel)) {
            return false;
        }

        TableModelKind.eModelKind    tableKind = m_TableKind.getModelKind();
        int OpcodeColumn    = eColDefines.colOpcode.ordinal();
      
        if (tableKind == TableModelKind.eModelKind.eCProgPSVMix) {
            OpcodeColumn = eColPSVDefines.colPSVOpcode.ordinal();
        }

        long ulWordSize = getWordSize();
        long ulWordIncr = getWordIncrement();
        long lAddressFirst = getAddressBegin();
        int nSeg = 0;

        // The range is inclusive at both ends. Each row's address starts as the first address plus
        // row times the word increment and is replaced by a list lookup when rows come from
        // segments or components.
        for (int row = iFrom; row <= iTo; row++) {

            long lData2 = 0;
            long lData1 = 0;
            MCHPAccess.eAccessType accessType = MCHPAccess.eAccessType.eAccessNormal;
            long lAddress = lAddressFirst;
            long DisplayAddress = lAddress;

            lAddress = lAddressFirst + (row * ulWordIncr);
            DisplayAddress = lAddress;

            // In the PIC32 VN-symbol layout a -1 lookup is a separator row. DisplayAddress then
            // holds the segment index, not an address.
            if (m_bPIC32 && tableKind == TableModelKind.eModelKind.eCVNSym) {
                if (m_VNSegments instanceof MemorySegments) {
                    lAddress = m_VNSegments.LookupAddressFromListLine(nSeg, row);
                }
                if (lAddress == -1) {
                    if (m_VNSegments instanceof MemorySegments) {
                        nSeg = m_VNSegments.LookupSegmentFromListLine(row);
                    }
                    DisplayAddress = nSeg;
                    accessType = MCHPAccess.eAccessType.eAccessBlankLine;
                } else {
                    DisplayAddress = lAddress;
                }
            } else if ((m_MCHPDevice instanceof MCHPDevice)
                        && m_MCHPDevice.hasValidMultiMemoryComponents()) {
                MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                if (mc instanceof MemoryComponents) {
                    lAddress = mc.LookupAddressFromListLine(nSeg, row);
                    if (lAddress == -1) {
                        nSeg = mc.LookupComponentFromListLine(row);
                        DisplayAddress = nSeg;
                        accessType = MCHPAccess.eAccessType.eAccessBlankLine;
                    } else {
                        DisplayAddress = lAddress;
                    }
                }
            }

            if (accessType != MCHPAccess.eAccessType.eAccessBlankLine) {
                // The access check can turn the row into a protected or unavailable row. It is
                // then not read, lData1 stays 0, and formatProgMemRow shows the access text.
                if (   m_MCHPAccess instanceof MCHPAccess
                   && accessType == MCHPAccess.eAccessType.eAccessNormal) {
                    long ulAddress = lAddress;
                    // In the PIC32MZ physical view the access check uses the mapped cache address,
                    // while the read below uses the unmapped address, which ReadProgramWord maps
                    // itself.
                    if (   m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ
                        && m_ePIC32ViewAddressVirtualMode == TModelBase.ePIC32ViewAddressMode.Physical) {
                        ulAddress = getPIC32MZCacheAddress(ulAddress);
                    }

                    accessType = m_MCHPAccess.getAddressAccess(ulAddress);
                    if (accessType == MCHPAccess.eAccessType.eAccessNormal) {
                        lData1 = ReadProgramWord(lAddress);
                    }
                }

                // The following word is read as lData2 when it is in range and readable. It feeds
                // two-word instruction disassembly and the PIC32 16-bit opcode display; otherwise
                // it stays 0.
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
        
        // Do this only during Load
        if (m_bFirstScrollRedraw) {
            // Cleared first so the scroll and column adjustment happen once, on the first
            // populated update.
            m_bFirstScrollRedraw = false;
            updateScrollPCPosition();

            adjustColumns ();
        }

        return true;
    }
       

    /**
     * On PIC16 devices a word at an interrupt vector address is shown as the name of the program
     * symbol at the address it holds. Every other word, and any vector word without a symbol, is
     * disassembled. Failures leave an empty Instruction.
     */
    DisAsm.Instruction     getDisAssemblyOrIntVector(long lAddress, long lData1, long lData2) {
        DisAsm.Instruction  instruct = new DisAsm.Instruction();

        boolean bIntVector = false;

        // An all-ones 24-bit word is never looked up as a vector target.
        if (   m_bPIC16
            && lData1 != 0xffffff
            && (m_Translator instanceof ITranslator)) {

            boolean bInRange = false;
                
            // The regular range is checked first. The list is searched only when aux sectors or
            // partitions have added extra ranges.
            if (   (m_lRegIntVecStart <= lAddress && lAddress <= m_lRegIntVecEnd)) {
                bInRange = true;
            }

            // Go thru Vector ranges
                if (    !bInRange
                     && (m_bhasAuxVectorSector || m_bhasPartitions)
                     && (m_IntVectorRange instanceof ArrayList)) {

                    for (int KK = 0; KK < m_IntVectorRange.size(); KK++) {
                        IntVectorRange  ivss = m_IntVectorRange.get(KK);
                        if (ivss instanceof IntVectorRange) {
                            if (ivss.lIntVecStart <= lAddress && lAddress <= ivss.lIntVecEnd) {
                                bInRange = true;
                                break;
                            }
                        }
                    }
                }

                if (bInRange) {

                    // Only the low 24 bits are used as the target address for the symbol lookup.
                    lData1 &= 0xFFFFFF;

                    ISymbol sym = null;
                    try {
                        // A null pointer or translator error leaves sym null, so the word is
                        // disassembled instead.
                        sym = m_Translator.symbolFromAddress (lData1, ISymbol.eSymbolMemory.PROGRAM);
                    }
                    catch (NullPointerException npe) {}
                    catch (TranslatorException ex) {
                        ex.getInternalErrValue();
                    }

                    if (sym instanceof ISymbol) {
                        instruct.instruction = sym.Name();
                        bIntVector = true;
                    }
                }
        }
        try {
        if (   !bIntVector
            && (m_DisAsm instanceof DisAsm)) {
            // Symbolic mode adds symbol names to operands, but the registers-only mode set below
            // overrides it while the bank is unknown.
            DisAsm.OPTIONS symbolic = DisAsm.OPTIONS.NO_SYMBOLS;
            if (m_bSymbolicMode) {
                symbolic = DisAsm.OPTIONS.FULL_SYMBOLS;
            }
            if (  c_USE_BANK_REG
                && cEnhancedCoreBanks) {
                int bankReg = cBSRbank;
                // -1 is passed as bank 0 to the disassembler, with registers-only output, so no
                // banked symbol is resolved from a guessed bank.
                if (-1 == bankReg) {
                    symbolic = DisAsm.OPTIONS.REGISTERS_ONLY;
                    bankReg = 0;   // Eliminates -1 Exceptions
                }
                instruct = m_DisAsm.Disassemble(lData1, lData2, lAddress, bankReg, symbolic, null);
                // The reported bank is kept for the next row. Rows are formatted in order, so a
                // refresh that starts mid-table begins with whatever bank the last formatted row
                // left.
                if (  c_USE_BANK_REG
                    && instruct instanceof DisAsm.Instruction
                    && instruct.bank != -1) {
                    cBSRbank = (int) instruct.bank;
                }
            } else {
                instruct = m_DisAsm.Disassemble(lData1, lData2, lAddress, symbolic, null);
            }
        }
        } catch (NullPointerException np) {
        } catch (InvalidInstructionException ex) {
            // need to handle assembler failures
        } catch (IllegalFormatConversionException ex) {
            // DisAsm encoding problem - ignore
        }

        return instruct;
    }


    
    /**
     * Returns the symbol name at the address, or "" when there is none. Program and unknown-memory
     * symbols are accepted; file-register symbols only on PIC32.
     */
    String getLabelSymbol(long lAddress) {
        String  szLabel = "";
        ISymbol  symbol = null;
        if (m_ProgramSymbols instanceof ProgramSymbols) {
            symbol = m_ProgramSymbols.findAddress(lAddress);
        }
        if (symbol instanceof ISymbol) {

            ISymbol.eSymbolMemory    sMemory = symbol.Memory();
            if (sMemory == ISymbol.eSymbolMemory.PROGRAM
                || (sMemory == ISymbol.eSymbolMemory.FILE_REGISTER
                    && m_bPIC32)
                || sMemory == ISymbol.eSymbolMemory.UNKNOWN) {
                szLabel = symbol.Name();

                if (DEBUG_SYMBOLS) {
                    String  dbgStr = String.format("ProgramSymbols %8X %8s", lAddress, szLabel);
                    System.out.println(dbgStr);
                }
            }
        }
        return szLabel;
    }

        
    /**
     * Fills every cell of one row from the address, the two data words and the access type, taking
     * cells from the row cache when present. Separator rows get the component name, and
     * inaccessible words get access text instead of data. It always returns 0.
     */
    long formatProgMemRow(int row, long displayAddress, long ulWordSize, long lData1, long lData2, MCHPAccess.eAccessType accessType) {

        int uInstrLen = 0;

        String  szInstruction = "";
        String  szLabel = "";
        String  cellText = "";

        TableModelKind.eModelKind    tableKind = m_TableKind.getModelKind();
        TableModelKind.eModelKind baseKind = m_TableKind.getModelBaseKind();

        // A row past the count is only reported, and formatting still goes on.
        if (row >= getRowCount()) {
            System.out.println("TModelProgBase:FormatRow 1:reSizeCache");
        }

        boolean bNormalAccess = (accessType == MCHPAccess.eAccessType.eAccessNormal);

        // If normal access process disassembly    
        if (bNormalAccess) {
            // Disassembly and label lookup run once per row, before the column loop, and only for
            // readable words.
            DisAsm.Instruction  instruct = getDisAssemblyOrIntVector(displayAddress, lData1, lData2);
           
            if (instruct instanceof DisAsm.Instruction) {
                szInstruction = instruct.instruction;
            }
            // PIC32 symbols are keyed by virtual address, while rows hold physical addresses.
            if (m_bPIC32) {
                long    lVirtualAddress = getVirtualAddress(displayAddress);
                szLabel = getLabelSymbol(lVirtualAddress);
            } else {
                szLabel = getLabelSymbol(displayAddress);
            }           
        }

        MemoryComponents mc = null;
        if ((m_MCHPDevice instanceof MCHPDevice) && m_MCHPDevice.hasValidMultiMemoryComponents()) {
            mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
        }
        TCellData tcd = null;
        ArrayList<TCellData> rowData = null;

        // A cached row is used when available. Columns beyond its size fall through to the
        // placeholder below.
        if ( m_MD instanceof TableModelALDataCache) {
            rowData = m_MD.getCachedRow(row);
        }

        int LastColumn = getColumnCount();
        for (int iCol = 0; iCol < LastColumn; iCol++) {

            if (rowData instanceof ArrayList) {
                tcd = (iCol < rowData.size()) ? rowData.get(iCol) : null;
            } else {
                tcd = getCellData(row, iCol);
            }
            // A missing cell gets a new TCellData so formatting can go on for the remaining
            // columns.
            if (!(tcd instanceof TCellData)) {
                System.out.println("TModelProgBase:FormatRow 2:reSizeCache - MUST CALL");
                tcd = new TCellData();
            }

            // Separator rows show an empty line number, spaces for the address and the component
            // name in the disassembly column. displayAddress holds the component index here.
            if (   m_MCHPDevice.hasValidMultiMemoryComponents()
                && accessType == MCHPAccess.eAccessType.eAccessBlankLine) {

                // Separator line: show the memory component name
                if (iCol == eColDefines.colLines.ordinal()) {
                    cellText = "";
                } else if (iCol == eColDefines.colAddress.ordinal()) {
                    cellText = "        ";
                } else if (iCol == eColDefines.colDisAsm.ordinal()) {
                    int index = (int) displayAddress;
                    if (mc instanceof MemoryComponents) {
                        cellText = mc.getComponentNameAtIndex(index);
                    }
                }
            } else if (iCol != eColDefines.colStatus.ordinal()) {

                if (iCol == eColDefines.colLines.ordinal()) {
                    // Line numbers start at 1: row 0 with "%4d" shows "   1".
                    cellText = String.format(m_strLineFormat, row + 1);
                } else if (iCol == eColDefines.colAddress.ordinal()
                    || iCol == eColPSVDefines.colPSVAddress.ordinal()) {

                    // The cell value keeps the address used for the row. In the PIC32 virtual view
                    // it is replaced by the virtual address, and the text is left blank when
                    // virtual and physical are equal.
                    tcd.setValue(displayAddress);
                    if (m_bPIC32) {
                        if (m_ePIC32ViewAddressVirtualMode == TModelBase.ePIC32ViewAddressMode.Physical) {
                            if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                                displayAddress = getPIC32MZCacheAddress(displayAddress);
                            }
                            cellText = formatAddress(displayAddress);
                        } else {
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
                } 
                else if (iCol == eColDefines.colOpcode.ordinal()
                        && (    tableKind == TableModelKind.eModelKind.eCFileCode
                            || baseKind == TableModelKind.eModelKind.eCProgSym)
                        || (   tableKind == TableModelKind.eModelKind.eCProgPSVMix
                            && iCol == eColPSVDefines.colPSVOpcode.ordinal()) 
                        ) 
                {

                    // The first branch shows access text sized to twice the word size in hex
                    // digits. Non-PIC32 devices use formatOpcode. PIC32 with 4-byte words shows
                    // lData1. With 2-byte words it packs lData1 above lData2 in 8 digits: 0x1234
                    // and 0x5678 give "%08X" and "12345678".
                    if (!bNormalAccess && (m_MCHPAccess instanceof MCHPAccess)) {
                        cellText = m_MCHPAccess.formatAccessType(ulWordSize << 1, accessType);
                    } else if (!m_bPIC32) {
                        cellText = formatOpcode(lData1);
                    } else {
                        long lValue = 0;
                        long ulSize = ulWordSize;
                        if (uInstrLen == 2) {
                            lValue = lData1 & 0xFFFF;
                        } else {
                            if (ulWordSize == 4) {
                                lValue = lData1;
                            } else {
                                lValue = (lData1 << 16) | lData2;
                                ulSize = 4;
                            }                        
                        }

                        // Format Value as per Size
                        String  fmt = String.format("%c0%dX", '%', ulSize << 1);
                        cellText = String.format(fmt, lValue);
                    }
                    // The value is stored even when colouring is off, so the next comparison sees
                    // it. A changed value is marked only when colouring is enabled.
                    long OldValue = tcd.getValue();
                    tcd.setValue(lData1);
                    if (m_bEnableColorChange) {
                        if (OldValue != lData1) {
                            tcd.setCellColorChanged();
                        }
                    }
                } else if (   (baseKind == TableModelKind.eModelKind.eCProgSym && iCol == eColDefines.colLabel.ordinal())
                           || (tableKind == TableModelKind.eModelKind.eCFileCode && iCol == eColDefines.colLabel.ordinal())
                           || tableKind == TableModelKind.eModelKind.eCProgPSVMix && iCol == eColPSVDefines.colPSVLabel.ordinal() ) {
                    
                    // Label and disassembly text are used only for readable words.
                    if (bNormalAccess && szLabel != null) {
                        cellText = szLabel;
                    }
                } else if (   (iCol == eColDefines.colDisAsm.ordinal())
                           || (tableKind == TableModelKind.eModelKind.eCProgPSVMix && iCol == eColPSVDefines.colPSVDisAssySymbol.ordinal() )) {
                    
                    if (bNormalAccess && szInstruction != null) {
                        cellText = szInstruction;
                    }
                } 
                else if (tableKind == TableModelKind.eModelKind.eCProgPSVMix)  {
                    
                    // The offset column shows the address relative to the PSV start, plus 0x8000:
                    // an address 0x20 past the start shows 0x8020. The data column shows the low
                    // 16 bits as four hex digits. Both show "----" outside the PSV window.
                    boolean bPSVActive = m_controlPSV.isValidPSVAddress(displayAddress);
                    if (iCol == eColPSVDefines.colPSVAddrOffset.ordinal() ) {
                        if (bPSVActive) {
                            long PSVaddr = (displayAddress - m_controlPSV.getPSVStartAddress()) + 0x8000;
                            cellText = formatAddress(PSVaddr);
                            tcd.setValue(PSVaddr);
                        } else {
                            cellText = m_strPSVInactive;
                        }
                    } else if (iCol == eColPSVDefines.colPSVData.ordinal()) {
                        if (bPSVActive) {
                            cellText = String.format("%04X", lData1 & 0xFFFF);
                            tcd.setValue(lData1);
                        } else {
                            cellText = m_strPSVInactive;
                        }
                    }
                }   
            }
            // Every column gets text set, the status column included.
            tcd.setText(cellText);
        }

        return 0;
    }

    /**
     * Ignores its arguments and always returns true.
     */
    boolean   formatRow (int iCol, long displayAddress, long uData1) {
        return true;
    }
}
