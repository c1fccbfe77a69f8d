/*
 * Gives per-region checksums and a map keyed by memory region. ChecksumImpl.getBufferChecksum
 * calls all eight region getters in turn before it reads getChecksums.
 */
package com.microchip.mplab.mdbcore.checksum.algorithm;

import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper;

import java.util.Map;

public interface IBufferChecksum {

    public Map<BufferChecksumHelper.MemoryRegion, Long> getChecksums();
    
    public boolean addOrUpdateChecksum(BufferChecksumHelper.MemoryRegion memoryRegion, Long checksum);
    public long getAggregatedChecksum();

    /**
     * Each of these getters returns one region's checksum as a long.
     */
    public long getProgramMemoryChecksum();
    public long getEEPROMChecksum();
    public long getDataFlashChecksum();
    public long getFlashDataChecksum();
    public long getUserIdChecksum();
    public long getUserOtpChecksum();
    public long getCalibrationMemoryChecksum();
    public long getConfigurationBitsChecksum();
}
