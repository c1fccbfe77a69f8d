/*
 * Builds and edits address breakpoints for the debugger from a dialog panel. The constructor fills
 * the project list and picks a project. It then asks BreakpointEnvironment for a
 * ControlPointMediator, whose EmulationCapabilities decide which optional controls appear:
 * trigger-out, interrupt context, address range, the extra break types and panel selection. When
 * ok() is called, validateMsg() first checks and normalizes the hex text and the condition
 * sub-panels check their own input. A scratch breakpoint is then validated against a writable
 * control point from the mediator's store. Only after that are the values copied to the real
 * breakpoint, which is either merged into a matching registered breakpoint or added to the
 * DebuggerManager. Addresses are stored on the breakpoint as decimal strings and shown in the
 * fields as hex without a prefix.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.debugger.mdb.ui.DebugPopupMsgUtils;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.debugger.ui.Controller;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * As a Controller, the panel answers ok() and cancel() for the dialog that hosts it; ok() returns
 * false whenever any check fails, leaving the entered values off the real breakpoint.
 */
public class AddressBreakpointPanel extends JPanel  implements Controller {
    
    /**
     * Written to only from ok(), when handling the writable control point store throws.
     */
    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");
    
    /**
     * Refreshed by initProjectDependentObjects() for the selected project; stays null when the
     * environment gives no mediator for it.
     */
    private ControlPointMediator cpm = null;
    /**
     * Taken from cpm; null whenever cpm is null, which the constructor and the choice and range
     * setup check before using it.
     */
    private EmulationCapabilities emulCap = null;
    /**
     * Preference key handed to the last-resource popup in ok(), under which that popup's
     * suppression choice is kept per project.
     */
    private final String PROP_LAST_BP_WARNING = "LastBreakpointResourceWarn";
    
    private static final String STR_ZERO = "0";
    private static final String STR_NULL = "";
    /**
     * Filled by initBreaksOnTypeChoices() and copied into cbBreaksOn by the constructor; the first
     * entry is always the plain execution type.
     */
    private ArrayList<String> strBreaksOnTypeChoices = new ArrayList<>();
    
    /**
     * Always created; triggerOutPanel and intContextPanel stay null when the device lacks the
     * feature, so ok() consults them only when non-null.
     */
    private PassCountPanel passCountPanel;
    private TriggerOutPanel triggerOutPanel = null;
    private InterruptContextPanel intContextPanel = null;
    private ComplexButtonsPanel complexButtonsPanel;
    /**
     * The breakpoint being edited; ok() writes into it only after every check on the scratch copy
     * has passed.
     */
    private AddressBreakpoint breakpoint;
    /**
     * True only when the no-arg constructor made a fresh breakpoint; ok() then asks for a new
     * control point and registers the breakpoint, instead of reusing the stored control point
     * UUID.
     */
    private boolean createBreakpoint = false; 
    /**
     * Kept in step with jComboBoxPanelSelect by its action listener and copied to the breakpoint
     * in ok() only when the device supports panel selection.
     */
    private MdbBreakpoint.PanelBreakContext panel = MdbBreakpoint.PanelBreakContext.EitherPanel;
    /**
     * These three localized labels are both the combo box items and the values the panel-select
     * listener compares with equals, so the same strings must serve both uses.
     */
    String PanelOneStr = NbBundle.getBundle( LineBreakpointPanel.class).getString( "LineBreakpointPanel.PanelChoice.one");
    String PanelTwoStr = NbBundle.getBundle( LineBreakpointPanel.class).getString( "LineBreakpointPanel.PanelChoice.two");
    String EitherPanelStr = NbBundle.getBundle( LineBreakpointPanel.class).getString( "LineBreakpointPanel.PanelChoice.either");
    
    /**
     * Used for the blank breakpoint of the no-arg constructor and for the scratch copy in ok(), so
     * validation never touches the real breakpoint until it passes.
     */
    private static AddressBreakpoint createBreakpoint() {
        AddressBreakpoint mb = AddressBreakpoint.create( "");
        mb.setPrintText( NbBundle.getBundle( AddressBreakpointPanel.class).getString( "CTL_Address_Breakpoint_Print_Text") );
        return mb;
    }
    
    /**
     * The flag is set after the delegated constructor runs, so during construction the panel still
     * behaves as for a new breakpoint (existing is false) and only ok() sees createBreakpoint as
     * true.
     */
    public AddressBreakpointPanel() {
        this( createBreakpoint(), false );
        createBreakpoint = true;
    }
    
