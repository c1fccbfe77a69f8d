/*
 * Boot controller for devices whose bootloader uses the FLIP protocol over DFU. Most RI4 calls are
 * stubs: EstablishCommunincations always succeeds, SetUpdateFirmwareInfo does nothing, and
 * GetFirmwareInfo only reports boot mode with an empty boot version. SendFirmareDownload does the
 * real work, handing the image to an NEDBG firmware updater that runs over the FlipProtocol built
 * in the constructor.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.atmelice.implementations.firmware.FirmwareUpdater;
import com.microchip.mplab.libs.atmelice.implementations.firmware.NEDBGFirmwareUpdater;
import com.microchip.mplab.libs.atmelice.implementations.protocol.flip.FlipProtocol;
import com.microchip.mplab.libs.atmelice.interfaces.DFU;

public class FlipBootController extends BootControllerFacade {
    /**
     * Page size passed to the FlipProtocol instance.
     */
    private static final int SAMD21E18AU_FLIP_PAGESIZE = 64;
    private final FlipProtocol flip;

    public FlipBootController(DFU dfu) {
        log("FlipBootController::FlipBootController");
        // The protocol is created once here and shared by every download made through this
        // controller.
        flip = new FlipProtocol(dfu, SAMD21E18AU_FLIP_PAGESIZE, false);
    }

    @Override
    public boolean EstablishCommunincations(RI4ComInterface com1) throws RI4ControllerException {
        return true;
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        FirmwareInfo info = new FirmwareInfo();
        info.setBoot(true);
        info.setBootVersion(Mk3Version.EMPTY);
        return info;
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {
    }

    @Override
    public void SendFirmareDownload(RI4ConnectInterface.FWUpdateType type, long start, byte[] buf) throws RI4ControllerException {
        log("FlipBootController::SendFirmareDownload entry");
        // Only application (ap) images are accepted. Any other type throws
        // UnsupportedOperationException before anything is sent.
        if (RI4ConnectInterface.FWUpdateType.ap != type) {
            log("FlipBootController::SendFirmareDownload Unknown type " + type);
            throw new BootControllerFacade.UnsupportedOperationException(Bundle.FlipBoot_UnableToUpgradeFirmwareType(type.toString()));
        } else {
            FirmwareUpdater upgrader = new NEDBGFirmwareUpdater(buf, flip);
            try {
                upgrader.update();
            } catch (RI4ControllerException e) {
                log("FlipBootController::SendFirmareDownload exception while updating " + e.getMessage());
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, e.getLocalizedMessage(), e);
            }
        }
        log("FlipBootController::SendFirmareDownload exit");
    }
}
