package com.microchip.mplab.nbide.displays.cell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;

import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;

/**
 * The opcode cell of the program memory view's selected row (the halted PC's row; the view selects
 * rows): drawn in the swapped selection colors, its text stays readable. A null cell drawn after
 * another shows no text.
 */
public class TCellRendererTest {

    @Test
    void aSelectedRowsOpcodeIsReadable() {
        JXTable table = new JXTable(new DefaultTableModel(new Object[][] {{"0A80"}}, new Object[] {"Opcode"}));
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        // Drawn as both selected and focused. The check expects the selection colors swapped: the
        // background is the table's selection foreground, and the foreground is its selection
        // background.
        Component c = new TCellRenderer().getTableCellRendererComponent(table, "0A80", true, true, 0, 0);
        assertEquals(table.getSelectionForeground(), c.getBackground());
        assertEquals(table.getSelectionBackground(), c.getForeground());
    }

    @Test
    void aNullCellShowsNoText() {
        JXTable table = new JXTable(new DefaultTableModel(new Object[][] {{"0A80"}, {null}}, new Object[] {"Opcode"}));
        TCellRenderer renderer = new TCellRenderer();
        renderer.getTableCellRendererComponent(table, "0A80", false, false, 0, 0);
        // The same renderer drew "0A80" just before, so an empty text shows that a null cell
        // clears what the previous call left behind.
        renderer.getTableCellRendererComponent(table, null, false, false, 1, 0);
        assertEquals("", renderer.getText());
    }
}
