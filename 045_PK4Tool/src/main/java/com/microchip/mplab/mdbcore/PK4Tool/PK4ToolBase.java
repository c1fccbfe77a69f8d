/*
 * PICkit 4 debug tool registered through the NetBeans lookup. It plugs PICkit 4 pieces into the
 * shared RI4ToolBase by overriding its protected factory methods for the com object, messages,
 * data object, runtime properties and tool flavor. It also sets the log prefixes, the controller
 * package prefix and the list of accepted PID strings.
 */
package com.microchip.mplab.mdbcore.PK4Tool;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.mdbcore.PK4Tool.opt.PK4ToolRuntimeProperties;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Com;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4ToolBase;
import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolRuntimeProperties;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Registered under both types, so a lookup for the generic MDBDebugTool or for PK4ToolBase finds
 * this class.
 */
@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = PK4ToolBase.class)
})
public class PK4ToolBase extends RI4ToolBase {

    public PK4ToolBase() {
        super();
        EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.PK4Tool.PK44ToolBase.";
        ExitFunc = "EXITING: com.microchip.mplab.mdbcore.PK4Tool.PK4ToolBase.";
        // Controller classes are resolved under the PK4ToolsController package rather than an RI4
        // one.
        ControllerPrefix = "com.microchip.mplab.libs.PK4ToolsController.";
    }

    protected RI4DbgToolComInterface CreateCom( RIMessagesInterface Msgs, int Size) throws RIExceptions {
        RI4Com RICom = null;
        // Construction needs ComTool, Data and PnPObsever to be set; any exception thrown here,
        // such as one caused by a null Data, is replaced by a MAJOR RIExceptions with the
        // FAILED_CREATING_COM text, and the cause is dropped.
        try {
            RICom = new PK4Com(ComTool, Msgs, Size, Data.getLogQueueProvider());
            RICom.SetPlugNPlayObserver(PnPObsever);
        } catch (Exception Ex) {
            throw new RIExceptions(this.Msgs.GetString("FAILED_CREATING_COM"), RIExceptions.Type.MAJOR);
        }
        if (RICom == null) {
            throw new RIExceptions(this.Msgs.GetString("FAILED_CREATING_COM"), RIExceptions.Type.MAJOR);
        }
        return RICom;
    }

    protected RI4ToolRuntimeProperties getRunTimePropertiesProvider() {
        return new PK4ToolRuntimeProperties();
    }

    protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        return new PK4Messages("");
    }

    protected RI4DataInterface CreateDataObject() throws RIExceptions {
        // Uses the inherited Msgs and assembly fields, so they must be set before this call.
        return new PK4Data(Msgs, assembly);
    }

    protected void SetToolFlavor(BasicInfo BI) {
        BI.setFlavor(BasicInfo.ToolFlavor.PICKit4);
    }

    public ArrayList<String> getToolPids() {
        String[] pids = {
            "9012",
            "9017",
            "901b",
            "9036",
            "9035"
        };
        // Wrapping the Arrays.asList view in a new ArrayList gives each caller its own resizable
        // list of the five PIDs.
        return new ArrayList<String>(Arrays.asList(pids));
    }
}
