/*
 * Stores a program-count limit of 100 and then loads the production settings page's FXML on the
 * JavaFX thread. It then checks that the stored value is still 100. A device session is created
 * beforehand, and both preference keys are removed afterwards.
 */
package com.microchip.mplab.ipe.ui.production;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipelib.IPELibrary;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

import org.junit.jupiter.api.Test;

/**
 * The production settings page, loaded as the programmer GUI loads it. Runs where a display is
 * (xvfb-run); skipped headless.
 */
class ProductionSettingsTest {

    @Test
    void openingThePageKeepsTheStoredProgramCountLimit() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        SharedData.getSingletonObject().setIPELibs(new IPELibrary());
        assertTrue(SharedData.getSingletonObject().getIPELibs().createAssemblySession("PIC16F877A"));
        Preferences prefs = PreferencesHandler.getSingletonInstance().fetchUserPreferencesInst().getPreferences();
        try {
            prefs.put("Limit Program Count", "true");
            prefs.put("Limit Program Count value", "100");
            // Platform.startup throws IllegalStateException when the toolkit has already been
            // started in this JVM; that case is caught and ignored.
            try {
                Platform.startup(() -> { });
            } catch (IllegalStateException started) {
                // the toolkit runs already
            }
            // The page loads on the FX thread, and the FutureTask lets get() wait for the load and
            // rethrow any load failure here.
            FutureTask<Object> load = new FutureTask<>(() -> FXMLLoader.load(
                    ProductionSettingsController.class.getResource("ProdSettingsFx.fxml")));
            Platform.runLater(load);
            load.get();
            // Fails if opening the page wrote a different limit back.
            assertEquals("100", prefs.get("Limit Program Count value", null));
        } finally {
            prefs.remove("Limit Program Count");
            prefs.remove("Limit Program Count value");
        }
    }
}
