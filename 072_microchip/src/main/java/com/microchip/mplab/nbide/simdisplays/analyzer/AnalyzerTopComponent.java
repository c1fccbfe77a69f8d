/*
 * Shows a logic-analyzer chart tab for each open project, keyed by the project directory path, and
 * keeps those tabs in step with the IDE's open projects, its hot project and its debug sessions.
 * Changes to HotProject and OpenProjects add or remove tabs and re-sync the active project's
 * debugger and simulator data store. When a debug session starts, an AnalyzerRequest is registered
 * with the tab's AnalyzerDataInterface so that the chart receives pin data, and it is withdrawn
 * when the session ends. A HALT tool event replots the active chart. The toolbar handlers act on
 * the tab that selectedProjectUUID names and edit its channels, and each project's channel setup
 * is kept in preferences and can be saved to or loaded from .las files.
 */
package com.microchip.mplab.nbide.simdisplays.analyzer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AnalyzerDataInterface;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeCustomizerProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.util.observers.Observer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JScrollBar;

import org.jfree.chart.ChartPanel;
import org.jfree.data.Range;
import org.netbeans.api.debugger.ActionsManagerListener;
import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerListener;
import org.netbeans.api.debugger.Session;
import org.netbeans.api.debugger.Watch;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Registers the window with the window system: it opens in the output mode, not at startup, from
 * the Window > Simulator menu, and PERSISTENCE_ALWAYS makes the window system store it across
 * sessions (readProperties and writeProperties take part in that).
 */
@TopComponent.Description(preferredID = "AnalyzerTopComponent", iconBase = "com/microchip/mplab/nbide/simdisplays/resources/square_wave_icon16.gif", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "com.microchip.mplab.nbide.simdisplays.analyzer.AnalyzerTopComponent")
@ActionReference(path = "Menu/Window/Simulator")
@TopComponent.OpenActionRegistration(displayName = "#CTL_AnalyzerTopComponent", preferredID = "AnalyzerTopComponent")
public final class AnalyzerTopComponent extends TopComponent implements PropertyChangeListener, Observer, ActionListener, DebuggerManagerListener, AdjustmentListener {

    /**
     * Singleton returned by getDefault. readProperties also sets it, so the window-system copy and
     * the default stay the same object. Property listeners are always stored on this instance's
     * pcs.
     */
    private static AnalyzerTopComponent instance;
    /**
     * path to the icon used by the component and its open action
     */
    static final String ICON_PATH = "com/microchip/mplab/nbide/simdisplays/resources/square_wave_icon16.gif";
    private static final String PREFERRED_ID = "AnalyzerTopComponent";

    /**
     * Names of events sent to this component's listeners. Of the three, firePropertyChanges is
     * called here only with PROP_DEBUG_HALT, from Update on a HALT event; hot-project events are
     * forwarded under their own name.
     */
    public static final String PROP_DEBUG_HALT = "debugger.Halted";
    public static final String PROP_DEBUG_RUN = "debugger.Running";
    public static final String PROP_DEBUG_RESET = "debugger.Reset";

    /**
     * Project whose debugger is attached. SyncHotProjectData returns early when asked for this
     * same project, so setting it to null (in actionPerformed, sessionAdded and sessionRemoved)
     * makes the next sync attach the debugger and reacquire the data store again.
     */
    private Project m_activeProject = null;
    /**
     * Index in guiTabbedPane of the selected tab, -1 before any selection. It is compared with
     * ProjectTab.tabIndex to decide whether state changes on a tab should also enable or disable
     * the toolbar.
     */
    private int selectedTabIndex = -1;
    /**
     * Key into projectTabs for the selected tab. It holds a project directory path, and every
     * toolbar handler looks the tab up with it.
     */
    private String selectedProjectUUID = null;
    private MPLABLogger m_logger = MPLABLogger.getLogger( "com.microchip.mplab.nbide.simdisplays.analyzer");
    /**
     * Assembly and Debugger of the active project. Attach registers this object as an observer so
     * that Update receives tool events, and SyncHotProjectData detaches the old debugger before
     * attaching a new one.
     */
    Assembly mdbSession = null;
    Debugger mdbDebug = null;
    /**
     * Customizer of the active project. While attached, its OK and APPLY actions reach
     * actionPerformed and force a re-sync.
     */
    MakeCustomizerProvider mcp = null;
    ToolEvent.EVENTS m_toolEventState = null;
    /**
     * Support used by firePropertyChanges. Listeners added through this class's overrides are
     * stored on the default instance's support rather than Swing's own.
     */
    PropertyChangeSupport pcs = new PropertyChangeSupport( this);

    /**
     * Data store and controller of the active project's simulator, set by resetAnalyzerDataStore.
     * sessionAdded copies m_pSimCtrl into the tab that starts debugging.
     */
    SimulatorDataStore dataStore = null;
    SimulatorController m_pSimCtrl = null;

    /**
     * Per-project tab state. tabIndex mirrors the tab's position in guiTabbedPane, and
     * removeTabCharts shifts it when an earlier tab goes. bInDebug is true from sessionAdded to
     * sessionRemoved and keeps the Properties button disabled. While a session runs, ar is the
     * request submitted through adi with the chart as its receiver.
     */
    class ProjectTab{
        Chart chart = null;
        int tabIndex = -1;
        Project project = null;
        boolean bInDebug = false;
        AnalyzerSession session = null;
        SimulatorController simCtrl = null;
        AnalyzerDataInterface adi = null;
        AnalyzerRequest ar = null;
    }

    /**
     * Tabs keyed by project directory path. newTabChart, removeTabCharts and
     * LoadSetupFromPreference compare keys ignoring case, while getProjectTab and the toolbar
     * handlers use an exact map lookup.
     */
    private Map<String,ProjectTab> projectTabs = new HashMap<String, ProjectTab>();

