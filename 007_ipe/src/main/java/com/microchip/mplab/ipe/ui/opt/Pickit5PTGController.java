/*
 * Drives a dialog that lists the PTG images reported by the shared IPE library and lets the user
 * delete them, make one active or reset their counters. updatePK5PTGListFromSDCard rebuilds one
 * PK5PTGInfo row per image, and each row owns its own CheckBox, so the checked boxes are the
 * selection that every action reads. buttonHandler dispatches each press. Delete, set-active and
 * reset queue their work with Platform.runLater, collect the checked rows in table order, call the
 * library once per row and then refresh the labels from the tool.
 */
package com.microchip.mplab.ipe.ui.opt;

import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogManager;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

/**
 * Allows user to select to view PTG images, set active PTG image, delete PTG image.
 */
public class Pickit5PTGController implements Initializable {

    @FXML private Button btnSetActive;
    @FXML private Button btnRefresh;
    @FXML private Button btnDelete;
    @FXML private Button btnReset;
    @FXML private Button btnClose;

    @FXML private CheckBox chkSelAll;
    @FXML private ProgressIndicator progressPTG;    
    @FXML private Label lblActiveImage;

    @FXML private Label lblStatus;

    @FXML private TableView<PK5PTGInfo> tableView;
    @FXML private TableColumn<PK5PTGInfo, CheckBox> tcActive;
    @FXML private TableColumn<PK5PTGInfo, String> tcImgName;
    @FXML private TableColumn<PK5PTGInfo, Integer> tcTotalCount;  
    @FXML private TableColumn<PK5PTGInfo, Integer> tcPassCount;

    /**
     * Backing list handed to the table on each load. After the first load it is the same object as
     * tableView.getItems(), so clearing the table items also clears it.
     */
    private ObservableList<PK5PTGInfo> oListPTG = FXCollections.observableArrayList();

    /**
     * Process-wide singleton. ipelib is taken from it when the controller is built, so every
     * library call in this class goes through that one instance.
     */
    private final SharedData sharedData = SharedData.getSingletonObject();
    private final IPELibrary ipelib = sharedData.getIPELibs();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Each name resolves to a PK5PTGInfo getter, e.g. itemSelection maps to getItemSelection.
        // Renaming a getter leaves its column blank.
        tcActive.setCellValueFactory(new PropertyValueFactory<>("itemSelection"));
        tcImgName.setCellValueFactory(new PropertyValueFactory<>("ptgImageName"));
        tcTotalCount.setCellValueFactory(new PropertyValueFactory<>("totalProgramCount"));
        tcPassCount.setCellValueFactory(new PropertyValueFactory<>("totalProgramPassCount"));        

