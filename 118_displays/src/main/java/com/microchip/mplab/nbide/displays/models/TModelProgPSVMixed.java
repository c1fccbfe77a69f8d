/*
 * Program memory table with PSV columns: status, line, address, PSV address, data, opcode, label
 * and disassembly, with one program word per row. The constructor builds the columns and then
 * binds the table model, cell editors and status renderer. initProgramTableModelData sizes the
 * rows and creates the ControlPSV helper, which isCellEditable and the out-of-sync handler
 * consult. Data-column edits are parsed as hex, cut to 16 bits and written to physical memory,
 * with m_bSkipEditUpdate set around the write so observer callbacks ignore that change.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellEditorString;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class TModelProgPSVMixed extends TModelProgBase {
    public TModelProgPSVMixed (JXTable table, Assembly session, TableModelKind tableKind) {

        super (table, session,tableKind);
        
        // initColumnDataProgMemory returns true, so the model, editors and renderer are always
        // set. setColumnEditors looks columns up by position, so it must follow setTableModel and
        // come before reordering is enabled.
        boolean bRet = initColumnDataProgMemory();
        
        if (bRet) {
            setTableModel();
            setColumnEditors();        
            setStatusColumnRenderer (TModelProgBase.eColDefines.colStatus.ordinal());
            setReorderingAllowed    (true);
        }
    }

    public boolean initColumnDataProgMemory() {
        String[] text = new String[8];
        text[0] =  BundleMessages.getBundleMessage("Column_Header_Status"," ");
        text[1] =  BundleMessages.getBundleMessage("Column_Header_Line","Line");
        text[2] =  BundleMessages.getBundleMessage("Column_Header_Address","Address");
        text[3] =  BundleMessages.getBundleMessage("Column_Header_PSV_Addr", "PSV Address");
        text[4] =  BundleMessages.getBundleMessage("Column_Header_Datat","Data");
        text[5] =  BundleMessages.getBundleMessage("Column_Header_Opcode","Opcode");
        text[6] =  BundleMessages.getBundleMessage("Column_Header_Label","Label");
        text[7] =  BundleMessages.getBundleMessage("Column_Header_DisAssy","DisAssy");

        String[]            colHeaders =  { text[0],text[1],text[2], text[3], text[4],text[5],text[6], text[7]};
        TableColumnExt      col;

        // Columns are rebuilt from empty, and each pass adds the next header at index nCol. Widths
        // are picked by comparing nCol with eColPSVDefines ordinals, so the header order here must
        // match that enum.
        this.clearAllColumns();
        int nCol = 0;
        int nHdr = 0;
        
        for (String s : colHeaders)      {
                col = new TableColumnExt();
                col.setResizable(true);
                col.setHeaderValue (s);
                col.setWidth(9);

                // Every column starts at width 9. The opcode column gets max(7, opcode character
                // count + 2): a count of 6 gives 8, and a count of 4 gives max(7, 6) = 7.
                if      (nCol == TModelProgBase.eColPSVDefines.colPSVOpcode.ordinal()) 
                    col.setWidth (Math.max(7,this.getDispOpcodeCharCnt () + 2));
                else if (nCol == TModelProgBase.eColPSVDefines.colPSVAddress.ordinal()) 
                    col.setWidth (11);
                else if (nCol == TModelProgBase.eColPSVDefines.colPSVData.ordinal()) 
                    col.setWidth (5);
                else if (nCol == TModelProgBase.eColPSVDefines.colPSVDisAssySymbol.ordinal()) 
                    col.setWidth (10);
                else if (nCol == TModelProgBase.eColPSVDefines.colPSVStatus.ordinal()) 
                    col.setWidth (10);

                addColumn (nCol, col);
                nCol++;
            nHdr++;
        }
        
        return true;
    }  

    @Override
    public boolean deInit () {
        super.deInit();
                
        this.m_nRowCount = 0;

        if (m_controlPSV instanceof ControlPSV)        
            m_controlPSV.deInit();
        // Once the helper is null, the instanceof checks in isCellEditable and
        // updateFromObserverMemoryOutOfSync skip the PSV paths until initProgramTableModelData
        // creates a new one.
        m_controlPSV = null;
        
        return true;
    }  
    
    @Override
    protected boolean       initProgramTableModelData() {
        super.initProgramTableModelData();
        // One row per program word: a memory size of 0x3000 with a word size of 4 gives 3072 rows.
        m_nRowCount = (int) (getMemorySize() / getWordSize()); 
        m_controlPSV = new ControlPSV(this.m_Session, this);
        return true;
    }

    /**
     * Returns data address from table cell position
     */
    @Override
    public long            getAddressFromPos (TCellPos pos) {        
        // Get the byte address from the row        
        long lRowAddr = 0L;
        // Only the row is used, and a negative row yields 0. Row 3 with word size 4 and an address
        // factor of 2 maps to getAddressBegin() + 6.
        if (pos.row > -1) {
            lRowAddr = getAddressBegin() + (pos.row * getWordSize() / getTargetAddressFactor());
        }
        return lRowAddr;
    }
    
    /**
     * Returns table cell coordinate from program address
     */ 
    @Override
    public TCellPos getPosFromAddress (long lAddress) {
        // The row is the word offset from the start address: with a start of 0x100, address 0x110
        // and a word increment of 2, the row is 8.
        TCellPos pos = new TCellPos();

        // Get the row from program address
        pos.row = (int) ((lAddress - getAddressBegin()) / getWordIncrement());

        // Always return the PSV address column
        pos.col = TModelProgBase.eColPSVDefines.colPSVAddress.ordinal();

        return pos;
    }

    @Override
    public boolean          isCellEditable(int row, int col) { 
        boolean bHexPSV;
        TCellPos pos;
        long lAddress;
        
        // With release-image editing off, no cell is editable. Otherwise the opcode column always
        // is, and a data cell is editable only when ControlPSV reports its row address as a valid
        // PSV address, so no data cell is editable after deInit.
        if (!getReleaseImageEditingAllowed())
             return false;
        
        int OpcodeColumn = TModelProgBase.eColPSVDefines.colPSVOpcode.ordinal();
                
        if (col == OpcodeColumn) 
            return true;
        
        if (col == eColPSVDefines.colPSVData.ordinal()) {                        
            pos = new TCellPos();
            pos.row = row;
            pos.col = col;
            lAddress = getAddressFromPos(pos);

            if (m_controlPSV instanceof ControlPSV) {
                bHexPSV = m_controlPSV.isValidPSVAddress(lAddress);                   
                if (bHexPSV) {
                    return true;
                }
            }
        }   
 
        return false; 
    }
    
    private boolean         setColumnEditors() {
        // Create the text and hex cell editors
        m_cellEditorText = new TCellEditorString(this);
        m_cellEditorHex  = new TCellEditorHex   (this);
        
        // Columns are fetched by position from the table's column model, so these indices assume
        // model order. The data and opcode columns share one hex editor, and the disassembly
        // symbol column takes the text editor.
        int editColumn = eColPSVDefines.colPSVData.ordinal();
        TableColumnExt col = (TableColumnExt)m_table.getColumnModel().getColumn(editColumn);
        col.setCellEditor   (m_cellEditorHex);
        
        editColumn = eColPSVDefines.colPSVOpcode.ordinal();
        col = (TableColumnExt)m_table.getColumnModel().getColumn(editColumn);
        col.setCellEditor   (m_cellEditorHex);

        int DisAssy = eColPSVDefines.colPSVDisAssySymbol.ordinal();
        col = (TableColumnExt)m_table.getColumnModel().getColumn(DisAssy);
        col.setCellEditor   (m_cellEditorText);
        return true;
    }
    
    @Override
    boolean ColumnValid     (int nColumn) {
        // The three columns accepted here are the ones setColumnEditors gives an editor.
        return (
            (nColumn == eColPSVDefines.colPSVData.ordinal()) || 
            (nColumn == eColPSVDefines.colPSVOpcode.ordinal()) ||
            (nColumn == eColPSVDefines.colPSVDisAssySymbol.ordinal())
            );
    }

    @Override
    public boolean       updateFromObserverMemoryChanged(long startAddress, long size) {
        // updateCellEditing sets this flag around its own write, so the change that write causes
        // is ignored here instead of reloading rows.
        if (this.m_bSkipEditUpdate) 
            return true;        
        return super.updateFromObserverMemoryChanged(startAddress, size);
    }
    
    @Override
    public boolean       updateFromObserverMemoryOutOfSync(long startAddress, long size) {
        if (this.m_bSkipEditUpdate) 
            return true;
        // Nothing is done while the view is hidden. A change starting at a PSV register address
        // remaps the PSV window and refreshes all cached rows without reaching the base handler;
        // other addresses go to the base.
        if (!getTopComponentShowing())
            return true;
        
        if (m_controlPSV instanceof ControlPSV) {
            if (m_controlPSV.isValidPSVRegisterAddress(startAddress)) {    
                m_controlPSV.UpdatePSV(startAddress, size);
                refreshTableClearCache();
                return true;
            }
        }         
        return super.updateFromObserverMemoryOutOfSync(startAddress, size);
    }
    
    @Override
    public String   updateCellEditing(String sValue, int nEditRow, int nEditCol) {
        
        int len, lenOpcode, start, FirstItem;
        TCellPos pos;
        String maskedValue, retString = "";
        long lAddress, lValue;
        PhysicalMemory mem;
        
        // The table passes a view column, which differs from the model column once columns are
        // reordered. Only the model's data column is handled here.
        nEditCol = this.m_table.convertColumnIndexToModel(nEditCol);
                
        retString = sValue;
        
        if (nEditCol != eColPSVDefines.colPSVData.ordinal()) {
            return super.updateCellEditing(sValue,nEditRow,nEditCol);
        }
            
        pos = new TCellPos();
        pos.row = nEditRow;
        lAddress = getAddressFromPos(pos);
        
        len = sValue.length();        
        start = 0;
        lenOpcode = getDispOpcodeCharCnt();
        
        lValue = 0L;
                
        // Only the last getDispOpcodeCharCnt() characters are kept: with a count of 4, "12ABCD"
        // gives start 2 and "ABCD". Shorter input is used whole.
        if (len >= lenOpcode) {
            start = len - lenOpcode;
        }
        
        maskedValue = sValue.substring(start, len);
        
        // Input that does not parse writes nothing and keeps the cell's current text.
        try {
          // Number is a hex string
          lValue = Long.parseLong(maskedValue, 16);
        } catch(NumberFormatException nx) {
          // Not a number.
            System.out.println(nx.getMessage());
            TCellData cur = getCellData(nEditRow, nEditCol);
            return (cur instanceof TCellData) ? cur.GetText() : retString;
        }
                      
        // With a count of 6, "12ABCD" parses to 0x12ABCD, which is cut to 0xABCD and shown as
        // "ABCD".
        lValue = lValue & 0xffffL;
        
        retString = String.format("%04X", lValue & 0xffffL);
        
        mem = m_Memory.GetPhysicalMemory();        
        
        // The flag is cleared in finally so a failing write or commit cannot leave observer
        // updates off. With no physical memory nothing is written, but the rows are still
        // refreshed and the formatted text is returned.
        if (mem instanceof PhysicalMemory) {
            m_bSkipEditUpdate = true;
            try {
                mem.WriteWord(lAddress, lValue);
                mem.CommitToTarget();
            } finally {
                m_bSkipEditUpdate = false;
            }
        }
        
        // The refreshed range starts one row above the edited row, clamped at row 0.
        FirstItem = nEditRow;
        if (nEditRow > 0)
            --FirstItem;        
        
        updateRows(FirstItem, nEditRow, true);       
        return retString;
    }    
}
