package com.microchip.mplab.mdbcore.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.CommandInterpreter;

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
        SimulatorConnection.connect(dbg);
        assertTrue(dbg.program(file.getPath()));
    }

    private void stimulus(String steps) {
        Simulator simulator = dbg.getAssembly().getLookup().lookup(Simulator.class);
        simulator.getSCL().reset();
        simulator.getSCL().append(new StringReader("testbench for \"pic24fj64ga002\" is\nbegin\n  process is\n"
                + "  begin\n    " + steps + "\n    wait;\n  end process;\nend testbench;\n"));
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
        stimulus("wait for 10 ic;\n    RB8 <= '1';");
        assertTrue(dbg.RunCycles(30));
        assertEquals(0x18, word(0x86) & 0x18); // IFS1: INT1IF and CNIF
    }

    @Test
    void ioLockSetAfterTheOscconUnlockKeepsThePpsInputs(@TempDir File dir) throws Exception {
        // OSCCONL = 0x46, 0x57 (mov.b), bset OSCCON.IOLOCK, RPINR0.INT1R = 8, bra $
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":040400002174200043\n:04040400620420006E\n"
                + ":040408007305200058\n:04040C0082487800AA\n:0404100083487800A5\n:0404140042C7A80033\n"
                + ":040418000080200040\n:04041C000034880020\n:04042000FFFF3700A3\n" + END);
        assertTrue(dbg.RunCycles(20));
        assertEquals(0x40, word(0x742) & 0x40); // OSCCON.IOLOCK
        assertEquals(0x1F00, word(0x680) & 0x1F00); // RPINR0.INT1R kept its reset value
    }

    @Test
    void inputCapture1LatchesTimer2OnAnEdgeOfItsPpsPin(@TempDir File dir) throws Exception {
        // T2CON.TON, RPINR7.IC1R = 8 (RB8), IC1CON = ICTMR | rising edge, IEC0.IC1IE, bra $;
        // vector 0x16 -> ISR at 0x300: mov IC1BUF, W0; mov W0, 0x1000; IFS0 = 0; retfie
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000000002800D0\n:0404040080088800E4\n"
                + ":0404080080F021005F\n:04040C0070348800C0\n:040410003008200090\n:04041400100A880042\n"
                + ":0404180020002000A0\n:04041C00A0048800B0\n:04042000FFFF3700A3\n:04002C0000030000CD\n"
                + ":04060000000A80006C\n:0406040000808800EA\n:0406080000002000CE\n:04060C00200488003E\n"
                + ":0406100000400600A0\n" + END);
        stimulus("wait for 50 ic;\n    RB8 <= '1';");
        assertTrue(dbg.RunCycles(100));
        assertTrue(word(0x1000) > 40 && word(0x1000) < 60, "captured TMR2: " + word(0x1000));
    }

    @Test
    void outputCompare1DrivesItsPpsPinAtTheMatch(@TempDir File dir) throws Exception {
        // RPOR4.RP8R = 18 (OC1 on RB8), PR2 = 100, OC1R = 20, OC1CON = high on match (Timer2),
        // T2CON.TON, bra $
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000020012000B7\n:0404040040368800F6\n"
                + ":04040800400620008A\n:04040C0060088800FC\n:040410004001200087\n:04041400100C880040\n"
                + ":0404180010002000B0\n:04041C00200C880028\n:0404200000002800B0\n:0404240080088800C4\n"
                + ":04042800FFFF37009B\n" + END);
        assertTrue(dbg.RunCycles(100));
        assertEquals(0x100, word(0x2CA) & 0x100); // PORTB: RB8
        assertEquals(0x4, word(0x84) & 0x4); // IFS0.OC1IF
    }

    @Test
    void adcConvertsTheVoltageOfAn0IntoAdc1Buf0(@TempDir File dir) throws Exception {
        // AD1CON3 = SAMC 2, ADCS 1; AD1CON1 = ADON | auto-convert | ASAM (AN0), bra $
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000010202000A8\n:040404002019880033\n"
                + ":04040800400E28007A\n:04040C00001988004B\n:04041000FFFF3700B3\n" + END);
        stimulus("wait for 2 ic;\n    AN0 <= 1650 mv;");
        assertTrue(dbg.RunCycles(300));
        double avdd = dbg.getAssembly().getLookup().lookup(Simulator.class).getDataStore().getNominalVoltage();
        assertEquals(1.65 / avdd * 1024, word(0x300), 1.5); // ADC1BUF0, 10 bits of AVDD
        assertEquals(0x2000, word(0x84) & 0x2000); // IFS0.AD1IF
    }

    @Test
    void uart1ReceivesTheBytesOfItsInputFile(@TempDir File dir) throws Exception {
        // U1MODE.UARTEN, IEC0.U1RXIE, bra $; vector 0x2A -> ISR at 0x300: mov U1RXREG, W0;
        // mov W0, 0x1000; IFS0 = 0; retfie. The command line's "stim" loads the input file.
        File hex = new File(dir, "rx.hex");
        Files.writeString(hex.toPath(), GOTO_200 + ":0404000000002800D0\n:04040400001188005B\n"
                + ":040408000080200050\n:04040C00A0048800C0\n:04041000FFFF3700B3\n:0400540000030000A5\n"
                + ":040600003011800035\n:0406040000808800EA\n:0406080000002000CE\n:04060C00200488003E\n"
                + ":0406100000400600A0\n" + END);
        File in = new File(dir, "in.txt");
        Files.writeString(in.toPath(), "5A\n");
        File cmds = new File(dir, "cmds.txt");
        Files.writeString(cmds.toPath(), "device PIC24FJ64GA002\nset uart1io.inputfile " + in.getPath()
                + "\nhwtool sim\nprogram " + hex.getPath() + "\nstim\nruncycles 1000\nx /r 0x1000\nquit\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            assertEquals(0, new CommandInterpreter().ProcessCommandFile(cmds.getPath()));
        } finally {
            System.setOut(old);
        }
        assertTrue(bytes.toString().contains("0000005a"), bytes.toString());
    }

    @Test
    void settingIntcon1StkerrEntersTheStackErrorTrap(@TempDir File dir) throws Exception {
        // bset INTCON1.STKERR, bra $; vector 0x0A -> trap at 0x300: inc 0x1000, bclr STKERR, retfie
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":040400008040A80090\n:04040400FFFF3700BF\n"
                + ":0400140000030000E5\n:040600000030EC00DA\n:040604008040A90089\n:0406080000400600A8\n" + END);
        assertTrue(dbg.RunCycles(50));
        assertEquals(1, word(0x1000));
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

    @Test
    void adcFullScaleInputGivesTheTopSignedCount(@TempDir File dir) throws Exception {
        // as adcConvertsTheVoltageOfAn0IntoAdc1Buf0, with AD1CON1.FORM = signed integer; AN0 above AVDD
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000010202000A8\n:040404002019880033\n"
                + ":04040800401E28006A\n:04040C00001988004B\n:04041000FFFF3700B3\n" + END);
        stimulus("wait for 2 ic;\n    AN0 <= 6000 mv;");
        assertTrue(dbg.RunCycles(300));
        assertEquals(0x1FF, word(0x300)); // ADC1BUF0: 1023 - 512
    }

    // RPOR4.RP8R = 18 (OC1 on RB8), PR2 = 100, OC1R = 20, OC1RS = 40, IEC0.OC1IE, OC1CON = mode
    // (Timer2), T2CON.TON, bra $; vector 0x18 -> ISR at 0x300: inc 0x1000, IFS0 = 0, retfie
    private static String outputCompare1Dual(String modeRecord) {
        return GOTO_200 + ":0404000020012000B7\n:0404040040368800F6\n:04040800400620008A\n:04040C0060088800FC\n"
                + ":040410004001200087\n:04041400100C880040\n:04041800800220003E\n:04041C00000C880048\n"
                + ":040420004000200078\n:04042400A0048800A8\n" + modeRecord + ":04042C00200C880018\n"
                + ":0404300000002800A0\n:0404340080088800B4\n:04043800FFFF37008B\n:0400300000030000C9\n"
                + ":040600000030EC00DA\n:0406040000002000D2\n:040608002004880042\n:04060C0000400600A4\n" + END;
    }

    @Test
    void outputCompare1SingleShotRaisesOneInterrupt(@TempDir File dir) throws Exception {
        start(dir, "PIC24FJ64GA002", outputCompare1Dual(":040428004000200070\n")); // OCM = 4
        assertTrue(dbg.RunCycles(1000));
        assertEquals(1, word(0x1000)); // one pulse, one ISR entry, though the ISR clears OC1IF
    }

    @Test
    void outputCompare1ContinuousPulsesInterruptEachPeriod(@TempDir File dir) throws Exception {
        start(dir, "PIC24FJ64GA002", outputCompare1Dual(":040428005000200060\n")); // OCM = 5
        assertTrue(dbg.RunCycles(1000));
        assertTrue(word(0x1000) > 5, "ISR entries: " + word(0x1000));
    }

    @Test
    void timer1OnT1ckWithPrescalerRollsOverAtItsPeriod(@TempDir File dir) throws Exception {
        // PR1 = 2, IEC0.T1IE, T1CON = TON | 1:8 | TCS (T1CK), bra $; vector 0x1A -> the TIMER ISR
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000020002000B8\n:040404001008880054\n"
                + ":040408008000200050\n:04040C00A0048800C0\n:04041000200128009F\n:040414002008880034\n"
                + ":04041800FFFF3700AB\n:0400340000030000C5\n:040600000030EC00DA\n:0406040000002000D2\n"
                + ":040608002004880042\n:04060C0000400600A4\n" + END);
        stimulus("wait for 3 ic;\n    T1CK <= '1';\n    wait for 3 ic;\n    T1CK <= '0';\n    ".repeat(40));
        assertTrue(dbg.RunCycles(400));
        assertTrue(word(0x1000) >= 2, "ISR entries: " + word(0x1000)); // TMR1 went 0, 1, 2, 0, 1, 2
    }

    @Test
    void timer2WrittenToItsPeriodWhilePrescalingKeepsThePrescaler(@TempDir File dir) throws Exception {
        // PR2 = 100, T2CON = TON | 1:8, TMR2 = 100 (a period match), bra $
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":040400004006200092\n:040404006008880004\n"
                + ":0404080000012800C7\n:04040C0080088800DC\n:040410004006200082\n:040414003008880024\n"
                + ":04041800FFFF3700AB\n" + END);
        assertTrue(dbg.RunCycles(100));
        // TMR2 rolled over and counts once per 8 cycles (bra $ takes two): about 22, not 84
        assertTrue(word(0x106) < 40, "TMR2: " + word(0x106));
    }

    @Test
    void inputCapture1KeepsCapturingAfterTwoEdgesInOneCycle(@TempDir File dir) throws Exception {
        // T2CON.TON, RPINR7.IC1R = 8 (RB8), IC1CON = ICTMR | every edge, IEC0.IC1IE, bra $;
        // vector 0x16 -> ISR at 0x300: mov IC1BUF, W0; mov W0, 0x1000; IFS0 = 0; retfie
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000000002800D0\n:0404040080088800E4\n"
                + ":0404080080F021005F\n:04040C0070348800C0\n:0404100010082000B0\n:04041400100A880042\n"
                + ":0404180020002000A0\n:04041C00A0048800B0\n:04042000FFFF3700A3\n:04002C0000030000CD\n"
                + ":04060000000A80006C\n:0406040000808800EA\n:0406080000002000CE\n:04060C00200488003E\n"
                + ":0406100000400600A0\n" + END);
        stimulus("wait for 20 ic;\n    RB8 <= '1';\n    RB8 <= '0';\n    wait for 30 ic;\n    RB8 <= '1';");
        assertTrue(dbg.RunCycles(100));
        assertTrue(word(0x1000) > 40 && word(0x1000) < 60, "captured TMR2: " + word(0x1000));
    }

    @Test
    void anSrWriteWithNstdisSetKeepsItsStatusBits(@TempDir File dir) throws Exception {
        // INTCON1 = NSTDIS, SR = 0xE1 (IPL 7 and C), mov SR, W1; mov W1, 0x1000; bra $
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000000002800D0\n:040404000004880068\n"
                + ":04040800100E2000B2\n:04040C001002880052\n:040410001102800055\n:0404140001808800DB\n"
                + ":04041800FFFF3700AB\n" + END);
        assertTrue(dbg.RunCycles(20));
        assertEquals(0x01, word(0x1000)); // C written, IPL kept at its reset value
    }

    @Test
    void aW15IndexedReadPastFfffWrapsWithoutAStackError(@TempDir File dir) throws Exception {
        // SPLIM = 0x1000, 0x8FE = 0x5A5A, W15 = 0x900, W1 = 0xFFFE, mov [W15+W1], W2;
        // mov W2, 0x1000; bra $
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000000002100D7\n:04040400000188006B\n"
                + ":04040800A0A5250086\n:04040C00F04788002D\n:040410000F90200029\n:04041400E1FF2F00D5\n"
                + ":040418006F81780078\n:04041C0002808800D2\n:04042000FFFF3700A3\n" + END);
        assertTrue(dbg.RunCycles(30));
        assertEquals(0, word(0x80) & 0x4); // INTCON1.STKERR
        assertEquals(0x5A5A, word(0x1000));
    }

    @Test
    void outputCompare1ToggleOnAPrescaledTimerTogglesOncePerMatch(@TempDir File dir) throws Exception {
        // as outputCompare1DrivesItsPpsPinAtTheMatch, with OC1CON = toggle and T2CON = TON | 1:8
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000020012000B7\n:0404040040368800F6\n"
                + ":04040800400620008A\n:04040C0060088800FC\n:040410004001200087\n:04041400100C880040\n"
                + ":040418003000200090\n:04041C00200C880028\n:0404200000012800AF\n:0404240080088800C4\n"
                + ":04042800FFFF37009B\n" + END);
        assertTrue(dbg.RunCycles(130));
        assertTrue(word(0x106) > 20 && word(0x106) < 40, "TMR2: " + word(0x106));
        assertEquals(0x100, word(0x2CA) & 0x100); // RB8 toggled once while TMR2 held 20
    }

    @Test
    void bitToggleAndTestAndSetThroughAPostIncrementedPointerAdvanceIt(@TempDir File dir) throws Exception {
        // W1 = 0x1000, btg [W1++], #0; btsts.c [W1++], #0; bra $
        start(dir, "PIC24FJ64GA002", GOTO_200 + ":0404000001002100D6\n:040404003100A20021\n"
                + ":040408003100A4001B\n:04040C00FFFF3700B7\n" + END);
        assertTrue(dbg.RunCycles(10));
        assertEquals(1, word(0x1000));
        assertEquals(1, word(0x1002));
        assertEquals(0x1004, word(0x2)); // W1
    }
}
