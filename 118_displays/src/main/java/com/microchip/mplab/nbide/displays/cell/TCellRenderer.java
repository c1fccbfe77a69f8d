/*
 * Renders any table cell as a single shared JLabel whose colors come from the cell's TCellData. A
 * foreground index selects the change or trace-no-bank color. A background index selects the
 * blank-line, jump-trace, hardware-stack, warning or peripheral color, and for unselected cells
 * also the SFR or allocation color. Each call reads the two indices from the model, picks colors
 * by selection and focus state, sets the border and text, and returns the label itself.
 */
package com.microchip.mplab.nbide.displays.cell;

import com.microchip.mplab.nbide.displays.models.TModelBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

//----------------------------------------------------------------------------
// TCellRenderer
//
// Common cell renderer class
//
//----------------------------------------------------------------------------
public class TCellRenderer extends JLabel implements TableCellRenderer {

    /**
     * Uniform one-pixel empty border for unfocused cells, shared by all instances.
     */
    protected static Border noFocusBorder = 
                 new EmptyBorder(1, 1, 1, 1);


       TCellColors m_CellColors = new  TCellColors();      // color definitions
     
        @Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
        // foreground, background and font stay null throughout, so every fallback below resolves
        // to the table's own color or font.
        Color foreground = null, background = null;
        // Both indices stay 0 when the table is not a JXTable with a TModelBase model or the cell
        // data is not a TCellData. They then compare equal to whichever enum constants have
        // ordinal 0.
        int fgIndex = 0, bgIndex = 0;
        Font font = null;

        
        int modelRow = row;
        // cell colors are only taken from a JXTable, converting the view row to the model row
        if(  table instanceof  JXTable){
             JXTable jxTable = (JXTable)table;
             // Sorting or filtering in a JXTable changes the view rows, so the model row is needed
             // to fetch the matching cell data.
             modelRow = jxTable.convertRowIndexToModel(row);

             // check the tableModel
             TableModel tm =   table.getModel();

             if( tm instanceof TModelBase){
                 TModelBase model =  (TModelBase) table.getModel();
                 Object cellData =  model.getCellData( modelRow, column);
                 
                 if( cellData instanceof TCellData){
                   TCellData tcd = (TCellData) cellData;  
                   if(tcd instanceof TCellData){
                      fgIndex =  tcd.getForeColor();
                      bgIndex =  tcd.getBackColor();
                    }
                }
             }
          }

          // set background colors
          Color chgColor = m_CellColors.GetChangeColor();
	  Color warning = m_CellColors.GetWarningColor();
          Color blankLineColor = m_CellColors.GetBlankLineColor();
          Color jumpTraceColor = m_CellColors.GetJumpTraceColor();
          Color hwStackColor = m_CellColors.GetHWSTackColor();
	  Color periphColor = m_CellColors.GetPeripheralColor();

	  // Set the Font
          setFont((font != null) ? font : table.getFont());
          setVerticalAlignment(CENTER);

	  boolean bSingleCellSelection = table.getCellSelectionEnabled();

