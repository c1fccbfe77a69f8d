package com.microchip.mplab.nbide.displays.cell;

import com.microchip.mplab.nbide.displays.models.TModelBase;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

//----------------------------------------------------------------------------
// TCellEditorString
//
// A text field component that can be used in a JTable as Cell Editor.
// Can be used for a cell value as String. The cell value can be updated using a double left mouse click
//
//----------------------------------------------------------------------------
public class TCellEditorString extends AbstractCellEditor implements TableCellEditor
{

	int m_EditRow;
        int m_EditCol;
        Object m_origValue;
        TModelBase m_model;
	
        /**
         * The model receives every value read from this editor.
         */
        public TCellEditorString(TModelBase model){
           m_model = model;
        }

        JComponent component = new JTextField();

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int col) {
            // Keeps the edited position    
            m_EditRow = row;
            m_EditCol = col;

            // The value must be a String or null, otherwise a ClassCastException is thrown.
            m_origValue = (String)value;
            ((JTextField)component).setText( (String) value);

            return component;


        }

        @Override
        public boolean isCellEditable(EventObject evt)
        {
            // cell editing by mouse needs a double click
            if(evt instanceof MouseEvent) 
            {
                int clickCount = 2;
		// Mouse editing needs at least two clicks; keyboard and other events start editing at
		// once.
		return ((MouseEvent)evt).getClickCount() >= clickCount;
            }
		return true;
        }
        
       @Override
       public boolean stopCellEditing(){
          // Reading the value writes it to the model before the base class ends editing.
          String editedValue = (String)getCellEditorValue();
          return super.stopCellEditing();
       }

  
       /**
        * Always writes the current text to the model at the stored position, even when it is
        * unchanged from the original.
        */
       public Object getCellEditorValue() {
            String value = ((JTextField)component).getText();
            
               // update the model with the edited value
                if(  m_model instanceof TModelBase){
                    m_model.updateCellEditing(value, m_EditRow, m_EditCol);
                }

             return value;
        }
}
