/*
 * A device context for the architectures the factory maps here (CORTEX-M0PLUS, CORTEX-M7 and
 * pic16); nothing is read from the ATDF, so every such device reports the same two zero bytes.
 */
package com.microchip.mplab.libs.atmelice.device;

import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ArmDeviceContext extends DeviceContext {

    public ArmDeviceContext(AvrToolsDeviceFileType atdf, ProgDbgInterfaceType debugInterface) {
        super(atdf, debugInterface);
    }
    
    @Override
    public byte[] getDeviceContext() {
        // The buffer holds two zero bytes.
        return ByteBuffer.allocate(2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0)
                .array();
    }
}
