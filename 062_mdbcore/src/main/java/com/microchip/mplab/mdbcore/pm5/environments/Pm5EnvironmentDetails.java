/*
 * Mutable holder for environment settings: device, SQTP path, environment folder, PTG folder name
 * and version. The string fields start empty, and DefaultEnvironmentHandlerProvider reads them.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class Pm5EnvironmentDetails {

    private String deviceName = "";
    private String sqtpFilePath = "";
    private String envLocation = "";
    private String ptgName = "";
    private double version;
    
    public void setDeviceName(String name){
        deviceName = name;
    }
    
    public String getDeviceName(){
        return deviceName;
    }
    
    public void setSqtpFilePath(String path){
        sqtpFilePath = path;
    }
    
    public String getSqtpFilePath(){
        return sqtpFilePath;
    }
    
    public void setEnvLocation(String location){
        // A null location is ignored and the previous value is kept. That value starts as an empty
        // string, so getEnvLocation never returns null.
        if(location != null){
            envLocation = location;
        }
    }
    
    public String getEnvLocation(){
        return envLocation;
    }
    
    public void setPtgName(String name){
        ptgName = name;
    }
    
    public String getPtgName(){
        return ptgName;
    }
    
    public void setVersion(double version){
        this.version = version;
    }
    
    public double getVersion(){
        return version;
    }
    
}
