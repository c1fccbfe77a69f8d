/*
 * Static handlers for view actions, all working through the shared SharedData singleton: its
 * library object for device and transfer calls, and its status-bar setter for user feedback.
 * Device-ID reads and image transfers report results only as coloured status messages. The two
 * settings dialogs are built the same way: an FXML layout is loaded from the classpath into a new
 * JavaFX stage that is fixed-size, application-modal and always on top. Transfer from the device
 * is queued onto the JavaFX application thread, while transfer to the device runs on the caller's
 * thread.
 */
package com.microchip.mplab.ipe.action.handlers;

import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.SharedData;

import java.awt.Color;
import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class ViewActionHandler {
    /**
     * Fetched once when the class initialises; every handler below reads the library, connection
     * state and status bar through this reference.
     */
    private static SharedData sharedData = SharedData.getSingletonObject();

    /**
     * Method that reads the device ID and displays in the Status Bar
     */
    public static void readDeviceID() {
        // The capability check comes first, so a device without an ID reports "not available" even
        // while a tool is connected.
        if (!sharedData.getIPELibs().isDeviceID()) {
            sharedData.setStatusMessage(Color.red, BundleMessages.getBundleMessage("DEVICE_ID_NOT_AVAILABLE", ""));
        } else if (sharedData.isToolConnected()) {
            // The library is asked for the ID only when the device supports it and a tool is
            // connected.
            String id = sharedData.getIPELibs().getDeviceID();
            sharedData.setStatusMessage(Color.BLUE, id);
        } else {
            sharedData.setStatusMessage(Color.red, BundleMessages.getBundleMessage("DEVICE_ID_CONNECT_TOOL", ""));
        }
    }

    /**
     * Method that displays the Memory settings dialog box
     */
    public static void showMemorySettings() {

        try {
            FXMLLoader ldr = new FXMLLoader();
            ldr.setLocation(ViewActionHandler.class.getResource("/com/microchip/mplab/ipe/ui/memory/MemorySettings.fxml"));
            Parent root = ldr.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setScene(scene);
            stage.setTitle("Memory Settings");
            stage.setResizable(false);
            // JavaFX requires modality to be set before the stage is first shown;
            // application-modal blocks input to the application's other windows.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.getIcons().add(new Image(ViewActionHandler.class.getResourceAsStream("/com/microchip/mplab/ipe/resources/showmemsettings1.png")));
            stage.setAlwaysOnTop(true);
            // show() rather than showAndWait(), so the method returns at once while the dialog
            // stays open.
            stage.show();
            stage.toFront();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Method that displays the Power settings dialog box
     */
    public static void showPowerSettings() {
        try {
            FXMLLoader ldr = new FXMLLoader();
            ldr.setLocation(ViewActionHandler.class.getResource("/com/microchip/mplab/ipe/ui/power/PowerSettings.fxml"));
            Parent root = ldr.load();
            Scene scene = new Scene(root);
            Stage stage = new Stage();
            stage.setScene(scene);
            stage.setTitle("Power Settings");
            stage.setResizable(false);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.getIcons().add(new Image(ViewActionHandler.class.getResourceAsStream("/com/microchip/mplab/ipe/resources/showpowersettings.png")));
            stage.setAlwaysOnTop(true);
            stage.show();
            stage.toFront();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void transferFromPM3() {
        // The whole sequence, status updates included, is queued to run later on the JavaFX
        // application thread, so this method returns before the transfer starts.
        Platform.runLater(() -> {
            sharedData.setStatusMessage(Color.BLUE, "Please wait while IPE recieves image from PM3...", true);
            if (sharedData.getIPELibs().transferImageFromPM3()) {
                // On success the target is disconnected and reconnected, and only then is the
                // checksum recomputed by the device controller.
                sharedData.getIPELibs().disconnectTarget();
                sharedData.getIPELibs().justConnect();
                sharedData.setStatusMessage(Color.BLUE, "Image received successfully.", true);
                sharedData.getDeviceController().checksum();
            } else {
                sharedData.setStatusMessage(Color.RED, "Transferring image failed.", true);
            }
        });
    }

    public static void transferToPM3() {
        // The target is disconnected before the transfer and is not reconnected here on either
        // outcome.
        sharedData.getIPELibs().disconnectTarget();
        sharedData.setStatusMessage(Color.BLUE, "Please wait while IPE transfers image to PM3...", true);
        if (sharedData.getIPELibs().transferImageToPM3()) {
            sharedData.setStatusMessage(Color.BLUE, "Image transferred to PM3 successfully.", true);
        } else {
            sharedData.setStatusMessage(Color.RED, "Transferring image failed.", true);
        }
    }

}
