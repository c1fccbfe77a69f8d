package com.microchip.mplab.mdbcore.pk4hybrid;

import com.microchip.mplab.mdbcore.AtmelIceScripting.AIceScriptingData;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

/**
 * AIce scripting data of a hybrid tool in EDBG mode; it also knows the platform tool id it runs
 * as.
 */
public class pk4hybridAIceData extends AIceScriptingData {

    protected String toolID;

    public pk4hybridAIceData(RIMessagesInterface msgs, Assembly a) throws RIExceptions {
        super(msgs, a);
    }

    /**
     * toolID stays null until this is called, because the constructor leaves it unset.
     */
    public void setToolID(String id) {
        toolID = id;
    }
}
