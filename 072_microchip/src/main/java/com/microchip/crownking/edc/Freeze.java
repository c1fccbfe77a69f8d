package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * The device's freeze-on-halt bits: FreezeBit elements inside its registers.
 */
public class Freeze extends edcDendron {

    public Freeze(PIC pic) {
        this.node = pic.getNode();
    }

    /**
     * Looks through the whole description, not one register.
     */
    public boolean hasFreeze() {
        return !descendants(node, "FreezeBit").isEmpty();
    }

    /**
     * The bit that freezes every peripheral without one of its own: the FreezeBit named "ALL";
     * null when the device has none.
     */
    public FreezeBit getFreezeAllOtherPeripheralsBit() {
        // The first FreezeBit named ALL anywhere in the description is taken.
        for (Node bit : descendants(node, "FreezeBit")) {
            if ("ALL".equals(get(bit, "name")))
                return new FreezeBit(bit);
        }
        return null;
    }
}
