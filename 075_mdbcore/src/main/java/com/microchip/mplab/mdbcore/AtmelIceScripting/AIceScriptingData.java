package com.microchip.mplab.mdbcore.AtmelIceScripting;

import com.microchip.mplab.mdbcore.RI4Tool.RI4Data;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

/**
 * Data object of the tools that program and debug AVR devices through Atmel-ICE scripts; its
 * communication interface (UPDI, PDI, TPI, ...) is the RI4 data's.
 */
public class AIceScriptingData extends RI4Data {

    /**
     * Adds nothing to RI4Data. RIExceptions from the RI4Data constructor pass straight through to
     * the caller.
     */
    public AIceScriptingData(RIMessagesInterface msgs, Assembly a) throws RIExceptions {
        super(msgs, a);
    }
}