	  // Focused selected cells and selected-only cells use the same order: foreground indices are
	  // checked first. A cell with both a change foreground and a warning background therefore
	  // shows the change color.
	  if (hasFocus && isSelected) {
                // Row selection mode swaps the colors, as the combo renderers do: the selection
                // background is the text color.
                super.setForeground(bSingleCellSelection ? table.getSelectionForeground() : table.getSelectionBackground());
                
                // set background according to the color index
                if(fgIndex == TCellColors.eColorsForeText.eClrTextChange.ordinal())
                    super.setBackground(chgColor);
                else if(fgIndex == TCellColors.eColorsForeText.eclrTraceNoBank.ordinal()) {
                    // A trace-no-bank cell overrides the selection colors with its own text color
                    // on the normal table background.
                    Color traceNoBankColor =  m_CellColors.GetTraceNoBankColor();
                    setForeground(traceNoBankColor);
                    setBackground(table.getBackground());
                } else if(bgIndex == TCellColors.eColorsBackText.eClrBlankLine.ordinal()){
                    setForeground((foreground != null) ? foreground : table.getForeground());
                    setBackground(blankLineColor);                
                } else if(bgIndex == TCellColors.eColorsBackText.eClrJumpTrace.ordinal()){
                    setForeground((foreground != null) ? foreground : table.getForeground());
                    setBackground(jumpTraceColor);
                } else if(bgIndex == TCellColors.eColorsBackText.eClrHWStack.ordinal()){
                    setForeground((foreground != null) ? foreground : table.getForeground());
                    setBackground(hwStackColor);
                } else if(bgIndex == TCellColors.eColorsBackText.eClrWarning.ordinal()) {
                    setForeground((foreground != null) ? foreground : table.getForeground());
                    setBackground(warning);
		} else if(bgIndex == TCellColors.eColorsBackText.eClrPeripheral.ordinal()) {
                    setForeground((foreground != null) ? foreground : table.getForeground());
                    setBackground(periphColor);
		} else{
                    // When no special index matched, the background falls back to the selection
                    // background, or to the selection foreground in row-selection mode, to go with
                    // the text color set above.
                    if(bSingleCellSelection){
                      super.setBackground(table.getSelectionBackground());
                    }else{
                      super.setBackground(table.getSelectionForeground());
                    }
                   }
                }
           else if(  isSelected  ){
                super.setForeground(bSingleCellSelection ? table.getSelectionForeground() : table.getSelectionBackground());

                    // set background according to the color index
                    if(fgIndex == TCellColors.eColorsForeText.eClrTextChange.ordinal())
                        super.setBackground(chgColor);                        
                    else if(fgIndex == TCellColors.eColorsForeText.eclrTraceNoBank.ordinal()) {
                         Color traceNoBankColor =  m_CellColors.GetTraceNoBankColor();
                         setForeground(traceNoBankColor);
                         setBackground(table.getBackground());
                    } else if(bgIndex == TCellColors.eColorsBackText.eClrBlankLine.ordinal()){
                        setForeground((foreground != null) ? foreground : table.getForeground());
                        setBackground(blankLineColor);
                    } else if(bgIndex == TCellColors.eColorsBackText.eClrJumpTrace.ordinal()){
                         setForeground((foreground != null) ? foreground : table.getForeground());
                         setBackground(jumpTraceColor);
                    } else if(bgIndex == TCellColors.eColorsBackText.eClrHWStack.ordinal()){
                        setForeground((foreground != null) ? foreground : table.getForeground());
                        setBackground(hwStackColor);
		    } else if(bgIndex == TCellColors.eColorsBackText.eClrWarning.ordinal()) {
                        setForeground((foreground != null) ? foreground : table.getForeground());
                        setBackground(warning);
		    } else if(bgIndex == TCellColors.eColorsBackText.eClrPeripheral.ordinal()) {
                        setForeground((foreground != null) ? foreground : table.getForeground());
                        setBackground(periphColor);
		    } else{
                       if(bSingleCellSelection){
                          super.setBackground(table.getSelectionBackground());
                       }else{
                          super.setBackground(table.getSelectionForeground());
                        }
                  }
             } else  {

                // Unselected cells test the same indices plus SFR and allocation. Here a change
                // index colors the text, not the background.
                if(fgIndex == TCellColors.eColorsForeText.eClrTextChange.ordinal()){
                    setForeground(chgColor);
                    setBackground(table.getBackground());
                    } else if(fgIndex == TCellColors.eColorsForeText.eclrTraceNoBank.ordinal()) {
                        Color traceNoBankColor =  m_CellColors.GetTraceNoBankColor();
                        setForeground(traceNoBankColor);
                        setBackground(table.getBackground());
                  } else if(bgIndex == TCellColors.eColorsBackText.eClrBlankLine.ordinal()){
                       setForeground((foreground != null) ? foreground : table.getForeground());
                       setBackground(blankLineColor);
                  }else if(bgIndex == TCellColors.eColorsBackText.eClrSFR.ordinal()){
                       Color sfrColor  = m_CellColors.m_clrSFR;
                       setForeground((foreground != null) ? foreground : table.getForeground());
                       setBackground(sfrColor);
                  }else if(bgIndex == TCellColors.eColorsBackText.eClrAlloc.ordinal()){
                       Color allocColor  = m_CellColors.m_clrAlloc;
                       setForeground((foreground != null) ? foreground : table.getForeground());
                       setBackground(allocColor);
                  } else if(bgIndex == TCellColors.eColorsBackText.eClrJumpTrace.ordinal()) {
                       setForeground((foreground != null) ? foreground : table.getForeground());
                       setBackground(jumpTraceColor);
                   } else if(bgIndex == TCellColors.eColorsBackText.eClrHWStack.ordinal()) {
                        setForeground((foreground != null) ? foreground : table.getForeground());
                        setBackground(hwStackColor);
                   } else if(bgIndex == TCellColors.eColorsBackText.eClrWarning.ordinal()) {
                        setForeground((foreground != null) ? foreground : table.getForeground());
                        setBackground(warning);
                   } else if(bgIndex == TCellColors.eColorsBackText.eClrPeripheral.ordinal()) {
                        setForeground((foreground != null) ? foreground : table.getForeground());
                        setBackground(periphColor);
		   } else{       
                          // When no index matched, the table's own colors are used.
                          setForeground((foreground != null) ? foreground : table.getForeground());
                          setBackground((background != null) ? background : table.getBackground());
                  }
          }

		// The border comes from the look and feel: the selected-focus border for a focused
		// selected cell, otherwise the plain focus border. Unfocused cells get noFocusBorder.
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
		// A JLabel paints its background only when opaque, so the chosen background would not show
		// without this.
		setOpaque(true);
		// With a null value the shared label is cleared.
		if( value instanceof Object){
                   setText( value.toString() );
                } else {
                   setText( "" );
                }

                // The same label is returned for every cell, so each call must set its colors,
                // border and text again.
                return this;
	}
}
