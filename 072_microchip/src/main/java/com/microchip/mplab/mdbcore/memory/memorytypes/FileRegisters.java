/*
 * Builds the file register memory for devices that report GPR, SFR or DPR registers. PIC32 gets an
 * address mapped memory covering its last GPR region. The enhanced midrange subfamily gets a
 * linear mapped memory that is given the address ranges of selected GPR regions. Other devices get
 * a flat memory class chosen by the data word size and address increment. Every variant starts
 * from the file register word's initial value, and IsRAMRange answers true for any range.
 */
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memories.MCAddressMappedMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCLinearMappedMemory;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory11;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory12;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory22;
import com.microchip.mplab.mdbcore.memory.memories.MCMemory24;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;

import java.util.LinkedList;

import org.w3c.dom.Node;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Implements a memory provider for the file registers memory device
 *
 */
@ServiceProviders({@ServiceProvider(service = FileRegisters.class), @ServiceProvider(service = MemoryModel.class)})
public class FileRegisters extends MCMemoryModel {

    /**
     * Constructs memory model.
     *
     * @throws MemoryException
     */
    @Override
    protected void Initialize() throws MemoryException {
        if (pic.hasGPR() || pic.hasSFR() || pic.hasDPR()) {
            int wsize = this.WordSize(), winc = this.WordIncrement();

            if (pic.getFamily() == FamilyDefinitions.Family.PIC32) {
                // PIC32 file registers use an address mapped memory
                long begin = 0, end = 0;
                // Each iteration overwrites begin and end, so only the last region in list order
                // sets the range. With no regions, the memory spans zero bytes at address 0.
                for (Node n : pic.getGPRRegions()) {
                    // the last GPR region defines the range
                    Region r = new Region(n);
                    begin = r.getBeginAddr();
                    end = r.getEndAddr();
                }
                byte init[] = this.WordToBytes(pic.getMemTraits().getFileRegsWordTraits().getInitValue(), wsize);

                VATT vatt = assembly.getLookup().lookup(VATT.class);

                // The length is the raw address span cast to int, not scaled by word size.
                memory = new MCAddressMappedMemory(begin, (int)(end - begin), init, this, vatt);

                // END OF PIC32 IMPLEMENTATION
            } else {
                Pair<Long, Long> range = pic.getFileRange();
                // Byte size is span * wsize / winc, cast to int. For example, a span of 0x1000
                // addresses with wsize 1 and winc 1 gives 4096 bytes.
                int size = (int) ((range.second - range.first) * wsize / winc);

                byte init[] = this.WordToBytes(pic.getMemTraits().getFileRegsWordTraits().getInitValue(), wsize);

                if (pic.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh) {
                    // add mirroring regions
                    LinkedList<Pair<Long, Long>> ranges = new LinkedList<>();
                    for (Node n : pic.getGPRRegions()) {
                        Region r = new Region(n);
                        // A region is skipped when its ID equals "gprnobank" or contains the
                        // letter s. Every other region's address range is passed to the linear
                        // map.
                        if (!r.getID().equals("gprnobank") && !r.getID().contains("s")) {
                            // map the mirroing regions, i.e. add them to the linear map
                            ranges.add(r.getAddrRange());
                        }
                    }
                    Pair<Long, Long>[] rangeArray = new Pair[ranges.size()];
                    ranges.toArray(rangeArray);
                    memory = new MCLinearMappedMemory(size, init, this, rangeArray);
                } else if (wsize == 1 && winc == 1) {
                    memory = new MCMemory11(size, init, this);
                } else if (wsize == 2 && winc == 1) {
                    memory = new MCMemory12(size, init, this);
                } else if (wsize == 2 && winc == 2) {
                    memory = new MCMemory22(size, init, this);
                } else if (wsize == 4 && winc == 2) {
                    memory = new MCMemory24(size, init, this);
                }
            }
        } else {
            // Throws when the device has none of the three register kinds.
            String msg = String.format("%s does not have file registers", pic.getName());
            throw new MemoryException(msg);
        }
    }

    public int WordSize() {
        return (int)pic.getMemTraits().getDataLocSize();
    }

    public int WordIncrement() {
        return (int)pic.getMemTraits().getDataAddrInc();
    }

    /**
     * Registers are RAM throughout.
     */
    @Override
    protected boolean IsRAMRange(long address, long size) {
        // Ignores address and size and returns true for every query.
        return true;
    }
}
