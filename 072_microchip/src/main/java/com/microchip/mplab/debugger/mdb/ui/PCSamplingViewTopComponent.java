/*
 * Shows a dockable table of how often sampled program-counter values fall inside each function,
 * read from the debug tool's trace file for the current hot project. Project and configuration
 * changes arrive through propertyChange, which calls SyncHotProjectData to pick up the assembly,
 * device family and debugger, and then reloads or clears the view. UpdateTable hops to the event
 * thread, which posts the read to a RequestProcessor task serialized on one lock. That task fills
 * m_FunctionCountMap by resolving each address through the translator, caching the address ranges
 * it finds in m_FunctionMapping. refreshTable then posts the rows, percentages and header texts
 * back to the event thread, and an optional function filter can narrow the rows shown.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceFileAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PlatformToolConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;
import com.microchip.mplab.nbide.loader.LoadNotification;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;
import javax.swing.SortOrder;
import org.jdesktop.swingx.table.TableColumnExt;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.spi.project.ui.CustomizerProvider;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Window-system component that owns the table, the trace read state and the listeners. Most fields
 * are package-visible and are written by the background read task and read by the event-thread
 * code.
 */
@SuppressWarnings({"serial","unchecked"})
public final class PCSamplingViewTopComponent extends TopComponent implements PropertyChangeListener {
  // Created lazily by getDefault, and returned by findInstance when the window system holds no
  // component of this type under PREFERRED_ID.
  private static PCSamplingViewTopComponent instance;
  /** path to the icon used by the component and its open action */
  static final String ICON_PATH = "com/microchip/mplab/debugger/mdb/resources/pcsampicon.png";

  // Window-system ID; findInstance looks the component up by the same literal, so the two must
  // stay equal.
  private static final String PREFERRED_ID = "PCSamplingViewTopComponent";

  // Project and debugger info.
  String m_ProjectName = new String();
  // Path of the project directory, refreshed by SyncHotProjectData for make and suite projects
  // only.
  String m_PrjFileObjectName = new String();
  // Display name of the active configuration's platform tool; it is compared with Simulator so
  // that projects using that tool are not synced.
  String m_DebugToolName;
  // Assembly of the hot project. The background read returns early while it is null, and it
  // supplies the trace access, translator and debugger lookups.
  Assembly m_Session;

  // Data table structures
  PCSamplingTableModel  m_tbmDefault;
  // Function name to sample count and fraction of all entries. setupProgressBars replaces it with
  // a new map at the start of every read, the read loop fills it, and refreshTable shows it.
  Map <String, SampleMapping> m_FunctionCountMap;
  @SuppressWarnings("FieldMayBeFinal")
  TraceFileAccessInterface m_TFAI;
  // Translator that maps an address to its function scope and lists the symbols used by the
  // filter.
  ITranslator m_ITRAN;
  // Cache of the function address ranges found so far, keyed by function name. It is set to null
  // before a trace file is opened and to a fresh map once the file opens, so each read starts with
  // an empty cache.
  Map <String, FunctionMapping> m_FunctionMapping;
  Map <String, TimeStamps> m_TimeStampsMapping;
  Stack <TimeStamps> m_TimeStampsStack;
  ArrayList <TimeStamps> m_TimeStampsList;
  double cTotalTimeTimeStamps;
  // Cleared at the start of each read; when it is true, refreshTable shows each function's
  // duration in the count column instead of its sample count.
  boolean m_bPowerMonitorDataAsFunctionProfile;

  // Filter support
  boolean m_bUSE_FUNCTION_FILTER = false;
  // When true, initFunctionFilter prints each function symbol it keeps or skips to standard
  // output.
  private boolean m_bDEBUG_FUNCTION_SYMBOLS = false;
  // Names of the function symbols listed by initFunctionFilter; trimLoadedFunctionNames later
  // drops the names that have no samples.
  ArrayList<String> m_LoadedFunctionNames;
  // Names whose rows refreshTable shows when filtering is on. It may be the same list object as
  // m_LoadedFunctionNames, because both the show-all button and the first dialog assign that list
  // directly, so trimming one also trims the other.
  ArrayList<String> m_SelectedFunctionNames;
  boolean m_bInitialFunctionSelection = true; // Default list of function names to show is all the loaded functions.

  // Support for LoadNotification
  private LoadNotification cLoadNotification;
  // Observer attached to the global load notification while the component is open;
  // removeLoadNotification clears both fields.
  private LoadObserver     cLoadObserver;


  // Support for DebuggerObserver
  private Debugger cDebugger;
  // Observer attached to the current assembly's debugger. SyncHotProjectData detaches it before
  // attaching a new one to the next debugger.
  private DebuggerObserver cDebuggerObserver;

  // Project and device support.
  xPIC m_pic;
  // The family decides in getInt whether a fourth address byte is read. It stays UNKNOWN until a
  // project with a device is synced.
  FamilyDefinitions.Family m_Family, m_OldFamily;
  FamilyDefinitions.SubFamily m_SubFamily;
  private PCSamplingViewPopup m_Popup;

  // Table columns layout.
  enum eColumnDefines
  {
    /**
     * The ordinals are used as column indexes, so this order must match the order of the addColumn
     * calls in setupDefaultTableModel.
     */
    col0FuncName,
    col1Count,
    col2PerCent,
    col3Bars,
    /**
     * Equals the column count, four, and bounds the loop that sets which columns can sort.
     */
    colLast,
  };


  // This is used as the error function name when function names cannot be retrieved.
  String strUNKNOWN = "unknown";

  // Selects the title of the second column and the texts of the label and the tab,
  // according to the format of the trace file that was read last.
  private enum eViewTitleSelect
  {
    /**
     * Chosen by the background read from the trace format fields; if no known combination matches,
     * the previous choice stays.
     */
    eVTS0SampleCount,
    eVTS1EntryCount,
    eVTS1PowerMonTS,
    eVTSLast,
  }
  // Read by setTableTitle to choose the count column header, the label text and the tab title.
  private eViewTitleSelect cViewTitleSelect;


  // This is used to distinguish the load/refresh of the table according to the good/bad cases.
  public enum eUpdateGood
  {
    /**
     * Every read sets one of these values and passes it to refreshTable, which shows the rows only
     * for eUG2Good and a single message row for any other value.
     */
    eUG0NoData,
    /**
     * Set when opening the trace file fails, or when the read stops on bad records before anything
     * usable was counted.
     */
    eUG1UnAvailable,
    eUG2Good,
    /**
     * Set when the trace file opened but its format is not one that this view counts.
     */
    eUG3InvalidFormat,
    eUGLast,
  }


  // Request processor used for reading the trace files in the background.
  private RequestProcessor cRequestProcessorThread = null;

  // This is used for synchronizing multiple job entries for creating/updating PCSamplingViewTopComponent.
  private final Object DispatchCreateUpdateTask = new Object();


  // The wait cursor marks that the view is busy with a long running process.
  protected static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
  // Both cursors are static and shared by every instance; setCursorToWait and setCursorToDefault
  // switch between them.
  protected static Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

