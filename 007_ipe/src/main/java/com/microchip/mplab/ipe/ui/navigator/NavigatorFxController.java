/*
 * Drives the vertical button bar of the IPE navigator. Each button opens a settings scene through
 * SharedData, activates the device control window, or logs the user out. Every button shows one of
 * three icon sets: plain, hover (Go) and selected (On). selectedButton records which button keeps
 * its On icon, so the hover handlers leave it alone. initialize runs after FXML injection; it
 * picks the selected button, applies HDPI styling, reads the current device and registers for
 * tool-connection callbacks and device-change events, which then re-evaluate the SQTP button and
 * the enabled state of the whole bar.
 */
package com.microchip.mplab.ipe.ui.navigator;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.CallBackNotification;
import com.microchip.mplab.ipe.events.CallBackNotifier;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import javax.swing.SwingUtilities;

import org.openide.windows.WindowManager;

public class NavigatorFxController implements Initializable, PropertyChangeListener, CallBackNotification {

    /**
     * Process-wide change-event handler; logout takes its device-change listener from it to
     * broadcast a DeviceChangeEvent built from the click.
     */
    private final ChangeEventHandler evtH = ChangeEventHandler.getSingleton();

    /**
     * Set from the SharedData singleton in initialize and refreshPM5Navigation;
     * handleButtonAction, propertyChange and enable read it, so they rely on initialize having run
     * first.
     */
    private SharedData sharedData;
    /**
     * Button currently showing its On icon, compared by identity with event sources so the hover
     * and exit handlers skip it; it is the operate button after a fresh initialize.
     */
    private Object selectedButton;
    /**
     * Key of the last settings scene opened; static, so it is shared by every controller instance,
     * and it is reopened while navigation is on hold.
     */
    private static String activeSettingScene;

    /**
     * Refreshed from IPELibs in initialize and on every DeviceChangeEvent; it stays null until a
     * device is selected, which the SQTP check tolerates.
     */
    private xPIC x_pic;     // used to capture current device properties

    /**
     * Plain icons; the On set below marks the selected button and the Go set marks the button
     * under the mouse. Each set has one image per button, loaded once per controller from the
     * classpath.
     */
    private final Image operIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/oper24.png"));
    private final Image envIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/env24.png"));
    private final Image settingIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/setting24.png"));
    private final Image logoutIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/logout24.png"));
    private final Image sqtpIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/sqtp24.png"));
    private final Image powerIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/power24.png"));
    private final Image prodIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/prod24.png"));
    private final Image memoryIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/memory24.png"));
    private final Image pm5Icon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pm524.png"));
    private final Image operOnIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/operon24.png"));
    private final Image envOnIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/envon24.png"));
    private final Image settingOnIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/settingon24.png"));
    private final Image logoutOnIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/logouton24.png"));
    private final Image sqtpOnIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/sqtpon24.png"));
    private final Image powerOnIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/poweron24.png"));
    private final Image prodOnIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/prodon24.png"));
    private final Image memoryOnIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/memoryon24.png"));
    private final Image pm5OnIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pm524on.png"));
    private final Image operGoIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/opergo24.png"));
    private final Image envGoIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/envgo24.png"));
    private final Image settingGoIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/settinggo24.png"));
    private final Image logoutGoIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/logoutgo24.png"));
    private final Image sqtpGoIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/sqtpgo24.png"));
    private final Image powerGoIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/powergo24.png"));
    private final Image prodGoIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/prodgo24.png"));
    private final Image memoryGoIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/memorygo24.png"));
    private final Image pm5GoIcon = new Image(getClass().getResourceAsStream("/com/microchip/mplab/ipe/resources/pm524go.png"));

    @FXML
    private Button btnOperate, btnPower, btnMemory, btnSQTP, btnEnv, btnPM5;

    @FXML
    private Button btnSetting, btnProduction, btnLogout;

    @FXML
    private VBox vboxCtrlButtons;

