/*
 * Shows one region of the target device's memory as a table inside a NetBeans window, chosen
 * through a memory-kind combo box and a format combo box. When the view opens, or the hot project
 * or configuration changes, SyncHotProjectData caches the assembly, device object, family and tool
 * flags. fillComboBoxes and fillFormatComboBox then build the combo entries from that cached
 * state. postComboSelected disposes the previous table model and defers showSelectedView, which
 * builds the TModel subclass matching the two selected item ordinals. m_bSkipComboAction stops
 * programmatic combo changes from re-entering the action handlers, and for program and PIC32
 * execution memory BPHandler and BPMouseListener toggle address breakpoints on clicks in column 0.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.debugger.mdb.breakpoints.AddressBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.BreakpointEnvironment;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.common.ComponentItemData;
import com.microchip.mplab.nbide.displays.common.StatusBarMessage;
import com.microchip.mplab.nbide.displays.data.ControlPoints;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TModelConfigBits;
import com.microchip.mplab.nbide.displays.models.TModelFileSymbol;
import com.microchip.mplab.nbide.displays.models.TModelHWStack;
import com.microchip.mplab.nbide.displays.models.TModelHex;
import com.microchip.mplab.nbide.displays.models.TModelHexData;
import com.microchip.mplab.nbide.displays.models.TModelHexLinear;
import com.microchip.mplab.nbide.displays.models.TModelProgBase;
import com.microchip.mplab.nbide.displays.models.TModelProgMemory;
import com.microchip.mplab.nbide.displays.models.TModelProgPSVMixed;
import com.microchip.mplab.nbide.displays.models.TModelProgSymbol;
import com.microchip.mplab.nbide.displays.models.TModelSFR;
import com.microchip.mplab.nbide.displays.models.TModelSFRCPURegs;
import com.microchip.mplab.nbide.displays.models.TModelSFRPeripheral;
import com.microchip.mplab.nbide.displays.models.TModelUserID;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolchainConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PlatformToolConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.project.Project;
import org.netbeans.api.settings.ConvertAsProperties;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * The window system persists and restores this view through writeProperties and readProperties
 * below, so any new saved setting has to be added to both methods with matching keys.
 */
@ConvertAsProperties(dtd = "-//com.microchip.mplab.debugger.mdb.ui//ChipMemoryView//EN", autostore = false)
public final class ChipMemoryView extends TopComponent implements PropertyChangeListener {
    public static final String  ICON_PATH = "com/microchip/mplab/debugger/mdb/resources/memory.png";

    private static final Logger log = Logger.getLogger("mdb.logger");

    public static final String PREFERRED_ID = "chipMemoryView";

    /**
     * Shared by every view; showSelectedView switches to the wait cursor while it builds a table
     * model and switches back to the default cursor at its end.
     */
    private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private static Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

    String 				m_PrjFileObjectName = new String();
    /**
     * Assembly of the hot project at the last successful sync; it stays null until
     * SyncHotProjectData finds one, and fillComboBoxes, postComboSelected and showSelectedView all
     * stop early while it is null.
     */
    Assembly			m_Assembly;
    /**
     * Device object taken from m_Assembly; the combo fill methods check it for optional memories
     * such as EEPROM, flash data, the hardware stack, X/Y memory, DPR and user ID before adding
     * entries.
     */
    xPIC				m_pic;

    /**
     * m_Family picks between the six-entry PIC32 memory list and the list used for other families,
     * and also decides the format entries offered; it falls back to PIC32 when the device reports
     * no family.
     */
    Family				m_Family;
    /**
     * Brought level with m_Family at the start of postComboSelected; nothing in this class reads
     * it after that.
     */
    Family				m_OldFamily;
    /**
     * PIC32MZ adds the six configuration region formats and keeps cursor addresses physical, while
     * MidrangeEnh adds the Linear Data memory entry.
     */
    SubFamily			m_SubFamily;

    /**
     * Table model currently bound to the table; every replacement first saves a changed font size
     * into m_FontSize and calls deInit on the old model before dropping it.
     */
    TModelBase			m_modelBase;
    /**
     * One-column, zero-row placeholder built lazily by setupDefaultTableModel and put on the table
     * whenever no real model should be shown.
     */
    DefaultTableModel	m_tbmDefault;
    /**
     * Context popup tied to the current model and breakpoint handler; showSelectedView clears it
     * and rebuilds it for each new model.
     */
    ChipMemoryViewPopup m_popup;

    /**
     * While non-null, propertyChange ignores hot project and configuration events, so the view
     * stays on the device it already shows.
     */
    private Project lockToProject = null;

    /**
     * A single status bar message object shared by all views and handed to each new model in
     * showSelectedView.
     */
    static private StatusBarMessage m_StatusBarMessage = new StatusBarMessage();


    /**
     * Feature switches: the two PERIPH flags add the grouped format entry for SFR and peripheral
     * memory, USE_TOGGLE_BP wires breakpoint clicks for program memory, and USE_TEST_MEMORY adds
     * the test memory entry and its models.
     */
    boolean	USE_PERIPH_SFR = true;
    boolean USE_PERIPH_PERIPH = true;
    boolean USE_TOGGLE_BP = true;
    boolean USE_TEST_MEMORY = false;

    /**
     * Created in showSelectedView only for program and PIC32 execution memory; the old listener is
     * removed before a new one is added, so the table holds at most one listener from this view at
     * a time.
     */
    BPHandler		m_bph;
    BPMouseListener m_BPMouseListener;

//
// Memory kind index
//
    public enum eMemoryKind
    {
    	/**
    	 * Ordinals are stored as item data in cbMemoryType entries and compared back in
    	 * fillFormatComboBox, postComboSelected and showSelectedView; what gets persisted is the
    	 * combo position, not this ordinal.
    	 */
    	eMemFileReg,
    	eMemProgram,
    	eMemExecution,
    	eMemFlashExecution,
    	eMemSFR,
    	eMemNMMR,
    	eMemPeriph,
    	eMemConfig,
    	eMemUserID,
    	eMemEEPROM,
    	eMemFlash,
    	eMemHWStack,
    	eMemLinearData,
    	eMemAll32,
    	eMemTest,
        eUnspecified,
    	eMemLast
    }
//
// Format index
//
    private enum eFormat
    {
    	/**
    	 * Ordinals are stored as item data in cbFormat entries; several constants share a model,
    	 * for example eFmtHex and eFmtData both build a TModelHex over file registers or program
    	 * memory.
    	 */
    	eFmtSelect,
    	eFmtHex,
    	eFmtSymbol,
    	eFmtSFRAll,
    	eFmtPeriphSFR,
    	eFmtDMAData,
    	eFmtXY,
    	eFmtPSVData,
    	eFmtPSVMixed,
    	eFmtData,
    	eFmtCode,
    	eFmtConfig,
    	eFmtConfigRegions,
    	eFmtLast
    }
//
// Skip JComboBox ActionEvent flag
//
    boolean m_bSkipComboAction = false;
    /**
     * Set to true in postComboSelected and applied to cbFormat by the deferred runnable;
     * showSelectedView clears it through disableFormatComboBox for kinds with one fixed format, so
     * those views end with the format combo disabled.
     */
    boolean m_bFormatEnabled = false;
    /**
     * False for hardware stack and user ID models; besides the Find button it also decides whether
     * Find Next and Find Previous become enabled after a search.
     */
    boolean m_bShowFindButton = false;
    /**
     * These three flags are recomputed by SyncHotProjectData when the assembly changes and pick
     * the label and enabled state of Button1 for configuration bits.
     */
    private boolean m_bPrebuiltProject = false;
    private boolean m_bCompileConf = false;
    private boolean m_bDebugToolSimulator = false;

    /**
     * Static, so every view reads the same size; a model's changed font size is copied here before
     * that model is disposed and applied to the next model built.
     */
    static public int m_FontSize = 12;


    /**
     * Filled from the model's current cell in writeProperties or from saved properties in
     * readProperties; showSelectedView resets both to -1 after the next model is built.
     */
    public int m_nPersistRow = -1;
    public int m_nPersistCol = -1;
    /**
     * setPersistedComboIndices copies these into the live combo positions only when they are not
     * -1 and then resets them to -1.
     */
    public int m_nPersistFormatIndex = -1;
    public int m_nPersistMemoryIndex = -1;

// the indices of the combo boxes
    private int m_nFormatIndex;
    /**
     * Positions in cbFormat and cbMemoryType, not enum ordinals; both fill methods clamp them into
     * the current list length before selecting, so an out-of-range value lands on the last entry.
     */
    private int m_nMemoryIndex;

    /**
     * Cell position copied from the view this one was cloned from; showSelectedView moves the
     * cursor there whenever it builds a model.
     */
    private TCellPos startpos = null;