  // Builds the form, hides the progress bar until a read shows it, and sets the name, tooltip and
  // icon from the bundle. The maps start empty and the family stays UNKNOWN until
  // SyncHotProjectData finds a device. Listeners are attached later, in componentOpened.
  public PCSamplingViewTopComponent() {
    cViewTitleSelect =  eViewTitleSelect.eVTS0SampleCount;
    initComponents();
    jProgressBar1.setVisible(false);
    setName(NbBundle.getMessage(PCSamplingViewTopComponent.class, "CTL_PCSamplingViewTopComponent"));
    setToolTipText(NbBundle.getMessage(PCSamplingViewTopComponent.class, "HINT_PCSamplingViewTopComponent"));
    setIcon(ImageUtilities.loadImage(ICON_PATH, true));
    m_FunctionCountMap = new HashMap<String, SampleMapping>();
    m_FunctionMapping = new HashMap<String, FunctionMapping>();
    cLoadNotification = null;
    cLoadObserver = null;
    cDebugger = null;
    cDebuggerObserver = null;
    // No project when initially used
    m_Family = m_OldFamily = FamilyDefinitions.Family.UNKNOWN;
    m_SubFamily  = FamilyDefinitions.SubFamily.UNKNOWN;
    m_Popup = new PCSamplingViewPopup(this);
    // Allow docking anywhere
    putClientProperty("TopComponentAllowDockAnywhere", Boolean.TRUE);
  }

  // Gives callers the table; propertyChange passes it to clearView when the configuration changes.
  public JXTable getJXTable () {
    return jXTable1;
  }
  
  // Checks whether the tool of the hot project supports PC sampling.
  public static boolean isPCSamplingSupported()
  {
    // Asks the hot project's assembly for its trace setup. The result is false when there is no
    // hot project, when the assembly offers no trace setup interface, or when that interface
    // reports no PC sampling support.
    Project prj = HotProject.getProject();
    if(prj != null) {
      AssemblyProvider assemblyProvider = prj.getLookup().lookup(AssemblyProvider.class);
      TraceSetupInformationInterface tsii = assemblyProvider.getAssembly().getLookup().lookup(TraceSetupInformationInterface.class);
      if(tsii != null) {
        if( tsii.isPCSamplingSupported() ) {
          return true;
        }
      }
    }
    return false;
  }

  /** This method is called from within the constructor to
   * initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is
   * always regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    // Generated layout: a top panel with the label and the progress bar, a tab pane whose only tab
    // holds the table in a scroll pane, and a vertical toolbar with the properties, filter and
    // show-all buttons.
    jPanel1 = new JPanel();
    jLabel1 = new JLabel();
    jProgressBar1 = new JProgressBar();
    jTabbedPane1 = new JTabbedPane();
    jScrollPane1 = new JScrollPane();
    jXTable1 = new JXTable();
    jToolBar1 = new JToolBar();
    jButton_ProjectProperties = new JButton();
    jSeparator1 = new JToolBar.Separator();
    jButton_DisplayFilter = new JButton();
    jButton_DisplayFilterAll = new JButton();

    Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jLabel1.text")); // NOI18N

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(jPanel1Layout.createSequentialGroup()
            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 385, GroupLayout.PREFERRED_SIZE)
            .addGap(58, 58, 58)
            .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(7, Short.MAX_VALUE))
    );
    jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    jTabbedPane1.setName(NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.TabTitleDefault")); // NOI18N
    jTabbedPane1.setRequestFocusEnabled(false);

    jScrollPane1.setViewportView(jXTable1);

    // The title tab1 is replaced through setTitleAt(0, ...) in setTableTitle, so the table must
    // stay in the first tab.
    jTabbedPane1.addTab("tab1", jScrollPane1);

    jToolBar1.setFloatable(false);
    jToolBar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
    jToolBar1.setRollover(true);
    jToolBar1.setMaximumSize(new java.awt.Dimension(25, 113));
    jToolBar1.setMinimumSize(new java.awt.Dimension(0, 113));

    jButton_ProjectProperties.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/ProjectOptions.png"))); // NOI18N
    jButton_ProjectProperties.setToolTipText(NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jButton_ProjectProperties.toolTipText")); // NOI18N
    jButton_ProjectProperties.setFocusable(false);
    jButton_ProjectProperties.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    jButton_ProjectProperties.setMaximumSize(new java.awt.Dimension(23, 23));
    jButton_ProjectProperties.setMinimumSize(new java.awt.Dimension(23, 23));
    jButton_ProjectProperties.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    jButton_ProjectProperties.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton_ProjectPropertiesActionPerformed(evt);
      }
    });
    jToolBar1.add(jButton_ProjectProperties);
    jToolBar1.add(jSeparator1);

    jButton_DisplayFilter.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayFilter.png"))); // NOI18N
    Mnemonics.setLocalizedText(jButton_DisplayFilter, NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jButton_DisplayFilter.text")); // NOI18N
    jButton_DisplayFilter.setToolTipText(NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jButton_DisplayFilter.toolTipText")); // NOI18N
    jButton_DisplayFilter.setFocusable(false);
    jButton_DisplayFilter.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    jButton_DisplayFilter.setMaximumSize(new java.awt.Dimension(23, 23));
    jButton_DisplayFilter.setMinimumSize(new java.awt.Dimension(23, 23));
    jButton_DisplayFilter.setPreferredSize(new java.awt.Dimension(23, 23));
    jButton_DisplayFilter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton_DisplayFilterActionPerformed(evt);
      }
    });
    jToolBar1.add(jButton_DisplayFilter);

    jButton_DisplayFilterAll.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayFilterAll.png"))); // NOI18N
    Mnemonics.setLocalizedText(jButton_DisplayFilterAll, NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jButton_DisplayFilterAll.text")); // NOI18N
    jButton_DisplayFilterAll.setToolTipText(NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jButton_DisplayFilterAll.toolTipText")); // NOI18N
    jButton_DisplayFilterAll.setFocusable(false);
    jButton_DisplayFilterAll.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    jButton_DisplayFilterAll.setMaximumSize(new java.awt.Dimension(23, 23));
    jButton_DisplayFilterAll.setMinimumSize(new java.awt.Dimension(23, 23));
    jButton_DisplayFilterAll.setPreferredSize(new java.awt.Dimension(23, 23));
    jButton_DisplayFilterAll.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    jButton_DisplayFilterAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton_DisplayFilterAllActionPerformed(evt);
      }
    });
    jToolBar1.add(jButton_DisplayFilterAll);

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addGap(28, 28, 28)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, 0, 658, Short.MAX_VALUE)
                .addComponent(jTabbedPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 658, Short.MAX_VALUE))
            .addContainerGap())
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(673, Short.MAX_VALUE)))
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 231, Short.MAX_VALUE)
            .addContainerGap())
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(45, 45, 45)
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 219, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(21, Short.MAX_VALUE)))
    );

    jTabbedPane1.getAccessibleContext().setAccessibleName(NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jTabbedPane1.AccessibleContext.accessibleName")); // NOI18N
  }// </editor-fold>//GEN-END:initComponents

  private void jButton_ProjectPropertiesActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton_ProjectPropertiesActionPerformed
  {//GEN-HEADEREND:event_jButton_ProjectPropertiesActionPerformed
    // Opens the hot project's customizer dialog; nothing happens when there is no hot project or
    // no customizer.
    Project project = HotProject.getProject();
    if (project instanceof Project) {
      CustomizerProvider cp = project.getLookup().lookup(CustomizerProvider.class);
      if (cp != null) {
        cp.showCustomizer();
      }
    }
  }//GEN-LAST:event_jButton_ProjectPropertiesActionPerformed

  private void jButton_DisplayFilterActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton_DisplayFilterActionPerformed
  {
    // Acts only when filtering is enabled. The symbol list is rebuilt before each dialog, so the
    // dialog offers the symbols the translator lists at that moment.
    if( m_bUSE_FUNCTION_FILTER )
    {
      initFunctionFilter();
      showSelectFunctionFilter();
    }
  }//GEN-LAST:event_jButton_DisplayFilterActionPerformed

  private void jButton_DisplayFilterAllActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton_DisplayFilterAllActionPerformed
  {
    // Rebuilds the loaded list, then selects all of it, which makes the selection the same list
    // object, and refreshes the table.
    if( m_LoadedFunctionNames != null )
    {
      initFunctionFilter();
      m_SelectedFunctionNames = m_LoadedFunctionNames;
      UpdateTable();
    }
  }//GEN-LAST:event_jButton_DisplayFilterAllActionPerformed
  
  /**
   * Gets default instance. Do not use directly: reserved for * .wstcref files only.
   * @return The default publicly available instance.
   */
  public static synchronized PCSamplingViewTopComponent getDefault() {
    // Shared by every caller that needs the component when the window system has none registered
    // under the ID.
    if (instance == null) {
      instance = new PCSamplingViewTopComponent();
    }
    return instance;
  }

