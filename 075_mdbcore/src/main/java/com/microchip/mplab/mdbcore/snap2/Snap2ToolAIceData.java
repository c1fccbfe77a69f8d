/*
 * Builds the Snap2 data object for AIce mode. After SnapToolAIceData's constructor runs, it
 * switches the firmware prefix and emulation file to Snap2 values and installs a Snap exception
 * handler bound to this object.
 */
package com.microchip.mplab.mdbcore.snap2;

import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.snap.SnapControllerExceptionHandler;
import com.microchip.mplab.mdbcore.snap.SnapToolAIceData;

public class Snap2ToolAIceData extends SnapToolAIceData{

        public Snap2ToolAIceData(RIMessagesInterface msgs, Assembly a) throws RIExceptions {
        super(msgs,a);
        FWFilePrefix = "snap2";
        ToolEmuFile = "Snap2ToolImpl.emu";
        RI4ExHandler = new SnapControllerExceptionHandler(this);
    }

}
