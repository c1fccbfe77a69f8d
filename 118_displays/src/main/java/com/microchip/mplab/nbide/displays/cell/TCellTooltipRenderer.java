package com.microchip.mplab.nbide.displays.cell;

import com.microchip.mplab.nbide.displays.models.TModelBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

// Extension to class 'JLabel' so we can add a ToolTipText Method
public class TCellTooltipRenderer extends JLabel implements TableCellRenderer {

   public TCellTooltipRenderer() {
      super();
      ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
      // (40 seconds)
      toolTipManager.setDismissDelay(40000);
   }

   TCellColors m_CellColors = new TCellColors();


    //-------------------------------------------------------------------------

    public Component getTableCellRendererComponent(
       JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // Retrieve the data stored in the table model at this location 
        Color foreground = null;
        Color background = null;
        // Index 0 is the default when no cell data is found; colour handling below compares
        // against enum ordinals.
        int fgIndex = 0;
        int bgIndex = 0;
        Font font = null;
        TModelBase model = null;
        // check to see if the underlying JTable is an extended JXTables(filterable)
        int modelRow = row;// default to suppress row mapping
        // Cell colours are only looked up for JXTable, because the view row must be mapped to the
        // model row after sorting or filtering.
        if (table instanceof JXTable) {
            JXTable jxTable = (JXTable) table;
            // get row index in model
            modelRow = jxTable.convertRowIndexToModel(row);

            TableModel tm = table.getModel();
            if (tm instanceof TModelBase) {
                model = (TModelBase)table.getModel();
                if (model instanceof TModelBase) {
                    Object obj = model.getCellData(modelRow, col);
                    if (obj instanceof TCellData) {
                        TCellData tcd = (TCellData) obj;
                        // return the data appropriate to this column.
                        if (tcd instanceof TCellData) {
                            fgIndex = tcd.getForeColor();
                            bgIndex = tcd.getBackColor();
                        }
                    }
                }
            }
        }

        // for clarity set the 'cell background' as desired -- we'll use setOpaque(true) to allow new background
        super.setOpaque(true);
        Color chgColor = m_CellColors.GetChangeColor();
        super.setFont(font != null ? font : table.getFont());
        // Set the appropriate attributes of the label to match the style of
        // the table cell and set the specific options if any have been
        // specified.
        if (isSelected) {
            // Regardless of underlying model, the display will be 'selected'
            super.setForeground(table.getSelectionForeground());
            // The change colour stays in force even on a selected row, as a background, so edited
            // values remain visible.
            if (fgIndex == TCellColors.eColorsForeText.eClrTextChange.ordinal() ) {
                super.setBackground(chgColor);
            } else {
                super.setBackground(table.getSelectionBackground());
            }
        } else {
            // test the control values to implement 'Changed Value' and SFR 'indicator' highlight
            if (fgIndex == TCellColors.eColorsForeText.eClrTextChange.ordinal()){
                // a change-value color is set instead of the default table foreground
                // for this cell, overriding the current foreground color if any
                setForeground(chgColor); 
                // we do NOT change the 'SFR' highlights for this user 'change' indicator
                setBackground(table.getBackground());
            } else if (bgIndex == TCellColors.eColorsBackText.eClrSFR.ordinal()){
                // sfr cell Background highlight
                Color sfrColor = m_CellColors.m_clrSFR;  
                setForeground(foreground != null ? foreground : table.getForeground());
                setBackground(sfrColor); 
            } else if (bgIndex == TCellColors.eColorsBackText.eClrAlloc.ordinal()){
                // alloc cell Background highlight
                Color allocColor = m_CellColors.m_clrAlloc; 
                setForeground(foreground != null ? foreground : table.getForeground());
                setBackground(allocColor); 
            } else {
                //Set background and foreground as normal
                super.setForeground(foreground != null ? foreground : table.getForeground());
                super.setBackground(background != null ? background : table.getBackground());
            }
        }
        // Display no label text if the value is null.
        setText(value != null ? value.toString() : "");
        // Set the tooltip text
        if (model instanceof TModelBase) {
            // Uses the view row, unlike getCellData above, which uses the mapped model row.
            String Tooltip = model.getModelTooltipText(row, col);
            if (Tooltip instanceof String && Tooltip.length()>0) {
                setToolTipText(Tooltip);
            } else {
                // Falls back to the cell value's text.
                setToolTipText(value != null ? value.toString() : null);
            }
        }

        return this;
    }
}