  @Override
  protected String preferredID() {
    return PREFERRED_ID;
  }

  /**
   * Obtains the top component corresponding to PCSampling functionality. When the
   * user clicks on the PCSamplingView from the menu, this will be the top component
   * displayed.
   * @return The instance shown to the user in the service window.
   */
  public static synchronized PCSamplingViewTopComponent findInstance() {
    // Prefers the instance the window system holds under the ID. It falls back to the singleton
    // when none is found, or when a component of another type holds that ID.
    TopComponent win = WindowManager.getDefault().findTopComponent("PCSamplingViewTopComponent");
    if (win == null) {
      Logger.getLogger(PCSamplingViewTopComponent.class.getName()).warning("Cannot find PCSamplingViewTopComponent component. It will not be located properly in the window system.");
      return getDefault();
    }
    if (win instanceof PCSamplingViewTopComponent) {
      return (PCSamplingViewTopComponent) win;
    }
    Logger.getLogger(PCSamplingViewTopComponent.class.getName()).warning("There seem to be multiple components with the 'PCSamplingViewTopComponent' ID. That is a potential source of errors and unexpected behavior.");
    return getDefault();
  }

  @Override
  public int getPersistenceType() {
    // The window system keeps this component across sessions; writeProperties stores only a
    // version entry.
    return TopComponent.PERSISTENCE_ALWAYS;
  }

  @Override
  public void componentOpened() {
    // Order matters here. The model is installed before the first refresh, because refreshTable
    // casts the table model to PCSamplingTableModel, and queryHotProject must set m_Session before
    // UpdateTable, or the background read returns at once.
    HotProject.addPropertyChangeListener(this);
    setupDefaultTableModel();
    queryHotProject();
    // With filtering off, both filter buttons are hidden rather than disabled.
    if(!m_bUSE_FUNCTION_FILTER)
    {
      jButton_DisplayFilter.setVisible(false);
      jButton_DisplayFilterAll.setVisible(false);
    }
    setupLoadNotification();
    // Title 0 shows the count label and the tab title for the current view type.
    setTableTitle(0);
    UpdateTable();
  }

  @Override
  public void componentClosed() {
    // Unhook HotProject listener
    HotProject.removePropertyChangeListener(this);

    // Detaches from the load notification. The model is installed again so the column setup is in
    // place for the next open.
    removeLoadNotification();

    jXTable1.removeAll();
    setupDefaultTableModel();
  }

  protected void componentShowing() {
    // Each time the component is shown, the hot project is synced again and the table is read
    // again.
    queryHotProject();
    UpdateTable();
  }

  void writeProperties(Properties p) {
    p.setProperty("version", "1.0");
  }

  void readProperties(Properties p) {
    p.getProperty("version");
  }


  private void readPropertiesImpl(Properties p) {
    p.getProperty("version");
  }


  protected void queryHotProject() {
    // An empty event name is passed because this sync is not caused by a property change.
    Project hotPrj = HotProject.getProject();
    if( hotPrj instanceof Project ) {
      String noEvent = new String();
      SyncHotProjectData( hotPrj, noEvent );
    }
  }


  // Reacts only to hot.project and hot.configuration events whose source is a HotProject with a
  // project set.
  public void propertyChange( PropertyChangeEvent evt) {
    boolean bSwitchAssembly;
    if( evt instanceof PropertyChangeEvent ) {
      String hot = evt.getPropertyName();
      if( (hot instanceof String) && (hot.equals("hot.project") || hot.equals("hot.configuration")) ) {
        Object obj  = evt.getSource();

        bSwitchAssembly = false;
        if( obj instanceof HotProject ) {
          HotProject hotObj = (HotProject) obj;
          Project hotProj = hotObj.getHotProject();
          if( hotProj == null ) {
            bSwitchAssembly = false;
          }
          else {
            // True only when an assembly was found. A Simulator tool returns false before the
            // session is touched, so the view keeps the previous project's data.
            bSwitchAssembly = SyncHotProjectData( hotProj, hot );
          }
          if( bSwitchAssembly ) {
            // Installs the model and column setup again before the view is reloaded.
            setupDefaultTableModel();

            // Reset the function selection for the new project.
            m_bInitialFunctionSelection = true;

            // A project change reloads the table, a configuration change clears the trace first.
            if( hot.equals("hot.project") )  {
              UpdateTable();
            } else {
              // clearView resets the trace file when the power monitor source is not reported, and
              // then calls UpdateTable itself.
              clearView( getJXTable() );
            }
          }
        }
      }
    }
  }


