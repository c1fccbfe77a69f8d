/*
 * Shows the environments stored on a connected PM3 tool's SD card as a two-level tree and lets the
 * user view, load or delete a selected environment, format the card or open the card properties
 * dialog. The controller observes both IPENotifier and UINotifier, and a disconnect notice from
 * either one clears the tree. A card scan runs in a background Task and fills the tree through
 * Platform.runLater. The tree selection listener builds the selected file's card path in
 * envPath[0], and the view and load buttons put their own text in envPath[1] before passing the
 * array to UINotifier. isPM3CardDisplayed stops repeat scans until a disconnect, delete, format or
 * resetDialog clears it.
 */
package com.microchip.mplab.ipe.ui.environment;

import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.IPEUIEvents;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.tools.NotifyData;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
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
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Acts as the FXML controller and as an Observer. Its state is the tree contents, the enabled
 * state of the buttons and the two-slot envPath array.
 */
public class PM3CardDisplayContrlr implements Initializable, Observer {

    @FXML private TreeView treeViewEnvOnPM3;
    @FXML private Label lblPM3Availability;
    @FXML private ProgressIndicator  progI;
    @FXML private AnchorPane apaneCardDisplay;
    @FXML private Button btnViewInfo, btnDeleteEnvOnPM3, btnLoadEnvFromPM3;
    @FXML private ProgressBar progBar;
    @FXML private HBox hboxControlButtons;
    @FXML private Button btnFormatCard, btnShowCardProps;
    private SharedData sharedData;
    private IPELibrary ipelib;    
    /**
     * While this is true, scanAndDisplayPM3Card does nothing. It is cleared by a disconnect, a
     * successful delete or format, a null tree selection, a failed card lookup or resetDialog.
     */
    private boolean isPM3CardDisplayed = false;
    private UINotifier uiNotify;    
    private final ImageView rootIcon = new ImageView("/com/microchip/mplab/ipe/resources/pm324.gif");
    /**
     * Slot 0 holds the card path of the last selected .pm3 entry. Slot 1 holds the text of the
     * button that was pressed, written just before the array is passed to UINotifier.
     */
    private final String[] envPath = new String[2];
    /**
     * Set after the properties dialog closes, so the confirmation and the dialog are offered only
     * until the dialog has been shown once.
     */
    private boolean areCardPropsLoaded = false;
    private Stage cardPropsStage;
    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
                       
        sharedData = SharedData.getSingletonObject();
        ipelib = sharedData.getIPELibs();        
        progI.setVisible(false);
        progBar.setVisible(false);
        uiNotify = UINotifier.getUINotifierController();
        // From here on, update is called for both UI events and tool notifications.
        uiNotify.addObserver(this);
        IPENotifier.getIPENotifierController().addObserver(this);

        // The view, delete and load buttons stay disabled until an environment file is selected.
        changeCtrlButtonsState(true);

        /*
         * Register a change listener to the property of the user selection in the 
         * tree view
         */

