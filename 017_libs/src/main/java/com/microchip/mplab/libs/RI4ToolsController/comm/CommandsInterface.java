package com.microchip.mplab.libs.RI4ToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces.DeviceFile;

import java.io.File;

/**
 * Interface for running commands on Device
 */
public interface CommandsInterface {
    /**
     * Sets script interfaces to be used
     * @param processor targeted processor
     * @param f XML formatted file with interface information
     * @throws RI4ControllerException
     */
    void setScriptFile(String processor, File f) throws RI4ControllerException;

      /**
       * Loads the file that the runToolScript methods use; it replaces any tool file set earlier.
       */
      void setToolScriptFile(String processor, File f) throws RI4ControllerException;

    /**
     * Reads global timeout used for communication
     * @return timeout value in milliseconds
     */
    int  getGlobalTimeout();
    /**
     * Sets global timeout used for communication
     * @param msecs timeout value in milliseconds
     */
    void setGlobalTimeout(int msecs);

    /**
     * Creates script interface on loaded XML file
     * @param processor used
     * @param f XML file
     * @return script interface to be used
     * @throws RI4ControllerException upon error
     */
    DeviceFile createDeviceFile(String processor, File f) throws RI4ControllerException ;

    /**
     * Gets result of last command
     * @return result of last command
     */
    CommandResult getLastResult();

    /**
     * Constructs error string from given parameters
     * @param type Which command
     * @param name Which script
     * @param status Command status
     * @param data additional data returned
     * @return string formatted
     */
    String formatError(String type, String name, int status, byte[] data);

    /**
     * Runs referenced device script along with parameters used for upload
     * @param scriptName script name
     * @param expectedLength expected data length
     * @param params parameters to send to script
     * @return data uploaded from device
     * @throws RI4ControllerException
     */
    public byte[] runScriptWithUpload(int jobNumber, String scriptName, int expectedLength, Object ... params) throws RI4ControllerException;

    /**
     * Runs given script contents and parameters used for upload
     * @param scriptContents script contents
     * @param expectedLength expected data length
     * @param params parameters to send to script
     * @return data uploaded from device
     * @throws RI4ControllerException
     */

    public byte[] runScriptWithUpload(int jobNumber, byte[] scriptContents, int expectedLength, Object ... params) throws RI4ControllerException;

    /**
     * Same as runScriptWithUpload, but looks the name up in the tool script file rather than the
     * device file.
     */
    public byte[] runToolScriptWithUpload(int jobNumber, String scriptName, int expectedLength, Object ... params) throws RI4ControllerException;

     /**
     * Runs referenced device script along with parameters used for download
     * @param scriptName script name
     * @param data data to be send over to device
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    public void runToolScriptWithDownload(int jobNumber, String scriptName, byte[] data, Object ... params) throws RI4ControllerException;

    /**
     * Runs referenced device script along with parameters used for download
     * @param scriptName script name
     * @param data data to be send over to device
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    public void runScriptWithDownload(int jobNumber, String scriptName, byte[] data, Object ... params) throws RI4ControllerException;

    /**
     * Runs referenced device script along with parameters used for download
     * @param scriptContents script contents used
     * @param data data send over to device
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    public void runScriptWithDownload(int jobNumber, byte[] scriptContents, byte[] data, Object ... params) throws RI4ControllerException;

    /**
     * Runs embedded script contents along with parameters for new interface
     * @param scriptContents embedded script's contents
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    public void runScript(int jobNumber, byte[] scriptContents, Object... params) throws RI4ControllerException;

    /**
     * Runs script referenced by it's name
     * @param scriptName script name
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    public void runScript(int jobNumber, String scriptName, Object ... params) throws RI4ControllerException;

    /**
     * Runs embedded script contents along with parameters for new interface
     * @param scriptContents embedded script's contents
     * @param returnError if true error detected returns normally should the false error detected throws exception
     * @param timeOut timeout for script
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    public void runScriptBasic(int jobNumber, byte[] scriptContents, boolean returnError, int timeOut, Object... params) throws RI4ControllerException;

    /**
     * Runs script referenced by it's name
     * @param scriptName script name
     * @param timeout timeout for script
     * @param returnError if true error detected returns normally should the false error detected throws exception
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    public void runScriptBasic(int jobNumber, String scriptName, int timeout, boolean returnError, Object... params) throws RI4ControllerException;
    
    /**
     * Returns true when the device script file holds a script with this name.
     */
    public boolean hasScript(String script) throws RI4ControllerException;

}
