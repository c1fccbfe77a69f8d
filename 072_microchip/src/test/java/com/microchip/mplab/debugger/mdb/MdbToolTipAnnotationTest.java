/*
 * Checks which expression a hover resolves to by calling the annotation's private static
 * getIdentifier through reflection. The hovered offset is the first occurrence of the given text
 * in one line of source.
 */
package com.microchip.mplab.debugger.mdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;

/** The expression a hover in the editor evaluates. */
public class MdbToolTipAnnotationTest {

    /**
     * The null receiver in invoke means the static method is called. Only the first match of
     * hovered counts, so it must not occur earlier in the line.
     */
    private static String identifierAt(String line, String hovered) throws Exception {
        StyledDocument doc = new DefaultStyledDocument();
        doc.insertString(0, line, null);
        Method m = MdbToolTipAnnotation.class.getDeclaredMethod("getIdentifier", StyledDocument.class, JEditorPane.class, int.class);
        m.setAccessible(true);
        return (String) m.invoke(null, doc, new JEditorPane(), line.indexOf(hovered));
    }

    @Test
    void aVariableAfterACastOnTheSameLineIsEvaluatedAlone() throws Exception {
        // The cast (int) comes earlier on the line, yet only the bare name should be returned.
        assertEquals("count", identifierAt("    total = ((int)sum) + count;\n", "count"));
    }
}
