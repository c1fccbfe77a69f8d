package com.microchip.mplab.nbide.simdisplays.stimulus;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeCustomizerProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.simdisplays.stimulus.defines.SCLSETUP;
import com.microchip.mplab.mdbcore.simulator.scl.SCLTOKEN;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.SCLGenerator;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.StimulusPage;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.TableOperator;
import com.microchip.mplab.nbide.simdisplays.stimulus.ui.AdvPinRegPanel;
import com.microchip.mplab.nbide.simdisplays.stimulus.ui.AsynchPanel;
import com.microchip.mplab.nbide.simdisplays.stimulus.ui.ClockPanel;
import com.microchip.mplab.nbide.simdisplays.stimulus.ui.PinRegActionPanel;
import com.microchip.mplab.nbide.simdisplays.stimulus.ui.RegInjectPanel;
import com.microchip.mplab.util.observers.Observer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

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
import org.openide.awt.Mnemonics;
import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

@TopComponent.Description(preferredID = "StimulusTopComponent", iconBase = "com/microchip/mplab/nbide/simdisplays/resources/stimulus.gif", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "com.microchip.mplab.nbide.simdisplays.stimulus.StimulusTopComponent")
@ActionReference(path = "Menu/Window/Simulator")
@TopComponent.OpenActionRegistration(displayName = "#CTL_StimulusTopComponent", preferredID = "StimulusTopComponent")
public final class StimulusTopComponent extends TopComponent implements PropertyChangeListener, Observer, ActionListener, DebuggerManagerListener {
    boolean debugMsgOut = false;
    private static StimulusTopComponent instance = null;
    static final String ICON_PATH = "com/microchip/mplab/nbide/simdisplays/resources/stimulus.gif";
    private static final String PREFERRED_ID = "StimulusTopComponent";
    private static final String STR_NEWLINE = "\n";
    private static final String STR_NULL = "";
    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.nbide.simdisplays.stimulus");
    Assembly mdbSession = null;
    Debugger mdbDebug = null;
    ToolEvent.EVENTS m_toolEventState = null;
    PropertyChangeSupport pcs = new PropertyChangeSupport( this );
    MakeCustomizerProvider mcp = null;
    SimulatorDataStore dataStore = null;
    StimulusController m_pStimCtrl = null;
    public static final String PROP_DEBUG_HALT = "debugger.Halted";
    public static final String PROP_DEBUG_RUN = "debugger.Running";
    public static final String PROP_DEBUG_RESET = "debugger.Reset";
    private ArrayList<StimulusPage> m_pages = new ArrayList<>();
    private AsynchPanel m_pPageAsynch = null;
    private PinRegActionPanel m_pPagePinRegAction = null;
    private AdvPinRegPanel m_pPageAdvPinReg = null;
    private ClockPanel m_pPageClock = null;
    private RegInjectPanel m_pPageRegInjection = null;
    private boolean m_stimulusApplied = false;
    private String m_attachedSCLFilename;
    private String m_generatedSCLFilename;
    private String m_strSBSFilename;
    private String m_strSBSFileLoadVer;
    private Project m_project = null;
    private int selectedIndex = -1;

    private boolean isDebugging;
    JPanel glassPane = null;
    private String windowName;

    public StimulusTopComponent() {
        initComponents();
        windowName = NbBundle.getMessage(StimulusTopComponent.class, "CTL_StimulusTopComponent");
        setName(windowName);
        setToolTipText(NbBundle.getMessage(StimulusTopComponent.class, "HINT_StimulusTopComponent"));
        setIcon(ImageUtilities.loadImage(ICON_PATH, true));

        HotProject.addPropertyChangeListener(this);
        OpenProjects.getDefault().addPropertyChangeListener(this);

        DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_SESSIONS, this);
        DebuggerManager.getDebuggerManager().addDebuggerListener(DebuggerManager.PROP_DEBUGGER_ENGINES, this);

