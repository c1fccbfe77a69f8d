/*
 * Swing page that edits a table of timed actions: column 0 holds a time, the middle columns hold
 * one value per row for user-chosen signals, and clicking the last column's header opens a dialog
 * that picks those signals. Cell data lives in a PinRegActionTableModel, while signal widths,
 * radixes, types and SCL names come from the StimulusController passed to init or update. ToSCL
 * turns the timed rows into one SCL process of relative waits, reports and signal assignments,
 * optionally wrapped in a loop that starts at a chosen time and ends with a wait. saveSetup and
 * loadSetup write and read the same line-based section. RefreshListOfStartingPoints keeps the
 * repeat start list in step with the row times after row additions, removals, clears and loads,
 * and whenever its popup opens. The flag set by setTabEnabled makes header clicks, row edits and
 * clearing do nothing while the page is disabled.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.ui;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.IntegerCellEditor;
import com.microchip.mplab.nbide.simdisplays.stimulus.cell.StimulusTableCellRenderer;
import com.microchip.mplab.nbide.simdisplays.stimulus.defines.SCLSETUP;
import com.microchip.mplab.mdbcore.simulator.scl.SCLTOKEN;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.SCLGenerator;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.StimulusPage;
import com.microchip.mplab.nbide.simdisplays.stimulus.interfaces.TableOperator;
import com.microchip.mplab.nbide.simdisplays.stimulus.models.PinRegActionTableModel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class PinRegActionPanel extends javax.swing.JPanel implements TableOperator, StimulusPage, SCLGenerator
{
    /**
     * Controller that supplies signal metadata, SCL names and number conversions; set by init and
     * replaced by update. UpdateColumns, ToSCL and loadSetup call it, so it must be non-null by
     * then.
     */
    private StimulusController m_pStimCtrl = null;
    /**
     * When false, header clicks, addRow, removeSelectedRows and clearAllContents return without
     * doing anything; only setTabEnabled changes it.
     */
    private boolean pageEnabled = true;
    /**
     * Created in initComponents. Column 0 holds the time, columns 1 to getColumnCount()-2 hold the
     * chosen signals, and the loops below never treat the last column as a signal.
     */
    private PinRegActionTableModel dm;


    @Override
    public void init(StimulusController stimCtrl)
    {
        m_pStimCtrl = stimCtrl;
    }

    /** Creates new form PinRegActionPanel */
    public PinRegActionPanel(StimulusController stimCtrl)
    {
        // The order matters: initComponents creates dm and the widgets, and initPage then
        // configures them, so initPage must run last.
        initComponents();
        init(stimCtrl);
        initPage();
    }

    /**
     * Runs once after construction. It fixes the column order, adds the header click hook and the
     * integer editor, makes the time column narrow and right-aligned, fills the time-unit choices,
     * and starts the repeat controls disabled.
     */
    private void initPage()
    {
        JTableHeader header = pinRegActionTable.getTableHeader();
        // With reordering off, the view column index from a header click equals the model column
        // index that is checked below.
        header.setReorderingAllowed(false);

        header.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                // A disabled page ignores header clicks, so the signal set cannot change while the
                // page is off.
                if (!pageEnabled)
                {
                    return;
                }
                JTable table = ((JTableHeader) evt.getSource()).getTable();
                TableColumnModel colModel = table.getColumnModel();
                // The index of the column whose header was clicked
                int vColIndex = colModel.getColumnIndexAtX(evt.getX());
                // Only the last column's header opens the chooser. getColumnIndexAtX returns -1
                // past the last column, which never matches.
                if (vColIndex == (dm.getColumnCount() - 1))
                {
                    openColumnChooser();
                }
            }
        });

        // Integer cells use IntegerCellEditor. Column 0 is capped at 50 pixels, right-aligned, and
        // shows a decimal tooltip.
        pinRegActionTable.setDefaultEditor(Integer.class, new IntegerCellEditor());
        pinRegActionTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        TableColumnModel model = pinRegActionTable.getColumnModel();
        TableColumn col = model.getColumn(0);
        col.setPreferredWidth(40);
        col.setMaxWidth(50);
        StimulusTableCellRenderer renderer = new StimulusTableCellRenderer();
        renderer.setToolTipText("(decimal)");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        col.setCellRenderer(renderer);

        // The item order matters: index 0, cyc, is the default that clearAllContents restores.
        // ToSCL prints cyc as ic and h:m:s as sec, while ms, us and ns pass through unchanged.
        comboTimeUnits.addItem("cyc");
        comboTimeUnits.addItem("h:m:s");
        comboTimeUnits.addItem("ms");
        comboTimeUnits.addItem("us");
        comboTimeUnits.addItem("ns");
        comboTimeUnits.setSelectedIndex(0);

        // The repeat-after field and start list stay disabled until the checkbox is ticked,
        // matching checkboxRepeatFromActionActionPerformed.
        checkboxRepeatFromAction.setSelected(false);
        editRepeatAfter.setEnabled(false);
        comboRepeatStartAt.setEnabled(false);
    }

    /**
     * Shows a modal OK/Cancel dialog seeded with the current signal columns. Only on OK does it
     * rebuild the table columns from the signals the dialog returns.
     */
    private void openColumnChooser()
    {
        String columns[] = dm.getSignalColumns();
        ResourceBundle bundle = NbBundle.getBundle(SignalColumnsEditPanel.class);
        SignalColumnsEditPanel panel = new SignalColumnsEditPanel(m_pStimCtrl, columns);

        DialogDescriptor dd = new DialogDescriptor(
                panel,
                bundle.getString("CTL_AddRemovePinRegisterDialog_Title"),
                true,
                DialogDescriptor.OK_CANCEL_OPTION,
                null,
                DialogDescriptor.DEFAULT_ALIGN,
                new HelpCtx(""),
                null);

        panel.setDialogDescriptor(dd);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        // setVisible blocks until the modal dialog closes, so dd.getValue() below already holds
        // the option that closed it.
        dialog.setVisible(true);
        dialog.dispose();

        // Cancelling or closing the dialog leaves the columns untouched.
        if (dd.getValue() != DialogDescriptor.OK_OPTION)
        {
            return;
        }

        columns = panel.getSelectedSignals();
        UpdateColumns(columns);
    }

    /**
     * Replaces the model's signal columns and rebuilds the view columns. It then re-applies the
     * time column settings and gives each signal column a range tooltip and a width fitted to its
     * range or name. Entry i of the array maps to view column i+1, so the array must be in model
     * column order.
     */
    private void UpdateColumns(String[] columns)
    {
        // update signal columns
        dm.updateSignalColumns(columns);
        // createDefaultColumnsFromModel discards every TableColumn along with its width and
        // renderer, which is why the time column setup from initPage is repeated below.
        pinRegActionTable.createDefaultColumnsFromModel();

        // set column properties
        pinRegActionTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        TableColumnModel model = pinRegActionTable.getColumnModel();
        TableColumn col = model.getColumn(0);
        col.setPreferredWidth(40);
        col.setMaxWidth(50);
        StimulusTableCellRenderer renderer = new StimulusTableCellRenderer();
        renderer.setToolTipText("(decimal)");
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        col.setCellRenderer(renderer);

        for (int i = 0; i < columns.length; i++)
        {
            col = model.getColumn(i+1);
            int width = m_pStimCtrl.getPreferredSignalWidth(columns[i]);
            StimulusController.Radix radix = m_pStimCtrl.getPreferredSignalRadix(columns[i]);
            StimulusController.Signal.Type type = m_pStimCtrl.getSignalType(columns[i]);
            // All-ones mask for the signal width, computed in long before the int cast. For width
            // 8, 1L<<8 is 256, so the mask is 255.
            final int mask = (int) ((1L << width) - 1);
            renderer = new StimulusTableCellRenderer();
            String lo = "0", hi = "0";

            // Only columns with a radix get a custom renderer. When radix is null, the default
            // renderer stays and lo remains "0" for the width rule below.
            if (radix != null)
            {
                // The range text follows the preferred radix. For width 8, BIN gives 00000000 to
                // 11111111 (binary text left-padded with zeros to the width), DEC gives 0 to 255,
                // and any other radix gives 0x0 to 0xff.
                switch (radix)
                {
                    case BIN:
                        lo = String.format("%" + width + "s", Integer.toBinaryString(0 & mask)).replace(' ', '0');
                        hi = String.format("%" + width + "s", Integer.toBinaryString(mask)).replace(' ', '0');
                        break;
                    case DEC:
                        lo = "0";
                        hi = Integer.toString(mask);
                        break;
                    default:
                        lo = "0x0";
                        hi = "0x" + Integer.toHexString(mask);
                        break;
                }
                // The tooltip calls type.toString(), so any column that has a radix also needs a
                // non-null signal type from the controller.
                renderer.setToolTipText("<html>" + columns[i] + "<br>" + width + "-bit " + type.toString() + " (" + radix.toString() + ")" +
                        "<br>Range: <b>" + lo + "</b> - <b>" + hi + "</b></html>");
                renderer.setHorizontalAlignment(SwingConstants.RIGHT);
                col.setCellRenderer(renderer);
            }
            // The width is 9 pixels per character of the longer of lo and the column name, with 50
            // as the minimum, and it is also set as the maximum. An 8-bit binary column with a
            // 5-character name gets max(8,5)*9 = 72; a null-radix column with a 4-character name
            // gets max(36,50) = 50.
            int colWidth = Math.max(Math.max(lo.length(), columns[i].length()) * 9, 50);
            col.setPreferredWidth(colWidth);
            col.setMaxWidth(colWidth);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jPanel3 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        pinRegActionTable = new org.jdesktop.swingx.JXTable();
        labelTimeUnit = new javax.swing.JLabel();
        comboTimeUnits = new javax.swing.JComboBox();
        checkboxRepeatFromAction = new javax.swing.JCheckBox();
        editRepeatAfter = new javax.swing.JTextField();
        labelWaitBetweenRepeats = new javax.swing.JLabel();
        comboRepeatStartAt = new javax.swing.JComboBox();

        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // The model is created here, before initPage and update use dm. Sorting is off, so the
        // view row indices used by addRow and removeSelectedRows equal model row indices.
        dm = new PinRegActionTableModel();
        pinRegActionTable.setModel(dm);
        // Auto-resize starts off, but initPage and UpdateColumns switch it to
        // AUTO_RESIZE_LAST_COLUMN.
        pinRegActionTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        pinRegActionTable.setGridColor(new java.awt.Color(204, 204, 204));
        pinRegActionTable.setSortable(false);
        jScrollPane2.setViewportView(pinRegActionTable);

        labelTimeUnit.setText(org.openide.util.NbBundle.getMessage(PinRegActionPanel.class, "PinRegActionPanel.labelTimeUnit.text")); // NOI18N

        // Each listener below only forwards its event to the matching handler method further down.
        comboTimeUnits.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                comboTimeUnitsActionPerformed(evt);
            }
        });

        checkboxRepeatFromAction.setText(org.openide.util.NbBundle.getMessage(PinRegActionPanel.class, "PinRegActionPanel.checkboxRepeatFromAction.text")); // NOI18N
        checkboxRepeatFromAction.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                checkboxRepeatFromActionActionPerformed(evt);
            }
        });

        editRepeatAfter.setText(org.openide.util.NbBundle.getMessage(PinRegActionPanel.class, "PinRegActionPanel.editRepeatAfter.text")); // NOI18N
        editRepeatAfter.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                editRepeatAfterActionPerformed(evt);
            }
        });
        // Because the field is normalised on focus loss as well as on Enter, it holds reformatted
        // integer text once the user leaves it.
        editRepeatAfter.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                editRepeatAfterFocusLost(evt);
            }
        });

        labelWaitBetweenRepeats.setText(org.openide.util.NbBundle.getMessage(PinRegActionPanel.class, "PinRegActionPanel.labelWaitBetweenRepeats.text")); // NOI18N

        // The start list is rebuilt every time its popup opens, so times edited in the table since
        // the last row change show up.
        comboRepeatStartAt.addPopupMenuListener(new javax.swing.event.PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt)
            {
                comboRepeatStartAtPopupMenuWillBecomeVisible(evt);
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt)
            {
            }
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt)
            {
            }
        });

        // One row of controls (time unit, repeat checkbox, start list, wait label, repeat-after
        // field) sits above the table's scroll pane, which takes the extra space.
        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 556, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(labelTimeUnit)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(comboTimeUnits, javax.swing.GroupLayout.PREFERRED_SIZE, 63, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 51, Short.MAX_VALUE)
                        .addComponent(checkboxRepeatFromAction)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(comboRepeatStartAt, javax.swing.GroupLayout.PREFERRED_SIZE, 54, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(26, 26, 26)
                        .addComponent(labelWaitBetweenRepeats)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(editRepeatAfter, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelTimeUnit)
                    .addComponent(comboTimeUnits, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkboxRepeatFromAction)
                    .addComponent(comboRepeatStartAt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelWaitBetweenRepeats)
                    .addComponent(editRepeatAfter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The outer layout lets jPanel3 fill the whole panel.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 576, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 193, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Changing the unit has no immediate effect; ToSCL and saveSetup read the selection when they
     * run.
     */
    private void comboTimeUnitsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_comboTimeUnitsActionPerformed
    {//GEN-HEADEREND:event_comboTimeUnitsActionPerformed
    }//GEN-LAST:event_comboTimeUnitsActionPerformed

    /**
     * Enables the repeat-after field and start list only while the checkbox is ticked, and
     * disables them when it is cleared.
     */
    private void checkboxRepeatFromActionActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_checkboxRepeatFromActionActionPerformed
    {//GEN-HEADEREND:event_checkboxRepeatFromActionActionPerformed
        AbstractButton abstractButton = (AbstractButton) evt.getSource();
        boolean selected = abstractButton.getModel().isSelected();
        editRepeatAfter.setEnabled(selected);
        comboRepeatStartAt.setEnabled(selected);
    }//GEN-LAST:event_checkboxRepeatFromActionActionPerformed

    private void comboRepeatStartAtPopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt)//GEN-FIRST:event_comboRepeatStartAtPopupMenuWillBecomeVisible
    {//GEN-HEADEREND:event_comboRepeatStartAtPopupMenuWillBecomeVisible
        // Passing -1 keeps the currently selected index, clamped to the new item count, while the
        // items are rebuilt.
        RefreshListOfStartingPoints(-1);
    }//GEN-LAST:event_comboRepeatStartAtPopupMenuWillBecomeVisible

    /**
     * Normalises the repeat-after text on Enter. Empty or non-numeric text becomes 0, negative
     * values become 0, and numbers are reprinted, so 007 becomes 7 and -5 becomes 0.
     */
    private void editRepeatAfterActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editRepeatAfterActionPerformed
    {//GEN-HEADEREND:event_editRepeatAfterActionPerformed
        Integer val;

        try
        {
            val = Integer.parseInt(editRepeatAfter.getText());
        }
        catch (NumberFormatException e)
        {
            val = 0;
        }

        if (val < 0)
        {
            val = 0;
        }

        editRepeatAfter.setText(val.toString());
    }//GEN-LAST:event_editRepeatAfterActionPerformed

    /**
     * Applies the same normalisation as editRepeatAfterActionPerformed when the field loses focus.
     */
    private void editRepeatAfterFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_editRepeatAfterFocusLost
    {//GEN-HEADEREND:event_editRepeatAfterFocusLost
        Integer val;

        try
        {
            val = Integer.parseInt(editRepeatAfter.getText());
        }
        catch (NumberFormatException e)
        {
            val = 0;
        }

        if (val < 0)
        {
            val = 0;
        }

        editRepeatAfter.setText(val.toString());
    }//GEN-LAST:event_editRepeatAfterFocusLost

    /**
     * Adds a row through dm.appendRow, passing the selected row index (-1 when nothing is
     * selected), then refreshes the repeat start list so the choices match the rows.
     */
    @Override
    public void addRow()
    {
        if (!pageEnabled)
        {
            return;
        }

        int row = pinRegActionTable.getSelectedRow();

        // stop editing and append row
        if (pinRegActionTable.getCellEditor() != null)
        {
            // Any pending edit in the active cell is discarded, not committed, before the rows
            // change.
            pinRegActionTable.getCellEditor().cancelCellEditing();
        }
        dm.appendRow(row);
        RefreshListOfStartingPoints(-1);
    }

    /**
     * Removes every selected row, then refreshes the start list; does nothing on a disabled page.
     */
    @Override
    public void removeSelectedRows()
    {
        if (!pageEnabled)
        {
            return;
        }

        int[] rows = pinRegActionTable.getSelectedRows();

        // stop editing and remove the selected row(s)
        if (pinRegActionTable.getCellEditor() != null)
        {
            pinRegActionTable.getCellEditor().cancelCellEditing();
        }
        // Removal runs from the highest index down because JTable returns selected rows in
        // ascending order. With rows 1 and 3 selected, removing 3 first keeps row 1 at its index;
        // removing 1 first would shift the other row to 2.
        for (int i = rows.length - 1; i >= 0; i--)
        {
            dm.removeRow(rows[i]);
        }
        RefreshListOfStartingPoints(-1);
    }

    /**
     * Rebinds to a controller, reloads the model from it and rebuilds the columns from the model's
     * column list. A null controller is stored but leaves the table as it was.
     */
    @Override
    public void update(StimulusController stimCtrl)
    {
        m_pStimCtrl = stimCtrl;
        if (m_pStimCtrl != null)
        {
            // Initialize the grid data
            dm.init(stimCtrl);
            // UpdateColumns maps entry i of this list to view column i+1, so dm.getColumns() has
            // to give the signal names in model order.
            UpdateColumns(dm.getColumns());
            // update the visible components
            pinRegActionTable.repaint();
        }
    }

    /**
     * Empties the model and drops every signal column. It resets the time unit to cyc and turns
     * repeat off, with an empty repeat-after field and no start point selected. Does nothing on a
     * disabled page.
     */
    @Override
    public void clearAllContents()
    {
        if (!pageEnabled)
        {
            return;
        }

        dm.clearAll();

        // An empty array leaves only the non-signal columns and re-applies the time column
        // settings.
        String[] columns = new String[0];
        UpdateColumns(columns);

        checkboxRepeatFromAction.setSelected(false);
        editRepeatAfter.setEnabled(false);
        comboRepeatStartAt.setEnabled(false);

        // The refresh leaves just the 0 entry; the reset below then deselects it with index -1.
        RefreshListOfStartingPoints(-1);

        // reset
        comboTimeUnits.setSelectedIndex(0);
        checkboxRepeatFromAction.setSelected(false);
        editRepeatAfter.setText("");
        comboRepeatStartAt.setSelectedIndex(-1);
    }

    /**
     * Stores the flag that gates edits and sets each control's enabled state to it, drawing the
     * header text light gray when disabled. Enabling also enables the repeat field and start list,
     * whatever the checkbox state.
     */
    @Override
    public void setTabEnabled(boolean state)
    {
        pageEnabled = state;
        pinRegActionTable.setEnabled(state);
        pinRegActionTable.getTableHeader().setEnabled(state);
        pinRegActionTable.getTableHeader().setForeground(state ? Color.BLACK : Color.LIGHT_GRAY);
        labelTimeUnit.setEnabled(state);
        labelWaitBetweenRepeats.setEnabled(state);
        editRepeatAfter.setEnabled(state);
        comboRepeatStartAt.setEnabled(state);
        comboTimeUnits.setEnabled(state);
        checkboxRepeatFromAction.setEnabled(state);
    }

    /**
     * Writes one SCL process from the rows, read in sorted time order through getSortedTimeAt and
     * getSortedValueAt. Each timed row gives a wait for the gap since the previous timed row, a
     * report of the running total, and one assignment per non-empty signal cell. With repeat on, a
     * loop opens after the wait of the start row and closes after the repeat-after wait.
     */
    @Override
    public void ToSCL(StringBuilder buf, int nIndent)
    {
        // TIME DELAY UNITS
        String strTimeUnit = (String)comboTimeUnits.getSelectedItem();
        strTimeUnit.toLowerCase();
        // The unit printed in the SCL becomes ic for cyc, and sec for h:m:s just below.
        strTimeUnit = strTimeUnit.replaceAll("cyc", "ic");    // replace cyc with ic

        boolean bTimeUnitHMS = false;
        int ulDelay = 0;

        if (strTimeUnit.equals("h:m:s"))
        {
            bTimeUnitHMS = true;
            strTimeUnit = "sec";
        }

        int nRowCount = dm.getRowCount();

        // ENTIRE NET REPEAT INFO
        // restart process time at specific cycle
        int ulRestartAt = 0, ulTotalTime = 0;
        // ulRestartAt is the start-point time read from the start list; a value of 0 makes the
        // loop begin at the first timed row.
        boolean m_bRepeat = checkboxRepeatFromAction.isSelected();
        if (m_bRepeat)
        {
            String strWait = (String)comboRepeatStartAt.getSelectedItem();
            String strWaitUnit = (String)comboTimeUnits.getSelectedItem();

            strWaitUnit = strWaitUnit.replaceAll("cyc", "ic");    // replace cyc with ic

            // An empty or missing start point defaults to "1".
            if (strWait == null || strWait.isEmpty())
            {
                strWait = "1";
            }

            // validate restart time
            if (strWaitUnit.equals("h:m:s"))
            {
                // for hh:mm:ss case only
                strWaitUnit = "sec";
                // In h:m:s mode the start text goes through HrMinSecToSec, otherwise through
                // ValidateDecimalStringStripLeadZeros; a negative result is forced to 0 below.
                ulRestartAt = m_pStimCtrl.HrMinSecToSec(strWait);
            }
            else
            {
                ulRestartAt = m_pStimCtrl.ValidateDecimalStringStripLeadZeros(strWait);
            }

            if (ulRestartAt < 0)    // sanity check
            {
                ulRestartAt = 0;
            }

            strWait = String.valueOf(ulRestartAt);
        }

        // PROCESS DECLARATION
        buf.append(SCLTOKEN.INDENT[nIndent]).append("process").append(" ").append("is").append(SCLTOKEN.EOL);
        buf.append(SCLTOKEN.INDENT[nIndent]).append("begin").append(SCLTOKEN.EOL);

        // for checking if entire process should repeat
        int ulPrevious = 0;
        ulTotalTime = 0;
        // Ensures at most one loop line is written, and tells the closing code whether an end loop
        // line is needed.
        boolean bAddedLoop = false;

        // Example in cyc units with row times 10, 25 and 40: the waits are 10, 15 and 15 ic, and
        // the reports say 10, 25 and 40 ic. With repeat on and start 25, loop follows the second
        // wait, so the loop body begins with the actions at 25.
        for (int i = 0; i < nRowCount; i++)
        {
            // skip rows without a time
            if (dm.getSortedTimeAt(i) == null)
            {
                // A row with no time produces no output, and its signal cells are ignored.
                continue;
            }

            // calculate delay relative to the previous row
            ulDelay = dm.getSortedTimeAt(i) - ulPrevious;
            String strTimeDelay = Integer.toString(ulDelay);

            // tab in one
            buf.append(SCLTOKEN.INDENT[nIndent + 1]);

            // wait for ...
            buf.append("wait").append(" ").append("for").append(" ").append(strTimeDelay).append(" ").append(strTimeUnit).append(";").append(SCLTOKEN.EOL);

            // got repeating action?
            if (!bAddedLoop && m_bRepeat)
            {
                // repeat-start not set or same as current loop start?
                if ( (ulRestartAt == 0) || (ulRestartAt == dm.getSortedTimeAt(i)) )
                {
                    // start the loop here
                    buf.append(SCLTOKEN.INDENT[nIndent + 1]).append("loop").append(";").append(SCLTOKEN.EOL);

                    // If ulRestartAt matches no row time, no loop is opened, and the end loop line
                    // further down is skipped too.
                    bAddedLoop = true;
                }
            }

            // total time
            ulTotalTime += ulDelay;
            // ulTotalTime equals the current row's time, because the delays add back up to it.
            ulPrevious = ulTotalTime;
            strTimeDelay = Integer.toString(ulTotalTime);

            // add simulation REPORT message
            buf.append(SCLTOKEN.INDENT[nIndent + 1]);

            // report ...
            buf.append("report").append(" ").append("\"").append("Stimulus actions after ").append(strTimeDelay).append(" ").append(strTimeUnit).append("\"").append(";").append(SCLTOKEN.EOL);

            // enumerate all signals
            for (int col = 1; col < dm.getColumnCount() - 1; col++)
            {
                // Only signal columns are visited, skipping the first and last model columns. An
                // empty string is turned into null so it gives no assignment, just like a null
                // cell.
                String strSigs[] = new String[1];
                strSigs[0] = dm.getColumnName(col);
                String strSigVals[] = new String[1];
                strSigVals[0] = dm.getSortedValueAt(i, col);

                if (strSigVals[0] != null)
                {
                    if (strSigVals[0].isEmpty())
                    {
                        strSigVals[0] = null;
                    }
                }

                // get ready for conversion
                String strSig = strSigs[0];
                String strSigVal = strSigVals[0];

                // new signal found?
                if ( (strSigVal != null) && (!strSigVal.isEmpty()) )
                {
                    // tab in one
                    buf.append(SCLTOKEN.INDENT[nIndent + 1]);

                    // get SCL equivalent and set it
                    buf.append(m_pStimCtrl.getSCLName(strSig)).append(" ").append("<=").append(" ");

                    // The controller's type for the signal decides how the literal is written.
                    StimulusController.SIGTYPE uType = m_pStimCtrl.getStimCtrlType(strSig);

                    switch (uType)
                    {
                        // Single-bit signals look only at the last character: a value ending in 0
                        // writes '0', and anything else writes '1', so 10 gives '0' and 0x1 gives
                        // '1'.
                        case STIMCTRL_PIN:
                        case STIMCTRL_SFR_FLD_BIT:
                        {
                            // single bit: only the last digit counts
                            if (strSigVal.endsWith("0"))
                            {
                                // is 0?
                                buf.append("'0'");
                            }
                            else
                            {
                                // is 1?
                                buf.append("'1'");
                            }
                            break;
                        }
                        case STIMCTRL_SFR_FLD_INTEGER:
                        case STIMCTRL_SFR_FLD_BITVECTOR:
                        {
                            // binary format, padded to the signal width
                            int width = m_pStimCtrl.getPreferredSignalWidth(strSig);
                            // Sixteen zeros are prepended, more are added while the text is
                            // shorter than the width, and the last width characters are kept. For
                            // width 4, 101 becomes 0101 and 11011 becomes 1011, so longer values
                            // lose their leading digits.
                            strSigVal = "0000000000000000" + strSigVal;
                            while (strSigVal.length() < width) strSigVal = "0" + strSigVal;
                            strSigVal = strSigVal.substring(strSigVal.length() - width);
                            buf.append("B").append("\"").append(strSigVal).append("\"");
                            break;
                        }
                        default:
                        {
                            // Any other type is written as a base-16 literal holding the cell text
                            // unchanged.
                            buf.append("16").append("#").append(strSigVal).append("#");
                            break;
                        }
                    }

                    buf.append(";").append(SCLTOKEN.EOL);
                }
            }
        }

        // REPEAT
        if (m_bRepeat)
        {
            // get repeat-after delay cycles
            String strWait = editRepeatAfter.getText();
            String strWaitUnit = (String)comboTimeUnits.getSelectedItem();

            strWaitUnit = strWaitUnit.replaceAll("cyc", "ic");    // replace cyc with ic

            // An empty repeat-after field counts as 1; the value then goes through the same
            // unit-dependent conversion and negative check as the start time.
            if (strWait.isEmpty())
            {
                strWait = "1";
            }

            int repeatAfter;

            // validate restart time
            if (strWaitUnit.equals("h:m:s"))
            {
                // for hh:mm:ss case only
                strWaitUnit = "sec";
                repeatAfter = m_pStimCtrl.HrMinSecToSec(strWait);
            }
            else
            {
                repeatAfter = m_pStimCtrl.ValidateDecimalStringStripLeadZeros(strWait);
            }

            if (repeatAfter < 0)    // sanity check
            {
                repeatAfter = 0;
            }

            // A repeat-after of 0 writes no wait line, so the loop body repeats with no added
            // delay before end loop.
            strWait = String.valueOf(repeatAfter);

            // wait possible?
            if (repeatAfter != 0)
            {
                // tab in one
                buf.append(SCLTOKEN.INDENT[nIndent + 1]).append("wait").append(" ").append("for").append(" ").append(strWait).append(" ").append(strWaitUnit).append(";").append(SCLTOKEN.EOL);
            }

            // ending 'end loop;' to correct SCL syntax
            if (bAddedLoop)
            {
                // end loop
                buf.append(SCLTOKEN.INDENT[nIndent + 1]).append("end").append(" ").append("loop").append(";").append(SCLTOKEN.EOL);
            }
        }
        else
        {
            // topmost wait
            // tab in one
            buf.append(SCLTOKEN.INDENT[nIndent + 1]).append("wait").append(";").append(SCLTOKEN.EOL);
        }

        // Without repeat, the bare wait written above ends the body. The closing line is followed
        // by one extra EOL.
        buf.append(SCLTOKEN.INDENT[nIndent]).append("end").append(" ").append("process").append(";").append(SCLTOKEN.EOL).append(SCLTOKEN.EOL);
    }

    /**
     * Rebuilds the start-point list as 0 followed by each non-null, non-zero row time in sorted
     * order, duplicates included, then reselects by index. It uses setCurrentSel, or the current
     * index when that is -1, clamped to the last item. With items 0, 10, 25 and index 3 selected
     * before, a refresh that leaves 0 and 10 selects index 1; an index of -1 leaves nothing
     * selected.
     */
    void RefreshListOfStartingPoints(int setCurrentSel)
    {
        // get index to set
        int selection;
        if (setCurrentSel == -1)
        {
            selection = comboRepeatStartAt.getSelectedIndex();
        }
        else
        {
            selection = setCurrentSel;
        }

        // add all points
        comboRepeatStartAt.removeAllItems();
        comboRepeatStartAt.addItem("0");

        // enumerate the other entries
        int nRows = dm.getRowCount();
        for (int i = 0; i < nRows; i++)
        {
            // get the time
            Integer t = dm.getSortedTimeAt(i);

            // got time?
            if ( (t != null) && (t != 0) )
            {
                comboRepeatStartAt.addItem(String.valueOf(t));
            }
        }

        if (comboRepeatStartAt.getItemCount() > 0)
        {
            if (selection >= comboRepeatStartAt.getItemCount())
            {
                selection = comboRepeatStartAt.getItemCount() - 1;
            }

            comboRepeatStartAt.setSelectedIndex(selection);
        }
    }

    /**
     * Writes the ## PINREGACTIONS header and the time unit text. Next comes either the
     * repeat-after text plus the start list index, or No Repeat. Then one line per signal column
     * name and a -- line follow. Each non-empty row gives one line per column from the time column
     * to the last signal column, then a -- line. A final & ends the section, the layout loadSetup
     * reads back.
     */
    @Override
    public void saveSetup(StringBuilder buf)
    {
        buf.append("## PINREGACTIONS").append(SCLSETUP.EOL);

        buf.append(comboTimeUnits.getSelectedItem()).append(SCLSETUP.EOL);

        if (checkboxRepeatFromAction.isSelected())
        {
            buf.append(editRepeatAfter.getText()).append(SCLSETUP.EOL);

            // The index is saved, not the time; -1 (nothing selected) is stored as 0, which is the
            // 0 entry.
            int index = comboRepeatStartAt.getSelectedIndex();
            if( index == -1 )
                index = 0;
            buf.append(index).append(SCLSETUP.EOL);
        }
        else
        {
            buf.append("No Repeat").append(SCLSETUP.EOL);
        }

        // save columns
        for (int col = 1; col < dm.getColumnCount() - 1; col++)
        {
            String colName = dm.getColumnName(col);
            if (colName == null)
                colName = "";
            buf.append(colName).append(SCLSETUP.EOL);
        }

        // separator line
        buf.append("--").append(SCLSETUP.EOL);

        int nItem = dm.getRowCount();
        for (int i = 0; i < nItem; i++)
        {
            if (!dm.isEmptyRow(i))
            {
                for (int col = 0; col < dm.getColumnCount() - 1; col++)
                {
                    // A null cell still writes an empty line, so every saved row has the same
                    // number of lines.
                    if (dm.getValueAt(i, col) != null)
                    {
                        if (col != 0)
                        {
                            String val = (String) dm.getValueAt(i, col);
                            // Signal values are cast to String and lose a leading 0x, so 0x1F is
                            // written as 1F; the time column is written as is.
                            if (val.startsWith("0x"))
                            {
                                val = val.substring(2);
                            }
                            buf.append(val);
                        }
                        else
                        {
                            buf.append(dm.getValueAt(i, col));
                        }
                    }
                    buf.append(SCLSETUP.EOL);
                }
                // line separator
                buf.append("--").append(SCLSETUP.EOL);
            }
        }
        // end of section
        buf.append("&").append(SCLSETUP.EOL);
    }

    /**
     * Only a version string exactly equal to v2.00.01 is read; any other version leaves the page
     * unchanged. Lines are consumed until the ## PINREGACTIONS header, so the reader must be
     * positioned before it.
     */
    @Override
    public void loadSetup(BufferedReader br, String SBSFileVersion)
    {
        try
        {
            if (SBSFileVersion.compareTo("v2.00.01") == 0)
            {
                String line;

                // find section start
                while (true)
                {
                    line = br.readLine();
                    // readLine returns null at end of stream, so running out of lines before the
                    // header throws here; the generic catch below then ends the load before
                    // anything is cleared.
                    if( line.equals("## PINREGACTIONS") )
                        break;
                }

                // Clearing happens only after the header is found, and on a disabled page
                // clearAllContents returns early, so nothing is reset.
                clearAllContents();

                // comboTimeUnits
                line = br.readLine();
                // The saved unit text selects the matching item; text that matches no item leaves
                // the current selection in place.
                comboTimeUnits.setSelectedItem(line);

                int comboRepeatStartAtValue = -1;

                // loop options
                line = br.readLine();
                // No Repeat turns repeating off. Any other line is the repeat-after text and is
                // followed by a line holding the saved start index.
                if (line.equals("No Repeat"))
                {
                    checkboxRepeatFromAction.setSelected(false);
                    editRepeatAfter.setText("");
                }
                else
                {
                    checkboxRepeatFromAction.setSelected(true);
                    editRepeatAfter.setText(line);

                    line = br.readLine();

                    comboRepeatStartAtValue = Integer.parseInt(line);
                }

                // read columns
                ArrayList<String> columns = new ArrayList<String>();
                line = br.readLine();
                while (!line.equals("--"))
                {
                    // Saved column names are mapped back through SCLNameToDataSheetName before the
                    // columns are rebuilt.
                    columns.add(m_pStimCtrl.SCLNameToDataSheetName(line));
                    line = br.readLine();
                }

                // add columns
                UpdateColumns(columns.toArray(new String[columns.size()]));

                // for each row
                int row = 0;
                line = br.readLine();
                while ( !line.equals("&") )
                {
                    // Each row block holds columns.size()+1 lines, the time plus one per signal,
                    // matching saveSetup. An empty line or X leaves that cell unset.
                    for( int col = 0; col < (columns.size()+1); col++ )
                    {
                        if( !line.isEmpty() && !line.equals("X") )
                            dm.setValueAt(line, row, col);
                        line = br.readLine();
                    }
                    // After row index row is filled, dm.appendRow(row) is called, and then the --
                    // separator line is read past.
                    dm.appendRow(row);
                    row++;
                    // skip the row separator
                    line = br.readLine();
                }

                // update comboRepeatStartAt
                RefreshListOfStartingPoints(-1);

                // The start list is rebuilt from the loaded times first so the saved index refers
                // to these items. The -1 kept for a No Repeat section clears the selection.
                comboRepeatStartAt.setSelectedIndex( comboRepeatStartAtValue );
            }
        }
        catch (IOException e)
        {
            // Read errors are reported through the controller's status output. Any other
            // exception, such as a bad index line or a missing line, is caught silently and leaves
            // the page partly loaded.
            m_pStimCtrl.printStatusError("Error: I/O Error while loading the Pin/Reg Action section of the workbook.");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns true as soon as dm.isEmptyRow reports one row as non-empty; a model with no rows
     * gives false.
     */
    @Override
    public boolean hasData()
    {
        int nItem = dm.getRowCount();
        for (int i = 0; i < nItem; i++)
        {
            if (!dm.isEmptyRow(i))
            {
                return true;
            }
        }

        return false;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox checkboxRepeatFromAction;
    /**
     * Holds 0 and the row times. ToSCL reads its selected text as the loop start time, and
     * saveSetup stores its selected index.
     */
    private javax.swing.JComboBox comboRepeatStartAt;
    private javax.swing.JComboBox comboTimeUnits;
    private javax.swing.JTextField editRepeatAfter;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel labelTimeUnit;
    private javax.swing.JLabel labelWaitBetweenRepeats;
    private org.jdesktop.swingx.JXTable pinRegActionTable;
    // End of variables declaration//GEN-END:variables
}
