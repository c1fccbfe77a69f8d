/*
 * FXML controller for the hex file list editor. It shows an editable list, adds files picked with
 * a file chooser, removes the selected entry, and on close fills a result list that the dialog
 * wrapper reads. setStringListOption must run before each showing, because it creates the result
 * list, the working copy shown in the list view and the copy kept for Cancel. OK copies the
 * working list into the result and sets the commit flag. Cancel copies the saved original and
 * clears the flag.
 */
package com.microchip.mplab.ipe.action.handlers;

import com.microchip.mplab.ipe.common.SharedData;

import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class StringListEditorDialogController implements Initializable {

    @FXML
    private Button btnDestroy, btnOK, btnCancel, btnBrowse;

    @FXML
    private ListView<String> listView;

    @FXML
    private Label lblResponse;

    @FXML
    private AnchorPane apaneMain;

    private List<String> strings;
    private ObservableList<String> stringsList; //A copy of the initial list state for canceling changes
    private ObservableList<String> currentList;
    private boolean commitChanges = false;
    private FileChooser fileChooser;
    private String stringJoinerSeparator = ";";
    private String path;
    private String initialDir = "";
    private String baseDir;
    private List<TextFieldListCell> listOfCells;
    private String selectedText = "";

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        /* apply high DPI CSS for window resize to fit theme */
        float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        // Above 96 dpi, the first stylesheet is replaced by the high-DPI one and CSS is reapplied
        // at once.
        if (dpi > 96.0F) {
            if (!apaneMain.getStylesheets().isEmpty()) {
                apaneMain.getStylesheets().remove(0);
            }
            apaneMain.getStylesheets().add("/com/microchip/mplab/ipe/action/handlers/HDPI_CSS.css");
            apaneMain.applyCss();
        }
        listOfCells = new ArrayList<>();
    }

    protected void setStringListOption(List<String> stringList) {

        strings = new ArrayList<>();
        // These are two separate copies. Edits shown in the list view change only currentList,
        // while stringsList keeps the start state that Cancel returns.
        stringsList = FXCollections.observableArrayList(stringList);
        currentList = FXCollections.observableArrayList(stringList);

        // An empty start list disables OK and delete. Picking a file through Browse enables OK
        // again.
        if (currentList.isEmpty()) {
            btnOK.setDisable(true);
            btnDestroy.setDisable(true);
        }
        fileChooser = new FileChooser();
        listView.setItems(currentList);
        listView.getSelectionModel().selectedItemProperty().addListener(new ListSelectionListener());
    }

    @FXML
    private void buttonHandler(ActionEvent evt) {
        if (evt.getSource() == btnDestroy) {
            // An index of -1 means nothing is selected. The response label is still cleared.
            int index = listView.getSelectionModel().getSelectedIndex();
            if (index != -1) {
                currentList.remove(index);
            }
            lblResponse.setText("");
            // Removing the last entry also disables OK, so an emptied list cannot be committed
            // with OK.
            if (listView.getItems().size() <= 0) {
                btnDestroy.setDisable(true);
                btnOK.setDisable(true);
            }
        }

        // fileChooser stays null until setStringListOption runs.
        if (evt.getSource() == btnBrowse && fileChooser != null) {
            lblResponse.setText("");
            openChooserDialog();
        }

        if (evt.getSource() == btnOK) {
            commitChanges = true;
            // Cells still being edited are committed with the text typed in their editor before
            // the list is read. Empty text blanks the cell instead.
            for (TextFieldListCell cell : listOfCells) {
                if (cell.isEditing()) {
                    if (cell.getGraphic() instanceof TextField && !((TextField) cell.getGraphic()).getText().isEmpty()) {
                        cell.commitEdit(((TextField) cell.getGraphic()).getText());
                    } else {
                        cell.updateItem("", true);
                    }
                }
            }
            for (String listItem : currentList) {
                strings.add(listItem);
            }
            ((Stage) btnOK.getScene().getWindow()).close();
        }

        if (evt.getSource() == btnCancel) {
            for (String listItem : stringsList) {
                strings.add(listItem);
            }
            commitChanges = false;
            ((Stage) btnCancel.getScene().getWindow()).close();
        }
    }

    /* Enables the delete button only while a non-empty entry is selected */
    private class ListSelectionListener implements ChangeListener {

        @Override
        public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
            try {
                // A null selection raises NullPointerException, which is caught and leaves the
                // delete button as it was.
                if (((String) newValue).equals("")) {
                    btnDestroy.setDisable(true);
                } else {
                    btnDestroy.setDisable(false);
                }
            } catch (NullPointerException npe) {

            }
        }
    }

    public List<String> getStrings() {
        return strings;
    }
    
    private void openChooserDialog() {
        fileChooser.setTitle("Hex files selection");
        // The same chooser is reused, so filters are added only on the first browse. The EEPROM
        // filter depends on the isAVRSAM() result at that moment.
        if (fileChooser.getExtensionFilters().size() == 0) {
            fileChooser.getExtensionFilters().add(
                    new FileChooser.ExtensionFilter("HEX File", "*.HEX", "*.hex"));
            if (SharedData.getSingletonObject().isAVRSAM()) {
                fileChooser.getExtensionFilters().add(
                    new FileChooser.ExtensionFilter("EEPROM File", "*.EEP", "*.eep"));
            }
        }
        // Before any pick, the chooser opens in initialDir. Afterwards it opens in the parent of
        // the last picked file; for example, after /work/a.hex it opens /work.
        if (path == null || path.equals("")) {
            fileChooser.setInitialDirectory(new File(initialDir));
        } else {
            File dir = new File(path);
            String pdirPath = dir.getParent();
            File pDir = new File(pdirPath);
            fileChooser.setInitialDirectory(pDir);
        }

        File file = fileChooser.showOpenDialog(btnBrowse.getScene().getWindow());
        try {
            if (file != null) {
                // The list receives getPath, while path keeps the absolute form for the next
                // browse. The file's folder is also saved as last-visited-directory.
                path = file.getPath();
                currentList.add(path);
                path = file.getAbsolutePath();
                SharedData.getSingletonObject().getUserProps().getPreferences().put("last-visited-directory", file.getParent());
                btnOK.setDisable(false);
            }
        } catch (NullPointerException npe) {

        }
    }

    public void setBaseDir(String dir) {
        baseDir = dir;
    }
    public void setInitDir(String dir){
        initialDir = dir;
    }
    public boolean commitChanges() {
        return commitChanges;
    }

    public void clearEditor() {
        commitChanges = false;
    }

    public void setStringJoinerSeparator(String sepVal) {
        stringJoinerSeparator = sepVal;
    }
    private static StringBuilder cellTextBuilder = new StringBuilder();
}
