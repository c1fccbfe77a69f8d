/*
 * Updates tool firmware through a bootloader that speaks a mega DFU protocol.
 * EstablishCommunincations signs on, erases the device and blank-checks application flash from
 * 0x0000 to 0x6FFF. GetFirmwareInfo reads the bootloader version and stores a required image id
 * from EEPROM byte 0xFE. SendFirmareDownload compares that stored id with the requested one, then
 * programs page by page, reads every page back to compare it, and finally jumps to address 0 and
 * resets. The image id is kept in a field, so GetFirmwareInfo should run before
 * SendFirmareDownload.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands;
import com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuConfiguration;
import com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuProtocol;
import com.microchip.mplab.libs.atmelice.interfaces.DFU;
import com.microchip.mplab.libs.atmelice.utilities.ArrayUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class MegaDFUBootController extends BootControllerFacade
{
    private final MegaDfuProtocol megaDfu;
    private static final short FIRE_ADDRESS = 0x00fe;
    private static final short APPLICATION_START_ADDRESS = 0x0000;
    /**
     * This end address is inclusive. Page start addresses above it are rejected.
     */
    private static final short APPLICATION_END_ADDRESS = 0x6FFF;
    /**
     * This value narrows to byte -1, which matches the field's initial value.
     */
    private static final int DEFAULT_FIRMWARE_ID = 255;

    private Optional<UpdateFirmwareInfo> updateInfo = Optional.empty();
    /**
     * Holds -1 until GetFirmwareInfo reads the EEPROM.
     */
    private byte firmwareImageRequirementEnumerator = -1;

    public MegaDFUBootController(DFU dfu)
    {
	megaDfu = new MegaDfuProtocol(dfu);
    }

    @Override
    public boolean EstablishCommunincations(RI4ComInterface com) throws RI4ControllerException
    {
	log("MegaDFUBootController::EstablishCommunincations entry");
	try
	{
	    megaDfu.signOn();
	    log("MegaDFUBootController::EstablishCommunincations erase follows");
	    // The erase happens here, before any download, so the application is gone even if no
	    // firmware is sent afterwards.
	    megaDfu.erase();
	    log("MegaDFUBootController::EstablishCommunincations blankcheck follow");
	    megaDfu.blankCheck(APPLICATION_START_ADDRESS, APPLICATION_END_ADDRESS);
	}
	catch (MegaDfuProtocol.MegaDfuException e)
	{
	    log("MegaDFUBootController::EstablishCommunincations exception: " + e.getMessage());
	    // Only MegaDfuException is wrapped. Other runtime failures pass through unchanged.
	    throw new RI4ControllerException(RI4EnumExceptions.CouldNotUpgrade,
					     Bundle.MegaDfu_FailedToEnterAndErase(e.getMessage()),
					     e);
	}
	log("MegaDFUBootController::EstablishCommunincations exit");
	return true;
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException
    {
	log("MegaDFUBootController::GetFirmwareInfo entry");

	VersionDesc bootVersion = readBootVersion();
	log("MegaDFUBootController::GetFirmwareInfo " + bootVersion);
	firmwareImageRequirementEnumerator = readFireRegister();
	log("MegaDFUBootController::GetFirmwareInfo fire reg " + firmwareImageRequirementEnumerator);

	FirmwareInfo firmwareInfo = createFirmwareInfo(bootVersion);
	log("MegaDFUBootController::GetFirmwareInfo exit");

	return firmwareInfo;
    }

    private FirmwareInfo createFirmwareInfo(VersionDesc bootVersion)
    {
	FirmwareInfo info = new FirmwareInfo();
	info.setBoot(true);
	info.setImageID(firmwareImageRequirementEnumerator);
	info.setBootVersion(bootVersion);
	return info;
    }

    private VersionDesc readBootVersion()
    {
	log("MegaDFUBootController::readBootVersion entry");
	MegaDfuConfiguration configuration = megaDfu.readConfiguration();
	log("MegaDFUBootController::readBootVersion read " + configuration);
	VersionDesc version = createBootVersion(configuration);
	log("MegaDFUBootController::readBootVersion exit");
	return version;
    }

    private byte readFireRegister()
    {
	log("MegaDFUBootController::readFireRegister, entry");

	// Reads 512 EEPROM bytes from offset 0. The id is then taken from index 0xFE, which is 254.
	byte[] eeprom = megaDfu.displayData(MegaDfuCommands.DisplayDataType.EEPROM, (short)0, (short)512);
	byte fireRegister = eeprom[FIRE_ADDRESS];

	log("MegaDFUBootController::readFireRegister, exit, fire register " + fireRegister);
	return fireRegister;
    }

    private static VersionDesc createBootVersion(MegaDfuConfiguration configuration)
    {
	return new VersionDesc(configuration.bootloaderVersion, configuration.deviceBootId1, configuration.deviceBootId2);
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException
    {
	// Passing null resets the info to empty, so the default id 255 is used.
	updateInfo = Optional.ofNullable(info);
    }

    @Override
    public void SendFirmareDownload(RI4ConnectInterface.FWUpdateType type, long startAddress, byte[] data) throws RI4ControllerException
    {
	log("MegaDFUBootController::SendFirmareDownload entry");

	verifyFirmwareInfo(type);

	//split into pages
	List<byte[]> pages = ArrayUtilities.chunk(data, megaDfu.pageSize());

	//program
	program(startAddress, pages);

	//verify
	verify(startAddress, pages);

	//reboot
	reboot();
	log("MegaDFUBootController::SendFirmareDownload exit");
    }

    private void verifyFirmwareInfo(RI4ConnectInterface.FWUpdateType type)
    {
	log("MegaDFUBootController::verifyFirmwareInfo entry");

	if (type != RI4ConnectInterface.FWUpdateType.ap)
	{
	    log("MegaDFUBootController::verifyFirmwareInfo exception: FlipBoot_UnableToUpgradeFirmwareType");
	    throw new UnsupportedOperationException(Bundle.FlipBoot_UnableToUpgradeFirmwareType(type.toString()));
	}

	// The id is narrowed to a byte before comparing. With no update info, 255 becomes -1, which
	// also matches the field when GetFirmwareInfo was never called.
	byte requestedFirmwareId = (byte)(int)updateInfo.map(UpdateFirmwareInfo::getUpdateId).orElse(DEFAULT_FIRMWARE_ID);

	if (requestedFirmwareId != firmwareImageRequirementEnumerator)
	{
	    log(String.format("MegaDFUBootController::verifyFirmwareInfo requestedFirmwareId mismatch %d, %d",
		    requestedFirmwareId, firmwareImageRequirementEnumerator));
	    throw new UnsupportedOperationException(
		    Bundle.MegaDfu_FirmwareIdWrong(requestedFirmwareId, firmwareImageRequirementEnumerator));
	}
	log("MegaDFUBootController::verifyFirmwareInfo exit");

    }

    private void reboot()
    {
	log("MegaDFUBootController::reboot entry");
	// If the device reboots before the reply arrives, the call throws a RuntimeException. That
	// exception is logged and ignored, so the download still completes normally.
	try
	{
	    megaDfu.jump((short)0x0000);
	    megaDfu.reset();
	}
	catch (RuntimeException e)
	{
	    //avr appears to have rebooted before usb controller could get back on line
	    log("MegaDFUBootController::reboot runtimeexception (expected) " + e.getMessage());
	}
	log("MegaDFUBootController::reboot exit");
    }

    private void program(long startAddress, List<byte[]> pages)
    {
	log("MegaDFUBootController::program entry");
	// Each page covers address to address + length - 1, then the address moves on. With 128-byte
	// pages from 0, the first page is 0 to 127 and the next starts at 128.
	long address = startAddress;
	for (byte[] page : pages)
	{
	    verifyAddress(address);
	    // verifyAddress caps the start address at 0x6FFF, so it fits the short cast without
	    // change.
	    megaDfu.progStart(MegaDfuCommands.ProgStartMemory.FLASH, (short)address, (short)(address + page.length - 1), page);
	    address += page.length;
	}
	log("MegaDFUBootController::program exit");
    }

    private void verify(long startAddress, List<byte[]> pages)
    {
	log("MegaDFUBootController::verify entry");

	long address = startAddress;
	for (byte[] page : pages)
	{
	    verifyAddress(address);
	    byte[] data = megaDfu.displayData(MegaDfuCommands.ProgStartMemory.FLASH,
		    (short)address,
		    (short)(address + page.length - 1));
	    // Arrays.equals also fails when the read-back length differs from the page length.
	    verifyPage(address, data, page);
	    address += page.length;
	}

	log("MegaDFUBootController::verify exit");

    }

    private void verifyPage(long address, byte[] data, byte[] page)
    {
	if (!Arrays.equals(data, page))
	{
	    log("MegaDFUBootController::verifyPage excecption, data and page are not equal");
	    throw new IllegalStateException(
		    Bundle.MegaDfu_FailedToVerifyPage(address));
	}
    }

    /**
     * Checks only the page start address. For example, 0x7000 passes the 16-bit check but is
     * rejected as beyond the application end.
     */
    private void verifyAddress(long address)
    {
	if(address > 0xffffL)
	{
	    log(String.format("MegaDFUBootController::verifyAddress address is too large 0x%x", address));
	    throw new IllegalArgumentException(Bundle.MegaDfu_AddressOutsideShort(address));
	}
	if(address > APPLICATION_END_ADDRESS)
	{
	    log(String.format("MegaDFUBootController::verifyAddress address is larger than app end 0x%x", address));
	    throw new IllegalArgumentException(Bundle.MegaDfu_AddressOutsideApplicationRange(address, APPLICATION_START_ADDRESS, APPLICATION_END_ADDRESS));
	}
    }
}
