/*
 * Works with the JXTable behind a table model and either loads or saves its column layout, chosen
 * by one boolean. Loading may change the visibility of a single column fetched from the model.
 * Saving writes the column count and each column's width and visibility flag into one string of
 * hex values. Every path returns true.
 */
package com.microchip.mplab.nbide.displays.common;

import com.microchip.mplab.nbide.displays.models.TModelBase;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class ColumnPersist {

    //   This is the code that loads/saves column widths and visibility.
    //
    private static final String szDBDisplays = "Software\\Microchip\\MPLAB IDE\\DebugDisplays";

    /**
     * When true, the load path prints its count, width, visibility and order values to standard
     * output.
     */
    boolean DBG_SHOW_REG_SAVE = false;

    boolean ColumnsLoadSaveRegistry(TModelBase modelBase, boolean bLoading) {
        StringBuilder szColumnsKey = new StringBuilder();
        szColumnsKey.append(szDBDisplays);
        int modelColumnCount = modelBase.getColumnCount();
        // The model's table must be a JXTable, or this cast throws ClassCastException.
        JXTable table = (JXTable) modelBase.getTable();
        table.getColumnCount(true);
        int dwTabDelim = 0;
        int dwCount = 10;
        String szValueName = "Columns";
        String szTabDelName = "OTFtabdelim";
        TableColumnExt pCol = new TableColumnExt();
        String szDelim = ",";
        if (bLoading) {
            // loading the Columns number/states
            int ColCount[] = {0};
            int LastColumn[] = {0};
            int Order = 0;

            int Visible[] = {0};
            int Width[] = {0};
            
            // prevent out-of-bounds Column specification
            if (LastColumn[0] != modelColumnCount) {
               return (true);
            }
            if (DBG_SHOW_REG_SAVE) {
                String sFormat = String.format("Count %x\n", LastColumn[0]);
                System.out.println(sFormat);
            }
            
            

            if (DBG_SHOW_REG_SAVE) {
                String sFormat = String.format("Width %x Visible %x\n", Width[0], Visible[0]);
                System.out.println(sFormat);
            }


            LastColumn[0] = modelColumnCount;
            // Gets the column at ColCount's current index and then increments it, so the first
            // call here fetches column 0.
            pCol = modelBase.getColumnExt(ColCount[0]++);

            if (pCol instanceof TableColumnExt) {
                // A column is shown only when the visibility value is exactly 1.
                pCol.setVisible((Visible[0] == 1));
            }
            
            if(DBG_SHOW_REG_SAVE) {
                System.out.println("%x " + Order);
            }

            if (DBG_SHOW_REG_SAVE) {
                System.out.println("");
            }

            
        } else {
            // build the column status string for this table
            
            int  LastColumn= modelColumnCount;
            // The text starts with the column count in hex, so 3 columns gives "3". Each column
            // then adds its width in hex and a 1 or 0 from pCol's visibility, so width 80 gives
            // "50,1,".
            String szValue = String.format("%x", LastColumn);
                
            for (int I = 0; I < LastColumn; I++) {
                int colWidth = modelBase.getColumnWidth(I);
                String szData =String.format("%x,%x,", colWidth, pCol.isVisible() ? 1 : 0);
                szValue = szValue + szData;
            }   
        }
        return (true);
    }
}
