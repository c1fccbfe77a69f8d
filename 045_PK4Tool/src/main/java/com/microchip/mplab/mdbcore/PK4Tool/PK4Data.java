/*
 * Points the inherited RI4Data file settings at PICkit 4 resources after the superclass
 * constructor has run; ToolDataJarFile and ToolJarFile name the same jar, while FWFilePrefix,
 * xmlToolType and ToolEmuFile carry PK4 values.
 */
package com.microchip.mplab.mdbcore.PK4Tool;

import com.microchip.mplab.mdbcore.RI4Tool.RI4Data;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class PK4Data extends RI4Data {
    public PK4Data(RIMessagesInterface msgs, Assembly a) throws RIExceptions {
        super(msgs,a);
        ToolDataJarFile = "pk4files.jar";
        ToolXMLFile = "pk4.pk4";
        FWFilePrefix = "PK4FW";
        xmlToolType = XmlInfo.ToolType.pk4;
        ToolJarFile = "pk4files.jar";
        ToolEmuFile = "Pk4HybridTooImpl.emu";
    }
}
