/*
 * Swing settings panel for a pipeline ADC that turns user edits into named viewer events and, in
 * the other direction, refills its controls from an Initializer. The constructor builds the form,
 * swaps placeholder models for SettingComboBoxModels taken from ModuleData, and installs a channel
 * table whose Boolean and channel-combo columns report edits back. Each sample-list and
 * accumulator panel is wrapped in a checkbox border whose listener enables or disables that
 * panel's children. Control handlers send "setting" events keyed by a register alias, table edits
 * send "action" events carrying a model row, and displayCurrentInitializerSettings is the inbound
 * path.
 */
package com.microchip.mplab.modules.mcc.modules.adc_1012_upb.v1;

import com.microchip.mplab.modules.mcc.common.ui.ComponentTitledBorder;
import com.microchip.mplab.modules.mcc.common.ui.editor.ComboboxEditor;
import com.microchip.mplab.modules.mcc.common.verifier.IntegerInputVerifier;
import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;
import com.microchip.mplab.modules.pcg.core.ui.utils.BooleanRenderer;
import com.microchip.mplab.modules.pcg.core.ui.utils.PCGIconProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Implements TableModelListener so that, once the constructor registers it on the supplied table
 * model, cell updates from that model reach tableChanged and become CHANNEL_SELECTED events.
 */
public class Adc1012Upbv1DefaultModeViewer extends ModeContainer implements TableModelListener {

    public static final String CHANNEL_NAME_CHANGED = "channelNameChanged";
    /**
     * Action event name sent by tableChanged together with the model row of the updated cell.
     */
    public static final String CHANNEL_SELECTED = "ChannelSelected";
    /**
     * Action event name sent with a model row after a Boolean cell edit; listeners match on the
     * string value channelScanningChanged, not on the constant's name.
     */
    public static final String DIFF_ENABLE_CHANGED = "channelScanningChanged";
    public static final String CHANNEL_CHANGED = "channelChanged";
    public String name;
    public Boolean isScan = false;
    public String diffChannelValue;
    public String singleChannelValue;
    /**
     * Inclusive lower bound on TAD, parsed once in the constructor from the general minTAD
     * property and compared directly with the parsed tad text, so both must use the unit of that
     * text.
     */
    float minimumTad;
    /**
     * Inclusive upper bound on TAD, parsed from the general maxTAD property and used together with
     * minimumTad to decide whether the clock warning is shown.
     */
    float maximumTad;
    private String lastPeriodValue = "0";
    /**
     * Counter text restored when the counter field is rejected by its verifier; it stays "0" until
     * displayCurrentInitializerSettings copies in the initializer's COUNT option.
     */
    private String lastCounterValue = "0";
    /**
     * Borders returned by createBorder, each tying one enable checkbox to the panel it governs;
     * final, so each is assigned exactly once in the constructor.
     */
    private final ComponentTitledBorder componentBorder0;
    private final ComponentTitledBorder componentBorder1;
    private final ComponentTitledBorder componentBorder2;
    private final ComponentTitledBorder componentBorder3;
    private final ComponentTitledBorder accumulatorBorder;
    /**
     * Sample-list enable checkboxes, created in the constructor after initComponents and then
     * passed to createBorder with their panels; enablePeriodicTimer reads all four whenever a
     * trigger combo fires its action.
     */
    private final JCheckBox enableSL0;
    private final JCheckBox enableSL1;
    private final JCheckBox enableSL2;
    private final JCheckBox enableSL3;
    private final JCheckBox enableAccumulator;
    private JTextField accumulationCounter;
    private JPanel accumulatorPanel;
    private JTable adcChannelsTable;
    private WideComboBox adcNegativeRef;
    private WideComboBox adcPositiveRef;
    private JLabel adcTimer;
    private JTextField adcTimerPeriod;
    private JLabel adcTmrMaxLmit;
    private JLabel adcTmrMinLmit;
    private JCheckBox autoScan0;
    private JCheckBox autoScan1;
    private JCheckBox autoScan2;
    private JCheckBox autoScan3;
    private JComboBox clkPrescalar;
    private JComboBox clockSource;
    private JLabel counterLabel;
    private JCheckBox enableADC;
    private JCheckBox enableADCInterrupt;
    private JLabel fadAlert;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel3;
    private JLabel jLabel31;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel5;
    private JScrollPane jScrollPane3;
    private WideComboBox outputFormat;
    private WideComboBox sampleList0Size;
    private WideComboBox sampleList1Size;
    private WideComboBox sampleList2Size;
    private WideComboBox sampleList3Size;
    private JPanel sampleListlPanel0;
    private JPanel sampleListlPanel1;
    private JPanel sampleListlPanel2;
    private JPanel sampleListlPanel3;
    private JLabel samplefreq;
    private JPanel settings;
    private WideComboBox shChargeTime0;
    private WideComboBox shChargeTime1;
    private WideComboBox shChargeTime2;
    private WideComboBox shChargeTime3;
    private JComboBox tabelSelect;
    private JLabel tadAlert;
    private WideComboBox triggerSrc0;
    private WideComboBox triggerSrc1;
    private WideComboBox triggerSrc2;
    private WideComboBox triggerSrc3;

