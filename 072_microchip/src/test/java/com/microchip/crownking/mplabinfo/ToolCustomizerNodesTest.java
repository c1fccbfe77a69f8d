package com.microchip.crownking.mplabinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMetaManager;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The nodes under a toolchain's global options in Properties: one per tool with an option set,
 * named as its description names it (XC8's librarian has none, so no blank node).
 */
class ToolCustomizerNodesTest {

    @Test
    void onlyToolsWithAnOptionSetHaveANode() {
        LanguageToolchainMeta xc8 = LanguageToolchainMetaManager.getToolchain("XC8");
        // Names and ID refs are listed in the same order, and the librarian appears in neither.
        assertEquals(List.of("XC8 Compiler", "XC8 Linker"), xc8.getToolCustomizerNodeNames());
        assertEquals(List.of("HI-TECH-COMP", "HI-TECH-LINK"), xc8.getToolCustomizerNodeIDRefs());
    }
}
