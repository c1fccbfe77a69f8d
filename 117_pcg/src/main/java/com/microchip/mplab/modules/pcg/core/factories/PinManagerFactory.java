/*
 * Picks the pin manager for the current device: a name containing PIC24 gets the 16-bit manager
 * and any other name gets the 8-bit one, both built from the same pin array and manager data.
 */
package com.microchip.mplab.modules.pcg.core.factories;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.PinManager;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.mcu16.managers.PinManagerMCU16;
import com.microchip.mplab.modules.pcg.mcu8.managers.PinManagerMCU8;

public class PinManagerFactory {
    private PinManagerFactory() {

    }

    public static PinManager getPinManager(PinImpl[] pinVector, ManagerData managerData) {
        // A case-sensitive substring test on the device name held by the PCGManager singleton,
        // which must already have a device set.
        if (PCGManager.getManager().getDeviceName().contains("PIC24")) {
            return new PinManagerMCU16(pinVector, managerData);
        }
        else {
            return new PinManagerMCU8(pinVector, managerData);
        }
    }
}
