/*
 * Edits a table cell as free text. The table asks for the editor component, which records the cell
 * and its original value. When Swing reads the edited value, it is offered to the model's
 * updateCellEditing, which may replace it. The numeric subclasses set m_Base and parse the text
 * before editing stops.
 */
package com.microchip.mplab.nbide.displays.cell;

import com.microchip.mplab.nbide.displays.models.TModelBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;

public class TCellEditor extends AbstractCellEditor implements TableCellEditor {
    
    /**
     * Static, so each call to getTableCellEditorComponent replaces the border shared by every
     * instance.
     */
    protected static Border noFocusBorder;
    Object m_origValue;
    int m_EditRow;
    int m_EditCol;
    
    /** Creates a new instance of TCellEditor */
    public TCellEditor(TModelBase model) {
        m_model = model;
    }
    
    /**
     * Radix for the subclasses' parsing; this class does not use it.
     */
    int m_Base = 10;
    boolean m_bValid = false;
    
    TModelBase m_model;
    
    JComponent m_component = new JTextField();
    
    /**
     * value must be a String or null because it is cast. The cell position is kept for
     * getCellEditorValue, and selecting all the text lets the first keystroke replace it.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int col) {
        m_EditRow = row;
        m_EditCol = col;
        m_origValue = ((String)value);
        ((JTextField)m_component).setText((String)value);
        ((JTextField)m_component).setFont(table.getFont());
        Color borderColor = table.getSelectionBackground();
        noFocusBorder = BorderFactory.createLineBorder(borderColor,1);
        ((JTextField)m_component).setBorder(noFocusBorder);
        ((JTextField)m_component).requestFocus();
        ((JTextField)m_component).selectAll();
        return m_component;
    }
        
    /**
     * A mouse event starts editing only on a double click or more; any other event, such as a key
     * press, starts it at once.
     */
    @Override
    public boolean isCellEditable(EventObject evt) {
        if (evt instanceof MouseEvent) {
            int clickCount = 2;
            return ((MouseEvent) evt).getClickCount() >= clickCount;
        }
        return true ;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }
    
        
    @Override
    public boolean stopCellEditing() {
        return super.stopCellEditing();
    }


    /**
     * If the model returns a String, it replaces what was typed and m_bValid becomes true. If it
     * returns null, the typed text is returned and m_bValid is false.
     */
    @Override
    public Object getCellEditorValue() {
        String value = ((JTextField)m_component).getText();
        // validate input if possible
        if (m_model instanceof TModelBase) {
          String retValue = m_model.updateCellEditing(value, m_EditRow, m_EditCol);
          if (retValue instanceof String) {
              value = retValue;
              m_bValid = true;
          }
          else {
              m_bValid = false;
          }
        }
        return value;
    }
    


}
