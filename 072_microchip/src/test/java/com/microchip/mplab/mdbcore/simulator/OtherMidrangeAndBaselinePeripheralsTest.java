package com.microchip.mplab.mdbcore.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The peripherals of the baseline PIC10F200 and of the other mid-range devices on the simulator,
 * through the debugger command line's CmdDebugger: Timer0 counts, the watchdog resets (STATUS TO =
 * 0) unless CLRWDT runs, a port drives its pin, Timer0's interrupt enters the ISR.
 */
public class OtherMidrangeAndBaselinePeripheralsTest {

    // PIC10F200: option 0xD0 (T0CS = 0, PSA = 0, 1:2 on TMR0, so the watchdog runs at 18 ms);
    // GP0 an output through TRIS, GPIO = 1; then incf 0x10 in a loop. The configuration word
    // keeps WDTE on.
    static final String BASELINE = ":10000000D00C02000E0C0600010C2600B002060AFD\n:021FFE00EF0FE3\n:00000001FF\n";
    // the same with clrwdt in the loop
    static final String BASELINE_CLRWDT = ":10000000D00C02000E0C0600010C26000400B00209\n"
            + ":02001000060ADE\n:021FFE00EF0FE3\n:00000001FF\n";

    // PIC16F1829: goto main; at 4 the ISR incf 0x70, bcf INTCON,TMR0IF, retfie; main: OPTION_REG 0xD0
    // (Timer0 on the instruction clock, 1:2), TRISA bit 0 clear, LATA bit 0 set, INTCON = GIE |
    // TMR0IE, then a loop. WDTE off.
    static final String ENHANCED_TIMER0 = ":020000000728CF\n:08000800F00A0B1109002100B0\n"
            + ":10001000D030950021000C1022000C14A0308B0071\n:020020001028A6\n:020000040001F9\n:02000E00E43FCD\n:00000001FF\n";
    // PIC16F1829, WDTE on: WDTCON = SWDTEN with WDTPS 0 (1 ms), then incf 0x70 in a loop
    static final String ENHANCED_WDT = ":0A000000210097011714F00A0328ED\n:020000040001F9\n:02000E00FC3FB5\n:00000001FF\n";
    // the same with clrwdt in the loop
    static final String ENHANCED_WDT_CLRWDT = ":0C0000002100970117146400F00A032887\n:020000040001F9\n"
            + ":02000E00FC3FB5\n:00000001FF\n";
    // PIC16F1829, WDTE 2 (on while running, off in sleep): WDTCON = WDTPS 0 (1 ms), then sleep
    static final String ENHANCED_WDT_SLEEP = ":080000002100970163000328B1\n:020000040001F9\n:02000E00F43FBD\n:00000001FF\n";
    // PIC16F1829: PR2 = 0x10, T2CON = TMR2ON, then a loop
    static final String ENHANCED_TIMER2 = ":0C000000200010309B0004309C000528FC\n:020000040001F9\n:02000E00E43FCD\n:00000001FF\n";
    // PIC16F1829: TRISC bit 4 clear (MDOUT on RC4 an output), MDCON = MDEN | MDOE | MDOPOL | MDBIT
    // (the modulator on, MDBIT the source, both carriers VSS, the output inverted), then a loop
    static final String ENHANCED_DSM = ":0C00000021000E122700D1309C000528C2\n:020000040001F9\n:02000E00E43FCD\n:00000001FF\n";
    // PIC16F1619: TRISC bit 5 clear (CWG1A on RC5 an output), then in bank 13 CWG1OCON1 = OEA,
    // CWG1OCON0 = OVRA (A not steered: its override level 1), CWG1CON0 = EN with MODE 0 (steering)
    static final String ENHANCED_CWG = ":1000000021008E122D0001309800103095008030B4\n:040010009600092825\n"
            + ":020000040001F9\n:02000E00E43FCD\n:00000001FF\n";
    // PIC12F752 (mid-range), WDTE on: the ISR of ENHANCED_TIMER0 with T0IF; OPTION_REG 0xD8 (Timer0
    // on the instruction clock, the prescaler 1:1 on the watchdog), RA0 an output set, INTCON = GIE |
    // T0IE, a loop without clrwdt.
    static final String MIDRANGE = ":020000000728CF\n:08000800F00A0B110900831638\n"
            + ":10001000D8308100051083120514A0308B000F2802\n:02400E00FF3F72\n:00000001FF\n";

