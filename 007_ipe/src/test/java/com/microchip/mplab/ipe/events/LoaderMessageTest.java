/*
 * Checks the programmer GUI's event path, with each test setting up the shared singletons it
 * needs. The first test loads a HEX file with out-of-range data through a library session and
 * finds the message in the report files. The second points reports at an unusable folder and
 * checks that a status message does not throw. The third sends a core message for no window and
 * reads the stored answer. The fourth checks that an environment-load notification carries its
 * path.
 */
package com.microchip.mplab.ipe.events;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.ui.device.DeviceControlTopComponent;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.tools.NotifyData;
import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.NbPreferences;

/**
 * A HEX whose data lies outside the device's memory: the loader's message reaches the output
 * window (seen here in the report the output window's lines are also written to).
 */
class LoaderMessageTest {

    @Test
    void theLoadersMessageOfCodeOutsideTheMemoryIsShown(@TempDir Path tmp) throws Exception {
        // Points the library at the packs folder below the test's working directory.
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        Preferences prefs = NbPreferences.root().node("UserPreferences");
        try {
            // Report generation is switched on and aimed at tmp, so the output lines also land in
            // files the test can read.
            prefs.put("Generate Reports", "true");
            prefs.put("Reports.path", tmp.toString());
            new DeviceControlTopComponent();
            // as the GUI's module install sets the library up
            SharedData.getSingletonObject().setIPELibs(new IPELibrary());
            IPELibrary lib = SharedData.getSingletonObject().getIPELibs();
            lib.setUI(true);
            // The observer is registered before the load, so it is in place when the loader
            // reports.
            new IPEEvents().addObserver();

            assertTrue(lib.createAssemblySession("PIC16F877A"));
            Path hex = Files.writeString(tmp.resolve("out.hex"), ":02800000FF3F40\n:00000001FF\n");
            lib.loadHexFile(new ArrayList<>(List.of(hex.toString())), false);
            String report;
            // Joins the text of every regular file under tmp/IPE Reports, whatever their names.
            try (Stream<Path> files = Files.walk(tmp.resolve("IPE Reports"))) {
                report = files.filter(Files::isRegularFile).map(f -> {
                    try {
                        return Files.readString(f);
                    } catch (Exception e) {
                        // Files.readString throws a checked IOException, which a stream lambda
                        // cannot pass on, so it is wrapped in an unchecked exception.
                        throw new IllegalStateException(e);
                    }
                }).collect(Collectors.joining());
            }
            assertTrue(report.contains("lies outside the memory of PIC16F877A"), report);
        } finally {
            // Preferences outlive the test, so both keys are removed even when an assertion fails.
            prefs.remove("Generate Reports");
            prefs.remove("Reports.path");
        }
    }

    /** A report folder that can't be made (here below a file) leaves the messages shown. */
    @Test
    void aMessageWithAnUnusableReportFolderIsStillShown(@TempDir Path tmp) throws Exception {
        Preferences prefs = NbPreferences.root().node("UserPreferences");
        try {
            prefs.put("Generate Reports", "true");
            // A regular file is created and set as the reports path, so no folder can be made
            // below it.
            prefs.put("Reports.path", Files.createFile(tmp.resolve("file")).toString());
            new DeviceControlTopComponent();
            SharedData sharedData = SharedData.getSingletonObject();
            sharedData.resetFileWriterInst();
            assertDoesNotThrow(() -> sharedData.setStatusMessage(Color.BLACK, "Programming complete"));
        } finally {
            prefs.remove("Generate Reports");
            prefs.remove("Reports.path");
        }
    }

    /** A core message sent for no window and no dialog (action 0) is answered YES, with no dialog. */
    @Test
    void aMessageForNoWindowNorDialogIsAnsweredWithoutADialog() {
        SharedData.getSingletonObject().setIPELibs(new IPELibrary());
        com.microchip.mplab.ipelib.common.SharedData answer = com.microchip.mplab.ipelib.common.SharedData.getSingletonObject();
        // Set to -1 first, so the assertion passes only if handling the message stores YES.
        answer.setUserResponseCode(-1);
        NotifyData data = new NotifyData();
        data.m_eOperation = IPENotifier.Operation.ID_MSG_OBJECT;
        data.objMessage = new Message("Programming...", "PICkit 3", Color.BLACK, false, false);
        data.ActionID = 0;
        new IPEEvents().update(null, data);
        assertEquals(JOptionPane.YES_OPTION, answer.getUserResponseCode());
    }

    /** A path given to notifyEnvLoad reaches the observers as the environment's data. */
    @Test
    void anEnvironmentLoadNotificationCarriesItsPath() {
        List<String[]> got = new ArrayList<>();
        // Collects the environment data of each event the UI notifier sends.
        UINotifier.getUINotifierController().addObserver((o, arg) -> got.add(((IPEUIEvents) arg).getEnvrionmentData()));
        UINotifier.getUINotifierController().notifyEnvLoad("envs/board1");
        // The path arrives as a one-element array.
        assertArrayEquals(new String[] {"envs/board1"}, got.get(0));
    }
}
