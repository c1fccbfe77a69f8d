/*
 * Backs a SwingX JXTable with a cache of rows around the scroll position, plus the device access
 * that memory and debug displays need. The constructor sets up the table (font, key bindings, row
 * height, optional tooltip scroll bar), builds an MCHPDevice for family, word size and address
 * formatting, and attaches a loader observer; setTableModel later installs the row cache and makes
 * this object the table's model. On each scroll, calcRowsToCache picks a window of rows around the
 * top row, and refreshAddressesFromRows asks the device to refresh the target addresses that
 * window covers. Loader, debugger and memory callbacks clear the cache and queue repaints on the
 * event dispatch thread, and deInit detaches the observers and drops the references.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.nbide.displays.cell.TCellColors;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.cell.TCellRenderer;
import com.microchip.mplab.nbide.displays.cell.TCellTooltipRenderer;
import com.microchip.mplab.nbide.displays.common.DlgFillPanel;
import com.microchip.mplab.nbide.displays.common.DlgFindPanel;
import com.microchip.mplab.nbide.displays.common.DlgGotoPanel;
import com.microchip.mplab.nbide.displays.common.OutputToFile;
import com.microchip.mplab.nbide.displays.common.StatusBarMessage;
import com.microchip.mplab.nbide.displays.common.TableImportExport;
import com.microchip.mplab.nbide.displays.data.ControlPoints;
import com.microchip.mplab.nbide.displays.memory.DebuggerObserver;
import com.microchip.mplab.nbide.displays.memory.LoaderObserver;
import com.microchip.mplab.nbide.displays.memory.MCHPAccess;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MemorySegments;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;
import com.microchip.mplab.nbide.displays.scrollbar.MCTableScrollBarToolTip;
import com.microchip.mplab.nbide.displays.scrollbar.ScrollBarToolTip;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PlatformToolConfiguration;
import com.microchip.mplab.nbide.loader.LoadNotification;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;
import org.netbeans.api.project.Project;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

/**
 * Cell text always comes from the row cache m_MD, and columns come from vecTableCols or the SwingX
 * column model, chosen by USE_DEFAULT_TABLE_MODEL_COLUMNS. Several address and position hooks in
 * this base class return fixed values: getAddressFromPos gives 0, getPosFromAddress gives (0,0)
 * and getModelTooltipText gives null.
 */
public class TModelBase extends AbstractTableModel {

    protected boolean DEBUG = false;
    /**
     * adjustColumns does nothing while this is false.
     */
    protected boolean USE_COLUMN_ADJUST = true;
    protected boolean USE_SFR_MIN_REFRESH = false;
    /**
     * When true, setTableModel installs the copy-only drag handler and the drag mouse listener on
     * the table.
     */
    protected boolean USE_DRAG_N_DROP = true;
    /**
     * Holds the last value read from the top component's isShowing. The memory-change callbacks
     * ignore updates while it is false.
     */
    protected boolean m_bIsTCShowing;
    /**
     * True only while updateTCShowing runs its out-of-sync refresh.
     */
    protected boolean m_bIsTCShowingUpdating;
    /**
     * addTableModelListener keeps this list free of duplicates, so a listener that registers twice
     * is stored once.
     */
    private ArrayList<TableModelListener> listeners = new ArrayList();
    protected JXTable m_table;
    /**
     * The row cache that answers getValueAt, getCellData and the row edit methods. It stays null
     * until setTableModel or createFullCache runs, and getValueAt returns "" for every cell until
     * then.
     */
    protected TableModelALDataCache m_MD;
    /**
     * The constructor reads this before any subclass code can run, so it always sees false and
     * builds vecTableCols. Exactly one of the two column stores exists, and every column method
     * branches on this flag to pick it.
     */
    protected boolean USE_DEFAULT_TABLE_MODEL_COLUMNS = false;
    DefaultTableColumnModelExt m_ColumnModelExt;
    protected Vector<TableColumnExt> vecTableCols;
    protected TableColumnAdjuster m_ColumnAdjuster;
    protected TopComponent m_TopComponent;
    /**
     * Shared by every model instance. setCursorWait and setCursorDefault swap the top component
     * between these two cursors.
     */
    protected static Cursor defaultCursor = new Cursor(java.awt.Cursor.DEFAULT_CURSOR);
    protected static Cursor waitCursor = new Cursor(java.awt.Cursor.WAIT_CURSOR);
    protected Assembly m_Session;
    MCHPDevice m_MCHPDevice;
    protected MCHPAccess m_MCHPAccess;
    public FamilyDefinitions.Family m_FDFamily = FamilyDefinitions.Family.UNKNOWN;
    public FamilyDefinitions.SubFamily m_SubFamily = FamilyDefinitions.SubFamily.UNKNOWN;
    protected RequestProcessor rpRefreshAddressesFromRowsThread = null;
    protected final Object DispatchRefreshAddressesFromRows = new Object();
    public MemoryModel m_Memory;
    protected Debugger m_Debugger;
    protected DebuggerObserver m_DebugObserver;
    /**
     * Set to true on a RUN event and to false on RESET or HALT by updateDebugRunState.
     */
    protected boolean m_bDebugRun;
    /**
     * Set only when the active tool's display name equals "Simulator", ignoring case.
     */
    protected boolean m_bSimulator;
    /**
     * Looked up from the session only for 32-bit families. While it is null, getPhysicalAddress
     * and getVirtualAddress return their input unchanged.
     */
    protected VATT m_vatt;
    protected ControlPSV m_controlPSV;
    private LoadNotification m_LoadNotification;
    private LoaderObserver m_LoaderObserver;
    /**
     * Records whether the session's loader reported a debug image. It decides editability unless
     * the release-edit property is set.
     */
    protected boolean m_bFirstLoadedImage = true;
    /**
     * Guards the status bar message in getReleaseImageEditingAllowed so it shows at most once.
     * initLoaderObserver resets it when a loader is found.
     */
    protected boolean m_bDebugImageLoaded;
    protected boolean m_bSingleShow;
    protected boolean m_bSymbolicMode;
    protected boolean m_bVerboseLabels;
    /**
     * Set from the system property named by the next field. No code in this class clears it once
     * it is set.
     */
    protected boolean m_bReleaseImageAllowEdits;
    /**
     * The name of the system property that getSystemProperties checks.
     */
    private String m_strReleaseImageAllowEdits = "hwgroup_unlock";
    protected StatusBarMessage m_StatusBarMessage;
    /* Find Dialog */
    protected Dialog m_FindDialogPtr[] = new Dialog[1];
    /**
     * The Find panel survives across ShowFindDlg calls, so its state persists between openings.
     * The dialog in m_FindDialogPtr[0] is rebuilt each time.
     */
    DlgFindPanel m_dlgFind;
    /* Fill Memory */
    protected Dialog m_FillDialogPtr[] = new Dialog[1];
    DlgFillPanel m_dlgFill;
    /* GoTo Dialog */
    protected Dialog m_GotoDialogPtr[] = new Dialog[1];
    DlgGotoPanel m_dlgGoto;
    ActionTableFind m_Findaction;
    ActionTableGoTo m_GoToaction;
    ActionTableFontDefault m_Defaction;
    ActionTableFontIncrease m_FIaction;
    ActionTableFontDecrease m_FDaction;
    /**
     * For VN hex and symbol kinds on 32-bit families, getAddressEnd takes its end address from
     * here instead of from the device.
     */
    public MemorySegments m_VNSegments;
    protected TableModelKind m_TableKind;
    protected TCellEditorHex m_cellEditorHex;
    protected TCellRenderer m_CellRender;
    protected TCellColors m_CellColors;
    protected TCellTooltipRenderer m_CellTooltip;
    protected ControlPoints m_ControlPoints;
    protected TableModelPopupBase m_Popup;
    protected String m_DebugToolName;
    /**
     * Set in initDebugToolName before setScrollBar reads it, and passed through to the tooltip
     * scroll bar.
     */
    protected boolean bUseJumpScrollBar;
    protected MCTableScrollBarToolTip m_VertScrollBar;
    protected StringBuilder m_szCellText = new StringBuilder();
    public final int MP_INVALID = -1;
    protected final int m_DefaultFontSize = 12;
    /**
     * Starts at 12. updateFontSize(0) applies this value and the reset action writes 12 back into
     * it.
     */
    protected int m_FontSize = m_DefaultFontSize;
    protected int m_nRowCount = 0;
    /**
     * First and last inclusive row indices of the cached window, or -1 when no window has been
     * computed. A -1 forces calcRowsToCache to recompute the window instead of keeping it.
     */
    protected int m_cacheFirstRow = -1;
    protected int m_cacheLastRow = -1;
    /**
     * Chunk size and cache capacity handed to the TableModelALDataCache constructor. setTraceCache
     * sets them to 100 and 500, and createFullCache uses its argument for both.
     */
    protected int m_nChunkSize = 100;
    protected int m_nMaxCacheSize = 2000;
    /**
     * Addresses of the window's first and last rows, stored by originalRefreshAddressesFromRows.
     * updateFromObserverMemoryChanged tests incoming changes against this range.
     */
    protected long m_cacheFirstAddress = -1;
    protected long m_cacheLastAddress = -1;
    /**
     * When true, setTableModel keeps the existing cache instead of building a chunked one, and
     * scrolling doesn't clear the change colors.
     */
    protected boolean m_bFullCache;
    protected boolean m_bFontSizeChanged;       //set when the user changed the font size
    protected boolean m_bOutofSync;  //used to switch out of sync
    protected boolean m_bInitialized;
    protected boolean m_bSkipEditUpdate; //suppress observer update after edit
    /**
     * clearAllChanges returns at once while this is false.
     */
    protected boolean m_bEnableColorChange;
    protected boolean m_bCheckRestricted;
    protected boolean m_bC32VirtualAddrs;
    protected boolean m_bVirtualDisplay;
    protected boolean m_bPIC32;     //used to save 32bit status
    protected boolean m_bPIC16;     //used to save 16bit status
    /**
     * The selected mode decides which high bits getPIC32MZCacheAddress ORs into an address.
     */
    public static enum ePIC32ViewAddressMode {

        Virtual(1), Physical(2);
        private int mask;

        ePIC32ViewAddressMode(int mask) {
            this.mask = mask;
        }
    };
    /**
     * Starts as Virtual. setViewAddressMode changes it and then re-reads addresses and clears the
     * cache.
     */
    protected ePIC32ViewAddressMode m_ePIC32ViewAddressVirtualMode = ePIC32ViewAddressMode.Virtual;
    /**
     * Built by setOpcodeFormat from the word mask. For example, a mask of 0xFFFF gives 4 and the
     * format "%04X".
     */
    public int m_nDispOpcodeCharCnt;
    public String m_strOpcodeFormat;
    /* GotoDialog Options */
    public boolean m_bGoToActivePSV = false;
    public long m_ulGoToStartAddress;
    public long m_ulGoToPSVStartAddr;
    /* SFRDialog Fill Edit Options */
    public long m_ulSFRStartAddress;
    public long m_ulSFREndAddress;
    /* HexDialog Fill Edit Options */
    public long m_ulFillStartAddress = -1;
    public long m_ulFillEndAddress = -1;
    public boolean m_bFillKeepRange;
    public boolean m_bFillSequence;
    public boolean m_bFillRandom;
    public boolean m_bFindActive;
    TCellPos m_TabSwitchPos;
    /**
     * The single position object shared by selection handling. getCurrentPosition and
     * customRowSelectionEventHandler return this same instance, so a caller that changes the
     * returned object changes the model's position.
     */
    TCellPos m_CurrentPos;

    class MPAddressRange {

        long m_ulStartAddress = 0;
        long m_ulSize = 0;

        public MPAddressRange() {
        }
    }
    /**
     * Kept so that addListenerListSelection can remove the previous listener before it installs a
     * new one.
     */
    ListSelectionListener m_ListListener;

    /*
     * Default Constructor
     */
    TModelBase(JXTable table, Assembly session, TableModelKind tableKind) {

        // The steps below must run in this order. setMCHPDevice sets m_bPIC32 through getFamily
        // before the VATT lookup tests it, and initDebugToolName sets bUseJumpScrollBar before
        // setScrollBar builds the scroll bar. The table must be non-null, because the font, key
        // and row-height steps call it without a check.
        m_table = table;
        m_Session = session;
        m_TableKind = tableKind;
        // The instanceof test also rejects null. Sorting stays off so that view rows keep model
        // order.
        if (m_table instanceof JXTable) {
            m_table.setSortable(false);
        }
        // Only one column store is built. Every column method branches on the same flag to choose
        // between them.
        if (USE_DEFAULT_TABLE_MODEL_COLUMNS) {                   // DefaultTableColumnModel
            m_ColumnModelExt = new DefaultTableColumnModelExt();
        } else {                                                    // Vector of table columns
            vecTableCols = new Vector();
        }
        m_CellRender = new TCellRenderer();
        m_CurrentPos = new TCellPos();
        // Symbolic display starts on and verbose labels start off. The menu setters change these
        // and then clear the cache.
        m_bSymbolicMode = true;
        m_bVerboseLabels = false;

        /*
         * Get the System Properties that Apply to the Current Group / Session
         */
        getSystemProperties();

        /*
         * Initialize the Device Specific Access Methods
         */
        setMCHPDevice();

        // m_bPIC32 was just set through setMCHPDevice and getFamily. If the session has no VATT,
        // m_vatt stays null and the address conversions pass addresses through unchanged.
        if (m_bPIC32) {
            if (m_Session instanceof Assembly) {
                m_vatt = m_Session.getLookup().lookup(VATT.class);
            }
        }

        /*
         * Initialize the font
         */
        setTableFont();
        // Binds Ctrl+F, Ctrl+G, Enter and the font-size keys to the table's focused input map.
        HookupKeys();

        /*
         * Initialize the Loader Observer
         */
        initLoaderObserver();

        // Reads the active tool name, which can turn on the jump scroll bar for the setScrollBar
        // call that follows.
        initDebugToolName();

        /* dual scroll bars */
        setScrollBar();

        // Sets the initial row height from the default label font, not from the table's own font.
        updateUI();
    }

