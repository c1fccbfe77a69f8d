/*
 * Builds the advanced pin/register action page of the stimulus editor: a trigger table and a
 * condition table, each backed by its own model, with combo-box cell editors. Each trigger row
 * pairs a condition label with per-signal values and a repeat type. Each condition row gives a
 * label, a wait-until test, a timed wait and a comment. ToSCL turns every enabled trigger that has
 * a condition label into a process block that waits on that label's conditions, assigns the signal
 * values and then waits. saveSetup and loadSetup write and read the same tables as a
 * line-per-field workbook section. The constructor must run initComponents, then init, then
 * initPage, and the last table to gain focus decides which table the row operations act on.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.ui;

import com.microchip.mplab.mdbcore.simulator.scl.SCLTOKEN;
import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.CheckBoxRenderer;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.ColumnGroup;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.GrayTableCellRenderer;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.GroupableTableColumnModel;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.GroupableTableHeader;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.IntegerCellEditor;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.StringCellEditor;
import com.microchip.mplab.nbide.simdisplays.stimulus.defines.SCLSETUP;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.SCLGenerator;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.StimulusPage;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.TableOperator;
import com.microchip.mplab.nbide.simdisplays.stimulus.models.AdvCondTableModel;
import com.microchip.mplab.nbide.simdisplays.stimulus.models.AdvCondTableWhenLeftComboModel;
import com.microchip.mplab.nbide.simdisplays.stimulus.models.AdvTrigTableCondComboModel;
import com.microchip.mplab.nbide.simdisplays.stimulus.models.AdvTrigTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * In the trigger table, columns 0 to 4 are fixed (enable, condition, type, re-arm delay value and
 * unit), columns from 5 up to the second-last hold one signal each, and clicking the last column's
 * header opens the signal chooser. Every loop over signal columns therefore runs from 5 to
 * getColumnCount() - 2. The condition table has eight fixed columns, 0 to 7.
 */
public class AdvPinRegPanel extends JPanel implements TableOperator, StimulusPage, SCLGenerator {

    /**
     * Must run after initComponents has created the tables and models, and after m_pStimCtrl is
     * set, because initCondTable hands the controller to the "when left" combo model.
     */
    private void initPage() {
        initTrigTable();
        initCondTable();
    }