    /**
     * Restores the plain icon when the mouse leaves a button, but returns early for the selected
     * button so its On icon survives the exit.
     */
    @FXML
    private void handleMouseExit(MouseEvent event) {
        Object src = event.getSource();
        if (selectedButton != null && src == selectedButton) {
            return;
        }
        if (src == btnOperate) {
            btnOperate.setGraphic(new ImageView(operIcon));
        } else if (src == btnPower) {
            btnPower.setGraphic(new ImageView(powerIcon));
        } else if (src == btnMemory) {
            btnMemory.setGraphic(new ImageView(memoryIcon));
        } else if (src == btnSQTP) {
            btnSQTP.setGraphic(new ImageView(sqtpIcon));
        } else if (src == btnEnv) {
            btnEnv.setGraphic(new ImageView(envIcon));
        } else if (src == btnSetting) {
            btnSetting.setGraphic(new ImageView(settingIcon));
        } else if (src == btnProduction) {
            btnProduction.setGraphic(new ImageView(prodIcon));
        } else if (src == btnLogout) {
            btnLogout.setGraphic(new ImageView(logoutIcon));
        } else if (src == btnPM5) {
            btnPM5.setGraphic(new ImageView(pm5Icon));
        }
    }

    /**
     * Shows the Go icon while the mouse moves over a button; the selected button is skipped, so
     * hovering it keeps its On icon, and handleMouseExit undoes the Go icon.
     */
    @FXML
    private void handleMouseMove(MouseEvent event) {
        Object src = event.getSource();
        if (selectedButton != null && src == selectedButton) {
            return;
        }
        if (src == btnOperate) {
            btnOperate.setGraphic(new ImageView(operGoIcon));
        } else if (src == btnPower) {
            btnPower.setGraphic(new ImageView(powerGoIcon));
        } else if (src == btnMemory) {
            btnMemory.setGraphic(new ImageView(memoryGoIcon));
        } else if (src == btnSQTP) {
            btnSQTP.setGraphic(new ImageView(sqtpGoIcon));
        } else if (src == btnEnv) {
            btnEnv.setGraphic(new ImageView(envGoIcon));
        } else if (src == btnSetting) {
            btnSetting.setGraphic(new ImageView(settingGoIcon));
        } else if (src == btnProduction) {
            btnProduction.setGraphic(new ImageView(prodGoIcon));
        } else if (src == btnLogout) {
            btnLogout.setGraphic(new ImageView(logoutGoIcon));
        } else if (src == btnPM5) {
            btnPM5.setGraphic(new ImageView(pm5GoIcon));
        }

    }

