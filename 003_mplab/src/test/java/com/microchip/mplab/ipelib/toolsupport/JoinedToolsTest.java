/*
 * Checks three links between the engine's tool identities and the platform-tool documents. First,
 * every ToolType that has a document must name a driver class registered for MDBDebugTool. Second,
 * each listed command-line tool code must resolve, through getPlatformToolIDFromActualTool, to a
 * document naming the expected driver class. Third, three id strings must find their documents by
 * vendor and product id. A ToolType with no document is skipped, not failed.
 */
package com.microchip.mplab.ipelib.toolsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * The joined tool drivers: the engine's tool names (IPECMD's -TP codes, which the programmer
 * command line's --tool names become) and the USB ids their code names find their platform-tool
 * documents, and every document of the engine's tool types names a registered driver.
 */
public class JoinedToolsTest {

    @Test
    void joinedToolsAreFoundByNameAndUsbIdAndReachARegisteredDriver() {
        // Collects the class names of every MDBDebugTool implementation in the default Lookup, so
        // that a document's class name can be matched against them as a plain string.
        Set<String> drivers = new HashSet<String>();
        for (Class<?> c : Lookup.getDefault().lookupResult(MDBDebugTool.class).allClasses()) {
            drivers.add(c.getName());
        }
        for (ToolType t : ToolType.values()) {
            PlatformToolMeta meta = PlatformToolMetaManager.getTool(t.getToolId());
            if (meta != null) {
                assertTrue(drivers.contains(meta.getClassName()), t + ": " + meta.getClassName());
            }
        }
        IPELibrary lib = new IPELibrary();
        // Each tool code maps to its driver class name relative to com.microchip.mplab.mdbcore;
        // that prefix is added in the comparison below.
        Map<String, String> byCode = Map.of("ICE4", "RI4Tool.RI4ToolBase", "PM5", "pm5.Pm5ToolBase",
                "PM5PA", "pa.PaToolBase", "RICE", "RealICETool.RIDbgToolManager", "ICD3", "ICD3Tool.ICD3DbgToolManager",
                "PK3", "PICKit3Tool.PICkit3DbgToolManager", "PKOB", "pkobskde.PKOBSKDEDbgToolManager", "PM3", "PM3.PgmToolManager");
        for (Map.Entry<String, String> e : byCode.entrySet()) {
            PlatformToolMeta meta = PlatformToolMetaManager.getTool(lib.getPlatformToolIDFromActualTool(e.getKey()));
            // A missing document fails here, with the tool code as the message, before
            // getClassName could be called on null.
            assertNotNull(meta, e.getKey());
            assertEquals("com.microchip.mplab.mdbcore." + e.getValue(), meta.getClassName());
        }
        // Each lookup takes an eight-hex-digit id string, and the result is compared by the
        // document's ID rather than by its driver class.
        assertEquals("PM3PlatformTool", PlatformToolMetaManager.getToolWithVIDPID("04D8A001").getID());
        assertEquals("pm5", PlatformToolMetaManager.getToolWithVIDPID("04D8903A").getID());
        assertEquals("SKDEPIC32PlatformTool", PlatformToolMetaManager.getToolWithVIDPID("04D800E1").getID());
    }
}
