/*
 * Shows one memory space of the current device in a dockable table window, such as program,
 * execution, configuration bits, OTP fuses, EEPROM or flash data, device ID, user ID or an
 * external flash sector. SyncDeviceData copies the device and its capability flags from the shared
 * assembly session. fillComboBoxes and fillFormatComboBox then build the memory and format pickers
 * from those flags and the user preferences. postComboSelected tears down the old table model and
 * has showSelectedView and updateToolbar build the new view on the event dispatch thread. Device,
 * clear and reload events, and program-memory model changes, run the same cycle again, while
 * m_bSkipComboAction keeps programmatic combo edits from re-entering it.
 */
package com.microchip.mplab.ipe.debugger.ui;

import com.microchip.crownking.edc.Region;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.common.ComponentItemData;
import com.microchip.mplab.nbide.displays.common.StatusBarMessage;
import com.microchip.mplab.nbide.displays.data.ConfigBitsData;
import com.microchip.mplab.nbide.displays.memory.MemoryRegions;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TModelConfigBits;
import com.microchip.mplab.nbide.displays.models.TModelDeviceID;
import com.microchip.mplab.nbide.displays.models.TModelDeviceInfo;
import com.microchip.mplab.nbide.displays.models.TModelFileSymbol;
import com.microchip.mplab.nbide.displays.models.TModelHex;
import com.microchip.mplab.nbide.displays.models.TModelHexData;
import com.microchip.mplab.nbide.displays.models.TModelHexExternal;
import com.microchip.mplab.nbide.displays.models.TModelHexExternalARM32;
import com.microchip.mplab.nbide.displays.models.TModelHexLinear;
import com.microchip.mplab.nbide.displays.models.TModelHexPartition;
import com.microchip.mplab.nbide.displays.models.TModelProgBase;
import com.microchip.mplab.nbide.displays.models.TModelProgExternal;
import com.microchip.mplab.nbide.displays.models.TModelProgMemory;
import com.microchip.mplab.nbide.displays.models.TModelProgPSVMixed;
import com.microchip.mplab.nbide.displays.models.TModelProgSymbol;
import com.microchip.mplab.nbide.displays.models.TModelProgSymbolPartition;
import com.microchip.mplab.nbide.displays.models.TModelProgramExternalARM32;
import com.microchip.mplab.nbide.displays.models.TModelSFRPeripheral;
import com.microchip.mplab.nbide.displays.models.TModelUserID;
import com.microchip.mplab.nbide.displays.models.TModelUserID2;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.ClearMemoryEvent;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;
import com.microchip.mplab.ipelib.common.ReloadMemoryEvent;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.w3c.dom.Node;

/**
 * PERSISTENCE_NEVER keeps the window system from saving and restoring this component, so the combo
 * positions, cursor cell and font size survive only in the Properties form written by
 * writeProperties and read by readProperties.
 */
@TopComponent.Description(preferredID = ChipMemoryView.PREFERRED_ID,
        persistenceType = TopComponent.PERSISTENCE_NEVER)

@SuppressWarnings("serial")
public final class ChipMemoryView extends TopComponent implements PropertyChangeListener {

    static public final String ICON_PATH = "com/microchip/mplab/ipe/debugger/resources/memory.png";
    private static final Logger log = Logger.getLogger("mdb.logger");
    public final static String PREFERRED_ID = "chipMemoryView";
    /**
     * Both cursors are static and shared by every instance; showSelectedView switches to the wait
     * cursor while it builds a table model and switches back once the model is wired.
     */
    private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private static Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
   String m_PrjFileObjectName = new String();

    Assembly m_Assembly;
    xPIC m_pic;
    xMemoryPartition m_xmp;
    /**
     * Read from the live model in UpdateRegions and passed to TModelProgSymbolPartition the next
     * time a partitioned symbolic program view is built.
     */
    private boolean m_bVerboseLabels;
    private boolean m_bPIC32;
    private boolean m_bARM32;
    private boolean m_bAVR;
    /**
     * Cached by getProgramActivePartition so the next call can tell a switch of active partition
     * under the same mode apart from a change of mode. Both are unset (null and 0) until the first
     * call.
     */
    MultiPartition.MODE m_MemoryPartitionMode;
    int m_nMemoryPartitionNumber;
    /**
     * Cleared the first time UpdateRegions sees a model change that is not a bare partition switch
     * while configuration bits are shown; that one event triggers a full combo rebuild.
     */
    private boolean m_FirstMemoryModelChange = true;
    /**
     * Created lazily by attachProgramMemoryForModelChange and dropped by
     * detachProgramMemoryForModelChange on every SyncDeviceData, so it is attached only while a
     * partitioned view is live.
     */
    private ChipViewMemoryObserver m_ProgramMemoryObserver;
    Family m_Family;
    /**
     * postComboSelected brings this into line with m_Family on each rebuild; before that it is
     * UNKNOWN, or the copied family in the copy constructor.
     */
    Family m_OldFamily;
    SubFamily m_SubFamily;
    /**
     * The table model currently bound to PICVIEW_jXtable. It is null after close, between teardown
     * and rebuild, or when no model kind matched, and each handler tests it with instanceof, so a
     * null model turns those actions into no-ops.
     */
    TModelBase m_modelBase;
    /**
     * A single empty one-column model, created once and reused to blank the table whenever the
     * real model is torn down.
     */
    DefaultTableModel m_tbmDefault;
    ChipMemoryViewPopup m_popup;
    /**
     * Static, so every open view hands the same status bar message object to its table model.
     */
    private static StatusBarMessage m_StatusBarMessage = StatusBarMessage.getDefault();

    /**
     * USE_TEST_MEMORY gates both the Test combo entry and its model branch in showSelectedView.
     * USE_DEV_INFO gates only the Device Information entry in fillComboBoxes.
     */
    boolean USE_TEST_MEMORY = false;
    boolean USE_DEV_INFO = true;
    private boolean isMenuInvoke = false;
    private String selected_from_MenuBar = "";
  
   
    /**
     * Set while code fills or clears the combo boxes. JComboBox fires action events on
     * programmatic adds, removes and selections, and both combo handlers return early while this
     * is true, so rebuilding a combo doesn't start another rebuild.
     */
    boolean m_bSkipComboAction;
    /**
     * Captured when postComboSelected starts and cleared by disableFormatComboBox during the
     * build, so views with no format choice leave the format combo disabled when it is re-enabled.
     */
    boolean m_bFormatEnabled;
    boolean m_bShowFindButton;
    private boolean m_bPrebuiltProject;
    private boolean m_bCompileConf;
    private boolean m_bDebugToolSimulator;
    private boolean m_bDebugToolICD4;
    private boolean m_bStackReadSupported;
    private boolean m_bhasPartitions;
    private boolean m_bhas18External;
    private boolean m_ModelKindExternal;
    private boolean m_bHasFPU;

    /**
     * The memory combo stores these ordinals as item data, and showSelectedView compares them
     * through ordinal() within the same run. Persisted indices are combo positions, not these
     * ordinals.
     */
    public enum eMemoryKind {

        eMemFileReg, eMemProgram, eMemExecution, eMemFlashExecution,
        eMemExternalEBI, eMemExternalSQI, eMemExternalDDR, eMemSPIFlash,
        eMemSFR, eMemNMMR, eMemPeriph, eMemConfig, eMemUserID, eMemEEPROM, eMemFlashData,
        eMemDataFlash, eMemHWStack, eMemLinearData, eMemAll32, eMemDevInfo, eMemTest,
        eUnspecified, eMemDeviceID, eMemOTPFuse, eMemExternalSector, eMemLast
    };

    /**
     * Ordinals of these constants are the item data of format combo entries; showSelectedView and
     * updateToolbar branch on them.
     */
    private enum eFormat {

        eFmtSelect, eFmtHex, eFmtSymbol, eFmtSFRAll, eFmtPeriphSFR, eFmtPeriphHex, eFmtCPUAll,
        eFmtCPUonly, eFmtFPUonly, eFmtDMAData, eFmtXY, eFmtPSVData, eFmtPSVMixed,
        eFmtData, eFmtCode, eFmtConfig, eFmtConfigRegions, eFMTUserID, eFmtUserIDLegacy, eFmtLast
    }

    /**
     * The ordinal of one of these is what m_nMenuAdjust holds and what writeProperties saves under
     * "menuadjust", so reordering the constants changes the meaning of saved values.
     */
    private enum eMenuAdjust {

        eMenuAdjustNone, eMenuAdjustEEPROM, eMenuAdjustDevInfo, eMenuAdjustHWStack, eMenuAdjustConfigMEC, eMenuAdjustLast
    }
    /**
     * Static, so a size read back from any view's model becomes the starting size for every view
     * built afterwards.
     */
    public static int m_FontSize = 12;  // Initial font size.


    /**
     * Cell restored from properties, -1 meaning none. showSelectedView consumes the values once
     * and then resets both to -1.
     */
    public int m_nPersistRow = -1;
    public int m_nPersistCol = -1;

    /**
     * Set by getDCRRegisterPrefixes when the register map has alternate DCR entries. Together with
     * m_PIC32DCRPrefixes it decides which region choices fillFormatComboBox offers for
     * configuration bits.
     */
    private boolean m_bhasPIC32DCRRegisterPrefixes;
    ArrayList<String> m_PIC32DCRPrefixes = new ArrayList<>();


    /**
     * Reset to none at the start of each fillComboBoxes and raised there by the EEPROM, device
     * info and MEC branches. setDefaultComboIndices reads it only when no device is loaded.
     */
    public int m_nMenuAdjust = eMenuAdjust.eMenuAdjustNone.ordinal();

    /**
     * Positions in the format and memory combos, not enum ordinals. They are persisted as "format"
     * and "memory" and clamped by fillFormatComboBox before use.
     */
    private int m_nFormatIndex;
    private int m_nMemoryIndex;

    /**
     * Cursor cell copied from another view by the copy constructor; showSelectedView applies it to
     * each model it builds when it is non-null.
     */
    private TCellPos startpos = null;
    private SharedData sharedData;
    /**
     * The renderer and this selection model act together as an enabled-item set: index i of the
     * memory combo is selectable only if i is in the selection. model_enable_index is the next
     * combo position, so it must restart at 0 whenever the combo is emptied.
     */
    private EnabledComboBoxRenderer enableRenderer = new EnabledComboBoxRenderer();
    private DefaultListSelectionModel model = new DefaultListSelectionModel();
    private int model_enable_index = 0;

    /**
     * True after a ReloadMemoryEvent and false after device or clear events. With it set,
     * showSelectedView enables the Program button on configuration bit views.
     */
    private boolean memReload = false;

