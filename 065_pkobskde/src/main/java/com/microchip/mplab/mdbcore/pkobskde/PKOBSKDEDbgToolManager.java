/*
 * Debug-tool manager registered through NetBeans Lookup both as an MDBDebugTool and under its own
 * class; it reuses the superclass session handling and only swaps in this tool's data and message
 * objects.
 */
package com.microchip.mplab.mdbcore.pkobskde;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.PICKit3Tool.PICkit3DbgToolManager;
import com.microchip.mplab.mdbcore.RealICETool.RIData;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;

import java.io.FileNotFoundException;

import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = PKOBSKDEDbgToolManager.class)
})
public class PKOBSKDEDbgToolManager extends PICkit3DbgToolManager {

    // The subFamily argument is ignored; every device gets a PKOBSKDEData built from the session.
    protected RIData CreateDatabase(FamilyDefinitions.SubFamily subFamily) {
        return new PKOBSKDEData(RISession.GetDeviceName(), Msgs, RISession);
    }

    protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        return new PKOBSKDEMessages("");
    }
}
