package com.microchip.mplab.nbide.embedded.api.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Lets a combo box jump to the first item that starts with the keys typed in quick succession
 * (case ignored), instead of only the first letter.
 */
public class TypeAheadComboBox {

    /** Keys typed further apart than this start a new prefix. */
    private static final long RESET_DELAY_MS = 1000;

    public static void enable(JComboBox combo) {
        combo.setKeySelectionManager(new PrefixSelectionManager());
    }

    private static class PrefixSelectionManager implements JComboBox.KeySelectionManager {
        private final StringBuilder prefix = new StringBuilder();
        /**
         * Starts at 0, so the first key always starts a new prefix.
         */
        private long lastKeyTime;

        @Override
        public int selectionForKey(char key, ComboBoxModel model) {
            long now = System.currentTimeMillis();
            // For example, "a" then "b" 400 ms later searches "ab". A "b" typed 1200 ms later
            // searches "b".
            if (now - lastKeyTime > RESET_DELAY_MS) {
                prefix.setLength(0);
            }
            lastKeyTime = now;
            prefix.append(Character.toLowerCase(key));
            String p = prefix.toString();
            for (int i = 0; i < model.getSize(); i++) {
                Object item = model.getElementAt(i);
                if (item != null && item.toString().toLowerCase().startsWith(p)) {
                    return i;
                }
            }
            // -1 means no item matches, and the combo box keeps its selection.
            return -1;
        }
    }
}
