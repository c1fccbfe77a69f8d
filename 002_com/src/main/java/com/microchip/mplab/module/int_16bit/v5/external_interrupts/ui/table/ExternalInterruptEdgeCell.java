/*
 * Pairs one combo box editor and one combo box renderer built from the same item list, so the edge
 * column edits and draws the same choices.
 */
package com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table;

import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Class to define the EDGE DETECT Cell of the External Interrupt End User Table
 */
public class ExternalInterruptEdgeCell {
    private ExternalInterruptTblCmboEditor editor;
    private ExternalInterruptTblCmboRenderer renderer;

    public ExternalInterruptEdgeCell(String[] items){
        editor = new ExternalInterruptTblCmboEditor(items);
        renderer = new ExternalInterruptTblCmboRenderer(items);
    }

    public TableCellEditor getCellEditor(){
        return editor;
    }

    public TableCellRenderer getCellRender(){
        return renderer;
    }

    /**
     * Returns the renderer, typed as JComboBox, not the editor's combo box.
     */
    public JComboBox getComboBox(){
        return renderer;
    }
}
