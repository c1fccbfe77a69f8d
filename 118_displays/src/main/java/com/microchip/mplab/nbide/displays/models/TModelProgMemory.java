/*
 * A Swing table model for a program-memory view. It lays out six columns (status, line, address,
 * opcode, label, disassembly), maps table rows to device addresses and back, reads and writes
 * program words through the device memory model, and formats each row's cells. In the PIC32
 * symbolic model kind, rows come from a MemorySegments list built on a background
 * RequestProcessor, and some rows are segment header lines with no address; in other kinds a row
 * is the offset from a base address divided by the word increment. updateRows reads two
 * consecutive words per row and passes them to formatProgMemRow, which disassembles them and fills
 * the cached cells. Two skip flags carry state from one formatted row to the next, so that an
 * instruction joined from two 16-bit halves blanks the row that follows it.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellEditorString;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.memory.MCHPAccess;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.memory.MemoryComponents;
import com.microchip.mplab.nbide.displays.memory.MemorySegments;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.EventQueue;
import java.util.ArrayList;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.openide.util.RequestProcessor;

/**
 * Program-memory specialization of TModelProgBase; rows are filled on demand by updateRows, and
 * segment state in m_VNSegments is rebuilt whenever a new image is loaded in the PIC32 symbolic
 * kind.
 */
public class TModelProgMemory extends TModelProgBase {
    /**
     * When true, the segment rebuild also runs updateSegmentsForInstructionAddressIncrement, so
     * each address's increment (2 or 4) is known to updateRows.
     */
    private boolean m_bUSE_MIPS16 = true;
    /**
     * Gates a per-row trace line printed to stdout from updateRows.
     */
    private boolean DEBUG_LOOKUP_LINE = false;
    /**
     * Created lazily on the first rebuild and reused afterwards; it is built with a throughput of
     * 10, so posted tasks can run concurrently unless they hold the lock below.
     */
    private RequestProcessor rpCreateNodesThread = null;
    /**
     * Lock held by each segment rebuild task, so two rebuilds cannot deInit and replace
     * m_VNSegments at the same time.
     */
    private final Object DispatchCreateNodeTask = new Object();

    /**
     * Set when the opcode column joins two 16-bit halves; the next row then shows a blank address
     * and opcode, and its opcode column clears the flag.
     */
    private boolean m_bSkipDisplayOfNextOpcode;
    /**
     * Armed in the disassembly column while the opcode flag is set, so the next row's disassembly
     * is blanked once and the flag is then cleared.
     */
    private boolean m_bSkipDisplayOfNextInstruction;
    private final int MichiganWordSize = 4;
    /**
     * Reused by every virtual read in ReadProgramWord; it holds exactly the four bytes that one
     * read requests.
     */
    byte[] m_MemoryBuf = new byte[MichiganWordSize];

    /**
     * The columns are built before setTableModel and setColumnEditors, because setColumnEditors
     * looks columns up by ordinal in the table's column model and would fail on an empty model.
     */
    public TModelProgMemory(JXTable table, Assembly session, 
                TableModelKind TableKind) {
        super(table, session, TableKind);
        initColumnDataProgMemory();
        m_nMaxCacheSize = 5000;
        setTableModel();
        setColumnEditors();
        setStatusColumnRenderer(eColDefines.colStatus.ordinal());
        setReorderingAllowed(true);
    }

    @Override
    public boolean deInit() {
        super.deInit();
        if (m_VNSegments instanceof MemorySegments) {
            m_VNSegments.deInit();
        }
        m_VNSegments = null;
        return true;
    }

    /**
     * The declaration order fixes the column indices 0 to 5, and it must match the header order in
     * initColumnDataProgMemory. formatProgMemRow relies on address (2) preceding opcode (3), which
     * precedes disassembly (5).
     */
    enum eColPIC32Defines {

        colStatus(),
        colLines(),
        colAddress(),
        colOpcode(),
        colLabel(),
        colDisAssy();
    }

