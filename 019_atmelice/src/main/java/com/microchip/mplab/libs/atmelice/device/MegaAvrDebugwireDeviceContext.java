/*
 * Debugwire MegaAVR context with no behaviour of its own: the constructor hands the ATDF and
 * interface to MegaAvrJtagDeviceContext.
 */
package com.microchip.mplab.libs.atmelice.device;

import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;

/**
 * Device context for debugWire MegaAVR devices.
 */
public class MegaAvrDebugwireDeviceContext extends MegaAvrJtagDeviceContext {

    public MegaAvrDebugwireDeviceContext(AvrToolsDeviceFileType atdf, ProgDbgInterfaceType debugInterface) {
        super(atdf, debugInterface);
    }
}
