/*
 * Creates the OnChipMemory provider: a null argument gives a provider with no program handler, a
 * ProgramHandler gives one wrapping it, and any other object gives null.
 */
package com.microchip.mplab.mdbcore.RI4Tool.memorycheckers;

import com.microchip.mplab.mdbcore.RI4Tool.ProgramHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.common.debug.interfaces.OnChipMemory;

public class RI4OnChipMemoryFactory {
    private RI4OnChipMemoryFactory() {
        //NO-OP
    }

    public static OnChipMemory getOnChipMemoryProvider(Object ob, RI4DataInterface data) {
        OnChipMemory ocm = null;
        if (ob == null) {
            ocm = new RI4OnChipMemoryProvider(null, data);
        } else if (ob instanceof ProgramHandler) {
            ocm = new RI4OnChipMemoryProvider((ProgramHandler) ob, data);
        }
        return ocm;
    }

}
