/*
 * Provides one combo-box object that serves as both the editor and the renderer of table cells
 * that hold string choices, and pushes a changed selection back into a TModelBase through
 * updateCellEditing. getTableCellEditorComponent records the edited row and column and the
 * original value. Selecting an item fires itemStateChanged, which calls getCellEditorValue to
 * compare the texts and write the model, and stopCellEditing clears the recorded position. Callers
 * fill the list with clearCombo and addComboString, and the flags m_bInAdding and m_bInUpdate mute
 * item events during those programmatic changes. As a renderer it returns the combo for the
 * model's current row and a shared label for the other rows, with an exception for some
 * configuration-bit rows.
 */
package com.microchip.mplab.nbide.displays.cell;

import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TModelConfigBits;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Properties;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

//----------------------------------------------------------------------------
// TCellEditorRendererCombo
//
// A combo box that can be used in a JTable as Cell Editor as well as cell Renderer.
//----------------------------------------------------------------------------

public class TCellEditorRendererCombo extends AbstractCellEditor
        implements TableCellRenderer, TableCellEditor,
        ActionListener, ItemListener {

       /**
        * Empty border with a zero top inset. It is set on the combo in the editor and on the label
        * in the renderer, and one static instance is shared by every object of this class.
        */
       protected static Border noFocusBorder = 
                 new EmptyBorder(0, 1, 1, 1);
       
        /**
         * The model passed in receives edits from getCellEditorValue. Registering this object as
         * item listener ties combo selections to itemStateChanged.
         * setVerifyInputWhenFocusTarget(false) stops the previous focus owner's input verifier
         * from running when focus moves into the combo.
         */
        public TCellEditorRendererCombo(TModelBase model){
            m_model = model;
            ((JComboBox)compCombo).addItemListener(this);
            ((JComboBox)compCombo).setVerifyInputWhenFocusTarget(false);
            // Check if we are running on Windows 7
            Properties props =  System.getProperties();             
            // The test is false only for a null property set. The flag is set only when os.name
            // equals "Windows 7" ignoring case, so "windows 7" matches and "Windows 10" does not.
            if(props instanceof Properties) {
                String propValue = props.getProperty("os.name");
                if(0 == propValue.compareToIgnoreCase("Windows 7")) {
                    m_bWin7Aero = true;
                }
            }
        }

         /**
          * When true, a selected cell in the editor keeps the table's normal text color instead of
          * the selection foreground.
          */
         private boolean m_bWin7Aero = false;
        
        /**
         * Marks that no cell is being edited. Both edit coordinates hold it before the first edit
         * and after stopCellEditing, and while they do getCellEditorValue skips the model update.
         */
        final int BADINDEX = -1;

        // set while the combo selection is updated programmatically
        public boolean m_bInUpdate = false;  


        // set while new entries are inserted into the combo
        public boolean m_bInAdding = false;


        int m_EditRow = BADINDEX;
       int m_EditCol = BADINDEX;

        // combo box update mode: either cell editing or selection mode
        // is true for selection mode
        boolean m_bModeItemStateChanged = true;

       /**
        * Holds the value the cell had when editing began, or the last selection that was read.
        * getCellEditorValue writes the model only when the new selection's text differs from it.
        * It becomes null when the edited cell value is null.
        */
       Object m_origValue = new Object();


        TModelBase m_model ;          // data model and cell values


        TCellColors m_CellColors = new TCellColors();  // color definitions

        /**
         * Shared by the editor and the renderer, so rendering the current row and editing any cell
         * use the same combo and the same item list.
         */
        JComponent compCombo = new JComboBox();      // a combo box for editing the cell

        /**
         * Returned by the renderer for rows other than the current one. Its text, colors and
         * border are set again on each call.
         */
        JComponent compLabel = new JLabel();         // a label for display the cell



        /**  TableCellEditor implementation                             */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int col) {

            // memorize the edited position        
            m_EditRow = row;
            m_EditCol = col;

            // Set background colors for the Combo box            
           if (isSelected) {
            if(m_bWin7Aero) {
                compCombo.setForeground(table.getForeground());
            } else {
             compCombo.setForeground(table.getSelectionForeground());
            }
            compCombo.setBackground(table.getSelectionBackground());
            } else {
            compCombo.setForeground(table.getForeground());
            compCombo.setBackground(table.getBackground());
            } 

            // Stored before the selection changes because setSelectedItem fires an item event that
            // reaches getCellEditorValue. That call then compares against the new cell value and
            // does not write the unchanged value back into the model.
            m_origValue = (String)value;
            ((JComboBox)compCombo).setSelectedItem((String)value);

                    // Gives the combo the table font and sets its height to the font's point size
                    // while keeping its current width. For example, a 12-point font makes the
                    // combo 12 pixels tall.
                    Font font =  table.getFont();
                    if( font instanceof Font){      
                       int ht = font.getSize();
                       ((JComboBox)compCombo).setFont(font);                        
                       ((JComboBox)compCombo).setBorder(noFocusBorder);
                       ((JComboBox)compCombo).revalidate();
                       Dimension dim =   ((JComboBox)compCombo).getSize();
                       dim.height = ht;
                       ((JComboBox)compCombo).setSize(dim);
                }
            
            return compCombo;
        }


        // event handler for combo change state   
        public void itemStateChanged(ItemEvent e){
            // Adding the first item to an empty combo selects it and fires an event, and that
            // event must not reach the model.
            if(m_bInAdding)return;            
            // ignore events caused by programmatic selection updates
            if(m_bInUpdate)return;
            int itemState =  e.getStateChange();
            // A selection goes through getCellEditorValue, which writes the model when the text
            // changed; the value it returns is not used here. Deselection events are ignored.
            if(itemState == ItemEvent.SELECTED){
                getCellEditorValue();
            }
            if(itemState == ItemEvent.ITEM_STATE_CHANGED){
                getCellEditorValue();
            }
        }

        
        // set combo box update mode - to cell editing or row selection - default:  selectMode = true
        public boolean setModeItemStateChanged(boolean bMode ){  
            // With true, getCellEditorValue writes every changed selection to the model. With
            // false, it only returns the selected text and remembers it, and the model is not
            // touched.
            m_bModeItemStateChanged = bMode;
            return m_bModeItemStateChanged;
        }


        /**
         * Clearing the list produces deselection events, which itemStateChanged ignores.
         */
        public boolean clearCombo(){
             ((JComboBox)compCombo).removeAllItems();
            return true;
        }

        /**
         * m_bInAdding makes itemStateChanged return early for the selection event that addItem can
         * fire.
         */
        public boolean addComboString(String item){
            m_bInAdding = true;
            ((JComboBox)compCombo).addItem(item);
            m_bInAdding = false;
            return  true;
        }

        /**
         * Changes the selection without writing the model, because itemStateChanged returns early
         * while m_bInUpdate is set. An index of -1 clears the selection, and an index below -1 or
         * at or beyond the item count makes JComboBox throw.
         */
        public boolean setComboSelectedIndex(int index){
             m_bInUpdate = true;
             ((JComboBox)compCombo).setSelectedIndex(index);
             m_bInUpdate = false;
             return  true;
        }

        /**
         * Returns -1 when nothing is selected.
         */
        public int getComboSelectedIndex(){
            return ((JComboBox)compCombo).getSelectedIndex();
        }

        public int getComboItemCount(){
            return ((JComboBox)compCombo).getItemCount();
        }
        @Override
        public  boolean isCellEditable(EventObject evt){
            // A single click is enough to start editing, so the combo opens without a double
            // click. Keyboard and programmatic requests are always accepted.
            if(evt instanceof MouseEvent){               
                  int clickCount = 1;                
                return ((MouseEvent)evt).getClickCount() >= clickCount;
            }
            return true;
        }

        @Override
        public boolean stopCellEditing(){

            // The position is cleared before the superclass notifies listeners. When the table
            // reacts to that notice by reading getCellEditorValue, the early return skips the
            // model update and only the selected text comes back.
            m_EditCol = BADINDEX;
            m_EditRow = BADINDEX;
             return super.stopCellEditing();
        }

        public Object getCellEditorValue() {
            Object selected = ((JComboBox)compCombo).getSelectedItem();
            // With nothing selected, the original value is returned and nothing is written.
            if( !(selected instanceof Object) )return m_origValue;
            String value = selected.toString();

            // handles the model update
            if(m_bModeItemStateChanged){
                // Outside an edit, for example after stopCellEditing, the text is returned without
                // writing the model or updating m_origValue.
                if((m_EditRow == BADINDEX) || (m_EditCol == BADINDEX) ){                    
                    return value;
                }
                // update the model with the selected value in case its changed
                if(  m_model instanceof TModelBase){
                    // Example: editing began on "ON" and the user picks "OFF". The texts differ,
                    // so the model receives "OFF" for the recorded row and column. m_origValue
                    // then becomes "OFF", and a repeated call writes nothing.
                    if( (m_origValue == null) || 0 !=   m_origValue.toString().compareTo(value)  ){
                        m_model.updateCellEditing(value, m_EditRow, m_EditCol);
                    }
                }
            }

             m_origValue = selected;
             return value;
        }

        public void actionPerformed(ActionEvent e) {
            // Runs only in editing mode, where getCellEditorValue just refreshes m_origValue
            // because the model write happens only in selection mode.
            if(! m_bModeItemStateChanged)                
            getCellEditorValue();
        }
        
        // true when the combo is showing and not being updated programmatically
        public boolean isUpdating(){
            if(  (m_bInUpdate)   || (!compCombo.isShowing()) )return false;
            
            return true;
        }

        /**  TableCellRenderer implementation                             */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // foreground, background and font stay null until the colors are chosen, so the
            // table's own colors and font are the ones applied.
            Color foreground = null, background = null;
            int fgIndex = 0, bgIndex = 0;
            Font font = null;

             // row number is not related with Model.
           // We have to take care of this
           int modelRow = row;

           // check whether row/column are related with Model
           if(  table instanceof  JXTable){
             JXTable jxTable = (JXTable)table;
             // Color lookup uses the model row, so sorting or filtering in a JXTable still finds
             // the matching cell data. The current-row test below uses the view row.
             modelRow = jxTable.convertRowIndexToModel(row);
           }

           // The cast requires the table's model to be a TModelBase.
           TModelBase model =  (TModelBase) table.getModel();

           Object cellData =  model.getCellData( modelRow, column);

           // extract colors
           if( cellData instanceof TCellData){

                   TCellData tcd = (TCellData) cellData;  
                   if(tcd instanceof TCellData){
                      fgIndex =  tcd.getForeColor();
                      bgIndex = tcd.getBackColor();
                   }
                }

            // get the current selected row
             TCellPos  pos =  model.getCurrentPosition();
             // Compares the view row with the row of the model's current position. A match puts
             // the combo in every column of that row.
             boolean bRowSelected =  (row  ==  pos.row);
             boolean bColSelected =  (column == pos.col );
             boolean bRowValueRange = false;
             boolean bRowNullSettings = false;

             // extract row settings type
             if(model instanceof  TModelConfigBits){
                 TModelConfigBits cfg = (TModelConfigBits)model;
                 bRowValueRange = cfg.isRowEditTypeValueRange(pos.row);
                 bRowNullSettings = cfg.isRowEditTypeNullSettings(pos.row);       
             }

             Component component = compLabel;
             if( bRowSelected  && !bRowValueRange && !bRowNullSettings) component = compCombo;



            // set background colors
             Color chgColor = m_CellColors.GetChangeColor();            
             Color blankLineColor = m_CellColors.GetBlankLineColor();
             Color sfrColor  = m_CellColors.m_clrSFR;

            // Set the Font         
            compCombo.setFont((font != null) ? font : table.getFont());        
            // Without cell selection the table selects whole rows, and the text color then takes
            // the selection background, swapping the two selection colors.
            boolean bSingleCellSelection = table.getCellSelectionEnabled();
            if (hasFocus && isSelected) {
                 if(bSingleCellSelection){               
                    component.setForeground(table.getSelectionForeground());                    
                 }else{
                    component.setForeground(table.getSelectionBackground());
                 }
                // A changed-value cell keeps the change color as its background even when
                // selected. The test compares with an enum ordinal, so the TCellData indices must
                // follow the declaration order of eColorsForeText.
                if(fgIndex == TCellColors.eColorsForeText.eClrTextChange.ordinal()){
                    component.setBackground(chgColor);
                }else if(bSingleCellSelection){
                    component.setBackground(table.getSelectionBackground());
                }else{
                    component.setBackground(table.getSelectionForeground());
                }                
            }
            else if(isSelected  ){                
                if(bSingleCellSelection){                      
                    component.setForeground(table.getSelectionForeground());                    
                 }else{
                    component.setForeground(table.getSelectionBackground());
                 }
                if(fgIndex == TCellColors.eColorsForeText.eClrTextChange.ordinal()){
                    component.setBackground(chgColor);
                }else if(bSingleCellSelection){
                      compCombo.setBackground(table.getSelectionBackground());
                }else{
                      compCombo.setBackground(table.getSelectionForeground());
                }
            } else  {
                // An unselected changed cell shows the change color as text on the normal table
                // background.
                if(fgIndex == TCellColors.eColorsForeText.eClrTextChange.ordinal()){
                    component.setForeground(chgColor);                    
                    component.setBackground(table.getBackground());
                }else{         
                    component.setForeground((foreground != null) ? foreground : table.getForeground());
                    component.setBackground((background != null) ? background : table.getBackground()); 
                }
            }
            

            // Only the label gets a border, text and font here. The combo keeps whatever items and
            // selection the editor or the helper methods gave it.
            if( component instanceof JLabel){
              Border border = null;
              if (hasFocus) {
                  if (isSelected) {
                    // Falls back to the plain focus border when the look and feel defines no
                    // selected-focus border.
                    border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");                
                  }
                  if (border == null) {
                   border = UIManager.getBorder("Table.focusCellHighlightBorder");
                 }
                } else {
                  border = noFocusBorder;
                }
             compLabel.setBorder(border);
             compLabel.setOpaque(true);
             if( value instanceof Object){
                 ((JLabel) compLabel).setText( value.toString() );
             }else{
                 ((JLabel) compLabel).setText( "" );
             }

             // Uses the same sizing as the editor: the label's height becomes the font's point
             // size.
             font =  table.getFont();
             if( font instanceof Font){
                 int ht = font.getSize();
                 ((JLabel) compLabel).setFont(font);                        
                 ((JLabel) compLabel).setBorder(noFocusBorder);
                 ((JLabel) compLabel).revalidate();
                 Dimension dim =   ((JLabel) compLabel).getSize();
                 dim.height = ht;
                 ((JLabel) compLabel).setSize(dim);
              }

            }

            // The returned component is shared across calls, which is why every branch above sets
            // both colors.
            return component;
        }        
}
