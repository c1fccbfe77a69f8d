/*
 * Backs a Swing table of device special function registers, one per row, with address, name, hex,
 * decimal, binary and character columns; the table kind selects peripheral groups, CPU registers
 * or only LCD registers. The constructor builds the columns, then a background task loads
 * PeripheralData and attaches the debugger before the event thread builds the rows. formatRow
 * reads each register from device memory into its cached row. The visible rows become canonical
 * SFR and NMMR range lists, which are refreshed from the target and intersected with changed
 * memory to decide on repaints. Edits are parsed, written to memory, and the row is reformatted.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.ToolEvent.EVENTS;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellEditorDecimal;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.cell.TCellTooltipRenderer;
import com.microchip.mplab.nbide.displays.data.PeripheralData;
import com.microchip.mplab.nbide.displays.memory.MCHPAccess;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.models.TableModelKind.eModelKind;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;
import com.microchip.mplab.nbide.displays.vars.MPVar;
import com.microchip.mplab.nbide.displays.vars.MPVarsSFR;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import javax.swing.SortOrder;
import org.jdesktop.swingx.table.TableColumnExt;
import org.openide.util.RequestProcessor;

public class TModelSFRBase extends TModelBase {

    /**
     * Column indices are these ordinals, so the order must match the six headers built in
     * initColumnDataSFR; colLast (6) is the column count that bounds the loop in setColumnEditors
     * and the range test in ColumnValid.
     */
    enum eColSFRDefines {
        colAddress,
        colName,
        colHex,
        colDecimal,
        colBinary,
        colChar,
        colLast;
    }
    /**
     * Column the table is sorted on in non-grouped views; initDisplayRows sets it to the address
     * column and switches it to the name column only for the PIC32 CPU register view.
     */
    protected int                       m_nSortColumn;
    /**
     * True when the device has multiple memories; then m_MultiMemoryCount is 2 and out-of-sync
     * callbacks are counted in m_MultiMemoryUpdatedCount, so the target is refreshed only on every
     * second one.
     */
    protected boolean                   m_MultiMemoryActive;
    protected int                       m_MultiMemoryCount;
    protected int                       m_MultiMemoryUpdatedCount;
    /**
     * 1 by default; PIC32 peripheral views take the primary memory's component memory count
     * instead.
     */
    protected int                       m_ComponentCount;
    /**
     * NMMR address bounds, copied from the loaded SFR data in initDisplayRows.
     */
    public long                         m_lNMMRStartAddress;
    public long                         m_lNMMREndAddress;
    protected boolean                   m_bPeriphPIC32;
    /**
     * True when the device has multiple memories or the view shows CPU registers; it enables the
     * NMMR range table, NMMR target refreshes and NMMR overlap checks.
     */
    protected boolean                   m_NMMRActive;
    /**
     * Grouped views (peripheral SFR and peripheral peripheral kinds) take their row count from the
     * selected peripherals and are never made sortable.
     */
    protected boolean                   m_bGroups;
    /**
     * Canonical ranges covering the rows last passed to refreshSFRAddressesFromRows, split into
     * SFR and NMMR sets; refreshTargetFromRanges reads these back from the target and
     * memory-changed callbacks test for overlap with them.
     */
    protected Collection<MemoryRange>   m_cSFRRanges;
    protected Collection<MemoryRange>   m_cNMMRRanges;
    /**
     * Scratch tables: they collect ranges while rows are scanned, but
     * updateFromObserverMemoryChanged also clears and reuses them for each overlap test, so their
     * contents only mean something right after the step that filled them.
     */
    protected MemoryRangeTable          m_SFRCalcMRT;
    protected MemoryRangeTable          m_NMMRCalcMRT;
    /**
     * Memory holding the NMMR registers; only set when m_NMMRActive is true, and
     * refreshTargetFromRanges skips NMMR ranges while it is unset.
     */
    protected MCHPMemory                m_MemoryNMMR;

    /**
     * Runs the SFR data load off the event thread; the second argument is the processor's
     * throughput, allowing up to 10 tasks at once.
     */
    private RequestProcessor rpGetSFRDataThread = 
            new RequestProcessor("dispatchGetSFRDataThread", 10 );
    /**
     * Loaded register data; each background load releases and replaces it, deInit releases it, and
     * most methods check it is a PeripheralData before use.
     */
    public PeripheralData               m_SFRData;
    /**
     * Passed to getSelectedPeriphAndSFRCount to size the rows of grouped views.
     */
    ArrayList<String>                   m_NamedPeripherals;
    JTextArea                           m_textArea;
    JProgressBar                        m_progressBar;
    private TCellEditorDecimal          m_cellEditorDec;

    /**
     * Debug switches: SHOW_NMMR_ADDR prints NMMR addresses instead of a blank address cell,
     * USE_MR16_INCR makes peripheral views read registers in 16-byte ranges, DBG_MR16_INCR prints
     * each range as it is built.
     */
    protected boolean                   SHOW_NMMR_ADDR = false;
    private boolean                     USE_MR16_INCR = false;
    private boolean                     DBG_MR16_INCR = false;
    /**
     * Range granularity: 4 by default and 16 only for peripheral views with USE_MR16_INCR; when
     * 16, each visible register requests a 16-byte range from its address.
     */
    private int                         m_nMemoryRangeIncr;
    protected boolean                   DEBUG_LOGGER = false;

    /**
     * When initColumnDataSFR returns false because there is no device, no data load is started and
     * the model keeps whatever row count the superclass set.
     */
    public TModelSFRBase(JXTable table, Assembly Session, TableModelKind tableKind) {
        super(table, Session, tableKind);
        boolean bRet = initColumnDataSFR();
        if(bRet) {
            m_nRowCount = 0;
            startInitSFRThread();
        }
    }

    /**
     * Hops to the event thread so the wait cursor is set there; the cursor is reset only after the
     * rows are built at the end of the background load.
     */
    private void startInitSFRThread() {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                setCursorWait();
                dispatchGetSFRDataWorkerThread();
            }
        });
    }

    private void dispatchGetSFRDataWorkerThread() {
        rpGetSFRDataThread.post(new Runnable() {
            @Override
            public void run() {
                // Data from an earlier load is released before it is replaced, so repeated loads
                // do not keep old register data alive.
                if (m_SFRData instanceof PeripheralData) {
                    m_SFRData.deInit();
                    m_SFRData = null;
                }

                // initSFRData and attachDebugger run on the worker thread; only after both finish
                // is the row build queued on the event thread, because initModelSFR and
                // initDisplayRows read m_SFRData.
                m_SFRData = new PeripheralData();
                m_SFRData.initSFRData(m_Session, m_TableKind);
                attachDebugger();
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        initModelSFR();
                        setCursorDefault();
                        refreshTableClearCache();
                    }
                });

            }

        }, 0, Thread.MIN_PRIORITY);
    }

    /**
     * Releases the superclass state, then clears and drops the range tables and peripheral data so
     * the instanceof guards in later callbacks skip them; always returns true.
     */
    @Override
    public boolean deInit() {
        super.deInit();
        m_nRowCount = 0;
        m_cellEditorDec = null;
        if(m_SFRCalcMRT instanceof MemoryRangeTable) {
            m_SFRCalcMRT.Clear();
            m_SFRCalcMRT = null;
        }
        if(m_NMMRCalcMRT instanceof MemoryRangeTable) {
            m_NMMRCalcMRT.Clear();
            m_NMMRCalcMRT = null;
        }
        if (m_SFRData instanceof PeripheralData) {
            m_SFRData.deInit();
            m_SFRData = null;
        }
        return true;
    }

    /**
     * RESET and HALT mark the target as stopped; RUN marks it running and clears change
     * highlighting; other events are ignored, and the result is always 0.
     */
    @Override
    public long updateDebugRunState(EVENTS what) {
        switch( what )
        {
            case RESET:
            case HALT:
                m_bDebugRun = false;
                break;

            case RUN:
                m_bDebugRun = true;
                clearAllChanges();
                break;
        }
        return 0;
    }

    /**
     * Converts the view row to a model row and reads the numeric address formatRow stored in the
     * address cell; returns 0 when the row is negative or the cell is missing, so 0 also means no
     * address.
     */
    @Override
    public long getAddressFromPos(TCellPos pos){
        long rowAddress = 0;
        TCellData tcd;
        if(pos.row > -1) {
            int modelRow = convertRowIndexToModel(pos.row);
            tcd = getCellData(modelRow, eColSFRDefines.colAddress.ordinal());
            if(tcd instanceof TCellData) {
                rowAddress = tcd.getValue();
            }
        }
        return rowAddress;
    }

    /**
     * Fill always targets the hex column; the row is left as given and the result is always true.
     */
    boolean getFillPos(TCellPos pos) {
        pos.col = eColSFRDefines.colHex.ordinal();
        return true;
    }

    /**
     * Scans rows in view order. An exact address match ends the scan; otherwise the first row
     * whose address is above the target is kept, so the caller lands on the next register.
     * Example: view addresses 0x10, 0x20, 0x30 with target 0x18 give row 1; target 0x40 gives row
     * -1. The column is always hex.
     */
    @Override
    public
    TCellPos getPosFromAddress(long lAddress) {

        TCellPos pos = new TCellPos();
        pos.row = -1;
        pos.col = eColSFRDefines.colHex.ordinal();
        eModelKind modelKind = m_TableKind.getModelKind();
        boolean bNext = false;
        long lLineAddr = 0;
        TCellData tcd;

        int Count = getRowCount();
        for( int viewRow = 0; viewRow < Count; viewRow++ ){
            tcd = null;
            // A row whose model index is out of range is skipped instead of aborting the scan.
            try {
                int modelRow = m_table.convertRowIndexToModel(viewRow);
                tcd = getCellData(modelRow, eColSFRDefines.colAddress.ordinal());
            } catch (ArrayIndexOutOfBoundsException aob){
            }
            if(tcd instanceof TCellData) {
                lLineAddr = tcd.getValue();
                if( lLineAddr == lAddress) {
                    pos.row = viewRow;
                    break;
                }
                if (bNext == false) {
                    if (lLineAddr > lAddress) {
                        bNext = true;
                        pos.row = viewRow;
                    }
                }
            }
        }
        return pos;
    }

    /**
     * Estimates the row under the scroll thumb by dividing the extent by the row count, with both
     * floored at 1 so an empty table cannot divide by zero. Example: extent 600 over 200 rows
     * gives 3 per row, so thumbPos 90 maps to row 30.
     */
    @Override
    public String getVertScrollBarTooltipText(int thumbPos, int extent) {
        String strTooltip = "";
        int rowHeight = Math.max(1, extent / Math.max(1, m_nRowCount));
        int row = thumbPos / rowHeight;
        int modelRow = convertRowIndexToModel(row);
        boolean bPeriph = false;
        TCellData tcd = getCellData(modelRow, eColSFRDefines.colName.ordinal());
        if (tcd instanceof TCellData) {
            String sCell = tcd.GetText();
            long lAddress = 0;
            // Names with no SFR variable, such as peripheral group headers, show only the name;
            // registers add their formatted address.
            MPVar Var = m_SFRData.getSFRVar(sCell);
            if (Var instanceof MPVar) {
                strTooltip = Var.m_strVarName;
                lAddress = Var.m_ulAddress;
            }
            else {
                strTooltip = sCell;
                bPeriph = true;
            }
            if (bPeriph)
                strTooltip = String.format("%s", strTooltip);
            else {
                String strAddress = formatAddress(lAddress);
                strTooltip = String.format("%s %s", strTooltip, strAddress);
            }
        }
        return strTooltip;
    }

    /**
     * True only for the four value columns, hex through char; address, name and out-of-range
     * indices give false.
     */
    boolean ColumnValid(long nColumn) {
        return (nColumn > eColSFRDefines.colName.ordinal() &&  nColumn < eColSFRDefines.colLast.ordinal());
    }