    static CmdDebugger start(File dir, String device, String hex) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File file = new File(dir, "prog.hex");
        Files.writeString(file.toPath(), hex);
        CmdDebugger dbg = new CmdDebugger(device, null);
        SimulatorConnection.connect(dbg);
        assertTrue(dbg.program(file.getPath()));
        return dbg;
    }

    static int ram(CmdDebugger dbg, long address) {
        return dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, address, 1)[0] & 0xFF;
    }

    static void runFor(CmdDebugger dbg, int ms) throws Exception {
        dbg.run();
        Thread.sleep(ms);
        dbg.halt();
    }

    static Simulator simulator(CmdDebugger dbg) {
        return dbg.getAssembly().getLookup().lookup(Simulator.class);
    }

    @Test
    void baselineTimer0CountsAndTheWatchdogResets(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC10F200", BASELINE);
        assertTrue(simulator(dbg).getDataStore().getProcessor().getPeripheralSet().HasPeripheral("TMR0"));
        for (int i = 0; i < 20; i++) {
            dbg.stepIn();
        }
        assertTrue(ram(dbg, 0x01) >= 5, "TMR0 " + ram(dbg, 0x01));
        assertEquals(0x10, ram(dbg, 0x03) & 0x10);
        runFor(dbg, 1500);
        assertEquals(0, ram(dbg, 0x03) & 0x10, "STATUS " + ram(dbg, 0x03));
        dbg.disconnect();
    }

    @Test
    void baselineClrwdtKeepsTheWatchdogOffAndGpioDrivesItsPin(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC10F200", BASELINE_CLRWDT);
        runFor(dbg, 1500);
        assertEquals(0x10, ram(dbg, 0x03) & 0x10, "STATUS " + ram(dbg, 0x03));
        PinSet pins = simulator(dbg).getDataStore().getProcessor().getPinSet();
        assertEquals(Pin.PinState.HIGH, pins.getPin("GP0").get());
        assertEquals(Pin.PinState.LOW, pins.getPin("GP1").get());
        dbg.disconnect();
    }

    @Test
    void eachOtherMidrangeDeviceStartsWithItsPeripherals(@TempDir File dir) throws Exception {
        for (String device : new String[] {"MCP19111", "PIC12F752", "PIC16F753", "PIC16F1619", "PIC16F1769", "PIC16F1829"}) {
            CmdDebugger dbg = start(dir, device, MIDRANGE);
            PeripheralSet set = simulator(dbg).getDataStore().getProcessor().getPeripheralSet();
            for (String id : new String[] {"TMR0", "TMR0I", "INTI", "WDT"}) {
                assertTrue(set.HasPeripheral(id), device + " " + id);
            }
            assertEquals(!device.startsWith("MCP"), set.HasPeripheral("PORTA"), device);
            assertEquals(device.equals("PIC12F752"), set.HasPeripheral("COG1"), device);
            assertEquals(device.equals("PIC16F1619"), set.HasPeripheral("CWG1"), device);
            assertEquals(device.equals("PIC16F1829"), set.HasPeripheral("DSM"), device);
            assertTrue(set.getFailedPeripherals().isEmpty(), device + " " + set.getFailedPeripherals());
            dbg.disconnect();
        }
    }

    @Test
    void enhancedMidrangeTimer0InterruptRunsAndLatDrivesThePin(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC16F1829", ENHANCED_TIMER0);
        runFor(dbg, 1000);
        assertTrue(ram(dbg, 0x70) > 0, "ISR count " + ram(dbg, 0x70));
        assertEquals(Pin.PinState.HIGH, simulator(dbg).getDataStore().getProcessor().getPinSet().getPin("RA0").get());
        dbg.disconnect();
    }

    @Test
    void enhancedMidrangeWatchdogResetsUnlessCleared(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC16F1829", ENHANCED_WDT);
        runFor(dbg, 1000);
        assertEquals(0, ram(dbg, 0x03) & 0x10, "STATUS " + ram(dbg, 0x03));
        dbg.disconnect();
        dbg = start(dir, "PIC16F1829", ENHANCED_WDT_CLRWDT);
        runFor(dbg, 1000);
        assertEquals(0x10, ram(dbg, 0x03) & 0x10, "STATUS " + ram(dbg, 0x03));
        dbg.disconnect();
    }

    @Test
    void enhancedMidrangeWatchdogWithWdte2StopsInSleep(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC16F1829", ENHANCED_WDT_SLEEP);
        runFor(dbg, 1000);
        // SLEEP set TO, and no watchdog time-out cleared it
        assertEquals(0x10, ram(dbg, 0x03) & 0x10, "STATUS " + ram(dbg, 0x03));
        dbg.disconnect();
    }

    @Test
    void midrangeTimer0InterruptRunsAndTheWatchdogResets(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC12F752", MIDRANGE);
        runFor(dbg, 1500);
        assertTrue(ram(dbg, 0x70) > 0, "ISR count " + ram(dbg, 0x70));
        assertEquals(0, ram(dbg, 0x03) & 0x10, "STATUS " + ram(dbg, 0x03));
        dbg.disconnect();
    }

    @Test
    void enhancedMidrangeTimer2SetsTmr2ifAtPr2(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC16F1829", ENHANCED_TIMER2);
        runFor(dbg, 500);
        assertTrue(ram(dbg, 0x1A) <= 0x10, "TMR2 " + ram(dbg, 0x1A));
        assertEquals(0x02, ram(dbg, 0x11) & 0x02, "PIR1 " + ram(dbg, 0x11));
        dbg.disconnect();
    }

    @Test
    void enhancedMidrangeDsmDrivesMdout(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC16F1829", ENHANCED_DSM);
        runFor(dbg, 300);
        assertEquals(0x08, ram(dbg, 0x39C) & 0x08, "MDCON " + ram(dbg, 0x39C));
        assertEquals(Pin.PinState.HIGH, simulator(dbg).getDataStore().getProcessor().getPinSet().getPin("MDOUT").get());
        dbg.disconnect();
    }

    @Test
    void enhancedMidrangeCwgDrivesItsOverrideLevel(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC16F1619", ENHANCED_CWG);
        runFor(dbg, 300);
        assertEquals(Pin.PinState.HIGH, simulator(dbg).getDataStore().getProcessor().getPinSet().getPin("CWG1A").get());
        dbg.disconnect();
    }

    @Test
    void baselineWatchdogRunsAtOneToOneWhileThePrescalerIsOnTimer0(@TempDir File dir) throws Exception {
        // BASELINE's option 0xD0 gives the prescaler to TMR0: the watchdog times out after about
        // 18 ms (18,000 cycles at 1 MHz), not 128 times that
        CmdDebugger dbg = start(dir, "PIC10F200", BASELINE);
        assertTrue(dbg.RunCycles(40000));
        assertEquals(0, ram(dbg, 0x03) & 0x10, "STATUS " + ram(dbg, 0x03));
        dbg.disconnect();
    }

    @Test
    void baselineCounterWrapsOnTheRisingEdgeOfT0cki(@TempDir File dir) throws Exception {
        // PIC10F200, WDTE off: option 0xE8 (T0CS = 1, rising edges of T0CKI, prescaler on the
        // watchdog); TMR0 = 0xFE; then a loop. T0CKI pulses high twice.
        CmdDebugger dbg = start(dir, "PIC10F200", ":0A000000E80C0200FE0C2100040AC7\n:021FFE00EB0FE7\n:00000001FF\n");
        simulator(dbg).getSCL().reset();
        simulator(dbg).getSCL().append(new StringReader("testbench for \"pic10f200\" is\nbegin\n  process is\n  begin\n"
                + "    wait for 10 ic;\n    T0CKI <= '1';\n    wait for 10 ic;\n    T0CKI <= '0';\n"
                + "    wait for 1000 ic;\n    T0CKI <= '1';\n    wait;\n  end process;\nend testbench;\n"));
        assertTrue(dbg.RunCycles(100));
        // the first rising edge counted 0xFE to 0xFF; the pin low again does not wrap it
        assertEquals(0xFF, ram(dbg, 0x01));
        assertTrue(dbg.RunCycles(2000));
        // the second rising edge wraps it
        assertEquals(0x00, ram(dbg, 0x01));
        dbg.disconnect();
    }

    @Test
    void baselineCyclesLeftByABreakpointRunOnTheNextStep(@TempDir File dir) throws Exception {
        // PIC10F200, WDTE off: goto 1; goto 2; goto 2, with a breakpoint at 1. The first goto's
        // second cycle is left when the breakpoint halts; the step over the second goto runs it
        // and its own two cycles.
        CmdDebugger dbg = start(dir, "PIC10F200", ":06000000010A020A020AD7\n:021FFE00EB0FE7\n:00000001FF\n");
        ControlPointMediator cpm = dbg.getAssembly().getLookup().lookup(ControlPointMediator.class);
        WritableControlPointStore store = cpm.getWritableControlPointStore();
        WritableControlPoint cp = store.getNewControlPoint();
        cp.setBreakType(ControlPoint.BreakType.PROGRAM);
        cp.setBreakAddress(1L);
        cp.setEnabled(true);
        cpm.commitAndReleaseWritableControlPointStore(store);
        dbg.run();
        for (int i = 0; i < 100 && dbg.getTargetState() != ToolEvent.EVENTS.HALT; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, dbg.getPC());
        Processor processor = simulator(dbg).getDataStore().getProcessor();
        long cycles = processor.getSimulationCycle();
        assertTrue(dbg.stepIn());
        assertEquals(cycles + 3, processor.getSimulationCycle());
        dbg.disconnect();
    }

    @Test
    void baselineReadBreakpointOnAValueHaltsWhenThatValueIsRead(@TempDir File dir) throws Exception {
        // PIC10F200, WDTE off: movlw 5; movwf 0x10; loop: incf 0x10,f; goto loop, watched for a
        // read of 7
        CmdDebugger dbg = start(dir, "PIC10F200", ":08000000050C3000B002020AF9\n:021FFE00EB0FE7\n:00000001FF\n");
        dbg.setBreakpoint(0x10, ControlPoint.BreakType.DATA, 0, dbg.new DataBreakpointProperties(
                ControlPoint.AccessType.READ, true, ControlPoint.DataWidth.WORD, 7));
        dbg.run();
        for (int i = 0; i < 100 && dbg.getTargetState() != ToolEvent.EVENTS.HALT; i++) {
            Thread.sleep(50);
        }
        assertEquals(ToolEvent.EVENTS.HALT, dbg.getTargetState());
        // the incf that read 7 wrote 8
        assertEquals(8, ram(dbg, 0x10));
        dbg.disconnect();
    }

    @Test
    void enhancedMidrangeReturnGoesWhereTheProgramWroteTosl(@TempDir File dir) throws Exception {
        // PIC16F1829: call sub; goto $; goto $; sub: movlb 31; movlw 2; movwf TOSL; return
        CmdDebugger dbg = start(dir, "PIC16F1829", ":0E0000000320012802283F000230EE00080015\n"
                + ":020000040001F9\n:02000E00E43FCD\n:00000001FF\n");
        for (int i = 0; i < 5; i++) {
            assertTrue(dbg.stepIn());
        }
        assertEquals(2, dbg.getPC());
        dbg.disconnect();
    }

    @Test
    void enhancedMidrangeDsmInvertsAHighCarrier(@TempDir File dir) throws Exception {
        // ENHANCED_DSM with MDCARH = 0x01 (MDCIN1 the high carrier) first; MDCIN1 is held high, so
        // the inverted output is low
        CmdDebugger dbg = start(dir, "PIC16F1829", ":1000000021000E12270001309F00D1309C000728EC\n"
                + ":020000040001F9\n:02000E00E43FCD\n:00000001FF\n");
        simulator(dbg).getSCL().reset();
        simulator(dbg).getSCL().append(new StringReader("testbench for \"pic16f1829\" is\nbegin\n  process is\n"
                + "  begin\n    MDCIN1 <= '1';\n    wait;\n  end process;\nend testbench;\n"));
        assertTrue(dbg.RunCycles(50));
        assertEquals(0, ram(dbg, 0x39C) & 0x08, "MDCON " + ram(dbg, 0x39C));
        assertEquals(Pin.PinState.LOW, simulator(dbg).getDataStore().getProcessor().getPinSet().getPin("MDOUT").get());
        dbg.disconnect();
    }

    // PIC16F1829: LATA bit 0 set while RA0 is an input, then TRISA bit 0 cleared, then a loop
    static final String ENHANCED_LAT_THEN_TRIS = ":0A00000022000C1421000C1004284B\n:020000040001F9\n"
            + ":02000E00E43FCD\n:00000001FF\n";

    @Test
    void enhancedMidrangePinMadeAnOutputTakesTheCurrentLat(@TempDir File dir) throws Exception {
        CmdDebugger dbg = start(dir, "PIC16F1829", ENHANCED_LAT_THEN_TRIS);
        for (int i = 0; i < 5; i++) {
            assertTrue(dbg.stepIn());
        }
        assertEquals(Pin.PinState.HIGH, simulator(dbg).getDataStore().getProcessor().getPinSet().getPin("RA0").get());
        dbg.disconnect();
    }
}
