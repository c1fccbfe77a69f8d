package com.microchip.mplab.debugger.mdb.ui;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.netbeans.spi.debugger.ui.EditorContextDispatcher;

/**
 * Editor helpers of the watch and breakpoint dialogs.
 */
public class Utils {

    private Utils() {
    }

    /**
     * @return the selected text of the current editor, or else the C identifier at its caret;
     * null when there is no editor or no identifier
     */
    public static String getIdentifier() {
        JEditorPane ep = EditorContextDispatcher.getDefault().getCurrentEditor();
        if (ep == null) {
            return null;
        }
        String selected = ep.getSelectedText();
        // A whitespace-only selection falls through to the caret word; a selection is returned
        // trimmed, without checking that it is an identifier.
        if (selected != null && !selected.trim().isEmpty()) {
            return selected.trim();
        }
        Document doc = ep.getDocument();
        try {
            String text = doc.getText(0, doc.getLength());
            // Clamping the caret to the text length keeps the scans below in bounds.
            int caret = Math.min(ep.getCaretPosition(), text.length());
            int start = caret;
            // Scans both ways from the caret. Example: a caret inside "count" of "x = count;"
            // gives "count".
            while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
                start--;
            }
            int end = caret;
            while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
                end++;
            }
            // A run that starts with a digit, such as "9ab", is not an identifier.
            if (start == end || !Character.isJavaIdentifierStart(text.charAt(start))) {
                return null;
            }
            return text.substring(start, end);
        } catch (BadLocationException ex) {
            return null;
        }
    }
}
