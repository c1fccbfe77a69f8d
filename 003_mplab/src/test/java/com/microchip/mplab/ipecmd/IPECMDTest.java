/*
 * Runs the IPECMD main class in a child JVM for each call and checks the child's exit status and
 * its combined output. run builds the command line and uses tmp for the child's working folder,
 * its target memory file and its output file. It then returns the status and the text. Because tmp
 * is static, the program, verify and read runs of one test share the same target memory file.
 */
package com.microchip.mplab.ipecmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * IPECMD run with its classic switches, in its own process (it ends with the exit status), with
 * the stand-in PICkit 4 attached (its target memory in a temporary folder, a serial of its own).
 */
public class IPECMDTest {

    @TempDir
    static Path tmp;

    /**
     * Returns two strings: the exit status as text, or "still running" if the child was ended
     * after the timeout, then everything the child wrote to standard output and error.
     */
    static String[] run(String... args) throws Exception {
        // The child uses the test's own java executable and class path, so it runs the same
        // classes under test.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-Dcom.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs=true",
                "-Dpk4standin.memory=" + tmp.resolve("target.mem"), "-Dpk4standin.serial=IT" + ProcessHandle.current().pid(),
                "-cp", System.getProperty("java.class.path"), IPECMD.class.getName()));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // The path is made absolute because the child's working folder is tmp, where a relative
        // packs path would not resolve.
        pb.environment().put("MPLABX_PACKS_DIR", new File("packs").getAbsolutePath());
        // Removed so the child does not inherit a PORTNUMBER set for the test process.
        pb.environment().remove("PORTNUMBER");
        pb.directory(tmp.toFile());
        pb.redirectErrorStream(true);
        // A new name for each run, so a later run never reads an earlier run's output.
        File out = tmp.resolve("out" + System.nanoTime() + ".txt").toFile();
        pb.redirectOutput(out);
        Process p = pb.start();
        boolean ended = p.waitFor(120, TimeUnit.SECONDS);   // a run that hangs fails, and is ended
        if (!ended) {
            // Waiting after the forced end means the child has stopped before its output file is
            // read below.
            p.destroyForcibly().waitFor();
        }
        return new String[] {ended ? String.valueOf(p.exitValue()) : "still running", Files.readString(out.toPath())};
    }

    @Test
    void programVerifyAndReadWithTheClassicSwitches() throws Exception {
        // Writes a small HEX file into tmp; its path follows -F with no space.
        Path hex = Files.write(tmp.resolve("loop.hex"), ":080000000530A000A00A02284F\n:00000001FF\n".getBytes(StandardCharsets.US_ASCII));
        String[] pgm = run("-P16F877A", "-TPPK4", "-F" + hex, "-M");
        assertTrue(pgm[1].contains("Program Succeeded."), pgm[1]);
        assertEquals("0", pgm[0], pgm[1]);
        String[] verify = run("-P16F877A", "-TPPK4", "-F" + hex, "-Y");
        assertTrue(verify[1].contains("Verify Succeeded."), verify[1]);
        assertEquals("0", verify[0], verify[1]);
        String[] read = run("-P16F877A", "-TPPK4", "-GFread.hex");
        assertEquals("0", read[0], read[1]);
        // The child wrote read.hex relative to its working folder, which is tmp.
        assertTrue(Files.readAllLines(tmp.resolve("read.hex")).contains(":100000000530A000A00A0228FF3FFF3FFF3FFF3F4F"));
    }

    @Test
    void userIDReadShowsItsTableAndEnds() throws Exception {
        String[] read = run("-P16F877A", "-TPPK4", "-GI");
        assertEquals("0", read[0], read[1]);
        assertTrue(read[1].contains("2003  3FFF") && read[1].contains("Operation Succeeded"), read[1]);
    }

    @Test
    void help() throws Exception {
        String[] help = run("-?");
        assertTrue(help[1].contains("IPECMD COMMAND LINE HELP"), help[1]);
        assertEquals("50", help[0], help[1]);       // CommandCodes.OP_MISC
    }
}