  // Returns true once the project's assembly is found and the session, device and debugger fields
  // have been switched to it. It returns false for a null project, for a Simulator tool, or when
  // there is no assembly provider or assembly.
  private boolean SyncHotProjectData( Project hotProj, String strEvent) {
    boolean bRet = false;

    if( hotProj == null ) {
      return bRet;
    }

    String strPjtName;
    // The name, directory path and tool name are read only for make and suite projects; other
    // project types go straight to the assembly lookup.
    if( hotProj instanceof MakeProject || hotProj instanceof SuiteProject ) {
      String str = m_PrjFileObjectName;
      // Starts from the previous name, so that name is kept when no ProjectInformation is found.
      strPjtName = m_ProjectName;

      ProjectInformation projectInfo =  hotProj.getLookup().lookup(ProjectInformation.class);
      if( projectInfo instanceof ProjectInformation ) {
        strPjtName = projectInfo.getName();
        Project pjt = projectInfo.getProject();
        if( pjt instanceof Project ) {
          FileObject fo = pjt.getProjectDirectory();

          if( fo instanceof FileObject ) {
            m_PrjFileObjectName = fo.getPath();
          }
        }
      }
      
      // The name is taken over once the configured tool is known to provide data.
      
             ConfigurationBookProvider confBookProvider = hotProj.getLookup().lookup(ConfigurationBookProvider.class);
             // The active configuration's platform tool supplies the tool name checked below.
             MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationDescriptor();
             MakeConfiguration makeCfg = makeConfBook.getActiveConfiguration();
             if (makeCfg instanceof MakeConfiguration ) {
               PlatformToolConfiguration ptc = makeCfg.getPlatformTool();
               if (ptc instanceof PlatformToolConfiguration) {
                 m_DebugToolName = ptc.getDisplayName();
               }
               // The simulator provides no PC sampling data.
               if( m_DebugToolName.equalsIgnoreCase("Simulator") ) {
                 return false;
               }
             }
      // The name is taken over only after the Simulator check, so it still names the last accepted
      // project when a Simulator project becomes hot.
      m_ProjectName = strPjtName;
    }

    // Resolve AssemblyProvider information in Project object for using Debugger object.
    AssemblyProvider assemblyProvider = hotProj.getLookup().lookup(AssemblyProvider.class);
    if (assemblyProvider != null) {
      m_Session = assemblyProvider.getAssembly();
      if ( m_Session instanceof Assembly ) {
        // The family and subfamily come from the assembly's device; a device that reports no
        // family falls back to a fixed family constant.
        m_pic = m_Session.GetDevice();
        if (m_pic != null) {
          m_Family = m_pic.getFamily();
          m_SubFamily = m_pic.getSubFamily();
          if (m_Family == null) {
            m_Family = FamilyDefinitions.Family.PIC32;
          }
        }

        // The observer is detached from the previous debugger first, so the old debugger no longer
        // reports to this view.
        if( cDebugger != null && cDebuggerObserver != null ) {
          cDebugger.Detach(cDebuggerObserver, null);
        }
        cDebugger = m_Session.getLookup().lookup(Debugger.class);
        if (cDebugger != null) {  // The Debugger exists...
          cDebuggerObserver = new DebuggerObserver(this);
          cDebugger.Attach(cDebuggerObserver, null);
        }

        // True whenever an assembly was found, even if it has no device or debugger.
        bRet = true;
      }
    }
    return bRet;
  }


  protected void setupLoadNotification() {
    // Get only the global LoadNotification.
    cLoadNotification = Lookup.getDefault().lookup(LoadNotification.class);
    if (cLoadNotification != null) {
      cLoadObserver = new LoadObserver(this);
      if (cLoadObserver != null) {
        cLoadNotification.Attach(cLoadObserver, this);
      }
    }
  }


  /* Remove Load Notification */
  protected void removeLoadNotification() {
    if (cLoadNotification != null) {
      if (cLoadObserver != null) {
        cLoadNotification.Detach(cLoadObserver, this);
      }
      // Clearing both fields lets setupLoadNotification attach fresh ones on the next open.
      cLoadNotification = null;
      cLoadObserver = null;
    }
  }


  // Creates the four-column model only once, because a null field fails the instanceof test and
  // triggers creation. Every call then installs the model and applies the widths, renderers and
  // sortability again, since JTable's setModel recreates the columns from the model by default.
  protected boolean setupDefaultTableModel() {

    if (!(m_tbmDefault instanceof PCSamplingTableModel)) {
      m_tbmDefault = new PCSamplingTableModel();
      m_tbmDefault.setRowCount(0);
      String ts = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.Col1");
      m_tbmDefault.addColumn(ts);
      ts = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.Col2");
      m_tbmDefault.addColumn(ts);
      ts = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.Col3");
      m_tbmDefault.addColumn(ts);
      // The bars column starts without a header. refreshTable gives it the Col3 text and replaces
      // the percent column's header with the total percent.
      m_tbmDefault.addColumn("");
    }

    if (m_tbmDefault instanceof PCSamplingTableModel) {
      jXTable1.setModel(m_tbmDefault);

      TableColumnModel colModel = jXTable1.getColumnModel();
      TableColumn tc = colModel.getColumn(eColumnDefines.col0FuncName.ordinal());
      tc.setResizable(true);
      tc.setMinWidth(200);
      tc.setPreferredWidth(200);
      tc.setMaxWidth(1000);

      tc = colModel.getColumn(eColumnDefines.col1Count.ordinal());
      tc.setResizable(true);
      tc.setMinWidth(110);
      tc.setPreferredWidth(110);
      tc.setMaxWidth(1000);

      // Using a right justified format.
      RightTableCellRenderer renderer2 = new RightTableCellRenderer();
      tc.setCellRenderer(renderer2);

      tc = colModel.getColumn(eColumnDefines.col2PerCent.ordinal());
      tc.setResizable(true);
      tc.setMinWidth(90);
      tc.setPreferredWidth(90);
      tc.setMaxWidth(1000);
      // Using a right justified format.
      RightTableCellRenderer renderer3 = new RightTableCellRenderer();
      tc.setCellRenderer(renderer3);

      // Using a Progress Bar cell renderer.
      BarCellRenderer renderer = new BarCellRenderer();
      TableColumn columnToBeRenderered = colModel.getColumn(eColumnDefines.col3Bars.ordinal());
      columnToBeRenderered.setCellRenderer(renderer);

      // Sorting is switched on for the table as a whole and then limited per column below;
      // refreshTable sorts by the bars column, descending.
      jXTable1.setSortable(true);

      // Turn off sorting except for column 0 and 3
      for (int J = 0; J < eColumnDefines.colLast.ordinal(); J++) {
        TableColumnExt tableColumnExt = jXTable1.getColumnExt(J);
        if (tableColumnExt instanceof TableColumnExt) {
          boolean bEnable = false;
          if( (J == eColumnDefines.col0FuncName.ordinal()) ||
                  (J == eColumnDefines.col3Bars.ordinal()) ) {
            bEnable = true;
          }
          tableColumnExt.setSortable(bEnable);
        }
      }
    }
    return true;
  }


  // Reads the key from the bundle of TraceMCHPView rather than from this class, and returns
  // defaultMessage when the key is missing there.
  private String getBundleMessage(String bundleID, String defaultMessage) {
    String msg = new String();

    try {
      msg = NbBundle.getMessage(TraceMCHPView.class, bundleID);
    } catch (MissingResourceException ex) {
      // Replace the Bundle message with the default message text
      msg = defaultMessage;
    }
    return msg;
  }


  // Cleared when a refresh is launched, and set again when refreshTable's event-thread work has
  // finished.
  boolean cCanUpdateTable = true;
  // Reset to 0 at the start of each read.
  int cTableViewSelect;
  // Number of trace entries of the last good read, shown in the label after " = ". It is reset to
  // 0 at the start of each read, so it stays 0 when a read fails.
  long cTotalSamples;
  // Last value returned by getTraceFileEntry; the error row shows a negative value as the name of
  // an eSDResult.
  int cRecordCount;