        treeViewEnvOnPM3.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            
            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                // For a file entry the parent value is its directory name. Selecting "a.pm3" under
                // "Env1" gives envPath[0] = "<card root>/Env1/a.pm3".
                String parentItem;
                try{
                    parentItem = (String)(((TreeItem)t1).getParent()).getValue();
                }catch(NullPointerException npe){
                    // The root item has no parent, and a cleared selection makes t1 null. Both
                    // cases throw here, and the code falls back to this prefix.
                    parentItem = "MPLAB PM3 Card/";
                }                
                try{
                    String treeItemVal = (String) ((TreeItem) t1).getValue();
                    // Only entries ending in .pm3 or .PM3 enable the three action buttons.
                    // Directories, the root and .pen entries disable them.
                    if (treeItemVal.endsWith(".pm3") || treeItemVal.endsWith(".PM3")) {
                        changeCtrlButtonsState(false);
                        envPath[0] = "MPLAB PM3 Card" + "/" + parentItem+"/"+treeItemVal;
                    } else {
                        changeCtrlButtonsState(true);                       
                    }
                }catch(NullPointerException npe){
                    // Reached when the selection becomes null, for example after setRoot(null) in
                    // delete or format. Clearing the flag lets the next scan rebuild the tree.
                    changeCtrlButtonsState(true);
                    isPM3CardDisplayed = false;
                }
            }
        });
       
    }

    @FXML
    private void handleButtonAction(ActionEvent e){
        if(e.getSource() == btnViewInfo){
            // The text becomes "OK" only through showCopyDialog. In that mode the button returns
            // the selected path instead of showing environment info.
            if(!(btnViewInfo.getText().equals("OK")))
                viewEnvInfo();
            else
                fetchPathFromPM3Card();
        }
        if(e.getSource() == btnLoadEnvFromPM3)
            loadEnvironment();
        if(e.getSource() == btnDeleteEnvOnPM3)
            deleteEnvironment();  
        if(e.getSource() == btnFormatCard)
            formatSDCard();
        if(e.getSource() == btnShowCardProps)
            fetchCardProperties();
    }
    
    @Override
    public void update(Observable o, Object arg) {
        
        if (o instanceof IPENotifier) {
            NotifyData nData = (NotifyData) arg;
            // A tool-list notification that no longer names the selected tool is treated as an
            // unplug. The reset is posted to the FX thread.
            if (nData != null && nData.m_eOperation == IPENotifier.Operation.ID_TOOL_NOTIFY) {
                if(!nData.toolArrayList.contains(sharedData.getSelectedToolName()))
                    Platform.runLater(() -> pm3Disconnected());
            }
        }else if (o instanceof UINotifier) {
            IPEUIEvents ipeEvent = (IPEUIEvents) arg;           
            IPEUIEvents.EventType eventType = ipeEvent.event;            
            // The UINotifier disconnect event resets the view directly, on whichever thread
            // delivered the event.
            if(eventType== IPEUIEvents.EventType.TOOL_DISCONNECTED){
                isPM3CardDisplayed = false;
                pm3Disconnected();
            }
        }
        
    }
    
    private void pm3Disconnected(){
        treeViewEnvOnPM3.setRoot(null);
        lblPM3Availability.setVisible(true);
        isPM3CardDisplayed = false;
        // Formatting needs a card, so the button stays disabled until a later scan completes.
        btnFormatCard.setDisable(true);        
    }
    
    /**
     * Does nothing while a tree is shown. If a PM3 is connected, it scans the card on a worker
     * thread and posts the tree build and button enabling back to the FX thread. Otherwise it only
     * shows the unavailable label.
     */
    protected void scanAndDisplayPM3Card(){
        
        if(!isPM3CardDisplayed){
            if(isPM3Connected()){
                lblPM3Availability.setVisible(false);
                treeViewEnvOnPM3.setEditable(false);
                btnShowCardProps.setDisable(true);
                // A one-element list acts as a holder the task can fill and the runLater lambda
                // can read, since lambdas need effectively final locals.
                ArrayList<Map<File,File>> envFilesMapList = new ArrayList<>();
        

                Task t1 = new Task() {

                    @Override
                    protected Object call() throws Exception {
                        envFilesMapList.add(scanPM3Card());
                        Platform.runLater(() -> {
                            displayPM3Card(envFilesMapList.get(0));
                            btnFormatCard.setDisable(false);
                            btnShowCardProps.setDisable(false);
                        });
                        return null;
                    }
                };

                // The spinner is visible exactly while the scan task runs. loadEnvironment removes
                // this binding.
                progI.visibleProperty().bind(t1.runningProperty());
                Thread th = new Thread(t1);
                th.start();

                // Runs on the FX thread straight after start(), so the flag is normally set to
                // true before the scan finishes, and further calls are skipped meanwhile.
                if(t1.isCancelled()){
                    pm3Disconnected();
                    isPM3CardDisplayed = false;                
                }else{
                    isPM3CardDisplayed = true;
                }
            }else{
                lblPM3Availability.setVisible(true);
            }
        }

    }
    
    /**
     * Lists the card root, then each directory in it, and keeps the first remaining entry of each
     * directory that qualifies as an environment. Directories with no qualifying entry are left
     * out of the map.
     */
    private Map<File, File> scanPM3Card() throws Exception{

        /*
         * Maps each environment directory to its environment file
         */
        Map<File,File> envDirFileMap = new HashMap();

        // A NullPointerException in the outer lookup clears the flag, disconnects the target and
        // returns whatever was mapped up to then.
        try {
            //Get the names of environments from PM3
            ArrayList nodesList = ipelib.getAssemblySession().lookup(SDCardInterface.class).getAllPM3SDCardentries("MPLAB PM3 Card");

            //Create a file objects array from this names
            File[] envDirs = new File[nodesList.size()];

            for (int h = 0; h < nodesList.size(); h++) {              
                // Each File is built from a bare name, so getName returns that name. Calls such as
                // isDirectory resolve it against the local working directory, not the card.
                envDirs[h] = new File((String) nodesList.get(h));
            }

            /*
             * Fetching environment file from each of the corresponding directories
             */
            for (File f : envDirs) {          
                // Gives, for example, "<card root>/Env1" for the directory Env1.
                String path = "MPLAB PM3 Card" + "/" + f.getName();

                //Get the names of all the entries present in this environment directory
                ArrayList filesList = ipelib.getAssemblySession().lookup(SDCardInterface.class).getAllPM3SDCardentries(path);                
                try{
                    // "." is removed only when other entries exist, and ".." only after "." was
                    // found. For example, [".", "..", "a.pm3"] becomes ["a.pm3"], so "a.pm3" is
                    // taken.
                    if(filesList.size() > 1 && filesList.contains(".")){
                        filesList.remove(".");
                        if(filesList.contains("..")){
                            filesList.remove("..");
                        }
                    }

                    /*
                     * The first remaining entry is taken as the environment file.
                     */

                    if(!(filesList.isEmpty())){

                        //Create a file object based on the name of the environment file given by PM3
                        File pm3File = new File((String) filesList.get(0));

                        /*
                         * Directory or files with pm3, PM3, pen or PEN extension are categorized as environments 
                         * in the PM3 card
                         */
                        if (((pm3File.isDirectory()) || (pm3File.getName().endsWith(".pm3")) || (pm3File.getName().endsWith(".PM3")) || (pm3File.getName().endsWith(".pen")) || (pm3File.getName().endsWith(".PEN")))) {

                            //Add a mapping of the directory and environment file.
                            envDirFileMap.put(f, pm3File);                    
                        }
                    }                
                }catch(NullPointerException e){ }
            }    
        }catch(NullPointerException npe) {
            isPM3CardDisplayed = false;
            ipelib.disconnectTarget();
        }
        return envDirFileMap;
    }
    
    /**
     * An empty map leaves the tree untouched. Otherwise each map entry becomes a folder node with
     * exactly one file child, in HashMap iteration order.
     */
    private void displayPM3Card(Map<File, File> envFilesMap){

        if(!(envFilesMap.isEmpty())){
            TreeItem rootItem = new TreeItem("PM3 Card",rootIcon);//Root of treeview
            treeViewEnvOnPM3.setRoot(rootItem);//Set root item to the tree view


            envFilesMap.entrySet().forEach((entry) -> {//Fetch directory sets one by one using a lambda expression
                /*
                 * An item with directories from MPLAB PM3 Card are set as child for the top level of a hierarchy.
                 */
                TreeItem child = new TreeItem(entry.getKey().getName(), new ImageView("/com/microchip/mplab/ipe/resources/folder_icon2.png"));
                rootItem.getChildren().add(child);
                
                child.getChildren().add(new TreeItem(entry.getValue().getName(), new ImageView("/com/microchip/mplab/ipe/resources/settingsChanged.png")));

                
            });
            
            rootItem.setExpanded(true);
            
        }
    
    }
    
    /**
     * Passing true disables, and false enables, the three buttons that act on a selected
     * environment.
     */
    private void changeCtrlButtonsState(boolean value){
        btnViewInfo.setDisable(value);
        btnDeleteEnvOnPM3.setDisable(value);
        btnLoadEnvFromPM3.setDisable(value);
        
    }
    
    /**
     * The task does no blocking work itself. It posts three steps to the FX thread in order:
     * notify UINotifier with envPath, hide the progress bar, close the card window.
     */
    private void viewEnvInfo(){
        
        envPath[1] = btnViewInfo.getText();
        
        Task t = new Task() {
            @Override
            protected Object call() throws Exception {
                Platform.runLater(() -> {
                    uiNotify.viewEnvInfo(envPath);
                    progBar.setVisible(false);
                });
                Platform.runLater(() -> ((Stage) apaneCardDisplay.getScene().getWindow()).close());
                return null;
            }
        };
        
        progBar.setVisible(true);
        progBar.progressProperty().bind(t.progressProperty());
        Thread th = new Thread(t);
        th.start();
    }
    
    /**
     * Follows the same pattern as viewEnvInfo but calls envLoaded. The spinner is unbound first,
     * so it no longer follows the scan task's running state.
     */
    private void loadEnvironment(){
        
        envPath[1] = btnLoadEnvFromPM3.getText();
        progI.visibleProperty().unbind();
        Task t = new Task() {
            @Override
            protected Object call() throws Exception {

                Platform.runLater(() -> uiNotify.envLoaded(envPath));
                // Hidden on the FX thread through runLater.
                Platform.runLater(() -> progBar.setVisible(false));
                Platform.runLater(() -> ((Stage) apaneCardDisplay.getScene().getWindow()).close());
                return null;
            }
        };
        progBar.setVisible(true);
        progBar.progressProperty().bind(t.progressProperty());
        Thread th = new Thread(t);
        th.start(); 
    }
    
    private void deleteEnvironment(){
        // Deletes the path from the last .pm3 selection. On success, clearing the flag and the
        // tree forces scanAndDisplayPM3Card to rebuild from the card. On failure nothing changes.
        if(ipelib.deleteEnvironment(envPath[0])){
            isPM3CardDisplayed = false;
            treeViewEnvOnPM3.getSelectionModel().clearSelection();
            treeViewEnvOnPM3.setRoot(null);
            scanAndDisplayPM3Card();
        }
    }
    
    /**
     * Switches to picker mode: delete and load are hidden, and the view button becomes "OK", which
     * handleButtonAction routes to fetchPathFromPM3Card.
     */
    protected void showCopyDialog(){
        
        btnDeleteEnvOnPM3.setVisible(false);
        btnLoadEnvFromPM3.setVisible(false);
        btnViewInfo.setText("OK");
    }
    
    private void fetchPathFromPM3Card(){
        // Slot 0 is null if no .pm3 entry was ever selected, because the array starts with null
        // slots.
        sharedData.setPM3CardPath(envPath[0]);
        ((Stage)apaneCardDisplay.getScene().getWindow()).close();
    }
    
    protected void resetDialog(){
        // Lets the owner force the next scanAndDisplayPM3Card call to scan again.
        isPM3CardDisplayed = false;
    }
    
    private void formatSDCard(){
        // A one-element array lets the task write a result that the enclosing method's variable
        // can hold.
        boolean formatDone[] = new boolean[1];
        formatDone[0] = false;
        Task t = new Task() {
            @Override
            protected Object call() throws Exception {
                // The card window goes behind other windows while the tool formats. After a
                // successful format, the tree is cleared and the window is brought forward again.
                Platform.runLater(() -> ((Stage) apaneCardDisplay.getScene().getWindow()).toBack());
                if(ipelib.FormatSDCard()){
                    isPM3CardDisplayed = false;
                    Platform.runLater(() -> {
                        treeViewEnvOnPM3.getSelectionModel().clearSelection();
                        treeViewEnvOnPM3.setRoot(null);
                        ((Stage) apaneCardDisplay.getScene().getWindow()).toFront();
                    });

                    formatDone[0] = true;
                }
                Platform.runLater(() -> progBar.setVisible(false));
                return null;
            }
        };        
        progBar.setVisible(true);
        progBar.progressProperty().bind(t.progressProperty());
        Thread th = new Thread(t);
        th.start();
        
        if(formatDone[0])
            scanAndDisplayPM3Card(); 
            
    }
    
    private boolean isPM3Connected(){
        // True only when the connected tool's name contains "PM3" and the library also reports a
        // live connection.
        if((sharedData.getConnectedToolName().contains("PM3")) && (ipelib.isToolConnected()))
            return true;
        else
            return false;
    }
    
    /**
     * If the FXML fails to load, root stays null and no window opens. Otherwise the properties
     * stage is window-modal to the card dialog, and showAndWait blocks until it closes.
     */
    private void showCardPropsDialog(){
        
        FXMLLoader loader = null;
        Parent root = null;
        try{
            loader = new FXMLLoader();
            loader.setLocation(this.getClass().getResource("/com/microchip/mplab/ipe/ui/environment/CardProperties.fxml"));
            root = (Parent) loader.load();
        }catch(MalformedURLException ex){
            ex.printStackTrace();
        }catch(IOException ex){
            ex.printStackTrace();
        }
        if(root != null){
            Scene scene = new Scene(root);
            cardPropsStage = new Stage();
            cardPropsStage.setScene(scene);
            cardPropsStage.setResizable(false);
            cardPropsStage.initOwner(btnShowCardProps.getScene().getWindow());
            cardPropsStage.initModality(Modality.WINDOW_MODAL);
            cardPropsStage.setTitle("SD Card Properties");
            cardPropsStage.getIcons().add(new Image(EnvSettingsController.class.getResourceAsStream("/com/microchip/mplab/ipe/resources/sdCard.png")));
            cardPropsStage.showAndWait();
        }
    
    }
    
    private void fetchCardProperties(){
        if(!areCardPropsLoaded){
            // The user must confirm a warning first. Declining leaves the flag false, so the next
            // click asks again.
            boolean val = DialogManager.getInstance().showConfirmDialog(BundleMessages.getBundleMessage("BIGGER_SDCARD_WARNING", ""), "SD Card Propertes");
            if(val){
                // The flag is set only after showAndWait returns, which means after the properties
                // dialog has closed.
                Platform.runLater(()-> {
                    showCardPropsDialog();
                    areCardPropsLoaded = true;
                });
            }
        }
    
    }
}
