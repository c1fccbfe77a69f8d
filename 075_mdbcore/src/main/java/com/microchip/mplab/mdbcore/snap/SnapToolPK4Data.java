/*
 * Sets the Snap resource names, firmware prefix, XML tool type and controller exception handler on
 * a PK4Data object. These assignments run after the super constructor, so they replace whatever
 * values PK4Data gave these fields.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.mdbcore.PK4Tool.PK4Data;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

/**
 * Data class for PK4.
 */
public class SnapToolPK4Data extends PK4Data{

    public SnapToolPK4Data(RIMessagesInterface msgs, Assembly a) throws RIExceptions {
        super(msgs,a);
        ToolDataJarFile = "snapfiles.jar";
        ToolEmuFile = "SnapToolImpl.emu";
        FWFilePrefix = "snap";
        xmlToolType = XmlInfo.ToolType.pk4;
        ToolJarFile = "snapfiles.jar";
        RI4ExHandler = new SnapControllerExceptionHandler(this);
    }

}
