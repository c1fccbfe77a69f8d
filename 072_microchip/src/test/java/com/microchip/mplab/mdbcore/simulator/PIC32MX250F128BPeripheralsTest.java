package com.microchip.mplab.mdbcore.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.CommandInterpreter;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerEntry;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AnalyzerDataInterface;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;
import com.microchip.mplab.mdbcore.simulator.pic32.instructions.InstructionMIPS32;
import com.microchip.mplab.nbide.simdisplays.analyzer.Chart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * The peripherals of pic32.per on the simulated PIC32MX250F128B, run by the debugger command
 * line's interpreter and its CmdDebugger (from a command file, or command by command): HEX
 * programs in boot flash (physical 0x1FC00000, virtual 0xBFC00000), run for a number of cycles.
 */
public class PIC32MX250F128BPeripheralsTest {

    private static final String DFPS = "com.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs";

    /** What the commands print after the program is loaded, words split at white space. */
    static String[] run(File dir, String hexText, String commands) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "p.hex");
        Files.writeString(hex.toPath(), hexText);
        File file = new File(dir, "cmds.txt");
        Files.writeString(file.toPath(), "device PIC32MX250F128B\nhwtool sim\nprogram " + hex.getPath() + "\n" + commands + "quit\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            assertEquals(0, new CommandInterpreter().ProcessCommandFile(file.getPath()));
        } finally {
            System.setOut(old);
        }
        String out = bytes.toString();
        assertTrue(out.contains("Program succeeded."), out);
        return out.substring(out.indexOf("Program succeeded.") + 18).trim().split("\\s+");
    }

    /** A command line session with TRISB = 0; LATB = 0x80; b . loaded. */
    static CommandInterpreter latbSession(File dir) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "p.hex");
        Files.writeString(hex.toPath(), ":020000041FC01B\n:1000000088BF0A3C106140AD80000934306149ADC1\n"
                + ":08001000FFFF001000000000DA\n:00000001FF\n");
        CommandInterpreter cli = new CommandInterpreter();
        for (String command : new String[] {"device PIC32MX250F128B", "hwtool sim", "program " + hex.getPath()}) {
            cli.runCommand(command);
        }
        return cli;
    }

    @Test
    void timer1PeriodInterruptEntersItsVectorAndReturnsWhileTheCoreTimerCounts(@TempDir File dir) throws Exception {
        // EBASE 0xBFC00000, vector spacing 0x20, Cause.IV, Status 0, INTCON.MVEC, IPC1.T1IP 7,
        // IEC0.T1IE, PR1 50, T1CON.ON, ei; the main loop stores CP0 Count at 0xA0000004. The ISR at
        // vector 4 (0xBFC00280) counts itself at 0xA0000000, clears IFS0.T1IF and returns (eret).
        String[] out = run(dir, ":020000041FC01B\n:10000000C0BF083C01788840200008340160884067\n"
                + ":100010008000083C006888400060804088BF083C41\n:1000200000100934001009AD1C000934A01009ADFE\n"
                + ":1000300010000934601009AD80BF0A3C3200093459\n:10004000200649AD00800934000649AD00A00C3CF3\n"
                + ":100050002060604100480B4004008BADFDFF0010A4\n:04006000000000009C\n"
                + ":1002800000008D8D0100AD2500008DAD10000934FA\n:0C029000341009AD18000042000000000E\n:00000001FF\n",
                "runcycles 1000\nx /r 0xA0000000\nx /r 0xA0000004\n");
        // ISR entries, then the core timer's count (half the cycles)
        assertTrue(Long.parseLong(out[0], 16) > 1 && Long.parseLong(out[1], 16) > 0x100, String.join(" ", out));
    }

    @Test
    void portBPinFollowsLatBOnceTrisBMakesItAnOutput(@TempDir File dir) throws Exception {
        // TRISB = 0; LATB = 0x80 (RB7), seen as the logic analyzer's channel RB7 sees it (its
        // capabilities are read from the device pack, as the host reads them)
        System.setProperty("packslib.packsfolder", "packs");
        System.setProperty(DFPS, "true");
        List<Double> levels = new ArrayList<>();
        try {
            CommandInterpreter cli = latbSession(dir);
            Chart chart = new Chart();
            chart.addDigitalPinChannel("RB7");
            AnalyzerRequest request = new AnalyzerRequest();
            request.setDigitalPins(chart.getChannelPinAndBusPinNames());
            AnalyzerDataInterface analyzer = cli.getCmdDebugger().getAssembly().getLookup().lookup(AnalyzerDataInterface.class);
            assertEquals(StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR, analyzer.submitAnalyzerRequest(request, chart));
            cli.runCommand("runcycles 10");
            cli.runCommand("quit");
            for (AnalyzerEntry entry : chart.getRawSimData()) {
                double level = chart.getChannels().get(0).getChannelValue(entry);
                if (levels.isEmpty() || levels.get(levels.size() - 1) != level) {
                    levels.add(level);
                }
            }
        } finally {
            System.clearProperty(DFPS);
        }
        assertEquals(List.of(0.0, 1.0), levels);
    }

    @Test
    void runsOnItsOwnMemoriesWhenAnotherSimulatorComesUpMeanwhile(@TempDir File dir) throws Exception {
        // the host's Logic Analyzer brings up the simulator of every open project (here a
        // PIC18F4520 one) while a PIC32 session is halted; the PIC32 core then still fetches its
        // program and does not run off into the exception vector 0x180
        CommandInterpreter cli = latbSession(dir);
        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        Assembly other = factory.Create("PIC18F4520");
        try {
            assertNotNull(other.getLookup().lookup(Simulator.class));
            cli.runCommand("runcycles 10");
            assertEquals(0xBFC00010L, cli.getCmdDebugger().getPC() & ~4L);
        } finally {
            factory.Destroy(other);
            cli.runCommand("quit");
        }
    }

    @Test
    void uart1OutputReachesItsWindow(@TempDir File dir) throws Exception {
        // U1MODE.ON, U1STA.UTXEN, U1TXREG 'H' and 'i'; the command line prints the window's text,
        // then U1STA: TRMT, RIDLE and UTXEN
        String[] out = run(dir, ":020000041FC01B\n:1000000080BF083C00800934006009AD0004093459\n"
                + ":10001000106009AD48000934206009AD6900093459\n:0C002000206009ADFFFF00100000000090\n:00000001FF\n",
                "runcycles 1000\nx /m 0xBF806010\n");
        assertEquals("Hi00000510", out[0]);
    }

    @Test
    void mips16eRestoreReloadsWhatSaveStoredAndPopsItsFrame(@TempDir File dir) throws Exception {
        // sp 0xA0001000, s0 0x11, s1 0x22; jalx to MIPS16e code at 0xBFC00100: extended save
        // $ra,$s0,$s1,32; li $s0,0; li $s1,0; extended restore $ra,$s0,$s1,32; jr $ra. Back in MIPS32
        // it stores sp, s0 and s1 at 0xA0000000.
        String[] out = run(dir, ":020000041FC01B\n:1000000000A01D3C0010BD3700A0043C11001024CE\n"
                + ":10001000220011244000F0770000000000009DAC99\n:10002000040090AC080091ACFFFF0010000000003D\n"
                + ":1001000000F0F4640068006900F0746420E80065A1\n:00000001FF\n",
                "runcycles 200\nx /r 0xA0000000\nx /r 0xA0000004\nx /r 0xA0000008\n");
        assertEquals("a0001000 00000011 00000022", String.join(" ", List.of(out).subList(0, 3)));
    }

    @Test
    void dspMultipliesAndSubtractionsRoundAndSaturateTheirResults(@TempDir File dir) throws Exception {
        // Status.MX (DSP on); mulq_s.w and mulq_rs.w of 0x40000001 and 0x60000000; muleu_s.ph.qbl
        // of 0x02FF0000 and 0x00030101; subqh_r.w of 0x00030101 and 0; subu_s.ph of 0x02FF0000 and
        // 0x00030101; the results stored in turn from 0xA0000000
        String[] out = run(dir, ":020000041FC01B\n:10000000006002400001033C251043000060824074\n"
                + ":10001000C000000000A0083C00400B3C01006B3514\n:1000200000600C3C986D6C7D00000DADD86D6C7D52\n"
                + ":1000300004000DADFF020B3C03000C3C01018C35AC\n:1000400090696C7D08000DADD86C807D0C000DAD05\n"
                + ":10005000506B6C7D10000DADFFFF00100000000024\n:00000001FF\n",
                "runcycles 100\nx /r 0xA0000000\nx /r 0xA0000004\nx /r 0xA0000008\nx /r 0xA000000C\nx /r 0xA0000010\n");
        assertEquals("30000000 30000001 0006ffff 00018081 02fc0000", String.join(" ", List.of(out).subList(0, 5)));
    }

    @Test
    void dspDotProductAddsToTheWholeAccumulator(@TempDir File dir) throws Exception {
        // ac0 HI 1, LO 2; a dot product of zeros adds 0 to it, another takes 0 from it
        CommandInterpreter cli = latbSession(dir);
        try {
            Simulator simulator = cli.getCmdDebugger().getAssembly().getLookup().lookup(Simulator.class);
            DSP dsp = ((PIC32Processor) simulator.getDataStore().getProcessor()).getDSP();
            dsp.setACValue(0, 0x100000002L);
            dsp.DP_SA_L_Q15(0, 0, 0);
            dsp.DPSQX_S_W_PH(0, 0, 0);
            assertEquals(0x100000002L, dsp.getACValue(0));
        } finally {
            cli.runCommand("quit");
        }
    }

    @Test
    void multiCycleInstructionStalledAtItsLoadRunsOnTheNextCall(@TempDir File dir) throws Exception {
        // an instruction of 3 cycles whose first load stalls: 3 calls, then 1 more once the stall ends
        CommandInterpreter cli = latbSession(dir);
        try {
            Simulator simulator = cli.getCmdDebugger().getAssembly().getLookup().lookup(Simulator.class);
            DisAsm.Instruction nop = new DisAsm.Instruction();
            nop.opcode = "NOP";
            nop.instruction = "NOP";
            nop.inc = 4;
            int[] loads = {0};
            InstructionMIPS32 instruction = new InstructionMIPS32(simulator.getDataStore().new InstDesc(nop)) {
                {
                    instructionCyclesNeeded = 3;
                }

                @Override
                protected boolean LoadAluOrMDU() {
                    return ++loads[0] > 1;
                }
            };
            int calls = 0;
            while (!instruction.getCompleted() && calls < 10) {
                instruction.execute(0);
                calls++;
            }
            assertEquals(4, calls);
        } finally {
            cli.runCommand("quit");
        }
    }

    @Test
    void watchdogResetsTheDeviceWithRconWdtoAndHaltsAtItsEventBreakpoint(@TempDir File dir) throws Exception {
        // DEVCFG1: FWDTEN on, WDTPS 1:1 (1 ms); the program counts its starts at 0xA0000000, then b .
        String[] out = run(dir, ":020000041FC01B\n:1000000000A0083C0000098D01002925000009AD71\n"
                + ":08001000FFFF001000000000DA\n:020000041FC01B\n:040BF800FFFFE0FF1C\n:00000001FF\n",
                "runcycles 10000\nx /r 0xA0000000\nx /m 0xBF80F600\n");
        assertTrue(Long.parseLong(out[0], 16) >= 2, String.join(" ", out));
        assertEquals(0x10, Long.parseLong(out[1], 16) & 0x10); // RCON.WDTO
        CommandInterpreter cli = new CommandInterpreter();
        for (String command : new String[] {"device PIC32MX250F128B", "hwtool sim", "program " + dir + "/p.hex"}) {
            cli.runCommand(command);
        }
        CmdDebugger dbg = cli.getCmdDebugger();
        ControlPointMediator cpm = dbg.getAssembly().getLookup().lookup(ControlPointMediator.class);
        WritableControlPointStore wcps = cpm.getWritableControlPointStore();
        WritableControlPoint wcp = wcps.getNewControlPoint();
        wcp.setBreakType(ControlPoint.BreakType.OTHER);
        wcp.setBreakOnWatchdog(true);
        wcp.setEnabled(true);
        cpm.commitAndReleaseWritableControlPointStore(wcps);
        dbg.run();
        for (int i = 0; i < 100 && dbg.getTargetState() != ToolEvent.EVENTS.HALT; i++) {
            Thread.sleep(50);
        }
        assertEquals(ToolEvent.EVENTS.HALT, dbg.getTargetState());
        cli.runCommand("quit");
    }

    @Test
    void int0FallingEdgeOnRb7SetsIfs0Int0if(@TempDir File dir) throws Exception {
        // b . ; the stimulus raises RB7/INT0 10 cycles in and lowers it 10 later (INTCON.INT0EP 0: falling edge)
        File scl = new File(dir, "int0.scl");
        Files.writeString(scl.toPath(), "testbench for \"pic32mx250f128b\" is\nbegin\n  process is\n  begin\n"
                + "    wait for 10 ic;\n    RB7 <= '1';\n    wait for 10 ic;\n    RB7 <= '0';\n    wait;\n  end process;\nend testbench;\n");
        String[] out = run(dir, ":020000041FC01B\n:08000000FFFF001000000000EA\n:00000001FF\n",
                "stim " + scl.getPath() + "\nruncycles 15\nx /m 0xBF881030\nruncycles 30\nx /m 0xBF881030\n");
        assertEquals("00000000 00000008", out[0] + " " + out[1]); // IFS0.INT0IF only after the falling edge
    }

    @Test
    void timer2PeriodMatchAndTimer45As32BitPairFlagTheirInterrupts(@TempDir File dir) throws Exception {
        // PR2 50, T2CON.ON; TMR4 0xFFF0, PR4 0, PR5 1, T4CON.T32|ON (period 0x10000 across TMR4:TMR5), b .
        String[] out = run(dir, ":020000041FC01B\n:1000000080BF083C32000934200809AD0080093463\n"
                + ":10001000000809ADF0FF0934100C09AD200C00AD4B\n:1000200001000934200E09AD08800934000C09AD27\n"
                + ":08003000FFFF001000000000BA\n:00000001FF\n",
                "runcycles 40\nx /m 0xBF881030\nruncycles 200\nx /m 0xBF881030\n");
        // IFS0: T5IF once the pair passes 0xFFFF to its period; T2IF after 50 more cycles
        assertEquals("01000000 01000200", out[0] + " " + out[1]);
    }

    @Test
    void tmr5WriteReplacesTheHighHalfOfTheTimer45Pair(@TempDir File dir) throws Exception {
        // T4CON.T32 (the pair off); TMR4 = 0x00010000 (the pair's 32 bits); TMR5 = 0; b .
        String[] out = run(dir, ":020000041FC01B\n:1000000080BF083C08000934000C09AD0100093C20\n"
                + ":10001000100C09AD100E00ADFFFF00100000000035\n:00000001FF\n",
                "runcycles 40\nx /m 0xBF800C10\nx /m 0xBF800E10\n");
        assertEquals("00000000 00000000", out[0] + " " + out[1]); // TMR4:TMR5 is 0, no old high half kept
    }

    @Test
    void ppsMapsInt1ToRb0WhileUart1Writes(@TempDir File dir) throws Exception {
        // INT1R = 2 (RPB0), RPB7R = 1 (U1TX); U1MODE.ON, U1STA.UTXEN, U1TXREG 'U', b .; the stimulus
        // raises RB0 and lowers it (INT1 on its falling edge)
        File scl = new File(dir, "int1.scl");
        Files.writeString(scl.toPath(), "testbench for \"pic32mx250f128b\" is\nbegin\n  process is\n  begin\n"
                + "    wait for 20 ic;\n    RB0 <= '1';\n    wait for 10 ic;\n    RB0 <= '0';\n    wait;\n  end process;\nend testbench;\n");
        String[] out = run(dir, ":020000041FC01B\n:1000000081BF083C0200093404FA09AD010009343B\n"
                + ":1000100048FB09AD80BF083C00800934006009AD91\n:1000200000040934106009AD55000934206009ADA1\n"
                + ":08003000FFFF001000000000BA\n:00000001FF\n",
                "stim " + scl.getPath() + "\nruncycles 2000\nx /m 0xBF881030\n");
        assertEquals("U00000100", out[0]); // the UART window's text, then IFS0.INT1IF
    }

    @Test
    void changeOnRb5SetsIfs1CnbifAndCnstatb(@TempDir File dir) throws Exception {
        // CNCONB.ON, CNENB.CNIEB5, b .; the stimulus raises RB5 and lowers it
        File scl = new File(dir, "cn.scl");
        Files.writeString(scl.toPath(), "testbench for \"pic32mx250f128b\" is\nbegin\n  process is\n  begin\n"
                + "    wait for 20 ic;\n    RB5 <= '1';\n    wait;\n  end process;\nend testbench;\n");
        String[] out = run(dir, ":020000041FC01B\n:1000000088BF083C00800934406109AD20000934F4\n"
                + ":0C001000506109ADFFFF0010000000006F\n:00000001FF\n",
                "stim " + scl.getPath() + "\nruncycles 60\nx /m 0xBF881040\nx /m 0xBF886180\n");
        assertEquals("00004000 00000020", out[0] + " " + out[1]); // IFS1.CNBIF, CNSTATB bit 5
    }

    @Test
    void inputCapture1TakesAnRb2EdgeAndOutputCompare1TogglesRb7(@TempDir File dir) throws Exception {
        // IC1R = 4 (RPB2), RPB7R = 5 (OC1); PR2 100, OC1R 50, OC1CON ON|OCM 3 (toggle on match),
        // IC1CON ON|ICTMR|ICM 3 (every rising edge, Timer2), T2CON.ON, b .; the stimulus raises RB2
        File scl = new File(dir, "ic.scl");
        Files.writeString(scl.toPath(), "testbench for \"pic32mx250f128b\" is\nbegin\n  process is\n  begin\n"
                + "    wait for 60 ic;\n    RB2 <= '1';\n    wait;\n  end process;\nend testbench;\n");
        String[] out = run(dir, ":020000041FC01B\n:1000000081BF083C0400093428FA09AD0500093411\n"
                + ":1000100048FB09AD80BF083C64000934200809ADE5\n:1000200032000934103009AD03800934003009ADC5\n"
                + ":1000300083800934002009AD00800934000809AD2F\n:08004000FFFF001000000000AA\n:00000001FF\n",
                "stim " + scl.getPath() + "\nruncycles 200\nx /m 0xBF881030\nx /m 0xBF802000\n");
        // IFS0: T2IF, OC1IF, IC1IF, and INT0IF from OC1's second toggle (falling) on RB7, which is INT0;
        // IC1CON.ICBNE: a capture waits in the buffer
        assertEquals("000002c8 0000808b", out[0] + " " + out[1]);
    }

    @Test
    void uart1ReceivesAStimulusPacket(@TempDir File dir) throws Exception {
        // U1MODE.ON, U1STA.URXEN|UTXEN; loop: wait for URXDA, store U1RXREG at 0xA0000000 on; the
        // stimulus puts the packet "48 69" (hex bytes) into U1RXREG 100 cycles in
        File in = new File(dir, "in.txt");
        Files.writeString(in.toPath(), "48 69\n");
        File scl = new File(dir, "rx.scl");
        Files.writeString(scl.toPath(), "testbench for \"pic32mx250f128b\" is\nbegin\n  process is\n"
                + "    file f : text;\n    variable status : file_open_status;\n    variable l : line;\n  begin\n"
                + "    file_open(status, f, \"" + in.getPath() + "\", read_mode);\n    readline(f, l);\n"
                + "    wait for 100 ic;\n    packetin(l, U1RXREG, false);\n    wait;\n  end process;\nend testbench;\n");
        String[] out = run(dir, ":020000041FC01B\n:1000000080BF083C00800934006009AD0014093449\n"
                + ":10001000106009AD00A00A3C1060098D0100293173\n:10002000FDFF2011000000003060098D000049AD87\n"
                + ":0C00300004004A25F8FF0010000000004A\n:00000001FF\n",
                "stim " + scl.getPath() + "\nruncycles 5000\nx /r 0xA0000000\nx /r 0xA0000004\n");
        assertEquals("00000048 00000069", out[0] + " " + out[1]);
    }

    @Test
    void uart1OverrunKeepsTheCharacterOfItsShiftRegisterOnce(@TempDir File dir) throws Exception {
        // As uart1ReceivesAStimulusPacket, but a delay loop of 4096 turns before the first read
        // lets six bytes arrive: four fill the FIFO, the fifth waits in the shift register and
        // sets OERR, the sixth is lost.
        File in = new File(dir, "in.txt");
        Files.writeString(in.toPath(), "41 42 43 44 45 46\n");
        File scl = new File(dir, "rx.scl");
        Files.writeString(scl.toPath(), "testbench for \"pic32mx250f128b\" is\nbegin\n  process is\n"
                + "    file f : text;\n    variable status : file_open_status;\n    variable l : line;\n  begin\n"
                + "    file_open(status, f, \"" + in.getPath() + "\", read_mode);\n    readline(f, l);\n"
                + "    wait for 100 ic;\n    packetin(l, U1RXREG, false);\n    wait;\n  end process;\nend testbench;\n");
        String[] out = run(dir, ":020000041FC01B\n:1000000080BF083C00800934006009AD0014093449\n"
                + ":10001000106009AD00A00A3C00100B34FFFF6B25F7\n:10002000FEFF6015000000001060098D01002931FD\n"
                + ":10003000FDFF2011000000003060098D000049AD77\n:0C00400004004A25F8FF0010000000003A\n:00000001FF\n",
                "stim " + scl.getPath() + "\nruncycles 30000\nx /r 0xA0000000\nx /r 0xA0000004\nx /r 0xA0000008\n"
                + "x /r 0xA000000C\nx /r 0xA0000010\nx /r 0xA0000014\n");
        // the five kept bytes are read once each; no sixth, stale one follows
        assertEquals("00000041 00000042 00000043 00000044 00000045 00000000", String.join(" ", List.of(out).subList(0, 6)));
    }

    @Test
    void byteStoresToLatbSetClrAndInvChangeOnlyTheAddressedByte(@TempDir File dir) throws Exception {
        // t1 = 0xFFFFFF0F; sb t1 to LATBSET byte 1, sb 0x03 to LATBCLR byte 1, sb 0x30 to LATBINV
        // byte 1, b .
        String[] out = run(dir, ":020000041FC01B\n:1000000088BF0B3C0FFF0924396169A10300093443\n"
                + ":10001000356169A1300009343D6169A1FFFF00101D\n:0400200000000000DC\n:00000001FF\n",
                "runcycles 100\nx /m 0xBF886130\n");
        assertEquals("00003c00", out[0]); // LATB: 0x0F00 set, 0x0300 cleared, 0x3000 toggled
    }

    @Test
    void lhuZeroExtendsAHalfwordWithBit15Set(@TempDir File dir) throws Exception {
        // sh 0x8001 at 0xA0000000, lhu it back, sw it at 0xA0000004, b .
        String[] out = run(dir, ":020000041FC01B\n:1000000000A0083C01800934000009A500000A9501\n"
                + ":0C00100004000AADFFFF0010000000001B\n:00000001FF\n", "runcycles 100\nx /r 0xA0000004\n");
        assertEquals("00008001", out[0]);
    }

    @Test
    void mips16JalrToAnEvenAddressGoesBackToMips32(@TempDir File dir) throws Exception {
        // v0 = 0xBFC00040; jr to the MIPS16 code at 0xBFC00031: jalr v0, nop; the MIPS32 code at
        // 0xBFC00040 stores 0x55 at 0xA0000000, b .
        String[] out = run(dir, ":020000041FC01B\n:10000000C0BF023C40004234C0BF083C310008354C\n"
                + ":1000100008000001000000000000000000000000D7\n:1000200000000000000000000000000000000000D0\n"
                + ":1000300040EA0065006500650065006500650065D3\n:1000400000A0083C55000934000009ADFFFF001076\n"
                + ":0400500000000000AC\n:00000001FF\n", "runcycles 100\nx /r 0xA0000000\n");
        assertEquals("00000055", out[0]);
    }
}
