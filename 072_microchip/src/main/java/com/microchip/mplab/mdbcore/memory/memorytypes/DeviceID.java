/*
 * Builds the device ID memory. Initialize turns the device's single device ID address range into
 * one MemoryRange and wraps it in a composite memory initialized with the device ID word's initial
 * value. WordSize and WordIncrement read program memory traits, so the range is measured in
 * program words.
 */
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.memories.MCCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.LinkedList;
import java.util.List;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Implements a memory provider for the device id memory device
 *
 */
@ServiceProviders({@ServiceProvider(service = DeviceID.class), @ServiceProvider(service = MemoryModel.class)})
public class DeviceID extends MCMemoryModel {

    @Override
    protected void Initialize() throws MemoryException {
        if (pic.hasDeviceID()) {
            List<MemoryRange> addrs = new LinkedList<>();
            int wsize = this.WordSize(), winc = this.WordIncrement();

            Pair<Long, Long> range = pic.getDeviceIDRange();
            // Byte size is span * wsize / winc. For example, a span of 6 addresses with winc 2 and
            // wsize 3 gives 9 bytes, which is three words.
            long size = (range.second - range.first) * wsize / winc;
            addrs.add(new MemoryRange(wsize, winc, range.first, size));

            // create a composite memory as a device ID consists of only one range
            byte[] init = this.WordToBytes(pic.getMemTraits().getDeviceIDWordTraits().getInitValue(), wsize);
            memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
        } else {
            String msg = String.format("%s does not have device id memory", pic.getName());
            // Throws when the device reports no device ID, so initialization never yields an empty
            // memory.
            throw new MemoryException(msg);
        }
    }

    public int WordSize() {
        return (int)pic.getMemTraits().getProgLocSize();
    }

    public int WordIncrement() {
        return (int)pic.getMemTraits().getProgAddrInc();
    }
}
