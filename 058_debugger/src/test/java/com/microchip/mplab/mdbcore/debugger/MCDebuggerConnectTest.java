/*
 * Checks that connecting the debugger fails when the assembly's tool class cannot be found. The
 * test builds an assembly for a PIC16F877A and sets the tool to a class name that does not exist.
 * It then expects Connect to throw DebugException and the debugger to stay disconnected.
 */
package com.microchip.mplab.mdbcore.debugger;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * A tool whose software the assembly does not hold: the connect fails and leaves the debugger
 * disconnected.
 */
public class MCDebuggerConnectTest {

    @Test
    void connectWithoutToolSoftwareFails() throws Exception {
        // Set before the factory builds the assembly, so device packs are looked up under the
        // relative folder "packs".
        System.setProperty("packslib.packsfolder", "packs");
        AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);
        Assembly assembly = factory.Create("PIC16F877A");
        // The tool class named here does not exist.
        factory.ChangeTool(assembly, "Simulator", "com.example.NoSuchTool", "simulator", "");
        Debugger debugger = assembly.getLookup().lookup(Debugger.class);
        assertThrows(DebugException.class, () -> debugger.Connect(Debugger.CONNECTION_TYPE.DEBUGGER));
        assertFalse(debugger.IsConnected());
        factory.Destroy(assembly);
    }
}
