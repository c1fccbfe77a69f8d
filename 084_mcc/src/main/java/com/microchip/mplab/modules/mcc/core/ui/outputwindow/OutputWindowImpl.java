/*
 * Writes text to one NetBeans output tab, which is held in io. getOutputWindow builds the shared
 * object on first use and creates its tab, named from the resource bundle. destroy closes the tab
 * and clears the static reference, so the next getOutputWindow builds a new tab. Every write
 * returns false and does nothing once io is null, which happens after destroy or a failed create.
 * The coloured println forms also return false when the tab cannot show coloured lines. If writing
 * throws IOException, they show an error dialog and still return the support check's result.
 */
package com.microchip.mplab.modules.mcc.core.ui.outputwindow;

import java.awt.Color;
import java.io.IOException;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.windows.IOColorLines;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputListener;

public class OutputWindowImpl implements OutputWindow {
    /**
     * Shared instance, set by getOutputWindow and cleared by destroy.
     */
    private  static OutputWindowImpl ioOutputWindow;
    private InputOutput io;
    
    // only one outputWindow per app
    public synchronized static OutputWindowImpl getOutputWindow() {
        if (ioOutputWindow == null) {
            ioOutputWindow = new OutputWindowImpl();
            String OutTabName = NbBundle.getMessage(OutputWindowImpl.class, "OutputWindowName");
            ioOutputWindow.create(OutTabName);
        }
        return ioOutputWindow;
    }
    
    public void clear() {
        if (io != null) {
            try {
                // Resetting the output writer empties the tab. An IOException is only logged
                // through Exceptions.printStackTrace.
                io.getOut().reset();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
        
    @Override
    public boolean create(String sName) {
        boolean bReturn = true;
        
        // Passing true asks IOProvider for a new tab rather than reusing an open tab with the same
        // name.
        io = IOProvider.getDefault().getIO(sName, true);
        if (io != null) {
            // A newly created tab is shown and selected at once.
            setActive();
        } else { 
            bReturn = false;
        }
        
        return bReturn;
    }

    @Override
    public synchronized boolean destroy() {
            boolean bReturn = false;
            if (io != null) {
                    io.closeInputOutput();
                    // Reports the tab's closed state after closing it. It returns false, with no
                    // other effect, when io is already null.
                    bReturn = io.isClosed();
                    io = null;
                    ioOutputWindow = null;
            }
            return bReturn;
    }

    @Override
    public boolean print(String sText) {
        boolean bReturn = true;
        if (io != null) {
            io.getOut().print(sText);
        } else {
            bReturn = false;
        }
            
        return bReturn;
    }

    @Override
    public boolean println(String sText) {
        boolean bReturn = true;
        if (io != null) {
            io.getOut().println(sText);
        } else {
            bReturn = false;
        }
            
        return bReturn;
    }

    @Override
    public boolean println(String sText, Color color, OutputListener listener) {
        boolean bReturn = true;
        try {
            if (io != null) {
                bReturn = IOColorLines.isSupported(io);
                if (bReturn) {
                    IOColorLines.println(io, sText, listener, true, color);
                }
            } else {
                bReturn = false;
            }
        } catch (IOException ex) {
            NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage());
            nd.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        }            
        return bReturn;
    }

    /**
     * Same as the three-argument form, but with no listener or importance flag. This form is not
     * part of OutputWindow.
     */
    public boolean println(String sText, Color color) {
        boolean bReturn = true;
        try {
            if (io != null) {
                bReturn = IOColorLines.isSupported(io);
                if (bReturn) {
                    IOColorLines.println(io, sText, color);
                }
            } else {
                bReturn = false;
            }
        } catch (IOException ex) {
            NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage());
            nd.setMessageType(NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        }            
        return bReturn;
    }

    @Override
    public boolean setActive() {
        boolean bReturn = true;
        if (io != null) {
            // Making the output visible and then selecting this tab brings it to the front.
            io.setOutputVisible(true);
            io.select();
        } else {
            bReturn = false;
        }
        return bReturn;
    }

}
