/*
 * Holds the results of parsing a PTG file. The device name, operation transfers, input streams
 * keyed by string and the directory are fixed at construction. The device ID value and mask,
 * control scripts and DFP data are filled in later through setters. Getters return the stored
 * references directly, so callers share the same collections and maps.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Class with parsed info of PTG file
 */
public class ptgInfo {

    private final Collection<Object> operationTransfers;
    private final String             deviceName;
    private final Map<String, InputStream> externalFiles;
    private final File ptgDirectory;
    /**
     * Null in either ID field means it has not been set. The setters autobox a long, so after a
     * call the matching getter returns a non-null value.
     */
    private Long deviceIDValue = null;
    private Long deviceIDMask = null;
    protected List<String> ptg_control_script;
    private boolean dfpSupportedDevices = false;
    /**
     * Starts as an empty list, unlike ptg_control_script, which stays null until
     * setPtgControlScripts runs.
     */
    private List<String> dfpScriptFileNames = new ArrayList<String>();



    public ptgInfo(String deviceName, Collection<Object> OperationTransfers, Map<String, InputStream> externalFiles, File ptgDirectory)
    {
        this.deviceName = deviceName;
        this.externalFiles = externalFiles;        
        this.operationTransfers = OperationTransfers;
        this.ptgDirectory = ptgDirectory;
        // Repeats the field's default of false.
        this.dfpSupportedDevices = false;
    }

    public Collection<Object> getOperationTransfers(){
           return operationTransfers;
       }


    public String getDeviceName(){
        return deviceName;
    }
    public Map<String, InputStream> getExternalFiles(){
        return externalFiles;
    }
    public File getPtgDirectory() {        
        return ptgDirectory;
    }

    public void setDeviceIDValue(long value) {
        this.deviceIDValue = value;
    }

    public void setDeviceIDMask(long mask) {
        this.deviceIDMask = mask;
    }

    public Long getDeviceIDValue(){
        return deviceIDValue;
    }
    public Long getDeviceIDMask(){
        return deviceIDMask;
    }
    public void setPtgControlScripts(List<String> list){
        ptg_control_script = list;
    }

    public List<String> getPtgControlScripts(){
        return ptg_control_script;
    }

    public boolean isDfpSupportedDevices() {
        return dfpSupportedDevices;
    }

    public void setDfpSupportedDevices(boolean dfpSupportedDevices) {
        this.dfpSupportedDevices = dfpSupportedDevices;
    }

    public List<String> getDfpScriptFileNames() {
        return dfpScriptFileNames;
    }

    public void setDfpScriptFileNames(List<String> dfpScriptFileNames) {
        // Replaces the list reference, so passing null makes the getter return null.
        this.dfpScriptFileNames = dfpScriptFileNames;
    }
}
