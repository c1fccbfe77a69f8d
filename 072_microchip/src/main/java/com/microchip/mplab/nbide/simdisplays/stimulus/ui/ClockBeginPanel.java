/*
 * Edits the begin condition of one clock stimulus table cell. It reads the cell's text into four
 * radio-button choices and writes rebuilt text back to the same cell whenever the user changes a
 * choice. The constructor fills the combo boxes from the StimulusController, then parses the cell
 * text in setSelection to pick the matching radio button and fields. Item listeners on the radio
 * buttons only enable or disable the field group of the selected choice. Action, item and focus
 * listeners rebuild the shared result string through the update methods, each of which ends in
 * updateClockPanel.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.ui;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;
import com.microchip.mplab.nbide.simdisplays.stimulus.models.ClockTableModel;

import java.util.ArrayList;

import org.openide.util.NbBundle;

/**
 * Editor for the begin condition of a clock stimulus table cell.
 * The chosen condition is written back to the table model as text:
 * "At Start", "PC = &lt;address&gt;", "&lt;n&gt; cyc" / "&lt;n&gt; cyc+", or "&lt;pin&gt; &lt;is high/low&gt;".
 */
public class ClockBeginPanel extends javax.swing.JPanel {

    /**
     * Supplies the program label list for comboPC and the pin list for comboPin; it is used only
     * in initCombos.
     */
    private StimulusController m_pStimCtrl;
    /**
     * Holds the current begin-condition text. It starts as the cell value read in the constructor,
     * and each update method replaces it just before writing it to the cell.
     */
    String result = null;
    //Values for localization
    private final String strPCEquals; // just always use PC = 
    private final String strCyc;
    private final String strCycPlus;
    /**
     * Labels shown in comboCycle. setSelection and updateCycleToClockPanel compare against these
     * exact strings to choose between the plain and the "+" cycle suffix.
     */
    private final String strAbsoluteTime;
    private final String strAfterLastClock;
    /**
     * Pin states shown in comboPinIs. They are also used as the text suffix of the pin form, so
     * stored pin text depends on these bundle values.
     */
    private final String strIsHigh;
    private final String strIsLow;

    /**
     * Table model and cell that this panel reads its starting value from and writes each result
     * back to.
     */
    private final ClockTableModel dm;
    private final int row;
    private final int col;

    /**
     * Order matters here. initCombos runs before dm is assigned, so any selection events raised
     * while the lists fill reach updateClockPanel with dm still null and write nothing.
     * setSelection runs last because it needs both the filled combos and the cell value.
     */
    public ClockBeginPanel(StimulusController stimControl, ClockTableModel model, int row, int col) {
        initComponents();
        m_pStimCtrl = stimControl;

        strPCEquals = NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.result.pcEquals");
        strCyc = NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.result.cycle");
        strCycPlus = NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.result.cyclePlus");
        strAbsoluteTime = NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.comboCycle.absoluteTime.text");
        strAfterLastClock = NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.comboCycle.afterLastClock.text");
        strIsHigh = NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.comboPinIs.isHigh.text");
        strIsLow = NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.comboPinIs.isLow.text");

        initCombos();
        dm = model;
        this.row = row;
        this.col = col;
        // The cast assumes the cell holds a String, and setSelection calls methods on it directly,
        // so the cell must hold non-null text.
        result = (String) dm.getValueAt(row, col);
        setSelection();
    }

