package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Editor of the stimulus tables' text cells; one click starts editing.
 */
@SuppressWarnings("serial")
public class StringCellEditor extends DefaultCellEditor {

    public StringCellEditor() {
        super(new JTextField());
        setClickCountToStart(1);
    }

    @Override
    public Object getCellEditorValue() {
        // Leading and trailing blanks typed in the cell are dropped before the model gets the
        // text.
        return ((JTextField) getComponent()).getText().trim();
    }
}
