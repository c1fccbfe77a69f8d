/*
 * Checks that pack contexts differing only in the letter case of name and vendor match inside a
 * HashSet, which needs equals and hashCode to agree.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import org.junit.jupiter.api.Test;

class MPLABPackContextTest {

    @Test
    void contextsEqualIgnoringCaseAreFoundInSets() {
        HashSet<MPLABPackContext> installed = new HashSet<>(List.of(new MPLABPackContext("PIC16Fxxx_DFP", "1.3.42", "Microchip")));
        assertTrue(installed.contains(new MPLABPackContext("pic16fxxx_dfp", "1.3.42", "MICROCHIP")));
    }
}
