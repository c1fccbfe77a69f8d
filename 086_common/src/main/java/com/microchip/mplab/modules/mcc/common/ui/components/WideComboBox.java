package com.microchip.mplab.modules.mcc.common.ui.components;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * An enhanced JComboBox that will expand its width to accommodate the widest value in its model.
 */
public class WideComboBox extends JComboBox {

    /**
     * Sets the closed width from this short text; the popup list is widened separately in getSize.
     */
    public final static String PROTOTYPE_DISPLAY_VALUE = "OFF";

    public WideComboBox() {
        super();
        setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
    }

    public WideComboBox(Object[] items) {
        super(items);
        setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
    }

    public WideComboBox(Vector items) {
        super(items);
        setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
    }

    public WideComboBox(ComboBoxModel aModel) {
        super(aModel);
        setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
    }

    private boolean layingOut = false;

    @Override
    public void doLayout() {
        try {
            // The flag is reset in finally so getSize never stays in widened mode after an
            // exception.
            layingOut = true;
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }

    @Override
    public Dimension getSize() {

        Dimension dim = super.getSize();
        // During layout the real size is returned so the closed box keeps its normal width.
        if (!layingOut) {
            // find out how wide the text field is
            FontMetrics fontMetrics = getFontMetrics(getFont());
        
            if (getPrototypeDisplayValue() != null) {
                
                // width of the prototype value's text
                int stringWidth  = fontMetrics.stringWidth( getPrototypeDisplayValue().toString() );

                // find out how the combo box renders relative to its own text
                // subtract that much from the width of the drop down list
                int diff = getPreferredSize().width - stringWidth;

                // find out the max width of the combo box contents
                int maxSize = 0;
                ComboBoxModel model = getModel();
                for (int i = 0; i < model.getSize(); i++) {
                    int size = fontMetrics.stringWidth(model.getElementAt(i).toString());
                    maxSize = maxSize > size ? maxSize : size;
                }

                // The popup is only ever widened, never narrowed below the actual width.
                dim.width = Math.max(dim.width, maxSize + diff);
            }
        }
        return dim;
    }
    

    @Override
    public String getToolTipText() {
        Object selectedItem = getSelectedItem();
        if (selectedItem != null) {

            // Assumes every selected item is a String; other types will fail the cast.
            return (String) selectedItem;
        } else {
            return null;
        }
    }

}
