/*
 * Runs the IPE library end to end against a PICkit 4 found in the tool list. It creates a
 * PIC16F877A session and connects, then sets the power properties, then connects again and looks
 * for the power message among what reached the GUI observer. The observer gathers the text of
 * every message-object notification and answers each one with response 0, so a connect never waits
 * on a user. The finally block disconnects, turns the UI off and removes the observer, so it does
 * not outlive the test.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.tools.NotifyData;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The programming GUI's "Power target circuit from PICkit 4", ticked while the stand-in PICkit 4
 * is connected, is sent to the tool at the next connect (the one each Program makes).
 */
class PowerOptionAtConnectTest {

    @Test
    void aPowerOptionTickedWhileConnectedIsSentAtTheNextConnect(@TempDir Path tmp) {
        // The packs folder and DFP reading are set, along with a memory file in JUnit's temporary
        // folder. The serial number is made unique per process by its pid; pid 4321, for example,
        // gives "PW4321".
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        System.setProperty("com.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs", "true");
        System.setProperty("pk4standin.memory", tmp.resolve("target.mem").toString());
        System.setProperty("pk4standin.serial", "PW" + ProcessHandle.current().pid());
        List<String> toGui = new ArrayList<>();
        IPELibrary lib = new IPELibrary();
        Observer gui = (o, arg) -> {
            NotifyData data = (NotifyData) arg;
            if (data.m_eOperation == IPENotifier.Operation.ID_MSG_OBJECT) {
                toGui.add(data.objMessage.getMessageString());
                lib.setUSerResponse(0);
            }
        };
        IPENotifier.getIPENotifierController().addObserver(gui);
        lib.setUI(true);
        try {
            assertTrue(lib.createAssemblySession("PIC16F877A"));
            // The tool list is a raw object, so each entry is turned into text with
            // String.valueOf; orElseThrow fails the test when no name starts with "PICkit 4".
            String tool = ((List<?>) lib.getCurrentAvailableToolList()).stream().map(String::valueOf)
                    .filter(t -> t.startsWith("PICkit 4")).findFirst().orElseThrow();
            assertTrue(lib.createDebuggerSession(tool));
            assertTrue(lib.ConnectTarget());
            Properties props = new Properties();
            props.setProperty("poweroptions.powerenable", "true");
            props.setProperty("voltagevalue", "5.0");
            assertTrue(lib.setCorePropertiesInSession(props));
            // Messages from the first connect are dropped so that only the second connect can
            // satisfy the check.
            toGui.clear();
            assertTrue(lib.ConnectTarget());
            // The gathered messages become the failure text, showing what did arrive.
            assertTrue(toGui.stream().anyMatch(m -> m.contains("PICkit 4 is supplying power to the target")), toGui.toString());
        } finally {
            lib.disconnectTarget();
            lib.setUI(false);
            IPENotifier.getIPENotifierController().deleteObserver(gui);
        }
    }
}
