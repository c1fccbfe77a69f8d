/*
 * Presents a device's hardware return-address stack as a Swing table model: row 0 summarizes the
 * stack pointer register (its value and any overflow or underflow flag), and each later row shows
 * one stack word read from physical memory, its level number and the source location it falls in.
 * initModelHWSTack sizes the rows from the memory bounds, fills the cache and installs renderers;
 * it runs from the constructor and again when the loader reports a new image, deferred until the
 * view is showing. Debugger observer callbacks re-read the stack pointer through ControlSTKPTR,
 * reformat every row on the event thread and scroll to the top-of-stack row kept in m_nStackRow.
 * Optional return-address edits write straight to target memory while m_bSkipEditUpdate suppresses
 * the echoing refresh.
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
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.EventQueue;
import java.util.LinkedList;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.openide.util.Utilities;

public class TModelHWStack extends TModelBase {

    private boolean DEBUG_SYMBOLS = false;
    /**
     * Resolves return addresses to function names; while null, the location column stays blank.
     */
    ITranslator m_Translator = null;
    /**
     * Null when m_bUseControlStkPtr is false or after deInit, so every use is guarded by an
     * instanceof check.
     */
    ControlSTKPTR m_ControlSTKPTR;
    /**
     * Used both as the number of trailing characters kept from an edit and as the width passed to
     * WriteWord.
     */
    long m_WordSize;
    long m_WordAddrInc;
    /**
     * Stack memory bounds captured by initModelHWSTack; observer callbacks compare incoming
     * addresses against start and end.
     */
    long lHWMemSize;
    long lHWMemStart;
    long lHWMemEnd;
    /**
     * Table row holding the top of stack; forced to 0 whenever the computed row falls outside the
     * table.
     */
    int m_nStackRow;
    /**
     * Set to 0 on PIC18, so there the level shown for row 1 is 1 rather than 0, and the stack
     * pointer maps to a row with no shift.
     */
    int m_nRowOffset;/**
     * Row 0 is special, so start addresses at row 1
     */
    String m_strStackFormat; /**
     * need to know if addresses are either 4 or 5 characters
     */
    boolean m_bLoaderWaitingTCShowing = false;  /**
     * when Loader sets this flag to true, then wait for updateTCShowing
     */
    boolean m_bUseControlStkPtr = true;    /**
     * set this to false to disable control of the STKPTR register
     */
    boolean m_bUseEditReturnAddress = false;    /**
     * set this to true to enable editing of the return address
     */

    enum eColHWStackDefines {
        /**
         * Ordinals double as table column indexes; colLastHWStack is the column count that
         * setColumnsRenderer checks against.
         */
        colStatus,
        colStackIndex,
        colReturnAddress,
        colFuncName,
        colLastHWStack,};

    @Override
    public boolean deInit() {
        // Releases the stack pointer controller so later callbacks see it as absent.
        super.deInit();
        m_nRowCount = 0;
        if (m_ControlSTKPTR instanceof ControlSTKPTR) {
            m_ControlSTKPTR.deInit();
        }
        m_ControlSTKPTR = null;
        return true;
    }

    public TModelHWStack(JXTable jxTable, Assembly session, TableModelKind kind) {
        super(jxTable, session, kind);

        // Column data must exist before initModelHWSTack builds rows and renderers on top of it.
        boolean bRet = initColumnDataHWStack();
        if (bRet) {
            if (m_Memory instanceof MemoryModel) {
                // Word size and increment stay 0 unless the base class supplied a MemoryModel.
                m_WordSize = m_Memory.WordSize();
                m_WordAddrInc = m_Memory.WordIncrement();
            }
            initModelHWSTack();
            if (m_bUseEditReturnAddress) {
                setColumnEditors();
            }
            adjustColumns();
        }
    }

    private boolean initColumnDataHWStack() {
        String[] text;
        // Each header falls back to the given English text when the bundle has no entry.
        text = new String[]{
            BundleMessages.getBundleMessage("Column_Header_TopOfStack", "TOS"),
            BundleMessages.getBundleMessage("Column_Header_StackIndex", "Stack Level"),
            BundleMessages.getBundleMessage("Column_Header_ReturnAddress", "Return Address"),
            BundleMessages.getBundleMessage("Column_Header_FuncName", "Location"),};
        String[] colHeaders = new String[]{
            text[0], text[1], text[2], text[3],};

        clearAllColumns();
        int nCol = 0;
        for (String s : colHeaders) {
            TableColumnExt col = new TableColumnExt();

            col.setResizable(true);
            col.setHeaderValue(s);
            if (nCol == eColHWStackDefines.colReturnAddress.ordinal()) {
                col.setWidth(14);
            } else if (nCol == eColHWStackDefines.colFuncName.ordinal()) {
                // Sized to the word's hex digits plus one, but never below 4; a getWordSize() of 2
                // gives 5.
                col.setWidth(Math.max(4, getWordSize() * 2 + 1));
            } else {
                col.setWidth(10);
            }
            addColumn(nCol, col);
            nCol++;
        }

        return true;
    }

    /**
     * Hardware Memory
     */
    private boolean initModelHWSTack() {
        long lStackAddressLength = 4;

        // Row 0 holds the stack pointer summary, so stack levels begin at row 1.
        m_nRowOffset = 1;
        if (getFamily() == FamilyDefinitions.Family.PIC18) {
            lStackAddressLength = 5;
            m_nRowOffset = 0;
        }
        // Builds "%04X", or "%05X" on PIC18, for the return address column.
        m_strStackFormat = String.format("%c0%dX", '%', lStackAddressLength);

        if (m_bUseControlStkPtr) {
            m_ControlSTKPTR = new ControlSTKPTR(m_Session, this);
        }

        if (m_Session instanceof Assembly) {
            m_Translator = m_Session.getLookup().lookup(ITranslator.class);
        }

        // Attaches the debugger observer here if no debugger was connected yet.
        updateDebuggerSession();

        lHWMemSize = getMemorySize();
        lHWMemStart = getAddressBegin();
        lHWMemEnd = getAddressEnd();

        // One row per stack word plus row 0 for the stack pointer; a range 0 to 15 gives 17 rows.
        m_nRowCount = (int) (lHWMemEnd - lHWMemStart + 2);

        createFullCache(m_nRowCount);

        setTableModel();
        // Formats every row, including row 0, before renderers are installed.
        updateRows(0, m_nRowCount - 1, true);
        m_table.setShowGrid(true, false);
        setStatusColumnRenderer(eColHWStackDefines.colStatus.ordinal());
        setColumnsRenderer();

        if (m_ControlSTKPTR instanceof ControlSTKPTR) {
            // Reads the current stack pointer so the initial scroll lands on the top-of-stack row.
            m_ControlSTKPTR.UpdateSTKPTR(lHWMemStart, lHWMemSize);
            updateScrollPCPosition();
        }

        return true;
    }

    @Override
    public long getAddressFromPos(TCellPos pos) {
        // The row number is used directly as the address and the column is ignored;
        // getPosFromAddress is the inverse at column 0.
        return pos.row;
    }

    @Override
    public TCellPos getPosFromAddress(long lAddress) {
        TCellPos pos = new TCellPos();
        pos.col = 0;
        pos.row = (int) lAddress;

        return pos;
    }

    @Override
    public String getModelTooltipText(int row, int col) {
        String tooltiptext = "";

        // Every cell in a row shows the stack level text as its tooltip, or an empty string when
        // that cell has no data.
        TCellData tcd = getCellData(row, eColHWStackDefines.colStackIndex.ordinal());
        if (tcd instanceof TCellData) {
            tooltiptext = tcd.GetText();
        }
        return tooltiptext;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only the return address column can be edited, and only when m_bUseEditReturnAddress is
        // set.
        if (m_bUseEditReturnAddress) {
            int addrColumn = eColHWStackDefines.colReturnAddress.ordinal();
            if (col == addrColumn) {
                return true;
            }
        }
        return false;
    }

    private boolean setColumnEditors() {
        /**
         * Return address is an editable Hex column.
         */
        TableColumn col = m_table.getColumnModel().getColumn(eColHWStackDefines.colReturnAddress.ordinal());
        // Renders with the shared cell renderer and edits through the hex editor.
        col.setCellRenderer(m_CellRender);
        m_cellEditorHex = new TCellEditorHex(this);
        col.setCellEditor(m_cellEditorHex);
        return true;
    }

    @Override
    public String updateCellEditing(String value, int nEditRow, int nEditCol) {
        TCellData tcd = null;
        String maskedValue;

        TCellPos pos = new TCellPos(nEditRow, nEditCol);
        long lAddress = getAddressFromPos(pos);
        long lValue = 0;
        int start = 0;
        int len = value.length();

        // Keeps only the last m_WordSize characters; with "12345" and a word size of 2, start is 3
        // and "45" is parsed.
        if (len >= m_WordSize) {
            start = len - (int) m_WordSize;
        }
        maskedValue = value.substring(start, len);

        // Text that does not parse as hex writes nothing and keeps the cell's current text.
        try {
            lValue = Long.parseLong(maskedValue, 16);
        } catch (NumberFormatException nx) {
            System.out.println(nx.getMessage());
            return (String) getValueAt(nEditRow, nEditCol);
        }

        // The value is masked to the edit word width before storage; the returned text shows only
        // its low 16 bits as four hex digits.
        lValue &= getEditWordMask();

        String retString = String.format("%04X", (lValue & 0xFFFF));

        tcd = getCellData(nEditRow, nEditCol);
        // Without a cached cell nothing is written to the target; the formatted text is still
        // returned.
        if (!(tcd instanceof TCellData)) {
            System.out.println("TModelHWStack:UpdateCellEditing:reSizeCache");
            return retString;
        }

        long oldValue = tcd.getValue();
        tcd.setValue(lValue);
        tcd.setText(retString);
        // Marks the cell as changed only when the value really differs.
        if (oldValue != lValue) {
            tcd.setCellColorChanged();
        }
        // Addresses past getAddressEnd update the cell only, never the target.
        if (lAddress <= getAddressEnd()) {
            // only update target if within valid range of memories
            PhysicalMemory mem = m_Memory.GetPhysicalMemory();
            if (mem instanceof PhysicalMemory) {
                // Raised around the write so the memory-changed notification caused by this commit
                // does not redraw the table; finally clears it even if the write throws.
                m_bSkipEditUpdate = true;
                try {
                    mem.WriteWord(lAddress, (int) m_WordSize, lValue);
                    mem.CommitToTarget();
                } finally {
                    m_bSkipEditUpdate = false;
                }
            }

            fireTableDataChanged();
        }

        return retString;
    }

    protected boolean setColumnsRenderer() {
        TableColumnModel colModel = m_table.getColumnModel();
        if (colModel instanceof TableColumnModel) {
            int colCountHeader = colModel.getColumnCount();

            // Runs only when the table holds exactly the four stack columns; the status column is
            // skipped here because it gets its own renderer.
            if (colCountHeader == eColHWStackDefines.colLastHWStack.ordinal()) {
                for (int J = eColHWStackDefines.colStackIndex.ordinal(); J < colCountHeader; J++) {
                    TableColumn col = colModel.getColumn(J);
                    if (col instanceof TableColumn) {
                        col.setCellRenderer(m_CellRender);
                        if (J == eColHWStackDefines.colReturnAddress.ordinal()) {
                            m_cellEditorHex = new TCellEditorHex(this);
                            // The hex editor is installed whatever m_bUseEditReturnAddress says;
                            // isCellEditable alone decides whether editing starts.
                            col.setCellEditor(m_cellEditorHex);
                        }
                    }
                }
            }
        }
        return true;
    }

    protected TCellStatusRenderer m_ColStatusRender;    /**
     * special render where you need to access JXTable
     */

    protected boolean setStatusColumnRenderer(int col) {
        TableColumn tableCol = m_table.getColumnModel().getColumn(col);
        if (tableCol instanceof TableColumn) {
            // The status renderer gets the table itself, which the shared renderer does not.
            m_ColStatusRender = new TCellStatusRenderer(this, m_table);
            tableCol.setCellRenderer(m_ColStatusRender);
        }
        return true;
    }

    public boolean popStack() {
        // Moves the top-of-stack row up one but never below row 0.
        if (m_nStackRow > 0) {
            m_nStackRow--;
        }
        return true;
    }

    public boolean setTopStack() {
        // Looks the debugger up lazily; without one the stack row is left unchanged.
        if ((m_Debugger instanceof Debugger) == false) {
            m_Debugger = m_Session.getLookup().lookup(Debugger.class);
        }
        if (m_Debugger instanceof Debugger) {
            m_nStackRow = m_CurrentPos.row;
        }
        return true;
    }

    public long getStackIndex() {
        long lStkPtr = getAddressBegin();

        if (m_ControlSTKPTR instanceof ControlSTKPTR) {
            m_ControlSTKPTR.UpdateSTKPTR(lHWMemStart, lHWMemSize);
            // Shifts the register value by the row offset to turn it into a table row.
            lStkPtr = m_ControlSTKPTR.getStackPtrValue() + m_nRowOffset;
        }

        TCellPos pos = new TCellPos((int) lStkPtr, 0);

        m_nStackRow = pos.row;
        // Any row outside 0 to the last row resets to row 0, the stack pointer row.
        if (m_nStackRow < 0) {
            m_nStackRow = 0;
        } else if (m_nStackRow > m_nRowCount - 1) {
            m_nStackRow = 0;
        }
        return lStkPtr;
    }

    public int getStackRow() {
        return m_nStackRow;
    }

    @Override
    public long updateScrollPCPosition() {
        // Recomputes m_nStackRow from the register before centering and selecting that row.
        getStackIndex();
        scrollToCenter(m_nStackRow, m_nStackRow);
        TCellPos pos = new TCellPos();

        pos.col = 0;
        pos.row = m_nStackRow;
        setCurrentPosition(pos);
        return m_nStackRow;
    }

    @Override
    public boolean updateTCShowing(boolean bIsTCShowing) {
        // Only a change to showing matters; if the loader deferred a rebuild, it happens now with
        // m_bIsTCShowingUpdating raised around it.
        if (bIsTCShowing) {
            m_bIsTCShowingUpdating = true;

            if (m_bLoaderWaitingTCShowing) {
                m_bLoaderWaitingTCShowing = false;
                initModelHWSTack();
            }

            m_bIsTCShowingUpdating = false;
        }
        return bIsTCShowing;
    }

    @Override
    public boolean updateFromObserverLoader() {

        // While hidden, the rebuild is only flagged so updateTCShowing can run it once the view
        // appears.
        if (!getTopComponentShowing()) {
            m_bLoaderWaitingTCShowing = true;
            return true;
        }
        initModelHWSTack();
        return true;
    }

    @Override
    public long updateDebugRunState(ToolEvent.EVENTS what) {

        switch (what) {
            case HALT:
                m_bDebugRun = false;
                // On halt the stack pointer is re-read and the view scrolls to the new top of
                // stack; other events are ignored and 0 is always returned.
                updateScrollPCPosition();
                break;
            case RUN:
                m_bDebugRun = true;
                break;
        }
        return 0;
    }

    public boolean updateDebuggerSession() {
        // Does nothing once a debugger is held, so the observer is attached at most once per
        // debugger reference.
        if (m_Debugger == null) {   /**
             * try to reconnect debugger
             */
            if (m_Session instanceof Assembly) {
                m_Debugger = m_Session.getLookup().lookup(Debugger.class);
                if (m_Debugger instanceof Debugger) {
                    // call Attach only once when a debugger session is first created
                    m_DebugObserver = new DebuggerObserver(this);
                    m_Debugger.Attach(m_DebugObserver, this);
                }
            }
        }
        return true;
    }

    @Override
    public boolean updateFromObserverMemoryChanged(long startAddress, long size) {
        if (m_Debugger == null) {
            updateDebuggerSession();
        }
        // Returns early for changes this model wrote itself and while the view is hidden.
        if (m_bSkipEditUpdate) {// avoid refreshing after an edit
            return true;
        }
        if (!getTopComponentShowing()) {
            return true;
        }

        // Refreshes when the change starts inside the stack range or at the stack pointer
        // register; only startAddress is tested, not the whole span.
        if (((startAddress >= lHWMemStart) && (startAddress <= lHWMemEnd))
                || (((m_ControlSTKPTR instanceof ControlSTKPTR) && m_ControlSTKPTR.isValidSTKPTRRegisterAddress(startAddress)))) {

            // refresh the location pointed to by the stack pointer
            getStackIndex();
            updateRows(0, m_nRowCount - 1, true);

            updateScrollPCPosition();

            if (m_table instanceof JXTable) {
                m_table.repaint();
            }
        }
        return false;
    }

    @Override
    public boolean updateFromObserverMemoryOutOfSync(long startAddress, long size) {
        if (m_bSkipEditUpdate) {// avoid refreshing after an edit
            return true;
        }
        if (!getTopComponentShowing()) {
            return true;
        }
        // The stack pointer cache is refreshed for every out-of-sync range, while stack words are
        // re-read only when the range starts inside the stack.
        if (m_ControlSTKPTR instanceof ControlSTKPTR) {
            m_ControlSTKPTR.refreshAddresses(startAddress, size);
            // refresh the location pointed to by the stack pointer
            getStackIndex();
        }

        if ((startAddress >= lHWMemStart) && (startAddress <= lHWMemEnd)) {
            refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
        }

        return true;
    }

    @Override
    protected boolean refreshAddressesFromRows(int iFrom, int iTo) {
        // The row arguments are ignored; the whole stack range is re-read from the target, then
        // the stack pointer register through refreshAddresses(-1, 1).
        setCursorWait();
        PhysicalMemory mem = m_Memory.GetPhysicalMemory();
        if (mem instanceof PhysicalMemory) {
            mem.RefreshFromTarget(lHWMemStart, lHWMemSize);
        }
        if (m_ControlSTKPTR instanceof ControlSTKPTR) {
            m_ControlSTKPTR.refreshAddresses(-1, 1);
        }

        setCursorDefault();
        return true;
    }

    /**
     * Update display rows for address range.
     *
     */
    @Override
    synchronized boolean updateRows(int iFrom, int iTo, boolean bCompare) {
        long rowAddress = 0;
        MCHPAccess.eAccessType rowAccessType = MCHPAccess.eAccessType.eAccessNormal;

        // Table work happens only on the event dispatch thread; from any other thread the same
        // call is reposted there with its arguments.
        if (EventQueue.isDispatchThread()) {
            for (int row = iFrom; row <= iTo; row++) {
                // Row 0 has no memory word; rows 1 to the memory size read the word at address row
                // - 1, and rowAddress keeps its last value for other rows.
                if ((row > 0) && (row <= getMemorySize())) {
                    if (m_Memory instanceof MemoryModel) {
                        rowAddress = m_Memory.GetPhysicalMemory().ReadWord(row - 1);
                    }
                }
                formatRow(row, rowAddress, rowAccessType);
            }
            fireTableDataChanged();
            if (m_table instanceof JXTable) {
                m_table.repaint();
            }
        } else {
            final int ilFrom = iFrom;
            final int ilTo = iTo;
            final boolean ilCompare = bCompare;
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    updateRows(ilFrom, ilTo, ilCompare);
                }
            });
        }
        return true;
    }

    /**
     * format one row for all columns.
     *
     */
    boolean formatRow(int row, long lRowAddress, MCHPAccess.eAccessType rowAccessType) {
        String cellText = "";
        // Reads the stack pointer anew for each row, so every row is coloured against the same
        // current value.
        long stackPtr = getStackIndex();
        int LastColumn = getColumnCount();

        for (int nCol = 0; nCol < LastColumn; nCol++) {
            TCellData tcd = getCellData(row, nCol);
            if (!(tcd instanceof TCellData)) {
                tcd = new TCellData();
            }
            cellText = "";

            // Rows from 1 up to the stack pointer are coloured as occupied stack, provided the
            // pointer is at most one past the end of stack memory.
            if (
                    (row > 0) && (row <= stackPtr) && (stackPtr <= lHWMemEnd + 1)) {
                tcd.setCellColorHWStack();
            } else {
                tcd.setCellColorDefaults();
            }

            if (nCol == eColHWStackDefines.colStatus.ordinal()) {
                cellText = " ";
            } else if (nCol == eColHWStackDefines.colStackIndex.ordinal()) {
                if (row == 0) {
                    cellText = "";

                    // Row 0 shows an overflow or underflow flag string in warning colour, overflow
                    // taking priority; otherwise the cell stays empty.
                    if (m_ControlSTKPTR instanceof ControlSTKPTR) {
                        if (m_ControlSTKPTR.isOverFlow()) {
                            cellText = m_ControlSTKPTR.getOverFlowBitString();
                            tcd.setCellColorWarning();
                        } else if (m_ControlSTKPTR.isUnderFlow()) {
                            cellText = m_ControlSTKPTR.getUnderFlowBitString();
                            tcd.setCellColorWarning();
                        }
                    }
                } else {
                    // Level numbers start at 0 on row 1, except on PIC18 where the offset is 0 and
                    // row 1 shows 1.
                    cellText = String.format("%d", row - m_nRowOffset);
                }
            } else if (nCol == eColHWStackDefines.colReturnAddress.ordinal()) {
                if (row == 0) {
                    // Undoes the row offset to show the raw register value, e.g. 0x03.
                    cellText = String.format("0x%02X", (stackPtr - m_nRowOffset));
                    tcd.setCellColorJumpTrace();
                } else {
                    cellText = String.format(m_strStackFormat, lRowAddress);
                }
            } else if (nCol == eColHWStackDefines.colFuncName.ordinal()) {
                if (row == 0) {
                    cellText = "STKPTR";
                    tcd.setCellColorJumpTrace();
                } else {
                    cellText = getFunctionName(lRowAddress);
                }
            }

            // Null text from the translator path leaves the cell's previous text in place.
            if (cellText != null) {
                tcd.setText(cellText);
            } else if (DEBUG) {
                System.out.println("HWStack:formatRow - cellText null. Row " + row);
            }
        }

        return true;
    }

    private String getFunctionName(long lAddress) {
        String textFuncName = "";
        String textFileName = "";
        long line = 0;

        // Address 0 and a missing translator both yield an empty name.
        if ((lAddress > 0) && (m_Translator instanceof ITranslator)) {
            try {
                LinkedList<ISourceLine> lst;
                boolean bResolveAbstractions = true;
                long lPMAddress = 0;
                // Only the first source line for the address is used.
                ITranslator.SrcLinesFromAddr srcLines = m_Translator.sourceLinesFromAddress(lAddress, bResolveAbstractions);
                if (srcLines instanceof ITranslator.SrcLinesFromAddr) {
                    lst = srcLines.result;
                    if ((lst instanceof LinkedList) && !lst.isEmpty()) {
                        ISourceLine srcLine = lst.getFirst();
                        if (srcLine instanceof ISourceLine) {
                            textFuncName = srcLine.Function();
                            line = srcLine.Line();
                            textFileName = srcLine.File();

                            long lSymbolAddress = 0;
                            // Finds the function's start address so the name carries the offset
                            // into it; 0x1234 in a function starting at 0x1200 gives "main +
                            // 0x34".
                            long lFuncAddress = m_Translator.resolveScope(textFuncName, lPMAddress, lSymbolAddress);
                            lAddress = lAddress - lFuncAddress;
                            textFuncName = String.format("%s + 0x%x", textFuncName, lAddress);
                        }
                    }
                }
            } catch (TranslatorException ex) {
                // Translator errors are swallowed; whatever name, line and file were already read
                // stay in use.
                ex.getInternalErrValue();
            }

            // With no usable function name, falls back to the line and file name, e.g. "Line:42 -
            // main.c".
            if ((textFuncName.isEmpty()) || (0 == textFuncName.compareToIgnoreCase(".file"))) {
                if (!textFileName.isEmpty()) {
                    char testchar = '/';
                    if (Utilities.isUnix()) {
                        testchar = '\\';
                    }
                    // Keeps only the text after the last separator chosen through
                    // Utilities.isUnix().
                    int pos = textFileName.lastIndexOf(testchar);
                    if (pos != -1) {
                        textFileName = textFileName.substring(pos + 1);
                    }
                    textFuncName = String.format("Line:%d - %s", line, textFileName);
                }
            }
        }
        return textFuncName;
    }
}
