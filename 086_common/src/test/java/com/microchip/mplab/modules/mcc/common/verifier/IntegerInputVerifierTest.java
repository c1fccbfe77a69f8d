/*
 * Checks that an IntegerInputVerifier limited to 1..255, given a default of 0, rejects the text
 * "300" and leaves "1" in the field, the lower bound of the range, rather than the out-of-range
 * default.
 */
package com.microchip.mplab.modules.mcc.common.verifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * A field limited to 1..255 whose given default (0) lies outside the range.
 */
public class IntegerInputVerifierTest {

    @Test
    void rejectedInputRestoresADefaultInsideTheRange() {
        // Both event hooks are empty, so the test checks only what verify returns and the text
        // left in the field.
        IntegerInputVerifier verifier = new IntegerInputVerifier(1, 255, 0) {
            @Override
            public void fireEventOnValidValue() {
            }

            @Override
            public void fireEventOnInvalidValue() {
            }
        };
        JTextField field = new JTextField("300");
        assertFalse(verifier.verify(field));
        assertEquals("1", field.getText());
    }
}
