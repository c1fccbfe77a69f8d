/*
 * Program memory table for one partition, with the same six columns as the symbol view. When the
 * device reports valid multi-memory components, rows map to addresses through list-line lookups in
 * segment 0 of the primary memory's components; otherwise each row is a fixed number of words from
 * the start address. initProgSymbolPartition runs the whole set-up, and runs again when the memory
 * model changes beyond an active partition switch. Word reads and writes go straight to physical
 * memory, with m_bSkipEditUpdate set during writes.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellEditorString;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MemoryComponents;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;
import com.microchip.mplab.util.observers.Subject;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class TModelProgSymbolPartition extends TModelProgBase {
    /**
     * Without a project property (partition -1, MP_INVALID), with the given label mode.
     */
    public TModelProgSymbolPartition (JXTable table, Assembly session, TableModelKind tableKind, boolean bVerboseLabels) {
        this(table, session, tableKind, -1);
        // The chained constructor has already built the model with the current label mode, so the
        // verbose setting is changed only if the requested mode differs.
        if (bVerboseLabels != m_bVerboseLabels) {
            menuSetVerboseLabels(bVerboseLabels);
        }
    }

    public TModelProgSymbolPartition (JXTable table, Assembly session, TableModelKind tableKind,int partition) {

        super (table, session,tableKind);
        // Stored before initProgSymbolPartition so the partition is already set for the whole
        // set-up chain.
        m_nPartitionProjectProperty = partition;                
        initProgSymbolPartition();              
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
        
        if (!getReleaseImageEditingAllowed())
             return false;
        
        int OpcodeColumn = TModelProgBase.eColDefines.colOpcode.ordinal();
                
        // Only the opcode column is editable, and only when release-image editing is allowed.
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
        
        // The eCProgPSVMix kind moves the hex editor to the PSV opcode position. Columns are
        // looked up by position, so this must run after setTableModel.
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
    
    @Override
    public long  getAddressFromPos (TCellPos pos) {
        // Get the byte address from the row        
        long lAddress = 0L;

        // With multi-memory components, the address comes from the list line in segment 0. A row
        // without one (-1) takes the next row's address, so row 5 uses row 6's, and -1 is returned
        // if both fail. Otherwise the address is linear: row 3, word size 4 and factor 2 give
        // getAddressBegin() + 6. A negative row, or null components, leaves 0.
        if (pos.row > -1) {            
            if (m_MCHPDevice instanceof MCHPDevice) {
                if (this.m_MCHPDevice.hasValidMultiMemoryComponents()) {
                    int nSeg = 0;
                    MemoryComponents mc = this.m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                    if (mc instanceof MemoryComponents) {
                        lAddress = mc.LookupAddressFromListLine(nSeg, pos.row);
                        if (lAddress == -1L)
                            lAddress = mc.LookupAddressFromListLine(nSeg, pos.row + 1);
                    }
                }
                else {
                    lAddress = getAddressBegin() + (pos.row * getWordSize()  / getTargetAddressFactor());
                }
            }
            else
                lAddress = getAddressBegin() + (pos.row * getWordSize()  / getTargetAddressFactor());
        }
                
        return lAddress;
    }
    
    @Override
    public TCellPos getPosFromAddress (long lAddress) {
        TCellPos pos = new TCellPos();

        // The list-line path sets only the row, and only when a line is found, so the column and
        // the row for an unknown address keep TCellPos defaults. The linear path sets the row as
        // the word offset and the column to the address column.
        if (this.m_MCHPDevice instanceof MCHPDevice) {
            if (this.m_MCHPDevice.hasValidMultiMemoryComponents()) {
                
                int nSeg = 0, nListLine;
                MemoryComponents mc = this.m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                if (mc instanceof MemoryComponents) {
                    nListLine = mc.LookupListLineFromAddress(nSeg, lAddress);
                    if (nListLine > -1) {
                        pos.row  = nListLine;
                    }
                }
            }
            else {
                // Get the row from program address
                pos.row = (int) ((lAddress - getAddressBegin()) / getWordIncrement());
                pos.col = eColDefines.colAddress.ordinal();
            }
        }
        else {
            // Get the row from program address
            pos.row = (int) ((lAddress - getAddressBegin()) / getWordIncrement());
            pos.col = eColDefines.colAddress.ordinal();
        }
        
        return pos;
    }    
    
    @Override
    protected long ReadProgramWord (long lAddress) {
        long lValue = 0L;
                
        PhysicalMemory mem = m_Memory.GetPhysicalMemory();
        
        // A missing physical memory or a read that throws gives 0, the same as a stored word of 0.
        if (mem instanceof PhysicalMemory) {
           try {
               lValue = mem.ReadWord(lAddress);             
           } catch (Exception exc) {}
        }
            
        return lValue;
    }

    @Override
    boolean         WriteProgramWord (long lAddress, long lValue, boolean bSendChangeEvent) {        

        PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                
        // The flag makes observer updates raised by this write be skipped. A MEMORY_CHANGED event
        // is sent through the memory's Subject interface only when asked. Any exception from the
        // write or the notification is caught, and true is returned either way.
        m_bSkipEditUpdate = true;
        try {        
            mem.WriteWord(lAddress, lValue);
            if (bSendChangeEvent) {
                MemoryEvent e = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED);                
                ((Subject)mem).Notify(e);  
            }
        } catch (Exception exc) {}
        
        m_bSkipEditUpdate = false;        
        return true;
    } 
    
    public final boolean initProgSymbolPartition() {
           
        // The device is set first, then the row data, columns and table model. setColumnEditors
        // looks columns up by position, so it follows setTableModel. Being final, this sequence is
        // the same from the constructor and from updateFromObserverMemoryModelChanged.
        setMCHPDevice();
        initProgramTableModelData();
        initColumnDataProgSymbol();
       
        setTableModel();
        setColumnEditors();        
        setStatusColumnRenderer (TModelProgBase.eColDefines.colStatus.ordinal());
        setReorderingAllowed    (true);
        
        return true;
    }
    
    @Override
    public boolean          updateFromObserverMemoryModelChanged(MemoryEvent.EVENTS evt) {
        // check if only the active partition changed
        boolean bActivePartitionChangeOnly = getProgramActivePartition();       
               
        // The lighter path keeps columns, model and editors and only clears the row cache, while a
        // full re-run rebuilds all of them.
        if (bActivePartitionChangeOnly) {
            // an active partition change
            refreshTableClearCache(); 
        }
        else { // a reconfigured limit change
            initProgSymbolPartition();
        }
        return true;
    }
}
