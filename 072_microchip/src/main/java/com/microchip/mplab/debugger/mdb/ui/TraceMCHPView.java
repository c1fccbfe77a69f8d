/*
 * Shows a trace table for the current hot project inside a window-system TopComponent. It picks
 * the table model from three things: whether the debug tool is the simulator, the device family's
 * bit width, and the trace select mode. Project and configuration changes arrive through
 * propertyChange, and on open or showing through queryHotProject; both call SyncHotProjectData,
 * which caches the project, configuration, tool, session, device family and trace settings in
 * fields. When a sync finds a device after an event, the old model is dropped, an empty
 * placeholder model is installed, and UpdateTable builds a new model on the event thread. The
 * toolbar buttons forward to whichever model is current, and serialization keeps only the current
 * row and column through ResolvableHelper.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceFileAccessInterface;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TModelTraceBase;
import com.microchip.mplab.nbide.displays.models.TModelTraceFunction;
import com.microchip.mplab.nbide.displays.models.TModelTraceRealICE;
import com.microchip.mplab.nbide.displays.models.TModelTraceRealICEMIPS;
import com.microchip.mplab.nbide.displays.models.TModelTraceSim18;
import com.microchip.mplab.nbide.displays.models.TModelTraceSim30;
import com.microchip.mplab.nbide.displays.models.TModelTraceSimMIPS;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeCustomizerProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PlatformToolConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.StringConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which wraps the Trace View.
 */
@TopComponent.Description(preferredID = "TraceMCHPView", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "com.microchip.mplab.debugger.mdb.ui.TraceMCHPView")
@ActionReference(path = "Menu/Window/Debug")
@TopComponent.OpenActionRegistration(displayName = "#LBL_Trace", preferredID = "TraceMCHPView")
public final class TraceMCHPView extends TopComponent implements PropertyChangeListener {

    /**
     * Singleton slot shared by getDefault and readProperties; it is filled lazily, or by
     * readProperties with the instance the window system restored.
     */
    private static TraceMCHPView instance;
    static final String ICON_PATH = "com/microchip/mplab/debugger/mdb/resources/memory.png";
    private static final String PREFERRED_ID = "TraceMCHPView";
    /**
     * Empty until the first sync reads ProjectInformation; updateTabTitle appends it to the tab
     * title only when it is non-empty.
     */
    String m_ProjectName = new String();
    /**
     * Path of the project directory, compared case-insensitively in SyncHotProjectData to skip
     * repeated hot.project events for the same project.
     */
    String m_PrjFileObjectName = new String();
    /**
     * Assembly from the project's AssemblyProvider; it is handed to every trace model UpdateTable
     * constructs.
     */
    Assembly m_Session;
    xPIC m_pic;
    FamilyDefinitions.Family m_Family;
    FamilyDefinitions.Family m_OldFamily;
    FamilyDefinitions.SubFamily m_SubFamily;
    /**
     * Model currently driving the table; null before the first build and after close or a project
     * switch. Every handler tests it with instanceof, so a null model makes the buttons do
     * nothing.
     */
    TModelBase m_modelBase;
    /**
     * Placeholder model with no rows and one blank column; it is created once and reinstalled
     * whenever the real model is torn down.
     */
    DefaultTableModel m_tbmDefault;
    private String m_DebugToolName;
    private String m_ActiveConfigName;
    private String m_PlatformToolName;
    private MakeConfigurationBook m_MakeConfBook;
    /**
     * True when the session's tool name equals "Simulator" ignoring case; it sends UpdateTable
     * down the simulator branch.
     */
    private boolean m_bDebugToolSimulator = false;
    /**
     * Set by updateToolbar; the Find handler copies it onto Find Next and Find Previous, so those
     * two only become enabled after Find has been pressed.
     */
    boolean m_bShowFindButton = false;
    /**
     * Trace select read from the trace file's extended format; among non-simulator tools it
     * chooses between the instruction, function-profile and default models.
     */
    StreamingDataEnums.eSDTraceSelect m_TraceSelect;
    StreamingDataEnums.eSDTraceFileSourceSelect m_TraceSourceSelect;
    // function profile trace model is only used when this is enabled
    private boolean m_bALLOW_FUNCTION_PROFILE = false;
    ChipMemoryViewPopup m_popup;
    /**
     * Row and column of the current cell to persist, where -1 means none; writeReplace fills them
     * from the model and readResolve copies them into the new view.
     */
    public int m_nPersistRow = -1;
    public int m_nPersistCol = -1;

