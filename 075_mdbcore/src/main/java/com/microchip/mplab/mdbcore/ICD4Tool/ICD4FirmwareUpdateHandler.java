package com.microchip.mplab.mdbcore.ICD4Tool;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.FirmwareUpdateHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;

/**
 * Firmware update handler of the ICD 4 generation: the RI4 update flow; tools built on it set
 * their own file names and firmware parts.
 */
public class ICD4FirmwareUpdateHandler extends FirmwareUpdateHandler {

    /**
     * Adds nothing to FirmwareUpdateHandler. It exists as the ICD 4 type that
     * ICD4ConnectionHandler creates.
     */
    public ICD4FirmwareUpdateHandler(RI4DataInterface RIData, RI4ConnectInterface CI) {
        super(RIData, CI);
    }
}
