/*
 * Turns Real ICE instruction trace records into rows showing line number, address, opcode, label
 * and disassembly. The constructor builds the columns and takes the word size and word increment
 * from program memory. UpdateLine decodes one row: it reads the record's little-endian address,
 * maps it to a physical address, reads two opcode words from program memory and passes them to the
 * disassembler. When the ME2 sub-select is active, a record of type 0x66 marks an overflow, and
 * its row shows placeholder text instead. The bank state in cBSRbank carries from row to row and
 * is reset to -1 on reload and when the cache window moves backwards.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.ArrayList;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * View interface for Real-ICE Instruction Trace
 */
public class TModelTraceRealICEME2 extends TModelTraceBase {

    /**
     * While this is false, UpdateLine skips the BSR branch entirely.
     */
    boolean c_USE_BANK_REG_COLUMN = false; // enable BSR Column

    /**
     * Address of the previous row. It is written only while DEBUG_BUFFER_SUB is on, and is used to
     * report consecutive rows with the same address.
     */
    long m_LastAddress;

    enum eColTraceDefines {
        colLine              // 00 line
        ,colAddress          // 01 address
        ,colOpcode           // 02 Opcode
        ,colLabel            // 03 address label
        ,colInstruct         // 04 assembly language and offset
        ,colBSR              // 05 Bank select register "Access" for trace
        , colLast
    }

    public TModelTraceRealICEME2(final JXTable table, final Assembly session, final TableModelKind tableKind) {
        super(table,session,tableKind);

        boolean bRet = initColumnDataTrace();
        if (bRet) {
            m_nRowCount = 0;
        }
        // Records are 13 bytes, the same size as in the plain Real ICE model.
        m_expectedBufferLength = 13;
        this.setTableModel();
        setReorderingAllowed(false);
        // With bank tracking on, the instruction column is drawn by m_CellRender. This is the
        // column whose colour UpdateLine changes for rows with an unknown bank.
        if (c_USE_BANK_REG) {
            TableColumn col = m_table.getColumnModel().getColumn(eColTraceDefines.colInstruct.ordinal());
            col.setCellRenderer(m_CellRender);
        }

    }

    @Override
    public boolean deInit()
    {
        super.deInit();
        return true;
    }


    /**
     * Default word geometry of 4 bytes, replaced in initColumnDataTrace when program memory
     * exists. cWordSize sets how many address bytes are read and the hex width of the opcode.
     * cWordIncr sets the gap between op1 and op2.
     */
    int cWordSize = 4;
    int cWordIncr = 4;

    private boolean initColumnDataTrace() {
        m_TableKind.getModelKind();

        String[] colHeaders = {
            BundleMessages.getBundleMessage("Column_Header_Line", "Line")
            ,BundleMessages.getBundleMessage("Column_Header_Address", "Address")
            ,BundleMessages.getBundleMessage("Column_Header_Trace_Op", "Op")
            ,BundleMessages.getBundleMessage("Column_Header_Label", "Label")
            ,BundleMessages.getBundleMessage("Column_Header_Instruction", "Instruction")
        };

        clearAllColumns();

        TableColumnExt col;

        int nCol = 0;
        int nHdr = 0;
        for (String s : colHeaders) { // one column per header string
            col = new TableColumnExt();
            col.setResizable(true);
            col.setVisible(true);
            col.setHeaderValue(s);

            if (nCol == eColTraceDefines.colLine.ordinal())
            {
                col.setWidth(14);
            }
            else if (nCol == eColTraceDefines.colAddress.ordinal())
            {
                col.setWidth(14);
            }
            else if (nCol == eColTraceDefines.colOpcode.ordinal()) {
                col.setSortable(false);
                col.setWidth(14);
            }
            else if (nCol == eColTraceDefines.colLabel.ordinal())
            {
                col.setWidth(14);
            }
            else if (nCol == eColTraceDefines.colBSR.ordinal())
            {
                col.setWidth(14);
            }
            else if (nCol == eColTraceDefines.colInstruct.ordinal())
            {
                col.setWidth(14);
            }
            addColumn(nCol, col);
            nCol++; // column index for insertion

            nHdr++; // next string to load
        }

        if (m_MCHPMemoryProgram instanceof MCHPMemory)
        { // word geometry comes from program memory
            cWordSize =  m_MCHPMemoryProgram.m_ulWordSize;
            cWordIncr =  m_MCHPMemoryProgram.m_ulWordIncrement;
        }

        return true;
    }

