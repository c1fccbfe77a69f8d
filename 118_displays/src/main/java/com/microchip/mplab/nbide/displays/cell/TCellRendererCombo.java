/*
 * Renders cells as a shared JLabel, except in the model's current row, where a cell that is not
 * both focused and selected is rendered as a combo box. The combo's items and selection change
 * only through the helper methods, and it is returned without any colors, border or text taken
 * from the cell. Label colors come from the TCellData indices: change, blank-line and SFR colors
 * for unselected cells, and the change color or selection colors for focused selected ones.
 */
package com.microchip.mplab.nbide.displays.cell;

import com.microchip.mplab.nbide.displays.models.TModelBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

/**
 * Cell renderer with combo box support.
 */
public class TCellRendererCombo extends JLabel implements TableCellRenderer {

   
    /**
     * Returned as it is for the current row. Only the helper methods below change its items and
     * selection.
     */
    JComponent comboComponent = new JComboBox();      // a combo box shown for the selected row

    TCellColors m_CellColors = new  TCellColors();      // color definitions
    
        protected static Border noFocusBorder = 
                 new EmptyBorder(1, 1, 1, 1);
     
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
            Color foreground = null, background = null;
            int fgIndex = 0, bgIndex = 0;
            Font font = null;
            // model stays null unless the table is a JXTable whose model is a TModelBase. In that
            // case pos stays (0,0), so view row 0 counts as the current row and no cell colors are
            // read.
            TModelBase model = null;
            TCellPos  pos = new TCellPos(0,0);

            // row number is not related with Model.
           // We have to take care of this
           int modelRow = row;

           // check whether row/column are related with Model
           if(  table instanceof  JXTable){
             JXTable jxTable = (JXTable)table;
             // Converts the view row so that sorted or filtered JXTables still fetch the matching
             // cell data.
             modelRow = jxTable.convertRowIndexToModel(row);

                   // check the tableModel
             TableModel tm =   table.getModel();

             if( tm instanceof TModelBase){
                 model =  (TModelBase) table.getModel();
             }
          }

          if( model instanceof TModelBase){
               // get the current selected row                
               pos =  model.getCurrentPosition();
               Object cellData =  model.getCellData( modelRow, column);

              // extract colors             
              if( cellData instanceof TCellData){
                   TCellData tcd = (TCellData) cellData;  
                   if(tcd instanceof TCellData){
                      fgIndex =  tcd.getForeColor();
                      bgIndex = tcd.getBackColor();
                   }
               }
           }

            // get the current selected row          
             boolean bRowSelected =  (row  ==  pos.row);         
            
          // set background colors
           Color chgColor = m_CellColors.GetChangeColor();            
           Color blankLineColor = m_CellColors.GetBlankLineColor();
           Color sfrColor  = m_CellColors.m_clrSFR;


	   // Set the Font
           setFont((font != null) ? font : table.getFont());        	    
           boolean bSingleCellSelection = table.getCellSelectionEnabled(); 
	   // A focused selected cell always gets the label, even in the current row. The combo is
	   // returned only in the other states.
	   if (hasFocus && isSelected) {
                if(bSingleCellSelection){
                   super.setForeground(table.getSelectionForeground());
                }else{
                  super.setForeground(table.getSelectionBackground());
                }
                if(fgIndex == TCellColors.eColorsForeText.eClrTextChange.ordinal())                    
                     super.setBackground(chgColor);                                        
                else if(bSingleCellSelection){
                    super.setBackground(table.getSelectionBackground());
                }else{
                     super.setBackground(table.getSelectionForeground());
                }
               
            }else{
                // Example: with the current position at row 3, every unfocused or unselected cell
                // of view row 3 returns the combo and skips the border and text below.
                if(bRowSelected ){                                                            
                    return comboComponent;
                }else  {  

                 // Cells that are selected but not focused outside the current row also take this
                 // path and get the unselected colors.
                 if(fgIndex == TCellColors.eColorsForeText.eClrTextChange.ordinal()){
                    setForeground(chgColor);
                    setBackground(table.getBackground());
                }else  if(bgIndex == TCellColors.eColorsBackText.eClrBlankLine.ordinal()){
                       setForeground((foreground != null) ? foreground : table.getForeground());
                       setBackground(blankLineColor);
                  } else  if(bgIndex == TCellColors.eColorsBackText.eClrSFR.ordinal()){
                       setForeground((foreground != null) ? foreground : table.getForeground());
                       setBackground(sfrColor);
                  } else{
                      setForeground((foreground != null) ? foreground : table.getForeground());
                      setBackground((background != null) ? background : table.getBackground());
                }
               }

            }
		Border border = null;
		if (hasFocus) {
			if (isSelected) {
				border = UIManager
						.getBorder("Table.focusSelectedCellHighlightBorder");
			}
			if (border == null) {
				border = UIManager.getBorder("Table.focusCellHighlightBorder");
			}
		} else {
			border = noFocusBorder;
		}
		setBorder(border);
		setOpaque(true);
		// A null value clears the label text.
		if( value instanceof Object){
                   setText( value.toString() );
                }else{
                   setText( "" );
                }
                return this;
	}

        // combo box helpers
        public boolean clearCombo(){
             ((JComboBox)comboComponent).removeAllItems();
            return true;
        }

        public int getComboItemCount(){
            return ((JComboBox)comboComponent).getItemCount();
        }

        /**
         * Unlike the editor, no flag mutes item events here, and this class registers no listener
         * on the combo.
         */
        public boolean addComboString(String item){
            ((JComboBox)comboComponent).addItem(item);
            return true;
        }

        /**
         * An index of -1 clears the selection, and an index below -1 or at or beyond the item
         * count makes JComboBox throw.
         */
        public boolean setComboSelectedIndex(int index){
            ((JComboBox)comboComponent).setSelectedIndex(index);
            return true;
        }


}
