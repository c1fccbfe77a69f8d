package com.microchip.mplab.mdbcore.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.CommandInterpreter;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The peripherals of dspic.per on the simulated PIC24 devices, driven through the debugger
 * command line's CmdDebugger with HEX programs (24-bit words, four HEX bytes a word; each starts
 * with goto 0x200 at the reset vector).
 */
public class Pic24PeripheralsSimulatorTest {

    private static final String GOTO_200 = ":0400000000020400F6\n:0400040000000000F8\n";
    private static final String END = ":00000001FF\n";
    // PR1 = 100, IEC0.T1IE, T1CON.TON, bra $; vector 0x1A -> ISR at 0x300: inc 0x1000, IFS0 = 0, retfie
    private static final String TIMER = GOTO_200 + ":0400340000030000C5\n"
            + ":040400004006200092\n:040404001008880054\n:040408008000200050\n:04040C00A0048800C0\n"
            + ":0404100000002800C0\n:040414002008880034\n:04041800FFFF3700AB\n"
            + ":040600000030EC00DA\n:0406040000002000D2\n:040608002004880042\n:04060C0000400600A4\n" + END;

    private CmdDebugger dbg;

    @BeforeAll
    static void packs() {
        System.setProperty("packslib.packsfolder", "packs");
    }

    @AfterEach
    void disconnect() {
        if (dbg != null) {
            dbg.disconnect();
        }
    }

    private void start(File dir, String device, String hex) throws Exception {
        File file = new File(dir, "p.hex");
        Files.writeString(file.toPath(), hex);
        dbg = new CmdDebugger(device, null);
        PlatformToolMeta sim = null;
        for (PlatformToolMeta m : PlatformToolMetaManager.getAllTools()) {
            if (m.getName().equals("Simulator")) {
                sim = m;
            }
        }
        assertNotNull(sim);
        dbg.setTool(sim.getConfigurationObjectID(), sim.getClassName(), sim.getFlavor(), "");
        dbg.setConnectionType(Debugger.CONNECTION_TYPE.DEBUGGER);
        assertTrue(dbg.connect(Debugger.CONNECTION_TYPE.DEBUGGER));
        assertTrue(dbg.program(file.getPath()));
    }

    private int word(long address) {
        byte[] b = dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, address, 2);
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
    }

    @Test
    void timer1PeriodInterruptEntersItsIsrAndReturns(@TempDir File dir) throws Exception {
        start(dir, "PIC24FJ64GA002", TIMER);
        assertTrue(dbg.RunCycles(1000));
        // about one period match every 101 cycles, each ISR run returning to the loop
        assertTrue(word(0x1000) > 5, "ISR entries: " + word(0x1000));
    }

    @Test
    void portBFollowsLatBAndAnInt0EdgeSetsInt0IF(@TempDir File dir) throws Exception {
        // TRISB = 0xFF80, LATB = 0x25, bra $; the stimulus raises RB7/INT0 (an input) 10 cycles in
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000000F82F00D1\n:040404004016880016\n"
                + ":04040800500220007E\n:04040C0060168800EE\n:04041000FFFF3700B3\n" + END);
        Simulator simulator = dbg.getAssembly().getLookup().lookup(Simulator.class);
        simulator.getSCL().reset();
        simulator.getSCL().append(new StringReader("testbench for \"pic24fj64ga002\" is\nbegin\n  process is\n"
                + "  begin\n    wait for 10 ic;\n    RB7 <= '1';\n    wait;\n  end process;\nend testbench;\n"));
        assertTrue(dbg.RunCycles(30));
        assertEquals(0xA5, word(0x2CA)); // PORTB: the driven RB0, RB2, RB5 and the raised RB7
        assertEquals(1, word(0x84) & 1); // IFS0.INT0IF
    }

    @Test
    void watchdogResetsTheDeviceAndSetsWdto(@TempDir File dir) throws Exception {
        // loop: inc 0x1000; bra loop; CONFIG1 = 0xFFE0 (FWDTEN on, WDTPS 1:1, FWPSA 1:32)
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":040400000030EC00DC\n:04040400FEFF3700C0\n"
                + ":020000040001F9\n:0457FC00E0FF0000CA\n" + END);
        assertEquals(0, word(0x740) & 0x10);
        assertTrue(dbg.RunCycles(2000));
        assertEquals(0x10, word(0x740) & 0x10); // RCON.WDTO
    }

    @Test
    void uart1WritesReachItsOutput(@TempDir File dir) throws Exception {
        // U1MODE.UARTEN, U1STA.UTXEN, U1TXREG = 'H', then 'i', bra $
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000000002800D0\n:04040400001188005B\n"
                + ":040408000040200090\n:04040C001011880043\n:040410008004200044\n:04041400201188002B\n"
                + ":04041800900620002A\n:04041C002011880023\n:04042000FFFF3700A3\n" + END);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            new CommandInterpreter(); // as in the command line, whose listener prints the "UART 1 Output" text
            assertTrue(dbg.RunCycles(2000));
        } finally {
            System.setOut(old);
        }
        assertTrue(bytes.toString().contains("Hi"), bytes.toString());
    }

    @Test
    void timer2AndTimer3CountAsOne32BitTimerThatSetsT3IF(@TempDir File dir) throws Exception {
        // PR2 = 100, PR3 = 0, T2CON = TON | T32, bra $
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":040400004006200092\n:040404006008880004\n"
                + ":0404080000002000D0\n:04040C0070088800EC\n:040410008000280040\n:0404140080088800D4\n"
                + ":04041800FFFF3700AB\n" + END);
        assertTrue(dbg.RunCycles(1000));
        assertEquals(0x100, word(0x84) & 0x180); // IFS0: T3IF of the 32-bit period, no T2IF
    }

    @Test
    void anRb8EdgeReachesInt1ThroughPpsAndSetsCnif(@TempDir File dir) throws Exception {
        // RPINR0.INT1R = 8 (RP8 = RB8), CNEN2.CN22IE (RB8), bra $; the stimulus raises RB8
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":040400000080200058\n:040404000034880038\n"
                + ":0404080000042000CC\n:04040C001003880051\n:04041000FFFF3700B3\n" + END);
        Simulator simulator = dbg.getAssembly().getLookup().lookup(Simulator.class);
        simulator.getSCL().reset();
        simulator.getSCL().append(new StringReader("testbench for \"pic24fj64ga002\" is\nbegin\n  process is\n"
                + "  begin\n    wait for 10 ic;\n    RB8 <= '1';\n    wait;\n  end process;\nend testbench;\n"));
        assertTrue(dbg.RunCycles(30));
        assertEquals(0x18, word(0x86) & 0x18); // IFS1: INT1IF and CNIF
    }

    @Test
    void pic24fj128gc010SessionMakesItsPeripheralsAndRunsTimer1(@TempDir File dir) throws Exception {
        start(dir, "PIC24FJ128GC010", TIMER);
        PeripheralSet set = dbg.getAssembly().getLookup().lookup(Simulator.class).getDataStore()
                .getProcessor().getPeripheralSet();
        assertTrue(set.getMissingPeripherals().isEmpty() && set.getFailedPeripherals().isEmpty(),
                set.getMissingPeripherals() + " " + set.getFailedPeripherals());
        assertTrue(set.HasPeripheral("UART1") && set.HasPeripheral("PORTG") && set.HasPeripheral("WDT")
                && set.HasPeripheral("TMR5"));
        assertTrue(dbg.RunCycles(1000));
        assertTrue(word(0x1000) > 5, "ISR entries: " + word(0x1000));
    }
}
