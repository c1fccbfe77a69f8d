/*
 * Listens for environment notifications and acts on the file they name, loading it or showing its
 * information through the programming library held by SharedData. A blue status message then
 * reports success, or a red one reports failure, naming the file. Other events, and data without a
 * path, are ignored.
 */
package com.microchip.mplab.ipe.ui.environment;

import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.IPEUIEvents;
import com.microchip.mplab.ipe.events.UINotifier;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

/**
 * Controller of the environment settings screen. It listens for environment notifications (an
 * environment file chosen from the menu or from a PM3 card: [path, action]) and loads or shows
 * that environment through the programming library.
 */
public class EnvSettingsController implements Initializable, Observer {

    private SharedData sharedData;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // SharedData is fetched before the observer is registered, because update uses it as soon
        // as a notification arrives.
        sharedData = SharedData.getSingletonObject();
        UINotifier.getUINotifierController().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (!(arg instanceof IPEUIEvents)) {
            return;
        }
        IPEUIEvents evt = (IPEUIEvents) arg;
        if (evt.event != IPEUIEvents.EventType.ENVIRONMENT_NOTIFICATION) {
            return;
        }
        String[] data = evt.getEnvrionmentData();
        // An empty array or a null path returns quietly, and no status message is posted.
        if (data == null || data.length < 1 || data[0] == null) {
            return;
        }
        String path = data[0];
        // The action is matched case-insensitively by substring, so "View" or "showInfo" views the
        // environment; a missing, null or any other action loads it.
        String action = (data.length > 1 && data[1] != null) ? data[1].toLowerCase() : "load";
        // This keeps only the last part of the path, so "/envs/board.env" becomes "board.env" in
        // the status message.
        String envName = new File(path).getName();
        boolean ok;
        if (action.contains("view") || action.contains("info")) {
            ok = sharedData.getIPELibs().viewEnvironment(path);
            sharedData.setStatusMessage(ok ? Color.BLUE : Color.RED,
                    (ok ? "Environment information: " : "Could not read environment ") + envName, true);
        } else {
            ok = sharedData.getIPELibs().loadEnvironment(path);
            sharedData.setStatusMessage(ok ? Color.BLUE : Color.RED,
                    (ok ? "Environment loaded: " : "Could not load environment ") + envName, true);
        }
    }
}
