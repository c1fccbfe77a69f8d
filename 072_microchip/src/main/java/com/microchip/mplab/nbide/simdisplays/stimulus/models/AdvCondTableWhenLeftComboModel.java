/*
 * Serves one combo box for the signal column of every condition row. Each row's when-type, choice
 * array and selection sit in three parallel lists indexed by table row, and curRow picks which row
 * the ComboBoxModel methods read and write. The condition table model adds and drops entries
 * through appendRow and removeRow alongside its own rows. setCurRow must point at a row before
 * that row's choices or selection are read. Choice lists are fetched from the controller only when
 * a row's when-type actually changes.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.models;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import org.jdesktop.swingx.JXTable;

/**
 * Provide content of combo box based on When-Type for that row.
 * Keeps the combo choices and selection of each row.
 */
public class AdvCondTableWhenLeftComboModel extends AbstractListModel implements ComboBoxModel{

    /**
     * Replaced by update; while it is null, setWhenType changes nothing.
     */
    StimulusController m_pStimCtrl;
    AdvCondTableModel condTableModel;
    JXTable condTable;

    /**
     * Index i in each of these three lists describes table row i.
     */
    ArrayList<String> whenTypes = new ArrayList<>();
    ArrayList<String> whenLeftSelections = new ArrayList<>();
    ArrayList<String[]> whenLeftComboChoices = new ArrayList<>();

    String[] choicesBit;
    String[] choicesSFR;
    String[] choicesPin;
    static final String[] empty = new String[0];
    /**
     * The row whose data the ComboBoxModel methods expose.
     */
    int curRow = 0;

    public AdvCondTableWhenLeftComboModel(StimulusController stimCtrl, AdvCondTableModel condTableModel, JXTable condTable){
        m_pStimCtrl = stimCtrl;
        this.condTableModel = condTableModel;
        this.condTable = condTable;
    }

    public void update(StimulusController stimCtrl) {
        m_pStimCtrl = stimCtrl;
    }

    /**
     * An index past the last row falls back to row 0; firing with -1, -1 makes listeners reread
     * the whole list.
     */
    public void setCurRow(int curRow) {
        if (curRow < whenLeftSelections.size()) {
            this.curRow = curRow;
        } else {
            this.curRow = 0;
        }
        fireContentsChanged(this, -1, -1);
    }

    public void setWhenType(int row, String whenType) {
        // The row must already exist through appendRow, or this get throws
        // IndexOutOfBoundsException.
        String rowWhenType = whenTypes.get(row);
        String[] choices = null;
        // Setting the type the row already has keeps its current choices and selection.
        if (m_pStimCtrl!=null && !rowWhenType.equals(whenType)){
            whenTypes.set(row, whenType);
            if (whenType.equals("Pin")){
                ArrayList<String> list = m_pStimCtrl.getPins();
                choicesPin = list.toArray(new String[list.size()]);
                choices = choicesPin;
            } else if (whenType.equals("SFR")){
                ArrayList<String> list = m_pStimCtrl.getSFR();
                choicesSFR = list.toArray(new String[list.size()]);
                choices = choicesSFR;
            } else if (whenType.equals("Bit")){
                ArrayList<String> list = m_pStimCtrl.getFields();
                choicesBit = list.toArray(new String[list.size()]);
                choices = choicesBit;
            }else {
                choices = empty;
            }
            // For example, switching a row from "Any" to "Pin" with pins P1 and P2 selects P1; a
            // type with no names leaves the selection null.
            if (choices.length>0){
                whenLeftSelections.set(row, choices[0]);
            } else {
                whenLeftSelections.set(row, null);
            }
            whenLeftComboChoices.set(row, choices);
            fireContentsChanged(this,-1,-1);
        }
    }

    public void appendRow(){
        // New rows start as "Any" with no choices, so setting "Any" on a fresh row leaves it
        // untouched.
        whenTypes.add("Any");
        whenLeftComboChoices.add(null);
        whenLeftSelections.add(null);
    }

    public void removeRow(int row){
        whenTypes.remove(row);
        whenLeftComboChoices.remove(row);
        whenLeftSelections.remove(row);
    }

    @Override
    public int getSize() {
        // Rows without choices, such as "Any" rows, report size 0.
        if (whenLeftComboChoices.isEmpty()){
            return 0;
        }
        if (whenLeftComboChoices.get(curRow)!=null){
            return whenLeftComboChoices.get(curRow).length;
        } else {
            return 0;
        }
    }

    @Override
    public Object getElementAt(int index) {
        if (index < getSize()){
            return whenLeftComboChoices.get(curRow)[index];
        } else {
            return null;
        }
    }

    @Override
    public void setSelectedItem(Object anItem) {
        // Stores the pick for curRow only; other rows keep their selections.
        if (curRow < whenLeftSelections.size()){
            whenLeftSelections.set(curRow, (String)anItem);
            fireContentsChanged(this,-1,-1);
        }
    }

    @Override
    public Object getSelectedItem() {
        if (curRow < whenLeftSelections.size()){
            return whenLeftSelections.get(curRow);
        }
        return null;
    }

    private void refreshComboChoices(){
        ArrayList<String> list;
        list = m_pStimCtrl.getPins();
        choicesPin = list.toArray(new String[list.size()]);
        list = m_pStimCtrl.getSFR();
        choicesSFR = list.toArray(new String[list.size()]);
        list = m_pStimCtrl.getFields();
        choicesBit = list.toArray(new String[list.size()]);
    }

}