    /**
     * Detaches the loader and debugger observers, passing this as the owner. Device, access,
     * scroll bar and cache objects get their own deInit, open dialogs are hidden, and most
     * references are set to null. Always returns true; afterwards m_table, m_MD and m_Session are
     * null.
     */
    public boolean deInit() {

        // Each instanceof test below doubles as a null check, so deInit may be called when setup
        // was only partly done.
        if (m_LoadNotification instanceof LoadNotification) {
            if (m_LoaderObserver instanceof LoaderObserver) {
                m_LoadNotification.Detach(m_LoaderObserver, this);
            }
            m_LoadNotification = null;
            m_LoaderObserver = null;
        }

        // The debugger fields are cleared whether or not a debugger was attached.
        if (m_Debugger instanceof Debugger) {
            if (m_DebugObserver instanceof DebuggerObserver) {
                m_Debugger.Detach(m_DebugObserver, this);
            }
        }
        m_DebugObserver = null;
        m_Debugger = null;

        if (m_MCHPAccess instanceof MCHPAccess) {
            m_MCHPAccess.deInit();
            m_MCHPAccess = null;
        }

        if (m_MCHPDevice instanceof MCHPDevice) {
            m_MCHPDevice.deInit();
            m_MCHPDevice = null;
        }

        if (m_vatt instanceof VATT) {
            m_vatt = null;
        }

        if (m_dlgFind instanceof DlgFindPanel) {
            m_dlgFind = null;
        }
        // Hides the dialog in slot 0, if any, and then drops the array. ShowFindDlg builds a new
        // array the next time it opens.
        if (m_FindDialogPtr instanceof Dialog[]) {
            if (m_FindDialogPtr.length > 0) {
                if (m_FindDialogPtr[0] instanceof Dialog) {
                    m_FindDialogPtr[0].setVisible(false);
                }
            }
            m_FindDialogPtr = null;
        }

        if (m_dlgFill instanceof DlgFillPanel) {
            // The Fill panel gets OnClose before its reference is dropped. The Find and Goto
            // panels are only dropped.
            m_dlgFill.OnClose();
            m_dlgFill = null;
        }
        if (m_FillDialogPtr instanceof Dialog[]) {
            if (m_FillDialogPtr.length > 0) {
                if (m_FillDialogPtr[0] instanceof Dialog) {
                    m_FillDialogPtr[0].setVisible(false);
                }
            }
            m_FillDialogPtr = null;
        }

        if (m_dlgGoto instanceof DlgGotoPanel) {
            m_dlgGoto = null;
        }
        if (m_GotoDialogPtr instanceof Dialog[]) {
            if (m_GotoDialogPtr.length > 0) {
                if (m_GotoDialogPtr[0] instanceof Dialog) {
                    m_GotoDialogPtr[0].setVisible(false);
                }
            }
            m_GotoDialogPtr = null;
        }

        if (m_Session instanceof Assembly) {
            m_Session = null;
        }

        if (m_VertScrollBar instanceof MCTableScrollBarToolTip) {
            m_VertScrollBar.deInit();
            m_VertScrollBar = null;
        }

        if (m_TopComponent instanceof TopComponent) {
            m_TopComponent = null;
        }

        m_CellTooltip = null;

        if (m_ColumnAdjuster instanceof TableColumnAdjuster) {
            m_ColumnAdjuster = null;
        }

        if (USE_DEFAULT_TABLE_MODEL_COLUMNS) {
            if (m_ColumnModelExt instanceof DefaultTableColumnModelExt) {
                m_ColumnModelExt = null;
            }
        } else {
            // The column vector is emptied rather than set to null.
            if (vecTableCols instanceof Vector) {
                vecTableCols.clear();
            }
        }

        if (m_table instanceof JXTable) {
            // Hides the column control before the table reference is dropped.
            m_table.setColumnControlVisible(false);
        }
        m_table = null;

        // The cache releases its own data through deInit before the reference is cleared.
        if (m_MD instanceof TableModelALDataCache) {
            m_MD.deInit();
            m_MD = null;
        }

        if (m_cellEditorHex != null) {
            m_cellEditorHex = null;
        }

        if (m_CellRender instanceof TCellRenderer) {
            m_CellRender = null;
        }

        if (m_Findaction instanceof ActionTableFind) {
            m_Findaction = null;
        }

        if (m_GoToaction instanceof ActionTableGoTo) {
            m_GoToaction = null;
        }

        if (m_Defaction instanceof ActionTableFontDefault) {
            m_Defaction = null;
        }

        if (m_FIaction instanceof ActionTableFontIncrease) {
            m_FIaction = null;
        }

        if (m_FDaction instanceof ActionTableFontDecrease) {
            m_FDaction = null;
        }

        return true;
    }

    public ControlPoints getControlPoints() {

        return (m_ControlPoints);
    }

    public MCHPDevice getMCHPDevice() {
        return (m_MCHPDevice);
    }

    public ControlPSV getControlPSV() {
        return (m_controlPSV);
    }

    public Assembly getAssembly() {
        return (m_Session);
    }

    /**
     * Clearing the cache makes every visible cell be rebuilt in the new mode.
     */
    public void menuSetSymbolicMode(boolean bSymbolic) {
        m_bSymbolicMode = bSymbolic;
        refreshTableClearCache();
        return;
    }

    public boolean getSymbolicMode() {
        return (m_bSymbolicMode);
    }

    /**
     * The label hook runs before the cache is cleared, so the rebuilt rows see the updated labels.
     */
    public void menuSetVerboseLabels(boolean bVerbose) {
        m_bVerboseLabels = bVerbose;
        updateProgramVerboseLabels();
        refreshTableClearCache();
        return;
    }

    /**
     * The base version does no work and returns true.
     */
    public boolean updateProgramVerboseLabels() {
        return (true);
    }

    public boolean getVerboseLabels() {
        return (m_bVerboseLabels);
    }

    /**
     * Provides the vertical scroll bar tool tip text.
     *
     * @param thumbPos       int thumb position
     * @param extent         int scroll bar extent
     * @return        String    Tool tip text
     */
    public String getVertScrollBarTooltipText(int thumbPos, int extent) {
        // Maps a pixel thumb position to a row by dividing by an estimated row height of extent /
        // row count. For example, extent 20000 with 1000 rows gives 20 pixels per row, so thumb
        // 4000 maps to row 200. Both Math.max calls keep the divisors at 1 or more when there are
        // no rows or the extent is smaller than the row count.
        long lAddress;
        String strTooltip = "";
        int rowHeight = Math.max(1, extent / Math.max(1, m_nRowCount));
        thumbPos /= rowHeight;
        TCellPos pos = new TCellPos(thumbPos, 0);
        lAddress = getAddressFromPos(pos);
        // A -1 address is shown as address 0.
        if (lAddress == -1) {
            lAddress = 0;
        }
        // 32-bit families show the virtual form of the address.
        if (is32Family()) {
            lAddress = getVirtualAddress(lAddress);
        }
        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        // Trace views get no address tooltip.
        if (modelKind == TableModelKind.eModelKind.eCTrace) {
            strTooltip = "";
        } else {
            strTooltip = formatAddress(lAddress);
        }
        return (strTooltip);
    }

    public boolean setTopComponent(TopComponent tc) {
        m_TopComponent = tc;
        return (true);
    }

    /*
     * dual scrollbar support
     */
    private boolean setScrollBar() {
        // Config-bit and hardware-stack views keep Swing's standard scroll bar and report false.
        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        if (modelKind == TableModelKind.eModelKind.eCCfgBits
                || modelKind == TableModelKind.eModelKind.eCHWStack) {
            /* use standard scroll bar */

            bUseJumpScrollBar = false;
            m_VertScrollBar = null;
            return (false);
        }

        // The custom scroll bar is built only when the table sits in a viewport whose parent is a
        // JScrollPane. That is checked by walking up two container levels.
        if (m_table instanceof JXTable) {
            Container conp = m_table.getParent();
            if (conp instanceof Container) {
                Container conpp = conp.getParent();
                if (conpp instanceof JScrollPane) {
                    JScrollPane jsp = ((JScrollPane) conpp);
                    if (jsp instanceof JScrollPane) {
                        JScrollBar m_vertSB = jsp.getVerticalScrollBar();
                        if (jsp instanceof JScrollPane) {

                            // The tooltip scroll bar receives this model, the scroll pane and its
                            // vertical bar, and the jump flag chosen in initDebugToolName.
                            ScrollBarToolTip.Style style = ScrollBarToolTip.Style.FLOAT_START;
                            ScrollBarToolTip.Position position = ScrollBarToolTip.Position.INSIDE;
                            m_VertScrollBar = new MCTableScrollBarToolTip(m_table,
                                    jsp, m_vertSB, this, bUseJumpScrollBar,
                                    style, position);
                            return (true);
                        }
                    }
                }
            }
        }
        m_VertScrollBar = null;
        return (false);
    }

    protected void setReorderingAllowed(boolean bAllow) {

        if (m_table instanceof JXTable) {
            JTableHeader header = m_table.getTableHeader();
            if (header instanceof JTableHeader) {

                header.setReorderingAllowed(bAllow);
            }
        }
    }

    /*
     * Set MCHPDevice Object
     */
    protected boolean setMCHPDevice() {

        if (m_MCHPDevice instanceof MCHPDevice) {
            m_MCHPDevice = null;
        }

        // The device is bound to the session, and this model is passed as its second argument.
        m_MCHPDevice = new MCHPDevice(m_Session, this);

        if (m_MCHPDevice instanceof MCHPDevice) {
            // getFamily also sets m_bPIC32 and m_bPIC16, which later steps read.
            m_FDFamily = getFamily();
            m_SubFamily = getSubFamily();
            
            // The opcode display width is derived from the device's word mask at this point.
            setOpcodeFormat(getWordMask());
            // m_Memory is the memory model of the device's primary memory.
            m_Memory = (m_MCHPDevice.getPrimaryMCHPMemory()).getMemory();
            return (true);
        }
        return (false);
    }

    /**
     * Must run before setTableModel. With m_bFullCache set, setTableModel leaves this cache in
     * place instead of building a chunked one. The chunk size and the capacity both equal
     * maxCacheSize.
     */
    protected boolean createFullCache(int maxCacheSize) {

        m_nMaxCacheSize = maxCacheSize;
        m_bFullCache = true;
        if (m_MD instanceof TableModelALDataCache) {
            m_MD.deInit();
            m_MD = null;
        }
        // Any previous cache is released first, so exactly one cache object is live.
        m_MD = new TableModelALDataCache(m_nMaxCacheSize, m_nMaxCacheSize, this, true);
        return (true);
    }

    /**
     * Switches to a smaller chunked cache of 100-row chunks and at most 500 rows. It then
     * reinstalls the model and rebuilds the scroll bar so both use the new cache.
     */
    protected boolean setTraceCache() {

        m_bFullCache = false;

        if (m_MD instanceof TableModelALDataCache) {
            m_MD.deInit();
            m_MD = null;
        }
        // setTableModel reads these values when it builds the replacement cache.
        m_nChunkSize = 100;
        m_nMaxCacheSize = 500;
        setTableModel();
        setScrollBar();
        return (true);
    }

    public boolean setStatusBarMessage(StatusBarMessage statusBarMessage) {
        m_StatusBarMessage = statusBarMessage;
        return (true);
    }

