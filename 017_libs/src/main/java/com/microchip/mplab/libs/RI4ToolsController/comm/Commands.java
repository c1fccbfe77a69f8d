package com.microchip.mplab.libs.RI4ToolsController.comm;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.errors.RI4ScriptErrors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommUsbInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.implementations.DeviceFileSAXReader;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces.DeviceFile;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces.Script;
import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;

/**
 * Provides Debugger commands and ability to use downloadable or embedded scripts
 */
public class Commands implements CommandsInterface {

    /**
     * Provides communication interface for transfer of commands, uploads and downloads
     */
    protected final CommUsbInterface com;
    /**
     * Provides interface for accessing downloadable device scripts
     */
    protected DeviceFile devFile;
    /**
     * Tool scripts come from a file of their own, apart from devFile; only the runToolScript
     * methods read them.
     */
    protected DeviceFile toolFile;
    /**
     * Provides information about last status returned back after command
     */
    protected CommandResult lastResult;
    /**
     * Provides logging capabilities
     */
    protected final static RI4Logger logger = RI4Logger.getInstance();

    /**
     * Not used by any method shown in this class.
     */
    protected ByteDataClass helper = new ByteDataClass();

    RI4ScriptErrors scriptErrors = new RI4ScriptErrors();


    /**
     * Interface specifying device used in debugger
     */
    protected DeviceUsedInDebugger debuggerDevice;

    /**
     * Not read anywhere in this class.
     */
    protected static final int CURRENT_COMPATIBILITY_VERSION = 1;

    /**
     * Commands constructor
     * @param com USB communication interface
     * @param devFile access interface to downloadable scripts
     */
    public Commands(CommUsbInterface com, DeviceFile devFile, DeviceFile toolFile)
    {
        logger.entering(Level.FINE, "Commands", "Commands");
        this.com = com;
        this.devFile = devFile;
        this.toolFile = toolFile;
        // Default for ICD4
        debuggerDevice = new ICD4Device1();
        logger.exiting(Level.FINE, "Commands", "Commands");
    }

    /**
     * Sets the script file to be used
     * @param processor Processor type
     * @param f File to use as script
     * @throws RI4ControllerException
     */
    @Override
    public void setScriptFile(String processor, File f) throws RI4ControllerException {
        logger.entering(Level.FINE, "Commands",
                 String.format("setScriptFile, file %s", f.getAbsoluteFile()));
        // On failure the exception comes before the assignment, so the previous devFile stays in
        // use.
        this.devFile = createDeviceFile(processor, f);
        logger.exiting(Level.FINE, "Commands", "setScriptFile");
    }

    @Override
    public void setToolScriptFile(String processor, File f) throws RI4ControllerException {
        logger.entering(Level.FINE, "Commands",
                 String.format("setToolScriptFile, file %s", f.getAbsoluteFile()));
        this.toolFile = createDeviceFile(processor, f);
        logger.exiting(Level.FINE, "Commands", "setToolScriptFile");
    }

    /**
     * Reads global timeout
     * @return timeout in milliseconds
     */
    @Override
    public int getGlobalTimeout() { return com.getGlobalTimeout(); }

    /**
     * Sets the global timeout
     * @param msecs timeout value in milliseconds
     */
    @Override
    public void setGlobalTimeout(int msecs) {
        logger.entering(Level.FINE, "Commands",
                 String.format("setGlobalTimeout, timeout %d ms", msecs));
        com.setGlobalTimeout(msecs);
        logger.exiting(Level.FINE, "Commands", "setGlobalTimeout");
    }

