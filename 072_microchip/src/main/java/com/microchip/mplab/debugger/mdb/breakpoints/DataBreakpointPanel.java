/*
 * Builds and runs the Swing form that creates or edits a data breakpoint: a watched address or
 * symbol, an optional end address for a range, the kind of access that triggers it, and an
 * optional match value and mask. The constructor fills the project list and loads the selected
 * project's emulation capabilities through BreakpointEnvironment. It then builds the access-type
 * choices from those capabilities and shows or hides controls to match. Symbols are resolved
 * against the project's assembly, first as program symbols and then as special function registers.
 * On confirm, ok() validates the fields and writes them into a control point through a writable
 * store that it commits or releases, then updates the breakpoint, reuses an equal existing one or
 * registers the new one with the debugger manager. Addresses are shown in hex but stored in the
 * breakpoint as decimal strings.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.debugger.mdb.ui.MdbSymbolSelectionSupport;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegisters;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.debugger.ui.Controller;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Implements the NetBeans debugger Controller, so the hosting dialog calls ok() when the user
 * confirms and cancel() when the user dismisses it.
 */
public class DataBreakpointPanel extends javax.swing.JPanel 
        implements Controller{
    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");

    /**
     * Mediator for the selected project's control points, reloaded by initProjectDependentObjects
     * whenever the project changes; ok() takes its writable store from here.
     */
    private ControlPointMediator cpm = null;
    /**
     * Capabilities of the selected debug tool; null when no mediator is available, and then the
     * range, trigger-out, interrupt and panel-select controls are left out of the form.
     */
    private EmulationCapabilities emulCap = null;
    private final static String STR_ZERO = "0";
    private final static String STR_NULL = "";
    /**
     * Labels offered in the breaks-on combo, rebuilt from the capability flags each time
     * initBreaksOnTypeChoices runs; any label containing "Specific" turns on the value and mask
     * fields and the value match in ok().
     */
    private ArrayList<String> strBreaksOnTypeChoices = new ArrayList<String>();
    private PassCountPanel passCountPanel;
    private TriggerOutPanel triggerOutPanel = null;
    private InterruptContextPanel intContextPanel = null;
    private ComplexButtonsPanel complexButtonsPanel;
    /**
     * Breakpoint this form edits; ok() copies the accepted values into it only after the control
     * point has been committed.
     */
    private DataBreakpoint breakpoint;
    /**
     * True when the form is for a new breakpoint: ok() then asks the store for a new control point
     * and, unless an equal breakpoint already exists, adds this one to the debugger manager. It is
     * set after construction by the no-argument constructor and by createDataBreakpointPanel.
     */
    private boolean createBreakpoint = false;
    /**
     * Which access-type lists the tool supports; NONE hides the breaks-on controls and makes ok()
     * store an empty type string.
     */
    private EmulationCapabilities.AccessTypesSupported enumAccessTypesSupported;
    private boolean bSupportBusSpecific = false;
    static JComboBox staticProjectList;
    /**
     * Panel choice taken from the panel-select combo; ok() copies it into the breakpoint only when
     * the tool supports panel selection.
     */
    private MdbBreakpoint.PanelBreakContext panel = MdbBreakpoint.PanelBreakContext.EitherPanel;
    /**
     * Labels for the panel-select combo, read from LineBreakpointPanel's bundle;
     * jComboBoxPanelSelectActionPerformed compares the selection against these same strings to
     * recover the enum value.
     */
    String PanelOneStr = NbBundle.getBundle(LineBreakpointPanel.class).getString("LineBreakpointPanel.PanelChoice.one");
    String PanelTwoStr = NbBundle.getBundle(LineBreakpointPanel.class).getString("LineBreakpointPanel.PanelChoice.two");
    String EitherPanelStr = NbBundle.getBundle(LineBreakpointPanel.class).getString("LineBreakpointPanel.PanelChoice.either");
    /**
     * Action commands the symbol button can carry; DynamicSymbolsActionPerformed compares the
     * event's command against these two strings to decide what the button does.
     */
    private final String BTN_SELECT_SYMBOL_COMMAND = "Select Symbols";
    private final String BTN_EVALUATE_SYMBOL_COMMAND = "Evaluate Symbol";
    
    /**
     * Creates an empty data breakpoint with no symbol and the default print text; used both for
     * new breakpoints and for the scratch copy that ok() validates before touching the real one.
     */
    public static DataBreakpoint createBreakpoint() {
        DataBreakpoint mb = DataBreakpoint.create("");
        mb.setPrintText(NbBundle.getBundle(DataBreakpointPanel.class).getString("CTL_Data_Breakpoint_Print_Text"));
        return mb;
    }
    
    /**
     * Opens the form for a fresh, unnamed breakpoint; the flag is set after the delegated
     * constructor, which receives existing=false and does not set createBreakpoint itself.
     */
    public DataBreakpointPanel() {
        this(createBreakpoint(), false, false);
        createBreakpoint = true;
    }
    
    /**
     * Opens the form for a new breakpoint on the named variable; with sourceIsEditor true the
     * constructor tries to resolve the name at once and shows it in red if that fails.
     */
    public static DataBreakpointPanel createDataBreakpointPanel(String VarName, boolean sourceIsEditor)
    {
        DataBreakpoint db = createBreakpoint();
        db.setSymbol(VarName);
        DataBreakpointPanel dbp = new DataBreakpointPanel(db, false, sourceIsEditor);
        if( dbp != null) {
            dbp.createBreakpoint = true;
        }
        return dbp;
    }

    /**
     * Creates new form DataBreakpointPanel
     */
    public DataBreakpointPanel(DataBreakpoint b, boolean existing, boolean sourceIsEditor) {
        // Order matters below: makeHexFormatString and processSymbolInformation read the project
        // combo's selection, so the combo is filled and a project selected first, and the
        // capabilities are loaded before the breaks-on choices and the optional condition panels
        // that depend on them.
        breakpoint = b;
        initComponents();
        // Force the command and tooltip for the symbol selection button.
        DynamicSymbols.setActionCommand(BTN_SELECT_SYMBOL_COMMAND);
        DynamicSymbols.setToolTipText(NbBundle.getMessage(DataBreakpoint.class, "DataBreakpointPanel.DynamicSymbols.ToolTipText"));
        String TooltipText = NbBundle.getMessage(DataBreakpointPanel.class,
                                "CTL_DataBreakpointDialog_WordAddress_Tooltip");
        jcbWordAddrOption.setToolTipText(TooltipText);
        jcbWordAddrOption.setEnabled(false);
        jcbWordAddrOption.setVisible(false);
        lbAddrWord.setVisible(false);
        // Removes the initial placeholder items so that only the open project names remain in the
        // combo.
        jComboBoxProjects.removeAllItems();
        tfSymbolName.setForeground(Color.BLACK);
        BreakpointEnvironment.clearUserSelectedProject(this);
        Project p;
        ProjectInformation prjInfo;
        // Sorted map from display name to combo index. Example: projects A and B found in that
        // order map A to 0 and B to 1; if two open projects share a display name, the later index
        // overwrites the earlier one.
        Map <String, Integer> mapProjectNames = new TreeMap<String, Integer>();
        int idx = 0;
        Integer nIdx;

        // Build a map that relates project names to their position
        // in a list of open projects names and a combo box that will
        // contain the same names
        for (Project openProject : OpenProjects.getDefault().getOpenProjects()) {
            prjInfo = openProject.getLookup().lookup(ProjectInformation.class);
            // Projects with no ProjectInformation are skipped without advancing idx, so each
            // stored index stays equal to the name's position in the combo.
            if( prjInfo != null) {
                // In the order found, add the open project name and track the order
                jComboBoxProjects.addItem(prjInfo.getDisplayName());
                mapProjectNames.put(prjInfo.getDisplayName(), idx++);
            }
        }
        
        // Determine if we are updating the data breakpoint record of a
        // previously set breakpoint, 'b', or creating a new breakpoint record.
        if (!existing) {
            // We are creating a new breakpoint record, so the project
            // may still be chosen.
            jComboBoxProjects.setEnabled(true);
 
            // Find the index of the active project name and select it.
            nIdx = mapProjectNames.get(BreakpointEnvironment.getActiveProjectName());
            // The active project's name may be missing from the open names, and then the lookup
            // yields null and the first project is chosen instead.
            if (nIdx != null) {
                jComboBoxProjects.setSelectedIndex(nIdx);
            }
            else if (jComboBoxProjects.getItemCount() > 0) {
                // No user selected active project has been found. So make the first one
                // available the default active project. Also remember this selection.
                jComboBoxProjects.setSelectedIndex(0);
                BreakpointEnvironment.setUserSelectedProject(this, 
                                getProjectFromName((String)jComboBoxProjects.getSelectedItem()) );
            }
        }
        else
        {
            // We are updating an existing breakpoint record, so select the
            // project that owns it and lock the project selection.
            p = getProjectOwner(b);
            // An owner is found only when one of the breakpoint's project-to-control-point keys
            // equals an open project's directory path; otherwise the combo keeps its default first
            // selection and stays enabled.
            if ( p != null) {
                BreakpointEnvironment.setUserSelectedProject(this, p);
                nIdx = mapProjectNames.get(BreakpointEnvironment.getActiveProjectName());
                jComboBoxProjects.setSelectedIndex(nIdx);
                jComboBoxProjects.setEnabled(false);
            }
            else {
                // The breakpoint does not belong to any open project.
                int t = 0;
            }
        }

        // Loads the mediator and capabilities for the project just selected; everything below that
        // shows or hides controls reads emulCap and the access-type fields this call sets.
        initProjectDependentObjects();
        initBreaksOnTypeChoices(b);

        DynamicSymbols.setEnabled(true);

        // sourceIsEditor means the breakpoint was started from a variable name, so only the symbol
        // is known and the address has to come from resolving it.
        if (sourceIsEditor) {
            String expr;
            // The button offers symbol selection.
            DynamicSymbols.setText(NbBundle.getMessage(DataBreakpointImpl.class,
                  "DataBreakpointPanel.DynamicSymbols.text"));
            DynamicSymbols.setActionCommand(BTN_SELECT_SYMBOL_COMMAND);
            expr = b.getSymbol();
            // Start with the requested symbol; then update the
            // color, tooltip text and the DynamicSymbols offering
            tfSymbolName.setText(expr);

            // Three outcomes: an empty name leaves both fields blank; a name that resolves fills
            // the address and keeps black text; otherwise processSymbolInformation has cleared the
            // field, so the original name is put back in red with a tooltip saying it could not be
            // resolved.
            if (tfSymbolName != null && tfSymbolName.getText().length() == 0) {
                tfSymbolName.setText("");                                       // Path 1
            }
            else if (processSymbolInformation(tfSymbolName, tfAddress)) {
                tfSymbolName.setToolTipText(tfSymbolName.getText());
            }
            else {
                tfSymbolName.setText(expr);                                     // Path 2
                tfSymbolName.setForeground(Color.RED);
                tfSymbolName.setToolTipText(NbBundle.getMessage(DataBreakpointImpl.class,
                                                "Formatted_CTL_DataBreakpointDialog_Resolve_SymbolName",
                                                "'" + expr + "'"));
                DynamicSymbols.setText(NbBundle.getMessage(DataBreakpointImpl.class,
                          "DataBreakpointPanel.DynamicSymbols.text"));
                DynamicSymbols.setActionCommand(BTN_SELECT_SYMBOL_COMMAND);
            }
        }
        else {
            // An existing breakpoint stores its address as a decimal string, which is shown here
            // in hex. Example: stored "26" with a word size of 2 gives the format "0x%04X" and the
            // text "0x001A".
            String symbol = b.getSymbol();
            String Address = b.getAddress();
            String EndAddress = b.getEndAddress();
            // A stored address that does not parse as a number ends this block early; the fields
            // keep whatever was set before the failure.
            try {
                String hexFormat = makeHexFormatString();
                if (symbol.isEmpty()) {
                    if( !Address.isEmpty() ) {
                        tfAddress.setText(String.format(hexFormat, Long.decode(Address)) );
                    }
                }
                else {
                    // The stored address is shown first; if the symbol resolves,
                    // processSymbolInformation replaces it with the symbol's current view address.
                    tfSymbolName.setText(symbol);
                    tfAddress.setText(String.format(hexFormat, Long.decode(Address)) );
                    boolean valid = processSymbolInformation(tfSymbolName, tfAddress);
                    if (valid == true) {
                        DynamicSymbols.setText(NbBundle.getMessage(DataBreakpointImpl.class,
                          "DataBreakpointPanel.DynamicSymbols.text"));
                        tfSymbolName.setToolTipText(tfSymbolName.getText());
                        tfSymbolName.setForeground(Color.BLACK);
                        tfAddress.setForeground(Color.BLACK);
                    } else {
                        // The symbol could not be resolved for the selected
                        // project
                        tfSymbolName.setText(symbol);
                        tfAddress.setText(String.format(hexFormat, Long.decode(Address)) );
                        // After a failed lookup the stored address is kept beside the red symbol,
                        // so the breakpoint can still be confirmed at its old address.
                        tfSymbolName.setForeground(Color.RED);
                        tfSymbolName.setToolTipText(NbBundle.getMessage(DataBreakpointImpl.class,
                                                        "Formatted_CTL_DataBreakpointDialog_SymbolName",
                                                        "'" + symbol + "'"));
                    }
                }
            }
            catch( NumberFormatException ex)
            {
                // catch and eat it here.
                int t = 0;
            }
        }
        // Must run after initComponents, which created lbRange.
        initAddressRange();

        // Pass count settings are always offered; the trigger-out and interrupt-context panels are
        // added only when the tool reports support, and each panel added must also accept its
        // values in ok().
        passCountPanel = new PassCountPanel(b);
        pConditions.add(passCountPanel, BorderLayout.CENTER);

        // Rows counts the condition panels pConditions will hold, from 3 down to 1. Example:
        // trigger-out supported but no interrupt matching gives Rows 2 and a preferred height of
        // 290 + 1*90 = 380; both give 470; neither keeps the initial height of 300.
        int Rows = 3;
        if (emulCap != null && emulCap.getTriggerOutSupported()) {
            triggerOutPanel = new TriggerOutPanel(b);
            pConditions.add(triggerOutPanel);
        }
        else {
            Rows -= 1;
        }
        if (emulCap != null && emulCap.getInterruptMatchSupported()) {
            intContextPanel = new InterruptContextPanel(b);
            pConditions.add(intContextPanel);
        }
        else {
            Rows -= 1;
        }
        GridLayout GL = (GridLayout) pConditions.getLayout();
        GL.setRows(Rows);
        if( Rows > 1 ) {
            Dimension D = this.getPreferredSize();
            D.height = 290 + (Rows-1)*90;
            this.setPreferredSize(D);
        }

        // Both rely on cbBreaksOn already holding the choices built by initBreaksOnTypeChoices,
        // because they test the selected label for "Specific".
        setVisibleBreakOnValue();
        setVisibleDataValueMask();
// Set the START of the address range controls
        if (emulCap == null || emulCap.getBreakOnRangeSupported() == false)
        {
            // Range controls stay hidden when no capabilities were loaded or the tool cannot break
            // on an address range.
            jCBEnRangeBP.setVisible(false);
            jTextFieldEndAddr.setVisible(false);
            jLabel2.setVisible(false);
            jLabel3.setVisible(false);
        }

String EndAddress = b.getEndAddress();                                          // Don't use
String hexFormat = makeHexFormatString();                                       // Don't use
if( emulCap.getBreakOnRangeSupported() == false) {
    jCBEnRangeBP.setVisible(false);
    jTextFieldEndAddr.setVisible(false);
    jLabel2.setVisible(false);
    jLabel3.setVisible(false);
    // An unsupported range also clears the breakpoint's range flag, so the branch below treats it
    // as a single address.
    b.setIsRangeBP(false);
}

// A stored range selects the checkbox and shows the end address, which is stored as a decimal
// string like the start, in hex with the same width.
if (b.isRangeBP == true) {
    jCBEnRangeBP.setSelected(true);
    jTextFieldEndAddr.setEnabled(true);
    String strEndAddress = b.getEndAddress();
    // Make the address label look different ("Address Start")
    lbAddress.setText( NbBundle.getBundle(AddressBreakpointPanel.class).getString("AddressStart"));
    // Check if there is anything in storage for the address and if so
    // fetch and enter it.
    if (strEndAddress.length() != 0) {
        jTextFieldEndAddr.setText(String.format(makeHexFormatString(), Long.decode(strEndAddress)));
    }
    else {
        jTextFieldEndAddr.setText("");
    }
}
else
{
    jTextFieldEndAddr.setEnabled(false);
    jTextFieldEndAddr.setText("");
    // Make the address label look different ("Address")
    lbAddress.setText( NbBundle.getBundle(AddressBreakpointPanel.class).getString("Address"));
}
// Set the END of the address range controls
        
        if (emulCap != null && emulCap.getBreakpointPanelSelectSupported()) {
            jComboBoxPanelSelect.addItem(EitherPanelStr);
            jComboBoxPanelSelect.addItem(PanelOneStr);
            jComboBoxPanelSelect.addItem(PanelTwoStr);
            MdbBreakpoint.PanelBreakContext PC = b.getBreakPanel();
            if (PC == MdbBreakpoint.PanelBreakContext.EitherPanel) {
                jComboBoxPanelSelect.setSelectedItem(EitherPanelStr);
            } else if (PC == MdbBreakpoint.PanelBreakContext.PanelOne) {
                jComboBoxPanelSelect.setSelectedItem(PanelOneStr);
            } else if (PC == MdbBreakpoint.PanelBreakContext.PanelTwo) {
                jComboBoxPanelSelect.setSelectedItem(PanelTwoStr);
            }
        }
        else
        {
            jComboBoxPanelSelect.setVisible(false);
            jLabel4.setVisible(false);
        }

        // Deferred to the event queue so the focus request runs after the form is shown; selecting
        // the address text lets typing replace it.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                tfAddress.selectAll();
                tfAddress.setFocusCycleRoot(true);
                tfAddress.requestFocusInWindow();
            }
        });
    }

    /**
     * Reloads the control point mediator for the currently selected project. When none is
     * available emulCap becomes null, while enumAccessTypesSupported and bSupportBusSpecific keep
     * their previous values.
     */
    private void initProjectDependentObjects()
    {
        // Reset some stuff related to the newly selected or defaulted project
        cpm = BreakpointEnvironment.initControlPointMediator();
        if (cpm != null) {
            emulCap = cpm.getEmulationCapabilities();
            enumAccessTypesSupported = emulCap.getAccessTypesSupported();
            bSupportBusSpecific = emulCap.getBusSpecificBreaksSupported();
        }
        else {
            emulCap = null;
        }
    }

    /**
     * Shows the value field and its labels only when the selected breaks-on label contains
     * "Specific", and hides every breaks-on control when the tool supports no access types. Focus
     * moves to the value field when it appears so the value can be typed straight away.
     */
    private void setVisibleBreakOnValue() {
        if (enumAccessTypesSupported == EmulationCapabilities.AccessTypesSupported.NONE) {
            lbBreaksOn.setVisible(false);
            cbBreaksOn.setVisible(false);
            lbValue.setVisible(false);
            lbValueRadix.setVisible(false);
            tfBreaksOnValue.setVisible(false);
            tfBreaksOnValue.setEditable(false);
        } else {
            String selectedItem = (String) cbBreaksOn.getSelectedItem();
            if (selectedItem.contains("Specific")) {
                lbValue.setVisible(true);
                tfBreaksOnValue.setVisible(true);
                lbValueRadix.setVisible(true);
                tfBreaksOnValue.setEditable(true);
                tfBreaksOnValue.selectAll();
                tfBreaksOnValue.requestFocusInWindow();
            } else {
                lbValue.setVisible(false);
                lbValueRadix.setVisible(false);
                tfBreaksOnValue.setVisible(false);
                tfBreaksOnValue.setEditable(false);
            }
        }
    }

    /**
     * Same visibility rule for the value mask, gated instead on the tool's mask support; with mask
     * support off the mask controls stay hidden for every choice.
     */
    private void setVisibleDataValueMask() {
        if (emulCap.getDataValueMaskSupported() == false) {
            jTextFieldDataValueMask.setVisible(false);
            jLabelDataValueMask.setVisible(false);
            jLabelDataValuMaskExplaination.setVisible(false);
        } else {
            String selectedItem = (String) cbBreaksOn.getSelectedItem();
            if (selectedItem.contains("Specific")) {
                jTextFieldDataValueMask.setVisible(true);
                jLabelDataValueMask.setVisible(true);
                jLabelDataValuMaskExplaination.setVisible(true);
            } else {
                jTextFieldDataValueMask.setVisible(false);
                jLabelDataValueMask.setVisible(false);
                jLabelDataValuMaskExplaination.setVisible(false);
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the
     * form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jCheckBox1 = new javax.swing.JCheckBox();
        pSettings = new javax.swing.JPanel();
        lbAddress = new javax.swing.JLabel();
        lbBreaksOn = new javax.swing.JLabel();
        cbBreaksOn = new javax.swing.JComboBox<String>();
        lbValue = new javax.swing.JLabel();
        tfBreaksOnValue = new javax.swing.JTextField();
        tfAddress = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        lbValueRadix = new javax.swing.JLabel();
        lbSymbol = new javax.swing.JLabel();
        tfSymbolName = new javax.swing.JTextField();
        DynamicSymbols = new javax.swing.JButton();
        jComboBoxProjects = new javax.swing.JComboBox<String>();
        lbProject = new javax.swing.JLabel();
        jcbWordAddrOption = new javax.swing.JComboBox<String>();
        lbAddrWord = new javax.swing.JLabel();
        jCBEnRangeBP = new javax.swing.JCheckBox();
        jTextFieldEndAddr = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldDataValueMask = new javax.swing.JTextField();
        jLabelDataValueMask = new javax.swing.JLabel();
        jLabelDataValuMaskExplaination = new javax.swing.JLabel();
        jComboBoxPanelSelect = new javax.swing.JComboBox<String>();
        jLabel4 = new javax.swing.JLabel();
        pConditions = new javax.swing.JPanel();
        pActions = new javax.swing.JPanel();
        pComplexButtons = new javax.swing.JPanel();
        lbRange = new javax.swing.JLabel();

        jCheckBox1.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jCheckBox1.text")); // NOI18N

        // Base size of the form; the constructor raises the preferred height when more than one
        // condition panel is shown.
        setMinimumSize(new java.awt.Dimension(540, 300));
        setPreferredSize(new java.awt.Dimension(540, 300));
        setRequestFocusEnabled(false);
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        layout.rowHeights = new int[] {75};
        layout.columnWeights = new double[] {100.0};
        layout.rowWeights = new double[] {100.0};
        setLayout(layout);

        pSettings.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.pSettings.border.title"))); // NOI18N
        pSettings.setMinimumSize(new java.awt.Dimension(540, 300));
        pSettings.setOpaque(false);
        pSettings.setPreferredSize(new java.awt.Dimension(540, 300));

        lbAddress.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbAddress.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.lbAddress.text")); // NOI18N
        lbAddress.setRequestFocusEnabled(false);

        lbBreaksOn.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbBreaksOn.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.lbBreaksOn.text")); // NOI18N
        lbBreaksOn.setRequestFocusEnabled(false);

        cbBreaksOn.setMinimumSize(new java.awt.Dimension(128, 27));
        cbBreaksOn.setPreferredSize(new java.awt.Dimension(128, 27));
        cbBreaksOn.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbBreaksOnItemStateChanged(evt);
            }
        });
        cbBreaksOn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbBreaksOnActionPerformed(evt);
            }
        });

        lbValue.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbValue.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.lbValue.text")); // NOI18N
        lbValue.setRequestFocusEnabled(false);

        tfBreaksOnValue.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.tfBreaksOnValue.text")); // NOI18N
        tfBreaksOnValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfBreaksOnValueActionPerformed(evt);
            }
        });

        tfAddress.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.tfAddress.text")); // NOI18N
        tfAddress.setDoubleBuffered(true);
        tfAddress.setFocusCycleRoot(true);
        tfAddress.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfAddressActionPerformed(evt);
            }
        });

        jLabel1.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jLabel1.text")); // NOI18N
        jLabel1.setRequestFocusEnabled(false);

        lbValueRadix.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.lbValueRadix.text")); // NOI18N
        lbValueRadix.setRequestFocusEnabled(false);

        lbSymbol.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbSymbol.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.lbSymbol.text")); // NOI18N
        lbSymbol.setRequestFocusEnabled(false);

        tfSymbolName.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.tfSymbolName.text")); // NOI18N
        tfSymbolName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfSymbolNameActionPerformed(evt);
            }
        });
        tfSymbolName.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                tfSymbolNameKeyTyped(evt);
            }
        });

        DynamicSymbols.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.DynamicSymbols.text")); // NOI18N
        DynamicSymbols.setActionCommand(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.DynamicSymbols.actionCommand")); // NOI18N
        DynamicSymbols.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DynamicSymbolsActionPerformed(evt);
            }
        });

        // Placeholder items; the constructor removes them and adds the open project names.
        jComboBoxProjects.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxProjects.setActionCommand(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.ProjectComboBox.actionCommand")); // NOI18N
        jComboBoxProjects.setMinimumSize(new java.awt.Dimension(128, 27));
        // jComboBoxProjectsItemStateChanged checks for this name before acting on a selection.
        jComboBoxProjects.setName("ProjectComboBox"); // NOI18N
        jComboBoxProjects.setPreferredSize(new java.awt.Dimension(128, 27));
        jComboBoxProjects.setRequestFocusEnabled(false);
        jComboBoxProjects.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxProjectsItemStateChanged(evt);
            }
        });
        jComboBoxProjects.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxProjectsActionPerformed(evt);
            }
        });

        lbProject.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbProject.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.lbProject.text")); // NOI18N
        lbProject.setRequestFocusEnabled(false);

        jcbWordAddrOption.setMinimumSize(new java.awt.Dimension(64, 27));
        jcbWordAddrOption.setPreferredSize(new java.awt.Dimension(64, 27));
        jcbWordAddrOption.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbWordAddrOptionActionPerformed(evt);
            }
        });

        lbAddrWord.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbAddrWord.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.lbAddrWord.text")); // NOI18N
        lbAddrWord.setFocusable(false);
        lbAddrWord.setPreferredSize(new java.awt.Dimension(48, 16));
        lbAddrWord.setRequestFocusEnabled(false);

        jCBEnRangeBP.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jCBEnRangeBP.text")); // NOI18N
        jCBEnRangeBP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCBEnRangeBPActionPerformed(evt);
            }
        });

        jTextFieldEndAddr.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jTextFieldEndAddr.text")); // NOI18N

        jLabel2.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jLabel2.text")); // NOI18N

        jLabel3.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jLabel3.text")); // NOI18N

        jTextFieldDataValueMask.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jTextFieldDataValueMask.text")); // NOI18N

        jLabelDataValueMask.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jLabelDataValueMask.text")); // NOI18N

        jLabelDataValuMaskExplaination.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jLabelDataValuMaskExplaination.text")); // NOI18N

        jComboBoxPanelSelect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxPanelSelectActionPerformed(evt);
            }
        });

        jLabel4.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jLabel4.text")); // NOI18N

        org.jdesktop.layout.GroupLayout pSettingsLayout = new org.jdesktop.layout.GroupLayout(pSettings);
        pSettings.setLayout(pSettingsLayout);
        pSettingsLayout.setHorizontalGroup(
            pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pSettingsLayout.createSequentialGroup()
                .add(65, 65, 65)
                .add(jCBEnRangeBP)
                .add(0, 0, Short.MAX_VALUE))
            .add(pSettingsLayout.createSequentialGroup()
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pSettingsLayout.createSequentialGroup()
                        .add(9, 9, 9)
                        .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, lbProject, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(lbAddress, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, lbBreaksOn, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, pSettingsLayout.createSequentialGroup()
                                .add(lbAddrWord, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 104, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(0, 44, Short.MAX_VALUE))
                            .add(pSettingsLayout.createSequentialGroup()
                                .add(0, 0, Short.MAX_VALUE)
                                .add(lbSymbol, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, pSettingsLayout.createSequentialGroup()
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                .add(lbValue, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jLabelDataValueMask, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel4))))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, pSettingsLayout.createSequentialGroup()
                        .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(cbBreaksOn, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jComboBoxProjects, 0, 376, Short.MAX_VALUE))
                        .add(72, 72, 72))
                    .add(pSettingsLayout.createSequentialGroup()
                        .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(pSettingsLayout.createSequentialGroup()
                                .add(111, 111, 111)
                                .add(jLabel2)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jTextFieldEndAddr, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 97, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(jLabel3))
                            .add(jcbWordAddrOption, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(pSettingsLayout.createSequentialGroup()
                                .add(tfSymbolName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(28, 28, 28)
                                .add(DynamicSymbols, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 132, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(pSettingsLayout.createSequentialGroup()
                                .add(29, 29, 29)
                                .add(tfAddress, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 109, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(jLabel1))
                            .add(pSettingsLayout.createSequentialGroup()
                                .add(tfBreaksOnValue, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 154, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(lbValueRadix))
                            .add(pSettingsLayout.createSequentialGroup()
                                .add(jTextFieldDataValueMask, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 154, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(jLabelDataValuMaskExplaination, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 271, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(jComboBoxPanelSelect, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 169, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(0, 0, Short.MAX_VALUE))))
        );

        // Gives the five left-hand labels one shared width so their fields line up.
        pSettingsLayout.linkSize(new java.awt.Component[] {lbAddrWord, lbAddress, lbBreaksOn, lbProject, lbSymbol}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        pSettingsLayout.setVerticalGroup(
            pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pSettingsLayout.createSequentialGroup()
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jComboBoxProjects, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lbProject))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(tfSymbolName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lbSymbol)
                    .add(DynamicSymbols, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(tfAddress, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1)
                    .add(lbAddress))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jCBEnRangeBP)
                    .add(jTextFieldEndAddr, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2)
                    .add(jLabel3))
                .add(9, 9, 9)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jcbWordAddrOption, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lbAddrWord, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(8, 8, 8)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lbBreaksOn)
                    .add(cbBreaksOn, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(tfBreaksOnValue, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lbValue)
                    .add(lbValueRadix))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jTextFieldDataValueMask, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabelDataValueMask)
                    .add(jLabelDataValuMaskExplaination))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jComboBoxPanelSelect, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4))
                .addContainerGap(4, Short.MAX_VALUE))
        );

        tfAddress.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.tfAddress.AccessibleContext.accessibleName")); // NOI18N
        tfSymbolName.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.tfSymbolName.AccessibleContext.accessibleName")); // NOI18N
        jComboBoxProjects.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.jComboBoxProjects.AccessibleContext.accessibleName")); // NOI18N

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(pSettings, gridBagConstraints);

        // Three rows, one per condition panel; the constructor lowers the row count to the number
        // of panels actually added.
        pConditions.setLayout(new java.awt.GridLayout(3, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(pConditions, gridBagConstraints);

        pActions.setEnabled(false);
        pActions.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(pActions, gridBagConstraints);

        pComplexButtons.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(pComplexButtons, gridBagConstraints);

        lbRange.setText(org.openide.util.NbBundle.getMessage(DataBreakpointPanel.class, "DataBreakpointPanel.lbRange.text")); // NOI18N
        add(lbRange, new java.awt.GridBagConstraints());
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Fires for both the deselected and the selected item when the breaks-on choice changes;
     * re-evaluates which value and mask controls are visible and re-lays out the form because rows
     * appear or vanish.
     */
    private void cbBreaksOnItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cbBreaksOnItemStateChanged
        int t = cbBreaksOn.getSelectedIndex();
        setVisibleBreakOnValue();
        setVisibleDataValueMask();
        revalidate();
        repaint();
    }//GEN-LAST:event_cbBreaksOnItemStateChanged

    private void tfAddressActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfAddressActionPerformed
    }//GEN-LAST:event_tfAddressActionPerformed

    private void cbBreaksOnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbBreaksOnActionPerformed
    }//GEN-LAST:event_cbBreaksOnActionPerformed

    /**
     * Enter in the symbol field resolves the name. The event's action command holds the text as
     * typed, which is used to restore the field after a failed lookup has cleared it.
     */
    private void tfSymbolNameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfSymbolNameActionPerformed
        Object obj = evt.getSource();
        String name = evt.getActionCommand();
        if (obj instanceof javax.swing.JTextField) {
            if (!processSymbolInformation(tfSymbolName, tfAddress)) {
                tfSymbolName.setText(name);
                tfSymbolName.setForeground(Color.RED);
                tfSymbolName.setToolTipText(NbBundle.getMessage(DataBreakpointImpl.class,
                                                                "Formatted_CTL_DataBreakpointDialog_Resolve_SymbolName",
                                                                "'" + name + "'"));
            }
        }
}//GEN-LAST:event_tfSymbolNameActionPerformed

