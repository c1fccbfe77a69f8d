/*
 * Turns Real ICE trace records into a three-column table of line number, address and value. The
 * constructor builds the columns, sets the expected record length to 13 bytes and has the base
 * class load the trace file. UpdateLine is then called for each visible row: it finds that row's
 * record in the shared trace buffer and fills the row's cells. Each record holds a 4-byte
 * little-endian address in bytes 0 to 3, a type byte at offset 4 and 8 value bytes at offsets 5 to
 * 12.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.ArrayList;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class TModelTraceRealICE extends TModelTraceBase {

    /**
     * Bytes per trace record: 4 address bytes, 1 type byte and 8 value bytes. UpdateLine's value
     * range of 5 to 13 ends exactly at this size.
     */
    static final int RI_TRACE_ENTRY_SIZE = 13;
    /**
     * The ordinals are used as column indices, so this order must match the header array in
     * initColumnDataTrace and the branches in UpdateLine.
     */
    enum eColTraceDefines {
        colLine                  // line number
        ,colAddress               // 01 address
        ,colValue                 // 02 Value
        , colLast
    }

    public TModelTraceRealICE(final JXTable table, final Assembly session, final TableModelKind tableKind) {
        super(table,session,tableKind);

        boolean bRet = initColumnDataTrace();
        if (bRet) {
            // The table starts with no rows.
            m_nRowCount = 0;
        }
        this.setTableModel();
        setReorderingAllowed(false);

        // This is set before updateTraceFile runs, so the load already sees the 13-byte record
        // size.
        m_expectedBufferLength = RI_TRACE_ENTRY_SIZE;
        updateTraceFile();
    }

    @Override
    public boolean deInit()
    {
        super.deInit();
        return true;
    }

    private boolean initColumnDataTrace() {
        m_TableKind.getModelKind();
        String[] colHeaders = {
            BundleMessages.getBundleMessage("Column_Header_Line", "Line")
            ,BundleMessages.getBundleMessage("Column_Header_Address", "Address")
            ,BundleMessages.getBundleMessage("Column_Header_Value", "Value")
        };
        // Existing columns are dropped first, so initialising again does not add a second set.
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
            else if (nCol == eColTraceDefines.colValue.ordinal()) {
                col.setSortable(false);
                col.setWidth(14);
            }
            addColumn(nCol, col);
            nCol++; // column index for insertion
            nHdr++; // next string to load
        }
        return true;
    }

    // repaint table line. requires layout geometry before paint
    @Override
    boolean UpdateLine(final int nRow)
    {
        int LAST_COL = getColumnCount();
        String CellText = "";
        byte[] buffer = new byte[8];
        int startValueIndex = 5;
        int endValueIndex   = 13;
        // Byte offset of this row's record within the buffered window. For example, with
        // m_TraceBufferFrom 100, a record length of 13 and nRow 102, the record starts at byte 26,
        // its type byte is at 30 and its value bytes are at 31 to 38.
        int traceBufIndex   = (nRow-m_TraceBufferFrom) * m_TraceRecordLength;
        if (traceBufIndex >= m_TraceBufferSize)
        { // handle edge case, where scroll hits the end, re-read the tail
            // With a 130-byte buffer and 13-byte records this falls back to offset 117, so the
            // last record is shown instead of reading past the array.
            traceBufIndex = m_TraceBufferSize - m_TraceRecordLength;
        }
        int type = m_TraceBuffer[traceBufIndex+4];
        ArrayList<TCellData> rowData = null;
        if (m_MD instanceof TableModelALDataCache)
        {
            // When the model data is a cache, the whole row is fetched once. Otherwise each cell
            // is looked up per column below.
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
                    System.out.println("TModelTrace:UpdateLine:reSizeCache "+ nRow);
                }
                continue; // abnormal condition
            }
            tcd.setCellColorDefaults();

            if (nCol == eColTraceDefines.colLine.ordinal()) {
                CellText = String.format("%6d", (nRow + 1) );
            } else if (nCol == eColTraceDefines.colAddress.ordinal()) {
                int size = 4;
                // Only buffer[0..3] are filled here. The value column later overwrites all 8
                // bytes, so the address bytes cannot leak into the value.
                for(int K =0, J=0; K < size; K++,J++) {
                    buffer[K] = m_TraceBuffer[K+traceBufIndex];
                }
                // The address is read least significant byte first.
                long rowAddress = ConvUtils.BytesToNumber(buffer, 0 ,size, ConvUtils.eByteOrder.LSB);
                CellText = formatAddress(rowAddress);
                tcd.setValue(rowAddress);
            } else if (nCol == eColTraceDefines.colValue.ordinal()) {
                for(int K =startValueIndex, J=0; K < endValueIndex; K++,J++) {
                    buffer[J] = m_TraceBuffer[K+traceBufIndex];
                }
                // FormatData reads the 8 value bytes according to the record's type byte, which
                // was read before the loop.
                CellText = FormatData(type, buffer);
            }

            tcd.setText(CellText);
        }
        return true;
    };
}