    /**
     * existing selects the mode: false lets the user choose the project, true locks the combo box
     * to the project that owns bp.
     */
    public AddressBreakpointPanel( AddressBreakpoint bp, boolean existing ) {
        
        breakpoint = bp;
        initComponents();
        
        // Drops any project choice left from an earlier panel before the list is rebuilt.
        BreakpointEnvironment.clearUserSelectedProject(this);
        // Removes the placeholder items that initComponents() put in the model.
        jComboBoxProjects.removeAllItems();
        // Use a temp map to honor the index position of the projects
        Map<String, Integer> mapProjectNames = new TreeMap<String, /* index */ Integer>();
        
        // idx counts only projects that have a ProjectInformation, so each map value matches the
        // combo box index of that name. With duplicate display names the map keeps the later
        // index.
        int idx = 0;
        for (Project p : OpenProjects.getDefault().getOpenProjects()){
            final ProjectInformation prjInfo = p.getLookup().lookup(ProjectInformation.class);
            if (prjInfo != null) {
                jComboBoxProjects.addItem(prjInfo.getDisplayName());
                mapProjectNames.put(prjInfo.getDisplayName(), idx++);
            }
        }
        
        // A new breakpoint starts on the active project when it is listed; otherwise the first
        // listed project becomes the user's choice.
        if (existing == false) {
            jComboBoxProjects.setEnabled(true);
            Integer nIdx = mapProjectNames.get( BreakpointEnvironment.getActiveProjectName() );
            if (nIdx != null)  {
                // Selecting by code does not rebuild the mediator, because the item listener
                // ignores changes made while the popup is closed.
                jComboBoxProjects.setSelectedIndex(nIdx);
            } else if (jComboBoxProjects.getItemCount() > 0) {
                jComboBoxProjects.setSelectedIndex(0);
                BreakpointEnvironment.setUserSelectedProject(this, getProjectFromName( (String)jComboBoxProjects.getSelectedItem() ));
            }
         } else {
            // An existing breakpoint stays with the open project found in its
            // project-to-control-point map, and the combo box is disabled so it cannot be moved.
            Project p = getProjectOwner(bp);
            if (p != null) {
                BreakpointEnvironment.setUserSelectedProject(this, p);
                Integer nIdx = mapProjectNames.get( BreakpointEnvironment.getActiveProjectName() );
                jComboBoxProjects.setSelectedIndex(nIdx);
                jComboBoxProjects.setEnabled(false);
            }
        }
        // Runs after the project choice is recorded, so the capabilities checked below belong to
        // that project.
        initProjectDependentObjects( );
        
        passCountPanel = new PassCountPanel(bp);
        pConditions.add( passCountPanel );
        
        // Starts at the three condition slots and drops one for each optional sub-panel that is
        // not added.
        int Rows = 3;
        if (emulCap != null && emulCap.getTriggerOutSupported()) {
            triggerOutPanel = new TriggerOutPanel(bp);
            pConditions.add( triggerOutPanel );
        } else {
            Rows--;
        }
        
        if (emulCap != null && emulCap.getInterruptMatchSupported()) {
            intContextPanel = new InterruptContextPanel(bp);
            pConditions.add( intContextPanel );
        } else {
            Rows--;
        }

        // The grid takes the final row count, so the visible sub-panels share the height evenly.
        // For example, with both optional panels Rows is 3 and the preferred height is 230 + 2*80
        // = 390; with one it is 310; with none the 230 from initComponents() stays.
        GridLayout gridLayout= (GridLayout)pConditions.getLayout();
        gridLayout.setRows( Rows);
        if(Rows > 1) {
            Dimension dimension = getPreferredSize();
            dimension.height = 230 + (Rows - 1)*80;
            setPreferredSize( dimension );
        }
                
        // Choices are added only now, after initProjectDependentObjects() has built the list for
        // the current capabilities.
        for (String s : strBreaksOnTypeChoices) {
            cbBreaksOn.addItem( s );
        }
        
        // The breakpoint keeps a decimal string; a non-empty value is shown as hex, e.g. "4096"
        // becomes "1000", and an empty one stays empty.
        String strAddress = bp.getAddress();
        if(strAddress.length() == 0) {
            tfAddress.setText(strAddress);
        }
        else {
            tfAddress.setText( Long.toHexString(Long.parseLong(bp.getAddress())));  
        }
        
        // Like the checks above, this one guards against a null emulCap.
        if (emulCap == null || !(emulCap.getBreakOnRangeSupported())) {
            // Hiding the range controls also clears the range flag on bp, so the checkbox below
            // stays unselected and ok() saves a single address.
            jCBEnRangeBP.setVisible(false); 
            jTextFieldEndAddr.setVisible(false);
            lbAddress1.setVisible(false);
            bp.setIsRangeBP(false);
        }
        
        // In range mode the first field is relabeled as the start address and the stored end
        // address is shown in hex, like the start.
        if(bp.isRangeBP) {
           jCBEnRangeBP.setSelected(true);
           jTextFieldEndAddr.setEnabled(true);
        
           String strEndAddress = bp.getEndAddress();
           lbAddress.setText( NbBundle.getBundle( AddressBreakpointPanel.class).getString("AddressStart") );
        
           if(strEndAddress.length() == 0) {
               jTextFieldEndAddr.setText(strEndAddress);
           }
           else {
               jTextFieldEndAddr.setText( Long.toHexString(Long.parseLong(bp.getEndAddress())));
           }    
        }
        else {
           jTextFieldEndAddr.setEnabled(false);
           jTextFieldEndAddr.setText("");
           lbAddress.setText(NbBundle.getBundle( AddressBreakpointPanel.class).getString("Address"));
        }
        // The stored type string must equal one of the choice strings; a non-editable JComboBox
        // ignores any other value and keeps its current selection.
        cbBreaksOn.setSelectedItem(bp.getBreaksOnType());
        
        //show general panel selector for device that support it, else hide selector
        if(( emulCap != null) && emulCap.getBreakpointPanelSelectSupported() ) 
        {
            // Adding the first item selects it, and setSelectedItem fires the action listener, so
            // panel ends up matching the breakpoint's stored context.
            jComboBoxPanelSelect.addItem(EitherPanelStr);
            jComboBoxPanelSelect.addItem(PanelOneStr);
            jComboBoxPanelSelect.addItem(PanelTwoStr);
            MdbBreakpoint.PanelBreakContext panelContext = bp.getBreakPanel();
            if(panelContext == MdbBreakpoint.PanelBreakContext.EitherPanel) {
                jComboBoxPanelSelect.setSelectedItem(EitherPanelStr);
            }
            else {
                if(panelContext == MdbBreakpoint.PanelBreakContext.PanelOne) {
                    jComboBoxPanelSelect.setSelectedItem(PanelOneStr);
                }
                else
                {
                    if(panelContext == MdbBreakpoint.PanelBreakContext.PanelTwo) {
                        jComboBoxPanelSelect.setSelectedItem(PanelTwoStr);
                    }
                }
                
            }
        } 
        else {
            // Without panel selection the selector is hidden, and panel keeps its default, which
            // ok() never applies anyway.
            jComboBoxPanelSelect.setVisible(false);
            jLabel1.setVisible(false);
        }
        
        // Puts the caret in the address field with its text selected, ready to be typed over.
        tfAddress.requestFocusInWindow();
        tfAddress.selectAll();          
    }
    
