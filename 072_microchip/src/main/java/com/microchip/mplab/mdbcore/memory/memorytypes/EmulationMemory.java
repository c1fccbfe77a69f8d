/*
 * Builds the emulation register memory. On PIC32 the device's emulation range becomes one address
 * mapped memory that uses the VATT from the assembly lookup. On other families the range comes
 * from the debug header named by the assembly when that header is found and its range is
 * non-empty, and from the device otherwise. That range is then wrapped in a single-range composite
 * memory. WordSize and WordIncrement read data memory traits.
 */
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.LinkedList;
import java.util.List;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Implements a memory provider for the emulation memory device (when applicable)
 *
 */
@ServiceProviders({@ServiceProvider(service = EmulationMemory.class), @ServiceProvider(service = MemoryModel.class)})
public class EmulationMemory extends MCMemoryModel {

    @Override
    protected void Initialize() throws MemoryException {
        if (pic.hasEmulationRegs()) {
            if (pic.getFamily() == FamilyDefinitions.Family.PIC32) {
                Pair<Long, Long> range = pic.getEmulationRegsRange();
                // the initial value is built from 4-byte words
                byte[] init = this.WordToBytes(pic.getMemTraits().getEmulRegsWordTraits().getInitValue(), 4);
                VATT vatt = assembly.getLookup().lookup(VATT.class);
                // The length passed here is the raw address span, cast to int and not scaled by
                // word size as in the other branch.
                memory = new MCAddressMappedMemory(range.first, (int)(range.second - range.first), init, this, vatt);
            } else {
                List<MemoryRange> addrs = new LinkedList<>();
                int wsize = this.WordSize(), winc = this.WordIncrement();

                // look for the range in the debug header first
                Pair<Long, Long> range = null;
                // A null or empty header name skips the header search entirely and leaves range
                // null, so the device range is used below.
                if (this.assembly.GetHeaderName() != null && !this.assembly.GetHeaderName().isEmpty()) {
                    try {
                        DeviceSupport support = DeviceSupport.getInstance();
                        // Walks the header list for the assembly's device and takes the first
                        // header whose name equals the assembly's header name. If none matches,
                        // range stays null.
                        List<DeviceSupport.HeaderInfoPerDevice> hidl = support.getHeaderInfoListForDevice(this.assembly.GetDeviceName());
                        for (DeviceSupport.HeaderInfoPerDevice hip : hidl) {
                            if (hip.getHeader().getName().equals(this.assembly.GetHeaderName())) {
                                // found the correct header
                                range = hip.getHeader().getEmulationRegsRange();
                                break;
                            }
                        }
                        
                    } catch (DeviceSupportException ex) {
                        // an error occurred while looking for the debug header
                        String msg = String.format("Debug device header error:");
                        // A failure in the header lookup aborts initialization, with the original
                        // exception kept as the cause.
                        throw new MemoryException(msg, ex);
                    }
                }
                if (range == null || range.first.equals(range.second)) {
                    // no header was found or its range is empty,
                    // default to the device's own range
                    range = pic.getEmulationRegsRange();
                }

                // Byte size is span * wsize / winc in data memory units. For example, a span of
                // 0x20 addresses with wsize 1 and winc 1 gives 32 bytes.
                long size = (range.second - range.first) * wsize / winc;
                addrs.add(new MemoryRange(wsize, winc, range.first, size));

                // create a composite memory as a mc_data consists of only one range
                byte[] init = this.WordToBytes(pic.getMemTraits().getEmulRegsWordTraits().getInitValue(), wsize);
                memory = new MCCompositeMemory(wsize, winc, init, addrs, this);
            }
        } else {
            // Throws when the device has no emulation registers at all, before any header is
            // consulted.
            String msg = String.format("%s does not have emulation memory", pic.getName());
            throw new MemoryException(msg);
        }
    }

    public int WordSize() {
        return (int)pic.getMemTraits().getDataLocSize();
    }

    public int WordIncrement() {
        return (int)pic.getMemTraits().getDataAddrInc();
    }
}
