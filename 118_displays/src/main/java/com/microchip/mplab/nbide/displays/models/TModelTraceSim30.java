/*
 * Table model for a dsPIC simulator trace view, with twelve columns that add X and Y source
 * operands. The constructor builds the columns, zeroes the row count, sets the model and binds to
 * the trace file. UpdateLine fills each cell of a row from the current trace record
 * m_SimTraceBufferElements, using a cached row when the model is a TableModelALDataCache.
 * Addresses and opcodes use 24 bits and data uses 16. The instruction column gives way to
 * table-read, PSV and forced-NOP markers chosen from this row's and the next row's status bits.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.ArrayList;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class TModelTraceSim30 extends TModelTraceBase {                         // Model specific to Dspic
    
    // Constants for columns by name
    enum eColTraceDefines
    {
        /**
         * Ordinals double as column indices and must follow the header order; colLast (12) equals
         * the column count.
         */
        colLine, colAddress, colOpcode, colLabel, colInstruct, 
        colSrcXAddr, colSrcXData, colSrcYAddr, colSrcYData, colDstAddr, colDstData, 
        colTraceTime, colLast;
    };            
    
    /**
     * initColumnDataTrace only returns true, so the row count always starts at 0 before the model
     * is set and the trace file bound.
     */
    public TModelTraceSim30(JXTable table, Assembly session, TableModelKind tableKind) { 
        super(table, session, tableKind);
        
        boolean bRet = initColumnDataTrace();                           // All the headers and columns
        if (bRet) m_nRowCount = 0;                                      // Initial table size
        setTableModel();
        
        setReorderingAllowed(false);                                    // Do not allow column flipping
        updateTraceFile();                                              // Bind to trace file
    }

    /**
     * Returns true whatever the base cleanup reports.
     */
    @Override
    public boolean deInit()  {
        super.deInit();
        return true;
    }


    /**
     * Creates the twelve columns from localized headers, with English fallbacks, at indices
     * matching the enum ordinals. Line and label are 24 wide, instruction 34, the rest 14, and
     * opcode is not sortable; always returns true.
     */
    private boolean initColumnDataTrace()  {  
        boolean bRet = true;
        m_TableKind.getModelKind();
        
        String text[] = new String[12]; // 12 columns
        text[0] = BundleMessages.getBundleMessage("Column_Header_Line", "Line");
        text[1] = BundleMessages.getBundleMessage("Column_Header_Address", "Address");
        text[2] = BundleMessages.getBundleMessage("Column_Header_Trace_Op", "Op");
        text[3] = BundleMessages.getBundleMessage("Column_Header_Label", "Label");
        text[4] = BundleMessages.getBundleMessage("Column_Header_Instruction", "Instruction");
        text[5] = BundleMessages.getBundleMessage("Column_Header_SrcX_Addr", "SXA");
        text[6] = BundleMessages.getBundleMessage("Column_Header_SrcX_Data", "SXD");
        text[7] = BundleMessages.getBundleMessage("Column_Header_SrcY_Addr2", "SYA");
        text[8] = BundleMessages.getBundleMessage("Column_Header_SrcY_Data2", "SYD");
        text[9] = BundleMessages.getBundleMessage("Column_Header_Dst_Addr", "DA");
        text[10] = BundleMessages.getBundleMessage("Column_Header_Dst_Data", "DD");
        text[11] = BundleMessages.getBundleMessage("Column_Header_TraceCycles", "Cycles");
        
        
        String colHeaders[] = new String[]{text[0],text[1],text[2],
                                        text[3],text[4],text[5],
                                        text[6],text[7],text[8],
                                        text[9],text[10],text[11]};
        
        // Clearing first keeps the indices passed to addColumn in step with the enum.
        clearAllColumns(); 

        int nCol = 0; int nHdr = 0;                                     // index column, index header
        for(String s : colHeaders) {                                    // each column
            TableColumnExt col = new TableColumnExt();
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
        }  
  
        return bRet;
    } // end initColumnDataTrace()




    @Override
    boolean UpdateLine(int nRow) {
        int nCol, LAST_COL;
    
    // Trace buffer specific, load only as needed
        long  cycleCount, srcAddr, srcData, dstAddr, dstData;
        long  srcYAddr, srcYData;

        String  CellText = "";
        String  strInstruction = "";

        int traceBufIndex;
    
    // Data fields supplied to renderers, reset when row changes
        long  lPhysAddress = 0, lStatus = 0;
        long  op1 = 0, op2 = 0;                                         // 24 bit instructions on this model
        
        LAST_COL = this.getColumnCount();
        TCellData tcd;
    
        long    FirstOpcode, SecondOpcode;

        
        traceBufIndex = (nRow - m_TraceBufferFrom) * m_TraceRecordLength;   // record length (items)
        if (traceBufIndex >= m_TraceBufferSize ) {                      // Range checking
            traceBufIndex = m_TraceBufferSize - m_TraceRecordLength;
        }        

        // Rows at or past the row count keep address and status at 0, which prints "000000" and
        // takes the dash branches for the X source and destination columns.
        if (nRow < m_nRowCount) {
            lPhysAddress    = m_SimTraceBufferElements.pmAddress;   // 64bit long
            lStatus         = m_SimTraceBufferElements.status;
        }
    
        CellText = "";

    // Loop through the row's columns, supply data to the renderer for each cell
        
         ArrayList<TCellData> rowData = null;
        // Without a data cache each cell comes from getCellData; a short cached row leaves the
        // missing cells null, and those are skipped.
        if (m_MD instanceof TableModelALDataCache) 
            rowData = m_MD.getCachedRow(nRow);

        for (nCol =0; nCol<LAST_COL; nCol++) {

            if (rowData instanceof ArrayList<?>) tcd = (nCol < rowData.size()) ? rowData.get(nCol) : null;   // Utilize the cached row data
            else tcd = getCellData(nRow, nCol);

            if (tcd == null) {
                if (DEBUG) System.out.println("TModelTraceSim30:UpdateLine:reSizeCache " + nRow);
            } else {
                tcd.setCellColorDefaults();
                if (nCol == eColTraceDefines.colLine.ordinal()) {
                    // The newest row is 0 and earlier rows count down: with 50 rows, row 10 shows
                    // -39.
                    int line = -m_nRowCount + nRow + 1;
                    CellText = String.format("%6d", line);
                } else if (nCol == eColTraceDefines.colAddress.ordinal()) {
                    // Only the low 24 bits are shown, so a physical address 0x1000200 prints
                    // "000200".
                    CellText = String.format("%06X", lPhysAddress & 0xFFFFFF);
                    tcd.setValue(lPhysAddress);
                
                } else if (nCol == eColTraceDefines.colOpcode.ordinal()) {
                    CellText = String.format("%06X", m_SimTraceBufferElements.pmData & 0xFFFFFFL);
                
                } else if (nCol == eColTraceDefines.colLabel.ordinal()) {
                    // Labels are always looked up here, first as a symbol and then in the internal
                    // list, unlike the PIC18 model, which blanks them for forced NOPs.
                    CellText = getLabelSymbol(lPhysAddress);
                    if (CellText.isEmpty()) CellText = TranslatorGetLabel(lPhysAddress);
                    
                } else if (nCol == eColTraceDefines.colInstruct.ordinal()) {
                    boolean bTranslate = false;
                    // A table access needs bits 4 to 6 set. A table access that is not a
                    // table read falls through to disassembly.
                    if (0x08 == (lStatus & 0x08) && 0x70 == (lStatus & 0x70)) {  // Table read?
                        if (0x70 == (lStatus & 0x70))  CellText = "(Table Read)";
                        else  CellText = "(Table Write)";
                    } else if (0x0400 == (m_NextRowStatus & 0x0400) && 0x08 != (lStatus & 0x08)) {
                        CellText = "(PSV Access)";                  // Psv Access
                    } else if ((1 == (m_NextRowStatus & 0x01)) && 0x08 != (lStatus & 0x08)) { 
                        CellText = "(Forced NOP)";
                    } else
                        bTranslate = true;                              // Neither table read, PSV nor forced NOP

                    if (bTranslate) {
                        // Both words are kept at 24 bits. A last row has no following opcode, so 0
                        // is passed as the second word.
                        FirstOpcode  = m_SimTraceBufferElements.pmData & 0xffffff;
                        if ((nRow+1) < m_nRowCount) 
                            SecondOpcode = m_NextRowOpcode & 0xffffff;
                        else 
                            SecondOpcode = 0;
                        CellText = getDisAssemblyOrIntVector(lPhysAddress,FirstOpcode,SecondOpcode);
                    }
                
                } else if (nCol == eColTraceDefines.colSrcXAddr.ordinal()) {
                    // Any nonzero status shows the X source address, named by symbol when possible
                    // and otherwise in hex.
                    if (lStatus != 0) {
                        srcAddr = m_SimTraceBufferElements.dmSrcAddress;
                        CellText = TranslatorGetSymbol(srcAddr);        // Try to get a symbol
                        if (CellText.isEmpty()) {                       // did we get a symbol?
                            CellText = String.format("%04X", srcAddr);  // use the address
                        }
                    } else
                        CellText = "----";
                
                } else if (nCol == eColTraceDefines.colSrcXData.ordinal()) {
                    if (lStatus != 0) {
                        srcData = m_SimTraceBufferElements.dmSrcData;
                        // X source data is masked to 16 bits and printed as four hex digits, for
                        // example 0x12345 prints "2345".
                        CellText = String.format("%04X", srcData & 0xFFFF);
                    } else
                        CellText = "--";
                
                } else if (nCol == eColTraceDefines.colSrcYAddr.ordinal()) {
                    // The Y source columns ignore the status and always show the record's Y
                    // address or symbol and its data.
                    srcYAddr =m_SimTraceBufferElements.dmSrcYAddress;
                    CellText = TranslatorGetSymbol(srcYAddr);
                    if (CellText.isEmpty())
                        CellText = String.format("%04X", srcYAddr & 0xFFFF);
                
                } else if (nCol == eColTraceDefines.colSrcYData.ordinal()) {
                    srcYData = m_SimTraceBufferElements.dmSrcYData;
                    CellText = String.format("%04X", srcYData & 0xFFFF);
                
                } else if (nCol == eColTraceDefines.colDstAddr.ordinal()) {
                    // A nonzero status is the only condition for showing the destination, which is
                    // 16-bit hex when no symbol matches.
                    if (lStatus != 0) {                                 // check DST data next
                        dstAddr = m_SimTraceBufferElements.dmDstAddress;
                        CellText = TranslatorGetSymbol(dstAddr);        // Try to get a symbol
                        if (CellText.isEmpty())                         // did we get a symbol?
                            CellText = String.format("%04X", dstAddr & 0xffff);
                    } else
                        CellText = "----";
                
                } else if (nCol == eColTraceDefines.colDstData.ordinal()) {
                    // Destination data shows its low 16 bits whenever the status is nonzero.
                    if (lStatus != 0) {
                        dstData = m_SimTraceBufferElements.dmDstData;
                        CellText = String.format("%04X", dstData & 0xFFFF);
                    } else
                        CellText = "--";
                
                } else if (nCol == eColTraceDefines.colTraceTime.ordinal()) {
                    // WriteTime turns the record's cycle count into the displayed time text.
                    cycleCount =  m_SimTraceBufferElements.cycleCount;
                    CellText = this.WriteTime(cycleCount);
                } 
                tcd.setText(CellText);
            } // endif celldata not null
        } // end each column

        return true;                                                    // exit after all cols
    } // end TModelTraceSim30::UpdateLine
}
