/*
 * Lets Jython code run scripts through a Commands object. Each PyByteArray argument is copied into
 * a new Java byte array before the call, and uploaded bytes are wrapped in a new PyByteArray on
 * the way back. Scripts can be given as raw bytes or by name, and every call passes 0 as the first
 * argument to Commands. getLastStatus and getLastBuffer read the result that the Commands object
 * holds from its most recent operation.
 */
package com.microchip.mplab.libs.RI4ToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import org.python.core.PyByteArray;

public class ICD4ScriptRunnerFromJython {
    private final Commands commandsInterface ;
    
    public ICD4ScriptRunnerFromJython(Commands commandsInterface) 
    {
        this.commandsInterface = commandsInterface ;
    }
    
    public void runScript(PyByteArray pyScriptContents, Object ... pyParams) throws RI4ControllerException
    {
        byte[] scriptContents = new byte[pyScriptContents.size()];
        // Copies the whole buffer from offset 0, so the Java array is exactly
        // pyScriptContents.size() bytes long.
        pyScriptContents.getBuffer(0).copyTo(scriptContents, 0);
        commandsInterface.runScript(0, scriptContents, pyParams);
    }
    
    public void runScript(String scriptName, Object ... pyParams) throws RI4ControllerException
    {
        commandsInterface.runScript(0, scriptName, pyParams);
    }
    
    /**
     * expectedLength is passed to Commands unchanged. The returned bytes are wrapped in a fresh
     * PyByteArray.
     */
    public PyByteArray runScriptWithUpload(PyByteArray pyScriptContents, final int expectedLength, Object ... params) throws RI4ControllerException
    {
        byte[] scriptContents = new byte[pyScriptContents.size()];
        pyScriptContents.getBuffer(0).copyTo(scriptContents, 0);
        return new PyByteArray(commandsInterface.runScriptWithUpload(0, scriptContents, expectedLength, params));
    }
    
    public int getLastStatus()
    {
        return commandsInterface.getLastResult().getStatus();
    }
    
    public PyByteArray getLastBuffer()
    {
        // Reflects whichever call last ran on the Commands object passed to the constructor, not
        // only calls made through this class.
        return new PyByteArray(commandsInterface.getLastResult().getData());
    }
    
    public PyByteArray runScriptWithUpload(String scriptName, final int expectedLength, Object ... params) throws RI4ControllerException
    {
        return new PyByteArray(commandsInterface.runScriptWithUpload(0, scriptName, expectedLength, params));
    }

    public void runScriptWithDownload(PyByteArray pyScriptContents, PyByteArray pyData, Object ... params) throws RI4ControllerException
    {
        byte[] scriptContents = new byte[pyScriptContents.size()];
        pyScriptContents.getBuffer(0).copyTo(scriptContents, 0);
        
        // Script and payload are copied separately, so Commands receives two plain Java arrays.
        byte[] data = new byte[pyData.size()];
        pyData.getBuffer(0).copyTo(data, 0);
        commandsInterface.runScriptWithDownload(0, scriptContents, data, params);
    }
    
    public void runScriptWithDownload(String scriptName, PyByteArray pyData, Object ... params) throws RI4ControllerException
    {
        byte[] data = new byte[pyData.size()];
        pyData.getBuffer(0).copyTo(data, 0);
        commandsInterface.runScriptWithDownload(0, scriptName, data, params);
    }
}
