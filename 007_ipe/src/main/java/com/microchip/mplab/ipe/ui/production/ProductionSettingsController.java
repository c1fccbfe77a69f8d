/*
 * Backs a production settings pane that mirrors user preferences in check boxes, a report folder
 * field and a program count field. initialize picks a stylesheet for the screen resolution,
 * fetches the shared preference node, library handle and shared data, sets up the report path and
 * the count field, and then calls syncOnNavigation. That order matters because syncOnNavigation
 * reads the report field and uses every fetched object. After that, each check box action writes
 * all settings back as "true"/"false" strings, passes them to the library and saves them. The
 * browse and reset buttons change the report folder or the pass, fail and total counts.
 */
package com.microchip.mplab.ipe.ui.production;

import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;
import com.microchip.mplab.ipelib.IPELibrary;

import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.stage.DirectoryChooser;

public class ProductionSettingsController implements javafx.fxml.Initializable {

    /**
     * Preference node behind every setting on this pane; all values, counts included, are stored
     * and read as strings.
     */
    private Preferences userProps;
    private Properties coreProps;
    /**
     * Library handle that gets the whole preference node after each check box change and is asked
     * for device info during syncOnNavigation.
     */
    private IPELibrary ipelibs;
    private SharedData sharedData;

    /**
     * Supplies userProps and persists it through saveUserPreferences.
     */
    private PreferencesHandler ipePropsInstance;

