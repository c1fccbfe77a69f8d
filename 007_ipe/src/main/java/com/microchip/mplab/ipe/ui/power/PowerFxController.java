/*
 * Controller for the JavaFX power-options pane. initialize registers it with UI events, library
 * device changes and option changes, records the selected tool and renders once.
 * renderOptionsScreen rebuilds the box from the shared option handler each time: the power titled
 * pane stays at index 0, an ICSP pane follows it for pm3 tools, and other tools get an extra pane
 * built from the program options. Tool, environment, device and power-related option events all
 * lead back to a re-render, with library and option callbacks first moved onto the FX thread.
 */
package com.microchip.mplab.ipe.ui.power;

import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.common.StatusBarMessage;
import com.microchip.mplab.ipe.events.IPEUIEvents;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipe.ui.opt.OptionChangeListener;
import com.microchip.mplab.ipe.ui.opt.OptionChangeNotifier;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import javax.swing.SwingUtilities;

/**
 * FXML Controller class
 *
 */
public class PowerFxController implements Initializable, Observer,
        PropertyChangeListener,OptionChangeListener{
    
    @FXML
    private TitledPane ttlPaneMain;
    @FXML
    private TitledPane ttlPanePwrOptions;
    @FXML
    private VBox vboxPowerOptions;
    @FXML
    private Button btnResetVoltages;
    @FXML
    private VBox vboxSuper;
    @FXML
    private Label lblNoOptions;

    	
    private SharedData sharedData;
    private IPELibrary ipelibs;	
    private OptLanguageHandler optLangSupport = null;
    /**
     * Set to the tool ID in initialize; the render only checks whether it contains "pm3", ignoring
     * case.
     */
    private String toolSelected = "";
    /**
     * Records which category filled the power pane at the last render, so the reset button resets
     * the category actually on screen.
     */
    private String categorySelected = "";
    private boolean arePwrOptionsAvailable = true;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        // Above 96 dpi the first stylesheet, if there is one, is replaced by the high-DPI sheet
        // and CSS is reapplied at once.
        if (dpi > 96) {
            if (!ttlPaneMain.getStylesheets().isEmpty()){
                ttlPaneMain.getStylesheets().remove(0);
            } 
            ttlPaneMain.getStylesheets().add("/com/microchip/mplab/ipe/ui/power/PowerFx_HDPI_CSS.css");
            ttlPaneMain.applyCss();
        }        
        
        sharedData = SharedData.getSingletonObject();
        ipelibs = sharedData.getIPELibs();
        UINotifier.getUINotifierController().addObserver(this);
        ChangeEventHandler.addPropertyChangeListener(this);
        OptionChangeNotifier.getInstance().setListener(this);
        toolSelected = sharedData.getIDofTheToolSelected();
        optLangSupport = OptLanguageHandler.getInstance();

        renderOptionsScreen();
    }

    public void renderOptionsScreen() {
        ttlPanePwrOptions.setContent(null);
        // Re-adds the power pane at index 0 if an earlier render removed it, then drops the child
        // at index 1, where the previous render placed its extra pane.
        if(!vboxPowerOptions.getChildren().contains(ttlPanePwrOptions)) {
            vboxPowerOptions.getChildren().add(0,ttlPanePwrOptions);
        }
        if(vboxPowerOptions.getChildren().size()>1) {
            vboxPowerOptions.getChildren().remove(1);
        }

        if(toolSelected.toLowerCase().contains("pm3")) {
            // For a tool whose name contains pm3, the ICSP options go directly under the power
            // pane, at index 1.
            TitledPane iscpTtlPane = (TitledPane) optLangSupport.getOptionsBasedOnCategory("icspoptions");
            if(iscpTtlPane != null) {
                vboxPowerOptions.getChildren().add(1, iscpTtlPane);
            }
        }
        
        AnchorPane pane = null;
        arePwrOptionsAvailable = true;
        // voltageselections is tried first and poweroptions only as a fallback; whichever supplies
        // the pane stays in categorySelected. Example: a device with only poweroptions leaves
        // categorySelected as "poweroptions", so a reset resets that category.
        categorySelected = "voltageselections";
        pane = (AnchorPane) optLangSupport.getOptionsBasedOnCategory(categorySelected);
        
        if(pane == null) {
            categorySelected = "poweroptions";
            pane = (AnchorPane) optLangSupport.getOptionsBasedOnCategory(categorySelected);
            if(pane!=null) {
                ttlPanePwrOptions.setContent(pane);
            } else {
                // This flag is set back to true at the start of every render, so a later render
                // that finds options clears it.
                arePwrOptionsAvailable = false;
                vboxPowerOptions.getChildren().remove(ttlPanePwrOptions);
            }
        } else {
            ttlPanePwrOptions.setContent(pane);
        }
        
        // Tools not matching pm3 also get power options drawn from the program options, appended
        // at the end of the box.
        if(!toolSelected.toLowerCase().contains("pm3")) {
            try {
                TitledPane ttlPane = (TitledPane) optLangSupport.getPwrOptionsFromProgOptions();
                if(ttlPane!=null) {
                    vboxPowerOptions.getChildren().add(ttlPane);
                } else {
                    if(!arePwrOptionsAvailable) {
                        // The reset button is hidden only when both this pane and both power
                        // categories are missing. Only a device change makes it visible again;
                        // tool events clear the label but leave the button as it is.
                        btnResetVoltages.setVisible(false);
                        lblNoOptions.setText("No options are available");
                    }
                }
            } catch(NullPointerException e){
            }
        }

        
    }

    @FXML
    private void resetVoltagesBtnActionPerformed() {
        // Resets happen before the re-render so the rebuilt panes show the reset values; for pm3
        // tools the ICSP options are reset as well.
        if(toolSelected.toLowerCase().contains("pm3")) {
            optLangSupport.resetAllOptionsOfCategory("icspoptions");
        }
        optLangSupport.resetAllOptionsOfCategory(categorySelected);
        optLangSupport.resetPwrOptionsFromProgOptions();
        
        renderOptionsScreen();
    }

    /**
     * update method is implemented to receive messages from the NotifierClass
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof UINotifier) {
            // The cast requires every UINotifier argument to be an IPEUIEvents. Unlike the two
            // callbacks below, this handler changes JavaFX nodes directly, without
            // Platform.runLater.
            IPEUIEvents ipeEvent = (IPEUIEvents) arg;
            IPEUIEvents.EventType eventType = ipeEvent.event;
            if (eventType == IPEUIEvents.EventType.TOOL_SELECTION || eventType == IPEUIEvents.EventType.TOOL_DISCONNECTED) {
                vboxSuper.setStyle(null);
                // From here on toolSelected holds the tool's name instead of the ID read in
                // initialize.
                toolSelected = sharedData.getNameofTheToolSelected();
                lblNoOptions.setText("");
                renderOptionsScreen();
            }
            if (eventType == IPEUIEvents.EventType.ENVIRONMENT_NOTIFICATION) {
                renderOptionsScreen();
            }
        }
    }

    /**
     * propertyChange method is implemented to receive messages from library
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt instanceof DeviceChangeEvent) {
            // The UI work is queued with Platform.runLater so it runs on the JavaFX application
            // thread.
            Platform.runLater(()-> {
                btnResetVoltages.setVisible(true);
                vboxSuper.setStyle(null);
                lblNoOptions.setText("");
                renderOptionsScreen();
            });
        }
    }
	
	@Override
    /**
     * action to be performed when an option is changed in optionbook
     */
    public void optionChanged(String[] optCategory) {
		// Only the first array element is checked, and only these four categories feed this
		// screen's panes, so edits to any other category cause no re-render.
		if(optCategory[0].equalsIgnoreCase("voltageselections") || 
                        optCategory[0].equalsIgnoreCase("poweroptions") ||
                        optCategory[0].equalsIgnoreCase("icspoptions") ||
                        optCategory[0].equalsIgnoreCase("programoptions")) {
                Platform.runLater(() -> {
                    renderOptionsScreen();
                });
		}
    }
    
    @Override
	public void optionChanged() {
	}
	private boolean isPICKit4() {
        boolean ret = false;
        String toolName = sharedData.getSelectedToolName();
        ret = toolName != null && toolName.contains("PICkit 4");
        return ret;
    }
    private boolean isSnap() {
        boolean ret = false;
        String toolName = sharedData.getSelectedToolName();
        ret = toolName != null && toolName.contains("Snap");
        return ret;
    }

	@Override
	//this code will show invalid option value dialog
	public void optionValidationFailure(String optID, String optName, String msg) {
            // The notification is posted to the Swing event thread rather than the JavaFX one,
            // carrying the option ID, the message and the field name.
            SwingUtilities.invokeLater(() -> StatusBarMessage.showNotification(optID,
                    "Validation Error", msg,
                    "Please correct the input value in the text field " + optName, true));
	}
}