    /**
     * Builds the Swing parts and sets the tab name, tooltip and icon; no project data is read
     * until componentOpened.
     */
    public TraceMCHPView() {
        initComponents();
        // set tab title
        setName(NbBundle.getMessage(TraceMCHPView.class, "CTL_TraceMCHPViewTopComponent")); // NOI18N
        // set tooltip over tab
        setToolTipText(NbBundle.getMessage(TraceMCHPView.class, "HINT_TraceMCHPViewTopComponent")); // NOI18N
        setIcon(ImageUtilities.loadImage(ICON_PATH, true));
        m_DebugToolName = new String();
        // Both families start at UNKNOWN, and m_Family stays so until a sync finds a device.
        m_Family = m_OldFamily = FamilyDefinitions.Family.UNKNOWN;
        m_SubFamily = FamilyDefinitions.SubFamily.UNKNOWN;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jXTable1 = new org.jdesktop.swingx.JXTable();
        jToolBar1 = new javax.swing.JToolBar();
        jButton_ProjectProperties = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButton_DisplayClearTrace = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jButton_DisplayFind = new javax.swing.JButton();
        jButton_DisplayFindNext = new javax.swing.JButton();
        jButton_DisplayFindPrevious = new javax.swing.JButton();
        jButton_DisplayGoTo = new javax.swing.JButton();

        jScrollPane1.setViewportView(jXTable1);

        // The toolbar is fixed and vertical, with its width capped at 25 so it stays a narrow
        // column of 23-pixel buttons beside the table.
        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);
        jToolBar1.setMaximumSize(new java.awt.Dimension(25, 113));
        jToolBar1.setMinimumSize(new java.awt.Dimension(0, 113));

        jButton_ProjectProperties.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/ProjectOptions.png"))); // NOI18N
        jButton_ProjectProperties.setToolTipText(org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_ProjectProperties.toolTipText")); // NOI18N
        jButton_ProjectProperties.setFocusable(false);
        jButton_ProjectProperties.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton_ProjectProperties.setMaximumSize(new java.awt.Dimension(23, 23));
        jButton_ProjectProperties.setMinimumSize(new java.awt.Dimension(23, 23));
        jButton_ProjectProperties.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton_ProjectProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_ProjectPropertiesActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_ProjectProperties);
        jToolBar1.add(jSeparator1);

        jButton_DisplayClearTrace.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/clearhistory.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButton_DisplayClearTrace, org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_DisplayClearTrace.text")); // NOI18N
        jButton_DisplayClearTrace.setToolTipText(org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_DisplayClearTrace.toolTipText")); // NOI18N
        jButton_DisplayClearTrace.setFocusable(false);
        jButton_DisplayClearTrace.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton_DisplayClearTrace.setMaximumSize(new java.awt.Dimension(23, 23));
        jButton_DisplayClearTrace.setMinimumSize(new java.awt.Dimension(23, 23));
        jButton_DisplayClearTrace.setPreferredSize(new java.awt.Dimension(23, 23));
        jButton_DisplayClearTrace.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton_DisplayClearTrace.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_DisplayClearTraceActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayClearTrace);
        jToolBar1.add(jSeparator2);

        jButton_DisplayFind.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayFind.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButton_DisplayFind, org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_DisplayFind.text")); // NOI18N
        jButton_DisplayFind.setToolTipText(org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_DisplayFind.toolTipText")); // NOI18N
        jButton_DisplayFind.setFocusable(false);
        jButton_DisplayFind.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton_DisplayFind.setMaximumSize(new java.awt.Dimension(23, 23));
        jButton_DisplayFind.setMinimumSize(new java.awt.Dimension(23, 23));
        jButton_DisplayFind.setPreferredSize(new java.awt.Dimension(23, 23));
        jButton_DisplayFind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_DisplayFindActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayFind);

