/*
 * Reuses the ICD4 firmware update flow unchanged, only retargeting its boot and application images
 * to the PICkit Basic hex files once the base constructor has run.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.ICD4Tool.ICD4FirmwareUpdateHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;

/**
 * The FirmwareUpdateHandler for PICkit Basic.  Extends
 * ICD4FirmwareUpdateHandler just to set some tool specific fields.
 *
 */
public class PKBasicFirmwareUpdateHandler extends ICD4FirmwareUpdateHandler {
    public PKBasicFirmwareUpdateHandler(RI4DataInterface RIData, RI4ConnectInterface CI) {
        super(RIData, CI);
        // The jam keys end in a comma, while the plain file names set below do not.
        boot.setFileKeyInJam("pickit_basic_boot.hex,");
        app.setFileKeyInJam("pickit_basic_app.hex,");
        boot.setFileName("pickit_basic_boot.hex");
        app.setFileName("pickit_basic_app.hex");
        // Marks the FPGA and FX3 images as having no firmware type on this tool.
        fpga.setToolHasFwType(false);
        fx3.setToolHasFwType(false);
    }
}
