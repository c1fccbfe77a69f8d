/*
 * Binds a JXTable to a debugger memory or register view. The table reads cells through a row cache
 * (m_MD) and reaches the target through a device helper (MCHPDevice) and an access helper
 * (MCHPAccess). The constructor runs a fixed sequence: system properties, device and family, VATT
 * lookup, font, key bindings, loader observer, tool name, scroll bar and row height. A subclass
 * must then call setTableModel, or createFullCache first, to build the cache and install this
 * model. A scroll goes through updateFromScrollBar, calcRowsToCache and refreshAddressesFromRows
 * to MCHPDevice.refreshTargetAddresses. Loader, debugger and memory observers call the updateFrom*
 * methods, which clear the cache and repaint on the event thread; deInit detaches them and drops
 * every reference.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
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
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.nbide.displays.memory.MemoryRegions;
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
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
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

public class TModelBase extends AbstractTableModel {
    
    /**
     * Only gates console traces in setTableModel, setValueAt, updateRows, calcRowsToCache and the
     * memory observer callbacks; no result depends on it.
     */
    protected boolean DEBUG = false;
    
    protected boolean USE_COLUMN_ADJUST = true; // adjust width of columns to fit data
    protected boolean USE_SFR_MIN_REFRESH = false; // SFRs are not updated unless they change.
    /**
     * Read by setTableModel, which installs the copy transfer handler and drag listener only while
     * this is true.
     */
    protected boolean USE_DRAG_N_DROP = true;  // allow drag and drop in tables to other windows
    
    /**
     * True only while updateTCShowing runs its out-of-sync refresh, and reset to false right after
     * that call returns.
     */
    protected boolean m_bIsTCShowingUpdating = false; 
    //====================================================================================================
    private ArrayList<TableModelListener> listeners = new ArrayList<TableModelListener>();
    protected JXTable m_table;
    /**
     * Null until setTableModel (chunked cache) or createFullCache (whole-table cache) builds it.
     * getValueAt, getCellData, setValueAt and the row edit methods all read and write through it.
     * deInit calls its deInit and nulls it.
     */
    public TableModelALDataCache m_MD;
    
    /**
     * The model's own column list: getColumnCount, getColumnName, getColumnClass and
     * isCellEditable all answer from it rather than from the JTable, so columns must be added here
     * with addColumn.
     */
    DefaultTableColumnModelExt m_ColumnModelExt;

    protected TableColumnAdjuster m_ColumnAdjuster;
    protected TopComponent m_TopComponent;
    protected static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    protected static Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    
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
    protected boolean m_bDebugRun;
    protected boolean m_bSimulator;
    protected VATT m_vatt;
    protected ControlPSV m_controlPSV;
    
    /**
     * Stays -1 until getProgramActivePartition reads the active partition from program memory; it
     * is compared with the next reading to detect a partition switch.
     */
    public int m_nActivePartition = -1;
    public MultiPartition.MODE m_nPartitionMode;

    private LoadNotification m_LoadNotification;
    private LoaderObserver m_LoaderObserver;
    protected boolean m_bFirstLoadedImage = true;
    /**
     * Set from Loader.IsDebug in initLoaderObserver and from updateDebugImageLoaded. Unless the
     * edit property is set, getReleaseImageEditingAllowed returns this value, so a non-debug image
     * makes every cell read-only.
     */
    protected boolean m_bDebugImageLoaded;
    /**
     * One-shot flag for the status bar notice in getReleaseImageEditingAllowed: once true, the
     * notice is not shown again. Only initLoaderObserver resets it to false.
     */
    protected boolean m_bSingleShow;
    
    protected boolean m_bSymbolicMode;
    protected boolean m_bVerboseLabels;
    protected boolean m_bPIC32Decode16;

    protected boolean m_bReleaseImageAllowEdits;
    
    /**
     * Name of the system property read by getSystemProperties; a value of "true" in any letter
     * case lets cells be edited whatever image is loaded.
     */
    private String m_strReleaseImageAllowEdits = "hwgroup_unlock";
    protected StatusBarMessage m_StatusBarMessage;
     
    /**
     * One-element holders, so the button listeners built in the Show*Dlg methods can reach a
     * dialog that is created after them. deInit hides any dialog still held and nulls the holder.
     */
    protected Dialog[] m_FindDialogPtr = new Dialog[1];
    DlgFindPanel m_dlgFind;
    
    protected Dialog[] m_FillDialogPtr = new Dialog[1];
    DlgFillPanel m_dlgFill;
    
    protected Dialog[] m_GotoDialogPtr = new Dialog[1];
    DlgGotoPanel m_dlgGoto;
    
    ActionTableFind m_Findaction;
    ActionTableGoTo m_GoToaction;
    ActionTableFontDefault m_Defaction;
    ActionTableFontIncrease m_FIaction;
    ActionTableFontDecrease m_FDaction;
    
    public MemorySegments m_VNSegments;
    
    protected TableModelKind m_TableKind;
    protected TCellEditorHex m_cellEditorHex;
    protected TCellRenderer m_CellRender; 
    protected TCellColors m_CellColors;
    protected TCellTooltipRenderer m_CellTooltip;
    protected ControlPoints m_ControlPoints;
    
    protected TableModelPopupBase m_Popup;
    protected String m_DebugToolName;
    protected boolean bUseJumpScrollBar;
    protected MCTableScrollBarToolTip m_VertScrollBar;
    
    protected StringBuilder m_szCellText = new StringBuilder();
    protected final String strEmpty = "";
    /**
     * Sentinel for "no partition"; m_nPartitionProjectProperty starts at this value and
     * getProjectPropPartition returns it as is.
     */
    public final int MP_INVALID = -1; //multi partition
    protected int m_nPartitionProjectProperty = MP_INVALID;
    
    protected final int m_DefaultFontSize = 12;
    /**
     * Current table font size; updateFontSize clamps it to 6..30 and the default-font action
     * resets it to m_DefaultFontSize.
     */
    protected int m_FontSize = m_DefaultFontSize;
    protected int m_nRowCount = 0;
    /**
     * -1 in the cached-row bounds means no window has been computed; adjustColumns, updateRows and
     * refreshMemoryAddresses test for or reset to it.
     */
    protected int m_cacheFirstRow = -1; //top of screen, -margin
    protected int m_cacheLastRow = -1; //bottom of screen, + margin
    /**
     * Chunk and cache sizes go to the TableModelALDataCache constructor; setTraceCache changes
     * them to 100 and 5000, and createFullCache sets both to its argument.
     */
    protected int m_nChunkSize = 100; // number of rows to cache in each chunk
    protected int m_nMaxCacheSize = 2000; // maximum number of rows to cache
    /**
     * Target addresses of the first cell of the first cached row and of the last cached cell.
     * originalRefreshAddressesFromRows sets them, and updateFromObserverMemoryChanged tests memory
     * changes against them.
     */
    protected long m_cacheFirstAddress = -1L; //top of screen, -margin
    protected long m_cacheLastAddress = -1L;
    
    /**
     * True after createFullCache, so setTableModel keeps the existing cache, and
     * updateFromScrollBar keeps change colours when the window moves.
     */
    protected boolean m_bFullCache;
    protected boolean m_bFontSizeChanged;
    protected boolean m_bOutofSync;
    protected boolean m_bInitialized;
    /**
     * While true, updateFromObserverMemoryChanged and updateFromObserverMemoryOutOfSync return at
     * once without refreshing.
     */
    protected boolean m_bSkipEditUpdate; //used to stop recursive updates
    /**
     * clearAllChanges does nothing while this is false.
     */
    protected boolean m_bEnableColorChange; //changes to rows or cell values set colors

    protected boolean m_bCheckRestricted;
    protected boolean m_bC32VirtualAddrs;
    protected boolean m_bVirtualDisplay;
    protected boolean m_bPIC32;
    protected boolean m_bPIC16;
    protected boolean m_bCenterScrollbarMode;
    
    /**
     * Chooses which segment bit getPIC32MZCacheAddress ORs into a PIC32MZ address: Physical adds
     * 0xA0000000 and Virtual adds 0x80000000. The mask field is stored but not read here.
     */
    public enum ePIC32ViewAddressMode {
        Virtual(0x01),
        Physical(0x02);
        private int mask;

        private ePIC32ViewAddressMode(int m) {
           mask = m;
        }
    }
    
    protected ePIC32ViewAddressMode m_ePIC32ViewAddressVirtualMode = ePIC32ViewAddressMode.Virtual;
    /**
     * Hex digit count for opcodes, set by setOpcodeFormat from the word mask and never below 2.
     */
    public int m_nDispOpcodeCharCnt;
    public String m_strOpcodeFormat;
    
    // GoToDlg items
    public boolean m_bGoToActivePSV = false;
    public long m_ulGoToStartAddress;
    public long m_ulGoToPSVStartAddr;

    // sfr min/max
    public long m_ulSFRStartAddress;
    public long m_ulSFREndAddress;

    // Fill Dialog
    public long m_ulFillStartAddress = -1L;
    public long m_ulFillEndAddress = -1L;
    public boolean m_bFillKeepRange;
    public boolean m_bFillSequence;
    public boolean m_bFillRandom;

    // Find active flag.
    public boolean m_bFindActive;
    
    
    TCellPos m_TabSwitchPos;
    /**
     * A single mutable position shared by setCurrentPosition, getCurrentPosition and
     * customRowSelectionEventHandler. getCurrentPosition returns this same object, so a caller
     * holding it sees later selection changes.
     */
    TCellPos m_CurrentPos;
    ListSelectionListener m_ListListener;

    /**
     * Call order matters. setMCHPDevice sets m_bPIC32 through getFamily before the VATT lookup
     * tests it. initDebugToolName sets bUseJumpScrollBar before setScrollBar passes it on.
     * HookupKeys and updateUI need a non-null table. No cache exists when the constructor returns.
     */
    TModelBase(JXTable table, Assembly session, TableModelKind tableKind) {
        m_table = table;
        m_Session = session;
        m_TableKind = tableKind;
         
        // initialize properties - may be changed
        if (m_table instanceof JXTable) {
            m_table.setSortable(false);
        }
        
        m_ColumnModelExt = new DefaultTableColumnModelExt();
        m_CellRender = new TCellRenderer();
        m_CurrentPos = new TCellPos();

        // set defaults
        m_bSymbolicMode = true;
        m_bVerboseLabels = false;
        m_bPIC32Decode16 = false;
        
        // Must run before any editability check, because getReleaseImageEditingAllowed gives this
        // property priority over the image type.
        getSystemProperties();
        setMCHPDevice();
    
        if (m_bPIC32) {
            // The VATT comes from the session lookup only for 32-bit families; getPhysicalAddress
            // and getVirtualAddress return addresses unchanged while it is null.
            if ((m_Session instanceof Assembly)) {
                m_vatt = m_Session.getLookup().lookup(VATT.class);
            }
        } 
        
        setTableFont();
        HookupKeys();
        initLoaderObserver(); 
        initDebugToolName(); 
        setScrollBar();
        updateUI();
       
    } // TModelBase
  
    /**
     * Detaches the loader and debugger observers with the same (observer, this) pair used to
     * attach them. It then hides any open find, fill or go-to dialog and de-initialises the
     * access, device, scroll bar and cache helpers before nulling them. Returns true in every
     * case. Afterwards setTableModel returns false, since m_table is null.
     */
    public boolean deInit() {
        
        if (m_LoadNotification instanceof LoadNotification) {
            if (m_LoaderObserver instanceof LoaderObserver) {
                m_LoadNotification.Detach(m_LoaderObserver, this);
            }
            m_LoadNotification = null;
            m_LoaderObserver = null;
        }

        if ((m_Debugger instanceof Debugger) && (m_DebugObserver instanceof DebuggerObserver)) {
            m_Debugger.Detach(m_DebugObserver, this);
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
        if (m_FindDialogPtr instanceof Dialog[] ) {
            if ((m_FindDialogPtr.length > 0) && (m_FindDialogPtr[0] instanceof Dialog) ) {
                m_FindDialogPtr[0].setVisible(false); 
            }
            m_FindDialogPtr = null;
        } 

        if (m_dlgFill instanceof DlgFillPanel) {
            // Only the fill panel gets an OnClose call; the find and go-to panels are simply
            // dropped.
            m_dlgFill.OnClose();
            m_dlgFill = null;
        }  
        if (m_FillDialogPtr instanceof Dialog[] ) {
            if ((m_FillDialogPtr.length > 0) && (m_FillDialogPtr[0] instanceof Dialog) ) {
                m_FillDialogPtr[0].setVisible(false); 
            }
            m_FillDialogPtr = null;
        } 
        
        if (m_dlgGoto instanceof DlgGotoPanel) {
            m_dlgGoto = null;
        }  
        if (m_GotoDialogPtr instanceof Dialog[] ) {
            if ((m_GotoDialogPtr.length > 0) && (m_GotoDialogPtr[0] instanceof Dialog) ) {
                m_GotoDialogPtr[0].setVisible(false); 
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
        m_ColumnModelExt = null;
        if (m_table instanceof JXTable) {
            // Hides the column control while the table is still reachable, because the reference
            // is cleared on the next line.
            m_table.setColumnControlVisible(false);
        }         
        m_table = null;
        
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
    } //deInit

    public ControlPoints getControlPoints() {
        return m_ControlPoints;
    }

    public MCHPDevice getMCHPDevice() {
        return m_MCHPDevice;
    }

    public ControlPSV getControlPSV() {
        return m_controlPSV;
    }

    public Assembly getAssembly() {
        return m_Session;
    }

    public int getProjectPropPartition() {
        return m_nPartitionProjectProperty;
    } 
    
    /**
     * Each menu setter changes one display flag and then calls refreshTableClearCache, which
     * empties the cache and queues a re-read and repaint on the event thread.
     */
    public void menuSetSymbolicMode(boolean bSymbolic) {
        m_bSymbolicMode = bSymbolic;
        refreshTableClearCache();
    } 
    
    public boolean getSymbolicMode() {
        return m_bSymbolicMode;
    } 
 
    public void menuSetVerboseLabels(boolean bVerbose) {
        m_bVerboseLabels = bVerbose;
        updateProgramVerboseLabels();
        refreshTableClearCache();
    } // menuSetVerboseLabels
    
    /**
     * The base version has nothing to rebuild and returns true.
     */
    public boolean updateProgramVerboseLabels() {
        return true;
    } 
    
    public boolean getVerboseLabels() {
        return m_bVerboseLabels;
    } 
    
    public void menuSetPIC32Decode16(boolean bPIC32Decode16) {
        m_bPIC32Decode16 = bPIC32Decode16;
        refreshTableClearCache();
    }

    public boolean getPIC32Decode16() {
        return m_bPIC32Decode16;
    }  
    
    /**
     * Converts the thumb's pixel offset to a row by dividing by a per-row height of extent / row
     * count. With extent 20000 and 1000 rows the height is 20, so thumb 4000 names row 200. Both
     * Math.max(1, ...) guards keep the divisor at least 1, for zero rows or an extent smaller than
     * the row count. An address of -1 is shown as 0, 32-bit families show the virtual address, and
     * trace tables get an empty tooltip.
     */
    public String getVertScrollBarTooltipText( int thumbPos, int extent ){
        String strTooltip = "";

        int rowHeight = Math.max(1, extent / Math.max(1,m_nRowCount));
        thumbPos = thumbPos / rowHeight;
        TCellPos pos = new TCellPos(thumbPos, 0);

        long lAddress = getAddressFromPos( pos );
        if( lAddress == -1L ){
            lAddress = 0L;
        }
        if( is32Family() ){
            lAddress = getVirtualAddress( lAddress );
        } //use virtual address

        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        if( modelKind == TableModelKind.eModelKind.eCTrace ) {
            strTooltip = "";
        } else {
            strTooltip = formatAddress( lAddress );
        }
        
        return strTooltip;
    } //getVertScrollBarTooltipText
    
 
    public boolean setTopComponent(TopComponent tc) {
        m_TopComponent = tc;
        return true;
    } 
        
    /**
     * Config-bit and hardware-stack tables get no custom scroll bar. Other kinds need the table to
     * sit in a viewport whose parent is a JScrollPane. If the table has not been placed yet, the
     * helper stays null and getVisibleRowsPerScreen falls back to 15 rows. Runs from the
     * constructor and again from setTraceCache.
     */
    private boolean setScrollBar() {
        
        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        if( (modelKind == TableModelKind.eModelKind.eCCfgBits) || (modelKind == TableModelKind.eModelKind.eCHWStack) ){
            bUseJumpScrollBar = false;
            m_VertScrollBar = null;
            return false;
        }
                
        if( m_table instanceof JXTable ){
            Container conp = m_table.getParent();
            if( conp instanceof Container ){
                Container conpp = conp.getParent();
                if( conpp instanceof JScrollPane ){
                    JScrollPane jsp = (JScrollPane) conpp;
                    if( jsp instanceof JScrollPane ){
                        JScrollBar m_vertSB = jsp.getVerticalScrollBar();
                        if( jsp instanceof JScrollPane ) {
                            ScrollBarToolTip.Style style = ScrollBarToolTip.Style.FLOAT_START;
                            ScrollBarToolTip.Position position = ScrollBarToolTip.Position.INSIDE;
                            m_VertScrollBar = new MCTableScrollBarToolTip( m_table, jsp, m_vertSB, this, bUseJumpScrollBar, style, position);
                            return true;
                        }
                    }
                }
            }
        }
        m_VertScrollBar = null;
        return false;
    } //setScrollBar()
    
    protected void setReorderingAllowed( boolean b ){
        if( m_table instanceof JXTable ){
            JTableHeader header = m_table.getTableHeader();
            if( header instanceof JTableHeader ){        
                header.setReorderingAllowed(b);
            }
        }
    }
    
    /**
     * Builds a fresh device helper for the session. It then reads family and subfamily (which also
     * set m_bPIC32 and m_bPIC16), derives the opcode format from the word mask and takes the
     * memory model from the primary memory. Everything after the helper is created depends on it.
     */
    protected boolean setMCHPDevice() {

        if( m_MCHPDevice instanceof MCHPDevice ){
            m_MCHPDevice = null;
        }
        m_MCHPDevice = new MCHPDevice( m_Session, this);
        if( m_MCHPDevice instanceof MCHPDevice ){
            m_FDFamily = getFamily();
            m_SubFamily = getSubFamily();
            setOpcodeFormat( getWordMask());
            m_Memory = m_MCHPDevice.getPrimaryMCHPMemory().getMemory();       
            
            return true;
        }
        
         return false;
    } //setMCHPDevice 

    /**
     * Replaces any cache with one whose chunk and maximum size both equal maxCacheSize, with the
     * last argument true. It sets m_bFullCache, so setTableModel will not build a chunked cache
     * over it; call this before setTableModel.
     */
    protected boolean createFullCache( int maxCacheSize ) {
        m_nMaxCacheSize = maxCacheSize;
        m_bFullCache = true;
        if (m_MD instanceof TableModelALDataCache) {
            m_MD.deInit();
            m_MD = null;
        }
                
        m_MD = new TableModelALDataCache(m_nMaxCacheSize, m_nMaxCacheSize, this, true);
 
        return true;
    } //createFullCache
    
    /**
     * Drops the current cache and resets the sizes to 100-row chunks with a 5000-row ceiling.
     * Because m_MD is then null and m_bFullCache false, setTableModel builds a new chunked cache.
     * The scroll bar helper is then rebuilt for the same table.
     */
    protected boolean setTraceCache( ) {
        m_bFullCache = false;
        if (m_MD instanceof TableModelALDataCache) {
            m_MD.deInit();
            m_MD = null;
        }
        
        m_nChunkSize = 100;
        m_nMaxCacheSize = 5000;
        
        setTableModel();
        setScrollBar();
        
        return true;
    } //setTraceCache

    public boolean setStatusBarMessage(StatusBarMessage statusBarMessage) {
        m_StatusBarMessage = statusBarMessage;
        return true;
    } 
    
    /**
     * Returns false without a table. It builds a chunked cache only if none exists and no full
     * cache was requested, installs this model and creates the access helper once. It picks row or
     * cell selection by table kind, resets the cached window and computes a first window from row
     * 0. Exceptions from setModel are caught and only printed in debug mode.
     */
    protected boolean setTableModel() {
         if (m_table == null) return false;
        
         if ((m_MD == null) && (m_bFullCache == false) ) {
            m_MD = new TableModelALDataCache(m_nChunkSize, m_nMaxCacheSize, this, false);
         }
          m_table.setDoubleBuffered(true);
          m_table.setDefaultRenderer(Color.class, m_CellRender);
            
          m_table.setRolloverEnabled(false);
          try {
              m_table.setModel(this);
          } catch (ArrayIndexOutOfBoundsException ex) {
                if (DEBUG) System.out.println("setTableModel ArrayIndexOutOfBoundsException");
          } catch (NullPointerException nep) {
                if (DEBUG) System.out.println("setTableModel NullPointerException");
          }
          
          if (m_MCHPAccess == null ) {
              m_MCHPAccess = new MCHPAccess( m_Session, m_TableKind, m_bDebugImageLoaded);
          }

         TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
         getTableModelBaseKind();
         // Symbolic program, file, trace and VN symbol tables select whole rows; every other kind
         // selects single cells.
         if( (modelKind == TableModelKind.eModelKind.eCProgSym) || (modelKind == TableModelKind.eModelKind.eCProgPartitionSym) ||
                 (modelKind == TableModelKind.eModelKind.eCFileCode) || (modelKind == TableModelKind.eModelKind.eCTrace) ||
                 (modelKind == TableModelKind.eModelKind.eCVNSym)){
            m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            m_table.setRowSelectionAllowed(true);
            m_table.setColumnSelectionAllowed(false);
            m_table.setHorizontalScrollEnabled(true);
            m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            m_table.setCellSelectionEnabled(true);
            m_table.setHorizontalScrollEnabled(true);
            m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
         
        // Trace tables are left without a preset selection; other kinds select the stored current
        // position, clamped to at least row 0, column 0.
        if (modelKind != TableModelKind.eModelKind.eCTrace) {
            setCurrentPosition(m_CurrentPos);
        }
        
        m_table.setSortable(false); //disabled sorting
        m_table.setShowGrid(true, true);
        m_table.setColumnControlVisible(false);     

        if( USE_DRAG_N_DROP ){
            setDragNDrop(); 
        }

        // Resetting the window to -1 forces calcRowsToCache to compute a new one. Its in-range
        // test needs topRow + rowsPerScreen + half <= m_cacheLastRow, which is never true against
        // -1.
        m_cacheLastRow = -1; 
        m_cacheFirstRow = -1; 
        m_cacheLastAddress = -1L; 
        m_cacheFirstAddress = -1L;

        // For the listed kinds the window is computed without calling refreshAddressesFromRows, so
        // no device address refresh is requested here.
        boolean bAttach = true; // for SFRs, don't call Refresh from memory
        if( (modelKind == TableModelKind.eModelKind.eCCfgBits) || (modelKind == TableModelKind.eModelKind.eCTrace) || (modelKind == TableModelKind.eModelKind.eCHWStack) ||
                                                   (modelKind == TableModelKind.eModelKind.eCPeriphSFR) || (modelKind == TableModelKind.eModelKind.eCSFR) ||
                                                   (modelKind == TableModelKind.eModelKind.eCLCD) || (modelKind == TableModelKind.eModelKind.eCPeriph) ||
                                                   (modelKind == TableModelKind.eModelKind.eCPeriphPeriph) || (modelKind == TableModelKind.eModelKind.eCCPUReg) ){
            bAttach = false;
        }

        calcRowsToCache( 0, bAttach);

        return true;
    } //setTableModel
    
    /**
     * Acts only on an initialised, sortable table. It dispatches a drag, two moves and a release
     * at 2 px inside header cell 0, the second move 2 px back up and left, and then calls
     * adjustColumns. setTableModel turns sorting off, so this path runs only if sorting is enabled
     * again later.
     */
    public boolean adjustColumnsMenu() {
        if ((m_table instanceof JXTable)  &&
           (m_bInitialized == true) && (m_table.isSortable() == true)) {
                try {
                    // simulate mouse events on the first column header
                    JTableHeader th = m_table.getTableHeader();
                    if (th instanceof JTableHeader) {
                        Rectangle rcHead0 = th.getHeaderRect(0);
                        int X = rcHead0.x + 2;
                        int Y = rcHead0.y + 2;
                        int id=MouseEvent.MOUSE_DRAGGED;
                        MouseEvent evt;
                        evt = new MouseEvent(m_table, id,X,Y,0,0,0, false);
                        th.dispatchEvent(evt); evt = null; // Drag

                        evt = new MouseEvent(m_table, MouseEvent.MOUSE_MOVED,X,Y,0,0,0, false);
                        th.dispatchEvent(evt); evt = null; // Move

                        X -= 2;
                        Y -= 2;
                        evt = new MouseEvent(m_table, MouseEvent.MOUSE_MOVED,X,Y,0,0,0, false);
                        th.dispatchEvent(evt); evt = null; // Move

                        evt = new MouseEvent(m_table, MouseEvent.MOUSE_RELEASED,X,Y,0,0,0, false);
                        th.dispatchEvent(evt); evt = null; // Release
                    }
                } catch (NullPointerException npe) {
                }
        }
        
        adjustColumns(); 
        return true;
    } //adjustColumnsMenu

    /**
     * Returns 0 until adjustColumns has created the column adjuster.
     */
    public int getColumnWidth(int column) {
        int width = 0;
        if (m_ColumnAdjuster instanceof TableColumnAdjuster) {
            width = m_ColumnAdjuster.getColumnHeaderWidth(column);
        }  
        return width;
    } //getColumnWidth
    
    /**
     * Creates the adjuster lazily. Config-bit tables measure all column data; other kinds measure
     * only the cached window. If no window exists yet, one is computed from the scroll top without
     * a device refresh. The range is floored to rows 0..2, so an unset window of -1..-1 measures
     * rows 0 to 2. Index errors are swallowed.
     */
    public boolean adjustColumns() {
        if (USE_COLUMN_ADJUST) {
          if (m_ColumnAdjuster == null) {
              m_ColumnAdjuster = new TableColumnAdjuster(m_table);
          }
          boolean isAllColumnDataIncluded = false;
          TableModelKind.eModelKind modelKind = getTableModelKind();
          if( modelKind == TableModelKind.eModelKind.eCCfgBits){
              isAllColumnDataIncluded = true;
          }
         
          m_ColumnAdjuster.setOnlyAdjustLarger(false);

          try {
              if ((m_cacheFirstRow == -1) || (m_cacheLastRow == -1)) {
                  int thumbPos = getVerticalScrollTopRowValue();
                  calcRowsToCache(thumbPos, false);
              }
              int firstRow = Math.max(0, m_cacheFirstRow);
              int lastRow = Math.max(2, m_cacheLastRow);
              m_ColumnAdjuster.setFirstRow(firstRow);
              m_ColumnAdjuster.setLastRow(lastRow);
              m_ColumnAdjuster.adjustColumns(isAllColumnDataIncluded);
          } catch (ArrayIndexOutOfBoundsException aex) {
          }
        }
         return true;
    } //adjustColumns
    
    protected boolean setTablePopup() {
        m_Popup = new TableModelPopupBase(this);
        return true;
    } //setTablePopup

   public boolean getTableFontSizeChanged(){
       return m_bFontSizeChanged;
   } //getTableFontSizeChanged
    
    /**
     * Stores the size and applies it through updateFontSize(0), which takes m_FontSize and clamps
     * it to 6..30 before using it.
     */
    public void setTableFontSize(int fontSize) {
        m_FontSize = fontSize;
        updateFontSize(0); // reset the font size
    } //setTableFontSize
    
    public int getTableFontSize() {
        return m_FontSize;
    } 
    
    /**
     * Returns false for an empty table, and for device names containing "HCS" while the stored
     * position is invalid. Otherwise it writes the clamped row and column into the shared
     * m_CurrentPos, not into pos: (-1, 3) becomes (0, 3). It returns true even when pos or the
     * table is null.
     */
    public boolean setCurrentPosition(TCellPos pos) {
         if (pos instanceof TCellPos) {
             if( m_MCHPDevice instanceof MCHPDevice ){
                 String devname = m_MCHPDevice.m_strDeviceName;
                 if( devname.contains("HCS")){
                     if( (m_CurrentPos.IsValid() == false) ){
                         return false;
                     }
                 }
             }
             if( m_nRowCount <= 0 ){
                 return false;
             }
             if ( m_table instanceof JXTable) {
                 int row = Math.max(0, pos.row);
                 int col = Math.max(0, pos.col);
                 m_CurrentPos.row = row;
                 m_CurrentPos.col = col;

                m_table.changeSelection(row, col, false, false);

                // In row-selection mode the anchor is moved too, so a later shift-extend starts
                // from this row.
                if( m_table.getCellSelectionEnabled() == false ){
                    m_table.getSelectionModel().setAnchorSelectionIndex(row);
                }
             }
         } // TCellPos      
        return true; 
    } //setCurrentPosition
    
    /**
     * Reads the selection according to the table's mode. Row-only mode gives the first selected
     * row with column 0; cell mode gives the selected row and column, which are -1 when nothing is
     * selected. Column-only mode leaves the stored values unchanged. Without a table it returns a
     * new TCellPos instead of m_CurrentPos.
     */
    public TCellPos getCurrentPosition() {
        TCellPos pos = new TCellPos();
        
        if ((pos instanceof TCellPos) && (m_table instanceof JXTable) ) {
 
           if ((m_table.getColumnSelectionAllowed() == true) && (m_table.getRowSelectionAllowed() == false)) {
               m_table.getSelectedColumns();
           }  else if  ((m_table.getColumnSelectionAllowed() == false) && (m_table.getRowSelectionAllowed() == true) ) {
                int[] rowIndices = m_table.getSelectedRows();
                if (rowIndices.length > 0) {
                    m_CurrentPos.row = rowIndices[0];
                    m_CurrentPos.col = 0;
                }
            }  else if (m_table.getCellSelectionEnabled() == true) { 
                int rowIndex = m_table.getSelectedRow();
                int colIndex = m_table.getSelectedColumn();
                
                m_CurrentPos.row = rowIndex;
                m_CurrentPos.col = colIndex;
            }
            pos = m_CurrentPos;
                    
        }
        return pos;
    } //getCurrentPosition
    
    public TableModelKind getTableKind() {
        return m_TableKind;
    }

    public TableModelKind.eModelKind getTableModelKind() {
         return m_TableKind.getModelKind();
    }
    
    public TableModelKind.eModelKind getTableModelBaseKind() {
        return m_TableKind.getModelBaseKind();
    } //getTableModelBaseKind  
    
    public boolean isVirtualDisplay() {
        return m_bVirtualDisplay;
    } //isVirtualDisplay

    public ePIC32ViewAddressMode getViewAddressMode(){
        return m_ePIC32ViewAddressVirtualMode;
    }
    

    /**
     * Recomputes the cached window and device addresses for the new mode first, so the cache
     * cleared afterwards is refilled with addresses in that mode.
     */
    public void setViewAddressMode(ePIC32ViewAddressMode viewMode) {
        ePIC32ViewAddressMode oldMode = m_ePIC32ViewAddressVirtualMode;
        m_ePIC32ViewAddressVirtualMode = viewMode;
        refreshMemoryAddresses();
        refreshTableClearCache();
    } //setViewAddressMode()
    
    /**
     * The device accessors from here down delegate to MCHPDevice and fall back to fixed values
     * without one: invalid range, begin 0, end 0, word size 1, increment 1, address factor 1,
     * masks 0xFF and memory size 1. setAddressBegin returns true even when it did nothing.
     */
    public boolean isAddressValidRange( long lAddress ) {
        boolean bRet = false;
        if( m_MCHPDevice instanceof MCHPDevice ){
            bRet = m_MCHPDevice.isAddressValidRange( lAddress );
        }
        return bRet;
    } //isAddressValidRange
    
    public long getAddressBegin() {
        long lAddress = 0L;
        if( m_MCHPDevice instanceof MCHPDevice ){
            lAddress = m_MCHPDevice.getAddressBegin();  
        }
        return lAddress;
    }     
    
    public boolean setAddressBegin( long lAddress ) {
        if( m_MCHPDevice instanceof MCHPDevice ){
            m_MCHPDevice.setAddressBegin( lAddress);  
        }
        return true;
    }   
    
    public long getAddressEnd(){
        long lAddress = 0L;
        
        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        // For 32-bit families, the VN hex and VN symbol tables end at the last address of their
        // segment list rather than at the device's end.
        if( is32Family() && (m_VNSegments instanceof MemorySegments) &&
                         ((modelKind == TableModelKind.eModelKind.eCVNHex) || (modelKind == TableModelKind.eModelKind.eCVNSym)))  {
            lAddress = m_VNSegments.m_ulLastAddress;
        } else if( m_MCHPDevice instanceof MCHPDevice ){
            lAddress = m_MCHPDevice.getAddressEnd(); 
        }
       
        return lAddress;
    }     
    
    public int getWordSize(){
        int lWordSize = 1;
        if( m_MCHPDevice instanceof MCHPDevice ){
            lWordSize = m_MCHPDevice.getWordSize();  
        }
        return lWordSize;
    }
    
    public int getWordIncrement(){
        int lWordIncrement = 1;
        if( m_MCHPDevice instanceof MCHPDevice ){
            lWordIncrement = m_MCHPDevice.getWordIncrement();  
        }
        return lWordIncrement;
    } //getWordIncrement
 
    public int getTargetAddressFactor(){
        int lTAF = 1;
        if( m_MCHPDevice instanceof MCHPDevice ){
            lTAF = m_MCHPDevice.getTargetAddressFactor();  
        }
        return lTAF;
    }    
    
    public long getWordMask() {
        long lWordMask = 0xFF;
        if( m_MCHPDevice instanceof MCHPDevice ){
            lWordMask = m_MCHPDevice.getWordMask();  
        }
        
        return lWordMask;
    }  
    
    public boolean setWordMask( long lWordMask ){
        if( m_MCHPDevice instanceof MCHPDevice ){
            return m_MCHPDevice.setWordMask( lWordMask );  
        }
        return false;
    } //setWordMask

    public long getEditWordMask(){
        long lEditWordMask = 0xFF;
        if( m_MCHPDevice instanceof MCHPDevice ){
            lEditWordMask = m_MCHPDevice.getEditWordMask();  
        }
        return lEditWordMask;
    } 
    
    public long getMemorySize(){
        long lMemorySize = 1L;
        if( m_MCHPDevice instanceof MCHPDevice ){
            lMemorySize = m_MCHPDevice.getMemorySize();  
        }
        return lMemorySize;
    } //getMemorySize
    
    /**
     * Without a device the address is uppercase hex with no padding, so 0x1F0 gives "1F0".
     */
    public String formatAddress( long lAddress ){
        
        if( m_MCHPDevice instanceof MCHPDevice ){
            return m_MCHPDevice.formatAddress( lAddress );
        }
        String strAddress = "";
        strAddress = String.format("%X", lAddress); 

        return strAddress;
    } //formatAddress(
   
    public int getDispOpcodeCharCnt(){
        return m_nDispOpcodeCharCnt;
    }    
      
    public boolean setDispOpcodeCharCnt(int nCharCnt) {
        m_nDispOpcodeCharCnt = nCharCnt;
        return true;
    } 

    /**
     * The digit count is the length of the mask in hex, at least 2. A mask of 0xFFFF gives 4
     * digits and "%04X"; 0xFFFFFF gives 6; 0xF would give 1 but is raised to 2, so "%02X".
     */
    protected boolean setOpcodeFormat( long lOpcodeMask ) {
        String sOpcodeLength = String.format("%X", lOpcodeMask);
        int ulOpcodeCharCount = sOpcodeLength.length();
        m_nDispOpcodeCharCnt = Math.max( 2, ulOpcodeCharCount);
        // builds a zero-padded hex format such as "%04X"
        m_strOpcodeFormat = String.format("%c0%dX", '%', m_nDispOpcodeCharCnt);
        
        return true;
    } //setOpcodeFormat
    
    /**
     * Keeps only the bits in the current word mask and pads to the stored width. With mask 0xFFFF,
     * 0x12345 becomes "2345" and 0x5 becomes "0005". It needs m_strOpcodeFormat, which
     * setMCHPDevice sets in the constructor.
     */
    public String formatOpcode( long lOpcode ){
        String retString = "";
        lOpcode = lOpcode & getWordMask();// use lower bits
        retString = String.format(m_strOpcodeFormat, lOpcode);
        return retString;
    } 

    /**
     * Re-reads the family from the device on every call and refreshes m_bPIC32 and m_bPIC16.
     * is32Family and is16Family call back here only while m_FDFamily is null, and this method
     * calls them only when it is not, so the calls do not recurse.
     */
    public FamilyDefinitions.Family getFamily(){
        if( m_MCHPDevice instanceof MCHPDevice ){
            m_FDFamily = m_MCHPDevice.getFamily();
            if( m_FDFamily instanceof FamilyDefinitions.Family ) {
                m_bPIC32 = is32Family();
                m_bPIC16 = is16Family();
            }
        }
        return m_FDFamily; 
    }  //getFamily
   
    public FamilyDefinitions.SubFamily getSubFamily(){
        if( m_MCHPDevice instanceof MCHPDevice ){
            m_SubFamily = m_MCHPDevice.getSubFamily();
        }
        return m_SubFamily; 
    }  //getSubFamily
    
    public boolean is16Family(){
        boolean bRet = false;
        if(!(m_FDFamily instanceof FamilyDefinitions.Family)) {//paranoid
            m_FDFamily = getFamily();
        }
        if( m_FDFamily instanceof FamilyDefinitions.Family ) {
            bRet = m_FDFamily.is16Bit();
        }

        return bRet;
    }  //is16Family  
    
    public boolean is32Family() {
        boolean bRet = false;
        if(!(m_FDFamily instanceof FamilyDefinitions.Family)) {//paranoid
            m_FDFamily = getFamily();
        }

        if( m_FDFamily instanceof FamilyDefinitions.Family ) {
            bRet = m_FDFamily.is32Bit();
        }

        return bRet;
    } //is32Family

    /**
     * Both checks call getFamily, so they query the device each time and also refresh the
     * 16/32-bit flags.
     */
    public boolean isPIC32Family() {
        return getFamily() == FamilyDefinitions.Family.PIC32;
    }

    public boolean isARM32Family() {
        return getFamily() == FamilyDefinitions.Family.ARM32BIT;
    }

    /**
     * The instruction regions of the device's main partition; empty when there is no device.
     */
    public MemoryRegions getMemoryRegions() {
        xPIC pic = (m_MCHPDevice instanceof MCHPDevice) ? m_MCHPDevice.getXPIC() : null;
        if (pic instanceof xPIC && pic.getMainPartition() != null) {
            return new MemoryRegions(pic.getMainPartition().getInstRegions());
        }
        return new MemoryRegions(null);
    }

    /**
     * Whether the model pages its memory; models that do add their page entries to the popup in
     * menuAddMemoryPages.
     */
    public boolean hasMemoryPages() {
        return false;
    }

    public void menuAddMemoryPages(JPopupMenu pop, TableModelKind.eModelKind kind) {
    }

    public boolean getCenterScrollbarMode() {
        return m_bCenterScrollbarMode;
    }

    /**
     * In centred mode the current position is kept in the middle of the view.
     */
    public void menuSetCenterScrollbarMode(boolean bCenter) {
        m_bCenterScrollbarMode = bCenter;
        TCellPos pos = getCurrentPosition();
        // A negative row means nothing is selected, and then no scroll happens.
        if (bCenter && pos instanceof TCellPos && pos.row >= 0) {
            scrollToCenter(pos.row, pos.col);
        }
    }

    /**
     * Menu form of getReleaseImageEditingAllowed (shows its one-time notice).
     */
    public boolean menuReleaseImageEditingAllowed() {
        return getReleaseImageEditingAllowed();
    }

    /**
     * Memory views have no source files behind their cells; models that do override this.
     */
    public boolean menuGetSourceLineAvailable(TCellPos pos) {
        // Asks GoToSourceLine only whether a line exists; the base GoToSourceLine answers false,
        // so the item is unavailable.
        return GoToSourceLine(true, pos);
    }

    /**
     * Opens the source line of the cell at pos; with bTestAvailable only tells whether one exists.
     */
    public boolean GoToSourceLine(boolean bTestAvailable, TCellPos pos) {
        return false;
    }

    /**
     * Re-reads the shown memory: on request (bManual) or on an automatic refresh.
     */
    public void updateRefreshAutoManual(boolean bManual) {
        // The base model ignores bManual and treats both kinds of refresh the same.
        refreshTableClearCache();
    }
    
    public JTable getTable() {
        return m_table;
    }  
    
    public JXTable getJXTable() {
        return m_table;
    } 
    
    public TableColumn getColumn( int ColumnIndex ) {
       return getColumnExt( ColumnIndex);
     }
    
    /**
     * Returns null once deInit has cleared the column model.
     */
    public TableColumnExt getColumnExt( int ColumnIndex ) {
        TableColumnExt tCol = null;

        if( m_ColumnModelExt instanceof  DefaultTableColumnModelExt ){
            tCol = m_ColumnModelExt.getColumnExt(ColumnIndex);
        }

        return tCol;
     }
    
    protected void addColumn( int nCol, TableColumnExt col ) {
        if( m_ColumnModelExt instanceof  DefaultTableColumnModelExt ){
            m_ColumnModelExt.addColumn(col);
        }
     }
    
    /**
     * getColumns(true) includes hidden columns, so hidden ones are removed too. An index error is
     * printed and the rest of the loop is skipped.
     */
    protected void clearAllColumns() {
        // remove all previous columns.
        if( m_ColumnModelExt instanceof  DefaultTableColumnModelExt ){
            try{
                List<TableColumn> ltc = m_ColumnModelExt.getColumns( true);
                int ltcSize = ltc.size();
                for( int J=0; J<ltcSize; J++ ){
                    TableColumn tc = ltc.get(J);
                    if( tc instanceof TableColumnExt ){
                        m_ColumnModelExt.removeColumn(tc);
                    }
                }
            }  catch (ArrayIndexOutOfBoundsException aiob) {
                System.out.println(aiob.getMessage());
            } catch (IndexOutOfBoundsException iob) {
                System.out.println(iob.getMessage());
            }
        }

     } //clearAllColumns
    
    /**
     * The base model accepts the edited text as typed.
     */
    public String updateCellEditing(String value, int nEditRow, int nEditCol) {
        return value;
    } //updateCellEditing
    
    /**
     * File output, import and export are handed to helpers built around this model, and each
     * returns that helper's result.
     */
    public boolean callOutputToFile() {
        OutputToFile otf = new OutputToFile(this);
        return otf.ProcessOutputToFile();
    } 
    
    public boolean callImportTableFile() {
        TableImportExport tie = new TableImportExport(this);
        return tie.importTableFile();
    } //callImportTableFile
    
    public boolean callExportTableFile() {
        TableImportExport tie = new TableImportExport(this);
        return tie.exportTableFile();
    } //callExportTableFile

    /**
     * Prints the table scaled to page width, with the header "Debug Display" and the footer "Page
     * - n". Nothing prints unless the user accepts the print dialog. A PrinterException is
     * ignored, and other errors pass through the catch unchanged. The value returned is bRet,
     * which nothing here sets to true.
     */
    public boolean callPrintTable() {
        boolean bRet = false;
        if( m_table instanceof JXTable ){
            JTable.PrintMode printMode = JTable.PrintMode.NORMAL;
            try {
                Printable printable = m_table.getPrintable( JTable.PrintMode.FIT_WIDTH, new MessageFormat("Debug Display"), new MessageFormat("Page - {0}"));
                PrinterJob job = PrinterJob.getPrinterJob();
                job.setPrintable(printable);
                PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
                boolean printAccepted =  job.printDialog(attr);
                if (printAccepted) {
                  try {
                    job.print(attr);
                  } catch (PrinterException pex) {
                  }
                }
            } catch (Throwable e) {
                throw e;
            }
        }

        return bRet;
    } 
    
    class MPAddressRange {
        long m_ulStartAddress = 0L;
        long m_ulSize = 0L;
        public MPAddressRange(){}    
    }

    //===================================================================================================
    //TableModelListener registration.

    @Override
    public void addTableModelListener(TableModelListener l) {
        // A listener already in the list is not added again.
        if(listeners.contains(l)) {
            return;
        }

        listeners.add(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
    }
    //===================================================================================================

   public void addListenerListSelection() {
    
        // Removes the previous listener first, so repeated calls leave one handler on the
        // selection model rather than several.
        if( (m_ListListener instanceof ListSelectionListener) && (m_table instanceof JXTable) ){
                    
            ListSelectionModel lsm = m_table.getSelectionModel();
            if( lsm instanceof ListSelectionModel ){
                lsm.removeListSelectionListener(m_ListListener);
            }
        } //m_ListListener

        m_ListListener = new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent evt) {
                    customRowSelectionEventHandler(evt);
                }
        };

        if( m_table instanceof JXTable ){    
            ListSelectionModel lsm = m_table.getSelectionModel();
            if( lsm instanceof ListSelectionModel ){
                lsm.addListSelectionListener(m_ListListener);
            }
        }

   }

    /**
     * Reacts only to events from this table's selection model. A settled event stores its last
     * index, the end of the changed range, as the row; an event still adjusting marks row and
     * column -1. Either way it writes the shared m_CurrentPos and returns it.
     */
    public TCellPos customRowSelectionEventHandler(ListSelectionEvent evt) {
        TCellPos pos;
 
        pos = m_CurrentPos; 
        
        if ((evt instanceof ListSelectionEvent) &&
                (evt.getSource() == m_table.getSelectionModel())) {
             if (evt.getValueIsAdjusting() == false) {
                 evt.getFirstIndex();
                 int secondIndex = evt.getLastIndex();
                 pos.row  = secondIndex;
             } else {
                 pos.row  = -1;
                 pos.col  = -1;
             }
        }
        return pos;
    }

    /**
     * Counts the model's own columns, and returns 0 once deInit has cleared the column model.
     */
    @Override
    public int getColumnCount() {

        int count = 0;
       
        if( m_ColumnModelExt instanceof DefaultTableColumnModelExt ){
            count = m_ColumnModelExt.getColumnCount();
        }
        
        return count;
    }

    @Override
    public int getRowCount() {
        return m_nRowCount;
    }

    @Override
    public String getColumnName(int col) {
        String strCol = "";
       if( m_ColumnModelExt instanceof DefaultTableColumnModelExt ){
           TableColumnExt tc = m_ColumnModelExt.getColumnExt(col);
           if( tc instanceof TableColumnExt ){
                strCol = tc.getTitle();
           }
        }
        return strCol;
    }

    @Override
    public Class<?> getColumnClass(int col) {

        // Returns the runtime class of the column object itself, not of the cell values, and null
        // when no column exists at that index.
        Class cls = null;
       if( m_ColumnModelExt instanceof DefaultTableColumnModelExt ){
           TableColumnExt tc = m_ColumnModelExt.getColumnExt(col);
           if( tc instanceof TableColumnExt ){
                cls = tc.getClass();
           }
        }
        return cls;
    }
    
    /**
     * Returns cell text only, and "" when there is no cache or the cache has no cell there.
     */
    @Override
    public Object getValueAt(int row, int col) {

        //returns "" if data is null
        String retObj = "";

        if( m_MD instanceof TableModelALDataCache ){
            TCellData cellData = m_MD.getCellValue(row, col);
            if (cellData != null) {
                retObj = cellData.GetText(); // returns String
            } 
        }

        return retObj;
    }
    
    /**
     * Without a cache it returns a new cell with empty text; with a cache it returns whatever the
     * cache holds, which may be null.
     */
    public TCellData getCellData(int row, int col) {
        
        TCellData tcd = null;

        if( m_MD instanceof TableModelALDataCache ){
            tcd = m_MD.getCellValue(row, col);
        }  else {
            tcd = new TCellData();
            tcd.setText("");
        }

        return tcd;
    }

    /**
     * The image check comes first and may show the one-time status bar notice. After that, any
     * column present in the column model is editable.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
 
        if( getReleaseImageEditingAllowed() == false ){
            return false;
        }

        if( m_ColumnModelExt instanceof DefaultTableColumnModelExt ) {
            TableColumnExt tc = m_ColumnModelExt.getColumnExt(col);      
            if( tc instanceof TableColumnExt ){
                return true;
            }
        } 
        return false;
    }

    /**
     * Writes the text in place into the cached row list; a TCellData value has only its text
     * copied. Index errors are swallowed. A cell-updated event fires whether or not the row was
     * cached.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        TCellData cellData = null;
        try {
            Object obj = m_MD.getCachedRow(row);
            if (obj instanceof ArrayList) {
                ArrayList<TCellData> rowData = (ArrayList<TCellData>) obj;
                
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
                    rowData.set(col, cellData);
                }
            }
        } catch (IndexOutOfBoundsException iob) {
            if( DEBUG ){
              System.out.println("GetCellData "+ row + ","+ col);
            }
        }

        fireTableCellUpdated(row, col);
        
    }

    
    /**
     * Wraps the text in a new TCellData and stores it through the cache.
     */
    public void setCellValue(String cellName, int row, int col) {
         TCellData cell = new TCellData();
         
         cell.setText(cellName); 
         setCellValue(cell, row, col);
    } //setCellValue(String) 
    
    public void setCellValue(TCellData cell, int row, int col) {
        
        m_MD.setCellValue(cell, row, col);
        
    } //setCellValue(TCellData) 
    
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
    } //printDebugData
    
    /**
     * The row edit methods change the cache and then fire a full data-changed event, so the table
     * re-reads every visible cell.
     */
    public void insertRow(ArrayList newrow) {
            m_MD.insertRow(newrow);
            super.fireTableDataChanged();
    } //insertRow
    
    public void deleteRow(int row) {
        m_MD.deleteRow(row);
        super.fireTableDataChanged();
    } //deleteRow
    
    /**
     * Removes index row+1 repeatedly, because each deletion shifts later rows up. With 10 rows and
     * row 3, n = 10 - 4 = 6 deletions remove rows 4 to 9, and rows 0 to 3 stay.
     */
    public void deleteAfterSelectedRow(int row) {
        int size = getRowCount();
        int n = size - (row + 1);

        for (int i = 1; i <= n; i++) {
            m_MD.deleteRow((row + 1));
        }

        super.fireTableDataChanged();
    } //deleteAfterSelectedRow
    
    public ArrayList getRow(int row) {
       return m_MD.getRow(row);
    } //getRow
    
    public void updateRow(ArrayList<TCellData> updatedRow, int row) {
        m_MD.setRow(updatedRow, row);
        super.fireTableDataChanged();
    } //updateRow


    /**
     * Clears change marks (if colour changes are enabled) and the cache, then repaints directly.
     * Unlike refreshTableClearCache it fires no data-changed event and does not switch threads.
     */
    public void refreshTableClearColors() {
        clearAllChanges();
        if( m_MD instanceof TableModelALDataCache ){
            m_MD.clearCache();
        }
        if( m_table instanceof JXTable ) {
            m_table.repaint();
        }
    }  
    
    /**
     * Runs the refresh on the event thread: it is queued from other threads and called directly on
     * the event thread.
     */
    public void refreshTableClearCache() {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                    public void run() {
                        invokeRefreshTableClearCache(); // ensure proper thread for response.
                    }
                  });
        } else {
            invokeRefreshTableClearCache();
        }
    }
    
    /**
     * Empties the cache, then invokeUpdateLines queues updateRows and a data-changed event;
     * nothing is queued until m_bInitialized is true.
     */
    public void invokeRefreshTableClearCache() {
        if( m_MD instanceof TableModelALDataCache ){
            m_MD.clearCache();
        }
        
        invokeUpdateLines();
    }
    
    public void menuCenterDebugLocation() {
    }


    /**
     * Synchronized. The base version only seeds the cached window when it is unset and reports
     * success.
     */
    synchronized boolean updateRows( int iFrom, int iTo, boolean bCompare) {
        if( DEBUG ){
            System.out.println("TModelBase:updateRows "+ "FromRow "+ iFrom + " ToRow " + iTo + " RowCount "+ m_nRowCount);
        }
         
        if ((m_cacheFirstRow == -1) || (m_cacheLastRow == -1)) {
            m_cacheFirstRow = iFrom;
            m_cacheLastRow = iTo;
        }
        return true;
    }
    
    /**
     * The base model maps every position to address 0, and getPosFromAddress below maps every
     * address to (0, 0).
     */
    public long getAddressFromPos( TCellPos pos ) {
       return 0L;
    }
    
    /**
     * Applies only to PIC32 with a VATT. After translation, an address with bit 0x40000000 set
     * keeps only its low 29 bits, so 0x40001000 becomes 0x00001000. Other families get the address
     * back unchanged.
     */
    public long getPhysicalAddress(long lAddress) {
        if( m_bPIC32 && (m_vatt instanceof VATT)) {
            long lPhysical = m_vatt.GetPhysicalAddress(lAddress);
            if (lAddress != lPhysical) { //valid virtual address
               lAddress = lPhysical;
            }
            if( (lAddress & 0x40000000L) ==  0x40000000L ){
                lAddress = lAddress & 0x1FFFFFFFL;    
            }
        }
        return lAddress;
    } //getPhysicalAddress 
            
    /**
     * Only PIC32MZ addresses change. 0x1D000000 becomes 0x9D000000 in Virtual mode and 0xBD000000
     * in Physical mode.
     */
    public long getPIC32MZCacheAddress( long lAddress ){
        long virtAddress = lAddress;
        if( m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ ){
            if( m_ePIC32ViewAddressVirtualMode == ePIC32ViewAddressMode.Physical ){
                virtAddress = lAddress | 0xA0000000L;
            } else {
                virtAddress = lAddress | 0x80000000L; //virtual Cached
            }
                        
        }
        
        return virtAddress;
    } //getPIC32MZCacheAddress( long lAddress )
    
    
    /**
     * PIC32 with a VATT only; other families return the address unchanged.
     */
    public long getVirtualAddress(long lAddress) {
        if( m_bPIC32 && (m_vatt instanceof VATT)) {
            long lVirtAddress = m_vatt.GetVirtualAddress(lAddress);
            if (lAddress != lVirtAddress) { //valid virtual address
               lAddress = lVirtAddress;
            }
        }
        return lAddress;
    }

    public long getVirtualAddressFromPos( TCellPos pos ) {
        long lAddress = getAddressFromPos( pos );
        lAddress = getVirtualAddress( lAddress );
        return lAddress;
    }

    public String getModelTooltipText( int row, int col ){
        return null;
    } //getModelTooltipText //override for model class
    
    // Used to remove embedded underscores.
    public String stripUnderscores(String text){
        String ret = "";
        StringBuilder strbld = new StringBuilder();
        
        // "PORT_A_B" becomes "PORTAB"; the text must not be null.
        for( int J=0; J < text.length(); J++ ){
             char ch = text.charAt(J);
             if( ch != '_' ){
                 strbld = strbld.append( ch );
             }
        }
        ret = strbld.toString();
        return ret;
    } //stripUnderscores
    
    public TCellPos getPosFromAddress( long Address ) {
        TCellPos pos = new TCellPos(0,0);
        
        return pos;
    }
    
    /**
     * Returns 15 until the scroll bar helper exists and the model is initialised. After that it
     * floors the row height at 12 and returns at least 15. A 600 px viewport with 20 px rows gives
     * 30 + 1 = 31; with 8 px rows the height counts as 12, giving 50 + 1 = 51.
     */
    public int getVisibleRowsPerScreen(){ 
        
        int rowsPerScreen = 15;

        if( (m_VertScrollBar instanceof MCTableScrollBarToolTip) && (m_bInitialized == true ) ){
            // Assumes the table's parent is a JViewport, which setScrollBar verified before
            // creating m_VertScrollBar.
            JViewport viewport = (JViewport) m_table.getParent();

            Dimension extentSize = viewport.getExtentSize();

            int rowHeight = m_table.getRowHeight();
            rowHeight = Math.max(12, rowHeight);
            int viewPortRows = extentSize.height / rowHeight;

            rowsPerScreen = Math.max( rowsPerScreen, viewPortRows+1);

        }

        return rowsPerScreen;
    } //getVisibleRowsPerScreen()
    
    public int getVerticalScrollTopRowValue(){
        int ThumbRow = 0;

        // Row 0 is the top row when no scroll bar helper exists.
        if( m_VertScrollBar instanceof MCTableScrollBarToolTip ){
                ThumbRow = m_VertScrollBar.getTopRow();
        }

        return ThumbRow;
    } //getVerticalScrollTopRowValue()

    
   /**
    * Reads the debug-image flag from the session's loader and re-arms the one-time notice. It then
    * attaches a LoaderObserver to the global load notification; deInit detaches it with the same
    * pair.
    */
   private boolean initLoaderObserver() {
        if ((m_Session instanceof Assembly)) {
            Loader loader = m_Session.getLookup().lookup(Loader.class);
            if( loader instanceof Loader ){
                m_bSingleShow = false;
                m_bDebugImageLoaded = loader.IsDebug();
            }
        }
        m_LoadNotification = Lookup.getDefault().lookup(LoadNotification.class);
        if (m_LoadNotification instanceof LoadNotification) {
            m_LoaderObserver = new LoaderObserver(this);
            if (m_LoaderObserver instanceof LoaderObserver) {
                m_LoadNotification.Attach(m_LoaderObserver, this);
            }
        }
        return true;
    } //initLoaderObserver

    /**
     * Reads the tool display name from the active configuration of the current project, or
     * "Unknown" without one. Two particular tool names turn on the jump scroll bar for every kind
     * except the CPU register table, and "Simulator" sets m_bSimulator. setScrollBar reads
     * bUseJumpScrollBar later, so this must run first.
     */
    private String initDebugToolName() {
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
                        if ((0 == m_DebugToolName.compareToIgnoreCase("PICkit3")) || (0 == m_DebugToolName.compareToIgnoreCase("SKDE PIC32"))) {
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
        return m_DebugToolName;
    } //initDebugToolName
   
    /**
     * Stores the new image kind and passes it to the access helper, so editability and memory
     * access follow the newly loaded image.
     */
    public void updateDebugImageLoaded(boolean bDebugImage) {
        m_bDebugImageLoaded = bDebugImage;
         if( m_MCHPAccess instanceof MCHPAccess ){
             m_MCHPAccess.initializeAccess( m_bDebugImageLoaded);
         }
    } //updateDebugImageLoaded
    
    private void getSystemProperties() {
        Properties properties = System.getProperties();
        if (properties.containsKey(m_strReleaseImageAllowEdits)) {
            String val = properties.getProperty(m_strReleaseImageAllowEdits);
            if (0 == val.compareToIgnoreCase("true")) {
                m_bReleaseImageAllowEdits = true; //env property
            }
        }
    } //getSystemProperties(

    /**
     * Trace tables are never editable, and the edit property overrides everything else. Otherwise
     * the answer is whether a debug image is loaded. The first refusal also shows the status bar
     * notice, which m_bSingleShow then keeps from showing again.
     */
    public boolean getReleaseImageEditingAllowed() {
        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        if (modelKind == TableModelKind.eModelKind.eCTrace) {
            return false;
        } else if (m_bReleaseImageAllowEdits) { // env property
            return true;
        } else {
            if( (m_bDebugImageLoaded == false) && (m_bSingleShow == false) ) {
                m_bSingleShow = true;
                if( m_StatusBarMessage instanceof StatusBarMessage  ) {
                    m_StatusBarMessage.ShowMessage();
                }
            }

            return m_bDebugImageLoaded;
        }
    } //getReleaseImageEditingAllowed
    
    /**
     * Any load notification just invalidates the cache and repaints.
     */
    public boolean updateFromObserverLoader() {
        refreshTableClearCache();
        return true;
    } //updateFromObserverLoader
    
    public long updateScrollPCPosition() {
        return 0L;
    } //updateScrollPCPosition

    /**
     * RESET and HALT clear the run flag. RUN sets it and queues work on the event thread: a
     * visible cell tooltip gets a mouse-moved event at (0,0), and change colours are cleared. The
     * return value is always 0.
     */
    public long updateDebugRunState(ToolEvent.EVENTS what) {
        switch (what) {
            case RESET:
            case HALT:
                m_bDebugRun = false;
                break;
            case RUN:
                m_bDebugRun = true;
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if( (m_CellTooltip instanceof TCellTooltipRenderer) && (m_CellTooltip.isVisible() == true) ) {
                            // hide a visible cell tooltip while running
                            if( m_table != null ){
                                MouseEvent evt = new MouseEvent(m_table, MouseEvent.MOUSE_MOVED,0,0,0,0,0, false);
                                m_CellTooltip.dispatchEvent(evt);
                            }
                        }
                        clearAllChanges();
                    }
                });
                break;
            default:
                break;
        }

        return 0L;
    } //updateDebugRunState

    /**
     * Any earlier observer is detached first, so calling this again leaves only one observer
     * attached to the debugger found in the session.
     */
    protected boolean attachDebugger() {
        if (m_Session instanceof Assembly) {
            if ((m_Debugger instanceof Debugger) && (m_DebugObserver instanceof DebuggerObserver)) {
                m_Debugger.Detach(m_DebugObserver, this);
            }
            m_DebugObserver = null;
            m_Debugger = null;

            m_Debugger = m_Session.getLookup().lookup(Debugger.class);
            if (m_Debugger instanceof Debugger) {
                m_DebugObserver = new DebuggerObserver(this);
                m_Debugger.Attach(m_DebugObserver, this);
            }
        }

        return true;
    } 

    public boolean getTopComponentShowing() {
        boolean bIsTCShowing = false;
        if (m_TopComponent instanceof TopComponent) {
            bIsTCShowing = m_TopComponent.isShowing();
        }
        return bIsTCShowing;
    } 
   
    /**
     * Only a switch to visible triggers work. The 0, 0 arguments do not limit anything, because
     * the out-of-sync refresh uses the whole cached window and reads the addresses only for its
     * debug print.
     */
    public boolean updateTCShowing(boolean bIsTCShowing) {
        if (bIsTCShowing == true)    {
            m_bIsTCShowingUpdating = true;
            updateFromObserverMemoryOutOfSync( 0L, 0L ); //Updating table contents if needed.
            m_bIsTCShowingUpdating = false;
        } 

        return bIsTCShowing;
    } //updateTCShowing
    
    /**
     * Resetting the row bounds to -1 keeps calcRowsToCache from treating the window as still
     * valid, so it recomputes it and asks the device to refresh its addresses.
     */
    protected boolean refreshMemoryAddresses() {
        m_cacheLastRow = -1;
        m_cacheFirstRow = -1;


        int thumbPos = getVerticalScrollTopRowValue();
        calcRowsToCache( thumbPos, true);

        return true;
    } //refreshMemoryAddresses

    protected boolean invokeUpdateLines() {

        if( m_bInitialized == true ){
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateRows( m_cacheFirstRow, m_cacheLastRow, true );

                    fireTableDataChanged();
                    if( m_table instanceof JXTable ){
                         m_table.repaint();
                    }
                }
            });
        }

        return true;
    } //invokeUpdateLines

    /**
     * Changes are ignored while edits are being written back or the window is hidden.
     */
    public boolean updateFromObserverMemoryChanged( long startAddress, long size ) {
        String str;
        if( DEBUG ){
                  str = String.format("TModelBase:updateFromMemoryChanged - %X : %d",startAddress, size );
                  System.out.println( str );
        }

        if( m_bSkipEditUpdate == true ){
            return true;
        }
        
        if( getTopComponentShowing() == false ) {
            return true;
        }
       
        // Refreshes when the change starts inside the cached window or overlaps it. With a window
        // of 0x1000..0x10FF, a change at 0x0FF0 of size 0x20 ends at 0x1010 and refreshes; one at
        // 0x0F00 of size 0x10 ends at 0x0F10 and is ignored. While the window addresses are still
        // -1, a change at a non-negative address never matches.
        if( (startAddress >= m_cacheFirstAddress) && (startAddress <= m_cacheLastAddress) ||
              (startAddress <= m_cacheLastAddress) && ((startAddress + size) >= m_cacheFirstAddress) ){
             if( DEBUG ){
                   str = String.format("TModelBase:updateFromMemoryChanged In Range- %X : %d",startAddress, size );
                   System.out.println( str );
             }
            refreshTableClearCache();
        }
       
        return true;
    } //updateFromObserverMemoryChanged

    /**
     * Re-requests the device refresh for the whole cached row window, whatever range was reported;
     * m_bOutofSync is true only during that call.
     */
    public boolean updateFromObserverMemoryOutOfSync( long startAddress, long size ) {
        
       if(  m_bSkipEditUpdate == true ){
            return true;
       }

        if( getTopComponentShowing() == false ) {
            return true;
        }

        if( DEBUG ){
            String dbgStr = String.format("updateFromObserverMemoryOutOfSync %X %d", startAddress, size );
            System.out.println( dbgStr );
        }
        
        m_bOutofSync = true;
        refreshAddressesFromRows( m_cacheFirstRow, m_cacheLastRow);
        m_bOutofSync = false;
        
        return true;
    } //updateFromObserverMemoryOutOfSync
    
    /**
     * Returns true only when the partition mode matches the last reading and the partition number
     * differs from it. The mode starts out unset, so the first call returns false; every call
     * stores the new partition and mode.
     */
    public boolean getProgramActivePartition() {
       boolean bActivePartitionChangeOnly = false;
        if ((m_Session instanceof Assembly)) {
            ProgramMemory mem = m_Session.getLookup().lookup(ProgramMemory.class);
            if (mem instanceof ProgramMemory) {
                int partition = mem.GetActivePartition();
                MultiPartition.MODE mode = mem.GetMode();
                if( mode == m_nPartitionMode ) {
                    if ((partition != m_nActivePartition) ) {
                        bActivePartitionChangeOnly = true;
                     }
                }

                m_nActivePartition = partition;
                m_nPartitionMode = mode;
           }
        }

       return bActivePartitionChangeOnly;
    } //getProgramActivePartition 
    
    public boolean updateFromObserverMemoryModelChanged(MemoryEvent.EVENTS evt) {
        return false;
    } 
    
    /**
     * calcRowsToCache reports whether the window moved. Only then does a model that is not a
     * TModelProgBase clear change colours (chunked cache only) and its cache. Hex tables then read
     * the top row's first cell, which loads that row into the cache.
     */
    public boolean updateFromScrollBar(int nScrollThumbPos, boolean bAttach ) {
        String dbgStr;

        boolean bRefresh = calcRowsToCache( nScrollThumbPos, bAttach ); 
      
        if( DEBUG ){
             dbgStr = String.format( "TModelBase:updateFromScrollBar ThumbRow %d  cacheFirstRow %d cacheLastRow %d",
                    nScrollThumbPos, m_cacheFirstRow, m_cacheLastRow);
             System.out.println( dbgStr );
        }
           
        if( (bRefresh) && !(this instanceof TModelProgBase) ){
            if( m_bFullCache == false ) {
                clearAllChanges();
            }
            refreshTableClearCache();
       }       
        
        if( m_TableKind.isModelKindHex() ){
            int thumbPos = getVerticalScrollTopRowValue();
            getCellData( thumbPos, 0 ); // load the top row of the hex table
        }

        return true;
    }

    // used to calculate m_cacheFirstRow and m_cacheLastRow.
    protected boolean calcRowsToCache(int nTopRowScrollPos, boolean bAttach ) {
        int lastRow; //bottom of screen
        int topRow; //top of screen, -margin
        int rowsPerScreen;
        int halfScreenBuffer;

        topRow = nTopRowScrollPos;
        lastRow = getRowCount() - 1;

        rowsPerScreen = getVisibleRowsPerScreen();
        halfScreenBuffer = rowsPerScreen >> 1;
 
        if (rowsPerScreen <= 0) { // if rowsPerScreen is invalid - 1st time don't do anything
            return false;
        }

        if (lastRow < 0) { // no rows in table
             if( DEBUG ){
                 String dbgStr = String.format("calcRowsToCache maxRows==0 %d %d %X %X", rowsPerScreen, topRow, m_cacheFirstRow, m_cacheLastRow );
                 System.out.println( dbgStr );
             }
             return false;
        }

        // topRow + rowsPerScreen (highest visible row).
        if ((topRow >= m_cacheFirstRow) && (topRow + rowsPerScreen + halfScreenBuffer) <= m_cacheLastRow) {
            if( DEBUG ){
                 String dbgStr = String.format("cached Row in Range %d %d %d", topRow, m_cacheFirstRow, m_cacheLastRow );
                 System.out.println( dbgStr );
            }
            return false;
        }

        //full screens
        if (topRow < rowsPerScreen) {
            m_cacheFirstRow = 0;
        } else if (topRow < m_cacheFirstRow) {
            m_cacheFirstRow = topRow - halfScreenBuffer;
        } else if (topRow >= lastRow) { //endTable: subtract double screen 
            // At or past the last row the window starts two screens up: top 999 of 1000 rows gives
            // 937..998.
            m_cacheFirstRow = topRow - 2 * rowsPerScreen;
        } else { //midTable: subtract half screen 
            m_cacheFirstRow = topRow - halfScreenBuffer;
        }

        m_cacheFirstRow = Math.max(0, m_cacheFirstRow);
        if (m_cacheFirstRow > lastRow) {
            m_cacheFirstRow = 0;
        }
        
        // rowsPerScreen size + margin above and below screen.
        m_cacheLastRow = m_cacheFirstRow + rowsPerScreen + (2 * halfScreenBuffer);
       
        if (m_cacheLastRow > lastRow) {
            m_cacheLastRow = lastRow;
        }
        
         if( DEBUG ){
            String dbgStr = String.format("calcRowsToCache Row1 %X %d Row2 %X %d Rowcnt %X %d",
                    m_cacheFirstRow, m_cacheFirstRow, m_cacheLastRow, m_cacheLastRow, (m_cacheLastRow - m_cacheFirstRow), (m_cacheLastRow - m_cacheFirstRow) );
            System.out.println( dbgStr );
         }

        // Only attached refreshes reach the device; setTableModel and adjustColumns pass false for
        // some table kinds to skip it.
        if( bAttach == true ) {
            refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
        }
        
        return true;
    } //calcRowsToCache
    
    /**
     * Both bounds -1 means no window yet, and the call returns false. Otherwise the wait cursor is
     * set around the refresh, which runs synchronously on the caller's thread.
     */
    protected boolean refreshAddressesFromRows( final int iFrom, final int iTo ) {
                   
        if( (iFrom == -1) || (iTo == -1) ){
            return false;
        }
       
        setCursorWait();
        originalRefreshAddressesFromRows( iFrom, iTo);
        setCursorDefault();
        
        return true;
    } //refreshAddressesFromRows

    /**
     * Takes the address of the first cell of the first row and of the last cell (column -1) of the
     * last row. The size is rows times bytes per line: 16 for hex tables, the word size otherwise.
     * Rows 485..546 of a hex table give 62 × 16 = 992. The product is computed in int before
     * widening to long.
     */
    protected boolean originalRefreshAddressesFromRows( final int iFrom, final int iTo ) {
        long fromAddress;
        long toAddress;
        
        TCellPos fromPos = new TCellPos( iFrom, 0);
        TCellPos toPos = new TCellPos( iTo, -1);
        
        fromAddress = getAddressFromPos( fromPos );
        toAddress = getAddressFromPos( toPos );
        
        m_cacheFirstAddress = fromAddress;
        m_cacheLastAddress = toAddress;
        
        int nBytesPerLine = 16;
         if( m_TableKind.isModelKindHex() == false ) { // most
             nBytesPerLine = getWordSize();
         } 

        long lSize = ((iTo-iFrom+1) * nBytesPerLine);
        
        if( m_MCHPDevice instanceof MCHPDevice ){
            m_MCHPDevice.refreshTargetAddresses(fromAddress, toAddress, lSize);
        }
        
        return true;
    } //originalRefreshAddressesFromRows
    
    /**
     * Row height is the default label font height plus 2, plus 5 more for Japanese, Korean or
     * Chinese locales, plus 2 more for two operating-system codes. updateTable then relays out the
     * table.
     */
    private void updateUI() {
        String lang = Locale.getDefault().getLanguage();
        JLabel label = new JLabel();
        FontMetrics fm = m_table.getFontMetrics(label.getFont());
        int rowHeight = fm.getHeight()+2;
        if (lang.equals("ja") || lang.equals("ko") || lang.equals("zh")) {
            rowHeight += 5; // extra height for CJK fonts
        }
        int OS = Utilities.getOperatingSystem();
        if (OS == 16 || OS == 4096) {
            rowHeight += 2;
        }
        m_table.setRowHeight(rowHeight);
        m_table.updateUI();
    } //updateUI

    /**
     * The cursor changes run on the event thread: they are queued from other threads and applied
     * directly on the event thread. Without a top component they do nothing.
     */
    public boolean setCursorWait() {
        if ((m_TopComponent instanceof TopComponent) ) {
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
        return true;
    } // setCursorWait()

    public boolean setCursorDefault() {
        if ((m_TopComponent instanceof TopComponent) ) {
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
        return true;
    } //setCursorDefault()

     /**
      * Returns the view index unchanged when there is no table or the conversion throws an index
      * error.
      */
     public int convertRowIndexToModel(int viewRow) {
          int modelRow = viewRow;
          try {
                if( m_table instanceof JXTable ){
                    modelRow = m_table.convertRowIndexToModel(viewRow); 
                }
          } catch (IndexOutOfBoundsException aiob) { // swingx 1.6's sorter throws the superclass
          }

         return modelRow;
    } //convertRowIndexToModel
    
    /**
     * The cache's change marks are cleared under the wait cursor, and only while colour changes
     * are enabled.
     */
    public void clearAllChanges() {
        if( m_bEnableColorChange == false ){
            return;
        }
        
        setCursorWait();
         
        if( m_MD instanceof TableModelALDataCache ){
            m_MD.clearAllChanges();
        }
        
        setCursorDefault();
    } //clearAllChanges

    /**
     * Queues the centring on the event thread when called from another thread, and runs it
     * directly on the event thread.
     */
    public void scrollToCenter(final int row, final int col) {
         if (!EventQueue.isDispatchThread()) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        invokeScrollToCenter( row, col);
                    }
                });
            } else {
                invokeScrollToCenter( row, col);
            }
    } //scrollToCenter
    
    /**
     * Shifts the cell rectangle by half the leftover view size, so scrollRectToVisible brings it
     * to the middle. With a 600 px view at y 1000 and a 20 px cell at y 1500, the cell sits 500 px
     * down; the shift is 290, giving 790..810. The view then scrolls 210 px to y 1210, leaving the
     * cell 290 px down, centred. The position is then stored and the cache refreshed.
     */
    public void invokeScrollToCenter(final int row, final int col) {
        if (!(m_table instanceof JXTable)) {
            return;
        }
        
        if (!(m_table.getParent() instanceof JViewport)) {
            return;
        }
        
        JViewport viewport = (JViewport) (m_table.getParent());

        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = m_table.getCellRect(row, col, true);

        // The location of the viewport relative to the table
        Rectangle viewRect = viewport.getViewRect();

        // Translate the cell location so that it is relative
        // to the view, assuming the northwest corner of the
        // view is (0,0)
        rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);

        // Calculate location of rect if it were at the center of view
        int centerX = (viewRect.width - rect.width) / 2;
        int centerY = (viewRect.height - rect.height) / 2;

        // Fake the location of the cell so that scrollRectToVisible
        // will move the cell to the center
        if (rect.x < centerX) {
            centerX = -centerX;
        }
        if (rect.y < centerY) {
            centerY = -centerY;
        }
        rect.translate(centerX, centerY);

        // Scroll the area into view.
        viewport.scrollRectToVisible(rect);

        TCellPos pos = new TCellPos(row, col);
        setCurrentPosition(pos);

        refreshTableClearCache();

    } 
    
    /**
     * Unlike invokeScrollToCenter, this only scrolls the minimum needed to make the cell visible
     * and does not store a position or refresh the cache.
     */
    public static void scrollToVisible(JTable table, int rowIndex, int vColIndex) {
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }
        
        JViewport viewport = (JViewport) (table.getParent());

        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);

        // The location of the viewport relative to the table
        Point pt = viewport.getViewPosition();

        // Translate the cell location so that it is relative
        // to the view, assuming the northwest corner of the
        // view is (0,0).
        rect.setLocation(rect.x - pt.x, rect.y - pt.y);

        // Scroll the area into view.
        viewport.scrollRectToVisible(rect);
    }  //scrollToVisible

    public boolean isFindReady() {
        boolean bRet = false;
        if( m_dlgFind instanceof DlgFindPanel ){
            bRet = false;
        }
        return bRet;
    }    
    
    /**
     * Acts only after ShowFindDlg has created the panel. It passes true to OnOK, while the
     * dialog's Find button passes false.
     */
    public void FindNext() {
        if( m_dlgFind instanceof DlgFindPanel ){
            m_dlgFind.setFindNext();
            m_dlgFind.OnOK(true);
        }
    } 
            
    
    public void FindPrevious() {
        if( m_dlgFind instanceof DlgFindPanel ){
            m_dlgFind.setFindPrevious();
            m_dlgFind.OnOK(true);
        }
    }
  
    /**
     * The find panel is kept across openings, so its settings persist; the go-to and fill panels
     * are rebuilt each time. The dialog is non-modal. The listener reaches the descriptor and
     * dialog through holders filled after it is built. Close sets the escape flag and hides the
     * dialog.
     */
    public void ShowFindDlg() {
        m_FindDialogPtr = new Dialog[1]; //paranoid
        final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
        m_CurrentPos = getCurrentPosition();
        if( (m_dlgFind instanceof DlgFindPanel) == false ) {
            m_dlgFind = new DlgFindPanel(this, m_CurrentPos);
        }
        JComponent c = m_dlgFind;

        final String strFind = BundleMessages.getBundleMessage( "Dialog_Find_Button_Find", "Find");
        final String strClose = BundleMessages.getBundleMessage( "Dialog_Button_Close", "Close");
        
        final Object[] options = {new JButton(strFind), new JButton(strClose)};

        ActionListener buttonsActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
               if (descriptorPtr[0].getValue() == options[0]) { //find
                   m_dlgFind.OnOK(false);
               } else if (descriptorPtr[0].getValue() == options[1]) {//cancel
                   m_dlgFind.setEscapeDialog();
                   m_FindDialogPtr[0].setVisible(false);
               }
            }
        };

        DialogDescriptor descriptor = new DialogDescriptor( c,
                    BundleMessages.getBundleMessage("Dialog_Title_Find", "Find"), false, options, options[0], DialogDescriptor.DEFAULT_ALIGN,
                    null, buttonsActionListener);
        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        d.pack();

        descriptorPtr[0] = descriptor;
        m_FindDialogPtr[0] = d;
        if( (m_dlgFind instanceof DlgFindPanel) ) {
            m_dlgFind.setDialogDescriptor(descriptor);
            m_dlgFind.resetProgressBar();
        }

        d.setVisible(true);
    } //ShowFindDlg
    
     /**
      * Builds a fresh go-to panel with the current position and verbose-label setting. Close only
      * hides the dialog; Go To calls the panel's OnOK.
      */
     public void ShowGoToDlg() {
        final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
        m_dlgGoto = null;
        m_GotoDialogPtr = null;
        m_GotoDialogPtr = new Dialog[1];
        m_CurrentPos = getCurrentPosition();
        
        m_dlgGoto = new DlgGotoPanel(this, m_CurrentPos, m_bVerboseLabels);

        JComponent c = m_dlgGoto;

        final String strGoTo = BundleMessages.getBundleMessage( "Dialog_GoTO_Button_GoTo", "Go To");
        final String strClose = BundleMessages.getBundleMessage( "Dialog_Button_Close", "Close");
        final Object[] options = {new JButton(strGoTo), new JButton(strClose)};

        ActionListener buttonsActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                if (descriptorPtr[0].getValue() == options[0]) { //go to
                    m_dlgGoto.OnOK();
                } else if (descriptorPtr[0].getValue() == options[1]) {//cancel
                    m_GotoDialogPtr[0].setVisible(false);
                }
            }
        };

        DialogDescriptor descriptor = new DialogDescriptor( c,
                BundleMessages.getBundleMessage("Dialog_Title_GoTo", "Go To"), false, options, options[0], DialogDescriptor.DEFAULT_ALIGN,
                null, buttonsActionListener);
        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
         d.pack();

        descriptorPtr[0] = descriptor;
        m_GotoDialogPtr[0] = d;

        d.setVisible(true);

    } //ShowGoToDlg
    
    /**
     * Builds a fresh fill panel at the current position. Write runs the fill; Close calls the
     * panel's OnClose and then hides the dialog if the holder still holds one.
     */
    public void ShowFillMemoryDlg() {
        m_dlgFill = null;
        m_FillDialogPtr = null;
        m_FillDialogPtr = new Dialog[1]; //paranoid
        
         final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
        m_CurrentPos = getCurrentPosition();
       
        m_dlgFill = new DlgFillPanel(this, m_CurrentPos);
        
        JComponent c = m_dlgFill;
        
         final String strWrite = BundleMessages.getBundleMessage( "Dialog_Fill_Button_Write", "Write");
         final String strClose = BundleMessages.getBundleMessage( "Dialog_Button_Close", "Close");
         final Object[] options = {new JButton(strWrite), new JButton(strClose)};
        
        ActionListener buttonsActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
               if (descriptorPtr[0].getValue() == options[0]) { //write
                   m_dlgFill.OnRunFill();
               } else if (descriptorPtr[0].getValue() == options[1]) {//close
                   if( m_dlgFill instanceof  DlgFillPanel ){
                       m_dlgFill.OnClose();
                   }
                    if( ((m_FillDialogPtr instanceof Dialog[] )) &&
                            (m_FillDialogPtr.length > 0) && (m_FillDialogPtr[0] instanceof Dialog ) ) {
                        m_FillDialogPtr[0].setVisible(false);
                    }
               }
            }
        };
      
        DialogDescriptor descriptor = new DialogDescriptor( c,
                BundleMessages.getBundleMessage("Dialog_Title_Fill", "Fill Memory"), false, options, options[0], DialogDescriptor.DEFAULT_ALIGN,
                null, buttonsActionListener);
        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        d.pack(); 
         
        descriptorPtr[0] = descriptor;
        m_FillDialogPtr[0] = d;

        d.setVisible(true);
   } //showFillMemoryDlg 
    
    /**
     * Binds Ctrl+F and Ctrl+G while the table has focus. Enter moves to the next column in hex
     * tables and to the next row otherwise, using the table's built-in action names.
     */
    private void HookupKeys() {
       
        final int condition = JComponent.WHEN_FOCUSED;

        InputMap inputMap = m_table.getInputMap(condition);
        ActionMap actionMap = m_table.getActionMap();
        
        m_Findaction = new ActionTableFind();
        String actionKey = "find";
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        actionMap.put(actionKey, m_Findaction);
        inputMap.put(keyStroke, actionKey);
        
        m_GoToaction = new ActionTableGoTo();
        actionKey = "goto";
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_G, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        actionMap.put(actionKey, m_GoToaction );
        inputMap.put(keyStroke, actionKey);

        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);  
        InputMap map = m_table.getInputMap(JComponent.WHEN_FOCUSED);
        if ( m_TableKind.isModelKindHex() ) {
            map.put(enter, "selectNextColumnCell");
        } else { 
           map.put(enter, "selectNextRow");
        }
        
        HookupFontKeys();

    } //HookupKeys 
    
    /**
     * Ctrl with 0, numpad 0 or Insert resets the font; Ctrl with =, + or numpad add enlarges it by
     * 1; Ctrl with minus or numpad subtract shrinks it by 1.
     */
    private void HookupFontKeys() {
        m_Defaction = new ActionTableFontDefault();
        m_FIaction = new ActionTableFontIncrease();
        m_FDaction = new ActionTableFontDecrease();

        final Object actionMapKeyDefault = "ctrl0";
        final Object actionMapKeyPlus = "ctrl+";
        final Object actionMapKeyMinus = "ctrl-";

        final int condition = JComponent.WHEN_FOCUSED;
        InputMap inputMap = m_table.getInputMap(condition);
        ActionMap actionMap = m_table.getActionMap();

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK), actionMapKeyDefault);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, InputEvent.CTRL_DOWN_MASK), actionMapKeyDefault);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), actionMapKeyDefault);

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK), actionMapKeyPlus);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_DOWN_MASK), actionMapKeyPlus);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK), actionMapKeyPlus);

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK), actionMapKeyMinus);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK), actionMapKeyMinus);

        actionMap.put(actionMapKeyDefault, m_Defaction);
        actionMap.put(actionMapKeyPlus, m_FIaction);
        actionMap.put(actionMapKeyMinus, m_FDaction);

    } 
     
    /**
     * Starts with a plain monospaced face at m_FontSize (12 at construction) for both cells and
     * header.
     */
    private void setTableFont() {
        m_TableKind.getModelKind();
        String displayType = "Courier New";
        Font htfFont = new Font(displayType, Font.PLAIN, m_FontSize);
        if (htfFont instanceof Font) {
            m_table.setFont(htfFont);
            JTableHeader head = m_table.getTableHeader(); // Table header
            if (head instanceof JTableHeader) {
                head.setFont(htfFont);
            }
        }
    } //setTableFont
    
    /**
     * A zero delta applies m_FontSize; any other delta adjusts the current font size and marks it
     * as user-changed. The result is clamped to 6..30, so 30 + 1 stays 30. Row height becomes size
     * + 2, or size + 6 for config-bit tables. The view then recentres on the current cell and
     * columns are re-fitted.
     */
    protected boolean updateFontSize(int nDelta) {
        boolean bUpdated = false;
        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        if( m_table instanceof JXTable ){
             // Get and set our font
            Font htfFont = m_table.getFont();
            int fontSize = htfFont.getSize();

            // Update the font size (all or some)
            if (nDelta == 0) {
                fontSize = m_FontSize;
            } else {
                m_bFontSizeChanged = true;
                fontSize += nDelta;
            }
            fontSize = Math.max(6, fontSize); //restrict to min 6
            fontSize = Math.min(30, fontSize); //restrict to max 30

            // Derive the new font and create the table font.
            Font newFont = htfFont.deriveFont((float) fontSize);

            if (newFont instanceof Font) {
                m_table.setFont(newFont);

                 // Update the header
                JTableHeader head = m_table.getTableHeader();
                if (head instanceof JTableHeader) {
                    head.setFont(newFont);
                }
                
                if (m_CellTooltip instanceof TCellTooltipRenderer) {
                    m_CellTooltip.setFont(htfFont);
                    //  resize text area
                    m_table.revalidate();
                }

                // Use fontSize to calculate and set row height.
                // Store our new font size
                m_FontSize = fontSize;
                int RowHeight = 2;
                if( modelKind == TableModelKind.eModelKind.eCCfgBits ) {
                    RowHeight = 6;
                }

                m_table.setRowHeight(fontSize + RowHeight);

                // Get and set the user-selected, current cell
                TCellPos pos = getCurrentPosition();

                m_table.revalidate();
               
                // Scroll, maintaining our current location.
                scrollToCenter(pos.row, pos.col);

                // Make columns fit new font.
                adjustColumns();
            }
        }

        return bUpdated;
    } //updateFontSize

    /**
     * Resets the stored size to 12 before applying it; the numeric code in updateFontSize then
     * applies the 6..30 clamp.
     */
    public final class ActionTableFontDefault extends AbstractAction {

        public ActionTableFontDefault() {
            // Define our simple accelerator.
            KeyStroke ctrlDefault = KeyStroke.getKeyStroke("ctrl typed 0");
            putValue(NAME, "ctrl typed 0");
            putValue(ACCELERATOR_KEY, ctrlDefault);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            m_FontSize = m_DefaultFontSize;
            updateFontSize(0);
        }
    }  

    public final class ActionTableFontIncrease extends AbstractAction {

        public ActionTableFontIncrease() {
            KeyStroke ctrlPlus = KeyStroke.getKeyStroke("ctrl typed +");
            putValue(NAME, "ctrl typed +");
            putValue(ACCELERATOR_KEY, ctrlPlus);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateFontSize(1);
        }
    }

    public final class ActionTableFontDecrease extends AbstractAction {

        public ActionTableFontDecrease() {
            KeyStroke ctrlMinus = KeyStroke.getKeyStroke("ctrl typed -");
            putValue(NAME, "ctrl typed -");
            putValue(ACCELERATOR_KEY, ctrlMinus);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateFontSize(-1);
        }
    }
    
    // =============================================================
    // Find stuff begins here.
    // =============================================================
    public final class ActionTableFind extends AbstractAction {

        public ActionTableFind() {
            // Define our simple accelerator.
            putValue(NAME, "find");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            ShowFindDlg(); 
        }
    }
        
    public final class ActionTableGoTo extends AbstractAction {

        public ActionTableGoTo() {
            // Define our simple accelerator.
            putValue(NAME, "goto");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ShowGoToDlg();
        }
    }

        // =============================================================
    // Find stuff ends here.
    // =============================================================
    
    public boolean setDragNDrop( ) {
        m_table.setDragEnabled(true);
        m_table.setTransferHandler(new CustomTransferHandler());

        DragListener dragListener = new DragListener();
        m_table.addMouseListener(dragListener);
        m_table.addMouseMotionListener(dragListener);
 
        return true;
    } //setDragNDrop
    
    /**
     * Pressing records the event, and dragging sets the dragging flag and consumes drag events
     * while a press is recorded. The copy export starts only when the mouse leaves the table
     * during a drag, using the recorded press event.
     */
    class DragListener extends MouseInputAdapter {

        MouseEvent firstMouseEvent = null;
        boolean dragging = false;

        @Override
        public void mouseExited(MouseEvent e) {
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
            if (firstMouseEvent != null) {
                e.consume();
            }

            if (!dragging) { // checking could go here for smart dragging
                dragging = true;
            }
        }
    } //class DragListener

   /**
    * Exports the selected cells as tab-delimited text.
    */
    class CustomTransferHandler extends TransferHandler {
        public CustomTransferHandler() {
        }

        @Override
        protected Transferable createTransferable(JComponent c) {           
            return new StringSelection(exportString(c));
        } //createTransferable
        
         /* Position the data on the way out.*/
        protected String exportString(JComponent c) {
            JTable table = (JTable) c;
             
            StringBuilder buff = new StringBuilder();

            int numcols = table.getSelectedColumnCount();
            int numrows = table.getSelectedRowCount();
            int[] rowsselected = table.getSelectedRows();
            int[] colsselected = table.getSelectedColumns();
            if (!((numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0] &&
                    numrows == rowsselected.length) 
                    && (numcols - 1 == colsselected[colsselected.length - 1] - colsselected[0]
                    && numcols == colsselected.length))) {
                Toolkit.getDefaultToolkit().beep();
                return buff.toString();
            }
            for (int i = 0; i < numrows; i++) {
                for (int j = 0; j < numcols; j++) {
                    buff.append(table.getValueAt(rowsselected[i], colsselected[j]));
                    if (j < numcols - 1) {
                        buff.append("\t");
                    }
                }
                if (numrows > 1) {
                    buff.append("\n");
                }
            }
            return buff.toString();
        } //exportString

        @Override
        public int getSourceActions(JComponent c) {
            // Only copy is offered, so a drop elsewhere never removes cells from this table.
            return TransferHandler.COPY;
        }
    } //class CustomTransferHandler
    
} //class TModelBase
