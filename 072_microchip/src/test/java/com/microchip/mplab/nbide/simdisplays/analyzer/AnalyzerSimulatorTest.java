package com.microchip.mplab.nbide.simdisplays.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerEntry;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AnalyzerDataInterface;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.mdbcore.simulator.Simulator;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The logic analyzer's request on the simulated PIC16F877A, as the analyzer window makes it when a
 * session starts: a chart with channel RA0 is the consumer; a stimulus drives RA0 high 5 cycles in
 * and low again 5 cycles later, and the entries the chart receives show both changes.
 */
public class AnalyzerSimulatorTest {

    // as the host starts: the streaming data capabilities come from the device pack
    private static final String DFPS = "com.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs";

    @Test
    void channelRA0ShowsThePinChange(@TempDir File dir) throws Exception {
        // Both properties are set before run creates the debugger. Only the DFP switch is cleared
        // again afterwards; the packs folder stays set.
        System.setProperty("packslib.packsfolder", "packs");
        System.setProperty(DFPS, "true");
        try {
            run(dir);
        } finally {
            System.clearProperty(DFPS);
        }
    }

    // Removing a channel closes up the series slots as it does the subplots.
    @Test
    void removingAChannelKeepsTheOthersOnTheirOwnSeries() {
        // Three channels take series slots 0, 1 and 2. Updating to RA1 and RA2 drops RA0, and RB0
        // must then land in slot 2, not 3.
        Chart chart = new Chart();
        chart.addDigitalPinChannel("RA0");
        chart.addDigitalPinChannel("RA1");
        chart.addDigitalPinChannel("RA2");
        chart.updatePinChannels(new String[] {"RA1", "RA2"});
        chart.addDigitalPinChannel("RB0");
        assertEquals("RA1", chart.getDataset(0).getKey());
        assertEquals("RA2", chart.getDataset(1).getKey());
        assertEquals("RB0", chart.getDataset(2).getKey());
    }

    private void run(File dir) throws Exception {
        File hex = new File(dir, "loop.hex");
        // movlw 5; movwf 0x20; incf 0x20,f; goto 2
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");

        CmdDebugger dbg = new CmdDebugger("PIC16F877A", null);
        // If more than one tool is named "Simulator", the last one in the list is used.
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
        assertTrue(dbg.program(hex.getPath()));

        Chart chart = new Chart();
        chart.addDigitalPinChannel("RA0");
        AnalyzerRequest ar = new AnalyzerRequest();
        // The request's pins come from the chart, so the pins streamed and the chart's channels
        // are the same list.
        ar.setDigitalPins(chart.getChannelPinAndBusPinNames());
        AnalyzerDataInterface adi = dbg.getAssembly().getLookup().lookup(AnalyzerDataInterface.class);
        // The request is submitted before any step, so entries reach the chart while the program
        // runs.
        assertEquals(StreamingDataEnums.eSDResult.SD_RESULT_NO_ERROR, adi.submitAnalyzerRequest(ar, chart));

        Simulator simulator = dbg.getAssembly().getLookup().lookup(Simulator.class);
        // Any earlier stimulus is cleared first, so only this testbench drives RA0.
        simulator.getSCL().reset();
        simulator.getSCL().append(new StringReader("testbench for \"pic16f877a\" is\nbegin\n"
                + "  process is\n  begin\n    wait for 5 ic;\n    RA0 <= '1';\n    wait for 5 ic;\n    RA0 <= '0';\n"
                + "    wait;\n  end process;\nend testbench;\n"));
        // The steps have to carry the simulation past the stimulus's second change, 10 cycles in.
        for (int i = 0; i < 12; i++) {
            assertTrue(dbg.stepIn());
        }
        dbg.disconnect();

        // The chart's entries are read only after the session has ended.
        ChannelDesc ra0 = chart.getChannels().get(0);
        List<String> plotted = new ArrayList<>();
        List<Double> levels = new ArrayList<>();
        for (AnalyzerEntry entry : chart.getRawSimData()) {
            // plotted is used only as the failure message.
            plotted.add(entry.getCycle() + ":" + ra0.getChannelValue(entry));
            double level = ra0.getChannelValue(entry);
            // Runs of equal level collapse to one value. For example, 0,0,1,1,1,0 becomes 0,1,0,
            // so the number of entries per level doesn't matter.
            if (levels.isEmpty() || levels.get(levels.size() - 1) != level) {
                levels.add(level);
            }
        }
        // low, high from the first change, low again from the second
        assertEquals(List.of(0.0, 1.0, 0.0), levels, plotted.toString());
    }
}
