package com.microchip.mplab.mdb.debugcommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CommandInterpreter;
import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A command file run by the debugger command line: a HEX program stepped on the simulated
 * PIC16F877A, with the file register showing what the instructions computed; and a tool's question
 * answered on piped standard input, which leaves the commands after the answer to the prompt.
 */
public class SimulatorSessionTest {

    @BeforeAll
    static void packs() {
        System.setProperty("packslib.packsfolder", "packs");
    }

    static String run(File dir, String commands) throws Exception {
        File file = new File(dir, "cmds.txt");
        Files.writeString(file.toPath(), commands);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            assertEquals(0, new Main().run(file.getPath()));
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }

    /** The README's loop program: movlw 5; movwf 0x20; incf 0x20,f; goto 2. */
    private static File loopHex(File dir) throws Exception {
        File hex = new File(dir, "loop.hex");
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        return hex;
    }

    @Test
    void programStepAndReadTheFileRegister(@TempDir File dir) throws Exception {
        File hex = loopHex(dir);
        String out = run(dir, "device PIC16F877A\nhwtool sim\nprogram " + hex.getPath()
                + "\nstep\nstep\nx /r 0x20\nstep\nx /r 0x20\nquit\n");
        assertTrue(out.contains("Program succeeded."), out);
        assertTrue(out.contains("00000005"), out);
        assertTrue(out.indexOf("00000006") > out.indexOf("00000005"), out);
    }

    @Test
    void aNewDeviceAfterASessionDismissesTheSimulatorWithoutError(@TempDir File dir) throws Exception {
        File hex = loopHex(dir);
        // the second hwtool destroys the first session's assembly, its simulator with it
        String out = run(dir, "device PIC16F877A\nhwtool sim\nprogram " + hex.getPath()
                + "\nstep\ndevice PIC16F877A\nhwtool sim\nquit\n");
        assertFalse(out.contains("SIM010"), out);
    }

    @Test
    void continueStopsAtTheBreakpointEachPass(@TempDir File dir) throws Exception {
        File hex = loopHex(dir);
        String out = run(dir, "device PIC16F877A\nhwtool sim\nprogram " + hex.getPath()
                + "\nbreak *2\ncontinue\nwait 5000\nx /r 0x20\ncontinue\nwait 5000\nx /r 0x20\nquit\n");
        assertTrue(out.contains("Breakpoint 0 at 0x2."), out);
        int first = out.indexOf("00000005");
        assertTrue(first > 0 && out.indexOf("00000006") > first, out);
    }

    @Test
    void baselineDeviceStepsAndStopsAtTheBreakpoint(@TempDir File dir) throws Exception {
        File hex = new File(dir, "bl.hex");
        // PIC10F200, 12-bit words: movlw 5; movwf 0x10; incf 0x10,f; goto 2. The first step runs
        // the movlw at the reset vector 0xFF, so three steps reach the movwf.
        Files.writeString(hex.toPath(), ":08000000050C3000B002020AF9\n:00000001FF\n");
        String out = run(dir, "device PIC10F200\nhwtool sim\nprogram " + hex.getPath()
                + "\nstep\nstep\nstep\nx /r 0x10\nbreak *2\ncontinue\nwait 5000\nx /r 0x10\nquit\n");
        assertTrue(out.contains("Program succeeded."), out);
        assertTrue(out.contains("Breakpoint 0 at 0x2."), out);
        int first = out.indexOf("00000005");
        assertTrue(first > 0 && out.indexOf("00000006") > first, out);
    }

