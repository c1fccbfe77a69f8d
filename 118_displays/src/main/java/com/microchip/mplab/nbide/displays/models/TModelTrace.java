/*
 * Shows trace records in a three-column table of line number, address and value, with each cell
 * decoded from the raw trace byte buffer held by the base class. The constructor builds the
 * columns, zeroes the row count, installs the model and locks column order. UpdateLine then
 * decodes one fixed-length record per row into its cells, reading them from the row cache when one
 * is present.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.ArrayList;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class TModelTrace extends TModelTraceBase {

    enum eColTraceDefines {
        colLine,
        colAddress,
        colValue,
        colLast
    };

    public TModelTrace(JXTable jtable, Assembly session, TableModelKind tableKind ) {
        super(jtable, session, tableKind);
        boolean bRet = initColumnDataTrace();
        if( bRet )
        {
            m_nRowCount = 0;
        }
        setTableModel();
        setReorderingAllowed(false);
    }

    @Override
    public boolean deInit()
    {
        super.deInit();
        return true;
    }

    /**
     * Clears any existing columns, then adds one column per header in order. This makes each
     * column index equal the eColTraceDefines ordinal that UpdateLine compares against.
     */
    private boolean initColumnDataTrace()
    {
        m_TableKind.getModelKind();

        String[] text = new String[3];
        text[0] = BundleMessages.getBundleMessage("Column_Header_Line", "Line");
        text[1] = BundleMessages.getBundleMessage("Column_Header_Address", "Address");
        text[2] = BundleMessages.getBundleMessage("Column_Header_Value", "Value");

        String[] colHeaders = {text[0], text[1], text[2]};

        clearAllColumns();

        int nCol = 0;
        int nHdr = 0;
        for( String s : colHeaders )
        {
            TableColumnExt col = new TableColumnExt();
            col.setResizable(true);
            col.setVisible(true);
            col.setHeaderValue(s);

            if( nCol == eColTraceDefines.colLine.ordinal() ) {
                col.setWidth(14);
            }
            else if( nCol == eColTraceDefines.colAddress.ordinal() )
            {
                col.setWidth(14);
            }
            else if( nCol == TModelFileSymbol.eColFileSymbolDefines.colHex.ordinal() )
            {
                col.setSortable(false);
                // The width is at least 4, and otherwise two characters per byte of the word size
                // plus one; for example, a word size of 4 gives 9.
                col.setWidth( Math.max(4, (getWordSize()*2+1)) );
            }

            addColumn(nCol, col);
            nCol++;
            nHdr++;
        }

        return true;
    }

    @Override
    boolean UpdateLine(int nRow)
    {
        int LAST_COL = getColumnCount();
        String CellText="";

        byte[] buffer = new byte[8];

        int startValueIndex = 5;
        int endValueIndex = 13;

        int traceBufIndex = (nRow-m_TraceBufferFrom) * m_TraceRecordLength;
        if( traceBufIndex >= m_TraceBufferSize )
        {
            traceBufIndex = m_TraceBufferSize - m_TraceRecordLength;
        }
        int type = m_TraceBuffer[traceBufIndex + 4];

        TCellData tcd;
        ArrayList<TCellData> rowData = null;
        if( m_MD instanceof TableModelALDataCache){
            rowData = m_MD.getCachedRow(nRow);
        }
        for( int nCol = 0; nCol < LAST_COL; ++nCol )
        {
            // Uses the cached row when the cache exists. A row shorter than the column count
            // yields null cells, which are skipped.
            if( rowData instanceof ArrayList) {
                tcd = (nCol < rowData.size()) ? rowData.get(nCol) : null;
            } else {
                tcd = getCellData(nRow, nCol);
            }
            if( tcd == null ) {
                if( DEBUG ) {
                    System.out.println("TModelTrace:UpdateLine:reSizeCache " + nRow);
                }
            } else {
                tcd.setCellColorDefaults();
                if( nCol == eColTraceDefines.colLine.ordinal() ) {
                    // Line numbers are shown one-based and padded to six places.
                    CellText = String.format("%6d", nRow + 1);
                } else if( nCol == eColTraceDefines.colAddress.ordinal() ) {
                    int size = 4;
                    for( int K = 0; K < size; K++ ) {
                        buffer[K] = m_TraceBuffer[traceBufIndex + K];
                    }
                    // The first four record bytes are read least significant first; for example,
                    // 10 20 00 00 gives 0x2010. The number is stored as the cell value as well as
                    // the text.
                    long rowAddress = ConvUtils.BytesToNumber(buffer, 0, size, ConvUtils.eByteOrder.LSB);
                    CellText = formatAddress(rowAddress);
                    tcd.setValue(rowAddress);
                } else if( nCol == eColTraceDefines.colValue.ordinal() ) {
                    int J = 0;
                    // Copies record bytes 5 through 12, exactly eight bytes, filling the buffer
                    // for FormatData.
                    for( int K = startValueIndex; K < endValueIndex; K++ ) {
                        buffer[J]= m_TraceBuffer[traceBufIndex + K];
                        J++;
                    }
                    CellText = FormatData(type, buffer);
                }

                tcd.setText(CellText);
            }
        } // for nCol

        return true;
    } // UpdateLine
}
