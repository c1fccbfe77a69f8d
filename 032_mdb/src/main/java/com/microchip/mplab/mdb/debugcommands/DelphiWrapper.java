package com.microchip.mplab.mdb.debugcommands;

import com.microchip.mplab.logger.MPLABLogger;

import java.io.File;
import java.util.logging.LogManager;

/*********************************************************************************
 * DelphiWrapper.
 * <p>
 * An encapsulation of the primary interoperability object for CCS.
 ********************************************************************************/

public class DelphiWrapper {
    
    private final Invoker inv = Invoker.GetSingleton();
    
    public DelphiWrapper() {
        // Resetting the LogManager removes the handlers of all java.util.logging loggers before
        // the MPLAB log file is set.
        LogManager.getLogManager().reset();
        MPLABLogger.setLogFileName(System.getProperty("user.dir") + File.separator + "log" + File.separator + "CCSMPLABXLOG");
    }
    
    // Basic Command Syntax
    public Object CallCommand(String cmd) {
        Object retVal;
        // check for any special commands that should be intercepted by the
        // DLL server (as opposed to the core)
        if(cmd.toUpperCase().startsWith("LOG ")) {
            // Set the file name as a static property of the logger
            CCSLogger.CCSsetLogFile(cmd.substring(4).replace("\"", ""));
            // Log the initial startup messages
            CCSLogger.CCSlogStart();
            // The trailing space matches the "true "/"false " prefix Invoker gives ordinary
            // results.
            retVal = "true ";
        }
        else {
            // pass along any other commands to the core
            retVal = inv.InvokeCommand(cmd);
        }
        return retVal;
    }

     public Object CallCommand(String cmd, Object args)
    {
     // The whole argument becomes a single quoted token, so one with spaces still arrives as one
     // parameter.
     args = addQuotes(args.toString());
     return CallCommand(cmd + " " + args);
    }
    
    private String addQuotes(String input) {
        return "\"" + input + "\"";
    }
}
