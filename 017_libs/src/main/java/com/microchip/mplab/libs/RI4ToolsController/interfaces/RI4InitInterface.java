/*
 * Sets a tool up from device and basic information and can replace the device information later.
 * It also looks up further interface implementations by name, returned as Object for the caller to
 * cast.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface RI4InitInterface {
    public void init(DeviceInfo deviceInfo, BasicInfo basicInfo) throws RI4ControllerException;
    public void setDeviceInfo(DeviceInfo deviceInfo);
    public Object GetInterfaceProvider(String InterfaceName);
}
