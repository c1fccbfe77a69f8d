/*
 * Controller for the JavaFX tool-options pane of the connected tool. initialize loads the user and
 * core preference nodes and then builds the pane once. The sub-pane title and the log button's
 * visibility depend on the connected tool's name. Option panels fetched by category from the
 * shared option handler are wrapped in fixed, expanded titled panes and appended to the options
 * box. The log button asks the library for attached units and writes the first unit's logs, or a
 * not-found notice, to the status output through the shared data singleton.
 */
package com.microchip.mplab.ipe.ui.pm5;

import com.microchip.crownking.opt.OptionCategory;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class PM5Controller implements Initializable, PropertyChangeListener {

    @FXML
    private TitledPane ttlPaneMain;
    @FXML
    private TitledPane childTitledPane;
    @FXML
    private VBox vboxToolOptions;
    @FXML
    private Button getLogBtn;
    
    private xPIC picdevicedb;
    /**
     * sharedData and ipelib are read once, when the controller is constructed and before
     * initialize runs, so a library set on the singleton later is not seen here.
     */
    private SharedData sharedData = SharedData.getSingletonObject();
    private IPELibrary ipelib = sharedData.getIPELibs();
    private OptLanguageHandler optLangSupport = null;
    private boolean isDirChooserVisible=false;
    private PreferencesHandler ipeProps;
    private Preferences userProps;
    private Preferences corePreferences;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        ipeProps = PreferencesHandler.getSingletonInstance();
        userProps = ipeProps.getUserPreferencesInstance().getPreferences();
        corePreferences = sharedData.getCorePreferences().getPreferences();
        
        launchEnvironmentSettings();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

   private void launchEnvironmentSettings(){
      
      optLangSupport = OptLanguageHandler.getInstance();
      optLangSupport.getOptionBook().getOptionCategories();
      // Names are compared ignoring case; for any other tool name the title and button stay as the
      // FXML defined them.
      if(sharedData.getConnectedToolName().equalsIgnoreCase("pa")){
          childTitledPane.setText("PM5PA");
          getLogBtn.setVisible(false);
          getLogBtn.setManaged(false);
      }
      else if(sharedData.getConnectedToolName().equalsIgnoreCase("pm5")){
          childTitledPane.setText("PM5");  
          getLogBtn.setVisible(true);
          getLogBtn.setManaged(true);
      }
      
      String sCategory1 = "environmentpage";
      String sCategory2 = "logging";
      
      AnchorPane atoolOptionsTtlPanes1 = null;
      AnchorPane atoolOptionsTtlPanes2 = null;
      // Category IDs are matched by substring, but a match only triggers a fetch by the fixed
      // category name, so several matching IDs just repeat the same fetch and the last result is
      // kept. The logging panel is fetched only when the tool name is "pa", so other tools show at
      // most the environment panel.
      for(OptionCategory ctg: optLangSupport.getOptionBook().getOptionCategories()){
          if(ctg.getID().contains(sCategory1)){
             // The cast requires the option handler to return an AnchorPane for this category.
             atoolOptionsTtlPanes1 = (AnchorPane)optLangSupport.getOptionsBasedOnCategory(sCategory1); 
              
          }
          
          if(ctg.getID().contains(sCategory2) && sharedData.getConnectedToolName().equalsIgnoreCase("pa")){
             atoolOptionsTtlPanes2 = (AnchorPane)optLangSupport.getOptionsBasedOnCategory(sCategory2); 
              
          }
      }
      
      // The environment panel is added before the logging panel, which fixes their order in the
      // box. A NullPointerException from either step is logged at INFO, and any pane already added
      // stays in place.
      try {
          // Process the first AnchorPane and its TitledPane
          if (atoolOptionsTtlPanes1 != null) {
              TitledPane ttlpanetoolOptions1 = createTitlePaneFromAnchorPane(atoolOptionsTtlPanes1, "Environment Page Settings");
              addTitlePaneToVBox(ttlpanetoolOptions1, vboxToolOptions);
          }

          // Process the second AnchorPane and its TitledPane
          if (atoolOptionsTtlPanes2 != null) {
              TitledPane ttlpanetoolOptions2 = createTitlePaneFromAnchorPane(atoolOptionsTtlPanes2, "Logging");
              addTitlePaneToVBox(ttlpanetoolOptions2, vboxToolOptions);
          }
      } catch (NullPointerException npe) {
          MPLABLogger.mplog.log(Level.INFO, npe.toString());
      }
    }
    
    // Helper method to create a TitledPane from an AnchorPane
    private TitledPane createTitlePaneFromAnchorPane(AnchorPane anchorPane, String titleText) {
        TitledPane ttlpanetoolOptions = new TitledPane();
        ttlpanetoolOptions.setContent(anchorPane);
        // Expanded and not collapsible, so the option content is always visible and the user
        // cannot fold it away.
        ttlpanetoolOptions.setExpanded(true);
        ttlpanetoolOptions.setCollapsible(false);
        ttlpanetoolOptions.setText(titleText);
        return ttlpanetoolOptions;
    }

    // Helper method to add a TitledPane to a VBox
    private void addTitlePaneToVBox(TitledPane titledPane, VBox vbox) {
        vbox.getChildren().add(titledPane);
    }



    @FXML
    private void handleGetLogBtnClick(ActionEvent event) {
        try {
            // The status line is written before the library is queried, so it appears even when
            // listing or fetching then fails.
            sharedData.setStatusMessage(Color.BLACK, "Fetching Log Files from PM5.....\n");
            List<String> pm5Serials=ipelib.listPM5Units();
            // Takes the first listed unit; with no units connected a status message is shown instead.
            if (pm5Serials.isEmpty()) {
                sharedData.setStatusMessage(Color.RED, "No PM5 unit found.\n");
                return;
            }
            // The returned text goes to the status output unchanged. A ServiceQueryException from
            // listing or fetching is only logged, so the user then sees just the fetching message.
            String retString = ipelib.getPM5Logs(pm5Serials.get(0));
            sharedData.setStatusMessage(Color.BLACK,retString);
        } catch (ServiceQueryException ex) {
            MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
        }
    }
    
}