    @Test
    void stimulusScriptSetsTheRegisterAtItsCycleAndASyntaxErrorIsReported(@TempDir File dir) throws Exception {
        File hex = loopHex(dir);
        // The process starts on the first cycle run after the load (cycle 1) and writes FSR 5
        // cycles later, at cycle 6: steps 1-4 (movlw, movwf, incf, 2-cycle goto) end on cycle 5,
        // step 5 (incf) runs cycle 6.
        File scl = new File(dir, "fsr.scl");
        Files.writeString(scl.toPath(), "testbench for \"pic16f877a\" is\nbegin\n  process is\n  begin\n"
                + "    wait for 5 ic;\n    FSR <= 0x5A;\n    wait;\n  end process;\nend testbench;\n");
        File bad = new File(dir, "bad.scl");
        Files.writeString(bad.toPath(), "testbench for \"pic16f877a\" is\nbegin\n  process is\n  begin\n"
                + "    wait for 5 ic\n    FSR <= 0x5A;\n  end process;\nend testbench;\n");
        String out = run(dir, "device PIC16F877A\nhwtool sim\nprogram " + hex.getPath() + "\nstim " + scl.getPath()
                + "\nstep\nstep\nstep\nstep\nx /r 0x04\nstep\nx /r 0x04\nstim " + bad.getPath() + "\nquit\n");
        String[] steps = out.split("Stepping");
        assertEquals(6, steps.length, out);
        assertTrue(steps[4].contains("00000000"), out);
        assertTrue(steps[5].contains("0000005a"), out);
        assertTrue(steps[5].contains("SCL syntax error: expected ';' but found 'FSR' line(6)"), out);
        assertTrue(steps[5].contains("SIM004: Failed to parse the SCL stimulus. (line 6)"), out);
    }

    @Test
    void theInstructionFrequencySetBeforeTheToolTimesTheStimulus(@TempDir File dir) throws Exception {
        File hex = loopHex(dir);
        // 2 us at 2 MHz are 4 cycles (at the default 1 MHz 2): FSR is written on step 4, not 3.
        File scl = new File(dir, "fsr.scl");
        Files.writeString(scl.toPath(), "testbench for \"pic16f877a\" is\nbegin\n  process is\n  begin\n"
                + "    wait for 2 us;\n    FSR <= 0x5A;\n    wait;\n  end process;\nend testbench;\n");
        String out = run(dir, "device PIC16F877A\nset oscillator.frequency 2\nhwtool sim\nprogram " + hex.getPath()
                + "\nstim " + scl.getPath() + "\nstep\nstep\nstep\nx /r 0x04\nstep\nx /r 0x04\nquit\n");
        String[] steps = out.split("Stepping");
        assertEquals(5, steps.length, out);
        assertTrue(steps[3].contains("00000000"), out);
        assertTrue(steps[4].contains("0000005a"), out);
    }

    @Test
    void pic18DeviceStepsAndStopsAtTheBreakpoint(@TempDir File dir) throws Exception {
        File hex = new File(dir, "p18.hex");
        // PIC18F4520, byte addresses: movlw 5; movwf 0x20,ACCESS; incf 0x20,f,ACCESS; bra 4.
        Files.writeString(hex.toPath(), ":08000000050E206E202AFED738\n:00000001FF\n");
        String out = run(dir, "device PIC18F4520\nhwtool sim\nprogram " + hex.getPath()
                + "\nstep\nstep\nx /r 0x20\nbreak *4\ncontinue\nwait 5000\nx /r 0x20\nquit\n");
        assertTrue(out.contains("Program succeeded."), out);
        assertTrue(out.contains("Breakpoint 0 at 0x4."), out);
        int first = out.indexOf("00000005");
        assertTrue(first > 0 && out.indexOf("00000006") > first, out);
    }

    @Test
    void pic24DeviceStepsAndStopsAtTheBreakpoint(@TempDir File dir) throws Exception {
        File hex = new File(dir, "p24.hex");
        // PIC24FJ64GA002, 24-bit words at two addresses each (four HEX bytes a word): goto 0x200 at
        // the reset vector, then mov #0x1234,w0; mov w0,0x800; inc 0x800; bra 0x204.
        Files.writeString(hex.toPath(), ":080000000002040000000000F2\n"
                + ":1004000040232100004088000028EC00FEFF370058\n:00000001FF\n");
        String out = run(dir, "device PIC24FJ64GA002\nhwtool sim\nprogram " + hex.getPath()
                + "\nstep\nstep\nstep\nx /r 0x800\nbreak *0x204\ncontinue\nwait 5000\nx /r 0x800\nquit\n");
        assertTrue(out.contains("Program succeeded."), out);
        assertTrue(out.contains("Breakpoint 0 at 0x204."), out);
        int first = out.indexOf("00001234");
        assertTrue(first > 0 && out.indexOf("00001235") > first, out);
    }

