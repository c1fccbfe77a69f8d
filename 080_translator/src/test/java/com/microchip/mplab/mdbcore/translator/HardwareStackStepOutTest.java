package com.microchip.mplab.mdbcore.translator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackFrame;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackSupport;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * On the simulated PIC16F877A, whose return addresses are on its hardware stack, the call stack
 * lists the caller and Step Out runs to it; in main, the outermost frame, Step Out refuses. The
 * frames of a COFF image give its source lines and return address.
 */
class HardwareStackStepOutTest {

    /**
     * Three single instructions from reset (movlw, movwf and the call) leave the PC at tick's
     * first instruction, 4. Step Out from there must land on 3, the instruction after the call.
     */
    @Test
    void stepOutOfTickReturnsToMain(@TempDir File dir) throws Exception {
        // main: movlw 5; movwf count; call tick (2); goto 2 -- tick (4): incf count; return
        File elf = new File(dir, "prog.elf");
        // Files.copy throws if the target exists. The temporary directory is new for every test,
        // so the copy never meets an old image.
        Files.copy(getClass().getResourceAsStream("/com/microchip/mplab/debugger/mdb/prog.elf"), elf.toPath());
        CmdDebugger dbg = connect(elf);
        Debugger mdb = dbg.getAssembly().getLookup().lookup(Debugger.class);
        ITranslator translator = dbg.getAssembly().getLookup().lookup(ITranslator.class);

        assertThrows(DebugException.class, mdb::StepOut);          // in main: nowhere to return to
        // Exactly three steps: one more would run tick's incf, and one less would stop on the call
        // at 2.
        for (int i = 0; i < 3; i++) {
            mdb.StepInstr();                                        // into tick
        }
        assertEquals(4, mdb.GetPC());
        // The innermost frame comes first: tick at index 0, and its caller main last.
        List<CallStackFrame> frames = translator.getCallStackSupportProvider().resolveCallStackFrames(4, true);
        assertEquals(2, frames.size());
        assertEquals("tick", frames.get(0).func);
        assertEquals(3, frames.get(0).retAddr);                     // after the call in main
        assertEquals("main", frames.get(1).func);

        mdb.StepOut();
        // Step Out is only waited for, not awaited. This polls the PC for at most 100 * 50 ms = 5
        // s, and the assert below fails if the PC has not reached 3 by then.
        for (int i = 0; i < 100 && mdb.GetPC() != 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, mdb.GetPC());
        dbg.disconnect();
    }

    @Test
    void theFramesOfACoffImageNameItsSourceLines(@TempDir File dir) throws Exception {
        // prog.asm (gputils): main calls bump (2), which returns to 3
        File cof = new File(dir, "dist/default/production/prog.cof");  // a COFF loads from below dist
        // Files.copy does not create missing parent folders, so dist/default/production must exist
        // before the copy.
        Files.createDirectories(cof.toPath().getParent());
        Files.copy(getClass().getResourceAsStream("/com/microchip/mplab/debugger/mdb/prog.cof"), cof.toPath());
        CmdDebugger dbg = connect(cof);
        Debugger mdb = dbg.getAssembly().getLookup().lookup(Debugger.class);
        // The same three steps as in the ELF test: movlw, movwf and the call to bump at 2.
        for (int i = 0; i < 3; i++) {
            mdb.StepInstr();                                        // into bump
        }
        List<CallStackSupport.Frame> frames = dbg.getAssembly().getLookup().lookup(ITranslator.class)
                .getCallStackSupportProvider().getCallStackFrames(mdb.GetPC(), true);
        assertEquals(2, frames.size());
        assertTrue(frames.get(0).file.endsWith("prog.asm"), frames.get(0).file);
        assertEquals(14, frames.get(0).lineNo);                     // incf count,f
        // The caller's frame carries the return address 3, not the address 2 of the call itself.
        assertEquals(3, frames.get(1).pcAddr);                      // the return address
        assertEquals(12, frames.get(1).lineNo);                     // goto loop, after the call
        dbg.disconnect();
    }

    /**
     * Connects the simulator tool on PIC16F877A and programs the image. It fails the test if no
     * tool is named Simulator, or if connect or program returns false.
     */
    private static CmdDebugger connect(File image) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        CmdDebugger dbg = new CmdDebugger("PIC16F877A", null);
        PlatformToolMeta sim = null;
        // There is no break, so if several tools are named Simulator the last one wins.
        for (PlatformToolMeta m : PlatformToolMetaManager.getAllTools()) {
            if (m.getName().equals("Simulator")) {
                sim = m;
            }
        }
        assertNotNull(sim);
        dbg.setTool(sim.getConfigurationObjectID(), sim.getClassName(), sim.getFlavor(), "");
        dbg.setConnectionType(Debugger.CONNECTION_TYPE.DEBUGGER);
        assertTrue(dbg.connect(Debugger.CONNECTION_TYPE.DEBUGGER));
        assertTrue(dbg.program(image.getPath()));
        return dbg;
    }
}