        WindowManager.getDefault().getMainWindow().addWindowListener(new WindowListener() {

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

        queryHotProject();
        if( m_project == null ) {
            enableButtonsBar( false );
            String msg = NbBundle.getMessage(StimulusTopComponent.class, "MSG_SELECT_PORJECT_FIRST");
            editStatus.setText(msg);
        }
    }

    private void enableButtonsBar( boolean state ) {
        buttonAppendRow.setEnabled( state );
        buttonApplyStimulus.setEnabled( state );
        buttonAttachSCL.setEnabled( state );
        buttonDetachSCL.setEnabled( state );
        buttonClearAllTabs.setEnabled( state );
        buttonGenerateSCL.setEnabled( state );
        buttonOpenWorkbook.setEnabled( state );
        buttonRemoveSelectedRows.setEnabled( state );
        buttonSaveWorkbook.setEnabled( state );
    }
    private void initPages() {
        if( m_pPageAsynch == null ) {
            m_pPageAsynch = new AsynchPanel(m_pStimCtrl);
            m_pages.add(m_pPageAsynch);
            guiTabbedPane.addTab(NbBundle.getMessage(StimulusTopComponent.class, "TAB_TITLE_Asynch"), m_pPageAsynch);
        }
        if( m_pPagePinRegAction == null ) {
            m_pPagePinRegAction = new PinRegActionPanel(m_pStimCtrl);
            m_pages.add(m_pPagePinRegAction);
            guiTabbedPane.addTab(NbBundle.getMessage(StimulusTopComponent.class, "TAB_TITLE_PinRegAction"), m_pPagePinRegAction);
        }
        if( m_pPageAdvPinReg == null ) {
            m_pPageAdvPinReg = new AdvPinRegPanel(m_pStimCtrl);
            m_pages.add(m_pPageAdvPinReg);
            guiTabbedPane.addTab(NbBundle.getMessage(StimulusTopComponent.class, "TAB_TITLE_AdvPinReg"), m_pPageAdvPinReg);
        }
        if( m_pPageClock == null ) {
            m_pPageClock = new ClockPanel(m_pStimCtrl);
            m_pages.add(m_pPageClock);
            guiTabbedPane.addTab(NbBundle.getMessage(StimulusTopComponent.class, "TAB_TITLE_Clock"), m_pPageClock);
        }
        if( m_pPageRegInjection == null ) {
            m_pPageRegInjection = new RegInjectPanel(m_pStimCtrl);
            m_pages.add(m_pPageRegInjection);
            guiTabbedPane.addTab(NbBundle.getMessage(StimulusTopComponent.class, "TAB_TITLE_RegInject"), m_pPageRegInjection);
        }
    }
    private void refreshPagesWithDataStore() {

        initPages();
        for( StimulusPage page: m_pages ) {
            page.update(m_pStimCtrl);
        }

        enableButtonsBar( true );
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated
    // Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jToolBar1 = new JToolBar();
        buttonApplyStimulus = new JToggleButton();
        buttonAppendRow = new JButton();
        buttonRemoveSelectedRows = new JButton();
        buttonClearAllTabs = new JButton();
        buttonOpenWorkbook = new JButton();
        buttonSaveWorkbook = new JButton();
        buttonGenerateSCL = new JButton();
        buttonAttachSCL = new JButton();
        buttonDetachSCL = new JButton();
        editStatus = new JTextField();
        guiTabbedPane = new JTabbedPane();

        setPreferredSize(new Dimension(602, 260));
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        jPanel1.setPreferredSize(new Dimension(602, 260));

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);
        jToolBar1.setMaximumSize(new Dimension(32, 229));
        jToolBar1.setMinimumSize(new Dimension(25, 25));
        jToolBar1.setPreferredSize(new Dimension(32, 266));

        buttonApplyStimulus
                .setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/Continue.gif")));
        Mnemonics.setLocalizedText(
                buttonApplyStimulus,
                NbBundle.getMessage(StimulusTopComponent.class, "StimulusTopComponent.buttonApplyStimulus.text"));
        buttonApplyStimulus.setToolTipText(NbBundle.getMessage(StimulusTopComponent.class,
                "StimulusTopComponent.buttonApplyStimulus.toolTipText"));
        buttonApplyStimulus.setFocusable(false);
        buttonApplyStimulus.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonApplyStimulus.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonApplyStimulus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonApplyStimulusActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonApplyStimulus);

