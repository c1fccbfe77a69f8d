/*
 * Draws each cell of the selected-modules table with one shared label or one shared remove button,
 * and serves that button as the cell editor. Row and column indices are turned into model indices
 * before the table model is asked about the row. When the model is an AbstractSelectionTableModel,
 * its per-row flags choose the colour, mark, font and button state. A button press ends editing
 * and is then passed on to every ActionListener registered through addListener.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import com.microchip.mplab.modules.pcg.core.custom.AbstractSelectionTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Renders (and, as editor, serves) the rows of the selected modules table. Columns by model index:
 * 0 a marker that is coloured while the module's code must be generated again, 1 an alert mark,
 * 2 the name (bold while the module wants attention), 3 a remove button for removable rows.
 * As editor only the button is live: pressing it stops editing and sends the button's action to
 * the listeners added with addListener.
 */
public class SelectedModuleRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

    /**
     * Preferred width and height of the remove button. getButtonSize reports it so the button
     * column can be sized to match.
     */
    private static final int BUTTON_SIZE = 20;
    private static final Color GENERATE_COLOR = new Color(255, 165, 0);

    /**
     * A single label serves every non-button cell, so blank must reset every property that a
     * previous cell may have changed.
     */
    private final JLabel label = new JLabel();
    private final JButton removeButton = new JButton("x");
    private final EventListenerList listeners = new EventListenerList();

    public SelectedModuleRenderer() {
        label.setOpaque(true);
        removeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        removeButton.setToolTipText("Remove the module from the project");
        removeButton.setPreferredSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
        removeButton.setFocusable(false);
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Editing ends before the listeners run, so the table no longer holds the button
                // as an active editor when they act on the row, for example by removing it.
                stopCellEditing();
                for (ActionListener l : listeners.getListeners(ActionListener.class)) {
                    l.actionPerformed(e);
                }
            }
        });
    }

    /**
     * Listeners are called in the order EventListenerList returns them. Each receives the button's
     * own ActionEvent.
     */
    public void addListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }

    /**
     * @return the width of the remove button, which is the width of the button column
     */
    public int getButtonSize() {
        return BUTTON_SIZE;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Converting to model indices keeps the answers right when the view is sorted or its
        // columns are moved. For example, view row 0 of a sorted table may be model row 4.
        int modelRow = table.convertRowIndexToModel(row);
        int modelColumn = table.getColumnModel().getColumn(column).getModelIndex();
        TableModel model = table.getModel();
        AbstractSelectionTableModel selection = model instanceof AbstractSelectionTableModel
                ? (AbstractSelectionTableModel) model : null;
        // A removable row always shows the button, but it is disabled while the model reports the
        // module as used. A non-removable row gets an empty label.
        if (modelColumn == 3) {
            if (selection != null && selection.isRemovable(modelRow)) {
                removeButton.setEnabled(!selection.isUsed(modelRow));
                return removeButton;
            }
            return blank(table, isSelected);
        }
        // Every label-based column starts from the table's plain or selection colours, so only the
        // flagged rows differ.
        JLabel l = blank(table, isSelected);
        switch (modelColumn) {
            case 0:
                if (selection != null && selection.needsGeneration(modelRow)) {
                    l.setBackground(GENERATE_COLOR);
                    l.setToolTipText("Code must be generated again");
                }
                break;
            case 1:
                if (selection != null && selection.hasAlert(modelRow)) {
                    l.setText("!");
                    l.setForeground(Color.RED);
                    l.setHorizontalAlignment(SwingConstants.CENTER);
                    l.setFont(table.getFont().deriveFont(Font.BOLD));
                    l.setToolTipText("This module has alerts");
                }
                break;
            // Column 2 and any other model index land here. The tooltip repeats the text so a name
            // cut off by a narrow column can still be read.
            default:
                l.setText(value == null ? "" : value.toString());
                l.setToolTipText(l.getText());
                if (selection != null && selection.needsFocus(modelRow)) {
                    l.setFont(table.getFont().deriveFont(Font.BOLD));
                }
                break;
        }
        return l;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        // Editing is only ever started on the button column here, so the editor component is
        // always the button.
        return removeButton;
    }

    @Override
    public Object getCellEditorValue() {
        // The editor only carries the button press, so there is no value to hand back.
        return null;
    }

    /**
     * Resets the shared label to the table's font, leading alignment and normal or selected
     * colours, with no text or tooltip.
     */
    private JLabel blank(JTable table, boolean isSelected) {
        label.setText(null);
        label.setToolTipText(null);
        label.setFont(table.getFont());
        label.setHorizontalAlignment(SwingConstants.LEADING);
        label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        label.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return label;
    }
}
