/*
 * Handles firmware upgrade, firmware info and self test for one tool type on top of the shared
 * connect implementation. Requests go through the controller, and its commands object is cast to
 * ICD4Commands for flash, FPGA and FX3 writes. A fixed device description supplies the start
 * addresses that application and boot images must match before anything is written. Entering
 * upgrade mode first asks the controller whether the firmware already reports boot mode.
 */
package com.microchip.mplab.libs.RI4ToolsController.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.comm.DeviceUsedInDebugger;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4Commands;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4Device1;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

import java.util.logging.Level;

/**
 * Connect/reset/update interface for ICD4.
 */

public class ICD4ConnectInterfaceImpl extends RI4ConnectInterfaceImpl {

    /**
     * Accepts the update info and does nothing with it, so calling it has no effect on later
     * downloads.
     */
    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo Info) throws RI4ControllerException {
    }
    /**
     * Supplies the PFM and BFM start addresses that SendFirmareDownload compares incoming images
     * against.
     */
    private final DeviceUsedInDebugger debuggerDevice = new ICD4Device1();
    
    public ICD4ConnectInterfaceImpl(MainController Controller) {
        super(Controller);
    }
    
    @Override public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        logger.entering(Level.INFO, "RI4ConnectInterfaceImpl","EstablishCommunications");
        // Returns whatever the controller reports; no command is sent from this class.
        FirmwareInfo firmwareInfo = controller.getFirmwareInfo();
        logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl","EstablishCommunications");
        return firmwareInfo;
    }

    /**
     * Picks the write sequence by update type. A type matching none of the four branches is only
     * logged on entry and exit.
     */
    @Override public void SendFirmareDownload(RI4ConnectInterface.FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        logger.entering(Level.INFO, "ICD4ConnectInterfaceImpl", String.format("SendFirmareDownload type = %s, address = 0x%x", Type.toString(), StartAddr));
        ICD4Commands commands = (ICD4Commands)controller.getCommands();
        if (Type.equals(RI4ConnectInterface.FWUpdateType.ap)){
            // The application image must start exactly at the PFM start. Any other address throws
            // before the flash is erased, so a bad request leaves the flash untouched.
            if (StartAddr != debuggerDevice.getPFMStart()) {
                throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, "Bad app address");
            }
            // Order matters: erase, then write with CRC check, then jump to the application, so
            // the jump only happens after the write call returns without throwing.
            commands.eraseFlash(false);
            commands.writePFMAndCheckCRC(Buf); 
            commands.jumpToApp();            
        }
        else if (Type.equals(RI4ConnectInterface.FWUpdateType.Boot)) {
            // The boot image must start exactly at the BFM start address, checked before any
            // write.
            if (StartAddr != debuggerDevice.getBFMStart()) {
                throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, "Bad boot address");
            }
            logger.log(Level.INFO, String.format("Host-intiated pre-erase or post Bootloader re-flashing CRC check is no longer necessary.\n"));
            // The boot image is written with no host-side erase or CRC step, and the tool is then
            // reset by software.
            commands.writeBFM(Buf); 
            commands.softwareReset();
            
        } else if (Type.equals(RI4ConnectInterface.FWUpdateType.fpga)){
            // FPGA and FX3 images are handed over as is, with no address check; StartAddr is only
            // logged for these types.
            commands.programFpga(Buf);
        }else if (Type.equals(RI4ConnectInterface.FWUpdateType.fx3)){
            commands.programFX3(Buf);
        }
        logger.exiting(Level.INFO, "ICD4ConnectInterfaceImpl", "SendFirmareDownload");
    }

    @Override public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
        logger.entering(Level.INFO, "ICD4ConnectInterfaceImpl", "EnterFirmwareUpgradeMode");
        FirmwareInfo info = controller.getFirmwareInfo();
        // If the firmware already reports boot mode, this throws AlreadyInUpgradeMode instead of
        // sending the command a second time.
        if (info.getBoot()) {
            throw new RI4ControllerException(RI4EnumExceptions.AlreadyInUpgradeMode);
        }
        ICD4Commands commands = (ICD4Commands)controller.getCommands();
        commands.enterUpgradeMode();
        logger.exiting(Level.INFO, "ICD4ConnectInterfaceImpl", "EnterFirmwareUpgradeMode");
    }
    
    @Override public int RunSelfTest() throws RI4ControllerException {
        logger.entering(Level.INFO, "RI4ConnectInterfaceImpl", "RunSelfTest");
        // The controller's self-test result code is returned unchanged and logged in hex.
        int res = controller.runSelfTest();
        logger.exiting(Level.INFO, "RI4ConnectInterfaceImpl", String.format("RunSelfTest  res = 0x%x", res));
        return res;
    }

}
