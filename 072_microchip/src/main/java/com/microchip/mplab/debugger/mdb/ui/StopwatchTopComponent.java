/*
 * Shows a stopwatch cycle count for the debug session of the current project inside a dockable
 * window, and keeps a history of readings. The constructor registers for hot-project changes and
 * calls queryHotProject, which picks a project and hands it to SyncHotProjectData. That method
 * attaches this window as observer of the project's Debugger, looks up the ControlPointMediator,
 * and for the simulator derives the instruction frequency from the tool properties. Debugger
 * events arrive in Update: a HALT makes printStopwatch read and format the count, and a RESET
 * clears the history; both are re-fired to this window's own listeners. The property dialog
 * assigns start and stop roles to breakpoints by writing stopwatch toggle values, which
 * restorePersistence later reads back.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpointEvent;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpointListener;
import com.microchip.mplab.debugger.mdb.models.BreakpointsNodeModel;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.ControlPointMediator.StopwatchController;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeCustomizerProvider;
import com.microchip.mplab.util.observers.Observer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.filesystems.FileObject;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * This class controls and manages the stopwatch. It monitors the mdb session.
 * The property button opens a dialog window that queries for
 * various stopwatch settings, such as start and stop breakpoints.
 */
@TopComponent.Description(preferredID = "StopwatchTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "com.microchip.mplab.debugger.mdb.ui.StopwatchTopComponent")
@ActionReference(path = "Menu/Window/Debug")
@TopComponent.OpenActionRegistration(displayName = "#CTL_StopwatchTopComponent", preferredID = "StopwatchTopComponent")
public final class StopwatchTopComponent  extends TopComponent
                                          implements PropertyChangeListener,
                                                     Observer,
                                                     MdbBreakpointListener,
                                                     ActionListener 
{
    /**
     * When true, SyncHotProjectData prints the project path and stopwatch capabilities to the
     * history, and restoreStartStopConditions hooks breakpoint listeners so breakpointReached can
     * log start and stop hits; false by default, and nothing in this class sets it.
     */
    boolean debugMsgOut 	 = false;
    
	/**
	 * Classpath path of the window icon that the constructor loads through ImageUtilities.
	 */
	static final String ICON_PATH = "com/microchip/mplab/debugger/mdb/resources/Stopwatch.png";
	/**
	 * Window-system ID returned by preferredID() and searched for by findInstance; it must match
	 * the preferredID values in the annotations above.
	 */
	private static final String PREFERRED_ID = "StopwatchTopComponent";
	private static final String STR_NEWLINE     = "\n";
	/**
	 * Empty text used to clear the history area and as the initial start and stop breakpoint
	 * names.
	 */
	private static final String STR_NULL        = "";
	/**
	 * Text shown in the stopwatch field when no debugger is attached or the debugger reports no
	 * count.
	 */
	private static final String STR_UNDEFINED   = "undefined";

	private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");

	/**
	 * Assembly of the synced project, set by SyncHotProjectData; used for lookups, the tool name
	 * and the tool properties.
	 */
	Assembly mdbSession = null;
    /**
     * Debugger this window observes; SyncHotProjectData detaches from it before looking up a new
     * one, so the window is attached to at most one debugger.
     */
    Debugger mdbDebug = null;
    /**
     * Last debugger event received in Update; getDebuggerPC returns a real PC only while this is
     * HALT.
     */
    ToolEvent.EVENTS m_toolEventState = null;

    /**
     * Holds the listeners that receive the debugger and hot-project events forwarded by
     * firePropertyChanges.
     */
    PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    // listens for actions of the project customizer

    MakeCustomizerProvider mcp = null;

    /**
     * Property names under which Update re-fires debugger events; listeners compare against these
     * constants.
     */
    public static final String PROP_DEBUG_HALT  = "debugger.Halted";
    public static final String PROP_DEBUG_RUN   = "debugger.Running";
    public static final String PROP_DEBUG_RESET = "debugger.Reset";

    private BreakpointsNodeModel breakpointsNodeModel = new BreakpointsNodeModel();
    /**
     * Control-point mediator of the current session; while it is null the property button does
     * nothing and the reset-on-run toggle only changes its tooltip.
     */
    private ControlPointMediator cpm = null;
    /**
     * Capabilities read from the mediator; in this class they are only printed in debug output.
     */
    private EmulationCapabilities emulCap = null;

    /**
     * Start breakpoint name, breakpoint and halt flag; restorePersistence refills them from the
     * breakpoints before the dialog opens, and the dialog's OK result overwrites them.
     */
    private String strStartBreakpoint = STR_NULL;
    private MdbBreakpoint mdbStartBreakpoint = null;
    /**
     * Start breakpoint from before the last OK, kept so restoreStartStopConditions can take the
     * start role away from it.
     */
    private MdbBreakpoint mdbPrevStartBreakpoint = null;
    /**
     * Whether reaching the start breakpoint halts the target; defaults to true, which is also what
     * restorePersistence resets it to.
     */
    private boolean bStartHalt        = true;

    /**
     * Stop-breakpoint counterparts of the start fields above, with the same life cycle.
     */
    private String strStopBreakpoint = STR_NULL;
    private MdbBreakpoint mdbStopBreakpoint = null;
    /**
     * Stop breakpoint from before the last OK, cleared of its role by restoreStartStopConditions.
     */
    private MdbBreakpoint mdbPrevStopBreakpoint = null;
    private boolean bStopHalt        = true;

    // last stopwatch cycle count read from the debugger
    private long stopwatchValue = 0L;
    
    private final Object lock = new Object();
    /**
     * Last breakpoint with a nonzero suspend value reported to breakpointReached; compared by
     * identity against the start and stop breakpoints.
     */
    private MdbBreakpoint currentBreakpoint = null;
    /**
     * Breakpoints by name, replaced with the SetStopwatchPanel's map each time the dialog opens;
     * restorePersistence scans it for the stopwatch roles.
     */
    Map<String, MdbBreakpoint> breakpointsMap = new HashMap<String, MdbBreakpoint>();
    
    // Used to calculate stopwatch time when simulator is in use
    private double m_simCyclesPerSecond = 0;
    /**
     * Simulator of the session; non-null only when the tool name is "simulator", which is also the
     * only case where the clear button is shown and works.
     */
    private Simulator simulator = null;            
    
    private JButton jButtonClearStopwatch;
    private JButton jButtonEmptyHistory;
    private JButton jButtonProperty;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaStopwatchHistory;
    private JTextField jTextFieldStopWatch;
    private JToggleButton jToggleResetStopwatchOnRun;
    private JToolBar jToolBar1;
    private JLabel labelFreq;

    /**
     * Builds the UI, selects reset-on-run by default so the first sync pushes true to the
     * stopwatch controller, then joins the hot project.
     */
    public StopwatchTopComponent()
    {
        initComponents();
        setName(NbBundle.getMessage(StopwatchTopComponent.class, "CTL_StopwatchTopComponent"));
        setToolTipText(NbBundle.getMessage(StopwatchTopComponent.class, "HINT_StopwatchTopComponent"));
        setIcon(ImageUtilities.loadImage(ICON_PATH, true));

        jTextAreaStopwatchHistory.setEditable(false);
        jTextAreaStopwatchHistory.setText(STR_NULL);
        jToggleResetStopwatchOnRun.setSelected(true);
        jToggleResetStopwatchOnRun.setToolTipText((NbBundle.getMessage(StopwatchTopComponent.class, "HINT_ResetStopwatchOnRun")));

        // The listener is registered before the first query so a project change after construction
        // is not missed; queryHotProject then wires up whatever project is already active.
        HotProject.addPropertyChangeListener(this);
        queryHotProject();
    } // c'tor

    /**
     * Unregisters from HotProject when the object is finalized.
     */
    @Override
    protected void finalize()
    {
        HotProject.removePropertyChangeListener(this);
        jTextAreaStopwatchHistory.setText(STR_NULL);
        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jPanel1 = new JPanel();
        jToolBar1 = new JToolBar();
        jButtonProperty = new JButton();
        jToggleResetStopwatchOnRun = new JToggleButton();
        jButtonEmptyHistory = new JButton();
        jButtonClearStopwatch = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextAreaStopwatchHistory = new JTextArea();
        jLabel1 = new JLabel();
        jTextFieldStopWatch = new JTextField();
        labelFreq = new JLabel();

        // The component itself uses BorderLayout with one panel in the center; the panel's
        // GroupLayout is built at the end of this method.
        setLayout(new java.awt.BorderLayout());

        // Fixed, vertical toolbar that holds the four buttons at the left edge of the panel.
        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);

        jButtonProperty.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/tools16.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonProperty, org.openide.util.NbBundle.getMessage(StopwatchTopComponent.class, "StopwatchTopComponent.jButtonProperty.text")); // NOI18N
        jButtonProperty.setToolTipText(org.openide.util.NbBundle.getMessage(StopwatchTopComponent.class, "StopwatchTopComponent.jButtonProperty.toolTipText")); // NOI18N
        jButtonProperty.setFocusable(false);
        jButtonProperty.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonProperty.setMaximumSize(new java.awt.Dimension(28, 28));
        jButtonProperty.setMinimumSize(new java.awt.Dimension(28, 28));
        jButtonProperty.setPreferredSize(new java.awt.Dimension(28, 28));
        jButtonProperty.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Each button forwards its action to a private handler method below, which keeps the
        // generated block free of logic.
        jButtonProperty.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonPropertyActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonProperty);

        jToggleResetStopwatchOnRun.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/ResetStopwatchOnRun.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jToggleResetStopwatchOnRun, org.openide.util.NbBundle.getMessage(StopwatchTopComponent.class, "StopwatchTopComponent.jToggleResetStopwatchOnRun.text")); // NOI18N
        jToggleResetStopwatchOnRun.setFocusable(false);
        jToggleResetStopwatchOnRun.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jToggleResetStopwatchOnRun.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToggleResetStopwatchOnRun.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jToggleResetStopwatchOnRunActionPerformed(evt);
            }
        });
        jToolBar1.add(jToggleResetStopwatchOnRun);

        jButtonEmptyHistory.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/clearhistory.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonEmptyHistory, org.openide.util.NbBundle.getMessage(StopwatchTopComponent.class, "StopwatchTopComponent.jButtonEmptyHistory.text")); // NOI18N
        jButtonEmptyHistory.setToolTipText(org.openide.util.NbBundle.getMessage(StopwatchTopComponent.class, "StopwatchTopComponent.jButtonEmptyHistory.toolTipText")); // NOI18N
        jButtonEmptyHistory.setFocusable(false);
        jButtonEmptyHistory.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonEmptyHistory.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonEmptyHistory.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonEmptyHistoryActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonEmptyHistory);

        // Visibility of this button is set by SyncHotProjectData: shown for the simulator, hidden
        // for every other tool.
        jButtonClearStopwatch.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/debugger/mdb/resources/ClearStopwatch16.png")));
        org.openide.awt.Mnemonics.setLocalizedText(jButtonClearStopwatch, org.openide.util.NbBundle.getMessage(StopwatchTopComponent.class, "StopwatchTopComponent.jButtonClearStopwatch.text")); // NOI18N
        jButtonClearStopwatch.setToolTipText(org.openide.util.NbBundle.getMessage(StopwatchTopComponent.class, "StopwatchTopComponent.jButtonClearStopwatch.toolTipText")); // NOI18N
        jButtonClearStopwatch.setFocusable(false);
        jButtonClearStopwatch.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonClearStopwatch.setMaximumSize(new java.awt.Dimension(28, 28));
        jButtonClearStopwatch.setMinimumSize(new java.awt.Dimension(28, 28));
        jButtonClearStopwatch.setPreferredSize(new java.awt.Dimension(28, 28));
        jButtonClearStopwatch.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonClearStopwatch.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonClearStopwatchActionPerformed(evt);
             }
         });
        jToolBar1.add(jButtonClearStopwatch);        

        jTextAreaStopwatchHistory.setColumns(20);
        jTextAreaStopwatchHistory.setFont(jTextAreaStopwatchHistory.getFont());
        jTextAreaStopwatchHistory.setRows(5);
        jScrollPane1.setViewportView(jTextAreaStopwatchHistory);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(StopwatchTopComponent.class, "StopwatchTopComponent.jLabel1.text")); // NOI18N

        // Read-only field showing the last count; printStopwatch rewrites it on every halt or
        // clear.
        jTextFieldStopWatch.setEditable(false);
        jTextFieldStopWatch.setText(org.openide.util.NbBundle.getMessage(StopwatchTopComponent.class, "StopwatchTopComponent.jTextFieldStopWatch.text")); // NOI18N
        jTextFieldStopWatch.setBorder(null);

        labelFreq.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        org.openide.awt.Mnemonics.setLocalizedText(labelFreq, org.openide.util.NbBundle.getMessage(StopwatchTopComponent.class, "StopwatchTopComponent.labelFreq.text")); // NOI18N

        // Horizontally, the toolbar sits left of a column with a 5-pixel gap; the column has the
        // history scroll pane above a row of caption, count field and frequency label, and the
        // frequency label stretches to take the spare width.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(5, 5, 5)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jTextFieldStopWatch)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(labelFreq, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addContainerGap())))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 306, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jTextFieldStopWatch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1)
                        .addComponent(labelFreq))
                    .addContainerGap())
        );

        add(jPanel1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

//GEN-FIRST:event_jToggleResetStopwatchOnRunActionPerformed
    private void jToggleResetStopwatchOnRunActionPerformed(ActionEvent evt) 
    {
		// Pushes the toggle state to the session's stopwatch controller; with no session, the
		// state is applied later when SyncHotProjectData copies the toggle into a new controller.
		if(cpm!=null)
		{
			StopwatchController swc = cpm.getStopwatchController();
			if(swc!=null)
			{
				swc.setResetStopwatchOnRun(jToggleResetStopwatchOnRun.isSelected());
			}
		}
        // The tooltip is updated even when no controller received the new state, so it always
        // describes the button.
        setResetOnRunButtonHint();
    }//GEN-LAST:event_jToggleResetStopwatchOnRunActionPerformed

//GEN-FIRST:event_jButtonPropertyActionPerformed
    private void jButtonPropertyActionPerformed(ActionEvent evt) 
    {
		// Without a mediator there are no breakpoints to assign, so the click is ignored.
		if(cpm!=null)
		{
	        ResourceBundle bundle = NbBundle.getBundle(SetStopwatchPanel.class);
			SetStopwatchPanel panel = new SetStopwatchPanel(cpm);
                        // The map must be taken from the panel before restorePersistence, which
                        // reads it to find the breakpoints that already hold a role.
                        breakpointsMap=panel.getBreakpointsMap();
                        
                // Rebuilds the start and stop fields from the toggle values stored on the
                // breakpoints, so the dialog opens with the roles currently in effect.
                restorePersistence();
	        DialogDescriptor dd = new DialogDescriptor(panel, bundle.getString("CTL_StopwatchDialog_Title"), //NOI18N
	                true, NotifyDescriptor.OK_CANCEL_OPTION, null, 0, new HelpCtx("ID_Stopwatch_Window"), null);
	        panel.setDialogDescriptor(dd);
	
	        panel.setStartBreakpointName(strStartBreakpoint);
	        panel.setStartHalt(bStartHalt);
	        
	        panel.setStopBreakpointName(strStopBreakpoint);
	        panel.setStopHalt(bStopHalt);
	        
	        // The descriptor is modal, so setVisible blocks until the user closes the dialog; only
	        // then is the result read.
	        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
	        dialog.setVisible(true);
	        dialog.dispose();		
	
	        // On cancel or close no breakpoint is changed; the fields keep what restorePersistence
	        // set.
	        if (dd.getValue() != DialogDescriptor.OK_OPTION) {
	            return;
	        }
	
	        // The old breakpoints are saved before being overwritten; restoreStartStopConditions
	        // needs them to remove their roles.
	        mdbPrevStartBreakpoint = mdbStartBreakpoint;
                mdbStartBreakpoint = panel.getStartBreakpoint();
                strStartBreakpoint = panel.getStartBreakpointName();
	        bStartHalt = panel.getStartHalt();

                mdbPrevStopBreakpoint = mdbStopBreakpoint;                
	        mdbStopBreakpoint = panel.getStopBreakpoint();
                strStopBreakpoint = panel.getStopBreakpointName();
	        bStopHalt = panel.getStopHalt();

                // Writes the new roles and halt flags onto the breakpoints themselves, where
                // restorePersistence will find them next time.
                restoreStartStopConditions();
	        
		}

    }//GEN-LAST:event_jButtonPropertyActionPerformed

//GEN-FIRST:event_jButtonEmptyHistoryActionPerformed
    private void jButtonEmptyHistoryActionPerformed(ActionEvent evt) 
    {
        // Only the history is emptied; the count field and the stopwatch itself are unchanged.
        jTextAreaStopwatchHistory.setText(STR_NULL);
    }//GEN-LAST:event_jButtonEmptyHistoryActionPerformed
       
//GEN-FIRST:event_jButtonClearStopwatchActionPerformed
    private void jButtonClearStopwatchActionPerformed(ActionEvent evt) 
    {
        // Only the simulator exposes a reset here; after clearing, the new count is shown on its
        // own history line.
        if (simulator != null)
        {
            // clear the simulator's stopwatch and show the new count
            simulator.resetStopwatch();
            print ("Stopwatch cleared. ");
            printStopwatch();            
        }
    }//GEN-LAST:event_jButtonClearStopwatchActionPerformed
   

    /**
     * Lazily creates the shared window; being static synchronized, two concurrent first calls
     * still produce one instance. readProperties may set the instance first.
     */
    public static synchronized StopwatchTopComponent getDefault()
    {
        if (instance == null)
        {
            instance = new StopwatchTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the StopwatchTopComponent by finding it in the
     * Window System
     */
    public static synchronized StopwatchTopComponent findInstance()
    {
        // Prefers the window the window system knows by PREFERRED_ID; if it is missing or of
        // another type, a warning is logged and the shared instance is used.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null)
        {
            Logger.getLogger(StopwatchTopComponent.class.getName()).warning(
                    "Cannot find StopwatchTopComponent component. It will not be located properly in the window system."); //NOI18N
            return getDefault();
        }
        if (win instanceof StopwatchTopComponent)
        {
            return (StopwatchTopComponent) win;
        }
        Logger.getLogger(StopwatchTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID +
                "' ID. That is a potential source of errors and unexpected behavior."); //NOI18N
        return getDefault();
    }

    /**
     * Picks the project to follow: the hot project, else the main project, else the first open
     * project. With none at all, it only stops listening to the previous project customizer.
     */
    private void queryHotProject()
    {
        Project proj = HotProject.getProject();
        if(proj == null)
        {
        	 proj = OpenProjects.getDefault().getMainProject();
        }
        if(proj == null)
        {
			Project[] projects = OpenProjects.getDefault().getOpenProjects();
			if(projects.length>=1)
			{
				proj = projects[0];
			}
        }
        if(proj!=null)
        {
            SyncHotProjectData(proj);
        }
        else
        {
			if(mcp!=null)
			{
				mcp.removeActionListener(this);
				mcp = null;
			}
        }
    }

    /**
     * The window is always persisted by the window system, and writeProperties and readProperties
     * handle its state.
     */
    @Override
    public int getPersistenceType()
    {
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    /**
     * Only a version tag is written; the stopwatch roles are stored as toggle values on the
     * breakpoints, not here.
     */
    void writeProperties(java.util.Properties p)
    {
        p.setProperty("version", "1.0");
    }

    /**
     * If no shared instance exists yet, the restored window becomes it, so getDefault returns the
     * window the window system recreated.
     */
    Object readProperties(java.util.Properties p)
    {
        if (instance == null)
        {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(java.util.Properties p)
    {
        String version = p.getProperty("version");
    }

    @Override
    protected String preferredID()
	{
        return PREFERRED_ID;
    }

    /**
     * Shared instance set by getDefault or readProperties.
     */
    private static StopwatchTopComponent instance;

    // ========================================================================
	//                           Accurate message output

    /**
	 * Appends text to the history window.
	 * @param msg the text to print
	 */
    private void print(String msg)
    {
        // Moving the caret to the end before appending keeps the newest text scrolled into view.
        jTextAreaStopwatchHistory.setCaretPosition(jTextAreaStopwatchHistory.getDocument().getLength());
        jTextAreaStopwatchHistory.append(msg);
    }
    
    /**
     * Appends a line of text to the history window.
     * @param msg the text to print
     */
    private void println(String msg)
    {
        print(msg + STR_NEWLINE);
    }
    
    /**
     * Looks a service up in the current session; returns null while no session is known.
     */
    public Object mplabLookup(Class<?> clazz)
    {
        if (mdbSession != null)
        {
            return mdbSession.getLookup().lookup(clazz);
        }
        else
        {
            return null;
        }
    }

    /**
     * Observer callback from the attached debugger. RESET clears the history and fires
     * PROP_DEBUG_RESET; HALT writes "Target halted." followed by the count on the same line and
     * fires PROP_DEBUG_HALT; other events only update m_toolEventState.
     */
    public void Update(Object what)
    {
        if (what instanceof ToolEvent)
        {
            m_toolEventState = (((ToolEvent) what).GetEvent());
            switch (m_toolEventState)
            {
                case RESET:
                    jTextAreaStopwatchHistory.setText(STR_NULL);
                    firePropertyChanges(new PropertyChangeEvent(this, PROP_DEBUG_RESET, null, null));
                    break;
                case HALT:
                    print("Target halted. ");
                    printStopwatch();  

                    firePropertyChanges(new PropertyChangeEvent(this, PROP_DEBUG_HALT, null, null));
                    break;
            }
        }

    }

    /**
     * Returns the debugger's Pause result, or 0 when no debugger is attached.
     */
    public int haltSession()
    {
        if (mdbDebug != null)
        {
            return mdbDebug.Pause();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the debugger's Continue result, or 0 when no debugger is attached.
     */
    public int continueSession()
    {
        if (mdbDebug != null)
        {
            return mdbDebug.Continue();
        }
        else
        {
            return 0;
        }
    }

    /**
     * The PC is read only while the last event was HALT; when running or detached, 0 is returned.
     */
    public long getDebuggerPC()
    {
        if (mdbDebug != null && m_toolEventState == ToolEvent.EVENTS.HALT)
        {
            return mdbDebug.GetPC();
        }
        else
        {
            return 0;
        }
    }
	
	
	 /**
	  * Rewires the window to a project and returns false only for a null project. It replaces the
	  * debugger attachment, the mediator and capabilities, the simulator frequency, and the
	  * customizer listener.
	  */
	 private boolean SyncHotProjectData(Project project)
    {
        if(project==null)
        {
            return false;
        }

        // Detaching first keeps the previous project's debugger from still calling Update after a
        // project switch.
        if(mdbDebug!=null)
        {
            mdbDebug.Detach(this, null);
        }
          
        AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
        if(assemblyProvider!=null)
        {

            mdbSession = assemblyProvider.getAssembly();

            if(mdbSession!=null)
            {
                mdbDebug = mdbSession.getLookup().lookup(Debugger.class);
                if(mdbDebug!=null)
                {
                    mdbDebug.Attach(this, null);
                }

                // The mediator and its capabilities come from the same assembly lookup as the
                // debugger.
                cpm = mdbSession.getLookup().lookup(ControlPointMediator.class);
                if(cpm != null)
                {
                    emulCap = cpm.getEmulationCapabilities();
                    // apply the reset-on-run setting of the toggle button
                    StopwatchController swc = cpm.getStopwatchController();
                    if(swc!=null)
                    {
                        // A new controller is given the toggle's current state so the session
                        // follows what the button shows.
                        swc.setResetStopwatchOnRun(jToggleResetStopwatchOnRun.isSelected());
                    }                    
                } // if cpm
                
                // The tool name is compared without case, so "Simulator" and "SIMULATOR" both
                // select the simulator branch.
                String debugToolName = mdbSession.GetToolName();
                if (debugToolName.equalsIgnoreCase("simulator"))
                {
                    // query the simulator's operating frequency to calculate
                    //    the stopwatch time from the cycle count
                    simulator = mdbSession.getLookup().lookup(Simulator.class);
                    // instanceof also rejects a null lookup result, leaving the frequency and
                    // clear button as they were.
                    if (simulator instanceof Simulator)
                    {
                        // When a sim is selected, display the instruction clock frequency and
                        //   stopwatch time.
                        m_simCyclesPerSecond = getCyclesPerSecond();
                        displayFrequency();
                        jButtonClearStopwatch.setVisible(true);
                    }
                }
                else
                {
                    // For hardware tools the frequency is zero, so printStopwatch shows only the
                    // raw cycle count and the frequency label is empty.
                    simulator = null;                  
                    m_simCyclesPerSecond = 0;
                    labelFreq.setText("");
                    jButtonClearStopwatch.setVisible(false);
                }

            }

          
            
  
			// output a debug message
			if(debugMsgOut)
			{
				// These debug lines report the project directory and each stopwatch capability
				// flag of the mediator.
				if(project!=null)
				{
					FileObject fo = project.getProjectDirectory();
					if(fo!=null)
					{
						println("Project: "+fo.getPath());
					} // if fo
				} // if project
                
				if(emulCap!=null)
				{
					if(emulCap.getStopwatchSupported())
					{
						println("--- stopwatch is supported.");
					}
					else
					{
						println("--- stopwatch is NOT supported.");
					}
					if(emulCap.getStopwatchCPControlledSupported())
					{
						println("--- stopwatch is CP-controlled.");
					}
					else
					{
						println("--- stopwatch is NOT CP-controlled.");
					}
					if(emulCap.getStopwatchCPsMustBeInstruction())
					{
						println("--- stopwatch CP can only be instruction.");
					}
					else
					{
						println("--- stopwatch CP can be instruction or data.");
					}
					if(emulCap.getStopwatchFreeRunningSupported())
					{
						println("--- stopwatch is free running.");
					}
					else
					{
						println("--- stopwatch is NOT free running.");
					}
                    
				} // if emulCap
                
			} // if debugMsgOut

        } // assembly provider

        // listen to the hot project
        if(mcp!=null)
        {
			// The listener is moved from the previous project's customizer to this one's, so
			// actionPerformed reacts only to the current project; this also runs when the project
			// has no assembly provider.
			mcp.removeActionListener(this);
        }
        mcp = project.getLookup().lookup(MakeCustomizerProvider.class);
        if(mcp!=null)
        {
			mcp.addActionListener(this);
        }
        return true;
    }


        
    /**
     * Static check against the hot project's mediator; any missing link (project, provider,
     * assembly, mediator or capabilities) yields false.
     */
    public static boolean isStopwatchSupported()
    {
        boolean bSupported = false;
        Project prj = HotProject.getProject();
        if(prj!=null)
        {
            AssemblyProvider assemblyProvider = prj.getLookup().lookup(AssemblyProvider.class);
            Assembly mdbSession = assemblyProvider != null ? assemblyProvider.getAssembly() : null;
            ControlPointMediator cpm = mdbSession != null ? mdbSession.getLookup().lookup(ControlPointMediator.class) : null;
            if(cpm != null)
            {
                EmulationCapabilities emulCap = cpm.getEmulationCapabilities();
                if(emulCap != null)
                {
                    bSupported = emulCap.getStopwatchSupported();
                }
            }
        }
        return bSupported;
    }
	
    /**
     * Reads the count from the debugger, keeps it in stopwatchValue and shows it. With a simulator
     * frequency it appends a time in the largest unit of at least 1: for 2500 cycles at 4,000,000
     * Hz, 0.000625 s becomes 0.625 ms, giving "2500 (0.625 ms)".
     */
    private void printStopwatch()
    {
        String output;
        if (mdbDebug != null)
        {
            Long val = mdbDebug.GetStopwatchCount();
            // A null count is stored as 0, but the text shown is "undefined" rather than 0.
            stopwatchValue = (val != null ? val.longValue() : 0);
            if (val != null)
            {
                output = val.toString();
                if (m_simCyclesPerSecond != 0)
                {
                    // The division is done in double, so counts too small for whole seconds keep
                    // their fraction.
                    Double time = (1 * (double) val.longValue()) / m_simCyclesPerSecond;
                    String unit = "s";
                    // Each nested step multiplies by 1000 and moves one unit down, stopping at ns
                    // even if the value is still below 1.
                    if (time < 1)
                    {
                        time = time * 1000;
                        unit = "ms";
                        if (time < 1)
                        {
                            time = time * 1000;
                            unit = "\u00b5s";
                            if (time < 1)
                            {
                                time = time * 1000;
                                unit = "ns";
                            }
                        }
                    }
                    // Up to six fractional digits, with trailing zeros dropped.
                    DecimalFormat df = new DecimalFormat("###.######");
                    output = output + " (" + df.format(time) + " " + unit + ")";
                }
            }
            else
            {
                output = STR_UNDEFINED;
            }
            // A history line is written only when a debugger is attached; the field is updated in
            // every case.
            println("Stopwatch cycle count = " + output);
        }
        else
        {
            output = STR_UNDEFINED;
        }
        jTextFieldStopWatch.setText(output);
    }
    
	@Override
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		// Listeners always go to the shared instance's support object, whichever instance this
		// method is called on.
		getDefault().pcs.addPropertyChangeListener(l);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		getDefault().pcs.removePropertyChangeListener(l);
	}

	/**
	 * Calls each registered listener directly on the calling thread, skipping null entries;
	 * synchronized so two fires on this instance do not interleave.
	 */
	private synchronized void firePropertyChanges(PropertyChangeEvent evt)
	{
        for (PropertyChangeListener pcl : this.pcs.getPropertyChangeListeners())
        {
            if(pcl!=null)
            {
                pcl.propertyChange(evt);
            }
        }          
	}
	
    public void propertyChange(PropertyChangeEvent evt)
    {


        // Only "hot.project" changes, matched without case, are handled; the project is resynced
        // when the source is a HotProject, and the event is forwarded unchanged in either case.
        if(evt!=null && evt.getPropertyName().compareToIgnoreCase("hot.project")==0)
        {
			Object obj = evt.getSource();
            if(obj instanceof HotProject)
            {
				SyncHotProjectData(((HotProject)obj).getHotProject());
            }
            firePropertyChanges(evt);
        }
    }

    // --- create and maintain and set breakpoints from cpm settings
    private void hookBreakpoint(MdbBreakpoint breakpoint)
    {
        // Registers for breakpoint-reached callbacks; a null breakpoint is ignored.
        if(breakpoint!=null)
        {
            breakpoint.addCndBreakpointListener(this);
        }
    }
    private void unhookBreakpoint(MdbBreakpoint breakpoint)
    {
        // Removes the callback registration; a null breakpoint is ignored.
        if(breakpoint!=null)
        {
            breakpoint.removeCndBreakpointListener(this);
        }
    }

    public void breakpointReached(MdbBreakpointEvent event)
    {
		// Only breakpoints with a nonzero suspend value are recorded; when debug output is on, a
		// hit on the start or stop breakpoint is logged by name.
		MdbBreakpoint mb = (MdbBreakpoint)event.getSource();
		if(mb.getSuspend()!= 0)
		{
			currentBreakpoint = mb;		
			if(debugMsgOut)
			{
				if(currentBreakpoint == mdbStartBreakpoint)
				{
					println(strStartBreakpoint + " reached. Stopwatched started.");
				}
				else if(currentBreakpoint == mdbStopBreakpoint)
				{
					println(strStopBreakpoint + " reached. Stopwatched stopped.");			
				}
				
			}
		}
    }


    private void setResetOnRunButtonHint()
    {
        // The tooltip text follows the toggle: one hint when resetting on run, another when not.
        if(jToggleResetStopwatchOnRun.isSelected())
        {
            jToggleResetStopwatchOnRun.setToolTipText((NbBundle.getMessage(StopwatchTopComponent.class, "HINT_ResetStopwatchOnRun")));
        }
        else
        {
            jToggleResetStopwatchOnRun.setToolTipText((NbBundle.getMessage(StopwatchTopComponent.class, "HINT_NoResetStopwatchOnRun")));
        }
    }


    // Removes the stopwatch roles from the previous start/stop breakpoints
    //    and assigns them to the current ones.
    private void restoreStartStopConditions()
	{
            // Previous breakpoints get toggle 0x02, which is neither 0 nor 1, and halt on, so
            // restorePersistence no longer sees them as start or stop. They are handled first, so
            // a breakpoint kept in its role (previous and new both A) ends with its new toggle.
            if(mdbPrevStartBreakpoint!=null)
            {
                mdbPrevStartBreakpoint.setStopwatchToggle(0x02);
                mdbPrevStartBreakpoint.setHaltOnCondition(true);
            }
            if(mdbPrevStopBreakpoint!=null)
            {
                mdbPrevStopBreakpoint.setStopwatchToggle(0x02);
                mdbPrevStopBreakpoint.setHaltOnCondition(true);
            }
            if(mdbStartBreakpoint != null)
            {
                // Toggle 0 marks the start breakpoint and 1 the stop breakpoint; these are the
                // values restorePersistence searches for.
                mdbStartBreakpoint.setStopwatchToggle(0);
                mdbStartBreakpoint.setHaltOnCondition(bStartHalt);
            }
            if(mdbStopBreakpoint != null)
            {
                mdbStopBreakpoint.setStopwatchToggle(1);
                mdbStopBreakpoint.setHaltOnCondition(bStopHalt);
            }
            // breakpoint listeners are only needed for the debug messages
            if(debugMsgOut)
            {
                if(mdbPrevStartBreakpoint!=null)
                {
                    unhookBreakpoint(mdbPrevStartBreakpoint);
                }
                if(mdbPrevStopBreakpoint!=null)
                {
                    unhookBreakpoint(mdbPrevStopBreakpoint);
                }
                if(mdbStartBreakpoint != null)
                {
                    hookBreakpoint(mdbStartBreakpoint);
                }
                if(mdbStopBreakpoint != null)
                {
                    hookBreakpoint(mdbStopBreakpoint);
                }
            }
	}

    /**
     * Clears the start and stop fields and sets both halt flags back to true, then scans
     * breakpointsMap: toggle 0 sets the start fields and toggle 1 sets the stop fields. If several
     * breakpoints share a toggle, the last one in HashMap order wins; a role with no breakpoint
     * leaves its name null.
     */
    private void restorePersistence()
    {
        strStopBreakpoint = null;
	strStartBreakpoint = null;
        mdbStopBreakpoint = null;
        mdbStartBreakpoint = null;
        bStopHalt        = true;
        bStartHalt        = true;
        
        for (Map.Entry<String, MdbBreakpoint> entry : breakpointsMap.entrySet()) 
        {
            String name = entry.getKey();	
            MdbBreakpoint mbp = entry.getValue();
            if(mbp.getStopwatchToggle()==0)
            {
                strStartBreakpoint = name;
                mdbStartBreakpoint = mbp;
                bStartHalt = mbp.getHaltOnCondition();
            }
            if(mbp.getStopwatchToggle()==1)
            {
                strStopBreakpoint = name;
                mdbStopBreakpoint = mbp;
                bStopHalt = mbp.getHaltOnCondition(); 
            }
            
        }
    }

	public void actionPerformed(ActionEvent e)
	{
		// Any OK, CANCEL or APPLY from the project customizer makes the window query the project
		// again and rebuild its session wiring.
		if ( e.getActionCommand().equals("OK") || //NOI18N
			 e.getActionCommand().equals("CANCEL") ||
			 e.getActionCommand().equals("APPLY")) {
			queryHotProject();
		}		
	}

	public String[] getProperties()
	{
                // Fixed list of property names.
                return new String[]{"breakpointsInit", "breakpoints"}; //NOI18N
	}



	/**
	 * Shows the simulator instruction frequency in the largest unit where the value is at least 1,
	 * with up to three decimals: 4,000,000 becomes "4 MHz" and 32,768 becomes "32.768 KHz". A zero
	 * frequency clears the label.
	 */
	private void displayFrequency()
	{
		//Display in GHz, MHz, KHz, Hz - whichever is greater than 1.0
		if (m_simCyclesPerSecond != 0)
        {
            Double freq;
            String freqUnit;
            if (m_simCyclesPerSecond >= 1000000000)
            {
				freq = m_simCyclesPerSecond / 1000000000;
                freqUnit = "GHz";
            }
            else
            {
                if (m_simCyclesPerSecond >= 1000000.0)
                {
                    freq = m_simCyclesPerSecond / 1000000.0;
                    freqUnit = "MHz";
                }
                else
                {
                    if (m_simCyclesPerSecond >= 1000.0)
                    {
                        freq = m_simCyclesPerSecond / 1000.0;
                        freqUnit = "KHz";
                    }
                    else
                    {
                        freq = 1.0 * m_simCyclesPerSecond;
                        freqUnit = "Hz";
                    }
                }
            }
			DecimalFormat df = new DecimalFormat("#########.###");
            String output = "Instruction Freq = " + df.format(freq) + " " + freqUnit;
            labelFreq.setText(output);
        }
        else
        {
            labelFreq.setText("");
        }
	}

	/**
	 * Reads "oscillator.frequency" and "oscillator.frequencyunit" from the tool properties,
	 * matching names without case; the defaults are 1.0 and "Mega". An empty or unparsable
	 * frequency gives 1,000,000. Otherwise "Mega" multiplies by 1e6, "Kilo" by 1e3, and any other
	 * unit leaves the value as Hz: "8" with "Mega" returns 8,000,000.
	 */
	private double getCyclesPerSecond()
	{
		// mdbSession is non-null here because the only caller runs inside SyncHotProjectData's
		// session check.
		Properties properties = mdbSession.GetToolProperties();
		double cyclesPerSecond = 1.0;
		String units = "Mega";
		boolean error = false;
		
		if (properties != null)
		{
			Enumeration pEnum = properties.propertyNames();
			Object property;
			while (pEnum.hasMoreElements())
			{
				try 
				{
					property = pEnum.nextElement();
					if (property instanceof String)
					{
						String propertyName = (String)property;
						String value = properties.getProperty(propertyName);
						if (propertyName.equalsIgnoreCase("oscillator.frequency"))
						{
							if (value == null || value.isEmpty())
								error = true;
							else
								cyclesPerSecond = Double.parseDouble(value);
						}
						else
							if (propertyName.equalsIgnoreCase("oscillator.frequencyunit"))
								if (value != null && !value.isEmpty())
									units = value;
					}
				}
				catch (NoSuchElementException exc)
				{					
				}
				catch (Exception exc)
				{
					// Any other failure, such as a NumberFormatException from parseDouble, marks
					// the frequency as bad so the 1 MHz fallback is used.
					error = true;
				}								
				
			}
		}
		// The fallback ignores the unit: 1,000,000 cycles per second is returned as is.
		if (error)
			cyclesPerSecond = 1000000.0;
		else
			if (units.equalsIgnoreCase("Mega"))
				cyclesPerSecond = cyclesPerSecond * 1000000.0;
			else
				if (units.equalsIgnoreCase("Kilo"))
					cyclesPerSecond = cyclesPerSecond * 1000.0;

		return cyclesPerSecond;
	}
}
