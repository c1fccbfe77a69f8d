/*
 * Builds the Snap2 data object for PK4 mode. It keeps SnapToolPK4Data's jar names and tool type,
 * then replaces the firmware prefix, emulation file and exception handler with Snap2 values once
 * that constructor has run.
 */
package com.microchip.mplab.mdbcore.snap2;

import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.snap.SnapControllerExceptionHandler;
import com.microchip.mplab.mdbcore.snap.SnapToolPK4Data;

/**
 * Data class for Snap2.
 */
public class Snap2ToolPK4Data extends SnapToolPK4Data{

    public Snap2ToolPK4Data(RIMessagesInterface msgs, Assembly a) throws RIExceptions {
        super(msgs,a);
        FWFilePrefix = "snap2";
        ToolEmuFile = "Snap2ToolImpl.emu";
        RI4ExHandler = new SnapControllerExceptionHandler(this);
    }

}
