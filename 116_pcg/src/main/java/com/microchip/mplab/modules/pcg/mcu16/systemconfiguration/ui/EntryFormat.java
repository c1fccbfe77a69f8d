package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui;

import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter for text fields that take a number. An edit is let through only if the text it
 * produces passes test(); after each accepted edit the whole text is handed to
 * fireNumericEntryEvent, which tells the EntryFormatListeners.
 */
public abstract class EntryFormat extends DocumentFilter {

    protected EventListenerList eventList = new EventListenerList();

    public void addNumericEntryListener(EntryFormatListener listener) {
        eventList.add(EntryFormatListener.class, listener);
    }

    public void removeNumericEntryListener(EntryFormatListener listener) {
        eventList.remove(EntryFormatListener.class, listener);
    }

    /**
     * @return true if text is an acceptable content of the field
     */
    protected abstract boolean test(String text);

    /**
     * Tells the listeners about the accepted content of the field.
     */
    protected abstract void fireNumericEntryEvent(String textEntry);

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        StringBuilder sb = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
        sb.insert(offset, string);
        String text = sb.toString();
        if (test(text)) {
            super.insertString(fb, offset, string, attr);
            fireNumericEntryEvent(text);
        }
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attrs) throws BadLocationException {
        StringBuilder sb = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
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
