/*
 * Builds the system-configuration module suited to the current device. It picks MCU16SystemModule
 * or SystemModuleMCU8 by a substring test on the device name from PCGManager.
 */
package com.microchip.mplab.modules.pcg.core.factories;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SystemData;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModule;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemModule;
import com.microchip.mplab.modules.pcg.mcu8.systemconfiguration.SystemModuleMCU8;

public class SystemConfigurationFactory {

    /**
     * Each call wraps the ManagerData in a fresh SystemData, so modules returned by separate calls
     * never share that wrapper.
     */
    public static SystemModule getSystemModule(ManagerData systemData) {
        if (PCGManager.getManager().getDeviceName().contains("PIC24")) {
            return new MCU16SystemModule(new SystemData(systemData));
        } else {
            return new SystemModuleMCU8(new SystemData(systemData));
        }
    }

    private SystemConfigurationFactory() {
    }
}
