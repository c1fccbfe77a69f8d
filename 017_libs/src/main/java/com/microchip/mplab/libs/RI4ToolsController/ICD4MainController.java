/*
 * Sets up a controller's command path and exposes firmware info and a self-test through it.
 * setComm builds the USB transport, status checker and ICD4Commands set, then shares the command
 * object with the programmer, debugger and diagnostics interfaces. The other methods use that
 * object, so setComm must run first. runSelfTest turns a command failure into an exception built
 * from the tool's last reported status.
 */
package com.microchip.mplab.libs.RI4ToolsController;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4Commands;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4CommsUsb;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4StatusChecker;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ToolCommUsbInterface;

import java.util.logging.Level;

public class ICD4MainController extends MainController {

    @Override
    public void setComm(RI4ComInterface comInterface) throws RI4ControllerException {
        logger.entering(Level.INFO, "ICD4MainController", "setComm");
        com = comInterface;
        commsUsb = new ICD4CommsUsb(comInterface);
        checker = new ICD4StatusChecker(commsUsb);
        // devFile and toolFile must already be set; the cast holds because commsUsb was just
        // created as an ICD4CommsUsb.
        commands = new ICD4Commands((ICD4CommsUsb) commsUsb, devFile, toolFile);
        programmer.setCommands(commands);
        debugger.setCommands(commands);
        diagnosticsInterface.setoolCommUsbInterface((RI4ToolCommUsbInterface) commsUsb);
        diagnosticsInterface.setCommands(commands);
        diagnosticsInterface.setController(this);
        logger.exiting(Level.INFO, "ICD4MainController", "setComm");
    }

    @Override
    public FirmwareInfo getFirmwareInfo() throws RI4ControllerException {
        logger.entering(Level.INFO, "ICD4MainController", "getFirmwareInfo");
        FirmwareInfo res = new FirmwareInfo();
        ((ICD4Commands) commands).getFirmwareInfo(res);
        // The tool fills in res; the script version and commit ID come from fields held by the
        // controller.
        res.setScriptVer(scriptVer);
        res.setScriptCommitID(scriptCommitID);
        logger.exiting(Level.INFO, "ICD4MainController", "getFirmwareInfo");
        return res;
    }

    @Override
    public int runSelfTest() throws RI4ControllerException {
        logger.entering(Level.INFO, "ICD4MainController", "runSelfTest");
        int res = 0;
        try {
            res = ((ICD4Commands) commands).runSelfTest();
        } catch (RI4ControllerException ex) {
            // report the failure derived from the tool's last status
            CommandResult lastResult = commands.getLastResult();
            // The caught exception is dropped and replaced by one mapped from the last command
            // result, so callers see the tool's reported failure rather than the original
            // exception.
            RI4ControllerException ri4Exception = getProgrammer().getExceptionFromStatus(lastResult);
            throw ri4Exception;
        }
        logger.exiting(Level.INFO, "ICD4MainController", String.format("runSelfTest res=0x%x", res));
        return res;
    }

}
