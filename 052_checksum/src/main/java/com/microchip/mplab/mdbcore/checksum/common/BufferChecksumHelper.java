/*
 * Holds one process-wide table that says which memory regions are enabled for buffer checksums.
 * The table is created lazily through getInstance and read through isMemoryRegionEnabled.
 */
package com.microchip.mplab.mdbcore.checksum.common;

import java.util.Hashtable;
import java.util.Map;

public class BufferChecksumHelper {

    public enum MemoryRegion {

        ProgramMemory,
        EEData,
        FlashData,
        DataFlash,
        UserId,
        UserOtp,
        BootFlash,
        ConfigurationBits,
        RWW,
        Calibration,
        OtpConfig,
        DevId;
    }
    ;

    /**
     * Created on the first getInstance call. getInstance is synchronized, so concurrent first
     * calls still produce a single instance.
     */
    private static BufferChecksumHelper instance = null;
    Map<BufferChecksumHelper.MemoryRegion, Boolean> enabledMemoryRegion = new Hashtable<MemoryRegion, Boolean>();


    /**
     * Only program memory starts enabled. BootFlash, RWW, OtpConfig and DevId get no entry at all.
     */
    private BufferChecksumHelper() {
        // Default memory region statuses
        enabledMemoryRegion.put(BufferChecksumHelper.MemoryRegion.ProgramMemory, true);
        enabledMemoryRegion.put(BufferChecksumHelper.MemoryRegion.EEData, false);
        enabledMemoryRegion.put(BufferChecksumHelper.MemoryRegion.FlashData, false);
        enabledMemoryRegion.put(BufferChecksumHelper.MemoryRegion.DataFlash, false);
        enabledMemoryRegion.put(BufferChecksumHelper.MemoryRegion.UserId, false);
        enabledMemoryRegion.put(BufferChecksumHelper.MemoryRegion.UserOtp, false);
        enabledMemoryRegion.put(BufferChecksumHelper.MemoryRegion.Calibration, false);
        enabledMemoryRegion.put(BufferChecksumHelper.MemoryRegion.ConfigurationBits, false);
    }

    public static synchronized BufferChecksumHelper getInstance() {
        if (instance == null) {
            instance = new BufferChecksumHelper();
        }
        return instance;
    }

    /**
     * @param memoryRegion the region to query
     * @return <code>true</code> if the region is enabled, <code>false</code> if disabled or unknown
     */
    public boolean isMemoryRegionEnabled(MemoryRegion memoryRegion) {
        // A region with no entry reads as false. A null argument throws NullPointerException,
        // because Hashtable rejects null keys.
        return enabledMemoryRegion.getOrDefault(memoryRegion, Boolean.FALSE);
    }
}
