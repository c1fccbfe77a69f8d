/*
 * Builds the boot configuration memory from the device's boot configuration regions. The regions
 * are sorted by begin address and merged where one starts at or before the current end. Each
 * merged span becomes a MemoryRange sized in program words. A single merged range yields one
 * address mapped memory and several yield an address mapped composite memory. Both use the boot
 * configuration word's initial value and the VATT from the assembly lookup.
 */
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.crownking.edc.Region;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedCompositeMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Implements a memory provider for the boot configurtion memory device
 * (when applicable)
 *
 */
@ServiceProviders({@ServiceProvider(service = BootMemory.class), @ServiceProvider(service = MemoryModel.class)})
public class BootMemory extends MCMemoryModel {

    @Override
    protected void Initialize() throws MemoryException {
        if (pic.hasBootConfig()) {
            LinkedList<MemoryRange> addrs = new LinkedList<>();
            int wsize = this.WordSize(), winc = this.WordIncrement();
            List<Node> regs = pic.getBootConfigRegions();
            if (regs.size() > 1) {
                // more than one region, sort them by begin address
                Collections.sort(regs, new Comparator<Node>() {
                    @Override
                    public int compare(Node n1, Node n2) {
                        Region r1 = new Region(n1);
                        Region r2 = new Region(n2);
                        return (int)(r1.getBeginAddr() - r2.getBeginAddr());
                    }
                });
            }
            // begin and end hold the range being grown. With no regions they stay 0, and the final
            // add produces a zero-length range at address 0.
            long begin = 0, end = 0;
            Iterator<Node> i = regs.iterator();
            if (i.hasNext()) {
                Region r = new Region(i.next());
                begin = r.getBeginAddr();
                end = r.getEndAddr();
            }
            while (i.hasNext()) {
                // consecutive regions are combined and define one range
                Region r = new Region(i.next());
                // A region that begins past the current end closes the current range, which is
                // added with its byte size. Otherwise the region's end becomes the new end. For
                // example, regions 0x100-0x200 and 0x200-0x300 merge into 0x100-0x300.
                if (r.getBeginAddr() > end) {
                    addrs.add(new MemoryRange(wsize, winc, begin, (end - begin) * wsize / winc));
                    begin = r.getBeginAddr();
                    end = r.getEndAddr();
                } else {
                    end = r.getEndAddr();
                }
            }
            // The range still open when the loop ends is only added here, so the last merged span
            // is never lost.
            addrs.add(new MemoryRange(wsize, winc, begin, (end - begin) * wsize / winc));
            
            byte[] init = this.WordToBytes(pic.getMemTraits().getBootConfigWordTraits().getInitValue(), wsize);
            VATT vatt = assembly.getLookup().lookup(VATT.class);

            if (addrs.size() == 1) {
                // The single-range form takes the range's start address and its byte size, cast to
                // int.
                memory = new MCAddressMappedMemory(addrs.getFirst().Address(), (int)addrs.getFirst().Size(), init, this, vatt);
            } else {
                memory = new MCAddressMappedCompositeMemory(wsize, winc, init, addrs, this, vatt);
            }
        } else {
            String msg = String.format("%s does not have boot memory", pic.getName());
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
