package com.microchip.mplab.progcli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The programmer command line run as a user runs it, in its own process (it ends with the exit
 * status), with the stand-in PICkit 4 attached (its target memory in a temporary folder, a serial
 * of this test run: a tool is reserved by one process at a time) and the tool pack read from the
 * packs.
 */
public class MainTest {

    /**
     * Hex-file text that several tests program before reading, verifying or erasing; changed.hex
     * below differs from it in one instruction.
     */
    static final String LOOP = ":080000000530A000A00A02284F\n:00000001FF\n";
    /**
     * Every child of this test JVM presents the same serial, and the list-tools output is matched
     * against it.
     */
    static final String SERIAL = "MT" + ProcessHandle.current().pid();

    /**
     * Being static, one folder serves the whole class, so every test and child process shares it,
     * target.mem included.
     */
    @TempDir
    static Path tmp;

    static String[] run(String... args) throws Exception {
        return runWith("9012", args);
    }

    static String[] runWith(String pid, String... args) throws Exception {
        return runWith(pid, new String[0], args);
    }

    /**
     * The command is laid out as java, the fixed JVM options, the extra JVM options, then -cp and
     * the main class, then the program arguments. The extra options must come before the main
     * class, or Main would receive them as arguments.
     */
    static String[] runWith(String pid, String[] jvmArgs, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-Dcom.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs=true",
                "-Dpk4standin.memory=" + tmp.resolve("target.mem"), "-Dpk4standin.pid=" + pid,
                "-Dpk4standin.serial=" + SERIAL));
        cmd.addAll(Arrays.asList(jvmArgs));
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), Main.class.getName()));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // The packs path is made absolute here because the child runs in the temporary folder,
        // where a relative "packs" would point somewhere else.
        pb.environment().put("MPLABX_PACKS_DIR", new File("packs").getAbsolutePath());
        // Relative file names given to the command line, such as out.hex for --read, land in the
        // temporary folder, which is where the tests read them from.
        pb.directory(tmp.toFile());
        // stderr is merged into stdout so that messages printed there are matched by the
        // assertions too.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        // All output is read to the end before waitFor, so a child that writes more than the pipe
        // holds is not left waiting for a reader.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Element 0 is the exit status as a string, and element 1 is the whole output.
        return new String[] {String.valueOf(p.waitFor()), out};
    }

    @Test
    void helpVersionAndPacks() throws Exception {
        String[] help = run("--help");
        assertEquals("0", help[0]);
        assertTrue(help[1].contains("Usage: mplabx-program [options] <device>"), help[1]);
        String[] version = run("--version");
        // Only the text of --version is checked, not its exit status.
        assertTrue(version[1].contains("mplabx-program") && version[1].contains("engine"), version[1]);
        String[] packs = run("--packs");
        assertEquals("0", packs[0]);
        assertTrue(packs[1].contains("PIC16Fxxx_DFP,1.0.0,Microchip"), packs[1]);
    }

    @Test
    void usageErrorsExitWithTwo() throws Exception {
        // Running with no arguments at all, and so no device, is also a usage error.
        assertEquals("2", run()[0]);
        String[] unknown = run("--bogus");
        assertEquals("2", unknown[0]);
        assertTrue(unknown[1].contains("unknown option --bogus"), unknown[1]);
        String[] missing = run("--interface");
        assertEquals("2", missing[0]);
        assertTrue(missing[1].contains("option --interface requires a value"), missing[1]);
        // The message quotes "foo" as 'FOO', so the option value is upper-cased before it is
        // checked.
        String[] bad = run("--interface", "foo", "PIC16F877A");
        assertEquals("2", bad[0]);
        assertTrue(bad[1].contains("invalid interface 'FOO'"), bad[1]);
    }

    static Path hex(String name, String records) throws Exception {
        // Files.write replaces any file of the same name, so tests can rewrite loop.hex freely.
        return Files.write(tmp.resolve(name), records.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    void programWithoutToolGivesTheEnginesToolNotFound() throws Exception {
        // the stand-in presents a product that is no PICkit 4
        String[] pgm = runWith("00FF", "--tool", "pk4", "--hex", hex("loop.hex", LOOP).toString(), "--program", "PIC16F877A");
        // The pack line appears even though the tool check then fails, so pack lookup does not
        // depend on a connected tool.
        assertTrue(pgm[1].contains("DFP Version Used : PIC16Fxxx_DFP,1.0.0,Microchip"), pgm[1]);
        assertTrue(pgm[1].contains("The selected programmer is not connected."), pgm[1]);
        assertEquals("9", pgm[0], pgm[1]);      // CommandCodes.INVALID_PROGRAMMER
    }

    @Test
    void listToolsShowsTheStandInTool() throws Exception {
        String[] tools = run("--list-tools");
        assertEquals("0", tools[0]);
        assertTrue(tools[1].contains("PICkit 4 S.No : " + SERIAL), tools[1]);
    }

    @Test
    void programShowsTheDeviceIdAndReadsBackWhatWasProgrammed() throws Exception {
        String[] pgm = run("--tool", "pk4", "--hex", hex("loop.hex", LOOP).toString(), "--program", "PIC16F877A");
        assertTrue(pgm[1].contains("Device ID = 0xe20"), pgm[1]);
        assertTrue(pgm[1].contains("Program Succeeded.") && pgm[1].contains("Verify Succeeded."), pgm[1]);
        assertEquals("0", pgm[0], pgm[1]);
        String[] read = run("--tool", "pk4", "--read", "out.hex", "PIC16F877A");
        assertEquals("0", read[0], read[1]);
        // The read runs in a second process and still sees what was programmed, because both
        // processes share target.mem in the temporary folder.
        assertTrue(Files.readAllLines(tmp.resolve("out.hex")).contains(":100000000530A000A00A0228FF3FFF3FFF3FFF3F4F"));
    }

    @Test
    void aConfigurationWordIsProgrammedAndVerifies() throws Exception {
        String[] pgm = run("--tool", "pk4", "--hex", hex("cfg.hex", ":02400E00723FFF\n" + LOOP).toString(), "--program", "PIC16F877A");
        assertTrue(pgm[1].contains("Verify Succeeded."), pgm[1]);
        assertEquals("0", pgm[0], pgm[1]);
        // The configuration word record must come back unchanged in the image that is read.
        assertEquals("0", run("--tool", "pk4", "--read", "cfgout.hex", "PIC16F877A")[0]);
        assertTrue(Files.readAllLines(tmp.resolve("cfgout.hex")).contains(":02400E00723FFF"));
    }

    @Test
    void programHoldsTheTargetInResetWithoutAnError() throws Exception {
        // with a logging configuration of its own the engine leaves stderr as it is, so the
        // exceptions it logs and goes on after (the hold in reset's among them) show
        Path logging = Files.write(tmp.resolve("logging.properties"),
                "handlers=java.util.logging.ConsoleHandler\n".getBytes(StandardCharsets.US_ASCII));
        // The logging file is a JVM option, so it goes before the main class. With it, logged
        // exceptions reach the output, and the test asserts that none of them is a DebugException.
        String[] pgm = runWith("9012", new String[] {"-Djava.util.logging.config.file=" + logging},
                "--tool", "pk4", "--hex", hex("loop.hex", LOOP).toString(), "--program", "PIC16F877A");
        assertEquals("0", pgm[0], pgm[1]);
        assertTrue(pgm[1].contains("Program Succeeded."), pgm[1]);
        assertFalse(pgm[1].contains("DebugException"), pgm[1]);
    }

    @Test
    void verifyFailsAfterTheHexChanges() throws Exception {
        assertEquals("0", run("--tool", "pk4", "--hex", hex("loop.hex", LOOP).toString(), "--program", "PIC16F877A")[0]);
        // Verifying against the same file just programmed must pass first, so the failure below
        // can only come from the changed file.
        assertEquals("0", run("--tool", "pk4", "--hex", tmp.resolve("loop.hex").toString(), "--verify", "PIC16F877A")[0]);
        // movlw 6 instead of movlw 5
        String[] verify = run("--tool", "pk4", "--hex", hex("changed.hex", ":080000000630A000A00A02284E\n:00000001FF\n").toString(), "--verify", "PIC16F877A");
        assertTrue(verify[1].contains("Verify Failed"), verify[1]);
        assertEquals("7", verify[0], verify[1]);    // CommandCodes.OPFAILURE
    }

    @Test
    void eraseLeavesTheDeviceBlank() throws Exception {
        assertEquals("0", run("--tool", "pk4", "--hex", hex("loop.hex", LOOP).toString(), "--program", "PIC16F877A")[0]);
        String[] notBlank = run("--tool", "pk4", "--blank-check", "PIC16F877A");
        // Only the message of the failing blank check is asserted, not its exit status.
        assertTrue(notBlank[1].contains("Blank Check Failed"), notBlank[1]);
        assertEquals("0", run("--tool", "pk4", "--erase", "PIC16F877A")[0]);
        String[] blank = run("--tool", "pk4", "--blank-check", "PIC16F877A");
        assertEquals("0", blank[0], blank[1]);
    }

    @Test
    void hexOutsideTheMemoryIsNotProgrammed() throws Exception {
        String[] pgm = run("--tool", "pk4", "--hex", hex("outside.hex", ":020000040001F9\n:0400000001020304F2\n:00000001FF\n").toString(), "--program", "PIC16F877A");
        assertTrue(pgm[1].contains("lies outside the memory of PIC16F877A"), pgm[1]);
        // Data outside the device's memory stops programming with exit status 7.
        assertEquals("7", pgm[0], pgm[1]);
    }

    @Test
    void aDeviceTheToolPackLacksIsNotProgrammed() throws Exception {
        String[] pgm = run("--tool", "pk4", "--hex", hex("loop.hex", LOOP).toString(), "--program", "PIC18F4520");
        // PIC18F4520 is the same device that ToolSupportProviderTest finds unsupported by the
        // PICkit 4.
        assertTrue(pgm[1].contains("Could not get the tool information."), pgm[1]);
        assertEquals("7", pgm[0], pgm[1]);
    }
}
