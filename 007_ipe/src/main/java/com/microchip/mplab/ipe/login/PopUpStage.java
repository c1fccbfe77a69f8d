/*
 * Opens the login window by loading the login FXML into a light-blue scene on a new
 * application-modal, fixed-size stage that is titled for advanced mode and kept above other
 * windows. A load failure is printed and no stage is shown.
 */
package com.microchip.mplab.ipe.login;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class PopUpStage {

    public void createScene() {
        try {
            Parent root = FXMLLoader.load(this.getClass().getResource("/com/microchip/mplab/ipe/login/LoginFXMLDoc.fxml"));
            Scene scene = new Scene(root, Color.LIGHTBLUE);
            Stage newStage = new Stage();

            newStage.initModality(Modality.APPLICATION_MODAL);
            newStage.setResizable(false);
            newStage.setScene(scene);
            // show returns at once, unlike showAndWait, so createScene does not block; sizeToScene
            // then fits the stage to the loaded layout.
            newStage.show();
            newStage.sizeToScene();
            newStage.setAlwaysOnTop(true);
            newStage.setTitle("Advanced Mode");

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
