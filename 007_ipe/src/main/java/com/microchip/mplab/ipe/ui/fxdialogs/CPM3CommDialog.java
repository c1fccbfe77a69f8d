/*
 * Controller for a settings dialog that chooses whether a PM3 tool is reached over a COM port or
 * USB. The choice is saved as the "com.port" core property and pushed into the session. Refreshing
 * the port list and testing a connection run as background Tasks, and their UI updates are posted
 * back with Platform.runLater. While a task runs, the progress bar is bound to the task's
 * progress; it is unbound and reset afterwards. A connection test first has the FX thread read the
 * chosen port and check for a COM tool already in use, waits on a latch, then opens and tests a
 * debugger session and reports the result.
 */
package com.microchip.mplab.ipe.ui.fxdialogs;

import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class CPM3CommDialog implements Initializable {
    
    @FXML RadioButton rbtnCOMPort;
    @FXML RadioButton rbtnUSBPort;      
    @FXML Pane paneCOMSetting;
    @FXML ChoiceBox cboxCOMPorts;
    @FXML Button btnCOMPortRefresh;
    @FXML Button btnCOMPortConnect;
    @FXML Button btnOK;
    @FXML Label lblStatus;
    @FXML ProgressBar progBar;
    
    /**
     * Assigned in initialize before the first radioButtonHandler call, which depends on it.
     */
    private SharedData sharedData;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        sharedData = SharedData.getSingletonObject();        
        btnCOMPortRefresh.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/refresh.png"))));
        lblStatus.setText("");
        // Boolean.parseBoolean is true only for "true" in any case, so a missing or other value
        // selects USB.
        if (Boolean.parseBoolean(PreferencesHandler.getSingletonInstance().getCoreProps().getProperty("com.port", "false"))) {
            rbtnCOMPort.setSelected(true);
            // A synthetic event whose source is the chosen radio button routes the startup state
            // through the same handler. That sets the pane state and writes the property back to
            // the session.
            radioButtonHandler(new ActionEvent().copyFor(rbtnCOMPort, null));
        } else {
            rbtnUSBPort.setSelected(true);
            radioButtonHandler(new ActionEvent().copyFor(rbtnUSBPort, null));
        }
    }
    
    @FXML
    private void radioButtonHandler(ActionEvent e) {
        if (e.getSource() == rbtnCOMPort) {            
            // Connect is not re-enabled here. refreshCOMPorts enables it only after it finds at
            // least one port.
            paneCOMSetting.setDisable(false);
             PreferencesHandler.getSingletonInstance().getCoreProps().setProperty("com.port", "true");
             sharedData.getIPELibs().setCorePropertiesInSession(PreferencesHandler.getSingletonInstance().getCoreProps());
        }
        if (e.getSource() == rbtnUSBPort) {
            paneCOMSetting.setDisable(true);
            btnCOMPortConnect.setDisable(true);
            PreferencesHandler.getSingletonInstance().getCoreProps().setProperty("com.port", "false");
            sharedData.getIPELibs().setCorePropertiesInSession(PreferencesHandler.getSingletonInstance().getCoreProps());
        }
    }
    
    @FXML
    private void buttonHandler(ActionEvent e) {
        if (e.getSource() == btnCOMPortRefresh) {
            lblStatus.setText("");
            refreshCOMPorts();
        }
        if (e.getSource() == btnCOMPortConnect) {
            lblStatus.setText("");
            connectToPM3_COM();
        }
        // OK only closes the window, because each radio click has already saved the selection.
        if (e.getSource() == btnOK) {
            lblStatus.setText("");
            ((Stage)btnOK.getScene().getWindow()).close();
        }
    }
        
    /**
     * Runs the port query off the FX thread, then fills the ChoiceBox on the FX thread.
     */
    private void refreshCOMPorts() {
        Task t = new Task() {
            @Override
            protected Object call() throws Exception {
                sharedData.getIPELibs().UpdateSerialTools();
                ArrayList serialPorts = sharedData.getIPELibs().querySerialToolList();
                // Configure ChoiceBox
                Platform.runLater(() -> {
                    if (serialPorts.isEmpty()) {
                        lblStatus.setText("No COM ports are available");
                    } else {
                        for (Object serialPort : serialPorts) {
                            // Items are only appended and never cleared, so the contains check
                            // keeps repeated refreshes from duplicating entries.
                            if (!cboxCOMPorts.getItems().contains(serialPort)) {
                                cboxCOMPorts.getItems().add(serialPort);
                            }
                        }
                        // Selects the first item in the list, which can be a port kept from an
                        // earlier refresh.
                        cboxCOMPorts.getSelectionModel().selectFirst();
                        btnCOMPortConnect.setDisable(false);
                    }
                    // A bound property cannot be set directly, so it is unbound before being reset
                    // to 0.
                    progBar.progressProperty().unbind();
                    progBar.progressProperty().set(0);
                });

                return null;
            }                
        };
        
        // The task never updates its progress, so the bar stays at the Task's initial value of -1
        // and shows as indeterminate until the reset.
        progBar.progressProperty().bind(t.progressProperty());
        Thread th = new Thread(t);
        th.start();       
    }
    
    private void connectToPM3_COM() {
        Task t = new Task() {
            @Override
            protected Object call() throws Exception {
                // One-element arrays serve as mutable holders, because values captured by a lambda
                // must be effectively final.
                String[] tool_key = new String[2];// [0] = key
                tool_key[1] = ""; // [1] to determine if com port is free
                boolean[] connect = new boolean[1];
                // Count of 1: the worker blocks until the FX-thread block below has run once.
                CountDownLatch portChecked = new CountDownLatch(1);
                
                Platform.runLater(() -> {
                    try {
                        tool_key[0] = (String) cboxCOMPorts.getValue();
                        // "In use" is decided by whether the selected tool's name contains "COM",
                        // not by which port is chosen.
                        if(sharedData.getSelectedToolName().contains("COM")){ // Already in use
                            lblStatus.setStyle("-fx-text-fill: red");
                            lblStatus.setText("COM port already in use.");
                            tool_key[1] = "alreadyInUse";                        
                            progBar.progressProperty().unbind();
                            progBar.setProgress(0);
                        } else { // Free
                            lblStatus.setStyle(null);
                            lblStatus.setText("");
                            tool_key[1] = "";
                        }
                    } finally {
                        // Counting down in finally releases the waiting worker even if the UI code
                        // throws.
                        portChecked.countDown();
                    }
                });
                // Wait for the UI thread to read the selected port before using it
                portChecked.await();

                // equalsIgnoreCase matches the "alreadyInUse" marker. In that case nothing further
                // happens, since the FX block has already reset the progress bar.
                if (!tool_key[1].equalsIgnoreCase("alreadyinuse")) {
                    connect[0] = false;
                    connect[0] = sharedData.getIPELibs().createDebuggerSession(tool_key[0]);
                    sharedData.getIPELibs().setCorePropertiesInSession(PreferencesHandler.getSingletonInstance().getCoreProps());
                    
                    // A session that could not be created is reported below as a failed test.
                    if (connect[0] == true) { // Just Connect
                        // The session result is overwritten by justConnect, so success here means
                        // both steps returned true.
                        connect[0] = sharedData.getIPELibs().justConnect();
                        SDCardInterface sdc = sharedData.getIPELibs().getAssemblySession().getLookup().lookup(SDCardInterface.class);
                        sdc.PM3SerialConnection();
                    }
                    
                    // Results go back to the FX thread. Only on success is the port string stored
                    // and the PM3 serial-connect notification sent.
                    Platform.runLater(() -> {
                        if (connect[0] == true) {                            
                            lblStatus.setText("Communcation test successful");
                            lblStatus.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/ok.png"))));
                            sharedData.setPM3SerialString(tool_key[0]);
                            UINotifier.getUINotifierController().notifyPM3SerialConnect();
                        } else {
                            lblStatus.setText("Unable to communicate with tool. \nPlease connect PM3 using USB for firmware update");
                            lblStatus.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/err.png"))));
                        }
                        progBar.progressProperty().unbind();
                        progBar.setProgress(0);
                    });
                }

                return null;
            }
        };
        progBar.progressProperty().bind(t.progressProperty());
        Thread th = new Thread(t);
        th.start();        
    }
}
