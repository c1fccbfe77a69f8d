/*
 * Builds one panel of coloured labels showing tool, device, pack, environment and tool-pack text,
 * and rewrites a single label's text on request. One instance, created eagerly and shared through
 * getInstance, holds the panel, so the component given to the status bar and the labels that
 * callers update are the same objects. Callers pass raw values and most setters add the caption
 * and padding themselves; setPackDetails shows its argument exactly as given.
 */
package com.microchip.mplab.ipe.ui.status;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

public class StatusUpdate {

    private JPanel statusContent;
    private JLabel lblDevice;
    private JLabel lblPackDetails;
    private JLabel lblTool;
    private JLabel lblEnv;
    /**
     * One line border instance shared by the device, tool, environment and pack labels.
     */
    private Border border = BorderFactory.createLineBorder(Color.darkGray, 1);
    private JProgressBar progOper;
    private JLabel lblToolPack;
     

    /**
     * Created when the class loads, so the labels exist before any setter can run.
     */
    private static final StatusUpdate instance = new StatusUpdate();
    public static StatusUpdate getInstance() {
        return instance;
    }

   protected StatusUpdate() {

        statusContent  =  new JPanel();

        // Each label shows "NA" until a setter replaces its text.
        lblDevice   = new JLabel("  Device: NA  ");
        lblTool = new JLabel("  Tool: NA  ");
        lblEnv  = new JLabel("  Environment: NA  ");
        lblPackDetails = new JLabel("  Pack: NA  ");
        lblToolPack    = new JLabel(" Tool Pack : NA ");


        lblDevice.setBorder(border);
        lblTool.setBorder(border);
        lblEnv.setBorder(border);
        lblPackDetails.setBorder(border);

        lblDevice.setBackground(Color.red);
        lblDevice.setForeground(Color.white);
        // A JLabel is not opaque by default, so without this the red background would not be
        // painted; the same holds for the other coloured labels.
        lblDevice.setOpaque(true);
        lblTool.setBackground(Color.MAGENTA);
        lblTool.setForeground(Color.white);
        lblTool.setOpaque(true);
        lblEnv.setBackground(Color.blue);
        lblEnv.setForeground(Color.white);
        lblEnv.setOpaque(true);
        lblPackDetails.setBackground(Color.BLACK);
        lblPackDetails.setForeground(Color.white);
        lblPackDetails.setOpaque(true);

        lblPackDetails.setBackground(Color.BLACK);
        lblPackDetails.setForeground(Color.white);
        lblPackDetails.setOpaque(true);

        lblToolPack.setBackground(Color.DARK_GRAY);
        lblToolPack.setForeground(Color.white);
        lblToolPack.setOpaque(true);

      // Swing removes a component from its parent before adding it again, so the second add of the
      // pack label moves it after the environment label: the panel shows tool, device,
      // environment, pack, tool pack.
      statusContent.add(lblTool);
      statusContent.add(lblDevice);
      statusContent.add(lblPackDetails);
      statusContent.add(lblEnv);
      statusContent.add(lblPackDetails);
      statusContent.add(lblToolPack);


    }


    JComponent getComponent() {
        // the same instance must be added to statusbar
        return statusContent;
    }

    public void setDeviceStatus(String deviceName)
    {
        this.lblDevice.setText("  Device: " + deviceName +"  ");

    }
    /**
     * The text is shown exactly as passed, with no caption or padding, so the caller supplies all
     * wording.
     */
    public void setPackDetails(String deviceName)
    {
        this.lblPackDetails.setText(deviceName);

    }
    public void setToolStatus(String toolName)
    {
        lblTool.setText("  Tool: " + toolName + "  ");


    }

    public void setProgressStatus(boolean flag)
    {
    }
    public void setToolPackStatus(String toolPackName)
    {
    // Example: "X" becomes "Tool Pack Version:X ".
    this.lblToolPack.setText ("Tool Pack Version:" + toolPackName + " ");


    }
    /**
     * "NA" is shown as "  Environment: NA"; any other name, such as "lab", gets a "~/" prefix: "
     * Environment: ~/lab". A null name throws NullPointerException at equals.
     */
    public void setEnvironmentStatus(String envName)
    {
        //set environment
        if (envName.equals("NA")){
            this.lblEnv.setText("  Environment: " + envName);

        }else{

        this.lblEnv.setText("  Environment: ~/" + envName);
        }

    }


}
