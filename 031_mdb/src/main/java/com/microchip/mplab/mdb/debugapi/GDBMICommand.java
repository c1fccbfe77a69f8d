package com.microchip.mplab.mdb.debugapi;

import org.jline.reader.Completer;

/**
 * One command of the command-line debugger. The interpreter keeps one instance of each command,
 * hands it the words typed after the command name with addArgument, runs it and prints its result
 * description.
 */
public interface GDBMICommand {

    /**
     * The classes the commands are grouped in for "help". unknown stands for a name that is no
     * class.
     */
    public enum ECommandClass {
        breakpoints,
        data,
        deviceAndTool,
        others,
        programming,
        running,
        stack,
        /**
         * Also the class of a command that never sets one; the interpreter's device and tool check
         * skips it.
         */
        unknown
    }

    /** The name the command is typed as (compared ignoring case). */
    public String getName();

    public ECommandClass getCommandClass();

    public String getOnlineHelp();

    /** The message the last run left to be shown, "" for none. */
    public String getResultDescription();

    /**
     * Called once per word after the command name, in typed order, after reset.
     */
    public void addArgument(String argument);

    /** Clears the arguments and the result description before a new run. */
    public void reset();

    /**
     * The interpreter calls both setters before every run.
     */
    public void setCmdDebugger(CmdDebugger cmdDebugger);

    public void setOutputStream(IOOutputStream outputStream);

    /** Completer for the words of the command line, the command name being word 0. */
    public Completer getCompleter();

    /** Runs the command on the arguments added; false when it failed. */
    public boolean run();
}