    /**
     * Tests the text in a fixed order: exact "At Start", then the "PC = " prefix, then a "cyc" or
     * "cyc+" ending, then an ending equal to either pin-state string. Text matching none leaves
     * every radio button unselected. Selecting combo items here fires the same listeners a user
     * would, so the cell can be rewritten while it is being read.
     */
    private void setSelection() {
        if (result.equals("At Start")) {
            selectAtStart();
        } else {
            if (result.startsWith("PC = ")) {
                selectPC();
                // Example: "PC = main" gives substring(5) = "main". The editable combo accepts it
                // even if it is not listed; in that case its item listener sends it through
                // validatePC.
                String pc = result.substring(5).trim();
                comboPC.setSelectedItem(pc);
            } else {
                if (result.endsWith("cyc") || result.endsWith("cyc+")) {
                    selectCycle();
                    // Example: "100 cyc+" has "cyc" at index 4, so the count is "100 " trimmed to
                    // "100". The trailing "+" picks the after-last-clock option, while "100 cyc"
                    // picks absolute time.
                    String cyc = result.substring(0, result.indexOf("cyc")).trim();
                    boolean isPlus = result.endsWith("cyc+");
                    editCycle.setText(cyc);
                    if (isPlus) {
                        comboCycle.setSelectedItem(strAfterLastClock);
                    } else {
                        comboCycle.setSelectedItem(strAbsoluteTime);
                    }
                } else {
                    if (result.endsWith(strIsHigh) || result.endsWith(strIsLow)) {
                        selectPin();
                        // The pin name is taken as the text before the state suffix in the value.
                        boolean isHigh = result.endsWith(strIsHigh);
                        // The high suffix is tested first. Example: "P1 " followed by a state
                        // string of length L loses its last L characters and is trimmed to "P1".
                        String pin = result.substring(0, result.length() - (isHigh ? strIsHigh : strIsLow).length()).trim();
                        comboPin.setSelectedItem(pin);
                        if (isHigh) {
                            comboPinIs.setSelectedItem(strIsHigh);
                        } else {
                            comboPinIs.setSelectedItem(strIsLow);
                        }
                    }
                }
            }
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupBegin = new javax.swing.ButtonGroup();
        radioAtStart = new javax.swing.JRadioButton();
        radioPC = new javax.swing.JRadioButton();
        radioCycle = new javax.swing.JRadioButton();
        radioPin = new javax.swing.JRadioButton();
        labelPC = new javax.swing.JLabel();
        labelCycle = new javax.swing.JLabel();
        labelPin = new javax.swing.JLabel();
        comboPC = new javax.swing.JComboBox<>();
        editCycle = new javax.swing.JTextField();
        comboCycle = new javax.swing.JComboBox<>();
        comboPin = new javax.swing.JComboBox<>();
        comboPinIs = new javax.swing.JComboBox<>();

        // Each radio button gets two listeners. The item listener enables only its own field
        // group, and the action listener, raised on user activation, rebuilds and writes the
        // result. The button group keeps one choice selected at a time.
        buttonGroupBegin.add(radioAtStart);
        radioAtStart.setText(org.openide.util.NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.radioAtStart.text")); // NOI18N
        radioAtStart.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                radioAtStartItemStateChanged(evt);
            }
        });
        radioAtStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioAtStartActionPerformed(evt);
            }
        });

        buttonGroupBegin.add(radioPC);
        radioPC.setText(org.openide.util.NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.radioPC.text")); // NOI18N
        radioPC.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                radioPCItemStateChanged(evt);
            }
        });
        radioPC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioPCActionPerformed(evt);
            }
        });

        buttonGroupBegin.add(radioCycle);
        radioCycle.setText(org.openide.util.NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.radioCycle.text")); // NOI18N
        radioCycle.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                radioCycleItemStateChanged(evt);
            }
        });
        radioCycle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioCycleActionPerformed(evt);
            }
        });

        buttonGroupBegin.add(radioPin);
        radioPin.setText(org.openide.util.NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.radioPin.text")); // NOI18N
        radioPin.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                radioPinItemStateChanged(evt);
            }
        });
        radioPin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioPinActionPerformed(evt);
            }
        });

        labelPC.setText(org.openide.util.NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.labelPC.text")); // NOI18N

        labelCycle.setText(org.openide.util.NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.labelCycle.text")); // NOI18N

        labelPin.setText(org.openide.util.NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.labelPin.text")); // NOI18N

        // Editable, so a listed label or a typed address can be entered. Typed text is committed
        // on focus loss as well as on a selection change.
        comboPC.setEditable(true);
        comboPC.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboPCItemStateChanged(evt);
            }
        });
        comboPC.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                comboPCFocusLost(evt);
            }
        });

        editCycle.setText(org.openide.util.NbBundle.getMessage(ClockBeginPanel.class, "ClockBeginPanel.editCycle.text")); // NOI18N
        editCycle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCycleActionPerformed(evt);
            }
        });
        editCycle.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                editCycleFocusLost(evt);
            }
        });

        // initCombos clears these items and refills the list with the two localized cycle options.
        comboCycle.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboCycle.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboCycleItemStateChanged(evt);
            }
        });

        // Unlike comboPC and comboCycle, both pin combos use action listeners with no check of
        // radioPin. Any selection change therefore rewrites the cell in pin form once dm is set.
        comboPin.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboPin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comboPinActionPerformed(evt);
            }
        });

        comboPinIs.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboPinIs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comboPinIsActionPerformed(evt);
            }
        });

        // Three columns: radio buttons, then labels, then input fields. editCycle and comboPin
        // keep fixed preferred widths of 35 and 75 while their neighbours stretch.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(radioAtStart)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(radioPin)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(labelPin))
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(radioPC)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(labelPC))
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(radioCycle)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(labelCycle)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(comboPC, 0, 150, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(editCycle, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(comboCycle, 0, 109, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(comboPin, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(comboPinIs, 0, 69, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        // Rows stack as At Start, PC, cycle and pin, each row aligned on its text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(radioAtStart)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(radioPC)
                    .addComponent(labelPC)
                    .addComponent(comboPC, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(radioCycle)
                    .addComponent(labelCycle)
                    .addComponent(editCycle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboCycle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(radioPin)
                        .addComponent(labelPin))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(comboPin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboPinIs, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * This fixed text is exactly what setSelection tests for, so reading the cell back restores
     * this choice.
     */
    private void radioAtStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radioAtStartActionPerformed
        result = "At Start";
        updateClockPanel();
    }//GEN-LAST:event_radioAtStartActionPerformed

    /**
     * Only SELECTED acts. The DESELECTED event of the previously chosen button is ignored, so the
     * newly selected button alone decides which field groups are enabled.
     */
    private void radioAtStartItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_radioAtStartItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            setEnableRadioPC(false);
            setEnableRadioCycle(false);
            setEnableRadioPin(false);
        }
    }//GEN-LAST:event_radioAtStartItemStateChanged

    private void radioPCItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_radioPCItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            setEnableRadioPC(true);
            setEnableRadioCycle(false);
            setEnableRadioPin(false);
        }
    }//GEN-LAST:event_radioPCItemStateChanged

    private void radioCycleItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_radioCycleItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            setEnableRadioPC(false);
            setEnableRadioCycle(true);
            setEnableRadioPin(false);
        }
    }//GEN-LAST:event_radioCycleItemStateChanged

    private void radioPinItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_radioPinItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            setEnableRadioPC(false);
            setEnableRadioCycle(false);
            setEnableRadioPin(true);
        }
    }//GEN-LAST:event_radioPinItemStateChanged

    /**
     * Commits a typed count when focus leaves the field, even without Enter.
     */
    private void editCycleFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_editCycleFocusLost
        updateCycleToClockPanel();
    }//GEN-LAST:event_editCycleFocusLost

    /**
     * Normalizes the count first, then appends " cyc", plus "+" for the after-last-clock option.
     * Example: typing "0x10" with after-last-clock selected gives "16 cyc+", because validateCycle
     * rewrites the field in decimal.
     */
    private void updateCycleToClockPanel() {
        validateCycle();
        result = editCycle.getText() + " cyc";
        if (comboCycle.getSelectedItem().equals(strAfterLastClock)) {
            result = result + "+";
        }
        updateClockPanel();
    }

    /**
     * A listed label is used as it is, giving "PC = " plus that label. Typed text not in the list
     * is first rewritten by validatePC, and the selection is read after that rewrite.
     */
    private void updatePCToClockPanel() {
        validatePC();
        result = "PC = " + (String) comboPC.getSelectedItem();
        updateClockPanel();
    }

    /**
     * Does no validation: the pin name and state text are joined with one space, which is the form
     * setSelection splits by state suffix.
     */
    private void updatePinToClockPanel() {
        result = (String) comboPin.getSelectedItem() + " " + (String) comboPinIs.getSelectedItem();
        updateClockPanel();
    }

    /**
     * Acts only while the PC choice is selected and only on SELECTED, so list changes made in
     * another mode write nothing.
     */
    private void comboPCItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboPCItemStateChanged
        if (radioPC.isSelected()) {
            if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                updatePCToClockPanel();
            }
        }
    }//GEN-LAST:event_comboPCItemStateChanged

    /**
     * Skips the write when nothing is selected or typed, leaving the cell's previous text in
     * place.
     */
    private void radioPCActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radioPCActionPerformed
        if (comboPC.getSelectedItem() != null) {
            updatePCToClockPanel();
        }
    }//GEN-LAST:event_radioPCActionPerformed

    /**
     * Enter in the count field commits the same way focus loss does.
     */
    private void editCycleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editCycleActionPerformed
        updateCycleToClockPanel();
    }//GEN-LAST:event_editCycleActionPerformed

    /**
     * Same guard as comboPC: only the active cycle choice and only the newly selected option
     * write.
     */
    private void comboCycleItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboCycleItemStateChanged
        if (radioCycle.isSelected()) {
            if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                updateCycleToClockPanel();
            }
        }
    }//GEN-LAST:event_comboCycleItemStateChanged

    /**
     * Writes only when a count is present. An empty field leaves the cell unchanged until a count
     * is typed or focus leaves the field.
     */
    private void radioCycleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radioCycleActionPerformed
        if (editCycle.getText() != null && !editCycle.getText().isEmpty() && comboCycle.getSelectedItem() != null) {
            updateCycleToClockPanel();
        }
    }//GEN-LAST:event_radioCycleActionPerformed

    /**
     * Writes at once with whichever pin and state are currently selected.
     */
    private void radioPinActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radioPinActionPerformed
        updatePinToClockPanel();
    }//GEN-LAST:event_radioPinActionPerformed

    private void comboPinActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_comboPinActionPerformed
        updatePinToClockPanel();
    }//GEN-LAST:event_comboPinActionPerformed

    private void comboPinIsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_comboPinIsActionPerformed
        updatePinToClockPanel();
    }//GEN-LAST:event_comboPinIsActionPerformed

    /**
     * Commits PC text when focus leaves the combo, even when no item event was raised.
     */
    private void comboPCFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_comboPCFocusLost
        updatePCToClockPanel();
    }//GEN-LAST:event_comboPCFocusLost

    /**
     * Toggles the label together with its inputs, so a non-selected choice looks disabled as a
     * whole.
     */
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
     * Sets the buttons and enabled states directly. setSelected raises item events but not the
     * action events that write the cell, so these helpers change the display only.
     */
    private void selectAtStart() {
        radioAtStart.setSelected(true);
        radioPC.setSelected(false);
        radioCycle.setSelected(false);
        radioPin.setSelected(false);
        setEnableRadioPC(false);
        setEnableRadioCycle(false);
        setEnableRadioPin(false);
    }

    private void selectPC() {
        radioAtStart.setSelected(false);
        radioPC.setSelected(true);
        radioCycle.setSelected(false);
        radioPin.setSelected(false);
        setEnableRadioPC(true);
        setEnableRadioCycle(false);
        setEnableRadioPin(false);
    }

    private void selectCycle() {
        radioAtStart.setSelected(false);
        radioPC.setSelected(false);
        radioCycle.setSelected(true);
        radioPin.setSelected(false);
        setEnableRadioPC(false);
        setEnableRadioCycle(true);
        setEnableRadioPin(false);
    }

    private void selectPin() {
        radioAtStart.setSelected(false);
        radioPC.setSelected(false);
        radioCycle.setSelected(false);
        radioPin.setSelected(true);
        setEnableRadioPC(false);
        setEnableRadioCycle(false);
        setEnableRadioPin(true);
    }

    /**
     * Checks only typed text, where the selected index is -1; a label picked from the list is left
     * alone. Text after a 0x or 0X prefix is read as hex, otherwise as decimal. Negative,
     * unparsable, overflowing or null text becomes 0, and the value is written back as lowercase
     * hex. Example: "255" becomes "0xff", while "-3" and "foo" become "0x0".
     */
    private void validatePC() {
        String s = (String) comboPC.getSelectedItem();
        Integer val;
        int index = comboPC.getSelectedIndex();
        if (index == -1) {
            if (s != null) {
                try {
                    if (s.startsWith("0x") || s.startsWith("0X")) {
                        val = Integer.parseInt(s.substring(2), 16);
                    } else {
                        val = Integer.parseInt(s, 10);
                    }

                    if (val < 0) {
                        val = 0;
                    }
                } catch (NumberFormatException ex) {
                    val = 0;
                }
            } else {
                val = 0;
            }

            comboPC.setSelectedItem("0x" + Integer.toHexString(val));
        }
    }

    /**
     * Uses the same parsing rules as validatePC, but runs on every call and writes the count back
     * in decimal. For example, "0x1A" becomes "26", and empty text becomes "0".
     */
    private void validateCycle() {
        String s = editCycle.getText();
        Integer val;

        if (s != null && !s.isEmpty()) {
            try {
                if (s.startsWith("0x") || s.startsWith("0X")) {
                    val = Integer.parseInt(s.substring(2), 16);
                } else {
                    val = Integer.parseInt(s, 10);
                }

                if (val < 0) {
                    val = 0;
                }
            } catch (NumberFormatException ex) {
                val = 0;
            }
        } else {
            val = 0;
        }

        editCycle.setText(Integer.toString(val));
    }

    /**
     * Clears each combo before filling it, so none of the items set in initComponents remain.
     * comboCycle and comboPinIs get two localized entries each, whose text setSelection and the
     * update methods compare against.
     */
    private void initCombos() {
        comboPC.removeAllItems();
        // Labels are requested across all symbol scopes.
        String[] labels = m_pStimCtrl.getProgLabelList(ISymbol.eSymbolScope.SYMBOLS_ALL);
        for (String label : labels) {
            comboPC.addItem(label);
        }

        comboCycle.removeAllItems();
        comboCycle.addItem(strAbsoluteTime);
        comboCycle.addItem(strAfterLastClock);

        comboPin.removeAllItems();
        ArrayList<String> pins = m_pStimCtrl.getPins();
        for (int i = 0; i < pins.size(); i++) {
            comboPin.addItem(pins.get(i));
        }

        comboPinIs.removeAllItems();
        comboPinIs.addItem(strIsHigh);
        comboPinIs.addItem(strIsLow);
    }

    /**
     * The single write point to the table. The null check skips writes from events raised in the
     * constructor before dm is assigned.
     */
    private void updateClockPanel() {
        if (dm != null) {
            dm.setValueAt(result, row, col);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupBegin;
    private javax.swing.JComboBox comboCycle;
    /**
     * Holds program labels plus any typed address; validatePC relies on its selected index being
     * -1 for typed text.
     */
    private javax.swing.JComboBox comboPC;
    private javax.swing.JComboBox comboPin;
    private javax.swing.JComboBox comboPinIs;
    /**
     * Holds the cycle count as text, which validateCycle rewrites in decimal before each write.
     */
    private javax.swing.JTextField editCycle;
    private javax.swing.JLabel labelCycle;
    private javax.swing.JLabel labelPC;
    private javax.swing.JLabel labelPin;
    private javax.swing.JRadioButton radioAtStart;
    private javax.swing.JRadioButton radioCycle;
    private javax.swing.JRadioButton radioPC;
    private javax.swing.JRadioButton radioPin;
    // End of variables declaration//GEN-END:variables
}