    /**
     * Creates the default mode viewer.
     *
     * @param tableModel TableModel to be applied to the GUI
     * @param initializers {@link List} of {@link Initializer}s to be applied at startup.
     * @param data {@link ModuleData} providing the TAD limits and the setting models.
     */
    public Adc1012Upbv1DefaultModeViewer(TableModel tableModel, List<Initializer> initializers, ModuleData data) {
        // initComponents must run first: every later step dereferences the components it creates,
        // and the placeholder table model and Item 1 to Item 4 combo models it installs are
        // replaced further down.
        initComponents();
        super.relayout();
        setInitializers(initializers);

        // Construction depends on ModuleData carrying both TAD limits: a value that is not a float
        // makes parseFloat throw NumberFormatException, and a null value makes it throw
        // NullPointerException.
        minimumTad = Float.parseFloat(data.getProperty("general", "minTAD").getValue());
        maximumTad = Float.parseFloat(data.getProperty("general", "maxTAD").getValue()); 
        // UIManager returns null for a key it does not hold, and setBackground(null) lets this
        // panel and the settings panel take their parent's background instead of a fixed colour.
        Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground(color);
        settings.setBackground(color);

        // The bounds 0 and 65535 match the 0x0 and 0xFFFF limit labels beside the field. Both
        // callbacks send the field's current text as tmrPeriodValueChanged, so text reported as
        // invalid is forwarded as typed, whereas the counter verifier below first restores the
        // last shown value.
        adcTimerPeriod.setInputVerifier(new IntegerInputVerifier(0, 65535, 0, 16) {
            public void fireEventOnValidValue() {
                fireViewerEvent("setting", "tmrPeriodValueChanged", adcTimerPeriod.getText());
            }

            public void fireEventOnInvalidValue() {
                fireViewerEvent("setting", "tmrPeriodValueChanged", adcTimerPeriod.getText());
            }
        });

        // The range 0 to 0xFF matches the 0 ≤ and ≤ 255 labels around the counter field. The valid
        // callback forwards the text as it stands; the invalid one reverts it first, so
        // counterValueChanged carries either the text that passed or the COUNT value last shown.
        accumulationCounter.setInputVerifier(new IntegerInputVerifier(0, 0xFF, 0) {
            public void fireEventOnValidValue() {
                fireViewerEvent("setting", "counterValueChanged", accumulationCounter.getText());
            }

            public void fireEventOnInvalidValue() {
                // Reverting before firing means the event carries the restored value, never the
                // rejected text.
                accumulationCounter.setText(lastCounterValue);
                fireViewerEvent("setting", "counterValueChanged", accumulationCounter.getText());
            }
        });

        // The supplied model replaces the empty four-column placeholder from initComponents. The
        // row sorter lets view and model row indices differ once the user sorts, which is why the
        // editor listener converts its row before reporting it.
        adcChannelsTable.setModel(tableModel);
        adcChannelsTable.setRowSorter(new TableRowSorter<TableModel>(tableModel));

        // getDefaultEditor(Boolean.class) is the one editor shared by every Boolean column, so a
        // stop in any Boolean column reaches this listener, and the committed value is written to
        // view column 2 of the selected row.
        adcChannelsTable.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent e) {
                // The event source is the editor itself, and getCellEditorValue returns the value
                // just committed, cast to Boolean because only the Boolean editor is listened to
                // here.
                TableCellEditor editor = (TableCellEditor) e.getSource();
                Boolean value = (Boolean) editor.getCellEditorValue();
                // A null editor value is ignored, so neither the table write nor the
                // DIFF_ENABLE_CHANGED event happens.
                if (value != null) {
                    // getSelectedRow returns a view index, or -1 when no row is selected. That
                    // index is used for setValueAt, and its model index is the payload of the event.
                    int newSelectedChannel = adcChannelsTable.getSelectedRow();
                    // JTable.setValueAt takes view coordinates and converts both to the model;
                    // with header reordering disabled below, view column 2 is model column 2, the
                    // column whose change is reported as DIFF_ENABLE_CHANGED.
                    adcChannelsTable.setValueAt(value, newSelectedChannel, 2);
                    fireViewerEvent("action", DIFF_ENABLE_CHANGED, adcChannelsTable.convertRowIndexToModel(newSelectedChannel));
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });

