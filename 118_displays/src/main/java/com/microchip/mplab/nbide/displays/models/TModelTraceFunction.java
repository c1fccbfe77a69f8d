/*
 * Shows function trace records in a six-column table. The address decoded from each row is
 * resolved to a function name through the translator. Each function's address span is cached in
 * m_FunctionMapping, so later addresses inside a known span skip the lookup. updateInterfaces
 * installs a fresh empty map before the base update runs. processFunctionProfileDetails walks the
 * streaming trace file entries, decoding an address and a sample count from each and resolving
 * names through the same cache.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class TModelTraceFunction extends TModelTraceBase {

    /**
     * Keyed by function name, and each value holds an inclusive start and last address. It stays
     * null until updateInterfaces runs, and getFunctionNameFromAddress dereferences it without a
     * check.
     */
    Map<String, FunctionMapping> m_FunctionMapping;

    /**
     * A single cached function span, where both address bounds are inclusive.
     */
    private class FunctionMapping {

        public String cFuntionName;
        public long cStartAddress;
        public long cEndAddress;
    };


    enum eColTraceDefines {
        colLine,
        colAddress,
        colFunction,
        colEntryTime,
        colExitTime,
        colTime,
        colLast
    };

    public TModelTraceFunction(JXTable jtable, Assembly session, TableModelKind tableKind ) {
        super(jtable, session, tableKind);
        boolean bRet = initColumnDataTrace();
        if( bRet )
        {
            m_nRowCount = 0;
        }
        m_expectedBufferLength = 13;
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
     * Columns are added in eColTraceDefines order, so the index equals the ordinal. Every column
     * gets width 14, and only Function is made unsortable.
     */
    private boolean initColumnDataTrace()
    {
        m_TableKind.getModelKind();

        String[] text = new String[6];
        text[0] = BundleMessages.getBundleMessage("Column_Header_Line", "Line");
        text[1] = BundleMessages.getBundleMessage("Column_Header_Address", "Address");
        text[2] = BundleMessages.getBundleMessage("Column_Header_Function", "Function");
        text[3] = BundleMessages.getBundleMessage("Column_Header_EntryTime", "Entry Time");
        text[4] = BundleMessages.getBundleMessage("Column_Header_Exit", "Exit Time");
        text[5] = BundleMessages.getBundleMessage("Column_Header_Time", "Time");

        String[] colHeaders = {text[0], text[1], text[2], text[3], text[4], text[5]};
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
            } else if( nCol == eColTraceDefines.colAddress.ordinal() ) {
                col.setWidth(14);
            } else if( nCol == eColTraceDefines.colFunction.ordinal() ) {
                col.setSortable(false);
                col.setWidth( 14 );
            } else if( nCol == eColTraceDefines.colEntryTime.ordinal() ) {
                col.setWidth( 14 );
            } else if( nCol == eColTraceDefines.colExitTime.ordinal() ) {
                col.setWidth( 14 );
            } else if( nCol == eColTraceDefines.colTime.ordinal() ) {
                col.setWidth( 14 );
            }

            addColumn( nCol, col );
            nCol++;
            nHdr++;
        }

        return true;
    }

    /**
     * Resets the function name cache before updating the interfaces.
     *
     * @return the result of the base class update
     */
    @Override
    protected synchronized boolean updateInterfaces() {
        // The old map is emptied before it is replaced. instanceof is false for null, so the first
        // call simply creates the map.
        if( m_FunctionMapping instanceof HashMap ) {
            m_FunctionMapping.clear();
            m_FunctionMapping = null;
        }

        m_FunctionMapping = new HashMap<String, FunctionMapping>();
        return super.updateInterfaces();
    }

    /**
     * Returns the entry count reported by the trace file, or 0 when there is no trace file
     * interface. Entries are read one at a time into a 32-byte buffer, and an entry whose read
     * returns 0 or less is skipped.
     */
    long processFunctionProfileDetails() {
        long processedCount = 0;
        long entryCount = 0;
        boolean goodRecords = true;

        // Read streaming trace formatted data
        if( m_TFAI == null ) {
            return processedCount;
        }

        StreamingDataEnums.eSDTraceFileSourceSelect debugToolType = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE;

        entryCount = m_TFAI.getTraceFileEntryCount(debugToolType);

        // get the extended data format
        m_TFAI.getTraceFileExtendedDataFormat(debugToolType);

        byte[] dstBuf = new byte[32];
        long sampleCount = 0;

        for( long J = 0; J < entryCount; J++) {
            int lineNumber = (int) J;
            if( m_TFAI.getTraceFileEntry(debugToolType, dstBuf, 0, J, 1) > 0) {
                // Bytes 0 to 7 form a 64-bit little-endian address, and bytes 8 to 15 form the
                // count. Each byte is masked first so it does not sign-extend; for example, 0xFF
                // in byte 0 adds 255, not -1.
                long address = ((dstBuf[0] & 0xFFL) | ((long) (dstBuf[1] & 0xFF) << 8) | ((long) (dstBuf[2] & 0xFF) << 16) | ((long) (dstBuf[3] & 0xFF) << 24) | ((long) (dstBuf[4] & 0xFF) << 32) | ((long) (dstBuf[5] & 0xFF) << 40) | ((long) (dstBuf[6] & 0xFF) << 48) | ((long) (dstBuf[7] & 0xFF) << 56));
                long count = ((dstBuf[8] & 0xFFL) | ((long) (dstBuf[9] & 0xFF) << 8) | ((long) (dstBuf[10] & 0xFF) << 16) | ((long) (dstBuf[11] & 0xFF) << 24) | ((long) (dstBuf[12] & 0xFF) << 32) | ((long) (dstBuf[13] & 0xFF) << 40) | ((long) (dstBuf[14] & 0xFF) << 48) | ((long) (dstBuf[15] & 0xFF) << 56));
                sampleCount += count;
                // This lookup fills the function span cache ahead of any row display.
                getFunctionNameFromAddress(address);
                Long.valueOf(address).toString();
                Long.valueOf(count).toString();
            }
        }

        return entryCount;
    }

    /**
     * This is being called for each dirty row of memory as a means of updating any dirty cells of data
     */
    @Override
    boolean UpdateLine(int nRow)
    {
        int LAST_COL = getColumnCount();
        String CellText="";

        byte[] buffer = new byte[8];

        int startValueIndex = 8;
        int endValueIndex = 15;

        int traceBufIndex = (nRow-m_TraceBufferFrom) * m_TraceRecordLength;
        if( traceBufIndex >= m_TraceBufferSize )
        {
            traceBufIndex = m_TraceBufferSize - m_TraceRecordLength;
        }
        int type = m_TraceBuffer[traceBufIndex + 4];

        long rowAddress = 0;
        long virtualAddress = 0;

        StreamingDataEnums.eSDTraceFileSourceSelect debugToolType = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE;
        m_TFAI.getTraceFileEntryCount(debugToolType);

        // get the extended data format
        StreamingDataExtendedFormatInfo sdefi = m_TFAI.getTraceFileExtendedDataFormat(debugToolType);
        sdefi.cTraceSourceSelect.getValue();
        sdefi.cTraceSelect.getValue();
        sdefi.cSubselect.getValue();
        sdefi.cRecordFormat.getValue();

        TCellData tcd;
        ArrayList<TCellData> rowData = null;
        if( m_MD instanceof TableModelALDataCache){
            rowData = m_MD.getCachedRow(nRow);
        }
        for( int nCol = 0; nCol < LAST_COL; ++nCol )
        {
            if( rowData instanceof ArrayList ) {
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
                // The text is reset for each cell, so the entry, exit and time columns, which have
                // no branch, show empty text.
                CellText = "";

                if( nCol == eColTraceDefines.colLine.ordinal() ) {
                    CellText = String.format("%6d", nRow + 1);
                } else if( nCol == eColTraceDefines.colAddress.ordinal() ) {
                    int size = 4;
                    for( int K = 0; K < size; K++ ) {
                        buffer[K]= m_TraceBuffer[traceBufIndex + K];
                    }
                    rowAddress = ConvUtils.BytesToNumber(buffer, 0, size, ConvUtils.eByteOrder.LSB);
                    CellText = formatAddress(rowAddress);
                    tcd.setValue(rowAddress);
                } else if( nCol == eColTraceDefines.colFunction.ordinal() ) {   // Function
                    // Look up the function containing the row address
                    CellText = getFunctionNameFromAddress(rowAddress);
                    // The name is null when there is no translator or the lookup failed, and it is
                    // shown as an empty cell.
                    if( CellText == null) {
                        CellText = "";
                    }
                }

                tcd.setText(CellText);
            }
        } // for nCol

        return true;
    } // UpdateLine

    // A course grained hashmap to reduce the number of hits to the DB for address to function mapping
    private String getFunctionNameFromAddress(long lAddress) {
        String fn = null;

        if( m_FunctionMapping.isEmpty() == false ){
            // First look for the match in the map
            Iterator<Map.Entry<String, FunctionMapping>> it = m_FunctionMapping.entrySet().iterator();
            while (it.hasNext() ) {
                Map.Entry<String, FunctionMapping> pairs = it.next();
                FunctionMapping fm = pairs.getValue();

                if( lAddress >= fm.cStartAddress && lAddress <= fm.cEndAddress ) {
                    return fm.cFuntionName.substring(0);
                }
            }
        }

        // Miss search the DB and create a new map entry
        try{
            if( m_Translator instanceof ITranslator) {
                ITranslator.FunctionScopeInfo fsi = m_Translator.getFunctionScopeInfo(lAddress);

                String s = fsi.funcName;
                if( m_FunctionMapping.containsKey(s) == false ) {
                    FunctionMapping fm = new FunctionMapping();
                    fm.cFuntionName = s.substring(0);
                    fm.cStartAddress = fsi.addrStart;
                    fm.cEndAddress = fsi.addrLast;
                    fn = fm.cFuntionName.substring(0);
                    m_FunctionMapping.put(fn, fm);
                } else {
                    fn = s.substring(0);
                }
            }
        }catch(Exception e){
            System.out.println("### DEBUG e=" + e.toString());
        }

        return fn;
    }

}
