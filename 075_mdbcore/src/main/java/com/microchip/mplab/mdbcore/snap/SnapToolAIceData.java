/*
 * Configures hybrid AIce tool data for MPLAB SNAP: its jar and emulation files, firmware prefix,
 * XML tool type and the Snap controller exception handler.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridAIceData;

/**
 * An AIceScripting data for Snap.
 *
 */
public class SnapToolAIceData extends pk4hybridAIceData {

    public SnapToolAIceData(RIMessagesInterface msgs, Assembly a) throws RIExceptions {
        super(msgs, a);
        ToolDataJarFile = "snapfiles.jar";
        FWFilePrefix = "snap";
        ToolJarFile = "snapfiles.jar";
        // The XML tool type is pk4 even in this AIce data class.
        xmlToolType = XmlInfo.ToolType.pk4;
        ToolEmuFile = "SnapToolImpl.emu";
        // The handler is built with this data object, from which it reads its messages and com
        // interface.
        RI4ExHandler = new SnapControllerExceptionHandler(this);
    }
}
