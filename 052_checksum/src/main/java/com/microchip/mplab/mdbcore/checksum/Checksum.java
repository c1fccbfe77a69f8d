package com.microchip.mplab.mdbcore.checksum;

import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper;

import java.io.File;
import java.util.Map;

/**
 * Entry point for checksum queries over a device image. Every long-returning method here returns
 * -1 on failure, so a real checksum can never equal -1 after masking to 32 bits.
 */
public interface Checksum {

    /**
     * Calculate the Checksum of all active regions
     *
     * @param bUseChecksumAsUserID if <code>true</code> use the Checksum as the UserID
     * @return the checksum in a long value
     */
    public long getChecksum(boolean bUseChecksumAsUserID);

    /**
     * Calculates the Checksum of all active regions excluding the address provided
     *
     * @param bUseChecksumAsUserID if <code>true</code> use the Checksum as the UserID
     * @param AddressToAddChksum Address which will be excluded
     * @return the checksum in a long value
     */
    public long getChecksum(boolean bUseChecksumAsUserID, long AddressToAddChksum);

    /**
     * Calculates the Checksum only for EE data
     *
     * @return the checksum in a long value
     */
    public long getEEPROMonlyChecksum();

    /**
     * Calculates the Checksum only for Flash Data
     *
     * @return the checksum in a long value
     */
    public long getFlashDataonlyChecksum();

    /**
     * Calculate the unprotected Checksum of all active regions
     *
     * @return the checksum in a long value
     */
    public long getUnprotectedChecksum();

    /**
     * Calculate the CRC32Filechecksum for the Given file
     *
     * @param pgmImage out of a file
     * @return the checksum in a long value
     */
    public long getCRC32FileChecksum(File pgmImage);

    /**
     * Calculate the Checksum for combination of enabled buffers
     *
     * @return the checksum in a long value
     */
    public Map<BufferChecksumHelper.MemoryRegion, Long> getBufferChecksum();
}
