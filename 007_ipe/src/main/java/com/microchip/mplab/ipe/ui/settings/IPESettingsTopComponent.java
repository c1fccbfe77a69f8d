/*
 * Embeds a JavaFX panel in a Swing window and swaps which settings screen it shows. showScene
 * queues the work on the JavaFX thread. There it takes the environment screen's root from the
 * SharedData singleton, or maps the name to an FXML path through fxmlOf and loads it. A loaded
 * IPESettingsController is handed to SharedData, and the root's scene replaces the panel's scene.
 * An unknown name or a failed load leaves the previous screen in place.
 */
package com.microchip.mplab.ipe.ui.settings;

import com.microchip.mplab.ipe.common.SharedData;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import org.openide.windows.TopComponent;

/**
 * Window showing one settings screen at a time (power, memory, SQTP, environment, PM5,
 * production or the general settings), chosen with showScene.
 */
@TopComponent.Description(
        preferredID = "IPESettingsTopComponent",
        iconBase = "com/microchip/mplab/ipe/resources/oper32.png",
        persistenceType = 2)
@TopComponent.Registration(mode = "editor", openAtStartup = false)
public final class IPESettingsTopComponent extends TopComponent {

    private static final Logger LOG = Logger.getLogger(IPESettingsTopComponent.class.getName());
    /**
     * The same singleton supplies the environment screen and receives the settings controller once
     * a screen has loaded.
     */
    private final SharedData sharedData = SharedData.getSingletonObject();
    /**
     * The only JavaFX surface of this window; each successful showScene replaces its scene.
     */
    private final JFXPanel fxPanel;

    public IPESettingsTopComponent() {
        setName("IPESettingsTopComponent");
        setLayout(new BorderLayout());
        // Creating the JFXPanel starts the JavaFX runtime.
        fxPanel = new JFXPanel();
        add(fxPanel, BorderLayout.CENTER);
        // Keeps the JavaFX runtime alive when its last window closes; otherwise later runLater
        // calls from showScene would never run.
        Platform.setImplicitExit(false);
    }

    /**
     * The FXML of a settings screen, or null for an unknown name.
     */
    private static String fxmlOf(String sceneName) {
        // Names are matched case-sensitively ("PM5" but "power"), and a null name throws
        // NullPointerException here. "environment" is absent because showScene handles it before
        // calling this.
        switch (sceneName) {
            case "power":
                return "/com/microchip/mplab/ipe/ui/power/PowerSettings.fxml";
            case "memory":
                return "/com/microchip/mplab/ipe/ui/memory/MemorySettings.fxml";
            case "sqtp":
                return "/com/microchip/mplab/ipe/ui/sqtp/SQTPFx.fxml";
            case "PM5":
                return "/com/microchip/mplab/ipe/ui/pm5/PM5Fx.fxml";
            case "production":
                return "/com/microchip/mplab/ipe/ui/production/ProdSettingsFx.fxml";
            case "settings":
                return "/com/microchip/mplab/ipe/ui/settings/IPESettingsFx.fxml";
            default:
                return null;
        }
    }

    /**
     * Loads the named screen (on the JavaFX thread) and shows it in this window. The environment
     * screen is the one SharedData keeps.
     */
    public void showScene(final String sceneName) {
        // Loading and the scene swap both happen on the JavaFX application thread, so showScene
        // returns before the new screen appears.
        Platform.runLater(() -> {
            Parent root = null;
            if ("environment".equals(sceneName)) {
                // This root may already be the root of a scene, which the check below reuses.
                root = sharedData.initIPEEnvironment();
            } else {
                String fxml = fxmlOf(sceneName);
                if (fxml != null) {
                    try {
                        FXMLLoader ldr = new FXMLLoader();
                        ldr.setLocation(getClass().getResource(fxml));
                        root = (Parent) ldr.load();
                        Object controller = ldr.getController();
                        // Only a settings controller is stored; loading any other screen leaves
                        // the controller already in SharedData unchanged.
                        if (controller instanceof IPESettingsController) {
                            sharedData.setIPESettingsController((IPESettingsController) controller);
                        }
                    } catch (IOException | RuntimeException ex) {
                        // root stays null, so the panel keeps the screen it had.
                        LOG.log(Level.SEVERE, "Cannot load the " + sceneName + " screen", ex);
                    }
                }
            }
            if (root != null) {
                // A Parent may be the root of only one Scene, and putting it in a second one
                // throws IllegalArgumentException, so an existing scene is reused.
                if (root.getScene() != null) {
                    fxPanel.setScene(root.getScene());
                } else {
                    fxPanel.setScene(new Scene(root));
                }
            }
        });
    }
}
