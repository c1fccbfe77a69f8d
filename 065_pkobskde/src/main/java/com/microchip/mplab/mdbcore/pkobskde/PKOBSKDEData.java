/*
 * Device data for this tool that keeps the superclass behaviour and adds one rule when tool
 * properties are applied.
 */
package com.microchip.mplab.mdbcore.pkobskde;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.PICKit3Tool.PICkit3Data;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Properties;

public class PKOBSKDEData extends PICkit3Data {

    public PKOBSKDEData(String DevName, RIMessagesInterface Msgs, Assembly Assy) {
        super(DevName, Msgs, Assy);
    }
    
    public void SetToolProperties(Properties Props) {
        // The superclass runs first, so any UseLVP value it derives from the properties is
        // overridden below; the test matches the one that sets programoptions.mustuselvp in
        // PKOBSKDERunTimeProperties.
        super.SetToolProperties(Props);

        ConfigBitsCheckerInterface CfgChkr = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);
        if ( (CfgChkr != null) && CfgChkr.HasField(103) && (ExPIC.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh) ) {
            // enhanced midrange devices with the LVP config field always use LVP
            UseLVP = true;
        }
    }

}
