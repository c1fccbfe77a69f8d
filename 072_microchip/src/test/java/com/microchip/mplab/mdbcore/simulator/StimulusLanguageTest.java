/*
 * Each test writes a hex image and a stimulus script, programs a simulated device through the
 * command-line debugger, runs some cycles and reads RAM back to see what the script drove. start
 * builds both files and loads them, file writes the data files a script opens, and ram reads one
 * byte back. Each test disconnects the debugger at its end.
 */
package com.microchip.mplab.mdbcore.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Statements and built-in subprograms of the stimulus language, run with a program on the
 * simulated PIC16F877A (a rewound injection file on PIC18F4520).
 */
public class StimulusLanguageTest {

    // SPBRG = 3; TXSTA = 0x24; RCSTA = 0x90; wait for RCIF; 0x20 = RCREG; wait for RCIF;
    // 0x21 = RCREG; done: goto done
    private static final String USART_HEX = ":1000000083160330990024309800831290309800B2\n"
            + ":100010008C1E08281A08A0008C1E0C281A08A100A3\n:020020001028A6\n";

    /**
     * JUnit gives each test method its own temporary folder, so the p.hex and data files of one
     * test never meet those of another.
     */
    @TempDir
    File dir;

    private CmdDebugger start(String device, String hexLines, String declarations, String body)
            throws Exception {
        // The packs folder is named before the debugger for the device is built on the next lines.
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "p.hex");
        // The Intel HEX end-of-file record is appended here, so callers pass only data records; an
        // empty string would program just that record.
        Files.writeString(hex.toPath(), hexLines + ":00000001FF\n");
        CmdDebugger dbg = new CmdDebugger(device, null);
        SimulatorConnection.connect(dbg);
        // Programming has to succeed before the stimulus is set up; a false result fails the test
        // before any cycle runs.
        assertTrue(dbg.program(hex.getPath()));
        Simulator simulator = dbg.getAssembly().getLookup().lookup(Simulator.class);
        // The stimulus controller is reset before append, so each test's script is handed to a
        // freshly reset controller.
        simulator.getSCL().reset();
        // The testbench is named by the lower-cased device, and declarations and body sit in one
        // process that ends with a bare wait, the way VHDL stops a process after a single pass.
        simulator.getSCL().append(new StringReader("testbench for \"" + device.toLowerCase() + "\" is\nbegin\n"
                + "  process is\n" + declarations + "  begin\n" + body + "    wait;\n  end process;\nend testbench;\n"));
        return dbg;
    }

    private String file(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.writeString(f.toPath(), text);
        return f.getPath();
    }

    /**
     * Masking with 0xff turns the signed byte into 0..255; a stored 0x9E reads as 158, not as -98.
     */
    private static int ram(CmdDebugger dbg, long address) {
        return dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, address, 1)[0] & 0xff;
    }

    @Test
    void anIfWithAnEmptyElseAndANegatedBooleanTakeTheirBranches() throws Exception {
        // b starts false, so not b is true and the then-branch puts 0x11 in FSR; the empty else
        // has to parse and be skipped.
        CmdDebugger dbg = start("PIC16F877A", USART_HEX, "    variable b : boolean := false;\n",
                "    if not b then\n      FSR <= 16#11#;\n    else\n    end if;\n");
        assertTrue(dbg.RunCycles(5));
        // FSR is read back at RAM 0x04; 0x11 there shows which branch ran.
        assertEquals(0x11, ram(dbg, 0x04));
        dbg.disconnect();
    }

    @Test
    void matchTakesStringsAndLinesAndReadFillsARegisterWithFields() throws Exception {
        String bytes = file("bytes.txt", "5A\n");
        String lines = file("lines.txt", "wait 1 ms\n");
        // match is tried on two strings and then on a line that readline took from lines.txt;
        // read(f, ADCON0, 1) takes one field, the text 5A, into ADCON0.
        CmdDebugger dbg = start("PIC16F877A", USART_HEX, "    file f : text;\n    file g : text;\n"
                + "    variable status : file_open_status;\n    variable l : line;\n",
                "    if match(\"abc\", \"b\") == true then\n      FSR <= 16#11#;\n    end if;\n"
                + "    file_open(status, g, \"" + lines + "\", read_mode);\n    readline(g, l);\n"
                + "    if match(l, \"wait \") == true then\n      ADRESL <= 16#22#;\n    end if;\n"
                + "    file_open(status, f, \"" + bytes + "\", read_mode);\n    read(f, ADCON0, 1);\n");
        assertTrue(dbg.RunCycles(10));
        assertEquals(0x11, ram(dbg, 0x04));
        // ADRESL is read back at 0x9E and ADCON0 at 0x1F; 0x5A there means the field was read as
        // hex.
        assertEquals(0x22, ram(dbg, 0x9E));
        assertEquals(0x5A, ram(dbg, 0x1F));
        dbg.disconnect();
    }

    @Test
    void aLineReadsATimeThenAnIntegerAndAPacketSkipsLeadingBlanks() throws Exception {
        // read(l, t) has to consume 10 us as a time, leaving 5 for read(l, n), which then goes
        // into FSR.
        String values = file("values.txt", "10 us 5\n");
        // The leading blank before 41 has to be skipped, so RCREG gets 0x41 and then 0x42, which
        // the program stores at 0x20 and 0x21.
        String packet = file("packet.txt", " 41 42\n");
        CmdDebugger dbg = start("PIC16F877A", USART_HEX, "    file f : text;\n    file g : text;\n"
                + "    variable status : file_open_status;\n    variable l, p : line;\n"
                + "    variable t : time;\n    variable n : integer;\n",
                "    file_open(status, f, \"" + values + "\", read_mode);\n    readline(f, l);\n"
                + "    read(l, t);\n    read(l, n);\n    FSR <= n;\n"
                + "    file_open(status, g, \"" + packet + "\", read_mode);\n    readline(g, p);\n"
                + "    packetin(p, RCREG, false);\n");
        assertTrue(dbg.RunCycles(500));
        assertEquals(5, ram(dbg, 0x04));
        assertEquals(0x41, ram(dbg, 0x20));
        assertEquals(0x42, ram(dbg, 0x21));
        dbg.disconnect();
    }

    @Test
    void aRewoundEmptyInjectionFileEndsTheInjection() throws Exception {
        // loop: movf PORTA,w; movwf 0x20; bra loop. Each read of PORTA asks the injection for a value.
        String empty = file("empty.txt", "");
        CmdDebugger dbg = start("PIC18F4520", ":060000008050206EFDD7C8\n", "",
                "    accessin(\"" + empty + "\", hex_mode, PORTA, true);\n");
        // The run is aborted after 20 seconds, so an injection that rewinds the empty file forever
        // fails the test instead of hanging the suite.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertTrue(dbg.RunCycles(20)));
        dbg.disconnect();
    }
}