    /**
     * The type and delay-unit combos are created here, before setUpTrigTableNonSignalColumns
     * installs them as editors. The same combo instances are reused each time UpdateColumns
     * rebuilds the columns.
     */
    private void initTrigTable() {
        // Disable drag-and-drop, but keep listener running for popup
        GroupableTableHeader trigTableHeader = (GroupableTableHeader) trigTable.getTableHeader();
        trigTableHeader.setReorderingAllowed(false);    // disable drag and drop
        // The header still gets mouse clicks after reordering is turned off, which is how the last
        // header works as a button.
        trigTableHeader.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                JTable table = ((JTableHeader) evt.getSource()).getTable();
                TableColumnModel colModel = table.getColumnModel();

                // The index of the column whose header was clicked
                int vColIndex = colModel.getColumnIndexAtX(evt.getX());

                // Last column header opens the column chooser
                if (vColIndex == dmTrigTable.getColumnCount() - 1) {
                    openColumnChooser();
                }   // end if
            }
        });
        // Trig Types
        comboTrigTypes = new JComboBox(AdvTrigTableModel.getTriggerTypes());
        comboTrigDelayUnits = new JComboBox(AdvTrigTableModel.getTriggerDelayUnits());

        // default editors
        trigTable.setDefaultEditor(Integer.class, new IntegerCellEditor());
        // Lets the last column take up any spare width so the fixed-width columns keep their
        // sizes.
        trigTable.setAutoResizeMode(JXTable.AUTO_RESIZE_LAST_COLUMN);

        setUpTrigTableNonSignalColumns();
    }   // end private void initTrigTable() 

    /**
     * Sets up the condition table's column groups, widths and editors. The signal combo in column
     * 2 is driven by a model that must be told which row is being edited before its list is shown.
     */
    private void initCondTable() {
        GroupableTableHeader condTableHeader = (GroupableTableHeader) condTable.getTableHeader();
        condTableHeader.setReorderingAllowed(false);    // disable drag and drop
        condTableHeader.setResizingAllowed(true);

        /* Group columns */
        GroupableTableColumnModel cm = (GroupableTableColumnModel) condTable.getColumnModel();

        // Column groups only add a spanning header above the grouped columns; the cells and model
        // indexes stay the same.
        ColumnGroup g_rearm = new ColumnGroup("When Changed");
        g_rearm.add(cm.getColumn(2));   // signal
        g_rearm.add(cm.getColumn(3));   // op
        g_rearm.add(cm.getColumn(4));   // value

        cm.addColumnGroup(g_rearm);

        ColumnGroup g_wait = new ColumnGroup("Wait");
        g_wait.add(cm.getColumn(5));    // value
        g_wait.add(cm.getColumn(6));    // units
        cm.addColumnGroup(g_wait);

        // Cond When Types
        comboCondWhenTypes = new JComboBox(AdvCondTableModel.getCondWhenTypes());
        // Built from the controller, the condition model and the table, so m_pStimCtrl must
        // already be set.
        dmCondTableWhenLeftComboModel = new AdvCondTableWhenLeftComboModel(m_pStimCtrl, dmCondTable, condTable);
        dmCondTable.setWhenLeftComboModel(dmCondTableWhenLeftComboModel);  // cyclic dependency!
        // default editors
        condTable.setDefaultEditor(String.class, new StringCellEditor());
        condTable.setDefaultEditor(Integer.class, new IntegerCellEditor());
        // Auto-resize is off while the widths below are set, and it is switched to last-column
        // mode at the end of this method.
        condTable.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);

        TableColumnModel model = condTable.getColumnModel();

        // col 0: CondLabel
        TableColumn col = model.getColumn(0);
        col.setPreferredWidth(60);
        col.setMaxWidth(60);
        col.setResizable(false);
        col.setCellRenderer(new GrayTableCellRenderer());

        // col 1: When Type
        col = model.getColumn(1);   // 50
        col.setPreferredWidth(50);
        col.setResizable(true);
        // Track the edited row so the "when left" combo knows which signals to offer
        comboCondWhenTypes.addMouseListener(new MouseInputAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // While the combo is open as a cell editor it sits inside the table, so its
                // location is in table coordinates and rowAtPoint gives the row being edited.
                curCondRow = condTable.rowAtPoint(evt.getComponent().getLocation());
                dmCondTableWhenLeftComboModel.setCurRow(curCondRow);
            }
        });
        JButton arrowButton = getButtonSubComponent(comboCondWhenTypes);
        if (arrowButton != null) {
            arrowButton.addMouseListener(new MouseInputAdapter() {
                @Override
                public void mousePressed(MouseEvent evt) {
                    // The arrow button's location is relative to its combo, so the combo's
                    // (parent's) location is used to find the table row.
                    curCondRow = condTable.rowAtPoint(evt.getComponent().getParent().getLocation());
                    dmCondTableWhenLeftComboModel.setCurRow(curCondRow);
                }
            });
        }   // end if
        // DefaultCellEditor commits the chosen item to the model when editing stops.
        col.setCellEditor(new DefaultCellEditor(comboCondWhenTypes));

        // col 2: When Left
        col = model.getColumn(2);
        col.setPreferredWidth(150);
        col.setResizable(true);
        // This combo shares dmCondTableWhenLeftComboModel with the listeners above, so the row
        // they record decides which items the list offers.
        comboCondWhenLefts = new JComboBox(dmCondTableWhenLeftComboModel);
        comboCondWhenLefts.addMouseListener(new MouseInputAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                curCondRow = condTable.rowAtPoint(evt.getComponent().getLocation());
                dmCondTableWhenLeftComboModel.setCurRow(curCondRow);
            }
        });
        arrowButton = getButtonSubComponent(comboCondWhenLefts);
        if (arrowButton != null) {
            arrowButton.addMouseListener(new MouseInputAdapter() {
                @Override
                public void mousePressed(MouseEvent evt) {
                    curCondRow = condTable.rowAtPoint(evt.getComponent().getParent().getLocation());
                    dmCondTableWhenLeftComboModel.setCurRow(curCondRow);
                }
            });
        }   // end if
        // The same row-tracking listeners as column 1 are used, because a click on either the
        // combo body or its arrow can open the list first.
        col.setCellEditor(new DefaultCellEditor(comboCondWhenLefts));

        // col 3: When Op
        col = model.getColumn(3);
        col.setPreferredWidth(30);
        col.setMaxWidth(30);
        col.setResizable(true);
        comboCondWhenOps = new JComboBox(AdvCondTableModel.getCondWhenOps());
        col.setCellEditor(new DefaultCellEditor(comboCondWhenOps));

        col = model.getColumn(3);
        col.setPreferredWidth(70);
        col.setResizable(true);

        // col 5: Cond Wait Cycles/Time (text field)
        col = model.getColumn(5);
        col.setPreferredWidth(70);   // 70
        col.setResizable(true);

        // col 6: Instruction Cycle or hh:mm:ss
        col = model.getColumn(6);
        col.setPreferredWidth(50);
        col.setResizable(true);
        // CONSIDER SETTING TO FOCUS EVENT ONLY
        comboCondWaitUnits = new JComboBox(AdvCondTableModel.getCondWaitUnits());
        // The wait-unit text chosen here is read back in GenSCLCond, where the localized cycle
        // word is mapped to "ic" and "h:m:s" to seconds.
        col.setCellEditor(new DefaultCellEditor(comboCondWaitUnits));

        // col 7: Comments (text field)
        col = model.getColumn(7);   // 300
        col.setPreferredWidth(300);
        col.setResizable(true);

        // Once the preferred widths are set, the last column (comments) takes up any extra width.
        condTable.setAutoResizeMode(JXTable.AUTO_RESIZE_LAST_COLUMN);
    }   // end private void initCondTable()

    // Gets the button subcomponent for the combo by descending into its sub-components
    private static JButton getButtonSubComponent(Container container) {
        if (container instanceof JButton) {
            return (JButton) container;
        }
        // At each level only the first child that is a Container is followed, and any JComponent
        // child qualifies. The result is the first JButton on that chain of first children, or
        // null if the chain ends without one, which the callers check for.
        Component[] components = container.getComponents();
        for (Component component : components) {
            if (component instanceof Container) {   //Recursive call
                return getButtonSubComponent((Container) component);
            }
        }
        return null;
    }   // end getButtonSubComponent()


    /**
     * Runs at start-up and again after every column rebuild in UpdateColumns, because rebuilding
     * throws away the editors, renderers and widths on columns 0 to 4. Each call creates a new
     * condition combo model and registers it with dmCondTable.
     */
    private void setUpTrigTableNonSignalColumns() {
        GroupableTableColumnModel cm = (GroupableTableColumnModel) trigTable.getColumnModel();

        // Groups the re-arm delay value and unit under one spanning header.
        ColumnGroup g_rearm = new ColumnGroup("Re-Arm Delay");
        g_rearm.add(cm.getColumn(3));   // delay value 
        g_rearm.add(cm.getColumn(4));   // delay unit
        cm.addColumnGroup(g_rearm);

        TableColumnModel model = trigTable.getColumnModel();

        // col 0: enable
        TableColumn col = model.getColumn(0);
        col.setResizable(false);
        col.setPreferredWidth(40);
        col.setMaxWidth(40);
        // A checkbox editor with a checkbox renderer lets the enable cell be toggled in place.
        col.setCellEditor(new DefaultCellEditor(new JCheckBox()));
        CheckBoxRenderer cbrenderer = new CheckBoxRenderer();
        cbrenderer.setToolTipText("check to enable");
        cbrenderer.setHorizontalAlignment(SwingConstants.LEFT);
        col.setCellRenderer(cbrenderer);

        // col 1: Conditions
        col = model.getColumn(1);
        col.setPreferredWidth(80);
        col.setMaxWidth(80);
        col.setResizable(true);
        // A new combo model is made on each call and handed to the condition model, so both refer
        // to the same instance after each rebuild.
        dmTrigTableCondComboModel = new AdvTrigTableCondComboModel(dmCondTable);
        dmCondTable.setTrigTableCondComboModel(dmTrigTableCondComboModel);  // cyclic dependency 
        comboTrigConditions = new JComboBox(dmTrigTableCondComboModel);
        col.setCellEditor(new DefaultCellEditor(comboTrigConditions));

        // col 2: Types
        col = model.getColumn(2);
        col.setPreferredWidth(50);
        col.setMaxWidth(50);
        col.setResizable(false);
        col.setCellEditor(new DefaultCellEditor(comboTrigTypes));

        // col 3: arm delay value
        col = model.getColumn(3);
        col.setPreferredWidth(50);
        col.setMaxWidth(50);
        col.setResizable(false);

        // col 4: arm delay unit
        col = model.getColumn(4);
        col.setPreferredWidth(60);
        col.setMaxWidth(60);
        col.setResizable(false);
        col.setCellEditor(new DefaultCellEditor(comboTrigDelayUnits));
    }   // end private void setUpTrigTableNonSignalColumns() {



    private void openColumnChooser() {
        // Obtain array of currently selected signal columns
        String[] columns = dmTrigTable.getSignalColumns();
        // The dialog's title text is looked up in the bundle that sits next to
        // SignalColumnsEditPanel.
        ResourceBundle bundle = NbBundle.getBundle(SignalColumnsEditPanel.class);

        // Create JPanel to put up dialog
        SignalColumnsEditPanel panel = new SignalColumnsEditPanel(m_pStimCtrl, columns);
        // The third argument makes the dialog modal, so setVisible below blocks until the user
        // closes it and dd.getValue() can be read after dispose.
        DialogDescriptor dd = new DialogDescriptor(panel,
                bundle.getString("CTL_AddRemovePinRegisterDialog_Title"),
                true, 2, null, 0,
                new HelpCtx("ID_Add_Remove_Pin_Registers_Dialog"), null);
        panel.setDialogDescriptor(dd);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setVisible(true);
        dialog.dispose();
        // Cancel or a closed window leaves the columns as they are; only OK applies the new
        // selection.
        if (dd.getValue() != DialogDescriptor.OK_OPTION) {
            return;
        }
        columns = panel.getSelectedSignals();
        UpdateColumns(columns);
    }   // end private void openColumnChooser()

    /**
     * Replaces the signal columns with the given names, in order, and then restores the fixed
     * columns and sets a width and a range tooltip for each new signal column. loadSetup also
     * calls this before it fills in values, so that the column count matches the saved data.
     */
    private void UpdateColumns(String[] columns) {
        // Update table
        dmTrigTable.updateSignalColumns(columns);
        // Rebuilds every TableColumn from the model, which drops the custom editors, renderers and
        // widths, so they are set again below.
        trigTable.createDefaultColumnsFromModel();
        trigTable.setAutoResizeMode(JXTable.AUTO_RESIZE_LAST_COLUMN);
        TableColumnModel model = trigTable.getColumnModel();
        setUpTrigTableNonSignalColumns();
        DefaultTableCellRenderer renderer;
        String lo;
        String hi;
        for (int i = 0; i < columns.length; i++) {
            // Signal i lives in view column i + 5, after the five fixed columns.
            TableColumn col = model.getColumn(i + 5);
            // About 9 pixels per character of the name, and at least 50. For example "PORTA" (5
            // characters) gets max(45, 50) = 50, and an 8-character name gets 72.
            int colWidth = Math.max(columns[i].length() * 9, 50);
            col.setPreferredWidth(colWidth);
            col.setMaxWidth(colWidth);
            // Width, radix and type come from the controller and are used only for the tooltip
            // text.
            int width = m_pStimCtrl.getPreferredSignalWidth(columns[i]);
            StimulusController.Radix radix = m_pStimCtrl.getPreferredSignalRadix(columns[i]);
            StimulusController.Signal.Type type = m_pStimCtrl.getSignalType(columns[i]);
            // All-ones value for the signal width used as the tooltip maximum; for width 4 the
            // mask is 15, shown as 1111, 15 or 0xf; width 32 gives all 32 bits.
            int mask = (int) ( ( 1L << width ) - 1 );
            renderer = new DefaultTableCellRenderer();
            switch (radix) {
                case BIN:
                    // Pads the binary string on the left with zeros to the signal width. For width
                    // 4, lo is "0000" and hi is "1111".
                    lo = String.format("%" + width + "s", Integer.toBinaryString(0)).replace(' ', '0');
                    hi = String.format("%" + width + "s", Integer.toBinaryString(mask)).replace(' ', '0');
                    break;
                case DEC:
                    lo = "0";
                    hi = Integer.toString(mask);
                    break;
                // Any radix other than BIN and DEC is shown as hex. For width 8 the range is 0x0
                // to 0xff.
                default:
                    lo = "0x0";
                    hi = "0x" + Integer.toHexString(mask);
                    break;
            }   // end switch
            // For example, an 8-bit hex signal gets a three-line HTML tooltip: the name, then the
            // width, type and radix, then "Range: 0x0 - 0xff" in bold.
            renderer.setToolTipText("<html>" + columns[i] + "<br>" + width + "-bit " + type.toString() + " (" + radix.toString() + ")"
                    + "<br>Range: <b>" + lo + "</b> - <b>" + hi + "</b></html>");
            renderer.setHorizontalAlignment(SwingConstants.RIGHT);
            col.setCellRenderer(renderer);

        }   // end for
    }   // end private void UpdateColumns(String[] columns)

    private void refreshTrigConditionsCombo() {
    }   // end private void refreshTrigConditionsCombo() 
    /**
     * Set by init and update. Used for the condition combo model, the column tooltips, the SCL
     * value formatting, the delay conversions and name mapping while loading.
     */
    private StimulusController m_pStimCtrl = null;
    private AdvCondTableWhenLeftComboModel dmCondTableWhenLeftComboModel;
    private AdvTrigTableCondComboModel dmTrigTableCondComboModel;

    @Override
    public void init(StimulusController stimCtrl) {
        m_pStimCtrl = stimCtrl;
    }   // end public void init(StimulusController stimCtrl)

    /**
     * When false, addRow, removeSelectedRows and clearAllContents do nothing. It is set only by
     * setTabEnabled.
     */
    private boolean pageEnabled = true;

    /**
     * The order matters: initComponents creates the tables and models, init stores the controller,
     * and initPage needs both.
     */
    public AdvPinRegPanel(StimulusController stimCtrl) {
        initComponents();
        init(stimCtrl);
        initPage();
        // strCyc is the localized cycle unit shown in the unit combos. ToSCL and GenSCLCond
        // replace it with strIc ("ic") when writing SCL.
        strCyc = NbBundle.getMessage(AdvPinRegPanel.class, "AdvPinRegPanel.cycle");
        strIc = " ic".trim();
        // This builds the same line layout that saveSetup writes for a page with no signal columns
        // and no rows: header, "--", "&", "--", "&".
        m_setupFromLoadSetup.append("## ADVPINREGACTIONS").append(SCLSETUP.EOL);
        m_setupFromLoadSetup.append("--").append(SCLSETUP.EOL);
        m_setupFromLoadSetup.append("&").append(SCLSETUP.EOL).append("--").
                append(SCLSETUP.EOL);
        m_setupFromLoadSetup.append("&").append(SCLSETUP.EOL);
    }   // end public AdvPinRegPanel(StimulusController stimCtrl)

    private StringBuilder m_setupFromLoadSetup = new StringBuilder(1000);

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel3 = new javax.swing.JPanel();
        labelTriggers = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        trigTable = new org.jdesktop.swingx.JXTable();
        labelConditions = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        condTable = new org.jdesktop.swingx.JXTable();

        jPanel3.setMinimumSize(new java.awt.Dimension(23, 23));
        jPanel3.setLayout(new java.awt.GridBagLayout());

        labelTriggers.setText(NbBundle.getMessage(AdvPinRegPanel.class, "AdvPinRegPanel.labelTriggers.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 297;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        jPanel3.add(labelTriggers, gridBagConstraints);

        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane2.setPreferredSize(new java.awt.Dimension(362, 19));

        // The groupable column model is set before the header is built from it and before
        // setModel, so the columns that setModel creates land in the groupable model the header
        // draws from.
        dmTrigTable = new AdvTrigTableModel();
        trigTable.setColumnModel(new GroupableTableColumnModel());
        trigTable.setTableHeader(new GroupableTableHeader((GroupableTableColumnModel) trigTable.getColumnModel()));
        trigTable.setModel(dmTrigTable);
        trigTable.setAutoResizeMode(org.jdesktop.swingx.JXTable.AUTO_RESIZE_OFF);
        trigTable.setGridColor(new java.awt.Color(204, 204, 204));
        trigTable.setSortable(false);
        // Focus changes on each table update bFocusOnTrigTable, which chooses the target of addRow
        // and removeSelectedRows.
        trigTable.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                trigTableFocusGained(evt);
            }
        });

        jScrollPane2.setViewportView(trigTable);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 523;
        gridBagConstraints.ipady = 47;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 10, 0, 10);
        jPanel3.add(jScrollPane2, gridBagConstraints);

        labelConditions.setText(NbBundle.getMessage(AdvPinRegPanel.class, "AdvPinRegPanel.labelConditions.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 10, 0, 0);
        jPanel3.add(labelConditions, gridBagConstraints);

        jScrollPane3.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane3.setPreferredSize(new java.awt.Dimension(362, 19));

        // The condition table is wired the same way as the trigger table above.
        dmCondTable = new AdvCondTableModel();
        condTable.setColumnModel(new GroupableTableColumnModel());
        condTable.setTableHeader(new GroupableTableHeader((GroupableTableColumnModel) condTable.getColumnModel()));
        condTable.setModel(dmCondTable);
        condTable.setAutoResizeMode(org.jdesktop.swingx.JXTable.AUTO_RESIZE_OFF);
        condTable.setGridColor(new java.awt.Color(204, 204, 204));
        condTable.setSortable(false);
        condTable.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                condTableMouseClicked(evt);
            }
        });
        condTable.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                condTableFocusGained(evt);
            }
        });

        jScrollPane3.setViewportView(condTable);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 523;
        gridBagConstraints.ipady = 46;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 11, 10);
        jPanel3.add(jScrollPane3, gridBagConstraints);

        // jPanel3 fills this panel and grows in both directions from a 566 by 204 starting size.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 566, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 566, Short.MAX_VALUE))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 204, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE))
                );
    }// </editor-fold>                        

    /**
     * true when the trigger table was the last of the two tables to gain focus, and true before
     * either one has focus.
     */
    private boolean bFocusOnTrigTable = true;
    private void trigTableFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_trigTableFocusGained
        bFocusOnTrigTable = true;
    }//GEN-LAST:event_trigTableFocusGained

    private void condTableFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_condTableFocusGained
        bFocusOnTrigTable = false;
    }//GEN-LAST:event_condTableFocusGained

    private void condTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_condTableMouseClicked
    }//GEN-LAST:event_condTableMouseClicked

    @Override
    public void addRow() {
        // Adds an empty row to whichever table last had focus.
        if (pageEnabled) {
            if (bFocusOnTrigTable) {
                // selection in trigtable
                trigTable.getSelectedRow();
                // Any edit in progress is cancelled, not committed, so the open editor does not
                // stay attached to a row that shifts when the model changes.
                if (trigTable.getCellEditor() != null) {
                    trigTable.getCellEditor().cancelCellEditing();
                }   // end if
                dmTrigTable.appendRow();
            } else {
                // assume condtable has focus
                condTable.getSelectedRow();
                if (condTable.getCellEditor() != null) {
                    condTable.getCellEditor().cancelCellEditing();
                }   // end if
                dmCondTable.appendRow();
            }   // end if else
        }
    }   // end public void addRow()

    @Override
    public void removeSelectedRows() {
        if (pageEnabled) {
            if (bFocusOnTrigTable) {
                // selection in trigtable
                int[] rows = trigTable.getSelectedRows();
                if (trigTable.getCellEditor() != null) {
                    trigTable.getCellEditor().cancelCellEditing();
                }   // end if
                // Rows are removed from the highest index down so earlier indexes stay valid. With
                // rows 1 and 3 selected, row 3 goes first and then row 1. Going upward would
                // remove 1 and then hit the row that was at 4.
                for (int i = rows.length - 1; i >= 0; i--) {
                    dmTrigTable.removeRow(rows[i]);
                }
            } else {
                // assume condtable has focus
                int[] rows = condTable.getSelectedRows();
                if (condTable.getCellEditor() != null) {
                    condTable.getCellEditor().cancelCellEditing();
                }   // end if
                for (int i = rows.length - 1; i >= 0; i--) {
                    dmCondTable.removeRow(rows[i]);
                }   // end for
            }
        }
    }   // end public void removeSelectedRows()

    @Override
    public void update(StimulusController stimCtrl) {
        m_pStimCtrl = stimCtrl;
        if (m_pStimCtrl != null) {
            dmTrigTable.init(stimCtrl);
            trigTable.repaint();
            dmCondTableWhenLeftComboModel.update(stimCtrl);
            dmCondTable.setWhenLeftComboModel(dmCondTableWhenLeftComboModel);  // cyclic dependency!
            dmCondTable.setTrigTableCondComboModel(dmTrigTableCondComboModel);  // cyclic dependency!
            dmCondTable.init(stimCtrl);
            condTable.repaint();
        }
    }   // end public void update(StimulusController stimCtrl) 

    @Override
    public void clearAllContents() {
        if (pageEnabled) {
            if (trigTable.getCellEditor() != null) {
                trigTable.getCellEditor().cancelCellEditing();
            }   // end if
            dmTrigTable.clearAll();
            if (condTable.getCellEditor() != null) {
                condTable.getCellEditor().cancelCellEditing();
            }   // end if
            dmCondTable.clearAllWithDefaultAnyCondition();
        }
    }   // end public void clearAllContents()

    @Override
    public void setTabEnabled(boolean state) {
        pageEnabled = state;
        trigTable.setEnabled(state);
        trigTable.getTableHeader().setEnabled(state);
        trigTable.getTableHeader().setForeground((state == true) ? Color.BLACK : Color.LIGHT_GRAY);
        condTable.setEnabled(state);
        condTable.getTableHeader().setEnabled(state);
        condTable.getTableHeader().setForeground((state == true) ? Color.BLACK : Color.LIGHT_GRAY);

    }   // end public void setTabEnabled(boolean state)

    @Override
    public void ToSCL(StringBuilder buf, int nIndent) {
        // do for all trigger conditions
        resetProcessLabels();
        String strtCond;
        String strtType;
        String strtDelay;
        String strtDelayUnits;
        String strUniqLabel;
        int nItem = dmTrigTable.getRowCount();
        for (int i = 0; i < nItem; i++) {
            strtCond = dmTrigTable.getTrigCondString(i);
            strtType = dmTrigTable.getTrigTypeString(i);
            strtDelay = dmTrigTable.getTrigDelayString(i);
            strtDelayUnits = dmTrigTable.getTrigDelayUnitString(i);
            // The localized cycle unit becomes "ic", the unit written to the SCL.
            strtDelayUnits = strtDelayUnits.replace(strCyc, strIc);
            final boolean bEnabled = dmTrigTable.getTrigEnableBoolean(i);
            // Disabled rows and rows with no condition label produce no output at all.
            if ((!strtCond.isEmpty())
                    && bEnabled) {
                // label here
                strUniqLabel = getUniqueProcessLabel(strtCond);
                // generate comments
                GenSCLComments(buf, nIndent, strtCond);
                // generate process label and begin
                buf.append(SCLTOKEN.INDENT[nIndent]);
                // The second enabled trigger on the same label is named C_2, the third C_3, so
                // process names stay distinct.
                buf.append(strUniqLabel).append(":").append(" ");  // label
                buf.append("process").append(" ").append("is").append(SCLTOKEN.EOL);  // trigger label
                buf.append(SCLTOKEN.INDENT[nIndent]);
                buf.append("begin").append(SCLTOKEN.EOL);

                // do for all conditions with 1 label
                GenSCLCond(buf, nIndent + 1, strtCond);

                // add signal value assignments
                for (int col = 5; col < dmTrigTable.getColumnCount() - 1; col++) {
                    String strSig = dmTrigTable.getColumnName(col);
                    String strSigVal = dmTrigTable.getSignalValueAt(i, col).trim();
                    if (strSigVal.equals("X")) {
                        strSigVal = "";
                    }   // end if
                    if (!strSigVal.isEmpty()) {

                        // if pin name ends in +/- then replace with P/N for VHDL
                        strSig = strSig.replace('+', 'P').replace('-', 'N');

                        // try to format according to var types like std_logic and std_logic_vector. could be an unknown signal, though
                        String strSigValFormatted = FormatSigValue(strSig, strSigVal);

                        buf.append(SCLTOKEN.INDENT[nIndent + 1]);
                        buf.append(strSig).append(" ").append("<=").append(" ");
                        buf.append(strSigValFormatted).append(";").append(SCLTOKEN.EOL);
                    }   // end if
                }   // end for

                // add wait for delay
                if (strtType.equals("Cont")) {
                    // validate delay
                    if (strtDelay.isEmpty()) {
                        strtDelay = "1";
                    }
                    if (strtDelayUnits.isEmpty()) {
                        strtDelayUnits = "ic";
                    }
                    int delay;
                    if (strtDelayUnits.equals("h:m:s")) {
                        strtDelayUnits = "sec";
                        delay = m_pStimCtrl.HrMinSecToSec(strtDelay);
                    } else {
                        delay = m_pStimCtrl.ValidateDecimalStringStripLeadZeros(strtDelay);
                    }
                    if (delay <= 0) {
                        delay = 1;
                    }
                    strtDelay = String.valueOf(delay);
                    buf.append(SCLTOKEN.INDENT[nIndent + 1]).append("wait").append(" ").append("for").append(" ");
                    buf.append(strtDelay).append(" ").append(strtDelayUnits).append(";").append(SCLTOKEN.EOL);
                } else {
                    buf.append(SCLTOKEN.INDENT[nIndent + 1]).append("wait");
                    buf.append(";").append(SCLTOKEN.EOL);
                }   // end if
                // end process
                buf.append(SCLTOKEN.INDENT[nIndent]).append("end").append(" ").append("process").append(" ").
                        append(strUniqLabel).append(";").append(SCLTOKEN.EOL).append(SCLTOKEN.EOL);
            }   // end if  (!strtCond.isEmpty())
        }   // end for (int i = 0; i < nItem; i++) {
    }   // end public void ToSCL(StringBuilder buf, int nIndent)

    @Override
    public void saveSetup(StringBuilder buf) {
        buf.append("## ADVPINREGACTIONS").append(SCLTOKEN.EOL);
        int nItem = dmTrigTable.getRowCount();
        for (int K = 5; K < dmTrigTable.getColumnCount() - 1; K++) {
            buf.append(dmTrigTable.getColumnName(K)).append(SCLTOKEN.EOL);
        }   // end for
        buf.append("--").append(SCLTOKEN.EOL);

        // trigger table 
        for (int J = 0; J < nItem; J++) {
            // Rows without a condition label are not written, so the file holds only filled rows,
            // packed together.
            if (!dmTrigTable.getTrigCondString(J).isEmpty()) {
                buf.append(dmTrigTable.getTrigEnableBoolean(J) ? 1 : 0).append(SCLTOKEN.EOL);
                buf.append(dmTrigTable.getTrigCondString(J)).append(SCLTOKEN.EOL);
                buf.append(dmTrigTable.getTrigTypeString(J)).append(SCLTOKEN.EOL);
                buf.append(dmTrigTable.getTrigDelayString(J)).append(SCLTOKEN.EOL);
                buf.append(dmTrigTable.getTrigDelayUnitString(J)).append(SCLTOKEN.EOL);
                for (int K = 5; K < dmTrigTable.getColumnCount() - 1; K++) {
                    buf.append(dmTrigTable.getSignalValueAt(J, K)).append(SCLTOKEN.EOL);
                }   // end for
                buf.append("--").append(SCLTOKEN.EOL);
            }
        }   // end for
        // "&" ends the trigger part, and the "--" after it is consumed by loadSetup before it
        // reads the first condition row.
        buf.append("&").append(SCLTOKEN.EOL).append("--").append(SCLTOKEN.EOL);

        // cond table 
        nItem = dmCondTable.getRowCount();
        for (int J = 0; J < nItem; J++) {
            // Condition rows are written as label, when type, when left, op, when right, wait,
            // wait unit and comments, which loadSetup reads back as columns 0 to 7.
            if (!dmCondTable.getCondLabelString(J).isEmpty()) {
                buf.append(dmCondTable.getCondLabelString(J)).append(SCLTOKEN.EOL);
                buf.append(dmCondTable.getWhenTypeString(J)).append(SCLTOKEN.EOL);
                buf.append(dmCondTable.getWhenLeftString(J)).append(SCLTOKEN.EOL);
                buf.append(dmCondTable.getWhenOpString(J)).append(SCLTOKEN.EOL);
                buf.append(dmCondTable.getWhenRightString(J)).append(SCLTOKEN.EOL);
                buf.append(dmCondTable.getWaitString(J)).append(SCLTOKEN.EOL);
                buf.append(dmCondTable.getWaitUnitString(J)).append(SCLTOKEN.EOL);
                buf.append(dmCondTable.getCommentsString(J)).append(SCLTOKEN.EOL);
                buf.append("--").append(SCLTOKEN.EOL);
            }   // end if
        }   // end for
        buf.append("&").append(SCLTOKEN.EOL);
    }   // end public void saveSetup(StringBuilder buf)

    // Must keep load strings up-to-date with save strings
    @Override
    public void loadSetup(BufferedReader br, String SBSFileVersion) {
        try {
            // Only this file version is parsed. For any other version the tables are left as they
            // are.
            if (SBSFileVersion.compareTo("v2.00.01") == 0) {
                String line = br.readLine();
                // Lines before this section's header are skipped. The header is the same text that
                // saveSetup writes first.
                while (!line.equals("## ADVPINREGACTIONS")) {
                    line = br.readLine();
                }   // end while
                dmTrigTable.clearAll();
                dmCondTable.clearAll();

                String bstr;
                int row;
                int col;
                // Reads the signal column names up to "--", then the trigger rows up to "&". After
                // the inner loop the line is "&", so this loop body runs once for a well-formed
                // section.
                while (!line.equals("&")) {
                    ArrayList<String> columns = new ArrayList<String>();
                    line = br.readLine();
                    while (!line.equals("--")) {
                        // Names are saved in SCL form and mapped back to data sheet names before
                        // the columns are rebuilt.
                        columns.add(m_pStimCtrl.SCLNameToDataSheetName(line));
                        line = br.readLine();
                    }   // end while
                    // The columns must exist before values are put into them, so signal values
                    // land in columns 5 and up.
                    UpdateColumns(columns.toArray(new String[columns.size()]));

                    row = 0;

                    line = br.readLine();
                    while (!line.equals("&")) {
                        if (!line.isEmpty()) {
                            // Only 1 sets the enable cell. Any other number leaves it at the model
                            // default.
                            int Enabled = Integer.valueOf(line);
                            if (Enabled == 1) {
                                dmTrigTable.setValueAt(true, row, 0);
                            }
                            line = br.readLine();
                            col = 1;
                            while (col <= 4 + columns.size()) {
                                // Reads columns 1 through 4 plus one per signal column: condition,
                                // type, delay, delay unit, then each signal value in saved column
                                // order. Blank lines leave the cell at its default, and the last
                                // read takes the row separator "--", which is skipped below.
                                if (!line.isEmpty()) {
                                    dmTrigTable.setValueAt(line, row, col);
                                }   // end if
                                col++;
                                line = br.readLine();
                            }   // end while                 
                            // Each row is filled in place first, and appendRow then adds the next
                            // row to fill.
                            dmTrigTable.appendRow();
                            row++;
                        } else {
                            // skip the lines of an empty entry
                            line = br.readLine();
                            for ( int c = 1; c < columns.size() + 1; c++) {
                                line = br.readLine();
                            } 
                        }  // end if (!line.isEmpty())
                        // Skips the "--" that ends each saved row and moves to the next row's
                        // first line, or to "&".
                        if (line.equals("--")) {
                            line = br.readLine();
                        }   // end if
                    }   // end while
                }   // end while
                // end of trigger table data

                line = br.readLine();
                row = 0;
                line = br.readLine();
                while (!line.equals("&")) {
                    if (!line.isEmpty()) {
                        // Everything after the fourth character of the label must parse as an
                        // integer. It is passed to setNextCondLabel before the label is stored in
                        // column 0.
                        bstr = line.substring(4);
                        dmCondTable.setNextCondLabel(Integer.valueOf(bstr));
                        dmCondTable.setValueAt(line, row, 0);
                        line = br.readLine();
                        col = 1;
                        while (col <= 7) {
                            // Blank and "X" fields keep the cell default. Column 2 holds a signal
                            // name and is mapped from SCL form to the data sheet name, as the
                            // trigger signal columns are.
                            if (!line.isEmpty() && !line.equals("X")) {
                                if( col == 2 ) {
                                    line = m_pStimCtrl.SCLNameToDataSheetName(line);
                                }   // end if
                                dmCondTable.setValueAt(line, row, col);
                            }   // end if
                            col++;
                            line = br.readLine();
                        }   // end while
                    } else {
                        // skip the lines of an empty entry
                        line = br.readLine();
                        for ( int c = 1; c <= 7; c++) {
                            line = br.readLine();
                        } 
                    } // end if (!line.isEmpty())
                    // A row is appended after every entry, filled or skipped, so the table ends
                    // with one more row than there were entries.
                    dmCondTable.appendRow();
                    row++;
                    if (line.equals("--")) {
                        line = br.readLine();
                    }   // end if
                }   // end while

                // to restore empty condtable
                if (dmCondTable.getRowCount() == 1 && dmCondTable.getCondLabelString(0).isEmpty()) {
                    dmCondTable.clearAllWithDefaultAnyCondition();
                }   // end if
            }   // end if
        } catch (java.io.IOException e) {
            m_pStimCtrl.printStatusError("Error: I/O Error while loading " +
                    "the Advanced Pin/Reg Action section of the workbook.");
        } catch (Exception e) {
            // empty section
        }
    }   // end public void loadSetup(BufferedReader br, String SBSFileVersion) 

    /**
     * Counts how many processes ToSCL has written so far for each condition label. It is cleared
     * by resetProcessLabels at the start of every ToSCL call.
     */
    private HashMap<String, Integer> m_LabelCount = new HashMap<String, Integer>();

    // Must call this at the start of ToSCL
    private void resetProcessLabels() {
        m_LabelCount.clear();
    }   // end private void resetProcessLabels()

    /**
     * The first use of a label returns it unchanged and records 1. Each later use raises the count
     * and adds it as a suffix, so C, C_2, C_3.
     */
    private String getUniqueProcessLabel(String strCond) {
        if (!m_LabelCount.containsKey(strCond)) {
            m_LabelCount.put(strCond, 1);
            return strCond;
        } else {
            int count = m_LabelCount.get(strCond);
            m_LabelCount.put(strCond, ++count);
            return strCond + "_" + count;
        }   // end if
    }   // end private void getUniqueProcessLabel(String strCond)

    /**
     * For each well-formed condition row whose label equals strCond, writes up to three lines in
     * table order: "wait until" for the signal test, "wait for" for the delay, and "report" for
     * the comment. A label with no matching row writes nothing, so the process goes straight to
     * its assignments.
     */
    private void GenSCLCond(StringBuilder buf, int nIndent, String strCond) {
        // writes all conditions (if any) for this label
        int nItem = dmCondTable.getRowCount();
        for (int i = 0; i < nItem; i++) {
            if (dmCondTable.isWellFormed(i, false)) {

                final String strTemp = dmCondTable.getCondLabelString(i);

                if (strCond.equals(strTemp)) {
                    // Need to format for VHDL
                    // std_logic: add '' (qualifier)
                    // std logic vector: add B"" (qualifier)
                    // integer: add 16#
                    final String strWhenType = dmCondTable.getWhenTypeString(i);
                    String strWhenLeft = dmCondTable.getWhenLeftString(i);

                    String strWhenRight = dmCondTable.getSignalValueAt(i, 4);
                    String strWhenOp = dmCondTable.getWhenOpString(i);
                    // A single "=" from the op combo is written as "==". Other operators are
                    // copied as they are.
                    if (strWhenOp.equals("=")) {
                        strWhenOp = "==";
                    }   // end if

                    // if pin name ends in +/- then replace with P/N for VHDL
                    strWhenLeft = strWhenLeft.replace('+', 'P').replace('-', 'N');

                    // try to format according to var types like std_logic and std_logic_vector. could be an unknown signal, though
                    String strWhenRightFormatted = FormatSigValue(strWhenLeft, strWhenRight);

                    String strWait = dmCondTable.getWaitString(i);
                    String strWaitUnit = dmCondTable.getWaitUnitString(i);
                    strWaitUnit = strWaitUnit.replace(strCyc, strIc);
                    // An h:m:s wait is converted to whole seconds by the controller and written
                    // with unit "sec". Cycle waits are written in "ic".
                    if (strWaitUnit.equals("h:m:s")) {
                        strWait = Integer.toString(m_pStimCtrl.HrMinSecToSec(strWait));
                        strWaitUnit = "sec";
                    }   // end if

                    String strComments = dmCondTable.getCommentsString(i);
                    // Double quotes are doubled so the comment stays inside one quoted string. For
                    // example, say "hi" becomes say ""hi"".
                    strComments = strComments.replace("\"", "\"\"");



                    // WHEN UNTIL - skipped for "Any"
                    if (strWhenType.isEmpty() || strWhenType.equals("Any")) {
                    } else {
                        buf.append(SCLTOKEN.INDENT[nIndent]);
                        buf.append("wait").append(" ").append("until").append(" ").
                                append(strWhenLeft).append(" ").append(strWhenOp).append(" ").append(strWhenRightFormatted).append(";").append(SCLTOKEN.EOL);
                    }   // end if

                    // The timed wait is written only when both value and unit are present and the
                    // value is above zero. For example, wait 10 in ic gives "wait for 10 ic;".
                    if (strWait.isEmpty() || strWaitUnit.isEmpty() || (Integer.valueOf(strWait) <= 0)) {
                    } else {
                        buf.append(SCLTOKEN.INDENT[nIndent]);
                        buf.append("wait").append(" ").append("for").append(" ").
                                append(strWait).append(" ").append(strWaitUnit).append(";").append(SCLTOKEN.EOL);
                    }   // end if

                    // report (optional)
                    if (!strComments.isEmpty()) {
                        buf.append(SCLTOKEN.INDENT[nIndent]);
                        buf.append("report").append(" ").append("\"").append(strComments).append("\"").append(";").append(SCLTOKEN.EOL);
                    }   // end if

                }   // end if (strCond.equals(strTemp)
            }   // end if (isWellFormed)
        }   // end for
    }   // end private void GenSCLCond(String strCond)

    /**
     * Formats a value by the signal's kind as the controller reports it. Pins and single bits
     * become '0' or '1', bit vectors become B"..." padded to the signal width, and integers become
     * 16#value# unless the name is a program label. Anything else is returned trimmed but
     * otherwise unchanged.
     */
    private String FormatSigValue(String strSig, String strSigVal) {
        // std_logic, std_logic_vector, integer, label
        strSigVal = strSigVal.trim();
        String strSigValFormatted = null;
        StimulusController.SIGTYPE uType = m_pStimCtrl.getStimCtrlType(strSig);

        switch (uType) {
            case STIMCTRL_SFR_FLD_BIT:
            case STIMCTRL_PIN:
                // Only the last character is checked: "0" and "10" both give '0', and any other
                // ending, such as "1", gives '1'.
                if (strSigVal.endsWith("0")) {
                    strSigValFormatted = "'0'";
                } else {
                    strSigValFormatted = "'1'";
                }   // end if else
                break;
            case STIMCTRL_SFR_FLD_BITVECTOR:
                final int width = m_pStimCtrl.getPreferredSignalWidth(strSig);
                // Left-pads with zeros then keeps the last width characters; for width 4, "11"
                // becomes B"0011".
                strSigVal = "0000000000000000" + strSigVal;
                while (strSigVal.length() < width) strSigVal = "0" + strSigVal;
                strSigVal = strSigVal.substring(strSigVal.length() - width);
                strSigValFormatted = "B\"" + strSigVal + "\"";

                break;
            case STIMCTRL_SFR_FLD_INTEGER:
            case STIMCTRL_SFR_INTEGER:
                // A blank value is treated as 0, so it is written as 16#0# for a non-label
                // integer. A value such as 1F becomes 16#1F#, and a program label's value is
                // written without the 16# wrapper.
                if (strSigVal.isEmpty()) {
                    strSigVal = "0";
                }   // end if
                if (!m_pStimCtrl.isProgLabel(strSig)) {
                    strSigVal = "16#" + strSigVal + "#";
                }   // end if
                strSigValFormatted = strSigVal;
                break;
            default:
                strSigValFormatted = strSigVal;
                break;
        }   // end switch (uType)          
        return strSigValFormatted;
    }   // end private String FormatSigValue(String strSig, String  strSigVal)

    /**
     * Writes the comment from GetSCLComments as a "//" line, placed just above the process label.
     * Nothing is written when that comment is empty.
     */
    private void GenSCLComments(StringBuilder buf, int nIndent, String strCond) {
        // writes the first comment (if any) for this label
        String strComments = GetSCLComments(strCond);
        if (!strComments.isEmpty()) {
            buf.append(SCLTOKEN.INDENT[nIndent]);
            buf.append("// ").append(strComments).append(SCLTOKEN.EOL);
        }   // end if
    }   // end private void GenSCLComments(String strCond) 

    /**
     * Returns the comment of the first well-formed row with this label, even if it is empty.
     * Comments on later rows with the same label appear only as their own report lines.
     */
    private String GetSCLComments(String strCond) {
        // returns first comment entry (if any)
        int nItem = dmCondTable.getRowCount();
        for (int i = 0; i < nItem; i++) {
            if (dmCondTable.isWellFormed(i, false)) {

                final String strTemp = dmCondTable.getCondLabelString(i);

                if (strCond.equals(strTemp)) {
                    return dmCondTable.getCommentsString(i);
                }   // end if (strCond.equals(strTemp)
            }   // end if (isWellFormed)
        }   // end for
        return "";
    }   // end private String GetSCLComments(String strCond)

    /**
     * Returns true as soon as either table has a row that is not empty. The condition table is
     * checked only when it holds more than its default row, so a reset page with just that row
     * counts as having no data.
     */
    @Override
    public boolean hasData() {
        // true for any non-empty row
        int nItem = dmCondTable.getRowCount();
        if (!dmCondTable.onlyHasDefaultRow()) {
            for (int i = 0; i < nItem; i++) {
                if (!dmCondTable.isEmptyRow(i)) {
                    return true;
                }
            }   // end for
        }   // end if
        nItem = dmTrigTable.getRowCount();
        for (int i = 0; i < nItem; i++) {
            if (!dmTrigTable.isEmptyRow(i)) {
                return true;
            }
        }   // end for
        return false;
    }   // end public boolean hasData()
    private JComboBox comboTrigConditions;
    private JComboBox comboTrigTypes;
    private JComboBox comboTrigDelayUnits;
    private JComboBox comboCondWhenTypes;
    private JComboBox comboCondWhenLefts;
    private JComboBox comboCondWhenOps;
    private JComboBox comboCondWaitUnits;
    /**
     * Row of the condition table whose combo was last pressed. It is copied into the "when left"
     * combo model so the list matches that row.
     */
    private int curCondRow;
    /**
     * Always "ic", the cycle unit written to SCL in place of strCyc.
     */
    private final String strIc;
    /**
     * Localized cycle-unit text from the bundle, as it appears in the unit combos and in the model
     * strings.
     */
    private final String strCyc;
    private AdvCondTableModel dmCondTable;
    private org.jdesktop.swingx.JXTable condTable;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JLabel labelConditions;
    private javax.swing.JLabel labelTriggers;
    private AdvTrigTableModel dmTrigTable;
    private org.jdesktop.swingx.JXTable trigTable;
}   // end public class AdvPinRegPanel extends JPanel
