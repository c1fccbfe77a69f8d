/*
 * Edits one cell of a clock stimulus table: the condition that ends the clock, which is "Never", a
 * program-counter value, a cycle count, or a pin level. The constructor builds the widgets, fills
 * the combo boxes from the stimulus controller, reads the cell's string and parses it in
 * setSelection to pick a radio button and fill the fields. After that, each user action rebuilds
 * the string in the shared result field and writes it back to the same model cell through
 * updateClockPanel. The combos must be filled before setSelection runs, and the model must not be
 * set while they are filled.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.ui;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;
import com.microchip.mplab.nbide.simdisplays.stimulus.models.ClockTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.util.NbBundle;

/**
 * Implement the Clock End panel within the Clock Panel.
 *
 */
@SuppressWarnings("serial")
public class ClockEndPanel extends JPanel {

    /**
     * Current text of the edited cell, such as "Never", "PC = 0x1f", "16 cyc" or "16 cyc+". It is
     * parsed once at construction and rebuilt by every update path before being written back.
     */
    String result;
    /**
     * Table model holding the edited cell. It stays null until after initCombos, and
     * updateClockPanel relies on that.
     */
    private final ClockTableModel dm;
    private final int row;
    private final int col;
    /**
     * Supplies the program label list for comboPC and the pin names for comboPin.
     */
    private StimulusController m_pStimCtrl;
    private final String strPCEquals;
    private final String strCyc;
    private final String strCycPlus;
    /**
     * These two strings are the only items in comboCycle. Choosing strFromClockStart appends "+"
     * to the "cyc" suffix, and setSelection maps the suffix back to one of them.
     */
    private final String strAbsoluteTime;
    private final String strFromClockStart;
    /**
     * These two strings fill comboPinIs and also act as the suffixes by which setSelection
     * recognises a pin condition.
     */
    private final String strIsHigh;
    private final String strIsLow;

    private ButtonGroup buttonGroupBegin;
    private JComboBox comboCycle;
    private JComboBox comboPC;
    private JComboBox comboPin;
    private JComboBox comboPinIs;
    private JTextField editCycle;
    private JLabel labelCycle;
    private JLabel labelPC;
    private JLabel labelPin;
    private JRadioButton radioCycle;
    private JRadioButton radioNever;
    private JRadioButton radioPC;
    private JRadioButton radioPin;

    /**
     * initComponents must run first because initCombos fills the combos it creates. The localized
     * strings must be loaded before initCombos, which adds them as combo items.
     */
    public ClockEndPanel(StimulusController stimControl, ClockTableModel model, int row, int col) {
        initComponents();
        m_pStimCtrl = stimControl;
        strPCEquals = NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.result.pcEquals"); //$NON-NLS-1$
        strCyc = NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.result.cycle"); //$NON-NLS-1$
        strCycPlus = NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.result.cyclePlus"); //$NON-NLS-1$
        strAbsoluteTime = NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.comboCycle.absoluteTime.text"); //$NON-NLS-1$
        strFromClockStart = NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.comboCycle.fromClockStart.text"); //$NON-NLS-1$
        strIsHigh = NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.comboPinIs.isHigh.text"); //$NON-NLS-1$
        strIsLow = NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.comboPinIs.isLow.text"); //$NON-NLS-1$
        // Filling a combo selects its first item and fires its listeners. The comboPin and
        // comboPinIs handlers reach updateClockPanel while dm is still null, so nothing is written
        // to the model yet. The comboPC and comboCycle handlers do nothing because no radio is
        // selected.
        initCombos();
        dm = model;
        this.row = row;
        this.col = col;

        // The cell value must be a non-null String, because setSelection calls result.equals on it
        // directly.
        result = (String) dm.getValueAt(row, col);
        setSelection();     // highlight the radio button that corresponds to the model
    }

