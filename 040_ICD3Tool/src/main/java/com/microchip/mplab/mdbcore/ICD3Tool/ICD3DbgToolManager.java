package com.microchip.mplab.mdbcore.ICD3Tool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.RealICETool.RIData;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCommandInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolManager;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface;

import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * ICD3 tool manager: the shared debug tool manager with the ICD3 tool base and the ICD3 data
 * (file prefixes, icd3 XML, ICD3 firmware folder beside this class's jar).
 */
@ServiceProviders({
    // Registered under both services, so a lookup by MDBDebugTool or by ICD3DbgToolManager finds
    // this class.
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = ICD3DbgToolManager.class)
})
public class ICD3DbgToolManager extends RIDbgToolManager {
    //factory methods
    @Override
    protected ICD3DbgToolBase GetBaseTool(RIDbgToolCommandInterface Commands,
                            RIMessagesInterface Msgs, RIResourceAssemblerInterface ResAssm) {
        // Factory hook: the shared manager obtains its ICD3 base tool here.
        return new ICD3DbgToolBase(Commands, Msgs, ResAssm);
    }

    @Override
    protected RIData CreateDatabase(FamilyDefinitions.SubFamily subFamily) {
        // The subFamily argument is not used; data is always built from the session's device name.
        return new ICD3Data(RISession.GetDeviceName(), Msgs, RISession);
    }
}
