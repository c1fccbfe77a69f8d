package com.microchip.mplab.progcli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The programmer command line run as a user runs it, in its own process (it ends with the exit
 * status).
 */
public class MainTest {

    static String[] run(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.environment().put("MPLABX_PACKS_DIR", new File("packs").getAbsolutePath());
        pb.redirectErrorStream(true);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] {String.valueOf(p.waitFor()), out};
    }

    @Test
    void helpVersionAndPacks() throws Exception {
        String[] help = run("--help");
        assertEquals("0", help[0]);
        assertTrue(help[1].contains("Usage: mplabx-program [options] <device>"), help[1]);
        String[] version = run("--version");
        assertTrue(version[1].contains("mplabx-program") && version[1].contains("engine"), version[1]);
        String[] packs = run("--packs");
        assertEquals("0", packs[0]);
        assertTrue(packs[1].contains("PIC16Fxxx_DFP,1.0.0,Microchip"), packs[1]);
    }

    @Test
    void usageErrorsExitWithTwo() throws Exception {
        assertEquals("2", run()[0]);
        String[] unknown = run("--bogus");
        assertEquals("2", unknown[0]);
        assertTrue(unknown[1].contains("unknown option --bogus"), unknown[1]);
        String[] missing = run("--interface");
        assertEquals("2", missing[0]);
        assertTrue(missing[1].contains("option --interface requires a value"), missing[1]);
        String[] bad = run("--interface", "foo", "PIC16F877A");
        assertEquals("2", bad[0]);
        assertTrue(bad[1].contains("invalid interface 'FOO'"), bad[1]);
    }

    @Test
    void programWithoutToolGivesTheEnginesToolNotFound() throws Exception {
        Path hex = Files.createTempFile("loop", ".hex");
        Files.write(hex, ":080000000530A000A00A02284F\n:00000001FF\n".getBytes(StandardCharsets.US_ASCII));
        try {
            String[] pgm = run("--tool", "pk4", "--hex", hex.toString(), "--program", "PIC16F877A");
            assertTrue(pgm[1].contains("DFP Version Used : PIC16Fxxx_DFP,1.0.0,Microchip"), pgm[1]);
            assertTrue(pgm[1].contains("The selected programmer is not connected."), pgm[1]);
            assertEquals("9", pgm[0], pgm[1]);      // CommandCodes.INVALID_PROGRAMMER
        } finally {
            Files.delete(hex);
        }
    }

    @Test
    void listToolsFindsNoneWithoutNativeAccess() throws Exception {
        String[] tools = run("--list-tools");
        assertEquals("0", tools[0]);
        assertTrue(tools[1].contains("No tools found."), tools[1]);
    }
}
