/*
 * A table model that lists target memory one word per row, with address, symbol, hex, decimal,
 * binary and char columns. The constructor builds the column headers and starts an SFR scan as a
 * background task, which reports progress and state through property-change events. When the task
 * reports DONE, postSFRThread builds the symbol list, sizes the rows, installs editors, attaches
 * the debugger and refreshes the visible rows. formatRow reads each word and fills the cached
 * cells, and updateCellEditing parses a user edit and writes it to physical memory. The observer
 * callbacks decide when to repaint, and m_bSkipEditUpdate suppresses notifications that arrive
 * during this model's own writes.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellEditorDecimal;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.cell.TCellTooltipRenderer;
import com.microchip.mplab.nbide.displays.data.SFRData;
import com.microchip.mplab.nbide.displays.data.SFRThread;
import com.microchip.mplab.nbide.displays.memory.MCHPAccess;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;
import com.microchip.mplab.nbide.displays.vars.MPVar;
import com.microchip.mplab.nbide.displays.vars.MPVarsSFR;
import com.microchip.mplab.nbide.displays.vars.MPVarsSymbol;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.openide.util.Exceptions;

public class TModelFileSymbol extends TModelBase {
    /**
     * Selects how startSFRThread runs the scan: true runs it in the background with a progress
     * bar, false runs it on the calling thread. It starts true and this class never changes it.
     */
    boolean     USE_SWING_WORKER = true;
    /**
     * Stays null until a scan finishes, so readers here guard it with instanceof before use.
     */
    SFRData     m_SFRData;            //! SFR decode data

    /**
     * Created for each scan and handed to the SFRThread. While the scan runs it sits in the
     * table's CENTER area, with the progress bar in the NORTH area.
     */
    JTextArea m_textArea;
    JProgressBar m_progressBar;

    public TCellEditorDecimal    m_cellEditorDec;

    /**
     * Global symbols for the session. postSFRThread clears the old list and builds a new one each
     * time it runs, and the symbol column uses it as a fallback when an address has no SFR.
     */
    MPVarsSymbol        m_VarsSymbol;
    boolean             m_bTransOK      = false;

    
    // these are the definitions for the columns, must be in the same order as the declared columns for the model
    enum eColFileSymbolDefines{
        colAddress,
        colSymbol,
        colHex,
        colDecimal,
        colBinary,
        colChar,        
        colLast
    }
 
    
    
    public TModelFileSymbol(JXTable table, Assembly pSession, TableModelKind tableKind) {
        super(table, pSession, tableKind);

        m_bEnableColorChange = true;
     
        // initialize the column headers and determine the number of columns required
		boolean bRet = initColumnDataFileSymbol();

        if (bRet){

            // Zero rows keeps the table empty while the scan runs. InitFileSymbolTableModel sets
            // the real count once postSFRThread runs.
            m_nRowCount = 0; // rows are set up once the background SFR scan completes
            startSFRThread();
        }
    }

    @Override
	public boolean deInit (){

        super.deInit();

        m_nRowCount = 0;

        m_cellEditorDec = null;

        // The instanceof test doubles as a null check, so deInit can be called before any scan has
        // finished.
        if (m_SFRData instanceof SFRData){
            m_SFRData.deInit();
            m_SFRData = null;
        }

        if (m_VarsSymbol instanceof MPVarsSymbol){
            m_VarsSymbol.ClearAll();
        }

        return true;
    }

    /**
     * If an earlier scan left SFR data, it is deinitialised and replaced with an empty SFRData.
     * The task's result overwrites that placeholder when the scan completes.
     */
    private boolean startSFRThread (){

        if (m_SFRData instanceof SFRData){
            m_SFRData.deInit();
            m_SFRData = null;
            m_SFRData = new SFRData();
        }

        
        m_textArea = new JTextArea();

         final SFRThread task = new SFRThread(m_Session,m_TableKind,m_textArea);
        
        
         
        if (USE_SWING_WORKER){
            m_textArea.setEditable(false);
            m_table.add(new JScrollPane(m_textArea), BorderLayout.CENTER);
            
            
            m_progressBar = new JProgressBar(0,100);
            m_progressBar.setIndeterminate(true);
            
            m_table.add(m_progressBar, BorderLayout.NORTH);
            
           
                
            task.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // The first progress event switches the bar from indeterminate to a 0 to 100
                    // percent value.
                    if ("progress".equals(evt.getPropertyName())) {
                        m_progressBar.setIndeterminate(false);
                        m_progressBar.setValue((Integer) evt.getNewValue());
                    }else if ("state".equals(evt.getPropertyName())) {
                        Object obj = evt.getNewValue();
                        // Once the state reaches DONE, the scan result is taken and the table is
                        // built. The listener then removes itself, so postSFRThread runs only once
                        // per scan.
                        if (obj.toString().equalsIgnoreCase("DONE") ){
                            m_SFRData = task.getSFRData();
                            postSFRThread();
                            task.removePropertyChangeListener(this);
                        }
                    }
                }
            });
            
            task.execute();

        }else{
            // The synchronous path runs the scan on the caller's thread. If it is interrupted, the
            // stack trace is printed, postSFRThread is not run and m_SFRData keeps its previous
            // value.
            try {
                task.initSFRData();
                m_SFRData = task.getSFRData();

                postSFRThread();

            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
            
        
        return true;
    }
    
    /**
     * Builds the table after a scan or a loader update, in dependency order: symbols, row count,
     * table model, editors, debugger, access limits, the initialised flag, and finally the row
     * refresh. setColumnEditors looks up columns 0 to 5 in the table's column model, so it must
     * follow setTableModel.
     */
    boolean postSFRThread(){

        // get the Var data
        if (m_VarsSymbol instanceof MPVarsSymbol ){
            m_VarsSymbol.ClearAll();
        }

        // now build the symbols list
        m_VarsSymbol = new MPVarsSymbol();

        if (m_VarsSymbol instanceof MPVarsSymbol ){
            m_VarsSymbol.InitializeVarsSymbol(m_Session, ISymbol.eSymbolScope.SYMBOLS_GLOBAL, m_TableKind);
        }

        // this is derrived virtual allocation
        InitFileSymbolTableModel();

        // this is drawables, has to be called on EDT after scanning complete
        setTableModel();

        // draws editor on table, it is not a drawable
        setColumnEditors();

        if (m_table instanceof JXTable){

            // derrived
            setReorderingAllowed(true);

            m_table.setShowGrid(true, false);

            // base
            m_table.setColumnControlVisible(true);
        }

        
        attachDebugger();

        // MCHP Access - setup by debugger
        if (m_MCHPAccess instanceof MCHPAccess){
            // The access-limit flag can only be read after attachDebugger has set up m_MCHPAccess.
            // updateRows checks it again later if it is still false.
            m_bCheckRestricted = m_MCHPAccess.isAccessLimited();
        }

        m_bInitialized = true;

        refreshMemoryAddresses ();
        refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
        invokeUpdateLines();
       
        return true;
    }

    /**
     * One row per word: for example, a memory size of 4096 with a word size of 2 gives 2048 rows.
     * Returns false when the count comes out zero, but postSFRThread ignores the result.
     */
    boolean InitFileSymbolTableModel (){
        boolean bRet = false;

        m_nRowCount = (int) (getMemorySize() / getWordSize());

        bRet = (m_nRowCount > 0);
        return bRet;
    }

    /**
     * Builds one TableColumnExt per header, in ordinal order. Address gets width 14, hex gets
     * max(4, 2*wordSize+1) (word size 2 gives 5), and the rest get 10.
     */
    private boolean initColumnDataFileSymbol() {
        // this sets up the headers only so we can allocate the cell editors and renderers
        int     nCol = 0;
        int     nHdr = 0;
        
        m_TableKind.getModelKind();

        String colHeaders[] = new String [eColFileSymbolDefines.colLast.ordinal() ];
        colHeaders[0] = BundleMessages.getBundleMessage("Column_Header_Address", "Address"); //NOI18N
        colHeaders[1] = BundleMessages.getBundleMessage("Column_Header_Symbol", "Symbol"); //NOI18N
        colHeaders[2] = BundleMessages.getBundleMessage("Column_Header_Hex", "Hex"); //NOI18N
        colHeaders[3] = BundleMessages.getBundleMessage("Column_Header_Decimal", "Decimal"); //NOI18N
        colHeaders[4] = BundleMessages.getBundleMessage("Column_Header_Binary", "Binary"); //NOI18N
        colHeaders[5] = BundleMessages.getBundleMessage("Column_Header_Char", "Char"); //NOI18N

        // Clears earlier columns first, so running this again does not append a second set.
        clearAllColumns();  //!< Clear any and all cached columns

        for (String title : colHeaders) {
            TableColumnExt col = new TableColumnExt();

            col.setResizable(true);
            col.setSortable(false);
            col.setVisible(true);
            col.setHeaderValue(title);

            // set restrictions
            if (nCol == eColFileSymbolDefines.colAddress.ordinal()){
                col.setWidth(14);
            }else if (nCol == eColFileSymbolDefines.colHex.ordinal()){
                col.setWidth(Math.max(4, (getWordSize() * 2) + 1) );
            }else{
                col.setWidth(10);
            }

            addColumn(nCol, col);
            nCol++;
            nHdr++;
        }
        
        return true;
	}

    /**
     * Converts the view row to a model row and reads the text of its symbol cell. If that text
     * names an SFR, the SFR's current value is read from memory and its field names are returned,
     * with 80 passed as a limit. In every other case the result is an empty string.
     */
    @Override
	public String	getModelTooltipText   ( int row, int col)
    {
        // get the field names of the SFR shown in the symbol cell
        String tooltiptext = "";

        int modelRow = convertRowIndexToModel(row);
        TCellData tcd = getCellData(modelRow, eColFileSymbolDefines.colSymbol.ordinal());
        if (tcd instanceof TCellData){
            String sCell = tcd.GetText();
            MPVar Var = m_SFRData.getSFRVar(sCell);
            if (Var instanceof MPVar){
                MPVarsSFR varsSFR = m_SFRData.getSFRData();
                if (varsSFR instanceof MPVarsSFR){
                    if (m_Memory instanceof MemoryModel){
                        Var = Var.ReadValue(m_Memory,false);
                        tooltiptext = varsSFR.m_SFRFields.GetFieldNames(Var, 80);
                    }
                }
            }
        }
        return tooltiptext;
	}

    /**
     * Creates new hex and decimal editors and a new tooltip renderer on every call. The hex and
     * decimal columns get their editors plus the shared m_CellRender, the symbol column gets the
     * tooltip renderer, and the other columns keep their defaults. Returns false without touching
     * the columns when there is no JXTable.
     */
    private boolean setColumnEditors(){
        
        if (m_table instanceof JXTable){

            if (this.m_cellEditorHex != null){
                m_cellEditorHex = null;
            }
                m_cellEditorHex = new TCellEditorHex(this);

            if (this.m_CellTooltip != null){
                m_CellTooltip = null;
            }
            m_CellTooltip = new TCellTooltipRenderer();

            if (this.m_cellEditorDec != null){
                m_cellEditorDec = null;
            }
                m_cellEditorDec = new TCellEditorDecimal(this);
        }else{
            return false;
        }

        for (int iCol = 0 ;iCol < eColFileSymbolDefines.colLast.ordinal();iCol++){
            TableColumn col = m_table.getColumnModel().getColumn(iCol);
            if (col instanceof TableColumn){
                if (iCol == eColFileSymbolDefines.colHex.ordinal()){
                    col.setCellEditor(m_cellEditorHex);
                    col.setCellRenderer(m_CellRender);
                    
                }else if (iCol == eColFileSymbolDefines.colDecimal.ordinal()){
                    col.setCellEditor(m_cellEditorDec);
                    col.setCellRenderer(m_CellRender);

                }else if (iCol == eColFileSymbolDefines.colSymbol.ordinal()){
                    col.setCellRenderer(m_CellTooltip);
                }
            }
        }

      return true;
    }


    // Row count scales with memory size, must account for 16 bit word
    
    //! convert pos -> address
    @Override
    public long getAddressFromPos(TCellPos pos){
        
        int nRow = pos.row;
        long lRowAddr = 0;

        if (nRow > -1){
            lRowAddr = getAddressBegin() + ((pos.row * getWordSize()) / getTargetAddressFactor() );
        }

        return lRowAddr;
    }
                                                                                       

    // get pos from address from model
    @Override
    public TCellPos getPosFromAddress(long lAddress){

        TCellPos pos = new TCellPos();
        pos.row = -1;
        pos.col = eColFileSymbolDefines.colHex.ordinal();

        // convert address to offset
        lAddress = lAddress - getAddressBegin();

        // scale for word size
        lAddress = (lAddress/getWordIncrement());

        pos.row = (int)lAddress;


        // verify within bounds of picture 
        int Count = getRowCount();
        if (pos.row >= Count) {
            pos.row = -1;
        }
        return pos;
    }

    boolean ColumnValid(long nColumn){
        return ((nColumn > eColFileSymbolDefines.colHex.ordinal()) && (nColumn <= eColFileSymbolDefines.colSymbol.ordinal()));
    }
    
    /**
     * Only the hex and decimal columns can be edited, and only while release-image editing is
     * allowed. updateCellEditing formats its result only for these two columns.
     */
    @Override
    public boolean isCellEditable(int row, int col){
        
        if (DEBUG){
            System.out.println("IsCellEditable " + row + "," + col);
        }
        
        if (!getReleaseImageEditingAllowed()){
            return false;
        }
        
        if (col == eColFileSymbolDefines.colHex.ordinal()){
            return true;
        }else if (col == eColFileSymbolDefines.colDecimal.ordinal()){
            return true;
        }else{
            return false;
        }
    }

    //! Check values for validity update memory
    @Override 
    public String updateCellEditing (String value, int nEditRow, int nEditCol){

        String  retString = "";
        
        TCellPos pos = new TCellPos (nEditRow, nEditCol);
        long Address = getAddressFromPos(pos);

        long lValue = 0;
        int base = 16;
            
        
        int m_hexDisplayLen = getWordSize() * 2;

        TCellData tcd = null;

        tcd = getCellData(nEditRow, nEditCol);
        if (!(tcd instanceof TCellData)){
            
            System.out.println("TModelFilesymbol:UpdateCellEditing:reSizeCache");
            return retString;
        }

        // clean up the string for parsing, strip "0x" if used
        
        String maskedValue = value;
        
        if (nEditCol == eColFileSymbolDefines.colDecimal.ordinal()){
            base = 10;
        }

        // keep only the trailing digits that fit the word size
        if (base == 16){
            if (value.startsWith("0x") || value.startsWith("0X")) { //NOI18N
                value = value.substring(2);
            }
            int start =0;
            int len = value.length();
            
            if (len >= m_hexDisplayLen){
                start = len - m_hexDisplayLen;
            }
            
            maskedValue = value.substring(start, len);
        }
        
        // If parsing fails, nothing is written to memory and the cell keeps its current text.
        try{
            // If the text cannot be parsed, the cell's existing text is returned unchanged and
            // memory is not touched.
            lValue=Long.parseLong(maskedValue, base);
        }catch(NumberFormatException nx){
            System.out.println(nx.getMessage() );
            return tcd.GetText();
        }

        // byte mask all ops
        lValue = lValue & getEditWordMask();

        
        PhysicalMemory mem = m_Memory.GetPhysicalMemory();
        if (mem instanceof PhysicalMemory){
            // The flag stays true across both the write and the commit, so memory notifications
            // arriving during that span return early. The finally block resets it even if the
            // write throws.
            m_bSkipEditUpdate = true;
            try {
                mem.WriteWord(Address, lValue);
                mem.CommitToTarget();
            } finally {
                m_bSkipEditUpdate = false;
            }
        }

        // set modified colors
        long oldValue = tcd.getValue();
        if (oldValue != lValue){
            tcd.setCellColorChanged();
        }

        tcd.setValue(lValue);


        // Builds the format string "0x%0<n>X" with n = 2*wordSize. Word size 2 gives "0x%04X",
        // which renders 0x2345 as "0x2345". The decimal column gets the plain number.
        if (nEditCol == eColFileSymbolDefines.colHex.ordinal()){
            StringBuilder    sb = new StringBuilder();
            String      szString = ""; //NOI18N
            szString = String.format("%d", m_hexDisplayLen); //NOI18N
            sb.append("0x%0"); //NOI18N
            sb.append(szString);
            sb.append("X"); //NOI18N
            String m_strHexFormat = sb.toString();
            retString = String.format(m_strHexFormat, lValue);
        }else if (nEditCol == eColFileSymbolDefines.colDecimal.ordinal()){
            retString += lValue;
        }
        tcd.setText(retString);

        // Re-reads the word from memory and rebuilds every column of the edited row with compare
        // on. The binary and char cells then follow the new value as well.
        formatRow(nEditRow, true);                                                  // format and flag changes
        
        return retString;
    }

    /**
     * A loader update rebuilds the symbols and the table from the current m_SFRData without
     * running a new SFR scan.
     */
    @Override
    public boolean updateFromObserverLoader (){

        postSFRThread();
        
        return true;
    }

    /**
     * Returns early for changes made by this model's own edit writes and while the component is
     * hidden. Otherwise it repaints when the change starts inside the cached address range or the
     * span [start, start+size] overlaps it. For example, with a cache of 0x100 to 0x1FF, a change
     * at 0xF0 of size 0x20 reaches 0x110, so it repaints. Nothing repaints while an out-of-sync
     * refresh is in progress.
     */
    @Override
    public boolean updateFromObserverMemoryChanged (long startAddress, long size){

        if (m_bSkipEditUpdate){
            return true;
        }

        if (!getTopComponentShowing()){
            return true;
        }

        // repaint only when the change overlaps the cached address range
        boolean bRepaint =  false;
        if (m_bOutofSync){
            bRepaint =  false;
        }else if ((startAddress >= m_cacheFirstAddress)&&(startAddress <= m_cacheLastAddress)){
            bRepaint =  true;
        }else if ((startAddress <= m_cacheLastAddress)&&((startAddress+size) >= m_cacheFirstAddress)){
            bRepaint =  true;
        }

        if (bRepaint){
            invokeUpdateLines();
            }

        return true;
    }

   /**
    * Every call that gets past the early returns refreshes the cached rows. The memory address
    * range is recomputed first only when m_bIsTCShowingUpdating is set. m_bOutofSync is held true
    * during the row refresh, so memory-changed callbacks arriving then do not trigger extra
    * repaints.
    */
   @Override
    public boolean updateFromObserverMemoryOutOfSync(long startAddress, long size){

        boolean bUpdate;

        if (m_bSkipEditUpdate){
            return true;
        }

        if (!getTopComponentShowing()){
            return true;
        }
        
        bUpdate = false;

        if (m_bIsTCShowingUpdating){
            bUpdate = true;
            refreshMemoryAddresses ();
        }else{
            bUpdate = true; // brute force it
        }

        if (bUpdate){
            m_bOutofSync = true;
            refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
            m_bOutofSync = false;
            invokeUpdateLines();
        }
        return true;
   }
   
   /**
    * Calls from other threads are re-posted to the event dispatch thread and return false at once.
    * On that thread, the first call seeds the cached row range, and the rows from iFrom to iTo
    * inclusive are then formatted.
    */
   @Override
   synchronized boolean updateRows(final int iFrom, final int iTo, final boolean bCompare) {

       // move this to the EDT
       if (!EventQueue.isDispatchThread()){

           final int ilFrom = iFrom;
           final int ilTo = iTo;
           final boolean ilCompare = bCompare;

            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updateRows(ilFrom, ilTo, ilCompare);
                }
            });
                    return false;
       }

        if ((m_cacheFirstRow == -1) || (m_cacheLastRow == -1)) {
            m_cacheFirstRow = iFrom;
            m_cacheLastRow = iTo;
        }

        // Picks up the access-limit flag if the debugger's access object became available after
        // postSFRThread ran.
        if (!m_bCheckRestricted){
            if (m_MCHPAccess instanceof MCHPAccess){
                m_bCheckRestricted = m_MCHPAccess.isAccessLimited();
            }
        }

        for (int row=iFrom; row <= iTo; row ++){
           formatRow(row,bCompare);
        }
        return true;
    }

    /**
     * Reads one word at the row's address and rewrites the text, value and colour of each column's
     * cell. It uses the data cache's row list when one exists and falls back to getCellData
     * otherwise. Returns false only when no data cache is attached.
     */
    boolean formatRow(int nRow, boolean bCompare){

        String cellText;
        boolean bNormalAccess = true;
        long OldValue = 0;
        int AccessLen = 1;
        MCHPAccess.eAccessType AccessType = MCHPAccess.eAccessType.eAccessNormal;

        if (!(m_MD instanceof TableModelALDataCache)) {
            return false;
        }
        
        TCellPos pos = new TCellPos();
        pos.row = nRow;
        pos.col = eColFileSymbolDefines.colAddress.ordinal();
         
        long lAddress = getAddressFromPos(pos);

        // query ide for protected area
        if (m_bCheckRestricted){
            AccessType = m_MCHPAccess.getAddressAccess(lAddress);
        }
        bNormalAccess = (AccessType == MCHPAccess.eAccessType.eAccessNormal);
        if (!bNormalAccess)
         {
            // The default placeholder length for a restricted word, used by the binary column: 8
            // bits per byte, plus 1 when a word has more than one byte. Word size 2 gives 16 + 1 =
            // 17, and word size 1 gives 8.
            AccessLen = (getWordSize() << 3) +  ((getWordSize() > 1) ? 1 : 0 );
          }

        // get Sfr Var if any
        MPVar SFRVar = null;
        if (m_SFRData instanceof SFRData){
            // Looks up the SFR at this address, if any. Its name takes priority over a global
            // symbol in the symbol column.
            SFRVar = m_SFRData.getSFRData().FindSFRAddress(lAddress);
        }

        // Builds a temporary variable one word long at this address and reads its current value.
        // Every data column formats the same value from it.
        MPVar Var = new MPVar();
        Var.m_nByteLength = getWordSize();
        Var.m_ulAddress = lAddress;
        Var = Var.ReadValue(m_Memory, false);

        if (DEBUG){
            String dbgStr = String.format("FileSymbol Read - Addr %X Value %X",lAddress,Var.m_ValueCurrent);
            System.out.println(dbgStr);
        }

        TCellData tcd;

        TableColumnExt col = new TableColumnExt();
        ArrayList<TCellData> rowData;


         rowData = m_MD.getCachedRow(nRow);
         tcd = null;
         try{

            int   LastColumn = getColumnCount();
            for (int nCol=0; nCol<LastColumn;nCol++){

                // if rowdata != null, use cached cells
                if (rowData instanceof ArrayList){
                    tcd = (nCol < rowData.size()) ? rowData.get(nCol) : null;
                }else{
                    tcd = getCellData(nRow,nCol);
                }

                if (!(tcd instanceof TCellData)){
                    System.out.println("TModelSFR:FormatRow 2:reSizeCache");
                    tcd = new TCellData();
                }

                tcd.setCellColorDefaults();

                cellText = "";
                if (nCol == eColFileSymbolDefines.colAddress.ordinal()){

                    tcd.setValue(Var.m_ulAddress);
                    // The address text is left blank when the zNMMR bit of the read variable is
                    // set, but the cell still stores the address as its value.
                    if ( Var.m_VarBits.zNMMR() ){
                        cellText = "";
                    }else{
                        cellText = formatAddress(Var.m_ulAddress);
                    }

                }else if (nCol == eColFileSymbolDefines.colSymbol.ordinal()){
                    // Symbol column priority: a restricted address gets the unallocated colour and
                    // no text. Next comes a named SFR in the SFR colour. Otherwise a global symbol
                    // found at this address supplies the name.
                    if (!bNormalAccess){
                        tcd.setCellColorUnAlloc();
                    }else if ((SFRVar instanceof MPVar) && SFRVar.m_VarBits.zSFR() && (SFRVar.m_strVarName.length()>0)){
                        cellText = SFRVar.m_strVarName;
                        tcd.setCellColorSFR();
                    }else if (m_VarsSymbol instanceof MPVarsSymbol){
                        MPVar SymVar = m_VarsSymbol.FindAddress(lAddress,0L);
                        if (SymVar instanceof MPVar){
                            cellText = SymVar.m_strVarName;
                        }
                    }else{
                        cellText = "";
                    }

                 }else if ((nCol >= eColFileSymbolDefines.colHex.ordinal())&&(nCol <= eColFileSymbolDefines.colChar.ordinal())){

                    if (!bNormalAccess){

                        if (nCol == eColFileSymbolDefines.colHex.ordinal()){
                            // For restricted words, each data column gets its own placeholder
                            // length: twice the byte count for hex, 1 for decimal and the byte
                            // count for char. Binary keeps the length set earlier.
                            AccessLen = Var.m_nByteLength << 1;
                        }else if (nCol == eColFileSymbolDefines.colDecimal.ordinal()){
                            AccessLen = 1;
                        }else if (nCol == eColFileSymbolDefines.colChar.ordinal()){
                            AccessLen = Var.m_nByteLength;
                        }

                        cellText = m_MCHPAccess.formatAccessType(AccessLen, AccessType);
                    }else{

                        if (nCol == eColFileSymbolDefines.colHex.ordinal()){
                            Var.m_VarFormat = MPVar.VarFormat.VarFmtHex;
                        }else if (nCol == eColFileSymbolDefines.colDecimal.ordinal()){
                            Var.m_VarFormat = MPVar.VarFormat.VarFmtDec;
                        }else if (nCol == eColFileSymbolDefines.colBinary.ordinal()){
                            Var.m_VarFormat = MPVar.VarFormat.VarFmtBin;
                        }else if (nCol == eColFileSymbolDefines.colChar.ordinal()){
                            Var.m_VarFormat = MPVar.VarFormat.VarFmtAscii;
                        }

                        // check for changes here
                        OldValue = tcd.getValue();
                        tcd.setValue(Var.m_ValueCurrent);
                        cellText = Var.FormatVar();

                        if ((OldValue != Var.m_ValueCurrent )&&(bCompare)){
                            tcd.setCellColorChanged();
                        }
                    }
                }
                tcd.setText(cellText);
            }

         }catch(NullPointerException e){
             // A NullPointerException ends the loop, so the remaining columns of this row keep
             // their old contents. The method still returns true.
             System.out.println("TModelFileSymbol:FormatRow NullPointer");
         }

      return true;
    }

}
