package com.microchip.mplab.nbide.streamingdatacontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.BreakType;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDResult;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceFileSourceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceFileAccessInterface;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.mdbcore.simulator.opt.SimulatorRuntimeProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The simulator's instruction trace on PIC18F4520 as the IDE joins it: the tool's option language
 * (Simulator.xml) takes the trace options from the session's streaming data controller, as the
 * device pack's sdm files allow them; "Instruction Trace" chosen there, a run to a breakpoint
 * leaves the executed instructions in the trace file the Trace window reads.
 */
public class SimulatorTraceTest {

    private static final String DFPS = "com.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs";

    @Test
    void instructionTraceListsTheExecutedInstructions(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        // The pack-reading switch is cleared in finally so later tests do not inherit it.
        System.setProperty(DFPS, "true");
        try {
            run(dir);
        } finally {
            System.clearProperty(DFPS);
        }
    }

    private void run(File dir) throws Exception {
        File hex = new File(dir, "loop.hex");
        // byte addresses: movlw 5; movwf 0x20,ACCESS; incf 0x20,f,ACCESS; bra 4
        Files.writeString(hex.toPath(), ":08000000050E206E202AFED738\n:00000001FF\n");
        CmdDebugger dbg = new CmdDebugger("PIC18F4520", null);
        PlatformToolMeta sim = PlatformToolMetaManager.getTool("Simulator");
        dbg.setTool(sim.getConfigurationObjectID(), sim.getClassName(), sim.getFlavor(), "");
        dbg.setConnectionType(Debugger.CONNECTION_TYPE.DEBUGGER);
        assertTrue(dbg.connect(Debugger.CONNECTION_TYPE.DEBUGGER));
        assertTrue(dbg.program(hex.getPath()));

        // the tool's properties, as its page in the project's Properties builds them
        OptionLanguage.Signature sig = sim.getSignature(sim.getConfigurationObjectID());
        SimulatorRuntimeProperties props = new SimulatorRuntimeProperties();
        props.setAssembly(dbg.getAssembly());
        ClassLoader cl = getClass().getClassLoader();
        // The option language is built over runtime properties bound to this session's assembly,
        // so options assigned through it reach this session.
        OptionLanguage tool = new OptionLanguage(sig.openGrammarStream(cl), null, props, cl);
        tool.assignOption("tracecontrol.tracefile", new File(dir, "trace.log").getPath());
        // The value 1 selects the instruction trace; the trace file named above is where the
        // entries go.
        tool.assignOption("tracecontrol.select", "1");

        // run to the third arrival at the bra
        dbg.setBreakpoint(6, BreakType.PROGRAM, 2, null);
        assertTrue(dbg.run());
        // Polls for up to 250 × 20 ms, about 5 s. If the target never halts, the PC check below
        // fails.
        for (int i = 0; i < 250 && dbg.getTargetState() != ToolEvent.EVENTS.HALT; i++) {
            Thread.sleep(20);
        }
        // The target halts on the bra before it runs, so the trace ends at the incf at 4.
        assertEquals(6, dbg.getPC());

        TraceFileAccessInterface tfa = dbg.getAssembly().getLookup().lookup(TraceFileAccessInterface.class);
        eSDTraceFileSourceSelect src = eSDTraceFileSourceSelect.SD_SOURCE_SELECT_SIMULATOR_TRACE;
        assertEquals(eSDResult.SD_RESULT_NO_ERROR, tfa.openTraceFile(src));
        int size = tfa.getTraceFileEntrySize(src);
        int count = (int) tfa.getTraceFileEntryCount(src);
        // One buffer holds every entry at size bytes each, filled in a single call starting from
        // entry 0.
        byte[] entries = new byte[size * count];
        assertEquals(count, tfa.getTraceFileEntry(src, entries, 0, 0, count));
        tfa.closeTraceFile(src);
        List<Integer> pcs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The first two bytes of each entry are the PC, low byte first: bytes 0x06 and 0x00
            // give 6.
            pcs.add((entries[i * size] & 0xFF) | (entries[i * size + 1] & 0xFF) << 8);
        }
        // each cycle's program address; the bra's second cycle is traced at the next word
        assertEquals(List.of(0, 2, 4, 6, 8, 4, 6, 8, 4), pcs);
        dbg.disconnect();
    }
}