    /**
     * The formats are checked in this order: exact "Never", the "PC = " prefix, a "cyc"/"cyc+"
     * suffix, then a high/low suffix. A string matching none of them leaves every radio unselected
     * and the fields at their initial contents.
     */
    private void setSelection() {   // highlight the radio button that corresponds to the model
        if (result.equals("Never")) { //$NON-NLS-1$
            selectNever();
        } else if (result.startsWith("PC = ")) { //$NON-NLS-1$
            selectPC();
            // "PC = " is five characters long, so "PC = main" yields "main". The radio is already
            // selected here, so the new combo selection can fire comboPCItemStateChanged and write
            // the value back in normalized form.
            String pc = result.substring(5).trim();
            comboPC.setSelectedItem(pc);
        } else if (result.endsWith("cyc") || result.endsWith("cyc+")) { //$NON-NLS-1$ //$NON-NLS-2$
            selectCycle();
            // For "16 cyc+", indexOf("cyc") is 3, so the text before it is "16 " and trims to
            // "16". The trailing "+" then selects strFromClockStart.
            String cyc = result.substring(0, result.indexOf("cyc")).trim(); //$NON-NLS-1$
            boolean isPlus = result.endsWith("cyc+"); //$NON-NLS-1$
            editCycle.setText(cyc);
            if (isPlus) {
                comboCycle.setSelectedItem(strFromClockStart);
            } else {
                comboCycle.setSelectedItem(strAbsoluteTime);
            }
        } else if (result.endsWith(strIsHigh) || result.endsWith(strIsLow)) {
            selectPin();
            // Takes the pin name as the text before the high/low text at the end of result.
            boolean isHigh = result.endsWith(strIsHigh);
            // Removing the level text and trimming undoes the single space that
            // updatePinToClockPanel puts between the pin name and the level. Because comboPin is
            // not editable, a pin name not in its list is not selected.
            String pin = result.substring(0, result.length()
                    - (isHigh ? strIsHigh : strIsLow).length()).trim();
            comboPin.setSelectedItem(pin);
            if (isHigh) {
                comboPinIs.setSelectedItem(strIsHigh);
            } else {
                comboPinIs.setSelectedItem(strIsLow);
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroupBegin = new ButtonGroup();
        radioNever = new JRadioButton();
        radioPC = new JRadioButton();
        radioCycle = new JRadioButton();
        radioPin = new JRadioButton();
        labelPC = new JLabel();
        labelCycle = new JLabel();
        labelPin = new JLabel();
        comboPC = new JComboBox<>();
        editCycle = new JTextField();
        comboCycle = new JComboBox<>();
        comboPin = new JComboBox<>();
        comboPinIs = new JComboBox<>();

        // Each radio has two listeners. The item listener enables the matching widgets whenever
        // the selection changes, including programmatic changes from setSelection. The action
        // listener fires only on a user click and writes a new result.
        buttonGroupBegin.add(radioNever);
        radioNever.setText(NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.radioNever.text")); // NOI18N
        radioNever.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                radioNeverItemStateChanged(evt);
            }
        });
        radioNever.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                radioNeverActionPerformed(evt);
            }
        });

        buttonGroupBegin.add(radioPC);
        radioPC.setText(NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.radioPC.text")); // NOI18N
        radioPC.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                radioPCItemStateChanged(evt);
            }
        });
        radioPC.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                radioPCActionPerformed(evt);
            }
        });

        buttonGroupBegin.add(radioCycle);
        radioCycle.setText(NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.radioCycle.text")); // NOI18N
        radioCycle.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                radioCycleItemStateChanged(evt);
            }
        });
        radioCycle.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                radioCycleActionPerformed(evt);
            }
        });

        buttonGroupBegin.add(radioPin);
        radioPin.setText(NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.radioPin.text")); // NOI18N
        radioPin.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                radioPinItemStateChanged(evt);
            }
        });
        radioPin.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                radioPinActionPerformed(evt);
            }
        });

        labelPC.setText(NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.labelPC.text")); // NOI18N

        labelCycle.setText(NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.labelCycle.text")); // NOI18N

        labelPin.setText(NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.labelPin.text")); // NOI18N

        // The PC combo is editable, so a numeric address can be typed in as well as a program
        // label chosen. validatePC normalizes typed text that is not in the list.
        comboPC.setEditable(true);
        comboPC.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                comboPCItemStateChanged(evt);
            }
        });
        comboPC.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                comboPCFocusLost(evt);
            }
        });

        editCycle.setText(NbBundle.getMessage(ClockEndPanel.class, "ClockEndPanel.editCycle.text")); // NOI18N
        editCycle.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                editCycleActionPerformed(evt);
            }
        });
        editCycle.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                editCycleFocusLost(evt);
            }
        });

        // These placeholder item lists are replaced by initCombos before the panel is used.
        comboCycle.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        comboCycle.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                comboCycleItemStateChanged(evt);
            }
        });

        comboPin.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        comboPin.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                comboPinActionPerformed(evt);
            }
        });

        comboPinIs.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        comboPinIs.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                comboPinIsActionPerformed(evt);
            }
        });

        // The panel has four rows: Never alone, then PC, Cycle and Pin, each with its radio
        // button, label and editors. The editors share one column, with comboPC at 150 pixels,
        // editCycle at 35 beside comboCycle, and comboPin at 75 beside comboPinIs.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(radioNever)
            .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                            .addComponent(radioPin)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(labelPin))
                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                            .addComponent(radioPC)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(labelPC))
                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                            .addComponent(radioCycle)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(labelCycle)))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(comboPC, 0, 150, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                                                    .addComponent(editCycle, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(comboCycle, 0, 109, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                                                    .addComponent(comboPin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(comboPinIs, 0, 69, Short.MAX_VALUE)))))
                        .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(radioNever)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(radioPC)
                                .addComponent(labelPC)
                                .addComponent(comboPC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(radioCycle)
                                .addComponent(labelCycle)
                                .addComponent(editCycle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboCycle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(radioPin)
                                        .addComponent(labelPin))
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(comboPin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboPinIs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                );
    }//GEN-END:initComponents

    private void radioNeverActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radioNeverActionPerformed

        // The literal "Never" is the exact string that setSelection tests for, so the two must
        // stay in step.
        result = "Never"; //$NON-NLS-1$
        updateClockPanel();
    }//GEN-LAST:event_radioNeverActionPerformed

    /**
     * ButtonGroup deselects the other radios. This handler only disables the editors of every
     * other condition, since Never has none of its own.
     */
    private void radioNeverItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_radioNeverItemStateChanged

        if (evt.getStateChange() == ItemEvent.SELECTED) {
            setEnableRadioPC(false);
            setEnableRadioCycle(false);
            setEnableRadioPin(false);
        }
    }//GEN-LAST:event_radioNeverItemStateChanged

    private void radioPCItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_radioPCItemStateChanged

        if (evt.getStateChange() == ItemEvent.SELECTED) {
            setEnableRadioPC(true);
            setEnableRadioCycle(false);
            setEnableRadioPin(false);
        }
    }//GEN-LAST:event_radioPCItemStateChanged

    private void radioCycleItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_radioCycleItemStateChanged

        if (evt.getStateChange() == ItemEvent.SELECTED) {
            setEnableRadioPC(false);
            setEnableRadioCycle(true);
            setEnableRadioPin(false);
        }
    }//GEN-LAST:event_radioCycleItemStateChanged

    private void radioPinItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_radioPinItemStateChanged

        if (evt.getStateChange() == ItemEvent.SELECTED) {
            setEnableRadioPC(false);
            setEnableRadioCycle(false);
            setEnableRadioPin(true);
        }
    }//GEN-LAST:event_radioPinItemStateChanged

    /**
     * Tabbing away commits typed cycle text without requiring Enter, which
     * editCycleActionPerformed handles.
     */
    private void editCycleFocusLost(FocusEvent evt) {//GEN-FIRST:event_editCycleFocusLost

        updateCycleToClockPanel();
    }//GEN-LAST:event_editCycleFocusLost

    /**
     * Validation runs first, so the text is always a non-negative decimal. For example, "0x10"
     * with strFromClockStart selected becomes "16 cyc+".
     */
    private void updateCycleToClockPanel() {
        validateCycle();
        result = editCycle.getText() + " cyc"; //$NON-NLS-1$
        // getSelectedItem is non-null here because initCombos always adds two items and filling an
        // empty combo selects the first.
        if (comboCycle.getSelectedItem().equals(strFromClockStart)) {
            result += "+"; //$NON-NLS-1$
        }
        updateClockPanel();
    }

    /**
     * typed text is normalized before the "PC = " prefix is added, e.g. "255" becomes "PC = 0xff".
     * A label chosen from the list is kept as is.
     */
    private void updatePCToClockPanel() {
        validatePC();
        result = "PC = " + (String) comboPC.getSelectedItem(); //$NON-NLS-1$
        updateClockPanel();
    }

    /**
     * The pin name and level are joined with one space and not validated, because both come from
     * non-editable combos.
     */
    private void updatePinToClockPanel() {
        result = (String) comboPin.getSelectedItem()
                + " " + (String) comboPinIs.getSelectedItem(); //$NON-NLS-1$
        updateClockPanel();
    }

    private void comboPCItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_comboPCItemStateChanged
        // Only selection events (not deselection) while PC mode is active update the model. This
        // keeps the filling in initCombos and the deselect half of each change from writing
        // anything.
        if (radioPC.isSelected() && evt.getStateChange() == ItemEvent.SELECTED) {
            updatePCToClockPanel();
        }
    }//GEN-LAST:event_comboPCItemStateChanged

    private void radioPCActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radioPCActionPerformed
        // With an empty label list and nothing typed, clicking the radio leaves the model
        // unchanged.
        if (comboPC.getSelectedItem() != null) {
            updatePCToClockPanel();
        }
    }//GEN-LAST:event_radioPCActionPerformed

    private void editCycleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editCycleActionPerformed
        updateCycleToClockPanel();
    }//GEN-LAST:event_editCycleActionPerformed

    private void comboCycleItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_comboCycleItemStateChanged
        // As for comboPC, the model is written only when cycle mode is active and an item becomes
        // selected.
        if (radioCycle.isSelected() && evt.getStateChange() == ItemEvent.SELECTED) {
            updateCycleToClockPanel();
        }
    }//GEN-LAST:event_comboCycleItemStateChanged

    private void radioCycleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radioCycleActionPerformed
        // The empty-text check keeps a click on the radio from writing "0 cyc", which
        // validateCycle would otherwise produce from blank text.
        if (editCycle.getText() != null && !editCycle.getText().isEmpty()
                && comboCycle.getSelectedItem() != null) {
            updateCycleToClockPanel();
        }
    }//GEN-LAST:event_radioCycleActionPerformed

    private void radioPinActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radioPinActionPerformed
        updatePinToClockPanel();
    }//GEN-LAST:event_radioPinActionPerformed

    private void comboPinActionPerformed(ActionEvent evt) {//GEN-FIRST:event_comboPinActionPerformed
        updatePinToClockPanel();
    }//GEN-LAST:event_comboPinActionPerformed

    private void comboPinIsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_comboPinIsActionPerformed
        updatePinToClockPanel();
    }//GEN-LAST:event_comboPinIsActionPerformed

    /**
     * Commits typed PC text when focus leaves the combo. Unlike comboPCItemStateChanged, it does
     * not check the radio selection.
     */
    private void comboPCFocusLost(FocusEvent evt) {//GEN-FIRST:event_comboPCFocusLost

        updatePCToClockPanel();
    }//GEN-LAST:event_comboPCFocusLost

    private void setEnableRadioPC(boolean state) {
        labelPC.setEnabled(state);
        comboPC.setEnabled(state);
    }

    private void setEnableRadioCycle(boolean state) {
        labelCycle.setEnabled(state);
        comboCycle.setEnabled(state);
        editCycle.setEnabled(state);
    }

    private void setEnableRadioPin(boolean state) {
        labelPin.setEnabled(state);
        comboPin.setEnabled(state);
        comboPinIs.setEnabled(state);
    }

    /**
     * The select methods set the radio states and the enabled editors directly, so the panel is
     * consistent even without relying on item events.
     */
    private void selectNever() {
        radioNever.setSelected(true);
        radioPC.setSelected(false);
        radioCycle.setSelected(false);
        radioPin.setSelected(false);
        setEnableRadioPC(false);
        setEnableRadioCycle(false);
        setEnableRadioPin(false);
    }

    private void selectPC() {
        radioNever.setSelected(false);
        radioPC.setSelected(true);
        radioCycle.setSelected(false);
        radioPin.setSelected(false);
        setEnableRadioPC(true);
        setEnableRadioCycle(false);
        setEnableRadioPin(false);
    }

    private void selectCycle() {
        radioNever.setSelected(false);
        radioPC.setSelected(false);
        radioCycle.setSelected(true);
        radioPin.setSelected(false);
        setEnableRadioPC(false);
        setEnableRadioCycle(true);
        setEnableRadioPin(false);
    }

    private void selectPin() {
        radioNever.setSelected(false);
        radioPC.setSelected(false);
        radioCycle.setSelected(false);
        radioPin.setSelected(true);
        setEnableRadioPC(false);
        setEnableRadioCycle(false);
        setEnableRadioPin(true);
    }

    /**
     * Only text with no matching list index (typed text) is rewritten. Labels from the list pass
     * through unchanged.
     */
    private void validatePC() {
        String s = (String) comboPC.getSelectedItem();
        int index = comboPC.getSelectedIndex();
        if (index == -1) {
            Integer val;
            if (s == null) {
                val = 0;
            } else {
                try {
                    // A "0x"/"0X" prefix means hexadecimal, otherwise decimal. Negative numbers,
                    // unparsable text and values beyond int range all become 0; for example,
                    // "0X1F" becomes 31 and "abc" becomes 0.
                    if (s.startsWith("0x") || s.startsWith("0X")) {
                        val = Integer.parseInt(s.substring(2), 16);
                    } else {
                        val = Integer.parseInt(s, 10);
                    }
                    if (val < 0) {
                        val = 0;
                    }
                } catch (NumberFormatException e) {
                    val = 0;
                }
            }
            // The value is stored back as lowercase hex with a "0x" prefix, e.g. 31 becomes
            // "0x1f". The new selection can re-enter this method through comboPCItemStateChanged.
            // That second pass yields the same text, so the selection does not change again.
            comboPC.setSelectedItem("0x" + Integer.toHexString(val));
        }
    }

    /**
     * Unlike validatePC, this always rewrites the field, and it writes decimal. Blank text becomes
     * "0", "0x10" becomes "16", and "-5" or "12abc" become "0".
     */
    private void validateCycle() {
        String s = editCycle.getText();
        Integer val;
        if (s == null || s.isEmpty()) {
            val = 0;
        } else {
            try {
                if (s.startsWith("0x") || s.startsWith("0X")) {
                    val = Integer.parseInt(s.substring(2), 16);
                } else {
                    val = Integer.parseInt(s, 10);
                }
                if (val < 0) {
                    val = 0;
                }
            } catch (NumberFormatException e) {
                val = 0;
            }
        }
        editCycle.setText(Integer.toString(val));
    }

    private void initCombos() {
        comboPC.removeAllItems();
        // Labels from every symbol scope are offered, in the order the controller returns them.
        String[] labels = m_pStimCtrl.getProgLabelList(ISymbol.eSymbolScope.SYMBOLS_ALL);
        for (String label : labels) {
            comboPC.addItem(label);
        }
        comboCycle.removeAllItems();
        comboCycle.addItem(strAbsoluteTime);
        comboCycle.addItem(strFromClockStart);

        comboPin.removeAllItems();
        ArrayList<String> pins = m_pStimCtrl.getPins();
        for (int i = 0; i < pins.size(); i++) {
            comboPin.addItem(pins.get(i));
        }
        comboPinIs.removeAllItems();
        comboPinIs.addItem(strIsHigh);
        comboPinIs.addItem(strIsLow);

    }

    private void updateClockPanel() {
        // dm is null only while the constructor is running initCombos, so events fired then cannot
        // overwrite the cell before its value has been read.
        if (dm != null) {
            dm.setValueAt(result, row, col);
        }
    }
}
