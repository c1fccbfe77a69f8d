/*
 * Backs a forgot-password dialog that shows the stored hint question and, when the typed answer
 * matches, shows the password returned by GetDecryptedPassword. Each lookup and each answer check
 * uses a new PasswordTracker instance.
 */
package com.microchip.mplab.ipe.login;

import com.microchip.mplab.ipe.login.encryption.PasswordTracker;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.openide.util.Exceptions;

public class HintQuestionsController implements Initializable {

    @FXML
    private Button btnSubmit;

    @FXML
    private TextField txtAnswer;

    @FXML
    private Label lblQuestion;

    @FXML
    private Label lblDecryptedPassword;

    private String decryptedPassword;

    @FXML
    private void buttonHandler(ActionEvent e) {

        PasswordTracker pt = new PasswordTracker();

        // Only the submit button is handled, and the answer field is cleared after every attempt
        // whether or not it matched.
        if (e.getSource() == btnSubmit) {
            lblDecryptedPassword.setText("");
            if (CompareAnswers()) {
                lblDecryptedPassword.setStyle("-fx-text-fill: blue");
                decryptedPassword = pt.GetDecryptedPassword();
                lblDecryptedPassword.setText("Your old password is " + decryptedPassword);
            } else {
                lblDecryptedPassword.setStyle("-fx-text-fill: red");
                lblDecryptedPassword.setText("Sorry!! ANSWER MISMATCH...\n Kindly Reset Password and Settings");
            }
            txtAnswer.clear();

        }

    }

    /**
     * Returns false when PasswordTracker throws, so an error shows to the user as an answer
     * mismatch.
     */
    private boolean CompareAnswers() {
        boolean result = false;
        PasswordTracker passwordTracker = new PasswordTracker();
        try {
            result = passwordTracker.CompareAnswers(txtAnswer.getText());
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        PasswordTracker pt = new PasswordTracker();
        lblQuestion.setText(pt.HintQuestion);
    }

}
