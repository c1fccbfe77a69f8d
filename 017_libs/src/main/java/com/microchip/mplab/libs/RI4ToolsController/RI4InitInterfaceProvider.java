/*
 * Implements the init interface by forwarding to a MainController held in a protected field. init
 * and setDeviceInfo pass straight through, and GetInterfaceProvider maps an interface's simple
 * class name to the matching object. The controller field is not assigned in this class, so it
 * must be set before any call that reaches it, or a NullPointerException results.
 */
package com.microchip.mplab.libs.RI4ToolsController;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.implementations.OpStatus;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ControllerDiagnosticsInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;

public class RI4InitInterfaceProvider implements RI4InitInterface {
    private static final RI4Logger logger = RI4Logger.getInstance();
    protected MainController controller;


    @Override
    public Object GetInterfaceProvider(String InterfaceName) {
        Object res = null;
        if(RI4ControllerDiagnosticsInterface.class.getSimpleName().equals(InterfaceName))
        {
            res = controller.getDiagnosticsInterface();
        }
        else if(Status.class.getSimpleName().equals(InterfaceName))
        {
            // The Status request comes from the static OpStatus and does not touch controller,
            // unlike the other branches.
            return OpStatus.getStatus();
        }
        else if(RI4DebugInterface.class.getSimpleName().equals(InterfaceName))
        {
            res = controller.getDebugInterface();
        }
        else if(RI4ProgramInterface.class.getSimpleName().equals(InterfaceName))
        {
            res = controller.getProgramInterface();
        }
        else if(ProgrammerToGo.class.getSimpleName().equals(InterfaceName))
        {
            res = controller.getProgrammerToGoInterface();
        }
        return res;
    }

    @Override
    public void init(DeviceInfo devInfo, BasicInfo bInfo) throws RI4ControllerException {
        // Any RI4ControllerException thrown by the controller reaches the caller unchanged.
        controller.init(devInfo, bInfo);
    }


    @Override
    public void setDeviceInfo(DeviceInfo DevInfo) {
        controller.setDeviceInfo(DevInfo);
    }
   
    
}
