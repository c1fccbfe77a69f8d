/*
 * Opens the system browser on the vendor's product page for the device of the current project's
 * assembly, and writes diagnostic lines to an output window through the message mediator.
 * getMCHPDataSheet gets the device name from getDeviceName, which also looks up the mediator that
 * OutputMessage depends on. Messages sent before getDeviceName has reached that lookup are
 * silently dropped.
 */
package com.microchip.mplab.nbide.projectenv.data;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.projectenv.ProjectEnvironmentView;

import java.awt.Color;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.netbeans.api.project.Project;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class DataSheetFinder {
    
    //- More Info Window
    private MessageMediator             m_MessageMed;

    /**
     * While false, the diagnostic output inside getDeviceName and getMCHPDataSheet stays off;
     * browsePage keeps the last page that was built.
     */
    private boolean         bUSE_OUTPUT = false;
    private String          browsePage = null;
    
    //===============================================================================
    //===  OutputMessage
    //===============================================================================
    /*
     * Output message if the message mediator is available
     * @return always false
     */
    public boolean         OutputMessage(String messageText, boolean PreceedingNewLine)
    {
        // Callers always get false back, whether or not the message was delivered.
        boolean     RetVal = false;
        if ( messageText != null ) {
            // The recursive call with an empty string and no preceding line sends just a newline,
            // giving a blank line before the text.
            if (PreceedingNewLine) OutputMessage("", false);
            messageText = messageText + "\n";
            String      WindowTitle = NbBundle.getMessage(ProjectEnvironmentView.class, "CTL_ProjectEnvironmentView");
            int         MessageAction = 5;
            Color       OutputWinMsgColor = java.awt.Color.BLACK;
            if (m_MessageMed != null) {
                m_MessageMed.handleMessage(new Message(messageText, WindowTitle, OutputWinMsgColor, false, false), MessageAction);
            }
        }
        return RetVal;
    }
    
    public  String  getDeviceName()
    {
        String          deviceName = "";
        String          sDeviceName = null;
        Project         proj = HotProject.getProject();
        // Without an open project, the empty string is returned and the mediator lookup is
        // skipped.
        if ( proj == null ) return deviceName;
        AssemblyProvider assemblyProvider = proj.getLookup().lookup(AssemblyProvider.class);
        if ( assemblyProvider != null ) {
            Assembly mdbSession = assemblyProvider.getAssembly();
            deviceName = mdbSession.GetDeviceName();
        }
        
        // OutputMessage only delivers messages once this field has been set.
        m_MessageMed = Lookup.getDefault().lookup(MessageMediator.class);
        
        // Output debug message
        if (bUSE_OUTPUT) OutputMessage(sDeviceName, true);
        
        return deviceName;
    }
    
    /*
     * Open the default browser on the device product page, optionally asking for the datasheet
     * @return true if the browser was invoked
     */
    public   boolean   getMCHPDataSheet(boolean bDataSheet) {
        boolean      bRet = false;
        
        String          sDeviceName = getDeviceName();
        // A missing or empty device name returns false without opening anything.
        if ( (sDeviceName != null) && (!sDeviceName.isEmpty())) 
        {
            browsePage = String.format("http://www.vendor.example/wwwproducts/Devices.aspx?Product=%s", sDeviceName);
            // Get datasheet directly
            if (bDataSheet)   browsePage += "&ds=1";
            // Invoke Desktop Framework
            Desktop          dktop  = Desktop.getDesktop();
            dktop.isSupported(Desktop.Action.BROWSE);
            try {
                if (bUSE_OUTPUT) OutputMessage("Desktop - " + browsePage, false);
                // On a URISyntaxException a stack trace is printed, and on an IOException the page
                // and the error text go to the output window; in both cases bRet stays false.
                dktop.browse(new URI(browsePage));
                bRet = true;
            } catch (URISyntaxException ex) {
                Exceptions.printStackTrace(ex);
            } catch (IOException ex) {
                OutputMessage("Desktop - " + browsePage, true);
                OutputMessage(ex.getMessage(), false);
            }
        }
        return bRet;
    }
    
    
}
