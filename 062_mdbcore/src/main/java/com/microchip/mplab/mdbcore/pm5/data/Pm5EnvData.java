/*
 * Contract for PM5 environment data: building environment details, turning environment exceptions
 * into RIExceptions, and giving the socket package type ids, tool pack environment folder and
 * firmware folder.
 */
package com.microchip.mplab.mdbcore.pm5.data;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pm5.environments.Pm5EnvironmentDetails;
import com.microchip.mplab.mdbcore.pm5.environments.Pm5EnvironmentException;

import java.util.List;

public interface Pm5EnvData {

    public Pm5EnvironmentDetails getPM5EnvironmentDetails();
        
    public void handlePm5EnvironmentException(Pm5EnvironmentException ex) throws RIExceptions;
    
    public List<Integer> getSocketPkgTypes();

    public String getToolPackEnvFolderPath(); 
    
    public String getPm5FirmwareFilesFolder();
            
}