    /*
     * Set the Table Model
     */
    protected boolean setTableModel() {

        // Without a table there is nothing to configure, so the method returns false.
        if (m_table == null) {
            return (false);
        }
        // Builds a chunked cache only when none exists and full caching is off.
        if (m_MD == null && !m_bFullCache) {
            m_MD = new TableModelALDataCache(m_nChunkSize, m_nMaxCacheSize, this, false);
        }

        m_table.setDoubleBuffered(true);
        m_table.setDefaultRenderer(Color.class, m_CellRender);
        m_table.setRolloverEnabled(false);

        // Exceptions from setModel are caught and only logged under DEBUG, and setup continues
        // either way.
        try {
            m_table.setModel(this);
        } catch (ArrayIndexOutOfBoundsException ex) {
            if (DEBUG) {
                System.out.println("setTableModel ArrayIndexOutOfBoundsException");
            }
        } catch (java.lang.NullPointerException nep) {
            if (DEBUG) {
                System.out.println("setTableModel NullPointerException");
            }
        }

        // The access object is created once, with the debug-image flag as it stands now.
        // updateDebugImageLoaded re-initializes it later.
        if (m_MCHPAccess == null) {
            m_MCHPAccess = new MCHPAccess(m_Session, m_TableKind,
                    m_bDebugImageLoaded);
        }

        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        getTableModelBaseKind();
        // Symbol, file-code, trace and VN symbol views select whole rows. All other views select
        // single cells. Both use single-interval selection with horizontal scrolling and no
        // auto-resize.
        if (modelKind == TableModelKind.eModelKind.eCProgSym
                || modelKind == TableModelKind.eModelKind.eCFileCode
                || modelKind == TableModelKind.eModelKind.eCTrace
                || modelKind == TableModelKind.eModelKind.eCVNSym) {
            m_table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            m_table.setRowSelectionAllowed(true);
            m_table.setColumnSelectionAllowed(false);
            m_table.setHorizontalScrollEnabled(true);
            m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            m_table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            m_table.setCellSelectionEnabled(true);
            m_table.setHorizontalScrollEnabled(true);
            m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        // Every kind except trace selects the stored current position at once. setCurrentPosition
        // does nothing while the row count is 0.
        if (modelKind != TableModelKind.eModelKind.eCTrace) {
            setCurrentPosition(m_CurrentPos);
        }
        m_table.setSortable(false);
        m_table.setShowGrid(true, true);
        m_table.setColumnControlVisible(false);

        // setDragNDrop adds a fresh drag listener each time setTableModel runs with this flag on.
        if (USE_DRAG_N_DROP) {
            setDragNDrop();
        }

        // Resetting the window to -1 makes the in-range test in calcRowsToCache fail, so the
        // window is rebuilt from row 0.
        m_cacheLastRow = -1;
        m_cacheFirstRow = -1;
        m_cacheLastAddress = -1;
        m_cacheFirstAddress = -1;

        // The listed kinds compute their window without asking the device to refresh target
        // addresses. All other kinds refresh the addresses of the new window.
        boolean bAttach = true;
        if (modelKind == TableModelKind.eModelKind.eCCfgBits
                || modelKind == TableModelKind.eModelKind.eCTrace
                || modelKind == TableModelKind.eModelKind.eCHWStack
                || modelKind == TableModelKind.eModelKind.eCPeriphSFR
                || modelKind == TableModelKind.eModelKind.eCSFR
                || modelKind == TableModelKind.eModelKind.eCLCD
                || modelKind == TableModelKind.eModelKind.eCPeriph
                || modelKind == TableModelKind.eModelKind.eCPeriphPeriph
                || modelKind == TableModelKind.eModelKind.eCCPUReg) {
            bAttach = false;
        }
        // Starts the window at row 0, the top of the table.
        calcRowsToCache(0, bAttach);
        return (true);
    }

    /**
     * While the table is initialized and sortable, replays a synthetic drag, two moves and a
     * release on the first column header. It then always refits the columns.
     */
    public boolean adjustColumnsMenu() {

        // With sorting off, as the constructor and setTableModel leave it, only adjustColumns
        // runs.
        if (m_table instanceof JXTable && m_bInitialized) {
            if (m_table.isSortable()) {
                try {
                    JTableHeader th = m_table.getTableHeader();
                    if (th instanceof JTableHeader) {
                        Rectangle rcHead0 = th.getHeaderRect(0);
                        int X = rcHead0.x + 2;
                        int Y = rcHead0.y + 2;

                        int id;
                        int Modifier = 0;
                        int Button = 0;
                        boolean bPopup = false;

                        // The events are dispatched to the header component directly, at 2 pixels
                        // in from the corner of header cell 0.
                        id = MouseEvent.MOUSE_DRAGGED;
                        MouseEvent evt = new MouseEvent(m_table, id, X, Y, Modifier, Button,
                                Button, bPopup);
                        th.dispatchEvent(evt);
                        evt = null;

                        id = MouseEvent.MOUSE_MOVED;
                        evt = new MouseEvent(m_table, id, X, Y, Modifier, Button,
                                Button, bPopup);
                        th.dispatchEvent(evt);
                        evt = null;

                        // The later move and the release land back on the header's top-left
                        // corner.
                        X -= 2;
                        Y -= 2;

                        id = MouseEvent.MOUSE_MOVED;
                        evt = new MouseEvent(m_table, id, X, Y, Modifier, Button,
                                Button, bPopup);
                        th.dispatchEvent(evt);
                        evt = null;

                        id = MouseEvent.MOUSE_RELEASED;
                        evt = new MouseEvent(m_table, id, X, Y, Modifier, Button,
                                Button, bPopup);
                        th.dispatchEvent(evt);
                        evt = null;
                    }
                } catch (java.lang.NullPointerException npe) {
                }
            }
        }
        // Column fitting runs whether or not the header events were sent.
        adjustColumns();
        return (true);
    }

    /**
     * Sizes the columns from the cached window only, not the whole table. The adjuster is created
     * once, and narrowing is allowed.
     */
    public boolean adjustColumns() {
        if (USE_COLUMN_ADJUST) {
            if (m_ColumnAdjuster == null) {
                m_ColumnAdjuster = new TableColumnAdjuster(m_table);
            }
            boolean isAllColumnDataIncluded = false;
            TableModelKind.eModelKind modelKind = getTableModelKind();
            // Config-bit views ask the adjuster to include all column data.
            if (modelKind == TableModelKind.eModelKind.eCCfgBits) {
                isAllColumnDataIncluded = true;
            }
            m_ColumnAdjuster.setOnlyAdjustLarger(false);
            try {
                // With no window yet, one is computed from the scroll top without refreshing
                // addresses.
                if (m_cacheFirstRow == -1 || m_cacheLastRow == -1) {
                    int thumbPos = getVerticalScrollTopRowValue();
                    calcRowsToCache(thumbPos, false);
                }
                // The measured rows are clamped to at least 0 through 2. For example, when the
                // window stays at -1 because there are fewer than two rows, rows 0 to 2 are
                // measured. Index errors from the adjuster are ignored.
                int firstRow = Math.max(0, m_cacheFirstRow);
                int lastRow = Math.max(2, m_cacheLastRow);
                m_ColumnAdjuster.setFirstRow(firstRow);
                m_ColumnAdjuster.setLastRow(lastRow);
                m_ColumnAdjuster.adjustColumns(isAllColumnDataIncluded);
            } catch (java.lang.ArrayIndexOutOfBoundsException aex) {
            }
        }
        return (true);
    }

    protected boolean setTablePopup() {
        m_Popup = new TableModelPopupBase(this);
        return (true);
    }

    public boolean getTableFontSizeChanged() {
        return (m_bFontSizeChanged);
    }

    /**
     * updateFontSize(0) applies the stored size after clamping it to 6 through 30, and doesn't
     * mark the size as changed.
     */
    public void setTableFontSize(int fontSize) {
        m_FontSize = fontSize;
        updateFontSize(0);
    }

    public int getTableFontSize() {
        return (m_FontSize);
    }

    /**
     * Stores the clamped row and column in the shared position and selects that cell. It returns
     * false only for the device-name check or an empty table; a null position or table still
     * returns true.
     */
    public boolean setCurrentPosition(TCellPos pos) {
        if (pos instanceof TCellPos) {
            if (m_MCHPDevice instanceof MCHPDevice) {
                String devname = m_MCHPDevice.m_strDeviceName;
                // For device names containing this substring, the check is on the stored
                // m_CurrentPos, not the argument, and an invalid stored position blocks the
                // change.
                if (devname.contains("HCS")) {
                    if (m_CurrentPos.IsValid() == false) {
                        return (false);
                    }
                }
            }
            // With no rows there is no cell to select.
            if (m_nRowCount <= 0) {
                return (false);
            }
            if (m_table instanceof JXTable) {
                // Negative indices are clamped to 0. For example, (-1, 3) selects row 0, column 3.
                int row = Math.max(0, pos.row);
                int col = Math.max(0, pos.col);
                m_CurrentPos.row = row;
                m_CurrentPos.col = col;
                m_table.changeSelection(row, col, false, false);

                // In row-only selection, the anchor is also moved so that later shift-selection
                // extends from this row.
                if (m_table.getCellSelectionEnabled() == false) {
                    m_table.getSelectionModel().setAnchorSelectionIndex(row);
                }
            }
        }
        return (true);
    }

    /**
     * Copies the table's selection into the shared m_CurrentPos and returns that same object. A
     * fresh default position is returned only when there is no table.
     */
    public TCellPos getCurrentPosition() {
        TCellPos pos = new TCellPos();

        if (pos instanceof TCellPos) {
            if (m_table instanceof JXTable) {
                // In column-only selection mode the stored position is left as it was.
                if (m_table.getColumnSelectionAllowed() == true && m_table.getRowSelectionAllowed() == false) {
                    m_table.getSelectedColumns();
                } else if (m_table.getColumnSelectionAllowed() == false && m_table.getRowSelectionAllowed() == true) {
                    // In row-only mode the first selected row wins and the column becomes 0. With
                    // nothing selected the stored position is kept.
                    int[] rowIndices = m_table.getSelectedRows();
                    if (rowIndices.length > 0) {
                        m_CurrentPos.row = rowIndices[0];
                        m_CurrentPos.col = 0;
                    }
                } else if (m_table.getCellSelectionEnabled() == true) {
                    // In cell mode, both indices come straight from the table and are -1 when
                    // nothing is selected.
                    int rowIndex = m_table.getSelectedRow();
                    int colIndex = m_table.getSelectedColumn();
                    m_CurrentPos.row = rowIndex;
                    m_CurrentPos.col = colIndex;
                }
                // Callers get the shared instance, not a copy.
                pos = m_CurrentPos;
            }
        }
        return (pos);
    }

    /*
     * Return member m_TableKind
     */
    public TableModelKind getTableKind() {
        return (m_TableKind);
    }

    /*
     * Return the Table Type
     */
    public TableModelKind.eModelKind getTableModelKind() {
        return (m_TableKind.getModelKind());
    }

    /*
     * Return the Tables Base Type - Implies 16bit or 32bit
     */
    public TableModelKind.eModelKind getTableModelBaseKind() {
        return (m_TableKind.getModelBaseKind());
    }

    /*
     * Methods and Code to support Virtual / Physical Addresses for PIC32
     */
    public boolean isVirtualDisplay() {
        return (m_bVirtualDisplay);
    }

    public ePIC32ViewAddressMode getViewAddressMode() {
        return (m_ePIC32ViewAddressVirtualMode);
    }

    /**
     * The address refresh runs before the cache clear, so the rebuilt rows use addresses from the
     * new mode.
     */
    public void setViewAddressMode(ePIC32ViewAddressMode viewMode) {
        ePIC32ViewAddressMode oldMode = m_ePIC32ViewAddressVirtualMode;

        m_ePIC32ViewAddressVirtualMode = viewMode;

        // Resets the window and recomputes it from the current top row, refreshing the addresses
        // of the new window.
        refreshMemoryAddresses();

        /* reset cache and update display */
        refreshTableClearCache();
    }

    /*
     * Methods that Provide a Table API for Access to Useful Device Information
     */
    public boolean isAddressValidRange(long lAddress) {

        // Like the other device queries below, this falls back to a fixed result when there is no
        // device: false here, 0 for the address bounds, 1 for the sizes and factors, and 0xFF for
        // the masks.
        boolean bRet = false;
        if (m_MCHPDevice instanceof MCHPDevice) {
            bRet = m_MCHPDevice.isAddressValidRange(lAddress);
        }
        return (bRet);
    }

    public long getAddressBegin() {
        long lAddress = 0;
        if (m_MCHPDevice instanceof MCHPDevice) {
            lAddress = m_MCHPDevice.getAddressBegin();
        }
        return (lAddress);
    }

    public boolean setAddressBegin(long lAddress) {
        if (m_MCHPDevice instanceof MCHPDevice) {
            m_MCHPDevice.setAddressBegin(lAddress);
        }
        return (true);
    }

    /**
     * Returns the last address to display. VN hex and symbol views on a 32-bit family with segment
     * data use the segments' last address; every other case asks the device.
     */
    public long getAddressEnd() {

        long lAddress = 0;
        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        // is32Family may query the device again if no family is stored yet.
        if (is32Family() && m_VNSegments instanceof MemorySegments) {
            if (modelKind == TableModelKind.eModelKind.eCVNHex
                    || modelKind == TableModelKind.eModelKind.eCVNSym) {
                lAddress = m_VNSegments.m_ulLastAddress;
                return (lAddress);
            }
        }
        if (m_MCHPDevice instanceof MCHPDevice) {
            lAddress = m_MCHPDevice.getAddressEnd();
        }
        return (lAddress);
    }

    public int getWordSize() {
        int lWordSize = 1;
        if (m_MCHPDevice instanceof MCHPDevice) {
            lWordSize = m_MCHPDevice.getWordSize();
        }
        return (lWordSize);
    }

    public int getWordIncrement() {
        int lWordIncrement = 1;
        if (m_MCHPDevice instanceof MCHPDevice) {
            lWordIncrement = m_MCHPDevice.getWordIncrement();
        }
        return (lWordIncrement);
    }

    public int getTargetAddressFactor() {
        int lTAF = 1;
        if (m_MCHPDevice instanceof MCHPDevice) {
            lTAF = m_MCHPDevice.getTargetAddressFactor();
        }
        return (lTAF);
    }

    public long getWordMask() {
        long lWordMask = 0xFF;
        if (m_MCHPDevice instanceof MCHPDevice) {
            lWordMask = m_MCHPDevice.getWordMask();
        }
        return (lWordMask);
    }

    public boolean setWordMask(long lWordMask) {
        if (m_MCHPDevice instanceof MCHPDevice) {
            return (m_MCHPDevice.setWordMask(lWordMask));
        }
        return (false);
    }

    public long getEditWordMask() {
        long lEditWordMask = 0xFF;
        if (m_MCHPDevice instanceof MCHPDevice) {
            lEditWordMask = m_MCHPDevice.getEditWordMask();
        }
        return (lEditWordMask);
    }

    public long getMemorySize() {
        long lMemorySize = 1;

        if (m_MCHPDevice instanceof MCHPDevice) {
            lMemorySize = m_MCHPDevice.getMemorySize();
        }
        return (lMemorySize);
    }

    /**
     * With a device, formatting is left to it.
     */
    public String formatAddress(long lAddress) {
        if (m_MCHPDevice instanceof MCHPDevice) {
            return (m_MCHPDevice.formatAddress(lAddress));
        }
        // The fallback is unpadded upper-case hex. For example, 255 gives "FF" and 4096 gives
        // "1000".
        String strAddress = "";
        strAddress = String.format("%X", lAddress);
        return (strAddress);
    }

    public int getDispOpcodeCharCnt() {
        return (m_nDispOpcodeCharCnt);
    }

    public boolean setDispOpcodeCharCnt(int nCharCnt) {

        m_nDispOpcodeCharCnt = nCharCnt;
        return (true);
    }

    /**
     * The display width is the hex digit count of the mask, with a minimum of 2. For example, 0xFF
     * gives "%02X", 0x3FFF gives "%04X", and 0xF is raised from 1 digit to "%02X".
     */
    protected boolean setOpcodeFormat(long lOpcodeMask) {

        // The digit count of the mask's hex form sets the width.
        String sOpcodeLength = String.format("%X", lOpcodeMask);
        int ulOpcodeCharCount = sOpcodeLength.length();

        // The '%' goes in through %c, so the result is a format string such as "%06X".
        m_nDispOpcodeCharCnt = Math.max(2, ulOpcodeCharCount);
        /* create the printf format string */
        m_strOpcodeFormat = String.format("%c0%dX", '%',
                m_nDispOpcodeCharCnt);
        return (true);
    }

    /**
     * Masks the value with the current word mask and pads it with the stored format. For example,
     * with mask 0x3FFF and format "%04X", 0x12345 becomes 0x2345 and prints as "2345". setWordMask
     * does not rebuild the format width.
     */
    public String formatOpcode(long lOpcode) {
        String retString = "";
        long dispValue;

        dispValue = lOpcode;
        // getWordMask falls back to 0xFF when there is no device.
        dispValue &= getWordMask();
        retString = String.format(m_strOpcodeFormat, dispValue);
        return (retString);
    }

    /**
     * Re-reads the family from the device on every call and updates m_bPIC32 and m_bPIC16. With no
     * device it returns the stored value, which starts as UNKNOWN.
     */
    public FamilyDefinitions.Family getFamily() {

        if (m_MCHPDevice instanceof MCHPDevice) {
            m_FDFamily = m_MCHPDevice.getFamily();
            // If the device reports null, the null is stored and returned but the two bit-width
            // flags keep their old values. That also prevents is32Family from calling back into
            // getFamily here.
            if (m_FDFamily instanceof FamilyDefinitions.Family) {
                m_bPIC32 = is32Family();
                m_bPIC16 = is16Family();
            }
        }
        return (m_FDFamily);
    }

    public FamilyDefinitions.SubFamily getSubFamily() {

        if (m_MCHPDevice instanceof MCHPDevice) {
            m_SubFamily = m_MCHPDevice.getSubFamily();
        }
        return (m_SubFamily);
    }

    public boolean is16Family() {
        boolean bRet = false;

        // Re-queries only when the stored family is null. UNKNOWN counts as a real family and is
        // asked for its bit width.
        if (!(m_FDFamily instanceof FamilyDefinitions.Family)) {
            m_FDFamily = getFamily();
        }
        if (m_FDFamily instanceof FamilyDefinitions.Family) {
            bRet = m_FDFamily.is16Bit();
        }
        return (bRet);
    }

    public boolean is32Family() {
        boolean bRet = false;

        if (!(m_FDFamily instanceof FamilyDefinitions.Family)) {
            m_FDFamily = getFamily();
        }
        if (m_FDFamily instanceof FamilyDefinitions.Family) {
            bRet = m_FDFamily.is32Bit();
        }
        return (bRet);
    }

    /*
     * End
     * Methods that Provide a Table API for Access to Useful Device Information
     */
    public JTable getTable() {

        return (m_table);
    }

    public JXTable getJXTable() {

        return (m_table);
    }

    public TableColumn getColumn(int ColumnIndex) {
        return (getColumnExt(ColumnIndex));
    }

    /**
     * In the vector store, an index outside 0 to size - 1 returns null instead of throwing.
     */
    public TableColumnExt getColumnExt(int ColumnIndex) {
        TableColumnExt tCol;
        tCol = null;

        if (USE_DEFAULT_TABLE_MODEL_COLUMNS) {                    // DefaultTableColumnModel
            if (m_ColumnModelExt instanceof DefaultTableColumnModelExt) {
                m_ColumnModelExt.getColumnExt(ColumnIndex);
            }
        } else {                                                    // Vector of table columns
            if (ColumnIndex >= 0 && ColumnIndex < vecTableCols.size()) {
                tCol = vecTableCols.elementAt(ColumnIndex);
            }
        }
        return (tCol);
    }

    /**
     * Vector.add at an index shifts later columns right and throws if nCol is greater than the
     * current size. The SwingX column model appends and ignores nCol.
     */
    protected void addColumn(int nCol, TableColumnExt col) {
        if (USE_DEFAULT_TABLE_MODEL_COLUMNS) {                   // DefaultTableColumnModel
            if (m_ColumnModelExt instanceof DefaultTableColumnModelExt) {
                m_ColumnModelExt.addColumn(col);
            }
        } else {                                                    // Vector of table columns
            // Columns must therefore be added in order, starting from index 0.
            vecTableCols.add(nCol, col);
        }
    }

    /**
     * Removes each stored column from the table's view before emptying the store, so the table and
     * the model agree on having no columns.
     */
    protected void clearAllColumns() {
        if (USE_DEFAULT_TABLE_MODEL_COLUMNS) {                  // DefaultTableColumnModel
            if (m_ColumnModelExt instanceof DefaultTableColumnModelExt) {
                Enumeration en = m_ColumnModelExt.getColumns();
                while (en.hasMoreElements()) {
                    TableColumn col = (TableColumn) en.nextElement();
                    m_ColumnModelExt.removeColumn(col);
                }
            }
        } else {                                                    // Vector of table columns
            // Removal goes through the table, and the vector is cleared only after the loop.
            for (int J = 0; J < vecTableCols.size(); J++) {
                TableColumn tcol = vecTableCols.elementAt(J);
                m_table.removeColumn(tcol);
            }
            vecTableCols.clear();
        }
    }

    /**
     * Gives subclasses a chance to rewrite an edited value. The base version returns it unchanged.
     */
    public String updateCellEditing(String value, int nEditRow, int nEditCol) {
        return (value);
    }

    public boolean callOutputToFile() {

        OutputToFile otf = new OutputToFile(this);
        return (otf.ProcessOutputToFile());
    }

    public boolean callImportTableFile() {

        TableImportExport tie = new TableImportExport(this);
        return (tie.importTableFile());
    }

    public boolean callExportTableFile() {

        TableImportExport tie = new TableImportExport(this);
        return (tie.exportTableFile());
    }

    /**
     * Shows a print dialog and, if it is accepted, prints the table scaled to page width with a
     * fixed header and a page-number footer. A cancelled dialog prints nothing.
     */
    public boolean callPrintTable() {
        boolean bRet = false;
        if (m_table instanceof JXTable) {
            JTable.PrintMode printMode = JTable.PrintMode.NORMAL;
            try {
                // In the footer format, {0} is filled with the page number.
                Printable printable = m_table.getPrintable(JTable.PrintMode.FIT_WIDTH,
                        new MessageFormat("Debug Display"), new MessageFormat("Page - {0}"));
                PrinterJob job = PrinterJob.getPrinterJob();
                job.setPrintable(printable);
                PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
                // The attribute set filled in by the dialog is passed on to print.
                boolean printAccepted = job.printDialog(attr);
                if (printAccepted) {
                    try {
                        job.print(attr);
                    } catch (PrinterException pex) {
                    }
                }
            } catch (Throwable e) {
                // Any other throwable reaches the caller unchanged; only PrinterException from
                // print is dropped.
                throw e;
            }
        }
        return (bRet);
    }

    /* 
     * TableModelListeners collection
     */
    @Override
    public void addTableModelListener(TableModelListener l) {

        // A listener that is already present is not added again, so it receives each event once.
        if (listeners.contains(l)) {
            return;
        }
        listeners.add(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
    }

    /*
     * Install the list selection listener on the table
     */
    public void addListenerListSelection() {

        //remove listener first if needed
        if (m_ListListener instanceof ListSelectionListener && m_table instanceof JXTable) {
            ListSelectionModel lsm = m_table.getSelectionModel();
            if (lsm instanceof ListSelectionModel) {
                lsm.removeListSelectionListener(m_ListListener);
            }
        }
        // The old listener was removed from the current selection model first, so calling this
        // twice doesn't double the callbacks.
        m_ListListener = new ListSelectionListener() {

            @Override
            public void valueChanged(final ListSelectionEvent evt) {
                customRowSelectionEventHandler(evt);
            }
        };
        if (m_table instanceof JXTable) {
            ListSelectionModel lsm = m_table.getSelectionModel();
            if (lsm instanceof ListSelectionModel) {
                lsm.addListSelectionListener(m_ListListener);
            }
        }
    }

    /**
     * Writes the selection change into the shared m_CurrentPos and returns it. Events from other
     * sources leave the position untouched.
     */
    public TCellPos customRowSelectionEventHandler(ListSelectionEvent evt) {

        TCellPos pos = m_CurrentPos;

        if (evt instanceof ListSelectionEvent) {
            // Only events from the table's own selection model are handled.
            if (evt.getSource() == m_table.getSelectionModel()) {
                // On the final event, the row becomes getLastIndex, the upper end of the changed
                // range, which need not be the selected row. While the value is adjusting, both
                // row and column become -1.
                if (evt.getValueIsAdjusting() == false) {
                    int secondIndex = evt.getLastIndex();
                    pos.row = secondIndex;
                } else {
                    //signifies a slider action
                    pos.row = -1;
                    pos.col = -1;
                }
            }
        }
        return (pos);
    }

    @Override
    public int getColumnCount() {
        int count = 0;

        if (USE_DEFAULT_TABLE_MODEL_COLUMNS) {                                // DefaultTableColumnModel
            if (m_ColumnModelExt instanceof DefaultTableColumnModelExt) {
                count = m_ColumnModelExt.getColumnCount();
            }
        } else {                                                          // Vector of table columns
            // In the vector store, the column count is the number of stored columns.
            count = vecTableCols.size();
        }
        return (count);
    }

    @Override
    public int getRowCount() {
        return (m_nRowCount);
    }

    @Override
    public String getColumnName(int col) {
        String strCol = "";

        if (USE_DEFAULT_TABLE_MODEL_COLUMNS) {                                    // DefaultTableColumnModel
            if (m_ColumnModelExt instanceof DefaultTableColumnModelExt) {
                TableColumnExt tc = m_ColumnModelExt.getColumnExt(col);
                if (tc instanceof TableColumnExt) {
                    strCol = tc.getTitle();
                }
            }
        } else {                                                          // Vector of table columns
            vecTableCols.size();
            TableColumn tcol = new TableColumn();
            // Vector.elementAt throws for an index outside the store; this method doesn't catch
            // it.
            tcol = vecTableCols.elementAt(col);
            Object obj = tcol.getHeaderValue();
            if (obj instanceof Object) {
                strCol = obj.toString();
            }
        }
        return (strCol);
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // Reports the class of the column object itself, not the class of its cell values. An
        // out-of-range index returns null.
        Class cls = null;
        
        if (USE_DEFAULT_TABLE_MODEL_COLUMNS) {                              // DefaultTableColumnModel
            if (m_ColumnModelExt instanceof DefaultTableColumnModelExt) {
                TableColumnExt tc = m_ColumnModelExt.getColumnExt(col);
                if (tc instanceof TableColumnExt) {
                    cls = tc.getClass();
                }
            }
        } else {                                                        // Vector of table columns
            try {
                TableColumn tcol = new TableColumn();
                tcol = vecTableCols.elementAt(col);
                // The catch below turns a bad index into a null result.
                cls = vecTableCols.elementAt(col).getClass();
            } catch (java.lang.ArrayIndexOutOfBoundsException oob) {
            }
        }
        return (cls);
    }

    /* 
     * GIVEN A CELL RETURN ITS TEXT CONTENT
     */
    @Override
    public Object getValueAt(int row, int col) {
        // Every value is a String. Cells that are missing from the cache, or a missing cache, read
        // as "".
        String retObj = "";

        if (m_MD instanceof TableModelALDataCache) {
            TCellData cellData = m_MD.getCellValue(row, col);
            if (cellData != null) {
                retObj = cellData.GetText();
            }
        }
        return (retObj);
    }

    /*
     * GIVEN A CELL RETURN THE TCellData
     */
    public TCellData getCellData(int row, int col) {
        // With a cache, its object is returned as is. Without one, a new cell with empty text is
        // returned.
        TCellData tcd = new TCellData();

        if (m_MD instanceof TableModelALDataCache) {
            tcd = m_MD.getCellValue(row, col);
        } else {
            tcd.setText("");
        }
        return (tcd);
    }

    /*
     * A cell is editable when release image editing is allowed
     * and the column exists.
     */
    @Override
    public boolean isCellEditable(int row, int col) {

        // Editing depends first on the image and kind rules, which can show the status message
        // once, and then on the column existing. The row is not checked.
        if (!getReleaseImageEditingAllowed()) {
            return (false);
        }

        try {
            // An index outside the vector throws here, and the catch below turns that into false.
            TableColumn tc = vecTableCols.elementAt(col);
            if (tc == null) {
                return (false);
            } else {
                return (true);
            }
        } catch (java.lang.ArrayIndexOutOfBoundsException ai) {

            if (DEBUG) {
                System.out.println("IsCellEditable " + row + "," + col);
            }
            return (false);
        }
    }

    /*
     * This is the method that will set the cell contents to the corresponding in the ArrayList.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {

        // Edits the cached row in place. A String replaces the cell text, and for a TCellData only
        // the text is copied. Rows that are not cached as an ArrayList, and index errors, leave
        // the cache unchanged.
        TCellData cellData = null;
        ArrayList<TCellData> rowData = null;
        try {
            Object obj = m_MD.getCachedRow(row);
            // Only a cached ArrayList row can be edited.
            if (obj instanceof ArrayList) {
                rowData = (ArrayList) obj;
                if (col < rowData.size()) {
                    cellData = rowData.get(col);
                }

                if (rowData instanceof ArrayList) {
                    if (value instanceof String) {
                        cellData.setText((String) value);
                    } else if (value instanceof TCellData) {
                        TCellData tmp = (TCellData) value;
                        cellData.setText(tmp.GetText());
                    }

                    // The same cell object is written back into its slot.
                    rowData.set(col, cellData);
                }
            }
        } catch (java.lang.IndexOutOfBoundsException iob) {
            if (DEBUG) {
                System.out.println("GetCellData " + row + "," + col);
            }
        }

        // The update event fires even when no cell was changed.
        fireTableCellUpdated(row, col);
        return;
    }

    /**
     * Wraps the text in a new cell and stores it through the cache. Unlike setValueAt, neither
     * overload fires a table event.
     */
    public void setCellValue(String cellName, int row, int col) {
        TCellData cell = new TCellData();
        cell.setText(cellName);
        setCellValue(cell, row, col);
    }

    /**
     * m_MD must exist, because this overload calls it without a null check.
     */
    public void setCellValue(TCellData cell, int row, int col) {
        m_MD.setCellValue(cell, row, col);
    }

    /* method for debugging only */
    private void printDebugData() {
        int numRows = getRowCount();
        int numCols = getColumnCount();

        for (int row = 0; row < numRows; row++) {
            System.out.print("    row " + row + ":");
            for (int col = 0; col < numCols; col++) {
                Object o = getValueAt(row, col);
                System.out.print("  " + o.toString());
            }
            System.out.println();
        }
        System.out.println("--------------------------");
    }

    /**
     * Both row edits change the cache first and then fire a full data-changed event, so the table
     * re-reads everything.
     */
    public void insertRow(ArrayList newrow) {
        m_MD.insertRow(newrow);
        super.fireTableDataChanged();
    }

    public void deleteRow(int row) {
        m_MD.deleteRow(row);
        super.fireTableDataChanged();
    }

    /**
     * Removes every row after the given one. For example, with 10 rows and row 6, n is 3, and
     * index 7 is deleted three times as later rows shift down, leaving rows 0 to 6.
     */
    public void deleteAfterSelectedRow(int row) {
        int size = getRowCount();
        int n = size - (row + 1);

        // When row is at or past the last row, n is 0 or less and nothing is deleted, though the
        // event still fires.
        for (int i = 1; i <= n; i++) {
            m_MD.deleteRow(row + 1);
        }
        super.fireTableDataChanged();
    }

    public ArrayList getRow(int row) {
        return (m_MD.getRow(row));
    }

    public void updateRow(ArrayList<TCellData> updatedRow, int row) {
        m_MD.setRow(updatedRow, row);
        super.fireTableDataChanged();
    }

    /**
     * Clears the change colors and the cache, then repaints at once. Unlike
     * refreshTableClearCache, it doesn't run updateRows or fire a data-changed event.
     */
    public void refreshTableClearColors() {
        clearAllChanges();
        if (m_MD instanceof TableModelALDataCache) {
            m_MD.clearCache();
        }
        if (m_table instanceof JXTable) {
            m_table.repaint();
        }
    }

    /**
     * Lets callers on any thread clear the cache. Off the event thread, the work is queued; on it,
     * the work runs immediately.
     */
    public void refreshTableClearCache() {

        // Cache clearing and row updates must happen on the event dispatch thread.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    invokeRefreshTableClearCache();
                }
            });
        } else {
            invokeRefreshTableClearCache();
        }
    }

    /* 
     * Clear the cached data and schedule an update of the cached rows
     */
    public void invokeRefreshTableClearCache() {
        // The cache is cleared at once, but the row reload is queued. Before the table is
        // initialized, nothing is queued.
        if (m_MD instanceof TableModelALDataCache) {
            m_MD.clearCache();
        }
        // invokeUpdateLines schedules updateRows, a full data-changed event and a repaint.
        invokeUpdateLines();
    }

    public void menuCenterDebugLocation() {
    }

    /** 
     * Update the Table when Displayed Addresses have changed
     *  
     * @param iFrom              int    start row
     * @param iTo                 int    end row
     * @param bCompare        boolean    if true compare data before setting new values
     * @return            boolean    return true
     */
    synchronized boolean updateRows(int iFrom,
            int iTo, boolean bCompare) {
        if (DEBUG) {
            System.out.println("TModelBase:updateRows FromRow " + iFrom + " ToRow " + iTo + " RowCount " + m_nRowCount);
        }

        // The base version only adopts the given range when no window is set yet (either bound is
        // -1), and it loads no data.
        if (m_cacheFirstRow == -1 || m_cacheLastRow == -1) {
            m_cacheFirstRow = iFrom;
            m_cacheLastRow = iTo;
        }
        return (true);
    }

    public long getAddressFromPos(TCellPos pos) {
        return (0);
    }

    /*
     * Convert from Logical To Physical Address
     */
    public long getPhysicalAddress(long lAddress) {
        // Only for 32-bit families that have a VATT, this converts through the VATT. A result with
        // bit 30 set keeps only its low 29 bits; for example, 0x40001000 becomes 0x00001000.
        if (m_bPIC32) {
            if (m_vatt instanceof VATT) {
                long lPhysical = m_vatt.GetPhysicalAddress(lAddress);
                if (lAddress != lPhysical) {
                    lAddress = lPhysical;
                }
                // The mask 0x1FFFFFFF clears the top three bits of a 32-bit address.
                if ((lAddress & 0x40000000L) == 0x40000000L) {
                    lAddress &= 0x1FFFFFFFL;
                }
            }
        }
        return (lAddress);
    }

    /*
     * Convert Physical Address to the Current PIC32 MZ Cache
     */
    public long getPIC32MZCacheAddress(long lAddress) {
        long virtAddress = lAddress;
        // Only the SubFamily.PIC32MZ subfamily is changed. For example, 0x1D000000 becomes
        // 0xBD000000 in Physical mode and 0x9D000000 in Virtual mode; any other subfamily gets the
        // address back unchanged.
        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            if (m_ePIC32ViewAddressVirtualMode == ePIC32ViewAddressMode.Physical) {
                virtAddress = lAddress | 0xA0000000L;
            } else {
                virtAddress = lAddress | 0x80000000L;
            }
        }
        return (virtAddress);
    }

    /*
     * Convert from Logical to Virtual Address
     */
    public long getVirtualAddress(long lAddress) {
        // Only for 32-bit families that have a VATT, this converts through the VATT. Otherwise the
        // address is returned unchanged.
        if (m_bPIC32) {
            if (m_vatt instanceof VATT) {
                long lVirtAddress = m_vatt.GetVirtualAddress(lAddress);
                if (lAddress != lVirtAddress) {
                    lAddress = lVirtAddress;
                }
            }
        }
        return (lAddress);
    }

    /**
     * Combines the position-to-address hook with the virtual conversion. In the base class the
     * position part is always 0.
     */
    public long getVirtualAddressFromPos(TCellPos pos) {
        long lAddress = getAddressFromPos(pos);
        lAddress = getVirtualAddress(lAddress);
        return (lAddress);
    }

    public String getModelTooltipText(int row, int col) {
        return (null);
    }

    /**
     * Removes every underscore and keeps all other characters in order. For example, "T1_CON_X"
     * becomes "T1CONX". A null argument throws NullPointerException when its length is read.
     */
    public String stripUnderscores(String text) {

        String ret = "";
        StringBuilder strbld = new StringBuilder();

        for (int J = 0; J < text.length(); J++) {
            char ch = text.charAt(J);
            if (ch != '_') {
                strbld = strbld.append(ch);
            }
        }
        ret = strbld.toString();
        return (ret);
    }

    /*
     * Return the Position for a given Address
     */
    public TCellPos getPosFromAddress(long Address) {
        // The base version maps every address to row 0, column 0.
        TCellPos pos = new TCellPos(0, 0);
        return (pos);
    }

    /*
     * return the actual number of viewable rows in the viewport
     * or 15 ... which ever is larger
     */
    public int getVisibleRowsPerScreen() {
        // Returns at least 15 rows. The viewport is measured only once the tooltip scroll bar
        // exists and the table is initialized.
        int rowsPerScreen = 15;
        if (m_VertScrollBar instanceof MCTableScrollBarToolTip && m_bInitialized) {
            JViewport viewport = (JViewport) m_table.getParent();
            Dimension extentSize = viewport.getExtentSize();
            int rowHeight = m_table.getRowHeight();
            // Row heights under 12 pixels count as 12, which keeps the row estimate down. For
            // example, a 400-pixel viewport gives at most 33 rows.
            rowHeight = Math.max(12, rowHeight);
            
            int viewPortRows = extentSize.height / rowHeight;
            // One row is added for a partly visible row. For example, 400 pixels at 16 pixels per
            // row gives 25 + 1 = 26.
            rowsPerScreen = Math.max(rowsPerScreen, viewPortRows + 1);    //accommodate partial rows
        }
        return (rowsPerScreen);
    }

    /**
     * Get the top row value from either the scrollpane scroll bar or
     * the JumpBarToolTip DragScrolling scroll bar.
     *
     * @return           int    top row value
     */
    public int getVerticalScrollTopRowValue() {
        // Views that use the standard scroll bar always report row 0.
        int ThumbRow = 0;
        if (m_VertScrollBar instanceof MCTableScrollBarToolTip) {
            ThumbRow = m_VertScrollBar.getTopRow();
        }
        return (ThumbRow);
    }

    /*
     * LoadNotification and LoaderObserver Methods
     */
    /**
     * Add LoaderObserver as an observer of the LoadNotification observable
     *
     * @return boolean true on success
     */
    private boolean initLoaderObserver() {
        // Reads the debug-image flag from the session's loader, if there is one, and resets the
        // one-time message guard.
        if (m_Session instanceof Assembly) {
            Loader loader = m_Session.getLookup().lookup(Loader.class);
            if (loader instanceof Loader) {
                m_bSingleShow = false;
                m_bDebugImageLoaded = loader.IsDebug();
            }
        }
        // The load notifier comes from the global lookup, not the session. The observer is
        // attached with this model as its owner, and deInit detaches it the same way.
        m_LoadNotification = Lookup.getDefault().lookup(LoadNotification.class);
        if (m_LoadNotification instanceof LoadNotification) {
            m_LoaderObserver = new LoaderObserver(this);
            if (m_LoaderObserver instanceof LoaderObserver) {
                m_LoadNotification.Attach(m_LoaderObserver, this);
            }
        }

        return (true);
    }

    /**
     * Determine the HotProject Active Debug Tool
     *
     * @return String Active Debug Tool
     */
    private String initDebugToolName() {
        // Starts from "Unknown" and not simulator, then reads the display name of the active
        // configuration's platform tool from the current project.
        m_DebugToolName = "Unknown";
        m_bSimulator = false;
        Project hotProj = HotProject.getProject();
        if (hotProj instanceof Project) {
            ConfigurationBookProvider confBookProvider = hotProj.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook m_MakeConfBook = confBookProvider.getConfigurationDescriptor();
            if (m_MakeConfBook instanceof MakeConfigurationBook) {
                MakeConfiguration makeCfg = m_MakeConfBook.getActiveConfiguration();
                if (makeCfg instanceof MakeConfiguration) {
                    PlatformToolConfiguration ptc = makeCfg.getPlatformTool();
                    if (ptc instanceof PlatformToolConfiguration) {
                        m_DebugToolName = ptc.getDisplayName();
                        // For either of these two tool names, every view except CPU registers uses
                        // the jump scroll bar. The comparisons ignore case.
                        if (0 == m_DebugToolName.compareToIgnoreCase("PICkit3")
                                || 0 == m_DebugToolName.compareToIgnoreCase("SKDE PIC32")) {
                            TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
                            if (modelKind != TableModelKind.eModelKind.eCCPUReg) {
                                bUseJumpScrollBar = true;
                            }
                        } else if (0 == m_DebugToolName.compareToIgnoreCase("Simulator")) {
                            m_bSimulator = true;
                        }
                    }
                }
            }
        }
        return (m_DebugToolName);
    }

    /**
     * The access object is re-initialized so it follows the new image type.
     */
    public void updateDebugImageLoaded(boolean bDebugImage) {
        m_bDebugImageLoaded = bDebugImage;
        if (m_MCHPAccess instanceof MCHPAccess) {
            m_MCHPAccess.initializeAccess(m_bDebugImageLoaded);
        }
    }

    /**
     * Read Relevant property keys
     */
    private void getSystemProperties() {
        // Only the value "true", in any case, turns release-image editing on. A missing property
        // or any other value leaves it off. For example, -Dhwgroup_unlock=TRUE turns it on.
        Properties properties = System.getProperties();

        if (properties.containsKey(m_strReleaseImageAllowEdits) == true) {
            String val = properties.getProperty(m_strReleaseImageAllowEdits);
            if (0 == val.compareToIgnoreCase("true")) {
                m_bReleaseImageAllowEdits = true;
            }
        }
    }

    /**
     * Allow Release Image Editing
     *
     * @return boolean Release Image Editing Allowed
     */
    public boolean getReleaseImageEditingAllowed() {
        /*
         * Editing in Trace View is disabled
         */
        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        // Trace views are never editable, even with the property set.
        if (modelKind == TableModelKind.eModelKind.eCTrace) {
            return (false);
        }
        if (m_bReleaseImageAllowEdits) {
            return (true);
        }
        // On the first check with a release image, the status bar message is shown, and
        // m_bSingleShow stops it from showing again. The message depends on a status bar having
        // been set.
        if (m_bDebugImageLoaded == false && m_bSingleShow == false) {
            m_bSingleShow = true;
            if (m_StatusBarMessage instanceof StatusBarMessage) {
                m_StatusBarMessage.ShowMessage();
            }
        }
        return (m_bDebugImageLoaded);
    }

    /**
     * Update from Observer signaling a Loader state changed to Loader PROGRAMMED
     *
     * @return boolean                return true
     */
    public boolean updateFromObserverLoader() {

        // A newly programmed image invalidates all cached cell data.
        refreshTableClearCache();   //clear cached data
        return (true);
    }

    /**
     * Update from Observer Program Count Position; return PC value
     *
     * @return long returns PC Value
     */
    public long updateScrollPCPosition() {

        return (0);
    }

    /**
     * Determine what the Current Debug State is and update the behavior
     *
     * @param  eventID ToolEvent.EVENTS
     * @return long returns 0
     */
    public long updateDebugRunState(ToolEvent.EVENTS eventID) {

        // Tracks only run state. Every other event leaves the state as it is, and the method
        // always returns 0.
        switch (eventID) {
            case RESET:
            case HALT:
                m_bDebugRun = false;
                break;

            case RUN:
                m_bDebugRun = true;
                // On RUN, a synthetic mouse move at (0, 0) is sent to the tooltip renderer and the
                // change colors are cleared, both on the event thread.
                EventQueue.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        if (m_CellTooltip instanceof TCellTooltipRenderer) {
                            MouseEvent evt = new MouseEvent((JTable) m_table,
                                    MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
                            m_CellTooltip.dispatchEvent(evt);
                        }
                        
                        clearAllChanges();
                    }
                });
                break;

            default:
                break;
        }

        return (0);
    }

    protected boolean attachDebugger() {

        // Any earlier observer is detached first, so the model has at most one observer on a
        // debugger. Without a session, nothing changes.
        if (m_Session instanceof Assembly) {
            if (m_Debugger instanceof Debugger) {
                if (m_DebugObserver instanceof DebuggerObserver) {
                    m_Debugger.Detach(m_DebugObserver, this);
                }
            }
            m_DebugObserver = null;
            m_Debugger = null;

            // The debugger comes from the session's lookup. If none is found, both fields stay
            // null.
            m_Debugger = m_Session.getLookup().lookup(Debugger.class);
            if (m_Debugger instanceof Debugger) {
                m_DebugObserver = new DebuggerObserver(this);
                m_Debugger.Attach(m_DebugObserver, this);
            }
        }
        return (true);
    }

    /**
     * Returns true if the TopComponent is showing
     *
     * @return boolean TopComponent return active state
     */
    public boolean getTopComponentShowing() {

        // Asks the component live when one is set. Otherwise it returns the last cached value,
        // which starts as false, so memory callbacks are ignored until setTopComponent runs.
        if (m_TopComponent instanceof TopComponent) {
            m_bIsTCShowing = m_TopComponent.isShowing();
        }
        return (m_bIsTCShowing);
    }

    /**
     * TopComponent state change updates the table related observer variable
     *
     * @param  bIsTCShowing boolean
     * @return boolean TopComponent return active state
     */
    public boolean updateTCShowing(boolean bIsTCShowing) {

        // Requires setTopComponent to have been called. The argument is overwritten at once by the
        // component's own isShowing.
        m_bIsTCShowing = bIsTCShowing;
        m_bIsTCShowing = m_TopComponent.isShowing();
        // Becoming visible triggers an out-of-sync refresh of the current window. The flag is
        // raised around it.
        if (m_bIsTCShowing) {
            m_bIsTCShowingUpdating = true;
            updateFromObserverMemoryOutOfSync(0, 0);
            m_bIsTCShowingUpdating = false;
        }

        return (m_bIsTCShowing);
    }

    /*
     * Update memory addresses only leaving data as is on an automatic scroll
     */
    protected boolean refreshMemoryAddresses() {

        // Resetting the window forces calcRowsToCache to rebuild it and refresh the addresses of
        // the rows around the current top row.
        m_cacheLastRow = -1;
        m_cacheFirstRow = -1;
        // Without the tooltip scroll bar this is 0, so the window is rebuilt from the top.
        int thumbPos = getVerticalScrollTopRowValue();
        calcRowsToCache(thumbPos, true);
        return (true);
    }

    protected boolean invokeUpdateLines() {

        //skip until the table is initialized
        if (m_bInitialized) {
            // The update is always queued, even on the event thread, and it reads the window
            // bounds when it runs, not when it is queued.
            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updateRows(m_cacheFirstRow, m_cacheLastRow, true);
                    fireTableDataChanged();
                    if (m_table instanceof JXTable) {
                        m_table.repaint();
                    }
                }
            });
        }
        return (true);
    }

    public boolean updateFromObserverMemoryChanged(long startAddress, long size) {
        /*
         * Only refresh the view if address is inside the window
         */
        if (DEBUG) {
            String str = String.format("TModelBase:updateFromMemoryChanged - %X : %d", startAddress, size);
            System.out.println(str);
        }

        // Changes caused by this model's own edits don't trigger a reload while the suppression
        // flag is set.
        if (m_bSkipEditUpdate) {
            return (true);
        }

        // Hidden views ignore memory changes. getTopComponentShowing refreshes the cached
        // visibility.
        if (!getTopComponentShowing()) {
            return (true);
        }

        // Reloads when the change starts inside the cached address range or overlaps it from
        // below. For example, with a window of 0x1000 to 0x10FF, a change at 0x0FF0 of size 0x20
        // reaches 0x1010 and triggers a reload; a change at 0x2000 does not. While both bounds are
        // -1, only a start of -1 or lower matches.
        if ((startAddress >= m_cacheFirstAddress
                && startAddress <= m_cacheLastAddress)
                || (startAddress <= m_cacheLastAddress
                && startAddress + size >= m_cacheFirstAddress)) {

            if (DEBUG) {
                String str = String.format("TModelBase:updateFromMemoryChanged In Range- %X : %d", startAddress, size);
                System.out.println(str);
            }
            refreshTableClearCache();
        }
        return (true);
    }

    /**
     * Update from Observer signaling Memory Out Of Sync
     *
     * @param startAddress should already have been adjusted to a viewable value for the given model
     * @param size
     *
     * @return boolean true
     */
    public boolean updateFromObserverMemoryOutOfSync(long startAddress, long size) {

        // Returns early on the same two conditions as updateFromObserverMemoryChanged. The address
        // and size are used only in the debug trace.
        if (m_bSkipEditUpdate) {
            return (true);
        }

        if (!getTopComponentShowing()) {
            return (true);
        }

        if (DEBUG) {
            String dbgStr = String.format("updateFromObserverMemoryOutOfSync %X %d",
                    startAddress, size);
            System.out.println(dbgStr);
        }
        /*
         * Refresh the cached rows while flagged out of sync
         */
        m_bOutofSync = true;
        // Refreshes the addresses of the current window with the out-of-sync flag raised. If no
        // window is set, refreshAddressesFromRows returns false and nothing is refreshed.
        refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
        m_bOutofSync = false;
        return (true);
    }

    /**
     * Update the TModelBase table model when the hex scroll bar value changes
     *
     * @param nScrollThumbPos top row value
     * @param bAttach refresh the addresses of the newly cached rows
     * @return boolean true
     */
    public boolean updateFromScrollBar(int nScrollThumbPos, boolean bAttach) {
        // Recomputes the window for the new top row, refreshing addresses when bAttach is set. The
        // cache is cleared only if the window moved.
        boolean bRefresh = calcRowsToCache(nScrollThumbPos, bAttach);

        if (DEBUG) {
            String dbgStr = String.format("TModelBase:updateFromScrollBar ThumbRow"
                    + " %d  cacheFirstRow %d cacheLastRow %d",
                    nScrollThumbPos, m_cacheFirstRow, m_cacheLastRow);
            System.out.println(dbgStr);
        }
        // Chunked caches also drop their change colors when the window moves. A full cache keeps
        // them.
        if (bRefresh) {
            if (m_bFullCache == false) {
                clearAllChanges();
            }

            refreshTableClearCache();
        }
        // Hex views then read the cell at the top row, column 0, and discard the result.
        if (m_TableKind.isModelKindHex() ) {
            int thumbPos = getVerticalScrollTopRowValue();
            getCellData(thumbPos, 0);
        }
        return (true);
    }

    /**
     * Determine if the current thumbPos is inside the viewable row count
     *
     * @param nTopRowScrollPos       int Scroll Position
     * @param bAttach                 boolean
     
     * @return        boolean        true if cacheFirstRow is set to a new value
     */
    protected boolean calcRowsToCache(int nTopRowScrollPos, boolean bAttach) {
        // Keeps the current window while the top row plus a screen and a half fits inside it.
        // Otherwise it rebuilds the window around the top row and returns true. For example, with
        // 20 rows per screen and 1000 rows, top row 500 gives a window of 490 to 530, and another
        // call at top row 500 keeps it because 500 + 30 <= 530.
        int topRow = nTopRowScrollPos;
        int lastRow = getRowCount() - 1;
        int rowsPerScreen = getVisibleRowsPerScreen();
        // Half a screen of buffer, rounded down. For example, 15 rows per screen gives 7.
        int halfScreenBuffer = rowsPerScreen >> 1;

        if (rowsPerScreen <= 0) {
            /* still initializing */
            return (false);
        }

        // With fewer than two rows the window is not built, so it stays at -1 after a reset.
        if (lastRow <= 0) {
            if (DEBUG) {
                String dbgStr = String.format("calcRowsToCache maxRows==0 %d %d %X %X",
                        rowsPerScreen,
                        topRow, m_cacheFirstRow, m_cacheLastRow);
                System.out.println(dbgStr);
            }
            return (false);
        }

        // In range means the top row is at or below the first cached row and a screen plus half a
        // buffer still ends inside the window.
        if ((topRow >= m_cacheFirstRow)
                && ((topRow + rowsPerScreen + halfScreenBuffer) <= (m_cacheLastRow))) {
            if (DEBUG) {
                String dbgStr = String.format("cached Row in Range %d %d %d",
                        topRow, m_cacheFirstRow, m_cacheLastRow);
                System.out.println(dbgStr);
            }
            return (false);
        }

        // Near the top, the window starts at row 0. For example, top row 5 with 20 rows per screen
        // gives rows 0 to 40.
        if (topRow < rowsPerScreen) {
            /* Top Rows --- start at the first row */
            m_cacheFirstRow = 0;
        } else {
            if (topRow < m_cacheFirstRow) {
                /* Scrolling Backwards */
                m_cacheFirstRow = topRow - halfScreenBuffer;
            } else if (topRow >= lastRow) {
                // At or past the last row, the window starts two screens back. For example, top
                // row 999 with 20 rows per screen starts at 959 and is capped to end at 999.
                m_cacheFirstRow = topRow - 2 * rowsPerScreen;
            } else {
                /* Scrolling Forwards */
                m_cacheFirstRow = topRow - halfScreenBuffer;
            }
        }

        // Clamped so that backward scrolling near the top never gives a negative first row.
        m_cacheFirstRow = Math.max(0, m_cacheFirstRow);
        if (m_cacheFirstRow > lastRow) {
            m_cacheFirstRow = 0;
        }
        // The window spans one screen plus both half-buffers, capped at the last row. For example,
        // a first row of 490 with 20 and 10 gives 530.
        m_cacheLastRow = (m_cacheFirstRow + rowsPerScreen + 2 * halfScreenBuffer);
        if (m_cacheLastRow > lastRow) {
            m_cacheLastRow = lastRow;
        }

        if (DEBUG) {
            String dbgStr = String.format("calcRowsToCache Row1 %X %d Row2 %X %d Rowcnt %X %d",
                    m_cacheFirstRow, m_cacheFirstRow,
                    m_cacheLastRow, m_cacheLastRow,
                    m_cacheLastRow - m_cacheFirstRow, m_cacheLastRow - m_cacheFirstRow);
            System.out.println(dbgStr);
        }

        // Only with bAttach does the device refresh the addresses of the new window.
        if (bAttach) {
            refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
        }
        return (true);
    }

    /**
     * Refresh the target addresses of the given rows, showing a wait cursor meanwhile.
     *
     * @param iFrom            int start row
     * @param iTo                int end row
     * @return          boolean        true if both rows are valid
     */
    protected boolean refreshAddressesFromRows(int iFrom, int iTo) {

        // Works only when both rows are set. The wait cursor covers the refresh, and -1 for either
        // bound returns false without doing anything.
        if (iFrom != -1 && iTo != -1) {
            setCursorWait();
            originalRefreshAddressesFromRows(iFrom, iTo);
            setCursorDefault();
            return (true);
        }
        return (false);
    }

    /**
     * Worker routine for refreshing the target addresses contained
     * within the given rows of the table model.
     *
     * @param iFrom            int start row
     * @param iTo                int end row
     * @return          boolean        true
     */
    protected boolean originalRefreshAddressesFromRows(int iFrom, int iTo) {
        // The first row's address is taken at column 0.
        TCellPos fromPos = new TCellPos(iFrom, 0);
        // The last row's address is requested with column -1, and its meaning is left to
        // getAddressFromPos.
        TCellPos toPos = new TCellPos(iTo, -1);
        long fromAddress = getAddressFromPos(fromPos);
        long toAddress = getAddressFromPos(toPos);
        // These bounds become the range that memory-change callbacks are tested against.
        m_cacheFirstAddress = fromAddress;
        m_cacheLastAddress = toAddress;

        /*
         * Get Num Bytes per line Based on the Table Model Kind
         * If m_TableKind.isModelKindHex() always use 16
         */
        int nBytesPerLine = 16;
        // Hex views count 16 bytes per row; every other view counts one word per row.
        if (m_TableKind.isModelKindHex() == false) {
            nBytesPerLine = getWordSize();
        }

        // The byte count is rows times bytes per row. For example, rows 490 to 530 in a hex view
        // give 41 × 16 = 656.
        long lSize = (iTo - iFrom + 1) * nBytesPerLine;

        if (m_MCHPDevice instanceof MCHPDevice) {
            m_MCHPDevice.refreshTargetAddresses(fromAddress, toAddress, lSize);
        }
        return (true);
    }

    private void updateUI() {


        // The language code of the default locale selects the extra padding below.
        String lang = Locale.getDefault().getLanguage();
        JLabel label = new JLabel();
        FontMetrics fm = m_table.getFontMetrics(label.getFont());
        // The row height is the label font height plus 2 pixels, measured with the default label
        // font rather than the table's monospaced font.
        int rowHeight = fm.getHeight() + 2;

        // Japanese, Korean and Chinese locales get 5 extra pixels.
        if (lang.equals("ja") || lang.equals("ko") || lang.equals("zh")) {
            rowHeight += 5; //text was getting cut off initially
        }

        int OS = Utilities.getOperatingSystem();

        // These two operating-system identifiers from the platform utilities add 2 more pixels.
        if (OS == 16 || OS == 4096) {
            rowHeight += 2;
        }
        m_table.setRowHeight(rowHeight);
        m_table.updateUI();
    }

    /*
     * Change cursor to a wait cursor
     */
    public boolean setCursorWait() {

        // Without a top component, the cursor is left alone. Off the event thread, the change is
        // queued.
        if (m_TopComponent instanceof TopComponent) {
            if (!EventQueue.isDispatchThread()) {
                EventQueue.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        m_TopComponent.setCursor(waitCursor);
                    }
                });
            } else {
                m_TopComponent.setCursor(waitCursor);
            }
        }
        return (true);
    }

    /*
     * Change cursor to the default cursor
     */
    public boolean setCursorDefault() {

        // Mirrors setCursorWait. When both are called off the event thread, they run in call
        // order.
        if (m_TopComponent instanceof TopComponent) {
            if (!EventQueue.isDispatchThread()) {
                EventQueue.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        m_TopComponent.setCursor(defaultCursor);
                    }
                });
            } else {
                m_TopComponent.setCursor(defaultCursor);
            }
        }
        return (true);
    }

    /*
     * m_MD.clearAllChanges erases all outstanding edit colors
     */
    public void clearAllChanges() {
        // Does nothing unless color change is enabled. Otherwise it clears the cache's change
        // marks under a wait cursor.
        if( m_bEnableColorChange == false ) {
            return;
        }
        setCursorWait();
        if (m_MD instanceof TableModelALDataCache) {
            m_MD.clearAllChanges();
        }
        setCursorDefault();
    }

    public void scrollToCenter(final int row, final int col) {

        // Scrolling must run on the event thread, so calls from other threads are queued.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    invokeScrollToCenter(row, col);
                }
            });
        } else {
            invokeScrollToCenter(row, col);
        }
    }

    public void invokeScrollToCenter(int row, int col) {

        // verify that the table sits in a viewport
        if (!(m_table instanceof JXTable)) {
            return;
        }
        if (!(m_table.getParent() instanceof JViewport)) {
            return;
        }

        // acquire the viewport of the table
        JViewport viewport = (JViewport) m_table.getParent();

        // get the rectangle bounds of the specified cell
        Rectangle rect = m_table.getCellRect(row, col, true);

        // account for current viewport offset
        Rectangle viewRect = viewport.getViewRect();
        // The cell rectangle is shifted to coordinates relative to the visible area.
        rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);

        // compute the "centered" location
        int centerX = (viewRect.width - rect.width) / 2;
        // The offsets that would center the cell. For example, a 400-pixel-tall view and a
        // 20-pixel row give (400 - 20) / 2 = 190.
        int centerY = (viewRect.height - rect.height) / 2;
        // A cell above or left of center gets a negative offset, so the rectangle moves toward the
        // near edge instead of past the center.
        if (rect.x < centerX) {
            centerX = -centerX;
        }
        if (rect.y < centerY) {
            centerY = -centerY;
        }
        rect.translate(centerX, centerY);

        // fire the scroll
        viewport.scrollRectToVisible(rect);

        // After scrolling, the cell is selected and the cache is cleared so the new rows reload.
        TCellPos pos = new TCellPos(row, col);
        setCurrentPosition(pos);
        refreshTableClearCache();
    }

    /**
     * Scrolls the cell (rowIndex, vColIndex) so that it is visible within the viewport.
     *
     * @param table                    JTable to scroll
     * @param rowIndex                    int row scroll to
     * @param vColIndex                 int col scroll to
     */
    public static void scrollToVisible(JTable table, int rowIndex, int vColIndex) {
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }
        JViewport viewport = (JViewport) table.getParent();

        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);

        // The location of the viewport relative to the table
        Point pt = viewport.getViewPosition();

        // Translate the cell location so that it is relative
        // to the view, assuming the northwest corner of the
        // view is (0,0)
        rect.setLocation(rect.x - pt.x, rect.y - pt.y);

        // Scroll the area into view
        viewport.scrollRectToVisible(rect);
    }

    public boolean isFindReady() {
        boolean bRet = false;
        if (m_dlgFind instanceof DlgFindPanel) {
            bRet = false;
        }
        return (bRet);
    }

    /**
     * Does nothing until the Find dialog has been opened once to create the panel. The search runs
     * with the panel's current settings.
     */
    public void FindNext() {
        if (m_dlgFind instanceof DlgFindPanel) {
            m_dlgFind.setFindNext();
            m_dlgFind.OnOK(true);
        }
    }

    public void FindPrevious() {
        if (m_dlgFind instanceof DlgFindPanel) {
            m_dlgFind.setFindPrevious();
            m_dlgFind.OnOK(true);
        }
    }

    /** Show the Find dialog */
    public void ShowFindDlg() {
        // A new dialog and array are made on each call, but the panel is reused, so its search
        // state carries over between openings.
        m_FindDialogPtr = new Dialog[1];
        // A one-element array lets the button listener, created first, reach the descriptor that
        // is assigned later, since an anonymous class can only capture final locals.
        final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
        m_CurrentPos = getCurrentPosition();

        // The starting position is read from the table before the panel is created.
        if (!(m_dlgFind instanceof DlgFindPanel)) {
            m_dlgFind = new DlgFindPanel(this, m_CurrentPos);
        }
        JComponent c = m_dlgFind;
        String strFind = BundleMessages.getBundleMessage("Dialog_Find_Button_Find", "Find");
        String strClose = BundleMessages.getBundleMessage("Dialog_Button_Close", "Close");
        final Object[] options = new Object[]{
            new JButton(strFind),
            new JButton(strClose)
        };
        ActionListener buttonsActionListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ev) {
                // Find starts a search and leaves the dialog open. Close resets the panel's escape
                // state and hides the dialog.
                if (descriptorPtr[0].getValue() == options[0]) {
                    m_dlgFind.OnOK(false);
                } else if (descriptorPtr[0].getValue() == options[1]) {
                    m_dlgFind.setEscapeDialog();            //clear Find initiator
                    m_FindDialogPtr[0].setVisible(false);
                }
            }
        };
        // The dialog is non-modal, has two buttons, makes Find the default, and routes both
        // buttons to the listener above.
        final DialogDescriptor descriptor = new DialogDescriptor(c, BundleMessages.getBundleMessage("Dialog_Title_Find", "Find"), false, options, options[0], 0, null, buttonsActionListener);
        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        d.pack();
        descriptorPtr[0] = descriptor;
        m_FindDialogPtr[0] = d;

        if (m_dlgFind instanceof DlgFindPanel) {
            m_dlgFind.setDialogDescriptor(descriptor);
            m_dlgFind.resetProgressBar();         //clear progress bar
        }
        d.setVisible(true);
    }

    /** Show the GoTo dialog */
    public void ShowGoToDlg() {

        // Unlike Find, the Goto panel and dialog are rebuilt on every call, so no state carries
        // over between openings.
        final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
        m_dlgGoto = null;
        m_GotoDialogPtr = null;

        m_GotoDialogPtr = new Dialog[1];
        m_CurrentPos = getCurrentPosition();
        // The panel gets the current position and the verbose-label setting.
        m_dlgGoto = new DlgGotoPanel(this, m_CurrentPos, m_bVerboseLabels);
        JComponent c = m_dlgGoto;
        String strGoTo = BundleMessages.getBundleMessage("Dialog_GoTO_Button_GoTo", "Go To");
        String strClose = BundleMessages.getBundleMessage("Dialog_Button_Close", "Close");
        final Object[] options = new Object[]{
            new JButton(strGoTo),
            new JButton(strClose)};
        ActionListener buttonsActionListener = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent ev) {
                if (descriptorPtr[0].getValue() == options[0]) {
                    m_dlgGoto.OnOK();
                } else if (descriptorPtr[0].getValue() == options[1]) {
                    m_GotoDialogPtr[0].setVisible(false);
                }
            }
        };
        final DialogDescriptor descriptor = new DialogDescriptor(c, BundleMessages.getBundleMessage("Dialog_Title_GoTo", "Go To"), false, options, options[0], 0, null, buttonsActionListener);
        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        d.pack();
        descriptorPtr[0] = descriptor;
        m_GotoDialogPtr[0] = d;
        d.setVisible(true);
    }

    /** Show the Fill Memory dialog */
    public void ShowFillMemoryDlg() {
        // The fill panel is rebuilt each time as well, so earlier entries are not kept.
        m_dlgFill = null;
        m_FillDialogPtr = null;
        m_FillDialogPtr = new Dialog[1];
        final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
        m_CurrentPos = getCurrentPosition();

        // The panel starts from the cell selected at the moment the dialog opens.
        m_dlgFill = new DlgFillPanel(this, m_CurrentPos);
        JComponent c = m_dlgFill;
        String strWrite = BundleMessages.getBundleMessage("Dialog_Fill_Button_Write", "Write");
        String strClose = BundleMessages.getBundleMessage("Dialog_Button_Close", "Close");
        final Object[] options = new Object[]{
            new JButton(strWrite),
            new JButton(strClose)
        };
        ActionListener buttonsActionListener = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent ev) {
                if (descriptorPtr[0].getValue() == options[0]) {
                    m_dlgFill.OnRunFill();
                } else if (descriptorPtr[0].getValue() == options[1]) {
                    // Close lets the panel run its own close handling before the dialog is hidden.
                    if (m_dlgFill instanceof DlgFillPanel) {
                        m_dlgFill.OnClose();
                    }
                    if( m_FillDialogPtr instanceof Dialog[] ) {
                        if( m_FillDialogPtr.length > 0 ) {
                            if( m_FillDialogPtr[0] instanceof Dialog ) {
                                m_FillDialogPtr[0].setVisible(false);
                            }
                        }
                    }
                }
            }
        };
        final DialogDescriptor descriptor = new DialogDescriptor(c, BundleMessages.getBundleMessage("Dialog_Title_Fill", "Fill Memory"), false, options, options[0], 0, null, buttonsActionListener);
        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        d.pack();
        descriptorPtr[0] = descriptor;
        m_FillDialogPtr[0] = d;
        d.setVisible(true);
    }

    private void HookupKeys() {
        // All bindings are active only while the table has focus.
        int condition = JComponent.WHEN_FOCUSED;
        InputMap inputMap = m_table.getInputMap(condition);
        ActionMap actionMap = m_table.getActionMap();

        //Add Find Dialog keystrokes
        m_Findaction = new ActionTableFind();
        String actionKey = "find";
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
        actionMap.put(actionKey, m_Findaction);
        inputMap.put(keyStroke, actionKey);

        //Add GoTo Dialog keystrokes
        m_GoToaction = new ActionTableGoTo();
        actionKey = "goto";
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
        actionMap.put(actionKey, m_GoToaction);
        inputMap.put(keyStroke, actionKey);

        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        InputMap map = m_table.getInputMap(JComponent.WHEN_FOCUSED);
        // Enter moves to the next cell across in hex views and to the next row elsewhere, using
        // Swing's built-in table action names.
        if (m_TableKind.isModelKindHex()) {
            map.put(enter, "selectNextColumnCell");
        } else {
            map.put(enter, "selectNextRow");
        }

        HookupFontKeys(); //call ctrl ++ keys
    }

    /**
     * Bind the ctrl 0, ctrl + and ctrl - font size keys
     */
    private void HookupFontKeys() {
        // Each action gets several keys. The bindings come from the input map entries below, not
        // from the accelerators set in the action constructors.
        m_Defaction = new ActionTableFontDefault();
        m_FIaction = new ActionTableFontIncrease();
        m_FDaction = new ActionTableFontDecrease();
        Object actionMapKeyDefault = "ctrl0";
        Object actionMapKeyPlus = "ctrl+";
        Object actionMapKeyMinus = "ctrl-";
        int condition = JComponent.WHEN_FOCUSED;
        InputMap inputMap = m_table.getInputMap(condition);
        ActionMap actionMap = m_table.getActionMap();

        // Ctrl+0, Ctrl+Numpad 0 and Ctrl+Insert all reset the size.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK), actionMapKeyDefault);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, InputEvent.CTRL_DOWN_MASK), actionMapKeyDefault);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), actionMapKeyDefault);
        // Ctrl with "=", "+" or the keypad add key increases the size.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK), actionMapKeyPlus);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_DOWN_MASK), actionMapKeyPlus);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK), actionMapKeyPlus);
        // Ctrl with the keypad subtract key or "-" decreases the size.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK), actionMapKeyMinus);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK), actionMapKeyMinus);

        actionMap.put(actionMapKeyDefault, m_Defaction);
        actionMap.put(actionMapKeyPlus, m_FIaction);
        actionMap.put(actionMapKeyMinus, m_FDaction);

    }

    /**
     * Set the table and header font
     */
    private void setTableFont() {

        JTableHeader head;
        Font htfFont;
        m_TableKind.getModelKind();

        // Courier New at m_FontSize, which is 12 at construction, is applied to both the table and
        // its header.
        htfFont = (new Font("Courier New", Font.PLAIN, m_FontSize));     //Courier fixed pitch monospaced
        if (htfFont instanceof Font) {

            m_table.setFont(htfFont);
            head = m_table.getTableHeader();
            if (head instanceof JTableHeader) {
                head.setFont(htfFont);
            }
        }
    }

    /**
     * Change the table font size by nDelta points, or reset it to m_FontSize when nDelta is 0
     *
     * @param nDelta       int size change
     * @return        boolean        false
     */
    protected boolean updateFontSize(int nDelta) {
        // A delta of 0 applies m_FontSize without marking the size as changed. Any other delta
        // adjusts the current size by that many points and sets m_bFontSizeChanged.
        boolean bUpdated = false;
        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        if (m_table instanceof JXTable) {
            Font htfFont = m_table.getFont();
            int fontSize = htfFont.getSize();
            // The size is read from the table's current font before the delta is applied.
            if (nDelta == 0) {
                fontSize = m_FontSize;
            } else {
                m_bFontSizeChanged = true;
                fontSize += nDelta;
            }
            // Clamped to 6 through 30. For example, 30 + 1 stays 30 and 6 - 1 stays 6.
            fontSize = Math.max(6, fontSize);
            fontSize = Math.min(30, fontSize);
            Font newFont = htfFont.deriveFont((float) fontSize);
            if (newFont instanceof Font) {
                m_table.setFont(newFont);
                JTableHeader head = m_table.getTableHeader();
                if (head instanceof JTableHeader) {
                    head.setFont(newFont);
                }
                if (m_CellTooltip instanceof TCellTooltipRenderer) {
                    m_CellTooltip.setFont(htfFont);
                    m_table.revalidate();
                }
                m_FontSize = fontSize;
                // The row height is the font size plus 2, or plus 6 for config-bit views. For
                // example, size 13 gives rows 15 pixels tall.
                int RowHeight = 2;
                if (modelKind == TableModelKind.eModelKind.eCCfgBits) {
                    RowHeight = 6;
                }
                m_table.setRowHeight(fontSize + RowHeight);
                // The current position is read after the resize so the same cell can be centered
                // and the columns refitted.
                TCellPos pos = getCurrentPosition();
                m_table.revalidate();
                scrollToCenter(pos.row, pos.col);
                adjustColumns();
            }
        }
        return (bUpdated);
    }

    /** Final class Default ctrl0 - Font Size */
    public final class ActionTableFontDefault extends AbstractAction {

        /**
         * The name and accelerator only describe the action; the working key binding comes from
         * HookupFontKeys.
         */
        public ActionTableFontDefault() {
            KeyStroke ctrlDefault = KeyStroke.getKeyStroke("ctrl typed 0");
            putValue(NAME, "ctrl typed 0");
            putValue(ACCELERATOR_KEY, ctrlDefault);
        }

        @Override
        @SuppressWarnings("NonPublicExported")
        public void actionPerformed(ActionEvent e) {
            // The stored size is reset to the default first, so updateFontSize(0) applies 12.
            m_FontSize = m_DefaultFontSize;
            updateFontSize(0);
        }
    }

    /** Final class Font Size + increase the table Font */
    public final class ActionTableFontIncrease extends AbstractAction {

        /**
         * As with the reset action, this accelerator is descriptive only.
         */
        public ActionTableFontIncrease() {
            KeyStroke ctrlPlus = KeyStroke.getKeyStroke("ctrl typed +");
            putValue(NAME, "ctrl typed +");
            putValue(ACCELERATOR_KEY, ctrlPlus);
        }

        @Override
        @SuppressWarnings("NonPublicExported")
        public void actionPerformed(ActionEvent e) {
            // Each press grows the font by one point, up to 30.
            updateFontSize(1);
        }
    }

    /** Final class Font Size - decrease the table Font */
    public final class ActionTableFontDecrease extends AbstractAction {

        public ActionTableFontDecrease() {
            KeyStroke ctrlMinus = KeyStroke.getKeyStroke("ctrl typed -");
            putValue(NAME, "ctrl typed -");
            putValue(ACCELERATOR_KEY, ctrlMinus);
        }

        @Override
        @SuppressWarnings("NonPublicExported")
        public void actionPerformed(ActionEvent e) {
            updateFontSize(-1);
        }
    }

    /** Final class Find - Open Find Dialog */
    public final class ActionTableFind extends AbstractAction {

        public ActionTableFind() {
            // The name matches the "find" key that HookupKeys uses in the action map.
            putValue(NAME, "find");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        }

        @Override
        @SuppressWarnings("NonPublicExported")
        public void actionPerformed(ActionEvent e) {
            ShowFindDlg();
        }
    }

    /** Final class GoTo - Open GoTo Dialog */
    public final class ActionTableGoTo extends AbstractAction {

        public ActionTableGoTo() {
            putValue(NAME, "goto");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
        }

        @Override
        @SuppressWarnings("NonPublicExported")
        public void actionPerformed(ActionEvent e) {
            ShowGoToDlg();
        }
    }

    /*
     * Drag and Drop
     */
    public boolean setDragNDrop() {

        // Installs the copy-only transfer handler and one listener for both mouse clicks and mouse
        // motion.
        m_table.setDragEnabled(true);
        m_table.setTransferHandler(new CustomTransferHandler());
        DragListener dragListener = new DragListener();
        m_table.addMouseListener(dragListener);
        m_table.addMouseMotionListener(dragListener);
        return (true);
    }

    /**
     * Starts a drag export only when the pointer leaves the table during a drag, using the
     * original press event as the drag origin.
     */
    class DragListener extends MouseInputAdapter {

        /**
         * Set on press and cleared on release. While set, drag events are consumed.
         */
        MouseEvent firstMouseEvent = null;
        boolean dragging = false;

        @Override
        public void mouseExited(MouseEvent e) {
            // The export is a copy, and the dragging flag is cleared so that one drag exports
            // once.
            if (dragging) {
                JTable table = (JTable) e.getSource();
                TransferHandler handler = table.getTransferHandler();
                handler.exportAsDrag(table, firstMouseEvent, TransferHandler.COPY);
                dragging = false;
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            firstMouseEvent = e;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            firstMouseEvent = null;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Only drags that follow a recorded press are consumed.
            if (firstMouseEvent != null) {
                e.consume();
            }
            if (!dragging) {
                dragging = true;
            }
        }
    }

    /**
     * Exports the selected cells as tab-separated text. Only copying is offered.
     */
    class CustomTransferHandler extends TransferHandler {

        public CustomTransferHandler() {
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            // The exported text is placed in a StringSelection, so it arrives as plain text.
            return new StringSelection(exportString(c));
        }

        protected String exportString(JComponent c) {
            JTable table = (JTable) c;
            StringBuilder buff = new StringBuilder();
            int numcols = table.getSelectedColumnCount();
            int numrows = table.getSelectedRowCount();
            int[] rowsselected = table.getSelectedRows();
            int[] colsselected = table.getSelectedColumns();
            // Only a solid rectangle of cells is exported. Rows {3, 5}, for example, fail because
            // 5 - 3 is not numrows - 1; that case beeps and exports an empty string.
            if (!((numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0]
                    && numrows == rowsselected.length)
                    && (numcols - 1 == colsselected[colsselected.length - 1] - colsselected[0]
                    && numcols == colsselected.length))) {
                Toolkit.getDefaultToolkit().beep();
                return (buff.toString());
            }
            // Cells are joined with tabs within a row, in the order the rows and columns are
            // selected.
            for (int i = 0; i < numrows; i++) {
                for (int j = 0; j < numcols; j++) {
                    buff.append(table.getValueAt(rowsselected[i], colsselected[j]));
                    if (j < numcols - 1) {
                        buff.append("\t");
                    }
                }
                // A newline follows each row only when more than one row is selected, so a single
                // row has no line break.
                if (numrows > 1) {
                    buff.append("\n");
                }
            }
            return (buff.toString());
        }

        @Override
        public int getSourceActions(JComponent c) {

            // Copy is the only transfer action offered.
            return (TransferHandler.COPY);
        }
    }
}
