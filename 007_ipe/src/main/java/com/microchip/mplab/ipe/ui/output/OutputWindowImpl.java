/*
 * Wraps one NetBeans Platform InputOutput tab as the output window. create must run first: it
 * fetches the tab by name and stores it in io, the only state every other method reads. Until
 * then, or if the provider returns null, each method does nothing and returns false. Plain text
 * goes straight to the tab's writer, while coloured lines go through IOColorLines and only when
 * the tab supports colour.
 */
package com.microchip.mplab.ipe.ui.output;

import java.awt.Color;
import java.io.IOException;

import org.openide.windows.IOColorLines;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputListener;
import org.openide.windows.WindowManager;

/**
 * Implementation class for OutputWindow interface
 */
public class  OutputWindowImpl implements OutputWindow {

    /**
     * Null until create succeeds; each later create call replaces it, so the last tab created is
     * the one written to.
     */
    private InputOutput io;

    @Override
	public boolean create( String sName ) {
        boolean bReturn = true;
        // Passing true asks the provider for a new tab instead of reusing an open one with the
        // same name.
        io = IOProvider.getDefault().getIO( sName, true );
        if ( io != null ) {
            // Shown once the main window is up: opened earlier (the GUI's module install creates
            // it), it would land in the editor area in front of the device screen.
            WindowManager.getDefault().invokeWhenUIReady(this::setActive);
        } else {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
	public boolean setActive() {
        boolean bReturn = true;
        if ( io != null ) {
            io.select();
        } else {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
	public boolean print( String sText ) {
        boolean bReturn = true;
        if ( io != null ) {
            io.getOut().print( sText );
        } else {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
	public boolean println( String sText ) {
        boolean bReturn = true;
        if ( io != null ) {
            io.getOut().println( sText );
        } else {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
	public boolean println( String sText, Color color,
            OutputListener listener ) {
        boolean bReturn = true;
        try {
            if ( io != null ) {
                // The result reports colour support, so on a tab without it the line is not
                // written and false is returned.
                bReturn = IOColorLines.isSupported( io );
                if (bReturn) {
                    IOColorLines.println(io, sText, listener, true, color);
                }
            } else {
                bReturn = false;
            }
        } catch ( IOException e ) {

        }

        return bReturn;
    }

    @Override
	public boolean destroy() {
        boolean bReturn;
        if ( io != null ) {
            io.closeInputOutput();
            // Returns whether the tab actually reports itself closed after the request, not just
            // that a close was asked for.
            bReturn = io.isClosed();
        } else {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
    public boolean clear() {
        if (io != null) {
            try {
                // reset empties the tab's contents; an IOException is printed and reported as
                // false.
                io.getOut().reset();
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        else {
            return false;
        }
    }

    @Override
    public boolean println(String sText, Color color) {
        boolean bReturn = true;
        try {
            if ( io != null ) {
                bReturn = IOColorLines.isSupported( io );
                if (bReturn) {
                    if (!sText.contains("MDBCommonExceptionTrapLogger")) {//keep this logger out of the output window log
                        // Compared by reference, so only the Color.BLACK constant takes this
                        // branch; it uses print, so no line break is added unless sText already
                        // ends with one.
                        if (color == Color.BLACK){//just print, don't do color
                            io.getOut().print( sText );
                            
                        }else{
                            IOColorLines.println(io, sText, color);
                        }
                    }
                }
            } else {
                bReturn = false;
            }
        } catch ( IOException e ) {

        }

        return bReturn;
    }
}