        // Boolean cells are painted by BooleanRenderer, while editing still goes through the
        // shared default Boolean editor whose listener is added above.
        adcChannelsTable.setDefaultRenderer(Boolean.class, new BooleanRenderer());
        adcChannelsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
            }
        });

        // Header alignment
        adcChannelsTable.getTableHeader().setReorderingAllowed(false);
        // The header renderer is shared by all column headers, so one alignment call centres every
        // header; the cast requires the look and feel to supply a DefaultTableCellRenderer there.
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) adcChannelsTable.getTableHeader().getDefaultRenderer();
        renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);

        // Table alignment
        for (int i = 0; i < 2; i++) {
            // Column indexes here are view indexes; they match model columns because header
            // reordering is switched off above. The table model must expose at least five columns,
            // since getColumn(4) further down throws ArrayIndexOutOfBoundsException otherwise.
            TableColumn col = adcChannelsTable.getColumnModel().getColumn(i);
            col.sizeWidthToFit();
            col.setResizable(true);
            // This centres the table-wide default renderer for the column's class, not just column
            // i, so every column of that class shares the alignment. The cast throws
            // ClassCastException unless columns 0 and 1 report a class whose default renderer is a
            // DefaultTableCellRenderer.
            renderer = (DefaultTableCellRenderer) adcChannelsTable.getDefaultRenderer(adcChannelsTable.getColumnClass(i));
            renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        }

        // Column 2 is fitted to its header width like columns 0 and 1, but its resizable flag is
        // left as the column model gives it.
        TableColumn col = adcChannelsTable.getColumnModel().getColumn(2);
        col.sizeWidthToFit();
        col.setMaxWidth(col.getMaxWidth());

        // Column 4 offers the differential channel choices: a SettingComboBoxModel over the ADCH0
        // setting with the string Differential drives the editor, and the toString of each of its
        // items is copied into an array for the renderer, a snapshot taken once at construction.
        TableColumn diffColumn = adcChannelsTable.getColumnModel().getColumn(4);
        SettingComboBoxModel diffModel = new SettingComboBoxModel(data.getSettingByAlias("ADCH0"), "Differential");
        String[] diffChannel = new String[diffModel.getSize()];
        for (int i = 0; i < diffModel.getSize(); i++) {
            diffChannel[i] = diffModel.getElementAt(i).toString();
        }
        ComboboxRenderer diffRenderer = new ComboboxRenderer(diffChannel);
        diffColumn.setCellRenderer(diffRenderer);
        diffColumn.setCellEditor(new ComboboxEditor(diffModel));
        diffRenderer.setToolTipText("Enable Differential Enable to select Differenetial channel");

        // Column 3 is built the same way from ADCH0 with the string Single. Renderers and editors
        // set on a TableColumn take precedence over the class defaults, so these two columns are
        // not affected by the centring done above.
        TableColumn singleColumn = adcChannelsTable.getColumnModel().getColumn(3);
        SettingComboBoxModel singleModel = new SettingComboBoxModel(data.getSettingByAlias("ADCH0"), "Single");
        String[] singleChannel = new String[singleModel.getSize()];
        for (int i = 0; i < singleModel.getSize(); i++) {
            singleChannel[i] = singleModel.getElementAt(i).toString();
        }
        ComboboxRenderer singleRenderer = new ComboboxRenderer(singleChannel);
        singleColumn.setCellRenderer(singleRenderer);
        singleColumn.setCellEditor(new ComboboxEditor(singleModel));
        singleRenderer.setToolTipText("Disable Differential Enable to select Single Ended Channel");

        enableSL0 = new JCheckBox("Enable Sample List 0");
        // Sends SLEN0, then SLSIZE0 with the list's current size, then enables or disables every
        // child of sampleListlPanel0 to match the box. Swing fires this action on a user click or
        // doClick, not on setSelected, so displayCurrentInitializerSettings does its own enabling.
        enableSL0.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireViewerEvent("setting", "SLEN0", (enableSL0.isSelected() ? "enabled" : "disabled"));
                fireViewerEvent("setting", "SLSIZE0", sampleList0Size.getSelectedItem());
                boolean enable = enableSL0.isSelected();
                Component comp[] = sampleListlPanel0.getComponents();
                for (Component comp1 : comp) {
                    comp1.setEnabled(enable);
                }
            }
        });

        enableSL1 = new JCheckBox("Enable Sample List 1");
        // Same sequence for sample list 1: SLEN1, then SLSIZE1 with sampleList1Size's current
        // item, then every child of sampleListlPanel1 follows the box.
        enableSL1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireViewerEvent("setting", "SLEN1", (enableSL1.isSelected() ? "enabled" : "disabled"));
                fireViewerEvent("setting", "SLSIZE1", sampleList1Size.getSelectedItem());
                boolean enable = enableSL1.isSelected();
                Component comp[] = sampleListlPanel1.getComponents();
                for (Component comp1 : comp) {
                    comp1.setEnabled(enable);
                }
            }
        });

        enableSL2 = new JCheckBox("Enable Sample List 2");
        // Same sequence for sample list 2: SLEN2, then SLSIZE2 with sampleList2Size's current
        // item, then every child of sampleListlPanel2 follows the box.
        enableSL2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireViewerEvent("setting", "SLEN2", (enableSL2.isSelected() ? "enabled" : "disabled"));
                fireViewerEvent("setting", "SLSIZE2", sampleList2Size.getSelectedItem());
                boolean enable = enableSL2.isSelected();
                Component comp[] = sampleListlPanel2.getComponents();
                for (Component comp1 : comp) {
                    comp1.setEnabled(enable);
                }
            }
        });

        enableSL3 = new JCheckBox("Enable Sample List 3");
        // Same sequence for sample list 3: SLEN3, then SLSIZE3 with sampleList3Size's current
        // item, then every child of sampleListlPanel3 follows the box.
        enableSL3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireViewerEvent("setting", "SLEN3", (enableSL3.isSelected() ? "enabled" : "disabled"));
                fireViewerEvent("setting", "SLSIZE3", sampleList3Size.getSelectedItem());
                boolean enable = enableSL3.isSelected();
                Component comp[] = sampleListlPanel3.getComponents();
                for (Component comp1 : comp) {
                    comp1.setEnabled(enable);
                }
            }
        });

        enableAccumulator = new JCheckBox("Enable Accumulator");
        // Sends ACEN alone, as the accumulator has no size to resend. Enabling the accumulator
        // panel's children is what makes the counter field and the table-select combo usable,
        // since initComponents creates both disabled.
        enableAccumulator.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireViewerEvent("setting", "ACEN", (enableAccumulator.isSelected() ? "enabled" : "disabled"));
                boolean enable = enableAccumulator.isSelected();
                Component comp[] = accumulatorPanel.getComponents();
                for (Component comp1 : comp) {
                    comp1.setEnabled(enable);
                }
            }
        });

        // Each ComponentTitledBorder is installed by createBorder and replaces the plain titled
        // border the panel received in initComponents.
        componentBorder0 = createBorder(enableSL0, sampleListlPanel0);
        componentBorder1 = createBorder(enableSL1, sampleListlPanel1);
        componentBorder2 = createBorder(enableSL2, sampleListlPanel2);
        componentBorder3 = createBorder(enableSL3, sampleListlPanel3);
        accumulatorBorder = createBorder(enableAccumulator, accumulatorPanel);

        // Here we attach the combo box models
        clockSource.setModel(new SettingComboBoxModel(data.getSettingByAlias("ADRC")));
        // These models replace the Item 1 to Item 4 placeholders from initComponents. Each is
        // built from the setting whose alias the control's handler later uses as its event key,
        // for example PVCFG for adcPositiveRef and SLTSRC2 for triggerSrc2, so a selection goes
        // back under the alias it came from.
        adcPositiveRef.setModel(new SettingComboBoxModel(data.getSettingByAlias("PVCFG")));
        adcNegativeRef.setModel(new SettingComboBoxModel(data.getSettingByAlias("NVCFG0")));
        clkPrescalar.setModel(new SettingComboBoxModel(data.getSettingByAlias("ADCS")));
        outputFormat.setModel(new SettingComboBoxModel(data.getSettingByAlias("FORM")));
        shChargeTime0.setModel(new SettingComboBoxModel(data.getSettingByAlias("SAMC0")));
        triggerSrc0.setModel(new SettingComboBoxModel(data.getSettingByAlias("SLTSRC0")));
        sampleList0Size.setModel(new SettingComboBoxModel(data.getSettingByAlias("SLSIZE0")));
        shChargeTime1.setModel(new SettingComboBoxModel(data.getSettingByAlias("SAMC1")));
        triggerSrc1.setModel(new SettingComboBoxModel(data.getSettingByAlias("SLTSRC1")));
        sampleList1Size.setModel(new SettingComboBoxModel(data.getSettingByAlias("SLSIZE1")));
        shChargeTime2.setModel(new SettingComboBoxModel(data.getSettingByAlias("SAMC2")));
        triggerSrc2.setModel(new SettingComboBoxModel(data.getSettingByAlias("SLTSRC2")));
        sampleList2Size.setModel(new SettingComboBoxModel(data.getSettingByAlias("SLSIZE2")));
        shChargeTime3.setModel(new SettingComboBoxModel(data.getSettingByAlias("SAMC3")));
        triggerSrc3.setModel(new SettingComboBoxModel(data.getSettingByAlias("SLTSRC3")));
        sampleList3Size.setModel(new SettingComboBoxModel(data.getSettingByAlias("SLSIZE3")));
        tabelSelect.setModel(new SettingComboBoxModel(data.getSettingByAlias("TBLSEL")));

        // The scroll pane's viewport is painted apart from the table, so it gets the same
        // background; with fills-viewport-height the table stretches over the whole viewport, and
        // the space below the last row shows the table's background too.
        jScrollPane3.getViewport().setBackground(getBackground());
        jScrollPane3.setBackground(getBackground());
        adcChannelsTable.setFillsViewportHeight(true);
        adcChannelsTable.setBackground(getBackground());
        // Registered after the columns, editors and renderers are in place, so tableChanged only
        // handles model events raised from here on.
        tableModel.addTableModelListener(this);
        // Revalidation picks up the size changes from the new borders and models before the
        // inherited relayout runs again.
        settings.revalidate();
        revalidate();
        relayout();
    }

    /**
     * Forwards cell updates (a channel chosen in a row) as CHANNEL_SELECTED with the changed row.
     * A whole-table data change (the rows renamed after a sample list's size changed) selects no
     * channel, and inserts and deletes are ignored.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // A single-cell write arrives as UPDATE with that column and its model row: row 3, column
        // 2 sends CHANNEL_SELECTED with 3. fireTableDataChanged reports ALL_COLUMNS and is
        // skipped, as are header changes. getFirstRow is already a model index, and a multi-row
        // update reports only its first row.
        if (e.getType() == TableModelEvent.UPDATE && e.getColumn() != TableModelEvent.ALL_COLUMNS) {
            fireViewerEvent("action", CHANNEL_SELECTED, e.getFirstRow());
        }
    }

    /**
     * Shows one initializer: selectedInitializer is recorded, controls take the initializer's
     * options by alias, tad is the sample time as decimal text that is displayed with an s suffix
     * and inverted into the clock frequency, and isTableSelectWarn raises the table-register
     * warning under the accumulator fields.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, Initializer initializer, String tad, boolean isTableSelectWarn) {
        // The selected initializer is recorded before the controls are updated. A combo box fires its
        // action on every setSelectedItem: shown options must not come back as changes (each would
        // redisplay all of them again), so events stay off while filling.
        stopFire = true;
        setSelectedInitializer(selectedInitializer);

        // setSelected on a checkbox sends no action event, so none of the enable or autoscan
        // handlers run during this method; the trigger handlers still reach enablePeriodicTimer
        // when their combos fire, and that method does not consult stopFire.
        enableADC.setSelected(initializer.getOptionByAlias("ADON").equals("enabled"));
        clockSource.setSelectedItem(initializer.getOptionByAlias("ADRC"));
        clkPrescalar.setSelectedItem(initializer.getOptionByAlias("ADCS"));
        adcPositiveRef.setSelectedItem(initializer.getOptionByAlias("PVCFG"));
        adcNegativeRef.setSelectedItem(initializer.getOptionByAlias("NVCFG0"));
        outputFormat.setSelectedItem(initializer.getOptionByAlias("FORM"));

        // The tad text is shown verbatim, followed by s; it is not reformatted, so its precision
        // is whatever the caller supplies.
        String toDisplay = "Sample time TAD :             " + tad + "s";
        tadAlert.setText(toDisplay);

        // The frequency is 1/tad cut down to a whole number: tad 9.5367431640625E-7, two to the
        // minus twentieth, gives exactly 1048576, shown as 1,048,576 Hz, while tad 0.3 gives 3.333
        // and shows 3 Hz. Non-float text throws NumberFormatException, and tad 0 gives Infinity,
        // which the long cast turns into Long.MAX_VALUE.
        float tadValue = Float.parseFloat(tad);
        long fad = (long) (1 / tadValue);
        displayFrequency(fad);
        // Both bounds are inclusive, and a NaN tad fails both comparisons, so it lands in the
        // warning branch. Inside the range the icon and text are cleared, so a warning left by an
        // earlier initializer does not linger.
        if ((tadValue <= maximumTad) && (tadValue >= minimumTad)) {
            jLabel12.setIcon(null);
            jLabel12.setText("");
        } else {
            jLabel12.setIcon(PCGIconProvider.WARNING_ICON);
            jLabel12.setText("1Mhz <= Clock Frequency <= 10 MHz!!");
        }

        // Each sample list is filled in the same order: enable box, autoscan box, charge time,
        // trigger, size. A trigger combo fires before later lists are set, so enablePeriodicTimer
        // may briefly see the previous initializer's later lists; when triggerSrc3 fires, all four
        // new enable boxes and triggers are in place.
        enableSL0.setSelected(initializer.getOptionByAlias("SLEN0").equals("enabled"));
        autoScan0.setSelected(initializer.getOptionByAlias("ASEN0").equals("enabled"));
        shChargeTime0.setSelectedItem(initializer.getOptionByAlias("SAMC0"));
        triggerSrc0.setSelectedItem(initializer.getOptionByAlias("SLTSRC0"));
        sampleList0Size.setSelectedItem(initializer.getOptionByAlias("SLSIZE0"));

        enableSL1.setSelected(initializer.getOptionByAlias("SLEN1").equals("enabled"));
        autoScan1.setSelected(initializer.getOptionByAlias("ASEN1").equals("enabled"));
        shChargeTime1.setSelectedItem(initializer.getOptionByAlias("SAMC1"));
        triggerSrc1.setSelectedItem(initializer.getOptionByAlias("SLTSRC1"));
        sampleList1Size.setSelectedItem(initializer.getOptionByAlias("SLSIZE1"));

        enableSL2.setSelected(initializer.getOptionByAlias("SLEN2").equals("enabled"));
        autoScan2.setSelected(initializer.getOptionByAlias("ASEN2").equals("enabled"));
        shChargeTime2.setSelectedItem(initializer.getOptionByAlias("SAMC2"));
        triggerSrc2.setSelectedItem(initializer.getOptionByAlias("SLTSRC2"));
        sampleList2Size.setSelectedItem(initializer.getOptionByAlias("SLSIZE2"));

        enableSL3.setSelected(initializer.getOptionByAlias("SLEN3").equals("enabled"));
        autoScan3.setSelected(initializer.getOptionByAlias("ASEN3").equals("enabled"));
        shChargeTime3.setSelectedItem(initializer.getOptionByAlias("SAMC3"));
        triggerSrc3.setSelectedItem(initializer.getOptionByAlias("SLTSRC3"));
        sampleList3Size.setSelectedItem(initializer.getOptionByAlias("SLSIZE3"));

        // ADTMRPR is held as decimal text and shown as uppercase hex with a 0x prefix: 1000
        // becomes 3e8, then 0x3E8. Long.parseLong throws NumberFormatException on text that is not
        // a plain decimal number, such as one already carrying 0x, and the fixed locale keeps the
        // case mapping independent of the default locale.
        String timerPeriodValue = initializer.getOptionByAlias("ADTMRPR");
        // Kept alongside the counter's last value as the period last shown from an initializer.
        lastPeriodValue = timerPeriodValue;
        adcTimerPeriod.setText("0x" + Long.toString(Long.parseLong(timerPeriodValue), 16).toUpperCase(Locale.ENGLISH));

        enableAccumulator.setSelected(initializer.getOptionByAlias("ACEN").equals("enabled"));
        tabelSelect.setSelectedItem(initializer.getOptionByAlias("TBLSEL"));
        // COUNT is shown as given, without conversion, and remembered so a rejected entry in the
        // counter field falls back to it.
        String counterValue = initializer.getOptionByAlias("COUNT");
        lastCounterValue = counterValue;
        accumulationCounter.setText(counterValue);

        // Whether the table register is missing from the channel selection table is decided by the
        // caller; this method only shows or clears the warning.
        if (isTableSelectWarn) {
            jLabel1.setIcon(PCGIconProvider.WARNING_ICON);
            jLabel1.setText("Table Register not in Channel Selection Table");
        } else {
            jLabel1.setIcon(null);
            jLabel1.setText("");
        }

        // The checkbox setSelected calls above do not run their listeners, so these blocks enable
        // the children of each sample-list panel, and of the accumulator panel, whose option reads
        // enabled. The test here ignores case, while the checkboxes above use an exact equals.
        if (initializer.getOptionByAlias("SLEN0").equalsIgnoreCase("enabled")) {
            Component comp[] = sampleListlPanel0.getComponents();
            for (Component comp1 : comp) {
                comp1.setEnabled(true);
            }
        }
        if (initializer.getOptionByAlias("SLEN1").equalsIgnoreCase("enabled")) {
            Component comp[] = sampleListlPanel1.getComponents();
            for (Component comp1 : comp) {
                comp1.setEnabled(true);
            }
        }
        if (initializer.getOptionByAlias("SLEN2").equalsIgnoreCase("enabled")) {
            Component comp[] = sampleListlPanel2.getComponents();
            for (Component comp1 : comp) {
                comp1.setEnabled(true);
            }
        }
        if (initializer.getOptionByAlias("SLEN3").equalsIgnoreCase("enabled")) {
            Component comp[] = sampleListlPanel3.getComponents();
            for (Component comp1 : comp) {
                comp1.setEnabled(true);
            }
        }
        if (initializer.getOptionByAlias("ACEN").equalsIgnoreCase("enabled")) {
            Component comp[] = accumulatorPanel.getComponents();
            for (Component comp1 : comp) {
                comp1.setEnabled(true);
            }
        }
        // Cleared only after every control, including the enable loops, has been set, then the
        // inherited relayout refreshes the form.
        stopFire = false;
        relayout();
    }

    /**
     * #,### prints no decimals and groups digits by three using the default locale's grouping
     * separator, so 1048576 prints as 1,048,576 under an English locale; the unit Hz is appended
     * and the result goes into the clock frequency label.
     */
    public void displayFrequency(long freq) {
        DecimalFormat formatter = new DecimalFormat("#,###");
        String adcFreqValue = formatter.format(freq);
        String dispFreq = adcFreqValue + " Hz";
        fadAlert.setText(dispFreq);
    }

    /**
     * setSelected sends no action event, so the interrupt state is shown without an interrupt
     * setting event going back out.
     */
    public void setADCInterrupt(boolean state) {
        enableADCInterrupt.setSelected(state);
    }

    /**
     * Enables the timer row when at least one sample list is both enabled and using a trigger
     * whose text contains Periodic; otherwise all four timer controls are disabled. For example,
     * list 1 enabled with a Periodic trigger enables the row even if list 0 also uses Periodic
     * while disabled. Only the four trigger handlers call it.
     */
    private void enablePeriodicTimer() {
        // conditions for enable adc timer 
        if ((enableSL0.isSelected() && triggerSrc0.getSelectedItem().toString().contains("Periodic"))
                || (enableSL1.isSelected() && triggerSrc1.getSelectedItem().toString().contains("Periodic"))
                || (enableSL2.isSelected() && triggerSrc2.getSelectedItem().toString().contains("Periodic"))
                || (enableSL3.isSelected() && triggerSrc3.getSelectedItem().toString().contains("Periodic"))) {

            adcTimer.setEnabled(true);
            adcTimerPeriod.setEnabled(true);
            adcTmrMinLmit.setEnabled(true);
            adcTmrMaxLmit.setEnabled(true);
        } else {

            adcTimer.setEnabled(false);
            adcTimerPeriod.setEnabled(false);
            adcTmrMinLmit.setEnabled(false);
            adcTmrMaxLmit.setEnabled(false);
        }
    }
    
    @Override
    protected void cleanUp() {
        // The inherited clean-up runs first, then every child component is removed from this
        // container.
        super.cleanUp();
        removeAll();
    }

    /**
     * Creates and lays out the form components.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Generated form code: it creates the components, placeholder models and nested
        // GroupLayouts. The sample-list labels and inputs, the accumulator counter and
        // table-select controls and the periodic timer row all start disabled, and become usable
        // through the enable checkbox listeners, displayCurrentInitializerSettings and
        // enablePeriodicTimer.
        settings = new JPanel();
        enableADC = new JCheckBox();
        jPanel1 = new JPanel();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        jPanel3 = new JPanel();
        jLabel24 = new JLabel();
        jLabel3 = new JLabel();
        clkPrescalar = new JComboBox<>();
        tadAlert = new JLabel();
        clockSource = new JComboBox<>();
        samplefreq = new JLabel();
        fadAlert = new JLabel();
        jLabel12 = new JLabel();
        jLabel6 = new JLabel();
        adcPositiveRef = new WideComboBox();
        adcNegativeRef = new WideComboBox();
        outputFormat = new WideComboBox();
        jPanel2 = new JPanel();
        jScrollPane3 = new JScrollPane();
        adcChannelsTable = new JTable();
        jLabel31 = new JLabel();
        accumulatorPanel = new JPanel();
        counterLabel = new JLabel();
        jLabel15 = new JLabel();
        accumulationCounter = new JTextField();
        jLabel18 = new JLabel();
        tabelSelect = new JComboBox<>();
        jLabel21 = new JLabel();
        jLabel1 = new JLabel();
        jPanel5 = new JPanel();
        adcTmrMinLmit = new JLabel();
        adcTimer = new JLabel();
        adcTmrMaxLmit = new JLabel();
        adcTimerPeriod = new JTextField();
        sampleListlPanel3 = new JPanel();
        jLabel23 = new JLabel();
        autoScan3 = new JCheckBox();
        jLabel22 = new JLabel();
        jLabel9 = new JLabel();
        shChargeTime3 = new WideComboBox();
        triggerSrc3 = new WideComboBox();
        sampleList3Size = new WideComboBox();
        sampleListlPanel2 = new JPanel();
        jLabel19 = new JLabel();
        jLabel20 = new JLabel();
        autoScan2 = new JCheckBox();
        jLabel8 = new JLabel();
        shChargeTime2 = new WideComboBox();
        triggerSrc2 = new WideComboBox();
        sampleList2Size = new WideComboBox();
        sampleListlPanel1 = new JPanel();
        jLabel16 = new JLabel();
        jLabel17 = new JLabel();
        autoScan1 = new JCheckBox();
        jLabel7 = new JLabel();
        shChargeTime1 = new WideComboBox();
        triggerSrc1 = new WideComboBox();
        sampleList1Size = new WideComboBox();
        sampleListlPanel0 = new JPanel();
        jLabel14 = new JLabel();
        autoScan0 = new JCheckBox();
        jLabel4 = new JLabel();
        jLabel13 = new JLabel();
        sampleList0Size = new WideComboBox();
        triggerSrc0 = new WideComboBox();
        shChargeTime0 = new WideComboBox();
        enableADCInterrupt = new JCheckBox();

        // The matte border draws the left, right and bottom edges only, and the maximum size caps
        // the settings block at 370 by 376 pixels.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        // Starts selected, but displayCurrentInitializerSettings overwrites it from the
        // initializer's ADON option.
        enableADC.setSelected(true);
        enableADC.setText("Enable Pipeline ADC");
        enableADC.setHorizontalAlignment(SwingConstants.TRAILING);
        enableADC.setHorizontalTextPosition(SwingConstants.RIGHT);
        enableADC.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableADCActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(""));

        jLabel10.setText("Positive Voltage Ref:");
        jLabel11.setText("Negative Voltage Ref:");

        jPanel3.setBorder(BorderFactory.createTitledBorder("ADC Clock"));

        jLabel24.setText("Conversion Clock Source:");

        jLabel3.setText("Clock Prescalar:");

        // Placeholder items; the constructor replaces this model with the ADCS setting model, just
        // as it does for the clock source and table-select combos.
        clkPrescalar.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        clkPrescalar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clkPrescalarActionPerformed(evt);
            }
        });

        tadAlert.setText("Sample time TAD  :");

        clockSource.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        clockSource.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clockSourceActionPerformed(evt);
            }
        });

        samplefreq.setText("Clock Frequency  :");

        fadAlert.setText(" ");

        jLabel12.setText(" ");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(samplefreq, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(fadAlert, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                                                .addGap(67, 67, 67))
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jLabel12, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addContainerGap())))
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(tadAlert, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel24)
                                                        .addComponent(jLabel3))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(clkPrescalar, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(clockSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))).addGap(114, 114, 114))
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel24)
                                        .addComponent(clockSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel3)
                                        .addComponent(clkPrescalar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addComponent(tadAlert, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                .addGap(10, 10, 10)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(fadAlert)
                                        .addComponent(samplefreq, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(10, 10, 10)
                                .addComponent(jLabel12)
                                .addContainerGap())
        );

        jLabel6.setText("Output Format:");

        adcPositiveRef.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                adcPositiveRefActionPerformed(evt);
            }
        });

        adcNegativeRef.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                adcNegativeRefActionPerformed(evt);
            }
        });

        outputFormat.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                outputFormatActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(35, 35, 35)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel11)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(adcNegativeRef, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(outputFormat, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(adcPositiveRef, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)))
                                                .addGap(1, 1, 1)))
                                .addGap(0, 0, 0))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(25, 25, 25)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel6)
                                        .addComponent(outputFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(adcPositiveRef, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel11)
                                        .addComponent(adcNegativeRef, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(48, 48, 48))
                        .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder("Sample List and Table Setting"));

        // Placeholder four-column model; the constructor swaps in the supplied model, which must
        // have at least five columns for the column setup done there.
        adcChannelsTable.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                        "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        jScrollPane3.setViewportView(adcChannelsTable);

        jLabel31.setText("Channel Selection Table:");

        accumulatorPanel.setBorder(BorderFactory.createTitledBorder("Accumulator"));

        counterLabel.setText("Counter:");
        counterLabel.setEnabled(false);

        jLabel15.setText("0 \u2264");
        jLabel15.setEnabled(false);

        accumulationCounter.setEnabled(false);
        accumulationCounter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                accumulationCounterActionPerformed(evt);
            }
        });

        jLabel18.setText("\u2264 255");
        jLabel18.setEnabled(false);

        tabelSelect.setModel(new DefaultComboBoxModel<String>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        tabelSelect.setEnabled(false);
        tabelSelect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                tabelSelectActionPerformed(evt);
            }
        });

        jLabel21.setText("Table Register Select:");
        jLabel21.setEnabled(false);

        jLabel1.setText(" ");

        GroupLayout accumulatorPanelLayout = new GroupLayout(accumulatorPanel);
        accumulatorPanel.setLayout(accumulatorPanelLayout);
        accumulatorPanelLayout.setHorizontalGroup(
                accumulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(accumulatorPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(accumulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(accumulatorPanelLayout.createSequentialGroup()
                                                .addGroup(accumulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel21)
                                                        .addComponent(counterLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel15)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(accumulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(tabelSelect, 0, 71, Short.MAX_VALUE)
                                                        .addComponent(accumulationCounter))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel18)))
                                .addContainerGap(32, Short.MAX_VALUE))
        );
        accumulatorPanelLayout.setVerticalGroup(
                accumulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(accumulatorPanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(accumulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(counterLabel)
                                        .addComponent(accumulationCounter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel15)
                                        .addComponent(jLabel18))
                                .addGap(10, 10, 10)
                                .addGroup(accumulatorPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(tabelSelect, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel21))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel1)
                                .addContainerGap(19, Short.MAX_VALUE))
        );

        jPanel5.setBorder(BorderFactory.createTitledBorder("Sample List Setup"));

        // Limit labels for the timer period field, 0x0 and 0xFFFF, matching the verifier range 0
        // to 65535 set in the constructor and the hex form in which the period is displayed.
        adcTmrMinLmit.setText("0x0 \u2264");
        adcTmrMinLmit.setEnabled(false);

        adcTimer.setText("Periodic Timer:");
        adcTimer.setEnabled(false);

        adcTmrMaxLmit.setText("\u2264 0xFFFF");
        adcTmrMaxLmit.setEnabled(false);

        adcTimerPeriod.setEnabled(false);
        adcTimerPeriod.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                adcTimerPeriodActionPerformed(evt);
            }
        });

        sampleListlPanel3.setBorder(BorderFactory.createTitledBorder("Sample List 3"));

        jLabel23.setText("Sample List Size:");
        jLabel23.setEnabled(false);

        autoScan3.setText("Enable AutoScan:");
        autoScan3.setEnabled(false);
        autoScan3.setHorizontalTextPosition(SwingConstants.RIGHT);
        autoScan3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                autoScan3ActionPerformed(evt);
            }
        });

        jLabel22.setText(" Conversion Trigger:");
        jLabel22.setEnabled(false);

        jLabel9.setText(" Charge time:");
        jLabel9.setEnabled(false);

        shChargeTime3.setEnabled(false);
        shChargeTime3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                shChargeTime3ActionPerformed(evt);
            }
        });

        triggerSrc3.setEnabled(false);
        triggerSrc3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                triggerSrc3ActionPerformed(evt);
            }
        });

        sampleList3Size.setEnabled(false);
        sampleList3Size.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                sampleList3SizeActionPerformed(evt);
            }
        });

        GroupLayout sampleListlPanel3Layout = new GroupLayout(sampleListlPanel3);
        sampleListlPanel3.setLayout(sampleListlPanel3Layout);
        sampleListlPanel3Layout.setHorizontalGroup(
                sampleListlPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(sampleListlPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(sampleListlPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(autoScan3, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel9)
                                        .addComponent(jLabel22)
                                        .addComponent(jLabel23))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sampleListlPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(shChargeTime3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(triggerSrc3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(sampleList3Size, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        sampleListlPanel3Layout.setVerticalGroup(
                sampleListlPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, sampleListlPanel3Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(autoScan3)
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel9)
                                        .addComponent(shChargeTime3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel22, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(triggerSrc3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel23)
                                        .addComponent(sampleList3Size, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10))
        );

        sampleListlPanel2.setBorder(BorderFactory.createTitledBorder("Sample List 2"));

        jLabel19.setText("Conversion Trigger:");
        jLabel19.setEnabled(false);

        jLabel20.setText("Sample List Size:");
        jLabel20.setEnabled(false);

        autoScan2.setText("Enable AutoScan");
        autoScan2.setEnabled(false);
        autoScan2.setHorizontalTextPosition(SwingConstants.RIGHT);
        autoScan2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                autoScan2ActionPerformed(evt);
            }
        });

        jLabel8.setText("Charge time:");
        jLabel8.setEnabled(false);

        shChargeTime2.setEnabled(false);
        shChargeTime2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                shChargeTime2ActionPerformed(evt);
            }
        });

        triggerSrc2.setEnabled(false);
        triggerSrc2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                triggerSrc2ActionPerformed(evt);
            }
        });

        sampleList2Size.setEnabled(false);
        sampleList2Size.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                sampleList2SizeActionPerformed(evt);
            }
        });

        GroupLayout sampleListlPanel2Layout = new GroupLayout(sampleListlPanel2);
        sampleListlPanel2.setLayout(sampleListlPanel2Layout);
        sampleListlPanel2Layout.setHorizontalGroup(
                sampleListlPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(sampleListlPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(sampleListlPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(autoScan2)
                                        .addComponent(jLabel8)
                                        .addComponent(jLabel19)
                                        .addComponent(jLabel20))
                                .addGap(1, 1, 1)
                                .addGroup(sampleListlPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(shChargeTime2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(triggerSrc2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(sampleList2Size, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        sampleListlPanel2Layout.setVerticalGroup(
                sampleListlPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(sampleListlPanel2Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(autoScan2)
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel8)
                                        .addComponent(shChargeTime2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel19, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(triggerSrc2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel20)
                                        .addComponent(sampleList2Size, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10))
        );

        sampleListlPanel1.setBorder(BorderFactory.createTitledBorder("Sample List 1"));

        jLabel16.setText("Conversion Trigger:");
        jLabel16.setEnabled(false);

        jLabel17.setText("Sample List Size:");
        jLabel17.setEnabled(false);

        autoScan1.setText("Enable AutoScan");
        autoScan1.setEnabled(false);
        autoScan1.setHorizontalTextPosition(SwingConstants.RIGHT);
        autoScan1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                autoScan1ActionPerformed(evt);
            }
        });

        jLabel7.setText("Charge time:");
        jLabel7.setEnabled(false);

        shChargeTime1.setEnabled(false);
        shChargeTime1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                shChargeTime1ActionPerformed(evt);
            }
        });

        triggerSrc1.setEnabled(false);
        triggerSrc1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                triggerSrc1ActionPerformed(evt);
            }
        });

        sampleList1Size.setEnabled(false);
        sampleList1Size.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                sampleList1SizeActionPerformed(evt);
            }
        });

        GroupLayout sampleListlPanel1Layout = new GroupLayout(sampleListlPanel1);
        sampleListlPanel1.setLayout(sampleListlPanel1Layout);
        sampleListlPanel1Layout.setHorizontalGroup(
                sampleListlPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(sampleListlPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(sampleListlPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(autoScan1)
                                        .addComponent(jLabel7)
                                        .addComponent(jLabel16)
                                        .addComponent(jLabel17))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sampleListlPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(triggerSrc1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(sampleList1Size, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(shChargeTime1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        sampleListlPanel1Layout.setVerticalGroup(
                sampleListlPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, sampleListlPanel1Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(autoScan1)
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel7)
                                        .addComponent(shChargeTime1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel16)
                                        .addComponent(triggerSrc1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel17)
                                        .addComponent(sampleList1Size, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10))
        );

        sampleListlPanel0.setBorder(BorderFactory.createTitledBorder("Sample List 0"));

        jLabel14.setText("Sample List Size:");
        jLabel14.setEnabled(false);

        autoScan0.setText("Enable AutoScan");
        autoScan0.setEnabled(false);
        autoScan0.setHorizontalTextPosition(SwingConstants.RIGHT);
        autoScan0.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                autoScan0ActionPerformed(evt);
            }
        });

        jLabel4.setText("Charge time:");
        jLabel4.setEnabled(false);

        jLabel13.setText("Conversion Trigger:");
        jLabel13.setEnabled(false);

        // The size and trigger lists of sample list 0 show up to 15 rows before scrolling; the
        // other lists keep the combo box default.
        sampleList0Size.setMaximumRowCount(15);
        sampleList0Size.setEnabled(false);
        sampleList0Size.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                sampleList0SizeActionPerformed(evt);
            }
        });

        triggerSrc0.setMaximumRowCount(15);
        triggerSrc0.setEnabled(false);
        triggerSrc0.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                triggerSrc0ActionPerformed(evt);
            }
        });

        shChargeTime0.setEnabled(false);
        shChargeTime0.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                shChargeTime0ActionPerformed(evt);
            }
        });

        GroupLayout sampleListlPanel0Layout = new GroupLayout(sampleListlPanel0);
        sampleListlPanel0.setLayout(sampleListlPanel0Layout);
        sampleListlPanel0Layout.setHorizontalGroup(
                sampleListlPanel0Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(sampleListlPanel0Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(sampleListlPanel0Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(autoScan0, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel13)
                                        .addComponent(jLabel14))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sampleListlPanel0Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(shChargeTime0, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(triggerSrc0, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(sampleList0Size, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        sampleListlPanel0Layout.setVerticalGroup(
                sampleListlPanel0Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(sampleListlPanel0Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(autoScan0)
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel0Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel4)
                                        .addComponent(shChargeTime0, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel0Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel13)
                                        .addComponent(triggerSrc0, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10)
                                .addGroup(sampleListlPanel0Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel14)
                                        .addComponent(sampleList0Size, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(10, 10, 10))
        );

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                                .addGap(5, 5, 5)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                .addComponent(adcTimer)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(adcTmrMinLmit)
                                                .addGap(10, 10, 10)
                                                .addComponent(adcTimerPeriod, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(adcTmrMaxLmit))
                                        .addGroup(jPanel5Layout.createSequentialGroup()
                                                .addComponent(sampleListlPanel0, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGap(2, 2, 2)
                                                .addComponent(sampleListlPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(sampleListlPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(sampleListlPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addGap(5, 5, 5))
        );
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(sampleListlPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(sampleListlPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(sampleListlPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(sampleListlPanel0, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(10, 10, 10)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(adcTimer)
                                        .addComponent(adcTmrMinLmit)
                                        .addComponent(adcTimerPeriod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(adcTmrMaxLmit))
                                .addGap(10, 10, 10))
        );

        sampleListlPanel0.getAccessibleContext().setAccessibleName("Sample list 0");
        sampleListlPanel0.getAccessibleContext().setAccessibleDescription("Settings when Sample list 0 is selected");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGap(1, 1, 1)
                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel31)
                                        .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 778, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(accumulatorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(10, 10, 10)
                                .addComponent(jLabel31)
                                .addGap(10, 10, 10)
                                .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(accumulatorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(settingsLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(enableADC))
                        .addComponent(jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        settingsLayout.setVerticalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(settingsLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(enableADC, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                .addGap(10, 10, 10)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(10, 10, 10)
                                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        enableADCInterrupt.setText("Enable ADC Interrupt");
        enableADCInterrupt.setHorizontalTextPosition(SwingConstants.RIGHT);
        enableADCInterrupt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableADCInterruptActionPerformed(evt);
            }
        });

        // The whole form is laid out on the container returned by getIt(), with the settings block
        // on top and the interrupt checkbox pushed to the bottom by a gap that can stretch.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(enableADCInterrupt)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(enableADCInterrupt)
                                .addContainerGap())
        );
    }// </editor-fold>

    private void enableADCInterruptActionPerformed(ActionEvent evt) {
        // Interrupt state goes out as the setting interrupt with enabled or disabled text, the
        // same text form used for ADON, SLEN, ASEN and ACEN.
        fireViewerEvent("setting", "interrupt", (enableADCInterrupt.isSelected() ? "enabled" : "disabled"));
    }

    private void enableADCActionPerformed(ActionEvent evt) {
        // The ADON value uses the same enabled or disabled text that
        // displayCurrentInitializerSettings compares against when it sets this box.
        fireViewerEvent("setting", "ADON", (enableADC.isSelected() ? "enabled" : "disabled"));
    }

    private void outputFormatActionPerformed(ActionEvent evt) {
        // Sends the selected item object itself, not its text; every combo handler below does the
        // same with its own alias.
        fireViewerEvent("setting", "FORM", outputFormat.getSelectedItem());
    }

    private void adcNegativeRefActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "NVCFG0", adcNegativeRef.getSelectedItem());
    }

    private void adcPositiveRefActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "PVCFG", adcPositiveRef.getSelectedItem());
    }

    private void clockSourceActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "ADRC", clockSource.getSelectedItem());
    }

    private void clkPrescalarActionPerformed(ActionEvent evt) {

        fireViewerEvent("setting", "ADCS", clkPrescalar.getSelectedItem());
    }

    private void accumulationCounterActionPerformed(ActionEvent evt) {
        // Enter in the counter field runs the verifier at once, so its valid or invalid callback
        // fires without waiting for focus to leave the field.
        accumulationCounter.getInputVerifier().verify(accumulationCounter);
    }

    private void tabelSelectActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "TBLSEL", tabelSelect.getSelectedItem());
    }

    private void shChargeTime0ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "SAMC0", shChargeTime0.getSelectedItem());
    }

    private void triggerSrc0ActionPerformed(ActionEvent evt) {

        // After sending SLTSRC0 it re-evaluates the periodic timer row, since this trigger may be
        // the one that needs the timer; the handlers for SLTSRC1 to SLTSRC3 do the same.
        fireViewerEvent("setting", "SLTSRC0", triggerSrc0.getSelectedItem());
        enablePeriodicTimer();
    }

    private void sampleList0SizeActionPerformed(ActionEvent evt) {
        // SLSIZE0 is also sent by the sample list 0 enable listener, so a toggle followed by a
        // size change reports this key twice.
        fireViewerEvent("setting", "SLSIZE0", sampleList0Size.getSelectedItem());

    }

    private void autoScan0ActionPerformed(ActionEvent evt) {
        // AutoScan state travels as enabled or disabled text under ASEN0, matching what
        // displayCurrentInitializerSettings reads back for this box.
        fireViewerEvent("setting", "ASEN0", autoScan0.isSelected() ? "enabled" : "disabled");
    }

    private void sampleList1SizeActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "SLSIZE1", sampleList1Size.getSelectedItem());
    }

    private void triggerSrc1ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "SLTSRC1", triggerSrc1.getSelectedItem());
        enablePeriodicTimer();
    }

    private void shChargeTime1ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "SAMC1", shChargeTime1.getSelectedItem());
    }

    private void autoScan1ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "ASEN1", autoScan1.isSelected() ? "enabled" : "disabled");
    }

    private void sampleList2SizeActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "SLSIZE2", sampleList2Size.getSelectedItem());
    }

    private void triggerSrc2ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "SLTSRC2", triggerSrc2.getSelectedItem());
        enablePeriodicTimer();
    }

    private void shChargeTime2ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "SAMC2", shChargeTime2.getSelectedItem());
    }

    private void autoScan2ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "ASEN2", autoScan2.isSelected() ? "enabled" : "disabled");
    }

    private void sampleList3SizeActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "SLSIZE3", sampleList3Size.getSelectedItem());
    }

    private void triggerSrc3ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "SLTSRC3", triggerSrc3.getSelectedItem());
        enablePeriodicTimer();
    }

    private void shChargeTime3ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "SAMC3", shChargeTime3.getSelectedItem());
    }

    private void autoScan3ActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "ASEN3", autoScan3.isSelected() ? "enabled" : "disabled");
    }

    private void adcTimerPeriodActionPerformed(ActionEvent evt) {
        // Enter in the period field runs its verifier at once, so tmrPeriodValueChanged goes out
        // without waiting for focus to move.
        adcTimerPeriod.getInputVerifier().verify(adcTimerPeriod);
    }


    private ComponentTitledBorder createBorder(JCheckBox enableCheckbox, JPanel panel) {
        // Builds the border from the checkbox, the panel and an etched border, installs it on the
        // panel, and returns it so the constructor can keep it in a final field.
        ComponentTitledBorder ctb = new ComponentTitledBorder(enableCheckbox, panel, BorderFactory.createEtchedBorder());
        panel.setBorder(ctb);
        return ctb;
    }
}
