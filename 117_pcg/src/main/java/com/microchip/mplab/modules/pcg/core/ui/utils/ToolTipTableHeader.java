package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header that shows a tooltip per column; the tooltips are given by view column index, null
 * for none.
 */
public class ToolTipTableHeader extends JTableHeader {

    private final String[] toolTips;

    public ToolTipTableHeader(TableColumnModel model, String[] toolTips) {
        super(model);
        this.toolTips = toolTips;
        // Registers the header with the tooltip manager, otherwise getToolTipText is never asked.
        setToolTipText("");
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int column = columnAtPoint(e.getPoint());
        // columnAtPoint returns -1 outside all columns.
        if (column < 0 || toolTips == null) {
            return null;
        }
        int modelColumn = getColumnModel().getColumn(column).getModelIndex();
        // The tooltip is looked up by the column's model index. An array shorter than the column
        // count gives no tooltip.
        return (modelColumn < toolTips.length) ? toolTips[modelColumn] : null;
    }
}
