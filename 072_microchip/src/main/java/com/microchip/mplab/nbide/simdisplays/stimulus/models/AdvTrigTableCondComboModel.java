/*
 * Lists the condition table's labels as combo choices by reading the table model on every call, so
 * no copy is kept. Only the chosen label is stored here, and refreshChoices tells listeners to
 * reread after labels change.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.models;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Provide the condition labels of the condition table as combo box choices.
 */
public class AdvTrigTableCondComboModel extends AbstractListModel implements ComboBoxModel{

    private final AdvCondTableModel condTableModel;
    private String selection = null;

    public AdvTrigTableCondComboModel(AdvCondTableModel condTableModel){
        this.condTableModel = condTableModel;
    }

    @Override
    public int getSize() {
        // For example, three rows where the last has no label give size 2; a labelled last row is
        // counted.
        int count = condTableModel.getRowCount();
        //Don't count a last row that has no label.
        if (condTableModel.getCondLabelString(count-1).isEmpty()){
            return count-1;
        }
        return count;
    }

    @Override
    public Object getElementAt(int index) {
        return condTableModel.getCondLabelString(index);
    }

    @Override
    public void setSelectedItem(Object anItem) {
        selection = (String)anItem;
    }

    @Override
    public Object getSelectedItem() {
        return selection;
    }

    /**
     * Fires a whole-list change so open combo boxes pick up added, shifted or cleared labels.
     */
    public void refreshChoices(){
        fireContentsChanged(this, -1, -1);
    }
}
