package com.microchip.mplab.mdbcore.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.CommandInterpreter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PIC16F877A's Timer1, Timer2, CCP1, A/D converter (and ADCON1's analog pins), USART, data
 * EEPROM, RB4-RB7 change interrupt and comparators (pic16.per) on the
 * simulator, through the debugger command line's CmdDebugger: each program (assembled with
 * gpasm, its source in the comment; the configuration word 0x3F3A turns the watchdog off) is
 * loaded, run, and the registers and pins show what the peripheral did.
 */
public class MidRangePeripheralsSimulatorTest {

    private static final String CONFIG = ":02400E003A3F37\n:00000001FF\n";
    private static final int PIR1 = 0x0C;

    @TempDir
    File dir;
    private CmdDebugger dbg;

    private Simulator start(String hex) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File file = new File(dir, "p.hex");
        Files.writeString(file.toPath(), hex + CONFIG);
        dbg = new CmdDebugger("PIC16F877A", null);
        SimulatorConnection.connect(dbg);
        assertTrue(dbg.program(file.getPath()));
        return dbg.getAssembly().getLookup().lookup(Simulator.class);
    }

    private void stimulus(Simulator simulator, String process) {
        simulator.getSCL().reset();
        simulator.getSCL().append(new StringReader("testbench for \"pic16f877a\" is\nbegin\n  process is\n  begin\n"
                + process + "    wait;\n  end process;\nend testbench;\n"));
    }

    private int reg(long address) {
        return dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, address, 1)[0] & 0xFF;
    }

    private void steps(int n) {
        for (int i = 0; i < n; i++) {
            assertTrue(dbg.stepIn());
        }
    }

    @AfterEach
    void stop() {
        if (dbg != null) {
            dbg.disconnect();
        }
    }

    @Test
    void timer1CountsAndItsOverflowSetsTMR1IF() throws Exception {
        // clrf TMR1L; TMR1H = 0xFF; TMR1L = 0xF0; T1CON = 0x01 (on, 1:1); loop: goto loop
        start(":100000008E01FF308F00F0308E0001309000072805\n");
        steps(8);
        assertEquals(0xF2, reg(0x0E));
        assertEquals(0, reg(PIR1) & 0x01);
        // four 2-cycle gotos: 8 counts
        steps(4);
        assertEquals(0xFA, reg(0x0E));
        steps(4);
        // 0xFFFF rolled over to 0x0000 (and counted on): TMR1IF
        assertEquals(0x01, reg(PIR1) & 0x01);
        assertEquals(0x0002, reg(0x0F) << 8 | reg(0x0E));
    }

    @Test
    void timer0CountsThroughThePrescalerThatOptionRegAssignsIt() throws Exception {
        // bsf STATUS,RP0; clrf OPTION_REG (PSA 0: the prescaler, 1:2, on Timer0); bcf STATUS,RP0;
        // loop: goto loop
        start(":0800000083168101831203281D\n");
        steps(3);
        int tmr0 = reg(0x01);
        // ten 2-cycle gotos: 20 cycles, 10 counts
        steps(10);
        assertEquals((tmr0 + 10) & 0xFF, reg(0x01));
    }

    @Test
    void timer2MatchOfPR2SetsTMR2IFAfterThePostscaler() throws Exception {
        // PR2 = 0x0F; T2CON = 0x1C (postscale 1:4, on, prescale 1:1); loop: btfss PIR1,TMR2IF;
        // goto loop; nop; done: goto done. Four periods of 16 cycles set TMR2IF.
        start(":1000000083160F30920083121C3092008C1C06283D\n:0400100000000928BB\n");
        steps(28);
        assertEquals(0, reg(PIR1) & 0x02);
        steps(24);
        assertEquals(0x02, reg(PIR1) & 0x02);
    }

    @Test
    void ccp1CapturesTimer1OnARisingEdgeOfRC2() throws Exception {
        // T1CON = 0x01; CCP1CON = 0x05 (capture every rising edge); loop until CCP1IF
        Simulator simulator = start(":0E00000001309000053097000C1D04280628E2\n");
        stimulus(simulator, "    wait for 40 ic;\n    RC2 <= '1';\n");
        steps(40);
        assertEquals(0x04, reg(PIR1) & 0x04);
        // CCPR1H:CCPR1L holds TMR1 of the edge's cycle
        assertEquals(0x27, reg(0x15));
        assertEquals(0, reg(0x16));
    }

    @Test
    void ccp1CompareDrivesRC2HighOnTheMatch() throws Exception {
        // TRISC2 = 0; CCPR1 = 0x0020; CCP1CON = 0x08 (compare, set output); T1CON = 0x01;
        // loop until CCP1IF
        Simulator simulator = start(":10000000831607118312960120309500083097005F\n:0A001000013090000C1D0A280C2896\n");
        Pin rc2 = simulator.getDataStore().getProcessor().getPinSet().getPin("RC2");
        steps(28);
        assertEquals(Pin.PinState.LOW, rc2.get());
        steps(8);
        assertEquals(0x04, reg(PIR1) & 0x04);
        assertEquals(Pin.PinState.HIGH, rc2.get());
    }

    @Test
    void ccp1PwmOnRC2HasPR2sPeriodAndCCPR1LsDuty() throws Exception {
        // TRISC2 = 0; PR2 = 0x0F; CCPR1L = 0x04; CCP1CON = 0x0C (PWM); T2CON = 0x04; loop.
        // Period 16 cycles, high 4: sampled every 2-cycle goto, 2 of each 8 samples are high.
        Simulator simulator = start(":10000000831607110F3092008312043095000C30D4\n:080010009700043092000B2858\n");
        Pin rc2 = simulator.getDataStore().getProcessor().getPinSet().getPin("RC2");
        steps(20);
        int high = 0;
        for (int i = 0; i < 16; i++) {
            steps(1);
            high += rc2.get() == Pin.PinState.HIGH ? 1 : 0;
        }
        assertEquals(4, high);
    }

    @Test
    void adcConvertsTheVoltageOfAN0() throws Exception {
        // ADCON1 = 0x80 (right justified, all analog); ADCON0 = 0x41 (Fosc/8, AN0, on); 4 nops;
        // bsf ADCON0,GO; wait: btfsc ADCON0,GO; goto wait; done: goto done
        Simulator simulator = start(":10000000831680309F00831241309F000000000063\n:0C001000000000001F151F190B280D2810\n");
        stimulus(simulator, "    wait for 2 ic;\n    AN0 <= 2500 mv;\n");
        steps(40);
        assertEquals(0x41, reg(0x1F));
        assertEquals(0x40, reg(PIR1) & 0x40);
        // half of VDD (5 V) in 10 bits
        assertEquals(0x02, reg(0x1E));
        assertEquals(0x00, reg(0x9E));
    }

    /** Runs a command file on the debugger command line for the program and returns its output. */
    private String commandLine(String hex, String commands) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File file = new File(dir, "cl.hex");
        Files.writeString(file.toPath(), hex + CONFIG);
        File cmds = new File(dir, "cmds.txt");
        Files.writeString(cmds.toPath(), "device PIC16F877A\nhwtool sim\n" + commands.replace("%HEX%", file.getPath()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            assertEquals(0, new CommandInterpreter().ProcessCommandFile(cmds.getPath()));
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }

    @Test
    void usartSendsTheBytesWrittenToTXREGToTheUartOutput() throws Exception {
        // SPBRG = 3; TXSTA = 0x24 (TXEN, BRGH); RCSTA = 0x80 (SPEN); TXREG = 'O'; wait for TXIF;
        // TXREG = 'K'; done: goto done. The command line shows the UART output window's text.
        String out = commandLine(":1000000083160330990024309800831280309800C2\n"
                + ":0E0010004F3099000C1E0A284B3099000E2824\n", "program %HEX%\nruncycles 400\nquit\n");
        assertTrue(out.indexOf("OK") > out.indexOf("Program succeeded."), out);
    }

    @Test
    void uartFileOutputWithNoOutputFileStillPrograms() throws Exception {
        String out = commandLine(":1000000083160330990024309800831280309800C2\n"
                + ":0E0010004F3099000C1E0A284B3099000E2824\n",
                "set uart1io.uartioenabled true\nset uart1io.output file\nprogram %HEX%\nruncycles 400\nquit\n");
        assertTrue(out.contains("Program succeeded."), out);
    }

    @Test
    void usartSendsOneCharacterInTenBitTimesOfItsBaudRate() throws Exception {
        // SPBRG = 3; TXSTA = 0x24 (TXEN, BRGH: a bit takes 4 * (SPBRG + 1) cycles); RCSTA = 0x80;
        // clrf 0x20; loop: wait for TXIF; TXREG = W; incf 0x20,f; goto loop
        Simulator simulator = start(":1000000083160330990024309800831280309800C2\n"
                + ":0C001000A0010C1E09289900A00A092874\n");
        assertTrue(dbg.RunCycles(2000));
        long cycles = simulator.getDataStore().getProcessor().getSimulationCycle();
        // 160 cycles a character, besides the one shifting out and the one waiting in TXREG
        assertEquals(cycles / 160 + 2, reg(0x20), 1);
    }

    @Test
    void aWatchdogResetLeavesNoTransmitOverflow() throws Exception {
        // OPTION_REG = 0xF8 (watchdog 1:1); USART as above; loop: wait for TXIF; TXREG = 'U'. The
        // watchdog is on (0x3F3E; the end record keeps the class's configuration word out) and
        // resets the program about every 17,000 cycles.
        String out = commandLine(":100000008316F83081000330990024309800831261\n"
                + ":0E001000803098000C1E0A28553099000A28EE\n:02400E003E3F33\n:00000001FF\n",
                "program %HEX%\nruncycles 100000\nquit\n");
        assertFalse(out.contains("UART-W0001"), out);
    }

    @Test
    void usartReceivesTheBytesOfTheUart1InputFileInRCREG() throws Exception {
        // SPBRG = 3; TXSTA = 0x24; RCSTA = 0x90 (SPEN, CREN); wait for RCIF; 0x20 = RCREG; wait
        // for RCIF; 0x21 = RCREG; done: goto done
        File in = new File(dir, "in.txt");
        Files.writeString(in.toPath(), "41 42\n");
        String out = commandLine(":1000000083160330990024309800831290309800B2\n"
                + ":100010008C1E08281A08A0008C1E0C281A08A100A3\n:020020001028A6\n",
                "set uart1io.uartioenabled true\nset uart1io.inputfile " + in.getPath()
                + "\nprogram %HEX%\nruncycles 2000\nx /2xb 0x20\nquit\n");
        assertTrue(out.contains("41   42"), out);
    }

    @Test
    void eepromByteIsWrittenThroughTheUnlockSequenceAndReadBack() throws Exception {
        // EEADR = 0x10; EEDATA = 0x5A; EEPGD = 0; WREN = 1; EECON2 = 0x55, 0xAA; WR = 1; wait for
        // WR clear; WREN = 0; EEDATA = 0; RD = 1; 0x20 = EEDATA; done: goto done
        start(":10000000031710308D005A308C0083168C130C159A\n:1000100055308D00AA308D008C148C180D280C11D1\n"
                + ":1000200083128C0183160C1483120C080313A00096\n:0200300018288E\n");
        steps(100);
        assertEquals(0x5A, reg(0x20));
        // EEIF
        assertEquals(0x10, reg(0x0D) & 0x10);
        assertEquals(0x5A, dbg.readMemory(CmdDebugger.MEMORY_TYPE.EE, 0x2110, 1)[0] & 0xFF);
    }

    @Test
    void aChangeOnRB4ToRB7SetsRBIF() throws Exception {
        // movf PORTB,w; loop until RBIF; 0x20 = PORTB; done: goto done
        Simulator simulator = start(":0C00000006080B1C01280608A0000528BB\n");
        stimulus(simulator, "    wait for 10 ic;\n    RB5 <= '1';\n");
        steps(4);
        assertEquals(0, reg(0x0B) & 0x01);
        steps(10);
        assertEquals(0x01, reg(0x0B) & 0x01);
        assertEquals(0x20, reg(0x20));
    }

    @Test
    void comparatorsCompareTheirInputsInTwoIndependentComparatorsMode() throws Exception {
        // CMCON = 0x04 (two independent comparators: C1 RA0 against RA3, C2 RA1 against RA2); loop
        Simulator simulator = start(":08000000831604309C00032864\n");
        stimulus(simulator, "    wait for 2 ic;\n    AN0 <= 1000 mv;\n    AN3 <= 3000 mv;\n"
                + "    AN1 <= 3000 mv;\n    AN2 <= 1000 mv;\n");
        steps(6);
        // C1OUT set, C2OUT clear, and CMIF
        assertEquals(0x44, reg(0x9C));
        assertEquals(0x40, reg(0x0D) & 0x40);
    }

    @Test
    void adcon1sPCFGMakesPortAPinsAnalogOrDigital() throws Exception {
        // 0x20 = PORTA; ADCON1 = 0x06 (all digital); 0x21 = PORTA; 0x22 = PORTE; loop
        Simulator simulator = start(":100000000508A000831606309F0083120508A10092\n:060010000908A2000A2805\n");
        stimulus(simulator, "    RA0 <= '1';\n    RA1 <= '1';\n    RE0 <= '1';\n");
        steps(10);
        // at reset PCFG = 0000: AN0-AN7 analog, read as 0
        assertEquals(0, reg(0x20));
        assertEquals(0x03, reg(0x21));
        assertEquals(0x01, reg(0x22));
    }

    @Test
    void adcConvertsOnAFractionalRcOscillatorFrequency() throws Exception {
        // The program of adcConvertsTheVoltageOfAN0 with ADCON0 = 0xC1 (the RC clock), the RC
        // oscillator set to 31.25 kHz
        String out = commandLine(":10000000831680309F008312C1309F0000000000E3\n:0C001000000000001F151F190B280D2810\n",
                "set oscillator.rcfrequency 31.25\nprogram %HEX%\nruncycles 2000\nx /r 0x1F\nquit\n");
        assertFalse(out.contains("W0001"), out);
        // ADCON0: GO cleared, the conversion done
        assertTrue(out.contains("000000c1"), out);
    }

    @Test
    void adcSubtractsVrefMinus() throws Exception {
        // as adcConvertsTheVoltageOfAN0 with ADCON1 = 0x88 (PCFG 8: AN3 = VREF+, AN2 = VREF-)
        Simulator simulator = start(":10000000831688309F00831241309F00000000005B\n:0C001000000000001F151F190B280D2810\n");
        stimulus(simulator, "    wait for 2 ic;\n    AN0 <= 3000 mv;\n    AN2 <= 1000 mv;\n    AN3 <= 5000 mv;\n");
        steps(40);
        // (3 V - 1 V) / (5 V - 1 V) of 1024
        assertEquals(0x02, reg(0x1E));
        assertEquals(0x00, reg(0x9E));
    }

    @Test
    void adcHoldsAFullScaleInputAtTheMaximumCode() throws Exception {
        // the program of adcConvertsTheVoltageOfAN0 with AN0 at VDD
        Simulator simulator = start(":10000000831680309F00831241309F000000000063\n:0C001000000000001F151F190B280D2810\n");
        stimulus(simulator, "    wait for 2 ic;\n    AN0 <= 5000 mv;\n");
        steps(40);
        assertEquals(0x03, reg(0x1E));
        assertEquals(0xFF, reg(0x9E));
    }

    @Test
    void adcReadsAnInputBelowVrefMinusAsZero() throws Exception {
        // the program of adcSubtractsVrefMinus with AN0 below VREF-
        Simulator simulator = start(":10000000831688309F00831241309F00000000005B\n:0C001000000000001F151F190B280D2810\n");
        stimulus(simulator, "    wait for 2 ic;\n    AN0 <= 500 mv;\n    AN2 <= 1000 mv;\n    AN3 <= 5000 mv;\n");
        steps(40);
        assertEquals(0x00, reg(0x1E));
        assertEquals(0x00, reg(0x9E));
    }
}