        jButton_DisplayFindNext.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayFindNext.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButton_DisplayFindNext, org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_DisplayFindNext.text")); // NOI18N
        jButton_DisplayFindNext.setToolTipText(org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_DisplayFindNext.toolTipText")); // NOI18N
        jButton_DisplayFindNext.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton_DisplayFindNext.setMaximumSize(new java.awt.Dimension(23, 23));
        jButton_DisplayFindNext.setMinimumSize(new java.awt.Dimension(23, 23));
        jButton_DisplayFindNext.setPreferredSize(new java.awt.Dimension(23, 23));
        jButton_DisplayFindNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_DisplayFindNextActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayFindNext);

        jButton_DisplayFindPrevious.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayFindPrevious.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButton_DisplayFindPrevious, org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_DisplayFindPrevious.text")); // NOI18N
        jButton_DisplayFindPrevious.setToolTipText(org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_DisplayFindPrevious.toolTipText")); // NOI18N
        jButton_DisplayFindPrevious.setFocusable(false);
        jButton_DisplayFindPrevious.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton_DisplayFindPrevious.setMaximumSize(new java.awt.Dimension(23, 23));
        jButton_DisplayFindPrevious.setMinimumSize(new java.awt.Dimension(23, 23));
        jButton_DisplayFindPrevious.setPreferredSize(new java.awt.Dimension(23, 23));
        jButton_DisplayFindPrevious.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_DisplayFindPreviousActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayFindPrevious);

