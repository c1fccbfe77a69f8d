/*
 * Drives the form that collects SQTP settings and hands them to the IPE library, which writes them
 * out as a .num file. initialize takes the device database, library and preferences from shared
 * singletons, installs key filters and focus listeners on the text fields, and registers for
 * change events. Radio button listeners, syncOnNavOrDevChange and resetAccessMethodControls keep
 * the enabled controls, start address and byte count matched to the chosen memory region and the
 * device family. generateBtnActionHandler validates the fields, asks for a save location, then
 * packs every selection into a Properties object for CreateSQTPFile. picdevicedb is shared state
 * that is replaced whenever the device changes.
 */
package com.microchip.mplab.ipe.ui.sqtp;

import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.crownkingx.xField;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;
import com.microchip.mplab.libs.Utils.XMLHelpers;
import com.microchip.mplab.mdbcore.common.displays.data.ConfigWord;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;

import java.awt.Color;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyEvent;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import javax.xml.parsers.ParserConfigurationException;

import org.openide.util.Exceptions;
import org.w3c.dom.Node;

/**
 * Main controller class for SQTP functionality. This backs the default fx file.
 */
public class SQTPController implements Initializable, PropertyChangeListener {

    /**
     * Its selection is written as the psv.format property. Several radio listeners and both device
     * sync methods recompute its enabled state from the device family and the chosen access
     * method.
     */
    @FXML
    private CheckBox chkFormatForPSV;
    @FXML
    private Button btnGenerate;
    /**
     * Hex-digit key filter; enabled by the pseudo-random listener and required to be non-empty
     * when pseudo-random is chosen. Written as seed.value.
     */
    @FXML
    private TextField txtSeedValue;
    /**
     * Hex-digit key filter plus a 28 character cap; set to "0" when sequential is chosen and
     * written as sequential.start.value.
     */
    @FXML
    private TextField txtSeqStartValue;
    /**
     * Decimal-digit key filter; set to "1" when sequential is chosen, but it is cleared whenever
     * it gains focus. Written as increment.value.
     */
    @FXML
    private TextField txtSeqIncrValue;
    /**
     * Holds a hex address without a 0x prefix, parsed with radix 16 at generate time. Region
     * listeners fill it with the first address of the chosen region.
     */
    @FXML
    private TextField txtStartAddress;
    /**
     * Decimal byte count per part, accepted only in the range 0 to 14; region listeners preset it
     * to the region's word size.
     */
    @FXML
    private TextField txtNumOfBytes;
    /**
     * Decimal count of parts, preset to "10" and accepted only in the range 0 to 100000.
     */
    @FXML
    private TextField txtNumOfParts;
    @FXML
    private RadioButton rbtnRandom;
    @FXML
    private RadioButton rbtnPseudoRandom;
    @FXML
    private RadioButton rbtnSequential;
    @FXML
    private RadioButton rbtnProgMemory;
    @FXML
    private RadioButton rbtnEEPROM;
    @FXML
    private RadioButton rbtnAuxMemory;
    @FXML
    private RadioButton rbtnUserID;
    @FXML
    private RadioButton rbtnUserOTP;
    @FXML
    private RadioButton rbtnBootMemory;
    @FXML
    private RadioButton rbtnFlashData;
    /**
     * The raw data and RETLW buttons pick the access method; only the RETLW state is written, as
     * include.retlw.
     */
    @FXML
    private RadioButton rbtnRawData;
    @FXML
    private RadioButton rbtnRETLW;
    /**
     * Root pane of the form. Its first stylesheet is swapped on high resolution screens, and the
     * whole pane is disabled while an HCS subfamily device is selected.
     */
    @FXML
    private TitledPane ttlPaneMain;
    /**
     * Its state is saved to user preferences on every change rather than passed with the SQTP
     * properties.
     */
    @FXML
    private CheckBox chkDisableSQTPOnExhaust;

    /**
     * Device database used by most listeners; reassigned in propertyChange and
     * resetAccessMethodControls, so listeners always read the device selected most recently.
     */
    private xPIC picdevicedb;
    /**
     * Library facade that reports which memory regions the device has and creates the SQTP file.
     */
    private IPELibrary ipelib;

    private SharedData sharedData;
    /**
     * Placeholder text put into an empty required field. The validation treats this text the same
     * as an empty field, so pressing Generate again does not accept it as a value.
     */
    private static String FIELD_VALIDATION_STRING = "Please enter a value";
    /**
     * Backing store for the checkbox setting, taken from the user preferences singleton in
     * initialize.
     */
    private Preferences userProps;
    private PreferencesHandler ipeProps;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // A screen reporting more than 96 dots per inch gets the HDPI stylesheet in place of the
        // pane's first stylesheet; applyCss restyles the pane at once instead of waiting for the
        // next pulse.
        float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
            if (dpi > 96) {
                // The removal is guarded so that a pane with no stylesheets does not throw an
                // index error.
                if (!ttlPaneMain.getStylesheets().isEmpty()) 
                    ttlPaneMain.getStylesheets().remove(0);
                ttlPaneMain.getStylesheets().add("/com/microchip/mplab/ipe/ui/sqtp/SQTPFx_HDPI_CSS.css");
                ttlPaneMain.applyCss();
            }
        // Initialize data and libraries
        sharedData = SharedData.getSingletonObject();
        // Every controller reads the same SharedData singleton, so these references match the
        // device and tool chosen elsewhere in the application.
        ipelib = sharedData.getIPELibs();
        picdevicedb = ipelib.getXPICDeviceInfo();
        ipeProps = PreferencesHandler.getSingletonInstance();
        userProps = ipeProps.getUserPreferencesInstance().getPreferences();
        // Attach events
        // Disable seed value textbox until radiobutton is selected
        txtSeedValue.setDisable(true);
        txtSeqIncrValue.setDisable(true);
        txtSeqStartValue.setDisable(true);