/**
 * Finds the first open project whose display name equals the given name exactly; returns null for
 * a null name or when no open project matches. Every method that needs the project behind the
 * combo's label goes through here.
 */
private static Project getProjectFromName( String project )
{
    ProjectInformation prjInfo;
    if( project != null)
    {
        for (Project p : OpenProjects.getDefault().getOpenProjects()) {
            prjInfo = p.getLookup().lookup(ProjectInformation.class);
            if (project.compareTo(prjInfo.getDisplayName()) == 0) {
                return (p);
            }
        }
    }
    return(null);
}

/**
 * Finds the open project owning the breakpoint: the breakpoint maps project directory paths to
 * control point UUIDs, and the first open project whose directory path is a key wins. Returns null
 * for a null breakpoint, an empty map or no open match.
 */
private static Project getProjectOwner (MdbBreakpoint b) {
    if( b != null) {
        Map<String, UUID>map = b.getProjectToControlPointMap();
        if( map.isEmpty() == false) {
            for (Project p : OpenProjects.getDefault().getOpenProjects()) {
                if( map.containsKey(p.getProjectDirectory().getPath())) {
                    return(p);
                }
            }
        }
    }
    return(null);
}

/**
 * Hides the word-address combo and its label and returns false whatever the arguments are; the
 * assertion requires an assembly when assertions are enabled.
 */
