/*
 * Table cell renderer that centres cell contents horizontally and otherwise renders as
 * DefaultTableCellRenderer does.
 */
package com.microchip.mplab.debugger.mdb.ui;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class CenterTableCellRenderer extends DefaultTableCellRenderer {
        protected CenterTableCellRenderer() {
            setHorizontalAlignment( SwingConstants.CENTER );
        }
    }
