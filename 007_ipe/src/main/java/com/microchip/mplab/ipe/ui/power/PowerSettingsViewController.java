/*
 * Read-only summary of the stored power and programming-entry settings. The constructor takes the
 * preferences singleton, and initialize optionally switches to the high-DPI stylesheet. It then
 * fills each label from the core properties, showing "N/A" for missing voltages and "Yes" or "No"
 * for flags.
 */
package com.microchip.mplab.ipe.ui.power;

import com.microchip.mplab.ipe.common.PreferencesHandler;

import java.awt.Toolkit;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class PowerSettingsViewController implements Initializable{

    @FXML
    Label lblVdd;
    @FXML
    Label lblVpp;
    @FXML
    Label lblVddNom;
    @FXML
    Label lblVddApp;
    @FXML
    Label lblPwrTgtFromTool;
    @FXML
    Label lblLVP;
    @FXML
    Label lblMCLR;
    @FXML
    AnchorPane apaneMain;
	
	private final PreferencesHandler ipeProps;
	

	public PowerSettingsViewController(){
		ipeProps = PreferencesHandler.getSingletonInstance();
	}

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        float dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        // The threshold here is 120 dpi, higher than the 96 used by the power options pane.
        if(dpi>120){
            apaneMain.getStylesheets().remove(0);
            apaneMain.getStylesheets().add("/com/microchip/mplab/ipe/ui/power/PowerFx_HDPI_CSS.css");
            apaneMain.applyCss(); 
        }

        Properties props = ipeProps.getCoreProps();
        lblVdd.setText(props.getProperty("voltagevalue", "N/A"));
        lblVpp.setText(props.getProperty("poweroptions.vpp.value", "N/A"));
        lblVddNom.setText(props.getProperty("poweroptions.vddnom.value", "N/A"));
        lblVddApp.setText(props.getProperty("poweroptions.vddapp.value", "N/A"));
        
        // A missing power-enable key defaults to false, so the label reads No instead of N/A.
        if(Boolean.parseBoolean(props.getProperty("poweroptions.powerenable","false"))) {
            lblPwrTgtFromTool.setText("Yes");
        } else {
            lblPwrTgtFromTool.setText("No");
        }
        
        // When the pgmentry.voltage key exists it decides both labels. "low" gives LVP Yes and
        // MCLR No, "high" gives the reverse, and any other value gives No for both.
        if(props.containsKey("programoptions.pgmentry.voltage")) {
            if (props.getProperty("programoptions.pgmentry.voltage","low").equals("low")){
                lblLVP.setText("Yes");
            }else {
                lblLVP.setText("No");
            }
            if (props.getProperty("programoptions.pgmentry.voltage","high").equals("high")){	
                lblMCLR.setText("Yes");
            }else {
                lblMCLR.setText("No");
            }
        } else {
            // Without that key, the two boolean keys are read separately. Each missing key shows
            // N/A, and any value other than "true", ignoring case, shows No.
            if(props.containsKey("programoptions.uselvpprogramming")) {
                if(Boolean.parseBoolean(props.getProperty("programoptions.uselvpprogramming"))) {
                    lblLVP.setText("Yes");
                } else {
                    lblLVP.setText("No");
                }
            } else {
                lblLVP.setText("N/A");
            }

            if(props.containsKey("programoptions.usehighvoltageonmclr")) {
                if(Boolean.parseBoolean(props.getProperty("programoptions.usehighvoltageonmclr"))) {
                    lblMCLR.setText("Yes");
                } else {
                    lblMCLR.setText("No");
                }
            } else {
                lblMCLR.setText("N/A");
            }
        }
    }    
}