private boolean updateByteAddressComboBox(int varSize, long baseAddress, String prevAddr, Assembly assembly) {
        assert (assembly != null);
        jcbWordAddrOption.setEnabled(false);
        jcbWordAddrOption.setVisible(false);
        lbAddrWord.setVisible(false);
        return(false);
}

/**
 * Builds a zero-padded hex format for the selected project, two hex digits per unit of the
 * data-memory word width. Example: width 2 gives 4 digits and the format "0x%04X", so 26 prints as
 * "0x001A"; with no usable project the width is 1 and the format is "0x%02X".
 */
private String makeHexFormatString()
{
    int digits;
    int wordBytes;
    long wordSize = 0;

    Project proj = getProjectFromName((String) jComboBoxProjects.getSelectedItem());
    wordSize = getSelectedDataMemoryWordWidth(proj);
    wordBytes = (int)wordSize * 2;
    digits = wordBytes;
    // The doubled percent sign survives formatting as a literal %, so only the digit count is
    // filled in here.
    return(String.format("0x%%0%sX", (long)digits));
}

/**
 * Returns the file-register word size of the project's device, or 1 when the project is null, is
 * not a MakeProject, or has no assembly provider or assembly.
 */
private long getSelectedDataMemoryWordWidth(Project proj) {
    xPIC device;
    Assembly assembly = null;
    long wordSize = 1;
    
    if( proj != null )
    {
        RegisterViewProvider regProv = null;
        SymbolViewProvider symProv = null;
        AssemblyProvider assemblyProv;
        device = null;
        if (proj != null && proj instanceof MakeProject) {
            assemblyProv = proj.getLookup().lookup(AssemblyProvider.class);
            if (assemblyProv != null) {
                assembly = assemblyProv.getAssembly();
                if (assembly != null) {
                    device = assembly.GetDevice();
                    wordSize = device.getMemTraits().getFileRegsWordTraits().getWordSize();
                    return(wordSize);
                }
            }
        }
    }
    return (1);
}

