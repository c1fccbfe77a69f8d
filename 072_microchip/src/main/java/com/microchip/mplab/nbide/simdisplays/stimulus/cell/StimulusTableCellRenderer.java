package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the stimulus tables' cells; the pages set its tool tip and alignment per column,
 * and subclasses (HexRenderer) format the value.
 */
@SuppressWarnings("serial")
public class StimulusTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Adds nothing to the default renderer; the pages and subclasses set tool tip, alignment and
     * format.
     */
    public StimulusTableCellRenderer() {
        super();
    }
}
