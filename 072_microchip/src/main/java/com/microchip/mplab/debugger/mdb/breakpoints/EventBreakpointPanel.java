/*
 * Lets the user create or edit the debugger's nine kinds of device event breakpoints for one open
 * project. The constructor first collects the event breakpoints already registered with the
 * NetBeans DebuggerManager into an EventBreakpoints holder. It then fills the project combobox,
 * picks a project and reads that project's emulation capabilities. Those capabilities decide which
 * checkboxes are enabled and which action comboboxes are shown. When the dialog is confirmed, ok()
 * writes the widget state back, creating missing breakpoints and setting each one's enabled state
 * and break action. The holder, the capabilities and the project UUID are shared state that is
 * refreshed whenever the user picks another project.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;

import java.awt.event.ItemEvent;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.JComboBox;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.debugger.ui.Controller;
import org.openide.util.NbBundle;

public class EventBreakpointPanel extends javax.swing.JPanel implements Controller {

    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");
    /**
     * Mediator for the selected project, re-read by initProjectDependentObjects. When it is null,
     * emulCap is also null and every event checkbox is disabled.
     */
    private ControlPointMediator cpm = null;
    /**
     * Project UUID string stamped on breakpoints that ok() creates. If it is null or empty, new
     * breakpoints are left without a project binding.
     */
    private String activeProjUUID = "";
    /**
     * Capabilities of the selected project's tool. They decide which checkboxes are enabled and
     * which action comboboxes are visible.
     */
    private EmulationCapabilities emulCap = null;
    protected ResourceBundle stringsBundle = ResourceBundle.getBundle("com/microchip/mplab/debugger/mdb/breakpoints/Bundle");
    /**
     * The three action labels are both the items AddCBStrings puts in each action combobox and the
     * strings GetCBSetting compares against. They must come from the same bundle keys for the
     * mapping to work both ways.
     */
    protected final String breakOnly = stringsBundle.getString("BreakOnly");
    protected final String triggerOnly = stringsBundle.getString("TriggerOnly");
    protected final String breakAndTrigger = stringsBundle.getString("BreakAndTrigger");
    private static final String STR_ZERO = "0";
    private static final String STR_NULL = "";
    private PassCountPanel passCountPanel;
    
    /**
     * Holds one breakpoint slot per event kind, filled at construction from the debugger's
     * breakpoints. ok() fills any null slot whose checkbox is enabled, so after ok() those slots
     * are non-null.
     */
    private EventBreakpoints eventBreakpoints; 
    private boolean createBreakpoint = false;
    private static boolean eventBreakpointExists = true;

    /**
     * A structure to hold all the breakpoints that an "Edit Event Breakpoint"
     * will need to edit.
     */
    private static class EventBreakpoints {

        /**
         * A slot is null when no breakpoint of that class was registered when the panel was built,
         * or none has been created yet by ok().
         */
        EventClockswitchBreakpoint breakOnClockswitch = null;
        EventResetBreakpoint breakOnReset = null;
        EventSleepBreakpoint breakOnSleep = null;
        EventStackBreakpoint breakOnStack = null;
        EventWakeupBreakpoint breakOnWakeup = null;
        EventWatchdogBreakpoint breakOnWatchdog = null;
        EventMCLRResetBreakpoint breakOnMCLRReset = null;
        EventTriggerInBreakpoint breakOnTriggerIn = null;
        EventExecOutOfBoundsBreakpoint breakOnExecOutOfBounds = null;
        
        /**
         * @return the first non-null breakpoint in the structure.
         * A null return means that there were no Breakpoints in the structure
         * The order which we check is assumed to be an arbitrary order and not
         * a sorted one as how these are displayed to the user. 
         */
        public MdbBreakpoint getFirstActiveBP() {
            // Slots are checked in this fixed order and a slot counts as soon as it is non-null,
            // whether or not its breakpoint is enabled. For example, if only the sleep and
            // watchdog slots are set, the sleep breakpoint is returned.
            if (breakOnClockswitch != null) {
                return breakOnClockswitch;
            }
            if (breakOnReset != null) {
                return breakOnReset;
            }
            if (breakOnSleep != null) {
                return breakOnSleep;
            }
            if (breakOnStack != null) {
                return breakOnStack;
            }
            if (breakOnWakeup != null) {
                return breakOnWakeup;
            }
            if (breakOnWatchdog != null) {
                return breakOnWatchdog;
            }
            if (breakOnMCLRReset != null) {
                return breakOnMCLRReset;
            }
            if (breakOnTriggerIn != null) {
                return breakOnTriggerIn;
            }
            if (breakOnExecOutOfBounds != null) {
                return breakOnExecOutOfBounds;
            }
            return null;
        }
    
    }

    /**
     * Scans every breakpoint the DebuggerManager holds, with no filtering by project. Each
     * breakpoint is matched by class into its slot. If two breakpoints share a class, the later
     * one in the array overwrites the earlier, so each slot keeps only the last match. Breakpoints
     * of other classes are ignored, and an empty array yields a holder whose slots are all null.
     */
    private static EventBreakpoints createReuseBreakpoint() {
        EventBreakpoints ebs = new EventBreakpoints();
        DebuggerManager dm = DebuggerManager.getDebuggerManager();
        Breakpoint[] bs = dm.getBreakpoints();
        int k = bs.length;
        for (int i = 0; i < k; i++) {
            if (bs[i] instanceof EventClockswitchBreakpoint) {
                ebs.breakOnClockswitch = (EventClockswitchBreakpoint) bs[i];
            }
            if (bs[i] instanceof EventResetBreakpoint) {
                ebs.breakOnReset = (EventResetBreakpoint) bs[i];
            }
            if (bs[i] instanceof EventSleepBreakpoint) {
                ebs.breakOnSleep = (EventSleepBreakpoint) bs[i];
            }
            if (bs[i] instanceof EventStackBreakpoint) {
                ebs.breakOnStack = (EventStackBreakpoint) bs[i];
            }
            if (bs[i] instanceof EventWakeupBreakpoint) {
                ebs.breakOnWakeup = (EventWakeupBreakpoint) bs[i];
            }
            if (bs[i] instanceof EventWatchdogBreakpoint) {
                ebs.breakOnWatchdog = (EventWatchdogBreakpoint) bs[i];
            }
            if (bs[i] instanceof EventMCLRResetBreakpoint) {
                ebs.breakOnMCLRReset = (EventMCLRResetBreakpoint) bs[i];
            }
            if (bs[i] instanceof EventTriggerInBreakpoint) {
                ebs.breakOnTriggerIn = (EventTriggerInBreakpoint) bs[i];
            }
            if (bs[i] instanceof EventExecOutOfBoundsBreakpoint) {
                ebs.breakOnExecOutOfBounds = (EventExecOutOfBoundsBreakpoint) bs[i];
            }
        }
        return ebs;
    }

    /**
     * Builds the holder from the breakpoints registered right now and passes it on. existing is
     * true when an event breakpoint is being edited rather than created.
     */
    public EventBreakpointPanel(boolean existing) {
        this(createReuseBreakpoint(), existing);
    }

    /**
     * @param ebs
     * @param existing 
     *  existing is true only if the values for the Event Breakpoint is to be edited.
     */
    private EventBreakpointPanel(EventBreakpoints ebs, boolean existing) {
        // Must be assigned before initProjectDependentObjects runs, because initCheckboxes and
        // initComboBoxes read the slots to preset the widgets.
        eventBreakpoints = ebs;
        // Creates every widget. All later statements touch these components, so this call must
        // come first.
        initComponents();

        // Clears the project that BreakpointEnvironment keeps for this panel before the code below
        // chooses one.
        BreakpointEnvironment.clearUserSelectedProject(this);

        // Drops the placeholder entries that initComponents puts in the combobox model, so only
        // real project names remain.
        jComboBoxProjects.removeAllItems();

        // Maps each display name to its combobox position. idx only advances for projects that
        // have a ProjectInformation, so it matches the item index. For example, with projects A
        // (no information), B and C, B maps to 0 and C to 1. A repeated display name overwrites
        // the earlier entry, so lookups select the last project with that name.
        Map<String, Integer> mapProjectNames = new TreeMap<String, Integer>();
        int idx = 0;
        for (Project p : OpenProjects.getDefault().getOpenProjects()) {
            ProjectInformation prjInfo = p.getLookup().lookup(ProjectInformation.class);
            if (prjInfo != null) {
                jComboBoxProjects.addItem(prjInfo.getDisplayName());
                mapProjectNames.put(prjInfo.getDisplayName(), idx++);
            }
        }

        // Creating new breakpoints: any open project may be chosen.
        if (existing == false) {
            // we are editing a new BP , the user can select whatever project
            jComboBoxProjects.setEnabled(true);

            // The programmatic selection below fires an item event. The listener ignores it
            // because the popup is not showing, so no re-initialisation happens here.
            Integer nIdx = mapProjectNames.get(BreakpointEnvironment.getActiveProjectName());
            if (nIdx != null) {
                jComboBoxProjects.setSelectedIndex(nIdx);
            } else if (jComboBoxProjects.getItemCount() > 0) {
                jComboBoxProjects.setSelectedIndex(0); // select the first project and enable dependencies
                BreakpointEnvironment.setUserSelectedProject(this, getProjectFromName((String) jComboBoxProjects.getSelectedItem()));
            }
        } else {
            // editing an existing BP ,we need to allow the user only to edit for this project
            Project p = getProjectOwner(ebs.getFirstActiveBP());
            if (p != null) {
                BreakpointEnvironment.setUserSelectedProject(this, p);
                // The index comes from the name BreakpointEnvironment reports after p has been
                // registered for this panel. The combobox is then disabled, so the project cannot
                // change during the edit.
                Integer nIdx = mapProjectNames.get(BreakpointEnvironment.getActiveProjectName());
                jComboBoxProjects.setSelectedIndex(nIdx);
                jComboBoxProjects.setEnabled(false);
            } else {
                // The edited Breakpoint is a special one which has no project 
            }
        }

        // Runs last, on both paths, so that the capabilities and UUID belong to the project just
        // chosen.
        initProjectDependentObjects();
    }

    /**
     * Walks the open projects and returns the first one whose display name is exactly equal to the
     * argument. A null argument or no match returns null.
     */
    private static Project getProjectFromName(String project) {
        if (project != null) {
            for (Project p : OpenProjects.getDefault().getOpenProjects()) {
                ProjectInformation prjInfo = p.getLookup().lookup(ProjectInformation.class);
                if (project.compareTo(prjInfo.getDisplayName()) == 0) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Called once from the constructor and again whenever the user picks a project from the popup.
     * It replaces the mediator, the UUID and the capabilities, then rebuilds the checkboxes and
     * comboboxes from the new values.
     */
    private void initProjectDependentObjects() {
        // initializations for the selected project
        cpm = BreakpointEnvironment.initControlPointMediator();
        // ok() reads this value to bind newly created breakpoints to the project.
        activeProjUUID = BreakpointEnvironment.getActiveProjectUUID();

        if (cpm != null) {
            emulCap = cpm.getEmulationCapabilities();
        } else {
            emulCap = null;
        }

        // initCheckboxes must run before initComboBoxes, because initComboBoxes reads the checkbox
        // selection to decide which action boxes start disabled.
        if (emulCap != null) {
            initCheckboxes();
            initComboBoxes();
        } else {
            // without capabilities no event can be handled for this project
            cbBreakOnClockswitch.setEnabled(false);
            cbBreakOnReset.setEnabled(false);
            cbBreakOnSleep.setEnabled(false);
            cbBreakOnStack.setEnabled(false);
            cbBreakOnWakeup.setEnabled(false);
            cbBreakOnWatchdog.setEnabled(false);
            cBreakOnMCLRReset.setEnabled(false);
            cBreakOnOutOfBounds.setEnabled(false);
            cBreakOnTriggerIn.setEnabled(false);
        }
    }

    /**
     * The breakpoint's map is keyed by project directory path. The first open project whose
     * directory path is a key is returned. A null breakpoint, an empty map, or a map naming only
     * projects that are not open all give null.
     */
    private static Project getProjectOwner(MdbBreakpoint bp) {
        if (bp != null) {
            Map<String, UUID> map = bp.getProjectToControlPointMap();
            if (!map.isEmpty()) {

                for (Project p : OpenProjects.getDefault().getOpenProjects()) {
                    if (map.containsKey(p.getProjectDirectory().getPath())) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This method is called from within the constructor to initialize the
     * form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pSettings = new javax.swing.JPanel();
        cbBreakOnStack = new javax.swing.JCheckBox();
        cbBreakOnSleep = new javax.swing.JCheckBox();
        cbBreakOnWatchdog = new javax.swing.JCheckBox();
        cbBreakOnClockswitch = new javax.swing.JCheckBox();
        cbBreakOnWakeup = new javax.swing.JCheckBox();
        cbBreakOnReset = new javax.swing.JCheckBox();
        jComboBoxProjects = new javax.swing.JComboBox<String>();
        jLabel1 = new javax.swing.JLabel();
        cBreakOnOutOfBounds = new javax.swing.JCheckBox();
        cBreakOnMCLRReset = new javax.swing.JCheckBox();
        cBreakOnTriggerIn = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        jActionLabel = new javax.swing.JLabel();
        cbClockModeSwitchAction = new javax.swing.JComboBox<String>();
        cbResetInstructionAction = new javax.swing.JComboBox<String>();
        cbSleepInstructionAction = new javax.swing.JComboBox<String>();
        cbStackAction = new javax.swing.JComboBox<String>();
        cbWakeupAction = new javax.swing.JComboBox<String>();
        cbWatchdogAction = new javax.swing.JComboBox<String>();
        cbExecOutOfBoundsAction = new javax.swing.JComboBox<String>();
        cbMCLRAction = new javax.swing.JComboBox<String>();
        cbTriggerInAction = new javax.swing.JComboBox<String>();
        pConditions = new javax.swing.JPanel();
        pActions = new javax.swing.JPanel();
        pComplexButtons = new javax.swing.JPanel();

        // The outer panel uses GridBagLayout. pSettings takes the first cell and the three empty
        // panels are stacked under it in rows 1 to 3.
        setMinimumSize(new java.awt.Dimension(363, 80));
        setPreferredSize(new java.awt.Dimension(420, 430));
        setRequestFocusEnabled(false);
        setVerifyInputWhenFocusTarget(false);
        setLayout(new java.awt.GridBagLayout());

        pSettings.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.pSettings.border.title"))); // NOI18N
        pSettings.setMinimumSize(new java.awt.Dimension(450, 400));
        pSettings.setPreferredSize(new java.awt.Dimension(450, 430));
        pSettings.setRequestFocusEnabled(false);
        pSettings.setVerifyInputWhenFocusTarget(false);

        // Each event checkbox is wired to a handler that enables or disables its matching action
        // combobox.
        cbBreakOnStack.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.cbBreakOnStack.text")); // NOI18N
        cbBreakOnStack.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbBreakOnStackActionPerformed(evt);
            }
        });

        cbBreakOnSleep.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.cbBreakOnSleep.text")); // NOI18N
        cbBreakOnSleep.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbBreakOnSleepActionPerformed(evt);
            }
        });

        cbBreakOnWatchdog.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.cbBreakOnWatchdog.text")); // NOI18N
        cbBreakOnWatchdog.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbBreakOnWatchdogActionPerformed(evt);
            }
        });

        cbBreakOnClockswitch.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.cbBreakOnClockswitch.text")); // NOI18N
        cbBreakOnClockswitch.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbBreakOnClockswitchActionPerformed(evt);
            }
        });

        cbBreakOnWakeup.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.cbBreakOnWakeup.text")); // NOI18N
        cbBreakOnWakeup.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbBreakOnWakeupActionPerformed(evt);
            }
        });

        cbBreakOnReset.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.cbBreakOnReset.text")); // NOI18N
        cbBreakOnReset.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbBreakOnResetActionPerformed(evt);
            }
        });

        // These placeholder items are removed by the constructor before the real project names are
        // added.
        jComboBoxProjects.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxProjects.setMinimumSize(new java.awt.Dimension(128, 27));
        // The item listener compares the source's name against this exact string. Renaming the
        // component here without changing the listener would make project changes ignored.
        jComboBoxProjects.setName("ProjectComboBox"); // NOI18N
        jComboBoxProjects.setPreferredSize(new java.awt.Dimension(128, 27));
        // Selection changes are forwarded to jComboBoxProjectsItemStateChanged, which only reacts
        // to choices made through the open popup.
        jComboBoxProjects.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxProjectsItemStateChanged(evt);
            }
        });

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel1.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.jLabel1.text")); // NOI18N
        jLabel1.setInheritsPopupMenu(false);
        jLabel1.setOpaque(true);

        cBreakOnOutOfBounds.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.cBreakOnOutOfBounds.text")); // NOI18N
        cBreakOnOutOfBounds.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cBreakOnOutOfBoundsActionPerformed(evt);
            }
        });

        cBreakOnMCLRReset.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.cBreakOnMCLRReset.text")); // NOI18N
        cBreakOnMCLRReset.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cBreakOnMCLRResetActionPerformed(evt);
            }
        });

        cBreakOnTriggerIn.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.cBreakOnTriggerIn.text")); // NOI18N
        cBreakOnTriggerIn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cBreakOnTriggerInActionPerformed(evt);
            }
        });

        jLabel2.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.jLabel2.text")); // NOI18N

        jActionLabel.setText(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.jActionLabel.text")); // NOI18N

        // Horizontally the settings panel has the project row on top, then a header row, then two
        // columns: event checkboxes on the left and their action comboboxes on the right.
        org.jdesktop.layout.GroupLayout pSettingsLayout = new org.jdesktop.layout.GroupLayout(pSettings);
        pSettings.setLayout(pSettingsLayout);
        pSettingsLayout.setHorizontalGroup(
            pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pSettingsLayout.createSequentialGroup()
                .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 74, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jComboBoxProjects, 0, 350, Short.MAX_VALUE)
                .addContainerGap())
            .add(pSettingsLayout.createSequentialGroup()
                .add(40, 40, 40)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pSettingsLayout.createSequentialGroup()
                        .add(jLabel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 135, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(126, 126, 126)
                        .add(jActionLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 63, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .add(pSettingsLayout.createSequentialGroup()
                        .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(cbBreakOnClockswitch)
                            .add(cbBreakOnReset)
                            .add(cbBreakOnSleep)
                            .add(cbBreakOnStack)
                            .add(cbBreakOnWakeup)
                            .add(cbBreakOnWatchdog)
                            .add(cBreakOnOutOfBounds, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 207, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(cBreakOnMCLRReset, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 171, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(cBreakOnTriggerIn))
                        .add(4, 4, 4)
                        .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(2, cbSleepInstructionAction, 0, 128, Short.MAX_VALUE)
                            .add(2, cbStackAction, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(2, cbWakeupAction, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(2, cbWatchdogAction, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(2, cbExecOutOfBoundsAction, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(cbMCLRAction, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(2, cbTriggerInAction, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(cbResetInstructionAction, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(cbClockModeSwitchAction, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())))
        );
        // Vertically each checkbox shares a baseline row with its action combobox. The rows must
        // stay in the same order as the horizontal columns so that every event lines up with its
        // own action box.
        pSettingsLayout.setVerticalGroup(
            pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pSettingsLayout.createSequentialGroup()
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jComboBoxProjects, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jActionLabel))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbBreakOnClockswitch)
                    .add(cbClockModeSwitchAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbBreakOnReset)
                    .add(cbResetInstructionAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbBreakOnSleep)
                    .add(cbSleepInstructionAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbBreakOnStack)
                    .add(cbStackAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbBreakOnWakeup)
                    .add(cbWakeupAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbBreakOnWatchdog)
                    .add(cbWatchdogAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cBreakOnOutOfBounds)
                    .add(cbExecOutOfBoundsAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cBreakOnMCLRReset)
                    .add(cbMCLRAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cBreakOnTriggerIn)
                    .add(cbTriggerInAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(3, Short.MAX_VALUE))
        );

        jComboBoxProjects.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(EventBreakpointPanel.class, "EventBreakpointPanel.jComboBox1.AccessibleContext.accessibleName")); // NOI18N

        // Default constraints place pSettings at the top of the grid, above the rows added next.
        add(pSettings, new java.awt.GridBagConstraints());

        pConditions.setLayout(new java.awt.BorderLayout());

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(pConditions, gridBagConstraints);

        // pActions is disabled and given an empty BorderLayout; nothing in the panel adds content
        // to it.
        pActions.setEnabled(false);
        pActions.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(pActions, gridBagConstraints);

        pComplexButtons.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(pComplexButtons, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The watchdog action box is usable only while its checkbox is ticked. The other event
     * handlers below follow the same rule for their own boxes.
     */
    private void cbBreakOnWatchdogActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbBreakOnWatchdogActionPerformed
        if (cbBreakOnWatchdog.isSelected() == false) {
            cbWatchdogAction.setEnabled(false);
        } else {
            cbWatchdogAction.setEnabled(true);
        }
    }//GEN-LAST:event_cbBreakOnWatchdogActionPerformed

    /**
     * Acts only on a SELECTED event from the combobox named "ProjectComboBox" while its popup is
     * visible. This filter ignores the deselect event that comes with each change. It also ignores
     * the events fired by removeAllItems, addItem and setSelectedIndex in the constructor, which
     * would otherwise re-initialise the panel during setup.
     */
    private void jComboBoxProjectsItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxProjectsItemStateChanged
        JComboBox cb = (JComboBox) evt.getSource();

        if ((evt.getStateChange() == ItemEvent.SELECTED) && (cb.getName().compareTo("ProjectComboBox") == 0)) {
            if (cb.isPopupVisible()) {
                // the user selected a project from the combobox
                // get the selected project
                Project proj = getProjectFromName((String) cb.getSelectedItem());

                // A null project means the chosen name no longer matches any open project. The
                // current environment is then left as it was.
                if (proj != null) {
                    // modify the User Selected Project with the one selected by the user
                    BreakpointEnvironment.setUserSelectedProject(this, proj);
                    // clear the previous environment and init the new one
                    initProjectDependentObjects();
                }
            }
        }
    }//GEN-LAST:event_jComboBoxProjectsItemStateChanged

    /**
     * Keeps the MCLR action box enabled only while the MCLR reset checkbox is selected.
     */
    private void cBreakOnMCLRResetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cBreakOnMCLRResetActionPerformed
        if (cBreakOnMCLRReset.isSelected() == false) {
            cbMCLRAction.setEnabled(false);
        } else {
            cbMCLRAction.setEnabled(true);
        }
    }//GEN-LAST:event_cBreakOnMCLRResetActionPerformed

    /**
     * The clock switch action box is always hidden by initComboBoxes, so there is nothing to
     * enable or disable here.
     */
    private void cbBreakOnClockswitchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbBreakOnClockswitchActionPerformed
        // no action is associated with this button
    }//GEN-LAST:event_cbBreakOnClockswitchActionPerformed

    /**
     * Keeps the reset action box enabled only while the reset checkbox is selected.
     */
    private void cbBreakOnResetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbBreakOnResetActionPerformed
        if (cbBreakOnReset.isSelected() == false) {
            cbResetInstructionAction.setEnabled(false);
        } else {
            cbResetInstructionAction.setEnabled(true);
        }
    }//GEN-LAST:event_cbBreakOnResetActionPerformed

    /**
     * Keeps the sleep action box enabled only while the sleep checkbox is selected.
     */
    private void cbBreakOnSleepActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbBreakOnSleepActionPerformed
        if (cbBreakOnSleep.isSelected() == false) {
            cbSleepInstructionAction.setEnabled(false);
        } else {
            cbSleepInstructionAction.setEnabled(true);
        }
    }//GEN-LAST:event_cbBreakOnSleepActionPerformed

    /**
     * Keeps the stack action box enabled only while the stack checkbox is selected.
     */
    private void cbBreakOnStackActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbBreakOnStackActionPerformed
        if (cbBreakOnStack.isSelected() == false) {
            cbStackAction.setEnabled(false);
        } else {
            cbStackAction.setEnabled(true);
        }
    }//GEN-LAST:event_cbBreakOnStackActionPerformed

    /**
     * Keeps the wakeup action box enabled only while the wakeup checkbox is selected.
     */
    private void cbBreakOnWakeupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbBreakOnWakeupActionPerformed
        if (cbBreakOnWakeup.isSelected() == false) {
            cbWakeupAction.setEnabled(false);
        } else {
            cbWakeupAction.setEnabled(true);
        }
    }//GEN-LAST:event_cbBreakOnWakeupActionPerformed

    /**
     * Keeps the out-of-bounds action box enabled only while its checkbox is selected.
     */
    private void cBreakOnOutOfBoundsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cBreakOnOutOfBoundsActionPerformed
        if (cBreakOnOutOfBounds.isSelected() == false) {
            cbExecOutOfBoundsAction.setEnabled(false);
        } else {
            cbExecOutOfBoundsAction.setEnabled(true);
        }
    }//GEN-LAST:event_cBreakOnOutOfBoundsActionPerformed

    /**
     * Keeps the trigger-in action box enabled only while its checkbox is selected.
     */
    private void cBreakOnTriggerInActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cBreakOnTriggerInActionPerformed
        if (cBreakOnTriggerIn.isSelected() == false) {
            cbTriggerInAction.setEnabled(false);
        } else {
            cbTriggerInAction.setEnabled(true);
        }
    }//GEN-LAST:event_cBreakOnTriggerInActionPerformed

    /* (non-Javadoc)
     * @see org.netbeans.spi.debugger.ui.Controller#ok()
     */
    @Override
    public boolean ok() {

        // Each of the nine blocks below runs only if its checkbox is enabled, meaning the selected
        // project supports that event. A block first creates the breakpoint if its slot is empty.
        // A ticked box adds it to the manager and enables it. An unticked box only disables it, so
        // an unticked new breakpoint is never added to the manager. The method always returns
        // true.
        DebuggerManager dm = DebuggerManager.getDebuggerManager();
        if (cbBreakOnClockswitch.isEnabled()) {
            if (eventBreakpoints.breakOnClockswitch == null) {
                eventBreakpoints.breakOnClockswitch = new EventClockswitchBreakpoint();
                eventBreakpoints.breakOnClockswitch.setPrintText(NbBundle.getBundle(EventBreakpointPanel.class).getString("CTL_Event_Clockswitch_Breakpoint_Print_Text"));
                // The project binding is applied only when the breakpoint is created. A breakpoint
                // already in the slot keeps whatever binding it had.
                if (activeProjUUID != null && !activeProjUUID.isEmpty()) {
                    eventBreakpoints.breakOnClockswitch.setProjectControlUUIDInfo(activeProjUUID, null);
                }
            }
            // The clock switch block ends here without calling GetCBSetting, because that event
            // has no action combobox.
            if (cbBreakOnClockswitch.isSelected()) {
                dm.addBreakpoint(eventBreakpoints.breakOnClockswitch);
                eventBreakpoints.breakOnClockswitch.enable();
            } else {
                eventBreakpoints.breakOnClockswitch.disable();
            }
        }
        // Reset event: created or reused, enabled or disabled, then given the action from its
        // combobox.
        if (cbBreakOnReset.isEnabled()) {
            if (eventBreakpoints.breakOnReset == null) {
                eventBreakpoints.breakOnReset = new EventResetBreakpoint();
                eventBreakpoints.breakOnReset.setPrintText(NbBundle.getBundle(EventBreakpointPanel.class).getString("CTL_Event_Reset_Breakpoint_Print_Text"));
                if (activeProjUUID != null && !activeProjUUID.isEmpty()) {
                    eventBreakpoints.breakOnReset.setProjectControlUUIDInfo(activeProjUUID, null);
                }
            }
            if (cbBreakOnReset.isSelected()) {
                dm.addBreakpoint(eventBreakpoints.breakOnReset);
                eventBreakpoints.breakOnReset.enable();
            } else {
                eventBreakpoints.breakOnReset.disable();
            }
            // The break action is written even when the checkbox is unticked, so a disabled
            // breakpoint still keeps the chosen action.
            GetCBSetting(cbResetInstructionAction, eventBreakpoints.breakOnReset);
        }
        // Sleep event, handled the same way as reset.
        if (cbBreakOnSleep.isEnabled()) {
            if (eventBreakpoints.breakOnSleep == null) {
                eventBreakpoints.breakOnSleep = new EventSleepBreakpoint();
                eventBreakpoints.breakOnSleep.setPrintText(NbBundle.getBundle(EventBreakpointPanel.class).getString("CTL_Event_Sleep_Breakpoint_Print_Text"));
                if (activeProjUUID != null && !activeProjUUID.isEmpty()) {
                    eventBreakpoints.breakOnSleep.setProjectControlUUIDInfo(activeProjUUID, null);
                }
            }
            if (cbBreakOnSleep.isSelected()) {
                dm.addBreakpoint(eventBreakpoints.breakOnSleep);
                eventBreakpoints.breakOnSleep.enable();
            } else {
                eventBreakpoints.breakOnSleep.disable();
            }
            GetCBSetting(cbSleepInstructionAction, eventBreakpoints.breakOnSleep);
        }
        // Stack event, handled the same way as reset.
        if (cbBreakOnStack.isEnabled()) {
            if (eventBreakpoints.breakOnStack == null) {
                eventBreakpoints.breakOnStack = new EventStackBreakpoint();
                eventBreakpoints.breakOnStack.setPrintText(NbBundle.getBundle(EventBreakpointPanel.class).getString("CTL_Event_Stack_Breakpoint_Print_Text"));
                if (activeProjUUID != null && !activeProjUUID.isEmpty()) {
                    eventBreakpoints.breakOnStack.setProjectControlUUIDInfo(activeProjUUID, null);
                }
            }
            if (cbBreakOnStack.isSelected()) {
                dm.addBreakpoint(eventBreakpoints.breakOnStack);
                eventBreakpoints.breakOnStack.enable();
            } else {
                eventBreakpoints.breakOnStack.disable();
            }
            GetCBSetting(cbStackAction, eventBreakpoints.breakOnStack);
        }
        // Wakeup event, handled the same way as reset.
        if (cbBreakOnWakeup.isEnabled()) {
            if (eventBreakpoints.breakOnWakeup == null) {
                eventBreakpoints.breakOnWakeup = new EventWakeupBreakpoint();
                eventBreakpoints.breakOnWakeup.setPrintText(NbBundle.getBundle(EventBreakpointPanel.class).getString("CTL_Event_Wakeup_Breakpoint_Print_Text"));
                if (activeProjUUID != null && !activeProjUUID.isEmpty()) {
                    eventBreakpoints.breakOnWakeup.setProjectControlUUIDInfo(activeProjUUID, null);
                }
            }
            if (cbBreakOnWakeup.isSelected()) {
                dm.addBreakpoint(eventBreakpoints.breakOnWakeup);
                eventBreakpoints.breakOnWakeup.enable();
            } else {
                eventBreakpoints.breakOnWakeup.disable();
            }
            GetCBSetting(cbWakeupAction, eventBreakpoints.breakOnWakeup);
        }
        // Watchdog event, handled the same way as reset.
        if (cbBreakOnWatchdog.isEnabled()) {
            if (eventBreakpoints.breakOnWatchdog == null) {
                eventBreakpoints.breakOnWatchdog = new EventWatchdogBreakpoint();
                eventBreakpoints.breakOnWatchdog.setPrintText(NbBundle.getBundle(EventBreakpointPanel.class).getString("CTL_Event_Watchdog_Breakpoint_Print_Text"));
                if (activeProjUUID != null && !activeProjUUID.isEmpty()) {
                    eventBreakpoints.breakOnWatchdog.setProjectControlUUIDInfo(activeProjUUID, null);
                }
            }
            if (cbBreakOnWatchdog.isSelected()) {
                dm.addBreakpoint(eventBreakpoints.breakOnWatchdog);
                eventBreakpoints.breakOnWatchdog.enable();
            } else {
                eventBreakpoints.breakOnWatchdog.disable();
            }
            GetCBSetting(cbWatchdogAction, eventBreakpoints.breakOnWatchdog);
        }
        // MCLR reset event, handled the same way as reset.
        if (cBreakOnMCLRReset.isEnabled()) {
            if (eventBreakpoints.breakOnMCLRReset == null) {
                eventBreakpoints.breakOnMCLRReset = new EventMCLRResetBreakpoint();
                eventBreakpoints.breakOnMCLRReset.setPrintText(NbBundle.getBundle(EventBreakpointPanel.class).getString("CTL_Event_MCLRReset_Breakpoint_Print_Text"));
                if (activeProjUUID != null && !activeProjUUID.isEmpty()) {
                    eventBreakpoints.breakOnMCLRReset.setProjectControlUUIDInfo(activeProjUUID, null);
                }
            }
            if (cBreakOnMCLRReset.isSelected()) {
                dm.addBreakpoint(eventBreakpoints.breakOnMCLRReset);
                eventBreakpoints.breakOnMCLRReset.enable();
            } else {
                eventBreakpoints.breakOnMCLRReset.disable();
            }
            GetCBSetting(cbMCLRAction, eventBreakpoints.breakOnMCLRReset);
        }
        // The out-of-bounds checkbox writes to the breakOnExecOutOfBounds slot, with its own
        // print-text key.
        if (cBreakOnOutOfBounds.isEnabled()) {
            if (eventBreakpoints.breakOnExecOutOfBounds == null) {
                eventBreakpoints.breakOnExecOutOfBounds = new EventExecOutOfBoundsBreakpoint();
                eventBreakpoints.breakOnExecOutOfBounds.setPrintText(NbBundle.getBundle(EventBreakpointPanel.class).getString("CTL_Event_OutOfBounds_Breakpoint_Print_Text"));
                if (activeProjUUID != null && !activeProjUUID.isEmpty()) {
                    eventBreakpoints.breakOnExecOutOfBounds.setProjectControlUUIDInfo(activeProjUUID, null);
                }
            }
            if (cBreakOnOutOfBounds.isSelected()) {
                dm.addBreakpoint(eventBreakpoints.breakOnExecOutOfBounds);
                eventBreakpoints.breakOnExecOutOfBounds.enable();
            } else {
                eventBreakpoints.breakOnExecOutOfBounds.disable();
            }
            GetCBSetting(cbExecOutOfBoundsAction, eventBreakpoints.breakOnExecOutOfBounds);
        }
        // Trigger-in event, handled the same way as reset.
        if (cBreakOnTriggerIn.isEnabled()) {
            if (eventBreakpoints.breakOnTriggerIn == null) {
                eventBreakpoints.breakOnTriggerIn = new EventTriggerInBreakpoint();
                eventBreakpoints.breakOnTriggerIn.setPrintText(NbBundle.getBundle(EventBreakpointPanel.class).getString("CTL_Event_TriggerIn_Breakpoint_Print_Text"));
                if (activeProjUUID != null && !activeProjUUID.isEmpty()) {
                    eventBreakpoints.breakOnTriggerIn.setProjectControlUUIDInfo(activeProjUUID, null);
                }
            }
            if (cBreakOnTriggerIn.isSelected()) {
                dm.addBreakpoint(eventBreakpoints.breakOnTriggerIn);
                eventBreakpoints.breakOnTriggerIn.enable();
            } else {
                eventBreakpoints.breakOnTriggerIn.disable();
            }
            GetCBSetting(cbTriggerInAction, eventBreakpoints.breakOnTriggerIn);
        }
        return true;
    }

    /**
     * Turns the combobox's selected label into a BreakAction and stores it on the breakpoint. A
     * hidden box always yields BreakOnly, whatever it holds, because a hidden box means the event
     * cannot trigger for this project. A visible box has been filled and given a selection by
     * AddCBStrings. Its label is matched by string equality, for example the triggerOnly text
     * becomes TriggerOnly, and any other text stays BreakOnly.
     */
    private void GetCBSetting(JComboBox ComboBox, EventBreakpoint EBp) {
        String Setting = (String) ComboBox.getSelectedItem();
        EventBreakpoint.BreakAction Action = EventBreakpoint.BreakAction.BreakOnly;

        if (ComboBox.isVisible()) {
            //Get action setting, default is BreakOnly.
            if (Setting.equals(triggerOnly)) {
                Action = EventBreakpoint.BreakAction.TriggerOnly;
            } else if (Setting.equals(breakAndTrigger)) {
                Action = EventBreakpoint.BreakAction.BreakAndTrigger;
            }
        }

        EBp.setBreakAction(Action);
    }

    /* (non-Javadoc)
     * @see org.netbeans.spi.debugger.ui.Controller#cancel()
     */
    @Override
    public boolean cancel() {
        return true;
    }

    /**
     * Initialize each checkbox to be to enabled if the corresponding event is
     * supported
     */
    private void initCheckboxes() {
        cbBreakOnClockswitch.setEnabled(emulCap.getBreakOnClockswitchSupported());
        if (emulCap.getBreakOnClockswitchSupported()) {
            if (eventBreakpoints.breakOnClockswitch != null) {
                //Set the checkbox to the value of the pre-existing brealpoint and not to a default value. 
                cbBreakOnClockswitch.setSelected(eventBreakpoints.breakOnClockswitch.isEnabled());
            }
        }
        cbBreakOnReset.setEnabled(emulCap.getBreakOnResetSupported());
        if (emulCap.getBreakOnResetSupported()) {
            if (eventBreakpoints.breakOnReset != null) {
                cbBreakOnReset.setSelected(eventBreakpoints.breakOnReset.isEnabled());
            }
        }

        cbBreakOnSleep.setEnabled(emulCap.getBreakOnSleepSupported());
        if (emulCap.getBreakOnSleepSupported()) {
            if (eventBreakpoints.breakOnSleep != null) {
                cbBreakOnSleep.setSelected(eventBreakpoints.breakOnSleep.isEnabled());
            }
        }

        cbBreakOnStack.setEnabled(emulCap.getBreakOnStackSupported());
        if (emulCap.getBreakOnStackSupported()) {
            if (eventBreakpoints.breakOnStack != null) {
                cbBreakOnStack.setSelected(eventBreakpoints.breakOnStack.isEnabled());
            }
        }

        cbBreakOnWakeup.setEnabled(emulCap.getBreakOnWakeupSupported());
        if (emulCap.getBreakOnWakeupSupported()) {
            if (eventBreakpoints.breakOnWakeup != null) {
                cbBreakOnWakeup.setSelected(eventBreakpoints.breakOnWakeup.isEnabled());
            }
        }

        cbBreakOnWatchdog.setEnabled(emulCap.getBreakOnWatchdogSupported());
        if (emulCap.getBreakOnWatchdogSupported()) {
            if (eventBreakpoints.breakOnWatchdog != null) {
                cbBreakOnWatchdog.setSelected(eventBreakpoints.breakOnWatchdog.isEnabled());
            }
        }
        cBreakOnMCLRReset.setEnabled(emulCap.getBreakOnMCLRResetSupported());
        if (emulCap.getBreakOnMCLRResetSupported()) {
            if (eventBreakpoints.breakOnMCLRReset != null) {
                cBreakOnMCLRReset.setSelected(eventBreakpoints.breakOnMCLRReset.isEnabled());
            }
        }

        cBreakOnOutOfBounds.setEnabled(emulCap.getBreakOnExecutionOutOfBoundsSupported());
        if (emulCap.getBreakOnExecutionOutOfBoundsSupported()) {
            if (eventBreakpoints.breakOnExecOutOfBounds != null) {
                cBreakOnOutOfBounds.setSelected(eventBreakpoints.breakOnExecOutOfBounds.isEnabled());
            }
        }

        cBreakOnTriggerIn.setEnabled(emulCap.getBreakOnTriggerInSupported());
        if (emulCap.getBreakOnTriggerInSupported()) {
            if (eventBreakpoints.breakOnTriggerIn != null) {
                cBreakOnTriggerIn.setSelected(eventBreakpoints.breakOnTriggerIn.isEnabled());
            }
        }

    }

    /**
     * Make the ComboBoxes visible only if the user is allowed to select,
     * through the options in them, what to do when the corresponding event is
     * supported.
     */
    private void initComboBoxes() {

        // Counts the action boxes made visible, so the column header can be hidden when there are
        // none. Visibility depends on trigger support, which is a separate capability from break
        // support, so a box can be visible next to a disabled checkbox.
        int NumBoxesDisplayed = 0;
        // the clock switch event has no action choice
        cbClockModeSwitchAction.setVisible(false);

        // Each block below only disables a box whose checkbox is unticked and never re-enables
        // one. A box disabled earlier becomes usable again only through its checkbox handler.
        if (emulCap.getTriggerOnResetSupported()) {
            if (cbBreakOnReset.isSelected() == false) {
                cbResetInstructionAction.setEnabled(false);
            }
            // Refills the choices and preselects the action stored on the existing breakpoint, or
            // break-only when the slot is empty.
            AddCBStrings(cbResetInstructionAction, eventBreakpoints.breakOnReset);
            cbResetInstructionAction.setVisible(true);
            NumBoxesDisplayed++;
        } else {
            cbResetInstructionAction.setVisible(false);
        }

        // Sleep action box, same rule as reset.
        if (emulCap.getTriggerOnSleepSupported()) {
            if (cbBreakOnSleep.isSelected() == false) {
                cbSleepInstructionAction.setEnabled(false);
            }
            AddCBStrings(cbSleepInstructionAction, eventBreakpoints.breakOnSleep);
            cbSleepInstructionAction.setVisible(true);
            NumBoxesDisplayed++;
        } else {
            cbSleepInstructionAction.setVisible(false);
        }

        // Stack action box, same rule as reset.
        if (emulCap.getTriggerOnStackSupported()) {
            if (cbBreakOnStack.isSelected() == false) {
                cbStackAction.setEnabled(false);
            }
            AddCBStrings(cbStackAction, eventBreakpoints.breakOnStack);
            cbStackAction.setVisible(true);
            NumBoxesDisplayed++;
        } else {
            cbStackAction.setVisible(false);
        }

        // Wakeup action box, same rule as reset.
        if (emulCap.getTriggerOnWakeupSupported()) {
            if (cbBreakOnWakeup.isSelected() == false) {
                cbWakeupAction.setEnabled(false);
            }
            AddCBStrings(cbWakeupAction, eventBreakpoints.breakOnWakeup);
            cbWakeupAction.setVisible(true);
            NumBoxesDisplayed++;
        } else {
            cbWakeupAction.setVisible(false);
        }

        // Watchdog action box, same rule as reset.
        if (emulCap.getTriggerOnWatchdogSupported()) {
            if (cbBreakOnWatchdog.isSelected() == false) {
                cbWatchdogAction.setEnabled(false);
            }
            AddCBStrings(cbWatchdogAction, eventBreakpoints.breakOnWatchdog);
            cbWatchdogAction.setVisible(true);
            NumBoxesDisplayed++;
        } else {
            cbWatchdogAction.setVisible(false);
        }
        // Out-of-bounds action box, same rule as reset.
        if (emulCap.getTriggerOnExecutionOutOfBoundsSupported()) {
            if (cBreakOnOutOfBounds.isSelected() == false) {
                cbExecOutOfBoundsAction.setEnabled(false);
            }
            AddCBStrings(cbExecOutOfBoundsAction, eventBreakpoints.breakOnExecOutOfBounds);
            cbExecOutOfBoundsAction.setVisible(true);
            NumBoxesDisplayed++;
        } else {
            cbExecOutOfBoundsAction.setVisible(false);
        }
        // MCLR action box, same rule as reset.
        if (emulCap.getTriggerOnMCLRResetSupported()) {
            if (cBreakOnMCLRReset.isSelected() == false) {
                cbMCLRAction.setEnabled(false);
            }
            AddCBStrings(cbMCLRAction, eventBreakpoints.breakOnMCLRReset);
            cbMCLRAction.setVisible(true);
            NumBoxesDisplayed++;
        } else {
            cbMCLRAction.setVisible(false);
        }
        // Trigger-in action box, same rule as reset.
        if (emulCap.getTriggerOnTriggerInSupported()) {
            if (cBreakOnTriggerIn.isSelected() == false) {
                cbTriggerInAction.setEnabled(false);
            }
            AddCBStrings(cbTriggerInAction, eventBreakpoints.breakOnTriggerIn);
            cbTriggerInAction.setVisible(true);
            NumBoxesDisplayed++;
        } else {
            cbTriggerInAction.setVisible(false);
        }
        // The "action" column header is hidden when no action box is visible. It is shown again
        // when a later project change brings boxes back.
        jActionLabel.setVisible(NumBoxesDisplayed != 0);
    }

    /**
     * Fills the box with the three labels in a fixed order and selects the one matching the
     * breakpoint's current action. A null breakpoint, or one set to BreakOnly, selects breakOnly.
     * For example, a breakpoint set to BreakAndTrigger selects the breakAndTrigger label. This
     * guarantees that a visible box always has a selection when GetCBSetting reads it.
     */
    private void AddCBStrings(JComboBox ComboBox, EventBreakpoint EBp) {
        // drop the entries of a previously selected project
        ComboBox.removeAllItems();
        // The items added here are the same strings GetCBSetting compares against, which keeps the
        // round trip between widget and BreakAction consistent.
        ComboBox.addItem(breakOnly);
        ComboBox.addItem(triggerOnly);
        ComboBox.addItem(breakAndTrigger);

        String SelectedItem = breakOnly;
        if (EBp != null) {
            if (EBp.getBreakAction() == EventBreakpoint.BreakAction.TriggerOnly) {
                SelectedItem = triggerOnly;
            } else if (EBp.getBreakAction() == EventBreakpoint.BreakAction.BreakAndTrigger) {
                SelectedItem = breakAndTrigger;
            }
        }
        ComboBox.setSelectedItem(SelectedItem);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox cBreakOnMCLRReset;
    /**
     * The checkboxes named with a single "c" prefix are handled exactly like the "cb" ones; the
     * different prefix has no effect on behaviour.
     */
    private javax.swing.JCheckBox cBreakOnOutOfBounds;
    private javax.swing.JCheckBox cBreakOnTriggerIn;
    private javax.swing.JCheckBox cbBreakOnClockswitch;
    private javax.swing.JCheckBox cbBreakOnReset;
    private javax.swing.JCheckBox cbBreakOnSleep;
    private javax.swing.JCheckBox cbBreakOnStack;
    private javax.swing.JCheckBox cbBreakOnWakeup;
    private javax.swing.JCheckBox cbBreakOnWatchdog;
    /**
     * This box is always hidden by initComboBoxes, and ok() never reads it.
     */
    private javax.swing.JComboBox cbClockModeSwitchAction;
    private javax.swing.JComboBox cbExecOutOfBoundsAction;
    private javax.swing.JComboBox cbMCLRAction;
    private javax.swing.JComboBox cbResetInstructionAction;
    private javax.swing.JComboBox cbSleepInstructionAction;
    private javax.swing.JComboBox cbStackAction;
    private javax.swing.JComboBox cbTriggerInAction;
    private javax.swing.JComboBox cbWakeupAction;
    private javax.swing.JComboBox cbWatchdogAction;
    /**
     * The action column header, hidden by initComboBoxes whenever no action box is visible.
     */
    private javax.swing.JLabel jActionLabel;
    /**
     * The project selector. Its component name must stay "ProjectComboBox" for the item listener
     * to react, and it is disabled when an existing breakpoint is edited.
     */
    private javax.swing.JComboBox jComboBoxProjects;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    /**
     * An empty placeholder panel in grid row 2, disabled and holding no content.
     */
    private javax.swing.JPanel pActions;
    private javax.swing.JPanel pComplexButtons;
    private javax.swing.JPanel pConditions;
    private javax.swing.JPanel pSettings;
    // End of variables declaration//GEN-END:variables
}