        // Add listeners on radiobuttons
        attachRadioButtonListeners();

        // Any focus change, gain or loss, removes the red border that validation puts on this
        // field.
        txtNumOfBytes.focusedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                txtNumOfBytes.setStyle(null);
            }
        });
        txtStartAddress.focusedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                txtStartAddress.setStyle(null);
            }
        });
        txtNumOfParts.focusedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                txtNumOfParts.setStyle(null);
            }
        });
        // The boolean is stored as the string "true" or "false"; the cast works because a selected
        // property always delivers a Boolean.
        chkDisableSQTPOnExhaust.selectedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                userProps.put("Disable Operations if No SQTP", String.valueOf((boolean) newValue));
            }
        });
        // Sync runs first because it selects radio buttons, and their listeners also write the
        // start address and byte count.
        SQTPController.this.syncOnNavOrDevChange();
        // Default start address: for ARM32BIT devices it comes from the IFLASH region; otherwise
        // it is the first instruction address as uppercase hex, so 7680 becomes "1E00". An
        // EEPROM-only device starts at the first EE data address.
        if (ipelib.isProgramMemory()) {
            if (picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT) {
                getIFlashBeginAddrs();
            } else {
                txtStartAddress.setText(Long.toHexString((long) picdevicedb.getMainPartition().getInstRange().first).toUpperCase());
            }
        } else if (ipelib.isEEMemory()) {
            txtStartAddress.setText(Long.toHexString((long) ipelib.getXPICDeviceInfo().getMainPartition().getMagicEEDataRange().first).toUpperCase());
        }
        // Allow hexadecimal values only
        txtStartAddress.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                TextField txtField = (TextField) event.getSource();
                String val = event.getCharacter();
                if (!val.matches("[0-9A-Fa-f]+")) {
                    event.consume();
                }
            }
        });

        txtSeqStartValue.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String val = event.getCharacter();
                if (!val.matches("[0-9A-Fa-f]+")) {
                    event.consume();
                }
            }
        });

        // The pattern matches one decimal digit, so hex letters and signs are dropped as they are
        // typed.
        txtSeqIncrValue.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String val = event.getCharacter();
                if (!val.matches("[0-9]")) {
                    event.consume();
                }
            }
        });

        // Limit number of parts textbox only to integer value
        txtNumOfParts.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String val = event.getCharacter();
                if (!val.matches("[0-9]")) {
                    event.consume();
                }
            }
        });
        // Limit number of bytes textbox only to integer value
        txtNumOfBytes.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String val = event.getCharacter();
                if (!val.matches("[0-9]")) {
                    event.consume();
                }
            }
        });

        // Default number of parts; the generate check accepts 0 to 100000.
        txtNumOfParts.setText("10");

        // Registers for all change events; propertyChange reacts only to DeviceChangeEvent.
        ChangeEventHandler.addPropertyChangeListener(this);
        // Runs after the sync so that its subfamily rules override the family-based enabling done
        // in syncOnNavOrDevChange.
        resetAccessMethodControls();
    }

    /**
     * Attach the listeners to all the radiobuttons
     */
    private void attachRadioButtonListeners() {
        // Runs for both selection and deselection: newValue true disables the seed, increment and
        // start fields, false enables them, and in both cases they are cleared and lose their red
        // styling.
        rbtnRandom.selectedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {

                txtSeedValue.setDisable((boolean) newValue); // Disable seed value textbox if random is checked
                txtSeqIncrValue.setDisable((boolean) newValue); // Disable increment value textbox if random is checked
                txtSeqStartValue.setDisable((boolean) newValue); // Disable start value textbox if random is checked
                txtSeedValue.setStyle(null);
                txtSeedValue.clear();
                txtSeqIncrValue.setStyle(null);
                txtSeqIncrValue.clear();
                txtSeqStartValue.setStyle(null);
                txtSeqStartValue.clear();
            }
        });

        // The seed is enabled exactly while pseudo-random is selected. The sequential fields are
        // disabled while it is selected and are cleared on every change.
        rbtnPseudoRandom.selectedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                txtSeedValue.setDisable(!(boolean) newValue); // Enable seed value textbox if pseudo-random is selected
                txtSeqIncrValue.setDisable((boolean) newValue); // Disable increment value textbox if pseudo-random is selected
                txtSeqStartValue.setDisable((boolean) newValue); // Disable start value textbox if pseudo-random is selected
                txtSeqIncrValue.setStyle(null);
                txtSeqStartValue.setStyle(null);
                txtSeqIncrValue.clear();
                txtSeqStartValue.clear();

            }
        });

        // Selecting sequential enables its two fields with defaults of start 0 and increment 1.
        // Deselecting it disables them but leaves their text in place.
        rbtnSequential.selectedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                txtSeedValue.setDisable((boolean) newValue); // Disable seed value textbox if sequential is checked
                txtSeqIncrValue.setDisable(!(boolean) newValue); // Enable increment value textbox if sequential is selected
                txtSeqStartValue.setDisable(!(boolean) newValue); // Enable start value textbox if sequential is selected
                txtSeedValue.setStyle(null);
                txtSeedValue.clear();
                if ((boolean) newValue) {
                    txtSeqIncrValue.setText("1");
                    txtSeqStartValue.setText("0");
                }

            }
        });

        // The PSV checkbox is enabled only for DSPIC30, PIC24 or DSPIC33 devices while raw data is
        // selected and EEPROM is not. For example, a PIC24 using program memory with raw data gets
        // it enabled, and choosing EEPROM afterwards disables it.
        rbtnRawData.selectedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                Family family = ipelib.getAssemblySession().GetDevice().getFamily();
                if ((family == Family.DSPIC30 || family == Family.PIC24 || family == Family.DSPIC33) && rbtnRawData.isSelected() && !rbtnEEPROM.isSelected()) {
                    chkFormatForPSV.setDisable(false);
                } else {
                    chkFormatForPSV.setDisable(true);
                }
            }
        });

        // newValue is not read in the first two checks, so RETLW is re-enabled and selected for
        // Midrange, PIC18 and Baseline devices on both selection and deselection. Only a selection
        // resets the address and byte count.
        rbtnProgMemory.selectedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                Family family = ipelib.getAssemblySession().GetDevice().getFamily();
                if (family == Family.Midrange || family == Family.PIC18 || family == Family.Baseline) {
                    rbtnRETLW.setDisable(false);
                    rbtnRETLW.setSelected(true);
                }
                if ((family == Family.DSPIC30 || family == Family.PIC24 || family == Family.DSPIC33) && rbtnRawData.isSelected() && !rbtnEEPROM.isSelected()) {
                    chkFormatForPSV.setDisable(false);
                } else {
                    chkFormatForPSV.setDisable(true);
                }
                if ((boolean) newValue) {
                    if (picdevicedb.getFamily() == Family.ARM32BIT) {
                        getIFlashBeginAddrs();
                    } else {
                        txtStartAddress.setText(Long.toHexString((long) picdevicedb.getMainPartition().getInstRange().first).toUpperCase());
                    }
                    // Word size of a program memory word, shown as a decimal byte count; the
                    // generate check rejects anything above 14.
                    String val = Long.toString(picdevicedb.getMemTraits().getCodeWordTraits().getWordSize());
                    txtNumOfBytes.setText(val);
                }
            }
        });

        // Raw data is forced on whenever the EEPROM selection changes. rbtnEEPROM already holds
        // the new value here, so selecting EEPROM always disables the PSV checkbox.
        rbtnEEPROM.selectedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                Family family = ipelib.getAssemblySession().GetDevice().getFamily();
                rbtnRawData.setSelected(true);
                rbtnRawData.setDisable(false);
                if ((family == Family.DSPIC30 || family == Family.PIC24 || family == Family.DSPIC33) && rbtnRawData.isSelected() && !rbtnEEPROM.isSelected()) {
                    chkFormatForPSV.setDisable(false);
                } else {
                    chkFormatForPSV.setDisable(true);
                }
                // The address is the first EE data address and the byte count is the EE data word
                // size. Generate later turns this address into an offset from that first address.
                if ((boolean) newValue) {
                    txtStartAddress.setText(Long.toHexString((long) picdevicedb.getMainPartition().getMagicEEDataRange().first).toUpperCase());
                    String val = Long.toString(picdevicedb.getMemTraits().getEEDataWordTraits().getWordSize());
                    txtNumOfBytes.setText(val);
                }
            }
        });

        // Selecting fills in the first auxiliary code address; deselecting empties the field, so a
        // stale aux address cannot carry over to another region.
        rbtnAuxMemory.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                if (newValue) {
                    txtStartAddress.setText(Long.toHexString((long) ipelib.getXPICDeviceInfo().getMainPartition().getAuxCodeRange().first).toUpperCase());
                } else {
                    txtStartAddress.setText("");
                }

            }
        });

        // newValue is not read, so this runs on deselection as well. For PIC32 the generic user ID
        // address is replaced by the configuration register address found by
        // getUserID_PIC32_Address, with 2 bytes, because generate accepts exactly that address and
        // at most 2 bytes.
        rbtnUserID.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                txtStartAddress.setText(Long.toHexString((long) ipelib.getXPICDeviceInfo().getMainPartition().getUserIDRange().first).toUpperCase());
                if (picdevicedb.getFamily() == FamilyDefinitions.Family.PIC32) {
                    txtNumOfBytes.setText("2");
                    txtStartAddress.setText(Long.toHexString(getUserID_PIC32_Address()).toUpperCase());
                }
                // User ID data is written as raw data, so RETLW is disabled and raw data is
                // selected.
                rbtnRETLW.setDisable(true);
                rbtnRawData.setSelected(true);
            }
        });
        // User OTP behaves like user ID: it takes the first OTP address and forces raw data. Like
        // the user ID listener, it runs on both selection changes.
        rbtnUserOTP.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                txtStartAddress.setText(Long.toHexString((long) ipelib.getXPICDeviceInfo().getMainPartition().getUserOTPRange().first).toUpperCase());
                rbtnRETLW.setDisable(true);
                rbtnRawData.setSelected(true);
            }
        });
        // Boot memory takes the first boot configuration address and the program memory word size,
        // but leaves the access method unchanged.
        rbtnBootMemory.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                txtStartAddress.setText(Long.toHexString((long) ipelib.getXPICDeviceInfo().getMainPartition().getBootConfigRange().first).toUpperCase());
                txtNumOfBytes.setText(String.valueOf(picdevicedb.getMemTraits().getCodeWordTraits().getWordSize()));
            }
        });
        // Flash data takes the first flash data address and forces raw data; the byte count is
        // left as it was.
        rbtnFlashData.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                txtStartAddress.setText(Long.toHexString((long) ipelib.getXPICDeviceInfo().getMainPartition().getFlashDataRange().first).toUpperCase());
                Family family = ipelib.getAssemblySession().GetDevice().getFamily();
                rbtnRawData.setSelected(true);
                rbtnRawData.setDisable(false);
            }
        });

        // The filter blocks input once the text reaches 28 characters. With 27 characters one more
        // can be typed; at 28 every key is consumed, even when text is selected for replacement.
        txtSeqStartValue.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                TextField tx = (TextField) event.getSource();
                if (tx.getText().length() >= 28) {
                    event.consume();
                }
            }
        });

        // On focus gain the whole text is selected, so typing replaces the default "0" or the
        // placeholder instead of adding to it.
        txtSeqStartValue.focusedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if ((boolean) newValue) {
                    txtSeqStartValue.setStyle(null);
                    txtSeqStartValue.selectAll();
                }
            }
        });
        // On focus gain the increment text is cleared, which also discards the default "1";
        // leaving the field empty fails the sequential check in generate.
        txtSeqIncrValue.focusedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if ((boolean) newValue) {
                    txtSeqIncrValue.setStyle(null);
                    txtSeqIncrValue.clear();
                }
            }
        });
        // The seed is cleared on every focus gain, so re-entering the field discards a seed that
        // was already typed.
        txtSeedValue.focusedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if ((boolean) newValue) {
                    txtSeedValue.setStyle(null);
                    txtSeedValue.clear();
                }
            }
        });

        // Seed input is limited to hex digits as it is typed.
        txtSeedValue.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                TextField txtField = (TextField) event.getSource();
                String val = event.getCharacter();
                if (!val.matches("[0-9A-Fa-f]+")) {
                    event.consume();
                }
            }
        });
    }

    /**
     * Validates in a fixed order. Unparsable numbers and address range errors return at once;
     * size, part-count and missing-value errors only clear Do, so several fields can be flagged
     * before the save dialog is skipped.
     */
    @FXML
    private void generateBtnActionHandler(ActionEvent e) {
        long noOfBytes = 0;
        int noOfParts = 0;
        String startAddrs;
        boolean Do = true;
        // Defaults to "0": an EEPROM address equal to the first EE address stays offset "0". An
        // address below that first address also leaves "0", but the EEPROM range check below
        // rejects it.
        startAddrs = "0";
        try {

            // EEPROM addresses are converted to an offset from the first EE data address. For
            // example, with that address at 0xF000, typing "F010" gives "10".
            if (rbtnEEPROM.isSelected()) {
                if (Long.parseLong(txtStartAddress.getText(), 16) > (long) picdevicedb.getMainPartition().getMagicEEDataRange().first) {
                    startAddrs = Long.toHexString(Long.parseLong(txtStartAddress.getText(), 16) - (long) picdevicedb.getMainPartition().getMagicEEDataRange().first);
                }
            } else {
                // Other regions pass the typed text through unchanged, as hex without a prefix.
                startAddrs = txtStartAddress.getText();
            }
        } catch (NumberFormatException r) {
            txtStartAddress.setStyle("-fx-border-color: red");
            sharedData.setStatusMessage(Color.RED, "Illegal Value.. Please provide hexadecimal value");
            return;
        }
        //user ID memory address validation
        try {
            // For PIC32 the text must equal the user ID register address, compared ignoring case
            // with Long.toHexString output. For other families it must lie between the user ID
            // range bounds, both bounds included.
            if (rbtnUserID.isSelected()) {
                if (picdevicedb.getFamily() == FamilyDefinitions.Family.PIC32) {
                    if (!(txtStartAddress.getText().equalsIgnoreCase(Long.toHexString(getUserID_PIC32_Address())))) {
                        sharedData.setStatusMessage(Color.RED, "Invalid userID memory address specified, please provide appopriate address ");
                        return;
                    } else {
                        startAddrs = txtStartAddress.getText();
                    }
                } else if ((Long.parseLong(txtStartAddress.getText(), 16) < (long) picdevicedb.getMainPartition().getUserIDRange().first || Long.parseLong(txtStartAddress.getText(), 16) > (long) picdevicedb.getMainPartition().getUserIDRange().second)) {
                    sharedData.setStatusMessage(Color.RED, "Invalid userID memory address specified, please provide address between 0x" + Long.toHexString((long) picdevicedb.getMainPartition().getUserIDRange().first) + " - 0x" + Long.toHexString((long) picdevicedb.getMainPartition().getUserIDRange().second));
                    return;
                }
            }
        } catch (NumberFormatException r) {
            sharedData.setStatusMessage(Color.RED, "Illegal Value.. Please provide hexadecimal value");
            return;
        }
        // eeprom memory address validation
        try {
            // The EEPROM address must lie within the EE data range, both ends included; this
            // repeats the parse, so bad hex is caught here too.
            if (rbtnEEPROM.isSelected()) {
                if ((Long.parseLong(txtStartAddress.getText(), 16) < (long) picdevicedb.getMainPartition().getMagicEEDataRange().first || Long.parseLong(txtStartAddress.getText(), 16) > (long) picdevicedb.getMainPartition().getMagicEEDataRange().second)) {
                    sharedData.setStatusMessage(Color.RED, "Invalid eeprom memory address specified, please provide address between 0x" + Long.toHexString((long) picdevicedb.getMainPartition().getMagicEEDataRange().first) + " - 0x" + Long.toHexString((long) picdevicedb.getMainPartition().getMagicEEDataRange().second));
                    return;
                }
            }
        } catch (NumberFormatException r) {
            txtStartAddress.setStyle("-fx-border-color: red");
            sharedData.setStatusMessage(Color.RED, "Illegal Value.. Please provide hexadecimal value");
            return;
        }
        // number of bytes validation
        try {
            // An empty or non-numeric field throws here, so the method returns with a red border
            // and no dialog.
            noOfBytes = Integer.parseInt(txtNumOfBytes.getText());
        } catch (NumberFormatException r) {
            txtNumOfBytes.setStyle("-fx-border-color: red");
            sharedData.setStatusMessage(Color.RED, "Illegal Value.. Please provide integer value [0-9]");
            return;
        }
        //number of parts validation
        try {
            noOfParts = Integer.parseInt(txtNumOfParts.getText());
        } catch (NumberFormatException r) {
            txtNumOfParts.setStyle("-fx-border-color: red");
            sharedData.setStatusMessage(Color.RED, "Illegal Value.. Please provide integer value [0-9]");
            return;
        }
        // The allowed byte count is 0 to 14 inclusive; failing marks the field but continues so
        // that the later checks still report.
        if (noOfBytes > 14 || noOfBytes < 0) {
            sharedData.setStatusMessage(Color.RED, "Number of bytes supported only between [0-14]");
            txtNumOfBytes.setStyle("-fx-border-color: red");
            Do = false;
        }
        if (noOfParts < 0) {
            sharedData.setStatusMessage(Color.RED, "Number of parts cannot be less than 0");
            Do = false;
        }
        // Part counts above 100000 use a message from the resource bundle.
        if (noOfParts > 100000) {
            sharedData.setStatusMessage(Color.RED, BundleMessages.getBundleMessage("SQTP_PARTS_LIMIT", ""));
            Do = false;
        }

        // For non-PIC32 user ID, the limit is bytes per word (word size / address increment,
        // integer division) times (last - first address). With word size 2, increment 1 and range
        // 0x8000 to 0x8003, the limit is 2 * 3 = 6, so 7 bytes fails.
        if (picdevicedb.getFamily() != FamilyDefinitions.Family.PIC32) {
            if ((rbtnUserID.isSelected())) {
                int bytesPerWord = ((int) (picdevicedb.getMemTraits().getUserIDWordTraits().getWordSize()))
                        /((int) (picdevicedb.getMemTraits().getUserIDWordTraits().getAddrInc()));
                //user id address range
                long UserIDLength = (((long) picdevicedb.getMainPartition().getUserIDRange().second - (long) picdevicedb.getMainPartition().getUserIDRange().first));
                if (noOfBytes >  bytesPerWord * (UserIDLength)) {
                    sharedData.setStatusMessage(Color.RED, BundleMessages.getBundleMessage("SQTP_IDMEM_BYTE_LENGTH", ""));
                    Do = false;
                }
            }
        }
        else if (rbtnUserID.isSelected() && picdevicedb.getFamily() == Family.PIC32) {
            if (noOfBytes > 2) {
                sharedData.setStatusMessage(Color.RED, "User ID resides in configuration memory for this device. Number of bytes cannot be greater than 2.");
                Do = false;
            }
        } 
        // An empty field, or one still showing the placeholder, is marked red, given the
        // placeholder and clears Do; both sequential fields are checked before anything aborts.
        if ((rbtnSequential.isSelected())) {
            if (txtSeqStartValue.getText().isEmpty() || txtSeqStartValue.getText().equals(FIELD_VALIDATION_STRING)) {
                txtSeqStartValue.setStyle("-fx-border-color: red; -fx-text-fill: red");
                txtSeqStartValue.setText(FIELD_VALIDATION_STRING);
                Do = false;
            }
            if (txtSeqIncrValue.getText().isEmpty() || txtSeqIncrValue.getText().equals(FIELD_VALIDATION_STRING)) {
                txtSeqIncrValue.setStyle("-fx-border-color: red; -fx-text-fill: red");
                txtSeqIncrValue.setText(FIELD_VALIDATION_STRING);
                Do = false;
            }
        }

        // A missing seed returns at once, unlike the sequential checks, so earlier failures that
        // only cleared Do are not revisited.
        if ((rbtnPseudoRandom.isSelected())) {
            if (txtSeedValue.getText().isEmpty() || txtSeedValue.getText().equals(FIELD_VALIDATION_STRING)) {
                txtSeedValue.setStyle("-fx-border-color: red; -fx-text-fill: red");
                txtSeedValue.setText(FIELD_VALIDATION_STRING);
                return;
            }
        }
        // The save dialog opens only when every soft check passed. It suggests the device name
        // plus "_SQTP" in the last visited folder.
        if (Do) {
            FileChooser fileDialog = new FileChooser();
            fileDialog.getExtensionFilters().add(new ExtensionFilter("Num (SQTP File)", "NUM"));
            fileDialog.setTitle("Save SQTP File");
            fileDialog.setInitialFileName(new File(picdevicedb.getName() + "_SQTP").getName());
            fileDialog.setInitialDirectory(new File(SharedData.getSingletonObject().getLastVisitedFolder()));
            // A cancelled dialog returns null, so f.getParent() below throws NullPointerException,
            // which the outer catch absorbs without writing anything.
            File f = fileDialog.showSaveDialog(btnGenerate.getParent().getScene().getWindow());

            try {

                // The chosen folder is remembered for the next dialog.
                sharedData.getUserProps().getPreferences().put("last-visited-directory", f.getParent());

                // Both parts are rebuilt with backslashes and then every backslash becomes a
                // forward slash, which File accepts on all platforms: "C:\work" and "dev_SQTP"
                // become "C:/work/dev_SQTP.num".
                String directory = f.getParent();
                String fileName = f.getName();
                directory = directory.replace(File.separatorChar, '\\');
                fileName = fileName.replace(File.separatorChar, '\\');
                // ".num" is appended when the name lacks that lowercase text, so "dev_SQTP"
                // becomes "dev_SQTP.num".
                if (!fileName.contains(".num") || !fileName.contains(".num")) {
                    fileName = fileName.concat(".num");
                }
                String fullPath = directory + "\\" + fileName;
                fullPath = fullPath.replace("\\", "/");
                File sqtp = new File(fullPath);
                // Declining the overwrite prompt ends generation. A failed delete only shows a
                // message, and writing then continues on the existing file.
                if (sqtp.exists()) {
                    boolean isOverWrite = DialogManager.getInstance().showConfirmDialog("A SQTP file with the same name already exists. Do you wish to overwrite the existing file?", "Saving SQTP file");
                    if (isOverWrite) {
                        boolean isDeleted = sqtp.delete();
                        if (!isDeleted) {
                            DialogManager.getInstance().showMessageDialog("Error in deleting the existing file", "Delete Error");
                        }
                    } else return;
                }
                // A failed create only sets a status message. Opening with mode "rw" creates the
                // file if it is missing, or throws FileNotFoundException, which the outer catch
                // absorbs.
                try {
                    sqtp.createNewFile();
                } catch (IOException ex) {
                    sharedData.setStatusMessage(Color.RED, "Failed to create new SQTP file");
                }
                RandomAccessFile sqtpFile = new RandomAccessFile(sqtp, "rw");
                // Booleans are written as "true" or "false" and text fields are copied verbatim;
                // start.address is the possibly offset value computed above, not the field text.
                java.util.Properties SQTPprops = new java.util.Properties();
                SQTPprops.setProperty("pseudo.random", Boolean.toString(rbtnPseudoRandom.isSelected()));
                SQTPprops.setProperty("program.memory", Boolean.toString(rbtnProgMemory.isSelected()));
                SQTPprops.setProperty("auxiliary.memory", Boolean.toString(rbtnAuxMemory.isSelected()));
                SQTPprops.setProperty("ee.memory", Boolean.toString(rbtnEEPROM.isSelected()));
                SQTPprops.setProperty("id.memory", Boolean.toString(rbtnUserID.isSelected()));
                SQTPprops.setProperty("userotp.memory", Boolean.toString(rbtnUserOTP.isSelected()));
                SQTPprops.setProperty("boot.memory", Boolean.toString(rbtnBootMemory.isSelected()));
                SQTPprops.setProperty("flashdata.memory", Boolean.toString(rbtnFlashData.isSelected()));
                SQTPprops.setProperty("include.retlw", Boolean.toString(rbtnRETLW.isSelected()));
                SQTPprops.setProperty("sequential", Boolean.toString(rbtnSequential.isSelected()));
                SQTPprops.setProperty("random", Boolean.toString(rbtnRandom.isSelected()));
                SQTPprops.setProperty("psv.format", Boolean.toString(chkFormatForPSV.isSelected()));
                SQTPprops.setProperty("seed.value", txtSeedValue.getText());
                SQTPprops.setProperty("increment.value", txtSeqIncrValue.getText());
                SQTPprops.setProperty("sequential.start.value", txtSeqStartValue.getText());
                SQTPprops.setProperty("number.of.bytes", txtNumOfBytes.getText());
                SQTPprops.setProperty("start.address", startAddrs);
                SQTPprops.setProperty("number.of.parts", txtNumOfParts.getText());
                try {
                    // The library's boolean result picks a blue success or red failure message,
                    // and any exception it throws also gives the red failure message.
                    if (ipelib.CreateSQTPFile(sqtpFile, SQTPprops)) {
                        sharedData.setStatusMessage(Color.BLUE, "Successfully created the SQTP file");
                    } else {
                        sharedData.setStatusMessage(Color.RED, "Failed to create the SQTP file");
                    }
                } catch (Exception ex) {
                    sharedData.setStatusMessage(Color.RED, "Failed to create the SQTP file");
                }
            }catch (FileNotFoundException | NullPointerException e1) {
            }

        }
    }

    /**
     * This method synchronizes navigation actions with device changes which
     * allows the controller to enable/disable controls based on selected device.
     */
    public void syncOnNavOrDevChange() {
        // Family rules first: Midrange and Baseline select RETLW, any other family selects raw
        // data. PIC18 then switches back to RETLW and disables the PSV checkbox, and PIC32
        // disables and clears RETLW.
        Family family = ipelib.getXPICDeviceInfo().getFamily();
        if (family == Family.Midrange || family == Family.Baseline) {

            rbtnRETLW.setDisable(false);
            rbtnRETLW.setSelected(true);
        } else {
            rbtnRawData.setSelected(true);
            rbtnRawData.setDisable(false);
        }
        if (family == Family.PIC18) {
            rbtnRETLW.setDisable(false);
            rbtnRETLW.setSelected(true);
            rbtnRawData.setSelected(false);
            if ((family == Family.DSPIC30 || family == Family.PIC24 || family == Family.DSPIC33) && rbtnRawData.isSelected()
                    && !rbtnEEPROM.isSelected()) {
                chkFormatForPSV.setDisable(false);
            } else {
                chkFormatForPSV.setDisable(true);
            }
        }
        if (family == Family.PIC32) {
            rbtnRETLW.setDisable(true);
            rbtnRETLW.setSelected(false);
        }
        // Program memory is selected and enabled exactly when the library reports program memory;
        // the selection fires its listener when it changes.
        rbtnProgMemory.setSelected(ipelib.isProgramMemory());

        rbtnProgMemory.setDisable(!ipelib.isProgramMemory());

        // Auxiliary memory is enabled only when the device has it and the selected tool name
        // contains "PM3".
        if (ipelib.isAuxMem()) {
            //disable if not PM3
            if (SharedData.getSingletonObject().getSelectedToolName().contains("PM3")) {
                rbtnAuxMemory.setDisable(false);

            } else {
                rbtnAuxMemory.setDisable(true);
            }

        } else {
            rbtnAuxMemory.setDisable(true);
        }

        // User ID stays enabled for PIC32 even when the library reports no user ID memory, since
        // PIC32 uses the configuration register address from getUserID_PIC32_Address.
        if (!ipelib.isUserID()) {
            if (family != Family.PIC32) {
                rbtnUserID.setDisable(true);
            } else {
                rbtnUserID.setDisable(false);
            }
        } else {
            rbtnUserID.setDisable(false);
        }

        // Each region button is disabled when the library reports no such region; EEPROM counts
        // either EE memory or data flash.
        rbtnUserOTP.setDisable(!ipelib.isOTPmemory());
        rbtnBootMemory.setDisable(!ipelib.isBootMem());
        // ARM32BIT devices whose region map has an "IROM" entry get boot memory disabled,
        // overriding the library flag above.
        if (picdevicedb.getFamily() == Family.ARM32BIT) {
                for (Map.Entry<String, Node> entry : ipelib.getXPICDeviceInfo().getMainPartition().getIDOntoRegion().entrySet()) {
                    String regionid = entry.getKey();
                    if (regionid.equals("IROM")) {
                        rbtnBootMemory.setDisable(true);
                    }
                }

        }
        rbtnFlashData.setDisable(!ipelib.isFlashData());
        rbtnEEPROM.setDisable(!(ipelib.isEEMemory() || ipelib.isDataFlash()));
        FamilyDefinitions.SubFamily d_subFamily = picdevicedb.getSubFamily();

        // HCS, SEE and SST subfamilies are forced to EEPROM without PSV. DSPIC30, PIC24 and
        // DSPIC33 devices with raw data selected get PSV enabled and EEPROM deselected.
        if ((d_subFamily == SubFamily.HCS) || (d_subFamily == SubFamily.SEE) || (d_subFamily == SubFamily.SST)) {
            chkFormatForPSV.setDisable(true);
            rbtnEEPROM.setSelected(true);
        } else if ((family == Family.DSPIC30 || family == Family.PIC24 || family == Family.DSPIC33) && rbtnRawData.isSelected()) {
            chkFormatForPSV.setDisable(false);
            rbtnEEPROM.setSelected(false);
        }
        // The address and byte count are written again here because setSelected on a button that
        // is already selected fires no change, so its listener would not refresh them for the new
        // device.
        if (rbtnProgMemory.isSelected()) {
            if (picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT) {
                getIFlashBeginAddrs();
            } else {
                txtStartAddress.setText(Long.toHexString((long) picdevicedb.getMainPartition().getInstRange().first).toUpperCase());
            }
            String val = Long.toString(picdevicedb.getMemTraits().getCodeWordTraits().getWordSize());
            txtNumOfBytes.setText(val);
        }

        // Runs after the program memory block, so when EEPROM is selected its address and EE word
        // size are the values left in the fields.
        if (rbtnEEPROM.isSelected()) {
            txtStartAddress.setText(Long.toHexString((long) ipelib.getXPICDeviceInfo().getMainPartition().getMagicEEDataRange().first).toUpperCase());
            txtNumOfBytes.setText(Long.toString(ipelib.getXPICDeviceInfo().getMemTraits().getEEDataWordTraits().getWordSize()));
        }
    }
    
    
        /**
     * Get program memory begin address for ARM device
     */
    private void getIFlashBeginAddrs() {
        // Looks up the "IFLASH" entry in the device region map and shows its edc:beginaddr
        // attribute as lowercase hex. A value containing "0x" has its first two characters
        // stripped and is read as hex; otherwise it is read as decimal. Both "0x1000" and "4096"
        // display "1000".
        String BeginAddr;
        org.w3c.dom.Node MZNode;
        boolean statusFlag = false;
        XMLHelpers xmh = null;
        try {
            xmh = new XMLHelpers();
        } catch (ParserConfigurationException ex) {
            Exceptions.printStackTrace(ex);
        }
        // The loop stops at the first IFLASH entry and sets statusFlag, which suppresses the
        // fallback below.
        for (Map.Entry<String, Node> entry : ipelib.getAssemblySession().GetDevice().getMainPartition().getIDOntoRegion().entrySet()) {
            String regionid = entry.getKey();
            if (!regionid.equals("IFLASH")) {
                continue;
            }
            MZNode = entry.getValue();
            String MZAttr = xmh.GetNodeAttributeText(MZNode, "edc:beginaddr");
            if (MZAttr.contains("0x")) {
                long pgmMemBeginAddr = Long.parseLong((MZAttr.substring(2)),16);
                BeginAddr = Long.toHexString(pgmMemBeginAddr);
            } else {
                long pgmMemBeginAddr = Long.parseLong(MZAttr);
                BeginAddr = Long.toHexString(pgmMemBeginAddr);
            }
            txtStartAddress.setText(BeginAddr);
            statusFlag = true;
            break;
        }
        // With no IFLASH region, the first main partition instruction address is used, in
        // uppercase like the other regions.
        if (!statusFlag) {
            txtStartAddress.setText(Long.toHexString((long) picdevicedb.getMainPartition().getInstRange().first).toUpperCase());  //get the default beginning address from the main partition
        }
    }
    /**
     * Walks the configuration register map (address to register node) and returns the address of
     * the first register, in the map's iteration order, that has a field named "userid" in any
     * letter case; returns 0 when none matches.
     */
    private long getUserID_PIC32_Address(){
        DCR reg;
        RegisterMap rm = null;
        FamilyDefinitions.SubFamily d_subFamily;
        d_subFamily = ipelib.getXPICDeviceInfo().getSubFamily();
        xMemoryPartition xmp;
        xmp = ipelib.getXPICDeviceInfo().getMainPartition();
        rm = xmp.getRegisterMap();
        Map<Long, org.w3c.dom.Node> mapEntry = rm.getAddrOntoDCR();
        String regName;
        long nAddr;
        org.w3c.dom.Node node;
        long userIDpic32_Addr = 0;
        for (Map.Entry<Long, org.w3c.dom.Node> entry : mapEntry.entrySet()) {
            nAddr = entry.getKey();
            node = entry.getValue();
            reg = new DCR(node);
            regName = reg.getName();
            boolean foundUserIDAddr = false;
            long uDef = reg.getDefault();
            ConfigWord cfgWord = new ConfigWord();
            cfgWord.ConfigWordName = regName;
            cfgWord.address = nAddr;
            // Each register's word is read from the configuration memory model and ORed with the
            // register default.
            cfgWord.defaultValue = ipelib.getMemory(ConfigurationBits.class).GetMemoryModel().GetPhysicalMemory().ReadWord(nAddr) | uDef;
            for (Map.Entry<Long, org.w3c.dom.Node> bitField : reg.getPlaceOntoField().entrySet()) {
                org.w3c.dom.Node bitNode = bitField.getValue();
                Field field = new xField(bitNode);
                String fieldNam = field.getName();
                // The match is on the field name alone; that field's position inside the register
                // does not change the returned address.
                if (fieldNam.equalsIgnoreCase("userid")) {
                    userIDpic32_Addr = nAddr;
                    foundUserIDAddr = true;
                    break;
                }
            }
            if (foundUserIDAddr) {
                return userIDpic32_Addr;
            }
        }
        return userIDpic32_Addr;
    }
    
    /*
        Listen to IPE element change events. Update the gui accordingly
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Sync with program changed from navigation or device
        if (evt instanceof com.microchip.mplab.ipelib.common.DeviceChangeEvent) {
            // The cached device database is refreshed first, because the sync and reset calls
            // below read it.
            picdevicedb = ipelib.getXPICDeviceInfo();
            FamilyDefinitions.SubFamily d_subFamily = picdevicedb.getSubFamily();
            // An HCS subfamily device disables the whole pane; any other subfamily re-enables it.
            if (d_subFamily == FamilyDefinitions.SubFamily.HCS) {
                ttlPaneMain.setDisable(true);
            } else {
                ttlPaneMain.setDisable(false);
            }
            // Reset runs after the sync so that its subfamily rules have the final say over the
            // access method controls.
            syncOnNavOrDevChange();
            resetAccessMethodControls();
        }
    }
    
    /**
     * Sets the access method controls from the subfamily. The six tested sets share no subfamily,
     * so at most one block runs; other subfamilies, such as HCS, keep whatever state the family
     * sync left.
     */
    private void resetAccessMethodControls() {
        // The device is fetched again so that a call from initialize or propertyChange uses the
        // current device.
        picdevicedb = ipelib.getXPICDeviceInfo();
        FamilyDefinitions.SubFamily d_subFamily = picdevicedb.getSubFamily();
        // MEC, SEE and SST subfamilies support only raw data: it stays enabled and selected while
        // RETLW and PSV are disabled.
        if (d_subFamily == FamilyDefinitions.SubFamily.MEC || d_subFamily == FamilyDefinitions.SubFamily.SEE || d_subFamily == FamilyDefinitions.SubFamily.SST) {
            rbtnRawData.setDisable(false);
            chkFormatForPSV.setDisable(true);
            rbtnRawData.setSelected(true);
            rbtnRETLW.setDisable(true);
        }
        // PIC32 subfamilies lock the access method to raw data by selecting it and then disabling
        // every access control.
        if (d_subFamily == FamilyDefinitions.SubFamily.PIC32 || d_subFamily == FamilyDefinitions.SubFamily.PIC32MZ || d_subFamily == SubFamily.PIC32WK
                || d_subFamily == FamilyDefinitions.SubFamily.PIC32MM) {
            rbtnRETLW.setDisable(true);
            rbtnRawData.setDisable(true);
            chkFormatForPSV.setDisable(true);
            rbtnRawData.setSelected(true);
        }
        // These subfamilies allow raw data and PSV formatting but not RETLW.
        if (d_subFamily == FamilyDefinitions.SubFamily.PIC24F || d_subFamily == FamilyDefinitions.SubFamily.PIC24EP || d_subFamily == FamilyDefinitions.SubFamily.DSPIC30SMPS || d_subFamily == SubFamily.DSPIC33 || d_subFamily == SubFamily.DSPIC30) {
            rbtnRETLW.setDisable(true);
            rbtnRawData.setDisable(false);
            chkFormatForPSV.setDisable(false);
        }
        // Baseline and Midrange subfamilies allow only RETLW, with raw data and PSV disabled.
        if (d_subFamily == FamilyDefinitions.SubFamily.Baseline || d_subFamily == FamilyDefinitions.SubFamily.BaselineEnh || d_subFamily == FamilyDefinitions.SubFamily.Midrange || d_subFamily == FamilyDefinitions.SubFamily.MidrangeEnh) {
            rbtnRETLW.setDisable(false);
            rbtnRawData.setDisable(true);
            chkFormatForPSV.setDisable(true);
        }
        // PIC18 subfamilies allow both RETLW and raw data, without PSV.
        if (d_subFamily == FamilyDefinitions.SubFamily.PIC18 || d_subFamily == FamilyDefinitions.SubFamily.PIC18K || d_subFamily == FamilyDefinitions.SubFamily.PIC18EGG) {
            rbtnRETLW.setDisable(false);
            rbtnRawData.setDisable(false);
            chkFormatForPSV.setDisable(true);
        }
        // An unknown subfamily falls back to raw data only.
        if (d_subFamily == FamilyDefinitions.SubFamily.UNKNOWN) {
            rbtnRETLW.setDisable(true);
            rbtnRawData.setDisable(false);
            chkFormatForPSV.setDisable(true);
        }
    }
}
