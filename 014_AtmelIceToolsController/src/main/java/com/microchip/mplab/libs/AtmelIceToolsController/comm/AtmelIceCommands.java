/*
 * Atmel-ICE command set layered over the shared Commands base, built from the AtmelIceCommUsb
 * transport plus the device and tool files. The firmware-info request sends the two bytes 0 and 1
 * and asks execCommand for a 6-byte reply with a timeout of 10000.
 */
package com.microchip.mplab.libs.AtmelIceToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.scriptcode.interfaces.DeviceFile;

public class AtmelIceCommands extends Commands {

    public AtmelIceCommands(AtmelIceCommUsb comm, DeviceFile devFile, DeviceFile toolFIle) {
        super(comm, devFile, toolFIle);
    }

    public void getFirmwareInfo(FirmwareInfo fwInfo) throws RI4ControllerException {

        byte[] command = new byte[] { 0, 1 };
        byte[] response = com.execCommand(command, 6, 10000);
        System.out.println("");
    }
}
