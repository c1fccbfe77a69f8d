package com.microchip.mplab.ipelib.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.mdbcore.debugger.DebugException;
import com.microchip.mplab.mdbcore.debugger.Debugger;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class ToolsLookupReadTest {

    /** A partition mode mismatch on read in command-line mode is rethrown and ends the operation. */
    @Test
    void aPartitionMismatchOnReadEndsTheOperation() {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        System.setProperty("com.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs", "true");
        IPELibrary lib = new IPELibrary();
        assertTrue(lib.createAssemblySession("PIC16F877A"));
        SharedData shared = SharedData.getSingletonObject();
        Debugger old = shared.getDebugger();
        // A dynamic proxy stands in for the whole Debugger interface: only Connect does anything,
        // methods returning boolean answer false, and every other method returns null.
        shared.setDebugger((Debugger) Proxy.newProxyInstance(Debugger.class.getClassLoader(), new Class<?>[] {Debugger.class}, (p, m, a) -> {
            if (m.getName().equals("Connect")) {
                throw new DebugException("Partition mode mismatch", DebugException.PARTITION_MODE_MISMATCH);
            }
            return m.getReturnType() == boolean.class ? false : null;
        }));
        try {
            // UI mode off is the command-line case this test covers, and the mismatch must come
            // out of readMemory as an exception.
            shared.setUIMode(false);
            DebugException e = assertThrows(DebugException.class, () -> new ToolsLookup(true).readMemory());
            assertEquals(11, e.Code());
            // The running flag is checked on the class itself, and it must already be clear once
            // the exception has left readMemory.
            assertFalse(ToolsLookup.isOperationRunning());
        } finally {
            // SharedData is a process-wide singleton, so the original debugger is restored even
            // when an assertion fails, which keeps the proxy out of other tests.
            shared.setDebugger(old);
        }
    }
}