    /**
     * Scans the open projects in order and returns the first whose display name matches exactly;
     * null for a null name or no match.
     */
    private static Project getProjectFromName( String project)
    {
        if (project != null)  {
            for (Project p : OpenProjects.getDefault().getOpenProjects()){
                final ProjectInformation prjInfo = p.getLookup().lookup(ProjectInformation.class);
                if( (project.compareTo(prjInfo.getDisplayName())) == 0) {
                    return p;
                }
            }
        }
        
        return null;
    }
    
    // This function is called when switching between projects
    // as well as the initial opening of the dialog.
    private void  initProjectDependentObjects( ) {

        // Called by the constructor and by the project combo box listener, each time after the
        // project choice is recorded, so mediator, capabilities, choices and the range label all
        // follow the current project.
        cpm = BreakpointEnvironment.initControlPointMediator(  );
        
        if(cpm != null) {
            emulCap = cpm.getEmulationCapabilities();
        } else {
            emulCap = null;
        }
        // Now just some init stuff
        initBreaksOnTypeChoices();
        initAddressRange();
    } // initProjectDependentObjects()
    
    /**
     * Matches map keys against project directory paths, the same key updateProjectControlUUID()
     * writes. Returns the first open project found, or null when bp is null, its map is empty or
     * no owner is open.
     */
    private static Project getProjectOwner( MdbBreakpoint bp ) {
        
        if (bp != null) {
            // Fetch the open project whose directory is in the breakpoint's project map
            Map<String, UUID> map = bp.getProjectToControlPointMap();
            if (!map.isEmpty()) {

                for (Project p : OpenProjects.getDefault().getOpenProjects()){
                    if ( map.containsKey( p.getProjectDirectory().getPath() )) {
                        return p;
                    }
                }
            }
        }

        return null;
    }
    
