/*
 * Chooses the pin manager implementation for the current device, handing the same pin array and
 * ManagerData to PinManagerMCU16 or PinManagerMCU8.
 */
package com.microchip.mplab.modules.pcg.core.factories;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.PinManager;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.mcu16.managers.PinManagerMCU16;
import com.microchip.mplab.modules.pcg.mcu8.managers.PinManagerMCU8;

public class PinManagerFactory {

    /**
     * The branch depends on whether the device name held by the PCGManager singleton contains the
     * substring tested, checked anew at every call.
     */
    public static PinManager getPinManager(Pin[] pinVector, ManagerData managerData) {
        if (PCGManager.getManager().getDeviceName().contains("PIC24")) {
            return new PinManagerMCU16(pinVector, managerData);
        } else {
            return new PinManagerMCU8(pinVector, managerData);
        }
    }

    private PinManagerFactory() {
    }
}