    /**
     * Default construction has no device yet, because m_pic is still null, so
     * setDefaultComboIndices takes its no-device branch. With menu adjust at none and kind
     * eUnspecified, it ends at memory index 5 and format index 1.
     */
    public ChipMemoryView() {
        initComponents();
        enableRenderer.setEnabledItems(model);
        PICVIEW_cmb_Memory.setRenderer(enableRenderer);
        PICVIEW_cmb_Format.setVisible(false);
        PICVIEW_lbl_Format.setVisible(false);
        sharedData = SharedData.getSingletonObject();
        m_Assembly = sharedData.getAssemblySession();

        jToolBar1.setVisible(false);
        setName(NbBundle.getMessage(ChipMemoryView.class, "CTL_ChipMemoryView"));
        setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "HINT_ChipMemoryView"));
        putClientProperty("print.printable", Boolean.TRUE);
        m_Family = m_OldFamily = Family.UNKNOWN;
        m_SubFamily = SubFamily.UNKNOWN;
        setDefaultComboIndices(eMemoryKind.eUnspecified);  // Assume not previous user preferences
    }

    /**
     * Opens on a chosen memory kind. selectedText becomes selected_from_MenuBar, which
     * fillComboBoxes later matches by exact item text to preselect the memory combo.
     */
    public ChipMemoryView(eMemoryKind kind, String selectedText) {
        int menuKindPresenterIndex = 0;
        selected_from_MenuBar = selectedText;
        menuKindPresenterIndex = selectedText.indexOf(selectedText);
        initComponents();
        PICVIEW_cmb_Format.setVisible(false);
        PICVIEW_lbl_Format.setVisible(false);        
        sharedData = SharedData.getSingletonObject();
        enableRenderer.setEnabledItems(model);
        PICVIEW_cmb_Memory.setRenderer(enableRenderer);
        m_Assembly = sharedData.getAssemblySession();
        setName(NbBundle.getMessage(ChipMemoryView.class, "CTL_ChipMemoryView"));
        setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "HINT_ChipMemoryView"));
        putClientProperty("print.printable", Boolean.TRUE);
        m_Family = m_OldFamily = Family.UNKNOWN;
        m_SubFamily = SubFamily.UNKNOWN;
        if (m_Assembly != null) {
            m_pic = sharedData.getAssemblySession().GetDevice();
            if (m_pic instanceof xPIC) {
                m_Family = m_pic.getFamily();
                m_SubFamily = m_pic.getSubFamily();
            }
        }
        // The main partition stays null when no device is loaded, and later steps test m_xmp
        // before using it.
        m_xmp = (m_pic != null) ? m_pic.getMainPartition() : null;
        // Called only after the family and subfamily are known, because the index it picks depends
        // on them.
        setDefaultComboIndices(kind);
        // Docks into the window system's "output" mode when that mode exists; otherwise the window
        // keeps its default placement.
        Mode m = WindowManager.getDefault().findMode("output");
        if (m != null) {
          m.dockInto(this);
        }
        PICVIEW_btn_ReadDevice.setVisible(false);
        PICVIEW_btn_ProgramDevice.setVisible(false);
    }
  
    
    /**
     * Copies the family, combo positions and cursor cell of another view. The original must have a
     * live m_modelBase, since its current position is read here.
     */
    public ChipMemoryView(ChipMemoryView original) {
        initComponents();
        enableRenderer.setEnabledItems(model);
        PICVIEW_cmb_Memory.setRenderer(enableRenderer);
        sharedData = SharedData.getSingletonObject();
        m_Assembly = sharedData.getAssemblySession();
        setName(NbBundle.getMessage(ChipMemoryView.class, "CTL_ChipMemoryView"));
        setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "HINT_ChipMemoryView"));
        putClientProperty("print.printable", Boolean.TRUE);
        m_Family = m_OldFamily = original.m_Family; 
        m_SubFamily = original.m_SubFamily; 
        m_nMemoryIndex = original.m_nMemoryIndex;
        m_nFormatIndex = original.m_nFormatIndex;
        startpos = original.m_modelBase.getCurrentPosition();
    }



    /**
     * Restores what writeProperties saved. Integer.valueOf throws NumberFormatException on a
     * missing or non-numeric value, and only "fontsize" catches it, so a bad value for any other
     * key propagates to the caller.
     */
    void readProperties(Properties p) {
        String version = p.getProperty("version");


        m_nFormatIndex = Integer.valueOf(p.getProperty("format"));
        m_nMemoryIndex = Integer.valueOf(p.getProperty("memory"));
        m_nPersistRow = Integer.valueOf(p.getProperty("row"));
        m_nPersistCol = Integer.valueOf(p.getProperty("col"));
        // An older property set without "fontsize" gives null here, which Integer.valueOf rejects,
        // leaving the static default in place.
        try {
            m_FontSize = Integer.valueOf(p.getProperty("fontsize"));
        } catch (NumberFormatException e) {
              // Do nothing;  m_FontSize already initialized
        }
        m_nMenuAdjust = Integer.valueOf(p.getProperty("menuadjust"));
    }

    /**
     * Refreshes the row, column and font size from the live model before saving, so the saved cell
     * is the cursor position at save time. Without a model, the last persisted values are written,
     * which can be -1.
     */
    void writeProperties(Properties p) {
        if (m_modelBase instanceof TModelBase) {
            TCellPos pos = m_modelBase.getCurrentPosition();
            m_nPersistRow = pos.row;
            m_nPersistCol = pos.col;
            // The font size is taken only when the user changed it in the table, so an untouched
            // view doesn't overwrite a size another view set.
            if (m_modelBase.getTableFontSizeChanged()) {
                m_FontSize = m_modelBase.getTableFontSize();
            }

        }
        p.setProperty("version", "1.0");
        p.setProperty("format", Integer.toString(m_nFormatIndex));
        p.setProperty("memory", Integer.toString(m_nMemoryIndex));
        p.setProperty("row", Integer.toString(m_nPersistRow));
        p.setProperty("col", Integer.toString(m_nPersistCol));
        p.setProperty("fontsize", Integer.toString(m_FontSize));
        p.setProperty("menuadjust", Integer.toString(m_nMenuAdjust));
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Listens before the first sync so device events during the initial build are not missed. It
     * then syncs, fills both combos and builds the first view, in that order, since each step
     * reads what the previous one set.
     */
    @Override
    public void componentOpened() {
        isMenuInvoke = true;
        ChangeEventHandler.addPropertyChangeListener(this);
        SyncDeviceData(); 
        fillComboBoxes(); 
        postComboSelected();    
    }

    /**
     * Releases the popup and model so their memory can be reclaimed. The table is first pointed at
     * the empty default model, so it doesn't keep rendering a de-initialised model, and the font
     * size is saved first so the next view reuses it.
     */
    @Override
    public void componentClosed() {
        m_popup = null; // Allow memory to be freed
        PICVIEW_jXtable.removeAll();
        setupDefaultTableModel();
        if (m_modelBase instanceof TModelBase) {
            if (m_modelBase.getTableFontSizeChanged()) {
                m_FontSize = m_modelBase.getTableFontSize();
            }
            m_modelBase.deInit();
            m_modelBase = null;
        }

    }

    /**
     * Tells the model it is visible, then resyncs device data in case it changed while hidden.
     * Region-dependent row headers are refreshed only for partitioned or external-code devices.
     */
    @Override
    protected void componentShowing() {
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.updateTCShowing(true);
        }
        SyncDeviceData();
        if ((m_bhasPartitions) || (m_bhas18External)) {
            UpdateRegions();
        }
    }

    @Override
    protected void componentHidden() {
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.updateTCShowing(false);
        }
    }
    
    /**
     * Only program-style models (TModelProgBase) can center on the debug location; any other
     * model, or none, does nothing.
     */
    public void focusCursorAtPC()
    {
        if ((Object) m_modelBase instanceof TModelProgBase)
        {
            m_modelBase.menuCenterDebugLocation();
        }
    }

    /**
     * A DeviceChangeEvent rebuilds the model only when the device name changed. A ClearMemoryEvent
     * always refills and rebuilds. A ReloadMemoryEvent rebuilds with memReload set, so
     * configuration bit views offer Program.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ((Object) evt instanceof DeviceChangeEvent) {
            // Device changed
            memReload = false;
            // The name is read from the assembly cached before SyncDeviceData replaces it, then
            // compared without case to the newly synced device's name.
            String devBeforeChange = m_Assembly.GetDeviceName();
            SyncDeviceData();
            // Switching to a different device tears down the model before refilling the combos, so
            // no model built for the old device keeps running against the new one.
            if (!devBeforeChange.equalsIgnoreCase(m_pic.getName())) {
                setupDefaultTableModel();                
                if (m_modelBase instanceof TModelBase) {
                    if (m_modelBase.getTableFontSizeChanged()) {
                        m_FontSize = m_modelBase.getTableFontSize();
                    }
                    m_modelBase.deInit();
                    m_modelBase = null;
                }
                // After teardown the combos are refilled first, because postComboSelected builds
                // the view from whatever they then select.
                fillComboBoxes();
                postComboSelected();
            } else {
                // Same device: only the item list and enabled states are refreshed; the current
                // table model stays.
                fillComboBoxes();
            }
        }
        if ((Object) evt instanceof ClearMemoryEvent) {
            memReload = false;
            fillComboBoxes();
            postComboSelected();
        }
        
        if ((Object) evt instanceof ReloadMemoryEvent)
        {
            memReload = true;
            postComboSelected();
            // Runs after postComboSelected. When that call completes on the dispatch thread, this
            // re-enables the table and Program button that the toolbar setup left disabled.
            if((m_bAVR || m_bARM32) && checkForProductionEditing())
            {
                PICVIEW_jXtable.setEnabled(true);
                PICVIEW_btn_ProgramDevice.setEnabled(true);
            }
        }
    }

    /**
     * Returns true only when a session and an xPIC device are both present; the capability flags
     * are recomputed only in that case. Any observer left from an earlier build is detached first,
     * and showSelectedView re-attaches it for partitioned devices.
     */
    private boolean SyncDeviceData() {
        boolean bRet = false;
        m_Assembly = sharedData.getAssemblySession();
        if (m_Assembly != null) {
            m_pic = sharedData.getAssemblySession().GetDevice();
            if (m_pic instanceof xPIC) {
                m_Family = m_pic.getFamily();
                m_SubFamily = m_pic.getSubFamily();
            }
            if (m_ProgramMemoryObserver instanceof ChipViewMemoryObserver) {
                detachProgramMemoryForModelChange();
            }
            if (m_Assembly instanceof Assembly && m_pic instanceof xPIC) {

                // A null family is treated as PIC32, which also selects the PIC32 combo layout and
                // the DCR prefix scan below.
                if(m_Family == null)
                    m_Family = Family.PIC32;
                m_bPIC32 = m_Family == Family.PIC32;
                m_bARM32 = m_Family == Family.ARM32BIT;
                m_bAVR = m_Family == Family.AVR;
                m_bHasFPU = m_pic.hasFPU();
                m_xmp = m_pic.getMainPartition();

                // Partitioned means the device exposes at least one partition by id. The active
                // mode and partition are then cached for fillFormatComboBox.
                m_bhasPartitions = !m_pic.getIDOntoPartition().isEmpty();
                if((m_xmp instanceof xMemoryPartition) && m_xmp.hasExternalCode())
                {
                    m_bhas18External = true;
                }

                if (m_bhasPartitions) {
                    getProgramActivePartition();
                }
                // PIC32 section
                if (m_bPIC32) {
                    m_bhasPIC32DCRRegisterPrefixes = getDCRRegisterPrefixes();
                }
                bRet = true;

            }
            m_bDebugToolSimulator = false;
            m_bPrebuiltProject = false;
            m_bCompileConf = false;
        }
        return bRet;
    }

    /**
     * Rebuilds m_PIC32DCRPrefixes from scratch. Each alternate DCR node contributes the
     * "registerprefix" attribute of its parent sector, and duplicates are kept out, so the list
     * holds each prefix once in first-seen order. Returns whether any alternate DCR entries exist.
     */
    public boolean getDCRRegisterPrefixes() {
        m_bhasPIC32DCRRegisterPrefixes = false;
        if (!m_PIC32DCRPrefixes.isEmpty()) {
            m_PIC32DCRPrefixes.clear();
        }
        if (m_xmp instanceof xMemoryPartition) {
            RegisterMap rm = m_xmp.getRegisterMap();
            if (rm instanceof RegisterMap) {
                m_bhasPIC32DCRRegisterPrefixes = !rm.getAddrOntoAltDCR().isEmpty();
                for (Map.Entry<Long, Node> entry : rm.getAddrOntoAltDCR().entrySet()) {
                    Node dcr_node = entry.getValue();
                    // The prefix is an attribute of the enclosing sector node, not of the DCR node
                    // itself.
                    Node sector_node = dcr_node.getParentNode();
                    String registerprefix = m_pic.get(sector_node, "registerprefix");
                    if (!m_PIC32DCRPrefixes.contains(registerprefix)) {
                        m_PIC32DCRPrefixes.add(registerprefix);
                    }
                }
            }
        }
        return m_bhasPIC32DCRRegisterPrefixes;
    }

    /**
     * Returns 0 unless a program-style model is shown. Otherwise it maps the cursor cell to an
     * address through the model.
     */
    public long getProgramMemoryAddressAtCursor() {
        long lAddress = 0;

        if ((Object) m_modelBase instanceof TModelProgBase) {
            TCellPos m_CurrentPos = m_modelBase.getCurrentPosition();
            lAddress = m_modelBase.getAddressFromPos(m_CurrentPos);
            // On PIC32 parts other than PIC32MZ, the address from the table is converted with the
            // model's getVirtualAddress before it is returned.
            if (m_bPIC32 && (m_SubFamily != SubFamily.PIC32MZ)) {
                lAddress = m_modelBase.getVirtualAddress(lAddress);
            }
        }
        return lAddress;
    }

    

    /**
     * Creates the placeholder model on first use only, with zero rows and one blank column, and
     * then binds it to the table. It always returns true.
     */
    protected boolean setupDefaultTableModel() {
        if (!(m_tbmDefault instanceof DefaultTableModel)) {
            m_tbmDefault = new DefaultTableModel();
            m_tbmDefault.setRowCount(0);
            m_tbmDefault.addColumn("");
        }
        if (m_tbmDefault instanceof DefaultTableModel) {
            PICVIEW_jXtable.setModel(m_tbmDefault);
        }
        return true;
    }

    /**
     * removeAllItems fires action events, so the skip flag is held around it. Clearing
     * m_bFormatEnabled keeps postComboSelected from re-enabling the combo after the build.
     */
    protected boolean disableFormatComboBox() {
        m_bSkipComboAction = true;
        PICVIEW_cmb_Format.removeAllItems();
        PICVIEW_cmb_Format.setEnabled(false);
        m_bFormatEnabled = false;
        m_bSkipComboAction = false;
        return true;
    }

    /**
     * Maps a requested memory kind to the combo position it will have. Positions shift when
     * optional entries such as configuration bits, EEPROM or device info are absent. For example,
     * eMemHWStack with both device info and EEPROM present gives 4 + 2 = 6, and with one of them
     * present gives 5.
     */
    protected boolean setDefaultComboIndices(eMemoryKind kind) {
        boolean bConfig = true;
        boolean bDeviceInfo = false;
        boolean bHWStack = false;
        boolean bEEPROM = false;


        // With a device loaded, presence comes from the partition's capabilities; ARM32BIT, MEC
        // and devices without DCR have no configuration bits entry.
        if (m_pic instanceof xPIC) {
            if ((m_Family == Family.ARM32BIT) || (m_SubFamily == SubFamily.MEC)) {
                bConfig = false;
            }
            if (!hasDCR()) {
                bConfig = false;
            }
            xMemoryPartition xmp = m_pic.getMainPartition();
            if (xmp instanceof xMemoryPartition) {
                if (xmp.hasEEData() || xmp.hasFlashData() || xmp.hasDataFlashSpace()) {
                    bEEPROM = true;
                }
                if (xmp.hasDIA() || xmp.hasDCI()) {       // Allow for no device information
                    bDeviceInfo = true;
                }
                if (xmp.hasDeviceID()) {
                }
            }
        } else {
            // Without a device, only the menu adjust value saved by an earlier fill hints at which
            // optional entries exist.
            if (m_nMenuAdjust == eMenuAdjust.eMenuAdjustEEPROM.ordinal()) {
                bEEPROM = true;
            }
            if (m_nMenuAdjust == eMenuAdjust.eMenuAdjustEEPROM.ordinal()) {
                bDeviceInfo = true;
            }
            if (m_nMenuAdjust == eMenuAdjust.eMenuAdjustConfigMEC.ordinal()) {
                bConfig = false;
            }
        }

        // Format index 1 chooses the second format entry for program and execution kinds. Kinds
        // that set no format index keep the current value, which fillFormatComboBox clamps later.
        switch (kind) {
            case eMemProgram:
                m_nMemoryIndex = 0;
                m_nFormatIndex = 1;
                break;
            case eMemExecution:
                m_nMemoryIndex = 1;
                m_nFormatIndex = 1;
                break;
            case eMemPeriph:
            case eMemSFR:
                m_nMemoryIndex = 2;
                break;
            case eMemConfig:
                m_nMemoryIndex = 3;
                break;
            case eMemEEPROM:
            case eMemFlashData:
            case eMemDataFlash:
                m_nMemoryIndex = 4;
                break;
            // Device info sits one position lower when an EEPROM-like entry precedes it: 4 without
            // one, 5 with one.
            case eMemDevInfo:
                m_nMemoryIndex = 4;
                if (bEEPROM) {
                    m_nMemoryIndex = 5;
                }
                break;
            // Without configuration bits, every later entry moves up by one, so eMemNMMR goes from
            // 4 to 3 and the external kinds below drop by one as well.
            case eMemNMMR:
                m_nMemoryIndex = 4;
                if (!bConfig) {
                    m_nMemoryIndex = 3;
                }
                break;
            case eMemExternalEBI:
                m_nMemoryIndex = 5;
                if (!bConfig) {
                    m_nMemoryIndex = 4;
                }
                break;
            case eMemExternalSQI:
                m_nMemoryIndex = 6;
                if (!bConfig) {
                    m_nMemoryIndex = 5;
                }
                break;
            case eMemExternalDDR:
                m_nMemoryIndex = 7;
                if (!bConfig) {
                    m_nMemoryIndex = 6;
                }
                break;
            case eMemSPIFlash:
                m_nMemoryIndex = 5;
                break;
            case eMemHWStack:
                m_nMemoryIndex = 4;
                m_nFormatIndex = 0;
                if (bDeviceInfo && bEEPROM) {
                    m_nMemoryIndex = 6;
                } else if (bDeviceInfo || bEEPROM) {
                    m_nMemoryIndex = 5;
                }
                break;
            // bHWStack is never set true in this method, so this case resolves to index 5 with
            // format index 0.
            case eMemLinearData:
                m_nMemoryIndex = 5;
                m_nFormatIndex = 0;
                if (bDeviceInfo && bEEPROM && bHWStack) {
                    m_nMemoryIndex = 7;
                } else if ((bDeviceInfo || bEEPROM) && bHWStack) {
                    m_nMemoryIndex = 6;
                }
                break;
            case eMemUserID:
                m_nMemoryIndex = 10;
                m_nFormatIndex = 0;  // Default to new format
                break;
            case eMemDeviceID:
                m_nMemoryIndex = 11;
                m_nFormatIndex = 0;
                break;
            case eMemOTPFuse:
                m_nMemoryIndex = 12;
                m_nFormatIndex = 0;
                break;
            case eMemExternalSector:
                m_nMemoryIndex = 13;
                m_nFormatIndex = 0;
                break;
            // eUnspecified and any kind not listed fall back to memory position 5 and format
            // position 1.
            default:
                m_nMemoryIndex = 5;
                m_nFormatIndex = 1;
                break;
        }

        return true;
    }
    // Helper methods
    private String getBundleMessage(String bundleID, String defaultMessage) {
        String msg = new String();
        // A key missing from the bundle falls back to defaultMessage, so each combo label gets
        // text.
        try {
            msg = NbBundle.getMessage(ChipMemoryView.class, bundleID);
        } catch (MissingResourceException ex) {
            msg = defaultMessage;
        }
        return msg;
    }

    /**
     * Empties both combos without the skip flag, so each removal may reach the combo handlers. It
     * always returns true.
     */
    protected boolean clearComboBoxes() {
        PICVIEW_cmb_Memory.removeAllItems();
        PICVIEW_cmb_Format.removeAllItems();
        return true;
    }

    /**
     * Rebuilds the format combo for whichever memory item is selected, treating no selection as
     * item data 0. Configuration and OTP views list region choices, user ID views list standard or
     * legacy layouts, non-32-bit program views list partitions or Hex, and 32-bit families get
     * Data. It ends by clamping and applying m_nFormatIndex.
     */
    protected boolean fillFormatComboBox() {
        m_bSkipComboAction = true;
        Object objMemory = PICVIEW_cmb_Memory.getSelectedItem();
        long itemDataMemory = 0;
        if (objMemory instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objMemory;
            itemDataMemory = cid.getItemData();
        }
        PICVIEW_cmb_Format.removeAllItems();
        String text;
        String extra = "";
        // Configuration and OTP fuse views on a device with DCR get region entries whose extra
        // string, such as "ACTIVE", "first" or "bootcfg", reaches TModelConfigBits through the
        // selected item.
        if ((m_pic != null) && hasDCR() && (itemDataMemory == eMemoryKind.eMemConfig.ordinal() || itemDataMemory == eMemoryKind.eMemOTPFuse.ordinal())) {
            PICVIEW_btn_Paste.setEnabled(false);
            text = getBundleMessage("CTL_Combo_Format_Config_ReadOnly", "Read Only");
            // PIC32 parts with alternate DCR prefixes offer Active and Alternate regions, which
            // makes the combo visible.
            if (m_bPIC32 && m_bhasPIC32DCRRegisterPrefixes) {
                text = getBundleMessage("CTL_Combo_Format_Config_ACTIVE", "Active");
                extra = "ACTIVE";
                PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                text = getBundleMessage("CTL_Combo_Format_Config_ALTERNATE", "Alternate");
                extra = "A";
                PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                // The boot flash entries are added only when more than two distinct prefixes were
                // found. The upper boot entries are added only if their exact prefix exists.
                if (m_PIC32DCRPrefixes.size() > 2) {      // Add split boot regions, if present
                    text = getBundleMessage("CTL_Combo_Format_Config_AUBA", "Alt Upper Boot");
                    extra = "AUBA";
                    if (m_PIC32DCRPrefixes.contains(extra)) {
                        PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                    }
                    text = getBundleMessage("CTL_Combo_Format_Config_UBA", "Upper Boot");
                    extra = "UBA";
                    if (m_PIC32DCRPrefixes.contains(extra)) {
                        PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                    }

                    text = getBundleMessage("CTL_Combo_Format_Config_BF1", "Boot Flash 1");
                    extra = "BF1";
                    PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                    text = getBundleMessage("CTL_Combo_Format_Config_ABF1", "Alt Boot Flash 1");
                    extra = "ABF1";
                    PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                    text = getBundleMessage("CTL_Combo_Format_Config_BF2", "Boot Flash 2");
                    extra = "BF2";
                    PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                    text = getBundleMessage("CTL_Combo_Format_Config_ABF2", "Alt Boot Flash 2");
                    extra = "ABF2";
                    PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                }
                PICVIEW_cmb_Format.setVisible(true);
            } else if (m_bhasPartitions) {
                if (m_MemoryPartitionMode == MultiPartition.MODE.UNIFIED) {
                    text = getBundleMessage("CTL_Combo_Format_Config_PART_SINGLE", "Single");
                    extra = "only";
                    PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                } else {
                    text = getBundleMessage("CTL_Combo_Format_Config_PART_FIRST", "Partition One");
                    extra = "first";
                    PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                    text = getBundleMessage("CTL_Combo_Format_Config_PART_SECOND", "Partition Two");
                    extra = "second";
                    PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                }
                text = getBundleMessage("CTL_Combo_Format_Config_FBOOT", "FBoot");
                extra = "bootcfg";
                PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
                PICVIEW_cmb_Format.setVisible(true);
            } else {
                // With no region choice, the single entry is labelled Read Only and the format
                // combo stays hidden.
                PICVIEW_cmb_Format.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfig.ordinal()));
            }
        } else if (itemDataMemory == eMemoryKind.eMemDeviceID.ordinal()) {
            text = getBundleMessage("CTL_Combo_Format_UserID_New", "Standard");
            PICVIEW_cmb_Format.addItem(new ComponentItemData(text, eFormat.eFMTUserID.ordinal()));
            PICVIEW_cmb_Format.setVisible(false);
        } else if (itemDataMemory == eMemoryKind.eMemUserID.ordinal()) {
            if ((m_Family == Family.DSPIC30) || ((m_xmp instanceof xMemoryPartition) && m_xmp.hasUserOTP())) {  // Legacy Format
            } else {
                text = getBundleMessage("CTL_Combo_Format_UserID_New", "Standard");
                PICVIEW_cmb_Format.addItem(new ComponentItemData(text, eFormat.eFMTUserID.ordinal()));
                text = getBundleMessage("CTL_Combo_Format_UserID_Legacy", "Legacy");
                PICVIEW_cmb_Format.addItem(new ComponentItemData(text, eFormat.eFmtUserIDLegacy.ordinal()));
            }
            PICVIEW_cmb_Format.setVisible(false);
        } else if (!(m_bPIC32) && !(m_bARM32)) {
            if (m_bhasPartitions) {
                xMemoryPartition XMP = m_pic.getMainPartition();
                if (m_MemoryPartitionMode == MultiPartition.MODE.UNIFIED) {
                    text = "Single";
                    PICVIEW_cmb_Format.addItem(new ComponentItemData(text, eFormat.eFmtHex.ordinal()));
                } else {
                    XMP = (xMemoryPartition) m_pic.getIDOntoPartition().get("first");
                    text = "Partition One";
                    PICVIEW_cmb_Format.addItem(new ComponentItemData(text, eFormat.eFmtHex.ordinal()));

                    XMP = (xMemoryPartition) m_pic.getIDOntoPartition().get("second");
                    text = "Partition Two";
                    PICVIEW_cmb_Format.addItem(new ComponentItemData(text, eFormat.eFmtHex.ordinal()));
                }
                PICVIEW_cmb_Format.setVisible(true);
            } else {
                text = getBundleMessage("CTL_Combo_Format_Hex", "Hex");
                PICVIEW_cmb_Format.addItem(new ComponentItemData(text, eFormat.eFmtHex.ordinal()));
                PICVIEW_cmb_Format.setVisible(false);
            }
        } else {
            // PIC32 and ARM32BIT memories get a single hidden Data entry, which showSelectedView
            // maps to the hex-data models.
            text = getBundleMessage("CTL_Combo_Format_Data", "Data");
            PICVIEW_cmb_Format.addItem(new ComponentItemData(text, eFormat.eFmtData.ordinal()));
            text = getBundleMessage("CTL_Combo_Format_Code", "Code");
            PICVIEW_cmb_Format.setVisible(false);
        }

        // Keeps the saved position inside the new list. For example, a saved index 2 with 1 entry
        // becomes min(2, 0) = 0. With no entries it becomes -1, and setSelectedIndex(-1) leaves
        // nothing selected.
        int formatCount = PICVIEW_cmb_Format.getItemCount();
        m_nFormatIndex = Math.max(0, m_nFormatIndex);
        m_nFormatIndex = Math.min(m_nFormatIndex, formatCount - 1);
        PICVIEW_cmb_Format.setSelectedIndex(m_nFormatIndex);

        m_bSkipComboAction = false;
        return true;
    }

    /**
     * Adds an item and records its position as enabled when allowed. The counter advances in both
     * cases, so it matches the combo index only when items are added through here.
     */
    private void addItem(ComponentItemData cid, Boolean enabled) {
      PICVIEW_cmb_Memory.addItem(cid);
      if(enabled) {
        model.addSelectionInterval(model_enable_index, model_enable_index);
      }
      model_enable_index++;
    }

    /**
     * Rebuilds the memory combo from the device flags and user preferences, then reselects the
     * last chosen item by its text and refreshes the format combo. It returns false, with the
     * combo left empty, when no preferences or no assembly are available.
     */
    protected boolean fillComboBoxes() {
        
        // The enabled set is rebuilt from scratch along with the combo, so positions from the
        // previous device don't carry over.
        model_enable_index = 0;
        model.clearSelection();

        Preferences props = sharedData.getUserParameters();
        if (props == null) {
            return false;
        }
        m_bSkipComboAction = true;

        String text = "";
        String chosenText = "";
        // Reselection is by item text, not position, because the list's positions change with the
        // device.
        if (selected_from_MenuBar != null) {
            chosenText = selected_from_MenuBar;
        }
        PICVIEW_cmb_Memory.removeAllItems();
        // Reset here so that only branches reached on this pass can raise it.
        m_nMenuAdjust = eMenuAdjust.eMenuAdjustNone.ordinal();

        if (!(m_Assembly instanceof Assembly)) {
            PICVIEW_cmb_Format.removeAllItems();

            m_bSkipComboAction = false;
            return false;
        }

        // In this and the later branches, an item is enabled when preference "advMode" is true or
        // its own "Allow view_..." key is true. For example, with advMode false and only "Allow
        // view_config Memory" true, Configuration Bits is selectable while Program Memory is
        // listed greyed out.
        if (m_bPIC32) {
                addItem(new ComponentItemData(getBundleMessage("CTL_Combo_Memory_Program", "Program Memory"), eMemoryKind.eMemProgram.ordinal()),
                    Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_Program Memory", "false")));
              
                addItem(new ComponentItemData(getBundleMessage("CTL_Combo_Memory_PIC32All", "Execution Memory"), eMemoryKind.eMemAll32.ordinal()),
                        Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_Program Memory", "false")));
                
                if (m_xmp != null && m_xmp.hasDeviceID()) {
                    addItem(new ComponentItemData(getBundleMessage("CTL_Combo_Memory_DeviceID", "DeviceID Memory"), eMemoryKind.eMemDeviceID.ordinal()), true);
                }
         
                // On PIC32 the configuration entry is listed only when permitted. MEC parts never
                // list it and record eMenuAdjustConfigMEC instead.
                if (Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_config Memory", "false"))) {
                    
                    if (m_SubFamily == SubFamily.MEC) {
                        m_nMenuAdjust = eMenuAdjust.eMenuAdjustConfigMEC.ordinal();
                    } else {
                        addItem(new ComponentItemData(getBundleMessage("CTL_Combo_Memory_Config", "Configuration Bits"), eMemoryKind.eMemConfig.ordinal()),
                                Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_config Memory", "false")));
                    }
                }

                // External Flash Sector is offered when at least one external instruction region
                // is a FLASH external sector whose access protocol is NONE.
                if (m_xmp instanceof xMemoryPartition && m_xmp.hasExternalInstRegions(false)
                      && (m_xmp.getExternalInstRegions().stream().anyMatch(pred ->
                    new xRegion(pred).isExternalSector(Optional.of(Region.RegionType.FLASH), Optional.empty())
                            && new xRegion(pred).getAccessProtocol().equals(Region.Protocol.NONE)
                      )))
                {
                        addItem(new ComponentItemData(getBundleMessage("CTL_Combo_Memory_External_FLASH_Sector", "External Flash Sector"), eMemoryKind.eMemExternalSector.ordinal()),
                                Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_Ext Memory", "false")));
                }

            } 
            else if (m_bARM32) {
                
                // ARM32BIT always lists Execution Memory as enabled; device ID, OTP fuses and
                // external flash sectors are enabled whenever they are present.
                addItem(new ComponentItemData(getBundleMessage("CTL_Combo_Memory_PIC32All", "Execution Memory"), eMemoryKind.eMemAll32.ordinal()), true);
                
                addItem(new ComponentItemData(getBundleMessage("CTL_Combo_Memory_Config", "Configuration Bits"), eMemoryKind.eMemConfig.ordinal()),
                        Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_config Memory", "false")));
                
                if (m_xmp != null && m_xmp.hasDeviceID()) {
                    text = getBundleMessage("CTL_Combo_Memory_DeviceID", "DeviceID Memory");
                    addItem(new ComponentItemData(text = getBundleMessage("CTL_Combo_Memory_DeviceID", "DeviceID Memory"), eMemoryKind.eMemDeviceID.ordinal()), true);
                }
                if (Optional.ofNullable(m_pic).isPresent() && hasOTPFuseConfig()) {
                    text = getBundleMessage("CTL_Combo_Memory_OTP", "OTP Fuses");
                    addItem(new ComponentItemData(text = getBundleMessage("CTL_Combo_Memory_OTP", "OTP Fuses"), eMemoryKind.eMemOTPFuse.ordinal()), true);
                }
                if (Optional.ofNullable(m_pic).isPresent() && hasDCR()) {
                    text = getBundleMessage("CTL_Combo_Memory_Config", "Configuration Bits");
                    PICVIEW_cmb_Memory.addItem(new ComponentItemData(text, eMemoryKind.eMemConfig.ordinal()));
                }
                    if (m_xmp instanceof xMemoryPartition && m_xmp.hasExternalInstRegions(false)
                      && (m_xmp.getExternalInstRegions().stream().anyMatch(pred ->
                    new xRegion(pred).isExternalSector(Optional.of(Region.RegionType.FLASH), Optional.empty())
                            && new xRegion(pred).getAccessProtocol().equals(Region.Protocol.NONE)
                      ))) {                        
                            addItem(new ComponentItemData(getBundleMessage("CTL_Combo_Memory_External_FLASH_Sector", "External Flash Sector"), eMemoryKind.eMemExternalSector.ordinal()), true);
                }
                
            } else {
            
               // Program memory is omitted for the HCS, SEE and SST subfamilies and when the
               // session has no ProgramMemory in its lookup.
               if (m_pic != null && m_pic.getSubFamily() != SubFamily.HCS && m_pic.getSubFamily() != SubFamily.SEE && m_pic.getSubFamily() != SubFamily.SST && m_xmp != null) {
                    MemoryModel mem = (MemoryModel) sharedData.getAssemblySession().getLookup().lookup(ProgramMemory.class);
                    if (mem != null) {
                        addItem(new ComponentItemData(getBundleMessage("CTL_Combo_Memory_Program", "Program Memory"), eMemoryKind.eMemProgram.ordinal()),
                                Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_Program Memory", "false")));
                    }
                }

                MemoryModel mem = (MemoryModel) sharedData.getAssemblySession().getLookup().lookup(ConfigurationBits.class);
                // A NullPointerException while adding this entry is caught and the entry simply
                // isn't listed.
                try {
                    // AVR parts list configuration bits even when the session has no
                    // ConfigurationBits memory.
                    if (mem != null || m_bAVR) {
                        addItem(new ComponentItemData(getBundleMessage("CTL_Combo_Memory_Config", "Configuration Bits"), eMemoryKind.eMemConfig.ordinal()),
                                Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_config Memory", "false")));
                    
                    }
                }catch (NullPointerException e){}

                if (m_xmp instanceof xMemoryPartition) {
                    if (Optional.ofNullable(m_pic).isPresent() && hasOTPFuseConfig()) {
                        text = getBundleMessage("CTL_Combo_Memory_OTP", "OTP Fuses");
                        addItem(new ComponentItemData(text, eMemoryKind.eMemOTPFuse.ordinal()),
                                Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_OTPconfig Memory", "false")));
                    }
                    // At most one of EEPROM, Flash Data or Data Flash is listed, checked in that
                    // order. Each raises the menu adjust to EEPROM so setDefaultComboIndices knows
                    // a slot exists. Data Flash is listed only for AVR.
                    if (m_xmp.hasEEData()) {
                        m_nMenuAdjust = eMenuAdjust.eMenuAdjustEEPROM.ordinal();
                        if (m_bAVR) {
                            text = getBundleMessage("CTL_Combo_Memory_AVR_EEPROM", "EEPROM Memory");
                        } else {
                            text = getBundleMessage("CTL_Combo_Memory_EEPROM", "EEPROM");
                        }
                        addItem(new ComponentItemData(text, eMemoryKind.eMemEEPROM.ordinal()),
                                Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_EEPROM Memory", "false")));
                    } else if (m_xmp.hasFlashData()) {
                        m_nMenuAdjust = eMenuAdjust.eMenuAdjustEEPROM.ordinal();
                        text = getBundleMessage("CTL_Combo_Memory_FlashData", "Flash Data");
                        addItem(new ComponentItemData(text, eMemoryKind.eMemFlashData.ordinal()), true);
                    } else if (m_xmp.hasDataFlashSpace()) {
                        m_nMenuAdjust = eMenuAdjust.eMenuAdjustEEPROM.ordinal();
                        if (m_bAVR) {
                            text = getBundleMessage("CTL_Combo_Memory_AVR_EEPROM", "EEPROM Memory");
                            addItem(new ComponentItemData(text, eMemoryKind.eMemDataFlash.ordinal()), true);
                        }
                    }
                    // Device information is listed only in advanced mode and only when the part
                    // has DCI or DIA data.
                    if (USE_DEV_INFO && (m_xmp.hasDCI() || m_xmp.hasDIA()) && Boolean.parseBoolean(props.get("advMode", "false"))) {
                        m_nMenuAdjust = eMenuAdjust.eMenuAdjustEEPROM.ordinal();
                        text = getBundleMessage("CTL_Combo_Memory_DevInfo", "Device Information");
                        addItem(new ComponentItemData(text, eMemoryKind.eMemDevInfo.ordinal()), true);
                    }
                }

                if (m_xmp != null && m_xmp.hasDeviceID()) {
                    text = getBundleMessage("CTL_Combo_Memory_DeviceID", "DeviceID Memory");
                    addItem(new ComponentItemData(text, eMemoryKind.eMemDeviceID.ordinal()), true);
                }

            }

        // Add User ID / User OTP entry
        if ((m_bPIC32 && !m_bARM32) || (m_xmp instanceof xMemoryPartition) && (m_xmp.hasUserOTP() || m_xmp.hasUserID())) {
            // The && binds tighter than ||, so PIC32 parts always get this entry and the
            // partition's user OTP or user ID flags decide it for all other families.
            if (m_xmp instanceof xMemoryPartition && m_xmp.hasUserOTP()) {
                text = getBundleMessage("CTL_Combo_Memory_UserOTP", "User OTP");
            } else {
                text = getBundleMessage("CTL_Combo_Memory_UserID", "User ID");
            }

            addItem(new ComponentItemData(text, eMemoryKind.eMemUserID.ordinal()),
                    Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_UserID Memory", "false")));
        }

        // USE_TEST_MEMORY is false on construction, so this entry appears only if that field has
        // been changed.
        if (USE_TEST_MEMORY && !(m_bPIC32) && m_xmp instanceof xMemoryPartition && m_xmp.hasTestMemory()) {
            text = getBundleMessage("CTL_Combo_Memory_Test", "Test..");
            addItem(new ComponentItemData(text, eMemoryKind.eMemTest.ordinal()),
                    Boolean.parseBoolean(props.get("advMode", "false")));
        }

        int memoryCount = PICVIEW_cmb_Memory.getItemCount();
        // Sizing the drop-down to the item count shows every memory kind without a scrollbar.
        PICVIEW_cmb_Memory.setMaximumRowCount(memoryCount);
        // -1 means the remembered text isn't in the new list. The selection then stays on the
        // first item added, which JComboBox selects automatically when its list was empty.
        int memIndex = getItemIndexByName(chosenText);
        if (memIndex != -1)
        {
            PICVIEW_cmb_Memory.setSelectedIndex(memIndex);
        }
        isMenuInvoke = false;
        // Runs after the memory selection is settled, because the format entries depend on the
        // selected memory kind.
        fillFormatComboBox();

        m_bSkipComboAction = false;
        return true;
    }

     /***  
       * @param nm Name of the item to be searched
       * @return Index that contains the item that is searched 
      ***/ 
    private int getItemIndexByName(String nm){
        int retVal = -1;
        for(int iL=0; iL<PICVIEW_cmb_Memory.getItemCount();iL++){
            // The match is exact and case-sensitive on toString(), and the first match wins.
            if(PICVIEW_cmb_Memory.getItemAt(iL).toString().compareTo(nm) == 0){
                retVal = iL;
                break;
            }   
        }

        return retVal;
    }
    /**
     * Tears down the current model and hides the table, then builds the new view, toolbar and tab
     * title on the dispatch thread. Both combos stay disabled until that work finishes, so a user
     * can't start a second build halfway through. Returns false without building when there is no
     * assembly.
     */
    private boolean postComboSelected() {
        if (m_Family != m_OldFamily) {
            m_OldFamily = m_Family;
        }
        // The table is pointed at the placeholder before deInit, so it never renders a model that
        // has been de-initialised.
        setupDefaultTableModel();
        if (m_modelBase instanceof TModelBase) {
            if (m_modelBase.getTableFontSizeChanged()) {
                m_FontSize = m_modelBase.getTableFontSize();
            }
            m_modelBase.deInit();
            m_modelBase = null;
        }
        if (!(m_Assembly instanceof Assembly)) {

            return false;
        }
        jToolBar1.setVisible(false);
        m_bFormatEnabled = true;
        // m_bFormatEnabled may be cleared by disableFormatComboBox during the build, and the combo
        // is re-enabled from that flag afterwards.
        PICVIEW_cmb_Format.setEnabled(false); // Reenable at end of delayed invokeLater process
        PICVIEW_cmb_Memory.setEnabled(false); // Reenable at end of delayed invokeLater process
        PICVIEW_jXtable.setVisible(false);
        // On the dispatch thread, the build runs synchronously so the caller sees the finished
        // view. From any other thread it is queued with invokeLater, since Swing components must
        // be touched only on that thread.
        if (EventQueue.isDispatchThread()) {
            // Application is already on the dispatch thread, so dont invoke later!!!
            showSelectedView(); // Refresh the view after any combo selection
            updateToolbar();
            PICVIEW_cmb_Format.setEnabled(m_bFormatEnabled);
            PICVIEW_cmb_Memory.setEnabled(true);
            updateTabTitle();
        } else {
            EventQueue.invokeLater(() -> {
                showSelectedView(); // Refresh the view after any combo selection
                updateToolbar();
                PICVIEW_cmb_Format.setEnabled(m_bFormatEnabled); // Reenable at end of delayed invokeLater process
                PICVIEW_cmb_Memory.setEnabled(true);
                updateTabTitle();
            });
        }
        return true;
    }

    /**
     * The tab name becomes the selected memory item's text, or an empty string with no selection.
     * getHelpCtx later matches on this name.
     */
    private boolean updateTabTitle() {
        String strMemory = new String();
        Object objMemory = PICVIEW_cmb_Memory.getSelectedItem();
        if (objMemory instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objMemory;
            strMemory += cid.toString();
        }

        setName(strMemory);
        return true;
    }

    /**
     * Configures the vertical toolbar for the model just built. Find is hidden for stack and user
     * ID kinds, Filter only for the peripheral SFR format, GoTo for kinds without addressable
     * rows, and Paste shown only for configuration bits and OTP fuses.
     */
    private boolean updateToolbar() {
        jToolBar1.setVisible(true);
        m_bShowFindButton = true;
        TableModelKind.eModelKind kind = TableModelKind.eModelKind.eCLastKind;     // No model yet

        if (m_modelBase instanceof TModelBase) {
            kind = m_modelBase.getTableModelKind();
            // eCLastKind stands for no model, so with no model every toolbar button whose rule
            // depends on model kind behaves as if the kind were unrestricted.
            if ((kind == TableModelKind.eModelKind.eCHWStack) || (kind == TableModelKind.eModelKind.eCUserIDHex) || (kind == TableModelKind.eModelKind.eCUserID)) {
                m_bShowFindButton = false;
            }
        }
        PICVIEW_btn_Find.setEnabled(m_bShowFindButton);
        // Next and Previous stay disabled until a Find dialog has been opened, and the Find
        // handler enables them.
        PICVIEW_btn_FindNext.setEnabled(false);
        PICVIEW_btn_FindPrevious.setEnabled(false);

        boolean bShowFilterButtons = false;
        long nFormatIndex = -1;
        Object objFormat = PICVIEW_cmb_Format.getSelectedItem();
        if (objFormat instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objFormat;
            nFormatIndex = cid.getItemData();
        }
        // The filter buttons depend on the selected format entry, not the model kind. The model
        // kind then only picks their tooltips.
        if (nFormatIndex == eFormat.eFmtPeriphSFR.ordinal()) {
            bShowFilterButtons = true;
        }
        PICVIEW_btn_Filter.setEnabled(bShowFilterButtons);
        PICVIEW_btn_FilterAll.setEnabled(bShowFilterButtons);
        PICVIEW_btn_Filter.setVisible(bShowFilterButtons);
        PICVIEW_btn_FilterAll.setVisible(bShowFilterButtons);
        if (bShowFilterButtons) {
            String tooltipText = "";
            String tooltipTextAll = "";
            if (kind == TableModelKind.eModelKind.eCPeriphPeriph) {
                tooltipText = NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_Filter.toolTipText");
                tooltipTextAll = NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_FilterAll.toolTipText");
            } else if (kind == TableModelKind.eModelKind.eCPeriphSFR) {
                tooltipText = NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_Filter.toolTipTextSFR");
                tooltipTextAll = NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_FilterAll.toolTipTextSFR");
            }

            PICVIEW_btn_Filter.setToolTipText(tooltipText);
            PICVIEW_btn_FilterAll.setToolTipText(tooltipTextAll);
        }
        
        // GoTo is hidden for configuration, OTP, stack, user ID and peripheral views and for the
        // CPU-only and FPU-only formats, where there is no address to jump to.
        boolean bShowGoToButton = (kind != TableModelKind.eModelKind.eCCfgBits) && (kind != TableModelKind.eModelKind.eCOTPFuses) && (kind!= TableModelKind.eModelKind.eCHWStack) && (kind != TableModelKind.eModelKind.eCUserID) && (kind != TableModelKind.eModelKind.eCPeriphPeriph)
                && (kind!= TableModelKind.eModelKind.eCUserIDHex) && (nFormatIndex != eFormat.eFmtCPUonly.ordinal()) && (nFormatIndex != eFormat.eFmtFPUonly.ordinal());
        PICVIEW_btn_GoTo.setVisible(bShowGoToButton);
        addRefreshButton();
        boolean bShowPasteSource = (kind == TableModelKind.eModelKind.eCCfgBits) || (kind == TableModelKind.eModelKind.eCOTPFuses);
        PICVIEW_btn_Paste.setVisible(bShowPasteSource);
        return true;
    }
  
    
  /**
   * A hardware stack model gets the refresh button and returns early. Program, EEPROM, flash data,
   * configuration and OTP kinds get read/program buttons, after which refresh is hidden and
   * disabled.
   */
  private void addRefreshButton() {
    if (m_modelBase instanceof TModelBase) {
      TableModelKind tmk = m_modelBase.getTableKind();
      if (tmk instanceof TableModelKind) {
        TableModelKind.eModelKind modelKind = tmk.getModelKind();
        if (modelKind == TableModelKind.eModelKind.eCHWStack) {
            SetupRefreshButtonUsingTableModel(modelKind);
            return;
        } 
        else if (tmk.isModelKindProg() ||
               modelKind == TableModelKind.eModelKind.eCEEPROM ||
               modelKind == TableModelKind.eModelKind.eCFlashData ||
               modelKind == TableModelKind.eModelKind.eCDataFlash ) {
          SetupReadAndProgramDeviceButtons(modelKind);
        }
        else if ((modelKind == TableModelKind.eModelKind.eCCfgBits)
                 || (modelKind == TableModelKind.eModelKind.eCOTPFuses)) {
           SetupReadAndProgramDeviceButtons(modelKind);
         }
      }
    }
    PICVIEW_btn_Refresh.setEnabled(false);
    PICVIEW_btn_Refresh.setVisible(false);
  }

    /**
     * Hides and disables both device buttons first, so kinds not matched below end with neither
     * shown. The action command set here is what the Read handler switches on.
     */
    private void SetupReadAndProgramDeviceButtons(TableModelKind.eModelKind kind) {
        PICVIEW_btn_ReadDevice.setEnabled(false);
        PICVIEW_btn_ReadDevice.setVisible(false);
        PICVIEW_btn_ProgramDevice.setEnabled(false);
        PICVIEW_btn_ProgramDevice.setVisible(false);

        // ARM32BIT and AVR use a read-modify-write flow. Configuration bits get a config read and
        // a disabled Program button, and symbolic or hex program views get an execution-memory
        // read. Every other family gets a single upload-image Read button.
        if (configBitsReadModifyWriteSupportRequired()) {
            if (kind == TableModelKind.eModelKind.eCCfgBits) {
                PICVIEW_btn_ReadDevice.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_ReadDevice.toolTipText"));
                PICVIEW_btn_ReadDevice.setActionCommand(SharedData.PredefinedType.READ_CONFIG_MEMORY.name());
                PICVIEW_btn_ReadDevice.setEnabled(true);
                PICVIEW_btn_ReadDevice.setVisible(true);

                PICVIEW_btn_ProgramDevice.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_ProgramDevice.toolTipText"));
                PICVIEW_btn_ProgramDevice.setVisible(true);
                // Program stays disabled here. The reload handler enables it after a device read
                // when editing is allowed.
                PICVIEW_btn_ProgramDevice.setEnabled(false);
            } else if (kind == TableModelKind.eModelKind.eCProgSym || kind == TableModelKind.eModelKind.eCProgHex) {
                PICVIEW_btn_ReadDevice.setToolTipText(NbBundle.getMessage(this.getClass(), "ChipMemoryView.PICVIEW_btn_ReadDeviceProgMem.toolTipText"));
                PICVIEW_btn_ReadDevice.setActionCommand(SharedData.PredefinedType.READ_EXECUTION_MEMORY.name());
                PICVIEW_btn_ReadDevice.setEnabled(true);
                PICVIEW_btn_ReadDevice.setVisible(true);
            }
        } else {
            PICVIEW_btn_ReadDevice.setToolTipText("Read Device Memory");
            PICVIEW_btn_ReadDevice.setActionCommand(SharedData.PredefinedType.UPLOAD_IMAGE.name());
            PICVIEW_btn_ReadDevice.setEnabled(true);
            PICVIEW_btn_ReadDevice.setVisible(true);
        }

    }

    /**
     * Returns true only for ARM32BIT and AVR. A null family makes the switch throw
     * NullPointerException, which is logged and treated as false.
     */
    private boolean configBitsReadModifyWriteSupportRequired() {
        try {
            switch (m_Family) {
                case ARM32BIT:
                case AVR:
                    return true;
                default:
                    break;
            }
            return false;
        } catch (NullPointerException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            return false;
        }
    }

      /**
       * Leaves the refresh button untouched unless stack reads are supported. Otherwise it shows
       * the button with an icon and tooltip chosen by the root preference
       * OPT_IN_MANUAL_REFRESH_FOR_DEBUG_VIEWS_ENABLED, which defaults to automatic.
       */
      private void SetupRefreshButtonUsingTableModel(TableModelKind.eModelKind kind) {
      if (!(m_bStackReadSupported)) {
        return;     // Allow refresh button to remain disabled and hidden
      }
      PICVIEW_btn_Refresh.setEnabled(true);
      PICVIEW_btn_Refresh.setVisible(true);

      boolean manualRefreshSet = NbPreferences.root().getBoolean("OPT_IN_MANUAL_REFRESH_FOR_DEBUG_VIEWS_ENABLED", false);
      Icon icon;
      if (manualRefreshSet ) {
        //Manual
        icon = ImageUtilities.loadImageIcon("com/microchip/mplab/ipe/debugger/resources/RefreshManual.png", false);  
      }
      else {
        //Auto
        icon = ImageUtilities.loadImageIcon("com/microchip/mplab/ipe/debugger/resources/Refresh.png", false);  
      }
      PICVIEW_btn_Refresh.setIcon(icon);
    
      String tooltip;
      if (manualRefreshSet) {
        tooltip = NbBundle.getMessage(ChipMemoryView.class, "CHIP_Manual_Refresh");
      } else {
        tooltip = NbBundle.getMessage(ChipMemoryView.class, "CHIP_Auto_Refresh");
      }
      PICVIEW_btn_Refresh.setToolTipText(tooltip);

  }
    
    
    /**
     * Turns the selected memory and format item data into a TableModelKind and the matching model
     * class, then wires the popup, status bar, font size and saved position into it. With no
     * assembly, it shows the placeholder table and returns false.
     */
    private boolean showSelectedView() {

        
        PICVIEW_btn_ReadDevice.setVisible(false);
        // The Program button is shown here only after a reload and only when the last chosen
        // memory item's text is exactly "Configuration Bits". updateToolbar runs after this and
        // may change both buttons again.
        if(memReload && selected_from_MenuBar.equals("Configuration Bits"))
        {
            PICVIEW_btn_ProgramDevice.setVisible(true);
        }
        else
        {
            PICVIEW_btn_ProgramDevice.setVisible(false);
        }
        
        Object objFormat = PICVIEW_cmb_Format.getSelectedItem();
        long itemDataFormat = -1;
        Object objMemory = PICVIEW_cmb_Memory.getSelectedItem();
        long itemDataMemory = -1;
        if (objFormat instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objFormat;
            itemDataFormat = cid.getItemData();
        }
        if (objMemory instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objMemory;
            itemDataMemory = cid.getItemData();
        }

        // With no memory selection the combos are refilled, and with no format selection only the
        // format combo is. The item data read above is not read again afterwards.
        if (itemDataMemory == -1) {
            fillComboBoxes();  // COMBO ACTION!
        } else if (itemDataFormat == -1) {
            fillFormatComboBox();  // COMBO ACTION!
        }

        if (!(m_Assembly instanceof Assembly)) {
            setupDefaultTableModel();
            return false;
        }
        super.setCursor(waitCursor);
        m_popup = null; // Allow memory to be freed

        // Each build gets a fresh TableModelKind, and every branch below sets its kind before
        // constructing a model.
        TableModelKind tableKind = new TableModelKind();

        // File register views use the data models on ARM32BIT and the classic hex or symbolic
        // models on other families.
        if (itemDataMemory == eMemoryKind.eMemFileReg.ordinal()) {
            if ((itemDataFormat == eFormat.eFmtHex.ordinal()) || (itemDataFormat == eFormat.eFmtData.ordinal())) {
                if (m_bARM32) {
                    tableKind.setModelKind(TableModelKind.eModelKind.eCFileHex);
                    m_modelBase = new TModelHexData(PICVIEW_jXtable, m_Assembly, tableKind);
                } else {
                    tableKind.setModelKind(TableModelKind.eModelKind.eCFileHex);
                    m_modelBase = new TModelHex(PICVIEW_jXtable, m_Assembly, tableKind);
                }
            } else if (itemDataFormat == eFormat.eFmtCode.ordinal()) {
                if (m_bARM32) {
                    tableKind.setModelKind(TableModelKind.eModelKind.eCFileCode);
                    m_modelBase = new TModelProgMemory(PICVIEW_jXtable, m_Assembly, tableKind);
       
                
                } else {
                    tableKind.setModelKind(TableModelKind.eModelKind.eCFileCode);
                    m_modelBase = new TModelProgSymbol(PICVIEW_jXtable, m_Assembly, tableKind);
                }
            } else if (itemDataFormat == eFormat.eFmtSymbol.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCFileSym);
                m_modelBase = new TModelFileSymbol(PICVIEW_jXtable, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtXY.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCFileXY);
                m_modelBase = new TModelHex(PICVIEW_jXtable, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtDMAData.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCFileDMA);
                m_modelBase = new TModelHex(PICVIEW_jXtable, m_Assembly, tableKind);
            }
        } else if ((itemDataMemory == eMemoryKind.eMemProgram.ordinal()) || (itemDataMemory == eMemoryKind.eMemSPIFlash.ordinal())) {
            // For program memory, hex and data formats share one layout. Partitioned parts get the
            // partition-aware model, SPI flash parts the data model, and other parts plain hex.
            if ((itemDataFormat == eFormat.eFmtHex.ordinal()) || (itemDataFormat == eFormat.eFmtData.ordinal())) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCProgHex);
                // The kind is set twice: the first value holds for the plain case, and the
                // partition and SPI flash cases overwrite it.
                if (m_bhasPartitions) {
                    tableKind.setModelKind(TableModelKind.eModelKind.eCProgPartitionHex);
                    m_modelBase = new TModelHexPartition(PICVIEW_jXtable, m_Assembly, tableKind);
                } else if(m_xmp.hasSPIFlashMemory()) {
                    tableKind.setModelKind(TableModelKind.eModelKind.eCSPIFlashData);
                    m_modelBase = new TModelHexData(PICVIEW_jXtable, m_Assembly, tableKind);
                } else {
                    m_modelBase = new TModelHex(PICVIEW_jXtable, m_Assembly, tableKind);
                }
            } else if ((itemDataFormat == eFormat.eFmtCode.ordinal()) || (itemDataFormat == eFormat.eFmtSymbol.ordinal())) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCProgSym);
                if (m_bhasPartitions) {
                    tableKind.setModelKind(TableModelKind.eModelKind.eCProgPartitionSym);
                    m_modelBase = new TModelProgSymbolPartition(PICVIEW_jXtable, m_Assembly, tableKind, m_bVerboseLabels);
                } else if(m_xmp.hasSPIFlashMemory()) {
                    tableKind.setModelKind(TableModelKind.eModelKind.eCSPIFlashCode);
                    m_modelBase = new TModelProgMemory(PICVIEW_jXtable, m_Assembly, tableKind);
                } else {
                     m_modelBase = new TModelProgSymbol(PICVIEW_jXtable, m_Assembly, tableKind);
                }
            } else if (itemDataFormat == eFormat.eFmtPSVData.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCProgPSVData);
                m_modelBase = new TModelHex(PICVIEW_jXtable, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtPSVMixed.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCProgPSVMix);
                m_modelBase = new TModelProgPSVMixed(PICVIEW_jXtable, m_Assembly, tableKind);
            }
        } else if (itemDataMemory == eMemoryKind.eMemAll32.ordinal()) {
            // Execution memory on 32-bit parts: Data gives a hex-data table and Code gives a
            // program-memory table.
            if (itemDataFormat == eFormat.eFmtData.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCVNHex);
                m_modelBase = new TModelHexData(PICVIEW_jXtable, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtCode.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCVNSym);
                m_modelBase = new TModelProgMemory(PICVIEW_jXtable, m_Assembly, tableKind);

            }
        } else if (itemDataMemory == eMemoryKind.eMemExternalSector.ordinal()) {
            if (itemDataFormat == eFormat.eFmtData.ordinal()) {
                if(itemDataMemory == eMemoryKind.eMemExternalSector.ordinal()){
                    tableKind.setModelKind(TableModelKind.eModelKind.eCExternalSectorData);
                }
                if (m_bARM32) {
                    m_modelBase = new TModelHexExternalARM32(PICVIEW_jXtable, m_Assembly, tableKind);
                } else {
                    m_modelBase = new TModelHexExternal(PICVIEW_jXtable, m_Assembly, tableKind);
                }
            } else if (itemDataFormat == eFormat.eFmtCode.ordinal()) {
                if(itemDataMemory == eMemoryKind.eMemExternalSector.ordinal()){
                    tableKind.setModelKind(TableModelKind.eModelKind.eCExternalSectorCode);
                }
                if (m_bARM32) {
                    m_modelBase = new TModelProgramExternalARM32(PICVIEW_jXtable, m_Assembly, tableKind);
                } else {
                    m_modelBase = new TModelProgExternal(PICVIEW_jXtable, m_Assembly, tableKind);
                }
            }
        } else if (itemDataMemory == eMemoryKind.eMemEEPROM.ordinal()) {
                // EEPROM, flash data, data flash, device info and linear data have one fixed
                // layout, so the format combo is emptied and disabled for them.
                disableFormatComboBox();
                tableKind.setModelKind(TableModelKind.eModelKind.eCEEPROM);
                m_modelBase = new TModelHex(PICVIEW_jXtable, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemFlashData.ordinal()) {
            disableFormatComboBox();
            tableKind.setModelKind(TableModelKind.eModelKind.eCFlashData);
            m_modelBase = new TModelHex(PICVIEW_jXtable, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemDataFlash.ordinal()) {
            disableFormatComboBox();
            tableKind.setModelKind(TableModelKind.eModelKind.eCDataFlash);
            m_modelBase = new TModelHex(PICVIEW_jXtable, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemDevInfo.ordinal()) {
            disableFormatComboBox();
            tableKind.setModelKind(TableModelKind.eModelKind.eCDevInfo);
            m_modelBase = new TModelDeviceInfo(PICVIEW_jXtable, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemLinearData.ordinal()) {
            disableFormatComboBox();
            tableKind.setModelKind(TableModelKind.eModelKind.eCFileHexLinear);
            m_modelBase = new TModelHexLinear(PICVIEW_jXtable, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemUserID.ordinal()) {
            // dsPIC30 and parts with user OTP show user ID as raw hex with no format choice. Other
            // parts choose between the standard TModelUserID2 and the legacy TModelUserID layout.
            xMemoryPartition xmp = m_pic.getMainPartition();
            if ((m_Family == Family.DSPIC30) || ((xmp instanceof xMemoryPartition) && xmp.hasUserOTP())) {
                disableFormatComboBox();
                tableKind.setModelKind(TableModelKind.eModelKind.eCUserIDHex);
                m_modelBase = new TModelHex(PICVIEW_jXtable, m_Assembly, tableKind);
            } else {
                tableKind.setModelKind(TableModelKind.eModelKind.eCUserID);
                if (itemDataFormat == eFormat.eFMTUserID.ordinal()) {
                    m_modelBase = new TModelUserID2(PICVIEW_jXtable, m_Assembly, tableKind);
                } else {
                    m_modelBase = new TModelUserID(PICVIEW_jXtable, m_Assembly, tableKind);
                }
            }
        } else if (itemDataMemory == eMemoryKind.eMemDeviceID.ordinal()) {
            tableKind.setModelKind(TableModelKind.eModelKind.eCDeviceID);
            m_modelBase = new TModelDeviceID(PICVIEW_jXtable, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemConfig.ordinal()) {
            ComponentItemData cid = null;
            // The selected region entry is passed to the model only when region choices exist,
            // that is partitions or PIC32 alternate prefixes. Otherwise the model receives null.
            if ((m_bhasPartitions || m_bhasPIC32DCRRegisterPrefixes) && objFormat instanceof ComponentItemData) {
                cid = (ComponentItemData) objFormat;
            }
            tableKind.setModelKind(TableModelKind.eModelKind.eCCfgBits);
            // Configuration bits and OTP fuses share TModelConfigBits and differ only in the
            // register filter: ALL_EXCEPT_OTP here, ONLY_OTP below.
            m_modelBase = new TModelConfigBits(PICVIEW_jXtable, m_Assembly, tableKind, cid, PICVIEW_btn_ProgramDevice, ConfigBitsData.ConfigBitsRegisterFilter.ALL_EXCEPT_OTP);
            // On AVR and ARM32BIT with production editing allowed, both device buttons are shown,
            // and Program is enabled only once a reload has happened.
            if((m_bAVR || m_bARM32) && checkForProductionEditing())
            {
                PICVIEW_btn_ReadDevice.setVisible(true);
                PICVIEW_btn_ProgramDevice.setVisible(true);
                if(memReload)
                {
                    PICVIEW_btn_ProgramDevice.setEnabled(true);
                }
                else
                {
                    PICVIEW_btn_ProgramDevice.setEnabled(false);
                }
            } 
        } else if (itemDataMemory == eMemoryKind.eMemOTPFuse.ordinal()) {
            ComponentItemData cid = null;
            tableKind.setModelKind(TableModelKind.eModelKind.eCOTPFuses);
            m_modelBase = new TModelConfigBits(PICVIEW_jXtable, m_Assembly, tableKind, cid, PICVIEW_btn_ProgramDevice, ConfigBitsData.ConfigBitsRegisterFilter.ONLY_OTP);
        } else if (USE_TEST_MEMORY && itemDataMemory == eMemoryKind.eMemTest.ordinal()) {
            if ((itemDataFormat == eFormat.eFmtHex.ordinal())) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCTestHex);
                m_modelBase = new TModelHex(PICVIEW_jXtable, m_Assembly, tableKind);
            } else if ((itemDataFormat == eFormat.eFmtSymbol.ordinal())) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCTestSym);
                m_modelBase = new TModelProgSymbol(PICVIEW_jXtable, m_Assembly, tableKind);
            }
        }

        // A persisted cell is consumed by the first build only. Both values are reset to -1 so
        // later rebuilds don't reuse them.
        if (m_nPersistRow != -1) {
            if (m_modelBase instanceof TModelBase) {
                m_nPersistCol = Math.max(0, m_nPersistCol);
            }
            m_nPersistRow = -1; // One time only;
            m_nPersistCol = -1;
        }

        // Any exception while wiring the new model is discarded, and the table is still made
        // visible with the normal cursor restored.
        try {
            if (m_modelBase instanceof TModelBase) {
                m_popup = new ChipMemoryViewPopup(m_modelBase);
                m_modelBase.setStatusBarMessage(m_StatusBarMessage);
                m_modelBase.setTopComponent(this);
                m_modelBase.setTableFontSize(m_FontSize);
                m_modelBase.updateTCShowing(true);
                // A cell copied from another view is reapplied on every rebuild of this view, not
                // just the first.
                if(startpos != null)
                    m_modelBase.setCurrentPosition(startpos);
                if (m_modelBase.getTableKind().isModelKindExternal()) {
                    m_ModelKindExternal = true;
                }
                // Partitioned parts re-attach the observer here, after SyncDeviceData detached it,
                // so partition switches keep updating this view.
                if (m_bhasPartitions) {
                    attachProgramMemoryForModelChange();
                }
            }
        }catch (Exception e){}

        PICVIEW_jXtable.setVisible(true);
        super.setCursor(defaultCursor);
        return true;
    }

    /**
     * Copies the static font size into the models of the other open views of this class.
     */
    public void UpdateOpenChipMemoryViewFonts() {
        
        Set<TopComponent> tc = TopComponent.getRegistry().getOpened();
        for (TopComponent t : tc) {
            if (t instanceof ChipMemoryView) {       
                if(t != this)
                {
                    ChipMemoryView chipView = (ChipMemoryView) t;
                    if (chipView instanceof ChipMemoryView) {
                        chipView.m_modelBase.setTableFontSize(m_FontSize);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the session has a program memory model. The observer is detached before it
     * is attached, so calling this again doesn't register it twice.
     */
    public boolean attachProgramMemoryForModelChange() {
        boolean bRet = false;
        MemoryModel memModel = (MemoryModel) m_Assembly.getLookup().lookup(ProgramMemory.class);
        if (memModel instanceof MemoryModel) {
            if (!(m_ProgramMemoryObserver instanceof ChipViewMemoryObserver)) {
                m_ProgramMemoryObserver = new ChipViewMemoryObserver();
            }
            if (m_ProgramMemoryObserver instanceof ChipViewMemoryObserver) {
                ((Subject) memModel).Detach(m_ProgramMemoryObserver, MemoryEvent.EVENTS.MODEL_CHANGED);  // In case already attached
                ((Subject) memModel).Attach(m_ProgramMemoryObserver, MemoryEvent.EVENTS.MODEL_CHANGED);

            }
            bRet = true;
        }
        return bRet;
    }

    /**
     * Detaches from the session's current program memory and drops the observer.
     * attachProgramMemoryForModelChange creates a new one on next use.
     */
    public boolean detachProgramMemoryForModelChange() {
        boolean bRet = false;

        if (m_ProgramMemoryObserver instanceof ChipViewMemoryObserver) {
            MemoryModel memModel = (MemoryModel) m_Assembly.getLookup().lookup(ProgramMemory.class);
            if (memModel instanceof MemoryModel) {
                ((Subject) memModel).Detach(m_ProgramMemoryObserver, MemoryEvent.EVENTS.MODEL_CHANGED);
            }
            m_ProgramMemoryObserver = null;
        }

        return bRet;
    }

    /**
     * Caches the active partition and mode from program memory. Returns true only when the mode is
     * unchanged and the partition number differs, for example MULTIPLE with partition 1 then
     * partition 2. A mode change, or the first call while the cached mode is still null, returns
     * false.
     */
    public boolean getProgramActivePartition() {
        boolean bActivePartitionChangeOnly = false;
        if (m_Assembly instanceof Assembly) {
            ProgramMemory mem = m_Assembly.getLookup().lookup(ProgramMemory.class);
            if (mem instanceof ProgramMemory) {
                int partition = mem.GetActivePartition();
                MultiPartition.MODE mode = mem.GetMode();
                if (mode == m_MemoryPartitionMode) {
                    if (partition != m_nMemoryPartitionNumber) {
                        bActivePartitionChangeOnly = true;
                    }
                }
                m_nMemoryPartitionNumber = partition;
                m_MemoryPartitionMode = mode;
                // In MULTIPLE mode a configuration bit view uses the partition number directly as
                // the format combo position.
                if (m_modelBase instanceof TModelConfigBits) {
                    if (mode == MultiPartition.MODE.MULTIPLE) {
                        m_nFormatIndex = m_nMemoryPartitionNumber;   // Used to set combo boxes
                    }
                }
            }
        }
        return bActivePartitionChangeOnly;
    }

    /**
     * Run on model changes and when the window is shown. For partitioned parts, configuration bit
     * views rebuild fully once, on the first change that is not a bare partition switch, and other
     * views only refresh their row headers for the current region.
     */
    public void UpdateRegions() {
        if (m_modelBase instanceof TModelBase) {
            if (m_bhasPartitions) {
                m_bVerboseLabels = m_modelBase.getVerboseLabels();
                boolean bActivePartitionChangeOnly = getProgramActivePartition();
                if (m_modelBase instanceof TModelConfigBits) {
                    // Format is filled before the memory combo, and fillComboBoxes fills it again
                    // after reselecting, so the final format list matches the final memory choice.
                    if (!bActivePartitionChangeOnly && m_FirstMemoryModelChange) {  // First model change signals active partition/program model has loaded
                        m_FirstMemoryModelChange = false;
                        fillFormatComboBox();
                        fillComboBoxes();
                        postComboSelected();
                    }
                } else {
                    m_modelBase.updateFromObserverMemoryModelChanged(null);  // Change row headers to symbolic for current region
                }
            }
        }

    }

    /**
     * Observer registered on program memory for MODEL_CHANGED events. Other event types are
     * ignored, and the update runs only for partitioned or external-code parts.
     */
    class ChipViewMemoryObserver implements Observer {

        public ChipViewMemoryObserver() {
        }

        @Override
        public void Update(Object what) {
            if (what instanceof MemoryEvent) {
                MemoryEvent e = (MemoryEvent) what;
                MemoryEvent.EVENTS evt = e.EventType();
                if (evt == MemoryEvent.EVENTS.MODEL_CHANGED) {
                    if (m_bhasPartitions || m_bhas18External) {
                        UpdateRegions();
                    }
                }
            }
        }
    }

    /**
     * m_pic must be non-null here; the callers check for a device before calling.
     */
    private boolean hasDCR() {
        return m_pic.getMainPartition().hasDCR();
    }

    /**
     * True when the main partition has DCR and at least one DCR region is marked OTP, which is
     * what gives the OTP Fuses entry and view.
     */
    private boolean hasOTPFuseConfig() {
        return m_pic.getMainPartition().hasDCR() && m_pic.getMainPartition().getDCRRegions().stream()
              .map(r -> new xRegion(r)).anyMatch(r -> r.isOTP());
    }
    

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        PICVIEW_jXtable = new JXTable();
        jPanel1 = new JPanel();
        PICVIEW_cmb_Format = new JComboBox<>();
        PICVIEW_lbl_Memory = new JLabel();
        PICVIEW_lbl_Format = new JLabel();
        PICVIEW_cmb_Memory = new JComboBox<>();
        jToolBar1 = new JToolBar();
        PICVIEW_btn_Refresh = new JButton();
        PICVIEW_btn_ReadDevice = new JButton();
        PICVIEW_btn_ProgramDevice = new JButton();
        jSeparator4 = new JToolBar.Separator();
        PICVIEW_btn_Find = new JButton();
        PICVIEW_btn_FindNext = new JButton();
        PICVIEW_btn_FindPrevious = new JButton();
        PICVIEW_btn_GoTo = new JButton();
        jSeparator1 = new JToolBar.Separator();
        PICVIEW_btn_Filter = new JButton();
        PICVIEW_btn_FilterAll = new JButton();
        PICVIEW_btn_Paste = new JButton();

        setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "CTL_ChipMemoryView")); // NOI18N

        // This 4x4 placeholder model is replaced by setupDefaultTableModel or a real model before
        // any data is shown.
        PICVIEW_jXtable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { {null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null} }, new String [] {"Title 1", "Title 2", "Title 3", "Title 4"} ));
        PICVIEW_jXtable.setHorizontalScrollEnabled(true);
        PICVIEW_jXtable.setMaximumSize(new Dimension(32767, 32767));
        jScrollPane1.setViewportView(PICVIEW_jXtable);

        // Both combos route their action events to handlers that ignore events while
        // m_bSkipComboAction is set.
        PICVIEW_cmb_Format.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_cmb_FormatActionPerformed(evt);
            }
        });

        PICVIEW_lbl_Memory.setHorizontalAlignment(SwingConstants.TRAILING);
        PICVIEW_lbl_Memory.setText(NbBundle.getMessage(ChipMemoryView.class, "CTL_CMB_MEMORY")); // NOI18N

        PICVIEW_lbl_Format.setHorizontalAlignment(SwingConstants.TRAILING);
        PICVIEW_lbl_Format.setText(NbBundle.getMessage(ChipMemoryView.class, "CTL_CMB_FORMAT")); // NOI18N

        PICVIEW_cmb_Memory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_cmb_MemoryActionPerformed(evt);
            }
        });

        // The pickers panel puts each label to the left of its combo box, in fixed widths.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(PICVIEW_lbl_Memory, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(PICVIEW_cmb_Memory, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(PICVIEW_lbl_Format, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(PICVIEW_cmb_Format, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(938, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(PICVIEW_lbl_Memory, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(PICVIEW_cmb_Memory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(PICVIEW_lbl_Format, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(PICVIEW_cmb_Format, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(20, 20, 20))
        );

        PICVIEW_lbl_Memory.getAccessibleContext().setAccessibleName(NbBundle.getMessage(ChipMemoryView.class, "CTL_CMB_MEMORY")); // NOI18N
        PICVIEW_lbl_Format.getAccessibleContext().setAccessibleName(NbBundle.getMessage(ChipMemoryView.class, "CTL_CMB_FORMAT")); // NOI18N

        // The toolbar is vertical and can't be floated. It starts hidden, and updateToolbar shows
        // it after each build.
        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);
        jToolBar1.setMargin(new Insets(10, 0, 0, 0));
        jToolBar1.setMaximumSize(new Dimension(25, 113));
        jToolBar1.setMinimumSize(new Dimension(26, 113));

        PICVIEW_btn_Refresh.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/ipe/debugger/resources/Refresh.png"))); // NOI18N
        Mnemonics.setLocalizedText(PICVIEW_btn_Refresh, NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_Refresh.text")); // NOI18N
        PICVIEW_btn_Refresh.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_Refresh.toolTipText")); // NOI18N
        PICVIEW_btn_Refresh.setFocusable(false);
        PICVIEW_btn_Refresh.setHorizontalTextPosition(SwingConstants.CENTER);
        PICVIEW_btn_Refresh.setMaximumSize(new Dimension(23, 23));
        PICVIEW_btn_Refresh.setMinimumSize(new Dimension(23, 23));
        PICVIEW_btn_Refresh.setPreferredSize(new Dimension(23, 23));
        PICVIEW_btn_Refresh.setVerticalTextPosition(SwingConstants.BOTTOM);
        PICVIEW_btn_Refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_btn_RefreshActionPerformed(evt);
            }
        });
        jToolBar1.add(PICVIEW_btn_Refresh);

        PICVIEW_btn_ReadDevice.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/ipe/debugger/resources/Read.gif"))); // NOI18N
        PICVIEW_btn_ReadDevice.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_ReadDevice.toolTipText")); // NOI18N
        PICVIEW_btn_ReadDevice.setFocusable(false);
        PICVIEW_btn_ReadDevice.setHorizontalTextPosition(SwingConstants.CENTER);
        PICVIEW_btn_ReadDevice.setIconTextGap(0);
        PICVIEW_btn_ReadDevice.setMaximumSize(new Dimension(23, 23));
        PICVIEW_btn_ReadDevice.setMinimumSize(new Dimension(23, 23));
        PICVIEW_btn_ReadDevice.setPreferredSize(new Dimension(23, 23));
        PICVIEW_btn_ReadDevice.setVerticalTextPosition(SwingConstants.BOTTOM);
        PICVIEW_btn_ReadDevice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_btn_ReadDeviceActionPerformed(evt);
            }
        });
        jToolBar1.add(PICVIEW_btn_ReadDevice);

        PICVIEW_btn_ProgramDevice.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/ipe/debugger/resources/Program.gif"))); // NOI18N
        PICVIEW_btn_ProgramDevice.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_ProgramDevice.toolTipText")); // NOI18N
        PICVIEW_btn_ProgramDevice.setFocusable(false);
        PICVIEW_btn_ProgramDevice.setHorizontalTextPosition(SwingConstants.CENTER);
        PICVIEW_btn_ProgramDevice.setIconTextGap(0);
        PICVIEW_btn_ProgramDevice.setMaximumSize(new Dimension(23, 23));
        PICVIEW_btn_ProgramDevice.setMinimumSize(new Dimension(23, 23));
        PICVIEW_btn_ProgramDevice.setPreferredSize(new Dimension(23, 23));
        PICVIEW_btn_ProgramDevice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_btn_ProgramDeviceActionPerformed(evt);
            }
        });
        jToolBar1.add(PICVIEW_btn_ProgramDevice);
        jToolBar1.add(jSeparator4);

        PICVIEW_btn_Find.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/ipe/debugger/resources/displayFind.png"))); // NOI18N
        Mnemonics.setLocalizedText(PICVIEW_btn_Find, NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_Find.text")); // NOI18N
        PICVIEW_btn_Find.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_Find.toolTipText")); // NOI18N
        PICVIEW_btn_Find.setFocusable(false);
        PICVIEW_btn_Find.setHorizontalTextPosition(SwingConstants.CENTER);
        PICVIEW_btn_Find.setMaximumSize(new Dimension(23, 23));
        PICVIEW_btn_Find.setMinimumSize(new Dimension(23, 23));
        PICVIEW_btn_Find.setPreferredSize(new Dimension(23, 23));
        PICVIEW_btn_Find.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_btn_FindActionPerformed(evt);
            }
        });
        jToolBar1.add(PICVIEW_btn_Find);

        PICVIEW_btn_FindNext.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/ipe/debugger/resources/displayFindNext.png"))); // NOI18N
        Mnemonics.setLocalizedText(PICVIEW_btn_FindNext, NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_FindNext.text")); // NOI18N
        PICVIEW_btn_FindNext.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_FindNext.toolTipText")); // NOI18N
        PICVIEW_btn_FindNext.setHorizontalTextPosition(SwingConstants.CENTER);
        PICVIEW_btn_FindNext.setMaximumSize(new Dimension(23, 23));
        PICVIEW_btn_FindNext.setMinimumSize(new Dimension(23, 23));
        PICVIEW_btn_FindNext.setPreferredSize(new Dimension(23, 23));
        PICVIEW_btn_FindNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_btn_FindNextActionPerformed(evt);
            }
        });
        jToolBar1.add(PICVIEW_btn_FindNext);

        PICVIEW_btn_FindPrevious.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/ipe/debugger/resources/displayFindPrevious.png"))); // NOI18N
        Mnemonics.setLocalizedText(PICVIEW_btn_FindPrevious, NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_FindPrevious.text")); // NOI18N
        PICVIEW_btn_FindPrevious.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_FindPrevious.toolTipText")); // NOI18N
        PICVIEW_btn_FindPrevious.setFocusable(false);
        PICVIEW_btn_FindPrevious.setHorizontalTextPosition(SwingConstants.CENTER);
        PICVIEW_btn_FindPrevious.setMaximumSize(new Dimension(23, 23));
        PICVIEW_btn_FindPrevious.setMinimumSize(new Dimension(23, 23));
        PICVIEW_btn_FindPrevious.setPreferredSize(new Dimension(23, 23));
        PICVIEW_btn_FindPrevious.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_btn_FindPreviousActionPerformed(evt);
            }
        });
        jToolBar1.add(PICVIEW_btn_FindPrevious);

        PICVIEW_btn_GoTo.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/ipe/debugger/resources/displayGoTo.png"))); // NOI18N
        Mnemonics.setLocalizedText(PICVIEW_btn_GoTo, NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_GoTo.text")); // NOI18N
        PICVIEW_btn_GoTo.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_GoTo.toolTipText")); // NOI18N
        PICVIEW_btn_GoTo.setFocusable(false);
        PICVIEW_btn_GoTo.setHorizontalTextPosition(SwingConstants.CENTER);
        PICVIEW_btn_GoTo.setMaximumSize(new Dimension(23, 23));
        PICVIEW_btn_GoTo.setMinimumSize(new Dimension(23, 23));
        PICVIEW_btn_GoTo.setPreferredSize(new Dimension(23, 23));
        PICVIEW_btn_GoTo.setVerticalTextPosition(SwingConstants.BOTTOM);
        PICVIEW_btn_GoTo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_btn_GoToActionPerformed(evt);
            }
        });
        jToolBar1.add(PICVIEW_btn_GoTo);
        jToolBar1.add(jSeparator1);

        PICVIEW_btn_Filter.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/ipe/debugger/resources/displayFilter.png"))); // NOI18N
        Mnemonics.setLocalizedText(PICVIEW_btn_Filter, NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_Filter.text")); // NOI18N
        PICVIEW_btn_Filter.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_Filter.toolTipText")); // NOI18N
        PICVIEW_btn_Filter.setFocusable(false);
        PICVIEW_btn_Filter.setHorizontalTextPosition(SwingConstants.CENTER);
        PICVIEW_btn_Filter.setMaximumSize(new Dimension(23, 23));
        PICVIEW_btn_Filter.setMinimumSize(new Dimension(23, 23));
        PICVIEW_btn_Filter.setPreferredSize(new Dimension(23, 23));
        PICVIEW_btn_Filter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_btn_FilterActionPerformed(evt);
            }
        });
        jToolBar1.add(PICVIEW_btn_Filter);

        PICVIEW_btn_FilterAll.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/ipe/debugger/resources/displayFilterAll.png"))); // NOI18N
        Mnemonics.setLocalizedText(PICVIEW_btn_FilterAll, NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_FilterAll.text")); // NOI18N
        PICVIEW_btn_FilterAll.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_FilterAll.toolTipText")); // NOI18N
        PICVIEW_btn_FilterAll.setFocusable(false);
        PICVIEW_btn_FilterAll.setHorizontalTextPosition(SwingConstants.CENTER);
        PICVIEW_btn_FilterAll.setMaximumSize(new Dimension(23, 23));
        PICVIEW_btn_FilterAll.setMinimumSize(new Dimension(23, 23));
        PICVIEW_btn_FilterAll.setPreferredSize(new Dimension(23, 23));
        PICVIEW_btn_FilterAll.setVerticalTextPosition(SwingConstants.BOTTOM);
        PICVIEW_btn_FilterAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_btn_FilterAllActionPerformed(evt);
            }
        });
        jToolBar1.add(PICVIEW_btn_FilterAll);

        PICVIEW_btn_Paste.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/ipe/debugger/resources/displayPaste.gif"))); // NOI18N
        Mnemonics.setLocalizedText(PICVIEW_btn_Paste, NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_Paste.text")); // NOI18N
        PICVIEW_btn_Paste.setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.PICVIEW_btn_Paste.toolTipText")); // NOI18N
        PICVIEW_btn_Paste.setFocusable(false);
        PICVIEW_btn_Paste.setHorizontalTextPosition(SwingConstants.CENTER);
        PICVIEW_btn_Paste.setMaximumSize(new Dimension(23, 23));
        PICVIEW_btn_Paste.setMinimumSize(new Dimension(23, 23));
        PICVIEW_btn_Paste.setPreferredSize(new Dimension(23, 23));
        PICVIEW_btn_Paste.setVerticalTextPosition(SwingConstants.BOTTOM);
        PICVIEW_btn_Paste.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PICVIEW_btn_PasteActionPerformed(evt);
            }
        });
        jToolBar1.add(PICVIEW_btn_Paste);

        // The toolbar sits on the left of the table's scroll pane, with the pickers panel
        // underneath both.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 1300, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addComponent(jToolBar1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE))
        );

        this.getAccessibleContext().setAccessibleParent(jScrollPane1);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Handles only "comboBoxChanged" events. Choosing an enabled item remembers its position and
     * text, then refreshes the format combo, rebuilds the memory combo and builds the view.
     * Choosing a disabled item moves the selection to the first enabled one, which fires this
     * handler again.
     */
    private void PICVIEW_cmb_MemoryActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_cmb_MemoryActionPerformed
        if ("comboBoxChanged".equals(evt.getActionCommand())) {
            EnabledComboBoxRenderer renderer = (EnabledComboBoxRenderer)PICVIEW_cmb_Memory.getRenderer();
            if (renderer.isEnabled(PICVIEW_cmb_Memory.getSelectedIndex())) {
                if (!(m_bSkipComboAction)) {
                    // The text is saved so fillComboBoxes can reselect this item by name after
                    // rebuilding the list.
                    m_nMemoryIndex = PICVIEW_cmb_Memory.getSelectedIndex();
                    selected_from_MenuBar = PICVIEW_cmb_Memory.getSelectedItem().toString();
                    fillFormatComboBox();
                    fillComboBoxes();
                    postComboSelected();
                    PICVIEW_jXtable.requestFocusInWindow();
                }
            } else {
                // If no item is enabled, the disabled selection stays and no view is built.
                if (PICVIEW_cmb_Memory.getItemCount() > 0){
                  boolean enable = false;
                  for(int i = 0; i < PICVIEW_cmb_Memory.getItemCount(); i++) {
                    enable = renderer.isEnabled(i);
                    if (enable) {
                      PICVIEW_cmb_Memory.setSelectedIndex(i);
                      return;
                    }
                  }
                }
            }
        }
    }//GEN-LAST:event_PICVIEW_cmb_MemoryActionPerformed

    /**
     * After the first Find dialog, Next and Previous are enabled, using the same rule that allowed
     * Find.
     */
    private void PICVIEW_btn_FindActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_btn_FindActionPerformed
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.ShowFindDlg();
            PICVIEW_btn_FindNext.setEnabled(m_bShowFindButton);
            PICVIEW_btn_FindPrevious.setEnabled(m_bShowFindButton);
        }
    }//GEN-LAST:event_PICVIEW_btn_FindActionPerformed

    private void PICVIEW_btn_FindNextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_btn_FindNextActionPerformed
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.FindNext();
        }
    }//GEN-LAST:event_PICVIEW_btn_FindNextActionPerformed

    private void PICVIEW_btn_FindPreviousActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_btn_FindPreviousActionPerformed
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.FindPrevious();
        }
    }//GEN-LAST:event_PICVIEW_btn_FindPreviousActionPerformed

    private void PICVIEW_btn_FilterActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_btn_FilterActionPerformed
    }//GEN-LAST:event_PICVIEW_btn_FilterActionPerformed

    private void PICVIEW_btn_GoToActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_btn_GoToActionPerformed
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.ShowGoToDlg();
        }
    }//GEN-LAST:event_PICVIEW_btn_GoToActionPerformed

    /**
     * Only applies when the model is a TModelSFRPeripheral; other models ignore the button.
     */
    private void PICVIEW_btn_FilterAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_btn_FilterAllActionPerformed
        if ((Object) m_modelBase instanceof TModelSFRPeripheral) {
            TModelSFRPeripheral periph = (TModelSFRPeripheral) (Object) m_modelBase;
            periph.showAllPeripherals();
        }
    }//GEN-LAST:event_PICVIEW_btn_FilterAllActionPerformed

    /**
     * Only a configuration bit model reacts to refresh; for other models the button does nothing.
     */
    private void PICVIEW_btn_RefreshActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_btn_RefreshActionPerformed
            if (m_modelBase instanceof TModelConfigBits) {
              m_modelBase.updateRefreshAutoManual(true);
            }
    }//GEN-LAST:event_PICVIEW_btn_RefreshActionPerformed

    /**
     * Generates source code from the shown configuration bits. It acts only when the model is
     * TModelConfigBits, and each click is logged at INFO.
     */
    private void PICVIEW_btn_PasteActionPerformed(ActionEvent evt) {
        MPLABLogger.mplog.log(Level.INFO, String.format("ChipMemoryView:btn_PasteActionPerformed"));
       if(m_modelBase instanceof TModelConfigBits) {
           MPLABLogger.mplog.log(Level.INFO, String.format("ChipMemoryView:generateSourceCode"));
           TModelConfigBits cfgBits = (TModelConfigBits)m_modelBase;
           cfgBits.generateSourceCode(false);
       }
    }

    /**
     * A format combo with one entry offers no real choice, so its events are ignored. Otherwise
     * the choice is saved, and the view either scrolls to a partition or is rebuilt.
     */
    private void PICVIEW_cmb_FormatActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_cmb_FormatActionPerformed
        if (PICVIEW_cmb_Format.getItemCount() == 1) {
            return;
        }
        if ("comboBoxChanged".equals(evt.getActionCommand()) && !(m_bSkipComboAction)) {

            m_nFormatIndex = PICVIEW_cmb_Format.getSelectedIndex();
            ComponentItemData item = (ComponentItemData)PICVIEW_cmb_Format.getSelectedItem();
            String itemVal = "";
            if(item!=null)
                itemVal = item.toString();
            // Partition entries on memory position 0 jump within the current table instead of
            // rebuilding. For example, choosing the entry at index 1 scrolls to the first address
            // of region 1.
            if( itemVal.contains("Partition") && m_nMemoryIndex == 0){
                
                long lAddress = 0;
                MemoryRegions m_Regions = m_modelBase.getMemoryRegions();
                  lAddress = m_Regions.getRegionFirstAddressAtIndex(PICVIEW_cmb_Format.getSelectedIndex());
                  TCellPos m_GoToPosition = m_modelBase.getPosFromAddress(lAddress);
                         // Row -1 means the region's first address is not in the table, so the
                         // view stays where it is.
                         if(m_GoToPosition .row == -1)
                            return;
                  m_modelBase.scrollToCenter(m_GoToPosition.row,m_GoToPosition.col);
                  
            }
            else{
              // Any other format change rebuilds the memory combo and the view from the new
              // m_nFormatIndex.
              fillComboBoxes();  // COMBO ACTION!
              postComboSelected();          
            }
            PICVIEW_jXtable.requestFocusInWindow();
         
        }
    }//GEN-LAST:event_PICVIEW_cmb_FormatActionPerformed

    /**
     * Dispatches on the action command set by SetupReadAndProgramDeviceButtons: a config read or a
     * full image read. The table is disabled before the notifier call, and in this class only a
     * ReloadMemoryEvent re-enables it, for AVR and ARM32BIT with production editing allowed.
     */
    private void PICVIEW_btn_ReadDeviceActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_btn_ReadDeviceActionPerformed

        String command = evt.getActionCommand();
        if(command != null)
        {
            if(command.equalsIgnoreCase(SharedData.PredefinedType.READ_CONFIG_MEMORY.name()))
            {
                try
                {
                    
                    PICVIEW_jXtable.setEnabled(false);
                    IPENotifier.getIPENotifierController().avrSamReadNotify();
                }catch(Exception ex)
                {
                    MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
                }
            }
        }
        if(command != null)
        {
            if(command.equalsIgnoreCase(SharedData.PredefinedType.UPLOAD_IMAGE.name()))
            {
                try
                {
                    PICVIEW_jXtable.setEnabled(false);
                    IPENotifier.getIPENotifierController().prgWindowReadNotify();
                    
                }catch(Exception ex)
                {
                    MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
                }
            }
        }
    }//GEN-LAST:event_PICVIEW_btn_ReadDeviceActionPerformed

    /**
     * Writes configuration bits through the notifier, keeping the table disabled during the call.
     * Other model kinds ignore the button.
     */
    private void PICVIEW_btn_ProgramDeviceActionPerformed(ActionEvent evt) {//GEN-FIRST:event_PICVIEW_btn_ProgramDeviceActionPerformed
        if(m_modelBase.getTableModelKind() == TableModelKind.eModelKind.eCCfgBits)
        {
            try
            {
                PICVIEW_jXtable.setEnabled(false);
                IPENotifier.getIPENotifierController().avrSamWriteNotify();
                PICVIEW_jXtable.setEnabled(true);
            }catch(Exception ex)
            {
                MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
            }
        }
    }//GEN-LAST:event_PICVIEW_btn_ProgramDeviceActionPerformed

    private void update()
    {

          
    }
    
    /**
     * Returns true only when a config file in the directory named by "netbeans.user" exists and
     * its first line contains the key, ignoring case. The text after '=' must then parse as true.
     * For example, key=true gives true, while key = true gives false, because " true" with a
     * leading space is not parsed as true.
     */
    private boolean checkForProductionEditing()
    {
        boolean isAllowed = false;
        String wd = System.getProperty("netbeans.user");
        File configFile = new File(wd + "/avrsam_config_edit.cfg");
        if(configFile.exists())
        {
            try (FileInputStream fis = new FileInputStream(configFile);
                 Scanner scanr = new Scanner(fis))
            {
                if(scanr.hasNextLine())
                {
                    String line = scanr.nextLine();
                    if(line.toLowerCase().contains("avrsam.config.edit"))
                    {
                        String[] words = line.split("=");
                        // A line without '=' makes this index throw; the catch logs it and the
                        // result stays false.
                        isAllowed = Boolean.parseBoolean(words[1]);
                    }
                }
            }
            catch(Exception ex)
            {
               MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
            }
        }
        
        return isAllowed;
    }
    
    /**
     * Picks a help topic by the tab name, which updateTabTitle sets to the selected memory item's
     * text, compared without case. Names not listed get the general memory views topic.
     */
    public HelpCtx getHelpCtx() {
        if (getName().equalsIgnoreCase("Program")) {
            return new HelpCtx("ID_Program_Memory_Window");
        }else if (getName().equalsIgnoreCase("File Registers")) {
            return new HelpCtx("ID_File_Registers_Window");
        }else if(getName().equalsIgnoreCase("SFR")) {
            return new HelpCtx("ID_SFRs_Window");
        }else if(getName().equalsIgnoreCase("Configuration Bits")) {
            return new HelpCtx("ID_Configuration_Bits_Window");
        }else if(getName().equalsIgnoreCase("EEPROM")) {
            return new HelpCtx("ID_EEData_Memory_Window");
        }else if(getName().equalsIgnoreCase("Execution Memory")) {
            return new HelpCtx("ID_Execution_Memory_Window");
        }else if(getName().equalsIgnoreCase("Data Memory")) {
            return new HelpCtx("ID_Data_Memory_Window");
        }else if(getName().equalsIgnoreCase("Peripheral")) {
            return new HelpCtx("ID_Peripherals_Window");
        }else if(getName().equalsIgnoreCase("CPU Memory")) {
            return new HelpCtx("ID_CPU_Registers_Window");
        }else if(getName().equalsIgnoreCase("User ID")){
            return new HelpCtx("ID_UserID_Memory_Window");
        } 
        else {
            return new HelpCtx("ID_PIC_Memory_Views");
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox PICVIEW_cmb_Format;
    /**
     * Each memory item is a ComponentItemData whose item data is an eMemoryKind ordinal; the
     * format combo's item data are eFormat ordinals.
     */
    private JComboBox PICVIEW_cmb_Memory;
    private JButton PICVIEW_btn_Filter;
    private JButton PICVIEW_btn_FilterAll;
    private JButton PICVIEW_btn_Find;
    private JButton PICVIEW_btn_FindNext;
    private JButton PICVIEW_btn_FindPrevious;
    private JButton PICVIEW_btn_GoTo;
    private JButton PICVIEW_btn_Paste;
    private JButton PICVIEW_btn_ProgramDevice;
    private JButton PICVIEW_btn_ReadDevice;
    private JButton PICVIEW_btn_Refresh;
    private JLabel PICVIEW_lbl_Format;
    private JLabel PICVIEW_lbl_Memory;
    /**
     * The table's model is swapped on every rebuild, between the placeholder and the current
     * model.
     */
    private JXTable PICVIEW_jXtable;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator4;
    private JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables
}