    /**
     * Creates the widgets and lays out four stacked rows: settings, condition sub-panels, actions
     * and complex buttons. The constructor later fills and resizes the conditions row.
     */
    private void initComponents() {
        pSettings = new JPanel();
        lbAddress = new JLabel();
        lbBreaksOn = new JLabel();
        cbBreaksOn = new JComboBox();
        tfAddress = new JTextField();
        jLabel1 = new JLabel();
        lbRange = new JLabel();
        lbProject = new JLabel();
        jComboBoxProjects = new JComboBox();
        jCBEnRangeBP = new JCheckBox();
        jTextFieldEndAddr = new JTextField();
        lbAddress1 = new JLabel();
        jComboBoxPanelSelect = new JComboBox();
        jLabel2 = new JLabel();
        pConditions = new JPanel();
        pActions = new JPanel();
        pComplexButtons = new JPanel();

        // Base size for the settings section alone; the constructor enlarges the preferred height
        // when more than one condition sub-panel is shown.
        setMinimumSize(new Dimension(474, 230));
        setPreferredSize(new Dimension(474, 230));
        setRequestFocusEnabled(false);
        setVerifyInputWhenFocusTarget(false);
        // A single column that takes all extra width, with a 75-pixel first row.
        GridBagLayout layout = new GridBagLayout();
        layout.rowHeights = new int[] {75};
        layout.columnWeights = new double[] {100.0D};
        layout.rowWeights = new double[] {100.0D};
        setLayout(layout);

        pSettings.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.pSettings.border.title")));
        pSettings.setMinimumSize(new Dimension(398, 182));
        pSettings.setOpaque(false);
        pSettings.setPreferredSize(new Dimension(398, 182));
        pSettings.setRequestFocusEnabled(false);

        lbAddress.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.lbAddress.text")); // NOI18N

        lbBreaksOn.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.lbBreaksOn.text")); // NOI18N

        cbBreaksOn.setMinimumSize(new Dimension(128, 27));
        cbBreaksOn.setPreferredSize(new Dimension(128, 27));
        // Both listeners forward to handler methods below, so the generated layout code stays
        // apart from behavior.
        cbBreaksOn.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cbBreaksOnItemStateChanged(evt);
            }
        });
        cbBreaksOn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbBreaksOnActionPerformed(evt);
            }
        });

        tfAddress.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.tfAddress.text")); // NOI18N
        tfAddress.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        tfAddress.setMinimumSize(new Dimension(92, 28));
        tfAddress.setPreferredSize(new Dimension(122, 28));
        tfAddress.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tfAddressActionPerformed(evt);
            }
        });

        jLabel1.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.jLabel1.text")); // NOI18N
        jLabel1.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jLabel1.setMinimumSize(new Dimension(25, 28));
        jLabel1.setPreferredSize(new Dimension(25, 28));
        jLabel1.setRequestFocusEnabled(false);

        lbRange.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.lbRange.text")); // NOI18N

        lbProject.setHorizontalAlignment(SwingConstants.RIGHT);
        lbProject.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.lbProject.text")); // NOI18N
        lbProject.setRequestFocusEnabled(false);

        // Placeholder items only; the constructor clears them and adds real project names.
        jComboBoxProjects.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxProjects.setMinimumSize(new Dimension(128, 27));
        // The item listener checks this name before treating an event as a project switch.
        jComboBoxProjects.setName("ProjectComboBox");
        jComboBoxProjects.setPreferredSize(new Dimension(128, 27));
        // Project changes are handled on item events, where only user-made selections rebuild the
        // project-dependent state.
        jComboBoxProjects.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxProjectsItemStateChanged(evt);
            }
        });
        jComboBoxProjects.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxProjectsActionPerformed(evt);
            }
        });

        jCBEnRangeBP.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.jCBEnRangeBP.text")); // NOI18N
        // Toggling the checkbox enables or disables the end-address field and relabels the start
        // field.
        jCBEnRangeBP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCBEnRangeBPActionPerformed(evt);
            }
        });

        jTextFieldEndAddr.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.jTextFieldEndAddr.text")); // NOI18N

        lbAddress1.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.lbAddress1.text")); // NOI18N

        jComboBoxPanelSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxPanelSelectActionPerformed(evt);
            }
        });

        jLabel2.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "AddressBreakpointPanel.jLabel2.text")); // NOI18N

        // Rows top to bottom: project, start address with range text, range checkbox with end
        // address, break type, and panel selector.
        GroupLayout pSettingsLayout = new GroupLayout(pSettings);
        pSettings.setLayout(pSettingsLayout);
        pSettingsLayout.setHorizontalGroup(
            pSettingsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pSettingsLayout.createSequentialGroup()
                .add(pSettingsLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(pSettingsLayout.createSequentialGroup()
                        .addContainerGap(-1, Short.MAX_VALUE)
                        .add(jCBEnRangeBP)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(lbAddress1)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jTextFieldEndAddr, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
                    .add(pSettingsLayout.createSequentialGroup()
                        .add(18, 18, 18)
                        .add(pSettingsLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(pSettingsLayout.createSequentialGroup()
                                .add(pSettingsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(lbBreaksOn)
                                    .add(jLabel2))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pSettingsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(cbBreaksOn, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
                                    .add(jComboBoxPanelSelect, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)))
                            .add(pSettingsLayout.createSequentialGroup()
                                .add(pSettingsLayout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(lbProject, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                                    .add(lbAddress))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pSettingsLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(pSettingsLayout.createSequentialGroup()
                                        .add(tfAddress, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.UNRELATED)
                                        .add(jLabel1, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(lbRange, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE))
                                    .add(jComboBoxProjects, GroupLayout.PREFERRED_SIZE, 325, GroupLayout.PREFERRED_SIZE))))))
                .addContainerGap(60, Short.MAX_VALUE))
        );
        pSettingsLayout.setVerticalGroup(
            pSettingsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pSettingsLayout.createSequentialGroup()
                .add(pSettingsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lbProject)
                    .add(jComboBoxProjects, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(pSettingsLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(tfAddress, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                        .add(lbAddress)
                        .add(jLabel1, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                    .add(lbRange, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextFieldEndAddr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lbAddress1)
                    .add(jCBEnRangeBP))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pSettingsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cbBreaksOn, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .add(lbBreaksOn))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jComboBoxPanelSelect, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2))
                .addContainerGap())
        );

        // Row 0 holds the settings; anchored north and stretched horizontally.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(pSettings, gridBagConstraints);

        // Three rows, one per possible condition sub-panel; the constructor lowers the count when
        // some are absent.
        pConditions.setLayout(new GridLayout(3, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(pConditions, gridBagConstraints);

        // Actions and complex button rows are laid out empty here; nothing in this panel adds to
        // them.
        pActions.setEnabled(false);
        pActions.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(pActions, gridBagConstraints);

        pComplexButtons.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(pComplexButtons, gridBagConstraints);
    }

    /**
     * Re-lays out and repaints the panel whenever the break type selection changes.
     */
    private void cbBreaksOnItemStateChanged(ItemEvent evt) {
        cbBreaksOn.getSelectedIndex();
        revalidate();
        repaint();
    }

    private void tfAddressActionPerformed(ActionEvent evt) {
    }

    private void jComboBoxProjectsActionPerformed(ActionEvent evt) {
    }

    /**
     * Rebuilds the project-dependent state when the user picks another project from the open
     * popup.
     */
    private void jComboBoxProjectsItemStateChanged(ItemEvent evt) {
        JComboBox cb = (JComboBox)evt.getSource();
        // Only the SELECTED half of a change counts, since each change also fires DESELECTED.
        // Requiring a visible popup filters out selections made by code in the constructor.
        if (evt.getStateChange() == ItemEvent.SELECTED && cb.getName().compareTo("ProjectComboBox") == 0 && cb.isPopupVisible()) {
            Project proj = getProjectFromName( (String) cb.getSelectedItem() );
            if (proj != null)  {
                BreakpointEnvironment.setUserSelectedProject(this, proj);
                initProjectDependentObjects( );
                // Clears the address so a value typed for the previous project is not carried over
                // to the new one.
                tfAddress.setText("");
            }
        }
    }

    private void cbBreaksOnActionPerformed(ActionEvent evt) {
    }

    /**
     * With range on, the end field is editable and the first label reads as the start; with range
     * off, the end text is cleared so validateMsg() and ok() see it empty.
     */
    private void jCBEnRangeBPActionPerformed(ActionEvent evt) {
        if(jCBEnRangeBP.isSelected()){
            jTextFieldEndAddr.setEnabled(true); 
            lbAddress.setText(NbBundle.getBundle( AddressBreakpointPanel.class).getString("AddressStart") );
        }
        else{
            jTextFieldEndAddr.setEnabled(false);
            jTextFieldEndAddr.setText("");
            lbAddress.setText(NbBundle.getBundle( AddressBreakpointPanel.class).getString("Address") );
        }
    }

    /**
     * Maps the selected label back to its enum value; a label matching none leaves panel
     * unchanged.
     */
    private void jComboBoxPanelSelectActionPerformed(ActionEvent evt) {
        String Selection = jComboBoxPanelSelect.getSelectedItem().toString();
        if(Selection.equals(EitherPanelStr))
        {
            panel = MdbBreakpoint.PanelBreakContext.EitherPanel;
        }
        else if( Selection.equals(PanelOneStr)) {
            panel = MdbBreakpoint.PanelBreakContext.PanelOne;
        }
        else if( Selection.equals(PanelTwoStr)) {
             panel = MdbBreakpoint.PanelBreakContext.PanelTwo;
        }
    }

    /**
     * Returns true only when every check passes and the breakpoint has been updated or merged.
     * Each failure shows its own message and returns false without changing the real breakpoint's
     * address fields.
     */
    public boolean ok() {
        String msg = validateMsg();
        if (msg != null) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg));
            return false;
        }
        
        // Sub-panels are checked after the address text, in the order they were added, and only
        // when they exist.
        if(!passCountPanel.ok()) {
            return false;
        }
        
        if(triggerOutPanel != null) {
            if( !triggerOutPanel.ok()) {
                return false;
            }
        }
        
         if(intContextPanel != null) {
            if( !intContextPanel.ok()) {
                return false;
            }
        }
        
        // By this point validateMsg() has removed any 0x prefix, so adding "0x" lets Long.decode
        // read the text as hex. For example, "1a" becomes "0x1a", decodes to 26 and is stored as
        // "26".
        String strAddressHex = tfAddress.getText().trim();
        String strAddress;
        try {
            
            if(!strAddressHex.contains("0x")) {
                strAddressHex = "0x" + strAddressHex;
            }
            
            strAddress = Long.toString(Long.decode(strAddressHex));
        }
        catch(NumberFormatException ex) {
            strAddress = "0x00";
        }
        
        String strEndAddress = "";
        // The end address goes through the same hex-to-decimal conversion, but only in range mode;
        // otherwise it stays empty.
        if (jCBEnRangeBP.isSelected()) {
            String strEndAddressHex = jTextFieldEndAddr.getText().trim();
            try {
                if (!strEndAddressHex.contains("0x")) {
                    strEndAddressHex = "0x" + strEndAddressHex;
                }

                strEndAddress = Long.toString(Long.decode(strEndAddressHex));
            }
            catch (NumberFormatException ex) {
                strEndAddress = "0x00";
            }
        }
        if(emulCap.getBreakpointPanelSelectSupported()) {
            breakpoint.setBreakPanel(panel);
        }
        
        // The display string of the chosen break type is stored as is and later compared with
        // other breakpoints' types.
        String strBreaksOnType = null;
        strBreaksOnType = cbBreaksOn.getSelectedItem().toString();
        
        // The scratch copy carries the parsed values through the control point checks, so the real
        // breakpoint is left alone on failure.
        AddressBreakpoint dummyBreakpoint = createBreakpoint();
        dummyBreakpoint.setAddress(strAddress);
        dummyBreakpoint.setBreaksOnType( strBreaksOnType );
        if (jCBEnRangeBP.isSelected()) {
            dummyBreakpoint.setIsRangeBP(true);
            dummyBreakpoint.setEndAddress(strEndAddress);
        }
        
        // The following section is checking with the breakpoint resource
        //  manager to see if that address can be breaked at.
        WritableControlPoint wcp = null;
        WritableControlPointStore wcps = null;
        UUID updatedCPMUUID = null;
        try {
            wcp = null;
            // The writable store is acquired here and handed back in the finally block on every
            // path out of the try, including the early returns.
            wcps = cpm.getWritableControlPointStore();
            // A new breakpoint gets a fresh control point. An existing one is looked up by the
            // UUID recorded for the initialized project.
            if (createBreakpoint) {
                wcp = wcps.getNewControlPoint();
            } else {
                // Getting its UUID from the existing breakpoint
                wcp = wcps.getWritableControlPoint(breakpoint.getProjectControlUUIDInfo(BreakpointEnvironment.getInitializedProjectUUID()));
            }
            
            // Without a control point nothing can be validated, so ok() fails quietly; the store
            // is still released.
            if (wcp == null) {
                return false;
            } else {
                updatedCPMUUID = wcp.getUUID();
            }

            // Address breakpoints are program breakpoints; the type is set before the addresses
            // are validated.
            wcp.setBreakType(ControlPoint.BreakType.PROGRAM);

            // The start address is validated as a Long built from the decimal string. On failure
            // the message is shown and focus goes back to the start field.
            if (failWarning(wcp.validateNewBreakAddress(Long.valueOf(dummyBreakpoint.getAddress())))) {
                tfAddress.requestFocusInWindow();
                tfAddress.selectAll();
                return false;
            }
 
            // A range needs both ends accepted before the control point is switched to range mode.
            // A single address only sets the break address.
            if(dummyBreakpoint.isRangeBP)  {
                if (failWarning(wcp.validateNewBreakAddress(Long.valueOf(dummyBreakpoint.getEndAddress())))) {
                    jTextFieldEndAddr.requestFocusInWindow();
                    jTextFieldEndAddr.selectAll();
                    return false;
                }
                
                wcp.setBreakOnRangeStartAddress(Long.valueOf(dummyBreakpoint.getAddress()));
                wcp.setBreakOnRangeEndAddress(Long.valueOf(dummyBreakpoint.getEndAddress()));
                wcp.setBreakOnRange(true);
            }
            else {
                wcp.setBreakAddress(Long.valueOf(dummyBreakpoint.getAddress()));
            }
            
            // The TBLXXBP value derived from the scratch breakpoint's break type is validated
            // before it is applied. On failure focus returns to the break type box.
            if (failWarning(wcp.validateNewTBLXXBP(dummyBreakpoint.getTBLXXBP()))) {
                cbBreaksOn.requestFocusInWindow();
                return false;
            }

            wcp.setTBLXXBP(dummyBreakpoint.getTBLXXBP());

            // When the store reports exactly one program control point left, the user is warned,
            // and the popup's result decides whether the breakpoint starts enabled.
            if (cpm.getControlPointStore().getNumberAvailableProgramControlPoints() == 1) {
                // only one hardware program breakpoint resource is left:
                msg = NbBundle.getMessage(MdbPersistenceManager.class,
                        "FORMATTED_ERR_Last_Address_Breakpoint_Resource",
                        BreakpointEnvironment.getActiveProjectName(),
                        strAddressHex);
                String title = NbBundle.getMessage(MdbPersistenceManager.class,
                        "LAST_HW_BP_RESOURCE_WARNING");

                // The popup is tied to the project behind cpm and to PROP_LAST_BP_WARNING, so
                // suppressing it applies per project.
                int res = DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage(msg,
                        title,
                        BreakpointEnvironment.getProjectFromCPM(cpm),
                        PROP_LAST_BP_WARNING,
                        "LAST_HW_BP_RESOURCE_WARN",
                        19);
                if (0 != res && -1 != res) {
                    // Any other result, including one from a suppressed popup that returns
                    // something else, leaves the breakpoint disabled.
                    breakpoint.disable();
                } else {
                    // enable it for results 0 and -1
                    breakpoint.enable();
                }
            }
        } catch (Exception ex) {
            m_logger.logp(Level.INFO, this.getClass().getName(), "ok()", "\n*** Unexpected condition! Unable to get WritableControlPointStore object ***\n");
            ex.printStackTrace();
            return false;
        } finally {
            if (cpm != null && wcps != null) {
                cpm.releaseWritableControlPointStore(wcps);
            }
        }

        // All checks passed, so the scratch values are copied to the real breakpoint. The range
        // flag is set either way, so turning range off also clears it.
        breakpoint.setAddress(strAddress);
        breakpoint.setBreaksOnType(strBreaksOnType);
        if(dummyBreakpoint.isRangeBP)  {
            breakpoint.setEndAddress(strEndAddress);
            breakpoint.setIsRangeBP(true);
        }
        else {
            breakpoint.setIsRangeBP(false);
        }
        
        // The print text carries the address as entered, prefixed with 0x, rather than the decimal
        // form stored on the breakpoint.
        breakpoint.setPrintText(NbBundle.getMessage( AddressBreakpointPanel.class, "CTL_Address_Breakpoint_Print_Text", strAddressHex));

        
        // Searches the registered breakpoints for one with the same address, type, delay count and
        // pass count. A match ends ok() here, so a new breakpoint equal to an existing one is
        // never added twice.
        DebuggerManager dm = DebuggerManager.getDebuggerManager();
        Breakpoint bs[] = dm.getBreakpoints();

        for (int i = 0, k = bs.length; i < k; i++) {
            if (bs[i] instanceof AddressBreakpoint) {
                AddressBreakpoint db = (AddressBreakpoint)bs[i];
                // When editing a registered breakpoint, it matches itself; the enable step is
                // skipped because db is the same object, and only its control point UUID is
                // refreshed.
                if (breakpoint.getAddress().equals(db.getAddress()) &&
                    breakpoint.getBreaksOnType().equals(db.getBreaksOnType()) &&
                    breakpoint.getDelayCount() == db.getDelayCount() &&
                    breakpoint.getPassCount() == db.getPassCount())                
                {
                    // NOTE: some breakpoints may be disabled for various reasons, so we shouldn't fail.
                    if (!db.isEnabled() && db != breakpoint) {
                        // found disabled breakpoint, just enable it.
                        bs[i].enable();
                    }
                    // If back end CPM UUID can be determined, let's store it in the map
                    if (updatedCPMUUID != null) {
                        updateProjectControlUUID(db, updatedCPMUUID);
                    }
                    return true;
                }
            }
        }

        // An edited breakpoint is already registered; only a newly created one is added, with its
        // control point UUID stored first.
        if (createBreakpoint) {
            updateProjectControlUUID(breakpoint, updatedCPMUUID);
            dm.addBreakpoint(breakpoint);
        }
        
        return true;
    }

    /**
     * Records the UUID under the directory path of the project currently selected in the combo
     * box. That path is the key getProjectOwner() later looks for. Returns false when the path is
     * null or empty.
     */
    private boolean updateProjectControlUUID(AddressBreakpoint bp, UUID uuid) {
        Project proj = getProjectFromName( (String) jComboBoxProjects.getSelectedItem() );
        String projID = proj.getProjectDirectory().getPath();
        if ((projID != null) && (!projID.isEmpty()) ) {

            ((MdbBreakpoint) bp).setProjectControlUUIDInfo(projID, uuid);
            return true;
        }
        return false;
    }

    /**
     * NO_FAIL means the check passed. Any other FailType is wrapped in an exception only to get
     * its message for a dialog, and true is returned so the caller stops.
     */
    private boolean failWarning(ControlPointMediatorException.FailType ft){
        boolean failure = ft != ControlPointMediatorException.FailType.NO_FAIL;
        if (failure) {
            ControlPointMediatorException e = new ControlPointMediatorException(ft);
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(e.getMessage()));
        }
        return failure;
    } 
    
    /**
     * Cancelling needs no cleanup, since nothing is written before ok() succeeds.
     */
    public boolean cancel() {
        return true;
    }
    
    
    /**
     * Returns null when the input is acceptable, otherwise a localized message, after moving focus
     * to the field at fault. It also rewrites the fields without a 0x prefix, which ok() relies on
     * when it adds its own prefix.
     */
    private String validateMsg() {
        long address;
        long endAddress = 0;
        String strAddressHex = tfAddress.getText().trim();
        String strEndAddressHex = jTextFieldEndAddr.getText().trim();
        cbBreaksOn.getSelectedItem().toString();
    
        // An empty start address is rejected first; in range mode an empty end address is rejected
        // with the same message.
        if (strAddressHex.length() == 0) {
            tfAddress.requestFocusInWindow();
            tfAddress.selectAll();
            return NbBundle.getBundle(AddressBreakpointPanel.class).getString("MSG_No_Address_Name_Spec");
        }
        
        if(jCBEnRangeBP.isSelected()) {
           if (strEndAddressHex.length() == 0) {
            jTextFieldEndAddr.requestFocusInWindow();
            jTextFieldEndAddr.selectAll();
            return NbBundle.getBundle(AddressBreakpointPanel.class).getString("MSG_No_Address_Name_Spec");
           }
        }
        
        try {
            // The prefix test ignores case, so "0X1F" becomes "1F". A bare "0x" becomes "0",
            // giving address 0.
            if (strAddressHex.toLowerCase().startsWith("0x")) {
                strAddressHex = strAddressHex.substring(2);
                if (strAddressHex.length() == 0) {
                    strAddressHex = "0";
                }
                tfAddress.setText(strAddressHex);
            }
            if (jCBEnRangeBP.isSelected() && strEndAddressHex.toLowerCase().startsWith("0x")) {
                strEndAddressHex = strEndAddressHex.substring(2);
                if (strEndAddressHex.length() == 0) {
                    strEndAddressHex = "0";
                }
                jTextFieldEndAddr.setText(strEndAddressHex);
            }
            
            // A start that is not hex throws out to the outer catch, which blames the start field.
            // The end address has its own catch so focus goes to the end field instead.
            address = Long.parseLong(strAddressHex, 16);
            if(jCBEnRangeBP.isSelected()) {
                try {
                    endAddress = Long.parseLong(strEndAddressHex, 16);
                }
                catch(NumberFormatException ex) {
                    jTextFieldEndAddr.requestFocusInWindow();
                    jTextFieldEndAddr.selectAll();
                    return NbBundle.getBundle( AddressBreakpointPanel.class ).getString("MSG_Non_Hex_Data_Address");
                }
            }
            // Both ends must lie within the program memory bounds, inclusive. For example, with
            // bounds 0 and 7fff, "8000" fails and the message shows the range as "0" and "7fff".
            long low    = emulCap.getProgramStartAddress();
            long high   = emulCap.getProgramEndAddress();

            if ((address < low) | (address > high)) {
                tfAddress.requestFocusInWindow();
                tfAddress.selectAll();
                return NbBundle.getMessage( AddressBreakpointPanel.class,
                    "MSG_Address_Out_Of_Range",
                    Long.toString( low, 16),
                    Long.toString( high, 16)
                );
            }
            
            tfAddress.setText(strAddressHex);
            if(jCBEnRangeBP.isSelected()) {
               if ((endAddress < low) | (endAddress > high)) {
                jTextFieldEndAddr.requestFocusInWindow();
                jTextFieldEndAddr.selectAll();
                return NbBundle.getMessage( AddressBreakpointPanel.class,
                    "MSG_Address_Out_Of_Range",
                    Long.toString( low, 16),
                    Long.toString( high, 16)
                );
               }
               // The end must be strictly greater than the start, so a range of one address, e.g.
               // start "100" and end "100", is refused.
               if(endAddress <= address) {
                   jTextFieldEndAddr.requestFocusInWindow();
                   jTextFieldEndAddr.selectAll();
                   return NbBundle.getMessage( AddressBreakpointPanel.class,
                    "MSG_EndAddr_To_Small",
                    Long.toString( low, 16),
                    Long.toString( high, 16)
                );
               }
            }
            // The end field is rewritten in every passing case; outside range mode its text is
            // empty, so it stays empty.
            jTextFieldEndAddr.setText(strEndAddressHex);
            
        } catch ( NumberFormatException ex ) {
            tfAddress.requestFocusInWindow();
            tfAddress.selectAll();
            return NbBundle.getBundle( AddressBreakpointPanel.class ).getString("MSG_Non_Hex_Data_Address");
        }
        
        return null;
    }
      
    private void loadSymbols() {
    }

    /**
     * The basic execution type is always offered; devices with TBLXXBP support add the table-read
     * and table-write types.
     */
    private void initBreaksOnTypeChoices() {
        strBreaksOnTypeChoices.add( "Program Memory Execution" );
        
        if( emulCap != null && emulCap.getTBLXXBPSupported()) {
            strBreaksOnTypeChoices.add( "TBLRD Program Memory" );
            strBreaksOnTypeChoices.add( "TBLWT Program Memory" );
        }
        
    }
    
    /**
     * Shows the valid program address range in hex beside the start field. Without capabilities
     * the label keeps its text from initComponents().
     */
    private void initAddressRange() {
        if (emulCap == null) {
            return;
        }
        long low = emulCap.getProgramStartAddress();
        long high = emulCap.getProgramEndAddress();
        lbRange.setText(NbBundle.getMessage(AddressBreakpointPanel.class, "MSG_Address_Range",
                Long.toString(low, 16), Long.toString(high, 16)));
    }// initAddressRange

    /**
     * The widgets below are created in initComponents() and configured by the constructor and the
     * event handlers.
     */
    private JComboBox cbBreaksOn;
    private JCheckBox jCBEnRangeBP;
    private JComboBox jComboBoxPanelSelect;
    private JComboBox jComboBoxProjects;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JTextField jTextFieldEndAddr;
    private JLabel lbAddress;
    private JLabel lbAddress1;
    private JLabel lbBreaksOn;
    private JLabel lbProject;
    private JLabel lbRange;
    private JPanel pActions;
    private JPanel pComplexButtons;
    private JPanel pConditions;
    private JPanel pSettings;
    private JTextField tfAddress;
   
 }
