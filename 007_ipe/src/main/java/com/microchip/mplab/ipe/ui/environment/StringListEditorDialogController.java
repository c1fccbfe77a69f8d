/*
 * Backs a modal dialog that edits a list of strings, usually file paths. The user can delete the
 * selected entry or add files through a chooser that limits the count, the name length and the
 * extension length. setStringListOption must run before the dialog is used, because it creates the
 * observable list, the result list and the chooser. OK commits pending cell edits, copies the
 * displayed list into the result and sets commitChanges. Cancel only closes the window, so the
 * flag stays false.
 */
package com.microchip.mplab.ipe.ui.environment;

import com.microchip.mplab.ipe.common.SharedData;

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
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class StringListEditorDialogController implements Initializable {
    @FXML private Button btnDestroy, btnOK, btnCancel, btnBrowse;
    @FXML private ListView <String> listView;
    @FXML private Label lblResponse;
    
    /**
     * Stays null until setStringListOption runs. It is filled only when OK is pressed.
     */
    private List<String> strings;
    private ObservableList<String> stringsList;
    /**
     * Reported through commitChanges(), and true only after OK.
     */
    private boolean commitChanges = false;
    private FileChooser fileChooser;
    private String stringJoinerSeparator = ";";
    private String path;
    private String initialDir = "";
    private String baseDir;
    /**
     * Holds the list cells whose in-progress edits OK commits before copying the list.
     */
    private List<TextFieldListCell> listOfCells;
    private String selectedText = "";
    /**
     * Counts entries for the 10-file cap in openChooserDialog. It starts at the size of the given
     * list and changes with each delete and add.
     */
    private int listCount = 0;
   

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        listOfCells = new ArrayList<>();
    }

    protected void setStringListOption(List<String> stringList){
        
        strings = new ArrayList<>();
        listCount = stringList.size();
        // The given list is copied into a new observable list, so edits in the dialog do not
        // change the caller's list.
        stringsList = FXCollections.observableArrayList(stringList);
        fileChooser = new FileChooser();
       
        /*
         * Display user provided list of string in the list view of a new dialog.
         */

        listView.setItems(stringsList);  
        
        /*
         * Create a change listener to monitor any change in the list selection.
         * This is used to enable/disable delete(destroy) button.
         */

        listView.getSelectionModel().selectedItemProperty().addListener
        (new ListSelectionListener());
        
    }
    
    @FXML
    private void buttonHandler(ActionEvent evt){
     
        if(evt.getSource() == btnDestroy){
            int index = listView.getSelectionModel().getSelectedIndex();
            // getSelectedIndex returns -1 when nothing is selected. Then nothing is removed, but
            // the message label is still cleared.
            if(index != -1){
                stringsList.remove(index);
                listCount--;
            }
            lblResponse.setText("");
        }
        
        // The chooser is null until setStringListOption runs, and until then Browse is ignored.
        if(evt.getSource() == btnBrowse && (fileChooser != null)){
            lblResponse.setText("");
            openChooserDialog();
        }
        
        if(evt.getSource() == btnOK){
            commitChanges = true;
            
            /*
             * Commit any edits that user has made to the cell
             */

            for(TextFieldListCell cell : listOfCells){
                if(cell.isEditing()){
                    /*
                     * Edits are committed as typed in the cell's editor.
                     */

                    if(cell.getGraphic() instanceof TextField && !((TextField) cell.getGraphic()).getText().isEmpty()){
                        cell.commitEdit(((TextField) cell.getGraphic()).getText());
                    }else{
                        cell.updateItem("", true);
                    }
                }
            }
            
            /*
             * Copy the observable list to a list of string
             */

            for(String listItem : stringsList){
                strings.add(listItem);
            }
            
            /*
             * Close the dialog box
             */

            ((Stage)btnOK.getScene().getWindow()).close();
            
        }
        
        if(evt.getSource() == btnCancel){
            ((Stage)btnCancel.getScene().getWindow()).close();
            
           
        }
    }
    
    private void openChooserDialog(){
        // Browsing is allowed while fewer than 10 entries exist. With 9 entries one more file can
        // be added, making 10, and the next Browse shows the limit message.
        if(listCount < 10){
            fileChooser.setTitle("Miscellaneous files selection");

            // After a file has been picked, the chooser reopens in that file's folder. Otherwise
            // it opens in the directory given through setInitDir.
            if((path != null) && !(path.equals(""))){
                File dir = new File(path);
                String pdirPath = dir.getParent();
                File pDir = new File(pdirPath);
                fileChooser.setInitialDirectory(pDir);
            }else{
                fileChooser.setInitialDirectory(new File(initialDir));
            }
            File file = fileChooser.showOpenDialog(btnBrowse.getScene().getWindow());
            try{
                if(file!=null){
                    path = file.getPath();
                    file.getName();
                    // The name, extension included, may be at most 14 characters. "firmware01.hex"
                    // (14) passes, and "firmware001.hex" (15) is rejected.
                    if((file.getName().length())>14){
                        lblResponse.setText("Length of file name supported is only 14 characters");
                    }else{
                        // Takes the text after the last dot of the full path. "a.hex" gives "hex"
                        // (3) and passes, while "a.json" gives "json" (4) and is rejected. With no
                        // dot, the whole path is measured.
                        String extension = path.substring(path.lastIndexOf(".")+1);
                        if(extension.length()>3){
                            lblResponse.setText("File name extension supported is only 3 characters");
                        }else{
                            // The full path is stored, not just the file name.
                            stringsList.add(path);
                            listCount++;
                            path = file.getAbsolutePath();
                            // Saves the folder in the user preferences under
                            // "last-visited-directory".
                            SharedData.getSingletonObject().getUserProps().getPreferences().put("last-visited-directory", file.getParent());
                        }
                    }
                }
            }catch(NullPointerException e){}
        }else{
            lblResponse.setText("Only 10 files are allowed");
        }
    }
    
    /*
     * Change Listener class to monitor change in user's selection inside the list view.
     */

    private class ListSelectionListener  implements ChangeListener{
        @Override
        public void changed(ObservableValue ov, Object t, Object t1) {
            try{
                // An empty string disables Delete, and any other text enables it. A null selection
                // throws, the exception is caught, and the button keeps its state.
                if(((String)t1).equals("")){
                    btnDestroy.setDisable(true);
                }else{
                    btnDestroy.setDisable(false);
                }
            }catch(NullPointerException e){}

        }

    }
    
    /**
     * Null before setStringListOption, and empty unless OK was pressed.
     */
    public List<String> getStrings(){
        return strings;
    }
    
    public void setBaseDir(String dir){
        baseDir = dir;
    }
    
    public void setInitDir(String dir){
        initialDir = dir;
    }
    
    public boolean commitChanges(){
        return commitChanges;
    }
    
    public void setStringJoinerSeparator(String sepVal){
        stringJoinerSeparator = sepVal;
    }
    
    private static StringBuilder cellTextBuilder = new StringBuilder();
}
