/*
 * Default table cell renderer, except that cell content is drawn right-aligned.
 */
package com.microchip.mplab.debugger.mdb.ui;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RightTableCellRenderer extends DefaultTableCellRenderer {

    protected RightTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
    
}
