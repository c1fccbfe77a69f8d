package com.microchip.mplab.ipe.ui.swing.dialogs;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Helpers for the message dialogs: option panes that wrap long lines, the "do not show again"
 * check box, and the list of messages the user has opted out of.
 */
public class OptionPaneUtils {

    private OptionPaneUtils() {
    }

    /**
     * An option pane whose message text wraps after maxCharactersPerLine characters.
     */
    public static JOptionPane getNarrowOptionPane(final int maxCharactersPerLine) {
        // The pane's UI reads this count when it breaks long message strings. The base class
        // returns Integer.MAX_VALUE, which means no wrapping.
        return new JOptionPane() {
            @Override
            public int getMaxCharactersPerLineCount() {
                return maxCharactersPerLine;
            }
        };
    }

    /**
     * A check box with the given text, its text also as action command, for the option pane's
     * dialog; listener may be null.
     */
    public static JCheckBox getCheckBox(JOptionPane optionPane, String text, ActionListener listener) {
        JCheckBox checkBox = new JCheckBox(text);
        // The text doubles as the action command, so one listener can tell the check boxes apart.
        checkBox.setActionCommand(text);
        checkBox.setFont(optionPane.getFont());
        // Not opaque, so the dialog's background shows through behind the box.
        checkBox.setOpaque(false);
        if (listener != null) {
            checkBox.addActionListener(listener);
        }
        return checkBox;
    }

    /**
     * Adds messageText to optedOut when the user has chosen not to see that message again (its
     * persisted value is other than "false").
     */
    public static void setPersistence(List<String> optedOut, String messageText) {
        // Null or empty input is ignored rather than thrown.
        if (optedOut == null || messageText == null || messageText.isEmpty()) {
            return;
        }
        // A message with no persisted value reads as "false", which means it is still shown.
        String value = PersistenceManager.getPersistedValue(messageText, "false");
        // Nothing is added twice, so repeated calls leave one entry per message.
        if (!"false".equals(value) && !optedOut.contains(messageText)) {
            optedOut.add(messageText);
        }
    }
}
