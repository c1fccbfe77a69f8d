/*
 * Controller for a reusable modal message dialog that switches between a Yes/No confirmation mode
 * and a single-OK information or caution mode. Each setter sets the label text and rearranges
 * which buttons are children of the button row. The click handler records the answer in
 * confirmation and closes the window. A caller reads getConfirmation only after the window has
 * closed.
 */
package com.microchip.mplab.ipe.ui.fxdialogs;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

public class CMessageDialog implements Initializable {
    
    @FXML Label lblMessage;
    @FXML HBox hboxButtonsContainer;
    @FXML Button btnYes;
    @FXML Button btnNo;
    @FXML Button btnOK;
    @FXML private ImageView imgViewIcon;

    /**
     * Reset to false each time confirm mode is entered, so closing the window without pressing a
     * button reads as "no".
     */
    private boolean confirmation = false;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // All three buttons stay hidden until setConfirmMessage or setSimpleMessage reveals the
        // ones its mode needs.
        btnYes.setVisible(false);
        btnNo.setVisible(false);
        btnOK.setVisible(false);
    }
    
    public void setConfirmMessage(String msg) {
        confirmation = false;
        lblMessage.setText(msg);
        // Show hide the relevant buttons
        btnYes.setVisible(true);
        btnNo.setVisible(true);
        // Removing a button, rather than hiding it, keeps it from taking space in the HBox. The
        // pair is re-added only when both are absent, which restores them after a simple message
        // removed them.
        if (!hboxButtonsContainer.getChildren().contains(btnYes) && !hboxButtonsContainer.getChildren().contains(btnNo)) {
            hboxButtonsContainer.getChildren().add(btnYes);
            hboxButtonsContainer.getChildren().add(btnNo);
        }
        // Removing a node that is not in the list changes nothing, so this is harmless when OK was
        // already removed.
        hboxButtonsContainer.getChildren().remove(btnOK);        
    }
    
    public void setSimpleMessage(String msg, boolean isCaution) {
        // Only this method sets the icon, so a later confirm dialog keeps whichever image the last
        // simple message chose.
        if (isCaution) {
            imgViewIcon.setImage(new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/caution56.png")));
        } else {
            imgViewIcon.setImage(new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/information.png")));
        }
        
        lblMessage.setText(msg);        
        // Show hide the buttons
        btnOK.setVisible(true);
        if (!hboxButtonsContainer.getChildren().contains(btnOK)) {
            hboxButtonsContainer.getChildren().add(btnOK);
        }
        // Yes and No are removed so that only OK is shown, even if the previous use was a
        // confirmation.
        hboxButtonsContainer.getChildren().remove(btnYes);
        hboxButtonsContainer.getChildren().remove(btnNo);
    }
    
    @FXML
    private void buttonActionHandler(ActionEvent e) {
        // The event source is compared by identity against the injected buttons to tell which one
        // was pressed.
        if (e.getSource() == btnYes) {
            confirmation = true;
            ((Stage)btnYes.getParent().getScene().getWindow()).close();
        }
        if (e.getSource() == btnNo) {
            confirmation = false;
            ((Stage)btnYes.getParent().getScene().getWindow()).close();
        }
        // OK closes the window without touching confirmation.
        if (e.getSource() == btnOK) {
            ((Stage)btnOK.getParent().getScene().getWindow()).close();
        }
    }
    
    public boolean getConfirmation() {
        return confirmation;
    }    
}