    boolean DEBUG_BUFFER_SUB = false;
    String strNA = "  NA";
    // repaint table line. requires layout geometry before paint
    @Override
    boolean UpdateLine(final int nRow)
    {
        int LAST_COL = getColumnCount();

        String CellText = new String();
        byte[] buffer = new byte[8];
        // Byte offset of this row's record: the row's distance from m_TraceBufferFrom times the
        // record length.
        int traceBufIndex   = (nRow - m_TraceBufferFrom) * m_TraceRecordLength;

        // A row past the loaded window is not clamped to the last record. The method returns false
        // and leaves that row's cells as they were.
        if (traceBufIndex >= m_TraceBufferSize)
        { // row lies beyond the loaded trace buffer
            if (DEBUG_BUFFER_SUB)
            {
                String debugMessage = String.format("TModelTraceRealICEME2:UpdateLine:Index > Size %d %d %d %d",nRow,traceBufIndex,m_TraceBufferFrom,m_TraceBufferSize);
                System.out.println(debugMessage);
            }
            return false; // return failed, no other processing can be done on this row
        }
        // Byte 4 of the record is the trace type, tested below for the ME2 overflow marker.
        int traceType = m_TraceBuffer[traceBufIndex + 4];
        for(int K =0; K < cWordSize; K++)
        {
            buffer[K] = m_TraceBuffer[K+traceBufIndex];
        }
        // Only the first cWordSize bytes form the address, least significant first. With cWordSize
        // 4 and bytes 0x10 0x20 0x00 0x9D, the address is 0x9D002010.
        long virtualAddress = ConvUtils.BytesToNumber(buffer, 0 ,cWordSize, ConvUtils.eByteOrder.LSB);
        long op1 = 0;
        long op2 = 0;
        long lPhysAddress = getPhysicalAddress( virtualAddress );
        if (DEBUG_BUFFER_SUB)
        {
            if (m_LastAddress == virtualAddress) {
                String debugMessage = String.format("TModelTraceRealICEME2:UpdateLine:Same Address %X Row %d %d %d",virtualAddress,nRow,traceBufIndex,m_TraceBufferSize);
                System.out.println(debugMessage);
            }
            m_LastAddress = virtualAddress;
        }
        if (m_MCHPMemoryProgram instanceof MCHPMemory) {
            MCHPMemory pram = m_MCHPMemoryProgram;
            PhysicalMemory mem = pram.getMemory().GetPhysicalMemory();

            // An address outside program memory skips both reads, so both opcode words stay zero.
            if (!(mem.IsValidAddress(lPhysAddress) )) {
                mem = null;
                op1 = op2 = 0;
            }

            if (mem instanceof PhysicalMemory) { // may be null
                try {
                    if (mem.IsValidAddress(lPhysAddress)) {
                        // op1 is the word at the traced address and op2 is the word cWordIncr
                        // further on. Each is read only if its own address is valid, so a valid
                        // first word followed by an invalid second one leaves op2 at zero.
                        op1 = mem.ReadWord(lPhysAddress);
                    }
                    if (mem.IsValidAddress(lPhysAddress + cWordIncr)) {
                        op2 = mem.ReadWord(lPhysAddress + cWordIncr);
                    }
                } catch (ArrayIndexOutOfBoundsException aobex) {
                    // An out-of-range read is logged, and any word already read is kept.
                    System.out.println("TModelTraceRealICEME2:ReadWord " + lPhysAddress);
                }
            }
        }
        boolean me2Overflow = false;
        // The overflow marker counts only in ME2 sub-select mode. In other modes, type 0x66 rows
        // decode as normal instructions.
        if (m_TraceSubSelect == StreamingDataEnums.eSDTraceSubselect.SD_TRACE_SUBSELECT_ME2) {
                if (  traceType == 0x66 ) // me2 overflow
                {
                    me2Overflow = true;
                    // Bank state is dropped at an overflow, so the rows that follow see an unknown
                    // bank (-1).
                    cBSRbank = -1;
                }
        }
        ArrayList<TCellData> rowData = null;
        if (m_MD instanceof TableModelALDataCache)
        {
            rowData = m_MD.getCachedRow(nRow);
        }

        for (int nCol = 0; nCol < LAST_COL; nCol++) {
            TCellData tcd;
            if (rowData instanceof ArrayList<?>)
            { // rowData is type java.util.ArrayList
                tcd = (nCol < rowData.size()) ? rowData.get(nCol) : null;
            } else
            { // rowData is an object of a different type
                tcd = getCellData(nRow, nCol);
            }
            if (tcd == null) { // indication the cache is not sized OK will result in a late NPE or an error dialog. trap here.
                if (DEBUG) {
                    System.out.println("TModelTraceRealICEME2:UpdateLine:reSizeCache " + nRow);
                }
                continue; // abnormal condition
            }
            tcd.setCellColorDefaults();

            if (nCol == eColTraceDefines.colLine.ordinal()) {
                CellText = String.format("%6d", (nRow + 1));
            } else if (nCol == eColTraceDefines.colAddress.ordinal()) {
                CellText = formatAddress(virtualAddress);
                tcd.setValue(virtualAddress);
                if (me2Overflow) {
                    // The address has already been stored as the cell value, so the cell still
                    // carries it while its text shows NA.
                    CellText = strNA;
                }
            } else if (nCol == eColTraceDefines.colOpcode.ordinal()) {
                if (me2Overflow) {
                    CellText = strNA; // No assembly
                    tcd.setCellColorChanged();
                } else {
                    // Builds a format such as 0x%08X for cWordSize 4, so op1 0x1234 shows as
                    // 0x00001234.
                    String szFormat = String.format("0x%c0%dX", '%', cWordSize << 1); // hex digits: two per byte
                    CellText = String.format(szFormat, op1);
                }
            } else if (nCol == eColTraceDefines.colLabel.ordinal()) {
                if (me2Overflow) {
                    CellText = String.format("ME2 Trace OverFlow"); // No assembly
                    tcd.setCellColorChanged();
                } else {
                    CellText = getLabelSymbol(virtualAddress);
                }
            } else if (nCol == eColTraceDefines.colInstruct.ordinal()) {
                if (me2Overflow) {
                    CellText = String.format("...resynchronizing..."); // No assembly
                    tcd.setCellColorChanged();
                } else {
                    CellText = getDisAssemblyOrIntVector(virtualAddress, op1, op2);
                    if (c_USE_BANK_REG)
                    {
                        // cBSRbank is -1 after an overflow, a reload or a backward scroll, and
                        // such rows get the no-bank highlight.
                        if (-1 == cBSRbank)
                        {
                            tcd.setCellColorTraceNoBank(); // show cell highlight in unknown bank case
                        } else
                        {
                            tcd.setCellColorDefaults();
                        }
                    }
                }
            } else if (c_USE_BANK_REG_COLUMN) {
                if (nCol == eColTraceDefines.colBSR.ordinal()) {
                    if (-1 == cBSRbank) {
                        CellText = strNA;
                    } else {
                        // The bank number is right-aligned in three characters, so bank 5 shows as
                        // "  5".
                        CellText = String.format("%3d", cBSRbank);
                    }
                }
            }

            tcd.setText(CellText);
        }
        return true;
    } // eom UpdateLine

