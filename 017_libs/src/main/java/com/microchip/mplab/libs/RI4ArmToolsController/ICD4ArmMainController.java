/*
 * Connects a PIC32C-flavor controller to a tool and reads its firmware info. setComm builds the
 * USB transport, status checker and an ICD4ArmCommands set. It shares that one command object with
 * the programmer, debugger, programmer-to-go and diagnostics interfaces, so it must run before any
 * of them, or getFirmwareInfo, issue commands.
 */
package com.microchip.mplab.libs.RI4ArmToolsController;

import com.microchip.mplab.libs.RI4ArmToolsController.comm.ICD4ArmCommands;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.ICD4MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4Commands;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4CommsUsb;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4StatusChecker;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ToolCommUsbInterface;

import java.util.logging.Level;

public class ICD4ArmMainController extends ICD4MainController {

    @Override
    public void setComm(RI4ComInterface comInterface) throws RI4ControllerException {
        logger.entering(Level.INFO, "ICD4MainController", "setComm");
        com = comInterface;
        commsUsb = new ICD4CommsUsb(comInterface);
        checker = new ICD4StatusChecker(commsUsb);
        // Built from devFile and toolFile, so those fields must already be set; the cast holds
        // because commsUsb was just created as an ICD4CommsUsb.
        commands = new ICD4ArmCommands((ICD4CommsUsb) commsUsb, devFile, toolFile);
        programmer.setCommands(commands);
        debugger.setCommands(commands);
        // Unlike the base ICD4MainController, this subclass also passes the command set to the
        // programmer-to-go interface.
        programmerToGoInterface.setCommands(commands);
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
        // The tool fills in res; the script version and commit ID come from controller fields
        // instead.
        res.setScriptVer(scriptVer);
        res.setScriptCommitID(scriptCommitID);
        logger.exiting(Level.INFO, "ICD4MainController", "getFirmwareInfo");
        return res;
    }

}
