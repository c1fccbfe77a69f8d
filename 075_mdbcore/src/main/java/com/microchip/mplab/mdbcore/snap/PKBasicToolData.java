/*
 * Configures PK4 tool data for PICkit Basic: its jar, emulation file, firmware prefix, XML tool
 * type and exception handler. It also forces low-voltage programming on whenever tool properties
 * are applied.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.mdbcore.PK4Tool.PK4Data;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Properties;

public class PKBasicToolData extends PK4Data {

    public PKBasicToolData(RIMessagesInterface msgs, Assembly a) throws RIExceptions {
        super(msgs, a);
        ToolDataJarFile = "pkbasicfiles.jar";
        ToolEmuFile = "PKBasicToolImpl.emu";
        FWFilePrefix = "pk_basic";
        xmlToolType = XmlInfo.ToolType.pkbasic;
                ToolJarFile = "pkbasicfiles.jar";
        // Controller errors go through the Snap handler, which rethrows them as major exceptions.
        RI4ExHandler = new SnapControllerExceptionHandler(this);        // special handler for Snap
    }

    @Override
    public void SetToolProperties(Properties Settings) {
        // The base runs first, so the LVP override below wins over whatever it read.
        super.SetToolProperties(Settings);
        UseLVP = true;  // PKBasic always uses LVP, whatever the settings say.
    }
}