    /**
     * Builds one TableColumnExt per header at an index equal to its enum ordinal. Widths default
     * to 9. The opcode column gets max(7, opcode chars + 2), so 8 opcode characters give 10.
     * Status and disassembly get 10, and on PIC32 the address and line columns also get 10.
     */
    private boolean initColumnDataProgMemory() {
        String[] colHeaders = {  
            BundleMessages.getBundleMessage("Column_Header_Status", " "),
            BundleMessages.getBundleMessage("Column_Header_Line", "Line"),
            BundleMessages.getBundleMessage("Column_Header_AddressPIC32", "Address "),
            BundleMessages.getBundleMessage("Column_Header_Opcode", "Opcode"),
            BundleMessages.getBundleMessage("Column_Header_Label", "Label"),
            BundleMessages.getBundleMessage("Column_Header_DisAssy", "DisAssy")
        };
        // Clearing first lets a repeated call rebuild the six columns instead of appending a
        // second set.
        clearAllColumns();
        int nCol = 0;
        int nHdr = 0;
        for (String s : colHeaders) {
            TableColumnExt col = new TableColumnExt();
            col.setResizable(true);
            col.setHeaderValue(s);
            col.setWidth(9);

            // Each branch is checked in order and only the first match applies, so on non-PIC32
            // devices the address and line columns keep the default width of 9.
            if (nCol == eColPIC32Defines.colOpcode.ordinal()) {
                col.setWidth(Math.max(7, getDispOpcodeCharCnt() + 2));
            } else if (nCol == eColPIC32Defines.colDisAssy.ordinal()) {
                col.setWidth(10);
            } else if (nCol == eColPIC32Defines.colStatus.ordinal()) {
                col.setWidth(10);
            } else if (m_bPIC32 && ((nCol == eColPIC32Defines.colAddress.ordinal())
                    || (nCol == eColPIC32Defines.colLines.ordinal()))) {
                col.setWidth(10);
            } 
            addColumn(nCol, col);
            nCol++;
            nHdr++;
        }
        return true;
    }

