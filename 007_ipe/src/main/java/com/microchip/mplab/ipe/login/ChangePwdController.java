/*
 * Backs a change-password dialog. On load it shows the hint question read from a fresh
 * PasswordTracker. When the change button fires, it runs a chain of checks on the typed values and
 * passes the new password and hint answer to EncryptStrings only if all of them hold. The first
 * failing check writes a red message to lblResponse, while success writes a blue message and
 * relabels the cancel button to OK.
 */
package com.microchip.mplab.ipe.login;

import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.login.encryption.PasswordTracker;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class ChangePwdController implements Initializable {

    @FXML
    private PasswordField pwdFldCurrent;
    @FXML
    private PasswordField pwdFldNew;
    @FXML
    private PasswordField pwdFldNewConfirm;
    @FXML
    private Button btnChangePwd;
    @FXML
    private Button btnCancel;
    @FXML
    private Label lblResponse;

    @FXML
    private Label lblQuestion;

    @FXML
    private TextField txtFieldAnswer;

    @Override
    public void initialize(URL url, ResourceBundle rb) {        
        PasswordTracker pt = new PasswordTracker();
        lblQuestion.setText(pt.HintQuestion);               
    }

    @FXML
    private void buttonHandler(ActionEvent e) {
        // Clearing the label first means a message from an earlier click never survives a new one.
        lblResponse.setText("");
        // Cancel closes the stage but the method carries on, so the field clearing below still
        // runs.
        if (e.getSource() == btnCancel) {
            ((Stage)btnCancel.getScene().getWindow()).close();
        }
        if (e.getSource() == btnChangePwd){
            changePassword();
        }
        // Runs after either button, including after a successful change, so typed passwords and
        // the answer never stay in the fields.
        pwdFldCurrent.setText("");
        pwdFldNew.setText("");
        pwdFldNewConfirm.setText("");
        txtFieldAnswer.setText("");     
    }

    /**
     * Checks run in a fixed order and stop at the first failure: current password matches
     * getCurrentKey, new differs from current, new equals confirmation, new has at least four
     * characters, answer is not empty. For example, a correct current password with "abc" typed
     * twice gives the minimum length message, while "abcd" twice with no answer gives the
     * empty-answer message.
     */
    private void changePassword() {
        try{
            PasswordTracker pt = new PasswordTracker();                               
            String curPW = pt.getCurrentKey();                                                                 
            // compareTo returns 0 only for identical strings, so this is an exact, case-sensitive
            // match.
            if(pwdFldCurrent.getText().compareTo(curPW) == 0){        
                if(pwdFldNew.getText().compareTo(pwdFldCurrent.getText()) != 0){
                    if(pwdFldNew.getText().compareTo(pwdFldNewConfirm.getText()) == 0){
                        if(pwdFldNew.getText().length() >= 4) {
                        if(!txtFieldAnswer.getText().isEmpty())  {
                            // Only reached when every check has passed; no other branch writes
                            // anything through PasswordTracker.
                            pt.EncryptStrings(pwdFldNew.getText(), txtFieldAnswer.getText());                            
                            lblResponse.setStyle("-fx-text-fill: blue");
                            lblResponse.setText("Password changed successfully!");  
                            btnCancel.setText("  OK  ");
                        }else {
                             lblResponse.setStyle("-fx-text-fill: red");
                             lblResponse.setText("Hint Question Cannot be empty");
                        }
                        }else{
                            lblResponse.setStyle("-fx-text-fill: red");
                            lblResponse.setText(BundleMessages.getBundleMessage("MINIMUM_LENGTH_PASSWORD", ""));
                        }
                    }else{
                        lblResponse.setStyle("-fx-text-fill: red");
                        lblResponse.setText(BundleMessages.getBundleMessage("PASSWORD_MISMATCH", ""));
                    }  
                }else{
                    lblResponse.setStyle("-fx-text-fill: red");
                    lblResponse.setText("PASSWORDS SHOULD NOT BE THE SAME");                    
                }
            }else{
                lblResponse.setStyle("-fx-text-fill: red");
                lblResponse.setText("Old password is invalid. Please try again");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }    

}
