/*
 * Dialog controller that copies a PM3 environment between the PC and a PM3 card, or from one PC
 * folder to another. The source and destination radio buttons enable the browse buttons and set
 * the card destination. Browsing fills the path fields together with the static fromLoc and toLoc
 * and with envName. The copy button checks both fields, after which copyEnvironment starts a
 * background Task for the chosen route. Each route's helper reports its own errors to the status
 * label through Platform.runLater. The card browser stage is built once in initialize and reused
 * whenever a card source is browsed.
 */
package com.microchip.mplab.ipe.ui.environment;

import com.microchip.ipe.fileutilities.FileUtilities;
import com.microchip.mplab.ipe.common.SharedData;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * FXML Controller class
 */
public class CopyEnvironmentContrlr implements Initializable {

    @FXML
    private Button btnSrcBrowse;
    @FXML
    private Button btnDestBrowse;
    @FXML
    private Button btnCopy;
    @FXML
    private RadioButton rbtnFromPC;
    @FXML
    private RadioButton rbtnFromPM3;
    @FXML
    private RadioButton rbtnToPC;
    @FXML
    private RadioButton rbtnToPM3;
    @FXML
    private Label lblStatus;
    @FXML
    private TextField txtSrcPath;
    @FXML
    private TextField txtDestPath;
    @FXML
    private ProgressBar progBar;
    @FXML
    private AnchorPane titlePaneMain;
    /**
     * Static, so the chosen source and destination are shared by every instance of this controller
     * and persist from one dialog to the next.
     */
    private static String fromLoc = "";
    private static String toLoc = "";
    /**
     * The source file name without its extension. It stays empty until a source is picked and is
     * passed as both names when copying onto the card.
     */
    private String envName = "";
    private Stage stagePm3CardDisplay;
    private final SharedData sharedData;

    public CopyEnvironmentContrlr() {
        this.sharedData = SharedData.getSingletonObject();
    }
   
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Above 120 DPI the first stylesheet is swapped for the HDPI one; remove(0) needs the pane
        // to already carry at least one stylesheet.
        float dpi = Toolkit.getDefaultToolkit().getScreenResolution();

        if (dpi > 120) {
            titlePaneMain.getStylesheets().remove(0);
            titlePaneMain.getStylesheets().add("/com/microchip/mplab/ipe/ui/environment/Environment_HDPI_CSS.css");
            titlePaneMain.applyCss();
        }

        // The browse buttons stay disabled until a source or destination radio button is selected,
        // because those listeners enable them.
        btnSrcBrowse.setDisable(true);
        btnDestBrowse.setDisable(true);

