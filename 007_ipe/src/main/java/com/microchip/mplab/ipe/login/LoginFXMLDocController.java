/*
 * Drives the login window. The typed password is compared with the key from PasswordTracker, and a
 * match writes user preferences, switches shared data into IPE mode, queues main-window setup on
 * the Swing thread and closes this stage. The change-password and forgot-password dialogs are
 * loaded from FXML once in initialize and kept as modal stages that the button handler opens
 * later. The reset link writes the default password and clears settings, while the forgot link
 * opens its dialog only once the password differs from the default.
 */
package com.microchip.mplab.ipe.login;

import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.login.encryption.PasswordTracker;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.windows.WindowManager;

public class LoginFXMLDocController implements Initializable {

    @FXML
    private Button btnChgPwd;

    @FXML
    private Button btnLogin;

    @FXML
    private Hyperlink hyprLinkRstPwd;

    @FXML
    private PasswordField txtPassword;

    @FXML
    private CheckBox chkRemPwd;

    @FXML
    private Label lblWrongStatus;

    @FXML
    private Label lblHint;

    @FXML
    private AnchorPane apaneThisWindow;

    @FXML
    private Hyperlink hyprLinkForgotPassword;

    private final SharedData sharedData = SharedData.getSingletonObject();
    private final ChangeEventHandler evtH = ChangeEventHandler.getSingleton();

    private Stage chngPwdStage;
    private Stage forgotPasswordStage;

    /**
     * Returns true only on an exact match with getCurrentKey. On a mismatch it writes one of two
     * messages, using the empty-field text when nothing was typed.
     */
    private boolean validateLogin() {
        PasswordTracker pwt = new PasswordTracker();
        String pw = txtPassword.getText();
        String curPW = pwt.getCurrentKey();
        if (pw.compareTo(curPW) == 0) {
            return true;
        } else {
            if (pw.equals("")) {
                lblWrongStatus.setText("Please provide the password.");
            } else {
                lblWrongStatus.setText("Invalid password");
            }
        }
        return false;
    }

    @FXML
    protected void handleButtonAction(ActionEvent event) throws IOException {

        PreferencesHandler props = PreferencesHandler.getSingletonInstance();

        if (event.getSource() == btnLogin) {
            // validateLogin() reports the reason for a failed login itself
            if (validateLogin()) {

                // advMode is set on every successful login, but saveUserPreferences is called only
                // when the remember box is ticked.
                props.getUserPreferencesInstance().getPreferences().put("advMode", "true");

                if (this.chkRemPwd.isSelected()) {
                    props.getUserPreferencesInstance().getPreferences().put("keep-logged", "true");
                    props.saveUserPreferences();
                }
                sharedData.setIPEMode(true);
                // This handler runs on the JavaFX thread, so the NetBeans window work is queued
                // onto the Swing event thread. There it opens the navigator, maximizes the main
                // window to the screen size, sends a DeviceChangeEvent built from this action
                // event to the device change listener and calls doLogin.
                SwingUtilities.invokeLater(() -> {
                    sharedData.openTopComponent("navigatorTopComponent");
                    WindowManager wm = WindowManager.getDefault();
                    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                    wm.getMainWindow().setSize(screenSize);
                    wm.getMainWindow().setLocationRelativeTo(null);
                    wm.getMainWindow().setExtendedState(JFrame.MAXIMIZED_BOTH);

                    ChangeEventHandler.DeviceChangeListener devChangeListener = evtH.getDeviceChangeListener();
                    PropertyChangeEvent propEvent = new DeviceChangeEvent(event);
                    devChangeListener.stateChanged(propEvent);
                    CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
                    cbn.doLogin();

                });
                // The login stage closes and syncOnNavigation runs at once on the JavaFX thread,
                // without waiting for the queued Swing task.
                Stage stage = (Stage) this.btnLogin.getScene().getWindow();
                stage.close();
                sharedData.getDeviceController().syncOnNavigation();
            }
        }

        if (event.getSource() == btnChgPwd) {
            // showAndWait blocks this handler until the modal dialog closes. The stage is the one
            // built in initialize, so the same dialog controller and fields are reused on each
            // opening.
            this.chngPwdStage.showAndWait();
        }

        // Resets to the defaultPass field and calls ClearSettings without asking for any password.
        if (event.getSource() == hyprLinkRstPwd) {
            PasswordTracker pt = new PasswordTracker();
            pt.setNewPassWord(pt.defaultPass);
            props.ClearSettings();
            lblWrongStatus.setText("Password is reset to default");
        }

        if (event.getSource() == hyprLinkForgotPassword) {
            String ps = null;
            PasswordTracker pt = new PasswordTracker();
            ps = pt.getCurrentKey();
            // The dialog opens only when the stored key differs from defaultPass; otherwise a
            // message explains why nothing opened.
            if (!pt.defaultPass.equals(ps)) {
                this.forgotPasswordStage.showAndWait();
            } else {
                lblWrongStatus.setText("Default password is not changed");
            }
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any focus change on the password field, gained or lost, clears the error label.
        txtPassword.
                focusedProperty().addListener(new ChangeListener() {
                    @Override
                    public void changed(ObservableValue observable, Object oldValue,
                            Object newValue) {
                        lblWrongStatus.setText("");
                    }
                });

        // Both dialogs are built once here, so their controllers' initialize methods, which set
        // the hint question label, run only at this point and not on each opening.
        initChangePasswordDialog();
        initForgotPassword();
    }

    @FXML
    private void closeThisWindow(KeyEvent evt) {
        // Escape closes the login window; every other key is ignored.
        KeyCode code = evt.getCode();
        if (code == KeyCode.ESCAPE) {
            ((Stage) apaneThisWindow.getScene().getWindow()).close();
        }
    }

    /**
     * On an IOException the trace is printed and chngPwdStage is never assigned.
     */
    private void initChangePasswordDialog() {
        try {
            Parent root = FXMLLoader.load(this.getClass().getResource("/com/microchip/mplab/ipe/login/ChangePwdFx.fxml"));

            Scene scene = new Scene(root);
            chngPwdStage = new Stage();
            chngPwdStage.setScene(scene);
            chngPwdStage.setTitle("Change Password");
            // APPLICATION_MODAL blocks input to every other window of the application while the
            // dialog is shown.
            chngPwdStage.initModality(Modality.APPLICATION_MODAL);
            chngPwdStage.setResizable(false);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void initForgotPassword() {
        try {
            Parent root = FXMLLoader.load(this.getClass().getResource("/com/microchip/mplab/ipe/login/HintQuestions.fxml"));

            Scene forgotPasswordscene = new Scene(root);
            forgotPasswordStage = new Stage();
            forgotPasswordStage.setScene(forgotPasswordscene);
            forgotPasswordStage.setTitle("Forgot Password");
            forgotPasswordStage.initModality(Modality.APPLICATION_MODAL);
            forgotPasswordStage.setResizable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
