/*
 * Maps the tool controller's transfer descriptions to the memory kinds this library uses, with
 * NONE for anything unmapped. The generic transfer type is mapped first. On an AVR8_XMEGA device,
 * a start address inside the BOOT_SECTION of program space then replaces it with BOOT. For AVR
 * config transfers, a FUSE result is then refined by the config bit type. That last step is the
 * only way to get LOCK, because the generic switch never returns it.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.AVRConfigTransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceNameType;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;

public enum MemoryType
{
    FLASH,
    FUSE,
    LOCK,
    EEPROM,
    DATA,
    USER_SIGNATURE,
    SIGNATURE,
    CALIBRATION,
    BOOT, //Explicit added because ATMEL xmega BOOT section isn't really another address space
    NONE;

    private static MemoryType from(MemoryTypes.Type t)
    {
	switch (t)
	{
	    case Cfg:
		return FUSE;
	    case Calibration:
		return CALIBRATION;
	    case FlashData:
	    case Pgm:
		return FLASH;
	    case EEData:
	    case DataFlash:
		return EEPROM;
	    case Periph:
	    case FileRegs:
		return DATA;
	    case UserID:
		return USER_SIGNATURE;
	    case DevID:
		return SIGNATURE;
	    case BootFlash:
		return BOOT;
	    default:
		return NONE;
	}
    }

    public static MemoryType from(AVRConfigTransferInfo transfer, AvrToolsDeviceFileType atdf)
    {
	// The cast selects the TransferInfo overload. Without it, overload resolution picks this more
	// specific method again and recurses forever.
	MemoryType type = MemoryType.from((TransferInfo)transfer, atdf);

	// FUSE or LOCK is replaced by the config bit type. A type that is neither FUSE nor LOCK gives
	// NONE.
	if (isConfig(type))
	{
	    type = MemoryType.from(transfer.getConfigBitType());
	}
	return type;
    }

    private static boolean isConfig(MemoryType type)
    {
	return type.equals(FUSE) || type.equals(LOCK);
    }

    public static MemoryType from(TransferInfo transfer, AvrToolsDeviceFileType atdf)
    {
	MemoryType type = MemoryType.from(transfer.Type);
	// The BOOT override applies to any transfer type whose start address falls in the boot
	// section.
	if (isInXmegaBootSection(transfer, atdf))
	{
	    type = BOOT;
	}

	return type;
    }

    private static MemoryType from(AVRConfigTransferInfo.ConfigBitType type)
    {
	switch (type)
	{
	    case FUSE:
		return FUSE;
	    case LOCK:
		return LOCK;
	    default:
		return NONE;
	}
    }

    private static boolean isInXmegaBootSection(TransferInfo transfer, AvrToolsDeviceFileType atdf)
    {
	// A new DeviceQuery is built from the device file on every call.
	DeviceQuery query = new DeviceQuery(atdf);
	boolean isXMega = query.checkDeviceArchitecture("AVR8_XMEGA");
	boolean isInBootSection = query.checkIsInMemorySegment(transfer.StartAddr, AddressSpaceNameType.PROG, "BOOT_SECTION");
	return isXMega && isInBootSection;
    }

}
