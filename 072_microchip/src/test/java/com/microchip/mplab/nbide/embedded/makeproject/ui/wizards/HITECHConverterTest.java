package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.HITECHConverter.HTOption;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The raw HI-TECH options of an MPLAB 8 project, as the legacy-project import reads them.
 */
public class HITECHConverterTest {

    @Test
    void loneKeyOfAnUnknownOptionIsSkipped() {
        // C8 (200) names no option; B8 (184) is the stack size
        Map<HTOption, String> options = HITECHConverter.convertRawOptions("C8 B8=200");
        assertEquals(Map.of(HTOption.STACKSIZE, "200"), options);
    }

    @Test
    void printfLevelGivesItsLibraryArgument() {
        // F5 (245) is the printf level; 2 is lf
        Map<HTOption, String> options = HITECHConverter.convertRawOptions("F5=2");
        assertTrue(HITECHConverter.buildArgs(options, options).contains("-lf"));
    }
}
