/*
 * Runs text commands through one shared CommandInterpreter and turns the outcome into a string.
 * InvokeCommand logs the command, runs it, appends the result description of the last command and
 * logs that reply. Any Exception is logged with its stack trace and becomes the string
 * "exception".
 */
package com.microchip.mplab.mdb.debugcommands;

import com.microchip.mplab.mdb.debugapi.CommandInterpreter;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Invoker {

    CommandInterpreter interpreter;

    //Singleton stuff
    private static volatile Invoker singleton = null;

    /**
     * Private so that GetSingleton is the only way to create the instance and its interpreter.
     */
    private Invoker() {
        interpreter = new CommandInterpreter();
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock give
     * racing threads one shared instance.
     */
    public static Invoker GetSingleton() {
        if (singleton == null) {
            synchronized (Invoker.class) {
                if (singleton == null) {
                    singleton = new Invoker();
                }
            }
        }
        return singleton;
    }

    /**
     * Returns "true " or "false " from runCommand, followed by the last command's result
     * description when there is one.
     */
    public Object InvokeCommand(String cmd) {
        Object retVal;
        try {
            CCSLogger.CCSlog("Command executed: "+cmd);
            CCSLogger.CCSlog("   "+cmd);
            boolean bRet = interpreter.runCommand(cmd);
            retVal = String.valueOf(bRet)+" ";
            GDBMICommand command = interpreter.getLastGDBMICommand();
            if (command!=null) retVal = retVal + command.getResultDescription();
            CCSLogger.CCSlog("Command result  : "+retVal);
        }
        catch (Exception e) {
            // Collects the stack trace as text so it can go into the log file.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            CCSLogger.CCSlog("exception: "+sw.toString());
            retVal = "exception";
        }
        return retVal;
    }
    
    public CommandInterpreter getInterpreter() {
        return interpreter;
    }
}
