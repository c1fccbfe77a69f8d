/*
 * Holds the parsed command line: help and verbose flags, an optional user directory and the
 * project tasks. createFromCLI scans the arguments in order and checks each against the three
 * options before treating it as a task.
 */
package com.microchip.makegenerator;

import java.util.ArrayList;
import java.util.List;

public class MGArgs {
    public static final String CLI_HELP = "-help";
    public static final String CLI_MPLABXUSERDIR = "-mplabx-userdir=";
    public static final String CLI_VERBOSE = "-v";

    private final boolean help;
    private final boolean verbose;
    private final String mxUserdir;
    private final MGTask[] tasks;

    /**
     * A null tasks array is replaced by an empty one, so getTasks never returns null.
     */
    public MGArgs(boolean help, boolean verbose, String mxUserdir, MGTask... tasks) {
        this.help = help;
        this.verbose = verbose;
        this.mxUserdir = mxUserdir;
        this.tasks = null==tasks ? new MGTask[0] : tasks;
    }
    
    public String getMxUserdir() {
        return mxUserdir;
    }

    public MGTask[] getTasks() {
        return tasks;
    }
    
    public boolean isHelp() {
        return help;
    }

    public boolean isVerbose() {
        return verbose;
    }
    
    public static MGArgs createFromCLI(String[] args) {
        boolean help = false;
        boolean verbose = false;
        String mxUserdir = null;
        List<MGTask> tasks = new ArrayList<>();
        for(String arg: args) {
            if(CLI_VERBOSE.equals(arg)) {
                verbose = true;
            } else if(CLI_HELP.equals(arg)) {
                help = true;
            } else if(arg.startsWith(CLI_MPLABXUSERDIR)) {
                // A later -mplabx-userdir= replaces an earlier one, and the bare option yields an
                // empty string.
                mxUserdir = arg.substring(CLI_MPLABXUSERDIR.length());
            } else {
                // Any other argument, including an unknown option such as -x, becomes a project
                // task.
                tasks.add(MGTask.createFromCLIArg(arg));
            }
        }
        return new MGArgs(help, verbose, mxUserdir, tasks.toArray(new MGTask[0]));
    }
}
