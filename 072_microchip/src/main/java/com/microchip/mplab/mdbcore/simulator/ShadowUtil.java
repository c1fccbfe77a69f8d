package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.memory.Memory;

import java.util.Map;

/**
 * convenience methods that can be used to see if a shadowed address is visible or not
 * and, if it is visible returns the shadowed address
 *
 * Shadows are stored in a shadows map from the file address to an instance of ShadowDesc
 */
public class ShadowUtil {

    protected SimulatorDataStore dataStore = null;
    protected Memory fileMem = null;
    protected Map<Long, SimulatorDataStore.ShadowDesc> shadows = null;

    /**
     * a ctor for this class. This class uses the dataStore to get all the shadow information
     * and the sfr memory on which it performs its operations
     * @param dataStore
     */
    public ShadowUtil(SimulatorDataStore dataStore) {
        this.dataStore = dataStore;
        // Shadows may be null, in which case every lookup reports no shadow.
        this.shadows = this.dataStore.getShadowDescs();
        fileMem = this.dataStore.getSFRMemory();
    }

    /**
     * use the shadow if it exists in the shadows map and the visibilty portal is visible
     * @param fileAddress
     * @return true if the shadow is available, false otherwise
     */
    public boolean useShadow(long fileAddress) {
        // The shadow is visible only when the visibility word, masked, equals the expected value
        // exactly.
        boolean retVal = false;
        if(shadows != null) {
            SimulatorDataStore.ShadowDesc shadowDesc = shadows.get(fileAddress);
            if(shadowDesc != null) {
                retVal = ((fileMem.ReadWord(shadowDesc.visibilityAddress)&shadowDesc.getVisibilityMask()) == shadowDesc.getVisibilityValue());
            }
        }
        return retVal;
    }

    /**
     *
     * @param fileAddress the address in the file
     * @return the address of the shadow portal in the file
     */
    public long getShadowAddress(long fileAddress) {
        // Long.MAX_VALUE is returned when no shadow exists for the address, so callers must check
        // for it, or call useShadow first.
        long retVal = Long.MAX_VALUE;
        if(shadows != null) {
            SimulatorDataStore.ShadowDesc shadowDesc = shadows.get(fileAddress);
            if(shadowDesc != null) {
                retVal = shadowDesc.getNmmrAddress();
            }
        }
        return retVal;
    }
}