        buttonAppendRow.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/row_add.png")));
        Mnemonics.setLocalizedText(
                buttonAppendRow,
                NbBundle.getMessage(StimulusTopComponent.class, "StimulusTopComponent.buttonAppendRow.text"));
        buttonAppendRow.setToolTipText(NbBundle.getMessage(StimulusTopComponent.class,
                "StimulusTopComponent.buttonAppendRow.toolTipText"));
        buttonAppendRow.setFocusable(false);
        buttonAppendRow.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonAppendRow.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonAppendRow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonAppendRowActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonAppendRow);

        buttonRemoveSelectedRows.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/row_delete.png")));
        buttonRemoveSelectedRows.setToolTipText(NbBundle.getMessage(StimulusTopComponent.class,
                "StimulusTopComponent.buttonRemoveSelectedRows.toolTipText_1"));
        buttonRemoveSelectedRows.setFocusable(false);
        buttonRemoveSelectedRows.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonRemoveSelectedRows.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonRemoveSelectedRowsActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonRemoveSelectedRows);

        buttonClearAllTabs.setIcon(new ImageIcon(getClass()
                .getResource("/com/microchip/mplab/nbide/simdisplays/resources/cleanCurrentProject.gif")));
        Mnemonics.setLocalizedText(
                buttonClearAllTabs,
                NbBundle.getMessage(StimulusTopComponent.class, "StimulusTopComponent.buttonClearAllTabs.text"));
        buttonClearAllTabs.setToolTipText(NbBundle.getMessage(StimulusTopComponent.class,
                "StimulusTopComponent.buttonClearAllTabs.toolTipText"));
        buttonClearAllTabs.setFocusable(false);
        buttonClearAllTabs.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonClearAllTabs.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonClearAllTabs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonClearAllTabsActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonClearAllTabs);

        buttonOpenWorkbook.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/openProject.png")));
        Mnemonics.setLocalizedText(
                buttonOpenWorkbook,
                NbBundle.getMessage(StimulusTopComponent.class, "StimulusTopComponent.buttonOpenWorkbook.text"));
        buttonOpenWorkbook.setToolTipText(NbBundle.getMessage(StimulusTopComponent.class,
                "StimulusTopComponent.buttonOpenWorkbook.toolTipText"));
        buttonOpenWorkbook.setFocusable(false);
        buttonOpenWorkbook.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonOpenWorkbook.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonOpenWorkbook.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonOpenWorkbookActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonOpenWorkbook);

        buttonSaveWorkbook.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/save_results.png")));
        Mnemonics.setLocalizedText(
                buttonSaveWorkbook,
                NbBundle.getMessage(StimulusTopComponent.class, "StimulusTopComponent.buttonSaveWorkbook.text"));
        buttonSaveWorkbook.setToolTipText(NbBundle.getMessage(StimulusTopComponent.class,
                "StimulusTopComponent.buttonSaveWorkbook.toolTipText"));
        buttonSaveWorkbook.setFocusable(false);
        buttonSaveWorkbook.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonSaveWorkbook.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonSaveWorkbook.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonSaveWorkbookActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonSaveWorkbook);

        buttonGenerateSCL.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/GenerateSCLNew.png")));
        Mnemonics.setLocalizedText(
                buttonGenerateSCL,
                NbBundle.getMessage(StimulusTopComponent.class, "StimulusTopComponent.buttonGenerateSCL.text"));
        buttonGenerateSCL.setToolTipText(NbBundle.getMessage(StimulusTopComponent.class,
                "StimulusTopComponent.buttonGenerateSCL.toolTipText"));
        buttonGenerateSCL.setFocusable(false);
        buttonGenerateSCL.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonGenerateSCL.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonGenerateSCL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonGenerateSCLActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonGenerateSCL);

        buttonAttachSCL.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/SCL-Attach.png")));
        Mnemonics.setLocalizedText(
                buttonAttachSCL,
                NbBundle.getMessage(StimulusTopComponent.class, "StimulusTopComponent.buttonAttachSCL.text"));
        buttonAttachSCL.setToolTipText(NbBundle.getMessage(StimulusTopComponent.class,
                "StimulusTopComponent.buttonAttachSCL.toolTipText"));
        buttonAttachSCL.setFocusable(false);
        buttonAttachSCL.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonAttachSCL.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonAttachSCL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonAttachSCLActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonAttachSCL);

        buttonDetachSCL.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/SCL-Detach.png")));
        Mnemonics.setLocalizedText(
                buttonDetachSCL,
                NbBundle.getMessage(StimulusTopComponent.class, "StimulusTopComponent.buttonDetachSCL.text"));
        buttonDetachSCL.setToolTipText(NbBundle.getMessage(StimulusTopComponent.class,
                "StimulusTopComponent.buttonDetachSCL.toolTipText"));
        buttonDetachSCL.setFocusable(false);
        buttonDetachSCL.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonDetachSCL.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonDetachSCL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonDetachSCLActionPerformed(evt);
            }
        });
        jToolBar1.add(buttonDetachSCL);

        editStatus.setEditable(false);
        editStatus
                .setText(NbBundle.getMessage(StimulusTopComponent.class, "StimulusTopComponent.editStatus.text"));
        editStatus.setBorder(null);

        guiTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        guiTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                guiTabbedPaneStateChanged(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        jPanel1Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(
                                jPanel1Layout
                                .createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(
                                        jPanel1Layout
                                        .createSequentialGroup()
                                        .addComponent(
                                                editStatus,
                                                GroupLayout.DEFAULT_SIZE,
                                                544,
                                                Short.MAX_VALUE)
                                        .addContainerGap())
                                        .addComponent(
                                                guiTabbedPane,
                                                GroupLayout.DEFAULT_SIZE,
                                                552,
                                                Short.MAX_VALUE))));
        jPanel1Layout
        .setVerticalGroup(jPanel1Layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(
                                jPanel1Layout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
                                .addGroup(GroupLayout.Alignment.TRAILING,
                                        jPanel1Layout.createSequentialGroup()
                                        .addComponent(guiTabbedPane, GroupLayout.DEFAULT_SIZE,
                                                253, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(editStatus, GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE))).addContainerGap()));

        add(jPanel1);

    }// </editor-fold>//GEN-END:initComponents

    private void buttonGenerateSCLActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonGenerateSCLActionPerformed
        try {
            GenerateSCL();
        } catch (IOException e) {
            m_pStimCtrl.printStatusError( "Error: " + e.getMessage() );
        }
    }// GEN-LAST:event_buttonGenerateSCLActionPerformed

    private void buttonApplyStimulusActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonApplyStimulusActionPerformed
        if (!m_stimulusApplied) {
            applySynchStimulus();
        } else {
            removeSynchStimulus();
        }
    }// GEN-LAST:event_buttonApplyStimulusActionPerformed

    private void buttonRemoveSelectedRowsActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonRemoveSelectedRowsActionPerformed
        int selIndex = guiTabbedPane.getSelectedIndex();
        TableOperator tab = (TableOperator) guiTabbedPane.getComponentAt(selIndex);
        tab.removeSelectedRows();
    }// GEN-LAST:event_buttonRemoveSelectedRowsActionPerformed

    private void buttonAppendRowActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonAppendRowActionPerformed
        int selIndex = guiTabbedPane.getSelectedIndex();
        TableOperator tab = (TableOperator) guiTabbedPane.getComponentAt(selIndex);
        tab.addRow();
    }// GEN-LAST:event_buttonAppendRowActionPerformed

    private void buttonSaveWorkbookActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonSaveWorkbookActionPerformed
        SaveWorkbook();
    }// GEN-LAST:event_buttonSaveWorkbookActionPerformed

    private void buttonClearAllTabsActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonClearAllTabsActionPerformed
        // clear-all empties the contents of every tab
        ClearAllTabs();
    }// GEN-LAST:event_buttonClearAllTabsActionPerformed

    private void guiTabbedPaneStateChanged(ChangeEvent evt) {// GEN-FIRST:event_guiTabbedPaneStateChanged
        if (guiTabbedPane.getSelectedIndex() != selectedIndex) {
            selectedIndex = guiTabbedPane.getSelectedIndex();
            if( m_pStimCtrl != null ) {
                m_pStimCtrl.printStatusMessage( "" );
            }
        } else {
            guiTabbedPane.setSelectedIndex(selectedIndex);
        }
    }// GEN-LAST:event_guiTabbedPaneStateChanged

    private void buttonOpenWorkbookActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonOpenWorkbookActionPerformed
        LoadWorkbook();
    }// GEN-LAST:event_buttonOpenWorkbookActionPerformed

    private void buttonAttachSCLActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonAttachSCLActionPerformed
        attachSCLFile();
    }// GEN-LAST:event_buttonAttachSCLActionPerformed

    private void buttonDetachSCLActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buttonDetachSCLActionPerformed
        detachSCLFile();
    }// GEN-LAST:event_buttonDetachSCLActionPerformed

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files
     * only, i.e. deserialization routines; otherwise you could get a
     * non-deserialized instance. To obtain the singleton instance, use
     * {@link #findInstance}.
     */
    public static synchronized StimulusTopComponent getDefault() {
        if (instance == null) {
            instance = new StimulusTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the StimulusTopComponent instance. Never call {@link #getDefault}
     * directly!
     */
    public static synchronized StimulusTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault()
                .findTopComponent("StimulusTopComponent");
        if (win == null) {
            Logger.getLogger(StimulusTopComponent.class.getName()).warning(
                    "Cannot find StimulusTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof StimulusTopComponent) {
            return (StimulusTopComponent) win;
        }
        Logger.getLogger(StimulusTopComponent.class.getName())
                .warning(
                "There seem to be multiple components with the 'StimulusTopComponent' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    private void queryHotProject() {
        Project proj = HotProject.getProject();
        if (proj == null) {
            proj = OpenProjects.getDefault().getMainProject();
        }
        if( proj == null ) {
            Project[] projects = OpenProjects.getDefault().getOpenProjects();
            if( projects.length >= 1 ) {
                proj = projects[0];
            }
        }
        if (proj != null) {
            SyncHotProjectData(proj);
        } else {
            if (mcp != null) {
                mcp.removeActionListener(this);
                mcp = null;
            }
        }
    }

    @Override
    public int getPersistenceType() {
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    Object readProperties(Properties p) {
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(Properties p) {
        p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    public Object mplabLookup(Class<?> lu) {
        if (mdbSession != null) {
            return mdbSession.getLookup().lookup(lu);
        }
        return null;
    }

    /**
     * Observer callback for debugger tool events.
     */
    @Override
    public void Update(Object what) {
        if (what instanceof ToolEvent) {
            ToolEvent toolEvent = (ToolEvent) what;
            m_toolEventState = toolEvent.GetEvent();
            switch (m_toolEventState) {
            case HALT:
                firePropertyChanges(new PropertyChangeEvent(this, PROP_DEBUG_HALT, null, null));
                break;
            default:
                break;
            }
        }
    }

    public int haltSession() {
        if (mdbDebug != null) {
            return mdbDebug.Pause();
        }
        return 0;
    }

    public int continueSession() {
        if (mdbDebug != null) {
            return mdbDebug.Continue();
        }
        return 0;
    }

    public long getDebuggerPC() {
        if (mdbDebug != null) {
            if (m_toolEventState == ToolEvent.EVENTS.HALT) {
                return mdbDebug.GetPC();
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private boolean SyncHotProjectData(Project project) {
        if (project == null) {
            return false;
        }

        if (project.equals(m_project)) {
            return false;
        }

        if (mdbDebug != null) {
            mdbDebug.Detach(this, null);
        }

        AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            mdbSession = assemblyProvider.getAssembly();
            if (mdbSession != null) {
                mdbDebug = mdbSession.getLookup().lookup(Debugger.class);
                if (mdbDebug != null) {
                    mdbDebug.Attach(this, null);
                }

                if (isDebugging) {
                    enableStimulusGUI(false);
                } else {
                        saveSetupToPreference();
                        m_project = project;
                        resetSimulatorDataStore(project);
                        if (dataStore == null) {
                    }
                }
            }
            if (debugMsgOut && project != null) {
                FileObject fo = project.getProjectDirectory();
                if (fo != null) {
                    println("Project: " + fo.getPath());
                }
            }
        }
        if (mcp != null) {
            mcp.removeActionListener(this);
        }
        mcp = project.getLookup().lookup(MakeCustomizerProvider.class);
        if (mcp != null) {
            mcp.addActionListener(this);
        }

        return true;
    }

    // The window system makes this window through its constructor: getDefault() here made a
    // second, hidden window whose session listener reset the simulator's stimulus again.
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    private synchronized void firePropertyChanges(PropertyChangeEvent evt) {
        for (PropertyChangeListener pcl : pcs.getPropertyChangeListeners()) {
            if (pcl != null) {
                pcl.propertyChange(evt);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt != null) {
            if (evt.getPropertyName().compareToIgnoreCase("hot.project") == 0) {
                Object obj = evt.getSource();
                if (obj instanceof HotProject) {
                    SyncHotProjectData(((HotProject) obj).getHotProject());
                }
                // forward-hop event
                firePropertyChanges(evt);
            } else if (evt.getPropertyName().compareToIgnoreCase("openProjects") == 0) {
                Set<Project> olds = new HashSet<>(Arrays.asList((Project[]) evt.getOldValue()));
                Set<Project> news = new HashSet<>(Arrays.asList((Project[]) evt.getNewValue()));
                olds.removeAll(news);
                closeProjects(olds);
            }
        }
    }

    private void closeProjects(Set<Project> projects) {
        for (Project p : projects) {
            if (p.equals(m_project)) {
                saveSetupToPreference();
                detachSCLFile();
                removeSynchStimulus();
                ClearAllTabs();
                enableStimulusGUI( false );
                m_project = null;
            }
        }
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("OK") || e.getActionCommand().equals("APPLY")) {
            m_project = null; // to allow for reloading project when queried
            queryHotProject();
        }
    }

    @SuppressWarnings("unchecked")
    private void println(String msg) {
        editStatus.setText(msg);
    }

    @SuppressWarnings("unchecked")
    private void resetSimulatorDataStore(Project project) {
        if (mdbSession != null) {
            String m_DebugToolName = mdbSession.GetToolName();
            if( m_DebugToolName.equalsIgnoreCase("simulator") ) {
                // Get Simulator
                Simulator sim = mdbSession.getLookup()
                        .lookup(Simulator.class);

                if (sim instanceof Simulator) {
                    SimulatorDataStore ds = sim.getDataStore();
                    if (dataStore != ds) {

                        if (ds instanceof SimulatorDataStore) {
                            dataStore = ds;
                            m_pStimCtrl = new StimulusController( sim, dataStore );
                            m_pStimCtrl.setStatusArea( editStatus );
                            m_pStimCtrl.printStatusMessage( "" );
                            if( project != null ) {
                                FileObject fo = project.getProjectDirectory();
                                if (fo != null) {
                                    m_pStimCtrl.setProjectDirectory( fo.getPath() );
                                }
                            }

                            refreshPagesWithDataStore();

                            enableStimulusGUI(true);

                            String setup = PersistenceManager.getSetup(project);
                            if( !setup.isEmpty() ) {
                                try {
                                BufferedReader reader = new BufferedReader(new StringReader(setup));
                                LoadSetup(reader);
                                } catch (StimulusException ex) {
                                    m_pStimCtrl.printStatusError(ex.getMessage());
                                }
                            }

                        } else {
                            dataStore = null;
                        }
                    }
                }

            } else {
                // not the simulator: clear and disable the GUI
                ClearAllTabs();
                enableStimulusGUI( false );
                editStatus.setText("Stimulus is only available when simulator is selected as debugger.");
                dataStore = null;
                m_pStimCtrl = null;
            }
        }
    }

    private void applySynchStimulus() {
        m_pStimCtrl.printStatusMessage("");
        StringBuilder buf = new StringBuilder(10000);
        GenSCLConfig(buf, 0);
        GenSCLTestbench(buf, 0);
        boolean succeeded = m_pStimCtrl.AttachSCLBuf(buf);

        if (succeeded) {
            m_stimulusApplied = true;
            buttonApplyStimulus.setSelected(true);
        } else {
            m_stimulusApplied = false;
            buttonApplyStimulus.setSelected(false);
        }

        enableSynchronousStimulusTabs(true);
        m_attachedSCLFilename = null;
    }

    private void removeSynchStimulus() {
        if( m_pStimCtrl != null ) {
            boolean succeeded = m_pStimCtrl.DetachSCL();
            if (succeeded) {
                if (m_stimulusApplied) {
                    m_pStimCtrl.printStatusMessage( "Synchronous stimulus has been removed successfully." );
                }
                m_stimulusApplied = false;
                buttonApplyStimulus.setSelected(false);
            }
            enableSynchronousStimulusTabs(true);
        }
    }
    private void GenSCLConfig(StringBuilder buf, int nIndentLevel) {
        String strDeviceName = m_pStimCtrl.getDeviceName().toLowerCase();

        buf.append(SCLTOKEN.EOL);
        buf.append("configuration").append(" ").append("for").append(" ");
        buf.append("\"").append(strDeviceName).append("\"").append(" ").append("is")
                .append(SCLTOKEN.EOL);

        EnumProgLabels(buf, nIndentLevel + 1);
        EnumProgVars(buf, nIndentLevel + 1);

        buf.append("end").append(" ").append("configuration").append(";");
        buf.append(SCLTOKEN.EOL).append(SCLTOKEN.EOL);
    }

    private void GenSCLTestbench(StringBuilder buf, int nIndentLevel) {
        String strDeviceName = m_pStimCtrl.getDeviceName().toLowerCase();

        buf.append("testbench").append(" ").append("for").append(" ");
        buf.append("\"").append(strDeviceName).append("\"").append(" ").append("is")
                .append(SCLTOKEN.EOL);

        buf.append("begin").append(SCLTOKEN.EOL);

        for( StimulusPage page: m_pages ) {
            if (page instanceof SCLGenerator) {
                SCLGenerator p = (SCLGenerator) page;
                p.ToSCL( buf, nIndentLevel + 1 );
            }
        }

        buf.append("end").append(" ").append("testbench").append(";").append(SCLTOKEN.EOL);
    }
    private void EnumProgLabels(StringBuilder buf, int i) {
    }

    private void EnumProgVars(StringBuilder buf, int i) {
    }
    private void attachSCLFile() {
        m_pStimCtrl.printStatusMessage("");
        JFileChooser c = new JFileChooser();
        String title = NbBundle.getMessage(StimulusTopComponent.class, "CTL_AttachSCL_Title");
        c.setDialogTitle(title);
        c.addChoosableFileFilter(new SCLFileFilter());
        String dir = m_pStimCtrl.getProjectDirectory();
        File file = new File(dir);
        c.setCurrentDirectory(file);
        c.setMultiSelectionEnabled(true);

        int rVal = c.showOpenDialog(StimulusTopComponent.this);
        if (rVal == JFileChooser.APPROVE_OPTION) {
            try {
                File[] files = c.getSelectedFiles();
                if( files.length == 0 ) {
                    return;
                }
                String SCLFilename = files[0].getCanonicalPath();
                for( int i = 1; i < files.length; i++ ) {
                    SCLFilename += "\t";
                    SCLFilename += files[i];
                }
                doAttachSCL( SCLFilename );

            } catch (IOException ex) {
                String msg = NbBundle.getMessage(StimulusTopComponent.class, "MSG_FILE_IO_ERROR");
                m_pStimCtrl.printStatusError(msg);
                return;
            }
        } else if (rVal == JFileChooser.CANCEL_OPTION) {
            return;
        }
    }

    private void doAttachSCL( String SCLFilenames ) {

        String[] fileNames = SCLFilenames.split("\t");
        for( int i = 0; i < fileNames.length; i++ ) {
            String SCLFilename = fileNames[i];
            boolean succeeded = m_pStimCtrl.AttachSCL(SCLFilename);

            if (succeeded) {
                if( m_attachedSCLFilename != null) {
                    m_attachedSCLFilename += "\t";
                    m_attachedSCLFilename += SCLFilename;
                } else {
                    m_attachedSCLFilename = SCLFilename;
                }
                enableSynchronousStimulusTabs(false);
            } else {
                enableSynchronousStimulusTabs(true);
            }
        }
        m_stimulusApplied = false;
        buttonApplyStimulus.setSelected(false);
    }
    private void detachSCLFile() {
        if( m_pStimCtrl != null ) {
            boolean succeeded = m_pStimCtrl.DetachSCL();

            if (succeeded) {
                if (m_attachedSCLFilename != null) {
                    m_pStimCtrl.printStatusMessage("SCL file(s) detached successfully.");
                }
                m_attachedSCLFilename = null;
                enableSynchronousStimulusTabs(true);
            }
        }

    }

    private void ClearAllTabs() {
        for( StimulusPage page: m_pages ) {
            page.clearAllContents();
        }
    }
    private void GenerateSCL() throws IOException {
        JFileChooser c = new JFileChooser();
        c.setDialogTitle("Generate Synchronous Stimulus to SCL");
        c.addChoosableFileFilter(new SCLFileFilter());

        // use last selected filename as default.
        if (m_generatedSCLFilename == null) {
            String dir = m_pStimCtrl.getProjectDirectory();
            File file = new File(dir);
            c.setCurrentDirectory(file);
        } else {
            File file = new File(m_generatedSCLFilename);
            c.setSelectedFile(file);
        }

        int rVal = c.showSaveDialog(StimulusTopComponent.this);
        if (rVal == JFileChooser.APPROVE_OPTION) {
            try {
                File file = c.getSelectedFile();
                if ((file.getName().contains(".")) || (file.getName().toLowerCase().endsWith(".scl"))) {
                    m_generatedSCLFilename = c.getSelectedFile().getCanonicalPath();
                } else {
                    m_generatedSCLFilename = c.getSelectedFile().getCanonicalPath() + ".scl";
                }
            } catch (IOException ex) {
                m_generatedSCLFilename = null;
                return;
            }
        } else if (rVal == JFileChooser.CANCEL_OPTION) {
            return;
        }

        StringBuilder buf = new StringBuilder(10000);

        GenSCLBanner(buf);
        GenSCLConfig(buf, 0);
        GenSCLTestbench(buf, 0);

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(m_generatedSCLFilename));
            writer.write(buf.toString());
            m_pStimCtrl.printStatusMessage("SCL file has been generated successfully. (" + m_generatedSCLFilename + ")");
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    private void GenSCLBanner(StringBuilder buf) {
        Date now = new Date();
        String strVer = " MPLAB X";
        String msg1 = "Generated by Stimulus";

        buf.append("// ").append(SCLTOKEN.EOL);
        buf.append("// ").append(m_generatedSCLFilename).append(SCLTOKEN.EOL);
        buf.append("// ").append(msg1).append(strVer).append(SCLTOKEN.EOL);
        buf.append("// ").append(now.toString()).append(SCLTOKEN.EOL);
        buf.append("// ").append(SCLTOKEN.EOL).append(SCLTOKEN.EOL);
    }

    private void enableStimulusGUI( boolean state ) {
        String m_DebugToolName = mdbSession.GetToolName();

        if( m_DebugToolName == null  ||
            !m_DebugToolName.equalsIgnoreCase("simulator") ) {
            state = false;
        }

        enableButtonsBar( state );

        initPages();

        guiTabbedPane.setEnabled(state);
        if( m_pPageAsynch != null ) {
            m_pPageAsynch.setTabEnabled( state );
        }

        if (m_attachedSCLFilename != null) {
            if( !state ) {
                enableSynchronousStimulusTabs( state );
            }
        } else {
            enableSynchronousStimulusTabs( state );
        }
    }

    private void enableSynchronousStimulusTabs( boolean state ) {
        for( int i = 0; i < m_pages.size(); i++ ) {
            if( m_pages.get(i) instanceof SCLGenerator ) {
                guiTabbedPane.setEnabledAt(i, state );
                m_pages.get(i).setTabEnabled( state );
            }
        }
    }
    private void SaveWorkbook() {
        JFileChooser c = new JFileChooser();
        c.setDialogTitle("Save Workbook");
        c.addChoosableFileFilter(new SBSFileFilter());

        // use last selected filename as default.
        if (m_strSBSFilename == null) {
            String dir = m_pStimCtrl.getProjectDirectory();
            File file = new File(dir);
            c.setCurrentDirectory(file);
        } else {
            File file = new File(m_strSBSFilename);
            c.setSelectedFile(file);
        }

        int rVal = c.showSaveDialog(StimulusTopComponent.this);
        if (rVal == JFileChooser.APPROVE_OPTION) {
            try {
                File file = c.getSelectedFile();
                if ((file.getName().contains(".")) || (file.getName().toLowerCase().endsWith(".sbs"))) {
                    m_strSBSFilename = c.getSelectedFile().getCanonicalPath();
                } else {
                    m_strSBSFilename = c.getSelectedFile().getCanonicalPath() + ".sbs";
                }
            } catch (IOException ex) {
                m_strSBSFilename = null;
                return;
            }
        } else if (rVal == JFileChooser.CANCEL_OPTION) {
            return;
        }

        try {
            saveSetup(m_strSBSFilename);

        } catch (IOException ex) {
            String msg = NbBundle.getMessage(StimulusTopComponent.class, "MSG_FILE_IO_ERROR");
            m_pStimCtrl.printStatusError(msg);
        }
    }

    private boolean HasData() {
        for( StimulusPage page: m_pages ) {
            if( page.hasData() ) {
                return true;
            }
        }
        return false;
    }
    private StringBuilder getCurrentSetup()  {
        StringBuilder buf = new StringBuilder(10000);

        GenSBSHeader(buf);

        if( m_pStimCtrl != null ) { // play it safe: the gui will already be disabled

                m_pPagePinRegAction.saveSetup(buf);

                m_pPageAdvPinReg.saveSetup(buf);
                m_pPageClock.saveSetup(buf);
                m_pPageRegInjection.saveSetup(buf);

                buf.append("## RESPONSEFILE").append(SCLSETUP.EOL);
                buf.append("&").append(SCLSETUP.EOL);

                m_pPageAsynch.saveSetup(buf);

                SaveAdvSCLSetup(buf);
            }
        return buf;
    }
    private void saveSetup(String m_strSBSFilename) throws IOException {
        StringBuilder buf = getCurrentSetup();

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(m_strSBSFilename));
            writer.write(buf.toString());
            m_pStimCtrl.printStatusMessage(m_strSBSFilename + " saved." );
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
    private void GenSBSHeader(StringBuilder buf) {
        String strVer = "MPLAB X";
        String strDeviceName = "Unknown";
        if (m_pStimCtrl != null) {
            strDeviceName = m_pStimCtrl.getDeviceName().toUpperCase();
        }

        buf.append("## SCL Builder Setup File: Do not edit!!").append(SCLSETUP.EOL)
                .append(SCLSETUP.EOL);
        buf.append("## VERSION: ").append(strVer).append(SCLSETUP.EOL);
        buf.append("## FORMAT:  ").append("v2.00.01").append(SCLSETUP.EOL);
        buf.append("## DEVICE:  ").append(strDeviceName).append(SCLSETUP.EOL)
                .append(SCLSETUP.EOL);
    }

    private void SaveAdvSCLSetup(StringBuilder buf) {
        buf.append("## ADVANCEDSCL").append(SCLSETUP.EOL);
        buf.append(m_attachedSCLFilename == null ? STR_NULL
                : m_attachedSCLFilename).append(SCLSETUP.EOL);
        buf.append(m_stimulusApplied ? 1 : 0).append(SCLSETUP.EOL);
        buf.append("&").append(SCLSETUP.EOL);
    }
    private void LoadWorkbook() {
        if( HasData() ) {
            String msg = NbBundle.getMessage(StimulusTopComponent.class, "LOAD_WORKBOOK_ERASE_CURRENT");
            int res = JOptionPane.showConfirmDialog(StimulusTopComponent.this, msg, windowName, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (res != JOptionPane.YES_OPTION) {
                return;
            }
        }

        JFileChooser c = new JFileChooser();
        c.setDialogTitle("Load Workbook");
        c.addChoosableFileFilter(new SBSFileFilter());

        String dir = m_pStimCtrl.getProjectDirectory();
        File file = new File(dir);
        c.setCurrentDirectory(file);

        int rVal = c.showOpenDialog(StimulusTopComponent.this);
        if (rVal == JFileChooser.APPROVE_OPTION) {
            try {
                m_strSBSFilename = c.getSelectedFile().getCanonicalPath();

            } catch (IOException ex) {
                m_strSBSFilename = null;
                return;
            }
        } else if (rVal == JFileChooser.CANCEL_OPTION) {
            return;
        }

        try {
            LoadFromSetupFile (m_strSBSFilename);
        } catch (IOException ex) {
        } catch (StimulusException ex) {
            m_pStimCtrl.printStatusError(ex.getMessage());
        }
    }

    private void LoadSetup( BufferedReader reader ) {
            CheckSBSFile(reader);

            if (m_strSBSFileLoadVer.compareTo("v2.00.01") <= 0) {
                m_pPagePinRegAction.loadSetup(reader, m_strSBSFileLoadVer );
                m_pPageAdvPinReg.loadSetup(reader, m_strSBSFileLoadVer);
                m_pPageClock.loadSetup(reader, m_strSBSFileLoadVer);
                m_pPageRegInjection.loadSetup(reader, m_strSBSFileLoadVer);

                m_pPageAsynch.loadSetup(reader, m_strSBSFileLoadVer);

                LoadAdvSCLSetup(reader);
            }
    }

    private void LoadFromSetupFile(String m_strSBSFilename) throws
            IOException {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(m_strSBSFilename));

            LoadSetup(reader);
            m_pStimCtrl.printStatusMessage( "Workbook " + m_strSBSFilename + " loaded successfully." );
        } catch( StimulusException ex ) {
            m_pStimCtrl.printStatusError( ex.getMessage() );
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    private boolean CheckSBSFile(BufferedReader br) {
        try {
            String line;
            do {
                line = br.readLine();
            } while (line.isEmpty());

            if (false == line.equals("## SCL Builder Setup File: Do not edit!!"
                    )) {
                throw new StimulusException(
                        StimulusException.FailType.STIM001_FILE_NOT_STIMULUS);
            }

            do {
                line = br.readLine();
            } while (line.isEmpty());

            do {
                line = br.readLine();
            } while (line.isEmpty());

            m_strSBSFileLoadVer = line.substring("## FORMAT:  ".length());

            if (m_strSBSFileLoadVer.compareTo("v2.00.01") < 0) {
                String msg = NbBundle.getMessage(StimulusTopComponent.class, "THIS_WORKBOOK_VERSION");
                msg += m_strSBSFileLoadVer + ". ";
                msg += NbBundle.getMessage(StimulusTopComponent.class, "WORKBOOK_VERSION_SUPPORTED");
                msg += "v2.00.01" + ". ";
                throw new StimulusException(
                        StimulusException.FailType.STIM006_OLD_VERION_STIMULUS_NOT_SUPPORTED, msg);
            }

            do {
                line = br.readLine();
            } while (line.isEmpty());
            String strDeviceName = m_pStimCtrl.getSimulatorDataStore().getDeviceName().toUpperCase();
            if (!strDeviceName.equalsIgnoreCase("Unknown")) {
                String templine = "## DEVICE:  " + strDeviceName;
                if (false == line.equalsIgnoreCase(templine)) {
                    // device mismatches in sbs files are not treated as errors
                }
            }
            return true;
        } catch (IOException ex) {
            throw new StimulusException(
                    StimulusException.FailType.STIM004_STIMULUS_FILE_IO_ERROR);
        } catch (NullPointerException ex) {
            // If the end of file is reached while trying to read a line,
            // the result will be a null reference...
            throw new StimulusException(
                    StimulusException.FailType.STIM005_STIMULUS_FILE_EXPECTED_EOF);
        }
    }
    private void LoadAdvSCLSetup( BufferedReader br ) {
        try {
            if( m_strSBSFileLoadVer.compareTo( "v2.00.01" ) <= 0 ) {
                String line;
                do {
                    line = br.readLine();
                } while( line.isEmpty() );
                while( !line.equals( "## ADVANCEDSCL" ) ) {
                    line = br.readLine();
                }
                String lineSCLFile = br.readLine();
                boolean hasSCLFile = !lineSCLFile.isEmpty();

                line = br.readLine();
                m_stimulusApplied = (line.equals("1"));

                if( !hasSCLFile && !m_stimulusApplied ) {  // CLEAR THEM
                    detachSCLFile();
                    removeSynchStimulus();
                } else if( hasSCLFile && !m_stimulusApplied ) {   // ONLY THE FILE, need button unchecked
                    detachSCLFile();
                    m_attachedSCLFilename = null;
                    doAttachSCL( lineSCLFile );
                } else {    // STIMULUS IS APPLIED
                    applySynchStimulus();
                }
            }
        } catch( IOException e ) {
            m_pStimCtrl.printStatusError( "Error: unexpected end of file reached while loading the workbook." );
        } catch (Exception e) {
            return;
        }
    }

    private void saveSetupToPreference() {
        if (m_project != null) {
            StringBuilder buf = getCurrentSetup();
            PersistenceManager.setSetup(m_project, buf.toString());
        }
    }

    private  void resetSCL() {
        String m_DebugToolName = mdbSession.GetToolName();

        if( m_DebugToolName == null  ||
            !m_DebugToolName.equalsIgnoreCase("simulator") ) {
        }
        else {

        // called when 'reset' is pressed and after build-and-run;
        //    normal workflow is to reset then run...
            if( m_attachedSCLFilename != null) {
                m_pStimCtrl.DetachSCL();        // bypass the attached filename check
                String sclFilenamesBak = m_attachedSCLFilename;
                m_attachedSCLFilename = null;
                doAttachSCL( sclFilenamesBak );
            } else {
                if( m_stimulusApplied ) {
                    applySynchStimulus();
                } else {
                    removeSynchStimulus();
                    detachSCLFile();
                }
        }
    }
    }
    @Override
    public void componentOpened() {
        super.componentOpened();
        queryHotProject();
    }

    @Override
    public boolean canClose() {
        saveSetupToPreference();
        return super.canClose();
    }

    @Override
    public Breakpoint[] initBreakpoints() {
        return new Breakpoint[]{};
    }

    @Override
    public void breakpointAdded(Breakpoint breakpoint) {
    }

    @Override
    public void breakpointRemoved(Breakpoint breakpoint) {
    }

    @Override
    public void initWatches() {
    }

    @Override
    public void watchAdded(Watch watch) {
    }

    @Override
    public void watchRemoved(Watch watch) {
    }

    @Override
    public void sessionAdded(Session session) {
        Project pjt = HotProject.getProject();
        if (pjt != null) {
            ProjectActionEvent pae = session.lookupFirst(null, ProjectActionEvent.class);
            if (pae.getProject().equals(pjt)) {
                SCLSession s = sessions.get(pjt);
                if (s == null) {
                    s = new SCLSession();
                    sessions.put(pjt, s);
                }

                saveSetupToPreference();
                m_project = null;
                queryHotProject();

                resetSCL();
                isDebugging = true;

            }
        }
    }

    @Override
    public void sessionRemoved(Session session) {
        Project pjt = HotProject.getProject();
        if (pjt != null) {
            isDebugging = false;
            saveSetupToPreference();
            m_project = null;
            queryHotProject();
            enableStimulusGUI(true);

            resetSCL();
        }
    }

    @Override
    public void engineAdded(DebuggerEngine engine) {
        Project pjt = HotProject.getProject();
        if (pjt != null) {
            ProjectActionEvent pae = engine.lookupFirst(null, ProjectActionEvent.class);
            if (pae.getProject().equals(pjt)) {
                SCLSession s = sessions.get(pjt);
                engine.getActionsManager().addActionsManagerListener(s);

            }
        }
    }

    @Override
    public void engineRemoved(DebuggerEngine engine) {
        Project pjt = engine.lookupFirst(null, ProjectActionEvent.class).getProject();

        SCLSession s = sessions.get(pjt);
        if (s != null) {
            engine.getActionsManager().removeActionsManagerListener(s);
        }
    }

    class SCLSession implements ActionsManagerListener {

        @Override
        public void actionPerformed(Object o) {
            if (o.toString().equals("reset")) {
                resetSCL();

            }
        }

        @Override
        public void actionStateChanged(Object o, boolean bln) {
            //Do Nothing
        }

    }
    private Map<Project, SCLSession> sessions = new HashMap<Project, SCLSession>();

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton buttonAppendRow;
    private JToggleButton buttonApplyStimulus;
    private JButton buttonAttachSCL;
    private JButton buttonClearAllTabs;
    private JButton buttonDetachSCL;
    private JButton buttonGenerateSCL;
    private JButton buttonOpenWorkbook;
    private JButton buttonRemoveSelectedRows;
    private JButton buttonSaveWorkbook;
    private JTextField editStatus;
    private JTabbedPane guiTabbedPane;
    private JPanel jPanel1;
    private JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables

}
