/*
 * Builds the on-chip memory consumers for a device: only parts whose main partition reports hasDCR
 * get one, a RI4SafLockHandler bounded by endAddr.
 */
package com.microchip.mplab.mdbcore.RI4Tool.memorycheckers;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.common.debug.interfaces.OnChipMemoryConsumer;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RI4OnChipConsumerFactory {
    private RI4OnChipConsumerFactory() {
        //NO-OP
    }

    public static List<OnChipMemoryConsumer> getOnChipMemoryConsumers(xPIC pic, RIMessagesInterface messages, long endAddr) {
        if (pic.getMainPartition().hasDCR()) {
            RI4SafLockHandler sfh = new RI4SafLockHandler(pic, messages, endAddr);
            // Setting the system property gen4.saflock.ignore to exactly true removes the
            // handler's safeguards before it is returned.
            String removeSafeGuards = System.getProperty("gen4.saflock.ignore");
            if (removeSafeGuards != null && removeSafeGuards.equals("true")) {
                sfh.removeSafeguards();
            }
            return Stream.of(sfh).collect(Collectors.toList());
        }
        // Other devices get null, not an empty list.
        return null;
    }
}