/**
 * Resolves the name in Name for the selected project and writes the result into both fields. It
 * first asks the assembly's symbol view; only if that throws does it look for a special function
 * register of that name. Once a project is found both fields are cleared before the lookup, so a
 * false return from there on leaves them empty and the caller must restore what it needs.
 */
private boolean processSymbolInformation(JTextField Name, JTextField Address) { 
    RegisterViewProvider regProv = null;
        SymbolViewProvider symProv = null;
    Assembly assembly = null;
    xPIC device;
    String addr = "";            
    String hexFormat;
    String expr;
    expr = Name.getText();

    Project proj = getProjectFromName((String)jComboBoxProjects.getSelectedItem());
    if( proj != null)
    {
        AssemblyProvider assemblyProv;
        device = null;
        if (proj != null && proj instanceof MakeProject) {
            assemblyProv = proj.getLookup().lookup(AssemblyProvider.class);
            if (assemblyProv != null) {
                assembly = assemblyProv.getAssembly();
                if (assembly != null) {
                    symProv = assembly.getLookup().lookup(SymbolViewProvider.class);
                    regProv = assembly.getLookup().lookup(RegisterViewProvider.class);
                    device = assembly.GetDevice();
                }
            }
        }
        // Clear the fields, then fill them from the resolved symbol or register
        String cached_expr = Address.getText();
        // Cleared first so that a failed lookup never leaves an old address next to a new name.
        Name.setText("");           // Symbol
        Address.setText("");        // Address
        Name.setToolTipText("");
        SymbolInfo symInf = null;
        try {
            // No symbol provider, or resolve returning null, counts as not found and returns false
            // at once; the register fallback is reached only when resolve throws.
            symInf = (symProv != null) ? symProv.resolve(expr, 0, false) : null;  

            if( symInf == null) {
                return(false);
            }
            Name.setText(expr);
            Name.setToolTipText(expr);
            // The symbol view's address text is used as it comes, without the panel's hex width.
            Address.setText(symInf.getViewAddress());
            return(true);
        } catch (SymbolViewException ex) {
            if (regProv != null) {
                // Look for a register with SFR_symbol (expr)
                SFRegisters registers = regProv.getInitializedRegisters(true);
                SFRegister reg = registers.FindName(expr);
                if (reg != null) {
                    // Register addresses are padded to as many hex digits as the register has
                    // bytes. Example: a 2-byte register at 0x20 gives the format "0x%02X" and the
                    // text "0x20".
                    hexFormat = String.format("0x%%0%sX", reg.getByteLen());
                    addr = String.format(hexFormat, reg.getAddress());
                    Name.setText(reg.getName());
                    Name.setToolTipText(reg.getName());
                    Address.setText(addr);
                    return(true);
                }
            }
            return(false);
        }
    }
    return(false);
}