        lblStatus.getStyleClass().add("outline");
        progressPTG.setVisible(false);
        progressPTG.visibleProperty().unbind();
        // The first load is queued on the FX thread rather than done during FXML loading. A
        // library failure is only logged at INFO, and the table stays as it was.
        Platform.runLater(()->{
            try {
                updatePK5PTGListFromSDCard();
            } catch (RIExceptions ex) {
                MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
            }
        });
    }

    /**
     * To display the confirmation message listing the PTG images selected for deletion
     * @param ptginf {@link List} Collection of selected PK5PTGInfo entries
     * @return boolean result from the UI confirmation for deleting PTG images
     */
    private boolean showConfirmImageListForDeletion(List<PK5PTGInfo> ptginf)
    {
        boolean retFlag = false;
        boolean isActiveImageSel = false;
        boolean isBreak = false;
        String imageList = "";
        String imageListToDisplay = "";

        for(int i = 0; i < ptginf.size(); i++)
        {
            // The active name is fetched from the library on every iteration and compared ignoring
            // case. If the tool reports no active image, the placeholder text is compared instead.
            if(ptginf.get(i).ptgImageName.equalsIgnoreCase(getActivePK5PTGImageName()))
            {
                isActiveImageSel = true;
                break;
            }
            else
            {
                // Each name gets a trailing comma, so selecting A and B while C is active yields
                // the prompt text "A,B,".
                imageList = imageList.concat(ptginf.get(i).ptgImageName + ",");
            }
            if(i >= 9)
            {
                imageListToDisplay = imageList;
                isBreak = true;
            }
        }
        // Checks run in order: an empty selection is reported first, then a selection containing
        // the active image. Both set a red status and return false without asking.
        if (ptginf.size() == 0) 
        {
            sharedData.setStatusMessage(Color.RED, BundleMessages.getBundleMessage("NO_PTG_IMAGE_SELECTED", "Delete PTG Image"));
        }
        else if (isActiveImageSel) 
        {
            sharedData.setStatusMessage(Color.RED,BundleMessages.getBundleMessage("SELECT_PTG_IMAGE", "Select PTG Image"));
        }
        else
        {
            if (isBreak) 
            {
                retFlag = DialogManager.getInstance().showConfirmDialog(imageListToDisplay + "\n\nThis operation will delete above selected PTG images. \nDo you wish to continue?","Delete PTG Image");
            }
            else
            {
                retFlag = DialogManager.getInstance().showConfirmDialog(imageList + "\n\nThis operation will delete above selected PTG images. \nDo you wish to continue?","Delete PTG Image");
            }
        }
        // True only when the user confirmed in the dialog.
        return retFlag;
    }

    /**
     * This function will convert the PK5PTGInfo structure to PtgImageInfo object to be passed to library calls for the PTG image
     * @param ptgInfo : PK5PTGInfo structure for the PTG image
     * @return PtgImageInfo object :PtgImageInfo object will be returned which stores the relevant details of the PTG image
     */
    private PtgImageInfo convertPTGListItem(PK5PTGInfo ptgInfo)
    {
        // Only the name is carried over; the counts are not part of the library request.
        return new PtgImageInfo(ptgInfo.getPtgImageName());
    }

    private void performMultipleImageDeleteOperation(List<PK5PTGInfo> ptginf)
    {
        // Iterates the separate selection list, not the table items, so removing rows from the
        // table inside the loop does not disturb the iteration. The library delete comes first; if
        // it throws, that row and the ones after it stay in the table.
        ptginf.forEach((p) -> {
            ipelib.deletePK5PTGImage(convertPTGListItem(p));
            tableView.getItems().remove(p);
        });
    }

        /**
     * This function will perform delete PTG image operation
     */
    private void performDeletePTG()
    {
        // Filled inside the queued task, so the selection is read when the task runs, not when the
        // button was pressed.
        List<PK5PTGInfo> ptginf = new ArrayList<>();
        Platform.runLater(()->{
            progressPTG.setVisible(true);
            tableView.getItems().stream().filter((pi) -> (pi.getItemSelection().isSelected())).forEachOrdered((pi) -> {
                ptginf.add(pi);
            });
            if (showConfirmImageListForDeletion(ptginf)) {
                performMultipleImageDeleteOperation(ptginf);
                // The checked rows are gone, so the select-all box is cleared to match.
                chkSelAll.setSelected(false);
            }
            // Clears the text buttonHandler set before queuing this task.
            lblStatus.setText("");
           progressPTG.setVisible(false);
        });
    }

    private void selectAllPTGImages(boolean selectAll)
    {
        // Setting each box fires its selection listener, which recounts the checked rows and
        // updates the Set Active button.
        tableView.getItems().forEach((pi) -> {
            pi.getItemSelection().setSelected(selectAll);
        });
    }    

    private void setSelectedItemAsActivePTG()
    { 
        List<PK5PTGInfo> ptginf = new ArrayList<>();
       Platform.runLater(()->{
            progressPTG.setVisible(true);
          tableView.getItems().stream().filter((pi) -> (pi.getItemSelection().isSelected())).forEachOrdered((pi) -> {
              ptginf.add(pi);
          });
          // The listener added in updatePK5PTGListFromSDCard disables Set Active once two or more
          // rows are checked. With several, each image is sent in table order.
          if(ptginf.size()> 0)
            ptginf.forEach((p) -> { ipelib.setPK5PTGActiveImage(convertPTGListItem(p)); });
            else
                sharedData.setStatusMessage(Color.RED,BundleMessages.getBundleMessage("ACTIVE_PTG_IMAGE", "Set Active PTG Image"));
            // The label is read back from the tool rather than taken from the selection.
            lblActiveImage.setText("Active Image: " + getActivePK5PTGImageName());
            lblStatus.setText("");
            progressPTG.setVisible(false);
       });
    }

    /**
     * This function will reset the stats for the selected PTG images
     */    
    private void resetStatsForActivePTG()
    {
        List<PK5PTGInfo> ptginf = new ArrayList<>();
        Platform.runLater(()->{
            progressPTG.setVisible(true);
            tableView.getItems().stream().filter((pi) -> (pi.getItemSelection().isSelected())).forEachOrdered((pi) -> {
                ptginf.add(pi);
            });
            // Reset is sent once per checked image. The status text reuses the ACTIVE_PTG_IMAGE
            // key with a different fallback.
            if(ptginf.size()> 0)
                ptginf.forEach((p) -> {ipelib.resetPK5PTGStats(convertPTGListItem(p));});
            else
                sharedData.setStatusMessage(Color.RED,BundleMessages.getBundleMessage("ACTIVE_PTG_IMAGE", "Select PTG Image"));
            // Reloads the list so the table shows the reset counts. This rebuilds every row with a
            // fresh unchecked CheckBox, clearing the selection.
            try {
                updatePK5PTGListFromSDCard();
            } catch (RIExceptions ex) {
                MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
            }
            lblStatus.setText("");
            progressPTG.setVisible(false);
        });
    }

    /**
     * Shared handler for the buttons and the select-all box, matched by source identity. Refresh
     * runs at once and lets RIExceptions propagate. Delete, set-active and reset are queued and
     * clear the status text when they finish.
     */
    @FXML
    private void buttonHandler(ActionEvent evt) throws RIExceptions {

        if (evt.getSource() == chkSelAll) { selectAllPTGImages(chkSelAll.isSelected()); }
        if (evt.getSource() == btnClose) { ((Stage)btnClose.getScene().getWindow()).close(); }
        if (evt.getSource() == btnDelete) { lblStatus.setText("Deleting Image..."); performDeletePTG(); }
        if (evt.getSource() == btnRefresh) { lblStatus.setText("Refreshing Image List..."); updatePK5PTGListFromSDCard(); }
        if (evt.getSource() == btnSetActive) { lblStatus.setText("Setting Active Image..."); setSelectedItemAsActivePTG(); }
        if (evt.getSource() == btnReset) { lblStatus.setText("Resetting Stats..."); resetStatsForActivePTG(); }
    }

    /**
     * Returns the name of the active PTG image reported by the tool,
     * or a placeholder text when no active image is found
     */
    private String getActivePK5PTGImageName()
    {
        // Queries the tool on every call. Its result feeds both the label and the delete check.
        PtgImageInfo image = ipelib.getPK5PTGActiveImage();
        if(image != null)
            return image.getImageName();

        return "Active Image not found";
    }

    private boolean updatePK5PTGListFromSDCard() throws RIExceptions
    {
        boolean retStatus = false;
        boolean isActiveImage = false;
        // Once the table's list is oListPTG, clearing it here empties oListPTG too, so a refresh
        // replaces rows rather than appending them.
        tableView.getItems().clear();
        List<PtgImageInfo> pK5PTGImageList = ipelib.getPK5PTGImageList();
        for (PtgImageInfo ptgInfo : pK5PTGImageList) {
            String imageName = ptgInfo.getImageName();
            isActiveImage = ptgInfo.isImageActive();
            int totalProgramCount = ptgInfo.getTotalProgramCount();
            int totalPassProgramCount = ptgInfo.getTotalProgramPassCount();
            // Each row owns a new CheckBox, and its checked state is the row's selection.
            CheckBox cb = new CheckBox("");

                // On any change, all rows are recounted: Set Active is enabled with one checked
                // row and disabled with two or more. With none checked the loop body never runs,
                // so the button keeps its last state.
                cb.selectedProperty().addListener(new ChangeListener() {
                    @Override
                    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                        List<PK5PTGInfo> ptginf = new ArrayList<>();
                        tableView.getItems().stream().filter((pi) -> (pi.getItemSelection().isSelected())).forEachOrdered((pi) -> {
                            ptginf.add(pi);
                            if (ptginf.size()> 1) { btnSetActive.setDisable(true); }
                            else btnSetActive.setDisable(false);
                        });
                    }
                });
                // The listener above reads tableView items, which are this same list after
                // setItems below.
                oListPTG.add(new PK5PTGInfo(cb, imageName, totalProgramCount, totalPassProgramCount));
        }
        // Rebinds the list and refreshes the active-image label from the tool.
        tableView.setItems(oListPTG);
        lblActiveImage.setText("Active Image: " + getActivePK5PTGImageName());
        chkSelAll.setDisable(false);
        lblStatus.setText("");
        return retStatus;
    }    

    /**
     * One table row; the column factories set in initialize look up its getters by name.
     */
    public static class PK5PTGInfo {
        CheckBox itemSelection;
        String ptgImageName;
        int totalProgramCount;
        int totalProgramPassCount;

        public CheckBox getItemSelection() {
            return itemSelection;
        }

        public void setItemSelection(CheckBox itemSelection) {
            this.itemSelection = itemSelection;
        }

        public String getPtgImageName() {
            return ptgImageName;
        }

        public void setPtgImageName(String ptgImageName) {
            this.ptgImageName = ptgImageName;
        }

        public PK5PTGInfo(CheckBox itemSelection, String ptgImageName, int totalProgramCount, int totalProgramPassCount) {
            this.itemSelection  = itemSelection;
            this.ptgImageName = ptgImageName;
            this.totalProgramCount = totalProgramCount;
            this.totalProgramPassCount = totalProgramPassCount;
        }

        public int getTotalProgramCount() {
            return totalProgramCount;
        }

        public void setTotalProgramCount(int totalProgramCount) {
            this.totalProgramCount = totalProgramCount;
        }

        public int getTotalProgramPassCount() {
            return totalProgramPassCount;
        }

        public void setTotalProgramPassCount(int totalProgramPassCount) {
            this.totalProgramPassCount = totalProgramPassCount;
        }
    }
}
