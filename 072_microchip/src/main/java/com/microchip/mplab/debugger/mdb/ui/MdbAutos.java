package com.microchip.mplab.debugger.mdb.ui;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

import org.netbeans.cnd.api.lexer.CndLexerUtilities;

/**
 * The "autos" of a source line: the names (identifiers that are not C keywords) the line uses,
 * which the variables view shows for the current frame.
 */
public class MdbAutos {

    private MdbAutos() {
    }

    /**
     * @param line the 0-based line
     * @return the names on the line, or null when the document has no such line
     */
    public static Set<String> get(StyledDocument doc, int line) {
        // The line is 0-based. A null document or negative line gives null, not an empty set.
        if (doc == null || line < 0) {
            return null;
        }
        Element root = doc.getDefaultRootElement();
        if (line >= root.getElementCount()) {
            return null;
        }
        Element el = root.getElement(line);
        String text;
        try {
            // The element's text includes the line's trailing newline.
            text = doc.getText(el.getStartOffset(), el.getEndOffset() - el.getStartOffset());
        } catch (BadLocationException ex) {
            return null;
        }
        int comment = text.indexOf("//");
        if (comment >= 0) {
            text = text.substring(0, comment);
        }
        // Sorted, and a name used twice on the line appears once.
        Set<String> names = new TreeSet<String>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // A block comment not closed on this line skips the rest of the line.
            if (c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '*') {
                // skip a block comment
                int end = text.indexOf("*/", i + 2);
                i = (end < 0) ? text.length() : end + 2;
            } else if (c == '"' || c == '\'') {
                // skip a string or character literal
                int j = i + 1;
                while (j < text.length() && text.charAt(j) != c) {
                    // A backslash also skips the next character, so an escaped quote does not end
                    // the literal. An unclosed literal runs to the end of the line.
                    j += (text.charAt(j) == '\\') ? 2 : 1;
                }
                i = j + 1;
            } else if (Character.isJavaIdentifierStart(c) && c != '$') {
                int j = i + 1;
                while (j < text.length() && Character.isJavaIdentifierPart(text.charAt(j))) {
                    j++;
                }
                String name = text.substring(i, j);
                // a name followed by '(' is a function call, not a variable
                int k = j;
                while (k < text.length() && Character.isWhitespace(text.charAt(k))) {
                    k++;
                }
                // Whitespace before '(' still marks a call, so "foo (x)" yields only "x".
                if (!CndLexerUtilities.isKeyword(name) && !(k < text.length() && text.charAt(k) == '(')) {
                    names.add(name);
                }
                i = j;
            } else if (Character.isDigit(c)) {
                int j = i + 1;
                while (j < text.length() && Character.isLetterOrDigit(text.charAt(j))) {
                    j++;
                }
                i = j;
            } else {
                i++;
            }
        }
        return names;
    }
}
