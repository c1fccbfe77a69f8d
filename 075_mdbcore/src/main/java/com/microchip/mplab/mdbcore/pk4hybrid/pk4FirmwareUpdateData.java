package com.microchip.mplab.mdbcore.pk4hybrid;

import java.util.ArrayList;

/**
 * Firmware names and USB product ids of a hybrid tool, filled by the tool's Impl and base and
 * read by pk4hybridFirmwareUpdateHandler. Jam keys keep the trailing comma they are given.
 */
public class pk4FirmwareUpdateData {

    private int pidForTheBoot;
    private String edbgJamFileAppEntry;
    private String pk4JamFileAppEntry;
    private String jamFileAppPrefix;
    private String jamBootFileName;
    private String appFileName;
    private String bootFileName;
    /**
     * The two setters below store the caller's list itself, not a copy, so later changes the
     * caller makes to that list show here.
     */
    private ArrayList<Integer> pidsForTheSelectedMode = new ArrayList<Integer>();
    private ArrayList<Integer> allPossiblePids = new ArrayList<Integer>();

    /** Product id the tool shows while it is in its boot loader. */
    public void setPidForTheBoot(int pid) {
        pidForTheBoot = pid;
    }

    /**
     * pk4hybridFirmwareUpdateHandler appends a comma to this entry or the PK4 entry, whichever
     * matches the selected mode, to form the app's jam key.
     */
    public void setEdbgJamFileAppEntry(String entry) {
        edbgJamFileAppEntry = entry;
    }

    public String getEdbgJamFileAppEntry() {
        return edbgJamFileAppEntry;
    }

    public void setPk4JamFileAppEntry(String entry) {
        pk4JamFileAppEntry = entry;
    }

    public String getPk4JamFileAppEntry() {
        return pk4JamFileAppEntry;
    }

    public void setjamFileAppPrefix(String prefix) {
        jamFileAppPrefix = prefix;
    }

    /**
     * Read once, when pk4hybridFirmwareUpdateHandler is constructed, so setting it afterwards does
     * not reach an existing handler.
     */
    public void setJamBootFileName(String name) {
        jamBootFileName = name;
    }

    public String getJamBootFileName() {
        return jamBootFileName;
    }

    public void setAppFileName(String name) {
        appFileName = name;
    }

    public String getAppFileName() {
        return appFileName;
    }

    public void setBootFileName(String name) {
        bootFileName = name;
    }

    public String getBootFileName() {
        return bootFileName;
    }

    /** Product ids of the tool in the mode selected for this session. */
    public void setPidsForTheSelectedMode(ArrayList<Integer> pids) {
        pidsForTheSelectedMode = pids;
    }

    /** Product ids the tool may show in any of its modes. */
    public void setAllPossiblePids(ArrayList<Integer> pids) {
        allPossiblePids = pids;
    }
}