    /**
     * Creates new form AnalyzerTopComponent
     */
    public AnalyzerTopComponent() {
        // Must run first, since the lines after it use the buttons, scroll bar and tab pane that
        // it creates.
        initComponents();
        setName(NbBundle.getMessage(AnalyzerTopComponent.class, "CTL_AnalyzerTopComponent"));
        setToolTipText(NbBundle.getMessage(AnalyzerTopComponent.class, "HINT_AnalyzerTopComponent"));
        setIcon(ImageUtilities.loadImage(ICON_PATH, true));

        // Saves every tab's channel setup to preferences when the main IDE window is closing, so
        // the setup survives an exit even while this component is still open. The other window
        // callbacks do nothing.
        WindowManager.getDefault().getMainWindow().addWindowListener( new WindowListener(){

            @Override
            public void windowOpened(WindowEvent e) {
            }

            @Override
            public void windowClosing(WindowEvent e) {
                saveSetupToPreference();
            }

            @Override
            public void windowClosed(WindowEvent e) {
            }

            @Override
            public void windowIconified(WindowEvent e) {
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
            }

            @Override
            public void windowActivated(WindowEvent e) {
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
            }

        });

        // Toolbar starts disabled; it is enabled only once a selected tab has a simulator
        // controller. The scroll bar and traceline button stay hidden, so their handlers run only
        // if code makes them visible.
        enableAnalyzerGUI( false);
        jScrollBarChart.setVisible( false);//this is for the chart scrollbar
        jToggleButtonTraceline.setVisible( false);//hide traceline button

        // Lets the user dock the window in any mode, not only the output mode given by the
        // registration.
        putClientProperty("TopComponentAllowDockAnywhere", Boolean.TRUE);
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form: a vertical toolbar on the left, the project tab pane beside it, and
        // below the pane a row with the scroll slider, the hidden scroll bar and the auto-zoom
        // button.
        jPanel1 = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        jButtonProperties = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        jButtonPinDigitalSetup = new javax.swing.JButton();
        jButtonBusSetup = new javax.swing.JButton();
        buttonClearAllTabs = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        buttonOpenWorkbook = new javax.swing.JButton();
        buttonSaveWorkbook = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jButtonDiscardHistory = new javax.swing.JButton();
        jToggleButtonTraceline = new javax.swing.JToggleButton();
        guiTabbedPane = new javax.swing.JTabbedPane();
        jButtonAutoZoomX = new javax.swing.JButton();
        jScrollBarChart = new javax.swing.JScrollBar();
        jSliderScroll = new javax.swing.JSlider();

        setBackground(new java.awt.Color(238, 238, 238));
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.LINE_AXIS));

        jPanel1.setPreferredSize(new java.awt.Dimension(646, 260));

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);
        jToolBar1.setMaximumSize(new java.awt.Dimension(32, 229));
        jToolBar1.setMinimumSize(new java.awt.Dimension(25, 25));
        jToolBar1.setPreferredSize(new java.awt.Dimension(32, 259));

        jButtonProperties.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/tools.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonProperties, org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jButtonProperties.text")); // NOI18N
        jButtonProperties.setToolTipText(org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jButtonProperties.toolTipText")); // NOI18N
        jButtonProperties.setFocusable(false);
        jButtonProperties.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonProperties.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPropertiesActionPerformed(evt);
            }
        });
        // Each toolbar button forwards to a private handler, which looks up the selected tab and
        // does nothing when there is none.
        jToolBar1.add(jButtonProperties);
        jToolBar1.add(jSeparator3);

        jButtonPinDigitalSetup.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/debug.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonPinDigitalSetup, org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jButtonPinDigitalSetup.text")); // NOI18N
        jButtonPinDigitalSetup.setToolTipText(org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jButtonPinDigitalSetup.toolTipText")); // NOI18N
        jButtonPinDigitalSetup.setFocusable(false);
        jButtonPinDigitalSetup.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonPinDigitalSetup.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonPinDigitalSetup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPinDigitalSetupActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonPinDigitalSetup);

        jButtonBusSetup.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/bus.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonBusSetup, org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jButtonBusSetup.text")); // NOI18N
        jButtonBusSetup.setToolTipText(org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jButtonBusSetup.toolTipText")); // NOI18N
        jButtonBusSetup.setFocusable(false);
        jButtonBusSetup.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonBusSetup.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonBusSetup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBusSetupActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonBusSetup);

        buttonClearAllTabs.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/cleanCurrentProject.gif"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(buttonClearAllTabs, org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.buttonClearAllTabs.text")); // NOI18N
        buttonClearAllTabs.setToolTipText(org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.buttonClearAllTabs.toolTipText")); // NOI18N
        buttonClearAllTabs.setFocusable(false);
        buttonClearAllTabs.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonClearAllTabs.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonClearAllTabs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonClearAllTabsActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonClearAllTabs);
        jToolBar1.add(jSeparator1);

        buttonOpenWorkbook.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/openProject.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(buttonOpenWorkbook, org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.buttonOpenWorkbook.text")); // NOI18N
        buttonOpenWorkbook.setToolTipText(org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.buttonOpenWorkbook.toolTipText")); // NOI18N
        buttonOpenWorkbook.setFocusable(false);
        buttonOpenWorkbook.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonOpenWorkbook.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonOpenWorkbook.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOpenWorkbookActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonOpenWorkbook);

        buttonSaveWorkbook.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/save_results.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(buttonSaveWorkbook, org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.buttonSaveWorkbook.text")); // NOI18N
        buttonSaveWorkbook.setToolTipText(org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.buttonSaveWorkbook.toolTipText")); // NOI18N
        buttonSaveWorkbook.setFocusable(false);
        buttonSaveWorkbook.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buttonSaveWorkbook.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buttonSaveWorkbook.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSaveActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonSaveWorkbook);
        jToolBar1.add(jSeparator2);

        jButtonDiscardHistory.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/clearhistory.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonDiscardHistory, org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jButtonDiscardHistory.text")); // NOI18N
        jButtonDiscardHistory.setToolTipText(org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jButtonDiscardHistory.toolTipText")); // NOI18N
        jButtonDiscardHistory.setFocusable(false);
        jButtonDiscardHistory.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonDiscardHistory.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonDiscardHistory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDiscardHistoryActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonDiscardHistory);

        jToggleButtonTraceline.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/traceline.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jToggleButtonTraceline, org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jToggleButtonTraceline.text")); // NOI18N
        jToggleButtonTraceline.setToolTipText(org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jToggleButtonTraceline.toolTipText")); // NOI18N
        jToggleButtonTraceline.setFocusable(false);
        jToggleButtonTraceline.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jToggleButtonTraceline.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToggleButtonTraceline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonTracelineActionPerformed(evt);
            }
        });
        jToolBar1.add(jToggleButtonTraceline);

        // Tab switches drive the selection state that all the handlers below depend on.
        guiTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                guiTabbedPaneStateChanged(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jButtonAutoZoomX, org.openide.util.NbBundle.getMessage(AnalyzerTopComponent.class, "AnalyzerTopComponent.jButtonAutoZoomX.text")); // NOI18N
        jButtonAutoZoomX.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAutoZoomXActionPerformed(evt);
            }
        });

        jScrollBarChart.setOrientation(javax.swing.JScrollBar.HORIZONTAL);

        // The slider has no bounds set, so it keeps JSlider's default range of 0 to 100; its value
        // goes unchanged to Chart.adjustChartScroll.
        jSliderScroll.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSliderScrollStateChanged(evt);
            }
        });

        // Horizontal layout: toolbar at 32 pixels, then the tab pane growing from 584; the slider
        // grows from 237, followed by an 18-pixel gap, the 209-pixel scroll bar and the auto-zoom
        // button.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 646, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jSliderScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE)
                            .addGap(18, 18, 18)
                            .addComponent(jScrollBarChart, javax.swing.GroupLayout.PREFERRED_SIZE, 209, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(jButtonAutoZoomX))
                        .addComponent(guiTabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 584, Short.MAX_VALUE))
                    .addContainerGap())
            )
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 260, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                            .addComponent(guiTabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
                            .addGap(8, 8, 8)
                            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollBarChart, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jSliderScroll, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jButtonAutoZoomX))))
                        .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE))
                    .addContainerGap())
            )
        );

        // Scroll bar moves reach adjustmentValueChanged. Starting at the maximum puts the view at
        // the newest end of its range.
        jScrollBarChart.addAdjustmentListener(this);
        jScrollBarChart.setValue( jScrollBarChart.getMaximum());

        add(jPanel1);
    }// </editor-fold>//GEN-END:initComponents

    private void buttonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonSaveActionPerformed
        SaveCurrentProjectSetupToFile();
    }//GEN-LAST:event_buttonSaveActionPerformed

    private void guiTabbedPaneStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_guiTabbedPaneStateChanged
        // A tab is newly selected: the handler finds the project whose tabIndex matches by a
        // linear scan and keeps the previous key if none matches. It then refreshes all simulator
        // controllers so the chosen tab's simCtrl is current before it decides whether to enable
        // the toolbar.
        if( guiTabbedPane.getSelectedIndex() != selectedTabIndex){
            selectedTabIndex = guiTabbedPane.getSelectedIndex();

            for( Map.Entry<String, ProjectTab> entry : projectTabs.entrySet()) {
                if( entry.getValue().tabIndex == selectedTabIndex){
                    selectedProjectUUID = entry.getKey();
                    break;
                }
            }
            ProjectTab tab = projectTabs.get( selectedProjectUUID);
            refreshAllProjectTabs();
            if( tab != null && tab.simCtrl != null){
                enableAnalyzerGUI(true);
                enableNonDebugButtons( !tab.bInDebug);
                // The domain range is cut to int for the scroll bar; for example, 0.0 to 1234.9
                // gives bounds 0 and 1234. tab.chart is set whenever newTabChart creates a tab.
                Range range = tab.chart.getDomainAxisRange();
                jScrollBarChart.setMinimum((int) range.getLowerBound());
                jScrollBarChart.setMaximum((int) range.getUpperBound());
            }else{
                enableAnalyzerGUI(false);
            }
        }else{
            // Same index as before: the selection is set back to the stored index.
            guiTabbedPane.setSelectedIndex(selectedTabIndex);
        }
    }//GEN-LAST:event_guiTabbedPaneStateChanged

    /**
     * Opens a modal pin-selection dialog that starts with the chart's current pin channels. On OK
     * the chart's pin channels are replaced, and if a request is live during debugging its digital
     * pins are set to the pins plus all bus member pins, so sampling follows the new set.
     */
    private void jButtonPinDigitalSetupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPinDigitalSetupActionPerformed
        ProjectTab tab = projectTabs.get( selectedProjectUUID);
        if( tab != null && tab.simCtrl != null){
            Chart chart = tab.chart;
            if( chart != null){
                String[] pins = chart.getChannelPinNamesArray();
                ResourceBundle bundle = NbBundle.getBundle(PinChannelEditPanel.class);
                PinChannelEditPanel panel = new PinChannelEditPanel( tab.simCtrl, pins);

                DialogDescriptor dd = new DialogDescriptor( panel, bundle.getString("CTL_AddRemovePinDialog_Title"), true, DialogDescriptor.OK_CANCEL_OPTION, null, DialogDescriptor.DEFAULT_ALIGN, new HelpCtx("ID_Logic_Analyzer_Window"), null);
                panel.setDialogDescriptor( dd);

                Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
                // The dialog is modal, so setVisible blocks until the user closes it; the result
                // is read from dd only after that.
                dialog.setVisible(true);
                dialog.dispose();

                // Cancel, or closing the window, leaves the chart unchanged.
                if (dd.getValue() != DialogDescriptor.OK_OPTION) {
                    return;
                }

                pins = panel.getSelectedSignals();
                chart.updatePinChannels( pins);
                if( tab.ar != null){
                    tab.ar.setDigitalPins( chart.getChannelPinAndBusPinNames());//update pins
                }
            }
        }
    }//GEN-LAST:event_jButtonPinDigitalSetupActionPerformed

    /**
     * Same flow as pin setup but for buses: the dialog receives the chart, and on OK the bus map
     * replaces the chart's bus channels and the live request's pin list is rebuilt from pins and
     * bus members.
     */
    private void jButtonBusSetupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBusSetupActionPerformed
        ProjectTab tab = projectTabs.get( selectedProjectUUID);
        if( tab != null && tab.simCtrl != null){
            Chart chart = tab.chart;
            if( chart != null){
                String[] buses = chart.getChannelBusNamesArray();
                ResourceBundle bundle = NbBundle.getBundle(BusChannelPanel.class);
                BusChannelPanel panel = new BusChannelPanel( tab.simCtrl, buses, chart);

                DialogDescriptor dd = new DialogDescriptor( panel, bundle.getString("CTL_AddRemoveBusDialog_Title"), true, DialogDescriptor.OK_CANCEL_OPTION, null, DialogDescriptor.DEFAULT_ALIGN, new HelpCtx("ID_Logic_Analyzer_Window"), null);
                panel.setDialogDescriptor( dd);

                Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
                // Focus is requested before the modal dialog blocks, so the new-bus text box has
                // focus when the dialog appears.
                panel.focusOnNewBusTextbox();//set focus on add bus new textbox
                dialog.setVisible(true);
                dialog.dispose();

                if (dd.getValue() != DialogDescriptor.OK_OPTION) {
                    return;
                }

                // Maps each bus name to its element pin names, ordered by bus name.
                TreeMap<String, String[]> busesAndElements = panel.getAllBusesAndElements();
                chart.updateBusChannels( busesAndElements);
                if( tab.ar != null){
                    tab.ar.setDigitalPins( chart.getChannelPinAndBusPinNames());//update buses
                }
            }
        }
    }//GEN-LAST:event_jButtonBusSetupActionPerformed

    private void buttonOpenWorkbookActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonOpenWorkbookActionPerformed
        LoadCurrentProjectSetupFromFile();
    }//GEN-LAST:event_buttonOpenWorkbookActionPerformed

    /**
     * Calls removeAllChannels on the selected chart. The discard-history handler below calls
     * clearAllChannelData instead.
     */
    private void buttonClearAllTabsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonClearAllTabsActionPerformed
        ProjectTab tab = projectTabs.get( selectedProjectUUID);
        if( tab != null && tab.chart != null){
            tab.chart.removeAllChannels();
        }
    }//GEN-LAST:event_buttonClearAllTabsActionPerformed

    private void jButtonDiscardHistoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDiscardHistoryActionPerformed
        ProjectTab tab = projectTabs.get( selectedProjectUUID);
        if( tab != null && tab.chart != null){
            tab.chart.clearAllChannelData();
        }
    }//GEN-LAST:event_jButtonDiscardHistoryActionPerformed

    /**
     * Edits the chart's settings in a modal dialog and applies panel.setup only on OK. While the
     * tab is debugging, enableNonDebugButtons keeps this button disabled.
     */
    private void jButtonPropertiesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPropertiesActionPerformed
        ProjectTab tab = projectTabs.get( selectedProjectUUID);
        if( tab != null && tab.simCtrl != null){
            Chart chart = tab.chart;
            if( chart != null){
                ResourceBundle bundle = NbBundle.getBundle( AnalyzerSettingsPanel.class);
                AnalyzerSettingsPanel panel = new AnalyzerSettingsPanel( chart);
                DialogDescriptor dd = new DialogDescriptor( panel, bundle.getString("CTL_SetupDialog_Title"), true, DialogDescriptor.OK_CANCEL_OPTION, null, DialogDescriptor.DEFAULT_ALIGN, new HelpCtx("ID_Logic_Analyzer_Window"), null);
                panel.setDialogDescriptor( dd);//receive messages

                Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
                dialog.setVisible( true);//show dialog
                dialog.dispose();//close

                if( dd.getValue() != DialogDescriptor.OK_OPTION){//user did not press OK
                    return;
                }
                chart.setup(panel.setup);//apply the new setup to the chart
            }
        }
    }//GEN-LAST:event_jButtonPropertiesActionPerformed

    /**
     * Restores the chart's X bounds and then returns scrolling to 0. A JSlider fires a change only
     * when its value changes, so the explicit adjustChartScroll(0) still runs when the slider was
     * already at 0.
     */
    private void jButtonAutoZoomXActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAutoZoomXActionPerformed
        ProjectTab tab = projectTabs.get( selectedProjectUUID);
        if( tab != null && tab.chart != null){
            tab.chart.restoreXBounds();
            jSliderScroll.setValue( 0);
            tab.chart.adjustChartScroll( 0);
        }
    }//GEN-LAST:event_jButtonAutoZoomXActionPerformed

    private void jToggleButtonTracelineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonTracelineActionPerformed
        ProjectTab tab = projectTabs.get( selectedProjectUUID);
        if( tab != null && tab.chart != null){
            tab.chart.toggleTraceline();
        }
    }//GEN-LAST:event_jToggleButtonTracelineActionPerformed

    /**
     * Runs on every slider change, including ones made in code, such as initCharts and auto-zoom
     * setting it to 0.
     */
    private void jSliderScrollStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSliderScrollStateChanged
        ProjectTab tab = projectTabs.get( selectedProjectUUID);
        if( tab != null && tab.chart != null){
            int value = jSliderScroll.getValue();
            tab.chart.adjustChartScroll( value);
        }
    }//GEN-LAST:event_jSliderScrollStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonClearAllTabs;
    private javax.swing.JButton buttonOpenWorkbook;
    private javax.swing.JButton buttonSaveWorkbook;
    private javax.swing.JTabbedPane guiTabbedPane;
    private javax.swing.JButton jButtonAutoZoomX;
    private javax.swing.JButton jButtonBusSetup;
    private javax.swing.JButton jButtonDiscardHistory;
    private javax.swing.JButton jButtonPinDigitalSetup;
    private javax.swing.JButton jButtonProperties;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollBar jScrollBarChart;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JSlider jSliderScroll;
    private javax.swing.JToggleButton jToggleButtonTraceline;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables
    /**
     * Gets default instance, creating it if necessary.
     */
    public static synchronized AnalyzerTopComponent getDefault() {
        if (instance == null) {
            instance = new AnalyzerTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the AnalyzerTopComponent instance from the window system.
     */
    public static synchronized AnalyzerTopComponent findInstance() {
        // Prefers the instance the window system holds under PREFERRED_ID. If that is missing, or
        // belongs to another class, a warning is logged and the singleton is used instead.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(AnalyzerTopComponent.class.getName()).warning(
                    "Cannot find AnalyzerTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof AnalyzerTopComponent) {
            return (AnalyzerTopComponent) win;
        }
        Logger.getLogger(AnalyzerTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    /**
     * Matches the persistenceType in the registration annotation.
     */
    public int getPersistenceType() {
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
        // Starts listening for hot-project, open-project and debugger session and engine changes,
        // then builds tabs for the projects already open. The same four listeners are removed in
        // componentClosed.
        super.componentOpened();

        HotProject.addPropertyChangeListener( this);//needed to know if hot project has changed
        OpenProjects.getDefault().addPropertyChangeListener( this);//needed to know if the openProjects have changed in number
        DebuggerManager.getDebuggerManager().addDebuggerListener( DebuggerManager.PROP_SESSIONS, this);
        DebuggerManager.getDebuggerManager().addDebuggerListener( DebuggerManager.PROP_DEBUGGER_ENGINES, this);

        initCharts();
    }

    @Override
    public boolean canClose(){
        return super.canClose();
    }

    public void componentClosed() {
        // Listeners are removed first, so project or debugger events no longer reach this
        // component while the tabs are torn down. removeTabCharts saves each open project's setup
        // to preferences and withdraws its request, and the sessions map is emptied so that
        // sessionAdded creates fresh ones.
        HotProject.removePropertyChangeListener( this);
        OpenProjects.getDefault().removePropertyChangeListener( this);
        DebuggerManager.getDebuggerManager().removeDebuggerListener( DebuggerManager.PROP_SESSIONS, this);
        DebuggerManager.getDebuggerManager().removeDebuggerListener( DebuggerManager.PROP_DEBUGGER_ENGINES, this);
        Project[] projects = OpenProjects.getDefault().getOpenProjects();
        Set<Project> olds = new HashSet<Project>(Arrays.asList( projects));
        removeTabCharts( olds);//remove all the tabs
        sessions.clear();
    }

    void writeProperties(java.util.Properties p) {
        // Only a version marker is stored; tab contents are rebuilt from open projects and
        // preferences when the component opens.
        p.setProperty("version", "1.0");
    }

    Object readProperties(java.util.Properties p) {
        // A restored component becomes the singleton only if none exists yet; either way the
        // singleton is returned to the window system.
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(java.util.Properties p) {
        String version = p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Syncs to the hot project, or to the main project when there is no hot project. With neither,
     * the customizer listener is removed so that stale OK or APPLY actions cannot trigger a sync.
     */
    private void queryHotProject(){
        Project proj = HotProject.getProject();
        if( proj == null){
            proj = OpenProjects.getDefault().getMainProject();
        }
        if( proj != null)
            SyncHotProjectData( proj);
        else{
            if( mcp != null){//remove listener
                mcp.removeActionListener(this);
                mcp = null;
            }
        }
    }

    /**
     * Returns false for null or for the project already active (the tab refresh still runs), and
     * true otherwise. A new project gets its debugger attached, its simulator data store acquired
     * and its customizer listener swapped, so that only the current project's debugger and
     * customizer report here.
     */
    private boolean SyncHotProjectData( Project project){
        if( project == null)
            return false;

        refreshAllProjectTabs();//needed if user opens project
        if( project.equals(m_activeProject))
            return false;
        // Detaches from the previous debugger before attaching the new one, so Update does not
        // receive tool events from two projects.
        if( mdbDebug != null)
            mdbDebug.Detach(this, null);

        AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            mdbSession = assemblyProvider.getAssembly();
            if (mdbSession != null) {
                mdbDebug = mdbSession.getLookup().lookup(Debugger.class);
                if (mdbDebug != null) {
                    mdbDebug.Attach(this, null);
                }
                // m_activeProject changes only when the project supplies an assembly.
                m_activeProject = project;
                resetAnalyzerDataStore( project);
                if( dataStore == null){
                }
            }
        }
        // The old customizer listener is removed before the new one is added, so only one
        // customizer feeds actionPerformed.
        if( mcp != null)
            mcp.removeActionListener(this);
        mcp = project.getLookup().lookup(MakeCustomizerProvider.class);
        if (mcp != null) {
            mcp.addActionListener(this);
        }
        return true;
    }

    /*
     * update from observer design pattern, async events on the debugger.
     */
    public void Update(Object what) {
        // Every tool event's state is stored, but only HALT acts: the active chart is replotted if
        // it has channels, the scroll bar bounds follow the new domain range, and listeners get
        // PROP_DEBUG_HALT with null old and new values.
        if( what instanceof ToolEvent) {
            m_toolEventState = ((ToolEvent)what).GetEvent();//save this state
            switch( m_toolEventState) {
                case HALT:
                    ProjectTab projectTab = getProjectTab( m_activeProject);
                    if( projectTab != null && projectTab.chart.hasChannels()){
                        projectTab.chart.plot();

                        Range range = projectTab.chart.getDomainAxisRange();
                        jScrollBarChart.setMinimum( (int)range.getLowerBound());
                        jScrollBarChart.setMaximum( (int)range.getUpperBound());
                    }
                    firePropertyChanges( new PropertyChangeEvent( this, PROP_DEBUG_HALT, null, null));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * These override the component's own property-listener registration, so listeners added on any
     * instance go to the default instance's pcs and are notified by firePropertyChanges.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
      getDefault().pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
      getDefault().pcs.removePropertyChangeListener(l);
    }

   private synchronized void firePropertyChanges(PropertyChangeEvent evt) {
      // Listeners are called directly on the caller's thread, in the order of the array that pcs
      // returns, under this instance's lock.
      for(PropertyChangeListener pcl: pcs.getPropertyChangeListeners()) {
         if(null != pcl)
            pcl.propertyChange(evt);
      }
   }

    /*
     * For the makeCustomizer, fires when the project properties have changed.
     */
    public void actionPerformed(ActionEvent e) {
        // The customizer sends the command strings OK and APPLY. Clearing m_activeProject defeats
        // the same-project check in SyncHotProjectData, so the debugger and data store are
        // reacquired for the current project, for example after its tool is changed.
        if (e.getActionCommand().equals("OK") || e.getActionCommand().equals("APPLY")) { // changes pressed
            m_activeProject = null; // force update
            queryHotProject();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if( evt != null){
            // Property names are matched ignoring case. The hot-project event is forwarded to this
            // component's listeners after the sync.
            if( evt.getPropertyName().compareToIgnoreCase("hot.project")==0){
                Object obj = evt.getSource();//get the source of this property change
                if( obj instanceof HotProject) {
                    SyncHotProjectData( ((HotProject)obj).getHotProject());
                }
                firePropertyChanges( evt);
            }else if( evt.getPropertyName().compareToIgnoreCase("openProjects")==0){
                // Closed projects are the old set minus the new one. For example, old {A, B} and
                // new {B, C} give {A}: A's tab is saved and removed, and initCharts then creates
                // C's tab, skips B's existing one and calls LoadSetupFromPreference for both B and
                // C.
                Set<Project> olds = new HashSet<Project>(Arrays.asList( (Project[])evt.getOldValue()));
                Set<Project> news = new HashSet<Project>(Arrays.asList( (Project[])evt.getNewValue()));
                olds.removeAll( news);//remove from closed projects any that exists within the new opened list
                removeTabCharts( olds);//remove the tabs of the closed projects, saving their setup
                initCharts();//create tabs for newly opened projects
            }
        }
    }

    /**
     * The breakpoint and watch callbacks throw. componentOpened registers this listener only for
     * the sessions and debugger-engines properties.
     */
    @Override
    public Breakpoint[] initBreakpoints() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void breakpointAdded(Breakpoint brkpnt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void breakpointRemoved(Breakpoint brkpnt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void initWatches() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void watchAdded(Watch watch) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void watchRemoved(Watch watch) {
        //no need to do anything here
    }

    /*
     * A debug session started for the hot project: register an analyzer request for its tab.
     */
    @Override
    public void sessionAdded(Session session) {
        Project project = HotProject.getProject();
        if(project != null){
            ProjectActionEvent pae = session
                    .lookupFirst(null, ProjectActionEvent.class);
            if( pae.getProject().equals(project)){
                AnalyzerSession s = sessions.get( project);
                if(s == null){
                    s = new AnalyzerSession();
                    sessions.put( project, s);
                }

                saveSetupToPreference();//preserve previous project setup in prefs
                m_activeProject = null;
                queryHotProject();//in case we switched to debug on a different project
                ProjectTab projectTab = getProjectTab( project);
                // Checked only when assertions are enabled.
                assert projectTab != null;

                projectTab.session = s;//store the session
                projectTab.bInDebug = true;
                projectTab.simCtrl = m_pSimCtrl;

                // Without a simulator controller the tab is marked as debugging, but no request is
                // made and the chart keeps its data.
                if( m_pSimCtrl != null){
                    projectTab.chart.clearAllChannelData();//clear chart data
                    projectTab.chart.getDomainAxis().setAutoRange(true);//auto range

                    // The request carries pins and bus member pins together, and the chart is
                    // registered as the receiver for data that matches it. removeAnalyzerRequest
                    // in sessionRemoved or removeTabCharts withdraws it.
                    projectTab.ar = new AnalyzerRequest();//create an AnalyzerRequest
                    projectTab.ar.setDigitalPins(projectTab.chart.getChannelPinAndBusPinNames());//fill it with config'd pins and buses
                    projectTab.adi.submitAnalyzerRequest(projectTab.ar, projectTab.chart);//register a listener on the data store

                    // The Properties button is disabled only if this tab is the one on screen; tab
                    // switches reapply the rule from bInDebug.
                    if( projectTab.tabIndex == selectedTabIndex){
                        enableNonDebugButtons( false);
                    }
                }
            }
        }
    }

    /**
     * Looks up a tab by the exact directory path and returns null for a project without a tab.
     */
    private ProjectTab getProjectTab( Project project){
        String projectUUID = project.getProjectDirectory().getPath();
        return projectTabs.get( projectUUID);
    }

    @Override
    public void sessionRemoved(Session session) {
        // Uses the current hot project rather than the ended session's project. Setups are saved
        // and the project re-synced, then the tab leaves debug mode, its request is withdrawn from
        // adi, and the Properties button is re-enabled if the tab is selected.
        Project project = HotProject.getProject();
        if( project != null){
            saveSetupToPreference();//preserve previous project setup
            m_activeProject = null;
            queryHotProject();//in case we switched to debug on a different project

            ProjectTab projectTab = getProjectTab( project);
            projectTab.bInDebug = false;

            if( projectTab.adi != null){
                projectTab.adi.removeAnalyzerRequest( projectTab.ar, projectTab.chart);//request being cleared upon detach
            }

            if( projectTab.tabIndex == selectedTabIndex){
                enableNonDebugButtons( true);
            }
        }
    }

    @Override
    public void engineAdded(DebuggerEngine engine) {
        // Hooks the hot project's AnalyzerSession to the new engine's actions, so that a reset
        // clears the chart. The session is the one sessionAdded stored for that project.
        Project pjt = HotProject.getProject();
        if(pjt != null){
            ProjectActionEvent pae = engine
                    .lookupFirst(null, ProjectActionEvent.class);
            if(pae.getProject().equals(pjt)){
                AnalyzerSession s = sessions.get(pjt);
                engine.getActionsManager().addActionsManagerListener(s);
            }
        }
    }

    @Override
    public void engineRemoved(DebuggerEngine engine) {
        // Unlike engineAdded, this finds the project from the engine itself, and it removes the
        // listener only if a session exists for it.
        Project pjt = engine
                .lookupFirst(null, ProjectActionEvent.class).getProject();
        AnalyzerSession s = sessions.get(pjt);
        if(s != null){
            engine.getActionsManager().removeActionsManagerListener(s);
        }
    }

    /**
     * Listens to a debugger engine's actions. An action whose string form is exactly "reset"
     * clears the data of m_activeProject's chart, which is the active project and not the project
     * this session was created for.
     */
    class AnalyzerSession implements ActionsManagerListener {

        @Override
        public void actionPerformed(Object o) {
            if(o.toString().equals("reset")) {
                ProjectTab projectTab = getProjectTab( m_activeProject);
                projectTab.chart.clearAllChannelData();
            }
        }

        @Override
        public void actionStateChanged(Object o, boolean bln) {
        }

    }//end AnalyzerSession

    /**
     * One AnalyzerSession per project, created in sessionAdded and cleared when the component
     * closes.
     */
    private Map<Project, AnalyzerSession> sessions = new HashMap<Project, AnalyzerSession>();

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        //used to reposition the X scroll
        ProjectTab tab = projectTabs.get( selectedProjectUUID);
        if( tab != null && tab.chart != null){
            JScrollBar scrollBar = (JScrollBar)e.getAdjustable();//access source of this event
            // Dragging is ignored; the chart moves once, when the knob is released, to the scroll
            // bar value as an X domain position.
            if (e.getValueIsAdjusting()) {
                // The user is dragging the knob
                return;
            }
            // The user has released the knob
            int x = e.getValue();//retrieve the scrollbar's value as domain
            tab.chart.setChartXPosition(x);
        }
    }

    /**
     * Covers every toolbar button and the slider, but not the auto-zoom button or the tab pane,
     * which stay usable.
     */
    private void enableButtonsBar(boolean state){
        jButtonPinDigitalSetup.setEnabled(state);
        jButtonBusSetup.setEnabled(state);
        buttonClearAllTabs.setEnabled(state);
        buttonSaveWorkbook.setEnabled(state);
        buttonOpenWorkbook.setEnabled(state);
        jButtonDiscardHistory.setEnabled(state);
        jButtonProperties.setEnabled(state);
        jToggleButtonTraceline.setEnabled(state);
        jSliderScroll.setEnabled(state);
    }

    /**
     * Only Properties changes during debugging. Callers first enable the whole bar and then call
     * this with !bInDebug, so this setting wins.
     */
    private void enableNonDebugButtons( boolean state){
        jButtonProperties.setEnabled(state);
    }

    private void enableAnalyzerGUI(boolean state){
        enableButtonsBar( state);
    }

    private void initCharts(){
        // The toolbar stays disabled until refreshAllProjectTabs finds a simulator controller for
        // the selected tab. Each open project gets its tab before its stored setup is loaded,
        // because LoadSetupFromPreference searches projectTabs.
        enableAnalyzerGUI(false);
        jSliderScroll.setValue( 0);
        Project[] projects = OpenProjects.getDefault().getOpenProjects();
        for( Project p : projects){

            newTabChart( p);//create a new tab if necessary.
            LoadSetupFromPreference( p);//load IO configured pins from preferences (user specific, machine specific)

        }
        refreshAllProjectTabs();
    }

    /*
    * Create a new tab based on the project UUID
    */
    private void newTabChart( Project p){
        // The key is the directory path, and the case-insensitive scan stops a second tab being
        // added for a path that differs only in case.
        String projectUUID = p.getProjectDirectory().getPath();

        for( Map.Entry<String, ProjectTab> entry : projectTabs.entrySet()) {
            if( entry.getKey().equalsIgnoreCase(projectUUID))
                return;//exit, tab exists
        }

        Chart chart = new Chart();
        ProjectTab projectTab = new ProjectTab();
        projectTab.chart = chart;
        projectTab.project = p;
        // Registered before the panel is built, so the map already holds the tab if later code
        // looks it up.
        projectTabs.put(projectUUID,projectTab);

        String projName = p.getProjectDirectory().getName();//use the name of the project for the Chart tab

        // The tab title is the project directory's name. Range zoom is turned off, so the
        // JFreeChart panel zooms only along the X axis.
        ChartPanel panel = chart.createChartPanel( projName);
        panel.setRangeZoomable( false);

        // The shared scroll bar takes the bounds of the newly added chart, replacing those of
        // whichever tab was shown before.
        Range range = chart.getDomainAxisRange();
        jScrollBarChart.setMinimum( (int)range.getLowerBound());
        jScrollBarChart.setMaximum( (int)range.getUpperBound());
        // The tab count before addTab is the new tab's index; for example, with two tabs present
        // the new one gets 2.
        projectTab.tabIndex = guiTabbedPane.getTabCount();
        guiTabbedPane.addTab( projName, panel);
    }

    /*
    * Remove the tabs of the given projects, saving their channel setup to preferences
    * and releasing their analyzer requests.
    */
    private void removeTabCharts( Set<Project> projects){
        // Integer.MAX_VALUE holds before any tab is matched, since no tab index exceeds it.
        int tabIndex = Integer.MAX_VALUE;
        for( Project p : projects){
            String projectUUID = p.getProjectDirectory().getPath();
            for( Map.Entry<String, ProjectTab> entry : projectTabs.entrySet()) {
                if( !entry.getKey().equalsIgnoreCase(projectUUID))
                    continue;//find matching tab

                ProjectTab tab = entry.getValue();

                // The setup is saved before the tab goes, so it can be restored from preferences
                // when the project reopens.
                StringBuilder persistence = tab.chart.getChannelsPersistence();
                PersistenceManager.setSetup( tab.project, persistence.toString());

                if( tab.adi != null){
                    tab.adi.removeAnalyzerRequest( tab.ar, tab.chart);
                    tab.adi = null;
                }
                tab.ar = null;
                tabIndex = tab.tabIndex;
                // Removing a tab may fire the tab pane's change listener while this entry is still
                // in projectTabs and before later indexes are shifted.
                guiTabbedPane.remove( tabIndex);
                break;
            }

            projectTabs.remove( projectUUID);

            //update tab indexes for those > tabIndex
            for( Map.Entry<String, ProjectTab> entry : projectTabs.entrySet()) {
                if( entry.getValue().tabIndex > tabIndex)
                    entry.getValue().tabIndex--;//decrement the index;
            }

        }
    }
    /*
    * Refresh the simulator controller of every open project's tab.
    */
    private void refreshAllProjectTabs(){
        // No open projects means there is nothing to refresh.
        Project[] projects = OpenProjects.getDefault().getOpenProjects();
        if( projects == null || projects.length == 0)
            return;

        for (Project p : projects){
            refreshProjectSimulatorController(p);
        }
    }
    /*
    * Add the project and simulator controller metadata to an existing tab
    */
    private void refreshProjectSimulatorController( Project p){
        // Only MakeProject instances with an existing tab are updated. The tool name must equal
        // "simulator" ignoring case, and each call builds a new SimulatorController for the tab.
        // With another tool, the tab's earlier simCtrl and adi are left as they were.
        if( !(p instanceof MakeProject)) {
            return;
        }

        ProjectTab tab = getProjectTab( p);
        if( tab == null){
            return;
        }

        tab.project = p;
        AssemblyProvider assemblyProvider = p.getLookup().lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            Assembly assembly = assemblyProvider.getAssembly();
            if (assembly != null) {
                String debugToolName = assembly.GetToolName();
                if(debugToolName.equalsIgnoreCase("simulator")) {
                    Simulator sim = assembly.getLookup().lookup(Simulator.class);
                    if (sim instanceof Simulator) {
                        tab.adi = assembly.getLookup().lookup(AnalyzerDataInterface.class);
                        SimulatorDataStore ds = sim.getDataStore();
                        if (ds instanceof SimulatorDataStore) {
                            SimulatorController simCtrl = new SimulatorController( sim, ds);
                            FileObject fo = p.getProjectDirectory();
                            if( fo != null){
                                simCtrl.setProjectDirectory( fo.getPath());
                            }
                            tab.simCtrl = simCtrl;

                            // The toolbar changes only when the refreshed tab is the one on
                            // screen.
                            if( tab.tabIndex == selectedTabIndex){
                                enableAnalyzerGUI( true);
                                enableNonDebugButtons( !tab.bInDebug);
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * Acquire Simulator interfaces from the mdbSession for a new hot Project.
     */
    private void resetAnalyzerDataStore( Project project) {
        // Works on the active project's assembly. The data store reference is compared with the
        // current one, so repeated syncs with the same simulator keep the existing controller. A
        // new store brings a new controller, binds it to the project's tab and selects that tab. A
        // non-simulator tool disables the toolbar and clears both fields.
        if (mdbSession != null) {
            String m_DebugToolName = mdbSession.GetToolName();
            if(m_DebugToolName.equalsIgnoreCase("simulator")) {
                Simulator sim = mdbSession.getLookup().lookup(Simulator.class);
                if (sim instanceof Simulator) {
                    SimulatorDataStore ds = sim.getDataStore();
                    if (dataStore != ds ) {//only if it's changed.
                        if (ds instanceof SimulatorDataStore) {
                            dataStore = ds;
                            m_pSimCtrl = new SimulatorController( sim, dataStore);
                            if( project != null){
                                FileObject fo = project.getProjectDirectory();
                                if( fo != null){
                                    m_pSimCtrl.setProjectDirectory( fo.getPath());
                                }
                            }

                            enableAnalyzerGUI(true);

                            ProjectTab projectTab = getProjectTab( project);
                            if( projectTab != null){
                                projectTab.project = project;
                                projectTab.simCtrl = m_pSimCtrl;

                                projectTab.adi = mdbSession.getLookup().lookup(AnalyzerDataInterface.class);
                                // selectedTabIndex is updated before setSelectedIndex, so the
                                // change listener sees no new index and skips its own refresh. The
                                // toolbar state is set here instead.
                                selectedProjectUUID = project.getProjectDirectory().getPath();
                                selectedTabIndex = projectTab.tabIndex;
                                guiTabbedPane.setSelectedIndex( projectTab.tabIndex);
                                enableNonDebugButtons( !projectTab.bInDebug);
                            }
                        } else {
                            dataStore = null;
                        }
                    }
                }
            } else {//not a simulator
                enableAnalyzerGUI( false);
                dataStore = null;
                m_pSimCtrl = null;
            }
        }
    }

    private void saveSetupToPreference(){
        // Writes each tab's channel setup text to preferences under its project, whether or not it
        // changed.
        for( Map.Entry<String, ProjectTab> entry : projectTabs.entrySet()) {
            Project project = entry.getValue().project;
            Chart chart = entry.getValue().chart;

            StringBuilder persistence = chart.getChannelsPersistence();
            PersistenceManager.setSetup( project, persistence.toString());
        }
    }

    private void LoadSetupFromPreference(Project project){
        // Finds the tab whose project path matches ignoring case. An empty stored setup leaves the
        // chart as it is; otherwise the text is read through a StringReader, the same way a .las
        // file is read.
        for( Map.Entry<String, ProjectTab> entry : projectTabs.entrySet()) {
            ProjectTab tab = entry.getValue();
            Project p = tab.project;
            String pUUID = p.getProjectDirectory().getPath();

            if( !project.getProjectDirectory().getPath().equalsIgnoreCase(pUUID))
                continue;//find matching tab

            String setup = PersistenceManager.getSetup( project);
            if( !setup.isEmpty()){
                BufferedReader reader = new BufferedReader( new StringReader(setup));
                tab.chart.loadSetup( reader);//load channel setup
            }

            break;
        }
    }

    /*
     * Save the selected tab's IO channels setup to a file chosen by the user.
     */
    private void SaveCurrentProjectSetupToFile(){
        // With no file name yet, the chooser opens in the project directory of the selected tab's
        // simulator controller. It relies on that tab having a simCtrl, which is also what enables
        // this button.
        String strLASFilename = null;

        JFileChooser c = new JFileChooser();
        c.setDialogTitle("Save Logic Analzyer Channels Setup");
        c.addChoosableFileFilter( new LASFileFilter());
        if( strLASFilename == null){
            // The chooser starts in the project directory of the selected tab's simulator controller.
            String dir = projectTabs.get( selectedProjectUUID).simCtrl.getProjectDirectory();
            File file = new File( dir);
            c.setCurrentDirectory( file);
        }else{
            File file = new File( strLASFilename);
            c.setSelectedFile( file);
        }

        int rVal = c.showSaveDialog( this);
        if (rVal == JFileChooser.APPROVE_OPTION) {//file chosen
            try {
                File file = c.getSelectedFile();
                // A name that contains a dot is kept as typed; any other name gets .las added, so
                // "pins" becomes "pins.las" and "pins.txt" stays as it is. If the canonical path
                // fails, the method returns without saving.
                if( file.getName().contains( ".") || file.getName().toLowerCase().endsWith(".las"))
                    strLASFilename = c.getSelectedFile().getCanonicalPath();//keep the given extension
                else//add extension .las
                    strLASFilename = c.getSelectedFile().getCanonicalPath() + ".las";
            }catch (IOException ex) {
                strLASFilename = null;
                return;
            }
        }
        if (rVal == JFileChooser.CANCEL_OPTION) {//user pressed cancel
            return;
        }

        // A write failure is shown to the user as an error dialog.
        try{
            saveSetup( strLASFilename);
        }catch( IOException ex){
            DialogDisplayer.getDefault().notify( new NotifyDescriptor.Message( ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE));
        }
    }

    /**
     * Writes the selected tab's whole setup text to the file, replacing what was there, using
     * FileWriter's default charset. The finally block closes the writer even when the write
     * throws.
     */
    private void saveSetup( String strLASFilename) throws IOException{
        ProjectTab tab = projectTabs.get( selectedProjectUUID);
        StringBuilder persistance = tab.chart.getChannelsPersistence();
        BufferedWriter writer = null;
        try{
            writer = new BufferedWriter( new FileWriter( strLASFilename));
            writer.write( persistance.toString());
        }finally{
            if( writer != null)
                writer.close();//close
        }
    }

    /*
     * Load the selected tab's IO channels setup from a file chosen by the user.
     */
    private void LoadCurrentProjectSetupFromFile(){
        // Mirrors the save dialog: it opens in the selected tab's project directory, returns on
        // cancel, and passes the canonical path on.
        String strLASFilename = null;

        JFileChooser c = new JFileChooser();
        c.setDialogTitle("Load Logic Analyzer Channel Setup");
        c.addChoosableFileFilter( new LASFileFilter());

        // The load chooser likewise starts in the selected tab's project directory.
        String dir = projectTabs.get( selectedProjectUUID).simCtrl.getProjectDirectory();
        File file = new File( dir);
        c.setCurrentDirectory( file);

        int rVal = c.showOpenDialog( this);
        if (rVal == JFileChooser.APPROVE_OPTION) {
            try {
                strLASFilename = c.getSelectedFile().getCanonicalPath();
            }catch (IOException ex) {
                strLASFilename = null;
                return;
            }
        }
        if (rVal == JFileChooser.CANCEL_OPTION) {//user pressed cancel
            return;
        }

        // Load failures end here without a dialog, unlike saving.
        try{
            LoadFromSetupFile( strLASFilename);
        }catch( IOException ex){
        }catch( Exception ex){

        }
    }

    private void LoadFromSetupFile( String LASFilename)throws IOException {

        // Exceptions from opening or parsing are caught inside the method, so only close can throw
        // the declared IOException. The reader is closed in finally whether or not loadSetup
        // succeeds.
        BufferedReader reader = null;
        try{
            ProjectTab tab = projectTabs.get( selectedProjectUUID);

            reader = new BufferedReader( new FileReader( LASFilename));
            tab.chart.loadSetup( reader);//load channel setup

        }catch( Exception ex){

        }finally{
            if( reader != null)
                reader.close();//close file
        }

    }

}//end AnalyzerTopComponent