    @Override
    public boolean updateFromObserverLoader() {
        // A reload starts the trace over, so bank state from earlier data is discarded before the
        // interfaces refresh.
        cBSRbank  = -1;
        updateInterfaces();
        // Returns the base class's debug-run flag, not a success result.
        return this.m_bDebugRun;
    }

    // Overridden for Trace in case of modification. BSR state must be recalculated for scroll up.
    // repaint the whole table # the scrollbar was moved: recache the table rows from the ThumbPos
    @Override
    public boolean updateFromScrollBar(int nScrollThumbPos, boolean bAttach) {
        int firstRow = m_cacheFirstRow; // Trace BSR only known for forward traverse
        boolean bRefresh = calcRowsToCache(nScrollThumbPos, false);
        if (DEBUG) {
            String dbgStr = String.format("TModelTraceRealICEME2:updateFromScrollBar ThumbRow %d  cacheFirstRow %d cacheLastRow %d",nScrollThumbPos,m_cacheFirstRow,m_cacheLastRow);
            System.out.println(dbgStr);
        }
        // A backward move means rows are redrawn out of forward order, so the tracked bank no
        // longer holds. For example, a first row moving from 200 to 150 resets it, while 200 to
        // 250 keeps it.
        if (m_cacheFirstRow < firstRow)
        {
            cBSRbank  = -1; // Trace BSR only known for forward traverse
        }
        if (bRefresh) {// recalc rows to cache, update the cache, fire cache changed
            // Lines are redrawn only when calcRowsToCache reports a changed range. The method
            // returns true either way.
            invokeUpdateLines();
        }

        return true;
    }
}
