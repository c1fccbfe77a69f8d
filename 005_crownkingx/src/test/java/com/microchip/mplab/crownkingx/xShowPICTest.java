/*
 * Runs the xShowPIC command-line program against device descriptions in a packs folder and checks
 * its printed report, then builds an xPIC directly. The run helper sends both System.out and
 * Stream.out into one byte buffer, calls main, and always restores the old streams, so each test
 * gets back exactly what the program printed.
 */
package com.microchip.mplab.crownkingx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.crownking.Stream;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * xShowPIC prints the shipped device from its description in packs/.
 */
public class xShowPICTest {

    @BeforeAll
    static void packs() {
        // Runs once before any test, so every device lookup in this class uses the relative folder
        // name packs.
        System.setProperty("packslib.packsfolder", "packs");
    }

    static String run(String... args) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush pushes each println into the byte buffer before the text is read back.
        PrintStream out = new PrintStream(bytes, true);
        PrintStream oldOut = System.out;
        PrintStream oldStream = Stream.out;
        // Both streams point at the buffer, so output written through either one is captured.
        System.setOut(out);
        Stream.out = out;
        try {
            xShowPIC.main(args);
        } finally {
            System.setOut(oldOut);
            Stream.out = oldStream;
        }
        return bytes.toString();
    }

    @Test
    void printsTheDeviceFromItsDescription() {
        String out = run("PIC16F877A");
        assertTrue(out.contains("Device name: PIC16F877A"), out);
        assertTrue(out.contains("Number of banks: 4"), out);
        assertTrue(out.contains("Has code memory @ [0x0, 0x2000)"), out);
        assertTrue(out.contains("  0x3 : STATUS"), out);
        // AdjustPoints leave 0x8f and 0x90 unused, so SSPCON2 stands at 0x91
        assertTrue(out.contains("  0x91 : SSPCON2") && !out.contains("  0x8f :"), out);
        assertTrue(out.contains("  0x2007 : CONFIG : 0x3fff"), out);
        assertTrue(out.contains("File Registers (MPLAB Extension):\n  [0x0, 0x200)"), out);
    }

    @Test
    void unknownDeviceGivesTheProgramsMessage() {
        // Compares the whole output, so the program must print nothing else for an unknown device,
        // and the line must end in a bare newline.
        assertEquals("Can't find device: PIC99X99\n", run("PIC99X99"));
    }

    @Test
    void familyAndSubFamilyComeFromDeviceSupportAndArch() throws Exception {
        xPIC pic = new xPIC("PIC16F877A");
        assertEquals(Family.Midrange, pic.getFamily());
        assertEquals(SubFamily.Midrange, pic.getSubFamily());
        assertEquals(0x877aL, pic.getProcID());
    }
}
