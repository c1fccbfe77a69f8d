package com.microchip.mplab.modules.mcc.common.ui.editor;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Cell editor backed by a combo box
 */
public class ComboboxEditor extends DefaultCellEditor {

    /**
     * Each editor builds its own combo box over the given model.
     */
    public ComboboxEditor(final ComboBoxModel model) {       
        super(new JComboBox(model));      
    }
}