    /**
     * Used when the window system creates or restores the view; the toolbar stays hidden until
     * updateToolbar runs, and eUnspecified hits the default case so both combo positions start at
     * 0.
     */
    public ChipMemoryView() {

        initComponents();

        jToolBar1.setVisible(false);
        setName(NbBundle.getMessage(ChipMemoryView.class, "CTL_ChipMemoryView"));
        setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "HINT_ChipMemoryView"));
        putClientProperty("print.printable", Boolean.TRUE);

        m_Family = m_OldFamily = Family.UNKNOWN;
        m_SubFamily = SubFamily.UNKNOWN;

        setDefaultComboIndices(eMemoryKind.eUnspecified);
    }

    /**
     * Opens on a given memory kind; setDefaultComboIndices maps the kind to a combo position, for
     * example eMemSFR gives memory position 2 with the format position left at 0, and the view
     * docks into the "output" mode when that mode exists.
     */
    public ChipMemoryView(eMemoryKind kind) {

        initComponents();
        setName(NbBundle.getMessage(ChipMemoryView.class, "CTL_ChipMemoryView"));
        setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "HINT_ChipMemoryView"));
        putClientProperty("print.printable", Boolean.TRUE);
        m_Family = m_OldFamily = Family.UNKNOWN;
        m_SubFamily = SubFamily.UNKNOWN;

        setDefaultComboIndices(kind);

		// Dock into the output mode
		Mode m = WindowManager.getDefault().findMode("output");	//$NON-NLS-1$
		if(m != null) {
			m.dockInto(this);
		}
    }

    /**
     * Copies the family, sub-family, both combo positions and the current cell of another view,
     * but not its assembly; componentOpened syncs the hot project again, and getActions offers
     * cloning only while the original has a model to read the position from.
     */
    public ChipMemoryView(ChipMemoryView original) {

        initComponents();
        setName(NbBundle.getMessage(ChipMemoryView.class, "CTL_ChipMemoryView"));
        setToolTipText(NbBundle.getMessage(ChipMemoryView.class, "HINT_ChipMemoryView"));
        putClientProperty("print.printable", Boolean.TRUE);
        m_Family = m_OldFamily = original.m_Family;
        m_SubFamily = original.m_SubFamily;
        m_nMemoryIndex = original.m_nMemoryIndex;
        m_nFormatIndex = original.m_nFormatIndex;
        startpos = original.m_modelBase.getCurrentPosition();
		// Dock into the output mode
		Mode m = WindowManager.getDefault().findMode("output");	//$NON-NLS-1$
		if(m != null) {
			m.dockInto(this);
		}
    }

    /**
     * Builds the window tab's context menu: a lock or unlock entry for make projects, a clone
     * entry, and then the default window actions, with null entries turned into separators.
     */
    @Override
    public Action[] getActions(){
        ArrayList<Action> actions = new ArrayList<Action>();
        // Views with no model, and trace-kind models, get only the default window actions, with
        // no lock or clone entries.
        if (m_modelBase != null && m_modelBase.getTableModelKind() != TableModelKind.eModelKind.eCTrace) {
            // The lock entry appears only for a MakeProject; while unlocked, its label is
            // formatted with the hot project's name, and while locked it offers to go back to
            // following the active project.
            Project project = HotProject.getProject();
            if (project instanceof MakeProject) {
                Project lockedTo = getLockedToProject();
                String cmd;
                if (lockedTo == null) {
                    cmd = String.format(NbBundle.getMessage(ChipMemoryViewPopup.class,"Context_Menu_LockToProject"), ((MakeProject)project).getName());
                }
                else {
                    cmd = NbBundle.getMessage(ChipMemoryViewPopup.class,"Context_Menu_ViewActiveProject");
                }
                // The action captures the project read when the menu was built, so locking binds
                // to that project even if the hot project changes before the click.
                actions.add(new AbstractAction(cmd) {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        if (getLockedToProject() == null) {
                            lockToProject(project);
                        }
                        else {
                            lockToProject(null);
                        }
                    }
                });
            }
            actions.add(null);// this adds a new separator
            actions.add(new AbstractAction(NbBundle.getMessage(ChipMemoryViewPopup.class,"Context_Menu_CloneView")) {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    final ChipMemoryView win = new ChipMemoryView(ChipMemoryView.this);
                    win.open();
                    win.requestActive();
                }
            });
            actions.add(null);// this adds a new separator
        }
        // Default TopComponent actions always come last, also for views with no model or a trace
        // model, which get nothing else.
        actions.addAll (Arrays.asList (super.getActions()));
        return actions.toArray(new Action[actions.size()]);
    }
    /**
     * Only windows open at shutdown are restored, each through readProperties.
     */
    @Override
    public int getPersistenceType() {
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }

    /**
     * Re-establishes this TopComponent's state using information stored in the Properties p.
     * @param p
     */
    void readProperties(Properties p) {
        // retrieve stored variable from properties file

        m_nFormatIndex = Integer.valueOf(p.getProperty("format"));
        // Keys read here are written together by writeProperties; the format position goes
        // straight into m_nFormatIndex and the cell position into the persist fields.
        m_nMemoryIndex = Integer.valueOf(p.getProperty("memory"));
        m_nPersistRow = Integer.valueOf(p.getProperty("row"));
        m_nPersistCol = Integer.valueOf(p.getProperty("col"));
        // writeProperties stores "fontsize" only after the font was changed; a missing key makes
        // Integer.valueOf(null) throw NumberFormatException, which is caught so the shared size
        // stays as it is.
        try {
            m_FontSize = Integer.valueOf(p.getProperty("fontsize"));
        } catch (NumberFormatException nfe) {
            // leave at default, nothing critical here.
        }
    }

    /** saves this TopComponent's state into Properties p */
    void writeProperties(Properties p) {
    	// first store the table row and col
        if (m_modelBase instanceof TModelBase) {
            // store the currently (focused) position, and the font size
            TCellPos pos = m_modelBase.getCurrentPosition();
            // The cell position is captured only while a model exists; otherwise the last persist
            // values, possibly -1, are written.
            m_nPersistRow = pos.row;
            m_nPersistCol = pos.col;

            // Copies a changed font size into the static field so that later views and the saved
            // properties both get it.
            if (m_modelBase.getTableFontSizeChanged()) {
                m_FontSize = m_modelBase.getTableFontSize();
            }
        }

        // Written for the stored format; readProperties does not read it.
        p.setProperty("version", "1.0");

        // persist some table/combo settings
            p.setProperty("format", Integer.toString(m_nFormatIndex));
            p.setProperty("memory", Integer.toString(m_nMemoryIndex));

            p.setProperty("row", Integer.toString(m_nPersistRow));
            p.setProperty("col", Integer.toString(m_nPersistCol));

            // Written under the same condition that readProperties tolerates missing, so an
            // unchanged font size is left out of the saved state.
            if (m_modelBase instanceof TModelBase && m_modelBase.getTableFontSizeChanged())
                p.setProperty("fontsize", Integer.toString(m_FontSize));
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Order matters: the listener is registered first, then the hot project sync fills m_Assembly
     * and the device fields, then persisted positions are applied, and only then postComboSelected
     * builds combos and a model from that state.
     */
    public void componentOpened() {
    	Button1.setVisible(false);

    	HotProject.addPropertyChangeListener(this); //Hot project and Hot configuration property changes
        queryHotProject(); // use current hot project
        setPersistedComboIndices();
        postComboSelected();
    }

    /**
     * Undoes componentOpened: stops hot project events, drops the breakpoint listener and popup,
     * puts the placeholder on the table, then keeps a changed font size and disposes the model.
     */
    public void componentClosed() {
    	HotProject.removePropertyChangeListener(this);
        if (m_BPMouseListener instanceof BPMouseListener) {
            table.removeMouseListener(m_BPMouseListener);
            m_BPMouseListener = null;
        }
        m_popup = null;
        table.removeAll();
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
     * Marks the model visible again and re-syncs the cached project data; the sync result is
     * ignored here, so a changed assembly is picked up into the fields but the table model is
     * rebuilt only through propertyChange or a combo change.
     */
    protected void componentShowing() {
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.updateTCShowing(true);
        }
        queryHotProject();
    }

    /**
     * Lets the model know the window is no longer showing.
     */
    protected void componentHidden() {
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.updateTCShowing(false);
        }
    }

    /**
     * Only program memory models can center on the debug location; other kinds ignore the call.
     */
    public void focusCursorAtPC() {
    	// force cursor focusing at PC location
        if (m_modelBase instanceof TModelProgBase) {
            m_modelBase.menuCenterDebugLocation();
        }
    }

    public Project getLockedToProject() {
        return lockToProject;
    }

    /**
     * Passing null unlocks the view so propertyChange follows the hot project again.
     */
    public void lockToProject(Project lockTo) {
        lockToProject = lockTo;
    }

    /**
     * Passes an empty event name, so an unchanged assembly does not hit the "hot.project" early
     * return, though it still returns false without touching the cached fields.
     */
    protected void queryHotProject() {
    	// query the "Hot Project"
        Project hotPrj = HotProject.getProject();
        if (hotPrj instanceof Project) {
            String noEvent = new String();
            SyncHotProjectData(hotPrj, noEvent);
        }
    }

    /**
     * PropertyChangeListener call back.
     * Handler the "hot.project" and "hot.configuration" events.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Set as Main Project fires it on a request processor thread: the table's model is swapped
        // on the event thread, so that no repaint reads a row of the old model from the new one
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(() -> propertyChange(evt));
            return;
        }
        // Only the two hot project events are handled, and only while the view is not locked to a
        // project.
        if (evt instanceof PropertyChangeEvent) {
            String hot = evt.getPropertyName();
            if (hot instanceof String) {
                if (lockToProject == null &&
                        (hot.equals("hot.project") || hot.equals("hot.configuration"))) {
                    Object obj = evt.getSource();
                    boolean bSwitchAssembly = false;
                    // Source is expected to be a HotProject (singleton)
                    if (obj instanceof HotProject) {
                        // A null hot project means nothing to sync, so the current model stays.
                        Project hotProj = ((HotProject)obj).getHotProject();
                        if (hotProj == null) {
                            bSwitchAssembly = false;
                        } else {
                            // True only when the assembly changed and a device object was
                            // obtained, which is the only case where the table is rebuilt.
                            bSwitchAssembly = SyncHotProjectData(hotProj, hot);
                        }
                        if (bSwitchAssembly) {
                            // The placeholder goes onto the table before the old model is
                            // deInit'ed, so the table never holds a disposed model.
                            setupDefaultTableModel();
                        // delete/reset old model
                            if (m_modelBase instanceof TModelBase) {
                                if (m_modelBase.getTableFontSizeChanged()) {
                                    m_FontSize = m_modelBase.getTableFontSize();
                                }
                                m_modelBase.deInit();
                                m_modelBase = null;
                                // Cleared with the model; showSelectedView creates a new handler
                                // for program memory kinds.
                                m_bph = null; // catch-all release
                            }
                            postComboSelected();
                        }
                    }
                }
            }
        }
    }

    //****************************************************************
    // SyncHotProjectData
    //
    private boolean SyncHotProjectData(Project hotProj, String strEvent) {
        boolean bRet = false;

        if (hotProj == null) {
            return bRet;
        }
        if (hotProj instanceof MakeProject || hotProj instanceof SuiteProject) {

            AssemblyProvider assemblyProvider = hotProj.getLookup().lookup(AssemblyProvider.class);
            if (assemblyProvider != null) {
                Assembly currentAssembly = assemblyProvider.getAssembly();
                if (currentAssembly != null && currentAssembly.equals(m_Assembly)) {
                    if (strEvent.equals("hot.project")) {
                        return bRet;
                    }
                }
                else {
                    if (currentAssembly instanceof Assembly) {
                        m_Assembly = currentAssembly;
                        if (m_Assembly instanceof Assembly) {
                        // ----------------------------------------------
                        // release old MPLABInfo.xPIC object before creating new one
                        //
                            if (m_pic instanceof xPIC) {
                                m_pic = null;
                            }
                            // The device comes from the new assembly; only when it is non-null are
                            // the family fields updated and true returned.
                            m_pic = m_Assembly.GetDevice();
                            if (m_pic instanceof xPIC) {
                                m_Family = m_pic.getFamily();
                                m_SubFamily= m_pic.getSubFamily();

                                // A device with no family is treated as PIC32, which selects the
                                // PIC32 combo layout.
                                if (m_Family == null) {
                                    m_Family = Family.PIC32;
                                }
                                bRet = true;
                            }
                        }

                        m_bDebugToolSimulator = false;
                        m_bPrebuiltProject = false;
                        m_bCompileConf = false;

                        MakeConfiguration conf = null;
                        if (hotProj instanceof MakeProject) {
                            conf = ((MakeProject) hotProj).getActiveConfiguration();
                        } else if (hotProj instanceof SuiteProject) {
                            conf = ((SuiteProject) hotProj).getActiveConfiguration();
                        }
                        if (conf instanceof MakeConfiguration) {
                            PlatformToolConfiguration ptc = conf.getPlatformTool();
                            if (ptc instanceof PlatformToolConfiguration) {
                                String DebugToolName = ptc.getDisplayName();
                                // Matches the tool's display name ignoring case; the flag is one
                                // of the conditions for offering the Hardware Stack memory entry.
                                if (DebugToolName.equalsIgnoreCase("Simulator")) {
                                    m_bDebugToolSimulator = true;
                                }
                            }
                            // Prebuilt image configurations get a fixed "Pre-Built Hex Project"
                            // button label in the configuration bits view.
                            m_bPrebuiltProject = conf.isPrebuiltImageConfiguration();
                            // check for Language Toolchain status
                            LanguageToolchainConfiguration ltc = conf.getLanguageToolchain();
                            if (ltc instanceof LanguageToolchainConfiguration) {
                                String m_ltcName = ltc.getDisplayName();
                                // A toolchain display name of "(...)" counts as no compiler
                                // chosen; any other name enables generating configuration source
                                // code from Button1.
                                if (0 != m_ltcName.compareTo("(...)")) {
                                    m_bCompileConf = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Returns 0 when the current model is not a program memory model, and also when the cell maps
     * to address 0.
     */
    public long getProgramMemoryAddressAtCursor() {
        long lAddress = 0;

        if (m_modelBase instanceof TModelProgBase) {
            TCellPos m_CurrentPos = m_modelBase.getCurrentPosition();
            lAddress = m_modelBase.getAddressFromPos(m_CurrentPos);

            if (m_Family == Family.PIC32 && m_SubFamily != SubFamily.PIC32MZ) {
                // PIC32 parts other than PIC32MZ report the address in the virtual memory space
                lAddress = m_modelBase.getVirtualAddress(lAddress);
            }
        }
        return lAddress;
    }

    /**
     * The placeholder is built once and reused; the method always returns true.
     */
    protected boolean setupDefaultTableModel() {

        if (!(m_tbmDefault instanceof DefaultTableModel)) {
            m_tbmDefault = new DefaultTableModel();
            m_tbmDefault.setRowCount(0);
            m_tbmDefault.addColumn("");
        }
        if (m_tbmDefault instanceof DefaultTableModel) {
            table.setModel(m_tbmDefault);
        }
        return true;
    }

    /**
     * The skip flag is raised around removeAllItems because removing entries can change the
     * selection and fire a comboBoxChanged event that would otherwise rebuild the view mid-update.
     */
    protected boolean disableFormatComboBox() {
        // clear and disable the format combo box
        //
        m_bSkipComboAction = true;

        cbFormat.removeAllItems();
        cbFormat.setEnabled(false);
        m_bFormatEnabled = false;

        m_bSkipComboAction = false;
        return true;
    }

    /**
     * Negative persisted values are clamped to 0, and each value is consumed by resetting it to -1
     * so that it is applied only once.
     */
    protected boolean setPersistedComboIndices() {
        if (m_nPersistFormatIndex != -1) {
            m_nFormatIndex = Math.max(0, m_nPersistFormatIndex);
            m_nPersistFormatIndex = -1;
        }

        if (m_nPersistMemoryIndex != -1) {
            m_nMemoryIndex = Math.max(0, m_nPersistMemoryIndex);
            m_nPersistMemoryIndex = -1;
        }

        return true;
    }

    /**
     * Maps a memory kind to a cbMemoryType position, which depends on the fill order in
     * fillComboBoxes: position 1 is "Program" on most devices but "Execution Memory" on PIC32,
     * position 4 is "CPU Memory" on PIC32 or the first optional entry elsewhere. Kinds that set
     * only the memory position keep the current format position.
     */
    protected boolean setDefaultComboIndices(eMemoryKind kind) {

        switch (kind) {
            case eMemFlashExecution:
                m_nMemoryIndex = 5;
                m_nFormatIndex = 1;
                break;
            case eMemExecution:
            case eMemProgram:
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
            case eMemFlash:
            case eMemEEPROM:
            case eMemNMMR:
                m_nMemoryIndex = 4;
                break;
            case eMemUserID:
                m_nMemoryIndex = 55; // clamped to the last index when the combo box is filled
                break;
            default:
                m_nMemoryIndex = 0;
                m_nFormatIndex = 0;
                break;
        }
        return true;
    }

    /**
     * Falls back to the given text when the bundle has no entry for the key.
     */
    private String getBundleMessage(String bundleID, String defaultMessage) {
        String msg = new String();

        try {
            msg = NbBundle.getMessage(ChipMemoryView.class, bundleID);
        } catch (MissingResourceException ex) {
            msg = defaultMessage;
        }
        return msg;
    }

    /**
     * Unlike disableFormatComboBox it does not raise m_bSkipComboAction, so a selection change
     * caused by emptying the lists reaches the action handlers.
     */
    protected boolean clearComboBoxes() {
        cbMemoryType.removeAllItems();
        cbFormat.removeAllItems();
        return true;
    }

    /**
     * Rebuilds cbFormat from the selected memory entry's ordinal, the family and device features.
     * With no memory entry selected the value stays 0, the eMemFileReg ordinal, so file register
     * formats are offered. For example a DSPIC33 file register view with X memory and DPR gets
     * Hex, Symbol, XY Data and Dual Port.
     */
    protected boolean fillFormatComboBox() {
        m_bSkipComboAction = true;
        Object objMemory = cbMemoryType.getSelectedItem();
        long itemDataMemory = 0;

        if (objMemory instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objMemory;
            itemDataMemory = cid.getItemData();
        }

        cbFormat.removeAllItems();
        // Button1 is hidden by default and shown only for configuration bits here or for grouped
        // peripherals in showSelectedView.
        Button1.setVisible(false);
        String extra = ""; // used on demand
        // The button is enabled, and the format reads Read/Write, only when a compiler is set and
        // the project is not prebuilt; otherwise the label explains why it cannot generate source.
        if (itemDataMemory == eMemoryKind.eMemConfig.ordinal()) {
            Button1.setVisible(true);
            Button1.setEnabled(false);
            String text = getBundleMessage("CTL_Combo_Format_Config_ReadOnly", "Read Only");
            if (!m_bCompileConf && !m_bPrebuiltProject) {
                String btnText = getBundleMessage("CTL_Combo_Format_Config_Compiler", "Compiler/Version not set");
                Button1.setText(btnText);
            } else if (m_bPrebuiltProject) {
                String btnText = getBundleMessage("CTL_Combo_Format_Config_PreBuilt", "Pre-Built Hex Project");
                Button1.setText(btnText);
            } else {
                String btnText = getBundleMessage("Context_Menu_ConfigBitsSourceCode", "Generate Source Code to Output");
                Button1.setEnabled(true);
                Button1.setText(btnText);
                text = getBundleMessage("CTL_Combo_Format_Config_Generate", "Read/Write");
            }
            // All six regions share the eFmtConfigRegions ordinal and differ only in the extra
            // string, which showSelectedView hands to TModelConfigBits through the selected entry.
            if (m_SubFamily == SubFamily.PIC32MZ) {
                text = getBundleMessage("CTL_Combo_Format_Config_ACTIVE", "Active");
                extra = "ACTIVE";
                cbFormat.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));

                text = getBundleMessage("CTL_Combo_Format_Config_ALTERNATE", "Alternate");
                extra = "ADEV";
                cbFormat.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));

                text = getBundleMessage("CTL_Combo_Format_Config_BF1", "Boot Flash 1");
                extra = "BF1";
                cbFormat.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));

                text = getBundleMessage("CTL_Combo_Format_Config_ABF1", "Alt Boot Flash 1");
                extra = "ABF1";
                cbFormat.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));

                text = getBundleMessage("CTL_Combo_Format_Config_BF2", "Boot Flash 2");
                extra = "BF2";
                cbFormat.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));

                text = getBundleMessage("CTL_Combo_Format_Config_ABF2", "Alt Boot Flash 2");
                extra = "ABF2";
                cbFormat.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfigRegions.ordinal()));
            } else {
                cbFormat.addItem(new ComponentItemData(text, extra, eFormat.eFmtConfig.ordinal()));
            }
        } else if (itemDataMemory == eMemoryKind.eMemSFR.ordinal()) {
            String text = getBundleMessage("CTL_Combo_Format_Individual", "Individual");
            cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtSFRAll.ordinal()));
            if (USE_PERIPH_SFR) {
                text = getBundleMessage("CTL_Combo_Format_Peripherals", "Peripherals");
                cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtPeriphSFR.ordinal()));
            }
        } else if (itemDataMemory == eMemoryKind.eMemPeriph.ordinal()) {
            String text = getBundleMessage("CTL_Combo_Format_Individual", "Individual");
            cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtSFRAll.ordinal()));
            if (USE_PERIPH_PERIPH) {
                text = getBundleMessage("CTL_Combo_Format_Groups", "Groups");
                cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtPeriphSFR.ordinal()));
            }
        } else if (m_Family == Family.PIC32) {
            String text = getBundleMessage("CTL_Combo_Format_Data", "Data");
            cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtData.ordinal()));
            text = getBundleMessage("CTL_Combo_Format_Code", "Code");
            cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtCode.ordinal()));
        } else {
            String text = getBundleMessage("CTL_Combo_Format_Hex", "Hex");
            cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtHex.ordinal()));

            // File registers and linear data label the second entry "Symbol", other kinds "Code",
            // but both use the eFmtSymbol ordinal.
            if ((itemDataMemory == eMemoryKind.eMemFileReg.ordinal()) || (itemDataMemory == eMemoryKind.eMemLinearData.ordinal())) {
                text = getBundleMessage("CTL_Combo_Format_Symbol", "Symbol");
            } else {
                text = getBundleMessage("CTL_Combo_Format_Code", "Code");
            }

            cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtSymbol.ordinal()));

            // The 16-bit families add X/Y and dual port formats only for file registers with those
            // memories, and PSV formats for program memory.
            if (m_Family == Family.DSPIC30 || m_Family == Family.DSPIC33 || m_Family == Family.PIC24) {
                if (itemDataMemory == eMemoryKind.eMemFileReg.ordinal()) {
                    if (m_pic instanceof xPIC) {
                        if (m_pic.hasXMemory() || m_pic.hasYMemory()) {
                            text = getBundleMessage("CTL_Combo_Format_XYData", "XY Data");
                            cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtXY.ordinal()));
                        }
                        if (m_pic.hasDPR()) {
                            text = getBundleMessage("CTL_Combo_Format_DualPort", "Dual Port");
                            cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtDMAData.ordinal()));
                        }
                    }
                } else if (itemDataMemory == eMemoryKind.eMemProgram.ordinal()) {
                    text = getBundleMessage("CTL_Combo_Format_PSVMixed", "PSV Mixed");
                    cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtPSVMixed.ordinal()));
                    text = getBundleMessage("CTL_Combo_Format_PSVData", "PSV Data");
                    cbFormat.addItem(new ComponentItemData(text, eFormat.eFmtPSVData.ordinal()));
                }
            }
        }
        // Clamp example: a saved position 3 with only two entries becomes 1; with no entries the
        // count is 0, the position becomes -1 and setSelectedIndex(-1) clears the selection.
        int formatCount = cbFormat.getItemCount();
        m_nFormatIndex = Math.max(0, m_nFormatIndex);
        m_nFormatIndex = Math.min(m_nFormatIndex, formatCount - 1);
        cbFormat.setSelectedIndex(m_nFormatIndex);
        m_bSkipComboAction = false;

        return true;
    }

    /**
     * Rebuilds both combo lists for the cached device and returns false, with both lists empty,
     * when no assembly is cached. PIC32 gets a fixed list of six; other families get four fixed
     * entries plus optional EEPROM, Flash Data, Hardware Stack and Linear Data.
     */
    protected boolean fillComboBoxes() {
        m_bSkipComboAction = true;
        cbMemoryType.removeAllItems();

        if (!(m_Assembly instanceof Assembly)) {
            cbFormat.removeAllItems();
            m_bSkipComboAction = false;
            return false;
        }

        if (m_Family == Family.PIC32) {
            String text1 = getBundleMessage("CTL_Combo_Memory_Data", "Data Memory");
            cbMemoryType.addItem(new ComponentItemData(text1, eMemoryKind.eMemFileReg.ordinal()));

            text1 = getBundleMessage("CTL_Combo_Memory_PIC32All", "Execution Memory");
            cbMemoryType.addItem(new ComponentItemData(text1, eMemoryKind.eMemAll32.ordinal()));
            text1 = getBundleMessage("CTL_Combo_Memory_Periph", "Peripheral");
            cbMemoryType.addItem(new ComponentItemData(text1, eMemoryKind.eMemPeriph.ordinal()));
            text1 = getBundleMessage("CTL_Combo_Memory_Config", "Configuration Bits");
            cbMemoryType.addItem(new ComponentItemData(text1, eMemoryKind.eMemConfig.ordinal()));
            text1 = getBundleMessage("CTL_Combo_Memory_CPU", "CPU Memory");
            cbMemoryType.addItem(new ComponentItemData(text1, eMemoryKind.eMemNMMR.ordinal()));
            text1 = getBundleMessage("CTL_Combo_Memory_Flash", "Flash Memory");
            cbMemoryType.addItem(new ComponentItemData(text1, eMemoryKind.eMemProgram.ordinal()));
        } else {
            String text = getBundleMessage("CTL_Combo_Memory_FileRegs", "File Registers");
            cbMemoryType.addItem(new ComponentItemData(text, eMemoryKind.eMemFileReg.ordinal()));
            text = getBundleMessage("CTL_Combo_Memory_Program", "Program");
            cbMemoryType.addItem(new ComponentItemData(text, eMemoryKind.eMemProgram.ordinal()));
            text = getBundleMessage("CTL_Combo_Memory_SFR", "SFR");
            cbMemoryType.addItem(new ComponentItemData(text, eMemoryKind.eMemSFR.ordinal()));
            text = getBundleMessage("CTL_Combo_Memory_Config", "Configuration Bits");
            cbMemoryType.addItem(new ComponentItemData(text, eMemoryKind.eMemConfig.ordinal()));

            if (m_pic instanceof xPIC && m_pic.hasEEData()) {
                text = getBundleMessage("CTL_Combo_Memory_EEPROM", "EEPROM");
                cbMemoryType.addItem(new ComponentItemData(text, eMemoryKind.eMemEEPROM.ordinal()));
            }

            if (m_pic instanceof xPIC && m_pic.hasFlashData()) {
                text = getBundleMessage("CTL_Combo_Memory_FlashData", "Flash Data");
                cbMemoryType.addItem(new ComponentItemData(text, eMemoryKind.eMemFlash.ordinal()));
            }

            // The hardware stack entry needs the device trait, an 8-bit family and the simulator
            // as debug tool, all four together.
            if (m_pic instanceof xPIC && m_pic.getMemTraits().hasHWStack() && m_Family.is8Bit() && m_bDebugToolSimulator) {
                text = getBundleMessage("CTL_Combo_Memory_HWStack", "Hardware Stack");
                cbMemoryType.addItem(new ComponentItemData(text, eMemoryKind.eMemHWStack.ordinal()));
            }

            if (m_SubFamily == SubFamily.MidrangeEnh) {
                text = getBundleMessage("CTL_Combo_Memory_LinearData", "Linear Data");
                cbMemoryType.addItem(new ComponentItemData(text, eMemoryKind.eMemLinearData.ordinal()));
            }
        }

        // User ID is appended last, so with the clamp below a position of 55 selects it: on a
        // non-PIC32 device with EEPROM and user ID the list has 6 entries and 55 becomes 5.
        if (m_Family == Family.PIC32 || (m_pic instanceof xPIC && m_pic.hasUserID())) {
            String text = getBundleMessage("CTL_Combo_Memory_UserID", "User ID");
            cbMemoryType.addItem(new ComponentItemData(text, eMemoryKind.eMemUserID.ordinal()));
        }

        if (USE_TEST_MEMORY) {
            if (m_pic instanceof xPIC && m_pic.hasTestMemory()) {
                String text = getBundleMessage("CTL_Combo_Memory_Test", "Test..");
                cbMemoryType.addItem(new ComponentItemData(text, eMemoryKind.eMemTest.ordinal()));
            }
        }

        int memoryCount = cbMemoryType.getItemCount();
        m_nMemoryIndex = Math.max(0, m_nMemoryIndex);
        m_nMemoryIndex = Math.min(m_nMemoryIndex, memoryCount - 1);

        // Selected while the skip flag is up, so no rebuild is triggered from here; the format
        // list is filled right after for the entry just selected.
        cbMemoryType.setSelectedIndex(m_nMemoryIndex);

        fillFormatComboBox();

        m_bSkipComboAction = false;
        return true;
    }

    /**
     * Applies the current combo positions: refills both combos, puts the placeholder on the table
     * and disposes the old model, then disables both combos and hides the table while
     * showSelectedView runs on a later event. Returns false, leaving the placeholder, when no
     * assembly is cached.
     */
    private boolean postComboSelected() {

        if (m_Family != m_OldFamily) {
            m_OldFamily = m_Family;
        }
        fillComboBoxes();
        setupDefaultTableModel();

        if (m_modelBase instanceof TModelBase) {
            // save off the font size if necessary
            if (m_modelBase.getTableFontSizeChanged()) {
                m_FontSize = m_modelBase.getTableFontSize();
            }

            m_modelBase.deInit();
            m_modelBase = null;
        }
        if (!(m_Assembly instanceof Assembly)) {
            return false;
        }

        long itemDataMemory = 0;

        Object objMemory = cbMemoryType.getSelectedItem();

        if (objMemory instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objMemory;
            itemDataMemory = cid.getItemData();
        }
        // Memory kinds whose view has one fixed format; the two flag checks below add SFR and
        // peripheral memory when their grouped format is switched off.
        boolean bFormatSelectDisabled =
            itemDataMemory == eMemoryKind.eMemNMMR.ordinal()			||
            itemDataMemory == eMemoryKind.eMemEEPROM.ordinal()			||
            itemDataMemory == eMemoryKind.eMemFlash.ordinal()			||
            itemDataMemory == eMemoryKind.eMemHWStack.ordinal()			||
            itemDataMemory == eMemoryKind.eMemUserID.ordinal()			||
            itemDataMemory == eMemoryKind.eMemLinearData.ordinal();

        if (USE_PERIPH_SFR == false) {
        	bFormatSelectDisabled |= itemDataMemory == eMemoryKind.eMemSFR.ordinal();
        }
        if (USE_PERIPH_PERIPH == false) {
        	bFormatSelectDisabled |= itemDataMemory == eMemoryKind.eMemPeriph.ordinal();
        }

        if (!bFormatSelectDisabled) {
            // this method is also called after Show ChipMemoryView
            // check for (cbFormat.isEnable())
            // before calling cbFormat.setEnabled(true)
            //
            if (!cbFormat.isEnabled()) {
                cbFormat.setEnabled(true);
            }
        }
        jToolBar1.setVisible(false);
        m_bFormatEnabled = true;
        cbFormat.setEnabled(false);
        cbMemoryType.setEnabled(false);
        table.setVisible(false);
        // The runnable rebuilds the model and toolbar, then re-enables the memory combo in every
        // case and the format combo only if showSelectedView left m_bFormatEnabled true.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                showSelectedView();
                updateToolbar();
                cbFormat.setEnabled(m_bFormatEnabled);
                cbMemoryType.setEnabled(true);
                updateTabTitle();
            }
        });
        return true;
    }

    /**
     * The window name becomes the label of the selected memory entry, or an empty string when
     * nothing is selected.
     */
    private boolean updateTabTitle() {
        String strMemory = new String();
        Object objMemory = cbMemoryType.getSelectedItem();

        if (objMemory instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objMemory;
            strMemory += cid.toString();
        }

        final String tabTitle = strMemory;

        setName(tabTitle);
        updateTooltipText(tabTitle);

        return true;
    }

    /**
     * The tooltip is "<title> - <hint>", set on a later event.
     */
    private void updateTooltipText(final String tabTitle) {
        EventQueue.invokeLater(new Runnable() { // update the tab tooltip
            @Override
            public void run() {
                String strTabTitle = tabTitle;
                String viewTooltip = NbBundle.getMessage(ChipMemoryView.class, "HINT_ChipMemoryView");
                strTabTitle += " - ";
                strTabTitle += viewTooltip;
                setToolTipText(strTabTitle);
            }
        });
    }

    /**
     * Shows the toolbar and sets each button for the current model: Find is disabled for hardware
     * stack and user ID, Next and Previous stay disabled until Find is used, filter buttons appear
     * only for the eFmtPeriphSFR format, and Go To is hidden for register, configuration and stack
     * kinds or when no model exists.
     */
    private boolean updateToolbar() {
        jToolBar1.setVisible(true);

        m_bShowFindButton = true;
        if (m_modelBase instanceof TModelBase) {
            TableModelKind.eModelKind kind = m_modelBase.getTableModelKind();
            if (kind == TableModelKind.eModelKind.eCHWStack ||
                kind == TableModelKind.eModelKind.eCUserID) {
                m_bShowFindButton = false;
            }
        }
        jButton_DisplayFind.setEnabled(m_bShowFindButton);
        jButton_DisplayFindNext.setEnabled(false);
        jButton_DisplayFindPrevious.setEnabled(false);

        boolean	bShowFilterButtons = false;
        long	nFormatIndex = -1;
        Object objFormat = cbFormat.getSelectedItem();
        if (objFormat instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objFormat;
            nFormatIndex = cid.getItemData();
        }

        // Both the SFR "Peripherals" format and the peripheral "Groups" format carry this ordinal,
        // so both get the filter buttons.
        if (nFormatIndex == eFormat.eFmtPeriphSFR.ordinal()) {
            bShowFilterButtons = true;
        }

        jButton_DisplayFilter.setEnabled(bShowFilterButtons);
        jButton_DisplayFilterAll.setEnabled(bShowFilterButtons);

        jButton_DisplayFilter.setVisible(bShowFilterButtons);
        jButton_DisplayFilterAll.setVisible(bShowFilterButtons);

        boolean bShowGoToButton = false;

        if (m_modelBase instanceof TModelBase) {
            TableModelKind.eModelKind kind = m_modelBase.getTableModelKind();
            if (kind == TableModelKind.eModelKind.eCCfgBits     ||
                kind == TableModelKind.eModelKind.eCHWStack     ||
                kind == TableModelKind.eModelKind.eCUserID      ||
                kind == TableModelKind.eModelKind.eCSFR         ||
                kind == TableModelKind.eModelKind.eCPeriphSFR   ||
                kind == TableModelKind.eModelKind.eCPeriphPeriph ||
                kind == TableModelKind.eModelKind.eCPeriph      ||
                kind == TableModelKind.eModelKind.eCCPUReg       ) {

                bShowGoToButton = false;
            } else {
                bShowGoToButton = true;
            }
        }
        jButton_DisplayGoTo.setVisible(bShowGoToButton);

        return true;
    }

    /**
     * Builds the table model for the selected memory and format ordinals, reading -1 when a combo
     * has no selection. A pair with no matching branch, such as execution memory with the Hex
     * format, leaves m_modelBase null, the placeholder stays on the table and no popup is built.
     */
    private boolean showSelectedView() {
        Object objFormat = cbFormat.getSelectedItem();
        long itemDataFormat = -1;
        Object objMemory = cbMemoryType.getSelectedItem();
        long itemDataMemory = -1;

        if (objFormat instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objFormat;
            itemDataFormat = cid.getItemData();
        }

        if (objMemory instanceof ComponentItemData) {
            ComponentItemData cid = (ComponentItemData) objMemory;
            itemDataMemory = cid.getItemData();
        }

        if (itemDataMemory == -1) {
            fillComboBoxes();
        } else if (itemDataFormat == -1) {
            fillFormatComboBox();
        }

        if (!(m_Assembly instanceof Assembly)) {
            setupDefaultTableModel();
            return false;
        }

        // Restored to the default cursor at the end of this method.
        super.setCursor(waitCursor);
    	m_popup = null;

        TableModelKind tableKind = new TableModelKind();

        // eFmtCode reaches this branch from the PIC32 data memory list, where "Code" is the second
        // format.
        if (itemDataMemory == eMemoryKind.eMemFileReg.ordinal()) {
            if (itemDataFormat == eFormat.eFmtHex.ordinal() ||
                itemDataFormat == eFormat.eFmtData.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCFileHex);
                m_modelBase = new TModelHex(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtCode.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCFileCode);
                m_modelBase = new TModelProgSymbol(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtSymbol.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCFileSym);
                m_modelBase = new TModelFileSymbol(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtXY.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCFileXY);
                m_modelBase = new TModelHex(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtDMAData.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCFileDMA);
                m_modelBase = new TModelHex(table, m_Assembly, tableKind);
            }
        } else if (itemDataMemory == eMemoryKind.eMemProgram.ordinal()) {
            if (itemDataFormat == eFormat.eFmtHex.ordinal() ||
                itemDataFormat == eFormat.eFmtData.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCProgHex);
                m_modelBase = new TModelHex(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtCode.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCProgSym);
                m_modelBase = new TModelProgSymbol(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtSymbol.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCProgSym);
                m_modelBase = new TModelProgSymbol(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtPSVData.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCProgPSVData);
                m_modelBase = new TModelHex(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtPSVMixed.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCProgPSVMix);
                m_modelBase = new TModelProgPSVMixed(table, m_Assembly, tableKind);
            }
        } else if (itemDataMemory == eMemoryKind.eMemAll32.ordinal()) {
            if (itemDataFormat == eFormat.eFmtData.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCVNHex);
                m_modelBase = new TModelHexData(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtCode.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCVNSym);
                m_modelBase = new TModelProgMemory(table, m_Assembly, tableKind);
            }
        } else if (itemDataMemory == eMemoryKind.eMemSFR.ordinal()) {

            if (USE_PERIPH_SFR == false) {
                disableFormatComboBox();
            }
            if (itemDataFormat == eFormat.eFmtSFRAll.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCSFR);
                m_modelBase = new TModelSFR(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtPeriphSFR.ordinal()) {
                Button1.setVisible(true);
                Button1.setEnabled(true);
                String btnText = getBundleMessage("BTN_Select_Periphs", "Select Peripherals");
                Button1.setText(btnText);
                tableKind.setModelKind(TableModelKind.eModelKind.eCPeriphSFR);
                m_modelBase = new TModelSFRPeripheral(table, m_Assembly, tableKind);
            }
        } else if (itemDataMemory == eMemoryKind.eMemPeriph.ordinal()) {
            if (USE_PERIPH_PERIPH == false) {
                disableFormatComboBox();
            }
            if (itemDataFormat == eFormat.eFmtSFRAll.ordinal()) {
                tableKind.setModelKind(TableModelKind.eModelKind.eCPeriph);
                m_modelBase = new TModelSFR(table, m_Assembly, tableKind);
            } else if (itemDataFormat == eFormat.eFmtPeriphSFR.ordinal()) {
                Button1.setVisible(true);
                Button1.setEnabled(true);
                String btnText = getBundleMessage("BTN_Select_Periphs", "Select Peripherals");
                Button1.setText(btnText);
                tableKind.setModelKind(TableModelKind.eModelKind.eCPeriphPeriph);
                m_modelBase = new TModelSFRPeripheral(table, m_Assembly, tableKind);
            }
        } else if (itemDataMemory == eMemoryKind.eMemNMMR.ordinal()) {
            // Single-format kinds from here on clear and disable the format combo, which also
            // clears m_bFormatEnabled for the deferred runnable.
            disableFormatComboBox();
            tableKind.setModelKind(TableModelKind.eModelKind.eCCPUReg);
            m_modelBase = new TModelSFRCPURegs(table, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemEEPROM.ordinal()) {
            disableFormatComboBox();
            tableKind.setModelKind(TableModelKind.eModelKind.eCEEPROM);
            m_modelBase = new TModelHex(table, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemFlash.ordinal()) {
            disableFormatComboBox();
            tableKind.setModelKind(TableModelKind.eModelKind.eCFlashData);
            m_modelBase = new TModelHex(table, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemHWStack.ordinal()) {
            disableFormatComboBox();
            tableKind.setModelKind(TableModelKind.eModelKind.eCHWStack);
            m_modelBase = new TModelHWStack(table, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemLinearData.ordinal()) {
            disableFormatComboBox();
            tableKind.setModelKind(TableModelKind.eModelKind.eCFileHexLinear);
            m_modelBase = new TModelHexLinear(table, m_Assembly, tableKind);
        } else if (itemDataMemory == eMemoryKind.eMemUserID.ordinal()) {
            disableFormatComboBox();
            tableKind.setModelKind(TableModelKind.eModelKind.eCUserID);
            // DSPIC30 user ID memory uses the hex model with the user ID kind; other families get
            // the dedicated user ID model.
            if (m_Family == Family.DSPIC30) {
                m_modelBase = new TModelHex(table, m_Assembly, tableKind);
            } else {
                m_modelBase = new TModelUserID(table, m_Assembly, tableKind);
            }
        } else if (itemDataMemory == eMemoryKind.eMemConfig.ordinal()) {
            ComponentItemData cid = null;
            // Only PIC32MZ passes the selected region entry so the model knows which region to
            // show; other devices pass null.
            if (m_SubFamily == SubFamily.PIC32MZ) {
                if (objFormat instanceof ComponentItemData) {
                    cid = (ComponentItemData) objFormat;
                }
            }

            tableKind.setModelKind(TableModelKind.eModelKind.eCCfgBits);
            m_modelBase = new TModelConfigBits(table, m_Assembly, tableKind, cid);
        } else if (USE_TEST_MEMORY) {
            if (itemDataMemory == eMemoryKind.eMemTest.ordinal()) {
                if (itemDataFormat == eFormat.eFmtHex.ordinal()) {
                    tableKind.setModelKind(TableModelKind.eModelKind.eCTestHex);
                    m_modelBase = new TModelHex(table, m_Assembly, tableKind);
                } else if (itemDataFormat == eFormat.eFmtSymbol.ordinal()) {
                    tableKind.setModelKind(TableModelKind.eModelKind.eCTestSym);
                    m_modelBase = new TModelProgSymbol(table, m_Assembly, tableKind);
                }
            }
        }

        // reset the persisted cursor position
        if (m_nPersistRow != -1) {

            if (m_modelBase instanceof TModelBase) {
                m_nPersistCol = Math.max(0, m_nPersistCol);
            }
            m_nPersistRow = -1;
            m_nPersistCol = -1;
        }

        // Each program or execution memory model gets a new handler, and the previous listener is
        // removed first so that one click toggles a breakpoint only once.
        if (USE_TOGGLE_BP) {
            if (itemDataMemory == eMemoryKind.eMemProgram.ordinal() || itemDataMemory == eMemoryKind.eMemAll32.ordinal()) {
                m_bph = new BPHandler();
                if (m_BPMouseListener instanceof BPMouseListener) {
                    table.removeMouseListener(m_BPMouseListener);
                    m_BPMouseListener = null;
                }
                m_BPMouseListener	= new BPMouseListener();
                table.addMouseListener(m_BPMouseListener);
            }
        }

        // The popup receives the current handler; for kinds other than program memory this can be
        // null or a handler kept from earlier.
        if (m_modelBase instanceof TModelBase) {
            m_popup = new ChipMemoryViewPopup(m_modelBase, m_bph);
            m_modelBase.setStatusBarMessage(this.m_StatusBarMessage);
            m_modelBase.setTopComponent(this);
            m_modelBase.setTableFontSize(m_FontSize);
            m_modelBase.updateTCShowing(true);

            // Applied on every rebuild, so a cloned view returns to the copied cell each time its
            // model is replaced.
            if (startpos != null) {
                m_modelBase.setCurrentPosition(startpos);
            }
        }

        table.setVisible(true);

        super.setCursor(defaultCursor);
        return true;
    }

    /**
     * Pushes the shared font size to every other open memory view's model; this view is skipped.
     */
    public void UpdateOpenChipMemoryViewFonts() {
        Set<TopComponent> tc = TopComponent.getRegistry().getOpened();
        for (Iterator<TopComponent> i = tc.iterator(); i.hasNext();) {
            TopComponent t = i.next();
            if (t instanceof ChipMemoryView && t != this) {
                ChipMemoryView chipView = (ChipMemoryView)t;
                if (chipView instanceof ChipMemoryView) {
                    chipView.m_modelBase.setTableFontSize(m_FontSize);
                }
            }
        }
    }

    //****************************************************************
    //	BPHandler class
    //
    public class BPHandler {
        /**
         * Toggles an address breakpoint at the cursor's address. Existing breakpoints are matched
         * by the decimal form, e.g. 0x1D0 is matched as "464", while the hex form "1D0" appears
         * only in messages. Returns false only when the row shows a line breakpoint, and true
         * otherwise, including when the model is not a program model and nothing changes.
         */
        public boolean updateBP() {
            if (m_modelBase instanceof TModelProgBase) {
                TCellPos tcp = m_modelBase.getCurrentPosition();
                long lAddress = m_modelBase.getAddressFromPos(tcp);

                String strAddressHex = String.format("%X", lAddress);

                String strPhysAddress = String.valueOf(lAddress);

                int mRow = tcp.row;
                ControlPoints cp = m_modelBase.getControlPoints();

                if (cp instanceof ControlPoints) {
                    int status = cp.GetStatus(mRow);
                    // A row already carrying a line breakpoint is left alone, so the click does
                    // not stack an address breakpoint on it.
                    if (status == ControlPoints.StatusClass.PGM_STAT_LINE_BREAK.getValue()) {
                        return false;
                    }
                }

                MdbBreakpoint mdbBP = null;
                DebuggerManager d = DebuggerManager.getDebuggerManager();
                if (d instanceof DebuggerManager) {
                    Breakpoint[] breakpoints = d.getBreakpoints();
                    for (Breakpoint b : breakpoints) {
                        if (b instanceof AddressBreakpoint) {
                            AddressBreakpoint ab = (AddressBreakpoint) b;
                            String abAddress = ab.getAddress();
                            if (0 == abAddress.compareToIgnoreCase(strPhysAddress)) {
                                mdbBP = (MdbBreakpoint) b;
                                break;
                            }
                        }
                    }
                    // A matching breakpoint is removed and nothing new is created, which makes the
                    // click a toggle.
                    if (mdbBP != null) {
                        d.removeBreakpoint(mdbBP);
                        return true;
                    }
                    AddressBreakpoint ABP = AddressBreakpoint.dissassemblyCreate(strPhysAddress);
                    // before settling in to add
                    // check on how many HW resources are in plays (already being used)
                    ControlPointMediator cpm = BreakpointEnvironment.initControlPointMediator();
                    // With one program control point left the user is warned and may keep the new
                    // breakpoint disabled; with none left the breakpoint is created disabled after
                    // a warning.
                    int numBP = cpm.getControlPointStore().getNumberAvailableProgramControlPoints();
                    if (numBP == 1){
                        String title = NbBundle.getMessage(ChipMemoryView.class, "CHIP_BP_DLG_WARNING");
                        String PROP_LAST_BP_WARNING = "MemoryViewLastBreakpointResourceWarn";
                        String msg = String.format(NbBundle.getMessage(ChipMemoryView.class, "CHIP_FORMATTED_ERR_Last_Address_Breakpoint_Resource"), strAddressHex);
                        int res = DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(
                                msg, title, BreakpointEnvironment.getProjectFromCPM(cpm),
                                PROP_LAST_BP_WARNING,
                                "MEMORY_VIEW_LAST_HW_BP_RESOURCE_WARN", 19);
                                // Results 0 and -1 enable the breakpoint; any other dialog result
                                // adds it disabled.
                                if ((res != 0) && (res != -1)) {
                                    ABP.disable();
                                } else {
                                    ABP.enable();
                                }
                    } else if (numBP < 1){
                            String PROP_NO_BP_WARNING = "MemoryViewNoBreakpointResourcesWarn";
                            String title = NbBundle.getMessage(ChipMemoryView.class, "CHIP_BP_DLG_WARNING");
                            String msg = String.format(NbBundle.getMessage(ChipMemoryView.class, "CHIP_FORMATTED_ERR_Zero_Address_Breakpoint_Resource")
                                    , strAddressHex);
                            DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(
                                msg, title, BreakpointEnvironment.getProjectFromCPM(cpm),
                                PROP_NO_BP_WARNING,
                                "MEMORY_VIEW_NO_HW_BP_RESOURCES_WARN", 15);
                        ABP.disable(); // don't enable
                    }
                    // The breakpoint is tied to the initialized project only when that project has
                    // a non-empty UUID.
                    String projID = BreakpointEnvironment.getInitializedProjectUUID();
                    if(projID != null && !projID.isEmpty()) {
                        ((MdbBreakpoint) ABP).setProjectControlUUIDInfo(projID, null);
                    }
                    d.addBreakpoint(ABP);
                    return true;
                }
            }
            return true;
        }
    }

    //****************************************************************
    //	BPMouseListener class
    //
    class BPMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {

            JTable aTable = (JTable) e.getSource();
            if (aTable instanceof JTable) {
                aTable.rowAtPoint(e.getPoint());
                int m_Col = aTable.columnAtPoint(e.getPoint());

                if (m_Col == 0) {
                    if (m_bph instanceof BPHandler) {
                        boolean bRes = m_bph.updateBP();
                        if (bRes) {
                            aTable.repaint();
                        }
                    }
                }
            }
        }

        /**
         * Only clicks are handled; the other mouse events do nothing.
         */
        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * Builds the Swing layout: the table in a scroll pane, a vertical toolbar beside it and the
     * combo panel beneath, with each control's listener forwarding to the handler methods below.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        table = new JXTable();
        jPanel1 = new JPanel();
        cbFormat = new JComboBox<ComponentItemData>();
        jLabel4 = new JLabel();
        jLabel3 = new JLabel();
        cbMemoryType = new JComboBox<ComponentItemData>();
        Button1 = new JButton();
        jToolBar1 = new JToolBar();
        jButton_DisplayFind = new JButton();
        jButton_DisplayFindNext = new JButton();
        jButton_DisplayFindPrevious = new JButton();
        jButton_DisplayGoTo = new JButton();
        jSeparator1 = new JToolBar.Separator();
        jButton_DisplayFilter = new JButton();
        jButton_DisplayFilterAll = new JButton();

        setToolTipText(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "CTL_ChipMemoryView")); // NOI18N

        // This four-row sample model is shown only until componentOpened installs the placeholder
        // or a memory model.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Horizontal scrolling lets wide models add columns without squeezing them into the window
        // width.
        table.setHorizontalScrollEnabled(true);
        table.setMaximumSize(new Dimension(32767, 32767));
        jScrollPane1.setViewportView(table);

        cbFormat.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cbFormatActionPerformed(evt);
            }
        });

        jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel4.setText(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "CTL_CMB_MEMORY")); // NOI18N

        jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3.setText(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "CTL_CMB_FORMAT")); // NOI18N

        cbMemoryType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cbMemoryTypeActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(Button1, org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.Button1.text")); // NOI18N
        Button1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        Button1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                Button1ActionPerformed(evt);
            }
        });

        // The combo panel uses fixed preferred widths for labels, combos and Button1, with the
        // remaining width going to the trailing gap.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement. RELATED)
                .addComponent(cbMemoryType, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement. RELATED)
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement. RELATED)
                .addComponent(cbFormat, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(Button1, GroupLayout.PREFERRED_SIZE, 209, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(713, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cbMemoryType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cbFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(20, 20, 20))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(Button1, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jLabel4.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "CTL_CMB_MEMORY")); // NOI18N
        jLabel3.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "CTL_CMB_FORMAT")); // NOI18N

        // A fixed vertical toolbar at the table's left edge; it is hidden until updateToolbar
        // shows it.
        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);
        jToolBar1.setMaximumSize(new Dimension(25, 113));
        jToolBar1.setMinimumSize(new Dimension(0, 113));

        // Icons load from the module's classpath resources; a missing resource makes getResource
        // return null and the ImageIcon constructor fail.
        jButton_DisplayFind.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayFind.png"))); // NOI18N
        Mnemonics.setLocalizedText(jButton_DisplayFind, org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayFind.text")); // NOI18N
        jButton_DisplayFind.setToolTipText(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayFind.toolTipText")); // NOI18N
        jButton_DisplayFind.setFocusable(false);
        jButton_DisplayFind.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton_DisplayFind.setMaximumSize(new Dimension(23, 23));
        jButton_DisplayFind.setMinimumSize(new Dimension(23, 23));
        jButton_DisplayFind.setPreferredSize(new Dimension(23, 23));
        jButton_DisplayFind.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton_DisplayFindActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayFind);

        jButton_DisplayFindNext.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayFindNext.png"))); // NOI18N
        Mnemonics.setLocalizedText(jButton_DisplayFindNext, org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayFindNext.text")); // NOI18N
        jButton_DisplayFindNext.setToolTipText(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayFindNext.toolTipText")); // NOI18N
        jButton_DisplayFindNext.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton_DisplayFindNext.setMaximumSize(new Dimension(23, 23));
        jButton_DisplayFindNext.setMinimumSize(new Dimension(23, 23));
        jButton_DisplayFindNext.setPreferredSize(new Dimension(23, 23));
        jButton_DisplayFindNext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton_DisplayFindNextActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayFindNext);

        jButton_DisplayFindPrevious.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayFindPrevious.png"))); // NOI18N
        Mnemonics.setLocalizedText(jButton_DisplayFindPrevious, org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayFindPrevious.text")); // NOI18N
        jButton_DisplayFindPrevious.setToolTipText(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayFindPrevious.toolTipText")); // NOI18N
        jButton_DisplayFindPrevious.setFocusable(false);
        jButton_DisplayFindPrevious.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton_DisplayFindPrevious.setMaximumSize(new Dimension(23, 23));
        jButton_DisplayFindPrevious.setMinimumSize(new Dimension(23, 23));
        jButton_DisplayFindPrevious.setPreferredSize(new Dimension(23, 23));
        jButton_DisplayFindPrevious.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton_DisplayFindPreviousActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayFindPrevious);

        jButton_DisplayGoTo.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayGoTo.png"))); // NOI18N
        Mnemonics.setLocalizedText(jButton_DisplayGoTo, org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayGoTo.text")); // NOI18N
        jButton_DisplayGoTo.setToolTipText(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayGoTo.toolTipText")); // NOI18N
        jButton_DisplayGoTo.setFocusable(false);
        jButton_DisplayGoTo.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton_DisplayGoTo.setMaximumSize(new Dimension(23, 23));
        jButton_DisplayGoTo.setMinimumSize(new Dimension(23, 23));
        jButton_DisplayGoTo.setPreferredSize(new Dimension(23, 23));
        jButton_DisplayGoTo.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton_DisplayGoTo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton_DisplayGoToActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayGoTo);
        jToolBar1.add(jSeparator1);

        jButton_DisplayFilter.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayFilter.png"))); // NOI18N
        Mnemonics.setLocalizedText(jButton_DisplayFilter, org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayFilter.text")); // NOI18N
        jButton_DisplayFilter.setToolTipText(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayFilter.toolTipText")); // NOI18N
        jButton_DisplayFilter.setFocusable(false);
        jButton_DisplayFilter.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton_DisplayFilter.setMaximumSize(new Dimension(23, 23));
        jButton_DisplayFilter.setMinimumSize(new Dimension(23, 23));
        jButton_DisplayFilter.setPreferredSize(new Dimension(23, 23));
        jButton_DisplayFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton_DisplayFilterActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayFilter);

        jButton_DisplayFilterAll.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayFilterAll.png"))); // NOI18N
        Mnemonics.setLocalizedText(jButton_DisplayFilterAll, org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayFilterAll.text")); // NOI18N
        jButton_DisplayFilterAll.setToolTipText(org.openide.util.NbBundle.getMessage(ChipMemoryView.class, "ChipMemoryView.jButton_DisplayFilterAll.toolTipText")); // NOI18N
        jButton_DisplayFilterAll.setFocusable(false);
        jButton_DisplayFilterAll.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton_DisplayFilterAll.setMaximumSize(new Dimension(23, 23));
        jButton_DisplayFilterAll.setMinimumSize(new Dimension(23, 23));
        jButton_DisplayFilterAll.setPreferredSize(new Dimension(23, 23));
        jButton_DisplayFilterAll.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton_DisplayFilterAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton_DisplayFilterAllActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayFilterAll);

        // The toolbar and scroll pane share the upper row and the combo panel sits below them at a
        // fixed height of 39.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement. RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 1280, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addComponent(jToolBar1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement. RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE))
        );

        getAccessibleContext().setAccessibleParent(jScrollPane1);
    }

    /**
     * Format changes are ignored while a configuration bits model is shown, except on PIC32MZ
     * where the format picks the region; only user changes, with the skip flag down, store the
     * position and rebuild the view.
     */
    private void cbFormatActionPerformed(ActionEvent evt) {
        if (m_modelBase instanceof TModelConfigBits) {
            if (m_SubFamily != SubFamily.PIC32MZ) {
                return;
            }
        }

        if ("comboBoxChanged".equals(evt.getActionCommand())) {
            if (m_bSkipComboAction == false) {
                m_nFormatIndex = cbFormat.getSelectedIndex();
                postComboSelected();
                table.requestFocusInWindow();
            }
        }
    }

    /**
     * The format position is kept across memory changes and clamped to the new list: a dsPIC file
     * register view on XY Data (position 2) switched to Program lands on PSV Mixed, position 2 in
     * that list.
     */
    private void cbMemoryTypeActionPerformed(ActionEvent evt) {
        if ("comboBoxChanged".equals(evt.getActionCommand())) {
            if (m_bSkipComboAction == false) {
                m_nMemoryIndex = cbMemoryType.getSelectedIndex();
                fillFormatComboBox();
                postComboSelected();
                table.requestFocusInWindow();
            }
        }
    }

    /**
     * Button1 serves two models: configuration bits generate source code and grouped peripherals
     * open the peripheral selection; other models ignore the click.
     */
    private void Button1ActionPerformed(ActionEvent evt) {
        if (m_modelBase instanceof TModelConfigBits) {
            TModelConfigBits cfgBits = (TModelConfigBits)m_modelBase;
            cfgBits.generateSourceCode();
        } else if (m_modelBase instanceof TModelSFRPeripheral) {
            TModelSFRPeripheral periph = (TModelSFRPeripheral)m_modelBase;
            periph.showSelectPeripherals();
        }
    }

    private void jButton_DisplayFindActionPerformed(ActionEvent evt) {
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.ShowFindDlg();
            jButton_DisplayFindNext.setEnabled(m_bShowFindButton);
            jButton_DisplayFindPrevious.setEnabled(m_bShowFindButton);
        }
    }

    private void jButton_DisplayFindNextActionPerformed(ActionEvent evt) {
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.FindNext();
        }
    }

    private void jButton_DisplayFindPreviousActionPerformed(ActionEvent evt) {
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.FindPrevious();
        }
    }

    /**
     * The filter button takes the same path as Button1, so it opens the peripheral selection.
     */
    private void jButton_DisplayFilterActionPerformed(ActionEvent evt) {
        Button1ActionPerformed(evt);
    }

    /**
     * Go To opens the model's address dialog; updateToolbar hides this button for kinds that have
     * no addresses to go to.
     */
    private void jButton_DisplayGoToActionPerformed(ActionEvent evt) {
        if (m_modelBase instanceof TModelBase) {
            m_modelBase.ShowGoToDlg();
        }
    }

    /**
     * Shows every peripheral again; only grouped peripheral models respond.
     */
    private void jButton_DisplayFilterAllActionPerformed(ActionEvent evt) {
        if (m_modelBase instanceof TModelSFRPeripheral) {
            TModelSFRPeripheral periph = (TModelSFRPeripheral)m_modelBase;
            periph.showAllPeripherals();
        }
    }

    private void update() {
    }

    // Variables declaration - do not modify
    private JButton Button1;
    /**
     * Both combos hold ComponentItemData entries whose item data is an enum ordinal.
     */
    private JComboBox cbFormat;
    private JComboBox cbMemoryType;
    private JButton jButton_DisplayFilter;
    private JButton jButton_DisplayFilterAll;
    private JButton jButton_DisplayFind;
    private JButton jButton_DisplayFindNext;
    private JButton jButton_DisplayFindPrevious;
    private JButton jButton_DisplayGoTo;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JToolBar.Separator jSeparator1;
    private JToolBar jToolBar1;
    /**
     * The same table is handed to every model constructor, which is why the old model must be
     * replaced on the table before it is disposed.
     */
    private JXTable table;
    // End of variables declaration
}
