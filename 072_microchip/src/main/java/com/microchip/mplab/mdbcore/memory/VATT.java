package com.microchip.mplab.mdbcore.memory;

import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;

import org.w3c.dom.Node;

/**
 *      VATT is a Virtual Address to Physical Address Translation Table.
 */
public interface VATT {


    /**
     * This method returns a block of virtual address, which blocks has same size at physical address page.
     *
     * @param physicalPageAddress physical address page, where we want to map this block of virtual adresses
     * @return block of virtual adresses
     */
    public long GetVirtualAddress(long physicalPageAddress);

    /**
     * The virtual address of a physical address in the given kernel segment, e.g. KSEG1 to reach
     * it uncached.
     */
    public long GetVirtualAddress(long physicalAddress, KSEG segment);

    /**
     * The kernel segments of a segmented (MIPS) address space, each with its base virtual
     * address.
     */
    public enum KSEG {
        KSEG0(0x80000000L), KSEG1(0xA0000000L), KSEG2(0xC0000000L), KSEG3(0xE0000000L);

        private final long base;

        KSEG(long base) {
            this.base = base;
        }

        public long BaseAddress() {
            return base;
        }
    }

    /**
     * How a device's virtual (tool) addresses relate to its physical ones.
     */
    public enum VirtualAddressType {
        /** Virtual and physical addresses are the same. */
        NONE,
        /** Banked data memory also seen through a linear window (enhanced mid-range). */
        LINEAR,
        /** Kernel segments translated through the device's projection table (PIC32). */
        SEGMENTED;

        public static VirtualAddressType forPIC(PIC device) {
            // the family is known only to the device descriptions of the IDE layer
            if (!(device instanceof xPIC)) {
                return NONE;
            }
            xPIC pic = (xPIC) device;
            if (pic.getFamily() == FamilyDefinitions.Family.PIC32 && pic.first("ProjectionTable") != null) {
                return SEGMENTED;
            }
            if (pic.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh) {
                // the banked GPR regions that are mirrored in the linear window (as FileRegisters maps them)
                for (Node n : pic.getGPRRegions()) {
                    Region r = new Region(n);
                    if (!r.getID().equals("gprnobank") && !r.getID().contains("s")) {
                        return LINEAR;
                    }
                }
            }
            return NONE;
        }

        /**
         * Whether the device's tool addresses must be translated to reach its memory.
         */
        public static boolean picRequiresAddressTranslation(PIC pic) {
            return forPIC(pic) != NONE;
        }
    }

    /**
     * This method returns a block of physical address page, which blocks has same size at virtual adress.
     *
     * @param virtualAddress virtual address, where need do translation
     * @return block of physical adresses, where need do translation
     */
    public long GetPhysicalAddress(long virtualAddress);


    /**
     * This method allocated block of virtual address.
     *
     * @param virtualAddress virtual address, which represents allocated block
     * @param blockSize size of allocated block
     */
    public void AllocateBlock(long virtualAddress, long blockSize);

    /**
     * This method clear all Translation Table.
     */
    public void Clear();


}
