/*
 * Program memory table with six columns: status, line, address, opcode, label and disassembly. The
 * constructor builds the columns, binds the table model, gives the opcode column the hex editor
 * and renderer and the disassembly column the text editor, then enables reordering. When
 * release-image editing is allowed, only the opcode column can be edited.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellEditorString;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class TModelProgSymbol extends TModelProgBase {
    public TModelProgSymbol (JXTable table, Assembly session, TableModelKind tableKind) {

        super (table, session,tableKind);
                
        // setColumnEditors runs after the columns and table model exist, because it looks columns
        // up by position in the table's column model.
        initColumnDataProgSymbol();
       
        setTableModel();
        setColumnEditors();        
        setStatusColumnRenderer (TModelProgBase.eColDefines.colStatus.ordinal());
        setReorderingAllowed    (true);
    }

    public boolean initColumnDataProgSymbol() {
        String[] text = new String[6];
        text[0] =  BundleMessages.getBundleMessage("Column_Header_Status"," ");
        text[1] =  BundleMessages.getBundleMessage("Column_Header_Line","Line");
        text[2] =  BundleMessages.getBundleMessage("Column_Header_Address","Address");
        text[3] =  BundleMessages.getBundleMessage("Column_Header_Opcode","Opcode");
        text[4] =  BundleMessages.getBundleMessage("Column_Header_Label","Label");
        text[5] =  BundleMessages.getBundleMessage("Column_Header_DisAssy","DisAssy");

        String[]            colHeaders =  { text[0],text[1],text[2], text[3], text[4],text[5]};
        TableColumnExt      col;

        this.clearAllColumns();
        int nCol = 0;
        int nHdr = 0;
        
        for (String s : colHeaders)      {
                col = new TableColumnExt();
                col.setResizable(true);
                col.setHeaderValue (s);
                col.setWidth(9);
                
                // Widths default to 9. The opcode column gets max(7, opcode character count + 2),
                // and the disassembly and status columns get 10. On PIC32 the address and line
                // columns also get 10, but only when no earlier branch matched.
                if      (nCol == TModelProgBase.eColDefines.colOpcode.ordinal()) 
                    col.setWidth (Math.max(7,this.getDispOpcodeCharCnt () + 2));
                else if (nCol == TModelProgBase.eColDefines.colDisAsm.ordinal()) 
                    col.setWidth (10);
                else if (nCol == TModelProgBase.eColDefines.colStatus.ordinal()) 
                    col.setWidth (10);
                else if (m_bPIC32 && ((nCol == TModelProgBase.eColDefines.colAddress.ordinal()) ||
                                     (nCol == TModelProgBase.eColDefines.colLines.ordinal()))) 
                    col.setWidth (10);

                addColumn (nCol, col);
                nCol++;
            nHdr++;
        }
        
        return true;
    }  
    
    @Override
    public boolean          isCellEditable(int row, int col) { 
        
        // The row plays no part: editability depends only on the release-image setting and on
        // whether the column is the opcode column.
        if (!getReleaseImageEditingAllowed())
             return false;
        
        int OpcodeColumn = TModelProgBase.eColDefines.colOpcode.ordinal();
                
        if (col == OpcodeColumn)
            return true;
        
        return false; 
    }
    
    private boolean     setColumnEditors() {
        // Create the text and hex cell editors
        m_cellEditorText = new TCellEditorString(this);
        m_cellEditorHex  = new TCellEditorHex   (this);
        
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        
        int OpcodeColumn = TModelProgBase.eColDefines.colOpcode.ordinal();
        
        // For a model of kind eCProgPSVMix, the hex editor and renderer go to the PSV layout's
        // opcode position. The disassembly editor still uses the colDisAsm position.
        if (tableKind == TableModelKind.eModelKind.eCProgPSVMix)
            OpcodeColumn = TModelProgBase.eColPSVDefines.colPSVOpcode.ordinal();
        
        TableColumn col = m_table.getColumnModel().getColumn(OpcodeColumn);
        col.setCellEditor   (m_cellEditorHex);
        col.setCellRenderer (m_CellRender );

        int DisAssy = TModelProgBase.eColDefines.colDisAsm.ordinal();
        col = m_table.getColumnModel().getColumn(DisAssy);
        col.setCellEditor   (m_cellEditorText);
        return true;
    }
    
}
