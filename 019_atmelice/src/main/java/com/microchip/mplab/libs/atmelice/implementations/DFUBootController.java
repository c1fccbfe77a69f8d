/*
 * Picks the boot controller for a device in DFU mode by its USB product ID. IDs in FLIP1 get a
 * MegaDFUBootController and IDs in FLIP2 get a FlipBootController. Any other ID makes create throw
 * IllegalArgumentException, with the PID shown in hex.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.atmelice.interfaces.DFU;

import java.util.Arrays;
import java.util.List;

public abstract class DFUBootController extends BootControllerFacade {
    private static final List<Integer> FLIP2 = Arrays.asList(12280, 12273, 12278, 12267, 12264, 12269, 12261, 12262, 12263, 12268, 12259, 12260, 12253, 12254, 12258, 12257, 12266, 12255, 12256, 12246, 12247, 12250, 12251, 12248, 12249, 12224);

    private static final List<Integer> FLIP1 = Arrays.asList(12283, 12281, 12282, 12279, 12274, 12276, 12272, 12275, 12271, 12270);

    public static BootControllerFacade create(DFU dfu) {
        int pid = dfu.getUSBPID();

        // FLIP1 is checked before FLIP2, so FLIP1 decides the controller for any PID that appears
        // in both lists.
        if (FLIP1.stream().anyMatch(p -> p == pid)) {
            return new MegaDFUBootController(dfu);
        } else if (FLIP2.stream().anyMatch(p -> p == pid)) {
            return new FlipBootController(dfu);
        }

        throw new IllegalArgumentException(String.format("Could not find boot controller for PID 0x%X", pid));
    }
}
