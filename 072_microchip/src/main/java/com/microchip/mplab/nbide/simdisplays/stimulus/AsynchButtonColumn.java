/*
 * One instance serves as both the renderer and the editor of the given column. renderButton paints
 * every cell and is enabled only where the table reports the cell editable. editButton is the live
 * component of the cell being edited. A click on it reads the editing row, converts it to model
 * order and stops editing, then calls the wrapped action with the table as source and the model
 * row number as the command string.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Makes a column of the asynchronous stimulus table a column of "Fire" buttons. A click on the
 * button of an editable cell calls the action with the table as source and the model row as the
 * action command.
 */
@SuppressWarnings("serial")
public class AsynchButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

    private final JTable table;
    private final Action action;
    /**
     * Two separate buttons, so painting other cells does not change the text of the button being
     * edited.
     */
    private final JButton renderButton = new JButton();
    private final JButton editButton = new JButton();
    /**
     * Handed back unchanged by getCellEditorValue, so stopping the edit writes the cell's own
     * value back.
     */
    private Object editorValue;

    public AsynchButtonColumn(int column, JTable table, Action action) {
        this.table = table;
        this.action = action;
        // Not focusable, so a click leaves the focus with the table.
        renderButton.setFocusable(false);
        editButton.setFocusable(false);
        editButton.addActionListener(this);
        TableColumnModel cm = table.getColumnModel();
        cm.getColumn(column).setCellRenderer(this);
        cm.getColumn(column).setCellEditor(this);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        renderButton.setText(value == null ? "" : value.toString());
        renderButton.setEnabled(table.isCellEditable(row, column));
        return renderButton;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editorValue = value;
        editButton.setText(value == null ? "" : value.toString());
        return editButton;
    }

    @Override
    public Object getCellEditorValue() {
        return editorValue;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The row must be read before fireEditingStopped, since the table stops editing then and
        // its editing row becomes -1. The model index keeps the row right in a sorted or filtered
        // table, e.g. view row 0 may be model row 4.
        int row = table.convertRowIndexToModel(table.getEditingRow());
        fireEditingStopped();
        // Called after editing stopped, so the editor's write-back comes before any model change
        // the action makes.
        action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, Integer.toString(row)));
    }
}
