package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor of the custom pin name: while the user types, the field turns red if the text (spaces
 * ignored) is not a valid C identifier, that is a letter followed by letters, digits or '_' and
 * not ending in '_'.
 */
public class GpioStringEditor extends DefaultCellEditor {

    private static final Color INVALID_COLOR = new Color(255, 200, 200);
    private final JTextField field;
    private final Color validColor;

    public GpioStringEditor() {
        super(new JTextField());
        field = (JTextField) getComponent();
        // The field's starting colour is kept so that valid text restores it.
        validColor = field.getBackground();
        // Checked on every document change, so the colour follows the typing.
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                check();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                check();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                check();
            }
        });
    }

    private void check() {
        boolean valid = isValidName(field.getText());
        field.setBackground(valid ? validColor : INVALID_COLOR);
        field.setToolTipText(valid ? null : "The name must start with a letter and hold only letters, digits and '_'");
    }

    static boolean isValidName(String text) {
        // Null is never a valid name.
        if (text == null) {
            return false;
        }
        // Spaces anywhere are dropped before the check, so "my pin" is tested as "mypin".
        String name = text.trim().replace(" ", "");
        // "a", "a1" and "a_b" pass; "", "1a", "_a" and "a_" fail.
        return name.matches("[A-Za-z]([A-Za-z0-9_]*[A-Za-z0-9])?");
    }
}
