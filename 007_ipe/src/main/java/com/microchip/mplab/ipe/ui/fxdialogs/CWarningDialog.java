/*
 * Controller for a modal warning dialog with two modes: a message with a single OK button, or a
 * Yes/No confirmation whose answer is kept in confirmation. Each setter changes which buttons are
 * in the HBox, and the handler records the choice and closes the window.
 */
package com.microchip.mplab.ipe.ui.fxdialogs;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

public class CWarningDialog implements Initializable {
    @FXML Button btnOK;
    @FXML Button btnYes;
    @FXML Button btnNo;
    @FXML Label lblWarning;
    @FXML HBox hbox;
    /**
     * Reset to false on each confirmation, so closing the window without a button counts as "no".
     */
    private boolean confirmation = false;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    public void setSimpleMessage(String msg) {
        lblWarning.setText(msg);
        // Removed rather than hidden so that they take no space in the HBox.
        hbox.getChildren().removeAll(btnYes, btnNo);
        if (!hbox.getChildren().contains(btnOK)) {
            hbox.getChildren().add(btnOK);
        }
    }

    public void setWarningConfirmation(String msg) {
        confirmation = false;
        lblWarning.setText(msg);
        hbox.getChildren().remove(btnOK);
        // Yes and No are re-added as a pair, after any existing children, only when neither is
        // present.
        if (!hbox.getChildren().contains(btnYes) && !hbox.getChildren().contains(btnNo)) {
            hbox.getChildren().addAll(btnYes, btnNo);
        }
    }

    @FXML
    private void buttonHandler(ActionEvent e) {
        if (e.getSource() == btnYes) {
            confirmation = true;
            ((Stage) btnYes.getParent().getScene().getWindow()).close();
        }
        if (e.getSource() == btnNo) {
            confirmation = false;
            ((Stage) btnYes.getParent().getScene().getWindow()).close();
        }
        // OK leaves confirmation unchanged.
        if (e.getSource() == btnOK) {
            ((Stage) btnOK.getParent().getScene().getWindow()).close();
        }
    }
    
    public boolean getConfirmation() {
        return confirmation;
    }
}