/**
 * Only the hex and decimal columns are editable, and none at all while release image editing is
 * not allowed.
 */
@Override
    public boolean isCellEditable(int row, int col) {
        if(DEBUG)System.out.println("IsCellEditable " +row +","+col);
        if (!getReleaseImageEditingAllowed())
            return false;
        TCellData tcd = getCellData(row, eColSFRDefines.colName.ordinal());
        if (tcd instanceof TCellData) {
            String sCell = tcd.GetText();
            m_SFRData.getSFRVar(sCell);
        }
        if (col == eColSFRDefines.colHex.ordinal())
            return true;
        if (col == eColSFRDefines.colDecimal.ordinal())
            return true;
        return false;
    }

    /**
     * Takes the edited view row and column and the typed text. Register byte length sets the hex
     * width and write size; an unknown name keeps the word size and a 2-digit width. Returns the
     * text for the cell: hex as 0x with zero padding to the register width, decimal as a plain
     * number.
     */
    @Override
    public String updateCellEditing( String value, int nEditRow, int nEditCol )
    {
        String retString = "";
        long lAddress;
        long lValue = 0;
        int lByteLen = getWordSize();
        int base = 16;
        int m_hexDisplayLen = 2;
        TCellPos pos = new TCellPos(nEditRow, nEditCol);
        lAddress = getAddressFromPos(pos);
        int modelRow = convertRowIndexToModel(nEditRow);
        TCellData tcd = getCellData(modelRow, eColSFRDefines.colName.ordinal());
        if ( tcd instanceof TCellData ) {
            String sCell = tcd.GetText();
            MPVar Var = m_SFRData.getSFRVar(sCell);
            if (Var instanceof MPVar) {
                m_hexDisplayLen = Var.m_nByteLength * 2;
                lByteLen = Var.m_nByteLength;
            } else {
                System.out.println("updateCellEditing Var not found " + sCell +
                                   ","+ modelRow +","+ nEditRow);
            }
            if (nEditCol == eColSFRDefines.colDecimal.ordinal())
                base = 10;
            // Hex input loses any 0x prefix and keeps only the rightmost digits that fit the
            // register. Example: a one-byte register has width 2, so "0x1234" becomes "34" and is
            // written as 0x34. Decimal input is not truncated.
            if (base == 16) {
                if (value.startsWith("0x") || value.startsWith("0X"))
                    value = value.substring(2);
                int start = 0;
                int len = value.length();
                if (len >= m_hexDisplayLen)
                    start = len - m_hexDisplayLen;
                value = value.substring(start, len);
            }
            // A string that does not parse writes nothing to the target and keeps the cell's
            // current text.
            try {
                lValue = Long.parseLong(value, base);
            } catch (NumberFormatException nx) {
                // ignore the bad string
                System.out.println(nx.getMessage() );
                return (String) getValueAt(modelRow, nEditCol);
            }
            // The write happens only for a known register whose memory type has a memory model;
            // PIC32MZ writes through virtual memory, other devices through physical memory, and
            // each write is committed to the target at once.
            if (Var instanceof MPVar) {
                int index = Var.m_nMemoryType;
                MemoryModel memory = m_MCHPDevice.getMemory(index);
                if (memory instanceof MemoryModel) {
                    // Guards the write below against the memory-changed callback; the flag is
                    // cleared again after the commit, or if the write throws.
                    m_bSkipEditUpdate = true;
                    eModelKind modelKind = m_TableKind.getModelKind();
                    try {
                        if (getSubFamily() == SubFamily.PIC32MZ ) {
                            VirtualMemory mem = m_Memory.GetVirtualMemory();
                            if (mem instanceof VirtualMemory) {
                                mem.WriteWord(lAddress, lByteLen, lValue);
                                mem.CommitToTarget();
                            }
                        } else {
                            PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                            if (mem instanceof PhysicalMemory) {
                                mem.WriteWord(lAddress, lByteLen, lValue);
                                mem.CommitToTarget();
                            }
                        }
                    } finally {
                        m_bSkipEditUpdate = false;
                    }
                }
            }
            // Builds a format such as "0x%04X" from the display width; for a two-byte register
            // holding 0x34 the cell shows "0x0034".
            if (nEditCol == eColSFRDefines.colHex.ordinal()) {
                StringBuilder sb =  new StringBuilder();
                String szString = String.format("%d", m_hexDisplayLen);
                sb.append("0x%0");
                sb.append(szString);
                sb.append("X");
                String m_strHexFormat = sb.toString();
                retString = String.format(m_strHexFormat, lValue);
            } else if ( nEditCol == eColSFRDefines.colDecimal.ordinal()) {
                retString += lValue;
            }

            // Rereads the register so every column of the row, including the change colour,
            // reflects the value just written.
            if (Var instanceof MPVar) {
                formatRow(modelRow,Var);
            }
        }
        return retString;
    }

    /**
     * Creates fresh editors and a tooltip renderer on each call and assigns them by column: hex
     * and decimal get an editor plus the shared cell renderer, name gets the tooltip renderer, the
     * rest only the shared renderer. The column model must already hold colLast columns.
     */
    boolean setColumnEditors() {
       if(m_cellEditorHex != null) {
           m_cellEditorHex = null;
       }
       m_cellEditorHex = new TCellEditorHex(this);
        if(m_cellEditorDec != null) {
           m_cellEditorDec = null;
       }
       m_cellEditorDec = new TCellEditorDecimal(this);
       if(m_CellTooltip != null) {
           m_CellTooltip = null;
       }
       m_CellTooltip = new TCellTooltipRenderer();

        TableColumn col;
        for (int iCol = 0; iCol < eColSFRDefines.colLast.ordinal(); iCol++) {
            if (iCol == eColSFRDefines.colHex.ordinal() ) {
                col = m_table.getColumnModel().getColumn(iCol);
                col.setCellEditor(m_cellEditorHex);
                col.setCellRenderer(m_CellRender);
            } else if (iCol == eColSFRDefines.colDecimal.ordinal() ) {
                col = m_table.getColumnModel().getColumn(iCol);
                col.setCellEditor(m_cellEditorDec);
                col.setCellRenderer(m_CellRender);
            } else if (iCol == eColSFRDefines.colName.ordinal() ) {
                col = m_table.getColumnModel().getColumn(iCol);
                col.setCellRenderer(m_CellTooltip);
            } else {
                col = m_table.getColumnModel().getColumn(iCol);
                col.setCellRenderer(m_CellRender);
            }
        }
        return true;
    }

