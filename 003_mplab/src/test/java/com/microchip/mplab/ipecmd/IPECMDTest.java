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

import org.junit.jupiter.api.Test;

/**
 * IPECMD run with its classic switches, in its own process (it ends with the exit status).
 */
public class IPECMDTest {

    static String[] run(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), IPECMD.class.getName()));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.environment().put("MPLABX_PACKS_DIR", new File("packs").getAbsolutePath());
        pb.environment().remove("PORTNUMBER");
        pb.redirectErrorStream(true);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] {String.valueOf(p.waitFor()), out};
    }

    @Test
    void programWithoutToolAndHelp() throws Exception {
        Path hex = Files.createTempFile("loop", ".hex");
        Files.write(hex, ":080000000530A000A00A02284F\n:00000001FF\n".getBytes(StandardCharsets.US_ASCII));
        try {
            String[] pgm = run("-P16F877A", "-TPPK4", "-F" + hex, "-M");
            assertTrue(pgm[1].contains("The selected programmer is not connected."), pgm[1]);
            assertEquals("9", pgm[0], pgm[1]);      // CommandCodes.INVALID_PROGRAMMER
        } finally {
            Files.delete(hex);
        }
        String[] help = run("-?");
        assertTrue(help[1].contains("IPECMD COMMAND LINE HELP"), help[1]);
        assertEquals("50", help[0], help[1]);       // CommandCodes.OP_MISC
    }
}
