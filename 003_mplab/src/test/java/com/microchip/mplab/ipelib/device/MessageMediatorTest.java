package com.microchip.mplab.ipelib.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.tools.NotifyData;
import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * In a host that runs the programming GUI beside the IDE, the GUI's message listener takes the
 * messages raised by its own tool operations (the driver's, during Connect over the stand-in
 * PICkit 4, with a serial of its own) and passes the others on to the IDE's listener (the
 * configuration-bit source).
 */
class MessageMediatorTest {

    @Test
    void theGuiTakesTheMessagesOfItsToolOperationsAndPassesTheOthersOn(@TempDir Path tmp) {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        System.setProperty("com.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs", "true");
        System.setProperty("pk4standin.memory", tmp.resolve("target.mem").toString());
        System.setProperty("pk4standin.serial", "MM" + ProcessHandle.current().pid());
        List<String> toGui = new ArrayList<>();
        IPELibrary lib = new IPELibrary();
        // Records the text of every message it takes and answers it, as a user of the GUI would.
        Observer gui = (o, arg) -> {
            NotifyData data = (NotifyData) arg;
            if (data.m_eOperation == IPENotifier.Operation.ID_MSG_OBJECT) {
                toGui.add(data.objMessage.getMessageString());
                lib.setUSerResponse(0);
            }
        };
        // The notifier and the UI flag are shared by the whole JVM, so the finally block undoes
        // both.
        IPENotifier.getIPENotifierController().addObserver(gui);
        lib.setUI(true);
        try {
            com.microchip.mplab.mdbcore.MessageMediator.MessageMediator mediator
                    = Lookup.getDefault().lookup(com.microchip.mplab.mdbcore.MessageMediator.MessageMediator.class);
            // no operation of the GUI runs: the IDE's message goes on past the GUI's listener
            mediator.handleMessage(new Message("// PIC16F877A Configuration Bit Settings", "Config Bits Source", Color.BLACK, false, false), 5);
            assertEquals(List.of(), toGui);

            assertTrue(lib.createAssemblySession("PIC16F877A"));
            String tool = ((List<?>) lib.getCurrentAvailableToolList()).stream().map(String::valueOf)
                    .filter(t -> t.startsWith("PICkit 4")).findFirst().orElseThrow();
            assertTrue(lib.createDebuggerSession(tool));
            assertTrue(lib.ConnectTarget());
            // Unlike the message sent before any session, the driver's message raised during
            // Connect must reach the GUI's listener.
            assertTrue(toGui.stream().anyMatch(m -> m.contains("Target device PIC16F877A found")), toGui.toString());
        } finally {
            lib.disconnectTarget();
            lib.setUI(false);
            IPENotifier.getIPENotifierController().deleteObserver(gui);
        }
    }
}
