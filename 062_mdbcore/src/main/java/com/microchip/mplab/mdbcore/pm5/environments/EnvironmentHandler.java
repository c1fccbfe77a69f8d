/*
 * Contract for building a PM5 environment, sending it to a tool through Pm5Environment, stamping
 * its id, and reading the SQTP file name, version and device back from an environment folder.
 * EnvironmentHandlerFactory hands out DefaultEnvironmentHandlerProvider instances.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.Pm5Environment;
import com.microchip.mplab.mdbcore.pm5.data.Pm5EnvData;

import java.io.IOException;

public interface EnvironmentHandler {
    public void createEnvironment(Pm5EnvData data)throws IOException, Pm5EnvironmentException;
    public void sendEnvironment(Pm5Environment pm5Environment, Pm5EnvironmentDetails details) throws IOException, Pm5EnvironmentException;
    public String insertEnvironmentCRC(String environmentDir, String ptgDir) throws IOException;
    public String getSqtpPath(String environmentDir) throws IOException;
    public double getVersion(String environmentDir) throws IOException;
    public String getDevice(String environmentDir) throws IOException;
}
