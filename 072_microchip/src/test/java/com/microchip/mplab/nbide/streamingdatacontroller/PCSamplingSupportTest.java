package com.microchip.mplab.nbide.streamingdatacontroller;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * The PC Sampling action asks the project's assembly whether its tool samples the PC: a PICkit 4
 * project's assembly has no streaming data mediator, which answers no.
 */
public class PCSamplingSupportTest {

    @Test
    void aToolWithoutStreamingDataDoesNotSampleThePC() {
        System.setProperty("packslib.packsfolder", "packs");
        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        Assembly assembly = factory.Create("PIC16F877A");
        // The tool is looked up by its id and used without a null check, so the id must be in the
        // tool list.
        PlatformToolMeta pk4 = PlatformToolMetaManager.getTool("pk4hybrid");
        // The assembly is created for the device first and only then given the PICkit 4 tool.
        factory.ChangeTool(assembly, pk4.getConfigurationObjectID(), pk4.getClassName(), pk4.getFlavor(), "");
        // The interface is still found in the lookup without a mediator, and it answers false.
        assertFalse(assembly.getLookup().lookup(TraceSetupInformationInterface.class).isPCSamplingSupported());
    }
}
