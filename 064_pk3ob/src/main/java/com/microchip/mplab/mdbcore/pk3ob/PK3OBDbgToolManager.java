/*
 * Gives the PICkit 3 debug tool manager this tool's own message set, and registers the class both
 * as a general MDB debug tool and under its own class.
 */
package com.microchip.mplab.mdbcore.pk3ob;

import com.microchip.mplab.mdbcore.PICKit3Tool.PICkit3DbgToolManager;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;

import java.io.FileNotFoundException;

import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = PK3OBDbgToolManager.class)
})
public class PK3OBDbgToolManager extends PICkit3DbgToolManager {

    @Override
    protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        // The inherited manager gets its messages through this hook, and each call builds a new
        // message object.
        return new PK3OBMessages("");
    }

}