    /**
     * Creates interface to access commands on device
     * @param processor Type of processor
     * @param f Script in XML format containing device specific commands
     * @return access interface to script contents
     * @throws RI4ControllerException
     */
    @Override
    public DeviceFile createDeviceFile(String processor, File f) throws RI4ControllerException
    {
         // f must not be null, because its path is read here before any checks.
         logger.entering(Level.FINE, "Commands",
                 String.format("createDeviceFile, processor=%s, file=%s", processor, f.getAbsolutePath()));
         // The existence and regular-file checks give clearer errors than the
         // FileNotFoundException that would follow.
         if(!f.exists()) {
             logger.log(Level.SEVERE, "Commands::createDeviceFile, file does not exits");
             throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                 String.format("File %s does not exist", f.getName()));
         }
         if(!f.isFile()) {
             logger.log(Level.SEVERE, "Commands::createDeviceFile, is not a file");
             throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                 String.format("%s is not a file", f.getName()));
         }
         InputStream is = null;
         // turn into a stream
         try {
             is = new FileInputStream(f);
         } catch (FileNotFoundException ex) {
             logger.log(Level.SEVERE, "Commands::createDeviceFile, could not open file");
             throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                 String.format("Could not open file %s", f.getName()));
         }
         DeviceFileSAXReader df = new DeviceFileSAXReader(processor, is);

         // Scripts are fetched only so their count can be logged.
         List<Script> scripts = df.getScripts();

         logger.exiting(Level.FINER, "Commands", String.format("createDeviceFile, found %d scripts for processor %s", scripts.size(), processor));
         return df;
    }

    /**
     * Gives access to last command execution result
     * @return command result
     */
    @Override
    public CommandResult getLastResult() {
        return lastResult;
    }

    /**
     * Formats error information for logging
     * @param type which script type provoked error
     * @param name name of script
     * @param status script status
     * @param data additional data
     * @return string explaining type of error
     */
    @Override
    public String formatError(String type, String name, int status, byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(
          String.format(
            "Type = %s, Script name = %s, Status = 0x%x\n",
            type, name, status)
            );
        if (data != null) {
            sb.append("data: ");
            for(int i=0; i<data.length; i++) {
                // Bytes print as signed Java values, so 0xFF shows as "ffffffff"; single-digit
                // values have no leading zero.
                sb.append(String.format("%x:", data[i]));
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Runs referenced device script along with parameters used for upload
     * @param jobNumber job number
     * @param scriptName script name
     * @param expectedLength expected data length
     * @param params parameters to send to script
     * @return data uploaded from device
     * @throws RI4ControllerException
     */
    @Override
    public byte[] runScriptWithUpload(int jobNumber, String scriptName, int expectedLength, Object... params) throws RI4ControllerException
    {
        logger.enteringWithQueue(Level.FINE, "Commands",
                "runScriptWithUpload, script name = "+scriptName);
        byte[] res;
        // Scripts are looked up by name in devFile; changing the suffix with setInterfaceSuffix
        // changes which script is found.
        Script script = devFile.getScript(scriptName);
        byte []scriptWithParams = script.addParams(params);
        res = doUpload(jobNumber, scriptWithParams, expectedLength);
        logger.exitingWithQueue(Level.FINE, "Commands", "runScriptWithUpload");
        return res;
    }

    public void runScriptWithUploadNonBlocking(int jobNumber, String scriptName, byte[] expectedData, DebuggerCallBack callBack, Object... params) throws RI4ControllerException {
        logger.enteringWithQueue(Level.FINE, "Commands",
                "runScriptWithUploadNonBlocking, script name = "+scriptName);
        Script script = devFile.getScript(scriptName);
        byte []scriptWithParams = script.addParams(params);
        doUploadNonBlocking(jobNumber, scriptWithParams, expectedData, callBack);
        logger.exitingWithQueue(Level.FINE, "Commands", "runScriptWithUploadNonBlocking");
    }

    @Override
    public byte[] runToolScriptWithUpload(int jobNumber, String scriptName, int expectedLength, Object... params) throws RI4ControllerException {
        logger.enteringWithQueue(Level.FINE, "Commands",
                "runToolScriptWithUpload, script name = "+scriptName);
        byte[] res;
        Script script = toolFile.getScript(scriptName);
        byte []scriptWithParams = script.addParams(params);
        res = doUpload(jobNumber, scriptWithParams, expectedLength);
        // The exit log names runScriptWithUpload even though this method is the tool variant.
        logger.exitingWithQueue(Level.FINE, "Commands", "runScriptWithUpload");
        return res;
    }

    /**
     * Runs given script contents and parameters used for upload
     * @param jobNumber job number
     * @param scriptContents script contents
     * @param expectedLength expected data length
     * @param params parameters to send to script
     * @return data uploaded from device
     * @throws RI4ControllerException
     */
    @Override
    public byte[] runScriptWithUpload(int jobNumber, byte[] scriptContents, int expectedLength, Object... params) throws RI4ControllerException
    {
        logger.enteringWithQueue(Level.FINE, "Commands",
                String.format("runScriptWithUpload with script contents. contents[0] = 0x%x, ...", scriptContents[0]));
        byte []scriptWithParams;
        // Raw contents are wrapped in an unnamed Script, so addParams handles them the same way as
        // named scripts.
        Script script = new Script("",scriptContents);
        byte []res;
        scriptWithParams = script.addParams(params);
        res = doUpload(jobNumber, scriptWithParams, expectedLength);
        logger.exitingWithQueue(Level.FINE, "Commands", "runScriptWithUpload");
        return res;
    }

    public void runScriptWithUploadNonBlocking(int jobNumber, byte[] scriptContents, byte[]  expectedData, DebuggerCallBack callBack, Object... params) throws RI4ControllerException
    {
        logger.enteringWithQueue(Level.FINE, "Commands",
                String.format("runScriptWithUploadNonBlocking with script contents. contents[0] = 0x%x, ...", scriptContents[0]));
        byte []scriptWithParams;
        Script script = new Script("",scriptContents);
        scriptWithParams = script.addParams(params);
        doUploadNonBlocking(jobNumber, scriptWithParams, expectedData, callBack);
        logger.exitingWithQueue(Level.FINE, "Commands", "runScriptWithUploadNonBlocking");
    }

    private byte[] doUpload(int jobNumber, byte[] scriptWithParams, int expectedLength) throws RI4ControllerException
    {
        logger.entering(Level.FINE, "Commands", "doUpload");
        byte []res;
        String errorString;
        Pair<CommandResult,byte[]> read;

        // jobNumber is passed in but not used by the transfer.
        read = com.readTransfer(scriptWithParams, expectedLength);


        // lastResult is set before the status check, so getLastResult shows the failure even when
        // an exception is thrown.
        lastResult = read.first;
        res = read.second;

        // Any non-zero status counts as an error; the error class maps the code to an exception.
        if(lastResult.getStatus() != 0) {
            errorString = formatError("doUpload", "unnamed",
                    lastResult.getStatus(), lastResult.getData());
            logger.log(Level.SEVERE, errorString);

            scriptErrors.exceptionThrower("doUpload", lastResult.getStatus(), errorString);
        }
        logger.exiting(Level.FINE, "Commands", "doUpload");
        // Returns data only when the status is zero, as long as the error class always throws on a
        // non-zero code.
        return res;
    }

    /**
     * Returns right away, so the callback passed in is never invoked.
     */
    private void doUploadNonBlocking(int jobNumber, byte[] scriptWithParams, byte[] expectedData, DebuggerCallBack callBack) throws RI4ControllerException
    {
        logger.entering(Level.FINE, "Commands", "doUploadNonBlocking");
        // Non-blocking upload is not implemented; nothing is transferred
        logger.exiting(Level.FINE, "Commands", "doUploadNonBlocking");
    }
    /**
     * Runs referenced device script along with parameters used for download
     * @param scriptName script name
     * @param data data to be send over to device
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    @Override
    public void runToolScriptWithDownload(int jobNumber, String scriptName, byte[] data, Object... params) throws RI4ControllerException {
        logger.enteringWithQueue(Level.FINE, "Commands",
                "runScriptWithDownload, script name = "+scriptName);
        byte[] scriptWithParams;
        Script script = toolFile.getScript(scriptName);
        scriptWithParams = script.addParams(params);
        doDownload(jobNumber, scriptWithParams, data);
        logger.exitingWithQueue(Level.FINE, "Commands", "runScriptWithDownload");
    }

    /**
     * Runs referenced device script along with parameters used for download
     * @param jobNumber job number
     * @param scriptName script name
     * @param data data to be send over to device
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    @Override
    public void runScriptWithDownload(int jobNumber, String scriptName, byte[] data, Object... params) throws RI4ControllerException
    {
        logger.enteringWithQueue(Level.FINE, "Commands",
                "runScriptWithDownload, script name = "+scriptName);
        byte[] scriptWithParams;
        Script script = devFile.getScript(scriptName);
        scriptWithParams = script.addParams(params);
        doDownload(jobNumber, scriptWithParams, data);
        logger.exitingWithQueue(Level.FINE, "Commands", "runScriptWithDownload("+scriptName+")");
    }

    /**
     * Runs referenced device script along with parameters used for download
     * @param scriptContents script contents used
     * @param data data send over to device
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    @Override
    public void runScriptWithDownload(int jobNumber, byte[] scriptContents, byte[] data, Object... params) throws RI4ControllerException
    {
        logger.enteringWithQueue(Level.FINE, "Commands",
                String.format("runScriptWithDownload with script contents. contents[0] = 0x%x, ...", scriptContents[0]));
        byte []scriptWithParams;
        Script script = new Script("",scriptContents);
        scriptWithParams = script.addParams(params);
        doDownload(jobNumber, scriptWithParams, data);
        logger.exitingWithQueue(Level.FINE, "Commands", "runScriptWithDownload");
    }

    private void doDownload(int jobNumber, byte[] scriptWithParams, byte[] data) throws RI4ControllerException
    {
        logger.entering(Level.FINE, "Commands", "doDownload");
        String errorString;
        lastResult =
              com.writeTransfer(scriptWithParams, data);

        // The status check and error handling work the same way as in doUpload.
        if(lastResult.getStatus() != 0) {
            errorString = formatError("doDownload", "unnamed",
                    lastResult.getStatus(), lastResult.getData());
            logger.log(Level.SEVERE, errorString);
            scriptErrors.exceptionThrower("doDownload", lastResult.getStatus(), errorString);
        }
        logger.exiting(Level.FINE, "Commands", "doDownload");
    }
    /**
     * Runs embedded script contents along with parameters for new interface
     * @param scriptContents embedded script's contents
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    @Override
    public void runScript(int jobNumber, byte[] scriptContents, Object ... params) throws RI4ControllerException
    {
        // A timeout of -1 is passed through to com.transfer, and errors always throw.
        runScriptBasic(jobNumber, scriptContents, false, -1, params);
    }

    /**
     * Runs embedded script contents along with parameters for new interface
     * @param scriptContents embedded script's contents
     * @param returnError if true error detected returns normally should the false error detected throws exception
     * @param timeOut timeout for script
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    @Override
    public void runScriptBasic(int jobNumber, byte[] scriptContents, boolean returnError, int timeOut, Object... params) throws RI4ControllerException {
        logger.enteringWithQueue(Level.FINE, "Commands",
                 String.format("runScriptBasic with script contents. contents[0] = 0x%x, ...", scriptContents[0]));
        String errorString;
        byte []scriptWithParams;
        Script script = new Script("",scriptContents);
        scriptWithParams = script.addParams(params);
        lastResult = com.transfer(scriptWithParams, timeOut);
        // When returnError is true a failing status is only kept in lastResult; callers must check
        // it themselves.
        if(!returnError && lastResult.getStatus() != 0) {
            errorString = formatError("runScript", "unnamed", lastResult.getStatus(), lastResult.getData());
            logger.logWithQueue(Level.SEVERE, errorString);
            scriptErrors.exceptionThrower("unnamed", lastResult.getStatus(), errorString);
        }
        logger.exitingWithQueue(Level.FINE, "Commands", "runScriptBasic");
    }



    /**
     * Runs script referenced by it's name
     * @param script script name
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    @Override
    public void runScript(int jobNumber, String script, Object ... params) throws RI4ControllerException
    {

        // The argument order differs from the byte[] overload: timeout comes before returnError
        // here.
        runScriptBasic(jobNumber, script, -1, false, params);
    }



    /**
     * Runs script referenced by it's name
     * @param scriptName script name
     * @param timeout timeout for script
     * @param returnError if true error detected returns normally should the false error detected throws exception
     * @param params parameters to become part of scripts interface
     * @throws RI4ControllerException
     */
    @Override
    public void runScriptBasic(int jobNumber, String scriptName, int timeout, boolean returnError, Object... params) throws RI4ControllerException {
        logger.enteringWithQueue(Level.FINE, "Commands",
                 String.format("runScriptBasic, script name = %s, timeOut = %d ms", scriptName, timeout));
        byte []scriptWithParams;
        String errorString;
        Script script = devFile.getScript(scriptName);
        scriptWithParams = script.addParams(params);
        lastResult = com.transfer(scriptWithParams, timeout);
        if(!returnError && lastResult.getStatus() != 0) {
            errorString = formatError("runScript", scriptName,
                    lastResult.getStatus(), lastResult.getData());
            logger.logWithQueue(Level.SEVERE, errorString);
            scriptErrors.exceptionThrower(scriptName, lastResult.getStatus(), errorString);
        }
        logger.exitingWithQueue(Level.FINE, "Commands", "runScriptBasic");
    }

    public void setInterfaceSuffix(String scriptSuffix){
        // Changes script lookup on devFile for every later call on this object.
        devFile.setScriptSuffix(scriptSuffix);
    }

    @Override
    public boolean hasScript(String script) throws RI4ControllerException {
        boolean isScript = false;
        // Uses getScriptBasic, which is expected to return null for an unknown name instead of
        // throwing.
        Script foundScript = this.devFile.getScriptBasic(script);
        if(foundScript != null)
            isScript = true;
        return isScript;
    }
}
