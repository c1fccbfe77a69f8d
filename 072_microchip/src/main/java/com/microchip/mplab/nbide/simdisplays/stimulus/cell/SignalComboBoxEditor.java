/*
 * Edits a table cell through a combo box that lists the given Signal values, relying on Swing's
 * default combo-box cell editor.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class SignalComboBoxEditor extends DefaultCellEditor{

    public SignalComboBoxEditor(StimulusController.Signal[] items) {
        super(new JComboBox(items));
    }

}
