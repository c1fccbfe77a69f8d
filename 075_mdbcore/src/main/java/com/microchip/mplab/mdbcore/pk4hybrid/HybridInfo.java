package com.microchip.mplab.mdbcore.pk4hybrid;

/**
 * What a hybrid tool's Impl hands the tool base it creates: the mode (PK4 or EDBG) the tool runs
 * in.
 */
public class HybridInfo {

    /**
     * PK4 unless set. Pk4HybridTooImpl.Engage sets it in both branches before building the base.
     */
    private Pk4HybridTooImpl.toolType toolType = Pk4HybridTooImpl.toolType.pk4;

    public void setToolType(Pk4HybridTooImpl.toolType type) {
        toolType = type;
    }

    public Pk4HybridTooImpl.toolType getToolType() {
        return toolType;
    }
}
