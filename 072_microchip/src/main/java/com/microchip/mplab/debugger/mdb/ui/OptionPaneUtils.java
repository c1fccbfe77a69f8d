package com.microchip.mplab.debugger.mdb.ui;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.openide.util.NbPreferences;

/**
 * Parts of the debugger's message dialogs: an option pane that wraps long lines, the "do not
 * show again" check box, which stores the opt-out under its name, combo boxes and labels, and
 * the stored opt-outs ("false" until the user opts out).
 */
public class OptionPaneUtils {

    private OptionPaneUtils() {
    }

    public static JOptionPane getNarrowOptionPane(final int maxCharactersPerLine) {
        // JOptionPane wraps message strings at this count, where its own method returns
        // Integer.MAX_VALUE and never wraps.
        return new JOptionPane() {
            @Override
            public int getMaxCharactersPerLineCount() {
                return maxCharactersPerLine;
            }
        };
    }

    /**
     * A check box with the given text; once named with a property, selecting it stores the
     * opt-out ("true") under that name, clearing it "false". listener may be null.
     */
    public static JCheckBox getCheckBox(JOptionPane optionPane, String text, ActionListener listener) {
        final JCheckBox checkBox = new JCheckBox(text);
        checkBox.setFont(optionPane.getFont());
        checkBox.setOpaque(false);
        // The name is read at click time, so it may be set after construction; an unnamed box
        // stores nothing.
        checkBox.addActionListener(e -> {
            if (checkBox.getName() != null) {
                setPersistedOptOut(checkBox.getName(), checkBox.isSelected() ? "true" : "false");
            }
        });
        if (listener != null) {
            checkBox.addActionListener(listener);
        }
        return checkBox;
    }

    public static JComboBox getComboBox(JOptionPane optionPane) {
        JComboBox comboBox = new JComboBox();
        comboBox.setFont(optionPane.getFont());
        return comboBox;
    }

    public static JLabel getLabel(String text) {
        return new JLabel(text);
    }

    public static String getPersistedOptOut(String propertyName) {
        // A property that was never stored reads "false", meaning not opted out.
        return NbPreferences.forModule(OptionPaneUtils.class).get(propertyName, "false");
    }

    public static void setPersistedOptOut(String propertyName, String value) {
        // Stored in this module's preferences node, the same node getPersistedOptOut reads.
        NbPreferences.forModule(OptionPaneUtils.class).put(propertyName, value);
    }
}
