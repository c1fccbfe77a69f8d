/*
 * Runs the engine and the boost client as separate JVMs on the test's classpath, each with
 * user.home set to a private folder. The first test starts the engine on a free port and waits for
 * its port .ini file. It then programs a small hex file through the client and asks the server to
 * quit, expecting it to exit. The second test runs a client that cannot start a server and expects
 * exit code 7 with no port files left behind.
 */
package com.microchip.mplab.ipecmdboost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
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
 * The boost client against the engine in server mode (IPECMD with PORTNUMBER set), each in its
 * own process, with a private home folder for the port's lock and process-ID files and the
 * stand-in PICkit 4's target memory (and a serial of its own).
 */
public class IPECMDBoostTest {

    /**
     * Uses the same Java home and classpath as the test. The redirected user.home keeps the
     * .mchp_ipe files inside the given folder, and the serial property carries this JVM's process
     * ID so concurrent runs differ. Extra arguments follow the main class, and stderr is merged
     * into stdout.
     */
    private static ProcessBuilder java(Path home, String mainClass, String... args) {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Duser.home=" + home, "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-Dcom.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs=true",
                "-Dpk4standin.serial=BT" + ProcessHandle.current().pid(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Resolved against the test's working directory, then passed as an absolute path so the
        // child finds the packs wherever it runs.
        pb.environment().put("MPLABX_PACKS_DIR", new File("packs").getAbsolutePath());
        pb.redirectErrorStream(true);
        return pb;
    }

    /**
     * Returns the exit code as text and the merged output. The output is read to end of stream
     * before waitFor so a full pipe cannot block the child.
     */
    private static String[] client(Path home, String... args) throws Exception {
        Process p = java(home, IPECMDBoost.class.getName(), args).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] {String.valueOf(p.waitFor()), out};
    }

    @Test
    void clientRelaysTheServersResult() throws Exception {
        Path home = Files.createTempDirectory("boosthome");
        Path hex = home.resolve("loop.hex");
        Files.write(hex, ":080000000530A000A00A02284F\n:00000001FF\n".getBytes(StandardCharsets.US_ASCII));
        int port;
        // Port 0 lets the system choose a free port, which is released at once so the server can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ProcessBuilder spb = java(home, "com.microchip.mplab.ipecmd.IPECMD");
        spb.environment().put("PORTNUMBER", String.valueOf(port));
        // Server output goes to a file, so no unread pipe can stall the server.
        spb.redirectOutput(home.resolve("server.out").toFile());
        Process server = spb.start();
        try {
            File ini = home.resolve(".mchp_ipe").resolve(port + ".ini").toFile();
            // Polls up to 600 times at 100 ms, about 60 seconds, for <port>.ini. Its appearance is
            // taken to mean the server is ready.
            for (int i = 0; i < 600 && !ini.exists(); i++) {
                Thread.sleep(100);
            }
            assertTrue(ini.exists(), "the server did not start");

            // The same port is passed with -OY so the client reaches the server started above; a
            // successful run must also exit with code "0".
            String[] pgm = client(home, "-P16F877A", "-TPPK4", "-F" + hex, "-M", "-OY" + port);
            assertTrue(pgm[1].contains("Program Succeeded."), pgm[1]);
            assertEquals("0", pgm[0], pgm[1]);

            // The quit request must be confirmed with the port number, and the server process must
            // then end within 60 seconds.
            String[] quit = client(home, "-OQ", "-OY" + port);
            assertTrue(quit[1].contains("IPEBoost instance closed at port number:" + port), quit[1]);
            assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        } finally {
            // Always force-kills the server, even if it already exited. Reverse path order deletes
            // each file before its folder, so the folders are empty when deleted.
            server.destroyForcibly().waitFor();
            try (java.util.stream.Stream<Path> files = Files.walk(home)) {
                files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    void aServerThatCannotStartLeavesThePortFree(@TempDir Path home) throws Exception {
        // beside the test classes lies no jdkloc, so the client cannot start the server
        String[] run = client(home, "-P16F877A", "-OY2999");
        assertEquals("7", run[0], run[1]);
        // After the failed start, neither the port's .ini marker nor its .lock may remain.
        assertFalse(home.resolve(".mchp_ipe/2999.ini").toFile().exists(), "the port's marker stays");
        assertFalse(home.resolve(".mchp_ipe/2999.lock").toFile().exists(), "the port's lock stays");
    }
}
