package com.microchip.mplab.mdbcore.pickit2;

/**
 * Word address range, start and end inclusive, chosen for a memory operation.
 */
class PKRange {

    private final long SA;
    private final long EA;

    /**
     * Both ends are inclusive word addresses: 0 to 0xFF covers 256 words.
     */
    PKRange(long SA, long EA) {
        this.SA = SA;
        this.EA = EA;
    }

    long getSA() {
        return SA;
    }

    long getEA() {
        return EA;
    }
}
