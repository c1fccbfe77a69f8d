/*
 * Edits a table cell with a combo box whose choices the caller fills through clearCombo and
 * addComboString. Selection events reach itemStateChanged, which calls getCellEditorValue. That
 * call pushes a changed choice to the model's updateCellEditing only while an edit cell is
 * recorded and the item-state mode is on. getTableCellEditorComponent records the cell and
 * stopCellEditing clears it, so selections made while no cell is being edited, such as when the
 * list is refilled, reach no model.
 */
package com.microchip.mplab.nbide.displays.cell;

import com.microchip.mplab.nbide.displays.models.TModelBase;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TCellEditorCombo extends AbstractCellEditor implements TableCellEditor, ActionListener, ItemListener {
    
    TModelBase m_model;
    
    /** Creates a new instance of TCellEditorCombo */
    public TCellEditorCombo(TModelBase model) {
      m_model = model;
      ((JComboBox)component).addItemListener(this);
      ((JComboBox)component).setVerifyInputWhenFocusTarget(false);
    }
    
    /**
     * True only while getCellEditorValue is running updateCellEditing; isUpdating reads it.
     */
    public boolean m_bInUpdate = false;
    
    /**
     * When true, changed selections are pushed to the model; when false, getCellEditorValue only
     * records the selection.
     */
    boolean m_bModeItemStateChanged = true;
    final int BADINDEX = -1;
    /**
     * -1 in either field means no cell is being edited.
     */
    int m_EditRow = -1;
    int m_EditCol = -1;
    /**
     * The last value pushed or recorded, used to skip pushing a selection that has not changed.
     */
    Object m_origValue = new Object();

    
    JComponent component = new JComboBox();
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int col) {
        
        m_EditRow = row;
        m_EditCol = col;

        if (isSelected) {
            component.setForeground(table.getSelectionForeground());
            component.setBackground(table.getSelectionBackground());
        } else {
            component.setForeground(table.getForeground());
            component.setBackground(table.getBackground());
        }
        // value must be a String or null. If setting it changes the selection, the resulting
        // selection event compares equal to the original just stored, so nothing is pushed.
        m_origValue = ((String)value);
        ((JComboBox)component).setSelectedItem((String)value);
        // this is the font for the combo items, the cell?
        ((JComboBox)component).setFont(table.getFont());
        return component;
    }
    
    /**
     * Only SELECTED events act; the DESELECTED event that accompanies each change is ignored.
     */
    public void itemStateChanged(ItemEvent e) {
        int itemState = e.getStateChange();
        if (itemState == ItemEvent.SELECTED)
        {
          getCellEditorValue();
        }
    }

    public boolean setModeItemStateChanged(boolean bMode) {
        m_bModeItemStateChanged = bMode;
        return m_bModeItemStateChanged;
    }



    public boolean clearCombo() {
        ((JComboBox)component).removeAllItems();
        return true;
    }


    public boolean addComboString(String item) {
        ((JComboBox)component).addItem(item);
        return true;
    }

    public boolean setComboSelectedIndex(int index) {
        ((JComboBox)component).setSelectedIndex(index);
        return true;
    }

    public int getComboSelectedIndex() {
        return ((JComboBox)component).getSelectedIndex();
    }

    @Override
    public boolean isCellEditable(EventObject evt) {
        if (evt instanceof MouseEvent) {
            int clickCount = 1;
            return ((MouseEvent) evt).getClickCount() >= clickCount;
        }
        return true;
    }

    /**
     * Clearing the cell first means selection events fired after editing ends return the value
     * without updating the model.
     */
    @Override
    public boolean stopCellEditing() {
        // no cell is being edited any more
        m_EditCol = -1;
        m_EditRow = -1;
        return super.stopCellEditing();
    }


    /**
     * A null selection returns the stored original. With the mode on and no edit cell, the value
     * is returned and m_origValue is left alone. Otherwise a value that differs from m_origValue
     * is pushed. For example, with original "A", picking "B" at row 2, column 1 calls
     * updateCellEditing("B", 2, 1), and "B" becomes the new original, so a repeated SELECTED for
     * "B" pushes nothing.
     */
    public Object getCellEditorValue() {
        Object obj = ((JComboBox)component).getSelectedItem();
        // True only when the selection is null.
        if (!(obj instanceof Object))
        {
            // should probably test for this at the source
            return m_origValue;
        }
        String value = obj.toString();
        if (m_bModeItemStateChanged)
        {
            if ((-1 != m_EditRow) && (-1 != m_EditCol))
            {
              if (m_model instanceof TModelBase) {
                  // A null original always counts as a change.
                  if ((m_origValue == null) || 0 != (m_origValue.toString().compareTo(value)))
                  {
                      m_bInUpdate = true;
                      m_model.updateCellEditing(value, m_EditRow, m_EditCol);
                      m_bInUpdate = false;
                  }
              }
            }
            else
               return value;
        }
        m_origValue = obj;
       return value;
    }

    /**
     * With the mode off, getCellEditorValue only records the current selection in m_origValue.
     */
    public void actionPerformed(ActionEvent e) {
        if (!m_bModeItemStateChanged)
        {
          getCellEditorValue();
        }
    }

    /**
     * True only when no model update is running and the combo is on screen.
     */
    public boolean isUpdating() {
      if (!m_bInUpdate && ((JComboBox)component).isShowing())
          return true;
      else
         return false;
    }

}
