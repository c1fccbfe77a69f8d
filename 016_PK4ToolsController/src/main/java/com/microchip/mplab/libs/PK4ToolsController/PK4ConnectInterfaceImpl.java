/*
 * Loads new firmware onto the tool, choosing the steps from the requested update type. The start
 * address is checked against the application or boot region start from the shared debuggerDevice.
 * The actual work is then passed to the controller's command set.
 */
package com.microchip.mplab.libs.PK4ToolsController;

import com.microchip.mplab.libs.RI4ArmToolsController.comm.ICD4ArmConnectInterfaceImpl;
import com.microchip.mplab.libs.RI4ArmToolsController.comm.ICD4DeviceArm;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.comm.DeviceUsedInDebugger;
import com.microchip.mplab.libs.RI4ToolsController.comm.ICD4Commands;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

import java.util.logging.Level;

public class PK4ConnectInterfaceImpl extends ICD4ArmConnectInterfaceImpl {

    /**
     * Supplies the expected start addresses of the application (PFM) and boot (BFM) regions; it is
     * only read, never replaced.
     */
    private final DeviceUsedInDebugger debuggerDevice = new ICD4DeviceArm();

    public PK4ConnectInterfaceImpl(final MainController controller) {
        super(controller);
    }

    @Override
    public void SendFirmareDownload(final RI4ConnectInterface.FWUpdateType Type, final long StartAddr, final byte[] Buf) throws RI4ControllerException {
        logger.entering(Level.INFO, PK4ConnectInterfaceImpl.class.getSimpleName(), 
                                   String.format("SendFirmareDownload type = %s, address = 0x%x", Type.toString(), StartAddr));
        
        final ICD4Commands commands = (ICD4Commands) controller.getCommands();
        // Types are tested in the order ap, Boot, fpga; any other type sends no command, and only
        // the exit is logged.
        if (Type.equals(RI4ConnectInterface.FWUpdateType.ap)) {
            // The address must match exactly; any other value is rejected before flash is touched.
            if( StartAddr != debuggerDevice.getPFMStart() ) {
              throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, "Bad app address");
            }
            // Erasing comes first, so the new image is written into cleared application flash.
            commands.eraseFlash(false);
            commands.writePFMAndCheckCRC(Buf);
            // The jump runs only if the write and CRC check did not throw; command exceptions
            // propagate, skipping the exit log.
            commands.jumpToApp();
        } else if (Type.equals(RI4ConnectInterface.FWUpdateType.Boot)) {
          if( StartAddr != debuggerDevice.getBFMStart() ) {
            throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, "Bad boot address");
          }
          logger.log(Level.INFO, String.format("Host-intiated pre-erase or post Bootloader re-flashing CRC check is no longer necessary.\n"));
          // The boot image is written with no host-side erase or CRC step, and then the tool is
          // reset.
          commands.writeBFM(Buf);
          commands.softwareReset();
        } else if (Type.equals(RI4ConnectInterface.FWUpdateType.fpga)) {
          // FPGA updates are always rejected for this tool.
          throw new RI4ControllerException(RI4EnumExceptions.UninmplementedOperation, "Incorrectly attempting to update FPGA when using PK4.");
        }
        logger.exiting(Level.INFO, PK4ConnectInterfaceImpl.class.getSimpleName(),"SendFirmareDownload");
    }
}
