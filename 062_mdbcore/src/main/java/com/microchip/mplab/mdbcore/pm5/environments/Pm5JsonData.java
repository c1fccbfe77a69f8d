/*
 * Root object of pm5Data.json, read and written with Jackson by DefaultEnvironmentHandlerProvider.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class Pm5JsonData {
    public Pm5JsonSocketInfo[] pm5Sockets;
    public EnvironmentInfo environment_info;
    public String stpFilePath;
    
    
}
