/*
 * Inserts a given text at the start of the caret's line, or of the line after it, in an editor
 * document. The trace and log actions run it through NbDocument.runAtomic.
 */
package com.microchip.mplab.nbide.embedded.editor;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.openide.cookies.EditorCookie;
import org.openide.text.NbDocument;

public class InsertMacro implements Runnable {

    private String text;
    private EditorCookie context;
    private InsertPosition insertPosition = InsertPosition.BeforeLine;
    
    public enum InsertPosition {
        BeforeLine,
        AfterLine
    }
    
    public InsertMacro(String text, EditorCookie context, InsertPosition insertPosition) {
        this.text = text;
        this.context = context;
        this.insertPosition = insertPosition;
    }

    @Override
    public void run() {
        try {
            int offset = 0;
            int lineNumber = 0;
            JEditorPane panes[] = context.getOpenedPanes();
            if (panes.length > 0) {
                // Only the first opened pane's caret counts; with no open pane the offset stays 0,
                // so the text goes on the first line.
                offset = panes[0].getCaret().getDot();
            }
            StyledDocument doc = context.getDocument();
            lineNumber = NbDocument.findLineNumber(doc, offset);
            if (insertPosition == InsertPosition.AfterLine)
                lineNumber++;
            offset = NbDocument.findLineOffset(doc, lineNumber);
            int lineColumn = NbDocument.findLineColumn(doc, offset);
            offset = offset - lineColumn;
            context.getDocument().insertString(offset, text, null);
        } catch (BadLocationException bex) {
        } catch (IndexOutOfBoundsException iobex) {
        }
    }

}
