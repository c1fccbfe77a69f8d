/*
 * Backs a table that shows the target's hardware call stack, with one row per stack level and
 * columns for a top-of-stack marker, the level number, the return address and the function or
 * source line that address resolves to. The constructor builds the columns, then initModelHWSTack
 * reads the stack range, fills every row and moves the view to the level reported by the STKPTR
 * decoder. Debugger and memory observers call back into the model, and rows are formatted only on
 * the event dispatch thread. A rebuild asked for while the top component is hidden is held in a
 * flag until the component shows again.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.cell.TCellStatusRenderer;
import com.microchip.mplab.nbide.displays.memory.DebuggerObserver;
import com.microchip.mplab.nbide.displays.memory.MCHPAccess;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.EventQueue;
import java.util.LinkedList;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.openide.util.Utilities;

public class TModelHWStack extends TModelBase {

    private boolean DEBUG_SYMBOLS = false;

    ITranslator m_Translator = null;
    /**
     * Decodes the stack pointer register; it is created only when m_bUseControlStkPtr is set and
     * is nulled by deInit, so every use is guarded by an instanceof test.
     */
    ControlSTKPTR m_ControlSTKPTR;

    /**
     * Set only in the constructor, and only when m_Memory is a MemoryModel; otherwise both stay
     * zero. updateCellEditing uses m_WordSize to trim typed text.
     */
    long m_WordSize;
    long m_WordAddrInc;

    /**
     * Stack range copied from the base model by initModelHWSTack; with start 0 and end 31 the
     * table gets 32 rows, and row 0 stands for the empty stack.
     */
    long lHWMemSize;
    long lHWMemStart;
    long lHWMemEnd;

    /**
     * Row of the current stack level; getStackIndex resets it to 0 whenever the decoded pointer
     * falls outside the rows.
     */
    int m_nStackRow;

    /**
     * Return-address format built in initModelHWSTack, "%04X" or "%06X" for PIC18.
     */
    String m_strStackFormat;

    /**
     * Set when a load arrives while the component is hidden; updateTCShowing clears it and
     * rebuilds.
     */
    boolean m_bLoaderWaitingTCShowing = false;
    boolean m_bUseControlStkPtr = true;
    boolean m_bUseEditReturnAddress = false;

    protected TCellStatusRenderer m_ColStatusRender;

    public TModelHWStack(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);

        // Column setup always returns true, so model initialisation always follows it.
        boolean bRet;
        bRet = initColumnDataHWStack();
        if (bRet) {
            if (m_Memory instanceof MemoryModel) {
                m_WordSize = m_Memory.WordSize();
                m_WordAddrInc = m_Memory.WordIncrement();
            }
            initModelHWSTack();
            // Editors are installed only under the same flag that isCellEditable tests.
            if (m_bUseEditReturnAddress) {
                setColumnEditors();
            }
            adjustColumns();
        }
    }

    /**
     * Releases the row count and the STKPTR decoder.
     */
    @Override
    public boolean deInit() {
        super.deInit();
        // Zero rows leaves the table empty until a later rebuild.
        m_nRowCount = 0;

        if (m_ControlSTKPTR instanceof ControlSTKPTR) {
            m_ControlSTKPTR.deInit();
        }

        m_ControlSTKPTR = null;
        return true;
    }

    /**
     * Each ordinal is the table column index that formatRow and the editors compare against;
     * colLastHWStack gets no header and so no column.
     */
    enum eColHWStackDefines {
        // Make the order the columns show up on the form

        colStatus,
        colStackIndex,
        colReturnAddress,
        colFuncName,
        colLastHWStack
    }

    private boolean initColumnDataHWStack() {
        String textColHeaderStatus = "";
        String textColHeaderStackIndex = "";
        String textColHeaderReturnAddress = "";
        String textColHeaderFuncName = "";

        int nCol;

        textColHeaderStatus = BundleMessages.getBundleMessage("Column_Header_TopOfStack", "TOS");
        textColHeaderStackIndex = BundleMessages.getBundleMessage("Column_Header_StackIndex", "Stack Level");
        textColHeaderReturnAddress = BundleMessages.getBundleMessage("Column_Header_ReturnAddress", "Return Address");
        textColHeaderFuncName = BundleMessages.getBundleMessage("Column_Header_FuncName", "Location");

        // Headers must stay in enum order, because the loop below matches its counter against the
        // enum ordinals.
        String colHeaders[] = {
                textColHeaderStatus,
                textColHeaderStackIndex,
                textColHeaderReturnAddress,
                textColHeaderFuncName
        };

        // Identify any existing columns - shouldn't be any the first time through
        clearAllColumns();

        // Add new columns
        nCol = 0;
        for (String s : colHeaders) {
            TableColumnExt col = new TableColumnExt();

            col.setResizable(true);
            col.setHeaderValue(s);

            if (nCol == eColHWStackDefines.colReturnAddress.ordinal()) {
                col.setWidth(14);
            }
            else
                if (nCol == eColHWStackDefines.colFuncName.ordinal()) {
                    // With a word size of 2 this gives a width of 5; the floor keeps the column at
                    // least 4 wide.
                    col.setWidth(Math.max(4, getWordSize() * 2 + 1));
                }
                else {
                    col.setWidth(10);
                }

            addColumn(nCol, col);
            nCol++;
        }
        return true;
    }

    // Called by the constructor and whenever the loader reports a change.
    private boolean initModelHWSTack() {
        // Number of hex digits shown per return address.
        long lStackAddressLength = 4L;

        if (getFamily() == FamilyDefinitions.Family.PIC18) {
            lStackAddressLength = 6L;
        }
        // The percent sign is passed as a character so that the built string is a format itself,
        // for example "%06X" on PIC18.
        m_strStackFormat = String.format("%c0%dX", '%', lStackAddressLength);

        // start the STKPTR decoder
        if (m_bUseControlStkPtr) {
            m_ControlSTKPTR = new ControlSTKPTR(m_Session, this);
        }

        if (m_Session instanceof Assembly) {
            m_Translator = m_Session.getLookup().lookup(ITranslator.class);
        }

        // Attaches the debugger observer once, before the range is read and rows are filled.
        updateDebuggerSession();

        lHWMemSize = getMemorySize();
        lHWMemStart = getAddressBegin();
        lHWMemEnd = getAddressEnd();
        m_nRowCount = (int)(lHWMemEnd - lHWMemStart + 1);

        // The cache must exist before updateRows looks up cells to format.
        createFullCache(m_nRowCount);
        setTableModel();
        updateRows(0, m_nRowCount - 1, true);
        m_table.setShowGrid(true, false);

        // set up the formatter for the Status column
        setStatusColumnRenderer(eColHWStackDefines.colStatus.ordinal());

        // The stack pointer is decoded only after the rows exist, so the scroll lands on a
        // formatted row.
        if (m_ControlSTKPTR instanceof ControlSTKPTR) {
            m_ControlSTKPTR.UpdateSTKPTR(lHWMemStart, lHWMemSize);
            updateScrollPCPosition();
        }

        return true;
    }

    @Override
    public long getAddressFromPos(TCellPos pos) {
        long RowAddress;
        long WordNum = pos.row;

        // Stack rows map one to one onto addresses, so row 5 is address 5; getPosFromAddress is
        // the inverse and always points at column 0.
        RowAddress = WordNum;

        return RowAddress;
    }

    @Override
    public TCellPos getPosFromAddress(long lAddress) {
        TCellPos pos = new TCellPos();
        int col;
        int row;

        col = 0;
        row = (int)lAddress;

        pos.col = col;
        pos.row = row;

        return pos;
    }

    @Override
    public String getModelTooltipText(int row, int col) {

        TCellData tcd;
        String tooltiptext = "";

        // Every column of a row shows the stack level text as its tooltip.
        tcd = getCellData(row, eColHWStackDefines.colStackIndex.ordinal());
        if (tcd instanceof TCellData) {
            tooltiptext = tcd.GetText();
        }

        return tooltiptext;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        if (m_bUseEditReturnAddress) {
            if (col == eColHWStackDefines.colReturnAddress.ordinal()) {
                return true;
            }
        }
        return false;
    }

    private boolean setColumnEditors() {

        // Only the return-address column receives the hex editor and shared renderer.
        TableColumn col = m_table.getColumnModel().getColumn(eColHWStackDefines.colReturnAddress.ordinal());

        col.setCellRenderer(m_CellRender);
        m_cellEditorHex = new TCellEditorHex(this);
        col.setCellEditor(m_cellEditorHex);

        return true;
    }

    @Override
    public String updateCellEditing(String value, int nEditRow, int nEditCol) {

        TCellPos pos = new TCellPos(nEditRow, nEditCol);

        long lAddress = getAddressFromPos(pos);
        long lValue = 0;

        String maskedValue;
        // Keeps only the last m_WordSize characters; with a word size of 2, typing "1A2B3" parses
        // just "B3".
        int start = 0, len = value.length();
        if (len >= m_WordSize)
            start = len - (int)m_WordSize;
        maskedValue = value.substring(start, len);

        // If the text does not parse as hex, nothing is written and the cell keeps its current
        // text.
        try {
            lValue = Long.parseLong(maskedValue, 16);
        }
        catch (NumberFormatException nx) {
            System.out.println(nx.getMessage());
            return (String) getValueAt(nEditRow, nEditCol);
        }

        // The mask comes from the base model and bounds the value before it is stored and written.
        lValue = lValue & getEditWordMask();

        // The cell text always shows the low 16 bits as four hex digits, while the cell value
        // keeps the full masked value.
        String retString = String.format("%04X", lValue & 0xFFFF);

        TCellData tcd = null;

        tcd = getCellData(nEditRow, nEditCol);
        // With no cached cell, the formatted text is returned and nothing is written to memory.
        if (!(tcd instanceof TCellData)) {
            System.out.println("TModelHWStack:UpdateCellEditing:reSizeCache");
            return retString;
        }

        long oldValue = tcd.getValue();

        tcd.setValue(lValue);
        tcd.setText(retString);
        // Highlights the cell only when the value actually changed.
        if (oldValue != lValue) {
            tcd.setCellColorChanged();
        }

        if (lAddress <= getAddressEnd()) {
            PhysicalMemory mem = m_Memory.GetPhysicalMemory();
            if (mem instanceof PhysicalMemory) {
                // Raising this flag makes both memory observers return at once, so the write does
                // not trigger a reload; finally clears it even if the write throws.
                m_bSkipEditUpdate = true;
                try {
                    mem.WriteWord(lAddress, (int)m_WordSize, lValue);
                    mem.CommitToTarget();
                } finally {
                    m_bSkipEditUpdate = false;
                }
            }
            // The table is refreshed only when the address lies in range.
            this.fireTableDataChanged();
        }
        return retString;
    }

    protected boolean setStatusColumnRenderer(int col) {
        TableColumn tableCol;

        tableCol = m_table.getColumnModel().getColumn(col);
        if (tableCol instanceof TableColumn) {
            // A new renderer is created on each call and replaces the one held in
            // m_ColStatusRender.
            m_ColStatusRender = new TCellStatusRenderer(this, m_table);
            tableCol.setCellRenderer(m_ColStatusRender);
        }

        return true;
    }

    public boolean popStack() {
        // Moves one level toward the bottom but never below row 0.
        if (m_nStackRow > 0) {
            m_nStackRow--;
        }
        return true;
    }

    public boolean setTopStack() {
        if (!(m_Debugger instanceof Debugger)) {
            m_Debugger = m_Session.getLookup().lookup(Debugger.class);
        }
        // The current row becomes the stack row only once a debugger has been found.
        if (m_Debugger instanceof Debugger) {
            m_nStackRow = m_CurrentPos.row;
        }
        return true;
    }

    public long getStackIndex() {
        // Without a decoder the stack pointer defaults to the first stack address.
        long lStkPtr = getAddressBegin();
        TCellPos pos;

        if (m_ControlSTKPTR instanceof ControlSTKPTR) {
            m_ControlSTKPTR.UpdateSTKPTR(lHWMemStart, lHWMemSize);
            lStkPtr = m_ControlSTKPTR.getStackPtrValue();
        }

        pos = new TCellPos((int)lStkPtr, 0);
        m_nStackRow = pos.row;
        // Clamps out-of-range values; with 32 rows, a pointer of 40 selects row 0.
        if ((m_nStackRow < 0) || (m_nStackRow > (m_nRowCount - 1))) {
            m_nStackRow = 0;
        }
        return lStkPtr;
    }

    public int getStackRow() {
        return m_nStackRow;
    }

    /**
     * Scrolls to the current stack level and makes it the current position.
     */
    @Override
    public long updateScrollPCPosition() {
        // Must run first so that m_nStackRow holds the freshly decoded level before scrolling.
        getStackIndex();
        scrollToCenter(m_nStackRow, m_nStackRow);
        TCellPos pos = new TCellPos();
        pos.col = 0;
        pos.row = m_nStackRow;
        setCurrentPosition(pos);
        return (long)m_nStackRow;
    }

    /**
     * Called when the top component showing state changes.
     */
    @Override
    public boolean updateTCShowing(boolean bIsTCShowing) {

        m_bIsTCShowing = bIsTCShowing;
        if (m_bIsTCShowing) {
            // Marks that the rebuild below happens because the component became visible.
            m_bIsTCShowingUpdating = true;
            if (m_bLoaderWaitingTCShowing == true) {
                m_bLoaderWaitingTCShowing = false;
                initModelHWSTack();
            }
            m_bIsTCShowingUpdating = false;
        }
        return m_bIsTCShowing;
    }

    /**
     * Rebuilds the model after a load, or defers it until the top component is showing.
     */
    @Override
    public boolean updateFromObserverLoader() {
        // While hidden, only the flag is set, and the rebuild runs in updateTCShowing.
        if (getTopComponentShowing() == false) {
            m_bLoaderWaitingTCShowing = true;
            return true;
        }

        return initModelHWSTack();
    }

    @Override
    public long updateDebugRunState(ToolEvent.EVENTS what) {
        switch (what) {
            case HALT:
                m_bDebugRun = false;
                // The row arguments are ignored, and the whole stack range is refreshed from the
                // target.
                refreshAddressesFromRows(0, 0); // just to get the update so the scroll PC will work
                updateScrollPCPosition();
                break;

            case RUN:
                m_bDebugRun = true;
                break;
        }
        return 0L;
    }

    /**
     * Looks up the debugger once and attaches an observer to it.
     */
    public boolean updateDebuggerSession() {

        // The lookup and the observer attachment happen only the first time, while no debugger is
        // set.
        if (m_Debugger == null) {
            if (m_Session instanceof Assembly) {
                m_Debugger = m_Session.getLookup().lookup(Debugger.class);
                if (m_Debugger instanceof Debugger) {
                    m_DebugObserver = new DebuggerObserver(this);
                    m_Debugger.Attach(m_DebugObserver, this);
                }
            }
        }
        return true;
    }

    /**
     * Description: This method overrides the parent class method
     */
    @Override
    public boolean updateFromObserverMemoryChanged(long startAddress, long size) {

        boolean bRet = false;
        if (m_Debugger == null) {
            updateDebuggerSession();
        }

        // Ignores the notification caused by this model's own write in updateCellEditing.
        if (m_bSkipEditUpdate) {
            return true;
        }

        // Updates are skipped only when the component is hidden by both checks.
        if ((getTopComponentShowing() == false) && (m_bIsTCShowing == false)) {
            return true;
        }
        // Only startAddress is tested against the stack range, and size is not used.
        if ((startAddress >= lHWMemStart) && (startAddress <= lHWMemEnd)) {
            updateRows(0, m_nRowCount - 1, true);
            updateScrollPCPosition();
            if (m_table instanceof JXTable) {
                m_table.repaint();
            }
        }
        // Still false here, while the early exits above return true.
        return bRet;
    }

    /**
     * Description: The Memory model is requesting an update from object (identified by the
     * range startAddress to startAddress + size).
     */
    @Override
    public boolean updateFromObserverMemoryOutOfSync(long startAddress, long size) {

        if (m_bSkipEditUpdate) {
            return true;
        }
        if (getTopComponentShowing() == false) {
            return true;
        }

        if (m_ControlSTKPTR instanceof ControlSTKPTR) {
            // A write to the stack pointer register re-decodes the current stack level.
            if (m_ControlSTKPTR.isValidSTKPTRRegisterAddress(startAddress)) {
                getStackIndex();
            }
        }

        if ((startAddress >= lHWMemStart) && (startAddress <= lHWMemEnd)) {
            refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
        }
        return true;
    }

    @Override
    protected boolean refreshAddressesFromRows(int iFrom, int iTo) {

        // The refresh always runs on the event dispatch thread; from any other thread it is
        // queued, and this method returns true before the refresh has run.
        if (EventQueue.isDispatchThread() == false) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setCursorWait();
                    if (m_MCHPDevice instanceof MCHPDevice) {
                        m_MCHPDevice.refreshTargetAddresses(lHWMemStart, lHWMemEnd, lHWMemSize);
                    }
                    setCursorDefault();
                }
            });
        }
        else {
            setCursorWait();
            if (m_MCHPDevice instanceof MCHPDevice) {
                m_MCHPDevice.refreshTargetAddresses(lHWMemStart, lHWMemEnd, lHWMemSize);
            }
            setCursorDefault();
        }
        return true;
    }

    /**
     * Reads the return addresses and formats the rows, always on the event dispatch thread.
     */
    @Override
    synchronized boolean updateRows(int iFrom, int iTo, boolean bCompare) {
        // Off the event dispatch thread, the same call is queued to run there with the same
        // arguments.
        if (EventQueue.isDispatchThread()) {
            long rowAddress = 0;
            MCHPAccess.eAccessType rowAccessType = MCHPAccess.eAccessType.eAccessNormal;

            for (int row = iFrom; row <= iTo; row++) {
                // Row 0 is never read and is formatted with address 0; each other row reads the
                // word whose address equals the row number.
                if ((row > 0) && (row <= getMemorySize())) {
                    if (m_Memory instanceof MemoryModel) {   // Stops exception errors/warnings.
                        rowAddress = m_Memory.GetPhysicalMemory().ReadWord(row);
                    }
                }
                formatRow(row, rowAddress, rowAccessType);
            }
        }
        else {
            final int ilFrom = iFrom;
            final int ilTo = iTo;
            final boolean ilCompare = bCompare;

            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateRows(ilFrom, ilTo, ilCompare);
                }
            });
        }
        return true;
    }

    boolean formatRow(int row, long lRowAddress, MCHPAccess.eAccessType lRowAccessType) {
        String cellText = "";
        TableColumnExt pCol = new TableColumnExt();

        // Fills each column's cell text by comparing the column index with the enum ordinals.
        int LastColumn = getColumnCount();
        for (int nCol = 0; nCol < LastColumn; nCol++) {
            pCol = getColumnExt(nCol);
            TCellData tcd = getCellData(row, nCol);
            if (!(tcd instanceof TCellData)){
                tcd= new TCellData();
            }
            cellText = "";

            if (nCol == eColHWStackDefines.colStatus.ordinal()) {
                cellText = " ";
            }
            else
                if (nCol == eColHWStackDefines.colStackIndex.ordinal()) {
                    cellText = String.format("%d", row);
                }
                else
                    if (nCol == eColHWStackDefines.colReturnAddress.ordinal()) {
                        // Row 0 is the empty stack level and shows "Empty" instead of an address.
                        if (row == 0) {
                            cellText = "Empty";
                        }
                        else {
                            cellText = String.format(m_strStackFormat, lRowAddress);
                        }
                    }
                    else
                    if (nCol == eColHWStackDefines.colFuncName.ordinal()) {
                        cellText = getFunctionName(lRowAddress);
                    }

            // A null text leaves the cell's previous text in place.
            if (cellText != null) {
                tcd.setText(cellText);
            }
            else {
                if (DEBUG) {
                System.out.println("HWStack:formatRow - cellText null. Row " + row);
                }
            }
        }
        return true;
    }

    private String getFunctionName(long lAddress) {
        String textLine = "";
        String textFileName = "";
        long line = 0;

        // Address 0, or a missing translator, yields an empty location.
        if (lAddress > 0) {
            if (m_Translator instanceof ITranslator) {
                try {
                    boolean bResolveAbstractions = true;
                    // Only the first source line the translator returns for the address is used.
                    ITranslator.SrcLinesFromAddr srcLines = m_Translator.sourceLinesFromAddress(lAddress, bResolveAbstractions);
                    if (srcLines instanceof ITranslator.SrcLinesFromAddr) {
                        LinkedList<ISourceLine> lst = srcLines.result;
                        if ((lst instanceof LinkedList) && !lst.isEmpty()) {
                            ISourceLine srcLine = lst.getFirst();
                            if (srcLine instanceof ISourceLine) {
                                textLine = srcLine.Function();
                                line = srcLine.Line();
                                textFileName = srcLine.File();
                                    long lSymbolAddress = 0;
                                    long lPMAddress = 0;
                                    // Resolves the function's start address so that the offset can
                                    // be shown; an address of 0x1234 in a function starting at
                                    // 0x1200 gives "func + 0x34".
                                    long lFuncAddress = m_Translator.resolveScope(textLine, lPMAddress, lSymbolAddress);
                                    lAddress = lAddress - lFuncAddress;
                                    textLine = String.format("%s + 0x%x", textLine, lAddress);
                            }
                        }
                    }
                }
                catch (TranslatorException ex) {
                    // On a translator error the text keeps whatever was set before the failure.
                    ex.getInternalErrValue();
                }

                // No function name: show the line and the bare file name instead
                if (textLine.isEmpty() || (0 == textLine.compareToIgnoreCase(".file"))) {
                    if (!textFileName.isEmpty()) {
                        char testchar = Utilities.isUnix() ? '/' : '\\';
                        int pos = textFileName.lastIndexOf(testchar);
                        if (pos != -1) {
                            textFileName = textFileName.substring(pos + 1);
                        }
                        textLine = String.format("Line:%d - %s", line, textFileName);
                    }
                }
            }
        }
        return textLine;
    }

}
