/*
 * Checks parsed arguments before any work is done, recording every problem instead of stopping at
 * the first. validate collects messages and ORs error bits, then stores both so getLastMsgs,
 * getLastMsgsAsString and getLastCode report the latest run.
 */
package com.microchip.makegenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MGArgsValidator {
    /**
     * Codes are distinct powers of two, so several combine in one int and in the process exit
     * code.
     */
    public static final int ERR_NO_TASK = 1;
    public static final int ERR_INVALID_PROJECT = 2;
    public static final int ERR_INVALID_CONFIG = 4;
    public static final int ERR_UNKNKOWN = 8;
    public static final int ERR_INVALID_USERDIR = 16;
    public static final int ERR_NA_CONTEXT = 32;
    
    private final MGArgs args;
    private List<String> lastMsgs;
    private int lastCode;
    
    public MGArgsValidator(MGArgs args) {
        this.args = args;
    }
    
    public int getLastCode() {
        return lastCode;
    }
    
    public List<String> getLastMsgs() {
        return lastMsgs;
    }
    
    public String getLastMsgsAsString() {
        StringBuilder sb = new StringBuilder();
        for(String s: getLastMsgs()) {
            sb.append(s).append("\r\n");
        }
        return sb.toString();
    }
    
    public int validate() {
        int ret = 0;
        List<String> msgs = new ArrayList<>();
        
        // An argument list holding only options yields no tasks and fails here.
        if(0 == args.getTasks().length) {
            msgs.add("No project has been specified. There should be at least one. Nothing to do.");
            ret |= ERR_NO_TASK;
        }
        
        if(null != args.getMxUserdir()) {
            File userdir = new File(args.getMxUserdir());
            if(!userdir.exists() || !userdir.isDirectory()) {
                msgs.add("The specified MPLABX userdir does not exist or is not a directory: " + args.getMxUserdir());
                ret |= ERR_INVALID_USERDIR;
            }
        }
        
        for(MGTask task: args.getTasks()) {
            File prjDir = new File(task.getProjectPath());
            File nbprojectDir = new File(prjDir, "nbproject");
            // A directory counts as a project only if it contains an nbproject subdirectory;
            // configuration names are not checked here.
            if(!prjDir.exists() || !prjDir.isDirectory() || !nbprojectDir.exists() || !nbprojectDir.isDirectory()) {
                msgs.add(task.getProjectPath() + " is not an MPLAB-X project.");
                ret |= ERR_INVALID_PROJECT;
            } 
        }
        
        lastMsgs = msgs;
        lastCode = ret;
        return ret;
    }
}
