/*
 * Table model for a PIC18 simulator trace view. The constructor builds ten fixed columns and then
 * binds the model to the trace file. UpdateLine fills one row's cells with text, taken either from
 * a cached row or from getCellData. Every cell reads the shared trace record
 * m_SimTraceBufferElements as it stands, because UpdateLine never selects a record by nRow. Status
 * bits in that record, and in the following row's status, decide whether a column shows data, a
 * symbol, "W" or dashes.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.ArrayList;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class TModelTraceSim18 extends TModelTraceBase {                         // Model specific to PIC18
    
    // Constants for columns by name
    enum eColTraceDefines
    {
        /**
         * Each ordinal is a column index, so this order must match the header order built in
         * initColumnDataTrace; colLast (10) equals the column count.
         */
        colLine, colAddress, colOpcode, colLabel, colInstruct, 
        colSrcAddr, colSrcData, colDstAddr, colDstData, 
        colTraceTime, colLast;
    };       
    final String m_AddrMIPS = "--------";
                                            
    static boolean bNextDataInvalid = false;

    /**
     * Runs the base cleanup, then reports success regardless of what the base call returned.
     */
    @Override
    public boolean deInit()  {
        super.deInit();
        return true;
    }
    
    public TModelTraceSim18(JXTable table, Assembly session, TableModelKind tableKind) { 
        super(table, session, tableKind);
        
        // initColumnDataTrace only returns true, so the row count is always reset to 0 here.
        boolean bRet = initColumnDataTrace();                           // All the headers and columns
        if (bRet) m_nRowCount = 0;                                      // Initial table size
        setTableModel();
        
        setReorderingAllowed(false);                                    // Do not allow column flipping
        updateTraceFile();                                              // Bind to trace file
    }


    /**
     * Builds localized headers, with English fallbacks, in enum order and adds one TableColumnExt
     * per header at the matching index; always returns true.
     */
    private boolean initColumnDataTrace()  {  
        boolean bRet = true;
        m_TableKind.getModelKind();
        
        String text[] = new String[12]; // 10 columns + 2 spare
        text[0] = BundleMessages.getBundleMessage("Column_Header_Line", "Line");
        text[1] = BundleMessages.getBundleMessage("Column_Header_Address", "Address");
        text[2] = BundleMessages.getBundleMessage("Column_Header_Trace_Op", "Op");
        text[3] = BundleMessages.getBundleMessage("Column_Header_Label", "Label");
        text[4] = BundleMessages.getBundleMessage("Column_Header_Instruction", "Instruction");
        text[5] = BundleMessages.getBundleMessage("Column_Header_Src_Addr", "SA");
        text[6] = BundleMessages.getBundleMessage("Column_Header_Src_Data", "SD");
        text[7] = BundleMessages.getBundleMessage("Column_Header_Dst_Addr", "DA");
        text[8] = BundleMessages.getBundleMessage("Column_Header_Dst_Data", "DD");
        text[9] = BundleMessages.getBundleMessage("Column_Header_TraceCycles", "Cycles");
        
        String colHeaders[] = new String[]{text[0],text[1],text[2],
                                        text[3],text[4],text[5],
                                        text[6],text[7],text[8],
                                        text[9]};
        
        // Existing columns are removed first, so a rebuild never leaves stale columns ahead of the
        // new indices.
        clearAllColumns(); 

        int nCol = 0; int nHdr = 0;                                 // index column, index header
        for(String s : colHeaders) {                                // each column
            TableColumnExt col = new TableColumnExt();
            // Every column starts 14 wide, resizable and visible; the branches below only override
            // width, and disable sorting on the opcode column.
            col.setResizable(true); col.setVisible(true); col.setWidth(14);   
            col.setHeaderValue(s);
        
            if (nCol == eColTraceDefines.colLine.ordinal()) {
                col.setWidth(24);
            } else if (nCol == eColTraceDefines.colAddress.ordinal()) {
                col.setWidth(14);   // 4 chars
            } else if (nCol == eColTraceDefines.colOpcode.ordinal()) {
                col.setSortable(false); col.setWidth(14);
            } else if (nCol == eColTraceDefines.colLabel.ordinal()) {
                col.setWidth(24);
            } else if (nCol == eColTraceDefines.colInstruct.ordinal()) {
                col.setWidth(34);
            }
        
            addColumn(nCol, col);
            nCol++; nHdr++;
        } // end each column
  
        return bRet;
    } // end initColumnDataTrace()



    @Override
    boolean UpdateLine(int nRow) {
        int nCol, LAST_COL;
    
    // Trace buffer specific, load only as needed
        long    cycleCount, srcAddr, srcData, dstAddr, dstData;

        String  szFormat, CellText = "";
    
    // Data fields supplied to renderers, reset when row changes
        long  lPhysAddress = 0, lStatus = 0;
        
        LAST_COL = this.getColumnCount();
        TCellData tcd;
    
        long    FirstOpcode, SecondOpcode;
    
        // For a row past the row count, address and status stay 0, so the address shows "0000" and
        // every status-driven column takes its empty branch.
        if (nRow < m_nRowCount) {
            lPhysAddress    = m_SimTraceBufferElements.pmAddress;   // 64bit long
            lStatus         = m_SimTraceBufferElements.status;
        }
    
        CellText = "";
        
    // Loop through the row's columns, supply data to the renderer for each cell
         ArrayList<TCellData> rowData = null;
        // Only a TableModelALDataCache supplies a whole cached row; any other model is asked cell
        // by cell.
        if (m_MD instanceof TableModelALDataCache) 
            rowData = m_MD.getCachedRow(nRow);

        for (nCol =0; nCol<LAST_COL; nCol++) {
            // A cached row shorter than the column count yields null for the missing columns, and
            // those cells are skipped.
            if (rowData instanceof ArrayList<?>) tcd = (nCol < rowData.size()) ? rowData.get(nCol) : null;   // Utilize the cached row data
            else tcd = getCellData(nRow, nCol);

            if (tcd == null) {
                if (DEBUG) System.out.println("TModelTraceSim18:UpdateLine:reSizeCache " + nRow);
            } else {
                tcd.setCellColorDefaults();
                if (nCol == eColTraceDefines.colLine.ordinal()) {
                    // Numbers rows relative to the last one: with 100 rows, row 99 shows 0 and row
                    // 0 shows -99.
                    int line = -m_nRowCount + nRow + 1;
                    CellText = String.format("%6d", line);

                } else if (nCol == eColTraceDefines.colAddress.ordinal()) {
                    CellText = String.format("%04X", lPhysAddress);
                    tcd.setValue(lPhysAddress);

                } else if (nCol == eColTraceDefines.colOpcode.ordinal()) {
                    // Builds a format of twice the word size in hex digits, so a word size of 2
                    // gives "%04X" and pmData 0x0E05 prints "0E05".
                    szFormat = String.format("%c0%dX",'%',(m_MCHPMemoryProgram.m_ulWordSize<<1));
                    CellText = String.format(szFormat, m_SimTraceBufferElements.pmData & 0xFFFFFFL);

                } else if (nCol == eColTraceDefines.colLabel.ordinal()) {
                    // When the next row's status has bit 0 set and bit 3 clear, the label is left
                    // blank. Otherwise the symbol lookup is tried first and the internal label
                    // list second.
                    if ((1 == (m_NextRowStatus  & 0x01)) && 
                        (0x08 != (m_NextRowStatus & 0x08))) {
                        CellText = "";
                    } else {                                            
                        CellText = getLabelSymbol(lPhysAddress);        // Try to get label
                        if (CellText.isEmpty()) {                       // did we get a label?
                            CellText = TranslatorGetLabel(lPhysAddress);// Try internal list
                        }
                    }

                } else if (nCol == eColTraceDefines.colInstruct.ordinal()) {
                    boolean bTranslate = false;
                    // Status bit 3 marks a table access: with all of bits 4 to 6 set, for example
                    // 0x78, it is a read, and 0x18 is a write. Only rows without bit 3 are
                    // disassembled.
                    if (0x08 == (lStatus & 0x08)) {                     // Table read or write?
                        if (0x70 == (lStatus & 0x70))  CellText = "(Table Read)";
                        else  CellText = "(Table Write)";
                
                    } else 
                        bTranslate = true;                              // Neither table read/write

                    if (bTranslate) {
                        // The next row's opcode is passed as a possible second instruction word.
                        // The last row has no next row, so a fixed 0xF000 is used instead.
                        FirstOpcode  = m_SimTraceBufferElements.pmData & 0xFFFF;
                        if ((nRow+1) < m_nRowCount) 
                            SecondOpcode = m_NextRowOpcode & 0xFFFF;
                        else 
                            SecondOpcode = 0xF000; //NOP_2ND_WORD;
                        CellText = getDisAssemblyOrIntVector(lPhysAddress,FirstOpcode,SecondOpcode);
                    }
                } else if (nCol == eColTraceDefines.colSrcAddr.ordinal()) { // this is for 18Fxxx
                    // Bit 11 shows a source address, named by symbol when one exists. Failing
                    // that, bit 8 means the W register, so status 0x0100 prints "W".
                    if (0x0800 == (lStatus & 0x0800)) {                 // Check SRC data next
                        srcAddr = m_SimTraceBufferElements.dmSrcAddress;
                        CellText = TranslatorGetSymbol(srcAddr);        // Try to get a symbol
                        if (CellText.isEmpty()) {                       // did we get a symbol?
                            CellText = String.format("%04X", srcAddr);  // use the address
                        }
                    } else if (0x100 == (lStatus & 0x100))
                        CellText = "W";
                    else
                        CellText = "----";
                
                } else if (nCol == eColTraceDefines.colSrcData.ordinal()) {
                    // Source data appears only under bit 11, as its low byte in two hex digits.
                    if (0x0800 == (lStatus & 0x0800)) {
                        srcData = m_SimTraceBufferElements.dmSrcData;
                        CellText = String.format("%02X", srcData & 0xFF);
                    } else
                        CellText = "--";
                
                } else if (nCol == eColTraceDefines.colDstAddr.ordinal()) {
                    // Bit 13 selects a destination address, printed as 16-bit hex if no symbol
                    // matches, and bit 8 again prints "W".
                    if (0x2000 == (lStatus & 0x2000)) {                 // Check DST data next
                        dstAddr = m_SimTraceBufferElements.dmDstAddress;
                        CellText = TranslatorGetSymbol(dstAddr);        // Try to get a symbol
                        if (CellText.isEmpty())                         // did we get a symbol?
                            CellText = String.format("%04X", dstAddr & 0xffff);
                    } else if (0x100 == (lStatus & 0x100))
                        CellText = "W";
                    else
                        CellText = "----";
 
                } else if (nCol == eColTraceDefines.colDstData.ordinal()) {
                    // Destination data shows under bit 13 or bit 8, so a W destination such as
                    // status 0x0100 still prints the low byte of dmDstData.
                    if ((0x2000 == (lStatus & 0x2000)) || (0x100 == (lStatus & 0x100))) {
                        dstData = m_SimTraceBufferElements.dmDstData;
                        CellText = String.format("%02X", dstData & 0xFF);
                    } else
                        CellText = "--";
                
                } else if (nCol == eColTraceDefines.colTraceTime.ordinal()) {
                    // The cycle count is passed to WriteTime, which produces the shown text.
                    cycleCount =  m_SimTraceBufferElements.cycleCount;
                    CellText = this.WriteTime(cycleCount);
                } 
                tcd.setText(CellText);
            } // endif cellData not null
        } // end each column
    
    
    
        return true;                                                    // exit after all cols
    } // end TModelTraceSim18::UpdateLine

}
