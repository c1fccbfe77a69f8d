/*
 * Renders an Integer cell as right-aligned hex text prefixed with 0x, so 255 shows as 0xff.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import javax.swing.SwingConstants;

public class HexRenderer extends StimulusTableCellRenderer {

    public HexRenderer() {
        super();
    }

    @Override
    public void setValue(Object value) {
        if (value!=null){
            setText("0x"+Integer.toHexString((Integer)value));
            setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }

}