/**
 * The button's action command chooses the behaviour. With the select command it shows a modal list
 * of the selected project's symbols; after OK the chosen name and address fill the fields and are
 * resolved again, which replaces the address with the resolver's result when the name resolves.
 */
private void DynamicSymbolsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DynamicSymbolsActionPerformed
        Assembly assembly = null;
        Project proj = getProjectFromName((String)jComboBoxProjects.getSelectedItem());

    if( evt.getActionCommand().compareTo(BTN_EVALUATE_SYMBOL_COMMAND) == 0) {
        
    }
    else if( evt.getActionCommand().compareTo(BTN_SELECT_SYMBOL_COMMAND) == 0) {
        ResourceBundle bundle = NbBundle.getBundle(DataBreakpointPanel.class);
        MdbSymbolSelectionSupport wp = new MdbSymbolSelectionSupport("");
        JComponent panel = wp.getSymbolListControl(proj);
        DialogDescriptor dd = new DialogDescriptor(
            panel,
            bundle.getString("CTL_DataBreakpointDialog_Title"),
            true,
            DialogDescriptor.OK_CANCEL_OPTION,
            null,
            DialogDescriptor.DEFAULT_ALIGN,
            new HelpCtx("debug.add.watch"),
            null);

        Dialog dialog = DialogDisplayer.getDefault ().createDialog (dd);
        dialog.setResizable (true);
        // The dialog is modal, so setVisible returns only after it closes and the descriptor's
        // value is final when read below.
        dialog.setVisible(true);
        dialog.dispose ();

        if (dd.getValue() != DialogDescriptor.OK_OPTION) {
            return;
        }

        MdbSymbolSelectionSupport.symbolSelectionInfo selectedSymbol = wp.getSelectedSymbolInfoObject();
        String expr = selectedSymbol.symbolName;
        String addr = selectedSymbol.symbolAddress;

        // A blank selection leaves the fields as they were.
        if( expr == null || expr.trim().length() == 0 ) {
            return;
        }

        tfSymbolName.setText(expr);
        tfAddress.setText(addr);
        processSymbolInformation(tfSymbolName, tfAddress);
    }
}//GEN-LAST:event_DynamicSymbolsActionPerformed

private void jComboBoxProjectsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxProjectsActionPerformed
    // Let the itemstatechanged method do all the work
}//GEN-LAST:event_jComboBoxProjectsActionPerformed

/**
 * Reacts only to a SELECTED event from the named project combo while its popup is open, so only a
 * user's pick counts and the constructor's own setSelectedIndex calls do not reset the form. A new
 * project reloads capabilities and access-type choices and clears the symbol and address, which
 * belonged to the old project.
 */
private void jComboBoxProjectsItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jComboBoxProjectsItemStateChanged
    Project proj;
    JComboBox cb = (JComboBox) evt.getSource();

    if (evt.getStateChange() == ItemEvent.SELECTED)
    {
        if( cb.getName().compareTo("ProjectComboBox") == 0) {
            if( cb.isPopupVisible() ) {
                proj = getProjectFromName((String) cb.getSelectedItem());
                if (proj != null) {
// Update the breakpoint record to identify any new project selection changes
                    BreakpointEnvironment.setUserSelectedProject(this, proj);
                    initProjectDependentObjects();
// Reset some stuff related to the newly selected project
                    initBreaksOnTypeChoices(breakpoint);
                    setVisibleBreakOnValue();
                    setVisibleDataValueMask();
// Reset and address symbol information
                    tfAddress.setText("");
                    tfSymbolName.setText("");
                }
            }
        }
    }
}//GEN-LAST:event_jComboBoxProjectsItemStateChanged

/**
 * Copies the chosen word-address entry into the address field; does nothing when no entry is
 * selected.
 */
