package com.microchip.mplab.ipe.debugger.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * Combo box renderer that greys out the rows not selected in a selection model, so a combo can
 * show entries the user may not choose.
 */
class EnabledComboBoxRenderer extends DefaultListCellRenderer {

    /**
     * Null means every row is enabled.
     */
    private ListSelectionModel enabledItems;

    public void setEnabledItems(ListSelectionModel enabledItems) {
        this.enabledItems = enabledItems;
    }

    /**
     * A row is enabled when its index is selected in the model; with no model every row is.
     */
    public boolean isEnabled(int index) {
        // When a model is set, a negative index counts as disabled.
        return enabledItems == null || (index >= 0 && enabledItems.isSelectedIndex(index));
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // The combo's own display cell is rendered with index -1 and follows the selected row.
        int row = (index == -1 && list != null) ? list.getSelectedIndex() : index;
        // With no selected row (row -1), the display cell is drawn as enabled.
        boolean enabled = row < 0 || isEnabled(row);
        // A disabled row is never drawn as selected or focused, so the highlight does not suggest
        // it can be chosen.
        Component c = super.getListCellRendererComponent(list, value, index, isSelected && enabled, cellHasFocus && enabled);
        if (!enabled) {
            // Set after the super call, because that call resets the foreground each time.
            c.setForeground(UIManager.getColor("Label.disabledForeground"));
        }
        return c;
    }
}
