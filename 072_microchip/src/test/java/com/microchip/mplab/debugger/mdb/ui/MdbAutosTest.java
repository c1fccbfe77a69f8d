package com.microchip.mplab.debugger.mdb.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import javax.swing.text.DefaultStyledDocument;

import org.junit.jupiter.api.Test;

/**
 * The autos of a source line are the variable names it uses, not the words of its comments.
 */
class MdbAutosTest {

    @Test
    void wordsOfABlockCommentAreNoAutos() throws Exception {
        DefaultStyledDocument doc = new DefaultStyledDocument();
        doc.insertString(0, "count = /* next tick */ limit + 1;\n", null);
        // "next" and "tick" sit inside the block comment, and 1 is a literal; only the two
        // variable names count.
        assertEquals(Set.of("count", "limit"), MdbAutos.get(doc, 0));
    }
}