    @Override
    protected boolean initProgramTableModelData() {
        // In the PIC32 symbolic kind the row count arrives later, from the background segment
        // build, which also sets m_bInitialized. Every other kind computes it directly here.
        TableModelKind.eModelKind model = m_TableKind.getModelKind();
        if (m_bPIC32 && (model == TableModelKind.eModelKind.eCVNSym)) {
            // The dispatch is deferred to the event thread because it changes the cursor before
            // posting the background task.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    dispatchUpdatePIC32AddressIncrementeWorkerThread();
                }
            });
        } else {
            // Integer division truncates; for example, a memory size of 8192 with a word size of 4
            // gives 2048 rows.
            m_nRowCount =  (int)(getMemorySize() / getWordSize());
            m_bInitialized = true;
        }
        return true;
    }

    @Override
    public long getAddressFromPos(TCellPos pos) {
        long lAddress = 0;
        int nSeg = 0;

        if ((pos.row > -1) && (m_VNSegments instanceof MemorySegments)) {
            lAddress = m_VNSegments.LookupAddressFromListLine(nSeg, pos.row);
            // A -1 marks a segment header row, so the next row's address is used instead, which is
            // the first address in that segment.
            if (lAddress == -1) { /*when clicking on memory segment name*/
                lAddress = m_VNSegments.LookupAddressFromListLine(nSeg, pos.row + 1);
            }
        }
        
        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            lAddress = getPIC32MZCacheAddress(lAddress);
        }
        
        return lAddress;
    }

    @Override
    public TCellPos getPosFromAddress(long lAddress) {
        long ulRowPos;
        TCellPos pos = new TCellPos();
        TableModelKind.eModelKind model = m_TableKind.getModelKind();
        if (m_bPIC32 && (m_VNSegments instanceof MemorySegments) && (model == TableModelKind.eModelKind.eCVNSym)){
            int nSeg = 0;

            int nListLine = m_VNSegments.LookupListLineFromAddress(nSeg, lAddress);
            if (nListLine <= -1) {
                return pos;
            }
            ulRowPos =  nListLine;
        } else {
            long startAddress = getAddressBegin();
            if (m_MCHPDevice instanceof MCHPDevice){
                MCHPMemory mem = m_MCHPDevice.getMCHPMemoryForAddress(lAddress);
                if (mem instanceof MCHPMemory){
                    startAddress = mem.m_ulMemoryBaseAddr;
                }
            }
            ulRowPos = ((lAddress-startAddress) / getWordIncrement());
        }

        // The long row is narrowed to int; the column always points at the address column.
        pos.row = (int) ulRowPos;
        pos.col = eColDefines.colAddress.ordinal();
        return pos;
    }

    @Override
    public long getPCAddress() {
        long lAddress = getAddressBegin();
        if (m_MCHPDevice instanceof MCHPDevice) {
            MCHPMemory mem = m_MCHPDevice.getMCHPMemory(MCHPDevice.eDeviceMemory.eMemProgram.ordinal());
            if (mem instanceof MCHPMemory) {
                lAddress = mem.m_ulMemoryBaseAddr;
            }
            // The debugger is looked up from the session only when none is cached, and it is
            // stored in m_Debugger for later calls.
            if (!(m_Debugger instanceof Debugger)) {
                m_Debugger = m_Session.getLookup().
                        lookup(Debugger.class);
            }
            if (m_Debugger instanceof Debugger) {
                lAddress = m_Debugger.GetPC();
                if (m_bPIC32) {
                    lAddress = getPhysicalAddress(lAddress);
                }
            }
        }
        return lAddress;
    }

    @Override
    protected long ReadProgramWord(
            long lAddress) {
        long lValue = 0;
        long bytesRead = 0;
        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel memoryModel = m_MCHPDevice.getMemoryModelForAddress(lAddress);

            if (memoryModel instanceof MemoryModel) {
                try{
                    if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                        long lVirtAddr = lAddress; //virtual address to read from target
                        //map to the PIC32MZ cache address before reading
                        lVirtAddr = getPIC32MZCacheAddress(lAddress);
                        VirtualMemory mem = memoryModel.GetVirtualMemory();
                        if (mem instanceof VirtualMemory){
                            try{
                                bytesRead = mem.Read(lVirtAddr, 4, m_MemoryBuf);
                                // Bytes are assembled little-endian: a buffer of {0x78, 0x56,
                                // 0x34, 0x12} yields 0x12345678.
                                for (int J = 3; J >= 0; J--) {
                                    lValue = lValue << 8;
                                    // The mask stops sign extension; without it, byte 0x80 would
                                    // add -128 and set every high bit of lValue.
                                    lValue += 0x000000ff & m_MemoryBuf[J];
                                }
                            } catch(java.lang.ArrayIndexOutOfBoundsException  obe){
                                String strFormat = String.format("TModelProgMemory:ReadProgramWord %X ",
                                        lAddress);
                                System.out.println(strFormat);
                            }
                        }
                    }

                    if (bytesRead != 4) {
                        PhysicalMemory mem = memoryModel.GetPhysicalMemory();
                        if (mem instanceof PhysicalMemory){
                            lValue = mem.ReadWord(lAddress);
                        }
                    }
                }catch (java.lang.NullPointerException npe){
                    String str = String.format("TModelProgMemory:ReadProgramWord:NPE:lAddress %X",
                            lAddress);
                    System.out.println(str);
                }
            }
        }
        return lValue;
    }

    @Override
    boolean WriteProgramWord(
            long lAddress,
            long lValue,
            boolean bSendChangeEvent) {
        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel memoryModel =
                    m_MCHPDevice.getMemoryModelForAddress(lAddress);
            if (memoryModel instanceof MemoryModel) {
                if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                    long lVirtAddr = lAddress; //virtual address to write to target
                    VirtualMemory mem = memoryModel.GetVirtualMemory();
                    if (mem instanceof VirtualMemory){
                        try{
                            // m_bSkipEditUpdate is held true around the write so the memory change
                            // does not feed back as an edit update; it is cleared on an exception too.
                            m_bSkipEditUpdate = true;
                            mem.WriteWord(lVirtAddr, lValue);
                            if (bSendChangeEvent) {
                                mem.CommitToTarget();
                            }
                            m_bSkipEditUpdate = false;
                        }catch (java.lang.ArrayIndexOutOfBoundsException  obe){
                            m_bSkipEditUpdate = false;
                            String strFormat = String.format("TModelProgMemory:WriteProgramWord %X ",
                                        lAddress);
                            System.out.println(strFormat);
                        }
                    }
                } else {
                    PhysicalMemory mem = memoryModel.GetPhysicalMemory();
                    if (mem instanceof PhysicalMemory){
                        // The finally block resets the flag on any exception, not only on
                        // ArrayIndexOutOfBoundsException as in the PIC32MZ branch.
                        m_bSkipEditUpdate = true;
                        try {
                            mem.WriteWord(lAddress, lValue);
                            if (bSendChangeEvent) {
                                mem.CommitToTarget();
                            }
                        } finally {
                            m_bSkipEditUpdate = false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean isCellEditable(
            int row,
            int col) {

        //only the opcode column is editable
        if (!getReleaseImageEditingAllowed()) {
            return false;
        }
        int nSeg = 0;
        // Segment header rows are excluded only when a segment list exists; in the linear layout
        // every row of the opcode column can be edited.
        if (m_VNSegments instanceof MemorySegments) {
            long lAddress = m_VNSegments.LookupAddressFromListLine(nSeg, row);
            if (lAddress == -1) { //memory segment
                return false;
            }
        }

        int OpcodeColumn = eColPIC32Defines.colOpcode.ordinal();
        if (col == OpcodeColumn) {
            return true;
        }
        return false;
    }

    private boolean setColumnEditors() {

        m_cellEditorHex = new TCellEditorHex(this);
        int OpcodeColumn = eColPIC32Defines.colOpcode.ordinal();
        TableColumn col = m_table.getColumnModel().getColumn(OpcodeColumn);
        col.setCellEditor(m_cellEditorHex);

        TCellEditorString cellEditorText = new TCellEditorString(this);
        int DisAssyColumn = eColPIC32Defines.colDisAssy.ordinal();
        col = m_table.getColumnModel().getColumn(DisAssyColumn);
        col.setCellEditor(cellEditorText);
        return true;
    }

    @Override
    public boolean updateTCShowing(
            boolean bIsTCShowing) {
        if (bIsTCShowing) {
            if (m_bLoaderWaitingTCShowing) {
                m_bLoaderWaitingTCShowing = false;
                updateProjectAssembly();
                initProgramTableModelData();
                if (m_bFirstLoadedImage) {
                    adjustColumns();
                }
            }
            updateFromObserverMemoryOutOfSync(0,0);
        }
        return bIsTCShowing;
    }

    @Override
    public boolean updateFromObserverLoader() {
        if (!getTopComponentShowing()) {
             m_bLoaderWaitingTCShowing = true;
            return true;
        }
        updateProjectAssembly();
        initProgramTableModelData();
        if (m_bFirstLoadedImage) {
            m_bFirstLoadedImage = false;
            adjustColumns();
        }
        return true;
    }

    @Override
    synchronized boolean updateRows(
            int iFrom,
        int iTo,
            boolean bCompare) {
        if (!EventQueue.isDispatchThread()) {
            final int ilFrom = iFrom;
            final int ilTo = iTo;
            final boolean ilCompare = bCompare;
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    updateRows(ilFrom, ilTo, ilCompare);
                }
            });
            return false;
        }
        // The cache bounds are seeded from the first requested range only while either bound is
        // still unset.
        if ((m_cacheFirstRow == -1) || (m_cacheLastRow == -1)) {
            m_cacheFirstRow = iFrom;
            m_cacheLastRow = iTo;
        }
        long testAddress = 0;
        TableModelKind.eModelKind model = m_TableKind.getModelKind();
        long ulWordSize = getWordSize();
        long ulWordIncr = getWordIncrement();
        // Starts at the full word increment and is narrowed per address below, to either 2 or 4.
        long InstructionAddressIncrement = ulWordIncr;
        int nSeg = 0;
        // The linear start address: a begin of 0x9D000000, an iFrom of 3 and an increment of 4
        // give 0x9D00000C.
        long lAddress = getAddressBegin() + ((long) iFrom * ulWordIncr);
        long DisplayAddress = 0;
        long lVirtAddr = 0;
        MCHPAccess.eAccessType accessType  = MCHPAccess.eAccessType.eAccessNormal;
        for (int row = iFrom; row <= iTo; row++) {
            long lData2 = 0;
            long lData1 = 0;
            accessType  = MCHPAccess.eAccessType.eAccessNormal;
            if (m_bPIC32 && (model == TableModelKind.eModelKind.eCVNSym)) {
                if (m_VNSegments instanceof MemorySegments){
                    testAddress = m_VNSegments.LookupAddressFromListLine(nSeg, row);
                }
                // Header rows get the segment index in DisplayAddress, which formatProgMemRow uses
                // to look up the segment name, and are marked as blank lines so no memory is read
                // for them.
                if (testAddress == -1) { //memory segment
                    if (m_VNSegments instanceof MemorySegments){
                        nSeg = m_VNSegments.LookupSegmentFromListLine(row);
                    }
                    DisplayAddress = nSeg;
                    accessType = MCHPAccess.eAccessType.eAccessBlankLine;
                }else{
                    lAddress = testAddress;
                }
            } else {
                // Devices with several memory components use the same header scheme, with a
                // component index in place of a segment index.
                if (m_MCHPDevice.hasValidMultiMemoryComponents()) {
                    MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                    if (mc instanceof MemoryComponents) {
                        lAddress = mc.LookupAddressFromListLine(nSeg, row);
                        if (lAddress == -1) {
                            nSeg = mc.LookupComponentFromListLine(row);
                            DisplayAddress = nSeg;
                            accessType = MCHPAccess.eAccessType.eAccessBlankLine;
                        }else{
                            DisplayAddress = lAddress;
                        }
                    }
                } 
            }
            if (accessType != MCHPAccess.eAccessType.eAccessBlankLine) {
                // For every non-header row the displayed address is the row's start address,
                // replacing any value set above.
                DisplayAddress = lAddress;
                lVirtAddr = getVirtualAddress(lAddress);
                if (m_VNSegments instanceof MemorySegments){
                    InstructionAddressIncrement = m_VNSegments.LookupAddrIncrFromAddress(lAddress);
                }
                // Any increment other than 2, including an unexpected lookup result, is treated as
                // 4.
                InstructionAddressIncrement = InstructionAddressIncrement == 2 ? 2 : 4;
                if (DEBUG_LOOKUP_LINE) {
                    String dbgStr = String.format(
                            "updateRows2 %8X %8X %8X %4d %4d %4d", lVirtAddr, lAddress, testAddress, 
                            row, nSeg, InstructionAddressIncrement);
                    System.out.println(dbgStr);
                }
                // On a PIC32MZ physical view the access check uses the cache-mapped address. Any
                // access type other than normal skips the read, leaving lData1 at 0, and is passed
                // on to select the opcode text.
                if ((m_MCHPAccess instanceof MCHPAccess) && accessType == MCHPAccess.eAccessType.eAccessNormal) {
                    long ulAddress = lAddress; // for MZ display physical address
                    if((m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ)
                            && (m_ePIC32ViewAddressVirtualMode == TModelBase.ePIC32ViewAddressMode.Physical)){
                        ulAddress = getPIC32MZCacheAddress(ulAddress);
                    }
                    accessType  = m_MCHPAccess.getAddressAccess(ulAddress);
                    if (accessType == MCHPAccess.eAccessType.eAccessNormal) {
                        lData1 = ReadProgramWord(lAddress);
                    }
                }
                // The second word is read from the next instruction slot, so formatProgMemRow can
                // join two 16-bit halves. In the linear layout this advanced address is also the
                // next row's start, so each row moves forward by its own increment.
                lAddress += InstructionAddressIncrement;
                if (isAddressValidRange(lAddress)) {
                    MCHPAccess.eAccessType secondWordAccess  = MCHPAccess.eAccessType.eAccessNormal;
                    if (m_MCHPAccess instanceof MCHPAccess) {
                        secondWordAccess = m_MCHPAccess.getAddressAccess(lAddress);
                    }

                    if (secondWordAccess == MCHPAccess.eAccessType.eAccessNormal) {
                        lData2 = ReadProgramWord(lAddress);
                    }
                }                 
            }
            formatProgMemRow(row, DisplayAddress, InstructionAddressIncrement, lData1, lData2, accessType);
        }

        // Only the first redraw scrolls to the PC and adjusts the columns.
        if (m_bFirstScrollRedraw) {
            m_bFirstScrollRedraw = false;
            updateScrollPCPosition();
            adjustColumns();
        }
        return true;
    }

    @Override
    long formatProgMemRow(
            int row,
            long displayAddress,
            long ulWordSize,
            long lData1,
            long lData2,
            MCHPAccess.eAccessType accessType) {
        long ulVirtAddress = displayAddress;
        int lInstrLen = (int) ulWordSize;
        int lAddressIncr = 4;
        String szInstruction = null;
        String szLabel = null;
        
        String cellText = "";
        m_TableKind.getModelKind();
        // An out-of-range row is only logged, and formatting continues.
        if (row >= getRowCount()) {
            System.out.println("TModelProgMemory:FormatRow 1:reSizeCache");
        }
        boolean bNormalAccess = (accessType == MCHPAccess.eAccessType.eAccessNormal);
        if (bNormalAccess) {
            if (m_bPIC32) {
                ulVirtAddress = getVirtualAddress(displayAddress);
            }

            //get instruction increment
            if (m_bPIC32Decode16 && (m_Translator instanceof ITranslator)) {
                try {
                    boolean bRemoveAbstractedLines = false;
                    ITranslator.SrcLinesFromAddr lines = m_Translator.sourceLinesFromAddress(ulVirtAddress, bRemoveAbstractedLines);
                    // When several source lines map to the address, the last one's increment wins.
                    for (ISourceLine sourceLine : lines.result) {
                        lAddressIncr = sourceLine.AddressIncrement();
                    }
                } catch (TranslatorException ex) {
                }
            }

            // For 2-byte slots the low bit is set before disassembly, so 0x9D000100 is passed to
            // the disassembler as 0x9D000101.
            long oddAddress = ulVirtAddress | ((ulWordSize == 2) ? 1 : 0);
            lInstrLen = 4;
            DisAsm.Instruction instruct = getDisAssemblyOrIntVector(oddAddress, lData1, lData2);
            if (instruct instanceof DisAsm.Instruction) {
                szInstruction = instruct.instruction;
                lInstrLen = instruct.inc;
            }
            
            szLabel = getLabelSymbol(ulVirtAddress);
        }
        TCellData tcd = null;
        ArrayList<TCellData> rowData = null;
        // A cached row is preferred. Otherwise each cell is fetched individually, and a missing
        // cell is replaced by a fresh TCellData so the loop can continue.
        if (m_MD instanceof TableModelALDataCache){
            rowData = m_MD.getCachedRow(row);
        }

        int LastColumn = getColumnCount();
        int iCol;
        for (iCol = 0; iCol < LastColumn; iCol++) {
            if (rowData instanceof ArrayList){
                tcd = (iCol < rowData.size()) ? rowData.get(iCol) : null;
            }else{
                tcd = getCellData(row, iCol);
            }
            if (!(tcd instanceof TCellData)) {
                tcd = new TCellData();
                System.out.println("TModelProgMemory:FormatRow 2:reSizeCache");
            }
            if (accessType == MCHPAccess.eAccessType.eAccessBlankLine) {
                if (iCol == eColPIC32Defines.colLines.ordinal()) {
                    cellText = "";
                } else if (iCol == eColPIC32Defines.colAddress.ordinal()) {
                    cellText = "   ";
                } else if (iCol == eColPIC32Defines.colDisAssy.ordinal()) {
                    // For header rows displayAddress holds a segment index, not an address.
                    int index = (int)displayAddress;
                    cellText = m_VNSegments.getSegmentNameAtIndex(index);
                }
            }else if (iCol == eColPIC32Defines.colStatus.ordinal()) {
                //status column text is left unchanged
            } else if (iCol == eColPIC32Defines.colLines.ordinal()) {
                cellText = String.format("%d", row + 1);
            }else if (iCol == eColPIC32Defines.colAddress.ordinal()) {
                tcd.setValue(displayAddress);
                // The physical view shows the physical address, cache-mapped on PIC32MZ. The
                // virtual view stores the virtual address as the cell value but shows it only when
                // it differs from the physical address. The skip flag is read here but cleared
                // later, in the opcode column of the same row.
                if (m_bPIC32) {
                    if (m_bSkipDisplayOfNextOpcode) {
                        cellText = "";
                    }else if (m_ePIC32ViewAddressVirtualMode == TModelBase.ePIC32ViewAddressMode.Physical) {
                        if(m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ){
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
                } else { //non-PIC32
                    cellText = formatAddress(displayAddress);
                }
                
                tcd.setText(cellText);
            } else if (iCol == eColPIC32Defines.colOpcode.ordinal()) {
                if (!bNormalAccess && (m_MCHPAccess instanceof MCHPAccess)) {
                    // The access-type text is sized at twice the increment, so an increment of 4
                    // gives 8 characters.
                    cellText = m_MCHPAccess.formatAccessType(ulWordSize <<1, accessType);
                } else if (m_bSkipDisplayOfNextOpcode){
                    m_bSkipDisplayOfNextOpcode = false;
                    cellText = "";
                } else if (lInstrLen == 2) {
                    lData1 = lData1 & 0x0000ffff;
                    cellText =String.format("    %04X", lData1);
                } else if (lAddressIncr == 4) {
                    cellText = formatOpcode(lData1);
                } else {
                    // Joins two 16-bit halves: an lData1 of 0x1234 and an lData2 of 0x5678 show as
                    // "12345678". The skip flag then blanks the next row, whose word is the second
                    // half.
                    long opcode = ((lData1 << 16) | lData2);
                    opcode = opcode & 0x00000000ffffffffL;
                    cellText = String.format("%08X", opcode);
                    m_bSkipDisplayOfNextOpcode = true;    
                }
                tcd.setValue(lData1);
            }else if (iCol == eColPIC32Defines.colLabel.ordinal()) {
                if (bNormalAccess && (szLabel != null)) {
                    cellText = szLabel;
                }
            } else if (iCol == eColPIC32Defines.colDisAssy.ordinal()) {
                // The order matters. The flag armed by the previous row is consumed first, and
                // only then is a new one armed if this row's opcode column just joined two halves.
                // Reversing the two checks would blank this row's own disassembly.
                if (m_bSkipDisplayOfNextInstruction){
                    m_bSkipDisplayOfNextInstruction = false;
                    cellText = "";
                }else if (bNormalAccess && (szInstruction != null)) {
                    cellText = szInstruction;
                }
                if (m_bSkipDisplayOfNextOpcode){
                    m_bSkipDisplayOfNextInstruction = true;
                }              
            }
            tcd.setText(cellText);
        }
        return 0;
    }
    
    private void dispatchUpdatePIC32AddressIncrementeWorkerThread() { // called from EventQueue
        // Sets the wait cursor on the event thread, then posts a minimum-priority task with no
        // delay. Under the lock, the task replaces m_VNSegments, sets the row count to the list's
        // item count and marks the model initialized. It then returns to the event thread to
        // restore the cursor and refresh the table with its cache cleared.
        final TModelProgMemory inst = this;
        final Object TaskLock = DispatchCreateNodeTask;
        setCursorWait();
        if (rpCreateNodesThread == null) {
            rpCreateNodesThread = new RequestProcessor("dispatchUpdatePIC32AddressIncrementeWorkerThread", 10);
        }

        rpCreateNodesThread.post(new Runnable() {

            public void run() {
                synchronized (TaskLock) {
                    // The old list is torn down before the reference is replaced, so its resources
                    // are released even though readers may still hold it.
                    if (m_VNSegments instanceof MemorySegments) {
                        m_VNSegments.deInit();
                    }
                    TableModelKind.eModelKind Model = m_TableKind.getModelKind();

                    m_VNSegments = new MemorySegments();
                    if (m_VNSegments instanceof MemorySegments) {
                        m_VNSegments.InitVNSegments(m_Session, Model, m_MCHPDevice);
                        if(m_bUSE_MIPS16){
                            m_VNSegments.updateSegmentsForInstructionAddressIncrement();
                        }    
                        m_nRowCount = m_VNSegments.m_nListItemCount;
                        m_bInitialized = true;
                    }

                    EventQueue.invokeLater(new Runnable() {

                        public void run() {
                            setCursorDefault();
                            refreshTableClearCache();
                            if (m_bFirstLoadedImage) {
                                adjustColumns();
                            }
                        }
                    });
                }
            }
        }, 0, Thread.MIN_PRIORITY);
    }
}
