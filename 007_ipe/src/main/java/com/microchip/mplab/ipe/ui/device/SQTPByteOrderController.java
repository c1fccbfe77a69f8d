package com.microchip.mplab.ipe.ui.device;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.stage.Stage;

/**
 * Controller of the dialog asked before a PIC32 SQTP file is loaded: whether the file's byte order
 * is the older tools' one ("load like MPLAB 8"). getResult is 0 after OK and 1 after Cancel or
 * closing the window.
 */
public class SQTPByteOrderController implements Initializable {

    @FXML
    Button btnOK;
    @FXML
    Button btnCancel;
    @FXML
    CheckBox chkLoadLikeMPLAB8;

    private int result = 1;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Starts as Cancel, so closing the window without a button reports 1.
        result = 1;
    }

    @FXML
    private void buttonHandler(ActionEvent e) {
        // Any button other than OK counts as Cancel.
        result = (e.getSource() == btnOK) ? 0 : 1;
        ((Stage) btnOK.getScene().getWindow()).close();
    }

    public int getResult() {
        return result;
    }

    public boolean load_like_mplab8() {
        // false when no check box was injected from the FXML.
        return chkLoadLikeMPLAB8 != null && chkLoadLikeMPLAB8.isSelected();
    }
}