    @Test
    void pic32DeviceStepsAndStopsAtTheBreakpoint(@TempDir File dir) throws Exception {
        File hex = new File(dir, "p32.hex");
        // PIC32MX250F128B, boot flash at the reset vector 0xBFC00000 (physical 0x1FC00000):
        // lui t0,0xa000; ori t1,zero,5; sw t1,0(t0); addiu t1,t1,1; b -3 (to the sw); nop (delay
        // slot). Three steps store 5 to RAM at 0xA0000000; the loop then stores 6 before it
        // stops at the addiu again.
        Files.writeString(hex.toPath(), ":020000041FC01B\n"
                + ":1800000000A0083C05000934000009AD01002925FDFF001000000000B1\n:00000001FF\n");
        String out = run(dir, "device PIC32MX250F128B\nhwtool sim\nprogram " + hex.getPath()
                + "\nstep\nstep\nstep\nx /r 0xA0000000\nbreak *0xBFC0000C\ncontinue\nwait 5000\nx /r 0xA0000000\nquit\n");
        assertTrue(out.contains("Program succeeded."), out);
        assertTrue(out.contains("Breakpoint 0 at 0xbfc0000c."), out);
        int first = out.indexOf("00000005");
        assertTrue(first > 0 && out.indexOf("00000006") > first, out);
    }

    @Test
    void examineShowsStringsAndFloatsAndGoesOnAfterTheString(@TempDir File dir) throws Exception {
        File hex = loopHex(dir);
        // "Hi!" at 0x30 and 1.0f (0x3F800000, little-endian) at 0x40; the last x restores the
        // defaults the other cases read with.
        String out = run(dir, "device PIC16F877A\nhwtool sim\nprogram " + hex.getPath()
                + "\nwrite /r 0x30 0x48 0x69 0x21\nwrite /r 0x40 0 0 0x80 0x3F\nx /2s 0x30\nx /1s\nx /1fw 0x40"
                + "\nx /1xwr 0x20\nquit\n");
        assertTrue(out.contains("Hi  "), out);
        assertTrue(out.contains("!  "), out);
        assertTrue(out.contains("0000000001.00"), out);
    }

    @Test
    void commandsBeforeTheDeviceAndUnknownCommandsGiveMessages(@TempDir File dir) throws Exception {
        String out = run(dir, "step\nfrobnicate\nquit\n");
        assertTrue(out.contains("The device must be set with the Device command"), out);
        assertTrue(out.contains("Undefined command: \"frobnicate\""), out);
    }

    @Test
    void backtraceCountsPastTheStackAndAnUnknownWatchTypeGiveMessages(@TempDir File dir) throws Exception {
        File elf = new File(dir, "prog.elf");
        Files.copy(getClass().getResourceAsStream("/com/microchip/mplab/debugger/mdb/prog.elf"), elf.toPath());
        String out = run(dir, "device PIC16F877A\nhwtool sim\nprogram " + elf.getPath()
                + "\nbacktrace 5\nbacktrace -5\nwatch 0x20 X\nquit\n");
        assertEquals(2, out.split("#0  main \\(\\)", -1).length - 1, out);   // one frame, shown twice
        assertFalse(out.contains("Watchpoint"), out);
        assertTrue(out.contains("Invalid parameter(s)"), out);
    }

    /** A tool's question, answered on standard input, then the command prompt on the same input. */
    public static class QuestionThenPrompt {
        public static void main(String[] args) throws Exception {
            new CommandInterpreter();
            System.out.println("answer " + new MessageMediatorCMDListener().handleMessage(new Message("Go on?", "", "", 5), 12));
            System.exit(new Main().run(""));
        }
    }

    @Test
    void theCommandsPipedAfterTheAnswerToAQuestionStillRun() throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), QuestionThenPrompt.class.getName())
                .redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write("n\nfrobnicate\nquit\n".getBytes(StandardCharsets.US_ASCII));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("answer 1"), out);
        assertTrue(out.contains("Undefined command: \"frobnicate\""), out);
    }
}
