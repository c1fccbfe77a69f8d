/*
 * A single text area is the renderer for every cell. Each time Swing asks for the component, the
 * text area is refilled with that cell's text and the table's font and colours, then returned for
 * painting, so nothing from the previous cell may be left over.
 */
package com.microchip.mplab.nbide.displays.cell;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

//----------------------------------------------------------------------------
// TCellMultiLineRenderer
//
// Cell renderer that wraps its text at word boundaries to the column width,
// so that the row height can be fitted to the text.
//
//----------------------------------------------------------------------------
public class TCellMultiLineRenderer extends JTextArea implements TableCellRenderer {

    public TCellMultiLineRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
        // Opaque, so that the background chosen for each cell is actually painted behind the
        // wrapped text.
        setOpaque(true);
        setBorder(new EmptyBorder(1, 1, 1, 1));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // TCellData values show their GetText(); others show toString(). A null value becomes "",
        // so setText never keeps the text of the previous cell.
        String text;
        if (value instanceof TCellData) {
            text = ((TCellData) value).GetText();
        } else {
            text = (value == null) ? "" : value.toString();
        }
        setText(text);
        // The table's font is copied on each call so that the wrapped line breaks, and so the
        // fitted row height, are measured with the font the table draws in.
        setFont(table.getFont());
        // Both branches set both colours because the one instance is shared; without the else, a
        // selected row's colours would carry over to the next cell painted.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        return this;
    }
}
