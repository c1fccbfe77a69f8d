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
 * The mid-range core peripherals of pic16.per on the simulated PIC16F877A, run through the
 * debugger command line's CmdDebugger on programs assembled with gputils: Timer0's interrupt, the
 * watchdog, a port's pins and the external interrupt on RB0.
 */
public class MidrangeCoreSimulatorTest {

    private static CmdDebugger start(File dir, String hexLines) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "p.hex");
        Files.writeString(hex.toPath(), hexLines + ":00000001FF\n");
        CmdDebugger dbg = new CmdDebugger("PIC16F877A", null);
        SimulatorConnection.connect(dbg);
        assertTrue(dbg.program(hex.getPath()));
        return dbg;
    }

    private static int ram(CmdDebugger dbg, long address) {
        return dbg.readMemory(CmdDebugger.MEMORY_TYPE.RAM, address, 1)[0] & 0xff;
    }

    @Test
    void timer0OverflowEntersTheIsr(@TempDir File dir) throws Exception {
        // goto start; 4: incf 0x70,f; bcf INTCON,T0IF; retfie
        // start: OPTION_REG = 0x88 (T0CS = 0, prescaler to the WDT); clrf 0x70; INTCON = GIE|T0IE; goto $
        CmdDebugger dbg = start(dir, ":020000000728CF\n:08000800F00A0B110900831638\n"
                + ":0E001000883081008312F001A0308B000E2892\n:02400E007A3FF7\n");
        assertTrue(dbg.RunCycles(1000));
        // one overflow each 256 cycles: the ISR counted them and cleared T0IF each time
        int count = ram(dbg, 0x70);
        assertTrue(count >= 3 && count <= 8, "ISR entries " + count);
        assertEquals(0xA0, ram(dbg, 0x0B));
        dbg.disconnect();
    }

    @Test
    void watchdogTimeOutHaltsAtTheEventBreakpointAndResetsWithTOClear(@TempDir File dir) throws Exception {
        // WDTE on: OPTION_REG = 0x08 (prescaler 1:1 to the WDT); incf 0x70,f; loop: btfsc 0x71,0; clrwdt; goto loop
        CmdDebugger dbg = start(dir, ":100000008316083081008312F00A711864000528F5\n:02400E007E3FF3\n");
        ControlPointMediator cpm = dbg.getAssembly().getLookup().lookup(ControlPointMediator.class);
        assertTrue(cpm.getEmulationCapabilities().getBreakOnWatchdogSupported());
        WritableControlPointStore wcps = cpm.getWritableControlPointStore();
        WritableControlPoint wcp = wcps.getNewControlPoint();
        wcp.setBreakType(ControlPoint.BreakType.OTHER);
        wcp.setBreakOnWatchdog(true);
        wcp.setEnabled(true);
        cpm.commitAndReleaseWritableControlPointStore(wcps);

        dbg.run();
        for (int i = 0; i < 200 && dbg.getTargetState() != ToolEvent.EVENTS.HALT; i++) {
            Thread.sleep(50);
        }
        assertEquals(ToolEvent.EVENTS.HALT, dbg.getTargetState());
        // the time-out reset the device: STATUS TO = 0, and the program starts again at 0
        assertEquals(0, ram(dbg, 0x03) & 0x10);
        assertTrue(dbg.getPC() <= 1, "PC " + dbg.getPC());
        assertEquals(1, ram(dbg, 0x70));

        // with clrwdt in the loop the watchdog never times out again
        dbg.writeMemory(CmdDebugger.MEMORY_TYPE.RAM, 0x71, 1, new byte[] {1});
        assertTrue(dbg.RunCycles(100000));
        assertEquals(2, ram(dbg, 0x70));
        dbg.disconnect();
    }

    @Test
    void portBDrivesItsOutputPins(@TempDir File dir) throws Exception {
        // TRISB = 0; PORTB = 0x55; loop: PORTB ^= 0x02
        CmdDebugger dbg = start(dir, ":100000008316860183125530860002308606052845\n:02400E007A3FF7\n");
        Pin rb0 = dbg.getAssembly().getLookup().lookup(Simulator.class).getDataStore().getProcessor().getPinSet().getPin("RB0");
        Pin rb1 = dbg.getAssembly().getLookup().lookup(Simulator.class).getDataStore().getProcessor().getPinSet().getPin("RB1");
        for (int i = 0; i < 5; i++) {
            assertTrue(dbg.stepIn());
        }
        assertEquals(Pin.PinState.HIGH, rb0.get());
        assertEquals(Pin.PinState.LOW, rb1.get());
        assertTrue(dbg.stepIn());
        assertTrue(dbg.stepIn());
        assertEquals(Pin.PinState.HIGH, rb1.get());
        dbg.disconnect();
    }

    @Test
    void risingEdgeOnRB0SetsINTFAndInterrupts(@TempDir File dir) throws Exception {
        // goto start; 4: incf 0x70,f; bcf INTCON,INTF; retfie; start: clrf 0x70; INTCON = GIE|INTE; goto $
        CmdDebugger dbg = start(dir, ":020000000728CF\n:08000800F00A8B100900F00161\n:0600100090308B000A286D\n"
                + ":02400E007A3FF7\n");
        Simulator simulator = dbg.getAssembly().getLookup().lookup(Simulator.class);
        simulator.getSCL().reset();
        simulator.getSCL().append(new StringReader("testbench for \"pic16f877a\" is\nbegin\n"
                + "  process is\n  begin\n    wait for 20 ic;\n    RB0 <= '1';\n    wait;\n  end process;\nend testbench;\n"));
        assertTrue(dbg.RunCycles(5));
        assertEquals(0, ram(dbg, 0x70));
        assertTrue(dbg.RunCycles(30));
        // one rising edge: one ISR entry, INTF cleared by the ISR, GIE back on after retfie
        assertEquals(1, ram(dbg, 0x70));
        assertEquals(0x90, ram(dbg, 0x0B));
        dbg.disconnect();
    }

    @Test
    void watchdogRunsAtOneToOneWhileThePrescalerIsOnTimer0(@TempDir File dir) throws Exception {
        // WDTE on: OPTION_REG = 0xD0 (prescaler to Timer0); loop: incf 0x70,f. The watchdog times
        // out after about 18 ms (18,000 cycles at 1 MHz), not 128 times that.
        CmdDebugger dbg = start(dir, ":0C000000D030831681008312F00A04281F\n:02400E007E3FF3\n");
        assertTrue(dbg.RunCycles(40000));
        assertEquals(0, ram(dbg, 0x03) & 0x10, "STATUS " + ram(dbg, 0x03));
        dbg.disconnect();
    }

    @Test
    void aReadBreakpointOnAValueHaltsWhenThatValueIsRead(@TempDir File dir) throws Exception {
        // movlw 5; movwf 0x20; loop: incf 0x20,f; goto loop, watched for a read of 7
        CmdDebugger dbg = start(dir, ":080000000530A000A00A02284F\n");
        dbg.setBreakpoint(0x20, ControlPoint.BreakType.DATA, 0, dbg.new DataBreakpointProperties(
                ControlPoint.AccessType.READ, true, ControlPoint.DataWidth.WORD, 7));
        dbg.run();
        for (int i = 0; i < 100 && dbg.getTargetState() != ToolEvent.EVENTS.HALT; i++) {
            Thread.sleep(50);
        }
        assertEquals(ToolEvent.EVENTS.HALT, dbg.getTargetState());
        // the incf that read 7 wrote 8
        assertEquals(8, ram(dbg, 0x20));
        dbg.disconnect();
    }
}
