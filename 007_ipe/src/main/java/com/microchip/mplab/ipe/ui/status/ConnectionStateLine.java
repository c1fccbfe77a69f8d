/*
 * Supplies the IDE status bar with the one panel built by the StatusUpdate singleton, and offers
 * static helpers that pass device, tool, pack, environment and tool-pack text on to that
 * singleton. @ServiceProvider registers the class so the platform's Lookup creates it and calls
 * getStatusLineElement. The static helpers reach the same singleton rather than any instance, so
 * any code can call them.
 */
package com.microchip.mplab.ipe.ui.status;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.openide.awt.StatusLineElementProvider;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = StatusLineElementProvider.class)
public class ConnectionStateLine implements StatusLineElementProvider {

    public final static JPanel CONT = new JPanel();
    public final static JLabel DEVICE = new JLabel();
    public final static JLabel STATUS = new JLabel();
    public final static JProgressBar PROGRESS = new JProgressBar();

   static {
        // Places the label's text to the left of any icon set on it.
        STATUS.setHorizontalTextPosition( SwingConstants.LEFT );
    }
    private final Component component;

    /**
     * Reads the panel once. StatusUpdate keeps a single static instance, so every provider returns
     * the same component that the update helpers change.
     */
    public ConnectionStateLine() {
        this.component = StatusUpdate.getInstance().getComponent();
    }

    @Override
    public Component getStatusLineElement() {
        // Returns the panel cached at construction, never a freshly built one.
        return component;
    }

    public static void updateDevice(String deviceName)
    {
        //set Name of the device.
        StatusUpdate.getInstance().setDeviceStatus(deviceName);
    }

     public static void UpdatePackDetail(String packdetails)
    {
        //set pack details
        StatusUpdate.getInstance().setPackDetails(packdetails);
    }
    public static void updateTool(String toolName)
    {
        StatusUpdate.getInstance().setToolStatus(toolName);

    }


    public static void updateProgress(boolean flag)
    {
        //set progress details
         StatusUpdate.getInstance().setProgressStatus(flag);
    }
    public static void  setEnvironment(String envName)
    {
        //set environment
     StatusUpdate.getInstance().setEnvironmentStatus(envName);
    }
    public static void setToolPackVersion(String toolPackName)
    {
      //tool pack version    
      StatusUpdate.getInstance().setToolPackStatus(toolPackName);
    }
    /**
     * Removes both the icon and the text from the STATUS label; the labels owned by StatusUpdate
     * keep their text.
     */
    public static void clear() {
        STATUS.setIcon(null);
        STATUS.setText(null);
    }

   
}
