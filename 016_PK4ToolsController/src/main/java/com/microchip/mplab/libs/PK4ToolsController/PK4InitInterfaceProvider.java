/*
 * Creates the PK4 controller and hands out interface objects, looked up by their simple class
 * name. init must run before GetInterfaceProvider, because every lookup reads the controller that
 * init sets. The connect interface is built fresh on each request. The other interfaces come from
 * the controller itself.
 */
package com.microchip.mplab.libs.PK4ToolsController;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.ICD4InitInterfaceProvider;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ControllerDiagnosticsInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;

public class PK4InitInterfaceProvider extends ICD4InitInterfaceProvider {
    private static final RI4Logger logger = RI4Logger.getInstance();

    public PK4InitInterfaceProvider() {
        super();
    }


    @Override
    public void init(DeviceInfo devInfo, BasicInfo bInfo) throws RI4ControllerException {
        // Replaces the inherited controller field with a PK4 controller, so later lookups use PK4
        // behaviour.
        controller = new PK4MainController();
        controller.init(devInfo, bInfo);
    }

    @Override
    public Object GetInterfaceProvider(String InterfaceName) {
        Object res = null;
        // Matching is exact and case-sensitive on the simple name; for example,
        // "RI4ConnectInterface" yields a new PK4ConnectInterfaceImpl.
        if (RI4ConnectInterface.class.getSimpleName().equals(InterfaceName)) {
            // A new instance is made on every request, bound to the controller current at that
            // moment.
            res = new PK4ConnectInterfaceImpl(controller);
        } else
        if (RI4ControllerDiagnosticsInterface.class.getSimpleName().equals(InterfaceName)) {
             res = controller.getDiagnosticsInterface();
        } else
        if (RI4DebugInterface.class.getSimpleName().equals(InterfaceName)) {
            res = controller.getDebugInterface();
        } else
        if (RI4ProgramInterface.class.getSimpleName().equals(InterfaceName)) {
            res = controller.getProgramInterface();
        } else
        if (ProgrammerToGo.class.getSimpleName().equals(InterfaceName)) {
            res = controller.getProgrammerToGoInterface();
        }
        // Null is returned when no name matches.
        return res;
    }

    
}
