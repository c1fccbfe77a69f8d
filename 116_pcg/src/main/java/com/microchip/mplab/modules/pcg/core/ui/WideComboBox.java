/*
 * A combo box that reports a width wide enough for its longest item, while its preferred size
 * still comes from a short prototype value. During doLayout a flag makes getSize return the plain
 * component size, so the inner layout uses the real bounds. At any other time getSize widens the
 * width to the widest item text plus the extra space the prototype adds around its own text. The
 * tooltip shows the selected item.
 */
package com.microchip.mplab.modules.pcg.core.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class WideComboBox extends JComboBox {
    public static final String PROTOTYPE_DISPLAY_VALUE = "OFF"; //NOI18N
    private boolean layingOut = false;

    public WideComboBox() {
        super();
        setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
    }

    public WideComboBox(final Object[] items) {
        super(items);
        setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
    }

    public WideComboBox(final Vector items) {
        super(items);
        setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
    }

    public WideComboBox(final ComboBoxModel aModel) {
        super(aModel);
        setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
    }

    @Override
    public void doLayout() {
        try {
            // The finally block clears the flag even if layout throws, so later getSize calls
            // widen again.
            layingOut = true;
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }

    @Override
    public Dimension getSize() {
        final Dimension dim = super.getSize();
        if (!layingOut) {
            final FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
            if (this.getPrototypeDisplayValue() != null) {
                final int width = fontMetrics.stringWidth(this.getPrototypeDisplayValue().toString());
                // diff is the space the component adds beyond the text. For example, a preferred
                // width of 60 with a 20 px prototype gives 40; a 100 px item then yields 140,
                // unless the current width is already larger.
                final int diff = getPreferredSize().width - width;
                final ComboBoxModel model = getModel();
                int newWidth = 0;
                for (int i = 0; i < model.getSize(); i++) {
                    // Each element's toString is measured, so the model must not contain null
                    // elements.
                    final int tmpWidth = fontMetrics.stringWidth(model.getElementAt(i).toString());
                    newWidth = newWidth > tmpWidth ? newWidth : tmpWidth;
                }
                dim.width = Math.max(dim.width, newWidth + diff);
            }
        }
        return dim;
    }

    @Override
    public String getToolTipText() {
        final Object selectedItem = this.getSelectedItem();
        if (selectedItem != null) {
            // The cast requires the items to be Strings.
            return (String) selectedItem;
        } else {
            return null;
        }
    }
}
