package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Editor of the stimulus tables' Integer cells (decimal, or hexadecimal with 0x). A text that is
 * not a number keeps the editor open with a red border; an empty text gives null.
 */
@SuppressWarnings("serial")
public class IntegerCellEditor extends DefaultCellEditor {

    private final Border normalBorder;
    private Integer value;

    public IntegerCellEditor() {
        super(new JTextField());
        setClickCountToStart(1);
        normalBorder = ((JTextField) getComponent()).getBorder();
        ((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object v, boolean isSelected, int row, int column) {
        value = null;
        JTextField tf = (JTextField) super.getTableCellEditorComponent(table, v, isSelected, row, column);
        tf.setBorder(normalBorder);
        tf.setText(v == null ? "" : v.toString());
        return tf;
    }

    @Override
    public boolean stopCellEditing() {
        JTextField tf = (JTextField) getComponent();
        String s = tf.getText().trim();
        try {
            if (s.isEmpty()) {
                value = null;
            } else if (s.startsWith("0x") || s.startsWith("0X")) {
                value = Integer.valueOf(Integer.parseInt(s.substring(2), 16));
            } else {
                value = Integer.valueOf(s);
            }
        } catch (NumberFormatException e) {
            tf.setBorder(BorderFactory.createLineBorder(Color.RED));
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }
}