        txtSrcPath.focusedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                txtSrcPath.setStyle(null);
                // While a card option is selected, the status is kept so that a focus change does
                // not wipe the duplicate-copy warning set by the radio listeners.
                if (!(rbtnFromPM3.isSelected() || rbtnToPM3.isSelected()))
                { 
                    lblStatus.setText("");
                }
            }
        });
        
        txtDestPath.focusedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                txtDestPath.setStyle(null);
                lblStatus.setText("");
            }
        });
        // Handlers are attached before the PC buttons are selected below, so that selection fires
        // their listeners and enables the browse and copy buttons.
        attachRadioButtonHandlers();
        initPM3CardDisplay();
        // The card options are disabled only when the connected tool name lacks "PM3" and no tool
        // is reported connected; PC-to-PC is then preselected.
        if (!(sharedData.getConnectedToolName().contains("PM3") || sharedData.getIPELibs().isToolConnected())) {
            rbtnFromPM3.setDisable(true);
            rbtnToPM3.setDisable(true);
            rbtnToPC.setSelected(true);
            rbtnFromPC.setSelected(true);
        }
        
    }

    private void attachRadioButtonHandlers() {

        // Fires on every change of the selected state, set or cleared. It always fixes the
        // destination to the card, and it blocks copying when the card is also the source.
        rbtnToPM3.selectedProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                toPM3Card();
                
                // Creating duplicate copies of environment files on
                // the PM3 card is not supported.
                if(rbtnFromPM3.isSelected())
                {
                    lblStatus.setStyle("-fx-text-fill: #ff6666");
                    lblStatus.setText("Creating duplicate copies of environment files on the PM3 card is not supported");
                    btnCopy.setDisable(true);
                }
            }
        });

        // Re-enables a typed or browsed destination after toPM3Card disabled and filled it, and
        // clears any warning so copying is allowed again.
        rbtnToPC.selectedProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                txtDestPath.setDisable(false);
                txtDestPath.clear();
                btnDestBrowse.setDisable(false);
                lblStatus.setText("");
                btnCopy.setDisable(false);
            }
        });

        // Selecting a PC source enables file browsing and clears any earlier card-to-card block.
        rbtnFromPC.selectedProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                btnSrcBrowse.setDisable(false);
                lblStatus.setText("");
                btnCopy.setDisable(false);
            }
        });

        // Picking the card as source while it is also the destination shows the same warning and
        // disables copy. toPM3Card is run again to keep the destination fixed.
        rbtnFromPM3.selectedProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                btnSrcBrowse.setDisable(false);
                lblStatus.setText("");
                
                // Creating duplicate copies of environment files on
                // the PM3 card is not supported.                
                if(rbtnToPM3.isSelected())
                {
                    toPM3Card();
                    lblStatus.setStyle("-fx-text-fill: #ff6666");
                    lblStatus.setText("Creating duplicate copies of environment files on the PM3 card is not supported");
                    btnCopy.setDisable(true);
                }
            }
        });
    }

    /**
     * One handler serves all three buttons, telling them apart by the event source.
     */
    @FXML
    private void buttonHandler(ActionEvent evt) {
        if (evt.getSource() == btnCopy) {
            // The source is checked first, so when both fields are empty only the source field is
            // marked red.
            if (txtSrcPath.getText().isEmpty()) {
                lblStatus.setText("Please select the source location");
                lblStatus.setStyle("-fx-text-fill: #0000cc");
                txtSrcPath.setStyle("-fx-border-color: red");

            } else if (txtDestPath.getText().isEmpty()) {
                lblStatus.setText("Please select the destination location");
                lblStatus.setStyle("-fx-text-fill: #0000cc");
                txtDestPath.setStyle("-fx-border-color: red");

            } else {
                copyEnvironment();
            }
        }
        if (evt.getSource() == btnSrcBrowse) {
            lblStatus.setText("");
            lblStatus.setStyle("");
            txtSrcPath.setStyle("");
            if (rbtnFromPC.isSelected()) {
                fromPC();
            } else {
                fromPM3Card();
            }

        }

        // Only a PC destination can be browsed, because toPM3Card sets the card destination
        // directly.
        if (evt.getSource() == btnDestBrowse) {
            lblStatus.setText("");
            lblStatus.setStyle("");
            txtDestPath.setStyle("");
            if (rbtnToPC.isSelected()) {
                toPC();
            }
        }

    }

    /**
     * Loads the card browser FXML once and wraps it in an application-modal stage. If loading
     * throws, the trace is printed and no stage is created.
     */
    private void initPM3CardDisplay() {

        FXMLLoader loader = null;
        Parent pm3CardDisplay = null;

        try {
            loader = new FXMLLoader();
            loader.setLocation(this.getClass().getResource("/com/microchip/mplab/ipe/ui/environment/PM3CardDisplay.fxml"));
            pm3CardDisplay = loader.load();
            
            final PM3CardDisplayContrlr contrlr = (PM3CardDisplayContrlr) loader.getController();
            contrlr.showCopyDialog();
            
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (pm3CardDisplay != null) {
            Scene scene = new Scene(pm3CardDisplay);
            stagePm3CardDisplay = new Stage();
            stagePm3CardDisplay.setScene(scene);
            stagePm3CardDisplay.initModality(Modality.APPLICATION_MODAL);
            stagePm3CardDisplay.setTitle("PM3 Card browser");
            stagePm3CardDisplay.getIcons().add(new Image(EnvSettingsController.class.getResourceAsStream("/com/microchip/mplab/ipe/resources/sdCard.png")));
            
            final FXMLLoader ldr = loader;
            // The card is rescanned each time the stage becomes showing, so the browser lists the
            // current contents; the change to hidden is ignored.
            stagePm3CardDisplay.showingProperty().addListener(new ChangeListener() {
                @Override
                public void changed(ObservableValue ov, Object t, Object t1) {
                    if((Boolean)t1)
                    {
                        PM3CardDisplayContrlr contrlr = (PM3CardDisplayContrlr) ldr.getController();
                        contrlr.scanAndDisplayPM3Card();
                    }
                }
            });
        }
    }

    /**
     * Picks an environment file and saves its folder as the last visited directory. envName is the
     * text between the last backslash and the last dot, so C:\envs\MyEnv\MyEnv.pen gives MyEnv.
     */
    private void fromPC() {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("PM3 Environment file selection");
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Environment Files", "*.PEN", "*.pen", "*.PM3", "*.pm3"));

        chooser.setInitialDirectory(new File(SharedData.getSingletonObject().getLastVisitedFolder()));
        File selectedF = chooser.showOpenDialog(btnSrcBrowse.getParent().getScene().getWindow());

        try {
            if (selectedF != null) {
                fromLoc = selectedF.getAbsolutePath();
                sharedData.getUserProps().getPreferences().put("last-visited-directory", selectedF.getParent());

                txtSrcPath.setText(fromLoc);
                envName = fromLoc.substring(fromLoc.lastIndexOf("\\") + 1, fromLoc.lastIndexOf("."));

            }
        }catch(NullPointerException e){
            
        }

    }

    private void fromPM3Card() {

        // Blocks until the modal card browser closes, then reads the card path held in SharedData.
        // envName is taken between the last slash and the last dot, so ENV/ABC.PM3 gives ABC; an
        // empty path leaves envName unchanged.
        stagePm3CardDisplay.showAndWait();
        fromLoc = sharedData.getPM3CardPath();
        if (!fromLoc.isEmpty()) { // getting environment name
            envName = fromLoc.substring(fromLoc.lastIndexOf("/") + 1, fromLoc.lastIndexOf("."));
        }
        txtSrcPath.setText(fromLoc);
    }

    private void toPC() {

        DirectoryChooser envSaver = new DirectoryChooser();
        envSaver.setTitle("Save Environment To...");
        envSaver.setInitialDirectory(new File(SharedData.getSingletonObject().getLastVisitedFolder()));

        File envFile = envSaver.showDialog(btnDestBrowse.getScene().getWindow());

        try {
            if (envFile != null) {
                // A backslash is appended so a folder name can be concatenated directly: C:\out
                // becomes C:\out\. That form is also stored as the last visited directory.
                toLoc = envFile.getAbsolutePath() + "\\";
                txtDestPath.setText(toLoc);
                sharedData.getUserProps().getPreferences().put("last-visited-directory", toLoc);
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Sets the destination to the fixed card prefix, which becomes toLoc for _copy_to_pm3_card,
     * and locks the field and its browse button.
     */
    private void toPM3Card() {
        txtDestPath.setDisable(true);
        btnDestBrowse.setDisable(true);
        txtDestPath.setText("MPLAB PM3 Card/");
        toLoc = "MPLAB PM3 Card/";
    }

    /**
     * The three routes are tested independently. A card source runs _copy_from_pm3 whatever the
     * destination, a card destination runs _copy_to_pm3_card, and PC to PC runs _copy_pc_to_pc. On
     * success the bar is hidden and a success message is shown; on failure the helper writes the
     * error instead.
     */
    private void copyEnvironment() {

        if (rbtnFromPM3.isSelected()) {
            Task<Object> t1 = new Task<Object>() {
                @Override
                protected Object call() throws Exception {

                    if (_copy_from_pm3()) {
                        Platform.runLater(() -> {
                            progBar.setVisible(false);
                            lblStatus.setStyle("-fx-text-fill: #00cccc");
                            lblStatus.setText("Environment copied successfully");
                        });
                    }
                    return null;
                }
            };
            progBar.setVisible(true);
            // None of the helpers calls updateProgress, so the bar keeps the Task's initial
            // progress of -1 and shows as indeterminate.
            progBar.progressProperty().bind(t1.progressProperty());
            Thread th = new Thread(t1);
            th.start();
        }
        if (rbtnToPM3.isSelected()) {
            Task<Object> t1 = new Task<Object>() {
                @Override
                protected Object call() throws Exception {

                    if (_copy_to_pm3_card()) {
                        Platform.runLater(() -> {
                            progBar.setVisible(false);
                            lblStatus.setStyle("-fx-text-fill: #00cccc");
                            lblStatus.setText("Environment copied successfully");
                        });
                    }
                    return null;
                }
            };
            progBar.setVisible(true);
            progBar.progressProperty().bind(t1.progressProperty());
            Thread th = new Thread(t1);
            th.start();
        }

        if (rbtnFromPC.isSelected() && rbtnToPC.isSelected()) {
            Task<Object> t1 = new Task<Object>() {
                @Override
                protected Object call() throws Exception {

                    if (_copy_pc_to_pc()) {
                        Platform.runLater(() -> {
                            progBar.setVisible(false);
                            lblStatus.setStyle("-fx-text-fill: #00cccc");
                            lblStatus.setText("Environment copied successfully");
                        });
                    }
                    return null;
                }
            };
            progBar.setVisible(true);
            progBar.progressProperty().bind(t1.progressProperty());
            Thread th = new Thread(t1);
            th.start();
        }

    }

    private boolean _copy_from_pm3() {

        // Only the first ';'-separated part of the returned string is kept, and backslashes are
        // turned into slashes before taking its parent folder.
        String pm3Path = sharedData.getIPELibs().GetPM3EnvironmentFromPM3SDCard(fromLoc, true);
        pm3Path = pm3Path.split(";")[0];
        pm3Path = pm3Path.replace("\\", "/");
        // Worked example: C:/tmp/MyEnv/MyEnv.pm3;x gives source C:/tmp/MyEnv, and with toLoc
        // C:\out\ the destination is C:\out\MyEnv.
        String envDir = pm3Path.substring(0, pm3Path.lastIndexOf("/"));
        File sourceDir = new File(envDir);

        String[] temp = envDir.split("/");
        String destinationDir = toLoc.concat(temp[temp.length - 1]);
        File destDir = new File(destinationDir);
        boolean retVal;
        try {
            // The source folder is deleted only after copyDirectory returns; if the copy throws,
            // the delete is skipped and the error text goes to the status label.
            FileUtilities.copyDirectory(sourceDir, destDir);

            /*  Delete the source directory once copied  */
            FileUtilities.deleteDirectory(sourceDir);

            retVal = true;
        } catch (IOException ex) {
            Platform.runLater(() -> {
                lblStatus.setStyle("-fx-text-fill: red");
                lblStatus.setText(ex.getMessage());
            });
            retVal = false;
        }
        return retVal;
    }

    private boolean _copy_to_pm3_card() {

        boolean retVal;

        try {
            // Any exception from the library copy is caught; its message is shown and false is
            // returned.
            retVal = sharedData.getIPELibs().copyEnvironment(fromLoc, toLoc, envName, envName);
        } catch (Exception ex) {
            Platform.runLater(() -> {
                lblStatus.setStyle("-fx-text-fill: red");
                lblStatus.setText(ex.getMessage());
            });
            retVal = false;
        }

        return retVal;
    }

    private boolean _copy_pc_to_pc() {

        String envPath = null;
        envPath = txtSrcPath.getText();
        // The whole path is lowercased, so the copied folder takes a lowercased name:
        // C:\Envs\MyEnv\MyEnv.PEN gives source c:/envs/myenv and destination folder myenv.
        envPath = envPath.replace("\\", "/").toLowerCase();
        boolean retVal;
        // The source path must contain ".pm3" or ".pen" for the copy to go ahead. Otherwise
        // it is reported as invalid.
        if (envPath.contains(".pm3") || envPath.contains(".pen")) {
            String envDir = envPath.substring(0, envPath.lastIndexOf("/"));

            File sourceDir = new File(envDir);

            String[] temp = envDir.split("/");

            // The destination is the destination field, a slash, and the last name component of
            // the source folder.
            String destinationDir = txtDestPath.getText().concat("/").concat(temp[temp.length - 1]);
            File destDir = new File(destinationDir);

            try {
                FileUtilities.copyDirectory(sourceDir, destDir);
                retVal = true;
            } catch (IOException ex) {
                Platform.runLater(() -> {
                    lblStatus.setStyle("-fx-text-fill: red");
                    lblStatus.setText(ex.getMessage());
                });
                retVal = false;
            }
            return retVal;
        }
        // Reached when neither extension appears in the path; nothing is copied.
        Platform.runLater(() -> {
            lblStatus.setStyle("-fx-text-fill: red");
            lblStatus.setText("Invalid environment directory");
        });
        progBar.setVisible(false);
        return false;
    }

}
