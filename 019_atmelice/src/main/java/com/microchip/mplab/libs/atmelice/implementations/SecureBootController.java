/*
 * Drives a tool's secure bootloader to read its version and to update its application firmware
 * over a HID boot transport. EstablishCommunincations must run first: it accepts only an
 * AIceNativeComInterface and builds a HidBootTransport wrapped in a Mk3SecureBootloaderProtocol,
 * which the later calls depend on. SetUpdateFirmwareInfo must also run before a download, because
 * SendFirmareDownload passes that info's license, the image and the protocol to a
 * HidBootloaderFirmwareUpdater, which the inherited update method then runs. GetFirmwareInfo asks
 * the protocol for the bootloader version and reports it as boot-mode firmware info.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.atmelice.implementations.firmware.FirmwareUpdater;
import com.microchip.mplab.libs.atmelice.implementations.firmware.HidBootloaderFirmwareUpdater;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3SecureBootloaderProtocol;
import com.microchip.mplab.libs.atmelice.implementations.transport.HidBootTransport;
import com.microchip.mplab.libs.atmelice.interfaces.AIceNativeComInterface;

public class SecureBootController extends BootControllerFacade {

   /**
    * Null until EstablishCommunincations builds the protocol stack; while null,
    * SendFirmareDownload throws NotInBootMode and GetFirmwareInfo returns null.
    */
   private Mk3SecureBootloaderProtocol bootProtocol;
   /**
    * Set only through SetUpdateFirmwareInfo; SendFirmareDownload reads the license from it.
    */
   private UpdateFirmwareInfo          updateInfo;
   private AIceNativeComInterface      comInterface;

   /**
    * Only stores the interface; no protocol is built here, so bootProtocol stays null until
    * EstablishCommunincations runs.
    */
   public SecureBootController(AIceNativeComInterface com) {
      comInterface = com;
   }

   @Override
   public boolean EstablishCommunincations(RI4ComInterface com) throws RI4ControllerException {
      log("SecureBootController::EstablishCommunincations entry");
      if (com instanceof AIceNativeComInterface) {
         comInterface = (AIceNativeComInterface) com;
         // Replaces any earlier protocol stack with a new one over the given interface.
         createProtocolStack(comInterface);
         log("SecureBootController::EstablishCommunincations exit");
         return true;
      }
      log("SecureBootController::EstablishCommunincations exception: Wrong communication interface when creating DAP");
      // Any other interface type gets an unchecked IllegalArgumentException rather than an
      // RI4ControllerException, and the stored interface and protocol are left unchanged.
      throw new IllegalArgumentException("Wrong communication interface when creating DAP");
   }

   @Override
   public void SendFirmareDownload(RI4ConnectInterface.FWUpdateType type, long startAddress, byte[] data) throws RI4ControllerException {
      log("SecureBootController::SendFirmareDownload entry");
      if (bootProtocol == null) {
         log("SecureBootController::SendFirmareDownload exception: bootProtocol is null");
         throw new RI4ControllerException(RI4EnumExceptions.NotInBootMode);
      }
      if (updateInfo == null) {
         log("SecureBootController::SendFirmareDownload exception: updateInfo is null");
         throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.NoFirmwareInformationAvailable());
      }
      // Only the application image type is accepted; any other update type fails with FatalError
      // before anything is sent.
      if (!type.equals(RI4ConnectInterface.FWUpdateType.ap)) {
         log("SecureBootController::SendFirmareDownload exception: expected app");
         throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.UnsupportedFirmwareType());
      }
      FirmwareUpdater firmwareUpdater = new HidBootloaderFirmwareUpdater(data, bootProtocol, updateInfo.getLicense());
      update(firmwareUpdater);
      log("SecureBootController::SendFirmareDownload exit");
   }

   @Override
   public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
      log("SecureBootController::GetFirmwareInfo entry");
      if (bootProtocol == null) {
         // Returns null rather than throwing, so callers must handle the not-yet-connected case.
         return null;
      }
      Mk3SecureBootloaderProtocol.Version bootVersion = bootProtocol.getVersion();
      FirmwareInfo firmwareInfo = createFirmwareInfo(bootVersion);
      log("SecureBootController::GetFirmwareInfo exit");
      return firmwareInfo;
   }

   private FirmwareInfo createFirmwareInfo(Mk3SecureBootloaderProtocol.Version bootVersion) {
      FirmwareInfo firmwareInfo = new FirmwareInfo();

      firmwareInfo.setBootVersion(bootVersion.toVersionDesc());
      // Only the boot version and the boot flag are filled in; the result marks the tool as
      // running its bootloader.
      firmwareInfo.setBoot(true);
      return firmwareInfo;
   }

   private void createProtocolStack(AIceNativeComInterface com) {
      log("SecureBootController::createProtocolStack entry");
      HidBootTransport bootTransport = new HidBootTransport(com);
      bootProtocol = new Mk3SecureBootloaderProtocol(bootTransport);
      log("SecureBootController::createProtocolStack exit");
   }

   @Override
   public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {
      // No check is made, so passing null makes a later download fail with FatalError.
      updateInfo = info;
   }
}
