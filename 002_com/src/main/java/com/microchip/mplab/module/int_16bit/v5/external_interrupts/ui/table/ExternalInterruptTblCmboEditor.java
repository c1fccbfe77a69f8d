package com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * EDGE DETECT Editor for the Settings Table
 */
public class ExternalInterruptTblCmboEditor  extends DefaultCellEditor {
    /**
     * The combo box lists the items in the given order. The item chosen becomes the value passed
     * to the table's setValueAt.
     */
    public ExternalInterruptTblCmboEditor(String[] items){
        super(new JComboBox(items));
    }
}