private void jcbWordAddrOptionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbWordAddrOptionActionPerformed
    JComboBox combo = (JComboBox)evt.getSource();

    if (combo != null && combo.getSelectedIndex() >= 0 ) {	
            tfAddress.setText(combo.getSelectedItem().toString());
            return;
    }
}//GEN-LAST:event_jcbWordAddrOptionActionPerformed

    private void tfBreaksOnValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfBreaksOnValueActionPerformed
    }//GEN-LAST:event_tfBreaksOnValueActionPerformed

    /**
     * Any typed character other than newline or carriage return turns a red, unresolved name back
     * to black; Enter is left to the action handler, which resolves the name and may paint it red
     * again.
     */
    private void tfSymbolNameKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tfSymbolNameKeyTyped
        if (evt.getKeyChar() != '\n' && evt.getKeyChar() != '\r') {
            tfSymbolName.setForeground(Color.BLACK);
        }
    }//GEN-LAST:event_tfSymbolNameKeyTyped

    /**
     * Switches between single-address and range entry; unchecking clears the end address so that
     * checking again starts from an empty field.
     */
    private void jCBEnRangeBPActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCBEnRangeBPActionPerformed
        if (jCBEnRangeBP.isSelected()) {
            jTextFieldEndAddr.setEnabled(true);
            // Make the address label look different ("Address Start")
            lbAddress.setText( NbBundle.getBundle(AddressBreakpointPanel.class).getString("AddressStart"));
        }
        else
        {
            jTextFieldEndAddr.setEnabled(false);
            jTextFieldEndAddr.setText("");
            // Make the address label look different ("Address")
            lbAddress.setText( NbBundle.getBundle(AddressBreakpointPanel.class).getString("Address"));
        }
    }//GEN-LAST:event_jCBEnRangeBPActionPerformed

    /**
     * Maps the selected label back to the panel enum; the labels come from the same bundle strings
     * the constructor added, so string equality identifies them.
     */
    private void jComboBoxPanelSelectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxPanelSelectActionPerformed
        String Selection = jComboBoxPanelSelect.getSelectedItem().toString();
        
        if (Selection.equals(EitherPanelStr)){
            panel = MdbBreakpoint.PanelBreakContext.EitherPanel; 
        } else if (Selection.equals(PanelOneStr)) {
            panel = MdbBreakpoint.PanelBreakContext.PanelOne; 
        } else if (Selection.equals(PanelTwoStr)) {
            panel = MdbBreakpoint.PanelBreakContext.PanelTwo; 
        } 
    }//GEN-LAST:event_jComboBoxPanelSelectActionPerformed
    /**
     * Runs when the dialog is confirmed; true accepts it. The steps are field checks in
     * validateMsg, the condition panels' own checks, parsing of the hex fields, validating and
     * writing a control point through a writable store, then copying the values into the
     * breakpoint and either reusing an equal existing breakpoint or registering this one. Failed
     * checks show a message and focus the field concerned where there is one.
     */
    @Override
    public boolean ok() {

        String msg = validateMsg();
        if (msg != null) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg));
            return false;
        }
        if  (passCountPanel.ok() != true) {
            return(false);
        }
        if( triggerOutPanel != null) {
            if  (triggerOutPanel.ok() != true) {
                return(false);
            }
        }
        if( intContextPanel != null) {
            if  (intContextPanel.ok() != true) {
                return(false);
            }
        }
        // Hex text becomes a decimal string for storage. Example: "1A" gets the prefix, giving
        // "0x1A", and is stored as "26".
        String strAddressHex = tfAddress.getText().trim();
        String strAddress;
        
        try {
        if( !strAddressHex.contains("0x") )
        {
            strAddressHex = "0x" + strAddressHex;
        }
        strAddress = Long.toString(Long.decode(strAddressHex).longValue());
        } catch( NumberFormatException ex )
        {
            // Not reached for the address field, which validateMsg has checked.
            strAddress = "0x00";
        }

        String strEndAddress = "";
        // The end address is read only while the range box is checked; otherwise it stays an empty
        // string.
        if( jCBEnRangeBP.isSelected() == true)
        {
            String strEndAddressHex = jTextFieldEndAddr.getText().trim();
            try {
            if( !strEndAddressHex.contains("0x") )
            {
                strEndAddressHex = "0x" + strEndAddressHex;
            }
            strEndAddress = Long.toString(Long.decode(strEndAddressHex).longValue());
            } catch( NumberFormatException ex )
            {
                strEndAddress = "0x00";
            }
        }

        // With no access-type support the type is stored empty; otherwise the chosen label itself
        // becomes the stored type.
        String strBreaksOnType = null;
        if (enumAccessTypesSupported == EmulationCapabilities.AccessTypesSupported.NONE) {
            strBreaksOnType = STR_NULL;
        } else {
            strBreaksOnType = cbBreaksOn.getSelectedItem().toString();
        }
        // The value is read even when its field is hidden; it is used only for a Specific type,
        // text that is not hex becomes 0, and intValue keeps only the low 32 bits.
        String strBreaksOnValue = tfBreaksOnValue.getText().trim();
        if (!strBreaksOnValue.contains("0x")) {
            strBreaksOnValue = "0x" + strBreaksOnValue;
        }
        int nBreaksOnValue = 0;
        try {
            nBreaksOnValue = Long.decode(strBreaksOnValue).intValue();
        } catch (NumberFormatException ex) {
            nBreaksOnValue = 0;
        }
        // validateMsg has already required the mask to parse and to lie from 0 to 0xFF before ok()
        // gets here.
        String strBreakValueMask = jTextFieldDataValueMask.getText().trim();
        if (!strBreakValueMask.contains("0x")) {
            strBreakValueMask = "0x" + strBreakValueMask;
        }
        int nBreakValueMask = 0xFF;
        try {
            nBreakValueMask = Long.decode(strBreakValueMask).intValue();
        } catch (NumberFormatException ex) {
            nBreakValueMask = 0xFF;
        }

        // A scratch breakpoint carries the parsed values through the control point checks, so the
        // real breakpoint's address and type change only after all of them pass; its access type,
        // match flag, data width and bus are read back through its getters after the type label is
        // set.
        DataBreakpoint dummyBreakpoint = createBreakpoint();
        dummyBreakpoint.setAddress(strAddress);
        dummyBreakpoint.setBreaksOnType(strBreaksOnType);
        if (strBreaksOnType.contains("Specific")) {
            dummyBreakpoint.setBreaksOnValue(nBreaksOnValue);
        } else {
            dummyBreakpoint.setBreaksOnValue(0);
        }
        dummyBreakpoint.setDataValueMask(nBreakValueMask);
        if( jCBEnRangeBP.isSelected() == true ) {
            dummyBreakpoint.setIsRangeBP(true);
            dummyBreakpoint.setEndAddress(strEndAddress);
        }
        // Validate all the fields of the tfAddress panel
        WritableControlPoint wcp = null;
        WritableControlPointStore wcps = null;
        UUID updatedCPMUUID = null;
        
        // The panel choice is written to the real breakpoint directly, ahead of the control point
        // checks.
        if (emulCap.getBreakpointPanelSelectSupported() == true) {
            breakpoint.setBreakPanel(panel);
        }
        try {
            wcp = null;
            // Every exit after this point passes through the finally block, which hands the store
            // back unless it has already been committed.
            wcps = cpm.getWritableControlPointStore();
            // A new breakpoint always asks for a fresh control point; an edit looks up the control
            // point recorded for the active project and falls back to a fresh one when none is
            // recorded.
            if( createBreakpoint == true )
            {
                wcp = wcps.getNewControlPoint();
            }
            else {
                wcp = wcps.getWritableControlPoint(breakpoint.getProjectControlUUIDInfo(BreakpointEnvironment.getActiveProjectUUID()));
            }
            if (wcp == null) {
                wcp = wcps.getNewControlPoint();
            }
            if( wcp == null) {
                // No control point is available; return false to leave the
                // dialog active.
                return(false);
            }
            // Kept so the breakpoint's project-to-control-point map can point at this control
            // point after the commit.
            updatedCPMUUID = wcp.getUUID();
            wcp.setBreakType(ControlPoint.BreakType.DATA);
            // Each setting is first checked by the control point's validator and only then
            // applied; failWarning shows the reason and the method returns false on any failure.
            // Addresses are turned back into numbers from the decimal strings held by the scratch
            // breakpoint.
            if( failWarning(wcp.validateNewBreakAddress (Long.valueOf(dummyBreakpoint.getAddress()) )))
            {
                tfAddress.requestFocusInWindow();
                tfAddress.selectAll();
                return(false);
            }
            if( tfSymbolName.getText().isEmpty() == false)
            {
                wcp.setSymbolName(tfSymbolName.getText());
            }
            // A range validates the end address as well and sets start, end and the range flag
            // instead of a single break address.
            if( dummyBreakpoint.isRangeBP == true)
            {
                if( failWarning(wcp.validateNewBreakAddress (Long.valueOf(dummyBreakpoint.getEndAddress()) )))
                {
                    jTextFieldEndAddr.requestFocusInWindow();
                    jTextFieldEndAddr.selectAll();
                    return(false);
                }
                wcp.setBreakOnRangeStartAddress(Long.valueOf(dummyBreakpoint.getAddress()) );
                wcp.setBreakOnRangeEndAddress( Long.valueOf(dummyBreakpoint.getEndAddress()));
                wcp.setBreakOnRange(true);
            } else {
                wcp.setBreakAddress(Long.valueOf(dummyBreakpoint.getAddress()) );
            }
            if( failWarning(wcp.validateNewAccessType(dummyBreakpoint.getAccessType())))
            {
                return(false);
            }
            wcp.setAccessType(dummyBreakpoint.getAccessType() );

            if( failWarning(wcp.validateNewMatchBP(dummyBreakpoint.isBreaksOnSpecificValue())))
            {
                return(false);
            }
            wcp.setMatchBP(dummyBreakpoint.isBreaksOnSpecificValue());
            // The match value is validated and set only for Specific types; data width and bus are
            // applied only when the scratch breakpoint reports a value for them.
            if( dummyBreakpoint.isBreaksOnSpecificValue() ) {
                if( failWarning(wcp.validateNewMatch(dummyBreakpoint.getBreaksOnValue())))
                {
                    tfBreaksOnValue.requestFocusInWindow();
                    tfBreaksOnValue.selectAll();
                    return(false);
                }
                wcp.setMatch(dummyBreakpoint.getBreaksOnValue());
            }
            if( dummyBreakpoint.breakDataWidth() != null) {
                if( failWarning (wcp.validateNewDataWidth(dummyBreakpoint.breakDataWidth())))
                {
                    cbBreaksOn.requestFocusInWindow();
                    return(false);
                }
                wcp.setDataWidth(dummyBreakpoint.breakDataWidth());
            }
            if (dummyBreakpoint.breakDataBus() != null) {
                if (failWarning(wcp.validateNewDataBus(dummyBreakpoint.breakDataBus()))) {
                    cbBreaksOn.requestFocusInWindow();
                    return (false);
                }
                wcp.setDataBus(dummyBreakpoint.breakDataBus());
            }
            // Committing hands the finished control point back to the mediator in one step.
            if( cpm != null  &&  wcps != null ) {
                cpm.commitAndReleaseWritableControlPointStore(wcps);
                // Empty the cpm to prevent the finally clause from
                // performing the releaseWritableControlPointStore() redundantly
                cpm = null;
            }
        } catch (Exception ex) {
            // Any exception from the store or the control point ends ok() with false after
            // logging; the finally block still releases the store.
            m_logger.logp(Level.INFO, this.getClass().getName(), "ok()", "\n*** Unexpected condition! Unable to get WritableControlPointStore object ***\n");
            ex.printStackTrace();
            return (false);
        } finally
        {
            if( cpm != null  &&  wcps != null ) {
                cpm.releaseWritableControlPointStore(wcps);
            }
        }

        // The real breakpoint is updated only after a successful commit. An empty symbol field
        // leaves the previous symbol in place.
        if( tfSymbolName.getText().isEmpty() == false ) {
            breakpoint.setSymbol(tfSymbolName.getText());
        }
        breakpoint.setAddress(strAddress);
        breakpoint.setBreaksOnType(strBreaksOnType);
        if( dummyBreakpoint.isRangeBP == true ) {
            breakpoint.setEndAddress(strEndAddress);
            breakpoint.setIsRangeBP(true);
        }
        else
        {
            breakpoint.setIsRangeBP(false);
        }
        if (strBreaksOnType.contains("Specific")) {
            breakpoint.setBreaksOnValue(nBreaksOnValue);
        } else {
            breakpoint.setBreaksOnValue(0);
        }
        breakpoint.setDataValueMask(nBreakValueMask);

        // The print text uses the hex address as entered, with the 0x prefix added when it was
        // missing.
        breakpoint.setPrintText(NbBundle.getMessage(AddressBreakpointPanel.class,
                "CTL_Data_Breakpoint_Print_Text", strAddressHex));

        // determine whether or not a new breakpoint must be created
        DebuggerManager dm = DebuggerManager.getDebuggerManager();
        // Looks for an existing data breakpoint with the same address, the same type, a Specific
        // type with the same value, and equal delay and pass counts; types without "Specific"
        // never match here. On a match a disabled one other than this breakpoint is re-enabled,
        // its control point map is updated, and nothing new is added.
        Breakpoint[] bs  = dm.getBreakpoints();
        int k = bs.length;
        for (int i = 0; i < k; i++) {
            if( bs[i] instanceof DataBreakpoint) 
            {
                DataBreakpoint db = (DataBreakpoint)bs[i]; 
                if (   breakpoint.getAddress().equals(db.getAddress()) 
                    && breakpoint.getBreaksOnType().equals(db.getBreaksOnType()) 
                    && ((breakpoint.getBreaksOnType().contains( "Specific" ))
                    &&  (breakpoint.getBreaksOnValue() == db.getBreaksOnValue()))
                    && breakpoint.getDelayCount() == db.getDelayCount() 
                    && breakpoint.getPassCount() == db.getPassCount() ) {
                    if (!db.isEnabled() && db != breakpoint) {
                        bs[i].enable();
                    }
                    if(updatedCPMUUID != null) {
                        updateProjectControlUUID(db, updatedCPMUUID );
                    }
                    return(true);
                }
            }
        }
        // A new breakpoint with no match is mapped to its control point and registered with the
        // debugger manager; an edited one is not added again.
        if( createBreakpoint ) {
            updateProjectControlUUID(breakpoint, updatedCPMUUID );
        
            dm.addBreakpoint(breakpoint);
        }
        return(true);
    }
    /**
     * Records uuid under the selected project's directory path in the breakpoint's
     * project-to-control-point map, the same key getProjectOwner searches for; returns false when
     * the path is null or empty.
     */
    private boolean updateProjectControlUUID(DataBreakpoint bp, UUID uuid )
    {
        Project proj = getProjectFromName((String)jComboBoxProjects.getSelectedItem());
        String projID = proj.getProjectDirectory().getPath();
        if( projID != null && projID.isEmpty() == false )
        {
            ((MdbBreakpoint)bp).setProjectControlUUIDInfo(projID, uuid);
            return(true);
        }
        return(false);
    }

    /**
     * Always lets the dialog close; control points are written only by ok().
     */
    @Override
    public boolean cancel() {
        return true;
    }

    /**
     * Checks the fields in a fixed order and returns the message for the first problem, after
     * focusing the field concerned, or null when all pass. Order: an address or a resolvable
     * symbol, the end address when a range is on, a value for a Specific type, the hex form of the
     * address, then the mask.
     */
    private String validateMsg() {
        long endAddress = 0;

        String strAddressHex = tfAddress.getText().trim();
        String strEndAddressHex = jTextFieldEndAddr.getText().trim();

        String strBreaksOnType = cbBreaksOn.getSelectedItem() != null ? cbBreaksOn.getSelectedItem().toString() : STR_NULL;
        String strBreaksOnValue = tfBreaksOnValue.getText().trim();
        String strDataValueMask = jTextFieldDataValueMask.getText().trim();

        // A symbol typed without Enter is resolved here, as Enter or Select Symbol would, and
        // fills the address.
        if (strAddressHex.length() == 0 && !processSymbolInformation(tfSymbolName, tfAddress)) {
            // Reached only when no address was typed and the symbol does not resolve; a resolved
            // symbol has filled tfAddress while strAddressHex stays empty, so the hex check below
            // is skipped and ok() reads the filled field itself.
            tfAddress.requestFocusInWindow();
            tfAddress.selectAll();
            return NbBundle.getBundle(DataBreakpointPanel.class).getString("MSG_No_Address_Name_Spec");
        } else if (jCBEnRangeBP.isSelected() && strEndAddressHex.length() == 0) {
            jTextFieldEndAddr.requestFocusInWindow();
            jTextFieldEndAddr.selectAll();
            return NbBundle.getBundle(AddressBreakpointPanel.class).getString("MSG_No_Address_Name_Spec");
        } else if (strBreaksOnType.contains("Specific") && strBreaksOnValue.length() == 0) {
            tfBreaksOnValue.requestFocusInWindow();
            tfBreaksOnValue.selectAll();
            return NbBundle.getBundle(DataBreakpointPanel.class).getString("MSG_No_Specific_Break_On_Value_Spec");
        }
        // an address ok() can't read as hex gets the message here
        try {
            // Uses the same prefixing as ok(), so any address ok() would fail to decode is
            // reported here instead.
            if (strAddressHex.length() != 0) {
                Long.decode(strAddressHex.contains("0x") ? strAddressHex : "0x" + strAddressHex);
            }
        } catch (NumberFormatException ex) {
            tfAddress.requestFocusInWindow();
            tfAddress.selectAll();
            return NbBundle.getBundle(DataBreakpointPanel.class).getString("MSG_Non_Hex_Data_Address");
        }

        boolean Error = false;

        int nBreakValueMask = 0xFF;

        // The mask must be present, parse as hex and lie from 0 to 0xFF. Example: "0F" passes as
        // 15, "1FF" is 511 and is rejected, and an empty field is rejected.
        if (strDataValueMask.length() == 0) {
            Error = true;
        } else {
            if (!strDataValueMask.contains("0x")) {
                strDataValueMask = "0x" + strDataValueMask;
            }
            try {
                nBreakValueMask = Long.decode(strDataValueMask).intValue();
            } catch (NumberFormatException ex) {
                Error = true;
                nBreakValueMask = 0xFF;
            }
        }

        if ((nBreakValueMask < 0) || (nBreakValueMask > 0xFF) || Error) {

            jTextFieldDataValueMask.requestFocusInWindow();
            jTextFieldDataValueMask.selectAll();
            return NbBundle.getBundle(DataBreakpointPanel.class).getString("MSG_Incorrect_Data_Value_Mask");
        }

        return null;
    }

    private void loadSymbols()
    {
    }

    /**
     * Returns true for any fail type other than NO_FAIL, after showing the exception's message for
     * that type in a dialog; the exception is built only to obtain that text and is not thrown.
     */
    private boolean failWarning(ControlPointMediatorException.FailType ft){
        boolean failure = ft != ControlPointMediatorException.FailType.NO_FAIL;
        if(failure){
        ControlPointMediatorException e = new ControlPointMediatorException(ft);
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(e.getMessage()));
        }
        return failure;
    }

    /**
     * Adds separate read and write labels under three flags: bus support adds X and Y bus
     * variants, with the Y bus offering reads only; value matching adds Specific entries; width
     * support splits those into Byte and Word. Without matching, the width flag changes nothing.
     * Example: bus and matching without width give six labels.
     */
    private void addReadWriteChoicess() {
        boolean bMatch = emulCap.getMatchBPsSupported();
        boolean bBus = emulCap.getBusSpecificBreaksSupported();
        boolean bWidth = emulCap.getDataWidthSpecificBreaksSupported();
        if (bBus && bMatch && bWidth) {
            strBreaksOnTypeChoices.add("Read (X Bus)");
            strBreaksOnTypeChoices.add("Read Specific Byte (X Bus)");
            strBreaksOnTypeChoices.add("Read Specific Word (X Bus)");
            strBreaksOnTypeChoices.add("Write (X Bus)");
            strBreaksOnTypeChoices.add("Write Specific Byte (X Bus)");
            strBreaksOnTypeChoices.add("Write Specific Word (X Bus)");
            strBreaksOnTypeChoices.add("Read (Y Bus)");
            strBreaksOnTypeChoices.add("Read Specific Word (Y Bus)");
        } else if (bBus && bMatch && !bWidth) {
            strBreaksOnTypeChoices.add("Read (X Bus)");
            strBreaksOnTypeChoices.add("Read Specific Value (X Bus)");
            strBreaksOnTypeChoices.add("Write (X Bus)");
            strBreaksOnTypeChoices.add("Write Specific Value (X Bus)");
            strBreaksOnTypeChoices.add("Read (Y Bus)");
            strBreaksOnTypeChoices.add("Read Specific Value (Y Bus)");
        } else if (bBus && !bMatch && bWidth) {
            strBreaksOnTypeChoices.add("Read (X Bus)");
            strBreaksOnTypeChoices.add("Write (X Bus)");
            strBreaksOnTypeChoices.add("Read (Y Bus)");
        } else if (bBus && !bMatch && !bWidth) {
            strBreaksOnTypeChoices.add("Read (X Bus)");
            strBreaksOnTypeChoices.add("Write (X Bus)");
            strBreaksOnTypeChoices.add("Read (Y Bus)");
        } else if (!bBus && bMatch && bWidth) {
            strBreaksOnTypeChoices.add("Read");
            strBreaksOnTypeChoices.add("Read Specific Byte");
            strBreaksOnTypeChoices.add("Read Specific Word");
            strBreaksOnTypeChoices.add("Write");
            strBreaksOnTypeChoices.add("Write Specific Byte");
            strBreaksOnTypeChoices.add("Write Specific Word");
        } else if (!bBus && bMatch && !bWidth) {
            strBreaksOnTypeChoices.add("Read");
            strBreaksOnTypeChoices.add("Read Specific Value");
            strBreaksOnTypeChoices.add("Write");
            strBreaksOnTypeChoices.add("Write Specific Value");
        } else if (!bBus && !bMatch && bWidth) {
            strBreaksOnTypeChoices.add("Read");
            strBreaksOnTypeChoices.add("Write");
        } else if (!bBus && !bMatch && !bWidth) {
            strBreaksOnTypeChoices.add("Read");
            strBreaksOnTypeChoices.add("Write");
        }
    } // private void addReadWriteChoicess() 

    /**
     * Adds the combined read-or-write labels under the same three flags; they are appended after
     * the separate read and write labels when the tool supports breaking on either access.
     */
    private void addReadOrWriteChoices() {
        boolean bMatch = emulCap.getMatchBPsSupported();
        boolean bBus = emulCap.getBusSpecificBreaksSupported();
        boolean bWidth = emulCap.getDataWidthSpecificBreaksSupported();
        if (bBus && bMatch && bWidth) {
            strBreaksOnTypeChoices.add("Read or Write (X Bus)");
            strBreaksOnTypeChoices.add("Read or Write Specific Byte (X Bus)");
            strBreaksOnTypeChoices.add("Read or Write Specific Word (X Bus)");
            strBreaksOnTypeChoices.add("Read or Write (Y Bus)");
            strBreaksOnTypeChoices.add("Read or Write Specific Word (Y Bus)");
        } else if (bBus && bMatch && !bWidth) {
            strBreaksOnTypeChoices.add("Read or Write (X Bus)");
            strBreaksOnTypeChoices.add("Read or Write Specific Value (X Bus)");
            strBreaksOnTypeChoices.add("Read or Write (Y Bus)");
            strBreaksOnTypeChoices.add("Read or Write Specific Value (Y Bus)");
        } else if (bBus && !bMatch && bWidth) {
            strBreaksOnTypeChoices.add("Read or Write (X Bus)");
            strBreaksOnTypeChoices.add("Read or Write (Y Bus)");
        } else if (bBus && !bMatch && !bWidth) {
            strBreaksOnTypeChoices.add("Read or Write (X Bus)");
            strBreaksOnTypeChoices.add("Read or Write (Y Bus)");
        } else if (!bBus && bMatch && bWidth) {
            strBreaksOnTypeChoices.add("Read or Write");
            strBreaksOnTypeChoices.add("Read or Write Specific Byte");
            strBreaksOnTypeChoices.add("Read or Write Specific Word");
        } else if (!bBus && bMatch && !bWidth) {
            strBreaksOnTypeChoices.add("Read or Write");
            strBreaksOnTypeChoices.add("Read or Write Specific Value");
        } else if (!bBus && !bMatch && bWidth) {
            strBreaksOnTypeChoices.add("Read or Write");
        } else if (!bBus && !bMatch && !bWidth) {
            strBreaksOnTypeChoices.add("Read or Write");
        }
    } // private void addReadOrWriteChoices() 

    /**
     * Rebuilds the breaks-on combo from the capabilities and selects the breakpoint's stored type.
     * A fresh model replaces the old one so that a project change does not add duplicates.
     * READ_OR_WRITE gives the separate labels, READ_OR_WRITE_OR_EITHER adds the combined ones too,
     * and any other value leaves the combo empty.
     */
    private void initBreaksOnTypeChoices(DataBreakpoint b) {
        boolean supported = false;
        strBreaksOnTypeChoices.clear();
        cbBreaksOn.setModel(new javax.swing.DefaultComboBoxModel<String>());
        switch (enumAccessTypesSupported) {
            case READ_OR_WRITE:
                addReadWriteChoicess();
                supported = true;
                break;
            case READ_OR_WRITE_OR_EITHER:
                addReadWriteChoicess();
                addReadOrWriteChoices();
                supported = true;
                break;
            default:
                break;
        }
        if (supported) {
            for (String s : strBreaksOnTypeChoices) {
                cbBreaksOn.addItem(s);
            }
            // If the stored label is not in the new list, the combo keeps its first label, which
            // the model selected when that label was added.
            cbBreaksOn.setSelectedItem(b.getBreaksOnType());
            try {
                // The stored value is shown in the same hex width as addresses; if formatting
                // fails the field shows 0.
                tfBreaksOnValue.setText(String.format(makeHexFormatString(), (Integer)b.getBreaksOnValue()));
            }
            catch(Exception ex)
            {
                tfBreaksOnValue.setText(STR_ZERO);
            }
        }
        // The mask is formatted even when the combo stays empty. Example: a mask of 255 with word
        // width 1 shows "0xFF".
        jTextFieldDataValueMask.setText(String.format(makeHexFormatString(), b.getDataValueMask()));
    } // private void initBreaksOnTypeChoices(DataBreakpoint b)
    
    /**
     * Leaves the range label disabled; range entry itself works through the checkbox and the
     * end-address field.
     */
    private void initAddressRange() {
        lbRange.setEnabled(false);
    }

    // Variables declaration - do not modify                     
    private javax.swing.JButton DynamicSymbols;
    /**
     * Its selected label is the type stored in the breakpoint; the substring "Specific" in it
     * drives visibility, validation and the match settings.
     */
    private javax.swing.JComboBox<String> cbBreaksOn;
    private javax.swing.JCheckBox jCBEnRangeBP;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JComboBox<String> jComboBoxPanelSelect;
    /**
     * Display names of the open projects; the selected name is how every method finds the current
     * project.
     */
    private javax.swing.JComboBox<String> jComboBoxProjects;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabelDataValuMaskExplaination;
    private javax.swing.JLabel jLabelDataValueMask;
    private javax.swing.JTextField jTextFieldDataValueMask;
    /**
     * End of an address range, enabled only while the range box is checked and read by ok() only
     * then.
     */
    private javax.swing.JTextField jTextFieldEndAddr;
    /**
     * Hidden and disabled by the constructor and by updateByteAddressComboBox.
     */
    private javax.swing.JComboBox<String> jcbWordAddrOption;
    private javax.swing.JLabel lbAddrWord;
    private javax.swing.JLabel lbAddress;
    private javax.swing.JLabel lbBreaksOn;
    private javax.swing.JLabel lbProject;
    private javax.swing.JLabel lbRange;
    private javax.swing.JLabel lbSymbol;
    private javax.swing.JLabel lbValue;
    private javax.swing.JLabel lbValueRadix;
    private javax.swing.JPanel pActions;
    private javax.swing.JPanel pComplexButtons;
    private javax.swing.JPanel pConditions;
    private javax.swing.JPanel pSettings;
    /**
     * Address as hex text, with or without the 0x prefix; ok() converts it to a decimal string
     * before storing it.
     */
    private javax.swing.JTextField tfAddress;
    private javax.swing.JTextField tfBreaksOnValue;
    private javax.swing.JTextField tfSymbolName;
    // End of variables declaration//GEN-END:variables

}
