package com.microchip.mplab.modules.pcg.core.ui.utils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter for text fields that take a value: an edit is let through only if the text it
 * produces passes test(); after each accepted edit the whole text is handed to
 * fireNumericEntryEvent.
 */
public abstract class EntryFilter extends DocumentFilter {

    /**
     * @return true if text is an acceptable content of the field
     */
    protected abstract boolean test(String text);

    /**
     * Called with the content of the field after each accepted edit.
     */
    protected abstract void fireNumericEntryEvent(String text);

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        // Builds the text as it would be after the edit, so test judges the whole result, not the
        // inserted piece. For example, "12" with "3" at offset 1 gives "132".
        StringBuilder sb = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
        sb.insert(offset, string);
        String text = sb.toString();
        if (test(text)) {
            // A rejected edit is dropped silently and the field stays unchanged.
            super.insertString(fb, offset, string, attr);
            // Fired after the document has changed, with the same text that was tested.
            fireNumericEntryEvent(text);
        }
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attrs) throws BadLocationException {
        StringBuilder sb = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
        // A null replacement counts as deleting the range.
        sb.replace(offset, offset + length, string == null ? "" : string);
        String text = sb.toString();
        if (test(text)) {
            super.replace(fb, offset, length, string, attrs);
            fireNumericEntryEvent(text);
        }
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        StringBuilder sb = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
        sb.delete(offset, offset + length);
        String text = sb.toString();
        if (test(text)) {
            super.remove(fb, offset, length);
            fireNumericEntryEvent(text);
        }
    }
}
