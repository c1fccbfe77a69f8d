/*
 * Downloads firmware images to a PIC32C-flavor tool, choosing the command sequence by update type.
 * Application and boot images are checked against the fixed start addresses of an ICD4DeviceArm
 * layout before anything is erased or written. FPGA and FX3 images go straight to their
 * programming commands. Every command goes through the controller's current command object, which
 * must be an ICD4Commands.
 */
package com.microchip.mplab.libs.RI4ArmToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.comm.DeviceUsedInDebugger;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4Commands;
import com.microchip.mplab.libs.RI4ToolsController.implementations.ICD4ConnectInterfaceImpl;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

import java.util.logging.Level;

public class ICD4ArmConnectInterfaceImpl extends ICD4ConnectInterfaceImpl {
    /**
     * Fixed memory layout, used here only to validate start addresses.
     */
    private final DeviceUsedInDebugger debuggerDevice;


    public ICD4ArmConnectInterfaceImpl(MainController controller) {
        super(controller);
        debuggerDevice = new ICD4DeviceArm();
    }

    @Override
    public void SendFirmareDownload(RI4ConnectInterface.FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        logger.entering(Level.INFO, "ICD4ConnectInterfaceImpl", String.format("SendFirmareDownload type = %s, address = 0x%x",Type.toString(), StartAddr));
        ICD4Commands commands = (ICD4Commands) controller.getCommands();
        if (Type.equals(RI4ConnectInterface.FWUpdateType.ap)) {
            // For example, a StartAddr of 0x40C000 passes because it is the PFM start; any other
            // value throws before flash is touched.
            if (StartAddr != debuggerDevice.getPFMStart()) {
                throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, "Bad app address");
            }
            // Order matters: flash is erased before the image is written, and the jump to the
            // application comes last.
            commands.eraseFlash(false);
            commands.writePFMAndCheckCRC(Buf);
            commands.jumpToApp();
        } else if (Type.equals(RI4ConnectInterface.FWUpdateType.Boot)) {
            if (StartAddr != debuggerDevice.getBFMStart()) {
                throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, "Bad boot address");
            }
            logger.log(Level.INFO, String.format("Host-intiated pre-erase or post Bootloader re-flashing CRC check is no longer necessary.\n"));
            // A boot image is written without a host-side erase, and the tool is then reset.
            commands.writeBFM(Buf);
            commands.softwareReset();
        } else if (Type.equals(RI4ConnectInterface.FWUpdateType.fpga)) {
            commands.programFpga(Buf);
        } else if (Type.equals(RI4ConnectInterface.FWUpdateType.fx3)) {
            commands.programFX3(Buf);
        }
        // An update type that matches none of the branches reaches here without sending anything.
        logger.exiting(Level.INFO, "ICD4ConnectInterfaceImpl", "SendFirmareDownload");
    }

}