/**
 * For a register row, reads its current value from memory and returns the bit field names for that
 * value; group headers, missing data or a missing memory model give an empty string.
 */
@Override
    public String getModelTooltipText(int row, int col)
    {
        String tooltiptext = "";
        int modelRow = convertRowIndexToModel(row);
        TCellData tcd = getCellData(modelRow, eColSFRDefines.colName.ordinal());
        if (tcd instanceof TCellData && m_SFRData instanceof PeripheralData) {
            String sCell = tcd.GetText();
            MPVar Var = m_SFRData.getSFRVar(sCell);
            if (Var instanceof MPVar) {
                MPVarsSFR varsSFR = m_SFRData.getSFRData();
                int index = Var.m_nMemoryType;
                MemoryModel memory = m_MCHPDevice.getMemory(index);
                if (varsSFR instanceof MPVarsSFR && memory instanceof MemoryModel) {
                    Var = Var.ReadValue(m_Memory, false);
                    tooltiptext = varsSFR.m_SFRFields.GetFieldNames(Var, 80);
                }
            }
        }
        return tooltiptext;
    }

    /**
     * The address column is declared Long so it sorts numerically; every other column is String.
     */
    @Override
    public Class<?> getColumnClass(int colNum) {
        switch (colNum) {
            case 0:
                return Long.class;
            case 1:
                return String.class;
            default:
                return String.class;
        }
    }

    /**
     * Returns false only when there is no device, which stops the constructor from loading data.
     * Builds six localized headers with English fallbacks, none individually sortable. Widths:
     * name and address 14, hex twice the primary word size plus one with a minimum of 4, others
     * 10. Example: word size 4 gives 9; word size 1 gives 3, raised to 4.
     */
    private boolean initColumnDataSFR ()
    {
        if (m_MCHPDevice == null)
            return false;

        eModelKind modelKind = m_TableKind.getModelKind();
        m_nSortColumn = eColSFRDefines.colAddress.ordinal();

        final String text[] = new String[6];
        text[0] = BundleMessages.getBundleMessage("Column_Header_Address", "Address");
        text[1] = BundleMessages.getBundleMessage("Column_Header_Name", "Name");
        text[2] = BundleMessages.getBundleMessage("Column_Header_Hex", "Hex");
        text[3] = BundleMessages.getBundleMessage("Column_Header_Decimal", "Decimal");
        text[4] = BundleMessages.getBundleMessage("Column_Header_Binary", "Binary");
        text[5] = BundleMessages.getBundleMessage("Column_Header_Char", "Char");
        String[] colHeaders = { text[0],text[1], text[2], text[3], text[4], text[5] };
        clearAllColumns();
        int nCol = 0;
        int nHdr = 0;
        int hexColsize = m_MCHPDevice.getPrimaryMCHPMemory().m_ulWordSize * 2;
        TableColumnExt col;
        for( String s: colHeaders) {
            col = new TableColumnExt();
            col.setResizable(true);
            col.setSortable(false);
            col.setVisible(true);
            col.setHeaderValue(s);
            if( nCol == eColSFRDefines.colName.ordinal()) {
                col.setWidth( 14 );
            } else if( nCol == eColSFRDefines.colAddress.ordinal()) {
                col.setWidth( 14 );
            } else if( nCol == eColSFRDefines.colHex.ordinal()) {
                col.setWidth( Math.max(4,(hexColsize + 1) ));
            } else {
                col.setWidth( 10 );
            }
            addColumn(nCol, col);
            nCol++;
            nHdr++;
        }
        return true;
    }

    /**
     * Runs on the event thread after the background load. Chooses the range table granularity,
     * sets up NMMR tracking, builds rows with initDisplayRows, then installs the model, editors
     * and sorting; initDisplayRows must come before setSortOrder because it sets m_nSortColumn.
     */
    private boolean initModelSFR() {

        if (!(m_MCHPDevice instanceof MCHPDevice))
            return false;
        int wordSize = getWordSize();
        int wordIncr = getWordIncrement();
        eModelKind modelKind = eModelKind.eCSFR;
        if (m_TableKind instanceof TableModelKind)
            modelKind = m_TableKind.getModelKind();
        m_nMemoryRangeIncr = 4;
        if (modelKind == eModelKind.eCPeriph &&
                USE_MR16_INCR) {
            m_nMemoryRangeIncr = 16;
            m_SFRCalcMRT = new MemoryRangeTable(16, m_nMemoryRangeIncr);
        } else {
            m_SFRCalcMRT = new MemoryRangeTable(wordSize, wordIncr);
        }
        // With multiple memories, out-of-sync callbacks are counted in pairs and NMMR tracking is
        // on; the CPU register view also tracks NMMR, using the NMMR memory's own word size and
        // increment.
        m_MultiMemoryActive = m_MCHPDevice.isMultipleMemory();
        m_MultiMemoryCount = m_MultiMemoryActive ? 2 : 1;
        m_NMMRActive =  m_MultiMemoryActive || modelKind == eModelKind.eCCPUReg;
        if (m_NMMRActive) {
            int index = MCHPDevice.eDeviceMemory.eMemNMMR.ordinal();
            m_MemoryNMMR = m_MCHPDevice.getMCHPMemory(index);
            wordSize = m_MemoryNMMR.m_ulWordSize;
            wordIncr = m_MemoryNMMR.m_ulWordIncrement;
            m_NMMRCalcMRT = new MemoryRangeTable(wordSize, wordIncr);
        }

        // Grouped peripheral views keep rows in group order, so only non-grouped views turn on
        // sorting.
        m_bGroups = false;
        if (modelKind == eModelKind.eCPeriphSFR || modelKind == eModelKind.eCPeriphPeriph )
            m_bGroups = true;
        initDisplayRows();

        setTableModel();
        m_table.setShowGrid(true, false);
        setColumnEditors();
        if (m_MCHPAccess instanceof MCHPAccess)
            m_bCheckRestricted = m_MCHPAccess.isAccessLimited();
        m_table.setColumnControlVisible(true);

        if (!m_bGroups) {
            m_table.setSortable(true);
            // If setting the sort order throws because the column is not there, the table just
            // stays unsorted.
            try {
                m_table.setSortOrder(m_nSortColumn, SortOrder.ASCENDING);
            } catch(ArrayIndexOutOfBoundsException in){
            }
        }

        setCurrentPosition(m_CurrentPos);
        adjustColumnsMenu();

       return true;
    }

    /**
     * Returns false when no data is loaded. Copies the SFR and NMMR bounds, chooses the go-to
     * address and sort column for the view kind, sizes the cache, then formats one row per kept
     * register in iterator order.
     */
    boolean initDisplayRows() {
        boolean bRet = false;
        if (!(m_SFRData instanceof PeripheralData))
            return false;

        m_bEnableColorChange = true;
        m_bPeriphPIC32 = false;
        m_ulSFRStartAddress = m_SFRData.getSFRData().m_lSFRStartAddress;
        m_ulSFREndAddress =   m_SFRData.getSFRData().m_lSFREndAddress;
        m_lNMMRStartAddress = m_SFRData.getSFRData().m_lNMMRStartAddress;
        m_lNMMREndAddress =   m_SFRData.getSFRData().m_lNMMREndAddress;
        xPIC pic = m_MCHPDevice.getXPIC();
        xMemoryPartition xmp = null;
        if (pic instanceof xPIC) {
            xmp = pic.getMainPartition();
        }
        if (xmp instanceof xMemoryPartition) {
            long lSFRStartAddress, lSFREndAddress;
            Pair<Long, Long> range = xmp.getSFRRange();
            lSFRStartAddress = range.first;
            lSFREndAddress = range.second - 1;
            if (lSFRStartAddress == m_ulSFRStartAddress &&
                    lSFREndAddress != m_ulSFREndAddress) {
            }
        }

        eModelKind modelKind = eModelKind.eCSFR;
        if (m_TableKind instanceof TableModelKind)
            modelKind = m_TableKind.getModelKind();

        m_ComponentCount = 1;
        m_MultiMemoryUpdatedCount = 0;
        m_nSortColumn = eColSFRDefines.colAddress.ordinal();
        // The LCD view starts the go-to address at the end address and lowers it to the smallest
        // LCD register in the loop below; SFR views start at the SFR start; the PIC32 CPU register
        // view sorts by name; PIC32 peripheral views take the component count from primary memory
        // and set the go-to and fill bounds to the SFR range.
        if (modelKind == eModelKind.eCLCD) {
            m_ulGoToStartAddress = getAddressEnd();
        } else if (modelKind == eModelKind.eCSFR || modelKind == eModelKind.eCPeriphSFR  ) {
            m_ulGoToStartAddress = m_ulSFRStartAddress;
        } else if (m_bPIC32 == true && modelKind == eModelKind.eCCPUReg) {
            m_nSortColumn = eColSFRDefines.colName.ordinal();
        } else if (m_bPIC32 == true && (modelKind == eModelKind.eCPeriph || modelKind == eModelKind.eCPeriphPeriph)) {
            m_ComponentCount = 3;
            if (m_MCHPDevice instanceof MCHPDevice) {
                m_ComponentCount = m_MCHPDevice.getPrimaryMCHPMemory().getComponentMemoryCount();
            }
            m_nSortColumn = eColSFRDefines.colAddress.ordinal();
            m_ulGoToStartAddress = m_ulSFRStartAddress;
            m_ulFillEndAddress = m_ulSFREndAddress;
            m_bPeriphPIC32 = true;
        }
        // Grouped views take their row count from the selected peripherals, others from the SFR
        // count; the cache is sized before any row is formatted so formatRow finds a cached row
        // for each index.
        if (m_bGroups) {
            m_nRowCount = m_SFRData.getSelectedPeriphAndSFRCount(m_NamedPeripherals);
        } else {
            m_nRowCount = m_SFRData.getSFRCount();
        }
        createFullCache(m_nRowCount);
        if (m_SFRCalcMRT instanceof MemoryRangeTable)
            m_SFRCalcMRT.Clear();
        if (m_NMMRActive && m_NMMRCalcMRT instanceof MemoryRangeTable)
            m_NMMRCalcMRT.Clear();
        int row = 0;

        // Filtered entries do not advance the row index, so kept registers fill rows from 0
        // upward. On PIC32 the CPU register view drops SFR-flagged entries, and peripheral and SFR
        // views drop NMMR-flagged ones.
        for (Iterator it = m_SFRData.getSFRIterator(); it != null && it.hasNext(); ) {
            Map.Entry pairs = (Map.Entry) it.next();
            MPVar Var = (MPVar) pairs.getValue();
            if (Var instanceof MPVar) {
                if (modelKind == eModelKind.eCLCD) {
                    // The LCD view keeps only names starting with "LCD" and moves the go-to
                    // address to the lowest one found.
                    if (!Var.m_strVarName.startsWith("LCD"))
                        continue;
                    if (Var.m_ulAddress < m_ulGoToStartAddress) {
                        m_ulGoToStartAddress = Var.m_ulAddress;
                    }
                } else if (m_bPIC32 == true &&
                        ((modelKind == eModelKind.eCCPUReg && Var.m_VarBits.zSFR())
                                || (modelKind == eModelKind.eCPeriph && Var.m_VarBits.zNMMR())
                                || (modelKind == eModelKind.eCSFR && Var.m_VarBits.zNMMR())
                        )
                        ) {
                    continue;
                }
                // NMMR-flagged registers go into the NMMR range table, all others into the SFR
                // table.
                if (Var.m_VarBits.zNMMR())  {
                    if (m_NMMRCalcMRT instanceof MemoryRangeTable) {
                        m_NMMRCalcMRT.Add(Var.m_ulAddress, Var.m_nByteLength);
                    }
                } else 
                if (m_SFRCalcMRT instanceof MemoryRangeTable) {
                    m_SFRCalcMRT.Add(Var.m_ulAddress, Var.m_nByteLength);
                }
                formatRow(row++, Var);
            }
        }
        // refreshAddressesFromRows does nothing until this flag is set, so it is set before the
        // visible-row refresh.
        m_bInitialized = true;
        refreshMemoryAddresses();

        return true;
    }

    /**
     * After a load, recomputes the visible rows, reads their ranges back from the target and
     * queues a redraw of the displayed lines.
     */
    @Override
    public boolean updateFromObserverLoader(){
        refreshMemoryAddresses();
        refreshTargetFromRanges();
        invokeUpdateLines();
        return true;
    }

    /**
     * Ignores changes caused by this model's own edit write and changes while the component is
     * hidden. While the out-of-sync handler is refreshing, no repaint is done since that handler
     * redraws itself; a simulator always repaints; otherwise a repaint needs overlap with the
     * visible SFR or NMMR ranges. Example: a change of 4 bytes at 0x1000 against a visible range
     * 0x1000 to 0x100F overlaps, so the lines repaint.
     */
    @Override
    public boolean updateFromObserverMemoryChanged(long startAddress, long size) {
        if (m_bSkipEditUpdate)
            return true;
        if (!getTopComponentShowing())
            return true;
        boolean bRepaint = false;
        if (m_bOutofSync) {
            bRepaint = false;
        } else if (m_bSimulator) {
            bRepaint = true;
        } else {
            if (m_cSFRRanges instanceof Collection &&
                    m_SFRCalcMRT instanceof MemoryRangeTable) {
                m_SFRCalcMRT.Clear();
                m_SFRCalcMRT.Add(startAddress, size);
                m_SFRCalcMRT.Intersection(m_cSFRRanges);
                if (!m_SFRCalcMRT.IsEmpty())
                    bRepaint = true;
            }
            if (m_NMMRActive && m_cNMMRRanges instanceof Collection &&
                    m_NMMRCalcMRT instanceof MemoryRangeTable) {
                m_NMMRCalcMRT.Clear();
                m_NMMRCalcMRT.Add(startAddress, size);
                m_NMMRCalcMRT.Intersection(m_cNMMRRanges);
                if  (!m_NMMRCalcMRT.IsEmpty())
                    bRepaint = true;
            }
        }
        if (bRepaint) {
            invokeUpdateLines();
            if(DEBUG_LOGGER)MPLABLogger.mplog.log(Level.FINE, String.format("SFR : MemoryChanged RePaint") );
        }
        return true;
    }


    /**
     * With multiple memories the refresh runs on every second callback: the first call raises the
     * count to 1, below 2, and does nothing; the second reaches 2, resets it and refreshes. When
     * the component is being shown, the visible addresses are recomputed first and the refresh
     * always runs.
     */
    @Override
    public boolean updateFromObserverMemoryOutOfSync(long startAddress, long size){
        boolean bUpdate = false;

        if (m_bSkipEditUpdate)
            return true;
        if (!getTopComponentShowing())
            return true;
        if(m_bIsTCShowingUpdating) {
            bUpdate = true;
            refreshMemoryAddresses();
        } else if (m_MultiMemoryActive ) {
            if (++m_MultiMemoryUpdatedCount >= m_MultiMemoryCount) {
                m_MultiMemoryUpdatedCount = 0;
                bUpdate = true;
            }
        } else {
            bUpdate = true;
        }
        if (bUpdate) {
            // m_bOutofSync is held true around the synchronous target refresh so memory-changed
            // callbacks it triggers skip their repaint; the cached rows are then reformatted and
            // redrawn on the event thread.
            m_bOutofSync = true;
            refreshTargetFromRanges();
            m_bOutofSync = false;
            EventQueue.invokeLater(new Runnable(){
                @Override
                public void run(){
                    updateRows(m_cacheFirstRow, m_cacheLastRow, true);
                    fireTableDataChanged();
                    if(m_table instanceof JXTable){
                        m_table.repaint();
                    }
                }
            });
        }
        return true;
    }

    /**
     * Returns false until memory, initialization, table and data all exist. Range collection reads
     * the table's view-to-model mapping, so it is posted to the event thread when called from
     * elsewhere.
     */
    @Override
    protected boolean refreshAddressesFromRows( int iFrom, int iTo ) {
        if (m_Memory == null)
            return false;
        if (!m_bInitialized)
            return false;
        if(!(m_table instanceof JXTable))
            return false;
        if (!(m_SFRData instanceof PeripheralData))
            return false;

        final int nFrom = iFrom;
        final int nTo = iTo;
        if (!EventQueue.isDispatchThread() ) {

            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    refreshSFRAddressesFromRows(iFrom, iTo);
                }
            });
        } else
            refreshSFRAddressesFromRows(iFrom, iTo);
        return true;
    }

    /**
     * Each range is copied into a new list before the refresh, so the memory layer never gets
     * m_cSFRRanges or m_cNMMRRanges itself. PIC32MZ SFR ranges use virtual memory; NMMR ranges
     * always use physical memory.
     */
    protected boolean refreshTargetFromRanges() {
        // don't want wait cursor for this

        if (m_cSFRRanges != null && !m_cSFRRanges.isEmpty())
        {
            int nMRCount = m_cSFRRanges.size();
            LinkedList<MemoryRange> tempSFRRanges = new LinkedList<>();
            for (MemoryRange s : m_cSFRRanges) {
                tempSFRRanges.add(new MemoryRange(s));
                if (DBG_MR16_INCR) {
                    String dbgStr = String.format("SFR %X %d", s.Address(), s.Size());
                    System.out.println(dbgStr);
                }
            }
            if(DEBUG_LOGGER)MPLABLogger.mplog.log(Level.FINE, String.format("SFR : RefreshFromTarget") );
            if (getSubFamily() == SubFamily.PIC32MZ) {
                VirtualMemory mem = m_Memory.GetVirtualMemory();
                if (mem instanceof VirtualMemory)
                    mem.RefreshFromTarget(tempSFRRanges);
            } else {
                PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory)
                    mem.RefreshFromTarget(tempSFRRanges);
            }
        }
        if (m_NMMRActive && m_cNMMRRanges != null && !m_cNMMRRanges.isEmpty()
                && m_MemoryNMMR instanceof MCHPMemory) {
            PhysicalMemory mem = m_Memory.GetPhysicalMemory();
            if (mem instanceof PhysicalMemory) {
                LinkedList<MemoryRange> tempNMMRRanges = new LinkedList<>();
                for (MemoryRange s : m_cNMMRRanges) {
                    tempNMMRRanges.add(new MemoryRange(s));
                }
                mem.RefreshFromTarget(tempNMMRRanges);
            }
        }
        return true;
    }

    /**
     * Event thread only. Rebuilds both range lists from view rows iFrom through iTo inclusive;
     * group header rows add nothing and NMMR registers go to the NMMR table. The canonical ranges
     * replace the stored lists, and the target is refreshed only when one of them is non-empty. A
     * wait cursor shows while this runs.
     */
    protected boolean refreshSFRAddressesFromRows( int iFrom, int iTo )
    {
        if (!(m_SFRData instanceof PeripheralData))
            return false;
        assert (EventQueue.isDispatchThread());
        setCursorWait();
        if (m_cSFRRanges != null && !m_cSFRRanges.isEmpty())
            m_cSFRRanges.clear();
        if (m_SFRCalcMRT instanceof MemoryRangeTable)
            m_SFRCalcMRT.Clear();
        if (m_NMMRActive && m_NMMRCalcMRT instanceof MemoryRangeTable)
            m_NMMRCalcMRT.Clear();

        MPVar Var = null;
        TCellData tcd = null;
        int index = 0;
        for (int viewRow = iFrom; viewRow <=iTo; viewRow++) {
            try{
                int modelRow = viewRow;
                modelRow = convertRowIndexToModel(viewRow);
                // Model rows outside the row count are skipped, and an out-of-bounds read from the
                // cache also just skips that row.
                if (modelRow < 0 || modelRow > m_nRowCount)
                    continue;
                tcd = getCellData(modelRow, eColSFRDefines.colName.ordinal());
                if ( tcd instanceof TCellData ) {
                    String sCell = tcd.GetText();
                    Var = m_SFRData.getSFRVar(sCell);
                    if (Var instanceof MPVar) {
                        if (Var.m_VarBits.zNMMR())  {
                            if (m_NMMRCalcMRT instanceof MemoryRangeTable)
                            m_NMMRCalcMRT.Add(Var.m_ulAddress, Var.m_nByteLength);
                        } else 
                        if (Var.m_VarFormat != MPVar.VarFormat.VarFmtPeriph){
                            if (m_SFRCalcMRT instanceof MemoryRangeTable) {
                                // 16 byte ranges when the range increment is 16
                                if (m_nMemoryRangeIncr == 16 ) {
                                    m_SFRCalcMRT.Add(Var.m_ulAddress, m_nMemoryRangeIncr);
                                } else {
                                    m_SFRCalcMRT.Add(Var.m_ulAddress, Var.m_nByteLength);
                                }
                                if (DBG_MR16_INCR) {
                                    String dbgStr = String.format("SFR %X %s %d", Var.m_ulAddress, Var.m_strVarName, Var.m_nByteLength);
                                    System.out.println(dbgStr);
                                }
                            }
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException aob){
            }
        }
        boolean bRefresh = false;
        if (m_SFRCalcMRT instanceof MemoryRangeTable) {
            m_cSFRRanges = m_SFRCalcMRT.GetCanonicalMemoryRanges();
            if (!m_cSFRRanges.isEmpty())
                bRefresh = true;
        }
        if (m_NMMRCalcMRT instanceof MemoryRangeTable) {
            m_cNMMRRanges = m_NMMRCalcMRT.GetCanonicalMemoryRanges();
            if (!m_cNMMRRanges.isEmpty())
                bRefresh = true;
        }
        if (bRefresh)
            refreshTargetFromRanges();
        setCursorDefault();
        return true;
    }

    /**
     * Marks the cached row window as unset and recomputes it from the top visible row.
     */
    @Override
    protected boolean refreshMemoryAddresses() {
        // force new cache vals
        m_cacheLastRow = -1;
        m_cacheFirstRow = -1;
        int thumbPos = getVerticalScrollTopRowValue();
        calcRowsToCache(thumbPos, true);
        return true;
    }

    /**
     * Synchronized and event-thread only; another thread reposts the same arguments to the event
     * thread. Negative bounds are clamped to 0. Each view row's name is read from the full cache
     * and, when it names a register, that model row is reformatted; other rows stay as they are.
     */
    @Override
    synchronized boolean updateRows( int iFrom, int iTo,boolean bCompare)
    {
        TCellData tcd = null;
        iTo = Math.max(0, iTo);
        iFrom = Math.max(0, iFrom);
        if( EventQueue.isDispatchThread() ) {
            if(m_table instanceof JXTable) {

                if (iFrom == -1 || iTo == -1) {
                    int thumbPos = getVerticalScrollTopRowValue();
                    calcRowsToCache(thumbPos, false);
                    iFrom = m_cacheFirstRow;
                    iTo = m_cacheLastRow;
                }

                for (int row = iFrom; row <= iTo; row++) {
                    int modelRow = convertRowIndexToModel(row);
                    if (m_MD instanceof TableModelALDataCache)
                        tcd = m_MD.getFullCacheCellValue(modelRow, eColSFRDefines.colName.ordinal());
                    if (tcd instanceof TCellData) {
                        String sCell = tcd.GetText();
                        MPVar Var = m_SFRData.getSFRVar(sCell);
                        if (Var instanceof MPVar) {
                            formatRow(modelRow, Var);
                        }
                    }
                }
            }
        } else {
            final int ilFrom = iFrom, ilTo = iTo;
            final boolean ilCompare = bCompare;
            
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    updateRows( ilFrom, ilTo, ilCompare );
                }
            });
        }
        return true;
    }
    
    /**
     * Reads the register's value unless the row is a group header, then writes text and value into
     * every cached cell of row nRow. Returns false when there is no device, no cached row, or
     * fewer table columns than row cells; otherwise true, even when a NullPointerException stopped
     * the cell loop.
     */
    boolean formatRow (int nRow, MPVar Var){
        boolean bNormalAccess = true;
        boolean bPeriphName = false;
        int AccessLen = 1;
        MCHPAccess.eAccessType AccessType = 
                MCHPAccess.eAccessType.eAccessNormal;
        bNormalAccess = (AccessType == MCHPAccess.eAccessType.eAccessNormal);
        if (!bNormalAccess)
            AccessLen = (Var.m_nByteLength << 3) + ((Var.m_nByteLength > 1) ? 1 : 0);
        eModelKind modelKind = m_TableKind.getModelKind();
        MPVar.VarFormat TempVarFormat = Var.m_VarFormat;
        if (Var.m_VarFormat == MPVar.VarFormat.VarFmtPeriph) {
            bPeriphName = true;
        }
        // The previous value is saved before reading so the change colour can compare. 32-bit
        // families read one word, from virtual memory on PIC32MZ except for CPU registers and from
        // physical memory otherwise; other families use ReadValue, whose returned variable is used
        // from here on.
        if (Var.m_VarFormat != MPVar.VarFormat.VarFmtPeriph) {
            int index = Var.m_nMemoryType;
            if (!(m_MCHPDevice instanceof MCHPDevice)) return false;
            MemoryModel memory = m_MCHPDevice.getMemory(index);
            if (memory instanceof MemoryModel) {
                Var.m_ValuePrevious = Var.m_ValueCurrent;

            if(is32Family()) {
                Var.m_ValuePrevious = Var.m_ValueCurrent;
                if (getSubFamily() == SubFamily.PIC32MZ &&
                        modelKind != eModelKind.eCCPUReg) { 
                    Var.m_ValueCurrent = memory.GetVirtualMemory().ReadWord(Var.m_ulAddress);
                } else {
                    Var.m_ValueCurrent = memory.GetPhysicalMemory().ReadWord(Var.m_ulAddress);
                }
            } else {
                if (index == 2) {
                    Var = Var.ReadValue(memory, false);

                } else {
                    Var = Var.ReadValue(memory, false);
                }
            }
            } else {
                if(DEBUG) System.out.println("TModelSFR:formatRow No memory created");
            }
        }
        
        ArrayList<TCellData> rowData = null;
        
        if (m_MD instanceof TableModelALDataCache)
            rowData = m_MD.getCachedRow(nRow);
        try {

        
        int LastColumn = getColumnCount();
        if (rowData == null || LastColumn < rowData.size())
            return false;
        for ( int nCol = 0; nCol < LastColumn; nCol++ ) {
            TCellData tcd  = rowData.get(nCol);
            if (!(tcd instanceof TCellData)) {
                System.out.println("TModelSFR:FormatRow 2:reSizeCache");
                tcd = new TCellData();
            }
            String cellText = "";
            // The numeric address is stored even when the text is blank, since getAddressFromPos
            // and getPosFromAddress read this value.
            if (nCol == eColSFRDefines.colAddress.ordinal()) {
                tcd.setValue(Var.m_ulAddress);
                // CPU register names come from address divided by 4 with two digits: address 8
                // gives "r02", 0x28 gives "r10"; 32 or more leaves the text empty.
                if (m_bPIC32 == true && modelKind == eModelKind.eCCPUReg) {
                    int regCPU = (int)Var.m_ulAddress/4;
                    if (regCPU < 10)
                        cellText = String.format("r0%d", regCPU);
                    else if (regCPU < 32)
                        cellText = String.format("r%d", regCPU);
                } else if (Var.m_VarBits.zNMMR()){
                    if (SHOW_NMMR_ADDR) {
                        cellText = formatAddress(Var.m_ulAddress);
                    } else {
                        cellText = "";
                    }
                } else {
                    if (bPeriphName) {
                        cellText = "";
                        tcd.setCellColorPeripheral();
                    } else {
                        cellText = formatAddress(Var.m_ulAddress);
                    }
                }
            } else if (nCol == eColSFRDefines.colName.ordinal()) {
                cellText = Var.m_strVarName;
                if (bPeriphName)
                    tcd.setCellColorPeripheral();
            } else if (nCol >= eColSFRDefines.colHex.ordinal() &&
                       nCol <= eColSFRDefines.colChar.ordinal()) {
                if (!bNormalAccess && m_MCHPAccess instanceof MCHPAccess) {

                    if (nCol == eColSFRDefines.colHex.ordinal()) {
                        AccessLen = (Var.m_nByteLength << 1);
                    } else if (nCol == eColSFRDefines.colDecimal.ordinal()) {
                        AccessLen = 1;
                    } else if (nCol == eColSFRDefines.colChar.ordinal()) {
                        AccessLen = Var.m_nByteLength;
                    }
                    cellText = m_MCHPAccess.formatAccessType(AccessLen, AccessType);
                } else {
                    if (bPeriphName) {
                        cellText = "";
                        tcd.setCellColorPeripheral();
                    } else {
                        // The variable's format is switched per column so FormatVar produces that
                        // column's representation; the original format is restored after the loop.
                        if (nCol == eColSFRDefines.colHex.ordinal()) {
                            Var.m_VarFormat = MPVar.VarFormat.VarFmtHex;
                        } else if (nCol == eColSFRDefines.colDecimal.ordinal()) {
                            Var.m_VarFormat = MPVar.VarFormat.VarFmtDec;
                        } else if (nCol == eColSFRDefines.colBinary.ordinal()) {
                            Var.m_VarFormat = MPVar.VarFormat.VarFmtBin;
                        } else if (nCol == eColSFRDefines.colChar.ordinal()) {
                            Var.m_VarFormat = MPVar.VarFormat.VarFmtAscii;
                        }

                        // Highlights the cell when the value differs from the one held before this
                        // read.
                        if (Var.m_ValueCurrent != Var.m_ValuePrevious)
                            tcd.setCellColorChanged();
                        tcd.setValue(Var.m_ValueCurrent);

                        cellText = Var.FormatVar();

                    }
                }
            }
            tcd.setText(cellText);
        }
        } catch (NullPointerException e){
            System.out.println("TModelSFR:FormatRow NullPointer");
        }
        // Restores the saved format, since the loop leaves the format of the last value column it
        // visited.
        Var.m_VarFormat = TempVarFormat;
        return true;
    }

    
}