        jButton_DisplayGoTo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/displayGoTo.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButton_DisplayGoTo, org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_DisplayGoTo.text")); // NOI18N
        jButton_DisplayGoTo.setToolTipText(org.openide.util.NbBundle.getMessage(TraceMCHPView.class, "TraceMCHPView.jButton_DisplayGoTo.toolTipText")); // NOI18N
        jButton_DisplayGoTo.setFocusable(false);
        jButton_DisplayGoTo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton_DisplayGoTo.setMaximumSize(new java.awt.Dimension(23, 23));
        jButton_DisplayGoTo.setMinimumSize(new java.awt.Dimension(23, 23));
        jButton_DisplayGoTo.setPreferredSize(new java.awt.Dimension(23, 23));
        jButton_DisplayGoTo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton_DisplayGoTo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_DisplayGoToActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton_DisplayGoTo);

        // Horizontally the toolbar gets a fixed preferred width of 20 and the scroll pane takes
        // the rest; vertically the toolbar starts 22 pixels down while the pane fills the height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 748, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 303, Short.MAX_VALUE)))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens the model's find dialog, then enables Find Next and Find Previous only when
     * updateToolbar marked the current model as a trace model.
     */
    private void jButton_DisplayFindActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_DisplayFindActionPerformed
        if( m_modelBase instanceof TModelBase ) {
            m_modelBase.ShowFindDlg();
            jButton_DisplayFindNext.setEnabled(m_bShowFindButton);
            jButton_DisplayFindPrevious.setEnabled(m_bShowFindButton);
        }
    }//GEN-LAST:event_jButton_DisplayFindActionPerformed

    /**
     * Forwards to the model's next match; with no model the click is ignored.
     */
    private void jButton_DisplayFindNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_DisplayFindNextActionPerformed
        if( m_modelBase instanceof TModelBase ) {
            m_modelBase.FindNext();
        }
    }//GEN-LAST:event_jButton_DisplayFindNextActionPerformed

    private void jButton_DisplayFindPreviousActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_DisplayFindPreviousActionPerformed
        if( m_modelBase instanceof TModelBase ) {
            m_modelBase.FindPrevious();
        }
    }//GEN-LAST:event_jButton_DisplayFindPreviousActionPerformed

    private void jButton_DisplayGoToActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_DisplayGoToActionPerformed
        if( m_modelBase instanceof TModelBase ) {
            m_modelBase.ShowGoToDlg();
        }
    }//GEN-LAST:event_jButton_DisplayGoToActionPerformed

    /**
     * Opens the project customizer for the hot project. When both the configuration and platform
     * tool names from the last sync are non-empty, it opens at "config/tool" (for example
     * "default/Simulator"); otherwise it opens the default page.
     */
    private void jButton_ProjectPropertiesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_ProjectPropertiesActionPerformed
        Project project = HotProject.getProject();
        if (project instanceof Project) {
            MakeCustomizerProvider cp = project.getLookup().lookup(MakeCustomizerProvider.class);
            if (cp != null) {
                if (m_ActiveConfigName != null && m_PlatformToolName != null
                        && !m_ActiveConfigName.isEmpty() && !m_PlatformToolName.isEmpty()) {
                    String custom = m_ActiveConfigName + "/" + m_PlatformToolName;
                    cp.showCustomizer(custom);
                } else {
                    cp.showCustomizer();
                }
            }
        }
    }//GEN-LAST:event_jButton_ProjectPropertiesActionPerformed

    /**
     * Only trace models own a trace file to clear; any other model type, or no model, ignores the
     * click.
     */
    private void jButton_DisplayClearTraceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_DisplayClearTraceActionPerformed
        if( m_modelBase instanceof TModelTraceBase ) {
            TModelTraceBase model = (TModelTraceBase)m_modelBase;
            model.ClearTraceFile();
        }
    }//GEN-LAST:event_jButton_DisplayClearTraceActionPerformed


    /**
     * Gets default instance. Do not use directly: reserved for *.settings
     * files only, i.e. deserialization routines; otherwise you could get a
     * non-deserialized instance. To obtain the singleton instance, use
     * {@link #findInstance}.
     */
    public static synchronized TraceMCHPView getDefault() {
        // Lazily creates the one shared view; the method is synchronized so concurrent first
        // callers get the same object.
        if (instance == null) {
            instance = new TraceMCHPView();
        }
        return instance;
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Obtain the TraceMCHPView instance. Never call {@link #getDefault} directly!
     */
    public static synchronized TraceMCHPView findInstance() {
        // Looks up the view by its preferred ID, logs a warning and falls back to getDefault when
        // it is missing or has the wrong type.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(TraceMCHPView.class.getName()).warning(
                    "Cannot find TraceMCHPView component. It will not be located properly in the window system.");
            return getDefault();
        }
        if ( win instanceof TraceMCHPView ) {
            return (TraceMCHPView) win;
        }
        else {
            Logger.getLogger(TraceMCHPView.class.getName()).warning(
                    "There seem to be multiple components with the '" + PREFERRED_ID
                    + "' ID. That is a potential source of errors and unexpected behavior.");
            return getDefault();
        }
    }

    @Override
    public int getPersistenceType() {
        // Matches the annotation, so the window system saves this view's state even while it is
        // closed.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
        // The listener is registered first so later changes are seen. The placeholder model goes
        // in before syncing so the table always has a model. UpdateTable then runs even when the
        // sync found no device, which sets the tab title.
        HotProject.addPropertyChangeListener(this);     // listen to the hot.project event
        setupDefaultTableModel();
        queryHotProject();  // check the current project
        this.UpdateTable();   // make sure tab title is correct on startup
    }

    @Override
    public void componentClosed() {
        // Stops listening, puts the placeholder back and deinitializes the model. Nulling the
        // model makes the buttons no-ops until componentOpened builds a new one.
        HotProject.removePropertyChangeListener(this);
        m_popup = null;
        jXTable1.removeAll();
        setupDefaultTableModel();
        if( m_modelBase instanceof TModelBase ) {
            m_modelBase.deInit();
            m_modelBase = null;
        }
    }

    @Override
    protected void componentShowing() {
        // Tells the model it is visible, then refreshes the cached project data; the sync result
        // is ignored here, so showing the view never rebuilds the table.
        if( m_modelBase instanceof TModelBase ) {
            m_modelBase.updateTCShowing(true);
        }
        queryHotProject();
    }

    @Override
    protected void componentHidden() {
        // The model is told it is no longer visible; the cached project data is left as it is.
        if( m_modelBase instanceof TModelBase ) {
            m_modelBase.updateTCShowing(false);
        }
    }
    
    // run on component open and componentShowing
    protected void queryHotProject() {
        // An empty event name never equals "hot.project", so SyncHotProjectData's same-project
        // early return cannot apply and every cached field is refreshed.
        Project hotPrj = HotProject.getProject();
        if (hotPrj instanceof Project) {
            String noEvent = new String();
            SyncHotProjectData(hotPrj, noEvent);
        }
    }

    // if this view cares about project changes, they will start here
    public void propertyChange(java.beans.PropertyChangeEvent evt) {
        // Only the hot.project and hot.configuration properties matter; any other property name is
        // ignored.
        if( evt instanceof PropertyChangeEvent ) {
            String hot = evt.getPropertyName();
            if( (hot instanceof String)
            &&  (hot.equals("hot.project") || hot.equals("hot.configuration"))) {
                Object obj = evt.getSource();
                boolean bSwitchAssembly = false;
                // Events not sourced from HotProject, or naming no hot project, leave the view
                // unchanged.
                if (obj instanceof HotProject) {
                    HotProject hp = (HotProject) obj;
                    Project hotProj = hp.getHotProject();
                    if( hotProj == null ) {
                        bSwitchAssembly = false;
                    } else {
                        bSwitchAssembly = SyncHotProjectData(hotProj, hot);
                    }
                    // The table is rebuilt only when the sync found a device: the placeholder goes
                    // in first, the old model is deinitialized and cleared, then UpdateTable
                    // schedules the new model.
                    if( bSwitchAssembly ) {
                        setupDefaultTableModel();
                        if( m_modelBase instanceof TModelBase ) {
                            m_modelBase.deInit();
                            m_modelBase = null;
                        }
                        this.UpdateTable();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the project's assembly yields a device. For make or suite projects it
     * first refreshes the name, directory, active configuration and platform tool. For any project
     * it then reads the session, family, tool name and trace settings. It returns false early on a
     * hot.project event for the directory already cached.
     */
    private boolean SyncHotProjectData(Project hotProj, String strEvent) {
        boolean bRet = false;
        if( hotProj == null ) { return( bRet ); }
        if (hotProj instanceof MakeProject || hotProj instanceof SuiteProject) {
            // Keep the previous path so it can be compared after m_PrjFileObjectName is
            // overwritten below.
            String str = m_PrjFileObjectName;
            String strPjtName = m_ProjectName;
            ProjectInformation projectInfo = hotProj.getLookup().lookup(ProjectInformation.class);
            if (projectInfo instanceof ProjectInformation) {
                strPjtName = projectInfo.getName();
                Project pjt = projectInfo.getProject();
                if (pjt instanceof Project) {
                    FileObject fo = pjt.getProjectDirectory();
                    if (fo instanceof FileObject) {
                        m_PrjFileObjectName = fo.getPath();
                    }
                }
            } // if projectInformation
            // Example: a hot.project event for "/work/app" while "/WORK/app" is cached returns
            // false and leaves the name and configuration untouched. hot.configuration events
            // never take this exit.
            if( strEvent.equals("hot.project") && str.equalsIgnoreCase(m_PrjFileObjectName)) {
                // if a project event was fired, but nothing changed, do nothing
                return( bRet ); // no change to return
            }
            m_ProjectName = strPjtName;
            // update the current configuration name
            ConfigurationBookProvider confBookProvider = hotProj.getLookup().lookup(ConfigurationBookProvider.class);
            // The configuration book, active configuration and platform tool are each guarded, so
            // a missing one leaves the previously cached names in place.
            m_MakeConfBook = confBookProvider.getConfigurationDescriptor();
            if( m_MakeConfBook instanceof MakeConfigurationBook ) {
	            MakeConfiguration makeCfg = m_MakeConfBook.getActiveConfiguration();
	            if( makeCfg instanceof MakeConfiguration ) {
	                PlatformToolConfiguration ptc = makeCfg.getPlatformTool();
                    if (ptc instanceof PlatformToolConfiguration) {
                        StringConfiguration platformToolConfig = ptc.getPlatformToolName();
                        m_PlatformToolName = platformToolConfig.getValue();
                    }
	                m_ActiveConfigName = makeCfg.getName();
	            }
            }
        } // if project

        // This part runs for every project type, including ones that skipped the make or suite
        // block above.
        AssemblyProvider assemblyProvider = hotProj.getLookup().lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            m_Session = assemblyProvider.getAssembly();
            if( m_Session instanceof Assembly ) {
                if (m_pic instanceof xPIC) {
                    m_pic = null;
                }
                m_pic = m_Session.GetDevice();
                if( m_pic instanceof xPIC ) {
                    m_Family = m_pic.getFamily();
                    m_SubFamily = m_pic.getSubFamily();
                    if (m_Family == null) {
                        // A device reporting no family gets a fixed fallback, so UpdateTable's
                        // is32Bit and is16Bit calls never see null.
                        m_Family = FamilyDefinitions.Family.PIC32;  // XC32 hack
                    }
                    // The return value depends only on finding a device; the tool name and trace
                    // settings below are read either way.
                    bRet = true;
                }
                m_bDebugToolSimulator = false;
                // The trace source defaults to the hardware-tool value and switches to the
                // simulator value for the "Simulator" tool; it decides which trace file format is
                // queried.
                StreamingDataEnums.eSDTraceFileSourceSelect debugToolType = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE;
                m_DebugToolName = m_Session.GetToolName();
                if( m_DebugToolName.equalsIgnoreCase( "Simulator" )) {
                    m_bDebugToolSimulator = true;
                    debugToolType = StreamingDataEnums.eSDTraceFileSourceSelect.SD_SOURCE_SELECT_SIMULATOR_TRACE;
                }
                // get the current trace select
                TraceFileAccessInterface m_TFAI = m_Session.getLookup().lookup(TraceFileAccessInterface.class);
                if( m_TFAI instanceof TraceFileAccessInterface ) {
                    StreamingDataExtendedFormatInfo  sdefi = m_TFAI.getTraceFileExtendedDataFormat(debugToolType);
                    if( sdefi instanceof StreamingDataExtendedFormatInfo ) {
                        // When no format info is available, the trace select and source from the
                        // previous sync stay in effect.
                        m_TraceSelect = sdefi.cTraceSelect;
                        m_TraceSourceSelect = sdefi.cTraceSourceSelect;
                    }
                }
            }
        }
        return( bRet );
    }

    /**
     * The window system serializes the returned helper instead of this view. It takes the current
     * cell from a live model; without one it stores the last persisted values, which start at -1.
     */
    public Object writeReplace() {
        if( m_modelBase instanceof TModelBase ) {
            TCellPos pos = m_modelBase.getCurrentPosition();
            m_nPersistRow = pos.row;
            m_nPersistCol = pos.col;
        }
        return new ResolvableHelper( m_nPersistRow, m_nPersistCol );
    }

    static final class ResolvableHelper implements Serializable {
        int m_nPersistRow;
        int m_nPersistCol;
        private static final long serialVersionUID = 1L;
        
        public ResolvableHelper( int nPersistRow, int nPersistCol ) {
            m_nPersistRow = nPersistRow;
            m_nPersistCol = nPersistCol;
        }
        
        /**
         * Builds a new view rather than reusing the singleton and copies the saved cell into it;
         * the model is only created later, when the view opens.
         */
        public Object readResolve() {
            Object obj = new TraceMCHPView();
            if(obj instanceof TraceMCHPView) {
                TraceMCHPView cmv = (TraceMCHPView) obj;
                cmv.m_nPersistRow = m_nPersistRow;
                cmv.m_nPersistCol = m_nPersistCol;
            }
            return obj;
        }
    }

    /**
     * Creates the placeholder once with zero rows and one blank-named column, then installs it in
     * the table. It returns true whenever the placeholder exists.
     */
    protected boolean setupDefaultTableModel() {
        boolean bSuccess;
        if( !(m_tbmDefault instanceof DefaultTableModel) ) {
            m_tbmDefault = new DefaultTableModel();
            m_tbmDefault.setRowCount(0);
            m_tbmDefault.addColumn("");   // table may be invisible but will have a column
        }
        bSuccess = (m_tbmDefault instanceof DefaultTableModel);
        if( bSuccess ) {
            jXTable1.setModel(m_tbmDefault);
        }
        return(bSuccess);
    }
    
    /**
     * Falls back to the given text when the bundle has no such key, so a missing resource never
     * breaks the tab title.
     */
    private String getBundleMessage( String bundleID, String defaultMessage ) {
        String msg = new String();
        try {
            msg = NbBundle.getMessage(TraceMCHPView.class, bundleID);
        } catch( java.util.MissingResourceException ex ) {
            msg = defaultMessage;
        }
        return(msg);
    }

    /**
     * Posts the rebuild to the event thread via invokeLater, so it may be called from any thread,
     * and hides the table during the swap. For the simulator the model follows the family width:
     * 32-bit gives TModelTraceSimMIPS, 16-bit gives TModelTraceSim30, and anything else gives
     * TModelTraceSim18. For other tools it follows the trace select. An empty tool name builds
     * nothing and leaves m_modelBase as it was.
     */
    void UpdateTable() {
        // The Runnable's own this is the Runnable, so the view is captured here to pass to the
        // model.
        final TopComponent tc = this;
        EventQueue.invokeLater( new Runnable() {
            @Override
            public void run() {
                jXTable1.setVisible(false);
                // update jTable contents
                TableModelKind tableKind = new TableModelKind();
                tableKind.setModelKind(TableModelKind.eModelKind.eCTrace);
                if( m_bDebugToolSimulator ) {
                    if( m_Family.is32Bit() ) {
                        m_modelBase = new TModelTraceSimMIPS(jXTable1, m_Session, tableKind );
                    } else if( m_Family.is16Bit() ) {
                        m_modelBase = new TModelTraceSim30( jXTable1, m_Session, tableKind );
                    } else {
                        m_modelBase = new TModelTraceSim18( jXTable1, m_Session, tableKind );
                    }
                } else {
                    // The tool name is empty until a sync has read a session, so no hardware model
                    // is built before then.
                    if( !m_DebugToolName.isEmpty() ) {
                        if( m_TraceSelect == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_INSTRUCTION_TRACE ) {
                            m_modelBase = new TModelTraceRealICEMIPS( jXTable1, m_Session, tableKind );
                        } else if (m_bALLOW_FUNCTION_PROFILE && m_TraceSelect == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_FUNCTION_PROFILE) {
                            m_modelBase = new TModelTraceFunction(jXTable1, m_Session, tableKind);
                        } else {
                            m_modelBase = new TModelTraceRealICE( jXTable1, m_Session, tableKind );
                        }
                    }
                }
                // The popup and the link back to this view are set up only when a model exists.
                if( m_modelBase instanceof TModelBase ) {
                    m_popup = new ChipMemoryViewPopup(m_modelBase, null);
                    m_modelBase.setTopComponent(tc);
                    m_modelBase.updateTCShowing(true);
                }
                // The toolbar and title are refreshed after the model is chosen, so button states
                // match the new model.
                jXTable1.setVisible(true);  // causes update
                updateToolbar();
                updateTabTitle(); // even if we don't have ProjectName, fill in a generic one
            }
        } );
    }

    /**
     * Example: with project name "demo" the tab reads "Trace - demo"; with no name, or before any
     * sync, it reads just the bundle's label or "Trace". It always returns true.
     */
    private boolean updateTabTitle() {
        boolean bSuccess = true;
        String strTrace = new String();
        strTrace = getBundleMessage("LBL_Trace", "Trace");
        if( !m_ProjectName.isEmpty()) {
            strTrace += " - " + m_ProjectName;
        }
        setName(strTrace);
        return(bSuccess);
    }

    /**
     * Find and Go To are offered only for trace models. Find Next and Find Previous start disabled
     * and are enabled by the Find handler. It always returns true.
     */
    private boolean updateToolbar() {
        boolean bSuccess = true;
        this.jToolBar1.setVisible(true);
        m_bShowFindButton = false;
        if (m_modelBase instanceof TModelTraceBase) {
            m_bShowFindButton = true;
        }
        this.jButton_DisplayFind.setEnabled(m_bShowFindButton);
        this.jButton_DisplayFindNext.setEnabled(false); // set by status of Find
        this.jButton_DisplayFindPrevious.setEnabled(false);
        boolean bShowGoToButton = false;
        if (m_modelBase instanceof TModelTraceBase) {
            bShowGoToButton = true;
        }
        this.jButton_DisplayGoTo.setVisible(bShowGoToButton);
        return( bSuccess );
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:variables
    private org.jdesktop.swingx.JXTable jXTable1;
    private javax.swing.JButton jButton_DisplayClearTrace;
    private javax.swing.JButton jButton_DisplayFind;
    private javax.swing.JButton jButton_DisplayFindNext;
    private javax.swing.JButton jButton_DisplayFindPrevious;
    private javax.swing.JButton jButton_DisplayGoTo;
    private javax.swing.JButton jButton_ProjectProperties;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables

    void writeProperties(java.util.Properties p) {
        // version the settings
        p.setProperty("version", "1.0");
    }

    /**
     * Adopts this object as the singleton when none exists yet, then returns the singleton, which
     * may be an earlier instance rather than this one.
     */
    Object readProperties(java.util.Properties p) {
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(java.util.Properties p) {
        // The stored version is read but not used for anything.
        p.getProperty("version");
    }
}
