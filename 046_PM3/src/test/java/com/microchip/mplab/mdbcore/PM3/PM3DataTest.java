/*
 * Checks that PM3Data turns a device's family code into its FamilyType: code 2 must give HCS and
 * code 208 must give SeventeenC. The assembly is an MCAssembly subclass whose GetDevice returns a
 * device object with the family code forced, so each result depends only on the code passed to
 * familyNameOf, not on what the pack file holds.
 */
package com.microchip.mplab.mdbcore.PM3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.assembly.MCAssembly;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PM3Data reads the device's family from the assembly.
 */
public class PM3DataTest {

    @BeforeAll
    static void packs() {
        System.setProperty("packslib.packsfolder", "packs");
    }

    @Test
    void familyCodeTwoIsHCS() throws Exception {
        assertEquals(PM3Data.FamilyType.HCS, familyNameOf(2));
    }

    @Test
    void familyCode208IsSeventeenC() throws Exception {
        assertEquals(PM3Data.FamilyType.SeventeenC, familyNameOf(208));
    }

    private static int familyNameOf(int familyCode) throws Exception {
        xPIC pic = new xPIC("PIC16F877A") {
            @Override
            public int getFamilyCode() {
                return familyCode;
            }
        };
        PM3Data data = new PM3Data("PIC16F877A", null, new MCAssembly("PIC16F877A",
                new File("packs/Microchip/PIC16Fxxx_DFP/1.0.0/edc/PIC16F877A.PIC")) {
            @Override
            public xPIC GetDevice() {
                return pic;
            }
        });
        data.GetDeviceInfo();
        return data.GetFamilyName();
    }
}
