/*
 * A JSpinner whose model must be a SpinnerHexModel, because getModel and getNumber cast to it; it
 * is edited through a HexEditor. The static helpers read and write any spinner whose value is hex
 * text.
 */
package com.microchip.mplab.mcp19111.buckpowersupply.utils;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class HexJSpinner extends JSpinner {
    
    public HexJSpinner(SpinnerModel hex_model) {
        super(hex_model);
    }

    protected JComponent createEditor(SpinnerModel model) {
	    return new HexEditor(this);
	}

    public SpinnerHexModel getModel() {
        return (SpinnerHexModel) super.getModel();
    }
    
    public int getNumber(){
        return getModel().getNumber();
    }
    
    public static void setIntValue(JSpinner hexSpinner, int value) {
        // Writes lower-case digits, e.g. 255 becomes 0xff.
        hexSpinner.setValue("0x" + Integer.toHexString(value));
    }

    public static int getIntValue(JSpinner hexSpinner) {
        String hexValue;
        hexValue = hexSpinner.getValue().toString();
        hexValue = hexValue.replaceAll("0x", "");
        return Integer.parseInt(hexValue, 16);
    }     
}
