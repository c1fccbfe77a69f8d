package com.microchip.mplab.mdbcore.memory;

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
