package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.EnumSet;

public enum SwoEventCounter {
    CYC(1 << 5),  // Bit 5; Cycle count
    FOLD(1 << 4), // Bit 4; Fold
    LSU(1 << 3),  // Bit 3; Load/store unit
    SLEEP(1 << 2),// Bit 2; Sleep count
    EXC(1 << 1),  // Bit 1; Exception overhead count
    CPI(1 << 0);  // Bit 0; CPI count;
    
    private final int value;

    SwoEventCounter(int value) {
        this.value = value;
    }
    
    public int value() { return value; }
    
    /**
     * Decodes a counter flags byte into the set of counters whose bit is set; bits 6 and 7 are
     * ignored and a zero byte gives an empty set.
     */
    public static EnumSet<SwoEventCounter> get(byte payload) {
        EnumSet<SwoEventCounter> flags = EnumSet.noneOf(SwoEventCounter.class);
        
		for (SwoEventCounter counter : values()) {
			final long flag = counter.value();
            // The byte is sign-extended when widened, but every flag sits in bits 0 to 5, so only
            // those bits of the payload matter.
            if ((flag & payload) == flag) {
                flags.add(counter);
            }
        }
        
        return (flags);
    }
}
