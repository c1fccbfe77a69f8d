package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.AVRConfigTransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.MemoryHelper;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceNameType;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentType;

import java.util.Optional;

/**
 * Address and buffer helpers for AVR memory transfers, built on the device information given to
 * the base class.
 */
public class AvrMemoryHelper extends MemoryHelper
{
    public AvrMemoryHelper( DeviceInfo devInfo )
    {
        super( devInfo );
    }

    public AVRConfigTransferInfo createTransfer(
            long start,
            int len,
            MemoryTypes.Type type,
            AVRConfigTransferInfo.ConfigBitType configBitType )
            throws RI4ControllerException
    {
        byte[] buf = new byte[ len ];
        // The end address is inclusive, hence the minus one; the address span depends on the
        // memory type rather than directly on the byte count.
        long endAddress = start + bufferSizeToAddres( len, type ) - 1;

        return new AVRConfigTransferInfo( start, endAddress, type, configBitType, buf );
    }

    /**
     * Transforms an absolute address into a relative version
     *
     * - Requires the ATDF file in case the AVR architecture is XMEGA and
     *   the address points to the "BOOT_SECTION" segment.
     * - The absolute address will be unchanged for AVR architectures other than XMEGA
     *
     * @param address An absolute address
     * @param atdf Device file
     *
     * @return returns relative address for XMEGA, address unchanged for other architectures
     */
    public long addressToRelative(long address, AvrToolsDeviceFileType atdf)
    {
        long offset = 0;

        DeviceQuery query = new DeviceQuery( atdf );

        // Only XMEGA devices are rebased; every other architecture leaves the offset at zero.
        boolean isXMega = query.checkDeviceArchitecture( "AVR8_XMEGA" );

        if (isXMega) {
            Optional<MemorySegmentType> segmentWithAddress = query.getMemorySegmentIfContainsAddress( address, AddressSpaceNameType.PROG, "BOOT_SECTION" );

            // The segment start is a string in the device file and is parsed with Long.decode, so
            // hex with a 0x prefix is accepted; an address outside BOOT_SECTION keeps offset zero.
            offset = segmentWithAddress.map(segment -> Long.decode( segment.getStart() ) ).orElse( offset );
        }

        return address - offset;
    }
}
