package com.microchip.mplab.mcp19111.buckpowersupply.utils;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Spinner editor showing the value as "0x"-prefixed hex, kept within the bounds of the spinner's
 * SpinnerHexModel (unbounded for any other model).
 */
public class HexEditor extends JSpinner.DefaultEditor {

    public HexEditor(JSpinner spinner) {
        super(spinner);
        // Null bounds leave the formatter unbounded; only a SpinnerHexModel supplies them.
        Integer min = null;
        Integer max = null;
        SpinnerModel model = spinner.getModel();
        if (model instanceof SpinnerHexModel) {
            min = ((SpinnerHexModel) model).getMinimum();
            max = ((SpinnerHexModel) model).getMaximum();
        }
        JFormattedTextField ftf = getTextField();
        ftf.setEditable(true);
        // The hex formatter factory has to be in place before the value is set, so the first
        // display is already in hex.
        ftf.setFormatterFactory(new DefaultFormatterFactory(new HexFormatter(min, max)));
        ftf.setValue(spinner.getValue());
    }
}