  // Launch table refresh
  void UpdateTable() {
    // Two hops: this call returns at once, the event thread then posts the read to the request
    // processor, and refreshTable posts the display back to the event thread.
    cCanUpdateTable = false;

    /*
    // invokeLater() routes the line of code to be executed to the shared global instance of the event dispatching thread.
    // The event dispatching thread sequentially executes all the pending tasks in the queue, as well as the repaints.
    */
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        dispatchTableUpdateWorkerThread();
      }
    });
  }


  // The whole read runs on a RequestProcessor thread under TaskLock; refreshTable is called before
  // the lock is released and posts its Swing work back to the event thread.
  private void dispatchTableUpdateWorkerThread() {

    /*
    // The 'TaskLock' variable is used to synchronize multiple job entries for creating/updating PCSamplingViewTopComponent.
    // Since 'cRequestProcessorThread.post(new Runnable()' produces an asynchronous process.
    */
    Object TaskLock = DispatchCreateUpdateTask;
 
    // Created on first use and then reused. It allows up to 10 tasks at once, but each task takes
    // TaskLock, so reads run one after another.
    if (cRequestProcessorThread == null) {
      cRequestProcessorThread = new RequestProcessor("dispatchTableUpdateWorkerThread", 10);
    }

    cRequestProcessorThread.post(new Runnable() {
      @Override
      public void run() {
        eUpdateGood updateGood = eUpdateGood.eUG0NoData;
        // Holding the lock for the whole read keeps two tasks from replacing m_FunctionCountMap
        // and the trace fields under each other.
        synchronized(TaskLock) {
          // Without a session or trace access, the task returns before setting the wait cursor and
          // does not call refreshTable, so the table keeps its last content.
          if (m_Session == null) {
            return;
          }
          m_TFAI = null;
          m_ITRAN = null;
          m_TFAI = m_Session.getLookup().lookup(TraceFileAccessInterface.class);
          m_ITRAN = m_Session.getLookup().lookup(ITranslator.class);
          if( m_TFAI == null ) {
            return;
          }
          setCursorToWait();

          boolean goodRecords = true;
          cTotalSamples = 0;
          cTableViewSelect = 0;
          StreamingDataEnums.eSDResult res;
          updateGood = eUpdateGood.eUG1UnAvailable;
          m_bPowerMonitorDataAsFunctionProfile = false;

          // Use the Real ICE trace; fall back to the power monitor trace when it is not available.
          StreamingDataEnums.eSDTraceFileSourceSelect initialDebugToolType = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE;
          StreamingDataEnums.eSDTraceFileSourceSelect debugToolType = initialDebugToolType;

          // The standard trace is asked for first. If it has no format info, or the info reports a
          // different source, the power monitor source is used instead.
          StreamingDataExtendedFormatInfo sdefi = m_TFAI.getTraceFileExtendedDataFormat(debugToolType);
          if ( !(sdefi instanceof StreamingDataExtendedFormatInfo) ||
                  sdefi.cTraceSourceSelect != initialDebugToolType ) {
            debugToolType = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_POWER_MONITOR_TRACE;
            sdefi = m_TFAI.getTraceFileExtendedDataFormat(debugToolType);
          }

          // These four format numbers pick the view titles below and, once the file is open,
          // decide whether the entries are counted.
          int srcSel = sdefi.cTraceSourceSelect.getValue();
          int trcSel = sdefi.cTraceSelect.getValue();
          int subSel = sdefi.cSubselect.getValue();
          int recFrm = sdefi.cRecordFormat.getValue();

          // Select the view titles according to the trace format.
          if (srcSel == 0 && trcSel == 3 && subSel == 0 && recFrm == 0) {      // Collector mode
            cViewTitleSelect =  eViewTitleSelect.eVTS0SampleCount;
          } // Entry counts
          else if (srcSel == 0 && trcSel == 4 && subSel == 0 && recFrm == 3) {
            cViewTitleSelect =  eViewTitleSelect.eVTS1EntryCount;
          } // Power Monitor-ed data
          else if (srcSel == 2 && trcSel == 5 && subSel == 0 && recFrm == 2) {
            cViewTitleSelect =  eViewTitleSelect.eVTS1PowerMonTS;
          }

          // Title 1 shows the summarizing label while the read runs; this call also replaces
          // m_FunctionCountMap with an empty map.
          setupProgressBars(1);
          // Null turns off the address cache in getFunctionNameFromAddress until the file opens.
          m_FunctionMapping = null;
          res = m_TFAI.openTraceFile( debugToolType );
          if (res ==  StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR ) {
            m_FunctionMapping = new HashMap<>();
            long J;
            cRecordCount = 0;

            // The loop below reads exactly this many entries unless a read fails or a record is
            // rejected.
            long entryCount = m_TFAI.getTraceFileEntryCount(debugToolType);

            // Only the collector mode data is processed; it holds addresses only, no time stamps.
            if( srcSel == 0 && ( trcSel == 3 || trcSel == 1) && subSel == 0 && recFrm == 0 )  {  // Collector mode
              long address;
              String fn;
              SampleMapping samp;
              // Each call reads one entry into this buffer, starting at offset 0.
              byte[] dstBuf = new byte[13];
              
              // dstBuf[0..3] holds the PC, dstBuf[4] is 0 or 100.
              
              // Setup the Progress Bar according to the total counts
              jProgressBar1.setVisible(true);
              boolean bUseOriginal = true;
              for (J = 0; J < entryCount; J++) {
                // Reads entry J only. A result of zero or less ends the loop, and it marks the
                // read bad only when nothing has been counted yet, so a read that stops early
                // still shows what was counted.
                cRecordCount = m_TFAI.getTraceFileEntry( debugToolType, dstBuf, 0, J, 1);
                if( cRecordCount <= 0 ) {
                  if( m_FunctionCountMap.isEmpty() ) {
                    goodRecords = false;
                  }
                  break;
                }
                else if( dstBuf[4] != 100 && dstBuf[4] != 0 ) {
                  goodRecords = false;
                  break;
                }
                // The bar and its text are refreshed every 1000 entries and on the last entry. For
                // J = 1000 of 5000 entries, the value is (1001 / 5000) * 100 = 20.02, shown as 20
                // with the text 1000/5000.
                if( J % 1000 == 0 || (J + 1) == entryCount) {
                  double rd = (double) (J + 1) / entryCount; rd *= 100;
                  String pb1 = J + "/" + entryCount;
                  jProgressBar1.setString(pb1);
                  jProgressBar1.setValue((int) rd);
                }

                // This scheme is for ICD format data with index 0 the least significant byte
                address = getInt(dstBuf, 0);
                // Retrieve the function name from the output address.
                fn = getFunctionNameFromAddress(address);
                // An unresolved address counts as unknown. Once J is above 10 and nothing except
                // unknown has been counted, the read is marked bad and stops; for example, at J =
                // 11 with a map holding only unknown, the loop breaks.
                if( fn == null || fn.length() == 0 ) {
                  if( bUseOriginal ) {
                    if( J > 10 && (m_FunctionCountMap.isEmpty() || 
                            (m_FunctionCountMap.size() == 1 && m_FunctionCountMap.containsKey(strUNKNOWN))) ) {
                      goodRecords = false;
                      break;
                    }
                    fn = strUNKNOWN;
                  }
                  else {
                    fn = getFunctionNameFromAddressFormatted(address);
                  }
                }

                // Covers a name that was resolved but is empty.
                if( fn.length() == 0 ) {
                  fn  = strUNKNOWN;
                } 

                // Each hit raises the count and recomputes the fraction against all entries, not
                // against the entries read so far. With 1000 entries, a function hit 250 times
                // ends at 0.25.
                if (m_FunctionCountMap.containsKey(fn) ) {
                  samp = m_FunctionCountMap.get(fn);
                  samp.cCount++;
                  samp.cPercent = (double)samp.cCount / (double)entryCount;
                  m_FunctionCountMap.put(fn, samp);
                } else {
                  samp = new SampleMapping();
                  samp.cFuntionName = fn.substring(0);
                  samp.cCount = 1;
                  samp.cPercent = (double)samp.cCount /  (double)entryCount;
                  m_FunctionCountMap.put(fn, samp);
                }
              } // EndFor...

              jProgressBar1.setVisible(false);
            }
            else {
              goodRecords = false;
              updateGood = eUpdateGood.eUG3InvalidFormat;
            }

            m_TFAI.closeTraceFile(debugToolType);

            if( goodRecords  ) {
              // cTotalSamples takes the full entry count, even when the loop stopped early on a
              // zero result.
              cTotalSamples = entryCount;
          
              // Drop a single unknown sample.
              boolean removeUnknown = false;
              Iterator it = m_FunctionCountMap.entrySet().iterator();
              while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                SampleMapping sm = (SampleMapping) pairs.getValue();
                if( sm.cFuntionName.equals(strUNKNOWN) && sm.cCount == 1 ) {
                  removeUnknown = true;
                  break;
                }
              }
              if( removeUnknown ) {
                m_FunctionCountMap.remove(strUNKNOWN);
              }
              updateGood = eUpdateGood.eUG2Good;
            }
          }
          else
          {
            updateGood = eUpdateGood.eUG1UnAvailable;
          }

          m_TFAI.closeTraceFile( debugToolType );
          setCursorToDefault();

          // Called while TaskLock is still held. refreshTable only posts its table work to the
          // event thread, so the lock is released soon after.
          refreshTable(updateGood);
        }
      }
    });
  }


  // Sets the bars header on the calling thread, then posts to the event thread either the rows,
  // for eUG2Good, or one message row, for any other result. The map is captured first, so the
  // posted code uses this read's map even if a later read replaces the field.
  public void refreshTable( final eUpdateGood select ) {
    final Map <String, SampleMapping> countMap = m_FunctionCountMap;
    // Reset the header of the bars column
    TableColumnModel colModel = jXTable1.getColumnModel();
    if( colModel instanceof TableColumnModel ) {
      TableColumn tc = colModel.getColumn(eColumnDefines.col3Bars.ordinal());
      if( tc instanceof TableColumn ) {
        String ts = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.Col3");
        tc.setHeaderValue(ts);
      }
    }

    if( select == eUpdateGood.eUG2Good ) {
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          setCursorToDefault();
          clearTable();
          String time;
          String sp;
          String er;
          String fn;
          int lineNumber = 0;
          // Rows are sized to the number of counted functions, or to the size of the selection
          // when filtering is on and the selection is smaller.
          int lineCount = countMap.size();
          if( m_bUSE_FUNCTION_FILTER && m_SelectedFunctionNames != null ) {
            int selectedLineCount = m_SelectedFunctionNames.size();
            if( selectedLineCount < lineCount ) {
              lineCount = selectedLineCount;
            }
          }
          PCSamplingTableModel m = (PCSamplingTableModel) jXTable1.getModel();
          m.setRowCount(lineCount);
          double totalPerCent = 0;
          double totalTime = 0;
          long totalCount = 0;
          // HashMap order is arbitrary, so the rows are sorted by the bars column at the end.
          Iterator it = countMap.entrySet().iterator();
          while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            SampleMapping sm = (SampleMapping) pairs.getValue();
            String ss = (new Integer(lineNumber + 1)).toString();
            fn = sm.cFuntionName;
            
            // A result whose only entry is unknown shows the NoData text in the first cell
            // instead.
            if( lineNumber == 0 && lineCount == 1 && fn.equals(strUNKNOWN) ) {
                er = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.NoData");
                m.setValueAt(er, 0, 0);
                break;
            }
            else {
              // Skipped rows do not advance lineNumber, so the following rows move up.
              if( fn.equals(strUNKNOWN) && sm.cCount == 1 ||
                      m_bUSE_FUNCTION_FILTER && 
                      m_SelectedFunctionNames != null && !m_SelectedFunctionNames.contains(fn) ) {
                continue;
              }
            }

            String sk = (new Long(sm.cCount)).toString();
            // Fraction to percent: 0.2597 gives 25.97, shown as 25.97, and the bar gets the
            // truncated integer 25.
            double p = sm.cPercent*100;
            // The totals add up only the rows shown, so with a filter the header total can be
            // below 100.
            totalPerCent += p;
            totalCount += sm.cCount;
            sp = String.format( "%.2f", p);
            
            int i = (int) p;
            Integer brI = (Integer) i;
            
            m.setValueAt(fn, lineNumber, eColumnDefines.col0FuncName.ordinal());
            if( m_bPowerMonitorDataAsFunctionProfile ) {
              time = String.format("%.4f", sm.duration);
              m.setValueAt(time, lineNumber, eColumnDefines.col1Count.ordinal());
            }
            else {
              m.setValueAt(sk, lineNumber, eColumnDefines.col1Count.ordinal());
            }
            m.setValueAt(sp, lineNumber, eColumnDefines.col2PerCent.ordinal());
            
            m.setValueAt(brI, lineNumber, eColumnDefines.col3Bars.ordinal());
            
            lineNumber++;
          }

          // Add the Total Percent to column 2's title.
          TableColumnModel colModel = jXTable1.getColumnModel();
          if( colModel instanceof TableColumnModel ) {
            TableColumn tc = colModel.getColumn(eColumnDefines.col2PerCent.ordinal());
            if( tc instanceof TableColumn ) {
              // Header example: shown rows of 60.00 and 25.50 give 85.50 %.
              sp = String.format("%.2f %%", totalPerCent);
              tc.setHeaderValue(sp);
            }
          }

          // Ignore a failure to sort the table.
          try {
            jXTable1.setSortOrder(eColumnDefines.col3Bars.ordinal(), SortOrder.DESCENDING);
          }
          catch( java.lang.ArrayIndexOutOfBoundsException in ) {

          }
          setTableTitle(0);
          // Marks the refresh as finished only after the rows and headers are in place.
          cCanUpdateTable = true;
        }
      });
    }
    else {
      String er;
      String bundleKey = "";
      // Each result other than good maps to its message key; eUG0NoData falls to the default
      // NoData key.
      switch (select) {
        case eUG1UnAvailable: {
          bundleKey = "PCSamplingViewTopComponent.Unavailable";
          break;
        }
        
        case eUG3InvalidFormat: {
          bundleKey = "PCSamplingViewTopComponent.InvalidFormat";
          break;
        }
        default: {
          bundleKey = "PCSamplingViewTopComponent.NoData";
          break;
        }
      }
      er = NbBundle.getMessage(PCSamplingViewTopComponent.class, bundleKey);
      
      // Collect the SDResult from the retrieved read value cRecordCount ...
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          setCursorToDefault();
          clearTable();
          String strSDResult = "";
          // A negative read result is shown by its eSDResult name; otherwise the bundle message
          // chosen above fills the cell.
          if( cRecordCount < 0 ) {
            StreamingDataEnums.eSDResult res = StreamingDataEnums.eSDResult.getEnum(cRecordCount);
            strSDResult = res.toString();
          }
          if( strSDResult.isEmpty() ) {
            strSDResult = er;
          }
          PCSamplingTableModel m = (PCSamplingTableModel) jXTable1.getModel();
          m.setRowCount(1);
          m.setValueAt(strSDResult, 0, eColumnDefines.col0FuncName.ordinal());
          // Zeros fill the other three cells so the message row is complete.
          m.setValueAt(0, 0, eColumnDefines.col1Count.ordinal());
          m.setValueAt(0, 0, eColumnDefines.col2PerCent.ordinal());
          m.setValueAt(0, 0, eColumnDefines.col3Bars.ordinal());
          setTableTitle(0);
          cCanUpdateTable = true;
        }
      });
    }
  }


  // Resets the count map and the progress bar to a hidden 0..100 range with painted text, then
  // sets the titles. The read loop makes the bar visible only for the layouts it counts.
  public void setupProgressBars(final int title) {
    // Clear up map for function names and sample counts
    m_FunctionCountMap = new HashMap<String, SampleMapping>();
    jProgressBar1.setStringPainted(true);
    jProgressBar1.setMinimum(0);
    jProgressBar1.setMaximum(100);
    jProgressBar1.setValue(0);
    jProgressBar1.setVisible(false);
    setTableTitle(title);
  }


  // Hides the table while its rows are rewritten; setTableTitle makes it visible again. removeAll
  // removes child components, not model rows, which setRowCount and setValueAt replace.
  public void clearTable() {
    jXTable1.setVisible(false);
    jXTable1.removeAll();
    jXTable1.repaint();
  }


  // A select of 0 gives the full view titles with the sample total; any other value gives the
  // summarizing label shown while a read runs.
  public void setTableTitle(int select) {
    String ts;
    String strTabTitle = "";
    int mnemonic = 0;
    jXTable1.setVisible(true);    
    
    String keyBundle = "";
    // The count column header follows the view type chosen by the last read; anything else gets
    // the plain Col2 text.
    if( cViewTitleSelect == eViewTitleSelect.eVTS0SampleCount )
    {
      keyBundle = "PCSamplingViewTopComponent.Col2";
    }
    else if( cViewTitleSelect == eViewTitleSelect.eVTS1EntryCount )
    {
      keyBundle = "PCSamplingViewTopComponent.Col2flp";
    }
    else if( cViewTitleSelect == eViewTitleSelect.eVTS1PowerMonTS )
    {
      keyBundle = "PCSamplingViewTopComponent.Col2time";
    }
    else 
    {
      keyBundle = "PCSamplingViewTopComponent.Col2";
    }
    
    ts = NbBundle.getMessage(PCSamplingViewTopComponent.class, keyBundle);
    
    // Set the header of the second (count) column
    JTableHeader th = jXTable1.getTableHeader();
    TableColumnModel tcm = th.getColumnModel();
    TableColumn tc = tcm.getColumn(eColumnDefines.col1Count.ordinal());
    tc.setHeaderValue(ts);
    th.repaint();
    
    if ( 0 == select) {
      if( cViewTitleSelect == eViewTitleSelect.eVTS0SampleCount )
      {
        ts = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jLabel1.text");
        strTabTitle = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingView_Tab0_Title_PC_Sampling");
      }
      else if( cViewTitleSelect == eViewTitleSelect.eVTS1EntryCount )
      {
        ts = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jLabel1.textflp");
        strTabTitle = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingView_Tab0_Title_Function_Summary");
      }
      else if( cViewTitleSelect == eViewTitleSelect.eVTS1PowerMonTS )
      {
        ts = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jLabel1.texttime");
        strTabTitle = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingView_Tab0_Title_Function_Time");
      }
      else // Defensive coding to specify a default case
      {
        ts = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jLabel1.text");
        strTabTitle = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingView_Tab0_Title_Default");
      }
      
      // Example: with 5000 entries, the label reads the bundle text followed by " = 5000".
      ts = ts + " = " + cTotalSamples;
      jLabel1.setText(ts);
      // Also renames the component after the current project.
      updateTabTitle(cTotalSamples);
      jTabbedPane1.setTitleAt(0, strTabTitle);
    } else {
      // Show the summarizing text
      ts = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingViewTopComponent.jLabel1.summarize");
      jLabel1.setText(ts);
      // The summarizing branch leaves the tab title unchanged and uses this text only for the
      // tooltip.
      strTabTitle = NbBundle.getMessage(PCSamplingViewTopComponent.class, "PCSamplingView_Tab0_Title_Function_Summary");
    }

    updateTooltipText(strTabTitle);
  }


  // The tooltip becomes the tab title, then " - ", then the default hint, set on the event thread.
  private void updateTooltipText(final String tabTitle) {
    // Always use invokeLater() when changing the GUI live from an outside thread
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        String strTabTitle = tabTitle;

        // Append the existing Tooltip to the tab title
        String viewTooltip = NbBundle.getMessage(PCSamplingViewTopComponent.class, "HINT_PCSamplingViewTopComponent");
        strTabTitle += " - ";
        strTabTitle += viewTooltip;
        setToolTipText(strTabTitle);
      }
    });
  }


  // The component name becomes the base title, plus " - " and the project name when one is known;
  // the method always returns true.
  private boolean updateTabTitle(long totalSamples) {
    boolean bRet = false;

    String strTrace = new String();

    strTrace = NbBundle.getMessage(PCSamplingViewTopComponent.class, "CTL_PCSamplingViewTopComponent");

    if (!m_ProjectName.isEmpty() ) {
      strTrace += " - ";
      strTrace += m_ProjectName;
    }

    setName(strTrace);

    bRet = true;
    return bRet;
  }


  // Little-endian, with buf[index] as the lowest byte. Bytes 10 20 03 9D (hex) give 0x9D032010
  // when the family is 32-bit, and 0x032010 otherwise, because the fourth byte is then ignored.
  // Masking with 0xFFL keeps the sign extension of negative bytes out of the result.
  private long getInt(byte[] buf, int index) {
    long v;
    v = (buf[ index ]) & 0xFFL;
    v |= (((buf[ index + 1 ]) & 0xFFL) << 8);
    v |= (((buf[ index + 2 ]) & 0xFFL) << 16);

    if( m_Family.is32Bit() ) {
      v |= (((buf[ index + 3 ]) & 0xFFL) << 24);
    }

    return v;
  }


  // Asks for the power monitor format; unless that source is reported, the standard trace file is
  // reset before UpdateTable reads it again.
  public void clearView(JXTable table) {
    table.removeAll();
    table.repaint();

    if( m_Session != null ) {
      m_TFAI = m_Session.getLookup().lookup(TraceFileAccessInterface.class);
      if( m_TFAI instanceof TraceFileAccessInterface ) {
        StreamingDataExtendedFormatInfo streamingDataFormatInfo = m_TFAI.getTraceFileExtendedDataFormat(StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_POWER_MONITOR_TRACE);
        if( streamingDataFormatInfo.cTraceSourceSelect != StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_POWER_MONITOR_TRACE ) {
          m_TFAI.resetTraceFile(StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE);
        }
      }
    }
    UpdateTable();
  }


  public boolean setCursorToWait() {
    // Set cursor state to WAIT
    super.setCursor(waitCursor);
    return true;
  }


  public boolean setCursorToDefault() {
    // Set cursor state to DEFAULT
    super.setCursor(defaultCursor);
    return true;
  }


  // Address 0 is named return. An address with no function gives, for example, [0x1A2B] func for
  // 0x1A2B.
  public String getFunctionNameFromAddressFormatted(long pc) {
    if( pc == 0 ) {
      return "return";
    }
    
    String fn = getFunctionNameFromAddress(pc);
  
    if( fn == null )
    {
      return String.format("[0x%X] func", pc);
    }

    return fn;
  }


  // Scans the cached ranges, with both ends inclusive, then asks the translator and caches the
  // function it returns under that function's name. It returns null while m_FunctionMapping is
  // null or when the translator throws, and the read loop counts that as unknown.
  private String getFunctionNameFromAddress(long address) {
    String fn = null;
    FunctionMapping fm;
    if( m_FunctionMapping instanceof HashMap ) {
      if( !m_FunctionMapping.isEmpty() ) {
        Iterator it = m_FunctionMapping.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry pairs = (Map.Entry) it.next();
          fm = (FunctionMapping) pairs.getValue();
          if( address >= fm.cStartAddress && address <= fm.cEndAddress ) {
            return fm.cFuntionName.substring(0);
          }
        }
      }
      try {
        ITranslator.FunctionScopeInfo fsi = m_ITRAN.getFunctionScopeInfo(address);
        String s = fsi.funcName;
        // When the name is already cached but the address fell outside its stored range, the name
        // is returned without changing the range.
        if (!m_FunctionMapping.containsKey(s)) {
          fm = new FunctionMapping();
          fm.cFuntionName = s;
          fm.cStartAddress = fsi.addrStart;
          fm.cEndAddress = fsi.addrLast;
          fn = fm.cFuntionName;
          m_FunctionMapping.put(fn, fm);
        } else {
          fn = s.substring(0);
        }
      } catch (TranslatorException te) {
        if( te.getInternalErrValue() == TranslatorException.eTranslatorException.E_INITIALIZATION_ERROR ) {
          
        }
      } catch (Exception e) {
    
      }
    }
    return fn;
  }

  // The buttons are enabled only when at least one function name was loaded.
  public void updateFilterToolbar() {
    if( m_bUSE_FUNCTION_FILTER ) {
      boolean bEnable = false;
      if( m_LoadedFunctionNames.size() > 0 ) {
        bEnable = true;
      }
      jButton_DisplayFilter.setEnabled(bEnable);
      jButton_DisplayFilterAll.setEnabled(bEnable);
    }
  }

  // Rebuilds m_LoadedFunctionNames from the translator's symbols and returns how many names were
  // added. A TranslatorException leaves the list with whatever was added before it.
  public int initFunctionFilter() {
    int nCount = 0;

    // InitFunctionFilter
    if( m_LoadedFunctionNames == null ) {
      m_LoadedFunctionNames = new ArrayList<String>();
    }
    m_LoadedFunctionNames.clear();

    // Resolve the translator
    if( m_ITRAN == null ) {
      m_ITRAN = m_Session.getLookup().lookup(ITranslator.class);
    }
    if (m_ITRAN instanceof ITranslator) {
      try {
        Collection<ISymbol> Symbols = null;

        int nScope = ISymbol.eSymbolScope.SYMBOLS_ALL.value();
        Symbols = m_ITRAN.getSymbols(nScope, 0);

        for (ISymbol s : Symbols) {
          long sType = s.Type();
          ISymbol.eSymbolMemory sMemory = s.Memory();
          long sClass = s.Class();

          // Keep only function symbols in program, EEPROM or unknown memory
          if ((sMemory == ISymbol.eSymbolMemory.PROGRAM || sMemory == ISymbol.eSymbolMemory.EEPROM || sMemory == ISymbol.eSymbolMemory.UNKNOWN || s.Memory() == null)
                  && SymbolType.IsFcn((int) sType)) {

            // Symbols with empty names are skipped and are not counted in nCount.
            String funcName = s.Name();
            long lAddress = s.Address();
            if (funcName.isEmpty()) {
              if( m_bDEBUG_FUNCTION_SYMBOLS ) {
                String emptyStr = String.format("FunctionFilterList - Empty Symbol %8X %s", lAddress, funcName);
                System.out.println(emptyStr);
              }
              continue;
            }
            if( m_bDEBUG_FUNCTION_SYMBOLS ) {
              String strMemory = sMemory.toString();
              String dbgStr = String.format("FunctionFilterList %4d %8X %8s %4d %4d %s ", nCount, lAddress, strMemory, sType, sClass, funcName);
              System.out.println(dbgStr);
            }

            nCount++;
            m_LoadedFunctionNames.add(funcName);
          }
        }
      } catch (TranslatorException ex) {
        // Do nothing
      }
    }
    if( m_bUSE_FUNCTION_FILTER ) {
      updateFilterToolbar();
    }
    return nCount;
  }

  // Removes loaded names that have no entry in the count map; nothing is trimmed while the map is
  // null or empty. Because the selection may be the same list object, selected names without
  // samples are removed too.
  public void trimLoadedFunctionNames() {
    if ((m_FunctionCountMap == null) || m_FunctionCountMap.isEmpty()) {
    } else {
      Iterator it = m_LoadedFunctionNames.iterator();
      while (it.hasNext()) {
        String functionName = (String) it.next();
        SampleMapping sm = m_FunctionCountMap.get(functionName);
        if (sm == null) {
          it.remove();
        }
      }
    }
  }

  // The first call selects every loaded name. The one-element arrays let the listener reach the
  // descriptor and the dialog, which are assigned only after the listener is built.
  public void showSelectFunctionFilter() {
    final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
    final Dialog[] dialogPtr = new Dialog[1];

    // Set the initial selection to all the loaded functions
    if (m_bInitialFunctionSelection) {
      m_bInitialFunctionSelection = false;
      m_SelectedFunctionNames = m_LoadedFunctionNames;
    }

    if (m_LoadedFunctionNames == null) {
      return;
    }

    // Trim functions from the lists having no hits
    trimLoadedFunctionNames();

    // Instantiate the panel to select from the filtered list
    PCSamplingFilterPanel dlg = new PCSamplingFilterPanel(m_SelectedFunctionNames, m_LoadedFunctionNames);
    
    
    JComponent c = (JComponent) dlg;
    final PCSamplingFilterPanel fdlg = dlg;
    ActionListener buttonsActionListener;
    buttonsActionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ev) {
        // OK copies the panel's selection and reads the table again; Cancel only hides the dialog.
        if (descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION) {
          if (fdlg instanceof PCSamplingFilterPanel) {
            fdlg.OnOK();
            m_SelectedFunctionNames = fdlg.getFunctionFilterList();
            UpdateTable();
          }
          dialogPtr[0].setVisible(false);
        } else if (descriptorPtr[0].getValue() == DialogDescriptor.CANCEL_OPTION) {
          dialogPtr[0].setVisible(false);
        }
      }

    };

    DialogDescriptor descriptor = new DialogDescriptor(c, BundleMessages.getBundleMessage("PCSamplingFilterPanelTitle", "Select Functions."),
            true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.NO_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, buttonsActionListener);
    // The dialog is closed by the buttons listener only
    descriptor.setClosingOptions(new Object[]{});
    // The dialog is modal, so setVisible blocks until the listener hides it.
    Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
    d.pack();
    descriptorPtr[0] = descriptor;
    dialogPtr[0] = d;
    d.setVisible(true);

  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton jButton_DisplayFilter;
  private JButton jButton_DisplayFilterAll;
  private JButton jButton_ProjectProperties;
  private JLabel jLabel1;
  private JPanel jPanel1;
  private JProgressBar jProgressBar1;
  private JScrollPane jScrollPane1;
  private JToolBar.Separator jSeparator1;
  private JTabbedPane jTabbedPane1;
  private JToolBar jToolBar1;
  // Its model is installed by setupDefaultTableModel and its rows are filled by refreshTable.
  private JXTable jXTable1;
  // End of variables declaration//GEN-END:variables
}
