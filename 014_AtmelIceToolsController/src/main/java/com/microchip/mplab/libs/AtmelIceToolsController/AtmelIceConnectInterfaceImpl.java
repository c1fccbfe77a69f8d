/*
 * Connect interface for the scripting tool style, built on the shared controller passed to the
 * constructor. It reads firmware information by taking the controller's command set as
 * AtmelIceCommands and letting it fill a new FirmwareInfo, which is then returned to the caller.
 */
package com.microchip.mplab.libs.AtmelIceToolsController;

import com.microchip.mplab.libs.AtmelIceToolsController.comm.AtmelIceCommands;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.implementations.RI4ConnectInterfaceImpl;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

import java.util.logging.Level;

public class AtmelIceConnectInterfaceImpl extends RI4ConnectInterfaceImpl {

    /**
     * The provider creates a new instance of this class on every connect-interface request in the
     * SCRIPTING style.
     */
    public AtmelIceConnectInterfaceImpl(MainController cntrl) {
        super(cntrl);
    }

    @Override
    public void SendFirmareDownload(RI4ConnectInterface.FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        logger.entering(Level.INFO, "RI4ConnectInterfaceImpl", "EstablishCommunications");

        // The cast needs the controller's commands to be an AtmelIceCommands, which
        // AtmelIceMainController.setComm installs; any other command set makes this throw
        // ClassCastException.
        AtmelIceCommands commands = (AtmelIceCommands)controller.getCommands();
        byte[] commandInfo = new byte[] {0, 1};
        FirmwareInfo fwInfo = new FirmwareInfo();
        // The object is filled in place rather than returned, so the caller gets whatever
        // getFirmwareInfo stored into fwInfo.
        commands.getFirmwareInfo(fwInfo);

        logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl", "EstablishCommunications");
        return fwInfo;
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo InfoToSet) throws RI4ControllerException {

    }

}
