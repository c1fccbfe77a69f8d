/*
 * Builds device inputs in code and checks two things: an ARM context made from null arguments is
 * two zero bytes, and a memory segment covers addresses from its start up to, but not including,
 * start plus size.
 */
package com.microchip.mplab.libs.atmelice.device;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceNameType;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceType;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.DeviceType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentType;
import org.junit.jupiter.api.Test;

class DeviceContextTest {

    @Test
    void armContextIsTwoZeroBytes() {
        assertArrayEquals(new byte[2], new ArmDeviceContext(null, null).getDeviceContext());
    }

    @Test
    void segmentEndsBeforeStartPlusSize() {
        MemorySegmentType boot = new MemorySegmentType();
        boot.setName("BOOT_SECTION");
        boot.setStart("0x1000");
        boot.setSize("0x100");
        // The segment goes into a PROG space of the file's only device, and the query below names
        // that same space and segment.
        AddressSpaceType prog = new AddressSpaceType();
        prog.setName(AddressSpaceNameType.PROG);
        prog.getMemorySegment().add(boot);
        DeviceType device = new DeviceType();
        device.setAddressSpaces(new DeviceType.AddressSpaces());
        device.getAddressSpaces().getAddressSpace().add(prog);
        AvrToolsDeviceFileType atdf = new AvrToolsDeviceFileType();
        atdf.setDevices(new AvrToolsDeviceFileType.Devices());
        atdf.getDevices().getDevice().add(device);

        DeviceQuery query = new DeviceQuery(atdf);
        // Start 0x1000 plus size 0x100 is 0x1100, so 0x10FF is the last address inside the segment
        // and 0x1100 is the first one outside it.
        assertTrue(query.checkIsInMemorySegment(0x10FF, AddressSpaceNameType.PROG, "BOOT_SECTION"));
        assertFalse(query.checkIsInMemorySegment(0x1100, AddressSpaceNameType.PROG, "BOOT_SECTION"));
    }
}
