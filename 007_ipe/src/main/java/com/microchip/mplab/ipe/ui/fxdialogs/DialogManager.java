/*
 * Lazily created singleton that loads the message and warning dialogs from FXML once and reuses
 * their application-modal stages. Each show method first puts the controller into the right mode,
 * then sets the title and blocks in showAndWait until the dialog closes. Confirmation methods then
 * read the controller's answer. showDialog maps integer dialog types onto these kinds, and the PM3
 * settings dialog is loaded again on every request and shown without blocking. JavaFX requires
 * stages to be built and shown on the FX application thread, so this class must be used there.
 */
package com.microchip.mplab.ipe.ui.fxdialogs;

import com.microchip.mplab.ipe.common.SharedData;

import java.awt.Color;
import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class DialogManager {
    private CMessageDialog msgDlgController;
    private CWarningDialog wrngDlgController;
    private Stage msgDlgStage;
    private Stage wrngDlgStage;
    private Stage pm3CommSettingDlgStage;
    private FXMLLoader msgDlgLoader;
    private FXMLLoader wrngDlgLoader;
    /**
     * Created on the first getInstance call.
     */
    private static DialogManager inst;
    private SharedData sharedData = SharedData.getSingletonObject();

    private DialogManager() {
        msgDlgLoader = new FXMLLoader();
        wrngDlgLoader = new FXMLLoader();
        try {
            msgDlgLoader.setLocation(getClass().getResource("/com/microchip/mplab/ipe/ui/fxdialogs/MessageDialog.fxml"));
            wrngDlgLoader.setLocation(getClass().getResource("/com/microchip/mplab/ipe/ui/fxdialogs/WarningDialog.fxml"));

            Parent msgDlgParent = msgDlgLoader.load();
            Parent wrngDlgParent = wrngDlgLoader.load();
            // getController returns the FXML controller only after load has run.
            msgDlgController = msgDlgLoader.getController();
            wrngDlgController = wrngDlgLoader.getController();

            Scene msgDlgScene = new Scene(msgDlgParent);
            Scene wrngDlgScene = new Scene(wrngDlgParent);
            msgDlgStage = new Stage();
            wrngDlgStage = new Stage();
            // initModality must be called before a stage is first shown, which is one reason the
            // stages are built once here.
            msgDlgStage.initModality(Modality.APPLICATION_MODAL);
            wrngDlgStage.initModality(Modality.APPLICATION_MODAL);
            msgDlgStage.setScene(msgDlgScene);
            wrngDlgStage.setScene(wrngDlgScene);
        } catch (IOException ex) {
            sharedData.setStatusMessage(Color.RED, "An error occured while initializing the dialog manager, please restart the application.");
        }
    }

    public boolean showConfirmDialog(String msg, String title) {
        msgDlgController.setConfirmMessage(msg);
        msgDlgStage.setTitle(title);
        msgDlgStage.setResizable(false);
        // showAndWait returns only after the dialog closes, so the confirmation read below
        // reflects the user's click. The toFront call runs after that point.
        msgDlgStage.showAndWait();
        msgDlgStage.toFront();
        return msgDlgController.getConfirmation();
    }

    public void showMessageDialog(String msg, String title) {
        // The match is case-sensitive: the title "Caution - Erase" gets the caution icon, while
        // "caution" gets the information icon.
        msgDlgController.setSimpleMessage(msg, title.contains("Caution"));
        msgDlgStage.getIcons().add(new Image(DialogManager.class.getResourceAsStream("/com/microchip/mplab/ipe/resources/X-SMALL32.png")));

        msgDlgStage.setResizable(false);
        msgDlgStage.setTitle(title);
        msgDlgStage.showAndWait();
        msgDlgStage.toFront();
    }

    public boolean showErrorConfirmationDialog(String msg) {
        wrngDlgController.setWarningConfirmation(msg);
        wrngDlgStage.setTitle("Warning");
        wrngDlgStage.setResizable(false);
        // Here toFront runs before showAndWait, because showAndWait blocks until the dialog is
        // closed.
        wrngDlgStage.toFront();
        wrngDlgStage.showAndWait();
        return wrngDlgController.getConfirmation();
    }

    public void showWarningDialog(String msg) {
        wrngDlgController.setSimpleMessage(msg);
        wrngDlgStage.setTitle("Warning");
        wrngDlgStage.setResizable(false);
        wrngDlgStage.toFront();
        wrngDlgStage.showAndWait();
    }

    public void showPM3CommSettingsDialog() {
        // A new loader and stage are made on each call. The stage is kept in the field so
        // closeAllDialogs can reach the latest one.
        FXMLLoader pm3CommSettingDlgLoader = new FXMLLoader();
        pm3CommSettingDlgLoader.setLocation(getClass().getResource("/com/microchip/mplab/ipe/ui/fxdialogs/PM3CommunicationDialog.fxml"));
        Parent pm3CommSettingParent = null;
        try {
            pm3CommSettingParent = pm3CommSettingDlgLoader.load();
        } catch (IOException ex) {
            sharedData.setStatusMessage(Color.RED, "Unable to initialize the setting window.");
        }
        
        Scene pm3CommSettingScene = new Scene(pm3CommSettingParent);
        pm3CommSettingDlgStage = new Stage();
        pm3CommSettingDlgStage.initModality(Modality.APPLICATION_MODAL);
        pm3CommSettingDlgStage.setScene(pm3CommSettingScene);
        pm3CommSettingDlgStage.setResizable(false);
        pm3CommSettingDlgStage.setTitle("PM3 Communication Setting");
        pm3CommSettingDlgStage.getIcons().add(new Image(DialogManager.class.getResourceAsStream("/com/microchip/mplab/ipe/resources/pm3Comm.png")));
        // show() does not block, so this method returns while the dialog is still open.
        pm3CommSettingDlgStage.show();
    }

    /**
     * Example: type 7 shows a confirm dialog and returns the user's answer. Type 15 shows a
     * warning and returns false. An unlisted type such as 2 shows nothing and returns false.
     */
    public boolean showDialog(int dialogType, String title, String msg) {
        boolean retValue = false;
        switch (dialogType) {
            // Information dialogs
            case 1:
            case 8:
                showMessageDialog(msg, title);
                break;
            // Confirm dialogs
            case 3:
            case 5:
            case 7:
            case 10:
            case 12:
            case 14:
            case 22:
            case 24:
            case 26:
            case 28:
                retValue = showConfirmDialog(msg, title);
                break;
            // Warning dialogs
            case 15:
            case 29:
                showWarningDialog(msg);
                break;
            // Errors with confirmation
            case 17:
            case 19:
            case 21:
            case 31:
            case 33:
                retValue = showErrorConfirmationDialog(msg);
                break;
            default:
                break;
        }
        return retValue;
    }

    /**
     * Later calls return the instance made by the first call.
     */
    public static DialogManager getInstance() {
        if (inst == null) {
            inst = new DialogManager();
            return inst;
        } else {
            return inst;
        }
    }
        
    public void closeAllDialogs() {
        // Each stage is closed only if it is currently showing.
        if (msgDlgStage.isShowing()) {
            msgDlgStage.close();
        }
        if (wrngDlgStage.isShowing()) {
            wrngDlgStage.close();
        }
        // The PM3 settings stage only exists once that dialog has been opened
        if (pm3CommSettingDlgStage != null && pm3CommSettingDlgStage.isShowing()) {
            pm3CommSettingDlgStage.close();
        }
    }
}
