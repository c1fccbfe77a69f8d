/*
 * Main controller for the scripting style that puts the Atmel-ICE transport and command set in
 * place once a communication channel is supplied. setComm wraps the raw channel in AtmelIceCommUsb
 * and builds AtmelIceCommands on top of it. It then hands that one command object to the
 * programmer, the debugger and diagnostics, so all of them send through the same DAP-framed path.
 */
package com.microchip.mplab.libs.AtmelIceToolsController;

import com.microchip.mplab.libs.AtmelIceToolsController.comm.AtmelIceCommUsb;
import com.microchip.mplab.libs.AtmelIceToolsController.comm.AtmelIceCommands;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ToolCommUsbInterface;

import java.util.logging.Level;

public class AtmelIceMainController extends MainController {

    public AtmelIceMainController() {
        super();
    }

    @Override
    public void setComm(RI4ComInterface Usb) throws RI4ControllerException {

        logger.entering(Level.INFO, "AtmelIceMainController", "setComm");

        // Order matters here: commsUsb must wrap the new channel before the commands are built
        // from it, and the commands must exist before they are shared out.
        com = Usb;

        // Set the commUsb interface to the AtmelIce one
        commsUsb = new AtmelIceCommUsb(com);

        // Set the commands interface so we can use Atmel-Ice's firmware commands
        commands = new AtmelIceCommands((AtmelIceCommUsb) commsUsb, devFile, toolFile);
        // The same commands object goes to the programmer, the debugger and diagnostics; replacing
        // it later would need the same calls again.
        programmer.setCommands(commands);
        debugger.setCommands(commands);

        diagnosticsInterface.setoolCommUsbInterface((RI4ToolCommUsbInterface) commsUsb);
        diagnosticsInterface.setCommands(commands);
        diagnosticsInterface.setController(this);

        logger.exiting(Level.INFO, "AtmelIceMainController", "setComm");
    }

    @Override
    public FirmwareInfo getFirmwareInfo() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int runSelfTest() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
