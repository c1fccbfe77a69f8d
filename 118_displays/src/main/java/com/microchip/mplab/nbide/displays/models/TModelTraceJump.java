/*
 * Displays jump-trace data as a six-column table. The leading rows list up to four jump addresses
 * read from trace records, and each jump is followed by a segment of disassembled program memory
 * that opens with a break row. updateTraceFile gates on visibility and trace enablement, then
 * loads on the event thread and calls initJumpTableModelData, which redraws the rows and posts a
 * worker build. The worker reads the addresses, rebuilds the inner JumpTraceTable and resets the
 * row counts while holding the model's monitor, the same lock the synchronized updateRows and
 * updateProgramRows take. The row formatters and the position/address conversions all map table
 * lines to addresses through that table's records.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.common.MessageNotifyUtil;
import com.microchip.mplab.nbide.displays.memory.MCHPAccess;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.openide.util.RequestProcessor;

public class TModelTraceJump extends TModelTraceBase {
 
    /**
     * Six spaces, used as the default cell text for any column a row formatter does not otherwise
     * fill, including most columns of a break row.
     */
    String strDefaultColumnWidth = "      ";

    /**
     * Upper bound on instruction steps when InitJumpRecords walks a segment forward; with an
     * increment of 2, a segment starting at 0x200 ends no later than 0x200 + 1000*2.
     */
    int m_bSafetyDecodeLines = 1000;

    long m_lRETURN = 0x060000;         // opcode value treated as a RETURN instruction
    long m_lCurrentPC; // program counter, used to end a segment at the current execution point

    /**
     * Assigned to m_expectedBufferLength in the constructor; the worker takes a jump address from
     * the first four bytes of each record, least significant byte first.
     */
    static final int RI_TRACE_ENTRY_SIZE = 13;     // length of one trace buffer entry;

    /**
     * Ordinals double as column indexes: initColumnDataTrace adds columns in this order, and
     * colLast (6) sizes the header array and is the exact column count setColumnRenderers
     * requires.
     */
    enum eColTraceDefines {
        colLine,
        colAddress,
        colOpcode,
        colLabel,
        colInstruct,
        colJumpTableID, // Jump Table Number Column
        colLast         // column count of trace jump table
    };

    /**
     * Upper bound for both m_nRowCount and m_nJumpTraceRecordsCount before the segment table is
     * built; it matches the four named entries in JumpTraceTable's jtInit.
     */
    final int m_nMaxJumpEntries = 4; // Use 4 TraceEntry's to form a JumpTable
 
    /**
     * Number of leading table rows that list raw jump addresses; rows from this index onward are
     * break rows and segment rows.
     */
    private int m_nJumpTraceRecordsCount;

    /**
     * Jump address for each leading row, filled by the worker; index J also supplies the start of
     * segment record J, and break rows use their segment index into this list.
     */
    private ArrayList<Long> m_JumpAddress = new ArrayList<Long>();

    int cWordSize = 4;
    /**
     * Read only by the current-PC stop test in InitJumpRecords; replaced by the program memory's
     * word increment in initColumnDataTrace when that memory exists.
     */
    int cWordIncr = 2; // default PC increment per instruction

    /**
     * Whether the row last formatted by updateProgramRows was a break row, in which case the next
     * row's Label column shows a function name; it only holds for the following row when rows are
     * formatted in ascending order, as that loop does.
     */
    boolean m_bPreviousRowBlank;

    boolean m_bFirstScrollRedraw = true;  // special case for first scroll bar update

    /**
     * Segment table built by the worker; null until the first build and after deInit, so every
     * user checks it with instanceof first.
     */
    private JumpTraceTable m_JumpTraceTable;

    /**
     * Created on the first dispatch and reused for every later build.
     */
    private RequestProcessor rpCreateJumpTableThread = null;
    /**
     * Outer lock of each posted build, so two builds never interleave.
     */
    private final Object DispatchCreateJumpTableTask = new Object();

    /**
     * Columns are created before setTableModel and renderers attached afterwards, because
     * setColumnRenderers only acts when the column model holds exactly six columns; the expected
     * record length is set before updateTraceFile loads data.
     */
    public TModelTraceJump(JXTable table,Assembly session, TableModelKind tableKind) {
        super(table,session,tableKind);
        boolean bRet =  initColumnDataTrace();
        // initColumnDataTrace always returns true, so the row count always starts at zero.
        if(bRet)
            m_nRowCount = 0;        // start with 0 data rows
        setTableModel();
        setReorderingAllowed(false);
        setColumnRenderers();
        m_expectedBufferLength = RI_TRACE_ENTRY_SIZE;
        updateTraceFile();
    }

    @Override
    public boolean deInit() {

        super.deInit();

        // The instanceof test doubles as a null check; the table's records are released before the
        // reference is dropped.
        if(m_JumpTraceTable instanceof JumpTraceTable) {
            m_JumpTraceTable.deInit();
        }
        m_JumpTraceTable = null;

        return true;
    }
    // look up an address relating to the selected cell (pos row) position on screen
    @Override
    public long getAddressFromPos(TCellPos pos) {

        // Returns 0 for a negative row or before a table exists. A break row yields -1 from the
        // lookup, so the next row, which is that segment's first line, is used instead; the
        // leading jump rows lie in no segment and come back as -1.
        long lAddress = 0;
        int nSeg = 0;

        if(pos.row > -1) {
            if (m_JumpTraceTable instanceof JumpTraceTable) {
                lAddress = m_JumpTraceTable.LookupAddressFromListLine(nSeg, pos.row);
                if (lAddress == -1) {
                    lAddress = m_JumpTraceTable.LookupAddressFromListLine(nSeg, pos.row + 1);
                }
            }
        }
        return lAddress;
    }
    // find the table position of the given address
    @Override
    public TCellPos getPosFromAddress(long lAddress) {

        TCellPos pos = new TCellPos();

        //  look up the trace line related to this address.
        if(m_JumpTraceTable instanceof JumpTraceTable) {
            int nSeg = 0;
            // The last segment whose address span holds the address decides the line; when none
            // does, the default position is returned as it is.
            int nListLine = m_JumpTraceTable.LookupListLineFromAddress(nSeg, lAddress);
            if (nListLine <= -1) {
                return pos; // no valid address found
            }
            pos.row = nListLine;
        }
        else { // program memory row with the address on it
            long startAddress = getAddressBegin();
            // Without a segment table the row is the instruction offset from the memory start:
            // begin 0x100, increment 2 and address 0x10A give row 5.
            pos.row = (int)((lAddress - startAddress) / (long)getWordIncrement());
        }
        pos.col = eColTraceDefines.colAddress.ordinal();
 
        return pos;
    }
    // return memory contents at this address
    protected long ReadProgramWord(long lAddress) {

        // Reads through the program memory's physical memory and returns 0 when either one is
        // unavailable.
        long lValue = 0;
        PhysicalMemory mem = null;

        if(m_MCHPMemoryProgram instanceof MCHPMemory) {
            mem = m_MCHPMemoryProgram.getMemory().GetPhysicalMemory();
        }

        if(mem instanceof PhysicalMemory) {
            lValue = mem.ReadWord(lAddress);
        }
        return lValue;
    }

    @Override
    public boolean updateTCShowing(boolean bIsTCShowing) {
        // refresh the table through updateFromObserverMemoryOutOfSync() when it becomes visible
        if(bIsTCShowing) {
            // While this flag is set, updateTraceFile's visibility test passes even when the
            // component is not reported as showing; it is cleared again right after the refresh.
            m_bIsTCShowingUpdating = true;
            updateFromObserverMemoryOutOfSync(0, 0);
            m_bIsTCShowingUpdating = false;
        }

        return bIsTCShowing;
    }

    @Override
    protected boolean updateTraceFile() {
        if(!getTopComponentShowing() && !m_bIsTCShowingUpdating) {
            return true;    // no update if top component not active; use selectTopComponent to update
        }

        // Warns only once per setting of m_bSingleShowTraceDisabled: the flag is cleared before
        // the error row and notification are produced, and false is returned without loading.
        if(!isTraceEnabled() && m_bSingleShowTraceDisabled) {
            m_bSingleShowTraceDisabled = false;
            StreamingDataEnums.eSDResult res = StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR;
            formatErrorTable("updateTraceFile",1, "Trace is disabled" ,-30,res);
            String strInfo = String.format("Enable Trace in Project Properties");
            String title = "Trace is disabled";
            MessageNotifyUtil.warn(title, strInfo, false);
            return false;
        }
        // obtain the program counter; used to end a segment at this address
        if(m_Debugger instanceof Debugger) {
            // Captured before loading so that InitJumpRecords can end a segment at the current PC
            // or at the instruction before it.
            m_lCurrentPC = m_Debugger.GetPC();
        }
        // Loading, repaint and the jump-table build all run later on the event thread; the build
        // is skipped when loading set the error flag, which leaves the error rows on screen.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                invokeupdateTraceFile();
                if(m_table instanceof JXTable) {
                    m_table.repaint();
                }
                if(!m_bErrorTraceFile)
                    initJumpTableModelData();   // make visible the jump trace data
            }
        });


        return true;
    }

    // Jump trace data is now available.
    // 1. Update the display on the GUI thread.
    // 2. Build the jump trace table on a worker thread.
    private boolean initJumpTableModelData() {
        // Re-posts itself and reports false when called off the event thread; on the event thread
        // it redraws rows 0 to m_nRowCount-1 with the loaded data, then posts the build as a
        // separate event.
        if(!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    initJumpTableModelData();
                }
            });
            return false;   // set event and return
        }
        // Repaint the table with the data loaded
        super.updateRows(0, m_nRowCount - 1, false);

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                dispatchCreateJumpTableWorkerThread();
            }
        });

        return true;
    }

    private boolean initColumnDataTrace() {

        // Headers come from the resource bundle with English defaults, indexed by column ordinal;
        // colLast sizes the array at six.
        String text[] = new String[eColTraceDefines.colLast.ordinal()];

        text[eColTraceDefines.colLine.ordinal()] =            BundleMessages.getBundleMessage("Column_Header_Line", "Line");
        text[eColTraceDefines.colAddress.ordinal()] =         BundleMessages.getBundleMessage("Column_Header_Address", "Address");
        text[eColTraceDefines.colOpcode.ordinal()] =          BundleMessages.getBundleMessage("Column_Header_Trace_Op", "Op");
        text[eColTraceDefines.colLabel.ordinal()] =           BundleMessages.getBundleMessage("Column_Header_Label", "Label");
        text[eColTraceDefines.colInstruct.ordinal()] =        BundleMessages.getBundleMessage("Column_Header_Instruction", "Instruction");
        text[eColTraceDefines.colJumpTableID.ordinal()] =     BundleMessages.getBundleMessage("Column_Header_Jump_ID", "Jump ID");

        String[] colHeaders = {text[eColTraceDefines.colLine.ordinal()],
                            text[eColTraceDefines.colAddress.ordinal()],
                            text[eColTraceDefines.colOpcode.ordinal()],
                            text[eColTraceDefines.colLabel.ordinal()],
                            text[eColTraceDefines.colInstruct.ordinal()],
                            text[eColTraceDefines.colJumpTableID.ordinal()]
        };

        clearAllColumns();

        int nCol = 0;
        int nHdr = 0;

        for (String s : colHeaders) {
            TableColumnExt col = new TableColumnExt();
            col.setSortable(false);
            col.setResizable(true);
            col.setVisible(true);
            col.setHeaderValue(s);

            // Line and Address start at width 14; the other columns keep their default width.
            if (nCol == eColTraceDefines.colLine.ordinal()) {
                col.setWidth(14);
            } else if (nCol == eColTraceDefines.colAddress.ordinal()) {
                col.setWidth(14);
            }

            addColumn(nCol, col);
            nCol += 1;
            nHdr += 1;
        }

        // Word size and increment follow the program memory when it exists; otherwise the defaults
        // 4 and 2 remain.
        if(m_MCHPMemoryProgram instanceof  MCHPMemory) {
            cWordSize   = m_MCHPMemoryProgram.m_ulWordSize;
            cWordIncr   = m_MCHPMemoryProgram.m_ulWordIncrement;
        }

        return true;
    }

    private boolean setColumnRenderers() {
 
        TableColumnModel colModel  = m_table.getColumnModel();
        if(colModel instanceof TableColumnModel ) {
            int colCountHeader = colModel.getColumnCount();
            // Renderers are attached only when the column model has exactly six columns; any other
            // count leaves the existing renderers in place.
            if(colCountHeader == eColTraceDefines.colLast.ordinal()) {
                for(int J=0; J < colCountHeader; J++) {
                    TableColumn col = colModel.getColumn(J);
                    if(col instanceof TableColumn) {
                        col.setCellRenderer(m_CellRender);
                    }
                }
            }
        }
        return true;
    }

    @Override
    boolean UpdateLine(int nRow) {

        int LAST_COL = getColumnCount();
        String CellText = "";
        byte[] buffer = new byte[8];
        int startValueIndex = 5;
        int endValueIndex = 13;
        int traceBufIndex = ((nRow - m_TraceBufferFrom) * m_TraceRecordLength);
        if(traceBufIndex >= m_TraceBufferSize)
            traceBufIndex = m_TraceBufferSize -  m_TraceRecordLength;

        long rowAddress = 0;
        ArrayList<TCellData> rowData = null;

        // A cached row is preferred; otherwise cells come from getCellData, and a missing cell is
        // skipped.
        if(m_MD instanceof TableModelALDataCache) {
            rowData = m_MD.getCachedRow(nRow);
        }

        int nSeg = 0;
        MCHPAccess.eAccessType accessType = MCHPAccess.eAccessType.eAccessNormal;

        long testAddress = 0;
        long lAddress = 0;
        long DisplayAddress = 0;

        for(int nCol = 0; nCol < LAST_COL ; nCol++)
        {
            TCellData tcd;
            if(rowData instanceof ArrayList)
                tcd = (nCol < rowData.size()) ? rowData.get(nCol) : null;
            else
                tcd = getCellData(nRow,nCol);

            if(tcd == null) {
                if(DEBUG)System.out.println("TModelTraceJump:UpdateLine:reSizeCache " + nRow);
                continue;
            }

            tcd.setCellColorDefaults();
            CellText = strDefaultColumnWidth;   // default output column width

            // accessType turns into the break-row state only at the Address column, so this branch
            // affects only the later columns of the same row; Jump ID then asks for the name at
            // the row index, which is empty for break rows because their index is at least the
            // record count.
            if(accessType == MCHPAccess.eAccessType.eAccessBlankLine) {
                if(nCol == eColTraceDefines.colLine.ordinal()) {
                    CellText = "";
                } else if(nCol == eColTraceDefines.colAddress.ordinal()) {
                    CellText = "   ";
                } else if(nCol == eColTraceDefines.colJumpTableID.ordinal()) {
                    int index = nRow;
                    CellText = m_JumpTraceTable.getSegmentNameAtIndex(index);
                }
            }
            if(nCol == eColTraceDefines.colLine.ordinal()) {
                // One-based line number, right-aligned in six characters, so row 0 shows "     1".
                CellText = String.format("%6d",nRow + 1);
            }
            else if(nCol == eColTraceDefines.colAddress.ordinal()) {
                // Leading rows show the captured jump address, which is also stored as the cell
                // value; rowAddress is reused later in this row by the Label column.
                if(nRow >= 0 && nRow < m_nJumpTraceRecordsCount) {
                    if(m_JumpAddress instanceof  ArrayList
                             && nRow < m_JumpAddress.size()) {
                        rowAddress = m_JumpAddress.get(nRow);
                    }
                    if(m_MCHPMemoryProgram instanceof MCHPMemory) {
                        CellText = m_MCHPMemoryProgram.formatAddress(rowAddress,false);
                    }
                    tcd.setValue(rowAddress);

                } else {
                    // address within a segment; otherwise it's a break row
                    if(m_JumpTraceTable instanceof JumpTraceTable) {
                        testAddress = m_JumpTraceTable.LookupAddressFromListLine(nSeg,nRow);
                        }
                    if(testAddress == -1) {
                        if(m_JumpTraceTable instanceof JumpTraceTable) {
                            nSeg = m_JumpTraceTable.LookupSegmentFromListLine(nRow);
                        }
                        DisplayAddress = nSeg;
                        accessType = MCHPAccess.eAccessType.eAccessBlankLine;
                    } else {
                        lAddress = testAddress;
                    }
                    if(m_MCHPMemoryProgram instanceof MCHPMemory) {
                        CellText = m_MCHPMemoryProgram.formatAddress(lAddress,false);
                    }
                }
            }
            else if(nCol == eColTraceDefines.colLabel.ordinal()) {

                // Function names appear only on leading rows, and only while jump trace is the
                // selected trace mode.
                if(m_TraceSelect == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_JUMP_TRACE
                        && nRow < m_nJumpTraceRecordsCount) {
                    CellText = getFunctionNameFromAddressFormatted(rowAddress);
                }
            }
            else if(nCol == eColTraceDefines.colJumpTableID.ordinal()) {

                if(m_JumpTraceTable instanceof JumpTraceTable) {
                    // Leading row J shows the name of segment record J, and any non-empty name
                    // gets the jump-trace colour.
                    CellText = m_JumpTraceTable.getSegmentNameAtIndex(nRow);  // Jump ID
                    if (CellText instanceof String && !CellText.isEmpty()) {
                        tcd.setCellColorJumpTrace();    // this is the last updates to tcd before setText(), so set color here
                    }
                }
            }
            tcd.setText(CellText);
        }

        return true;
    }

    synchronized @Override
    boolean updateRows(int iFrom, int iTo, boolean bCompare) {

        // A row count of exactly one returns without touching any row.
        if(m_nRowCount == 1) {
            return true;
        }

        if(m_bErrorTraceFile) {
            for(int row = iFrom; row <= iTo; row++)
                UpdateErrorLine(row);
        }
        else { // normal update for visible rows
           updateProgramRows(iFrom, iTo,  bCompare);
        }
        return true;
    }

    synchronized boolean updateProgramRows(int iFrom, int iTo, boolean bCompare) {

        // Re-posts itself with the same range and returns false when called off the event thread,
        // so the formatting below runs only on the event thread.
        if(!EventQueue.isDispatchThread()) {
            final int ilFrom = iFrom;
            final int ilTo  = iTo;
            final boolean ilCompare = bCompare;

            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                        updateProgramRows(ilFrom, ilTo, ilCompare);
                }
            });
            return false;   // event requested to run at another time
        }

        // The cache window is seeded from the requested range only while either bound is still
        // unset (-1).
        if( m_cacheFirstRow == -1 || m_cacheLastRow == -1) {
            m_cacheFirstRow = iFrom;
            m_cacheLastRow = iTo;
        }

        MCHPAccess.eAccessType accessType = MCHPAccess.eAccessType.eAccessNormal;

        long testAddress = 0;
        long lAddress = 0;
        long DisplayAddress = 0;

        // The increment defaults to 2 unless the program memory supplies one; it steps from an
        // instruction's first word to its second and is passed on as the base for the Opcode
        // width.
        long ulWordIncr   = 2;    // Assume
        if (m_MCHPMemoryProgram instanceof MCHPMemory) {
            long ulWordSize = m_MCHPMemoryProgram.m_ulWordSize;
            ulWordIncr   = m_MCHPMemoryProgram.m_ulWordIncrement;
        }

        long InstructionAddressIncrement = ulWordIncr;

        int nSeg = 0;
        for (int row = iFrom; row <= iTo; row++) {
 
            long lData2 = 0;
            long lData1 = 0;
            accessType = MCHPAccess.eAccessType.eAccessNormal;

            if(row >= m_nJumpTraceRecordsCount) {
                // JumpTable only returns address within valid segments
                if(m_JumpTraceTable instanceof JumpTraceTable) {
                    testAddress = m_JumpTraceTable.LookupAddressFromListLine(nSeg,row);
                    }
                if(testAddress == -1) {
                    if(m_JumpTraceTable instanceof JumpTraceTable) {
                        nSeg = m_JumpTraceTable.LookupSegmentFromListLine(row);
                        }
                    DisplayAddress = nSeg;
                    accessType = MCHPAccess.eAccessType.eAccessBlankLine;
                } else {
                    lAddress = testAddress;
                }
            } else {
                // Leading rows disassemble the instruction at the captured jump address.
                if(m_JumpAddress instanceof  ArrayList
                        && row < m_JumpAddress.size()) {
                    lAddress = m_JumpAddress.get(row);
                }
            }
            if(accessType != MCHPAccess.eAccessType.eAccessBlankLine) {

                DisplayAddress = lAddress;

                // The first word is read only when the access map reports normal access for it;
                // otherwise its access type is carried to formatting and lData1 stays 0.
                if(m_MCHPAccess instanceof MCHPAccess && accessType == MCHPAccess.eAccessType.eAccessNormal)
                {
                    long ulAddress = lAddress;
                    accessType = m_MCHPAccess.getAddressAccess(ulAddress);

                    if(accessType == MCHPAccess.eAccessType.eAccessNormal) {
                        lData1 = ReadProgramWord(lAddress);
                    }
                }
                // The second word, one increment further on, is read only when it is in range and
                // normally accessible; for a row at 0x204 that is 0x206.
                lAddress += InstructionAddressIncrement;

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
            formatProgMemRow(row, DisplayAddress, InstructionAddressIncrement, lData1, lData2, accessType);
            // Recorded after formatting so that the next row can tell it follows a break row.
            m_bPreviousRowBlank = (accessType == MCHPAccess.eAccessType.eAccessBlankLine);
        }

        // Column widths are adjusted once, on the first redraw.
        if(m_bFirstScrollRedraw) {
            m_bFirstScrollRedraw = false;
            adjustColumns();
        }
        return true;
    }

    /**
     * Writes every cell of one row from the address and words that updateProgramRows read;
     * ulWordSize receives the instruction increment, and the return value is always 0.
     */
    long formatProgMemRow(int nRow, long displayAddress, long ulWordSize, long lData1, long lData2, MCHPAccess.eAccessType accessType   ) {

        long ulVirtAddress = displayAddress;

        long testAddress = 0;
        long lAddress = 0;
        long rowAddress = 0;

        boolean bJumpTableRow = false;
        String szInstruction = null;
        String szLabel = null;
        String CellText  = "";

        if(nRow >= getRowCount()) {
            System.out.println("TModelProgMemory:FormatRow 1:reSizeCache");
        }
        // check jump range
        if(nRow >= 0 && nRow < m_nJumpTraceRecordsCount) {
            bJumpTableRow = true;
        }

        boolean bNormalAccess = accessType == MCHPAccess.eAccessType.eAccessNormal;

        // Disassembly and label are looked up only for normally accessible addresses; otherwise
        // both stay null.
        if(bNormalAccess) {
            szInstruction = getDisAssemblyOrIntVector(displayAddress, lData1, lData2);

            szLabel = getLabelSymbol(ulVirtAddress);    // get the absolute label text, if available for displayAddress
        }

        TCellData tcd = null;
        ArrayList<TCellData> rowData = null;
        if(m_MD instanceof TableModelALDataCache) {
            rowData = m_MD.getCachedRow(nRow);
        }

        int LastColumn = getColumnCount();

        for(int nCol = 0; nCol < LastColumn ; nCol++) {

            if(rowData instanceof ArrayList)
                tcd = (nCol < rowData.size()) ? rowData.get(nCol) : null;
            else
                tcd = getCellData(nRow,nCol);

            // A missing cell is replaced by a new TCellData so the column loop can continue.
            if(!(tcd instanceof TCellData)) {
                tcd = new TCellData();    // if deleting rows, no columns get added
                System.out.println("TModelProgMemory:FormatRow 2:reSizeCache");
            }

            if(m_JumpAddress instanceof  ArrayList
                    && nRow < m_JumpAddress.size()) {
                rowAddress = m_JumpAddress.get(nRow);
            }

            CellText  = strDefaultColumnWidth;   // default to output column width
            // Break row: Line is blank, Address shows the jump address at the row's segment index,
            // and Jump ID shows that segment's name, with displayAddress holding the segment index
            // here; every column of the row gets the jump-trace colour.
            if(accessType == MCHPAccess.eAccessType.eAccessBlankLine) { // segment break row
                if(nCol == eColTraceDefines.colLine.ordinal()) {
                    CellText = "";
                } else if(nCol == eColTraceDefines.colAddress.ordinal()) {
                    if(m_JumpAddress instanceof ArrayList) {
                        int nSeg = m_JumpTraceTable.LookupSegmentFromListLine(nRow);
                        if (nSeg >= 0 && nSeg < m_JumpAddress.size()) {
                            rowAddress = m_JumpAddress.get(nSeg);
                            tcd.setValue(rowAddress);
                        }
                        if(m_MCHPMemoryProgram instanceof MCHPMemory) {
                            CellText = m_MCHPMemoryProgram.formatAddress(rowAddress,false);
                        }
                   }
                } else if(nCol == eColTraceDefines.colJumpTableID.ordinal()) {
                    int index = (int)displayAddress;
                    if(m_JumpTraceTable instanceof JumpTraceTable) {
                        CellText = m_JumpTraceTable.getSegmentNameAtIndex(index);
                    }
                }
                tcd.setCellColorJumpTrace();  // this is the last color update to tcd before setText()
            }
            else if(nCol == eColTraceDefines.colLine.ordinal()) {
                // Unpadded one-based line number.
                CellText = String.format("%d", nRow + 1);
            }
            else if(nCol == eColTraceDefines.colAddress.ordinal()) {
                tcd.setValue(displayAddress);
                if(m_MCHPMemoryProgram instanceof  MCHPMemory) {
                CellText = m_MCHPMemoryProgram.formatAddress(displayAddress,false);
               }
                tcd.setText(CellText);

                // The Address cell first takes displayAddress; on leading rows its text and value
                // are then replaced by the captured jump address.
                if(bJumpTableRow) {
                    if(m_JumpAddress instanceof  ArrayList
                            && nRow < m_JumpAddress.size()) {
                        rowAddress = m_JumpAddress.get(nRow);
                    }
                    if(m_MCHPMemoryProgram instanceof MCHPMemory) {
                        CellText = m_MCHPMemoryProgram.formatAddress(rowAddress,false);
                    }
                    tcd.setValue(rowAddress);
                } else {
                    // The lookup overwrites its first argument before using it, so passing the row
                    // has no effect; a -1 switches the remaining columns of this row to break-row
                    // formatting.
                    int nSeg = nRow;
                    if(m_JumpTraceTable instanceof JumpTraceTable) {
                        testAddress = m_JumpTraceTable.LookupAddressFromListLine(nSeg,nRow);
                    }
                    if(testAddress == -1) {
                        if(m_JumpTraceTable instanceof JumpTraceTable) {
                            nSeg = m_JumpTraceTable.LookupSegmentFromListLine(nRow);
                        }

                        accessType = MCHPAccess.eAccessType.eAccessBlankLine;
                    } else {
                        lAddress = testAddress;
                    }
                    if(m_MCHPMemoryProgram instanceof MCHPMemory) {
                        CellText = m_MCHPMemoryProgram.formatAddress(lAddress,false);
                    }
                }
            }
            else if(bJumpTableRow
                    && nCol == eColTraceDefines.colLabel.ordinal()) {
                // On leading rows the Label shows the function at the jump address, only in
                // jump-trace mode; otherwise the default spaces remain.
                if(m_TraceSelect == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_JUMP_TRACE
                        && nRow < m_nJumpTraceRecordsCount) {
                    CellText = getFunctionNameFromAddressFormatted(rowAddress);
                }
            }
            else if(nCol == eColTraceDefines.colOpcode.ordinal()) {
                // we're here because we want the data - for either normal cases or errors
                if(!bNormalAccess && m_MCHPAccess instanceof MCHPAccess) {
                    // Non-normal access shows the access-type text sized from twice the increment
                    // (4 for an increment of 2); normal access shows the first word as six hex
                    // digits, so 0x1234 appears as 001234. In both cases the cell value is lData1.
                    CellText = m_MCHPAccess.formatAccessType(ulWordSize << 1, accessType);
                }
                else {
                    CellText = String.format("%06X", lData1);
                }
                tcd.setValue(lData1);
            }
            // The order of label column formating determines how much and what labels are displayed
            else if(nCol == eColTraceDefines.colLabel.ordinal()) {

                // m_bPreviousRowBlank still describes the row formatted before this one, because
                // updateProgramRows sets it only after this call returns.
                if(m_bPreviousRowBlank) {   // function name on the first row following a break row
                    CellText = getFunctionNameFromAddressFormatted(displayAddress);
                }
                else if(bNormalAccess && szLabel != null) {
                    CellText = szLabel;
                }
            }
            else if(nCol == eColTraceDefines.colInstruct.ordinal()) {
 
                // The text comes from getDisAssemblyOrIntVector, which received both words read
                // for this address.
                if(bNormalAccess && szInstruction != null) {
                    CellText = szInstruction;
                }
            }
            else if(bJumpTableRow && nCol == eColTraceDefines.colJumpTableID.ordinal() ) {
                if( m_JumpAddress instanceof ArrayList
                        && nRow < m_JumpAddress.size() ) {
                    if( m_JumpTraceTable instanceof JumpTraceTable ) {
                        CellText = m_JumpTraceTable.getSegmentNameAtIndex(nRow);  // Jump ID
                        if (CellText instanceof String && !CellText.isEmpty()) {
                            tcd.setCellColorJumpTrace();    // this is the last updates to tcd before setText(), so set color here
                        }
                    }
                }
            }
            tcd.setText(CellText);
        }

        return 0;
    }
 
    private void dispatchCreateJumpTableWorkerThread() {

            final TModelTraceJump inst = this;
            final Object TaskLock = DispatchCreateJumpTableTask;
            // setWaitCursor
            setCursorWait();

            // Initalize worker Thread when first needed.
            if (rpCreateJumpTableThread == null) {
                // A throughput of 30 lets the processor run several posted builds at once; the
                // task lock below makes them run one after another.
                rpCreateJumpTableThread = new RequestProcessor("dispatchCreateJumpTableWorkerThread", 30);
            }
            rpCreateJumpTableThread.post(new Runnable() {
                @Override
                public void run() {
                    // Both locks are held while the shared jump state is rebuilt: the task lock
                    // orders builds, and the model monitor keeps the synchronized updateRows and
                    // updateProgramRows from reading half-built state.
                    synchronized (TaskLock) {
                      synchronized (inst) {
                        // executed in worker thread
                        int addressBufferLength = 4;
                        byte[] buffer = new byte[8];

                        if (m_JumpAddress instanceof ArrayList) {
                            m_JumpAddress.clear();
                        } else {
                            m_JumpAddress = new ArrayList<Long>();
                        }

                        m_JumpAddress.ensureCapacity(m_nMaxJumpEntries);   //request N address identifiers.

                        // The row count is clamped to 0..4 and becomes the number of leading jump
                        // rows, so a row count of 10 gives 4 jump rows.
                        m_nRowCount = Math.min(m_nMaxJumpEntries, m_nRowCount);
                        m_nRowCount = Math.max(0, m_nRowCount);   // don't allow negative value
                        m_nJumpTraceRecordsCount = Math.min(m_nMaxJumpEntries, m_nRowCount);    // range tested
                        m_nJumpTraceRecordsCount = Math.max(0, m_nJumpTraceRecordsCount);         // don't allow negative value

                        // read the jump addresses from the trace buffer
                        if (m_TraceBuffer instanceof byte[]) {

                            for (int row = 0; row < m_nJumpTraceRecordsCount; row++) {
                                // Each jump row's record offset is taken relative to the buffer's
                                // first record, so a record length of 13 puts row 2 at offset 26
                                // when that first record is 0; an offset past the buffer end is
                                // pulled back to the last record.
                                int traceBufIndex = ((row - m_TraceBufferFrom) * m_TraceRecordLength);
                                if (traceBufIndex >= m_TraceBufferSize)
                                    traceBufIndex = m_TraceBufferSize - m_TraceRecordLength;

                                for (int K = 0; K < addressBufferLength; K++) {
                                    buffer[K] = m_TraceBuffer[traceBufIndex + K];
                                }

                                // The first four bytes of the record form the address, least
                                // significant byte first; the bytes 00 02 00 00 give 0x200.
                                long rowAddress = ConvUtils.BytesToNumber(buffer, 0, addressBufferLength, ConvUtils.eByteOrder.LSB);
                                if (row < m_JumpAddress.size()) {
                                    m_JumpAddress.set(row, rowAddress);
                                } else {
                                    m_JumpAddress.add(rowAddress);
                                }
                            }
                        }

                        // An existing table is emptied and reused, otherwise a new one is created;
                        // InitJumpRecords then replaces its record list.
                        if (m_JumpTraceTable instanceof JumpTraceTable) {
                            m_JumpTraceTable.deInit();
                        } else {
                            m_JumpTraceTable = new JumpTraceTable();            // jump trace windows
                        }
                        // Initialize the jump trace records; update m_nRowCount
                        if (m_JumpTraceTable instanceof JumpTraceTable) {
                            m_JumpTraceTable.InitJumpRecords(m_Session, m_JumpAddress, m_nRowCount);
                            // After the build the leading-row count equals the number of records,
                            // and m_nRowCount becomes the table's total list length, jump rows
                            // included.
                            m_nJumpTraceRecordsCount = m_JumpTraceTable.getJumpTraceRecordsCount();   // range verified
                            m_nRowCount = m_JumpTraceTable.m_nListItemCount;

                        }

                      }//synchronized (inst)

                        //  Execute on GUI thread
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                setCursorDefault();     // end of wait cursor
                                inst.setTraceCache();
                                invokeUpdateLines();
                                if (m_bFirstLoadedImage) {
                                            adjustColumns();
                                }
                            }
                        });

                    }//synchronized
                }//run
            }, 0, 1);    // no delay, priority 1

    }

    // JumpTraceRecord
    // structural list of start and stop break line number locations for Jump Table entry
    class JumpTraceRecord {

        /**
         * Line fields are table rows: m_nBreakLine is the separator row and
         * m_nFirstLine..m_nLastLine are the instruction rows, covering m_lFirstAddr..m_lLastAddr
         * inclusive at one row per word increment.
         */
        public long m_lFirstAddr;
        public long m_lLastAddr;
        int m_nMemoryIndex;
        int m_nFirstLine;
        int m_nLastLine;
        int m_nBreakLine;
        String m_strSegName;

        public JumpTraceRecord() {
            m_lFirstAddr = 0;
            m_lLastAddr = 0;
            m_nMemoryIndex = 0;
            m_nFirstLine = 0;
            m_nLastLine = 0;
            m_nBreakLine = 0;
        }

        public boolean deInit() {
            return true;
        }

    }

    /**
     * Built by InitJumpRecords from the jump addresses, it converts list lines to addresses and
     * back for the model; records are stored in list order, so their line ranges grow with the
     * index.
     */
    class JumpTraceTable {
 
        private Assembly m_Assy;
        private DisAsm m_DisAsm;
        private ArrayList<Long> m_JumpAddressList;
        Vector<JumpTraceRecord> m_JumpTraceRecords;
        /**
         * Total table rows after a build: the leading jump rows plus, for each record, one break
         * row and its instruction rows.
         */
        public int m_nListItemCount;
        public long m_lLastAddress;        // last address of the last record
        private int m_lWordSize;
        private int m_lWordAddrInc;
        /**
         * Address step per table row, set to the program word increment during a build.
         */
        int m_nBytesPerLine;

        /**
         * Ends the jtInit array and stops the build loop there.
         */
        protected final int MP_INVALID      = -1;


        public JumpTraceTable() {
            m_JumpTraceRecords = new Vector<JumpTraceRecord>();
            m_nListItemCount = 0;
            m_lLastAddress = 0;
            m_lWordSize = 4;
            m_lWordAddrInc = 4;
            m_nBytesPerLine = 4;
            m_JumpAddressList = new ArrayList<Long>();
        }

        /**
         * Drops all records and the session; it also nulls the enclosing model's m_MCHPDevice,
         * since this class declares no such field.
         */
        public boolean deInit() {
            if(this.m_JumpTraceRecords instanceof  Vector) {
                for(int J=0;J < m_JumpTraceRecords.size();J++) {
                    JumpTraceRecord seg = m_JumpTraceRecords.get(J);
                    seg.deInit();
                    seg = null;
                }
                m_JumpTraceRecords.clear();
            }

            m_MCHPDevice = null;
            m_Assy = null;

            return true;
        }

        public int getJumpTraceRecordsCount() {
            return m_JumpTraceRecords.size();
        }

        public long getSegmentFirstAddressAtIndex(int index) {
            long lAddress = 0;

            if (index >= 0 && index < m_JumpTraceRecords.size()) {
                JumpTraceRecord seg = m_JumpTraceRecords.get(index);
                lAddress = seg.m_lFirstAddr;
            }

            return lAddress;
        }

        public String getSegmentNameAtIndex(int index) {
            String segName = "";

            // Returns empty text for an index outside the records, which the model relies on for
            // rows past the record count.
            if (index >= 0 && index < m_JumpTraceRecords.size()) {
                JumpTraceRecord seg = m_JumpTraceRecords.get(index);
                segName = seg.m_strSegName;
            }

            return segName;
        }

        public String getSegmentName(int nListLine) {       // segment name with marker row == startLine
            String segName = "";
            // Every record is scanned, so the last one whose break row matches wins; the result is
            // empty text when none matches.
            for (int J = 0; J < m_JumpTraceRecords.size(); J++) {
                JumpTraceRecord seg = m_JumpTraceRecords.get(J);
                if (nListLine == seg.m_nBreakLine)
                    segName = seg.m_strSegName;
            }

            return segName;
        }

        int GetWordSize() {
            return m_lWordSize;
        }

        final int GetWordIncr() {
            return m_lWordAddrInc;
        }

        public int LookupListLineFromAddress(int nSeg, long lAddress) {
            int nListLine = -1;
            for (int J = 0; J < m_JumpTraceRecords.size(); J++) {
                nSeg = J;
                JumpTraceRecord rec = m_JumpTraceRecords.get(J);
                if(lAddress >= rec.m_lFirstAddr && lAddress <= rec.m_lLastAddr) {
                    nListLine = (int) (rec.m_nFirstLine + (lAddress - rec.m_lFirstAddr) / m_nBytesPerLine);
                }
            }
            return nListLine;
        }


        public long LookupAddressFromListLine(int nSeg, int nListLine) {
            long lAddress = -1;

            if(!(this.m_JumpTraceRecords instanceof  Vector)) {
                return lAddress;
            }

            for(int J=0; J < m_JumpTraceRecords.size(); J++) {
                nSeg = J;
                JumpTraceRecord seg = m_JumpTraceRecords.get(J);

                if(nListLine >= seg.m_nFirstLine && nListLine <= seg.m_nLastLine) {
                    lAddress = seg.m_lFirstAddr + (long)((nListLine - seg.m_nFirstLine) * m_nBytesPerLine);
                    break;
                }
                else if(nListLine == seg.m_nBreakLine) {
                    return lAddress; // break row
                }
            }
            return lAddress;
        }

        public int LookupSegmentFromListLine(int nListLine) {
            // Returns the index of the first record whose break row or line range holds the line;
            // when none does, the loop leaves the last record's index, and -1 only when there are
            // no records.
            int nSeg = -1;

            for(int J=0; J < m_JumpTraceRecords.size(); J++) {
                nSeg = J;
                JumpTraceRecord rec = m_JumpTraceRecords.get(J);

                if(nListLine >= rec.m_nFirstLine && nListLine <= rec.m_nLastLine) {

                    break;
                }
                else if(nListLine == rec.m_nBreakLine) {
                    return nSeg; // break row
                }
            }
            return nSeg;
        }

        boolean GetDisplayedAddressRange( int nFirstRow,  int nLastRow) {
  
            int nLastSegLine = 0;

            long lAddress = 0;
            long lLastAddress = 0;
            int ulSize = 0;

                // Walks the records for a visible row range, skipping a break row at the start
                // and, when the range crosses a segment end, continuing at that segment's last
                // line plus two, which is the next segment's first line; start address and byte
                // span per segment are computed locally, and the result is always true.
                for(int J=0; J < m_JumpTraceRecords.size(); J++) {
                    JumpTraceRecord seg = m_JumpTraceRecords.get(J);

                    if(nFirstRow == seg.m_nBreakLine) { // skip segment break row
                        nFirstRow++;
                    }
                    if(nFirstRow >= seg.m_nFirstLine
                        && nFirstRow <= seg.m_nLastLine) {
                        lAddress = seg.m_lFirstAddr + (long)((nFirstRow - seg.m_nFirstLine) * m_nBytesPerLine);

                        nLastSegLine = nLastRow;
                        if(nLastSegLine > seg.m_nLastLine) {
                            nLastSegLine = seg.m_nLastLine;
                            nFirstRow = seg.m_nLastLine + 2;    //plus one more for break line
                        }
                        lLastAddress = seg.m_lFirstAddr + (long)((nLastSegLine - seg.m_nFirstLine) * m_nBytesPerLine);
                        ulSize = (int)((lLastAddress - lAddress) + m_nBytesPerLine);
                    }
                }
                return true;    // ignore gap between segments
        }


        private class JTInit
        {
            JTInit(int _first, int _last ,int _nMemoryIndex, String id, String display) {
                ulFirst = _first;
                ulLast = _last;
                nMemoryIndex = _nMemoryIndex;
                strJTName = BundleMessages.getBundleMessage(id, display);
            }

            int ulFirst;
            int ulLast;
            int nMemoryIndex;
            String strJTName;
        };

        /**
         * Four named entries followed by the sentinel; the zero bounds remain only when no jump
         * address exists for an entry.
         */
        private final JTInit jtInit[] = new JTInit[] {
                //  ulFirst ulLast  nMemoryIndex         ID & Defaults String
                new JTInit( 0, 0        ,MCHPDevice.eDeviceMemory.eMemProgram.ordinal(),        "Jump_Trace_ID_1", "Jump Trace 1."),
                new JTInit( 0, 0        ,MCHPDevice.eDeviceMemory.eMemProgram.ordinal(),        "Jump_Trace_ID_2", "Jump Trace 2."),
                new JTInit( 0, 0        ,MCHPDevice.eDeviceMemory.eMemProgram.ordinal(),        "Jump_Trace_ID_3", "Jump Trace 3."),
                new JTInit( 0, 0        ,MCHPDevice.eDeviceMemory.eMemProgram.ordinal(),        "Jump_Trace_ID_4", "Jump Trace 4."),
                new JTInit(MP_INVALID,MP_INVALID,0,                                   ""                ,""),
        };

        public boolean InitJumpRecords(Assembly session, ArrayList<Long> jumpAddress, int nRowCount) {
            // Returns false without building when the session is null.
            if(!(session instanceof Assembly))  {
                return false;
            }
            
            m_Assy = session;
            m_JumpAddressList = jumpAddress;

            // Without a disassembler, each record covers only its jump address, which is one
            // instruction row.
            m_DisAsm = m_Assy.getLookup().lookup(DisAsm.class);

            m_JumpTraceRecords = new Vector<JumpTraceRecord>();

            // Numbering starts right after the leading jump rows.
            m_nListItemCount = nRowCount;

            String prefixSpaces = "  ";
            
            //Get the currently used method of accessing the program memory ROM
            if(m_MCHPMemoryProgram instanceof MCHPMemory) {
                m_lWordSize    = m_MCHPMemoryProgram.m_ulWordSize;
                m_lWordAddrInc = m_MCHPMemoryProgram.m_ulWordIncrement;
            }

            m_nBytesPerLine = m_lWordAddrInc;

            // The sentinel and nRowCount both end the loop, so at most four records are built.
            for(int J=0; jtInit[J].ulLast != MP_INVALID && J < nRowCount; J++) {
                JumpTraceRecord rec = new JumpTraceRecord();
                rec.m_lFirstAddr = (long)jtInit[J].ulFirst;
                rec.m_lLastAddr = (long)jtInit[J].ulLast;
                rec.m_nMemoryIndex  = jtInit[J].nMemoryIndex;
                rec.m_strSegName = prefixSpaces + jtInit[J].strJTName;

                // each jump address gives the start of a record;
                // the next jump address limits where that record ends

                long nextJumpAddress = -1;
                if(J < m_JumpAddressList.size()) {
                    rec.m_lFirstAddr = m_JumpAddressList.get(J);
                }
                if(J+1 < m_JumpAddressList.size()) {
                    nextJumpAddress = m_JumpAddressList.get(J + 1);
                }

                rec.m_lLastAddr  = rec.m_lFirstAddr;

                if(m_DisAsm instanceof DisAsm) {

                    // When the instruction at a jump address has a target, the segment starts at
                    // that target, showing the code jumped to.
                    long targetAddress = m_DisAsm.GetTargetAddress(rec.m_lFirstAddr);
                    boolean bIsCall = m_DisAsm.IsCall(rec.m_lFirstAddr,null);
                    if(targetAddress != -1) {// Return subroutine entry point address
                        rec.m_lFirstAddr = targetAddress;
                    }
                    // a call without a known target: use the function containing the next jump address
                    if(bIsCall && targetAddress == -1 && nextJumpAddress != -1) {
                        targetAddress = nextJumpAddress;
                        // The start of the function containing the next jump address is used when
                        // scope info exists; otherwise the next jump address itself is used.
                        ITranslator.FunctionScopeInfo fsi = getFunctionScopeInfoFromAddress(targetAddress);
                        if(fsi instanceof ITranslator.FunctionScopeInfo) {
                            targetAddress = fsi.addrStart;
                        }
                    }
                    if(targetAddress != -1) {
                        // walk forward from the target until the end of the segment is found

                       int safety = 0;
                       rec.m_lFirstAddr      = targetAddress;
                       rec.m_lLastAddr  = rec.m_lFirstAddr;
                       long addr = targetAddress;
                       // Stops at the first of these: an instruction whose target is the next jump
                       // address, the next jump address itself, the RETURN opcode, a call, the
                       // current PC or the instruction before it, or more than 1000 steps; the
                       // stopping instruction becomes the segment's last address.
                       while(true) {
                            long nextTargetAddress = m_DisAsm.GetTargetAddress(addr);
                            if(nextTargetAddress != -1 && nextJumpAddress != -1) {
                                if(nextTargetAddress == nextJumpAddress) {
                                    rec.m_lLastAddr = addr;
                                    break;
                                }
                            }
                            if(addr == nextJumpAddress && nextJumpAddress != -1) {
                                rec.m_lLastAddr = addr;
                                break;
                            }
                            long lOpcode = ReadProgramWord(addr);
                            if(lOpcode == m_lRETURN ) {
                                rec.m_lLastAddr = addr;
                                break;
                            }
                            
                            bIsCall = m_DisAsm.IsCall(addr,null);
                            if(bIsCall) {
                                rec.m_lLastAddr = addr;
                                break;
                            }
                            // stop at the current PC or the instruction before it

                            if(m_lCurrentPC == addr
                                    || m_lCurrentPC - cWordIncr  == addr) {
                                rec.m_lLastAddr = addr;
                                break;
                            }

                            safety++;   // infinite loop check
                            // safety reaches 1001 at target + 1000 increments, so a segment holds
                            // at most 1001 instructions.
                            if(safety > m_bSafetyDecodeLines) {
                                rec.m_lLastAddr = addr;
                                break;
                            }
                            addr += m_lWordAddrInc;
                        }
                    }
                }

                // the break row precedes the record's first line
                rec.m_nBreakLine  = m_nListItemCount;
                // First line
                rec.m_nFirstLine  = ++m_nListItemCount;

                // lines demarcate the running total of disassembly list rows.
                int rem = (int) (Math.abs(rec.m_lLastAddr - rec.m_lFirstAddr) / (long) m_nBytesPerLine);
                rec.m_nLastLine = m_nListItemCount + rem;
                m_nListItemCount = rec.m_nLastLine + 1;

                // Holds the last address of the record built most recently.
                m_lLastAddress = rec.m_lLastAddr;

                m_JumpTraceRecords.add(rec);
            }
            return true;
        }

    };  // JumpTraceTable
}
