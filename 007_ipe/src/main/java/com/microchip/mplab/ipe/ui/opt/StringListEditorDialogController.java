/*
 * Runs a modal editor for a StringListOption. setStringListOption loads the option's values into
 * an observable list shown by the ListView, with a trailing placeholder row where new entries are
 * typed or browsed paths are inserted. Every cell the ListCellEditor factory builds is recorded in
 * listOfCells, and buttonHandler swaps that list alongside the items when rows move. On OK, open
 * edits are committed and the non-placeholder entries are copied into strings, which callers read
 * through getStrings together with commitChanges. FXML injection and initialize must run before
 * setStringListOption, and setBaseDir and setInitDir only affect later browsing.
 */
package com.microchip.mplab.ipe.ui.opt;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.StringListOption;
import com.microchip.crownking.opt.util.PathRelativizer;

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
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class StringListEditorDialogController implements Initializable {

    @FXML
    private Button btnDestroy;

    @FXML
    private Button btnOK;

    @FXML
    private Button btnCancel;

    @FXML
    private Button btnUp;

    @FXML
    private Button btnDown;

    @FXML
    private Button btnBrowse;

    @FXML
    private TextFlow txtFlowBrowseInfo;

    @FXML
    private ListView<String> listView;

    private StringListOption stringListOption;
    /**
     * Result list, seeded with one empty string in setStringListOption; OK appends the edited
     * entries after it, so it is filled only when OK is pressed.
     */
    private List<String> strings;
    /**
     * Working copy that backs the list view; the rows users edit, move, delete and browse into all
     * live here.
     */
    private ObservableList<String> stringsList;
    /**
     * Set to true only by the OK branch; Cancel or closing the window leaves it false.
     */
    private boolean commitChanges = false;
    private FileChooser fileChooser;
    private DirectoryChooser dirChooser;
    private String stringJoinerSeparator = ";";
    /**
     * Last browsed location, kept as an absolute path after each browse so the next chooser opens
     * near it.
     */
    private String path;
    private String initialDir = "";
    private String baseDir;
    /**
     * Every cell ever produced by the cell factory, in creation order; entries are never removed,
     * and rebuilding the factory appends new cells after the old ones.
     */
    private List<TextFieldListCell> listOfCells;
    private final String DEFAULT_STRING = "(Enter a string here)";
    /**
     * Text of the cell most recently put into edit mode, shared by all cells and read by their
     * updateItem and cancelEdit.
     */
    private String selectedText = "";

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Created here because FXML calls initialize before setStringListOption installs the cell
        // factory that fills this list.
        listOfCells = new ArrayList<>();
    }

    protected void setStringListOption(StringListOption o) {
        stringListOption = o;
        strings = new ArrayList<>();
        stringsList = FXCollections.observableArrayList(stringListOption.getValues());
        // Example: option values [a, b] give list rows [a, b, placeholder] and strings [""] until
        // OK is pressed.
        strings.add("");
        stringsList.add(DEFAULT_STRING);

        // The chooser type is picked once: directory options get a DirectoryChooser, all other
        // browsable options a FileChooser, so at most one of the two fields is non-null.
        if (!stringListOption.isBrowsable()) {
            btnBrowse.setVisible(false);
        } else {
            btnBrowse.setVisible(true);
            if (stringListOption.isDirectory()) {
                dirChooser = new DirectoryChooser();
            } else {
                fileChooser = new FileChooser();
            }
        }
        // Attach the string list to the list view
        listView.setItems(stringsList);
        // Set the cell factory with the custom cell editor
        listView.setCellFactory(new ListCellEditor());
        // Set up list selection listener
        listView.getSelectionModel().selectedItemProperty().addListener(new ListSelectionListener());

        // The dashed border appears only for non-blank browse info; the text node is added either
        // way.
        if (!stringListOption.getBrowseInfo().trim().isEmpty()) {
            txtFlowBrowseInfo.setStyle("-fx-border-style: dashed");
        }
        
        txtFlowBrowseInfo.getChildren().add(new Text(stringListOption.getBrowseInfo()));

    }

    /**
     * Dispatches on the event source; each branch handles one button and the branches are
     * independent.
     */
    @FXML
    private void buttonHandler(ActionEvent evt) {

        //Destroy button
        if (evt.getSource() == btnDestroy) {
            int index = listView.getSelectionModel().getSelectedIndex();
            // An index of -1 means nothing is selected, so nothing is removed.
            if (index != -1) {
                stringsList.remove(index);
            }
            // Clearing and reinstalling the factory makes the list view build fresh cells for the
            // changed items; each new cell is appended to listOfCells.
            listView.setCellFactory(null);
            listView.setCellFactory(new ListCellEditor());
        }

        //Move item up button
        if (evt.getSource() == btnUp) {
            ObservableList<String> itemsList = listView.getItems();
            int index = listView.getSelectionModel().getSelectedIndex();
            String item = listView.getSelectionModel().getSelectedItem();
            // The selection listener disables Up for index 0, so index - 1 is a valid position
            // whenever the button is enabled.
            String prevItem = itemsList.get(index - 1);

            itemsList.set(index, prevItem);
            itemsList.set(index - 1, item);
            
            // Selecting by value picks the first matching row, so the selection follows the moved
            // item and the listener recomputes the button states. Example: [a, b, placeholder]
            // with b selected becomes [b, a, placeholder] with b at 0.
            listView.getSelectionModel().select(item);

            //Cells without text throw a NPE here, which is ignored
            for (TextFieldListCell cell : listOfCells) {
                if (cell != null) {
                    try {
                        // contains is a substring test, so the first cell whose text includes the
                        // item, such as "abc" for item "a", is the one swapped with its
                        // predecessor in listOfCells.
                        if (cell.getText().contains(item)) {
                            int indexInList = listOfCells.indexOf(cell);
                            int prevIndex = indexInList - 1;
                            if (prevIndex < 0) {
                                break;
                            }
                            TextFieldListCell prevCell = listOfCells.get(prevIndex);

                            listOfCells.set(indexInList, prevCell);
                            listOfCells.set(prevIndex, cell);
                            break;
                        }
                    } catch (NullPointerException npe) {
                    }
                }

            }
        }

        //Move item down button
        if (evt.getSource() == btnDown) {
            ObservableList<String> itemsList = listView.getItems();
            int index = listView.getSelectionModel().getSelectedIndex();
            String item = listView.getSelectionModel().getSelectedItem();
            // The listener disables Down when index + 1 >= size - 1, so the row below is never
            // past the end; with [a, b, placeholder], b at index 1 cannot move down onto the
            // placeholder.
            String nextItem = itemsList.get(index + 1);
            
            itemsList.set(index, nextItem);
            itemsList.set(index + 1, item);

            listView.getSelectionModel().select(item); 

            //Cells without text throw a NPE here, which is ignored
            for (TextFieldListCell cell : listOfCells) {
                if(cell != null){
                try{
                    if (cell.getText().contains(item)) {
                        int indexInList = listOfCells.indexOf(cell);
                        int nextIndex = indexInList + 1;
                        // The last recorded cell has no successor to swap with, so the search
                        // stops.
                        if (nextIndex >= listOfCells.size()) {
                            break;
                        }
                        TextFieldListCell nextCell = listOfCells.get(nextIndex);

                        listOfCells.set(indexInList, nextCell);
                        listOfCells.set(nextIndex, cell);
                        break;
                    }
                }catch(NullPointerException npe){
                    
                }
                }
            }
        }

        //Browse button
        if (evt.getSource() == btnBrowse) {
            // Only the chooser created for this option's type is non-null, so exactly one dialog
            // opens.
            if (fileChooser != null) {
                openChooserDialog(fileChooser);
            }
            if (dirChooser != null) {
                openChooserDialog(dirChooser);
            }
        }

        //OK button
        if (evt.getSource() == btnOK) {
            // Read through commitChanges() once the stage has closed.
            commitChanges = true;

            // Any edit still open when OK is pressed is committed here using the text typed in
            // the cell's editor; if nothing was typed, the open cell is reset to an empty,
            // non-editing state.
            for (TextFieldListCell cell : listOfCells) {
                // Every recorded cell is checked, including cells from earlier factories; only
                // editing cells whose graphic is a TextField with typed text are committed.
                if(cell.isEditing() && cell.getGraphic() instanceof TextField
                        && !((TextField) cell.getGraphic()).getText().isEmpty()){
                if (cell.isEditing() ==  true) {
                    cell.commitEdit(((TextField) cell.getGraphic()).getText());
                }//if nothing was typed, check to see if the cell is edited and update accordingly 
                }else if(cell.isEditing()){
                    cell.updateItem("", true);
                }
            }

            //Collects the list entries, skipping the placeholder entry
            for (String listItem : stringsList) {
                if (!listItem.equals(DEFAULT_STRING)) {
                    strings.add(listItem);
                }
            }
            Stage stage = (Stage) btnOK.getScene().getWindow();
            stage.close();
        }

        //Cancel button
        if (evt.getSource() == btnCancel) {
            Stage stage = (Stage) btnCancel.getScene().getWindow();
            stage.close();
        }
    }

    /**
     * The argument only selects the branch; each branch works on the matching chooser field.
     */
    private void openChooserDialog(Object dialog) {
        //Handler for FileChooser
        if (dialog instanceof FileChooser) {
            fileChooser.setTitle(stringListOption.getName());

            //Start the filechooser in the directory of the last chosen file
            if (path != null && !path.equals("")) {
                File dir = new File(path);
                String pdirPath = dir.getParent();
                File pDir = new File(pdirPath);

                fileChooser.setInitialDirectory(pDir);
            } else {
                fileChooser.setInitialDirectory(new File(initialDir));
            }

            File file = fileChooser.showOpenDialog(btnBrowse.getScene().getWindow());
            if (file != null) {
                // path first holds the chosen path, may be replaced by its relative form for
                // insertion, and is reset to absolute after insertion.
                path = file.getPath();
                // Convert path to a relative path, if possible.
                if (baseDir != null) {
                    // The user chooses in the PathAccessoryFX dialog
                    // whether the path is stored relative or absolute.
                    PathAccessoryFX pathAccess = new PathAccessoryFX(file.getAbsolutePath(), PathRelativizer.convert(baseDir, path, File.separator));
                    Scene scene = new Scene(pathAccess);
                    Stage stage = new Stage();
                    stage.setScene(scene);
                    stage.initOwner(btnBrowse.getScene().getWindow());
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    // showAndWait blocks until the PathAccessoryFX window closes, so isRelative
                    // reflects the user's choice when read below.
                    stage.showAndWait();

                    if (pathAccess.isRelative()) {
                        path = PathRelativizer.convert(baseDir, path, File.separator);
                    } else {
                        path = file.getAbsolutePath();
                    }
                }

                //Insert the chosen path in place of the placeholder entry
                int defStrIndex = placeholderIndex();
                // At index 0 the path goes in front of the placeholder; otherwise the path
                // overwrites the placeholder and a new one is added after it. Example: [a,
                // placeholder] gives index 1, then [a, placeholder, placeholder], then [a, path,
                // placeholder].
                if (defStrIndex == 0) {
                    stringsList.add(0, path);
                } else {
                    stringsList.add(defStrIndex + 1, DEFAULT_STRING);
                    stringsList.set(defStrIndex, path);
                }
                // Keeps the absolute form so the next browse starts from the real location even
                // when a relative path was inserted.
                path = file.getAbsolutePath();
            }
        }

        // handler for DirectoryChooser
        if (dialog instanceof DirectoryChooser) {
            dirChooser.setTitle(stringListOption.getName());

            if (path != null && !path.equals("")) {
                File dir = new File(path);
                // Climbs to the nearest existing ancestor, since a stored path may no longer exist
                // on disk.
                while(dir!= null && (!dir.exists()))
                    dir = dir.getParentFile();
                
                dirChooser.setInitialDirectory(dir);
            } else {
                dirChooser.setInitialDirectory(new File(initialDir));
            }

            File file = dirChooser.showDialog(btnBrowse.getScene().getWindow());
            if (file != null) {
                path = file.getPath();
                if (baseDir != null) {
                    PathAccessoryFX pathAccess = new PathAccessoryFX(file.getAbsolutePath(), PathRelativizer.convert(baseDir, path, File.separator));
                    Scene scene = new Scene(pathAccess);
                    Stage stage = new Stage();
                    stage.setScene(scene);
                    stage.initOwner(btnBrowse.getScene().getWindow());
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    if (pathAccess.isRelative()) {
                        path = PathRelativizer.convert(baseDir, path, File.separator);
                    } else {
                        path = file.getAbsolutePath();
                    }
                }

                int defStrIndex = placeholderIndex();
                if (defStrIndex == 0) {
                    stringsList.add(0, path);
                } else {
                    stringsList.add(defStrIndex + 1, DEFAULT_STRING);
                    stringsList.set(defStrIndex, path);
                }
                // As in the file branch, the absolute form is kept for the next browse.
                path = file.getAbsolutePath();
            }
        }
    }

    /**
     * Enables or disables Remove, Up and Down for the newly selected row.
     */
    private class ListSelectionListener implements ChangeListener {

        @Override
        public void changed(ObservableValue observable, Object oldValue, Object newValue) {
            try {
                // Placeholder or empty rows cannot be removed or moved. A null new value, as when
                // the selection is cleared, throws NullPointerException here; it is caught below
                // and the buttons keep their previous state.
                if (((String) newValue).contains(DEFAULT_STRING) || ((String) newValue).equals("")) {
                    btnDestroy.setDisable(true);
                    btnUp.setDisable(true);
                    btnDown.setDisable(true);

                } else {
                    btnDestroy.setDisable(false);
                    int index = listView.getSelectionModel().getSelectedIndex();

                    // Row 0 has no row above it.
                    if (index <= 0) {
                        btnUp.setDisable(true);
                    } else {
                        btnUp.setDisable(false);
                    }

                    // Down is disabled when the next row is the last one, normally the
                    // placeholder. Example: with [a, b, c, placeholder], index 1 gives 2 >= 3,
                    // enabled, and index 2 gives 3 >= 3, disabled.
                    if ((index + 1) >= (stringsList.size() - 1)) {
                        btnDown.setDisable(true);
                    } else {
                        btnDown.setDisable(false);
                    }
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Returns the field itself, which holds only the seeded empty entry until OK is pressed.
     */
    public List<String> getStrings() {
        return strings;
    }

    /**
     * Finds the placeholder row; if none exists, the last empty entry, left by startEdit blanking
     * the placeholder, is turned back into the placeholder. Returns -1 when neither exists.
     */
    private int placeholderIndex() {
        int index = stringsList.indexOf(DEFAULT_STRING);
        if (index == -1) {
            index = stringsList.lastIndexOf("");
            if (index != -1) {
                stringsList.set(index, DEFAULT_STRING);
            }
        }
        return index;
    }

    /**
     * Stored for later browses; relative-path conversion only happens while this is non-null.
     */
    public void setBaseDir(String dir) {
        baseDir = dir;
    }

    /**
     * Used as the chooser's starting directory only while no path has been browsed yet.
     */
    public void setInitDir(String dir) {
        initialDir = dir;
    }

    public boolean commitChanges() {
        return commitChanges;
    }

    public void setStringJoinerSeparator(String sepVal) {
        stringJoinerSeparator = sepVal;
    }

    // Class implementing the code we use for creating
    // cell editors.
    private class ListCellEditor implements Callback<ListView<String>, ListCell<String>> {

        /**
         * Builds one editable cell per call, installs an identity converter and a key listener,
         * and records the cell in listOfCells.
         */
        @Override
        public ListCell<String> call(ListView<String> param) {

            final TextFieldListCell<String> cell = new TextFieldListCell() {

                // Last non-empty value shown by this cell; cancelEdit validates this, not
                // selectedText.
                String newText = "";

                @Override
                public void startEdit() {
                    // When no row is selected, i is -1 and row 0 is blanked instead.
                    int i = listView.getSelectionModel().getSelectedIndex();
                    selectedText = getText();

                    // Starting to edit the placeholder blanks its list entry and text so the
                    // editor opens empty.
                    if (selectedText.equals(DEFAULT_STRING)) {
                        if (i == -1) {
                            stringsList.set(i + 1, "");
                        } else {
                            stringsList.set(i, "");
                        }
                        setText("");
                    }
                    super.startEdit();
                }

                @Override
                public void updateItem(Object newValue, boolean empty) {
                    // The superclass sets the default text first; the branches below override it
                    // only for non-empty, non-placeholder items.
                    super.updateItem(newValue, empty);

                    if (!empty && !newValue.equals(DEFAULT_STRING)) {
                        // Committing an empty string leaves the list entry as "" but shows the
                        // text the cell had when editing began.
                        if (newValue.equals("")) {

                            if (selectedText.equals(DEFAULT_STRING)) {
                                setText(DEFAULT_STRING);
                            } else {
                                setText(selectedText);
                            }

                        } else {

                            newText = (String) newValue;

                            Option.Validator validator = stringListOption.getValidator();

                            if (validator != null) {
                                // Invalid values are shown in red with a "!!! " prefix; the list
                                // entry itself keeps the unprefixed value. Without a validator the
                                // superclass text stays.
                                if (!validator.isValid(newText)) {

                                    setStyle("-fx-background-color:RED;");
                                    setText("!!! " + newText);
                                } else {
                                    setStyle(null);
                                    setText(newText);
                                }
                            }
                            // After a real value is committed, a new placeholder is added after
                            // this cell's row when none remains, so there is always a row for the
                            // next entry.
                            if (!stringsList.contains(DEFAULT_STRING)) {
                                stringsList.add(getIndex() + 1, DEFAULT_STRING);
                            }
                        }

                        // When editing began on a red, prefixed text and an empty entry remains,
                        // substring(4) strips the 4-character "!!! " prefix and writes the value
                        // back. Example: "!!! foo" restores "foo" to the first "" entry.
                        if (stringsList.contains("") && (selectedText.contains("!!!"))) {
                            String selected = selectedText.substring(4, selectedText.length());
                            stringsList.set(stringsList.indexOf(""), selected);
                        }

                        //after the cell is updated, clear the string builder for fresh input from the user
                        cellTextBuilder.delete(0, cellTextBuilder.length());
                    }
                }

                @Override
                public void cancelEdit() {

                    super.cancelEdit();

                    // Cancelling on the placeholder row leaves that row selected, so Remove, Up
                    // and Down are disabled as the selection listener would.
                    if (selectedText.equals(DEFAULT_STRING)) {
                        setText(DEFAULT_STRING);
                        btnDestroy.setDisable(true);
                        btnUp.setDisable(true);
                        btnDown.setDisable(true);

                    } else {

                        setText(selectedText);

                        Option.Validator validator = stringListOption.getValidator();
                        if (validator != null) {
                            // Re-validates this cell's last committed value and shows it with the
                            // red "!!! " marking when invalid.
                            if (!validator.isValid(newText)) {
                                setStyle("-fx-background-color:RED;");
                                setText("!!! " + newText);
                            } else {
                                setStyle(null);
                            }
                        }
                    }
                }

            };

            // Identity converter: the typed text becomes the list item unchanged, and items
            // display as-is.
            cell.setConverter(new StringConverter() {
                @Override
                public String toString(Object newValue) {
                    return (String) newValue;
                }

                @Override
                public Object fromString(String currentValue) {
                    return currentValue;
                }

            });

            cell.setOnKeyReleased(new EventHandler() {
                @Override
                public void handle(Event event) {

                    // Only digit and letter keys are recorded, and what is appended is the key's
                    // name, not the typed character.
                    KeyCode code = ((KeyEvent) event).getCode();
                    //only appends numbers and letters to the builder
                    //weeds out other characters like shift, ctrl, the "," key etc
                    if (code.isDigitKey() || code.isLetterKey()) {

                        cellTextBuilder.append(code.getName());

                    }

                }

            });
            
            //add cell to the list of cells:
            listOfCells.add(cell);

            // The cell is already in listOfCells when the list view receives it, so the move and
            // OK logic can reach it.
            return cell;
        }
    }
    //global static string builder for appending user input for each cell text.
    private static StringBuilder cellTextBuilder = new StringBuilder();
}
