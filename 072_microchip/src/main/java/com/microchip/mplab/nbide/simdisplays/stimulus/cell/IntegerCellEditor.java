package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Editor of the stimulus tables' Integer cells; one click starts editing. It hands the text to
 * the table model, which reads it in the column's radix (0x for hex, "x" for no value).
 */
@SuppressWarnings("serial")
public class IntegerCellEditor extends DefaultCellEditor {

    public IntegerCellEditor() {
        super(new JTextField());
        // Right-aligned like the numbers in the rendered cells.
        setClickCountToStart(1);
        ((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
    }

    @Override
    public Object getCellEditorValue() {
        // Trimmed, so blanks typed around a number or "x" never reach the model's radix parsing.
        return ((JTextField) getComponent()).getText().trim();
    }
}
