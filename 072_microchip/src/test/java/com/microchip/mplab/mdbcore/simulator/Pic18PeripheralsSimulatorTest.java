package com.microchip.mplab.mdbcore.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.CommandInterpreter;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerEntry;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AnalyzerDataInterface;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.simulator.scl.RegisterInjectionDefault;
import com.microchip.mplab.nbide.simdisplays.analyzer.Chart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The peripherals of pic18.per on the simulated PIC18F4520, each group run through the
 * debugger command line's CmdDebugger on a program assembled with gpasm (its source in the
 * comment above each HEX).
 */
public class Pic18PeripheralsSimulatorTest {

    @TempDir
    File dir;

    /** props: simulator options, key and value in turn, set before the program is loaded */
    private CmdDebugger session(String hex, String... props) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File file = new File(dir, "p.hex");
        Files.writeString(file.toPath(), hex + ":00000001FF\n");
        CmdDebugger dbg = new CmdDebugger("PIC18F4520", null);
        SimulatorConnection.connect(dbg);
        if (props.length > 0) {
            Properties options = new Properties();
            for (int i = 0; i < props.length; i += 2) {
                options.setProperty(props[i], props[i + 1]);
            }
            dbg.SetToolProperties(options);
        }
        assertTrue(dbg.program(file.getPath()));
        return dbg;
    }

    private static void stimulus(CmdDebugger dbg, String steps) {
        Simulator sim = dbg.getAssembly().getLookup().lookup(Simulator.class);
        sim.getSCL().reset();
        sim.getSCL().append(new StringReader("testbench for \"pic18f4520\" is\nbegin\n  process is\n  begin\n"
                + steps + "    wait;\n  end process;\nend testbench;\n"));
    }

    private static int ram(CmdDebugger dbg, long address) {
        return dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, address, 1)[0] & 0xFF;
    }

    // goto main; 0x08: bra hisr; 0x18: bra lisr; hisr: incf 0x20; bcf TMR0IF; retfie FAST;
    // lisr: incf 0x21; bcf TMR0IF; retfie; main: clrf 0x20; clrf 0x21; [bsf RCON,IPEN;
    // bcf INTCON2,TMR0IP; bsf INTCON,GIEL;] T0CON = 0xC0 (8-bit, 1:2); bsf TMR0IE; bsf GIE; bra $
    private static final String T0_HEAD = ":0400000013EF00F00A\n:0200080008D01E\n:0800180003D0202AF29411002C\n";

    @Test
    void timer0InterruptEntersTheHighOrWithIpenTheLowPriorityVectorAndReturns() throws Exception {
        CmdDebugger dbg = session(T0_HEAD + ":10002000212AF2941000206A216AC00ED56EF28A4D\n:04003000F28EFFD776\n");
        dbg.RunCycles(3000);
        assertTrue(ram(dbg, 0x20) >= 2, "high priority ISR entries " + ram(dbg, 0x20));
        assertEquals(0, ram(dbg, 0x21));
        dbg.disconnect();

        dbg = session(T0_HEAD + ":10002000212AF2941000206AD08EF194F28C216A79\n:0A003000C00ED56EF28AF28EFFD7E3\n");
        dbg.RunCycles(3000);
        assertEquals(0, ram(dbg, 0x20));
        assertTrue(ram(dbg, 0x21) >= 2, "low priority ISR entries " + ram(dbg, 0x21));
        dbg.disconnect();
    }

    // T0CON = 0x48 (off, 8-bit, no prescaler); setf TMR0L; T0CON = 0x88 (on, 16-bit); nop x6;
    // movff TMR0L,0x20; movff TMR0H,0x21; movff INTCON,0x22; bra $
    @Test
    void timer0SwitchedTo16BitAt0xffCountsOnWithoutAnInterrupt() throws Exception {
        CmdDebugger dbg = session(":10000000480ED56ED668880ED56E00000000000040\n"
                + ":10001000000000000000D6CF20F0D7CF21F0F2CFB3\n:0400200022F0FFD7F4\n");
        dbg.RunCycles(20);
        assertEquals(0x01, ram(dbg, 0x21), "TMR0H");
        assertEquals(0, ram(dbg, 0x22) & 0x04, "INTCON.TMR0IF");
        dbg.disconnect();
    }

    // CONFIG WDT=ON, WDTPS=1; incf 0x22 (counts the starts); movff RCON,0x23; [clrwdt;] bra $
    private static final String WDT_CONFIG = ":020000040030CA\n:03000100071F01D5\n:020005008385F1\n:060008000FC00FE00F40E5\n";

    @Test
    void watchdogResetsClearsRconToAndHaltsAtItsEventBreakpointWhileClrwdtPreventsIt() throws Exception {
        CmdDebugger dbg = session(":0A000000222AD0CF23F00400FED71F\n" + WDT_CONFIG);
        dbg.RunCycles(20000);
        assertEquals(1, ram(dbg, 0x22));
        dbg.disconnect();

        dbg = session(":08000000222AD0CF23F0FFD724\n" + WDT_CONFIG);
        dbg.RunCycles(20000);
        assertTrue(ram(dbg, 0x22) >= 2, "starts " + ram(dbg, 0x22));
        assertEquals(0, ram(dbg, 0x23) & 0x08, "RCON.TO after the watchdog reset");

        ControlPointMediator cpm = dbg.getAssembly().getLookup().lookup(ControlPointMediator.class);
        WritableControlPointStore wcps = cpm.getWritableControlPointStore();
        WritableControlPoint wcp = wcps.getNewControlPoint();
        wcp.setBreakType(ControlPoint.BreakType.OTHER);
        wcp.setBreakOnWatchdog(true);
        wcp.setEnabled(true);
        cpm.commitAndReleaseWritableControlPointStore(wcps);
        int starts = ram(dbg, 0x22);
        dbg.run();
        for (int i = 0; i < 100 && dbg.getTargetState() != ToolEvent.EVENTS.HALT; i++) {
            Thread.sleep(50);
        }
        assertEquals(ToolEvent.EVENTS.HALT, dbg.getTargetState());
        assertTrue(ram(dbg, 0x22) <= starts + 1, "starts " + ram(dbg, 0x22));
        dbg.disconnect();
    }

    private static final String DFPS = "com.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs";

    // goto main; 0x08: incf 0x20; bcf INT0IF; retfie FAST; main: ADCON1 = 0x0F (PORTB digital, as
    // it is analog after a reset with PBADEN on); clrf TRISB; LATB = 0x54;
    // movff PORTB,0x21; bcf INT0IF; bsf INT0IE; bsf GIE; bsf LATB,0 (RB0 rises); movff PORTB,0x22
    @Test
    void latbDrivesTheOutputPinsOfPortbWhichTheLogicAnalyzerRecordsAndARisingRb0TakesInt0() throws Exception {
        // as the host starts: the logic analyzer's capabilities come from the device pack's sdm
        System.setProperty(DFPS, "true");
        try {
            CmdDebugger dbg = session(":0400000007EF00F016\n:08000800202AF29211000F0EF4\n"
                    + ":10001000C16E936A540E8A6E81CF21F0F292F288FB\n:0A002000F28E8A8081CF22F0FFD714\n");
            Chart chart = new Chart();
            chart.addDigitalPinChannel("RB0");
            AnalyzerRequest ar = new AnalyzerRequest();
            ar.setDigitalPins(chart.getChannelPinAndBusPinNames());
            assertEquals(StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR, dbg.getAssembly().getLookup()
                    .lookup(AnalyzerDataInterface.class).submitAnalyzerRequest(ar, chart));
            for (int i = 0; i < 20; i++) {
                assertTrue(dbg.stepIn());
            }
            assertEquals(0x54, ram(dbg, 0x21));
            assertEquals(0x55, ram(dbg, 0x22));
            assertEquals(1, ram(dbg, 0x20));
            dbg.disconnect();
            double rb0 = -1;
            for (AnalyzerEntry entry : chart.getRawSimData()) {
                rb0 = chart.getChannels().get(0).getChannelValue(entry);
            }
            assertEquals(1.0, rb0);
        } finally {
            System.clearProperty(DFPS);
        }
    }

    // PR2 = 0x10; T2CON = 0x04 (TMR2ON); T1CON = 0x01; T3CON = 0x01; bra $
    @Test
    void timer2MatchingPr2SetsTmr2ifWhileTimer1And3Count() throws Exception {
        CmdDebugger dbg = session(":10000000100ECB6E040ECA6E010ECD6E010EB16ED7\n:02001000FFD718\n");
        dbg.RunCycles(60);
        assertEquals(0x02, ram(dbg, 0xF9E) & 0x02, "PIR1.TMR2IF");
        assertTrue(ram(dbg, 0xFCC) <= 0x10, "TMR2 " + ram(dbg, 0xFCC));
        assertTrue(ram(dbg, 0xFCE) > 0 && ram(dbg, 0xFB2) > 0);
        dbg.disconnect();
    }

    // T1CON = 0x01; CCP1CON = 0x05 (capture, every rising edge); bcf TRISC,2; nop x3;
    // bsf LATC,2 (RC2/CCP1 rises); movff CCPR1L,0x20; movff PIR1,0x21; bra $
    @Test
    void ccp1CapturesTimer1OnARisingEdge() throws Exception {
        CmdDebugger dbg = session(":10000000010ECD6E050EBD6E949400000000000040\n:0C0010008B84BECF20F09ECF21F0FFD7E4\n");
        dbg.RunCycles(40);
        assertTrue(ram(dbg, 0x20) > 0, "CCPR1L " + ram(dbg, 0x20));
        assertTrue(ram(dbg, 0xFCE) > ram(dbg, 0x20));
        assertEquals(0x04, ram(dbg, 0x21) & 0x04, "PIR1.CCP1IF");
        dbg.disconnect();
    }

    // ADCON1 = 0x0E (AN0); ADCON2 = 0xA9 (right justified); ADCON0 = 0x01; bsf GO;
    // wait: btfsc GO; bra wait; movff ADRESH,0x20; movff ADRESL,0x21; bra $ (with the option
    // periphADC1.altscl the stimulus samples, not the pin, are the results)
    @Test
    void adConversionLoadsTheStimulusSampleIntoAdres() throws Exception {
        CmdDebugger dbg = session(":100000000E0EC16EA90EC06E010EC26EC282C2B2C9\n:0C001000FED7C4CF20F0C3CF21F0FFD7F3\n",
                "periphADC1.altscl", "true");
        File samples = new File(dir, "adc.txt");
        Files.writeString(samples.toPath(), "155\n");
        Simulator sim = dbg.getAssembly().getLookup().lookup(Simulator.class);
        sim.getSCL().reset();
        sim.getSCL().append(new StringReader("testbench for \"pic18f4520\" is\nbegin\n  process is\n  begin\n"
                + "    accessin(\"" + samples.getPath() + "\", hex_mode, ADRESL, true);\n    wait;\n"
                + "  end process;\nend testbench;\n"));
        dbg.RunCycles(300);
        assertEquals(0x01, ram(dbg, 0x20));
        assertEquals(0x55, ram(dbg, 0x21));
        assertEquals(0x40, ram(dbg, 0xF9E) & 0x40, "PIR1.ADIF");
        dbg.disconnect();
    }

    // SPBRG = 0x19; TXSTA = 0x24 (TXEN, BRGH); bsf RCSTA,SPEN; TXREG = 'H';
    // w1: btfss PIR1,TXIF; bra w1; TXREG = 'i'; bra $ (run by the command line's interpreter, whose
    // message listener prints the UART's output window text)
    @Test
    void bytesWrittenToTxregReachTheUartOutput() throws Exception {
        String out = commandLineOutput(":10000000190EAF6E240EAC6EAB8E480EAD6E9EA870\n:08001000FED7690EAD6EFFD7AB\n:00000001FF\n", 2000);
        assertTrue(out.contains("Hi"), out);
    }

    // SPBRG = 0x19; TXSTA = 0x24 (TXEN, BRGH); bsf RCSTA,SPEN; TXREG = 'A', 'B', 'C', 'D' at once;
    // bra $ ('A' shifts out, 'B' waits in TXREG, 'C' and 'D' overflow and are dropped)
    @Test
    void txregWritesPastTheBufferAreDroppedAndTheWaitingByteIsSentOnce() throws Exception {
        String all = commandLineOutput(":10000000190EAF6E240EAC6EAB8E410EAD6E420E6D\n:0C001000AD6E430EAD6E440EAD6EFFD71A\n:00000001FF\n", 3000);
        String out = all.replaceAll("UART-W0001: Transmit buffer overflow: \\s*", "");
        assertEquals("AB", out.substring(out.indexOf("Program succeeded.") + 18).trim(), all);
    }

    /** What the command line prints for a HEX program run on PIC18F4520 for some cycles. */
    private String commandLineOutput(String hexRecords, int cycles) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "tx.hex");
        Files.writeString(hex.toPath(), hexRecords);
        File cmds = new File(dir, "cmds.txt");
        Files.writeString(cmds.toPath(), "device PIC18F4520\nhwtool sim\nprogram " + hex.getPath() + "\nruncycles " + cycles + "\nquit\n");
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

    // SPBRG = 9; bsf BRG16; TXSTA = 0x24 (TXEN, BRGH); bsf SPEN; clrf 0x20; TXREG = 'A'; nop x2;
    // loop: incf 0x20; btfss TRMT; bra loop; bra $ (a 10-bit frame of 10 cycles a bit, 4 a loop)
    @Test
    void aBrg16FrameTakesTenBitTimes() throws Exception {
        CmdDebugger dbg = session(":10000000090EAF6EB886240EAC6EAB8E206A410E20\n:0E001000AD6E00000000202AACA2FDD7FFD785\n");
        dbg.RunCycles(600);
        assertTrue(ram(dbg, 0x20) > 20 && ram(dbg, 0x20) < 30, "loops " + ram(dbg, 0x20));
        dbg.disconnect();
    }

    // EEADR = 0x10; EEDATA = 0xA5; EEPGD = CFGS = 0; WREN; EECON2 = 0x55, 0xAA; bsf WR;
    // wait: btfsc WR; bra wait; bcf WREN; clrf EEDATA; bsf RD; movff EEDATA,0x20; bra $
    @Test
    void eepromByteWrittenIsReadBack() throws Exception {
        CmdDebugger dbg = session(":10000000100EA96EA50EA86EA69EA69CA684550EDF\n"
                + ":10001000A76EAA0EA76EA682A6B2FED7A694A86A5D\n:08002000A680A8CF20F0FFD755\n");
        dbg.RunCycles(200);
        assertEquals(0xA5, ram(dbg, 0x20));
        assertEquals(0xA5, dbg.readMemory(CmdDebugger.MEMORY_TYPE.EE, 0xF00010L, 1)[0] & 0xFF);
        dbg.disconnect();
    }

    // EEADR = 0x10; EEPGD = CFGS = 0; bsf RD; movff EEDATA,0x20; incf EEADR; bsf RD (no EECON1
    // write with RD clear in between); movff EEDATA,0x21; bra $ (EEPROM 0x10, 0x11 = 0x5A, 0xC3)
    @Test
    void eepromReadsBackToBack() throws Exception {
        CmdDebugger dbg = session(":10000000100EA96EA69EA69CA680A8CF20F0A92AB5\n:08001000A680A8CF21F0FFD764\n"
                + ":0200000400F00A\n:020010005AC3D1\n");
        dbg.RunCycles(40);
        assertEquals(0x5A, ram(dbg, 0x20));
        assertEquals(0xC3, ram(dbg, 0x21));
        dbg.disconnect();
    }

    // CCPR1 = 0x0020; bcf TRISC,2; CCP1CON = 0x08 (compare, RC2 set on match); movff PORTC,0x20;
    // T1CON = 0x01; bra $ -- then PR2 = 0x3F; CCPR1L = 0x10 (25 %); bcf TRISC,2; CCP1CON = 0x0C
    // (PWM); T2CON = 0x04; loop: count RC2 high in 0x20, low in 0x21; bra loop
    @Test
    void ccp1CompareSetsRc2OnTheMatchAndItsPwmDrivesRc2AtTheDutyCycle() throws Exception {
        CmdDebugger dbg = session(":10000000BF6A200EBE6E9494080EBD6E82CF20F0A3\n:06001000010ECD6EFFD7CA\n");
        dbg.RunCycles(100);
        assertEquals(0, ram(dbg, 0x20) & 0x04);
        assertEquals(0x04, ram(dbg, 0xF82) & 0x04, "RC2 after the match");
        assertEquals(0x04, ram(dbg, 0xF9E) & 0x04, "PIR1.CCP1IF");
        dbg.disconnect();

        dbg = session(":100000003F0ECB6E100EBE6E94940C0EBD6E040EA1\n:10001000CA6E206A216A82B4202A82A4212AFBD7D0\n");
        dbg.RunCycles(700);
        double high = ram(dbg, 0x20);
        double duty = high / (high + ram(dbg, 0x21));
        assertTrue(duty > 0.2 && duty < 0.3, "duty " + duty);
        dbg.disconnect();
    }

    // goto main; 0x08: incf 0x20; bcf INT1IF; retfie FAST; 0x18: incf 0x21; bcf INT2IF; retfie;
    // main: ADCON1 = 0x0F; clrf TRISB; LATB = 0x04; bsf IPEN; bcf INTEDG2 (falling); bcf INT2IP
    // (low); clear INT1IF/INT2IF; bsf INT1IE; bsf INT2IE; bsf GIEL; bsf GIEH; bsf LATB,1 (RB1
    // rises); bcf LATB,2 (RB2 falls); bra $
    @Test
    void int1AndInt2TakeTheirPriorityVectorsOnTheirEdges() throws Exception {
        CmdDebugger dbg = session(":040000000FEF00F00E\n:06000800202AF090110017\n:08001800212AF0921000206A79\n"
                + ":10002000216A0F0EC16E936A040E8A6ED08EF1980B\n:10003000F09EF090F092F086F088F28CF28E8A8238\n"
                + ":040040008A94FFD7C8\n");
        dbg.RunCycles(100);
        assertEquals(1, ram(dbg, 0x20), "INT1 entries (high priority)");
        assertEquals(1, ram(dbg, 0x21), "INT2 entries (low priority)");
        dbg.disconnect();
    }

    // SPBRG = 0x19; TXSTA = 0x24; RCSTA = 0x90 (SPEN, CREN); twice: wait for RCIF, then
    // movff RCREG into 0x20, 0x21; bra $ (the bytes come from the UART1 input file option)
    @Test
    void theUartInputFileReachesRcreg() throws Exception {
        File input = new File(dir, "rx.txt");
        Files.writeString(input.toPath(), "41 42\n");
        CmdDebugger dbg = session(":10000000190EAF6E240EAC6E900EAB6E9EAAFED78C\n:0E001000AECF20F09EAAFED7AECF21F0FFD7D4\n",
                "uart1io.uartioenabled", "true", "uart1io.inputfile", input.getPath());
        dbg.RunCycles(2000);
        assertEquals(0x41, ram(dbg, 0x20));
        assertEquals(0x42, ram(dbg, 0x21));
        dbg.disconnect();
    }

    // the program of theUartInputFileReachesRcreg; an empty injection into RCREG, then 'A' and 'B'
    @Test
    void bytesInjectedAfterAnEmptyInjectionReachRcreg() throws Exception {
        CmdDebugger dbg = session(":10000000190EAF6E240EAC6E900EAB6E9EAAFED78C\n:0E001000AECF20F09EAAFED7AECF21F0FFD7D4\n");
        dbg.RunCycles(20);
        RegisterInjectionDefault rcreg = (RegisterInjectionDefault) dbg.getAssembly().getLookup().lookup(Simulator.class)
                .getSCL().getRegisterInjectionSet().getRegisterInjection("RCREG");
        rcreg.addValues(new ArrayList<>(), true);
        rcreg.addValues(new ArrayList<>(List.of(0x41L, 0x42L)), true);
        dbg.RunCycles(2000);
        assertEquals(0x41, ram(dbg, 0x20));
        assertEquals(0x42, ram(dbg, 0x21));
        dbg.disconnect();
    }

    // goto main; 0x08: incf 0x20; movf PORTB,w; bcf RBIF; retfie FAST; main: clrf 0x20;
    // ADCON1 = 0x0F; movf PORTB,w; bcf RBIF; bsf RBIE; bsf GIE; bra $
    @Test
    void anRb4ChangeTakesThePortbChangeInterruptWhileRb0DoesNot() throws Exception {
        CmdDebugger dbg = session(":0400000008EF00F015\n:08000800202A8150F290110042\n"
                + ":10001000206A0F0EC16E8150F290F286F28EFFD7E9\n");
        stimulus(dbg, "    wait for 20 ic;\n    RB4 <= '1';\n    wait for 20 ic;\n    RB0 <= '1';\n");
        dbg.RunCycles(100);
        assertEquals(1, ram(dbg, 0x20));
        dbg.disconnect();
    }

    // CONFIG PBADEN = OFF, MCLRE = OFF; movff ADCON1,0x20; nop x5; movff PORTB,0x21;
    // movff PORTE,0x22; bra $
    @Test
    void pbadenOffMakesPortbDigitalAtResetAndMclreOffMakesRe3AnInput() throws Exception {
        CmdDebugger dbg = session(":10000000C1CF20F00000000000000000000081CF00\n:0800100021F084CF22F0FFD79C\n"
                + ":020000040030CA\n:03000100071F1FB7\n:02000500018573\n:060008000FC00FE00F40E5\n");
        stimulus(dbg, "    wait for 2 ic;\n    RB1 <= '1';\n    MCLR <= '1';\n");
        dbg.RunCycles(30);
        assertEquals(0x0F, ram(dbg, 0x20), "ADCON1 at reset");
        assertEquals(0x02, ram(dbg, 0x21), "PORTB");
        assertEquals(0x08, ram(dbg, 0x22), "PORTE");
        dbg.disconnect();
    }

    // ADCON1 = 0x0E (AN0); ADCON2 = 0xA9; ADCON0 = 0x01; nop x4; bsf GO; wait for GO to clear;
    // movff ADRESH,0x20; movff ADRESL,0x21; bra $
    @Test
    void adConversionOfAn0AtHalfTheSupply() throws Exception {
        CmdDebugger dbg = session(":100000000E0EC16EA90EC06E010EC26E0000000081\n"
                + ":1000100000000000C282C2B2FED7C4CF20F0C3CF1E\n:0400200021F0FFD7F5\n");
        stimulus(dbg, "    wait for 2 ic;\n    AN0 <= 2500 mv;\n");
        dbg.RunCycles(400);
        assertEquals(0x200, ram(dbg, 0x20) << 8 | ram(dbg, 0x21));
        dbg.disconnect();
    }

    // CMCON = 0x02 (two independent comparators: C1 RA0 against RA3, C2 RA1 against RA2);
    // bcf PIR2,CMIF; bra $
    @Test
    void comparatorOutputsFollowTheirInputVoltagesAndSetCmif() throws Exception {
        CmdDebugger dbg = session(":08000000020EB46EA19CFFD7B3\n");
        stimulus(dbg, "    wait for 5 ic;\n    AN3 <= 3000 mv;\n    AN0 <= 1000 mv;\n    AN1 <= 2000 mv;\n");
        dbg.RunCycles(40);
        assertEquals(0x42, ram(dbg, 0xFB4), "CMCON: C1OUT set, C2OUT clear");
        assertEquals(0x40, ram(dbg, 0xFA1) & 0x40, "PIR2.CMIF");
        dbg.disconnect();
    }

    // the program of adConversionOfAn0AtHalfTheSupply with ADCON1 = 0x3B (VREF- AN2, VREF+ AN3)
    @Test
    void adConversionSubtractsVrefMinus() throws Exception {
        CmdDebugger dbg = session(":100000003B0EC16EA90EC06E010EC26E0000000054\n"
                + ":1000100000000000C282C2B2FED7C4CF20F0C3CF1E\n:0400200021F0FFD7F5\n");
        stimulus(dbg, "    wait for 2 ic;\n    AN0 <= 3000 mv;\n    AN2 <= 1000 mv;\n    AN3 <= 5000 mv;\n");
        dbg.RunCycles(400);
        // (3 V - 1 V) / (5 V - 1 V) of 1024
        assertEquals(0x200, ram(dbg, 0x20) << 8 | ram(dbg, 0x21));
        dbg.disconnect();
    }

    @Test
    void adConversionBelowVrefMinusReadsZero() throws Exception {
        // the program of adConversionSubtractsVrefMinus with AN0 below VREF-
        CmdDebugger dbg = session(":100000003B0EC16EA90EC06E010EC26E0000000054\n"
                + ":1000100000000000C282C2B2FED7C4CF20F0C3CF1E\n:0400200021F0FFD7F5\n");
        stimulus(dbg, "    wait for 2 ic;\n    AN0 <= 500 mv;\n    AN2 <= 1000 mv;\n    AN3 <= 5000 mv;\n");
        dbg.RunCycles(400);
        assertEquals(0, ram(dbg, 0x20) << 8 | ram(dbg, 0x21));
        dbg.disconnect();
    }

    // goto main; 0x08: movlw 0xAA; movwf POSTINC0; bcf INT0IF; retfie FAST; 0x18: movlw 0x55;
    // movwf POSTINC0; bcf TMR1IF; retfie; main: lfsr 0,0x20; bsf IPEN; bsf TMR1IE; bcf TMR1IP;
    // bsf TMR1IF; INTCON = 0xD2 (GIEH, GIEL, INT0IE, INT0IF: both pending at once); bra $
    @Test
    void aHighAndALowInterruptPendingTogetherRunTheHighRoutineFirst() throws Exception {
        CmdDebugger dbg = session(":0400000010EF00F00D\n:08000800AA0EEE6EF292110047\n:08001800550EEE6E9E901000E3\n"
                + ":1000200000EE20F0D08E9D809F909E80D20EF26ECA\n:02003000FFD7F8\n");
        dbg.RunCycles(100);
        assertEquals(0xAA, ram(dbg, 0x20), "first routine");
        assertEquals(0x55, ram(dbg, 0x21), "second routine");
        dbg.disconnect();
    }

    // CONFIG STVREN = OFF; 0x20 = 0; 0x22 = 0; 0x21 = 31; rcall rec; incf 0x22; bra $;
    // rec: decf 0x21; bz done; rcall rec; done: incf 0x20; return (31 nested calls fill the stack)
    @Test
    void thirtyOneNestedCallsReturnThroughEveryLevel() throws Exception {
        CmdDebugger dbg = session(":1000000002EF00F0206A226A1F0E216E02D8222A17\n:0C001000FFD7210601E0FDDF202A1200CE\n"
                + ":020000040030CA\n:03000100071F1FB7\n:020005008384F2\n:060008000FC00FE00F40E5\n");
        dbg.RunCycles(400);
        assertEquals(31, ram(dbg, 0x20), "returns");
        assertEquals(1, ram(dbg, 0x22), "back in main");
        dbg.disconnect();
    }
}
