/*
 * Builds a temp-folder project whose prebuilt image is a small hex file and whose debug tool is
 * switched from the simulator by a replacement pair, then invokes the production_program action.
 * The test waits for a programmer session to appear and then for every session to end, and finally
 * reads the memory file whose path it set as a system property.
 */
package com.microchip.mplab.debugger.mdb.actions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.spi.project.ActionProvider;
import org.openide.util.Lookup;

/**
 * Make and Program Device of a project whose tool is the (stand-in) PICkit 4 programs the
 * project's image into the target: the stand-in's memory then holds it.
 */
class ProductionProgramTest {

    @Test
    void makeAndProgramDeviceProgramsTheImage(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        System.setProperty("com.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs", "true");
        File mem = new File(dir, "target.mem");
        System.setProperty("pk4standin.memory", mem.getPath());
        Files.writeString(dir.toPath().resolve("loop.hex"), ":080000000530A000A00A02284F\n:00000001FF\n");
        // The pair goes through replaceFirst as a regex and its replacement; neither string holds
        // regex or replacement metacharacters, so both are matched and inserted literally.
        MakeProject project = TestProject.open(dir, "loop.hex", "<platformTool>Simulator</platformTool>",
                "<platformTool>pk4hybrid</platformTool><platformToolSN>:=MPLABComm-USB-Microchip:=&lt;vid&gt;04D8:=&lt;pid&gt;9012:=&lt;sn&gt;SIM000000001</platformToolSN>");

        project.getLookup().lookup(ActionProvider.class).invokeAction("production_program", Lookup.EMPTY);
        // Up to 10 s (100 × 100 ms) for a session to appear; a timeout here does not fail by
        // itself.
        for (int i = 0; i < 100 && MdbProgrammer.GetProgrammer().GetSessions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Then up to 60 s for the sessions to end; only the file assertions below fail the test.
        for (int i = 0; i < 600 && !MdbProgrammer.GetProgrammer().GetSessions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(mem.isFile());
        // program memory from address 0, the words' bytes low first
        assertTrue(Files.readString(mem.toPath()).contains("0=0530A000A00A0228"));
    }
}
