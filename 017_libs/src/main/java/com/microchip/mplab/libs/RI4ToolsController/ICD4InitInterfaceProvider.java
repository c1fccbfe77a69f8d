/*
 * Picks controller and connect-interface implementations by tool flavor. init must run first. It
 * creates an ICD4ArmMainController for PIC32C or an ICD4MainController for PIC32MZ and initializes
 * it. GetInterfaceProvider later reads that controller's flavor to return the matching connect
 * implementation.
 */
package com.microchip.mplab.libs.RI4ToolsController;

import com.microchip.mplab.libs.RI4ArmToolsController.ICD4ArmMainController;
import com.microchip.mplab.libs.RI4ArmToolsController.comm.ICD4ArmConnectInterfaceImpl;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.implementations.ICD4ConnectInterfaceImpl;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

public class ICD4InitInterfaceProvider extends RI4InitInterfaceProvider {

    @Override
    public Object GetInterfaceProvider(String InterfaceName) {
        Object res = null;
        // Only the connect interface depends on flavor; every other name is resolved by the base
        // provider.
        if(RI4ConnectInterface.class.getSimpleName().equals(InterfaceName)){
            BasicInfo.ToolFlavor flavor = controller.basicInfo.getFlavor();
            switch(flavor){
                case PIC32C: res = new ICD4ArmConnectInterfaceImpl(controller); break;
                // For any other flavor res stays null, whereas init throws for such a flavor.
                case PIC32MZ: res = new ICD4ConnectInterfaceImpl(controller); break;
            }
        } else {
            res = super.GetInterfaceProvider(InterfaceName);
        }
        return res;
    }

    @Override
    public void init(DeviceInfo devInfo, BasicInfo bInfo) throws RI4ControllerException {
        switch(bInfo.getFlavor()){
            case PIC32C:
                controller = new ICD4ArmMainController();
                break;
            case PIC32MZ:
                controller = new ICD4MainController();
                break;
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, "Unknown flavor");
        }
        controller.init(devInfo, bInfo);
    }

}
