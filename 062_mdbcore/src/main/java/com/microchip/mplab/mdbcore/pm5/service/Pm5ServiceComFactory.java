/*
 * Chooses the ServiceCom for a tool type: pm5 gets a Pm5ServiceComProvider and every other value a
 * PaServiceComProvider, whereas the builder factory tests for pa.
 */
package com.microchip.mplab.mdbcore.pm5.service;

import com.microchip.mplab.mdbcore.pa.service.PaServiceComProvider;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;
import com.microchip.mplab.mdbcore.pm5.data.Pm5ControllerData;

public class Pm5ServiceComFactory {

    public static ServiceCom getPaServicComProvider(Pm5ToolBase.toolType toolName, Pm5ControllerData data) {

        if(toolName.equals(Pm5ToolBase.toolType.pm5))
            return new Pm5ServiceComProvider(data);
        else
            return new PaServiceComProvider(data);
    }

}
