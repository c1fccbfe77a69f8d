package com.microchip.mplab.nbide.streamingdatacontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.debugger.mdb.ui.PCSamplingFilterPanel;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * The PC Sampling action asks the project's assembly whether its tool samples the PC: a PICkit 4
 * project's assembly has no streaming data mediator, which answers no. The function filter dialog
 * leaves the caller's list of loaded functions as it was.
 */
public class PCSamplingSupportTest {

    @Test
    void aToolWithoutStreamingDataDoesNotSampleThePC() {
        System.setProperty("packslib.packsfolder", "packs");
        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        Assembly assembly = factory.Create("PIC16F877A");
        PlatformToolMeta pk4 = PlatformToolMetaManager.getTool("pk4hybrid");
        factory.ChangeTool(assembly, pk4.getConfigurationObjectID(), pk4.getClassName(), pk4.getFlavor(), "");
        assertFalse(assembly.getLookup().lookup(TraceSetupInformationInterface.class).isPCSamplingSupported());
    }

    @Test
    void theFilterDialogWithoutPriorFilterKeepsTheLoadedFunctions() {
        ArrayList<String> loaded = new ArrayList<String>(List.of("main", "isr"));
        PCSamplingFilterPanel panel = new PCSamplingFilterPanel(null, loaded);
        TestProject.find(panel, "Clear all").doClick();
        panel.OnOK();
        assertEquals(List.of(), panel.getFunctionFilterList());
        assertEquals(List.of("main", "isr"), loaded);
    }
}