    /**
     * Handles clicks on every navigator button: a click first passes the tool-support check, then,
     * unless navigation is on hold, highlights the button, records it as selected and opens the
     * matching scene, window or logout sequence.
     */
    @FXML
    private void handleButtonAction(ActionEvent event) {

        // When isSelectedToolNotSupported() returns false, any button other than logout shows the
        // unsupported-tool warning and stops here, leaving icons and selection unchanged.
        if (!sharedData.isSelectedToolNotSupported() && event.getSource() != btnLogout) { //for logout we do not need this validation
            DialogManager.getInstance().showWarningDialog(sharedData.getNameofTheToolSelected() + " does not support " + sharedData.GetDevice() + "\n\n" + "Tip:\n" + "Get tool support info by hovering mouse over tool selection.");
            return;
        }

        // While navigation is on hold a click selects nothing new: the else branch reopens the
        // scene stored in activeSettingScene, which is null until a settings-type button has been
        // clicked.
        if (!sharedData.isNavigationOnHold()) {
            setSelectedImageToButtons(event.getSource());
            selectedButton = event.getSource();

            // Each settings-type button stores its scene key before showing it, so the hold branch
            // can reopen the same key later.
            if (event.getSource() == btnSetting) {
                activeSettingScene = "settings";
                sharedData.showSettingScene("settings");
            } else if (event.getSource() == btnProduction) {
                activeSettingScene = "production";
                sharedData.showSettingScene("production");
            } else if (event.getSource() == btnPower) {
                activeSettingScene = "power";
                sharedData.showSettingScene("power");
            } else if (event.getSource() == btnMemory) {
                activeSettingScene = "memory";
                sharedData.showSettingScene("memory");
            } else if (event.getSource() == btnSQTP) {
                activeSettingScene = "sqtp";
                sharedData.showSettingScene("sqtp");
            } else if (event.getSource() == btnPM5) {
                activeSettingScene = "PM5";
                sharedData.showSettingScene("PM5");
            } else if (event.getSource() == btnEnv) {
                activeSettingScene = "environment";
                sharedData.showSettingScene("environment");
            } else if (event.getSource() == btnOperate) {
                // WindowManager is a Swing API, so the device control window is activated on the
                // Swing event thread, while syncOnNavigation runs right away on the calling thread
                // without waiting for it. Operate leaves activeSettingScene unchanged.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.getDefault().findTopComponent("DeviceControlTopComponent").requestActive();
                    }
                });
                sharedData.getDeviceController().syncOnNavigation();
            } else if (event.getSource() == btnLogout) {

                // Logout first leaves IPE mode and persists advMode and keep-logged as false, so
                // the next start does not restore the logged-in state; the preferences are saved
                // before the window steps below are queued.
                sharedData.setIPEMode(false);
                PreferencesHandler ipeProps = PreferencesHandler.getSingletonInstance();
                final Preferences uProps = ipeProps.getUserPreferencesInstance().getPreferences();

                uProps.put("advMode", "false");
                uProps.put("keep-logged", "false");
                ipeProps.saveUserPreferences();
                // These steps run later on the Swing thread in this order: broadcast the device
                // change, close the navigator, settings, memory and pack manager windows, notify
                // the logout callbacks, then recenter and resize the main window.
                SwingUtilities.invokeLater(() -> {
                    ChangeEventHandler.DeviceChangeListener devChangeListener = evtH.getDeviceChangeListener();
                    PropertyChangeEvent propEvent = new DeviceChangeEvent(event);
                    devChangeListener.stateChanged(propEvent);
                    sharedData.closeTopComponent("navigatorTopComponent");
                    sharedData.closeTopComponent("IPESettingsTopComponent");
                    sharedData.closeMemTopCompntIfAllowed();
                    sharedData.closeTopComponent("PackManagerUI");
                    CallBackNotifier cbn = CallBackNotifier.getCallBackInstance();
                    cbn.doLogout();
                    WindowManager wm = WindowManager.getDefault();
                    wm.getMainWindow().setLocationRelativeTo(null); //maintain mainwindow in center when changing mainwindow in HD and NON HD
                    // The resize threshold is 96 dpi, while initialize switches to the HDPI
                    // stylesheet only above 120 dpi; at 110 dpi, for example, the window becomes
                    // 1300 by 1250 but the buttons keep their normal stylesheet.
                    float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
                    if (dpi > 96) {
                        wm.getMainWindow().setSize(1300, 1250); // HDPI
                    } else {
                        wm.getMainWindow().setSize(850, 800); // NON HDPI
                    }
                });
                // Runs on the calling thread without waiting for the queued logout steps.
                sharedData.getDeviceController().syncOnNavigation();
            }
        } else {
            sharedData.showSettingScene(activeSettingScene);
        }
    }

    /**
     * Called by FXMLLoader after the annotated buttons are injected. Icons are reset before the
     * selected one is chosen, and sharedData is fetched only after the styling step, which does
     * not use it.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // TOP places each icon above the button text.
        btnOperate.setContentDisplay(ContentDisplay.TOP);
        btnPower.setContentDisplay(ContentDisplay.TOP);
        btnMemory.setContentDisplay(ContentDisplay.TOP);
        btnSQTP.setContentDisplay(ContentDisplay.TOP);
        btnEnv.setContentDisplay(ContentDisplay.TOP);
        btnSetting.setContentDisplay(ContentDisplay.TOP);
        btnProduction.setContentDisplay(ContentDisplay.TOP);
        btnLogout.setContentDisplay(ContentDisplay.TOP);
        btnPM5.setContentDisplay(ContentDisplay.TOP);

        setDefaultImageToButtons();

        // A fresh controller has no selection, so operate gets its On icon, focus and the
        // selection; if a selection already exists, focus is restored only when it is operate.
        if (selectedButton == null) {
            selectedButton = btnOperate;
            btnOperate.setGraphic(new ImageView(operOnIcon));
            btnOperate.requestFocus();
        } else {
            if (selectedButton == btnOperate) {
                btnOperate.requestFocus();
            }
        }
        float dpi = Toolkit.getDefaultToolkit().getScreenResolution(); //making ui work for high resoultion screens
        // Above 120 dpi the first stylesheet of the bar, if any, is replaced by the HDPI one, and
        // CSS and layout are applied at once so sizes update before display; at 120 dpi or below
        // nothing changes.
        if (dpi > 120) { //only for HDPI we make this adjustment
            final String HDPICssFile = "/com/microchip/mplab/ipe/ui/navigator/Navigator_HDPI_CSS.css";
            if (!vboxCtrlButtons.getStylesheets().isEmpty()) {
                vboxCtrlButtons.getStylesheets().remove(0);
            }
            vboxCtrlButtons.getStylesheets().add(HDPICssFile);
            vboxCtrlButtons.applyCss();
            vboxCtrlButtons.layout();
        }

        sharedData = SharedData.getSingletonObject();
        // With no device selected the lookup throws, and the three checks below are skipped, so
        // the SQTP and PM5 buttons keep their FXML state until later events or calls update them.
        try {
            x_pic = sharedData.getIPELibs().getXPICDeviceInfo();

            validateSQTPButtonStatus();

            validateSettingsButtongsForAtmelDevices();

            refreshPM5Navigation();
        } catch (NullPointerException e) {
            // ignore since device is not selected
        }

        // Whenever the whole bar is enabled or disabled, as the tool-connection callbacks do, the
        // SQTP rule for HCS devices is applied again.
        vboxCtrlButtons.disableProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
               validateSQTPButtonStatus();
            }
        });

        // Registers for tool-connection enable and disable callbacks and for property-change
        // events, which reach propertyChange.
        CallBackNotifier.getCallBackInstance().setNotificationReceiver(this);
        ChangeEventHandler.addPropertyChangeListener(this);
    }

    /**
     * Shows the PM5 button only when the connected tool name is pa or pm5, ignoring case;
     * setManaged(false) also removes its layout slot so the other buttons close the gap. Any
     * exception, such as from a null tool name, leaves the button as it was.
     */
    public void refreshPM5Navigation() {
        try {
            sharedData = SharedData.getSingletonObject();

            // If PA then add the PM5 navigation button
            if(sharedData.getConnectedToolName().equalsIgnoreCase("pa") ||
                sharedData.getConnectedToolName().equalsIgnoreCase("pm5")) {
                btnPM5.setVisible(true);
                btnPM5.setManaged(true);
            } else {
                // If Anything other than the Pa then remove the PM5 navigation button
                btnPM5.setVisible(false);
                btnPM5.setManaged(false);
            }
        } catch(Exception e) {

        }
    }

    /**
     * Highlights the button for the given navigator type: all icons are reset, then that button
     * gets focus, its On icon and the selection. A type not listed here leaves every button plain
     * and selectedButton unchanged.
     */
    public void setButtonView(SharedData.navigatorType nT) {
        setDefaultImageToButtons();
        if (nT == SharedData.navigatorType.Operation) {
            btnOperate.requestFocus();
            btnOperate.setGraphic(new ImageView(operOnIcon));
            selectedButton = btnOperate;
        } else if (nT == SharedData.navigatorType.Power) {
            btnPower.requestFocus();
            btnPower.setGraphic(new ImageView(powerOnIcon));
            selectedButton = btnPower;
        } else if (nT == SharedData.navigatorType.Memory) {
            btnMemory.requestFocus();
            btnMemory.setGraphic(new ImageView(memoryOnIcon));
            selectedButton = btnMemory;
        } else if (nT == SharedData.navigatorType.SQTP) {
            btnSQTP.requestFocus();
            btnSQTP.setGraphic(new ImageView(sqtpOnIcon));
            selectedButton = btnSQTP;
        } else if (nT == SharedData.navigatorType.Environment) {
            btnEnv.requestFocus();
            btnEnv.setGraphic(new ImageView(envOnIcon));
            selectedButton = btnEnv;
        } else if (nT == SharedData.navigatorType.Setting) {
            btnSetting.requestFocus();
            btnSetting.setGraphic(new ImageView(settingOnIcon));
            selectedButton = btnSetting;
        } else if (nT == SharedData.navigatorType.Production) {
            btnProduction.requestFocus();
            btnProduction.setGraphic(new ImageView(prodOnIcon));
            selectedButton = btnProduction;
        } else if (nT == SharedData.navigatorType.PM5) {
            btnPM5.requestFocus();
            btnPM5.setGraphic(new ImageView(pm5OnIcon));
            selectedButton = btnPM5;
        }
    }

    /**
     * Resets the bar to its start state with operate selected; navigatorTopComponent queues this
     * after creating the scene.
     */
    public void DefaultButtonView() {
        setDefaultImageToButtons();
        btnOperate.requestFocus();
        btnOperate.setGraphic(new ImageView(operOnIcon));
        selectedButton = btnOperate;
    }

    /**
     * Puts the plain icon on every button, logout and PM5 included; each button gets a new
     * ImageView because a JavaFX node can have only one parent.
     */
    public void setDefaultImageToButtons() {

        btnOperate.setGraphic(new ImageView(operIcon));
        btnPower.setGraphic(new ImageView(powerIcon));
        btnMemory.setGraphic(new ImageView(memoryIcon));
        btnSQTP.setGraphic(new ImageView(sqtpIcon));
        btnEnv.setGraphic(new ImageView(envIcon));
        btnSetting.setGraphic(new ImageView(settingIcon));
        btnProduction.setGraphic(new ImageView(prodIcon));
        btnLogout.setGraphic(new ImageView(logoutIcon));
        btnPM5.setGraphic(new ImageView(pm5Icon));

    }

    /**
     * Gives src its On icon after clearing the others. For logout the reset is skipped and no
     * branch matches, so the bar keeps its current icons.
     */
    public void setSelectedImageToButtons(Object src) {

        if (src != btnLogout) {
            setDefaultImageToButtons();
        }

        if (src == btnOperate) {
            btnOperate.setGraphic(new ImageView(operOnIcon));
        } else if (src == btnPower) {
            btnPower.setGraphic(new ImageView(powerOnIcon));
        } else if (src == btnMemory) {
            btnMemory.setGraphic(new ImageView(memoryOnIcon));
        } else if (src == btnSQTP) {
            btnSQTP.setGraphic(new ImageView(sqtpOnIcon));
        } else if (src == btnEnv) {
            btnEnv.setGraphic(new ImageView(envOnIcon));
        } else if (src == btnSetting) {
            btnSetting.setGraphic(new ImageView(settingOnIcon));
        } else if (src == btnProduction) {
            btnProduction.setGraphic(new ImageView(prodOnIcon));
        } else if (src == btnPM5) {
            btnPM5.setGraphic(new ImageView(pm5OnIcon));
        }
    }

    /**
     * Returns the VBox holding all buttons, the same node whose disable state enable and disable
     * toggle.
     */
    public Node getNavigationPane() {
        return vboxCtrlButtons;
    }

    /**
     * Reacts only to DeviceChangeEvent by rereading the device info and reapplying the SQTP rule;
     * other property changes are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt instanceof DeviceChangeEvent) {
            x_pic = sharedData.getIPELibs().getXPICDeviceInfo();
            validateSQTPButtonStatus();
        }
    }

    /**
     * SQTP is disabled for devices of the HCS family and enabled for every other family; with no
     * device, x_pic is null and the button keeps its current state.
     */
    private void validateSQTPButtonStatus() {
        try {
            if(x_pic.getFamily() == FamilyDefinitions.Family.HCS) {
                btnSQTP.setDisable(true);
            } else {
                btnSQTP.setDisable(false);
            }
        } catch(NullPointerException e) {
            // ignore as the device is yet to be set
        }
    }

    /**
     * When IPELibs reports an AT device in the assembly, the AVR/SAM navigation state is set to
     * true; otherwise nothing is called.
     */
    private void validateSettingsButtongsForAtmelDevices() {
        try {
            if (sharedData.getIPELibs().isATDeviceInAssembly()) {
                setNavigationStateForAVRSAM(true);
            }
        } catch (NullPointerException e) {
            // ignore as the device is yet to be set
        }
    }

    public void setNavigationStateForAVRSAM(boolean state) {
    }

    @Override
    public void logout() {

    }

    @Override
    public void login() {

    }

    /**
     * Only TOOL_CONNECTION is handled: Platform.runLater re-enables the bar on the JavaFX
     * application thread, and the AVR/SAM state is set from whether an AT device is in the
     * assembly. Other types are ignored.
     */
    @Override
    public void enable(CallBackNotifier.NotificationType type) {
        if (type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {
            Platform.runLater(() -> {
                vboxCtrlButtons.setDisable(false);
            });
            setNavigationStateForAVRSAM(sharedData.getIPELibs().isATDeviceInAssembly());
        }
    }

    /**
     * On TOOL_CONNECTION the whole bar is disabled, which also fires the SQTP listener added in
     * initialize; other types are ignored.
     */
    @Override
    public void disable(CallBackNotifier.NotificationType type) {
        if (type == CallBackNotifier.NotificationType.TOOL_CONNECTION) {
            vboxCtrlButtons.setDisable(true);
        }
    }

    @Override
    public void unhide() {
    }

    @Override
    public void hide() {
    }

}
