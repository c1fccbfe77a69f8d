package com.microchip.mplab.mdbcore.simulator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.CommandInterpreter;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * `halt` then `quit` on the debugger command line: the disconnect comes while the run thread is
 * still sending HALT (held here by a debug event observer that takes its time), and the simulator
 * is dismissed only after its run has ended, so the run's end reports no SIM010.
 */
public class HaltThenDisconnectTest {

    @Test
    void disconnectWhileHaltIsStillBeingSentEndsTheRunCleanly(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "loop.hex");
        // PIC16F877A: movlw 5; movwf 0x20; incf 0x20,f; goto 2
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        CmdDebugger dbg = new CmdDebugger("PIC16F877A", null);
        SimulatorConnection.connect(dbg);
        assertTrue(dbg.program(hex.getPath()));
        // Holding HALT for 300 ms keeps the run thread busy sending it while disconnect is called.
        dbg.attachDebugEventObserver(what -> {
            if (what instanceof ToolEvent && ((ToolEvent) what).GetEvent() == ToolEvent.EVENTS.HALT) {
                CmdDebugger.sleep(300);
            }
        });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            // Creating it attaches the listener that prints the simulator's messages to
            // System.out, which is captured here.
            new CommandInterpreter(); // its listener prints the simulator's messages, as in the command line
            assertTrue(dbg.run());
            dbg.halt();
            // Called right after halt, while the observer is still holding HALT.
            dbg.disconnect();
            // 500 ms is longer than the 300 ms hold, so the run has ended and printed everything
            // before output is read.
            CmdDebugger.sleep(500);
        } finally {
            System.setOut(old);
        }
        assertFalse(bytes.toString().contains("SIM010"), bytes.toString());
    }
}