    @FXML
    private Button btnBrowse;
    @FXML
    private Button btnReset;
    @FXML
    private TextField txtReportsLocation;
    @FXML
    private TextField txtLimitPrgmCountValue;
    @FXML
    private CheckBox chkAllowExportHex;
    @FXML
    private CheckBox chkAllowImportHex;
    @FXML
    private CheckBox chkAllowImportEnv;
    @FXML
    private CheckBox chkAllowImportSQTP;
    @FXML
    private CheckBox chkGenerateReports;
    @FXML
    private CheckBox chkLimitPrgrmCount;
    @FXML
    private CheckBox chkAllowDeviceID;
    @FXML
    private CheckBox chkAllowAutoDwnldFw;
    @FXML
    private CheckBox chkAllowEraseAll;
    @FXML
    private CheckBox chkAllowComm;
    @FXML
    private CheckBox chkRemoveReadBtn;
    @FXML
    private CheckBox chkAudibleNotification;
    @FXML
    private CheckBox chkAllowMemEditAndFill;
    @FXML
    private CheckBox chkDisplayEEPROMChksum;
    @FXML
    private CheckBox chkDisplayChksumCPOFF;
    @FXML
    private CheckBox chkEnableProgOnlyIfHex;
    @FXML
    private CheckBox chkProgMemory;
    @FXML
    private CheckBox chkConfigMemory;
    @FXML
    private CheckBox chkAuxMemory;
    @FXML
    private CheckBox chkFlashData;
    @FXML
    private CheckBox chkUserID;
    @FXML
    private CheckBox chkEEPROM;
    /**
     * Root pane; its first stylesheet is replaced on high-DPI screens.
     */
    @FXML
    private TitledPane ttlPaneMain;
    @FXML
    private CheckBox chkAllowMultHex;
    @FXML
    private CheckBox chkAutoResetCounter;
    @Override
    public void initialize(URL location, ResourceBundle resources)
    {

    // Screen resolution in dots per inch from AWT. Above 120 the high-DPI stylesheet is used, so
    // 144 dpi swaps it and 96 dpi keeps the default.
    float dpi = Toolkit.getDefaultToolkit().getScreenResolution();

        if(dpi > 120)
        {
            // The guard keeps an empty stylesheet list from being indexed; the high-DPI sheet is
            // added either way.
            if (!ttlPaneMain.getStylesheets().isEmpty())
            {
                ttlPaneMain.getStylesheets().remove(0);
            }
            ttlPaneMain.getStylesheets().add("/com/microchip/mplab/ipe/ui/production/ProdSettingsFx_HDPI_CSS.css");
            // Applies the new CSS and layout right away so the pane is sized by the high-DPI
            // sheet.
            ttlPaneMain.applyCss();
            ttlPaneMain.layout();
         }

        ipePropsInstance = PreferencesHandler.getSingletonInstance();
        userProps = ipePropsInstance.getUserPreferencesInstance().getPreferences();
        coreProps = ipePropsInstance.getCoreProps();
        ipelibs = SharedData.getSingletonObject().getIPELibs();

        sharedData = SharedData.getSingletonObject();

        // The browse handler writes oldReport.path, so the empty default means the browse button
        // was never used.
        String oldReportPath = userProps.get("oldReport.path", "");
        String newReportPath = userProps.get("Reports.path", System.getProperty("user.home"));
        // The stored report path is shown only when both paths are non-empty. For example, old
        // "C:\a" and new "C:\b" shows "C:\b". Empty values fall back to the user's home directory.
        if(!oldReportPath.equals("")  && !newReportPath.equals("") )
             {
                 txtReportsLocation.setText(newReportPath);
             }
        else
             {
                 txtReportsLocation.setText(System.getProperty("user.home"));
            }

        final Tooltip tip = new Tooltip();
        tip.setText("Count value cannot be negative");
        // The key filter consumes any typed character that is not a digit, so a minus sign or a
        // letter never reaches the field.
        txtLimitPrgmCountValue.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                final String val = event.getCharacter();
                if (!val.matches("[0-9]+")) {
                   event.consume();

                    }
                 }



        });

        // The field starts at "0" before syncOnNavigation runs, which then shows the stored count
        // value in it.
        txtLimitPrgmCountValue.setText("0");
        // Runs on every focus change, whether gained or lost. A non-empty value that parses below
        // zero gets a red border and a tooltip. Otherwise the style and tooltip are cleared and
        // the trimmed text is stored as the limit, so "25" is stored as "25". An empty field is
        // left as is and nothing is stored.
        txtLimitPrgmCountValue.focusedProperty().addListener(new ChangeListener()
        {

            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue)
            {

                if(!txtLimitPrgmCountValue.getText().isEmpty())
                {
                    if (Integer.parseInt(txtLimitPrgmCountValue.getText())< 0)
                    {
                        txtLimitPrgmCountValue.setStyle("-fx-border-color: red");
                        txtLimitPrgmCountValue.setTooltip(tip);
                        Bounds bnds = txtLimitPrgmCountValue.localToScreen(txtLimitPrgmCountValue.getBoundsInLocal());
                        // Places the tooltip 20 pixels left of and 35 pixels above the field's
                        // top-left corner on screen.
                        tip.show(txtLimitPrgmCountValue, bnds.getMinX() - 20, bnds.getMinY() - 35);

                    }
                    else
                    {
                        tip.hide();
                        // A null style drops the inline red border set in the negative branch.
                        txtLimitPrgmCountValue.setStyle(null);
                        userProps.put("Limit Program Count value", txtLimitPrgmCountValue.getText().trim());
                    }
                }

            }
        });


        // to sync all buttons on the first page load
        syncOnNavigation() ;

    }

    /**
     * Shared handler for both buttons, told apart by event source. Browse first copies the field's
     * text into oldReport.path, so that key becomes non-empty even if the chooser is cancelled. On
     * later loads initialize then shows the stored Reports.path instead of the home directory.
     */
    @FXML
    private void buttonHandler(ActionEvent e)
    {
        if (e.getSource() == btnBrowse)
        {

         userProps.put("oldReport.path", txtReportsLocation.getText() );
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("IPE Reports");
        // showDialog blocks until a folder is chosen or the dialog is cancelled; cancel returns
        // null and leaves the stored path and the field unchanged.
        File path = chooser.showDialog(btnBrowse.getScene().getWindow());
        if (path != null)
        {
            // store the chosen reports location and reset the report writer

            userProps.put("Reports.path", path.getAbsolutePath());
            txtReportsLocation.setText(path.getAbsolutePath());
            sharedData.resetFileWriterInst();

        }

        }
        if (e.getSource() == btnReset)
        {
            DialogManager inst = DialogManager.getInstance();
            // The counts are cleared only when the confirm dialog returns true, and each is stored
            // as the string "0".
            if(inst.showConfirmDialog("Do you really wish to clear the pass, fail and total counts?", "Clear count values"))
            {
              userProps.put("pass count", "0");
              userProps.put("fail count", "0");
              userProps.put("total count", "0");
            }


        }
    }

    /**
     * Every check box on the pane routes here. Instead of updating just the clicked box, it
     * rewrites the state of all of them, then hands userProps to the library and saves. Only the
     * limit-count and generate-reports boxes get extra handling, chosen by event source.
     */
    @FXML
    private void checkBoxHandler(ActionEvent e)
    {
        // userProps is set in initialize; an action that arrives while it is still null writes
        // nothing.
        if (userProps != null)
        {

            userProps.put("Allow Export Hex", String.valueOf(chkAllowExportHex.isSelected()));
            userProps.put("Allow Import Hex", Boolean.toString(chkAllowImportHex.isSelected()));
            userProps.put("Allow Import Environment", Boolean.toString(chkAllowImportEnv.isSelected()));
            userProps.put("Allow Import SQTP", Boolean.toString(chkAllowImportSQTP.isSelected()));
            userProps.put("Allow Import Multiple Hex", Boolean.toString(chkAllowMultHex.isSelected()));
            userProps.put("Auto Reset Program Stats Count", Boolean.toString(chkAutoResetCounter.isSelected()));

         // Ticking the limit enables the count field and the reset button and resets the stored
         // limit value to "0", so a stored "50" becomes "0". The catch branch turns the limit off
         // and clears and disables the field.
         if (e.getSource() == chkLimitPrgrmCount)
            {
               if (chkLimitPrgrmCount.isSelected())
                {
                    try {
                    txtLimitPrgmCountValue.setDisable(false);
                    btnReset.setDisable(false);
                    userProps.put("Limit Program Count", Boolean.toString(chkLimitPrgrmCount.isSelected()));
                    userProps.put("Limit Program Count value", "0");

                    }
                    catch (Exception numb)
                    {
                    userProps.put("Limit Program Count", "false");
                    txtLimitPrgmCountValue.setText("");
                    txtLimitPrgmCountValue.setDisable(true);
                    btnReset.setDisable(true);
                    }

                } else
                {
                  // Unticking disables the field and the reset button but leaves the stored count
                  // value as it was.
                  txtLimitPrgmCountValue.setDisable(true);
                  btnReset.setDisable(true);
                  userProps.get("Limit Program Count value", "0");
                  userProps.put("Limit Program Count", Boolean.toString(chkLimitPrgrmCount.isSelected()));

                }
            }

            // Ticking report generation enables Browse and stores the field's folder. Unticking
            // disables Browse and stores an empty path, so the next initialize shows the home
            // directory.
            if (e.getSource() == chkGenerateReports)
            {
                if (chkGenerateReports.isSelected())
                {
                  btnBrowse.setDisable(false);
                  userProps.put("Generate Reports", Boolean.toString(chkGenerateReports.isSelected()));
                  userProps.put("Reports.path", txtReportsLocation.getText());
                } else
                {
                  btnBrowse.setDisable(true);
                  userProps.put("Generate Reports", Boolean.toString(chkGenerateReports.isSelected()));
                  userProps.put("Reports.path", "");
                }
            }

            userProps.put("Allow Verify Device", Boolean.toString(chkAllowDeviceID.isSelected()));
            userProps.put("Auto Download Firmware", Boolean.toString(chkAllowAutoDwnldFw.isSelected()));
            userProps.put("Allow Erase All", Boolean.toString(chkAllowEraseAll.isSelected()));
            userProps.put("Allow Communication", Boolean.toString(chkAllowComm.isSelected()));
            userProps.put("Remove Read Button", Boolean.toString(chkRemoveReadBtn.isSelected()));
            userProps.put("audible.tone", Boolean.toString(chkAudibleNotification.isSelected()));
            userProps.put("Memory Filler and Editor", Boolean.toString(chkAllowMemEditAndFill.isSelected()));
            userProps.put("Show.EEChecksum", Boolean.toString(chkDisplayEEPROMChksum.isSelected()));
            userProps.put("Show.unprotected.checksum", Boolean.toString(chkDisplayChksumCPOFF.isSelected()));
            userProps.put("Assert.hexfile", Boolean.toString(chkEnableProgOnlyIfHex.isSelected()));


            userProps.put("Allow view_Program Memory", Boolean.toString(chkProgMemory.isSelected()));
            userProps.put("Allow view_config Memory", Boolean.toString(chkConfigMemory.isSelected()));
            userProps.put("Allow view_Auxiliary Memory", Boolean.toString(chkAuxMemory.isSelected()));
            userProps.put("Allow view_Flash Memory", Boolean.toString(chkFlashData.isSelected()));
            userProps.put("Allow view_UserID Memory", Boolean.toString(chkUserID.isSelected()));
            userProps.put("Allow view_EEPROM Memory", Boolean.toString(chkEEPROM.isSelected()));

            // The library gets the full preference node after every change, before it is written
            // to storage.
            ipelibs.setUserProperties(userProps);

            ipePropsInstance.saveUserPreferences();
        }
    }

    /**
     * Reloads each check box and field from userProps, using "false" for any missing boolean key.
     * It also writes back the Generate Reports, Reports.path and limit keys implied by what it
     * loaded, then saves. It is public so it can be called again to resync the controls.
     */
    public void syncOnNavigation() {

        ipelibs.getXPICDeviceInfo().getFamily();

        chkProgMemory.setSelected(Boolean.parseBoolean(userProps.get("Allow view_Program Memory", "false")));
        chkConfigMemory.setSelected(Boolean.parseBoolean(userProps.get("Allow view_config Memory", "false")));
        chkAuxMemory.setSelected(Boolean.parseBoolean(userProps.get("Allow view_Auxiliary Memory", "false")));
        chkFlashData.setSelected(Boolean.parseBoolean(userProps.get("Allow view_Flash Memory", "false")));
        chkUserID.setSelected(Boolean.parseBoolean(userProps.get("Allow view_UserID Memory", "false")));
        chkEEPROM.setSelected(Boolean.parseBoolean(userProps.get("Allow view_EEPROM Memory", "false")));


        chkAllowImportHex.setSelected(Boolean.parseBoolean(userProps.get("Allow Import Hex", "false")));
        chkAllowImportEnv.setSelected(Boolean.parseBoolean(userProps.get("Allow Import Environment", "false")));
        chkAllowExportHex.setSelected(Boolean.parseBoolean(userProps.get("Allow Export Hex", "false")));
        chkAllowImportSQTP.setSelected(Boolean.parseBoolean(userProps.get("Allow Import SQTP", "false")));
        chkGenerateReports.setSelected(Boolean.parseBoolean(userProps.get("Generate Reports", "false")));
        // With reports on, Reports.path is overwritten by the field text set in initialize. With
        // reports off it is cleared, so any stored folder is dropped when the pane loads with
        // reports disabled.
        if (chkGenerateReports.isSelected()) {
            btnBrowse.setDisable(false);
            userProps.put("Generate Reports", Boolean.toString(chkGenerateReports.isSelected()));
                userProps.put("Reports.path", txtReportsLocation.getText());

        } else {
            btnBrowse.setDisable(true);
            userProps.put("Generate Reports", Boolean.toString(chkGenerateReports.isSelected()));
            userProps.put("Reports.path", "");
        }
        chkLimitPrgrmCount.setSelected(Boolean.parseBoolean(userProps.get("Limit Program Count", "false")));
        // With the limit on, the stored count value is shown in the field and written back.
        if (chkLimitPrgrmCount.isSelected()) {
               txtLimitPrgmCountValue.setDisable(false);
                btnReset.setDisable(false);
                txtLimitPrgmCountValue.setText(userProps.get("Limit Program Count value", "0"));
                userProps.put("Limit Program Count value", txtLimitPrgmCountValue.getText());
                userProps.put("Limit Program Count", Boolean.toString(chkLimitPrgrmCount.isSelected()));
        }
        else
        {

            // With the limit off, the field is disabled but still shows the stored value, so "50"
            // stays visible, greyed out.
            txtLimitPrgmCountValue.setDisable(true);
            btnReset.setDisable(true);
            String val = userProps.get("Limit Program Count value", "0") ;
            txtLimitPrgmCountValue.setText(val);
            userProps.put("Limit Program Count", Boolean.toString(chkLimitPrgrmCount.isSelected()));

        }
        chkAllowDeviceID.setSelected(Boolean.parseBoolean(userProps.get("Allow Verify Device", "false")));
        chkAllowAutoDwnldFw.setSelected(Boolean.parseBoolean(userProps.get("Auto Download Firmware", "false")));
        chkAllowEraseAll.setSelected(Boolean.parseBoolean(userProps.get("Allow Erase All", "false")));
        chkAllowComm.setSelected(Boolean.parseBoolean(userProps.get("Allow Communication", "false")));
        chkRemoveReadBtn.setSelected(Boolean.parseBoolean(userProps.get("Remove Read Button", "false")));
        chkAudibleNotification.setSelected(Boolean.parseBoolean(userProps.get("audible.tone", "false")));
        chkAllowMemEditAndFill.setSelected(Boolean.parseBoolean(userProps.get("Memory Filler and Editor", "false")));
        chkDisplayEEPROMChksum.setSelected(Boolean.parseBoolean(userProps.get("Show.EEChecksum", "false")));
        chkDisplayChksumCPOFF.setSelected(Boolean.parseBoolean(userProps.get("Show.unprotected.checksum", "false")));
        chkEnableProgOnlyIfHex.setSelected(Boolean.parseBoolean(userProps.get("Assert.hexfile", "false")));
        chkAllowMultHex.setSelected(Boolean.parseBoolean(userProps.get("Allow Import Multiple Hex", "false")));
        chkAutoResetCounter.setSelected(Boolean.parseBoolean(userProps.get("Auto Reset Program Stats Count", "false")));
        // Persists the keys rewritten above along with the loaded state.
        ipePropsInstance.saveUserPreferences();

    }

}
