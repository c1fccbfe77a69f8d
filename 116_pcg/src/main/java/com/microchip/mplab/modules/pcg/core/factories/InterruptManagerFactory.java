/*
 * Chooses the interrupt manager implementation for the current device, giving the same ManagerData
 * to either InterruptManagerMCU16 or InterruptManagerMCU8.
 */
package com.microchip.mplab.modules.pcg.core.factories;

import com.microchip.mplab.modules.pcg.core.InterruptManager;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.mcu16.managers.InterruptManagerMCU16;
import com.microchip.mplab.modules.pcg.mcu8.managers.InterruptManagerMCU8;

public class InterruptManagerFactory {

    /**
     * The device name is read from the PCGManager singleton on each call, and the fixed substring
     * test decides the branch. The result therefore follows whichever device is selected when this
     * runs.
     */
    public static InterruptManager getInterruptManager(ManagerData data) {
        if (PCGManager.getManager().getDeviceName().contains("PIC24")) {
            return new InterruptManagerMCU16(data);
        } else {
            return new InterruptManagerMCU8(data);
        }
    }

    private InterruptManagerFactory() {
    }
}
