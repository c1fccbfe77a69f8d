/*
 * Runs the programming CLI twice as separate processes that share one target memory file: first to
 * program a hex file, then to read the memory back into another file.
 */
package com.microchip.mplab.mdbcore.snap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.progcli.Main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * `--tool snap` programs through the Snap driver: the stand-in tool is shown with the Snap's product
 * id only, so no other driver takes it, and what is programmed reads back from it.
 */
public class SnapProgramTest {

    /**
     * Starts Main in a new JVM that uses this JVM's java binary and class path. It returns the
     * exit code as a string at index 0 and the merged output at index 1.
     */
    static String[] run(Path memory, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-Dcom.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs=true",
                "-Dpk4standin.pid=9018", "-Dpk4standin.serial=SNAPTEST0001", "-Dpk4standin.memory=" + memory,
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // The packs directory is resolved against the working directory the test runs from.
        pb.environment().put("MPLABX_PACKS_DIR", new File("packs").getAbsolutePath());
        pb.redirectErrorStream(true);
        Process p = pb.start();
        // All output is read before waitFor, so the child cannot block on a full output pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] {String.valueOf(p.waitFor()), out};
    }

    @Test
    void snapProgramsAndReadsBack() throws Exception {
        Path dir = Files.createTempDirectory("snap");
        Path hex = dir.resolve("loop.hex");
        Path out = dir.resolve("out.hex");
        Path memory = dir.resolve("target.mem");
        Files.write(hex, ":080000000530A000A00A02284F\n:00000001FF\n".getBytes(StandardCharsets.US_ASCII));
        try {
            String[] pgm = run(memory, "--tool", "snap", "--hex", hex.toString(), "--program", "PIC16F877A");
            // The output is passed as the failure message, so a nonzero exit code shows what the
            // CLI printed.
            assertEquals("0", pgm[0], pgm[1]);
            assertTrue(pgm[1].contains("Program Succeeded"), pgm[1]);

            // The same memory path is passed again, so this run reads back what the first run
            // programmed.
            String[] read = run(memory, "--tool", "snap", "--read", out.toString(), "PIC16F877A");
            assertEquals("0", read[0], read[1]);
            // Passes only if the read-back file contains the data bytes that the input hex record
            // carried.
            assertTrue(new String(Files.readAllBytes(out), StandardCharsets.US_ASCII).contains("0530A000A00A0228"), read[1]);
        } finally {
            // Files are deleted before the directory, because deleteIfExists fails on a directory
            // that is not empty.
            for (Path f : new Path[] {hex, out, memory, dir}) {
                Files.deleteIfExists(f);
            }
        }
    }
}
