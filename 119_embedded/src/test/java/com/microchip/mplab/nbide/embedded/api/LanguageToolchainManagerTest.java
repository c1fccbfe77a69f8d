package com.microchip.mplab.nbide.embedded.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.microchip.mplab.nbide.embedded.spi.LicenseLevel;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * A toolchain named by a project (description ID and installation folder) is made from the folder:
 * here the stand-in compilers under stubs/toolchains, whose licence manager answers unlicensed.
 */
public class LanguageToolchainManagerTest {

    private static String bin(String compiler) {
        // Absolute, from the working directory, because the expected tool paths are compared as
        // whole strings.
        return new File("stubs/toolchains/" + compiler + "/bin").getAbsolutePath();
    }

    @Test
    void findsTheCompilerInTheFolderItsProjectNames() throws Exception {
        LanguageToolchain xc8 = LanguageToolchainManager.getDefault().getToolchain("XC8", bin("xc8"), "2.45");
        assertNotNull(xc8);
        assertEquals("2.45", xc8.getVersion());                       // asked of the compiler: --ver
        // getTool takes an index into the description's tools: 0 is xc8-cc here, and 9 is xc16-ld
        // below.
        assertEquals(bin("xc8") + "/xc8-cc", xc8.getTool(0).getPath());
        assertEquals(LicenseLevel.FREE, xc8.getLicensingInfoProvider().getBestOwnedLicense());

        LanguageToolchain xc16 = LanguageToolchainManager.getDefault().findToolchain("XC16", bin("xc16"), "");
        assertEquals("2.10", xc16.getVersion());                      // "v2_10" in the banner
        assertEquals(bin("xc16") + "/xc16-ld", xc16.getTool(9).getPath());
    }

    /** The other plug-ins' descriptions: each is found from its stand-in's folder, with its version. */
    @Test
    void findsThePlugInsFromTheirDescriptions() {
        // Columns: toolchain ID, folder under stubs/toolchains, expected version, tool index, tool
        // file name.
        String[][] plugIns = {
            {"MPASMWIN", "mpasm", "5.87", "4", "mpasmx"},             // MPASMWIN.LanguageTool beside it
            {"C30", "c30", "3_31b", "0", "pic30-gcc"},
            {"ASM30", "asm30", "3_31b", "9", "pic30-ld"},
            {"C32", "c32", "2.02", "0", "pic32-gcc"},
            {"HI-TECH-PICC", "hitech", "9.83", "0", "picc"}};
        for (String[] p : plugIns) {
            // No version is given, so each version has to come from the folder.
            LanguageToolchain tc = LanguageToolchainManager.getDefault().getToolchain(p[0], bin(p[1]), null);
            assertNotNull(tc, p[0]);
            assertEquals(p[2], tc.getVersion(), p[0]);
            assertEquals(bin(p[1]) + "/" + p[4], tc.getTool(Integer.parseInt(p[3])).getPath(), p[0]);
        }
    }

    @Test
    void aFolderWithoutTheCompilerGivesNoToolchain() {
        // The XC16 description finds no XC16 tools in the XC8 folder, so the result is null; an
        // unknown ID is null too.
        assertNull(LanguageToolchainManager.getDefault().getToolchain("XC16", bin("xc8"), ""));
        assertNull(LanguageToolchainManager.getDefault().getToolchain("NOSUCH", bin("xc8"), ""));
    }
}
