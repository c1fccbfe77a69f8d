/*
 * Edits a pin value cell as plain text: the current value is shown in a text field, and the typed
 * text is handed back for the table model to parse into an analog number or a pin state. The text
 * field is the only editor component returned.
 */
package com.microchip.mplab.nbide.simdisplays.iopin;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class PinValueCellEditor extends AbstractCellEditor implements TableCellEditor {

    JComponent editbox = new JTextField();
    JComponent combobox = new JComboBox();

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {

        ((JTextField) editbox).setText((String) value);
        return editbox;
    }

    @Override
    public Object getCellEditorValue() {
        return ((JTextField) editbox).getText();
    }
}
