/*
 * A table cell editor that edits through a drop-down built from the given item strings.
 */
package com.microchip.mplab.modules.pcg.mcu16.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class InterruptManagerMCU16TblCmboEditor extends DefaultCellEditor
{
    public InterruptManagerMCU16TblCmboEditor(String[] items)
    {
        super(new JComboBox(items));
    }
}
