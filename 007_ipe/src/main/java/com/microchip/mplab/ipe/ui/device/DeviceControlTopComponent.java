package com.microchip.mplab.ipe.ui.device;

import com.microchip.mplab.ipe.common.CorePreferences;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.common.UserPreferences;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * The main window of the programmer: hosts the device screen (DeviceFx.fxml and its
 * DeviceFxController). Creating it loads the core and user preferences and hands them to
 * SharedData, which accepts them only from this class.
 */
@TopComponent.Description(
        preferredID = "DeviceControlTopComponent",
        iconBase = "com/microchip/mplab/ipe/resources/oper32.png",
        persistenceType = 2)
@TopComponent.Registration(mode = "editor", openAtStartup = true)
public final class DeviceControlTopComponent extends TopComponent {

    private static final Logger LOG = Logger.getLogger(DeviceControlTopComponent.class.getName());
    private final SharedData sharedData;
    private JFXPanel fxPanel;
    private DeviceFxController dvC;

    public DeviceControlTopComponent() {
        setName("DeviceControlTopComponent");
        setDisplayName("Device");
        setLayout(new BorderLayout());
        // This window cannot be closed, dragged out or undocked.
        putClientProperty(TopComponent.PROP_CLOSING_DISABLED, Boolean.TRUE);
        putClientProperty(TopComponent.PROP_DRAGGING_DISABLED, Boolean.TRUE);
        putClientProperty(TopComponent.PROP_UNDOCKING_DISABLED, Boolean.TRUE);

        sharedData = SharedData.getSingletonObject();
        PreferencesHandler prefs = PreferencesHandler.getSingletonInstance();
        CorePreferences corePrefs = prefs.fetchCorePreferencesInst();
        UserPreferences userPrefs = prefs.fetchUserPreferencesInst();
        // A failure is only logged; the window is still built.
        try {
            sharedData.setUserPropsAtAppInit(corePrefs, userPrefs);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        // A start is logged out (as after Logout) unless the login's "Stay logged in" was chosen;
        // then the navigator with its Logout opens again.
        Preferences uProps = userPrefs.getPreferences();
        // A missing value reads as "false".
        if (Boolean.parseBoolean(uProps.get(SharedData.PropertyStrings.REMEMBER_ME, "false"))) {
            sharedData.setIPEMode(true);
            // Deferred until the window system is up, because this component is created during
            // startup.
            WindowManager.getDefault().invokeWhenUIReady(() -> sharedData.openTopComponent("navigatorTopComponent"));
        } else {
            // Otherwise advanced mode is stored as off, so the start is in the logged-out state.
            uProps.put(SharedData.PropertyStrings.ADVANCED_MODE, "false");
        }
    }

    private void init() {
        // Creating the JFXPanel starts the JavaFX runtime, so it comes before Platform.runLater.
        fxPanel = new JFXPanel();
        add(fxPanel, BorderLayout.CENTER);
        // Otherwise the JavaFX runtime could exit when its last window closes, and later runLater
        // calls would never run.
        Platform.setImplicitExit(false);
        // The scene is built later on the JavaFX thread, so dvC is still null until then; logout
        // checks for that.
        Platform.runLater(this::createScene);
    }

    private void createScene() {
        try {
            FXMLLoader ldr = new FXMLLoader();
            ldr.setLocation(getClass().getResource("/com/microchip/mplab/ipe/ui/device/DeviceFx.fxml"));
            Parent root = (Parent) ldr.load();
            dvC = (DeviceFxController) ldr.getController();
            // Handed to SharedData before the scene is shown.
            sharedData.setDeviceController(dvC);
            fxPanel.setScene(new Scene(root));
        } catch (IOException | RuntimeException ex) {
            LOG.log(Level.SEVERE, "Cannot load the device screen", ex);
        }
    }

    /**
     * Logs the user out of the device screen (back to operator mode).
     */
    public void logout() {
        if (dvC != null) {
            dvC.logout();
        }
    }

    @Override
    public void componentOpened() {
        // Built only on the first open; later opens reuse the panel.
        if (fxPanel == null) {
            init();
        }
    }
}
